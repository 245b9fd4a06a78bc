package app.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import app.prefs2.UserInfoPrefs;

/**
 * The count on the app icon, set through the launchers' badge broadcast
 * (android.intent.action.BADGE_COUNT_UPDATE, understood by Samsung and most other launchers).
 */
public class BadgeHelper {

    private static final String ACTION_BADGE = "android.intent.action.BADGE_COUNT_UPDATE";

    private static ComponentName launcher(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return launch == null ? null : launch.getComponent();
    }

    /** Shows {@code count} on the icon (0 clears it). */
    public static void setBadgeCount(Context context, int count) {
        if (context == null) {
            return;
        }
        ComponentName component = launcher(context);
        if (component == null) {
            return;
        }
        Intent intent = new Intent(ACTION_BADGE);
        intent.putExtra("badge_count", Math.max(0, count));
        intent.putExtra("badge_count_package_name", component.getPackageName());
        intent.putExtra("badge_count_class_name", component.getClassName());
        context.sendBroadcast(intent);
        if (count > 0) {
            UserInfoPrefs.setBadgeShown(context, Boolean.TRUE);
        }
    }

    public static void removeBadge(Context context) {
        setBadgeCount(context, 0);
    }
}
