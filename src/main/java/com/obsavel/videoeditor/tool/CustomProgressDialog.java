/*
 * Builds a centred progress-wheel dialog with the CustomProgressDialog style and a layout that
 * does not darken the screen behind it.
 */
package com.obsavel.videoeditor.tool;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;

import com.dravelor.recorder.editor.R;

public class CustomProgressDialog extends Dialog {
    private static CustomProgressDialog instance;

    public CustomProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Each call builds a new dialog and stores it in the static field, replacing the previous one,
     * so only the most recent dialog stays referenced here; the caller still has to show it.
     */
    public static CustomProgressDialog createProgressDialog(Context context) {
        instance = new CustomProgressDialog(context, R.style.CustomProgressDialog);
        instance.setContentView(R.layout.view_custom_progress_wheel);
        WindowManager.LayoutParams layoutParams = instance.getWindow().getAttributes();
        layoutParams.dimAmount = 0.00f; //去背景遮盖
        layoutParams.gravity = Gravity.CENTER;
        instance.getWindow().setAttributes(layoutParams);
        // dimAmount was set to zero above, so this flag turns dimming on at zero strength and the
        // content behind stays fully visible.
        instance.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        return instance;
    }
}
