package callback;

import android.view.View;

/**
 * The export screen as the ad rotator sees it: it takes the next ad view and slides it in.
 */
public interface ExportCallback {

    void onScrollAdView(View adView);
}
