/*
 * Hosts the sound-effect editing screen. It receives a MediaDatabase from the editor through the
 * intent, builds an OpenGL preview (MyView) and a ClipManager the first time the window gains
 * focus, and lets the user place, trim, delete and balance audio entries on a VoiceTimelineView.
 * Playback of those entries runs in a bound VoiceClipService that is handed the database's voice
 * list and kept in step with the preview through PreviewHandler messages. Timeline callbacks,
 * button clicks and the volume seek bar change SoundEntity objects inside the shared database,
 * then post message 44 so the clip manager reapplies sound settings. On leaving, finishWithResult
 * either keeps the edits or restores a deep copy of the voice list taken in onCreate, and returns
 * the database to EditorActivity with result code 6.
 */
package com.obsavel.videoeditor.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.entity.MediaClipEntity;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.tool.BubbleTip;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.RecordHelper;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.ThemeTitleGuidePopup;
import com.obsavel.videoeditor.tool.VoiceTimelineView;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.MediaType2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.prefs2.ClipManager;
import app.audiomix.EditorSettings;
import app.audiomix.FxManager;
import editor.render.MyView;
import app.util.DialogUtils;
import util.FileUtil;
import app.util.ObjectCopier;
import app.util.PermissionUtil;
import app.util.Stats;

import org.json.JSONObject;
import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.VideoEditData;

/**
 * Implements the timeline listener so that touch, scroll, selection and edge-drag events from
 * VoiceTimelineView arrive here, and the seek bar listener for the split between video volume and
 * music volume.
 */
public class ConfigSoundEffectActivity extends BaseActivity implements VoiceTimelineView.TimelineListener,
        SeekBar.OnSeekBarChangeListener {
    /**
     * Display width in pixels, set in onCreate; initViews uses it as the preview container's
     * height, so with a full-width container the preview area is square.
     */
    public static int screenWidth = 0;
    /**
     * Preview size taken from the intent extras glWidthEditor and glHeightEditor, falling back to
     * the last measured glViewWidth and glViewHeight; changeGlViewSizeDynamic sizes MyView,
     * FxManager and the common preview frame with these.
     */
    public static int glWidthEditor = 0;
    public static int glHeightEditor = 0;
    /**
     * Shared with exportHandler: currentProgress keeps the last clamped export progress, and
     * isAborting suppresses progress display and the finish branch while message 8 waits for
     * transcoding to stop.
     */
    public static int currentProgress = 0;
    public static boolean isAborting = false;
    /**
     * Measured GL view size; it is static, so a later instance reads the previous one's value as
     * its intent default, and finishWithResult returns it to the editor as glWidthConfig and
     * glHeightConfig.
     */
    private static int glViewWidth = 0;
    private static int glViewHeight = 0;
    /**
     * Checked by message 44; while it is true the handler skips reapplying sound settings.
     */
    public boolean volumeUpdateBlocked = false;
    /**
     * Clip index seen by the previous time update; starting at -1 makes the first update count as
     * a clip change, but the bounds check needs lastClipIndex >= 0, so no buffers are touched on
     * that first pass.
     */
    int lastClipIndex = -1;
    ProgressBar progressBar = null;
    TextView progressText = null;
    /**
     * Set in onPause when the preview was playing and consumed once in onResume, which restarts
     * video and voice after 800 ms.
     */
    boolean shouldResumePlay = false;
    int recordPosition;
    /**
     * Guards the one-time construction of the GL view in onWindowFocusChanged; later focus changes
     * only update isWindowFocused.
     */
    boolean isFirstFocus = true;
    /**
     * When an export finishes, exportHandler copies tempAudioPath over audioPath and passes
     * audioPath on; an abort deletes tempAudioPath instead.
     */
    String audioPath;
    String tempAudioPath;
    private MediaDatabase mediaDatabase;
    private SoundEntity curSoundEntity;
    private FrameLayout previewContainer;
    private Button previewButton;
    private Button muteButton;
    private int savedVideoVolume = 0;
    private TextView lengthText;
    private TextView seekText;
    private VoiceTimelineView timelineView;
    private ImageButton addMusicButton;
    private ImageButton deleteMusicButton;
    private ImageButton editMusicButton;
    private Button changeVoiceButton;
    private Button addAudioButton;
    private LinearLayout volumeSeekLayout;
    private TextView videoVolumeText;
    private ImageView musicVolumeLabel;
    private TextView musicVolumeText;
    private SeekBar volumeSeekBar;
    private int totalDurationMsec = 0;
    /**
     * Deep copy of the voice list taken in onCreate before any edit; finishWithResult puts it back
     * into the database when the user leaves without saving.
     */
    private ArrayList<SoundEntity> originalVoiceList;
    /**
     * Non-null only between onServiceConnected and unbindVoiceService or a disconnect; every
     * caller checks it, and playVoice binds again when it is null.
     */
    private VoiceClipService voiceService = null;
    private RelativeLayout glViewContainer;
    private FrameLayout previewContainerCommon;
    private Button durationSelectionButton;
    private MyView myView;
    private ClipManager clipManager;
    private Handler previewHandler;
    /**
     * Compared with 2458, which the handler logs as RECORD_ING, and 2459, logged as RECORD_DONE.
     * While it equals 2458 the preview taps, the play button and seekToTime do nothing, and
     * updateSoundControls shows the add button as selected.
     */
    private int recordState = 2457;
    private int recordTime = 0;
    /**
     * Milliseconds by which each 2458 message asks the timeline to extend the clip being recorded.
     */
    private int recordTickMsec = 100;
    private int recordStartTime = 0;
    /**
     * Wall-clock start of a recording; the 2459 handler subtracts it from the current time to get
     * the recorded length passed to finishRecording.
     */
    private long recordStartMillis = 0;
    /**
     * When true, stopRecord pauses the preview and unmutes its video on the next loop pass, then
     * clears the flag.
     */
    private boolean isMutedForRecord = false;
    /**
     * Playback position handed over by the editor, in seconds and clip index; it becomes the
     * initial render time, seek range, video seek and cursor position.
     */
    private float editorRenderTime = 0;
    private int editorClipIndex = 0;
    /**
     * Delay before the "too short" bubble tip appears, read from resources in onCreate.
     */
    private int popupDelayTime = 0;
    /**
     * The first time-update message forces a selection at the cursor so the controls match the
     * entry under it even when the preview is not playing.
     */
    private boolean isFirstUpdate = true;
    private Handler timelineHandler;
    /**
     * Set when an entry is deleted, trimmed, recorded or added; onBackPressed shows the save
     * dialog only when it is true.
     */
    private Boolean isChanged = false;
    private boolean isRecordStopping = false;
    /**
     * Becomes true when the cursor is scrolled with no current entry or outside it;
     * onSeekRequested then locks the timeline and hides the volume row, and the add, edit and
     * picker-result paths reset it to false.
     */
    private boolean isDragOutTimeline = false;
    /**
     * Toggled by the edit button to switch between showing the edit button and showing the delete
     * button.
     */
    private boolean isEditMode = false;
    private Toolbar toolbar;
    private Context context;
    private Dialog progressDialog;
    private boolean isRestored;
    /**
     * On connect, gives the service the database's voice list, starts playback and attaches MyView
     * as its player, so voice timing follows the preview; on disconnect it drops the reference so
     * the next playVoice binds again.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            Logger.info("ConfigVoiceActivity", "onServiceConnected=============绑定成功============");
            VoiceClipService.LocalBinder binder = (VoiceClipService.LocalBinder) service;
            voiceService = binder.getService();
            if (voiceService != null) {
                voiceService.setVoiceList(mediaDatabase.getVoiceList());
                Logger.info("ConfigVoiceActivity",
                        "onServiceConnected====>" + timelineView.getMsecForTimeline());

                voiceService.startPlay();
                voiceService.setPlayer(myView);
            }
        }

        public void onServiceDisconnected(ComponentName arg0) {
            voiceService = null;
            Logger.info("ConfigVoiceActivity", "onServiceDisconnected=============断开绑定============");
        }
    };
    /**
     * Mirrors window focus; the "too short" bubble tip is shown only while the window is focused.
     */
    private boolean isWindowFocused = false;
    /**
     * Read in onPrepareOptionsMenu to show or hide the confirm menu item.
     */
    private boolean showNextTick = true;
    /**
     * Name passed to addRecordEntity when exportHandler message 7 inserts an exported file.
     */
    private String soundName = "";
    /**
     * Message 8 rebuilds the clips only when this is true. changeGlViewSizeDynamic queues message
     * 8 before onWindowFocusChanged sets this flag, but the handler runs on the same looper after
     * the current call returns, so it already reads true.
     */
    private boolean isGlViewReady;
    /**
     * Chooses between message 6, which opens the exported file in a viewer, and message 7, which
     * puts it on the timeline, once an export finishes.
     */
    private boolean openAfterExport;

    /**
     * Sets global editor limits in EditorSettings when the activity object is created, before any
     * view or clip manager exists.
     */
    public ConfigSoundEffectActivity() {
        EditorSettings.setLimits(2000000, 10);
        isGlViewReady = false;
        openAfterExport = false;
    }

    /**
     * Tears down any earlier MyView and FxManager state, creates a fresh MyView at glWidthEditor
     * by glHeightEditor and builds a new ClipManager. Because clipManager is nulled first, the
     * creation branch runs on every call. Message 8 (rebuild) is queued and then a runnable is
     * posted; both go to the same queue in order, so the rebuild runs before the runnable reads
     * the total duration and loads the timeline.
     */
    private void changeGlViewSizeDynamic() {
        if (myView != null) {
            glViewContainer.removeView(myView.getView());
            myView.release();
            myView = null;
        }
        // FxManager holds global renderer state, so it is released before a new view takes over;
        // the matching setViewSize follows once the new view exists.
        FxManager.release();
        clipManager = null;
        myView = new MyView(this, previewHandler);
        RelativeLayout.LayoutParams layoutParamsRecreate = new
                RelativeLayout.LayoutParams(
                glWidthEditor, glHeightEditor);
        myView.getView().setLayoutParams(layoutParamsRecreate);
        FxManager.setViewSize(glWidthEditor, glHeightEditor);

        myView.getView().setVisibility(View.VISIBLE);
        // Clearing the container before adding leaves exactly one GL view in it, even if an older
        // one was left after removeView.
        glViewContainer.removeAllViews();
        glViewContainer.addView(myView.getView());
        FrameLayout.LayoutParams layoutParamsExpPreview = new FrameLayout.LayoutParams(glWidthEditor, glHeightEditor,
                Gravity.CENTER);
        previewContainerCommon.setLayoutParams(layoutParamsExpPreview);

        Logger.info("OpenGL", "changeGlViewSizeDynamic width:" + glWidthEditor + " height:" + glHeightEditor);
        // getWidth and getHeight are 0 before the first layout pass, so the requested size is
        // stored instead; these values are what finishWithResult reports back.
        glViewWidth = (myView.getView()).getWidth() == 0 ? glWidthEditor : myView.getView().getWidth();
        glViewHeight = (myView.getView()).getHeight() == 0 ? glHeightEditor : myView.getView().getHeight();
        if (clipManager == null) {
            myView.setRenderTime(editorRenderTime);
            // The preview starts at the editor's render time and is limited to the clip the editor
            // was on, before ClipManager is built on top of the view.
            myView.setSeekRange(editorClipIndex, editorClipIndex + 1);
            clipManager = new ClipManager(this, myView, previewHandler);

            Message msg_add_show_save_dialog = new Message();
            msg_add_show_save_dialog.what = 8;
            previewHandler.sendMessage(msg_add_show_save_dialog);
            previewHandler.post(new Runnable() {
                public void run() {
                    // The seek bar and delete button were disabled in initViews and are enabled
                    // only here, once clipManager exists for message 44 and the other handlers to
                    // use.
                    volumeSeekBar.setEnabled(true);//设置seekbar可以使用
                    deleteMusicButton.setEnabled(true);
                    float durationSecond = clipManager.getRenderData().getTotalDuration();
                    // Seconds to milliseconds, e.g. 12.5 s gives 12500; the timeline, the length
                    // text and seekToTime all work from this value, and seekToTime does nothing
                    // while it is 0.
                    totalDurationMsec = (int) (1000 * durationSecond);
                    timelineView.loadTimeline(mediaDatabase, totalDurationMsec);
                    timelineView.setMEventHandler(timelineHandler);
                    lengthText.setText("" + SystemUtility.getTimeMinSecFormt(totalDurationMsec));
                    Logger.info("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic--->" + durationSecond);
                }
            });
        }
    }

    /**
     * Syncs the add, delete and duration buttons and the volume row to the given entry and record
     * state, and makes it the current entry. The seek bar shows the entry's video share and the
     * music text shows the rest, e.g. 30 gives 30% and 70%. Null brings back the add button and
     * hides the volume row. The add button is re-enabled at the end because initViews starts it
     * disabled.
     */
    private void updateSoundControls(SoundEntity soundEntity, int mState) {
        curSoundEntity = soundEntity;
		if (soundEntity != null) {
			if (mState == 2458) {
				addMusicButton.setSelected(true);
				addMusicButton.setVisibility(View.VISIBLE);
				deleteMusicButton.setVisibility(View.GONE);
				durationSelectionButton.setVisibility(View.GONE);
				volumeSeekLayout.setVisibility(View.GONE);
				volumeSeekBar.setProgress(soundEntity.musicset_video);
				videoVolumeText.setText(soundEntity.musicset_video + "%");
				musicVolumeText.setText(100 - soundEntity.musicset_video + "%");
			} else {
				addMusicButton.setSelected(false);
				addMusicButton.setVisibility(View.GONE);
				deleteMusicButton.setVisibility(View.VISIBLE);
                // A voice entry that has not been voice-changed yet triggers the guide popup;
                // showVoiceChangeTips itself checks the preference and the window state.
                if (curSoundEntity.isVoice && !curSoundEntity.isVoiceChanged) {
                    showVoiceChangeTips();
                }
                durationSelectionButton.setVisibility(View.GONE);
				// After the cursor has been dragged outside the entry, the volume row stays hidden
				// until an add, edit or picker result clears isDragOutTimeline.
				if (isDragOutTimeline) {
					volumeSeekLayout.setVisibility(View.GONE);
				} else {
					volumeSeekLayout.setVisibility(View.VISIBLE);
				}
				// When the value changes, setProgress calls onProgressChanged with fromUser false,
				// which posts message 44 and, when FxConfig.showGrid is off, writes this value
				// into every voice and sound entry.
				volumeSeekBar.setProgress(soundEntity.musicset_video);
				videoVolumeText.setText(soundEntity.musicset_video + "%");
				musicVolumeText.setText(100 - soundEntity.musicset_video + "%");
			}

        } else {
            addMusicButton.setVisibility(View.VISIBLE);
            deleteMusicButton.setVisibility(View.GONE);
            durationSelectionButton.setVisibility(View.GONE);

            volumeSeekLayout.setVisibility(View.GONE);
            if (mState == 2458) {
                addMusicButton.setSelected(true);
            } else {
                addMusicButton.setSelected(false);
            }
        }
        if (!addMusicButton.isEnabled()) {
            addMusicButton.setEnabled(true);
        }
    }

    /**
     * Drops voice entries whose end is not after their start or that last under 1000 ms. The loop
     * runs backwards so a removal does not shift entries still to be visited; e.g. with three
     * entries and index 1 invalid, removing it leaves index 0 next, unmoved. A null database or
     * list leaves nothing to do.
     */
    private void removeInvalidVoices() {
        if (mediaDatabase != null) {
            /* 删除小于1秒的配音 */
            ArrayList<SoundEntity> eList = mediaDatabase.getVoiceList();
            if (eList != null) {
                for (int i = eList.size() - 1; i >= 0; i--) {
                    SoundEntity entity = eList.get(i);
                    if (entity.gVideoEndTime <= entity.gVideoStartTime || entity.duration < 1 * 1000) {
                        eList.remove(i);
                    }
                }
            }
        }
    }

    /**
     * Ends the screen and hands the database back to EditorActivity with result code 6. When not
     * saving, the deep copy from onCreate replaces the edited voice list first. The GL view and
     * the voice service are released before finish so that the editor gets them back free.
     */
    private void finishWithResult(boolean isSave) {
        if (!isSave) {
            mediaDatabase.setVoiceList(originalVoiceList);
        }
        if (myView != null) {
            myView.releaseVideoBuffers();
            myView.release();
        }
        glViewContainer.removeAllViews();
        unbindVoiceService();
        Intent intent = new Intent(this, EditorActivity.class);
        intent.putExtra("serializableImgData", mediaDatabase);
        intent.putExtra("isConfigTextEditor", true);
        intent.putExtra("isConfigStickerEditor", true);
        intent.putExtra("isConfigDrawEditor", true);
        intent.putExtra("glWidthConfig", glViewWidth);
        intent.putExtra("glHeightConfig", glViewHeight);
        setResult(6, intent);
        finish();
    }

    @SuppressLint("HandlerLeak")
    private void initTimelineHandler() {
        // Message 10 redraws the timeline; changeGlViewSizeDynamic gives this handler to the
        // timeline view as its event handler.
        timelineHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 10:
                        timelineView.invalidate();
                        break;
                }
            }
        };
    }

    /**
     * Finds and wires the controls. The preview container gets a height equal to the screen width.
     * The add, delete and volume controls start disabled until a clip manager exists, and the
     * mute, add-audio and change-voice buttons start hidden. previewHandler is created here so it
     * already exists when the first window focus builds the GL view.
     */
    private void initViews() {
        previewContainer = (FrameLayout) findViewById(R.id.conf_preview_container);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, screenWidth);
        previewContainer.setLayoutParams(layoutParams);

        previewButton = (Button) findViewById(R.id.conf_btn_preview);
        previewContainerCommon = (FrameLayout) findViewById(R.id.fl_preview_container_common);
        muteButton = (Button) findViewById(R.id.bt_video_sound_mute);
        muteButton.setVisibility(View.INVISIBLE);
        lengthText = (TextView) findViewById(R.id.conf_text_length);
        seekText = (TextView) findViewById(R.id.conf_text_seek);
        timelineView = (VoiceTimelineView) findViewById(R.id.conf_timeline_view);
        addMusicButton = (ImageButton) findViewById(R.id.conf_add_music);
        addMusicButton.setImageResource(R.drawable.btn_conf_add_selector);
        deleteMusicButton = (ImageButton) findViewById(R.id.conf_del_music);
        editMusicButton = (ImageButton) findViewById(R.id.conf_editor_music);
        changeVoiceButton = (Button) findViewById(R.id.conf_change_voice);
        addAudioButton = (Button) findViewById(R.id.conf_add_audio);
        addAudioButton.setVisibility(View.GONE);
        changeVoiceButton.setVisibility(View.GONE);
        glViewContainer = (RelativeLayout) findViewById(R.id.conf_rl_fx_openglview);
        volumeSeekLayout = (LinearLayout) findViewById(R.id.conf_ln_seek_volume);
        videoVolumeText = (TextView) findViewById(R.id.conf_volume_video);
        musicVolumeLabel = (ImageView) findViewById(R.id.conf_volume_music_label);
        musicVolumeText = (TextView) findViewById(R.id.conf_volume_music);
        musicVolumeLabel.setImageResource(R.drawable.ic_sound_volumn);
        volumeSeekBar = (SeekBar) findViewById(R.id.conf_volume_seek);
        ControlClickListener clickListener = new ControlClickListener();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.toolbox_sound_effect));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_cross_white);
        previewContainer.setOnClickListener(clickListener);
        previewButton.setOnClickListener(clickListener);
        deleteMusicButton.setOnClickListener(clickListener);
        editMusicButton.setOnClickListener(clickListener);
        changeVoiceButton.setOnClickListener(clickListener);
        addAudioButton.setOnClickListener(clickListener);
        addMusicButton.setOnClickListener(clickListener);
        muteButton.setOnClickListener(clickListener);
        volumeSeekBar.setOnSeekBarChangeListener(this);
        addMusicButton.setEnabled(false);
        volumeSeekBar.setEnabled(false);
        deleteMusicButton.setEnabled(false);

        previewHandler = new PreviewHandler();
        timelineView.setOnTimelineListener(this);
        seekText.setText(SystemUtility.getTimeMinSecFormt(0));
        durationSelectionButton = (Button) findViewById(R.id.bt_duration_selection);
        durationSelectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showDurationSelectionDialog();// 设置快速设置
            }
        });
    }

    /**
     * Returning true from onTouch consumes the event before the view's own handling, so true
     * blocks touches on the timeline and false lets them through; the record-done paths pass
     * false.
     */
    private void setTimelineTouchIntercept(boolean show) {
        final boolean isVoiceTimelineTouchAble = show;
        timelineView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return isVoiceTimelineTouchAble;
            }
        });
    }

    /**
     * Both methods are synchronized so pause and start requests to the service cannot interleave;
     * playVoice binds the service when it is not connected, and onServiceConnected then starts
     * playback itself.
     */
    private synchronized void pauseVoice() {
        if (voiceService != null) {
            voiceService.pausePlay();
        }
    }

    private synchronized void playVoice() {
        if (voiceService != null) {
            voiceService.startPlay();
            voiceService.setPlayer(myView);
        } else {
            bindVoiceService();
        }
    }

    /**
     * Runs after a video decoder is ready and moves it to the right point inside the clip: offset
     * = render time - clip start + trim start, e.g. 5.0 - 3.0 + 1.5 = 3.5 s, sought as 3510 ms.
     * Offsets of 0.1 s or less are not sought, image clips return at once, and the clips are then
     * resumed on the handler.
     */
    private void onVideoPrepared(float currentPosition) {
        if (myView == null) {
            return;
        }
        if (clipManager == null) {
            return;
        }
        final int tmp_cur_clip_index = clipManager.getClipIndexByTime(currentPosition);
        ArrayList<MediaClipEntity> clipList = clipManager.getRenderData().getClipList();
        if (clipList == null) {
            return;
        }
        Logger.info("ClearVideoPath", "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:" + tmp_cur_clip_index);
        MediaClipEntity clip = clipList.get(tmp_cur_clip_index);
        if (clip.type == MediaType2.Image) {
            return;
        }
        float clipTime = myView.getRenderTime() - clip.gVideoClipStartTime + clip.trimStartTime;
        Logger.info("ConfigVoiceActivity", "prepared===" + myView.getRenderTime() + "===" + clip.gVideoClipStartTime + "===" + clip.trimStartTime);
        if (clipTime > 0.1) {
            if (previewHandler != null) {
                previewHandler.postDelayed(new Runnable() {
                    public void run() {
                        Logger.info("Seek", "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                        myView.seekVideo((int) (clipTime * 1000) + 10);
                    }
                }, 0);
            }
        }
        if (previewHandler != null) {
            previewHandler.postDelayed(new Runnable() {
                public void run() {
                    // The runnable runs later, so MyView may already be gone by then.
                    if (myView == null) {// 描述Activity已被清除
                        return;
                    }
                    myView.resumeVideoClips();
                }
            }, 0);
        }
    }

    /**
     * Moves the paused preview to a timeline position in milliseconds. Nothing happens while
     * playing, before the total duration is known, or while the state is 2458. A position equal to
     * the total is pulled back 1 ms so it stays inside the timeline, e.g. 12500 becomes 12499,
     * that is 12.499 s.
     */
    private void seekToTime(int currentPosition) {
        if (myView == null) {
            return;
        }
        if (clipManager == null) {
            return;
        }
        if (myView.isPlaying()) {
            return;
        }
        if (totalDurationMsec == 0) {
            return;
        }
        if (currentPosition == totalDurationMsec) {
            currentPosition--;
        }
        float position = currentPosition / 1000f;

        if (recordState != 2458) {
            myView.setRenderTime(position);
            ArrayList<MediaClipEntity> clipList = clipManager.getRenderData().getClipList();
            if (clipList != null) {
                MediaClipEntity clip = clipList.get(clipManager.getClipIndexByTime(position));
                if (clip.type == MediaType2.Video) {
                    // Same offset rule as onVideoPrepared; a negative offset, when the position
                    // falls before the clip's trim start, is not sought.
                    float clipPosition = position - clip.gVideoClipStartTime + clip.trimStartTime;
                    if (clipPosition >= 0) {
                        myView.seekVideo((int) (clipPosition * 1000));
                    }
                }
            }
        }
    }

    /**
     * Sets the render time and seeks the video decoder for a position in seconds, using the
     * database clip's trim start in milliseconds: e.g. position 4.2 s, clip start 3.0 s, trim 500
     * ms gives 500 + 1200 = 1700 ms. Unlike seekToTime it does not check playback or record state.
     * Returns the clip index.
     */
    private int seekToPosition(float position) {
        if (myView == null) {
            return 0;
        }
        myView.setRenderTime(position);
        int index = clipManager.getClipIndexByTime(position);
        MediaClip clip = mediaDatabase.getClip(index);
        if (clip != null && clip.mediaType == VideoEditData.VIDEO_TYPE) {
            float starttime = clipManager.getClipStartTime(index);
            int diff = clip.getTrimStartTime();
            int seekPosition = diff + (int) ((position - starttime) * 1000);
            myView.seekVideo(seekPosition);
        }
        return index;
    }

    /**
     * Opens a dialog for typing the exact start and end of the current entry; it returns without
     * one while playing, with a toast. The dialog's listener receives the chosen range in the
     * clicked view's tag as {start, end} in ms, writes back only changed values, moves the cursor
     * 100 ms into the entry and sends message 13.
     */
    private void showDurationSelectionDialog() {
        if (myView == null) {
            return;
        }
        if (clipManager == null) {
            return;
        }
        if (curSoundEntity == null) {
            return;
        }
        if (myView.isPlaying()) {
            ToastUtil.showResText(R.string.voice_info1);
            return;
        }
        View.OnClickListener durationListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // 标签中保存选中的起止时间
                int[] range = (int[]) view.getTag();
                boolean isNeedChanged = false;
                if (range[0] != curSoundEntity.gVideoStartTime) {
                    curSoundEntity.gVideoStartTime = range[0];
                    isNeedChanged = true;
                }
                if (range[1] != curSoundEntity.gVideoEndTime) {
                    curSoundEntity.gVideoEndTime = range[1];
                    isNeedChanged = true;
                }

                if (isNeedChanged) {
                    Stats.logEvent("\u4f7f\u7528FastSetting", new JSONObject());
                    timelineView.setCurSoundEntity(curSoundEntity);
                    timelineView.setCursorPosition(curSoundEntity.gVideoStartTime + 100, true);
                    Message msg = new Message();
                    msg.what = 13;
                    if (previewHandler != null)
                        previewHandler.sendMessage(msg);
                }
            }
        };
        int[] minMaxs = timelineView.getEntityBounds(curSoundEntity);
        // The upper bound is lowered by the entry's length, e.g. bounds 0 to 20000 ms with a 3000
        // ms entry become 0 to 17000 ms.
        minMaxs[1] = minMaxs[1] - curSoundEntity.duration;
        int time = (int) (myView.getRenderTime() * 1000);

        DialogUtils.showDurationInputDialogFull(this, durationListener, null, time, minMaxs[0], minMaxs[1],
                curSoundEntity.gVideoStartTime, curSoundEntity.gVideoEndTime, true, curSoundEntity.duration, 13);
    }

    /**
     * Asks whether to keep the edits: the confirm button saves, the other button discards, and any
     * key only dismisses the dialog, leaving the user on the screen.
     */
    private void showSaveDialog() {
        DialogUtils.showConfirmDialog(this, "",
                getString(R.string.save_operation),
                false, false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishWithResult(true);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishWithResult(false);
                    }
                }, new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        dialog.dismiss();
                        return false;
                    }
                }, true);
    }

    /**
     * Shows a one-off guide popup pointing at the voice-change control. It returns when the
     * preference disables it, when finishing, or when the decor view has no window token, since a
     * popup window cannot be attached without one.
     */
    public void showVoiceChangeTips() {
        if (!AppPrefs.shouldShowVoiceChangeFullscreenTip(context)) {// 如果被禁用
            return;
        }
        if (isFinishing()) {
            return;
        }
        if (getWindow() == null || getWindow().getDecorView() == null
                || getWindow().getDecorView().getWindowToken() == null) {
            return;
        }
        ThemeTitleGuidePopup popup = new ThemeTitleGuidePopup(context,
                R.drawable.icon_sound_change_tips,
                R.string.click_the_button_set_voice_change);
        popup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * BIND_AUTO_CREATE starts the service if needed; the reference arrives later through
     * serviceConnection, so callers cannot use it right after this call.
     */
    private void bindVoiceService() {
        if (voiceService != null) {
            return;
        }
        Intent it = new Intent(this, VoiceClipService.class);
        bindService(it, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Ends a recording: restores play mode and sound, then on the next loop pass pauses and
     * unmutes the video if it was muted for recording. If the state is still 2458 it switches to
     * 2459 before sending 2459, so a 2458 tick already in the queue cannot send a second finish.
     */
    private void stopRecord() {
        myView.setPlayMode(4);
        myView.setSoundEnabled(true);
        if (previewHandler != null) {
            previewHandler.post(new Runnable() {
                public void run() {
                    if (isMutedForRecord) {
                        isMutedForRecord = false;
                        myView.pause();
                        previewButton.setVisibility(View.VISIBLE);
                        Logger.info("setVideoVol", "ConfigVoiceActivity.setOnTouchListener ACTION_UP " + "mute:" + false);
                        myView.setVideoMuteExt(false, true);
                    }
                }
            });

        }
        if (recordState == 2458) {
            Logger.info("ConfigVoiceActivity", "ConfigVoiceActivity.setOnTouchListener " +
                    "RECORD_DONE---111");
            recordState = 2459;
            if (previewHandler != null) {
                previewHandler.sendEmptyMessage(2459);
            }
        }
    }

    /**
     * Stops playback and nulls the reference before unbinding, so a second call (finishWithResult
     * and onDestroy both call this) returns early; an exception from stopping or unbinding is only
     * printed.
     */
    private void unbindVoiceService() {
        if (voiceService == null) {
            return;
        }
        try {
            voiceService.stopPlay();
            voiceService = null;
            unbindService(serviceConnection);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Pausing stops voice and video, shows the play button and reselects the entry under the
     * cursor so the controls match. Resuming clears the selection, starts voice then video, sets
     * the track layer back to -1 and hides the play and duration buttons.
     */
    private void setPreviewPaused(boolean isPause) {
        if (isPause) {// 播放停止
            pauseVoice();
            myView.pause();
            previewButton.setVisibility(View.VISIBLE);
            curSoundEntity = timelineView.selectEntityAtCursor(true);
            updateSoundControls(curSoundEntity, recordState);// 刷新声音界面
        } else {// 播放继续
            timelineView.clearSelection();

            playVoice();
            myView.play();
            if (myView.getTrackLayer() != -1) {
                myView.setTrackLayer(-1);
            }
            previewButton.setVisibility(View.GONE);
            durationSelectionButton.setVisibility(View.GONE);
        }
    }

    /**
     * Handles every button registered in initViews except the duration button; a tap during
     * recording state 2458 is ignored by the preview cases.
     */
    private class ControlClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // A tap on the preview area only pauses; starting playback is left to the play
                // button.
                case R.id.conf_preview_container:
                    if (myView == null || recordState == 2458) {
                        return;
                    }
                    if (myView.isPlaying()) {
                        setPreviewPaused(true);
                    }
                    break;
                case R.id.conf_btn_preview:
                    if (myView == null) {
                        return;
                    }
                    if (recordState == 2458) {
                        return;
                    }
                    if (!myView.isPlaying()) {
                        // While the timeline is still fast-scrolling, the flag is cleared and
                        // playback starts 500 ms later instead of at once.
                        if (timelineView.getFastScrollMovingState()) {// 如果在快速滑动状态，则不加载预览
                            timelineView.setFastScrollMoving(false);
                            if (previewHandler != null) {
                                previewHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        setPreviewPaused(false);
                                    }
                                }, 500);
                            }
                        } else {
                            setPreviewPaused(false);
                        }
                    }
                    break;
                // Adds an audio entry: refuses at 50 or more voice entries or when the database
                // reports no room at the cursor, then adds a placeholder entry for the clip under
                // the current render time and opens the audio picker. onActivityResult later fills
                // that placeholder from the picked file or deletes it on any other result.
                case R.id.conf_add_music: {
                    timelineView.setCurSound(true);
                    WindowHelper.trackEvent(ConfigSoundEffectActivity.this, "CLICK_VOICE_ADD_AUDIO");
                    if (mediaDatabase != null && mediaDatabase.getVoiceList() != null
                            && mediaDatabase.getVoiceList().size() >= 50) {
                        ToastUtil.showResText(R.string.tip_config_sound_add_count_50);
                        return;
                    }
                    if (!mediaDatabase.requestAudioSpace(timelineView.getMsecForTimeline(),
                            timelineView.getDurationMsec())) {
                        ToastUtil.showResText(R.string.timeline_not_space);
                        WindowHelper.trackEvent(ConfigSoundEffectActivity.this, "CLICK_VOICE_ADD_AUDIO_NO_SPACE");

                        return;
                    }
                    int subclip_index = clipManager.getClipIndexByTime(myView.getRenderTime());
                    timelineView.setTimelineByMsec((int) (myView.getRenderTime() * 1000));
                    MediaClipEntity subClip = clipManager.getClipAt(subclip_index);
                    curSoundEntity = timelineView.addRecordEntity(subClip, false, false, "", false, false);
                    if (curSoundEntity == null) {
                        ToastUtil.showResText(R.string.timeline_not_space);
                        WindowHelper.trackEvent(ConfigSoundEffectActivity.this, "CLICK_VOICE_ADD_AUDIO_NO_SPACE");

                        return;
                    }

                    ActivityLauncher.openAudioPicker(ConfigSoundEffectActivity.this, null, 0);

                    isDragOutTimeline = false;
                    timelineView.setLock(false);
                    break;
                }
                // Pauses and asks for confirmation; on confirm the current entry is discarded, the
                // entry now under the cursor is selected, and message 44 is sent when no voice or
                // sound entries remain, e.g. an empty voice list with a null sound list counts as
                // all removed.
                case R.id.conf_del_music: {
                    if (myView == null) {
                        return;
                    }
                    myView.pause();
                    Activity activity = ConfigSoundEffectActivity.this;
                    DialogUtils.showConfirmDialog(activity,
                            activity.getString(R.string.editor_text_dialog_title),
                            getString(R.string.sure_delete_file),
                            false,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    isChanged = true;
                                    timelineView.discardEntity(curSoundEntity, true);
                                    curSoundEntity = timelineView.selectEntityAtCursor(false);
                                    updateSoundControls(curSoundEntity, recordState);

                                    boolean bTmp;
                                    if (mediaDatabase.getSoundList() != null) {
                                        if (mediaDatabase.getVoiceList().size() != 0
                                                || mediaDatabase.getSoundList().size() != 0) {
                                            bTmp = false;
                                        } else {
                                            bTmp = true;
                                        }
                                    } else {
                                        if (mediaDatabase.getVoiceList().size() != 0) {
                                            bTmp = false;
                                        } else {
                                            bTmp = true;
                                        }
                                    }
                                    boolean bIsAllMuted = bTmp;
                                    if (bIsAllMuted) {
                                        Message msg = new Message();
                                        msg.what = 44;
                                        previewHandler.sendMessage(msg);
                                    }
                                }
                            });
                    previewButton.setVisibility(View.VISIBLE);

                    break;
                }
                // Toggles edit mode: the first branch runs only when already in edit mode with no
                // entry selected and shows the edit button; otherwise edit mode turns on and the
                // delete button shows. Both ways the timeline unlocks and the volume row shows.
                case R.id.conf_editor_music: {
                    if (isEditMode && !(timelineView.getCurSoundEntity() != null)) {
                        isEditMode = false;
                        addMusicButton.setVisibility(View.GONE);
                        deleteMusicButton.setVisibility(View.GONE);
                        editMusicButton.setVisibility(View.VISIBLE);
                    } else {
                        isEditMode = true;

                        addMusicButton.setVisibility(View.GONE);
                        deleteMusicButton.setVisibility(View.VISIBLE);
                        editMusicButton.setVisibility(View.GONE);
                    }

                    timelineView.setLock(false);
                    timelineView.invalidate();
                    volumeSeekLayout.setVisibility(View.VISIBLE);
                    isDragOutTimeline = false;
                    break;
                }
                // Toggles muting of the video track across the voice and sound entries. The button
                // is disabled for one second against repeated taps, and the preview is paused and
                // rewound to 0.
                case R.id.bt_video_sound_mute:
                    if (myView == null) {
                        return;
                    }
                    // 控制按钮只能点击一次，不能重复点击
                    muteButton.setEnabled(false);
                    muteButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            muteButton.setEnabled(true);
                        }
                    }, 1000);

                    if (myView.isPlaying()) {
                        setPreviewPaused(true);
                    }
                    myView.setRenderTime(0);
                    myView.resetVideoFilePath();

                    // Before muting, the first sound entry's non-zero video share is saved;
                    // unselected means mute, so every entry gets 0, while selected restores the
                    // saved share to each.
                    ArrayList<SoundEntity> soundList = mediaDatabase.getSoundList();
                    if (soundList != null && soundList.size() > 0) {
                        int mVideovolume = soundList.get(0).musicset_video;
                        if(mVideovolume!=0){
                            savedVideoVolume=mVideovolume;
                        }

                        for (int sndIndex = 0; sndIndex < soundList.size(); sndIndex++) {
                            SoundEntity soundTmp = soundList.get(sndIndex);
                            if (!muteButton.isSelected()) {
                                soundTmp.musicset_video = 0;
                            } else {
                                soundTmp.musicset_video=savedVideoVolume;
                            }
                        }
                    }
                    List<SoundEntity> voiceList = mediaDatabase.getVoiceList();
                    if (voiceList != null && voiceList.size() > 0) {
                        int mVideovolume = soundList.get(0).musicset_video;
                        if(mVideovolume!=0){
                            savedVideoVolume=mVideovolume;
                        }
                        for (int sndIndex = 0; sndIndex < voiceList.size(); sndIndex++) {
                            SoundEntity soundTmp = voiceList.get(sndIndex);
                            if (!muteButton.isSelected()) {
                                soundTmp.musicset_video = 0;
                            } else {
                                soundTmp.musicset_video=savedVideoVolume;
                            }
                        }
                    }

                    // The selection is flipped only after the lists are updated, so the checks
                    // above saw the old state; the new settings are applied on a background
                    // thread.
                    muteButton.setSelected(!muteButton.isSelected());
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            clipManager.updateSoundSettings(mediaDatabase);// 音量静音控制
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                        }
                    }.execute();

                    break;
            }
        }
    }

    /**
     * The home arrow goes through onBackPressed, so unsaved edits prompt the save dialog; the tick
     * item saves and leaves.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        switch (item.getItemId()) {
            case R.id.action_next_tick:
                finishWithResult(true);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Processes messages from this activity and from the MyView and ClipManager that receive this
     * handler. Every message is dropped until both the GL view and the clip manager exist.
     */
    private class PreviewHandler extends Handler {
        public void handleMessage(Message msg) {
            if (myView == null)// 描述Activity已被清除
            {
                return;
            }
            if (clipManager == null) {
                return;
            }
            switch (msg.what) {
                // Message 0, logged as FX_STATE_PLAY_STOP: resets the play state, shows the play
                // button, ends any recording in progress and rewinds the voice service to 0
                // without playing.
                case 0: {
                    Logger.info("ConfigVoiceActivity", "ConfigVoiceActivity " +
                            "PreviewHandler.handleMessage FX_STATE_PLAY_STOP");

                    myView.resetPlayState();
                    previewButton.setVisibility(View.VISIBLE);
                    if (recordState == 2458) {
                        Logger.info("ConfigVoiceActivity", "ConfigVoiceActivity.setOnTouchListener" +
                                " RECORD_DONE---555");
                        stopRecord();
                        setTimelineTouchIntercept(false);
                    }
                    if (voiceService != null) {
                        voiceService.seekTo(0, false);

                    }
                }
                break;
                // Message 3, logged as FX_STATE_PLAY_UPDATE_CURRENT_TIME, carries cur_time and
                // total_time in seconds. A current time one millisecond short of the total is
                // bumped up so the cursor reaches the end, e.g. total 12.5 s and current 12.499 s
                // give 12500. The voice service is synced to the view's own render time.
                case 3: {
                    Bundle data_1 = msg.getData();

                    float renderTime = data_1.getFloat("cur_time");
                    float duration = data_1.getFloat("total_time");
                    float subClipDuration = duration;

                    int iRenderTimeTmp = (int) (renderTime * 1000);
                    int iDurationTmp = (int) (subClipDuration * 1000);
                    if (iRenderTimeTmp == (iDurationTmp - 1)) {
                        iRenderTimeTmp++;
                    }

                    int currentRenderTime = (int) (myView.getRenderTime() * 1000);
                    if (voiceService != null)
                        voiceService.setPlayTime(currentRenderTime);

                    Logger.info("ConfigVoiceActivity", "FX_STATE_PLAY_UPDATE_CURRENT_TIME" +
                            " renderTime:" + renderTime
                            + "--->" + "currentRenderTime:" + currentRenderTime);
                    // At time 0 the cursor and time text reset, the entry under the cursor is
                    // reselected after 300 ms, and the prepared-seek logic runs again for the
                    // first clip.
                    if (renderTime == 0) {
                        if (!myView.isPlaying()) {
                            pauseVoice();
                        }
                        timelineView.setCursorPosition(0, false);
                        seekText.setText(SystemUtility.getTimeMinSecFormt(0));
                        if (previewHandler != null) {
                            previewHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    curSoundEntity = timelineView.selectEntityAtCursor(true);
                                    updateSoundControls(curSoundEntity, recordState);// 刷新声音界面
                                }
                            }, 300);
                        }
                        onVideoPrepared(renderTime);
                    } else {
                        // The cursor follows playback only while playing and not recording.
                        if (myView.isPlaying() && recordState != 2458) {
                            curSoundEntity = timelineView.selectEntityAtCursor(false);
                            updateSoundControls(curSoundEntity, recordState);// 刷新声音界面
                            timelineView.setCursorPosition(iRenderTimeTmp, false);
                            seekText.setText(SystemUtility.getTimeMinSecFormt(iRenderTimeTmp));

                        }
                    }
                    // 刷新声音界面
                    if (isFirstUpdate) {
                        isFirstUpdate = false;
                        curSoundEntity = timelineView.selectEntityAtCursor(true);
                        updateSoundControls(curSoundEntity, recordState);
                    }
                    // On a clip change, going from video to image releases the video buffers and
                    // clears the file path, and going from image to video clears the path; the
                    // bounds check skips this when either index is outside the clip list.
                    int nowClipIndex = Integer.valueOf(clipManager.getClipIndexByTime(renderTime));
                    if (lastClipIndex != nowClipIndex) {
                        ArrayList<MediaClipEntity> clipList = clipManager.getRenderData().getClipList();
                        if (lastClipIndex >= 0 && clipList.size() - 1 >= lastClipIndex
                                && nowClipIndex >= 0 && clipList.size() - 1 >= nowClipIndex) {
                            MediaClipEntity curSubClip = clipList.get(lastClipIndex);
                            MediaClipEntity nextSubClip = clipList.get(nowClipIndex);
                            if (curSubClip.type == MediaType2.Video
                                    && nextSubClip.type == MediaType2.Image) {
                                myView.releaseVideoBuffers();
                                myView.resetVideoFilePath();
                            } else if (curSubClip.type == MediaType2.Image
                                    && nextSubClip.type == MediaType2.Video) {
                                myView.resetVideoFilePath();
                            }
                        }

                        lastClipIndex = nowClipIndex;
                    }
                    break;
                }
                // Message 26 reruns the prepared seek at the current render time.
                case 26:
                    boolean state = msg.getData().getBoolean("state");
                    onVideoPrepared(myView.getRenderTime());
                    break;

                // Message 8 loads the database into the clip manager and rebuilds it, once the GL
                // view has been marked ready.
                case 8:
                    if (isGlViewReady) {
                        clipManager.setMediaDatabase(mediaDatabase);
                        clipManager.rebuild(true, 0);
                        myView.setTrackLayer(1);// 刷新声音、动画界面
                    }
                    break;
                // Message 2458, logged as RECORD_ING, extends the recording clip by
                // recordTickMsec. Status 2 keeps recording; status 1 (logged done) and 0 (logged
                // error) switch to 2459 once and send 2459.
                case 2458:
                {
                    Logger.info("ConfigVoiceActivity", "ConfigVoiceActivity " +
                            "PreviewHandler.handleMessage RECORD_ING recordTime:" + recordTime);
                    int cur = (int) (myView.getRenderTime() * 1000);
                    int status = timelineView.extendRecordClip(recordTickMsec);
                    recordPosition = cur;
                    Logger.info("ConfigVoiceActivity", "ConfigVoiceActivity " +
                            "PreviewHandler.handleMessage state:" + status);
                    switch (status) {
                        case 2:
                            Logger.info("ConfigVoiceActivity", "ConfigVoiceActivity " +
                                    "PreviewHandler.handleMessage RECORD_ING recording...");
                            break;
                        case 1:
                            Logger.info("ConfigVoiceActivity", "ConfigVoiceActivity " +
                                    "PreviewHandler.handleMessage RECORD_ING record_done!");
                            if (recordState != 2459) {
                                Logger.info("ConfigVoiceActivity", "ConfigVoiceActivity." +
                                        "setOnTouchListener " + "RECORD_DONE---444");
                                recordState = 2459;
                                sendEmptyMessage(2459);
                            }
                            break;
                        case 0:
                            Logger.info("ConfigVoiceActivity", "ConfigVoiceActivity " +
                                    "PreviewHandler.handleMessage RECORD_ING record_ing error!");
                            if (recordState != 2459) {
                                Logger.info("ConfigVoiceActivity", "ConfigVoiceActivity." +
                                        "setOnTouchListener " + "RECORD_DONE---333");
                                recordState = 2459;
                                sendEmptyMessage(2459);
                            }
                            break;
                    }
                }
                break;
                // Message 2459, logged as RECORD_DONE, finalizes the recording at the record path
                // with the elapsed wall time. Type 1 (logged too short) clears the current entry,
                // returns the cursor and preview to the recording start and shows a bubble tip
                // after popupDelayTime; type 2 (logged ok) updates the service's list and marks
                // the screen changed. The preview then pauses, the timeline accepts touches again
                // and invalid voices are removed.
                case 2459: {
                    myView.setSoundEnabled(true);
                    Logger.info("ConfigVoiceActivity", "ConfigVoiceActivity " +
                            "PreviewHandler.handleMessage RECORD_DONE");
                    long timeTmp = System.currentTimeMillis() - recordStartMillis;
                    String path = RecordHelper.getRecordPath(ConfigSoundEffectActivity.this);
                    int type = timelineView.finishRecording(ConfigSoundEffectActivity.this, path, timeTmp);
                    Logger.info("ConfigVoiceActivity", "ConfigVoiceActivity " +
                            "PreviewHandler.handleMessage type:" + type);

                    switch (type) {
                        case 0:
                            Logger.warn("ConfigVoiceActivity", "ConfigVoiceActivity " +
                                    "PreviewHandler.handleMessage RECORD_DONE recorded error~");

                            break;

                        case 1:
                            Logger.warn("ConfigVoiceActivity", "ConfigVoiceActivity " +
                                    "PreviewHandler.handleMessage RECORD_DONE recorded too short~");
                            curSoundEntity = null;
                            timelineView.setCursorPosition(recordStartTime, true);
                            seekToTime(recordStartTime);
                            addMusicButton.setVisibility(View.VISIBLE);
                            deleteMusicButton.setVisibility(View.GONE);
                            addMusicButton.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isFinishing() && isWindowFocused) {
                                        BubbleTip.show(
                                                ConfigSoundEffectActivity.this,
                                                addMusicButton,
                                                R.string.record_too_short,
                                                0, 0, 0);
                                    }
                                }
                            }, popupDelayTime);

                            break;
                        case 2:
                            Logger.info("ConfigVoiceActivity", "ConfigVoiceActivity " +
                                    "PreviewHandler.handleMessage RECORD_DONE recorded ok~");
                            if (voiceService != null) {
                                voiceService.setVoiceList(mediaDatabase.getVoiceList());
                            }
                            isChanged = true;
                            ToastUtil.showResText(R.string.record_completed);
                            break;

                        default:
                            break;
                    }
                    myView.pause();
                    previewButton.setVisibility(View.VISIBLE);
                    setTimelineTouchIntercept(false);
                    isRecordStopping = false;
                    removeInvalidVoices();
                    Logger.info("ConfigVoiceActivity", "ConfigVoiceActivity " +
                            "PreviewHandler.handleMessage recordTime="
                            + recordTime + "  path=" + path + "<timeTmp--->" + timeTmp);
                }
                break;
                // Message 44 reapplies the database's sound settings to the clip manager unless
                // volumeUpdateBlocked is set.
                case 44: {
                    if (!volumeUpdateBlocked && clipManager != null) {
                        clipManager.updateSoundSettings(mediaDatabase);
                        volumeUpdateBlocked = false;
                    }
                }
                break;
                default:
                    break;
            }

        }
    }

    /**
     * Touching the timeline pauses video and voice so that scrolling moves a stopped preview.
     */
    @Override
    public void onTimelineTouched(VoiceTimelineView view) {
        if (myView == null) {
            return;
        }
        if (myView.isPlaying()) {
            myView.pause();
            pauseVoice();
            previewButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * y is in seconds. The controls follow the timeline's current entry; after a drag outside it
     * the timeline locks and either the edit or the add button shows, depending on whether an
     * entry lies at that time. After 200 ms the voice service seeks to y in ms, playing only if
     * the preview plays, and the seek-moving flag set while scrolling is cleared.
     */
    @Override
    public void onSeekRequested(boolean fromUser, final float y) {
        updateSoundControls(timelineView.getCurSoundEntity(), recordState);

        if (isDragOutTimeline) {
            int msec = (int) (1000 * y);
            SoundEntity soundTmp = timelineView.findEntityAt(msec);
            Logger.info("fxU3DEntity", soundTmp + "333333333333  SoundEntity");
            timelineView.setLock(true);
            volumeSeekLayout.setVisibility(View.GONE);
            if (soundTmp != null) {
                editMusicButton.setVisibility(View.VISIBLE);
                addMusicButton.setVisibility(View.GONE);
                deleteMusicButton.setVisibility(View.GONE);
            } else {
                editMusicButton.setVisibility(View.GONE);
                addMusicButton.setVisibility(View.VISIBLE);
                deleteMusicButton.setVisibility(View.GONE);
            }
        }

        if (previewHandler != null) {
            previewHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 设置声音的位置
                    if (voiceService != null)
                        voiceService.seekTo((int) (y * 1000), myView.isPlaying());
                    myView.setSeekMovingFlag(false);
                }
            }, 200);
        }
    }

    /**
     * Converts the scroll position to milliseconds, updates the time text and seeks the paused
     * preview there. It marks a drag outside when there is no current entry or the time falls
     * outside it with 20 ms of slack before its start, e.g. for an entry from 2000 to 5000 ms,
     * 1980 counts as inside and 1979 as outside.
     */
    @Override
    public void onTimelineScrolled(int timeline) {
        int msec = timelineView.timelineToMsec(timeline);// 获取当前时间毫秒
        Logger.info("ConfigVoiceActivity", "ConfigVoiceActivity onTimeline msec:" + msec + " " +
                "timeline:" + timeline);

        seekText.setText(SystemUtility.getTimeMinSecFormt(msec));
        myView.setSeekMovingFlag(true);
        seekToTime(msec);
        if (myView.getTrackLayer() != -1) {
            myView.setTrackLayer(-1);
        }

        if (curSoundEntity == null) {
            isDragOutTimeline = true;
        }
        if (curSoundEntity != null
                && (msec > curSoundEntity.gVideoEndTime || msec < curSoundEntity.gVideoStartTime - 20)) {
            isDragOutTimeline = true;
        }
        Logger.info("isDragOutTimenline", "================>" + isDragOutTimeline + timelineView.findEntityAt(msec));

    }

    @Override
    public void onEntitySelected(SoundEntity soundEntity) {
        updateSoundControls(soundEntity, recordState);
    }

    /**
     * action 0 means the start edge and anything else the end edge; the cursor and preview jump to
     * that edge, e.g. a start of 2500 ms gives 2.5 s, while the handle is still being dragged.
     */
    @Override
    public void onEdgeDragged(int action, SoundEntity entity) {
        float currentPosition = 1f;
        if (action == 0) {
            currentPosition = entity.gVideoStartTime / (float) 1000;
        } else {
            currentPosition = entity.gVideoEndTime / (float) 1000;
        }
        timelineView.setCursorPosition((int) (1000 * currentPosition), false);// 刷新时间轴
        updateSoundControls(entity, recordState);// 刷新界面
        if (previewHandler != null) {
            previewHandler.sendEmptyMessage(34);
        }
        seekToPosition(currentPosition);
    }

    /**
     * Same jump as onEdgeDragged, plus the time text; releasing an edge is what marks the edits as
     * changed.
     */
    @Override
    public void onEdgeReleased(int action, SoundEntity entity) {
        float currentPosition = 1f;
        if (action == 0) {
            currentPosition = entity.gVideoStartTime / (float) 1000;
            seekToPosition(currentPosition);
        } else {
            currentPosition = entity.gVideoEndTime / (float) 1000;
            seekToPosition(currentPosition);
        }
        timelineView.setCursorPosition((int) (1000 * currentPosition), false);// 刷新时间轴
        seekText.setText(SystemUtility.getTimeMinSecFormt((int) (currentPosition * 1000)));// 更新预览区域时间显示
        updateSoundControls(entity, recordState);// 刷新界面

        isChanged = true;
        Message msg = new Message();
        msg.what = 34;
        if (previewHandler != null)
            previewHandler.sendMessage(msg);

    }

    /**
     * Request code 2 is the return from the app settings page started below with that code: if
     * audio recording is now allowed a toast confirms it, otherwise the prompt is shown again
     * unless this is the first return after the activity was recreated.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2) { // 添加录音权限询问
            if (PermissionUtil.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
                ToastUtil.showResText(R.string.user_permit_permission_audio_recorder_tip);
            } else {
                if (isRestored) {
                    isRestored = false;
                } else {
                    WindowHelper.trackEvent(context, "AUTH_VOICE_SHOW");
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            this
                    );
                    builder.setMessage(getResources()
                            .getString(
                                    R.string.refuse_allow_audio_permission)
                            .replace
                                    ("V Recorder",
                                            " Master Recorder"))
                            .setPositiveButton(R.string.allow,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            WindowHelper.trackEvent(context, "AUTH_VOICE_ALLOW");
                                            Intent intent = new Intent(
                                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            intent.setData(Uri.fromParts(
                                                    "package", getPackageName(),
                                                    null));
                                            startActivityForResult(intent, 2);
                                            dialog.dismiss();
                                        }
                                    })
                            .setNegativeButton(R.string.refuse,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {
                                            WindowHelper.trackEvent(context, "AUTH_VOICE_REFUSE");
                                            dialog.dismiss();
                                        }
                                    }).show();
                }
            }
            return;
        }
        // Any other request is the audio picker. A result code other than 1 deletes the
        // placeholder entry added by the add button; 1 applies the picked path from extra_data to
        // it, where a status of 2 means success and 1 is logged as too short.
        if (resultCode != 1) {
            timelineView.setLock(false);
            isDragOutTimeline = false;
            timelineView.setCurSound(false);
            timelineView.deleteCurrentEntity();
            curSoundEntity = null;
        } else {
            timelineView.setCurSound(false);
            String result = data.getStringExtra("extra_data");
            Logger.info("ConfigVoiceActivity", "111111111111====>result:" + result + " " +
                    "render_time:" + timelineView.getMsecForTimeline());
            int[] re = timelineView.applyRecordedPath(this, result);
            if (re[0] == 2) {
                WindowHelper.trackEvent(ConfigSoundEffectActivity.this, "CLICK_VOICE_ADD_AUDIO_SUCCESS");

                if (voiceService != null) {
                    voiceService.setVoiceList(mediaDatabase.getVoiceList());
                }
                isChanged = true;
            } else if (re[0] == 1) {
                Logger.info("ConfigVoiceActivity", "音效时长太短！");
            }
            timelineView.setLock(false);
            isDragOutTimeline = false;
        }
    }

    /**
     * Without changes the screen closes at once and restores the original voice list.
     */
    @Override
    public void onBackPressed() {
        if (isChanged) {
            showSaveDialog();
        } else {
            finishWithResult(false);
        }
    }

    /**
     * Reads the database and editor position from the intent and takes the deep copy of the voice
     * list before anything can change it, so a cancel also brings back entries that
     * removeInvalidVoices drops afterwards. The GL preview is not built here; it waits for the
     * first window focus.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_conf_voice);
        context = this;
        if (savedInstanceState != null) {
            isRestored = true;
        }
        Intent intent = getIntent();
        mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
        glWidthEditor = intent.getIntExtra("glWidthEditor", glViewWidth);
        glHeightEditor = intent.getIntExtra("glHeightEditor", glViewHeight);

        editorRenderTime = intent.getFloatExtra("editorRenderTime", 0);
        editorClipIndex = intent.getIntExtra("editorClipIndex", 0);
        originalVoiceList = new ArrayList<SoundEntity>();
        if (mediaDatabase.getVoiceList() != null) {
            originalVoiceList.addAll(ObjectCopier.deepCopyList(mediaDatabase.getVoiceList()));
        }

        screenWidth = getResources().getDisplayMetrics().widthPixels;

        initViews();
        initTimelineHandler();
        removeInvalidVoices();
        popupDelayTime = getResources().getInteger(R.integer.popup_delay_time);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_config_editor_activity, menu);

        return true;
    }

    /**
     * Clears queued messages and runnables and nulls the handlers; posted runnables and the export
     * flow check the handlers for null before use.
     */
    @Override
    public void onDestroy() {
        if (timelineView != null) {
            timelineView.recycleBitmaps();
        }
        unbindVoiceService();
        super.onDestroy();

        if (previewHandler != null) {
            previewHandler.removeCallbacksAndMessages(null);
            previewHandler = null;
        }
        if (timelineHandler != null) {
            timelineHandler.removeCallbacksAndMessages(null);
            timelineHandler = null;
        }
        if (exportHandler != null) {
            exportHandler.removeCallbacksAndMessages(null);
            exportHandler = null;
        }
    }

    /**
     * Remembers whether the preview was playing so onResume can restart it, and pauses video,
     * rendering and voice.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isWindowFocused = false;
        WindowHelper.onPause(this);
        if (myView != null && myView.isPlaying()) {
            shouldResumePlay = true;

            myView.pause();
            myView.pauseRender();
            pauseVoice();
        } else {
            shouldResumePlay = false;
        }

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        if (showNextTick) {
            menu.findItem(R.id.action_next_tick).setVisible(
                    true);
        } else {
            menu.findItem(R.id.action_next_tick).setVisible(
                    false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * progress is the video share and 100 - progress the music share, e.g. 40 gives 40% and 60%
     * and a voice volume of 0.6. 100 is clamped to 99, and setProgress re-enters this method with
     * 99. With FxConfig.showGrid on only the current entry changes, and only for user drags;
     * otherwise every voice and sound entry gets the value. Message 44 is sent for every change.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        if (progress == 100) {
            progress = 99;
            volumeSeekBar.setProgress(progress);
        }
        int bottom = 100 - progress;
        videoVolumeText.setText(progress + "%");
        musicVolumeText.setText(bottom + "%");
        if (FxConfig.showGrid) {
            if (fromUser) {
                boolean isVideoMute = mediaDatabase.isVideosMute;
                if (curSoundEntity != null) {
                    curSoundEntity.musicset_video = progress;
                    curSoundEntity.musicset_video_tmp = progress;
                }
            }
        } else {
            ArrayList<SoundEntity> sndList = mediaDatabase.getVoiceList();
            if (sndList != null) {
                for (int index = 0, size = sndList.size(); index < size; index++) {
                    SoundEntity soundTmp = sndList.get(index);
                    if (soundTmp != null) {
                        soundTmp.musicset_video = progress;
                    }
                }
            }
            sndList = mediaDatabase.getSoundList();
            if (sndList != null) {
                for (int index = 0, size = sndList.size(); index < size; index++) {
                    SoundEntity soundTmp = sndList.get(index);
                    if (soundTmp != null) {
                        soundTmp.musicset_video = progress;
                    }
                }
            }
        }
        if (voiceService != null) {
            float voiceVol = bottom / 100f;
            voiceService.setVolume(voiceVol, voiceVol);
        }

        if (fromUser) {
            if (progress == 0) {
                ToastUtil.showResText(R.string.video_mute_tip);
            }
            mediaDatabase.isVideosMuteAdjustVolume = true;
        }

        Message msg = new Message();
        msg.what = 44;
        if (previewHandler != null)
            previewHandler.sendMessage(msg);

    }

    /**
     * Request code 1 is the audio-recording permission. When denied, a rationale dialog can
     * request it again; when the system will not show a rationale any more, the dialog sends the
     * user to the app settings page instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Logger.info(null, "onRequestPermissionsResult " +
                "requestCode:" + requestCode
                + " permissions:" + Logger.joinObjects(permissions) + " grantResults:" + Logger.joinInts(grantResults));
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.showResText(R.string.user_permit_permission_audio_recorder_tip);
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.RECORD_AUDIO)) {

                        WindowHelper.trackEvent(context, "AUTH_VOICE_SHOW");
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(
                                getResources()
                                        .getString(
                                                R.string.refuse_allow_audio_permission)
                                        .replace(
                                                "V Recorder",
                                                " Master Recorder")
                        )
                                .setPositiveButton(R.string.allow,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                WindowHelper.trackEvent(context, "AUTH_VOICE_ALLOW");
                                                dialog.dismiss();
                                                ActivityCompat.requestPermissions(
                                                        ConfigSoundEffectActivity.this,
                                                        new String[]
                                                                {Manifest.permission.RECORD_AUDIO},
                                                        1);

                                            }
                                        })
                                .setNegativeButton(R.string.refuse,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int whichButton) {
                                                WindowHelper.trackEvent(context, "AUTH_VOICE_REFUSE");
                                                dialog.dismiss();
                                            }
                                        }).show();
                    } else {
                        WindowHelper.trackEvent(context, "AUTH_VOICE_SHOW");
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                this
                        );
                        builder.setMessage(getResources()
                                .getString(
                                        R.string.refuse_allow_audio_permission)
                                .replace(
                                        "V Recorder",
                                        " Master Recorder"))
                                .setPositiveButton(R.string.allow,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                WindowHelper.trackEvent(context, "AUTH_VOICE_ALLOW");
                                                Intent intent = new Intent(
                                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                intent.setData(Uri
                                                        .fromParts(
                                                                "package",
                                                                getPackageName(),
                                                                null));
                                                startActivity(intent);
                                                dialog.dismiss();
                                            }
                                        })
                                .setNegativeButton(R.string.refuse,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int whichButton) {
                                                WindowHelper.trackEvent(context, "AUTH_VOICE_REFUSE");
                                                dialog.dismiss();
                                            }
                                        }).show();
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * The preview's video is unmuted on each resume; a preview that was playing at onPause
     * restarts after 800 ms along with the voice.
     */
    @Override
    public void onResume() {
        super.onResume();

        WindowHelper.onResume(this);

        if (myView != null) {
            myView.setVideoMuteExt(false, true);
        }

        if (shouldResumePlay) {
            shouldResumePlay = false;
            previewHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    myView.play();
                    playVoice();
                    previewButton.setVisibility(View.GONE);
                }
            }, 800);
        }

    }

    /**
     * The first focus builds the GL view and clip manager, marks the view ready and then posts the
     * move to the editor's position: for a video clip the seek is trim start + (render time - clip
     * start), e.g. 500 + (4.2 - 3.0) x 1000 = 1700 ms, and the cursor, time text and controls
     * follow.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        isWindowFocused = hasFocus;
        if (isFirstFocus) {
            isFirstFocus = false;
            changeGlViewSizeDynamic();
            isGlViewReady = true;
            if (previewHandler != null) {
                previewHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MediaClip clip = mediaDatabase.getClip(editorClipIndex);
                        if (clip != null && clip.mediaType == VideoEditData.VIDEO_TYPE) {
                            float clipStartTime = clipManager.getClipStartTime(editorClipIndex);
                            myView.seekVideo(clip.getTrimStartTime()
                                    + (int) ((editorRenderTime - clipStartTime) * 1000));
                        }
                        timelineView.setCursorPosition((int) (editorRenderTime * 1000), false);
                        seekText.setText(SystemUtility.getTimeMinSecFormt((int) (editorRenderTime * 1000)));
                        curSoundEntity = timelineView.selectEntityAtCursor(false);
                        updateSoundControls(curSoundEntity, recordState);
                    }
                });
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Handles the export flow: message 5 reports progress, 6 opens the result, 7 puts it on the
     * timeline and 8 aborts.
     */
    @SuppressLint("HandlerLeak")
    Handler exportHandler = new Handler() {
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // arg1 is the current amount, arg2 the total and obj whether the export finished.
                // The current amount is clamped to the total and shown as a percentage, e.g. 45 of
                // 90 gives 50%. On finish, the temporary file is copied to audioPath, the dialog
                // is dismissed if the activity is still alive, and message 6 or 7 follows.
                case 5:
                    if (progressDialog == null || progressBar == null) {
                        return;
                    }
                    int tmpCurrentRate = msg.arg1;
                    int tmpTotalRaye = msg.arg2;
                    boolean isFinished = (Boolean) msg.obj;
                    if (tmpCurrentRate > tmpTotalRaye) {
                        tmpCurrentRate = tmpTotalRaye;
                    }
                    currentProgress = tmpCurrentRate;
                    if (!isAborting) {
                        progressBar.setMax(tmpTotalRaye);
                        progressBar.setProgress(tmpCurrentRate);
                        progressText.setText((tmpCurrentRate * 100 / tmpTotalRaye) + "%");
                    }

                    if (isFinished && !isAborting) {

                        FileUtil.copyFile(tempAudioPath, audioPath);
                        if (progressDialog != null && !isFinishing() && !VideoEditorApplication.isActivityDestroyed(ConfigSoundEffectActivity.this)) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                        progressDialog = null;
                        if (openAfterExport) {
                            Message msg_jump = new Message();
                            msg_jump.what = 6;
                            msg_jump.obj = audioPath;
                            if (exportHandler != null)
                                exportHandler.sendMessage(msg_jump);

                        } else {
                            Message msg_jump = new Message();
                            msg_jump.what = 7;
                            msg_jump.obj = audioPath;
                            if (exportHandler != null)
                                exportHandler.sendMessage(msg_jump);

                        }
                    }
                    break;
                case 6:
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String audiopath = (String) msg.obj;
                    // audiopath 为音频文件的地址
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri contentUri = FileProvider.getUriForFile(context,
                                context.getPackageName()
                                        + ".fileprovider",
                                new File(audiopath));
                        intent.setDataAndType(contentUri, "audio/*");
                    } else {
                        intent.setDataAndType(Uri.fromFile(new File(audiopath)), "audio/*");
                    }
                    startActivity(intent);
                    break;
                // Replaces the current entry with the exported file: the cursor and paused preview
                // move to the entry's start, the old entry is discarded, and the same count and
                // space checks as the add button run before a new entry is added at the render
                // time and filled from the file.
                case 7:
                    if (curSoundEntity != null) {
                        ToastUtil.showResText(R.string.voice_change_done);
                        timelineView.setCursorPosition(curSoundEntity.gVideoStartTime, true);
                        seekToTime(curSoundEntity.gVideoStartTime);
                        isChanged = true;
                        timelineView.discardEntity(curSoundEntity, true);
                        timelineView.setCurSound(true);
                        if (mediaDatabase != null && mediaDatabase.getVoiceList() != null
                                && mediaDatabase.getVoiceList().size() >= 50) {
                            ToastUtil.showResText(R.string.tip_config_sound_add_count_50);
                            return;
                        }
                        if (!mediaDatabase.requestAudioSpace(timelineView.getMsecForTimeline(),
                                timelineView.getDurationMsec())) {
                            ToastUtil.showResText(R.string.timeline_not_space);
                            return;
                        }
                        int subclip_index = clipManager.getClipIndexByTime(myView.getRenderTime());
                        timelineView.setTimelineByMsec((int) (myView.getRenderTime() * 1000));
                        MediaClipEntity subClip = clipManager.getClipAt(subclip_index);
                        curSoundEntity = timelineView.addRecordEntity(subClip, true, true, soundName, false, false);
                        if (curSoundEntity == null) {
                            ToastUtil.showResText(R.string.timeline_not_space);
                            WindowHelper.trackEvent(ConfigSoundEffectActivity.this, "CLICK_VOICE_ADD_AUDIO_NO_SPACE");
                            return;
                        }
                        timelineView.setCurSound(false);
                        String result = (String) msg.obj;
                        int[] re = timelineView.applyRecordedPath(context, result);
                        if (re[0] == 2) {
                            WindowHelper.trackEvent(ConfigSoundEffectActivity.this, "CLICK_VOICE_ADD_AUDIO_SUCCESS");

                            if (voiceService != null) {
                                voiceService.setVoiceList(mediaDatabase.getVoiceList());
                            }
                            isChanged = true;
                            updateSoundControls(curSoundEntity, recordState);
                        } else if (re[0] == 1) {
                            Logger.info("ConfigVoiceActivity", "音效时长太短！");
                        }
                    }
                    break;
                // Sets isAborting, then a worker thread asks for transcoding to stop every 100 ms
                // until it reports idle, deletes the temporary file, clears isAborting and
                // dismisses the progress dialog back on the handler's thread.
                case 8:
                    isAborting = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                while (!Tools.transcodeIdle) {
                                    Logger.info(null, "ReverseVideo " +
                                            "nativeVideoReverse delete file waitting....");
                                    Tools.nativeAbortTranscoding();
                                    Thread.sleep(100);
                                }
                                boolean isDeleted = FileUtil.deleteFile(tempAudioPath);
                                isAborting = false;
                                if (exportHandler != null) {
                                    exportHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (progressDialog != null) {
                                                if (!progressDialog.isShowing()) {

                                                } else {
                                                    progressDialog.dismiss();
                                                    progressDialog = null;
                                                }
                                            }
                                        }
                                    });

                                }
                                Logger.info(null, "ReverseVideo delete file result:" + isDeleted);
                            } catch (Exception e) {
                            }
                        }
                    }).start();
                    break;
            }
        }
    };
}
