package debug;

import android.util.Log;

/**
 * Debug-only log lines under the tag "DebugLog"; nothing is written once {@link #enabled} is
 * switched off (the application and the floating-window service do that at start).
 */
public class DebugLog {

    private static final String TAG = "DebugLog";

    public static boolean enabled = true;

    public static void log(Object message) {
        if (!enabled) {
            return;
        }
        if (message instanceof Throwable) {
            Log.e(TAG, String.valueOf(message), (Throwable) message);
        } else {
            Log.d(TAG, String.valueOf(message));
        }
    }

    /** Logs a file path together with whether the file is there and its size. */
    public static void logPath(String path) {
        if (!enabled) {
            return;
        }
        if (path == null) {
            Log.d(TAG, "path: null");
            return;
        }
        java.io.File file = new java.io.File(path);
        Log.d(TAG, "path: " + path + " exists:" + file.exists() + " length:" + file.length());
    }

    /** Logs the message with the stack of the calling thread, to show where it came from. */
    public static void trace(Object message) {
        if (!enabled) {
            return;
        }
        Log.d(TAG, String.valueOf(message), new Throwable("trace"));
    }
}
