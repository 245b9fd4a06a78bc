/*
 * Plays several trimmed segments of one source video back to back as a single preview timeline,
 * then hands the segment list to ShareActivity for export. onCreate takes the segment list from
 * VideoEditorApplication.clipTrims or from the intent, sums the segment durations into the
 * timeline length, and builds the seek bar, toolbar, message handler and the two player surfaces.
 * When a surface is created, preparePlayer opens the selected playlist entry. Player callbacks,
 * seek bar events and a 50 ms timer task all post Messages to SampleMessageHandler. After the
 * prepared message, playback seeks to the current segment's start, and the timer maps the raw
 * player position onto the joined timeline, jumping to the next segment near each segment's end.
 * The timer task, the handler and player release all lock the activity object, which guards
 * mediaPlayer, clipIndex and clipOffset.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.MSeekbarNew;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import app.util.MathUtil;
import util.FileUtil;
import app.audiomix.FileManager;

import org.melvetor.danmaku.helper.SystemUtility;
import org.melvetor.danmaku.player.AbsMediaPlayer;
import org.melvetor.danmaku.player.DefMediaPlayer;
import org.melvetor.danmaku.player.VlcMediaPlayer;
import org.melvetor.danmaku.player.VlcMediaPlayerv6;
import org.dradelor.videoeditor.database.MediaClipTrim;
import android.widget.Toast;

/**
 * 裁剪预览页面
 */
public class TrimMultiClipPreviewActivity extends BaseActivity implements
        AbsMediaPlayer.OnBufferingUpdateListener, AbsMediaPlayer.OnCompletionListener, AbsMediaPlayer.OnErrorListener,
        AbsMediaPlayer.OnInfoListener, AbsMediaPlayer.OnPreparedListener, AbsMediaPlayer.OnProgressUpdateListener,
        AbsMediaPlayer.OnVideoSizeChangedListener, View.OnTouchListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Set to the most recently created activity in onCreate, so other code can reach it.
     */
    public static TrimMultiClipPreviewActivity instance;
    private static String LOG_TAG = "TrimClipPreviewActivity";
    /**
     * Intent extra key that init reads to get the source file path.
     */
    private static String PATH_EXTRA = "path";
    private Context context;
    private Toolbar toolbar;
    /**
     * Created by initMessageHandler during onCreate, before any surface exists, so every player
     * callback has a target to post to.
     */
    private SampleMessageHandler messageHandler;

    /**
     * Two surface pairs exist, one per player kind; updateSurfaceVisibility shows exactly one of
     * them based on the file extension.
     */
    private SurfaceView vlcSurfaceView;
    private SurfaceHolder vlcSurfaceHolder;

    private SurfaceView defSurfaceView;
    private SurfaceHolder defSurfaceHolder;
    /**
     * Holds a single entry, filePath from init, and is passed to ShareActivity as inputPathList.
     */
    private ArrayList<String> inputPaths = new ArrayList<String>();
    private AbsMediaPlayer mediaPlayer = null;
    /**
     * Filled by readIntentData; the entry at selectedIndex is what both surface callbacks prepare.
     */
    private ArrayList<String> playlist = null;
    private int selectedIndex = -1;

    /**
     * Becomes true when a prepared message carries a recognised player class, and gates
     * resumePlaybackIfReady.
     */
    private boolean playerReady = false;
    private boolean prepared;
    /**
     * Marks that automatic playback has begun, so later prepared messages do not restart it;
     * onResume clears it after a return from ShareActivity.
     */
    private boolean started = false;
    private int currentPosition = -1;
    private int lastPosition;
    /**
     * Raw source duration in ms, -1 until the prepared message stores a positive value from
     * getDuration.
     */
    private int duration = -1;

    /**
     * Passed to adjustSurfaceSize; mode 0 keeps the video's own aspect ratio.
     */
    private int displayMode = 0;

    private Button playButton;
    private TextView currentTimeView,totalTimeView;

    private String editorType;
    private String filePath;
    /**
     * checkSpaceAndExport exports the range clipStart..clipStart+trimLength, where trimLength
     * falls back to trimEnd - trimStart when it is zero; trimEnd is filled from duration when it
     * is zero or negative.
     */
    private int clipStart;
    private int trimStart;
    private int trimEnd;
    private int trimLength;
    private String outputPath = null;
    private String originalName;
    /**
     * Play order of the segments; each entry gives startTime and endTime in source-file ms and a
     * duration used for the timeline.
     */
    private ArrayList<MediaClipTrim> clipList = null;
    /**
     * Sum of all segment durations; it is the timeline length, the seek bar maximum and the clamp
     * for timeline positions.
     */
    private int totalDuration = 0;

    private MSeekbarNew seekBar;

    /**
     * The timer runs progressTask every 50 ms on its own thread; startProgressTimer keeps at most
     * one task scheduled.
     */
    private Timer progressTimer = null;
    private VideoPlayerTimerTask progressTask = null;

    /**
     * clipIndex selects the segment now playing; clipOffset is the timeline time at which that
     * segment begins, so timeline time = clipOffset + (player position - segment startTime).
     */
    private int clipIndex = 0;
    private int clipOffset = 0;

    File exportDir;
    File tempDir;

    /**
     * Matches the exact runtime class name, so a subclass of DefMediaPlayer returns false.
     */
    private static boolean isDefMediaPlayer(Object object) {
        String defMediaPlayerName = DefMediaPlayer.class.getName();
        String objectClsName = object.getClass().getName();
        if (objectClsName.compareTo(defMediaPlayerName) == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Accepts either VLC player class by exact class name.
     */
    private static boolean isVlcMediaPlayer(Object object) {
        if (object.getClass().getName()
                .compareTo(VlcMediaPlayer.class.getName()) == 0
                || object.getClass().getName()
                .compareTo(VlcMediaPlayerv6.class.getName()) == 0) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Runs every 50 ms off the main thread. It turns the player position into a timeline position,
     * advances or rewinds segments, and posts the result to the handler for UI updates.
     */
    private class VideoPlayerTimerTask extends TimerTask {

        @Override
        public void run() {
            Logger.info(LOG_TAG, "VideoPlayerTimerTask running~");
            // Shares the activity lock with the handler and release code, so mediaPlayer is never
            // nulled in the middle of a tick.
            synchronized (TrimMultiClipPreviewActivity.this) {
            try {
                if (mediaPlayer == null) {
                    return;
                }
                // Paused ticks post nothing, so the seek bar stays where it was.
                if (mediaPlayer.isPlaying()) {
                    int time = mediaPlayer.getCurrentPosition();
                    // Re-reads the duration only when the field holds exactly 0.
                    if (duration == 0) {
                        duration = mediaPlayer.getDuration();
                    }
                    // A negative position reported by the player is clamped to trimStart when that
                    // is non-negative, otherwise to 0.
                    if (time < 0) {
                        if (trimStart >= 0) {
                            time = trimStart;
                        } else {
                            time = 0;
                        }
                    }
                    currentPosition = time;
                    lastPosition = currentPosition;
                    Logger.info(LOG_TAG, "VideoPlayerTimerTask time:" + time);
                    if (trimEnd <= 0) {
                        trimEnd = duration;
                        Logger.info(LOG_TAG, "VideoPlayerTimerTask trim_end:"
                                + trimEnd);
                    }

                    // Example with segments 1000-4000 (duration 3000) and 8000-10000 (duration
                    // 2000): at clipIndex 1 with clipOffset 3000, a player time of 8500 gives
                    // clipOffset1 500 and time1 3500. A time before the segment start leaves time1
                    // at 0.
                    int clipEnd = clipList.get(clipIndex).endTime;
                    int curClipStart = clipList.get(clipIndex).startTime;
                    int time1 = 0;
                    int clipOffset1 = time - curClipStart;
                    if (clipOffset1 >= 0) {
                        time1 = TrimMultiClipPreviewActivity.this.clipOffset
                                + clipOffset1;
                        if (time1 >= totalDuration) {
                            time1 = totalDuration;
                        }
                    }

                    boolean playedCompleted = false;
                    // switch to the next clip shortly before the current one ends
                    if (time + 50 >= clipEnd) {
                        clipOffset += clipOffset1;
                        clipIndex++;
                        // Pausing before seekTo and resuming afterwards moves playback straight to
                        // the next segment's start.
                        if (clipIndex < clipList.size()) {
                            mediaPlayer.pause();
                            mediaPlayer.seekTo(clipList.get(clipIndex).startTime);
                            mediaPlayer.start();
                        } else {
                            if (mediaPlayer != null) {
                                mediaPlayer.seekTo(clipList.get(0).startTime);
                            }
                            mediaPlayer.pause();
                            clipIndex = 0;
                            clipOffset = 0;
                            playedCompleted = true;
                        }
                    }
                    // The UI must be touched on the handler's thread, so the raw time, the
                    // timeline time and the completion flag travel as arg1, arg2 and obj under
                    // code 16390.
                    Message msg = new Message();
                    msg.obj = playedCompleted ? true : false;
                    msg.what = 16390;
                    msg.arg1 = time;
                    msg.arg2 = time1;
                    messageHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            }
        }

    }

    /**
     * Estimates the output size and compares it with free space on the chosen storage. It either
     * reports the shortfall and stops, or builds an output path and opens ShareActivity with the
     * export range.
     */
    private void checkSpaceAndExport() {
        long filePathSize = FileUtil.getFileSize(filePath);
        // Size in KB = file bytes × 1.1 × (trimmed length / duration) / 1024. For example, a
        // 104857600-byte file with half its duration trimmed gives 57671680 / 1024 = 56320 KB.
        long videoSizeKB = (long) (filePathSize * 1.1 * ((trimEnd - trimStart) * 1.0f / duration)) / 1024;
        boolean hasSDCard = VideoEditorApplication.isExportToSd2();
        // Storage selector passed to Tools.getSdCardFreeSizeKb: 2 when exporting to the second
        // card, otherwise 1.
        int exportSDPath = hasSDCard ? 2 : 1;

        long maxSpace = Tools.getSdCardFreeSizeKb(exportSDPath);

        Tools.showExportSpaceInfo(maxSpace, videoSizeKB, 0, 0, filePathSize / 1024);

        String msg = "";
        if (videoSizeKB > maxSpace) {
            // With the second card unwritable, there is no alternative location, so the shortfall
            // is reported as an event and a toast and the export stops.
            if (!VideoEditorApplication.sd2Writable) {
                msg = getResources().getString(R.string.share_no_enough_space) +
                        getResources().getString(R.string.noenough_space_ex)
                        + ", " + getResources().getString(R.string.noenough_space_ex_need)
                        + " " + videoSizeKB + " KB. "
                        + getResources().getString(R.string.noenough_space_ex_cur)
                        + " " + maxSpace + " KB. ";
                WindowHelper.reportEventWithValue(context, "NOT_ENOUGHSPACE_EX", "model:" + Build.MODEL + ":" + msg);
                ToastUtil.showTextWithGravity(msg, -1, 6000);
                return;
            } else {
                long minSizeWithChangged;
                int stringId;
                boolean isChangeSpace;
                // Checks the other storage: from 1 it looks at 2, and from 2 it looks at 1,
                // picking the matching tip text and the switch flag passed to the dialog.
                if (exportSDPath == 1) {
                    minSizeWithChangged = Tools.getSdCardFreeSizeKb(2);
                    stringId = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                    isChangeSpace = true;
                } else {
                    minSizeWithChangged = Tools.getSdCardFreeSizeKb(1);
                    stringId = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                    isChangeSpace = false;
                }

                // If the other storage cannot hold the estimate either, the export stops.
                // Otherwise the storage change dialog is shown and execution continues into the
                // export steps below.
                if (videoSizeKB >= minSizeWithChangged) {
                    msg = "Have two sd card~" + getResources().getString(R.string.noenough_space_ex)
                            + ", " + getResources().getString(R.string.noenough_space_ex_need)
                            + " " + videoSizeKB + " KB, "
                            + getResources().getString(R.string.noenough_space_ex_cur)
                            + " " + minSizeWithChangged + " KB ";
                    WindowHelper.reportEventWithValue(context, "NOT_ENOUGHSPACE_EX", "model:" + Build.MODEL + ":" + msg);
                    ToastUtil.showTextWithGravity(msg, -1, 6000);
                    return;
                } else {
                    EditorActivity.showStorageChangeDialog(this, stringId, isChangeSpace ? 1 : 0);
                }
            }
        }

        // The output directory is recreated here in case it was removed after init.
        exportDir = new File(FileManager.getOutputDir(3));
        if (!exportDir.exists()) {
            exportDir.mkdirs();
        }

        // An alphanumeric base name is kept through FileManager.getTrimFileName; any other name
        // gets a generated file name. Both keep the original extension.
        if (MathUtil.isAlphanumeric(FileUtil.removeExtension(originalName))) {
            outputPath = exportDir + "/"
                    + FileManager.getTrimFileName(context, "." + FileUtil.getFileExtension(originalName),
                    originalName, 0);
        } else {
            outputPath = exportDir + "/"
                    + FileManager.generateOutputFileName(context, "."
                    + FileUtil.getFileExtension(originalName), "");
        }

        Logger.info("FileManager", "410outFilePath = " + outputPath);

        WindowHelper.reportEvent(context, "OUTPUT_QUICK_TRIM_TO_SAVE_SELECTED");

        Logger.info("TRIM_DEBUG", "111 $$ readyForVideoExport start:" + trimStart
                + ",trim_end:" + trimEnd);
        if (trimLength == 0) {
            trimLength = trimEnd - trimStart;
        }
        if (clipStart < 0) {
            clipStart = 0;
        }
        // Edit type 5 with the range from clipStart to clipStart + trimLength; the two zero
        // arguments fill the compressWidth and compressHeight bundle keys.
        startShareActivity(5, 0, 0, clipStart, (clipStart + trimLength));
    }

    /**
     * Builds a cancelable horizontal progress dialog with the given message; it is not shown here,
     * so callers must show it.
     */
    public static ProgressDialog createProgressDialog(Activity mContext, String msg) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setTitle("提示");
        dialog.setMessage(msg);
        dialog.setIcon(android.R.drawable.ic_menu_upload);
        dialog.setIndeterminate(false);
        dialog.setProgress(100);
        dialog.setCancelable(true);
        return dialog;
    }

    /**
     * Pauses, stops and releases the player under the activity lock, then clears the field so the
     * timer task and handler see null instead of a released player.
     */
    private void releaseMediaPlayer() {
        synchronized (this) {
        try {
            if (null != mediaPlayer) {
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
        }
    }


    /**
     * Called from surfaceDestroyed. The player is released only when its kind matches the
     * destroyed surface's kind, so tearing down the other surface leaves the active player alone.
     * setTimerStop(true) runs whether or not the kinds match.
     */
    protected void destroyMediaPlayer(boolean isDefaultPlayer) {
        Logger.info("TEST", "$$$ destroyMediaPlayer");
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.setTimerStop(true);

        boolean destroy = (isDefaultPlayer == isDefMediaPlayer(mediaPlayer));
        synchronized (this) {
        if (destroy) {
            mediaPlayer.setDisplay(null);
            mediaPlayer.release();
            mediaPlayer = null;
        }
        }
    }

    /**
     * Finishes any live ShareActivity and releases this player before launching a new
     * ShareActivity. Fixed intent extras are set, and the segment count, input paths, output path
     * and range go in the "trim_bundle" Bundle.
     */
    protected void startShareActivity(final int editType, int texttype, int exportW, int start, int end) {
        ShareActivity ra = ShareActivity.instance;
        if (ra != null && !ra.finished) {
            ra.finish();
        }
        releaseMediaPlayer();
        Intent intent = new Intent();
        intent.setClass(context, ShareActivity.class);
        intent.putExtra("editorType", editorType);
        intent.putExtra("path", "");
        intent.putExtra("exporttype", "1");
        intent.putExtra("exportduration", 0);
        intent.putExtra("tag", 2);
        intent.putExtra("enableads", true);
        intent.putExtra("export2share", true);

        Bundle bundle = new Bundle();
        bundle.putInt("editType", editType);
        bundle.putInt("ultraCutClipSize", clipList.size());
        bundle.putStringArrayList("inputPathList", inputPaths);
        bundle.putString("outputPath", outputPath);
        bundle.putString("outputPath2", "");
        bundle.putInt("startTime", start);
        bundle.putInt("endTime", end);
        bundle.putInt("compressWidth", texttype);
        bundle.putInt("compressHeight", exportW);
        intent.putExtra("trim_bundle", bundle);
        VideoEditorApplication.maxThreads = 0;
        context.startActivity(intent);
    }

    /**
     * Shows the timeline length as the total time and wires the custom seek bar. Drag movement and
     * release both post message 5 with a "move" or "up" state and the float timeline value in obj.
     */
    public void initSeekBar() {
        RelativeLayout rl_seekbar = (RelativeLayout) findViewById(R.id.rl_seekbar);
        currentTimeView = (TextView) findViewById(R.id.tx_bar_1);
        totalTimeView = (TextView) findViewById(R.id.tx_bar_2);
        totalTimeView.setText( ""+SystemUtility.getTimeMinSecFormt(totalDuration));
        seekBar = (MSeekbarNew) findViewById(R.id.editor_seekbar);

        seekBar.setTouchable(true);//设置能被touch
        seekBar.setProgress(0.0F);
        seekBar.setmOnSeekBarChangeListener(new MSeekbarNew.OnSeekBarChangeListener() {
            @Override
            public void onStopTracking(float value) {
                Message msg = new Message();
                msg.what = 5;
                Bundle bundle = new Bundle();
                bundle.putString("state", "up");
                msg.setData(bundle);
                msg.obj = value;
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onProgressChanged(float value) {
                Logger.info("cxs", "OnSeekBarChange value=" + value);

                Message msg = new Message();
                msg.what = 5;
                Bundle bundle = new Bundle();
                bundle.putString("state", "move");
                msg.setData(bundle);
                msg.obj = value;
                messageHandler.sendMessage(msg);
            }

            // Nothing happens on touch down; pausing is done by the first "move" message.
            @Override
            public void onStartTracking(float value) {

            }
        });

    }

    /**
     * Both surfaces get callbacks. Creation prepares a player of the matching kind for the
     * selected playlist entry, a size change rebinds the display, and destruction releases only a
     * player of the same kind.
     */
    protected void initSurfaceViews() {
        vlcSurfaceView = (SurfaceView) findViewById(R.id.player_surface_vlc);
        vlcSurfaceHolder = vlcSurfaceView.getHolder();
        vlcSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
        vlcSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
            public void surfaceChanged(SurfaceHolder surfaceholder, int i,
                                       int j, int k) {
                vlcSurfaceView.getVisibility();
                mediaPlayer.setDisplay(surfaceholder);
            }

            public void surfaceCreated(SurfaceHolder surfaceholder) {
                preparePlayer(false,
                        playlist.get(selectedIndex), vlcSurfaceHolder);
            }

            public void surfaceDestroyed(SurfaceHolder surfaceholder) {
                Logger.verbose("emmaplayer", "destroyMediaPlayer\n");
                destroyMediaPlayer(false);
            }
        });

        vlcSurfaceView.setOnTouchListener(this);

        defSurfaceView = (SurfaceView) findViewById(R.id.player_surface_def);
        defSurfaceView.setOnTouchListener(this);
        defSurfaceHolder = defSurfaceView.getHolder();
        defSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        defSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
            public void surfaceChanged(SurfaceHolder surfaceholder, int i,
                                       int j, int k) {
                mediaPlayer.setDisplay(surfaceholder);
            }

            public void surfaceCreated(SurfaceHolder surfaceholder) {
                preparePlayer(true,
                        playlist.get(selectedIndex), defSurfaceHolder);
            }

            public void surfaceDestroyed(SurfaceHolder surfaceholder) {
                destroyMediaPlayer(true);
            }
        });
    }

    /**
     * A VIEW intent with a data string becomes a one-item playlist at index 0. Otherwise
     * "selected" and "playlist" extras are used. An empty data string returns early with playlist
     * still null, and onCreate then finishes.
     */
    protected void readIntentData() {
        Intent intent = getIntent();
        String action = intent.getAction();
        if (action != null && action.equals(Intent.ACTION_VIEW)) {
            String url = intent.getDataString();
            if (TextUtils.isEmpty(url)) {
                return;
            }
            selectedIndex = 0;
            playlist = new ArrayList<String>();
            playlist.add(url);
        } else {
            selectedIndex = intent.getIntExtra("selected", 0);
            playlist = intent
                    .getStringArrayListExtra("playlist");
        }

        if (playlist == null || playlist.size() == 0) {
            // finish() does not end this method, so onCreate checks playlist again and returns
            // before touching the surfaces.
            finish();
        }
    }

    /**
     * Created on the main thread in onCreate, so messages from the timer and the player are
     * handled on the main looper, each under the activity lock shared with the timer task.
     */
    private class SampleMessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            synchronized (TrimMultiClipPreviewActivity.this) {
            switch (msg.what) {
                // Buffering updates are received and ignored.
                case 16385:
                    if (playerReady) {
                    }
                    break;

                // On completion the timeline advances by the finished segment's nominal duration,
                // then playback moves to the next segment or rewinds to the first with the play
                // icon and a zero position shown.
                case 16386: {
                    clipOffset += clipList.get(clipIndex).duration;
                    clipIndex++;
                    if (clipIndex < clipList.size()) {
                        mediaPlayer.pause();
                        mediaPlayer.seekTo(clipList.get(clipIndex).startTime);
                        mediaPlayer.start();
                    } else {
                        mediaPlayer.pause();
                        playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                        currentTimeView.setText(SystemUtility.getTimeMinSecFormt(0));
                        if (mediaPlayer != null) {
                            mediaPlayer.seekTo(clipList.get(0).startTime);
                        }
                        seekBar.setProgress(0.0F);
                        clipIndex = 0;
                        clipOffset = 0;
                    }
                    break;
                }
                // A player error shows a toast and closes the preview.
                case 16387: {
                    ToastUtil.showTextWithGravity(getResources().getString(R.string.openvideo_error), -1, Toast.LENGTH_LONG);
                    finish();
                    break;
                }

                // Stores the duration from arg2 only once, when it is still unset and positive,
                // then attempts the first automatic start.
                case 16389: {
                    if (isDefMediaPlayer(msg.obj) || isVlcMediaPlayer(msg.obj)) {
                        playerReady = true;
                    }
                    int time = msg.arg2;
                    if (duration <= 0 && time > 0) {
                        duration = time;
                        if (trimEnd == 0) {
                            trimEnd = duration;
                        }
                        if (!prepared) {
                            prepared = true;
                        }
                        currentTimeView.setText(SystemUtility.getTimeMinSecFormt(duration));
                    }
                    // resume
                    resumePlaybackIfReady();
                    break;
                }

                // Resizes whichever surface belongs to the reporting player's kind.
                case 16391: {
                    AbsMediaPlayer mp = (AbsMediaPlayer) msg.obj;
                    SurfaceView surfaceView = isDefMediaPlayer(mp) ? defSurfaceView
                            : vlcSurfaceView;
                    adjustSurfaceSize(mp, surfaceView, displayMode);
                    break;
                }

                // Walks the segments, subtracting durations until the seek value falls inside one.
                // Example with durations 3000, 2000 and 4000 and a value of 4000: after segment 0
                // the remainder is 1000 and clipOffset is 3000. In segment 1 it drops to -1000, is
                // restored to 1000, and clipIndex becomes 1, so the player seeks to that segment's
                // startTime + 1000.
                case 5: {
                    String state = msg.getData().getString("state");
                    int progress = (int) Math.round((Float)msg.obj);
                    int tempClipStart = 0, tempProgress = progress;
                    // find the clip that contains the seek position
                    for (int i = 0; i < clipList.size(); i++) {
                        int duration = clipList.get(i).duration;

                        tempProgress -= duration;
                        // The last segment absorbs any remainder, so the loop always selects a
                        // segment; for segment 0, clipOffset is reset to 0 here because the loop
                        // never updated it.
                        if (tempProgress < 0 || i == clipList.size() - 1) {
                            tempProgress += duration;
                            if (i > 0) {
                                clipIndex = i;
                            } else {
                                clipIndex = 0;
                                clipOffset = 0;
                            }
                            break;
                        }
                        tempClipStart += duration;
                        clipOffset = tempClipStart;
                    }
                    currentTimeView.setText(SystemUtility.getTimeMinSecFormt((progress)));
                    mediaPlayer.seekTo(clipList.get(clipIndex).startTime + tempProgress);
                    // Dragging pauses playback and releasing resumes it, with the play/pause icon
                    // kept in step.
                    if ("move".equals(state)){
                        if(mediaPlayer.isPlaying()){
                            mediaPlayer.pause();
                            playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                        }
                    }else{
                        if (!mediaPlayer.isPlaying()) {
                            mediaPlayer.start();
                            playButton.setBackgroundResource(R.drawable.btn_preview_pause_select);
                        }
                    }
                    break;
                }

                // Sets the seek bar maximum to the timeline length on every tick, shows the
                // timeline time from arg2, and resets the bar and label to zero when the timer
                // reports the end of the last segment.
                case 16390: {
                    if (!prepared) {
                        prepared = true;
                    }
                    int time = msg.arg1;
                    int time2 = msg.arg2;

                    boolean playedCompleted = (Boolean)msg.obj;
                    currentTimeView.setText(SystemUtility.getTimeMinSecFormt(time2));
                    seekBar.setMax(totalDuration);
                    seekBar.setProgress(time2);

                    if(playedCompleted){
                        playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                        currentTimeView.setText(SystemUtility.getTimeMinSecFormt(0));
                        seekBar.setProgress(0.0F);
                    }
                    break;
                }
            }
            }
        }
    }

    /**
     * Files ending in .flv, .hlv, .m3u8, .mkv, .rm or .rmvb (compared lowercased), and any audio
     * input, use the VLC surface; other paths, including those without a dot, use the
     * default-player surface.
     */
    protected void updateSurfaceVisibility(String videoPath, boolean isAudio) {
        int useDefaultPlayer = 1;
        int pos = videoPath.lastIndexOf('.');
        if (pos != -1) {
            String ext = videoPath.substring(pos).toLowerCase();
            if (ext.compareTo(".flv") == 0 || ext.compareTo(".hlv") == 0
                    || ext.compareTo(".m3u8") == 0 || ext.compareTo(".mkv") == 0
                    || ext.compareTo(".rm") == 0 || ext.compareTo(".rmvb") == 0) {
                useDefaultPlayer = 0;
            }
        }

        if (isAudio) {
            useDefaultPlayer = 0;
        }

        defSurfaceView.setVisibility(useDefaultPlayer != 0 ? View.VISIBLE
                : View.GONE);
        vlcSurfaceView.setVisibility(useDefaultPlayer != 0 ? View.GONE
                : View.VISIBLE);
    }

    /**
     * Runs once per started cycle: it needs a ready, non-null player, seeks to the current
     * segment's start, starts playback and the progress timer, and shows the pause icon.
     */
    protected void resumePlaybackIfReady() {
        if (started || !playerReady) {
            return;
        }
        if (mediaPlayer == null) {
            return;
        }

        mediaPlayer.seekTo(clipList.get(clipIndex).startTime);
        mediaPlayer.start();
        startProgressTimer();
        started = true;
        playButton.setBackgroundResource(R.drawable.btn_preview_pause_select);
    }

    /**
     * Reads the name, path and editor type extras, makes sure the output and temp directories
     * exist, and sets up the toolbar. The play button toggles playback, and each start restarts
     * the progress timer.
     */
    public void init() {
        originalName = getIntent().getStringExtra("name");
        filePath = getIntent().getStringExtra(PATH_EXTRA);
        editorType = getIntent().getStringExtra("editor_type");
        inputPaths.add(filePath);

        SimpleDateFormat dateFormat = new SimpleDateFormat("MMddHHmm");
        String date = dateFormat.format(new Date());

        ProgressDialog progressDialog = createProgressDialog(this, getString(R.string.editor_triming));
        exportDir = new File(FileManager.getOutputDir(3));
        if (!exportDir.exists()) {
            exportDir.mkdirs();
        }
        tempDir = new File(FileManager.getVideoeditDir(3));
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.title_preview));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//设置返回键可用
        toolbar.setNavigationIcon(R.drawable.ic_back_white);

        playButton = (Button) findViewById(R.id.img_video);
        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mediaPlayer == null) {
                    return;
                }
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                } else {
                    mediaPlayer.start();
                    startProgressTimer();
                    playButton.setBackgroundResource(R.drawable.btn_preview_pause_select);
                }
            }
        });
    }

    /**
     * For request code 1 the returned path and times are only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 1:
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String musicPath = bundle.getString("path");
                        String startTimeString = bundle.getString("starttime");
                        String endTimeString = bundle.getString("endtime");
                        Logger.info("cxs", "musicPath=" + musicPath + "---startTimeString=" + startTimeString + "---endTimeString=" + endTimeString);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Releases the player before finishing with RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        releaseMediaPlayer();
        TrimMultiClipPreviewActivity.this.setResult(RESULT_OK);
        TrimMultiClipPreviewActivity.this.finish();
    }

    /**
     * Player callbacks do no work themselves; each packs its arguments into a Message so the
     * handler processes them in order on its own thread.
     */
    public void onBufferingUpdate(AbsMediaPlayer mp, int percent) {
        Message msg = new Message();
        msg.obj = mp;
        msg.what = 16385;
        msg.arg1 = percent;
        messageHandler.sendMessage(msg);
    }

    public void onClick(View v) {
    }

    public void onCompletion(AbsMediaPlayer mp) {
        Message msg = new Message();
        msg.obj = mp;
        msg.what = 16386;
        messageHandler.sendMessage(msg);
    }

    /**
     * Order matters: totalDuration must be summed before initSeekBar shows it, and the handler
     * must exist before the surfaces are created and their players start calling back.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoEditorApplication.getInstance().thirdPartExtras = null;

        Tools.loadFfmpegLibrary();

        setContentView(R.layout.trim_clip_preview_activity);
        context = this;
        instance = this;
        // The segment list held by the application object takes priority over the serialized
        // "clipList" extra.
        clipList = VideoEditorApplication.clipTrims;
        if (clipList == null) {
            clipList = (ArrayList<MediaClipTrim>) getIntent().getSerializableExtra("clipList");
        }

        if (clipList == null) {
            ToastUtil.showTextWithGravity(context.getResources().getString(R.string.no_add_video_trim_clip_toast), -1, Toast.LENGTH_LONG);
            TrimMultiClipPreviewActivity.this.finish();
            return;
        }
        for (int i = 0; i < clipList.size(); i++) {
            totalDuration += clipList.get(i).duration;
        }

        initSeekBar();

        init();
        initMessageHandler();
        readIntentData();
        if (playlist == null || playlist.size() == 0) {
            finish();
            return;
        }

        initSurfaceViews();

        String videoPath = playlist.get(selectedIndex);

        Logger.info("cxs", "uri=" + videoPath);
        updateSurfaceVisibility(videoPath, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_trim_multiclip_preview_activity, menu);
        return true;
    }

    /**
     * Stops and releases the player and cancels the timer task and timer under the activity lock,
     * before the base class is torn down.
     */
    @Override
    protected void onDestroy() {
        synchronized (this) {
        try {
            if (null != mediaPlayer) {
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
        }
        super.onDestroy();
    }

    /**
     * Both errors and info events are posted with the player's what and extra codes; only the
     * error code has a matching handler case.
     */
    public boolean onError(AbsMediaPlayer mp, int what, int extra) {
        Message msg = new Message();
        msg.obj = mp;
        msg.what = 16387;
        msg.arg1 = what;
        msg.arg2 = extra;
        messageHandler.sendMessage(msg);
        return true;
    }

    public boolean onInfo(AbsMediaPlayer mp, int what, int extra) {
        Message msg = new Message();
        msg.obj = mp;
        msg.what = 16388;
        msg.arg1 = what;
        msg.arg2 = extra;
        messageHandler.sendMessage(msg);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // The export action pauses playback first so the timer stops advancing segments while the
        // space check and hand-off run.
        if (id == R.id.action_trim_multi_export) {
            WindowHelper.reportEvent(context, "Ultracut_preview_click_save");
            if(mediaPlayer!=null && mediaPlayer.isPlaying()){
                mediaPlayer.pause();
            }
            checkSpaceAndExport();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onPause() {
        super.onPause();
        WindowHelper.clearCache(this);
    }

    /**
     * Returning false leaves the touch event unconsumed for other handlers.
     */
    public boolean onTouch(View v, MotionEvent event) {

        return false;
    }

    /**
     * The duration is read on the callback and carried in arg2 for the prepared case.
     */
    public void onPrepared(AbsMediaPlayer mp) {
        Message msg = new Message();
        msg.obj = mp;
        msg.what = 16389;
        msg.arg2 = mp.getDuration();
        messageHandler.sendMessage(msg);
    }

    /**
     * Only logs; the seek bar is driven by the 50 ms timer task.
     */
    public void onProgressUpdate(AbsMediaPlayer mp, int time, int trim_end) {
        Logger.info(LOG_TAG, "onProgressUpdate time:" + time + " length:"
                + trim_end);

    }

    /**
     * Reuses the daemon timer, purging cancelled tasks, and cancels any previous task so repeated
     * play presses never stack ticks; the new task runs immediately and then every 50 ms.
     */
    private void startProgressTimer() {
        if (null != progressTimer) {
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
        progressTask = new VideoPlayerTimerTask();
        progressTimer.schedule(progressTask, 0, 50);
    }

    /**
     * After a return from ShareActivity, clearing started and the segment position lets the next
     * prepared message auto-play from the first segment.
     */
    public void onResume() {
        super.onResume();

        if (ShareActivity.closeFromTrim) {
            started = false;
            clipIndex = 0;
            clipOffset = 0;
            ShareActivity.closeFromTrim = false;
        }
        WindowHelper.resetState(this);
    }

    /**
     * Pauses playback while the activity is not visible; the timer keeps running but posts nothing
     * while paused.
     */
    public void onStop() {
        super.onStop();
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    /**
     * Sizes the surface to the screen at the aspect ratio of the chosen mode, then shrinks it to
     * the view's current height. Example in mode 0 on a 1080x1920 screen with a 1280x720 video:
     * the screen ratio 0.5625 is below 1.78, so the height becomes 1080*720/1280 = 607. With a
     * view height of 500, the width becomes 1080*500/607 = 889.
     */
    protected void adjustSurfaceSize(AbsMediaPlayer mp, SurfaceView surfaceView,
                                     int displayMode) {
        int videoWidth = mp.getVideoWidth();

        int videoHeight = mp.getVideoHeight();
        if (videoWidth <= 0 || videoHeight <= 0) {
            return;
        }

        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setFixedSize(videoWidth, videoHeight);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int normalWidth = displayMetrics.widthPixels;
        int normalHeight = displayMetrics.heightPixels;
        int ratioWidth = -1;
        int ratioHeight = -1;

        // Mode 0 uses the video's own ratio, 1 fills the screen, 2 uses the native video size, and
        // 3, 4 and 5 force 4:3, 16:9 and 16:10.
        switch (displayMode) {
            case 0:
                ratioWidth = videoWidth;
                ratioHeight = videoHeight;
                break;
            case 1:
                ratioWidth = -1;
                ratioHeight = -1;
                break;
            case 2:
                normalWidth = videoWidth;
                normalHeight = videoHeight;
                ratioWidth = -1;
                ratioHeight = -1;
                break;
            case 3:
                ratioWidth = 4;
                ratioHeight = 3;
                break;
            case 4:
                ratioWidth = 16;
                ratioHeight = 9;
                break;
            case 5:
                ratioWidth = 16;
                ratioHeight = 10;
                break;
        }

        // calculate aspect ratio
        double aspectRatio = (double) normalWidth / normalHeight;
        double videoRatio = (double) ratioWidth / ratioHeight;
        if (ratioWidth > 0 && ratioHeight > 0) {
            if (aspectRatio > videoRatio) {
                normalWidth = normalHeight * ratioWidth / ratioHeight;
            } else {
                normalHeight = normalWidth * ratioHeight / ratioWidth;
            }
        }

        ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
        // The view height comes from the current layout; shrinking scales the width by the same
        // factor so the ratio is kept.
        int viewHeight = surfaceView.getBottom() - surfaceView.getTop();
        if (viewHeight < normalHeight) {
            normalWidth = normalWidth * viewHeight
                    / normalHeight;
            normalHeight = viewHeight;
        }
        layoutParams.width = normalWidth;
        layoutParams.height = normalHeight;
        surfaceView.setLayoutParams(layoutParams);
        surfaceView.invalidate();
    }

    public void onVideoSizeChangedListener(AbsMediaPlayer mp, int width, int height) {
        Message msg = new Message();
        msg.obj = mp;
        msg.what = 16391;
        msg.arg1 = width;
        msg.arg2 = height;
        messageHandler.sendMessage(msg);
    }

    /**
     * The factory picks the player kind, and this activity is registered for every callback before
     * reset, display, data source and asynchronous prepare; onPrepared then arrives later through
     * the handler.
     */
    protected void preparePlayer(boolean isDefaultPlayer, String videoPath,
                                 SurfaceHolder surfaceHolder) {
        mediaPlayer = AbsMediaPlayer.getMediaPlayer(isDefaultPlayer);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnProgressUpdateListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.reset();
        mediaPlayer.setDisplay(surfaceHolder);
        mediaPlayer.setDataSource(videoPath);
        mediaPlayer.prepareAsync();
        mediaPlayer.setFrameGrabMode(0);
    }

    protected void initMessageHandler() {
        messageHandler = new SampleMessageHandler();
    }

    /**
     * The standard SeekBar callbacks are empty because the custom seek bar reports through its own
     * listener in initSeekBar.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
