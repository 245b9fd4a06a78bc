/*
 * Runs screen recording as an Android service: it captures the display through a MediaProjection,
 * feeds it to a ScreenRecorder, and finalizes, registers and reports each finished video. A
 * "start_record" command builds the projection from the intent's result code and data.
 * prepareRecorder then derives the video and audio configs, opens the output (a pending MediaStore
 * row on Q+ for shared storage, otherwise a file path) and sets the watermark, rotation and
 * encoder listener. scheduleRecording starts capture after the countdown. The encoder's release
 * callback is the only route to onRecordFinished and stopRecorder(true), which do the saving,
 * counting, analytics and finish screen. The recorder, main-looper handler, static projection and
 * the activity's static start/stop times are shared across these paths.
 */
package com.obsavel.videoeditor.windowmanager;

import event.EventListener;
import event.EventMessage;

import io.reactivex.Observable;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaCodecInfo;
import android.media.SoundPool;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Range;
import android.view.Surface;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.dravelor.recorder.editor.R;
import com.obsavel.enjoystatisticssdk.EnjoyStaInternal;
import com.obsavel.videoeditor.activity.RecordFinishActivity;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.tool.DensityUtil;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;

import io.reactivex.disposables.Disposable;

import analytics.AnalyticsTracker;

import vip.ActivityUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import util.ForegroundUtil;

import app.util.ClickThrottle;
import app.util.DialogUtils;
import app.util.ExportTypeUtil;
import util.FileUtil;
import app.util.OrientationDetector;
import app.util.PermissionUtils;

import app.prefs2.UserInfoPrefs;

import org.greenrobot.eventbus.EventBus;
import org.melvetor.danmaku.helper.SystemUtility;

import model.MediaItem;

import record.UpdateRecordEvent;

import app.media.cache.ImageLoader;

import io.reactivex.schedulers.Schedulers;

import counter.CounterEvent;

import app.encoder.AudioVideoEncoder;
import app.encoder.ScreenRecorder;

import app.audiomix.FileManager;

/**
 * Listens on the app event bus (codes 109, 200, 201 and 202 are acted on in onEvent) and on the
 * accelerometer for shake-to-stop.
 */
public class StartRecorderService extends Service implements EventListener, SensorEventListener {

	private static final String TAG = StartRecorderService.class.getSimpleName();
	private ScreenStateReceiver screenReceiver;
	private PauseStateReceiver pauseReceiver;


	/**
	 * Built in prepareRecorder as "yyyyMMdd-HHmmss-<width>x<height>.mp4". saveRecordToDb reads it
	 * to rebuild the path inside the recording directory.
	 */
	private String fileName;
	private File outputFile;
	/**
	 * Set only on Q+ when recording goes to shared storage. onRecordFinished either clears its
	 * IS_PENDING flag or deletes the row.
	 */
	private Uri mediaUri;
	/**
	 * Null whenever no recording is live. Both stopRecorder and the encoder's onRelease clear it,
	 * so every other user checks it for null first.
	 */
	private ScreenRecorder recorder = null;
	/**
	 * Holds Surface.ROTATION_0 (0) or ROTATION_90 (1), chosen in createVideoConfig.
	 * prepareRecorder compares it with the raw 0 and 1, and onEvent compares it with the
	 * constants.
	 */
	private int orientation = 0;
	private VideoConfig videoConfig;
	private AudioConfig audioConfig;



	/**
	 * Bound to the main looper in onCreate and nulled in onDestroy. Posts from other paths check
	 * it for null, except the one in scheduleRecording.
	 */
	private volatile RecorderHandler handler;

	public static MediaProjection getProjection() {
		return projection;
	}

	/**
	 * Static so other classes can reach it through getProjection. It is replaced on each
	 * "start_record" and dropped in onDestroy.
	 */
	private static MediaProjection projection;

	private SoundPool soundPool;
	/**
	 * Self reference set in onCreate; it is only used to look up the vibrator.
	 */
	private StartRecorderService service;
	private SensorManager sensorManager;
	private Sensor sensor;
	Vibrator vibrator;

	private Disposable disposable;


	/**
	 * Compared against 100 * 1024 * 1024 = 104,857,600, so the check treats the returned value as
	 * bytes.
	 */
	private long freeSpace;

	/**
	 * Message 1 reposts lowStorageChecker, and the checker sends message 1 again 5000 ms later.
	 * Together they form a 5 s loop that ends only when removeCallbacksAndMessages runs or the
	 * handler is nulled.
	 */
	private final class RecorderHandler extends Handler {
		public RecorderHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				post(lowStorageChecker);
			}
		}
	}

	/**
	 * Returns true when audio capture is off in prefs. When it is on, either RECORD_AUDIO or the
	 * whole media permission set is enough.
	 */
	private boolean hasAudioPermission() {
		if (AppPrefs.isVideoAudio(this)) {
			PermissionUtils permissionUtils = PermissionUtils.INSTANCE;
			return permissionUtils.hasPermissions(Manifest.permission.RECORD_AUDIO) ||
					permissionUtils.hasPermissions(permissionUtils.getMediaPermissions().toArray(new String[0]));
		}
		return true;
	}


	/**
	 * Fires every 5 s but does the actual storage query at most once per 30 s. Because
	 * lastStorageCheck starts at 0, the first run (1 s after start) always checks. Below 100 MiB
	 * it stops the recorder without saving and shows the toast 2.5 s later.
	 */
	private Runnable lowStorageChecker = new Runnable() {
		private void showLowStorageToast() {
			if (getApplicationContext() != null) {
				Toast.makeText(getApplicationContext(), getString(R.string.string_low_storage_text), Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		public void run() {
			if (handler != null) {
				handler.sendEmptyMessageDelayed(1, 5000);
			}
			if (System.currentTimeMillis() - lastStorageCheck > 30000) {
				freeSpace = StartRecorderBackgroundActivity.getAvailableStorage(getApplicationContext());
				if (freeSpace < 100 * 1024 * 1024) {
					AnalyticsTracker.forContext(getApplicationContext()).logAction("TOAST_NO_SPACE_SECOND",
							"录制过程中空间不足弹出toast");
					stopRecorder(false);
					if (handler != null) {
						handler.postDelayed(() -> showLowStorageToast(), 2500);
					}
				}
				lastStorageCheck = System.currentTimeMillis();
			}
		}
	};


	/**
	 * Runs inside an Rx map on the io scheduler so listener registration happens off the main
	 * thread. The integer is passed through unchanged only to give the chain a value.
	 */
	private Integer registerSensor(Integer integer) throws Exception {
		sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
		return integer;
	}

	private long lastStorageCheck = 0;

	/**
	 * Called from the countdown post in scheduleRecording. It also marks recording active for
	 * ForegroundUtil, refreshes the notification, announces the state on EventBus and starts the
	 * storage loop 1 s later.
	 */
	private void startRecording() {
		if (recorder != null) {
			recorder.startRecording();
		}
		// The receiver is created once and reused. Its filter has no actions added before
		// registration.
		if (pauseReceiver == null) pauseReceiver = new PauseStateReceiver();
		IntentFilter commandFilter = new IntentFilter();
		registerReceiver(pauseReceiver, commandFilter);

		ForegroundUtil.setRecordingActive(getApplicationContext(), true);
		ForegroundNotifier.updateNotificationForeground(getApplicationContext(), false);
		EventBus.getDefault().post(new UpdateRecordEvent(true));


		if (handler != null && lowStorageChecker != null) {
			handler.postDelayed(lowStorageChecker, 1000);
		}

	}



	/**
	 * Runs on the background thread started by stopRecorder(true). Analytics are reported only
	 * when saveRecordToDb returns a path, but the refresh broadcast is always sent.
	 */
	private void onRecordSaved() {
		String recordPath = saveRecordToDb();
		if (!TextUtils.isEmpty(recordPath)) {
			reportRecordSuccess(recordPath);
		}
		sendBroadcast(new Intent("videoDbRefresh"));
	}

	private static void dismissDialog(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	/**
	 * Pauses the recorder and flips the pause state: through the bubble view when it exists, or
	 * directly on FloatWindowManager.isRecording otherwise. The notification is then redrawn from
	 * the resulting flag.
	 */
	private void togglePause(Context context) {
		if (recorder != null)
			recorder.pauseRecording();
		if (FloatWindowManager.bubbleView != null)
			FloatWindowManager.bubbleView.flipRecordingState();
		else FloatWindowManager.isRecording = !FloatWindowManager.isRecording;
		ForegroundNotifier.updateNotificationForeground(context, FloatWindowManager.isRecording);
	}



	/**
	 * Receives screen off/on, unlock and the package-scoped ".capture" action; onDestroy
	 * unregisters it.
	 */
	private void registerScreenReceiver() {
		screenReceiver = new ScreenStateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		filter.addAction(getPackageName() + ".capture");
		registerReceiver(screenReceiver, filter);
	}


	/**
	 * Runs when a recording is saved. Resolution index 0 also resets the "record_1080p_float"
	 * pref, and the resolution is reselected against the best AVC encoder for the stored
	 * orientation.
	 */
	private void initVideoSettings() {
		EventBus.getDefault().post(new CounterEvent());

		AppPrefs.putBooleanToPrefs(this, "VideoEditor", "personalize_watermark_once", false);


		if (AppPrefs.getVideoResolution(this, 1) == 0) {
			AppPrefs.savePreferenceInt(this, "record_1080p_float", 0);
		}

		VideoRecordUtils.selectRecordResolution(this, AppPrefs.getVideoOrientation(this, 2),
				VideoRecordUtils.findBestAvcCodec(VideoRecordUtils.getEncodersForType("video/avc"), null));
	}

	/**
	 * Builds a MediaItem for the new recording and hands it to RecordFileRemover. Returns the full
	 * source path, or null when the ffmpeg library cannot load; in that case the service also
	 * stops itself.
	 */
	private String saveRecordToDb() {
		String sourcePath = StartRecorderBackgroundActivity.getRecordingDir(getApplicationContext()) + "/" + fileName;

		MediaItem entity = new MediaItem();
		entity.setFilePath(fileName);
		entity.setTitle(sourcePath);
		entity.setSourceUrl("" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()));

		try {
			Tools.loadFfmpegLibrary();
		} catch (UnsatisfiedLinkError e) {
			Logger.error(TAG, e.toString());
			ToastUtil.showTextWithDuration("Can not load library !", Toast.LENGTH_LONG);
			stopSelf();
			return null;
		}
		// Index 3 is divided by 1000 and bucketed in seconds, so it is handled as milliseconds.
		// For example, 45000 gives 45 and the RECORD_SUCCESS_30_60S bucket.
		int[] videoInfo = Tools.getVideoInfo(sourcePath);
		Logger.error(TAG, "orT:" + videoInfo[3]);
		String t = SystemUtility.getTimeMinSecNoMilliFormt(videoInfo[3]);

		Logger.error(TAG, "t:" + t);
		int duration = videoInfo[3] / 1000;
		Logger.error(TAG, "t/1000:" + duration);
		UserInfoPrefs.setLatestVideoDuration(StartRecorderService.this, duration);
		if (duration <= 30) {
			AnalyticsTracker.forContext(getApplicationContext()).logAction("RECORD_SUCCESS_0_30S", StartRecorderService.TAG);
		} else if (duration <= 60) {
			AnalyticsTracker.forContext(getApplicationContext()).logAction("RECORD_SUCCESS_30_60S", StartRecorderService.TAG);
		} else if (duration <= 600) {
			AnalyticsTracker.forContext(getApplicationContext()).logAction("RECORD_SUCCESS_60_10MIN", StartRecorderService.TAG);
		} else if (duration <= 1800) {
			AnalyticsTracker.forContext(getApplicationContext()).logAction("RECORD_SUCCESS_10_30MIN", StartRecorderService.TAG);
		} else {
			AnalyticsTracker.forContext(getApplicationContext()).logAction("RECORD_SUCCESS_30MIN_MORE", StartRecorderService.TAG);
		}
		entity.setThumbnailPath(t);
		entity.setWidth(0);
		entity.setHeight(0);
		entity.setLocalPath(FileUtil.getFileTitle(sourcePath));
		// A content Uri exists only for recordings written through MediaStore, so only those get
		// the uri field.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && mediaUri != null) {
			entity.uri = this.mediaUri.toString();
		}
		new RecordFileRemover(getApplicationContext()).addRecord(entity);

		return sourcePath;
	}


	/**
	 * Inserts a MediaStore Files row only when no row already has this DATA path, then always
	 * broadcasts a scan request for the file. Names containing "mp4" are typed video/mp4 and all
	 * others image/png. Dates are stored in seconds, from lastModified / 1000.
	 */
	@SuppressLint("CheckResult")
	public static void scanMediaFile(Context context, File file) {
		if (context != null && file != null) {
			String filepath = file.getAbsolutePath();
			try (Cursor cursor = context.getContentResolver().query(
						MediaStore.Files.getContentUri("external"),
						new String[]{MediaStore.Files.FileColumns.DATA},
						MediaStore.Files.FileColumns.DATA + "=?",
						new String[]{filepath}, null)) {
				if (cursor == null || cursor.getCount() <= 0) {
					ContentValues values = new ContentValues();
					String fileName = file.getName();
					values.put(MediaStore.Files.FileColumns.DATA, filepath);
					values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, fileName);
					values.put("album", FileManager.appFolderName);
					values.put(MediaStore.Files.FileColumns.MIME_TYPE, fileName.contains("mp4") ? "video/mp4" : "image/png");
					values.put(MediaStore.Files.FileColumns.SIZE, file.length());
					values.put(MediaStore.Files.FileColumns.DATE_MODIFIED, file.lastModified() / 1000);
					values.put(MediaStore.Files.FileColumns.DATE_ADDED, file.lastModified() / 1000);
					logging.Logger.log(context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values));
				}
			} catch (Exception e) {
				e.printStackTrace();
				logging.Logger.log(e);
			}
			Intent mediaIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri contentUri = Uri.fromFile(file);
			mediaIntent.setData(contentUri);
			context.sendBroadcast(mediaIntent);
		}
	}

	/**
	 * Shows the small floating window when overlays are allowed, or unconditionally below Android
	 * M, where no runtime overlay check exists.
	 */
	private void checkOverlayPermission() {
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (Settings.canDrawOverlays(getApplicationContext())) {
				FloatWindowManager.showSmallWindow(getApplicationContext(), false);
			}
		} else {
			FloatWindowManager.showSmallWindow(getApplicationContext(), false);
		}
	}


	private void ensureNotification() {
		ForegroundNotifier.startForegroundNotification(this);
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service context
	 * rather than an activity.
	 */
	private void openFinishActivity(boolean isGIF, String path, Uri uri) {
		Intent intent = new Intent(getApplicationContext(), RecordFinishActivity.class);
		intent.putExtra("isGIF", isGIF);
		intent.putExtra("path", path);
		intent.putExtra("uri", uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);

		logging.Logger.log("launch");
	}


	/**
	 * Picks the start delay from the countdown pref: 0 gives 100 ms, 1 gives 4000, 2 gives 6000
	 * and 3 gives 11000. Any other value keeps 100 ms. Nonzero countdowns swap the small window
	 * for the center window; with no countdown, the small window is shown only when the
	 * float-window pref is off.
	 */
	private void scheduleRecording() {
		Logger.info("new", "startRecorder is passed!");
		if (recorder == null) return;
		long delayTime = 100;
		if (AppPrefs.getVideoCountdown(getApplicationContext(), 1) == 0) {
			if (!AppPrefs.isVideoFloatWindow(getApplicationContext())) {
				FloatWindowManager.showSmallWindow(getApplicationContext(), false);
			}
		} else {
			if (AppPrefs.getVideoCountdown(getApplicationContext(), 1) == 1) {
				delayTime = 4000;
				FloatWindowManager.showCenterWindow(getApplicationContext());
				FloatWindowManager.hideSmallWindow(getApplicationContext());
			} else if (AppPrefs.getVideoCountdown(getApplicationContext(), 1) == 2) {
				delayTime = 6000;
				FloatWindowManager.showCenterWindow(getApplicationContext());
				FloatWindowManager.hideSmallWindow(getApplicationContext());
			} else if (AppPrefs.getVideoCountdown(getApplicationContext(), 1) == 3) {
				delayTime = 11000;
				FloatWindowManager.showCenterWindow(getApplicationContext());
				FloatWindowManager.hideSmallWindow(getApplicationContext());
			}
		}

		// On Q+ this marks the app's own audio as capturable by all apps, so internal-audio
		// capture can include it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			if (audioManager != null) {
				audioManager.setAllowedCapturePolicy(AudioAttributes.ALLOW_CAPTURE_BY_ALL);
			}
		}
		handler.postDelayed(() -> startRecording(), delayTime);
	}


	/**
	 * With save false it only stops and clears the recorder; the foreground state, handler loop
	 * and flags are left untouched. Save true is reached only from onRecordFinished and does the
	 * full wrap-up: counters, database entry, finish screen, the no-voice tip and analytics.
	 */
	private void stopRecorder(boolean save) {
		Logger.info("new", "stopRecorder is passed!");
		if (recorder != null) {
			recorder.stopRecording();
			recorder = null;
		}
		if (!save) {
			return;
		}
		initVideoSettings();

		ForegroundUtil.setRecordingActive(getApplicationContext(), false);
		ForegroundNotifier.stopForegroundNotification(this);
		EventBus.getDefault().post(new UpdateRecordEvent(false));
		// Clearing all callbacks here is what ends the 5 s storage loop and any pending countdown
		// start.
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
		FloatWindowManager.isRecording = false;
		// Keeps a per-day recording count keyed by day of year. For example, a stored day of 41
		// with today at 42 resets the count to 1 and stores 42, while a match on the same day adds
		// one.
		int videoDate = AppPrefs.getCurrentVideoDate(getApplicationContext());
		int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		AppPrefs.setVideoCountFlag(this, true);
		if (videoDate != day) {
			AppPrefs.setVideoCount(this, 1);
			AppPrefs.setCurrentVideoDate(this, day);
		} else {
			int videoCount = AppPrefs.getVideoCount(this) + 1;
			AppPrefs.setVideoCount(this, videoCount);
		}

		// The database save loads native code and probes the file, so it runs off the main thread.
		// The finish screen opens without waiting for it.
		new Thread(() -> onRecordSaved()).start();

		openFinishActivity(false, outputFile.getAbsolutePath(), mediaUri);

		int audioSources = AppPrefs.getPreferenceIntOrDefault(this, "audio_sources", 0);
		boolean isRecordAudio = AppPrefs.isVideoAudio(this);
		boolean isExportAvailable = AppPrefs.getCurrentVideoDate(this) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR) &&
				AppPrefs.isVideoCountFlag(this) && ExportTypeUtil.isValidExportType(AppPrefs.getVideoCount(this));
		// The tip shows only when export is unavailable, audio capture was on and the encoder set
		// no hasVoice. Q+ with audio source 1 gets the internal-audio tip and source 0 the
		// external one; any other combination shows nothing.
		if (!isExportAvailable && isRecordAudio && !AudioVideoEncoder.hasVoice) {
			int tipId = -1;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
					audioSources == 1) {

				tipId = R.string.internal_no_voice_tip;
			} else if (audioSources == 0) {
				tipId = R.string.external_no_voice_tip;
			}
			if (tipId != -1) {
				AlertDialog dialog = new AlertDialog.Builder(this, R.style.MyAlertDialog)
						.setMessage(tipId)
						.setPositiveButton(R.string.got_it, (dialog1, which) -> {
							dismissDialog(dialog1, which);
						})
						.create();
				// A service has no activity window, so the dialog needs the overlay window type to
				// be shown at all.
				DialogUtils.applyOverlayWindowType(dialog);
				dialog.show();
			}
		}
		// Reset so the next recording starts with no voice detected.
		AudioVideoEncoder.hasVoice = false;

		WindowHelper.reportEvent(getApplicationContext(), "FLOAT_EXPORT_SHOW");
		AnalyticsTracker.forContext(getApplicationContext()).logAction("FLOAT_EXPORT_SHOW", StartRecorderService.TAG);
		boolean isCameraUsed = ForegroundUtil.isCameraUsed();
		AnalyticsTracker.forContext(getApplicationContext())
				.logAction(isCameraUsed
						? "RECORD_SUCCESS_WITHCAMERA" : "RECORD_SUCCESS_NOCAMERA",
						StartRecorderService.TAG);
		ForegroundUtil.setCameraUsed(false);

		boolean waterFlag = AppPrefs.getWaterFlag(this,
				UserInfoPrefs.getWatermarks(this));
		AnalyticsTracker.forContext(getApplicationContext())
				.logAction(waterFlag
						? "RECORD_SUCCESS_WATERMARK" : "RECORD_SUCCESS_NOWATERMARK",
						StartRecorderService.TAG);
		if (AppPrefs.isStopByShakePhone(getApplicationContext())) {
			AppPrefs.setStopByShakePhone(getApplicationContext(), false);
			AnalyticsTracker.forContext(getApplicationContext())
					.logAction("RECORD_BYSHAKE_SUCCESS", "摇动手机录制成功");
		}
		// These statics were filled by updateRecordDuration during this recording. Zeroing them
		// lets the next recording capture its own first timestamp.
		StartRecorderBackgroundActivity.lastStopTime = 0L;
		StartRecorderBackgroundActivity.lastStartTime = 0L;
		EnjoyStaInternal.getInstance().eventReportNormal("ALL_RECORD_SUCCESS");
	}

	/**
	 * Sends one RECORD_SUCCESS event with labelled duration, orientation, audio, fps, quality and
	 * resolution. Duration is bucketed in milliseconds; for example, 420000 (7 min) becomes
	 * "5-10", and a value of 0 or below leaves it "". Unknown pref indices map to "".
	 */
	private void reportRecordSuccess(String recordPath) {
		HashMap<String, String> recordMap = new HashMap<>();
		int duration = Tools.getVideoInfo(recordPath)[3];
		String durationS = "";
		if (duration > 0 && duration <= 5 * 60 * 1000) {
			durationS = "0-5";
		} else if (duration > 5 * 60 * 1000 && duration <= 10 * 60 * 1000) {
			durationS = "5-10";
		} else if (duration > 10 * 60 * 1000 && duration <= 15 * 60 * 1000) {
			durationS = "10-15";
		} else if (duration > 15 * 60 * 1000 && duration <= 20 * 60 * 1000) {
			durationS = "15-20";
		} else if (duration > 20 * 60 * 1000 && duration <= 30 * 60 * 1000) {
			durationS = "20-30";
		} else if (duration > 30 * 60 * 1000 && duration <= 60 * 60 * 1000) {
			durationS = "30-60";
		} else if (duration > 60 * 60 * 1000) {
			durationS = "60above";
		}
		recordMap.put("Duration", durationS);

		recordMap.put("Orientation", AppPrefs.getVideoOrientation(getApplicationContext(),
				2) == 2 ?
				"portait" : "landscape");
		recordMap.put("Audio", AppPrefs.isVideoAudio(getApplicationContext()) ?
				"audio" : "noaudio");
		recordMap.put("FPS", AppPrefs.getVideoFps(getApplicationContext(), 3) == 0 ?
				"60" : AppPrefs.getVideoFps(getApplicationContext(), 3) == 1 ?
				"50" : AppPrefs.getVideoFps(getApplicationContext(), 3) == 2 ?
				"40" : AppPrefs.getVideoFps(getApplicationContext(), 3) == 3 ?
				"30" : AppPrefs.getVideoFps(getApplicationContext(), 3) == 4 ?
				"25" : AppPrefs.getVideoFps(getApplicationContext(), 3) == 5 ?
				"15" : "");
		recordMap.put("Quality", AppPrefs.getVideoQuality(getApplicationContext(), 2) == 0 ?
				"12" : AppPrefs.getVideoQuality(getApplicationContext(), 2) == 1 ?
				"8" : AppPrefs.getVideoQuality(getApplicationContext(), 2) == 2 ?
				"5" : AppPrefs.getVideoQuality(getApplicationContext(), 2) == 3 ?
				"4" : AppPrefs.getVideoQuality(getApplicationContext(), 2) == 4 ?
				"3" : AppPrefs.getVideoQuality(getApplicationContext(), 2) == 5 ?
				"2" : AppPrefs.getVideoQuality(getApplicationContext(), 2) == 6 ?
				"1.5" : AppPrefs.getVideoQuality(getApplicationContext(), 2) == 7 ?
				"1" : "");
		String s = "";
		if (AppPrefs.getVideoResolution(getApplicationContext(), 1) == 0) {
			s = "1080";
		} else if (AppPrefs.getVideoResolution(getApplicationContext(), 1) == 1) {
			s = "720";
		} else if (AppPrefs.getVideoResolution(getApplicationContext(), 1) == 2) {
			s = "480";
		} else if (AppPrefs.getVideoResolution(getApplicationContext(), 1) == 3) {
			s = "360";
		} else if (AppPrefs.getVideoResolution(getApplicationContext(), 1) == 4) {
			s = "240";
		}
		recordMap.put("resolution", s);
		WindowHelper.reportEventWithParams(getApplicationContext(), "RECORD_SUCCESS", recordMap);
		AnalyticsTracker.forContext(getApplicationContext()).logAction("RECORD_SUCCESS", StartRecorderService.TAG);
		int sources = AppPrefs.getPreferenceIntOrDefault(this, "audio_sources", 0);
		if (sources == 1) {
			AnalyticsTracker.forContext(getApplicationContext()).logAction("AUDIO_INTERNAL_SUCCESS",
					StartRecorderService.TAG);
		}
	}

	/**
	 * Cancels the start: shows the toast, stops any recorder without saving and restores the small
	 * window.
	 */
	private void onPermissionDenied() {
		ToastUtil.showTextWithDuration("Permission denied! Screen recorder is cancel", Toast.LENGTH_SHORT);
		stopRecorder(false);
		FloatWindowManager.showSmallWindow(this, false);
	}

	/**
	 * Maps the resolution index to a portrait base size, with 720x1280 for unknown indices. A
	 * nonzero stored width/height ratio overrides the height; for example, w 720 with ratio 0.5
	 * gives h 1440. The height is then forced even. scale is taken from the base width before any
	 * of this, so 720 gives about 0.6667.
	 */
	private VideoConfig createVideoConfig() {
		final int resolution = AppPrefs.getVideoResolution(getApplicationContext(), 1);
		int w = 720, h = 1280;
		switch (resolution) {
			case 0:
				w = 1080;
				h = 1920;
				break;
			case 1:
				w = 720;
				h = 1280;
				break;
			case 2:
				w = 480;
				h = 720;
				break;
			case 3:
				w = 360;
				h = 480;
				break;
			case 4:
				w = 240;
				h = 360;
				break;
		}
		float scale = (float) w/1080f;
		if (UserInfoPrefs.getWidthHeightScale(getApplicationContext()) != 0) {
			h = (int) (w / UserInfoPrefs.getWidthHeightScale(getApplicationContext()));
		}
		if ((h & 1) == 1) {
			h--;
		}

		// A one-element array lets findBestAvcCodec return the chosen encoder name alongside the
		// capabilities.
		final String[] codecName = new String[1];
		MediaCodecInfo.VideoCapabilities videoCapabilities = VideoRecordUtils.findBestAvcCodec(
				VideoRecordUtils.getEncodersForType("video/avc"), codecName);
		Range<Integer> supportedHeights = videoCapabilities.getSupportedHeights();
		Range<Integer> supportedWidths = videoCapabilities.getSupportedWidths();
		// Diagnostic logging only; any failure while querying the ranges is swallowed.
		try {
			Logger.info(TAG, "support H:" + supportedHeights.getLower() + "~" + supportedHeights.getUpper());
			Logger.info(TAG, "support W:" + supportedWidths.getLower() + "~" + supportedWidths.getUpper());
			Logger.info(TAG, "the height for supporting W:" + w + " is: " + videoCapabilities.getSupportedHeightsFor(w));
			Logger.info(TAG, "the width for supporting H:" + h + " is: " + videoCapabilities.getSupportedWidthsFor(h));
		} catch (Throwable e) {
			e.printStackTrace();
		}


		// the longer side becomes the width, aligned to the encoder's requirements
		int maxVideoWidth = Math.max(w, h);
		h = Math.min(w, h);
		// Alignment rounds the width down. For example, a longest side of 1450 with alignment 16
		// becomes 16 * 90 = 1440.
		w = videoCapabilities.getWidthAlignment() * (maxVideoWidth / videoCapabilities.getWidthAlignment());

		if (w < supportedWidths.getLower()) {
			w = supportedWidths.getLower();
		}
		// When the width is capped, the height is recomputed from the stored ratio instead of
		// being kept.
		if (w > supportedWidths.getUpper()) {
			w = supportedWidths.getUpper();
			h = (int) (w * UserInfoPrefs.getWidthHeightScale(getApplicationContext()));
		}
		// The height is aligned down and then clamped into the encoder's supported range.
		h = videoCapabilities.getHeightAlignment() * (h / videoCapabilities.getHeightAlignment());
		if (h < supportedHeights.getLower()) {
			h = supportedHeights.getLower();
		}
		if (h > supportedHeights.getUpper()) {
			h = supportedHeights.getUpper();
		}
		// Rotate pref 0 forces portrait (swaps to w < h, ROTATION_0), 1 keeps landscape
		// (ROTATION_90), and 2 follows the device's current orientation. Other values leave both
		// the dimensions and this.orientation unchanged.
		final int rotate = AppPrefs.getVideoOrientation(getApplicationContext(), 2);
		int temp = 0;
		if (rotate == 0) {
			temp = h;
			h = w;
			w = temp;
			this.orientation = Surface.ROTATION_0;
		} else if (rotate == 1) {
			this.orientation = Surface.ROTATION_90;
		} else if (rotate == 2) {
			if (!OrientationDetector.isLandscape(this)) {
				temp = h;
				h = w;
				w = temp;
				this.orientation = Surface.ROTATION_0;
			} else {
				this.orientation = Surface.ROTATION_90;
			}
		}
		Logger.info("defaultWidth", "width =" + w + "  height =" + h + "===" + (h & 1) + "===" + ((h + 1) & 1));

		final int bitRate;
		// The quality index selects kbps: 0 gives 12000, down to 7 giving 1000, and unknown gives
		// 0. The return multiplies by 1000, so index 0 yields 12,000,000.
		final int qualityValue = AppPrefs.getVideoQuality(getApplicationContext(), 5);
		if (qualityValue == 0) {
			bitRate = 12000;
		} else if (qualityValue == 1) {
			bitRate = 8000;
		} else if (qualityValue == 2) {
			bitRate = 5000;
		} else if (qualityValue == 3) {
			bitRate = 4000;
		} else if (qualityValue == 4) {
			bitRate = 3000;
		} else if (qualityValue == 5) {
			bitRate = 2000;
		} else if (qualityValue == 6) {
			bitRate = 1500;
		} else if (qualityValue == 7) {
			bitRate = 1000;
		} else {
			bitRate = 0;
		}

		final int frameRate;
		// The fps index selects 60, 50, 40, 30, 25 or 15 for indices 0 to 5; unknown indices give
		// 0.
		final int frameValue = AppPrefs.getVideoFps(getApplicationContext(), 2);
		if (frameValue == 0) {
			frameRate = 60;
		} else if (frameValue == 1) {
			frameRate = 50;
		} else if (frameValue == 2) {
			frameRate = 40;
		} else if (frameValue == 3) {
			frameRate = 30;
		} else if (frameValue == 4) {
			frameRate = 25;
		} else if (frameValue == 5) {
			frameRate = 15;
		} else {
			frameRate = 0;
		}

		return new VideoConfig(w, h, bitRate * 1000, frameRate, 1, codecName[0], "video/avc", null, scale);
	}

	/**
	 * Runs once per "start_record" after the projection exists. Each failure path goes through
	 * onPermissionDenied and returns before scheduleRecording, so recording never starts.
	 */
	private void prepareRecorder() {
		videoConfig = createVideoConfig();
		final boolean recordAudio = AppPrefs.isVideoAudio(getApplicationContext());
		Logger.error(TAG, "config audio:" + recordAudio);
		audioConfig = recordAudio ? createAudioConfig() : null;
		if (videoConfig == null) {
			ToastUtil.showTextWithDuration("Create ScreenRecorder failure", Toast.LENGTH_SHORT);
			checkOverlayPermission();
			if (projection != null) {
				projection.stop();
			}
			return;
		}
		File dir = StartRecorderBackgroundActivity.getRecordingDir(getApplicationContext());
		// A directory path containing the package name is app-specific storage, which is written
		// by path. Shared storage on Q+ is written through a MediaStore descriptor instead, so the
		// directory is not created there.
		boolean internalRecord = dir.getAbsolutePath().contains(getPackageName());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			if (internalRecord) {
				if (!dir.exists() && !dir.mkdirs()) {
					onPermissionDenied();
					return;
				}
			} else {
				logging.Logger.log(dir.getAbsoluteFile());
			}
		} else if (!dir.exists() && !dir.mkdirs()) {
			onPermissionDenied();
			return;
		}
		final SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
		Date now = new Date();
		fileName = format.format(now) + "-" +
				videoConfig.width + "x" + videoConfig.height + ".mp4";

		ParcelFileDescriptor parcelFileDescriptor = null;

		// IS_PENDING = 1 keeps the new video hidden from other apps until onRecordFinished clears
		// it. If no descriptor can be opened, the row is deleted before giving up.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !internalRecord) {
			Uri insert;
			Uri external = MediaStore.Video.Media.getContentUri("external_primary");
			ContentValues contentValues = new ContentValues();
			contentValues.put(MediaStore.Video.Media.RELATIVE_PATH,
					Environment.DIRECTORY_MOVIES + File.separator + FileManager.appFolderName);
			contentValues.put(MediaStore.Video.Media.DISPLAY_NAME, fileName);
			contentValues.put(MediaStore.Video.Media.ALBUM, FileManager.appFolderName);
			contentValues.put(MediaStore.Video.Media.DATE_ADDED, now.getTime() / 1000);
			contentValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
			contentValues.put(MediaStore.Video.Media.IS_PENDING, 1);
			insert = getContentResolver().insert(external, contentValues);
			mediaUri = insert;
			try {
				parcelFileDescriptor = getContentResolver().openFileDescriptor(insert, "rw");
				if (parcelFileDescriptor == null) {
					getContentResolver().delete(insert, null, null);
					onPermissionDenied();
					logging.Logger.log("parcelFileDescriptor is null");
					return;
				}
			} catch (Throwable th) {
				if (insert != null) {
					getContentResolver().delete(insert, null, null);
				}
				onPermissionDenied();
				th.printStackTrace();
				logging.Logger.log(th);
				return;
			}
		}
		// Built even in the MediaStore case. Its path is what the finish screen receives and what
		// onRecordFinished deletes or scans.
		outputFile = new File(dir, fileName);

		Logger.error(TAG, "Create recorder with :" + videoConfig + " \n " + audioConfig + "\n " + outputFile);
		recorder = new ScreenRecorder(this);

		// The watermark rect scales with videoConfig.scale. At about 0.6667 the size is 125 x 55,
		// and the offsets are rwidth - 62 - 62 and rheight - 27 - 42 - dip2px(5).
		BitmapDrawable logoDrawable = (BitmapDrawable) getDrawable(R.drawable.watermark);
		recorder.setLogo(logoDrawable.getBitmap());

		float density = videoConfig.scale;
		int width = (int) (340 * density / 1.8f);
		int height = (int) (150 * density / 1.8f);
		int rwidth = videoConfig.width;
		int rheight = videoConfig.height;
		recorder.setCropRect(rwidth - width / 2 - (int) (94 * density), rheight -
				height / 2 - (int) (64 * density) - DensityUtil.dip2px(this, 5f), width, height);
		recorder.ignoreScale(1.0f);

		UserInfoPrefs.getWatermarks(this);
		// The overlay is on for non-VIP users or when the water flag is set. A stored "watermark"
		// value of 1 is spent here: it is reset to 0, the water flag is saved as true, and the
		// overlay stays off for this recording only.
		boolean isProUser = ActivityUtils.isVip(this);
		boolean isVideoAudioFlag = !isProUser;
		boolean isWaterFlag = AppPrefs.getWaterFlag(this, isVideoAudioFlag);

		if (isVideoAudioFlag && AppPrefs.getPreferenceIntOrDefault(this, "watermark", 0) == 1) {
			AppPrefs.savePreferenceInt(this, "watermark", 0);
			isVideoAudioFlag = false;
			isWaterFlag = false;
			AppPrefs.setWaterFlag(this, true);
		}

		recorder.setOverlayEnabled((isVideoAudioFlag || isWaterFlag));

		recorder.setContext(this);
		recorder.setMediaProjection(projection);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			if (internalRecord) {
				recorder.setOutputPath(outputFile.getAbsolutePath());
			} else {
				recorder.setOutputDescriptor(parcelFileDescriptor);
			}
		} else {
			recorder.setOutputPath(outputFile.getAbsolutePath());
		}
		recorder.setRecordAudio(recordAudio);

		// ROTATION_0 encodes portrait, so a landscape device gets rotation 270. ROTATION_90
		// encodes landscape, so a portrait device gets rotation 90. onEvent code 202 applies the
		// same mapping when the device turns.
		if (orientation == 0) {
			if (OrientationDetector.isLandscape(this)) {
				recorder.setRotation(270);
				recorder.setLandscape(true);
			} else {
				recorder.setRotation(0);
				recorder.setLandscape(false);
			}
		} else if (orientation == 1) {
			if (OrientationDetector.isLandscape(this)) {
				recorder.setRotation(0);
				recorder.setLandscape(false);
			} else {
				recorder.setRotation(90);
				recorder.setLandscape(true);
			}
		}
		// Uses rwidth and rheight captured from videoConfig, which are the same sizes the
		// watermark rect was computed from.
		recorder.configure2(rwidth, rheight,
				videoConfig.bitRate,
				videoConfig.frameRate,
				videoConfig.codecName);
		recorder.setListener(new AudioVideoEncoder.EncoderListener() {
			@Override
			public void onStart() {
				Logger.error(TAG, "onCreate");
			}

			@Override
			public void onTick() {
			}

			@Override
			public void onFrameEncoded(long pts) {
				// Each encoded frame's timestamp updates the shared start and stop times that
				// track recording length.
				updateRecordDuration(pts, outputFile);
			}

			@Override
			public void onRelease(Throwable err) {
				// Clearing the field makes later stop, pause and resume calls skip the finished
				// recorder.
				recorder = null;
				// Called on the encoder's thread; the finish work shows dialogs and screens.
				new Handler(Looper.getMainLooper()).post(() -> onRecordFinished(err, outputFile));
			}
		});

		// Checked only after the recorder is fully configured, so a denial discards the configured
		// recorder without starting it.
		if (recordAudio && !hasAudioPermission()) {
			onPermissionDenied();
			return;
		}

		scheduleRecording();
	}


	/**
	 * On error it deletes the partial output: the MediaStore row on Q+, otherwise the file. On
	 * success it publishes the row by clearing IS_PENDING and requests a media scan. Both branches
	 * end in stopRecorder(true).
	 */
	private void onRecordFinished(Throwable err, File output) {
		if (err != null) {
			ToastUtil.showTextWithDuration("Recorder error ! See logcat for more details", Toast.LENGTH_SHORT);
			if (AppPrefs.isStopByShakePhone(getApplicationContext())) {
				AppPrefs.setStopByShakePhone(getApplicationContext(), false);
				AnalyticsTracker.forContext(getApplicationContext())
						.logAction("RECORD_BYSHAKE_FAIL", "摇动手机录制失败");
			}
			err.printStackTrace();
			// remove the corrupted output file
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && mediaUri != null) {
				getContentResolver().delete(mediaUri, null, null);
			} else if (output != null) {
				boolean deleted = output.delete();
				logging.Logger.log(deleted);
			}
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && mediaUri != null) {
				ContentValues contentValues = new ContentValues();
				contentValues.put(MediaStore.Video.Media.IS_PENDING, 0);
				getContentResolver().update(mediaUri, contentValues, null, null);
			}
			scanMediaFile(this, output);
		}
		stopRecorder(true);
	}

	/**
	 * The first timestamp while lastStartTime is 0 or less becomes the start. lastStopTime keeps
	 * the largest (t - start) / 1000 seen; for example, start 2,000,000 and t 5,000,000 give 3000.
	 */
	private void updateRecordDuration(long t, File output) {
		if (StartRecorderBackgroundActivity.lastStartTime <= 0) {
			StartRecorderBackgroundActivity.lastStartTime = t;
		}
		long duration = (t - StartRecorderBackgroundActivity.lastStartTime) / 1000;
		if (StartRecorderBackgroundActivity.lastStopTime < duration) {
			StartRecorderBackgroundActivity.lastStopTime = duration;
		}
	}


	/**
	 * Stops without saving and then ends the service, which leads to onDestroy.
	 */
	private void stopAndExit() {
		stopRecorder(false);
		stopSelf();
	}

	/**
	 * Fixed AAC settings: mono, 44.1 kHz and 80 kbps.
	 */
	private AudioConfig createAudioConfig() {
		final String codec = "OMX.google.aac.encoder";
		final String mime = "audio/mp4a-latm";
		final int bitrate = 80000;
		final int samplerate = 44100;
		final int channelCount = 1;
		final int profile = 1;
		return new AudioConfig(codec, mime, bitrate, samplerate, channelCount, profile);
	}




	/**
	 * Registers for the event codes that onDestroy unregisters, creates the main-looper handler
	 * used by every delayed post, and registers the accelerometer listener on an io thread when
	 * the sensor exists.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		ensureNotification();

		event.EventBus.getInstance().register(109, this);
		event.EventBus.getInstance().register(110, this);
		event.EventBus.getInstance().register(200, this);
		event.EventBus.getInstance().register(201, this);
		event.EventBus.getInstance().register(202, this);
		registerScreenReceiver();
		ImageLoader.getInstance(getApplicationContext());
		handler = new RecorderHandler(Looper.getMainLooper());
		service = this;

		soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
		soundPool.load(this, R.raw.weichat_shake_audio, 1);
		vibrator = (Vibrator) service.getSystemService(VIBRATOR_SERVICE);
		sensorManager = (SensorManager) getSystemService(Service.SENSOR_SERVICE);
		if (sensorManager != null) {
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (sensor != null) {
				disposable = Observable.just(1).map(integer -> registerSensor(integer))
						.subscribeOn(Schedulers.io()).subscribe();
			}
		}
	}

	@Override
	public void onDestroy() {
		// Tears down in the reverse direction of onCreate. Nulling the handler after clearing it
		// stops any pending storage check or countdown start.
		super.onDestroy();
		logging.Logger.log("onDestroy");
		event.EventBus.getInstance().unregister(201, this);
		event.EventBus.getInstance().unregister(200, this);
		event.EventBus.getInstance().unregister(202, this);
		event.EventBus.getInstance().unregister(109, this);
		event.EventBus.getInstance().unregister(110, this);
		ForegroundUtil.setRecordingActive(this, false);
		if (screenReceiver != null) unregisterReceiver(screenReceiver);
		if (pauseReceiver != null) unregisterReceiver(pauseReceiver);
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		projection = null;

		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
		if (disposable != null) {
			disposable.dispose();
		}
		if (soundPool != null) {
			soundPool.release();
		}
	}


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}


	/**
	 * Acts only while recording with the shake option on. Any axis at 17 m/s² or more counts; for
	 * example, x = 18 triggers. The recorder then stops without saving, and the shake flag is
	 * later read by stopRecorder(true) or the error path of onRecordFinished.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (!ForegroundUtil.isRecording()) {
			return;
		}
		if (!AppPrefs.isShakeStopRecordOpen(getApplicationContext())) {
			return;
		}
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			int value = 17;
			if (Math.abs(x) >= value || Math.abs(y) >= value || Math.abs(z) >= value) {

				// The vibration is skipped whenever ClickThrottle.isRepeatedWithin(5000) returns
				// true, but the stop still happens.
				if (!ClickThrottle.isRepeatedWithin(5000)) {
					vibrator.vibrate(100);
				}
				stopRecorder(false);
				AppPrefs.setStopByShakePhone(getApplicationContext(), true);
			}
		}
	}


	/**
	 * Raises the notification on every start, then dispatches on the "action" extra. A null intent
	 * or unknown action does nothing further. The return value is always super's.
	 */
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		ensureNotification();
		if (intent != null) {
			String type = intent.getStringExtra("action");
			if (type != null && type.equals("video_exit")) {
				WindowHelper.reportEvent(StartRecorderService.this, "NOTIF_CLICK_EXIT");
				AnalyticsTracker.forContext(StartRecorderService.this).logAction("NOTIF_CLICK_EXIT", StartRecorderService.TAG);
				stopForeground(true);
				stopAndExit();
				return super.onStartCommand(intent, flags, startId);
			}
			if (type != null && type.equals("start_record")) {
				FloatWindowManager.hideSmallWindow(this);
				WindowHelper.reportEvent(StartRecorderService.this, "NOTIF_CLICK_RECORD");
				AnalyticsTracker.forContext(StartRecorderService.this).logAction("NOTIF_CLICK_RECORD", StartRecorderService.TAG);

				EnjoyStaInternal.getInstance().eventReportNormal("ALL_RECORD");

				// The result code and data come from the screen-capture consent result. A missing
				// or rejected pair leaves projection null, and no recorder is prepared.
				Intent data = intent.getParcelableExtra("data");
				int resultCode = intent.getIntExtra("code", 0);
				MediaProjectionManager mProjectionManager =
						(MediaProjectionManager) getApplicationContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
				try {
					projection = mProjectionManager.getMediaProjection(resultCode, data);
				} catch (Exception e) {
					logging.Logger.log(e);
				}
				if (projection != null) {
					prepareRecorder();
				} else {
					logging.Logger.log("projection null");
				}
			} else if (type != null && type.equals("notifStop")) {
				WindowHelper.reportEvent(StartRecorderService.this, "NOTIF_CLICK_STOP");
				AnalyticsTracker.forContext(StartRecorderService.this).logAction("NOTIF_CLICK_STOP", StartRecorderService.TAG);
				stopRecorder(false);
				FloatWindowManager.showSmallWindow(StartRecorderService.this, false);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}


	/**
	 * Code 109 exits the service; 200 and 201 resume or pause any live recorder. Code 202 requires
	 * the data to be an Integer Configuration orientation and reapplies the rotation mapping used
	 * in prepareRecorder.
	 */
	@Override
	public void onEvent(EventMessage msg) {
		if (msg != null) {
			switch (msg.getCode()) {
				case 109:
					stopAndExit();
					break;
				case 200:
					if (recorder != null) {
						recorder.resumeRecording();
					}
					break;
				case 201:
					if (recorder != null) {
						recorder.pauseRecording();
					}
					break;
				case 202:
					if (recorder == null) return;
					final int currentOrientation = (Integer) msg.getData();
					if (orientation == Surface.ROTATION_0) {
						if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
							recorder.setRotation(270);
							recorder.setLandscape(true);
						} else {
							recorder.setRotation(0);
							recorder.setLandscape(false);
						}
					} else if (orientation == Surface.ROTATION_90) {
						if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
							recorder.setRotation(0);
							recorder.setLandscape(false);
						} else {
							recorder.setRotation(90);
							recorder.setLandscape(true);
						}
					}
					break;
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int i) {
		//do nothing
	}


	/**
	 * Only screen off has an effect. With the screen-off pref on and a recording active, it calls
	 * togglePause only while FloatWindowManager.isRecording is false. In every other screen-off
	 * case it stops the recorder without saving.
	 */
	class ScreenStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				Logger.info(TAG, "onReceive: 1");
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				Logger.info(TAG, "onReceive: 2");
				boolean isScreenOff_Rec_Pause = AppPrefs.isScreenOffContinueRecording(context);
				boolean isRecording = ForegroundUtil.isRecording();
				if (isScreenOff_Rec_Pause && isRecording) {
					if (!FloatWindowManager.isRecording) {

						togglePause(context);
					}
				} else {
					stopRecorder(false);
				}
			} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
				Logger.info(TAG, "onReceive: 3");
			} else if ((getPackageName() + ".capture").equals(action)) {
			}
		}
	}

}
