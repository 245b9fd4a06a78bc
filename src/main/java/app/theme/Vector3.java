package app.theme;

/** A 3-component vector (missing components of the source array stay 0). */
public class Vector3 {
    public float x;
    public float y;
    public float z;

    public Vector3() {
    }

    public Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector3(float[] values) {
        if (values == null) {
            return;
        }
        x = values.length > 0 ? values[0] : 0;
        y = values.length > 1 ? values[1] : 0;
        z = values.length > 2 ? values[2] : 0;
    }
}
