package watermark;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.obsavel.cstwtmk.CustomWatermarkActivity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * One personalised watermark burned into the recording. The subclass supplies the bitmap and the
 * item; this class uploads the bitmap once as a texture and draws it, blended with the item's
 * alpha, into the frame the encoder's GL context is drawing.
 */
public abstract class WatermarkSource {
    protected Context context;
    protected Bitmap bitmap;
    private int texture = 0;
    private int program = 0;

    public WatermarkSource(Context context) {
        this.context = context;
    }

    abstract Bitmap getBitmap();

    abstract CustomWatermarkActivity.WatermarkItem getItem();

    /**
     * Draws the watermark at the item's place for the current orientation. The size follows the
     * editor's rule (width from the short side, height from the long side) and the center is the
     * stored ratio of the frame, so the video shows what the editor showed.
     *
     * @param aspectRatio frame width divided by frame height
     * @param portrait    true uses the item's vertical-mode center, false its horizontal one
     */
    public void draw(float aspectRatio, boolean portrait) {
        CustomWatermarkActivity.WatermarkItem item = getItem();
        Bitmap source = getBitmap();
        if (item == null || source == null || source.isRecycled() || aspectRatio <= 0f) {
            return;
        }
        int[] viewport = new int[4];
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
        float frameWidth = viewport[2];
        float frameHeight = frameWidth / aspectRatio;
        if (frameWidth <= 0f || frameHeight <= 0f) {
            return;
        }
        if (texture == 0) {
            texture = createTexture(source);
            program = createProgram();
        }
        float width = item.widthRatio * Math.min(frameWidth, frameHeight);
        float height = item.heightRatio * Math.max(frameWidth, frameHeight);
        float centerX = (portrait ? item.vCenterX : item.hCenterX) * frameWidth;
        float centerY = (portrait ? item.vCenterY : item.hCenterY) * frameHeight;
        // Frame pixels have y = 0 at the top; clip space has +1 at the top.
        float left = (centerX - width / 2f) / frameWidth * 2f - 1f;
        float right = (centerX + width / 2f) / frameWidth * 2f - 1f;
        float top = 1f - (centerY - height / 2f) / frameHeight * 2f;
        float bottom = 1f - (centerY + height / 2f) / frameHeight * 2f;
        float[] quad = {
                left, top, 0f, 0f,
                left, bottom, 0f, 1f,
                right, top, 1f, 0f,
                right, bottom, 1f, 1f,
        };
        FloatBuffer buffer = ByteBuffer.allocateDirect(quad.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(quad).position(0);

        GLES20.glUseProgram(program);
        GLES20.glEnable(GLES20.GL_BLEND);
        // Bitmaps are uploaded premultiplied, so the fade scales color and alpha alike.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "tex"), 0);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "alpha"), item.alpha);
        int pos = GLES20.glGetAttribLocation(program, "pos");
        int uv = GLES20.glGetAttribLocation(program, "uv");
        buffer.position(0);
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 16, buffer);
        GLES20.glEnableVertexAttribArray(pos);
        buffer.position(2);
        GLES20.glVertexAttribPointer(uv, 2, GLES20.GL_FLOAT, false, 16, buffer);
        GLES20.glEnableVertexAttribArray(uv);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(pos);
        GLES20.glDisableVertexAttribArray(uv);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    /**
     * Frees the texture, the program and the bitmap; must run on the thread whose GL context drew.
     */
    public void release() {
        if (texture != 0) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
            texture = 0;
        }
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    private static int createTexture(Bitmap source) {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, source, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return ids[0];
    }

    private static int createProgram() {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER,
                "attribute vec2 pos;attribute vec2 uv;varying vec2 vUv;"
                        + "void main(){vUv=uv;gl_Position=vec4(pos,0.0,1.0);}"));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER,
                "precision mediump float;uniform sampler2D tex;uniform float alpha;varying vec2 vUv;"
                        + "void main(){vec4 c=texture2D(tex,vUv);gl_FragColor=c*alpha;}"));
        GLES20.glLinkProgram(program);
        return program;
    }

    private static int compile(int type, String code) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, code);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
