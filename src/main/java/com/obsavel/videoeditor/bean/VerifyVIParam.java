package com.obsavel.videoeditor.bean;

import com.obsavel.VsCommunity.entity.BaseRequestParam;

/**
 * Request body of "/googlePay/verifyPurchaseVip.html": one store purchase handed to the backend
 * for verification. The answer alone decides; this class holds the request only.
 */
public class VerifyVIParam extends BaseRequestParam {

    public String orderId;
    public String productId;
    public String purchaseTime;
    public String purchaseToken;
    public String currencyCode;
    public String price;
    public String uuId;
    public String channelName;
    public String lang;
    public String versionName;
    public String pkgName;
    public String osVersion;
    public String phoneModel;
}
