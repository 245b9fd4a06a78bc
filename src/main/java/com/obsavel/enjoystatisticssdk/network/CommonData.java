/*
 * Process-wide holder of the values every statistics request carries, filled in by
 * EnjoyStaInternal. init sets the device uuid, setExtData the package and version, and
 * eventRegisterDevice the user and open ids. Every setter turns null into "", so no getter returns
 * null.
 */
package com.obsavel.enjoystatisticssdk.network;

import android.os.Build;

/**
 * Values sent with every statistics request: the device uuid, the user's ids and the app data
 * that the host app sets through EnjoyStaInternal.
 */
public class CommonData {
    private static CommonData instance;

    private String deviceUuid = "";
    private String userId = "";
    private String openId = "";
    private String packageName = "";
    private String versionName = "";

    private CommonData() {
    }

    /**
     * synchronized guards the lazy creation, so concurrent first calls still share one instance.
     */
    public static synchronized CommonData getInstance() {
        if (instance == null) {
            instance = new CommonData();
        }
        return instance;
    }

    public String getHttpUserAgent() {
        // Example: package "pkg", version "1.0", release "14" and model "M1" give "pkg/1.0
        // (Android 14; M1)". Before setAppInfo the text starts with "/ (Android".
        return packageName + "/" + versionName + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    public void setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid == null ? "" : deviceUuid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId == null ? "" : userId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId == null ? "" : openId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setAppInfo(String packageName, String versionName) {
        this.packageName = packageName == null ? "" : packageName;
        this.versionName = versionName == null ? "" : versionName;
    }
}
