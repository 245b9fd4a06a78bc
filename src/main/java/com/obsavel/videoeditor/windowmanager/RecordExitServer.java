/*
 * A started service that acts on a "video_exit" string extra. When the extra equals "video_exit",
 * it cancels all notifications, marks recording inactive, stops FloatWindowService, posts event
 * 109 and ends the process. Any other non-null intent only stops this service.
 */
package com.obsavel.videoeditor.windowmanager;

import event.EventBus;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import util.ForegroundUtil;

public class RecordExitServer extends Service {

    private NotificationManager notificationManager;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service is used only through startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            String exit = intent.getStringExtra("video_exit");
            if (exit != null && "video_exit".equals(exit)) {
                notificationManager.cancelAll();
                ForegroundUtil.setRecordingActive(getApplicationContext(), false);
                stopService(new Intent(this, FloatWindowService.class));
                EventBus.getInstance().post(109, null);
                // System.exit ends the whole process here, so stopSelf and the return below are
                // never reached on this path.
                System.exit(0);

            }
            stopSelf();
        }
        // A null intent, as on a system restart, skips all work and leaves the service running.
        return super.onStartCommand(intent, flags, startId);
    }

}
