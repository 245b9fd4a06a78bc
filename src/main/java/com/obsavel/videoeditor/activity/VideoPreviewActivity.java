/*
 * Plays one video from a playlist taken from the launching intent, in a full-screen preview with a
 * seek bar, a play/pause button and controls that hide themselves, and offers edit, share and
 * delete actions from the options menu. The file extension decides which of two SurfaceViews is
 * shown; that surface's surfaceCreated callback opens a matching player, which prepares
 * asynchronously while muted. Buffering, completion, error, info, prepared and size callbacks
 * become Messages handled by messageHandler on the main thread; the prepared message starts
 * playback through syncPlayback, which starts a 50 ms progress timer. That timer thread reads the
 * position, rewinds and pauses at trimEnd, and reports back to the handler, while a second timer
 * hides the controls after hideDelay. mediaPlayer, prepared, started, duration, trimStart, trimEnd
 * and currentPosition are shared between the main thread and both timer threads.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.content.FileProvider;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import app.audiomix.FileManager;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.MSeekbarNew;
import com.obsavel.videoeditor.tool.ToastUtil;
import app.util.DialogUtils;
import util.FileUtil;
import com.obsavel.videoeditor.windowmanager.AnalyticsHelper;
import com.obsavel.videoeditor.windowmanager.VideoDatabase;
import analytics.AnalyticsTracker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.melvetor.danmaku.helper.SystemUtility;
import org.melvetor.danmaku.player.AbsMediaPlayer;
import org.melvetor.danmaku.player.DefMediaPlayer;
import org.melvetor.danmaku.player.VlcMediaPlayer;
import org.melvetor.danmaku.player.VlcMediaPlayerv6;
import org.dradelor.videoeditor.database.MediaDatabase;
import android.widget.Toast;

/**
 * 视频播放总界面
 * 播放视频
 */
public class VideoPreviewActivity extends BaseActivity implements
        AbsMediaPlayer.OnBufferingUpdateListener,
        AbsMediaPlayer.OnCompletionListener, AbsMediaPlayer.OnPreparedListener,
        AbsMediaPlayer.OnVideoSizeChangedListener,
        AbsMediaPlayer.OnErrorListener,
        AbsMediaPlayer.OnProgressUpdateListener,
        AbsMediaPlayer.OnInfoListener {
    /**
     * Set to the newest instance in onCreate.
     */
    public static VideoPreviewActivity current;
    /**
     * Created in initData if it does not exist yet; the same directory is also used by openEditor.
     */
    File tempDir;
    /**
     * Created in initData if it does not exist yet.
     */
    File outputDir;
    private Context context;
    private static String pathKey = "path";
    private final String logTag = "VideoPreviewActivity";
    /**
     * Receives the path extra from initData.
     */
    private ArrayList<String> history = new ArrayList<String>();
    /**
     * When true, progress updates leave the elapsed-time label unchanged.
     */
    private boolean userSeeking = false;
    private MSeekbarNew seekBar;
    private TextView currentTimeText, durationText;
    /**
     * Ensures the duration label and the seek bar maximum are filled in only once, by the prepared
     * message or by the first progress tick.
     */
    private boolean durationShown;
    /**
     * Playback window in milliseconds. A trimEnd of 0 or less is replaced by the video duration,
     * either in the prepared message or on the first progress tick.
     */
    private int trimStart, trimEnd;
    /**
     * Set when a seek-bar drag paused playback, so that onStopTracking can resume it.
     */
    private boolean resumeAfterSeek;
    /**
     * Null until the visible surface is created and again after releasePlayer or onDestroy, so
     * most callers check for null first.
     */
    private AbsMediaPlayer mediaPlayer = null;
    // The list of videos in the playlist
    private ArrayList<String> playlist = null;
    // The currently selected video in the playlist
    private int selectedIndex = -1;
    // If the video has been prepared (a not playback-related state)
    private boolean prepared = false;
    // If play back has started or not (a more play back-related state)
    private boolean started = false;
    /**
     * current playback position (in milliseconds)
     */
    private int currentPosition = -1;
    /**
     * last playback position reported by the progress timer (in milliseconds)
     */
    private int lastPosition;
    /**
     *  Current video duration (in milliseconds)
     */
    private int duration = -1;
    /**
     * Holds the video scaling mode
     */
    private int scaleMode = 0;
    /**
     * Surfaces
     */
    private FrameLayout previewLayout;
    private SurfaceView vlcSurface;
    private SurfaceHolder vlcHolder;
    private SurfaceView defSurface;
    private SurfaceHolder defHolder;
    /**
     * Handler for onscreen video/controls
     */
    private Handler messageHandler;
    /**
     * Restore volume in handler
     */
    private Boolean volumeRestorePending = false;
    /**
     * Set by onRestart when the player has to be rebuilt.
     */
    private Boolean restarted = false;
    /**
     * Playlist entry being played; the edit, share and delete actions all work on it.
     */
    private String currentUri = null;
    /**
     * From the "thirdPart" extra; it hides the delete item and logs an extra analytics action.
     */
    private boolean fromThirdParty = false;
    private String filePath;
    private String fileName;
    /**
     * Width and height in pixels, taken from the "realSize" extra or probed in onCreate.
     */
    private int[] videoSize;
    private Button playButton;
    private FrameLayout controlView;
    /**
     * Matches the 50 ms margin used by startPlayback and ProgressTask to decide that the end of
     * the trim window was reached.
     */
    private final int seekTolerance = 50;
    /**
     * How long to wait before hiding controls
     */
    private final int hideDelay = 3000;
    private Toolbar toolbar;
    /**
     * The progress timer and its task are replaced together by startProgressTimer, so only one
     * progress task is scheduled at a time.
     */
    private Timer progressTimer = null;
    private ProgressTask progressTask = null;
    /**
     * One-shot timer and task recreated by scheduleHideControls on each call.
     */
    private Timer hideTimer = null;
    private HideControlsTask hideTask = null;

    @Override
    protected void onCreate(final Bundle bundle) {
        // initControls runs first because the play-button listener set in initData and the handler
        // both use controlView. initHandler runs before any surface exists, so player callbacks
        // always find a handler.
        super.onCreate(bundle);
        VideoEditorApplication.getInstance().thirdPartExtras = null;
        Tools.init();
        setContentView(R.layout.video_preview_activity);
        context = VideoPreviewActivity.this;
        current = this;
        initControls();
        initData();
        initHandler();
        loadPlaylist();
        // loadPlaylist may already have called finish, but finish does not stop onCreate; the
        // return keeps the code below from indexing a null or empty playlist.
        if (playlist == null || playlist.isEmpty()) {
            finish();
            return;
        }
        // Surfaces are set up only after the playlist is known, because their surfaceCreated
        // callbacks read playlist.get(selectedIndex).
        initSurfaces();
        // selectedIndex comes from the "selected" extra and must lie within the playlist, or
        // ArrayList.get throws.
        currentUri = playlist.get(selectedIndex);
        Logger.debug("cxs", "uri=" + currentUri);
        // Only the surface left visible gets created, so this choice decides which surfaceCreated
        // callback opens the player and which player type is used.
        updateSurfaceVisibility(currentUri, false);

        if (videoSize == null) {
            videoSize = Tools.getVideoRealWidthHeight(currentUri);
        }
        if (videoSize != null) {
            // Orientation value 1 is Configuration.ORIENTATION_PORTRAIT. For example, a 1920x1080
            // video opened in portrait has width greater than height, so the activity switches to
            // landscape; a 720x1280 video leaves the orientation alone.
            if (videoSize[0] > videoSize[1] && getResources().getConfiguration().orientation == 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        //用户行为统计
        if (fromThirdParty) {
            AnalyticsTracker.forContext(context).logAction("OPEN_RECORDER_OUTER", "VideoPreviewActivity");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_video_preview_activity, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Delete is hidden for videos opened by another app, so only this app's own recordings can
        // be removed from here.
        if (fromThirdParty) {
            menu.findItem(R.id.action_video_delete).setVisible(false);
        } else {
            menu.findItem(R.id.action_video_delete).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow is handled like the back key, which simply finishes.
        if (id == android.R.id.home) {
            AnalyticsTracker.forContext(context).logAction("PLAY_ING_BACK", "VideoPreviewActivity");
            onBackPressed();
            return true;
        }

        if (id == R.id.action_video_edit) {
            AnalyticsTracker.forContext(context).logAction("PLAY_OVER_EDIT", "VideoPreviewActivity");

            openEditor();
            return true;
        }

        if (id == R.id.action_video_share) {
            AnalyticsTracker.forContext(context).logAction("PLAY_OVER_SHARE", "VideoPreviewActivity");

            shareVideo();
            return true;
        }

        if (id == R.id.action_video_delete) {
            AnalyticsTracker.forContext(context).logAction("PLAY_OVER_DELETE", "VideoPreviewActivity");

            confirmDelete();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void initData() {
        // 获取视频真实的宽高
        videoSize = getIntent().getIntArrayExtra("realSize");
        fromThirdParty = getIntent().getBooleanExtra("thirdPart", false);
        fileName = getIntent().getStringExtra("name");
        filePath = getIntent().getStringExtra(pathKey);
        history.add(filePath);
        new SimpleDateFormat("MMddHHmm").format(new Date());
        createProgressDialog(VideoPreviewActivity.this, getString(R.string.editor_triming));

        // getTmpDir and getOutputDir both take the same argument used again by openEditor. Missing
        // directories are created with mkdirs.
        tempDir = new File(FileManager.getTmpDir(3));
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        outputDir = new File(FileManager.getOutputDir(3));
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }
        toolbar = (Toolbar) findViewById(com.facebook.ads.R.id.toolbar);
        toolbar.setTitle("");
        // The toolbar must become the support action bar before the up arrow and navigation icon
        // are set; otherwise getSupportActionBar returns null.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        playButton = (Button) findViewById(R.id.img_video);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the surface has opened a player are ignored.
                if (mediaPlayer == null) {
                    return;
                }
                if (mediaPlayer.isPlaying()) {
                    // Pause playback
                    AnalyticsTracker.forContext(context).logAction("PLAY_ING_PAUSE", "VideoPreviewActivity");

                    mediaPlayer.pause();
                    playButton.setBackgroundResource(R.drawable.ic_play_play);
                    // When paused, the controls stay visible and any pending hide task and timer
                    // are cancelled, so they do not fade out over a paused video.
                    controlView.setVisibility(View.VISIBLE);
                    //取消隐藏任务，避免干扰
                    if (hideTask != null) {
                        hideTask.cancel();
                    }
                    if (hideTimer != null) {
                        hideTimer.cancel();
                    }
                } else {
                    AnalyticsTracker.forContext(context).logAction("PLAY_ING_PLAY", "VideoPreviewActivity");

                    // Start playback
                    startPlayback();
                }
            }
        });
    }

    /**
     * 启动播放
     */
    private void startPlayback() {
        // Does nothing until a player exists.
        if (mediaPlayer != null) {
            Logger.debug(this.logTag, "bt_start onClick " + "getCurrentPosition:" + mediaPlayer.getCurrentPosition() + " trim_end:" + trimEnd);
            // A position within 50 ms of trimEnd means playback stopped at the end of the window.
            // For example, position 9980 with trimEnd 10000 gives a difference of 20, so the
            // player rewinds to trimStart before starting; position 4000 resumes in place.
            if (Math.abs(mediaPlayer.getCurrentPosition() - trimEnd) <= 50) {
                mediaPlayer.seekTo(trimStart);
            }
            // The player is opened muted in openPlayer, so full volume is set again on every
            // explicit start.
            mediaPlayer.setVolume(1.0f, 1.0f);
            mediaPlayer.start();
            // On the first start this marks the player as started and starts the progress timer;
            // once started, it only shows the controls and schedules them to hide.
            syncPlayback();
            playButton.setBackgroundResource(R.drawable.ic_play_stop);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsHelper.stop(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A static flag on ShareActivity is consumed here; clearing started lets the next
        // syncPlayback start the player and the progress timer again.
        if (ShareActivity.isFinishingToEditor) {
            started = false;
            ShareActivity.isFinishingToEditor = false;
        }
        AnalyticsHelper.start(this);
    }

    /**
     * Recreates the surfaces and the player if the player was released while stopped
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // A player still present means the surfaces survived the stop. Only when surfaceDestroyed
        // has released it is this needed; the callbacks set in onCreate stay on the holders, and
        // surfaceCreated then opens a new player. started is cleared so syncPlayback starts it
        // after prepare.
        if (mediaPlayer == null) {
            started = false;
            restarted = true;
            final String uri = playlist.get(selectedIndex);
            Logger.debug("cxs", "uri=" + uri);
            updateSurfaceVisibility(uri, false);
        }
    }

    /**
     * Creates a new media player instance
     *
     * @param defPlayer use default player
     */
    protected void openPlayer(boolean defPlayer, String urlPath, SurfaceHolder holder) {
        // getMediaPlayer picks the default implementation when defPlayer is true and the other one
        // otherwise. isDefPlayer and isVlcPlayer later tell them apart by class name.
        mediaPlayer = AbsMediaPlayer.getMediaPlayer(defPlayer);
        // All listeners are registered before prepareAsync, so the prepared callback cannot fire
        // before this activity is listening.
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnProgressUpdateListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        // reset comes before setDisplay and setDataSource so the new instance starts from an idle
        // state.
        mediaPlayer.reset();
        // Tell the media player which surface to play in
        mediaPlayer.setDisplay(holder);
        mediaPlayer.setDataSource(urlPath);
        mediaPlayer.prepareAsync();
        mediaPlayer.setFrameGrabMode(0);
        // Starts muted; volume returns on the first progress tick after prepare, through
        // volumeRestorePending, or when startPlayback runs.
        mediaPlayer.setVolume(0.0f, 0.0f);
    }

    /**
     * Initializes the vlc and default surfaces
     */
    protected void initSurfaces() {
        vlcSurface = (SurfaceView) findViewById(R.id.player_surface_vlc);
        vlcHolder = vlcSurface.getHolder();
        // The two holders use different surface types: normal for the VLC surface and push-buffers
        // for the default-player surface.
        vlcHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
        vlcHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Fires each time the surface is created, so returning to a shown surface after it
                // was destroyed opens a fresh player for the selected entry.
                openPlayer(false, playlist.get(selectedIndex), vlcHolder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                vlcSurface.getVisibility();
                // surfaceChanged follows surfaceCreated, so the player opened there is normally
                // present to receive the resized holder.
                mediaPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Logger.error("emmaplayer", "destroyMediaPlayer\n");
                // Passing false releases the player only if it is not the default player, so this
                // surface frees only its own kind of player.
                releasePlayer(false);
            }
        });
        defSurface = (SurfaceView) findViewById(R.id.player_surface_def);
        defHolder = defSurface.getHolder();
        defHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        defHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                openPlayer(true, playlist.get(selectedIndex), defHolder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                mediaPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Passing true releases the player only if it is the default player.
                releasePlayer(true);
            }
        });
    }

    @Override
    public void onBufferingUpdate(AbsMediaPlayer mp, int percentBuffered) {
        // Player callbacks may arrive on a player thread, so each one is packed into a Message and
        // handled by messageHandler on the main thread; obj always carries the reporting player.
        Message msg = new Message();
        msg.obj = mp;
        msg.what = 16385;
        msg.arg1 = percentBuffered;
        messageHandler.sendMessage(msg);
    }

    @Override
    public void onCompletion(AbsMediaPlayer mp) {
        Message msg = new Message();
        msg.obj = mp;
        msg.what = 16386;
        messageHandler.sendMessage(msg);
    }

    @Override
    public boolean onError(AbsMediaPlayer mp, int what, int extra) {
        Message msg = new Message();
        msg.obj = mp;
        msg.what = 16387;
        msg.arg1 = what;
        msg.arg2 = extra;
        messageHandler.sendMessage(msg);
        // Returning true tells the player the error was handled; the handler shows a toast and
        // finishes the activity.
        return true;
    }

    @Override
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
    public void onPrepared(AbsMediaPlayer mp) {
        Message msg = new Message();
        msg.obj = mp;
        msg.what = 16389;
        // The duration is passed in arg2 so the handler can set up the seek bar without calling
        // back into the player.
        msg.arg2 = mp.getDuration();
        messageHandler.sendMessage(msg);
    }

    @Override
    public void onProgressUpdate(AbsMediaPlayer mp, int musicTime, int musicDuration) {
        // Only logs; seek-bar progress comes from ProgressTask instead.
        Logger.debug(this.logTag, "onProgressUpdate" + " time:" + musicTime + " length:" + musicDuration);
    }

    @Override
    public void onVideoSizeChangedListener(AbsMediaPlayer mp, int width, int height) {
        Message msg = new Message();
        msg.obj = mp;
        msg.what = 16391;
        msg.arg1 = width;
        msg.arg2 = height;
        messageHandler.sendMessage(msg);
    }

    /**
     * Releases the player
     *
     * @param bDeleteSurface delete the surface if true
     */
    protected void releasePlayer(boolean bDeleteSurface) {
        // Releases the player only when bDeleteSurface matches its kind: true for the default
        // player, false for any other.
        Logger.debug("TEST", "$$$ destroyMediaPlayer");
        if (mediaPlayer == null) return;
        // The timer is stopped on any player, even when the kind check below returns early. For
        // example, releasePlayer(false) with a default player stops its timer, then returns
        // because false differs from true.
        mediaPlayer.setTimerStop(true);
        if (bDeleteSurface != isDefPlayer(mediaPlayer)) return;

        // The display is detached before release, and the field is cleared so later null checks
        // skip the freed player.
        mediaPlayer.setDisplay(null);
        mediaPlayer.release();
        mediaPlayer = null;
    }

    private static boolean isDefPlayer(Object player) {
        // Compares exact class names, so a subclass of DefMediaPlayer would not count as the
        // default player.
        return player.getClass().getName().compareTo(DefMediaPlayer.class.getName()) == 0;
    }

    protected void loadPlaylist() {
        // If it's a view action, then there will only be one item in the
        // playlist
        final Intent intent = getIntent();
        final String action = intent.getAction();
        // A VIEW intent carries a single video in its data string; an empty one leaves playlist
        // null so onCreate finishes.
        if (action != null && action.equals(Intent.ACTION_VIEW)) {
            String path = intent.getDataString();
            if (TextUtils.isEmpty(path)) {
                return;
            }
            selectedIndex = 0;
            playlist = new ArrayList<String>();
            playlist.add(path);
        } else {
            // Any other intent supplies the list and the index through the "playlist" and
            // "selected" extras; the index defaults to 0.
            selectedIndex = intent.getIntExtra("selected", 0);
            playlist = intent.getStringArrayListExtra("playlist");
        }
        if (playlist == null || playlist.size() == 0) {
            finish();
        }
    }

    /**
     * Reuses one daemon Timer. purge drops cancelled tasks from its queue, and the previous task
     * is cancelled so that two progress tasks never run together.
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
        progressTask = new ProgressTask();
        // Runs at once and then every 50 ms.
        progressTimer.schedule(progressTask, 0, 50);
    }

    /**
     * Sets up the handler for player events and progress updates
     */
    protected void initHandler() {
        // Created in onCreate on the main thread, so handleMessage and posted Runnables run there
        // and may touch views.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 10:
                        break;
                    // prepared
                    case 16389:
                        // prepared is set only for the two known player classes; syncPlayback
                        // waits for it.
                        if (isDefPlayer(msg.obj) || isVlcPlayer(msg.obj)) {
                            prepared = true;
                        }
                        int dur = msg.arg2;
                        // Duration is taken only once, from the first positive value. The seek bar
                        // works in seconds, so 83500 ms gives a maximum of 83.5.
                        if ((duration <= 0) && (dur > 0)) {
                            seekBar.setMax(dur / 1000f);
                            duration = dur;
                            if (trimEnd == 0) {
                                trimEnd = duration;
                            }
                            if (!durationShown) {
                                durationText.setText(SystemUtility.getTimeMinSecFormt(duration));
                                durationShown = true;
                            }
                            // Until progress arrives, the elapsed label shows the full length.
                            currentTimeText.setText(SystemUtility.getTimeMinSecFormt(duration));
                        }
                        // A non-zero trimStart moves the player to the window start before
                        // syncPlayback starts it.
                        if (trimStart > 0 && mediaPlayer != null) {
                            mediaPlayer.seekTo(trimStart);
                        }
                        syncPlayback();
                        // The first progress message after this unmutes the player.
                        volumeRestorePending = true;
                        break;
                    // completion
                    case 16386:
                        playButton.setBackgroundResource(R.drawable.ic_play_play);
                        // Completion rewinds to trimStart and resets the bar and label to zero,
                        // leaving the controls shown with no hide pending so the user can replay.
                        currentTimeText.setText(SystemUtility.getTimeMinSecFormt(0));

                        if (mediaPlayer != null) {
                            mediaPlayer.seekTo(trimStart);
                        }
                        seekBar.setProgress(0.0f);

                        //播放完成，显示toolbar
                        controlView.setVisibility(View.VISIBLE);
                        if (hideTask != null) {
                            hideTask.cancel();
                        }
                        if (hideTimer != null) {
                            hideTimer.cancel();
                        }
                        break;
                    // video size changed
                    case 16391:
                        AbsMediaPlayer player = (AbsMediaPlayer) msg.obj;
                        SurfaceView holder = isDefPlayer(player) ? defSurface : vlcSurface;
                        // Resizes the surface that belongs to the reporting player, using the
                        // current scaleMode.
                        int scMode = scaleMode;
                        applyVideoScale(player, holder, scMode);
                        break;
                    // error
                    case 16387:
                        ToastUtil.showTextWithGravity(getResources().getString(R.string.openvideo_error), -1, Toast.LENGTH_LONG);
                        // Any player error shows a toast and closes the preview.
                        finish();

                        //播放错误，显示toolbar
                        controlView.setVisibility(View.VISIBLE);
                        if (hideTask != null) {
                            hideTask.cancel();
                        }
                        if (hideTimer != null) {
                            hideTimer.cancel();
                        }
                        break;
                    // progress update from the timer
                    case 16390:
                        // Covers the case where the prepared message gave no positive duration but
                        // ProgressTask later read one.
                        if (!durationShown) {
                            // 拿到时长
                            durationText.setText(SystemUtility.getTimeMinSecFormt(duration));
                            seekBar.setMax(duration / 1000f);
                            durationShown = true;
                        }

                        // If all progress is in range, update the seekbar and text marker
                        if (currentPosition - trimStart >= 0 && trimEnd - trimStart > 0) {
                            if (!userSeeking) {
                                // Only set elapsed time label if the user isn't seeking
                                currentTimeText.setText(SystemUtility.getTimeMinSecFormt(currentPosition));
                            }
                            seekBar.setProgress(currentPosition / 1000f);
                        }

                        // The trim end was reached and the player was sent back to the start
                        boolean seekedTo = (Boolean) msg.obj;
                        if (seekedTo) {
                            seekBar.setProgress(0.0f);
                            playButton.setBackgroundResource(R.drawable.ic_play_play);
                            currentTimeText.setText(SystemUtility.getTimeMinSecFormt(0));

                            // At the end of the window the controls stay visible and any pending
                            // hide is cancelled, as on completion.
                            controlView.setVisibility(View.VISIBLE);
                            if (hideTask != null) {
                                hideTask.cancel();
                            }
                            if (hideTimer != null) {
                                hideTimer.cancel();
                            }
                        }
                        // Unmutes once, on the first tick after the prepared message.
                        if (volumeRestorePending) {
                            volumeRestorePending = false;
                            if (mediaPlayer != null) {
                                mediaPlayer.setVolume(1.0f, 1.0f);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * 根据当前播放的地址来判断用哪个player播放
     */
    protected void updateSurfaceVisibility(String url, boolean autopan) {
        // use VLC for these formats, otherwise use the default player

        boolean bDefault = true;
        // Picks the surface by extension: the text from the last dot onward, lowercased. For
        // example, "clip.MKV" gives ".mkv" and selects the VLC surface; "a.mp4?x=1" gives
        // ".mp4?x=1", which matches nothing and keeps the default surface.
        int pos = url.lastIndexOf('.');
        if (pos != -1) {
            String ext = url.substring(pos).toLowerCase();
            if (ext.compareTo(".flv") == 0 || ext.compareTo(".hlv") == 0 ||
                    ext.compareTo(".m3u8") == 0 || ext.compareTo(".mkv") == 0 ||
                    ext.compareTo(".rm") == 0 || ext.compareTo(".rmvb") == 0)
                bDefault = false;
        }

        // autopan forces the VLC surface whatever the extension is.
        if (autopan) bDefault = false;
        defSurface.setVisibility(bDefault ? View.VISIBLE : View.GONE);
        vlcSurface.setVisibility(bDefault ? View.GONE : View.VISIBLE);

    }

    private static boolean isVlcPlayer(Object player) {
        // True for either VLC player class, matched by exact class name.
        return player.getClass().getName().compareTo(VlcMediaPlayer.class.getName()) == 0 ||
                player.getClass().getName().compareTo(VlcMediaPlayerv6.class.getName()) == 0;
    }

    /**
     * Starts or resumes a playback
     */
    protected void syncPlayback() {
        // Once started, a call only shows the controls and restarts the hide countdown.
        if (started) {
            controlView.setVisibility(View.VISIBLE);
            scheduleHideControls();
        }

        // Playback cannot start before the prepared message has set prepared; that message calls
        // this again.
        if (started || !prepared) {
            // already started, or the mediaplayer is not prepared yet
            return;
        }

        if (mediaPlayer != null) {
            // The first start also starts the progress timer, which drives the seek bar, the
            // end-of-window check and unmuting.
            mediaPlayer.start();
            started = true;

            startProgressTimer();

            playButton.setBackgroundResource(R.drawable.ic_play_stop);

            //显示toolbar
            controlView.setVisibility(View.VISIBLE);
            scheduleHideControls();
        }
    }

    /**
     * Resizes the video holder
     *
     * @param player  media player instance
     * @param holder  video holder
     * @param scMode  scale mode
     */
    protected void applyVideoScale(AbsMediaPlayer player, SurfaceView holder, int scMode) {
        // Nothing is resized until the player reports a positive video size.
        int vw = player.getVideoWidth(), vh = player.getVideoHeight();
        if (vw <= 0 || vh <= 0) return;

        // The surface buffer takes the video's own pixel size, while the layout size computed
        // below decides how large it is drawn.
        holder.getHolder().setFixedSize(vw, vh);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int sw = dm.widthPixels;
        int sh = dm.heightPixels;

        int wFactor = vw;
        int hFactor = vh;
        int w = sw;
        int h = sh;
        // Mode 0 keeps the video's aspect ratio within the screen; mode 2 uses the video's native
        // size; modes 3, 4 and 5 force 4:3, 16:9 and 16:10; any other mode stretches to the full
        // screen size.
        switch (scMode) {
            case 0:
                break;
            case 2:
                w = vw;
                h = vh;
                wFactor = -1;
                hFactor = -1;
                break;
            case 3:
                wFactor = 4;
                hFactor = 3;
                break;
            case 4:
                wFactor = 16;
                hFactor = 9;
                break;
            case 5:
                wFactor = 16;
                hFactor = 10;
                break;
            default:
                wFactor = -1;
                hFactor = -1;
                break;
        }

        // Fits the target ratio inside the available size. For example, a 1080x1920 screen (ratio
        // 0.5625) with 16:9 (1.78) takes the else branch, so h = 9 * 1080 / 16 = 607 and w stays
        // 1080. Integer division truncates.
        if (wFactor > 0 && hFactor > 0) {
            double dar = (double) w / h;
            double dvr = (double) wFactor / hFactor;
            if (dar > dvr) {
                w = (int) (wFactor * h / hFactor);
            } else {
                h = (int) (hFactor * w / wFactor);
            }
        }

        ViewGroup.LayoutParams lp = holder.getLayoutParams();
        // The result is also limited by the view's current height. For example, bw 600 with h 607
        // and w 1080 gives w = 1080 * 600 / 607 = 1067 and h = 600, which keeps the ratio.
        int bw = (holder.getBottom() - holder.getTop());
        if (bw < h) {
            int w2 = w * bw / h;
            h = bw;
            w = w2;
        }
        lp.width = w;
        lp.height = h;
        holder.setLayoutParams(lp);
        holder.invalidate();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only successful results are looked at, and for request code 1 the returned extras are
        // just logged.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            case 1:
                if (null == data) {
                    break;
                }
                Bundle bundle = data.getExtras();
                if (null != bundle) {
                    Logger.debug("cxs", "musicPath="
                            + bundle.getString("path")
                            + "---startTimeString="
                            + bundle.getString("starttime")
                            + "---endTimeString="
                            + bundle.getString("endtime"));
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pauses without releasing; the player is freed only when its surface is destroyed, after
        // which onRestart rebuilds it.
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    public void initControls() {
        previewLayout = (FrameLayout) findViewById(R.id.rl_video_preview);
        // Tapping the preview toggles the controls. When they are shown while a video plays they
        // hide again after hideDelay; when paused they stay visible.
        previewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlView.getVisibility() == View.VISIBLE) {
                    controlView.setVisibility(View.GONE);
                    if (hideTask != null) {
                        hideTask.cancel();
                    }
                    if (hideTimer != null) {
                        hideTimer.cancel();
                    }
                } else {
                    controlView.setVisibility(View.VISIBLE);
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        scheduleHideControls();
                    }
                }
            }
        });
        controlView = (FrameLayout) findViewById(R.id.fl_control_view);
        currentTimeText = (TextView) findViewById(R.id.tx_trim_1);
        durationText = (TextView) findViewById(R.id.tx_trim_2);
        seekBar = (MSeekbarNew) findViewById(R.id.editor_seekbar);
        seekBar.setTouchable(true);
        seekBar.setProgress(0.0f);
        seekBar.setmOnSeekBarChangeListener(new MSeekbarNew.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(float value) {
                Logger.debug("cxs", "OnSeekBarChange value=" + value);
                if (mediaPlayer == null) {
                    return;
                }
                Message msg = new Message();
                msg.what = 5;
                Bundle bundle = new Bundle();
                bundle.putInt("state", 2);
                msg.setData(bundle);
                msg.obj = value;
                int seconds = (int) (value * 1000);
                mediaPlayer.seekTo(seconds);
            }

            @Override
            public void onStartTracking(float value) {
                if (mediaPlayer == null) {
                    return;
                }
                // Playback is paused while dragging and this is remembered so onStopTracking can
                // resume it; controls stay shown during the drag.
                if (mediaPlayer.isPlaying()) {
                    resumeAfterSeek = true;
                    mediaPlayer.pause();
                    playButton.setBackgroundResource(R.drawable.ic_play_play);
                    controlView.setVisibility(View.VISIBLE);
                    if (hideTask != null) {
                        hideTask.cancel();
                    }
                    if (hideTimer != null) {
                        hideTimer.cancel();
                    }
                }
            }

            @Override
            public void onStopTracking(float value) {
                if (mediaPlayer == null) {
                    return;
                }
                Message msg = new Message();
                msg.what = 5;
                Bundle bundle = new Bundle();
                bundle.putInt("state", 1);
                msg.setData(bundle);
                msg.obj = value;
                int seconds = (int) (value * 1000);
                mediaPlayer.seekTo(seconds);
                // startPlayback also rewinds to trimStart if the drag ended within 50 ms of
                // trimEnd.
                if (resumeAfterSeek) {
                    resumeAfterSeek = false;
                    startPlayback();
                }
            }
        });
    }

    /**
     * Builds a cancelable horizontal progress dialog with the given message and returns it without
     * showing it.
     */
    public static ProgressDialog createProgressDialog(Activity activity, String msg) {
        ProgressDialog pdDialog = new ProgressDialog(activity);
        pdDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pdDialog.setTitle("提示");
        pdDialog.setMessage(msg);
        pdDialog.setIcon(android.R.drawable.ic_menu_upload);
        pdDialog.setIndeterminate(false);
        pdDialog.setProgress(100);
        pdDialog.setCancelable(true);
        return pdDialog;
    }

    @Override
    public void onBackPressed() {
        // Back always finishes the activity directly; onDestroy then releases the player and
        // timers.
        finish();
    }

    @Override
    protected void onDestroy() {
        // The whole cleanup sits in one try so an exception from the player still lets
        // super.onDestroy run. Cancelling the Timers stops their threads.
        try {
            if (mediaPlayer != null) {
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
            if (hideTask != null) {
                hideTask.cancel();
                hideTask = null;
            }
            if (hideTimer != null) {
                hideTimer.cancel();
                hideTimer = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * 进度更新的计时器
     */
    private class ProgressTask extends TimerTask {
        @Override
        public void run() {
            try {
                if (mediaPlayer == null) {
                    return;
                }
                if (mediaPlayer.isPlaying()) {

                    int time = mediaPlayer.getCurrentPosition();
                    Logger.debug(logTag, "getCurrentPosition:" + time
                            + " trim_start:" + trimStart + " trim_end:" + trimEnd);
                    // duration is fetched here only when it is exactly 0.
                    if (duration == 0) {
                        duration = mediaPlayer.getDuration();
                    }
                    boolean seekedTo = false;
                    // A negative position from the player is treated as trimStart.
                    if (time < 0) {
                        time = 0;
                        if (trimStart >= 0) {
                            time = trimStart;
                        }
                    }

                    // currentPosition is written on this thread and read by the handler on the
                    // main thread.
                    currentPosition = time;
                    lastPosition = currentPosition;
                    Logger.debug(logTag, "VideoPlayerTimerTask time:" + time);

                    //将trim_end置为视频时长时间
                    if (trimEnd <= 0) {
                        trimEnd = duration;
                        Logger.debug(logTag, "VideoPlayerTimerTask trim_end:" + trimEnd);
                    }
                    // The window counts as finished 50 ms before trimEnd. For example, trimEnd
                    // 10000 and time 9960 give 10010, which is at least 10000, so the player
                    // rewinds to trimStart, pauses and reports seekedTo true.
                    if ((time + 50) >= trimEnd) {

                        Logger.debug(logTag, "VideoPlayerTimerTask reach trim_end:" + trimEnd
                                + " seekto trim_start:" + trimStart);
                        mediaPlayer.seekTo(trimStart);
                        mediaPlayer.pause();
                        seekedTo = true;
                    }
                    Message msg = new Message();
                    // obj carries seekedTo, arg1 the position and arg2 the duration for the
                    // progress message.
                    msg.obj = seekedTo;
                    msg.what = 16390;
                    msg.arg1 = time;
                    msg.arg2 = duration;
                    messageHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 隐藏控制条的计时器
     */
    private class HideControlsTask extends TimerTask {
        @Override
        public void run() {
            try {
                if (null != mediaPlayer) {
                    if (mediaPlayer.isPlaying()) {
                        messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                controlView.setVisibility(View.GONE);
                                Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_alpha_out);
                                controlView.setAnimation(animation);
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 延时隐藏控制条
     */
    private void scheduleHideControls() {
        // A cancelled Timer cannot schedule again, so a new daemon Timer and task are made on each
        // call. Only the latest countdown of hideDelay (3000 ms) can hide the controls.
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
        hideTimer = new Timer(true);

        if (hideTask != null) {
            try {
                hideTask.cancel();
                hideTask = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        hideTask = new HideControlsTask();
        hideTimer.schedule(hideTask, hideDelay);
    }

    /**
     * 启动编辑界面
     */
    private void openEditor() {

        // Before opening the editor, files that are too large or in an unsupported format are
        // rejected with a toast.
        AnalyticsHelper.logEvent(context, "MYVIDEOS_CLICK_EDIT");
        AnalyticsTracker.forContext(context).logAction("MYVIDEOS_CLICK_EDIT", "RecordVideoListAdapter");
        if (FileUtil.isTooBig(context, currentUri, false)) {
            ToastUtil.showResText(R.string.too_big_video);
            return;
        }
        if (!SystemUtility.isSupportVideoEnFormat(currentUri, videoSize)) {
            ToastUtil.showTextWithGravity(getResources().getString(R.string.edit_format_error), -1, Toast.LENGTH_LONG);
            return;
        }

        Intent intent = new Intent(context, EditorActivity.class);
        // A MediaDatabase is built over the temp directories and the current video is added as a
        // clip.
        String appPath = FileManager.getTmpDir(3);
        FileUtil.createDirectory(appPath);
        String thumbPath = FileManager.getTempDir();
        FileUtil.createDirectory(thumbPath);
        MediaDatabase mediaDatabase = new MediaDatabase(appPath, thumbPath);
        int result = mediaDatabase.addClip(currentUri, "video", true);
        // Results 1 to 7 each show a message and stop without leaving; any other result opens the
        // editor.
        switch (result) {
            case 1:
                ToastUtil.showResText(R.string.too_big_video);
                return;

            case 2:
                ToastUtil.showResText(R.string.unregnizeformat);
                AnalyticsHelper.logEvent(context, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                return;
            case 3:
                ToastUtil.showResText(R.string.unregnizeformat);
                AnalyticsHelper.logEvent(context, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                return;
            case 4:
                ToastUtil.showResTextWithGravity(R.string.exceed_cliplimit, -1, Toast.LENGTH_LONG);
                return;
            case 5:
                ToastUtil.showResTextWithGravity(R.string.exceed_cliplimit_video, -1, Toast.LENGTH_LONG);
                return;
            case 6:
                ToastUtil.showResTextWithGravity(R.string.add_video_format, -1, Toast.LENGTH_LONG);
                return;
            case 7:
                ToastUtil.showResText(R.string.too_big_video);
                return;
            default:
                break;
        }

        Bundle bundle = new Bundle();
        bundle.putString("load_type", "video");
        // The database travels to EditorActivity as a Serializable extra, and this preview then
        // finishes.
        bundle.putSerializable("serializableImgData", mediaDatabase);
        intent.putExtras(bundle);
        intent.putExtra("mainpagerinsert", "mainpagerinsert");
        startActivity(intent);
        finish();
    }

    /**
     * 分享Video
     */
    private void shareVideo() {
        AnalyticsHelper.logEvent(context, "MYVIDEOS_CLICK_MORE_SHARE");
        AnalyticsTracker.forContext(context).logAction("MYVIDEOS_CLICK_MORE_SHARE", "RecordVideoListAdapter");

        String filePath = currentUri;
        if (null != filePath) {
            Uri parsedUri = Uri.parse(filePath);
            if ("file".equals(parsedUri.getScheme()) && parsedUri.getPath() != null) {
                filePath = parsedUri.getPath();
            }
            File file = new File(filePath);
            Uri uri = Uri.fromFile(file);

            Intent shareIntent = new Intent();
            // A content URI is shared as it is with a read grant. On API 24 and up a file is
            // shared through FileProvider with the authority package name plus ".fileprovider".
            // Below API 24 the plain file URI is used.
            if ("content".equals(parsedUri.getScheme())) {
                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = parsedUri;
            } else if (Build.VERSION.SDK_INT >= 24) {
                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            }

            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType("video/*");
            context.startActivity(Intent.createChooser(shareIntent, "share"));
        }
    }

    /**
     * 确认删除Video
     */
    public void confirmDelete() {
        // Deletion happens only after the user confirms in the dialog.
        DialogUtils.showConfirmDialog(context, context.getString(R.string.sure_delete),
                context.getString(R.string.sure_delete_file), false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the database record and then the file, and broadcasts
                        // "videoDbRefresh" so that other screens can reload the list.
                        VideoDatabase videoDb = new VideoDatabase(context);
                        videoDb.deleteVideo(currentUri);
                        FileUtil.deleteFile(currentUri);
                        context.sendBroadcast(new Intent("videoDbRefresh"));
                        // Finishing is delayed by 200 ms on the main-thread handler.
                        messageHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 200);
                    }
                });
    }
}
