package gif;

import android.graphics.Bitmap;

/**
 * One decoded frame of a GIF: its picture and how long it stays on screen, in milliseconds.
 */
public class GifFrame {

    public Bitmap bitmap;
    public int delay;

    public GifFrame(Bitmap bitmap, int delay) {
        this.bitmap = bitmap;
        this.delay = delay;
    }
}
