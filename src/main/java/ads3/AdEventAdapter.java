/*
 * Implements every ad event callback as an empty method, so a subclass can override only the
 * events it needs and leave the rest doing nothing with the context and placement.
 */
package ads3;

import android.content.Context;

public class AdEventAdapter implements AdEventListener {
    @Override
    public void onAdShown(Context context, String placement) {
    }

    @Override
    public void onAdLoadFailed(Context context, String placement, String message) {
    }

    @Override
    public void onAdShowFailed(Context context, String placement) {
    }

    @Override
    public void onAdClosed(Context context, String placement) {
    }

    @Override
    public void onAdLoaded(Context context, String placement) {
    }

    @Override
    public void onAdDismissed(Context context, String placement) {
    }
}
