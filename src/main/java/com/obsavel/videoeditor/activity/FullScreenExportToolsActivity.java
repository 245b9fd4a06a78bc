/*
 * Runs a full-screen reverse-video export, then passes the result to a share target. onCreate
 * reads the trim bundle and builds the views. The first time the window gains focus,
 * prepareReverseExport picks the paths, resolution and storage, and Tools.startReverseExport
 * starts the job. That job reports through mainHandler: 5 for progress, 7 for success, 8 for abort
 * and 9 for close. onExportSuccess records the file and routes it by shareChannel. exportHandler,
 * registered with CrashHandler, handles export-engine states and the notification. Both handlers,
 * the cancel logic and an abort thread share exporting, exportFinished and
 * EditorClipActivity.stopEncoding.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoCreator;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.bean.ExportNotifyBean;
import com.obsavel.videoeditor.control.MediaScanner;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.windowmanager.CrashHandler;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import hl.productor.fxlib.FxConfig;

import app.audiomix.ExportNotifier;
import app.audiomix.FileManager;

import com.obsavel.videoeditor.entity.ThirdPartHelper;

import app.util.DeviceUtil;
import app.util.ExportCrashUtil;
import util.FileUtil;
import app.util.ScreenStateReceiver;
import app.util.Stats;
import app.util.TimeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全屏导出（视频倒放导出）
 * */
public class FullScreenExportToolsActivity extends BaseActivity {
    /**
     * Tag passed to most Logger calls in this activity, so the lifecycle and progress logs can be
     * filtered together.
     */
    private String logTag = "FullScreenExportToolsActivity";

    /**
     * Set to the current activity in onCreate. shareToMessenger passes this static, not the local
     * context, as the activity for the Messenger share call.
     */
    public static FullScreenExportToolsActivity instance;

    /**
     * Root of the export panel. It is looked up in initViews and made visible when exportHandler
     * receives state 21.
     */
    private RelativeLayout exportLayout;
    /**
     * Circular progress bar. updateProgress sets its max and value together, so its max can change
     * from call to call.
     */
    private ProgressBar progressBar;
    private TextView progressText;
    /**
     * Tip line under the progress. Case 8 rewrites it to the stop-encoding message while the abort
     * runs.
     */
    private TextView exportTipsText;
    private Button cancelButton;
    /**
     * Button that sends the user to the home screen while the export keeps running. initViews
     * hides it.
     */
    private Button backstageButton;
    /**
     * Line that the 5-second ticker (message 1000) fills with the next entry of contextTexts.
     */
    private TextView fullContextText;

    /**
     * Rotating tips. They are filled only when editorKind is "video_reverse"; otherwise this stays
     * null and message 1000 does nothing.
     */
    private String[] contextTexts;
    /**
     * Index of the next tip. Message 1000 resets it to 0 once it reaches the array length.
     */
    private int contextIndex = 0;

    /**
     * This activity, stored in onCreate. Handlers, share intents and FileProvider calls use it as
     * their Context.
     */
    private Context context = null;
    /**
     * Share target code from the "shareChannel" extra, 0 if absent. 0 opens ShareActivity; the
     * other values choose a branch in onExportSuccess or in case 24.
     */
    private int shareChannel = 0;
    /**
     * Becomes true after exportHandler state 23 or a confirmed cancel. onDestroy cancels the
     * export notification only while this is false.
     */
    private boolean exportFinished = false;
    /**
     * The intent's "editorType" extra, with null replaced by "" in onCreate. Only "video_reverse"
     * starts a reverse encode; reportExportSuccess also checks other values.
     */
    private String editorKind = null;
    /**
     * Passed from the trim bundle to ShareResultActivity, but only in the shareChannel 1 branch of
     * onExportSuccess.
     */
    private int editTypeNew = 0;
    /**
     * Final file path, taken from the trim bundle. If it is empty, prepareReverseExport builds a
     * name from oldPath and the time range.
     */
    String outputPath;
    /**
     * Path the encoder writes to inside reverseTempDir. Message 5 renames it to outputPath when
     * encoding completes; the abort thread deletes it.
     */
    String tmpOutputPath;
    /**
     * Temporary directory for the reverse job. It moves to the other storage when
     * prepareReverseExport switches cards for space.
     */
    String reverseTempDir;
    /**
     * Encode size chosen in prepareReverseExport: the long side is capped at 1280 and the scaled
     * side is rounded down to a multiple of 8.
     */
    int videoWidth;
    int videoHeight;
    /**
     * Trim start and end in milliseconds; the duration buckets in case 7 use 30000 for 30 s. An
     * endTime of 0 means "until the end of duration".
     */
    private int startTime = 0;
    private int endTime = 0;
    private int duration = 0;
    /**
     * Source file path from the bundle. Its base name, without extension, starts a generated
     * output file name.
     */
    private String oldPath = "";

    /**
     * Input files from the trim bundle, handed unchanged to Tools.startReverseExport.
     */
    private ArrayList<String> inputPathList = null;

    /**
     * Updated by the ScreenStateReceiver listener on screen on/off events.
     */
    private boolean screenOn;
    /**
     * Created in onCreate and unregistered in onDestroy, so the two calls must stay paired.
     */
    private ScreenStateReceiver screenStateWatcher;


    /**
     * Created during construction, so it runs on the main thread. It handles the UI-side messages:
     * 1000 for the tip ticker, 5 for progress from the reverse encoder, 7 for success, 8 for a
     * user abort and 9 for closing without output.
     */
    final Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                case 1000:
                    // A tick arrives every 5 s even when no tips exist, so null is a normal case
                    // here and not an error.
                    if (contextTexts == null) {
                        break;
                    }
                    // With four tips the index runs 0,1,2,3; the fifth tick sees 4, resets to 0,
                    // and shows tip 0 again.
                    if (contextIndex >= contextTexts.length) {
                        contextIndex = 0;
                    }
                    fullContextText.setText(contextTexts[contextIndex]);
                    contextIndex++;
                    break;
                case 5:
                    // arg1 is the current position and arg2 the maximum. obj is a Boolean that is
                    // true when the encoder has finished.
                    int progresstrim = msg.arg1;
                    int maxTime = msg.arg2;
                    boolean flag = (Boolean) msg.obj;
                    // Mirrors progress into a static that other screens can read; it is written
                    // even after a stop request.
                    EditorClipActivity.reverseProgress = progresstrim;
                    // Once a stop is requested, the bar freezes instead of showing the progress
                    // that follows the abort.
                    if (!EditorClipActivity.stopEncoding) {
                        updateProgress(progresstrim, maxTime);
                    }
                    // On completion the temp file becomes outputPath, and success is posted as a
                    // separate message 7. If a stop was requested, the temp file is left for the
                    // abort thread to delete.
                    if (flag) {
                        if (EditorClipActivity.stopEncoding == false) {
                            FileUtil.renameFile(tmpOutputPath, outputPath);

                            Message message = new Message();
                            message.what = 7;
                            message.obj = outputPath;
                            if (mainHandler != null) {
                                mainHandler.sendMessage(message);
                            }
                        }
                    }
                    break;
                case 7:
                    exporting = false;
                    // Trimmed length in ms. For example, duration 95000, startTime 10000 and
                    // endTime 0 give 95000 − 10000 = 85000, which reports the 61–90 s bucket. A
                    // length of 0 or less reports no bucket.
                    int durationf = endTime == 0 ? duration : endTime;
                    durationf = durationf - startTime;
                    if (durationf > 0 && durationf <= 30000) {
                        WindowHelper.reportEvent(context, "OUTPUT_VIDEO_DURATION_1S_30S");
                    } else if (durationf > 30000 && durationf <= 60000) {
                        WindowHelper.reportEvent(context, "OUTPUT_VIDEO_DURATION_31S_60S");
                    } else if (durationf > 60000 && durationf <= 90000) {
                        WindowHelper.reportEvent(context, "OUTPUT_VIDEO_DURATION_61S_90S");
                    } else if (durationf > 90000 && durationf <= 120000) {
                        WindowHelper.reportEvent(context, "OUTPUT_VIDEO_DURATION_91S_120S");
                    } else if (durationf > 120000 && durationf <= 180000) {
                        WindowHelper.reportEvent(context, "OUTPUT_VIDEO_DURATION_121S_180S");
                    } else if (durationf > 180000) {
                        WindowHelper.reportEvent(context, "OUTPUT_VIDEO_DURATION_ABOVE_180S");
                    }
                    // After success handling, any open ShareActivity and TrimActivity are finished
                    // and their static instances cleared, so the user does not return to the
                    // pre-export screens.
                    onExportSuccess((String) msg.obj);
                    ShareActivity shareActivity = ShareActivity.instance;
                    if (shareActivity != null) {
                        if (!shareActivity.finished) {
                            shareActivity.finish();
                        }
                    }
                    ShareActivity.instance = null;
                    BaseActivity trimActivity = TrimActivity.instance;
                    if (trimActivity != null) {
                        if (!trimActivity.finished) {
                            trimActivity.finish();
                        }
                    }
                    TrimActivity.instance = null;
                    break;
                case 8:
                    // Setting the static flag first makes message 5 stop updating the bar and
                    // renaming, and makes handleCancel ignore further presses.
                    EditorClipActivity.stopEncoding = true;
                    WindowHelper.reportEvent(context, "REVERSE_TOOLS_STOP_ENCODING");
                    exportTipsText.setText(getString(R.string.editor_clip_ff_stop_encode_tip) + "...");

                    // The abort waits off the main thread. Every 100 ms it asks native transcoding
                    // to stop until Tools.reverseIdle turns true. Then it deletes the temp file,
                    // resets both flags and posts the close to mainHandler. Any exception is
                    // swallowed, and the screen then stays open.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                boolean flagdel = false;
                                while (!Tools.reverseIdle) {
                                    Logger.info(null, "ReverseVideo nativeVideoReverse delete file waitting....");
                                    Tools.nativeAbortTranscoding();
                                    Thread.sleep(100);
                                }
                                //删除转码产生的文件
                                flagdel = FileUtil.deleteFile(tmpOutputPath);
                                EditorClipActivity.stopEncoding = false;
                                exporting = false;
                                // 关闭当前界面
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Set before ShareActivity is finished, so that screen can
                                        // tell it is being closed from this flow.
                                        ShareActivity.closeFromTrim = true;
                                        finish();
                                        ShareActivity activity = ShareActivity.instance;
                                        if (activity != null) {
                                            if (!activity.finished) {
                                                activity.finish();
                                            }
                                        }
                                        ShareActivity.instance = null;
                                    }
                                });
                                Logger.info(null, "ReverseVideo delete file result:" + flagdel);
                            } catch (Exception e) {

                            }
                        }
                    }).start();
                    break;
                // Sent by startReverseEncode when prepareReverseExport reports too little space.
                // It closes the same way as the abort but has no encoder to stop or file to
                // delete.
                case 9: {
                    ShareActivity.closeFromTrim = true;
                    finish();
                    ShareActivity activity = ShareActivity.instance;
                    if (activity != null) {
                        if (!activity.finished) {
                            activity.finish();
                        }
                    }
                    ShareActivity.instance = null;
                    break;
                }
            }
        }
    };
    /**
     * Phase from the engine's progress bundle: 0 is the encode phase and 1 the final muxing phase
     * (the muxer tip is shown for 1). It is kept between messages.
     */
    private int exportState = 0;
    /**
     * Receives export-engine and crash messages, because onCreate hands it to
     * CrashHandler.setMessageHandler. It handles -1 (error text), 21 (prepared), 22 (progress), 23
     * (engine done), 24 (finish and share) and 52 (log only).
     */
    final Handler exportHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // msg.obj carries error text. Only text naming the hardware encoder classes
                // triggers the software-fallback toast and the device report; other errors are
                // only logged.
                case -1:
                    Object object = msg.obj;
                    if (null != object) {
                        String exInfo = (String) object;
                        Logger.info(null, "FullScreenExportActivity exInfo:" + exInfo);
                        if (exInfo != null) {
                            if (exInfo.contains("MediaCodecRecorder") || exInfo.contains("EncodeThread")) {
                                ToastUtil.showResText(R.string.export_hw_encoder_err_auto_change_to_sw);
                                WindowHelper.reportEvent(context, "HW_ENCODER_ERR");

                                HashMap<String, String> map = new HashMap<>();
                                // The device details are joined with HashMap.toString into a
                                // single value for the HW_ENCODER_ERR_DEVICE_INFO event.
                                map.put("osVersion", DeviceUtil.getSdkVersion() + " " + DeviceUtil.getAndroidVersionName());
                                map.put("device", DeviceUtil.getModel());
                                map.put("cpuCommand", DeviceUtil.getCpuAbi());
                                map.put("cpuName", DeviceUtil.getCpuName());
                                map.put("cpuCoreNum", "" + DeviceUtil.getCpuCoreCount());
                                map.put("romMemory", "" + FileUtil.formatSize(Tools.getSdCardTotalSize(1), 1073741824L));
                                map.put("screenWH", DeviceUtil.getScreenLongSide(context)
                                        + "*" + DeviceUtil.getScreenShortSide(context));
                                WindowHelper.reportEventWithValue(context, "HW_ENCODER_ERR_DEVICE_INFO", map.toString());
                                // Follows up with message 52, which here only writes a log line.
                                exportHandler.sendEmptyMessage(52);
                            }
                        }

                    }
                    break;
                case 52:
                    Logger.info(null, "Export FX_STATE_BACKGROUND_EXPORT_INIT_FINISHED received~");
                    break;
                case 22:
                    // Progress that arrives when no export is running, such as after completion,
                    // is dropped.
                    if (!exporting) {
                        return;
                    }
                    Bundle b = msg.getData();
                    exportState = b.getInt("state");
                    int progress1 = b.getInt("progress");
                    Logger.info(logTag, "FullScreenExportActivity FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS progress1:" + progress1);
                    // Share of the bar given to phase 0: 80%, or 95% when FxConfig.showFps is set.
                    // Phase 1 fills the rest.
                    float rate = 0.8f;
                    if (FxConfig.showFps) {
                        rate = 0.95f;
                    }
                    Logger.info(logTag, "FullScreenExportActivity rate:" + rate);

                    // For phase 1 the mapping is progress·(1−rate) + 100·rate, so muxing progress
                    // 0 shows 80. For phase 0 it is progress·rate, so 50 becomes 40. Any other
                    // state passes through unscaled.
                    if (1 == exportState) {
                        progress1 = (int) (progress1 * (1.0f - rate)) + (int) (100 * rate);
                    } else if (exportState == 0) {
                        progress1 = (int) (progress1 * rate);
                    }
                    // 保存导出进度记录
                    ExportCrashUtil.getInstance().saveExportingProgress(progress1 + "");

                    // A max of 100 makes the percentage text equal the scaled value.
                    updateProgress(progress1, 100);

                    Logger.info(null, "FullScreenExportActivity FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS progress2:" + progress1);

                    if (1 != exportState) {
                        int state = exportState;
                    }
                    // The notification is sent only when crop mode or the pro edition is on. The
                    // bean carries the same scaled progress and a tip for the current phase.
                    if (FxConfig.cropEnabled || FxConfig.proEdition) {
                        ExportNotifyBean bean = new ExportNotifyBean();
                        bean.title = getResources().getString(R.string.app_name);
                        bean.progress = progress1;
                        bean.speedStr = "";
                        bean.exportInfo = "";
                        if (1 == exportState) {
                            bean.tip = getString(R.string.export_output_muxer_tip);
                        } else if (exportState == 0) {
                            bean.tip = context.getString(R.string.export_output_title);
                        }
                        // The notifier is created on first use and also stored in
                        // VideoEditorApplication.exportNotifier, so onDestroy can cancel the
                        // notification when the export did not finish.
                        if (exportNotifier == null) {
                            exportNotifier = new ExportNotifier(context);
                            VideoEditorApplication.exportNotifier = exportNotifier;
                        }
                        exportNotifier.sendExportNotification(bean, false);
                    }
                    break;

                case 21:
                    // Switches VideoCreator to export mode 4 and shows the export panel once the
                    // engine reports it is prepared.
                    VideoCreator.setExportMode(4);
                    exportLayout.setVisibility(View.VISIBLE);

                    WindowHelper.reportEvent(context, "FG_EXPORT_PREPARED");
                    break;

                case 23:
                    // Sending a null bean with true clears the ongoing notification.
                    // exportFinished then stops onDestroy from clearing it again, and 24 continues
                    // the completion.
                    if (exportNotifier != null) {
                        exportNotifier.sendExportNotification(null, true);
                    }
                    exportFinished = true;
                    exportHandler.sendEmptyMessage(24);
                    break;
                case 24:
                    // Captures the flag, although the branches below do not read this copy.
                    boolean flagFinish = exportFinished;
                    if (FxConfig.cropEnabled || FxConfig.proEdition) {
                        if (exportNotifier != null) {
                            ExportNotifyBean bean = new ExportNotifyBean();
                            bean.title = getResources().getString(R.string.app_name);
                            bean.progress = 100;
                            bean.speedStr = "";
                            bean.exportInfo = "";
                            bean.tip = getResources().getString(
                                    R.string.export_output_complete);
                            bean.clsName = "activity.MyStudioActivity";
                            exportNotifier.sendExportNotification(bean, false);
                        }
                    }

                    // Clears the global export and crop flags and exporting before sharing, so
                    // later progress messages are ignored.
                    FxConfig.exportEnabled = false;

                    exporting = false;
                    FxConfig.cropEnabled = false;
                    WindowHelper.reportEvent(context, "VIDEO_EXPORT_SUCCESS_FULLSCREEN");
                    // onResume will open ShareResultActivity once if this screen comes back to the
                    // foreground, for example after an external share app returns.
                    openResultOnResume = true;

                    // The engine's path is read from VideoCreator and the static is cleared at
                    // once, so the same path cannot feed a later export.
                    exportPath = VideoCreator.outputPath;
                    VideoEditorApplication.getInstance().saveVideoRecord(
                            exportPath,
                            !TextUtils.isEmpty(extraInfo), extraValue, "");
                    VideoCreator.outputPath = null;
                    // Non-zero channels share directly from here. Channel 15 does nothing, and
                    // codes not listed fall through with no action. Channel 0 goes to
                    // ShareActivity in the else branch.
                    if (shareChannel != 0) {
                        // Channel 1 opens the in-app result screen and closes this one.
                        if (shareChannel == 1) {
                            Intent intent = new Intent();
                            intent.setClass(context, ShareResultActivity.class);
                            intent.putExtra("shareChannel", shareChannel);
                            intent.putExtra("export2share", true);
                            intent.putExtra("path", exportPath);
                            intent.putExtra("trimOrCompress", false);
                            intent.putExtra("exporttype", exportType);
                            intent.putExtra("editorType", editorType);
                            intent.putExtra("exportvideoquality", exportQuality);
                            context.startActivity(intent);
                            ((Activity) context).finish();
                        } else if (shareChannel == 15) {
                        } else if (shareChannel == 2) {
                            // Channel 2 targets a fixed package and activity. The send starts only
                            // if the file exists as a regular file; otherwise nothing happens.
                            if (null != exportPath) {
                                Intent share = new Intent();
                                ComponentName comp = new ComponentName("com.tencent.mm",
                                        "com.tencent.mm.ui.tools.ShareImgUI");
                                share.setComponent(comp);
                                share.setAction(android.content.Intent.ACTION_SEND);
                                share.setType("video/*");
                                File file = new File(exportPath);
                                if (file.exists() && file.isFile()) {
                                    share.setType("video/*");
                                    Uri uriTmp1 = Uri.fromFile(file);
                                    if (Build.VERSION.SDK_INT >= 24) {
                                        share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        uriTmp1 = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(exportPath));
                                    }
                                    share.putExtra(Intent.EXTRA_STREAM, uriTmp1);
                                    startActivity(share);
                                }
                            }
                        } else if (shareChannel == 3) {
                            // Channels 3–8 and 11 read the ResolveInfo from the "paramResolveInfo"
                            // extra and dereference it. The launching intent must include it for
                            // these channels.
                            ResolveInfo ri = getIntent().getParcelableExtra("paramResolveInfo");
                            if (null != exportPath) {
                                ComponentName rvc = new ComponentName(ri.activityInfo.applicationInfo.packageName, ri.activityInfo.name);
                                Intent share = new Intent(Intent.ACTION_SEND);
                                share.setType("video/*");
                                share.setComponent(rvc);
                                File file = new File(exportPath);
                                if (file.exists() && file.isFile()) {
                                    share.setType("video/*");
                                    Uri uriTmp1 = Uri.fromFile(file);
                                    if (Build.VERSION.SDK_INT >= 24) {
                                        share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        uriTmp1 = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(exportPath));
                                    }
                                    share.putExtra(Intent.EXTRA_STREAM, uriTmp1);
                                    startActivity(share);
                                }
                            }
                        } else if (shareChannel == 4) {
                            ResolveInfo appInfo = (ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo");
                            if (null != exportPath) {
                                Intent share = new Intent();
                                ComponentName comp = new ComponentName(
                                        appInfo.activityInfo.applicationInfo.packageName,
                                        appInfo.activityInfo.name);
                                share.setComponent(comp);
                                share.setAction(android.content.Intent.ACTION_SEND);
                                share.setType("video/*");
                                File file = new File(exportPath);
                                if (file.exists() && file.isFile()) {
                                    share.setType("video/*");
                                    Uri uriTmp1 = Uri.fromFile(file);
                                    if (Build.VERSION.SDK_INT >= 24) {
                                        share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        uriTmp1 = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(exportPath));
                                    }
                                    share.putExtra(Intent.EXTRA_STREAM, uriTmp1);
                                    startActivity(share);
                                }
                            }
                        } else if (shareChannel == 5) {
                            ResolveInfo appInfo = (ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo");
                            if (null != exportPath) {
                                // Below API 24 this sends Uri.parse of the plain path, which has
                                // no scheme. From API 24 the FileProvider URI replaces it, as in
                                // the other branches.
                                Uri uriTmp1 = Uri.parse(exportPath);
                                ComponentName rvc = new ComponentName(
                                        appInfo.activityInfo.applicationInfo.packageName,
                                        appInfo.activityInfo.name);
                                Intent share = new Intent(Intent.ACTION_SEND);
                                share.setType("video/*");
                                share.setComponent(rvc);

                                share.putExtra(Intent.EXTRA_TITLE, "Title");
                                share.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                                share.putExtra(Intent.EXTRA_TEXT,
                                        "#Master Recorderapp made with @Master Recorderapp");
                                if (Build.VERSION.SDK_INT >= 24) {
                                    share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    uriTmp1 = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(exportPath));
                                }
                                share.putExtra(Intent.EXTRA_STREAM, uriTmp1);

                                startActivity(share);
                            }
                        } else if (shareChannel == 6) {
                            // Registers the file in MediaStore with its path, MIME type and add
                            // time in seconds. If the insert returns null, an existing row is
                            // looked up by path.
                            ContentValues content = new ContentValues(4);
                            content.put(MediaStore.Video.VideoColumns.DATE_ADDED,
                                    System.currentTimeMillis() / 1000);
                            content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                            Logger.info("shareLog", "share path = " + exportPath);
                            content.put(MediaStore.Video.Media.DATA, exportPath);
                            ContentResolver resolver = context.getContentResolver();
                            Uri sourceUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);
                            if (sourceUri == null) {
                                String videoUriStr = getVideoUriFromPath(context, exportPath);
                                // With no MediaStore entry at all, the share is abandoned after a
                                // toast and the SHARE_VIA_YOUTUBE_FAIL event. The return also
                                // skips the rest of case 24.
                                if (videoUriStr == null) {
                                    ToastUtil.showTextWithGravity(
                                            context.getResources().getString(
                                                    R.string.share_info_error),
                                            -1, Toast.LENGTH_LONG);
                                    WindowHelper.reportEvent(context,
                                            "SHARE_VIA_YOUTUBE_FAIL");
                                    return;
                                } else {
                                    sourceUri = Uri.parse(videoUriStr);
                                }
                            }
                            Intent intent = getIntent();
                            ResolveInfo appInfo = intent.getParcelableExtra("paramResolveInfo");

                            ComponentName rvc = new ComponentName(
                                    appInfo.activityInfo.applicationInfo.packageName,
                                    appInfo.activityInfo.name);
                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("video/*");
                            share.setComponent(rvc);

                            share.putExtra(Intent.EXTRA_TITLE, "Title");
                            share.putExtra(
                                    Intent.EXTRA_SUBJECT,
                                    "Created byMaster Recorder:http://video.example/free\n#Master Recorder");
                            share.putExtra(Intent.EXTRA_TEXT,
                                    "#Master Recorderapp made with @Master Recorderapp");
                            // From API 24 the stream sent is the FileProvider URI, not the
                            // MediaStore one; the MediaStore step above only decides whether to
                            // continue.
                            if (Build.VERSION.SDK_INT >= 24) {
                                share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                sourceUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(exportPath));
                            }
                            share.putExtra(Intent.EXTRA_STREAM, sourceUri);

                            startActivity(share);
                        } else if (shareChannel == 8) {
                            Uri uriTmp1 = Uri.parse(exportPath);
                            Intent intent = getIntent();
                            ResolveInfo appInfo = intent.getParcelableExtra("paramResolveInfo");
                            // Unlike the other ResolveInfo branches, this one takes the package
                            // from activityInfo.packageName instead of applicationInfo.
                            ComponentName rvc = new ComponentName(
                                    appInfo.activityInfo.packageName,
                                    appInfo.activityInfo.name);

                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("video/*");
                            share.setComponent(rvc);

                            share.putExtra(Intent.EXTRA_TITLE, "Title");
                            share.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                            share.putExtra(Intent.EXTRA_TEXT,
                                    "#Master Recorderapp made with @Master Recorderapp");
                            if (Build.VERSION.SDK_INT >= 24) {
                                share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                uriTmp1 = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(exportPath));
                            }
                            share.putExtra(Intent.EXTRA_STREAM, uriTmp1);
                            // Only channels 8 and 9 catch launch failures, such as a missing
                            // target app. The other direct launches let the exception propagate.
                            try {
                                startActivity(share);
                            } catch (Exception e) {
                                Logger.info(logTag, e.toString());
                            }
                        } else if (shareChannel == 9) {
                            Uri uriTmp1 = Uri.parse(exportPath);
                            // Channel 9 targets a fixed package and contact-picker activity, with
                            // no ResolveInfo needed.
                            ComponentName rvc = new ComponentName("com.whatsapp",
                                    "com.whatsapp.ContactPicker");

                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("video/*");
                            share.setComponent(rvc);

                            share.putExtra(Intent.EXTRA_TITLE, "Title");
                            share.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                            share.putExtra(Intent.EXTRA_TEXT,
                                    "#Master Recorderapp made with @Master Recorderapp");
                            if (Build.VERSION.SDK_INT >= 24) {
                                share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                uriTmp1 = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(exportPath));
                            }
                            share.putExtra(Intent.EXTRA_STREAM, uriTmp1);

                            try {
                                startActivity(share);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (shareChannel == 10) {
                            // Channel 10 builds an SMS-style send with the file name as "subject"
                            // and a body taken from a string resource, with one app name in it
                            // swapped for another.
                            File file = new File(exportPath);
                            Intent smsIntent = new Intent(Intent.ACTION_SEND,
                                    Uri.parse("smsto:"));
                            smsIntent.putExtra("subject", file.getName());
                            smsIntent.setType("video/*");
                            smsIntent.putExtra(
                                    "body",
                                    getResources()
                                            .getString(R.string.send_to_friend_sms)
                                            .replace("V Recorder", " Master Recorder"));
                            Uri uriTmp1 = Uri.fromFile(file);
                            if (Build.VERSION.SDK_INT >= 24) {
                                smsIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                uriTmp1 = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(exportPath));
                            }
                            smsIntent.putExtra(Intent.EXTRA_STREAM, uriTmp1);

                            startActivity(smsIntent);
                        } else if (shareChannel == 11) {
                            Intent intent = getIntent();
                            ResolveInfo appInfo = intent.getParcelableExtra("paramResolveInfo");
                            Uri uriTmp1 = Uri.fromFile(new File(exportPath));

                            ComponentName rvc = new ComponentName(
                                    appInfo.activityInfo.applicationInfo.packageName,
                                    appInfo.activityInfo.name);
                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("video/*");
                            share.setComponent(rvc);

                            share.putExtra(Intent.EXTRA_TEXT,
                                    "#Master Recorderapp made with @Master Recorderapp");
                            if (Build.VERSION.SDK_INT >= 24) {
                                share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                uriTmp1 = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(exportPath));
                            }
                            share.putExtra(Intent.EXTRA_STREAM, uriTmp1);

                            startActivity(share);
                        } else if (shareChannel == 14) {
                            // Channel 14 goes through shareToMessenger.
                            shareToMessenger();
                        } else if (shareChannel == 13) {
                            // Channel 13 matches channel 10 but leaves the component unset and
                            // passes no smsto: URI.
                            File file = new File(exportPath);
                            Intent smsIntent = new Intent(Intent.ACTION_SEND);
                            smsIntent.putExtra("subject", file.getName());
                            smsIntent.setType("video/*");
                            smsIntent.putExtra(
                                    "body",
                                    getResources()
                                            .getString(R.string.send_to_friend_sms)
                                            .replace("V Recorder", " Master Recorder"));
                            Uri uriTmp1 = Uri.fromFile(file);
                            if (Build.VERSION.SDK_INT >= 24) {
                                smsIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                uriTmp1 = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(exportPath));
                            }
                            smsIntent.putExtra(Intent.EXTRA_STREAM, uriTmp1);
                            startActivity(smsIntent);

                        } else if (shareChannel == 7) {
                            Intent intent = getIntent();
                            ResolveInfo ri = intent
                                    .getParcelableExtra("paramResolveInfo");

                            Uri uriTmp1 = Uri.fromFile(new File(exportPath));
                            // Channel 7 splits on the target package. Every package except one
                            // specific one gets a plain FileProvider send. That one package goes
                            // through the MediaStore registration first, like channel 6.
                            if (!ri.activityInfo.packageName
                                    .equals("com.google.android.youtube")) {

                                Logger.debug("shareDefault", "packageName"
                                        + ri.activityInfo.packageName + "name"
                                        + ri.activityInfo.name);
                                Intent share = new Intent(Intent.ACTION_SEND);
                                share.setType("video/*");
                                if (Build.VERSION.SDK_INT >= 24) {
                                    share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    uriTmp1 = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(exportPath));
                                }
                                share.putExtra(Intent.EXTRA_STREAM, uriTmp1);
                                share.putExtra(Intent.EXTRA_TEXT,
                                        "#Master Recorderapp made with @Master Recorderapp");
                                share.setComponent(new ComponentName(
                                        ri.activityInfo.packageName,
                                        ri.activityInfo.name));
                                startActivity(share);
                            } else {
                                ContentValues content = new ContentValues(4);
                                content.put(MediaStore.Video.VideoColumns.DATE_ADDED,
                                        System.currentTimeMillis() / 1000);
                                content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                                Logger.info("shareLog", "share path = " + exportPath);
                                content.put(MediaStore.Video.Media.DATA, exportPath);
                                ContentResolver resolver = context.getContentResolver();
                                Uri sourceUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);
                                if (sourceUri == null) {
                                    String videoUriStr = getVideoUriFromPath(context, exportPath);
                                    if (videoUriStr == null) {
                                        ToastUtil.showTextWithGravity(
                                                context.getResources().getString(
                                                        R.string.share_info_error),
                                                -1, Toast.LENGTH_LONG);
                                        WindowHelper.reportEvent(context,
                                                "SHARE_VIA_YOUTUBE_FAIL");
                                        return;
                                    } else {
                                        sourceUri = Uri.parse(videoUriStr);
                                    }
                                }

                                ComponentName rvc = new ComponentName(
                                        ri.activityInfo.applicationInfo.packageName,
                                        ri.activityInfo.name);
                                Intent share = new Intent(Intent.ACTION_SEND);
                                share.setType("video/*");
                                share.setComponent(rvc);

                                share.putExtra(Intent.EXTRA_TITLE, "Title");
                                share.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                                share.putExtra(Intent.EXTRA_TEXT,
                                        "#Master Recorderapp made with @Master Recorderapp");
                                if (Build.VERSION.SDK_INT >= 24) {
                                    share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    sourceUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(exportPath));
                                }
                                share.putExtra(Intent.EXTRA_STREAM, sourceUri);

                                startActivity(share);
                            }
                        }
                    } else {
                        // Channel 0: hands the path to ShareActivity as a draft export of type
                        // "4", sets maxThreads to 0 and closes this screen.
                        final Intent shareIntent = new Intent();
                        shareIntent.setClass(context, ShareActivity.class);
                        shareIntent.putExtra("path", exportPath);
                        shareIntent.putExtra("exporttype", "4");
                        shareIntent.putExtra("isDraft", true);
                        shareIntent.putExtra("enableads", true);
                        shareIntent.putExtra("export2share", true);
                        shareIntent.putExtra("shareChannel", shareChannel);
                        VideoEditorApplication.maxThreads = 0;
                        context.startActivity(shareIntent);
                        ((Activity) context).finish();
                        VideoCreator.outputPath = null;
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * One-shot flag set in initViews. The first focus gain consumes it to start the encode, so the
     * reverse does not start while the window is still being laid out.
     */
    private boolean initPending = false;
    /**
     * Created lazily in exportHandler case 22 and also published to
     * VideoEditorApplication.exportNotifier.
     */
    private ExportNotifier exportNotifier = null;
    /**
     * True from startReverseEncode until success (7), abort, or completion (24). Case 22 reads it
     * to decide whether progress is still wanted.
     */
    private boolean exporting = false;

    /**
     * Path of the finished video. It is set by onExportSuccess or case 24 and read by every share
     * branch and by onResume.
     */
    private String exportPath;
    /**
     * True for about 2 s after the first cancel press; a second press inside that window confirms
     * the abort.
     */
    private boolean exitArmed = false;

    /**
     * Forwarded as the "exporttype" extra to ShareResultActivity; -1 is the starting value.
     */
    private int exportType = -1;
    private String editorType = "";
    /**
     * Quality level forwarded to ShareResultActivity. A value of 3 also makes initViews show the
     * 1080p tip.
     */
    private int exportQuality = 1;
    /**
     * saveVideoRecord receives whether this is non-empty, together with extraValue.
     */
    private String extraInfo = "";
    private int extraValue = 0;
    /**
     * One-shot request to open ShareResultActivity from onResume. onResume clears it first, so it
     * fires at most once per request.
     */
    private boolean openResultOnResume = false;

    /**
     * Screen-bright wake lock held only while resumed: onResume acquires it when null and onPause
     * releases and clears it.
     */
    private PowerManager.WakeLock wakeLock = null;

    /**
     * Looks up and resets the export views and wires the two buttons. It must run after onCreate
     * has set editorKind and exportQuality, because both are read here.
     */
    private void initViews() {
        initPending = true;
        exportLayout = (RelativeLayout) findViewById(R.id.fm_export);
        progressBar = (ProgressBar) this
                .findViewById(R.id.ProgressBar_circular);
        progressBar.setProgress(0);
        progressText = (TextView) this
                .findViewById(R.id.ProgressBar_circular_text);
        progressText.setText("0%");
        exportTipsText = (TextView) this
                .findViewById(R.id.tv_export_tips);
        if (exportQuality == 3) {
            ((TextView) this
                    .findViewById(R.id.tv_export_1080p_tips)).setVisibility(View.VISIBLE);
        }
        cancelButton = (Button) this
                .findViewById(R.id.bt_export_cancel);
        backstageButton = (Button) this
                .findViewById(R.id.bt_export_backstage);
        // Underlines the background button's text and turns on anti-aliasing by changing its Paint
        // flags directly.
        backstageButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        backstageButton.getPaint().setAntiAlias(true);
        backstageButton.setVisibility(View.GONE);
        // Cancel goes through handleCancel, the same path as the back key, so one tap only shows
        // the press-again toast.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleCancel();
            }
        });
        backstageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 回到桌面
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            }
        });

        fullContextText = (TextView) this
                .findViewById(R.id.tv_full_context);
        //视频倒放的循环提示语
        if (editorKind.equals("video_reverse")) {
            contextTexts = new String[4];
            contextTexts[0] = getString(R.string.reverse_text_full_context_0);
            contextTexts[1] = getString(R.string.reverse_text_full_context_1);
            contextTexts[2] = getString(R.string.reverse_text_full_context_2);
            contextTexts[3] = getString(R.string.reverse_text_full_context_3);
        }
        // The ticker starts for every editorKind; it only shows text when contextTexts was filled
        // above.
        startContextTicker();
    }

    /**
     * Any other editorKind leaves the screen showing 0% without starting an encoder.
     */
    private void startReverseIfNeeded() {
        if (editorKind.equals("video_reverse")) {
            startReverseEncode();
        }
    }

    /**
     * Resets the shared stop and progress statics, marks the export active, then acts on
     * prepareReverseExport's result code. 1 starts encoding, 0 means the output already exists and
     * goes straight to success, 2 (no space) closes the screen, 3 only reports, and 4 (encoder
     * busy) shows a toast.
     */
    private void startReverseEncode() {

        EditorClipActivity.reverseProgress = 0;
        EditorClipActivity.stopEncoding = false;
        exporting = true;
        int flagResult = prepareReverseExport();
        if (flagResult == 1) {
            int start = startTime;
            // With no trim (both 0) the encoder gets the range 0, 0; otherwise it gets startTime
            // and endTime. Progress and completion come back to mainHandler as message 5.
            if (start == 0 && endTime == 0) {
                //开始视频倒放
                Tools.startReverseExport((Activity) context, mainHandler,
                        inputPathList, tmpOutputPath, 0, 0, 1, videoWidth,
                        videoHeight, reverseTempDir, true);
            } else {
                Tools.startReverseExport((Activity) context, mainHandler,
                        inputPathList, tmpOutputPath, start, endTime, 1, videoWidth,
                        videoHeight, reverseTempDir, true);
            }

        } else if (flagResult == 0) {
            // The file from an earlier identical reverse is reused; message 7 carries outputPath
            // as the result without encoding again.
            WindowHelper.reportEvent(context, "REVERSE_ENCODE_FILE_EXIST");
            Message message = new Message();
            message.what = 7;
            message.obj = outputPath;
            if (mainHandler != null) {
                mainHandler.sendMessage(message);
            }
        } else if (flagResult == 2) {
            WindowHelper.reportEvent(context, "REVERSE_ENCODE_NO_SPACE");
            Message message = new Message();
            message.what = 9;
            message.obj = outputPath;
            if (mainHandler != null) {
                mainHandler.sendMessage(message);
            }
        } else if (flagResult == 3) {
            WindowHelper.reportEvent(context, "REVERSE_ENCODE_TOO_SHORT");
        } else if (flagResult == 4) {
            WindowHelper.reportEvent(context, "REVERSE_ENCODE_TRANSCOING");
            ToastUtil.showResText(R.string.loading_shuffle_ad_toast);
        }
    }

    /**
     * Clamps value to max and replaces a max of 0 with 1 to avoid division by zero. For example,
     * 45 of 90 gives 50%, and updateProgress(0, 0) gives 0 of 1, or 0%. The bar's max is reset on
     * every call.
     */
    private void updateProgress(int value, int max) {
        if (value > max) {
            value = max;
        }
        if (max == 0) {
            max = 1;
        }
        progressBar.setMax(max);
        progressBar.setProgress(value);
        int percentage = (value * 100) / max;
        progressText.setText(percentage + "%");
    }

    private void shareToMessenger() {
        Uri uri = Uri.parse("file://" + exportPath);
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(exportPath));
        }
        // Builds the share with MIME type video/mp4 and a small JSON metadata string, then calls
        // MessengerUtils with request code 1.
        ShareToMessengerParams shareToMessengerParams =
                ShareToMessengerParams.newBuilder(uri, "video/mp4")
                        .setMetaData("{ \"video\" : \"video\" }")
                        .build();
        MessengerUtils.shareToMessenger(
                instance,
                1,
                shareToMessengerParams);
    }

    /*
    * 导出进度循环提示语定时器
    */
    private void startContextTicker() {
        // The runnable sends message 1000 and posts itself again 5000 ms later, so it repeats
        // until onDestroy removes all of mainHandler's callbacks.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1000;
                mainHandler.sendMessage(message);
                mainHandler.postDelayed(this, 5000);
            }
        });
    }

    /*
    * 处理取消事件,返回键或取消按钮
    */
    private void handleCancel() {
        // Once a stop is under way, further presses do nothing until the abort thread resets the
        // flag.
        boolean stopping = EditorClipActivity.stopEncoding;
        if (stopping) {
            return;
        }
        // A second press within the armed window marks the export finished, so onDestroy skips
        // clearing the notification, and asks mainHandler (message 8) to abort.
        if (exitArmed) {
            exportFinished = true;
            if (!stopping) {
                mainHandler.sendEmptyMessage(8);
            }
            return;
        }
        // First press: shows the press-again toast and arms exitArmed for 2000 ms on a throwaway
        // thread. For example, presses at 0 s and 1.5 s abort, while a press at 2.5 s only shows
        // the toast again.
        ToastUtil.showTextWithGravity(
                context.getResources().getString(
                        R.string.pressagain_stopexport),
                -1, Toast.LENGTH_LONG);
        new Thread(){
            @Override
            public void run() {
                exitArmed = true;
                try {
                    Thread.sleep(2000);
                    exitArmed = false;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            };
        }.start();
    }

    /**
     * Sends one Stats event for a successful export. Each known editorKind adds a fixed key to the
     * JSON parameters, with compress also matched through editorType "compress_send". An unknown
     * kind sends empty parameters, and an empty kind sends nothing.
     */
    private void reportExportSuccess(){
        if (!"".equals(editorKind)) {
            JSONObject params1 = new JSONObject();
            try {
                if (editorKind.equals("trim")) {
                    params1.put("\u5feb\u901f\u526a\u5207\u5bfc\u51fa\u6210\u529f", "\u662f");
                } else if (editorKind.equals("mp3")) {
                    params1.put("\u89c6\u9891\u8f6cMP3\u5bfc\u51fa\u6210\u529f",
                            "\u662f");
                } else if (editorKind.equals("compress")
                        || editorType.equals("compress_send")) {
                    params1.put("\u89c6\u9891\u538b\u7f29\u5bfc\u51fa\u6210\u529f", "\u662f");
                } else if (editorKind.equals("multi_trim")) {
                    params1.put("\u591a\u6bb5\u526a\u5207\u5bfc\u51fa\u6210\u529f", "\u662f");
                } else if (editorKind.equals("video_reverse")) {
                    params1.put("\u5012\u653e\u5bfc\u51fa\u6210\u529f", "\u662f");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Stats.onEvent("\u5bfc\u51fa\u89c6\u9891\u6210\u529f", params1);
        }
    }

    /*
   * 倒放准备工作：1.创建临时文件夹和输出文件名称，输出文件已存在时直接返回；2.计算最佳分辨率；3.检测空间是否够用；另外检测是否正在转码
   */
    private int prepareReverseExport() {
        // Result codes: 4 when the reverse encoder is busy, 0 when outputPath already exists, 2
        // when no storage has room, 1 when ready to encode.
        int flag = -1;
        if (!Tools.reverseIdle) {
            return 4;
        }
        // The temp directory is created before the early returns, so it exists even when the
        // method returns 0.
        reverseTempDir = FileManager.getReverseVideoTmpDir(
                3);
        FileUtil.createDirectory(reverseTempDir);
        String dstname = "";
        // Example: oldPath "/v/clip.mp4", duration 60000, start 0, end 30000 gives
        // "clip_reversevideo_60000_0_30000_0.mp4" in the reverse export directory. The same input
        // and range always map to the same name, which allows the reuse check below.
        if (TextUtils.isEmpty(outputPath)) {
            String dstMp3Path = FileManager.getReverseVideoExportDir(
                    3);
            FileUtil.createDirectory(FileManager.getTempDir());
            FileUtil.createDirectory(dstMp3Path);
            String infileNameWithoutExt = FileUtil
                    .removeExtension(FileUtil.getFileName(oldPath));
            dstname = infileNameWithoutExt + "_reversevideo_"
                    + duration + "_" + startTime + "_" + endTime
                    + "_0.mp4";
            outputPath = dstMp3Path + dstname;
        } else {
            dstname = FileUtil.getFileName(outputPath);
        }

        // A timestamp suffix makes each temp path unique. The temp name keeps the ".mp4" of
        // dstname and adds another.
        String tempstr = TimeUtil.formatTimestamp(
                TimeUtil.currentTimeMillis(), false);
        tmpOutputPath = reverseTempDir + dstname + "_"
                + tempstr + ".mp4";

        Logger.info("REVERSE", "outFilePath:" + outputPath);
        Logger.info("REVERSE", "outFilePathTmp:" + tmpOutputPath);
        Logger.info("REVERSE", "reverseTempDir:" + reverseTempDir);
        // Returning before the size and space checks means an existing output is reused without
        // further checks.
        if (FileUtil.pathExists(outputPath)) {
            return 0;
        }

        // Reads the same "trim_bundle" that onCreate used; the source size comes from its compress
        // width and height, 0 if absent.
        Bundle bundleOld = getIntent().getBundleExtra("trim_bundle");
        int width = bundleOld.getInt("compressWidth", 0);
        int height = bundleOld.getInt("compressHeight", 0);
        int videoW = Math.max(height, width);
        int videoH = Math.min(height, width);
        // Example: 1920×1080 takes the first branch, 1280·1080/1920 = 720, giving 1280×720. A
        // portrait 1080×1920 takes the second branch and gives 720×1280, so orientation is kept.
        // Sources under 1280 keep their size without rounding to 8.
        if (videoW >= 1280) {
            if (videoW == width) {
                int videoHTmp = 1280 * height / width;
                videoW = 1280;
                videoH = videoHTmp - videoHTmp % 8;
            } else {
                int videoHTmp = 1280 * width / height;
                videoH = 1280;
                videoW = videoHTmp - videoHTmp % 8;
            }
        } else {
            videoW = width;
            videoH = height;
        }

        videoWidth = videoW;
        videoHeight = videoH;

        // Space estimate in KB, using the unscaled source size: width·height·seconds·2/3/1024. For
        // example, 1920×1080 for 10 s gives 2073600·10·2/3 = 13824000 bytes, or 13500 KB.
        long neededSize = (long) (width * height
                * (((endTime == 0 ? duration : endTime) - startTime) * 1.0f / 1000) * 2 / 3)
                / 1024L;
        // Storage 2 is used when export to the second card is enabled, otherwise storage 1; its
        // free KB is compared with the estimate.
        int dstStorageType = (VideoEditorApplication.isExportToSd2() ? 2
                : 1);
        long availableSpace = Tools.getSdCardFreeSizeKb(dstStorageType);
        if (neededSize > availableSpace) {
            // Without a writable second card, running short is final: a toast with both figures,
            // an event, and code 2.
            if (!VideoEditorApplication.sd2Writable) {
                String errstr = getResources().getString(
                        R.string.share_no_enough_space)
                        + getResources().getString(
                        R.string.noenough_space_ex)
                        + ", "
                        + getResources().getString(
                        R.string.noenough_space_ex_need)
                        + " "
                        + neededSize
                        + " KB. "
                        + getResources().getString(
                        R.string.noenough_space_ex_cur)
                        + " " + availableSpace + " KB. ";
                WindowHelper.reportEventWithValue(context, "NOT_ENOUGHSPACE_EX_REVERSE",
                        "model:" + android.os.Build.MODEL + ":" + errstr);
                ToastUtil.showTextWithGravity(errstr, -1,
                        5000);
                flag = 2;
            } else {
                long availableSpaceNew;
                int tipsId, tipsStyle;
                // With two cards, the other card is checked. If it has more room than needed, only
                // the temp directory and tmpOutputPath move there, outputPath stays where it was,
                // and a storage-change dialog is shown.
                if (dstStorageType == 1) {
                    availableSpaceNew = Tools.getSdCardFreeSizeKb(2);
                    tipsId = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                    tipsStyle = 1;
                } else {
                    availableSpaceNew = Tools.getSdCardFreeSizeKb(1);
                    tipsId = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                    tipsStyle = 0;
                }
                if (neededSize >= availableSpaceNew) {
                    String errstr = "Have two sd card~"
                            + getResources().getString(
                            R.string.noenough_space_ex) + ", "
                            + getResources().getString(
                            R.string.noenough_space_ex_need) + " "
                            + neededSize + " KB, "
                            + getResources().getString(
                            R.string.noenough_space_ex_cur) + " "
                            + availableSpaceNew + " KB ";
                    WindowHelper.reportEventWithValue(context, "NOT_ENOUGHSPACE_EX_REVERSE",
                            "model:" + android.os.Build.MODEL + ":" + errstr);
                    ToastUtil.showTextWithGravity(errstr,
                            -1, 5000);
                    flag = 2;
                } else {
                    reverseTempDir = FileManager.getReverseVideoTmpDir(
                            dstStorageType == 1 ? 2 : 1);
                    FileUtil.createDirectory(reverseTempDir);
                    tmpOutputPath = reverseTempDir + dstname + "_"
                            + tempstr + ".mp4";
                    FileUtil.createDirectory(FileManager.getTempDir());
                    EditorActivity.showStorageChangeDialog(context, tipsId, tipsStyle);
                    flag = 1;
                }
            }
        } else {
            flag = 1;
        }
        return flag;
    }

    /**
     * Shared success path for a fresh encode and for a reused output. Any open editor is finished
     * first, because the result screen ends the flow.
     */
    private void onExportSuccess(String path) {
        reportExportSuccess();
        WindowHelper.reportEvent(context, "EXPORT_VIDEO_SUCCESS");
        Logger.info(logTag, "EXPORT_VIDEO_SUCCESS---1");
        WindowHelper.reportEvent(context, "EXPORT_VIDEO_SUCCESS_NEW_NORMAL");
        Logger.info(logTag, "EXPORT_VIDEO_SUCCESS_NEW_NORMAL TOOLS");

        //进入导出结果页是terminal， 如果editor还在，先finish
        BaseActivity editorActivity = EditorActivity.editorInstance;
        if (editorActivity != null) {
            editorActivity.finish();
            EditorActivity.editorInstance = null;
        }

        exportPath = path;
        // When thirdPartExtras is set, the result is returned through ExportNotifier and the screen
        // closes. No database entry, media scan or result screen follows.
        if (VideoEditorApplication.getInstance().thirdPartExtras != null) {
            ThirdPartHelper.returnToThirdPartApp(this, exportPath, 1, "video export ok");
            finish();
            ThirdPartHelper.resetThirdPartSession(context);
            return;
        }
        // Read once for the channels that need a target activity; channels that do not need it
        // leave it unused.
        ResolveInfo ri = (ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo");
        final VideoEditorApplication api = VideoEditorApplication.getInstance();

        // Records the video with the same values as case 24, then starts a MediaScanner so the
        // file shows up in the media library.
        api.saveVideoRecord(
                exportPath,
                !TextUtils.isEmpty(extraInfo), extraValue, "");
        new MediaScanner(context, new File(exportPath));
        MainActivity.isPremiumFlag = true;
        // Because of this flag, onResume opens ShareResultActivity when the user returns from an
        // external share target.
        openResultOnResume = true;
        VideoCreator.outputPath = null;

        // The branches below repeat the case 24 share routing. Channel 1 here also passes
        // trimOrCompress true, editTypeNew and oldPath. An unmatched code, including 0, shares
        // nothing.
        if (shareChannel == 1) {
            Intent intent = new Intent();
            intent.setClass(context, ShareResultActivity.class);
            intent.putExtra("shareChannel", shareChannel);
            intent.putExtra("export2share", true);
            intent.putExtra("trimOrCompress", true);
            intent.putExtra("path", exportPath);
            intent.putExtra("exporttype", exportType);
            intent.putExtra("editorType", editorType);
            intent.putExtra("editTypeNew", editTypeNew);
            intent.putExtra("oldPath", oldPath);
            context.startActivity(intent);
            finish();
        } else if (shareChannel == 15) {
        } else if (shareChannel == 2) {
            if (null != exportPath) {
                Intent share = new Intent();
                ComponentName comp = new ComponentName("com.tencent.mm",
                        "com.tencent.mm.ui.tools.ShareImgUI");
                share.setComponent(comp);
                share.setAction(android.content.Intent.ACTION_SEND);
                share.setType("video/*");
                File file = new File(exportPath);
                if (file.exists() && file.isFile()) {
                    share.setType("video/*");
                    Uri uriTmp1 = Uri.fromFile(file);
                    if (Build.VERSION.SDK_INT >= 24) {
                        share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        uriTmp1 = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(exportPath));
                    }
                    share.putExtra(Intent.EXTRA_STREAM, uriTmp1);
                    startActivity(share);
                }
            }
        } else if (shareChannel == 3) {
            if (null != exportPath) {
                ComponentName rvc = new ComponentName(ri.activityInfo.applicationInfo.packageName, ri.activityInfo.name);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("video/*");
                share.setComponent(rvc);
                File file = new File(exportPath);
                if (file.exists() && file.isFile()) {
                    share.setType("video/*");
                    Uri uriTmp1 = Uri.fromFile(file);
                    if (Build.VERSION.SDK_INT >= 24) {
                        share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        uriTmp1 = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(exportPath));
                    }
                    share.putExtra(Intent.EXTRA_STREAM, uriTmp1);
                    startActivity(share);
                }
            }
        } else if (shareChannel == 4) {
            if (null != exportPath) {
                Intent share = new Intent();
                ComponentName comp = new ComponentName(ri.activityInfo.applicationInfo.packageName, ri.activityInfo.name);
                share.setComponent(comp);
                share.setAction(Intent.ACTION_SEND);
                share.setType("video/*");
                File file = new File(exportPath);
                if (file.exists() && file.isFile()) {
                    share.setType("video/*");
                    Uri uriTmp1 = Uri.fromFile(file);
                    if (Build.VERSION.SDK_INT >= 24) {
                        share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        uriTmp1 = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(exportPath));
                    }
                    share.putExtra(Intent.EXTRA_STREAM, uriTmp1);
                    startActivity(share);
                }
            }
        } else if (shareChannel == 5) {
            String filepath = exportPath;
            if (null != filepath) {
                Uri uriTmp1 = Uri.parse(filepath);
                ComponentName rvc = new ComponentName(ri.activityInfo.applicationInfo.packageName,
                        ri.activityInfo.name);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("video/*");
                share.setComponent(rvc);
                share.putExtra(Intent.EXTRA_TITLE, "Title");
                share.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                share.putExtra(Intent.EXTRA_TEXT, "#Master Recorderapp made with @Master Recorderapp");
                if (Build.VERSION.SDK_INT >= 24) {
                    share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    uriTmp1 = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(exportPath));
                }
                share.putExtra(Intent.EXTRA_STREAM, uriTmp1);
                startActivity(share);
            }
        } else if (shareChannel == 6) {
            ContentValues content = new ContentValues(4);
            content.put(MediaStore.Video.VideoColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
            content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            Logger.info("shareLog", "share path = " + exportPath);
            content.put(MediaStore.Video.Media.DATA, exportPath);
            ContentResolver resolver = context.getContentResolver();

            // If MediaStore rejects the insert, an existing row found by path is used. If there is
            // none, the method returns before any share starts.
            Uri sourceUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);
            if (sourceUri == null) {
                String videoUriStr = getVideoUriFromPath(context, exportPath);
                if (videoUriStr == null) {
                    ToastUtil.showTextWithGravity(context.getResources().getString(
                            R.string.share_info_error), -1, Toast.LENGTH_LONG);
                    WindowHelper.reportEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
                    return;
                } else {
                    sourceUri = Uri.parse(videoUriStr);
                }
            }

            ComponentName rvc = new ComponentName(ri.activityInfo.applicationInfo.packageName, ri.activityInfo.name);
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("video/*");
            share.setComponent(rvc);
            share.putExtra(Intent.EXTRA_TITLE, "Title");
            share.putExtra(Intent.EXTRA_SUBJECT, "Created byMaster Recorder:http://video.example/free\n#Master Recorder");
            share.putExtra(Intent.EXTRA_TEXT, "#Master Recorderapp made with @Master Recorderapp");

            if (Build.VERSION.SDK_INT >= 24) {
                share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                sourceUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(exportPath));
            }
            share.putExtra(Intent.EXTRA_STREAM, sourceUri);
            startActivity(share);
        } else if (shareChannel == 8) {
            // Unlike case 24's channel 8, the package here comes from applicationInfo.
            Uri uriTmp1 = Uri.parse(exportPath);
            ComponentName rvc = new ComponentName(ri.activityInfo.applicationInfo.packageName,
                    ri.activityInfo.name);

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("video/*");
            share.setComponent(rvc);
            share.putExtra(Intent.EXTRA_TITLE, "Title");
            share.putExtra(Intent.EXTRA_SUBJECT, "Subject");
            share.putExtra(Intent.EXTRA_TEXT, "#Master Recorderapp made with @Master Recorderapp");
            if (Build.VERSION.SDK_INT >= 24) {
                share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uriTmp1 = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(exportPath));
            }
            share.putExtra(Intent.EXTRA_STREAM, uriTmp1);
            try {
                startActivity(share);
            } catch (Exception e) {
                Logger.error(logTag, e.toString());
            }
        } else if (shareChannel == 9) {
            Uri uriTmp1 = Uri.parse(exportPath);
            ComponentName rvc = new ComponentName("com.whatsapp",
                    "com.whatsapp.ContactPicker");
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("video/*");
            share.setComponent(rvc);
            share.putExtra(Intent.EXTRA_TITLE, "Title");
            share.putExtra(Intent.EXTRA_SUBJECT, "Subject");
            share.putExtra(Intent.EXTRA_TEXT, "#Master Recorderapp made with @Master Recorderapp");
            if (Build.VERSION.SDK_INT >= 24) {
                share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uriTmp1 = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(exportPath));
            }
            share.putExtra(Intent.EXTRA_STREAM, uriTmp1);
            try {
                startActivity(share);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (shareChannel == 10) {
            File file = new File(exportPath);
            Intent msg = new Intent(Intent.ACTION_SEND, Uri.parse("smsto:"));
            msg.putExtra("subject", file.getName());
            msg.setType("video/*");
            msg.putExtra("body", getResources().getString(R.string.send_to_friend_sms).replace("V Recorder", " Master Recorder"));
            Uri uriTmp1 = Uri.fromFile(file);
            if (Build.VERSION.SDK_INT >= 24) {
                msg.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uriTmp1 = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(exportPath));
            }
            msg.putExtra(Intent.EXTRA_STREAM, uriTmp1);
            startActivity(msg);
        } else if (shareChannel == 11) {
            Uri uriTmp1 = Uri.fromFile(new File(exportPath));
            ComponentName rvc = new ComponentName(ri.activityInfo.applicationInfo.packageName,
                    ri.activityInfo.name);
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("video/*");
            share.setComponent(rvc);
            share.putExtra(Intent.EXTRA_TEXT, "#Master Recorderapp made with @Master Recorderapp");
            if (Build.VERSION.SDK_INT >= 24) {
                share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uriTmp1 = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(exportPath));
            }
            share.putExtra(Intent.EXTRA_STREAM, uriTmp1);
            startActivity(share);
        } else if (shareChannel == 14) {
            shareToMessenger();
        } else if (shareChannel == 13) {
            File file = new File(exportPath);
            Intent msg = new Intent(Intent.ACTION_SEND);
            msg.putExtra("subject", file.getName());
            msg.setType("video/*");
            msg.putExtra("body", getResources().getString(R.string.send_to_friend_sms).replace("V Recorder", " Master Recorder"));
            Uri uriTmp1 = Uri.fromFile(file);
            if (Build.VERSION.SDK_INT >= 24) {
                msg.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uriTmp1 = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(exportPath));
            }
            msg.putExtra(Intent.EXTRA_STREAM, uriTmp1);
            startActivity(msg);
        } else if (shareChannel == 7) {
            Uri uriTmp1 = Uri.fromFile(new File(exportPath));
            if (!ri.activityInfo.packageName.equals("com.google.android.youtube")) {

                Logger.debug("shareDefault", "packageName" + ri.activityInfo.packageName + "name" + ri.activityInfo.name);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("video/*");
                if (Build.VERSION.SDK_INT >= 24) {
                    share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    uriTmp1 = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(exportPath));
                }
                share.putExtra(Intent.EXTRA_STREAM, uriTmp1);
                share.putExtra(Intent.EXTRA_TEXT, "#Master Recorderapp made with @Master Recorderapp");
                share.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
                startActivity(share);
            } else {
                ContentValues content = new ContentValues(4);
                content.put(MediaStore.Video.VideoColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
                content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                Logger.info("shareLog", "share path = " + exportPath);
                content.put(MediaStore.Video.Media.DATA, exportPath);
                ContentResolver resolver = context.getContentResolver();

                Uri sourceUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);
                if (sourceUri == null) {
                    String videoUriStr = getVideoUriFromPath(context, exportPath);
                    if (videoUriStr == null) {
                        ToastUtil.showTextWithGravity(context.getResources().getString(
                                R.string.share_info_error), -1, Toast.LENGTH_LONG);
                        WindowHelper.reportEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
                        return;
                    } else {
                        sourceUri = Uri.parse(videoUriStr);
                    }
                }

                ComponentName rvc = new ComponentName(ri.activityInfo.applicationInfo.packageName, ri.activityInfo.name);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("video/*");
                share.setComponent(rvc);
                share.putExtra(Intent.EXTRA_TITLE, "Title");
                share.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                share.putExtra(Intent.EXTRA_TEXT, "#Master Recorderapp made with @Master Recorderapp");
                if (Build.VERSION.SDK_INT >= 24) {
                    share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sourceUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(exportPath));
                }
                share.putExtra(Intent.EXTRA_STREAM, sourceUri);
                startActivity(share);
            }
        }
    }

    /**
     * Finds the MediaStore video row whose DATA matches path and returns its content URI, for
     * example ".../video/media/42" for row 42. It returns null when no row matches, and also,
     * after a toast and SHARE_VIA_YOUTUBE_FAIL event, on any exception.
     */
    public static String getVideoUriFromPath(Context context, String path) {
        ContentResolver cr = context.getContentResolver();
        String videoUriStr = null;
        try {
            Uri baseUri = MediaStore.Video.Media.getContentUri("external");
            String[] projection = new String[]{MediaStore.Video.Media._ID};
            // LIKE with path as the pattern: the path string itself, with no added wildcards,
            // becomes the match pattern.
            String selection = MediaStore.Video.Media.DATA + " LIKE ?";
            Cursor cursor = cr.query(baseUri, projection, selection, new String[]{path}, null);
            // The move happens before the count check; with an empty result the count test returns
            // null before reading a column.
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(projection[0]);
            Logger.debug("shareLog", "columnIndex=" + columnIndex);
            if (cursor.getCount() == 0) {
                cursor.close();
                return null;
            }
            long mediaId = cursor.getLong(columnIndex);
            cursor.close();
            // The ID is appended to the base URI only when it is not -1; otherwise videoUriStr
            // stays null.
            if (mediaId != -1) {
                videoUriStr = baseUri.toString() + "/" + mediaId;
            }
            Logger.info("shareLog", "videoUriStr=" + videoUriStr);
        } catch (Exception e) {
            ToastUtil.showTextWithGravity(context.getResources().getString(
                    R.string.share_info_error), -1, Toast.LENGTH_LONG);
            WindowHelper.reportEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
        }
        return videoUriStr;
    }

    /**
     * 供 JS 调用，显示传入的文字。
     */
    @JavascriptInterface
    public void add(String content) {
        // Appending "" makes a null argument display as the text "null" instead of failing.
        Toast.makeText(context, content + "", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // Back uses the same two-press confirmation as the cancel button instead of closing the
        // screen.
        handleCancel();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.info(logTag, "onConfigurationChanged begin");
        // Only logs and calls the parent; the screen handles configuration changes without extra
        // work.
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.info(logTag, "onCreate begin");
        super.onCreate(savedInstanceState);
        // context and instance must be set before initViews and the handlers run, since both use
        // them.
        context = this;
        instance = this;
        //保持屏幕亮
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // From here on, CrashHandler delivers export and error messages to exportHandler.
        CrashHandler.setMessageHandler(exportHandler);
        PackageManager packageManager = getPackageManager();

        //获取导航后的相关信息
        Intent initTrim = getIntent();
        // The "editorType" extra becomes editorKind. The separate editorType field forwarded to
        // ShareResultActivity is not set from it.
        editorKind = initTrim.getStringExtra("editorType");
        if (editorKind == null) {
            editorKind = "";
        }
        shareChannel = initTrim.getIntExtra("shareChannel", 0);
        // The launching intent must carry "trim_bundle"; its input list, time range, source path
        // and output path are read without a null check.
        Bundle bundleTrim = initTrim.getBundleExtra("trim_bundle");
        inputPathList = bundleTrim.getStringArrayList("inputPathList");
        startTime = bundleTrim.getInt("startTime", 0);
        endTime = bundleTrim.getInt("endTime", 0);
        duration = bundleTrim.getInt("duration", 0);
        oldPath = bundleTrim.getString("oldPath", "");
        editTypeNew=bundleTrim.getInt("editTypeNew",0);
        outputPath = bundleTrim.getString("outputPath", "");

        DisplayMetrics dm = getResources().getDisplayMetrics();

        int screenWidth = dm.widthPixels;
        // The small layout is used only when the product of getScreenSize(context, true) and the
        // stored screen height equals 480·320 = 153600; any other value uses the standard layout.
        if (VideoEditorApplication.getScreenSize(context, true) * VideoEditorApplication.screenHeight == 480 * 320) {
            //全屏导出
            setContentView(R.layout.activity_fullscreen_export_tools_480x320);
        } else {
            //全屏导出
            setContentView(R.layout.activity_fullscreen_export_tools);
        }
        // initViews only prepares the UI; the encode waits for the first focus gain in
        // onWindowFocusChanged.
        initViews();

        screenStateWatcher = new ScreenStateReceiver(this);
        screenStateWatcher.setScreenStateListener(new ScreenStateReceiver.ScreenStateListener() {
            @Override
            public void onScreenOn() {
                Logger.info(logTag, "onScreenOn");
                screenOn = true;
            }

            @Override
            public void onScreenOff() {
                Logger.info(logTag, "onScreenOff");
                screenOn = false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        Logger.info(logTag, "onDestroy begin");
        Logger.debug("WebViewURLAd", "onDestroy");
        // The parent is destroyed first, then the screen receiver is unregistered and every
        // pending mainHandler message is dropped, which also stops the 5-second tip ticker.
        super.onDestroy();
        screenStateWatcher.unregister();
        mainHandler.removeCallbacksAndMessages(null);
        // If the export never finished, the shared notifier is told to clear its notification and
        // the global reference is dropped.
        if (!exportFinished && VideoEditorApplication.exportNotifier != null) {
            VideoEditorApplication.exportNotifier.sendExportNotification(null, true);
            VideoEditorApplication.exportNotifier = null;
        }

    }

    @Override
    protected void onPause() {
        Logger.info(logTag, "onPause begin");
        // Releases the wake lock whenever the screen leaves the foreground; onResume takes a new
        // one.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        super.onPause();

    }

    @Override
    protected void onRestart() {
        Logger.info(logTag, "onRestart begin");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        Logger.info(logTag, "onResume begin");

        super.onResume();
        // The null check avoids acquiring a second lock when onResume runs again without an
        // onPause.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                    "XYTEST");
            wakeLock.acquire();
        }
        // Clears the flag before starting ShareResultActivity, so the result screen opens once,
        // and this screen then finishes.
        if (openResultOnResume) {
            openResultOnResume = false;
            Intent intent = new Intent();
            intent.setClass(context, ShareResultActivity.class);
            intent.putExtra("shareChannel", shareChannel);
            intent.putExtra("export2share", true);
            intent.putExtra("path", exportPath);
            intent.putExtra("trimOrCompress", false);
            intent.putExtra("exporttype", exportType);
            intent.putExtra("editorType", editorType);
            intent.putExtra("exportvideoquality", exportQuality);
            context.startActivity(intent);
            ((Activity) context).finish();
            VideoCreator.outputPath = null;
        }
    }

    @Override
    protected void onStart() {
        Logger.info(logTag, "onStart begin");

        super.onStart();
    }

    @Override
    protected void onStop() {
        Logger.info(logTag, "onStop begin");

        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Logger.info(logTag, "onWindowFocusChanged begin  hasFocus:"
                + hasFocus);
        super.onWindowFocusChanged(hasFocus);
        // Losing focus, for example to a dialog or notification shade, is only logged.
        if (!hasFocus) {
            Logger.info(logTag, "onWindowFocusChanged-wh hasFocus == false");
            return;
        }

        // Runs once: the progress shows 0% and the reverse starts when the window first gains
        // focus, not in onCreate.
        if (initPending) {
            initPending = false;
            emptyHook();
            updateProgress(0, 0);
            startReverseIfNeeded();
            Logger.info(logTag, "onWindowFocusChanged glWidth:");
        }
    }

    /**
     * Rotates the view by 270° about its centre over 10 ms and keeps the end state (fillAfter), so
     * the change is almost instant.
     */
    public void showAnimation(View view) {
        RotateAnimation rotateAnimation = new RotateAnimation(0, 270,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(10);
        rotateAnimation.setFillAfter(true);
        view.startAnimation(rotateAnimation);
    }


    /**
     * Called once from onWindowFocusChanged before the first progress reset; its body has no
     * statements.
     */
    private void emptyHook() {
    }


}
