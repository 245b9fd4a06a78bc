/*
 * Previews one video and lets the user mark a start and end time on a two-thumb seek bar, then
 * passes that range to an export screen that trims, compresses, reverses or extracts audio,
 * depending on the "editor_type" extra. onCreate reads the playlist from the intent and registers
 * surface callbacks, and a surface being created builds a player. Player callbacks, a 50 ms
 * polling timer and a background key-frame lookup all post to one main-thread Handler, which moves
 * the seek bar and time labels. trimStart and trimEnd, in milliseconds, are shared by the seek-bar
 * listener, the timer thread, the key-frame thread and the export methods. The export methods
 * estimate the output size and check free storage before they launch ShareActivity or
 * Tools.launchShareExport.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.view.TrimToolSeekBar;
import com.obsavel.videoeditor.windowmanager.FloatWindowManager;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import video.image.BitmapUtils;
import app.audiomix.FileManager;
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

import org.json.JSONObject;
import org.melvetor.danmaku.helper.SystemUtility;
import org.melvetor.danmaku.player.AbsMediaPlayer;
import org.melvetor.danmaku.player.DefMediaPlayer;
import org.melvetor.danmaku.player.VlcMediaPlayer;
import org.melvetor.danmaku.player.VlcMediaPlayerv6;
import android.widget.Toast;

/**
 * Activity for trimming tool.
 */
public class TrimActivity extends BaseActivity implements AbsMediaPlayer.OnBufferingUpdateListener,
                                                          AbsMediaPlayer.OnCompletionListener,
                                                          AbsMediaPlayer.OnErrorListener,
                                                          AbsMediaPlayer.OnInfoListener,
                                                          AbsMediaPlayer.OnPreparedListener,
                                                          AbsMediaPlayer.OnProgressUpdateListener,
                                                          AbsMediaPlayer.OnVideoSizeChangedListener,
                                                          View.OnTouchListener,
                                                          View.OnClickListener,
                                                          SeekBar.OnSeekBarChangeListener {
    /**
     * Static reference to the most recently created instance, assigned in onCreate.
     */
    public static TrimActivity instance;
    /**
     * Intent extra key that init reads to get inputPath.
     */
    private static String PATH_EXTRA_KEY = "path";
    /**
     * Created in initHandler on the main thread; player callbacks, PlaybackTimerTask and
     * trimThread all post here, so it must exist before any surface builds a player.
     */
    private Handler handler;
    /**
     * Output folders; init picks them per API level and each export method picks its folder again
     * before building the output path.
     */
    File outputDir, musicDir;
    private Toolbar toolbar;
    private Context context;
    private Button playButton;
    private SurfaceHolder defSurfaceHolder;
    /**
     * Null until a surface callback runs initMediaPlayer; destroyMediaPlayer, startShareActivity
     * and onDestroy release it and set it back to null.
     */
    private AbsMediaPlayer mediaPlayer = null;
    /**
     * Paths read by readIntentData; the surface callbacks open playlist.get(selectedIndex), so
     * both must be set before a surface is created.
     */
    private ArrayList<String> playlist = null;
    private int selectedIndex = -1;
    /**
     * Set by the prepared message once the reporting player is one of the known player classes;
     * resumePlayback does nothing until it is true.
     */
    private boolean playerReady = false;
    /**
     * Keeps resumePlayback from starting the player and timer a second time; onResume clears it
     * after a return from ShareActivity, and onRestart clears it when the player was released.
     */
    private boolean resumed = false;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView durationText;
    /**
     * Last known playback time in ms; showDurationSelection passes it to the duration dialog.
     */
    private int currentTime;
    /**
     * Written by the timer thread and read by the progress message in the handler; -1 until the
     * first poll.
     */
    private int playbackPosition = -1;
    /**
     * Stays -1 until a prepared message reports a positive duration; PlaybackTimerTask also fills
     * it if it is 0.
     */
    private int videoDuration = -1;
    /**
     * Mode passed to adjustSurfaceSize; 0 keeps the video's own width-to-height ratio.
     */
    private int aspectMode = 0;
    private String name;
    private String inputPath;
    private String editorType;
    private String outputPath = null;
    private String outputMusicPath = null;
    /**
     * Set true when the player is prepared; the first progress message afterwards pauses and
     * rewinds to trimStart, so opening the screen shows a still frame rather than continuous
     * playback.
     */
    private Boolean isPlaying = false;
    /**
     * Set by onRestart; in that first pause it makes the progress display keep playbackPosition
     * instead of resetting to 0:00.
     */
    private Boolean restartPending = false;
    private Timer timer = null;
    private PlaybackTimerTask timerTask = null;
    private ArrayList<String> inputPathList = new ArrayList<>();
    private TrimToolSeekBar trimSeekBar;
    /**
     * Selected range in ms. A trimEnd of 0 is treated as "not yet set" and replaced by
     * videoDuration in several places; the export paths set it back to 0 when the range covers the
     * whole video.
     */
    private int trimStart;
    private int trimEnd;
    private int exportOffset;
    /**
     * Filled with trimEnd - trimStart by the export methods when it is still 0.
     */
    private int exportDuration;
    /**
     * Makes sure the end label is filled with the full duration only once, by whichever of the
     * prepared or progress messages arrives first.
     */
    private boolean durationLabelSet;
    /**
     * Set on a thumb touch-down; on release, only a drag that began on a thumb seeks and updates
     * the labels.
     */
    private boolean touchSeeking;
    /**
     * Thumb (0 = start, 1 = end) that the current drag began on, saved at touch-down because the
     * release event is handled separately.
     */
    private int seekThumbIndex;
    /**
     * While false, progress messages show the playback position in durationText instead of the
     * range length.
     */
    private boolean showDuration = false;
    /**
     * Last accepted thumb fractions (0..1); moves smaller than 0.005 from these are dropped.
     */
    private float lastMinValue = 0;
    private float lastMaxValue = 0;
    /**
     * Single thread object for snapping trimStart to a key frame; threadStarted records whether
     * start() was already called on it.
     */
    private Thread trimThread;
    private boolean threadStarted = false;
    private SurfaceView vlcSurfaceView;
    private SurfaceHolder vlcSurfaceHolder;
    private SurfaceView defSurfaceView;

    {
        // Built once per activity instance in the instance initializer; the seek-bar release
        // listener runs it after each drag.
        trimThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Captures trimStart so a result that arrives after the user has moved the thumb
                // again can be discarded below.
                final int start = trimStart;
                // Asks for the key frame closest to the chosen start, which can take time on a
                // long file; a negative result is clamped to 0.
                final int realstarttime2 = Math.max(0, Tools.getVideoKeyFrameTime(inputPath, start, Tools.ExportMode.mode_closer));
                // View updates must happen on the main thread, so the result is applied through
                // the handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The thumb moved while the lookup ran, so this key-frame time belongs to
                        // an older position and is dropped.
                        if (trimStart != start) {
                            return;
                        }
                        trimStart = realstarttime2;
                        // The key frame can lie after trimEnd; for example, with a start of 9 800
                        // ms snapped to 10 000 ms and an end of 9 900 ms, the end is raised to 10
                        // 000 ms and the duration label reads 0:00.
                        if (trimStart > trimEnd) {
                            trimEnd = trimStart;
                        }
                        startTimeText.setText(SystemUtility.getTimeMinSecFormt(trimStart));
                        endTimeText.setText(SystemUtility.getTimeMinSecFormt(trimEnd));
                        durationText.setText(SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));
                        // Moves the start thumb to the snapped time so the bar matches the labels.
                        trimSeekBar.setRange(trimStart, trimEnd, videoDuration);
                    }
                });
            }
        });
    }

    /**
     * 宣告一個Dialog
     */

    public static ProgressDialog createProgressDialog(Activity activity, String message) {
        // Builds a horizontal, cancelable progress dialog with its progress set to 100 and returns
        // it without showing it.
        ProgressDialog progressDialog = new ProgressDialog(activity);
        // 設置對話框的風格
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // 設置標題
        progressDialog.setTitle("提示");
        // 設置內容
        progressDialog.setMessage(message);
        // 設置圖標
        progressDialog.setIcon(android.R.drawable.ic_menu_upload);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgress(100);
        // 設置是否可以被取消
        progressDialog.setCancelable(true);
        return progressDialog;
    }

    /**
     * Compares exact class names, so a subclass of DefMediaPlayer would not count as a match.
     */
    private static boolean isDefMediaPlayer(Object mp) {
        return mp.getClass().getName().compareTo(DefMediaPlayer.class.getName()) == 0;
    }

    /**
     * True for either of the two VLC player classes, again by exact class name.
     */
    private static boolean isVlcMediaPlayer(Object mp) {
        return mp.getClass().getName().compareTo(VlcMediaPlayer.class.getName()) == 0
            || mp.getClass().getName().compareTo(VlcMediaPlayerv6.class.getName()) == 0;
    }

    /**
     * maxHeight is the shorter side of the video, as passed by onCompressExport. Each option
     * listed is strictly smaller than it. For example, 720 gives 240, 320 and 480, and 1080 gives
     * those plus 720. Values from 1081 to 1088 get the same four options, and only values above
     * 1088 add 1080. The position of each string in the list becomes its radio-button id, which
     * the dialog's switch maps to 240, 320, 480, 720 and 1080 in that order, so this order must
     * not change.
     */
    private ArrayList<String> getCompressOptions(int maxHeight) {
        ArrayList<String> compressOptions = new ArrayList<>();
        if (maxHeight <= 240) {
            // An empty list gives a dialog with only a cancel button; onCompressExport already
            // stops before this for sides of 240 or less.
            return compressOptions;
        }
        if (maxHeight <= 320) {
            compressOptions.add(getString(R.string.compress_p240));
        } else if (maxHeight <= 480) {
            compressOptions.add(getString(R.string.compress_p240));
            compressOptions.add(getString(R.string.compress_p320));
        } else if (maxHeight <= 720) {
            compressOptions.add(getString(R.string.compress_p240));
            compressOptions.add(getString(R.string.compress_p320));
            compressOptions.add(getString(R.string.compress_p480));
        } else if (maxHeight <= 1080) {
            compressOptions.add(getString(R.string.compress_p240));
            compressOptions.add(getString(R.string.compress_p320));
            compressOptions.add(getString(R.string.compress_p480));
            compressOptions.add(getString(R.string.compress_p720));
        } else if (maxHeight <= 1088) {
            compressOptions.add(getString(R.string.compress_p240));
            compressOptions.add(getString(R.string.compress_p320));
            compressOptions.add(getString(R.string.compress_p480));
            compressOptions.add(getString(R.string.compress_p720));
        } else {
            compressOptions.add(getString(R.string.compress_p240));
            compressOptions.add(getString(R.string.compress_p320));
            compressOptions.add(getString(R.string.compress_p480));
            compressOptions.add(getString(R.string.compress_p720));
            compressOptions.add(getString(R.string.compress_p1080));
        }
        return compressOptions;
    }

    /**
     * videoSize is {width, height}. Radio ids equal list indexes, and selecting a button starts
     * the export at once; there is no separate confirm step.
     */
    private void showCompressDialog(final ArrayList<String> compressOptions, final int[] videoSize) {
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_compress_select, null);
        final Dialog alertDialog = new Dialog(context, R.style.Transparent);
        alertDialog.setContentView(layout);
        RadioGroup radioGroup = (RadioGroup) alertDialog.findViewById(R.id.compress_radio_group);

        for (int j = 0; j < compressOptions.size(); j++) {
            final RadioButton rb = new RadioButton(context);
            // The id is the option's index, which onCheckedChanged uses to choose the target size.
            rb.setId(j);
            rb.setBackgroundColor(getResources().getColor(R.color.transparent));
            rb.setButtonDrawable(getResources().getDrawable(R.drawable.btn_radio_selector));
            int padding = (int) getResources().getDimension(R.dimen.dialog_button_radio_padding);
            rb.setPadding(padding, 0, 0, 0);
            // Row height in pixels; padding comes from a dimension resource.
            rb.setHeight(160);
            rb.setText(compressOptions.get(j));
            rb.setTextColor(getResources().getColor(R.color.black));
            rb.setTextSize(16);
            RadioGroup.LayoutParams rbLayoutParams =
                new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            radioGroup.addView(rb, rbLayoutParams);
        }
        Button bt_dialog_cancel = (Button) alertDialog.findViewById(R.id.bt_dialog_cancel);
        bt_dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int compressHeight = 0;
                int compressWidth = 0;
                switch (checkedId) {
                case 0:
                    // Landscape keeps the target as the height and scales the width, rounding down
                    // to a multiple of 8. For example, 1920x1080 at 480 gives 1920*480/1080 =
                    // 853.3, rounded to 853, then 853 - 5 = 848, so the output is 848x480.
                    // Portrait and square videos fix the width instead.
                    if (videoSize[0] > videoSize[1]) {
                        compressWidth = Math.round((float) videoSize[0] * 240 / videoSize[1]);
                        compressWidth = compressWidth - compressWidth % 8;
                        compressHeight = 240;
                    } else {
                        compressHeight = Math.round((float) videoSize[1] * 240 / videoSize[0]);
                        compressHeight = compressHeight - compressHeight % 8;
                        compressWidth = 240;
                    }
                    break;
                case 1:
                    if (videoSize[0] > videoSize[1]) {
                        compressWidth = Math.round((float) videoSize[0] * 320 / videoSize[1]);
                        compressWidth = compressWidth - compressWidth % 8;
                        compressHeight = 320;
                    } else {
                        compressHeight = Math.round((float) videoSize[1] * 320 / videoSize[0]);
                        compressHeight = compressHeight - compressHeight % 8;
                        compressWidth = 320;
                    }
                    break;
                case 2:
                    if (videoSize[0] > videoSize[1]) {
                        compressWidth = Math.round((float) videoSize[0] * 480 / videoSize[1]);
                        compressWidth = compressWidth - compressWidth % 8;
                        compressHeight = 480;
                    } else {
                        compressHeight = Math.round((float) videoSize[1] * 480 / videoSize[0]);
                        compressHeight = compressHeight - compressHeight % 8;
                        compressWidth = 480;
                    }
                    break;
                case 3:
                    if (videoSize[0] > videoSize[1]) {
                        // For a frame whose area equals this product, the shorter side is replaced
                        // by 1080 before scaling. The change is written into videoSize itself, so
                        // it stays for later selections in the same dialog.
                        if(videoSize[0]*videoSize[1]==2088960){
                            videoSize[1]=1080;
                        }
                        compressWidth = Math.round((float) videoSize[0] * 720 / videoSize[1]);
                        compressWidth = compressWidth - compressWidth % 8;
                        compressHeight = 720;
                    } else {
                        if(videoSize[0]*videoSize[1]==2088960){
                            videoSize[0]=1080;
                        }
                        compressHeight = Math.round((float) videoSize[1] * 720 / videoSize[0]);
                        compressHeight = compressHeight - compressHeight % 8;
                        compressWidth = 720;
                    }
                    break;
                case 4:
                    if (videoSize[0] > videoSize[1]) {
                        compressWidth = Math.round((float) videoSize[0] * 1080 / videoSize[1]);
                        compressWidth = compressWidth - compressWidth % 8;
                        compressHeight = 1080;
                    } else {
                        compressHeight = Math.round((float) videoSize[1] * 1080 / videoSize[0]);
                        compressHeight = compressHeight - compressHeight % 8;
                        compressWidth = 1080;
                    }
                    break;

                // An unknown id leaves both sizes at 0, so the estimate below is 0 KB.
                default:
                    break;
                }

                // Estimate in KB is width * height * seconds * 1.2 / 1024; for example, 848x480
                // over 10 s gives 407 040 * 10 * 1.2 / 1024 = 4 770 KB.
                long estimatedSize =
                    (long) (compressWidth * compressHeight * ((trimEnd - trimStart) / 1000f) * 1.2) / 1024;
                // Storage root 1 is the default; root 2 is used when the app is set to export to
                // the second card.
                int sdRoot = 1;
                if (VideoEditorApplication.isExportToSd2()) {
                    sdRoot = 2;
                }
                long freeSpaceSize = Tools.getSdCardFreeSizeKb(sdRoot);
                Tools.showExportSpaceInfo(freeSpaceSize, estimatedSize, compressWidth, compressHeight, 0L);
                // When space runs short, the export stops if the second card is not writable.
                // Otherwise the other root is checked: it stops if that root is also too small,
                // else the storage-change dialog is shown and the method does not return, so the
                // export below still runs.
                if (estimatedSize > freeSpaceSize) {
                    if (VideoEditorApplication.sd2Writable == false) {
                        String share_no_enough_space =
                            getResources().getString(R.string.share_no_enough_space)
                            + getResources().getString(R.string.noenough_space_ex) + ", "
                            + getResources().getString(R.string.noenough_space_ex_need) + " " + estimatedSize
                            + " KB. " + getResources().getString(R.string.noenough_space_ex_cur) + " "
                            + freeSpaceSize + " KB. ";
                        WindowHelper.reportEventWithValue(context, "NOT_ENOUGHSPACE_EX", "model:" + Build.MODEL
                            + ":" + share_no_enough_space);
                        ToastUtil.showTextWithGravity(share_no_enough_space, -1, 6000);
                        return;
                    } else {
                        // 达到可切换空间模式的条件
                        long otherFreeSpaceSize;
                        int toastRes_tip;
                        // Passed to the storage-change dialog: 1 when the default root was 1 and 0
                        // when it was 2.
                        int notEnoughSpaceSDcardRoot = 1;
                        if (sdRoot == 1) {
                            otherFreeSpaceSize = Tools.getSdCardFreeSizeKb(2);
                            toastRes_tip = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                        } else {
                            otherFreeSpaceSize = Tools.getSdCardFreeSizeKb(1);
                            toastRes_tip = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                            notEnoughSpaceSDcardRoot = 0;
                        }
                        if (estimatedSize >= otherFreeSpaceSize) {
                            String noEnoughSpace =
                                "Have two sd card~"
                                + getResources().getString(R.string.noenough_space_ex)
                                + ", "
                                + getResources().getString(R.string.noenough_space_ex_need)
                                + " "
                                + estimatedSize
                                + " KB, "
                                + getResources().getString(R.string.noenough_space_ex_cur)
                                + " "
                                + otherFreeSpaceSize
                                + " KB ";
                            WindowHelper.reportEventWithValue(context, "NOT_ENOUGHSPACE_EX", "model:" + Build.MODEL
                                + ":" + noEnoughSpace);
                            ToastUtil.showTextWithGravity(noEnoughSpace, -1, 6000);
                            return;
                        } else {
                            EditorActivity.showStorageChangeDialog(TrimActivity.this, toastRes_tip,
                                notEnoughSpaceSDcardRoot);
                        }
                    }
                }
                // Compressed output goes to output folder 3, which is created if it is missing.
                outputDir = new File(FileManager.getOutputDir(3));
                if (!outputDir.exists()) {
                    outputDir.mkdirs();
                }
                // A base name made only of letters and digits is turned into a trim file name; any
                // other name gets a generated file name.
                if (MathUtil.isAlphanumeric(FileUtil.removeExtension(name))) {
                    outputPath = outputDir + "/"
                            + FileManager.getTrimFileName(context, ".mp4", name, 0);
                } else {
                    outputPath = outputDir + "/"
                            + FileManager.generateOutputFileName(context, ".mp4", "");
                }
                Logger.info("FileManager", "1069outFilePath = " + outputPath);
                WindowHelper.reportEvent(context, "OUTPUT_COMPRESS_" + compressWidth);

                if (trimStart == 0 && trimEnd == 0) {
                    trimEnd = 0;
                }
                // A range covering the whole video is sent with an end of 0.
                if (trimStart == 0 && trimEnd == videoDuration) {
                    trimEnd = 0;
                }
                if (exportDuration == 0) {
                    exportDuration = trimEnd - trimStart;
                }
                if (exportOffset < 0) {
                    exportOffset = 0;
                }
                // editType 0 with editTypeNew 1 marks a compress export and carries the chosen
                // frame size.
                startShareActivity(0, 1, compressWidth, compressHeight, trimStart, trimEnd);
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Runs after the user picks a way in showExportOptions. Way 0 exports the selected range as a
     * new file; way 1 exports the video without the selected range. Each way checks space with its
     * own estimate and then calls startShareActivity with its own edit type.
     */
    private void quickTrimExport() {
        int option = AppPrefs.getTrimExportVideoWay(context);
        switch (option) {
        case 0: {
            long fileSize = FileUtil.getFileSize(inputPath);
            // Keeping the range costs about 1.1 times its share of the file; for example, a 204
            // 800 KB file with 30 s kept out of 120 s gives 204 800 * 1.1 * 0.25 = 56 320 KB.
            long estimatedSize =
                (long) (fileSize * 1.1 * ((trimEnd - trimStart) * 1.0f / videoDuration)) / 1024;
            int sdRoot = 1;
            if (VideoEditorApplication.isExportToSd2()) {
                sdRoot = 2;
            }
            long freeSpaceSize = Tools.getSdCardFreeSizeKb(sdRoot);
            Tools.showExportSpaceInfo(freeSpaceSize, estimatedSize, 0, 0, fileSize / 1024);
            // Same storage fallback as the compress dialog: stop if the second card is not
            // writable or the other root is also too small, otherwise show the storage-change
            // dialog and carry on.
            if (estimatedSize > freeSpaceSize) {
                if (VideoEditorApplication.sd2Writable == false) {
                    String share_no_enough_space =
                        getResources().getString(R.string.share_no_enough_space)
                        + getResources().getString(R.string.noenough_space_ex) + ", "
                        + getResources().getString(R.string.noenough_space_ex_need) + " " + estimatedSize
                        + " KB. " + getResources().getString(R.string.noenough_space_ex_cur) + " "
                        + freeSpaceSize + " KB. ";
                    WindowHelper.reportEventWithValue(context, "NOT_ENOUGHSPACE_EX", "model:" + Build.MODEL
                        + ":" + share_no_enough_space);
                    ToastUtil.showTextWithGravity(share_no_enough_space, -1, 6000);
                    return;
                } else {
                    // 达到可切换空间模式的条件
                    long otherFreeSpaceSize;
                    int toastRes_tip;
                    int notEnoughSpaceSDcardRoot = 1;
                    if (sdRoot == 1) {
                        otherFreeSpaceSize = Tools.getSdCardFreeSizeKb(2);
                        toastRes_tip = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                    } else {
                        otherFreeSpaceSize = Tools.getSdCardFreeSizeKb(1);
                        notEnoughSpaceSDcardRoot = 0;
                        toastRes_tip = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                    }
                    if (estimatedSize >= otherFreeSpaceSize) {
                        String noEnoughSpace =
                            "Have two sd card~"
                            + getResources().getString(R.string.noenough_space_ex)
                            + ", "
                            + getResources().getString(R.string.noenough_space_ex_need)
                            + " "
                            + estimatedSize
                            + " KB, "
                            + getResources().getString(R.string.noenough_space_ex_cur)
                            + " "
                            + otherFreeSpaceSize
                            + " KB ";
                        WindowHelper.reportEventWithValue(context, "NOT_ENOUGHSPACE_EX", "model:" + Build.MODEL
                            + ":" + noEnoughSpace);
                        ToastUtil.showTextWithGravity(noEnoughSpace, -1, 6000);
                        return;
                    } else {
                        EditorActivity.showStorageChangeDialog(TrimActivity.this, toastRes_tip,
                            notEnoughSpaceSDcardRoot);
                    }
                }
            }
            // From Android 10 (API 29) the file goes into the music folder; on earlier releases it
            // goes into output folder 3.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                outputDir = new File(FileManager.getMusicDir());
                if (!musicDir.exists()) {
                    musicDir.mkdirs();
                }
            } else {
                outputDir = new File(FileManager.getOutputDir(3));
                if (!outputDir.exists()) {
                    outputDir.mkdirs();
                }
            }
            if (MathUtil.isAlphanumeric(FileUtil.removeExtension(name))) {
                outputPath =
                    outputDir + "/"
                    + FileManager.getTrimFileName(context, ".mp4", name, 0);
            } else {
                outputPath =
                    outputDir + "/"
                    + FileManager.generateOutputFileName(context, ".mp4", "");
            }
            Logger.info("FileManager", "410outFilePath = " + outputPath);

            WindowHelper.reportEvent(context, "OUTPUT_QUICK_TRIM_TO_SAVE_SELECTED");
            Logger.info("TRIM_DEBUG", "111 $$ readyForVideoExport start:" + trimStart + ",trim_end:"
                + trimEnd);
            if (exportDuration == 0) {
                exportDuration = trimEnd - trimStart;
            }
            if (exportOffset < 0) {
                exportOffset = 0;
            }
            // editType 0 with no frame size exports the selected range unchanged.
            startShareActivity(0, 0, 0, 0, trimStart, trimEnd);
            break;
        }
        case 1: {
            long fileSize = FileUtil.getFileSize(inputPath);
            // Removing the range uses 2.2 times the remaining share; with the same 204 800 KB file
            // and 30 s removed from 120 s, that is 204 800 * 2.2 * 0.75 = 337 920 KB.
            long estimatedSize =
                (long) (fileSize * 2.2 * ((videoDuration - (trimEnd - trimStart)) * 1.0f / videoDuration)) / 1024;
            int sdRoot = 1;
            if (VideoEditorApplication.isExportToSd2()) {
                sdRoot = 2;
            }
            long freeSpaceSize = Tools.getSdCardFreeSizeKb(sdRoot);
            Tools.showExportSpaceInfo(freeSpaceSize, estimatedSize, 0, 0, fileSize / 1024);
            if (estimatedSize > freeSpaceSize) {
                if (VideoEditorApplication.sd2Writable == false) {
                    String share_no_enough_space =
                        getResources().getString(R.string.share_no_enough_space)
                        + getResources().getString(R.string.noenough_space_ex) + ", "
                        + getResources().getString(R.string.noenough_space_ex_need) + " " + estimatedSize
                        + " KB. " + getResources().getString(R.string.noenough_space_ex_cur) + " "
                        + freeSpaceSize + " KB. ";
                    WindowHelper.reportEventWithValue(context, "NOT_ENOUGHSPACE_EX", "model:" + Build.MODEL
                        + ":" + share_no_enough_space);
                    ToastUtil.showTextWithGravity(share_no_enough_space, -1, 6000);
                    return;
                } else {
                    // 达到可切换空间模式的条件
                    long otherFreeSpaceSize;
                    int toastRes_tip;
                    int notEnoughSpaceSDcardRoot = 1;
                    if (sdRoot == 1) {
                        otherFreeSpaceSize = Tools.getSdCardFreeSizeKb(2);
                        toastRes_tip = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                    } else {
                        otherFreeSpaceSize = Tools.getSdCardFreeSizeKb(1);
                        notEnoughSpaceSDcardRoot = 0;
                        toastRes_tip = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                    }
                    if (estimatedSize >= otherFreeSpaceSize) {
                        String noEnoughSpace =
                            "Have two sd card~"
                            + getResources().getString(R.string.noenough_space_ex)
                            + ", "
                            + getResources().getString(R.string.noenough_space_ex_need)
                            + " "
                            + estimatedSize
                            + " KB, "
                            + getResources().getString(R.string.noenough_space_ex_cur)
                            + " "
                            + otherFreeSpaceSize
                            + " KB ";
                        WindowHelper.reportEventWithValue(context, "NOT_ENOUGHSPACE_EX", "model:" + Build.MODEL
                            + ":" + noEnoughSpace);
                        ToastUtil.showTextWithGravity(noEnoughSpace, -1, 6000);
                        return;
                    } else {
                        EditorActivity.showStorageChangeDialog(TrimActivity.this, toastRes_tip,
                            notEnoughSpaceSDcardRoot);
                    }
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                outputDir = new File(FileManager.getMusicDir());
                if (!musicDir.exists()) {
                    musicDir.mkdirs();
                }
            } else {
                outputDir = new File(FileManager.getOutputDir(3));
                if (!outputDir.exists()) {
                    outputDir.mkdirs();
                }
            }
            if (MathUtil.isAlphanumeric(FileUtil.removeExtension(name))) {
                outputPath =
                    outputDir + "/"
                    + FileManager.getTrimFileName(context, ".mp4", name, 0);
            } else {
                outputPath =
                    outputDir + "/"
                    + FileManager.generateOutputFileName(context, ".mp4", "");
            }
            Logger.info("FileManager", "536outFilePath = " + outputPath);

            WindowHelper.reportEvent(context, "OUTPUT_QUICK_TRIM_TO_DELETE_SELECTED");
            if (exportDuration == 0) {
                exportDuration = trimEnd - trimStart;
            }
            // editType 3 tells the share screen to cut the range out; unlike way 0, trimEnd is not
            // reset for a full-length range here.
            startShareActivity(3, 0, 0, 0, trimStart, trimEnd);
            break;
        }
        default:
            break;
        }
    }

    /**
     * Extracts the audio of the selected range. It pauses the preview, checks the range and free
     * space, then calls Tools.launchShareExport directly instead of startShareActivity, so the
     * player is not released here.
     */
    private void exportMp3() {
        if (mediaPlayer != null &&
            mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            trimSeekBar.setTriming(true);
        }
        // An end of 0 means the range runs to the end of the video.
        if (trimEnd == 0) {
            trimEnd = videoDuration;
        }
        // Ranges of 100 ms or less are rejected with a toast.
        if (trimEnd - trimStart <= 100) {
            ToastUtil.showTextWithGravity(context.getResources().getString(R.string.invalid_param), -1,
                Toast.LENGTH_LONG);
            return;
        }
        // Budgets 40 960 bytes per second, that is 40 KB/s; for example, 60 s needs 2 400 KB.
        long estimatedSize = (long) ((trimEnd - trimStart) / 1000f * 40960f) / 1024;
        int sdRoot = 1;
        if (VideoEditorApplication.isExportToSd2()) {
            sdRoot = 2;
        }
        long freeSpaceSize = Tools.getSdCardFreeSizeKb(sdRoot);
        Tools.showExportSpaceInfo(freeSpaceSize, estimatedSize, 0, 0, 0L);
        // Same storage fallback as the other exports: stop if the second card is unwritable or
        // both roots are too small, otherwise show the storage-change dialog and continue.
        if (estimatedSize > freeSpaceSize) {
            if (VideoEditorApplication.sd2Writable == false) {
                String share_no_enough_space =
                    getResources().getString(R.string.share_no_enough_space)
                    + getResources().getString(R.string.noenough_space_ex) + ", "
                    + getResources().getString(R.string.noenough_space_ex_need) + " " + estimatedSize + " KB. "
                    + getResources().getString(R.string.noenough_space_ex_cur) + " " + freeSpaceSize + " KB. ";
                WindowHelper.reportEventWithValue(context, "NOT_ENOUGHSPACE_EX", "model:" + Build.MODEL + ":"
                    + share_no_enough_space);
                ToastUtil.showTextWithGravity(share_no_enough_space, -1, 6000);
                return;
            } else {
                // 达到可切换空间模式的条件
                long otherFreeSpaceSize;
                int toastRes_tip;
                int notEnoughSpaceSDcardRoot;
                if (sdRoot == 1) {
                    otherFreeSpaceSize = Tools.getSdCardFreeSizeKb(2);
                    toastRes_tip = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                    notEnoughSpaceSDcardRoot = 1;
                } else {
                    otherFreeSpaceSize = Tools.getSdCardFreeSizeKb(1);
                    toastRes_tip = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                    notEnoughSpaceSDcardRoot = 0;
                }
                if (estimatedSize >= otherFreeSpaceSize) {
                    String noEnoughSpace =
                        "Have two sd card~"
                        + getResources().getString(R.string.noenough_space_ex)
                        + ", "
                        + getResources().getString(R.string.noenough_space_ex_need)
                        + " "
                        + estimatedSize
                        + " KB, "
                        + getResources().getString(R.string.noenough_space_ex_cur)
                        + " "
                        + otherFreeSpaceSize
                        + " KB ";
                    WindowHelper.reportEventWithValue(context, "NOT_ENOUGHSPACE_EX", "model:" + Build.MODEL + ":"
                        + noEnoughSpace);
                    ToastUtil.showTextWithGravity(noEnoughSpace, -1, 6000);
                    return;
                } else {
                    EditorActivity.showStorageChangeDialog(TrimActivity.this, toastRes_tip, notEnoughSpaceSDcardRoot);
                }
            }
        }
        // From Android 10 the music folder is used; earlier releases use edit folder 3.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            musicDir = new File(FileManager.getMusicDir());
            if (!musicDir.exists()) {
                musicDir.mkdirs();
            }
        } else {
            musicDir = new File(FileManager.getVideoeditDir(3));
            if (!musicDir.exists()) {
                musicDir.mkdirs();
            }
        }
        // An alphanumeric base name yields a trim name built with a last argument of 1 and an .mp3
        // suffix; other names get a generated .mp3 name.
        if (MathUtil.isAlphanumeric(FileUtil.removeExtension(name))) {
            outputMusicPath =
                outputDir + "/"
                + FileManager.getTrimFileName(context, ".mp3", name, 1);
        } else {
            outputMusicPath =
                musicDir + "/"
                + FileManager.generateOutputFileName(context, ".mp3", "");
        }
        Logger.info("FileManager", "737music_outFilePath = " + outputMusicPath);
        WindowHelper.reportEvent(context, "OUTPUT_QUICK_ONE_VIDEO_TRANS_MP3");
        // Computed before trimEnd may be reset to 0 below, so the length passed on is the real
        // one; it is clamped to 0.
        int reportDuration = this.trimEnd - this.trimStart;
        if (reportDuration < 0) {
            reportDuration = 0;
        }
        // A range covering the whole video is passed with an end of 0, as in the video exports.
        if (trimStart == 0 && trimEnd == videoDuration) {
            trimEnd = 0;
        }
        if (exportDuration == 0) {
            exportDuration = trimEnd - trimStart;
        }
        if (exportOffset < 0) {
            exportOffset = 0;
        }
        Tools.launchShareExport(this, 0, inputPathList, outputMusicPath, "", trimStart,
            trimEnd, 0, 0, reportDuration, editorType);
    }

    /**
     * Trim mode refuses an untouched selection, either 0..0 or 0..duration, because nothing would
     * be removed. It then refuses ranges of 100 ms or less, pauses the preview and asks how to
     * export.
     */
    private void onExportTrim() {
        if (trimStart == 0 && trimEnd == 0) {
            ToastUtil
                .showTextWithGravity(
                    context.getResources().getString(R.string.export_info), -1, Toast.LENGTH_LONG);
            return;
        }
        if (trimStart == 0 && trimEnd == videoDuration) {
            ToastUtil
                .showTextWithGravity(context.getResources().getString(R.string.export_info), -1, Toast.LENGTH_LONG);
            return;
        }
        if (trimEnd - trimStart <= 100) {
            ToastUtil.showTextWithGravity(context.getResources().getString(R.string.invalid_param),
                -1, Toast.LENGTH_LONG);
            return;
        }

        if (mediaPlayer != null &&
            mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            trimSeekBar.setTriming(true);
        }
        WindowHelper.reportEvent(context, "TRIM_EXPORT_ICON_CLICK_QUICK");
        showExportOptions();
    }

    /**
     * Reads the frame size, asks for the video's shorter side, and offers compress targets below
     * it.
     */
    private void onCompressExport() {
        // get compress options
        int[] videoSize = Tools.getVideoInfo(inputPath);
        // Falls back to BitmapUtils when Tools reports a zero width or height.
        if (videoSize[0] == 0 || videoSize[1] == 0) {
            videoSize = BitmapUtils.getVideoRealWidthHeight(inputPath);
        }
        int minLength = 0;
        if (videoSize[0] > videoSize[1]) {
            minLength = videoSize[1];
        } else {
            minLength = videoSize[0];
        }
        // No compress target exists at or below 240, so small videos are refused here.
        if (minLength <= 240) {
            ToastUtil.showResText(R.string.video_size_too_small);
            return;
        }

        // An end of 0 means the whole video; 100 ms or less is rejected.
        if (trimEnd == 0) {
            trimEnd = videoDuration;
        }

        if (trimEnd - trimStart <= 100) {
            ToastUtil.showTextWithGravity(context.getResources().getString(R.string.invalid_param),
                -1, Toast.LENGTH_LONG);
            return;
        }

        ArrayList<String> compressOptions = getCompressOptions(minLength);
        showCompressDialog(compressOptions, videoSize);
    }

    /**
     * Fills an unset end, rejects ranges of 100 ms or less, pauses the preview and starts the
     * reverse export.
     */
    private void onReverseExport() {
        if (trimEnd == 0) {
            trimEnd = videoDuration;
        }
        if (trimEnd - trimStart <= 100) {
            ToastUtil.showTextWithGravity(context.getResources().getString(R.string.invalid_param),
                -1, Toast.LENGTH_LONG);
            return;
        }

        if (mediaPlayer != null &&
            mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            trimSeekBar.setTriming(true);
        }

        exportCurrentTrim();

    }

    /**
     * Shared export step for reverse mode. It estimates 1.1 times the range's share of the file,
     * checks storage the same way as the other exports, builds the output path and opens the share
     * screen with editType 6.
     */
    private void exportCurrentTrim() {
        long fileSize = FileUtil.getFileSize(inputPath);
        long estimatedSize =
            (long) (fileSize * 1.1 * ((trimEnd - trimStart) * 1.0f / videoDuration)) / 1024;
        int sdRoot = 1;
        if (VideoEditorApplication.isExportToSd2()) {
            sdRoot = 2;
        }
        long freeSpaceSize = Tools.getSdCardFreeSizeKb(sdRoot);
        Tools.showExportSpaceInfo(freeSpaceSize, estimatedSize, 0, 0, fileSize / 1024);
        // If space runs short: stop when the second card is unwritable or both roots are too
        // small, otherwise show the storage-change dialog and continue.
        if (estimatedSize > freeSpaceSize) {
            if (VideoEditorApplication.sd2Writable == false) {
                String share_no_enough_space =
                    getResources().getString(R.string.share_no_enough_space)
                    + getResources().getString(R.string.noenough_space_ex) + ", "
                    + getResources().getString(R.string.noenough_space_ex_need) + " " + estimatedSize + " KB. "
                    + getResources().getString(R.string.noenough_space_ex_cur) + " " + freeSpaceSize + " KB. ";
                WindowHelper.reportEventWithValue(context, "NOT_ENOUGHSPACE_EX", "model:" + Build.MODEL + ":"
                    + share_no_enough_space);
                ToastUtil.showTextWithGravity(share_no_enough_space, -1, 6000);
                return;
            } else {
                // 达到可切换空间模式的条件
                long otherFreeSpaceSize;
                int toastRes_tip;
                int notEnoughSpaceSDcardRoot = 1;
                if (sdRoot == 1) {
                    otherFreeSpaceSize = Tools.getSdCardFreeSizeKb(2);
                    toastRes_tip = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                } else {
                    otherFreeSpaceSize = Tools.getSdCardFreeSizeKb(1);
                    toastRes_tip = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                    notEnoughSpaceSDcardRoot = 0;
                }
                if (estimatedSize >= otherFreeSpaceSize) {
                    String noEnoughSpace =
                        "Have two sd card~"
                        + getResources().getString(R.string.noenough_space_ex)
                        + ", "
                        + getResources().getString(R.string.noenough_space_ex_need)
                        + " "
                        + estimatedSize
                        + " KB, "
                        + getResources().getString(R.string.noenough_space_ex_cur)
                        + " "
                        + otherFreeSpaceSize
                        + " KB ";
                    WindowHelper.reportEventWithValue(context, "NOT_ENOUGHSPACE_EX", "model:" + Build.MODEL + ":"
                        + noEnoughSpace);
                    ToastUtil.showTextWithGravity(noEnoughSpace, -1, 6000);
                    return;
                } else {
                    EditorActivity.showStorageChangeDialog(TrimActivity.this, toastRes_tip, notEnoughSpaceSDcardRoot);
                }
            }
        }
        // From Android 10 the output goes into the reverse output folder; earlier releases use
        // output folder 3.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            outputDir = new File(FileManager.getReverseOutputDir());
            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }
        } else {
            outputDir = new File(FileManager.getOutputDir(3));
            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }
        }
        if (MathUtil.isAlphanumeric(FileUtil.removeExtension(name))) {
            outputPath =
                outputDir + "/"
                + FileManager.getTrimFileName(context, ".mp4", name, 0);
        } else {
            outputPath =
                outputDir + "/"
                + FileManager.generateOutputFileName(context, ".mp4", "");
        }
        Logger.info("FileManager", "1069outFilePath = " + outputPath);
        if (trimStart == 0 && trimEnd == 0) {
            trimEnd = 0;
        }
        // A full-length range is sent with an end of 0.
        if (trimStart == 0 && trimEnd == videoDuration) {
            trimEnd = 0;
        }

        if (exportDuration == 0) {
            exportDuration = trimEnd - trimStart;
        }
        if (exportOffset < 0) {
            exportOffset = 0;
        }
        // The frame size comes from the "width" and "height" intent extras, defaulting to 0.
        startShareActivity(6, 0, getIntent().getIntExtra("width", 0), getIntent().getIntExtra("height", 0),
            trimStart, trimEnd);
    }

    /**
     * Rewinds to trimStart if the player sits within 50 ms of trimEnd. That is where
     * PlaybackTimerTask pauses, so without the rewind the play button would immediately stop
     * again.
     */
    private void startPlayback() {
        if (mediaPlayer != null) {
            Logger.info("TrimActivity", "bt_start onClick getCurrentPosition:" +
                mediaPlayer.getCurrentPosition() + " trim_end:" + trimEnd);
            if (Math.abs(mediaPlayer.getCurrentPosition() - trimEnd) <= 50) {
                mediaPlayer.seekTo(trimStart);
            }
            // Restores full volume because initMediaPlayer mutes the player for the initial
            // preview.
            mediaPlayer.setVolume(1, 1);
            mediaPlayer.start();
            // Starts the progress timer the first time only; afterwards the resumed flag makes
            // this a no-op and the existing timer keeps polling.
            resumePlayback();
            trimSeekBar.setTriming(false);
            playButton.setBackgroundResource(R.drawable.btn_preview_pause_select);

        }
    }

    /**
     * Opens a dialog for typing exact start and end times; it only opens once the duration is
     * known. Playing video is paused first so the new range is not overrun by the timer.
     */
    private void showDurationSelection() {
        if (mediaPlayer != null &&
            videoDuration > 0) {
            if (mediaPlayer.isPlaying()) {
                trimSeekBar.setProgress(0);
                mediaPlayer.pause();
                trimSeekBar.setTriming(true);
                playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
            }
            View.OnClickListener confirmListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog passes {start, end} in ms as the clicked view's tag.
                    int[] time = (int[]) v.getTag();
                    int changed = 0;
                    if (time[0] != trimStart) {
                        trimStart = time[0];
                        // Snaps the typed start to the closest key frame, here synchronously on
                        // the main thread, unlike the seek-bar path.
                        trimStart = Tools.getVideoKeyFrameTime(inputPath, trimStart, Tools.ExportMode.mode_closer);
                        startTimeText.setText(SystemUtility.getTimeMinSecFormt(trimStart));
                        changed = 1;
                    }
                    if (time[1] != trimEnd) {
                        // The end time is used as typed, without snapping.
                        trimEnd = time[1];
                        endTimeText.setText(SystemUtility.getTimeMinSecFormt(trimEnd));
                        changed = 1;
                    }
                    // Only a real change updates the labels, the thumbs and the player position,
                    // and sends the usage event.
                    if (changed != 0) {
                        Stats.onEvent("使用FastSetting", new JSONObject());
                        durationText.setText(SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));
                        trimSeekBar.setRange(trimStart, trimEnd, videoDuration);
                        trimSeekBar.setProgress(0);
                        // Shows the frame at the new start.
                        mediaPlayer.seekTo(trimStart);
                        resetTrimState();
                        seekThumbIndex = 0;
                    }
                }
            };

            int properties;

            // Chooses a per-mode value for DialogUtils.showDurationInputDialog; unknown editor
            // types fall back to the trim value.
            if (editorType.equals("trim")) {
                properties = 2;
            } else if (editorType.equals("mp3")) {
                properties = 4;
            } else if (editorType.equals("compress")
                || editorType.equals("compress_send")) {
                properties = 3;
            } else if (editorType.equals("video_reverse")) {
                properties = 15;
            } else {
                properties = 2;
            }
            DialogUtils.showDurationInputDialog(context, confirmListener, null, videoDuration, currentTime,
                trimStart, trimEnd, properties);
        }
    }

    /**
     * Binds the time labels and seek bar and installs the seek-bar listener; init depends on
     * trimSeekBar, so this must run first.
     */
    public void initViews() {
        this.startTimeText = (TextView) findViewById(R.id.tx_trim_1);
        this.endTimeText = (TextView) findViewById(R.id.tx_trim_2);
        this.durationText = (TextView) findViewById(R.id.tv_touch_tip);
        trimSeekBar = (TrimToolSeekBar) findViewById(R.id.tool_video_seekbar);

        trimSeekBar.setSeekBarListener(new TrimToolSeekBar.SeekBarListener() {
            @Override
            public void onStopTracking() {
                // snap the trim start in the background, reusing the same thread object
                if (!trimThread.isAlive()) {
                    if (!threadStarted) {
                        trimThread.start();
                        threadStarted = true;
                    } else {
                        // A Thread object can be started only once, so later releases call run()
                        // directly, which does the key-frame lookup on the calling thread before
                        // posting the result.
                        trimThread.run();
                    }
                }
            }

            @Override
            public void onRangeChanged(TrimToolSeekBar seekBar, float minProgress, float maxProgress,
                                       int seekThumbIndex, MotionEvent e) {
                // Drags before the player exists are ignored; with no player yet there is nothing
                // to seek.
                if (mediaPlayer == null) {
                    return;
                }
                if (seekThumbIndex == 0) {// the seek bar min thumb
                    // Moves smaller than 0.005 of the length are ignored, which is 300 ms on a 60
                    // s video. This avoids seeking on every tiny drag; a touch-down or release
                    // always goes on to the switch below.
                    if (e.getAction() == MotionEvent.ACTION_MOVE && Math.abs(lastMinValue - minProgress) < 0.005f) {
                        return;
                    }
                    Logger.info(null, "TrimActivity.initTrim.onSeekBar minValueLast:" + lastMinValue + " minValue:"
                        + minProgress);
                    lastMinValue = minProgress;
                    // Converts the thumb's fraction to ms; for example, 0.25 of 120 000 ms gives
                    // 30 000 ms.
                    trimStart = (int) (videoDuration * minProgress);

                    // Pushes the end forward so the start never passes it.
                    if (trimStart > trimEnd) {
                        trimEnd = trimStart;
                    }

                } else { // the max thumb
                    if (e.getAction() == MotionEvent.ACTION_MOVE && Math.abs(lastMaxValue - maxProgress) < 0.005f) {
                        return;
                    }
                    Logger.info(null, "TrimActivity.initTrim.onSeekBar maxValueLast:" + lastMaxValue + " maxValue:"
                        + maxProgress);
                    lastMaxValue = maxProgress;
                    // Same conversion for the end thumb, clamped so it never falls below the
                    // start.
                    trimEnd = (int) (videoDuration * maxProgress);
                    if (trimEnd < trimStart) {
                        trimEnd = trimStart;
                    }
                }

                switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    durationText.setText(SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));
                    // A thumb index of -1 is treated as no drag, so the later release does
                    // nothing. A thumb touch pauses playback so the timer does not move the
                    // progress while the range changes.
                    if (seekThumbIndex != -1) {
                        if (mediaPlayer.isPlaying()) {
                            trimSeekBar.setProgress(0);
                            mediaPlayer.pause();
                            trimSeekBar.setTriming(true);
                            playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                        }
                        TrimActivity.this.seekThumbIndex = seekThumbIndex;
                        touchSeeking = true;
                    } else {
                        touchSeeking = false;
                    }
                    break;
                // Seeks live so the frame under the moving thumb is shown; only the moving thumb's
                // label is updated.
                case MotionEvent.ACTION_MOVE:
                    durationText.setText(SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));
                    if (seekThumbIndex == 0) {
                        startTimeText.setText(SystemUtility.getTimeMinSecFormt(trimStart));
                        mediaPlayer.seekTo(trimStart);
                    } else if (seekThumbIndex == 1) {
                        endTimeText.setText(SystemUtility.getTimeMinSecFormt(trimEnd));
                        mediaPlayer.seekTo(trimEnd);
                    }

                    currentTime = trimStart;
                    Logger.info("TRIM SEEK", "trim_start " + trimStart + ",trim_end " + trimEnd);
                    break;
                case MotionEvent.ACTION_CANCEL:
                // On release or cancel, seeks once more to the final thumb time using the index
                // stored at touch-down, because this event's own index may differ.
                case MotionEvent.ACTION_UP:
                    if (touchSeeking) {
                        durationText.setText(SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));
                        if (TrimActivity.this.seekThumbIndex == 0) {
                            startTimeText.setText(SystemUtility.getTimeMinSecFormt(trimStart));
                            mediaPlayer.seekTo(trimStart);
                        } else if (TrimActivity.this.seekThumbIndex == 1) {
                            endTimeText.setText(SystemUtility.getTimeMinSecFormt(trimEnd));
                            mediaPlayer.seekTo(trimEnd);
                        }
                        resetTrimState();
                        Logger.info("TRIM_DEBUG", "Start mediaplayer play. to get real timestamp after seek");
                    }
                    break;
                default:
                    break;
                }
            }

            // Maps the progress fraction inside the range to an absolute time; for example, range
            // 30 000–40 000 ms at 0.5 seeks to 35 000 ms.
            @Override
            public void onProgressChanged(TrimToolSeekBar seekBar, float progress) {
                int trimDuration = trimEnd - trimStart;
                int currentTime = trimStart + (int) (trimDuration * progress);
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo(currentTime);
                }
            }
        });
        trimSeekBar.setProgress(0);

        // The duration-selection button opens the exact-time dialog.
        final Button importButton = (Button) findViewById(R.id.bt_duration_selection);
        importButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDurationSelection();

            }
        });
    }

    public void initPlayerState() {

    }

    private void resetTrimState() {

    }

    /**
     * Keeps one daemon Timer and replaces its task. The old task is cancelled and purged so only
     * one task polls the player, every 50 ms starting now.
     */
    private void startProgressTimer() {
        if (timer != null) {
            timer.purge();
        } else {
            timer = new Timer(true);
        }

        if (timerTask != null) {
            try {
                timerTask.cancel();
                timerTask = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        timerTask = new PlaybackTimerTask();
        timer.schedule(timerTask, 0, 50);
    }

    /**
     * Fills an unset end, rejects an empty or inverted range, then shows the two export ways. The
     * choice is stored with AppPrefs.setTrimVideoWay, and then quickTrimExport runs, picking its
     * branch from AppPrefs.getTrimExportVideoWay.
     */
    private void showExportOptions() {
        if (trimEnd == 0) {
            trimEnd = videoDuration;
        }

        if (trimStart >= trimEnd) {
            ToastUtil.showTextWithGravity(context.getResources().getString(R.string.invalid_param),
                -1, Toast.LENGTH_LONG);
            return;
        }
        DialogUtils.showSingleChoiceDialog(this, "", context.getResources().getStringArray(
            R.array.trim_option_dialog_message), -1, new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    switch (checkedId) {
                    case R.id.rb_0:
                        AppPrefs.setTrimVideoWay(context, 0);
                        break;
                    case R.id.rb_1:
                        AppPrefs.setTrimVideoWay(context, 1);
                        break;
                    default:
                        break;
                    }
                    quickTrimExport();
                }
            });
    }

    /**
     * Sizes the SurfaceView to the video. The buffer gets the video's own size, while the view is
     * fitted to the screen in the ratio chosen by aspectMode and then shrunk to the view's current
     * height. For example, a 1920x1080 video on a 1080x2280 portrait screen in mode 0 gives
     * 1080x607, because 1080/2280 is below 1920/1080. Mode 2 uses the video's own pixel size;
     * modes 3, 4 and 5 force 4:3, 16:9 and 16:10; other modes fill the screen.
     */
    protected void adjustSurfaceSize(AbsMediaPlayer mp, SurfaceView surfaceView, int aspectMode) {
        int width = mp.getVideoWidth();
        int height = mp.getVideoHeight();

        // Nothing changes until the player reports a non-zero size.
        if (width > 0 && height > 0) {
            surfaceView.getHolder().setFixedSize(width, height);

            DisplayMetrics dm = getResources().getDisplayMetrics();
            int surfaceWidth = dm.widthPixels, surfaceHeight = dm.heightPixels;
            int aspectRatioW = -1, aspectRatioH = -1;

            switch (aspectMode) {
            case 0:
                aspectRatioW = width;
                aspectRatioH = height;
                break;
            case 2:
                surfaceWidth = width;
                surfaceHeight = height;
                break;
            case 3:
                aspectRatioW = 4;
                aspectRatioH = 3;
                break;
            case 4:
                aspectRatioW = 16;
                aspectRatioH = 9;
                break;
            case 5:
                aspectRatioW = 16;
                aspectRatioH = 10;
                break;
            default:
                break;
            }

            if (aspectRatioW > 0 && aspectRatioH > 0) {
                if ((double) surfaceWidth / surfaceHeight > (double) aspectRatioW / aspectRatioH) {
                    surfaceWidth = aspectRatioW * surfaceHeight / aspectRatioH;
                } else {
                    surfaceHeight = aspectRatioH * surfaceWidth / aspectRatioW;
                }
            }

            ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
            int boxHeight = surfaceView.getBottom() - surfaceView.getTop();
            // If the view's box is shorter than the computed height, both sides shrink by the same
            // factor to keep the ratio.
            if (boxHeight < surfaceHeight) {
                surfaceWidth = surfaceWidth * boxHeight / surfaceHeight;
                surfaceHeight = boxHeight;
            }
            lp.width = surfaceWidth;
            lp.height = surfaceHeight;
            surfaceView.setLayoutParams(lp);
            surfaceView.invalidate();
        }
    }

    /**
     * Builds the player type that matches the surface. All listeners are registered before
     * prepareAsync, so the prepared callback cannot be missed. prepareAsync returns at once, and
     * preparation is reported through onPrepared as the prepared message. The volume stays at 0
     * until startPlayback.
     */
    protected void initMediaPlayer(final boolean isDef, String uri, SurfaceHolder surfaceHolder) {
        mediaPlayer = AbsMediaPlayer.getMediaPlayer(isDef);
        // Set OnXXXX callback listeners
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnProgressUpdateListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);

        // Set surfaceHolder and uri
        mediaPlayer.reset();
        mediaPlayer.setDisplay(surfaceHolder);
        mediaPlayer.setDataSource(uri);
        mediaPlayer.prepareAsync();
        mediaPlayer.setFrameGrabMode(0);
        mediaPlayer.setVolume(0, 0);
    }

    /**
     * Each surface destroys only a player of its own type, so the surface being hidden cannot
     * release the player that belongs to the visible one. The player's timer is stopped first in
     * either case.
     */
    protected void destroyMediaPlayer(boolean isDef) {
        Logger.info("TEST", "$$$ destroyMediaPlayer");
        if (null == mediaPlayer) {
            return;
        }
        mediaPlayer.setTimerStop(true);

        if (isDef == isDefMediaPlayer(mediaPlayer)) {
            mediaPlayer.setDisplay(null);
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Opens ShareActivity with the range and export settings. It first finishes any ShareActivity
     * or ShareResultActivity still open, so only one export screen exists. It then stops and
     * releases the preview player; a failure there is only printed. startTime and endTime go into
     * the "trim_bundle" extra together with the frame size, the input list and the output path.
     */
    protected void startShareActivity(int editType, int editTypeNew, int compressWidth, int compressHeight,
                                      int startTime, int endTime) {

        final ShareActivity activity = ShareActivity.instance;
        if (activity != null) {
            if (!activity.finished) {
                activity.finish();
            }
        }
        final BaseActivity resultActivity = ShareResultActivity.currentInstance;
        if (resultActivity != null) {
            if (!resultActivity.finished) {
                resultActivity.finish();
            }
        }
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent share_intent = new Intent();
        share_intent.setClass(context, ShareActivity.class);
        share_intent.putExtra("editorType", editorType);
        share_intent.putExtra("exporttype", "1");
        share_intent.putExtra("exportduration", 0);
        share_intent.putExtra("tag", 2);
        share_intent.putExtra("enableads", true);
        share_intent.putExtra("export2share", true);
        Bundle bundle = new Bundle();
        bundle.putInt("editType", editType);
        bundle.putStringArrayList("inputPathList", inputPathList);
        bundle.putString("outputPath", outputPath);
        bundle.putString("outputPath2", "");

        bundle.putInt("startTime", startTime);
        bundle.putInt("endTime", endTime);

        bundle.putInt("compressWidth", compressWidth);
        bundle.putInt("compressHeight", compressHeight);
        bundle.putInt("editTypeNew", editTypeNew);
        // The first input path is also sent as the old path; init adds inputPath to the list, so
        // it is never empty here.
        bundle.putString("oldPath", inputPathList.get(0));
        // Forwards the caller's "duration" extra, defaulting to 0.
        bundle.putInt("duration", getIntent().getIntExtra("duration", 0));
        share_intent.putExtra("trim_bundle", bundle);
        VideoEditorApplication.maxThreads = 0;
        context.startActivity(share_intent);
    }

    /**
     * Reads the file name, path and editor type from the intent, prepares output folders, sets the
     * toolbar title for the mode and wires the play button. It must run after initViews because it
     * uses trimSeekBar.
     */
    public void init() {
        name = getIntent().getStringExtra("name");
        inputPath = getIntent().getStringExtra(PATH_EXTRA_KEY);
        editorType = getIntent().getStringExtra("editor_type");
        trimSeekBar.setVideoPath(inputPath);
        inputPathList.add(inputPath);
        new SimpleDateFormat("MMddHHmm").format(new Date());
        createProgressDialog(this, getString(R.string.editor_triming));
        // From Android 10 both folders are the music folder; earlier releases use output folder 3
        // and edit folder 3.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            outputDir = new File(FileManager.getMusicDir());
            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }
            musicDir = new File(FileManager.getMusicDir());
            if (!musicDir.exists()) {
                musicDir.mkdirs();
            }
        } else {
            outputDir = new File(FileManager.getOutputDir(3));
            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }
            musicDir = new File(FileManager.getVideoeditDir(3));
            if (!musicDir.exists()) {
                musicDir.mkdirs();
            }
        }
        // Init action bar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Picks the toolbar title by editor type; any other type keeps the default title.
        if (editorType.equals("trim")) {
            toolbar.setTitle(getResources().getText(R.string.editor_trim));
        } else if (editorType.equals("mp3")) {
            toolbar.setTitle(getResources().getText(R.string.main_mp3));
        } else if (editorType.equals("compress")
            || editorType.equals("compress_send")) {
            toolbar.setTitle(getResources().getText(R.string.main_video_compress));

        } else if (editorType.equals("video_reverse")) {
            toolbar.setTitle(getResources().getText(R.string.main_reverse));

        }
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);

        // Init play button
        playButton = (Button) findViewById(R.id.img_video);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == mediaPlayer) {
                    return;
                }
                // Pauses when playing and otherwise starts playback from startPlayback, which
                // rewinds first if the player stopped at the range end.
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

    protected void initSurfaces() {
        // The holders keep these callbacks for the activity's life; adding them again would build
        // one player per callback each time a surface is created.
        if (defSurfaceHolder != null) {
            return;
        }
        // VLC only
        {
            // VLC surface: creating it builds a VLC player for the current playlist entry, changes
            // rebind the display, and destroying it releases only a VLC player.
            vlcSurfaceView = (SurfaceView) findViewById(R.id.player_surface_vlc);
            vlcSurfaceHolder = vlcSurfaceView.getHolder();
            vlcSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
            vlcSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
                    vlcSurfaceView.getVisibility();
                    mediaPlayer.setDisplay(surfaceholder);
                }

                @Override
                public void surfaceCreated(SurfaceHolder surfaceholder) {
                    initMediaPlayer(false, playlist.get(selectedIndex), vlcSurfaceHolder);
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder surfaceholder) {
                    Logger.verbose("emmaplayer", "destroyMediaPlayer\n");
                    destroyMediaPlayer(false);
                }
            });
            vlcSurfaceView.setOnTouchListener(this);
        }

        // Platform surface, with the same callbacks but building and releasing the platform
        // player. updateSurfaceVisibility decides which of the two surfaces is shown.
        defSurfaceView = (SurfaceView) findViewById(R.id.player_surface_def);
        defSurfaceView.setOnTouchListener(this);

        // Android MediaPlayer only
        defSurfaceHolder = defSurfaceView.getHolder();
        defSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        defSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
                mediaPlayer.setDisplay(surfaceholder);
            }

            @Override
            public void surfaceCreated(SurfaceHolder surfaceholder) {
                initMediaPlayer(true, playlist.get(selectedIndex), defSurfaceHolder);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceholder) {
                destroyMediaPlayer(true);
            }
        });
    }

    /**
     * Uses VLC for .flv, .hlv, .m3u8, .mkv, .rm and .rmvb, compared in lower case, so "clip.MKV"
     * goes to VLC; anything else uses the platform player unless decoderForce is true. The suffix
     * is taken from the last dot anywhere in the uri.
     */
    protected void updateSurfaceVisibility(String uri, boolean decoderForce) {
        int dotIndex = uri.lastIndexOf('.');
        boolean def = true;
        if (dotIndex != -1) {
            String suffix = uri.substring(dotIndex);
            suffix = suffix.toLowerCase();
            if (suffix.compareTo(".flv") == 0 || suffix.compareTo(".hlv") == 0 ||
                suffix.compareTo(".m3u8") == 0 || suffix.compareTo(".mkv") == 0 || suffix.compareTo(".rm") == 0 ||
                suffix.compareTo(".rmvb") == 0) {
                def = false;
            }
        }

        if (decoderForce) {
            def = false;
        }

        defSurfaceView.setVisibility(def ? View.VISIBLE : View.GONE);
        vlcSurfaceView.setVisibility(def ? View.GONE : View.VISIBLE);
    }

    /**
     * Starts the player and the progress timer only once per cycle, and only after preparation.
     * Both the prepared message and startPlayback call it.
     */
    protected void resumePlayback() {
        if (!resumed && playerReady) {
            if (mediaPlayer != null) {
                mediaPlayer.start();
                resumed = true;
                startProgressTimer();
                playButton.setBackgroundResource(R.drawable.btn_preview_pause_select);
            }
        }
    }

    /**
     * An ACTION_VIEW intent plays its data uri as a one-item playlist. Other intents supply
     * "playlist" and "selected" extras. With no entries the activity finishes; an empty view uri
     * returns early and leaves playlist null, which onCreate then checks.
     */
    protected void readIntentData() {
        // Load playlist & index
        Intent intent = getIntent();
        String action = intent.getAction();
        if (action != null && action.equals(Intent.ACTION_VIEW)) {
            String fileUri = intent.getDataString();
            if (TextUtils.isEmpty(fileUri)) {
                // Nothing to do
                return;
            }
            selectedIndex = 0;
            playlist = new ArrayList<String>();
            playlist.add(fileUri);
        } else {
            selectedIndex = intent.getIntExtra("selected", 0);
            playlist = intent.getStringArrayListExtra("playlist");
        }
        if (playlist == null || playlist.size() == 0) {
            finish();
        }
    }

    protected void initHandler() {
        // Created in onCreate, so the handler runs on the main thread; the codes match the senders
        // below and the timer task.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                // redraw the seek bar
                case 10:
                    trimSeekBar.invalidate();
                    break;

                // buffering update
                case 16385:
                    break;

                // playback completed
                case 16386: {
                    // On completion, rewinds to trimStart, resets the bar and shows the range
                    // length.
                    playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                    durationText.setText(SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));
                    if (mediaPlayer != null) {
                        mediaPlayer.seekTo(trimStart);
                    }
                    trimSeekBar.setProgress(0);
                    trimSeekBar.setTriming(true);
                }
                    break;

                // player error
                case 16387: {
                    // Any player error ends the screen after a toast.
                    ToastUtil.showTextWithGravity(TrimActivity.this.getResources().getString(R.string.openvideo_error), -1, Toast.LENGTH_LONG);
                    finish();
                }
                    return;

                // player prepared
                case 16389:{
                    // Marks readiness only when the reporting object is a known player class.
                    if (isDefMediaPlayer(msg.obj) || isVlcMediaPlayer(msg.obj)) {
                        playerReady = true;
                    }
                    int duration = msg.arg2;
                    // Load duration from MediaPlayer
                    if (videoDuration <= 0 && duration > 0) {
                        trimSeekBar.startLoadingFrames(duration, handler);
                        videoDuration = duration;
                        if (trimEnd == 0) {
                            trimEnd = videoDuration;
                        }

                        if (!durationLabelSet) {
                            endTimeText.setText(SystemUtility
                                .getTimeMinSecFormt(videoDuration));
                            durationLabelSet = true;
                        }
                        durationText.setText(SystemUtility
                            .getTimeMinSecFormt(videoDuration));
                        trimSeekBar.setRange(trimStart, trimEnd, videoDuration);
                    }

                    // Player is ready now. Start playback.
                    if (trimStart > 0 && mediaPlayer != null) {
                        mediaPlayer.seekTo(trimStart);
                    }
                    resumePlayback();

                    // Arms the one-time pause that the next progress message performs.
                    isPlaying = true;
                    trimSeekBar.setTriming(false);
                }
                    break;

                // playback progress from the timer task
                case 16390:
                    if (!durationLabelSet) {
                        endTimeText
                            .setText(SystemUtility
                                .getTimeMinSecFormt(videoDuration));
                        trimSeekBar.setRange(trimStart, trimEnd, videoDuration);
                        durationLabelSet = true;
                    }

                    // Moves the progress within the range; for example, range 30 000–40 000 ms at
                    // 32 500 ms gives 0.25. The check skips positions before the start and empty
                    // ranges.
                    if (playbackPosition - trimStart >= 0 && trimEnd - trimStart > 0) {
                        if (!showDuration) {
                            durationText.setText(SystemUtility
                                .getTimeMinSecFormt(playbackPosition));
                        }
                        trimSeekBar
                            .setProgress((float) (playbackPosition - trimStart) / (trimEnd - trimStart));
                    }
                    // msg.obj is the timer's end-of-range flag; when set, the bar and the label go
                    // back to the range start.
                    if ((Boolean) msg.obj) {
                        trimSeekBar.setTriming(true);
                        trimSeekBar.setProgress(0);
                        playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                        durationText.setText(SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));
                    }
                    // First tick after prepare: pause at trimStart. After onRestart, the progress
                    // is kept instead of showing 0:00.
                    if (isPlaying) {
                        isPlaying = false;
                        playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                        if (mediaPlayer != null) {
                            mediaPlayer.pause();
                            mediaPlayer.seekTo(trimStart);
                        }
                        if (restartPending) {
                            restartPending = false;
                            durationText.setText(SystemUtility
                                .getTimeMinSecFormt(trimEnd - trimStart));
                            if (playbackPosition - trimStart >= 0 && trimEnd - trimStart > 0) {
                                trimSeekBar
                                    .setProgress((float) (playbackPosition - trimStart) / (trimEnd - trimStart));
                            }
                        } else {
                            durationText.setText(SystemUtility
                                .getTimeMinSecFormt(0));
                            trimSeekBar.setProgress(0);
                        }
                        trimSeekBar.setTriming(true);
                    }
                    break;

                // video size changed
                case 16391: {
                    // Resizes whichever surface belongs to the player that reported the new size.
                    AbsMediaPlayer mp = (AbsMediaPlayer) msg.obj;
                    SurfaceView surfaceView = isDefMediaPlayer(mp) ?
                        defSurfaceView : vlcSurfaceView;
                    adjustSurfaceSize(mp, surfaceView, aspectMode);
                }
                    break;

                default:
                    break;
                }
            }
        };
    }

    /**
     * Request code 1 returns a music path and start and end strings, which are only logged here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
        case 1:
            if (data != null) {
                Bundle b = data.getExtras();
                if (b != null) {
                    String musicPath = b.getString("path");
                    String startTimeString = b.getString("starttime");
                    String endTimeString = b.getString("endtime");
                    Logger.info("cxs", "musicPath=" + musicPath + "---startTimeString="
                        + startTimeString + "---endTimeString=" + endTimeString);
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Player callbacks can come from player threads, so each one only packs its data into a
     * message for the handler.
     */
    @Override
    public void onBufferingUpdate(AbsMediaPlayer mp, int percent) {
        Message msg = new Message();
        msg.obj = mp;
        msg.what = 16385;
        msg.arg1 = percent;
        handler.sendMessage(msg);
    }

    @Override
    public void onCompletion(AbsMediaPlayer mp) {
        Message msg = new Message();
        msg.obj = mp;
        msg.what = 16386;
        handler.sendMessage(msg);
    }

    @Override
    public boolean onError(AbsMediaPlayer mp, int what, int extra) {
        Message msg = new Message();
        msg.obj = mp;
        msg.what = 16387;
        msg.arg1 = what;
        msg.arg2 = extra;
        handler.sendMessage(msg);
        // Returns true after forwarding the error.
        return true;
    }

    @Override
    public boolean onInfo(AbsMediaPlayer mp, int what, int extra) {
        Message msg = new Message();
        msg.obj = mp;
        // Code 16388 has no case in the handler and falls to the default branch.
        msg.what = 16388;
        msg.arg1 = what;
        msg.arg2 = extra;
        handler.sendMessage(msg);
        return true;
    }

    @Override
    public void onPrepared(AbsMediaPlayer mp) {
        Message msg = new Message();
        msg.obj = mp;
        msg.what = 16389;
        // The duration travels in arg2, where the prepared case reads it.
        msg.arg2 = mp.getDuration();
        handler.sendMessage(msg);
    }

    /**
     * Only logged; the seek bar follows PlaybackTimerTask instead.
     */
    @Override
    public void onProgressUpdate(AbsMediaPlayer mp, int time, int length) {
        Logger.info("TrimActivity", "onProgressUpdate time:" + time + " length:" + length);
    }

    @Override
    public void onVideoSizeChangedListener(AbsMediaPlayer mp, int width, int height) {
        Message msg = new Message();
        msg.obj = mp;
        msg.what = 16391;
        msg.arg1 = width;
        msg.arg2 = height;
        handler.sendMessage(msg);
    }

    @Override
    public boolean onTouch(View arg, MotionEvent event) {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a return from ShareActivity, clearing resumed lets resumePlayback start the timer
        // again.
        if (ShareActivity.closeFromTrim) {
            resumed = false;
            ShareActivity.closeFromTrim = false;
        }
        WindowHelper.resetState(this);
    }

    @Override
    public void onStop() {
        // Pauses when leaving the screen and shows the range handles again.
        super.onStop();
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            trimSeekBar.setTriming(true);
        }
    }

    /**
     * The player may have been released by startShareActivity or a destroyed surface. In that case
     * the surface callbacks, added once, build a new player when the surface is created again, and
     * restartPending keeps the old progress display.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (mediaPlayer == null) {
            resumed = false;
            restartPending = true;
            // initSurfaces returns at once when its callbacks already exist, so the existing
            // callbacks build the new player when the surface is recreated.
            initSurfaces();
            String uri = playlist.get(selectedIndex);
            Logger.info("cxs", "uri=" + uri);
            updateSurfaceVisibility(uri, false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        WindowHelper.clearCache(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_trim_activity, menu);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the views come before init, the handler before any player can post, and
        // the playlist before the surfaces that open it.
        super.onCreate(savedInstanceState);
        VideoEditorApplication.getInstance().thirdPartExtras = null;
        Tools.loadFfmpegLibrary();
        setContentView(R.layout.trim_activity);
        context = this;
        instance = this;
        initViews();
        init();
        initPlayerState();
        initHandler();
        readIntentData();
        // Without anything to play, the activity stops before any surface or player is set up.
        if (playlist == null || playlist.size() == 0) {
            finish();
            return;
        }
        initSurfaces();
        String uri = playlist.get(selectedIndex);
        Logger.info("cxs", "uri=" + uri);
        updateSurfaceVisibility(uri, false);
    }

    @Override
    public void onBackPressed() {
        finish();
        // Shows the small floating window when that preference is false.
        if (!AppPrefs.isVideoFloatWindow(context)) {
            // 显示悬浮窗
            FloatWindowManager.showSmallWindow(context, false);
        }
    }

    @Override
    protected void onDestroy() {
        // Frees thumbnails, the player and the timer. Timer.cancel ends the timer's thread, and
        // errors are only printed so that super.onDestroy still runs.
        try {
            if (trimSeekBar != null) {
                trimSeekBar.recycleFrames();
            }
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {

    }

    @Override
    public void onProgressChanged(SeekBar bar, int seekValue, boolean fromUser) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        // The export action runs the path for the current editor type; other types do nothing.
        if (id == R.id.action_video_export) {
            if (editorType.equals("trim")) {
                onExportTrim();
            } else if (editorType.equals("mp3")) {
                exportMp3();
            } else if (editorType.equals("compress")
                || editorType.equals("compress_send")) {
                onCompressExport();
            } else if (editorType.equals("video_reverse")) {
                onReverseExport();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(final View v) {
    }

    /**
     * Runs on the Timer's thread every 50 ms. It reads and writes the shared range fields without
     * locking and reports through the handler. Exceptions are caught because an uncaught one would
     * end the Timer's thread and stop all polling.
     */
    private class PlaybackTimerTask extends TimerTask {

        @Override
        public void run() {
            try {
                if (mediaPlayer == null) {
                    return;
                }
                if (mediaPlayer.isPlaying()) {
                    int time = mediaPlayer.getCurrentPosition();
                    Logger.info("TrimActivity", "getCurrentPosition:" + time + " trim_start:" +
                        trimStart + " trim_end:" + trimEnd);
                    // Fills the duration when the prepared message has not set it yet.
                    if (videoDuration == 0) {
                        videoDuration = mediaPlayer.getDuration();
                    }
                    boolean endOfVideo = false;
                    // A negative position is replaced by trimStart, or by 0 when the start is
                    // negative.
                    if (time < 0) {
                        if (trimStart >= 0) {
                            time = trimStart;
                        } else {
                            time = 0;
                        }
                    }
                    playbackPosition = time;
                    currentTime = playbackPosition;
                    Logger.info("TrimActivity", "VideoPlayerTimerTask time:" + time);
                    // An unset end means the video's end.
                    if (trimEnd <= 0) {
                        trimEnd = videoDuration;
                        Logger.info("TrimActivity", "VideoPlayerTimerTask trim_end:" + trimEnd);
                    }
                    // Stops up to one 50 ms tick early so playback never runs past the range. For
                    // example, with trimEnd at 40 000 ms, a poll at 39 960 ms gives 40 010, which
                    // is at least 40 000, so the player rewinds and pauses.
                    if (time + 50 >= trimEnd) {
                        Logger.info("TrimActivity", "VideoPlayerTimerTask reach trim_end:" +
                            trimEnd + " seekto trim_start:" + trimStart);
                        mediaPlayer.seekTo(trimStart);
                        mediaPlayer.pause();
                        endOfVideo = true;
                    }
                    // obj carries the end-of-range flag, arg1 the position and arg2 the duration.
                    Message msg = new Message();
                    msg.obj = endOfVideo;
                    msg.what = 16390;
                    msg.arg1 = time;
                    msg.arg2 = videoDuration;
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
