// Stand-in for Google's consent SDK, UMP (not served): the update completes, no consent form is required here.
package com.google.android.ump;

/** The consent form; none is ever required here, so only its dismissal listener is used. */
public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
