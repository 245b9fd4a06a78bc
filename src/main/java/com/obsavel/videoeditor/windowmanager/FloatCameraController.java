/*
 * Runs one camera behind the floating-window TextureView: it opens the camera, shows its preview,
 * and handles tap-to-focus, pinch zoom and switching between front and back cameras. bindPreview
 * registers surface callbacks; when the surface appears, a worker thread calls openCamera and then
 * loops as a watchdog, reopening the camera when frames stop arriving. openCamera picks a preview
 * size, sets the display orientation and chooses a focus mode, while onTouchFocus routes gestures
 * to focusAtPoint or stepZoom. UI callbacks and worker threads share camera, switching,
 * previewing, surfaceTexture, lastUpdateTime and rebindInterval. Orientation changes go through
 * nested tasks that remove the float window and show it again.
 */
package com.obsavel.videoeditor.windowmanager;

import static android.hardware.Camera.Parameters.FOCUS_MODE_AUTO;
import static android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
import static android.hardware.Camera.Parameters.FOCUS_MODE_EDOF;
import static android.hardware.Camera.Parameters.FOCUS_MODE_FIXED;
import static android.hardware.Camera.Parameters.FOCUS_MODE_INFINITY;
import static android.hardware.Camera.Parameters.FOCUS_MODE_MACRO;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.CameraActivity;
import com.obsavel.videoeditor.tool.ExecutorFactory;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.util.CameraSizeComparator;
import app.util.CameraUtil;
import app.util.DeviceUtil;
import app.util.MathUtil;
import app.util.Orientation;
import app.util.OrientationDetector;
import app.util.TimeUtil;

/**
 * float camera tool
 */
public class FloatCameraController {

	/**
	 * Shared instance created lazily by getInstance; the constructor is public, so other instances
	 * can also be made.
	 */
	public static FloatCameraController instance;
	// 使用一个Camera对象获取照相头
	private Camera camera = null;
	/**
	 * Set by bindPreview and null until then; openCamera reads it for display rotation, and the
	 * orientation tasks read it to rebuild the window.
	 */
	Context context = null;
	// 记录当前是否正在打开照相头
	private boolean switching = false;
	// 记录当前是否在预览
	private boolean previewing = false;
	// 记录当前手机的照相头id
	private int cameraId = 0;
	/**
	 * Stored when the surface becomes available; switchCamera and the watchdog reopen the camera
	 * on it, and openCamera sets its buffer size to the chosen preview size.
	 */
	private SurfaceTexture surfaceTexture;
	// 当前方向检测
	private OrientationDetector orientationListener;
	// 当前手机方位
	Orientation orientation = Orientation.PORTRAIT;
	//更新回调
	OrientationDetector.OrientationListener orientationCallback;
	/**
	 * Surface size from the available callback, passed to chooseBestPreviewSize.
	 */
	private int surfaceWidth;
	private int surfaceHeight;
	// 切换照相头后跳过一次预览视图刷新
	private boolean rebindPending = false;
	// 上一次界面更新时间
	private long lastUpdateTime = 0;
	// 绑定界面更新时间间隔
	private long rebindInterval = 5000;
	// 当前camera类型 0:back/1:front
	private int facingType = CameraInfo.CAMERA_FACING_FRONT;
	// 定义一个照相头对象自动定焦结果监听处理类
	private AutoFocusCallback autoFocusCallback = new AutoFocusCallback() {

		// Empty, so the result of every autoFocus call is ignored.
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
		}
	};

	public static FloatCameraController getInstance() {
		if (instance == null) {
			instance = new FloatCameraController();
		}
		return instance;
	}

	public FloatCameraController() {
		// The callback keeps a reference back to this controller so the static nested tasks can
		// reach context and orientation.
		orientationCallback=new OrientationCallback(this);
	}

	/**
	 * Only one detector exists at a time; further calls do nothing until stopOrientationListener
	 * clears it.
	 */
	public void startOrientationListener(Context context) {
		if (orientationListener == null && context != null) {
			orientationListener = new OrientationDetector(context, orientationCallback);
			orientationListener.enable();
		}
	}

	public void stopOrientationListener() {
		if (orientationListener != null) {
			orientationListener.disable();
			orientationListener = null;
		}
	}

	/**
	 * Either 0 (no pinch) or TOUCH_DOUBLE (value 2), which ACTION_POINTER_DOWN sets when a second
	 * finger lands far enough away.
	 */
	private int touchMode = 0;
	private static final int TOUCH_DOUBLE = 0x00001 << 1;

	/**
	 * Pointer distance at the last applied zoom step; each move is measured against it.
	 */
	private float pinchDistance = 1f;

	/**
	 * Straight-line distance between pointers 0 and 1, so the event must hold at least two
	 * pointers; for example (0,0) and (30,40) give 50.
	 */
	private static float pointerDistance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		if (x < 0)
			x = -x;
		float y = event.getY(0) - event.getY(1);
		if (y < 0)
			y = -y;

		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * 释放照相头
	 */
	private synchronized void releaseCamera() {
		// Synchronized with openCamera, so a release cannot interleave with an open; previewing is
		// cleared even when release throws.
		try {
			if (camera != null) {
				if (previewing)
					camera.stopPreview();
				camera.release();
				camera = null;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		previewing = false;
	}

	/**
	 * 切换前置或者后置
	 */
	private void switchCamera() {
		// Set before the checks, so even a rejected switch makes the next openCamera skip one
		// preview refresh and clear the flag.
		rebindPending = true;
		int cameraCount = CameraUtil.getCameraCount();
		if (cameraCount == 1) {
			ToastUtil.showResText(R.string.camera_util_only_one_camera_tip);
			return;
		}
		if (switching) {
			ToastUtil.showResText(R.string.camera_switch_waitting);
			return;
		}
		try {
			Logger.info("FloatWindowCamera", "curFacingCameraType:" + facingType);
			// Only toggles facingType; the opening thread reads it to pick the camera id.
			if (facingType == CameraInfo.CAMERA_FACING_FRONT) {
				facingType = CameraInfo.CAMERA_FACING_BACK;
			} else {
				facingType = CameraInfo.CAMERA_FACING_FRONT;
			}
			// Opened off the calling thread; because previewing is true, openCamera first releases
			// the current camera and then opens the newly selected facing.
			new Thread(new Runnable() {
				public void run() {
					openCamera(surfaceTexture);
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Acts only when FOCUS_MODE_AUTO is supported. It builds a focus area and a 1.5 times larger
	 * metering area, each with weight 1000, from the raw screen point. If there is no camera,
	 * getParameters throws, and the catch swallows it.
	 */
	private void focusAtPoint(MotionEvent event) {
		try {
			Camera.Parameters parameters = camera.getParameters();
			if (parameters == null) {
				return;
			}
			List<String> focusModes = parameters.getSupportedFocusModes();
			if (focusModes == null || focusModes.size() == 0) {
				return;
			}
			if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				Rect focusRect = calcFocusRect(event.getRawX(), event.getRawY(), 1f);
				Rect meteringRect = calcFocusRect(event.getRawX(), event.getRawY(), 1.5f);
				if (parameters.getMaxNumFocusAreas() > 0) {
					List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
					Camera.Area area = new Camera.Area(focusRect, 1000);
					focusAreas.add(area);
					parameters.setFocusAreas(focusAreas);
				}
				if (parameters.getMaxNumMeteringAreas() > 0) {
					List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
					meteringAreas.add(new Camera.Area(meteringRect, 1000));
					parameters.setMeteringAreas(meteringAreas);
				}
				// The areas are applied first; then any running focus is cancelled and a new
				// autoFocus starts.
				camera.setParameters(parameters);
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				camera.cancelAutoFocus();
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				camera.autoFocus(autoFocusCallback);
				camera.setParameters(parameters);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private int clamp(int x, int min, int max) {
		if (x > max) {
			return max;
		}
		if (x < min) {
			return min;
		}
		return x;
	}

	/**
	 * Maps a screen point into the camera's -1000..1000 area space, scaled by the preview size,
	 * with a side of 300 times midWidth. Example: preview 1280x720, point (640,360), midWidth 1
	 * gives cx=0, cy=0, left=top=-150, so the rect is (-150,-150,150,150). Only left and top are
	 * clamped. It needs an open camera, because getPreviewSize returns null without one.
	 */
	private Rect calcFocusRect(float centerX, float centerY, float midWidth) {
		float midLen = midWidth * 300;
		Integer midLenInt = Float.valueOf(midLen).intValue();
		int cx = (int) (centerX * 2000 / getPreviewSize().width - 1000);
		int cy = (int) (centerY * 2000 / getPreviewSize().height - 1000);
		int left = clamp(cx - midLenInt / 2, -1000, 1000);
		int top = clamp(cy - midLenInt / 2, -1000, 1000);
		RectF rectF = new RectF(left, top, left + midLenInt, top + midLenInt);
		return new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math.round(rectF.bottom));
	}

	/**
	 * 开启照相头
	 * 
	 * @return 是否开启成功
	 */
	private synchronized boolean openCamera(SurfaceTexture st) {
		if (switching) {
			return false;
		}
		if (st == null) {
			return false;
		}
		switching = true;
		if (previewing) {
			if (camera != null) {
				try {
					camera.release();
					camera = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (camera == null) {
			Logger.info("FloatWindowCamera", "curFacingCameraType:" + facingType);
			if (facingType == CameraInfo.CAMERA_FACING_FRONT) {
				cameraId = CameraUtil.findFrontCameraId();
			} else {
				cameraId = CameraUtil.findBackCameraId();
			}
			camera = CameraUtil.openCamera(cameraId);
			previewing = false;
		}
		// Configuration runs only for a camera that is not yet previewing.
		if (!previewing && camera != null) {
			try {
				Camera.Parameters parameters = camera.getParameters();
				if (Logger.enabled) {
					CameraActivity.logCameraParameters(parameters);
				}
				List<Camera.Size> sizeList = parameters.getSupportedPreviewSizes();
				// Sizes are sorted with CameraSizeComparator(-1) before choosing, with 720 passed
				// as the base size.
				Collections.sort(sizeList, new CameraSizeComparator(-1));
				int baseSize=720;
				Camera.Size preview = null;
				preview =
						CameraUtil.chooseBestPreviewSize(sizeList, surfaceWidth, surfaceHeight, baseSize);
				Logger.info("FloatWindowCamera", "preview.width:" + preview.width + " preview.height:" + preview.height);
				surfaceTexture.setDefaultBufferSize(preview.width, preview.height);
				parameters.setPreviewSize(preview.width, preview.height);
				// Height over width; for example a 1280x720 preview gives 0.5625, which
				// refreshPreview then applies through the view's scaling.
				FloatCameraPreviewView.marginRatio = 1f * preview.height / preview.width;
				// 更新预览视图的布局和缩放
				final FloatCameraPreviewView textureView = FloatWindowManager.cameraPreviewView;
				// Posted to the view because openCamera runs on worker threads; right after a
				// camera switch this refresh is skipped once and rebindPending is cleared.
				if (textureView != null && !rebindPending) {
					textureView.post(() -> refreshPreview(textureView));
				} else {
					rebindPending = false;
				}
				camera.setParameters(parameters);
				// Maps display rotation to camera display orientation. Two model names get
				// per-facing values; other devices use 0→90, 90→0, 180→270 and 270→180. Any other
				// rotation value sets no orientation.
				int displayRotation = OrientationDetector.getDisplayRotation(context);
				switch (displayRotation) {
				case 0:
					if (DeviceUtil.getModel().contains("Nexus 5X")) {
						if (facingType == CameraInfo.CAMERA_FACING_FRONT) {
							CameraActivity.setCameraDisplayOrientation(90, camera);
						}
						else {
							CameraActivity.setCameraDisplayOrientation(270, camera);
						}
					}
					else if (DeviceUtil.getModel().contains("Nexus 6P")) {
						if (facingType == CameraInfo.CAMERA_FACING_FRONT) {
							CameraActivity.setCameraDisplayOrientation(270, camera);
						} else {
							CameraActivity.setCameraDisplayOrientation(90, camera);
						}
					}
					else {
						CameraActivity.setCameraDisplayOrientation(90, camera);
					}
					break;
				case 90:
					if (DeviceUtil.getModel().contains("Nexus 5X")) {
						if (facingType == CameraInfo.CAMERA_FACING_FRONT) {
							CameraActivity.setCameraDisplayOrientation(0, camera);
						} else {
							CameraActivity.setCameraDisplayOrientation(180, camera);
						}
					}
					else if (DeviceUtil.getModel().contains("Nexus 6P")) {
						if (facingType == CameraInfo.CAMERA_FACING_FRONT) {
							CameraActivity.setCameraDisplayOrientation(180, camera);
						} else {
							CameraActivity.setCameraDisplayOrientation(0, camera);
						}
					}
					else {
						CameraActivity.setCameraDisplayOrientation(0, camera);
					}
					break;
				case 180:
					if (DeviceUtil.getModel().contains("Nexus 5X")) {
						if (facingType == CameraInfo.CAMERA_FACING_FRONT) {
							CameraActivity.setCameraDisplayOrientation(270, camera);
						} else {
							CameraActivity.setCameraDisplayOrientation(90, camera);
						}
					}
					else if (DeviceUtil.getModel().contains("Nexus 6P")) {
						if (facingType == CameraInfo.CAMERA_FACING_FRONT) {
							CameraActivity.setCameraDisplayOrientation(90, camera);
						} else {
							CameraActivity.setCameraDisplayOrientation(270, camera);
						}
					}
					else {
						CameraActivity.setCameraDisplayOrientation(270, camera);
					}
					break;
				case 270:
					if (DeviceUtil.getModel().contains("Nexus 5X")) {
						if (facingType == CameraInfo.CAMERA_FACING_FRONT) {
							CameraActivity.setCameraDisplayOrientation(180, camera);
						} else {
							CameraActivity.setCameraDisplayOrientation(0, camera);
						}
					}
					else if (DeviceUtil.getModel().contains("Nexus 6P")) {
						if (facingType == CameraInfo.CAMERA_FACING_FRONT) {
							CameraActivity.setCameraDisplayOrientation(0, camera);
						} else {
							CameraActivity.setCameraDisplayOrientation(180, camera);
						}
					}
					else {
						CameraActivity.setCameraDisplayOrientation(180, camera);
					}
					break;
				}
				// The preview starts before the focus mode is applied, so the autoFocus in
				// applyFocusMode runs on a live preview.
				camera.setPreviewTexture(st);
				camera.startPreview();
				applyFocusMode(parameters);
			} catch (Exception e) {
				e.printStackTrace();
				// After a failure, previewing is still set to true, so the next call releases this
				// camera before reopening.
				previewing = true;
				switching = false;
				return false;
			}
			previewing = true;
			switching = false;
			return true;
		} else {
			// Reached when no camera could be opened or one was already previewing; switching is
			// cleared so later calls can retry.
			if (camera == null) {
				previewing = false;
			}
			switching = false;
		}
		return false;
	}

	/**
	 * Search order for applyFocusMode; the first mode the camera supports wins.
	 */
	private static final String[] FOCUS_MODE_PRIORITY = { FOCUS_MODE_AUTO, FOCUS_MODE_CONTINUOUS_VIDEO,
			FOCUS_MODE_MACRO, FOCUS_MODE_FIXED, FOCUS_MODE_INFINITY, FOCUS_MODE_EDOF };

	/**
	 * Picks the first supported mode in FOCUS_MODE_PRIORITY. AUTO, CONTINUOUS_VIDEO and MACRO also
	 * restart autoFocus. Example: supported [fixed, macro] selects macro, because it comes before
	 * fixed, and starts autoFocus.
	 */
	private void applyFocusMode(Camera.Parameters parameters) {
		if (camera == null)
			return;

		// 按优先级选择第一个支持的对焦模式
		List<String> modes = parameters.getSupportedFocusModes();
		if (modes == null || modes.size() == 0) {
			return;
		}
		boolean set = false;
		boolean doAutoFocus = false;
		String focusMode = null;
		for (String m : FOCUS_MODE_PRIORITY) {
			if (set) {
				break;
			}
			switch (m) {
			case FOCUS_MODE_AUTO:
				if (modes.contains(FOCUS_MODE_AUTO)) {
					doAutoFocus = true;
					focusMode = FOCUS_MODE_AUTO;
					set = true;
				}
				break;
			case FOCUS_MODE_CONTINUOUS_VIDEO:
				if (modes.contains(FOCUS_MODE_CONTINUOUS_VIDEO)) {
					doAutoFocus = true;
					focusMode = FOCUS_MODE_CONTINUOUS_VIDEO;
					set = true;
				}
				break;
			case FOCUS_MODE_MACRO:
				if (modes.contains(FOCUS_MODE_MACRO)) {
					doAutoFocus = true;
					focusMode = FOCUS_MODE_MACRO;
					set = true;
				}
				break;
			case FOCUS_MODE_FIXED:
				if (modes.contains(FOCUS_MODE_FIXED)) {
					focusMode = FOCUS_MODE_FIXED;
					set = true;
				}
				break;
			case FOCUS_MODE_INFINITY:
				if (modes.contains(FOCUS_MODE_INFINITY)) {
					focusMode = FOCUS_MODE_INFINITY;
					set = true;
				}
				break;
			case FOCUS_MODE_EDOF:
				if (modes.contains(FOCUS_MODE_EDOF)) {
					focusMode = FOCUS_MODE_EDOF;
					set = true;
				}
				break;
			}
		}
		if (set) {
			parameters.setFocusMode(focusMode);
			camera.setParameters(parameters);
			if (doAutoFocus) {
				camera.cancelAutoFocus();
				camera.autoFocus(autoFocusCallback);
			}
		}
	}

	/**
	 * FloatWindow界面更新监听 如果超过的5s没有回调，则启动一个线程尝试重新绑定
	 * 
	 * @param context
	 */
	public void bindPreview(final Context context, TextureView textureView) {
		// Does nothing on a null view or context; otherwise it stores the context for openCamera
		// and the orientation tasks.
		if (textureView == null) {
			return;
		}
		if (context == null) {
			return;
		}
		this.context = context;
		// 设置Surface生命周期回调监听器
		textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
				Logger.info("FloatWindowCamera", "initRecordingCamera.onSurfaceTextureAvailable " + "width:" + width
						+ " height:" + height);
				surfaceWidth = width;
				surfaceHeight = height;
				surfaceTexture = surface;
				// Resetting the timestamp makes the watchdog wait a full 5 s before its first
				// rebind.
				lastUpdateTime = TimeUtil.currentTimeMillis();
				rebindInterval = 5000;
				new Thread(() -> {
					long startTime = System.currentTimeMillis();
					openCamera(surface);
					long endTime = System.currentTimeMillis();
					Logger.error("FloatWindowCamera", "bindTime:" + (endTime - startTime));
					// Watchdog that runs while the float window is shown, polling every 300 ms.
					// When no frame has arrived for rebindInterval (1200 ms once frames flow, 5000
					// before), it reopens the camera, then resets to 5000. Gaps above 200000 ms
					// are skipped. Example: frames stop at t=0; at about 1.2 s openCamera releases
					// the camera and reopens it.
					while (FloatWindowManager.isFloating) {
						try {
							long gapTime = TimeUtil.currentTimeMillis() - lastUpdateTime;
							Logger.info("FloatWindowCamera", "camera update listener gapTime:" + gapTime
									+ " rebindCameraUpdateTimeGap:" + rebindInterval);
							if (gapTime < rebindInterval) {
								Thread.sleep(300);
								continue;
							}
							if(gapTime > 200000){
								Thread.sleep(300);
								continue;
							}
							openCamera(surfaceTexture);
							lastUpdateTime = TimeUtil.currentTimeMillis();
							rebindInterval = 5000;
							Thread.sleep(300);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}

			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
				Logger.info(
						"FloatWindowCamera",
						"initRecordingCamera.onSurfaceTextureSizeChanged "
								+ " width:" + width + " height:" + height);
			}

			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
				Logger.info("FloatWindowCamera", "initRecordingCamera.onSurfaceTextureDestroyed is called~");
				// Returning true tells TextureView that the SurfaceTexture may be released.
				releaseCamera();
				return true;
			}

			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture surface) {
				// 画面有更新时缩短重新绑定的检测间隔
				try {
					lastUpdateTime = TimeUtil.currentTimeMillis();
					// Once frames flow, a 1.2 s stall is enough to trigger a rebind.
					rebindInterval = 1200;
					Logger.info("FloatWindowCamera", "initRecordingCamera.onSurfaceTextureUpdated is called~");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * A tap focuses on ACTION_UP; this happens on every up, including after a pinch. Two fingers
	 * placed more than 10 px apart enter pinch mode for zooming.
	 */
	public void onTouchFocus(MotionEvent event) {
		Logger.info("FloatWindowCamera", "FloatWindowCamera.focusOnTouch begin~");
		if (camera == null) {
			return;
		}
		int action = event.getActionMasked();

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				zoomActive = false;
				touchPoint.x = event.getX();
				touchPoint.y = event.getY();
				Logger.info("FloatWindowCamera", "FloatWindowCamera.focusOnTouch ACTION_DOWN~(" + event.getX() + ","
						+ event.getY() + ")");
				break;
			case MotionEvent.ACTION_UP:
				Logger.info("FloatWindowCamera", "FloatWindowCamera.focusOnTouch ACTION_UP~(" + event.getX() + ","
						+ event.getY() + ")");
				this.focusAtPoint(event);
				touchMode = 0;
				zoomActive = false;
				break;
			case MotionEvent.ACTION_MOVE:
				Logger.info("FloatWindowCamera", "FloatWindowCamera.focusOnTouch ACTION_MOVE~(" + event.getX() + ","
						+ event.getY() + ")");
				// Zoom starts only after the distance changes by zoomStartThreshold, then takes
				// one step per zoomStepThreshold. Example: with screen size 1080, the thresholds
				// are 36 and 18, so a 40 px spread activates zoom and gives stepNum 2. Only the
				// last step is applied to the camera.
				if (touchMode == TOUCH_DOUBLE && event.getPointerCount() == 2) {
					float newDist = pointerDistance(event);
					float distGap = newDist - pinchDistance;
					Logger.info("FloatWindowCamera", "FloatWindowCamera.focusOnTouch newDist:" + newDist
							+ " oldDist:" + pinchDistance + " distGap:" + distGap);
					if (Math.abs(distGap) >= this.zoomStartThreshold) {
						zoomActive = true;
					}
					if (zoomActive && Math.abs(distGap) >= this.zoomStepThreshold) {
						int stepNum = (int) (Math.abs(distGap) / zoomStepThreshold);
						boolean zoomIn = distGap > 0;
						while (stepNum-- > 0) {
							if (stepNum == 0) {
								this.stepZoom(zoomIn, true);
							} else {
								this.stepZoom(zoomIn, false);
							}
						}
						// Updated only when steps were taken, so small moves build up until they
						// reach a step.
						pinchDistance = newDist;
					}
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				Logger.info("FloatWindowCamera", "FloatWindowCamera.focusOnTouch ACTION_POINTER_DOWN~(" + event.getX()
						+ "," + event.getY() + ")");
				zoomActive = false;
				if (event.getPointerCount() == 2) {
					float distance = pointerDistance(event);
					pinchDistance = distance;
					// Fingers 10 px apart or closer do not start a pinch.
					if (distance > 10f) {
						touchMode = TOUCH_DOUBLE;
					}
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				Logger.info("FloatWindowCamera", "FloatWindowCamera.focusOnTouch ACTION_POINTER_UP~(" + event.getX()
						+ "," + event.getY() + ")");
				touchMode = 0;
				zoomActive = false;
				break;
		}
	}

	/**
	 * Read fresh from the camera parameters each call; null when no camera is open.
	 */
	public Camera.Size getPreviewSize() {
		if (camera == null) {
			return null;
		}
		Camera.Parameters parameters = camera.getParameters();
		return parameters.getPreviewSize();
	}

	/**
	 * Rescales the preview to its current width after marginRatio changes.
	 */
	private static void refreshPreview(FloatCameraPreviewView cameraView) {
		int parentLayoutWidth = cameraView.getWidth();
		cameraView.updateTextureScale(parentLayoutWidth);
	}

	public void bindSwitchButton(View floatCameraView, ImageView floatCameraSwitch) {
		floatCameraSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				switchCamera();
			}
		});
	}

	private PointF touchPoint = new PointF();
	private boolean zoomActive = false;
	/**
	 * Derived from VideoEditorApplication.getScreenSize when the controller is constructed: one
	 * thirtieth to start a zoom and one sixtieth per step.
	 */
	private final int zoomStartThreshold =  (VideoEditorApplication.getScreenSize(VideoEditorApplication.getInstance(), true) / 30);
	private final int zoomStepThreshold = (VideoEditorApplication.getScreenSize(VideoEditorApplication.getInstance(), true) / 60);

	/**
	 * Ratios are loaded once from the camera and then kept; zoomIndex indexes them, and zoomValue
	 * holds the current ratio divided by 100.
	 */
	List<Integer> zoomRatios = null;
	int zoomIndex = 0;
	float zoomValue = 1;

	/**
	 * value is an index into the zoom ratio list. Smooth zoom is used when supported; otherwise
	 * setZoom is applied through the parameters.
	 */
	private boolean applyZoom(int value) {
		Logger.info("FloatWindowCamera", "FloatWindowCamera.setZoom value:" + value);
		if (camera == null)
			return false;
		try {
			Camera.Parameters parameters = camera.getParameters();
			if (parameters == null)
				return false;
			Logger.info("FloatWindowCamera", "FloatWindowCamera.setZoom zoomSupport:" + parameters.isZoomSupported()
					+ " smoothZoomSupport:" + parameters.isSmoothZoomSupported());
			if (parameters.isZoomSupported()) {
				Logger.info("FloatWindowCamera", "FloatWindowCamera.setZoom beforeZoom:" + parameters.getZoom()
						+ " maxZoom:" + parameters.getMaxZoom() + " zoomRatios:" + parameters.getZoomRatios());
				if (parameters.isSmoothZoomSupported()) {
					this.camera.startSmoothZoom(value);
				} else {
					parameters.setZoom(value);
					this.camera.setParameters(parameters);
				}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private List<Integer> loadZoomRatios() {
		if (camera == null)
			return null;
		try {
			Camera.Parameters parameters = camera.getParameters();
			if (parameters == null)
				return null;
			Logger.info("FloatWindowCamera", "FloatWindowCamera.getZoomRationArr zoomSupport:"
					+ parameters.isZoomSupported() + " smoothZoomSupport:" + parameters.isSmoothZoomSupported());
			if (parameters.isZoomSupported()) {
				Logger.info("FloatWindowCamera", "FloatWindowCamera.getZoomRationArr zoom:" + parameters.getZoom()
						+ " maxZoom:" + parameters.getMaxZoom() + " zoomRatios:" + parameters.getZoomRatios());
				return parameters.getZoomRatios();
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Moves zoomIndex in the given direction until the rounded ratio differs from zoomValue, so
	 * repeated ratios are skipped. Example: ratios [100,100,110] from index 0 skip index 1 and
	 * stop at 2 with zoomValue 1.1. With doApply set, the index is applied even when it is already
	 * at the end.
	 */
	private boolean stepZoom(boolean zoomIn, boolean doApply) {
		if (zoomRatios == null) {
			zoomRatios = this.loadZoomRatios();
		}
		if (zoomRatios != null) {
			if (zoomIn) {
				while (zoomIndex < this.zoomRatios.size() - 1) {
					float newReatio = MathUtil.roundFloat(zoomRatios.get(++zoomIndex) / 100f, 1, 4);
					if (this.zoomValue != newReatio) {
						this.zoomValue = newReatio;
						break;
					}
				}
				if (zoomIndex <= this.zoomRatios.size() - 1 && doApply) {
					return this.applyZoom(zoomIndex);
				}
			} else {
				while (zoomIndex > 0) {
					float newReatio = MathUtil.roundFloat(zoomRatios.get(--zoomIndex) / 100f, 1, 4);
					if (this.zoomValue != newReatio) {
						this.zoomValue = newReatio;
						break;
					}
				}
				if (zoomIndex >= 0 && doApply) {
					return this.applyZoom(zoomIndex);
				}
			}
		}
		return false;
	}


	/**
	 * The angle itself is not used; each change schedules an OrientationTask, and a one-element
	 * array carries the rotation across threads.
	 */
	static class OrientationCallback implements OrientationDetector.OrientationListener {
		final FloatCameraController controller;
		OrientationCallback(FloatCameraController controller) {
			this.controller = controller;
		}
		@Override
		public void onAngleChanged(int angle) {
			final int[] displayRotation = new int[1];
			ExecutorFactory.createExecutor(1)
					.execute(new OrientationTask(this, displayRotation));
		}
	}

	static class OrientationTask implements Runnable {
		final OrientationCallback callback;
		final int[] rotation;
		OrientationTask(OrientationCallback callback, int[] rotation) {
			this.callback = callback;
			this.rotation = rotation;
		}
		@Override
		public void run() {
			// Reads the display rotation on the worker thread, then moves to the main thread to
			// compare orientations.
			rotation[0] = OrientationDetector.getDisplayRotation(callback.controller.context);
			new Handler(Looper.getMainLooper()).post(new RotationUpdateTask(this));

		}
	}

	static class RotationUpdateTask implements Runnable {
		final OrientationTask task;
		RotationUpdateTask(OrientationTask task){
			this.task=task;
		}

		@Override
		public void run (){
			Orientation curOrientation = OrientationDetector.getOrientationByAngle(task.rotation[0],
					task.callback.controller.orientation);
			Logger.info("FloatWindowCamera",
					"onOrientationChanged"
							+ " displayRotation:" + task.rotation[0] + " curOrientation:" + curOrientation
							+ " lastOrientation:" + task.callback.controller.orientation);
			// When the orientation changes, the preview window is removed and isFloating cleared,
			// which also ends the watchdog loop; a new thread then shows the window again.
			if (task.callback.controller.orientation != curOrientation) {
				task.callback.controller.orientation = curOrientation;
				if (task.callback.controller.context != null && FloatWindowManager.isFloating) {
					FloatWindowManager.removeCameraPreview(task.callback.controller.context);
					FloatWindowManager.isFloating=false;
					new Thread(new RestartCameraTask(this)).start();
				}
			}
		}

	}

	static class RestartCameraTask implements Runnable {
		final RotationUpdateTask update;
		RestartCameraTask (RotationUpdateTask update){
			this.update=update;
		}

		@Override
		public void run() {
			try {
				// Waits 300 ms and prepares a Looper, so the window is shown from a thread that
				// has one; Looper.loop keeps this thread alive afterwards.
				Thread.sleep(300);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Looper.prepare();
			FloatWindowManager.isFloating = FloatWindowManager.showCameraPreview(update.task.callback.controller.context);
			Looper.loop();
		}
	}

}
