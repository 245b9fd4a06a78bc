package logging;

import android.util.Log;

/**
 * The app's plain logger: one line per call under the tag "Logger", at debug level for messages
 * and at error level, with the stack trace, for throwables.
 */
public class Logger {

    private static final String TAG = "Logger";

    public static void log(Object message) {
        if (message instanceof Throwable) {
            logException((Throwable) message);
        } else {
            Log.d(TAG, String.valueOf(message));
        }
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }
}
