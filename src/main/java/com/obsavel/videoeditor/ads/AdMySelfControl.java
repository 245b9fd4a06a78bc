/*
 * Fetches the app's own promoted-app list from the community server, saves the raw JSON through
 * AppConfig, parses it with Gson and refills the application-wide homeAppList and shareAppList
 * with entries whose package is not installed on the device. The request callback drives
 * everything: on success it hands the parsed response to parseMySelfData, which empties and
 * rebuilds both lists, starts icon preloads for flagged entries and then broadcasts that the ad
 * lists changed. Whatever the result, the callback marks the request done and then starts the
 * AdPowerControl request, so the two requests run one after the other. Debug builds also show a
 * toast, which is posted through the Handler the caller passes in.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.obsavel.VsCommunity.Api.VSCommunityRequest;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.bean.MySelfAdResponse;
import com.obsavel.videoeditor.bean.MySelfAdsRequestParam;
import app.prefs2.AppConfig;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.RequestIdUtil;
import app.util.DeviceUtil;
import util.FileUtil;
import com.obsavel.videoeditor.windowmanager.AnalyticsHelper;

public class AdMySelfControl {
    /**
     * Tag for the debug log lines written by this class.
     */
    private static final String TAG = "AdMySelfControl";

    /**
     * Single shared instance, created on the first call to getInstace.
     */
    private static AdMySelfControl sAdMySelfControl;
    /**
     * Set to true once the request callback has run, for success and failure alike; nothing in
     * this class resets it.
     */
    public boolean mIsRequestDone = false;
    /**
     * Package names that other code stores and reads back through the setters and getters below;
     * this class never writes them itself, so they stay empty until a setter is called.
     */
    private String mShareClickPackageName = "";
    private String mHoemClickPackageName = "";

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AdMySelfControl getInstace() {
        if (sAdMySelfControl == null) {
            sAdMySelfControl = new AdMySelfControl();
        }
        return sAdMySelfControl;
    }

    /**
     * Builds the parameters that identify this app (package, channel, OS type, version name and
     * code, locale and a new request id), then sends them to the getAppInfo action; myHandler is
     * used only to post debug toasts.
     */
    public void getRequestData(final Context context, final Handler myHandler) {
        AnalyticsHelper.logEvent(context, "ADS_MY_SELF_REQUEST_DATA");
        MySelfAdsRequestParam requestDefaultParam = new MySelfAdsRequestParam();
        requestDefaultParam.setActionId("/shuffleClient/getAppInfo.htm");
        requestDefaultParam.setPkgName(DeviceUtil.getAppPackageName(context));
        // The channel comes from the manifest meta-data key UMENG_CHANNEL and falls back to
        // "GOOGLEPLAY" when that key is missing.
        requestDefaultParam.setUmengChannel(FileUtil.getMetaDataValue(context, "UMENG_CHANNEL", "GOOGLEPLAY"));
        requestDefaultParam.setOsType("1");
        requestDefaultParam.setAppVerName(DeviceUtil.getVersionName(VideoEditorApplication.getInstance()));
        requestDefaultParam.setAppVerCode(DeviceUtil.getVersionCode(VideoEditorApplication.getInstance()));
        requestDefaultParam.setLang(VideoEditorApplication.locale);
        requestDefaultParam.setRequesId(RequestIdUtil.getRequestId());

        new VSCommunityRequest.Builder()
                .putParam(requestDefaultParam, context, (actionId, code, msg)-> {
                    // Only code 1 counts as success; any other code takes the failure branch, and
                    // the saved data and the lists are left as they were.
                    if (code == 1) {
                        Logger.debug(TAG, String.format("actionID=%s,code =%d,msg = %s", actionId, code, msg));
                        Logger.debug("video_show_ad_log","获取自己广告加载成功");
                        AnalyticsHelper.logEvent(context, "ADS_MY_SELF_REQUEST_DATA_SUCCESS");

                        if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                            myHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showText("自己广告加载成功");
                                }
                            });

                        }
                        // The raw message is saved before parsing, so it is stored even when the
                        // parse below fails.
                        AppConfig.saveMySelfAdData(context, msg);
                        Gson gson = new Gson();
                        MySelfAdResponse mySelfAdResponse = null;
                        // A JsonParseException is only logged; mySelfAdResponse then stays null,
                        // so parseMySelfData is skipped, the lists are not changed and no ad-list
                        // broadcast is sent.
                        try {
                            mySelfAdResponse = gson.fromJson(msg.toString(),
                                    MySelfAdResponse.class);
                        } catch (JsonParseException e) {
                            Logger.debug(TAG, "parse self ad response failed: " + e.getMessage());
                        }
                        if (mySelfAdResponse != null) {
                            parseMySelfData(context, mySelfAdResponse);
                        }
                    } else {
                        Logger.debug("video_show_ad_log","获取自己广告加载失败");
                        AnalyticsHelper.logEvent(context, "ADS_MY_SELF_REQUEST_DATA_FAILD");
                        if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                            myHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showText("自己广告加载失败");
                                }
                            });
                        }
                    }
                    // Runs after both branches, so the power-ad request starts only after this
                    // request has answered, whatever its result.
                    mIsRequestDone = true;
                    AdPowerControl.getInstace().getRequestData(context);
                }).sendRequest();
    }

    /**
     * Asks the application's image loader for the icon and passes no target view; the listener
     * only logs. A type of "home" selects the home-page messages, and any other value selects the
     * share-page messages.
     */
    private void onPreloadImage(final String type, String iconurl) {
        VideoEditorApplication.getInstance().loadImage(iconurl, null, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                if (type.equals("home")) {
                    Logger.debug("video_show_ad_log","获取首页自己广告图片预加载开始");
                } else {
                    Logger.debug("video_show_ad_log","获取结果页自己广告图片预加载开始");
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (type.equals("home")) {
                    Logger.debug("video_show_ad_log","获取首页自己广告图片预加载结束");
                } else {
                    Logger.debug("video_show_ad_log","获取结果页自己广告图片预加载结束");
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (type.equals("home")) {
                    Logger.debug("video_show_ad_log","获取首页自己广告图片预加载成功");
                } else {
                    Logger.debug("video_show_ad_log","获取结果页自己广告图片预加载成功");
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                if (type.equals("home")) {
                    Logger.debug("video_show_ad_log","获取首页自己广告图片预加载取消");
                } else {
                    Logger.debug("video_show_ad_log","获取结果页自己广告图片预加载取消");
                }
            }
        });
    }

    public String getShareClickPackageName() {
        return mShareClickPackageName;
    }

    public void setShareClickPackageName(String mShareClickPackageName) {
        this.mShareClickPackageName = mShareClickPackageName;
    }

    public String getHoemClickPackageName() {
        return mHoemClickPackageName;
    }

    public void setHoemClickPackageName(String mHoemClickPackageName) {
        this.mHoemClickPackageName = mHoemClickPackageName;
    }

    /**
     * Rebuilds each list that is present in the response. A list that comes back null leaves its
     * application list untouched. Both lists drop packages that are already installed. The home
     * list also drops entries with is_ad 1 while AppConfig.shouldHideAds is true.
     */
    public void parseMySelfData(Context context, MySelfAdResponse mMySelfAdResponse) {
        if (mMySelfAdResponse.getHomeAppList() != null && mMySelfAdResponse.getHomeAppList().size() >= 0) {
            Logger.debug("video_show_ad_log","首页自己广告过滤是否以安装开始 = " + mMySelfAdResponse.getHomeAppList().size());

            // Clear the previous list before refilling it
            if (VideoEditorApplication.getInstance().homeAppList != null) {
                for (int i = 0; i < VideoEditorApplication.getInstance().homeAppList.size();
                     i++) {
                    VideoEditorApplication.getInstance().homeAppList.remove(i);
                }
                VideoEditorApplication.getInstance().homeAppList.clear();
            }
            // Skip installed apps, and ad entries when ads are hidden
            for (int i = 0; i < mMySelfAdResponse.getHomeAppList().size(); i++) {
                // Example: an entry that is not installed and has is_ad 1 is skipped when ads are
                // hidden and added when they are not; an installed entry is skipped in both cases.
                if (!(VideoEditorApplication.isApkInstalled(context, mMySelfAdResponse.getHomeAppList().get(i).getPackage_name()))
                        && !(AppConfig.shouldHideAds(context)
                        && mMySelfAdResponse.getHomeAppList().get(i).getIs_ad() == 1)) {
                    VideoEditorApplication.getInstance().homeAppList.add(mMySelfAdResponse.getHomeAppList().get(i));
                    // Only entries with is_preload 1 start an icon preload; every other kept entry
                    // is just added to the list.
                    if (mMySelfAdResponse.getHomeAppList().get(i).getIs_preload() == 1) {
                        Logger.debug("video_show_ad_log","首页自己广告图片预加载package_name =" +
                                mMySelfAdResponse.getHomeAppList().get(i).getPackage_name());
                        onPreloadImage("home", mMySelfAdResponse.getHomeAppList().get(i).getIcon_url());
                    }
                }
            }
            Logger.debug(TAG, "首页自己广告过滤是否以安装结束 = " + VideoEditorApplication.getInstance().homeAppList.size());
        }

        if (mMySelfAdResponse.getShareAppList() != null && mMySelfAdResponse.getShareAppList().size() >= 0) {
            Logger.debug("video_show_ad_log","结果页自己广告过滤是否以安装开始 = " + mMySelfAdResponse.getShareAppList().size());

            // Clear the previous list before refilling it
            if (VideoEditorApplication.getInstance().shareAppList != null) {
                for (int i = 0; i < VideoEditorApplication.getInstance().shareAppList.size();
                     i++) {
                    VideoEditorApplication.getInstance().shareAppList.remove(i);
                }
                VideoEditorApplication.getInstance().shareAppList.clear();
            }
            for (int i = 0; i < mMySelfAdResponse.getShareAppList().size(); i++) {
                // The share list is filtered by install state alone; is_ad is not checked here.
                if (!(VideoEditorApplication.isApkInstalled(context, mMySelfAdResponse.getShareAppList().get(i).getPackage_name()))) {
                    VideoEditorApplication.getInstance().shareAppList.add(mMySelfAdResponse.getShareAppList().get(i));
                    if (mMySelfAdResponse.getShareAppList().get(i).getIs_preload() == 1) {
                        Logger.debug("video_show_ad_log","结果页自己广告图片预加载package_name =" +
                                mMySelfAdResponse.getShareAppList().get(i).getPackage_name());
                        onPreloadImage("share", mMySelfAdResponse.getShareAppList().get(i).getIcon_url());
                    }
                }
            }
            Logger.debug("video_show_ad_log","结果页自己广告过滤是否以安装结束 = " + VideoEditorApplication.getInstance().shareAppList.size());
        }
        // This broadcast is sent even when both lists in the response were null and nothing was
        // rebuilt.
        context.sendBroadcast(new Intent("com.obsavel.videoeditor.intent_broadcast_ad"));
    }
}
