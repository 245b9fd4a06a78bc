/*
 * Logging front over android.util.Log that writes every message under LogTag.TAG. The debug, info,
 * warn and error methods use priorities 3, 4, 5 and 6, and all of them pass through the private
 * log method, which formats the arguments and can append a throwable's stack trace. The volatile
 * enabled flag gates all output, and debugEnabled further gates debug output.
 */
package app.imageutil;

import android.util.Log;

import imageloader.LogTag;

public final class AppLog {

    private static volatile boolean debugEnabled;
    private static volatile boolean enabled = true;

    public static void debug(String message, Object... args) {
        if (debugEnabled) {
            log(3, null, message, args);
        }
    }

    public static void error(String message, Object... args) {
        log(6, null, message, args);
    }

    public static void logThrowable(Throwable throwable) {
        log(6, throwable, null);
    }

    public static void info(String message, Object... args) {
        log(4, null, message, args);
    }

    private static void log(int priority, Throwable throwable, String message, Object... args) {
        if (enabled) {
            // Formatting runs only when arguments are given, so a message with a literal % and no
            // arguments is logged unchanged.
            String format = (args.length <= 0) ? message : String.format(message, args);
            if (throwable != null) {
                if (format == null) {
                    // logThrowable passes no message, so the throwable's own message becomes the
                    // first line above the stack trace.
                    format = throwable.getMessage();
                }
                format = String.format("%1$s\n%2$s", format, Log.getStackTraceString(throwable));
            }
            Log.println(priority, LogTag.TAG, format);
        }
    }

    public static void warn(String message, Object... args) {
        log(5, null, message, args);
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }
}
