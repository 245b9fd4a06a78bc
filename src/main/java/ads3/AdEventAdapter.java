package ads3;

import android.content.Context;

/**
 * Every callback does nothing, so a subclass overrides only the events it needs.
 */
public class AdEventAdapter implements AdEventListener {
    @Override
    public void onAdLoaded(Context context, String placement) {
    }

    @Override
    public void onAdRevenue(Context context, String placement, String networkName) {
    }

    @Override
    public void onAdOpened(Context context, String placement) {
    }

    @Override
    public void onAdClosed(Context context, String placement) {
    }

    @Override
    public void onAdClicked(Context context, String placement) {
    }

    @Override
    public void onAdFailed(Context context, String placement) {
    }
}
