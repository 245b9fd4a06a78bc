/*
 * Thread body started by requestLiteUnlockPro: sends the device info JSON with the value 2, and
 * its UnlockProCallback reads attempt to decide whether to retry.
 */
package com.obsavel.videoeditor;

import com.obsavel.videoeditor.activity.MainActivity;
import com.obsavel.videoeditor.control.ApiClient;

class UnlockProRunnable implements Runnable {
    final VideoEditorApplication application;

    /**
     * 0 allows one retry after a failure; 1 allows none.
     */
    final int attempt;

    UnlockProRunnable(VideoEditorApplication videoEditorApplication, int i) {
        this.application = videoEditorApplication;
        this.attempt = i;
    }

    @Override
    public void run() {
        try {
            ApiClient.requestUnlockerPro(MainActivity.
                    buildDeviceInfoJson(VideoEditorApplication.appContext), 2, new UnlockProCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
