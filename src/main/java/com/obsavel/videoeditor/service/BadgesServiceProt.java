/*
 * Companion service that restarts BadgesService. Each start command and each trim-memory or
 * low-memory callback checks whether the package's ':servicebadges' process is running, and starts
 * BadgesService if it is not. BadgesService makes the mirror check for this service's
 * ':servicebadgesprot' process, and both return START_STICKY, so a killed side can be brought back
 * by the other or by the system. When this service is destroyed, it broadcasts the restart action
 * that BadgesService also sends on low memory.
 */
package com.obsavel.videoeditor.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import app.util.FileWriterUtil;

import app.download.MaterialCache;

/**
 * 角标保护服务：在角标服务进程不存在时重新启动它
 */
public class BadgesServiceProt extends Service {

    /**
     * Returned from onBind. Having no methods, it only lets a client hold a connection.
     */
    private final IBinder binder = new LocalBinder();

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.info("BadgesServiceProt", "BadgesServiceProt onUnbind begin~");
        return super.onUnbind(intent);
    }

    public class LocalBinder extends Binder {

    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.info("BadgesServiceProt", "BadgesServiceProt onBind begin~");
        return binder;
    }

    @Override
    public void onCreate() {
        Logger.info("BadgesServiceProt", "BadgesServiceProt onCreate begin~");
        WindowHelper.reportEvent(BadgesServiceProt.this, "BGS_BGSPROT_CALL_ONCREATE");
    }

    @Override
    public synchronized void onDestroy() {
        WindowHelper.reportEvent(BadgesServiceProt.this, "BGS_BGSPROT_CALL_ONDESTROY");
        Logger.info("BadgesServiceProt", "BadgesServiceProt onDestroy begin~");
        // The restart broadcast is fired as this service goes away, and nothing here waits for a
        // response.
        sendRestartBroadcast();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = null;
        if (intent != null) {
            Logger.info("BadgesServiceProt", "BadgesServiceProt onStartCommand action:" + intent.getAction());
            action = intent.getAction();
        }
        // The intent is null when the system recreates the sticky service, and in that case null
        // is logged and written to bgDaemon.txt.
        Logger.info("BadgesServiceProt", "BadgesServiceProt onStartCommand action:" + action);
        FileWriterUtil.getInstance().writeToSharedFile("bgDaemon.txt", "BadgesServiceProt onStartCommand action:" + action);
        startBadgesService();
        // Requests recreation after the process is killed, which re-runs startBadgesService
        // through onStartCommand.
        return START_STICKY;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        WindowHelper.reportEvent(BadgesServiceProt.this, "BGS_BGSPROT_CALL_ONTRIMMEMORY");
        // The memory callbacks reuse the same check, so memory pressure becomes another point at
        // which BadgesService is restarted if its process is gone.
        startBadgesService();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        WindowHelper.reportEvent(BadgesServiceProt.this, "BGS_BGSPROT_CALL_ONLOWMEMORY");
        startBadgesService();
    }


    /**
     * 启动角标服务
     */
    private void startBadgesService() {
        String processName = getPackageName() + ":servicebadges";
        boolean isRunning = MaterialCache.isProcessRunning(this, processName);
        //判断服务进程是否运行
        if (!isRunning) {
            //运行的服务不存在时启动服务
            try {
                Intent alarmIntent = new Intent(getBaseContext(), BadgesService.class);
                // The action marks this service as the starter. BadgesService only logs it.
                alarmIntent.setAction("com.obsavel.videoeditor.service.BadgesServiceProt.startService");
                getBaseContext().startService(alarmIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // These log lines sit after the try block, so they are written whether or not
            // startService succeeded.
            Logger.info("BadgesServiceProt", "BadgesServiceProt ---> BadgesService is starting...");
            FileWriterUtil.getInstance().writeToSharedFile("bgDaemon.txt", "BadgesServiceProt startService---> BadgesService is starting...");
        } else {
            //运行的服务存在时只记录日志
            WindowHelper.reportEvent(BadgesServiceProt.this, "BGS_BGSPROT_CALL_BGS_NO");
            Logger.info("BadgesServiceProt", "BadgesServiceProt ---> BadgesService has started");
            FileWriterUtil.getInstance().writeToSharedFile("bgDaemon.txt", "BadgesServiceProt startService---> BadgesService has started");
        }
    }

    /**
     * 发送服务重启广播
     */
    private void sendRestartBroadcast() {
        Intent intent = new Intent("com.obsavel.videoeditor.restartservice");
        sendBroadcast(intent);
    }

}
