/*
 * Receives the server's answer to the lite unlock-pro request built by UnlockProRunnable. A
 * failure on attempt 0 posts UnlockProRetryThread to the application handler after 60 seconds,
 * which asks again with attempt 1; a failure then stores flag 2. A "true" answer stores flag 1,
 * writes the .lup.dat marker and shows a toast; any other answer stores 0.
 */
package com.obsavel.videoeditor;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.control.AppStartConfigFetcher;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import app.audiomix.FileManager;
import util.FileUtil;
import android.widget.Toast;

class UnlockProCallback implements AppStartConfigFetcher.RequestCallback {
    final UnlockProRunnable runnable;

    UnlockProCallback(UnlockProRunnable unlockProRunnable) {
        runnable = unlockProRunnable;
    }

    @Override
    public void onFailed(String s) {
        Logger.info("xxw", "initLiteUnlockerProHttp=" + s);
        // Only attempt 0 schedules a retry, so one request chain sends at most two requests.
        if (runnable.attempt == 0) {
            runnable.application.messageHandler.postDelayed(new UnlockProRetryThread(this), 60000L);
        } else {
            AppPrefs.setLiteUnlockerProFlag(VideoEditorApplication.appContext, 2);
            WindowHelper.onEvent(VideoEditorApplication.appContext, "LITE_UNLOCK_PRO_TIME_HTTP_FAILED");
        }
    }

    @Override
    public void onSuccess(Object obj) {
        Logger.info("xxw", "initLiteUnlockerProHttp=" + obj);
        // parseBoolean accepts only the text "true", in any letter case; an answer such as "1"
        // counts as not unlocked.
        if (Boolean.parseBoolean(obj.toString())) {
            VideoEditorApplication.liteUnlockedPro = true;
            AppPrefs.setLiteUnlockerProFlag(VideoEditorApplication.appContext, 1);
            FileUtil.writeVersion(FileManager.getDatabaseDir(VideoEditorApplication.appContext) + ".lup.dat", 1);
            // Posted so the toast and the event run on messageHandler's thread rather than the
            // callback's.
            runnable.application.messageHandler.post(new Thread() {
                @Override
                public void run() {
                    ToastUtil.showResTextWithDuration(R.string.lite_unlocker_pro_suc_info, Toast.LENGTH_SHORT);
                    WindowHelper.onEvent(VideoEditorApplication.appContext, "LITE_UNLOCK_PRO_TIME_SUCCESSFUL");

                }
            });
        } else {
            AppPrefs.setLiteUnlockerProFlag(VideoEditorApplication.appContext, 0);
            WindowHelper.onEvent(VideoEditorApplication.appContext, "LITE_UNLOCK_PRO_TIME_FAILED");
        }
    }
}
