/*
 * Picks and posts the app's persistent notification, choosing the variant by AdConfig.adType.
 * typeC uses the custom layout, typeD the text layout, and any other type uses the standard
 * builders, where an OPPO manufacturer or a Xiaomi brand gets its own one. Every method makes a
 * new NotificationHelper from the given context. The two update methods also copy the recording
 * state into FloatWindowManager.isRecording.
 */
package com.obsavel.videoeditor.windowmanager;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.os.Build;

import ads.AdConfig;
import app.prefs2.AppConfig;
import util.ForegroundUtil;

public class ForegroundNotifier {

    //启动前台通知
    public static void startForegroundNotification(Service service) {
        Context context = service.getApplicationContext();

        // The service is promoted to the foreground only while the app is not in the background;
        // otherwise nothing is posted.
        if (!ForegroundUtil.isAppInBackground(context)) {
            NotificationHelper notificationHelper = new NotificationHelper(context);
            Notification notification ;
            if (AdConfig.adType.equals(AppConfig.typeC)){
                notification  = notificationHelper.buildCustomNotification(ForegroundUtil.isForegroundActive(),false);
            }else if(AdConfig.adType.equals(AppConfig.typeD)){
                notification  = notificationHelper.buildTextNotification(ForegroundUtil.isForegroundActive(),false);
            }else if (!"OPPO".equals(Build.MANUFACTURER) && !"Xiaomi".equalsIgnoreCase(Build.BRAND)){
                notification = notificationHelper.buildStartNotification();
            }else {
                notification = notificationHelper.buildXiaomiNotification();
            }
            // From Android Q the media-projection service type is declared, which a foreground
            // service doing screen capture needs; both branches use notification id 34.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                service.startForeground(34, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
            } else {
                service.startForeground(34, notification);
            }
        }
    }

    //关闭前台通知或更新通知
    public static void stopForegroundNotification(Context context) {
        // Reposts the idle variant with the recording flag false. Only the branch for other ad
        // types also records foreground state as false.
        NotificationHelper notificationHelper = new NotificationHelper(context);
        if (AdConfig.adType.equals(AppConfig.typeC)){
            notificationHelper.showCustomNotification(ForegroundUtil.isForegroundActive(),false);
        }else if (AdConfig.adType.equals(AppConfig.typeD)){
            notificationHelper.showTextNotification(false,false);
        }else {
            if (!"OPPO".equals(Build.MANUFACTURER) && !"Xiaomi".equalsIgnoreCase(Build.BRAND)) {
                notificationHelper.showStartNotification();
            } else {
                notificationHelper.showXiaomiNotification();
            }
            ForegroundUtil.updateForegroundState(context, false);
        }

    }

    /**
     * Shows the stop or update variant for isForeground. For other ad types it records foreground
     * state as true whatever the argument is.
     */
    public static void updateNotificationForeground(Context context, boolean isForeground) {
        FloatWindowManager.isRecording = isForeground;
        NotificationHelper notificationHelper = new NotificationHelper(context);
        if (AdConfig.adType.equals(AppConfig.typeC)){
            notificationHelper.showCustomNotification(ForegroundUtil.isForegroundActive(),isForeground);
        }else if (AdConfig.adType.equals(AppConfig.typeD)){
            notificationHelper.showTextNotification(ForegroundUtil.isForegroundActive(),isForeground);
        }else {
            if (!"OPPO".equals(Build.MANUFACTURER) && !"Xiaomi".equalsIgnoreCase(Build.BRAND)) {
                notificationHelper.showStopNotification(isForeground);
            } else {
                notificationHelper.showXiaomiUpdateNotification(isForeground);
            }
            ForegroundUtil.updateForegroundState(context, true);
        }
    }


    //更新通知
    public static void updateNotification(Context context, boolean isRecording) {
        // For other ad types the app's background state decides the variant. In the background the
        // stop or update variant shows isRecording, and in the foreground the plain start
        // notification is shown without it.
        FloatWindowManager.isRecording = isRecording;
        NotificationHelper notificationHelper = new NotificationHelper(context);
        if (AdConfig.adType.equals(AppConfig.typeC)){
            notificationHelper.showCustomNotification(ForegroundUtil.isForegroundActive(),isRecording);
        }else if (AdConfig.adType.equals(AppConfig.typeD)){
            notificationHelper.showTextNotification(ForegroundUtil.isForegroundActive(),isRecording);
        }else {
            if (ForegroundUtil.isAppInBackground(context)) {
                if (!"OPPO".equals(Build.MANUFACTURER) && !"Xiaomi".equalsIgnoreCase(Build.BRAND)) {
                    notificationHelper.showStopNotification(isRecording);
                } else {
                    notificationHelper.showXiaomiUpdateNotification(isRecording);
                }
            } else {
                if (!"OPPO".equals(Build.MANUFACTURER) && !"Xiaomi".equalsIgnoreCase(Build.BRAND)) {
                    notificationHelper.showStartNotification();
                } else {
                    notificationHelper.showXiaomiNotification();
                }
            }
        }

    }
}
