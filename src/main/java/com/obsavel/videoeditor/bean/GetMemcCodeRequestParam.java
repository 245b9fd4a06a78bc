/*
 * Carries the client details sent with the cache-code request (language, OS type, package name,
 * and the app's version code and name), each a string field with a plain getter and setter that
 * inherits the rest of its body from BaseRequestParam.
 */
package com.obsavel.videoeditor.bean;

import com.obsavel.VsCommunity.entity.BaseRequestParam;

/**
 * Request body of "/cache/getMemcCode.htm", which answers the server's current cache code.
 */
public class GetMemcCodeRequestParam extends BaseRequestParam {

    /**
     * All five fields stay null until their setters run; nothing here fills in defaults.
     */
    private String lang;
    private String osType;
    private String pkgName;
    /**
     * Kept as a String like every field here, so a numeric version code must be converted before
     * it is set.
     */
    private String versionCode;
    private String versionName;

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getOsType() {
        return osType;
    }

    public void setOsType(String osType) {
        this.osType = osType;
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

}
