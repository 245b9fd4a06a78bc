package lib.video.editor.ads;

import android.os.Looper;

/**
 * Ad network callbacks may arrive on threads without a message loop; the handlers the ad code
 * then creates need one.
 */
public class AdContextUtil {

    /** Gives the calling thread a Looper when it has none. */
    public static void prepare() {
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
    }
}
