/*
 * Handles a click on a text cell by posting a TextViewClickRunnable to the screen's handler, so
 * the click is acted on later from the handler's queue; nothing happens when there is no handler.
 */
package com.obsavel.videoeditor.activity;

import android.view.View;

import com.obsavel.videoeditor.tool.FreeCellToken;

class TextViewClickListener implements View.OnClickListener {
    final ConfigTextActivity activity;
    final FreeCellToken token;

    TextViewClickListener(ConfigTextActivity activity, FreeCellToken freeCellToken) {
        this.activity = activity;
        this.token = freeCellToken;
    }

    public void onClick(View v) {
        if (this.activity.handler != null) {
            this.activity.handler.post(new TextViewClickRunnable(this));
        }
    }
}
