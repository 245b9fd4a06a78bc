package ads3;

import android.content.Context;
import android.content.SharedPreferences;

import vip.AdSwitchUtil;

/**
 * Frequency gate for full-screen ads: no ad for VIP users, and at most one app-open, one
 * finish-screen and one interstitial ad per minimum interval. A check that allows an ad records
 * the time, since the caller shows the ad right after it.
 */
public class AdShowChecker {

    /** Minimum time between two full-screen ads of the same kind. */
    public static final long MIN_INTERVAL_MS = 60 * 1000L;

    private static final String PREFS_NAME = "ad_show_checker";
    private static final String KEY_OPEN = "last_open_ad";
    private static final String KEY_FINISH_OPEN = "last_finish_open_ad";
    private static final String KEY_INTERSTITIAL = "last_interstitial_ad";
    private static final String KEY_EDIT = "last_edit_ad";

    private static AdShowChecker instance;

    public static synchronized AdShowChecker getInstance() {
        if (instance == null) {
            instance = new AdShowChecker();
        }
        return instance;
    }

    private static boolean allow(Context context, String key) {
        if (context == null || AdSwitchUtil.isVip(context)) {
            return false;
        }
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        long last = prefs.getLong(key, 0L);
        if (now - last < MIN_INTERVAL_MS) {
            return false;
        }
        prefs.edit().putLong(key, now).apply();
        return true;
    }

    /** An app-open ad that is loaded may show. */
    public static boolean checkOpenAd(Context context, boolean adAvailable) {
        return adAvailable && allow(context, KEY_OPEN);
    }

    public static boolean checkFinishOpenAd(Context context, boolean adAvailable) {
        return adAvailable && allow(context, KEY_FINISH_OPEN);
    }

    /** The editor button's interstitial may show when the launch ad is ready. */
    public static boolean isEditAdEnabled(Context context, boolean launchAdReady) {
        return launchAdReady && allow(context, KEY_EDIT);
    }

    public boolean shouldShowAd(Context context) {
        return allow(context, KEY_INTERSTITIAL);
    }

    public boolean canShowAd(Context context) {
        return allow(context, KEY_INTERSTITIAL);
    }

    public boolean canShowAdWithFlag(Context context, boolean adReady) {
        return adReady && allow(context, KEY_INTERSTITIAL);
    }
}
