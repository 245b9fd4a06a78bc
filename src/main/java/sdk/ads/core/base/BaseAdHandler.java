package sdk.ads.core.base;

import android.content.Context;

/**
 * Base of a full-screen ad handler: it loads its ad ahead of time and remembers whether its last
 * show attempt put an ad on the screen.
 */
public abstract class BaseAdHandler {

    /** Whether the last show attempt displayed an ad. */
    public boolean adShown;

    /** Starts loading the handler's next ad so that a later show finds it ready. */
    public abstract void loadAd(Context context);
}
