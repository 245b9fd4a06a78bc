/*
 * Static wrapper around android.util.Log that stays silent until enableDebug sets the shared
 * enabled flag. Each level method drops a null message, appends " | " and the current thread name,
 * and logs under the given tag or, when that tag is null or empty, under the default tag. The
 * remaining helpers turn int arrays, object arrays and throwables into strings for these calls.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.util.Log;

import com.obsavel.videoeditor.activity.Tools;

import java.io.PrintWriter;
import java.io.StringWriter;

import app.logcat.LogcatManager;

public class Logger {
    /**
     * Default tag, used whenever a caller passes a null or empty tag.
     */
    private static String t = "videoshow";

    /**
     * Public and not volatile; nothing in this class sets it back to false, so once enableDebug
     * turns it on, logging stays on.
     */
    public static boolean enabled = false;

    public Logger() {
    }

    public static void debug(String tag, String message) {
        if (!enabled) {
            return;
        }

        if (null == message) {
            return;
        }

        // Suffix naming the calling thread, e.g. "start" logged from thread "main" becomes "start
        // | main".
        message = message + " | " + Thread.currentThread().getName();

        if (null != tag && tag.length() > 0) {
            Log.d(tag, message);
        } else {
            Log.d(t, message);
        }
    }

    public static void info(String tag, String message) {
        if (!enabled) {
            return;
        }

        if (null == message) {
            return;
        }

        message = message + " | " + Thread.currentThread().getName();

        if (null != tag && tag.length() > 0) {
            Log.i(tag, message);
        } else {
            Log.i(t, message);
        }
    }

    public static void warn(String tag, String message) {
        if (!enabled) {
            return;
        }

        if (null == message) {
            return;
        }

        message = message + " | " + Thread.currentThread().getName();

        if (null != tag && tag.length() > 0) {
            Log.w(tag, message);
        } else {
            Log.w(t, message);
        }
    }

    public static void error(String tag, String message) {
        if (!enabled) {
            return;
        }

        if (null == message) {
            return;
        }

        message = message + " | " + Thread.currentThread().getName();

        if (null != tag && tag.length() > 0) {
            Log.e(tag, message);
        } else {
            Log.e(t, message);
        }
    }

    public static void verbose(String tag, String message) {
        if (!enabled) {
            return;
        }

        if (null == message) {
            return;
        }

        message = message + " | " + Thread.currentThread().getName();

        if (null != tag && tag.length() > 0) {
            Log.v(tag, message);
        } else {
            Log.v(t, message);
        }
    }

    public static void infoWithException(String tag, String message, Throwable e) {
        if (!enabled) {
            return;
        }

        // Both message and throwable are required; a null exception suppresses the whole entry,
        // the message included.
        if ((null == message) || (null == e)) {
            return;
        }

        message = message + " | " + Thread.currentThread().getName();

        if (null != tag && tag.length() > 0) {
            Log.i(tag, message, e);
        } else {
            Log.i(t, message, e);
        }
    }

    public static void errorWithException(String tag, String message, Throwable e) {
        if (!enabled) {
            return;
        }

        if ((null == message) || (null == e)) {
            return;
        }

        message = message + " | " + Thread.currentThread().getName();

        if (null != tag && tag.length() > 0) {
            Log.e(tag, message, e);
        } else {
            Log.e(t, message, e);
        }
    }

    /**
     * Returns null, not an empty string, for a null or empty array; {1, 2, 3} gives "1 | 2 | 3",
     * with no separator after the last value.
     */
    public static String joinInts(int[] message) {
        if ((null == message) || (0 == message.length)) {
            return null;
        }
        StringBuffer strBuffer = new StringBuffer();
        for (int i = 0; i < message.length; i++) {
            strBuffer.append(message[i]);
            if (i != message.length - 1) {
                strBuffer.append(" | ");
            }
        }

        return strBuffer.toString();
    }

    /**
     * Elements go through StringBuffer.append, so a null element prints as "null" and objects use
     * their toString.
     */
    public static String joinObjects(Object[] message) {
        if ((null == message) || (0 == message.length)) {
            return null;
        }

        StringBuffer strBuffer = new StringBuffer();
        for (int i = 0; i < message.length; i++) {
            strBuffer.append(message[i]);
            if (i != message.length - 1) {
                strBuffer.append(" | ");
            }
        }

        return strBuffer.toString();
    }

    /**
     * Renders the printed stack trace into a String; e is dereferenced directly, so it must not be
     * null.
     */
    public static String stackTraceToString(Throwable e) {
        StringWriter writer = new StringWriter();
        PrintWriter printer = new PrintWriter(writer);
        e.printStackTrace(printer);
        return writer.toString();
    }

    public static void errorWithStackTrace(String tag, Throwable e) {
        if (!enabled) {
            return;
        }

        if (null == e) {
            return;
        }

        String message = stackTraceToString(e);
        if (null == message) {
            return;
        }

        // The stack trace text ends with a line break, so the thread name lands on its own final
        // line.
        message = message + " | " + Thread.currentThread().getName();

        if (null != tag && tag.length() > 0) {
            Log.e(tag, message);
        } else {
            Log.e(t, message);
        }
    }

    /**
     * Sets enabled when LogcatManager reports logging on for this context or, failing that, when
     * Tools.isDebuggable is true. It never clears the flag, so log calls made before it runs are
     * dropped.
     */
    public static void enableDebug(Context context) {
        if (LogcatManager.isLogEnabled(context)) {
            enabled = true;
        } else if (Tools.isDebuggable(context)) {
            enabled = true;
        }
    }

}
