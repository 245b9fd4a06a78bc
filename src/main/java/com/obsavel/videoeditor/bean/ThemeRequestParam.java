/*
 * Request bean shared by several list requests, with nine private fields and plain getters and
 * setters. Among the fields are a paging cursor, a material type, a screen resolution and a
 * client-version flag. Values are stored as given, so a caller fills only what a given request
 * uses and the rest stay null or 0.
 */
package com.obsavel.videoeditor.bean;

import com.obsavel.VsCommunity.entity.BaseRequestParam;

/**
 * Request body of the theme / subtitle-style lists ("/themeClient/getThemes.htm",
 * "/subtitleClient/getSubtitles.htm") and the home banners; startId pages through the list.
 */
public class ThemeRequestParam extends BaseRequestParam {

    private String lang;
    private String pkgName;
    private String versionCode;
    private String versionName;
    /**
     * startId is 0 until set, so a request that never sets it carries 0.
     */
    private int startId;
    private String materialType;
    private String osType;
    /**
     * screenResolution is a free string with no format checked here, so the caller must build it
     * in the form the server reads.
     */
    private String screenResolution;
    /**
     * isClientVer is an int flag that holds 0 until set.
     */
    private int isClientVer;

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getStartId() {
        return startId;
    }

    public void setStartId(int startId) {
        this.startId = startId;
    }

    public String getMaterialType() {
        return materialType;
    }

    public void setMaterialType(String materialType) {
        this.materialType = materialType;
    }

    public String getOsType() {
        return osType;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public String getScreenResolution() {
        return screenResolution;
    }

    public void setScreenResolution(String screenResolution) {
        this.screenResolution = screenResolution;
    }

    public int getIsClientVer() {
        return isClientVer;
    }

    public void setIsClientVer(int isClientVer) {
        this.isClientVer = isClientVer;
    }

}
