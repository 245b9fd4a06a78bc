/*
 * Keeps the user's settings, cached server lists, material version codes and one-off flags as
 * typed values in one private SharedPreferences file, through static accessors that each resolve
 * the file with prefs() and then use the small typed get/put helpers or an editor directly. Writes
 * go through apply(), so the in-memory value changes at once and the disk write follows in the
 * background. Time flags store epoch milliseconds and are tested against the current calendar day
 * by isToday. A few reads combine keys: the sticker ad allowance less recorded uses, the
 * charge-lock switch falling back to the server's checkbox value, and the preview counter that
 * clearing the preview flag raises. AppConfig writes several of these keys through the
 * package-private key constants.
 */
package app.prefs2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obsavel.videoeditor.VideoEditorApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The user's settings, caches and flags, kept in the "user_info" preferences file (the file that
 * com.obsavel.account.LoginChecker and SubscriptionChecker read too).
 * The subscription flag ("google_play_sub_1001") is only read here: the billing code writes it.
 * A null context falls back to the application context.
 */
public class UserInfoPrefs {

    /**
     * Every accessor opens the file by this name, so renaming it leaves every value stored so far
     * behind under the old name.
     */
    public static final String PREFS_NAME = "user_info";

    /** Written by the billing code after a verified subscription; read-only here. */
    static final String KEY_GOOGLE_PLAY_SUB = "google_play_sub_1001";

    /**
     * These keys are package-private so AppConfig can write values that the getters here read;
     * each key must keep one value type across both classes, because a SharedPreferences getter of
     * the wrong type for a stored key throws ClassCastException.
     */
    static final String KEY_POWER_UNLOCK_DATA = "power_unlock_data";
    /**
     * A separate key from power_unlock_data: setPowerAdData and getPowerAdData use this one, while
     * AppConfig.savePowerAdData writes the unlock key through setMaterialProUnlockRequest.
     */
    static final String KEY_POWER_SHUFFLE_DATA = "power_shuffle_data";
    static final String KEY_CHARGLOCK_APP_FEATURED = "charglock_app_featured_status";
    /**
     * Written as an int by AppConfig.setCharglockCheckboxStatus; getPowerContScreenStatus consults
     * it only while the user's own switch has never been stored.
     */
    static final String KEY_CHARGLOCK_CHECKBOX = "charglock_checkbox_status";
    static final String KEY_CHARGLOCK_AD = "charglock_ad_status";
    static final String KEY_CHARGLOCK_COUNTRY = "charglock_country_status";
    /**
     * Stored as a float although AppConfig receives a double; getStickerAdShowCount and
     * getStickerMisclickRate both read this one value.
     */
    static final String KEY_STICKER_AD_FLOW_VAL = "sticker_click_ad_flow_val";
    static final String KEY_MYSELF_AD_DATA = "myself_ad_data";
    static final String KEY_SHUFFLE_AD_CONFIG = "shuffle_ad_config";

    /**
     * Resolves the file on every call instead of holding a reference; Android keeps one
     * SharedPreferences instance per name in the process, so repeated calls reach the same
     * in-memory values.
     */
    private static SharedPreferences prefs(Context context) {
        // If the fallback also yields null, the call on the next line throws NullPointerException.
        Context c = context != null ? context : VideoEditorApplication.getInstance();
        // MODE_PRIVATE keeps the file readable only by this app's own processes.
        return c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The default comes back only when the key is absent; a present key holding another type
     * throws ClassCastException instead.
     */
    static boolean getBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    static void putBoolean(Context context, String key, boolean value) {
        // apply() updates the in-memory map before returning, so a read right after this call
        // already sees the new value even before the disk write finishes.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    static int getInt(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    static long getLong(Context context, String key, long def) {
        return prefs(context).getLong(key, def);
    }

    static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    /**
     * Normalises to "", so callers can split the result or test its length with no null check;
     * getMaterialCount, getAdvanceEditSortList and hasAdvanceEditSortList rely on that.
     */
    static String getString(Context context, String key) {
        String value = prefs(context).getString(key, "");
        return value == null ? "" : value;
    }

    /**
     * A null value is stored as "", so the key stays present and getString reports it exactly like
     * a missing key.
     */
    static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value == null ? "" : value).apply();
    }

    static float getFloat(Context context, String key, float def) {
        return prefs(context).getFloat(key, def);
    }

    static void putFloat(Context context, String key, float value) {
        prefs(context).edit().putFloat(key, value).apply();
    }

    /**
     * True only for a positive time falling on the same year and day of year as now, in the
     * device's default time zone; 0, the default of every time key read here, always means not
     * today.
     */
    private static boolean isToday(long time) {
        if (time <= 0) {
            return false;
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Calendar now = Calendar.getInstance();
        // Comparing the year as well keeps 5 March of last year from matching 5 March this year; a
        // time stored at 23:50 stops counting as today ten minutes later, at midnight.
        return then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    // ---- subscription / VIP state (read only) ----

    public static Boolean getGooglePlaySub(Context context) {
        // The primitive result is autoboxed, so this Boolean is never null.
        return getBoolean(context, KEY_GOOGLE_PLAY_SUB, false);
    }

    /** Whether the separate pro app was downloaded and installed; written by its installer. */
    public static boolean getVideoshowProDownloadSuccess(Context context) {
        return getBoolean(context, "videoshow_pro_download_success", false);
    }

    /** Subscription country config, as the server sent it. */
    public static void setPCfg(Context context, String config) {
        // Written under "p_cfg", the key getSubscribeConfig reads back.
        putString(context, "p_cfg", config);
    }

    public static String getSubscribeConfig(Context context) {
        return getString(context, "p_cfg");
    }

    /** Whether a compress purchase is still open, which shows the compress pro badge. */
    public static boolean getCompressBuy(Context context) {
        // A missing key reads as true, so the compress purchase counts as open until false is
        // written.
        return getBoolean(context, "compress_buy", true);
    }

    /** Whether recordings get the watermark by default. */
    public static boolean getWatermarks(Context context) {
        // A missing key reads as true, so watermarks are on until the setting is written false.
        return getBoolean(context, "watermarks", true);
    }

    // ---- app icon badge ----

    public static boolean getBadgeAppIcon(Context context) {
        return getBoolean(context, "badge_app_icon", false);
    }

    public static void setBadgeAppIcon(Context context, boolean shown) {
        putBoolean(context, "badge_app_icon", shown);
    }

    public static long getAppIconBadgeTime(Context context) {
        // Epoch milliseconds; 0 when never stored.
        return getLong(context, "app_icon_badge_time", 0L);
    }

    public static void setAppIconBadgeTime(Context context, long time) {
        putLong(context, "app_icon_badge_time", time);
    }

    public static boolean getAppIconBadgeRequestSuccess(Context context) {
        return getBoolean(context, "app_icon_badge_request_success", false);
    }

    public static void setAppIconBadgeRequestSuccess(Context context, boolean success) {
        putBoolean(context, "app_icon_badge_request_success", success);
    }

    public static long getAppIconFirstBadgeIntervalTime(Context context) {
        // Both badge intervals read 0 when never stored.
        return getLong(context, "app_icon_first_badge_interval", 0L);
    }

    public static void setAppIconFirstBadgeIntervalTime(Context context, long interval) {
        putLong(context, "app_icon_first_badge_interval", interval);
    }

    public static long getAppIconRepeatBadgeIntervalTime(Context context) {
        return getLong(context, "app_icon_repeat_badge_interval", 0L);
    }

    public static void setAppIconRepeatBadgeIntervalTime(Context context, long interval) {
        putLong(context, "app_icon_repeat_badge_interval", interval);
    }

    public static boolean getFirstBadgeApp(Context context) {
        // A missing key reads as true, so the first badge is still pending on a fresh install.
        return getBoolean(context, "first_badge_app", true);
    }

    public static void setFirstBadgeApp(Context context, boolean first) {
        putBoolean(context, "first_badge_app", first);
    }

    /** Marks the badge shown now (true) or not shown (false); getBadgeShownTime reads the time. */
    public static void setBadgeShown(Context context, Boolean shown) {
        // True stores the current time; false or null stores 0, so getBadgeShownTime returns 0
        // after the badge was cleared and a positive time after it was shown.
        putLong(context, "badge_shown_time", shown != null && shown ? System.currentTimeMillis() : 0L);
    }

    public static long getBadgeShownTime(Context context) {
        return getLong(context, "badge_shown_time", 0L);
    }

    public static long getInstallTime(Context context) {
        return getLong(context, "install_time", 0L);
    }

    public static void setInstallTime(Context context, long time) {
        putLong(context, "install_time", time);
    }

    public static boolean isFirstLaunch(Context context) {
        return getBoolean(context, "first_launch", true);
    }

    public static void setFirstLaunch(Context context, Boolean first) {
        // Null is stored as false, like an explicit false.
        putBoolean(context, "first_launch", first != null && first);
    }

    public static boolean getNewUserFlag(Context context) {
        return getBoolean(context, "new_user", false);
    }

    // ---- material version codes (the newest version the user has seen) ----

    public static int getThemeVerCode(Context context) {
        // Each version code reads 0 until first stored, so any stored code of 1 or more already
        // exceeds the unset value.
        return getInt(context, "theme_ver_code", 0);
    }

    public static void setThemeVerCode(Context context, int code) {
        putInt(context, "theme_ver_code", code);
    }

    public static int getFxVerCode(Context context) {
        return getInt(context, "fx_ver_code", 0);
    }

    public static void setFxVerCode(Context context, int code) {
        putInt(context, "fx_ver_code", code);
    }

    public static int getMusicVerCode(Context context) {
        return getInt(context, "music_ver_code", 0);
    }

    public static void setMusicVerCode(Context context, int code) {
        putInt(context, "music_ver_code", code);
    }

    public static int getSubtitleVerCode(Context context) {
        return getInt(context, "subtitle_ver_code", 0);
    }

    public static void setSubtitleVerCode(Context context, int code) {
        putInt(context, "subtitle_ver_code", code);
    }

    public static int getStickerVerCode(Context context) {
        return getInt(context, "sticker_ver_code", 0);
    }

    public static void setStickerVerCode(Context context, int code) {
        putInt(context, "sticker_ver_code", code);
    }

    public static int getSoundVerCode(Context context) {
        return getInt(context, "sound_ver_code", 0);
    }

    public static void setSoundVerCode(Context context, int code) {
        putInt(context, "sound_ver_code", code);
    }

    public static int getSpareVerCode(Context context) {
        return getInt(context, "spare_ver_code", 0);
    }

    /** Material counts as "theme,music,fx,subtitle,sound,region". */
    public static void setMaterialCounts(Context context, String counts) {
        // Stored as given; getMaterialCount splits it back into six entries.
        putString(context, "material_counts", counts);
    }

    public static String[] getMaterialCount(Context context) {
        String counts = getString(context, "material_counts");
        // String.split drops trailing empty parts, so "4,2,," yields two parts; the "" of a
        // missing key yields one empty part.
        String[] parts = counts.split(",");
        // Always six entries, so callers may index 0 to 5 without a length check; any parts past
        // the sixth are ignored.
        String[] result = new String[6];
        for (int i = 0; i < result.length; i++) {
            // Missing or empty parts become "0": "3,,7" gives {"3","0","7","0","0","0"} and an
            // empty store gives six "0"s; entries are not checked to be numbers.
            result[i] = i < parts.length && !TextUtils.isEmpty(parts[i]) ? parts[i] : "0";
        }
        return result;
    }

    // ---- cached server lists and the cache codes they were stored under ----

    public static int getAdCacheCode(Context context) {
        // Each cache code reads 0 and each cached list reads "" when never stored, so an empty
        // cache shows as code 0 with an empty list.
        return getInt(context, "ad_cache_code", 0);
    }

    public static void setAdCacheCode(Context context, int code) {
        putInt(context, "ad_cache_code", code);
    }

    public static int getDiscoverCacheCode(Context context) {
        return getInt(context, "discover_cache_code", 0);
    }

    public static void setDiscoverCacheCode(Context context, int code) {
        putInt(context, "discover_cache_code", code);
    }

    public static int getEffectCategoryCacheCode(Context context) {
        return getInt(context, "effect_category_cache_code", 0);
    }

    public static void setEffectCategoryCacheCode(Context context, int code) {
        putInt(context, "effect_category_cache_code", code);
    }

    /**
     * A list and its cache code live under separate keys written by separate calls; nothing here
     * ties one to the other.
     */
    public static String getEffectCategoryList(Context context) {
        return getString(context, "effect_category_list");
    }

    public static void setEffectCategoryList(Context context, String json) {
        putString(context, "effect_category_list", json);
    }

    public static int getMusicCategoryCacheCode(Context context) {
        return getInt(context, "music_category_cache_code", 0);
    }

    public static void setMusicCategoryCacheCode(Context context, int code) {
        putInt(context, "music_category_cache_code", code);
    }

    public static String getMusicCategoryList(Context context) {
        return getString(context, "music_category_list");
    }

    public static void setMusicCategoryList(Context context, String json) {
        putString(context, "music_category_list", json);
    }

    public static int getMusicTagCacheCode(Context context) {
        return getInt(context, "music_tag_cache_code", 0);
    }

    public static void setMusicTagCacheCode(Context context, int code) {
        putInt(context, "music_tag_cache_code", code);
    }

    public static String getMusicAlltagList(Context context) {
        return getString(context, "music_alltag_list");
    }

    public static void setMusicAlltagList(Context context, String json) {
        putString(context, "music_alltag_list", json);
    }

    public static int getSoundEffectsCategoryCacheCode(Context context) {
        return getInt(context, "sound_effects_category_cache_code", 0);
    }

    public static void setSoundEffectsCategoryCacheCode(Context context, int code) {
        putInt(context, "sound_effects_category_cache_code", code);
    }

    public static String getSoundEffectsCategoryList(Context context) {
        return getString(context, "sound_effects_category_list");
    }

    public static void setSoundEffectsCategoryList(Context context, String json) {
        putString(context, "sound_effects_category_list", json);
    }

    public static int getStickerCacheCode(Context context) {
        return getInt(context, "sticker_cache_code", 0);
    }

    public static void setStickerCacheCode(Context context, int code) {
        putInt(context, "sticker_cache_code", code);
    }

    public static String getStickerList(Context context) {
        return getString(context, "sticker_list");
    }

    public static void setStickerList(Context context, String json) {
        putString(context, "sticker_list", json);
    }

    public static int getTextStyleCacheCode(Context context) {
        return getInt(context, "text_style_cache_code", 0);
    }

    public static void setTextStyleCacheCode(Context context, int code) {
        putInt(context, "text_style_cache_code", code);
    }

    public static String getTextStyleList(Context context) {
        return getString(context, "text_style_list");
    }

    public static void setTextStyleList(Context context, String json) {
        putString(context, "text_style_list", json);
    }

    public static int getThemeCacheCode(Context context) {
        return getInt(context, "theme_cache_code", 0);
    }

    public static void setThemeCacheCode(Context context, int code) {
        putInt(context, "theme_cache_code", code);
    }

    public static String getThemeList(Context context) {
        return getString(context, "theme_list");
    }

    public static void setThemeList(Context context, String json) {
        putString(context, "theme_list", json);
    }

    public static int getOperationCacheCode(Context context) {
        return getInt(context, "operation_cache_code", 0);
    }

    public static void setOperationCacheCode(Context context, int code) {
        putInt(context, "operation_cache_code", code);
    }

    public static String getOperationList(Context context) {
        return getString(context, "operation_list");
    }

    public static void setOperationList(Context context, String json) {
        putString(context, "operation_list", json);
    }

    public static int getHomeBannerCacheCode(Context context) {
        return getInt(context, "home_banner_cache_code", 0);
    }

    public static void setHomeBannerCacheCode(Context context, int code) {
        putInt(context, "home_banner_cache_code", code);
    }

    /**
     * Writes "home_banner_list", the key getHomeAdvertData reads; no other getter here reads it.
     */
    public static void setHomebannerList(Context context, String json) {
        putString(context, "home_banner_list", json);
    }

    /** The home advert list, which is the stored home banner list. */
    public static String getHomeAdvertData(Context context) {
        return getString(context, "home_banner_list");
    }

    // ---- operation (campaign) dialog ----

    public static void saveAdvertJson(Context context, String json) {
        // The JSON and its version are written by two separate apply calls.
        putString(context, "advert_json", json);
        // Records the value MaterialUpdateControl.materialOperationCacheCode holds at save time,
        // so getAdvertVersion can later be compared with the current operation cache code.
        putInt(context, "advert_version", com.obsavel.videoeditor.control.MaterialUpdateControl.materialOperationCacheCode);
    }

    public static String getAdvertJson(Context context) {
        return getString(context, "advert_json");
    }

    /** The operation cache code under which getAdvertJson was saved. */
    public static int getAdvertVersion(Context context) {
        return getInt(context, "advert_version", 0);
    }

    public static boolean isOperationDialogDisabled(Context context) {
        return getBoolean(context, "operation_dialog_disabled", false);
    }

    public static String getLastOperationKey(Context context) {
        return getString(context, "last_operation_key");
    }

    public static void setLastOperationKey(Context context, String key) {
        putString(context, "last_operation_key", key);
    }

    public static void setOperationShown(Context context, String key, boolean shown) {
        // One flag per operation key; by Java string concatenation a null key becomes
        // "operation_shown_null".
        putBoolean(context, "operation_shown_" + key, shown);
    }

    public static boolean canShowOperation(Context context, String key) {
        // Both must hold: the global disable is off and this key was never marked shown; after
        // setOperationShown(ctx, "spring", true), "spring" returns false while other keys still
        // return true.
        return !isOperationDialogDisabled(context) && !getBoolean(context, "operation_shown_" + key, false);
    }

    // ---- ads and the charge-lock screen ----

    /** Ad channel config from the subscribe country request; also the open-app ad channels. */
    public static void setAppAdChannel(Context context, String json) {
        // Writes the same key getOpenAppAdsChannel reads, so both names refer to one stored value.
        putString(context, "app_ad_channel", json);
    }

    public static String getOpenAppAdsChannel(Context context) {
        return getString(context, "app_ad_channel");
    }

    public static String getMySelfAdData(Context context) {
        return getString(context, KEY_MYSELF_AD_DATA);
    }

    /** The charge-lock unlock data (a PowerAdResponse as JSON). */
    public static String getMaterialProUnlockRequest(Context context) {
        // The same key AppConfig.savePowerAdData writes through setMaterialProUnlockRequest.
        return getString(context, KEY_POWER_UNLOCK_DATA);
    }

    public static void setMaterialProUnlockRequest(Context context, String json) {
        putString(context, KEY_POWER_UNLOCK_DATA, json);
    }

    /** The charge-lock screen's ad channel reply (a ShuffleAdResponse as JSON). */
    public static void setPowerAdData(Context context, String json) {
        // A different key from the one AppConfig.savePowerAdData writes, despite the similar
        // names.
        putString(context, KEY_POWER_SHUFFLE_DATA, json);
    }

    public static String getPowerAdData(Context context) {
        return getString(context, KEY_POWER_SHUFFLE_DATA);
    }

    public static void setPowerAppWallStatus(Context context, int status) {
        putInt(context, KEY_CHARGLOCK_APP_FEATURED, status);
    }

    public static boolean getPowerAppwallRead(Context context) {
        return getBoolean(context, "power_appwall_read", false);
    }

    public static void setPowerAppwallRead(Context context, boolean read) {
        putBoolean(context, "power_appwall_read", read);
    }

    /** The server's charge-lock ad switch (charglock_ad_status == 1). */
    public static boolean isPowerChargLockAd(Context context) {
        // Only the exact value 1 turns it on; 0, 2 or a missing key all read as off.
        return getInt(context, KEY_CHARGLOCK_AD, 0) == 1;
    }

    /** Whether the charge-lock screen is offered in the user's country (charglock_country_status == 1). */
    public static boolean isCharglockCountry(Context context) {
        // Same rule as the ad switch: only a stored 1 counts.
        return getInt(context, KEY_CHARGLOCK_COUNTRY, 0) == 1;
    }

    /** The user's charge-lock switch; until the user sets it, the server's checkbox default. */
    public static boolean getPowerContScreenStatus(Context context) {
        SharedPreferences sp = prefs(context);
        // contains() tells "never set" apart from "set to false", which getBoolean with a default
        // could not.
        if (sp.contains("power_cont_screen_status")) {
            return sp.getBoolean("power_cont_screen_status", false);
        }
        // Example: the server stored 1 and the user never toggled, so true; once the user stores
        // false, the server value no longer matters.
        return sp.getInt(KEY_CHARGLOCK_CHECKBOX, 0) == 1;
    }

    public static void setPowerContScreenStatus(Context context, boolean open) {
        putBoolean(context, "power_cont_screen_status", open);
    }

    public static boolean getPowerSettingNewStatus(Context context) {
        return getBoolean(context, "power_setting_new_status", false);
    }

    public static void setPowerSettingNewStatus(Context context, boolean read) {
        putBoolean(context, "power_setting_new_status", read);
    }

    public static void setPowerHomeNewStatus(Context context, boolean read) {
        putBoolean(context, "power_home_new_status", read);
    }

    /** The home tip for the charge-lock screen counts as read once the settings entry was seen. */
    public static boolean isPowerAdTipRead(Context context) {
        // Reads "power_home_new_status", the key setPowerHomeNewStatus writes.
        return getBoolean(context, "power_home_new_status", false);
    }

    public static boolean isPowerRequestControlToday(Context context) {
        // True from a markPowerRequestControl call until the next midnight.
        return isToday(getLong(context, "power_request_control_time", 0L));
    }

    public static void markPowerRequestControl(Context context) {
        putLong(context, "power_request_control_time", System.currentTimeMillis());
    }

    /** Sticker ad views left: the server's sticker ad allowance less the recorded sticker uses. */
    public static int getStickerAdShowCount(Context context) {
        // Math.ceil rounds a partial allowance up: a stored 2.3 gives 3, and with 1 recorded use
        // the result is 2.
        int allowance = (int) Math.ceil(getFloat(context, KEY_STICKER_AD_FLOW_VAL, 0f));
        // Math.max keeps the count at 0 once uses pass the allowance: allowance 3 with 5 uses
        // gives 0, not -2.
        return Math.max(0, allowance - getInt(context, "sticker_use_count", 0));
    }

    /**
     * The percent chance (0-100) that opening the sticker panel shows the loaded sticker-tap ad:
     * the server's sticker-click ad flow value.
     */
    public static double getStickerMisclickRate(Context context) {
        // The same stored value as the allowance, widened from float to double, so one server
        // value serves both as a count and as a percent.
        return getFloat(context, KEY_STICKER_AD_FLOW_VAL, 0f);
    }

    public static void recordStickerUse(Context context) {
        // Each call lowers getStickerAdShowCount by one until it reaches 0.
        putInt(context, "sticker_use_count", getInt(context, "sticker_use_count", 0) + 1);
    }

    /** Records an incentive-ad install (watermark removal): its time and how many there were. */
    public static void markAdInstalled(Context context) {
        // Time and count go into one editor and one apply, so they are written together; the count
        // is read through getInt before this edit commits.
        prefs(context).edit().putLong("ad_install_time", System.currentTimeMillis())
                .putInt("ad_install_count", getInt(context, "ad_install_count", 0) + 1).apply();
    }

    /** An incentive-ad install holds for the day it was made. */
    public static boolean isAdInstallValid(Context context) {
        // Holds from the latest recorded install until the next midnight.
        return isToday(getLong(context, "ad_install_time", 0L));
    }

    /** True until an install was recorded before the latest one. */
    public static boolean isNeverInstalledAd(Context context) {
        // Counts 0 and 1 give true; the second recorded install makes it false, which
        // AppConfig.isExportQualityAdShown reports as true.
        return getInt(context, "ad_install_count", 0) < 2;
    }

    public static boolean getMarkRemove(Context context) {
        return getBoolean(context, "mark_remove", false);
    }

    public static void setMarkRemove(Context context, boolean removed) {
        putBoolean(context, "mark_remove", removed);
    }

    public static void setMaterialAdWall(Context context, boolean shown) {
        putBoolean(context, "material_ad_wall", shown);
    }

    // ---- debug switches ----

    public static boolean getDebug(Context context) {
        return getBoolean(context, "debug", false);
    }

    public static void setDebug(Context context, boolean debug) {
        putBoolean(context, "debug", debug);
    }

    /** Whether the test ad server is used instead of the release one (debug switch). */
    public static boolean getAdUrl(Context context) {
        // A missing key reads as false, so the release server is the default.
        return getBoolean(context, "ad_url_open", false);
    }

    public static void setAdUrl(Context context, boolean testServer) {
        putBoolean(context, "ad_url_open", testServer);
    }

    // ---- editor and screens ----

    public static boolean getEdtiorMusicFadeFlag(Context context) {
        return getBoolean(context, "editor_music_fade", false);
    }

    public static void setEdtiorMusicFadeFlag(Context context, boolean fade) {
        putBoolean(context, "editor_music_fade", fade);
    }

    public static List<Integer> getAdvanceEditSortList(Context context) {
        List<Integer> list = new ArrayList<>();
        // Splits the comma list setAdvanceEditSortList writes; the "" of a missing key yields one
        // empty part, which is skipped, giving an empty list.
        for (String s : getString(context, "advance_edit_sort_list").split(",")) {
            if (TextUtils.isEmpty(s)) {
                continue;
            }
            try {
                // trim tolerates spaces around an entry; order and duplicates are kept as stored.
                list.add(Integer.parseInt(s.trim()));
            } catch (NumberFormatException e) {
                // skip a damaged entry
            }
        }
        return list;
    }

    public static boolean hasAdvanceEditSortList(Context context) {
        // True once any non-empty string was stored; storing an empty list or one of only nulls
        // makes it false again.
        return !TextUtils.isEmpty(getString(context, "advance_edit_sort_list"));
    }

    public static void setAdvanceEditSortList(Context context, List<Integer> list) {
        StringBuilder sb = new StringBuilder();
        // A null list stores "", the same as an empty one.
        if (list != null) {
            for (Integer id : list) {
                // Null entries are dropped: [4, null, 9] is stored as "4,9" and read back as [4,
                // 9].
                if (id == null) {
                    continue;
                }
                // A comma only goes between entries, so the string never starts or ends with one.
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(id);
            }
        }
        putString(context, "advance_edit_sort_list", sb.toString());
    }

    public static void setSortListClick(Context context, boolean clicked) {
        putBoolean(context, "sort_list_click", clicked);
    }

    public static boolean getClickVideoSetting(Context context) {
        return getBoolean(context, "click_video_setting", false);
    }

    public static void setClickVideoSetting(Context context, boolean clicked) {
        putBoolean(context, "click_video_setting", clicked);
    }

    public static boolean getClickMainEffects(Context context) {
        return getBoolean(context, "click_main_effects", false);
    }

    public static void setClickMainEffects(Context context, boolean clicked) {
        putBoolean(context, "click_main_effects", clicked);
    }

    public static boolean getFirstIntoEditorPage(Context context) {
        return getBoolean(context, "first_into_editor_page", true);
    }

    public static void setFirstIntoEditorPage(Context context, Boolean first) {
        // Null is stored as false.
        putBoolean(context, "first_into_editor_page", first != null && first);
    }

    public static boolean getFirstIntoTrimquickPage(Context context) {
        return getBoolean(context, "first_into_trimquick_page", true);
    }

    public static void setFirstIntoTrimquickPage(Context context, Boolean first) {
        putBoolean(context, "first_into_trimquick_page", first != null && first);
    }

    /** The holiday theme stays unlocked once the user shared to Facebook. */
    public static void setThemeHolidayLock(Context context, Boolean unlocked) {
        // Null is stored as false; isAlwaysEnabled reads the same key back.
        putBoolean(context, "theme_holiday_unlocked", unlocked != null && unlocked);
    }

    public static boolean isAlwaysEnabled(Context context) {
        return getBoolean(context, "theme_holiday_unlocked", false);
    }

    public static boolean isShareSuccess(Context context) {
        return getBoolean(context, "share_success", false);
    }

    public static void setFacebookShared(Context context, boolean shared) {
        putBoolean(context, "facebook_shared", shared);
    }

    public static boolean getMyVideoDataIsInit(Context context) {
        return getBoolean(context, "my_video_data_init", false);
    }

    public static void setMyVideoDataIsInit(Context context, boolean init) {
        putBoolean(context, "my_video_data_init", init);
    }

    public static boolean isEasyNewRead(Context context) {
        return getBoolean(context, "easy_new_read", false);
    }

    public static void setFeedbackNewRead(Context context, boolean read) {
        putBoolean(context, "feedback_new_read", read);
    }

    public static void setFaqNewRead(Context context, boolean read) {
        putBoolean(context, "faq_new_read", read);
    }

    public static void setShootClicked(Context context, boolean clicked) {
        putBoolean(context, "shoot_clicked", clicked);
    }

    public static void setCommunityRefreshFlag(Context context, int flag) {
        putInt(context, "community_refresh_flag", flag);
    }

    public static boolean isShortcutPending(Context context) {
        // A missing key reads as true, so the shortcut stays pending until false is written.
        return getBoolean(context, "shortcut_pending", true);
    }

    public static void setShortcutPending(Context context, boolean pending) {
        putBoolean(context, "shortcut_pending", pending);
    }

    public static String getSoMd5(Context context) {
        return getString(context, "so_md5");
    }

    public static void setSoMd5(Context context, String md5) {
        putString(context, "so_md5", md5);
    }

    public static boolean getAppUploadDataMoveFinished(Context context) {
        return getBoolean(context, "app_upload_data_move_finished", false);
    }

    public static void markAppUploadDataMoveFinished(Context context) {
        // Only ever writes true; no method here clears it.
        putBoolean(context, "app_upload_data_move_finished", true);
    }

    // ---- recorder ----

    /** Short side / long side of the screen, which the recording frame keeps; 0 until the app first started. */
    public static float getWidthHeightScale(Context context) {
        // 0 means the ratio was never stored.
        return getFloat(context, "width_height_scale", 0f);
    }

    public static void setWidthHeightScale(Context context, float scale) {
        putFloat(context, "width_height_scale", scale);
    }

    public static boolean isCurrentStartDateToday(Context context) {
        // Tests the time setCurrentStartDate stored.
        return isToday(getLong(context, "current_start_date", 0L));
    }

    public static void setCurrentStartDate(Context context, long time) {
        putLong(context, "current_start_date", time);
    }

    /** How many recordings were started today (see isCurrentStartDateToday). */
    public static int getResolution(Context context) {
        // The count and its date are separate keys, and nothing here resets the count when the day
        // changes.
        return getInt(context, "resolution_count", 0);
    }

    public static void setResolution(Context context, int count) {
        putInt(context, "resolution_count", count);
    }

    /** Duration in seconds of the latest recording. */
    public static int getLatestVideoDuration(Context context) {
        return getInt(context, "latest_video_duration", 0);
    }

    public static void setLatestVideoDuration(Context context, int seconds) {
        putInt(context, "latest_video_duration", seconds);
    }

    public static boolean isShowInternalVoiceRecordToday(Context context) {
        return isToday(getLong(context, "show_internal_voice_record", 0L));
    }

    public static void setShowInternalVoiceRecord(Context context, long time) {
        putLong(context, "show_internal_voice_record", time);
    }

    public static boolean isFiveStarShown(Context context) {
        return getBoolean(context, "five_star_shown", false);
    }

    /** How many times a finished recording was opened for preview. */
    public static int getShowCount(Context context) {
        return getInt(context, "preview_show_count", 0);
    }

    /** Sets the pending-preview flag; clearing it means the preview was opened, which is counted. */
    public static void setPreviewFlag(Context context, boolean pending) {
        // True only stores the flag; false also raises preview_show_count by one in the same
        // apply, so count 3 becomes 4, whether or not the flag was set before.
        SharedPreferences.Editor editor = prefs(context).edit().putBoolean("preview_flag", pending);
        if (!pending) {
            // getShowCount reads the value already in memory, before this editor's change is
            // applied.
            editor.putInt("preview_show_count", getShowCount(context) + 1);
        }
        editor.apply();
    }
}
