/*
 * Dialog that resizes its window width each time content is set: the screen width minus a margin
 * on each side, halved on tablets.
 */
package com.obsavel.videoeditor.tool;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;

import com.dravelor.recorder.editor.R;

import app.util.DeviceUtil;

public class WidthFitDialog extends Dialog {
    public WidthFitDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Passes fitWidth as true, so on a tablet the width is always halved.
     */
    public void fitToScreen(Dialog dialog) {
        setDialogWidth(dialog, true);
    }

    /**
     * 设置dialog宽度
     *
     * @param dialog   要设置宽度的dialog
     * @param fitWidth 在Tablet上面是否将宽度减半
     */
    public void setDialogWidth(Dialog dialog, boolean fitWidth) {
        // Works on any Dialog passed in and reads the screen metrics from that dialog's own
        // context.
        Context context = dialog.getContext();
        boolean isTablet = DeviceUtil.isTablet(context);
        //手机竖屏、正常将宽度自适应屏幕减去边距
        int dialogWidth = context.getResources().getDisplayMetrics().widthPixels - context.getResources().getDimensionPixelSize(R.dimen.dialog_margin_size) * 2;//设定宽度边距
        // Example: with a 1080 px screen and a 24 px margin, the width is 1080 − 48 = 1032 px, or
        // 516 px on a tablet after the integer halving.
        if (isTablet && fitWidth) {//在平板上面，宽度减半
            dialogWidth = dialogWidth / 2;
        }
        // Only the width changes; the height keeps whatever the window attributes already hold.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = dialogWidth;
        dialog.getWindow().setAttributes(params);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Each setContentView overload calls fitToScreen after setting the content, so any way of
        // setting content resizes the window.
        super.setContentView(layoutResID);
        fitToScreen(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        fitToScreen(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        fitToScreen(this);
    }
}
