package com.obsavel.videoeditor.bean;

import com.obsavel.VsCommunity.entity.BaseRequestParam;

/**
 * Request body of "/shuffleClient/getSubscribeCountryConfig.htm": the subscription price
 * configuration for this install. isClientConfig 0 asks for the server's configuration.
 */
public class GoogleBuyVipPriceConfigParam extends BaseRequestParam {

    public String versionCode;
    public String versionName;
    public String uuId;
    public String pkgName;
    public int isClientConfig;
}
