package com.obsavel.videoeditor.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

/**
 * Started when the user clicks a native ad: reports the click (an incentive ad separately) and
 * stops. It grants nothing.
 */
public class AdsService extends Service {
    private static final String TAG = "AdsService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean incentive = intent != null && intent.getBooleanExtra("isIncentiveAd", false);
        Logger.info(TAG, "ad clicked, incentive:" + incentive);
        WindowHelper.reportEvent(this, incentive ? "ADS_INCENTIVE_AD_CLICK" : "ADS_NATIVE_AD_CLICK");
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
