package util;

import android.content.Context;

/**
 * Values kept in the app's "VideoEditor" preferences (the file ForegroundUtil keeps its ad and
 * remote-config values in).
 */
public class PrefsUtil {

    private static final String PREFS_NAME = "VideoEditor";

    public static float getFloat(Context context, String key, float defValue) {
        if (context == null) {
            return defValue;
        }
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getFloat(key, defValue);
    }
}
