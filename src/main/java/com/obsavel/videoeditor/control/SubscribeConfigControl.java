/*
 * Requests subscription country config through VSCommunityRequest and can turn a JSON reply into a
 * ConfigResponse with Gson. The reply goes to the caller's VSApiInterFace; parsing is a separate
 * call.
 */
package com.obsavel.videoeditor.control;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.VsCommunity.Api.VSCommunityRequest;
import com.obsavel.videoeditor.bean.ConfigResponse;
import com.obsavel.videoeditor.bean.GoogleBuyVipPriceConfigParam;

import java.util.Random;

import app.util.DeviceUtil;
import app.util.UuidUtil;

public class SubscribeConfigControl {
    public static ConfigResponse parseConfigResponse(String response) {
        // Null or empty input, and any Gson parse exception, both give null, so callers must check
        // for null.
        if (TextUtils.isEmpty(response)) return null;
        try {
            Gson gson = new Gson();
            return gson.fromJson(response, ConfigResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void requestSubscribeCountryConfig(Context context, VSApiInterFace vsApiInterFace) {
        int max = 10000;
        int min = 0;
        Random random = new Random();
        // nextInt(10000) gives 0..9999, and % 10001 plus 0 leaves that value unchanged, so
        // requestId stays in 0..9999.
        int requestId = random.nextInt(max) % (max - min + 1) + min;
        GoogleBuyVipPriceConfigParam buyVipPriceConfigParam = new GoogleBuyVipPriceConfigParam();
        buyVipPriceConfigParam.setActionId("/shuffleClient/getSubscribeCountryConfig.htm");
        // The request ID is the nanoTime digits followed directly by requestId; for example,
        // 123456789 and 42 give "12345678942".
        buyVipPriceConfigParam.setRequestId("" + System.nanoTime() + requestId);
        int versionCode = DeviceUtil.getVersionCode(context);
        String versionName = DeviceUtil.getVersionName(context);
        String uuid = UuidUtil.getUuid2(context);
        String appPackageName = DeviceUtil.getAppPackageName(context);
        buyVipPriceConfigParam.versionCode = "" + versionCode;
        buyVipPriceConfigParam.versionName = versionName;
        buyVipPriceConfigParam.uuId = uuid;
        buyVipPriceConfigParam.pkgName = appPackageName;
        buyVipPriceConfigParam.isClientConfig = 0;
        new VSCommunityRequest.Builder()
                .putParam(buyVipPriceConfigParam, context,
                        vsApiInterFace)
                .sendRequest();
    }
}
