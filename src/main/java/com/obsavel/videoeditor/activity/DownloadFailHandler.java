/*
 * Reports a failed native library download on the activity's handler with a retry toast, then
 * reopens the missing-library dialog for the same type.
 */
package com.obsavel.videoeditor.activity;

import android.widget.Toast;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.tool.ToastUtil;

class DownloadFailHandler implements Runnable {
    final SoDownloadTask task;

    DownloadFailHandler(SoDownloadTask task) {
        this.task = task;
    }

    public void run() {
        // Dismisses only when the dialog is showing and the activity is present and not finishing.
        if (!(task.dialog == null || !task.dialog.isShowing() || task.mainActivity.activity == null || task.mainActivity.activity.isFinishing())) {
            task.dialog.dismiss();
        }
        ToastUtil.showTextWithGravity(task.mainActivity.getResources().getString(R.string.download_fail_try_again), -1, Toast.LENGTH_SHORT);
        task.mainActivity.showSoMissingDialog(task.type);
    }
}
