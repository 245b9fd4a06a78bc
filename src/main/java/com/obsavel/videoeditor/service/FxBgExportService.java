/*
 * Runs one video export inside a Service, with a full-screen overlay window that shows progress,
 * animations and rotating tips while a hidden MyView renderer and a ClipManager produce the
 * output. Binding or starting the service with an intent reads the media data and sizes, works out
 * the on-screen view size and the export size, builds the overlay and starts the export. Progress
 * and life-cycle messages arrive on mainHandler. It maps the encoder, muxer and GIF stages onto
 * one 0–100 bar and updates the overlay and the notification. On the end message it tears down the
 * renderer and routes the file to a share or result screen. Bound clients send stop, resume and
 * back-key codes through a Messenger to hide, restore or cancel. State is shared through static
 * flags on VideoCreator, MyView, FxConfig and FxRenderer, so the next export depends on this class
 * resetting them.
 */
package com.obsavel.videoeditor.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoCreator;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.BaseActivity;
import com.obsavel.videoeditor.activity.ConfigTextActivity;
import com.obsavel.videoeditor.activity.GifTrimActivity;
import com.obsavel.videoeditor.activity.ShareActivity;
import com.obsavel.videoeditor.activity.ShareBackgroundActivity;
import com.obsavel.videoeditor.activity.ShareResultActivity;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.bean.ExportNotifyBean;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.view.BezierImageView;
import com.obsavel.videoeditor.view.WaveLoadingView;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.VideoEncoder;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxRenderer;
import hl.productor.fxlib.RenderMode;

import java.io.File;

import app.util.HomeKeyWatcher;
import app.util.Stats;
import app.util.ExportCrashUtil;
import app.util.ScreenStateReceiver;
import util.FileUtil;

import app.prefs2.ClipManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.melvetor.danmaku.helper.SystemUtility;
import org.melvetor.danmaku.player.VideoMuxer;
import org.dradelor.videoeditor.database.MediaDatabase;

import editor.render.MyView;

import app.audiomix.ExportNotifier;
import app.audiomix.FxManager;

/**
 * Holds one export at a time: initFromIntent overwrites the fields below, and both handlers are
 * built with the no-argument Handler constructor, so they run on the looper of the thread that
 * creates the service.
 */
public class FxBgExportService extends Service {
    /**
     * Renderer that draws the frames for encoding; created in initExportViews, then released and
     * nulled when message 24 arrives, which is why message 52 checks it for null.
     */
    private MyView glRenderer = null;
    /**
     * Created once in startExport; its null check there makes a second startExport on the same
     * instance do nothing.
     */
    private ClipManager exporter = null;
    private MediaDatabase mediaDatabase = null;
    /**
     * Set on success from VideoCreator.outputPath before that static is cleared, and used for the
     * record and the share routing.
     */
    private String exportPath;
    private boolean exportDone;
    private Context context = null;
    private boolean glCreated = false;
    private ProgressBar progressBar;
    private TextView progressText;
    private Button cancelButton;
    private Button backstageButton;
    private String[] fullContextTexts;
    private TextView fullContextText;
    private WaveLoadingView waveLoadingView;
    private BezierImageView leftFirstImage;
    private BezierImageView rightFirstImage;
    private BezierImageView leftSecondImage;
    private BezierImageView rightSecondImage;
    private BezierImageView middleImage;
    private RelativeLayout glContainer;
    private int glViewWidth;
    private int glViewHeight;
    private int screenWidth;
    private int screenHeight;
    /**
     * Size of the encoded output, derived in initFromIntent from the view size and shrunk further
     * for GIF output; glViewWidth and glViewHeight size the renderer view inside the overlay
     * instead.
     */
    private int glExportWidth;
    private int glExportHeight;

    private RelativeLayout exportLayout;
    private ExportNotifier notifier = null;
    /**
     * Set by stopExport or by message 23 and read by message 24 to choose between the cancel path
     * and the success path; the cancel path resets it to false.
     */
    private boolean exportAborted = false;
    /**
     * True from startExport until message 24; progress messages, shrinkWindow and resumeWindow do
     * nothing while it is false.
     */
    private boolean exporting = false;
    /**
     * Stage reported in each progress bundle: stage 0 is aborted through VideoEncoder, stage 1
     * through VideoMuxer, and stage 2 is weighted by the GIF share of the bar.
     */
    private int exportState = 0;
    /**
     * From the exportvideoquality extra, default 1; qualities 2 and 3 base the export size on
     * FxConfig.previewWidth, the value also picks the GIF long side and is passed to beginOutput
     * and to the result screen.
     */
    private int exportQuality = 1;
    private ScreenStateReceiver screenStateReceiver;
    private HomeKeyWatcher homeKeyReceiver;
    private boolean homePressed;
    private boolean screenOn;
    /**
     * True for one second after the first cancel request; a second request inside that window
     * really aborts.
     */
    private boolean exitPending = false;
    private String editorMode;
    /**
     * Index of the next tip; message 1000 wraps it to 0 once it reaches the array length.
     */
    private int textIndex = 0;
    /**
     * 0 sends the finished file to ShareActivity, 1 to ShareResultActivity, and the grouped values
     * in message 24 to ShareBackgroundActivity; any other value launches nothing after success.
     */
    private int shareChannel = 0;
    private String gifVideoActivityName;
    private String gifPhotoActivityName;
    private String singleVideoToGifMode;
    /**
     * Token attached to the repeating tip runnable so onDestroy can remove every pending copy with
     * one call.
     */
    private final Object textRotationToken = new Object();

    /**
     * Host screen, set from outside before the service starts; onCreate uses it as the context,
     * and the end paths stop or unbind through it before finishing it and clearing the reference.
     */
    public static BaseActivity exportActivity = null;
    private String exportName = "";
    private int exportOrdinal = 0;
    /**
     * Kept so the share step can read the paramResolveInfo extra after the export ends.
     */
    Intent launchIntent = null;
    /**
     * Full-size overlay dimensions, taken from the screen size in initFromIntent and restored by
     * resumeWindow after shrinkWindow.
     */
    private int windowWidth = 0;
    private int windowHeight = 0;
    private String editorType = "";
    WindowManager.LayoutParams windowParams;
    WindowManager windowManager;
    RelativeLayout exportView;
    /**
     * True from the moment output begins on the worker thread for message 52; set false at each
     * init and at message 24.
     */
    public static boolean exportRunning = false;

    /**
     * Writes the media data to the draft box on a new thread so the main-thread handler does not
     * wait on storage; callers set isDraftExportSuccessful before calling.
     */
    public void saveDraft() {
        new Thread() {
            @Override
            public void run() {
                VideoEditorApplication.getInstance().getDraftBoxManager().updateDraft(mediaDatabase);
            }
        }.start();
    }

    /**
     * Receives the messages posted to the handler handed to MyView and ClipManager: 52 begins
     * output, 21 shows the progress layout, 22 carries progress, 23 aborts, 24 ends the export and
     * 1000 rotates the tip text.
     */
    final Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Logger.info("FxBgExportService", "ShareActivity.bgExportHandler.handleMessage msg.what:" + msg.what);
            switch (msg.what) {
                case 52:
                    Logger.info("FxBgExportService", "ShareActivity.bgExportHandler.handleMessage msg.what:FX_STATE_BACKGROUND_EXPORT_INIT_FINISHED");
                    // beginOutput runs on its own thread rather than the main looper; the
                    // VideoCreator flags are set first so they describe this export when output
                    // begins.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            if (glRenderer != null) {
                                exportRunning = true;
                                // GIF output is chosen when either activity-name extra matches,
                                // case ignored, and the GIF frame size then follows glExportWidth
                                // and glExportHeight.
                                if (gifPhotoActivityName != null && gifPhotoActivityName.equalsIgnoreCase("gif_photo_activity")
                                        || (gifVideoActivityName != null && gifVideoActivityName.equalsIgnoreCase("gif_video_activity"))) {
                                    VideoCreator.gifOutput = true;
                                    VideoCreator.gifWidth = glExportWidth;
                                    VideoCreator.gifHeight = glExportHeight;
                                } else {
                                    VideoCreator.gifOutput = false;
                                }

                                // single_video_to_gif sets skipMux, which also makes the progress
                                // mapping below give the whole bar to the GIF share.
                                if (singleVideoToGifMode != null && singleVideoToGifMode.equalsIgnoreCase("single_video_to_gif")) {
                                    VideoCreator.skipMux = true;
                                    VideoCreator.gifWidth = glExportWidth;
                                    VideoCreator.gifHeight = glExportHeight;
                                } else {
                                    VideoCreator.skipMux = false;
                                }
                                glRenderer.beginOutput(exportQuality, glExportWidth, glExportHeight);
                            }
                        }
                    }).start();
                    break;

                case 21:
                    // Runs once, right after startExport: switches VideoCreator to export mode 4,
                    // shows the progress layout and stores the media data with ExportCrashUtil so
                    // an interrupted export can be traced.
                    VideoCreator.setExportMode(4);
                    exportLayout.setVisibility(View.VISIBLE);

                    ExportCrashUtil.getInstance().saveExportData(glRenderer.getMediaDatabase(), 1);

                    WindowHelper.reportEvent(context, "BG_EXPORT_PREPARED");
                    break;
                case 22:
                    Logger.info("FxBgExportService", "ShareActivity.bgExportHandler.handleMessage " +
                            "msg.what:FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS isExporting:" + exporting);
                    // Progress arriving before startExport sets exporting, or after message 24
                    // clears it, is dropped.
                    if (exporting) {
                        Bundle bundle = msg.getData();
                        exportState = bundle.getInt("state");
                        int progress = bundle.getInt("progress");
                        Logger.info("FxBgExportService", "FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS progress1:" + progress);
                        // rate is the share of the bar for stage 0 and rateGif the share for stage
                        // 2, with stage 1 filling what lies between; the defaults are 0.8 and 0,
                        // and the asymutex flag raises rate to 0.9 for GIF or 0.95 otherwise.
                        float rate = 0.8f;// rate表示导出视频占总进度的百分比
                        float rateGif = 0f;
                        if (FxConfig.video_hw_decode_encode_asymutex_enable == true) {
                            if (VideoCreator.gifOutput == true) {
                                rate = 0.9f;
                            } else {
                                rate = 0.95f;
                            }
                        }
                        // GIF output gives the rest of the bar to stage 2, for example 1 - 0.9 =
                        // 0.1 with the asymutex flag; skipMux without GIF gives stage 2 all of the
                        // bar and stage 0 none.
                        if (VideoCreator.gifOutput == true) {
                            rateGif = 1f - rate;
                        } else if (VideoCreator.skipMux == true) {
                            rateGif = 1f;
                            rate = 0f;
                        }
                        Logger.info("FxBgExportService", "FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS rate:" + rate + " rateGif:" + rateGif + " state:" + exportState);
                        // Maps the stage-local 0–100 value onto the whole bar; with the defaults
                        // and no GIF, stage 0 at 50 gives (int)(50 * 0.8) = 40, and stage 1 starts
                        // at 80. Each part is truncated by its own int cast.
                        if (2 == exportState) {
                            progress = (int) ((1 - rateGif) * 100) + (int) (progress * rateGif);
                        } else if (1 == exportState) {
                            progress = (int) (rate * 100) + (int) (progress * (1 - rate - rateGif));
                        } else if (exportState == 0) {
                            // With skipMux rateGif is 1, so this passes the value through
                            // unchanged: (1 - 1) * 100 + progress * 1.
                            if (VideoCreator.skipMux == false) {
                                progress = (int) (progress * rate);
                            } else {
                                progress = (int) ((1 - rateGif) * 100) + (int) (progress * rateGif);
                            }
                        }

                        // Stored so the export progress is kept in ExportCrashUtil as well as shown
                        // on screen.
                        ExportCrashUtil.getInstance().saveExportingProgress(progress + "");

                        updateProgress(progress);

                        Logger.info("FxBgExportService", "FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS progress2:" + progress);
                        // A notification goes out when a notifier already exists or the export
                        // runs in the background or with cropEnabled; the notifier is created the
                        // first time it is needed.
                        if (notifier != null || FxRenderer.bkExporting == true || FxConfig.cropEnabled == true) {
                            ExportNotifyBean notifyBean = new ExportNotifyBean();
                            notifyBean.title = getResources().getString(R.string.app_name);
                            notifyBean.progress = progress;
                            notifyBean.speedStr = "";
                            notifyBean.exportInfo = "";
                            // Stages 1 and 0 get their own tips; in stage 2 the tip stays unset on
                            // the bean.
                            if (1 == exportState) {
                                notifyBean.tip = getString(R.string.export_output_muxer_tip);
                            } else if (exportState == 0) {
                                notifyBean.tip = context.getString(R.string.export_output_title);
                            }
                            if (notifier == null) {
                                notifier = new ExportNotifier(context);
                            }
                            notifier.sendExportNotification(notifyBean, false);
                        }
                    }
                    break;
                case 23:
                    Logger.info("FxBgExportService",
                            "ShareActivity.bgExportHandler.handleMessage msg.what:FX_STATE_VIDEO_EXPORT_ABORT");
                    // Clears the notification, marks the export aborted and hands over to message
                    // 24, which then takes the cancel path.
                    if (notifier != null) {
                        notifier.sendExportNotification(null, true);
                    }
                    exportAborted = true;
                    mainHandler.sendEmptyMessage(24);
                    break;
                case 24:
                    Logger.info("FxBgExportService",
                            "ShareActivity.bgExportHandler msg.what:FX_STATE_VIDEO_EXPORT_END  isExportAbortByUser:" + exportAborted
                                    + " shareChannel:" + shareChannel);
                    // One second later, restores two FxConfig flags from their paired fields and,
                    // only if the draft status is still 0, sets it to -1 or 1 from exportAborted
                    // as read at that moment, then saves the draft.
                    mainHandler.postDelayed(new Runnable() {
                        public void run() {
                            Logger.info("FxBgExportService", "FX_STATE_VIDEO_EXPORT_END FxConfig.video_hw_encode_enable:" + FxConfig.proEdition + " FxConfig.video_hw_encode_enable_bak:" + FxConfig.testMode);
                            FxConfig.proEdition = FxConfig.testMode;
                            Logger.info("FxBgExportService", "FX_STATE_VIDEO_EXPORT_END FxConfig.video_hw_decode_enable:" + FxConfig.hdrEnabled + " FxConfig.video_hw_decode_enable_bak:" + FxConfig.recordAudio);
                            FxConfig.hdrEnabled = FxConfig.recordAudio;
                            if (exportAborted) {
                                if (mediaDatabase != null && mediaDatabase.isDraftExportSuccessful == 0) {
                                    mediaDatabase.isDraftExportSuccessful = -1;
                                    saveDraft();
                                }
                            } else {
                                if (mediaDatabase != null && mediaDatabase.isDraftExportSuccessful == 0) {
                                    mediaDatabase.isDraftExportSuccessful = 1;
                                    saveDraft();
                                }
                            }
                        }

                        ;
                    }, 1000);
                    // Teardown shared by both outcomes: frees the encoding buffer, clears the
                    // stored crash state, clears the GL colour and depth buffers and puts the
                    // renderer back in preview mode.
                    exportRunning = false;
                    VideoEncoder.ReleaseEncodingBuffer();
                    ExportCrashUtil.getInstance().clearExportState();
                    GLES20.glClearColor(0, 0, 0, 1);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                    FxRenderer.setRenderMode(RenderMode.Preview);
                    // Releases the renderer and removes its view from the overlay; with
                    // cropEnabled the active render surface is cleared too, and nulling the field
                    // makes message 52 skip it afterwards.
                    if (glRenderer != null) {
                        glRenderer.setInitRunning(false);
                        glRenderer.release();
                        glContainer.removeView(glRenderer.getView());
                        if (true == FxConfig.cropEnabled && glRenderer.getView() != null) {
                            HLRenderThread.clearActiveSurface();
                        }
                        glRenderer = null;
                    }

                    // Cancel path: deletes the partial output, resets the static export flags,
                    // asks the host to stop or unbind the service, and breaks before any success
                    // reporting or share launch.
                    if (exportAborted == true) {
                        //删除导出过程的视频
                        FileUtil.deleteFile(VideoCreator.outputPath);
                        exportAborted = false;
                        Logger.info("FxBgExportService", "EditorActivityStatesEntity.FX_STATE_VIDEO_EXPORT_END");
                        FxConfig.cropEnabled = false;
                        MyView.outputMode = false;
                        MyView.outputStarted = false;
                        FxConfig.exportEnabled = false;
                        Logger.info("FxBgExportService", "Set MyView.outputMode----A = " + MyView.outputMode);
                        exporting = false;

                        // Each host type has its own release call; any other host is only dropped
                        // here.
                        if (exportActivity instanceof ShareActivity) {
                            ((ShareActivity) exportActivity).stopExportService();
                        } else if (exportActivity instanceof ShareResultActivity) {
                            ((ShareResultActivity) exportActivity).unbindExportService();
                        } else if (exportActivity instanceof ConfigTextActivity) {
                            ((ConfigTextActivity) exportActivity).unbindEditorService();
                        }
                        FxRenderer.bkExporting = false;
                        exportActivity = null;
                        WindowHelper.reportEvent(context, "BG_EXPORT_CANCEL");
                        break;
                    }
                    WindowHelper.reportEvent(context, "BG_EXPORT_SUCCESSFUL");
                    // The completion notification points at activity.MyStudioActivity and is sent
                    // only when a notifier exists and the export ran in the background or with
                    // cropEnabled.
                    if (FxRenderer.bkExporting || FxConfig.cropEnabled) {
                        if (notifier != null) {
                            ExportNotifyBean notifyBean = new ExportNotifyBean();
                            notifyBean.title = getResources().getString(R.string.app_name);
                            notifyBean.progress = 100;
                            notifyBean.speedStr = "";
                            notifyBean.exportInfo = "";
                            notifyBean.tip = getResources().getString(R.string.export_output_complete);
                            notifyBean.clsName = "activity.MyStudioActivity";
                            notifier.sendExportNotification(notifyBean, false);
                        }
                    }
                    // Clears the static output flags so preview and the next export do not see
                    // this export as still running.
                    MyView.outputMode = false;
                    MyView.outputStarted = false;
                    FxConfig.exportEnabled = false;
                    Logger.info("FxBgExportService", "Set MyView.outputMode----B = " + MyView.outputMode);
                    exporting = false;
                    FxConfig.cropEnabled = false;
                    FxRenderer.bkExporting = false;
                    WindowHelper.reportEvent(context, "VIDEO_EXPORT_SUCCESS_FULLSCREEN");
                    exportDone = true;
                    // Captured here because VideoCreator.outputPath is cleared a few lines below.
                    exportPath = VideoCreator.outputPath;
                    String duration = "";
                    if (mediaDatabase != null) {
                        duration = SystemUtility.getTimeMinSecFormt(mediaDatabase.getTotalDuration());
                    }
                    // The record is marked by whether a non-empty name extra was given and carries
                    // the ordinal extra and the formatted total duration, which stays empty when
                    // there is no media data.
                    VideoEditorApplication
                            .getInstance()
                            .saveVideoRecord(exportPath, !TextUtils.isEmpty(exportName), exportOrdinal,
                                    duration);
                    // For GIF output, the .mp4 with the same directory and base name as the output
                    // file is deleted so only the GIF is kept.
                    if (VideoCreator.gifOutput == true) {
                        FileUtil.deleteFile(FileUtil.getParentPath(exportPath) + File.separator
                                + FileUtil.removeExtension(FileUtil.getFileName(exportPath)) + ".mp4");
                    }
                    VideoCreator.outputPath = null;

                    // Routes the finished file: 1 to ShareResultActivity with the sizes and GIF
                    // extras, the grouped channels to ShareBackgroundActivity through
                    // shareToChannel, and 0 to ShareActivity in the else branch; only channels 3
                    // to 7 and 11 also pass the stored ResolveInfo.
                    if (shareChannel != 0) {
                        if (shareChannel == 1) {
                            Intent intent = new Intent();
                            intent.setClass(context, ShareResultActivity.class);
                            VideoEditorApplication.shareState = 0;
                            intent.putExtra("shareChannel", shareChannel);
                            intent.putExtra("export2share", true);
                            intent.putExtra("path", exportPath);
                            intent.putExtra("trimOrCompress", false);
                            intent.putExtra("date", mediaDatabase);
                            intent.putExtra("glViewWidth", glExportWidth);
                            intent.putExtra("glViewHeight", glExportHeight);
                            intent.putExtra("exportvideoquality", exportQuality);
                            intent.putExtra("gif_video_activity", gifVideoActivityName);
                            intent.putExtra("gif_photo_activity", gifPhotoActivityName);
                            intent.putExtra("editor_mode", editorMode);
                            // FLAG_ACTIVITY_NEW_TASK is required when context is the application
                            // rather than an activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            // The host activity unbinds before it is finished: once it is
                            // destroyed, an unbind from it would throw.
                            if (exportActivity != null && !exportActivity.isFinishing()) {
                                if (exportActivity instanceof ShareActivity) {
                                    ((ShareActivity) exportActivity).stopExportService();
                                } else if (exportActivity instanceof ConfigTextActivity) {
                                    ((ConfigTextActivity) exportActivity).unbindEditorService();
                                }
                                // Finishing the host after the new screen is started leaves the
                                // result screen on top.
                                exportActivity.finish();
                                exportActivity = null;
                            }
                        } else if (shareChannel == 15) {
                            if (exportPath != null) {
                                shareToChannel(shareChannel, exportPath, null);
                            }
                        } else if (shareChannel == 16) {
                            if (exportPath != null) {
                                shareToChannel(shareChannel, exportPath, null);
                            }
                        } else if (shareChannel == 2 || shareChannel == 8 || shareChannel == 9
                                || shareChannel == 10 || shareChannel == 14 || shareChannel == 13) {
                            if (exportPath != null) {
                                shareToChannel(shareChannel, exportPath, null);
                            }
                        } else if (shareChannel == 3 || shareChannel == 4 || shareChannel == 5
                                || shareChannel == 6 || shareChannel == 11 || shareChannel == 7) {
                            if (exportPath != null) {
                                // Taken from the launch intent; it is null when the extra is
                                // absent, and shareToChannel then leaves it out.
                                ResolveInfo info = launchIntent.getParcelableExtra("paramResolveInfo");
                                shareToChannel(shareChannel, exportPath, info);
                            }
                        }
                    } else {
                        // Default route: opens ShareActivity with the file and media data marked
                        // as a draft, then releases and finishes the host if it is still alive.
                        Intent intent = new Intent();
                        intent.setClass(context, ShareActivity.class);
                        intent.putExtra("path", exportPath);
                        intent.putExtra("exporttype", "4");
                        intent.putExtra("date", mediaDatabase);
                        intent.putExtra("isDraft", true);
                        intent.putExtra("enableads", true);
                        intent.putExtra("export2share", true);
                        intent.putExtra("shareChannel", shareChannel);
                        VideoEditorApplication.shareState = 0;
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        if (exportActivity != null && !exportActivity.isFinishing()) {
                            if (exportActivity instanceof ShareActivity) {
                                ((ShareActivity) exportActivity).stopExportService();
                            } else if (exportActivity instanceof ConfigTextActivity) {
                                ((ConfigTextActivity) exportActivity).unbindEditorService();
                            }
                            exportActivity.finish();
                            exportActivity = null;
                        }
                        VideoCreator.outputPath = null;
                    }
                    break;
                case 1000:
                    // Wraps before indexing, so the tips cycle in array order starting at the
                    // first one.
                    if (textIndex >= fullContextTexts.length) {
                        textIndex = 0;
                    }
                    fullContextText.setText(fullContextTexts[textIndex]);
                    textIndex++;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Codes that bound clients send through messenger; activityState keeps the last stop or resume
     * code and starts as resume.
     */
    private static final int MSG_IS_ONSTOP = 0;
    private static final int MSG_IS_RESUME = 1;
    private static final int MSG_IS_ON_BACKKEY = 2;
    public int activityState = MSG_IS_RESUME;
    final IncomingHandler incomingHandler = new IncomingHandler();
    final Messenger messenger = new Messenger(incomingHandler);

    final String playURL = VideoEditorApplication.storeUrl + "apps/details?id=com.instagram.android";//instagram
    final String youtubeplayURL = VideoEditorApplication.storeUrl + "apps/details?id=com.google.android.youtube";//youtube
    final String facebookplayURL = VideoEditorApplication.storeUrl + "apps/details?id=com.facebook.katana";//facebook
    final String whatsapplayURL = VideoEditorApplication.storeUrl + "apps/details?id=com.whatsapp";//whatsapp
    final String linelayURL = VideoEditorApplication.storeUrl + "apps/details?id=jp.naver.line.android";//line

    /**
     * Handles client messages: stop shrinks the overlay into background mode, resume restores it,
     * and back key runs stopExport, so two presses within a second cancel, except in
     * single-video-to-GIF mode where back is ignored.
     */
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_IS_ONSTOP:
                    activityState = MSG_IS_ONSTOP;
                    Logger.info("FxBgExportService", "IncomingHandler.handleMessage msg.what:MSG_IS_ONSTOP");
                    // notify server the activity is paused
                    shrinkWindow();
                    break;
                case MSG_IS_RESUME:
                    activityState = MSG_IS_RESUME;
                    Logger.info("FxBgExportService", "IncomingHandler.handleMessage msg.what:MSG_IS_RESUME");
                    // notify server the activity is resumed
                    resumeWindow();
                    break;
                case MSG_IS_ON_BACKKEY:
                    Logger.info("FxBgExportService", "IncomingHandler.handleMessage msg.what:MSG_IS_ON_BACKKEY");
                    if (singleVideoToGifMode != null && singleVideoToGifMode.equals("single_video_to_gif")) {

                    } else {
                        stopExport();
                    }

                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.info("FxBgExportService", "FxBgExportService.onBind() is called~  intent:" + intent);

        initFromIntent(intent);

        return messenger.getBinder();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        Logger.info("FxBgExportService", "onConfigurationChanged begin");
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onCreate() {
        Logger.info("FxBgExportService", "FxBgExportService.onCreate() is called~");
        super.onCreate();

        if (exportActivity != null) {
            context = exportActivity;
        } else {
            context = VideoEditorApplication.getInstance();
        }

        homeKeyReceiver = new HomeKeyWatcher(this);
        homeKeyReceiver.setOnHomePressedListener(new HomeKeyWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                Logger.info("FxBgExportService", "FxBgExportService.onHomePressed() is called~");

                goToHome(true);
                homePressed = true;
                WindowHelper.reportEvent(context, "BG_EXPORT_ONCLICK_HOME_KEY");
            }

            //長按Home鍵
            @Override
            public void onRecentAppsPressed() {
                Logger.info("FxBgExportService", "FxBgExportService.onHomeLongPressed() is called~");
            }
        });
        // Registered here and unregistered in onDestroy, so it lives exactly as long as the
        // service.
        homeKeyReceiver.register();


    }

    @Override
    public void onDestroy() {
        Logger.info("FxBgExportService", "FxBgExportService.onDestroy() is called~");

        // Removes the self-reposting tip runnable by its token and any message 1000 already
        // queued.
        mainHandler.removeCallbacksAndMessages(textRotationToken);
        mainHandler.removeMessages(1000);

        MyView.outputStarted = false;
        MyView.outputMode = false;
        MyView.exportRunning = false;
        FxConfig.exportEnabled = false;
        Logger.info("FxBgExportService", "Set MyView.outputMode----9 = " + MyView.outputMode);

        super.onDestroy();

        // The overlay was added to the window manager in initExportWindow, so it has to be removed
        // explicitly before the service goes.
        if (exportView != null) {
            windowManager.removeView(exportView);
        }
        exportView = null;
        windowParams = null;

        if (homeKeyReceiver != null) {
            homeKeyReceiver.unregister();
        }

        if (screenStateReceiver != null) {
            screenStateReceiver.unregister();
        }

        // When previewWidth is 1080 and both grid sizes are non-zero, previewWidth and screenWidth
        // are restored from them and the grid sizes zeroed, so this runs at most once per saved
        // pair.
        if (FxConfig.previewWidth == 1080) {
            if (FxConfig.gridSizeA != 0 && FxConfig.gridSizeB != 0) {
                FxConfig.previewWidth = FxConfig.gridSizeA;
                FxConfig.screenWidth = FxConfig.gridSizeB;
                FxConfig.gridSizeA = 0;
                FxConfig.gridSizeB = 0;
            }
        }
    }

    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        Logger.info("FxBgExportService", "FxBgExportService.onStart() is called~ intent:" + intent + " startId:" + startId);
        super.onStart(intent, startId);
        initFromIntent(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.info("FxBgExportService", "FxBgExportService.onUnbind() is called~  intent:" + intent);

        return super.onUnbind(intent);
    }

    /**
     * Reads the launch extras, derives the renderer view size and the export size, builds the
     * overlay and views and starts the export; it adds a window and views, so it runs on the main
     * thread as onBind and onStart do.
     */
    void initFromIntent(Intent intent) {
        Logger.info("FxBgExportService", "FxBgExportService.init() is called~ intent:" + intent);

        exportRunning = false;

        // A restarted service can be handed a null intent; nothing is set up then.
        if (intent == null) {
            return;
        }

        Logger.info("FxBgExportService", "init begin");
        launchIntent = intent;

        // Starts in foreground mode; shrinkWindow switches it on only when a client reports a
        // stop.
        FxRenderer.bkExporting = false;

        // get datas form launcher intent
        String typestr = "";

        // Null when the serializableImgData extra is missing; the success path checks for that
        // before reading the duration.
        mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");

        exportQuality = launchIntent.getIntExtra("exportvideoquality", 1);

        screenWidth = VideoEditorApplication.screenWidth;
        screenHeight = VideoEditorApplication.screenHeight;
        windowWidth = screenWidth;
        windowHeight = screenHeight;
        // Without view-size extras the view starts at the full screen size.
        glViewWidth = launchIntent.getIntExtra("glViewWidth", screenWidth);
        glViewHeight = launchIntent.getIntExtra("glViewHeight", screenHeight);
        shareChannel = launchIntent.getIntExtra("shareChannel", 0);
        typestr = launchIntent.getStringExtra("exporttype");
        exportName = launchIntent.getStringExtra("name");
        gifVideoActivityName = launchIntent.getStringExtra("gif_video_activity");
        gifPhotoActivityName = launchIntent.getStringExtra("gif_photo_activity");
        singleVideoToGifMode = launchIntent.getStringExtra("singleVideoToGif");
        editorMode = launchIntent.getStringExtra("editor_mode");
        exportOrdinal = launchIntent.getIntExtra("ordinal", 0);
        int type = 0;
        // exporttype is parsed only when present; a non-numeric value throws
        // NumberFormatException.
        if (typestr != null) {
            type = Integer.valueOf(typestr);
        }

        editorType = launchIntent.getStringExtra("editorType");

        if (editorType == null) {
            editorType = "";
        }

        boolean isLandscapeMode = false;
        boolean widthbig = false;
        // Wider-than-tall source. The base width comes from previewWidth for qualities 2 and 3,
        // else from one of three FxConfig sizes chosen by the aspect ratio.
        if (glViewWidth > glViewHeight) {
            isLandscapeMode = true;
            float ratio = 1.0f * glViewWidth / glViewHeight;
            int validWidth = FxConfig.previewWidth;
            // Qualities 2 and 3 always use previewWidth. Other qualities pick a base size from
            // the aspect ratio: below 1.3, below 1.7, or higher.
            if (exportQuality == 2 || exportQuality == 3) {
                validWidth = FxConfig.previewWidth;
            } else {
                if (ratio < 1.3f) {
                    validWidth = FxConfig.exportSizeLowRatio;
                } else if (ratio < 1.7f) {
                    validWidth = FxConfig.exportSizeMidRatio;
                } else {
                    validWidth = FxConfig.exportSizeHighRatio;
                }
            }
            // Landscape width for this base, rounded down to a multiple of 8: ratio 1920/1080 with
            // base 720 gives (int)(1.7777778 * 720) = 1280, and 1280 / 8 * 8 = 1280.
            int tmpWidth = (int) (ratio * validWidth) / 8 * 8;
            int tmpHeight = validWidth / 8;
            screenWidth = VideoEditorApplication.screenWidth;
            screenHeight = VideoEditorApplication.screenHeight;
            // If that width fits the screen width, the output stays landscape (widthbig) but the
            // view is fitted inside the portrait screen; otherwise the screen sizes are swapped
            // and the view is fitted to the rotated screen.
            if (tmpWidth <= screenWidth) {
                widthbig = true;
                isLandscapeMode = false;
                // Fits by aspect: if scaling to the screen height would overflow the width, fit
                // the width instead; integer division truncates, and the snap below absorbs small
                // errors near standard sizes.
                if (glViewWidth * screenHeight / glViewHeight > screenWidth) {
                    glViewHeight = glViewHeight * screenWidth / glViewWidth;
                    glViewWidth = screenWidth;
                } else {
                    glViewWidth = glViewWidth * screenHeight / glViewHeight;
                    glViewHeight = screenHeight;
                }
            } else {
                // Rotated fit, worked through: 1920x1080 on a 1080x2160 screen with tmpWidth 1280
                // swaps to 2160x1080, and 1080 * 2160 / 1920 = 1215 > 1080, so the view becomes
                // 1920 * 1080 / 1080 = 1920 by 1080.
                screenWidth = screenHeight;
                screenHeight = VideoEditorApplication.screenWidth;
                if (glViewHeight * screenWidth / glViewWidth > screenHeight) {
                    glViewWidth = glViewWidth * screenHeight / glViewHeight;
                    glViewHeight = screenHeight;
                } else {
                    glViewHeight = glViewHeight * screenWidth / glViewWidth;
                    glViewWidth = screenWidth;
                }
            }
        } else {
            // Portrait or square source: the view is fitted inside the screen. For 720x1280 on
            // 1080x2340, 720 * 2340 / 1280 = 1316 exceeds 1080, so the view becomes 1080 by 1280 *
            // 1080 / 720 = 1920.
            float ratio = 1.0f * glViewHeight / glViewWidth;
            int validWidth = FxConfig.previewWidth;
            if (exportQuality == 2 || exportQuality == 3) {
                validWidth = FxConfig.previewWidth;
            } else {
                if (ratio < 1.3f) {
                    validWidth = FxConfig.exportSizeLowRatio;
                } else if (ratio < 1.7f) {
                    validWidth = FxConfig.exportSizeMidRatio;
                } else {
                    validWidth = FxConfig.exportSizeHighRatio;
                }
            }
            int tmpWidth = (int) (ratio * validWidth) / 8;
            int tmpHeight = validWidth / 8;

            screenWidth = VideoEditorApplication.screenWidth;
            screenHeight = VideoEditorApplication.screenHeight;

            if (glViewWidth * screenHeight / glViewHeight > screenWidth) {
                glViewHeight = glViewHeight * screenWidth / glViewWidth;
                glViewWidth = screenWidth;
            } else {
                glViewWidth = glViewWidth * screenHeight / glViewHeight;
                glViewHeight = screenHeight;
            }
        }

        Logger.info("FxBgExportService", "onCreate formatExportSize befor glWidth:" + glViewWidth + " glHeight:" + glViewHeight);
        // snap sizes close to 720p / 1080p to the exact values
        if (Math.abs(glViewWidth - 720) <= 16 && Math.abs(glViewHeight - 1280) <= 16) {
            // Tolerance is 16 px on each side, in either orientation; 1072x1904 becomes 1080x1920.
            glViewWidth = 720;
            glViewHeight = 1280;
        } else if (Math.abs(glViewHeight - 720) <= 16 && Math.abs(glViewWidth - 1280) <= 16) {
            glViewWidth = 1280;
            glViewHeight = 720;
        }
        if (Math.abs(glViewWidth - 1080) <= 16 && Math.abs(glViewHeight - 1920) <= 16) {
            glViewWidth = 1080;
            glViewHeight = 1920;
        } else if (Math.abs(glViewHeight - 1080) <= 16 && Math.abs(glViewWidth - 1920) <= 16) {
            glViewWidth = 1920;
            glViewHeight = 1080;
        }
        Logger.info("FxBgExportService", "onCreate formatExportSize after glWidth:" + glViewWidth + " glHeight:" + glViewHeight);
        // Landscape export takes the long side as width and stores the view swapped, so it is
        // portrait-shaped inside the overlay: 1920x1080 exports as 1920x1080 with a 1080x1920
        // view. widthbig keeps a landscape export with the fitted view unchanged; otherwise the
        // export is portrait.
        if (isLandscapeMode) {
            glExportWidth = Math.max(glViewWidth, glViewHeight);
            glExportHeight = Math.min(glViewWidth, glViewHeight);
            glViewWidth = glExportHeight;
            glViewHeight = glExportWidth;
        } else {
            if (widthbig == true) {
                glExportWidth = Math.max(glViewWidth, glViewHeight);
                glExportHeight = Math.min(glViewWidth, glViewHeight);
            } else {
                glExportHeight = Math.max(glViewWidth, glViewHeight);
                glExportWidth = Math.min(glViewWidth, glViewHeight);
            }
        }

        // For GIF output the long side is set by quality (1 gives 320, 2 gives 480, anything else
        // 640, so the initial 360 is always replaced) and the short side keeps the aspect:
        // 1080x1920 at quality 2 gives 270x480.
        if (gifPhotoActivityName != null && gifPhotoActivityName.equalsIgnoreCase("gif_photo_activity")
                || (gifVideoActivityName != null && gifVideoActivityName.equalsIgnoreCase("gif_video_activity"))) {
            int gifActRealWidth = 360;
            switch (exportQuality) {
                case 1:
                    gifActRealWidth = 320;
                    break;
                case 2:
                    gifActRealWidth = 480;
                    break;
                default:
                    gifActRealWidth = 640;
                    break;
            }
            float gifScale = glExportWidth * 1.0f / glExportHeight;
            if (glExportWidth > glExportHeight) {
                glExportWidth = gifActRealWidth;
                glExportHeight = (int) (glExportWidth / gifScale);
            } else {
                glExportHeight = gifActRealWidth;
                glExportWidth = (int) (glExportHeight * gifScale);
            }
        }


        // Only tracks screenOn through its listener; onDestroy unregisters it.
        screenStateReceiver = new ScreenStateReceiver(this);
        screenStateReceiver.setScreenStateListener(new ScreenStateReceiver.ScreenStateListener() {
            @Override
            public void onScreenOn() {
                Logger.info("FxBgExportService", "onScreenOn");
                screenOn = true;
            }

            @Override
            public void onScreenOff() {
                Logger.info("FxBgExportService", "onScreenOff");
                screenOn = false;
            }
        });

        // The window has to be added first, since initExportViews looks up every view inside it.
        initExportWindow();
        initExportViews();

        // initExportViews has just set glCreated, so this runs after each view setup; clearing it
        // makes the start one-shot until the next setup.
        if (glCreated) {
            glCreated = false;
            showExportInfoTip();
            updateProgress(0);
            startExport();
            // The falling-image animation needs the views that only the full layout provides; the
            // three groups start 300, 800 and 1300 ms after init, each running for 1500 ms.
            if (VideoEditorApplication.getScreenSize(context, true) * VideoEditorApplication.screenHeight != 153600) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        leftFirstImage.setVisibility(View.VISIBLE);
                        rightFirstImage.setVisibility(View.VISIBLE);
                        animateImage(leftFirstImage, 1500);
                        animateImage(rightFirstImage, 1500);
                    }
                }, 300);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        leftSecondImage.setVisibility(View.VISIBLE);
                        rightSecondImage.setVisibility(View.VISIBLE);
                        animateImage(leftSecondImage, 1500);
                        animateImage(rightSecondImage, 1500);
                    }
                }, 800);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        middleImage.setVisibility(View.VISIBLE);
                        animateImage(middleImage, 1500);
                    }
                }, 1300);
            }
            Logger.info("FxBgExportService", "onWindowFocusChanged glWidth:" + glRenderer.getView().getWidth()
                    + " glHeight:" + glRenderer.getView().getHeight()
                    + " glExportWidth:" + glExportWidth + " glExportHeight:" + glExportHeight);
        }
    }

    /**
     * Adds the overlay as a non-focusable TYPE_PHONE window anchored bottom-right at full screen
     * size, so key input still goes to other windows. The compact layout is inflated when the
     * screen product equals 153600, and the view is measured unconstrained right after being
     * added.
     */
    private void initExportWindow() {
        windowParams = new WindowManager.LayoutParams();
        //get the window manager
        windowManager = (WindowManager) getApplication().getSystemService(getApplication().WINDOW_SERVICE);
        Logger.info("FxBgExportService", "mWindowManager--->" + windowManager);
        //set the type
        windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        windowParams.format = PixelFormat.RGBA_8888;
        windowParams.flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        //set the position of the window on screen
        windowParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        windowParams.x = 0;
        windowParams.y = 0;
        //set width and height
        windowParams.width = windowWidth;
        windowParams.height = windowHeight;
        LayoutInflater inflater = LayoutInflater.from(getApplication());
        if (VideoEditorApplication.getScreenSize(context, true) * VideoEditorApplication.screenHeight == 153600) {
            exportView = (RelativeLayout) inflater.inflate(R.layout.activity_fullscreen_export_480x320, null);
        } else {
            exportView = (RelativeLayout) inflater.inflate(R.layout.activity_fullscreen_export, null);
        }
        windowManager.addView(exportView, windowParams);
        exportView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    /**
     * Sets the renderer up for export (seek range 0 to 1, camera off, muted), builds the
     * ClipManager with the export size and media data and rebuilds it. exporting is set before
     * message 21 is posted so progress is accepted from then on.
     */
    private void startExport() {
        if (exporter == null) {
            glRenderer.setSeekRange(0, 1);
            glRenderer.setCameraMode(false);
            glRenderer.setVideoMuted(true);

            exporter = new ClipManager(FxBgExportService.this, glRenderer, mainHandler);
            exporter.setExportSize(glExportWidth, glExportHeight);
            exporter.setMediaDatabase(mediaDatabase);
            exporter.rebuild(true, 0);
            exporting = true;

            Message msg = new Message();
            msg.what = 21;
            mainHandler.sendMessage(msg);
        }
    }

    /**
     * Only when the hardware-encoder check passes: shows a toggle whose label reflects the stored
     * show-export-info setting, and each click flips the setting and switches the label to match
     * the new value.
     */
    private void showExportInfoTip() {
        if (Tools.isHwEncoderSuccessful(context)) {
            final RelativeLayout rl_show_exportinfo_tip = (RelativeLayout) exportView.findViewById(R.id.rl_show_exportinfo_tip);
            final TextView tv_show_exportinfo_tip = (TextView) exportView.findViewById(R.id.tv_show_exportinfo_tip);
            if (FxConfig.isShowExportInfo(context)) {
                tv_show_exportinfo_tip.setText("关闭导出详情");
            } else {
                tv_show_exportinfo_tip.setText("打开导出详情");
            }
            rl_show_exportinfo_tip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean bShowExportInfo = FxConfig.isShowExportInfo(context);

                    if (!bShowExportInfo) {
                        tv_show_exportinfo_tip.setText("关闭导出详情");
                    } else {
                        tv_show_exportinfo_tip.setText("打开导出详情");
                    }

                    FxConfig.setShowExportInfo(context, !bShowExportInfo);
                }
            });
            rl_show_exportinfo_tip.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Creates the renderer and wires the overlay controls. Setting glCreated here is what lets
     * initFromIntent start the export.
     */
    private void initExportViews() {
        glContainer = (RelativeLayout) exportView.findViewById(R.id.rl_fx_openglview);
        glCreated = true;
        FxManager.init();
        glRenderer = new MyView(this, mainHandler);
        // The name extra is handed on as the encode file path, so an empty name reaches the
        // renderer unchanged.
        glRenderer.setEncodeFilePath(exportName);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(glViewWidth, glViewHeight);
        glRenderer.getView().setLayoutParams(layoutParams);
        glRenderer.getView().setVisibility(View.VISIBLE);
        // The renderer view is sized to glViewWidth and glViewHeight, while FxManager gets the
        // separate export size.
        FxManager.setOutputSize(glExportWidth, glExportHeight);

        // Fully transparent, so it renders without being seen; it is attached to the container
        // only when proEdition is false.
        glRenderer.getView().setAlpha(0.0f);
        if (FxConfig.proEdition == false) {
            glContainer.addView(glRenderer.getView());
        }

        exportLayout = (RelativeLayout) exportView.findViewById(R.id.fm_export);

        // These views are looked up only for the full layout and stay null with the compact one,
        // which is why updateProgress and the animation check the same product.
        if (VideoEditorApplication.getScreenSize(context, true) * VideoEditorApplication.screenHeight != 153600) {
            leftFirstImage = (BezierImageView) exportView.findViewById(R.id.riv_left_first);
            rightFirstImage = (BezierImageView) exportView.findViewById(R.id.riv_right_first);
            leftSecondImage = (BezierImageView) exportView.findViewById(R.id.riv_left_second);
            rightSecondImage = (BezierImageView) exportView.findViewById(R.id.riv_right_second);
            middleImage = (BezierImageView) exportView.findViewById(R.id.riv_middle);
            waveLoadingView = (WaveLoadingView) exportView.findViewById(R.id.waveLoadingView);
        }

        progressBar = (ProgressBar) exportView.findViewById(R.id.ProgressBar_circular);
        progressText = (TextView) exportView.findViewById(R.id.ProgressBar_circular_text);
        TextView exportTipText = (TextView) exportView.findViewById(R.id.tv_export_tips);
        if (exportQuality == 3) {
            if (gifPhotoActivityName != null && gifPhotoActivityName.equalsIgnoreCase("gif_photo_activity")
                    || (gifVideoActivityName != null && gifVideoActivityName.equalsIgnoreCase("gif_video_activity"))) {
                ((TextView) exportView.findViewById(R.id.tv_export_1080p_tips)).setVisibility(View.INVISIBLE);
                exportTipText.setVisibility(View.VISIBLE);
            } else {
                ((TextView) exportView.findViewById(R.id.tv_export_1080p_tips)).setVisibility(View.VISIBLE);
                exportTipText.setVisibility(View.INVISIBLE);
            }
        }

        cancelButton = (Button) exportView.findViewById(R.id.bt_export_cancel);
        backstageButton = (Button) exportView.findViewById(R.id.bt_export_backstage);
        backstageButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        backstageButton.getPaint().setAntiAlias(true);//抗锯齿
        if (AppPrefs.getOutputBackgroundType(context, 0) == 0) {
            backstageButton.setVisibility(View.VISIBLE);
        } else {
            backstageButton.setVisibility(View.GONE);
        }
        // Cancel goes through stopExport, so it needs two taps within a second; the clip count is
        // sent to Stats on each tap.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                Logger.info("FxBgExportService", "bt_export_cancel.onClick is called~");

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("片段数", mediaDatabase.getClipArray().size());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Stats.onEvent("取消导出", jsonObject);

                // cancel export
                stopExport();
            }
        };
        cancelButton.setOnClickListener(onClickListener);

        backstageButton.setVisibility(View.GONE);
        backstageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToHome(false);
            }
        });

        fullContextText = (TextView) exportView.findViewById(R.id.tv_full_context);
        // Tips come from a string array resource; startTextRotation shows the first one at once.
        fullContextTexts = getResources().getStringArray(R.array.text_full_context);

        startTextRotation();
    }

    /**
     * Shows the background-export tip unless the stored setting says not to, and when disableToast
     * is false sends a HOME intent through the host activity if there is one, else from the
     * service with FLAG_ACTIVITY_NEW_TASK, which a non-activity context needs.
     */
    private void goToHome(boolean disableToast) {
        if (!AppPrefs.shouldShowBackgroundExportTips(exportActivity)) {
            ToastUtil.showResTextWithGravity(R.string.background_export_tips, Gravity.BOTTOM, 5000);
        }
        if (disableToast == false) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            if (exportActivity != null) {
                exportActivity.startActivity(intent);
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
        WindowHelper.reportEvent(context, "BG_EXPORT_ONCLICK_TO_HOME");
    }

    /**
     * Only while exporting: switches the renderer into background mode and shrinks the overlay to
     * a transparent 1x1 window, keeping the view attached instead of removing it.
     */
    private void shrinkWindow() {
        Logger.info("FxBgExportService", "FxBgExportService.onHomeKeyPressedHandler() is called~  isExporting:" + exporting);

        if (exporting == true && exportView != null && windowParams != null) {
            FxRenderer.bkExporting = true;
            windowParams.width = 1;
            windowParams.height = 1;
            windowParams.alpha = 0.0f;
            windowManager.updateViewLayout(exportView, windowParams);
        }
    }

    /**
     * Only while exporting: restores the full-size opaque overlay.
     */
    private void resumeWindow() {
        Logger.info("FxBgExportService", "FxBgExportService.onHomeKeyBackHandler() is called~  isExporting:" + exporting);

        if (exporting == true && exportView != null && windowParams != null) {
            windowParams.width = windowWidth;
            windowParams.height = windowHeight;
            windowParams.alpha = 1.0f;
            windowManager.updateViewLayout(exportView, windowParams);

            // Leaves background mode 500 ms later, and only if no stop code arrived in the
            // meantime; otherwise the export stays in background mode.
            incomingHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (activityState == MSG_IS_RESUME) {
                        FxRenderer.bkExporting = false;
                    }
                }
            }, 500);
        }
    }

    /**
     * Drives the circular bar, the text label and, with the full layout only, the wave view, since
     * the compact layout never looks that view up.
     */
    private void updateProgress(int progress) {
        progressBar.setProgress(progress);
        if (VideoEditorApplication.getScreenSize(context, true) * VideoEditorApplication.screenHeight != 153600) {
            waveLoadingView.setProgressValue(progress);
        }
        progressText.setText(progress + "%");
    }

    /**
     * Hands the file, media data and optional ResolveInfo to ShareBackgroundActivity in a new
     * task, then releases and finishes the host if it is still alive; a GifTrimActivity host is
     * ended through finishGifTrim.
     */
    private void shareToChannel(int shareChannelID, String sharePath, ResolveInfo info) {
        // share to third
        Intent intent = new Intent();
        intent.setClass(context, ShareBackgroundActivity.class);
        intent.putExtra("shareChannel", shareChannelID);

        intent.putExtra("path", sharePath);
        intent.putExtra("date", mediaDatabase);

        if (info != null) {
            intent.putExtra("paramResolveInfo", info);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        if (exportActivity != null && !exportActivity.isFinishing()) {
            if (exportActivity instanceof ShareActivity) {
                ((ShareActivity) exportActivity).stopExportService();
            } else if (exportActivity instanceof ConfigTextActivity) {
                ((ConfigTextActivity) exportActivity).unbindEditorService();
            } else if (exportActivity instanceof GifTrimActivity) {
                ((GifTrimActivity) exportActivity).finishGifTrim();
            }
            exportActivity.finish();
            exportActivity = null;
        }
    }

    /**
     * Curves the image from its own left edge and vertical centre to the bottom centre of the wave
     * view. The start x comes from window coordinates; the other values are positions within each
     * view's parent.
     */
    private void animateImage(final BezierImageView bezierImageView, int duration) {
        int[] locations = new int[2];
        bezierImageView.getLocationInWindow(locations);
        final int startX = locations[0];
        final int startY = bezierImageView.getTop() + (bezierImageView.getBottom() - bezierImageView.getTop()) / 2;
        bezierImageView.setStartPosition(new Point(startX, startY));

        int[] waveLocations = new int[2];
        waveLoadingView.getLocationInWindow(waveLocations);
        // End x centres the image horizontally on the wave view, and end y sets the image's bottom
        // on the wave view's bottom.
        final int endX = waveLoadingView.getLeft() + (waveLoadingView.getRight() - waveLoadingView.getLeft()) / 2 - bezierImageView.getWidth() / 2;
        final int endY = waveLoadingView.getBottom() - bezierImageView.getHeight();
        bezierImageView.setEndPosition(new Point(endX, endY));

        bezierImageView.startBezierAnimation(duration);
    }

    /**
     * Shows the first tip immediately, then every 5000 ms until onDestroy removes the callback.
     */
    private void startTextRotation() {
        Logger.debug("FxBgExportService", fullContextTexts.length + "1");

        // Posts at the current uptime so the first tip shows at once; each run queues message 1000
        // instead of setting the text itself, so the wrap-around stays in mainHandler.
        mainHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                Logger.debug("FxBgExportService", fullContextTexts.length + "2");
                Message msg = new Message();
                msg.what = 1000;
                mainHandler.sendMessage(msg);
                // Reposts with the same token, which is what lets onDestroy remove the chain.
                mainHandler.postAtTime(this, textRotationToken, SystemClock.uptimeMillis() + 5000);
            }
        }, textRotationToken, SystemClock.uptimeMillis());
    }

    /**
     * First call shows a hint; a second call within one second aborts the export.
     */
    private void stopExport() {
        Logger.info("FxBgExportService", "stopExportTip() is called~  isfinished:" + exitPending);

        // First request: shows the press-again toast and opens the one-second window.
        if (exitPending == false) {
            Logger.info("FxBgExportService", "stopExportTip() press again to exit export.");

            ToastUtil.showTextWithGravity(context.getResources().getString(R.string.stop_exporting_video_tip), -1, Toast.LENGTH_LONG);

            // The timer thread itself sets exitPending and clears it after 1000 ms; if
            // interrupted, the flag stays set.
            new Thread() {
                public void run() {
                    exitPending = true;
                    try {
                        Thread.sleep(1000);
                        exitPending = false;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();

            return;
        }


        // Snapshot of the stage picks one abort: stage 1 aborts VideoMuxer transcoding, stage 0
        // aborts the software encoder or, with proEdition, clears the frame-loop flag and with the
        // asymutex flag also aborts transcoding and sets skipNative; stage 2 gets no native abort.
        int curExportState = exportState;
        if (1 == curExportState) {
            Logger.info("JNIMsg", "VideoMuxer.nativeAbortTranscodingRunningInfo called");
            VideoMuxer.nativeAbortTranscodingRunningInfo();
        } else if (curExportState == 0) {
            if (FxConfig.proEdition == false) {
                Logger.info("JNIMsg", "VideoEncoder.AbortEncode called");
                VideoEncoder.AbortEncode();
            } else {
                Logger.info("JNIMsg", "hw VideoEncoder.AbortEncode called");
                MyView.encodeFrameIsNotEnded = false;
                Logger.info("FxBgExportService", "Set encodeFrameIsNotEnded----1 = " + MyView.encodeFrameIsNotEnded);
                Logger.info("FxBgExportService", "video_hw_decode_encode_asymutex_enable:" + FxConfig.video_hw_decode_encode_asymutex_enable);
                if (FxConfig.video_hw_decode_encode_asymutex_enable) {
                    VideoMuxer.nativeAbortTranscodingRunningInfo();
                    VideoCreator.skipNative = true;
                }
            }
        }
        // Only marks the abort; message 24 reads the flag when it arrives and takes the cancel
        // path.
        exportAborted = true;
        WindowHelper.reportEvent(context, "OUTPUT_STOP_EXPORTING");
    }
}
