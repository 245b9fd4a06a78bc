/*
 * A static facade that sends named analytics events, with or without a value or a parameter map.
 * The many short methods are aliases that differ only in name and pass their arguments unchanged
 * to reportEvent or reportEventWithValue. The lifecycle pairs (onResume/onPause,
 * onActivityResume/onActivityPause, trackResume/trackPause, start/stop) record and end on-screen
 * time through onPageStart and onPageEnd. These share one static map keyed by class name, and
 * onPageEnd turns each start/end pair into a PAGE_DURATION report. A start must come before its
 * end, or the end sends nothing.
 */
package com.obsavel.videoeditor.windowmanager;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Statistics facade. The report* methods have empty bodies, so reports go nowhere; every other
 * method hands its event to one of them.
 */
public class WindowHelper {
    /**
     * Takes an event id alone; the one-argument aliases below forward here.
     */
    public static void reportEvent(Context context, String bid) {
    }

    /**
     * Takes an event id with one string value; the value aliases below forward here.
     */
    public static void reportEventWithValue(Context context, String bid, String value) {
    }

    public static void reportEventWithParams(Context context, String bid, Map<String, String> map) {
    }

    public static void reportListEvent(Context context, List<String> list, int max, String bid) {
    }

    /**
     * Neither clearCache nor resetState touches the page-time map.
     */
    public static void clearCache(Context context) {
    }

    public static void resetState(Context context) {
    }

    /** Activity or page name mapped to the time it came to the front. */
    private static final Map<String, Long> pageStartTimes = new HashMap<>();

    public static void onEvent(Context context, String bid) {
        reportEvent(context, bid);
    }

    public static void onEvent(Context context, String bid, String value) {
        reportEventWithValue(context, bid, value);
    }

    public static void trackEvent(Context context, String bid) {
        reportEvent(context, bid);
    }

    public static void logEvent(Context context, String bid) {
        reportEvent(context, bid);
    }

    public static void logEvent(Context context, String bid, String value) {
        reportEventWithValue(context, bid, value);
    }

    public static void trackEventWithParam(Context context, String bid, String value) {
        reportEventWithValue(context, bid, value);
    }

    public static void logEventWithValue(Context context, String bid, String value) {
        reportEventWithValue(context, bid, value);
    }

    public static void onEventWithValue(Context context, String bid, String value) {
        reportEventWithValue(context, bid, value);
    }

    public static void logEventWithLabel(Context context, String bid, String value) {
        reportEventWithValue(context, bid, value);
    }

    public static void logEventLabel(Context context, String bid, String value) {
        reportEventWithValue(context, bid, value);
    }

    public static void trackEventValue(Context context, String bid, String value) {
        reportEventWithValue(context, bid, value);
    }

    public static void onEventValue(Context context, String bid, String value) {
        reportEventWithValue(context, bid, value);
    }

    public static void logEventWithParam(Context context, String bid, String value) {
        reportEventWithValue(context, bid, value);
    }

    /**
     * Despite its name, stores nothing and only forwards the value as an event.
     */
    public static void putString(Context context, String bid, String value) {
        reportEventWithValue(context, bid, value);
    }

    /** A screen came to the front; its time on screen is reported when it leaves. */
    public static void onResume(Activity activity) {
        // Uses onPageStart, so calling it again before onPause resets the start time.
        onPageStart(activity);
    }

    public static void onPause(Activity activity) {
        onPageEnd(activity);
    }

    public static void onActivityResume(Activity activity) {
        onPageStart(activity);
    }

    public static void onActivityPause(Activity activity) {
        onPageEnd(activity);
    }

    public static void trackResume(Activity activity) {
        onPageStart(activity);
    }

    public static void trackPause(Activity activity) {
        onPageEnd(activity);
    }

    public static void start(Activity activity) {
        onPageStart(activity);
    }

    public static void stop(Activity activity) {
        onPageEnd(activity);
    }

    /**
     * Keyed by simple class name, so two live instances of one class share one entry and the later
     * start wins. The lock is needed because HashMap is not thread-safe.
     */
    public static void onPageStart(Activity activity) {
        synchronized (pageStartTimes) {
            pageStartTimes.put(activity.getClass().getSimpleName(), System.currentTimeMillis());
        }
    }

    /**
     * Reports "PAGE_DURATION" with the page name and its whole seconds on screen; a page that
     * never started reports nothing.
     */
    public static void onPageEnd(Activity activity) {
        String page = activity.getClass().getSimpleName();
        Long start;
        synchronized (pageStartTimes) {
            // Removing the entry means a second end without a new start reports nothing.
            start = pageStartTimes.remove(page);
        }
        if (start == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("page", page);
        // Integer division drops the fraction: a start at 10,000 ms and an end at 12,999 ms
        // reports "2".
        params.put("seconds", String.valueOf((System.currentTimeMillis() - start) / 1000));
        reportEventWithParams(activity, "PAGE_DURATION", params);
    }
}
