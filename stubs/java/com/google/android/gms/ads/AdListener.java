// Stand-in for Google Mobile Ads (not served in a version that fits the code): loads end in no fill.
package com.google.android.gms.ads;

/** Ad events; every method is a hook that does nothing unless overridden. */
public abstract class AdListener {
    public void onAdClosed() {
    }

    /** Old form of the failure event, kept for overrides written against it. */
    @Deprecated
    public void onAdFailedToLoad(int errorCode) {
    }

    /** Hands the failure on to the old form, so code written against either form hears it. */
    public void onAdFailedToLoad(LoadAdError adError) {
        onAdFailedToLoad(adError.getCode());
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }
}
