/*
 * Runs the native OpenGL ES render loop for a BaseGLView on a thread of its own. run() creates the
 * native graphics device in FrameRenderer's pixel format. Each pass then rebinds a changed
 * surface, sizes the renderer and draws one frame, which is either swapped to screen or, in Output
 * mode, rendered into the view's buffer. Other threads steer the loop through volatile flags:
 * setSurface hands over a surface, quit and stopOffline raise m_bQuit and spin until the loop
 * clears it, and m_bFrameDone marks a finished pass. The bound surface and the change flag are
 * static, so every instance shares them.
 */
package hl.productor.fxlib;

import android.opengl.GLES20;
import android.view.Surface;

import com.obsavel.videoeditor.tool.Logger;

import java.nio.ByteBuffer;

/**
 * 视频编辑渲染线程
 */
public class HLRenderThread implements Runnable {
	String m_myTagString = "HLRenderThread";
	BaseGLView m_view = null;
	volatile Surface m_surface = null;
	int m_viewWidth = 1;
	int m_viewHeight = 1;
	volatile boolean m_bRun = true;
	volatile boolean m_bQuit = false;
	volatile boolean m_bFrameDone = false;
	volatile boolean m_bExited = false;
	/**
	 * Surface last passed to changeSurface; a surface is rebound only when it differs from this
	 * one.
	 */
	static Surface s_gl_surface;
	/**
	 * Set by setSurface or markSurfaceChanged and cleared by run() after a rebind.
	 */
	static boolean s_gl_changedSurface;
	/**
	 * Sleep per idle pass, used while there is no surface or the view is paused.
	 */
	static int m_sleepMs = 20;

	static {
		Logger.info("HLRenderThread", "Load OpenGLES2 lib");
		// The native methods below live in this library, so it is loaded before any instance is
		// used.
		System.loadLibrary("MobileFXV2");
	}

	/*
	 * 构造函数
	 */
	public HLRenderThread(BaseGLView view) {
		m_view = view;
	}

	/*
	 * 设置绘制线程绘制载体
	 */
	public void setView(BaseGLView view) {
		Logger.info(m_myTagString, "setView = " + view);
		m_view = view;
	}

	public native int createGraphicsRGB565();

	public native int createGraphicsRGBA8888();

	public native void freeGraphics();

	public native void beginOutput();

	public native void endOutput();

	public native void changeSurface(Surface surface);

	public native void setMode(int mode);

	public native void setOutputBuffer(ByteBuffer buf);

	public static native int queryValue(int key);

	public static native int detectGraphicsPerformance();

	public native void resize(int width, int height);

	// forget the surface currently bound to the graphics context
	public static void clearActiveSurface() {
		s_gl_surface = null;
	}

	// make current opengles context
	public native void makeCurrent();

	public native void swapBuffers();

	private void resetSize() {
		// A zero size makes the next drawn frame call onSurfaceChanged, because any nonzero size
		// differs from it.
		m_viewWidth = m_viewHeight = 0;
	}

	/** Stops the render threads of every view. */
	public static void stopAll() {
		BaseGLView.exitRender();
	}

	/** Forgets the GL objects (frames and shaders) made in the render context. */
	public static void releaseGlResources() {
		FrameRenderer.release();
		ShaderRegistry.clearShaders();
	}

	/** Forgets the bound surface and the GL objects, as after the render context ended. */
	public static void release() {
		clearActiveSurface();
		releaseGlResources();
	}

	public static void markSurfaceChanged() {
		s_gl_changedSurface = true;
	}

	// quit render thread immediately
	// HLRenderThread thread will call
	// freeGraphics function before return
	public void quit() {
		m_bQuit = true;
		m_bRun = false;
		Logger.info(m_myTagString, "Beging quit.");
		// Blocks the caller until the render thread clears m_bQuit or has exited. m_bQuit is
		// cleared after freeGraphics at the end of run(), or in the idle branch when the surface is
		// null or the view is paused.
		while (m_bQuit && !m_bExited) {
			setMode(999);
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Logger.info(m_myTagString, "End quit.");
	}

	public void stopOffline() {
		// First waits for the current pass to finish, or stops waiting if the view is gone or
		// paused. Then it clears the surface so the loop goes idle.
		while (m_bFrameDone == false) {
			if (m_view == null) {
				break;
			}
			if (m_view.isPaused()) {
				break;
			}
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		m_surface = null;
		m_bQuit = true;
		Logger.info(m_myTagString, "Beging offline.");
		// The idle branch in run() clears m_bQuit. m_bRun stays true, so the thread keeps idling
		// until a new surface arrives.
		while (m_bQuit) {
			setMode(999);
			m_surface = null;
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Forces a size callback on the first frame after drawing resumes.
		resetSize();
		Logger.info(m_myTagString, "offline quit.");
	}

	// render thread will check the surface
	// to determine to quit
	public void setSurface(Surface surface) {
		// The static change flag lets run() rebind on its next pass, but only if this surface is
		// valid and differs from s_gl_surface.
		m_surface = surface;
		s_gl_changedSurface = true;
	}

	@Override
	public void run() {
		Logger.info(m_myTagString, "start render---------------------------------------");
		// BaseGLView starts this runnable again on a new thread after an earlier run has ended.
		m_bExited = false;
		if (m_view == null) {
			Logger.error(m_myTagString, "view is null!!!");
			m_bExited = true;
			return;
		}
		if (m_surface == null) {
			Logger.error(m_myTagString, "surface is null!!!");
			m_bExited = true;
			return;
		}
		FxRenderer renderer = m_view.getRenderer();

		if (renderer == null) {
			Logger.error(m_myTagString, "renderer of view is null!!!");
			m_bExited = true;
			return;
		}
		int nRet = 0;
		// pixelFormat 1 selects RGB565 and 2 selects RGBA8888. Any other value leaves nRet at 0,
		// so the loop goes on without creating a device.
		switch (FrameRenderer.pixelFormat) {
		case 1:
			nRet = createGraphicsRGB565();
			break;
		case 2:
			nRet = createGraphicsRGBA8888();
			break;
		}

		if (nRet != 0) {
			Logger.error(m_myTagString, "to create graphics device is failed!");
			m_bExited = true;
			return;
		}
		// Clearing the static surface makes the first valid surface go through changeSurface,
		// since it can no longer match a value left from an earlier run.
		s_gl_surface = null;

		renderer.onSurfaceCreated(null, null);
		int nOutFrame = 0;
		m_viewWidth = m_viewHeight = 0;
		boolean bResized = false;
		while (m_bRun) {
			m_bFrameDone = false;

			// Idle pass: it also answers a pending quit or stopOffline by clearing m_bQuit, and
			// resets the size.
			if (m_surface == null || (m_view != null && m_view.isPaused())) {
				m_bFrameDone = true;
				try {
					Thread.sleep(m_sleepMs);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				m_bQuit = false;
				resetSize();
				continue;
			}
			// Rebinds only for a new, valid surface while the flag is set. It fetches the renderer
			// again and calls onSurfaceCreated, because the view may return a different renderer.
			if (s_gl_changedSurface == true && m_surface != null && m_surface != s_gl_surface && m_surface.isValid()) {
				Logger.info(m_myTagString, "change surface begin");
				changeSurface(m_surface);
				s_gl_surface = m_surface;
				renderer = m_view.getRenderer();
				// 创建回调
				renderer.onSurfaceCreated(null, null);
				s_gl_changedSurface = false;
				Logger.info(m_myTagString, "create new surface!");
			}
			boolean bOutput = (renderer.getRenderMode() == RenderMode.Output);
			// For the first four Output passes (nOutFrame 0 to 3), a cleared frame is swapped
			// before drawing into the buffer.
			if (bOutput && nOutFrame <= 3) {
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
				swapBuffers();
				nOutFrame++;
			}
			if (bOutput) {
				ByteBuffer buf = m_view.getBuffer();
				setOutputBuffer(buf);
				setMode(1);
				int width = renderer.getOutWidth();
				int height = renderer.getOutHeight();
				Logger.info(m_myTagString, "resize:" + width + "x" + height);
				// resize runs once per stretch of Output passes, when the renderer reports a
				// nonzero size. Leaving Output resets bResized.
				if (bResized == false && width != 0 && height != 0) {
					resize(width, height);
					bResized = true;
				}
			} else {
				if (m_view.isOffscreenMode())
					setMode(1);
				else
					setMode(0);
				nOutFrame = 0;
				bResized = false;
			}
			// Frame budget from the view's frame rate; for example, 25 fps gives 40 ms.
			long delta = (long) (1000.0f / m_view.getFPS());
			long startTime = System.currentTimeMillis();

			makeCurrent();

			if (bOutput)
				beginOutput();

			// The renderer hears of size changes: the output size in Output mode, the view size
			// otherwise.
			if (bOutput) {
				int width = renderer.getOutWidth();
				int height = renderer.getOutHeight();
				if (width != m_viewWidth || height != m_viewHeight) {
					m_viewWidth = width;
					m_viewHeight = height;
					renderer.onSurfaceChanged(null, width, height);
				}
			} else {
				int width = m_view.getWidth();
				int height = m_view.getHeight();
				if (width != m_viewWidth || height != m_viewHeight) {
					m_viewWidth = width;
					m_viewHeight = height;
					renderer.onSurfaceChanged(null, width, height);
				}
			}

			renderer.onDrawFrame(null);

			if (bOutput) {
				Logger.info(m_myTagString, ".");
				endOutput();
			}

			if (!bOutput) {
				swapBuffers();
				// Takes the drawing time out of the budget, so a 40 ms budget with 15 ms of work
				// sleeps 25 ms.
				delta -= (System.currentTimeMillis() - startTime);
				Logger.info(m_myTagString, "delta is caculated to be " + delta);
				// Make sure we don't sleep less than 1 or great than 500 ms
				delta = Math.min(Math.max(delta, 1), 500);
			}
			m_bFrameDone = true;
			try {
				// Output passes never sleep, so exporting runs as fast as frames render.
				if (!bOutput) {
					Thread.sleep(delta);
					Logger.info(m_myTagString, "delta:" + delta);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Logger.info(m_myTagString, "run");
		}
		// Reached only after quit clears m_bRun. Clearing m_bQuit and setting m_bExited release
		// the waiting quit call.
		freeGraphics();
		m_bQuit = false;
		m_bExited = true;
	}
}
