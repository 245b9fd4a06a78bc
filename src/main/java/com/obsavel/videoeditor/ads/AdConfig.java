/*
 * Holds advertising constants: network keys, per-placement arrays of network keys, names for
 * incentive ad types, and event or label strings. The placement arrays mix the named network
 * constants with equal string literals, including the "_DEF" keys that AD_ADMOB_DEF and
 * AD_FACEBOOK_DEF also hold. Because Java compares strings by value with equals, either spelling
 * matches. incentiveADType is the only field that is not final.
 */
package com.obsavel.videoeditor.ads;

/**
 * 广告常量
 */
public class AdConfig {

    /**
     * Network keys are matched by exact, case-sensitive value. The literal "AVAZU" in
     * EXPORT_MOSAIC_CHANNEL_ADS equals AD_AVAZU, and "MOBPOWER" in the app wall arrays equals
     * AD_MOBPOWER.
     */
    public static final String AD_FACEBOOK = "FACEBOOK";
    public static final String AD_AVAZU = "AVAZU";
    public static final String AD_ADMOB = "ADMOB";
    public static final String AD_MOBPOWER = "MOBPOWER";

    /**
     * APPWALL_SYSTEM is lowercase, unlike the uppercase network keys, so it never equals any of
     * them.
     */
    public static final String APPWALL_SYSTEM = "system";

    /**
     * 分享广告
     */
    public static final String[] SHARE_ADS = {AD_FACEBOOK, AD_ADMOB, "ADMOB_DEF", "FACEBOOK_DEF"};

    /**
     * 导出成功广告
     */
    public static final String[] EXPORT_SUCCESS_ADS = {AD_FACEBOOK, AD_ADMOB, "ADMOB_DEF", "FACEBOOK_DEF"};

    /**
     * 老虎机
     */
    public static final String[] TIGER_GAME_ADS = {AD_FACEBOOK, AD_ADMOB, "ADMOB_DEF"};

    /**
     * 录屏结束
     */
    public static final String[] RECORD_FINISH_ADS = {AD_FACEBOOK, AD_ADMOB, "ADMOB_DEF", "ADMOB_DEF"};
    /**
     * 素材广告
     */
    public static final String[] MATERIAL_ADS = {AD_FACEBOOK, "FACEBOOK_DEF", AD_AVAZU, AD_ADMOB, "ADMOB_DEF"};

    /**
     * 水印
     */
    public static final String[] WATERMARK_ADS = {AD_FACEBOOK, AD_AVAZU};

    /**
     * GIF 导出
     */
    public static final String[] EXPORT_GIF_CHANNEL_ADS = {AD_FACEBOOK, AD_AVAZU};
    /**
     * 马赛克导出
     */
    public static final String[] EXPORT_MOSAIC_CHANNEL_ADS = {"AVAZU", AD_FACEBOOK};

    /**
     * Face PRO
     */
    public static final String[] FACE_PRO_CHANNEL_ADS = {AD_FACEBOOK, AD_AVAZU};
    /**
     * PRO 素材
     */
    public static final String[] MATERIAL_PRO_ADS = {AD_FACEBOOK, AD_AVAZU};

    /**
     * 素材列表广告
     */
    public static final String[] MATERIAL_LIST_ADS = {AD_FACEBOOK, "FACEBOOK_DEF", AD_ADMOB, "ADMOB_DEF"};
    /**
     * 贴纸点击
     */
    public static final String[] STICKER_CLICK_ADS = {AD_AVAZU};

    /**
     * 我的工作室广告 My Studio
     */
    public static final String[] MySTUDIO_ADS = {AD_FACEBOOK, AD_ADMOB, "ADMOB_DEF", "FACEBOOK_DEF"};

    /**
     * Power Ad 广告
     */
    public static final String[] POWER_ADS = {AD_ADMOB, "ADMOB_DEF", AD_AVAZU};

    /**
     * Power 广告墙
     */
    public static final String[] POWER_APP_WALL = {"MOBPOWER"};

    /**
     * 首页广告墙
     */
    public static final String[] HOME_APP_WALL = {"MOBPOWER"};

    /**
     * 全屏广告位
     */
    public static final String[] FULL_SCREEN_ADS = {AD_ADMOB, "ADMOB_DEF", AD_AVAZU, AD_FACEBOOK, "FACEBOOK_DEF"};


    /**
     * Tools Native Ad
     */
    public static final String[] TOOLS_TAB_ADS = {AD_FACEBOOK, "FACEBOOK_DEF", AD_ADMOB, "ADMOB_DEF"};

    /**
     * 录屏结束原生广告
     */
    public static final String[] RECORD_FINISH_NATIVE_ADS = {"FACEBOOK", AD_ADMOB, "ADMOB_DEF", "FACEBOOK_DEF"};


    /**
     * 展示广告日志TAG
     */
    public static final String AD_TAG = "video_show_ad_log";

    /**
     * The incentive type names are all distinct strings, so an equals check against
     * incentiveADType identifies one type.
     */
    public static final String INCENTIVE_AD_PRO_NAME = "download_pro_material";
    public static final String INCENTIVE_AD_WATER_NAME = "download_remove_water";
    public static final String INCENTIVE_AD_1080P_NAME = "download_export_1080p";
    public static final String INCENTIVE_AD_POWER_NAME = "download_power_ad";
    public static final String INCENTIVE_AD_FACE_PRO_NAME = "download_face_pro";
    public static final String INCENTIVE_AD_GIF_NAME = "download_export_gif";
    public static final String INCENTIVE_AD_MOSAIC_NAME = "download_export_mosaic";


    /**
     * incentiveADType is static and mutable, so one value is shared across the process. It starts
     * as INCENTIVE_AD_WATER_NAME and keeps whatever was last assigned.
     */
    public static String incentiveADType = INCENTIVE_AD_WATER_NAME;


    /**
     * The casing is exact: "ad_install_PRO" does not equal "ad_install_pro" under equals.
     */
    public static final String AD_INSTALL_PRO = "ad_install_PRO";

    public static final String AD_INSTALL_WATERMARK = "ad_install_watermark";
    public static final String AD_INSTALL_EXPORT = "ad_install_export";

    public static final String AD_INSTALL_FACE_PRO = "ad_install_face_pro";

    public static final String AD_INSTALL_MATERIAL = "ad_install_material";

    /**
     * These are plain labels with no link to the placement arrays.
     */
    public static final String AD_UP_LIST_ITEM = "ad_up";
    public static final String AD_FULL_SCREEN_RE = "ad_full_screen_re";
    public static final String AD_DOWNLOAD_TO_GP = "ad_download_to_gp";

    /**
     * AD_ADMOB_DEF and AD_FACEBOOK_DEF are named forms of the "_DEF" literals written inline in
     * the placement arrays above, and they are equal to those literals by value.
     */
    public static final String AD_ADMOB_DEF = "ADMOB_DEF";
    public static final String AD_FACEBOOK_DEF = "FACEBOOK_DEF";
}
