/*
 * Shows export progress in a single low-priority notification whose tap opens an activity of this
 * app. The constructor obtains the NotificationManager and then builds a ChannelNotifier, which
 * creates the channel and one reusable builder. sendExportNotification forwards each update to it
 * under a fixed id, so the same notification is updated in place. Video-merge updates are handed
 * to ForegroundNotifier instead.
 */
package app.audiomix;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.bean.ExportNotifyBean;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.windowmanager.FloatWindowManager;
import com.obsavel.videoeditor.windowmanager.ForegroundNotifier;

import app.export.ExportConfig;
import app.util.FileWriterUtil;

public class ExportNotifier {
    private ChannelNotifier notifyHelper = null;
    /**
     * Read by the inner ChannelNotifier, so it must be set before that class is constructed.
     */
    private NotificationManager notificationManager;


    public ExportNotifier(Context context) {
        // When FileManager reports storage available, this appends the caller's file, line and
        // method to notification.txt. Index 2 of the stack trace is the frame that called this
        // constructor.
        if (notificationManager == null) {
            notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (FileManager.isAvailable())
                FileWriterUtil.getInstance().
                        writeToSharedFile("notification.txt", Thread.currentThread()
                                .getStackTrace()[2].getFileName() + "," + Thread.currentThread()
                                .getStackTrace()[2].getLineNumber() + "," + Thread.currentThread()
                                .getStackTrace()[2].getMethodName());
        }
        // Created after notificationManager is set, because setupNotification registers the
        // channel through it.
        if (notifyHelper == null) {
            notifyHelper = new ChannelNotifier(context);
        }
    }

    /**
     * Does nothing while ExportConfig has notifications disabled. Id 34 is fixed, so each update
     * replaces the previous export notification.
     */
    public void sendExportNotification(ExportNotifyBean bean, boolean isVideoMergeTask) {
        if(ExportConfig.isNotificationEnabled()) {
            notifyHelper.showNotification(bean, 34, isVideoMergeTask);
        }

    }


    /**
     * 使用ChannelNotifier代表使用Channel的通知栏渠道
     */
    class ChannelNotifier {

        private Context context;
        /**
         * Reused across calls, so the title, text and intent set by one update stay on the builder
         * for the next update.
         */
        private NotificationCompat.Builder notificationBuilder;
        private String lastClassName;

        public ChannelNotifier(Context context) {
            this.context = context;
            setupNotification();
        }

        /**
         * Create the notification channel and builder for this channel, as well
         * as notification
         */
        private void setupNotification() {
            // Android版本判断为大于等于26
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 创建NotificationChannel
                NotificationChannel notificationChannel = new NotificationChannel(
                        "export_notification", "record channel",
                        NotificationManager.IMPORTANCE_LOW);
                // 配置notification channel的描述
                notificationChannel.setDescription("record notification");
                // A null sound keeps the frequent progress updates silent.
                notificationChannel.setSound(null, null);
                notificationManager.createNotificationChannel(
                        notificationChannel);
            }
            // Starts at progress 0 of 100. Auto-cancel dismisses the notification when the user
            // taps it.
            notificationBuilder = new NotificationCompat.Builder(context, "export_notification")
                    .setCategory(NotificationCompat.CATEGORY_EVENT)
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .setProgress(100, 0, false)
                    .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                    .setAutoCancel(true);
        }

        PendingIntent buildContentIntent(Context ctx, String clsName) {
            lastClassName = clsName;
            Intent intent = new Intent();
            // Names containing the package prefix are used as given; others get it prepended, so
            // "activity.X" becomes "com.obsavel.videoeditor.activity.X". The target is always
            // resolved in this app's package.
            if (clsName.contains("com.obsavel.videoeditor")) {
                intent.setComponent(new ComponentName(ctx.getPackageName(), clsName));
            } else {
                intent.setComponent(new ComponentName(ctx.getPackageName(), "com.obsavel.videoeditor." + clsName));
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // From API 31 a PendingIntent must declare its mutability, hence FLAG_IMMUTABLE. The
            // request code comes from uptime, so intents built at different moments are separate
            // PendingIntents rather than one that FLAG_UPDATE_CURRENT keeps overwriting.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                return PendingIntent.getActivity(ctx, (int) SystemClock.uptimeMillis(), intent,  PendingIntent.FLAG_UPDATE_CURRENT| PendingIntent.FLAG_IMMUTABLE);
            } else {
                return PendingIntent.getActivity(ctx, (int) SystemClock.uptimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

        }

        /**
         * A merge task ignores the bean and the id and only refreshes the foreground notification
         * with the current recording state. A null bean shows nothing.
         */
        public void showNotification(ExportNotifyBean exportNotifyBean,
                                     int notificationId, boolean isVideoMergeTask) {

            if (isVideoMergeTask) {
                ForegroundNotifier.updateNotification(context, FloatWindowManager.isRecording);
                return;
            }

            if (exportNotifyBean != null) {
                // API 21 and later use the white launcher icon; lower levels use the normal one.
                int resId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.mipmap.ic_launcher_white : R.mipmap.ic_launcher;
                // The bean's class is used whenever it is known. Otherwise the target is the
                // current context's activity, so context must be an Activity here or the cast
                // throws.
                boolean hasBeanClass = false;
                if (exportNotifyBean.clsName != null) {
                    hasBeanClass = true;
                }
                // Build the intent that opens the activity when the
                // notification is selected.
                PendingIntent notifyIntent = buildContentIntent(context,
                        hasBeanClass ? exportNotifyBean.clsName :
                                ((Activity) context).getLocalClassName());

                // At 100 the bar is removed, but the title, text and intent from the last
                // in-progress call are kept. The intent built above is not attached.
                if (exportNotifyBean.progress == 100) {
                    notificationBuilder.setProgress(0, 0, false)
                            .setSmallIcon(resId);
                } else {
                    notificationBuilder.setContentTitle(exportNotifyBean.title)
                            .setContentText(exportNotifyBean.tip)
                            .setSmallIcon(resId)
                            .setContentIntent(notifyIntent)
                            .setProgress(100, exportNotifyBean.progress, false);
                }
                Logger.info("ExportManager", "sendNotification notifyId:" + notificationId);
                // Posting under the same id replaces the earlier notification instead of adding a
                // new one.
                notificationManager.notify(notificationId, notificationBuilder.build());
            }

        }
    }

}
