package drawing;

import android.graphics.Path;

import app.pen.TouchPoint;

/**
 * A pen whose stroke is a path that a {@link StrokeRenderer} draws.
 */
public interface PathProvider {

    Path getPath();

    /** The stroke's start point and its latest point. */
    TouchPoint getTouchPoint();

    void setRenderer(StrokeRenderer renderer);
}
