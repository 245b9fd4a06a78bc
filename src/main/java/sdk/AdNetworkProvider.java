package sdk;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import adsdk.AdItem;

/**
 * The self-serve ad network as the ad SDK drives it: queued reports, installs of advertised apps,
 * ad images and showing an ad.
 */
public interface AdNetworkProvider {

    /** Sends the event reports still queued. */
    void reportCachedData();

    /** An app was installed: reports it if it came from a clicked ad. */
    void onPackageAdded(Context context, Intent intent);

    /** Downloads the ad's image of the given type (icon, picture, screen) into the cache. */
    void cacheImages(int imageType, AdItem item);

    /** Shows the ad's image of the given type in the view. */
    void loadImage(int imageType, ImageView imageView, AdItem item);

    /** Binds the ad to its view: impression once, click handling. */
    void showAd(AdItem item, View view);
}
