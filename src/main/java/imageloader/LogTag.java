package imageloader;

/**
 * Log tag of the image loader's log lines (app.imageutil.AppLog).
 */
public final class LogTag {

    public static final String TAG = "ImageLoader";

    private LogTag() {
    }
}
