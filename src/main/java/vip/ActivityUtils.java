package vip;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * VIP checks as the screens ask them (all read the one VIP state kept by AdSwitchUtil), and the
 * "is this activity still usable" checks that asynchronous callbacks make before touching a screen.
 */
public class ActivityUtils {

    public static boolean isVip(Context context) {
        return AdSwitchUtil.isVip(context);
    }

    /** A pro material asks for a purchase unless the user is VIP. */
    public static boolean shouldShowPurchase(Context context) {
        return !AdSwitchUtil.isVip(context);
    }

    public static void setVip(Context context, boolean vip) {
        AdSwitchUtil.setVip(context, vip);
    }

    public static void setProductId(Context context, String productId) {
        AdSwitchUtil.setVipSku(context, productId);
    }

    public static String getProductId(Context context) {
        return AdSwitchUtil.getVipSku(context);
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** True when the context is missing, or is an activity that is finishing or destroyed. */
    public static boolean isActivityFinished(Context context) {
        if (context == null) {
            return true;
        }
        Activity activity = findActivity(context);
        if (activity == null) {
            return false;
        }
        return activity.isFinishing() || activity.isDestroyed();
    }

    public static boolean isActivityValid(Context context) {
        return !isActivityFinished(context);
    }
}
