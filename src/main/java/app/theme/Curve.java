package app.theme;

/** One animated channel: a value per frame. */
public class Curve {
    public CurveChannel channel;
    public float[] values;

    /** The value at a (fractional) frame, held at the ends; NaN without values. */
    public float valueAt(float frame) {
        if (values == null || values.length == 0) {
            return Float.NaN;
        }
        if (frame <= 0) {
            return values[0];
        }
        int last = values.length - 1;
        if (frame >= last) {
            return values[last];
        }
        int i = (int) frame;
        float f = frame - i;
        return values[i] + (values[i + 1] - values[i]) * f;
    }
}
