package adsdk;

import ads.AdConfig;
import ads.AdLoader2;

/**
 * Loads in-house ads for a request; the result reaches the request's listener on a worker thread.
 */
public class AdLoader {
    public static void load(AdRequest request) {
        if (AdConfig.context == null) {
            AdLoader2.init(request.getContext(), AdConfig.appId);
        }
        AdLoader2.loadAds(AdConfig.appId, request);
    }
}
