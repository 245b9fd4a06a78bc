/*
 * Lets the user place, trim, delete and balance music tracks along a video project's timeline,
 * previewing the mix through a rendered player and a bound audio service. The project arrives as a
 * serialized MediaDatabase in the launching intent, and its sound list is deep-copied at creation
 * so that leaving without saving can restore it. The player is built on the first window focus
 * change. After that, a ClipManager supplies render data to the timeline view, and PlaybackHandler
 * messages keep the timeline, time label, audio service and controls in step with playback.
 * Timeline callbacks, button clicks and results from the music picker all act on the shared
 * currentSound and timelineView.isEditing state. exitWithResult hands the database back to the
 * editor.
 */
package com.obsavel.videoeditor.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.entity.MediaClipEntity;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.tool.BaseTimelineView;
import com.obsavel.videoeditor.tool.BubbleTip;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.MusicTimelineView;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.MediaType2;

import java.util.ArrayList;
import java.util.List;

import app.util.DialogUtils;
import app.util.ObjectCopier;
import app.util.Stats;

import app.prefs2.ClipManager;

import org.json.JSONObject;
import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.VideoEditData;

import editor.render.MyView;

import app.audiomix.ScreenConfig;

/**
 * Acts as its own timeline and seek-bar listener, so MusicTimelineView callbacks and volume bar
 * changes arrive directly at this instance's methods.
 */
public class ConfigMusicActivity extends BaseActivity implements MusicTimelineView.TimelineListener,
    SeekBar.OnSeekBarChangeListener {

    /**
     * Display width in pixels, captured in onCreate; initViews also uses it as the height of the
     * preview container, making that area square.
     */
    public static int screenWidth = 0;
    /**
     * Render surface size passed in by the launching editor; recreatePlayer sizes the render view,
     * ScreenConfig and the preview frame to it.
     */
    public static int glWidthEditor = 0;
    public static int glHeightEditor = 0;
    /**
     * Measured size of the render view, falling back to the editor size while the view is
     * unmeasured. Being static, it survives into later instances, where onCreate uses it as the
     * default size; exitWithResult also returns it to the editor.
     */
    private static int glViewWidth = 0;
    private static int glViewHeight = 0;
    /**
     * Total project length in milliseconds, set once render data exists. It stays zero until then,
     * and seekVideoByProgress does nothing while it is zero.
     */
    private int musicDuration;
    /**
     * Copy of the sound list taken in onCreate; exitWithResult(false) puts it back into the
     * database.
     */
    private ArrayList<SoundEntity> soundListBackup;
    private RelativeLayout openGlContainer;
    private Button muteButton;
    /**
     * Last non-zero video volume seen by the mute toggle, so that unmuting can put it back.
     */
    private int savedVolume = 0;
    private FrameLayout previewContainer;
    private Button previewButton;
    private TextView lengthText;
    private LinearLayout volumeSeekLayout;
    private TextView videoVolumeText;
    private TextView musicVolumeText;
    private SeekBar volumeSeek;
    private TextView seekText;
    private MusicTimelineView timelineView;
    private ImageButton addMusicButton;
    private ImageButton deleteMusicButton;
    private ImageButton confirmMusicButton;
    private ImageButton cancelMusicButton;
    private ImageButton editMusicButton;
    private MyView videoPlayer;
    /**
     * Rebuilt in recreatePlayer for the new player and set to null there first; most handlers
     * return early while it is null.
     */
    private ClipManager clipManager;
    private Handler handler;
    /**
     * Set by serviceConnection once binding completes and cleared on disconnect or unbind; every
     * use checks for null because binding is asynchronous.
     */
    private AudioClipService audioService = null;
    private MediaDatabase mediaDatabase;
    /**
     * Sound under the timeline cursor, or the one being placed; refreshControls stores it and sets
     * control visibility to match.
     */
    private SoundEntity currentSound;
    /**
     * Clip index seen by the previous progress update. It is -1 before the first update, so the
     * first update only records an index and never releases buffers.
     */
    int lastClipIndex = -1;
    /**
     * Set for the duration of a sound-settings update in PlaybackHandler; a settings message that
     * arrives while it is set is dropped.
     */
    public boolean handlingMessage = false;
    private Handler timelineHandler;
    /**
     * Playback position in seconds and its clip index to restore, taken from the launching intent
     * or from the music picker's static fields.
     */
    private float startRenderTime = 0;
    private int clipIndex = 0;
    /**
     * Makes the first progress update re-pick the sound under the cursor, even when playback is
     * not running.
     */
    private boolean firstProgressUpdate = true;
    /**
     * Mirrors window focus; the delayed precise-time bubble is shown only while this is true.
     */
    private boolean resumed = false;
    /**
     * Set when sounds are inserted, trimmed or deleted; onBackPressed uses it to decide whether to
     * ask about saving.
     */
    private Boolean modified = false;
    private FrameLayout previewFrame;
    private Toolbar toolbar;
    /**
     * Limits showPreciseTimeTip to a single attempt per activity instance.
     */
    private boolean popupShown = false;
    private Button durationButton;
    /**
     * Set by onTimelineChanged when the cursor leaves the current sound or lands on empty
     * timeline; it hides the volume and duration controls. Only the confirm and edit buttons clear
     * it.
     */
    private boolean dragOutOfTimeline = false;
    /**
     * Toggled by the edit button to switch between showing the delete button and showing the edit
     * button.
     */
    private boolean editMode = false;

    /**
     * On connect, gives the service the database's current sound list, starts it and attaches the
     * player. Later changes to the list must be pushed again with setSoundList, as the delete,
     * trim and insert paths do.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.info("ConfigMusicActivity", "onServiceConnected =============绑定成功============");
            audioService = ((AudioClipService.AudioBinder) service).getService();
            if (audioService != null) {
                audioService.setSoundList(mediaDatabase.getSoundList());
                Logger.info("ConfigMusicActivity", "onServiceConnected====>" + timelineView.getMsecForTimeline());
                audioService.startPlay();
                audioService.setPlayer(videoPlayer);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioService = null;
            Logger.info("ConfigMusicActivity", "onServiceDisconnected=============断开绑定============");
        }
    };
    /**
     * Recorded in onPause so that onResume restarts playback only if it was running.
     */
    boolean pausedWhilePlaying = false;
    /**
     * Sound returned by the picker that could not be inserted yet because the player or clip
     * manager did not exist; the first focus setup inserts it.
     */
    private SoundEntity pendingSoundEntity = null;
    /**
     * Set right after recreatePlayer. The rebuild message that recreatePlayer sends is only
     * queued, so this flag is already true by the time PlaybackHandler handles it.
     */
    private boolean playerReady = false;
    /**
     * Ensures the player is built only on the first window focus change.
     */
    boolean needsInit = true;

    /**
     * Sends an analytics event with an empty JSON payload; the duration dialog calls it only when
     * a sound's bounds actually change.
     */
    private void trackFastSettingUse() {
        Stats.onEvent("\u4f7f\u7528FastSetting", new JSONObject());
    }

    /**
     * Discards any existing player and builds a fresh MyView at the editor's surface size, then
     * points it at the start time and clip and creates the ClipManager. The render data is read in
     * a posted runnable, which runs after this method returns and after the queued rebuild
     * message. Only then are the timeline, length label, volume bar and delete button set up from
     * it.
     */
    private void recreatePlayer() {
        if (videoPlayer != null) {
            openGlContainer.removeView(videoPlayer.getRenderView());
            videoPlayer.releaseBackgroundView();
            videoPlayer = null;
        }
        ScreenConfig.reset();
        // Clearing the manager means the block below always runs and builds a manager for the new
        // player.
        clipManager = null;
        videoPlayer = new MyView(this, handler);
        RelativeLayout.LayoutParams playerViewParams = new RelativeLayout.LayoutParams(glWidthEditor,
                glHeightEditor);
        videoPlayer.getRenderView().setLayoutParams(playerViewParams);
        ScreenConfig.setScreenSize(glWidthEditor, glHeightEditor);
        videoPlayer.getRenderView().setVisibility(View.VISIBLE);
        // Empties the container before attaching the new render view, so it holds only this view.
        openGlContainer.removeAllViews();
        openGlContainer.addView(videoPlayer.getRenderView());
        FrameLayout.LayoutParams playerParams = new FrameLayout.LayoutParams(glWidthEditor,
                glHeightEditor, Gravity.CENTER);
        previewFrame.setLayoutParams(playerParams);
        Logger.info("OpenGL", "changeGlViewSizeDynamic width:" + ConfigMusicActivity.glWidthEditor +
                " height:" + ConfigMusicActivity.glHeightEditor);
        // getWidth and getHeight return 0 before layout has measured the view, in which case the
        // editor size is used; these values are what exitWithResult reports back.
        glViewWidth = (videoPlayer.getRenderView().getWidth() != 0) ? videoPlayer.getRenderView().getWidth() : ConfigMusicActivity.glWidthEditor;
        glViewHeight = (videoPlayer.getRenderView().getHeight() != 0) ? videoPlayer.getRenderView().getHeight() : ConfigMusicActivity.glHeightEditor;
        if (clipManager == null) {
            videoPlayer.seekToTime(startRenderTime);
            // Limits seeking to the one clip holding the start time, e.g. clipIndex 2 gives the
            // range 2 to 3.
            videoPlayer.setSeekRange(clipIndex, clipIndex + 1);

            clipManager = new ClipManager(this, videoPlayer, handler);
            // The rebuild request goes through the handler queue; PlaybackHandler reloads the
            // clips from the database when it runs, provided playerReady is set.
            Message message = new Message();
            message.what = 8;
            handler.sendMessage(message);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (clipManager.getRenderData() != null) {
                        float durationSec = clipManager.getRenderData().getTotalDuration();
                        Logger.info(
                                "ConfigMusicActivity", "视频片段的总时间：" + durationSec);
                        // Seconds to truncated milliseconds, e.g. 12.3456 s becomes 12345 ms,
                        // which becomes the timeline length.
                        musicDuration = (int) (durationSec * 1000);
                        timelineView.loadTimeline(mediaDatabase, musicDuration);
                        timelineView.setMEventHandler(timelineHandler);
                        lengthText.setText("" + SystemUtility.getTimeMinSecFormt(musicDuration));
                        Logger.info("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic--->"
                                + durationSec);
                    }

                    // Volume and delete are enabled even when no render data was produced.
                    volumeSeek.setEnabled(true);
                    deleteMusicButton.setEnabled(true);
                }
            });
        }
    }

    /**
     * One listener for the preview area and every button in the control strip, dispatching on the
     * view id.
     */
    private class ControlClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
                case R.id.conf_preview_container:
                case R.id.conf_btn_preview:
                    if (videoPlayer == null) {
                        return;
                    }
                    // While a new sound is being placed, preview taps are ignored, so only the
                    // confirm flow or reaching the sound's end changes playback.
                    if (timelineView.isEditing) {
                        return;
                    }
                    // Tapping the preview area can only pause; the play button can only start
                    // playback.
                    if (id == R.id.conf_preview_container) {
                        if (videoPlayer.isPlaying()) {
                            setPreviewPlaying(true);
                        }
                    } else {
                        // Pushes the current sound settings into the clip manager before playback
                        // starts.
                        Message message = new Message();
                        message.what = 44;
                        if (handler != null) {
                            handler.sendMessage(message);
                        }
                        if (!videoPlayer.isPlaying()) {
                            // If the timeline is still fast-scrolling, the scroll is stopped and
                            // playback starts 500 ms later; otherwise playback starts at once.
                            if (timelineView.getFastScrollMovingState()) {
                                timelineView.setFastScrollMoving(false);

                                if (handler != null) {
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            setPreviewPlaying(false);
                                        }
                                    }, 500);
                                }
                            } else {
                                setPreviewPlaying(false);
                            }
                        }
                    }
                    break;
                case R.id.bt_video_sound_mute:
                    if (videoPlayer == null) {
                        return;
                    }
                    // Disabled for one second so that a quick second tap cannot toggle again while
                    // the settings are being rewritten.
                    muteButton.setEnabled(false);
                    muteButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            muteButton.setEnabled(true);
                        }
                    }, 1000);

                    if (videoPlayer.isPlaying()) {
                        setPreviewPlaying(true);
                    }
                    // Playback goes back to the start before the volumes change.
                    videoPlayer.seekToTime(0f);
                    videoPlayer.resetVideoFilePath();
                    int volume;
                    // The button's selected state is read before it is toggled below. Unselected
                    // means the video is audible, so every entry is set to 0; selected means
                    // muted, so savedVolume comes back. E.g. a first sound at 60 stores 60 and
                    // zeroes all entries, and the next tap sets them back to 60.
                    ArrayList<SoundEntity> soundList = mediaDatabase.getSoundList();
                    if (soundList != null && soundList.size() > 0) {
                        volume = soundList.get(0).musicset_video;
                        if (volume != 0) {
                            savedVolume = volume;
                        }
                        for (int i = 0; i < soundList.size(); i++) {
                            SoundEntity soundEntity = soundList.get(i);
                            if (!muteButton.isSelected()) {
                                soundEntity.musicset_video = 0;
                            } else {
                                soundEntity.musicset_video = savedVolume;
                            }
                        }
                    }

                    // Voice entries are muted or restored the same way as the sound list.
                    List<SoundEntity> voiceList = mediaDatabase.getVoiceList();
                    if (voiceList != null && voiceList.size() > 0) {
                        volume = soundList.get(0).musicset_video;
                        if (volume != 0) {
                            savedVolume = volume;
                        }
                        for (int i = 0; i < voiceList.size(); i++) {
                            SoundEntity soundEntity = voiceList.get(i);
                            if (!muteButton.isSelected()) {
                                soundEntity.musicset_video = 0;
                            } else {
                                soundEntity.musicset_video = savedVolume;
                            }
                        }
                    }
                    muteButton.setSelected(!muteButton.isSelected());

                    // Applies the new volumes to the clip manager on a background thread; nothing
                    // runs on completion.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {
                            clipManager.updateSoundSettings(mediaDatabase);

                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void v) {

                        }

                    }.execute();
                    break;
                case R.id.conf_add_music:
                    if (videoPlayer == null || mediaDatabase == null) {
                        return;
                    }
                    // Caps the project at 10 music tracks; above that a tip shows the limit and an
                    // event is reported instead of opening the picker.
                    if (mediaDatabase != null && mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() >= 10) {
                        String toastString = String.format(getString(R.string.music_add_limit_tip), "10");
                        ToastUtil.showText(toastString);
                        WindowHelper.reportEvent(ConfigMusicActivity.this, "MUSIC_10_TOAST_SHOW");
                        return;
                    }
                    //没有足够空间
                    boolean requstResult = mediaDatabase.requestMusicSpace(timelineView.getMsecForTimeline(), timelineView.getDurationMsec());
                    // Asks the database whether a sound fits at the cursor within the timeline's
                    // duration; if it does not, the picker never opens.
                    if (!requstResult) {
                        ToastUtil.showResText(R.string.timeline_not_space);
                        return;
                    }
                    // Rendering is paused while the picker activity is in front.
                    videoPlayer.pauseRender();
                    Intent intent = new Intent(ConfigMusicActivity.this,
                            MusicActivityNew.class);
                    // Besides these codes, the picker receives the sound list, the render position
                    // with its clip index, and the whole database.
                    intent.putExtra("REQUEST_CODE", 1);
                    intent.putExtra("RESULT_CODE", 1);
                    if (mediaDatabase.getSoundList() != null) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("soundList", mediaDatabase.getSoundList());
                        intent.putExtras(bundle);
                    }

                    if (clipManager != null) {
                        float curRenderTime = videoPlayer.getRenderTime();
                        Logger.info("ConfigMusicActivity", "xxw conf_add_music===>" + curRenderTime);
                        intent.putExtra("editorRenderTime", curRenderTime);
                        intent.putExtra("editorClipIndex", clipManager.getClipIndexByTime(curRenderTime));
                    }

                    intent.putExtra("serializableImgData", mediaDatabase);
                    startActivityForResult(intent, 1);
                    previewButton.setVisibility(View.VISIBLE);
                    break;
                // Ends placement of a newly inserted sound: its end is fixed at the cursor and
                // normal controls return.
                case R.id.conf_confirm_music:
                    if (!timelineView.isEditing) {
                        return;
                    }
                    timelineView.isEditing = false;
                    if (videoPlayer == null || clipManager == null) {
                        return;
                    }
                    WindowHelper.reportEvent(ConfigMusicActivity.this, "MULTI_MUSIC_PLAYING_CLICK_CONFIRM");

                    if (videoPlayer.isPlaying()) {
                        setPreviewPlaying(true);
                    } else {
                        previewButton.setVisibility(View.VISIBLE);
                    }
                    int confirmPtMsec = timelineView.getMsecForTimeline();
                    // Steps the player and timeline 100 ms forward only if the sound's end lies
                    // more than clipMinMsec plus 100 ms past the cursor. E.g. cursor 5000 and end
                    // 9000 give a gap of 4000 ms, which is compared against that sum.
                    if (currentSound != null && currentSound.gVideoEndTime - confirmPtMsec > BaseTimelineView.clipMinMsec + 100) {
                        seekToTime((confirmPtMsec + 100) / 1000f);
                        timelineView.setTimelineByMsec(confirmPtMsec + 100);
                    }
                    if (currentSound != null) {
                        // The end is set to the cursor position as read before the 100 ms step, so
                        // the sound stops where the user confirmed.
                        currentSound.gVideoEndTime = confirmPtMsec;
                    }
                    // The cursor may now lie past the confirmed sound, so the current sound is
                    // looked up again and the controls and menu are refreshed.
                    currentSound = timelineView.getSoundAtCursor(true);
                    refreshControls(currentSound);
                    invalidateOptionsMenu();
                    Message message2 = new Message();
                    message2.what = 44;
                    if (handler != null) {
                        handler.sendMessage(message2);
                    }
                    // Clears the drag flag and unlocks the timeline so that the next onSeek
                    // chooses controls afresh.
                    dragOutOfTimeline = false;
                    timelineView.setLock(false);
                    break;
                // Removes the current sound from the timeline, picks the sound now under the
                // cursor and gives the service the new list. When no sound or voice entries
                // remain, the clip manager's sound settings are updated from the empty lists.
                case R.id.conf_del_music:
                    if (videoPlayer == null) {
                        return;
                    }
                    videoPlayer.pauseRender();
                    modified = true;
                    timelineView.removeSoundEntity(currentSound);
                    currentSound = timelineView.getSoundAtCursor(false);
                    refreshControls(currentSound);
                    if (audioService != null) {
                        audioService.setSoundList(mediaDatabase.getSoundList());
                        audioService.releasePlayers();
                    }
                    boolean isRemove = false;
                    // Without a voice list only the sound list decides; with one, both lists must
                    // be empty.
                    if (mediaDatabase.getVoiceList() != null) {
                        if (mediaDatabase.getVoiceList().size() == 0 && mediaDatabase.getSoundList().size() == 0) {
                            isRemove = true;
                        }
                    } else {
                        if (mediaDatabase.getSoundList().size() == 0) {
                            isRemove = true;
                        }
                    }
                    if (isRemove) {
                        Message message1 = new Message();
                        message1.what = 44;
                        if (handler != null) {
                            handler.sendMessage(message1);
                        }
                    }
                    break;
                // Toggles editMode. Leaving edit mode is allowed only while the timeline is
                // unlocked; otherwise the tap enters edit mode and shows delete. Either way the
                // timeline is unlocked and redrawn, and the volume and duration controls come
                // back.
                case R.id.conf_editor_music:
                    if (editMode && !timelineView.isLocked()) {
                        editMode = false;
                        addMusicButton.setVisibility(View.GONE);
                        deleteMusicButton.setVisibility(View.GONE);
                        editMusicButton.setVisibility(View.VISIBLE);
                        editMusicButton.setClickable(true);
                    } else {
                        editMode = true;
                        addMusicButton.setVisibility(View.GONE);
                        deleteMusicButton.setVisibility(View.VISIBLE);
                        editMusicButton.setVisibility(View.GONE);
                    }
                    timelineView.setLock(false);
                    timelineView.invalidate();
                    durationButton.setVisibility(View.VISIBLE);
                    volumeSeekLayout.setVisibility(View.VISIBLE);
                    dragOutOfTimeline = false;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Chooses the visible controls from three states. Placing a new sound shows only confirm. A
     * sound under the cursor shows delete, plus volume and duration unless the cursor was dragged
     * off it. An empty timeline shows only add. The given entity also becomes currentSound, and
     * the volume bar follows it.
     */
    private void refreshControls(SoundEntity soundEntity) {
        currentSound = soundEntity;
        if (timelineView.isEditing) {
            addMusicButton.setVisibility(View.GONE);
            confirmMusicButton.setVisibility(View.VISIBLE);
            deleteMusicButton.setVisibility(View.GONE);
            volumeSeekLayout.setVisibility(View.GONE);
            durationButton.setVisibility(View.GONE);
        } else {
            if (soundEntity != null) {
                addMusicButton.setVisibility(View.GONE);
                deleteMusicButton.setVisibility(View.VISIBLE);
                confirmMusicButton.setVisibility(View.GONE);
                if (dragOutOfTimeline) {
                    volumeSeekLayout.setVisibility(View.GONE);
                    durationButton.setVisibility(View.GONE);
                } else {
                    volumeSeekLayout.setVisibility(View.VISIBLE);
                    durationButton.setVisibility(View.VISIBLE);
                }

                // musicset_video is the video share in percent and the music gets the rest, e.g.
                // 30 shows 30% video and 70% music.
                volumeSeek.setProgress((int) (soundEntity.musicset_video));
                videoVolumeText.setText(soundEntity.musicset_video + "%");
                musicVolumeText.setText((100 - soundEntity.musicset_video) + "%");

                // The first time a sound is shown, the precise-time bubble may be offered.
                showPreciseTimeTip();
            } else {
                volumeSeekLayout.setVisibility(View.GONE);
                durationButton.setVisibility(View.GONE);
                addMusicButton.setVisibility(View.VISIBLE);
                confirmMusicButton.setVisibility(View.GONE);
                deleteMusicButton.setVisibility(View.GONE);
                // Add starts disabled in initViews; the first refresh with nothing under the
                // cursor enables it.
                if (!addMusicButton.isEnabled()) {
                    addMusicButton.setEnabled(true);
                }
            }
        }

    }

    /**
     * Runs as the timeline scrolls. It turns the scroll offset into milliseconds, updates the time
     * label and seeks the paused player. The drag flag is only ever set here, never cleared.
     */
    @Override
    public void onTimelineChanged(int scrollX) {
        int msec = timelineView.timelineToMsec(scrollX);
        Logger.info("ConfigMusicActivity", "================>" + msec);
        seekText.setText("" + SystemUtility.getTimeMinSecFormt(msec));
        if (videoPlayer != null) {
            // Marks the player as being dragged; onSeek clears the mark 200 ms after the seek
            // ends.
            videoPlayer.setSeekMovingFlag(true);
        }
        seekVideoByProgress(msec);

        SoundEntity selectedSound = timelineView.findSoundAt(msec);

        if (selectedSound == null) {
            dragOutOfTimeline = true;
        }
        // Leaving the current sound's start-to-end range also counts, e.g. a sound spanning
        // 2000–6000 ms with the cursor at 6500.
        if (currentSound != null) {
            if (msec > currentSound.gVideoEndTime || msec < currentSound.gVideoStartTime) {
                dragOutOfTimeline = true;
            }
        }
        Logger.info("isDragOutTimenline", "================>" + dragOutOfTimeline);
    }

    /**
     * A touch pauses rendering and audio and hides the duration button; the play button comes back
     * unless a new sound is being placed.
     */
    @Override
    public void onTimelineTouched(MusicTimelineView timeline) {
        if (videoPlayer == null) {
            return;
        }
        if (videoPlayer.isPlaying()) {
            videoPlayer.pauseRender();
            if (audioService != null) {
                audioService.pausePlay();
            }
            if (!timelineView.isEditing) {
                previewButton.setVisibility(View.VISIBLE);
            }
        }
        durationButton.setVisibility(View.GONE);
    }

    @Override
    public void onSoundSelected(SoundEntity sound) {
        refreshControls(sound);
    }

    /**
     * With flag 0 the player follows the sound's start time, with any other value its end time,
     * while the handle is dragged. The project is marked as changed.
     */
    @Override
    public void onSoundTrimStart(int flag, SoundEntity sound) {
        float seekSec;
        modified = true;
        if (flag == 0) {
            seekSec = sound.gVideoStartTime / 1000f;
        } else {
            seekSec = sound.gVideoEndTime / 1000f;
        }
        seekText.setText(SystemUtility.getTimeMinSecFormt((int) (seekSec * 1000)));
        seekToTime(seekSec);
    }

    /**
     * After a handle is released, seeks to the chosen edge and resyncs the audio service and
     * timeline. For the start edge of the first sound in the list over a video clip, the start is
     * snapped to the video's actual playback position mapped to project time.
     */
    @Override
    public void onSoundTrimEnd(int flag, SoundEntity sound) {
        if (videoPlayer == null) {
            return;
        }
        float seekSec;
        if (flag == 0) {
            int clipIndex = seekToTime(sound.gVideoStartTime / 1000f);
            MediaClipEntity movieClip = clipManager.getClipAt(clipIndex);
            if (movieClip != null && movieClip.type == MediaType2.Video) {
                ArrayList<SoundEntity> mediaDatabaseSoundList = mediaDatabase.getSoundList();
                int index = mediaDatabaseSoundList.indexOf(sound);
                if (index == 0) {
                    int curPlayingTime = MediaPin.getCurrentVideoPosition();
                    Logger.info("Music", "ConfigMusicActivity onTouchThumbUp curPlayingTime:" + curPlayingTime + " render_time:" + videoPlayer.getRenderTime() * 1000);
                    // Maps the decoder position to project time. E.g. a position of 3000 ms in a
                    // clip starting at 10 s with 2 s trimmed gives 3000 + 8000 = 11000 ms.
                    int render_time = curPlayingTime + (int) ((movieClip.gVideoClipStartTime - movieClip.trimStartTime) * 1000);
                    Logger.info("Music", "ConfigMusicActivity onTouchThumbUp render_time:" + render_time);

                    // Keeps the snapped start 500 ms before the end when it would reach it, and
                    // treats anything within 20 ms of zero as zero.
                    if (render_time >= sound.gVideoEndTime) {
                        render_time = sound.gVideoEndTime - 500;
                    }
                    if (render_time <= 20) {
                        render_time = 0;
                    }
                    float renderSec = render_time / 1000f;
                    videoPlayer.seekToTime(renderSec);
                    sound.gVideoStartTime = render_time;
                    seekToTime(renderSec);
                }
            }
            seekSec = sound.gVideoStartTime / 1000f;
        } else {
            seekSec = sound.gVideoEndTime / 1000f;
            seekToTime(seekSec);
        }
        if (audioService != null) {
            audioService.setSoundList(mediaDatabase.getSoundList());
            // The service gets the list again because trimming changed the sound's bounds.
            audioService.seekTo((int) (seekSec * 1000), videoPlayer.isPlaying());
        }
        durationButton.setVisibility(View.VISIBLE);
        showPreciseTimeTip();
        timelineView.setTimelineByMsec((int) (seekSec * 1000));
        seekText.setText(SystemUtility.getTimeMinSecFormt((int) (seekSec * 1000)));
    }

    /**
     * Result codes 0 and 2 come back from the music picker. If code 0 arrives without intent data
     * but the picker left a selection in its static fields, the sound, clip index, render time and
     * sound list are taken from there; otherwise the sound comes from the item extra. The static
     * fields are cleared either way, so a later return cannot pick them up again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info("ConfigMusicActivity", "xxw onActivityResult>> resultCode:" + resultCode);
        if (resultCode == 2 || resultCode == 0) {
            pendingSoundEntity = null;
            if (resultCode == 0 && data == null
                    && MusicActivityNew.selectedSound != null) {
                pendingSoundEntity = MusicActivityNew.selectedSound;
                clipIndex = MusicActivityNew.editorClipIndex;
                startRenderTime = MusicActivityNew.editorRenderTime;
                if (mediaDatabase != null) {

                    mediaDatabase.setSoundList(MusicActivityNew.editorSoundList);
                }
            } else if (data != null) {
                pendingSoundEntity = (SoundEntity) data.getSerializableExtra("item");
            }
            MusicActivityNew.selectedSound = null;
            MusicActivityNew.editorSoundList = null;
            // When the player is not built yet, the sound stays in pendingSoundEntity and
            // onWindowFocusChanged inserts it after setup.
            if (pendingSoundEntity == null) {
                return;
            }
            if (clipManager == null || videoPlayer == null) {
                return;
            }
            insertSoundEntity(pendingSoundEntity);
            pendingSoundEntity = null;
        } else if (resultCode == 12) {
            if (data == null) {
                return;
            }
            if (data.getBooleanExtra("isVideosMuteFlag", false)) {
                // The whole database is replaced by the returned one, its mute setting is applied
                // to the clip manager, and the timeline is pointed at it.
                mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
                mediaDatabase.isVideosMute = data.getBooleanExtra("isVideosMute", false);
                Message message = new Message();
                message.what = 44;
                handler.sendMessage(message);

                timelineView.setMediaDatabase(mediaDatabase);
            } else if (data.getBooleanExtra("cancelMusic", false)) {
                timelineView.clearSounds();
            } else {
                SoundEntity item = (SoundEntity) data.getSerializableExtra("item");
                pendingSoundEntity = item;
                if (pendingSoundEntity == null || clipManager == null || videoPlayer == null) {
                    return;
                }
                insertSoundEntity(pendingSoundEntity);
                pendingSoundEntity = null;

            }
        }
    }

    /**
     * During placement, back cancels it: the current sound is removed from the sound list and the
     * controls and menu are refreshed. Otherwise unsaved changes bring up the save dialog, and an
     * unchanged session exits with the backup restored.
     */
    @Override
    public void onBackPressed() {
        if (timelineView.isEditing) {
            timelineView.isEditing = false;
            if (videoPlayer == null || clipManager == null) {
                return;
            }
            if (currentSound != null) {
                mediaDatabase.getSoundList().remove(currentSound);
            }
            if (videoPlayer.isPlaying()) {
                setPreviewPlaying(true);
            } else {
                previewButton.setVisibility(View.VISIBLE);
            }
            currentSound = timelineView.getSoundAtCursor(true);
            refreshControls(currentSound);
            invalidateOptionsMenu();
        } else {
            if (modified) {
                showSaveConfirm();
            } else {
                exitWithResult(false);
            }
        }

    }

    /**
     * Reads the project, preview size and start position from the intent and keeps a copy of the
     * sound list. The player is not created here but on the first window focus change.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conf_music);

        Logger.info("ConfigMusicActivity", "xxw onCreate===>");
        Intent intent = getIntent();
        mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
        intent.getStringExtra("load_type");
        // Defaults to the static view size left by an earlier instance, or 0 if none has run.
        glWidthEditor = intent.getIntExtra("glWidthEditor", glViewWidth);
        glHeightEditor = intent.getIntExtra("glHeightEditor", glViewHeight);
        startRenderTime = intent.getFloatExtra("editorRenderTime", 0f);
        clipIndex = intent.getIntExtra("editorClipIndex", 0);
        soundListBackup = new ArrayList<SoundEntity>();
        ArrayList<SoundEntity> soundList = mediaDatabase.getSoundList();
        if (soundList != null) {
            // The backup is a separate list built by ObjectCopier.deepCopyList;
            // exitWithResult(false) puts it back.
            soundListBackup.addAll(ObjectCopier.deepCopyList(soundList));
        }
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        initViews();
        initTimelineHandler();
        getResources().getInteger(R.integer.popup_delay_time);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_config_editor_activity, menu);
        return true;
    }

    /**
     * Hides the done tick while a sound is being placed; the invalidateOptionsMenu calls elsewhere
     * rerun this after isEditing changes.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (timelineView.isEditing) {
            menu.findItem(R.id.action_next_tick).setVisible(false);
        } else {
            menu.findItem(R.id.action_next_tick).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Binds views and click listeners. Add, volume, delete and confirm start disabled.
     * recreatePlayer's posted runnable enables volume and delete, refreshControls enables add and
     * insertSoundEntity enables confirm.
     */
    private void initViews() {
        previewContainer = (FrameLayout) findViewById(R.id.conf_preview_container);
        previewButton = (Button) findViewById(R.id.conf_btn_preview);
        muteButton = (Button) findViewById(R.id.bt_video_sound_mute);
        muteButton.setVisibility(View.INVISIBLE);
        lengthText = (TextView) findViewById(R.id.conf_text_length);
        volumeSeekLayout = (LinearLayout) findViewById(R.id.conf_ln_seek_volume);
        videoVolumeText = (TextView) findViewById(R.id.conf_volume_video);
        musicVolumeText = (TextView) findViewById(R.id.conf_volume_music);
        volumeSeek = (SeekBar) findViewById(R.id.conf_volume_seek);

        seekText = (TextView) findViewById(R.id.conf_text_seek);
        timelineView = (MusicTimelineView) findViewById(R.id.conf_timeline_view);
        addMusicButton = (ImageButton) findViewById(R.id.conf_add_music);
        confirmMusicButton = (ImageButton) findViewById(R.id.conf_confirm_music);
        deleteMusicButton = (ImageButton) findViewById(R.id.conf_del_music);
        cancelMusicButton = (ImageButton) findViewById(R.id.conf_cancel_music);
        editMusicButton = (ImageButton) findViewById(R.id.conf_editor_music);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, screenWidth);
        previewContainer.setLayoutParams(layoutParams);
        openGlContainer = (RelativeLayout) findViewById(R.id.conf_rl_fx_openglview);
        previewFrame = (FrameLayout) findViewById(R.id.fl_preview_container_common);
        ControlClickListener controlListener = new ControlClickListener();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.toolbox_multi_music));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_cross_white);

        previewContainer.setOnClickListener(controlListener);
        previewButton.setOnClickListener(controlListener);
        addMusicButton.setOnClickListener(controlListener);
        confirmMusicButton.setOnClickListener(controlListener);
        deleteMusicButton.setOnClickListener(controlListener);
        editMusicButton.setOnClickListener(controlListener);
        cancelMusicButton.setOnClickListener(controlListener);
        volumeSeek.setOnSeekBarChangeListener(this);
        muteButton.setOnClickListener(controlListener);
        addMusicButton.setEnabled(false);
        volumeSeek.setEnabled(false);
        deleteMusicButton.setEnabled(false);
        confirmMusicButton.setEnabled(false);
        // PlaybackHandler is created here, before recreatePlayer passes it to the player and clip
        // manager.
        handler = new PlaybackHandler();
        timelineView.setOnTimelineListener(this);
        seekText.setText("" + SystemUtility.getTimeMinSecFormt(0));

        durationButton = (Button) findViewById(R.id.bt_duration_selection);
        durationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (timelineView.isEditing) {
                    return;
                }
                showDurationDialog();
            }
        });
    }


    /**
     * Touch start and stop need no handling; all volume logic is in onProgressChanged.
     */
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * The bar value is the video share in percent. A value of 100 is set back to 99, so the music
     * share never falls below 1%; setting it calls this method again with 99.
     */
    public void onProgressChanged(SeekBar seekBar, int processView, boolean fromUser) {
        if (processView == 100) {
            processView--;
            volumeSeek.setProgress(processView);
        }
        int musicVideo = processView;
        int music = 100 - musicVideo;
        videoVolumeText.setText(musicVideo + "%");
        musicVolumeText.setText(music + "%");
        // With FxConfig.showGrid set, only the current sound takes the value, and only on user
        // changes. Otherwise every sound and voice entry takes it, programmatic changes included.
        if (FxConfig.showGrid) {
            if (fromUser) {
                boolean videosMute = mediaDatabase.isVideosMute;
                if (currentSound != null) {
                    currentSound.musicset_video = musicVideo;
                    currentSound.musicset_video_tmp = musicVideo;
                }
            }
        } else {
            ArrayList<SoundEntity> mediaDataSoundList = mediaDatabase.getSoundList();
            if (mediaDataSoundList != null) {
                int soundSize = mediaDataSoundList.size();
                for (int i = 0; i < soundSize; i++) {
                    SoundEntity sound = mediaDataSoundList.get(i);
                    if (sound != null) {
                        sound.musicset_video = musicVideo;
                    }
                }
            }
            List<SoundEntity> voice = mediaDatabase.getVoiceList();
            if (voice != null) {
                int voiceSize = voice.size();
                for (int i = 0; i < voiceSize; i++) {
                    SoundEntity voiceSound = voice.get(i);
                    if (voiceSound != null) {
                        voiceSound.musicset_video = musicVideo;
                    }
                }
            }
        }
        if (audioService != null) {
            // The service gets the music share as a 0–1 gain for both channels, e.g. video 30
            // gives 0.7.
            float musicVolume = music / 100f;
            audioService.setVolume(musicVolume, musicVolume);
        }
        // User changes report a mute tip at 0 and flag that the volume was adjusted by hand.
        if (fromUser) {
            if (musicVideo == 0) {
                ToastUtil.showResText(R.string.video_mute_tip);
            }
            mediaDatabase.isVideosMuteAdjustVolume = true;
        }
        // Every change, whether user-made or not, queues a settings update so the clip manager
        // picks up the new mix.
        Message message = new Message();
        message.what = 44;
        handler.sendMessage(message);
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Home acts like back; the tick saves and exits, except while a sound is being placed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_next_tick) {
            if (timelineView.isEditing) {
                return true;
            }
            exitWithResult(true);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // Private Methods
    /////////////////////

    @SuppressLint("HandlerLeak")
    private void initTimelineHandler() {
        // Message 10 redraws the timeline; showPreciseTimeTip also uses this handler to delay its
        // bubble.
        timelineHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 10) {
                    // 更新时间指针
                    timelineView.invalidate();
                }
            }
        };
    }

    /**
     * Pausing does nothing while the service is unbound.
     */
    private synchronized void pauseAudioService() {
        if (audioService != null) {
            audioService.pausePlay();
        }
    }

    /**
     * Resuming binds the service when it is not bound yet; serviceConnection then starts playback
     * and attaches the player once connected.
     */
    private synchronized void resumeAudioService() {
        if (audioService != null) {
            audioService.startPlay();
            audioService.setPlayer(videoPlayer);
        } else {
            bindAudioService();
        }
    }

    /**
     * Repositions the video decoder within the clip at a project time; image clips need nothing.
     * The clip comes from render_time, but the offset uses the player's current render time minus
     * the clip's project start plus its trim. Offsets of 0.1 s or less are not sought. The seek
     * and resumeVideoClips are both posted, so they run after the current message, seek first.
     */
    private void seekVideoToTime(final float render_time) {
        if (videoPlayer == null || clipManager == null) {
            return;
        }

        int playTimeVideoIndex = clipManager.getClipIndexByTime(render_time);
        ArrayList<MediaClipEntity> tmpList = clipManager.getRenderData().getClipList();
        if (tmpList == null) {
            return;
        }
        Logger.info("ClearVideoPath", "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:" + playTimeVideoIndex);
        MediaClipEntity movieClip = tmpList.get(playTimeVideoIndex);

        if (movieClip.type == MediaType2.Image) {
            return;
        }
        // E.g. render time 12.5 s in a clip starting at 10 s with 1.5 s trimmed gives 4.0 s,
        // sought as 4010 ms.
        final float seekTime = videoPlayer.getRenderTime() - movieClip.gVideoClipStartTime
                + movieClip.trimStartTime;
        Logger.info("ConfigMusicActivity",
                "prepared===" + videoPlayer.getRenderTime() + "===" + movieClip.gVideoClipStartTime
                        + "===" + movieClip.trimStartTime);
        if (seekTime > 0.1) {
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.info("Seek",
                                "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                        videoPlayer.seekVideo((int) (seekTime * 1000) + 10);
                    }
                }, 0);
            }
        }
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (videoPlayer == null) {
                        return;
                    }
                    videoPlayer.resumeVideoClips();
                }
            }, 0);
        }
    }

    /**
     * Seeks the paused player to a timeline position in milliseconds. It does nothing while
     * playing, before the player exists, or while the duration is unknown. The very end is moved
     * back 1 ms, e.g. 30000 of 30000 becomes 29999.
     */
    private void seekVideoByProgress(int musicTime) {
        if (videoPlayer == null || clipManager == null || videoPlayer.isPlaying()) {
            return;
        }
        int currentTotalDuration = musicDuration;
        if (currentTotalDuration == 0) {
            return;
        }
        if (musicTime == currentTotalDuration) {
            musicTime = musicTime - 1;
        }
        float seekTime = musicTime / 1000f;
        videoPlayer.seekToTime(seekTime);

        // Resets the track layer to -1, undoing the value 1 set when the clips are rebuilt.
        if (videoPlayer.getTrackLayer() != -1) {
            videoPlayer.setTrackLayer(-1);
        }

        ArrayList<MediaClipEntity> tmpList = clipManager.getRenderData().getClipList();
        if (tmpList != null) {
            int clipIndex = clipManager.getClipIndexByTime(seekTime);//播放位置所在片段索引
            MediaClipEntity movieClip = tmpList.get(clipIndex);//播放位置所在片段对象
            if (movieClip.type == MediaType2.Video) {
                // E.g. 7.5 s in a video clip starting at 5 s with 0.5 s trimmed gives 3.0 s,
                // sought as 3000 ms; negative offsets are skipped.
                float seekSec = (seekTime - movieClip.gVideoClipStartTime
                        + movieClip.trimStartTime);
                if (seekSec >= 0) {
                    videoPlayer.seekVideo((int) (seekSec * 1000));
                }
            }
        }
    }

    /**
     * Seeks the player to a time in seconds and, when the database clip at that index is a video,
     * seeks the decoder to its trim start plus the offset within the clip. E.g. 7.25 s in a clip
     * starting at 5 s with trim 1000 ms gives 3250 ms. Returns the clip index, or 0 with no
     * player.
     */
    private int seekToTime(float seekSec) {
        if (videoPlayer == null) {
            return 0;
        }
        videoPlayer.seekToTime(seekSec);
        int clipIndex = clipManager.getClipIndexByTime(seekSec);
        MediaClip movieClip = mediaDatabase.getClip(clipIndex);
        if (movieClip != null) {
            if (movieClip.mediaType == VideoEditData.VIDEO_TYPE) {
                float clipStartTime = clipManager.getClipStartTime(clipIndex);
                videoPlayer.seekVideo((movieClip.getTrimStartTime() + (int) ((seekSec - clipStartTime) * 1000)));
            }
        }
        return clipIndex;
    }

    /**
     * Opens a dialog for typing the exact start and end of the current sound; it is refused while
     * playing. The limits come from the timeline's bounds around the sound, and the end shown is
     * capped at the project length.
     */
    private void showDurationDialog() {
        if (videoPlayer == null || clipManager == null || currentSound == null) {
            return;
        }
        if (videoPlayer.isPlaying()) {
            ToastUtil.showResText(R.string.voice_info1);
            return;
        }
        View.OnClickListener confirmListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog passes [start, end] in milliseconds as the view tag. If both changed,
                // both are set and the timeline scrolls to the start; if only one changed, it
                // scrolls to that edge. E.g. a start moved from 2000 to 2500 scrolls to 2500.
                int[] durations = (int[]) v.getTag();
                if (currentSound == null) {
                    return;
                }
                boolean changed = false;
                if ((durations[1] != currentSound.gVideoEndTime
                        && durations[0] != currentSound.gVideoStartTime)) {
                    currentSound.gVideoEndTime = durations[1];
                    currentSound.gVideoStartTime = durations[0];
                    timelineView.scrollToTime(currentSound.gVideoStartTime, true);
                    changed = true;
                } else if (durations[1] != currentSound.gVideoEndTime) {
                    currentSound.gVideoEndTime = durations[1];
                    timelineView.scrollToTime(currentSound.gVideoEndTime, true);
                    changed = true;
                } else if (durations[0] != currentSound.gVideoStartTime) {
                    currentSound.gVideoStartTime = durations[0];
                    timelineView.scrollToTime(currentSound.gVideoStartTime, true);
                    changed = true;
                }

                if (changed) {
                    trackFastSettingUse();
                }
            }
        };
        int[] bounds = timelineView.getSoundBounds(currentSound);
        int cur = (int) (videoPlayer.getRenderTime() * 1000);
        int totalMsec = (int) (clipManager.getRenderData().getTotalDuration() * 1000);
        int min = bounds[0];
        int max = bounds[1];
        int start = currentSound.gVideoStartTime;
        // E.g. a sound ending at 35000 in a 30000 ms project is shown as ending at 30000.
        int end = currentSound.gVideoEndTime > totalMsec ? totalMsec : currentSound.gVideoEndTime;
        DialogUtils.showDurationInputDialogFull(this, confirmListener, null, cur, min, max, start, end, false, currentSound.duration, 6);
    }

    /**
     * Tried once per instance: popupShown is set before the preference check, so a refusal is not
     * asked again. The bubble appears after the configured delay, and only if the activity is
     * still focused and not finishing.
     */
    private void showPreciseTimeTip() {
        if (popupShown) {
            return;
        }
        popupShown = true;
        if (!AppPrefs.shouldShowFastSettingTip(this)) {
            return;
        }
        int popupDelayTime = getResources().getInteger(R.integer.popup_delay_time);
        timelineHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && resumed) {
                    BubbleTip.show(ConfigMusicActivity.this, durationButton,
                            R.string.set_precise_time,
                            0, 5,
                            3,
                            null);
                }
            }
        }, popupDelayTime);
    }

    /**
     * false puts the backup sound list back; true calls upCameraClipAudio on the database. Either
     * way the player's buffers are released, the service is unbound, and the database and measured
     * view size go back to the editor with result 6.
     */
    private void exitWithResult(boolean changed) {
        if (!changed) {
            mediaDatabase.setSoundList(soundListBackup);
        } else {
            mediaDatabase.upCameraClipAudio();
        }
        if (videoPlayer != null) {
            videoPlayer.releaseVideoBuffers();
            videoPlayer.releaseBackgroundView();
        }
        openGlContainer.removeAllViews();
        unbindAudioService();

        Intent retIntent = new Intent(this, EditorActivity.class);
        retIntent.putExtra("serializableImgData", mediaDatabase);
        retIntent.putExtra("isConfigTextEditor", true);
        retIntent.putExtra("isConfigStickerEditor", true);
        retIntent.putExtra("isConfigDrawEditor", true);
        retIntent.putExtra("glWidthConfig", ConfigMusicActivity.glViewWidth);
        retIntent.putExtra("glHeightConfig", ConfigMusicActivity.glViewHeight);
        setResult(6, retIntent);
        finish();
    }

    /**
     * Confirm saves and cancel discards. Any key just dismisses the dialog and returns false,
     * leaving the key unconsumed.
     */
    private void showSaveConfirm() {
        DialogUtils.showConfirmDialog(this,
                "",
                getString(R.string.save_operation),
                false, false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitWithResult(true);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitWithResult(false);
                    }
                },
                new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        dialog.dismiss();
                        return false;
                    }
                }, true);
    }

    // Service
    ////////////////
    private void bindAudioService() {
        // Binding is asynchronous; audioService stays null until onServiceConnected runs.
        if (audioService != null) {
            return;
        }
        Intent bindIntent = new Intent(this, AudioClipService.class);
        bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Stops playback and clears the reference before unbinding, so a repeat call returns early;
     * exceptions are printed and otherwise ignored.
     */
    private void unbindAudioService() {
        if (audioService == null) {
            return;
        }
        try {
            audioService.stopPlay();
            audioService = null;
            unbindService(serviceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * true pauses audio and rendering, shows the play button and picks the sound under the cursor
     * again. false starts playback: the buttons are hidden, the timeline's selected sound is
     * cleared, audio is resumed or bound, and the player is toggled.
     */
    private void setPreviewPlaying(boolean playing) {
        if (playing) {
            pauseAudioService();
            videoPlayer.pauseRender();
            previewButton.setVisibility(View.VISIBLE);

            currentSound = timelineView.getSoundAtCursor(true);
            refreshControls(currentSound);
        } else {
            previewButton.setVisibility(View.GONE);
            durationButton.setVisibility(View.GONE);
            timelineView.clearCurSoundEntity();
            resumeAudioService();
            videoPlayer.togglePlay();
            if (videoPlayer.getTrackLayer() != -1) {
                videoPlayer.setTrackLayer(-1);
            }
        }
    }

    /**
     * Runs on the main thread and ignores every message until both the player and the clip manager
     * exist.
     */
    private class PlaybackHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (videoPlayer == null || clipManager == null) {
                return;
            }
            switch (msg.what) {
                // Reloads the clip manager from the database and rebuilds it, then selects track
                // layer 1; before playerReady is set the message is ignored.
                case 8:
                    if (playerReady) {
                        clipManager.setMediaDatabase(mediaDatabase);
                        clipManager.rebuild(true, 0);
                        videoPlayer.setTrackLayer(1);
                    }
                    break;
                // Re-seeks the decoder to the player's current render time.
                case 26:
                    msg.getData().getBoolean("state");
                    float render_time = videoPlayer.getRenderTime();
                    seekVideoToTime(render_time);
                    break;
                // Progress update: converts the times to milliseconds, treating a position 1 ms
                // short of the total as the end, e.g. 29999 of 30000 becomes 30000. The audio
                // service is synced first, then the timeline and controls follow playback.
                case 3:
                    Bundle playData = msg.getData();
                    float curSec = playData.getFloat("cur_time");
                    float totalSec = playData.getFloat("total_time");
                    int curTime = (int) (curSec * 1000);
                    int totalTime = (int) (totalSec * 1000);
                    if (curTime == totalTime - 1) {
                        curTime = totalTime;
                    }
                    if (audioService != null) {
                        audioService.setPlayTime(curTime);
                        audioService.syncClips(clipManager, curTime);
                    }
                    Logger.info("ConfigMusicActivity", "FX_STATE_PLAY_UPDATE_CURRENT_TIME=======>" + curSec + "--->" + curTime);
                    seekText.setText("" + SystemUtility.getTimeMinSecFormt(curTime));
                    // At zero the timeline and label return to the start, audio pauses if playback
                    // has stopped, and the decoder is re-sought.
                    if (curSec == 0) {
                        if (!videoPlayer.isPlaying()) {
                            pauseAudioService();
                        }
                        timelineView.scrollToTime(0, false);
                        seekText.setText(SystemUtility.getTimeMinSecFormt(0));
                        currentSound = timelineView.getSoundAtCursor(true);
                        refreshControls(currentSound);
                        seekVideoToTime(curSec);
                    } else if (videoPlayer.isPlaying()) {
                        // If a sound is being placed and playback gets within 100 ms of its end,
                        // e.g. end 8000 and current 7920, placement ends and playback pauses.
                        // Otherwise the timeline scrolls with playback.
                        if (timelineView.isEditing && currentSound != null && timelineView.getCurSoundEntity() != null && timelineView.getCurSoundEntity().gVideoEndTime - curTime <= 100) {
                            timelineView.isEditing = false;
                            setPreviewPlaying(true);
                            timelineView.invalidate();
                            refreshControls(currentSound);
                            Message message2 = new Message();
                            message2.what = 44;
                            if (handler != null) {
                                handler.sendMessage(message2);
                            }
                            invalidateOptionsMenu();
                            WindowHelper.reportEvent(ConfigMusicActivity.this, "MULTI_MUSIC_STOP_CLICK_CONFIRM");
                        } else {
                            timelineView.scrollToTime(curTime, false);
                            seekText.setText("" + SystemUtility.getTimeMinSecFormt(curTime));
                            currentSound = timelineView.getSoundAtCursor(false);
                            refreshControls(currentSound);
                        }
                    }

                    if (firstProgressUpdate) {
                        firstProgressUpdate = false;
                        currentSound = timelineView.getSoundAtCursor(true);
                        refreshControls(currentSound);
                    }

                    // On a clip change from video to image, video buffers are released and the
                    // file path is reset; between two images only the path is reset. Both indices
                    // are range-checked against the clip list first.
                    int newClipIndex = Integer.valueOf(clipManager.getClipIndexByTime(curSec));
                    if (lastClipIndex != newClipIndex) {
                        ArrayList<MediaClipEntity> clips = clipManager.getRenderData().getClipList();
                        if (lastClipIndex >= 0 && clips.size() - 1 >= lastClipIndex
                                && newClipIndex >= 0 && clips.size() - 1 >= newClipIndex) {
                            MediaClipEntity lastClip = clips.get(lastClipIndex);
                            MediaClipEntity curClip = clips.get(newClipIndex);

                            if (lastClip.type == MediaType2.Video && curClip.type == MediaType2.Image) {
                                videoPlayer.releaseVideoBuffers();
                                videoPlayer.resetVideoFilePath();
                            } else if (lastClip.type == MediaType2.Image && curClip.type == MediaType2.Image) {
                                videoPlayer.resetVideoFilePath();
                            }
                        }
                        lastClipIndex = newClipIndex;
                    }
                    break;
                // Playback finished: the player and audio go back to the start, the play button
                // shows, and any placement in progress ends.
                case 0:
                    videoPlayer.resetPlayState();
                    if (audioService != null) {
                        audioService.seekTo(0, false);
                    }
                    previewButton.setVisibility(View.VISIBLE);
                    if (timelineView.isEditing) {
                        timelineView.isEditing = false;
                        if (currentSound != null) {
                            timelineView.invalidate();
                            refreshControls(currentSound);
                        }
                        Message message2 = new Message();
                        message2.what = 44;
                        if (handler != null) {
                            handler.sendMessage(message2);
                        }
                        invalidateOptionsMenu();
                        WindowHelper.reportEvent(ConfigMusicActivity.this, "MULTI_MUSIC_STOP_CLICK_CONFIRM");
                    }
                    break;
                // Pushes sound settings to the clip manager, with handlingMessage set around the
                // call.
                case 44:
                    if (handlingMessage || clipManager == null) {
                        break;
                    }
                    handlingMessage = true;
                    clipManager.updateSoundSettings(mediaDatabase);
                    handlingMessage = false;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Records whether playback was running and, if so, pauses rendering, video clips and audio so
     * that onResume can restart them.
     */
    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        WindowHelper.clearCache(this);
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            pausedWhilePlaying = true;
            videoPlayer.pauseRender();
            videoPlayer.stopVideoClips();
            pauseAudioService();

        } else {
            pausedWhilePlaying = false;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Sets the player's background state to false and, with cropping enabled, clears the render
     * thread's active surface.
     */
    @Override
    public void onStop() {
        super.onStop();
        Logger.info("ConfigMusicActivity", "ConfigMusicActivity stopped");

        if (this.videoPlayer != null) {
            this.videoPlayer.setBackgroundPaused(false);
            if (true == FxConfig.cropEnabled) {
                if (videoPlayer.getRenderView() != null) {
                    HLRenderThread.clearActiveSurface();
                }
            }
        }

    }

    /**
     * If the activity was paused while playing, playback and audio restart 800 ms later; the
     * player's background state is set to true.
     */
    @Override
    public void onResume() {
        super.onResume();
        WindowHelper.resetState(this);
        if (pausedWhilePlaying) {
            pausedWhilePlaying = false;
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        videoPlayer.togglePlay();
                        resumeAudioService();
                        previewButton.setVisibility(View.GONE);
                    }
                }, 800);
            }
        }
        if (videoPlayer != null) {
            videoPlayer.setBackgroundPaused(true);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.info("ConfigMusicActivity", "xxw onSaveInstanceState===>");
        super.onSaveInstanceState(outState);
    }

    /**
     * Frees timeline bitmaps and unbinds audio, then removes all pending callbacks from both
     * handlers and nulls them.
     */
    @Override
    public void onDestroy() {
        if (timelineView != null) {
            timelineView.recycleBitmaps();
        }
        unbindAudioService();
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (timelineHandler != null) {
            timelineHandler.removeCallbacksAndMessages(null);
            timelineHandler = null;
        }
    }

    /**
     * Keeps resumed in step with focus. The first focus change builds the player. The runnable
     * posted here runs after the rebuild message and recreatePlayer's runnable; it seeks the video
     * to the start time, scrolls the timeline there and picks the sound under the cursor. A sound
     * waiting from the picker is inserted 800 ms later.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        resumed = hasFocus;
        if (needsInit) {
            needsInit = false;
            recreatePlayer();

            playerReady = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    MediaClip mediaClip = mediaDatabase.getClip(clipIndex);
                    if (mediaClip != null) {
                        if (mediaClip.mediaType == VideoEditData.VIDEO_TYPE) {
                            float clipStartTime = clipManager.getClipStartTime(clipIndex);
                            // E.g. a start of 12.5 s in a clip starting at 10 s with trim 1000 ms
                            // seeks the decoder to 3500 ms.
                            videoPlayer.seekVideo((mediaClip.getTrimStartTime() + (int) ((startRenderTime - clipStartTime) * 1000)));
                        }
                    }
                    timelineView.scrollToTime((int) (startRenderTime * 1000), false);
                    seekText.setText(SystemUtility.getTimeMinSecFormt((int) (startRenderTime * 1000)));
                    currentSound = timelineView.getSoundAtCursor(false);
                    refreshControls(currentSound);
                    if (pendingSoundEntity != null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                insertSoundEntity(pendingSoundEntity);
                                pendingSoundEntity = null;
                            }
                        }, 800);

                    }
                }
            });

        }

    }

    /**
     * Enters placement mode and asks the timeline to add the sound at the player's render
     * position. On failure placement is cancelled, a no-space toast shows and the sound layout is
     * reported as an event. On success the service gets the new list, the controls switch to
     * confirm, and playback starts if stopped.
     */
    public void insertSoundEntity(SoundEntity soundEntity) {
        if (soundEntity == null || mediaDatabase == null || clipManager == null
                || videoPlayer == null) {
            return;
        }
        timelineView.isEditing = true;
        currentSound = null;
        timelineView.setCurSoundEntity(null);
        timelineView.setMediaDatabase(mediaDatabase);
        int posTime = (int) (videoPlayer.getRenderTime() * 1000);
        timelineView.setTimelineByMsec(posTime);
        boolean result = timelineView.addSoundEntity(soundEntity, null);
        if (!result) {
            timelineView.isEditing = false;
            ToastUtil.showResText(R.string.timeline_not_space);
            // Lists each sound's start and end, e.g. "dura=30000 - cur=5000{g0=0-g1=4000 | }".
            String logString = "dura=" + musicDuration + " - cur=" + timelineView.getMsecForTimeline() + "{";
            for (int i = 0; i < mediaDatabase.getSoundList().size(); i++) {
                SoundEntity loggerSound = mediaDatabase.getSoundList().get(i);
                logString += "g0=" + loggerSound.gVideoStartTime + "-g1=" + loggerSound.gVideoEndTime + " | ";
            }
            logString += "}";
            System.out.println("====" + logString);
            WindowHelper.reportEventWithValue(ConfigMusicActivity.this, "CONFIG_MUSIC_NO_SPACE_NEW", logString);
            return;
        } else {
            seekText.setText(SystemUtility.getTimeMinSecFormt(soundEntity.gVideoStartTime));
            if (audioService != null) {
                audioService.setSoundList(mediaDatabase.getSoundList());
            }
            modified = true;
            currentSound = timelineView.getSoundAtCursor(false);
            refreshControls(currentSound);
            if (!videoPlayer.isPlaying()) {
                setPreviewPlaying(false);
            } else {
                previewButton.setVisibility(View.GONE);
            }
            confirmMusicButton.setEnabled(true);
            invalidateOptionsMenu();
        }

    }

    /**
     * Timeline seek callback with the position in seconds. During placement it starts or keeps
     * playback; otherwise the controls follow the timeline's selected sound. If the cursor left
     * the current sound, the timeline is locked and only edit or add shows, depending on whether a
     * sound lies at the new position. After 200 ms the service seeks there and the drag mark is
     * cleared.
     */
    @Override
    public void onSeek(boolean dragging, final float val) {

        if (timelineView.isEditing) {
            if (!videoPlayer.isPlaying()) {
                setPreviewPlaying(false);
            } else {
                previewButton.setVisibility(View.GONE);
            }
        } else {
            refreshControls(timelineView.getCurSoundEntity());
        }
        if (previewButton.getVisibility() == View.VISIBLE) {
            if (dragOutOfTimeline) {
                SoundEntity SoundEntity = timelineView.findSoundAt((int) (1000 * val));

                Logger.info("fxU3DEntity", SoundEntity + "333333333333  SoundEntity");
                timelineView.setLock(true);
                volumeSeekLayout.setVisibility(View.GONE);
                durationButton.setVisibility(View.GONE);
                if (SoundEntity != null) {
                    editMusicButton.setVisibility(View.VISIBLE);
                    addMusicButton.setVisibility(View.GONE);
                    deleteMusicButton.setVisibility(View.GONE);
                } else {
                    editMusicButton.setVisibility(View.GONE);
                    addMusicButton.setVisibility(View.VISIBLE);
                    deleteMusicButton.setVisibility(View.GONE);
                }
            }
        }
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (audioService != null) {
                        audioService.seekTo((int) (val * 1000), videoPlayer.isPlaying());
                    }
                    videoPlayer.setSeekMovingFlag(false);
                }
            }, 200);
        }
    }
}
