/*
 * Takes one screenshot through MediaProjection, saves it as a PNG and shows a preview popup before
 * the screen closes. A tap on the capture layout, or the isFromFloatScreenShot extra, calls
 * startScreenshot, which hides the floating windows and calls startProjection. That method reuses
 * the projection, builds one from a stored grant, or asks the user, in which case onActivityResult
 * resumes the same path. After 500 ms captureScreen reads the newest frame, crops and rotates it,
 * and hands it to a worker thread that writes the file, records it and posts message 1 to the
 * handler. The handler shows the result, restores the floating windows after 2 s and finishes
 * unless a delete is in progress.
 */
package com.obsavel.videoeditor.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioManager;
import android.media.Image;
import android.media.ImageReader;
import android.media.SoundPool;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.tool.ScreenCapturePopup;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.windowmanager.ImageDetail;
import com.obsavel.videoeditor.windowmanager.ImageDetailDao;
import com.obsavel.videoeditor.windowmanager.FloatWindowManager;
import com.obsavel.videoeditor.windowmanager.VideoRecordUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.util.ClickThrottle;
import app.util.OrientationDetector;
import util.FileUtil;
import app.storage.ScopedOutputStreams;
import app.audiomix.FileManager;
import analytics.AnalyticsTracker;
import counter.ClosePaintEvent;
import counter.FloatVisibilityEvent;
import debug.DebugLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PaintBrushActivity extends AppCompatActivity implements View.OnClickListener {

    private static String TAG = PaintBrushActivity.class.getSimpleName();


    /**
     * Set to this in onCreate; the handler, the float window calls and the DAO use it.
     */
    Context context;

    /**
     * Save folder from AppPrefs; joined with imageName for the file path, the media scan and the
     * size lookup.
     */
    private String saveDir;

    /**
     * Record for the latest capture; created in captureScreen, its uri is filled only when the
     * MediaStore insert succeeds, and saveImage and the popup read it.
     */
    ImageDetail screenshotInfo;

    /**
     * Real display size including system bars; the ImageReader and the virtual display both use it
     * so their frame sizes match.
     */
    private int screenWidth;
    private int screenHeight;

    private int screenDensity;

    /**
     * Set on each capture to "ScreenCaptures_" plus a timestamp to the second plus ".png".
     */
    private String imageName ;

    /**
     * Last captured frame, replaced on each capture and recycled in onDestroy.
     */
    private Bitmap bitmap;

    private VirtualDisplay virtualDisplay;

    /**
     * Holds at most one frame, so each image must be closed before the reader can take the next.
     */
    private ImageReader imageReader;

    /**
     * 媒体投影
     */
    private MediaProjection mediaProjection;

    /**
     * Activity中开启录制的请求码
     */
    private static final int SCREEN_RECORD_REQUEST_CODE = 1;

    /**
     * 播放声音池
     */
    private SoundPool soundPool;

    /**
     * 截屏完成声音ID
     */
    private int soundId;

    private MediaProjectionManager projectionManager;

    ScreenCapturePopup screenshotPopup;

    /**
     * Finishes the activity when tapped.
     */
    LinearLayout closeLayout;

    /**
     * Starts a capture when tapped.
     */
    LinearLayout capturedLayout;

    /**
     * Hidden while a capture runs and shown again afterwards, except when the screen was opened
     * from the floating button.
     */
    LinearLayout choiceLayout;

    /**
     * true 截屏提示关闭后结束当前页面
     * false 用户正在删除截屏图片，不自动结束当前页面
     */
    boolean keepScreenshotVisible = true;

    /**
     * Read from the intent; when true the capture starts at once and the choice layout stays
     * hidden.
     */
    Boolean isFromFloat = false;


    /**
     * Result of the consent dialog; startProjection treats 0 as no grant, and it survives
     * recreation through onSaveInstanceState.
     */
    private int resultCode;

    private Intent resultData;

    /**
     * Gets message 1 with a Boolean obj from both the main thread (no frame) and the save thread;
     * it also delivers the projection's stop callback.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 1) {
                if(!isFromFloat){
                    choiceLayout.setVisibility(View.VISIBLE);
                }

                // obj must be a Boolean, true when the PNG was written.
                boolean isSave = (boolean) msg.obj;
                if (isSave) {
                    screenshotPopup = new ScreenCapturePopup(context, screenshotInfo);
                    screenshotPopup.showAtLocation(
                            getWindow().getDecorView(),
                            Gravity.TOP,
                            0,
                            0);
                } else {
                    Toast toast = Toast.makeText(context,
                            getString(R.string.screen_shoot_failed),
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                // Clears any earlier 2 s timer, so only the newest result decides when the popup
                // closes and the screen finishes.
                this.removeCallbacksAndMessages(null);
                // After 2000 ms this closes the popup, brings the floating windows back and posts
                // "show", then finishes unless a "clickDel" event arrived.
                this.postDelayed(() -> {
                    if (screenshotPopup != null) {
                        screenshotPopup.dismiss();
                    }
                    if (context != null) {

                        FloatWindowManager.showSmallWindow(context, false);
                        if (AppPrefs.isFloatScreenShotOpen(context)) {
                            FloatWindowManager.showSmallScreenShotWindow(context, false);
                        }
                    }
                    EventBus.getDefault().post(new FloatVisibilityEvent("show") );

                    // Set to false by the "clickDel" event; the later "confirmDel" event then
                    // finishes the screen.
                    if (keepScreenshotVisible) {
                        DebugLog.log("finish");
                        finish();
                    }
                }, 2000L);
            }
        }
    };

    /**
     * Must run before initViews, because handleIntentExtras may start a capture at once, and that
     * needs imageReader, projectionManager and the screen size.
     */
    private void initCaptureEnvironment() {
        Logger.info(TAG, "createEnvironment");

        saveDir = AppPrefs.getSaveImgPath(this);

        WindowManager windowManager = ( WindowManager ) getSystemService(WINDOW_SERVICE);
        Point point = new Point();
        this.getWindowManager().getDefaultDisplay().getRealSize(point);
        screenWidth = point.x;
        screenHeight = point.y;
        screenDensity = this.getResources().getDisplayMetrics().densityDpi;

        // RGBA_8888 gives 4 bytes per pixel, which the ARGB_8888 bitmap in captureScreen copies
        // byte for byte.
        imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 1);

        projectionManager = ( MediaProjectionManager ) this.getApplicationContext()
                .getSystemService( Context.MEDIA_PROJECTION_SERVICE );
    }

    /**
     * handleIntentExtras comes last because it needs choiceLayout found and may start a capture.
     */
    private void initViews() {
        closeLayout = findViewById( R.id.ll_close );
        capturedLayout = findViewById( R.id.ll_screen_captured );
        choiceLayout = findViewById( R.id.ll_screen_captured_choice );
        // One stream at most, played on the system audio stream.
        soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
        soundId = soundPool.load(this, R.raw.screen_captured_voice, 1);
        EventBus.getDefault().register(this);

        handleIntentExtras();
    }

    /**
     * Runs on a worker thread started by saveImageAsync. On Android 10+ with an external path and
     * a MediaStore uri, it writes through a file descriptor; otherwise it writes to saveDir. It
     * then scans, clears the pending flag, and stores or deletes the result.
     */
    private void saveImage(boolean isInternal) {

        Uri uri = null;
        if(screenshotInfo.uri!=null){
            uri = Uri.parse(screenshotInfo.uri);
        }
        boolean imageResult = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // An internal path or a failed MediaStore insert (uri null) makes it write the
                // file in saveDir instead.
                if (isInternal || uri == null) {
                    imageResult = saveImageFile();
                } else {
                    ParcelFileDescriptor fd = getContentResolver().openFileDescriptor(uri, "rw");
                    if (fd != null) {
                        try (ParcelFileDescriptor pfd = fd;
                             FileOutputStream os = new FileOutputStream(pfd.getFileDescriptor())) {
                            imageResult = bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                            DebugLog.log(imageResult);
                            os.flush();
                            os.close();
                        }
                    }
                }
            } else {
                imageResult = saveImageFile();
            }

            // The scan always uses saveDir/imageName, whichever way the bytes were written.
            if (imageResult) {
                VideoRecordUtils.scanMediaFile(PaintBrushActivity.this,
                        new File(saveDir, imageName));
            }
            DebugLog.log("file save success "+imageResult );

            // The pending flag is cleared even after a failed write; the failure branch below then
            // deletes the entry.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                if(uri!=null){

                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.IS_PENDING, 0);
                    int updateCount = getContentResolver()
                            .update(uri, values, null, null);
                    DebugLog.log("update "+updateCount );
                }
            }

            if(imageResult){
                saveToDatabase();
            }else{
                // On failure it removes the reserved MediaStore row, or the empty or partial file
                // made by saveImageFile.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && uri!=null){
                    int deleteCount = getContentResolver()
                            .delete(uri, null, null);
                    DebugLog.log("delete "+deleteCount );
                }else{
                    File screenshotFile = new File(saveDir, imageName);
                    boolean deleteResult = FileUtil.deleteFile( screenshotFile);
                    DebugLog.log("delete "+deleteResult );
                }

            }

        } catch (Exception e) {
            DebugLog.log(e.toString());
            e.printStackTrace();
        }

        // Sent after the catch, so the handler runs even when an exception stopped the save;
        // imageResult is then false and a failure toast appears.
        Message message = handler.obtainMessage(1);
        message.obj = imageResult;
        handler.sendMessage(message);
    }

    /**
     * 释放屏幕捕获资源
     */
    private void releaseCapture() {
        // Called from the projection's onStop callback and from onDestroy; it releases only the
        // virtual display, not the projection.
        DebugLog.log(" release() ");
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
    }

    /**
     * Creates the folder and an empty file when they are missing, then writes the bitmap as PNG;
     * PNG is lossless, so the quality value of 100 has no effect. An IOException goes up to
     * saveImage's catch.
     */
    private boolean saveImageFile() throws IOException {
        File file = new File(saveDir);
        if (!file.exists()) {
            boolean mkdirs = file.mkdirs();
            DebugLog.log("mkdirs:" + mkdirs+" "+saveDir);
        }
        File screenshotFile = new File(saveDir, imageName);
        if (!screenshotFile.exists()) {
            boolean newFile = screenshotFile.createNewFile();
            DebugLog.log("file create success " + newFile);
        }
        OutputStream stream = ScopedOutputStreams.openOutput(screenshotFile);
        boolean result = bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        DebugLog.log(result);
        stream.flush();
        stream.close();

        return result;
    }

    /**
     * Runs on the save thread. It stores the file size as a string, saves the record and
     * broadcasts "imageDbRefresh" so lists of images can reload.
     */
    private void saveToDatabase(){
        DebugLog.log("saveToDB");
        screenshotInfo.setImageSize(String.valueOf(FileUtil.getFileSize(saveDir + File.separator + imageName)));

        ImageDetailDao imageDetailDao = new ImageDetailDao(context);
        imageDetailDao.saveImageDetail(screenshotInfo);
        sendBroadcast(new Intent("imageDbRefresh"));
    }

    /**
     * Each save gets its own thread, which keeps PNG compression and disk work off the main
     * thread; the result comes back through the handler.
     */
    private void saveImageAsync(boolean isInternal) {
        new Thread(() -> saveImage(isInternal)).start();
    }

    /**
     * Called from initViews and from onNewIntent. A missing extra counts as false, which leaves
     * the choice layout as it is.
     */
    private void handleIntentExtras() {
        isFromFloat = getIntent().getBooleanExtra("isFromFloatScreenShot", false);
        if(isFromFloat){
            choiceLayout.setVisibility(View.GONE);

            startScreenshot();
        }
    }

    private void bindClickListeners() {
        capturedLayout.setOnClickListener( this );
        closeLayout.setOnClickListener( this );
    }

    /**
     * 建立媒体投影
     */
    private void setUpMediaProjection() {
        // Needs resultCode and resultData from a granted consent.
        Logger.info(TAG, "setUpMediaProjection");
        final MediaProjection projection = projectionManager.getMediaProjection( resultCode, resultData );
        mediaProjection = projection;
        // From Android 14 a projection without a registered callback refuses to capture.
        mediaProjection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                // onStop clears mediaProjection only if it is still this instance, so a late
                // callback from a stopped projection cannot wipe a newer one; on Android 14+ the
                // grant is dropped as well, since it cannot be reused.
                releaseCapture();
                if (mediaProjection == projection) {
                    mediaProjection = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        resultData = null;
                    }
                }
            }
        }, handler);
    }

    /** 创建虚拟展示区域。 */
    private void setUpVirtualDisplay() {
        // The shutter sound plays before mirroring starts; the display mirrors the screen into the
        // ImageReader surface, and mediaProjection must not be null here.
        soundPool.play(soundId, 1f, 1f, 0, 0, 1f);
        virtualDisplay = mediaProjection.createVirtualDisplay(
                "ScreenCapture",
                screenWidth, screenHeight, screenDensity,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                imageReader.getSurface(),
                null,
                null
        );

        Logger.info(TAG, "setUpVirtualDisplay");
    }

    /**
     * Runs on the main thread 500 ms after the projection starts, which gives the virtual display
     * time to deliver a frame.
     */
    private void captureScreen() {

        AnalyticsTracker.forContext( getApplicationContext() )
                .logAction("FLOAT_CLICK_CAMERA", "点击截屏功能");
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd-HHmmss", Locale.getDefault() );
        String date = sDateFormat.format(new Date( System.currentTimeMillis() ));
        imageName = "ScreenCaptures_" + date + ".png";

        Logger.info(TAG, "image name is : " + imageName);

        // Null when no frame has arrived yet; the display is then released and a false result is
        // sent, so the user sees the failure toast.
        Image image = imageReader.acquireLatestImage();
        if (image == null) {
            Logger.info(TAG, "image is null.");
            releaseVirtualDisplay();
            Message message = handler.obtainMessage(1);
            message.obj = false;
            handler.sendMessage(message);
            return;
        }

        int width = image.getWidth();
        int height = image.getHeight();
        final Image.Plane[] planes = image.getPlanes();
        final ByteBuffer buffer = planes[0].getBuffer();

        //每个像素的间距
        int pixelStride = planes[0].getPixelStride();
        //总的间距
        int rowStride = planes[0].getRowStride();
        // Rows may be padded. With width 1080, pixelStride 4 and rowStride 4352, rowPadding is
        // 4352 - 4320 = 32 bytes, or 8 pixels. The first bitmap is 1088 wide so each buffer row
        // fills one bitmap row, and the second createBitmap crops it back to 1080.
        int rowPadding = rowStride - pixelStride * width;
        // Defaults to 2. With 2 the bitmap turns 90 degrees only in landscape; with 1 it turns 270
        // in portrait and 90 otherwise; any other value leaves it as it is.
        int savedOrientation = AppPrefs.getVideoOrientation(getApplicationContext(), 2);
        bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
        switch (savedOrientation) {
            case 2:
                if (OrientationDetector.isLandscape(this))
                    bitmap = rotateBitmap(bitmap, 90);
                break;
            case 1:
                int orientation = getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    //竖向
                    bitmap = rotateBitmap(bitmap, 270);
                } else {
                    //横向
                    bitmap = rotateBitmap(bitmap, 90);
                }
                break;
            default:
                break;
        }

        // Closed only after the copy, since the reader holds a single image.
        image.close();

        // The virtual display is released after each shot. The MediaProjection is kept, so before
        // Android 14 the next shot needs no new grant.
        releaseVirtualDisplay();

        if (bitmap != null) {
            Logger.info(TAG, "bitmap create success ");

            screenshotInfo = new ImageDetail();
            String screenshotPath = saveDir + File.separator + imageName;
            screenshotInfo.setImagePath(screenshotPath);

            SimpleDateFormat sDateFormat1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault() );
            Date imageDate = new Date();
            String screenshotDate = sDateFormat1.format(imageDate);
            screenshotInfo.setImageDate(screenshotDate);


            // A path containing the package name is treated as internal storage and gets no
            // MediaStore entry.
            boolean isInternal = screenshotPath.contains(this.getPackageName());
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                if(!isInternal){
                    // Reserves a pending row under Pictures plus the app folder; IS_PENDING 1
                    // hides it until saveImage clears the flag. DATE_ADDED is in seconds, hence
                    // the division by 1000.
                    Uri external = MediaStore.Images.Media.getContentUri("external_primary");
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES+File.separator+ FileManager.appFolderName);
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, imageName);
                    values.put(MediaStore.Images.Media.DATE_ADDED, imageDate.getTime() / 1000);
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                    values.put(MediaStore.Images.Media.IS_PENDING, 1);

                    Uri insertUri = getContentResolver().insert(external, values);

                    if(insertUri!=null){
                        screenshotInfo.uri = insertUri.toString();
                    }
                }else{
                    DebugLog.log(screenshotPath );
                }
            }

            saveImageAsync(isInternal);

        }
    }

    /**
     * 开始投影
     */
    private boolean startProjection() {
        // Returns true when a virtual display was created and a capture can follow, and false when
        // the consent dialog was launched, after which onActivityResult carries on. On Android 14+
        // a held projection is stopped and the grant dropped, so the code falls to the dialog
        // branch and each grant serves one capture.
        if (mediaProjection != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // From Android 14 a projection and its grant serve only one virtual display.
            mediaProjection.stop();
            mediaProjection = null;
            resultData = null;
        }
        if (mediaProjection != null) {
            // 直接用已有的MediaProjection创建录屏设置
            setUpVirtualDisplay();
            return true;
        } else if (resultCode != 0 && resultData != null) {
            // 已有授权结果时创建MediaProjection
            setUpMediaProjection();
            setUpVirtualDisplay();
            return true;
        } else {
            //  第一次录屏时显示用户授权对话框
            startActivityForResult(projectionManager.createScreenCaptureIntent(),
                    SCREEN_RECORD_REQUEST_CODE);
            return false;
        }
    }

    private void startScreenshot() {
        // Presses repeated within 2000 ms are ignored.
        if (ClickThrottle.isRepeatedWithin(2000)) return;
        choiceLayout.setVisibility(View.GONE);


        // Closing the previous popup and clearing the handler stops the old 2 s timer from
        // finishing the screen in the middle of a new capture.
        if (screenshotPopup != null) {
            screenshotPopup.dismiss();
            if(handler!=null){
                handler.removeCallbacksAndMessages(null);
            }
        }

        // The floating windows are hidden before the projection starts, so they are not in the
        // shot.
        FloatWindowManager.removeBubbleWindow(context);

        FloatWindowManager.hideSmallWindow(context);
        if (AppPrefs.isFloatScreenShotOpen(this)) {

            FloatWindowManager.removeScreenShotWindow(context, true);
        }
        EventBus.getDefault().post(new FloatVisibilityEvent("hidden") );


        if (startProjection()) {
            // Delay before reading the frame; see captureScreen.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.info(TAG, "start startCapture");
                    captureScreen();
                }
            }, 500);
        }
    }

    /**
     * 释放录屏资源
     */
    private void releaseVirtualDisplay() {
        // Called after each frame is read, or when none was; the projection is kept.
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
    }

    /**
     * 旋转图片
     * @param original Bitmap
     * @param rotate Int
     * @return Bitmap
     */
    Bitmap rotateBitmap(Bitmap original, int rotate) {
        // The rotation matrix goes to createBitmap, which sizes the result to the rotated bounds,
        // so 90 and 270 swap width and height; filtering is on.
        Matrix matrix = new Matrix();
        matrix.setRotate(rotate);
        return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closPaintBrushActivity(ClosePaintEvent event) {
        // "clickDel" stops the automatic finish while the popup's delete flow runs; "confirmDel"
        // finishes. Any other action is ignored.
        String type = event.getAction();

        if("clickDel".equals(type)){
            keepScreenshotVisible = false;
        }else if ("confirmDel".equals(type)) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored.
        if (requestCode == SCREEN_RECORD_REQUEST_CODE) {
            if (resultCode != RESULT_OK) {
                //拒绝录屏请求
                Logger.debug(TAG, "User cancelled");

                // On a refusal the choice layout comes back; when opened from the floating button
                // the screenshot window is shown again and the screen finishes.
                if(!isFromFloat){
                    choiceLayout.setVisibility(View.VISIBLE);
                }else{
                    FloatWindowManager.showSmallScreenShotWindow(context, false);
                    finish();
                }
                FloatWindowManager.showSmallWindow(context, false);

                EventBus.getDefault().post(new FloatVisibilityEvent("show") );

            } else {
                Logger.debug(TAG, "Starting screen capture");

                // Stores the grant, then takes the same path as startScreenshot: build the
                // projection and capture after 500 ms.
                this.resultCode = resultCode;
                this.resultData = data;
                if(startProjection()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Logger.info(TAG, "start startCapture");
                            captureScreen();
                        }
                    }, 500);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Ids other than these two do nothing.
        int id = v.getId();
        if (id == R.id.ll_close) {

            AnalyticsTracker.forContext(getApplicationContext())
                    .logAction("FLOAT_CLICK_BRUSH_CLOSE", "关闭涂鸦截屏功能");
            finish();

        } else if (id == R.id.ll_screen_captured) {

            startScreenshot();

        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView( R.layout.activity_paint_brush );
        // Restores a grant kept before recreation, so startProjection can build a projection
        // without the dialog.
        if (savedInstanceState != null) {
            resultCode = savedInstanceState.getInt("result_code");
            resultData = savedInstanceState.getParcelable("result_data");
        }

        // Order matters; see initCaptureEnvironment.
        initCaptureEnvironment();
        initViews();
        bindClickListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending 2 s timer along with other queued messages, stops the projection,
        // and frees the bitmap, reader and sound pool before leaving EventBus.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        releaseCapture();
        if (mediaProjection != null) {
            mediaProjection.stop();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (imageReader != null) {
            imageReader.close();
        }
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes handleIntentExtras read the new extras, so a new floating request while
        // the screen is open starts another capture.
        setIntent(intent);
        handleIntentExtras();
        super.onNewIntent(intent);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState ) {
        super.onSaveInstanceState(outState);

        // Saved only when a grant exists; otherwise onCreate keeps the defaults of 0 and null.
        if (resultData != null) {
            outState.putInt("result_code", resultCode);
            outState.putParcelable("result_data", resultData);
        }
    }

}
