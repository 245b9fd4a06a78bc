package org.melvetor.danmaku.helper;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 * Formatting of times, prices and version names, and the video file types the app handles.
 */
public class SystemUtility {
    private static final String[] VIDEO_FORMATS = {"mp4", "3gp", "3g2", "mov", "mkv", "avi", "webm", "m4v",
            "ts", "flv", "hlv", "wmv", "mpg", "mpeg", "vob", "rm", "rmvb", "m3u8", "f4v", "asf"};
    /** Formats the editor can open and export from (the others only play). */
    private static final String[] EDIT_FORMATS = {"mp4", "3gp", "mov", "mkv", "m4v", "webm", "ts"};
    /** Largest video side the editor opens. */
    private static final int MAX_EDIT_SIDE = 4096;

    private static String minSec(int totalSeconds) {
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds % 3600) / 60;
        int seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /** "mm:ss" (or "h:mm:ss") of a time in milliseconds, rounded to the nearest second. */
    public static String getTimeMinSecFormt(int msec) {
        return minSec(Math.max(0, (msec + 500) / 1000));
    }

    /** "mm:ss" (or "h:mm:ss") of a time in milliseconds, the milliseconds dropped. */
    public static String getTimeMinSecNoMilliFormt(int msec) {
        return minSec(Math.max(0, msec / 1000));
    }

    /** "mm:ss.s" of a time in milliseconds, rounded to tenths of a second. */
    public static String getTimeMinSecMsFormtRound(int msec) {
        int tenths = Math.max(0, (msec + 50) / 100);
        return minSec(tenths / 10) + "." + (tenths % 10);
    }

    /** "mm:ss.SS" of a time in milliseconds (hundredths, cut). */
    public static String formatMsecToMinuteAndMsec(int msec) {
        msec = Math.max(0, msec);
        return minSec(msec / 1000) + String.format(Locale.US, ".%02d", (msec % 1000) / 10);
    }

    /** A price in the given DecimalFormat pattern, e.g. "#0.00". */
    public static String formatDoublePrice(double price, String pattern) {
        return new DecimalFormat(pattern).format(price);
    }

    /**
     * A version name as one comparable number: each of the first three parts takes two digits,
     * so "4.2.10" is 40210 and "4.10" is 41000. Non-digits end a part; missing parts count 0.
     */
    public static int getVersionNameCastNum(String versionName) {
        if (TextUtils.isEmpty(versionName)) {
            return 0;
        }
        String[] parts = versionName.trim().split("\\.");
        int value = 0;
        for (int i = 0; i < 3; i++) {
            int part = 0;
            if (i < parts.length) {
                String p = parts[i];
                int end = 0;
                while (end < p.length() && Character.isDigit(p.charAt(end))) {
                    end++;
                }
                if (end > 0) {
                    part = Math.min(99, Integer.parseInt(p.substring(0, Math.min(end, 2))));
                }
            }
            value = value * 100 + part;
        }
        return value;
    }

    /** Whether ext (without the dot) is a video file type the app plays. */
    public static boolean isSupVideoFormat(String ext) {
        if (TextUtils.isEmpty(ext)) {
            return false;
        }
        ext = ext.toLowerCase(Locale.US);
        for (String format : VIDEO_FORMATS) {
            if (format.equals(ext)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the file name or path ends in a video file type the app plays. */
    public static boolean isSupVideoFormatPont(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return false;
        }
        return isSupVideoFormat(path.substring(dot + 1));
    }

    /**
     * Whether the editor can take the video: a type it edits (a path without a type, such as a
     * content URI, is judged by its size alone), and, when info (width and height first) is given,
     * a readable size within its limit.
     */
    public static boolean isSupportVideoEnFormat(String path, int[] info) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        int dot = path.lastIndexOf('.');
        if (dot > path.lastIndexOf('/')) {
            String ext = path.substring(dot + 1).toLowerCase(Locale.US);
            boolean editable = false;
            for (String format : EDIT_FORMATS) {
                if (format.equals(ext)) {
                    editable = true;
                    break;
                }
            }
            if (!editable) {
                return false;
            }
        }
        if (info != null && info.length >= 2) {
            return info[0] > 0 && info[1] > 0 && Math.max(info[0], info[1]) <= MAX_EDIT_SIDE;
        }
        return true;
    }
}
