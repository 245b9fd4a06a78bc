/*
 * Plays a read-only preview of a media project, which either arrives as a serialized MediaDatabase
 * from another screen or is built from a file shared or opened from outside the app. The preview
 * can hand the project on to the full editor. A MyView renders the frames, and a ClipManager built
 * on it supplies clip data; both report progress, end of playback, video preparation and seeks
 * back through messageHandler. That handler's switch keeps the time labels, the seek bar, the
 * current clip index and three lazily bound sound services (music, voice, effects) in step with
 * the render time. The GL view is created on the first window focus, sized from the screen and the
 * clips, and message 8 then loads the project and starts playback after a delay. The sound
 * services are paused on pause, and unbound on stop, back and destroy.
 */
package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.prefs2.ClipManager;
import app.audiomix.FileManager;
import hl.productor.fxlib.GlInfo;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.MediaType2;
import apps.AppInstallChecker;
import editor.render.MyView;
import app.util.DialogUtils;
import util.FileUtil;
import app.util.MemoryInfoUtil;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdsInitUtil;
import com.obsavel.videoeditor.bean.MediaClipBean;
import com.obsavel.videoeditor.entity.MediaClipEntity;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.MSeekbarNew;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.io.File;
import java.util.ArrayList;

import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.VideoEditData;
import android.widget.Toast;

public class EditorPreviewActivity extends BaseActivity implements
        View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Both are set to glWidth on the first window focus. calculateGlViewSize uses them as the
     * fixed side when it derives the other side from the widest clip.
     */
    int initialGlWidth = 0;
    int initialGlHeight = 0;

    /**
     * Set in onCreate and used as the Context for event reports, path lookups, app checks and
     * animations throughout the class.
     */
    public static EditorPreviewActivity instance;

    /**
     * Render time in milliseconds, refreshed on every message 3 and pushed to each bound sound
     * service.
     */
    private int playerCurrentTime;
    private RelativeLayout editorLayout;
    private RelativeLayout glViewContainer;

    private MSeekbarNew seekBar;
    private TextView tvCurrentTime;
    private TextView tvTotalTime;
    private Button btnPlay;
    /**
     * Read from the display metrics in onCreate. They are static, so they hold the values of
     * whichever instance was created last.
     */
    public static int screenWidth;
    public static int screenHeight;

    private Handler handler;
    private AudioClipService audioClipService = null;
    private VoiceClipService voiceClipService = null;
    private FxSoundService fxSoundService = null;
    /**
     * Created by changeGlViewSizeDynamic on the first focus and released on exit, destroy or the
     * edit action. Callbacks and delayed runnables check it for null because they can run before
     * it exists or after it is released.
     */
    MyView myView = null;
    private ClipManager clipManager = null;
    /**
     * Set in onPause when the view was playing, so that onResume restarts the video and the sound
     * after its delay.
     */
    private boolean playOnResume = false;
    private MediaDatabase mediaDatabase = null;
    private MediaClip currentClip = null;
    /**
     * Timeline position in seconds, written by message 3 (player progress) and message 5 (seek bar
     * drag).
     */
    float fx_play_cur_time = 0.0F;
    /**
     * Position at which message 26 last acted. An unchanged position with no pending seek lets a
     * repeated prepare message be skipped.
     */
    float fx_cur_time_float = 0.0F;
    /**
     * Project length in seconds. Message 3 refreshes it, and message 5 uses it for its ratio
     * check.
     */
    float total_time = 0.0F;

    /**
     * Index of the clip under the playhead. The value -1 means unknown, and the handlers then
     * recompute it from the render time.
     */
    private int cur_clip_index = -1;
    /**
     * Set when a drag is released inside a different video clip. The next message 26 then seeks
     * into that clip even without a trim, and clears the flag.
     */
    private boolean needSeekVideo = false;
    private int glWidth = 0;
    private int glHeight = 0;
    /**
     * Start position and clip passed in by the caller. They are applied when the GL view is built
     * and again in the delayed seek after the first focus.
     */
    private float editorRenderTime = 0.0F;
    private int editorClipIndex = 0;
    /**
     * Set in init and cleared on the first onWindowFocusChanged, so the GL view is built only
     * once.
     */
    private boolean isFirstFocus = false;

    /**
     * Whether message 8 starts playback on its own after loading. It comes from the intent and is
     * forced to true when the project was built from an outside intent.
     */
    public static boolean isPlaying = true;
    private RelativeLayout controlView;
    private String loadType;
    /**
     * True when the activity was launched from a share or view intent rather than by the app's own
     * editor. It selects full-screen sizing, the edit menu item and going home on back.
     */
    private boolean openFromOutside = false;

    private Toolbar toolbar;

    /**
     * True after a user pause or the end of playback. The delayed control-hiding runnables in
     * playOrPause check it, so the controls stay visible while paused.
     */
    private boolean isPaused = false;
    /**
     * Set by the delayed runnable of message 8 once loading has run. exitPreview uses it to turn
     * the first back press into a no-op if that press comes before loading finishes.
     */
    private boolean isLoadPlayReset = false;
    private Dialog proDialog = null;

    /**
     * Seeks every bound sound service to the current render time in milliseconds. A mode of 0 then
     * starts (or binds) all services, 1 pauses them, and any other value only seeks, keeping each
     * service's play state as MyView reports it.
     */
    private synchronized void syncSound(int o) {
        if (audioClipService != null) {
            audioClipService.seekTo((int) (myView.getRenderTime() * 1000), myView.isPlaying());
        }
        if (voiceClipService != null) {
            voiceClipService.seekTo((int) (myView.getRenderTime() * 1000), myView.isPlaying());
        }
        if (fxSoundService != null) {
            fxSoundService.seekTo((int) (myView.getRenderTime() * 1000), myView.isPlaying());
        }
        switch (o) {
            case 0:
                startSoundServices();
                break;
            case 1:
                pauseSound();
                break;

            default:
                break;
        }
    }

    /**
     * Resumes the music service if it is already bound; otherwise it binds it, and audioConnection
     * finishes the setup once the service connects.
     */
    private synchronized void startAudioService() {
        if (audioClipService != null) {
            audioClipService.startPlay();
            audioClipService.setPlayer(myView);
        } else {
            Intent audioService = new Intent(this, AudioClipService.class);
            bindService(audioService, audioConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * On connect this loads the project's music and sound list into the service, seeds it with the
     * current render time so it starts at the playhead and not at zero, and then starts it against
     * the current view.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioClipService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioClipService = ((AudioClipService.AudioBinder) service).getService();
            if (audioClipService != null) {
                audioClipService.setMusic(mediaDatabase.f_music, mediaDatabase.f_music);
                audioClipService.setSoundList(mediaDatabase.getSoundList());
                if (myView != null) {
                    audioClipService.setPlayTime((int) (myView.getRenderTime() * 1000));
                }
                audioClipService.startPlay();
                audioClipService.setPlayer(myView);
            }
        }
    };

    /**
     * Voice track counterpart of startAudioService. voiceConnection does the same setup with the
     * voice list.
     */
    private synchronized void startVoiceService() {
        if (voiceClipService != null) {
            voiceClipService.startPlay();
            voiceClipService.setPlayer(myView);
        } else {
            Intent audioService = new Intent(this, VoiceClipService.class);
            bindService(audioService, voiceConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * Mirrors audioConnection, but loads mediaDatabase.getVoiceList() into the voice service.
     */
    private ServiceConnection voiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            voiceClipService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            voiceClipService = ((VoiceClipService.LocalBinder) service).getService();
            if (voiceClipService != null) {
                voiceClipService.setMusic(mediaDatabase.f_music, mediaDatabase.f_music);
                voiceClipService.setVoiceList(mediaDatabase.getVoiceList());
                if (myView != null) {
                    voiceClipService.setPlayTime((int) (myView.getRenderTime() * 1000));
                }

                voiceClipService.startPlay();
                voiceClipService.setPlayer(myView);
            }
        }
    };

    /**
     * Pauses only the services that are currently bound; unbound ones are skipped.
     */
    private synchronized void pauseSound() {
        if (audioClipService != null) {
            audioClipService.pausePlay();
        }
        if (voiceClipService != null) {
            voiceClipService.pausePlay();
        }
        if (fxSoundService != null) {
            fxSoundService.pausePlay();
        }
    }

    /**
     * Each of the three calls either resumes a bound service or starts binding one, so calling
     * this repeatedly does not create duplicate bindings while a connection exists.
     */
    private synchronized void startSoundServices() {
        startAudioService();
        startVoiceService();
        startFxSoundService();
    }

    /**
     * Sound-effect counterpart. fxConnection loads the effect list and seeds the play time in the
     * same way.
     */
    private synchronized void startFxSoundService() {
        if (fxSoundService != null) {
            fxSoundService.startPlay();
            fxSoundService.setPlayer(myView);
        } else {
            Intent fxSoundServiceIntent = new Intent(this, FxSoundService.class);
            bindService(fxSoundServiceIntent, fxConnection, BIND_AUTO_CREATE);
        }
    }

    private ServiceConnection fxConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            fxSoundService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            fxSoundService = ((FxSoundService.FxBinder) service).getService();
            if (fxSoundService != null) {
                fxSoundService.setFxSoundList(mediaDatabase.getFxSoundEntityList());
                if (myView != null) {
                    fxSoundService.setPlayTime((int) (myView.getRenderTime() * 1000));
                }
                fxSoundService.startPlay();
                fxSoundService.setPlayer(myView);
            }
        }
    };

    /**
     * Set after the first GL view has been built. Message 8 does nothing until then, because
     * rebuilding needs a sized view.
     */
    private boolean isGlViewReady = false;

    /**
     * A no-arg Handler created with the activity, so every case runs on the thread that created
     * the activity, in the order messages were queued. Every message is dropped while myView or
     * clipManager is null, which covers the time before the first focus and after release.
     */
    final Handler messageHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (myView == null) {
                        return;
                    }
                    if (clipManager == null) {
                        return;
                    }
                    switch (msg.what) {
                        // playback reached the end
                        case 0: {
                            // Passing play=true with clickPlay=true takes the pause branch of
                            // playOrPause, which shows the play button. The position, seek bar and
                            // clip index then rewind to the start.
                            isPaused = true;
                            playOrPause(true, true, false);
                            fx_play_cur_time = 0;
                            cur_clip_index = -1;
                            // reset=true keeps setCurrentClipIndex from calling syncSound; the
                            // services are instead sought explicitly to 0 and left paused.
                            setCurrentClipIndex(0, true);
                            seekBar.setProgress(0);
                            if (audioClipService != null) {
                                audioClipService.seekTo(0, false);
                            }
                            if (voiceClipService != null) {
                                voiceClipService.seekTo(0, false);
                            }
                            if (fxSoundService != null) {
                                fxSoundService.seekTo(0, false);
                            }
                            myView.resetPlayState();
                        }
                        break;
                        // FX_STATE_PLAY_RESET_MEDIABASE
                        case 8: {
                            // The project is handed to ClipManager and rebuilt from time 0. The
                            // playback start is then delayed 800 ms, letting the rebuild and the
                            // view settle first.
                            if (isGlViewReady) {
                                clipManager.setMediaDatabase(mediaDatabase);
                                clipManager.rebuild(true, 0);
                                myView.setTrackLayer(1);
                                messageHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isPlaying && !isFinishing()) {
                                            // Sound is started here, and playOrPause below gets
                                            // music_choose=true so it does not start the services
                                            // a second time. Playback only begins if isPlaying was
                                            // requested and the activity is not finishing.
                                            startSoundServices();
                                            if (myView != null && !myView.isPlaying()) {
                                                playOrPause(myView.isPlaying(), true, true);
                                            }
                                        }
                                        // Set whether or not playback started, so exitPreview can
                                        // now release and exit.
                                        isLoadPlayReset = true;
                                    }
                                }, 800);
                            }
                        }
                        break;
                        // FX_STATE_PLAY_VIDEO_PREPARED
                        case 26: {
                            // The "state" flag forces handling even when the time and the
                            // pending-seek flag say this prepare was already handled.
                            boolean state = msg.getData().getBoolean("state");
                            if (!needSeekVideo && fx_play_cur_time == fx_cur_time_float
                                    && !state) {
                                Logger.info("Seek", "prepared: break; fx_play_cur_time:"
                                        + fx_play_cur_time);
                            } else {
                                fx_cur_time_float = fx_play_cur_time;
                                // The clip is located from the view's render time, not from
                                // fx_play_cur_time, because that is where the decoder is being
                                // prepared.
                                final int tmp_cur_clip_index =
                                        clipManager.getClipIndexByTime(myView.getRenderTime());
                                ArrayList<MediaClipEntity> mMediaClipList =
                                        clipManager.getRenderData()
                                                .getClipList();
                                Logger.info("ClearVideoPath",
                                        "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:"
                                                + tmp_cur_clip_index);
                                if (mMediaClipList != null) {
                                    MediaClipEntity clipCur1 =
                                            mMediaClipList.get(tmp_cur_clip_index);
                                    if (clipCur1.type != MediaType2.Image) {
                                        // Converts the timeline time to a position in the source
                                        // file. For example, a clip placed at 10 s with a 2 s trim
                                        // and a playhead at 12.5 s gives 12.5 - 10 + 2 = 4.5 s.
                                        final float local_time = fx_play_cur_time
                                                - clipCur1.gVideoClipStartTime + clipCur1.trimStartTime;
                                        Logger.info("Seek", "prepared: fx_play_cur_time:"
                                                + fx_play_cur_time + " clipCur1.gVideoClipStartTime:"
                                                + clipCur1.gVideoClipStartTime + " clipCur1.trimStartTime:"
                                                + clipCur1.trimStartTime);
                                        Logger.info("Seek", "prepared: local_time:" + local_time
                                                + " needSeekVideo:" + needSeekVideo);
                                        // A seek is needed only when the source does not start at
                                        // 0 or when a drag asked for one. Positions of 0.10 s or
                                        // less are not sought unless a seek is pending. In the
                                        // example this seeks to 4510 ms, including the 10 ms added
                                        // on the next lines.
                                        if (clipCur1.trimStartTime > 0 || needSeekVideo) {
                                            if (local_time > 0.10 || needSeekVideo) {
                                                messageHandler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Logger.info("Seek",
                                                                "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                                                        if (myView == null) {
                                                            return;
                                                        }
                                                        myView.seekVideo((int) (local_time * 1000) + 10);
                                                    }
                                                }, 0);
                                            }
                                            needSeekVideo = false;
                                        }
                                        // Video clips are resumed for every non-image clip,
                                        // whether or not a seek was posted. Because both runnables
                                        // go to the same handler, the seek runs before the resume.
                                        messageHandler.postDelayed(new Runnable() {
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
                            }
                        }
                        break;
                        // FX_STATE_PLAY_VIDEO_SEEK_COMPLETE
                        case 27: {
                            // The cached clip index is recomputed when it is unknown or past the
                            // end of the list, so the get below stays in range after a rebuild has
                            // shortened the list.
                            if (cur_clip_index < 0) {
                                cur_clip_index =
                                        clipManager.getClipIndexByTime(myView.getRenderTime());
                            }
                            int seek_complete =
                                    msg.getData().getInt("cur_time_seek_complete");
                            ArrayList<MediaClipEntity> mMediaClipList =
                                    clipManager.getRenderData()
                                            .getClipList();
                            if (mMediaClipList != null) {
                                if (cur_clip_index >= mMediaClipList.size()) {
                                    cur_clip_index =
                                            clipManager.getClipIndexByTime(myView.getRenderTime());
                                }
                                MediaClipEntity clipCur = mMediaClipList.get(cur_clip_index);
                                float trim_start_time = clipCur.trimStartTime;
                                // The seek position reported in milliseconds is mapped back to
                                // timeline seconds: clip start + (reported / 1000 - trim start).
                                float new_time_float = clipManager.getClipStartTime(cur_clip_index)
                                        + (seek_complete / 1000f - trim_start_time);
                                Logger.info("Seek",
                                        "seek FX_STATE_PLAY_VIDEO_SEEK_COMPLETE seek_complete="
                                                + seek_complete + " trimStartTime="
                                                + trim_start_time + " new_time_float=" + new_time_float);
                            }
                        }
                        break;
                        // FX_STATE_PLAY_UPDATE_CURRENT_TIME
                        case 3: {
                            // Progress report from the renderer. The time labels, seek bar and
                            // services follow it, and a change of clip under the playhead triggers
                            // the clip switch logic.
                            Bundle data = msg.getData();
                            fx_play_cur_time = data.getFloat("cur_time");
                            total_time = data.getFloat("total_time");

                            if (myView != null) {
                                playerCurrentTime = (int) (myView.getRenderTime() * 1000);

                                if (audioClipService != null) {
                                    audioClipService.setPlayTime(playerCurrentTime);
                                    // Only the music service also receives the ClipManager, to
                                    // realign its clips; the voice and effect services get just
                                    // the time.
                                    audioClipService.syncClips(clipManager, playerCurrentTime);
                                }

                                if (voiceClipService != null) {
                                    voiceClipService.setPlayTime(playerCurrentTime);
                                }

                                if (fxSoundService != null) {
                                    fxSoundService.setPlayTime(playerCurrentTime);
                                }

                                // Within 50 ms of the end the label shows the total instead, so
                                // playback ends on the exact length. For example, total 10.00 s
                                // and current 9.97 s give 30 ms, and the label shows the total.
                                float mag = (total_time - fx_play_cur_time) * 1000;
                                if (mag < 50) {
                                    tvCurrentTime.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) (
                                            total_time * 1000)));
                                } else {
                                    tvCurrentTime.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) (
                                            fx_play_cur_time * 1000)));
                                }

                                // The custom seek bar takes float seconds for both max and
                                // progress.
                                seekBar.setMax(total_time);
                                seekBar.setProgress(fx_play_cur_time);

                                int index =
                                        Integer.valueOf(clipManager.getClipIndexByTime(fx_play_cur_time));

                                clipManager.setNeedUpdate(false);

                                if (!(cur_clip_index == index)) {
                                    Logger.info("ClearVideoPath",
                                            "EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_UPDATE_CURRENT_TIME cur_clip_index:"
                                                    + cur_clip_index + "index:" + index
                                                    + "fx_play_cur_time:" + fx_play_cur_time);
                                    // The first clip change after an unknown index passes
                                    // reset=false, which also syncs sound to the new position.
                                    // Later changes pass reset=true and leave sound as it is.
                                    if (cur_clip_index == -1) {
                                        setCurrentClipIndex(index, false);
                                    } else {
                                        setCurrentClipIndex(index, true);
                                    }

                                    ArrayList<MediaClipEntity> mMediaClipList =
                                            clipManager.getRenderData()
                                                    .getClipList();

                                    // Both indexes are bounds-checked against the list. Leaving a
                                    // video clip for an image drops the decoder's buffers and file
                                    // path, so the image is not drawn over the last video frame.
                                    if (cur_clip_index >= 0 && mMediaClipList != null
                                            && mMediaClipList.size() - 1 >= cur_clip_index) {
                                        if (index >= 0 && mMediaClipList.size() - 1 >= index) {
                                            MediaClipEntity clipCur = mMediaClipList.get(cur_clip_index);
                                            MediaClipEntity clipNext = mMediaClipList.get(index);
                                            if (clipCur.type == MediaType2.Video && clipNext.type == MediaType2.Image) {
                                                myView.releaseVideoBuffers();
                                                myView.resetVideoFilePath();
                                            }
                                        }
                                    }

                                    // The index is updated only after the comparison above, which
                                    // needs the previous clip.
                                    cur_clip_index = index;
                                }
                                Logger.info("handler", "index:" + index);
                            }
                        }
                        break;
                        // FX_STATE_PLAY_DRAG_PROGRESS
                        case 5: {
                            Bundle data = msg.getData();

                            // Dragging the seek bar; msg.obj holds the target time in seconds. The
                            // "state" extra is "move" during the drag and "up" on release.
                            myView.setTrackLayer(-1);
                            fx_play_cur_time = (Float) msg.obj;

                            // Integer ratio of the total to the target, in milliseconds. A ratio
                            // of 50 or more snaps to 0. For example, a 60 s project dragged to 1 s
                            // gives 60000 / 1000 = 60, so the position becomes 0. A drag to
                            // exactly 0 skips the division.
                            int cur_time = (int) (total_time * 1000);

                            int toTime = (int) (fx_play_cur_time * 1000);
                            Logger.info("Seek", "mag: curTime==0");
                            if (toTime != 0) {
                                int mag = cur_time / toTime;
                                Logger.info("Seek", "mag:" + mag);
                                if (mag >= 50) {
                                    fx_play_cur_time = 0.0f;
                                }
                            } else {
                                Logger.info("Seek", "mag: curTime==0");
                            }

                            // The time is cast to int before the multiplication by 1000, so the
                            // label shows whole seconds while dragging.
                            tvCurrentTime.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) (
                                    fx_play_cur_time) * 1000));
                            float last_play_time = myView.getRenderTime();
                            // The view jumps first and syncSound(-1) follows, so the services seek
                            // to the new render time without their play state changing.
                            myView.setRenderTime(fx_play_cur_time);
                            syncSound(-1);
                            Logger.info("EDITORACTIVITY",
                                    "last_play_time:" + last_play_time + ",fx_play_cur_time:"
                                            + fx_play_cur_time);
                            // Moves update only the time and sound. The clip switching below runs
                            // only on release, which limits decoder work during a drag.
                            if (!"move".equals(data.getString("state"))) {
                                int index =
                                        Integer.valueOf(clipManager.getClipIndexByTime(fx_play_cur_time));
                                ArrayList<MediaClipEntity> mMediaClipList =
                                        clipManager.getRenderData()
                                                .getClipList();
                                if (mMediaClipList != null) {
                                    if (cur_clip_index < 0) {
                                        cur_clip_index =
                                                clipManager.getClipIndexByTime(myView.getRenderTime());
                                    }
                                    int mMediaClipSize = mMediaClipList.size();
                                    if (cur_clip_index < mMediaClipSize && index < mMediaClipSize) {
                                        MediaClipEntity clipCur = mMediaClipList.get(cur_clip_index);
                                        final MediaClipEntity clipNext = mMediaClipList.get(index);
                                        if (data.getInt("state") == 2) {
                                            if (myView != null) {
                                                myView.setSeekMovingFlag(true);
                                            }
                                        } else {
                                            // The moving flag is cleared 200 ms later on the
                                            // handler, giving a pending seek time to land first.
                                            messageHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (myView != null) {
                                                        myView.setSeekMovingFlag(false);
                                                    }
                                                }
                                            }, 200);
                                        }
                                        Logger.info("EDITORACTIVITY",
                                                "cur_clip_index:" + cur_clip_index + ",index:" + index
                                                        + "clipCur.type=" + clipCur.type.toString());
                                        // A jump from video to image frees the video buffers. A
                                        // jump within the same video clip seeks its decoder
                                        // directly, using the same timeline-to-source mapping as
                                        // message 26.
                                        if (!(cur_clip_index == index) && clipCur.type == MediaType2.Video
                                                && clipNext.type == MediaType2.Image) {
                                            myView.releaseVideoBuffers();
                                        } else if (cur_clip_index == index && clipCur.type == MediaType2.Video) {
                                            float clip_cur_time_float =
                                                    fx_play_cur_time - clipCur.gVideoClipStartTime
                                                            + clipCur.trimStartTime;
                                            Logger.info("Seek",
                                                    "seek FX_STATE_PLAY_DRAG_PROGRESS seekTime="
                                                            + clip_cur_time_float);
                                            myView.seekVideo((int) (clip_cur_time_float * 1000));
                                        }
                                        // On a clip change the shared video playback is stopped. A
                                        // non-video target only rechecks mute. A video target, on
                                        // release, clears the file path and sets needSeekVideo, so
                                        // the prepare that follows (message 26) seeks to the
                                        // dropped position.
                                        if (!(cur_clip_index == index)) {
                                            Logger.info("ClearVideoPath",
                                                    "FX_STATE_PLAY_DRAG_PROGRESS cur_clip_index:"
                                                            + cur_clip_index + " index" + index);
                                            MediaPin.stopVideoStatic();
                                            if (clipNext.type != MediaType2.Video) {
                                                myView.checkMuteState();
                                            } else {
                                                if ("up".equals(data.getString("state"))) {
                                                    needSeekVideo = true;
                                                    Logger.info("ClearVideoPath",
                                                            "FX_STATE_PLAY_DRAG_PROGRESS MyView.resetVideoFilePath");
                                                    myView.resetVideoFilePath();
                                                }
                                            }
                                            cur_clip_index = index;
                                            setCurrentClipIndex(index, true);
                                        }
                                        Logger.info("handler", "index:" + index);
                                    }
                                }
                            }
                        }
                        break;
                        default:
                            break;
                    }
                }
            };

    /**
     * Returns {clipType, width, height} for the GL view. With no database or no clip list, the
     * current glWidth and glHeight come back with a type of 0. As side effects it may write
     * videoMode back to the database, and it sets the static FxConfig flags autoSave and
     * forceSoftwareDecode.
     */
    private int[] calculateGlViewSize() {
        if (mediaDatabase == null) {
            return new int[]{0, glWidth, glHeight};
        }
        ArrayList<MediaClip> mMediaClipList = mediaDatabase.getClipArray();
        if (mMediaClipList == null) {
            return new int[]{0, glWidth, glHeight};
        }
        // Start from the current size so that a video mode outside 0 to 2 falls through to the
        // clamping below unchanged.
        int tempGlWidth = glWidth;
        int tempGlHeight = glHeight;
        // getClipType returns, in order, the clip type, the list of MediaClipBean sizes and a
        // 1080p flag. The casts below depend on that order.
        Object[] objList = mediaDatabase.getClipType();
        int clipType = (Integer) objList[0];
        ArrayList<MediaClipBean> clipComp =
                (ArrayList<MediaClipBean>) objList[1];
        int videoMode = mediaDatabase.videoMode;
        // An unset mode (-1) or a theme id above 1 takes the mode from the clip type. Type 0 or 1
        // gives mode 0, type 2 gives mode 2, type 3 gives mode 1, and any other type keeps
        // the current mode.
        if (videoMode == -1 || (mediaDatabase.getFxThemeU3DEntity() != null
                && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1)) {
            switch (clipType) {
                case 0:
                    videoMode = 0;
                    break;
                case 1:
                    videoMode = 0;
                    break;
                case 2:
                    videoMode = 2;
                    break;
                case 3:
                    videoMode = 1;
                    break;
                default:
                    break;
            }
        }
        // The computed mode is written back only with no theme or a theme id of 0 or less. With a
        // theme id above 1 it is used for this sizing only, and with an id of 1 the stored mode is
        // used as is.
        if (mediaDatabase.getFxThemeU3DEntity() == null
                || mediaDatabase.getFxThemeU3DEntity().fxThemeId <= 0) {
            mediaDatabase.videoMode = videoMode;
        }
        System.out.println("videoMode:" + mediaDatabase.videoMode);

        // bestIndex and ratio track the widest clip. If no clip qualifies, index 0 is used.
        int bestIndex = 0;
        float ratio = 0.0f;
        switch (videoMode) {
            case 0:
                // Mode 0 with clip type 2 uses a full-width 16:9 box. For example, a screen width
                // of 1080 gives 1080 * 9 / 16 = 607.
                if (clipType == 2) {
                    tempGlWidth = screenWidth;
                    tempGlHeight = (tempGlWidth * 9 / 16);
                } else {
                    FxConfig.autoSave = true;
                    // Otherwise the width is fixed at initialGlHeight. Clips with zero width or a
                    // non-zero orientationType are skipped, and the height follows the widest
                    // remaining clip. For example, 1080 and a 1920x1080 clip give 1080 * 1080 /
                    // 1920 = 607.
                    tempGlWidth = initialGlHeight;
                    int clipSize = clipComp.size();
                    if (clipSize != 0) {
                        for (int i = 0; i < clipSize; i++) {
                            MediaClipBean fileClip = clipComp.get(i);
                            int width = fileClip.width;
                            int height = fileClip.height;
                            if (width == 0 || fileClip.orientationType != 0) {
                                continue;
                            }
                            float tempRatio = width * 1.0f / height;
                            if (tempRatio > ratio) {
                                ratio = tempRatio;
                                bestIndex = i;
                            }
                        }
                        MediaClipBean bestFileClip = clipComp.get(bestIndex);
                        int width = bestFileClip.width;
                        int height = bestFileClip.height;
                        if (width != 0) {
                            tempGlHeight = (height * tempGlWidth
                                    / width);
                        }
                    }
                }
                break;
            case 1:
                // Mode 1 is a square of the screen width. It turns autoSave off and forces
                // software decoding.
                tempGlWidth = screenWidth;
                FxConfig.autoSave = false;
                FxConfig.forceSoftwareDecode = true;
                tempGlHeight = tempGlWidth;
                break;
            case 2:
                FxConfig.autoSave = true;
                // Mode 2 fixes the height at initialGlWidth and derives the width from the widest
                // clip. For example, 1080 and a 1920x1080 clip give 1920, which the clamp below
                // then cuts to the screen width.
                tempGlHeight = initialGlWidth;
                int clipSize = clipComp.size();
                if (clipSize != 0) {
                    for (int i = 0; i < clipSize; i++) {
                        MediaClipBean fileClip = clipComp.get(i);
                        int width = fileClip.width;
                        int height = fileClip.height;
                        if (height == 0) {
                            continue;
                        }
                        float tempRatio = width * 1.0f / height;
                        if (tempRatio > ratio) {
                            ratio = tempRatio;
                            bestIndex = i;
                        }
                    }
                    MediaClipBean bestFileClip = clipComp.get(bestIndex);
                    int width = bestFileClip.width;
                    int height = bestFileClip.height;
                    if (width != 0) {
                        tempGlWidth = (width * tempGlHeight
                                / height);
                    }
                }
                break;

            default:
                break;
        }

        // Each side is clamped on its own, so a box larger than the screen can change its aspect
        // here.
        if (tempGlWidth > screenWidth) {
            tempGlWidth = screenWidth;
        }
        if (tempGlHeight > screenHeight) {
            tempGlHeight = screenHeight;
        }

        // Themes with an id above 1 always use the full screen width at 4:3 or 16:9, depending on
        // the current width-to-height ratio, and force software decoding.
        if (mediaDatabase.getFxThemeU3DEntity() != null
                && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
            double glScaleNum = (float) tempGlWidth / tempGlHeight;
            tempGlWidth = screenWidth;
            if (glScaleNum <= 1.1111111111111112 || glScaleNum <= 1.5555555555555556) {
                tempGlHeight = (int) (tempGlWidth * 3.0 / 4);
                FxConfig.forceSoftwareDecode = true;
            } else {
                tempGlHeight = (int) (tempGlWidth * 9.0 / 16);
                FxConfig.forceSoftwareDecode = true;
            }
        } else {
            // Title folding applies only outside square mode and video mode 1. A fold size of 1
            // makes any non-square box square. Otherwise the box becomes square, 4:3 or 16:9, with
            // cut-offs at ratios of about 1.11 and 1.56.
            if (!mediaDatabase.squareModeEnabled && mediaDatabase.videoMode != 1) {
                if (mediaDatabase.titleEntity != null && mediaDatabase.titleEntity.foldSize > 0) {
                    double glScaleNum = (float) tempGlWidth / tempGlHeight;
                    tempGlWidth = screenWidth;
                    if (mediaDatabase.titleEntity.foldSize == 1
                            && tempGlWidth != tempGlHeight) {
                        FxConfig.forceSoftwareDecode = true;
                        tempGlHeight = tempGlWidth;
                    } else {
                        if (glScaleNum <= 1.1111111111111112) {
                            FxConfig.forceSoftwareDecode = true;
                            tempGlHeight = tempGlWidth;
                        } else if (glScaleNum <= 1.5555555555555556) {
                            tempGlHeight = (int) (tempGlWidth * 3.0 / 4);
                            FxConfig.forceSoftwareDecode = true;
                            // The 4:3 layout needs a theme directory named with the suffix "4"
                            // next to the theme path. If that directory does not exist, the box
                            // falls back to square.
                            String path = mediaDatabase.titleEntity.themeFilePath + "4";
                            if (new File(path).isDirectory() == false) {
                                tempGlHeight = tempGlWidth;
                            }
                        } else {
                            tempGlHeight = (int) (tempGlWidth * 9.0 / 16);
                            FxConfig.forceSoftwareDecode = true;
                            // Likewise, 16:9 needs the directory with the suffix "16", or the box
                            // becomes square. For example, 1080x608 has a ratio of about 1.78,
                            // which gives 1080x607 when that directory exists.
                            String path = mediaDatabase.titleEntity.themeFilePath + "16";
                            if (new File(path).isDirectory() == false) {
                                tempGlHeight = tempGlWidth;
                            }
                        }
                    }
                }
            }
        }
        System.out.println("after videoMode:" + mediaDatabase.videoMode);
        return new int[]{clipType, tempGlWidth, tempGlHeight};
    }

    /**
     * Only projects opened from outside are resized here from the clips; projects passed in keep
     * the size fitted in onCreate. The box is then scaled to fill the screen along one side while
     * keeping its ratio, and the orientation is locked to match.
     */
    private void changeGlViewSizeDynamic() {
        if (openFromOutside) {
            int[] glSize = calculateGlViewSize();
            glWidth = glSize[1];
            glHeight = glSize[2];
            if (glWidth > glHeight) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                int tempGlHeight = glHeight;
                int tempGlWidth = glWidth;
                // Landscape fit. For example, on a 2160x1080 screen a 1920x1080 box gives 1080 *
                // 2160 / 1920 = 1215, which is more than 1080, so it is height-bound: the width
                // becomes 1920 * 1080 / 1080 = 1920 and the height 1080.
                if (tempGlHeight * screenWidth / tempGlWidth > screenHeight) {
                    glWidth = (tempGlWidth * screenHeight / tempGlHeight);
                    glHeight = screenHeight;
                } else {
                    glHeight = (tempGlHeight * screenWidth / tempGlWidth);
                    glWidth = screenWidth;
                }
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                int tempGlHeight = glHeight;
                int tempGlWidth = glWidth;
                // Portrait fit. For example, on a 1080x2160 screen a 1080x1920 box gives 1080 *
                // 2160 / 1920 = 1215, which is more than 1080, so it is width-bound: the height
                // becomes 1920 * 1080 / 1080 = 1920 and the width 1080.
                if (tempGlWidth * screenHeight / tempGlHeight > screenWidth) {
                    glHeight = (tempGlHeight * screenWidth / tempGlWidth);
                    glWidth = screenWidth;
                } else {
                    glWidth = (tempGlWidth * screenHeight / tempGlHeight);
                    glHeight = screenHeight;
                }
            }
        }
        // The previous MyView is detached and released before GlInfo is cleared and a new
        // view is created at the new size.
        if (myView != null) {
            if (glViewContainer != null) {
                glViewContainer.removeView(myView.getView());
            }
            myView.release();
            myView = null;
        }
        // GlInfo is reset and then given the new size before the view is added. clipManager is
        // cleared here, so the block below always runs and builds a fresh manager for the new
        // view.
        GlInfo.init();
        clipManager = null;
        myView = new MyView(this, messageHandler);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(glWidth, glHeight);
        myView.getView().setLayoutParams(params);
        GlInfo.width = glWidth;
        GlInfo.height = glHeight;
        myView.getView().setVisibility(View.VISIBLE);
        glViewContainer.removeAllViews();
        glViewContainer.addView(myView.getView());
        glViewContainer.setVisibility(View.VISIBLE);
        if (clipManager == null) {
            myView.setRenderTime(editorRenderTime);
            // The seek range runs from the starting clip to the last clip index.
            myView.setSeekRange(editorClipIndex, mediaDatabase.getClipArray().size() - 1);
            clipManager = new ClipManager(this, myView, messageHandler);
            Logger.info("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic");
            // Message 8 is queued before the runnable on the same handler, so the rebuild runs
            // first and the total duration read afterwards reflects it. When called from
            // onWindowFocusChanged, isGlViewReady is set before the queue is drained, because both
            // run on the same thread.
            Message message = new Message();
            message.what = 8;
            messageHandler.sendMessage(message);
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (clipManager.getRenderData() != null) {
                        total_time = clipManager.getRenderData().getTotalDuration();
                        tvTotalTime.setText(""
                                + SystemUtility.getTimeMinSecNoMilliFormt((int) (total_time * 1000)));
                        Logger.info("FX_STATE_PLAY_RESET_MEDIABASE",
                                "changeGlViewSizeDynamic--->" + total_time);
                    }
                }
            });
        }
    }

    /**
     * Returns false so that parseShareIntent reports failure. onCreate then finishes this activity
     * after home has been started.
     */
    private boolean exitToMain() {
        VideoEditorApplication.goHome(this);
        return false;
    }

    /**
     * The first call made before loading has finished only marks the reset as done and returns, so
     * a second back press is needed to leave. Otherwise the view and services are released and the
     * database is returned with result code 15.
     */
    private void exitPreview() {
        Logger.debug("EditorPreviewActivity","isLoadPlayReset:"+isLoadPlayReset);
        if(!isLoadPlayReset){
            isLoadPlayReset = true;
            return;
        }
        if (myView != null) {
            myView.releaseVideoBuffers();
            myView.release();
        }
        if (glViewContainer != null) {
            glViewContainer.removeAllViews();
        }
        stopSoundServices();
        Intent intent = new Intent();
        intent.putExtra("serializableImgData", mediaDatabase);
        setResult(15, intent);
        finish();
    }

    /***
     * 自定义分享界面设置
     *
     * @return
     */
    protected boolean parseShareIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        // loadType is overwritten before any parsing and is passed to every addClip call below.
        loadType = "image/video";
        if (action == null) {
            return false;
        }
        // SEND and SEND_MULTIPLE are both handled here. A stream extra is collected into
        // mImageUris, and otherwise a bare data URI is used.
        if (action.equals(Intent.ACTION_SEND) || action.equals(
                Intent.ACTION_SEND_MULTIPLE)) {
            if (action.equals(Intent.ACTION_SEND)) {
                WindowHelper.reportEvent(instance,"EDITOR_ACTIVITY_ACTION_SEND_ALL");
            } else {
                WindowHelper.reportEvent(instance,"EDITOR_ACTIVITY_ACTION_EDIT");
            }
            Bundle extras = intent.getExtras();
            if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
                String sendPath = null;
                try {
                    ArrayList<Uri> mImageUris = new ArrayList<>();
                    if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
                        WindowHelper.reportEvent(instance,"EDITOR_PREVIEW_ACTIVITY_ACTION_SEND_MULTIPLE");
                        mImageUris = extras.getParcelableArrayList(Intent.EXTRA_STREAM);
                    } else {
                        WindowHelper.reportEvent(instance,"EDITOR_PREVIEW_ACTIVITY_ACTION_SEND");
                        Uri mUri = extras.getParcelable(Intent.EXTRA_STREAM);
                        if (mUri != null) {
                            mImageUris.add(mUri);
                        }
                    }
                    // Each share builds a new database in the output directory. The directory is
                    // created first if it is missing.
                    if (mImageUris != null && mImageUris.size() != 0) {
                        String tempOutputFilePath = FileManager.getOutputDir(3);
                        String musicPath = VideoEditorApplication.getWorkDir();
                        File f = new File(tempOutputFilePath);
                        if (!f.exists()) {
                            f.mkdirs();
                        }
                        mediaDatabase = new MediaDatabase(tempOutputFilePath, musicPath);
                        for (Uri tempUri : mImageUris) {
                            sendPath = FileUtil.getFilePathFromUri(instance, tempUri);
                            Logger.info("VIDEO EDITOR", "sendPath-->" + sendPath);
                            // When the path cannot be resolved, a file URI uses its path, and a
                            // content URI is looked up through its data column. URIs that still
                            // have no path are skipped, not treated as a failure.
                            if (sendPath == null) {
                                Logger.error("VIDEO EDITOR",
                                        "intent.getDataString is null!222");
                                if (tempUri.toString().contains("file://")) {
                                    sendPath = tempUri.getPath();
                                } else if (tempUri.toString().contains(
                                        "content://")) {
                                    sendPath = tempUri.getPath();
                                    if (sendPath != null) {
                                        sendPath = FileUtil.getDataColumnPath(this, tempUri);
                                    }
                                }
                                if (sendPath == null) {
                                    continue;
                                }
                            }
                            // An unsupported format shows a toast, then either launches an
                            // installed helper app and finishes, or opens the market page. In both
                            // cases it returns false, so onCreate finishes too.
                            if (Tools.isLegacyVideoFile(sendPath)) {
                                ToastUtil.showTextWithGravity(getResources()
                                        .getString(R.string.unregnizeformat), -1, Toast.LENGTH_LONG);
                                boolean isComPressInstalled =
                                        AppInstallChecker.isAppInstalled(instance);
                                if (isComPressInstalled) {
                                    if (mImageUris.size() > 1) {
                                        WindowHelper.reportEvent(instance,
                                                "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY_MULTI");
                                    } else {
                                        WindowHelper.reportEvent(instance,
                                                "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY");
                                    }
                                    Intent compressIntent = getPackageManager().getLaunchIntentForPackage("com.obsavel.videocompress");
                                    if (compressIntent != null) {
                                        startActivity(compressIntent);
                                    }
                                    finish();
                                } else {
                                    if (mImageUris.size() > 1) {
                                        WindowHelper.reportEvent(instance,
                                                "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY_MULTI");
                                    } else {
                                        WindowHelper.reportEvent(instance,
                                                "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY");
                                    }
                                    VideoEditorApplication.getInstance().openMarketUrl(
                                            instance, "https://goo.gl/uWPD21");
                                }
                                return false;
                            }
                            // An oversized file sends the user home and aborts the whole share.
                            if (FileUtil.isTooBig(instance, sendPath, false)) {
                                return exitToMain();
                            }
                            // addClip reports each clip's outcome. Codes 1 to 6 show a toast and
                            // the loop moves on to the next URI; code 7 shows the 4K dialog and
                            // stops.
                            switch (mediaDatabase.addClip(sendPath, loadType, true)) {
                                case 1:
                                    ToastUtil.showResText(R.string.too_big_video);
                                    break;
                                case 2:
                                    ToastUtil.showResText(R.string.unregnizeformat);
                                    break;
                                case 3:
                                    ToastUtil.showResText(R.string.unregnizeformat);
                                    break;
                                case 4:
                                    ToastUtil
                                            .showResTextWithGravity(R.string.exceed_cliplimit, -1, Toast.LENGTH_LONG);
                                    break;
                                case 5:
                                    ToastUtil
                                            .showResTextWithGravity(R.string.exceed_cliplimit_video, -1, Toast.LENGTH_LONG);
                                    break;
                                case 6:
                                    if ("image".equals(loadType)) {
                                        ToastUtil
                                                .showResTextWithGravity(R.string.add_video_format, -1, Toast.LENGTH_LONG);
                                    } else if ("video".equals(loadType)) {
                                        ToastUtil
                                                .showResTextWithGravity(R.string.add_video_format, -1, Toast.LENGTH_LONG);
                                    } else {
                                        ToastUtil
                                                .showResTextWithGravity(R.string.add_video_format, -1, Toast.LENGTH_LONG);
                                    }
                                    break;
                                case 7:
                                    show4KVideoProDialog();
                                    return false;
                                default:
                                    break;
                            }
                        }
                        // Succeeds only if at least one clip made it into the database.
                        return mediaDatabase.getClipArray().size() > 0;
                    }
                    return false;
                } catch (Exception e) {
                    Logger.error("VIDEO EDITOR", e.toString());
                }
            } else if ((extras == null || !extras.containsKey(Intent.EXTRA_TEXT))
                    && intent.getData() != null
                    && intent.getData().getPath() != null) {

                String sendPath =
                        FileUtil.getFilePathFromUri(instance, intent.getData());
                if (sendPath == null) {
                    return false;
                } else if (Tools.isLegacyVideoFile(sendPath)) {
                    ToastUtil.showTextWithGravity(getResources()
                            .getString(R.string.unregnizeformat), -1, Toast.LENGTH_LONG);
                    boolean isComPressInstalled =
                            AppInstallChecker.isAppInstalled(instance);
                    if (isComPressInstalled) {
                        WindowHelper.reportEvent(instance,
                                "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY");
                        Intent compressIntent = getPackageManager().getLaunchIntentForPackage("com.obsavel.videocompress");
                        if (compressIntent != null) {
                            startActivity(compressIntent);
                        }
                        finish();
                    } else {
                        WindowHelper.reportEvent(instance,
                                "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY");
                        VideoEditorApplication.getInstance().openMarketUrl(
                                instance, "https://goo.gl/uWPD21");
                    }
                    return false;
                }
                String tempOutputFilePath = FileManager.getOutputDir(3);
                String musicPath = VideoEditorApplication.getWorkDir();
                File f = new File(tempOutputFilePath);
                if (!f.exists()) {
                    f.mkdirs();
                }
                mediaDatabase = new MediaDatabase(tempOutputFilePath, musicPath);
                if (FileUtil.isTooBig(instance, sendPath, false)) {
                    return exitToMain();
                }
                // Unlike the multi-URI loop, a single clip returns at once on each addClip result.
                // Only code 0 counts as success.
                switch (mediaDatabase.addClip(sendPath, loadType, true)) {
                    case 0:
                        return true;
                    case 1:
                        ToastUtil.showResText(R.string.too_big_video);
                        return false;
                    case 2:
                        ToastUtil.showResText(R.string.unregnizeformat);
                        return false;
                    case 3:
                        ToastUtil.showResText(R.string.unregnizeformat);
                        return false;
                    case 4:
                        ToastUtil
                                .showResTextWithGravity(R.string.exceed_cliplimit, -1, Toast.LENGTH_LONG);
                        return false;
                    case 5:
                        ToastUtil
                                .showResTextWithGravity(R.string.exceed_cliplimit_video, -1, Toast.LENGTH_LONG);
                        return false;
                    case 6:
                        if ("image".equals(loadType)) {
                            ToastUtil
                                    .showResTextWithGravity(R.string.add_video_format, -1, Toast.LENGTH_LONG);
                        } else if ("video".equals(loadType)) {
                            ToastUtil
                                    .showResTextWithGravity(R.string.add_video_format, -1, Toast.LENGTH_LONG);
                        } else {
                            ToastUtil
                                    .showResTextWithGravity(R.string.add_video_format, -1, Toast.LENGTH_LONG);
                        }
                        return false;
                    case 7:
                        show4KVideoProDialog();
                        return false;
                    default:
                        break;
                }
            }
        } else if (action.equals(Intent.ACTION_VIEW)) {
            Uri data = intent.getData();
            if (data == null) {
                return false;
            }
            WindowHelper.reportEvent(instance, "EDITOR_PREVIEW_ACTIVITY_ACTION_VIEW");
            String sendPath = FileUtil.getFilePathFromUri(instance, data);
            if (sendPath == null) {
                Logger.error("VIDEO EDITOR",
                        "intent.getDataString is null!222");
                if (data.toString().contains("file://")) {
                    sendPath = data.getPath();
                } else if (data.toString().contains("content://")) {
                    sendPath = data.getPath();
                    if (sendPath != null) {
                        sendPath = FileUtil.getDataColumnPath(this, data);
                    }
                }
                if (sendPath == null) {
                    return false;
                }
            }
            if (Tools.isLegacyVideoFile(sendPath)) {
                ToastUtil.showTextWithGravity(getResources()
                        .getString(R.string.unregnizeformat), -1, Toast.LENGTH_LONG);
                boolean isComPressInstalled =
                        AppInstallChecker.isAppInstalled(instance);
                if (isComPressInstalled) {
                    WindowHelper.reportEvent(instance,
                            "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY");
                    Intent compressIntent = getPackageManager().getLaunchIntentForPackage("com.obsavel.videocompress");
                    if (compressIntent != null) {
                        startActivity(compressIntent);
                    }
                    finish();
                } else {
                    WindowHelper.reportEvent(instance,
                            "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY");
                    VideoEditorApplication.getInstance().openMarketUrl(
                            instance, "https://goo.gl/uWPD21");
                }
                return false;
            }
            String tempOutputFilePath = FileManager.getOutputDir(3);
            String musicPath = VideoEditorApplication.getWorkDir();
            File f = new File(tempOutputFilePath);
            if (!f.exists()) {
                f.mkdirs();
            }
            mediaDatabase = new MediaDatabase(tempOutputFilePath, musicPath);
            if (FileUtil.isTooBig(instance, sendPath, false)) {
                return exitToMain();
            }
            switch (mediaDatabase.addClip(sendPath, loadType, true)) {
                case 0:
                    return true;
                case 1:
                    ToastUtil.showResText(R.string.too_big_video);
                    return false;
                case 2:
                    ToastUtil.showResText(R.string.unregnizeformat);
                    return false;
                case 3:
                    ToastUtil.showResText(R.string.unregnizeformat);
                    return false;
                case 4:
                    ToastUtil
                            .showResTextWithGravity(R.string.exceed_cliplimit, -1, Toast.LENGTH_LONG);
                    return false;
                case 5:
                    ToastUtil
                            .showResTextWithGravity(R.string.exceed_cliplimit_video, -1, Toast.LENGTH_LONG);
                    return false;
                case 6:
                    if ("image".equals(loadType)) {
                        ToastUtil
                                .showResTextWithGravity(R.string.add_video_format, -1, Toast.LENGTH_LONG);
                    } else if ("video".equals(loadType)) {
                        ToastUtil
                                .showResTextWithGravity(R.string.add_video_format, -1, Toast.LENGTH_LONG);
                    } else {
                        ToastUtil
                                .showResTextWithGravity(R.string.add_video_format, -1, Toast.LENGTH_LONG);
                    }
                    return false;
                case 7:
                    show4KVideoProDialog();
                    return false;
                default:
                    break;
            }
        }
        // Any action not handled above, or a branch that falls out of its switch, ends here with
        // the unavailable toast.
        ToastUtil.showTextWithGravity(getResources()
                .getString(R.string.unvailable_video), -1, Toast.LENGTH_LONG);

        return false;

    }

    /*
     * 是否需要加载4K分辨率
     */
    public void show4KVideoProDialog() {
        // The confirm button opens the pro purchase page; cancel or any key press sends the user
        // home. Keeping the dialog in proDialog stops onCreate from finishing the activity while
        // the dialog is shown.
        WindowHelper.reportEvent(instance,"EDITOR_ACTIVITY_ACTION_4KVIDEO_PRO_SHOW");
        String text_ok = getString(R.string.setting_purchase);
        Dialog dialog =
                DialogUtils.showTipsDialogFull(this, getString(R.string.choose_4k_buypro_title),
                		getResources().getString(R.string.choose_4k_buypro_content).replace("V Recorder", " Master Recorder"),
                        true, false, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                WindowHelper.reportEvent(instance,"EDITOR_ACTIVITY_ACTION_4KVIDEO_PRO_BUY");
                                VideoEditorApplication.openProInMarket(instance,
                                        "utm_source%3Deditor4kbanner%26utm_medium%3Deditorbanner");
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                VideoEditorApplication.goHome(EditorPreviewActivity.this);
                            }
                        }, new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode,
                                                 KeyEvent event) {
                                VideoEditorApplication.goHome(EditorPreviewActivity.this);
                                return false;
                            }
                        }, false);
        proDialog = dialog;
        Button bt_ok = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        bt_ok.setText(text_ok);
        Button bt_cancel = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
        bt_cancel.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }

    public void init() {
        controlView = (RelativeLayout) findViewById(R.id.rl_control_view);
        glViewContainer = (RelativeLayout) findViewById(R.id.rl_fx_openglview);

        // The GL view is deferred to onWindowFocusChanged, so that the first focus builds it after
        // the layout exists.
        isFirstFocus = true;
        editorLayout = (RelativeLayout) findViewById(R.id.fm_editor);
        // Tapping the preview while playing calls playOrPause with clickPlay=false. That only
        // shows the controls and schedules their fade; it does not pause.
        editorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myView == null) {
                    return;
                }
                if (myView.isPlaying()) {
                    playOrPause(myView.isPlaying(), false, false);
                }
            }

        });
        RelativeLayout rl_seekbar = (RelativeLayout) findViewById(R.id.rl_seekbar);
        tvCurrentTime = (TextView) findViewById(R.id.tx_bar_1);
        tvTotalTime = (TextView) findViewById(R.id.tx_bar_2);
        seekBar = (MSeekbarNew) findViewById(R.id.editor_seekbar);

        seekBar.setTouchable(true);
        seekBar.setProgress(0);
        // Every drag step and the release are routed through message 5, tagged "move" or "up", so
        // the seek logic runs on the handler in order.
        seekBar.setmOnSeekBarChangeListener(new MSeekbarNew.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(float progress) {
                Logger.info("cxs", "OnSeekBarChange value=" + progress);
                Message msg = new Message();
                msg.what = 5;

                Bundle data = new Bundle();
                data.putString("state", "move");
                msg.setData(data);

                msg.obj = progress;
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onStartTracking(float progress) {
            }

            @Override
            public void onStopTracking(float progress) {
                Message msg = new Message();
                msg.what = 5;

                Bundle data = new Bundle();
                data.putString("state", "up");
                msg.setData(data);

                msg.obj = progress;
                messageHandler.sendMessage(msg);
            }
        });

        btnPlay = (Button) findViewById(R.id.bt_video_play);
        btnPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (myView == null) {
                    return;
                }
                // Passing the current playing state toggles playback. The button is re-enabled
                // after the configured response delay.
                playOrPause(myView.isPlaying(), true, false);
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btnPlay.setEnabled(true);
                    }
                }, getResources().getInteger(R.integer.delay_response_time));
            }

        });
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        findViewById(R.id.appbar_layout).setBackgroundColor(getResources().getColor(R.color.full_screen_control_view_color));
        toolbar.setBackgroundColor(getResources().getColor(R.color.full_screen_control_view_color));
    }

    @Override
    public void onBackPressed() {

        if (myView != null) {
            if (myView.isPlaying()) {
                playOrPause(myView.isPlaying(), true, false);
            }
        }

        // Pauses first, then goes home if the project came from outside. exitPreview may still
        // ignore this press if loading has not finished.
        if (!this.isFinishing()) {
            if(openFromOutside){
                VideoEditorApplication.goHome(this);
            }
            exitPreview();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The intent's extras set the start time, the start clip and whether playback starts on
        // load.
        VideoEditorApplication.getInstance().thirdPartExtras = null;
        instance = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        handler = new Handler();
        Intent intent = getIntent();

        editorRenderTime = intent.getFloatExtra("editorRenderTime", 0);
        editorClipIndex = intent.getIntExtra("editorClipIndex", 0);
        isPlaying = intent.getBooleanExtra("isPlaying", false);

        mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
        // A load type stored in the database takes precedence over the intent extra.
        if (mediaDatabase != null && TextUtils.isEmpty(mediaDatabase.load_type) == false) {
            loadType = mediaDatabase.load_type;
        } else {
            loadType = getIntent().getStringExtra("load_type");
        }
        // With no database passed in, the intent is parsed as a share or view. On failure the
        // activity finishes, unless the 4K dialog is waiting for the user.
        if (mediaDatabase == null) {
            if (!parseShareIntent()) {
                openFromOutside = true;
                if (proDialog == null) {
                    finish();
                }
                return;
            }
            isPlaying = true;

            // The static flag limits ad initialisation to once per process.
            if (!AdsInitUtil.is_ads_init) {
                AdsInitUtil.is_ads_init = true;
                AdsInitUtil.initAllAds(instance,handler);
            }
            openFromOutside = true;
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // A missing or zero size falls back to the full screen.
        glWidth = intent.getIntExtra("glWidthEditor", screenWidth);
        glHeight = intent.getIntExtra("glHeightEditor", screenHeight);
        if (glWidth == 0 || glHeight == 0) {
            glHeight = screenHeight;
            glWidth = screenWidth;
        }
        // Outside projects start at full screen; changeGlViewSizeDynamic computes their real size
        // later. Passed-in sizes are fitted to the screen here with the same landscape and
        // portrait math.
        if (openFromOutside) {
            glHeight = screenHeight;
            glWidth = screenWidth;
        } else if (glWidth > glHeight) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            int tempGlHeight = glHeight;
            int tempGlWidth = glWidth;
            if (tempGlHeight * screenWidth / tempGlWidth > screenHeight) {
                glWidth = (tempGlWidth * screenHeight / tempGlHeight);
                glHeight = screenHeight;
            } else {
                glHeight = (tempGlHeight * screenWidth / tempGlWidth);
                glWidth = screenWidth;
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            int tempGlHeight = glHeight;
            int tempGlWidth = glWidth;
            if (tempGlWidth * screenHeight / tempGlHeight > screenWidth) {
                glHeight = (tempGlHeight * screenWidth / tempGlWidth);
                glWidth = screenWidth;
            } else {
                glWidth = (tempGlWidth * screenHeight / tempGlHeight);
                glHeight = screenHeight;
            }
        }

        setContentView(R.layout.activity_editor_preview);

        init();

        // The seek bar and the current clip are initialised from the database. Both this and the
        // parse above assume a non-null mediaDatabase at this point.
        seekBar.setList(mediaDatabase);

        mediaDatabase.setCurrentClip(editorClipIndex);
        currentClip = mediaDatabase.getCurrentClip();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_editpreview_activity, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // The view is detached and released, and the sound services are unbound, before MediaPin's
        // shared state is cleared.
        super.onDestroy();
        if (myView != null) {
            if (glViewContainer != null) {
                glViewContainer.removeView(myView.getView());
            }
            myView.release();
            myView = null;
        }
        stopSoundServices();

        Logger.info("ClearVideoPath", "EditorActivity.onDestroy");
        MediaPin.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_edit) {
            // The project opens in the full editor in pro mode, with the first clip's path as the
            // selected entry. The preview view is released before this activity finishes.
            Intent intent = new Intent(instance, EditorActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("load_type", loadType);
            bundle.putString("editor_type", "editor_preview");
            bundle.putString("editor_mode", "editor_mode_pro");
            bundle.putSerializable("serializableImgData", mediaDatabase);
            intent.putExtras(bundle);

            ArrayList<String> selectPathList = new ArrayList<String>();
            if (mediaDatabase.getClipArray().size() > 0) {
                selectPathList.add(mediaDatabase.getClipArray().get(0).path);
            }
            intent.putExtra("selected", 0);
            intent.putExtra("playlist", selectPathList);
            intent.putExtra("is_from_editor_choose", false);
            startActivity(intent);
            if (myView != null) {
                glViewContainer.removeView(myView.getView());
                myView.release();
                myView = null;
            }
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Records whether playback was running so onResume can restart it, and pauses the video, its
     * decoders and the sound.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Logger.info("VIDEOEDIT", "EditorPreviewActivity onPause");
        WindowHelper.clearCache(this);
        if (myView != null && myView.isPlaying()) {
            playOnResume = true;
            myView.pause();
            myView.stopVideoClips();
            pauseSound();
        } else {
            playOnResume = false;
        }

        if (myView != null) {
            // The background-paused flag is set false here and true in onResume. The view is
            // released only when the activity is finishing.
            myView.setBackgroundPaused(false);
            if (isFinishing()) {
                myView.release();
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The edit action appears only for projects opened from outside; otherwise the up arrow is
        // shown instead.
        if (openFromOutside) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }
            menu.findItem(R.id.action_edit).setVisible(true);
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            menu.findItem(R.id.action_edit).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info("EditorPreviewActivity", "onResume=====");
        WindowHelper.resetState(this);
        // After 800 ms the video and sound restart. startSoundServices rebinds any service that
        // onStop unbound.
        if (playOnResume) {
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (myView != null) {
                        myView.play();
                    }
                    startSoundServices();
                }
            }, 800);
        }

        if (myView != null) {
            myView.setBackgroundPaused(true);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
        MemoryInfoUtil.logMemoryInfo("EditorActivity onStop before:");
        Logger.info("VIDEOEDIT", "EditorActivity onStop");
        // Services are unbound on every stop, not only on exit. They are brought back through
        // startSoundServices when playback resumes.
        stopSoundServices();
        Logger.info("ClearVideoPath", "EditorActivity.onStop");
        MemoryInfoUtil.logMemoryInfo("EditorActivity onStop after:");
    }

    /**
     * Unbinding is attempted even when no service is attached, since a bind may be pending.
     * Exceptions, such as for a connection that was never registered, are caught and printed.
     */
    private synchronized void stopAudioService() {
        if (audioClipService == null) {
            try {
                unbindService(audioConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        try {
            audioClipService.stopPlay();
            audioClipService = null;
            unbindService(audioConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Voice counterpart of stopAudioService, with the same unbind-when-null behaviour.
     */
    private synchronized void stopVoiceService() {
        if (voiceClipService == null) {
            try {
                unbindService(voiceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        try {
            voiceClipService.stopPlay();
            voiceClipService = null;
            unbindService(voiceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses the render, stops the video decoders and pauses the sound, leaving the play button
     * visible.
     */
    private void pausePlay() {
        myView.pause();
        myView.stopVideoClips();
        pauseSound();
        btnPlay.setVisibility(View.VISIBLE);
    }

    private synchronized void stopSoundServices() {
        stopAudioService();
        stopVoiceService();
        stopFxSoundService();
    }

    /**
     * Stops and unbinds the effect service when it is bound, or only unbinds otherwise. Any
     * exception is caught and printed.
     */
    private synchronized void stopFxSoundService() {
        try {
            if (fxSoundService != null) {
                fxSoundService.stopPlay();
                unbindService(fxConnection);
                fxSoundService = null;
            } else {
                unbindService(fxConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * play is the current playing state. When playing, clickPlay=true pauses, while
     * clickPlay=false only shows the controls and schedules them to fade. When not playing,
     * playback starts, and music_choose=true skips starting the sound services.
     */
    public void playOrPause(boolean play, boolean clickPlay, boolean music_choose) {
        Logger.info("VIDEOSHOW", "$$$ click play/pause button");
        if (myView == null) {
            return;
        }
        if (clipManager == null) {
            return;
        }
        if (play) {
            if (clickPlay) {
                isPaused = true;
                btnPlay.setVisibility(View.VISIBLE);
                btnPlay.setBackgroundResource(R.drawable.btn_preview_play_select);
                controlView.setVisibility(View.VISIBLE);
                pausePlay();
            } else {
                isPaused = false;
                btnPlay.setVisibility(View.VISIBLE);
                btnPlay.setBackgroundResource(R.drawable.btn_preview_pause_normal);
                controlView.setVisibility(View.VISIBLE);
                // The controls fade after the configured delay unless a pause has happened since,
                // checked through isPaused.
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isPaused) {
                            Animation anim = AnimationUtils.loadAnimation(instance, R.anim.anim_alpha_out);
                            controlView.setAnimation(anim);
                            controlView.setVisibility(View.GONE);
                        }
                    }
                }, getResources().getInteger(R.integer.delay_control_view_time));

            }
        } else {
            isPaused = false;
            btnPlay.setBackgroundResource(R.drawable.btn_preview_pause_normal);
            myView.play();
            myView.resumeVideoClips();
            myView.setTrackLayer(-1);
            if (!music_choose) {
                startSoundServices();
            }
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isPaused) {
                        controlView.setVisibility(View.GONE);
                        Animation anim = AnimationUtils.loadAnimation(instance, R.anim.anim_alpha_out);
                        controlView.setAnimation(anim);
                    }
                }
            }, getResources().getInteger(R.integer.delay_control_view_time));
        }

    }


    /**
     * An index with no matching clip falls back to clip 0. With reset=false the sound services are
     * sought to the current render time.
     */
    public void setCurrentClipIndex(int index, boolean reset) {
        mediaDatabase.setCurrentClip(index);
        currentClip = mediaDatabase.getCurrentClip();
        if (currentClip == null) {
            mediaDatabase.setCurrentClip(0);
            currentClip = mediaDatabase.getCurrentClip();
        }

        if (!reset) {
            syncSound(-1);
        }

        mediaDatabase.isExecution = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        Logger.info("EditorPreviewActivity",
                "onWindowFocusChanged==============" + hasFocus);
        if (isFirstFocus) {
            isFirstFocus = false;
            // Both base dimensions are set to the fitted width before sizing, so
            // calculateGlViewSize modes 0 and 2 use the width as their fixed side.
            initialGlHeight = initialGlWidth = glWidth;
            changeGlViewSizeDynamic();
            isGlViewReady = true;
            // 800 ms later a video start clip is sought to its trim start plus the offset into the
            // clip. For example, a start 2.5 s into a clip that begins at 5 s on the timeline,
            // with a trim start of 1000, seeks to 1000 + 2500 = 3500.
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MediaClip tmp_clip_choice =
                            mediaDatabase.getClip(editorClipIndex);
                    if (myView != null) {
                        if (tmp_clip_choice != null
                                && tmp_clip_choice.mediaType == VideoEditData.VIDEO_TYPE) {
                            float local_time = clipManager.getClipStartTime(editorClipIndex);
                            myView.seekVideo(tmp_clip_choice.getTrimStartTime()
                                    + (int) ((editorRenderTime - local_time) * 1000));
                        }
                    }
                    tvCurrentTime.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) (editorRenderTime * 1000)));
                }
            }, 800);
        }
    }

}
