/*
 * Starts a screen recording from the background. It checks storage, battery, audio permission and
 * overlay permission, may ask the user for a resolution, then asks the system for screen-capture
 * consent. A run starts in prepareRecording, which measures free space on a one-thread executor
 * and posts the checks back to the main thread. From there it goes to the refusal dialog or to
 * showResolutionDialog, then to startCaptureIntent (request 100), and onActivityResult passes the
 * consent to StartRecorderService. isCapturePending links these steps with onDestroy. When the
 * activity dies while consent is pending, onDestroy sets the flags that make the next
 * prepareRecording open the system UI overlay settings instead.
 */
package com.obsavel.videoeditor.windowmanager;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.prefs2.AppConfig;
import app.util.DialogUtils;
import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.bean.systemui.SystemUIRequest;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.tool.ExecutorFactory;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ScreenCapturePopup;
import com.obsavel.videoeditor.tool.ToastUtil;

import counter.ResolutionChangedEvent;
import counter.ScreenCaptureEvent;

import analytics.AnalyticsTracker;

import vip.ActivityUtils;
import billing.ProMaterialStore;

import java.io.File;
import java.util.List;


import util.ForegroundUtil;

import app.prefs2.UserInfoPrefs;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import storage.StorageHelper;

public class StartRecorderBackgroundActivity extends AppCompatActivity {

    private static final String TAG = StartRecorderBackgroundActivity.class.getSimpleName();
    // 用来判断是否在活动
    public static boolean isAppForeground = true;
    public static long lastStartTime;
    public static long lastStopTime;
    /**
     * Bound to the main looper in the constructor; the storage worker posts its result back
     * through it.
     */
    private Handler mainHandler;
    private MediaProjectionManager projectionManager;
    /**
     * Written on the worker thread and read only inside the runnable posted to mainHandler after
     * the write.
     */
    private long freeStorageBytes;
    /**
     * Set in onCreate and cleared at the end of onDestroy; most dialogs, toasts and preference
     * calls use it as their Context.
     */
    private StartRecorderBackgroundActivity activityInstance;
    /**
     * True from a successful consent launch until its result arrives. While true,
     * showResolutionDialog will not launch a second request, and onDestroy reads it to detect that
     * consent never came back.
     */
    private boolean isCapturePending = false;

    public StartRecorderBackgroundActivity() {
        mainHandler = new Handler(Looper.getMainLooper());
    }


    /**
     * Logs every check under an empty tag.
     */
    public static boolean hasPermission(Context context, String permission) {
        boolean result = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        Log.i("", "permission:" + permission + " grant:" + result);

        return result;
    }

    /**
     * Request code 100 is matched in onActivityResult. The pending flag is set only after the
     * launch returns without throwing; if it throws, the error is printed and the flag stays
     * false.
     */
    private void startCaptureIntent() {
        Intent intent = projectionManager.createScreenCaptureIntent();
        try {
            startActivityForResult(intent, 100);
            Logger.error(TAG, "startCaptureIntent permission request fist");
            isCapturePending = true;
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns usable bytes for the recording directory and creates the directory first if it is
     * missing. If mkdirs fails, or the directory reports 0 bytes, the parent directory's usable
     * space is used instead. For example, with a missing directory that cannot be created,
     * freeSize stays 0 and the parent's figure is returned.
     */
    public static long getAvailableStorage(Context context) {
        File recordingDir = getRecordingDir(context);
        Logger.error(TAG, "ptah:" + recordingDir.getAbsolutePath());
        long freeSize = 0l;
        if (!recordingDir.exists()) {
            if (recordingDir.mkdirs()) {
                // 获取剩余空间，单位是 bytes
                freeSize = recordingDir.getUsableSpace();
            }

        } else {
            // 获取剩余空间，单位是 bytes
            freeSize = recordingDir.getUsableSpace();
        }
        if (freeSize == 0) {
            freeSize = recordingDir.getParentFile().getUsableSpace();
            logging.Logger.log("freeSize:" + freeSize);
        }


        Logger.error(TAG, "freeSize:" + StorageHelper.formatSize(freeSize));
        return freeSize;
    }

    /**
     * Returns the directory that recordings are saved to; it does not create that directory.
     */
    public static File getRecordingDir(Context context) {
        String savePath = null;
        File file;
        if (!VideoRecordUtils.isExternalStorageMounted(context)) {
            // also called from the storage worker, which has no looper to toast on
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, R.string.sd_card_change_tip, Toast.LENGTH_SHORT).show());
            // When external storage is not mounted, the save path falls back: on Q and later to
            // the AppPrefs movies path, on older versions to the public directory of AppConfig's
            // type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                savePath = AppPrefs.moviesSavePath;
                file = new File(savePath);
            } else {
                file = Environment.getExternalStoragePublicDirectory(AppConfig.PUBLIC_DIR_TYPE);
                savePath = file.getAbsolutePath();
            }
            // Stored so later calls read the fallback path. The event goes on the app's own event
            // bus, not the greenrobot bus used elsewhere in this class.
            AppPrefs.setSavePath(context, savePath);

            event.EventBus.getInstance().post(AppConfig.SD_CARD_CHANGE_EVENT, null);
        } else {
            savePath = AppPrefs.getSavePath(context);
            file = new File(savePath);
        }
        return file;
    }

    /**
     * Positive button of the refusal dialog: asks again for the microphone.
     */
    private void onAllowClicked(DialogInterface dialog, int which) {
        requestAudioPermission();
    }

    /**
     * Negative button of the refusal dialog: gives up and leaves the small floating window.
     */
    private void onCancelClicked(DialogInterface dialog, int which) {
        moveToBackground();
    }

    /**
     * Called with the chosen dialog row as index; group and i1 are not read.
     */
    private void onResolutionSelected(boolean showPaywallForSuper, RadioGroup group, int i1, int index) {
        String label;
        int[] size;
        // While a recording runs, the setting is left unchanged and the activity stays open.
        if (ForegroundUtil.isRecording()) {
            Toast.makeText(this, R.string.recording_change_setting_toast, Toast.LENGTH_LONG).show();
            return;
        }
        label = VideoRecordUtils.getResolutionLabel(index);
        size = VideoRecordUtils.getResolutionSize(index);
        // Checks the chosen size against the best AVC encoder capabilities. If the size is not
        // supported, the request ends with the small window shown.
        if (!VideoRecordUtils.isResolutionSupported(this, size[0], size[1], VideoRecordUtils.getBestAvcCapabilities(VideoRecordUtils.getEncodersForType("video/avc")))) {
            ToastUtil.showText(getString(R.string.string_unsupported_resolution_text));
            FloatWindowManager.showSmallWindow(this, false);
            finishActivity();
            return;
        }


        // For non-VIP users, row 0 opens the purchase screen unless the record_1080p_float
        // preference already equals 1.
        if (showPaywallForSuper && index == 0 && AppPrefs.getPreferenceIntOrDefault(this, "record_1080p_float", 0) != 1) {
            ProMaterialStore.showPurchase(this, "record_1080p_float");
            FloatWindowManager.showSmallWindow(this, false);
            finishActivity();
            return;
        }


        // The index and its label are saved together, listeners are told through
        // ResolutionChangedEvent, and only then is consent requested.
        AppPrefs.setVideoResolution(StartRecorderBackgroundActivity.this, index);
        AppPrefs.setVideoResolutionStr(StartRecorderBackgroundActivity.this, label);

        EventBus.getDefault().post(new ResolutionChangedEvent());
        startCaptureIntent();
    }

    /**
     * Moves the task back without finishing. The floating window is shown only when it can be
     * drawn: always below M, and from M only with overlay permission.
     */
    private void moveToBackground() {
        moveTaskToBack(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(activityInstance)) {
            FloatWindowManager.showSmallWindow(getApplicationContext(), false);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            FloatWindowManager.showSmallWindow(getApplicationContext(), false);
        }
    }

    /**
     * Returns true as soon as one resolved activity is exported. A null list, null entries and
     * null activityInfo count as not found.
     */
    public static boolean canResolveExportedActivity(Context ctx, Intent intent) {
        PackageManager pm = ctx.getPackageManager();

        List<ResolveInfo> appList = pm.queryIntentActivities(intent, 0);
        if (appList == null) {
            return false;
        }

        // Check if at least one of the activities are exported.
        for (ResolveInfo info : appList) {
            if (info == null) {
                continue;
            }
            ActivityInfo act = info.activityInfo;
            if (act == null) {
                continue;
            }
            if (act.exported) {
                return true;
            }
        }
        return false;
    }


    /**
     * Runs on the main thread for events posted after onCreate registers the activity, and shows a
     * popup with the capture's image detail at the top of this window.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ScreenCaptureEvent(ScreenCaptureEvent event) {
        Logger.info("MainPagerActivity", "" + event.getImageDetail());
        ScreenCapturePopup popup = new ScreenCapturePopup(activityInstance, event.getImageDetail());
        int xoff = 0;
        int yoff = 0;
        popup.showAtLocation(getWindow().getDecorView(), Gravity.TOP, xoff, yoff);

    }

    /**
     * 关闭透明销毁activity
     */
    public void finishActivity() {
        finish();
        Logger.info("finish =", "ofinish");
    }

    /**
     * 判断电量是否低于 20%
     */
    public boolean isBatteryLow() {
        // Passing a null receiver only reads the sticky battery intent; nothing stays registered.
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        Intent batteryStatus = registerReceiver(null, ifilter);


        if (batteryStatus != null) {

            // The raw EXTRA_LEVEL is compared with 20. If the extra is missing it reads as -1,
            // which counts as low.
            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

            Logger.info(TAG, "level =" + level);

            return level < 20;

        }
        return false;
    }


    /**
     * 判断当前应用是否在前台
     */
    public boolean isAppInForeground() {
        // Finds a process named after this package with foreground importance. A null process list
        // counts as not in the foreground.
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Entry point from onCreate, onNewIntent and permission results. With the first-crash flag
     * set, it opens the system UI overlay settings instead of recording, when they can be opened.
     */
    public void prepareRecording() {
        // The overlay page is tried only when the first-crash flag is set. If no exported activity
        // can open it, the normal recording checks run instead.
        if (AppPrefs.isFirstSystemUiCrash(activityInstance) && requestOverlayPermission(activityInstance)) {
            // the settings page is open; its result clears the flag
        } else {
            // Each call creates a new one-thread executor for the storage probe, because
            // getRecordingDir and the space queries touch the file system.
            ExecutorFactory.createExecutor(1).execute(new Runnable() {
                @Override
                public void run() {
                    // Entries for storage that is not available can be null, so they are skipped.
                    // The paths are only logged.
                    File[] externalCacheDirs = getExternalCacheDirs();
                    for (File externalCacheDir : externalCacheDirs) {
                        if (externalCacheDir != null) {
                            Logger.error(TAG, externalCacheDir.getAbsolutePath());
                        }
                    }
                    freeStorageBytes = getAvailableStorage(getApplicationContext());

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            // The threshold is 100 MiB (1024 * 1024 * 100 = 104,857,600 bytes).
                            // Below it the activity moves to the back with a toast, and nothing is
                            // recorded.
                            if (freeStorageBytes < 1024 * 1024 * 100) {
                                Toast.makeText(StartRecorderBackgroundActivity.this, getString(R.string.string_low_storage_text), Toast.LENGTH_SHORT)
                                        .show();
                                AnalyticsTracker.forContext(getApplicationContext()).logAction("TOAST_NO_SPACE_FIRST", "点击录制空间不足弹出toast");
                                moveToBackground();
                                return;
                            }
                            // The low-battery toast is only a warning, and it is not shown while
                            // recording; the flow goes on either way.
                            if (isBatteryLow() && !ForegroundUtil.isRecording()) {
                                ToastUtil.showText(getString(R.string.string_low_battery_text));
                            }
                            // The microphone is only needed when audio recording is on. Without it
                            // the refusal dialog ends this run.
                            boolean videoAudio = AppPrefs.isVideoAudio(getApplicationContext());
                            if (!videoAudio) {
                                showResolutionDialog();
                            } else {
                                // 权限判断
                                if (!hasPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO)) {
                                    showPermissionRefusedDialog();
                                    return;
                                } else {
                                    showResolutionDialog();
                                }
                            }
                        }
                    });
                }

            });
        }
    }

    private void requestAudioPermission() {
        // When this returns true the system prompt is shown, and its answer comes back to
        // onRequestPermissionsResult with code 0. It returns false before any request and after a
        // permanent denial; then the app details settings page opens, and onActivityResult checks
        // again with code 9.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activityInstance, Manifest.permission.RECORD_AUDIO)) {
            ActivityCompat.requestPermissions(activityInstance, new String[]{Manifest.permission.RECORD_AUDIO}, 0);
        } else {
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivityForResult(intent, 9);
        }
    }

    private void showPermissionRefusedDialog() {
        StartRecorderBackgroundActivity activity = StartRecorderBackgroundActivity.this;
        // Allow goes to requestAudioPermission and Cancel goes to moveToBackground.
        new AlertDialog.Builder(this)
                .setMessage(R.string.text_refuse_premission)
                .setPositiveButton(R.string.allow, (di, i) -> activity.onAllowClicked(di, i))
                .setNegativeButton(R.string.cancel, (di, i) -> activity.onCancelClicked(di, i)).show();
    }

    private void showResolutionDialog() {
        int currentScreenHeight;
        // Stops a second consent request while one is already pending, for example when
        // onNewIntent arrives before the result.
        if (isCapturePending) {
            Logger.error(TAG, "startCaptureIntent permission request twice");
            return;
        }
        // From M on, overlay permission is required; without it the run ends with a toast and the
        // small window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activityInstance)) {
            Toast.makeText(activityInstance, R.string.string_refuse_premission_text, Toast.LENGTH_SHORT).show();
            FloatWindowManager.showSmallWindow(this, false);
            finishActivity();
            return;
        }

        // the counter restarts each day; the dialog is only shown on its 1st and 3rd step
        boolean currentStartDate = UserInfoPrefs.isCurrentStartDateToday(this);
        // Trace of the daily counter: the first call of a day resets it to 0 and raises it to 1,
        // so the dialog is shown. The second call makes it 2 and goes straight to capture. The
        // third makes it 3 and shows the dialog. The fourth makes it 4, and since it stops growing
        // at 4, every later call that day goes straight to capture.
        int resolution = UserInfoPrefs.getResolution(this);
        if (!currentStartDate) {
            UserInfoPrefs.setCurrentStartDate(this, System.currentTimeMillis());
            UserInfoPrefs.setResolution(this, 0);
            resolution = 0;
        }
        if (resolution < 4) {
            resolution += 1;
            UserInfoPrefs.setResolution(this, resolution);
        }
        if (!(resolution ==1 || resolution ==3)){

                startCaptureIntent();
                return;
        }


        String title = getString(R.string.string_video_resolution);
        String[] labels = VideoRecordUtils.resolutionLabels;
        // Scans from row 0 and stops at the first size the encoder supports. If no size is
        // supported, maxVideoResolution stays 0.
        int maxVideoResolution = 0;
        for (int i = 0; i < labels.length; i++) {
            int[] size = VideoRecordUtils.getResolutionSize(i);
            if (VideoRecordUtils.isResolutionSupported(this, size[0], size[1], VideoRecordUtils.getBestAvcCapabilities(VideoRecordUtils.getEncodersForType("video/avc")))) {
                maxVideoResolution = i;
                break;
            }
        }
        // A stored -1 means no resolution has been chosen. When the best supported row is above 1
        // it is used without being saved; otherwise row 1 is saved and announced.
        int videoResolution = AppPrefs.getVideoResolution(this, -1);
        if (videoResolution == -1) {
            if (maxVideoResolution > 1) {
                currentScreenHeight = maxVideoResolution;
            } else {
                currentScreenHeight = 1;
                AppPrefs.setVideoResolution(this, currentScreenHeight);
                AppPrefs.setVideoResolutionStr(this, VideoRecordUtils.getResolutionLabel(1));
                EventBus.getDefault().post(new ResolutionChangedEvent());
            }
        } else {
            currentScreenHeight = videoResolution;
            // A saved row below the best supported row is moved to that row, saved and announced.
            // For example, saved 0 with best 2 becomes 2.
            if (maxVideoResolution != videoResolution && videoResolution < maxVideoResolution) {
                // 最好分辨率发生变化
                currentScreenHeight = maxVideoResolution;
                AppPrefs.setVideoResolution(this, currentScreenHeight);
                AppPrefs.setVideoResolutionStr(this, VideoRecordUtils.getResolutionLabel(maxVideoResolution));
                EventBus.getDefault().post(new ResolutionChangedEvent());
            }
        }

        boolean showPaywallForSuper = !ActivityUtils.isVip(this);


        boolean finalShowPaywallForSuper = !ActivityUtils.isVip(this);
        AnalyticsTracker.forContext(this).logAction("FLOAT_NOWATERMARK_SHOW", TAG);
        boolean finalShowPaywallForSuper1 = showPaywallForSuper;
        // The dialog has no preselected row (-1). Choosing a row goes to onResolutionSelected.
        // Cancel ends with the small window, and the action button opens the float_watermark
        // purchase and then ends the same way.
        DialogUtils.showOptionDialog(this, title, null, labels, -1, finalShowPaywallForSuper1, finalShowPaywallForSuper, (group, i1, index1) -> onResolutionSelected(finalShowPaywallForSuper1, group, i1, index1), new DialogUtils.ActionListener() {
            @Override
            public void onCancel() {
                FloatWindowManager.showSmallWindow(StartRecorderBackgroundActivity.this, false);
                finishActivity();
            }

            @Override
            public void onAction() {
                ProMaterialStore.showPurchase(StartRecorderBackgroundActivity.this, "float_watermark");
                AnalyticsTracker.forContext(StartRecorderBackgroundActivity.this).logAction("FLOAT_CLICK_NOWATERMARK", TAG);
                FloatWindowManager.showSmallWindow(StartRecorderBackgroundActivity.this, false);
                finishActivity();
            }
        });
    }

    /**
     * Request codes: 6 is ignored, 9 returns from app details settings, 10 returns from the system
     * UI overlay page, and 100 carries the screen-capture consent. All other codes go to the
     * superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 6) {
        } else {
            switch (requestCode) {
                case 9:
                    if (hasPermission(activityInstance, Manifest.permission.RECORD_AUDIO)) {
                        prepareRecording();
                    } else {
                        showPermissionRefusedDialog();
                    }
                    break;
                case 10:
                    moveToBackground();
                    // Clearing the flag means the next prepareRecording takes the normal recording
                    // path.
                    AppPrefs.setFirstSystemUiCrash(activityInstance, false);
                    break;
                case 100:
                    // Cleared before the result is checked, so a later run can ask for consent
                    // again whether it was granted or not.
                    isCapturePending = false;
                    if (resultCode == RESULT_CANCELED) {
                        logging.Logger.log("media projection  RESULT_CANCELED");
                        Toast.makeText(activityInstance, R.string.string_refuse_premission_text, Toast.LENGTH_LONG).show();
                        AnalyticsTracker.forContext(activityInstance).logAction("CRASH_SYSTEM_UI_TOAST", "用户拒绝权限crash");
                        // The first-crash flag is set again only on devices where onDestroy once
                        // saw consent go missing. A refusal there leads to the overlay page on the
                        // next run.
                        if(AppPrefs.isSystemUiCrashFlag(activityInstance)){
                            AppPrefs.setFirstSystemUiCrash(activityInstance, true);
                        }
                        moveToBackground();

                        return;
                    }
                    // The full display size, including system decorations, is saved for the
                    // recorder.
                    Display display = getWindowManager().getDefaultDisplay();
                    final Point size = new Point();
                    display.getRealSize(size);
                    AppPrefs.setScreenRealWidth(activityInstance, size.x);
                    AppPrefs.setScreenRealHeight(activityInstance, size.y);
                    // The consent Intent and its result code travel to the service as extras.
                    // ContextCompat picks the foreground-service start on versions that need it,
                    // and the activity finishes once the service start has been requested.
                    Intent startServiceIntent = new Intent(this, StartRecorderService.class);
                    startServiceIntent.putExtra("action", "start_record");
                    startServiceIntent.putExtra("data", data);
                    startServiceIntent.putExtra("code", resultCode);
                    ContextCompat.startForegroundService(StartRecorderBackgroundActivity.this, startServiceIntent);
                    finishActivity();

                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * If the native library fails to load, the activity finishes before any state is set up.
     * Otherwise activityInstance and projectionManager are set before prepareRecording, which
     * needs both, and the event bus is registered afterwards.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Tools.loadFfmpegLibrary();
        } catch (UnsatisfiedLinkError e) {
            Logger.error(TAG, e.toString());
            Toast.makeText(this, "Can not load library !", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        activityInstance = this;
        projectionManager =
                (MediaProjectionManager) getApplicationContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        prepareRecording();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        Logger.error(TAG, "onDestroy");
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Destroyed while consent is still pending: the device model and release are reported, and
        // both crash flags are set so the next run tries the system UI overlay page. The small
        // window is shown again. activityInstance is cleared only after these calls, which use it.
        if (isCapturePending) {
            String model = Build.MODEL;
            String release = Build.VERSION.RELEASE;

            Logger.info(TAG, "手机型号" + model + "====" + release);
            SystemUIRequest.getInstace().getSystemUI(activityInstance,model,release);
            Toast.makeText(activityInstance, R.string.string_refuse_premission_text, Toast.LENGTH_LONG).show();
            AnalyticsTracker.forContext(activityInstance).logActionLabel("CRASH_SYSTEM_UI_TOAST_FIRST", "用户拒绝权限crash第一次", "手机型号"+model);
            AppPrefs.setFirstSystemUiCrash(activityInstance, true);
            AppPrefs.setSystemUiCrashFlag(activityInstance,true);
            FloatWindowManager.showSmallWindow(this, false);
        }
        activityInstance = null;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.info(TAG, "Key_Stuta = " + event.getAction());
        // Every key is consumed. Back on its first press moves the task to the back instead of
        // finishing, so the activity and its pending request stay alive.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            moveTaskToBack(true);
        }
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.error(TAG, "onNewIntent");
        // A new intent to the existing activity starts the whole check flow again.
        prepareRecording();
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.error(TAG, "onPause");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i(null, "onRequestPermissionsResult requestCode:" + requestCode);

        // Codes 0 and 7 carry the microphone answer. An empty result, as from a cancelled request,
        // counts as denied.
        switch (requestCode) {
            case 0:
            case 7: {
                int grant = PackageManager.PERMISSION_DENIED;
                if (grantResults.length > 0) {
                    grant = grantResults[0];
                }
                if (grant == PackageManager.PERMISSION_GRANTED) {

                    prepareRecording();
                } else {
                    showPermissionRefusedDialog();
                }
                break;
            }
            case 2:
                // Code 2 carries the camera answer. It is stored as the camera setting, and the
                // refusal toast puts the app_name resource into its text.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AppPrefs.setEnableCameraFunc(this, true);
                } else {
                    ToastUtil.showText(getString(R.string.user_refuse_permission_camera_tip).replace("V Recorder", getResources()
                            .getText(R.string.app_name)));

                    AppPrefs.setEnableCameraFunc(this, false);
                }
                handleCameraPermissionFlow();
                break;
        }
    }

    /**
     * After the camera answer: the facecam window opens when the camera function is on, and the
     * recording flow goes on either way.
     */
    private void handleCameraPermissionFlow() {
        if (AppPrefs.isEnableCameraFunc(this)) {
            // isFloating holds whatever showCameraPreview returns.
            FloatWindowManager.isFloating = FloatWindowManager.showCameraPreview(getApplicationContext());
        }
        prepareRecording();
    }

    @Override
    protected void onResume() {
        // The static flag is shared by all instances and is set back to true whenever this
        // activity resumes.
        if (!isAppForeground) {
            isAppForeground = true;
        }
        super.onResume();
        Logger.error(TAG, "onResume");
    }

    @Override
    protected void onStop() {
        // The flag is cleared only when no process of this package is in the foreground, so
        // stopping this one screen alone does not clear it.
        if (!isAppInForeground()) {
            isAppForeground = false;
        }
        super.onStop();
        Logger.error(TAG, "onStop");
    }

    /**
     * 判断能否请求SystemUI悬浮窗权限，其他应用则不需要
     *
     * @param context 上下文对象
     */
    public boolean requestOverlayPermission(Context context) {
        // A null context returns false, which makes prepareRecording take the normal recording
        // path.
        if (context == null) {
            return false;
        }

        // The page targets the system UI package, not this app. Request code 10 brings the user
        // back to onActivityResult, which clears the first-crash flag.
        Intent requestIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + "com.android.systemui"));

        // only open the settings page when an exported activity can handle it
        if (canResolveExportedActivity(context.getApplicationContext(), requestIntent)) {
            AnalyticsTracker.forContext(context).logAction("SETTING_SYSTEMUI_SHOW", "System UI展示次数");
            startActivityForResult(requestIntent, 10);
            return true;
        }
        return false;
    }
}
