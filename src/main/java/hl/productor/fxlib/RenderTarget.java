package hl.productor.fxlib;

import android.opengl.GLES20;

/**
 * An offscreen target: a framebuffer with a frame (texture) of its own size. Between begin and
 * end everything is drawn into the frame; end restores the framebuffer and viewport that were in
 * use. An inactive target draws straight into the framebuffer in use, at its own size.
 */
public class RenderTarget {
	/** Order of the target among its track's targets. */
	public int slot = 0;
	FrameRenderer texture = new FrameRenderer();
	int framebufferId = 0;
	int width = 1;
	int height = 1;
	boolean active = true;
	boolean begun = false;
	final int[] savedFramebuffer = new int[1];
	final int[] savedViewport = new int[4];

	public FrameRenderer getTexture() {
		return texture;
	}

	/** Size of the target in pixels; its storage follows at the next begin. */
	public void setSize(int width, int height) {
		this.width = Math.max(width, 1);
		this.height = Math.max(height, 1);
		texture.setFrameSize(this.width, this.height);
	}

	/** Sets the size and gives the frame storage of that size at once. */
	public void resize(int width, int height) {
		setSize(width, height);
		if (texture.isCreated()) {
			texture.allocate(this.width, this.height);
		}
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Starts drawing into the target.
	 *
	 * @param clear clear the target first
	 */
	public void begin(boolean clear) {
		GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, savedFramebuffer, 0);
		GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, savedViewport, 0);
		if (active) {
			texture.create();
			texture.allocate(width, height);
			texture.initialized = true;
			if (framebufferId == 0) {
				int[] ids = new int[1];
				GLES20.glGenFramebuffers(1, ids, 0);
				framebufferId = ids[0];
			}
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
			GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
					GLES20.GL_TEXTURE_2D, texture.getTextureId(), 0);
		}
		GLES20.glViewport(0, 0, width, height);
		GlInfo.applyViewport();
		if (clear) {
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		}
		begun = true;
	}

	/** Ends drawing into the target; without a matching begin nothing happens. */
	public void end() {
		if (!begun) {
			return;
		}
		begun = false;
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, savedFramebuffer[0]);
		GLES20.glViewport(savedViewport[0], savedViewport[1], savedViewport[2], savedViewport[3]);
		GlInfo.applyViewport();
	}

	/** Waits until everything drawn into the target is done. */
	public void finish() {
		end();
		GLES20.glFinish();
	}
}
