package com.obsavel.VsCommunity.Api;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The community account values (login type, account names and ids, login request id).
 */
public class VsCommunityKeySharedPreferences {

    private static final String PREFS_NAME = "vscommunity_key_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Stores a String, Integer, Long, Boolean or Float value; null removes the key. */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    /** 0 when the key is unset or holds no int. */
    public static int getInt(Context context, String key) {
        try {
            return prefs(context).getInt(key, 0);
        } catch (ClassCastException e) {
            return 0;
        }
    }
}
