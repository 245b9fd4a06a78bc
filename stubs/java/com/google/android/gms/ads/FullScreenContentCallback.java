// Stand-in for Google Mobile Ads (not served in a version that fits the code): loads end in no fill.
package com.google.android.gms.ads;

/** Full-screen ad events; every method is a hook that does nothing unless overridden. */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
