/*
 * Provides media and export helpers for a video editor. The static methods probe files (media type
 * by extension, metadata, key frames, frame rate, audio duration), choose and load the native
 * media library by CPU architecture, read storage sizes, and build SerializeEditData jobs that
 * native calls turn into trimmed, split, merged, compressed, reversed, sped-up or tone-changed
 * files. An instance drives one export: its constructor starts a worker thread that runs the
 * native job, while a Timer polls native progress every 500 ms into progressInfo. A Handler turns
 * messages 0, 1 and 2 into dialog progress, a failure toast, or the finish callback. The Handler
 * uses progressBar, progressText and exportDialog, which only showExportDialog sets, so the dialog
 * has to be shown before the first progress value arrives. Static flags let only one instance
 * export at a time and tell the polling threads of the slow-motion, reverse and tone jobs when
 * their worker has returned.
 */
package com.obsavel.videoeditor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.bean.SDCardInfoBean;
import com.obsavel.videoeditor.control.NotificationHelper;
import com.obsavel.videoeditor.tool.WidthFitDialog;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import hl.productor.ffmpeg.ScopedStorageURI;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.VideoProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;

import app.util.ObjectCopier;
import app.util.DeviceUtil;
import app.util.NetworkUtil;
import app.util.ExportCrashUtil;
import app.util.StorageInfo;
import util.FileUtil;

import org.dradelor.videoeditor.database.AppInfo;
import org.dradelor.videoeditor.database.MediaClipTrim;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SerializeEditData;
import org.dradelor.videoeditor.database.VideoEditData;

import app.audiomix.FileManager;

/**
 * Each instance runs at most one export, because startVideoExport is private and is called only
 * from the constructor. Once stopProgressTimer cancels the Timer, that Timer cannot be scheduled
 * again.
 */
public class Tools {
	/**
	 * Selects which key frame getVideoKeyFrameTime returns: mode_pre searches backward, mode_next
	 * searches forward, and mode_closer compares both and takes the nearer one, with ties going to
	 * the earlier frame.
	 */
	public enum ExportMode {
		mode_pre, mode_next, mode_closer
	}

	/**
	 * A value of 0 makes stopExport and the background button read the output path from
	 * mediaDatabase. Any other value makes them read it from editData's path lists.
	 */
	private int exportType = 0;
	private SerializeEditData editData = null;
	private TimerTask progressTask = null;
	/**
	 * Daemon timer that runs progressTask. It is cancelled in stopProgressTimer, after which it
	 * cannot be scheduled again.
	 */
	private Timer progressTimer = new Timer(true);
	/**
	 * Filled in place by nativeGetTranscodingRunningInfo on the timer thread and read by the
	 * handler. The handler treats [0] as the total and [1] as the amount done.
	 */
	private int[] progressInfo = new int[] { 0, 0 };
	public Dialog exportDialog;
	private SeekBar progressBar = null;
	/**
	 * Created in startVideoExport. It is bound to the Looper of the thread that constructs this
	 * object, which is where messages 0, 1 and 2 are handled.
	 */
	private Handler handler;

	private MediaDatabase mediaDatabase = null;

	/**
	 * Cache for getCpuArchVersion. The value -1 means it has not been computed yet; any other
	 * value is returned without reading the device again.
	 */
	private static int cpuArchVersion = -1;
	public boolean ready = true;
	/**
	 * Set to true for two seconds after the first stop request. A second stopExport call inside
	 * that window really aborts the export.
	 */
	boolean stopConfirmed;
	/**
	 * Set by showExportDialog and finished by a confirmed stop. The activity field is the one
	 * given to the constructor; it supplies resources and is finished when an errcode message
	 * arrives.
	 */
	private Activity hostActivity;
	private TextView progressText = null;
	/**
	 * Both are SystemClock.uptimeMillis values taken by the worker thread. exportDuration is their
	 * difference in seconds and is set only on success.
	 */
	public long exportStartTime, exportEndTime;
	public double exportDuration;
	private Activity activity;
	/**
	 * Becomes true once the background button has shown a notification. While it is true, progress
	 * updates go to the notification and stopping cancels it.
	 */
	private boolean notifyBackground;

	String outputFileName;
	/**
	 * Stays -1 until the export is sent to background. It then holds the hash of the output path,
	 * or of mediaDatabase when exportType is 0.
	 */
	int notifyId = -1;
	/**
	 * Process-wide guard. startVideoExport returns at once while it is true. It is cleared when
	 * the worker finishes, whether it succeeds or fails, and by abortExport.
	 */
	public static boolean exporting = false;
	/**
	 * reportEvent sends nothing while this is false. loadFfmpegLibrary sets it to false at its
	 * end, so later calls to reportEvent are dropped until something sets it to true again.
	 */
	public static boolean analyticsEnabled = true;
	/**
	 * Each idle flag is false only while its worker thread is inside the native call. The matching
	 * polling thread stops once it reads true.
	 */
	public static boolean transcodeIdle = true;
	public static boolean reverseIdle = true;
	public static boolean audioToneIdle = true;

	ExportListener exportListener;
	String resultPath = null;
	/**
	 * Cache for isDebuggable: 1 means debuggable, 0 means not, and -1 means not yet known.
	 */
	private static int debuggableState = -1;

	static {
		new StringBuilder().append(Environment.getExternalStorageDirectory()).append("/rgb565.dat");
		MediaStore.Video.Media.getContentUri("external");
		new Paint();
	}

	public Tools(Activity activity, int exportType, MediaDatabase mediaData,
			SerializeEditData serializeEditData, String editorType) {
		// A null activity, or null serialized edit data, leaves the object without starting
		// anything. Otherwise construction itself starts the export thread and the progress timer.
		if (activity == null) {
			return;
		}
		Logger.info("cxs", "正在导出");
		this.activity = activity;
		this.mediaDatabase = mediaData;
		if (serializeEditData == null) {
			return;
		}

		ready = true;
		this.exportType = exportType;

		this.editData = serializeEditData;
		// If another export is already running, startVideoExport returns without starting
		// anything. This instance then never posts progress, failure or finish messages.
		startVideoExport();
	}

	/**
	 * 获取扩展存储卡路径（SD卡2）
	 * 
	 * @return 外置/扩展SD卡路径
	 */
	public static String getSecondaryStoragePath() {
		// Reads /proc/mounts and skips lines containing "secure" or "asec". For each line whose
		// device starts with /dev/block/vold/ or /dev/fuse, it collects the mount point, which is
		// the second space-separated field.
		Scanner s = null;
		ArrayList<String> sdcardinfo = new ArrayList<String>();
		try {
			s = new Scanner(new File("/proc/mounts"));
			while (s.hasNext()) {
				String line = s.nextLine();
				if (line.contains("secure") || line.contains("asec")) {
					continue;
				}
				if (line.startsWith("/dev/block/vold/")) {
					String[] lines = line.split(" ");
					if (lines != null && lines.length > 1) {
						sdcardinfo.add(lines[1]);
					}
				} else if (line.startsWith("/dev/fuse")) {
					String[] lines = line.split(" ");
					if (lines != null && lines.length > 1) {
						sdcardinfo.add(lines[1]);
					}
				}
			}
		} catch (FileNotFoundException e) {
			// If /proc/mounts cannot be opened, the list stays empty and the method returns null.
			e.printStackTrace();
		} finally {
			if (s != null) {
				s.close();
			}
		}

		String appDefinedPath = FileManager.getExternalDirPath();
		Logger.info("VIDEOEDIT",
				"Environment.getExternalStorageDirectory " + appDefinedPath);
		for (int i = 0; i < sdcardinfo.size(); i++) {
			Logger.info("VIDEOEDIT", "sdcard info_" + i + ":" + sdcardinfo.get(i));
		}
		// With two or more collected mounts, only the second is considered, and it is returned
		// unless it equals the app's external directory. With exactly one mount, that mount is
		// returned under the same condition. In every other case the result is null.
		if (sdcardinfo.size() > 1) {
			String secondStorage = sdcardinfo.get(1);
			if (!appDefinedPath.equals(secondStorage)) {
				return secondStorage;
			} else {
				return null;
			}
		} else if (sdcardinfo.size() > 0) {

			if (!sdcardinfo.get(0).equals(appDefinedPath)) {
				return sdcardinfo.get(0);
			}
		}

		return null;
	}

	/**
	 * 根据路径获取媒体类型
	 * 
	 * @param path
	 * @return 0:视频 1:音频 2:图片 -1:非媒体文件
	 * 
	 */
	public static int getMediaType(String path) {
		// The video, audio and image extension lists share no entry, so the order of the checks
		// does not change the result. A null or empty path fails all three checks and yields -1.
		if (isVideoFile(path)) {
			return 0;
		}
		if (isAudioFile(path)) {
			return 1;
		}
		if (isImageFile(path)) {
			return 2;
		}
		return -1;
	}

	// 取路径的最后一段作为文件名
	public static String getFileName(String path) {
		// Returns the last non-empty segment after splitting on "/". For example, "/a/b/c.mp4"
		// gives "c.mp4" and "a/b/" gives "b". "/" splits into an empty array and takes the else
		// branch, which returns "".
		String[] pathList = path.split("/");
		String resutl = null;

		if (pathList.length > 0) {
			resutl = pathList[pathList.length - 1];

		} else {
			Logger.info("UNIPLAYER", "Path formar error???????");
			resutl = "";
		}
		return resutl;
	}

	/**
	 * Returns bytes from getSdCardInfoList. It returns 0 when that list is null or empty. When no
	 * entry has the requested number, the first entry's free size is used instead.
	 */
	public static long getSdCardFreeSize(int sdcardNum) {
		long sdcardFreeSize = 0;
		ArrayList<SDCardInfoBean> sdcardInfoList = getSdCardInfoList();
		if (sdcardInfoList != null && sdcardInfoList.size() > 0) {
			for (SDCardInfoBean sdcardInfo : sdcardInfoList) {
				if (sdcardInfo.sdCardNum == sdcardNum) {
					sdcardFreeSize = sdcardInfo.freeSize;
					break;
				}
			}
			// This fallback also runs when the requested card exists but reports 0 free bytes, so
			// the first card's value replaces it.
			if (sdcardFreeSize == 0) {
				for (SDCardInfoBean sdcardInfo : sdcardInfoList) {
					sdcardFreeSize = sdcardInfo.freeSize;
					break;
				}
			}
		}
		return sdcardFreeSize;
	}

	public static long getSdCardFreeSizeKb(int sdcardNum) {
		// Integer division by 1024 converts bytes to KB. For example, 1,536,000 bytes becomes
		// 1500.
		return getSdCardFreeSize(sdcardNum) / 1024;
	}

	/** Free space of storage 1 (internal) or 2 (second card), in KB. */
	public static long getFreeSpaceKb(int sdcardNum) {
		return getSdCardFreeSizeKb(sdcardNum);
	}

	/** Free space of storage 1 (internal) or 2 (second card), in KB (ShareActivity compares it with KB). */
	public static long getAvailableSpace(int sdcardNum) {
		return getSdCardFreeSizeKb(sdcardNum);
	}

	/**
	 * Unlike the free-size lookup, this has no fallback. If several entries match, the last one
	 * wins. If none match, or the list is null, the result is 0.
	 */
	public static long getSdCardTotalSize(int sdcardNum) {
		long sdcardTotalSize = 0;
		ArrayList<SDCardInfoBean> sdcardInfoList = getSdCardInfoList();
		if (sdcardInfoList != null && sdcardInfoList.size() > 0) {
			for (SDCardInfoBean sdcardInfo : sdcardInfoList) {
				if (sdcardInfo.sdCardNum == sdcardNum) {
					sdcardTotalSize = sdcardInfo.totalSize;
				}
			}
		}
		return sdcardTotalSize;
	}

	public static int trim(SerializeEditData data) {
		return avTrim(data);
	}

	public static int avTrim(SerializeEditData data) {
		// The native call receives a deep copy on which toUri has been called, so toUri is never
		// called on the caller's object. The other job methods below follow the same
		// copy-then-toUri pattern.
		SerializeEditData trimNewData = (SerializeEditData) ObjectCopier
				.deepCopy(data);

		trimNewData.toUri();

		// startVideoExport treats a return value of 0 from these native jobs as success and any
		// other value as failure.
		return nativeAVTrim(trimNewData);
	}

	public static int multiAvTrim(SerializeEditData data) {
		SerializeEditData trimNewData = (SerializeEditData) ObjectCopier
				.deepCopy(data);

		trimNewData.toUri();

		return nativeMultiAVTrim(trimNewData);
	}

	private static native int nativeAVTrim(SerializeEditData trimData);

	private static native int nativeMultiAVTrim(SerializeEditData trimData);

	private static native void getVideoClipInfo(String filePath);

	private static native float getVideoFPS(String filePath);

	public static void loadVideoClipInfo(String filePath) {
		// The path is wrapped by ScopedStorageURI before it reaches native code. getVideoFps,
		// checkAudioValid and getAudioDuration do the same.
		filePath = ScopedStorageURI.wrapperPathForJNI(filePath, false);
		getVideoClipInfo(filePath);
	}

	public static float getVideoFps(String filePath) {
		filePath = ScopedStorageURI.wrapperPathForJNI(filePath, false);
		return getVideoFPS(filePath);
	}

	/**
	 * A findTime of 0 or less returns 0 without any lookup. Otherwise a successful lookup replaces
	 * findTime with the key frame time, and a failed one returns findTime unchanged.
	 */
	public static int getVideoKeyFrameTime(String path, int findTime,
			ExportMode mode) {

		if (findTime <= 0) {
			return 0;
		}
		Logger.info("Tools", "Tools.getVideoKeyFrameTime findTime:" + findTime
				+ " mode:" + mode + " path:" + path);

		int keyFrameTime = 0;
		if (mode == ExportMode.mode_pre)// 关键帧时间,向前寻找关键帧 默认都是0
		{
			keyFrameTime = VideoProvider.getMediaKeyPoint(path, findTime, false);
		} else if (mode == ExportMode.mode_next)// 关键帧时间,向后寻找关键帧
		{
			keyFrameTime = VideoProvider.getMediaKeyPoint(path, findTime, true);
		} else if (mode == ExportMode.mode_closer)// 关键帧时间,取离当前时间较近的关键帧
		{
			int keyFrameTimePre = VideoProvider.getMediaKeyPoint(path, findTime,
					false);
			int keyFrameTimeNext = VideoProvider.getMediaKeyPoint(path,
					findTime, true);

			Logger.info("Tools",
					"Tools.getVideoKeyFrameTime keyFrameTimePre:"
							+ keyFrameTimePre + " keyFrameTimeNext:"
							+ keyFrameTimeNext);
			// Example: with findTime 4200, a previous key frame at 4000 and a next one at 5000,
			// 200 <= 800 picks 4000. If the backward lookup fails with -1, then 4201 > 800 picks
			// 5000.
			if ((findTime - keyFrameTimePre) <= (keyFrameTimeNext - findTime)) {
				keyFrameTime = keyFrameTimePre;
			} else {
				keyFrameTime = keyFrameTimeNext;
			}
		}

		Logger.info("Tools", "Tools.getVideoKeyFrameTime keyFrameTime:"
				+ keyFrameTime);

		// A negative key frame time means the lookup failed. Only the event and log differ between
		// the two branches, plus the assignment to findTime on success.
		if (keyFrameTime < 0) {

			WindowHelper.reportEvent(VideoEditorApplication.getInstance(),
					"FIND_VIDEO_SPECIFY_TIME_KEY_FRAME_FAILED");
			Logger.info("Tools",
					"Tools.getVideoKeyFrameTime FIND_VIDEO_SPECIFY_TIME_KEY_FRAME_FAILED");
		} else {
			WindowHelper.reportEvent(VideoEditorApplication.getInstance(),
					"FIND_VIDEO_SPECIFY_TIME_KEY_FRAME_SUCCESSFUL");
			Logger.info("Tools",
					"Tools.getVideoKeyFrameTime FIND_VIDEO_SPECIFY_TIME_KEY_FRAME_SUCCESSFUL");
			findTime = keyFrameTime;
		}

		return findTime;
	}

	public static int[] getVideoInfo(String path) {
		return getVideoMetadata(path);
	}

	/**
	 * Like {@link #getVideoMetadata}, with [0] and [1] the width and height as the video is shown:
	 * swapped when the video is stored rotated by 90 or 270 degrees.
	 */
	public static int[] getVideoRealWidthHeight(String path) {
		// Index 2 holds 360 minus the stored rotation, so it is reduced modulo 360 first. For
		// example, a stored 90 becomes 270 and triggers the swap, so a 1920x1080 recording is
		// returned as 1080x1920. A stored 0 becomes 360, which reduces to 0 and leaves the order
		// unchanged.
		int[] info = getVideoMetadata(path);
		int rotation = info[2] % 360;
		if (rotation == 90 || rotation == 270) {
			int width = info[0];
			info[0] = info[1];
			info[1] = width;
		}
		return info;
	}

	/** Loads the media library before a file is probed; a device without it is only logged. */
	public static void init() {
		try {
			loadFfmpegLibrary();
		} catch (UnsatisfiedLinkError e) {
			Logger.error("Tools", "init: " + e);
		}
	}

	/**
	 * 获取媒体基本信息
	 * 
	 * @param path
	 * @return [0]:width [1]:height [2]:rotate [3]:duration [4],[5]:固定值
	 * 
	 */
	public static int[] getVideoMetadata(String path) {
		// MediaMetadataRetriever.setDataSource and Integer.parseInt can throw, and such exceptions
		// reach the caller. The finally block still releases the retriever in that case.
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			int[] metadata = new int[6];
			String videoWidth = retriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
			// A missing width or height becomes 1 rather than 0. A missing rotation or duration
			// becomes 0.
			metadata[0] = TextUtils.isEmpty(videoWidth) ? 1 : Integer
					.parseInt(videoWidth);
			String videoHeight = retriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
			metadata[1] = TextUtils.isEmpty(videoHeight) ? 1 : Integer
					.parseInt(videoHeight);
			String rotation = retriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
			metadata[2] = TextUtils.isEmpty(rotation) ? 0 : Integer
					.parseInt(rotation);
			// The rotation is stored as its complement to 360: a stored 90 becomes 270, and a
			// stored 0 becomes 360, not 0. Callers that compare angles need to reduce it modulo
			// 360, as getVideoRealWidthHeight does.
			metadata[2] = 360 - metadata[2];
			String duration = retriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			metadata[3] = TextUtils.isEmpty(duration) ? 0 : Integer
					.parseInt(duration);
			metadata[4] = 1;
			metadata[5] = 86018;

			return metadata;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void mergeBitmaps(Bitmap a, Bitmap b) {
	}

	public static void applyBitmapAlpha(Bitmap bitmap, int radius) {
	}

	public static int changeAudioTone(SerializeEditData data) {
		SerializeEditData toneListNewData = (SerializeEditData) ObjectCopier
				.deepCopy(data);
		toneListNewData.toUri();

		return nativeAudioChangeTone(toneListNewData);
	}

	private static native int nativeAudioChangeTone(SerializeEditData trimData);

	public static native int nativeCheckAuthority(Context ctx);

	/**
	 * Writes the running job's total into [0] and the amount done into [1]. This is the progress
	 * source for the export Timer and for the three polling threads below.
	 */
	public static native void nativeGetTranscodingRunningInfo(int[] progressInfo);

	/**
	 * Called by abortExport. It is the only way shown here to stop a running native job.
	 */
	public static native void nativeAbortTranscoding();

	/**
	 * Each of these four job methods passes a toUri'd deep copy to its own native entry point and
	 * returns that native result code unchanged.
	 */
	public static int compressVideo(SerializeEditData data) {
		SerializeEditData newData = (SerializeEditData) ObjectCopier.deepCopy(data);
		newData.toUri();
		return nativeVideoCompress(newData);
	}

	public static int reverseVideo(SerializeEditData data) {
		SerializeEditData newData = (SerializeEditData) ObjectCopier.deepCopy(data);
		newData.toUri();
		return nativeVideoReverse(newData);
	}

	public static int changeVideoSpeed(SerializeEditData data) {
		SerializeEditData newData = (SerializeEditData) ObjectCopier.deepCopy(data);
		newData.toUri();
		return nativeVideoSlowOrFastMotion(newData);
	}

	/**
	 * Video move to gif
	 */
	public static int convertToGif(SerializeEditData data) {
		SerializeEditData newData = (SerializeEditData) ObjectCopier.deepCopy(data);
		newData.toUri();

		return nativeVideoToGIF(newData);
	}

	private static native int nativeVideoReverse(SerializeEditData newData);

	private static native int nativeVideoCompress(SerializeEditData newData);

	private static native int nativeVideoSlowOrFastMotion(
			SerializeEditData newData);

	private static native int nativeVideoToGIF(SerializeEditData newData);

	private static native int AudioIsValidOrNot(String filePath, String option);

	private static native int getAudioRealDuration(String filePath);

	public static int checkAudioValid(String filePath, String option) {
		return AudioIsValidOrNot(ScopedStorageURI.wrapperPathForJNI(filePath,
				false), option);
	}

	/**
	 * Marks an export as running, then sets up the worker thread, the Handler and the progress
	 * task. The Timer is scheduled before the worker thread starts, so polling begins with the
	 * job.
	 */
	@SuppressLint("HandlerLeak")
	private void startVideoExport() {
		// The flag is checked and set on the calling thread without locking. The return only
		// prevents a second instance from starting while one is running.
		if (Tools.exporting) {
			Logger.info("Tools", "startVideoExport20 is exporting~");
			return;
		}
		Tools.exporting = true;

		Thread exportThread = new Thread(new Runnable() {
			public void run() {

				Logger.info("Tools", "startVideoExport20 begin exporting");
				exportStartTime = SystemClock.uptimeMillis();
				int result = 0;

				// Nonzero compressWidth and compressHeight select compression regardless of
				// editType. Otherwise editType chooses the job: 5 runs a multi-segment trim, 6
				// runs a reverse, and 0 or any other value runs a single trim.
				if (editData.compressWidth != 0 && editData.compressHeight != 0) {
					// Each branch saves the job with ExportCrashUtil before the native call. The
					// saved state is cleared only on success, or later by abortExport.
					ExportCrashUtil.getInstance().saveSerializedExportData(
							editData, 6);
					result = compressVideo(editData);

				} else {
					if (editData.editType == 5) {
						ExportCrashUtil
								.getInstance()
								.saveSerializedExportData(
										editData,
										5);
						result = multiAvTrim(editData);
					} else if (editData.editType == 6) {
						ExportCrashUtil.getInstance().saveSerializedExportData(
								editData,
								5);
						result = reverseVideo(editData);

					} else if (editData.editType == 0) {
						ExportCrashUtil.getInstance().saveSerializedExportData(
								editData,
								7);
						result = avTrim(editData);

					} else {
						ExportCrashUtil.getInstance().saveSerializedExportData(
								editData,
								4);
						result = avTrim(editData);
					}
				}

				Logger.info("Tools", "startVideoExport20 end exporting");
				// A nonzero result posts message 1, which shows the failure toast. Zero records
				// the duration, posts message 2 and clears the saved crash state. In both cases
				// exporting is cleared after the message is posted.
				if (result != 0) {
					handler.sendEmptyMessage(1);
					Tools.exporting = false;

				} else {
					exportEndTime = SystemClock.uptimeMillis();
					// Example: a start of 10,000 ms and an end of 55,500 ms gives 45.5 seconds.
					exportDuration = (exportEndTime - exportStartTime) / 1000.0;
					handler.sendEmptyMessage(2);
					Tools.exporting = false;
					ExportCrashUtil.getInstance().clearExportState();
				}
			}
		});

		// Messages sent by this class carry no data. getData then returns an empty Bundle, errcode
		// is null, and handling falls through to the switch on msg.what.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				Bundle bundle = msg.getData();
				if (bundle != null) {
					String errCode = bundle.getString("errcode");
					if (errCode != null) {
						ToastUtil.showTextWithGravity(errCode, -1,
								Toast.LENGTH_LONG);
						stopProgressTimer();
						abortExport();
						exportDialog.dismiss();
						activity.finish();
						if (notifyBackground) {
							NotificationHelper.cancelNotification(notifyId);
						}
						return;
					}
				}
				switch (msg.what) {
				case 0:
					// Nothing changes until both the total and the done count are positive. The
					// percentage is done*100/total: a total of 2000 with 500 done gives 25. A done
					// count of 2100 gives 105, which is shown as 100, but the uncapped 105 is what
					// gets saved to ExportCrashUtil.
					if (progressInfo[0] > 0 && progressInfo[1] > 0) {
						int progress = progressInfo[1] * 100
								/ progressInfo[0];
						if (progress <= 100)
							progressBar.setProgress(progress);
						else
							progressBar.setProgress(100);
						ExportCrashUtil.getInstance().saveExportingProgress(progress + "");

						if (progress <= 100)
							progressText.setText(progress + "/100");
						else
							progressText.setText("100/100");
						Logger.info("cxs", "正在导出=" + progress);
						if (notifyBackground) {
							NotificationHelper.updateProgress(
									outputFileName, notifyId, progress);
						}
					}
					break;
				// On failure the timer stops and the dialog closes, but no activity is finished
				// and no listener is called.
				case 1:
					ToastUtil.showTextWithGravity(activity.getResources()
							.getString(R.string.merge_info), -1,
							Toast.LENGTH_LONG);
					stopProgressTimer();
					if (exportDialog != null) {
						exportDialog.dismiss();
						Logger.info("cxs", "startVideoExport case 1 ");
					}
					break;
				case 2:
					handleExportFinish();
					break;
				default:
					break;
				}
			}
		};

		// Runs on the Timer thread right away and then every 500 ms. Each run overwrites
		// progressInfo and posts message 0 for the Handler to display.
		progressTask = new TimerTask() {

			@Override
			public void run() {
				nativeGetTranscodingRunningInfo(progressInfo);
				Logger.info("VIDEOEDIT", "javaget exportprogress "
						+ progressInfo[0] + ":" + progressInfo[1]);
				handler.sendEmptyMessage(0);
			}
		};

		progressTimer.schedule(progressTask, 0, 500);
		exportThread.start();
	}

	/**
	 * progressTask is null once stopProgressTimer has run, for example after a confirmed stop. A
	 * success message arriving after that is then ignored, so the listener is not called.
	 */
	private void handleExportFinish() {
		if (progressTask == null) {
			return;
		}

		if (notifyBackground) {
			NotificationHelper.updateProgress(outputFileName, notifyId, 100);
		}

		progressBar.setProgress(100);

		stopProgressTimer();
		// The result path is chosen by editType: 0, 5 and 6 use the first trim path, 1 uses the
		// first split output, and any other value uses the first merge output. These lists are not
		// checked here, so the matching one must be non-empty.
		if (editData.editType == 0) {
			resultPath = editData.trimFilePath.get(0);
		} else if (editData.editType == 5) {
			resultPath = editData.trimFilePath.get(0);
		} else if (editData.editType == 1) {
			resultPath = editData.splitOutputFilePath.get(0);
		} else if (editData.editType == 6) {
			resultPath = editData.trimFilePath.get(0);
			WindowHelper.reportEvent(activity, "tools_reverse_success_save");
		} else {
			resultPath = editData.mergeOutputFilePath.get(0);
		}

		try {

			// The dialog is dismissed only while the activity is alive. Any exception thrown
			// during the check or the dismiss is reported with the export_outofmemory message
			// instead.
			if (activity != null && !activity.isFinishing()
					&& !VideoEditorApplication.isActivityDestroyed(activity)) {
				if (exportDialog.isShowing()) {
					exportDialog.dismiss();
				}
			}

		} catch (Exception e) {
			ToastUtil.showTextWithGravity(activity.getResources().getString(
					R.string.export_outofmemory), -1, Toast.LENGTH_LONG);

		}

		Logger.info("cxs", "dialog.dismiss handleFinish");

		// The listener runs on the Handler's thread with the chosen path and the mediaDatabase
		// given at construction, which may be null.
		if (exportListener != null) {
			exportListener.onExportFinished(resultPath, mediaDatabase);
		}
	}

	/**
	 * 判断是否为Debug版本
	 * 
	 * @param ctx
	 * 
	 */

	public static boolean isDebuggable(Context ctx) {

		// Only a successful read of the flags fills the cache. If getApplicationInfo throws, this
		// call returns false and leaves the state at -1, so the next call tries again. A null
		// context falls back to the application context.
		if (debuggableState == 1) {
			return true;
		} else if (debuggableState == 0) {
			return false;
		}
		boolean debuggable = false;
		if (ctx == null) {
			ctx = VideoEditorApplication.getInstance().getApplicationContext();
		}

		try {
			ApplicationInfo aInfo = ctx.getApplicationInfo();

			if ((aInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
				debuggable = true;
			else
				debuggable = false;

			if (debuggable) {
				// 测试版本
				debuggableState = 1;
			} else {
				// 正式版本
				debuggableState = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return debuggable;
	}

	/** Debug builds show extra logs, toasts and test switches. */
	public static boolean isDebugMode(Context ctx) {
		return isDebuggable(ctx);
	}

	/**
	 * Same cached answer as isDebuggable.
	 */
	public static boolean isDebugBuild(Context ctx) {
		return isDebuggable(ctx);
	}

	/** Ad load results are toasted in debug builds only. */
	public static boolean isAdToastEnabled(Context ctx) {
		return isDebuggable(ctx);
	}

	public static boolean isNetworkAvailable(Context ctx) {
		return NetworkUtil.isNetworkAvailable(ctx);
	}

	/** Whether hardware encoding has worked on this device before. */
	public static boolean isHwEncoderSuccessful(Context ctx) {
		return AppPrefs.isHwEncoderSuccessful(ctx);
	}

	/**
	 * Returns false for null. The path is lowercased before its extension is compared.
	 */
	public static boolean isMp3File(String path) {
		return path != null && "mp3".equalsIgnoreCase(FileUtil.getFileExtension(path.toLowerCase()));
	}

	/**
	 * 判断是否是视频文件
	 * 
	 */
	public static boolean isVideoFile(String path) {
		// The extension is compared without regard to case, so "Clip.MP4" counts as video. A null
		// path, or one whose FileUtil extension matches none of the listed names, returns false.
		if (path == null || path == "")
			return false;

		String extension = FileUtil.getFileExtension(path.toLowerCase());
		boolean result = "3gp".equalsIgnoreCase(extension)
				|| "mp4".equalsIgnoreCase(extension)
				|| "avi".equalsIgnoreCase(extension)
				|| "mov".equalsIgnoreCase(extension)
				|| "flv".equalsIgnoreCase(extension)
				|| "rmvb".equalsIgnoreCase(extension)
				|| "mkv".equalsIgnoreCase(extension)
				|| "rm".equalsIgnoreCase(extension);

		return result;
	}

	/**
	 * 判断是否是图片文件
	 * 
	 */
	public static boolean isImageFile(String path) {
		// Image extensions accepted: jpg, jpeg, png, bmp and gif. None of these appears in the
		// video or audio lists.
		if (path == null || path == "")
			return false;

		String extension = FileUtil.getFileExtension(path.toLowerCase());
		boolean result = "jpg".equalsIgnoreCase(extension)
				|| "jpeg".equalsIgnoreCase(extension)
				|| "png".equalsIgnoreCase(extension)
				|| "bmp".equalsIgnoreCase(extension)
				|| "gif".equalsIgnoreCase(extension);

		return result;
	}

	/**
	 * 判断是否是音频文件
	 * 
	 */
	public static boolean isAudioFile(String path) {
		// Audio extensions accepted: mp3, aac, wma and amr. isMp3File covers only the first of
		// these.
		if (path == null || path == "")
			return false;

		String extension = FileUtil.getFileExtension(path.toLowerCase());
		boolean result = "mp3".equalsIgnoreCase(extension)
				|| "aac".equalsIgnoreCase(extension)
				|| "wma".equalsIgnoreCase(extension)
				|| "amr".equalsIgnoreCase(extension);

		return result;
	}

	/**
	 * 判断是否是老视频文件
	 * 
	 */
	public static boolean isLegacyVideoFile(String path) {
		// Shares avi, mov, flv, rmvb, mkv and rm with isVideoFile and adds asf, asx, mpg, vob and
		// wmv. It excludes 3gp and mp4.
		if (path == null || path == "")
			return false;

		String extension = FileUtil.getFileExtension(path.toLowerCase());
		boolean result = "avi".equalsIgnoreCase(extension)
				|| "mov".equalsIgnoreCase(extension)
				|| "flv".equalsIgnoreCase(extension)
				|| "rmvb".equalsIgnoreCase(extension)
				|| "mkv".equalsIgnoreCase(extension)
				|| "rm".equalsIgnoreCase(extension)
				|| "asf".equalsIgnoreCase(extension)
				|| "asx".equalsIgnoreCase(extension)
				|| "mpg".equalsIgnoreCase(extension)
				|| "vob".equalsIgnoreCase(extension)
				|| "wmv".equalsIgnoreCase(extension);

		return result;
	}

	/**
	 * 加载ffmpeg类库：arm设备按cpu版本加载armv6或armv7类库，其他设备优先加载下载的x86类库。
	 * 
	 */
	public static void loadFfmpegLibrary() {
		// An architecture string containing "ARM" in any case takes the first branch. Anything
		// else, including a string that merely lacks "ARM", takes the second branch, which first
		// tries a downloaded library at path 2.
		String cpuArchitecture = DeviceUtil.getCpuArch();// 获取手机具体的架构类型

		if (cpuArchitecture.toUpperCase().contains("ARM")) {
			String dataFileName = "";
			// reportEvent still sends here, because analyticsEnabled stays true until the end of
			// this method.
			reportEvent("LOAD_LIB_FFMPEG_ARM", null);
			// 如果手机设备为arm(arm610相关) 则加载armv6的arm类库
			// 如果手机设备为armv7类库
			if (6 == Tools.getCpuArchVersion()) {// 判断cpu版本是否为6
				// For arch version 6 the downloaded library at getFfmpegLibPath(1) is used only if
				// the file exists. Otherwise, or on an exception, the bundled "ffmpeg" is loaded.
				Logger.info("Tools", "loadLibrary ffmpegv6");
				try {
					dataFileName = FileManager.getFfmpegLibPath(1);

					if (FileUtil.pathExists(dataFileName)) {
						reportEvent("LOAD_LIB_FFMPEG_ARMV6", null);
						System.load(FileManager.getFfmpegLibPath(1));
					} else {
						reportEvent("LOAD_LIB_ARMV6_DOWN_FAIL", null);
						System.loadLibrary("ffmpeg");
					}

				} catch (Exception | UnsatisfiedLinkError e) {
					e.printStackTrace();
					reportEvent("LOAD_LIB_ARMV6_ERROR", null);
					System.loadLibrary("ffmpeg");
				}

			} else {
				Logger.info("Tools", "loadLibrary ffmpegV7");
				reportEvent("LOAD_LIB_FFMPEG_ARMV7", null);
				// In this branch the load runs outside any try, so an UnsatisfiedLinkError leaves
				// the method. init catches that error.
				System.loadLibrary("ffmpeg");
			}
		} else {
			// 如果手机设备为x86
			Logger.info("Tools", "loadLibrary ffmpegx86");
			try {
				String dataFileName = "";
				String cpuFileName = "ffmpeg";
				dataFileName = FileManager.getFfmpegLibPath(2);
				reportEvent("LOAD_LIB_X86", null);
				if (FileUtil.pathExists(dataFileName)) {
					reportEvent("LOAD_LIB_X86_SUCCESSFUL", null);
					System.load(FileManager.getFfmpegLibPath(2));
				} else {

					// Picks the label "ffmpegv6" only when the cached architecture version is 6
					// and the CPU name lacks "ARMV7". The label chooses the branch below and is
					// reported in the event map; no library of that name is loaded.
					if (6 == Tools.getCpuArchVersion()
							&& !DeviceUtil.getCpuName().toUpperCase()
									.contains("ARMV7")) {
						Logger.info("Tools", "loadLibrary ffmpegv6");
						cpuFileName = "ffmpegv6";
						reportEvent("LOAD_LIB_X86ERR_ARMV6", null);
					} else {
						Logger.info("Tools", "loadLibrary ffmpeg");
						cpuFileName = "ffmpeg";
						reportEvent("LOAD_LIB_X86ERR_ARMV7", null);
					}

					HashMap<String, String> lpMap = new HashMap<String, String>();
					VideoEditorApplication application = VideoEditorApplication.getInstance();
					String appVer = DeviceUtil.getVersionName(application);// 当前版本
					String osType = DeviceUtil.getAndroidVersionName();// 系统版本
					String cpuName = DeviceUtil.getCpuName();// cpu详细信息
					String model = DeviceUtil.getModel();// 手机型号
					lpMap.put("appver", appVer);
					lpMap.put("os:", osType);
					lpMap.put("cpuname", cpuName);
					lpMap.put("model", model);
					lpMap.put("cpuarchi", cpuArchitecture);
					lpMap.put("loadInfo", cpuFileName);
					// The same parameter map is reported twice: once directly, and once through
					// reportEvent, which still sends at this point.
					WindowHelper.reportEventWithParams(application, "LOAD_LIB_INFO_MAP", lpMap);
					reportEvent("LOAD_LIB_X86ERR_INFO_MAP", lpMap);

					// With the v6 label, the downloaded library at path 1 is loaded if its file
					// exists; otherwise the bundled "ffmpeg" is loaded. Without the label, the
					// bundled library is loaded directly.
					if ("ffmpegv6".equals(cpuFileName))// 判断是否加载armv6类库
					{
						String dataFileNameTemp = FileManager
								.getFfmpegLibPath(1);
						if (FileUtil.pathExists(dataFileNameTemp)) {
							reportEvent("LOAD_LIB_X86ERR_ARMV6_2", null);
							System.load(FileManager.getFfmpegLibPath(1));
						} else {
							reportEvent("LOAD_LIB_X86ERR_ARMV7_2", null);
							System.loadLibrary("ffmpeg");
						}
					} else {
						System.loadLibrary("ffmpeg");
					}
				}

			} catch (Exception | UnsatisfiedLinkError e) {
				try {
					reportEvent("LOAD_LIB_X86ERR_ARMV7_3", null);
					System.loadLibrary("ffmpeg");
				} catch (Exception | UnsatisfiedLinkError e1) {
					e1.printStackTrace();
				}
			}
		}
		// Turned off here, before nativeCheckAuthority. From this point reportEvent sends nothing,
		// including events from later getCpuArchVersion calls.
		analyticsEnabled = false;
		try {
			// The return value is ignored. Only Exception is caught, so an UnsatisfiedLinkError
			// from a missing library leaves this method.
			nativeCheckAuthority(VideoEditorApplication.getInstance()
					.getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null params map sends a plain event. A non-null map sends the event with those parameters.
	 * Both are skipped while analyticsEnabled is false.
	 */
	private static void reportEvent(String eventTag,
			HashMap<String, String> params) {
		if (!analyticsEnabled)
			return;

		if (params != null) {
			WindowHelper.reportEventWithParams(VideoEditorApplication
					.getInstance(), eventTag, params);
		} else {
			WindowHelper.reportEvent(VideoEditorApplication
					.getInstance(), eventTag);
		}
	}

	/**
	 * 获取屏幕信息
	 * 
	 * @return [0]:宽 [1]:高 [2]:density
	 */
	public static float[] getScreenMetrics(Activity mActivity) {
		// The width and height are the display metrics' pixel counts and index 2 is the density
		// factor, all stored as floats.
		float[] result = new float[3];
		DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
		result[0] = dm.widthPixels;
		result[1] = dm.heightPixels;
		result[2] = dm.density;
		return result;
	}

	/**
	 * 针对修改文字大小时的 处理
	 * 
	 * @param originalSize
	 * @param scale
	 */
	public static float getScaledFontSize(float originalSize, float scale) {
		// The result is the plain product: a size of 14 with a scale of 1.5 gives 21.
		float scaledSize = originalSize * scale;
		Logger.info("cxs", "字体改变了  0 =" + originalSize);
		Logger.info("cxs", "字体改变了  1 =" + scaledSize);
		return scaledSize;
	}

	/*
	 * App info format:
	 * [0]title
	 * '\n' [1]info
	 * '\n' <Summary>::=<Title> '\n' <Info>
	 */
	private static AppInfo parseAppInfo(String str) {
		// An empty string returns null. Otherwise the first line becomes the title, and each later
		// line is appended to info with a trailing newline. For example, "T\nA\nB" gives the title
		// "T" and the info "A\nB\n". A single line gives an empty info.
		if ("".equals(str))
			return null;
		String[] summaryList = str.split("\n");
		AppInfo appInfo = new AppInfo();

		appInfo.title = summaryList[0];
		appInfo.info = "";
		for (int i = 0; i < summaryList.length; i++) {
			if (i == 0)
				continue;
			appInfo.info += summaryList[i] + "\n";
		}
		return appInfo;
	}

	/*
	 * List format:
	 * [0]summary [1]summary ...
	 * '\n' <AppInfoList>::=<summary>{'\n'<summary>}*
	 */
	public static ArrayList<AppInfo> parseAppInfoList(String str) {
		// Blocks are separated by a blank line ("\n\n"). An empty block, such as the whole input
		// "", parses to null, and that null is still added to the list.
		ArrayList<AppInfo> appInfoList = new ArrayList<AppInfo>();
		String[] summaryList = str.split("\n\n");
		for (String summary : summaryList) {
			AppInfo appInfo = parseAppInfo(summary);
			appInfoList.add(appInfo);
		}
		return appInfoList;
	}

	/*
	 * 获取sdcard信息
	 */
	private static ArrayList<SDCardInfoBean> getSdCardInfoList() {
		// Returns an empty list when external storage is not mounted, and null when reading a
		// location throws. Sizes are in bytes. The block size is held in a long, so a product such
		// as 4096 * 1,000,000 = 4,096,000,000 does not overflow int.
		ArrayList<SDCardInfoBean> sdCardInfoList = new ArrayList<SDCardInfoBean>();
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {

			try {
				File sdcard = null;
				File external = null;
				Map<String, File> maps = StorageInfo.getAllStorageLocations();
				sdcard = maps.get("sdCard");
				external = maps.get("externalSdCard");

				// 获取SDCard的路径
				if (sdcard != null) {
					StatFs statFs = new StatFs(sdcard.getPath());
					long blockSize = statFs.getBlockSize(); // block的大小
					long blockCount = statFs.getBlockCount(); // block数目
					long availCount = statFs.getAvailableBlocks(); // 空闲的block数目
					SDCardInfoBean sdcardInfo = new SDCardInfoBean();
					sdcardInfo.totalSize = blockCount * blockSize;
					sdcardInfo.freeSize = availCount * blockSize;
					// The "sdCard" location is numbered 1 and "externalSdCard" is numbered 2.
					// getSdCardFreeSize and getSdCardTotalSize look entries up by these numbers.
					sdcardInfo.sdCardNum = 1;
					sdcardInfo.sdCardPath = sdcard.getPath();
					sdCardInfoList.add(sdcardInfo);
				}
				// 获取extenal的路径
				if (external != null) {
					StatFs statFs = new StatFs(external.getPath());
					long blockSize = statFs.getBlockSize(); // block的大小
					long blockCount = statFs.getBlockCount(); // block数目
					long availCount = statFs.getAvailableBlocks(); // 空闲的block数目
					SDCardInfoBean sdcardInfo = new SDCardInfoBean();
					sdcardInfo.totalSize = blockCount * blockSize;
					sdcardInfo.freeSize = availCount * blockSize;
					sdcardInfo.sdCardNum = 2;
					sdcardInfo.sdCardPath = external.getPath();
					sdCardInfoList.add(sdcardInfo);
				}
			} catch (Exception e) {
				sdCardInfoList = null;
				e.printStackTrace();
			}
		}
		return sdCardInfoList;
	}

	public static int getCpuArchVersion() {
		if (cpuArchVersion != -1) {
			return cpuArchVersion;
		}

		// An architecture string containing V7 or V8 yields 7 at once. Otherwise /proc/cpuinfo is
		// scanned for the "CPU architecture" key.
		String version = DeviceUtil.getCpuArch();
		boolean hasNeon = false;
		if (version != null
				&& (version.toUpperCase().contains("V7") || version
						.toUpperCase().contains("V8"))) {
			cpuArchVersion = 7;
			reportEvent("LOAD_LIB_GET_ARCHI_V7_1", null);
			return cpuArchVersion;
		} else {
			try {
				InputStream fis = new FileInputStream("/proc/cpuinfo");
				InputStreamReader isr = new InputStreamReader(fis);
				BufferedReader reader = new BufferedReader(isr);
				try {
					while (true) {
						String line = reader.readLine();
						String[] cpuInfo = line.split(":");
						// "neon" counts only on lines read up to and including the architecture
						// line, and only at an index above 0.
						if (line.indexOf("neon") > 0) {
							hasNeon = true;
						}
						if (cpuInfo.length == 2) {
							String key = cpuInfo[0].trim();
							String value = cpuInfo[1].trim();
							if (key
									.compareToIgnoreCase("CPU architecture") == 0) {
								// Takes the first character of the value as the version. For
								// example, "7" with neon gives 7, "7" without neon gives 6, and
								// "8" with neon gives 8. loadFfmpegLibrary checks only whether the
								// result equals 6.
								if ((cpuArchVersion = Integer.parseInt(value
										.substring(0, 1))) == 6) {
									reportEvent("LOAD_LIB_GET_ARCHI_V6_1", null);
								} else {
									reportEvent("LOAD_LIB_GET_ARCHI_V7_2", null);
								}
								if (!hasNeon) {
									cpuArchVersion = 6;
									reportEvent("LOAD_LIB_GET_ARCHI_V6_2", null);
								}
								break;
							}
						}
					}
				} finally {
					reader.close();
					isr.close();
					fis.close();
					// If the scan ends without setting a version, it becomes 6.
					if (cpuArchVersion == -1) {
						reportEvent("LOAD_LIB_GET_ARCHI_V6_3", null);
						cpuArchVersion = 6;
					}
				}
			} catch (Exception e) {
				// Any exception while opening or reading the file sets 7, replacing whatever the
				// finally block set.
				cpuArchVersion = 7;
				reportEvent("LOAD_LIB_GET_ARCHI_V7_3", null);
			}

		}

		if (cpuArchVersion == 6)
			reportEvent("LOAD_LIB_GET_ARCHI_V6_4", null);
		else
			reportEvent("LOAD_LIB_GET_ARCHI_V7_4", null);

		return cpuArchVersion;
	}

	/**
	 * @param context
	 * @param englishVersion
	 *            ,true:get english changelog false: get changelog by language
	 */
	public static String getChangelogFileName(Context context,
			boolean englishVersion) {
		// The English request gives "changelog/changelog_en.txt". Otherwise Chinese adds the
		// country, as in "changelog/changelog_zh_CN.txt", and other languages add only the
		// language, as in "changelog/changelog_fr.txt". Chinese with an empty country gives
		// "changelog/changelog_zh_.txt".
		String strFileName = "";
		if (englishVersion) {
			final String language = "en";
			final String sFileName = "changelog/changelog";
			if ("en".equals(language)) {
				strFileName = String.format("%s%s", sFileName + "_"
						+ language, ".txt");
			}
		} else {
			final Configuration config = context.getResources()
					.getConfiguration();
			Locale sysLocale = config.locale;
			final String language = sysLocale.getLanguage();
			final String sFileName = "changelog/changelog";
			if ("zh".equals(language)) {
				String country = sysLocale.getCountry();
				strFileName = String.format("%s_%s_%s%s", sFileName, language,
						country, ".txt");
			} else {
				strFileName = String.format("%s_%s%s", sFileName, language,
						".txt");
			}
		}
		return strFileName;
	}

	/**
	 * A missing asset (AssetManager throws FileNotFoundException) falls back to the English
	 * changelog. Any other open failure, or a missing fallback, returns "". Each line read gets
	 * "\n" appended, so a file of two lines ends with a newline.
	 */
	public static String readChangelog(Context context, String path) {
		String ret = "";
		BufferedReader bufferedReader = null;
		try {
			bufferedReader = new BufferedReader(new InputStreamReader(context
					.getAssets().open(path)));
		} catch (FileNotFoundException e) {
			try {
				bufferedReader = new BufferedReader(new InputStreamReader(
						context.getAssets().open("changelog/changelog_en.txt")));
			} catch (IOException e2) {
				e2.printStackTrace();
				return "";
			}
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		try {
			String line;
			if (bufferedReader != null) {
				while ((line = bufferedReader.readLine()) != null) {
					ret += (line + "\n");
				}

			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	/**
	 * @param filePath
	 * @return duration in millisecond
	 */
	public static int getAudioDuration(String filePath) {

		return getAudioRealDuration(ScopedStorageURI.wrapperPathForJNI(filePath,
				false));
	}

	/**
	 * Works on the last path segment. For example, "/a/Video.MP4" gives "mp4" and "/a/.hidden"
	 * gives "hidden". A name ending in a dot, a name with no dot, and a null or empty path all
	 * give null.
	 */
	public static String getFileExtension(String fileAddress) {
		if (fileAddress == null || fileAddress.length() <= 0)
			return null;
		String fileName = Tools.getFileName(fileAddress);
		fileName = fileName.toLowerCase();

		int dotPosition = fileName.lastIndexOf('.');
		if (0 <= dotPosition && dotPosition != fileName.length() - 1) {
			return fileName.substring(dotPosition + 1).toLowerCase();
		}

		return null;
	}

	public static void showExportSpaceInfo(long freeSize, long needSize,
			int outputWidth, int outputHeight, long origSize) {
		// Runs only in debuggable builds. The three sizes arrive in KB and are shifted left by 10
		// to get bytes, so 2048 KB becomes 2,097,152 bytes before formatting.
		if (!isDebuggable(VideoEditorApplication
				.getInstance()))
			return;
		freeSize = freeSize << 10;
		needSize = needSize << 10;
		origSize=origSize<<10;
		String str = null;
		// A nonzero output width selects the text with dimensions. Otherwise a nonzero original
		// size selects the text with that size. Otherwise only the free and needed sizes are
		// shown.
		if (outputWidth != 0)
			str = "Export Video Info:" + "\noutPutWidth:" + outputWidth
					+ "\noutPutHeight:" + outputHeight + "\n" + "freeSize:"
					+ FileUtil.formatSize(freeSize, (1 << 30)) + "\n"
					+ "needSize:" + FileUtil.formatSize(needSize, (1 << 30));
		else if(origSize!=0)
			str = "Export Video Info:" + "\norignSize:" + FileUtil.formatSize(origSize, (1 << 30))+"\nfreeSize:" + FileUtil.formatSize(freeSize, (1 << 30))
			+"\nneedSize:" + FileUtil.formatSize(needSize, (1 << 30)) ;
		else
			str = "Export Video Info:" + "\nfreeSize:"
					+ FileUtil.formatSize(freeSize, (1 << 30)) + "\n"
					+ "needSize:" + FileUtil.formatSize(needSize, (1 << 30));
		ToastUtil.showTextWithDuration(str, Toast.LENGTH_LONG);
		Logger.info("Tools", str.replaceAll("\n", " "));
	}

	/**
	 * The first call only shows a toast and opens a two-second window. A call inside that window
	 * stops polling, aborts the native job, closes the dialog, finishes hostActivity and deletes
	 * any partial output file.
	 */
	public void stopExport() {
		if (stopConfirmed) {
			stopProgressTimer();
			abortExport();
			WindowHelper.reportEvent(activity, "OUTPUT_STOP_EXPORTING");
			exportDialog.dismiss();
			hostActivity.finish();
			if (notifyBackground) {
				NotificationHelper.cancelNotification(notifyId);
			}

			String resultPath = null;
			// The output path is found the same way as in handleExportFinish, but each list is
			// checked for null and emptiness first. When no path is found, nothing is deleted.
			if (exportType == 0) {
				if (mediaDatabase != null) {
					resultPath = mediaDatabase.getResultFilePath();
				}
			} else {
				if (editData != null) {
					if (((editData.editType == 0 || editData.editType == 5 || editData.editType == 6)
							&& editData.trimFilePath != null && editData.trimFilePath
							.size() > 0)) {
						resultPath = editData.trimFilePath.get(0);
					} else if (editData.editType == 1
							&& editData.splitOutputFilePath != null
							&& editData.splitOutputFilePath.size() > 0) {
						resultPath = editData.splitOutputFilePath.get(0);
					} else {
						if (editData.mergeOutputFilePath != null && editData.mergeOutputFilePath
								.size() > 0) {
							resultPath = editData.mergeOutputFilePath.get(0);
						}
					}
				}
			}

			if (resultPath != null) {
				File file = new File(resultPath);
				if (file.exists()) {
					file.delete();
				}
			}

		} else {
			ToastUtil
					.showTextWithGravity(activity.getResources().getString(
							R.string.pressagain_stopexport), -1,
							Toast.LENGTH_LONG);
			// stopConfirmed is set on this helper thread, so the flag turns true shortly after the
			// toast and turns false again after 2000 ms.
			new Thread() {
				public void run() {
					stopConfirmed = true;
					try {
						Thread.sleep(2000);
						stopConfirmed = false;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}.start();
		}
	}

	/**
	 * Clears the process-wide flag so a new export can start, drops the saved crash state, and
	 * asks native code to stop the running job.
	 */
	public void abortExport() {
		exporting = false;
		ExportCrashUtil.getInstance().clearExportState();
		nativeAbortTranscoding();
	}

	public void setDialogDimAmount(Dialog dialog, float amount) {

		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

		params.dimAmount = amount; // 背景黑暗度

		dialog.getWindow().setAttributes(params);

	}

	/**
	 * Builds a job from exportType and passes it to ShareActivity in the "date" extra. The calling
	 * activity is finished whether or not the job is accepted. A split starting at 0 and a
	 * default-type trim with both times 0 are rejected with the invalid_param toast.
	 */
	public static void launchShareExport(Activity activity, int exportType,
			ArrayList<String> inputPathList, String outputPath,
			String outputPath2, int startTime, int endTime,
			int compressWidth, int compressHeight, int showWaterFlag, String editorType) {
		Logger.info(null,
				"Tools.readyForVideoExport inputPath:" + inputPathList.get(0)
						+ "\noutputPath:" + outputPath + "\nstartTime:"
						+ startTime + " endTime:" + endTime
						+ "\ncompressWidth:" + compressWidth
						+ " compressWidth:" + compressWidth);

		final SerializeEditData editData = new SerializeEditData();

		// Native clip info is loaded for every input before any field is set, including the inputs
		// a trim or split does not use.
		for (String path : inputPathList) {
			loadVideoClipInfo(path);
		}
		boolean isEnable = true;
		if (exportType == 0) {
			editData.editType = 0;
			editData.inputFileTotalNum = 1;
			editData.trimTotalNum = 1;
			editData.compressWidth = compressWidth;
			editData.compressHeight = compressHeight;
			if (getMediaType(outputPath) == 1) {
				editData.trimOnlyAudioOrNot = 1;
			} else {
				editData.trimOnlyAudioOrNot = 0;
			}
			// Only the first of the five slots is used. For example, a start of 3000 and an end of
			// 8000 give a start of 3000 and a duration of 5000.
			editData.trimStartTime = new int[] { startTime, 0, 0, 0, 0 };
			editData.trimDuration = new int[] { endTime - startTime, 0, 0, 0, 0 };
			editData.inputFilePath = new ArrayList<String>();
			editData.inputFilePath.add(inputPathList.get(0));
			editData.trimFilePath = new ArrayList<String>();
			editData.trimFilePath.add(outputPath);

			String tempDirPath = FileManager.getTempDir();
			File file = new File(tempDirPath);
			if (!file.exists()) {
				file.mkdirs();
			}

			// Temporary names take the first input's extension, so "/x/a.mov" gives
			// "trimtmpfile0.mov" and "trimtmpfile1.mov". The input-list paths here are the .ts
			// files, while slow-motion and reverse export use .txt files.
			String trimTmpFilePath0 = tempDirPath + "trimtmpfile0."
					+ FileUtil.getFileExtension(inputPathList.get(0));
			String trimTmpFilePath1 = tempDirPath + "trimtmpfile1."
					+ FileUtil.getFileExtension(inputPathList.get(0));
			editData.trimTmpFilePath = new ArrayList<String>();
			editData.trimTmpFilePath.add(trimTmpFilePath0);
			editData.trimTmpFilePath.add(trimTmpFilePath1);
			String trimTsFilePath0 = tempDirPath + "trimtmpfile0.ts";
			String trimTsFilePath1 = tempDirPath + "trimtmpfile1.ts";

			editData.trimTsFilePath = new ArrayList<String>();
			editData.trimTsFilePath.add(trimTsFilePath0);
			editData.trimTsFilePath.add(trimTsFilePath1);
			editData.trimTmpInputListFilePath = new ArrayList<String>();
			editData.trimTmpInputListFilePath.add(trimTsFilePath0);
			editData.trimTmpInputListFilePath.add(trimTsFilePath1);
			isEnable = true;

		} else if (exportType == 1) {
			editData.editType = 1;
			editData.inputFileTotalNum = 1;
			editData.splitTotalNum = 2;
			editData.compressWidth = compressWidth;
			editData.compressHeight = compressHeight;
			// Splits into two segments, [0, start) and [start, end). For example, a start of 4000
			// and an end of 10000 give segment 1 as 0 for 4000 and segment 2 as 4000 for 6000.
			editData.splitStartTime = new int[] { 0, startTime, 0, 0, 0 };
			editData.splitDuration = new int[] { startTime,
					endTime - startTime, 0, 0, 0 };
			if (startTime == 0) {
				isEnable = false;
			}
			editData.inputFilePath = new ArrayList<String>();
			editData.inputFilePath.add(inputPathList.get(0));
			editData.splitOutputFilePath = new ArrayList<String>();
			editData.splitOutputFilePath.add(outputPath);
			editData.splitOutputFilePath.add(outputPath2);

		} else if (exportType == 2) {
			editData.editType = 2;
			editData.inputFileTotalNum = 0;
			editData.mergeTotalNum = 0;
			editData.compressWidth = compressWidth;
			editData.compressHeight = compressHeight;
			editData.inputFilePath = new ArrayList<String>();
			// The input and merge counts grow by one per path. Each input gets its own temporary
			// file in the work directory: input0.ts, input1.ts, and so on.
			for (String path : inputPathList) {
				editData.inputFilePath.add(path);
				editData.inputFileTotalNum++;
				editData.mergeTotalNum++;
			}
			editData.mergeOutputFilePath = new ArrayList<String>();
			editData.mergeOutputFilePath.add(outputPath);
			editData.mergeTmpFilePath = new ArrayList<String>();
			int i = 0;
			for (String path : inputPathList) {
				String templatePath = VideoEditorApplication.getWorkDir()
						+ "input" + i + ".ts";
				editData.mergeTmpFilePath.add(templatePath);
				i++;
			}
		} else {
			editData.editType = 0;
			editData.inputFileTotalNum = 1;
			editData.trimTotalNum = 1;
			editData.compressWidth = compressWidth;
			editData.compressHeight = compressHeight;
			editData.trimMode = 1;

			if (startTime == 0 && endTime == 0) {
				isEnable = false;
			}
			editData.trimOnlyAudioOrNot = 0;
			editData.trimStartTime = new int[] { startTime, 0, 0, 0, 0 };
			editData.trimDuration = new int[] { endTime - startTime, 0, 0, 0, 0 };
			editData.inputFilePath = new ArrayList<String>();
			editData.inputFilePath.add(inputPathList.get(0));
			editData.trimFilePath = new ArrayList<String>();
			editData.trimFilePath.add(outputPath);

			String tempDirPath = FileManager.getTempDir();
			File file = new File(tempDirPath);
			if (!file.exists()) {
				file.mkdirs();
			}

			String trimTmpFilePath0 = tempDirPath + "trimtmpfile0."
					+ FileUtil.getFileExtension(inputPathList.get(0));
			String trimTmpFilePath1 = tempDirPath + "trimtmpfile1."
					+ FileUtil.getFileExtension(inputPathList.get(0));
			editData.trimTmpFilePath = new ArrayList<String>();
			editData.trimTmpFilePath.add(trimTmpFilePath0);
			editData.trimTmpFilePath.add(trimTmpFilePath1);
			String trimTsFilePath0 = tempDirPath + "trimtmpfile0.ts";
			String trimTsFilePath1 = tempDirPath + "trimtmpfile1.ts";

			editData.trimTsFilePath = new ArrayList<String>();
			editData.trimTsFilePath.add(trimTsFilePath0);
			editData.trimTsFilePath.add(trimTsFilePath1);
			editData.trimTmpInputListFilePath = new ArrayList<String>();
			editData.trimTmpInputListFilePath.add(trimTsFilePath0);
			editData.trimTmpInputListFilePath.add(trimTsFilePath1);
		}
		// The count limit is checked only after the job is built. Exceeding it finishes the
		// activity without starting ShareActivity.
		if (editData.inputFileTotalNum > VideoEditData.MAX_MERGE_VIDEO_NUM) {
			ToastUtil
					.showTextWithGravity(activity.getResources().getString(
							R.string.merge_toomany), -1, Toast.LENGTH_LONG);
			activity.finish();
			return;
		}

		if (isEnable) {
			Intent intent = new Intent();
			intent.setClass(activity, com.obsavel.videoeditor.activity.ShareActivity.class);
			intent.putExtra("path", "");

			intent.putExtra("exporttype", "" + 1);
			intent.putExtra("exportduration", showWaterFlag);

			intent.putExtra("date", editData);

			intent.putExtra("trimOnlyAudio", true);

			intent.putExtra("tag", 1);

			intent.putExtra("enableads", true);
			intent.putExtra("export2share", true);
			intent.putExtra("editorType", editorType);
			intent.putExtra("editor_type", editorType);
			VideoEditorApplication.maxThreads=0;
			activity.startActivity(intent);
			activity.finish();
		} else {
			ToastUtil.showTextWithGravity(activity.getResources().getString(
					R.string.invalid_param), -1, Toast.LENGTH_LONG);
			activity.finish();
		}
	}

	/**
	 * Builds the same jobs as launchShareExport, plus types 5 and 6, but returns the data instead
	 * of starting an activity. On too many inputs or invalid parameters it shows a toast, finishes
	 * the context if it is an Activity, and returns null.
	 */
	public static SerializeEditData prepareExportData(Context context, int editType,
			ArrayList<String> inputPathList, String outputPath,
			String outputPath2, int startTime, int endTime,
			int compressWidth, int compressHeight, int exportDuration) {
		Logger.info(null,
				"Tools.readyForVideoExport inputPath:" + inputPathList.get(0)
						+ "\noutputPath:" + outputPath + "\nstartTime:"
						+ startTime + " endTime:" + endTime
						+ "\ncompressWidth:" + compressWidth
						+ " compressWidth:" + compressWidth);

		final SerializeEditData editData = new SerializeEditData();

		for (String path : inputPathList) {
			loadVideoClipInfo(path);
		}
		boolean isEnable = true;
		if (editType == 0) {
			editData.editType = 0;
			editData.inputFileTotalNum = 1;
			editData.trimTotalNum = 1;
			editData.compressWidth = compressWidth;
			editData.compressHeight = compressHeight;
			if (getMediaType(outputPath) == 1) {
				editData.trimOnlyAudioOrNot = 1;
			} else {
				editData.trimOnlyAudioOrNot = 0;
			}
			editData.trimStartTime = new int[] { startTime, 0, 0, 0, 0 };
			editData.trimDuration = new int[] { endTime - startTime, 0, 0, 0, 0 };
			editData.inputFilePath = new ArrayList<String>();
			editData.inputFilePath.add(inputPathList.get(0));
			editData.trimFilePath = new ArrayList<String>();
			editData.trimFilePath.add(outputPath);

			String tempDirPath = FileManager.getTempDir();
			File file = new File(tempDirPath);
			if (!file.exists()) {
				file.mkdirs();
			}

			String trimTmpFilePath0 = tempDirPath + "trimtmpfile0."
					+ FileUtil.getFileExtension(inputPathList.get(0));
			String trimTmpFilePath1 = tempDirPath + "trimtmpfile1."
					+ FileUtil.getFileExtension(inputPathList.get(0));
			editData.trimTmpFilePath = new ArrayList<String>();
			editData.trimTmpFilePath.add(trimTmpFilePath0);
			editData.trimTmpFilePath.add(trimTmpFilePath1);
			String trimTsFilePath0 = tempDirPath + "trimtmpfile0.ts";
			String trimTsFilePath1 = tempDirPath + "trimtmpfile1.ts";

			editData.trimTsFilePath = new ArrayList<String>();
			editData.trimTsFilePath.add(trimTsFilePath0);
			editData.trimTsFilePath.add(trimTsFilePath1);
			editData.trimTmpInputListFilePath = new ArrayList<String>();
			editData.trimTmpInputListFilePath.add(trimTsFilePath0);
			editData.trimTmpInputListFilePath.add(trimTsFilePath1);
			isEnable = true;

		} else if (editType == 5) {
			// 多段裁剪：起止时间取自应用中保存的片段列表
			editData.editType = 5;
			editData.inputFileTotalNum = 1;
			editData.compressWidth = compressWidth;
			editData.compressHeight = compressHeight;
			if (getMediaType(outputPath) == 1) {
				editData.trimOnlyAudioOrNot = 1;
			} else {
				editData.trimOnlyAudioOrNot = 0;
			}
			// The segments come from VideoEditorApplication.clipTrims, and the arrays are sized to
			// that list rather than to 5. An empty list yields a segment count of 0 with empty
			// arrays. Only this type also sets tempDir.
			ArrayList<MediaClipTrim> clipTrimList = VideoEditorApplication.clipTrims;
			int size = clipTrimList.size();
			editData.trimTotalNum = size;
			int[] trimStartTime = new int[size];
			int[] trimDuration = new int[size];
			for (int i = 0; i < size; i++) {
				MediaClipTrim clipTrim = clipTrimList.get(i);
				trimStartTime[i] = clipTrim.startTime;
				trimDuration[i] = clipTrim.duration;
			}
			editData.trimStartTime = trimStartTime;
			editData.trimDuration = trimDuration;
			editData.inputFilePath = new ArrayList<String>();
			editData.inputFilePath.add(inputPathList.get(0));
			editData.trimFilePath = new ArrayList<String>();
			editData.trimFilePath.add(outputPath);

			String tempDirPath = FileManager.getTempDir();
			File file = new File(tempDirPath);
			if (!file.exists()) {
				file.mkdirs();
			}
			editData.tempDir = tempDirPath;

			String trimTmpFilePath0 = tempDirPath + "trimtmpfile0."
					+ FileUtil.getFileExtension(inputPathList.get(0));
			String trimTmpFilePath1 = tempDirPath + "trimtmpfile1."
					+ FileUtil.getFileExtension(inputPathList.get(0));
			editData.trimTmpFilePath = new ArrayList<String>();
			editData.trimTmpFilePath.add(trimTmpFilePath0);
			editData.trimTmpFilePath.add(trimTmpFilePath1);
			String trimTsFilePath0 = tempDirPath + "trimtmpfile0.ts";
			String trimTsFilePath1 = tempDirPath + "trimtmpfile1.ts";

			editData.trimTsFilePath = new ArrayList<String>();
			editData.trimTsFilePath.add(trimTsFilePath0);
			editData.trimTsFilePath.add(trimTsFilePath1);
			editData.trimTmpInputListFilePath = new ArrayList<String>();
			editData.trimTmpInputListFilePath.add(trimTsFilePath0);
			editData.trimTmpInputListFilePath.add(trimTsFilePath1);
			isEnable = true;

		} else if (editType == 6) {
			// Reverse jobs use the same fields as a type 0 trim. Only editType differs, and
			// startVideoExport uses that to route the job to reverseVideo.
			editData.editType = editType;
			editData.inputFileTotalNum = 1;
			editData.trimTotalNum = 1;
			editData.compressWidth = compressWidth;
			editData.compressHeight = compressHeight;
			if (getMediaType(outputPath) == 1) {
				editData.trimOnlyAudioOrNot = 1;
			} else {
				editData.trimOnlyAudioOrNot = 0;
			}
			editData.trimStartTime = new int[] { startTime, 0, 0, 0, 0 };
			editData.trimDuration = new int[] { endTime - startTime, 0, 0, 0, 0 };
			editData.inputFilePath = new ArrayList<String>();
			editData.inputFilePath.add(inputPathList.get(0));
			editData.trimFilePath = new ArrayList<String>();
			editData.trimFilePath.add(outputPath);

			String tempDirPath = FileManager.getTempDir();
			File file = new File(tempDirPath);
			if (!file.exists()) {
				file.mkdirs();
			}

			String trimTmpFilePath0 = tempDirPath + "trimtmpfile0."
					+ FileUtil.getFileExtension(inputPathList.get(0));
			String trimTmpFilePath1 = tempDirPath + "trimtmpfile1."
					+ FileUtil.getFileExtension(inputPathList.get(0));
			editData.trimTmpFilePath = new ArrayList<String>();
			editData.trimTmpFilePath.add(trimTmpFilePath0);
			editData.trimTmpFilePath.add(trimTmpFilePath1);
			String trimTsFilePath0 = tempDirPath + "trimtmpfile0.ts";
			String trimTsFilePath1 = tempDirPath + "trimtmpfile1.ts";

			editData.trimTsFilePath = new ArrayList<String>();
			editData.trimTsFilePath.add(trimTsFilePath0);
			editData.trimTsFilePath.add(trimTsFilePath1);
			editData.trimTmpInputListFilePath = new ArrayList<String>();
			editData.trimTmpInputListFilePath.add(trimTsFilePath0);
			editData.trimTmpInputListFilePath.add(trimTsFilePath1);
			isEnable = true;

		} else if (editType == 1) {
			editData.editType = 1;
			editData.inputFileTotalNum = 1;
			editData.splitTotalNum = 2;
			editData.compressWidth = compressWidth;
			editData.compressHeight = compressHeight;
			editData.splitStartTime = new int[] { 0, startTime, 0, 0, 0 };
			editData.splitDuration = new int[] { startTime,
					endTime - startTime, 0, 0, 0 };
			if (startTime == 0) {
				isEnable = false;
			}
			editData.inputFilePath = new ArrayList<String>();
			editData.inputFilePath.add(inputPathList.get(0));
			editData.splitOutputFilePath = new ArrayList<String>();
			editData.splitOutputFilePath.add(outputPath);
			editData.splitOutputFilePath.add(outputPath2);

		} else if (editType == 2) {
			editData.editType = 2;
			editData.inputFileTotalNum = 0;
			editData.mergeTotalNum = 0;
			editData.compressWidth = compressWidth;
			editData.compressHeight = compressHeight;
			editData.inputFilePath = new ArrayList<String>();
			for (String path : inputPathList) {
				editData.inputFilePath.add(path);
				editData.inputFileTotalNum++;
				editData.mergeTotalNum++;
			}
			editData.mergeOutputFilePath = new ArrayList<String>();
			editData.mergeOutputFilePath.add(outputPath);
			editData.mergeTmpFilePath = new ArrayList<String>();
			int i = 0;
			for (String path : inputPathList) {
				String templatePath = VideoEditorApplication.getWorkDir()
						+ "input" + i + ".ts";
				editData.mergeTmpFilePath.add(templatePath);
				i++;
			}
		} else {
			editData.editType = 0;
			editData.inputFileTotalNum = 1;
			editData.trimTotalNum = 1;
			editData.compressWidth = compressWidth;
			editData.compressHeight = compressHeight;
			editData.trimMode = 1;

			// Both times being 0 makes the data invalid, so this default branch returns null even
			// though its fields are filled.
			if (startTime == 0 && endTime == 0) {
				isEnable = false;
			}
			editData.trimOnlyAudioOrNot = 0;
			editData.trimStartTime = new int[] { startTime, 0, 0, 0, 0 };
			editData.trimDuration = new int[] { endTime - startTime, 0, 0, 0, 0 };
			editData.inputFilePath = new ArrayList<String>();
			editData.inputFilePath.add(inputPathList.get(0));
			editData.trimFilePath = new ArrayList<String>();
			editData.trimFilePath.add(outputPath);

			String tempDirPath = FileManager.getTempDir();
			File file = new File(tempDirPath);
			if (!file.exists()) {
				file.mkdirs();
			}

			String trimTmpFilePath0 = tempDirPath + "trimtmpfile0."
					+ FileUtil.getFileExtension(inputPathList.get(0));
			String trimTmpFilePath1 = tempDirPath + "trimtmpfile1."
					+ FileUtil.getFileExtension(inputPathList.get(0));
			editData.trimTmpFilePath = new ArrayList<String>();
			editData.trimTmpFilePath.add(trimTmpFilePath0);
			editData.trimTmpFilePath.add(trimTmpFilePath1);
			String trimTsFilePath0 = tempDirPath + "trimtmpfile0.ts";
			String trimTsFilePath1 = tempDirPath + "trimtmpfile1.ts";

			editData.trimTsFilePath = new ArrayList<String>();
			editData.trimTsFilePath.add(trimTsFilePath0);
			editData.trimTsFilePath.add(trimTsFilePath1);
			editData.trimTmpInputListFilePath = new ArrayList<String>();
			editData.trimTmpInputListFilePath.add(trimTsFilePath0);
			editData.trimTmpInputListFilePath.add(trimTsFilePath1);
		}
		if (editData.inputFileTotalNum > VideoEditData.MAX_MERGE_VIDEO_NUM) {
			ToastUtil
					.showTextWithGravity(context.getResources().getString(
							R.string.merge_toomany), -1, Toast.LENGTH_LONG);
			if (context instanceof Activity) {
				((Activity) context).finish();
			}
			return null;
		}

		if (isEnable) {
			return editData;
		}
		ToastUtil.showTextWithGravity(context.getResources().getString(
				R.string.invalid_param), -1, Toast.LENGTH_LONG);
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
		return null;
	}

	/**
	 * Resets the background notification state, then shows a dialog that cannot be cancelled, with
	 * a 0-100 progress bar that does not respond to touch. It also records hostAty, which a
	 * confirmed stop finishes.
	 */
	public void showExportDialog(Activity hostAty) {
		notifyBackground = false;
		outputFileName = "";
		notifyId = -1;
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.activity_export, null);
		WidthFitDialog dialog = new WidthFitDialog(activity, R.style.fade_dialog_style);
		dialog.setContentView(view);

		exportDialog = dialog;
		setDialogDimAmount(dialog, 0.7F);
		progressBar = (SeekBar) view.findViewById(R.id.progressBar1);
		progressBar.setClickable(false);
		progressBar.setEnabled(false);
		dialog.setCanceledOnTouchOutside(false);
		progressBar.setFocusableInTouchMode(false);
		progressText = (TextView) view.findViewById(R.id.textView1);
		progressBar.setMax(100);
		progressBar.setProgress(0);
		this.hostActivity = hostAty;
		Button export_stop = (Button) view.findViewById(R.id.bt_export_stop);
		export_stop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				stopExport();
			}
		});
		Button export_background = (Button) view
				.findViewById(R.id.bt_export_background);
		export_background.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Logger.info("cxs", "切换后台");
				try {

					// With exportType 0 and no result path, the click returns here with no
					// notification, toast or Home intent. Otherwise the notification label is the
					// text after the last "/", so "/x/out/v.mp4" gives "v.mp4".
					if (exportType == 0) {
						if (mediaDatabase == null
								|| mediaDatabase.getResultFilePath() == null)
							return;
						outputFileName = mediaDatabase.getResultFilePath()
								.substring(
										mediaDatabase.getResultFilePath()
												.lastIndexOf("/") + 1,
										mediaDatabase.getResultFilePath()
												.length());
						notifyId = mediaDatabase.hashCode();
					} else {
						String path = "";
						if (editData.editType == 0 || editData.editType == 5
								|| editData.editType == 6) {
							path = editData.trimFilePath.get(0);
						} else if (editData.editType == 1) {
							path = editData.splitOutputFilePath.get(0);
						} else {
							path = editData.mergeOutputFilePath.get(0);
						}
						outputFileName = path.substring(
								path.lastIndexOf("/") + 1, path.length());
						notifyId = path.hashCode();
						Logger.info("cxs", "导出路径 = " + outputFileName);
					}

					NotificationHelper.showDownloadNotification(outputFileName,
							notifyId, activity);
					notifyBackground = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				ToastUtil.showTextWithGravity(activity.getResources()
						.getString(R.string.switch2background), -1,
						Toast.LENGTH_LONG);

				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addCategory(Intent.CATEGORY_HOME);
				activity.startActivity(intent);
			}
		});
		// A first, non-repeated Back key release calls stopExport. Returning false passes the
		// event on, but setCancelable(false) keeps Back from closing the dialog.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0
						&& event.getAction() == KeyEvent.ACTION_UP) {
					stopExport();
				}
				return false;
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * After this call progressTask is null, which handleExportFinish treats as stopped. The
	 * cancelled Timer cannot be used again.
	 */
	public void stopProgressTimer() {
		if (progressTask != null) {
			while (!progressTask.cancel()) {
			}
			progressTimer.cancel();
			progressTask = null;
		}
	}

	/**
	 * Only cancels the notification, and only after the export was sent to background. The dialog
	 * is not touched.
	 */
	public void cancelNotificationAndDismiss() {
		if (!notifyBackground)
			return;
		NotificationHelper.cancelNotification(notifyId);
	}

	/**
	 * 导出完成时的回调
	 */
	public interface ExportListener {
		/**
		 * Called on the Handler's thread from handleExportFinish, after a successful export that
		 * was not stopped.
		 */
		void onExportFinished(String exportPath, MediaDatabase media);
	}

	/**
	 * A listener set after the finish message has been handled is never called for that export.
	 */
	public void setExportListener(ExportListener onExportFinishedListener) {
		exportListener = onExportFinishedListener;
	}

	/**
	 * Runs a speed change on one thread and polls progress on another, reporting both to
	 * serviceHandler with what = 0. The final message has arg1 = arg2 = 100 and obj = true;
	 * progress messages carry done in arg1, total in arg2 and obj = false.
	 */
	public static void startSlowMotionExport(Activity activity,
			final Handler serviceHandler, ArrayList<String> inputSlowStringList,
			String slowMotionOutputPath, int startTime, int endTime,
			int slowSpeedDivide, int timelineW, int timelineH,
			String tempDirPath, boolean needDeleteVideo) {

		final SerializeEditData editData = new SerializeEditData();
		editData.ffSpeed = slowSpeedDivide;
		int maxScreenWH = Math.max(FxConfig.previewWidth, FxConfig.screenWidth);
		// Scales the frame down so its longer side equals max(previewWidth, screenWidth), then
		// rounds the shorter side down to a multiple of 8. For example, 2560x1440 with a limit of
		// 1000 scales by 0.390625 to 562.5, which rounds to 563 and then becomes 560, giving
		// 1000x560. The longer side is not rounded.
		if (Math.max(timelineW, timelineH) > maxScreenWH) {

			if (timelineW >= timelineH) {
				float s = ((float) maxScreenWH) / timelineW;
				int tempHeight = Math.round(timelineH * s);
				tempHeight = tempHeight - tempHeight % 8;
				timelineW = maxScreenWH;
				timelineH = tempHeight;
			} else {

				float s = ((float) maxScreenWH) / timelineH;
				int tempWidth = Math.round(timelineW * s);
				tempWidth = tempWidth - tempWidth % 8;
				timelineW = tempWidth;
				timelineH = maxScreenWH;
			}
		}
		editData.compressWidth = timelineW;
		editData.compressHeight = timelineH;
		editData.blankAudioPath = FileManager.getBlankAacPath();
		editData.ffTmpDir = tempDirPath;
		// needDeleteVideo sets the video volume to 0, and otherwise it is 1. Trim temporary files
		// go to FileManager's temp directory, while tempDirPath is used as ffTmpDir.
		if (needDeleteVideo) {
			editData.ffVideoVolume = 0;
		} else {
			editData.ffVideoVolume = 1;
		}
		editData.editType = 0;
		editData.inputFileTotalNum = 1;
		editData.trimTotalNum = 1;

		editData.trimOnlyAudioOrNot = 0;
		editData.trimStartTime = new int[] { startTime, 0, 0, 0, 0 };
		editData.trimDuration = new int[] { endTime - startTime, 0, 0, 0, 0 };
		editData.inputFilePath = new ArrayList<String>();
		editData.inputFilePath.add(inputSlowStringList.get(0));
		editData.trimFilePath = new ArrayList<String>();
		editData.trimFilePath.add(slowMotionOutputPath);

		String tempDirPathPath = FileManager.getTempDir();
		File tmpFile = new File(tempDirPathPath);
		if (!tmpFile.exists()) {
			tmpFile.mkdirs();
		}

		String trimTmpFilePath0 = tempDirPathPath + "trimtmpfile0."
				+ FileUtil.getFileExtension(inputSlowStringList.get(0));
		String trimTmpFilePath1 = tempDirPathPath + "trimtmpfile1."
				+ FileUtil.getFileExtension(inputSlowStringList.get(0));
		editData.trimTmpFilePath = new ArrayList<String>();
		editData.trimTmpFilePath.add(trimTmpFilePath0);
		editData.trimTmpFilePath.add(trimTmpFilePath1);
		String trimTsFilePath0 = tempDirPathPath + "trimtmpfile0.ts";
		String trimTsFilePath1 = tempDirPathPath + "trimtmpfile1.ts";

		editData.trimTsFilePath = new ArrayList<String>();
		editData.trimTsFilePath.add(trimTsFilePath0);
		editData.trimTsFilePath.add(trimTsFilePath1);

		String trimTxtFilePath0 = tempDirPathPath + "trimtmpfile0.txt";
		String trimTxtFilePath1 = tempDirPathPath + "trimtmpfile1.txt";

		editData.trimTmpInputListFilePath = new ArrayList<String>();
		editData.trimTmpInputListFilePath.add(trimTxtFilePath0);
		editData.trimTmpInputListFilePath.add(trimTxtFilePath1);
		new Thread(new Runnable() {
			public void run() {
				Logger.info("FF", "nativeVideoSlowOrFastMotion call begin");
				transcodeIdle = false;
				// The native result code is ignored. The completion message is sent whether the
				// speed change succeeded or failed.
				Tools.changeVideoSpeed(editData);
				transcodeIdle = true;
				Logger.info("FF", "nativeVideoSlowOrFastMotion call end");

				if (serviceHandler != null) {
					Message msg = new Message();
					msg.arg1 = 100;
					msg.arg2 = 100;
					msg.obj = true;
					msg.what = 0;
					serviceHandler.sendMessage(msg);
				}
			}

		}).start();

		new Thread(new Runnable() {
			public void run() {
				int[] tempProgressInfo = new int[] { 0, 0 };
				try {
					// transcodeIdle is read for the first time only after this 200 ms wait. If the
					// worker has not cleared it by then, the loop ends after one poll and a 500 ms
					// sleep.
					Thread.sleep(200);
				} catch (Exception ins) {

				}
				// The loop ends after a poll that reports a positive total sees transcodeIdle
				// true, or after a sleep that finds it true. Polls with no total sleep 500 ms.
				while (true) {
					tempProgressInfo[0] = 0;
					tempProgressInfo[1] = 0;
					Tools.nativeGetTranscodingRunningInfo(tempProgressInfo);
					if (serviceHandler != null && tempProgressInfo[0] > 0) {
						Message msg = new Message();
						msg.arg1 = tempProgressInfo[1];
						msg.arg2 = tempProgressInfo[0];
						msg.obj = false;
						msg.what = 0;
						Logger.info("FF", "nativeGetTranscodingRunningInfo call result:"
								+ msg.arg1 + "/" + msg.arg2);
						// The last progress message is sent before transcodeIdle is checked. That
						// is why a message with obj = false can still arrive after the worker's
						// completion message.
						serviceHandler.sendMessage(msg);
						if (transcodeIdle) {
							break;
						}
					}
					try {
						Thread.sleep(500);
					} catch (Exception e) {

					}
					if (transcodeIdle) {
						break;
					}
				}
			}
		}).start();
	}

	/**
	 * Works like startSlowMotionExport but runs a reverse (editType 6) with messages of what = 5.
	 * It also tracks reverseIdle, clears EditorClipActivity.reverseStatus before the native call,
	 * and puts the trim temporary files under tempDirPath.
	 */
	public static void startReverseExport(Activity activity,
			final Handler serviceHandler, ArrayList<String> inputSlowStringList,
			String reverseOutputPath, int startTime, int endTime,
			int slowSpeedDivide, int timelineW, int timelineH,
			String tempDirPath, boolean needDeleteVideo) {

		final SerializeEditData editData = new SerializeEditData();
		int maxScreenWH = Math.max(FxConfig.previewWidth, FxConfig.screenWidth);
		if (Math.max(timelineW, timelineH) > maxScreenWH) {

			if (timelineW >= timelineH) {
				float s = ((float) maxScreenWH) / timelineW;
				int tempHeight = Math.round(timelineH * s);
				tempHeight = tempHeight - tempHeight % 8;
				timelineW = maxScreenWH;
				timelineH = tempHeight;
			} else {

				float s = ((float) maxScreenWH) / timelineH;
				int tempWidth = Math.round(timelineW * s);
				tempWidth = tempWidth - tempWidth % 8;
				timelineW = tempWidth;
				timelineH = maxScreenWH;
			}
		}
		editData.compressWidth = timelineW;
		editData.compressHeight = timelineH;
		editData.blankAudioPath = FileManager.getBlankAacPath();

		editData.editType = 6;
		editData.inputFileTotalNum = 1;
		editData.trimTotalNum = 1;

		editData.trimOnlyAudioOrNot = 0;
		editData.trimStartTime = new int[] { startTime, 0, 0, 0, 0 };
		editData.trimDuration = new int[] { endTime - startTime, 0, 0, 0, 0 };
		editData.inputFilePath = new ArrayList<String>();
		editData.inputFilePath.add(inputSlowStringList.get(0));
		editData.trimFilePath = new ArrayList<String>();
		editData.trimFilePath.add(reverseOutputPath);

		File tmpFile = new File(tempDirPath);
		if (!tmpFile.exists()) {
			tmpFile.mkdirs();
		}

		String trimTmpFilePath0 = tempDirPath + "trimtmpfile0."
				+ FileUtil.getFileExtension(inputSlowStringList.get(0));
		String trimTmpFilePath1 = tempDirPath + "trimtmpfile1."
				+ FileUtil.getFileExtension(inputSlowStringList.get(0));
		editData.trimTmpFilePath = new ArrayList<String>();
		editData.trimTmpFilePath.add(trimTmpFilePath0);
		editData.trimTmpFilePath.add(trimTmpFilePath1);
		String trimTsFilePath0 = tempDirPath + "trimtmpfile0.ts";
		String trimTsFilePath1 = tempDirPath + "trimtmpfile1.ts";

		editData.trimTsFilePath = new ArrayList<String>();
		editData.trimTsFilePath.add(trimTsFilePath0);
		editData.trimTsFilePath.add(trimTsFilePath1);

		String trimTxtFilePath0 = tempDirPath + "trimtmpfile0.txt";
		String trimTxtFilePath1 = tempDirPath + "trimtmpfile1.txt";

		editData.trimTmpInputListFilePath = new ArrayList<String>();
		editData.trimTmpInputListFilePath.add(trimTxtFilePath0);
		editData.trimTmpInputListFilePath.add(trimTxtFilePath1);
		new Thread(new Runnable() {
			public void run() {
				Logger.info("REVERSE", "nativeVideoReverse call begin");
				Tools.reverseIdle = false;
				EditorClipActivity.reverseStatus = 0;
				Tools.reverseVideo(editData);
				Tools.reverseIdle = true;
				Logger.info("REVERSE", "nativeVideoReverse call end");

				if (serviceHandler != null) {
					Message msg = new Message();
					msg.arg1 = 100;
					msg.arg2 = 100;
					msg.obj = true;
					msg.what = 5;
					serviceHandler.sendMessage(msg);
				}
			}

		}).start();

		new Thread(new Runnable() {
			public void run() {
				int[] tempProgressInfo = new int[] { 0, 0 };
				try {
					Thread.sleep(200);
				} catch (Exception ins) {

				}
				while (true) {
					// While EditorClipActivity.isProgressPaused is true, no poll is made and no
					// message is sent. The 500 ms sleep and the reverseIdle check still run, so
					// the loop can still end.
					if (!EditorClipActivity.isProgressPaused) {
						tempProgressInfo[0] = 0;
						tempProgressInfo[1] = 0;
						Tools.nativeGetTranscodingRunningInfo(tempProgressInfo);
						if (serviceHandler != null && tempProgressInfo[0] > 0) {
							Message msg = new Message();
							msg.arg1 = tempProgressInfo[1];
							msg.arg2 = tempProgressInfo[0];
							msg.obj = false;
							msg.what = 5;
							Logger.info("REVERSE", "nativeVideoReverse call result:"
									+ msg.arg1 + "/" + msg.arg2);
							serviceHandler.sendMessage(msg);
							if (reverseIdle) {
								break;
							}
						}
					}
					try {
						Thread.sleep(500);
					} catch (Exception e) {

					}
					if (reverseIdle) {
						break;
					}
				}
			}
		}).start();
	}

	/**
	 * Runs an audio tone change (editType 7) with frenquencyChangeRatio and reports with what = 5,
	 * like the reverse job, tracking audioToneIdle. It uses FileManager's temp directory and the
	 * .ts input-list paths, as the share export does.
	 */
	public static void startAudioToneExport(Activity activity,
			final Handler serviceHandler, ArrayList<String> inputAudioToneList,
			String audioToneoutputPath, int startTime, int endTime,
			double frenquencyChangeRatio) {

		final SerializeEditData editData = new SerializeEditData();
		editData.blankAudioPath = FileManager.getBlankAacPath();

		editData.editType = 7;
		editData.inputFileTotalNum = 1;
		editData.trimTotalNum = 1;

		editData.trimOnlyAudioOrNot = 0;
		editData.trimStartTime = new int[] { startTime, 0, 0, 0, 0 };
		editData.trimDuration = new int[] { endTime - startTime, 0, 0, 0, 0 };
		editData.inputFilePath = new ArrayList<String>();
		editData.inputFilePath.add(inputAudioToneList.get(0));
		editData.trimFilePath = new ArrayList<String>();
		editData.trimFilePath.add(audioToneoutputPath);

		String tempDirPathPath = FileManager.getTempDir();
		File tmpFile = new File(tempDirPathPath);
		if (!tmpFile.exists()) {
			tmpFile.mkdirs();
		}

		String trimTmpFilePath0 = tempDirPathPath + "trimtmpfile0."
				+ FileUtil.getFileExtension(inputAudioToneList.get(0));
		String trimTmpFilePath1 = tempDirPathPath + "trimtmpfile1."
				+ FileUtil.getFileExtension(inputAudioToneList.get(0));
		editData.trimTmpFilePath = new ArrayList<String>();
		editData.trimTmpFilePath.add(trimTmpFilePath0);
		editData.trimTmpFilePath.add(trimTmpFilePath1);
		String trimTsFilePath0 = tempDirPathPath + "trimtmpfile0.ts";
		String trimTsFilePath1 = tempDirPathPath + "trimtmpfile1.ts";

		editData.trimTsFilePath = new ArrayList<String>();
		editData.trimTsFilePath.add(trimTsFilePath0);
		editData.trimTsFilePath.add(trimTsFilePath1);
		editData.trimTmpInputListFilePath = new ArrayList<String>();
		editData.trimTmpInputListFilePath.add(trimTsFilePath0);
		editData.trimTmpInputListFilePath.add(trimTsFilePath1);
		editData.frenquencyChangeRatio = frenquencyChangeRatio;
		new Thread(new Runnable() {
			public void run() {
				Logger.info("REVERSE", "nativeVideoReverse call begin");
				Tools.audioToneIdle = false;
				// The completion message is sent whether or not the native tone change succeeded,
				// since its return code is ignored.
				EditorClipActivity.reverseStatus = 0;
				Tools.changeAudioTone(editData);
				Tools.audioToneIdle = true;
				Logger.info("REVERSE", "nativeVideoReverse call end");

				if (serviceHandler != null) {
					Message msg = new Message();
					msg.arg1 = 100;
					msg.arg2 = 100;
					msg.obj = true;
					msg.what = 5;
					serviceHandler.sendMessage(msg);
				}
			}
		}).start();

		new Thread(new Runnable() {
			public void run() {
				int[] tempProgressInfo = new int[] { 0, 0 };
				try {
					Thread.sleep(200);
				} catch (Exception ins) {

				}
				while (true) {

					// Polling is skipped while ConfigVoiceActivity.isReversing is true. Between
					// checks this loop sleeps 200 ms, not the 500 ms used by the other two
					// pollers.
					if (!ConfigVoiceActivity.isReversing) {
						tempProgressInfo[0] = 0;
						tempProgressInfo[1] = 0;
						Tools.nativeGetTranscodingRunningInfo(tempProgressInfo);
						if (serviceHandler != null && tempProgressInfo[0] > 0) {
							Message msg = new Message();
							msg.arg1 = tempProgressInfo[1];
							msg.arg2 = tempProgressInfo[0];
							msg.obj = false;
							msg.what = 5;
							Logger.info("REVERSE", "nativeVideoReverse call result:"
									+ msg.arg1 + "/" + msg.arg2);
							serviceHandler.sendMessage(msg);
							if (audioToneIdle) {
								break;
							}
						}
					}

					try {
						Thread.sleep(200);
					} catch (Exception e) {

					}
					if (audioToneIdle) {
						break;
					}
				}
			}
		}).start();
	}
}
