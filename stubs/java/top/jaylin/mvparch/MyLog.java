// Stand-in for top.jaylin.mvparch (not served): the MVP base classes and loggers the custom-watermark screens build on.
package top.jaylin.mvparch;

import android.util.Log;

/** Debug log tagged with the calling class and method. */
public final class MyLog {
    private MyLog() {
    }

    public static void d(Object message) {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // [0] getStackTrace, [1] this method, [2] the caller.
        String tag = "MyLog";
        if (stack.length > 2) {
            String className = stack[2].getClassName();
            tag = className.substring(className.lastIndexOf('.') + 1) + "." + stack[2].getMethodName();
        }
        if (message instanceof Throwable) {
            Log.d(tag, String.valueOf(message), (Throwable) message);
        } else {
            Log.d(tag, String.valueOf(message));
        }
    }
}
