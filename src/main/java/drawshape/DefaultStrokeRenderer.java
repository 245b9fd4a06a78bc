/*
 * Draws the path a PathProvider holds onto a canvas with the caller's paint, and fetches the path
 * again on every render call.
 */
package drawshape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import drawing.PathProvider;
import drawing.StrokeRenderer;

/**
 * Draws the pen's stroke as the free-hand path it recorded.
 */
public class DefaultStrokeRenderer implements StrokeRenderer {

    private final PathProvider provider;

    public DefaultStrokeRenderer(PathProvider provider) {
        this.provider = provider;
    }

    @Override
    public void render(Canvas canvas, Paint paint) {
        Path path = provider.getPath();
        // If any of the three is null, nothing is drawn and nothing is thrown.
        if (canvas == null || path == null || paint == null) {
            return;
        }
        canvas.drawPath(path, paint);
    }
}
