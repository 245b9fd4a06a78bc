/*
 * Sets up a BaseGLView with its own FxRenderer and VideoTrack, and hands the track to the
 * renderer. It also picks an EGL config with at least 5/6/5 red, green and blue bits.
 */
package hl.productor.fxlib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

@SuppressLint("NewApi")
public class VideoGLView extends BaseGLView implements GLSurfaceView.EGLConfigChooser
{
	FxRenderer renderer = null;
	VideoTrack videoTrack = null;
	public VideoGLView(Context context) {
		super(context);
		renderer = new FxRenderer();
		this.setRenderer(renderer);
		videoTrack = new VideoTrack();
		renderer.setVideoTrack(videoTrack);
	}

	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		int [] conf = new int[] {
				EGL10.EGL_RED_SIZE, 5, // 5 bits of red
				EGL10.EGL_GREEN_SIZE, 6, // 6 bits of green
				EGL10.EGL_BLUE_SIZE, 5, // 5 bits of blue
				EGL10.EGL_ALPHA_SIZE, 0, // no alpha
				EGL10.EGL_DEPTH_SIZE, 0, // no depth
				EGL10.EGL_NONE, // end the array
		};
		EGLConfig configs[] = new EGLConfig[1];
		int ret[] = new int[1];
		// Asks for at most one matching config and returns it. If nothing matches, configs[0]
		// stays null and null is returned.
		egl.eglChooseConfig(display, conf, configs, 1, ret);
		return configs[0];
	}
	public FxRenderer getRender(){
		return renderer;
	}
	public VideoTrack getVideoTrack() {
		return videoTrack;
	}
}
