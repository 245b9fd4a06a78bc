/*
 * Handles system broadcasts by logging them, reporting analytics, and starting BadgesService when
 * it is not already running. Boot-completed and user-present are told apart only to pick which
 * extra events to report. Any other action still goes through the running check and may start the
 * service, but gets no action-specific event. The action that woke the receiver is forwarded on
 * the service start intent.
 */
package com.obsavel.videoeditor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.service.BadgesService;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import app.util.FileWriterUtil;

public class BootCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        FileWriterUtil.getInstance().writeToSharedFile("bgDaemon.txt", "BootCompleteReceiver onReceived~ " + intent.getAction());
        WindowHelper.reportEvent(context, "BGS_RECEIVE_SYS_BROADCAST");
        // Only these two actions get a specific event; any other action is reported with just the
        // general one above.
        if (Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(intent.getAction())) {
            WindowHelper.reportEvent(context, "BGS_RECEIVE_SYS_BROADCAST_BOOT_COMPLETED");
        } else if (Intent.ACTION_USER_PRESENT.equalsIgnoreCase(intent.getAction())) {
            WindowHelper.reportEvent(context, "BGS_RECEIVE_SYS_BROADCAST_USER_PRESENT");
        }

        // Looks the service up by class name, unlike the badge task receiver, which checks by
        // process name.
        if (!VideoEditorApplication.isServiceRunning(context, BadgesService.class.getName())) {
            // 启动ServiceBadges
            Intent intentBadges = new Intent(context, BadgesService.class);
            // Forwards the triggering action instead of a fixed one, so the service can see which
            // broadcast started it.
            intentBadges.setAction(intent.getAction());
            context.startService(intentBadges);

            // The restart path reports a general event plus an action-specific one, in the same
            // shape as the not-restart branch below.
            WindowHelper.reportEvent(context, "BGS_RESTART_BADGE_SERVICE");
            if (Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(intent.getAction())) {
                WindowHelper.reportEvent(context, "BGS_RECEIVE_SYS_BROADCAST_BOOT_COMPLETED_RESTART");
            } else if (Intent.ACTION_USER_PRESENT.equalsIgnoreCase(intent.getAction())) {
                WindowHelper.reportEvent(context, "BGS_RECEIVE_SYS_BROADCAST_USER_PRESENT_RESTART");
            }

            Logger.info("BootCompleteReceiver", "BootCompleteReceiver ---> BadgesService is starting！");
            // The raw action is appended so the shared file shows which broadcast caused the
            // start.
            FileWriterUtil.getInstance().writeToSharedFile("bgDaemon.txt", "BootCompleteReceiver ---> BadgesService is starting！" + intent.getAction());
        } else {
            // The service is already running, so nothing is started; only events and log lines
            // record the broadcast.
            WindowHelper.reportEvent(context, "BGS_NOT_RESTART_BADGE_SERVICE");
            if (Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(intent.getAction())) {
                WindowHelper.reportEvent(context, "BGS_RECEIVE_SYS_BROADCAST_BOOT_COMPLETED_NOT_RESTART");
            } else if (Intent.ACTION_USER_PRESENT.equalsIgnoreCase(intent.getAction())) {
                WindowHelper.reportEvent(context, "BGS_RECEIVE_SYS_BROADCAST_USER_PRESENT_NOT_RESTART");
            }

            Logger.info("BootCompleteReceiver", "BootCompleteReceiver ---> BadgesService has started！");
            FileWriterUtil.getInstance().writeToSharedFile("bgDaemon.txt", "BootCompleteReceiver ---> BadgesService has started！" + intent.getAction());
        }
    }
}
