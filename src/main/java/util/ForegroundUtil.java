/*
 * Keeps the recorder's run state in volatile static fields, mirrors two of those flags into the
 * "VideoEditor" shared preferences, and offers typed getters and setters for other values in that
 * same file. Readers return the in-memory fields, and the mirrored preference copies are only
 * written here, never read back. Every preference access goes through prefs, which opens the file
 * through the application context. Writes use apply, which returns before the disk write, except
 * putCache, which uses commit.
 */
package util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Recorder run state (recording, foreground notification, facecam use) kept in memory and mirrored
 * in the "VideoEditor" preferences, plus the small preference values the ad, consent and billing
 * code keeps there (remote-config flags, ad revenue totals and thresholds, cached purchase json).
 */
public class ForegroundUtil {

    /**
     * PrefsUtil opens the same file name, so a float stored here by the revenue or threshold
     * setters can also be read there with getFloat.
     */
    private static final String PREFS_NAME = "VideoEditor";
    private static final String KEY_RECORDING = "recorder_is_recording";
    private static final String KEY_FOREGROUND_NOTIFICATION = "recorder_foreground_notification";
    private static final String KEY_TOTAL_REVENUE = "Total_Ads_Revenue_001";
    private static final String KEY_ACCUMULATED_REVENUE = "Accumulated_Ads_Revenue";
    private static final String KEY_TOP50 = "AdLTV_OneDay_Top50Percent";
    private static final String KEY_TOP40 = "AdLTV_OneDay_Top40Percent";
    private static final String KEY_TOP30 = "AdLTV_OneDay_Top30Percent";
    private static final String KEY_TOP20 = "AdLTV_OneDay_Top20Percent";
    private static final String KEY_TOP10 = "AdLTV_OneDay_Top10Percent";

    /**
     * True while a screen recording runs (set by the recorder service, cleared on stop and exit).
     */
    public static volatile boolean isForeground;
    /**
     * Volatile so that a flag written on one thread is seen by reads on any other thread without
     * locking.
     */
    private static volatile boolean foregroundNotificationActive;
    private static volatile boolean cameraUsed;

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // ---- recording state ----

    public static void setRecordingActive(Context context, boolean recording) {
        // The field is set first and unconditionally, so a null context still updates isRecording
        // and only the persisted copy is skipped.
        isForeground = recording;
        if (context != null) {
            prefs(context).edit().putBoolean(KEY_RECORDING, recording).apply();
        }
    }

    /**
     * Reads only the in-memory field, so in a new process it is false until setRecordingActive
     * runs again, even if the preference still holds true.
     */
    public static boolean isRecording() {
        return isForeground;
    }

    // ---- foreground notification ----

    public static void updateForegroundState(Context context, boolean active) {
        foregroundNotificationActive = active;
        if (context != null) {
            prefs(context).edit().putBoolean(KEY_FOREGROUND_NOTIFICATION, active).apply();
        }
    }

    public static boolean isForegroundActive() {
        return foregroundNotificationActive;
    }

    /** True when no activity of this process is in the foreground. */
    public static boolean isAppInBackground(Context context) {
        // getMyMemoryState fills the info for the calling process. A visible but unfocused process
        // (importance VISIBLE) does not count as background, so only importance values other than
        // FOREGROUND and VISIBLE give true.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                && info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
    }

    // ---- facecam ----

    public static void setCameraUsed(boolean used) {
        cameraUsed = used;
    }

    /** The facecam was opened during the running recording. */
    public static void setCameraShown(boolean shown) {
        // Sticky: once true it stays true, so setCameraShown(true) followed by
        // setCameraShown(false) still leaves cameraUsed true, and only setCameraUsed(false) clears
        // it.
        cameraUsed = cameraUsed || shown;
    }

    public static boolean isCameraUsed() {
        return cameraUsed;
    }

    // ---- plain preference values ----

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        // Unlike the recording and notification setters, these helpers do not check context for
        // null, so a null context fails inside prefs.
        return prefs(context).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /** Remembers the version for which a one-time screen was shown. */
    public static void markShown(Context context, String key, int versionCode) {
        // Overwrites any version code stored earlier under the same key.
        prefs(context).edit().putInt(key, versionCode).apply();
    }

    public static boolean putCache(Context context, String key, String value) {
        // commit writes synchronously and returns whether the write reached storage, so the result
        // can be checked; the other setters use apply and report nothing.
        return prefs(context).edit().putString(key, value).commit();
    }

    public static String getCache(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    // ---- ad revenue ----

    public static float getTotalRevenue(Context context) {
        // Gives 0f while no total has been stored yet.
        return prefs(context).getFloat(KEY_TOTAL_REVENUE, 0f);
    }

    public static void setTotalRevenue(Context context, float value) {
        prefs(context).edit().putFloat(KEY_TOTAL_REVENUE, value).apply();
    }

    public static float getAccumulatedRevenue(Context context) {
        return prefs(context).getFloat(KEY_ACCUMULATED_REVENUE, 0f);
    }

    public static void setAccumulatedRevenue(Context context, float value) {
        prefs(context).edit().putFloat(KEY_ACCUMULATED_REVENUE, value).apply();
    }

    /**
     * Each threshold has its own key, and the matching getOneDayTop getter reads it back, giving
     * 0f before the first write.
     */
    public static void setAdLtvTop50Percent(Context context, float value) {
        prefs(context).edit().putFloat(KEY_TOP50, value).apply();
    }

    public static void setAdLtvTop40Percent(Context context, float value) {
        prefs(context).edit().putFloat(KEY_TOP40, value).apply();
    }

    public static void setAdLtvTop30Percent(Context context, float value) {
        prefs(context).edit().putFloat(KEY_TOP30, value).apply();
    }

    public static void setAdLtvTop20Percent(Context context, float value) {
        prefs(context).edit().putFloat(KEY_TOP20, value).apply();
    }

    public static void setAdLtvTop10Percent(Context context, float value) {
        prefs(context).edit().putFloat(KEY_TOP10, value).apply();
    }

    public static float getOneDayTop50Value(Context context) {
        return prefs(context).getFloat(KEY_TOP50, 0f);
    }

    public static float getOneDayTop40Value(Context context) {
        return prefs(context).getFloat(KEY_TOP40, 0f);
    }

    public static float getOneDayTop30Value(Context context) {
        return prefs(context).getFloat(KEY_TOP30, 0f);
    }

    public static float getOneDayTop20Value(Context context) {
        return prefs(context).getFloat(KEY_TOP20, 0f);
    }

    public static float getOneDayTop10Value(Context context) {
        return prefs(context).getFloat(KEY_TOP10, 0f);
    }
}
