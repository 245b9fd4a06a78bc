package com.obsavel.videoeditor.activity;

import app.editor.adapter.ThemeFilterAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoCreator;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.bean.ExportNotifyBean;
import com.obsavel.videoeditor.entity.MediaClipEntity;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.CustomProgressDialog;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.MSeekbarNew;
import com.obsavel.videoeditor.view.HorizontalListView;
import com.obsavel.videoeditor.windowmanager.WindowHelper;
import download.DownloadListener;
import app.prefs2.ClipManager;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.MediaType;
import hl.productor.fxlib.VideoEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import app.audiomix.ExportNotifier;
import app.audiomix.FileManager;
import app.audiomix.FxManager;
import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import editor.render.MyView;
import app.util.DeviceUtil;
import app.util.ExportCrashUtil;
import util.FileUtil;

/**
 * Editor screen that drives preview, clip switching, trimming and export through message codes on
 * playHandler.
 */
public class EditorActivity extends BaseActivity
        implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener, DownloadListener, View.OnClickListener {

    public static int screenWidth;
    public static int screenHeight;
    public static int outputWidth = 0;
    public static int outputHeight = 0;
    /**
     * Static, so a suppression set here is shared by all editor instances until case 8 or 54
     * restores it.
     */
    public static boolean autoPlayEnabled = true;

    private LinearLayout toolLayout;
    private CustomProgressDialog loadingDialog;
    private int contestId;
    private int currentMode;
    private RadioGroup tabRadioGroup;
    private ImageView tabIndicator;
    private RadioGroup modeGroup;
    private ImageView modeIcon;
    private TextView titleText;
    private LinearLayout bottomBar;
    private RelativeLayout relativeLayout;
    private MSeekbarNew progressSeekBar;
    private TextView barLeftText;
    private TextView barRightText;
    private LinearLayout bottomBarLayout;
    private Button playButton;
    private HorizontalListView effectListView;
    private Button muteButton;
    private Button clipEditButton;
    private String editorMode;
    private Button addButton;
    private PlayerListener playerListener;
    private boolean isExportStarted;
    private boolean initialized;
    private Handler handler;
    public Context context;
    private boolean pendingRefresh;
    private boolean clipTypeFlag;
    private ThemeFilterAdapter effectAdapter;
    int glViewWidth;
    private Button bottomLeftButton;
    int glViewHeight;
    private boolean playAfterSeek;
    private boolean isResultPending;
    private int extraOffset;
    private HorizontalListView fxListView;
    private HorizontalListView voiceListView;
    private LinearLayout musicVolumeLayout;
    private HorizontalListView atmosphereListView;
    private TextView fxTimeText;
    private RelativeLayout timelineContainer;
    private SeekBar volumeSeekBar;

    public boolean isUpdatingMute = false;
    int exportState = 0;
    float startTime = 0.0F;
    boolean isModified = false;
    int startX = 0;
    int startY = 0;
    int selectedIndex = -1;
    Dialog exportDialog = null;
    SeekBar exportProgressBar = null;
    TextView exportProgressText = null;
    boolean isExportCancelled = false;
    boolean isExporting = false;
    private int editorState = 0;
    boolean hasPendingPlay = false;
    boolean isEditorReady = false;

    private AudioClipService audioClipService = null;
    private VoiceClipService voiceClipService = null;
    private FxSoundService fxSoundService = null;

    private int backgroundColorMode = 0;
    private MyView myView = null;
    private boolean firstThemeSelection = true;
    private float scaleFactor = 0.0F;
    private ClipManager clipManager = null;
    private MediaDatabase mediaDatabase = null;
    private MediaClip currentClip = null;
    private int exportVideoQuality = 0;
    private float currentPlayTime = 0.0F;
    private float lastPreparedTime = 0.0F;
    private float totalDuration = 0.0F;
    /**
     * -1 means no clip is tracked. Cases 5 and 27 replace it from the render time before indexing.
     */
    private int currentClipIndex = -1;
    private boolean needSeekVideo = false;
    private String projectName = "";
    private int ordinal = 0;
    private boolean isRefreshing = false;
    private ExportNotifier exportNotifier = null;
    private boolean restartFromTrim = false;
    private boolean isPlayerReady = false;
    private boolean pendingSeek = false;
    private Dialog tipDialog = null;

    /**
     * Created as a field, so it is bound to the activity's creating thread. Worker threads only
     * post back or flip flags.
     */
    @SuppressLint("HandlerLeak")
    private Handler playHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message is dropped until both the view and the clip manager exist.
            if (myView == null || clipManager == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // 播放结束
                    if (isResultPending) {
                        break;
                    }
                    resetGlViewAndShow();
                    currentPlayTime = 0;
                    currentClipIndex = -1;
                    // -1 first means "no clip", so the next progress tick treats whatever clip it
                    // finds as a switch.
                    setCurrentClipIndex(0, true);
                    progressSeekBar.setProgress(0.0f);
                    if (audioClipService != null) {
                        audioClipService.seekTo(0, false);
                    }
                    if (voiceClipService != null) {
                        voiceClipService.seekTo(0, false);
                    }
                    if (fxSoundService != null) {
                        fxSoundService.seekTo(0, false);
                    }
                    // One-shot flag. It is cleared before seeking, so only the first end after a
                    // trim restarts at the clip's trim start. currentClip must be set when it is
                    // true.
                    if (restartFromTrim) {
                        restartFromTrim = false;
                        // seek to clip start times
                        myView.seekToTime(0);
                        myView.seekVideo(currentClip.getTrimStartTime());
                    } else {
                        myView.resetPlayState();
                    }
                    break;
                case 3: {
                    // 進度條顯示
                    if (isResultPending) {
                        break;
                    }
                    Bundle timeData = msg.getData();
                    currentPlayTime = timeData.getFloat("cur_time");
                    totalDuration = timeData.getFloat("total_time");
                    // Audio services follow the renderer's time in milliseconds, not the bundle's
                    // cur_time. A render time of 2.345 s gives 2345.
                    currentMode = (int) (myView.getRenderTime() * 1000);
                    if (audioClipService != null) {
                        audioClipService.setPlayTime(currentMode);
                        audioClipService.syncClips(clipManager, currentMode);
                    }
                    if (voiceClipService != null) {
                        voiceClipService.setPlayTime(currentMode);
                    }
                    if (fxSoundService != null) {
                        fxSoundService.setPlayTime(currentMode);
                    }

                    // Within 50 ms of the end the label shows the total, so 9.97 s of a 10.0 s
                    // timeline reads as the full length.
                    if (((totalDuration - currentPlayTime) * 1000) < 50) {
                        barLeftText.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) (totalDuration * 1000)));
                    } else {
                        barLeftText.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) (currentPlayTime * 1000)));
                    }

                    progressSeekBar.setMax(totalDuration);
                    progressSeekBar.setProgress(currentPlayTime);

                    int clipIndex = Integer.valueOf(clipManager.getClipIndexByTime(currentPlayTime));
                    clipManager.setTimeUpdateFlag(false);
                    if (currentClipIndex != clipIndex) {
                        Logger.info("ClearVideoPath", "EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_UPDATE_CURRENT_TIME cur_clip_index:" + currentClipIndex
                                + "index:" + clipIndex + "fx_play_cur_time:" + currentPlayTime);
                        ArrayList<MediaClipEntity> clips = clipManager.getTimeline().getClips();

                        // Both indices are bounds-checked before get. After a reset to -1 the
                        // buffer release is skipped, but the index is still updated below.
                        if (currentClipIndex >= 0 && clips != null && clips.size() - 1 >= currentClipIndex
                                && clipIndex >= 0 && clips.size() - 1 >= clipIndex) {
                            try {
                                MediaClipEntity clipCur = clips.get(currentClipIndex);
                                MediaClipEntity clipNext = clips.get(clipIndex);
                                // 视频片段切换到图片片段
                                if (clipCur != null && clipNext != null
                                        && clipCur.type == MediaType.Video && clipNext.type == MediaType.Image) {
                                    myView.releaseVideoBuffers();
                                    myView.resetVideoFilePath();
                                }
                            } catch (IndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }
                        }
                        currentClipIndex = clipIndex;
                    }

                    MyView.log("handler", "index:" + clipIndex);
                    break;
                }
                case 4:
                    totalDuration = ((Float) msg.obj).floatValue();
                    barLeftText.setText(SystemUtility.getTimeMinSecNoMilliFormt(0));
                    barRightText.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) (totalDuration * 1000)));
                    progressSeekBar.setMax(totalDuration);
                    break;
                case 5: {
                    Bundle bundle = msg.getData();

                    // Clears the track layer before seeking so the drag position, not a selected
                    // clip, drives the preview.
                    myView.setTrackLayer(-1);
                    currentPlayTime = ((Float) msg.obj).floatValue();

                    int endTime = (int) (totalDuration * 1000);
                    int currentTime = (int) (currentPlayTime * 1000);

                    // Integer division on milliseconds snaps a drag near the start back to 0 when
                    // the position is under 1/50 of the total. For a 10 s timeline, 10000/150 = 66
                    // snaps 150 ms to 0, while 10000/250 = 40 keeps 250 ms. The zero check
                    // prevents division by zero.
                    if (currentTime != 0 && (endTime / currentTime) >= 50) {
                        currentPlayTime = 0;
                    }

                    if ((endTime - currentTime) < 50) {
                        barLeftText.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) (totalDuration * 1000)));
                    } else {
                        barLeftText.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) (currentPlayTime * 1000)));
                    }

                    myView.getRenderTime();
                    myView.seekToTime(currentPlayTime);
                    setPlayState(-1);

                    int clipIndex = Integer.valueOf(clipManager.getClipIndexByTime(currentPlayTime));
                    ArrayList<MediaClipEntity> list = clipManager.getTimeline().getClips();
                    if (list == null) {
                        break;
                    }
                    // A clip index of -1 is replaced from the render time before it is used as a
                    // list index.
                    if (currentClipIndex < 0) {
                        currentClipIndex = clipManager.getClipIndexByTime(myView.getRenderTime());
                    }
                    int size = list.size();
                    // Both indices must be inside the list. Otherwise the drag is shown on the
                    // labels and seeked, but no clip switch or resume happens.
                    if (currentClipIndex < size && clipIndex < size) {
                        MediaClipEntity clipCur = list.get(currentClipIndex);
                        MediaClipEntity clipNext = list.get(clipIndex);
                        Logger.info("EDITORACTIVITY", "cur_clip_index:" + currentClipIndex + ",index:" + clipIndex
                                + "clipCur.type=" + clipCur.type.toString());
                        // State 2 is an ongoing drag, so the seek-moving flag stays set. Any other
                        // state clears it 200 ms later instead of at once.
                        if (bundle.getInt("state") == 2) {
                            myView.setSeekMovingFlag(true);
                        } else if (playHandler != null) {
                            playHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (myView != null) {
                                        myView.setSeekMovingFlag(false);
                                    }
                                }
                            }, 200);
                        }

                        // While dragging inside the same clip before the video is prepared, only
                        // needSeekVideo is set so the prepared message (case 26) seeks later. This
                        // break also skips playAfterSeek and leaves isResultPending set.
                        if (!MediaPin.isVideoPrepared && (currentClipIndex == clipIndex)
                                && bundle.getInt("state") == 2) {
                            // 片段没有发生改变，当前为拖动进度条状态的时候，需要Seek时
                            needSeekVideo = true;
                            break;
                        }

                        if (currentClipIndex != clipIndex && clipCur.type == MediaType.Video
                                && clipNext.type == MediaType.Image) {
                            // 视频片段切换到图片片段
                            myView.releaseVideoBuffers();
                            myView.resetVideoFilePath();
                        } else if (currentClipIndex == clipIndex && clipCur.type == MediaType.Video) {
                            float vStartTime = clipCur.trimStartTime;
                            // Maps timeline time to a position inside the source video. At
                            // timeline 12.5 s, with the clip starting at 10.0 s and trimmed from
                            // 3.0 s, the seek is 12.5 - 10.0 + 3.0 = 5.5 s, sent as 5500 ms.
                            float seekTime = currentPlayTime - clipCur.gVideoClipStartTime + vStartTime;
                            Logger.info("Seek", "seek FX_STATE_PLAY_DRAG_PROGRESS seekTime=" + seekTime);
                            myView.seekVideo((int) (seekTime * 1000));
                        }
                        if (currentClipIndex != clipIndex) {
                            Logger.info("ClearVideoPath", "FX_STATE_PLAY_DRAG_PROGRESS cur_clip_index:"
                                    + currentClipIndex + " index" + clipIndex);
                            // When the clip changes, the playing video is stopped. A next video
                            // clip gets needSeekVideo so case 26 seeks it once prepared.
                            MediaPin.stopVideoStatic();
                            if (clipNext.type == MediaType.Video) {
                                // 拖动进度条时，重置视频文件路径
                                needSeekVideo = true;
                                Logger.info("ClearVideoPath", "FX_STATE_PLAY_DRAG_PROGRESS MyView.resetVideoFilePath");
                                myView.resetVideoFilePath();
                            } else {
                                myView.checkMuteState();
                            }
                            currentClipIndex = clipIndex;
                            setCurrentClipIndex(clipIndex, true);
                        }

                        // One-shot resume after a drag. Audio services start only when more than
                        // 0.1 s remains, so a drop at 19.95 s of a 20 s timeline does not start
                        // them.
                        if (playAfterSeek) {
                            playAfterSeek = false;
                            myView.togglePlay();
                            myView.resumeVideoClips();
                            if (currentPlayTime < totalDuration - 0.1f) {
                                startClipServices();
                            }
                        }

                        // This is the only place isResultPending is cleared, and only when both
                        // clip indices are inside the list. Until then cases 0, 3, 26 and 27
                        // ignore their messages.
                        isResultPending = false;
                    }
                    break;
                }
                case 6: {
                    // arg1 is 1 for selections posted by the handler itself and 0 for user clicks.
                    // Only clicks move the track layer, reset the path and seek the timeline.
                    int auto = msg.arg1;
                    int index = (Integer) msg.obj;

                    ArrayList<MediaClipEntity> list = clipManager.getTimeline().getClips();
                    if (list == null || list.size() <= 0) {
                        break;
                    }
                    // An index past the end wraps to the first clip. An empty or missing list
                    // ignores the message.
                    if (index >= list.size()) {
                        index = 0;
                    }
                    Logger.info("ClearVideoPath", "FX_STATE_PLAY_CLICK_CLIPS cur_clip_index:" + currentClipIndex
                            + " index:" + index + " auto:" + auto);
                    // Compared before currentClipIndex is overwritten. Clicking the clip that is
                    // already current keeps its video path.
                    boolean same = currentClipIndex == index;
                    currentClipIndex = index;
                    MediaClipEntity clipCur = list.get(currentClipIndex);
                    if (auto == 0) {
                        myView.setTrackLayer(1);
                    }

                    if (clipCur.type == MediaType.Video) {
                        if (auto == 0) {
                            needSeekVideo = true;
                            Logger.info("ClearVideoPath", "FX_STATE_PLAY_CLICK_CLIPS MyView.resetVideoFilePath");
                            if (!same) {
                                myView.resetVideoFilePath();
                            }
                        }
                        float trimStartTime = clipCur.trimStartTime;
                        if (trimStartTime == 0) {
                            myView.seekVideo((int) clipCur.gVideoClipStartTime);
                        } else {
                            float seekTime = currentPlayTime - clipCur.gVideoClipStartTime + trimStartTime;
                            myView.seekVideo((int) (seekTime * 1000));
                        }
                    } else {
                        myView.releaseVideoBuffers();
                        if (auto == 0) {
                            myView.resetVideoFilePath();
                        }
                        myView.checkMuteState();
                    }

                    if (auto == 0) {
                        myView.seekToTime(clipManager.getClipSeekTime(index));
                    }

                    // Read back after the optional seek so later drags and ticks start from the
                    // rendered position.
                    currentPlayTime = myView.getRenderTime();
                    setCurrentClipIndex(index, auto == 1);
                    clipManager.setClipClickedFlag(true);
                    refreshClipIndex(currentClipIndex);
                    break;
                }
                case 7: {
                    Bundle bundle = msg.getData();
                    int position = bundle.getInt("position");
                    bundle.getString("path");
                    clipManager.updateClip(position, true);
                    refreshVideoLayout();
                    break;
                }
                case 8:
                    // Reset requests are dropped until the player is ready. Once an export has
                    // started, the handler returns without touching the database.
                    if (!isPlayerReady) {
                        break;
                    }
                    if (isExportStarted) {
                        return;
                    }
                    // The watermark sticker is removed before reloading, so the preview is built
                    // without it.
                    mediaDatabase.deleteWaterMarkSticker("WaterMark");
                    clipManager.setMediaDatabase(mediaDatabase);
                    clipManager.reload(true, 0);
                    Logger.info("FX_STATE_PLAY_RESET_MEDIABASE",
                            String.format("!isExporting=%s,canAutoPlay=%s,!myView.isPlaying()=%s",
                                    Boolean.toString(!isExporting), Boolean.toString(autoPlayEnabled),
                                    Boolean.toString(!myView.isPlaying()))
                                    + "@"
                                    + Boolean.toString(
                                            !isExporting && autoPlayEnabled && !myView.isPlaying()));

                    if (!isExporting && autoPlayEnabled && !myView.isPlaying()) {
                        // isPlaying() is false in this branch, so togglePlayback is always called
                        // with false here.
                        togglePlayback(myView.isPlaying(), true);
                    }
                    // Auto-play is suppressed only for the reload that follows a cleared flag (see
                    // case 18). It is turned back on afterwards.
                    autoPlayEnabled = true;
                    if (playHandler != null) {
                        // After 200 ms, re-selects the clip under the current time as an automatic
                        // selection (arg1 = 1). The user's track layer and playhead stay as they
                        // are.
                        playHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Message message = new Message();
                                message.what = 6;
                                message.obj = Integer.valueOf(clipManager.getClipIndexByTime(currentPlayTime));
                                message.arg1 = 1;
                                if (playHandler != null) {
                                    playHandler.sendMessage(message);
                                }
                            }
                        }, 200);
                    }
                    break;
                case 9:
                    if (!isPlayerReady) {
                        break;
                    }
                    if (isExportStarted) {
                        return;
                    }
                    if (loadingDialog == null) {
                        loadingDialog = CustomProgressDialog.createProgressDialog(EditorActivity.this);
                    }
                    showLoadingDialog();

                    // The themed reload runs off the handler thread behind the loading dialog.
                    // isRefreshing is reset from that worker thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            stopAudioServices();
                            mediaDatabase.deleteWaterMarkSticker("WaterMark");
                            clipManager.setMediaDatabase(mediaDatabase);
                            clipManager.reloadWithTheme(true, 0, true);
                            isRefreshing = false;
                        }
                    }).start();
                    break;
                case 10:
                    Logger.info("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_SET_FILTER_EFFECT");
                    if (playHandler != null) {
                        playHandler.sendEmptyMessage(8);
                    }
                    break;
                case 11:
                    Logger.info("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_SET_TRANS_EFFECT");
                    if (playHandler != null) {
                        playHandler.sendEmptyMessage(8);
                    }
                    break;
                case 18:
                    // The flag is cleared before the reset so the reload triggered by this insert
                    // does not start playback. Case 8 sets it back to true.
                    autoPlayEnabled = false;
                    Logger.info("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_INSERT_OLD_CLIP");
                    if (playHandler != null) {
                        playHandler.sendEmptyMessage(8);
                    }
                    break;
                case 19:
                    Logger.info("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_HIDE_RECORD_UI");
                    playHandler.sendEmptyMessage(8);
                    break;
                case 20:
                    Logger.info("showExportDialog", "showExportDialog---22222");
                    isExportCancelled = false;
                    isExporting = true;
                    // Services are unbound and playback is paused first. Case 21 is sent as a
                    // separate message, so it runs after this one finishes.
                    unbindAllServices();

                    if (myView.isPlaying()) {
                        togglePlayback(myView.isPlaying(), true);
                    }
                    if (playHandler != null) {
                        playHandler.sendEmptyMessage(21);
                    }
                    break;
                case 21:
                    Logger.info("showExportDialog", "showExportDialog---11111");
                    // Mode 4 hands the project to ShareActivity without the progress dialog. All
                    // other modes show the dialog first.
                    if (VideoCreator.getExportMode() != 4) {
                        showExportDialog();
                    }
                    if (VideoCreator.getExportMode() == 4) {
                        isExportStarted = true;
                        Intent intent = new Intent(EditorActivity.this, ShareActivity.class);
                        intent.putExtra("serializableImgData", mediaDatabase);
                        intent.putExtra("glViewWidth", glViewWidth);
                        intent.putExtra("glViewHeight", glViewHeight);
                        intent.putExtra("exportvideoquality", exportVideoQuality);
                        intent.putExtra("exporttype", "4");
                        intent.putExtra("videoLength",
                                SystemUtility.getTimeMinSecFormt((int) (totalDuration * 1000)));
                        intent.putExtra("exportVideoTotalTime", totalDuration);
                        intent.putExtra("tag", 2);
                        intent.putExtra("contest_id", contestId);
                        intent.putExtra("isClip1080p", clipTypeFlag);
                        intent.putExtra("name", projectName);
                        intent.putExtra("ordinal", ordinal);
                        intent.putExtra("editor_mode", editorMode);

                        VideoEditorApplication.maxThreads = 0;
                        startActivity(intent);
                    } else if (VideoCreator.getExportMode() == 0) {
                        // Export data is saved on the worker before each mode starts work. Case 24
                        // and the draft success path clear it with clearExportState.
                        if (myView != null) {
                            myView.prepareExport();
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ExportCrashUtil.getInstance().saveExportData(myView.getMediaDatabase(), 2);
                                VideoCreator.exportVideo(VideoEditorApplication.getInstance(),
                                        FileManager.getDefaultVideoOutputDir(), FileManager.getEncodeFilePath(), 100,
                                        projectName);
                            }
                        }).start();
                    } else if (VideoCreator.getExportMode() == 3) {
                        if (myView != null) {
                            myView.prepareExport();
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ExportCrashUtil.getInstance().saveExportData(myView.getMediaDatabase(), 1);
                                myView.beginOutput(exportVideoQuality,
                                        myView.getRenderView().getWidth(),
                                        myView.getRenderView().getHeight());
                            }
                        }).start();
                    } else if (VideoCreator.getExportMode() == 2) {
                        // 草稿模式：直接复制第一个片段作为导出文件
                        MediaClip firstClip = (MediaClip) mediaDatabase.getClipArray().get(0);
                        if (firstClip != null) {
                            // The no-argument Handler binds to this handler thread's looper, so
                            // copy progress and completion run there, not on the copy thread.
                            Handler copyHandler = new Handler() {
                                @Override
                                public void handleMessage(Message message) {
                                    switch (message.what) {
                                        case 0:
                                            Bundle bundle = message.getData();
                                            // The multiplication is done in long before the cast,
                                            // so byte counts above 2 GB do not overflow. For
                                            // 3,000,000 of 12,000,000 bytes this gives 25. "total"
                                            // must be non-zero.
                                            int progress = (int) (bundle.getLong("progress") * 100L
                                                    / bundle.getLong("total"));
                                            exportProgressBar.setProgress(progress);
                                            exportProgressBar.setMax(100);
                                            break;
                                        case 1:
                                            Intent intent = new Intent();
                                            intent.setClass(context, ShareActivity.class);
                                            intent.putExtra("path", VideoCreator.outputPath);
                                            intent.putExtra("exporttype", "2");
                                            intent.putExtra("date", mediaDatabase);
                                            intent.putExtra("isDraft", true);
                                            intent.putExtra("enableads", true);
                                            intent.putExtra("export2share", false);
                                            intent.putExtra("tag", 1);
                                            intent.putExtra("contest_id", contestId);
                                            intent.putExtra("isClip1080p", clipTypeFlag);
                                            intent.putExtra("name", projectName);
                                            intent.putExtra("ordinal", ordinal);
                                            intent.putExtra("editor_mode", editorMode);
                                            VideoEditorApplication.maxThreads = 0;
                                            if (true == FxConfig.cropEnabled) {
                                                myView.getRenderView().setVisibility(View.INVISIBLE);
                                            }
                                            myView.releaseBackgroundView();
                                            startActivity(intent);
                                            MyView.outputMode = false;
                                            MyView.outputBegun = false;
                                            FxConfig.exportEnabled = false;
                                            Logger.info("EditorActivity", "Set MyView.outPutMode----2 = " + MyView.outputMode);
                                            isExporting = false;
                                            ExportCrashUtil.getInstance().clearExportState();
                                            if (exportDialog != null && exportDialog.isShowing()) {
                                                exportDialog.dismiss();
                                            }
                                            exportDialog = null;
                                            finish();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            };
                            String path = firstClip.path;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    ExportCrashUtil.getInstance().saveExportData(myView.getMediaDatabase(), 3);
                                    String outputDir = FileManager.getDefaultVideoOutputDir();
                                    // The output path is written to VideoCreator.outputPath on the
                                    // worker thread before copying starts. The success branch on
                                    // the handler thread reads it from there.
                                    String outputTempPath = VideoCreator.outputPath = outputDir
                                            + FileManager.generateOutputFileName(EditorActivity.this, ".mp4", projectName);
                                    if (FileUtil.copyFileWithHandler(path, outputTempPath, copyHandler)) {
                                        copyHandler.sendEmptyMessage(1);
                                    } else {
                                        copyHandler.sendEmptyMessage(2);
                                    }
                                }
                            }).start();
                        }
                    }
                    break;
                case 22: {
                    // Progress messages that arrive after export has ended are ignored.
                    if (!isExporting) {
                        break;
                    }
                    Bundle exportInfo = msg.getData();
                    exportState = exportInfo.getInt("state");
                    int progress = exportInfo.getInt("progress");
                    ExportCrashUtil.getInstance().saveExportingProgress("" + progress);
                    if (exportProgressBar != null && exportProgressText != null) {
                        exportProgressBar.setProgress(progress);
                        exportProgressText.setText(getResources()
                                .getString(R.string.export_output_title) + String.format("   %d/100", progress));
                    }
                    // 合成阶段提示
                    if (1 == exportState) {
                        if (exportProgressText != null) {
                            exportProgressText.setText(R.string.export_output_muxer_tip);
                        }
                    }
                    // The notification is only sent when cropEnabled is set. The notifier is
                    // created on first use and reused by cases 23 and 24.
                    if (FxConfig.cropEnabled) {
                        ExportNotifyBean exportNotifyBean = new ExportNotifyBean();
                        exportNotifyBean.title = getResources().getString(R.string.app_name);
                        exportNotifyBean.progress = progress;
                        exportNotifyBean.speedStr = "";
                        exportNotifyBean.exportInfo = "";
                        if (1 == exportState && exportProgressText != null) {
                            exportProgressText.setText(R.string.export_output_muxer_tip);
                            exportNotifyBean.tip = getString(R.string.export_output_muxer_tip);
                        } else if (exportState == 0) {
                            exportNotifyBean.tip = getString(R.string.export_output_title);
                        }
                        if (exportNotifier == null) {
                            exportNotifier = new ExportNotifier(EditorActivity.this);
                        }
                        exportNotifier.sendExportNotification(exportNotifyBean, false);
                    }
                    break;
                }
                case 23:
                    MyView.outputMode = false;
                    MyView.outputBegun = false;
                    FxConfig.exportEnabled = false;
                    Logger.info("EditorActivity", "Set MyView.outPutMode----4 = " + MyView.outputMode);
                    isExporting = false;
                    currentPlayTime = 0;
                    if (exportDialog != null && exportDialog.isShowing()) {
                        exportDialog.dismiss();
                    }
                    exportDialog = null;
                    if (FxConfig.cropEnabled && exportNotifier != null) {
                        exportNotifier.sendExportNotification(null, true);
                    }
                    // Cancelling restores the preview's screen size from the static output size,
                    // then case 24 finishes cleanup on its cancelled branch.
                    FxManager.setScreenSize(outputWidth, outputHeight);
                    isExportCancelled = true;
                    if (playHandler != null) {
                        playHandler.sendEmptyMessage(24);
                    }
                    break;
                case 24:
                    MyView.outputMode = false;
                    MyView.outputBegun = false;
                    FxConfig.exportEnabled = false;
                    Logger.info("EditorActivity", "Set MyView.outPutMode----5 = " + MyView.outputMode);
                    isExporting = false;
                    ExportCrashUtil.getInstance().clearExportState();
                    VideoEncoder.ReleaseEncodingBuffer();
                    Logger.info("showExportDialog", "showExportDialog---00000");
                    // The dismiss is skipped while the activity is finishing, but the reference is
                    // always dropped.
                    if (exportDialog != null && exportDialog.isShowing() && !isFinishing()) {
                        Logger.info("showExportDialog", "showExportDialog---aaaaa");
                        exportDialog.dismiss();
                    }
                    exportDialog = null;
                    // A cancelled export deletes the partial output file and reloads the preview
                    // through case 8.
                    if (isExportCancelled) {
                        currentPlayTime = 0;
                        myView.resetPlayState();
                        FileUtil.removeFile(VideoCreator.outputPath);
                        isExportCancelled = false;
                        Logger.info("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_VIDEO_EXPORT_END");
                        if (playHandler != null) {
                            playHandler.sendEmptyMessage(8);
                        }
                    } else {
                        if (FxConfig.cropEnabled && exportNotifier != null) {
                            ExportNotifyBean exportNotifyBean = new ExportNotifyBean();
                            exportNotifyBean.title = getResources().getString(R.string.app_name);
                            exportNotifyBean.progress = 100;
                            exportNotifyBean.speedStr = "";
                            exportNotifyBean.exportInfo = "";
                            exportNotifyBean.tip = getResources()
                                    .getString(R.string.export_output_complete);
                            exportNotifyBean.clsName = "activity.ShareActivity";
                            exportNotifier.sendExportNotification(exportNotifyBean, false);
                        }
                        // record render rate
                        if (MyView.renderRate > 5 && FxConfig.isHardwareSupported(context)) {
                            HashMap<String, String> eventMap = new HashMap<String, String>();
                            eventMap.put("appver", DeviceUtil.getVersionName(context));
                            eventMap.put("rate", "1-" + MyView.renderRate);
                            eventMap.put("passtime", "" + MyView.passedTime);
                            eventMap.put("outwh", MyView.outputVideoWidth + "*" + MyView.outputVideoHeight);
                            eventMap.put("phonewh", screenWidth + "*" + screenHeight);
                            eventMap.put("os:", "" + DeviceUtil.getSdkVersion());
                            eventMap.put("cpuname", DeviceUtil.getCpuName());
                            eventMap.put("cpunum", "" + DeviceUtil.getCpuCoreCount());
                            eventMap.put("cpufreq", DeviceUtil.getMaxCpuFreq());
                            eventMap.put("model", DeviceUtil.getModel());
                            WindowHelper.reportEventWithValue(context, "EXPORT_VIDEO_SPEED_INFO", eventMap.toString());
                        }

                        // The second argument is true only when the project has a name.
                        VideoEditorApplication.getInstance().addVideoToDb(VideoCreator.outputPath,
                                !TextUtils.isEmpty(projectName), ordinal, "");
                        Intent intent = new Intent();
                        intent.setClass(context, ShareActivity.class);
                        intent.putExtra("path", VideoCreator.outputPath);
                        intent.putExtra("exporttype", "3");
                        intent.putExtra("serializableImgData", mediaDatabase);
                        intent.putExtra("tag", 1);
                        intent.putExtra("isDraft", true);
                        intent.putExtra("enableads", true);
                        intent.putExtra("export2share", true);
                        intent.putExtra("contest_id", contestId);
                        intent.putExtra("isClip1080p", clipTypeFlag);
                        intent.putExtra("name", projectName);
                        intent.putExtra("ordinal", ordinal);
                        intent.putExtra("editor_mode", editorMode);
                        VideoEditorApplication.maxThreads = 0;
                        startActivity(intent);
                        ((Activity) context).finish();
                        if (true == FxConfig.cropEnabled) {
                            myView.getRenderView().setVisibility(View.INVISIBLE);
                        }
                        myView.releaseBackgroundView();
                        VideoCreator.outputPath = null;
                    }
                    break;
                case 25:
                    clipManager.applyMediaDatabase(mediaDatabase);
                    break;
                case 26: {
                    if (isResultPending) {
                        break;
                    }
                    boolean seekComplete = msg.getData().getBoolean("state");
                    // Drops a repeated prepared event when no seek is pending, the play time has
                    // not moved since the last one, and the event is not a seek completion.
                    // Without this check each duplicate would seek and resume again.
                    if (!needSeekVideo && lastPreparedTime == currentPlayTime && !seekComplete) {
                        Logger.info("Seek", "prepared: break; fx_play_cur_time:" + currentPlayTime);
                        break;
                    }
                    lastPreparedTime = currentPlayTime;
                    int clipIndex = clipManager.getClipIndexByTime(myView.getRenderTime());
                    ArrayList<MediaClipEntity> list = clipManager.getTimeline().getClips();

                    Logger.info("ClearVideoPath",
                            "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:" + clipIndex);

                    if (list == null || list.size() == 0) {
                        break;
                    }
                    MediaClipEntity clipCur1 = list.get(clipIndex);
                    if (clipCur1.type != MediaType.Image) {
                        // Same mapping as the drag seek. With timeline 12.5 s, clip start 10.0 s
                        // and trim 3.0 s, local_time is 5.5 s.
                        float local_time = currentPlayTime - clipCur1.gVideoClipStartTime + clipCur1.trimStartTime;
                        Logger.info("Seek", "prepared: fx_play_cur_time:" + currentPlayTime + " clipCur1.gVideoClipStartTime:"
                                + clipCur1.gVideoClipStartTime + " clipCur1.trimStartTime:" + clipCur1.trimStartTime);
                        Logger.info("Seek", "prepared: local_time:" + local_time + " needSeekVideo:" + needSeekVideo);
                        if (clipCur1.trimStartTime > 0 || needSeekVideo) {
                            // Seeks only past the first 0.1 s of source time unless a seek was
                            // requested. The extra 10 ms turns 5.5 s into 5510 ms.
                            if ((local_time > 0.1 || needSeekVideo) && playHandler != null) {
                                // A delay of 0 queues the seek behind the current message instead
                                // of running it inside this switch.
                                playHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Logger.info("Seek",
                                                "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                                        if (myView == null) {
                                            return;
                                        }
                                        myView.seekVideo(((int) (local_time * 1000)) + 10);
                                    }
                                }, 0);
                            }
                            // needSeekVideo is cleared here even if no seek was posted, so one
                            // request is used by at most one prepared event.
                            needSeekVideo = false;
                        }

                        if (playHandler != null) {
                            playHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (myView == null) {
                                        return;
                                    }
                                    myView.resumeVideoClips();
                                }
                            }, 0);
                        }
                    }
                    break;
                }
                case 27: {
                    // FX_STATE_PLAY_VIDEO_SEEK_COMPLETE
                    if (isResultPending) {
                        break;
                    }
                    // As in case 5, -1 or an index past the list end is replaced from the render
                    // time before use.
                    if (currentClipIndex < 0) {
                        currentClipIndex = clipManager.getClipIndexByTime(myView.getRenderTime());
                    }
                    int seek_complete_time = msg.getData().getInt("cur_time_seek_complete");

                    ArrayList<MediaClipEntity> list = clipManager.getTimeline().getClips();
                    if (list == null || list.size() == 0) {
                        break;
                    }
                    if (currentClipIndex >= list.size()) {
                        currentClipIndex = clipManager.getClipIndexByTime(myView.getRenderTime());
                    }
                    float trimStartTime = list.get(currentClipIndex).trimStartTime;

                    // Converts the completed source position back to timeline time. For clip start
                    // 10.0 s, 5500 ms and trim 3.0 s this gives 10.0 + (5.5 - 3.0) = 12.5 s.
                    float new_time_float = clipManager.getClipStartTime(currentClipIndex)
                            + (seek_complete_time / 1000.f - trimStartTime);

                    Logger.info("Seek", "seek FX_STATE_PLAY_VIDEO_SEEK_COMPLETE seek_complete=" + seek_complete_time + " trimStartTime=" + trimStartTime + " new_time_float=" + new_time_float);
                    break;
                }
                case 29: {
                    Logger.info("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_VIDEO_TRIM_OK");
                    String btnStr = msg.getData().getString("state");
                    // The reload (case 8) is queued before the posted runnable, so the play or
                    // exit step runs on the reloaded timeline.
                    if (playHandler != null) {
                        playHandler.sendEmptyMessage(8);
                    }
                    if ("play".equals(btnStr)) {
                        if (playHandler != null) {
                            playHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    myView.setTrackLayer(1);
                                    myView.seekToTime(startTime);
                                    myView.togglePlay();
                                    unbindAllServices();
                                }
                            });
                        }
                    } else if ("exit".equals(btnStr) && playHandler != null) {
                        playHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                myView.resetVideoFilePath();
                                myView.setTrackLayer(-1);
                                myView.seekToTime(0);
                            }
                        });
                    }
                    break;
                }
                case 30: {
                    Bundle data = msg.getData();
                    int trim_start_time = data.getInt("trim_start_time");
                    int trim_end_time = data.getInt("trim_end_time");
                    int trim_select_thumb = data.getInt("trim_select_thumb");
                    // Playback is paused and buffers released before seeking, so the trim preview
                    // shows a still frame.
                    if (myView != null && myView.isPlaying()) {
                        myView.pause();
                        myView.releaseVideoBuffers();
                        playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                        bottomBarLayout.setVisibility(View.VISIBLE);
                    }
                    Logger.info("Seek", "seek FX_STATE_PLAY_VIDEO_TRIM_UPDATE_INFO trim_select_thumb=" + trim_select_thumb);
                    // Thumb 0 is the trim start and thumb 1 is the trim end. Both values are
                    // passed to seekVideo in milliseconds as received.
                    if (trim_select_thumb == 0) {
                        Logger.info("Seek", "seek FX_STATE_PLAY_VIDEO_TRIM_UPDATE_INFO seekTime=" + trim_start_time);
                        myView.seekVideo(trim_start_time);
                    } else if (trim_select_thumb == 1) {
                        Logger.info("Seek", "seek FX_STATE_PLAY_VIDEO_TRIM_UPDATE_INFO seekTime=" + trim_end_time);
                        myView.seekVideo(trim_end_time);
                    }
                    break;
                }
                case 37:
                    saveProjectAsync();
                    break;
                case 38:
                    onPlaybackTick(10);
                    break;
                case 40:
                    // One-shot seek. A non-negative arg1 is in milliseconds, for example 2500
                    // gives 2.5 s. A negative arg1 uses the current clip's start time.
                    if (pendingSeek) {
                        int seekMs = msg.arg1;
                        float time = seekMs >= 0 ? seekMs / 1000.0f : clipManager.getClipStartTime(currentClipIndex);
                        myView.seekToTime(time);
                        pendingSeek = false;
                    }
                    break;
                case 41:
                    onPlaybackTick(12);
                    break;
                case 42:
                    Logger.info("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_SET_THEME_EFFECT");
                    if (playHandler != null) {
                        playHandler.sendEmptyMessage(8);
                    }
                    break;
                case 44:
                    // Guards against re-entry while mute state is being applied. This case always
                    // clears the database's mute flag.
                    if (!isUpdatingMute && clipManager != null) {
                        isUpdatingMute = true;
                        mediaDatabase.isVideosMute = false;
                        clipManager.updateVideoMute(mediaDatabase);
                        isUpdatingMute = false;
                    }
                    break;
                case 45:
                    resizeGlView(true);
                    break;
                case 46:
                case 47:
                    // Only one of the full-screen or fit-center refreshes runs at a time.
                    // isRefreshing is reset by the worker (47) or by case 54 (46).
                    if (isRefreshing || clipManager == null) {
                        break;
                    }
                    isRefreshing = true;
                    if (msg.what == 47) {
                        if (loadingDialog == null) {
                            loadingDialog = CustomProgressDialog.createProgressDialog(EditorActivity.this);
                        }
                        showLoadingDialog();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                clipManager.applyFullScreen(mediaDatabase);
                                isRefreshing = false;
                            }
                        }).start();
                    } else {
                        // Fit center runs on the handler thread and then reports through case 54
                        // with value 8.
                        clipManager.applyFitCenter(mediaDatabase);
                        Message currentMessage = new Message();
                        currentMessage.what = 54;
                        currentMessage.obj = 8;
                        if (playHandler != null) {
                            playHandler.sendMessage(currentMessage);
                        }
                    }
                    break;
                case 54: {
                    int value = (Integer) msg.obj;
                    // Values 0, 8 and 10 refresh the edit state and resume. Value 8 skips the
                    // preview views. Other values leave isRefreshing set.
                    if (value == 0 || value == 8 || value == 10) {
                        if (value != 8) {
                            refreshPreviewViews();
                        }
                        refreshEditState();
                        if (!isExporting && autoPlayEnabled && !myView.isPlaying()) {
                            togglePlayback(myView.isPlaying(), true);
                        }
                        autoPlayEnabled = true;
                        if (playHandler != null) {
                            playHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Message message = new Message();
                                    message.what = 6;
                                    message.obj = Integer.valueOf(clipManager.getClipIndexByTime(currentPlayTime));
                                    message.arg1 = 1;
                                    if (playHandler != null) {
                                        playHandler.sendMessage(message);
                                    }
                                }
                            }, 200);
                        }
                        isRefreshing = false;
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
}
