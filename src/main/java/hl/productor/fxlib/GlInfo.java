package hl.productor.fxlib;

import android.opengl.GLES20;

/**
 * State of the current GL context that the renderer and effects share: the GPU's names, the
 * viewport in use, and how decoded video frames are laid out (RGB24 or RGB565).
 */
public class GlInfo {
	public static String glRenderer = null;
	public static String glVendor = null;
	/** Size of the viewport in pixels, as the last applyViewport read it. */
	public static int width = 0;
	public static int height = 0;
	/** Share of the render target the viewport covers; shaders scale texture coordinates by it. */
	public static float viewportWidth = 1.0f;
	public static float viewportHeight = 1.0f;
	/** 1 when decoded video frames come as RGB24, otherwise RGB565. */
	public static int videoDecFmtIsRgb24 = 0;
	/** Result of the RGB24 readback probe; -1 until probed. */
	public static int rgbCheckFlag = -1;
	/** 0 draws previews at reduced quality on small screens. */
	public static int renderQuality = 1;

	/**
	 * Forgets the state of an earlier context; called when a surface is created.
	 */
	public static void init() {
		glRenderer = null;
		glVendor = null;
		width = 0;
		height = 0;
		viewportWidth = 1.0f;
		viewportHeight = 1.0f;
	}

	/**
	 * Reads the viewport just set with glViewport.
	 */
	public static void applyViewport() {
		int[] viewport = new int[4];
		GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
		width = viewport[2];
		height = viewport[3];
	}

	/** Starts an output frame from the default framebuffer with no texture bound. */
	public static void clearFrameState() {
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
	}

	/** Ends an output frame: waits until the GPU has drawn it, so it can be read back. */
	public static void finishFrame() {
		GLES20.glFinish();
	}
}
