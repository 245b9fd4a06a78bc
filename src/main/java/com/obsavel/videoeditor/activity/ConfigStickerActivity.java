/*
 * Lets the user place, move, scale, rotate, mirror and time stickers over a video preview, then
 * hands the edited project back to the editor screen. onCreate reads the MediaDatabase from the
 * intent and removes an appended head clip and tail clip. It also starts a background deep copy of
 * the sticker list so the edits can be discarded later. The first window focus builds the MyView
 * player, the ClipManager and the timeline, then rebuilds one FreePuzzleView token per saved
 * sticker. From then on, touches on tokens and on the StickerTimelineView write positions,
 * matrices and times into the shared currentSticker, and message 34 on uiHandler pushes the
 * changes into the render. Three bound audio services follow the player time shifted by
 * clipOffsetMs, and finishWithResult restores the removed clips and returns the database with
 * result code 7.
 */
package com.obsavel.videoeditor.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.facebook.ads.MediaView;
import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.FaceBookAdSticker;
import com.obsavel.videoeditor.ads.handle.StickerAdHandle;
import com.obsavel.videoeditor.emoji.EmojiView;
import com.obsavel.videoeditor.entity.MediaClipEntity;
import com.obsavel.videoeditor.gifdecoder.GifView;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.BaseTimelineView;
import com.obsavel.videoeditor.tool.BubbleTip;
import com.obsavel.videoeditor.tool.FreeCellToken;
import com.obsavel.videoeditor.tool.FreePuzzleView;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.StickerTimelineView;
import com.obsavel.videoeditor.tool.TrackDragGuidePopup;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import app.prefs2.ClipManager;
import app.prefs2.UserInfoPrefs;

import com.yalantis.ucrop.UCrop;

import app.effect.ParticleFilterBase;

import event.EventBus;
import event.EventListener;
import event.EventMessage;

import media.GifInfo;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.MediaType2;

import video.image.BitmapUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.audiomix.FileManager;
import app.audiomix.FxManager;

import app.media.FileUtils2;
import app.util.StringUtil;
import app.media.UriUtils;

import org.json.JSONObject;
import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.FxMoveDragEntity;
import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.VideoEditData;

import editor.render.MyView;

import app.storage.ScopedBitmapDecoder;
import app.storage.ScopedInputStreams;

import app.util.CameraUtil;
import app.util.DialogUtils;
import util.FileUtil;
import app.util.ObjectCopier;
import app.util.PermissionUtils;
import app.util.Stats;
import android.widget.Toast;

/**
 * 贴图配置Activity
 */
public class ConfigStickerActivity extends BaseActivity implements
        StickerTimelineView.OnTimelineListener, EmojiView.EmojiListener,
        View.OnClickListener, FreePuzzleView.PuzzleListener {
    /**
     * Screen size is read from the display metrics in onCreate. glWidth and glHeight are the
     * preview size passed in by the editor, and both default to the screen width, which gives a
     * square preview. These fields are static, so every instance of this activity shares them.
     */
    private static int screenWidth;
    private static int screenHeight;
    private static int glWidth;
    private static int glHeight;
    /**
     * The project being edited, deserialized from the intent in onCreate. Stickers are added to,
     * removed from and re-sorted in this object directly, and the same object is sent back in
     * finishWithResult.
     */
    private MediaDatabase mediaDatabase;
    private FrameLayout previewContainer;
    private MyView playerView;
    private TextView lengthText;
    private TextView seekText;
    private StickerTimelineView timelineView;
    private ImageButton addButton;
    private ImageButton deleteButton;
    private RelativeLayout openGlContainer;
    private FrameLayout commonPreviewContainer;
    private Toolbar toolbar;
    /**
     * Created in initEditorView together with the player. Most handler cases and callbacks return
     * early while it is still null.
     */
    private ClipManager timelineManager;
    private boolean hasAddedPendingSticker;
    private PopupWindow emojiPopup;
    private EmojiView emojiPanel;
    /**
     * A reference to this activity, used as the Context inside anonymous listeners and posted
     * runnables.
     */
    private ConfigStickerActivity activity;
    /**
     * Path and File of temp.png in tempDir, the camera output target set up by createCaptureUri.
     */
    private String tempImagePath;
    private File tempImageFile;

    /**
     * captureUri is the camera target that onActivityResult later passes to startCrop.
     * cropOutputUri is overwritten both by createCaptureUri and by createStickerFileUri.
     */
    private Uri captureUri;
    private Uri cropOutputUri;
    private FreePuzzleView freePuzzleView;
    /**
     * The sticker selected for editing, or null when none is selected. Handlers, timeline
     * callbacks and token callbacks all read and replace it, so any code path may find it null.
     */
    private FxStickerEntity currentSticker;
    private Button durationButton;
    /**
     * Index of the clip last seen by message 3. It starts at -1 so that the first progress update
     * counts as a clip change.
     */
    int lastClipIndex = -1;
    /**
     * Project length in seconds, filled in after the render data is rebuilt. The value 0 means the
     * length is not known yet, so insertSticker and the add button fall back to
     * mediaDatabase.getTotalDuration() / 1000.
     */
    float totalDuration = 0;
    boolean isPaused = false;
    /**
     * isPaused records that onPause interrupted playback, so that onResume restarts it.
     * isFirstFocus makes onWindowFocusChanged build the player only once.
     */
    boolean isFirstFocus = true;
    /**
     * Set when FreePuzzleView had no center yet and the static fallback center was used. The next
     * matrix callback of a new token then moves the token once to the sticker's stored position.
     */
    private boolean needsPositionSync;
    /**
     * Position of the render view, captured after initialization and passed to
     * mediaDatabase.addSticker for each new sticker. The value -1 means it has not been captured
     * yet.
     */
    float lastCenterX = -1;
    float lastCenterY = -1;
    /**
     * Window manager and layout params for the floating long-press preview shown by showEmojiTip
     * and showStickerTip.
     */
    private WindowManager windowManager;
    private View tipView;
    private WindowManager.LayoutParams tipLayoutParams;
    /**
     * Deep copy of the sticker list taken on stickerCopyThread in onCreate.
     * finishWithResult(false) joins that thread and puts this copy back into mediaDatabase, which
     * drops every change made here.
     */
    private ArrayList<FxStickerEntity> originalStickerList;
    /**
     * Project length in milliseconds, set in the runnable posted by initEditorView. seekTimeline
     * does nothing while it is 0.
     */
    private int totalDurationMs;
    /**
     * tempDir holds the camera capture, and userStickerDir holds cropped user stickers that are
     * named by timestamp in createStickerFileUri.
     */
    private String tempDir = FileManager.getMaterialDir()
            + File.separator + "Temp" + File.separator;
    private String userStickerDir = FileManager.getMaterialDir()
            + File.separator + "UserSticker" + File.separator;
    /**
     * Destination path of the latest crop, set by createStickerFileUri before UCrop starts.
     * handleCropResult reads it back instead of the URI that UCrop returns.
     */
    private String stickerPath = "";
    private File stickerImageFile;
    /**
     * Null until the matching ServiceConnection reports a connection, and set back to null on
     * disconnect or unbind. Every use checks for null first.
     */
    private AudioClipService audioService = null;
    private VoiceClipService voiceService = null;
    private FxSoundService fxSoundService = null;
    /**
     * Re-entrance guard for message 34, so that a refresh requested while refreshEffects is
     * running is skipped.
     */
    private boolean isSyncing = false;

    /**
     * Listener for sticker panel events
     */
    private class StickerEventListener implements EventListener {

        /**
         * Receives the EventBus codes registered in registerStickerEvents. Codes 1 to 4 rebuild
         * the emoji panel if it exists. Code 5 opens the drawing screen with request 51, and
         * onActivityResult inserts the returned drawing. Code 35 hides the overlay ad and counts a
         * sticker use.
         */
        @Override
        public void onEvent(EventMessage eventMessage) {
            switch (eventMessage.getCode()) {
                case 1:
                    if (emojiPanel != null) {
                        emojiPanel.refresh();
                    }
                    break;
                case 2:
                    if (emojiPanel != null) {
                        emojiPanel.refresh();
                    }
                    break;
                case 3:
                    if (emojiPanel != null) {
                        emojiPanel.refresh();
                    }

                    break;
                case 4:
                    if (emojiPanel != null) {
                        emojiPanel.refresh();
                    }

                    break;
                case 5:
                    // The result comes back with request code 51. onActivityResult then inserts
                    // the drawing with width screenWidth and adds it to the panel's user stickers.
                    Intent intent = new Intent(activity, DrawStickerActivity.class);
                    startActivityForResult(intent, 51);
                    break;
                case 35:
                    // Checked because hideAdView removes the ad window, and adView is null once
                    // the ad is hidden.
                    if (!isAdHidden) {
                        hideAdView();
                    }
                    UserInfoPrefs.recordStickerUse(activity);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Index of the clip passed in from the editor
     */
    private int clipIndex;
    /**
     * Stream for the GIF shown in the long-press preview, opened by showEmojiTip or showStickerTip
     * and closed in removeTipView.
     */
    private InputStream gifStream = null;

    /**
     * Start position in seconds handed over by the editor. onCreate sets it to 0 when a head clip
     * is removed, or near the end when the clip index is out of range, and the first
     * findStickerForTime call may move it by 1 ms.
     */
    private float renderTime = 0.0f;
    private StickerEventListener stickerEventListener = new StickerEventListener();
    /**
     * The first sticker lookup follows a separate path that can nudge renderTime off a sticker's
     * exact end, as shown in findStickerForTime.
     */
    private boolean isFirstLookup = true;
    /**
     * Tracks window focus and is cleared in onPause. showDelayedTip checks it before showing the
     * bubble.
     */
    private boolean isResumed = false;
    /**
     * Duration of the removed head clip. It is added to the player time whenever the audio
     * services are positioned, so they stay on the full project's time axis. For example, with a
     * 3000 ms head clip and the player at 1.5 s, the services seek to 4500.
     */
    private int clipOffsetMs = 0;
    /**
     * Any edit sets this flag. onBackPressed then asks whether to save instead of finishing
     * directly.
     */
    private boolean hasEdited = false;
    /**
     * A cropped sticker that arrived before the player existed. onWindowFocusChanged inserts it
     * 800 ms after restoring stickers.
     */
    private String pendingImagePath = null;
    /**
     * A user sticker path waiting for an emoji panel. showEmojiPopup adds it to the panel it
     * creates and then clears it.
     */
    private String pendingStickerPath = null;
    /**
     * Limits showDelayedTip to a single attempt for the lifetime of this activity.
     */
    private boolean popupShown = false;
    /**
     * Read in onPrepareOptionsMenu. It is hidden 400 ms after the emoji popup opens and shown
     * again when the popup is dismissed.
     */
    private boolean isNextTickVisible = true;
    /**
     * Whether the timeline was moved outside the current sticker
     */
    private boolean isTimelineDragOut = false;
    /**
     * True from onCellDragStart(true) until the gesture is closed by onCellPressed, or by message
     * 0 when playback reaches its reset. While it is true, each move in onCellChanged appends a
     * timed position segment to the path.
     */
    private boolean isMoveDragging;
    /**
     * moveDragStartTime is where the new path segments begin, and moveDragEndTime is the sticker
     * end before the drag extended it. onCellPressed restores that end when the recorded path ends
     * earlier.
     */
    private float moveDragStartTime;
    private float moveDragEndTime;
    /**
     * pendingMoveDrag is the segment added last during a move-drag recording, and
     * pendingMoveDragList holds every segment recorded so far. Both are null when no recording is
     * running.
     */
    private FxMoveDragEntity pendingMoveDrag = null;
    private List<FxMoveDragEntity> pendingMoveDragList = null;
    /**
     * Token found by onSeek for the sticker under the timeline cursor. The trim callbacks update
     * its time offsets.
     */
    private FreeCellToken currentToken;
    /**
     * Set after the first tap in onTokenTouched that switches stickers.
     */
    private boolean hasTouchedSticker;
    private Button previewButton;
    /**
     * Overlay window for the sticker ad. isAdHidden is true whenever no ad view is attached.
     */
    private WindowManager adWindowManager;
    private View adView;
    private boolean isAdHidden = true;
    /**
     * On connect, loads the project music and the sound list, starts playback and attaches the
     * player so the service can follow it.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioService = ((AudioClipService.AudioBinder) service).getService();
            if (audioService != null) {
                audioService.setMusic(mediaDatabase.f_music, mediaDatabase.f_music);
                audioService.setSoundList(mediaDatabase.getSoundList());
                audioService.startPlay();
                audioService.setPlayer(playerView);
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioService = null;
        }
    };

    private ServiceConnection voiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The voice service is seeked to the player position plus the head-clip offset before
            // playback starts, and keeps the player's current playing state.
            voiceService = ((VoiceClipService.LocalBinder) service).getService();
            if (voiceService != null) {
                voiceService.setMusic(mediaDatabase.f_music, mediaDatabase.f_music);
                voiceService.setVoiceList(mediaDatabase.getVoiceList());
                voiceService.seekTo((int) (playerView.getRenderTime() * 1000) + clipOffsetMs,
                        playerView.isPlaying());
                voiceService.startPlay();
                voiceService.setPlayer(playerView);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            voiceService = null;
        }

    };

    /**
     * Audio processing service connection
     */
    private ServiceConnection fxSoundConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The effects service gets the player time in milliseconds, without clipOffsetMs,
            // before it starts.
            fxSoundService = ((FxSoundService.FxBinder) service).getService();
            if (fxSoundService != null) {
                fxSoundService.setFxSoundList(mediaDatabase.getFxSoundEntityList());
                if (playerView != null) {
                    fxSoundService.setPlayTime((int) (playerView
                            .getRenderTime() * 1000));
                }
                fxSoundService.startPlay();
                fxSoundService.setPlayer(playerView);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            fxSoundService = null;
        }

    };

    private boolean isInitialized = false;

    /**
     * Handler messaging mechanism
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Case 0 resets playback to time zero. Case 3 is a playback progress update. Case 8
            // rebuilds the render data, case 10 redraws the timeline, case 26 resyncs the video
            // clip, and case 34 refreshes the sticker effects.
            switch (msg.what) {
                case 0:

                    if (playerView == null) {
                        break;
                    }
                    if (timelineManager == null) {
                        break;
                    }
                    // A move-drag recording that is still open when playback resets is closed
                    // here, much as onCellPressed closes one, but the sticker end is pushed to the
                    // last frame.
                    if (isMoveDragging) {
                        isMoveDragging = false;
                        freePuzzleView.setVisibility(View.GONE);
                        // When the sticker already had a path, onCellChanged appended each new
                        // segment to it already, so only the final pending segment may still be
                        // missing. Otherwise the whole recording becomes the path.
                        if (currentSticker.moveDragList.size() > 0) {
                            if (pendingMoveDrag != null
                                    && !currentSticker.moveDragList.contains(pendingMoveDrag)) {
                                currentSticker.moveDragList.add(pendingMoveDrag);
                            }
                        } else {
                            currentSticker.moveDragList
                                    .addAll(pendingMoveDragList);
                        }
                        // The end is placed 10 ms before the project end. For example, a 12.0 s
                        // project gives endTime 11.99 and gVideoEndTime 11990, and the token
                        // offsets are updated to match.
                        currentSticker.endTime = timelineManager.getRenderData()
                                .getTotalDuration() - 0.01f;
                        currentSticker.gVideoEndTime = (int) (currentSticker.endTime * 1000);
                        freePuzzleView.finishDrag();
                        FreeCellToken freeCellToken = freePuzzleView.getTokenList().getCurrentToken();
                        if (freeCellToken != null) {
                            freeCellToken.setOffset(currentSticker.gVideoStartTime,
                                    currentSticker.gVideoEndTime);
                        }
                        ToastUtil
                                .showResText(R.string.move_drag_video_play_stop);
                        pendingMoveDragList = null;
                        pendingMoveDrag = null;
                    }
                    // All three audio services go back to 0 without playing, to match the reset
                    // player.
                    if (audioService != null) {
                        audioService.seekTo(0, false);
                    }

                    if (voiceService != null) {
                        voiceService.seekTo(0, false);
                    }

                    if (fxSoundService != null) {
                        fxSoundService.seekTo(0, false);
                    }
                    playerView.resetPlayState();
                    freePuzzleView.setVisibility(View.VISIBLE);
                    // After the reset, the selection follows whichever sticker is shown at time 0.
                    // If none is shown, the overlay stops drawing tokens.
                    currentSticker = timelineView.getStickerAtTime(0);
                    if (currentSticker != null) {
                        freePuzzleView.getTokenList().selectToken(1, currentSticker.id);
                        updateStickerPosition(true);
                        freePuzzleView.setIsDrawShow(true);
                    } else {
                        freePuzzleView.setIsDrawShowAll(false);
                    }
                    timelineView.dragSelect = false;
                    timelineView.setCurStickerEntity(currentSticker);
                    updateStickerControls(currentSticker);
                    break;
                case 3:// 刷新播放位置
                    if (playerView == null || timelineManager == null) {
                        break;
                    }

                    // The bundle carries the current and total times in seconds, and both are
                    // converted to whole milliseconds.
                    Bundle bundle = msg.getData();
                    float curTimeSec = bundle.getFloat("cur_time");
                    float totalTimeSec = bundle.getFloat("total_time");
                    int currentTime = (int) (curTimeSec * 1000);
                    int int_total_time = (int) (totalTimeSec * 1000);
                    int rawTime = currentTime;
                    // One millisecond short of the end is shown as the full length. For example,
                    // 9999 out of 10000 is displayed as 10000. rawTime keeps the unadjusted value
                    // for the move-drag end below.
                    if (currentTime == int_total_time - 1) {
                        currentTime = int_total_time;
                    }

                    // The services are given the timeline cursor plus the head offset, while
                    // syncClips gets the player time plus the head offset.
                    int mTimelineTime = timelineView.getMsecForTimeline();

                    if (audioService != null) {
                        audioService.setPlayTime(clipOffsetMs + mTimelineTime);

                        audioService.syncClips(timelineManager, clipOffsetMs + currentTime);
                    }

                    if (voiceService != null) {
                        voiceService.setPlayTime(clipOffsetMs + mTimelineTime);
                    }

                    if (fxSoundService != null) {
                        fxSoundService.setPlayTime((mTimelineTime + clipOffsetMs));
                    }

                    seekText.setText("" + SystemUtility.getTimeMinSecFormt(currentTime));

                    Logger.info("ConfigStickerActivity", "================>" + curTimeSec + "--->" + currentTime);
                    // At time zero the services are stopped when the player is paused, the
                    // timeline returns to the start, and the preview button is visible only while
                    // the player is paused.
                    if (curTimeSec == 0f) {
                        if (!playerView.isPlaying()) {
                            if (voiceService != null) {
                                voiceService.stopPlay();
                            }

                            if (audioService != null) {
                                audioService.stopPlay();
                            }

                            if (fxSoundService != null) {
                                fxSoundService.stopPlay();
                            }
                        }
                        timelineView.scrollToTime(0, false);
                        seekText.setText(SystemUtility.getTimeMinSecFormt(0));
                        if (playerView.isPlaying()) {
                            previewButton.setVisibility(View.GONE);
                        } else {
                            previewButton.setVisibility(View.VISIBLE);
                        }
                        syncPlayerTime(curTimeSec);
                    } else {
                        if (playerView.isPlaying()) {
                            if (isMoveDragging) {
                                // During a recording, once playback is within 250 ms of the
                                // sticker end, the end is moved to the raw playback time. For
                                // example, with an end of 5000 ms at 4.8 s: (0.25 + 4.8) * 1000 =
                                // 5050 > 5000, so gVideoEndTime becomes 4800.
                                if (currentSticker != null && (0.25f + curTimeSec) * 1000 > currentSticker.gVideoEndTime) {
                                    currentSticker.gVideoEndTime = rawTime;
                                }
                            }

                            timelineView.scrollToTime(currentTime, false);
                            seekText.setText("" + SystemUtility.getTimeMinSecFormt(currentTime));
                        }
                    }
                    // When playback crosses into another clip and both indices fall inside the
                    // clip list, the player's video state is reset. A video-to-image change also
                    // releases the video buffers.
                    int currentClipIndex = timelineManager.getClipIndexByTime(curTimeSec);
                    if (lastClipIndex != currentClipIndex) {
                        ArrayList<MediaClipEntity> list = timelineManager.getRenderData().getClipList();
                        if (list != null) {
                            if ((lastClipIndex >= 0) && (list.size() - 1 >= lastClipIndex)
                                    && (currentClipIndex >= 0) && (list.size() - 1 >= currentClipIndex)) {
                                MediaClipEntity lastClipEntity = list.get(lastClipIndex);
                                MediaClipEntity currentClipEntity = list.get(currentClipIndex);
                                if (lastClipEntity.type == MediaType2.Video && currentClipEntity.type == MediaType2.Image) {
                                    playerView.releaseVideoBuffers();
                                    playerView.resetVideoFilePath();
                                } else if (lastClipEntity.type == MediaType2.Image && currentClipEntity.type == MediaType2.Image) {
                                    playerView.resetVideoFilePath();
                                }
                            }
                            // Updated whenever the list exists, even when an index was out of
                            // range, so the same pair is not checked again.
                            lastClipIndex = currentClipIndex;
                        }
                    }

                    break;
                case 8:
                    if (playerView == null || timelineManager == null) {
                        break;
                    }
                    // initEditorView queues this message before isInitialized is set, but the
                    // message is handled only after onWindowFocusChanged returns and sets the
                    // flag. So the rebuild happens once the player and the manager both exist.
                    if (isInitialized) {
                        timelineManager.setMediaDatabase(mediaDatabase);
                        timelineManager.rebuild(true, 0);
                        playerView.setTrackLayer(1);
                    }
                    break;
                case 10:
                    timelineView.invalidate();
                    break;
                case 26:
                    if (playerView == null || timelineManager == null) {
                        break;
                    }
                    // Resyncs the video decoder with the player's current render time.
                    msg.getData().getBoolean("state");
                    syncPlayerTime(playerView.getRenderTime());
                    break;
                case 34:
                    if (playerView == null || timelineManager == null) {
                        break;
                    }
                    // Pushes the sticker entities in mediaDatabase into the renderer. Matrix
                    // changes, trims, deletions, mirroring and time edits all request it.
                    if (isSyncing) {
                        break;
                    }
                    if (timelineManager != null) {
                        isSyncing = true;
                        timelineManager.refreshEffects(mediaDatabase);
                        isSyncing = false;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Uses the same codes as unregisterStickerEvents, which onDestroy calls so EventBus drops
     * this listener.
     */
    private void registerStickerEvents() {
        // The codes match the cases handled in StickerEventListener.onEvent.
        EventBus.getInstance().register(1,
                stickerEventListener);
        EventBus.getInstance().register(2,
                stickerEventListener);
        EventBus.getInstance().register(3,
                stickerEventListener);
        EventBus.getInstance().register(4,
                stickerEventListener);
        EventBus.getInstance().register(5,
                stickerEventListener);
        EventBus.getInstance().register(35,
                stickerEventListener);
    }

    private void unregisterStickerEvents() {
        EventBus.getInstance().unregister(1,
                stickerEventListener);
        EventBus.getInstance().unregister(2,
                stickerEventListener);
        EventBus.getInstance().unregister(3,
                stickerEventListener);
        EventBus.getInstance().unregister(4,
                stickerEventListener);
        EventBus.getInstance().unregister(5,
                stickerEventListener);
        EventBus.getInstance().unregister(35,
                stickerEventListener);
    }

    /**
     * Sync the playback state of a clip's content with the given render time.
     *
     * @param renderTime The render time
     */
    private void syncPlayerTime(float renderTime) {
        if (playerView == null) {
            return;
        }

        if (timelineManager == null) {
            return;
        }

        // The clip is looked up from the parameter, but the seek offset below is computed from the
        // player's own render time.
        int tmp_cur_clip_index = timelineManager.getClipIndexByTime(renderTime);
        ArrayList<MediaClipEntity> curMediaSortList = timelineManager.getRenderData().getClipList();
        if (curMediaSortList == null) {
            return;
        }

        Logger.info("ClearVideoPath", "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:" + tmp_cur_clip_index);
        MediaClipEntity mediaClip = curMediaSortList.get(tmp_cur_clip_index);
        // Images have no decoder to position, so nothing is seeked or resumed.
        if (mediaClip.type == MediaType2.Image) {
            return;
        }
        // Position inside the source file equals the render time minus the clip start plus the
        // trim start. For example, render 7.5 s, clip start 5.0 s and trim 2.0 s give 4.5 s, and
        // the seek goes to 4510 ms.
        float seekTime = playerView.getRenderTime() - mediaClip.gVideoClipStartTime + mediaClip.trimStartTime;

        Logger.info("ConfigStickerActivity", "prepared===" + playerView.getRenderTime() + "===" + mediaClip.gVideoClipStartTime + "===" + mediaClip.trimStartTime);
        // Offsets of 0.1 s or less skip the seek. The resume below is posted either way, and both
        // runnables run in posting order after the current message.
        if (seekTime > 0.1) {
            if (uiHandler != null) {
                uiHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Logger.info("Seek", "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                        playerView.seekVideo((int) (seekTime * 1000) + 10);
                    }
                }, 0);
            }
        }
        if (uiHandler != null) {
            uiHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (playerView == null) {
                        return;
                    }
                    playerView.resumeVideoClips();
                }
            }, 0);
        }

    }

    /**
     * Seek the timeline to a given time and the corresponding clip's content
     * sequence accordingly.
     *
     * @param newTime The new time.
     */
    private void seekTimeline(int newTime) {
        // 非播放状态下点击时间线改变当前clip内容，播放状态下仅改变时间线位置
        if (!playerView.isPlaying()) {
            // Zero means the timeline has not loaded, so there is nothing to seek.
            if (totalDurationMs == 0) {
                return;
            }

            // A seek to the exact end is pulled back 1 ms to stay inside the last clip. For
            // example, 10000 becomes 9999, which is 9.999 s.
            if (newTime == totalDurationMs) {
                newTime--;
            }

            float tmpRenderTime = (float) newTime / 1000;
            playerView.seekToTime(tmpRenderTime);

            ArrayList<MediaClipEntity> curMediaSortList = timelineManager.getRenderData().getClipList();
            if (curMediaSortList != null) {
                int index = timelineManager.getClipIndexByTime(tmpRenderTime);
                MediaClipEntity mediaClip = curMediaSortList.get(index);
                if (mediaClip.type == MediaType2.Video) {
                    // Same source-offset formula as in syncPlayerTime, applied only to video
                    // clips. A negative result is not sent to the decoder.
                    float seekTime = tmpRenderTime - mediaClip.gVideoClipStartTime + mediaClip.trimStartTime;
                    if (seekTime >= 0) {
                        playerView.seekVideo((int) (seekTime * 1000));
                    }
                }
            }
        }
    }

    /**
     * 更新当前贴图位置
     */
    private void updateStickerPosition(boolean isSendMsg) {
        float boderWidth, boderHeight, centerX, centerY, translate_dx, translate_dy;
        // Works in two passes. First, every other sticker that has a move path and is active at
        // the current time has its token moved to that path position. Then the current sticker's
        // token is moved and scaled from the size of the view it was saved in to the current
        // preview size. The current token is selected again afterwards because the first pass
        // changes the selection.
        FreeCellToken freeCellToken = freePuzzleView.getTokenList().getCurrentToken();
        if (freeCellToken == null || currentSticker == null) {
            return;
        }

        // A saved view size of zero means the sticker has no recorded view, so the current preview
        // size is used and no rescaling happens.
        boderWidth = (currentSticker.stickerModifyViewWidth == 0) ? glWidth : currentSticker.stickerModifyViewWidth;
        boderHeight = (currentSticker.stickerModifyViewHeight == 0) ? glHeight : currentSticker.stickerModifyViewHeight;
        // The smaller axis ratio is used so the sticker keeps its shape. For example, saved
        // 1080x1080 and preview 720x720 give 720/1080 = 0.667.
        float curStickerScaleRatio = Math.min(glWidth / boderWidth, glHeight / boderHeight);
        boolean isStickerAdjust = false;
        float curTime = playerView.getRenderTime();
        Iterator<FxStickerEntity> iterator = mediaDatabase.getStickerList().iterator();
        while (iterator.hasNext()) {
            FxStickerEntity mFxStickerEntity = iterator.next();
            if (mFxStickerEntity.id == currentSticker.id) {
                continue;
            }
            if (mFxStickerEntity.moveDragList.size() == 0) {
                continue;
            }
            // A sticker is active on the half-open range from startTime up to but not including
            // endTime.
            if (curTime >= mFxStickerEntity.startTime && curTime < mFxStickerEntity.endTime) {
                freePuzzleView.getTokenList().selectToken(1, mFxStickerEntity.id);
                float posx = mFxStickerEntity.stickerPosX;
                float posy = mFxStickerEntity.stickerPosY;
                if (mFxStickerEntity.moveDragList.size() > 0) {
                    FxMoveDragEntity mFxMoveDragEntity = findMoveDragAt(mFxStickerEntity, curTime);
                    if (mFxMoveDragEntity != null) {
                        posx = mFxMoveDragEntity.posX;
                        posy = mFxMoveDragEntity.posY;
                    }
                }

                // Positions are stored in the saved view's pixels and mapped to the current
                // preview. For example, x 540 in a 1080-wide view becomes 360 in a 720-wide
                // preview.
                centerX = glWidth * posx / boderWidth;
                centerY = glHeight * posy / boderHeight;
                FreeCellToken otherToken = freePuzzleView.getTokenList().getCurrentToken();
                if (otherToken == null) {
                    continue;
                }
                PointF pointF = otherToken.getCenter();
                int freeCellCenterX = (int) pointF.x;
                int freeCellCenterY = (int) pointF.y;
                // Compared as whole pixels, so sub-pixel differences do not trigger a move.
                if (freeCellCenterX != (int) centerX || freeCellCenterY != (int) centerY) {
                    translate_dx = centerX;
                    translate_dy = centerY;
                    freePuzzleView.moveTo(translate_dx, translate_dy);
                }
            }
        }

        // From here on, boderWidth and boderHeight hold the sticker's x and y position, taken from
        // the move-drag segment at the current time when one applies.
        freePuzzleView.getTokenList().selectToken(1, currentSticker.id);
        boderWidth = currentSticker.stickerPosX;
        boderHeight = currentSticker.stickerPosY;
        FxMoveDragEntity firstMoveDragEntity = null;
        if (currentSticker.moveDragList.size() > 0) {
            firstMoveDragEntity = findMoveDragAt(currentSticker, curTime);
            if (firstMoveDragEntity != null) {
                boderWidth = firstMoveDragEntity.posX;
                boderHeight = firstMoveDragEntity.posY;
            }
        }

        centerX = glWidth * boderWidth / (currentSticker.stickerModifyViewWidth == 0 ? glWidth : currentSticker.stickerModifyViewWidth);
        centerY = glHeight * boderHeight / (currentSticker.stickerModifyViewHeight == 0 ? glHeight : currentSticker.stickerModifyViewHeight);
        PointF pointF = freeCellToken.getCenter();

        int freeCellCenterX = (int) pointF.x;
        int freeCellCenterY = (int) pointF.y;
        if (freeCellCenterX != (int) centerX || freeCellCenterY != (int) centerY) {
            translate_dx = centerX;
            translate_dy = centerY;
            isStickerAdjust = true;
            freePuzzleView.moveTo(translate_dx, translate_dy);
        }
        // A ratio other than 1 means the sticker was saved at another preview size, so the token
        // is scaled by it.
        if (curStickerScaleRatio != 1.0f) {
            isStickerAdjust = true;
            freePuzzleView.scaleBy(curStickerScaleRatio,
                    curStickerScaleRatio, 0);
        }

        if (isStickerAdjust) {
            // The stored size is scaled and the saved view size is set to the current preview, so
            // the next call computes a ratio of 1 and does not scale again.
            if (currentSticker.stickerModifyViewWidth != glWidth
                    || currentSticker.stickerModifyViewHeight != glHeight) {
                currentSticker.stickerWidth = currentSticker.stickerWidth * curStickerScaleRatio;
                currentSticker.stickerHeight = currentSticker.stickerHeight * curStickerScaleRatio;
                currentSticker.stickerModifyViewWidth = glWidth;
                currentSticker.stickerModifyViewHeight = glHeight;
            }
            // The base matrix is captured only when no move-drag segment supplied the position.
            if (firstMoveDragEntity == null) {
                freeCellToken.getMatrix().getValues(currentSticker.matrix_value);
            }
        }


        if (isSendMsg) {
            Message msg = new Message();
            msg.what = 34;
            if (uiHandler != null) {
                uiHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Seeks the player to the given render time.
     *
     * @param renderTime The render time in seconds
     * @return The index of the clip at that time
     */
    private int seekToRenderTime(float renderTime) {
        // Returns 0 without seeking when no player exists.
        if (playerView == null) {
            return 0;
        }
        playerView.seekToTime(renderTime);

        int index = timelineManager.getClipIndexByTime(renderTime);
        MediaClip mediaClip = mediaDatabase.getClip(index);
        if (mediaClip != null) {
            // For a video clip the decoder is positioned at the trim start plus the offset into
            // the clip. For example, render 6.2 s, clip start 4.0 s and trim 1500 ms give
            // seekVideo(3700).
            if (mediaClip.mediaType == VideoEditData.VIDEO_TYPE) {
                float startTime = timelineManager.getClipStartTime(index);
                int playingTime = (int) ((renderTime - startTime) * 1000);
                playerView.seekVideo(mediaClip.getTrimStartTime() + playingTime);
            }
        }
        return index;
    }

    /**
     * 显示时间范围对话框
     */
    private void showTimeRangeDialog() {
        if (playerView == null || timelineManager == null || currentSticker == null) {
            return;
        }
        // Times can only be set while paused, so the dialog is refused during playback.
        if (playerView.isPlaying()) {
            ToastUtil.showResText(R.string.voice_info1);

            return;
        }

        // The millisecond fields are refreshed from the second fields so the dialog starts from
        // the current range.
        currentSticker.gVideoStartTime = (int) (currentSticker.startTime * 1000);
        currentSticker.gVideoEndTime = (int) (currentSticker.endTime * 1000);

        View.OnClickListener onclickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the chosen start and end in milliseconds. For example, picking
                // {2000, 5000} over {1000, 4000} changes both and scrolls to 2001. When only the
                // end changes, it is stored 1 ms later than chosen and the timeline scrolls 1 ms
                // before it.
                int[] tag = (int[]) v.getTag();

                boolean isSeek = false;
                if (tag[0] != currentSticker.gVideoStartTime && tag[1] != currentSticker.gVideoEndTime) {
                    currentSticker.gVideoStartTime = tag[0];
                    currentSticker.startTime = (float) currentSticker.gVideoStartTime / 1000;
                    currentSticker.gVideoEndTime = tag[1];
                    currentSticker.endTime = (float) currentSticker.gVideoEndTime / 1000;
                    timelineView.scrollToTime(currentSticker.gVideoStartTime + 1, true);
                    isSeek = true;
                } else if (tag[0] != currentSticker.gVideoStartTime) {
                    currentSticker.gVideoStartTime = tag[0];
                    currentSticker.startTime = (float) currentSticker.gVideoStartTime / 1000;
                    timelineView.scrollToTime(currentSticker.gVideoStartTime + 1, true);
                    isSeek = true;
                } else if (tag[1] != currentSticker.gVideoEndTime) {
                    currentSticker.gVideoEndTime = tag[1] + 1;
                    currentSticker.endTime = (float) currentSticker.gVideoEndTime / 1000;
                    timelineView.scrollToTime(currentSticker.gVideoEndTime - 1, true);
                    isSeek = true;
                }

                // After any change, the token offsets and position follow the new range and the
                // render is refreshed through message 34.
                if (isSeek) {
                    Stats.onEvent("使用FastSetting", new JSONObject());
                    hasEdited = true;

                    FreeCellToken freeCellToken = freePuzzleView.getTokenList().getCurrentToken();
                    if (freeCellToken != null) {
                        freeCellToken.setOffset(currentSticker.gVideoStartTime, currentSticker.gVideoEndTime);
                        updateStickerPosition(false);
                    }

                    Message msg = new Message();
                    msg.what = 34;
                    if (uiHandler != null) {
                        uiHandler.sendMessage(msg);
                    }
                }
            }
        };

        // The dialog receives the project length, the cursor, the start and the end, all in
        // milliseconds. An end beyond the project length is clamped to it, so an end of 12050 with
        // a 12000 ms project is shown as 12000.
        DialogUtils.showDurationInputDialog(activity, onclickListener, null, (int) (timelineManager.getRenderData().getTotalDuration() * 1000), (int) (playerView.getRenderTime() * 1000), currentSticker.gVideoStartTime, currentSticker.gVideoEndTime > (int) (timelineManager.getRenderData().getTotalDuration() * 1000) ? (int) (timelineManager.getRenderData().getTotalDuration() * 1000) : currentSticker.gVideoEndTime,
                9);


    }


    private boolean addSticker(int textResId, String emoji, String stickerPath, int width) {

        // A sticker needs either a drawable resource id or a file path. Otherwise nothing is
        // created and false is returned.
        if (textResId <= 0 && stickerPath == null) {
            return false;
        }

        currentSticker = null;
        freePuzzleView.setVisibility(View.VISIBLE);
        freePuzzleView.setIsDrawShow(true);
        int[] border = new int[4];
        border[0] = 0;
        border[1] = 0;

        // An explicit width gives a square border. Otherwise the base size is 128 px for a
        // 720-wide preview, scaled by the image width over 200 with a minimum of 1, and the height
        // follows the image's aspect ratio. For example, a 400x300 image in a 720 preview gives
        // 256 x 192.
        if (width > 0) {
            border[2] = width;
            border[3] = border[2];
        } else {
            float mFontSize = 1.0f;// 默认是一倍
            float ratio;
            if (stickerPath != null) {
                int[] imageInfo = BitmapUtils.getImageInfo(stickerPath);
                float widthScale = imageInfo[0] / 200.0f;
                mFontSize = widthScale < 1.0f ? 1.0f : widthScale;
                ratio = imageInfo[1] * 1.0f / imageInfo[0];
            } else {
                ratio = 1.0f;
            }
            border[2] = (int) (mFontSize * 128.0f * glWidth / 720.0f);
            border[3] = (int) (border[2] * ratio);
        }

        FreeCellToken freeCellToken = freePuzzleView.addToken("s", border,
                1);

        RectF rect = freeCellToken.getBounds();
        float boderWidth = (rect.right - rect.left);
        float boderHeight = (rect.bottom - rect.top);

        // The sticker is created centered in the preview, and its timing comes from the
        // stickerStartTime and stickerEndTime fields that the caller filled in.
        currentSticker = mediaDatabase.addSticker(stickerPath, textResId, emoji, stickerStartTime, stickerEndTime,
                glWidth / 2, glHeight / 2, boderWidth, boderHeight, 0,
                border, lastCenterX, lastCenterY, glWidth, glHeight);

        if (currentSticker == null) {
            return false;
        }

        freePuzzleView.setDeleteListener(new FreePuzzleView.DeleteListener() {
            @Override
            public void onDelete(FreeCellToken freeCellToken) {
                onStickerRemoved(freeCellToken);

            }
        });

        freePuzzleView.setMirrorListener(new FreePuzzleView.MirrorListener() {
            @Override
            public void onMirror(FreeCellToken freeCellToken) {
                Logger.warn("scl", "-----Sticker传递到上层-----------2587");
                toggleMirror();
            }
        });
        freePuzzleView.refresh();
        timelineView.dragSelect = false;
        // The millisecond fields and the token offsets are set from the same seconds, so the
        // overlay shows the token only during that range.
        currentSticker.gVideoStartTime = (int) (stickerStartTime * 1000);
        currentSticker.gVideoEndTime = (int) (stickerEndTime * 1000);
        freeCellToken.setOffset(
                (int) (stickerStartTime * 1000),
                (int) (stickerEndTime * 1000));

        freeCellToken.setTag(currentSticker.id);


        // Each matrix change of the new token copies the matrix and center into the entity and
        // asks for a render refresh through message 34. Right after insertion with a fallback
        // center, the first change moves the token to the stored y position if it differs.
        freeCellToken.setMatrixListener(new FreeCellToken.MatrixListener() {
            @Override
            public void onMatrixChanged(float[] floats, Matrix matrix) {
                if (currentSticker == null) {
                    return;
                }
                hasEdited = true;
                currentSticker.change_x = 0;
                currentSticker.change_y = 0;

                if (needsPositionSync &&
                        (int) freeCellToken.getCenter().y != currentSticker.stickerPosY) {
                    needsPositionSync = false;
                    Logger.debug("xxw2",
                            "OnInitCell centerY:"
                                    + freeCellToken.getCenter().y
                                    + "  | stickerPosY:"
                                    + currentSticker.stickerPosY);
                    freePuzzleView.moveTo((int) currentSticker.stickerPosX,
                            (int) currentSticker.stickerPosY);
                }


                freeCellToken.getMatrix().getValues(currentSticker.matrix_value);
                PointF pointf = freeCellToken.getCenter();
                currentSticker.stickerPosX = pointf.x;
                currentSticker.stickerPosY = pointf.y;

                // Rendering preview is switched on when this is the first or only sticker.
                if (mediaDatabase.getStickerList().size() <= 1) {
                    FxConfig.previewEnabled = true;
                }
                Message msg = new Message();
                msg.what = 34;
                if (uiHandler != null) {
                    uiHandler.sendMessage(msg);
                }
            }
        });

        // When the timeline has no room at this time, a toast is shown and an event is logged. The
        // sticker stays in the database, and true is still returned.
        if (timelineView.selectStickerWithTiming(currentSticker)) {
            updateStickerControls(currentSticker);
        } else {
            ToastUtil.showResText(R.string.timeline_not_space);
            WindowHelper.onEventWithValue(this, "CONFIG_STICKER_NO_SPACE_NEW_2",
                    "stickerStartTime" + stickerStartTime + "stickerEndTime" + stickerEndTime);

        }
        return true;
    }

    /**
     * Time window for the next sticker in seconds, written by insertSticker and the add button and
     * read by addSticker.
     */
    float stickerStartTime = 0;
    float stickerEndTime = 0;

    // 添加贴图
    private void insertSticker(int textResId, String emoji, String stickerPath, int width) {

        // Chooses the sticker's duration, checks that at least 0.5 s fits before the project end,
        // and then creates the sticker through addSticker. It also handles the first-use tip and
        // leaves the new token with its controls shown.
        if (playerView == null || mediaDatabase == null) {
            return;
        }

        UserInfoPrefs.recordStickerUse(activity);
        float mTargetGifAddDuration = 2;
        // For a GIF file, a clip of 1 s or longer is used at its own length. A shorter clip is
        // doubled and then extended by whole loops until it reaches 0.5 s, so 0.2 s gives 0.4 and
        // then 0.6.
        if (textResId == 0 && stickerPath != null) {
            String type = FileUtil.getFileExtension(stickerPath);
            if ("gif".equals(type.toLowerCase())) {
                GifInfo mGifInfo = ParticleFilterBase.getGifInfo(stickerPath, 2000, 0);
                if (mGifInfo != null && mGifInfo.durationMs > 0) {
                    float time = mGifInfo.durationMs / 1000f;
                    if (time >= 1) {
                        mTargetGifAddDuration = time;
                    } else {
                        int num = 2;
                        mTargetGifAddDuration = num * time;
                        while (mTargetGifAddDuration < 0.5f) {
                            mTargetGifAddDuration += time;
                        }
                    }
                    if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                        ToastUtil.showTextWithGravity(
                                "Gif duration:" + (mGifInfo.durationMs) / 1000f +
                                        " | Add time:" + mTargetGifAddDuration, 1, 3000);
                    }
                }

            }
        }
        stickerStartTime = playerView.getRenderTime();
        if (totalDuration == 0) {
            totalDuration = mediaDatabase.getTotalDuration() / 1000.0f;
        }
        // A project no longer than the duration gets an end at the project end. Otherwise the end
        // is start plus duration, clamped to the project end.
        if (totalDuration <= mTargetGifAddDuration) {
            stickerEndTime = totalDuration;
        } else {
            stickerEndTime = stickerStartTime + mTargetGifAddDuration;
            if (stickerEndTime > totalDuration) {
                stickerEndTime = totalDuration;
            }
        }

        Logger.info("FreeCell", " stickerStartTime=" + stickerStartTime + " | stickerEndTime=" + stickerEndTime);
        // Less than half a second of room is rejected. For example, a start at 9.7 s in a 10.0 s
        // project leaves 0.3 s.
        if (stickerEndTime - stickerStartTime < 0.5f) {
            ToastUtil.showResText(R.string.timeline_not_space);
            WindowHelper.onEventWithValue(this, "CONFIG_STICKER_NO_SPACE_NEW_1", "stickerStartTime:" + stickerStartTime
                    + " stickerEndTime:" + stickerEndTime
                    + " totalDuration:" + totalDuration
                    + " listSize:" + mediaDatabase.getStickerList().size()
                    + " editorRenderTime:" + renderTime);
            return;
        }

        // The first sticker needs the token list set up before any token can be added.
        if (mediaDatabase.getStickerList().size() == 0) {
            freePuzzleView.setTokenList("FreePuzzleViewFxStickerEntity");
        }

        // If the overlay center is still unset, the static fallback center is used and
        // needsPositionSync makes the first matrix callback realign the token.
        if (freePuzzleView.centerX == 0 && freePuzzleView.centerY == 0) {
            Logger.debug("xxw2",
                    "addStickerMethod centerX:" + freePuzzleView.centerX
                            + "  | centerY:" + freePuzzleView.centerY);
            Logger.debug("xxw2",
                    "addStickerMethod centerTmpX:" + FreePuzzleView.centerTmpX
                            + "  | centerTmpY:" + FreePuzzleView.centerTmpY);
            freePuzzleView.setCenter(FreePuzzleView.centerTmpX,
                    FreePuzzleView.centerTmpY);
            needsPositionSync = true;
        }
        addSticker(textResId, emoji, stickerPath, width);

        Logger.info("VideoEditorApplication.isFirstShowDargFunction",
                "VideoEditorApplication.isFirstShowDargFunction" + (VideoEditorApplication.isFirstShowDargFunction));
        // The drag guide is shown once per process through a static flag, 300 ms after the insert.
        if (!VideoEditorApplication.isFirstShowDargFunction) {
            VideoEditorApplication.isFirstShowDargFunction = true;
            if (uiHandler != null) {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showFirstUseTip();
                    }
                }, 300);
            }
        }

        // The new token shows its controls and the timeline is unlocked. onCellReleased sets the
        // same state.
        if (freePuzzleView != null) {
            freePuzzleView.setTouchDrag(false);
            FreeCellToken curFreeCellToken = freePuzzleView.getTokenList()
                    .getCurrentToken();
            if (curFreeCellToken != null) {
                curFreeCellToken.setControlsHidden(false);
            }
        }
        timelineView.setLock(false);
        isTimelineDragOut = false;
        durationButton.setVisibility(View.VISIBLE);

    }


    /**
     * Initialize the video view player
     */
    private void initEditorView() {
        // A previous player is detached and its background view released before a new one is
        // built.
        if (playerView != null) {
            openGlContainer.removeView(playerView.getRenderView());
            playerView.releaseBackgroundView();
            playerView = null;
        }
        FxManager.initFxManager();
        timelineManager = null;
        // The player posts its messages to uiHandler, and the ClipManager created below uses the
        // same handler.
        playerView = new MyView(this, uiHandler);
        RelativeLayout.LayoutParams playerGlLp = new RelativeLayout.LayoutParams(glWidth,
                glHeight);
        playerView.getRenderView().setLayoutParams(playerGlLp);

        FxManager.setScreenSize(glWidth, glHeight);

        playerView.getRenderView().setVisibility(View.VISIBLE);
        openGlContainer.removeAllViews();
        openGlContainer.addView(playerView.getRenderView());
        openGlContainer.setVisibility(View.VISIBLE);
        freePuzzleView.setVisibility(View.VISIBLE);
        commonPreviewContainer.setLayoutParams(new FrameLayout.LayoutParams(glWidth, glHeight, Gravity.CENTER));
        Logger.info("StickerActivity", "StickerActivity: 1:" + commonPreviewContainer.getWidth() + "-" + commonPreviewContainer.getHeight());
        Logger.info("StickerActivity", "StickerActivity: 2:" + openGlContainer.getWidth() + "-" + openGlContainer.getHeight());
        Logger.info("StickerActivity", "StickerActivity: 3:" + freePuzzleView.getWidth() + "-" + freePuzzleView.getHeight());
        Logger.info("OpenGL", "changeGlViewSizeDynamic width:" + glWidth + " height:" + glHeight);
        if (timelineManager == null) {
            // Starts at the editor's position, limited to seeking within the range from clipIndex
            // to clipIndex + 1.
            playerView.seekToTime(renderTime);
            playerView.setSeekRange(clipIndex, clipIndex + 1);

            timelineManager = new ClipManager(this, playerView, uiHandler);

            // The rebuild (message 8) is queued before the runnable below. The runnable therefore
            // reads the total duration only after the render data has been rebuilt.
            Message msg = new Message();
            msg.what = 8;
            if (uiHandler != null) {
                uiHandler.sendMessage(msg);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (timelineManager.getRenderData() != null) {
                            totalDuration = timelineManager.getRenderData()
                                    .getTotalDuration();
                            totalDurationMs = (int) (totalDuration * 1000);
                            timelineView.loadTimeline(mediaDatabase, totalDurationMs);
                            timelineView.setMEventHandler(uiHandler);
                            lengthText.setText(""
                                    + SystemUtility
                                    .getTimeMinSecFormt((int) (totalDuration * 1000)));
                            Logger.info(
                                    "FX_STATE_PLAY_RESET_MEDIABASE",
                                    "changeGlViewSizeDynamic--->"
                                            + totalDuration);
                        }
                        // Delete becomes usable only once the timeline is loaded. The render
                        // view's position is recorded for new stickers.
                        deleteButton.setEnabled(true);
                        lastCenterX = playerView.getRenderView().getX();
                        lastCenterY = playerView.getRenderView().getY();
                    }
                });
            }

        }

    }


    /**
     * The parameter is a sticker entity. A selected sticker shows the duration button unless a
     * drag left its range or the timeline is locked, and it may trigger the one-time tip. No
     * selection hides the button. The add button is enabled in both cases.
     */
    private void updateStickerControls(FxStickerEntity freeCellToken) {
        if (freeCellToken != null) {
            if (!isTimelineDragOut) {
                if (!timelineView.isLocked()) {
                    durationButton.setVisibility(View.VISIBLE);
                }
            }

            showDelayedTip();
        } else {
            durationButton.setVisibility(View.GONE);
        }
        if (!addButton.isEnabled()) {
            addButton.setEnabled(true);
        }

    }

    /**
     * Removes currentSticker from the database. When clearSelection is false, the selected token
     * is also removed from the overlay. The sticker at the current time is then selected. Whether
     * or not anything was deleted, the controls end hidden and the timeline ends locked.
     */
    private void deleteSticker(boolean clearSelection) {
        if (playerView != null) {
            if (currentSticker != null) {
                mediaDatabase.deleteSticker(currentSticker);
                currentSticker = null;
                hasEdited = true;
                if (!clearSelection && freePuzzleView != null) {
                    FreeCellToken tmpFreeCellToken;
                    freePuzzleView.touchRotation = 0;
                    if (freePuzzleView.getTokenList() != null) {
                        tmpFreeCellToken = freePuzzleView
                                .getTokenList().getCurrentToken();
                        if (tmpFreeCellToken != null) {
                            freePuzzleView.getTokenList()
                                    .removeToken(tmpFreeCellToken);
                            freePuzzleView.setIsDrawShowAll(false);
                        }
                    }
                }
                // After the delete, the selection moves to whichever sticker covers the current
                // render time, if any.
                currentSticker = timelineView
                        .getStickerAtPosition(playerView.getRenderTime());

                timelineView.setCurStickerEntity(currentSticker);

                updateStickerControls(currentSticker);
                if (currentSticker != null) {
                    if (freePuzzleView.getTokenList() != null) {
                        freePuzzleView
                                .getTokenList()
                                .selectToken(1,
                                        currentSticker.id);
                        freePuzzleView.setIsDrawShow(true);
                        updateStickerPosition(false);
                    }
                }
                Message msg1 = new Message();
                msg1.what = 34;
                if (uiHandler != null) {
                    uiHandler.sendMessage(msg1);
                }
            }
        }
        if (freePuzzleView != null) {
            freePuzzleView.setTouchDrag(true);
            FreeCellToken curFreeCellToken = freePuzzleView.getTokenList()
                    .getCurrentToken();
            if (curFreeCellToken != null) {
                curFreeCellToken.setControlsHidden(true);
            }
        }
        timelineView.setLock(true);
        timelineView.invalidate();
        isTimelineDragOut = true;
        durationButton.setVisibility(View.GONE);
    }

    private void showStickerAd() {
        // The overlay window needs a live activity window token, so the method returns without
        // showing anything when the activity is finishing or the window has no token.
        if (isFinishing()) {
            return;
        }
        if (getWindow() == null) {
            return;
        }
        if (getWindow().getDecorView() == null) {
            return;
        }
        if (getWindow().getDecorView().getWindowToken() == null) {
            return;
        }

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        adView = inflater.inflate(R.layout.layout_sticker_ad, null);
        View adContainer = adView.findViewById(R.id.ll_sticker_ad);
        MediaView mediaView = (MediaView) adView.findViewById(R.id.native_ad_media);
        // The ad area is screen-width wide and half as tall, and the window is anchored at the
        // bottom without taking focus.
        LinearLayout.LayoutParams adLp = new LinearLayout.LayoutParams(screenWidth, screenWidth / 2);
        adContainer.setLayoutParams(adLp);

        LinearLayout dismissAdView = (LinearLayout) adView.findViewById(R.id.ll_dismiss);
        if (adWindowManager == null) {
            adWindowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        }

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.format = PixelFormat.TRANSLUCENT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.BOTTOM;

        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = (screenWidth / 2);
        // A view that already has a parent is not added again. If adding fails, a toast is shown
        // and the listeners below are not set.
        if (adView.getParent() == null) {
            try {
                adWindowManager.addView(adView, params);
                isAdHidden = false;
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showTextWithDuration("Open Error!", Toast.LENGTH_SHORT);
                return;
            }
        }

        dismissAdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isAdHidden) {
                    hideAdView();
                }
                if (emojiPopup != null && emojiPopup.isShowing()) {
                    emojiPopup.dismiss();
                }
            }
        });

        // The next native ad is bound to the container only when one has been loaded.
        if (FaceBookAdSticker.getInstace().isLoaded()) {
            FaceBookAdSticker.getInstace().getNextNativeAd().registerViewForInteraction(adContainer, mediaView);
            if (UserInfoPrefs.getDebug(activity)) {
                ToastUtil.showText("FaceBook");
            }
        }

    }

    /**
     * 进入音频处理
     */
    private synchronized void bindFxSoundService() {
        // An existing connection just restarts playback. Otherwise binding creates the service,
        // and fxSoundConnection starts it once connected.
        if (fxSoundService != null) {
            fxSoundService.startPlay();
            fxSoundService.setPlayer(playerView);

        } else {
            Intent intent = new Intent(this, FxSoundService.class);
            bindService(intent, fxSoundConnection, BIND_AUTO_CREATE);
        }
    }

    private Uri createCaptureUri() {
        // Without mounted external storage, a toast is shown and null is returned.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File dir = new File(tempDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            tempImagePath = tempDir + "temp.png";
            tempImageFile = new File(tempImagePath);
            cropOutputUri = Uri.fromFile(tempImageFile);
            // From API 24, passing a file URI to another app throws, so a FileProvider content URI
            // is used for the camera instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                cropOutputUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", tempImageFile);
            }
            captureUri = cropOutputUri;
            //Return path
            return captureUri;
        } else {
            ToastUtil.showTextWithGravity(
                    getResources().getString(R.string.unvailable_sd),
                    -1, Toast.LENGTH_LONG);
            return null;
        }
    }

    /**
     * Builds the crop destination userStickerDir/sticker<yyyyMMddHHmmss>.<ext>. The extension
     * comes from the source path and falls back to png. The path is stored in stickerPath for
     * handleCropResult. Returns null when storage is not mounted.
     */
    private Uri createStickerFileUri(Uri sourceUri) {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File tempDirFile = new File(userStickerDir);
            if (!tempDirFile.exists()) {
                tempDirFile.mkdirs();
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            Date date = new Date();
            String fileName = format.format(date);
            String stickerPath = UriUtils.uriToSdcardPath(sourceUri);
            if (StringUtil.isEmpty(stickerPath)) {
                stickerPath = UriUtils.getPathFromUri(activity, sourceUri);
            }
            String ext = FileUtils2.getFileExtension(stickerPath);
            if (StringUtil.isEmpty(ext)) {
                ext = "png";
            }
            Logger.warn("test", "========ext=" + ext);
            String tempPortraitName = "sticker" + fileName + "." + ext;
            this.stickerPath = userStickerDir + tempPortraitName;
            stickerImageFile = new File(this.stickerPath);
            Logger.warn("test", "========protraitFile="
                    + stickerImageFile);
            cropOutputUri = Uri.fromFile(stickerImageFile);
            //Return path
            return cropOutputUri;
        } else {
            return null;
        }
    }

    /**
     * 启动裁剪，裁剪贴图大小
     */
    private void startCrop(Uri sourceUri) {
        // Crops into the file from createStickerFileUri, capped at the preview size when that is
        // known, as lossless PNG with a free aspect ratio. The result comes back to
        // onActivityResult as request 69 and goes to handleCropResult.
        Uri outputUri = createStickerFileUri(sourceUri);
        UCrop imageCropper = UCrop.of(sourceUri, outputUri);
        if (glWidth > 0 && glHeight > 0) {
            imageCropper.withMaxResultSize(glWidth, glHeight);
        }
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setCompressionQuality(100);
        options.setFreeStyleCropEnabled(true);
        imageCropper.withOptions(options);
        imageCropper.start(activity);
    }

    /**
     * 对受影响的某些元素进行绑定
     */
    private void bindListeners() {
        // The preview container, preview button, delete and add buttons go to onClick. Timeline
        // and overlay events come back through the listener interfaces this activity implements.
        previewContainer.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        timelineView.setOnTimelineListener(this);
        freePuzzleView.setPuzzleListener(this);
        durationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeRangeDialog();
            }
        });

    }

    /**
     * 重新读入贴图信息
     */
    private void restoreStickers() {
        // Runs once after the player is built. If the overlay center is unset, the fallback center
        // is used, as in insertSticker.
        if (freePuzzleView.centerX == 0 && freePuzzleView.centerY == 0) {
            Logger.debug("xxw2",
                    "initStickerFreePuzzleView centerX:"
                            + freePuzzleView.centerX + "  | centerY:"
                            + freePuzzleView.centerY);
            Logger.debug("xxw2", "initStickerFreePuzzleView centerTmpX:"
                    + FreePuzzleView.centerTmpX + "  | centerTmpY:"
                    + FreePuzzleView.centerTmpY);
            freePuzzleView.setCenter(FreePuzzleView.centerTmpX,
                    FreePuzzleView.centerTmpY);
            needsPositionSync = true;
        }

        if (mediaDatabase.getStickerList().size() > 0) {
            FxConfig.previewEnabled = true;
            freePuzzleView.setTokenList("FreePuzzleViewFxStickerEntity");

            for (FxStickerEntity fxStickerEntity : mediaDatabase.getStickerList()) {
                // Borders saved with an offset are converted to start at the origin. For example,
                // {10, 20, 110, 220} becomes {0, 0, 100, 200}.
                if (fxStickerEntity.border[0] != 0
                        || fxStickerEntity.border[1] != 0) {
                    fxStickerEntity.border[2] = fxStickerEntity.border[2] - fxStickerEntity.border[0];
                    fxStickerEntity.border[3] = fxStickerEntity.border[3] - fxStickerEntity.border[1];
                    fxStickerEntity.border[0] = 0;
                    fxStickerEntity.border[1] = 0;
                }
                FreeCellToken freeCellToken = freePuzzleView.addToken("s",
                        fxStickerEntity.border, 1);
                freePuzzleView.setDeleteListener(new FreePuzzleView.DeleteListener() {
                    @Override
                    public void onDelete(FreeCellToken freeCellToken) {
                        onStickerRemoved(freeCellToken);
                    }
                });

                // Each token is shown only during its sticker's time range in milliseconds and is
                // tagged with the sticker id, which later lookups match against.
                freeCellToken.setOffset((int) (fxStickerEntity.startTime * 1000),
                        (int) (fxStickerEntity.endTime * 1000));

                freeCellToken.setMatrixListener(new FreeCellToken.MatrixListener() {
                    @Override
                    public void onMatrixChanged(float[] floats, Matrix matrix) {

                    }
                });

                freePuzzleView.setResetLayout(false);
                freePuzzleView.setBorder(fxStickerEntity.border);
                freeCellToken.setHidden(false);

                freeCellToken.setTag(fxStickerEntity.id);
                if (fxStickerEntity.rotate_init != 0) {
                    freeCellToken.scaleFactor = fxStickerEntity.rotate_init;
                    freeCellToken.visible = false;
                }
                // The saved matrix restores the position, scale and rotation that the user last
                // set.
                Matrix mDrawMatrix = new Matrix();
                mDrawMatrix.setValues(fxStickerEntity.matrix_value);
                freeCellToken.setMatrixAndUpdate(mDrawMatrix);
            }
            // Picks the sticker at the restored time. Its position is refreshed 50 ms later, after
            // the tokens are laid out.
            currentSticker = findStickerForTime(playerView.getRenderTime());
            if (currentSticker != null) {
                freePuzzleView
                        .getTokenList()
                        .selectToken(1,
                                currentSticker.id);
                if (uiHandler != null) {
                    // The Thread object is only used as a Runnable here. The handler calls run()
                    // on the main thread, and no thread is started.
                    uiHandler.postDelayed(new Thread() {

                        @Override
                        public void run() {
                            freePuzzleView.setVisibility(View.VISIBLE);
                            freePuzzleView.setIsDrawShow(true);
                            if (currentSticker.stickerModifyViewWidth != glWidth
                                    || currentSticker.stickerModifyViewHeight != glHeight) {
                                updateStickerPosition(false);
                            }
                            updateStickerPosition(false);
                        }

                    }, 50);
                }
            }
        }
        updateStickerControls(currentSticker);
    }

    /**
     * 查找视图
     */
    private void findViews() {
        // The preview container is as tall as the screen is wide. Add and delete start disabled;
        // updateStickerControls enables add and the initialization runnable enables delete.
        previewContainer = (FrameLayout) findViewById(R.id.fl_preview_container_conf_sticker);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                screenWidth);
        previewContainer.setLayoutParams(lp);
        previewButton = (Button) findViewById(R.id.btn_preview_conf_sticker);
        lengthText = (TextView) findViewById(R.id.tv_length_conf_sticker);
        seekText = (TextView) findViewById(R.id.tv_seek_conf_sticker);
        timelineView = (StickerTimelineView) findViewById(R.id.timeline_view_conf_sticker);
        addButton = (ImageButton) findViewById(R.id.ib_add_sticker_conf_sticker);
        deleteButton = (ImageButton) findViewById(R.id.ib_del_sticker_conf_sticker);
        openGlContainer = (RelativeLayout) findViewById(R.id.rl_fx_openglview_conf_sticker);
        commonPreviewContainer = (FrameLayout) findViewById(R.id.fl_preview_container_common);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.editor_sticker));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_cross_white);
        addButton.setEnabled(false);
        deleteButton.setEnabled(false);
        seekText.setText("" + SystemUtility.getTimeMinSecFormt(0));
        Logger.info("texSeek          ", seekText + "22222222222222texSeek");
        freePuzzleView = (FreePuzzleView) findViewById(R.id.freepuzzleview_sticker);
        durationButton = (Button) findViewById(R.id.bt_duration_selection);

    }

    /**
     * Cycles the mirror type of the current sticker
     */
    private void toggleMirror() {

        // Cycles the mirror type 0, 1, 2, 3 and back to 0. Any other value is left unchanged. A
        // render refresh through message 34 follows.
        WindowHelper.onEventWithValue(this, "MIRROR_CLICK", "ConfigStickerActivity");

        if (currentSticker == null) {
            return;
        }
        if (currentSticker.mirrorType == 0) {
            currentSticker.mirrorType = 1;
        } else if (currentSticker.mirrorType == 1) {
            currentSticker.mirrorType = 2;
        } else if (currentSticker.mirrorType == 2) {
            currentSticker.mirrorType = 3;
        } else if (currentSticker.mirrorType == 3) {
            currentSticker.mirrorType = 0;
        }

        Message msg = new Message();
        msg.what = 34;
        if (uiHandler != null) {
            uiHandler.sendMessage(msg);
        }

    }


    /**
     * 暂停音频服务的播放
     */
    private synchronized void pauseAudioServices() {
        // Pauses only the services that are connected.
        if (audioService != null) {
            audioService.pausePlay();
        }

        if (voiceService != null) {
            voiceService.pausePlay();
        }

        if (fxSoundService != null) {
            fxSoundService.pausePlay();
        }

    }

    /**
     * 恢复音频服务的播放，未绑定的服务则进行绑定
     */
    private synchronized void resumeAudioServices() {

        // Services that are not yet connected are bound, and their connections start playback.
        if (audioService != null) {
            audioService.startPlay();
        } else {
            bindAudioService();
        }

        if (voiceService != null) {
            voiceService.startPlay();
        } else {
            bindVoiceService();
        }
        if (fxSoundService != null) {
            fxSoundService.startPlay();
        } else {
            bindFxSoundService();
        }
    }

    @Override
    public void onCellDragStart(boolean isTouchDown) {
        Logger.info("onUpDateChanged22", isTouchDown + "onUpDateChanged11");

        if (isTouchDown) {
            Logger.info("onUpDateChanged22", isTouchDown + "onUpDateChanged1122");

            if (currentSticker == null || playerView == null || timelineManager == null) {
                return;
            }

            pendingMoveDragList = new ArrayList<FxMoveDragEntity>();
            moveDragStartTime = playerView.getRenderTime();
            moveDragEndTime = currentSticker.endTime;
            Logger.info("moveDragDownTime", moveDragStartTime + "moveDragDownTime" + moveDragEndTime + "moveDragEndTime");
            if (currentSticker.moveDragList.size() > 0) {
                List<FxMoveDragEntity> moveDragList = new ArrayList<FxMoveDragEntity>();
                for (FxMoveDragEntity mFxMoveDragEntity : currentSticker.moveDragList) {
                    if (mFxMoveDragEntity.startTime <= moveDragStartTime) {
                        moveDragList.add(mFxMoveDragEntity);
                    } else if (mFxMoveDragEntity.endTime > moveDragStartTime) {
                        break;
                    }
                }

                // With no segment kept, the token's current center becomes the sticker's base
                // position.
                if (moveDragList.size() > 0) {
                    moveDragStartTime = moveDragList.get(moveDragList.size() - 1).endTime;
                } else {
                    if (freePuzzleView.getTokenList() != null) {
                        if (freePuzzleView.getTokenList().getCurrentToken() != null) {
                            PointF point = freePuzzleView.getTokenList().getCurrentToken().getCenter();
                            currentSticker.stickerPosX = point.x;
                            currentSticker.stickerPosY = point.y;
                        }
                    }
                }
                currentSticker.moveDragList = moveDragList;
            }

            // The end is stretched to the project end so the path can run on, and playback is
            // started so positions are recorded over time. moveDragEndTime keeps the previous end.
            currentSticker.endTime = timelineManager.getRenderData().getTotalDuration() - 0.01f;
            Logger.info("myView.getRenderTime()", playerView.getRenderTime() + "  " + "myView.getRenderTime()");
            Message msg = new Message();
            msg.what = 34;
            if (uiHandler != null) {
                uiHandler.sendMessage(msg);
            }
            if (!playerView.isPlaying()) {
                playerView.togglePlay();
            }

            isMoveDragging = true;
        }
    }

    /**
     * true pauses the player and services, shows the editing overlay and selects the sticker at
     * the current time. false hides the overlay, binds or restarts the services, starts playback,
     * clears the timeline selection and turns off track layer highlighting.
     */
    private void togglePreview(boolean isShowPreview) {
        if (isShowPreview) {
            previewButton.setVisibility(View.VISIBLE);
            freePuzzleView.setVisibility(View.VISIBLE);
            playerView.pauseRender();
            pauseAudioServices();
            float curTime = playerView.getRenderTime();
            currentSticker = timelineView.selectStickerAt(true, curTime);
            if (currentSticker != null) {
                freePuzzleView.getTokenList().selectToken(1, currentSticker.id);
                updateStickerPosition(true);
                freePuzzleView.setIsDrawShow(true);
                mediaDatabase.updateStickerSort(currentSticker);
            }
            updateStickerControls(currentSticker);
            Logger.info("myView.getRenderTime()", playerView.getRenderTime() + "1111111" + "myView.getRenderTime()");
        } else {
            previewButton.setVisibility(View.GONE);
            freePuzzleView.setVisibility(View.GONE);
            freePuzzleView.setIsDrawShowAll(false);
            durationButton.setVisibility(View.GONE);
            bindAllServices();
            playerView.togglePlay();
            timelineView.clearSelection();

            if (playerView.getTrackLayer() != -1) {
                playerView.setTrackLayer(-1);
            }
            Logger.info("myView.getRenderTime()", playerView.getRenderTime() + "222222" + "myView.getRenderTime()");
        }
    }

    @Override
    public void onDragSelect(boolean isDragSelect) {
        Logger.info(isDragSelect + "", isDragSelect + "8888888888888888isDragSelect");
        timelineView.setIsDragSelect(isDragSelect);
        if (isDragSelect) {
            WindowHelper.onEvent(activity, "CLICK_TOUCH_EVENT_STICKER_DRAG_POINT");
        }
    }


    @Override
    public void onClick(View v) {
        // Play is started only when paused. If the timeline is still fast-scrolling, the scroll is
        // stopped and playback starts 500 ms later.
        if (v.getId() == R.id.btn_preview_conf_sticker) {// 播放预览
            if (playerView == null) {
                return;
            }
            if (!playerView.isPlaying()) {
                if (timelineView.getFastScrollMovingState()) {
                    timelineView.setFastScrollMoving(false);
                    if (uiHandler != null) {
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                togglePreview(false);
                            }
                        }, 500);
                    }
                } else {
                    togglePreview(false);
                }
            }
        } else if (v.getId() == R.id.fl_preview_container_conf_sticker) {
            if (playerView == null) {
                return;
            }
            // A tap on the preview while playing pauses it and returns to editing.
            if (playerView.isPlaying()) {
                togglePreview(true);
            }
        } else if (v.getId() == R.id.ib_add_sticker_conf_sticker) {// 添加贴图
            if (playerView == null) {
                return;
            }
            // Refuses the add when the database reports no room at the timeline cursor or when 5
            // or more stickers already cover the current time.
            if (!mediaDatabase.requestMultipleSpace(timelineView.getMsecForTimeline(), timelineView.getDurationMsec())) {
                ToastUtil.showResText(R.string.timeline_not_space);

                return;
            }
            int stickerCount = timelineView.countStickersAt((int) (playerView.getRenderTime() * 1000));
            if (stickerCount >= 5) {
                ToastUtil.showResText(R.string.sticker_count_limit_info);
                return;
            }

            // This window uses a fixed 2 s duration and rejects less than 0.5 s. insertSticker
            // recomputes it after an item is picked, taking GIF length into account.
            stickerStartTime = playerView.getRenderTime();
            if (totalDuration == 0) {
                totalDuration = mediaDatabase.getTotalDuration() / 1000.0f;
            }

            if (totalDuration <= 2) {
                stickerEndTime = totalDuration;
            } else {
                stickerEndTime = stickerStartTime + 2;
                if (stickerEndTime > totalDuration) {
                    stickerEndTime = totalDuration;
                }
            }
            Logger.info("FreeCell", " stickerStartTime=" + stickerStartTime + " | stickerEndTime=" + stickerEndTime);
            if (stickerEndTime - stickerStartTime < 0.5f) {
                ToastUtil.showResText(R.string.timeline_not_space);
                WindowHelper.onEventWithValue(this, "CONFIG_STICKER_NO_SPACE_NEW_1", "stickerStartTime:" + stickerStartTime
                        + " stickerEndTime:" + stickerEndTime
                        + " totalDuration:" + totalDuration
                        + " listSize:" + mediaDatabase.getStickerList().size()
                        + " editorRenderTime:" + renderTime);
                return;
            }
            playerView.pauseRender();

            // The add button toggles the popup, and playback stays paused while the user picks.
            if (emojiPopup != null && emojiPopup.isShowing()) {
                emojiPopup.dismiss();
            } else {
                showEmojiPopup(v);
            }

            previewButton.setVisibility(View.VISIBLE);
        }
    }


    private void showEmojiPopup(View anchorView) {
        // The popup is rebuilt when it does not exist. It is also rebuilt each time a sticker ad
        // has loaded, the user has no subscription and the stored ad show count is above 0.
        if (emojiPopup == null || (StickerAdHandle.getInstance().isAdSuccess()
                && !UserInfoPrefs.getGooglePlaySub(activity)
                && UserInfoPrefs.getStickerAdShowCount(activity) > 0)) {

            RelativeLayout container = (RelativeLayout) LayoutInflater.from(this).inflate(
                    R.layout.layout_sticker_popupwindow, null);
            container.addView(emojiPanel = new EmojiView(this));
            emojiPanel.setEventListener(this);
            emojiPanel.setScreenWidth(screenWidth);
            int adViewHeight = getResources().getDimensionPixelSize(R.dimen.emoji_tab_height);
            // The popup is half the screen width tall plus the tab strip.
            int height = screenWidth / 2 + adViewHeight;

            emojiPopup = new PopupWindow(container, ViewGroup.LayoutParams.MATCH_PARENT, height);

            // On dismissal the panel is released, the popup reference is cleared so the next open
            // rebuilds it, the next tick returns, and any overlay ad is removed.
            emojiPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (emojiPanel != null) {
                        emojiPanel.release();
                    }
                    emojiPopup = null;
                    isNextTickVisible = true;
                    invalidateOptionsMenu();
                    if (!isAdHidden) {
                        hideAdView();
                    }
                }
            });
            // A user sticker that arrived while no panel existed is added to this new panel.
            if (pendingStickerPath != null) {
                emojiPanel.addUserSticker(pendingStickerPath, 3);
                pendingStickerPath = null;
            }
        }

        emojiPopup.setAnimationStyle(R.style.sticker_popup_animation);
        emojiPopup.setFocusable(true);
        emojiPopup.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        emojiPopup.setBackgroundDrawable(dw);
        emojiPopup.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);

        emojiPanel.postDelayed(new Runnable() {
            @Override
            public void run() {
                isNextTickVisible = false;
                invalidateOptionsMenu();
                // Math.random() * 100 falls below the stored rate in that percentage of opens. For
                // example, a rate of 10 shows the ad about once in ten opens, and only when the ad
                // has loaded.
                if (Math.random() * 100 < UserInfoPrefs
                        .getStickerMisclickRate(activity)) {
                    if (StickerAdHandle.getInstance().isAdSuccess()) {
                        Logger.debug("AdSticker", "误点击");
                        WindowHelper.onEvent(activity, "CLICKAD_STICKER_SHOW");
                        showStickerAd();
                    }
                }
            }
        }, 400);
    }


    @Override
    public void onEmojiClick(String emoji, int index) {
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {

                @Override
                public void run() {
                    // Clicks are ignored while a long-press preview window is shown.
                    if (tipView == null) {
                        if (emojiPopup != null && emojiPopup.isShowing()) {
                            emojiPopup.dismiss();
                        }
                        // Index 0 is a text emoji looked up by name. Index 1 is a material file
                        // whose name without extension is used, so "/a/b/star.png" becomes "star".
                        // Index 2 is a mixed list where a "t0" prefix marks an emoji name and
                        // anything else is a file path.
                        if (index == 0) {// 文字类型表情
                            insertSticker(VideoEditorApplication.getIdByName(emoji), emoji, null, 0);
                            WindowHelper.onEvent(activity, "EMOJI_CLICK_" + emoji.toUpperCase());
                        } else if (index == 1) {// 素材类型贴图
                            String[] arr = emoji.split("/");
                            String s_name = arr[arr.length - 1];
                            if (s_name.contains(".")) {
                                if (s_name.indexOf(".") > -1) {
                                    s_name = s_name.substring(0,
                                            s_name.indexOf("."));
                                    Logger.debug("sticker_name", s_name);
                                    WindowHelper.onEvent(activity, "X_CLICK_STICKER_" + s_name);
                                }
                            }
                            insertSticker(0, s_name, emoji, 0);
                        } else if (index == 2) {
                            Logger.debug("res.substring(0, 2)",
                                    emoji.substring(0, 2));
                            Logger.debug("res.substring(2)",
                                    emoji.substring(2));
                            boolean isEmoji = "t0".equals(emoji.substring(
                                    0, 2));
                            if (isEmoji) {
                                String emojiName = emoji.substring(2);
                                insertSticker(VideoEditorApplication.getIdByName(emojiName), emojiName, null, 0);
                                WindowHelper.onEvent(activity, "EMOJI_CLICK_" + emojiName.toUpperCase());
                            } else {
                                String[] arr = emoji.split("/");
                                String s_name = arr[arr.length - 1];
                                if (s_name.contains(".")) {
                                    if (s_name.indexOf(".") > -1) {
                                        s_name = s_name.substring(0,
                                                s_name.indexOf("."));
                                        Logger.debug("sticker_name", s_name);
                                        WindowHelper.onEvent(activity, "X_CLICK_STICKER_" + s_name);
                                    }
                                }
                                insertSticker(0, s_name, emoji, 0);
                            }
                        }
                    }
                }
            });
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.info(null,
                "onRequestPermissionsResult " +
                        "requestCode:" + requestCode +
                        " permissions:" + Logger.joinObjects(permissions) +
                        " grantResults:" + Logger.joinInts(grantResults));
        switch (requestCode) {
            // Request 2 comes from the camera item. The grant only shows a tip, and the user taps
            // the item again to take the picture. The refusal message has a fixed name in its text
            // replaced by the app name resource.
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.showResText(R.string.user_permit_permission_take_picture_tip);
                } else {
                    ToastUtil.showText(
                            getString(R.string.user_refuse_permission_camera_tip).replace("V Recorder", getResources().getText(R.string.app_name))
                    );
                }
                break;
            }
        }
    }

    @Override
    public void onMoreItemClick(Boolean isShowTips, int type, int photoResId) {
        // The popup is closed before any action. Items act only when isShowTips is true.
        if (emojiPopup != null && emojiPopup.isShowing()) {
            emojiPopup.dismiss();
        }
        if (isShowTips) {
            // The camera needs the camera, audio and storage permissions. If any is missing, they
            // are requested with code 2 instead of opening the camera.
            if (type == 1) {
                List<String> permissions = new ArrayList<>(Arrays.asList(
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO
                ));
                PermissionUtils permissionUtils = PermissionUtils.INSTANCE;
                permissions.addAll(permissionUtils.getStoragePermissions());
                if (permissionUtils.hasPermissions(
                        permissions.toArray(new String[0]))) {
                    if (CameraUtil.hasCamera(activity)) {
                        launchCamera();
                    } else {
                        ToastUtil.showResText(R.string.camera_util_no_camera_tip);
                    }
                } else {
                    permissionUtils.requestPermissions(this,
                            2,
                            permissions,
                            null,
                            null);
                }
                WindowHelper.onEvent(activity, "STICKER_CLICK_TAKE_PICTURE");
            } else if (type == 2) {
                pickImage();
                WindowHelper.onEvent(activity, "STICKER_CLICK_SELECT_PICTURE");
            } else if (type == 3) {
                pickGif();
                WindowHelper.onEvent(activity, "STICKER_CLICK_SELECT_GIF");
            } else if (type == 4) {
                WindowHelper.onEvent(activity, "STICKER_CLICK_DRAW_PICTURE");
                // The drawing item sets a static capture flag on MyView and shows a loading toast.
                // Nothing else is started here.
                MyView.needCaptureVideo = true;
                ToastUtil.showText(getResources().getString(R.string.loading));
            }
        }
    }

    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes to temp.png. Request 21 then crops captureUri.
        Uri uri = createCaptureUri();
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                uri);
        startActivityForResult(intent, 21);
    }


    /**
     * Pick an image for other stickers or personal stickers
     */
    private void pickImage() {
        // Both pickers use request 22. onActivityResult tells GIFs apart from other images by the
        // .gif extension of the resolved path.
        Intent photo = new Intent(Intent.ACTION_GET_CONTENT);
        photo.addCategory(Intent.CATEGORY_OPENABLE);
        photo.setType("image/*");
        startActivityForResult(Intent.createChooser(photo,
                getString(R.string.choose_other_sticker_localapp)), 22);
    }

    /**
     * Pick an Gif for other stickers or personal stickers
     */
    private void pickGif() {
        Intent gif;
        gif = new Intent(Intent.ACTION_GET_CONTENT);
        gif.addCategory(Intent.CATEGORY_OPENABLE);
        gif.setType("image/gif");
        startActivityForResult(Intent.createChooser(gif,
                getString(R.string.choose_other_sticker_localapp)), 22);
    }

    /**
     * 进入音频处理，已绑定则直接重新播放
     */
    private synchronized void bindAudioService() {
        // A connected service restarts playback and re-attaches the current player. Otherwise it
        // is bound, and the connection callback does the same setup.
        if (audioService != null) {
            audioService.startPlay();
            audioService.setPlayer(playerView);
        } else {
            Intent intent = new Intent(activity, AudioClipService.class);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
    }

    private synchronized void bindVoiceService() {
        if (voiceService != null) {
            voiceService.startPlay();
            voiceService.setPlayer(playerView);
        } else {
            Intent intent = new Intent(activity, VoiceClipService.class);
            bindService(intent, voiceConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * Bind the audio, voice and sound effect services to this activity.
     */
    private synchronized void bindAllServices() {
        // Binds or restarts all three services in a fixed order: music, voice, then effects.
        bindAudioService();
        bindVoiceService();
        bindFxSoundService();
    }
    /**
     * Unbind audio processing service
     */
    private synchronized void unbindAudioService() {
        // Each unbind stops playback first and swallows its own exceptions, so a failure in one
        // service does not keep unbindAllServices from reaching the others.
        try {
            if (audioService != null) {
                audioService.stopPlay();
                unbindService(audioConnection);
                audioService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void unbindVoiceService() {
        try {
            if (voiceService != null) {
                voiceService.stopPlay();
                unbindService(voiceConnection);
                voiceService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void unbindFxSoundService() {
        try {
            if (fxSoundService != null) {
                fxSoundService.stopPlay();
                unbindService(fxSoundConnection);
                fxSoundService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unbind the service that handles audio stuff.
     */
    private synchronized void unbindAllServices() {
        unbindAudioService();
        unbindVoiceService();
        unbindFxSoundService();
    }

    @Override
    public void onTouch(View v, MotionEvent event) {
        // The preview window follows the finger by raw screen deltas. For example, a move from x
        // 100 to x 130 shifts it by 30. Lifting or cancelling removes it.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = (int) event.getRawX();
                lastTouchY = (int) event.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                int deltaX = (int) event.getRawX() - lastTouchX;
                int deltaY = (int) event.getRawY() - lastTouchY;
                moveTipView(deltaX, deltaY);
                lastTouchX = (int) event.getRawX();
                lastTouchY = (int) event.getRawY();
                break;

            case MotionEvent.ACTION_UP:
                Logger.info("ConfigStickerActivity", "ACTION_UP");
                removeTipView();
                break;

            case MotionEvent.ACTION_CANCEL:
                Logger.info("ConfigStickerActivity", "ACTION_CANCEL");
                removeTipView();
                break;

            default:
                break;
        }

    }


    /**
     * Removes the ad window at once. adView is then null, so later calls do nothing.
     */
    public void hideAdView() {
        if (adWindowManager != null && adView != null) {
            isAdHidden = true;
            adWindowManager.removeViewImmediate(adView);
            adView = null;
        }
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The tick stays hidden while the emoji popup is open.
        if (isNextTickVisible) {
            menu.findItem(R.id.action_next_tick).setVisible(true);
        } else {
            menu.findItem(R.id.action_next_tick).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * 移除长按预览窗口并关闭GIF输入流
     */
    private void removeTipView() {
        // Removes the preview window if one is shown and closes the GIF stream if one was opened.
        if (tipView != null) {
            windowManager.removeView(tipView);
            tipView = null;
        }

        if (gifStream != null) {
            try {
                gifStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private int lastTouchX = 0;
    private int lastTouchY = 0;

    /**
     * Makes the window fully opaque and moves it by the given delta.
     */
    private void moveTipView(int deltaX, int deltaY) {
        if (tipView == null) {
            return;
        }
        tipLayoutParams.alpha = 1;

        tipLayoutParams.x += deltaX;
        tipLayoutParams.y += deltaY;

        windowManager.updateViewLayout(tipView, tipLayoutParams);
    }

    /**
     * Builds a floating, non-touchable preview at window coordinates (x, y) for a long-pressed
     * grid item. The item's map gives a type and a name. Type 0 is an emoji. Type 1 is a file,
     * treated as GIF by its extension. Type 2 is a mixed entry where a "t0" prefix marks an emoji.
     * Any other type is treated as an emoji.
     */
    private void showEmojiTip(Map<String, Object> map, int x, int y) {
        removeTipView();

        tipLayoutParams = new WindowManager.LayoutParams();
        tipLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        tipLayoutParams.x = x;
        tipLayoutParams.y = y;
        tipLayoutParams.width = getResources().getDimensionPixelSize(R.dimen.pop_sticker_sizew);
        tipLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.pop_sticker_sizeh);
        // The window is neither touchable nor focusable, so the long-press touch stream stays with
        // the panel and keeps driving onTouch.
        tipLayoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        tipLayoutParams.format = PixelFormat.TRANSLUCENT;
        tipLayoutParams.windowAnimations = 0;
        tipView = LayoutInflater.from(this).inflate(R.layout.popup_sticker_tips, null);
        ImageView iv = (ImageView) tipView.findViewById(R.id.popup_sticker_view);
        GifView gv = (GifView) tipView.findViewById(R.id.popup_sticker_gif_view);
        int tipSize = getResources().getDimensionPixelSize(R.dimen.pop_sticker_size);
        gv.setShowDimension(tipSize, tipSize);
        gv.setGifImageType(GifView.GifImageType.COVER);
        int type = (Integer) map.get("type");
        String emoji = (String) map.get("emoji");
        int index = 1;
        try {
            switch (type) {
                case 0:
                    index = 0;
                    break;

                case 1:
                    if ("gif".equalsIgnoreCase(emoji.substring(emoji.lastIndexOf(".") + 1))) {
                        index = 2;
                    }
                    break;

                case 2:
                    if ("t0".equals(emoji.substring(0, 2))) {
                        emoji = emoji.substring(2);
                        index = 0;
                    } else if ("gif".equalsIgnoreCase(emoji.substring(emoji.lastIndexOf(".") + 1))) {
                        index = 2;
                    }
                    break;

                default:
                    index = 0;
                    break;
            }
            // Emojis load the drawable named "emoji" plus the name, still images are decoded from
            // the file, and GIFs play from an input stream kept in gifStream.
            if (index < 2) {
                iv.setVisibility(View.VISIBLE);
                gv.setVisibility(View.GONE);
                if (index == 0) {
                    iv.setImageResource(getEmojiResId("emoji" + emoji));
                } else {
                    iv.setImageBitmap(ScopedBitmapDecoder.decodeFile(emoji));
                }
            } else {
                iv.setVisibility(View.GONE);
                gv.setVisibility(View.VISIBLE);

                gifStream = ScopedInputStreams
                        .openInput(emoji);
                gv.setGifImage(gifStream);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        windowManager.addView(tipView, tipLayoutParams);
    }

    /**
     * Same preview as showEmojiTip, but the type comes from the string alone: a "t0" prefix means
     * an emoji, a .gif extension means a GIF, and anything else is a still image.
     */
    private void showStickerTip(String emoji, int x, int y) {
        removeTipView();

        tipLayoutParams = new WindowManager.LayoutParams();
        tipLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        tipLayoutParams.x = x;
        tipLayoutParams.y = y;
        tipLayoutParams.width = getResources().getDimensionPixelSize(R.dimen.pop_sticker_sizew);
        tipLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.pop_sticker_sizeh);
        tipLayoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        tipLayoutParams.format = PixelFormat.TRANSLUCENT;
        tipLayoutParams.windowAnimations = 0;
        tipView = LayoutInflater.from(this).inflate(R.layout.popup_sticker_tips, null);
        ImageView iv = (ImageView) tipView.findViewById(R.id.popup_sticker_view);
        GifView gv = (GifView) tipView.findViewById(R.id.popup_sticker_gif_view);
        int tipSize = getResources().getDimensionPixelSize(R.dimen.pop_sticker_size);
        gv.setShowDimension(tipSize, tipSize);
        gv.setGifImageType(GifView.GifImageType.COVER);
        int type = 0;
        try {
            boolean isEmoji = "t0".equals(emoji.substring(0, 2));
            if (isEmoji) {
                emoji = emoji.substring(2);
                type = 0;
            } else {
                boolean isGif = "gif".equalsIgnoreCase(emoji.substring(emoji.lastIndexOf(".") + 1));
                if (isGif) {
                    type = 2;
                } else {
                    type = 1;
                }
            }
            if (type < 2) {
                iv.setVisibility(View.VISIBLE);
                gv.setVisibility(View.GONE);
                if (type == 0) {
                    iv.setImageResource(getEmojiResId("emoji" + emoji));
                } else {
                    iv.setImageBitmap(ScopedBitmapDecoder.decodeFile(emoji));
                }
            } else {
                iv.setVisibility(View.GONE);
                gv.setVisibility(View.VISIBLE);

                gifStream = ScopedInputStreams
                        .openInput(emoji);
                gv.setGifImage(gifStream);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        windowManager.addView(tipView, tipLayoutParams);
    }

    /**
     * Resources.getIdentifier returns 0 when no drawable has that name.
     */
    private int getEmojiResId(String png) {
        return getResources().getIdentifier(png, "drawable", getApplicationContext().getPackageName());
    }

    @Override
    public void onEmojiLongClick(final String emoji, View view, int position, long id) {
        Logger.info("ConfigStickerActivity", "onLong===>" + position);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_emoji_item);
        int[] locs = new int[2];
        iv.getLocationInWindow(locs);
        // The tip is centered above the item. x = itemX - tipWidth/2 + itemWidth/2, and y = itemY
        // - tipHeight + (screenHeight - (screenWidth*3/5 + tabHeight)). For example, on a
        // 1080x1920 screen with a 100 px tab, the offset is 1172. An item at (200, 300) that is
        // 100 px wide, with a 300x400 tip, gives (100, 1072).
        int panelHeight = screenWidth * 3 / 5 + getResources().getDimensionPixelSize(R.dimen.emoji_tab_height);
        int heightDiff = screenHeight - panelHeight;
        int tipWindowWidth = getResources().getDimensionPixelSize(R.dimen.pop_sticker_sizew);
        int tipWindowHeight = getResources().getDimensionPixelSize(R.dimen.pop_sticker_sizeh);
        Logger.info("ConfigStickerActivity", "1-locs===>" + locs[0] + "===" + locs[1] + "---" + iv.getWidth() + "--" + tipWindowWidth);
        showStickerTip(emoji, locs[0] - tipWindowWidth / 2 + iv.getWidth() / 2, locs[1] - tipWindowHeight + heightDiff);
    }

    @Override
    public void onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.info("ConfigStickerActivity", "onLong===>" + position);
        // The item's data map is stored as a view tag keyed by the view's own id.
        Map<String, Object> map = (Map<String, Object>) view.getTag(view.getId());
        ImageView iv = (ImageView) view.findViewById(R.id.iv_emoji_item);
        int[] locs = new int[2];
        iv.getLocationInWindow(locs);
        int panelHeight = screenWidth * 3 / 5 + getResources().getDimensionPixelSize(R.dimen.emoji_tab_height);
        int heightDiff = screenHeight - panelHeight;
        int tipWindowWidth = getResources().getDimensionPixelSize(R.dimen.pop_sticker_sizew);
        int tipWindowHeight = getResources().getDimensionPixelSize(R.dimen.pop_sticker_sizeh);
        Logger.info("ConfigStickerActivity", "1-locs===>" + locs[0] + "===" + locs[1] + "---" + iv.getWidth() + "--" + tipWindowWidth);
        showEmojiTip(map, locs[0] - tipWindowWidth / 2 + iv.getWidth() / 2, locs[1] - tipWindowHeight + heightDiff);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        setContentView(R.layout.activity_conf_sticker);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Intent intent = getIntent();
        // Every later method reads this database without a null check, so the intent must carry
        // it.
        mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
        glWidth = intent.getIntExtra("glWidthEditor", screenWidth);
        glHeight = intent.getIntExtra("glHeightEditor", screenWidth);
        renderTime = intent.getFloatExtra("editorRenderTime", 0.0f);
        clipIndex = intent.getIntExtra("editorClipIndex", 0);
        ArrayList<MediaClip> clipArray = mediaDatabase.getClipArray();
        // An appended tail clip is removed for the length of this screen, and so is an appended
        // head clip. Removing the head moves the start to 0 and stores its duration as the audio
        // offset. finishWithResult puts both back.
        int lastIndex = clipArray.size() - 1;
        if (lastIndex >= 0) {
            tailClip = clipArray.get(lastIndex);
            if (tailClip.isAppendClip) {
                clipArray.remove(lastIndex);
            } else {
                tailClip = null;
            }
        }
        if (clipArray.size() > 0) {
            headClip = clipArray.get(0);
            if (headClip.isAppendClip) {
                clipArray.remove(0);
                renderTime = 0.0f;
                clipOffsetMs = headClip.duration;
            } else {
                headClip = null;
            }
        }
        // An out-of-range clip index is clamped to the last clip, and the start moves 100 ms
        // before the project end. For example, an index of 5 with 3 clips becomes 2.
        if (clipArray.size() > 0 && clipIndex >= clipArray.size()) {
            clipIndex = clipArray.size() - 1;
            renderTime = (mediaDatabase.getTotalDuration() - 100) / 1000.0f;
        }
        Logger.debug("Sticker", "onCreate editorRenderTime:" + renderTime + " | editorClipIndex:" + clipIndex);
        // Keep a copy of the original stickers so that discarding changes can restore them
        stickerCopyThread = new Thread() {
            @Override
            public void run() {
                originalStickerList = new ArrayList<>();
                if (mediaDatabase != null && mediaDatabase.getStickerList() != null) {
                    originalStickerList.addAll(ObjectCopier.deepCopyList(mediaDatabase.getStickerList()));
                }
            }
        };
        stickerCopyThread.start();
        findViews();
        bindListeners();
        // Views must exist before listeners are attached. The EventBus listener is registered here
        // and dropped in onDestroy.
        registerStickerEvents();
        getResources().getInteger(R.integer.popup_delay_time);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_config_editor_activity, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Frees the timeline bitmaps and the overlay, unregisters events and unbinds services. It
        // then drops every pending handler message and runnable and sets the handler to null, so
        // late callbacks see null and skip their work.
        BaseTimelineView baseTimelineView = timelineView;
        if (baseTimelineView != null) {
            baseTimelineView.recycleBitmaps();
        }
        if (freePuzzleView != null) {
            freePuzzleView.release();
        }
        super.onDestroy();
        unregisterStickerEvents();
        unbindAllServices();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up goes through onBackPressed, which asks to save when edited. The tick commits the
        // changes.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_next_tick) {
            finishWithResult(true);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Called when the trim thumb on either side of the current sticker is being trimmed.
     *
     * @param side          0=left; 1=right.
     * @param stickerEntity The corresponding sticker entity.
     */
    @Override
    public void onStickerTrimming(int side, FxStickerEntity stickerEntity) {
        // While a trim thumb moves, the token offsets, the time label and the player follow the
        // thumb. The second-based time is placed 1 s beyond the thumb, so a left thumb at 3000 ms
        // gives startTime 2.0. onStickerTrimEnd recomputes it from the millisecond field.
        float seekTime;
        if (side == 0) {
            if (currentToken != null) {
                currentToken.setOffset(
                        stickerEntity.gVideoStartTime,
                        stickerEntity.gVideoEndTime);
            }
            seekText.setText(SystemUtility.getTimeMinSecFormt(stickerEntity.gVideoStartTime));
            seekTime = stickerEntity.gVideoStartTime / 1000f;
            stickerEntity.startTime = seekTime - 1f;
        } else {
            if (currentToken != null) {
                currentToken.setOffset(
                        stickerEntity.gVideoStartTime,
                        stickerEntity.gVideoEndTime);
            }
            seekText.setText(SystemUtility.getTimeMinSecFormt(stickerEntity.gVideoEndTime));
            seekTime = stickerEntity.gVideoEndTime / 1000f;
            stickerEntity.endTime = 1f + seekTime;
        }

        if (uiHandler != null) {
            uiHandler.sendEmptyMessage(34);
        }
        seekToRenderTime(seekTime);
    }

    /**
     * Called when the trim thumb on either side of the current sticker has been trimmed.
     *
     * @param side          0=left; 1=right.
     * @param stickerEntity The corresponding sticker entity.
     */
    @Override
    public void onStickerTrimEnd(int side, FxStickerEntity stickerEntity) {
        // When a thumb is released, the sticker's second-based times are finalized, the player and
        // timeline move to the trimmed edge, and a render refresh is sent.
        float scrollTime = 0;
        if (side == 0) {
            int index = seekToRenderTime(stickerEntity.gVideoStartTime / 1000f);
            MediaClipEntity clipEntity = timelineManager.getClipAt(index);
            // For video, the real decoder position is mapped back to timeline time: position +
            // (clipStart - trimStart) * 1000. For example, 3200 ms with clip start 5.0 and trim
            // 2.0 gives 6200. It is kept at least 500 ms before the end, and values of 20 or less
            // become 0.
            if (clipEntity != null && clipEntity.type == MediaType2.Video) {
                int playingTime = MediaPin.getCurrentVideoPosition();
                Logger.info("Sticker", "ConfigStickerActivity onTouchThumbUp curPlayingTime:" + playingTime + " render_time:" + playerView.getRenderTime() * 1000);
                playingTime = playingTime + (int) ((clipEntity.gVideoClipStartTime - clipEntity.trimStartTime) * 1000);
                Logger.info("Sticker", "ConfigStickerActivity onTouchThumbUp render_time:" + playingTime);
                if (playingTime >= stickerEntity.gVideoEndTime) {
                    playingTime = stickerEntity.gVideoEndTime - 500;
                }
                if (playingTime <= 20)
                    playingTime = 0;

                seekToRenderTime(playingTime / 1000f);

                stickerEntity.gVideoStartTime = playingTime;

            }
            if (currentToken != null) {
                currentToken.setOffset(stickerEntity.gVideoStartTime, stickerEntity.gVideoEndTime);
            }
            stickerEntity.startTime = (float) stickerEntity.gVideoStartTime / 1000;
            freePuzzleView.getTokenList().selectToken(1, stickerEntity.id);
            scrollTime = stickerEntity.startTime;
        } else {
            // A sticker with a move path cannot end later than 100 ms before the project end. For
            // example, in a 12.0 s project its end is at most 11900.
            if (stickerEntity.moveDragList.size() > 0) {
                if (timelineManager != null && stickerEntity.gVideoEndTime >= timelineManager.getRenderData().getTotalDuration() * 1000 - 100) {
                    stickerEntity.gVideoEndTime = (int) ((timelineManager.getRenderData().getTotalDuration() * 1000) - 100);
                }
            }

            if (currentToken != null) {
                currentToken.setOffset(stickerEntity.gVideoStartTime, stickerEntity.gVideoEndTime);
            }
            stickerEntity.endTime = (float) stickerEntity.gVideoEndTime / 1000;
            freePuzzleView.getTokenList().selectToken(1, stickerEntity.id);
            // After a right trim the player sits 1 ms before the new end, so the sticker is still
            // visible.
            float curRenderTime = stickerEntity.endTime - 0.001f;
            scrollTime = curRenderTime;
            seekToRenderTime(curRenderTime);
        }
        int stickerEndTime = (int) (scrollTime * 1000);
        timelineView.scrollToTime(stickerEndTime, false);
        seekText.setText(SystemUtility.getTimeMinSecFormt(stickerEndTime));
        updateStickerControls(stickerEntity);
        final FreeCellToken selected = freePuzzleView.getTokenList().getCurrentToken();
        if (selected != null) {
            selected.setOffset(stickerEntity.gVideoStartTime, stickerEntity.gVideoEndTime);
        }
        if (stickerEntity.moveDragList.size() > 0) {
            updateStickerPosition(false);
        }
        if (uiHandler != null) {
            // 50 ms later, the overlay is drawn only if the render time lies inside the token's
            // range from offsetX up to offsetY.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (playerView != null && selected != null) {
                        int cur_time_new = (int) (playerView
                                .getRenderTime() * 1000);

                        if (cur_time_new >= selected.offsetX && cur_time_new < selected.offsetY) {
                            freePuzzleView.setIsDrawShow(true);
                        } else {
                            freePuzzleView.setIsDrawShow(false);
                        }
                    }
                }
            }, 50);

        }

        hasEdited = true;
        Message msg = new Message();
        msg.what = 34;
        if (uiHandler != null) {
            uiHandler.sendMessage(msg);
        }
    }

    @Override
    public void onSeek(boolean isSeekEnd, float seekPos) {
        // At the end of a seek, the player snaps into the sticker found there, to whichever end is
        // nearer. With a sticker from 2 to 6 s, a seek at 5 goes to 5.999 and a seek at 3 goes to
        // 2.001. While seeking continues, the sticker under the render time is selected.
        Logger.info("xxw2", "onTouchTimelineUp:" + isSeekEnd
                + " upRenderTime:" + seekPos);
        if (playerView == null) return;

        float findStickerTime = 0f;
        if (isSeekEnd) {
            currentSticker = findStickerForTime(seekPos);
            if (currentSticker != null) {
                currentSticker.startTime = (float) currentSticker.gVideoStartTime / 1000;
                currentSticker.endTime = (float) currentSticker.gVideoEndTime / 1000;
                findStickerTime = seekPos >= (currentSticker.startTime + currentSticker.endTime) / 2 ? currentSticker.endTime - 0.001f : currentSticker.startTime + 0.001f;
                seekToRenderTime(findStickerTime);
                timelineView.scrollToTime((int) (findStickerTime * 1000), false);
                seekText.setText(SystemUtility
                        .getTimeMinSecFormt((int) (findStickerTime * 1000)));
                currentToken = freePuzzleView
                        .getTokenList()
                        .findTokenAtTime(1,
                                (int) (seekPos * 1000));

            }
        } else {
            currentToken = null;
            float curTime = playerView.getRenderTime();
            currentSticker = timelineView.getStickerAtPosition(curTime);
        }

        // The found sticker is selected, repositioned, refreshed and re-sorted in the database.
        if (currentSticker != null) {
            freePuzzleView.getTokenList().selectToken(1,
                    currentSticker.id);
            updateStickerPosition(false);
            freePuzzleView.setIsDrawShow(true);


            Message msg = new Message();
            msg.what = 34;
            if (uiHandler != null) {
                uiHandler.sendMessage(msg);
            }
            mediaDatabase.updateStickerSort(currentSticker);
        }

        updateStickerControls(currentSticker);
        // A drag that had left the sticker's range is settled here: controls are hidden, the
        // timeline is locked and the flag is reset.
        if (isTimelineDragOut) {
            if (freePuzzleView != null) {
                FreeCellToken tmpFreeCellToken = freePuzzleView.getTokenList().getCurrentToken();
                if (tmpFreeCellToken != null) {
                    tmpFreeCellToken.setControlsHidden(true);
                }
                freePuzzleView.setTouchDrag(true);

            }
            timelineView.setLock(true);
            isTimelineDragOut = false;
            durationButton.setVisibility(View.GONE);

        }

        //播放器中seek的处理
        if (uiHandler != null) {
            // The services are re-sought 200 ms later, after the player has moved, with the head
            // clip offset, and the seek-moving flag set in onTimelineChanged is cleared.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // All three seeks use the same player time plus clipOffsetMs.
                    if (audioService != null) {
                        audioService.seekTo((int) (playerView
                                .getRenderTime() * 1000) + clipOffsetMs, playerView.isPlaying());
                    }

                    if (voiceService != null) {
                        voiceService.seekTo((int) (playerView
                                .getRenderTime() * 1000) + clipOffsetMs, playerView.isPlaying());
                    }

                    if (fxSoundService != null) {
                        fxSoundService.seekTo((int) (playerView
                                .getRenderTime() * 1000) + clipOffsetMs, playerView.isPlaying());
                    }
                    playerView.setSeekMovingFlag(false);
                }
            }, 200);
        }
    }

    /**
     * Find a sticker entity at the given render time.
     *
     * @param renderTime The current render time.
     * @return The corresponding sticker entity, or null if none found.
     */
    private FxStickerEntity findStickerForTime(float renderTime) {
        // The first call handles the editor's start time. If it sits exactly on the end of the
        // sticker found there, renderTime moves 1 ms forward (or 1 ms back at the project end) and
        // the player is seeked. Moving forward returns the sticker at the new time. Later calls
        // ask the timeline by milliseconds.
        Logger.info("ConfigStickerActivity", "====>findStickerEntityForRenderTime");
        if (isFirstLookup) {
            isFirstLookup = false;
            FxStickerEntity tmpStickerEntity = timelineView.selectStickerAt(true, renderTime);
            if (tmpStickerEntity != null) {
                if (this.renderTime == tmpStickerEntity.endTime) {
                    if (this.renderTime < totalDuration) {
                        this.renderTime += 0.001f;
                        playerView.seekToTime(this.renderTime);
                        Logger.info("ConfigStickerActivity", "editorRenderTime=" + this.renderTime);
                        return timelineView.getStickerAtTime((int) (this.renderTime * 1000));
                    } else {
                        this.renderTime -= 0.001f;
                        Logger.info("ConfigStickerActivity", "editorRenderTime=" + this.renderTime);
                        playerView.seekToTime(this.renderTime);
                    }
                }
            }
            return tmpStickerEntity;
        } else {
            return timelineView.findStickerAt((int) (renderTime * 1000));
        }
    }

    /**
     * Returns the move-drag segment of the sticker that applies at the given time.
     */
    private FxMoveDragEntity findMoveDragAt(FxStickerEntity stickerEntity, float time) {
        // Times before the first segment's start map to the first segment, and times at or after
        // the last segment's end map to the last. Otherwise each segment is treated as running
        // from the previous segment's end to its own end. For example, with first start 0 and ends
        // 2, 4 and 6, time 3 returns the second segment. An empty list returns null.
        if (stickerEntity != null) {
            int size = stickerEntity.moveDragList.size();
            if (size > 0) {
                FxMoveDragEntity firstMoveDrag = stickerEntity.moveDragList.get(0);
                if (firstMoveDrag != null) {
                    float startTime = firstMoveDrag.startTime;
                    if (time <= startTime) {
                        return firstMoveDrag;
                    }
                    FxMoveDragEntity lastMoveDrag = stickerEntity.moveDragList.get(size - 1);
                    if (lastMoveDrag != null && time >= lastMoveDrag.endTime) {
                        return lastMoveDrag;
                    }
                    for (FxMoveDragEntity moveDrag : stickerEntity.moveDragList) {
                        if (moveDrag != null) {
                            if (time >= startTime && time < moveDrag.endTime) {
                                return moveDrag;
                            }
                            startTime = moveDrag.endTime;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Called when the user removes a sticker element from the render view.
     *
     * @param freeCellToken The free cell corresponding to the removed token.
     */
    public void onStickerRemoved(FreeCellToken freeCellToken) {
        // Deletion is posted, so it runs after the overlay finishes its touch handling. It applies
        // only to tokens in mode 1 and keeps the overlay token in step with the database.
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (freeCellToken.mode == 1) {
                        if (freePuzzleView != null) {
                            deleteSticker(false);
                        }
                    }
                }
            });
        }
    }

    /**
     * Called when the timeline has been dragged to a new position.
     *
     * @param seekPos The timeline position.
     */
    @Override
    public void onTimelineChanged(int seekPos) {
        // Converts the timeline position to milliseconds and seeks while paused. The player's
        // seek-moving flag stays set until the runnable that onSeek posts 200 ms later. A position
        // with no sticker, or outside the current sticker's range, marks the drag as out.
        int tmpTime = timelineView.timelineToMsec(seekPos);
        Logger.info("ConfigStickerActivity", "================>" + tmpTime);
        seekText.setText(SystemUtility.getTimeMinSecFormt(tmpTime));
        playerView.setSeekMovingFlag(true);
        seekTimeline(tmpTime);
        if (playerView.getTrackLayer() != -1) {
            playerView.setTrackLayer(-1);
        }

        if (timelineView.getStickerAtTime(tmpTime) == null) {
            isTimelineDragOut = true;
        }
        if (currentSticker != null) {
            if (tmpTime > currentSticker.gVideoEndTime || tmpTime < currentSticker.gVideoStartTime) {
                isTimelineDragOut = true;
            }
        }
        Logger.info("isDragOutTimenline", "================>" + isTimelineDragOut);
    }

    @Override
    public void onTouchDown(StickerTimelineView timelineView) {
        Logger.info("onTouchTimeline", "   111111" + "onTouchTimeline");
        if (playerView != null) {
            // 如果起始在播放状态，停掉AudioServices播放
            if (playerView.isPlaying()) {
                playerView.pauseRender();
                if (voiceService != null) {
                    voiceService.pausePlay();
                }
                if (audioService != null) {
                    audioService.pausePlay();
                }
                if (fxSoundService != null) {
                    fxSoundService.pausePlay();
                }
                previewButton.setVisibility(View.VISIBLE);
                freePuzzleView.setVisibility(View.VISIBLE);
            }

        }
        if (freePuzzleView != null) {
            freePuzzleView.setIsDrawShowAll(false);
        }
        durationButton.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Unedited sessions close without a prompt and restore the original stickers.
        if (hasEdited) {
            showSaveDialog();
        } else {
            finishWithResult(false);
        }
    }

    private void showSaveDialog() {
        // The positive button saves, the negative button discards, and a key press only dismisses
        // the dialog.
        DialogUtils.showConfirmDialog(this, "", getString(R.string.save_operation), false, false, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithResult(true);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
     * Done with stickers editing, finish this activity.
     *
     * @param isComplete If false, rollback to the original set of stickers.
     */
    private void finishWithResult(boolean isComplete) {
        // Discarding waits for the copy thread, so the original sticker list is complete before it
        // replaces the edited one.
        if (!isComplete) {
            if (stickerCopyThread != null) {
                try {
                    stickerCopyThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            mediaDatabase.setStickerList(originalStickerList);
        }
        // The clips removed in onCreate go back to the front and the end before the database is
        // returned.
        if (headClip != null) {
            mediaDatabase.getClipArray().add(0, headClip);
        }
        if (tailClip != null) {
            mediaDatabase.getClipArray().add(mediaDatabase.getClipArray().size(), tailClip);
        }
        if (playerView != null) {
            playerView.releaseVideoBuffers();
            playerView.releaseBackgroundView();
        }
        openGlContainer.removeAllViews();
        unbindAllServices();
        // The editor receives the database, the preview size and code 7. isConfigStickerEditor
        // tells it whether the sticker changes were kept.
        Intent intent = new Intent(this, EditorActivity.class);
        intent.putExtra("serializableImgData", mediaDatabase);
        intent.putExtra("glWidthConfig", glWidth);
        intent.putExtra("glHeightConfig", glHeight);
        intent.putExtra("isConfigTextEditor", true);
        intent.putExtra("isConfigStickerEditor", isComplete);
        intent.putExtra("isConfigDrawEditor", true);
        setResult(7, intent);
        finish();
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        Logger.info("ConfigStickerActivity", "onActivityResult===========");

        // Only successful results are handled. Request 21 crops the camera photo. Request 22
        // imports a picked file. Request 23 inserts a picked file directly. Request 51 inserts a
        // drawing. Request 69 is the crop result and request 24 is a downloaded material. Result
        // code 96 is treated as a crop error.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 21:
                    if (captureUri != null) {
                        startCrop(captureUri);
                    }
                    break;

                case 22:
                    if (data != null && data.getData() != null) {
                        String picPath = FileUtil.getFilePathFromUri(
                                activity, data.getData());
                        if (!StringUtil.isEmpty(picPath)) {
                            if (picPath.toLowerCase().endsWith(".gif")) {
                                int[] wh = BitmapUtils.getImageInfo(picPath);
                                // Picked GIFs are used uncropped, but only with a width from 1 to
                                // 512 px. Other images go through the cropper first.
                                if (wh[0] == 0 || wh[0] > 512) {
                                    ToastUtil.showResText(R.string.import_gif_width_limit);
                                } else {
                                    insertSticker(0, "UserAddSticker", picPath, 0);
                                }
                            } else {
                                startCrop(data.getData());
                            }
                        }
                    }
                    break;
                case 23:
                    if (data != null && data.getData() != null) {
                        String picPath = UriUtils.uriToSdcardPath(data
                                .getData());
                        if (StringUtil.isEmpty(picPath)) {
                            picPath = UriUtils.getPathFromUri(activity, data.getData());
                        }
                        if (!StringUtil.isEmpty(picPath)) {
                            insertSticker(0, "UserAddSticker", picPath, 0);
                        }
                    }
                    break;
                case 51:
                    if (data != null) {
                        // Drawings are inserted with a square border as wide as the screen and
                        // also added to the panel's user stickers.
                        insertSticker(0, "UserAddSticker",
                                data.getStringExtra("draw_sticker_path"), screenWidth);
                        if (emojiPanel != null) {
                            emojiPanel.addUserSticker(data.getStringExtra("draw_sticker_path"), 3);
                        }
                    }
                    break;
                case 69:
                    handleCropResult(data);
                    break;
                case 24:
                    if (data != null) {
                        // 记住新应用素材所在的表情分类页
                        int materialId = data.getIntExtra(
                                "apply_new_material_id", 0);
                        List<Material> materialList = VideoEditorApplication
                                .getInstance().getProjectManager().materialDao.getMaterialsByType(1);
                        for (int i = 0; i < materialList.size(); i++) {
                            if (materialList.get(i).getId() == materialId) {
                                getSharedPreferences("emoji_preferences", MODE_PRIVATE).edit().putInt("last_tab", i + 4).commit();
                                break;
                            }
                        }
                        if (emojiPanel != null && materialId != 0) {
                            emojiPanel.restoreLastTab();
                        }
                    }
                    break;
                default:
                    break;
            }
        } else if (resultCode == 96) {
            handleCropError(data);
        }

    }


    /**
     * Handles a UCrop result.
     *
     * @param result The result intent
     */
    private void handleCropResult(Intent result) {
        // Only file URIs are accepted. The sticker is read from stickerPath, the destination
        // chosen in createStickerFileUri. Without a player yet, the path waits in pendingImagePath
        // until the first window focus.
        Uri cropUri = UCrop.getOutput(result);
        if (cropUri != null) {
            if ("file".equals(cropUri.getScheme())) {
                if (playerView != null) {
                    insertSticker(0, "UserAddSticker", stickerPath, 0);

                    if (emojiPanel != null) {
                        emojiPanel.addUserSticker(stickerPath, 3);
                    }
                } else {
                    pendingImagePath = stickerPath;
                }
            } else {
                ToastUtil.showResText(R.string.toast_unexpected_error);
            }
        } else {
            ToastUtil.showResText(R.string.toast_cannot_retrieve_cropped_image);
        }
    }

    /**
     * Handles a UCrop error.
     *
     * @param result The result intent
     */
    private void handleCropError(Intent result) {
        // Shows the crop library's error message, or a generic toast when none is given.
        Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            Logger.errorWithException("ConfigStickerActivity", "handleCropError: ", cropError);
            ToastUtil.showText(cropError.getMessage());
        } else {
            ToastUtil.showResText(R.string.toast_unexpected_error);
        }
    }

    @Override
    public void onStickerSelected(FxStickerEntity stickerEntity) {
    }

    /**
     * Called when a touch operation on the sticker has been completed.
     *
     * @param mode          The touch mode.
     * @param curMatrix     The updated matrix.
     * @param centerX       The x-coordinate of the sticker center point.
     * @param centerY       The y-coordinate of the sticker center point.
     * @param lastCell      If false, a refresh message is sent.
     */
    @Override
    public void onCellPressed(int mode, Matrix curMatrix, float curBoderWidth,
                   float curBoderHeigh, float outerRotate, float centerX,
                   float centerY, boolean lastCell, boolean isShowTop) {
        // Called when a touch on a token ends. For any mode except 3 it closes an open move-drag
        // recording, or updates the path segment under the current time. It then saves the center
        // and matrix and asks for a refresh unless lastCell is set. Every mode ends by copying the
        // current size and rotation into the init fields, which the next scale gesture uses as its
        // base.
        Logger.info("onUpDateChanged11", mode + "onUpDateChanged11");

        hasEdited = true;
        if (currentSticker == null) {
            currentSticker = findStickerForTime(playerView
                    .getRenderTime() + 0.01f);

        }
        if (currentSticker == null) {
            return;
        }
        if (mode != 3) {
            if (isMoveDragging) {
                isMoveDragging = false;

                timelineView.setIsDragSelect(false);
                if (playerView.isPlaying()) {
                    playerView.pauseRender();
                }
                if (pendingMoveDragList != null && pendingMoveDragList.size() > 0) {

                    // The last segment runs from the previous recorded end to the current time, at
                    // the release point, and ends at least 0.5 s after the sticker starts. For
                    // example, start 1.0 and release at 1.3 give an end of 1.5. At render time 0
                    // the last recorded segment is reused instead.
                    float upRenderTime = playerView.getRenderTime();
                    if (upRenderTime > 0) {
                        //修改结束
                        pendingMoveDrag = new FxMoveDragEntity(0, upRenderTime, centerX, centerY);
                        pendingMoveDrag.startTime = pendingMoveDragList.get(pendingMoveDragList.size() - 1).endTime;
                        if (pendingMoveDrag.endTime - currentSticker.startTime < 0.5f) {
                            pendingMoveDrag.endTime = currentSticker.startTime + 0.5f;
                        }
                        pendingMoveDragList.add(pendingMoveDrag);
                    } else {
                        pendingMoveDrag = pendingMoveDragList.get(pendingMoveDragList.size() - 1);
                    }

                    // The sticker end becomes the later of the recorded path end and the end it
                    // had before the drag.
                    if (pendingMoveDrag.endTime >= moveDragEndTime) {
                        currentSticker.endTime = pendingMoveDrag.endTime;
                    } else {
                        currentSticker.endTime = moveDragEndTime;
                    }

                    currentSticker.gVideoEndTime = (int) (currentSticker.endTime * 1000);
                    // As in message 0, an existing path only receives the final segment, because
                    // onCellChanged already appended the earlier ones.
                    if (currentSticker.moveDragList.size() > 0) {
                        currentSticker.moveDragList.add(pendingMoveDrag);
                    } else {
                        currentSticker.moveDragList.addAll(pendingMoveDragList);
                    }


                } else {
                    currentSticker.endTime = moveDragEndTime;
                    currentSticker.gVideoEndTime = (int) (currentSticker.endTime * 1000);
                }

                freePuzzleView.refresh();
                pendingMoveDragList = null;
                pendingMoveDrag = null;


                if (uiHandler != null) {
                    // 100 ms later the player and timeline move 1 ms before the new end, and the
                    // token offsets and position are refreshed.
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (currentSticker == null) return;
                            float curRenderTime = currentSticker.endTime - 0.001f;
                            seekToRenderTime(curRenderTime);
                            timelineView.scrollToTime((int) (curRenderTime * 1000), false);
                            seekText.setText(SystemUtility.getTimeMinSecFormt((int) (curRenderTime * 1000)));
                            FreeCellToken freeCellToken = freePuzzleView.getTokenList().getCurrentToken();
                            if (freeCellToken != null) {
                                freeCellToken.setOffset(currentSticker.gVideoStartTime, currentSticker.gVideoEndTime);
                            }
                            updateStickerPosition(false);
                        }
                    }, 100);
                }
            } else {
                int moveDragCount = currentSticker.moveDragList.size();
                if (moveDragCount > 0) {
                    float upRenderTime = playerView.getRenderTime();
                    //修改结束
                    FxMoveDragEntity startMoveDrag = currentSticker.moveDragList.get(0);
                    // Without a recording, the release point overwrites the segment covering the
                    // current time: the first segment before its start, the last one after its
                    // end, otherwise the one whose range contains the time.
                    if (upRenderTime <= startMoveDrag.startTime) {
                        startMoveDrag.posX = centerX;
                        startMoveDrag.posY = centerY;
                    } else {
                        FxMoveDragEntity endMoveDrag = currentSticker.moveDragList.get(moveDragCount - 1);
                        if (endMoveDrag != null && upRenderTime >= endMoveDrag.endTime) {
                            endMoveDrag.posX = centerX;
                            endMoveDrag.posY = centerY;
                        } else {
                            for (FxMoveDragEntity moveDrag : currentSticker.moveDragList
                            ) {
                                if (moveDrag == null) continue;
                                if (upRenderTime >= moveDrag.startTime && upRenderTime < moveDrag.endTime) {
                                    moveDrag.posX = centerX;
                                    moveDrag.posY = centerY;
                                } else if (moveDrag.startTime > upRenderTime) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            currentSticker.stickerPosX = centerX;
            currentSticker.stickerPosY = centerY;


            curMatrix.getValues(currentSticker.matrix_value);

            // Lets the database apply the edited sticker's times and position to its stored copy.
            mediaDatabase.syncStickerTimes(currentSticker);

            if (!lastCell) {
                Message msg = new Message();
                msg.what = 34;
                if (uiHandler != null) {
                    uiHandler.sendMessage(msg);
                }
            }
        }
        // These become the base for the next mode 3 scale in onCellChanged, so scales do not
        // compound within one gesture.
        currentSticker.stickerInitWidth = currentSticker.stickerWidth;
        currentSticker.stickerInitHeight = currentSticker.stickerHeight;
        currentSticker.stickerInitRotation = currentSticker.stickerRotation;

    }

    @Override
    public void onResume() {
        super.onResume();
        WindowHelper.onResume(this);
        if (playerView != null) {
            playerView.setBackgroundPaused(true);
        }
        if (isPaused) {
            isPaused = false;
            if (uiHandler != null) {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playerView.togglePlay();
                        resumeAudioServices();
                        previewButton.setVisibility(View.GONE);
                    }
                }, 800);
            }

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
        WindowHelper.onPause(this);
        if (playerView != null && playerView.isPlaying()) {
            isPaused = true;
            playerView.pauseRender();
            playerView.stopVideoClips();

            pauseAudioServices();

        } else {
            isPaused = false;
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.info("ConfigStickerActivity", "ConfigStickerActivity " + "stopped");
        if (playerView != null) {
            playerView.setBackgroundPaused(false);
            if (true == FxConfig.cropEnabled) {
                if (playerView.getRenderView() != null) {
                    HLRenderThread.clearActiveSurface();
                }
            }

        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // isResumed follows the window focus, so delayed tips appear only while the window has
        // focus. onPause clears it.
        isResumed = hasFocus;
        if (isFirstFocus) {
            isFirstFocus = false;
            initEditorView();
            isInitialized = true;
            if (uiHandler != null) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MediaClip clip = mediaDatabase.getClip(clipIndex);
                        if (clip != null && clip.mediaType == VideoEditData.VIDEO_TYPE) {
                            float clipStartTime = timelineManager.getClipStartTime(clipIndex);
                            playerView.seekVideo(clip.getTrimStartTime()
                                    + (int) ((renderTime - clipStartTime) * 1000));
                        }
                        timelineView.scrollToTime((int) (renderTime * 1000), false);
                        seekText.setText(SystemUtility.getTimeMinSecFormt((int) (renderTime * 1000)));
                        restoreStickers();
                        if (pendingImagePath != null && uiHandler != null) {
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    insertSticker(0, "UserAddSticker", pendingImagePath, 0);
                                    hasAddedPendingSticker = true;
                                    if (emojiPanel != null) {
                                        emojiPanel.addUserSticker(pendingImagePath, 3);
                                        pendingStickerPath = null;
                                    } else {
                                        pendingStickerPath = pendingImagePath;
                                    }
                                    pendingImagePath = null;
                                }
                            }, 800);
                        }
                    }
                });
            }
        }
    }



    /**
     * Appended clips removed in onCreate and re-added by finishWithResult. Null means there was
     * none.
     */
    private MediaClip headClip;
    private MediaClip tailClip;
    /**
     * Fills originalStickerList in the background. It is joined before that list is used.
     */
    private Thread stickerCopyThread;
    /**
     * Tried at most once per activity, and only when the preference allows it. The bubble appears
     * after the configured delay, and only if the activity is still running and focused.
     */
    private void showDelayedTip() {
        if (popupShown) {
            return;
        }
        popupShown = true;
        if (!AppPrefs.shouldShowFastSettingTip(this)) {
            return;
        }

        int duration = getResources().getInteger(R.integer.popup_delay_time);

        if (uiHandler != null) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing() || !isResumed) {
                        return;
                    }

                    BubbleTip.show(activity, durationButton,
                            R.string.set_precise_time, 0,
                            5, 3, null);
                }
            }, duration);
        }
    }

    /**
     * Shows the drag guide when the preference allows it and the window has a live token.
     */
    public void showFirstUseTip() {
        if (!AppPrefs.shouldShowGifStrDrawTextPopup(activity)) {
            return;
        }
        if (isFinishing())
            return;
        if (getWindow() == null) {
            return;
        }
        if (getWindow().getDecorView() == null) {
            return;
        }
        if (getWindow().getDecorView().getWindowToken() == null) {
            return;
        }
        TrackDragGuidePopup popup = new TrackDragGuidePopup(activity);
        popup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onCellIdle() {
        Logger.info("ConfigStickerActivity", "111111111111111");
    }

    @Override
    public void onCellReleased() {
        Logger.info("onClick", "========onClick");
        if (freePuzzleView != null) {
            freePuzzleView.setTouchDrag(false);
            FreeCellToken curFreeCellToken = freePuzzleView.getTokenList().getCurrentToken();
            if (curFreeCellToken != null) {
                curFreeCellToken.setControlsHidden(false);
            }
        }
        timelineView.setLock(false);
        timelineView.invalidate();
        durationButton.setVisibility(View.VISIBLE);
        isTimelineDragOut = false;
    }


    /**
     * Called when a sticker is currently being adjusted.
     *
     * @param mode           The touch operation mode.
     * @param curMatrix      The current sticker matrix.
     * @param translateDx    The x translation.
     * @param translateDy    The y translation.
     * @param scaleX         The x scale.
     * @param scaleY         The y scale.
     * @param rotateDegrees  The rotation in degrees.
     * @param posX           The x-coordinate of sticker center.
     * @param posY           The y-coordinate of sticker center.
     * @param rotationChange The amount of rotation change.
     * @param cosDegree      The cosine of the rotation angle.
     * @param isUp           Is the pointer up?
     */
    @Override
    public void onCellChanged(int mode, Matrix curMatrix, float translateDx, float translateDy, float scaleX,
                  float scaleY, float rotateDegrees, float[] curPoints, float posX, float posY,
                  float rotationChange, double cosDegree, float curRadius, boolean isUp) {
        Logger.info(
                "Sticker",
                "freePuzzleView_sticker.OnCellDateListener " + "mode:"
                        + mode
                        + " translate_dx:" + translateDx
                        + " translate_dy:" + translateDy
                        + " scale_sx:" + scaleX
                        + " scale_sy:" + scaleY
                        + " rotate_degrees:" + rotateDegrees
                        + " centerX:" + posX
                        + " centerY:" + posY
                        + " rotationChange:" + rotationChange
                        + " cosDegree:" + cosDegree
        );

        // With no selection, the sticker just after the current time is chosen. If there is none,
        // the change is ignored.
        if (currentSticker == null) {
            currentSticker = findStickerForTime(playerView.getRenderTime() + 0.01f);
            if (currentSticker == null) {
                return;
            }
        }
        if (playerView == null) {
            return;
        }

        // Mode 1 moves the token. During a recording, the first segment runs from
        // moveDragStartTime to now, and each later one runs from the previous end to now at the
        // finger position. When the sticker already has a path, each segment is appended to it at
        // once.
        if (mode == 1) {
            //移动
            if (isMoveDragging) {
                int moveDragSize = pendingMoveDragList.size();
                if (moveDragSize == 0) {
                    pendingMoveDrag = new FxMoveDragEntity(moveDragStartTime, playerView.getRenderTime(), posX, posY);
                    pendingMoveDragList.add(pendingMoveDrag);

                } else {
                    float upRenderTime = playerView.getRenderTime();
                    Logger.info("upRenderTime22222", upRenderTime + "upRenderTime");
                    if (upRenderTime > 0) {
                        //修改结束
                        pendingMoveDrag = new FxMoveDragEntity(pendingMoveDragList.get(moveDragSize - 1).endTime, upRenderTime, posX, posY);
                        pendingMoveDragList.add(pendingMoveDrag);
                        if (currentSticker.moveDragList.size() > 0) {
                            currentSticker.moveDragList.add(pendingMoveDrag);
                        }
                    }
                }
            } else {
                // Outside a recording, the move updates the segment under the current time, using
                // the same selection as in onCellPressed.
                int moveDragCount = currentSticker.moveDragList.size();
                if (moveDragCount > 0) {
                    float upRenderTime = playerView.getRenderTime();
                    //修改结束
                    FxMoveDragEntity startMoveDrag = currentSticker.moveDragList.get(0);
                    if (upRenderTime <= startMoveDrag.startTime) {
                        startMoveDrag.posX = posX;
                        startMoveDrag.posY = posY;
                    } else {
                        FxMoveDragEntity endMoveDrag = currentSticker.moveDragList.get(moveDragCount - 1);
                        if (upRenderTime >= endMoveDrag.endTime) {
                            endMoveDrag.posX = posX;
                            endMoveDrag.posY = posY;
                        } else {
                            for (FxMoveDragEntity mFxMoveDragEntity : currentSticker.moveDragList) {
                                if (upRenderTime >= mFxMoveDragEntity.startTime && upRenderTime < mFxMoveDragEntity.endTime) {
                                    mFxMoveDragEntity.posX = posX;
                                    mFxMoveDragEntity.posY = posY;
                                } else if (mFxMoveDragEntity.startTime > upRenderTime) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }


            currentSticker.stickerPosX = posX;
            currentSticker.stickerPosY = posY;
            Logger.info("stickerPosX", currentSticker.stickerPosX + "===" + currentSticker.stickerPosY);
            curMatrix.getValues(currentSticker.matrix_value);


            Message msg = new Message();
            msg.what = 34;
            if (uiHandler != null) {
                uiHandler.sendMessage(msg);
            }

            // Playback is paused while the finger is still down.
            if (!isUp) {
                if (playerView.isPlaying()) {
                    playerView.pauseRender();
                }
            }


        } else if (mode == 3) {
            // Scale is applied to the size saved when the last touch ended. For example, an
            // initial width of 200 at scale 1.5 gives 300.
            currentSticker.stickerWidth = currentSticker.stickerInitWidth
                    * scaleX;
            currentSticker.stickerHeight = currentSticker.stickerInitHeight
                    * scaleY;

            if (freePuzzleView.getTokenList() != null) {
                FreeCellToken freeCellToken = freePuzzleView.getTokenList()
                        .getCurrentToken();
                if (freeCellToken != null) {
                    currentSticker.rotate_init = freeCellToken.scaleFactor;
                }
            }

            Logger.info("Sticker", "rotationChange-1:" + rotationChange);
            // Negative changes become positive degrees, and positive changes are counted from 360.
            // For example, -30 gives 30 and 30 gives 330.
            float stickerRotation = rotationChange < 0 ? (-rotationChange) : (360 - rotationChange);
            Logger.info("Sticker", "rotationChange-2:" + stickerRotation);
            currentSticker.stickerRotation = stickerRotation;

            Logger.info(
                    "Sticker",
                    "freePuzzleView_sticker.OnCellDateListener "
                            + "oldRotation:"
                            + currentSticker.stickerInitRotation
                            + " curRot:" + currentSticker.stickerRotation
                            + " changeRot:" + rotateDegrees
            );
            curMatrix.getValues(currentSticker.matrix_value);

            mediaDatabase.syncStickerTimes(currentSticker);

            Message msg = new Message();
            msg.what = 34;
            if (uiHandler != null) {
                uiHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onTokenTouched(float centerX, float centerY) {
        Logger.info("onTouchCell", centerX + "onTouchCell");
        if (currentSticker != null && playerView != null && freePuzzleView.getTokenList() != null) {
            float curTime = playerView.getRenderTime();
            FreeCellToken clickFreeCell = freePuzzleView
                    .getTokenList()
                    .findTokenAt(1,
                            currentSticker.id, (int) (curTime * 1000), centerX, centerY);
            if (clickFreeCell != null && (currentSticker.id != clickFreeCell.tag)) {
                if (freePuzzleView != null) {
                    freePuzzleView.setTouchDrag(true);
                }
                clickFreeCell.setControlsHidden(true);
                timelineView.setLock(true);
                timelineView.invalidate();
                currentSticker = timelineView.getStickerById(clickFreeCell.tag);

                if (currentSticker != null) {
                    timelineView.setCurStickerEntity(currentSticker);
                    freePuzzleView.getTokenList().selectToken(1,
                            currentSticker.id);
                    if (!hasTouchedSticker) {
                        if (currentSticker.stickerModifyViewWidth != glWidth
                                || currentSticker.stickerModifyViewHeight != glHeight)
                            updateStickerPosition(false);
                    }
                    updateStickerPosition(false);
                    hasTouchedSticker = true;
                    freePuzzleView.setIsDrawShow(true);
                    mediaDatabase.updateStickerSort(currentSticker);
                }
            }
        }

    }

}
