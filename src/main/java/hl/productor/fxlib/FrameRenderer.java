package hl.productor.fxlib;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * One GL frame: a texture (with the framebuffer needed to draw into it) that effects, tracks and
 * targets pass along. A frame is filled by uploading a picture, by drawing a picture, a decoded
 * buffer or another texture into it (whole, or into a cut rectangle, turned by its rotation), or
 * it wraps a texture made elsewhere (a camera or video SurfaceTexture). It also holds the CPU
 * buffer frames are read back into. All methods but the setters need the GL thread.
 */
public class FrameRenderer {
	/** Read-back format of output frames: 1 RGB565, 2 RGBA8888. */
	public static int pixelFormat = 1;
	/** Colour format of the render surface as the native side reports it: 1 RGB565, 2 RGBA8888. */
	public static int colorFormat = 1;
	/** Number of the next output frame. */
	public static int frameIndex = 0;
	/** Colour the canvas is cleared to. */
	public static final float CLEAR_R = 0.0f;
	public static final float CLEAR_G = 0.0f;
	public static final float CLEAR_B = 0.0f;

	private static final ArrayList<FrameRenderer> frames = new ArrayList<FrameRenderer>();
	private static ShaderProgram textureProgram = null;
	private static ShaderProgram externalProgram = null;
	private static ScaleParams quad = null;

	private static final String TEXTURE_VERTEX = "uniform mat4 texMatrix;\n"
			+ "void main(){\n"
			+ "gl_Position=vec4(hlv_position.xyz,1);\n"
			+ "hlf_texcoord=(texMatrix*vec4(hlv_texcoord,0,1)).xy;\n"
			+ "}\n";
	private static final String TEXTURE_FRAGMENT = "void main(){\n"
			+ "gl_FragColor=texture2D(hl_images[0],hlf_texcoord);\n"
			+ "}\n";
	private static final String EXTERNAL_FRAGMENT = "#version 100\n"
			+ "#extension GL_OES_EGL_image_external : require\n"
			+ "precision mediump float;\n"
			+ "varying vec2 hlf_texcoord;\n"
			+ "uniform samplerExternalOES hl_images[1];\n"
			+ "void main(){\n"
			+ "gl_FragColor=texture2D(hl_images[0],hlf_texcoord);\n"
			+ "}\n";

	int textureId = 0;
	int framebufferId = 0;
	/** The texture belongs to someone else (an external OES texture). */
	boolean external = false;
	boolean initialized = false;
	int width = 0;
	int height = 0;
	int textureWidth = 0;
	int textureHeight = 0;
	int rotation = 0;
	int rgbCheckFlag = -1;
	ByteBuffer buffer = null;
	FrameRenderer background = null;

	public FrameRenderer() {
		synchronized (frames) {
			frames.add(this);
		}
	}

	/**
	 * Wraps a texture created elsewhere, such as the external texture of a SurfaceTexture.
	 */
	public FrameRenderer(int texture) {
		this();
		textureId = texture;
		external = true;
		initialized = true;
	}

	/**
	 * The read-back format follows the colour format of the render surface.
	 */
	public static void initConfig() {
		pixelFormat = colorFormat == 2 ? 2 : 1;
	}

	/**
	 * Forgets the GL objects of every frame, as after the GL context was lost; frames create
	 * them again when next used.
	 */
	public static void release() {
		synchronized (frames) {
			for (FrameRenderer frame : frames) {
				frame.releaseGl();
			}
		}
		textureProgram = null;
		externalProgram = null;
		quad = null;
	}

	private void releaseGl() {
		if (!external) {
			textureId = 0;
		}
		framebufferId = 0;
		textureWidth = 0;
		textureHeight = 0;
		initialized = external;
	}

	public boolean isCreated() {
		return textureId != 0;
	}

	public boolean isInitialized() {
		return initialized && textureId != 0;
	}

	/** Creates the texture object. */
	public void create() {
		if (textureId != 0) {
			return;
		}
		int[] ids = new int[1];
		GLES20.glGenTextures(1, ids, 0);
		textureId = ids[0];
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
	}

	/** Creates the texture and gives it storage of the frame size. */
	public void init() {
		create();
		allocate(Math.max(width, 1), Math.max(height, 1));
		initialized = true;
	}

	void allocate(int w, int h) {
		if (external || (w == textureWidth && h == textureHeight)) {
			return;
		}
		create();
		int format = pixelFormat == 2 ? GLES20.GL_RGBA : GLES20.GL_RGB;
		int type = pixelFormat == 2 ? GLES20.GL_UNSIGNED_BYTE : GLES20.GL_UNSIGNED_SHORT_5_6_5;
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, w, h, 0, format, type, null);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		textureWidth = w;
		textureHeight = h;
	}

	public int getTextureId() {
		return textureId;
	}

	public void setFrameSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/** Frame size with the sides exchanged, for frames turned by 90 or 270 degrees. */
	public void setFrameSizeSwapped(int width, int height) {
		setFrameSize(height, width);
	}

	/** Rotation (degrees) of what is drawn into the frame next. */
	public void setRotation(int rotation) {
		this.rotation = ((rotation % 360) + 360) % 360;
	}

	public ByteBuffer getBuffer() {
		return buffer;
	}

	public void setBuffer(ByteBuffer buffer) {
		this.buffer = buffer;
	}

	/** Empties the read-back buffer. */
	public void clearBuffer() {
		if (buffer != null) {
			buffer.clear();
		}
	}

	/** Frame drawn under everything later drawn into this one. */
	public void attachBackground(FrameRenderer background) {
		this.background = background;
	}

	/** Forgets the frame's picture; the next draw fills it anew. */
	public void reset() {
		initialized = external;
		rotation = 0;
		background = null;
	}

	/**
	 * Uploads a picture as the frame's texture, at the picture's size.
	 *
	 * @param recycle recycle the picture once uploaded
	 */
	public boolean uploadBitmap(Bitmap bitmap, boolean recycle) {
		if (bitmap == null || bitmap.isRecycled()) {
			return false;
		}
		create();
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		boolean ok = GLES20.glGetError() == GLES20.GL_NO_ERROR;
		if (ok) {
			textureWidth = width = bitmap.getWidth();
			textureHeight = height = bitmap.getHeight();
			initialized = true;
		}
		if (recycle) {
			bitmap.recycle();
		}
		return ok;
	}

	/**
	 * Draws a picture over the whole frame, turned by the frame's rotation; with fit the picture
	 * keeps its proportions and the rest stays background.
	 */
	public boolean drawBitmap(Bitmap bitmap, boolean fit) {
		if (bitmap == null || bitmap.isRecycled()) {
			return false;
		}
		int bw = bitmap.getWidth();
		int bh = bitmap.getHeight();
		if (rotation % 180 != 0) {
			int t = bw;
			bw = bh;
			bh = t;
		}
		int fw = width > 0 ? width : bw;
		int fh = height > 0 ? height : bh;
		int x = 0;
		int y = 0;
		int w = fw;
		int h = fh;
		if (fit) {
			float scale = Math.min(fw / (float) bw, fh / (float) bh);
			w = Math.round(bw * scale);
			h = Math.round(bh * scale);
			x = (fw - w) / 2;
			y = (fh - h) / 2;
		}
		return drawCutBitmap(bitmap, x, y, w, h);
	}

	/**
	 * Draws a picture into the rectangle x, y, w, h of the frame (pixels), turned by the frame's
	 * rotation.
	 */
	public boolean drawCutBitmap(Bitmap bitmap, int x, int y, int w, int h) {
		if (bitmap == null || bitmap.isRecycled()) {
			return false;
		}
		FrameRenderer source = new FrameRenderer();
		try {
			if (!source.uploadBitmap(bitmap, false)) {
				return false;
			}
			return drawTexture(source, null, x, y, w, h);
		} finally {
			source.delete();
		}
	}

	/**
	 * Draws a decoded video frame (RGB24 when GlInfo.videoDecFmtIsRgb24 is 1, else RGB565) of
	 * w x h over the whole frame.
	 */
	public boolean drawBuffer(int w, int h, ByteBuffer data) {
		return drawCutBuffer(data, w, h, 0, 0, width > 0 ? width : w, height > 0 ? height : h);
	}

	/**
	 * Draws a decoded video frame of w x h into the rectangle x, y, cw, ch of the frame.
	 */
	public boolean drawCutBuffer(ByteBuffer data, int w, int h, int x, int y, int cw, int ch) {
		if (data == null || w <= 0 || h <= 0) {
			return false;
		}
		FrameRenderer source = new FrameRenderer();
		try {
			source.create();
			int type = GlInfo.videoDecFmtIsRgb24 == 1 ? GLES20.GL_UNSIGNED_BYTE : GLES20.GL_UNSIGNED_SHORT_5_6_5;
			data.position(0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, source.textureId);
			GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, w, h, 0, GLES20.GL_RGB, type, data);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
			source.width = source.textureWidth = w;
			source.height = source.textureHeight = h;
			source.initialized = true;
			return drawTexture(source, null, x, y, cw, ch);
		} finally {
			source.delete();
		}
	}

	/**
	 * Draws an external (SurfaceTexture) texture over the whole frame of w x h.
	 */
	public boolean drawFullTexture(FrameRenderer source, float[] matrix, int w, int h) {
		if (width <= 0 || height <= 0) {
			setFrameSize(w, h);
		}
		return drawTexture(source, matrix, 0, 0, width, height);
	}

	/**
	 * Draws an external (SurfaceTexture) texture of w x h into the rectangle x, y, cw, ch.
	 */
	public boolean drawCutTexture(FrameRenderer source, float[] matrix, int w, int h, int x, int y, int cw, int ch) {
		if (width <= 0 || height <= 0) {
			setFrameSize(w, h);
		}
		return drawTexture(source, matrix, x, y, cw, ch);
	}

	/**
	 * Renders source into this frame's texture at x, y, w, h after drawing the background (or
	 * clearing). matrix is the SurfaceTexture transform of an external source, null for a 2D one.
	 */
	boolean drawTexture(FrameRenderer source, float[] matrix, int x, int y, int w, int h) {
		if (source == null || source.textureId == 0) {
			return false;
		}
		int fw = width > 0 ? width : w;
		int fh = height > 0 ? height : h;
		create();
		allocate(fw, fh);
		if (framebufferId == 0) {
			int[] ids = new int[1];
			GLES20.glGenFramebuffers(1, ids, 0);
			framebufferId = ids[0];
		}
		int[] previousFramebuffer = new int[1];
		GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previousFramebuffer, 0);
		int[] previousViewport = new int[4];
		GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, previousViewport, 0);

		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
				textureId, 0);
		GLES20.glViewport(0, 0, fw, fh);
		GLES20.glClearColor(CLEAR_R, CLEAR_G, CLEAR_B, 1);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		if (background != null && background.textureId != 0 && background != this) {
			blit(background, null, 0);
		}
		GLES20.glViewport(x, y, w, h);
		blit(source, matrix, rotation);
		boolean ok = GLES20.glGetError() == GLES20.GL_NO_ERROR;

		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previousFramebuffer[0]);
		GLES20.glViewport(previousViewport[0], previousViewport[1], previousViewport[2], previousViewport[3]);
		initialized = initialized || ok;
		return ok;
	}

	private static void blit(FrameRenderer source, float[] matrix, int rotation) {
		if (quad == null) {
			quad = new ScaleParams(2.0f, 2.0f);
		}
		ShaderProgram program;
		if (source.external) {
			if (externalProgram == null) {
				externalProgram = new ShaderProgram(TEXTURE_VERTEX, "");
				externalProgram.setFragmentSource(EXTERNAL_FRAGMENT);
			}
			program = externalProgram;
		} else {
			if (textureProgram == null) {
				textureProgram = new ShaderProgram(TEXTURE_VERTEX, TEXTURE_FRAGMENT);
			}
			program = textureProgram;
		}
		program.linkProgram();
		float[] texMatrix = new float[16];
		android.opengl.Matrix.setIdentityM(texMatrix, 0);
		if (rotation != 0) {
			android.opengl.Matrix.translateM(texMatrix, 0, 0.5f, 0.5f, 0);
			android.opengl.Matrix.rotateM(texMatrix, 0, rotation, 0, 0, 1);
			android.opengl.Matrix.translateM(texMatrix, 0, -0.5f, -0.5f, 0);
		}
		if (matrix != null) {
			float[] combined = new float[16];
			android.opengl.Matrix.multiplyMM(combined, 0, matrix, 0, texMatrix, 0);
			texMatrix = combined;
		}
		program.beginDraw();
		program.setMatrixUniform("texMatrix", texMatrix);
		if (source.external) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, source.textureId);
			program.setIntUniform("hl_images[0]", 0);
		} else {
			program.bindTexture(0, source);
		}
		quad.draw();
		program.endDraw();
	}

	void delete() {
		if (textureId != 0 && !external) {
			GLES20.glDeleteTextures(1, new int[] { textureId }, 0);
		}
		if (framebufferId != 0) {
			GLES20.glDeleteFramebuffers(1, new int[] { framebufferId }, 0);
		}
		textureId = 0;
		framebufferId = 0;
		synchronized (frames) {
			frames.remove(this);
		}
	}

	/**
	 * Probes whether RGB24 frames read back intact on this GPU: a known RGB24 pixel is drawn into
	 * a frame and read back. The result is kept for getRgbCheckFlag.
	 */
	public void setup() {
		ByteBuffer pixel = ByteBuffer.allocateDirect(3).order(ByteOrder.nativeOrder());
		pixel.put((byte) 0x10).put((byte) 0x80).put((byte) 0xF0);
		int saved = GlInfo.videoDecFmtIsRgb24;
		GlInfo.videoDecFmtIsRgb24 = 1;
		int savedFormat = pixelFormat;
		pixelFormat = 2;
		setFrameSize(1, 1);
		boolean drawn = drawBuffer(1, 1, pixel);
		GlInfo.videoDecFmtIsRgb24 = saved;
		if (!drawn) {
			pixelFormat = savedFormat;
			rgbCheckFlag = 0;
			return;
		}
		ByteBuffer out = ByteBuffer.allocateDirect(4).order(ByteOrder.nativeOrder());
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
		GLES20.glReadPixels(0, 0, 1, 1, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, out);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		pixelFormat = savedFormat;
		int r = out.get(0) & 0xff;
		int g = out.get(1) & 0xff;
		int b = out.get(2) & 0xff;
		rgbCheckFlag = (Math.abs(r - 0x10) < 8 && Math.abs(g - 0x80) < 8 && Math.abs(b - 0xF0) < 8) ? 1 : 0;
		delete();
	}

	/** 1 when the probe of setup read RGB24 back intact, 0 when not, -1 before setup. */
	public int getRgbCheckFlag() {
		return rgbCheckFlag;
	}
}
