package hl.productor.fxlib;

import android.content.Context;

import app.logcat.LogcatManager;
import app.prefs2.UserInfoPrefs;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.ConfigTransActivity;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.RepeatingToast;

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
	 * One less than the entry count, fixed at class load; an empty array gives -1.
	 */
	public static final int languageCount = ConfigTransActivity.transIconIds.length - 1;
	public static boolean useHardwareEncoder = true;
	public static boolean forceSoftwareDecode = false;
	public static boolean trimEnabled = true;
	public static boolean hdrEnabled = false;
	private static int rateControlLevel = 1;
	public static boolean proEdition = false;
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
	public static int maxLayers = 3;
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
	public static boolean debugOverlay = false;
	public static boolean fullscreenMode = false;
	public static int magicKeyA = 1211250229;
	public static int magicKeyB = 1330664787;

	public static void showServerPath(String path) {
		Logger.info("FxConfig", "displayServerPath path:" + path);
		// The toast appears only when the preference allows it; the path is always logged.
		if (UserInfoPrefs.getShowDnsToast(null))
			RepeatingToast.showTextWithGravity(path, -1, 3000);
	}

	/**
	 * Width is capped at 1920 and height at 1080, each limited by the larger or smaller of
	 * screenWidth and extras. For example, 720 and 1280 give width 1280 and height 720.
	 */
	public static int getDefaultCacheMaxWH(boolean isWidth) {
		int defaultMaxWH = isWidth ? 1920 : 1080;
		if (isWidth) {
			int deviceMax = Math.max(VideoEditorApplication.screenWidth,
					VideoEditorApplication.extras);

			// A non-positive device value leaves the default in place.
			if (deviceMax > 0) {
				defaultMaxWH = Math.min(defaultMaxWH, deviceMax);
			}
		} else {
			int deviceMimimum = Math.min(VideoEditorApplication.screenWidth,
					VideoEditorApplication.extras);

			if (deviceMimimum > 0) {
				defaultMaxWH = Math.min(defaultMaxWH, deviceMimimum);
			}
		}

		Logger.info(null, "FxConfig.getDefaultCachePictrueMaxWH "
				+ " isWidth:" + isWidth + " size:" + defaultMaxWH);

		return defaultMaxWH;
	}

	/**
	 * Returns 5 when isWidth is true and 50 otherwise.
	 */
	public static int getDefaultCacheQuality(boolean isWidth) {
		int defaultMaxWH = isWidth ? 5 : 50;
		return defaultMaxWH;
	}

	public static int getRateControlLevel() {
		return rateControlLevel;
	}

	public static boolean isSupportedDevice(Context context) {
		// False on non-debuggable builds, whatever allowDefault holds.
		return Tools.isDebuggable(context) ? allowDefault : false;
	}

	public static boolean isHardwareSupported(Context context) {
		return LogcatManager.isLogEnabled(context) ? true : false;
	}

	public static boolean isExportAllowed(Context context) {
		// On a non-debuggable build this sets allowExport to false, and later calls keep returning
		// false.
		allowExport = Tools.isDebuggable(context) ? allowExport : false;
		return allowExport;
	}

	public static int getVideoRateControlId() {
		int videoRateControlId = AppPrefs
				.getVideoRateControlId(VideoEditorApplication.getInstance(), 0);
		Logger.info("FxConfig", "getVideoRateControlId videoRateControlId:"
				+ videoRateControlId);
		return videoRateControlId;
	}

	public static void setRateControlLevel(int level) {
		// Non-positive levels are ignored, keeping the previous level (default 1).
		if (level > 0)
			rateControlLevel = level;
	}

	public static void setAllowDefault(Context context, boolean allowDefault) {
		// Ignored on non-debuggable builds.
		if (Tools.isDebuggable(context))
			FxConfig.allowDefault = allowDefault;
	}

	public static boolean setVideoRateControlId(int id) {
		Logger.info("FxConfig", "setVideoRateControlId videoRateControlId:"
				+ id);
		return AppPrefs.setVideoRateControlId(
				VideoEditorApplication.getInstance(), id);
	}
}
