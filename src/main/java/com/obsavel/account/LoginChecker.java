/*
 * Reports whether the user is logged in by reading the "log" boolean from the private "user_info"
 * preferences; a null context gives false.
 */
package com.obsavel.account;

import android.content.Context;
import android.content.SharedPreferences;

public class LoginChecker {

    public static boolean isLoggedIn(Context context) {
        if (null != context) {
            SharedPreferences sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
            return sp.getBoolean("log", false);
        }
        return false;
    }

}
