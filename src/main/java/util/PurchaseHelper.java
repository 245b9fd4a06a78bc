package util;

import android.content.Context;

import com.obsavel.cstwtmk.WatermarkPrefs;

import java.util.concurrent.atomic.AtomicBoolean;

import vip.AdSwitchUtil;

/**
 * Purchase-dependent decisions: whether the personalised watermark is switched on, and whether
 * app-open, finish and upgrade ads may be offered (never to VIP users).
 */
public class PurchaseHelper {

    /** Set while an upgrade prompt is due on the record-finish screen. */
    public static final AtomicBoolean pendingUpgrade = new AtomicBoolean(false);

    /** The personalised watermark switch (burned into recordings when it is on). */
    public static boolean isWatermarkEnabled(Context context, boolean defValue) {
        return WatermarkPrefs.isEnabled(context, defValue);
    }

    public static boolean isSubscribed(Context context) {
        return AdSwitchUtil.isVip(context);
    }

    public static boolean isOpenAdAllowed(Context context) {
        return !AdSwitchUtil.isVip(context);
    }

    public static boolean isFinishOpenAdAllowed(Context context) {
        return !AdSwitchUtil.isVip(context);
    }

    public static boolean shouldShowUpgrade(Context context) {
        return !AdSwitchUtil.isVip(context);
    }
}
