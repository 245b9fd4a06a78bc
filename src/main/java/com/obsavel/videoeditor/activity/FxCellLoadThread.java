/*
 * Loads or keeps the current fx cell for a given time and shows the free-puzzle overlay for it.
 * When the cell was last edited at a different GL view size than now, it sends message 48 to the
 * play handler and schedules a seek back to that time 500 ms later. Token positions are refreshed
 * whenever a cell is found.
 */
package com.obsavel.videoeditor.activity;

import android.os.Message;
import android.view.View;

class FxCellLoadThread extends Thread {
    final ConfigFxActivity activity;
    final float time;

    FxCellLoadThread(ConfigFxActivity activity, float time) {
        this.activity = activity;
        this.time = time;
    }

    public void run() {
        if (this.activity.curFx == null) {
            // Looked up by time only when no cell is already current.
            this.activity.curFx = this.activity.mediaDatabase.findFxCell(this.time);
        }
        if (this.activity.curFx != null) {
            this.activity.freePuzzleView.setVisibility(View.VISIBLE);
            this.activity.freePuzzleView.setIsDrawShow(true);
            boolean isRefreshGlView = false;
            // Width and height are compared together; a change in either one counts.
            if (!(this.activity.curFx.fxModifyViewWidth == ConfigFxActivity.glViewWidth && this.activity.curFx.fxModifyViewHeight == ConfigFxActivity.glViewHeight)) {
                isRefreshGlView = true;
            }
            if (isRefreshGlView) {
                Message msg = new Message();
                msg.what = 48;
                this.activity.playHandler.sendMessage(msg);
            }
            if (!(this.activity.curFx.fxModifyViewWidth == ConfigFxActivity.glViewWidth && this.activity.curFx.fxModifyViewHeight == ConfigFxActivity.glViewHeight)) {
                this.activity.refreshTokenPosition(false);
            }
            this.activity.refreshTokenPosition(false);
            if (isRefreshGlView) {
                this.activity.playHandler.postDelayed(new FxCellRefreshThread(this), 500);
            }
        }
    }
}
