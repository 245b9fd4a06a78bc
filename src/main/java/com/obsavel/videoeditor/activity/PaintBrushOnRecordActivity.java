/*
 * Takes one screenshot through the recorder service's MediaProjection while the floating recorder
 * windows are hidden, and previews the saved PNG in a popup. startCapture hides the overlays and
 * calls captureScreen, which mirrors the screen into an ImageReader and reads it 500 ms later in
 * processImage. processImage builds and rotates the bitmap, adds a pending MediaStore entry on
 * Android Q and later for paths outside the app's package folder, and saves on a background
 * thread. The resulting ScreenCaptureEvent returns on the main thread to show the popup or a
 * failure toast. Two seconds later the overlays come back and, unless a ClosePaintEvent said
 * otherwise, the activity finishes.
 */
package com.obsavel.videoeditor.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioManager;
import android.media.Image;
import android.media.ImageReader;
import android.media.SoundPool;
import android.media.projection.MediaProjection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.tool.ScreenCapturePopup;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.windowmanager.StartRecorderService;
import com.obsavel.videoeditor.windowmanager.ImageDetail;
import com.obsavel.videoeditor.windowmanager.ImageDetailDao;
import com.obsavel.videoeditor.windowmanager.FloatWindowManager;
import com.obsavel.videoeditor.windowmanager.VideoRecordUtils;

import app.audiomix.FileManager;
import app.storage.ScopedOutputStreams;
import app.util.ClickThrottle;
import app.util.OrientationDetector;
import util.FileUtil;
import analytics.AnalyticsTracker;
import debug.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import counter.ClosePaintEvent;
import counter.FloatVisibilityEvent;
import counter.ScreenCaptureEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PaintBrushOnRecordActivity extends AppCompatActivity implements View.OnClickListener
{
    private static String TAG = PaintBrushActivity.class.getSimpleName();
    Context context;
    ScreenCapturePopup capturePopup;

    LinearLayout closeLayout;
    LinearLayout captureLayout;

    LinearLayout captureChoiceLayout;
    private SoundPool soundPool;
    private int soundId;

    /**
     * When true, restoreAfterCapture closes the activity once the popup delay ends. A
     * ClosePaintEvent with action "clickDel" sets it false, so the activity stays open after the
     * preview.
     */
    boolean autoFinish = true;
    /**
     * Read from the launching intent. When true, a capture starts at once without a click, and the
     * capture choice bar is not shown again after the result arrives.
     */
    Boolean isFromFloatScreenShot = false;
    /**
     * Main-thread handler that runs the delayed frame read and the delayed restore. onDestroy
     * clears its callbacks and sets it to null, and the capture paths recreate it when they find
     * it null.
     */
    Handler handler = new Handler();
    /**
     * Reader and display of the latest capture, kept so onDestroy can release them if the activity
     * closes before the delayed read runs.
     */
    private ImageReader pendingImageReader;
    private VirtualDisplay pendingVirtualDisplay;

    /**
     * Returns a new bitmap rotated by the given degrees around the whole image. createBitmap with
     * the rotation matrix resizes the output, so a 1080x2340 input turned 90 degrees comes out
     * 2340x1080.
     */
    static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        //获取这个图片的宽和高
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        //创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        //执行图片的旋转动作
        matrix.setRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    }

    /**
     * Starts a capture at once when the float-screenshot flag is set. It is called from initViews
     * and again from onNewIntent, so a relaunch of the running activity can trigger another
     * capture.
     */
    private void handleIntent()
    {
        isFromFloatScreenShot = getIntent().getBooleanExtra("isFromFloatScreenShot", false);
        if (isFromFloatScreenShot) {
            startCapture();
        }
    }

    /**
     * Runs two seconds after a capture result. It dismisses the preview popup and shows the
     * floating window again, plus the camera overlay if the camera feature is on. It then tells
     * listeners the overlays are visible before possibly finishing.
     */
    private void restoreAfterCapture() {
        if (capturePopup != null) {
            capturePopup.dismiss();
        }

        FloatWindowManager.showSmallWindow(PaintBrushOnRecordActivity.this, false);

        if (AppPrefs.isEnableCameraFunc(this)) {
            FloatWindowManager.setCameraHidden(PaintBrushOnRecordActivity.this, false);
        }

        EventBus.getDefault().post(new FloatVisibilityEvent("show"));

        if (autoFinish) {
            finish();
        }
    }

    private void initViews() {

        closeLayout = (LinearLayout) findViewById(R.id.ll_close);
        captureLayout = (LinearLayout) findViewById(R.id.ll_screen_captured);
        captureChoiceLayout = (LinearLayout) findViewById(R.id.ll_screen_captured_choice);

        // A one-stream pool for the shutter sound. The sound id is loaded here so startCapture can
        // play it later.
        soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
        soundId = soundPool.load(this, R.raw.screen_captured_voice, 1);

        // Must run after the views are found and the sound is loaded, because an immediate capture
        // touches captureChoiceLayout and soundPool.
        handleIntent();
    }

    /**
     * Called on the main handler after the frame delay, and on both of its exits it releases the
     * display and closes the reader. When no frame has arrived it posts a failed
     * ScreenCaptureEvent with an empty ImageDetail, so the UI still shows the failure and restores
     * the overlays.
     */
    private static void processImage(final ImageReader imageReader, VirtualDisplay virtualDisplay, int width, int height, final Context mcontext) {
        Image image = imageReader.acquireLatestImage();
        if (null == image) {
            // acquireLatestImage gave nothing, so there is one more try for the next frame before
            // giving up.
            image = imageReader.acquireNextImage();
            if (image == null) {
                virtualDisplay.release();
                imageReader.close();
                EventBus.getDefault().post(new ScreenCaptureEvent(new ImageDetail(), false));
                return;
            }
        }
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer buffer = planes[0].getBuffer();
        int pixelStride = planes[0].getPixelStride();
        int rowStride = planes[0].getRowStride();
        // 每行末尾的填充字节，需要计入位图宽度后再裁剪
        int rowPadding = rowStride - pixelStride * width;
        Bitmap bit = Bitmap.createBitmap(width + rowPadding / pixelStride, height,
                Bitmap.Config.ARGB_8888);
        bit.copyPixelsFromBuffer(buffer);
        Bitmap bitmap = Bitmap.createBitmap(bit, 0, 0, width, height);

        // The stored orientation choice (default 2) decides the rotation. Choice 0 rotates 90
        // degrees only in landscape. Choice 1 always rotates: 270 in portrait, 90 otherwise.
        // Choice 2 rotates 90 when OrientationDetector reports landscape.
        int screenCaptureOrientation = AppPrefs.getVideoOrientation(mcontext, 2);
        int currentOritentation = mcontext.getResources().getConfiguration().orientation;
        switch (screenCaptureOrientation) {
            case 0:
                if (currentOritentation == Configuration.ORIENTATION_LANDSCAPE) {
                    bitmap = rotateBitmap(bitmap, 90);
                }
                break;
            case 1:
                if (currentOritentation == Configuration.ORIENTATION_PORTRAIT) {
                    bitmap = rotateBitmap(bitmap, 270);
                } else {
                    bitmap = rotateBitmap(bitmap, 90);
                }
                break;
            case 2:
                if (OrientationDetector.isLandscape(mcontext)) {
                    bitmap = rotateBitmap(bitmap, 90);
                }
        }

        String CaptureInnerPath = AppPrefs.getSaveImgPath(mcontext);

        // The name carries the date and the time to the second, so two captures within the same
        // second get the same name.
        String fileName = "ScreenCaptures_" + new SimpleDateFormat("yyyy-MM-dd" + "-HHmmss", Locale.getDefault())
                .format(Long.valueOf(System.currentTimeMillis())) + ".png";

        ImageDetail imagedetail = new ImageDetail();
        imagedetail.setImageName(fileName);
        String filePath = CaptureInnerPath + File.separator + fileName;
        imagedetail.setImagePath(filePath);
        imagedetail.setImageDate("" + new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                .format(new Date()));
        Uri imageUri = null;
        // Paths inside the app's package folder are written directly as files. Any other path on
        // Android Q and later goes through MediaStore, under Pictures in the app's folder.
        boolean isInRecorderPath = filePath.contains(mcontext.getPackageName()) ? true : false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!isInRecorderPath) {
                ContentResolver resolver = mcontext.getContentResolver();
                Uri insertUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);

                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + FileManager.appFolderName);
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                // IS_PENDING 1 keeps the new entry hidden from other apps until saveCaptureFile
                // clears it after writing.
                values.put(MediaStore.MediaColumns.IS_PENDING, 1);
                imageUri = resolver.insert(insertUri, values);
                if (imageUri != null) {
                    imagedetail.uri = imageUri.toString();
                }
            } else {
                DebugLog.logPath(filePath);
            }
        }

        // Saving runs on its own thread. The image and reader can be closed right after because
        // copyPixelsFromBuffer has already copied the pixels into the bitmap.
        saveAsync(isInRecorderPath, fileName, CaptureInnerPath, bitmap, imagedetail, mcontext, imageUri);
        image.close();
        imageReader.close();
        virtualDisplay.release();
    }

    /**
     * Runs on the background thread started by saveAsync. It writes the PNG at quality 100, either
     * through the MediaStore uri or to a plain file. It then scans the file, clears the pending
     * flag, records the size and, on success, adds a database row. The ScreenCaptureEvent is
     * posted in every case, including after a caught exception, and carries whatever success value
     * was reached.
     */
    private static void saveCaptureFile(boolean isInRecorderPath, ImageDetail imagedetail, Context mcontext, Bitmap bitmap,
                              String fileName, String CaptureInnerPath, Uri imageUri) {

        boolean saveFileSucc = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (!isInRecorderPath) {
                    Uri uri = Uri.parse(imagedetail.uri);
                    try (ParcelFileDescriptor parcelFileDescriptor = mcontext.getContentResolver().openFileDescriptor(uri, "rw")) {
                        if (parcelFileDescriptor != null) {
                            try (FileOutputStream fos = new FileOutputStream(parcelFileDescriptor.getFileDescriptor())) {
                                saveFileSucc = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            }
                        }
                    }
                } else {
                    saveFileSucc = saveToFile(fileName, CaptureInnerPath, bitmap, mcontext);
                }
            } else {
                saveFileSucc = saveToFile(fileName, CaptureInnerPath, bitmap, mcontext);
            }
            if (saveFileSucc) {
                File imageFile = new File(CaptureInnerPath, fileName);

                VideoRecordUtils.scanMediaFile(mcontext, imageFile);
            }

            Logger.info(TAG,"file save success " + saveFileSucc);
            // The pending flag is cleared even when writing failed. On failure, the subscriber
            // deletes the entry through its uri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && imageUri != null) {
                //清除imageUri的IS_PENDING标记
                ContentValues update = new ContentValues();
                update.put(MediaStore.MediaColumns.IS_PENDING, 0);
                mcontext.getContentResolver().update(imageUri, update, null, null);
            }
            imagedetail.setImageSize(String.valueOf(FileUtil.getFileSize(imagedetail.getImagePath())));

            if (saveFileSucc) {
                saveToDB(imagedetail, mcontext);
            }
        } catch (Exception e) {
            DebugLog.log(e.toString());
            e.printStackTrace();
        }
        EventBus.getDefault().post(new ScreenCaptureEvent(imagedetail, saveFileSucc));
    }

    /**
     * Creates the missing folders and file, then compresses the bitmap as PNG into a stream from
     * ScopedOutputStreams. It returns compress's result, and any IO error propagates to the catch
     * in saveCaptureFile.
     */
    private static boolean saveToFile(String fileName, String CaptureInnerPath, Bitmap bitmap, Context context) throws IOException {
        File captureDirFile = new File(CaptureInnerPath);
        if (!captureDirFile.exists()) {
            boolean isMakeDirSucc = captureDirFile.mkdirs();
            DebugLog.log("mkdirs:" + isMakeDirSucc + " " + CaptureInnerPath);
        }
        File file = new File(CaptureInnerPath, fileName);
        if (!file.exists()) {
            boolean createNewFileSuccess = file.createNewFile();
            Logger.error(TAG, "file create success " + createNewFileSuccess);
        }
        OutputStream fos = ScopedOutputStreams.openOutput(file);
        boolean success = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        fos.flush();
        fos.close();
        return success;
    }

    /**
     * Stores the capture's record through ImageDetailDao, then broadcasts "imageDbRefresh" so
     * listeners can reload the image list.
     */
    private static void saveToDB(ImageDetail imagedetail, Context context) {
        Logger.info(TAG, "saveToDB");
        ImageDetailDao imagemanage = new ImageDetailDao(context);
        imagemanage.saveImageDetail(imagedetail);
        context.sendBroadcast(new Intent("imageDbRefresh"));
    }

    private static void saveAsync(final boolean isInRecorderPath, final String fileName, final String CaptureInnerPath,
                           final Bitmap bitmap, final ImageDetail imagedetail, final Context mcontext, final Uri imageUri) {
        new Thread(() -> {
            saveCaptureFile(isInRecorderPath, imagedetail, mcontext, bitmap, fileName, CaptureInnerPath, imageUri);
        }).start();
    }

    private void setListeners() {
        captureLayout.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
    }

    /**
     * Ignored if called again within 2000 ms. Any open preview popup is dismissed and its pending
     * restore cancelled. The floating window, the screenshot button and, if enabled, the camera
     * overlay are hidden before captureScreen runs, so none of them is in the frame.
     */
    private void startCapture() {
        if (ClickThrottle.isFastClick(2000)) {
            return;
        }

        captureChoiceLayout.setVisibility(View.GONE);
        if (capturePopup != null) {
            capturePopup.dismiss();
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }else{
                handler=new Handler();
            }
        }
        FloatWindowManager.hideSmallWindow(context);
        FloatWindowManager.removeScreenShotWindow(context, true);

        if (AppPrefs.isEnableCameraFunc(this)) {
            FloatWindowManager.setCameraHidden(context, true);
        }

        EventBus.getDefault().post(new FloatVisibilityEvent("hidden"));

        MediaProjection mediaProjection=StartRecorderService.getProjection();
        Context mcontext = PaintBrushOnRecordActivity.this;
        // Uses the projection held by StartRecorderService and the stored real screen width and
        // height as the capture size.
        captureScreen(mediaProjection,mcontext,AppPrefs.getScreenRealWidth(context),AppPrefs.getScreenRealHeight(context));

        soundPool.play(soundId, 1, 1, 0, 0, 1);
    }

    /**
     * Mirrors the display into a one-image RGBA reader at the given size and screen density. The
     * frame is read 500 ms later so the virtual display has time to render into the reader.
     */
    public void captureScreen(MediaProjection mMediaProjection,final Context mcontext, int width, int height) {
        final ImageReader imageReader = ImageReader.newInstance(width, height,
                PixelFormat.RGBA_8888, 1);
        final VirtualDisplay virtualDisplay = mMediaProjection.createVirtualDisplay("image", width, height,
                mcontext.getResources().getDisplayMetrics().densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                imageReader.getSurface(), null, null);
        pendingImageReader = imageReader;
        pendingVirtualDisplay = virtualDisplay;

        // 等待虚拟显示输出第一帧后再读取
        handler.postDelayed(() -> processImage(imageReader, virtualDisplay, width, height, mcontext), 500);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void SceenCaptureEvent(ScreenCaptureEvent screenCaptureEvent) {
        Logger.info(TAG,screenCaptureEvent.getImageDetail().getImageName());
        ImageDetail imagedetail = screenCaptureEvent.getImageDetail();
        if (!isFromFloatScreenShot) {
            captureChoiceLayout.setVisibility(View.VISIBLE);
        }
        if (screenCaptureEvent.isSuccess) {
            capturePopup = new ScreenCapturePopup(this, imagedetail);
            capturePopup.showAtLocation(getWindow().getDecorView(), Gravity.TOP, 0, 0);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && imagedetail != null && imagedetail.uri != null) {
                DebugLog.log("delete:" + this.getContentResolver().delete(Uri.parse(imagedetail.uri), null, null));
            } else if (imagedetail != null) {
                DebugLog.log("delete:" + FileUtil.deleteFile(imagedetail.getImagePath()));
            }
            Toast toast = Toast.makeText(this,
                    getString(R.string.screen_shoot_failed), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        if (handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(() -> {
            restoreAfterCapture();
        }, 2000);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closPaintBrushActivity(ClosePaintEvent event) {
        String clickDelOrConfirmDel = event.getAction();
        if ("clickDel".equals(clickDelOrConfirmDel)) {
            autoFinish = false;
        } else if ("confirmDel".equals(clickDelOrConfirmDel)) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // The close button logs an analytics action and finishes; the capture button goes through
        // the same throttled startCapture as an intent-triggered capture.
        switch (v.getId()) {
            case R.id.ll_close:
                AnalyticsTracker.forContext(this.getApplicationContext()).logAction("FLOAT_CLICK_BRUSH_CLOSE", "关闭涂鸦截屏功能");
                finish();
                break;
            case R.id.ll_screen_captured:
                startCapture();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_paint_brush_on_record);

        // Registered before initViews, so a capture started from the launching intent already has
        // its result subscriber in place.
        EventBus.getDefault().register(this);

        initViews();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending frame read or restore so neither runs against the destroyed activity.
        if(handler!=null) {
            handler.removeCallbacksAndMessages(null);
            handler=null;
        }
        // Releases the last capture's display and reader in case the delayed read never ran.
        if (pendingVirtualDisplay != null) {
            pendingVirtualDisplay.release();
            pendingVirtualDisplay = null;
        }
        if (pendingImageReader != null) {
            pendingImageReader.close();
            pendingImageReader = null;
        }
        if (soundPool != null) {
            soundPool.release();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent comes first so that handleIntent reads the flag from the new intent rather
        // than from the one that created the activity.
        setIntent(intent);
        handleIntent();
        super.onNewIntent(intent);

        Logger.info(TAG, "onNewIntent");
    }
}
