/*
 * Receives a broadcast with a "pauseState" boolean, posts event 201 when it is true or 200
 * otherwise, each with the value true, to the EventBus, then updates the foreground notification
 * to match. A missing extra counts as false.
 */
package com.obsavel.videoeditor.windowmanager;

import event.EventBus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PauseStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            boolean pauseState = intent.getBooleanExtra("pauseState", false);
            if (pauseState) {
                EventBus.getInstance().post(201, true);
            } else {
                EventBus.getInstance().post(200, true);
            }
            ForegroundNotifier.updateNotificationForeground(context, pauseState);
        }
    }
}
