// Stand-in for top.jaylin.mvparch (not served): the MVP base classes and loggers the custom-watermark screens build on.
package top.jaylin.mvparch;

import android.util.Log;

public final class Logger {
    private static final String TAG = "mvparch";

    private Logger() {
    }

    public static void log(Object message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
