package app.theme;

/** A 4-component vector: a colour (r, g, b, a) or a rotation quaternion (x, y, z, w). */
public class Vector4 {
    public float x;
    public float y;
    public float z;
    public float w;

    public Vector4() {
    }

    public Vector4(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    /** From 4 values; a 3-value colour gets alpha 1. */
    public Vector4(float[] values) {
        if (values == null) {
            return;
        }
        x = values.length > 0 ? values[0] : 0;
        y = values.length > 1 ? values[1] : 0;
        z = values.length > 2 ? values[2] : 0;
        w = values.length > 3 ? values[3] : 1;
    }
}
