/*
 * Mutable request bean: seven private fields, each with a plain getter and setter that store and
 * return the value unchanged. Nothing is validated and there are no defaults beyond Java's, so
 * unset strings stay null and appVerCode stays 0.
 */
package com.obsavel.videoeditor.bean;

import com.obsavel.VsCommunity.entity.BaseRequestParam;

/**
 * Request body for the in-house app promotions ("/shuffleClient/getAppInfo.htm") and the charge-lock
 * videos ("/content/locker/video.htm"); sent as JSON by VSCommunityRequest.
 */
public class MySelfAdsRequestParam extends BaseRequestParam {

    private String pkgName;
    private String umengChannel;
    private String osType;
    private String appVerName;
    /**
     * appVerCode is the only int field here; the rest are strings, and leaving it unset leaves 0.
     */
    private int appVerCode;
    private String lang;
    /**
     * Keep the field name exactly as spelt, because the accessors and any name-based mapping use
     * it.
     */
    private String requesId;

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getUmengChannel() {
        return umengChannel;
    }

    public void setUmengChannel(String umengChannel) {
        this.umengChannel = umengChannel;
    }

    public String getOsType() {
        return osType;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public String getAppVerName() {
        return appVerName;
    }

    public void setAppVerName(String appVerName) {
        this.appVerName = appVerName;
    }

    public int getAppVerCode() {
        return appVerCode;
    }

    public void setAppVerCode(int appVerCode) {
        this.appVerCode = appVerCode;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getRequesId() {
        return requesId;
    }

    public void setRequesId(String requesId) {
        this.requesId = requesId;
    }

}
