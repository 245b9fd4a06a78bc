/*
 * Routes tagView's touches to a LongPressTouchListener, replacing any touch listener already set
 * on it.
 */
package app.util;

import android.os.Handler;
import android.view.View;

public class LongPressUtil {

    public static void setLongPressListener(Handler handler, final View tagView, long delay, final View.OnLongClickListener listener) {
        tagView.setOnTouchListener(new LongPressTouchListener(handler, delay, listener, tagView));
    }

}
