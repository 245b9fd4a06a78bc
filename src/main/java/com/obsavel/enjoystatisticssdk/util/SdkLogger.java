/*
 * Static logcat wrapper: the three log methods do nothing until setEnabled(true), and each message
 * is prefixed with the thread and the source location of the code that called the log method.
 */
package com.obsavel.enjoystatisticssdk.util;

import android.util.Log;

/**
 * 动态日志打印，包括打印调用类，线程，方法名称
 */
public final class SdkLogger {
    private static boolean enabled = false;
    private static boolean showCaller = true;
    private static String logTag = "EnjoyStatistics";

    public static void setEnabled(boolean status) {
        enabled = status;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void logDebug(String msg) {
        if (enabled)
            Log.d(logTag, callerInfo() + msg);
    }

    public static void logError(String msg) {
        if (enabled)
            Log.e(logTag, callerInfo() + " ：" + msg);
    }

    public static void logInfo(String msg) {
        if (enabled)
            Log.i(logTag, callerInfo() + msg);
    }

    private static String stripPackage(String str) {
        // Example: "com.a.Outer" gives "Outer"; a name with no dot is returned unchanged.
        int lastPeriod = str.lastIndexOf('.');
        return lastPeriod >= 0 ? str.substring(lastPeriod + 1, str.length()) : str;
    }

    private static String callerInfo() {
        if (!showCaller) {
            return "";
        }
        // The fixed depth 4 is the frame of whoever called logDebug, logError or logInfo; calling
        // callerInfo from any other depth would name the wrong frame.
        StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
        String s_thread = Thread.currentThread().getName();
        String s_fileName = caller.getFileName();
        String s_className = stripPackage(caller.getClassName());
        String s_methodName = caller.getMethodName();
        s_thread = "thread：" + s_thread + " [" + Thread.currentThread().getId() + "] " + " " +
                s_className + "." + s_methodName + " (" + s_fileName + ":" + caller.getLineNumber() + ")  ";

        return s_thread;
    }
}
