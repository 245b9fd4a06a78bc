package imaging;

import android.content.Context;
import android.graphics.Bitmap;

import video.image.BitmapUtils;

/**
 * Blurred copies of pictures (the lock-screen wallpaper behind the charging ad).
 */
public class BitmapBlurUtil {

    /** A blurred copy of source, radius in pixels (at least 1); source itself is kept. */
    public static Bitmap blur(Context context, Bitmap source, float radius) {
        if (source == null) {
            return null;
        }
        return BitmapUtils.doGaussianBlur(source, Math.max(1, Math.round(radius)), false);
    }
}
