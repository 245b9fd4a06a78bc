/*
 * Holds editor, render and export settings for the whole process as mutable static fields. It also
 * has helpers that size cached pictures, read and store the export rate control id through
 * AppPrefs, and let some switches change only when the app is debuggable. The fields have no
 * locking, so each thread reads whatever value was written last. Several getters log their result.
 * showServerPath also shows the path as a toast when the user debug flag is on.
 */
package hl.productor.fxlib;

import android.content.Context;

import app.logcat.LogcatManager;
import app.prefs2.UserInfoPrefs;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.ConfigTransActivity;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;

public class FxConfig {
	public static int encodeProfile = 2;
	public static int maxWidthPx = 2176;
	public static int maxWidthHd = 3840;
	public static int maxHeightPx = 1088;
	public static int previewWidth = 720;
	public static int screenWidth = 1280;
	public static int screenHeight = 1088;
	public static int fullWidth = 1920;
	public static int thumbWidth = 480;
	public static int thumbHeight = 480;
	public static int smallThumbSize = 360;
	public static boolean debugEnabled;
	public static boolean previewEnabled;
	public static boolean exportEnabled;
	public static String lastServerPath;
	/**
	 * One less than the number of language icons in ConfigTransActivity, computed once when the
	 * class loads.
	 */
	public static final int languageCount = ConfigTransActivity.transIconIds.length - 1;
	public static boolean useHardwareEncoder = true;
	public static boolean forceSoftwareDecode = false;
	public static boolean trimEnabled = true;
	public static boolean hdrEnabled = false;
	/**
	 * Starts at 1, and setRateControlLevel only ever replaces it with a positive value.
	 */
	private static int rateControlLevel = 1;
	public static boolean proEdition = false;
	/**
	 * Returned by isSupportedDevice on debuggable builds, and only setAllowDefault on such a build
	 * changes it.
	 */
	private static boolean allowDefault = true;
	public static boolean fastStart = false;
	public static boolean useCache = true;
	public static boolean testMode = false;
	public static boolean cacheOnDisk = false;
	public static boolean useOpenGL = false;
	public static boolean snapEnabled = false;
	public static boolean useAutoFont = false;
	public static boolean showGrid = false;
	public static boolean showMarkers = false;
	public static boolean muteAudio = false;
	public static boolean useMemoryCache = true;
	public static boolean allowExport = true;
	public static int filterIndex = 0;
	public static boolean autoSave = true;
	public static boolean cropEnabled = true;
	public static int outputFormatId = 0;
	public static boolean rotateEnabled = true;
	public static int backgroundColorType = 3;
	public static boolean recordAudio = false;
	public static int graphicsQuality = 50;
	public static boolean stabilize = true;
	public static boolean denoise = true;
	public static boolean loopPlayback = false;
	public static boolean skipFrames = false;
	public static int rotationOverride = -1;
	public static boolean retainFrames = false;
	public static boolean animateTransition = true;
	public static int bitrateKbps = 256;
	public static boolean soundEnabled = true;
	public static boolean playPreview = true;
	public static int sortMode = 0;
	public static int maxOutputWidth = 2176;
	public static int maxOutputHeight = 3840;
	public static boolean splitScreen = false;
	public static int gridSizeA = 0;
	public static int gridSizeB = 0;
	public static boolean showTips = true;
	public static boolean showFps = false;
	public static float timelineZoomA = 30.0f;
	public static float timelineZoomB = 40.0f;
	public static float fontSizeA = 18.0f;
	public static float fontSizeB = 23.0f;
	public static float iconSizeA = 40.0f;
	public static float iconSizeB = 55.0f;
	public static float iconSizeC = 23.0f;
	public static float iconSizeD = 36.0f;
	public static int selectedTab = 0;
	public static boolean fullscreenMode = false;
	public static int magicKeyA = 1211250229;
	public static int magicKeyB = 1330664787;

	/**
	 * The path is always logged, but the 3000 ms toast appears only when UserInfoPrefs reports
	 * debug.
	 */
	public static void showServerPath(String path) {
		Logger.info("FxConfig", "displayServerPath path:" + path);
		if (UserInfoPrefs.getDebug(null))
			ToastUtil.showTextWithGravity(path, -1, 3000);
	}

	/**
	 * Width is capped at 1920 by the screen's longer side and height at 1080 by its shorter side,
	 * and a size of 0 keeps the cap. For example, a 720x1280 screen gives 1280 for width and 720
	 * for height.
	 */
	public static int getDefaultCacheMaxWH(boolean isWidth) {
		int defaultMaxWH = isWidth ? 1920 : 1080;
		if (isWidth) {
			int deviceMax = Math.max(VideoEditorApplication.screenWidth,
					VideoEditorApplication.screenHeight);

			if (deviceMax > 0) {
				defaultMaxWH = Math.min(defaultMaxWH, deviceMax);
			}
		} else {
			int deviceMimimum = Math.min(VideoEditorApplication.screenWidth,
					VideoEditorApplication.screenHeight);

			if (deviceMimimum > 0) {
				defaultMaxWH = Math.min(defaultMaxWH, deviceMimimum);
			}
		}

		Logger.info(null, "FxConfig.getDefaultCachePictrueMaxWH "
				+ " isWidth:" + isWidth + " size:" + defaultMaxWH);

		return defaultMaxWH;
	}

	public static int getDefaultCacheQuality(boolean isWidth) {
		// The result is fixed per axis, 5 for width and 50 for height, and no setting is read.
		return isWidth ? 5 : 50;
	}

	public static int getRateControlLevel() {
		return rateControlLevel;
	}

	public static boolean isSupportedDevice(Context context) {
		// Returns false on non-debuggable builds whatever allowDefault holds.
		return Tools.isDebuggable(context) ? allowDefault : false;
	}

	public static boolean isHardwareSupported(Context context) {
		// Follows LogcatManager's log switch for the given context.
		return LogcatManager.isLogEnabled(context) ? true : false;
	}

	public static boolean isExportAllowed(Context context) {
		// The result is written back into allowExport. After one non-debuggable context the flag
		// stays false for every later call.
		allowExport = Tools.isDebuggable(context) ? allowExport : false;
		return allowExport;
	}

	public static int getVideoRateControlId() {
		// Reads the stored id from AppPrefs on each call, with 0 as the default, and logs it.
		// Nothing is cached here.
		int videoRateControlId = AppPrefs
				.getVideoRateControlId(VideoEditorApplication.getInstance(), 0);
		Logger.info("FxConfig", "getVideoRateControlId videoRateControlId:"
				+ videoRateControlId);
		return videoRateControlId;
	}

	public static void setRateControlLevel(int level) {
		// Zero and negative levels are ignored, so the last positive level stays in force.
		if (level > 0)
			rateControlLevel = level;
	}

	public static void setAllowDefault(Context context, boolean allowDefault) {
		// On a non-debuggable build the call changes nothing.
		if (Tools.isDebuggable(context))
			FxConfig.allowDefault = allowDefault;
	}

	public static boolean setVideoRateControlId(int id) {
		Logger.info("FxConfig", "setVideoRateControlId videoRateControlId:"
				+ id);
		// Logs the id, then persists it; the returned boolean is AppPrefs' result.
		return AppPrefs.setVideoRateControlId(
				VideoEditorApplication.getInstance(), id);
	}

	// Render, export and output state shared by the editor, the renderer and the exporters.
	public static boolean backgroundViewEnabled = false;
	public static boolean renderThreadEnabled = true;
	public static boolean gpuRenderEnabled = true;
	public static boolean audioMixEnabled = true;
	public static boolean gradualChangeEnabled = true;
	public static boolean moveEffectEnabled = true;
	public static boolean holdRenderTimeWhenPaused = true;
	public static boolean encodeWithAudio = true;
	public static boolean hwEncodeLargeAllowed = false;
	public static boolean hwEncodeMux = false;
	public static boolean hwEncodeSupported = false;
	public static boolean h264EncodeEnabled = true;
	public static boolean video_hw_decode_encode_asymutex_enable = false;
	public static boolean softEncodeForced = false;
	public static boolean exportModeEnabled = false;
	public static boolean audioExportStarted = false;
	public static boolean videoBuffering = false;
	public static boolean needsRefresh = false;
	public static boolean renderTargetScaleModeEnabled = false;
	public static boolean useDefaultBackground = true;
	public static boolean isCacheOnDisk = false;
	public static boolean cameraSizeLimited = false;
	public static boolean squareOutput = false;
	public static boolean fullScreenView = false;
	public static boolean saveFrameImages = false;
	public static boolean showTotalDuration = true;
	/** The app's watermark is drawn into exports; only pro users may turn it off. */
	public static boolean watermarkEnabled = true;
	/** The export canvas follows the widest clip (share screen's size choice). */
	public static boolean fitToClipSize = false;
	/** The export canvas has a chosen shape (square, or a theme's 4:3 / 16:9). */
	public static boolean customCanvas = false;
	public static int backgroundColorIndex = 0;
	public static int backgroundColor = 0xFF000000;
	public static int backgroundColorValue = 0xFF000000;
	public static int clearColor = 0xFF000000;
	public static int exportFormat = 0;
	public static int glLongSide = 0;
	public static int glShortSide = 0;
	public static int maxWidth = 1920;
	public static int maxHeight = 1088;
	/**
	 * Defaults of 1280 for the long side and 720 for the short side, with the camera pair below
	 * starting the same.
	 */
	public static int outputMaxSide = 1280;
	public static int outputMinSide = 720;
	public static int cameraOutputMaxSide = 1280;
	public static int cameraOutputMinSide = 720;
	public static int screenLimitWidth = 0;
	public static int screenLimitHeight = 0;
	/**
	 * Default quality sizes: 720 for normal and square and 1080 for wide.
	 */
	public static int qualitySizeNormal = 720;
	public static int qualitySizeSquare = 720;
	public static int qualitySizeWide = 1080;
	/**
	 * Export size steps of 1080, 720 and 480.
	 */
	public static int exportSizeHighRatio = 1080;
	public static int exportSizeMidRatio = 720;
	public static int exportSizeLowRatio = 480;
	/** 1 while the video decoder's texture matrix is the plain one, per axis. */
	public static int videoMatrixNormalH = 1;
	public static int videoMatrixNormalV = 1;
	/** Version of the size configuration; it is part of cached picture names. */
	public static int sizeConfigVersion = 0;
	/** The 3D effects loaded last, for the export report. */
	public static String u3dFxInfo = "";

	/** Pictures whose bitmaps stay loaded at once: fewer while exporting. */
	public static int getMaxImagePins(boolean forOutput) {
		return forOutput ? 4 : 8;
	}

	/** Version of the size configuration (cached pictures are named by it). */
	public static int getConfigVersion(boolean forCache) {
		// The forCache flag does not change the result.
		return sizeConfigVersion;
	}

	/** Bitrate mode of exports, the stored rate control id. */
	public static int getBitrateMode() {
		// Goes through getVideoRateControlId, so each call re-reads the preference and logs.
		return getVideoRateControlId();
	}

	public static boolean setBitrateMode(int mode) {
		// Same as setVideoRateControlId, including its log line.
		return setVideoRateControlId(mode);
	}

	public static boolean isDebugMode(Context context) {
		return Tools.isDebuggable(context);
	}

	public static boolean isTestMode(Context context) {
		// True only when the application's test flag is set and the build is debuggable.
		return VideoEditorApplication.testMode && Tools.isDebuggable(context);
	}

	/** Whether the export screen shows its technical report (a debug switch). */
	public static boolean isShowExportInfo(Context context) {
		// Stored in the "VideoEditor" preferences under "show_export_info", false when unset, and
		// setShowExportInfo writes the same key.
		return AppPrefs.getBooleanFromPrefs(context, "VideoEditor", "show_export_info", false);
	}

	public static void setShowExportInfo(Context context, boolean show) {
		AppPrefs.putBooleanToPrefs(context, "VideoEditor", "show_export_info", show);
	}
}
