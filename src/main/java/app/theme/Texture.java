package app.theme;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import app.storage.ScopedBitmapDecoder;

/** A theme texture: loaded from its file, uploaded to GL on the render thread. */
public class Texture {
    public int id;
    public String path;
    public int wrap = GLES20.GL_CLAMP_TO_EDGE;
    public int glTexture;
    Bitmap bitmap;

    /** Decodes the image; flags 1 halves its size (for small previews). */
    public void load(int flags) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = (flags & 1) != 0 ? 2 : 1;
        bitmap = ScopedBitmapDecoder.decodeFile(path, options);
    }

    /** Uploads the decoded image (GL thread); the bitmap is freed afterwards. */
    public void upload() {
        if (bitmap == null || glTexture != 0) {
            return;
        }
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        glTexture = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, glTexture);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrap);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrap);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
        bitmap = null;
    }

    /** Frees the GL texture (GL thread) and any image not uploaded yet. */
    public void release() {
        if (glTexture != 0) {
            GLES20.glDeleteTextures(1, new int[]{glTexture}, 0);
            glTexture = 0;
        }
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
