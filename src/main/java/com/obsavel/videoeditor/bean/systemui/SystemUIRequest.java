/*
 * Sends the /systemUiSwitch/report.htm action with locale, app version, package name, device model
 * and Android version, and stores the reply as the device's system UI support flag in AppPrefs.
 * The single instance is created on first use, and each getSystemUIDevice call builds and sends a
 * fresh request.
 */
package com.obsavel.videoeditor.bean.systemui;

import android.content.Context;

import com.google.gson.Gson;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.VsCommunity.Api.VSCommunityRequest;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.AppPrefs;

import app.util.DeviceUtil;

public class SystemUIRequest {
    private VSCommunityRequest instance;

    private static final String TAG="system_ui";

    private static SystemUIRequest systemUIRequest;

    public static SystemUIRequest getInstace(){
        if(systemUIRequest==null){
            systemUIRequest=new SystemUIRequest();
        }
        return systemUIRequest;
    }

    public void getSystemUI(final Context context, String mobileModel, String androidVersion ){
        UpSystemUIDeviceRequestParam param=new UpSystemUIDeviceRequestParam();
        param.setActionId("/systemUiSwitch/report.htm");
        param.setLang(DeviceUtil.getDefaultLocaleTag());
        param.setVersionName(DeviceUtil.getVersionName(VideoEditorApplication.getInstance()));
        param.setPkgName(DeviceUtil.getAppPackageName(context));

        param.setMobileModel(mobileModel);
        param.setAndroidVersion(androidVersion);
        // The callback writes the preference only when code is 1 and the message parses; other
        // codes are only logged.
        new VSCommunityRequest.Builder().putParam(param,context, new VSApiInterFace() {
            @Override
            public void VideoShowActionApiCallBake(String actionId, int code, String msg) {
                if (code == 1) {
                    Logger.debug(TAG, String.format("actionID=%s,code =%d,msg = %s", actionId, code,msg));
                    //接口内容正确
                    try {
                        //解析Json结果
                        Gson gson=new Gson();
                        // The report reply is parsed with the query response class, so both
                        // requests write the same preference, true when switchFlag is 0.
                        QueryDeviceSystemUIResponse response=gson.fromJson(msg,QueryDeviceSystemUIResponse.class);
                        AppPrefs.setDeviceSupportSystemUi(context,response.getSwitchFlag()==0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Logger.debug(TAG,"失败："+msg);
                    //接口内容错误
                }
            }
        }).sendRequest();
    }

}
