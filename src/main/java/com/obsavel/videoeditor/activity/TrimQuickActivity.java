/*
 * Previews one video in a media player and lets the user choose a start and end on a trim seek
 * bar, then exports the video using the mode stored in AppPrefs. Mode 0 keeps the selected range
 * and mode 1 removes it. onCreate builds the views, the message handler and the playlist, and then
 * the surfaces; creating a surface creates the player. Player callbacks, a 50 ms polling TimerTask
 * and a key-frame thread all post to messageHandler, so UI updates run on its thread. trimStart,
 * trimEnd and duration are shared by the UI thread, the timer thread and the key-frame thread. The
 * export menu item runs a free-space check, prepares SerializeEditData and starts Tools; its
 * finish listener handles overwriting, stats, third-party return and the share screen.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoCreator;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.control.MediaScanner;
import com.obsavel.videoeditor.tool.BubbleTip;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.view.TrimToolSeekBar;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import app.audiomix.FileManager;
import app.prefs2.UserInfoPrefs;
import util.FileUtil;
import app.util.MathUtil;
import app.util.DialogUtils;
import app.util.Stats;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.melvetor.danmaku.helper.SystemUtility;
import org.melvetor.danmaku.player.AbsMediaPlayer;
import org.melvetor.danmaku.player.DefMediaPlayer;
import org.melvetor.danmaku.player.VlcMediaPlayer;
import org.melvetor.danmaku.player.VlcMediaPlayerv6;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SerializeEditData;

import com.obsavel.videoeditor.entity.ThirdPartHelper;
import android.widget.Toast;

/**
 * 快速裁剪.
 */
public class TrimQuickActivity extends BaseActivity implements AbsMediaPlayer.OnBufferingUpdateListener,
        AbsMediaPlayer.OnCompletionListener,
        AbsMediaPlayer.OnErrorListener,
        AbsMediaPlayer.OnInfoListener,
        AbsMediaPlayer.OnPreparedListener,
        AbsMediaPlayer.OnProgressUpdateListener,
        AbsMediaPlayer.OnVideoSizeChangedListener, View.OnTouchListener, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {
    /**
     * Intent extra key that init reads the source video path from.
     */
    private static String PATH_EXTRA = "path";

    private TextView trim_start;

    private TextView trim_end;
    /**
     * The surface view used with the VLC implementation of AbstractMediaPlayer.
     */
    private SurfaceView vlcSurfaceView;
    /**
     * The surface holder used with VLC media player.
     */
    private SurfaceHolder vlcSurfaceHolder;
    /**
     * The surface view used with the def implementation of AbstractMediaPlayer.
     */
    private SurfaceView defSurfaceView;
    /**
     * The surface holder used with def media player.
     */
    private SurfaceHolder defSurfaceHolder;
    /**
     * Holds only the source path, added in init, and is passed to Tools.prepareExportData as the
     * input list.
     */
    private ArrayList<String> pathList = new ArrayList<String>();
    /**
     * Nothing in this class sets it to true. While it stays false, playback ticks show the current
     * position in durationText.
     */
    private boolean showingPosition = false;
    /**
     * The media player library.
     */
    private AbsMediaPlayer mediaPlayer = null;
    /**
     * The media files.
     */
    private ArrayList<String> playlist = null;
    /**
     * The select media.
     */
    private int selectedIndex = -1;
    /**
     * The flag indicates media file has been prepared.
     */
    private boolean mediaPrepared = false;
    /**
     * The flag indicates media player has started.
     */
    private boolean playStarted = false;

    /**
     * Last position in ms sampled by PlaybackProgressTask on the timer thread. It stays -1 until
     * the first tick, and the handler turns it into seek bar progress.
     */
    private int currentPosition = -1;
    /**
     * The duration for the media.
     */
    private int duration = -1;

    /**
     * Last position from the timer or from a start-thumb drag; it is passed to the duration dialog
     * as the current position.
     */
    private int playPosition;

    /**
     * Created in createHandler during onCreate. Player callbacks, the progress task and the
     * key-frame thread all post here, so views change only on this handler's thread.
     */
    private Handler messageHandler;
    /**
     * The screen aspect mode.
     */
    private int aspectMode = 0;

    private Toolbar toolbar;
    private LinearLayout show_option_layout;
    private LinearLayout show_option_too_layout;
    private String videoPath;

    private String videoName;
    private String editorType;

    private Button playButton;
    private ImageView arrow_image;
    /**
     * Set to FileManager.getOutputDir(3) in init and again in exportVideo, and created on disk if
     * it is missing.
     */
    File outputDir;
    File tempDir;

    private TextView cropModeText;
    private TextView exportModeText;
    /**
     * A new instance is created for each export in startExport.
     */
    private Tools exportTools;
    /**
     * This activity. It must be assigned before initViews, which reads AppPrefs with it.
     */
    private Context context;
    /**
     * The output file name for video export feature.
     */
    private String outputFilePath = null;
    /**
     * The flag indicates there is a play VideoView operation request.
     */
    private Boolean playPending = false;

    /**
     * Set in onRestart when the player is rebuilt. The first playback tick after preparation then
     * keeps the seek bar at the current position instead of resetting it to zero.
     */
    private Boolean restartPending = false;

    /**
     * Makes sure trim_end is first filled with the full duration only once, either on prepare or
     * on the first playback tick.
     */
    private boolean durationInitialized;

    /**
     * Passed as the export type to the Tools constructor.
     */
    private int exportType = 1;
    private TextView durationText;
    private TrimToolSeekBar trimSeekBar;
    /**
     * True from a touch-down on a thumb until release. It stops ACTION_UP from seeking when the
     * touch did not start on a thumb.
     */
    private boolean seekDragging;
    /**
     * Thumb being dragged: 0 is the start thumb and 1 is the end thumb. The duration dialog resets
     * it to 0.
     */
    private int seekThumbIndex;

    /**
     * Start of the selection in ms. Every change path keeps it at or below trimEnd.
     */
    private int trimStart;
    /**
     * Only clamped to zero or more in trim mode; nothing else in this class reads it.
     */
    private int trimOffset;
    /**
     * End of the selection in ms. Zero means not yet known, and the prepare message and the
     * progress task then replace it with the duration.
     */
    private int trimEnd;
    /**
     * Filled from trimEnd - trimStart only while it is still zero, so once set it keeps its first
     * value for later exports.
     */
    private int exportDuration;

    /**
     * Limits the first-visit option dialog to one showing per activity instance.
     */
    private boolean firstFocus = true;

    private Timer progressTimer = null;
    private PlaybackProgressTask progressTask = null;

    /**
     * Thumb positions as fractions of the duration (0..1) from the last handled event. Drags that
     * move less than 0.005 from these are dropped.
     */
    private float lastMinValue = 0f;
    private float lastMaxValue = 0f;

    /**
     * A Thread may be started only once; starting it again throws IllegalThreadStateException.
     * After the first start, onStopTracking calls run() directly, and the lookup then runs on the
     * calling UI thread.
     */
    private boolean clampThreadStarted = false;
    /**
     * Looks up a frame time near trimStart with Tools.getVideoKeyFrameTime in mode_closer, off the
     * UI thread. A negative result is clamped to 0, and the result is applied back on the handler.
     */
    private Thread clampThread = new Thread(new Runnable() {
        @Override
        public void run() {
            // Captures the start being looked up, so the posted result can tell whether the user
            // has moved the thumb since.
            final int start = trimStart;
            final int snapped = Math.max(0, Tools.getVideoKeyFrameTime(videoPath, start,
                    Tools.ExportMode.mode_closer));
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Drops a stale result: if trimStart changed while the lookup ran, applying
                    // the old value would undo the newer drag.
                    if (trimStart != start) {
                        return;
                    }
                    trimStart = snapped;
                    // Moving the start may pass the end, so the end is pulled up to keep the range
                    // from being negative.
                    if (trimStart > trimEnd) {
                        trimEnd = trimStart;
                    }
                    trim_start.setText(SystemUtility.getTimeMinSecFormt(trimStart));
                    trim_end.setText(SystemUtility.getTimeMinSecFormt(trimEnd));
                    durationText.setText(SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));
                    trimSeekBar.setRange(trimStart, trimEnd, duration);
                }
            });
        }
    });

    /**
     * Builds a horizontal, cancelable progress dialog with its progress at 100 and returns it
     * without showing it; the caller must call show().
     */
    public static ProgressDialog createProgressDialog(Activity activity, String message) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setTitle("提示");
        dialog.setMessage(message);
        dialog.setIcon(android.R.drawable.ic_menu_upload);
        dialog.setIndeterminate(false);
        dialog.setProgress(100);
        dialog.setCancelable(true);
        return dialog;
    }

    /**
     * Sends "视频导出成功" with a key chosen by editorType. An empty editorType sends nothing. Types
     * with no branch, such as video_reverse, still send the event with an empty object.
     */
    private void reportExportSuccess() {
        if (!"".equals(editorType)) {
            JSONObject obj = new JSONObject();
            try {
                if (editorType.equals("trim")) {
                    obj.put("快速剪切导出成功", "是");
                } else if (editorType.equals("mp3")) {
                    obj.put("视频转MP3导出成功", "是");
                } else if (editorType.equals("compress") || editorType.equals("compress_send")) {
                    obj.put("视频压缩导出成功", "是");
                } else if (editorType.equals("multi_trim")) {
                    obj.put("多段剪切导出成功", "是");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Stats.onEvent("视频导出成功", obj);
        }
    }

    /**
     * 启动导出过程.
     *
     * @param data the data
     */
    private void startExport(final int shareChannel, SerializeEditData data,
                             final ResolveInfo macthInfo, final int editKey, final int editTypeNew,
                             final String oldPath, final int saveVideo2json) {
        // Tools checks the edit data when it is built. If it reports not ready, the user sees an
        // error toast and the activity finishes, but the listener below is still attached.
        exportTools = new Tools(TrimQuickActivity.this, exportType, null, data, editorType);
        if (exportTools.ready) {
            finishEditorChooser();
            exportTools.showExportDialog(TrimQuickActivity.this);
        } else {
            ToastUtil.showTextWithGravity(context.getResources().getString(R.string.export_output_faild),
                    -1, Toast.LENGTH_LONG);
            finish();
        }
        // Inside this callback, the plain name videoPath means the exported file, while
        // TrimQuickActivity.this.videoPath is still the source until it is reassigned further
        // down.
        exportTools.setExportListener(new Tools.ExportListener() {

            @Override
            public void onExportFinished(String videoPath, MediaDatabase date2) {

                //用原来的路径覆盖文件
                if (AppPrefs.getTrimExportVideoWay(context) == 1) {
                    VideoEditorApplication.getInstance().getDraftNameHelper().deleteByPath(TrimQuickActivity.this.videoPath);
                    FileUtil.deleteFile(TrimQuickActivity.this.videoPath);
                    FileUtil.replaceFile(videoPath, TrimQuickActivity.this.videoPath);
                    videoPath = TrimQuickActivity.this.videoPath;
                }

                // Trim-page stats use editKey: 3 comes from delete mode and 0 from trim mode in
                // exportVideo. Each is combined with the new-file or overwrite setting.
                if(TrimQuickActivity.this.editorType.equals("trim")){
                    if(editKey == 3){
                        if(AppPrefs.getTrimExportVideoWay(context) == 0){
                            WindowHelper.reportEventWithValue(context,"TRIM_EXPORT_SUCCESS_QUICK", "删除-新建");
                        }else{
                            WindowHelper.reportEventWithValue(context,"TRIM_EXPORT_SUCCESS_QUICK", "删除-覆盖");
                        }
                    }else if(editKey == 0){
                        if(AppPrefs.getTrimExportVideoWay(context) == 0){
                            WindowHelper.reportEventWithValue(context,"TRIM_EXPORT_SUCCESS_QUICK", "剪切-新建");
                        }else{
                            WindowHelper.reportEventWithValue(context,"TRIM_EXPORT_SUCCESS_QUICK", "剪切-覆盖");
                        }
                    }
                }
                reportExportSuccess();
                WindowHelper.reportEvent(TrimQuickActivity.this, "EXPORT_VIDEO_SUCCESS");
                Logger.info("TrimQuickActivity","EXPORT_VIDEO_SUCCESS---3");

                WindowHelper.reportEvent(TrimQuickActivity.this, "EXPORT_VIDEO_SUCCESS_NEW_NORMAL");
                Logger.info("TrimQuickActivity","EXPORT_VIDEO_SUCCESS_NEW_NORMAL TOOLS");
                // Finishes any open EditorActivity and clears its static reference.
                if (EditorActivity.editorInstance != null) {
                    EditorActivity.editorInstance.finish();
                    EditorActivity.editorInstance = null;
                }
                // From here on the field holds the result path, which the gallery record, scanner
                // and share intent use.
                TrimQuickActivity.this.videoPath = videoPath;

                // When thirdPartExtras is set, the result goes to the export notifier and the activity
                // finishes. The gallery entry and the share screen are skipped.
                if (VideoEditorApplication.getInstance().thirdPartExtras != null) {
                    ThirdPartHelper.returnToThirdPartApp(TrimQuickActivity.this, TrimQuickActivity.this.videoPath, 1, "video export ok");
                    TrimQuickActivity.this.finish();
                    ThirdPartHelper.resetThirdPartSession(context);
                    return;
                }

                // Registers the output in the app's video records and creates a MediaScanner for
                // the output file.
                VideoEditorApplication.getInstance().saveVideoRecord(TrimQuickActivity.this.videoPath, false, 0, "");    //添加至图库，TA信息
                final MediaScanner scanner = new MediaScanner(TrimQuickActivity.this.context, new File(TrimQuickActivity.this.videoPath));

                MainActivity.isPremiumFlag = true;
                //清除最新导出路径
                VideoCreator.outputPath = null;

                // Loads the ffmpeg library before Tools.getVideoInfo reads the output.
                Tools.loadFfmpegLibrary();

                //获取视频的宽度和高度
                int glViewWidth = 0;
                int glViewHeight = 0;
                // Element 0 is the width and element 1 is the height. A value of zero or less
                // leaves the default of 0 that is passed to the share screen.
                int[] temVideoInfo = Tools.getVideoInfo(TrimQuickActivity.this.videoPath);
                if(temVideoInfo[0] > 0){
                    glViewWidth = temVideoInfo[0];
                }
                if(temVideoInfo[1] > 0){
                    glViewHeight = temVideoInfo[1];
                }

                // Both calls from exportVideo pass 1, so in this class a successful export always
                // opens ShareResultActivity and finishes this activity.
                if (shareChannel == 1) {
                    VideoEditorApplication.maxThreads = 0;
                    Intent intent = new Intent();
                    intent.setClass(TrimQuickActivity.this.context, ShareResultActivity.class);
                    intent.putExtra("shareChannel", shareChannel);
                    intent.putExtra("export2share", true);
                    intent.putExtra("trimOrCompress", true);
                    intent.putExtra("path", TrimQuickActivity.this.videoPath);
                    intent.putExtra("exporttype", "1");
                    intent.putExtra("editorType", TrimQuickActivity.this.editorType);
                    intent.putExtra("editTypeNew", editTypeNew);
                    intent.putExtra("glViewWidth", glViewWidth);
                    intent.putExtra("glViewHeight", glViewHeight);
                    intent.putExtra("oldPath", oldPath);
                    // Passes the MediaDatabase from the export as the "date" extra.
                    intent.putExtra("date",date2);
                    TrimQuickActivity.this.context.startActivity(intent);
                    TrimQuickActivity.this.finish();
                }
            }
        });
    }


    /**
     * 是否设置为默认播放器
     */
    private static boolean isDefMediaPlayer(Object object) {
        // Compares exact class names, so subclasses do not match. The argument must not be null,
        // because getClass() is called on it.
        return object.getClass().getName().compareTo(DefMediaPlayer.class.getName()) == 0;
    }

    /**
     * 是否设置为vlc播放器
     */
    private static boolean isVlcMediaPlayer(Object object) {
        // Matches either of the two VLC player classes by exact class name.
        return object.getClass().getName().compareTo(VlcMediaPlayer.class.getName()) == 0
                || object.getClass().getName().compareTo(VlcMediaPlayerv6.class.getName()) == 0;
    }

    /*
     * 导出文件
     */
    private void exportVideo() {
        // Mode 1 removes the selection. The space estimate is 2.2 × file size × kept fraction ÷
        // 1024 KB. Example: a 104,857,600-byte, 60,000 ms file with 20,000 ms selected keeps
        // 40,000/60,000, giving about 150,186 KB.
        int trimWay = AppPrefs.getTrimVideoWay(context);
        if (trimWay == 1) {
            long neededKb = (long) (2.2 * FileUtil.getFileSize(videoPath)
                    * ((float) (duration - (trimEnd - trimStart)) / (float) duration))
                    / 1024;

            //检查空间
            int storageType;
            // Storage type 2 is used when exports go to the second SD card; otherwise type 1 is
            // used. The other storage is checked below as the alternative.
            if (VideoEditorApplication.isExportToSd2()) {
                storageType = 2;
            } else {
                storageType = 1;
            }

            long availableKb = Tools.getSdCardFreeSizeKb(storageType);

            Tools.showExportSpaceInfo(availableKb, neededKb, 0, 0, FileUtil.getFileSize(videoPath) / 1024);

            // With too little space: if the second card is not writable, the export is aborted
            // with a toast. Otherwise the other storage is checked, and the export aborts only if
            // that one is also too small.
            if (neededKb > availableKb) {
                if (!VideoEditorApplication.sd2Writable) {
                    String storageInfo = getResources().getString(R.string.share_no_enough_space) +
                            getResources().getString(R.string.noenough_space_ex) + ", " +
                            getResources().getString(R.string.noenough_space_ex_need) + " " +
                            neededKb + " KB. " +
                            getResources().getString(R.string.noenough_space_ex_cur) + " " +
                            availableKb + " KB. ";
                    WindowHelper.reportEventWithValue(context, "NOT_ENOUGHSPACE_EX",
                            "model:" + Build.MODEL + ":" + storageInfo);
                    ToastUtil.showTextWithGravity(storageInfo, -1, 6000);
                    return;
                }

                long neededTempKb;
                boolean bSdForTemp;
                int strId;
                if (storageType == 1) {
                    // Despite its name, neededTempKb holds the free space of the other storage,
                    // and it is compared against neededKb below.
                    neededTempKb = Tools.getSdCardFreeSizeKb(2);
                    strId = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                    bSdForTemp = true;
                } else {
                    neededTempKb = Tools.getSdCardFreeSizeKb(1);
                    strId = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                    bSdForTemp = false;
                }
                if (neededKb >= neededTempKb) {
                    String storageInfo = "Have two sd card~" +
                            getResources().getString(R.string.noenough_space_ex) + ", " +
                            getResources().getString(R.string.noenough_space_ex_need) + " " +
                            neededKb + " KB, " +
                            getResources().getString(R.string.noenough_space_ex_cur) + " " +
                            neededTempKb + " KB ";
                    WindowHelper.reportEventWithValue(context, "NOT_ENOUGHSPACE_EX",
                            "model:" + Build.MODEL + ":" + storageInfo);
                    ToastUtil.showTextWithGravity(storageInfo, -1, 6000);
                    return;
                }

                // Offers to switch storage. No return follows this call, so the export goes on
                // while the dialog is open.
                EditorActivity.showStorageChangeDialog(TrimQuickActivity.this,
                        strId, bSdForTemp ? 1 : 0);
            }

            //视频输出路径初始化
            outputDir = new File(FileManager.getOutputDir(3));
            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }
            // New-file mode names the output from the source name when that name without its
            // extension is alphanumeric; otherwise it uses a generated name. Overwrite mode writes
            // the source path without its extension plus "_new.mp4", and the export listener later
            // moves that file over the source.
            if (AppPrefs.getTrimExportVideoWay(context) == 0) {
                if(MathUtil.isAlphanumeric(FileUtil.removeExtension(videoName))){
                    outputFilePath = outputDir + "/" + FileManager.getTrimFileName(context, ".mp4", videoName, 0);
                }else{
                    outputFilePath = outputDir + "/" + FileManager.generateOutputFileName(context, ".mp4", "");
                }

            } else {
                outputFilePath = FileUtil.removeExtension(videoPath) + "_new.mp4";
            }
            Logger.info("FileManager", "536outFilePath = " + outputFilePath);
            WindowHelper.reportEvent(context, "OUTPUT_QUICK_TRIM_TO_DELETE_SELECTED");

            if (exportDuration == 0) {
                exportDuration = trimEnd - trimStart;
            }
            // 3 marks delete mode. It goes into the export data and back to the listener for
            // stats.
            int editKey = 3;
            final SerializeEditData data = Tools.prepareExportData(TrimQuickActivity.this, editKey,
                    pathList, outputFilePath, "", trimStart, trimEnd,
                    0, 0, 0);
            startExport(1, data, null, editKey, 0, outputFilePath, 0);
        } else if (trimWay == 0) {
            // Mode 0 keeps the selection. The space estimate is 1.1 × file size × selected
            // fraction ÷ 1024 KB. Example: a 104,857,600-byte, 60,000 ms file with 20,000 ms
            // selected gives about 37,546 KB.
            long neededKb = (long) (1.1 * FileUtil.getFileSize(videoPath)
                    * ((float) (trimEnd - trimStart) / (float) duration))
                    / 1024;

            //检查空间
            int storageType;
            if (VideoEditorApplication.isExportToSd2()) {
                storageType = 2;
            } else {
                storageType = 1;
            }

            long availableKb = Tools.getSdCardFreeSizeKb(storageType);

            Tools.showExportSpaceInfo(availableKb, neededKb, 0, 0, FileUtil.getFileSize(videoPath) / 1024);

            if (neededKb > availableKb) {
                if (!VideoEditorApplication.sd2Writable) {
                    String storageInfo = getResources().getString(R.string.share_no_enough_space) +
                            getResources().getString(R.string.noenough_space_ex) + ", " +
                            getResources().getString(R.string.noenough_space_ex_need) + " " +
                            neededKb + " KB. " +
                            getResources().getString(R.string.noenough_space_ex_cur) + " " +
                            availableKb + " KB. ";
                    WindowHelper.reportEventWithValue(context, "NOT_ENOUGHSPACE_EX",
                            "model:" + Build.MODEL + ":" + storageInfo);
                    ToastUtil.showTextWithGravity(storageInfo, -1, 6000);
                    return;
                }

                long neededTempKb;
                boolean bSdForTemp;
                int strId;
                if (storageType == 1) {
                    neededTempKb = Tools.getSdCardFreeSizeKb(2);
                    strId = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                    bSdForTemp = true;
                } else {
                    neededTempKb = Tools.getSdCardFreeSizeKb(1);
                    strId = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                    bSdForTemp = false;
                }
                if (neededKb >= neededTempKb) {
                    String storageInfo = "Have two sd card~" +
                            getResources().getString(R.string.noenough_space_ex) + ", " +
                            getResources().getString(R.string.noenough_space_ex_need) + " " +
                            neededKb + " KB, " +
                            getResources().getString(R.string.noenough_space_ex_cur) + " " +
                            neededTempKb + " KB ";
                    WindowHelper.reportEventWithValue(context, "NOT_ENOUGHSPACE_EX",
                            "model:" + Build.MODEL + ":" + storageInfo);
                    ToastUtil.showTextWithGravity(storageInfo, -1, 6000);
                    return;
                }

                EditorActivity.showStorageChangeDialog(TrimQuickActivity.this,
                        strId, bSdForTemp ? 1 : 0);
            }

            //视频输出路径初始化
            outputDir = new File(FileManager.getOutputDir(3));
            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }
            if (AppPrefs.getTrimExportVideoWay(context) == 0) {
                if(MathUtil.isAlphanumeric(FileUtil.removeExtension(videoName))){
                    outputFilePath = outputDir + "/" + FileManager.getTrimFileName(context, ".mp4", videoName, 0);
                }else{
                    outputFilePath = outputDir + "/" + FileManager.generateOutputFileName(context, ".mp4", "");
                }

            } else {
                outputFilePath = FileUtil.removeExtension(videoPath) + "_new.mp4";
            }
            Logger.info("FileManager", "410outFilePath = " + outputFilePath);
            WindowHelper.reportEvent(context, "OUTPUT_QUICK_TRIM_TO_SAVE_SELECTED");

            Logger.info("TRIM_DEBUG", "111 $$ readyForVideoExport start:" + trimStart + ",trim_end:" + trimEnd);
            if (exportDuration == 0) {
                exportDuration = trimEnd - trimStart;
            }
            if (trimOffset < 0) {
                trimOffset = 0;
            }

            // 0 marks trim mode, both for prepareExportData and for the stats branch in the export
            // listener.
            int editKey = 0;
            final SerializeEditData data = Tools.prepareExportData(TrimQuickActivity.this, editKey,
                    pathList, outputFilePath, "", trimStart, trimEnd,
                    0, 0, 0);
            startExport(1, data, null, editKey, 0, outputFilePath, 0);
        }

    }

    /**
     * Resumes the preview. If the position is within 50 ms of trimEnd (for example 9,970 against
     * 10,000), playback first rewinds to trimStart, so pressing play after the end replays the
     * selection.
     */
    private void startPlayback() {
        if (mediaPlayer != null) {
            Logger.info("TrimQuickActivity", "bt_start onClick getCurrentPosition:" + mediaPlayer.getCurrentPosition() + " trim_end:" + trimEnd);
            if (Math.abs(mediaPlayer.getCurrentPosition() - trimEnd) <= 50) {
                mediaPlayer.seekTo(trimStart);
            }
            // createPlayer leaves the player muted, so sound is switched on only when the user
            // asks to play.
            mediaPlayer.setVolume(1.0f, 1.0f);
            mediaPlayer.start();
            // Starts the progress timer only on the first play of this player, because
            // startPlayerIfReady checks playStarted.
            startPlayerIfReady();
            trimSeekBar.setTriming(false);
            playButton.setBackgroundResource(R.drawable.btn_preview_pause_select);
        }

    }

    /**
     * Does nothing until a player exists and the duration is known, since the dialog needs the
     * duration as its upper bound. Playback is paused first so the seek bar can enter trimming
     * state.
     */
    private void showDurationSelection() {
        if (mediaPlayer != null && duration > 0) {
            if (mediaPlayer.isPlaying()) {
                trimSeekBar.setProgress(0.0f);
                mediaPlayer.pause();
                trimSeekBar.setTriming(true);
                playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
            }

            View.OnClickListener positiveListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    boolean isChanged = false;

                    // The dialog's view tag carries an int array with the new start at index 0 and
                    // the new end at index 1, in ms.
                    if (((int[]) v.getTag())[0] != trimStart) {
                        trimStart = ((int[]) v.getTag())[0];
                        // Only the start is passed through getVideoKeyFrameTime; the end is used
                        // exactly as typed.
                        trimStart = Tools.getVideoKeyFrameTime(videoPath, trimStart,
                                Tools.ExportMode.mode_closer);
                        trim_start.setText(SystemUtility.getTimeMinSecFormt(trimStart));

                        isChanged = true;
                    }

                    if (((int[]) v.getTag())[1] != trimEnd) {
                        trimEnd = ((int[]) v.getTag())[1];
                        trim_end.setText(SystemUtility.getTimeMinSecFormt(trimEnd));

                        isChanged = true;
                    }

                    // When either edge changed, the duration label, range and progress are
                    // refreshed and the player seeks to the new start.
                    if (isChanged) {
                        Stats.onEvent("使用FastSetting", new JSONObject());
                        durationText.setText(SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));
                        trimSeekBar.setRange(trimStart, trimEnd, duration);
                        trimSeekBar.setProgress(0.0f);
                        mediaPlayer.seekTo(trimStart);
                        onTrimChanged();
                        seekThumbIndex = 0;
                    }

                }
            };

            // Picks the value passed to the dialog from editorType: 4 for mp3, 3 for either
            // compress type, 15 for video_reverse, and 2 for trim and all other types.
            int value;
            if (!editorType.equals("trim")) {
                if (editorType.equals("mp3")) {
                    value = 4;
                } else if (editorType.equals("compress") ||
                        editorType.equals("compress_send")) {
                    value = 3;
                } else if (editorType.equals("video_reverse")) {
                    value = 15;
                } else {
                    value = 2;
                }
            } else {
                value = 2;
            }
            //上一次剪切点 trimStart trimEnd
            DialogUtils.showDurationInputDialog(context, positiveListener, null,
                    duration, playPosition, trimStart, trimEnd, value);
        }
    }

    /**
     * Shows both radio groups preselected from AppPrefs. OK saves both choices and updates the two
     * labels, while cancel only dismisses without saving.
     */
    private void showTrimOptionDialog() {
        View textShowView = LayoutInflater.from(context).inflate(R.layout.layout_trim_option, null);
        RadioGroup radioGroup = (RadioGroup) textShowView.findViewById(R.id.radiogroup1);

        if (AppPrefs.getTrimVideoWay(context) == 0) {
            radioGroup.check(R.id.radio_trim_select_part);
        } else {
            radioGroup.check(R.id.radio_delete_select_part);
        }
        final RadioGroup radioGroup2 = (RadioGroup) textShowView.findViewById(R.id.radiogroup2);

        if (AppPrefs.getTrimExportVideoWay(context) == 0) {
            radioGroup2.check(R.id.radio_new_file);

        } else {
            radioGroup2.check(R.id.radio_cover_origin_file);
        }
        new AlertDialog.Builder(context)

                .setView(textShowView).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                arg0.dismiss();
            }
        }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (radioGroup.getCheckedRadioButtonId() == R.id.radio_trim_select_part) {
                    //剪裁模式
                    AppPrefs.setTrimVideoWay(context, 0);
                    cropModeText.setText(R.string.trim_select_part);
                } else if (radioGroup.getCheckedRadioButtonId() == R.id.radio_delete_select_part) {
                    //删除模式
                    AppPrefs.setTrimVideoWay(context, 1);
                    cropModeText.setText(R.string.delete_select_part);
                }
                if (radioGroup2.getCheckedRadioButtonId() == R.id.radio_new_file) {
                    //新文件
                    AppPrefs.setTrimExportVideoWay(context, 0);
                    exportModeText.setText(R.string.new_file);
                } else if (radioGroup2.getCheckedRadioButtonId() == R.id.radio_cover_origin_file) {
                    //覆盖文件
                    AppPrefs.setTrimExportVideoWay(context, 1);
                    exportModeText.setText(R.string.cover_origin_file);

                }
                dialog.dismiss();
            }
        })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Runs on every dismissal, including after OK. On the first visit it
                        // clears the first-visit flag and, after popup_delay_time + 300 ms, points
                        // a bubble tip at the mode arrow, unless the activity is finishing.
                        if (UserInfoPrefs.getFirstIntoTrimquickPage(context)) {
                            UserInfoPrefs.setFirstIntoTrimquickPage(context, Boolean.FALSE);
                            messageHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isFinishing()) {
                                        BubbleTip.show(context, arrow_image,
                                                R.string.click_here_modify_default_setting,
                                                0,
                                                5, 3, null);
                                    }
                                }
                            }, getResources().getInteger(
                                    R.integer.popup_delay_time) + 300);
                        }
                    }
                }).show();

    }

    /**
     * Reuses one daemon Timer. A cancelled TimerTask cannot be scheduled again, so a new
     * PlaybackProgressTask replaces the old one and runs at once, then every 50 ms.
     */
    private void startProgressTimer() {
        if (progressTimer != null) {
            progressTimer.purge();
        } else {
            progressTimer = new Timer(true);
        }

        if (progressTask != null) {
            try {
                progressTask.cancel();
                progressTask = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        progressTask = new PlaybackProgressTask();
        progressTimer.schedule(progressTask, 0, 50);
    }

    public void onInitDone() {

    }

    /**
     * Finishes the editor chooser if it is still open and clears its static reference either way.
     */
    public void finishEditorChooser() {
        if (EditorChooseActivityTab.currentInstance != null) {
            if (EditorChooseActivityTab.currentInstance.finished == false) {
                EditorChooseActivityTab.currentInstance.finish();
            }
            EditorChooseActivityTab.currentInstance = null;
        }
    }

    /**
     * 计算surfaceview的宽度和高度
     */
    protected void adjustSurfaceSize(AbsMediaPlayer mp, SurfaceView sv, int mode) {
        int width = mp.getVideoWidth();
        int height = mp.getVideoHeight();
        if (width > 0 && height > 0) {
            SurfaceHolder holder = sv.getHolder();
            holder.setFixedSize(width, height);

            // Start from the display size
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int maxWidth = dm.widthPixels;
            int maxHeight = dm.heightPixels;

            // Aspect ratio to fit, -1 keeps the size as it is
            int vw = 0;
            int vh = 0;
            // Mode 0 uses the video's own ratio, mode 2 uses the video's native size, modes 3, 4
            // and 5 use 4:3, 16:9 and 16:10, and any other mode keeps the full display.
            switch (mode) {
                case 0:
                    vw = width;
                    vh = height;
                    break;
                case 2:
                    maxWidth = width;
                    maxHeight = height;
                    vw = -1;
                    vh = -1;
                    break;
                case 3:
                    vw = 4;
                    vh = 3;
                    break;
                case 4:
                    vw = 16;
                    vh = 9;
                    break;
                case 5:
                    vw = 16;
                    vh = 10;
                    break;
                default:
                    vw = -1;
                    vh = -1;
            }

            if (vw > 0 && vh > 0) {
                double mw = (double) maxWidth / (double) maxHeight;
                double vm = (double) vw / (double) vh;

                boolean isWidth = (mw > vm);

                if (isWidth) {
                    maxWidth = maxHeight * vw / vh;
                } else {
                    maxHeight = maxWidth * vh / vw;
                }
            }

            // Set the width of the SurfaceView
            ViewGroup.LayoutParams lp = sv.getLayoutParams();
            // If the laid-out view is shorter than the target, both sides are scaled to its
            // height. Example: a 500 px view turns 1080×607 into 889×500.
            if ((sv.getBottom() - sv.getTop()) < maxHeight) {
                maxWidth = (sv.getBottom() - sv.getTop()) * maxWidth / maxHeight;
                maxHeight = (sv.getBottom() - sv.getTop());
            }

            lp.width = maxWidth;
            // Set the height of the SurfaceView
            lp.height = maxHeight;

            sv.setLayoutParams(lp);
            sv.invalidate();
        }
    }

    /**
     * Reads the name, path and editor_type extras. It must run after initViews because it uses
     * trimSeekBar, and editorType must not be null because equals is called on it. Editor types
     * other than the four listed keep the default toolbar title.
     */
    public void init() {
        videoName = getIntent().getStringExtra("name");
        videoPath = getIntent().getStringExtra(PATH_EXTRA);
        editorType = getIntent().getStringExtra("editor_type");
        trimSeekBar.setVideoPath(videoPath);
        pathList.add(videoPath);
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmm");
        Date curDate = new Date();
        String currentDate = format.format(curDate);
        createProgressDialog(this, getString(R.string.editor_triming));
        // 视频输出路径初始化
        outputDir = new File(FileManager.getOutputDir(3));
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }
        tempDir = new File(FileManager.getVideoeditDir(3));
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (editorType.equals("trim")) {
            toolbar.setTitle(getResources().getText(R.string.editor_trim));
        } else if (editorType.equals("mp3")) {
            toolbar.setTitle(getResources().getText(R.string.main_mp3));
        } else if (editorType.equals("compress") || editorType.equals("compress_send")) {
            toolbar.setTitle(getResources().getText(R.string.main_video_compress));
        } else if (editorType.equals("video_reverse")) {
            toolbar.setTitle(getResources().getText(R.string.main_reverse));
        }

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);


        playButton = (Button) findViewById(R.id.img_video);
        // Toggles between pause and play. Pausing also puts the seek bar in trimming state;
        // playing goes through startPlayback, which handles the rewind and unmute.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 按播放、暂停按钮，视频播放或者暂停
                if (mediaPlayer == null)
                    return;

                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    trimSeekBar.setTriming(true);
                    playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                } else {
                    startPlayback();
                }
            }
        });
    }

    /**
     * Stops the player's timer in every case, but releases the player only when its kind matches
     * the surface that was destroyed. The field keeps its reference afterwards.
     */
    protected void destroyMediaPlayer(boolean defPlayer) {
        Logger.info("TEST", "$$$ destroyMediaPlayer");
        if (mediaPlayer == null)
            return;
        mediaPlayer.setTimerStop(true);
        if (defPlayer == isDefMediaPlayer(mediaPlayer)) {
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(null);
            }
            if (mediaPlayer != null)
                mediaPlayer.release();
        }
    }

    /**
     * Binds the labels and seek bar and attaches the range, progress and stop-tracking callbacks.
     * The mode labels are set from AppPrefs; values other than 0 or 1 leave the layout's text.
     */
    public void initViews() {
        trim_start = (TextView) findViewById(R.id.tx_trim_1);
        trim_end = (TextView) findViewById(R.id.tx_trim_2);
        durationText = (TextView) findViewById(R.id.tv_touch_tip);

        trimSeekBar = (TrimToolSeekBar) findViewById(R.id.tool_video_seekbar);
        trimSeekBar.setSeekBarListener(new TrimToolSeekBar.SeekBarListener() {
            @Override
            public void onRangeChanged(TrimToolSeekBar trimToolSeekBar, float minValue, float maxValue, int layout, MotionEvent event) {
                if(mediaPlayer==null){
                    return;
                }
                // Layout 0 is the start thumb. Any other layout, including -1 for a touch that
                // missed both thumbs, updates trimEnd from maxValue.
                if(layout == 0){
                    // Moves smaller than 0.005 of the range are ignored. With a 60,000 ms video
                    // that is 300 ms, so tiny moves cause no seek. A touch-down or release always
                    // goes on to the switch below.
                    if (event.getAction() == MotionEvent.ACTION_MOVE
                            && Math.abs(lastMinValue - minValue) < 0.005f) {
                        //认为是同1帧
                         return;
                    }
                    Logger.info(null,"TrimActivity.initTrim.onSeekBar minValueLast:" + lastMinValue +" minValue:" +minValue);
                    lastMinValue = minValue;
                    // Converts the fraction to ms: a minValue of 0.25 on a 60,000 ms video gives
                    // 15,000. A start past the end pushes the end along with it.
                    trimStart = (int) (duration * minValue);
                    if(trimStart>trimEnd){
                        trimEnd = trimStart;
                    }
                }else{
                    if (event.getAction() == MotionEvent.ACTION_MOVE
                            && Math.abs(lastMaxValue - maxValue) < 0.005f) {
                        //认为是同1帧
                        return;
                    }
                    Logger.info(null,"TrimActivity.initTrim.onSeekBar maxValueLast:" + lastMaxValue +" maxValue:" +maxValue);
                    lastMaxValue = maxValue;
                    // An end before the start is clamped up to the start, so the selection can
                    // shrink to zero but cannot be negative.
                    trimEnd = (int) (duration * maxValue);
                    if(trimEnd<trimStart){
                        trimEnd = trimStart;
                    }
                }
                // Touch-down pauses playback and records the thumb. Each move seeks the player to
                // the dragged edge, so the frame at that edge is shown. Release or cancel makes a
                // final seek, but only when the drag began on a thumb.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        durationText.setText(SystemUtility.getTimeMinSecFormt(trimEnd-trimStart));
                        if(layout!=-1){
                            if(mediaPlayer.isPlaying()){
                                trimSeekBar.setProgress(0f);
                                mediaPlayer.pause();
                                trimSeekBar.setTriming(true);
                                playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                            }
                            seekThumbIndex = layout;
                            seekDragging = true;
                        }else{
                            seekDragging = false;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        durationText.setText(SystemUtility.getTimeMinSecFormt(trimEnd-trimStart));
                        if(layout==0){
                            trim_start.setText(SystemUtility.getTimeMinSecFormt(trimStart));
                            mediaPlayer.seekTo(trimStart);
                        }else if(layout==1){
                            trim_end.setText(SystemUtility.getTimeMinSecFormt(trimEnd));
                            mediaPlayer.seekTo(trimEnd);
                        }
                        // Set to trimStart even when the end thumb moves, so the duration dialog
                        // always gets the selection start as the current position.
                        playPosition = trimStart;
                        Logger.info("TRIM SEEK", "trim_start " + trimStart + ",trim_end " + trimEnd);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        if (seekDragging) {
                            durationText.setText(
                                    SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));
                            if (seekThumbIndex == 0) {
                                trim_start.setText(SystemUtility.getTimeMinSecFormt(trimStart));
                                mediaPlayer.seekTo(trimStart);
                            } else if (seekThumbIndex == 1) {
                                trim_end.setText(SystemUtility.getTimeMinSecFormt(trimEnd));
                                mediaPlayer.seekTo(trimEnd);
                            }
                            onTrimChanged();
                            Logger.info("TRIM_DEBUG", "Start mediaplayer play. to get real timestamp after seek");
                        }
                        break;
                }
            }

            // Maps the progress fraction into the selection and seeks there: a start of 10,000, an
            // end of 30,000 and progress 0.5 seek to 20,000 ms.
            @Override
            public void onProgressChanged(TrimToolSeekBar trimToolSeekBar, float progress) {
                int deltaMs = trimEnd - trimStart;
                //滑块进度
                int progressPosition = trimStart + (int)(deltaMs *progress);
                if(mediaPlayer!=null){
                    mediaPlayer.seekTo(progressPosition);
                }
            }

            // Runs the key-frame lookup for the new start unless an earlier lookup thread is still
            // alive.
            @Override
            public void onStopTracking() {
                if (clampThread.isAlive() == false) {
                    if (clampThreadStarted == false) {
                        clampThread.start();
                        clampThreadStarted = true;
                    } else {
                        clampThread.run();
                    }
                }
            }
        });
        trimSeekBar.setProgress(0.0f);

        Button bt_duration_selection = (Button) findViewById(R.id.bt_duration_selection);
        bt_duration_selection.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WindowHelper.reportEvent(context, "TRIM_PAGE_TIME_SETTING_CLICK");
                showDurationSelection();

            }
        });


        show_option_layout = (LinearLayout) findViewById(R.id.ll_show_option);
        arrow_image = (ImageView) findViewById(R.id.iv_arrow_trim_mode);
        show_option_too_layout = (LinearLayout) findViewById(R.id.ll_show_option_too);
        show_option_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WindowHelper.reportEvent(context, "TRIM_PAGE_MODE_SETTING_CLICK");
                showTrimOptionDialog();

            }
        });
        show_option_too_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WindowHelper.reportEvent(context, "TRIM_PAGE_MODE_SETTING_CLICK");
                showTrimOptionDialog();

            }
        });
        cropModeText = (TextView) findViewById(R.id.tv_crop_mode_text);
        exportModeText = (TextView) findViewById(R.id.tv_export_mode_text);

        if (AppPrefs.getTrimVideoWay(context) == 0) {
            cropModeText.setText(R.string.trim_select_part);
        } else if (AppPrefs.getTrimVideoWay(context) == 1) {
            cropModeText.setText(R.string.delete_select_part);
        }
        if (AppPrefs.getTrimExportVideoWay(context) == 0) {
            exportModeText.setText(R.string.new_file);

        } else if (AppPrefs.getTrimExportVideoWay(context) == 1) {
            exportModeText.setText(R.string.cover_origin_file);
        }
    }

    /****
     * 创建播放器
     *
     *
     * @param defPlayer 是否使用默认播放器
     * @param uri       播放路径
     * @param holder    播放器容器
     */
    protected void createPlayer(boolean defPlayer, String uri, SurfaceHolder holder) {
        mediaPlayer = AbsMediaPlayer.getMediaPlayer(defPlayer);
        mediaPlayer.setOnBufferingUpdateListener(this);//缓冲监听
        mediaPlayer.setOnCompletionListener(this);//播放结束监听
        mediaPlayer.setOnErrorListener(this);//播放错误监听
        mediaPlayer.setOnInfoListener(this);//信息监听
        mediaPlayer.setOnPreparedListener(this);//准备完成
        mediaPlayer.setOnProgressUpdateListener(this);//进度监听
        mediaPlayer.setOnVideoSizeChangedListener(this);//视频大小改变 主要是计算视频宽高

        mediaPlayer.reset();
        mediaPlayer.setDisplay(holder);

        mediaPlayer.setDataSource(uri);
        mediaPlayer.prepareAsync();
        mediaPlayer.setFrameGrabMode(0);
        mediaPlayer.setVolume(0.0f, 0.0f);
    }

    /**
     * Sets up a VLC surface and a default surface. Each surface's creation callback builds a
     * player of its own kind for the selected playlist entry, and setSurfaceVisibility decides
     * which surface is shown.
     */
    protected void initSurfaces() {
        //添加播放容器
        vlcSurfaceView = (SurfaceView) findViewById(R.id.player_surface_vlc);
        vlcSurfaceHolder = vlcSurfaceView.getHolder();
        vlcSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
        vlcSurfaceHolder.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                       int height) {
                vlcSurfaceView.getVisibility();
                // Rebinds the player to the holder whenever the surface changes size or format.
                mediaPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                //使用VLC播放器播放，播放容器为vlcSurfaceHolder
                createPlayer(false, playlist.get(selectedIndex), vlcSurfaceHolder);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Logger.debug("emmaplayer","destroyMediaPlayer\n");
                destroyMediaPlayer(false);
            }
        });
        vlcSurfaceView.setOnTouchListener(this);

        defSurfaceView = (SurfaceView) findViewById(R.id.player_surface_def);
        defSurfaceView.setOnTouchListener(this);
        defSurfaceHolder = defSurfaceView.getHolder();
        defSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        defSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                       int height) {
                mediaPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                //使用默认播放器,播放容器为defSurfaceHolder
                createPlayer(true, playlist.get(selectedIndex), defSurfaceHolder);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

                destroyMediaPlayer(true);
            }
        });
    }

    /**
     * 设置播放列表
     */
    protected void readPlaylist() {
        Intent intent = getIntent();
        String action = intent.getAction();
        if (action != null && action.equals(Intent.ACTION_VIEW)) {
            String path = intent.getDataString();
            if (TextUtils.isEmpty(path)) {
                return;
            }
            selectedIndex = 0;
            playlist = new ArrayList<String>();
            playlist.add(path);
        } else {
            selectedIndex = intent.getIntExtra("selected", 0);
            playlist = intent.getStringArrayListExtra("playlist");
        }
        if (playlist == null || playlist.size() == 0)
            finish();
    }

    /**
     * 初始化消息处理器
     */
    protected void createHandler() {
        // Runs player and timer events on the handler's thread. 16389 is prepare, 16390 playback
        // progress, 16386 completion, 16387 error, 16391 size change and 10 seek bar redraw. 16385
        // (buffering) and 16388 (info) are ignored.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 16389: {
                        // Prepared
                        if (isDefMediaPlayer(msg.obj) || isVlcMediaPlayer(msg.obj)) {
                            mediaPrepared = true;
                        }
                        int tempDuration = msg.arg2;
                        // Only the first positive duration starts frame loading for the seek bar,
                        // and it receives this handler. A trimEnd of 0 becomes the whole video,
                        // for example 60,000 ms.
                        if (duration <= 0 && tempDuration > 0) {
                            trimSeekBar.startLoadingFrames(tempDuration,messageHandler);
                            duration = tempDuration;
                            if (trimEnd == 0) {
                                trimEnd = duration;
                            }

                            if (durationInitialized == false) {
                                trim_end.setText(SystemUtility.getTimeMinSecFormt(duration));
                                durationInitialized = true;
                            }
                            durationText.setText(SystemUtility.getTimeMinSecFormt(duration));
                            trimSeekBar.setRange(trimStart,trimEnd,duration);
                        }
                        // Restores the preview position when a start was already chosen, for
                        // example after the player is rebuilt.
                        if (trimStart > 0) {
                            if (mediaPlayer != null) {
                                mediaPlayer.seekTo(trimStart);
                            }
                        }

                        // Start playing media if requested.
                        startPlayerIfReady();
                        // Set right after starting, so the first progress tick pauses and seeks
                        // back to trimStart. Prepare therefore plays briefly to show a frame, then
                        // waits for the user.
                        playPending = true;
                        trimSeekBar.setTriming(false);
                        break;
                    }
                    case 16385: {
                        // Buffering progress is not shown.
                        break;
                    }
                    case 16390: {
                        // Playback progress
                        if (durationInitialized == false) {
                            trim_end.setText(SystemUtility.getTimeMinSecFormt(duration));
                            trimSeekBar.setRange(trimStart, trimEnd
                                ,duration);
                            durationInitialized = true;
                        }
                        // Progress is the position within the selection: a start of 10,000, an end
                        // of 30,000 and a position of 15,000 give 0.25. Positions before the start
                        // and empty selections are skipped.
                        if ((currentPosition - trimStart) >= 0 && (trimEnd - trimStart) > 0) {
                            if (!showingPosition)
                                durationText.setText(SystemUtility.getTimeMinSecFormt(currentPosition));
                            trimSeekBar.setProgress((float) (currentPosition - trimStart) / (float) (trimEnd - trimStart));
                        }
                        // The progress task sets this Boolean when playback hits trimEnd. The seek
                        // bar then resets and the duration label shows the selection length again.
                        if ((Boolean) msg.obj) {
                            trimSeekBar.setTriming(true);
                            trimSeekBar.setProgress(0.0f);

                            playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                            durationText.setText(SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));
                        }
                        if (playPending) {
                            playPending = false;
                            playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                            if (mediaPlayer != null) {
                                //设置为初始播放地址
                                mediaPlayer.pause();
                                mediaPlayer.seekTo(trimStart);
                            }
                            // After a restart the seek bar keeps the current position; otherwise
                            // the label and progress are reset to zero.
                            if (restartPending) {
                                restartPending = false;
                                durationText.setText(SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));
                                if ((currentPosition - trimStart) >= 0 && (trimEnd - trimStart) > 0) {
                                    trimSeekBar.setProgress((float) (currentPosition - trimStart) / (float) (trimEnd - trimStart));
                                }
                            } else {
                                durationText.setText(SystemUtility.getTimeMinSecFormt(0));
                                trimSeekBar.setProgress(0.0f);
                            }
                            trimSeekBar.setTriming(true);
                        }
                        break;
                    }
                    case 16386: {
                        // Completion
                        playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                        durationText.setText(SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));
                        if (mediaPlayer != null) {
                            //设置为初始播放地址
                            mediaPlayer.seekTo(trimStart);
                        }
                        trimSeekBar.setProgress(0.0f);
                        trimSeekBar.setTriming(true);
                        break;

                    }
                    // Any player error shows a toast and closes the activity; the return skips the
                    // rest of the handler.
                    case 16387: {
                        // Error
                        ToastUtil.showTextWithGravity(getResources().getString(R.string.openvideo_error),
                                -1, Toast.LENGTH_LONG);
                        finish();
                        return;
                    }
                    case 16391: {
                        // Update video size to the player.
                        AbsMediaPlayer mp = (AbsMediaPlayer) msg.obj;
                        // Get the SurfaceView to set the size.
                        SurfaceView sv = isDefMediaPlayer(mp) ? defSurfaceView
                                : vlcSurfaceView;
                        adjustSurfaceSize(mp, sv, aspectMode);
                        break;
                    }
                    case 10: {
                        trimSeekBar.invalidate();
                        break;
                    }
                }
            }
        };
    }

    /**
     * Picks the surface from the file extension, ignoring case: .flv, .hlv, .m3u8, .mkv, .rm and
     * .rmvb use VLC, as does vlc = true. So "clip.MKV" goes to VLC, and a path without a dot uses
     * the default player.
     */
    protected void setSurfaceVisibility(String uri, boolean vlc) {
        String extension;
        int dotPos = uri.lastIndexOf('.');
        boolean def = true;
        if (dotPos != -1) {
            extension = uri.substring(dotPos).toLowerCase();
            if ((extension.compareTo(".flv") == 0)
                    || (extension.compareTo(".hlv") == 0)
                    || (extension.compareTo(".m3u8") == 0)
                    || (extension.compareTo(".mkv") == 0)
                    || (extension.compareTo(".rm") == 0)
                    || (extension.compareTo(".rmvb") == 0)) {
                def = false;
            }
        }
        if (vlc)
            def = false;
        //def true 使用默认播放器
        defSurfaceView.setVisibility(def ? View.VISIBLE : View.GONE);
        vlcSurfaceView.setVisibility(def ? View.GONE : View.VISIBLE);
    }

    /**
     * Starts playback and the progress timer at most once per player, and only after the prepare
     * message has set mediaPrepared.
     */
    protected void startPlayerIfReady() {
        if (!playStarted && mediaPrepared) {
            if (mediaPlayer != null) {
                //开始播放
                mediaPlayer.start();
                playStarted = true;
                // Schedule a timer to report on playback progress
                // Display the playable controls
                startProgressTimer();
                playButton.setBackgroundResource(R.drawable.btn_preview_pause_select);
            }
        }
    }

    private void onTrimChanged() {

    }

    /**
     * For request 1 with RESULT_OK, it only logs the returned path and times; nothing else uses
     * them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1:
                if (null != data) {
                    Bundle extras = data.getExtras();
                    if (null != extras) {
                        Logger.info("cxs", "musicPath=" + extras.getString("path")
                                + "---startTimeString=" + extras.getString("starttime")
                                + "---endTimeString=" + extras.getString("endtime"));
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onBufferingUpdate(AbsMediaPlayer mp, int percent) {
        // Player callbacks only pack their arguments into numbered messages; all handling happens
        // in messageHandler.
        Message msg = new Message();
        msg.obj = mp;
        msg.what = 16385;
        msg.arg1 = percent;
        messageHandler.sendMessage(msg);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCompletion(AbsMediaPlayer mp) {
        Message msg = new Message();
        msg.obj = mp;
        msg.what = 16386;
        messageHandler.sendMessage(msg);
    }

    /**
     * The order matters. The context is set before initViews, initViews runs before init (which
     * uses the seek bar), and the handler exists before the surfaces create a player that posts to
     * it. finish() does not end onCreate, hence the explicit return.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears any third-party session left from earlier, so the export listener does not send
        // results back to an earlier caller.
        VideoEditorApplication.getInstance().thirdPartExtras = null;
        Tools.loadFfmpegLibrary();
        setContentView(R.layout.trim_quick_activity);
        context = TrimQuickActivity.this;
        initViews();//初始化view
        init();
        onInitDone();
        createHandler();//初始化消息处理器
        readPlaylist();
        if (playlist == null || playlist.size() == 0) {
            finish();
            return;
        }
        initSurfaces();
        String uri = playlist.get(selectedIndex);
        Logger.info("cxs", "uri=" + uri);
        setSurfaceVisibility(uri,false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_trim_activity, menu);
        return true;
    }

    /**
     * Recycles the seek bar frames, stops and releases the player, and cancels the progress task
     * and timer. The try block lets super.onDestroy run even if one of these throws.
     */
    @Override
    protected void onDestroy() {
        try {
            if (trimSeekBar != null){
                trimSeekBar.recycleFrames();
            }
            if (mediaPlayer != null) {
                //停止播放、释放资源等操作
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if (progressTask != null) {
                progressTask.cancel();
                progressTask = null;
            }
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();

    }

    @Override
    public boolean onError(AbsMediaPlayer mp, int what, int extra) {
        Message msg = new Message();
        msg.obj = mp;
        msg.what = 16387;
        msg.arg1 = what;
        msg.arg2 = extra;
        messageHandler.sendMessage(msg);
        return true;
    }

    @Override
    public boolean onInfo(AbsMediaPlayer mp, int what, int extra) {
        Message msg = new Message();
        // 16388 has no case in messageHandler, so info events have no effect on the UI.
        msg.obj = mp;
        msg.what = 16388;
        msg.arg1 = what;
        msg.arg2 = extra;
        messageHandler.sendMessage(msg);
        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_video_export) {
            // The export menu item runs the free-space check and export for the current mode and
            // selection.
            exportVideo();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        WindowHelper.clearCache(TrimQuickActivity.this);
    }

    @Override
    public void onPrepared(AbsMediaPlayer mp) {
        Message msg = new Message();
        msg.obj = mp;
        msg.what = 16389;
        // The duration travels in arg2; the prepare case reads it there.
        msg.arg2 = mp.getDuration();
        messageHandler.sendMessage(msg);
    }

    @Override
    public void onProgressUpdate(AbsMediaPlayer mp, int time, int length) {
        // Only logs; the on-screen progress comes from PlaybackProgressTask.
        Logger.info("TrimQuickActivity", "onProgressUpdate time:" + time + " length:" + length);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Rebuilds the surfaces only when no player exists. playStarted is cleared so the new
        // player can start once, and restartPending keeps the seek bar position after preparation.
        if (mediaPlayer == null) {
            playStarted = false;
            restartPending = true;
            initSurfaces();
            String uri = playlist.get(selectedIndex);
            Logger.info("cxs", "uri=" + uri);
            setSurfaceVisibility(uri,false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back from the share screen clears playStarted, so the next startPlayerIfReady
        // starts playback and the timer again.
        if (ShareActivity.closeFromTrim == true) {
            playStarted = false;
            ShareActivity.closeFromTrim = false;
        }
        WindowHelper.resetState(TrimQuickActivity.this);

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void onStop() {
        // Pauses when the activity is no longer visible and returns the seek bar to trimming
        // state; the player is kept for onRestart.
        super.onStop();
        // Return to edit window.
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            trimSeekBar.setTriming(true);
        }
    }

    @Override
    public void onVideoSizeChangedListener(AbsMediaPlayer mp, int width,
                                           int height) {
        Message msg = new Message();
        msg.obj = mp;
        msg.what = 16391;
        msg.arg1 = width;
        msg.arg2 = height;
        messageHandler.sendMessage(msg);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Show the option dialog once on the first visit of this page
        if (UserInfoPrefs.getFirstIntoTrimquickPage(context) && firstFocus) {
            firstFocus = false;
            showTrimOptionDialog();
        }
    }

    /**
     * 播放线程
     * 播放结束
     */
    private class PlaybackProgressTask extends TimerTask {
        @Override
        public void run() {
            try {
                int time;
                boolean reachedEnd = false;

                if (mediaPlayer == null) {
                    return;
                }
                if (!mediaPlayer.isPlaying()) {
                    return;
                }
                time = mediaPlayer.getCurrentPosition();
                Logger.info("TrimQuickActivity", "getCurrentPosition:" + time + " trim_start:" + trimStart +
                        " trim_end:" + trimEnd);
                // Falls back to the player's duration only when duration is exactly 0.
                if (duration == 0) {
                    duration = mediaPlayer.getDuration();


                }

                // A negative position is replaced by trimStart, or by 0 when trimStart is
                // negative, so progress never starts before the selection.
                if (time < 0) {
                    time = (trimStart >= 0) ? trimStart : 0;
                }

                currentPosition = time;
                playPosition = currentPosition;

                Logger.info("TrimQuickActivity", "VideoPlayerTimerTask time:" + time);

                // Check if playback has reached the end of the trim
                // section, if so
                // stop playing.
                if (trimEnd <= 0) {
                    trimEnd = duration;
                    Logger.info("TrimQuickActivity", "VideoPlayerTimerTask trim_end:" + trimEnd);
                }

                // Stops within 50 ms of the end, which is close to one 50 ms tick: with trimEnd at
                // 30,000, a time of 29,960 gives 30,010 ≥ 30,000, so playback rewinds to trimStart
                // and pauses.
                if ((time + 50) >= trimEnd) {
                    Logger.info("TrimQuickActivity", "VideoPlayerTimerTask reach trim_end:" + trimEnd +
                            " seekto trim_start:" + trimStart);
                    mediaPlayer.seekTo(trimStart);
                    mediaPlayer.pause();
                    reachedEnd = true;
                }

                Message msg = new Message();
                msg.obj = reachedEnd;
                msg.what = 16390;
                msg.arg1 = time;
                msg.arg2 = duration;
                messageHandler.sendMessage(msg);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
