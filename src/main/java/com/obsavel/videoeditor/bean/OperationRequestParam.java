/*
 * Request bean that picks one operation page by materialOperationId, with language, package and
 * version fields alongside. Each field has a plain getter and setter with no checks.
 */
package com.obsavel.videoeditor.bean;

import com.obsavel.VsCommunity.entity.BaseRequestParam;

/**
 * Request body of "/materialOperationClient/getOperationPageMaterialData.htm" (one operation page).
 */
public class OperationRequestParam extends BaseRequestParam {

    private String lang;
    private String pkgName;
    /**
     * versionCode is a string here, unlike the int appVerCode of the ad request beans.
     */
    private String versionCode;
    private String versionName;
    /**
     * An int that stays 0 until set, so callers must set it to name the page they want.
     */
    private int materialOperationId;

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

    public int getMaterialOperationId() {
        return materialOperationId;
    }

    public void setMaterialOperationId(int materialOperationId) {
        this.materialOperationId = materialOperationId;
    }

}
