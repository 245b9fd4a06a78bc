/*
 * Scan listener from startScan; for types 1 and 3, meaning a new moment was saved, it triggers
 * sendNotification, while types 0 and 2 produce nothing.
 */
package com.obsavel.videoeditor.receiver;

import android.content.Context;

import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.AppPrefs;

import listener.OnScanListener;

class RecentScanCallback implements OnScanListener {
    final FileScanReceiver receiver;
    final Context context;

    RecentScanCallback(FileScanReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public void onScanFinished(Object object, String dateStr) {
        // The type is parsed from its string form, so an Integer or a numeric String works;
        // anything else throws NumberFormatException.
        int momentType = Integer.parseInt("" + object);
        Logger.info("FileScanReceiver", "getRecentAlbumImages onSuccess() dateStr:" + dateStr + " , type=" + momentType);
        if (momentType == 3 || momentType == 1) {
            String appRuningFlag = AppPrefs.getAppRunningFlag(context);
            if ("false".equals(appRuningFlag)) {
                //当app没有运行，且手机为sony平台时，在当前线程发送通知
                if (this.receiver.deviceName != null && this.receiver.deviceName.indexOf("sony") > -1) {
                    receiver.sendNotification(context, dateStr);
                } else {
                    // Moves sendNotification onto the thread that created the handler in
                    // runDailyScan.
                    this.receiver.handler.post(new MomentRunnable(this, dateStr));
                }
            } else {
                this.receiver.handler.post(new MomentRunnable(this, dateStr));
            }
        }
    }
}
