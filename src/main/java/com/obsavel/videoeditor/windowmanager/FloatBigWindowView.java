/*
 * Inflates the large floating-window layout and copies the width and height declared on its root
 * layout into static fields, which every new instance overwrites. The record icon is found once
 * and handed out through getRecordIv.
 */
package com.obsavel.videoeditor.windowmanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dravelor.recorder.editor.R;

public class FloatBigWindowView extends LinearLayout {
    public static int windowWidth;
    public static int windowHeight;
    private final View recordIcon;

    public FloatBigWindowView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.float_window_big, this);
        View layout = findViewById(R.id.big_window_layout);
        recordIcon = findViewById(R.id.recordIv);
        windowWidth = layout.getLayoutParams().width;
        windowHeight = layout.getLayoutParams().height;

    }

    public View getRecordIv() {
        return recordIcon;
    }
}
