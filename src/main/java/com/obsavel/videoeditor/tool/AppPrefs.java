/*
 * Stores the editor's settings, one-time tip counters and device flags in the private
 * SharedPreferences file named "VideoEditor". It also holds a read-only Properties table, loaded
 * once from the classpath when the class initializes. Most settings are written as text through
 * savePreferenceString and read through getPreferenceString, which yields "" for a missing key.
 * The typed getters treat "" as their own default and parse the text with Integer or Boolean,
 * returning that default when parsing fails. A few keys (screen size, rate control id, export mode
 * and target, camera window bounds, "water", "isPrimary") hold native int, float or boolean
 * values, so each key must be read with the accessor family that wrote it. The shouldShow...
 * methods read a counter, decide and write the updated counter in one call, so calling one also
 * uses up a showing.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.windowmanager.VideoRecordUtils;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import app.audiomix.FileManager;
import util.FileUtil;

/**
 * 主要用于查询各个sharepreference 内容
 */
public class AppPrefs {


    /**
     * Filled once by the static initializer below and afterwards only read through getProperty; if
     * loading fails it stays empty and every lookup returns null.
     */
    private static Properties properties = new Properties();
    /**
     * These strings are the literal keys in the VideoEditor preferences file. Renaming one orphans
     * the value already saved under the old name, so existing installs would fall back to the
     * getter's default.
     */
    private static String isFirstInstallKey = "is_first_install";//是否第一次安装App
    private static String smallViewHeightKey = "small_view_hight";
    private static String floatGroupViewHeightKey = "float_group_view_hight";//浮动窗口的View大小
    /**
     * Resolution, quality and fps each have a numeric key and a separate display-text key with
     * independent setters; callers must write both of a pair to keep the number and its label
     * consistent.
     */
    private static String videoResolutionKey = "video_resolution";//视频分辨率
    private static String videoResolutionStrKey = "video_resolution_str";
    /**
     * Read back by getVideoQuality, which returns the caller's default when this key is unset or
     * does not parse as an int.
     */
    private static String videoQualityKey = "video_quality";//视频质量
    private static String videoQualityStrKey = "video_quality_str";
    private static String videoFpsKey = "video_fps";//摄像帧率
    private static String videoFpsStrKey = "video_fps_str";
    /**
     * Unset reads as true in isVideoAudio, so audio is on until setVideoAudio(context, false) is
     * stored.
     */
    private static String isVideoAudioKey = "is_video_audio";//是否开启声音
    private static String isVideoFloatWindowKey = "is_video_float_window";//是否开启浮动按钮
    /**
     * Unset reads as true in isSmallLocationFloatWindow, while the screenshot variant on the next
     * line reads false when unset.
     */
    private static String smallLocationFloatWindowKey = "small_location_float_window";//配置项-浮动窗口是否选择小窗
    private static String smallScreenShotLocationFloatWindowKey = "small_screen_shotlocation_float_window";
    /**
     * Stored as decimal text; getVideoOrientation returns the caller's default when it is missing.
     */
    private static String videoOrientationKey = "video_orientation";//视频摄像方向
    private static String isMainPagerFirstKey = "is_mainpager_first";//是否第一次进入App
    private static String isVideoCountFlagKey = "is_video_count";
    private static String isShowRuteusKey = "is_show_ruteus";
    private static String currentVideoDateKey = "current_video_date";
    private static String currentExportVideoDateKey = "current_export_video_date";

    /**
     * The crash and SystemUI keys below hold the text "true" or "false" and read as false when
     * unset.
     */
    private static String firstSystemUiCrashKey = "first_system_ui_crash";//是否是第一次摔奔溃
    private static String systemUiCrashFlagKey = "flag_system_ui_crash";//是否摔奔溃
    private static String deviceSupportSystemUiKey = "device_support_system_ui";//是否支持SystemUI
    private static String firstQuerySystemUiKey = "first_query_systemui";//是否是第一次查询SystemUI

    /**
     * Holds the numeric countdown; its display text lives under the next key and reads as "3s"
     * when empty.
     */
    private static String videoCountdownKey = "video_countdown";//视频倒计时-值
    private static String videoCountdownStrKey = "video_countdown_str";//视频倒计时-字符串 如 3s
    /**
     * The only video setting written with putInt and read with getInt; reading it through
     * getPreferenceString would hit a type mismatch and yield "".
     */
    private static String videoRateControlIdKey = "video_rate_control_id";//视频 编码器 码率控制id

    /**
     * Read by getRecordCameraRate, which returns 25 when the key is unset or unparsable.
     */
    private static String recordCameraRateKey = "record_camera_rate";//设置录制时的摄像头帧率
    /**
     * Read by getRecordCameraDisplayWhRate, which returns 0 when the key is unset.
     */
    private static String recordCameraDisplayWhRateKey = "record_camera_display_wh_rate";

    private static String currentVipDateKey = "current_vip_date";

    private static String isOpenShakeStopRecordKey = "is_open_shake_stop_record";//是否开启摇一摇停止方式录屏
    private static String isStopByShakePhoneKey = "is_stop_by_shake_phone";
    /**
     * Width and height are stored as native ints through savePreferenceInt and read with
     * getPreferenceInt, so 0 stands for both "unset" and a real zero.
     */
    private static String screenRealWidthKey = "screen_real_width";//屏幕真实宽度
    private static String screenRealHeightKey = "screen_real_height";//屏幕真实高度

    private static String isFloatScreenShotOpenKey = "is_float_sreen_shot_open";//浮动截屏按钮是否开启
    private static String isScreenOffContinueRecordingKey = "is_screen_off_continue_recording";//息屏后是否依然可以继续录制

    /**
     * Stored as decimal text by setVideoCount; getVideoCount returns 0 when it is unset or
     * unparsable.
     */
    private static String videoCountKey = "video_count";//视频数量

    static {
        // Runs once, when the class is first loaded. The resource path is resolved from the class
        // loader root. A null stream makes the InputStreamReader constructor throw, which the
        // catch absorbs, leaving properties empty.
        try {
            InputStream ins = AppPrefs.class
                    .getResourceAsStream("/assets/videoeditor.properties");
            Logger.info("Prefs", "resourceAsStream: " + ins);
            // Reading through a UTF-8 reader keeps non-ASCII values intact; Properties.load with a
            // raw InputStream would decode as ISO-8859-1.
            InputStreamReader inputStreamReader = new InputStreamReader(
                    ins, "UTF-8");
            properties.load(inputStreamReader);
            inputStreamReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //-1 表示不再显示,否则每隔5次导出显示一次提示
    public static boolean shouldShowExportEvaluateTips(Context context) {
        // Counts calls. The first call on an empty key stores 0 and returns true. A stored -1
        // returns false forever. Otherwise the count is incremented, saved, and true is returned
        // on multiples of 5.
        try {
            String count = getPreferenceString(context, "export_evaluate_tips");

            if ("".equals(count)) {
                setExportEvaluateTips(context, 0);
                return true;
            }

            int notNeedTips = Integer.parseInt(count);
            // -1 is the permanent opt-out, written by calling setExportEvaluateTips(context, -1).
            if (notNeedTips == -1) {
                return false;
            } else {
                // Example: stored 4 becomes 5, is saved, and 5 % 5 == 0 gives true; on the next
                // call 6 is saved and false is returned. So after the first call the tip shows on
                // every fifth call.
                notNeedTips++;
                setExportEvaluateTips(context, notNeedTips);
                if (notNeedTips % 5 == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            // Unparsable text returns true without rewriting the key, so the value stays as it
            // was.
            e.printStackTrace();
            return true;
        }
    }

    /**
     * 图片配置可选项
     *
     * @return set_photo_option 默认 0
     */
    public static int getPhotoOption(Context context) {
        // getPreferenceString already absorbs its own errors and returns "" for a missing key, so
        // only Integer.parseInt can throw here; "" maps to 0.
        try {
            String options = getPreferenceString(context,
                    "set_photo_option");
            return options != null && !"".equals(options) ? Integer
                    .parseInt(options) : 0;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * The URI text is stored verbatim under "volumeURI" through the asynchronous apply path.
     */
    public static boolean saveVolumeUri(Context context, String uri) {
        return savePreferenceString(context, "volumeURI", uri);
    }

    /**
     * The int is stored as decimal text; getSquareModeChooseFlag parses it back with 0 as the
     * default.
     */
    public static boolean saveSquareModeChooseFlag(Context context, int flag) {
        return savePreferenceString(context, "square_mode_choose_flag",
                flag + "");
    }

    /**
     * 导出评价提示的计数
     *
     * @return -1.未设置 0.不再显示 其他.导出次数
     */
    public static int getExportEvaluateTips(Context context) {
        // Translates the stored counter for callers: "" returns -1, a stored -1 returns 0, and any
        // other stored number is returned as is. Example: stored 7 returns 7, stored -1 returns 0.
        // The returned codes differ from the codes kept in the file.
        try {
            String count = getPreferenceString(context, "export_evaluate_tips");

            if ("".equals(count)) {
                return -1;
            }

            int notNeedTips = Integer.parseInt(count);
            if (notNeedTips == -1) {
                return 0;
            } else {
                return notNeedTips;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }


    /**
     * The key embeds the version code, for example 12 gives "setting_update_ver_main12". Each
     * version has its own flag, which reads true until setSettingUpdateVerMain writes false for
     * that version.
     */
    public static boolean getSettingUpdateVerMain(Context context, int versionCode) {
        try {
            String count = getPreferenceString(context,
                    "setting_update_ver_main" + versionCode);

            if (count == null || "".equals(count)) {
                return true;
            } else {
                return Boolean.parseBoolean(count);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }


    /**
     * Written as a native int with commit; read it only with getScreenRealHeight or
     * getPreferenceInt, since text getters would fail on the type.
     */
    public static boolean setScreenRealHeight(Context context, int height) {
        return savePreferenceInt(context, screenRealHeightKey, height);
    }


    /**
     * A null id is turned into "", so getThemeRecommendMaterialList then returns "" rather than a
     * missing value.
     */
    public static boolean saveThemeRecommendMaterialList(Context context, String id) {
        if (id == null) {
            id = "";
        }
        return savePreferenceString(context, "theme_recommend_material_list_str",
                id);
    }

    /**
     * The caller's type comes back both when the key is empty and when the stored text is not an
     * integer.
     */
    public static int getExportType(Context context, int type) {
        try {

            String count = getPreferenceString(context, "export_type");

            if (count == null || "".equals(count)) {
                return type;
            } else {
                return Integer.valueOf(count);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return type;
        }
    }


    /**
     * Boolean.parseBoolean returns true only for "true" in any letter case, so an unset key ("")
     * reads false.
     */
    public static boolean isSharedToFacebook(Context context) {
        try {

            return Boolean.parseBoolean(getPreferenceString(context, "shared_to_facebook_flag"));

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * The counterpart of setScreenRealHeight; it uses the same native-int storage and the same
     * read rules.
     */
    public static boolean setScreenRealWidth(Context context, int width) {
        return savePreferenceInt(context, screenRealWidthKey, width);
    }


    /**
     * Concatenating with "" turns a null date into the text "null", which
     * getTimetaskFileScanExecDate would return because it is not empty.
     */
    public static boolean saveTimetaskFileScanExecDate(Context context, String date) {
        return savePreferenceString(context, "timetask_file_scan_cur_exec_date",
                "" + date);
    }


    /**
     * 功能描述: 获取人脸分辨率类型
     *
     * @param context 上下文
     * @return int 分辨率类型
     */

    public static int getFaceResolutionType(Context context, int resolutionType) {
        // The stored text is parsed as the resolution type; the caller's resolutionType is
        // returned when the key is unset or unparsable.
        try {
            String options = getPreferenceString(context,
                    "face_resolution_type");
            return options != null && !"".equals(options) ? Integer.valueOf(options) : resolutionType;
        } catch (Exception e) {
            e.printStackTrace();
            return resolutionType;
        }
    }


    public static boolean isSmallLocationFloatWindow(Context context) {

        try {
            // "" means never set and returns true; any stored text other than "true" (ignoring
            // case) returns false.
            String smallLocation = getPreferenceString(context, smallLocationFloatWindowKey);
            if ("".equals(smallLocation)) {
                return true;
            } else {
                return Boolean.parseBoolean(smallLocation);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Read back by getFfSpeed, which falls back to 0.
     */
    public static boolean setFfSpeed(Context context, int ffSpeed) {
        return savePreferenceString(context, "set_ff_speed", ffSpeed + "");
    }

    /**
     * The count is kept as text, not as a native int, so it pairs with getVideoCount and not with
     * getPreferenceInt.
     */
    public static boolean setVideoCount(Context context, int videoCount) {
        return savePreferenceString(context, videoCountKey, videoCount + "");
    }

    /**
     * 功能描述: 获取文件扫描通知开关标记
     *
     * @param context 上下文
     * @return int 默认 0
     */

    public static int getFileScanNotificationOpenFlag(Context context) {
        // The flag is parsed from decimal text; 0 is returned when it is unset or malformed, so 0
        // cannot be told apart from a missing value.
        try {
            String options = getPreferenceString(context,
                    "file_scan_notification_open_flag");
            return options != null && !"".equals(options) ? Integer
                    .valueOf(options) : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }


    /**
     * 功能描述: 获取小View高度
     *
     * @param context 上下文
     * @return int
     */

    public static int getSmallViewHeight(Context context) {
        // Falls back to 0 when unset, unlike getFloatGroupViewHeight, which falls back to 420.
        try {
            String options = getPreferenceString(context,
                    smallViewHeightKey);
            return options != null && !"".equals(options) ? Integer
                    .valueOf(options) : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Read by getPhotoOption, which maps a missing or malformed value to 0.
     */
    public static boolean setPhotoOption(Context context, int photoOption) {
        return savePreferenceString(context, "set_photo_option", photoOption + "");
    }


    /**
     * Pairs with getVideoCountdown; the display text is written separately through
     * setVideoCountdownStr.
     */
    public static boolean setVideoCountdown(Context context, int videoCountdown) {
        return savePreferenceString(context, videoCountdownKey, videoCountdown + "");
    }

    public static boolean isFirstQuerySystemUi(Context context) {
        try {
            // Unset reads false, so the first-query state counts as false until
            // setFirstQuerySystemUi stores a value.
            String isFirstQuerySystemUi = getPreferenceString(context,
                    firstQuerySystemUiKey);
            if ("".equals(isFirstQuerySystemUi)) {
                return false;
            } else {
                return Boolean.parseBoolean(isFirstQuerySystemUi);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * 功能描述: 获取排序类型
     *
     * @param context 上下文
     * @return int 默认 0
     */

    public static int getSortType(Context context) {
        // Parses the stored sort type; missing or malformed text gives 0.
        try {
            String options = getPreferenceString(context,
                    "sort_type");
            return options != null && !"".equals(options) ? Integer
                    .parseInt(options) : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }


    /**
     * Stored as decimal text under "set_quality_option"; this key is separate from
     * videoQualityKey.
     */
    public static boolean setQualityOption(Context context, int qualityOption) {
        return savePreferenceString(context, "set_quality_option", qualityOption + "");
    }

    public static boolean setVideoCountdownStr(Context context, String videoCountdownStr) {
        // Turning null into "" means getVideoCountdownStr treats the value as unset and returns
        // "3s".
        if (videoCountdownStr == null) {
            videoCountdownStr = "";
        }
        return savePreferenceString(context, videoCountdownStrKey,
                videoCountdownStr);
    }


    public static String getFirstRunAppLoginDate(Context context, String defaultDate) {

        // Any non-empty stored text is returned as is; only an empty or missing value falls
        // through to defaultDate.
        String loginDate = getPreferenceString(context,
                "first_run_app_login_date_flag");
        if (loginDate != null && loginDate.length() != 0) {
            return loginDate;
        }
        return defaultDate;

    }

    public static int getSquareModeChooseFlag(Context context) {
        try {
            // Reads the value written by saveSquareModeChooseFlag; 0 is returned when it is unset
            // or unparsable.
            String value = getPreferenceString(context, "square_mode_choose_flag");
            return value != null && !"".equals(value) ? Integer
                    .valueOf(value) : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }


    /**
     * Read back by getSortType.
     */
    public static boolean setSortType(Context context, int typeValue) {
        return savePreferenceString(context, "sort_type", typeValue + "");
    }

    /**
     * Writes a native boolean with commit, which runs synchronously. It returns true whenever no
     * exception is thrown, whatever commit reports. Read the value with getPreferenceBoolean,
     * because text getters would see a type mismatch and return "".
     */
    public static boolean savePreferenceBoolean(Context context, String key,
                                                boolean value) {
        try {
            SharedPreferences settings = context.getSharedPreferences(
                    "VideoEditor", 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(key, value);
            editor.commit();
        } catch (Exception e) {

            e.printStackTrace();
            return false;
        }

        return true;
    }


    /**
     * 功能描述: 是否是第一次系统UI崩溃
     *
     * @param context 上下文
     * @return boolean
     * false 不是 true 是
     */

    public static boolean isFirstSystemUiCrash(Context context) {
        // Reads the "true"/"false" text written by setFirstSystemUiCrash; unset returns false.
        try {
            String isFirstSystemUiCrash = getPreferenceString(context,
                    firstSystemUiCrashKey);
            if ("".equals(isFirstSystemUiCrash)) {
                return false;
            } else {
                return Boolean.parseBoolean(isFirstSystemUiCrash);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns "" when the list was never saved. The null branch is reached only if an exception
     * escapes getPreferenceString, which catches its own.
     */
    public static String getThemeRecommendMaterialList(Context context) {
        try {
            return getPreferenceString(context, "theme_recommend_material_list_str");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Read by getTrimExportVideoWay with 0 as the default.
     */
    public static boolean setTrimExportVideoWay(Context context, int setWay) {
        return savePreferenceString(context, "trim_export_video_way", setWay + "");
    }

    /**
     * The numeric fps goes here; its label goes through setVideoFpsStr, which reads as "30 FPS"
     * when empty.
     */
    public static boolean setVideoFps(Context context, int videoFps) {
        return savePreferenceString(context, videoFpsKey, videoFps + "");
    }


    /**
     * 功能描述: 是否发生了系统UI的崩溃
     *
     * @param context 上下文
     * @return boolean
     * false 没有崩溃 true 崩溃了
     */

    public static boolean isSystemUiCrashFlag(Context context) {
        // Reads the text written by setSystemUiCrashFlag; unset returns false.
        try {
            String isSystemUiCrash = getPreferenceString(context,
                    systemUiCrashFlagKey);
            if ("".equals(isSystemUiCrash)) {
                return false;
            } else {
                return Boolean.parseBoolean(isSystemUiCrash);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Returns the stored date text when it is non-empty, otherwise the caller's defaultDate.
     */
    public static String getTimetaskFileScanExecDate(Context context, String defaultDate) {

        String execDate = getPreferenceString(context,
                "timetask_file_scan_cur_exec_date");
        if (execDate != null && execDate.length() != 0) {
            return execDate;
        }
        return defaultDate;

    }

    /**
     * Read by getTrimVideoWay with 0 as the default.
     */
    public static boolean setTrimVideoWay(Context context, int setTrimVideoWay) {
        return savePreferenceString(context, "trim_video_way", setTrimVideoWay + "");
    }

    public static boolean setVideoFpsStr(Context context, String videoFpsStr) {
        // Null is stored as "", which makes getVideoFpsStr fall back to "30 FPS".
        if (videoFpsStr == null) {
            videoFpsStr = "";
        }
        return savePreferenceString(context, videoFpsStrKey, videoFpsStr);
    }


    /**
     * 420 is returned both for a missing key and for text that does not parse as an int.
     */
    public static int getFloatGroupViewHeight(Context context) {
        try {
            String options = getPreferenceString(context,
                    floatGroupViewHeightKey);
            return options != null && !"".equals(options) ? Integer
                    .valueOf(options) : 420;
        } catch (Exception e) {
            e.printStackTrace();
            return 420;
        }
    }

    /**
     * Parses the way written by setTrimExportVideoWay; unset or malformed gives 0.
     */
    public static int getTrimExportVideoWay(Context context) {
        try {
            String isTrimExportVideoWay = getPreferenceString(context, "trim_export_video_way");
            return isTrimExportVideoWay != null && !"".equals(isTrimExportVideoWay) ? Integer
                    .valueOf(isTrimExportVideoWay) : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }


    /**
     * Stored as decimal text; getVideoDecRgb24OrRgb565CheckFlag returns the caller's default when
     * it is missing.
     */
    public static boolean setVideoDecRgb24OrRgb565CheckFlag(Context context, int videoDecRgb24OrRgb565CheckFlag) {
        return savePreferenceString(context, "video_dec_rgb24_or_rgb565_check_flag", videoDecRgb24OrRgb565CheckFlag + "");
    }


    /**
     * Stores "true" or "false"; isVideoHwEncodeEnable treats an unset key as enabled.
     */
    public static boolean setVideoHwEncodeEnable(Context context, boolean isEnable) {
        return savePreferenceString(context, "set_video_hw_encode_enable_flag", isEnable + "");
    }


    /**
     * The caller's value is returned when the key is missing or the text is not an integer.
     */
    public static int getForeBgExportCheckFlag(Context context, int foreBgExportCheckFlag) {
        try {

            String count = getPreferenceString(context, "fore_bg_export_check_flag");

            if (count == null || "".equals(count)) {
                return foreBgExportCheckFlag;
            } else {
                return Integer.valueOf(count);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return foreBgExportCheckFlag;
        }
    }


    public static int getTrimVideoWay(Context context) {
        try {
            // Uses the same parse-or-zero rule as getTrimExportVideoWay, but on the
            // "trim_video_way" key.
            String isTrimVideoWay = getPreferenceString(context, "trim_video_way");
            return isTrimVideoWay != null && !"".equals(isTrimVideoWay) ? Integer
                    .valueOf(isTrimVideoWay) : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * The colour id is stored as decimal text and read back by getVideoBackground with a
     * caller-given default.
     */
    public static boolean setVideoBackground(Context context, int colorId) {
        return savePreferenceString(context, "video_background", colorId + "");
    }

    /**
     * Read back by getVideoOrientation, which also accepts a null context.
     */
    public static boolean setVideoOrientation(Context context, int videoOrientation) {
        return savePreferenceString(context, videoOrientationKey, videoOrientation + "");
    }


    /**
     * Returns "" when unset; the null return is only on the exception path.
     */
    public static String getFxRecommendMaterialList(Context context) {
        try {
            return getPreferenceString(context, "fx_recommend_material_list_str");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int getVideoDecRgb24OrRgb565CheckFlag(Context context, int videoDecRgb24OrRgb565CheckFlag) {
        try {
            // Returns the caller's flag when the key is empty or holds non-numeric text.
            String value = getPreferenceString(context, "video_dec_rgb24_or_rgb565_check_flag");
            return value != null && !"".equals(value) ? Integer
                    .valueOf(value) : videoDecRgb24OrRgb565CheckFlag;
        } catch (Exception e) {
            e.printStackTrace();
            return videoDecRgb24OrRgb565CheckFlag;
        }
    }


    /**
     * Writes "true" or "false"; isFirstInstall reads an unset key as false.
     */
    public static boolean setFirstInstall(Context context, boolean isFirstInstall) {
        return savePreferenceString(context, isFirstInstallKey, isFirstInstall + "");
    }


    /**
     * The numeric quality; its label is written separately through setVideoQualityStr.
     */
    public static boolean setVideoQuality(Context context, int quality) {
        return savePreferenceString(context, videoQualityKey, quality + "");
    }


    //只显示一次
    public static boolean shouldShowGifStrDrawTextPopup(Context context) {
        // Shows once. A stored count below 1 returns true and saves 1, and every later call
        // returns false. Unparsable text counts as 0, so the popup shows once more and the key is
        // overwritten with 1.
        String count = getPreferenceString(context,
                "gif_str_draw_text_popbtn_window_flag");

        int showCount = 0;
        try {
            if (!"".equals(count)) {
                showCount = Integer.parseInt(count);
            }
        } catch (Exception e) {
            showCount = 0;
        }
        Logger.info("Prefs", "pop count=" + showCount);
        boolean ret = false;
        if (showCount < 1) {
            ret = true;
        } else {
            ret = false;
        }
        if (ret) {
            // Saving before returning is what makes the showing one-time; without it the popup
            // would come back on every call.
            showCount = showCount + 1;
            savePreferenceString(context, "gif_str_draw_text_popbtn_window_flag",
                    showCount + "");
        }

        return ret;
    }


    /**
     * 功能描述: 取得视频背景
     *
     * @param context 上下文
     * @return int 背景值
     */

    public static int getVideoBackground(Context context, int backgroundId) {
        // Returns backgroundId when the key is missing or the stored text is not an int.
        try {

            String videoBackground = getPreferenceString(context, "video_background");

            if (videoBackground == null || "".equals(videoBackground)) {
                return backgroundId;
            } else {
                return Integer.valueOf(videoBackground);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return backgroundId;
        }
    }


    /**
     * The flag text is stored verbatim; getAppRunningFlag reads it back.
     */
    public static boolean setAppRunningFlag(Context context, String appFlag) {
        return savePreferenceString(context, "set_app_runing_flag", appFlag);
    }

    public static boolean setVideoQualityStr(Context context, String qualityStr) {
        // Null becomes "", so getVideoQualityStr then reports "5 Mbps".
        if (qualityStr == null) {
            qualityStr = "";
        }
        return savePreferenceString(context, videoQualityStrKey, qualityStr);
    }


    /**
     * Only NumberFormatException is caught; a missing key comes back as "" from
     * getPreferenceString and maps to 0.
     */
    public static int getHwEncoderErrResetCounter(Context context) {
        try {
            String value = getPreferenceString(context,
                    "hw_encoder_err_reset_counter");
            return value != null && !"".equals(value) ? Integer.parseInt(value) : 0;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }


    /**
     * Reads the text written by setVideoCount; unset or malformed gives 0.
     */
    public static int getVideoCount(Context context) {
        try {
            String value = getPreferenceString(context,
                    videoCountKey);
            return value != null && !"".equals(value) ? Integer
                    .valueOf(value) : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }


    /**
     * Read by getCheckVideoConfigFlag, whose -1 default tells an unset flag apart from a stored 0.
     */
    public static boolean setCheckVideoConfigFlag(Context context, int checkVideoConfigFlag) {
        return savePreferenceString(context, "check_video_config_flag", checkVideoConfigFlag + "");
    }


    /**
     * Uses native-int storage, so it must be read through getVideoRateControlId or
     * getPreferenceIntOrDefault and not as text.
     */
    public static boolean setVideoRateControlId(Context context, int videoRateControlId) {
        return savePreferenceInt(context, videoRateControlIdKey, videoRateControlId);
    }


    /**
     * Same parse-or-zero rule as the reset counter, on its own key.
     */
    public static int getHwEncoderErrTipCounter(Context context) {
        try {
            String value = getPreferenceString(context,
                    "hw_encoder_err_tip_counter");
            return value != null && !"".equals(value) ? Integer.parseInt(value) : 0;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * The caller's videoCountdown is returned when the key is missing or the text does not parse.
     */
    public static int getVideoCountdown(Context context, int videoCountdown) {
        try {
            String value = getPreferenceString(context,
                    videoCountdownKey);
            return value != null && !"".equals(value) ? Integer
                    .valueOf(value) : videoCountdown;
        } catch (Exception e) {
            e.printStackTrace();
            return videoCountdown;
        }
    }

    /**
     * Stored as decimal text and read by getCurrentExportVideoDate, which falls back to 0.
     */
    public static boolean setCurrentExportVideoDate(Context context, int currentExportVideoDate) {
        return savePreferenceString(context, currentExportVideoDateKey, currentExportVideoDate + "");
    }


    /**
     * The numeric resolution; the label goes through setVideoResolutionStr, which reads as "720P"
     * when empty.
     */
    public static boolean setVideoResolution(Context context, int resolution) {
        return savePreferenceString(context, videoResolutionKey, resolution + "");
    }

    /**
     * An unset key parses as false, so no error is assumed until setHwEncoderErr(context, true)
     * has run.
     */
    public static boolean isHwEncoderErr(Context context) {
        try {
            String value = getPreferenceString(context,
                    "hw_encoder_err");
            return Boolean.parseBoolean(value);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 功能描述: 视频倒计时字符串，默认 3s
     *
     * @param context
     * @return String
     */
    public static String getVideoCountdownStr(Context context) {
        try {
            String value = getPreferenceString(context,
                    videoCountdownStrKey);
            // An empty or missing value gives "3s"; null is returned only if an exception is
            // thrown.
            if (value != null && !value.isEmpty()) {
                return value;
            }
            return "3s";
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Read back by getCurrentVideoDate with 0 as the default.
     */
    public static boolean setCurrentVideoDate(Context context, int currentVideoDate) {
        return savePreferenceString(context, currentVideoDateKey, currentVideoDate + "");
    }


    public static boolean setVideoResolutionStr(Context context, String videoResolutionStr) {
        // Null is stored as "", so getVideoResolutionStr falls back to "720P".
        if (videoResolutionStr == null) {
            videoResolutionStr = "";
        }
        return savePreferenceString(context, videoResolutionStrKey, videoResolutionStr);
    }


    public static boolean isHwEncoderSuccessful(Context context) {
        try {

            // Reads the text written by setHwEncoderSuccessful; unset parses as false.
            String value = getPreferenceString(context,
                    "hw_encoder_successful");

            return Boolean.parseBoolean(value);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Reads a native boolean. Both a missing key and a key holding another type give false, the
     * latter through the caught ClassCastException.
     */
    public static boolean getPreferenceBoolean(Context context, String key) {
        try {
            SharedPreferences settings = context.getSharedPreferences(
                    "VideoEditor", 0);
            return settings.getBoolean(key, false);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Read back by getCurrentVipDate, which returns 0 when the key is unset.
     */
    public static boolean setCurrentVipDate(Context context, int currentVipDate) {
        return savePreferenceString(context, currentVipDateKey, currentVipDate + "");
    }


    /**
     * Returns true whatever savePreferenceString reports; isVoiceV2TipShown reads the flag.
     */
    public static boolean setVoiceV2TipFlag(Context context, boolean isFlag) {
        savePreferenceString(context, "set_voice_v2_tip_flag", isFlag + "");
        return true;
    }


    /**
     * 0 is returned for a missing key, so a stored 0 cannot be told from unset; use
     * getPreferenceIntOrDefault when 0 is meaningful.
     */
    public static int getPreferenceInt(Context context, String key) {
        try {
            SharedPreferences settings = context.getSharedPreferences(
                    "VideoEditor", 0);
            return settings.getInt(key, 0);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * The caller's fps is returned when the key is missing or its text is not an int.
     */
    public static int getVideoFps(Context context, int videoFps) {
        try {
            String value = getPreferenceString(context,
                    videoFpsKey);
            return value != null && !"".equals(value) ? Integer.valueOf(value) : videoFps;
        } catch (Exception e) {
            e.printStackTrace();
            return videoFps;
        }
    }


    /**
     * Stored as text; isDeviceSupportSystemUi reads an unset key as false.
     */
    public static boolean setDeviceSupportSystemUi(Context context, boolean isEnable) {
        return savePreferenceString(context, deviceSupportSystemUiKey,
                isEnable + "");
    }

    /**
     * Read by getWatermarkOpenTheme3d with 0 as the default.
     */
    public static boolean setWatermarkOpenTheme3d(Context context, int proState) {
        return savePreferenceString(context,
                "watermark_open_theme3d_flag", proState + "");
    }

    /**
     * Returns defaultValue both for a missing key and when the key holds a non-int value, which
     * makes getInt throw.
     */
    public static int getPreferenceIntOrDefault(Context context, String key, int defaultValue) {
        try {
            SharedPreferences settings = context.getSharedPreferences(
                    "VideoEditor", 0);
            return settings.getInt(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public static String getVideoFpsStr(Context context) {
        try {
            String value = getPreferenceString(context,
                    videoFpsStrKey);
            // An empty or missing value gives "30 FPS"; null is returned only from the exception
            // path.
            if (value != null && !value.isEmpty()) {
                return value;
            }
            return "30 FPS";
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Read by isDraftBoxJsonUp, which treats an unset key as true.
     */
    public static boolean setDraftBoxJsonUpFlag(Context context, boolean isUp) {
        return savePreferenceString(context, "draft_box_json_up_flag", isUp + "");
    }

    public static boolean isFloatScreenShotOpen(Context context) {
        try {
            // Unset reads false, so the floating screenshot button stays off until
            // setFloatScreenShotOpen stores true.
            String isScreenShotOpen = getPreferenceString(context, isFloatScreenShotOpenKey);
            if ("".equals(isScreenShotOpen)) {
                return false;
            } else {
                return Boolean.parseBoolean(isScreenShotOpen);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    public static boolean isVideoHwEncodeEnable(Context context) {
        try {
            // An unset key means enabled; only stored text other than "true" (ignoring case) turns
            // hardware encoding off.
            String isEncodeEnable = getPreferenceString(context,
                    "set_video_hw_encode_enable_flag");
            if ("".equals(isEncodeEnable)) {
                return true;
            } else {
                return Boolean.parseBoolean(isEncodeEnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    public static boolean setEasyThemeRecommendMaterialList(Context context, String id) {
        // Null is stored as "", matching the other recommend-list setters.
        if (id == null) {
            id = "";
        }
        return savePreferenceString(context, "easy_theme_recommend_material_list_str", id);
    }

    public static boolean isDraftBoxJsonUp(Context context) {
        try {
            // Defaults to true for both a missing key and an exception.
            String isEnable = getPreferenceString(context,
                    "draft_box_json_up_flag");
            if (isEnable == null || "".equals(isEnable)) {
                return true;
            } else {
                return Boolean.parseBoolean(isEnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    public static boolean isShakeStopRecordOpen(Context context) {
        try {
            // Unset reads false; setShakeStopRecord writes the flag.
            String isOpen = getPreferenceString(context, isOpenShakeStopRecordKey);
            if ("".equals(isOpen)) {
                return false;
            } else {
                return Boolean.parseBoolean(isOpen);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static int getVideoOrientation(Context context, int videoOrientation) {
        try {
            // A null context is replaced with the application instance here. Other getters given
            // null end up with "" from getPreferenceString and return their defaults.
            if (context == null) {
                context = VideoEditorApplication.getInstance();
            }
            String videoOrientationTemp = getPreferenceString(context, videoOrientationKey);
            return videoOrientationTemp != null && !"".equals(videoOrientationTemp) ? Integer
                    .valueOf(videoOrientationTemp) : videoOrientation;
        } catch (Exception e) {
            e.printStackTrace();
            return videoOrientation;
        }
    }

    public static boolean setEnableCameraFunc(Context context, boolean isEnable) {
        return savePreferenceString(context, "enable_camera_func_flag", "" + isEnable);
    }

    /**
     * 功能描述: 是否保存了配乐主题的RAW
     *
     * @param context
     * @return boolean
     */
    public static boolean isSaveMusicThemeRaw(Context context, int musicId) {
        try {

            // The music id is appended to the key, for example 7 gives
            // "is_save_music_theme_raw_flag7", so each track has its own flag that reads false
            // until it is saved.
            String isSaveMusicThemeRawFlag = getPreferenceString(context, "is_save_music_theme_raw_flag" + musicId);
            return !"".equals(isSaveMusicThemeRawFlag) ? Boolean
                    .parseBoolean(isSaveMusicThemeRawFlag) : false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static int getVideoQuality(Context context, int quality) {
        try {
            // The caller's quality is returned when the key is missing or unparsable.
            String value = getPreferenceString(context,
                    videoQualityKey);
            return value != null && !"".equals(value) ? Integer
                    .valueOf(value) : quality;
        } catch (Exception e) {
            e.printStackTrace();
            return quality;
        }
    }
    //保存路径
    public static final String moviesSavePath = "/storage/emulated/0" + File.separator
            + Environment.DIRECTORY_MOVIES + File.separator
            + FileManager.appFolderName;

    /**
     * 功能描述:设置 文件扫描通知的开关标记
     *
     * @param context 上下文
     * @param flag    标记值
     */

    public static boolean setFileScanNotificationOpenFlag(Context context, int flag) {
        // Read by getFileScanNotificationOpenFlag, which returns 0 when the key is unset.
        return savePreferenceString(context, "file_scan_notification_open_flag",
                flag + "");
    }


    /**
     * 功能描述: 息屏后是否继续录制
     *
     * @param context
     * @return boolean
     */
    public static boolean isScreenOffContinueRecording(Context context) {
        try {
            // Unset reads false, so recording does not continue after the screen turns off until
            // the flag is stored as true.
            String screenOffContinueRecording = getPreferenceString(context, isScreenOffContinueRecordingKey);
            if ("".equals(screenOffContinueRecording)) {
                return false;
            } else {
                return Boolean.parseBoolean(screenOffContinueRecording);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 功能描述: 视频的质量描述，默认 5 Mbps
     *
     * @param context 上下文
     * @return string
     */
    public static String getVideoQualityStr(Context context) {
        try {
            String value = getPreferenceString(context,
                    videoQualityStrKey);
            // An empty or missing value gives "5 Mbps".
            if (value != null && !value.isEmpty()) {
                return value;
            }
            return "5 Mbps";
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes the text read by isFirstQuerySystemUi.
     */
    public static boolean setFirstQuerySystemUi(Context context, boolean isQuery) {
        return savePreferenceString(context, firstQuerySystemUiKey, isQuery + "");
    }

    public static boolean isShowRuteus(Context context) {
        try {
            // Reads the text written by setShowRuteus; unset gives false.
            String isShowRuteusStr = getPreferenceString(context, isShowRuteusKey);
            if ("".equals(isShowRuteusStr)) {
                return false;
            } else {
                return Boolean.parseBoolean(isShowRuteusStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads the native int stored by setVideoRateControlId; defaultVideoCrf is returned when the
     * key is absent.
     */
    public static int getVideoRateControlId(Context context, int defaultVideoCrf) {
        return getPreferenceIntOrDefault(context, videoRateControlIdKey, defaultVideoCrf);
    }

    /**
     * Concatenation turns a null argument into the text "null", which the getter then returns
     * because it is non-empty.
     */
    public static boolean setFirstRunAppLoginDate(Context context, String yYYDDMM) {
        return savePreferenceString(context, "first_run_app_login_date_flag", yYYDDMM + "");

    }

    public static int getVideoResolution(Context context, int resolution) {
        try {
            // The caller's resolution is returned when the key is missing or unparsable.
            String value = getPreferenceString(context,
                    videoResolutionKey);
            return value != null && !"".equals(value) ? Integer.valueOf(value) : resolution;
        } catch (Exception e) {
            e.printStackTrace();
            return resolution;
        }
    }


    /**
     * Writes the text read by isFirstSystemUiCrash.
     */
    public static boolean setFirstSystemUiCrash(Context context, boolean isCrash) {
        return savePreferenceString(context, firstSystemUiCrashKey, isCrash + "");
    }


    public static boolean isStopByShakePhone(Context context) {
        try {
            // Unset reads false; setStopByShakePhone writes the flag.
            String isShake = getPreferenceString(context, isStopByShakePhoneKey);
            if ("".equals(isShake)) {
                return false;
            } else {
                return Boolean.parseBoolean(isShake);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    public static boolean isVideoAudio(Context context) {
        try {
            // Audio counts as enabled until false is stored explicitly.
            String isVideoAudio = getPreferenceString(context, isVideoAudioKey);
            if ("".equals(isVideoAudio)) {
                return true;
            } else {
                return Boolean.parseBoolean(isVideoAudio);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * 功能描述: 视频分辨率描述，默认 720P
     *
     * @param context 上下文
     * @return string
     */
    public static String getVideoResolutionStr(Context context) {
        try {
            String value = getPreferenceString(context,
                    videoResolutionStrKey);
            // An empty or missing value gives "720P".
            if (value != null && !value.isEmpty()) {
                return value;
            }
            return "720P";
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Writes the text read by isSystemUiCrashFlag.
     */
    public static boolean setSystemUiCrashFlag(Context context, boolean isCrashFlag) {
        return savePreferenceString(context, systemUiCrashFlagKey, isCrashFlag + "");
    }


    public static boolean isFirstInstall(Context context) {
        try {
            // Unset reads false, so a fresh install counts as first-install only after
            // setFirstInstall(context, true) has run.
            String isFirstInstall = getPreferenceString(context, isFirstInstallKey);
            if ("".equals(isFirstInstall)) {
                return false;
            } else {
                return Boolean.parseBoolean(isFirstInstall);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    public static boolean isVideoCountFlag(Context context) {
        try {
            // Reads the text written by setVideoCountFlag; unset gives false.
            String value = getPreferenceString(context, isVideoCountFlagKey);
            if ("".equals(value)) {
                return false;
            } else {
                return Boolean.parseBoolean(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    public static boolean isVoiceV2TipShown(Context context) {
        try {
            // An unset key returns true, so the tip counts as already shown unless false has been
            // stored.
            String tipFlag = getPreferenceString(context, "set_voice_v2_tip_flag");
            if (tipFlag != null && !"".equals(tipFlag)) {
                return Boolean
                        .parseBoolean(tipFlag);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }

        return true;
    }


    /**
     * The height is kept as decimal text; getFloatGroupViewHeight returns 420 when none is stored.
     */
    public static boolean setFloatGroupViewHeight(Context context, int height) {
        return savePreferenceString(context, floatGroupViewHeightKey, height
                + "");
    }

    public static String getAppRunningFlag(Context context) {
        try {
            // getPreferenceString yields "" for a missing key, so an unset flag returns "" here;
            // "false" comes back only when an exception is thrown.
            String appRunning = getPreferenceString(context, "set_app_runing_flag");
            if (appRunning != null) {
                return appRunning;
            } else {
                return "false";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "false";
        }
    }


    public static boolean isVideoFloatWindow(Context context) {
        try {

            // Unset reads false; setVideoFloatWindow writes the flag.
            String isFloatWindow = getPreferenceString(context, isVideoFloatWindowKey);
            if ("".equals(isFloatWindow)) {
                return false;
            } else {
                return Boolean.parseBoolean(isFloatWindow);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    public static int getWatermarkOpenTheme3d(Context context) {
        try {
            // Parses the state written by setWatermarkOpenTheme3d; missing or malformed text gives
            // 0.
            String proState = getPreferenceString(context,
                    "watermark_open_theme3d_flag");

            return proState != null && !"".equals(proState) ? Integer.valueOf(proState) : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }


    /**
     * Null is stored as "", so getFxRecommendMaterialList returns "".
     */
    public static boolean setFxRecommendMaterialList(Context context, String id) {
        if (id == null) {
            id = "";
        }
        return savePreferenceString(context, "fx_recommend_material_list_str", id);
    }

    /**
     * function: 判断后台导出的提示是否显示, 每次调用计数加一, 计数达到5后显示, -1 表示不再显示
     *
     * @param context 上下文
     * @return 是否显示
     */
    public static boolean shouldShowBackgroundExportTips(Context context) {
        // The first call on an empty key only stores 0 and returns false. Each later call
        // increments the counter and returns true once it reaches 5. A stored -1 keeps it silent.
        try {
            String count = getPreferenceString(context, "background_export_tips");

            if ("".equals(count)) {
                setBackgroundExportTips(context, 0);
                return false;
            }

            int showTips = Integer.parseInt(count);
            if (showTips == -1) {
                return false;
            } else {
                showTips++;
                setBackgroundExportTips(context, showTips);
                // Trace: the calls save 0, 1, 2, 3, 4, 5, so the sixth call is the first to return
                // true. From then on every call returns true, until
                // setBackgroundExportTips(context, -1) is stored.
                return showTips >= 5;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Uses native-boolean storage under "water"; it catches Throwable, so even errors return the
     * caller's default.
     */
    public static boolean getWaterFlag(Context context, boolean defaultvalue) {
        boolean isWater = defaultvalue;
        try {
            SharedPreferences sp = context.getSharedPreferences(
                    "VideoEditor", 0);
            isWater = sp.getBoolean("water", defaultvalue);
        } catch (Throwable e) {
            e.printStackTrace();
            isWater = defaultvalue;
        }
        return isWater;
    }

    /**
     * The first call for a given versionCode stores that code and returns true. Every later call
     * in the same version returns false, because the stored text now matches. A new versionCode
     * resets this once. A failed package lookup returns false and stores nothing.
     */
    public static boolean shouldShowGuide(Context context) {
        try {
            // An unknown package name throws, which the catch below absorbs, returning false.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int currentVersion = packageInfo.versionCode;
            String lastVersion = getPreferenceString(context, "show_guide_flag");
            // The comparison is on text: versionCode 42 matches the stored "42".
            if (("" + currentVersion).equals(lastVersion)) {
                return false;
            } else {
                savePreferenceString(context, "show_guide_flag", "" + currentVersion);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Writes the native boolean read by getWaterFlag. It uses apply, so the disk write is
     * asynchronous and no result is reported.
     */
    public static void setWaterFlag(Context context, boolean flag) {
        try {
            SharedPreferences settings = context.getSharedPreferences(
                    "VideoEditor", 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("water", flag);
            editor.apply();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Read back by getHwEncoderErrResetCounter.
     */
    public static boolean setHwEncoderErrResetCounter(Context context, int setHwEncoderErrCounter) {
        return savePreferenceString(context, "hw_encoder_err_reset_counter", setHwEncoderErrCounter + "");
    }


    /**
     * Unlike most accessors here, this one opens any preferences file by name; mode 0 is
     * Context.MODE_PRIVATE.
     */
    public static boolean getBooleanFromPrefs(Context context, String prefName, String key, boolean defaultValue) {
        try {

            SharedPreferences sharedPreferences = context.getSharedPreferences(prefName,
                    0);
            return sharedPreferences.getBoolean(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public static int getLiteUnlockerProFlag(Context context) {
        try {
            // Once the key holds text, that text is parsed and returned directly; a malformed
            // value falls to the catch and returns 0.
            String liteUnlockerProFlagStr = AppPrefs.getPreferenceString(context, "lite_unlocker_pro_flag");
            if (liteUnlockerProFlagStr != null && !"".equals(liteUnlockerProFlagStr)) {
                return Integer.parseInt(liteUnlockerProFlagStr);
            } else {
                // When unset, the flag is decided from FileUtil.readVersion on a file in the
                // database directory and cached as "1" or "0". That first call still returns 0,
                // and later calls return the cached value.
                if (FileUtil.readVersion(FileManager.getDatabaseDir(context) + ".lup.dat") == 1) {
                    setLiteUnlockerProFlag(context, 1);
                } else {
                    setLiteUnlockerProFlag(context, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return 0;
    }


    /**
     * Storing -1 stops the background export tip permanently; storing 0 restarts the count.
     */
    public static boolean setBackgroundExportTips(Context context, int isShow) {
        return savePreferenceString(context, "background_export_tips", isShow + "");
    }


    /**
     * Read back by getHwEncoderErrTipCounter.
     */
    public static boolean setHwEncoderErrTipCounter(Context context, int setHwEncoderErrCounter) {
        return savePreferenceString(context, "hw_encoder_err_tip_counter", setHwEncoderErrCounter + "");
    }

    /**
     * 该状态记录了之前摄像头窗口的位置：
     * 5个元素依次为：
     * 摄像头窗口的左上角的位置x = posX * 屏幕width
     * 摄像头窗口的左上角的位置y = posY * 屏幕height
     * 摄像头窗口的宽 cameraW
     * 摄像头窗口的高 cameraH
     * 摄像头窗口的底部距离 cameraBottom
     */
    public static int[] getCameraWindowBounds(Context context, int DEFAULT_CAMERA_RECT_WIDTH) {
        // On an exception the array comes back with the slots not yet filled left at 0.
        int[] cameraShowRect = new int[5];
        try {
            //获取上次退出时的摄像头窗口位置
            SharedPreferences SP = context.getSharedPreferences(
                    "VideoEditor", 0);
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            float camPosX = SP.getFloat("posX", 0f);
            float camPosY = SP.getFloat("posY", 0f);
            // The stored fractions are scaled by the current display size and truncated. Example:
            // posX 0.25 on a 1080-pixel width gives 270. The position therefore follows a change
            // of screen size or orientation.
            cameraShowRect[0] = (int) (camPosX * dm.widthPixels);
            cameraShowRect[1] = (int) (camPosY * dm.heightPixels);
            // The single default parameter is used for both width and height when neither has been
            // saved.
            cameraShowRect[2] = SP.getInt("cameraW", DEFAULT_CAMERA_RECT_WIDTH);
            cameraShowRect[3] = SP.getInt("cameraH", DEFAULT_CAMERA_RECT_WIDTH);
            // With nothing saved, the bottom offset defaults to minus 50 dp converted to pixels.
            cameraShowRect[4] = SP.getInt("cameraBottom", -VideoRecordUtils.dpToPx(context, 50));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cameraShowRect;
    }

    /**
     * Returns 0 for both a missing key and a type mismatch; savePreferenceLong writes the matching
     * type.
     */
    public static long getPreferenceLong(Context context, String key) {
        try {
            SharedPreferences settings = context.getSharedPreferences(
                    "VideoEditor", 0);
            return settings.getLong(key, 0L);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }


    /**
     * No try/catch here, so a null context or a type error propagates to the caller; the result is
     * commit's own success value.
     */
    public static boolean putBooleanToPrefs(Context context, String prefName, String key, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedEditor = sharedPreferences.edit();
        return sharedEditor.putBoolean(key, value).commit();
    }

    /**
     * Writes the text read by isHwEncoderErr.
     */
    public static boolean setHwEncoderErr(Context context, boolean isErr) {
        return savePreferenceString(context, "hw_encoder_err", isErr + "");
    }


    public static String getCaptureSelectPhotoDpi(Context context, int orientation) {
        try {

            // The orientation is appended to the key, for example 1 gives
            // "capture_select_photo_dpi1"; an unset key returns "".
            String str = AppPrefs.getPreferenceString(context,
                    "capture_select_photo_dpi" + orientation);
            return str;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * Shows once: the first call with a count below 1 stores 1 and returns true, and later calls
     * return false.
     */
    public static boolean shouldShowGifGuruMyStudio(Context context) {
        String count = getPreferenceString(context,
                "show_gifguru_mystudio");

        int showCount = 0;
        try {
            if (!"".equals(count)) {
                showCount = Integer.parseInt(count);
            }
        } catch (Exception e) {
            showCount = 0;
        }
        Logger.info("Prefs", "pop count=" + showCount);
        boolean ret = false;
        if (showCount < 1) {
            ret = true;
        } else {
            ret = false;
        }
        if (ret) {
            showCount = showCount + 1;
            savePreferenceString(context, "show_gifguru_mystudio",
                    showCount + "");
        }

        return ret;
    }

    /**
     * Saves the camera window position; x and y are stored as fractions of the screen size.
     */
    public static void saveCameraWindowBounds(Context context, int camposX, int camposY, int camWidth, int camhigh, int camBottom) {
        // Pairs with getCameraWindowBounds; all five values are staged in one editor and applied
        // together.
        try {
            SharedPreferences SP = context.getSharedPreferences(
                    "VideoEditor", 0);
            SharedPreferences.Editor edit = SP.edit();
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Multiplying by 1.0f first forces float division. Example: x 540 on a 1080-pixel
            // width stores 0.5, where integer division would give 0.
            edit.putFloat("posX", camposX * 1.0f / dm.widthPixels);
            edit.putFloat("posY", camposY * 1.0f / dm.heightPixels);
            edit.putInt("cameraW", camWidth);
            edit.putInt("cameraH", camhigh);
            edit.putInt("cameraBottom", camBottom);
            edit.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Writes the text read by isHwEncoderSuccessful.
     */
    public static boolean setHwEncoderSuccessful(Context context, boolean isEncoderSuccessful) {
        return savePreferenceString(context, "hw_encoder_successful", isEncoderSuccessful + "");
    }


    public static String getCaptureSelectVideoDpi(Context context, int orientation) {
        try {

            // Like getCaptureSelectPhotoDpi but on the video key; for example orientation 0 reads
            // "capture_select_video_dpi0".
            String str = AppPrefs.getPreferenceString(context,
                    "capture_select_video_dpi" + orientation);
            return str;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    public static boolean isHomeMaterialTipShown(Context context) {
        try {
            // An unset or empty flag returns true, so the tip is treated as shown unless false is
            // stored.
            String tipFlag = getPreferenceString(context, "set_home_material_tip_flag");
            if (tipFlag != null && !"".equals(tipFlag)) {
                return Boolean
                        .parseBoolean(tipFlag);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }

        return true;
    }


    /**
     * Concatenation stores a null date as the text "null".
     */
    public static boolean setContinuousLoginRewardsBeginDate(Context context, String date) {
        return savePreferenceString(context, "continuous_login_rewards_begin_date", date + "");
    }

    /**
     * Writes the text read by isFloatScreenShotOpen.
     */
    public static boolean setFloatScreenShotOpen(Context context, boolean flag) {
        return savePreferenceString(context, isFloatScreenShotOpenKey, flag + "");
    }

    public static int getCheckVideoConfigFlag(Context context) {
        try {
            // -1 signals "never checked"; a stored 0 is returned as 0.
            String value = getPreferenceString(context, "check_video_config_flag");
            return value != null && !"".equals(value) ? Integer
                    .valueOf(value) : -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static boolean isNewMultiMusic(Context context) {
        try {
            // Reads the text written by setNewMultiMusic; unset gives false.
            String value = getPreferenceString(context, "new_multi_music");
            if ("".equals(value)) {
                return false;
            } else {
                return Boolean.parseBoolean(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Read by getContinuousLoginRewardsCloseGiveProFuncState.
     */
    public static boolean setContinuousLoginRewardsCloseGiveProFuncState(Context context, boolean proFuncState) {
        return savePreferenceString(context, "continuous_login_rewards_close_give_pro_func_state", proFuncState + "");
    }


    /**
     * Stored as text; no reader of this key appears in this class.
     */
    public static boolean setMainPagerFirst(Context context, boolean isFirst) {
        return savePreferenceString(context, isMainPagerFirstKey, isFirst + "");
    }


    /**
     * Shows once on the "click_fastSetting_with_flag" counter: true and save 1 while the count is
     * below 1, then false.
     */
    public static boolean shouldShowFastSettingTip(Context context) {
        String count = getPreferenceString(context, "click_fastSetting_with_flag");

        int showCount = 0;
        try {
            if (!"".equals(count)) {
                showCount = Integer.parseInt(count);
            }
        } catch (Exception e) {
            showCount = 0;
        }
        Logger.info("Prefs", "pop count=" + showCount);
        boolean ret = false;
        if (showCount < 1) {
            ret = true;
        } else {
            ret = false;
        }
        if (ret) {
            showCount = showCount + 1;
            savePreferenceString(context, "click_fastSetting_with_flag", showCount + "");
        }

        return ret;
    }

    public static boolean isNewTextV2TipShown(Context context) {
        try {
            // Unset or empty returns true; only a stored "false" lets the tip show.
            String tipFlag = getPreferenceString(context, "set_new_text_v2_tip_flag");
            if (tipFlag != null && !"".equals(tipFlag)) {
                return Boolean
                        .parseBoolean(tipFlag);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }

        return true;
    }

    /**
     * The day count is stored as decimal text and parsed by getContinuousLoginRewardsDays.
     */
    public static boolean setContinuousLoginRewardsDays(Context context, int value) {
        return savePreferenceString(context, "continuous_login_rewards_days", value + "");
    }

    /**
     * Writes the text read by isShakeStopRecordOpen.
     */
    public static boolean setShakeStopRecord(Context context, boolean isOpen) {
        return savePreferenceString(context, isOpenShakeStopRecordKey, isOpen + "");
    }


    /**
     * One showing, tracked on its own key with the same counter rule as shouldShowFastSettingTip.
     */
    public static boolean shouldShowGlobalSettingTip(Context context) {
        String count = getPreferenceString(context, "click_globalSetting_with_flag");

        int showCount = 0;
        try {
            if (!"".equals(count)) {
                showCount = Integer.parseInt(count);
            }
        } catch (Exception e) {
            showCount = 0;
        }
        Logger.info("Prefs", "pop count=" + showCount);
        boolean ret = false;
        if (showCount < 1) {
            ret = true;
        } else {
            ret = false;
        }
        if (ret) {
            showCount = showCount + 1;
            savePreferenceString(context, "click_globalSetting_with_flag", showCount + "");
        }

        return ret;
    }


    /**
     * 功能描述: 是否有新主题下载
     *
     * @param context
     * @return boolean
     */
    public static boolean isNewThemeDownload(Context context) {
        try {
            // Unset reads false; setNewThemeDownload writes the flag.
            String value = getPreferenceString(context, "new_theme_download");
            if ("".equals(value)) {
                return false;
            } else {
                return Boolean.parseBoolean(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the counter used by shouldShowExportEvaluateTips: -1 turns the tip off for good and 0
     * starts the count again.
     */
    public static boolean setExportEvaluateTips(Context context, int isNotNeedShow) {
        return savePreferenceString(context, "export_evaluate_tips", isNotNeedShow + "");
    }


    /**
     * 功能描述:设置配乐的RAW
     *
     * @param context 上下文
     * @return boolean 是否保存成功
     */

    public static boolean setSaveMusicThemeRaw(Context context, boolean flag, int musicId) {
        // The key is suffixed with musicId, so it must use the same id that isSaveMusicThemeRaw is
        // given.
        return savePreferenceString(context,
                "is_save_music_theme_raw_flag" + musicId, flag + "");
    }


    /**
     * shouldShowImageDurationTip	 image duration tip
     *
     */

    public static boolean shouldShowImageDurationTip(Context context) {

        // Allows two showings. Stored 0 returns true and saves 1, stored 1 returns true and saves
        // 2, and stored 2 or more returns false. Unparsable text counts as 0.
        String count = "";
        int showCount = 0;
        try {
            count = getPreferenceString(context, "click_to_set_image_duration_flag");
            if (!"".equals(count)) {
                showCount = Integer.parseInt(count);
            }
        } catch (Exception e) {
            showCount = 0;
        }
        Logger.info("Prefs", "pop count=" + showCount);
        boolean ret = false;
        if (showCount < 2) {
            ret = true;
        } else {
            ret = false;
        }
        if (ret) {
            showCount = showCount + 1;
            savePreferenceString(context, "click_to_set_image_duration_flag", showCount + "");
        }

        return ret;
    }


    /**
     * 功能描述: 获取输出的背景类型
     *
     * @param context 上下文
     * @return int 背景类型
     */

    public static int getOutputBackgroundType(Context context, int outputBackgroundType) {
        try {
            String outputBackground = getPreferenceString(context, "output_background_type");
            // The caller's type is returned when the key is missing or unparsable.
            return outputBackground != null && !"".equals(outputBackground) ? Integer
                    .valueOf(outputBackground) : outputBackgroundType;
        } catch (Exception e) {
            e.printStackTrace();
            return outputBackgroundType;
        }
    }

    /**
     * Read back by getExportType.
     */
    public static boolean setExportType(Context context, int type) {
        return savePreferenceString(context, "export_type", type + "");
    }


    /**
     * Writes the text read by isScreenOffContinueRecording.
     */
    public static boolean setScreenOffContinueRecording(Context context, boolean isScreenOffContinueRecording) {
        return savePreferenceString(context, isScreenOffContinueRecordingKey, isScreenOffContinueRecording + "");
    }


    /**
     * 功能描述: 视频静音提示
     *
     * @param context 上下文
     * @return boolean true 显示 false 不显示
     */
    public static boolean shouldShowVideoMuteTip(Context context) {
        // Same two-showing counter as shouldShowImageDurationTip, on "click_to_video_mute_flag".
        String count = getPreferenceString(context, "click_to_video_mute_flag");

        int showCount = 0;
        try {
            if (!"".equals(count)) {
                showCount = Integer.parseInt(count);
            }
        } catch (Exception e) {
            showCount = 0;
        }
        Logger.info("Prefs", "pop count=" + showCount);
        boolean ret = false;
        if (showCount < 2) {
            ret = true;
        } else {
            ret = false;
        }
        if (ret) {
            showCount = showCount + 1;
            savePreferenceString(context, "click_to_video_mute_flag", showCount + "");
        }

        return ret;
    }


    public static int getOutputPathType(Context context, int outputPathType) {
        try {
            // The caller's path type is returned when the key is missing or unparsable.
            String outputPath = getPreferenceString(context, "output_path_type");
            return outputPath != null && !"".equals(outputPath) ? Integer
                    .valueOf(outputPath) : outputPathType;
        } catch (Exception e) {
            e.printStackTrace();
            return outputPathType;
        }
    }

    /**
     * Any positive count makes isFloatTipShown report true.
     */
    public static boolean setExportFloatUnallowTips(Context context, int showCount) {
        return savePreferenceString(context, "export_float_unallow_tips", showCount + "");
    }

    /** Whether the export float-window tip was shown: its count under "export_float_unallow_tips" is above 0. */
    public static boolean isFloatTipShown(Context context) {
        // A stored 0 or a negative number reads as not shown, and non-numeric text is caught and
        // reads as false.
        String count = getPreferenceString(context, "export_float_unallow_tips");
        try {
            return count != null && !"".equals(count) && Integer.parseInt(count) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }



    /**
     * Writes the text read by isShowRuteus.
     */
    public static boolean setShowRuteus(Context context, boolean isShowRuteus) {
        return savePreferenceString(context, isShowRuteusKey, isShowRuteus + "");
    }


    /**
     * 功能描述: 滤镜选择片段提示
     *
     * @param context 上下文
     * @return boolean true 显示 false 不显示
     */
    public static boolean shouldShowFilterSelectClipTip(Context context) {
        // Shows once on "config_filter_select_a_clip_flag": true and save 1 the first time, false
        // afterwards.
        String count = getPreferenceString(context, "config_filter_select_a_clip_flag");

        int showCount = 0;
        try {
            if (!"".equals(count)) {
                showCount = Integer.parseInt(count);
            }
        } catch (Exception e) {
            showCount = 0;
        }
        Logger.info("Prefs", "pop count=" + showCount);
        boolean ret = false;
        if (showCount < 1) {
            ret = true;
        } else {
            ret = false;
        }
        if (ret) {
            showCount = showCount + 1;
            savePreferenceString(context, "config_filter_select_a_clip_flag", showCount + "");
        }

        return ret;
    }


    /**
     * The common text reader behind most getters. A missing key, a null context or a key holding a
     * non-string value (getString throws ClassCastException) all give "".
     */
    public static String getPreferenceString(Context context, String key) {
        try {
            SharedPreferences settings = context.getSharedPreferences(
                    "VideoEditor", 0);
            return settings.getString(key, "");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Read back by getFaceResolutionType.
     */
    public static boolean setFaceResolutionType(Context context, int type) {
        return savePreferenceString(context, "face_resolution_type", "" + type);
    }

    /**
     * Writes the text read by isStopByShakePhone.
     */
    public static boolean setStopByShakePhone(Context context, boolean isShake) {
        return savePreferenceString(context, isStopByShakePhoneKey, isShake + "");
    }

    /**
     * 功能描述: 变声全屏提示是否显示
     *
     * @param context 上下文
     * @return boolean
     */
    public static boolean shouldShowVoiceChangeFullscreenTip(Context context) {
        // Shows once: the first call stores 1 under the fullscreen popup key and returns true, and
        // later calls return false.
        String count = getPreferenceString(context,
                "config_voice_change_popbtn_window_fullscreen_flag");
        int showCount = 0;
        try {
            if (!"".equals(count)) {
                showCount = Integer.parseInt(count);
            }
        } catch (Exception e) {
            showCount = 0;
        }
        Logger.info("Prefs", "pop count=" + showCount);
        boolean ret = false;
        if (showCount < 1) {
            ret = true;
        } else {
            ret = false;
        }
        if (ret) {
            showCount = showCount + 1;
            savePreferenceString(context,
                    "config_voice_change_popbtn_window_fullscreen_flag",
                    showCount + "");
        }

        return ret;
    }

    /**
     * Returns null when the key is absent from the classpath properties or when loading them
     * failed.
     */
    public static String getProperty(String key) {
        return properties.getProperty(key);
    }


    /**
     * Read back by getForeBgExportCheckFlag.
     */
    public static boolean setForeBgExportCheckFlag(Context context, int foreBgExportCheckFlag) {
        return savePreferenceString(context, "fore_bg_export_check_flag", foreBgExportCheckFlag + "");
    }


    /**
     * Writes the text read by isVideoAudio.
     */
    public static boolean setVideoAudio(Context context, boolean isAudio) {
        return savePreferenceString(context, isVideoAudioKey, isAudio + "");
    }


    public static String getContinuousLoginRewardsBeginDate(Context context, String defaultBeginDate) {
        // Non-empty stored text is returned as is; otherwise the caller's defaultBeginDate is
        // returned.
        String date = getPreferenceString(context,
                "continuous_login_rewards_begin_date");
        if (date != null && date.length() != 0) {
            return date;
        }
        return defaultBeginDate;
    }


    /**
     * 功能描述: 预览裁剪拖动轴的提示
     *
     * @param context 上下文
     * @return boolean
     */
    public static boolean shouldShowPreviewTrimDragAxisTip(Context context) {
        // Allows two showings with no logging; unparsable text counts as 0 and restarts the count.
        String count = getPreferenceString(context, "preview_trim_add_drag_axis_flag");

        int showCount = 0;
        try {
            if (!"".equals(count)) {
                showCount = Integer.parseInt(count);
            }
        } catch (Exception e) {
            showCount = 0;
        }
        boolean ret = false;
        if (showCount < 2) {
            ret = true;
        } else {
            ret = false;
        }
        if (ret) {
            showCount = showCount + 1;
            savePreferenceString(context, "preview_trim_add_drag_axis_flag", showCount + "");
        }

        return ret;
    }

    /**
     * Writes a native int with a synchronous commit; the commit result is only logged, and the
     * method returns true whenever no exception is thrown.
     */
    public static boolean savePreferenceInt(Context context, String key,
                                            int value) {
        try {
            SharedPreferences settings = context.getSharedPreferences(
                    "VideoEditor", 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(key, value);
            Logger.error("Prefs", editor.commit() + "");
        } catch (Exception e) {

            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Writes the text read by isVideoCountFlag.
     */
    public static boolean setVideoCountFlag(Context context, boolean isVideoCount) {
        return savePreferenceString(context, isVideoCountFlagKey, isVideoCount + "");
    }


    public static boolean getContinuousLoginRewardsCloseGiveProFuncState(Context context, boolean defaultProFuncState) {
        try {
            // An unset key parses as false; defaultProFuncState is returned only from the
            // exception path.
            String state = getPreferenceString(context, "continuous_login_rewards_close_give_pro_func_state");
            return Boolean.parseBoolean(state);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultProFuncState;
        }
    }


    public static boolean isPushMessageEnabled(Context context) {
        try {
            // An unset key means enabled; setPushMessageEnabled(context, false) turns it off.
            String value = getPreferenceString(context, "set_push_message_flag");
            if ("".equals(value)) {
                return true;
            } else {
                return Boolean.parseBoolean(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }


    /**
     * Writes the text read by isVideoFloatWindow.
     */
    public static boolean setVideoFloatWindow(Context context, boolean isFloatWindow) {
        return savePreferenceString(context, isVideoFloatWindowKey, "" + isFloatWindow);
    }


    public static int getContinuousLoginRewardsDays(Context context, int defaultDays) {
        String date = getPreferenceString(context,
                "continuous_login_rewards_days");
        // Non-numeric stored text returns defaultDays instead of throwing.
        if (date != null && date.length() != 0) {
            try {
                return Integer.parseInt(date);
            } catch (Exception e) {
                e.printStackTrace();
                return defaultDays;
            }
        }
        return defaultDays;
    }


    /**
     * 返回录制时的摄像头显示宽高比
     */
    public static int getRecordCameraDisplayWhRate(Context context) {
        try {
            // Parses the stored ratio; an unset key returns 0.
            String recordCameraRate = getPreferenceString(context, recordCameraDisplayWhRateKey);
            if (recordCameraRate != null && !"".equals(recordCameraRate)) {
                return Integer.valueOf(recordCameraRate);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
        return 0;
    }

    /**
     * The long counterpart of savePreferenceBoolean: a synchronous commit, true unless an
     * exception is thrown; read with getPreferenceLong.
     */
    public static boolean savePreferenceLong(Context context, String key, long value) {
        try {
            SharedPreferences settings = context.getSharedPreferences(
                    "VideoEditor", 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putLong(key, value);
            editor.commit();
        } catch (Exception e) {

            e.printStackTrace();
            return false;
        }

        return true;
    }


    /**
     * Stores "0" or "1" as text, which getLiteUnlockerProFlag parses on later calls.
     */
    public static boolean setLiteUnlockerProFlag(Context context, int flag) {
        return savePreferenceString(context, "lite_unlocker_pro_flag", "" + flag);
    }


    /**
     * 功能描述: 连续登陆大礼包中的是否关闭了push
     *
     * @param context 上下文
     * @return boolean
     * true 是
     * false 否
     */
    public static boolean isContinuousLoginRewardsClosePush(Context context, boolean defaultClosePush) {
        try {
            // Unset parses as false; defaultClosePush is returned only when an exception is
            // thrown.
            String state = getPreferenceString(context, "continuous_login_rewards_close_push");
            return Boolean.parseBoolean(state);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultClosePush;
        }
    }

    /**
     * 返回录制时的摄像帧率
     */
    public static int getRecordCameraRate(Context context) {
        try {
            // 25 is returned for a missing key and for text that does not parse.
            String recordCameraRate = getPreferenceString(context, recordCameraRateKey);
            if (recordCameraRate != null && !"".equals(recordCameraRate)) {
                return Integer.valueOf(recordCameraRate);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 25;
        }
        return 25;
    }


    /**
     * Writes the text read by isNewMultiMusic.
     */
    public static boolean setNewMultiMusic(Context context, boolean val) {
        return savePreferenceString(context, "new_multi_music", val + "");
    }


    /**
     * Writes the text read by isHomeMaterialTipShown.
     */
    public static boolean setHomeMaterialTipShown(Context context, boolean isTip) {
        return savePreferenceString(context, "set_home_material_tip_flag", isTip + "");
    }

    public static int getCurrentExportVideoDate(Context context) {
        try {

            // Returns 0 for a missing or unparsable date value.
            String count = getPreferenceString(context, currentExportVideoDateKey);

            if (count == null || "".equals(count)) {
                return 0;
            } else {
                return Integer.valueOf(count);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String getSaveImgPath(Context context) {
        // The key "saveImgPtah" must match setSaveImgPath exactly. The computed fallback is
        // returned but not written back.
        String saveImgPtah = getPreferenceString(context, "saveImgPtah");
        if (TextUtils.isEmpty(saveImgPtah)) {
            // On API 29 and above a fixed external-storage path plus FileManager.picturesAppPath
            // is returned; older versions ask FileManager.getCameraDir(3).
            if (Build.VERSION.SDK_INT >= 29) {
                return "/storage/emulated/0" + File.separator + FileManager.picturesAppPath;
            }
            saveImgPtah = FileManager.getCameraDir(3);
        }
        return saveImgPtah;
    }

    /**
     * Writes the text read by isNewThemeDownload.
     */
    public static boolean setNewThemeDownload(Context context, boolean isDownload) {
        return savePreferenceString(context, "new_theme_download", isDownload + "");
    }

    /**
     * Writes the text read by isNewTextV2TipShown.
     */
    public static boolean setNewTextV2TipShown(Context context, boolean isTip) {
        return savePreferenceString(context, "set_new_text_v2_tip_flag", isTip + "");
    }

    public static int getCurrentVideoDate(Context context) {
        try {

            // Returns 0 for a missing or unparsable value.
            String count = getPreferenceString(context, currentVideoDateKey);

            if (count == null || "".equals(count)) {
                return 0;
            } else {
                return Integer.valueOf(count);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String getSavePath(Context context) {
        // A non-empty path set through setSavePath wins on any Android version; only an empty
        // value falls back.
        String savePtah = getPreferenceString(context, "savePtah");

        if (TextUtils.isEmpty(savePtah)) {
            // API 29 and above use moviesSavePath, built from the fixed storage root, the public
            // Movies directory and FileManager.appFolderName.
            if (Build.VERSION.SDK_INT >= 29) {
                savePtah = moviesSavePath;
            } else {
                // Below API 29 the path comes from the string resource, with one folder-name
                // substring replaced by another before it is returned.
                savePtah = context.getResources()
                        .getString(R.string.record_video_save_path).replace("1VRecorder", "MasterRecorder");
            }
        }
        return savePtah;
    }

    /**
     * Read back by getOutputBackgroundType.
     */
    public static boolean setOutputBackgroundType(Context context, int outputBackgroundType) {
        return savePreferenceString(context, "output_background_type", outputBackgroundType + "");
    }


    /**
     * 功能描述: 设置是否打开推送通知
     *
     * @param context 上下文
     * @return boolean
     */
    public static boolean setPushMessageEnabled(Context context, boolean isOpen) {
        // Writes the text read by isPushMessageEnabled.
        return savePreferenceString(context, "set_push_message_flag", isOpen + "");
    }


    public static int getCurrentVipDate(Context context) {
        try {

            // Returns 0 for a missing or unparsable value.
            String count = getPreferenceString(context, currentVipDateKey);

            if (count == null || "".equals(count)) {
                return 0;
            } else {
                return Integer.valueOf(count);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }


    public static String getPathName(Context context) {
        // Returns "" when no path name has been stored.
        return getPreferenceString(context, "pathName");
    }

    /**
     * Read back by getOutputPathType.
     */
    public static boolean setOutputPathType(Context context, int outputPathType) {
        return savePreferenceString(context, "output_path_type", outputPathType + "");
    }

    /**
     * Writes the text read by isSmallScreenShotLocationFloatWindow.
     */
    public static boolean setSmallScreenShotLocationFloatWindow(Context context, boolean smallScreenShotLocationFloatWindow) {
        return savePreferenceString(context, smallScreenShotLocationFloatWindowKey, smallScreenShotLocationFloatWindow + "");
    }

    public static boolean isDeviceSupportSystemUi(Context context) {
        try {
            // Unset reads false, so SystemUI support counts as absent until
            // setDeviceSupportSystemUi stores true.
            String proValue = getPreferenceString(context, deviceSupportSystemUiKey);
            if ("".equals(proValue)) {
                return false;
            } else {
                return Boolean.parseBoolean(proValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static int getScreenRealHeight(Context context) {
        try {
            // Reads the native int written by setScreenRealHeight; 0 means unset.
            return getPreferenceInt(context, screenRealHeightKey);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * The common text writer. apply updates the in-memory map at once and writes to disk
     * asynchronously, so true means the value was queued, not that it has reached disk.
     */
    public static boolean savePreferenceString(Context context, String key,
                                               String value) {
        try {
            SharedPreferences settings = context.getSharedPreferences(
                    "VideoEditor", 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(key, value);
            editor.apply();
        } catch (Exception e) {

            e.printStackTrace();
            return false;
        }

        return true;
    }


    /**
     * Stored verbatim and read back by getSelfExportSizeTestValue.
     */
    public static boolean setSelfExportSizeTestValue(Context context, String value) {
        return savePreferenceString(context, "self_export_size_test_value", value);
    }


    public static int getScreenRealWidth(Context context) {
        try {
            // Reads the native int written by setScreenRealWidth; 0 means unset.
            return getPreferenceInt(context, screenRealWidthKey);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }


    /**
     * Writes the key read by getSaveImgPath; the key text must stay identical in both methods.
     */
    public static boolean setSaveImgPath(Context context, String path) {
        return savePreferenceString(context, "saveImgPtah", path);
    }


    /**
     * Pass the same versionCode as getSettingUpdateVerMain, since it is part of the key.
     */
    public static boolean setSettingUpdateVerMain(Context context, int versionCode, boolean flag) {
        return savePreferenceString(context, "setting_update_ver_main" + versionCode, "" + flag);
    }


    /**
     * Two showings on the speed-preview key, following the same counter rule as
     * shouldShowImageDurationTip.
     */
    public static boolean shouldShowVideoSpeedPreviewTip(Context context) {
        String count = "";
        int showCount = 0;
        try {
            count = getPreferenceString(context, "editor_clip_show_video_speed_preview_tip_flag");
            if (!"".equals(count)) {
                showCount = Integer.parseInt(count);
            }
        } catch (Exception e) {
            showCount = 0;
        }
        Logger.info("Prefs", "pop count=" + showCount);
        boolean ret = false;
        if (showCount < 2) {
            ret = true;
        } else {
            ret = false;
        }
        if (ret) {
            showCount = showCount + 1;
            savePreferenceString(context, "editor_clip_show_video_speed_preview_tip_flag", showCount + "");
        }

        return ret;
    }


    public static boolean isSmallScreenShotLocationFloatWindow(Context context) {
        try {
            // An unset key reads false here, unlike isSmallLocationFloatWindow, which reads true.
            String smallLocation = getPreferenceString(context, smallScreenShotLocationFloatWindowKey);
            if ("".equals(smallLocation)) {
                return false;
            } else {
                return Boolean.parseBoolean(smallLocation);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }


    /**
     * Writes the key read by getSavePath; storing "" makes the getter fall back to its computed
     * default.
     */
    public static boolean setSavePath(Context context, String path) {
        return savePreferenceString(context, "savePtah", path);
    }


    /**
     * Writes the text read by isSmallLocationFloatWindow.
     */
    public static boolean setSmallLocationFloatWindow(Context context, boolean smallLocationFloatWindow) {
        return savePreferenceString(context, smallLocationFloatWindowKey, smallLocationFloatWindow + "");
    }


    public static String getSelfExportSizeTestValue(Context context) {
        try {
            // Returns "" when the value is unset.
            return getPreferenceString(context, "self_export_size_test_value");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Read back by getPathName.
     */
    public static boolean setPathName(Context context, String pathName) {
        return savePreferenceString(context, "pathName", pathName);
    }


    public static boolean isEnableCameraFunc(Context context) {
        try {
            // Unset reads false; setEnableCameraFunc writes the flag.
            String value = getPreferenceString(context, "enable_camera_func_flag");
            if ("".equals(value)) {
                return false;
            } else {
                return Boolean.parseBoolean(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static int getFfSpeed(Context context) {
        try {
            // Only a parse error is caught; a missing key arrives as "" and maps to 0.
            String options = getPreferenceString(context,
                    "set_ff_speed");
            return options != null && !"".equals(options) ? Integer
                    .parseInt(options) : 0;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }


    /**
     * Writes the text read by isSharedToFacebook.
     */
    public static boolean setSharedToFacebook(Context context, boolean isShared) {
        return savePreferenceString(context, "shared_to_facebook_flag", "" + isShared);
    }


    /**
     * 功能描述: 编辑主题全屏提示是否显示
     *
     * @param context 上下文
     * @return boolean
     */
    public static boolean shouldShowEditorThemeFullscreenTip(Context context) {
        // One showing on the editor-theme fullscreen key: the first call stores 1 and returns
        // true.
        String count = getPreferenceString(context,
                "editor_theme_popbtn_window_fullscreen_flag");
        int showCount = 0;
        try {
            if (!"".equals(count)) {
                showCount = Integer.parseInt(count);
            }
        } catch (Exception e) {
            showCount = 0;
        }
        Logger.info("Prefs", "pop count=" + showCount);
        boolean ret = false;
        if (showCount < 1) {
            ret = true;
        } else {
            ret = false;
        }
        if (ret) {
            showCount = showCount + 1;
            savePreferenceString(context,
                    "editor_theme_popbtn_window_fullscreen_flag",
                    showCount + "");
        }

        return ret;
    }


    /**
     * Writes a native boolean under "isPrimary" and returns commit's own result; Throwable is
     * caught, so errors give false.
     */
    public static boolean setIsPrimary(Context context, boolean isPrimary) {
        try {
            SharedPreferences settings = context.getSharedPreferences(
                    "VideoEditor", 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("isPrimary", isPrimary);
            return editor.commit();
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Stored as text, which getSmallViewHeight parses with 0 as the default.
     */
    public static boolean setSmallViewHeight(Context context, int height) {
        return savePreferenceString(context, smallViewHeightKey, height
                + "");
    }

    /**
     * Materials are copied once per app version: the flag is keyed by the version name, so an
     * update reads false until the copy has run again.
     */
    public static boolean isMaterialInitialized(Context context, String versionName) {
        return Boolean.parseBoolean(getPreferenceString(context, "material_initialized_" + versionName));
    }

    /**
     * Pass the same versionName that isMaterialInitialized receives, since it forms the key
     * suffix.
     */
    public static boolean setMaterialInitialized(Context context, boolean initialized, String versionName) {
        return savePreferenceString(context, "material_initialized_" + versionName, initialized + "");
    }

    /**
     * Text "option,resolution", e.g. "1,1080": option 1 is hardware H.264 encoding.
     */
    public static String getEncodeResolution(Context context) {
        return getPreferenceString(context, "encode_resolution");
    }

    /**
     * Stores the combined text as is; no parsing or checking is done here.
     */
    public static boolean setEncodeResolution(Context context, String optionAndResolution) {
        return savePreferenceString(context, "encode_resolution", optionAndResolution);
    }

    /**
     * Stored as "true" or "false" text under "screen_shot_window_showing".
     */
    public static boolean setScreenShotWindowShowing(Context context, boolean isShowing) {
        return savePreferenceString(context, "screen_shot_window_showing", isShowing + "");
    }

    /**
     * Writes the text read by isContinuousLoginRewardsClosePush.
     */
    public static boolean setContinuousLoginRewardsClosePush(Context context, boolean closePush) {
        return savePreferenceString(context, "continuous_login_rewards_close_push", closePush + "");
    }

    /**
     * True once the native-library check on start is to be skipped; unset reads false.
     */
    public static boolean isSoCheckSkipped(Context context) {
        // Reads a native boolean from the same VideoEditor file, so the flag must be written with
        // savePreferenceBoolean or putBooleanToPrefs and not as text.
        return getBooleanFromPrefs(context, "VideoEditor", "so_check_skipped", false);
    }

    /**
     * Export render mode: 0 renders on the GPU, 1 without it.
     */
    public static int getExportMode(Context context, int defaultMode) {
        // Reads a native int; the flag is written with savePreferenceInt by setExportMode.
        return getPreferenceIntOrDefault(context, "export_mode", defaultMode);
    }

    public static boolean setExportMode(Context context, int mode) {
        return savePreferenceInt(context, "export_mode", mode);
    }

    /**
     * Export target: 0 the primary storage, 1 the second SD card.
     */
    public static int getExportToSd2(Context context, int defaultValue) {
        // Native-int storage like export_mode; defaultValue is returned when the key is absent.
        return getPreferenceIntOrDefault(context, "export_to_sd2", defaultValue);
    }

    public static boolean setExportToSd2(Context context, int value) {
        return savePreferenceInt(context, "export_to_sd2", value);
    }

}
