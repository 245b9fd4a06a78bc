package app.theme;

import android.opengl.Matrix;

/** A 4x4 column-major matrix as OpenGL takes it. */
public class Matrix2 {
    public final float[] m = new float[16];

    /** The identity. */
    public Matrix2() {
        Matrix.setIdentityM(m, 0);
    }

    /** From 16 values (fewer leave the identity). */
    public Matrix2(float[] values) {
        if (values != null && values.length >= 16) {
            System.arraycopy(values, 0, m, 0, 16);
        } else {
            Matrix.setIdentityM(m, 0);
        }
    }

    /** The inverse; the identity when this matrix cannot be inverted. */
    public Matrix2 inverse() {
        Matrix2 result = new Matrix2();
        if (!Matrix.invertM(result.m, 0, m, 0)) {
            Matrix.setIdentityM(result.m, 0);
        }
        return result;
    }
}
