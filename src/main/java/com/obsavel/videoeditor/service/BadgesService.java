/*
 * Keeps a background service running and, from it, schedules periodic broadcasts and listens for
 * device events. Each start command, trim-memory callback and low-memory callback runs
 * startAllChecks. That method starts BadgesServiceProt when its process is absent, and schedules
 * repeating alarms for BadgesTaskReceiver and the report receiver under build and package
 * conditions. It also registers ScreenStatisReceiver once and logs an analytics event.
 * BadgesServiceProt makes the mirror check and starts this service when the ':servicebadges'
 * process is absent, so each service can restart the other. onDestroy cancels the alarms and
 * unregisters the receiver, and most lifecycle steps are appended to bgDaemon.txt.
 */
package com.obsavel.videoeditor.service;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.receiver.BadgesTaskReceiver;
import com.obsavel.videoeditor.receiver.ScreenStatisReceiver;
import com.obsavel.videoeditor.receiver.UmengReportReceiver;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import app.util.FileWriterUtil;

import app.prefs2.UserInfoPrefs;

import app.audiomix.BadgeManager;

import app.download.MaterialCache;

public class BadgesService extends Service {

    /**
     * Null until registerScreenReceiver first runs. A non-null value is what blocks a second
     * registration and tells onDestroy that there is a receiver to unregister.
     */
    private ScreenStatisReceiver screenStatisReceiver;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Returned by onBind. The binder exposes no methods, so a bound client gains only the
     * connection itself.
     */
    private final IBinder binder = new BadgesService.LocalBinder();

    @Override
    public boolean onUnbind(Intent intent) {
        FileWriterUtil.getInstance().writeToSharedFile("bgDaemon.txt", "BadgesService onUnbind is called~");
        return super.onUnbind(intent);
    }

    public class LocalBinder extends Binder {

    }

    @Override
    public IBinder onBind(Intent intent) {
        FileWriterUtil.getInstance().writeToSharedFile("bgDaemon.txt", "BadgesService onBind is called~");
        return binder;
    }

    @Override
    public void onCreate() {
        Logger.info("BadgesService", "BadgesService onCreate begin~");
        FileWriterUtil.getInstance().writeToSharedFile("bgDaemon.txt", "BadgesService onCreate is called~");
        WindowHelper.reportEvent(this, "BGS_BGS_CALL_ONCREATE");
    }

    @Override
    public synchronized void onDestroy() {
        FileWriterUtil.getInstance().writeToSharedFile("bgDaemon.txt", "BadgesService onDestroy is called~");
        WindowHelper.reportEvent(this, "BGS_BGS_CALL_ONDESTROY");
        // Uses the same conditions as scheduling, so only alarms that startAllChecks could have
        // set are cancelled.
        cancelAlarms();
        if (screenStatisReceiver != null) {
            unregisterReceiver(screenStatisReceiver);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        WindowHelper.reportEvent(this, "BGS_BGS_CALL_ONSTARTCOMMAND");
        // Because onStartCommand returns START_STICKY, the system may restart the service with a
        // null intent. In that case the action stays null and is logged as null.
        String action = null;
        if (intent != null) {
            action = intent.getAction();
        }
        Logger.info("BadgesService", "BadgesService onStartCommand action:" + action);
        FileWriterUtil.getInstance().writeToSharedFile("bgDaemon.txt", "BadgesService onStartCommand action:" + action);
        startAllChecks();
        // Asks the system to recreate the service after its process is killed, which runs
        // onStartCommand and so startAllChecks again.
        return START_STICKY;
    }

    /**
     * 启动保护服务、定时任务、屏幕广播监听并上报事件
     */
    private void startAllChecks() {
        startBadgesServiceProt();
        // The badge alarm is scheduled only on one manufacturer's devices and only for the lite
        // package name. cancelAlarms repeats this exact test so that the two stay paired.
        if ("samsung".equalsIgnoreCase(Build.MANUFACTURER) && VideoEditorApplication.appPackageName.equals("com.obsavel.videoeditorlite")) {
            setBadgesChecking();
        }
        // The hourly report alarm depends only on the lite build flag, independent of the
        // manufacturer test above.
        if (VideoEditorApplication.isLiteVersion()) {
            setUmengReportChecking();
        }
        registerScreenReceiver();
        // Runs on every call, so one analytics event is logged per start command, trim-memory
        // callback and low-memory callback.
        logServiceEvent();
    }

    private void logServiceEvent() {
        // The analytics instance is fetched here rather than in onCreate, so the field is null
        // until the first startAllChecks.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("action", "后台常驻");
        firebaseAnalytics.logEvent("action_badgesService", bundle);
    }

    /**
     * 监测屏幕关闭和开启、电量变化及应用安装广播
     */
    private void registerScreenReceiver() {
        // 已注册时不再重复注册
        if (screenStatisReceiver != null) {
            return;
        }
        screenStatisReceiver = new ScreenStatisReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);//屏幕开启广播
        filter.addAction(Intent.ACTION_SCREEN_OFF);//屏幕关闭广播
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering for it also delivers the
        // last battery state straight away.
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(screenStatisReceiver, filter);
        // 应用安装广播需要 package 数据协议，单独注册以免影响上面的广播
        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addDataScheme("package");
        // The same receiver instance is registered under two filters. The single
        // unregisterReceiver call in onDestroy removes both registrations.
        registerReceiver(screenStatisReceiver, packageFilter);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        FileWriterUtil.getInstance().writeToSharedFile("bgDaemon.txt", "BadgesService onTrimMemory is called~");
        WindowHelper.reportEvent(this, "BGS_BGS_CALL_ONTRIMMEMORY");
        // Memory pressure re-runs every check: it restarts the partner service if needed,
        // reschedules the alarms and logs again. The screen receiver is not registered a second
        // time because of the null check.
        startAllChecks();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        FileWriterUtil.getInstance().writeToSharedFile("bgDaemon.txt", "BadgesService onLowMemory is called~");
        WindowHelper.reportEvent(this, "BGS_BGS_CALL_ONLOWMEMORY");
        startAllChecks();
        // Besides re-running the checks, this broadcasts the restart action, the same one
        // BadgesServiceProt sends from its onDestroy.
        sendRestartBroadcast();
    }

    private void sendRestartBroadcast() {
        Intent intent = new Intent("com.obsavel.videoeditor.restartservice");
        sendBroadcast(intent);
    }

    /**
     * 启动保护服务
     */
    private void startBadgesServiceProt() {
        String processName = getPackageName() + ":servicebadgesprot";
        // The process name is the package name plus ':servicebadgesprot'. BadgesServiceProt checks
        // for ':servicebadges' the same way, so each side starts the other only when the other
        // process is absent.
        boolean isRunning = MaterialCache.isProcessRunning(this, processName);
        //判断服务进程是否运行
        if (!isRunning) {
            //运行的服务不存在时启动服务
            WindowHelper.reportEvent(this, "BGS_BGS_CALL_BGSPROT_YES");
            try {
                Intent alarmIntent = new Intent(getBaseContext(), BadgesServiceProt.class);
                // The action marks this service as the starter. BadgesServiceProt only writes the
                // action to its logs.
                alarmIntent.setAction("com.obsavel.videoeditor.service.BadgesService.startService");
                getBaseContext().startService(alarmIntent);
                Logger.info("BadgesService", "BadgesService ---> BadgesServiceProt is starting...");
                FileWriterUtil.getInstance().writeToSharedFile("bgDaemon.txt", "BadgesService startService---> BadgesServiceProt is starting...");
            } catch (Exception e) {
                // A failed start is only printed. The next start command or memory callback tries
                // again.
                e.printStackTrace();
            }
        } else {
            //运行的服务存在时只记录日志
            WindowHelper.reportEvent(this, "BGS_BGS_CALL_BGSPROT_NO");
            Logger.info("BadgesService", "BadgesService ---> BadgesServiceProt has started");
            FileWriterUtil.getInstance().writeToSharedFile("bgDaemon.txt", "BadgesService startService---> BadgesServiceProt has started");
        }
    }

    /**
     * 停止重复任务
     */
    private void cancelAlarms() {
        FileWriterUtil.getInstance().writeToSharedFile("bgDaemon.txt", "BadgesService stopAll is called~");
        AlarmManager alarm;
        if ("samsung".equalsIgnoreCase(Build.MANUFACTURER) && VideoEditorApplication.appPackageName.equals("com.obsavel.videoeditorlite")) {
            Intent sender = new Intent(this, BadgesTaskReceiver.class);
            // Cancelling works only if this PendingIntent matches the scheduled one: same receiver
            // class, request code 0 and the same flags as in setBadgesChecking.
            PendingIntent pi = PendingIntent.getBroadcast(this, 0, sender, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);
            alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
            // cancel removes any alarm whose PendingIntent matches this one. If none is scheduled,
            // it does nothing.
            alarm.cancel(pi);
        }
        if (VideoEditorApplication.isLiteVersion()) {
            Intent sender = new Intent(this, UmengReportReceiver.class);
            // Same pattern for the report alarm. Both PendingIntents use request code 0 but target
            // different receiver classes, so cancelling one does not cancel the other.
            PendingIntent pi = PendingIntent.getBroadcast(this, 0, sender, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);
            alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
            alarm.cancel(pi);
        }
    }

    /**
     * 添加重复定时任务
     */
    public void setBadgesChecking() {
        Logger.info("BadgesService", "BadgesService setBadgesChecking is called~");
        // The badge state is checked synchronously each time the alarm is rescheduled, before the
        // first alarm fires.
        setBadgesState();
        // 获取广播PendingIntent
        Intent alarmIntent = new Intent(this, BadgesTaskReceiver.class);
        // From Build.VERSION_CODES.S onward a PendingIntent must declare its mutability, so
        // FLAG_IMMUTABLE is passed there. Older versions pass no flags, and cancelAlarms must
        // build the PendingIntent with the same choice.
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, alarmIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);
        // 获取时间
        long systemTime;
        int repeateTime;
        systemTime = System.currentTimeMillis();

        // 定义一个闹钟
        AlarmManager alarm;
        try {
            // 获取闹钟服务
            alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
            // 如果存在则取消
            alarm.cancel(pi);
            if (Tools.isDebuggable(this)) {
                // Debuggable builds repeat every 30 000 ms. Release builds repeat every 10 × 60 ×
                // 1000 = 600 000 ms, which is ten minutes.
                repeateTime = 30 * 1000;
            } else {
                repeateTime = 10 * 60 * 1000;
            }
            // 设置重复闹钟
            alarm.setRepeating(AlarmManager.RTC_WAKEUP, systemTime, repeateTime, pi);
            Logger.info("BadgesService", "BadgesService setBadgesChecking systemTime:" + systemTime + " repeateTime:" + repeateTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查角标请求状态
     */
    public void setBadgesState() {
        Logger.info("BadgesService", "BadgesService setBadgesState is called~");
        long firstBadgeIntervalTime = UserInfoPrefs.getAppIconFirstBadgeIntervalTime(this);
        // Zero means no first interval has been stored yet, so the first-launch check is started.
        // Any non-zero value skips it.
        if (firstBadgeIntervalTime == 0) {
            if (Tools.isDebuggable(this)) {
                ToastUtil.showTextWithDuration("------广播获取第一次间隔------", 3000);
            }
            Logger.info("BadgesService", "=====广播获取第一次间隔=====");
            new BadgeManager().startFirstLaunchCheck(this);
        }
        boolean isAppIconBadgeRequestSuccess = UserInfoPrefs.getAppIconBadgeRequestSuccess(this);
        // The status check is re-run on each call until the stored success flag becomes true. Both
        // checks can run in the same call.
        if (!isAppIconBadgeRequestSuccess) {
            if (Tools.isDebuggable(this)) {
                ToastUtil.showTextWithDuration("------广播获取重复时间间隔------", 3000);
            }
            Logger.info("BadgesService", "=====广播获取重复时间间隔=====");
            // A new BadgeManager is created for each call, and nothing here keeps a reference to
            // it.
            new BadgeManager().checkBadgeStatus(this);
        }
    }

    /**
     * 添加重复定时任务
     */
    public void setUmengReportChecking() {
        Logger.info("BadgesService", "BadgesService setUmengReportChecking is called~");
        // 获取广播PendingIntent
        Intent alarmIntent = new Intent(this, UmengReportReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, alarmIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);
        // 获取时间
        long systemTime;
        int repeateTime;
        systemTime = System.currentTimeMillis();

        // 定义一个闹钟
        AlarmManager alarm;
        try {
            // 获取闹钟服务
            alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
            // 如果存在则取消
            alarm.cancel(pi);
            if (Tools.isDebuggable(this)) {
                // Debuggable builds repeat every 60 000 ms. Release builds repeat every 60 × 60 ×
                // 1000 = 3 600 000 ms, which is one hour.
                repeateTime = 60 * 1000;
            } else {
                repeateTime = 60 * 60 * 1000;
            }
            // 设置重复闹钟
            alarm.setRepeating(AlarmManager.RTC_WAKEUP, systemTime, repeateTime, pi);
            Logger.info("BadgesService", "BadgesService setUmengReportChecking systemTime:" + systemTime + " repeateTime:" + repeateTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
