/*
 * Holds an enabled flag, but every event and lifecycle hook has an empty body, so calls run and
 * record nothing; logEvent only forwards to onEvent.
 */
package app.util;

import android.content.Context;

import org.json.JSONObject;

public class Stats {
    public static boolean enabled;

    public static void setEnabled(Context context, boolean enabled) {
        Stats.enabled = enabled;
    }

    public static void onResume() {
    }

    public static void onCustomEvent(String key, JSONObject param) {
    }

    public static void onPause() {
    }

    public static void onEvent(String key, JSONObject param) {
    }

    public static void logEvent(String key, JSONObject param) {
        onEvent(key, param);
    }
}
