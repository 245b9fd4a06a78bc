// Stand-in for Google's consent SDK, UMP (not served): the update completes, no consent form is required here.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/** The app's consent state, kept across runs like the SDK keeps it. */
public final class ConsentInformation {
    public interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    private static final String PREFS = "ump_consent";
    private static final String KEY_STATUS = "consent_status";

    private final SharedPreferences prefs;

    ConsentInformation(Context context) {
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    int getConsentStatus() {
        return prefs.getInt(KEY_STATUS, ConsentStatus.UNKNOWN);
    }

    /** True once the update found that consent is not required, as the SDK answers then. */
    public boolean canRequestAds() {
        return getConsentStatus() == ConsentStatus.NOT_REQUIRED;
    }

    /**
     * No privacy message is configured for this app, so consent is not required: the status is
     * stored and the success listener runs on the main thread.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         final OnConsentInfoUpdateSuccessListener onSuccess,
                                         final OnConsentInfoUpdateFailureListener onFailure) {
        prefs.edit().putInt(KEY_STATUS, ConsentStatus.NOT_REQUIRED).apply();
        new Handler(Looper.getMainLooper()).post(onSuccess::onConsentInfoUpdateSuccess);
    }
}
