package adview;

import android.content.Context;
import android.os.Handler;
import android.widget.FrameLayout;

import com.obsavel.videoeditor.activity.FullScreenExportActivity;

import app.ads.NativeAdHelper;

/**
 * Rotates the export ad while a video is exported: at a fixed interval, on the screen's handler,
 * the loaded export native ad is put into a fresh container and handed to the screen, which slides
 * it in. Nothing is shown while no ad is loaded. setEnabled(false) or release() stops it.
 */
public class AdViewHandler implements Runnable {

    /** Time each ad stays before the next one slides in. */
    public static final long ROTATE_INTERVAL_MS = 8000L;
    private static final String TAG = "FullScreenExportAd";

    private final Context context;
    private final Handler handler;
    private final FullScreenExportActivity activity;
    private boolean enabled = true;

    public AdViewHandler(Context context, Handler handler, FullScreenExportActivity activity) {
        this.context = context;
        this.handler = handler;
        this.activity = activity;
        handler.postDelayed(this, ROTATE_INTERVAL_MS);
    }

    @Override
    public void run() {
        if (!enabled) {
            return;
        }
        FrameLayout container = new FrameLayout(context);
        if (NativeAdHelper.instance.showNativeAd(context, container, 7, TAG)) {
            activity.onScrollAdView(container);
        }
        handler.postDelayed(this, ROTATE_INTERVAL_MS);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled) {
            handler.removeCallbacks(this);
            handler.postDelayed(this, ROTATE_INTERVAL_MS);
        } else {
            handler.removeCallbacks(this);
        }
    }

    /** Stops the rotation; the handler keeps no reference to this object afterwards. */
    public void release() {
        handler.removeCallbacks(this);
    }
}
