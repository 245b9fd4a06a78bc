package com.obsavel.videoeditor.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import app.prefs2.ClipManager;
import com.obsavel.videoeditor.entity.MediaClipEntity;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.FreeCellToken;
import com.obsavel.videoeditor.tool.FreePuzzleView;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.TextTimelineView;
import com.obsavel.videoeditor.tool.ToastUtil;
import app.download.DownloadListener2;
import hl.productor.fxlib.MediaType2;
import java.util.ArrayList;
import java.util.List;
import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.FxMoveDragEntity;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.TextEntity;
import editor.render.MyView;

public class ConfigTextActivity extends BaseActivity implements TextTimelineView.TextTimelineListener, DownloadListener2 {

    public static boolean hasTextChange;

    private TextView timeText;
    private ImageButton actionButton;
    private Button playButton;
    private Button doneButton;
    ViewPager viewPager;
    List<String> fontList;
    List<String> fontNames;
    List<View> pageViews;
    private TextTimelineView timelineView;
    FreePuzzleView puzzleView;
    int selectedIndex = -1;

    TextEntity currentTextEntity;
    private ArrayList<TextEntity> textEntities;

    List<String> subtitlePaths = new ArrayList<>();

    int baseHeight = 0;
    int baseWidth = 0;
    boolean autoPlay = true;

    Messenger serviceMessenger;
    private AudioClipService audioClipService = null;
    private VoiceClipService voiceClipService = null;
    private FxSoundService fxSoundService = null;

    private boolean isPlaying = false;
    private ClipManager clipTimeHelper;
    private String fontType = "9";

    private MediaDatabase mediaDatabase;
    private Thread colorThread;
    private float editorRenderTime = 0;
    private MyView mediaPlayer;
    private boolean firstRender = true;
    private boolean previewStatus = false;
    private FxMoveDragEntity currentMoveDrag = null;
    private List<FxMoveDragEntity> moveDragList = null;
    private boolean isMoveDragging;
    private int firstClipDuration = 0;
    private ConfigTextActivity selfActivity;

    private boolean initialized = false;

    Handler handler;

    /**
     * Dispatches player callbacks by msg.what: 0 when playback ends, 3 on each render-position
     * update, 8 to reload clips, 13 and 25 to rebuild or update clips from mediaDatabase, and 26
     * once the video is prepared.
     */
    private class PlaybackHandler extends Handler {
        @Override
        public void handleMessage(final Message msg) {
            // Every case below dereferences the player or the clip helper, so messages that arrive
            // before either exists are dropped.
            if (mediaPlayer == null || clipTimeHelper == null) {
                return;
            }
            switch (msg.what) {
                case 0: {
                    // playback reached its end
                    if (previewStatus && currentTextEntity != null) {
                        previewStatus = false;
                        mediaPlayer.pause();
                        pauseMediaClips();
                        seekToTime(currentTextEntity.startTime);
                        // Computed once so the delayed check below compares against the same
                        // millisecond value that was used for the first seek.
                        final int startMsec = (int) (currentTextEntity.startTime * 1000);
                        timelineView.seekTo(startMsec, true);
                        timeText.setText(SystemUtility.getTimeMinSecFormt(startMsec));
                        if (handler != null) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // If the timeline has drifted from the start time after 250
                                    // ms, it is snapped back and the text controls are refreshed
                                    // again.
                                    if (timelineView.getMsecForTimeline() != startMsec) {
                                        timelineView.seekTo(startMsec, false);
                                        updateTextControls(currentTextEntity);
                                    }
                                }
                            }, 250L);
                        }
                    } else {
                        if (isMoveDragging) {
                            Logger.info("isMoveDrag", isMoveDragging + "  \u662fisMoveDrag");
                            isMoveDragging = false;
                            puzzleView.setVisibility(View.GONE);
                            // An entity that already has drag points only gains the last recorded
                            // point; an empty one takes the whole recorded list.
                            if (currentTextEntity.moveDragList.size() > 0) {
                                currentTextEntity.moveDragList.add(currentMoveDrag);
                            } else {
                                currentTextEntity.moveDragList.addAll(moveDragList);
                            }
                            // The end is kept 10 ms inside the clip. For example, a total of 12.0
                            // s gives endTime 11.99 s and gVideoEndTime 11990 ms.
                            currentTextEntity.endTime = clipTimeHelper.getClipData().getTotalDuration() - 0.01f;
                            currentTextEntity.gVideoEndTime = (int) (currentTextEntity.endTime * 1000);
                            puzzleView.resetTokenState();
                            FreeCellToken token = puzzleView.getTokenList().getSelectedToken();
                            if (token != null) {
                                token.setTimeRange(currentTextEntity.gVideoStartTime, currentTextEntity.gVideoEndTime);
                            }
                            ToastUtil.showToast(com.dravelor.recorder.editor.R.string.move_drag_video_play_stop);
                            moveDragList = null;
                            currentMoveDrag = null;
                        }
                        // The audio tracks are rewound to 0 so they restart together with the
                        // video.
                        if (audioClipService != null) {
                            audioClipService.resetPlay(0, false);
                        }
                        if (voiceClipService != null) {
                            voiceClipService.resetPlay(0, false);
                        }
                        if (fxSoundService != null) {
                            fxSoundService.resetPlay(0, false);
                        }
                        previewStatus = false;
                        mediaPlayer.resetPlayState();

                        puzzleView.setVisibility(View.VISIBLE);
                        // After playback ends, the entity at timeline position 0 becomes the
                        // selection, or there is no selection if none is there.
                        currentTextEntity = timelineView.getEntityAtPosition(0);
                        if (currentTextEntity != null) {
                            puzzleView.getTokenList().selectToken(0, currentTextEntity.TextId);
                            syncFreeCellMatrix(true);
                            hasTextChange = true;
                            puzzleView.setIsDrawShow(true);
                        } else {
                            puzzleView.setIsDrawShowAll(false);
                        }
                        timelineView.dragSelect = false;
                        timelineView.setCurTextEntity(currentTextEntity);
                        updateTextControls(currentTextEntity);
                    }
                    break;
                }
                case 3: {
                    // render position update
                    Bundle data = msg.getData();
                    final float render_time = data.getFloat("cur_time");
                    final float total_time = data.getFloat("total_time");
                    int render_index = 0;
                    int render_timeInt = (int) (render_time * 1000);
                    int total_timeInt = (int) (total_time * 1000);
                    // The shown time follows the render time, except when the render time is
                    // exactly 1 ms short of the total. For example, with a total of 5.0 s, a
                    // render time of 4.999 s shows 5000 ms and a render time of 2.5 s shows 2500
                    // ms.
                    if (render_timeInt != total_timeInt - 1) {
                        total_timeInt = render_timeInt;
                    }
                    int msecForTimeline = timelineView.getMsecForTimeline();

                    // The audio services are positioned from the timeline's msec offset by
                    // firstClipDuration, not from render_time.
                    if (audioClipService != null) {//背景音乐
                        audioClipService.seekTo(firstClipDuration + msecForTimeline);
                        audioClipService.syncClipTime(clipTimeHelper, firstClipDuration + total_timeInt);
                    }
                    if (voiceClipService != null) {//录音
                        voiceClipService.seekTo(firstClipDuration + msecForTimeline);
                    }
                    if (fxSoundService != null) {
                        fxSoundService.seekTo(msecForTimeline + firstClipDuration);
                    }
                    timeText.setText("" + SystemUtility.getTimeMinSecFormt(total_timeInt));
                    Logger.info("ConfigTextActivity", "================>"
                            + render_time + "--->" + total_timeInt);
                    // A render time of 0 is treated as a restart: the audio is paused only if the
                    // video is not playing, and the play button is shown only when the player is
                    // idle.
                    if (render_time == 0) {
                        if (!mediaPlayer.isPlaying()) {
                            if (voiceClipService != null) {//录音,播放完暂停
                                voiceClipService.pausePlay();
                            }
                            if (audioClipService != null) {//背景音乐,播放完暂停
                                audioClipService.pausePlay();
                            }
                            if (fxSoundService != null) {//特效音乐,播放完暂停
                                fxSoundService.pausePlay();
                            }
                        }
                        timelineView.seekTo(0, false);
                        timeText.setText(SystemUtility.getTimeMinSecFormt(0));

                        if (mediaPlayer.isPlaying()) {
                            playButton.setVisibility(View.GONE);
                        } else {
                            playButton.setVisibility(View.VISIBLE);
                        }
                        onVideoPrepared(render_time);

                    } else {
                        if (mediaPlayer.isPlaying()) {
                            Logger.info("myView.isPlaying()", "myView.isPlaying()    is");
                            // A preview stops 100 ms before the entity's end. For example, with
                            // gVideoEndTime 5000 it stops once render_time reaches 4.9 s, then
                            // seeks back to the entity's start.
                            if (previewStatus && currentTextEntity != null && render_time * 1000 >= currentTextEntity.gVideoEndTime - 100) {
                                Logger.info("myView.isPlaying()", "myView.isPlaying()   no");
                                previewStatus = false;
                                mediaPlayer.pause();
                                pauseMediaClips();
                                hasTextChange = true;
                                currentTextEntity.subtitleIsFadeShow = 1;
                                seekToTime(currentTextEntity.startTime);
                                timelineView.seekTo((int) (currentTextEntity.startTime * 1000), false);
                                System.out.println(currentTextEntity.startTime + " ================>SubtitleByStyle");
                                System.out.println(mediaPlayer.getRenderTime() + " ================>SubtitleByStyle");
                                puzzleView.setVisibility(View.VISIBLE);
                                puzzleView.setIsDrawShow(true);
                                timeText.setText("" + SystemUtility.getTimeMinSecFormt((int) (currentTextEntity.startTime * 1000)));
                                updateTextControls(currentTextEntity);
                            } else {
                                Logger.info("myView.isPlaying()", "myView.isPlaying()  isyes ");
                                if (isMoveDragging) {
                                    // While dragging, once the render time comes within 250 ms of
                                    // the end, the end is set to the current render msec. For
                                    // example, with an end of 3000 and a render time of 2.8 s,
                                    // 3050 > 3000, so the end becomes 2800.
                                    if (currentTextEntity != null
                                            && ((render_time + 0.250f) * 1000) > currentTextEntity.gVideoEndTime) {
                                        currentTextEntity.gVideoEndTime = render_timeInt;
                                    }
                                }
                                timelineView.seekTo(total_timeInt, false);
                                Logger.info("render_time11", total_timeInt + "  render_time");
                                timeText.setText("" + SystemUtility.getTimeMinSecFormt(total_timeInt));
                            }
                        }
                    }
                    // Clip changes are only tracked outside preview. Moving from a video clip to
                    // an image clip releases the video clip before refreshing the render, and
                    // moving from image to image only refreshes it.
                    if (!previewStatus) {
                        render_index = Integer.valueOf(clipTimeHelper.getClipIndexByTime(render_time));
                        if (selectedIndex != render_index) {
                            ArrayList<MediaClipEntity> list = clipTimeHelper.getClipData().getClipList();
                            if (list != null) {
                                // selectedIndex starts at -1, so the first clip seen is only
                                // recorded and triggers no refresh.
                                if (selectedIndex >= 0 && list.size() - 1 >= selectedIndex) {
                                    if (render_index >= 0 && list.size() - 1 >= render_index) {
                                        MediaClipEntity mediaClip = list.get(selectedIndex);
                                        MediaClipEntity currentClip = list.get(render_index);
                                        if (mediaClip.type == MediaType2.Video && currentClip.type == MediaType2.Image) {
                                            mediaPlayer.releaseVideoClip();
                                            mediaPlayer.refreshClipRender();
                                        } else if (mediaClip.type == MediaType2.Image && currentClip.type == MediaType2.Image) {
                                            mediaPlayer.refreshClipRender();
                                        }
                                    }
                                }
                                // The index is only updated when a clip list exists, so the
                                // transition is checked again on the next update.
                                selectedIndex = render_index;
                            }
                        }
                    }
                    break;
                }
                case 8: {
                    // Reloading is ignored until the activity has marked itself initialized.
                    if (initialized) {
                        clipTimeHelper.initClips(mediaDatabase);
                        clipTimeHelper.seekClip(true, 0);
                        mediaPlayer.setSeekState(1);
                    }
                    break;
                }
                case 13: {
                    // The color thread reference is released; the thread itself is not stopped
                    // here.
                    if (colorThread != null) {
                        colorThread = null;
                    }
                    // isPlaying guards against overlapping rebuilds. msg.obj must be an Integer: 1
                    // rebuilds the clips, any other value updates them.
                    if (!isPlaying && clipTimeHelper != null) {
                        int mode = (Integer) msg.obj;
                        isPlaying = true;
                        if (mode == 1) {
                            clipTimeHelper.rebuildClips(mediaDatabase);
                            // Only in preview does a rebuild resume playback, and it hides the
                            // puzzle overlay while playing.
                            if (previewStatus) {
                                mediaPlayer.play();
                                resumeMediaClips();
                                puzzleView.setVisibility(View.GONE);
                                puzzleView.setIsDrawShow(false);
                            }
                        } else {
                            clipTimeHelper.updateClips(mediaDatabase);
                        }
                        isPlaying = false;
                    }
                    break;
                }
                // Same rebuild or update as case 13, but without the re-entry check and without
                // resuming playback.
                case 25:
                    if (clipTimeHelper != null) {
                        isPlaying = true;
                        int mode = (Integer) msg.obj;
                        if (mode == 1) {
                            clipTimeHelper.rebuildClips(mediaDatabase);
                        } else {
                            clipTimeHelper.updateClips(mediaDatabase);
                        }
                        isPlaying = false;
                    }
                    break;
                case 26: {
                    msg.getData().getBoolean("state");
                    // The current render time is reported as the prepared position.
                    onVideoPrepared(mediaPlayer.getRenderTime());
                    break;
                }
            }
        }
    }
}
