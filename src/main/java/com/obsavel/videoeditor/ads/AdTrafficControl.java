/*
 * Loads the remote ad-rotation configuration and distributes its channel lists to the placement
 * schedulers and handlers. getShuffleAdType sends a request built by getShuffleAdsRequestParam. On
 * success it saves the response text and passes it to onInitAd; on failure it passes the last
 * saved text instead, so an earlier configuration can still be applied. onInitAd replaces the
 * shared static mShuffleAdResponse and gives each non-null list to its scheduler before starting
 * it. When parsing yields null it falls back to a default path that only triggers loads. Both
 * calls to onInitAd run inside the request callback, where any Throwable is caught and logged.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.os.Handler;

import com.obsavel.VsCommunity.Api.VSCommunityRequest;
import app.prefs2.AppConfig;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.handle.ExportGifAdHandle;
import com.obsavel.videoeditor.ads.handle.ExportMosaicAdHandle;
import com.obsavel.videoeditor.ads.handle.ExportShareAdHandle;
import com.obsavel.videoeditor.ads.handle.FaceMaterialProAdHandle;
import com.obsavel.videoeditor.ads.handle.FullScreenAdHandle;
import com.obsavel.videoeditor.ads.handle.HomeWallAdHandle;
import com.obsavel.videoeditor.ads.handle.MaterialProAdHandle;
import com.obsavel.videoeditor.ads.handle.MaterialStoreAdHandle;
import com.obsavel.videoeditor.ads.handle.StickerAdHandle;
import com.obsavel.videoeditor.ads.handle.WaterMarkAdHandle;
import com.obsavel.videoeditor.bean.ShuffleAdResponse;
import com.obsavel.videoeditor.bean.ShuffleAdsRequestParam;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import app.util.DeviceUtil;
import util.FileUtil;
import com.obsavel.videoeditor.windowmanager.AnalyticsHelper;
import com.obsavel.videoeditor.windowmanager.ads2.ExportAdScheduler;
import com.obsavel.videoeditor.windowmanager.ads2.HomeAdScheduler;
import com.obsavel.videoeditor.windowmanager.ads2.MaterialListAdScheduler;
import com.obsavel.videoeditor.windowmanager.ads2.MyStudioAdHandler;
import com.obsavel.videoeditor.windowmanager.ads2.RecordFinishAdHandler;
import com.obsavel.videoeditor.windowmanager.ads2.TigerGameAdHandler;
import com.obsavel.videoeditor.windowmanager.ads2.ToolsTabAdHandler;

import java.util.List;

/**
 * 广告流量控制
 */
public class AdTrafficControl {

    private static final String TAG = "AdTrafficControl";
    /**
     * Created on the first call to getInstace and returned by every later call.
     */
    private static AdTrafficControl adTrafficControl;
    /**
     * Shared parsed configuration, starting as an empty response object. Each onInitAd call
     * overwrites it with the result of parseShuffleInfo, so after a config that fails to parse it
     * holds null.
     */
    private static ShuffleAdResponse mShuffleAdResponse = new ShuffleAdResponse();
    /**
     * Only read and written through getMaterialTime and setMaterialTime; nothing else here changes
     * it.
     */
    private int MaterialTime = 0;
    /**
     * Handler supplied by the caller of getShuffleAdType. The debug-mode success toast is posted
     * through the handler rather than shown directly from the request callback.
     */
    private Handler myHandler;

    public static AdTrafficControl getInstace() {
        if (adTrafficControl == null) {
            adTrafficControl = new AdTrafficControl();
        }
        return adTrafficControl;
    }

    public int getMaterialTime() {
        return MaterialTime;
    }

    public void setMaterialTime(int MaterialTime) {
        this.MaterialTime = MaterialTime;
    }

    /**
     * Returns as soon as the request is sent; all handling happens later in the callback. The
     * handler is stored before sending so it is in place when the callback runs.
     */
    public void getShuffleAdType(Context context, Handler myHandler) {
        Logger.info("video_show_ad_log", "获取全局广告配置开始");
        this.myHandler = myHandler;
        //network request
        final ShuffleAdsRequestParam shuffleAdsRequestParam = getShuffleAdsRequestParam(context);
        // A response code of exactly 1 counts as success; every other code takes the fallback
        // branch.
        new VSCommunityRequest.Builder().putParam(shuffleAdsRequestParam, context, (actionId, code, msg) -> {
            if (code == 1) {
                Logger.info("video_show_ad_log", "获取全局广告配置成功");
                Logger.debug(TAG, String.format("actionID=%s,code =%d,msg = %s", actionId, code, msg));
                // Saved before onInitAd runs, so a later failed request can reuse this text even
                // if initialization below throws.
                AppConfig.saveShuffleAdConfig(context, msg);
                AnalyticsHelper.logEvent(context, "ADS_REQUEST_DATA_SUCCESS");
                // Catching Throwable means a malformed config or a failure in any scheduler is
                // only logged, and the debug toast below is still posted.
                try {
                    onInitAd(context, msg);
                } catch (Throwable e) {
                    Logger.error(TAG, e.toString());
                }
                if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                    myHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showText("全局广告配置加载成功");
                        }
                    });
                }

            } else {
                Logger.info("video_show_ad_log", "获取全局广告配置失败");
                AnalyticsHelper.logEvent(context, "ADS_REQUEST_DATA_FAILED");
                // Reuses the text that the success branch last saved. It is parsed the same way,
                // and a null parse result sends onInitAd into its default loading branch.
                String config = AppConfig.getShuffleAdConfig(context);
                try {
                    onInitAd(context, config);
                } catch (Throwable e) {
                    Logger.error(TAG, e.toString());
                }
            }
        }).sendRequest();
    }

    /**
     * 初始化网络请求参数
     */
    public static ShuffleAdsRequestParam getShuffleAdsRequestParam(Context context) {
        // Builds a new request object on every call and touches no instance state, which is why it
        // can be static.
        ShuffleAdsRequestParam shuffleAdsRequestParam = new ShuffleAdsRequestParam();
        shuffleAdsRequestParam.setActionId("/shuffleClient/getShuffleInfo.htm");
        String channel;
        StringBuilder share_ads_sb = new StringBuilder();
        // A comma follows every element except the last. For example, {"x","y","z"} becomes
        // "x,y,z", a one-element array gets no comma, and an empty array gives "". Each block
        // below repeats this join for another array.
        for (int i = 0; i < AdConfig.SHARE_ADS.length; i++) {
            channel = AdConfig.SHARE_ADS[i];
            share_ads_sb.append(channel);
            if (i != AdConfig.SHARE_ADS.length - 1) {
                share_ads_sb.append(",");
            }
        }
        // The mapping from AdConfig array to request field is fixed by these setters. Here
        // SHARE_ADS is sent as the home-screen channels.
        shuffleAdsRequestParam.setHomeScreenSuportAdChannels(share_ads_sb.toString());
        StringBuilder record_finish_ads_sb = new StringBuilder();
        for (int i = 0; i < AdConfig.RECORD_FINISH_ADS.length; i++) {
            channel = AdConfig.RECORD_FINISH_ADS[i];
            record_finish_ads_sb.append(channel);
            if (i != AdConfig.RECORD_FINISH_ADS.length - 1) {
                record_finish_ads_sb.append(",");
            }
        }
        // RECORD_FINISH_ADS goes to the shoot-result incentive field. RECORD_FINISH_NATIVE_ADS is
        // sent separately as the record-complete channels further down.
        shuffleAdsRequestParam.setShootResultIncentiveSuportAdChannels(record_finish_ads_sb.toString());
        StringBuilder toolstab_finish_ads_sb = new StringBuilder();
        for (int i = 0; i < AdConfig.TOOLS_TAB_ADS.length; i++) {
            channel = AdConfig.TOOLS_TAB_ADS[i];
            toolstab_finish_ads_sb.append(channel);
            if (i != AdConfig.TOOLS_TAB_ADS.length - 1) {
                toolstab_finish_ads_sb.append(",");
            }
        }
        shuffleAdsRequestParam.setToolNativeAccSuportAdChannels(toolstab_finish_ads_sb.toString());
        StringBuilder export_success_ads_sb = new StringBuilder();
        for (int i = 0; i < AdConfig.EXPORT_SUCCESS_ADS.length; i++) {
            channel = AdConfig.EXPORT_SUCCESS_ADS[i];
            export_success_ads_sb.append(channel);
            if (i != AdConfig.EXPORT_SUCCESS_ADS.length - 1) {
                export_success_ads_sb.append(",");
            }
        }
        shuffleAdsRequestParam.setExportResultScreenAccSuportAdChannels(export_success_ads_sb.toString());

        StringBuilder tiger_game_ads_sb = new StringBuilder();
        for (int i = 0; i < AdConfig.TIGER_GAME_ADS.length; i++) {
            channel = AdConfig.TIGER_GAME_ADS[i];
            tiger_game_ads_sb.append(channel);
            if (i != AdConfig.TIGER_GAME_ADS.length - 1) {
                tiger_game_ads_sb.append(",");
            }
        }
        shuffleAdsRequestParam.setSlotMachineAccSuportAdChannels(tiger_game_ads_sb.toString());

        StringBuilder media_list_ads_sb = new StringBuilder();
        for (int i = 0; i < AdConfig.MATERIAL_LIST_ADS.length; i++) {
            channel = AdConfig.MATERIAL_LIST_ADS[i];
            media_list_ads_sb.append(channel);
            if (i != AdConfig.MATERIAL_LIST_ADS.length - 1) {
                media_list_ads_sb.append(",");
            }
        }
        // MATERIAL_LIST_ADS fills the material-list field, and MySTUDIO_ADS below fills the studio
        // field.
        shuffleAdsRequestParam.setMateriallistSupportedChannels(media_list_ads_sb.toString());

        StringBuilder studio_ads_sb = new StringBuilder();
        for (int i = 0; i < AdConfig.MySTUDIO_ADS.length; i++) {
            channel = AdConfig.MySTUDIO_ADS[i];
            studio_ads_sb.append(channel);
            if (i != AdConfig.MySTUDIO_ADS.length - 1) {
                studio_ads_sb.append(",");
            }
        }
        shuffleAdsRequestParam.setMystudioSupportedChannels(studio_ads_sb.toString());

        StringBuilder home_wall_ads_sb = new StringBuilder();
        for (int i = 0; i < AdConfig.HOME_APP_WALL.length; i++) {
            channel = AdConfig.HOME_APP_WALL[i];
            home_wall_ads_sb.append(channel);
            if (i != AdConfig.HOME_APP_WALL.length - 1) {
                home_wall_ads_sb.append(",");
            }
        }
        // HOME_APP_WALL is sent as the app-featured channels. onInitAd later reads the matching
        // list back to choose homeWallAdType.
        shuffleAdsRequestParam.setAppFeaturedSuportAdChannels(home_wall_ads_sb.toString());

        StringBuilder native_ads_sb = new StringBuilder();
        for (int i = 0; i < AdConfig.RECORD_FINISH_NATIVE_ADS.length; i++) {
            channel = AdConfig.RECORD_FINISH_NATIVE_ADS[i];
            native_ads_sb.append(channel);
            if (i != AdConfig.RECORD_FINISH_NATIVE_ADS.length - 1) {
                native_ads_sb.append(",");
            }
        }
        shuffleAdsRequestParam.setRecordCompleteAccSuportAdChannels(native_ads_sb.toString());


        //zonecode
        shuffleAdsRequestParam.setIsNeedZonecode(0);
        //nShuffle
        shuffleAdsRequestParam.setIsNotShuffle(0);
        //版本号
        shuffleAdsRequestParam.setAppVerName(DeviceUtil.getVersionName(VideoEditorApplication.getInstance()));
        // Version name and code come from the application instance rather than the context
        // argument. The context is used only for the channel metadata and the package name.
        shuffleAdsRequestParam.setAppVerCode(DeviceUtil.getVersionCode(VideoEditorApplication.getInstance()));
        //渠道
        String umentChannle = FileUtil.getMetaDataValue(context, "UMENG_CHANNEL", "GOOGLEPLAY");
        Logger.debug(TAG, "umentChannle" + umentChannle);
        shuffleAdsRequestParam.setUmengChannel(umentChannle);
        //包名
        String packageName = DeviceUtil.getAppPackageName(context);
        Logger.debug(TAG, "packageName" + packageName);
        shuffleAdsRequestParam.setPkgName(packageName);
        //模块
        shuffleAdsRequestParam.setModule("1");
        return shuffleAdsRequestParam;
    }


    /**
     * placement_id版本
     */
    public int getPlacementIdVersion() {
        // The checks run in a fixed order, so the first matching flag wins. Screen recorder gives
        // 1, pro-free gives 2 and lite gives 3, and no match also gives 1. These are the same
        // values as the PLACEMENT_ID_VERSION constants in AdsInitUtil.
        int placement_id_version;
        if (VideoEditorApplication.isScreenRecorderVersion()) {
            placement_id_version = 1;
        } else if (VideoEditorApplication.isProFreeVersion()) {
            placement_id_version = 2;
        } else if (VideoEditorApplication.isLiteVersion()) {
            placement_id_version = 3;
        } else {
            placement_id_version = 1;
        }
        return placement_id_version;
    }


    /**
     * Returns whatever onInitAd stored last, including null after a config that could not be
     * parsed.
     */
    public static ShuffleAdResponse getmShuffleAdResponse() {
        return mShuffleAdResponse;
    }


    public static void onInitAd(Context context, String config) {
        // The shared field is replaced first, so every getmShuffleAdResponse call below reads the
        // response that was just parsed.
        mShuffleAdResponse = ShuffleAdResponse.parseShuffleInfo(config);
        if (mShuffleAdResponse != null) {
            //主页展示渠道
            if (AdTrafficControl.getmShuffleAdResponse().getmMainAdList() != null) {
                HomeAdScheduler.getInstance().setAdItems(AdTrafficControl.getmShuffleAdResponse().getmMainAdList());
                HomeAdScheduler.getInstance().showNextAd();
            }
            //素材商店列表广告物料
            if (AdTrafficControl.getmShuffleAdResponse().getMaterialListStoreAdList() != null) {
                Logger.info("video_show_ad_log", "获取素材商店列表广告物料");
                MaterialListAdScheduler.getInstance().setAdItems(getmShuffleAdResponse().getMaterialListStoreAdList());
                MaterialListAdScheduler.getInstance().showNextAd();
            }
            if (AdTrafficControl.getmShuffleAdResponse().getToolNativeAccSuportAdChannelsList() != null) {
                Logger.info("video_show_ad_log", "获取首页工具tab广告物料");
                ToolsTabAdHandler.getInstance().setAds(AdTrafficControl.getmShuffleAdResponse().getToolNativeAccSuportAdChannelsList());
                ToolsTabAdHandler.getInstance().showAd();
            }
            if (AdTrafficControl.getmShuffleAdResponse().getStudioAdList() != null) {
                Logger.info("video_show_ad_log", "获取工作室广告物料");
                MyStudioAdHandler.getInstance().setAds(AdTrafficControl.getmShuffleAdResponse().getStudioAdList());
                MyStudioAdHandler.getInstance().showAd();
            }
            if (AdTrafficControl.getmShuffleAdResponse().getExportResultScreenAccSuportAdChannelsList() != null) {
                Logger.info("video_show_ad_log", "获取分享结果页插屏广告物料");
                ExportAdScheduler.getInstance().setAdItems(AdTrafficControl.getmShuffleAdResponse().getExportResultScreenAccSuportAdChannelsList());
                ExportAdScheduler.getInstance().showNextAd();
            }
            if (AdTrafficControl.getmShuffleAdResponse().getSlotMachineAccSuportAdChannelsList() != null) {
                Logger.info("video_show_ad_log", "获取老虎机插屏广告物料");
                TigerGameAdHandler.getInstance().setAds(AdTrafficControl.getmShuffleAdResponse().getSlotMachineAccSuportAdChannelsList());
                TigerGameAdHandler.getInstance().showAd();
            }
            //录制完成界面原生广告展示
            Logger.info("video_show_ad_log", "获取录制完成页界面原生广告");
            // Unlike the blocks above, this list has no null check, so setAds can receive null and
            // showAd runs regardless.
            RecordFinishAdHandler.getInstance().setAds(AdTrafficControl.getmShuffleAdResponse().getRecordCompleteAccSuportAdChannelsList());
            RecordFinishAdHandler.getInstance().showAd();


            //首页应用墙加载广告渠道
            Logger.info("video_show_ad_log", "获取首页应用墙加载广告渠道");
            List<ads3.AdConfig> homewalladslist = getmShuffleAdResponse().getAppFeaturedSuportAdChannelsList();
            // 第一个渠道为MOBPOWER时记为2，否则记为1；列表为空时保持不变
            if (homewalladslist != null && homewalladslist.size() > 0) {
                ads3.AdConfig firstChannel = homewalladslist.get(0);
                // Only the first element decides the type. For example, [MOBPOWER, X] gives 2 and
                // [X, MOBPOWER] gives 1. A null first element also gives 1, and a null or empty
                // list leaves homeWallAdType as it was.
                if (firstChannel != null && firstChannel.getPlacement().equals("MOBPOWER")) {
                    VideoEditorApplication.homeWallAdType = 2;
                } else {
                    VideoEditorApplication.homeWallAdType = 1;
                }
            }
            // The handler gets the list even when it is null or empty.
            HomeWallAdHandle.getInstance().setAdChannel(homewalladslist);
            HomeWallAdHandle.getInstance().onLoadAdHandle();
            // parseInt throws NumberFormatException for a null or non-numeric status. That ends
            // onInitAd here, skipping the face pro load and the AppConfig settings below. The
            // exception is then logged by the catch in getShuffleAdType.
            VideoEditorApplication.appFeaturedStatus = Integer.parseInt(AdTrafficControl.getmShuffleAdResponse().getApp_featured_status());


            //face pro激励广告渠道
            Logger.info("video_show_ad_log", "获取face pro激励广告");
            // Passed without a null check, like the record-finish list.
            FaceMaterialProAdHandle.getInstance().setAdChannel(AdTrafficControl.getmShuffleAdResponse().getShootMaterialIncentiveSuportAdChannels());
            FaceMaterialProAdHandle.getInstance().onLoadAdHandle();


            //充电锁屏首页应用墙自定义广告开关 charglock_app_featured_status
            AppConfig.setCharglockAppFeaturedStatus(context, getmShuffleAdResponse().getCharglock_app_featured_status());
            //charglock_checkbox_status
            AppConfig.setCharglockCheckboxStatus(context, getmShuffleAdResponse().getCharglock_checkbox_status());
            //充电锁屏广告状态 charglock_ad_status
            AppConfig.setCharglockAdStatus(context, getmShuffleAdResponse().getCharglock_ad_status());
            //stickerClickSuportAd_flow_val
            AppConfig.setStickerClickAdFlowVal(context, getmShuffleAdResponse().getStickerClickSuportAdChannelsFlowVal());
            //广告投放国家
            AppConfig.setCharglockCountryStatus(context, getmShuffleAdResponse().getCharglock_country_status());

        } else {
            //默认获取去水印激励广告渠道
            AnalyticsHelper.logEvent(context, "ADS_GET_DATA_DEDAULT_COMFIG");
            // No channel lists are available here, so handlers are loaded and schedulers started
            // without new items from this call. Only this branch sets payMode and fixes
            // appFeaturedStatus to 1.
            Logger.info("video_show_ad_log", "默认获取去水印激励广告物料");
            WaterMarkAdHandle.getInstance().onLoadAdHandle();
            Logger.info("video_show_ad_log", "默认获取1080p激励广告物料");
            Logger.info("video_show_ad_log", "默认获取gif激励广告物料");
            ExportGifAdHandle.getInstance().onLoadAdHandle();
            Logger.info("video_show_ad_log", "默认获取pro素材激励广告物料");
            MaterialProAdHandle.getInstance().onLoadAdHandle();
            Logger.info("video_show_ad_log", "默认获取退出广告物料");
            Logger.info("video_show_ad_log", "默认获取素材商店广告物料");
            MaterialStoreAdHandle.getInstance().onLoadAdHandle();

            Logger.info("video_show_ad_log", "默认获取素材商店列表广告物料");
            MaterialListAdScheduler.getInstance().showNextAd();

            Logger.info("video_show_ad_log", "默认获取sticker点击广告物料");
            StickerAdHandle.getInstance().onLoadAdHandle();
            Logger.info("video_show_ad_log", "默认获取工作室广告物料");
            MyStudioAdHandler.getInstance().showAd();
            Logger.info("video_show_ad_log", "默认获取分享结果页广告物料");
            ExportShareAdHandle.getInstance().onLoadAdHandle();
            Logger.info("video_show_ad_log", "获取马赛克导出结果页广告物料");
            ExportMosaicAdHandle.getInstance().onLoadAdHandle();
            Logger.info("video_show_ad_log", "默认获取分享结果页Camera广告物料");
            //获取导出加载广告渠道
            Logger.info("video_show_ad_log", "获取导出加载广告渠道");
            FullScreenAdHandle.getInstance().onLoadAdHandle();
            Logger.info("video_show_ad_log", "默认获取首页应用墙加载广告渠道");
            HomeWallAdHandle.getInstance().onLoadAdHandle();
            //获取首页工具tab广告物料
            Logger.info("video_show_ad_log", "获取首页工具tab广告物料");
            ToolsTabAdHandler.getInstance().showAd();
            //获取录制完成页界面原生广告
            Logger.info("video_show_ad_log", "获取录制完成页界面原生广告");
            RecordFinishAdHandler.getInstance().showAd();
            //获取face pro激励广告渠道
            Logger.info("video_show_ad_log", "获取face pro激励广告");
            FaceMaterialProAdHandle.getInstance().onLoadAdHandle();
            //默认获取pro素材购买proApp
            Logger.info("video_show_ad_log", "默认获取pro素材购买proApp");
            VideoEditorApplication.payMode = 1;
            //默认获取应用墙加载广告渠道为
            Logger.info("video_show_ad_log", "默认获取应用墙加载广告渠道为");
            VideoEditorApplication.appFeaturedStatus = 1;
            // The home and export schedulers are started last, after all default loads have been
            // triggered.
            HomeAdScheduler.getInstance().showNextAd();
            ExportAdScheduler.getInstance().showNextAd();
        }
    }

}
