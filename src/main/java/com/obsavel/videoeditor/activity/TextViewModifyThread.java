/*
 * Shows the text puzzle overlay and lines up the current text's free-cell matrix with the GL view.
 * When the text was last edited at another view size and its effect mode is 1, it sends message 13
 * carrying that mode to the handler and schedules a seek back to the time 500 ms later.
 */
package com.obsavel.videoeditor.activity;

import android.os.Message;
import android.view.View;

class TextViewModifyThread extends Thread {
    final ConfigTextActivity activity;
    final float time;

    TextViewModifyThread(ConfigTextActivity activity, float time) {
        this.activity = activity;
        this.time = time;
    }

    public void run() {
        this.activity.puzzleView.setVisibility(View.VISIBLE);
        this.activity.puzzleView.setIsDrawShow(true);
        // The overlay is shown even when no text is current; the rest needs one.
        if (this.activity.currentTextEntity != null) {
            boolean isNeedRefreshView = false;
            if (!(this.activity.currentTextEntity.textModifyViewWidth == ConfigTextActivity.glViewWidth && this.activity.currentTextEntity.textModifyViewHeight == ConfigTextActivity.glViewHeight)) {
                isNeedRefreshView = true;
            }
            // A size change alone triggers the extra matrix sync below, but the message and the
            // delayed seek also need effect mode 1.
            if (isNeedRefreshView && this.activity.currentTextEntity.effectMode == 1) {
                Message msg = new Message();
                msg.obj = Integer.valueOf(this.activity.currentTextEntity.effectMode);
                msg.what = 13;
                if (this.activity.handler != null) {
                    this.activity.handler.sendMessage(msg);
                }
            }
            if (!(this.activity.currentTextEntity.textModifyViewWidth == ConfigTextActivity.glViewWidth && this.activity.currentTextEntity.textModifyViewHeight == ConfigTextActivity.glViewHeight)) {
                this.activity.syncFreeCellMatrix(false);
            }
            this.activity.syncFreeCellMatrix(false);
            if (isNeedRefreshView && this.activity.currentTextEntity.effectMode == 1 && this.activity.handler != null) {
                this.activity.handler.postDelayed(new TextViewModifyRefreshThread(this), 500);
            }
        }
    }
}
