package app.prefs2;

import android.content.Context;
import android.os.Environment;

import com.dravelor.recorder.editor.R;

import app.audiomix.FileManager;

/**
 * App-wide constants (folders, event codes, flavours, the editor's background palette) and the
 * ad / charge-lock settings the ad configuration requests store. The stored values live in the
 * user_info preferences next to UserInfoPrefs, which reads them.
 */
public class AppConfig {

    /** 1: the production ad ids, otherwise the test ones. */
    public static Integer serverType = Integer.getInteger("app.serverType", 1);

    /** Whether the in-house interstitials may run at all. */
    public static boolean isAdEnabled = true;

    /** The GIPHY API key, from the system property "giphy.api.key" ("" when not set). */
    public static final String GIPHY_API_KEY = System.getProperty("giphy.api.key", "");
    public static final String giphyApiKey = GIPHY_API_KEY;

    /** The app's folder name on shared storage. */
    public static final String APP_DIR_NAME = FileManager.appFolderName;
    public static final String folderName = APP_DIR_NAME;

    /** Where recordings go when the external card goes away (before Android 10). */
    public static final String PUBLIC_DIR_TYPE = Environment.DIRECTORY_MOVIES;

    /** Event code (app event bus) for "the save folder changed". */
    public static final int EVENT_SAVE_PATH_UPDATE = 36;
    public static final int SD_CARD_CHANGE_EVENT = EVENT_SAVE_PATH_UPDATE;
    public static final int eventCode = EVENT_SAVE_PATH_UPDATE;

    /** Ad styles of the recording notification (compared with AdConfig.adType). */
    public static final String typeC = "C";
    public static final String typeD = "D";

    /** App flavours (compared with AdConfig.flavor). */
    public static final String FLAVOR_BASIC = "basic";
    public static final String FLAVOR_APP_NAME = "app_name";
    public static final String FLAVOR_RECORDER = "recorder";

    /** The editor's 20 background colours (ids 4 to 23), their colour, swatch and name resources. */
    public static final int[] colors = {
            0xFF000000, 0xFFFFFFFF, 0xFF9E9E9E, 0xFF607D8B, 0xFF795548,
            0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF673AB7, 0xFF3F51B5,
            0xFF2196F3, 0xFF03A9F4, 0xFF00BCD4, 0xFF009688, 0xFF4CAF50,
            0xFF8BC34A, 0xFFCDDC39, 0xFFFFEB3B, 0xFFFFC107, 0xFFFF9800};

    public static final int[] colorResIds = {
            R.color.editor_bg_color_01, R.color.editor_bg_color_02, R.color.editor_bg_color_03,
            R.color.editor_bg_color_04, R.color.editor_bg_color_05, R.color.editor_bg_color_06,
            R.color.editor_bg_color_07, R.color.editor_bg_color_08, R.color.editor_bg_color_09,
            R.color.editor_bg_color_10, R.color.editor_bg_color_11, R.color.editor_bg_color_12,
            R.color.editor_bg_color_13, R.color.editor_bg_color_14, R.color.editor_bg_color_15,
            R.color.editor_bg_color_16, R.color.editor_bg_color_17, R.color.editor_bg_color_18,
            R.color.editor_bg_color_19, R.color.editor_bg_color_20};

    public static final int[] iconResIds = {
            R.drawable.editor_bg_color_01, R.drawable.editor_bg_color_02, R.drawable.editor_bg_color_03,
            R.drawable.editor_bg_color_04, R.drawable.editor_bg_color_05, R.drawable.editor_bg_color_06,
            R.drawable.editor_bg_color_07, R.drawable.editor_bg_color_08, R.drawable.editor_bg_color_09,
            R.drawable.editor_bg_color_10, R.drawable.editor_bg_color_11, R.drawable.editor_bg_color_12,
            R.drawable.editor_bg_color_13, R.drawable.editor_bg_color_14, R.drawable.editor_bg_color_15,
            R.drawable.editor_bg_color_16, R.drawable.editor_bg_color_17, R.drawable.editor_bg_color_18,
            R.drawable.editor_bg_color_19, R.drawable.editor_bg_color_20};

    public static final int[] selectedIconResIds = {
            R.drawable.editor_bg_color_01_selected, R.drawable.editor_bg_color_02_selected,
            R.drawable.editor_bg_color_03_selected, R.drawable.editor_bg_color_04_selected,
            R.drawable.editor_bg_color_05_selected, R.drawable.editor_bg_color_06_selected,
            R.drawable.editor_bg_color_07_selected, R.drawable.editor_bg_color_08_selected,
            R.drawable.editor_bg_color_09_selected, R.drawable.editor_bg_color_10_selected,
            R.drawable.editor_bg_color_11_selected, R.drawable.editor_bg_color_12_selected,
            R.drawable.editor_bg_color_13_selected, R.drawable.editor_bg_color_14_selected,
            R.drawable.editor_bg_color_15_selected, R.drawable.editor_bg_color_16_selected,
            R.drawable.editor_bg_color_17_selected, R.drawable.editor_bg_color_18_selected,
            R.drawable.editor_bg_color_19_selected, R.drawable.editor_bg_color_20_selected};

    public static final int[] labelResIds = {
            R.string.editor_bg_color_01, R.string.editor_bg_color_02, R.string.editor_bg_color_03,
            R.string.editor_bg_color_04, R.string.editor_bg_color_05, R.string.editor_bg_color_06,
            R.string.editor_bg_color_07, R.string.editor_bg_color_08, R.string.editor_bg_color_09,
            R.string.editor_bg_color_10, R.string.editor_bg_color_11, R.string.editor_bg_color_12,
            R.string.editor_bg_color_13, R.string.editor_bg_color_14, R.string.editor_bg_color_15,
            R.string.editor_bg_color_16, R.string.editor_bg_color_17, R.string.editor_bg_color_18,
            R.string.editor_bg_color_19, R.string.editor_bg_color_20};

    /**
     * Export event per MediaDatabase.background_color - 1: 1 white, 2 black, 3 blur, then the 20
     * palette colours above (ids 4 to 23).
     */
    public static final String[] eventNames = {
            "OUTPUT_VIDEO_BACKGROUND_COLOR_WHITE", "OUTPUT_VIDEO_BACKGROUND_COLOR_BLACK", "OUTPUT_VIDEO_BACKGROUND_COLOR_GAUSE",
            "OUTPUT_VIDEO_BACKGROUND_COLOR_01", "OUTPUT_VIDEO_BACKGROUND_COLOR_02", "OUTPUT_VIDEO_BACKGROUND_COLOR_03",
            "OUTPUT_VIDEO_BACKGROUND_COLOR_04", "OUTPUT_VIDEO_BACKGROUND_COLOR_05", "OUTPUT_VIDEO_BACKGROUND_COLOR_06",
            "OUTPUT_VIDEO_BACKGROUND_COLOR_07", "OUTPUT_VIDEO_BACKGROUND_COLOR_08", "OUTPUT_VIDEO_BACKGROUND_COLOR_09",
            "OUTPUT_VIDEO_BACKGROUND_COLOR_10", "OUTPUT_VIDEO_BACKGROUND_COLOR_11", "OUTPUT_VIDEO_BACKGROUND_COLOR_12",
            "OUTPUT_VIDEO_BACKGROUND_COLOR_13", "OUTPUT_VIDEO_BACKGROUND_COLOR_14", "OUTPUT_VIDEO_BACKGROUND_COLOR_15",
            "OUTPUT_VIDEO_BACKGROUND_COLOR_16", "OUTPUT_VIDEO_BACKGROUND_COLOR_17", "OUTPUT_VIDEO_BACKGROUND_COLOR_18",
            "OUTPUT_VIDEO_BACKGROUND_COLOR_19", "OUTPUT_VIDEO_BACKGROUND_COLOR_20"};

    // ---- ad configuration replies (read back through UserInfoPrefs) ----

    public static void saveShuffleAdConfig(Context context, String json) {
        UserInfoPrefs.putString(context, UserInfoPrefs.KEY_SHUFFLE_AD_CONFIG, json);
    }

    public static String getShuffleAdConfig(Context context) {
        return UserInfoPrefs.getString(context, UserInfoPrefs.KEY_SHUFFLE_AD_CONFIG);
    }

    public static void saveMySelfAdData(Context context, String json) {
        UserInfoPrefs.putString(context, UserInfoPrefs.KEY_MYSELF_AD_DATA, json);
    }

    /** The charge-lock unlock data (read by UserInfoPrefs.getMaterialProUnlockRequest). */
    public static void savePowerAdData(Context context, String json) {
        UserInfoPrefs.setMaterialProUnlockRequest(context, json);
    }

    public static void setCharglockAppFeaturedStatus(Context context, int status) {
        UserInfoPrefs.setPowerAppWallStatus(context, status);
    }

    public static void setCharglockCheckboxStatus(Context context, int status) {
        UserInfoPrefs.putInt(context, UserInfoPrefs.KEY_CHARGLOCK_CHECKBOX, status);
    }

    public static void setCharglockAdStatus(Context context, int status) {
        UserInfoPrefs.putInt(context, UserInfoPrefs.KEY_CHARGLOCK_AD, status);
    }

    public static void setCharglockCountryStatus(Context context, int status) {
        UserInfoPrefs.putInt(context, UserInfoPrefs.KEY_CHARGLOCK_COUNTRY, status);
    }

    /** The sticker-tap ad allowance (see UserInfoPrefs.getStickerAdShowCount). */
    public static void setStickerClickAdFlowVal(Context context, double value) {
        UserInfoPrefs.putFloat(context, UserInfoPrefs.KEY_STICKER_AD_FLOW_VAL, (float) value);
    }

    /** Ads are hidden for subscribers (the billing code's flag). */
    public static boolean shouldHideAds(Context context) {
        return UserInfoPrefs.getGooglePlaySub(context);
    }

    /** Debug: ad titles carry their channel names. */
    public static boolean isShowAdNameEnabled(Context context) {
        return UserInfoPrefs.getDebug(context);
    }

    // ---- share screen ----

    /** An incentive-ad install (watermark removal) from the share screen. */
    public static void setWatermarkAdInstalled(Context context) {
        UserInfoPrefs.markAdInstalled(context);
    }

    /** True when the export-quality incentive ad was installed before the latest one. */
    public static boolean isExportQualityAdShown(Context context) {
        return !UserInfoPrefs.isNeverInstalledAd(context);
    }

    /** Whether the share screen asks for the export mode in a dialog (the default). */
    public static boolean isDialogModeEnabled(Context context) {
        return UserInfoPrefs.getBoolean(context, "export_mode_dialog", true);
    }

    public static boolean getDialogShownFlag(Context context) {
        return UserInfoPrefs.getBoolean(context, "export_mode_dialog_shown", false);
    }

    public static void setDialogShownFlag(Context context, boolean shown) {
        UserInfoPrefs.putBoolean(context, "export_mode_dialog_shown", shown);
    }
}
