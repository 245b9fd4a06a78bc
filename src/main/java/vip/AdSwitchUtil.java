package vip;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored VIP (paid, ad-free) state. It is the subscription flag of the "user_info"
 * preferences that com.obsavel.account.SubscriptionChecker reads; only a purchase result (the
 * billing hook, the VIP screens or a restore) writes it. Unset, the user is not VIP.
 */
public class AdSwitchUtil {

    static final String PREFS_NAME = "user_info";
    static final String KEY_VIP = "google_play_sub_1001";
    static final String KEY_VIP_SKU = "google_play_sub_sku";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** A null context reads as not VIP. */
    public static boolean isVip(Context context) {
        if (context == null) {
            return false;
        }
        return prefs(context).getBoolean(KEY_VIP, false);
    }

    public static void setVip(Context context, boolean vip) {
        if (context == null) {
            return;
        }
        prefs(context).edit().putBoolean(KEY_VIP, vip).apply();
    }

    public static void setVipSku(Context context, String sku) {
        if (context == null) {
            return;
        }
        prefs(context).edit().putString(KEY_VIP_SKU, sku == null ? "" : sku).apply();
    }

    /** The product id of the purchase that made the user VIP, or "" when none was stored. */
    public static String getVipSku(Context context) {
        if (context == null) {
            return "";
        }
        return prefs(context).getString(KEY_VIP_SKU, "");
    }
}
