package ads3;

import android.content.Context;

/**
 * Ad event callbacks; each gets a context and a string, onAdLoadFailed a second one.
 */
public interface AdEventListener {
    void onAdLoaded(Context context, String placement);

    void onAdClosed(Context context, String placement);

    void onAdDismissed(Context context, String placement);

    void onAdShown(Context context, String placement);

    void onAdShowFailed(Context context, String placement);

    void onAdLoadFailed(Context context, String placement, String message);
}
