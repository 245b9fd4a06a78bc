package drawing;

import android.graphics.Canvas;

/**
 * A pen of the paint pad: it builds one stroke from the touch points and draws it.
 */
public interface PenStroke {

    /** The finger went down at (x, y): a new stroke starts there. */
    void startPath(float x, float y);

    /** The finger moved to (x, y). */
    void addPoint(float x, float y);

    /** The finger went up at (x, y): the stroke ends there. */
    void extendPath(float x, float y);

    /** Whether the stroke has drawn anything yet. */
    boolean isDrawn();

    void draw(Canvas canvas);
}
