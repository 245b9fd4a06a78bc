package app.pen;

/**
 * The points of one stroke: where it started (x, y) and the last point accepted into its path
 * (lastX, lastY). Shape renderers draw between the two.
 */
public class TouchPoint {
    public float x;
    public float y;
    public float lastX;
    public float lastY;
}
