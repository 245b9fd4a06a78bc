/*
 * Sets the activity's download progress view to mode 1 and shows lastStatus, the latest percentage
 * written by SoDownloadTask.
 */
package com.obsavel.videoeditor.activity;

class ProgressUpdater implements Runnable {
    final SoDownloadTask task;

    ProgressUpdater(SoDownloadTask task) {
        this.task = task;
    }

    public void run() {
        task.mainActivity.downloadProgress.setMode(1);
        task.mainActivity.downloadProgress.setProgress(task.mainActivity.lastStatus);
    }
}
