/*
 * Posts a TextStyleApplyRunnable for the given style to the text screen's handler, but only when
 * the screen has a text list and a handler exists.
 */
package com.obsavel.videoeditor.activity;

class TextStyleLoadThread extends Thread {
    final ConfigTextActivity activity;
    final int style;

    TextStyleLoadThread(ConfigTextActivity activity, int style) {
        this.activity = activity;
        this.style = style;
    }

    public void run() {
        if (this.activity.hasTextList && this.activity.handler != null) {
            this.activity.handler.post(new TextStyleApplyRunnable(this));
        }
    }
}
