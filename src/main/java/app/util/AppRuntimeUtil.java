/*
 * Reports whether the app's own process is in the background. It scans the running-process list
 * from ActivityManager for the entry whose name equals the package name, and reads that entry's
 * importance level.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;

import com.obsavel.videoeditor.tool.Logger;

import java.util.List;

/**
 * 应用软件运行环境判断工具类
 * 1.app运行在前端或后台
 *
 */


public class AppRuntimeUtil {
    /**
     * Tag used for every log line written by isAppInBackground.
     */
    public static String tag = "AppRuntimeEnviUtil";

    // 判断应用当前是否运行在后台， true 后台， false 前台
    public static boolean isAppInBackground(Context context) {
        // Defaults to false, so a null process list or no matching entry is reported as
        // foreground.
        boolean ret = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo info : list) {
                // 判断进程名
                if (info.processName.equals(context.getPackageName())) {
                    // Only the first entry whose name exactly equals the package name decides the
                    // result; the break below ends the scan there.
                    Logger.info(tag, "importance:" + info.importance + " name:" + info.processName);
                    // importance = IMPORTANCE_FOREGROUND 表示该进程占用着用户可见的UI界面
                    if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        Logger.info(tag, "App is running on foreground. ");
                        ret = false;
                    } else {
                        // Any importance other than IMPORTANCE_FOREGROUND, including visible or
                        // service levels, counts as background.
                        Logger.info(tag, "App is running on background. ");
                        ret = true;
                    }
                    break;
                }
            }
        }
        return ret;
    }
}
