package callback;

/**
 * Told by the paint pad about the drawing: a stroke starts, and a stroke ends (the drawing
 * changed, so undo becomes possible).
 */
public interface PaintCallback {

    void onPaintStart();

    void onPaintEnd();
}
