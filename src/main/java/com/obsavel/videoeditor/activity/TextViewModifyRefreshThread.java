/*
 * Seeks the text screen to the stored time, passing false; TextViewModifyThread posts it 500 ms
 * after a view-size change.
 */
package com.obsavel.videoeditor.activity;

class TextViewModifyRefreshThread extends Thread {
    final TextViewModifyThread modifier;

    TextViewModifyRefreshThread(TextViewModifyThread modifier) {
        this.modifier = modifier;
    }

    public void run() {
        this.modifier.activity.onTimeSeek(false, this.modifier.time);
    }
}
