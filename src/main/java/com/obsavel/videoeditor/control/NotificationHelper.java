/*
 * Shows and updates one low-importance export progress notification. showDownloadNotification must
 * run first, because it stores the context, NotificationManager and builder in static fields.
 * updateProgress and cancelNotification reuse those fields, so calling them earlier throws a
 * NullPointerException. A second show call replaces the shared builder, and later updates for any
 * id are built from it.
 */
package com.obsavel.videoeditor.control;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.tool.Logger;

import app.audiomix.FileManager;
import app.util.FileWriterUtil;

//使用
//1、调用 showDownloadNotification 即可进行通知栏的展示。
//2、调用 updateProgress 进行进度的更新。
//3、调用 cancelNotification 通知栏消失。

public class NotificationHelper {

    private static NotificationManager notificationManager;

    private static androidx.core.app.NotificationCompat.Builder builder;

    private static Context appContext;

    public NotificationHelper() {

    }

    public static void cancelNotification(int id) {
        notificationManager.cancel(id);

    }

    public static void showDownloadNotification(String appName, int id, Context context) {
        appContext = context;

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // 记录调用者的文件名、行号和方法名
        if (FileManager.isAvailable()) {
            FileWriterUtil.getInstance().writeToSharedFile("notification.txt",
                    Thread.currentThread().getStackTrace()[2].getFileName()+","+
                            Thread.currentThread().getStackTrace()[2].getLineNumber() +","+
                            Thread.currentThread().getStackTrace()[2].getMethodName());
        }

        // Notification channels exist only from API 26, where a notification posted to a missing
        // channel is not shown. Below that level the channel ID given to the builder is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("download_channel", "download channel", NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("download notification");
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
        }

        Logger.info("cxs", "class name = " + String.valueOf(context.getClass()));

        // Tapping the notification relaunches the caller's own class as MAIN/LAUNCHER, with the id
        // carried as a string extra.
        final Intent intent = new Intent(appContext, context.getClass());
        intent.setData(Uri.parse("package:"));
        intent.putExtra("app_id", "" + id);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);


        int flag;
        // From API 31 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        // Using id as the request code keeps one PendingIntent per notification id.
        // FLAG_UPDATE_CURRENT refreshes its extras when it is reused.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, flag);

        builder = new androidx.core.app.NotificationCompat.Builder(context, "download_channel")
                .setContentIntent(pendingIntent)
                .setContentTitle(appName)
                .setContentText(context.getResources().getString(R.string.export_output_init))
                .setProgress(100, 0, false)
                .setSmallIcon(R.drawable.main_title_save)
                .setAutoCancel(true)
                .setDefaults(2);

        notificationManager.notify(id, builder.build());
    }


    public static void updateProgress(String appName, int id, int progress) {

        // Values of 100 or more switch to the success text and are clamped to 100. A value of -1
        // switches to the failure text and empties the bar. Anything else is drawn as given: 150
        // shows a full bar, 37 shows 37 of 100.
        if (progress >= 100) {
            String text = appContext.getResources().getString(R.string.export_output_success);
            builder.setContentText(text);
            progress = 100;
        } else if (progress == -1) {
            String text = appContext.getResources().getString(R.string.export_output_faild);
            builder.setContentText(text);
            progress=0;
        }
        Logger.info("cxs", "progress update=" + progress);
        builder.setProgress(100, progress, false).setContentTitle(appName);
        notificationManager.notify(id, builder.build());
    }
}
