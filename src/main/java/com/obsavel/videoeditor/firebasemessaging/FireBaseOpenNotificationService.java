package com.obsavel.videoeditor.firebasemessaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.windowmanager.MainPagerActivity;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

/**
 * Started, not bound, by the dismiss PendingIntent built in
 * MyFirebaseMessagingService.showNotification (the tap opens MainPagerActivity itself, which
 * reports it). Each start reports the user's action once.
 */
public class FireBaseOpenNotificationService extends Service {

    private static final String TAG = FireBaseOpenNotificationService.class.getName();
    private Context context;

    @Override
    public void onCreate() {
        Logger.debug(TAG, "onCreate()");
        context = this;
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Logger.debug(TAG, "onStart()");
        super.onStart(intent, startId);
        // 1 means the notification was tapped and 0 that it was dismissed. A missing extra counts
        // as 0, so it is reported as ignored.
        int uActionType = intent.getIntExtra("uActionType", 0);
        switch (uActionType) {
            case 0:
                WindowHelper.reportEventWithValue(context, "NEWPUSH_FCM_MSG_IGNORE", "前台");
                break;
            case 1: {
                WindowHelper.reportEventWithValue(context, "NEWPUSH_FCM_MSG_CLICK", "前台");
                // Reuses the incoming intent so its extras, including uMessage, reach
                // MainPagerActivity. NEW_TASK is required to start an activity from a service.
                intent.setClass(this, MainPagerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            }
            default:
                break;
        }
        super.stopService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug(TAG, "onStartCommand()");
        // The default implementation calls onStart, which does the actual work. Each start reports
        // once, so the system is not asked to restart the service with a null intent.
        super.onStartCommand(intent, flags, startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; binding is not possible.
        Logger.debug(TAG, "onBind()");
        return null;
    }

}
