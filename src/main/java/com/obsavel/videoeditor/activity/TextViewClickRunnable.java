/*
 * Replaces the current text only for a token in mode 0 while the puzzle view exists; any other
 * mode is ignored.
 */
package com.obsavel.videoeditor.activity;

class TextViewClickRunnable implements Runnable {
    final TextViewClickListener listener;

    TextViewClickRunnable(TextViewClickListener listener) {
        this.listener = listener;
    }

    public void run() {
        if (this.listener.token.mode == 0 && this.listener.activity.puzzleView != null) {
            this.listener.activity.replaceCurrentText(false, true);
        }
    }
}
