/*
 * Draws a logo bitmap as an alpha-blended, textured quad over the current GL target. The
 * constructor only stores sizes and the bitmap, and setup builds the program, texture and vertex
 * buffer lazily on the first draw. So draw and release must run on the thread that holds the GL
 * context. Each draw maps the fixed quad through the caller's matrix.
 */
package app.encoder;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws the logo watermark into the bottom-right corner of the recorded picture. Positions are
 * given in the unit square of the crop rectangle (0..1, y downwards); the matrix handed to draw
 * maps that square onto the recorder's frame.
 */
public class WatermarkOverlay {
    /** Logo width as a share of the crop width, and the margin to the edges. */
    static final float LOGO_WIDTH = 0.22f;
    static final float MARGIN = 0.03f;

    private final Bitmap logo;
    private final float cropWidth;
    private final float cropHeight;
    private int program = 0;
    private int texture = 0;
    private FloatBuffer vertices;

    public WatermarkOverlay(int cropWidth, int cropHeight, int cropX, int cropY, Bitmap logo) {
        // Clamping to at least 1 keeps the height formula in setup from dividing by zero.
        this.cropWidth = Math.max(cropWidth, 1);
        this.cropHeight = Math.max(cropHeight, 1);
        this.logo = logo;
    }

    private void setup() {
        program = GLES20.glCreateProgram();
        int vs = compile(GLES20.GL_VERTEX_SHADER, "attribute vec2 pos;"
                + "attribute vec2 tex;"
                + "uniform mat4 matrix;"
                + "varying vec2 uv;"
                + "void main(){uv=tex;gl_Position=matrix*vec4(pos,0,1);}");
        int fs = compile(GLES20.GL_FRAGMENT_SHADER, "precision mediump float;"
                + "uniform sampler2D logo;"
                + "varying vec2 uv;"
                + "void main(){gl_FragColor=texture2D(logo,uv);}");
        GLES20.glAttachShader(program, vs);
        GLES20.glAttachShader(program, fs);
        GLES20.glLinkProgram(program);
        // Shaders already attached stay alive until the program is deleted, so they can be freed
        // right after linking.
        GLES20.glDeleteShader(vs);
        GLES20.glDeleteShader(fs);

        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        texture = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, logo, 0);

        float w = LOGO_WIDTH;
        // The height keeps the logo's pixel aspect once the unit square is stretched to the crop.
        // For example, a 200x100 logo on a 1920x1080 crop gives h = 0.22 * 0.5 * 1920 / 1080 ≈
        // 0.196, which is 211 of 1080 pixels against a width of 422 of 1920 pixels, so the ratio
        // stays 2:1.
        float h = LOGO_WIDTH * logo.getHeight() / (float) logo.getWidth() * cropWidth / cropHeight;
        float x1 = 1.0f - MARGIN;
        float x0 = x1 - w;
        float y1 = 1.0f - MARGIN;
        float y0 = y1 - h;
        // Each vertex is x, y, u, v in strip order: top-left, top-right, bottom-left,
        // bottom-right. With y pointing down, v = 0 at the top matches the bitmap's first row.
        float[] data = {
                x0, y0, 0, 0,
                x1, y0, 1, 0,
                x0, y1, 0, 1,
                x1, y1, 1, 1,
        };
        // The buffer is direct and in native byte order, with 4 bytes per float, as
        // glVertexAttribPointer needs for client-side arrays.
        vertices = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertices.put(data).position(0);
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /** Draws the logo with matrix mapping the crop's unit square onto the frame. */
    public void draw(float[] matrix) {
        // Drawing is skipped without a usable bitmap, because setup reads its size and uploads it.
        if (logo == null || logo.isRecycled()) {
            return;
        }
        // A program id of 0 means setup has not run yet, or release has run since. In the second
        // case the next draw rebuilds everything.
        if (program == 0) {
            setup();
        }
        GLES20.glUseProgram(program);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        int pos = GLES20.glGetAttribLocation(program, "pos");
        int tex = GLES20.glGetAttribLocation(program, "tex");
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "matrix"), 1, false, matrix, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "logo"), 0);
        // Both attributes share the buffer with a 16-byte stride, which is four floats; the buffer
        // position of 2 floats offsets the texture coordinates.
        vertices.position(0);
        GLES20.glEnableVertexAttribArray(pos);
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 16, vertices);
        vertices.position(2);
        GLES20.glEnableVertexAttribArray(tex);
        GLES20.glVertexAttribPointer(tex, 2, GLES20.GL_FLOAT, false, 16, vertices);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(pos);
        GLES20.glDisableVertexAttribArray(tex);
        // Blending is switched off again so that later draws on the same context are not blended.
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    public void release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            // Zeroing the ids lets a later draw run setup again instead of using deleted objects.
            program = 0;
        }
        if (texture != 0) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
            texture = 0;
        }
    }
}
