/*
 * Reports an analytics event each time this broadcast arrives, with no other effect.
 */
package com.obsavel.videoeditor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obsavel.videoeditor.windowmanager.WindowHelper;

public class LocalPushDeleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        WindowHelper.reportEvent(context, "NEWPUSH_LOCAL_MSG_IGNORE");
    }
}
