/*
 * Sends the /systemUiSwitch/query.htm action with locale, app version, package name, device model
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

public class QueryDeviceSystemUIRequest {
    private VSCommunityRequest instance;

    private static final String TAG="device_system_ui";

    private static QueryDeviceSystemUIRequest systemUIRequest;

    public static QueryDeviceSystemUIRequest getInstace(){
        if(systemUIRequest==null){
            systemUIRequest=new QueryDeviceSystemUIRequest();
        }
        return systemUIRequest;
    }

    public void getSystemUIDevice(final Context context, String mobileModel, String androidVersion ){
        UpSystemUIDeviceRequestParam param=new UpSystemUIDeviceRequestParam();
        param.setActionId("/systemUiSwitch/query.htm");
        param.setLang(DeviceUtil.getDefaultLocaleTag());
        // The version name is taken from the application instance, while the package name uses the
        // passed context.
        param.setVersionName(DeviceUtil.getVersionName(VideoEditorApplication.getInstance()));
        param.setPkgName(DeviceUtil.getAppPackageName(context));

        param.setMobileModel(mobileModel);
        param.setAndroidVersion(androidVersion);
        // The callback writes the preference only when code is 1 and the message parses; a parse
        // failure or any other code leaves the stored value unchanged.
        new VSCommunityRequest.Builder().putParam(param,context, new VSApiInterFace() {
            @Override
            public void VideoShowActionApiCallBake(String actionId, int code, String msg) {
                if (code == 1) {
                    Logger.debug(TAG, String.format("actionID=%s,code =%d,msg = %s", actionId, code,msg));
                    //接口内容正确
                    try {
                        //解析Json结果
                        Gson gson=new Gson();
                        QueryDeviceSystemUIResponse response=gson.fromJson(msg,QueryDeviceSystemUIResponse.class);
                        // A switchFlag of 0 stores true; any other value stores false.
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
