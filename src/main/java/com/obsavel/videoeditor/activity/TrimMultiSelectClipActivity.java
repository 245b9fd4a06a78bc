/*
 * Lets the user mark a start and end on one video with a range seek bar, preview the marked span,
 * and collect up to ten spans as MediaClipTrim entries shown in a storyboard before handing them
 * to a preview screen. onCreate wires the views, reads the playlist from the intent and makes
 * either the default or the VLC surface visible by file extension; that surface's callback then
 * creates and prepares the player. Player callbacks and a 50 ms Timer only post Messages with
 * numeric codes to one Handler, so all UI and player work runs on the main thread. trimStart,
 * trimEnd and duration are times in milliseconds shared by the seek bar listener, the timer tick,
 * the duration dialog and the add-clip button.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.BubbleTip;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.view.StoryBoardViewTrim;
import com.obsavel.videoeditor.view.TrimToolSeekBar;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import app.audiomix.FileManager;
import app.storage.ScopedMetadataRetriever;

import app.util.DialogUtils;
import app.util.Stats;

import org.json.JSONObject;
import org.melvetor.danmaku.helper.SystemUtility;
import org.melvetor.danmaku.player.AbsMediaPlayer;
import org.melvetor.danmaku.player.DefMediaPlayer;
import org.melvetor.danmaku.player.VlcMediaPlayer;
import org.melvetor.danmaku.player.VlcMediaPlayerv6;
import org.dradelor.videoeditor.database.MediaClipTrim;
import android.widget.Toast;

/**
 * Registered by preparePlayer as the listener for every player callback; each callback only wraps
 * its arguments in a Message for handler, whose codes are decoded in initHandler.
 */
@SuppressWarnings("deprecation")
public class TrimMultiSelectClipActivity extends BaseActivity implements
		AbsMediaPlayer.OnBufferingUpdateListener, AbsMediaPlayer.OnCompletionListener,
		AbsMediaPlayer.OnErrorListener, AbsMediaPlayer.OnInfoListener,
		AbsMediaPlayer.OnPreparedListener, AbsMediaPlayer.OnProgressUpdateListener,
		AbsMediaPlayer.OnVideoSizeChangedListener, View.OnTouchListener, View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, AdapterView.OnItemClickListener,
		StoryBoardViewTrim.OnDeleteClipListener {

	private static String LOG_TAG = "TrimMultiSelectClipActivity";

	/**
	 * Static reference set in onCreate; the save dialog's confirm button passes it to goHome.
	 */
	public static TrimMultiSelectClipActivity instance = null;
	private Toolbar toolbar = null;

	private StoryBoardViewTrim storyBoardView = null;

	private TextView addClipButton = null;
	private ArrayList<String> videoPaths = new ArrayList<String>();

	private Button playButton = null;
	private TrimToolSeekBar trimSeekBar = null;
	/**
	 * Set on ACTION_DOWN only when a thumb was hit (dragTarget not -1), and read on ACTION_UP or
	 * CANCEL to decide whether to refresh labels and seek.
	 */
	private boolean seekDragging;
	private RelativeLayout transitionContainer = null;

	private boolean userSeeking = false;
	private static String PATH_KEY = "path";

	private Context context = null;

	private AbsMediaPlayer player = null;
	private ArrayList<String> playlist = null;
	/**
	 * Index into playlist; comes from the "selected" extra (default 0), or is 0 when the activity
	 * was opened with ACTION_VIEW.
	 */
	private int selectedIndex = -1;
	private String editorType;

	private TextView startTimeText = null;
	private TextView endTimeText = null;
	private TextView durationText = null;

	private SurfaceView vlcSurfaceView;
	private SurfaceHolder vlcSurfaceHolder;
	private SurfaceView defSurfaceView;
	private SurfaceHolder defSurfaceHolder;

	/**
	 * Guards the one-time write of the full duration into endTimeText, done either on prepare or
	 * on the first timer tick.
	 */
	private boolean durationShown;

	/**
	 * playerReady is set when onPrepared arrives; playbackStarted makes startPlaybackIfReady run
	 * once until onRestart or the preview launch clears it.
	 */
	private boolean playerReady = false;
	private boolean playbackStarted;

	/**
	 * A trimEnd of 0 or less means not yet known; the prepare handler, the timer tick and the
	 * add-clip button replace it with duration.
	 */
	private int trimStart;
	private int trimEnd;
	/**
	 * Stays -1 until the first timer tick while playing; the tick handler only computes progress
	 * when it is at or after trimStart.
	 */
	private int currentPosition = -1;
	private int duration = -1;

	/**
	 * Mode handed to adjustSurfaceSize; 0 keeps the video's own aspect ratio.
	 */
	private int videoSizeMode = 0;
	private String videoName;
	private String videoPath;
	/**
	 * Thumb saved on ACTION_DOWN: 0 is the start thumb, 1 the end thumb; ACTION_UP reads this
	 * field because the listener parameter of the same name shadows it.
	 */
	private int dragTarget;

	private Handler handler;

	/**
	 * Lets the drag tip be considered only for the very first clip added in this activity
	 * instance.
	 */
	private boolean firstClip = true;

	/**
	 * Clips collected so far; the add button stops at 10 entries and the preview action shares
	 * this list through VideoEditorApplication.clipTrims and an intent extra.
	 */
	private ArrayList<MediaClipTrim> clipList = new ArrayList<>();

	/**
	 * Set TRUE by the prepare handler; the next timer tick consumes it by pausing and seeking back
	 * to trimStart, so auto-start only runs for one tick before stopping on the first frame.
	 */
	private Boolean isPlaying = Boolean.FALSE;
	/**
	 * Set by onRestart; the tick that consumes isPlaying then keeps the seek bar at the current
	 * position instead of resetting it to 0.
	 */
	private Boolean resumeFromStop = Boolean.FALSE;

	/**
	 * Once any clip is added, back press shows the save dialog instead of going straight home.
	 */
	private boolean clipAdded = false;

	/**
	 * Last position seen by the timer or set by dragging; passed to the duration input dialog.
	 */
	private int lastPosition;

	/**
	 * Filled from display metrics in onCreate before initViews, which uses it to make the player
	 * container square.
	 */
	public static int screenWidth;

	/**
	 * Created as a daemon Timer; one VideoPlayerTimerTask runs on it at a time.
	 */
	private Timer progressTimer = null;
	private VideoPlayerTimerTask timerTask = null;

	File outputDir;
	File cacheDir;

	/**
	 * Builds a cancelable horizontal progress dialog with progress preset to 100 and returns it
	 * without showing it, so the caller must call show().
	 */
	public static ProgressDialog createProgressDialog(Activity mActivity,
			String msg) {
		ProgressDialog dialog = new ProgressDialog(mActivity);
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
	 * The trim time is in milliseconds, so it is multiplied by 1000 for getFrameAtTime; any
	 * exception is printed and null is returned, leaving the clip without a thumbnail.
	 */
	private Bitmap getVideoFrame(String videoPath, int startTime) {
		try {
			ScopedMetadataRetriever retriever = new ScopedMetadataRetriever();
			retriever.setDataSource(videoPath);
			Bitmap bitmap = retriever.getFrameAtTime(startTime * 1000L);
			retriever.release();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Matches the exact runtime class name, so a subclass of DefMediaPlayer does not count as a
	 * default player.
	 */
	private static boolean isDefPlayer(Object mediaPlayer) {

		return (mediaPlayer.getClass().getName()
				.compareTo(DefMediaPlayer.class.getName()) == 0);
	}

	/**
	 * True for either of the two VLC player classes, again by exact class name.
	 */
	private static boolean isVlcPlayer(Object mediaPlayer) {

		return (mediaPlayer.getClass().getName()
				.compareTo(VlcMediaPlayer.class.getName()) == 0)
				|| (mediaPlayer.getClass().getName()
						.compareTo(VlcMediaPlayerv6.class.getName()) == 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK is ignored.
		switch (resultCode) {
		case RESULT_OK:
			break;
		default:
			return;
		}

		switch (requestCode) {
		// Request 1 only logs the path and times from the returned extras; nothing is stored.
		case 1:
			if (null != data) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					String path = bundle.getString("path");
					String startTime = bundle.getString("starttime");
					String endTime = bundle.getString("endtime");
					Logger.info("cxs", "musicPath=" + path
							+ "---startTimeString=" + startTime
							+ "---endTimeString=" + endTime);
				}
			}
			break;
		// Request 2 is the preview screen, launched after the player was released; re-registering
		// the surfaces and re-choosing the visible one lets a surface callback prepare a new
		// player.
		case 2:
			initSurfaces();

			String uri = playlist.get(selectedIndex);
			Logger.info("cxs", "uri=" + uri);
			setupVideoView(uri, false);
			break;
		default:
			break;
		}
	}

	private void showSaveDialog() {
		String title = getString(R.string.save_operation);
		// The first button leaves for the home screen, dropping the collected clips; the second
		// does nothing, and any key dismisses the dialog.
		DialogUtils.showTipsDialogFull(this, "", getString(R.string.save_operation), false, false,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						VideoEditorApplication.goHome(instance);
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				}, new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface arg0, int arg1,
							KeyEvent arg2) {
						arg0.dismiss();
						return false;
					}
				}, true);
	}

	/**
	 * Only works once a player exists and the duration is known; playback is paused first, so the
	 * dialog edits a still frame.
	 */
	private void showDurationDialog() {

		if (player != null && duration > 0) {

			if (player.isPlaying()) {
				trimSeekBar.setProgress(0);
				player.pause();
				trimSeekBar.setTriming(true);
				playButton
						.setBackgroundResource(R.drawable.btn_preview_play_select);
			}

			View.OnClickListener dialogOnClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					boolean changed = false;
					// The dialog returns the chosen times as an int array {start, end} in the
					// clicked view's tag.
					int[] values = (int[]) v.getTag();
					if (values[0] != trimStart) {
						trimStart = values[0];
						// modify start_trim_time to key_frame_time
						trimStart = Tools.getVideoKeyFrameTime(videoPath,
								trimStart, Tools.ExportMode.mode_closer);
						changed = true;
						startTimeText.setText(SystemUtility
								.getTimeMinSecFormt((int) (trimStart)));
					}
					// Unlike the start, the new end is used as entered without key frame snapping.
					if (values[1] != trimEnd) {
						trimEnd = values[1];
						changed = true;
						endTimeText.setText(SystemUtility
								.getTimeMinSecFormt((int) (trimEnd)));
					}
					if (changed) {
						JSONObject eventParam = new JSONObject();
						Stats.onEvent("使用FastSetting", eventParam);
						durationText.setText(SystemUtility.getTimeMinSecFormt((int) (trimEnd - trimStart)));
						// After a change the seek bar range is rebuilt against the full duration,
						// progress goes to 0 and the player shows the new start frame.
						trimSeekBar.setRange(trimStart, trimEnd, duration);
						trimSeekBar.setProgress((float) 0);
						player.seekTo(trimStart);
						updateTrimState();
						dragTarget = 0;
					}
				}
			};

			DialogUtils.showDurationInputDialog(context,
					dialogOnClickListener,
					null, duration, lastPosition,
					trimStart, trimEnd, 1);
		}

	}

	/**
	 * Reuses the existing Timer, purging cancelled tasks, and cancels any previous task so only
	 * one 50 ms ticker posts to handler.
	 */
	private void startPlayTimer() {
		if (progressTimer != null) {
			progressTimer.purge();
		} else {
			progressTimer = new Timer(true);
		}

		if (timerTask != null) {
			try {
				timerTask.cancel();
				timerTask = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		timerTask = new VideoPlayerTimerTask();
		progressTimer.schedule(timerTask, 0, 50);
	}

	private void updateTrimState() {
	}

	/**
	 * Runs on the Timer thread and only posts tick to handler, so the player and the shared fields
	 * are touched on the main thread.
	 */
	private class VideoPlayerTimerTask extends TimerTask {

		@Override
		public void run() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					tick();
				}
			});
		}

		private void tick() {
			Logger.info(LOG_TAG, "VideoPlayerTimerTask running~");
			try {

				if (player == null) {
					return;
				}
				if (player.isPlaying()) {
					int time = player.getCurrentPosition();
					// duration starts at -1, so this refetch only applies once something has set
					// it to 0.
					if (duration == 0) {
						duration = player.getDuration();
					}

					// A negative position from the player is replaced with trimStart, or 0 if
					// trimStart is negative.
					if (time < 0) {
						time = trimStart >= 0 ? trimStart : 0;
					}
					currentPosition = time;
					lastPosition = currentPosition;

					Logger.info(LOG_TAG, "VideoPlayerTimerTask time:" + time);
					boolean shouldPause = false;
					if (trimEnd <= 0) {
						trimEnd = duration;
						Logger.info(LOG_TAG, "VideoPlayerTimerTask trim_end:"
								+ trimEnd);
					}
					// The 50 ms margin equals the tick period, so playback stops within one tick
					// of the end; e.g. trimEnd 5000 and time 4960 gives 5010 >= 5000, so the
					// player rewinds to trimStart and pauses.
					if (time + 50 >= trimEnd) {
						Logger.info(LOG_TAG,
								"VideoPlayerTimerTask reach trim_end:"
										+ trimEnd + " seekto trim_start:"
										+ trimStart);
						player.seekTo(trimStart);
						player.pause();
						shouldPause = true;
					}

					// Code 16390 carries whether playback was just stopped in obj, the position in
					// arg1 and the duration in arg2.
					Message msg = new Message();
					msg.obj = shouldPause;
					msg.what = 16390;
					msg.arg1 = time;
					msg.arg2 = duration;
					handler.sendMessage(msg);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Callbacks for the VLC surface: creation prepares a non-default player on it and destruction
	 * releases the player only if it is a VLC one.
	 */
	private SurfaceHolder.Callback vlcCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {

			vlcSurfaceView.getVisibility();
			player.setDisplay(holder);

		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {

			// Only reached when this surface becomes visible, which setupVideoView decides by file
			// extension.
			preparePlayer(false, playlist.get(selectedIndex), vlcSurfaceHolder);
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {

			Logger.verbose("emmaplayer", "destroyMediaPlayer\n");
			releasePlayer(false);
		}

	};

	/**
	 * Same pattern as vlcCallback for the default-player surface.
	 */
	private SurfaceHolder.Callback defCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {

			player.setDisplay(holder);

		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {

			preparePlayer(true, playlist.get(selectedIndex), defSurfaceHolder);
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {

			releasePlayer(true);
		}

	};

	/**
	 * Sizes the surface to the video within the screen; e.g. a 1920x1080 video on a 1080x1920
	 * screen in mode 0 gives 1080/1920 = 0.5625 < 1.78, so h = 1080*1080/1920 = 607 and w stays
	 * 1080.
	 */
	protected void adjustSurfaceSize(AbsMediaPlayer mp, SurfaceView surface,
			int mode_select) {

		int videoWidth = mp.getVideoWidth();
		int videoHeight = mp.getVideoHeight();

		if (videoWidth > 0 && videoHeight > 0) {
			surface.getHolder().setFixedSize(videoWidth, videoHeight);

			DisplayMetrics metrics = getResources().getDisplayMetrics();
			int w = metrics.widthPixels;
			int h = metrics.heightPixels;

			int arW = videoWidth;
			int arH = videoHeight;

			// Mode 2 uses the video's pixel size, 3, 4 and 5 force 4:3, 16:9 and 16:10, and any
			// other mode keeps the full screen size because arW and arH are -1.
			switch (mode_select) {
			case 0:
				// keep the video's own aspect ratio
				break;
			case 2: {
				w = videoWidth;
				h = videoHeight;
				arW = -1;
				arH = -1;

			}
				break;
			case 3: {
				arW = 4;
				arH = 3;

			}
				break;
			case 4: {
				arW = 16;
				arH = 9;

			}
				break;
			case 5: {
				arW = 16;
				arH = 10;

			}
				break;
			default: {
				arW = -1;
				arH = -1;
			}
				break;
			}

			// Shrinks whichever side is too long for the chosen ratio, using integer division.
			if (arW > 0 && arH > 0) {
				// fit the aspect ratio into the window
				if ((double) w / h > (double) arW / arH) {
					w = arW * h / arH;
				} else {
					h = arH * w / arW;
				}
			}

			ViewGroup.LayoutParams lp = surface.getLayoutParams();

			int bottom = surface.getBottom();
			int top = surface.getTop();
			int availableH = bottom - top;

			// Then the result is scaled down to the height the surface currently occupies; with
			// 500 px available, 1080x607 becomes 889x500.
			if (availableH < h) {
				w = w * availableH / h;
				h = availableH;
			}

			lp.width = w;
			lp.height = h;
			surface.setLayoutParams(lp);
			surface.invalidate();

		}

	}

	/**
	 * getMediaPlayer picks the implementation, all callbacks go to this activity, and prepareAsync
	 * means duration and playback arrive later through onPrepared as message 16389.
	 */
	protected void preparePlayer(boolean useDefPlayer, String videopath,
			SurfaceHolder videoHolder) {

		player = AbsMediaPlayer.getMediaPlayer(useDefPlayer);
		player.setOnBufferingUpdateListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		player.setOnInfoListener(this);
		player.setOnPreparedListener(this);
		player.setOnProgressUpdateListener(this);
		player.setOnVideoSizeChangedListener(this);

		player.reset();

		player.setDisplay(videoHolder);

		player.setDataSource(videopath);
		player.prepareAsync();
		player.setFrameGrabMode(0);
		// Starts muted; the play button raises the volume to full when the user starts playback.
		player.setVolume(0, 0);

	}

	/**
	 * setTimerStop is always called, but release only happens when the destroyed surface's kind
	 * matches the current player, so destroying the other surface leaves the active player alone.
	 */
	protected void releasePlayer(boolean useDefPlayer) {
		Logger.info("TEST", "$$$ destroyMediaPlayer");
		if (player == null) {
			return;
		}
		player.setTimerStop(true);
		if (useDefPlayer == isDefPlayer(player)) {
			player.setDisplay(null);
			player.release();
			player = null;
		}

	}

	/**
	 * Must run after initViews because it uses trimSeekBar, which initViews looks up; videoPath
	 * from the intent drives the seek bar frames, thumbnails and the preview intent.
	 */
	public void init() {

		videoName = getIntent().getStringExtra("name");
		videoPath = getIntent().getStringExtra(PATH_KEY);
		editorType = getIntent().getStringExtra("editor_type");
		trimSeekBar.setVideoPath(videoPath);
		videoPaths.add(videoPath);

		SimpleDateFormat dateFormat = new SimpleDateFormat("MMddHHmm");
		String tempName = dateFormat.format(new Date());
		createProgressDialog(this,
				getString(R.string.editor_triming));

		// 配置输出目录
		cacheDir = new File(FileManager.getOutputDir(3));
		// Output and cache folders from FileManager are created up front when missing.
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		outputDir = new File(FileManager.getVideoeditDir(3));
		if (!outputDir.exists()) {
			outputDir.mkdirs();
		}
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getResources().getText(R.string.title_trim_select_clip));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationIcon(R.drawable.ic_back_white);

		playButton = (Button) findViewById(R.id.img_video);
		playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (player == null) {
					return;
				}

				// Toggles playback: pausing puts the seek bar back into trim mode, while starting
				// unmutes, restarts the 50 ms timer and leaves trim mode.
				if (player.isPlaying()) {
					player.pause();
					trimSeekBar.setTriming(true);
					playButton
							.setBackgroundResource(R.drawable.btn_preview_play_select);
				} else if (player != null) {

					Logger.info(LOG_TAG, "bt_start onClick getCurrentPosition:"
							+ player.getCurrentPosition() + " trim_end:"
							+ trimEnd);

					// restart from the trim start when playback stopped at the trim end
					if (Math.abs(player.getCurrentPosition() - trimEnd) <= 50) {

						player.seekTo(trimStart);
					}

					player.setVolume(1.0f, 1.0f);
					player.start();

					startPlayTimer();
					trimSeekBar.setTriming(false);

					playButton
							.setBackgroundResource(R.drawable.btn_preview_pause_select);
				}

			}

		});
	}

	/**
	 * The player container is made a square of screenWidth pixels, so onCreate sets screenWidth
	 * before calling this.
	 */
	public void initViews() {

		transitionContainer = (RelativeLayout) findViewById(R.id.conf_rl_trans_openglview);
		int itemLength = TrimMultiSelectClipActivity.screenWidth;
		FrameLayout.LayoutParams contentLp = new FrameLayout.LayoutParams(itemLength, itemLength);
		transitionContainer.setLayoutParams(contentLp);

		storyBoardView = (StoryBoardViewTrim) findViewById(R.id.choose_storyboard_view);

		addClipButton = (TextView) findViewById(R.id.btn_next_editor_choose);
		addClipButton.setText(R.string.bt_trim_clip_add);
		addClipButton.setVisibility(View.VISIBLE);
		addClipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An untouched range (start 0 and end 0 or the full duration) is rejected as not
				// trimmed.
				if(trimStart == 0 && (trimEnd == 0 || trimEnd == duration)){
					ToastUtil.showTextWithGravity(context.getResources().getString(R.string.video_no_trim_clip_toast), -1, Toast.LENGTH_LONG);
					return;
				}
				// Spans of 100 ms or less are rejected; e.g. 2000 to 2080 fails.
				if((trimEnd - trimStart) <= 100){
					ToastUtil.showTextWithGravity(context.getResources().getString(R.string.video_trim_clip_duration_toast), -1, Toast.LENGTH_LONG);
					return;
				}

				if (player != null) {
					if (player.isPlaying()) {
						player.pause();
						trimSeekBar.setTriming(true);
					}
				}
				if(trimEnd == 0){
					trimEnd = duration;
				}
				if (trimStart >= trimEnd) {
					ToastUtil.showTextWithGravity(context.getResources().getString(R.string.video_trim_clip_duration_toast), -1, Toast.LENGTH_LONG);
					return;
				}

				if (clipList.size() >= 10) {
					ToastUtil.showTextWithGravity(context.getResources().getString(R.string.video_clip_count_toast), -1, Toast.LENGTH_LONG);
					return;
				}

				// The clip keeps start, end and their difference in milliseconds, plus a frame at
				// the start when one can be read.
				clipAdded = true;
				MediaClipTrim mediaClipTrim = new MediaClipTrim();
				mediaClipTrim.startTime = trimStart;
				mediaClipTrim.endTime = trimEnd;
				mediaClipTrim.duration = trimEnd - trimStart;

				Bitmap bitmap = getVideoFrame(videoPath, trimStart);
				if (bitmap != null) {
					mediaClipTrim.bitmap = bitmap;
				}

				clipList.add(mediaClipTrim);

				storyBoardView.setData(clipList);

				// After adding, the range resets to the whole video so the next clip starts from
				// scratch; passing trimEnd as the last argument is the duration here.
				trimStart = 0;
				trimEnd = duration;

				startTimeText.setText(SystemUtility
						.getTimeMinSecFormt((int) (trimStart)));
				endTimeText.setText(SystemUtility
						.getTimeMinSecFormt((int) (trimEnd)));

				durationText.setText(SystemUtility
						.getTimeMinSecFormt((int) (trimEnd - trimStart)));

				trimSeekBar.setProgress((float) 0);
				trimSeekBar.setRange(trimStart, trimEnd, trimEnd);

				player.seekTo(0);

				// The drag tip is shown at most once per activity instance, only after the first
				// clip and only if the stored preference still allows it, delayed by the slider
				// animation time.
				if (firstClip) {
					if (clipList.size() == 1) {
						// show drag tips
						if (AppPrefs.shouldShowPreviewTrimDragAxisTip(context)) {
							int delayMillis = getResources().getInteger(
									R.integer.slider_anim_duration);
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (!isFinishing()) {
										BubbleTip.show(context, addClipButton,
												R.string.bt_trim_clip_add_tips,
												0, 0, 3,
												null);
									}
								}
							}, delayMillis);
						}
					}
				}

				firstClip = false;
			}
		});
		storyBoardView.setOnDeleteClipListener(this);
		storyBoardView.getSortClipGridView().setOnItemClickListener(this);

		startTimeText = (TextView) findViewById(R.id.tx_trim_1);
		endTimeText = (TextView) findViewById(R.id.tx_trim_2);
		durationText = (TextView) findViewById(R.id.tv_touch_tip);

		trimSeekBar = (TrimToolSeekBar) findViewById(R.id.tool_video_seekbar);
		trimSeekBar.setSeekBarListener(new TrimToolSeekBar.SeekBarListener() {

			// Snaps trimStart to a key frame when a drag ends; a Thread can be started only once,
			// so later calls run its body directly on the calling thread.
			@Override
			public void onStopTracking() {
				if (!trimThread.isAlive()) {
					if (!threadStarted) {
						trimThread.start();
						threadStarted = true;
					} else {
						trimThread.run();
					}
				}
			}

			private float lastMinValue = 0;
			private float lastMaxValue = 0;

			@Override
			public void onRangeChanged(TrimToolSeekBar drawview,
					float minNormal, float maxNormal, int dragTarget,
					MotionEvent ev) {

				if (player == null) {
					return;
				}

				// Moves under 0.005 of the normalized range are ignored; because this return comes
				// before the action switch, such DOWN or UP events skip the switch too.
				if (dragTarget == 0) {
					if (Math.abs(lastMinValue - minNormal) < 0.005f) {
						return;
					} else {
						Logger.info(null,
								"TrimMultiSelectClipActivity.initTrim.onSeekBar "
										+ "minValueLast:" + lastMinValue + " "
										+ "minValue:" + minNormal);
						lastMinValue = minNormal;
					}

					float fValue = minNormal;
					// Normalized positions become milliseconds; e.g. duration 60000 and minNormal
					// 0.25 give trimStart 15000, and the end is pushed up if the start passes it.
					trimStart = (int) (duration * fValue);
					if (trimStart > trimEnd) {
						trimEnd = trimStart;
					}
				} else {
					if (Math.abs(lastMaxValue - maxNormal) < 0.005f) {
						return;
					} else {
						Logger.info(null,
								"TrimMultiSelectClipActivity.initTrim.onSeekBar "
										+ "maxValueLast:" + lastMaxValue + " "
										+ "maxValue:" + maxNormal);
						lastMaxValue = maxNormal;
					}

					float fValue = maxNormal;
					trimEnd = (int) (duration * fValue);
					// The end is clamped so it never falls below the start.
					if (trimEnd < trimStart) {
						trimEnd = trimStart;
					}
				}
				switch (ev.getAction()) {
				case MotionEvent.ACTION_MOVE:
					durationText.setText(SystemUtility
							.getTimeMinSecFormt((int) (trimEnd - trimStart)));

					if (dragTarget == 0) {
						startTimeText.setText(SystemUtility
								.getTimeMinSecFormt((int) (trimStart)));

						// seek left
						player.seekTo(trimStart);
					} else if (dragTarget == 1) {
						endTimeText.setText(SystemUtility
								.getTimeMinSecFormt((int) (trimEnd)));

						// seek right
						player.seekTo(trimEnd);
					}
					lastPosition = trimStart;
					Logger.info("TRIM SEEK", "trim_start " + trimStart
							+ ",trim_end " + trimEnd);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if (seekDragging) {
						durationText.setText(SystemUtility
								.getTimeMinSecFormt((int) (trimEnd - trimStart)));

						if (TrimMultiSelectClipActivity.this.dragTarget == 0) {

							startTimeText.setText(SystemUtility
									.getTimeMinSecFormt((int) (trimStart)));
							player.seekTo(trimStart);
						} else if (TrimMultiSelectClipActivity.this.dragTarget == 1) {

							endTimeText.setText(SystemUtility
									.getTimeMinSecFormt((int) (trimEnd)));

							player.seekTo(trimEnd);
						}
						updateTrimState();
						Logger.info("TRIM_DEBUG",
								"Start mediaplayer play. to get real timestamp after seek");
					}
					break;
				case MotionEvent.ACTION_DOWN:
					durationText.setText(SystemUtility
							.getTimeMinSecFormt((int) (trimEnd - trimStart)));
					// dragTarget -1 means the touch missed both thumbs, so UP will not re-seek.
					if (dragTarget != -1) {
						if (player.isPlaying()) {

							trimSeekBar.setProgress(0);
							player.pause();
							trimSeekBar.setTriming(true);
							playButton
									.setBackgroundResource(R.drawable.btn_preview_play_select);
						}
						TrimMultiSelectClipActivity.this.dragTarget = dragTarget;
						seekDragging = true;
					} else {
						seekDragging = false;
					}
					break;
				default:
					break;
				}

			}

			@Override
			public void onProgressChanged(TrimToolSeekBar drawview,
					float progress) {
				// Progress 0..1 maps across the trimmed span; e.g. 10000 to 20000 at 0.3 seeks to
				// 13000.
				int cropduration = trimEnd - trimStart;
				int seekTime = trimStart + (int) (cropduration * progress);

				if (null != player) {
					player.seekTo(seekTime);
				}

			}
		});
		trimSeekBar.setProgress((float) 0);

		Button btnDurationSet = (Button) findViewById(R.id.bt_duration_selection);

		btnDurationSet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDurationDialog();
			}
		});
		// Read once by onWindowFocusChanged, which sizes the storyboard after the other views have
		// been measured.
		layoutPending = true;
	}

	boolean layoutPending = false;
	private boolean threadStarted = false;

	/**
	 * Looks up the key frame for the current start off the main thread, clamps it to 0 or more,
	 * and posts the result; the update is dropped if trimStart changed while the lookup ran.
	 */
	private final Thread trimThread = new Thread(new Runnable() {

		@Override
		public void run() {
			final int start = trimStart;
			final int snapped = Math.max(0, Tools.getVideoKeyFrameTime(videoPath, start,
					Tools.ExportMode.mode_closer));
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (trimStart != start) {
						return;
					}
					trimStart = snapped;
					if (trimStart > trimEnd) {
						trimEnd = trimStart;
					}
					startTimeText.setText(SystemUtility
							.getTimeMinSecFormt((int) (trimStart)));
					endTimeText.setText(SystemUtility
							.getTimeMinSecFormt((int) (trimEnd)));
					durationText.setText(SystemUtility
							.getTimeMinSecFormt((int) (trimEnd - trimStart)));
					trimSeekBar.setRange(trimStart, trimEnd, duration);
				}
			});
		}
	});

	/**
	 * Both surfaces get their callbacks here; only the one setupVideoView makes visible goes on to
	 * create a player.
	 */
	protected void initSurfaces() {
		vlcSurfaceView = (SurfaceView) findViewById(R.id.player_surface_vlc);
		vlcSurfaceHolder = vlcSurfaceView.getHolder();
		vlcSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
		vlcSurfaceHolder.addCallback(vlcCallback);
		vlcSurfaceView.setOnTouchListener(this);

		defSurfaceView = (SurfaceView) findViewById(R.id.player_surface_def);
		defSurfaceView.setOnTouchListener(this);
		defSurfaceHolder = defSurfaceView.getHolder();
		defSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		defSurfaceHolder.addCallback(defCallback);
	}

	/**
	 * An ACTION_VIEW intent plays its data string as a one-item playlist; otherwise "selected" and
	 * "playlist" extras are used, and an empty result finishes the activity.
	 */
	protected void parseIntent() {
		Intent intent = getIntent();

		String action = intent.getAction();
		if (null != action && action.equals(Intent.ACTION_VIEW)) {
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

		if (null == playlist || 0 == playlist.size()) {

			finish();

		}
		return;
	}

	/**
	 * Handler on the main thread that decodes the numeric codes posted by the player callbacks and
	 * the timer.
	 */
	protected void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				case 10:
					trimSeekBar.invalidate();
					break;
				// 16387 comes from onError: a toast is shown and the activity closes.
				case 16387:
					ToastUtil.showTextWithGravity(getResources().getString(R.string.openvideo_error), -1, Toast.LENGTH_LONG);

					finish();

					return;
				case 16385:
					break;
				// 16386 comes from onCompletion and returns the UI and player to the trim start.
				case 16386: {

					playButton
							.setBackgroundResource(R.drawable.btn_preview_play_select);
					durationText.setText(SystemUtility
							.getTimeMinSecFormt((int) (trimEnd - trimStart)));

					if (player != null) {
						player.seekTo(trimStart);
					}
					trimSeekBar.setProgress(0);
					trimSeekBar.setTriming(true);
				}
					break;
				// 16389 comes from onPrepared with the duration in arg2; the first valid duration
				// starts thumbnail loading, fills an unset trimEnd and sets the seek bar range.
				case 16389: {
					if (isDefPlayer(msg.obj) || isVlcPlayer(msg.obj)) {
						playerReady = true;

					}

					int videoDuration = msg.arg2;

					if (duration <= 0 && videoDuration > 0) {
						trimSeekBar.startLoadingFrames(videoDuration, handler);
						duration = videoDuration;
						if (trimEnd == 0) {
							trimEnd = duration;
						}

						if (!durationShown) {

							endTimeText.setText(SystemUtility
									.getTimeMinSecFormt(duration));
							durationShown = true;
						}

						durationText.setText(SystemUtility
								.getTimeMinSecFormt(duration));

						trimSeekBar.setRange(trimStart, trimEnd, duration);
					}
					// A start kept from before (e.g. after returning from preview) is restored on
					// the new player.
					if (trimStart > 0 && player != null) {
						player.seekTo(trimStart);
					}
					startPlaybackIfReady();
					isPlaying = Boolean.TRUE;
					trimSeekBar.setTriming(false);
				}
					break;
				// 16391 comes from a video size change; the surface is chosen by the player's
				// class.
				case 16391: {
					AbsMediaPlayer mMediaPlayer = (AbsMediaPlayer) msg.obj;

					SurfaceView vidSurface = isDefPlayer(mMediaPlayer) ? defSurfaceView
							: vlcSurfaceView;

					adjustSurfaceSize(mMediaPlayer, vidSurface, videoSizeMode);

				}
					break;

				// 16390 is the timer tick; progress is (current - start) / (end - start), e.g.
				// 3000 within 2000 to 6000 gives 0.25.
				case 16390: {
					if (!durationShown) {

						endTimeText.setText(SystemUtility
								.getTimeMinSecFormt(duration));
						trimSeekBar.setRange(trimStart, trimEnd, duration);
						durationShown = true;
					}

					if (currentPosition - trimStart >= 0
							&& trimEnd - trimStart > 0) {

						if (!userSeeking) {
							durationText.setText(SystemUtility
									.getTimeMinSecFormt(currentPosition));
						}

						float progress = ((float) (currentPosition - trimStart))
								/ (trimEnd - trimStart);
						trimSeekBar.setProgress(progress);
					}

					// obj is true when the tick stopped playback at the trim end.
					boolean isEnd = (Boolean) msg.obj;
					if (isEnd) {
						trimSeekBar.setTriming(true);
						trimSeekBar.setProgress(0);

						playButton
								.setBackgroundResource(R.drawable.btn_preview_play_select);
						durationText.setText(SystemUtility
								.getTimeMinSecFormt((int) (trimEnd - trimStart)));
					}
					// Consumes the flag set on prepare, stopping the auto-started playback at
					// trimStart.
					if (isPlaying) {

						isPlaying = Boolean.FALSE;

						playButton
								.setBackgroundResource(R.drawable.btn_preview_play_select);
						if (player != null) {
							player.pause();
							player.seekTo(trimStart);
						}

						if (resumeFromStop) {

							resumeFromStop = Boolean.FALSE;

							durationText.setText(SystemUtility
									.getTimeMinSecFormt((int) (trimEnd - trimStart)));

							if (currentPosition - trimStart >= 0
									&& trimEnd - trimStart > 0) {

								float progress = ((float) (currentPosition - trimStart))
										/ (trimEnd - trimStart);
								trimSeekBar.setProgress(progress);
							}

						} else {

							durationText.setText(SystemUtility
									.getTimeMinSecFormt((int) (0)));
							trimSeekBar.setProgress(0);
						}

						trimSeekBar.setTriming(true);
					}

				}
					break;
				default:
					break;

				}
				return;
			}

		};
	}

	public void setupListeners() {

	}

	/**
	 * Extensions .flv, .hlv, .m3u8, .mkv, .rm and .rmvb (case-insensitive, so "clip.MKV" matches)
	 * select the VLC surface; any other or no extension, or audio, selects the default one.
	 */
	protected void setupVideoView(String videopath, boolean isAudio) {

		boolean useDefPlayer = true;

		int lastDot = videopath.lastIndexOf('.');
		if (-1 != lastDot) {
			String formatStr = videopath.substring(lastDot).toLowerCase();

			if (formatStr.compareTo(".flv") == 0
					|| formatStr.compareTo(".hlv") == 0
					|| formatStr.compareTo(".m3u8") == 0
					|| formatStr.compareTo(".mkv") == 0
					|| formatStr.compareTo(".rm") == 0
					|| formatStr.compareTo(".rmvb") == 0) {
				useDefPlayer = false;
			}
		}

		if (isAudio) {

			useDefPlayer = true;
		}

		// Showing a surface lets its holder create it, which fires that surface's surfaceCreated
		// and prepares the player.
		defSurfaceView.setVisibility(useDefPlayer ? View.VISIBLE : View.GONE);
		vlcSurfaceView.setVisibility(useDefPlayer ? View.GONE : View.VISIBLE);
	}

	/**
	 * Starts playback only when the player is prepared and auto-start has not run yet for this
	 * cycle.
	 */
	protected void startPlaybackIfReady() {

		if (playbackStarted || !playerReady) {
			return;
		}

		if (null != player) {
			player.start();
			startPlayTimer();
			playbackStarted = true;

			playButton.setBackgroundResource(R.drawable.btn_preview_pause_select);
		}
	}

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
		// Returning true reports the error as handled; the handler then closes the activity.
		return true;
	}

	@Override
	public boolean onInfo(AbsMediaPlayer mp, int what, int extra) {
		Message msg = new Message();
		msg.obj = mp;
		// Code 16388 has no case in the handler, so info events have no effect.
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
		// The duration is read here and carried in arg2 for the prepare handler.
		msg.arg2 = mp.getDuration();
		handler.sendMessage(msg);

	}

	@Override
	public void onProgressUpdate(AbsMediaPlayer mp, int cur, int end) {

		Logger.info(LOG_TAG, "onProgressUpdate time:" + cur + " length:" + end);
	}

	@Override
	public void onVideoSizeChangedListener(AbsMediaPlayer mp, int width,
			int height) {
		Message msg = new Message();
		msg.obj = mp;
		msg.what = 16391;
		msg.arg1 = width;
		msg.arg2 = height;
		handler.sendMessage(msg);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onClick(View v) {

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

	/**
	 * Order matters: initViews finds trimSeekBar before init uses it, and the handler exists
	 * before surfaces are set up and player callbacks can post to it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Loads the native library before the key frame lookups used by the trim code.
		Tools.loadFfmpegLibrary();

		setContentView(R.layout.trim_select_clip_activity);

		instance = this;
		context = this;

		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;

		initViews();
		init();
		setupListeners();
		initHandler();
		parseIntent();
		if (null == playlist || 0 == playlist.size()) {
			finish();
			return;
		}
		initSurfaces();

		String uri = playlist.get(selectedIndex);
		Logger.info("cxs", "uri=" + uri);
		setupVideoView(uri, false);

	}

	@Override
	public void onResume() {
		super.onResume();
		WindowHelper.resetState(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		WindowHelper.clearCache(this);
	}

	/**
	 * Pauses without releasing; destroying the surface releases the player through the surface
	 * callbacks.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (player != null) {

			player.pause();
			trimSeekBar.setTriming(true);

		}
	}

	/**
	 * Rebuilds the player only when it was released; resumeFromStop keeps the seek bar position on
	 * the next tick.
	 */
	@Override
	protected void onRestart() {

		super.onRestart();
		if (player == null) {
			playbackStarted = false;

			resumeFromStop = Boolean.TRUE;
			initSurfaces();

			String uri = playlist.get(selectedIndex);
			Logger.info("cxs", "uri=" + uri);
			setupVideoView(uri, false);
		}
	}

	@Override
	protected void onDestroy() {
		// Frames, player, task and timer are freed inside one try so super.onDestroy still runs if
		// any step throws.
		try {
			if (trimSeekBar != null) {
				trimSeekBar.recycleFrames();
			}
			if (player != null) {
				player.stop();
				player.release();
				player = null;
			}
			if (timerTask != null) {
				timerTask.cancel();
				timerTask = null;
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
	public boolean onTouch(View view, MotionEvent event) {

		return false;
	}

	@Override
	public void onBackPressed() {

		Logger.info("-------------", "" + clipAdded);
		// With no clips added, back goes straight home; otherwise the user confirms in the save
		// dialog.
		if (!clipAdded) {
			VideoEditorApplication.goHome(this);
		} else {
			showSaveDialog();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Runs once: the storyboard gets the screen height minus title and tools bar, at least 25
		// px; e.g. 1920 - 168 - 1200 = 552.
		if (layoutPending) {
			layoutPending = false;

			int titleHeight = getResources().getDimensionPixelSize(
					R.dimen.actionbar_title_height);
			LinearLayout lbClipTools = (LinearLayout) findViewById(R.id.lb_clip_tools);
			int galleryHeight = VideoEditorApplication.screenHeight
					- titleHeight
					- lbClipTools.getHeight();

			if (galleryHeight < 25) {
				galleryHeight = 25;
			}

			final int h = galleryHeight;

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, h);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			storyBoardView.setAllowLayout(true);
			storyBoardView.setLayoutParams(layoutParams);
			storyBoardView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_trim_select_activity, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			onBackPressed();
		}else if (id == R.id.action_preview) {
			WindowHelper.reportEvent(context, "Ultracut_click_preview");
			// Preview needs at least one clip; the player is released first, and request code 2
			// makes onActivityResult rebuild it on return.
			if(clipList.size() == 0){
				ToastUtil.showTextWithGravity(context.getResources().getString(R.string.no_add_video_trim_clip_toast), -1, Toast.LENGTH_LONG);
				return true;
			}
			try {
				if (player != null) {
					if (player.isPlaying()) {
						player.pause();
					}
					player.stop();
					player.release();
					player = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			VideoEditorApplication.clipTrims = clipList;
			Intent intent = new Intent(context,
					TrimMultiClipPreviewActivity.class);
			ArrayList<String> select_paths = new ArrayList<String>();
			select_paths.add(videoPath);
			intent.putExtra("editor_type", editorType);
			intent.putExtra("selected", 0);
			intent.putExtra("playlist", select_paths);
			intent.putExtra("name", videoName);
			intent.putExtra(PATH_KEY, videoPath);
			intent.putExtra("clipList", clipList);
			startActivityForResult(intent, 2);
			// Cleared so the rebuilt player starts automatically once prepared.
			playbackStarted = false;
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDeleteClip(MediaClipTrim trimClip) {
	}
}
