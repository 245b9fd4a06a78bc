/*
 * Plain request bean for the material-version query: private fields with one getter and setter
 * each, and no checks or derived values. Whatever a caller sets is what the object holds; strings
 * left unset stay null and startId stays 0.
 */
package com.obsavel.videoeditor.bean;

import com.obsavel.VsCommunity.entity.BaseRequestParam;

/**
 * Request body of "/materialClient/getMaterialVer.htm" (the material versions of one type).
 */
public class MaterialVerRequestParam extends BaseRequestParam {

    /**
     * startId is an int, so leaving it unset leaves 0 rather than no value.
     */
    private int startId;
    private String lang;
    /**
     * materialType, versionCode and versionName are held as strings, not numbers, so callers must
     * convert numeric values before setting them.
     */
    private String materialType;
    private String osType;
    private String pkgName;
    private String versionCode;
    private String versionName;

    public int getStartId() {
        return startId;
    }

    public void setStartId(int startId) {
        this.startId = startId;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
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
