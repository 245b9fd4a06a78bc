/*
 * Seeks the fx screen to the loader's time; posted to a handler, which calls run directly rather
 * than starting a thread.
 */
package com.obsavel.videoeditor.activity;

class FxCellRefreshThread extends Thread {
    final FxCellLoadThread loader;

    FxCellRefreshThread(FxCellLoadThread loader) {
        this.loader = loader;
    }

    public void run() {
        this.loader.activity.onSeekRequested(false, this.loader.time);
    }
}
