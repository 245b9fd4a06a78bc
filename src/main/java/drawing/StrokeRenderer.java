package drawing;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draws a pen's stroke in its shape.
 */
public interface StrokeRenderer {

    void render(Canvas canvas, Paint paint);
}
