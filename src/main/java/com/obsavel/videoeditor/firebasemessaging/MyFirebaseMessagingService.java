/*
 * Receives Firebase Cloud Messaging messages, reports their arrival, and shows them as a custom
 * notification. onMessageReceived builds two intents that carry the message: a tap intent that
 * opens MainPagerActivity with uActionType 1, and a dismiss intent that starts
 * FireBaseOpenNotificationService with uActionType 0. showNotification wraps both intents in
 * PendingIntents and fills a RemoteViews layout with the title, the body and the current time. It
 * adds sound and lights only during daytime hours, and no more than once a second. A notification
 * is shown only when the message has a notification payload.
 */
package com.obsavel.videoeditor.firebasemessaging;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.windowmanager.MainPagerActivity;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import app.audiomix.FileManager;
import app.util.FileWriterUtil;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private Context context;
    /**
     * Holds the time of the last notification that got sound and lights. It is shared across calls
     * on this service instance.
     */
    private long lastNotifyTime = 0;

    /**
     * 弹出通知
     */
    public void showNotification(Intent intentClick, Intent intentIgnore, String title, String contentTxt) {
        // A null body becomes an empty text, and an empty title falls back to the app name.
        if (contentTxt == null) {
            contentTxt = "";
        }
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.app_name);
        }
        long curTime = System.currentTimeMillis();
        Context context = getApplicationContext();
        intentClick.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int pendingIntentFlags;
        // From Android 12 on, a PendingIntent must declare whether it can be changed, so
        // FLAG_IMMUTABLE is added there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        // The tap starts the activity itself: Android 12 and later block an activity start from a
        // service that a notification tap started.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intentClick, pendingIntentFlags);

        intentIgnore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentIgnore.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        int pendingIntentFlagsForDelete;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntentFlagsForDelete = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            pendingIntentFlagsForDelete = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        // The request codes differ, 0 for the tap and 1 for the dismiss, so the two PendingIntents
        // are distinct. FLAG_UPDATE_CURRENT refreshes their extras on each message.
        PendingIntent deleteIntent = PendingIntent.getService(context, 1, intentIgnore, pendingIntentFlagsForDelete);

        RemoteViews customRemoteView = new RemoteViews(context.getPackageName(), R.layout.layout_push_notify_view);
        customRemoteView.setTextViewText(R.id.tv_push_notify_title, title);
        customRemoteView.setTextViewText(R.id.tv_push_notify_content, contentTxt);
        // The shown time is the local time when the notification is built, in 24-hour form.
        customRemoteView.setTextViewText(R.id.tv_push_notify_time, new SimpleDateFormat("HH:mm").format(Calendar.getInstance().getTime()));
        Notification notification = new Notification();
        notification.contentView = customRemoteView;
        notification.tickerText = title;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notification.icon = R.mipmap.ic_launcher_white;
        } else {
            notification.icon = R.mipmap.ic_launcher;
        }
        notification.contentIntent = contentIntent;
        notification.deleteIntent = deleteIntent;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        int curHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The hour check is inclusive, so sound and lights are allowed from 9:00 through 20:59.
        if (curHour >= 9 && curHour <= 20) {
            // Within the allowed hours, a notification less than one second after the last one
            // with sound stays silent, and the last-notify time is not moved forward.
            if (curTime - lastNotifyTime > 1000) {
                //只在早上9点到20点之间播放声音和提示灯
                lastNotifyTime = curTime;
                notification.defaults |= Notification.DEFAULT_SOUND;
                notification.defaults |= Notification.DEFAULT_LIGHTS;
            }
        }
        NotificationManager barmanager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "fcm_push";
            // From Android 8 on, a notification needs a channel. Creating the fcm_push channel
            // again with the same id does not add a second channel.
            barmanager.createNotificationChannel(new NotificationChannel(channelId, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            // The Notification built above is turned back into a builder so the channel id and
            // custom view can be set on it.
            notification = Notification.Builder.recoverBuilder(context, notification).setChannelId(channelId).setCustomContentView(customRemoteView).build();
        }
        if (FileManager.isAvailable()) {
            // Writes the file, line and method of one stack frame to notification.txt, but only
            // when FileManager reports that it is available.
            FileWriterUtil.getInstance().writeToSharedFile("notification.txt", Thread.currentThread().getStackTrace()[2].getFileName() + "," + Thread.currentThread().getStackTrace()[2].getLineNumber() + "," + Thread.currentThread().getStackTrace()[2].getMethodName());
        }
        // Every message uses the fixed id 1010, so each new notification replaces the previous
        // one.
        barmanager.notify(1010, notification);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    /**
     * 接收消息监听
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.debug("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());
        if (FileManager.isAvailable()) {
            FileWriterUtil.getInstance().writeToSharedFile("notification.txt", Thread.currentThread().getStackTrace()[2].getFileName() + "," + Thread.currentThread().getStackTrace()[2].getLineNumber() + "," + Thread.currentThread().getStackTrace()[2].getMethodName() + " \n" + remoteMessage.getFrom());
        }
        // The data payload is only logged here and is not used for display.
        if (remoteMessage.getData().size() > 0) {
            Logger.debug("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
        }
        WindowHelper.reportEventWithValue(context, "NEWPUSH_FCM_MSG_ARRIVE", "前台");
        // Dismissing the notification starts the service with action 0, which reports that the
        // message was ignored.
        Intent uIntent = new Intent(context, FireBaseOpenNotificationService.class);
        uIntent.putExtra("uActionType", 0);
        uIntent.putExtra("uMessage", remoteMessage);
        Intent clickIntent = new Intent(context, MainPagerActivity.class);
        clickIntent.putExtra("uActionType", 1);
        clickIntent.putExtra("uMessage", remoteMessage);
        // A data-only message is reported as arrived, but nothing is shown and no show event is
        // sent.
        if (remoteMessage.getNotification() != null) {
            if (Tools.isDebuggable(VideoEditorApplication.getInstance())) {
                Logger.debug("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
            }
            showNotification(clickIntent, uIntent, remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
            WindowHelper.reportEventWithValue(context, "NEWPUSH_FCM_MSG_SHOW", "前台");
        }
    }

}
