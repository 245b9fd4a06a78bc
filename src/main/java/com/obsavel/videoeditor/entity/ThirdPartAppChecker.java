/*
 * Static checks, run against the Android package manager, on whether the companion compress app is
 * installed and whether it is new enough to send results back. isCompressAppOutdated combines that
 * app's installed version code with isIntentResolvable, which asks whether any activity answers
 * the convert-result action.
 */
package com.obsavel.videoeditor.entity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.obsavel.videoeditor.VideoEditorApplication;
import app.util.DeviceUtil;

import java.util.List;

/**
 * 
 * 用于检查第三方关联数据，特别是关联应用是否安装
 */
public class ThirdPartAppChecker {

    /**
     * 判断第三方压缩应用是否安装
     */
    public static boolean isCompressAppInstalled(Context context) {
        boolean isInstalled = VideoEditorApplication.isApkInstalled(context,
                "com.obsavel.videocompress");
        return isInstalled;
    }

    /**
     * 判断第三方压缩应用是否是不支持回传的老版本
     */
    public static boolean isCompressAppOutdated(Context context) {
        int version = DeviceUtil.getVersionCode(context,
                "com.obsavel.videocompress");
        boolean isRightActionName = ThirdPartAppChecker.isIntentResolvable(
                context,
                "com.obsavel.videoeditor.param.action.THIRD_PART_CONVERT_RESULT");
        // If no activity handles the result action, the app counts as outdated whatever its
        // version code is.
        if (!isRightActionName) {
            return true;
        } else {
            // Example: version code 3 gives true (outdated) and 4 gives false.
            return version < 4;
        }
    }

    /**
     * 用于查看Android系统中是否有能够处理当前Intent的Activity，并进行验证
     */
    public static boolean isIntentResolvable(Context context,
            String action) {
        boolean isResolvable;
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(action);
        List<ResolveInfo> apps = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        // Only activities matching with MATCH_DEFAULT_ONLY are counted, so an empty list means
        // false.
        isResolvable = apps.size() > 0;
        return isResolvable;
    }

}
