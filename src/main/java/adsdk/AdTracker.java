package adsdk;

import android.view.View;
import android.widget.ImageView;

import ads.AdController;
import ads.AdLoader2;

/**
 * Hands an ad's display, image and event work to the SDK's controller; does nothing while the SDK
 * is not started (or after release).
 */
public class AdTracker {

    public void report(AdItem item, int eventType) {
        AdController controller = AdLoader2.getController();
        if (controller != null) {
            controller.reportEvent(item, eventType);
        }
    }

    public void show(AdItem item, View view) {
        AdController controller = AdLoader2.getController();
        if (controller != null) {
            controller.showAd(item, view);
        }
    }

    public void loadImage(AdItem item, int imageType, ImageView imageView) {
        AdController controller = AdLoader2.getController();
        if (controller != null) {
            controller.loadImage(imageType, imageView, item);
        }
    }
}
