package app.ads.tags;

/**
 * Log tag of the incentive ad loaders.
 */
public class AdTags {
    public static final String TAG = "IncentiveAd";
}
