/*
 * Runs the GL frame loop for the video editor: it advances a playback clock, lets an optional
 * render process prepare and finish each frame, and draws the video track's current texture onto a
 * full-screen quad with one ShaderProgram. In Preview mode the track renders at the surface size
 * divided by a rate-control level. In Output mode it renders at the export size from setOutSize,
 * and may be rotated 90 degrees by swapping the viewport and setting the shader's rotate uniform.
 * onSurfaceCreated probes the GPU, adjusts global config and creates the shader. onDrawFrame then
 * relinks any unlinked shaders every frame.
 */
package hl.productor.fxlib;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.EditorActivity;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.tool.Logger;
import gl.GlResources;
import editor.render.MyView;
import app.util.DeviceUtil;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

//gl渲染器，渲染管线
public class FxRenderer implements GLSurfaceView.Renderer {
	/**
	 * These fields are static, so mode, rotation, aspect ratio and the sync flag are shared by
	 * every instance and read directly by other code; onDrawFrame rewrites most of them on each
	 * frame.
	 */
	public static Boolean outputSynced = false;
	public static float aspectRatio = 1.0f;
	public static RenderMode renderMode=RenderMode.Preview;
	public static Boolean outputRotate=false;		//视频旋转
	/**
	 * Set from outside; in Output mode it makes onDrawFrame size the encoder target before drawing
	 * and finish it afterwards.
	 */
	public static boolean bkExporting=false;
	
	float current_time=0.0f;
	boolean paused=true;
	long lastFrameTime=-1;
	
	VideoTrack videoTrack=null;
	int previewScale=1;
	int screenWidth=0;
	int screenHeight=0;
	int out_width = 0;
	int out_height = 0;
	/**
	 * Read once at construction; it gates the extra clear near the end of onDrawFrame.
	 */
	boolean rotateAtStart = FxConfig.skipFrames;
	ShaderProgram shader = null;
	ScaleParams previewQuad = new ScaleParams(2.0f, 2.0f);
	ScaleParams outputQuad = new ScaleParams(2.0f, 2.0f, true);
	RenderTarget encoder = new RenderTarget();
	/**
	 * True only in Output mode after a frame has applied the output viewport; onDrawFrame sets
	 * outputSynced on each Output frame and clears it on each Preview frame.
	 */
	public static boolean renderModeIsOuputOrNot() {
		if (renderMode == RenderMode.Output) {
			if (outputSynced == true) {
				MyView.log("","renderModeIsOuputOrNot = true");
				return true;
			}
        } 
        MyView.log("","renderModeIsOuputOrNot = false");
        return false;
	}
	/**
	 * As a side effect it stores out_width/out_height in the static aspectRatio. Example:
	 * 1920x1080 output on a screen 1080 wide gives 1.78 > 1 and 1920 > 1080, so it returns true
	 * unless proEdition is set; 1080x1920 gives false because the ratio is below 1.
	 */
	private boolean checkOutputRotate() {
		aspectRatio = (float) out_width / (float) out_height;
		MyView.log("JNIMsg", "screenWidth = "+EditorActivity.screenWidth+"outWidth = " +out_width+"outHeight = "+out_height);
		if (aspectRatio > 1.0f && out_width > EditorActivity.screenWidth && !FxConfig.proEdition) {
			return true;
		} else {
			return false;
		}
	}
		
	/**
	 * The caller has already set the viewport. beginDraw comes first so the uniform calls go to
	 * this program; Output mode uses outputQuad unless proEdition is set.
	 */
	public void renderFrame(){
		shader.beginDraw();
		shader.bindTexture(0,videoTrack.getCurrentTexture());
		
		if (renderMode == RenderMode.Output ) {
			MyView.log("","renderFramePanel outputRotateOrNot = " + outputRotate);
			if(outputRotate){
				MyView.log("","shader set rotate 90");
				shader.setFloatUniform("rotate", 90.0f);
			}else {
				shader.setFloatUniform("rotate", 0.0f);
			}
			if(FxConfig.proEdition){
				previewQuad.draw();
			}else{
				outputQuad.draw();
			}
		}else{
			shader.setFloatUniform("rotate", 0.0f);
			previewQuad.draw();
		}
		
		shader.endDraw();
	}
	
	public int getOutHeight(){
		return this.out_height;
	}
	
	public int getOutWidth(){
		return this.out_width;
	}
	
	public RenderMode getRenderMode(){
		return this.renderMode;
	}
	
	public float getCurrentTime(){
		return current_time;
	}

	public boolean isPaused(){
		return paused;
	}

	public boolean isPlaying(){
		return paused==false;
	}

	public void pause(){
		paused = true;
	}

	public void play(){
		this.lastFrameTime = System.currentTimeMillis();
		paused = false;
	}

	/**
	 * The track is resized here to the surface size; Output frames later resize it to out_width x
	 * out_height each time they run.
	 */
	public void setOutSize(int width,int height){
		out_width = width;
		out_height = height;
		if(videoTrack!=null){
			videoTrack.setSize(screenWidth,screenHeight);
		}
	}
	
	public static void setRenderMode(RenderMode pRenderMode) {
		renderMode = pRenderMode;
	}

	RenderProcess render_process = null;
	public void setRenderProcess(RenderProcess render_process){
		this.render_process = render_process;
	}

	public void setCurrentTime(float pCurrentTime) {
		current_time = pCurrentTime;
	}
	
	/**
	 * Order per frame: free pending GL resources, link new shaders, update rotation, advance the
	 * clock, size the viewport for the mode and let render_process prepare. The track is drawn
	 * only when current_time lies in [minTime, maxTime).
	 */
	@Override
	public void onDrawFrame(GL10 gl) {
		GlResources.releaseAll();
		// With proEdition in Output mode, clearFrameState here and finishFrame at the end bracket
		// the whole frame until MyView reports that the export has ended.
		if(renderMode == RenderMode.Output && FxConfig.proEdition && !MyView.openGLexportEnd){
			GlInfo.clearFrameState();
		}
		ShaderRegistry.linkAll(); // 链接尚未链接的着色器
		if(renderMode == RenderMode.Output){
			outputRotate = checkOutputRotate();
			MyView.log("","outputRotateOrNot = " + outputRotate);
		}
		
		// dt is elapsed wall time capped at 0.16 s. Example: a 500 ms stall gives 0.5, clamped to
		// 0.16, so playback moves 0.16 s instead of jumping. Paused frames still refresh
		// lastFrameTime but add nothing.
		float dt = 0.0f;
		if (lastFrameTime == -1) {
			lastFrameTime = System.currentTimeMillis();
		}
		dt = (System.currentTimeMillis() - lastFrameTime) / 1000.0f;
		if (dt > 0.16f) {
			dt = 0.16f;
		}
		if (!this.paused) {
			this.current_time += dt;
		}
		lastFrameTime = System.currentTimeMillis();
		long frameMillis = System.currentTimeMillis();

		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT	| GLES20.GL_DEPTH_BUFFER_BIT); // 清理颜色，深度缓存

		if(renderMode == RenderMode.Preview){
			this.outputSynced = false;
			// Example: a 1080x1920 surface at rate-control level 2 gives a 540x960 track and
			// viewport. A zero height falls back to aspect ratio 1 instead of dividing by zero.
			previewScale = FxConfig.getRateControlLevel();
			if (this.screenHeight == 0) {
				aspectRatio = 1.0f;
			} else {
				aspectRatio = (float) screenWidth / (float) this.screenHeight;
			}
			if (this.videoTrack != null) {
				this.videoTrack.setSize(this.screenWidth/previewScale, this.screenHeight/previewScale);
			}
			GLES20.glViewport(0, 0, this.screenWidth/previewScale, this.screenHeight/previewScale);
			GlInfo.applyViewport();
		}
		if (renderMode == RenderMode.Output) {
			if (this.videoTrack != null) {
				this.videoTrack.setSize(out_width, out_height);
			}
			GLES20.glViewport(0, 0, out_width, out_height);
			GlInfo.applyViewport();
			this.outputSynced = true;
			MyView.log("FxRender","FxRender.onDrawFrame before beginRender glViewport outWidth =" + 
					out_width+" outHeight = "+out_height);
		}

		MyView.log("FxRender","FxRender.onDrawFrame render_process is " + render_process);

		if(render_process != null){
			render_process.beginRender(current_time);
		}

		MyView.log("FxRender","FxRender.onDrawFrame BeginRender finished~");

		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT); // GL_DEPTH_TEST被disable了，所以只清空颜色，不清空深度缓存

		if (renderMode == RenderMode.Output){
			if(!this.outputSynced){
				MyView.log("FxRender","wait output state to be synced" + "current_time =" + this.current_time);
				return;
			}
		}
		
		if (videoTrack != null) {
			// Outside this range the frame keeps only the clear color and endRender is not called.
			if ((videoTrack.minTime <= current_time) && videoTrack.maxTime > current_time) {
				videoTrack.render(current_time);
				if(renderMode == RenderMode.Output){
					String TAG = null;
					MyView.log(TAG,"FxRender.bkExporting:" + FxRenderer.bkExporting);
					// For background export without proEdition, the encoder target gets the same
					// dimensions as the viewport below, e.g. 1080x1920 for a rotated 1920x1080
					// output, and is set inactive before drawing.
					if (FxRenderer.outputRotate) {
						if ((FxRenderer.bkExporting && !FxConfig.proEdition)) {
							encoder.setSize(this.out_height,this.out_width);
							encoder.setActive(false);
						}
						// 旋转输出时宽高互换
						GLES20.glViewport(0, 0, out_height, out_width);
						MyView.log("FxRender","ondrawFrame after beginRender glViewport outWidth =" + out_height + "outHeight = " + out_width);
					}else {
						if ((FxRenderer.bkExporting && !FxConfig.proEdition)) {
							encoder.setSize(this.out_width,this.out_height);
							encoder.setActive(false);
						}
						GLES20.glViewport(0, 0, out_width, out_height);
						MyView.log("FxRender","ondrawFrame after beginRender glViewport outWidth =" + out_width + "outHeight = " + out_height);
					}
					GlInfo.applyViewport();
				}else {
					// Preview draws the final quad at full surface size, even though the track was
					// rendered at the reduced size set above.
					GLES20.glViewport(0, 0, screenWidth,screenHeight);
					GlInfo.applyViewport();
				}
				if(renderMode != RenderMode.Output){
					GLES20.glFinish();
				}
				renderFrame();
				if(render_process != null){
					render_process.endRender(current_time);
				}
				// finish runs for every background export, including proEdition ones whose encoder
				// was not sized above.
				if(renderMode == RenderMode.Output && FxRenderer.bkExporting){
					encoder.finish();
				}
			}

			// 恢复未旋转的输出视口
			if (renderMode == RenderMode.Output && FxRenderer.outputRotate) {
				GLES20.glViewport(0, 0, out_width, out_height);
				GlInfo.applyViewport();
			}
		}
		// When crop, proEdition and rotateAtStart are all off, Output frames clear the color
		// buffer again after drawing.
		if (!FxConfig.cropEnabled && !FxConfig.proEdition && !rotateAtStart && renderMode == RenderMode.Output) {
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		}
		
		frameMillis = System.currentTimeMillis() - frameMillis;
		if(frameMillis>50){
			MyView.log("FxRender",String.format("FxRender dt=%d", frameMillis));
		}
		if(renderMode == RenderMode.Output && FxConfig.proEdition && !MyView.openGLexportEnd){
			GlInfo.finishFrame();
		}
	}

	/**
	 * Called when the surface size changes; only applied in preview mode.
	 * @param gl10 The rendering context.
	 * @param width  New GLSurfaceView width.
	 * @param height New GLSurfaceView height.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl10, int width, int height) {
		// Only Preview takes the new size; in Output mode the screen fields keep their preview
		// values.
		if (renderMode == RenderMode.Preview) {
			this.screenWidth = width;
			this.screenHeight = height;
			GLES20.glViewport(0, 0, this.screenWidth, this.screenHeight);
			GlInfo.applyViewport();
			if(videoTrack!=null){
				videoTrack.setSize(this.screenWidth,this.screenHeight);
			}
		}
	}

	/**
	 * Sets up the OpenGL ES environment and device specific configuration.
	 * @param gl10 The GL interface for talking with the renderer.
	 * @param eglConfig The EGLConfig of the created surface.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
		if(render_process!=null){
			render_process.onRenderReady();
		}

		// The renderer and vendor strings from the new context select FxConfig tweaks for specific
		// hardware and GPU combinations; if either string is null, these tweaks are skipped and an
		// error is logged.
		GlInfo.init();
		GlInfo.glRenderer = GLES20.glGetString(GLES20.GL_RENDERER);
		GlInfo.glVendor = GLES20.glGetString(GLES20.GL_VENDOR);
		if (GlInfo.glRenderer != null && GlInfo.glVendor != null) {
			if ("XIAOMIMT6582".equalsIgnoreCase(DeviceUtil.getHardware().trim()) && "Mali-400 MP".equalsIgnoreCase(GlInfo.glRenderer.trim()) && "ARM".equalsIgnoreCase(GlInfo.glVendor.trim())) {
				FxConfig.useOpenGL = true;
			} else {
				FxConfig.useOpenGL = false;
			}
			MyView.log("FxRender","GL_RENDERER = " + GlInfo.glRenderer);
			MyView.log("FxRender","GL_VENDOR = " + GlInfo.glVendor);
			if (
				"Broadcom".equalsIgnoreCase(GlInfo.glVendor) && "VideoCore IV HW".equalsIgnoreCase(GlInfo.glRenderer)) {
				FxConfig.encodeProfile = 1;
				MyView.log("FxRender","Broadcom Chip, set FxConfig.DEFAULT_PREVIEW_SCALE_VIDEO to 1");
				FxConfig.thumbHeight = 480;
				FxConfig.smallThumbSize = 480;
				MyView.log("FxRender","Broadcom Chip, set FxConfig.NOSQUARE_MIN_OUTPUT_VIDEO_WIDTH_OR_HEIGHT to 480");
				FxConfig.stabilize = false;
				FxConfig.cacheOnDisk = false;
			} else if ("Imagination Technologies".equalsIgnoreCase(GlInfo.glVendor) && "PowerVR SGX 531".equalsIgnoreCase(GlInfo.glRenderer)) {
				FxConfig.screenWidth = 640;
				FxConfig.previewWidth = 640;
				MyView.log("FxRender","Max output video size decrease to " + FxConfig.screenWidth + "x" + FxConfig.previewWidth);
				FxConfig.showTips = true;
			}

			if ("Adreno (TM) 203".equalsIgnoreCase(GlInfo.glRenderer)) {
				MyView.log("FxRender","Adreno (TM) 203 do not support advance profile encoding");
				FxConfig.splitScreen = false;
				FxConfig.sortMode = 0;
			} else if ("Adreno (TM) 420".equalsIgnoreCase(GlInfo.glRenderer) || "Mali-T760".equalsIgnoreCase(GlInfo.glRenderer)) {
				MyView.log("FxRender", "Qualicomm 805  Adreno (TM) 420 and  Mali-T760 can not support UHD decoding and HD encoding");
				FxConfig.animateTransition = false;
			}
		} else {
			Logger.error("FxRender"," get gpuRenderer and gpuVendor info error ");
		}

		// Some hardware identifiers and one OS force proEdition off, which changes which quad,
		// rotation and frame bracketing Output frames use.
		String hardware = DeviceUtil.getHardware();
		if ("Huaweihi6620oem".equalsIgnoreCase(hardware)) {
			FxConfig.proEdition = false;
		} else if ("Xiaomileadcoreinnopower".equalsIgnoreCase(hardware)) {
			FxConfig.proEdition = false;
		} else if (DeviceUtil.isSpecialOs("yunos")) { // yunOS
			FxConfig.proEdition = false;
			FxConfig.hdrEnabled = false;
		}

		if (!FxConfig.cropEnabled) {
			FrameRenderer.initConfig();
			// 缓存的检测结果为 -1 时重新检测并保存
			int flag = AppPrefs.getVideoDecRgb24OrRgb565CheckFlag(VideoEditorApplication.getInstance(), -1);
			if (flag == -1) {
				// The probe needs the new GL context, and its stored result lets later surfaces
				// skip it.
				FrameRenderer  fr = new FrameRenderer();
				fr.setup();
				GlInfo.rgbCheckFlag = fr.getRgbCheckFlag();
				AppPrefs.setVideoDecRgb24OrRgb565CheckFlag(VideoEditorApplication.getInstance(), GlInfo.rgbCheckFlag);
			} else {
				GlInfo.rgbCheckFlag = flag;
			}
		}

		// Created here because it needs the GL context. The constructor registers it for linking
		// by linkAll.
		shader = new ShaderProgram();
		
		// Depth testing is disabled for the whole context; glBlendFunc only selects standard alpha
		// blending for code that enables GL_BLEND.
		GLES20.glClearColor(FrameRenderer.CLEAR_R, FrameRenderer.CLEAR_G,
				FrameRenderer.CLEAR_B, 1);
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		ShaderRegistry.linkAll();
	}

	public void setVideoTrack(VideoTrack videoTrack) {
		this.videoTrack=videoTrack;
	}

	/**
	 * lastFrameTime is left untouched; play() resets it when playback resumes.
	 */
	public void reset() {
		paused = true;
		current_time = 0;
	}


	/** Whether frames are rendered for export. */
	public static boolean isOutputMode() {
		return renderMode == RenderMode.Output;
	}

	/**
	 * From here on, the methods are aliases that delegate to the accessors above; setMode changes
	 * the static mode shared by all instances.
	 */
	public static void setMode(RenderMode mode) {
		setRenderMode(mode);
	}

	public RenderMode getMode() {
		return getRenderMode();
	}

	/** Render time in seconds. */
	public float getRenderTime() {
		return getCurrentTime();
	}

	public void setRenderTime(float time) {
		setCurrentTime(time);
	}

	public void setOutputSize(int width, int height) {
		setOutSize(width, height);
	}

	public int getOutputWidth() {
		return getOutWidth();
	}

	public int getOutputHeight() {
		return getOutHeight();
	}

	public void pauseRender() {
		pause();
	}

	public void resumeRender() {
		play();
	}

	public boolean isRendering() {
		return isPlaying();
	}

	/** Stops the clock where it is. */
	public void stopPlay() {
		pause();
	}
}
