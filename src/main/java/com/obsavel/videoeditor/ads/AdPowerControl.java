/*
 * Requests power-ad content from the locker video action, using the same app-identifying
 * parameters as AdMySelfControl. It saves the raw response through AppConfig, or an empty string
 * when the code is not 1. After either outcome it broadcasts "com.ad.power.action".
 * AdMySelfControl starts this request after its own request has answered.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.obsavel.VsCommunity.Api.VSCommunityRequest;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.bean.MySelfAdsRequestParam;
import com.obsavel.videoeditor.bean.PowerAdResponse;
import app.prefs2.AppConfig;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.util.RequestIdUtil;
import app.util.DeviceUtil;
import util.FileUtil;

public class AdPowerControl {
    private static final String TAG = "AdPowerControl";

    /**
     * Single shared instance, created on the first call to getInstace.
     */
    private static AdPowerControl mAdPowerControl;

    public static AdPowerControl getInstace() {
        if (mAdPowerControl == null) {
            mAdPowerControl = new AdPowerControl();
        }
        return mAdPowerControl;
    }

    /**
     * Builds the same fields as the own-ad request: the package, the channel read from the
     * UMENG_CHANNEL meta-data with "GOOGLEPLAY" as the fallback, OS type "1", the version name and
     * code, the locale and a new request id. Only the action path differs.
     */
    public void getRequestData(final Context context) {
        final MySelfAdsRequestParam requestDefaultParam = new MySelfAdsRequestParam();
        requestDefaultParam.setActionId("/content/locker/video.htm");
        requestDefaultParam.setPkgName(DeviceUtil.getAppPackageName(context));
        requestDefaultParam.setUmengChannel(FileUtil.getMetaDataValue(context, "UMENG_CHANNEL", "GOOGLEPLAY"));
        requestDefaultParam.setOsType("1");
        requestDefaultParam.setAppVerName(DeviceUtil.getVersionName(VideoEditorApplication.getInstance()));
        requestDefaultParam.setAppVerCode(DeviceUtil.getVersionCode(VideoEditorApplication.getInstance()));
        requestDefaultParam.setLang(VideoEditorApplication.locale);
        requestDefaultParam.setRequesId(RequestIdUtil.getRequestId());

        new VSCommunityRequest.Builder()
                .putParam(requestDefaultParam, context, (actionId, code, msg) -> {
                    Logger.debug("AdPowerControl",code + "====="+msg);
                    // Code 1 is treated as success; any other code goes to the branch that clears
                    // the saved data.
                    if (code == 1) {
                        Logger.debug(TAG,msg);
                        Gson gson  = new Gson();
                        PowerAdResponse mPowerAdResponse = gson.fromJson(msg.toString(),PowerAdResponse.class);
                        AppConfig.savePowerAdData(context, msg);
                    }else{
                        // On failure an empty string is saved, which replaces any power-ad data
                        // that was saved earlier.
                        AppConfig.savePowerAdData(context, "");
                    }
                    // Sent after both branches, so listeners are told to re-read the saved data
                    // whatever the result.
                    context.sendBroadcast(new Intent("com.ad.power.action"));
                }).sendRequest();
    }
}
