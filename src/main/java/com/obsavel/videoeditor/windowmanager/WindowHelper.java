package com.obsavel.videoeditor.windowmanager;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * Every method has an empty body, so calls return without any effect.
 */
public class WindowHelper {
    public static void reportEvent(Context context, String bid) {
    }

    public static void reportEventWithValue(Context context, String bid, String value) {
    }

    public static void reportEventWithParams(Context context, String bid, Map<String, String> map) {
    }

    public static void reportListEvent(Context context, List<String> list, int max, String bid) {
    }

    public static void clearCache(Context context) {
    }

    public static void resetState(Context context) {
    }
}
