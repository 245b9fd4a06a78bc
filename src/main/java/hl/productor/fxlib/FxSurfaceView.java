/*
 * Creates the editor's GL surface and owns one FxRenderer wired to one VideoTrack, which callers
 * reach through the getters.
 */
package hl.productor.fxlib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

@SuppressLint("NewApi")
public class FxSurfaceView extends GLSurfaceView implements
		GLSurfaceView.EGLConfigChooser {
	
	FxRenderer renderer = null;
	VideoTrack track = null;
	public FxSurfaceView(Context context) {
		super(context);
		renderer = new FxRenderer();
		// GLSurfaceView requires these calls before setRenderer. One device model keeps the
		// default config instead of RGB565 with no alpha, depth or stencil.
		this.setEGLContextClientVersion(2); // glContext
		if (!"ZTE V987".equalsIgnoreCase(Build.MODEL)) {
			this.setEGLConfigChooser(5, 6, 5, 0, 0, 0);
		}
		this.setRenderer(renderer);
		track = new VideoTrack();
		renderer.setVideoTrack(track);
	}

	/**
	 * Takes the first RGB565 config with no alpha or depth; config[0] stays null when none match.
	 */
	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay dpy) {
		 int[] attr = {
         EGL10.EGL_RED_SIZE, 5,
         EGL10.EGL_GREEN_SIZE, 6,
         EGL10.EGL_BLUE_SIZE, 5,
         EGL10.EGL_ALPHA_SIZE, 0,
         EGL10.EGL_DEPTH_SIZE, 0,
         EGL10.EGL_NONE
		 };

		EGLConfig[] config = new EGLConfig[1];
		int[] cnum = new int[1];
	    egl.eglChooseConfig(dpy, attr, config, 1, cnum);
	    return config[0];
	}
	
	public FxRenderer getRender(){
		return this.renderer;
	}
	public VideoTrack getVideoTrack(){
		return this.track;		
	}
}
