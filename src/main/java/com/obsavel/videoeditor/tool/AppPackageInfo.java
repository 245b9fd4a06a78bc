/*
 * Eagerly built singleton holding the package name: a fixed default, overwritten at construction
 * with the value DeviceUtil reports for the application instance.
 */
package com.obsavel.videoeditor.tool;

import com.obsavel.videoeditor.VideoEditorApplication;

import app.util.DeviceUtil;

public class AppPackageInfo {

    private static AppPackageInfo instance = new AppPackageInfo();
    public String packageName = "com.obsavel.videoeditor";

    private AppPackageInfo() {
        packageName = DeviceUtil.getAppPackageName(VideoEditorApplication.getInstance());
    }

    public static AppPackageInfo getInstance() {
        return instance;
    }
}
