/*
 * Camera screen that shows a filtered live preview, records video clips with optional background
 * music and takes photos, then hands the captured files back to the caller or opens a share
 * screen. onWindowFocusChanged builds the GL render view and the ClipManager, and a worker thread
 * waits for surfaceReady (set through the static setSurfaceTexture) before startCameraPreview
 * opens the camera and sets its sizes, orientation, flash, scene and focus. toggleRecording runs
 * MediaRecorder on the open camera and can wait for CaptureAudioService to be ready first. When
 * recording stops, saveRecordedVideo moves the file and appends it to three parallel lists of
 * paths, filter indexes and sounds. Camera access is shared by the UI thread and worker threads,
 * so it is guarded by the synchronized startCameraPreview, synchronized release blocks and the
 * isLeaving/isSwitchingCamera flags.
 */
package com.obsavel.videoeditor.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.control.MediaScanner;
import com.obsavel.videoeditor.entity.SimpleInf;
import com.obsavel.videoeditor.service.CaptureAudioService;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.view.HorizontalListView;
import com.obsavel.videoeditor.view.RotateImageView;
import com.obsavel.videoeditor.view.RotateViewGroup;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.audiomix.FileManager;
import app.audiomix.FxManager;
import app.editor.adapter.FilterAdapter;
import app.editor.adapter.ResourceIndexAdapter;
import app.prefs2.ClipManager;
import app.util.CameraSizeComparator;
import app.util.CameraUtil;
import app.util.Dimension;
import app.util.DeviceUtil;
import util.FileUtil;
import app.util.MathUtil;
import app.util.Orientation;
import app.util.OrientationDetector;
import app.util.PermissionUtil;
import editor.render.MyView;
import entity.FxFilterEntity;
import media.VideoDurationUtil;

import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;

@SuppressLint("ResourceAsColor")
public class CameraActivity extends BaseActivity implements View.OnClickListener,
        GestureDetector.OnGestureListener {
    /**
     * Raw display pixel sizes, read once in onCreate; updateCaptureModeMargin uses them for layout
     * and the camera setup uses them to bound the preview size.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * 屏幕短边尺寸
     */
    private int minScreenSize;
    /**
     * Longer screen side; with minScreenSize it bounds the preview size choice and sizes the GL
     * render view as short side × long side.
     */
    private int maxScreenSize;
    private View rootView;

    /**
     * Render view that shows the filtered preview. It is created in onWindowFocusChanged, released
     * in onStop and onBackPressed, and its identity tells the surface-wait thread whether it is
     * still current.
     */
    private MyView fxGlView = null;
    private ClipManager editorController = null;
    private RelativeLayout fxGlContainer;

    private MediaDatabase mediaDatabase = null;

    private Camera camera = null;

    /**
     * Output size with the bounded preview width and height swapped (height first). It is
     * reassigned on each successful startCameraPreview.
     */
    public static Dimension outputSize;
    /**
     * Preview texture handed to the camera. It is set through setSurfaceTexture, and surfaceReady
     * reports that it has arrived; the wait thread in onWindowFocusChanged polls that flag.
     */
    public static SurfaceTexture surfaceTexture;
    public static boolean surfaceReady;

    private HorizontalListView fxListView;
    private PopupWindow toolboxPopup;

    private RotateImageView recordToggleButton;
    private LinearLayout durationLayout;
    private LinearLayout zoomLayout;

    private ImageView recMarker;
    private TextView durationText;
    private TextView zoomText;
    private RotateImageView backButton;
    private RotateImageView switchCameraButton;

    private LinearLayout navigationLayout;
    private LinearLayout bottomLayout;
    private LinearLayout captureModeLayout;

    private Button videoModeButton;
    private Button photoModeButton;

    private LinearLayout musicInfoLayout;
    private TextView musicNameText;
    private ImageView deleteMusicButton;

    private RotateImageView materialButton;
    private RotateImageView filterButton;
    private RotateImageView pipButton;
    private RotateImageView musicButton;

    private RotateViewGroup recRotateLayout;

    private GestureDetector gestureDetector;

    private File tempDir;
    private File recordFile;

    /**
     * Supported video sizes of the open camera (or preview sizes when video sizes are not
     * reported), sorted and trimmed in startCameraPreview.
     */
    public List<Camera.Size> videoSizes = new ArrayList<Camera.Size>();
    public List<Camera.Size> pictureSizes = new ArrayList<Camera.Size>();

    /**
     * Camera id opened by startCameraPreview; the switch button toggles it between 0 and 1, and
     * resetCameraState sets it from CameraUtil.findCameraId(0).
     */
    private int cameraIndex = 0;
    /**
     * Elapsed recording time in milliseconds, advanced 100 ms per timer tick and formatted into
     * durationText.
     */
    private int elapsedMillis = 0;
    public boolean isPreviewing = false;
    private boolean isRecording = false;
    /**
     * Reentrancy guard: startCameraPreview refuses to run while this is true, and the
     * switch-camera click refuses a second switch until it clears.
     */
    private boolean isSwitchingCamera = false;
    private MediaRecorder mediaRecorder;

    private int filterIndex = 0;
    private SoundEntity selectedMusic;

    /**
     * Set while the screen is being left (onStop or back); it stops startCameraPreview from
     * reopening a camera that the release path has just closed.
     */
    private boolean isLeaving = false;
    /**
     * Paths, filter indexes and sounds of captured items, kept as parallel lists with one entry
     * per item at the same index. A photo adds a null sound. returnCapturedResult sends all three.
     */
    private ArrayList<String> capturedPaths = new ArrayList<String>();
    private ArrayList<Integer> capturedFilters = new ArrayList<Integer>();
    private List<SoundEntity> capturedSounds = new ArrayList<SoundEntity>();

    /**
     * True when the GL view must be (re)built on the next window focus; initViews and the onStop
     * release set it, and onWindowFocusChanged consumes it.
     */
    private boolean fxInitPending = false;
    private CaptureAudioService audioService;

    /**
     * 视频帧大小
     */
    public Dimension videoDimension;
    public Dimension photoDimension;

    /**
     * 屏幕的方向
     */
    private OrientationDetector orientationHelper;
    /**
     * Recording rotation pair from getCameraDisplayOrientation: index 0 is the main angle, index 1
     * is used only for the front camera.
     */
    private int[] videoAngles = new int[]{};

    private boolean hasFlash = false;
    private boolean flashOn = false;
    private boolean flashUpdating = false;
    /**
     * Sentinel returned by applyFlashMode when flash is requested but no usable on-mode is
     * supported; it is never passed to the camera.
     */
    private String defaultFlashMode = "FLASH_MODE_NONE";
    /**
     * Sentinel returned by updateFlashLightMode while an earlier update is still waiting for its
     * delayed second pass.
     */
    private String flashModeBusy = "FLASH_MODE_INITTING";
    List<String> supportedFlashModes;

    /**
     * 屏幕旋转角度
     */
    private int rotationDegrees = -1;
    private Orientation deviceOrientation = Orientation.PORTRAIT;
    /**
     * 电源锁
     */
    private PowerManager.WakeLock wakeLock = null;

    private boolean isVideoMode = true;

    /**
     * Blocks further UI rotations for one second after a rotation starts, so sensor jitter near a
     * boundary does not re-trigger the animations.
     */
    private boolean isRotating = false;

    /**
     * Per-session tallies that saveRecordedVideo increments for each new clip, for clips with a
     * filter index above 0, and for clips with music.
     */
    private int videoCount = 0;
    private int filteredVideoCount = 0;
    private int withSoundVideoCount = 0;

    /**
     * True when opened with the "isFromChoose" extra; after a successful recording the captured
     * lists are returned as a result instead of opening the share screen.
     */
    private boolean fromChooser = false;

    /**
     * Places the mode strip so the selected button sits at screen centre. Example: screenWidth
     * 1080 and a strip width of 400 give a left margin of 540-100 = 440 in video mode and 540-300
     * = 240 in photo mode. The 200 px difference equals the slide distance used by
     * switchCaptureMode.
     */
    private void updateCaptureModeMargin(boolean isVideoMode) {
        int captureModeWidth = getResources().getDimensionPixelSize(R.dimen.capture_mode_lay_width);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) captureModeLayout.getLayoutParams();
        if (isVideoMode) {
            params.leftMargin = screenWidth / 2 - captureModeWidth / 4;
        } else {
            params.leftMargin = screenWidth / 2 - captureModeWidth * 3 / 4;
        }
        captureModeLayout.setLayoutParams(params);
    }

    /**
     * Binding to CaptureAudioService. On connect it hands over the selected music and sets
     * directPlay, which the recording start thread waits on together with prepared; if recording
     * has already begun it starts playback right away.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Logger.info("CameraActivity", "onServiceConnected =============绑定成功============");

            audioService = ((CaptureAudioService.LocalBinder) service).getService();
            CaptureAudioService.directPlay = true;
            if (audioService != null) {
                audioService.setSoundEntity(selectedMusic);
                if (isRecording) {
                    audioService.startPlay();
                }
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Logger.info("CameraActivity", "onServiceDisconnected=============断开绑定============");
            audioService = null;
        }
    };

    Camera.ShutterCallback myShutterCallback = new Camera.ShutterCallback() {

        @Override
        public void onShutter() {
            Logger.info("CameraActivity", "myShutterCallback:onShutter...");

        }
    };
    Camera.PictureCallback myRawCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            Logger.info("CameraActivity", "myRawCallback:onPictureTaken...");
        }
    };
    /**
     * Photo result handler. It decodes the JPEG, stops the preview, saves the bitmap at quality
     * 100 as a time-stamped file in the camera folder, records it with the current filter index
     * and a null sound, then restarts the preview and clears isCapturing so the shutter button
     * works again.
     */
    Camera.PictureCallback myJpegCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            Logger.info("CameraActivity", "myJpegCallback:onPictureTaken...");
            Thread mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                }
            });
            Bitmap b = null;
            if (null != data) {
                b = BitmapFactory.decodeByteArray(data, 0, data.length);
                camera.stopPreview();
            }


            if (b != null) {
                String folder_path = FileManager.getCameraDir(3);
                File folder = new File(folder_path);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                String path = folder_path + "VideoShow_" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ".jpg";
                FileUtil.saveBitmap(b, path, 100);
                // The contains check keeps one list entry per path, so two shots that produce the
                // same timestamped name are stored once.
                if (FileUtil.isFileValid(path) && !capturedPaths.contains(path)) {
                    capturedPaths.add(path);
                    capturedFilters.add(new Integer(filterIndex));
                    //拍照不带音乐
                    capturedSounds.add(null);
                }
            }

            camera.startPreview();
            isCapturing = false;
        }
    };
    private boolean isCapturing;

    /**
     * Alternate picture handler that only decodes the data and restarts the preview; it saves
     * nothing.
     */
    Camera.PictureCallback myPictureCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            BitmapFactory.decodeByteArray(data, 0, data.length);
            camera.stopPreview();

            camera.startPreview();
            isPreviewing = true;
        }
    };


    /**
     * Pinch state: touchMode 2 means two fingers started far enough apart to zoom,
     * lastPinchDistance is the distance at the last applied step, and isZoomGesture becomes true
     * once the pinch passes zoomMinDistance.
     */
    private PointF touchDownPoint = new PointF();
    private int touchMode = 0;
    private float lastPinchDistance = 1;
    private boolean isZoomGesture = false;
    /**
     * Pinch thresholds in pixels derived from the screen size. For a size of 1080 the pinch must
     * change by 36 px before zooming starts, and each further 18 px is one zoom step.
     */
    private final int zoomMinDistance = VideoEditorApplication.getScreenSize(this, true) / 30;
    private final int zoomStepDistance = VideoEditorApplication.getScreenSize(this, true) / 60;

    private static Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean b, Camera camera) {
        }
    };

    /**
     * Sensor callback that snaps the raw angle to the nearest right angle: 100 gives (145)/90*90 =
     * 90, and 330 gives 375/90*90 = 360, which %360 makes 0. The angle maps to an Orientation
     * where 0 and 180 are both PORTRAIT. When the orientation changes and no rotation is in
     * progress, the views rotate and the isRotating lock is released one second later.
     */
    OrientationDetector.OrientationListener orientationCallback = new OrientationDetector.OrientationListener() {
        @Override
        public void onAngleChanged(int angle) {
            Logger.info("CameraActivity", "onOrientationChanged-1:" + angle);
            rotationDegrees = (angle + 45) / 90 * 90 % 360;
            Logger.info("CameraActivity", "onOrientationChanged-2:" + rotationDegrees);
            Orientation orientation = Orientation.PORTRAIT;
            switch (rotationDegrees) {
                case 0:
                    orientation = Orientation.PORTRAIT;
                    break;
                case 90:
                    orientation = Orientation.LANDSCAPE_REVERSE;
                    break;
                case 180:
                    orientation = Orientation.PORTRAIT;
                    break;
                case 270:
                    orientation = Orientation.LANDSCAPE;
                    break;
            }

            if (deviceOrientation != orientation) {
                if (!isRotating) {
                    // The angle passed to rotateViews comes from the orientation being left,
                    // before deviceOrientation is overwritten: 270 for LANDSCAPE, 90 for
                    // LANDSCAPE_REVERSE, otherwise 0.
                    int rotation = 0;
                    switch (deviceOrientation) {
                        case LANDSCAPE:
                            rotation = 270;
                            break;
                        case LANDSCAPE_REVERSE:
                            rotation = 90;
                            break;
                        default:
                            rotation = 0;
                            break;
                    }

                    deviceOrientation = orientation;
                    isRotating = true;
                    rotateViews(deviceOrientation, rotation);
                    if (zoomHideHandler != null) {
                        zoomHideHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isRotating = false;
                            }
                        }, 1000);
                    }

                }
            }
        }
    };

    /**
     * Zoom ratios of the open camera in hundredths (100 means 1.0x), loaded lazily by stepZoom.
     * zoomIndex is the current position in that list and currentZoom is the rounded ratio last
     * applied.
     */
    List<Integer> zoomRatios = null;
    int zoomIndex = 0;
    float currentZoom = 1f;

    /**
     * Logs each supported size, mode and frame-rate list of the camera through CameraUtil;
     * startCameraPreview calls it only when Logger.enabled.
     */
    public static void logCameraParameters(Camera.Parameters parameters) {
        CameraUtil.logSizeList(parameters.getSupportedVideoSizes(), "VideoSizes");
        CameraUtil.logSizeList(parameters.getSupportedPreviewSizes(), "PreviewSizes");
        CameraUtil.logSizeList(parameters.getSupportedPictureSizes(), "PictureSizes");
        CameraUtil.logSizeList(parameters.getSupportedJpegThumbnailSizes(), "JpegThumbnailSizes");

        CameraUtil.logStringList(parameters.getSupportedFocusModes(), "FocusModes");
        CameraUtil.logStringList(parameters.getSupportedFlashModes(), "FlashModes");
        CameraUtil.logStringList(parameters.getSupportedSceneModes(), "SceneModes");
        CameraUtil.logStringList(parameters.getSupportedWhiteBalance(), "WhiteBalance");
        CameraUtil.logStringList(parameters.getSupportedColorEffects(), "ColorEffects");
        CameraUtil.logStringList(parameters.getSupportedAntibanding(), "Antibanding");

        CameraUtil.logIntegerList(parameters.getSupportedPreviewFrameRates(), "PreviewFrameRates");
    }

    /**
     * 获取当前摄像头可用的放大倍数数组
     *
     * @return
     */
    private List<Integer> getZoomRatios() {
        // Returns null when there is no camera, no parameters, no zoom support, or when reading
        // them throws, so callers treat null as "zoom unavailable".
        if (camera == null) {
            return null;
        }
        Camera.Parameters parameters = null;
        try {
            parameters = camera.getParameters();
            if (parameters == null) {
                return null;
            }
            Logger.info("CameraActivity", "CameraActivity.getZoomRationArr"
                    + " zoomSupport:" + parameters.isZoomSupported()
                    + " smoothZoomSupport:" + parameters.isSmoothZoomSupported());
            if (!parameters.isZoomSupported()) {
                return null;
            }
            Logger.info("CameraActivity", "CameraActivity.getZoomRationArr"
                    + " zoom:" + parameters.getZoom()
                    + " maxZoom:" + parameters.getMaxZoom()
                    + " zoomRatios:" + parameters.getZoomRatios());
            return parameters.getZoomRatios();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Main-thread handler. Message 0 hides the zoom label, and it is also used throughout to post
     * UI work from worker threads and for delayed tasks; onDestroy clears it and sets it to null,
     * so callers check it for null first.
     */
    @SuppressLint("HandlerLeak")
    Handler zoomHideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (zoomLayout != null) {
                    if (zoomLayout.getVisibility() == View.VISIBLE) {
                        zoomLayout.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    };

    /**
     * 设置当前摄像头放大倍数
     *
     * @param value
     * @return
     */
    private boolean setZoom(int value) {
        // The value is an index into zoomRatios, not a ratio. It uses smooth zoom when the camera
        // supports it and a direct parameter set otherwise, then shows the ratio label for 2.5 s
        // by replacing any pending hide message 0.
        Logger.info("CameraActivity", "CameraActivity.setZoom value:" + value);
        if (camera == null) {
            return false;
        }
        Camera.Parameters parameters = null;
        try {
            parameters = camera.getParameters();
            if (parameters == null) {
                return false;
            }
            Logger.info("CameraActivity", "CameraActivity.setZoom"
                    + " zoomSupport:" + parameters.isZoomSupported()
                    + " smoothZoomSupport:" + parameters.isSmoothZoomSupported());
            if (!parameters.isZoomSupported()) {
                return false;
            }
            Logger.info("CameraActivity", "CameraActivity.setZoom"
                    + " beforeZoom:" + parameters.getZoom()
                    + " maxZoom:" + parameters.getMaxZoom()
                    + " zoomRatios:" + parameters.getZoomRatios());
            if (parameters.isSmoothZoomSupported()) {
                camera.startSmoothZoom(value);
            } else {
                parameters.setZoom(value);
                camera.setParameters(parameters);
            }
            if (zoomLayout.getVisibility() != View.VISIBLE) {
                zoomLayout.setVisibility(View.VISIBLE);
            }
            zoomHideHandler.removeMessages(0);
            // Reads the label from the cached zoomRatios list, so stepZoom must have loaded that
            // list before this call.
            zoomText.setText("x" + MathUtil.roundFloat(zoomRatios.get(value) / 100.0f, 1, 4));
            zoomHideHandler.sendEmptyMessageDelayed(0, 2500);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 按步长指定放大和缩小摄像头倍数
     *
     * @param zoomOut         是否放大
     * @param setParameters   否设置摄像头参数
     * @return 是否放大和缩小摄像头倍数成功
     */
    private boolean stepZoom(boolean zoomOut, boolean setParameters) {
        // Moves zoomIndex one visible step, skipping neighbouring ratios that round to the same
        // shown value. Example: ratios 100, 102, 110 (shown as rounded by MathUtil.roundFloat) may
        // skip 102 if it rounds like 100. With setParameters false only the index and currentZoom
        // move, so a pinch can advance several steps and apply the camera once.
        if (zoomRatios == null) {
            zoomRatios = getZoomRatios();
        }
        if (zoomRatios != null) {
            if (zoomOut) {
                while (zoomIndex < zoomRatios.size() - 1) {
                    float tmpZoom = MathUtil.roundFloat(zoomRatios.get(++zoomIndex) / 100.0f, 1, 4);
                    if (currentZoom != tmpZoom) {
                        currentZoom = tmpZoom;
                        break;
                    }
                }
                // At the top of the list the loop does not move, so the last index is applied
                // again; the same holds at index 0 when zooming in.
                if (zoomIndex <= zoomRatios.size() - 1 && setParameters) {
                    return setZoom(zoomIndex);
                }
                return false;
            }
            while (zoomIndex > 0) {
                zoomIndex--;
                float tmpZoom = MathUtil.roundFloat(zoomRatios.get(zoomIndex) / 100.0f, 1, 4);
                if (currentZoom != tmpZoom) {
                    currentZoom = tmpZoom;
                    break;
                }
            }
            if (zoomIndex >= 0 && setParameters) {
                return setZoom(zoomIndex);
            }
            return false;
        }
        return false;
    }

    /**
     * Euclidean distance between the first two pointers.
     */
    private static float getPointerDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        if (x < 0) x = -x;
        float y = event.getY(0) - event.getY(1);
        if (y < 0) y = -y;

        return (float) Math
                .sqrt(x * x + y * y);
    }

    /**
     * 点击或者双指触摸触发聚焦或缩放操作
     *
     * @param event
     */
    public void focusOnTouch(MotionEvent event) {
        // Drives tap-to-focus and pinch-zoom from touches on the GL container. A lift of the last
        // finger focuses at that point; a second finger arms pinch mode if the fingers are more
        // than 10 px apart; moves then convert the change in distance into zoom steps.
        Logger.info("CameraActivity", "CameraActivity.focusOnTouch begin~");
        if (camera == null) {
            return;
        }

        int action = event.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                isZoomGesture = false;
                touchDownPoint.x = event.getX();
                touchDownPoint.y = event.getY();
                Logger.info("CameraActivity", "CameraActivity.focusOnTouch ACTION_DOWN~(" + event.getX() + "," + event.getY() + ")");

                break;
            case MotionEvent.ACTION_UP:
                Logger.info("CameraActivity", "CameraActivity.focusOnTouch ACTION_UP~(" + event.getX() + "," + event.getY() + ")");
                autoFocusAt(event);

                touchMode = 0;

                isZoomGesture = false;

                break;
            case MotionEvent.ACTION_POINTER_DOWN:

                Logger.info("CameraActivity", "CameraActivity.focusOnTouch ACTION_POINTER_DOWN~(" + event.getX() + "," + event.getY() + ")");

                isZoomGesture = false;
                if (event.getPointerCount() == 2) {
                    lastPinchDistance = getPointerDistance(event);

                    if (lastPinchDistance > 10) {
                        touchMode = 2;
                        WindowHelper.reportEvent(this, "CAMERA_SHOOT_ZOOM");
                    }
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                Logger.info("CameraActivity", "CameraActivity.focusOnTouch ACTION_POINTER_UP~(" + event.getX() + "," + event.getY() + ")");

                touchMode = 0;
                isZoomGesture = false;
                break;
            case MotionEvent.ACTION_MOVE:

                Logger.info("CameraActivity", "CameraActivity.focusOnTouch ACTION_MOVE~(" + event.getX() + "," + event.getY() + ")");

                if (touchMode == 2 && event.getPointerCount() == 2) {
                    float newDist = getPointerDistance(event);
                    float distGap = newDist - lastPinchDistance;

                    Logger.info("CameraActivity", "CameraActivity.focusOnTouch newDist:" + newDist + " oldDist:" + lastPinchDistance + " distGap:" + distGap);
                    if (Math.abs(distGap) >= zoomMinDistance) {
                        isZoomGesture = true;
                    }
                    if (isZoomGesture) {
                        if (Math.abs(distGap) >= zoomStepDistance) {
                            // Example: with an 18 px step and a 60 px gap, 3 steps are taken. The
                            // first two only move the index and the last applies it to the camera.
                            // The baseline then resets to the new distance, so any leftover pixels
                            // are dropped.
                            int zoomStepCount = (int) Math.abs(distGap) / zoomStepDistance;

                            // 只在最后一步设置摄像头参数
                            if (distGap > 0) {
                                int i = zoomStepCount;
                                for (; i > 0; i--) {
                                    if (i == 1) {
                                        stepZoom(true, true);
                                    } else {
                                        stepZoom(true, false);
                                    }
                                }
                            } else {
                                int i = zoomStepCount;
                                for (; i > 0; i--) {
                                    if (i == 1) {
                                        stepZoom(false, true);
                                    } else {
                                        stepZoom(false, false);
                                    }
                                }
                            }
                            lastPinchDistance = newDist;
                        }
                    }
                }
                break;
        }
    }

    /**
     * 在点击位置对焦和测光
     *
     * @param event
     */
    private void autoFocusAt(MotionEvent event) {
        // Sets a focus area and a 1.5× larger metering area around the touch, each with the
        // maximum weight 1000, but only when FOCUS_MODE_AUTO is supported and the camera reports
        // support for focus or metering areas. It then cancels any running autofocus and starts a
        // new cycle. Any exception from the camera is caught and logged.
        try {
            Camera.Parameters params = camera.getParameters();
            if (params == null) {
                return;
            }

            List<String> focusModes = params.getSupportedFocusModes();
            if (focusModes != null && focusModes.size() != 0) {
                if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                /*
                应该同时设置focus与meteringArea
                设置meteringArea时，聚焦点的范围应该要更大一些，否则测光效果可能因为聚焦范围太小变得不明显
                 */
                    Rect focusRect = calculateFocusRect(event.getRawX(), event.getRawY(), 1f);
                    Rect meteringRect = calculateFocusRect(event.getRawX(), event.getRawY(), 1.5f);

                    if (params.getMaxNumFocusAreas() > 0) {
                        List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
                        focusAreas.add(new Camera.Area(focusRect, 1000));
                        params.setFocusAreas(focusAreas);
                    }
                    if (params.getMaxNumMeteringAreas() > 0) {
                        List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
                        meteringAreas.add(new Camera.Area(meteringRect, 1000));
                        params.setMeteringAreas(meteringAreas);
                    }

                    camera.setParameters(params);
                    // set the focus mode
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    // start the autofocus operation
                    camera.cancelAutoFocus();

                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    camera.autoFocus(autoFocusCallback);
                    camera.setParameters(params);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 返回拍照结果到上一页
     */
    private void returnCapturedResult() {
        // Sends the three parallel capture lists (and the chosen music when set) back with result
        // code 11090, sets EditorChooseActivityTab.returnToCapture, then leaves through
        // onBackPressed so the camera is released.
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        EditorChooseActivityTab.returnToCapture = true;
        bundle.putStringArrayList("capture_data_path", capturedPaths);
        bundle.putIntegerArrayList("capture_data_filter", capturedFilters);
        bundle.putSerializable("capture_data_sound", (Serializable) capturedSounds);
        if (selectedMusic != null) {
            data.putExtra("item", selectedMusic);
        }
        data.putExtras(bundle);
        setResult(11090, data);
        onBackPressed();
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
     * 计算触摸点对应的对焦区域，坐标范围为 -1000 到 1000
     */
    private Rect calculateFocusRect(float x, float y, float coefficient) {
        // Maps raw screen coordinates to the camera's -1000..1000 area space using the current
        // preview size, then centres a square of 300 × coefficient on that point. Example: preview
        // width 1920 and x 960 give 0, and with coefficient 1 the left edge becomes clamp(0-150) =
        // -150 and the right edge 150. Only left and top are clamped, so the square keeps its full
        // size.
        int areaSize = Float.valueOf(coefficient * 300).intValue();
        int left = (int) (x / getPreviewSize2().width * 2000 - 1000);

        int top = (int) (y / getPreviewSize2().height * 2000 - 1000);

        left = clamp(left - areaSize / 2, -1000, 1000);
        top = clamp(top - areaSize / 2, -1000, 1000);
        RectF rectF = new RectF(left, top, left + areaSize, top + areaSize);
        Rect rect = new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math.round(rectF.bottom));

        return rect;
    }

    /**
     * 可选的图片分辨率
     */
    List<Camera.Size> pictureSizeOptions = new ArrayList<>();

    /**
     * Builds the photo size choices into pictureSizeOptions and returns "W×H" labels. With more
     * than three supported sizes it takes up to three sizes chosen by CameraUtil.chooseSizeWithin
     * for a fixed list of standard resolutions, skipping heights already picked. Otherwise, or if
     * that yields nothing, it uses every supported size. In that fallback the labels include
     * duplicate heights that the options list skips, so labels and options can differ in length.
     */
    private List<String> getPictureSizeLabels() {
        List<String> options = new ArrayList<String>();

        int pictureSizeCount = pictureSizes.size();

        int[][] STANDARD_T_PHOTO_DPI = {{3264, 2448}, {2592, 1944}, {2048, 1536}, {1920, 1080}, {1280, 720}, {720, 480}, {640, 480}
                , {480, 320}, {352, 288}, {320, 240}, {176, 144}};
        pictureSizeOptions.clear();
        //添加指定的清晰度
        if (3 < pictureSizeCount) {
            for (int i = 0, count = 0, base = STANDARD_T_PHOTO_DPI.length; i < base; i++) {
                Camera.Size size = CameraUtil.chooseSizeWithin(pictureSizes, STANDARD_T_PHOTO_DPI[i][0], STANDARD_T_PHOTO_DPI[i][1]);
                if (!containsSize(pictureSizeOptions, size, false)) {
                    pictureSizeOptions.add(size);
                    if (++count >= 3) {
                        break;
                    }
                }
            }
        }

        //添加摄像头支持的清晰度数据
        if (pictureSizeOptions.size() <= 0) {
            for (int i = 0, base = pictureSizeCount; i < base; i++) {
                Camera.Size size = pictureSizes.get(i);
                if (!containsSize(pictureSizeOptions, size, false)) {
                    pictureSizeOptions.add(size);
                }
                options.add(size.width + "×" + size.height);
            }
        } else {
            for (int i = 0, base = pictureSizeOptions.size(); i < base; i++) {
                Camera.Size size = pictureSizeOptions.get(i);
                options.add(size.width + "×" + size.height);
            }
        }

        return options;
    }

    /*
    可选的视频清晰度
     */
    List<Camera.Size> previewSizeOptions = new ArrayList<>();

    /**
     * Same selection as getPictureSizeLabels but for video sizes and a preset list that starts at
     * 1280×720. Its first option becomes the default video size in startCameraPreview.
     */
    private List<String> getPreviewSizeLabels() {
        List<String> options = new ArrayList<String>();

        int videoSizeCount = videoSizes.size();
        int[][] PRESET_SUBSECTION = {
                {1280, 720}, {864, 480}, {800, 480},
                {720, 480}, {640, 480}, {480, 320},
                {352, 288}, {320, 240}, {176, 144}
        };

        previewSizeOptions.clear();
        //添加指定的清晰度
        if (3 < videoSizeCount) {
            for (int i = 0, count = 0, base = PRESET_SUBSECTION.length; i < base; i++) {
                Camera.Size size = CameraUtil.chooseSizeWithin(videoSizes, PRESET_SUBSECTION[i][0], PRESET_SUBSECTION[i][1]);
                if (!containsSize(previewSizeOptions, size, false)) {
                    previewSizeOptions.add(size);
                    if (++count >= 3) {
                        break;
                    }
                }
            }
        }

        //添加摄像头支持的清晰度数据
        if (previewSizeOptions.size() <= 0) {
            for (int i = 0, base = videoSizeCount; i < base; i++) {
                Camera.Size size = videoSizes.get(i);
                if (!containsSize(previewSizeOptions, size, false)) {
                    previewSizeOptions.add(size);
                }
                options.add(size.width + "×" + size.height);
            }
        } else {
            for (int i = 0, base = previewSizeOptions.size(); i < base; i++) {
                Camera.Size size = previewSizeOptions.get(i);
                options.add(size.width + "×" + size.height);
            }
        }

        return options;
    }

    /*
    判断待添加的size是否已经添加
     */
    private boolean containsSize(List<Camera.Size> list, Camera.Size newSize, boolean matchWidth) {
        // With matchWidth false a size counts as present when any entry has the same height. With
        // true, the loop stops at the first entry of equal height and reports whether that entry's
        // width also matches. An empty or null list reports false.
        if (list == null || list.size() == 0) {
            return false;
        }
        boolean exists = false;
        for (int i = 0, base = list.size(); i < base; i++) {
            Camera.Size size = list.get(i);
            if (newSize.height == size.height) {
                if (matchWidth) {
                    exists = newSize.width == size.width;
                } else {
                    exists = true;
                }
                break;
            }
        }
        return exists;
    }

    /**
     * 重置相机相关的信息
     */
    void resetCameraState() {
        // Returns to the camera chosen by CameraUtil.findCameraId(0), marks preview and surface as
        // not ready, turns flash state off, and empties the clip duration map that
        // saveRecordedVideo fills.
        cameraIndex = CameraUtil.findCameraId(0);
        isPreviewing = false;
        surfaceReady = false;

        flashOn = false;
        ResourceIndexAdapter.nameToIndex.clear();
    }

    /*
    移除在 1088 之后出现的第一个 1080 分辨率
     */
    public void removeMisalignedSize(List<Camera.Size> sizeList) {
        // Drops the first 1080-high size found after a 1088-high one. Example: heights [1088,
        // 1080, 720] lose the entry at index 1. A 1080 before any 1088 is kept, and at most one
        // entry is removed.
        if (sizeList == null) {
            return;
        }

        boolean has1088 = false;

        int count = sizeList.size();
        int index = -1;
        for (int i = 0; i < count; i++) {
            Camera.Size size = sizeList.get(i);
            if (size.height == 1088) {
                has1088 = true;
            } else if (size.height == 1080 && has1088) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            sizeList.remove(index);
        }
    }

    /*
    开始预览
     */
    public synchronized boolean startCameraPreview(SurfaceTexture surface) {
        // Runs on the UI thread and on worker threads, hence synchronized. It does nothing while
        // recording, leaving or switching. A call while a preview is already running sets and
        // clears the switch flag and returns false without touching the camera. It returns true
        // only after the camera has been configured and started.
        if (!isRecording && !isLeaving && !isSwitchingCamera) {
            isSwitchingCamera = true;
            boolean wasPreviewing = isPreviewing;
            if (!wasPreviewing) {
                if (camera != null) {
                    if (wasPreviewing) {
                        camera.stopPreview();
                    }
                    camera.release();
                    camera = null;
                }
                // The camera may be null here (open failed); that case is handled after the
                // configuration block.
                camera = CameraUtil.openCamera(cameraIndex);
            }
            if (!isPreviewing && camera != null) {
                Camera.Parameters parameters = null;
                try {
                    parameters = camera.getParameters();

                    if (Logger.enabled) {
                        logCameraParameters(parameters);
                    }

                    videoSizes = parameters.getSupportedVideoSizes();
                    if (videoSizes == null || videoSizes.size() == 0) {
                        videoSizes = parameters.getSupportedPreviewSizes();
                    }

                    Collections.sort(videoSizes, new CameraSizeComparator(-1));
                    removeMisalignedSize(videoSizes);

                    pictureSizes = parameters.getSupportedPictureSizes();
                    Collections.sort(pictureSizes, new CameraSizeComparator(-1));

                    initPreviewSizes();
                    initPictureSizes();

                    // The stored "W×H" choice overrides the default first option; a stored value
                    // without "×" keeps the default. The same applies to the photo size below.
                    String videoDpi = AppPrefs.getCaptureSelectVideoDpi(this, cameraIndex);

                    // previewSizeOptions and pictureSizeOptions were just filled by
                    // initPreviewSizes and initPictureSizes, so index 0 is their first choice.
                    if (videoDimension == null) {
                        videoDimension = new Dimension(previewSizeOptions.get(0).width, previewSizeOptions.get(0).height);
                    } else {
                        videoDimension.setSize(previewSizeOptions.get(0).width, previewSizeOptions.get(0).height);
                    }

                    if (videoDpi.contains("×")) {
                        String[] videoDimensions = videoDpi.split("×");
                        int viedeoWidth = Integer.parseInt(videoDimensions[0]);
                        int videoHeight = Integer.parseInt(videoDimensions[1]);
                        videoDimension.setSize(viedeoWidth, videoHeight);
                    }

                    String photoDpi = AppPrefs.getCaptureSelectPhotoDpi(this, cameraIndex);

                    if (photoDimension == null) {
                        photoDimension = new Dimension(pictureSizeOptions.get(0).width, pictureSizeOptions.get(0).height);
                    } else {
                        photoDimension.setSize(pictureSizeOptions.get(0).width, pictureSizeOptions.get(0).height);
                    }

                    if (photoDpi.contains("×")) {
                        String[] photoDimensions = photoDpi.split("×");
                        int photoWidth = Integer.parseInt(photoDimensions[0]);
                        int photoHeight = Integer.parseInt(photoDimensions[1]);
                        photoDimension.setSize(photoWidth, photoHeight);
                    }

                    List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
                    Collections.sort(previewSizes, new CameraSizeComparator(-1));
                    // The preview size is chosen separately from the recording size, bounded by
                    // the screen sides and 720, and is the size calculateFocusRect maps touches
                    // against.
                    Camera.Size videoSize = CameraUtil.chooseBestPreviewSize(previewSizes, minScreenSize, maxScreenSize, 720);
                    parameters.setPreviewSize(videoSize.width, videoSize.height);

                    camera.setParameters(parameters);


                    // Display rotation is 90 degrees except for two device models matched by name,
                    // which get per-facing values.
                    if (DeviceUtil.getModel().contains("Nexus 5X")) {
                        Camera.CameraInfo info = new Camera.CameraInfo();
                        Camera.getCameraInfo(cameraIndex, info);
                        if (info.facing == 1) {
                            setCameraDisplayOrientation(90, camera);
                        } else {
                            setCameraDisplayOrientation(270, camera);
                        }
                    } else if (DeviceUtil.getModel().contains("Nexus 6P")) {
                        Camera.CameraInfo info = new Camera.CameraInfo();
                        Camera.getCameraInfo(cameraIndex, info);
                        if (info.facing == 1) {
                            setCameraDisplayOrientation(270, camera);
                        } else {
                            setCameraDisplayOrientation(90, camera);
                        }
                    } else {
                        setCameraDisplayOrientation(90, camera);
                    }
                    // These locals shadow the fields with the same values; the preview size is
                    // clipped to them before the swapped outputSize is stored.
                    int maxScreenSize = Math.max(screenWidth, screenHeight);
                    int minScreenSize = Math.min(screenWidth, screenHeight);
                    videoSize.width = Math.min(videoSize.width, maxScreenSize);
                    videoSize.height = Math.min(videoSize.height, minScreenSize);
                    outputSize = new Dimension(videoSize.height, videoSize.width);

                    // The texture must be attached before startPreview; scene and focus modes are
                    // applied after the preview has started.
                    camera.setPreviewTexture(surface);
                    updateFlashLightMode(flashOn);

                    camera.startPreview();
                    setBestSceneMode(parameters);

                    setBestFocusMode(parameters);
                } catch (Exception e) {
                    // On failure the preview is marked as running and the switch flag is cleared
                    // so later calls are not locked out. A toast is posted to the main thread
                    // because this can run on a worker thread.
                    e.printStackTrace();
                    isPreviewing = true;
                    isSwitchingCamera = false;
                    zoomHideHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showResText(R.string.camera_no_camera_permission_tip);
                        }
                    });
                    return false;
                }

                isPreviewing = true;
                isSwitchingCamera = false;
                return true;
            }
            // The camera could not be opened; the screen shows a toast and leaves with
            // RESULT_CANCELED on the main thread.
            if (camera == null) {
                isPreviewing = false;
                zoomHideHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showResText(R.string.camera_no_camera_permission_tip);
                        setResult(Activity.RESULT_CANCELED);
                        onBackPressed();
                    }
                });
            }
            isSwitchingCamera = false;
        }
        return false;
    }

    public static void setCameraDisplayOrientation(int rotation, Camera camera) {
        camera.setDisplayOrientation(rotation);
    }

    /**
     * Called from outside the activity when the preview texture exists; setting surfaceReady
     * releases the wait thread started in onWindowFocusChanged.
     */
    public static void setSurfaceTexture(SurfaceTexture surface) {
        surfaceTexture = surface;
        surfaceReady = true;
    }

    /**
     * Snaps an angle in [-360, 360) to 0/90/180/270. Negative input is first brought into range:
     * -30 becomes 330, which maps to 0. 100 maps to 90 and 200 to 180; exactly 0 matches no branch
     * and is returned unchanged.
     */
    public int roundToRightAngle(int angle) {
        if (angle < 0) {
            angle += 360;
            angle %= 360;
        }
        if ((angle > 0 && angle <= 45) || angle > 315) {
            angle = 0;
        } else if (angle > 45 && angle <= 135) {
            angle = 90;
        } else if (angle > 135 && angle <= 225) {
            angle = 180;
        } else if (angle > 225 && angle <= 315) {
            angle = 270;
        }
        return angle;
    }

    /**
     * 计算录制视频的旋转角度，第二个值只在前置摄像头时使用
     */
    public int[] getCameraDisplayOrientation(int cameraId, Camera camera) {
        // Combines the sensor mounting angle with the current device rotation. Front camera: index
        // 1 is (orientation + degrees) % 360 and index 0 its mirror (360 - x) % 360, e.g. 270 and
        // 180 give 90 and 270. Back camera: index 0 is (orientation - degrees + 360) % 360 and
        // index 1 stays 0. Both are then snapped to right angles.
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = rotationDegrees;
        Logger.info("CameraActivity", "getCameraDisplayOrientation degrees:" + degrees);
        int[] result = new int[2];
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result[0] = (info.orientation + degrees) % 360;
            result[1] = result[0];
            result[0] = (360 - result[0]) % 360;
        } else {
            result[0] = (info.orientation - degrees + 360) % 360;
        }
        Logger.info("CameraActivity", "getCameraDisplayOrientation result[" + result[0] + "," + result[1] + "]");
        result[0] = roundToRightAngle(result[0]);
        result[1] = roundToRightAngle(result[1]);
        Logger.info("CameraActivity", "getCameraDisplayOrientation result2[" + result[0] + "," + result[1] + "]");
        return result;
    }

    /**
     * 按设备方向旋转界面控件
     */
    private void rotateViews(Orientation orientation, int rotation) {
        // The side buttons animate only while the bottom bar is visible, and the filter list items
        // rotate only while the bar is hidden and the list is shown (the toolbox popup case). The
        // duration and zoom labels get orientation-specific top margins.
        backButton.setOrientation(orientation, true);
        switchCameraButton.setOrientation(orientation, true);
        boolean bottomVisible = bottomLayout.getVisibility() == View.VISIBLE;
        materialButton.setOrientation(orientation, bottomVisible);
        filterButton.setOrientation(orientation, bottomVisible);
        pipButton.setOrientation(orientation, bottomVisible);
        musicButton.setOrientation(orientation, bottomVisible);
        ((FilterAdapter) fxListView.getAdapter()).setOrientation(orientation, rotation,
                !bottomVisible && fxListView.getVisibility() == View.VISIBLE);
        int floatTitleMargin = getResources().getDimensionPixelSize(R.dimen.capture_float_title_margin);
        int zoomMargin = getResources().getDimensionPixelSize(R.dimen.capture_zoom_margin);
        int floatMarginTop = getResources().getDimensionPixelSize(R.dimen.capture_float_margin_top);
        int floatMargin = getResources().getDimensionPixelSize(R.dimen.capture_float_margin);
        RelativeLayout.LayoutParams durationParams = (RelativeLayout.LayoutParams) durationLayout.getLayoutParams();
        RelativeLayout.LayoutParams zoomParams = (RelativeLayout.LayoutParams) zoomLayout.getLayoutParams();
        int dpiWidth = getResources().getDimensionPixelSize(R.dimen.capture_float_dpi_width);
        getResources().getDimensionPixelSize(R.dimen.capture_float_dpi_height);
        RelativeLayout.LayoutParams dpiParams = new RelativeLayout.LayoutParams(dpiWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        switch (orientation) {
            case PORTRAIT:
                durationParams.topMargin = floatMarginTop;
                zoomParams.topMargin = zoomMargin;
                dpiParams.topMargin = floatMarginTop;
                dpiParams.rightMargin = floatMargin;
                dpiParams.leftMargin = 0;
                dpiParams.bottomMargin = 0;
                dpiParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                dpiParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
            case LANDSCAPE:
                durationParams.topMargin = floatMarginTop;
                zoomParams.topMargin = floatMarginTop;
                dpiParams.topMargin = floatMargin;
                dpiParams.leftMargin = floatTitleMargin;
                dpiParams.rightMargin = 0;
                dpiParams.bottomMargin = 0;
                dpiParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                dpiParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
            case LANDSCAPE_REVERSE:
                durationParams.topMargin = floatMarginTop;
                zoomParams.topMargin = floatMarginTop;
                dpiParams.rightMargin = floatTitleMargin;
                dpiParams.bottomMargin = floatMargin;
                dpiParams.topMargin = 0;
                dpiParams.leftMargin = 0;
                dpiParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                dpiParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
            default:
                break;
        }
        durationLayout.setLayoutParams(durationParams);
        zoomLayout.setLayoutParams(zoomParams);
        recRotateLayout.setOrientation(orientation);
    }

    /**
     * 设置闪光灯模式，返回实际生效的模式
     *
     * @param on
     * @return
     */
    private String applyFlashMode(boolean on) {
        // Prefers torch, then on, then red-eye when turning on; turning off uses off. After
        // setting, it reads back the mode the camera actually accepted and sets flashOn from it.
        // It returns null with no camera or no flash modes, and defaultFlashMode when no on-mode
        // exists.
        if (camera == null) {
            return null;
        }

        String flashMode = null;
        try {
            Camera.Parameters params = camera.getParameters();
            supportedFlashModes = params.getSupportedFlashModes();

            if (supportedFlashModes == null || supportedFlashModes.size() == 0) {
                return null;
            }

            if (on) {
                if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                    flashMode = Camera.Parameters.FLASH_MODE_TORCH;
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                } else if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                    flashMode = Camera.Parameters.FLASH_MODE_ON;
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                } else if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_RED_EYE)) {
                    flashMode = Camera.Parameters.FLASH_MODE_RED_EYE;
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_RED_EYE);
                } else {
                    flashMode = defaultFlashMode;
                }
            } else {
                flashMode = Camera.Parameters.FLASH_MODE_OFF;
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }

            camera.setParameters(params);
            if (!flashMode.equals(defaultFlashMode)) {
                params = camera.getParameters();
                flashMode = params.getFlashMode();
            }

            if (flashMode.equals(Camera.Parameters.FLASH_MODE_TORCH)
                    || flashMode.equals(Camera.Parameters.FLASH_MODE_ON)
                    || flashMode.equals(Camera.Parameters.FLASH_MODE_RED_EYE)
                    ) {

                camera.setParameters(params);
                flashOn = true;
            } else {
                flashOn = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return flashMode;
    }

    int flashIconRes;

    /**
     * 设置闪光灯模式，一秒后再次设置并更新图标
     *
     * @param on
     */
    private String updateFlashLightMode(final boolean on) {
        //上一次设置未完成时直接返回
        if (flashUpdating) {
            return flashModeBusy;
        }

        flashUpdating = true;
        String flashMode = applyFlashMode(on);
        Logger.info("CameraActivity", "setFlashLightModeUI flashMode:" + flashMode);
        if (zoomHideHandler != null) {
            zoomHideHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (camera != null) {
                        String flashMode = applyFlashMode(on);
                        Logger.info("CameraActivity", "setFlashLightModeUI flashMode:" + flashMode);
                        if (flashMode != null && (flashMode.equals(Camera.Parameters.FLASH_MODE_TORCH)
                                || flashMode.equals(Camera.Parameters.FLASH_MODE_ON)
                                || flashMode.equals(Camera.Parameters.FLASH_MODE_RED_EYE)
                        )) {
                            flashIconRes = R.drawable.bt_capture_flashlight_open;
                        } else {
                            flashIconRes = R.drawable.bt_capture_flashlight_close;
                        }
                    }
                    flashUpdating = false;
                }
            }, 1000);

        } else {
            flashUpdating = false;
        }

        return flashMode;
    }

    /**
     * Tries focus modes in a fixed priority (auto, continuous video, macro, fixed, infinity,
     * extended depth of field) and keeps the first supported one; only the first three start an
     * autofocus cycle. Example: a camera with continuous video but no auto mode gets continuous
     * video plus autofocus.
     */
    public void setBestFocusMode(Camera.Parameters parameters) {
        if (camera == null) {
            return;
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        boolean setSucc = false;
        boolean needAuto = false;

        if (focusModes == null || focusModes.size() == 0) {
            return;
        }

        for (int i = 0; i < 6; ++i) {
            switch (i) {
                case 0:
                    if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        setSucc = true;
                        needAuto = true;
                    }
                    break;
                case 1:
                    if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                        setSucc = true;
                        needAuto = true;
                    }
                    break;
                case 2:
                    if (focusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
                        setSucc = true;
                        needAuto = true;
                    }
                    break;
                case 3:
                    if (focusModes.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
                        setSucc = true;
                    }
                    break;
                case 4:
                    if (focusModes.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
                        setSucc = true;
                    }
                    break;
                case 5:
                    if (focusModes.contains(Camera.Parameters.FOCUS_MODE_EDOF)) {
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_EDOF);
                        setSucc = true;
                    }
                    break;
            }
            if (setSucc) {
                break;
            }
        }

        if (setSucc) {
            camera.setParameters(parameters);
            if (needAuto) {
                // cancel autofocus
                camera.cancelAutoFocus();
                camera.autoFocus(autoFocusCallback);
            }
        }
    }

    /**
     * Prefers the auto scene mode, then HDR. The parameters are written back even when neither is
     * supported.
     */
    public void setBestSceneMode(Camera.Parameters parameters) {
        if (camera == null) {
            return;
        }
        List<String> sceneModes = parameters.getSupportedSceneModes();

        if (sceneModes == null || sceneModes.size() == 0) {
            return;
        }
        if (sceneModes.contains(Camera.Parameters.SCENE_MODE_AUTO)) {
            parameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
        } else if (sceneModes.contains((Camera.Parameters.SCENE_MODE_HDR))) {
            parameters.setSceneMode(Camera.Parameters.SCENE_MODE_HDR);
        }
        camera.setParameters(parameters);
    }


    /**
     * The parent containers share the click cases of their icons so the larger touch area works
     * too. The mode-strip touch listener feeds the gesture detector and returns false so the
     * buttons still receive their clicks.
     */
    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        recordToggleButton.setOnClickListener(this);
        deleteMusicButton.setOnClickListener(this);

        materialButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        pipButton.setOnClickListener(this);
        musicButton.setOnClickListener(this);
        videoModeButton.setOnClickListener(this);
        photoModeButton.setOnClickListener(this);


        findViewById(R.id.bt_back_parent).setOnClickListener(this);
        findViewById(R.id.bt_switch_shoot_parent).setOnClickListener(this);
        findViewById(R.id.bt_music_parent).setOnClickListener(this);
        findViewById(R.id.bt_pip_parent).setOnClickListener(this);

        fxGlContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return false;
            }
        };

        captureModeLayout.setOnTouchListener(touchListener);
        videoModeButton.setOnTouchListener(touchListener);
        photoModeButton.setOnTouchListener(touchListener);
    }

    /**
     * Builds the filter popup once. Dismissing it brings the bottom bar back. Picking a filter
     * applies it to every clip of mediaDatabase, remembers it as filterIndex for later captures,
     * and rebuilds the ClipManager so the preview shows it.
     */
    private void initToolboxPopup() {
        if (toolboxPopup == null) {
            @SuppressLint("InflateParams") LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.popup_camera_toolbox, null);
            fxListView = (HorizontalListView) layout.findViewById(R.id.list_fx);

            toolboxPopup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            toolboxPopup.setAnimationStyle(R.style.push_bottom_animation);
            toolboxPopup.setFocusable(true);
            toolboxPopup.setTouchable(true);
            toolboxPopup.setOutsideTouchable(true);
            toolboxPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
            toolboxPopup.update();
            toolboxPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    showBottomLayout(true, false);
                }
            });

            ImageButton dismissToolboxButton = (ImageButton) layout.findViewById(R.id.bt_dismiss_toolbox);
            dismissToolboxButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toolboxPopup.dismiss();
                }
            });

            final List<SimpleInf> data = FxManager.getFilterList(this);
            final FilterAdapter adapter = new FilterAdapter(this, data);
            fxListView.setAdapter(adapter);
            fxListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                    adapter.setSelectedPosition(index);
                    if (mediaDatabase != null) {
                        MediaClip clip;
                        List<MediaClip> clipArr = mediaDatabase.getClipArray();
                        for (int i = 0; i < clipArr.size(); i++) {
                            clip = clipArr.get(i);
                            applyFilterToClip(clip, index);
                        }
                    }
                    editorController.setMediaDatabase(mediaDatabase);
                    editorController.rebuild(true, 9);
                }
            });


        }
    }

    /**
     * Index 0 shows the filter list and any other index hides it. The popup is anchored to the
     * bottom with a y offset equal to the part of the decor view below the visible frame, e.g.
     * decor height 2340 and visible bottom 2200 give 140.
     */
    private void showToolbox(int index) {
        if (index == 0) {
            fxListView.setVisibility(View.VISIBLE);
        } else {
            fxListView.setVisibility(View.INVISIBLE);
        }
        showBottomLayout(false, false);

        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int bottomHeight = getWindow().getDecorView().getHeight();
        toolboxPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, bottomHeight - rect.bottom);
    }


    private void initViews() {
        fxGlContainer = (RelativeLayout) findViewById(R.id.rl_fx_openglview);
        fxInitPending = true;

        recordToggleButton = (RotateImageView) findViewById(R.id.bt_toggle);

        backButton = (RotateImageView) findViewById(R.id.bt_back_arrow);
        switchCameraButton = (RotateImageView) findViewById(R.id.bt_switch_shoot);

        recRotateLayout = (RotateViewGroup) findViewById(R.id.rec_rotate_layout);
        recRotateLayout.setRecycle(false);

        durationLayout = (LinearLayout) findViewById(R.id.ln_rec_duration);
        durationLayout.setVisibility(View.INVISIBLE);

        zoomLayout = (LinearLayout) findViewById(R.id.ln_zoom);
        zoomLayout.setVisibility(View.INVISIBLE);

        recMarker = (ImageView) findViewById(R.id.iv_rec_marker);

        durationText = (TextView) findViewById(R.id.tv_duration);
        zoomText = (TextView) findViewById(R.id.tv_zoom);

        navigationLayout = (LinearLayout) findViewById(R.id.ln_navigation);
        bottomLayout = (LinearLayout) findViewById(R.id.ln_bottom);

        pipButton = (RotateImageView) findViewById(R.id.bt_pip);

        musicInfoLayout = (LinearLayout) findViewById(R.id.ll_music_info);
        musicNameText = (TextView) findViewById(R.id.tv_music_name);
        deleteMusicButton = (ImageView) findViewById(R.id.iv_delete_music);

        materialButton = (RotateImageView) findViewById(R.id.bt_material);
        filterButton = (RotateImageView) findViewById(R.id.bt_filter);
        musicButton = (RotateImageView) findViewById(R.id.bt_music);

        captureModeLayout = (LinearLayout) findViewById(R.id.ln_capture_mode);

        videoModeButton = (Button) findViewById(R.id.bt_capture_mode_video);
        photoModeButton = (Button) findViewById(R.id.bt_capture_mode_photo);

        videoModeButton.setSelected(true);
        updateCaptureModeMargin(true);

        // Flash support comes from the system feature list and is checked only while hasFlash is
        // still false.
        if (!hasFlash) {
            FeatureInfo[] features = getPackageManager().getSystemAvailableFeatures();
            for (FeatureInfo f : features) {
                if (PackageManager.FEATURE_CAMERA_FLASH.equals(f.name)) {
                    hasFlash = true;
                    break;
                }
            }
        }
    }


    /**
     * 释放相机相关的资源
     *
     * @param isPause 是否是因为界面切换后的相机资源释放
     *                false 表示是界面切换回来最近使用的界面
     */
    private void releaseCameraResources(boolean isPause) {
        // true: turns flash off, stops any recording, then under the same lock as
        // startCameraPreview sets isLeaving and releases the camera so a worker cannot reopen it.
        // It then releases the GL view, marks it for rebuild, and drops the wake lock. false:
        // takes a screen-bright wake lock if none is held.
        if (isPause) {
            flashUpdating = false;
            flashOn = false;
            updateFlashLightMode(false);
            if (isRecording) {
                toggleRecording(false);
            }
            synchronized (this) {
                isLeaving = true;
                if (null != camera) {
                    if (isPreviewing)
                        camera.stopPreview();
                    camera.release();
                    camera = null;
                }
            }
            if (fxGlView != null) {
                fxGlView.releaseBackgroundView();
                fxGlContainer.removeAllViews();
                fxGlView = null;
            }
            fxInitPending = true;

            surfaceReady = false;
            isPreviewing = false;
            if (!isFinishing()) {
                VideoEditorApplication.handleActivityStop(this);
            }

            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }

        } else {
            if (wakeLock == null) {
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Camera Locker");
                wakeLock.acquire();
            }

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.info("CameraActivity", "onCreate begin");
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String action = intent.getAction();

        //加速度传感器,手机横竖屏切换
        orientationHelper = new OrientationDetector(this, orientationCallback);
        fromChooser = getIntent().getBooleanExtra("isFromChoose", false);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        minScreenSize = Math.min(screenHeight, screenWidth);
        maxScreenSize = Math.max(screenHeight, screenWidth);

        rootView = LayoutInflater.from(this).inflate(R.layout.activity_camera, null);
        setContentView(rootView);

        gestureDetector = new GestureDetector(this, this);
        initViews();
        bindClickListeners();

        initStorage();

        initToolboxPopup();

        if (MainActivity.outsideShoot) {
            WindowHelper.reportEventWithValue(this, "OUTSIDE_SHOOT_CLICK", "CameraActivity");
        }
    }

    @Override
    protected void onResume() {
        Logger.info("CameraActivity", "onResume begin");
        if (orientationHelper != null) {
            orientationHelper.enable();
        }
        // Acquires the wake lock; the camera itself is opened later by the surface-wait thread
        // after window focus.
        releaseCameraResources(false);

        isLeaving = false;
        super.onResume();
    }

    @Override
    protected void onPause() {
        Logger.info("CameraActivity", "onPause begin");
        if (orientationHelper != null) {
            orientationHelper.disable();
        }

        super.onPause();
    }

    @Override
    protected void onStop() {
        Logger.info("CameraActivity", "onStop begin");
        // Camera, GL view and wake lock are released here rather than in onPause.
        releaseCameraResources(true);

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Logger.info("CameraActivity", "onDestroy begin");

        unbindAudioService();

        super.onDestroy();
        // Handlers are cleared and set to null after the camera state is reset; runnables and
        // threads check them for null before posting.
        resetCameraState();

        if (zoomHideHandler != null) {
            zoomHideHandler.removeCallbacksAndMessages(null);
            zoomHideHandler = null;
        }

        if (recordTimerHandler != null) {
            recordTimerHandler.removeCallbacksAndMessages(null);
            recordTimerHandler = null;
        }
    }

    @Override
    protected void onRestart() {
        Logger.info("CameraActivity", "onRestart begin");
        super.onRestart();
    }

    @Override
    public void onBackPressed() {
        // While recording, back only stops the recording; a second press leaves. Leaving sets
        // isLeaving and releases the camera and GL view before the default back handling.
        if (isRecording) {
            toggleRecording(false);
            return;
        }
        isLeaving = true;
        synchronized (this) {
            if (camera != null) {
                if (isPreviewing) {
                    camera.stopPreview();
                }
                camera.release();
                camera = null;
            }
        }
        if (fxGlView != null && fxGlContainer != null) {
            fxGlView.releaseBackgroundView();
            fxGlContainer.removeAllViews();
            fxGlView = null;
        }
        super.onBackPressed();
    }

    void initStorage() {
        resetCameraState();
        // Recordings are first written into this folder and moved to the final camera folder by
        // saveRecordedVideo.
        tempDir = new File(FileManager.getCameraDir(3));
    }

    /**
     * While recording, the navigation and side buttons hide and the duration label and record
     * marker show; the music label is toggled only when music is chosen. Stopping restores the
     * buttons but keeps the material button gone.
     */
    public void updateRecordingUI(boolean isRecording) {
        if (isRecording) {
            recordToggleButton.setSelected(true);

            navigationLayout.setVisibility(View.GONE);

            backButton.setVisibility(View.INVISIBLE);
            filterButton.setVisibility(View.INVISIBLE);
            if (selectedMusic != null) {
                musicInfoLayout.setVisibility(View.INVISIBLE);
            }
            materialButton.setVisibility(View.INVISIBLE);

            musicButton.setVisibility(View.INVISIBLE);
            pipButton.setVisibility(View.INVISIBLE);
            switchCameraButton.setVisibility(View.INVISIBLE);

            if (durationLayout.getVisibility() != View.VISIBLE) {
                durationLayout.setVisibility(View.VISIBLE);
            }

            recMarker.setVisibility(View.VISIBLE);
        } else {
            recordToggleButton.setSelected(false);
            navigationLayout.setVisibility(View.VISIBLE);

            backButton.setVisibility(View.VISIBLE);
            if (selectedMusic != null) {
                musicInfoLayout.setVisibility(View.VISIBLE);
            }
            filterButton.setVisibility(View.VISIBLE);
            materialButton.setVisibility(View.GONE);

            musicButton.setVisibility(View.VISIBLE);
            pipButton.setVisibility(View.VISIBLE);
            switchCameraButton.setVisibility(View.VISIBLE);
            recMarker.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * true starts a recording and false stops it; both paths return whether they succeeded. Start
     * reopens the camera if needed, checks free space, prepares MediaRecorder on the unlocked
     * camera and starts it (after the music service is ready when music is chosen). Stop releases
     * the recorder, relocks the camera, saves the clip and then returns the result or opens
     * sharing.
     */
    public boolean toggleRecording(boolean startRecord) {
        Logger.info("CameraActivity", "CameraActivity.startRecordVideos startRecord:" + startRecord);
        if (startRecord) {
            if (camera == null) {
                isPreviewing = false;
                startCameraPreview(surfaceTexture);
            }

            if (camera == null) {
                ToastUtil.showResText(R.string.camera_recording_failed);
                return false;
            }
            // Below 10 the recording is refused; from 10 up to 50 it only warns. The value comes
            // from FileUtil.bytesToGb.
            double freeSpace = FileUtil.bytesToGb(Tools.getAvailableSpace(VideoEditorApplication.isExportToSd2() ? 2 : 1) << 10);
            if (freeSpace < 10) {
                ToastUtil.showResText(R.string.camera_freememory_space_no_tip);
                return false;
            } else if (freeSpace >= 10 && freeSpace < 50) {
                ToastUtil.showResText(R.string.camera_freememory_space_low_tip);
            }

            updateRecordingUI(startRecord);

            if (selectedMusic != null) {
                Logger.info(null, "TestTime start to play audio");

                // Binds the audio service if it is not bound yet; binding clears its ready flags
                // so the start thread below waits.
                resumeAudioService();
            }

            durationLayout.setVisibility(View.VISIBLE);
            if (mediaRecorder == null) {
                mediaRecorder = new MediaRecorder();
            } else {
                mediaRecorder.reset();
            }
            // The camera must be unlocked before MediaRecorder.setCamera can use it; the preview
            // is restarted around the unlock.
            try {
                camera.stopPreview();
                CameraUtil.unlockCamera(camera);
                camera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                mediaRecorder.setCamera(camera);

                // Audio and video sources must be set before setProfile, which sets the output
                // format and encoders; setVideoSize after it replaces the profile's frame size
                // with the chosen videoDimension.
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
                mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);


                videoAngles = getCameraDisplayOrientation(cameraIndex, camera);
                Logger.info("CameraActivity", "videoAngle:[" + videoAngles[0] + "," + videoAngles[1] + "]");
                // Example: back camera at 90 with device rotation 270 gives index 0 = 180, a
                // multiple of 180, so the hint is |180-180| = 0; models matched by "SM-T" use the
                // angle itself. For 90/270 angles the front-camera value in index 1 wins when it
                // is non-zero.
                if (videoAngles[0] % 180 == 0) {
                    if (!DeviceUtil.getModel().contains("SM-T")) {
                        mediaRecorder.setOrientationHint(Math.abs(180 - videoAngles[0]));
                    } else {
                        mediaRecorder.setOrientationHint(Math.abs(videoAngles[0]));
                    }
                } else {
                    if (videoAngles[1] != 0) {
                        mediaRecorder.setOrientationHint(videoAngles[1]);
                    } else {
                        mediaRecorder.setOrientationHint(videoAngles[0]);
                    }
                }

                // Falls back to the low-quality profile when the high one is not available; with
                // neither, the recorder keeps only the sources set above.
                CamcorderProfile camcorderProfile = CamcorderProfile.get(cameraIndex, CamcorderProfile.QUALITY_HIGH);
                if (camcorderProfile == null) {
                    camcorderProfile = CamcorderProfile.get(cameraIndex, CamcorderProfile.QUALITY_LOW);
                }
                if (camcorderProfile != null) {
                    mediaRecorder.setProfile(camcorderProfile);
                }
                try {
                    if (!tempDir.exists()) {
                        tempDir.mkdirs();
                    }
                    // Temporary name with a timestamp and .3gp; saveRecordedVideo later renames it
                    // and keeps the extension.
                    recordFile = new File(tempDir, new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ".3gp");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mediaRecorder.setOutputFile(recordFile.getAbsolutePath());
                mediaRecorder.setPreviewDisplay(null);

                mediaRecorder.setVideoSize(videoDimension.getWidth(), videoDimension.getHeight());
                mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                    @Override
                    public void onInfo(MediaRecorder mr, int what, int extra) {
                        Logger.info(null, "TestTime recorder onInfo what:" + what + " extra:" + extra);

                        Logger.info("CameraActivity", "setOnInfoListener what:" + what + " extra:" + extra);

                    }
                });
                mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                    @Override
                    public void onError(MediaRecorder mr, int what, int extra) {
                        Logger.info("CameraActivity", "setOnErrorListener what:" + what);
                    }
                });
                mediaRecorder.prepare();

                CaptureAudioService.autoPlay = false;
                if (selectedMusic != null) {
                    // 等待音乐准备好后再开始录制
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Logger.info(null, "TestTime recorder want to start---111");
                                // Polls every 10 ms until the service reports prepared and
                                // connected, so the recorder and music start together; the
                                // playback start is posted to the main thread. A failure posts a
                                // stop on the main thread.
                                while (!CaptureAudioService.prepared || !CaptureAudioService.directPlay) {
                                    Logger.info(null, "TestTime recorder sleep~");
                                    Thread.sleep(10);
                                }
                                mediaRecorder.start();

                                if (zoomHideHandler != null) {
                                    zoomHideHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Logger.info(null, "TestTime recorder want to start---222");

                                            if (audioService != null) {
                                                Logger.info(null, "TestTime recorder want to start---333");

                                                audioService.playAudioDirect();
                                            }
                                            Logger.info(null, "TestTime recorder want to start---444");

                                        }
                                    });
                                }
                                Logger.info(null, "TestTime recorder want to start---555");
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (zoomHideHandler != null) {
                                    zoomHideHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            toggleRecording(false);
                                        }
                                    });
                                }
                            }

                        }
                    }).start();
                } else {
                    mediaRecorder.start();
                }
                Logger.info(null, "TestTime recorder start");
            } catch (Exception e) {
                e.printStackTrace();
                toggleRecording(false);
                return false;
            }

            if (zoomHideHandler != null) {
                // The first timer tick runs one second after start; after that recordTimerHandler
                // keeps it going every 100 ms.
                zoomHideHandler.postDelayed(recordTimerRunnable, 1000);
            }
            Logger.info("CameraActivity", "开始录制");
            navigationLayout.setBackgroundColor(0x00000000);
            // Start is only reached when not recording (the click passes !isRecording), so this
            // sets it to true.
            isRecording = !isRecording;
            return true;
        }

        durationText.setText("00:00.0");
        durationLayout.setVisibility(View.GONE);
        navigationLayout.setBackgroundResource(R.drawable.bt_capture_bar_bg);
        boolean saveResult;

        try {
            // If stop throws (for example when too little was recorded) the recorder is still
            // released and cleared so the next start builds a new one.
            try {
                if (mediaRecorder != null) {
                    mediaRecorder.stop();
                    mediaRecorder.release();  // release the recorder
                }
                mediaRecorder = null;
            } catch (Exception e) {
                if (mediaRecorder != null) {
                    mediaRecorder.release();
                }
                mediaRecorder = null;
                e.printStackTrace();
            }
            try {
                if (camera != null) {
                    // The camera is locked back from the recorder before the preview restarts.
                    CameraUtil.lockCamera(camera);
                    camera.stopPreview();
                    camera.startPreview();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            pauseAudioService();

            saveResult = saveRecordedVideo();
        } catch (Exception e) {
            e.printStackTrace();
            saveResult = false;
        }

        isRecording = false;
        updateRecordingUI(startRecord);

        try {
            // The preview is normally still running here, so this call just returns false; it
            // reopens the camera only when it has been released.
            startCameraPreview(surfaceTexture);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (saveResult) {
            Logger.info("CameraActivity", "录制完成，已保存");
            // On success the newest entry of capturedPaths is the saved clip; it is passed to the
            // media scanner and then returned or shared.
            new MediaScanner(CameraActivity.this, new File(capturedPaths.get(capturedPaths.size() - 1)));
            WindowHelper.reportEventWithValue(this, "SHOOT_SUCCESS", "老界面");

            if (fromChooser) {
                returnCapturedResult();
            } else {
                shareCapturedVideo(capturedPaths.get(capturedPaths.size() - 1));
            }
            return true;
        }
        Logger.info("CameraActivity", "录制失败");
        ToastUtil.showResText(R.string.camera_recording_failed);
        CaptureAudioService.playState = false;
        return false;
    }

    /**
     * Wraps the single clip in a new MediaDatabase rooted in the project folder and opens
     * ShareResultActivity in a new task, finishing this screen.
     */
    private void shareCapturedVideo(String videoPath) {
        Intent intent = new Intent(this, ShareResultActivity.class);
        VideoEditorApplication.shareState = 0;
        intent.putExtra("export2share", true);
        intent.putExtra("path", videoPath);
        intent.putExtra("trimOrCompress", false);
        String cameraFolderPath = FileManager.getProjectFolder(3);
        String textFolderPath = FileManager.getMaterialFolder();
        File cameraFolder = new File(cameraFolderPath);
        if (!cameraFolder.exists()) {
            cameraFolder.mkdirs();
        }


        MediaDatabase mediaData = new MediaDatabase(cameraFolderPath, textFolderPath);
        mediaData.addClip(videoPath, "video");
        intent.putExtra("date", mediaData);

        intent.putExtra("editorType", "facrui_camera");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("isFromShoot", true);
        startActivity(intent);
        finish();
    }

    /**
     * One 100 ms tick: it schedules the next tick through message 1, advances the label, and every
     * 2 s checks free space, stopping the recording and showing a toast 2.5 s later when it drops
     * below 10. lastSpaceCheckTime starts at 0, so the first tick runs a check.
     */
    private Runnable recordTimerRunnable = new Runnable() {
        @Override
        public void run() {
            if (isFinishing()) {
                return;
            }

            if (isRecording) {
                if (recordTimerHandler != null) {
                    recordTimerHandler.sendEmptyMessageDelayed(1, 100);
                }
                elapsedMillis += 100;
                durationText.setText(SystemUtility.getTimeMinSecFormt(elapsedMillis));
                // 每两秒检查一次剩余空间
                if (System.currentTimeMillis() - lastSpaceCheckTime > 2000) {
                    long freeSize = Tools.getAvailableSpace(VideoEditorApplication.isExportToSd2() ? 2 : 1);
                    double freeSpace = FileUtil.bytesToGb(freeSize << 10);

                    if (freeSpace < 10) {
                        toggleRecording(false);
                        if (zoomHideHandler != null) {
                            zoomHideHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showResText(R.string.camera_freememory_space_no_shooting_tip);
                                }
                            }, 2500);
                        }
                    }
                    lastSpaceCheckTime = System.currentTimeMillis();
                }
            }
        }
    };
    /**
     * Message 1 posts the timer runnable back on this handler, which makes the 100 ms tick loop.
     */
    @SuppressLint("HandlerLeak")
    Handler recordTimerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    this.post(recordTimerRunnable);
                    break;
                default:
                    break;
            }
        }
    };
    private long lastSpaceCheckTime = 0L;

    /**
     * 保存录制的视频
     * <p>
     * 移动到相应的文件夹中
     *
     * @return 是否保存成功
     */
    protected boolean saveRecordedVideo() {
        // Moves the temporary recording into the camera folder under a "VideoShow_" timestamp
        // name. It reads the duration (falling back to the video info array, index 3) and deletes
        // the clip when the duration is not positive. Otherwise it stores the duration in the
        // shared map and appends the clip to the parallel lists with the current filter and music.
        // It returns false when the file is missing, the rename fails or the duration is invalid.
        String exportPath = FileManager.getCameraDir(3);
        String name = "VideoShow_" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
        String savePath = name + "." + FileUtil.getFileExtension(recordFile.getAbsolutePath());

        File folder = new File(exportPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        File out = new File(exportPath, savePath);

        if (recordFile.exists()) {
            boolean saveSuccess = recordFile.renameTo(out);
            if (saveSuccess) {
                String outPath = out.getAbsolutePath();
                try {
                    int timeMS = VideoDurationUtil.getDuration(outPath);
                    if (timeMS < 0) {
                        timeMS = Tools.getVideoInfo(outPath)[3];
                    }
                    if (timeMS <= 0) {
                        out.delete();
                        return false;
                    }
                    // Duration map keyed by path; resetCameraState clears it.
                    ResourceIndexAdapter.nameToIndex.put(outPath, timeMS);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!capturedPaths.contains(outPath)) {
                    capturedPaths.add(outPath);
                    videoCount++;
                    capturedFilters.add(new Integer(filterIndex));
                    if (filterIndex > 0) {
                        filteredVideoCount++;
                    }
                    capturedSounds.add(selectedMusic);
                    if (selectedMusic != null)
                        withSoundVideoCount++;
                }
            }
            return saveSuccess;
        }

        return false;
    }

    /**
     * 给视频添加滤镜
     *
     * @param clip
     * @param index
     */
    void applyFilterToClip(MediaClip clip, int index) {
        // The very large end time makes the filter span the whole clip. filterIndex is updated
        // too, so later photos and recordings are stored with this filter.
        FxFilterEntity fxFilterEntity = new FxFilterEntity();
        fxFilterEntity.index = index;
        fxFilterEntity.startTime = 0;
        fxFilterEntity.endTime = 10000000000f;
        fxFilterEntity.filterId = FxManager.getFilterId(index);
        clip.setFxFilter(fxFilterEntity);
        filterIndex = index;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_back_parent:
            case R.id.bt_back_arrow:
                setResult(Activity.RESULT_CANCELED);
                onBackPressed();
                break;
            case R.id.bt_switch_shoot_parent:
            case R.id.bt_switch_shoot:
                WindowHelper.reportEvent(this, "CAMERA_SHOOT_CLICK_SWICTH_CAMERA");
                if (CameraUtil.getCameraCount() == 1) {
                    WindowHelper.reportEvent(this, "CAMERA_SHOOT_ONLY_ONE_CAMERA");
                    ToastUtil.showResText(R.string.camera_util_only_one_camera_tip);
                    return;
                }
                // The flag is set before the old camera is released. The worker thread clears it
                // before calling startCameraPreview, which would otherwise refuse to run.
                if (isSwitchingCamera) {
                    ToastUtil.showResText(R.string.camera_switch_waitting);
                    return;
                }

                try {
                    isSwitchingCamera = true;
                    if (isPreviewing) {
                        if (camera != null) {
                            camera.stopPreview();
                            camera.release();
                            camera = null;
                        }
                        // The camera index changes only when a preview was running, toggling
                        // between 0 and 1.
                        cameraIndex = ++cameraIndex % 2;
                        isPreviewing = false;
                    }
                    Logger.info("CameraActivity", "cameraIndex:" + cameraIndex);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            isSwitchingCamera = false;
                            startCameraPreview(surfaceTexture);
                        }
                    }).start();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.bt_toggle:
                // In photo mode the button takes a picture, and isCapturing blocks repeats until
                // the JPEG handler finishes. In video mode recording needs the audio permission;
                // request code 1 resumes the toggle in onRequestPermissionsResult.
                if (!isVideoMode && !isRecording) {
                    if (camera != null && isPreviewing && !isCapturing) {
                        isCapturing = true;
                        try {
                            camera.takePicture(myShutterCallback, null, myJpegCallback);
                        } catch (Exception e) {
                            isCapturing = false;
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                if (!PermissionUtil.isPermissionGranted(this, Manifest.permission.RECORD_AUDIO)) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.RECORD_AUDIO},
                            1);
                } else {
                    toggleRecording(!isRecording);
                }
                break;
            case R.id.iv_delete_music:
                WindowHelper.reportEventWithValue(this, "SHOOT_MUSIC_DELETE", "老界面");
                selectedMusic = null;
                if (audioService != null) {
                    audioService.setSoundEntity(null);
                }
                musicInfoLayout.setVisibility(View.GONE);
                break;

            case R.id.bt_capture_mode_video:
                if (videoModeButton.isSelected()) {
                    return;
                }
                switchCaptureMode(true);
                break;
            case R.id.bt_capture_mode_photo:
                if (photoModeButton.isSelected()) {
                    return;
                }
                switchCaptureMode(false);
                break;
            case R.id.bt_filter:
                showToolbox(0);
                break;
            case R.id.bt_material:
                showToolbox(0);
                break;
            // Request code 1 here matches the music branch of onActivityResult, which reads the
            // chosen SoundEntity from "item".
            case R.id.bt_music:
            case R.id.bt_music_parent:
                WindowHelper.reportEventWithValue(this, "SHOOT_MUSIC_CLICK", "老界面");
                Intent intent = new Intent(this, MusicActivityNew.class);
                intent.putExtra("REQUEST_CODE", 1);
                intent.putExtra("serializableImgData", mediaDatabase);
                startActivityForResult(intent, 1);
                break;
            case R.id.bt_pip_parent:
            case R.id.bt_pip:
                // Opens the companion package when it is installed; otherwise it opens its store
                // page, through the store app when that is installed and a market URI when not.
                Intent pipIntent = null;
                try {
                    pipIntent = getPackageManager().getLaunchIntentForPackage("com.obsavel.vcamera");
                    if (pipIntent == null) {
                        WindowHelper.reportEventWithValue(this, "SHOOT_VIDEO_PIP_CLICK", "跳转GP");
                        if (VideoEditorApplication.isGooglePlayInstalled()) {
                            pipIntent = new Intent();
                            pipIntent.setClassName("com.android.vending",
                                    "com.android.vending.AssetBrowserActivity");
                            pipIntent
                                    .setData(Uri
                                            .parse("https://play.google.com/store/apps/details?id=com.obsavel.vcamera&referrer=utm_source%3Dvideoshow_camera"));
                        } else {

                            pipIntent = new Intent();
                            pipIntent.setData(Uri
                                    .parse("market://details?id=com.obsavel.vcamera"));
                        }
                    } else {
                        WindowHelper.reportEventWithValue(this, "SHOOT_VIDEO_PIP_CLICK", "跳转应用");
                    }
                    pipIntent.setAction(Intent.ACTION_VIEW);
                    startActivity(pipIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns null when no camera is open.
     */
    public Camera.Size getPreviewSize2() {
        if (camera == null) {
            return null;
        }
        Camera.Parameters parameters = camera.getParameters();
        return parameters.getPreviewSize();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Logger.info("CameraActivity", "onPause onWindowFocusChanged hasFocus:" + hasFocus);
        // Runs on every focus gain: it recreates mediaDatabase with a transparent placeholder
        // image clip (copied from raw resources when missing). The GL view, touch handling and
        // ClipManager are built only when fxInitPending is set.
        if (!hasFocus) {
            return;
        }
        super.onWindowFocusChanged(hasFocus);

        String cameraFilesPath = FileManager.getProjectFolder(3);
        String folderPath = FileManager.getMaterialFolder();

        File file = new File(cameraFilesPath);
        if (!file.exists()) {
            file.mkdirs();
        }

        mediaDatabase = new MediaDatabase(cameraFilesPath, folderPath);

        String placeFileName = folderPath + "1.png";
        if (!FileUtil.isFileValid(placeFileName)) {
            FileUtil.copyRawResource(CameraActivity.this, placeFileName, R.raw.transparent);
        }
        mediaDatabase.addClip(placeFileName);

        if (fxInitPending) {
            fxInitPending = false;

            FxManager.initFxManager();
            fxGlView = new MyView(this, zoomHideHandler, true);
            editorController = null;

            RelativeLayout.LayoutParams maskViewParams = new RelativeLayout.LayoutParams(minScreenSize, maxScreenSize);
            fxGlView.getRenderView().setLayoutParams(maskViewParams);

            FxManager.setScreenSize(minScreenSize, maxScreenSize);
            fxGlContainer.addView(fxGlView.getRenderView());
            fxGlView.getRenderView().setVisibility(View.VISIBLE);
            fxGlContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    focusOnTouch(motionEvent);
                    gestureDetector.onTouchEvent(motionEvent);
                    return false;

                }


            });
            if (editorController == null) {
                fxGlView.setSeekRange(0, 1);
                editorController = new ClipManager(this, fxGlView, zoomHideHandler);
                if (mediaDatabase != null) {
                    MediaClip clip;
                    List<MediaClip> clipArr = mediaDatabase.getClipArray();
                    for (int i = 0; i < clipArr.size(); i++) {
                        clip = clipArr.get(i);
                        applyFilterToClip(clip, filterIndex);
                    }
                }
                editorController.setMediaDatabase(mediaDatabase);
                editorController.rebuild(true, 9);
            }
            // 等待预览纹理就绪后再打开摄像头
            final MyView pendingView = fxGlView;
            // Waits in 100 ms steps until the preview texture is ready, then opens the camera. If
            // fxGlView no longer matches the captured view (it was released or rebuilt) the thread
            // exits without opening.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        if (surfaceReady)
                            break;
                        if (fxGlView != pendingView)
                            return;
                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {
                        }
                    }
                    startCameraPreview(surfaceTexture);
                }
            }).start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        // A result with a music entity shows its name and passes it to a bound audio service; a
        // result without one hides the music label.
        if (requestCode == 1 && intent != null) {
            SoundEntity soundEntity = (SoundEntity) intent.getSerializableExtra("item");
            if (soundEntity != null) {
                selectedMusic = soundEntity;
                musicInfoLayout.setVisibility(View.VISIBLE);
                musicNameText.setText(soundEntity.name);

                if (audioService != null) {
                    audioService.setSoundEntity(selectedMusic);
                }
            } else {
                musicInfoLayout.setVisibility(View.GONE);
            }
        }

        if (intent == null)
            return;
        // When the returned data carries the mute flag, the returned database replaces the current
        // one and message 44 goes to the handler shared with the GL view and ClipManager.
        boolean isVideosMuteFlag = intent.getBooleanExtra("isVideosMuteFlag", false);
        if (isVideosMuteFlag) {
            mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
            mediaDatabase.isVideosMute = intent.getBooleanExtra("isVideosMute", false);
            Message message = new Message();
            message.what = 44;
            if (zoomHideHandler != null) {
                zoomHideHandler.sendMessage(message);
            }
        }
    }

    /**
     * Clears the static play state before pausing so the service sees playback as stopped.
     */
    private synchronized void pauseAudioService() {
        CaptureAudioService.playState = false;
        Logger.info("CameraActivity", "onService =============pauseAudioService 暂停============" + audioService);
        if (audioService != null) {
            audioService.pausePlay();
        }
    }

    /**
     * With a bound service playback starts at once. Otherwise the ready flags are cleared before
     * binding, so the recording thread waits until onServiceConnected and the service set them
     * again.
     */
    private synchronized void resumeAudioService() {
        if (audioService != null) {
            audioService.startPlay();
        } else {
            CaptureAudioService.prepared = false;
            CaptureAudioService.directPlay = false;
            bindAudioService();
        }
    }

    private void bindAudioService() {
        if (audioService != null)
            return;
        Intent audioServiceIntent = new Intent(this, CaptureAudioService.class);
        bindService(audioServiceIntent,
                audioServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Playback is stopped before unbinding; the unbind is wrapped in try/catch because it throws
     * when the service was never bound.
     */
    private void unbindAudioService() {
        try {
            // Playback is stopped and the reference is dropped before unbinding, when a service
            // is connected.
            if (audioService != null) {
                audioService.stopPlay();
                audioService = null;
            }
            unbindService(audioServiceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = this.gestureDetector.onTouchEvent(event);
        return result;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.info(null, "onRequestPermissionsResult requestCode:" + requestCode + " permissions:" + Logger.joinObjects(permissions) + " grantResults:" + Logger.joinInts(grantResults));

        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    toggleRecording(!isRecording);
                } else {
                    String news = activeContext.getString(R.string.user_refuse_permission_audio_recorder_tip);
                    news = news.replace("V Recorder", " Master Recorder");
                    ToastUtil.showText(news);
                }
                return;
            }
        }
    }

    /**
     * Sets visibility immediately, then optionally slides the bar: showing moves it from its
     * measured height to 0, and hiding moves it from 0 down by that height and makes it invisible
     * when the slide ends. Example: height 200 slides from 200 to 0 when shown.
     */
    private void showBottomLayout(boolean visible, boolean animate) {
        bottomLayout.setVisibility(View.VISIBLE);
        if (!visible) {
            bottomLayout.setVisibility(View.INVISIBLE);
        }

        if (!animate) {
            return;
        }

        int bottomHeight = bottomLayout.getMeasuredHeight();
        int fromY = 0;
        int toY = bottomHeight;
        if (visible) {
            fromY = bottomHeight;
            toY = 0;
        }

        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, fromY, toY);
        translateAnimation.setDuration(300);
        translateAnimation.setFillAfter(false);
        if (!visible) {
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    bottomLayout.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        bottomLayout.startAnimation(translateAnimation);
    }

    private void initPictureSizes() {
        getPictureSizeLabels();
    }

    private void initPreviewSizes() {
        getPreviewSizeLabels();
    }


    /**
     * isVideoMode changes at once so the record button acts in the new mode right away. The strip
     * slides by half its width, and only when the animation ends do the selected states and margin
     * update. The animation is cleared first so the new margin is not added on top of the animated
     * offset.
     */
    private void switchCaptureMode(final boolean isVideoMode) {
        this.isVideoMode = isVideoMode;
        int captureModeWidth = getResources().getDimensionPixelSize(R.dimen.capture_mode_lay_width) / 2;

        int xDelta = captureModeWidth;
        if (!isVideoMode) {
            xDelta = -captureModeWidth;
        }
        TranslateAnimation translateAnimation = new TranslateAnimation(0, xDelta, 0, 0);
        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimation.setDuration(300);
        translateAnimation.setFillAfter(false);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                captureModeLayout.clearAnimation();
                videoModeButton.setSelected(isVideoMode);
                photoModeButton.setSelected(!isVideoMode);
                updateCaptureModeMargin(isVideoMode);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        captureModeLayout.startAnimation(translateAnimation);
    }


}
