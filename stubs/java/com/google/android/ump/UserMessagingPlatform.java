// Stand-in for Google's consent SDK, UMP (not served): the update completes, no consent form is required here.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
    private static ConsentInformation consentInformation;

    private UserMessagingPlatform() {
    }

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (consentInformation == null) {
            consentInformation = new ConsentInformation(context.getApplicationContext());
        }
        return consentInformation;
    }

    /**
     * Shows the consent form only when one is required, which never happens here: the listener is
     * called on the main thread with no error once the consent information is up to date, and with
     * an error when requestConsentInfoUpdate has not completed first.
     */
    public static void loadAndShowConsentFormIfRequired(Activity activity,
                                                        final ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation information = getConsentInformation(activity);
        final FormError error = information.getConsentStatus() == ConsentInformation.ConsentStatus.UNKNOWN
                ? new FormError(FormError.ErrorCode.INVALID_OPERATION,
                        "Consent information is not up to date: call requestConsentInfoUpdate first.")
                : null;
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(error));
    }
}
