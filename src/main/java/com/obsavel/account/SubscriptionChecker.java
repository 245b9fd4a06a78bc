/*
 * Reports a subscription state by reading the "google_play_sub_1001" boolean from the private
 * "user_info" preferences; a null context gives false.
 */
package com.obsavel.account;

import android.content.Context;

public class SubscriptionChecker {
    public static Boolean isSubscribed(Context context) {
        if (context == null) return false;
        return isGooglePlaySubscribed(context);
    }

    public static Boolean isGooglePlaySubscribed(Context context) {
        return context.getSharedPreferences("user_info", Context.MODE_PRIVATE)
                .getBoolean("google_play_sub_1001", false);
    }
}
