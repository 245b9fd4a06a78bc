/*
 * Request bean with five string fields (language, app version name, package, device model and
 * Android version). Each field has a plain getter and setter that store and return it unchanged.
 */
package com.obsavel.videoeditor.bean.systemui;

import com.obsavel.VsCommunity.entity.BaseRequestParam;

/**
 * Request body of the system-UI switch actions ("/systemUiSwitch/query.htm" and the report
 * action): this device's model and Android version.
 */
public class UpSystemUIDeviceRequestParam extends BaseRequestParam {

    private String lang;
    private String versionName;
    private String pkgName;
    /**
     * mobileModel and androidVersion are null until set; nothing here reads the device itself.
     */
    private String mobileModel;
    /**
     * A string, so a caller holding the numeric platform level must convert it before setting it.
     */
    private String androidVersion;

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getMobileModel() {
        return mobileModel;
    }

    public void setMobileModel(String mobileModel) {
        this.mobileModel = mobileModel;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }
}
