package hl.productor.fxlib;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.obsavel.videoeditor.tool.Logger;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * A view whose frames are drawn by the native render thread (HLRenderThread) with an FxRenderer:
 * on screen while its surface exists, offscreen into the output buffer while it is not shown.
 */
public class BaseGLView extends SurfaceView implements SurfaceHolder.Callback {
	private static final String TAG = "BaseGLView";
	private static final ArrayList<BaseGLView> views = new ArrayList<BaseGLView>();
	/** Frames per second of the preview. */
	static final float FPS = 25.0f;

	FxRenderer glRenderer = null;
	HLRenderThread renderThread = null;
	Thread thread = null;
	ByteBuffer buffer = null;
	volatile boolean paused = false;

	public BaseGLView(Context context) {
		super(context);
		getHolder().addCallback(this);
		synchronized (views) {
			views.add(this);
		}
	}

	public void setRenderer(FxRenderer renderer) {
		this.glRenderer = renderer;
	}

	public FxRenderer getRenderer() {
		return glRenderer;
	}

	/** Buffer output frames are read into. */
	public void setBuffer(ByteBuffer buffer) {
		this.buffer = buffer;
	}

	public ByteBuffer getBuffer() {
		return buffer;
	}

	public float getFPS() {
		return FPS;
	}

	/** The view is not on screen, so frames are drawn offscreen. */
	public boolean isOffscreenMode() {
		return getWindowToken() == null || !isShown();
	}

	public boolean isPaused() {
		return paused;
	}

	/** The render thread runs and is not paused. */
	public boolean isRunning() {
		return thread != null && thread.isAlive() && !paused;
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (renderThread == null) {
			renderThread = new HLRenderThread(this);
		}
		renderThread.setSurface(holder.getSurface());
		if (thread == null || !thread.isAlive()) {
			thread = new Thread(renderThread, "HLRenderThread");
			thread.start();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (renderThread != null) {
			renderThread.setSurface(holder.getSurface());
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (renderThread != null) {
			renderThread.setSurface(null);
		}
	}

	/**
	 * Stops the render thread (it frees the graphics before it ends) and forgets the view.
	 */
	public void release() {
		Logger.info(TAG, "release " + this);
		if (renderThread != null && thread != null && thread.isAlive()) {
			renderThread.quit();
		}
		renderThread = null;
		thread = null;
		synchronized (views) {
			views.remove(this);
		}
	}

	/** Stops the render threads of every view. */
	public static void exitRender() {
		ArrayList<BaseGLView> all;
		synchronized (views) {
			all = new ArrayList<BaseGLView>(views);
		}
		for (BaseGLView view : all) {
			view.release();
		}
	}
}
