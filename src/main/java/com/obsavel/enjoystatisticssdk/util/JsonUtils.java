/*
 * Shares one Gson instance between building request JSON from string maps and parsing JSON text
 * into a given class.
 */
package com.obsavel.enjoystatisticssdk.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Map;

public final class JsonUtils {
    private static final Gson GSON = new Gson();

    private JsonUtils() {
    }

    public static String toJson(Map<String, String> map) {
        return GSON.toJson(map);
    }

    /** Null when the text is not JSON of that shape. */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            // Gson returns null for null or empty input without throwing, so callers get null
            // there as well.
            return GSON.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            SdkLogger.logError("json parse failed: " + e.getMessage());
            return null;
        }
    }
}
