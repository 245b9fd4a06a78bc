package gl;

import android.opengl.GLES20;

/**
 * GL objects (textures, framebuffers, programs) that threads other than the render thread are
 * done with: a GL object can only be deleted on the thread that holds the GL context, so they are
 * queued here and the renderer deletes them at the start of its next frame.
 */
public class GlResources {

    private static final IntQueue textures = new IntQueue();
    private static final IntQueue framebuffers = new IntQueue();
    private static final IntQueue programs = new IntQueue();

    public static void queueTexture(int textureId) {
        textures.add(textureId);
    }

    public static void queueFramebuffer(int framebufferId) {
        framebuffers.add(framebufferId);
    }

    public static void queueProgram(int programId) {
        programs.add(programId);
    }

    /** Deletes every queued object; must run on the render thread, with its context current. */
    public static void releaseAll() {
        int[] ids = framebuffers.takeAll();
        if (ids.length > 0) {
            GLES20.glDeleteFramebuffers(ids.length, ids, 0);
        }
        ids = textures.takeAll();
        if (ids.length > 0) {
            GLES20.glDeleteTextures(ids.length, ids, 0);
        }
        for (int program : programs.takeAll()) {
            GLES20.glDeleteProgram(program);
        }
    }

    /** A thread-safe list of object names; 0 (no object) is never kept. */
    private static final class IntQueue {
        private int[] items = new int[8];
        private int size;

        synchronized void add(int id) {
            if (id == 0) {
                return;
            }
            if (size == items.length) {
                int[] grown = new int[size * 2];
                System.arraycopy(items, 0, grown, 0, size);
                items = grown;
            }
            items[size++] = id;
        }

        synchronized int[] takeAll() {
            int[] taken = new int[size];
            System.arraycopy(items, 0, taken, 0, size);
            size = 0;
            return taken;
        }
    }
}
