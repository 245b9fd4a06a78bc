package app.prefs;

import android.content.Context;

import com.obsavel.videoeditor.tool.AppPrefs;

import app.prefs2.UserInfoPrefs;

/**
 * Typed access to the app preferences (AppPrefs' "VideoEditor" file) for the theme screens, and
 * the subscription state as the billing code stored it.
 */
public class PrefsHelper {

    public static String getStringPref(Context context, String key) {
        return AppPrefs.getPreferenceString(context, key);
    }

    public static void putStringPref(Context context, String key, String value) {
        AppPrefs.savePreferenceString(context, key, value);
    }

    public static int getIntPref(Context context, String key, int defaultValue) {
        return AppPrefs.getPreferenceIntOrDefault(context, key, defaultValue);
    }

    public static void putIntPref(Context context, String key, int value) {
        AppPrefs.savePreferenceInt(context, key, value);
    }

    /** Whether the user has a subscription (read only; the billing code writes it). */
    public static boolean checkSubscribed(Context context) {
        return UserInfoPrefs.getGooglePlaySub(context);
    }
}
