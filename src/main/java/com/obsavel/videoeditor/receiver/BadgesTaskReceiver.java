/*
 * On each broadcast, checks whether the two badge service processes are running and starts
 * whichever is missing, then hands the same intent to BadgeManager to set the app icon badge when
 * the badge prefs allow it. Each process is found by the package name plus its own suffix. Each
 * check reports an analytics event and appends a line to the shared bgDaemon.txt file, whether the
 * process is alive or restarted. The context from onReceive is kept in a field for the private
 * helper to read.
 */
package com.obsavel.videoeditor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obsavel.videoeditor.service.BadgesService;
import com.obsavel.videoeditor.service.BadgesServiceProt;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import app.audiomix.BadgeManager;
import app.download.MaterialCache;
import app.prefs2.UserInfoPrefs;
import app.util.FileWriterUtil;

public class BadgesTaskReceiver extends BroadcastReceiver {

    /**
     * Holds the context of the latest onReceive call; checkBadgesServices reads this field instead
     * of taking a parameter.
     */
    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Must run before checkBadgesServices, which would otherwise read a null or stale context.
        this.context = context;

        // 检查并启动ServiceBadges
        checkBadgesServices();

        // Badging runs only when a nonzero first-interval time is saved and an earlier badge
        // request succeeded; a zero interval skips it even after a success.
        if (UserInfoPrefs.getAppIconFirstBadgeIntervalTime(context) != 0L && UserInfoPrefs.getAppIconBadgeRequestSuccess(context)) {
            // 设置应用角标
            BadgeManager badgeManager = new BadgeManager();
            badgeManager.onReceive(context, intent);
        }
    }

    // 判断ServiceBadges和ServiceBadgesProt是否有进程已经开启
    private void checkBadgesServices() {
        // 判断servicebadges进程是否已经开启
        if (MaterialCache.isProcessRunning(context, context.getPackageName() + ":servicebadges")) {
            // In the alive case the receiver only reports and logs; no service is started.
            WindowHelper.reportEvent(context, "BGS_BADGESTASKRECEIVER_BGS_ALIVE");
            FileWriterUtil.getInstance().writeToSharedFile("bgDaemon.txt", "BadgesTaskReceiver onReceive---> servicebadges is alive");
        } else {
            WindowHelper.reportEvent(context, "BGS_BADGESTASKRECEIVER_BGS_NO_ALIVE");
            // 如果servicebadges进程还没开启，则重启启动servicebadges
            Intent intentBadges = new Intent(context, BadgesService.class);
            // The action marks this start as coming from this receiver, so it differs from starts
            // made elsewhere.
            intentBadges.setAction("com.obsavel.videoeditor.receiver.BadgesTaskReceiver.servicebadges");
            context.startService(intentBadges);
            FileWriterUtil.getInstance().writeToSharedFile("bgDaemon.txt", "BadgesTaskReceiver onReceive---> servicebadges is not alive and restart");
        }

        // Checked on its own, so one call may start either service, both or neither.
        if (MaterialCache.isProcessRunning(context, context.getPackageName() + ":servicebadgesprot")) {
            WindowHelper.reportEvent(context, "BGS_BADGESTASKRECEIVER_BGSPROT_ALIVE");
            FileWriterUtil.getInstance().writeToSharedFile("bgDaemon.txt", "BadgesTaskReceiver onReceive---> servicebadgesprot is alive");
        } else {
            WindowHelper.reportEvent(context, "BGS_BADGESTASKRECEIVER_BGSPROT_NO_ALIVE");
            Intent intentBadgesProt = new Intent(context, BadgesServiceProt.class);
            intentBadgesProt.setAction("com.obsavel.videoeditor.receiver.BadgesTaskReceiver.servicebadgesprot");
            context.startService(intentBadgesProt);
            FileWriterUtil.getInstance().writeToSharedFile("bgDaemon.txt", "BadgesTaskReceiver onReceive---> servicebadgesprot is not alive and restart");
        }
    }
}
