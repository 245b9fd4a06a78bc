/*
 * Builds and posts one custom-layout local notification on the "login_reward" channel, or cancels
 * it. The constructor fetches the NotificationManager and then creates the inner
 * PushNotificationBuilder, which registers the channel and prepares one reusable
 * NotificationCompat.Builder. show() forwards every request to that builder under the fixed id
 * 1002. Each post fills the shared builder with a fresh RemoteViews, a tap PendingIntent wrapping
 * the caller's intent, a dismiss PendingIntent, and sound-or-vibrate defaults chosen from the
 * local hour and the time of the last loud post.
 */
package app.audiomix;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.SystemClock;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.activity.MainActivity;
import com.obsavel.videoeditor.receiver.LocalPushDeleteReceiver;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.util.Calendar;

import app.util.FileWriterUtil;

public class LoginRewardNotifier {
    private NotificationManager notificationManager = null;
    private PushNotificationBuilder builderHelper = null;
    private int instanceCount = 0;
    /**
     * Every show() posts or cancels under this one id, so a new post replaces the notification
     * already shown instead of stacking a second one.
     */
    private int notificationId = 1002;
    /**
     * Wall-clock milliseconds of the last post that got sound and lights. Because it starts at 0,
     * the first post inside the daytime hours always clears the 1000 ms gap.
     */
    private long lastShownTime = 0;

    public LoginRewardNotifier(Context context) {
        instanceCount++;

        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (FileManager.isAvailable()) {
                // Runs only when FileManager.isAvailable() is true. It writes to notification.txt
                // the file name, line number and method name of the element at index 2 of the
                // current thread's stack trace, joined by commas.
                FileWriterUtil.getInstance().writeToSharedFile("notification.txt",
                        Thread.currentThread().getStackTrace()[2].getFileName() + "," + Thread.currentThread().getStackTrace()[2].getLineNumber()
                                + "," + Thread.currentThread().getStackTrace()[2].getMethodName());
            }
        }
        // Must come after the manager is assigned: the builder's constructor calls
        // initChannelAndBuilder, which on Android 8.0 and later registers the channel through
        // notificationManager.
        if (builderHelper == null) {
            builderHelper = new PushNotificationBuilder(context);
        }
    }


    /**
     * With isCancel true, only the notification with id 1002 is removed and intent and iconBitmap
     * are ignored. Otherwise intent becomes the tap target, and a null iconBitmap falls back to
     * the launcher icon.
     */
    public void show(Intent intent, boolean isCancel, Bitmap iconBitmap) {
        builderHelper.showPushNotification(intent, notificationId, isCancel, iconBitmap);
    }

    /**
     * Inner rather than static, so it reads the outer notificationManager and lastShownTime. Its
     * builder lives as long as the notifier and is changed in place by each post.
     */
    class PushNotificationBuilder {
        private Context context = null;
        private RemoteViews remoteViews = null;
        private NotificationCompat.Builder builder = null;

        public PushNotificationBuilder(Context context) {
            this.context = context;
            initChannelAndBuilder();
        }

        /**
         * cancel Notification
         */
        private void cancelNotification(int notifyID) {
            notificationManager.cancel(notifyID);
        }

        /**
         * init Channel And Builder
         */
        private void initChannelAndBuilder(){
            NotificationCompat.Builder builder;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationChannel channel  = new NotificationChannel("login_reward",
                        "login reward channel",
                        NotificationManager.IMPORTANCE_LOW);
                channel.setDescription("login reward notification");

                channel.setSound(null,null);
                notificationManager.createNotificationChannel(channel);
            }
            builder = new NotificationCompat.Builder(context, "login_reward");
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
            builder.setPriority(NotificationCompat.PRIORITY_LOW);
            builder.setTicker(context.getResources().getString(R.string.login_rewards_title_tip));
            builder.setContentIntent(createContentIntent(context, MainActivity.class));
            builder.setAutoCancel(true);
            this.builder = builder;
        }

        /**
         *post Notification
         */
        private void postNotification(int notifyID){
            Notification mNotification = builder.build();
            notificationManager.notify(notifyID,mNotification);

        }

        PendingIntent createContentIntent(Context context,
                                          Class<?> klass) {
            Intent intent = new Intent();
            intent.setAction("continuous_login_rewards_push");
            intent.setComponent(new ComponentName(context, klass));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // The request code is uptime truncated to int, so calls in different milliseconds get
            // distinct PendingIntents instead of FLAG_UPDATE_CURRENT rewriting an earlier one.
            // FLAG_IMMUTABLE is added from Android 12 (API 31), where every PendingIntent must
            // state its mutability.
            return PendingIntent.getActivity(context, (int) SystemClock.uptimeMillis(), intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        }

        /**
         * Create and show the push notification
         */
        public void showPushNotification(Intent intent, int notifyID, boolean isCancel, Bitmap iconBitmap) {
            if (isCancel){
                cancelNotification(notifyID);
            }else {
                // Any exception while building or posting is caught and printed. show() therefore
                // never throws from this path, and no event or timestamp is recorded for a failed
                // post.
                try {
                    long currentTimeMillis = System.currentTimeMillis();
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_file_scan_notify_view);
                    if(iconBitmap != null) {
                        remoteViews.setImageViewBitmap(R.id.iv_login_rewards_notify_icon, iconBitmap);
                    }else{
                        remoteViews.setImageViewResource(R.id.iv_login_rewards_notify_icon, R.mipmap.ic_launcher);
                    }

                    remoteViews.setTextViewText(R.id.tv_login_rewards_notify_title, context.getResources().getString(R.string.file_scan_notification_title));
                    remoteViews.setTextViewText(R.id.tv_login_rewards_tip, context.getResources().getString(R.string.file_scan_notification_content));
                    builder.setTicker(context.getResources().getString(R.string.file_scan_notification_title));

                    PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) SystemClock.uptimeMillis(), intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
                    Intent notificationCloseIntent = new Intent(context, LocalPushDeleteReceiver.class);
                    // Request code 0 and the same explicit intent make every post share one delete
                    // PendingIntent, which broadcasts to LocalPushDeleteReceiver when the user
                    // dismisses the notification.
                    PendingIntent pNotificationCloseIntent = PendingIntent.getBroadcast(context, 0, notificationCloseIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);
                    builder.setContentIntent(pendingIntent)
                            .setDeleteIntent(pNotificationCloseIntent);

                    Calendar c = Calendar.getInstance();
                    int hour = c.get(Calendar.HOUR_OF_DAY);
                    // This holds only from 09:00 through 20:59 local time, and only when more than
                    // 1000 ms have passed since the last post that met this check. For example,
                    // posts at 10:00:00.000 and 10:00:00.800 are 800 ms apart, so the second one
                    // skips setDefaults(5).
                    if (hour >= 9 && hour <= 20 && (currentTimeMillis - lastShownTime > 1000)){
                        lastShownTime = currentTimeMillis;
                        builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS);
                    } else {
                        // Taken outside the window, or when the gap is 1000 ms or less.
                        // lastShownTime stays as it was, so a post at 21:15 or a quick repeat does
                        // not push the next loud post further out.
                        builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
                    }
                    builder.setContent(remoteViews);
                    postNotification(notifyID);
                    //record statistics event
                    WindowHelper.reportEvent(context, "NEWPUSH_LOCAL_MSG_SHOW");
                    // Reached only after notify() returned. It stores a fresh clock reading, which
                    // can be slightly later than the currentTimeMillis used for the gap check.
                    AppPrefs.savePreferenceLong(context,"new_local_push_msg_show_date",System.currentTimeMillis());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
}
