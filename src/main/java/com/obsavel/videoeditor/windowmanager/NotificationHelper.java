/*
 * Builds and posts the ongoing recording notification, whose custom layouts have buttons that send
 * intents to the floating-window service, the recorder service, the splash screen or the
 * background recorder activity. The constructor must run first: it creates the low-importance
 * channel and the single builder that every build method then changes. Because that builder is
 * shared, a content view set by one build call stays on later notifications unless a later call
 * replaces it. Every post uses notification id 34, so each new state replaces the one shown
 * before.
 */
package com.obsavel.videoeditor.windowmanager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.milelia.theme.ThemeManager;
import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.activity.RecorderSplashActivity;

import app.prefs2.AppConfig;

import ads.AdConfig;

import logging.Logger;

public class NotificationHelper {

    /**
     * Fetched once in initialize and used by every post.
     */
    NotificationManager notificationManager;
    /**
     * One builder for the object's whole life; each build method changes its custom views and
     * builds from it, so earlier settings carry into later notifications.
     */
    private androidx.core.app.NotificationCompat.Builder builder;
    private Context context;

    public NotificationHelper(Context context) {
        this.context = context;
        initialize();
    }

    /**
     * The channel id created here must match the one given to the builder, or the notifications
     * would have no channel on Android 8.0 and later.
     */
    private void initialize() {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance and a null sound keep updates to the ongoing notification silent.
            // Creating a channel whose id already exists does not reset its importance.
            NotificationChannel        notificationChannel = new NotificationChannel("record_channel_id_2", "record channel", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription("record notification");
            notificationChannel.setSound(null, null);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        builder = new androidx.core.app.NotificationCompat.Builder(context.getApplicationContext(), "record_channel_id_2");
        // For any flavor other than these three, no title, icon or ongoing flag is set here.
        if (AdConfig.flavor.equals(AppConfig.FLAVOR_BASIC)) {
            // The app name inside the start-recording text is swapped before it is used as the
            // title; the same swap is done in the text and start builds.
            String contentText = context.getString(R.string.string_notification_start_recording).replace("V Recorder", "Master Recorder");
            showBuilderNotification(contentText, R.mipmap.ic_launcher_white);
        } else if (AdConfig.flavor.equals(AppConfig.FLAVOR_APP_NAME)) {
            showBuilderNotification(context.getString(R.string.app_name), R.mipmap.ic_launcher_white);
        } else if (AdConfig.flavor.equals(AppConfig.FLAVOR_RECORDER)) {
            String contentText = context.getString(R.string.string_notification_start_recording).replace("V Recorder", "Master Recorder");
            showBuilderNotification(contentText, R.mipmap.ic_launcher_white);
        }
    }

    /**
     * Tapping this sends FloatWindowService an intent with the boolean extra video_exit set to
     * true.
     */
    private PendingIntent createExitIntent() {
        Intent             exitIntent = new Intent(context, FloatWindowService.class);
        exitIntent.putExtra("video_exit", true);
        int flag = 0;
        // Android 12 and later require every PendingIntent to state its mutability, so the
        // immutable flag is added only there. Each create method below repeats this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag = PendingIntent.FLAG_IMMUTABLE;
        }
        // Request code 0 does not clash with createStopIntent, which also uses 0, because the two
        // intents target different services.
        return PendingIntent.getService(context, 0, exitIntent, PendingIntent.FLAG_UPDATE_CURRENT | flag);
    }

    /**
     * The request code is the only thing that tells the two splash intents apart: code 0 for the
     * main area and code 2 for the tools area. With equal codes they would resolve to a single
     * PendingIntent.
     */
    private PendingIntent createSplashIntent(int requestCode) {
        Intent             splashIntent = new Intent(context, RecorderSplashActivity.class);
        splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int flag = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag = PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getActivity(context, requestCode, splashIntent, PendingIntent.FLAG_UPDATE_CURRENT | flag);
    }

    private PendingIntent createPauseIntent(boolean isRecording) {
        Intent             pauseIntent = new Intent(context, FloatWindowService.class);
        // The extra holds the opposite of isRecording: true while paused, false while recording.
        pauseIntent.putExtra("pauseState", !isRecording);
        int flag = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag = PendingIntent.FLAG_IMMUTABLE;
        }
        // FLAG_UPDATE_CURRENT replaces the extras of an existing intent with request code 288, so
        // every button already holding it sends the newest pauseState.
        return PendingIntent.getService(context, 288, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT | flag);
    }

    private PendingIntent createBackgroundIntent() {
        // Opens StartRecorderBackgroundActivity in a new task, since the notification is not
        // started from an activity.
        Intent             backgroundIntent = new Intent(context, StartRecorderBackgroundActivity.class);
        backgroundIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int flag = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag = PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getActivity(context, 0, backgroundIntent, PendingIntent.FLAG_UPDATE_CURRENT | flag);
    }

    private PendingIntent createStopIntent() {
        Intent             serviceIntent = new Intent(context, StartRecorderService.class);
        // StartRecorderService gets the action extra "notifStop".
        serviceIntent.putExtra("action", "notifStop");
        int flag = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag = PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getService(context, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT | flag);
    }

    /**
     * Only the basic, app-name and recorder flavors get these settings. For other flavors the
     * builder stays as it was created.
     */
    private void showBuilderNotification(String contentText, int iconRes) {
        if (AdConfig.flavor.equals(AppConfig.FLAVOR_APP_NAME) || AdConfig.flavor.equals(AppConfig.FLAVOR_BASIC)) {
            builder.setOngoing(true)
                    .setContentTitle(contentText)
                    .setSmallIcon(iconRes)
                    .setCategory(Notification.CATEGORY_EVENT)
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .setWhen(System.currentTimeMillis());
        } else if (AdConfig.flavor.equals(AppConfig.FLAVOR_RECORDER)) {
            builder.setOngoing(true)
                    .setContentTitle(contentText)
                    .setSmallIcon(iconRes)
                    .setCategory(Notification.CATEGORY_EVENT)
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .setWhen(System.currentTimeMillis());
        }
    }

        /**
         * Attaches the splash and pause clicks to the given views and posts right away with id 34.
         * The pause intent gets the caller's flag as isRecording, so buildStopNotification(true)
         * sends pauseState false.
         */
        private void postNotification (boolean isRecording, RemoteViews remoteViews){
            remoteViews.setOnClickPendingIntent(R.id.mainPagerLayout, createSplashIntent(0));
            remoteViews.setOnClickPendingIntent(R.id.toolsLayout, createSplashIntent(2));
            remoteViews.setOnClickPendingIntent(R.id.videoPauseLayout, createPauseIntent(isRecording));

            notificationManager.notify(
                    34, builder.build());
        }

        /**
         * The three buttons change with isPause. When false they show the record, home and exit
         * icons and open the background recorder, the splash screen (code 0) and exit. When true
         * the first shows ic_notice_start if recording or ic_notice_pause if not and toggles
         * pause, while the others stop the recording and open the splash screen with code 2.
         */
        public Notification buildCustomNotification ( boolean isPause, boolean isRecording){
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.layout_set_self_notification);

            int resId_play = ThemeManager.getThemeAttrResId(context, isRecording ? R.attr.ic_notice_start : R.attr.ic_notice_pause);
            // Example: isPause false gives ic_notice_record whatever isRecording is; isPause true
            // with isRecording true gives ic_notice_start.
            int startOrPauseResume_resId = !isPause ? ThemeManager.getThemeAttrResId(context, R.attr.ic_notice_record) : resId_play;
            remoteViews.setImageViewResource(R.id.startOrPauseResume, startOrPauseResume_resId);

            int homeOrStop_resId = ThemeManager.getThemeAttrResId(context, isPause ? R.attr.ic_notice_stop : R.attr.ic_notice_home);
            remoteViews.setImageViewResource(R.id.homeOrStop, homeOrStop_resId);

            int exitAppOrTool_resId = ThemeManager.getThemeAttrResId(context, isPause ? R.attr.ic_notice_tools : R.attr.ic_notice_exit);
            remoteViews.setImageViewResource(R.id.exitAppOrTool, exitAppOrTool_resId);

            // RemoteViews cannot take a view object, so the themed background is applied by naming
            // the view's setBackgroundResource method.
            remoteViews.setInt(R.id.ll_notification_content, "setBackgroundResource", ThemeManager.getThemeAttrResId(context, R.attr.bg_notice_content));

            remoteViews.setOnClickPendingIntent(R.id.startOrPauseResume, isPause ? createPauseIntent(isRecording) : createBackgroundIntent());
            remoteViews.setOnClickPendingIntent(R.id.homeOrStop, isPause ? createStopIntent() : createSplashIntent(0));
            remoteViews.setOnClickPendingIntent(R.id.exitAppOrTool, isPause ? createSplashIntent(2) : createExitIntent());

            // The same views serve as both the collapsed and the expanded layout.
            builder.setCustomContentView(remoteViews);
            builder.setCustomBigContentView(remoteViews);

            return builder.build();
        }

        /**
         * Fills the same layout as buildCustomNotification, adding themed title, description and
         * button texts, and sets only the expanded view, so the collapsed view is whatever an
         * earlier build left on the shared builder.
         */
        public Notification buildTextNotification ( boolean isPause, boolean isRecording){
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.layout_set_self_notification);

            int resId_play = ThemeManager.getThemeAttrResId(context, isRecording ? R.attr.ic_notice_start : R.attr.ic_notice_pause);
            int startOrPauseResume_resId = !isPause ? ThemeManager.getThemeAttrResId(context, R.attr.ic_notice_record) : resId_play;
            remoteViews.setImageViewResource(R.id.startOrPauseResume, startOrPauseResume_resId);

            int homeOrStop_resId = ThemeManager.getThemeAttrResId(context, isPause ? R.attr.ic_notice_stop : R.attr.ic_notice_home);
            remoteViews.setImageViewResource(R.id.homeOrStop, homeOrStop_resId);

            int exitAppOrTool_resId = ThemeManager.getThemeAttrResId(context, isPause ? R.attr.ic_notice_tools : R.attr.ic_notice_exit);
            remoteViews.setImageViewResource(R.id.exitAppOrTool, exitAppOrTool_resId);

            // isPause picks the stop-recording text, otherwise the start-recording text with the
            // app name swapped.
            String recordVideoTitle = context.getString(isPause ? R.string.string_notification_stop_recording : R.string.string_notification_start_recording).replace("V Recorder", "Master Recorder");
            // null means no theme color. A failed lookup is logged and the layout's own text color
            // stays.
            Integer color = null;
            try {
                color = ContextCompat.getColor(context, ThemeManager.getThemeAttrResId(context, R.attr.notice_title));
            } catch (Exception e) {
                Logger.logException(e);
            }
            if (color != null) {
                remoteViews.setTextColor(R.id.tv_record_video_title, color);
            }
            remoteViews.setTextViewText(R.id.tv_record_video_title, recordVideoTitle);

            // A failed color lookup here, or for the button color below, works the same way as for
            // the title: it is logged and the layout's color stays.
            String recordVideoTap = context.getString(isPause ? R.string.string_notification_stop_tap : R.string.string_notification_start_tap);
            color = null;
            try {
                color = ContextCompat.getColor(context, ThemeManager.getThemeAttrResId(context, R.attr.notice_des));
            } catch (Exception e) {
                Logger.logException(e);
            }
            if (color != null) {
                remoteViews.setTextColor(R.id.tv_record_video_content, color);
            }
            remoteViews.setTextViewText(R.id.tv_record_video_content, recordVideoTap);

            remoteViews.setInt(R.id.rl_notification_content, "setBackgroundResource", ThemeManager.getThemeAttrResId(context, R.attr.bg_notice_content));

            remoteViews.setInt(R.id.rl_notification_body, "setBackgroundResource", ThemeManager.getThemeAttrResId(context, R.attr.bg_notice_body));

            // Example labels: isPause false gives record, home, exit; isPause true with
            // isRecording false gives stop, the pause-state text, stop, tools.
            String string_left = context.getString(isPause ? R.string.string_stop_text : R.string.string_record_text);

            int text_resId = isRecording ? R.string.guide_start : R.string.material_pause_state;
            // isRecording matters only while paused; when not paused the center label is always
            // the record text.
            String string_center = context.getString(!isPause ? R.string.string_record_text : text_resId);

            String string_right = context.getString(!isPause ? R.string.stirng_home_text : R.string.string_stop_text);

            String string_rightMost = context.getString(isPause ? R.string.tools : R.string.string_exit_text);


            remoteViews.setTextViewText(R.id.recordBtn, string_left);

            color = null;
            try {
                color = ContextCompat.getColor(context, ThemeManager.getThemeAttrResId(context, R.attr.notice_btn));
            } catch (Exception e) {
                Logger.logException(e);
            }
            if (color != null) {
                // The one button color is applied to all three button labels.
                remoteViews.setTextColor(R.id.tv_notification_start_pause_resume, color);
                remoteViews.setTextColor(R.id.tv_notification_home_stop, color);
                remoteViews.setTextColor(R.id.tv_notification_exit_tool, color);
            }
            remoteViews.setTextViewText(R.id.tv_notification_start_pause_resume, string_center);
            remoteViews.setTextViewText(R.id.tv_notification_home_stop, string_right);
            remoteViews.setTextViewText(R.id.tv_notification_exit_tool, string_rightMost);


            remoteViews.setOnClickPendingIntent(R.id.ll_video_record_start, isPause ? createPauseIntent(isRecording) : createBackgroundIntent());
            remoteViews.setOnClickPendingIntent(R.id.ll_video_main_pager, isPause ? createStopIntent() : createSplashIntent(0));
            remoteViews.setOnClickPendingIntent(R.id.ll_video_exit, isPause ? createSplashIntent(2) : createExitIntent());

            // A tap on the content area stops recording while paused and starts the background
            // recorder otherwise.
            remoteViews.setOnClickPendingIntent(R.id.rl_notification_content, isPause ? createStopIntent() : createBackgroundIntent());

            builder.setCustomBigContentView(remoteViews);

            return builder.build();
        }

        /**
         * Sets only titles and clicks and no theme resources or icons. The main, start and exit
         * clicks are added after the expanded view is set, and the builder keeps that same
         * RemoteViews, so build() still includes them.
         */
        public Notification buildStartNotification () {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.layout_set_self_notification);
            remoteViews.setTextViewText(
                    R.id.tv_record_video_title, context.getString(R.string.string_notification_start_recording).replace("V Recorder", "Master Recorder"));
            remoteViews.setTextViewText(
                    R.id.tv_record_video_content, context.getString(R.string.string_notification_start_tap));
            builder.setCustomBigContentView(remoteViews);

            remoteViews.setOnClickPendingIntent(R.id.ll_video_main_pager, createSplashIntent(0));
            PendingIntent pendingIntentC = createBackgroundIntent();
            remoteViews.setOnClickPendingIntent(R.id.ll_video_record_start, pendingIntentC);
            // Both start areas share one PendingIntent.
            remoteViews.setOnClickPendingIntent(R.id.ll_record_start_video, pendingIntentC);
            remoteViews.setOnClickPendingIntent(R.id.ll_video_exit, createExitIntent());

            return builder.build();
        }


        /**
         * Uses the update layout. isPause true shows the start icon with its label, false shows
         * the pause icon with the pause-state label.
         */
        public Notification buildStopNotification ( boolean isPause){
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.layout_set_self_update_notification);
            remoteViews.setTextViewText(
                    R.id.tv_record_video_title, context.getString(R.string.string_notification_stop_recording));
            remoteViews.setTextViewText(
                    R.id.tv_record_video_content, context.getString(R.string.string_notification_stop_tap));

            remoteViews.setImageViewResource(R.id.notificationPauseIv,
                    isPause ? R.drawable.notification_ic_start : R.drawable.notification_ic_pause);
            remoteViews.setTextViewText(R.id.notificationPauseTv, context.getString(
                    isPause ? R.string.start_make_video_editorchoose : R.string.material_pause_state));

            builder.setCustomBigContentView(remoteViews);

            remoteViews.setOnClickPendingIntent(R.id.rl_video_record_stop, createStopIntent());
            // This posts the notification once from inside the build; the show method posts it a
            // second time with the same id.
            postNotification(isPause, remoteViews);
            return builder.build();
        }
        /**
         * Sets only the collapsed view with the Xiaomi layout, leaving any expanded view from an
         * earlier build on the builder.
         */
        public Notification buildXiaomiNotification () {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.layout_xiaomi_self_notification);
            builder.setCustomContentView(remoteViews);

            remoteViews.setOnClickPendingIntent(R.id.ll_video_record_main, createSplashIntent(0));
            remoteViews.setOnClickPendingIntent(R.id.ll_video_record_start, createBackgroundIntent());
            remoteViews.setOnClickPendingIntent(R.id.ll_video_record_exit, createExitIntent());

            return builder.build();
        }
        public Notification buildXiaomiUpdateNotification ( boolean isPause){
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.layout_xiaomi_self_update_notification);
            // The themed icon set next replaces this drawable on the same view.
            remoteViews.setImageViewResource(R.id.notificationPauseIv,
                    isPause ? R.drawable.notification_ic_start : R.drawable.notification_ic_pause);

            // Example: isPause true gives ic_notice_start, false gives ic_notice_pause.
            int resId_play = ThemeManager.getThemeAttrResId(context, isPause ? R.attr.ic_notice_start : R.attr.ic_notice_pause);
            remoteViews.setImageViewResource(R.id.notificationPauseIv, resId_play);

            int resId_home = ThemeManager.getThemeAttrResId(context, R.attr.ic_notice_home);
            remoteViews.setImageViewResource(R.id.iv_notice_home, resId_home);

            int resId_tool = ThemeManager.getThemeAttrResId(context, R.attr.ic_notice_tools);
            remoteViews.setImageViewResource(R.id.iv_notice_tool, resId_tool);

            int resId_stop = ThemeManager.getThemeAttrResId(context, R.attr.ic_notice_stop);
            remoteViews.setImageViewResource(R.id.iv_video_record_stop, resId_stop);

            remoteViews.setInt(R.id.rl_notification_content, "setBackgroundResource", ThemeManager.getThemeAttrResId(context, R.attr.bg_notice_content));


            // The notification posted here is built before the stop click below is added; the
            // returned notification, built afterward, includes it.
            postNotification(isPause, remoteViews);
            builder.setCustomBigContentView(remoteViews);

            remoteViews.setOnClickPendingIntent(R.id.ll_video_record_stop, createStopIntent());
            return builder.build();
        }
        /**
         * Each show method builds one variant and posts it with id 34, replacing whichever variant
         * was shown before.
         */
        public void showCustomNotification ( boolean isPause, boolean isRecording){
            Notification notification = buildCustomNotification(isPause, isRecording);
            notificationManager.notify(34, notification);
        }

        public void showTextNotification ( boolean isPause, boolean isRecording){
            Notification notification = buildTextNotification(isPause, isRecording);
            notificationManager.notify(34, notification);
        }

        public void showStartNotification () {
            Notification notification = buildStartNotification();
            notificationManager.notify(34, notification);
        }

        public void showStopNotification ( boolean isPause){
            Notification notification = buildStopNotification(isPause);
            notificationManager.notify(34, notification);
        }
        public void showXiaomiNotification () {
            Notification notification = buildXiaomiNotification();
            notificationManager.notify(34, notification);
        }
        public void showXiaomiUpdateNotification ( boolean isPause){
            Notification notification = buildXiaomiUpdateNotification(isPause);
            notificationManager.notify(34, notification);
        }

    }
