package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Checks on the context an image is loaded for.
 */
public class PathUtils {

    /** True when the context is (or wraps) an activity that is finishing or already destroyed. */
    public static boolean isActivityDestroyed(Context context) {
        Context c = context;
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            Context base = ((ContextWrapper) c).getBaseContext();
            if (base == c) {
                break;
            }
            c = base;
        }
        if (!(c instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) c;
        return activity.isFinishing() || activity.isDestroyed();
    }
}
