package app.util;

import android.content.Context;

import app.prefs2.UserInfoPrefs;

/**
 * Whether the app runs as its "lite" package (kept in the user_info preferences).
 */
public class LiteModeHelper {

    private static final String KEY = "lite_mode";

    public static void setLiteMode(Context context, boolean lite) {
        context.getSharedPreferences(UserInfoPrefs.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY, lite).apply();
    }

    public static boolean isLiteMode(Context context) {
        return context.getSharedPreferences(UserInfoPrefs.PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY, false);
    }
}
