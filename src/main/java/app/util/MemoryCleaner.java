/*
 * Frees memory by asking the system to kill background processes that belong to other packages,
 * and logs available memory before and after. One shared instance is handed out.
 * scheduleMemoryClear starts a Timer that repeats the clean-up on an Activity until that Activity
 * finishes. The static clearScheduled flag blocks starting another schedule while it is set. init
 * runs one clean-up straight away and then starts the schedule.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.obsavel.videoeditor.tool.Logger;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import util.FileUtil;

/**
 * 内存回收工具辅助类
 */
public class MemoryCleaner {
    private String logTag = "MemoryClearUtil";//打印标记
    private static MemoryCleaner sInstance;//单例
    /**
     * Static and reset only when the scheduled Activity ends, so scheduling runs once at a time.
     */
    private static boolean clearScheduled = false;//是否曾执行定时清理内存操作

    /**
     * 获取单例
     */
    public static MemoryCleaner getInstance() {
        if (sInstance == null) {
            sInstance = new MemoryCleaner();
        }
        return sInstance;
    }

    /**
     * 强制结束后台进程
     */
    @SuppressWarnings("deprecation")
    public void clearBackgroundProcesses(final Activity activity) {
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);// 获得ActivityManager服务的对象
        List<ActivityManager.RunningAppProcessInfo> processInfoList = activityManager.getRunningAppProcesses();// 获得系统里正在运行的所有进程
        //列出所有正在执行的服务
        activityManager.getRunningServices(100);

        // Get memory info before cleaning.//获取清理前的内存信息
        long beforeMem = DeviceUtil.getAvailMemory(activity);
        Logger.info(logTag, "-----------before clear --- memory size: " + FileUtil.formatSize(beforeMem, 1073741824L));
        // If there are background processes,close it.//如果有后台进程，关闭它
        int count = 0;
        if (processInfoList != null) {
            int size_Process = processInfoList.size();
            Logger.info(logTag, "process size:" + size_Process);
            //遍历所有进程
            for (int i = 0; i < size_Process; i++) {
                Logger.info(logTag, "process importance: " + processInfoList.get(i).importance + " name : " + processInfoList.get(i).processName);
                //只找进程优先级大于200的后台进程
                if (processInfoList.get(i).importance > 200) {
                    //获得后台进程里内嵌的所有包（理解为应用程序）的名字
                    String[] pkgNameList = processInfoList.get(i).pkgList;
                    if (pkgNameList != null) {
                        int size_pkgList = pkgNameList.length;
                        Logger.info(logTag, "child process size:" + size_pkgList);
                        for(int j = 0; j<size_pkgList; j++) {
                            // A package whose name contains any of the four listed substrings is
                            // left running. Every other package in the process is killed and
                            // counted, so count tallies packages, not processes.
                            if (!pkgNameList[j].contains("com.obsavel")
                                    && !pkgNameList[j].contains("com.funcamerastudio")
                                    && !pkgNameList[j].contains("com.bestvideostudio")
                                    && !pkgNameList[j].contains("screenrecorder.recorder.editor")) {
                                Logger.info(logTag, "It will be killed, package name : " + pkgNameList[j]);
                                //强制话结束后台进程
                                activityManager.killBackgroundProcesses(pkgNameList[j]);
                                count++;
                            }
                        }
                    }
                }
            }
        }
        long afterMem = DeviceUtil.getAvailMemory(activity);
        Logger.info(logTag, "-----------afte clear --- memory size: " + FileUtil.formatSize(afterMem, 1073741824L));

        // The released figure is available memory after minus before, so it can be negative if
        // other use took memory meanwhile.
        Logger.info(logTag, "clear " + count + " process, release:" + FileUtil.formatSize(afterMem - beforeMem, 1073741824L));

    }

    /**
     * 定时清除后台进程
     */
    public void scheduleMemoryClear(final Context context) {
        if (clearScheduled) {
             return;
        }
        // The flag is set before the permission and Activity checks. Without the permission, or
        // with a non-Activity context, it stays true and later calls return at once without trying
        // again.
        clearScheduled = true;
        if (!PermissionUtil.isPermissionGranted(context,Manifest.permission.KILL_BACKGROUND_PROCESSES)) {
            return;
        }
        if (context instanceof Activity) {
            final Timer timer = new Timer();
            // The first run is immediate, then every 20000 ms on the Timer's own thread. The task
            // keeps the Activity reference until the Activity is finishing or destroyed, then cancels the Timer.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // This runs on the Timer's own thread, not the main thread, so each clean-up
                    // and its logging happen there too.
                    Activity activity = (Activity) context;
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        timer.cancel();
                        clearScheduled = false;
                        return;
                    }
                    MemoryCleaner.getInstance().clearBackgroundProcesses(activity);
                }
            }, 0,20000);
        }

    }

    /** Frees memory now by ending background processes, and schedules the periodic clean-up. */
    public void init(Activity activity) {
        // The schedule's first run also has zero delay, so on a first call with the permission
        // granted, two clean-ups run in quick succession.
        clearBackgroundProcesses(activity);
        scheduleMemoryClear(activity);
    }
}
