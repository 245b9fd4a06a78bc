/*
 * Shows two kinds of toast from inflated layouts: a fixed success card, and a row with an icon and
 * text. It uses the application context, so callers need no Context. Each public method first
 * decides whether the shared toast must be rebuilt, then applies gravity, maps the duration and
 * passes control to showToast. Gravity and duration are set again on every call, but the reused
 * toast keeps any gravity an earlier call gave it.
 */
package com.obsavel.videoeditor.tool;

import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;

/**
 * Both methods share one Toast, which is rebuilt when the other method built its current view.
 */
public class CustomToast {

    private static Toast toast;
    /**
     * Non-null exactly while the shared toast holds the text layout, so it also marks which of the
     * two views is installed.
     */
    private static TextView tvContent;

    public static void showSuccessToast(int gravity, int duration) {
        // The toast and its view are reused while they hold the success view; later calls only
        // change gravity, duration and text.
        if (toast == null || tvContent != null) {
            tvContent = null;
            CardView contentView = (CardView) LayoutInflater.from(VideoEditorApplication.getInstance()).inflate(R.layout.layout_custom_facebook_share_success_toast_style, null);
            toast = new Toast(VideoEditorApplication.getInstance());
            toast.setView(contentView);
        }
        // A gravity of -1 leaves the toast's gravity untouched, so on a reused toast an earlier
        // call's gravity stays in effect.
        if (gravity != -1) {
            toast.setGravity(gravity, 0, 0);
        }
        // 0 and 1 are the values of Toast.LENGTH_SHORT and LENGTH_LONG and pass straight through;
        // any other value counts as milliseconds, e.g. 1500 or -5 gives SHORT, while 3000 or 9000
        // gives LONG.
        if (1 == duration || duration == 0) {
            toast.setDuration(duration);
        } else {
            if (duration <= 2000) {
                toast.setDuration(Toast.LENGTH_SHORT);
            } else if (duration <= 3500) {
                toast.setDuration(Toast.LENGTH_LONG);
            } else {
                toast.setDuration(Toast.LENGTH_LONG);
            }
        }
        showToast();
    }

    public static void showTextToast(int iconResId, int stringResId, int gravity, int duration) {
        // The icon is inserted at index 0 only when the text view is built, so iconResId has no
        // effect on later calls.
        if (toast == null || tvContent == null) {
            LinearLayout contentView = (LinearLayout) LayoutInflater.from(VideoEditorApplication.getInstance()).inflate(R.layout.layout_toast_style, null);
            tvContent = (TextView) contentView.findViewById(R.id.tv_toast_content);
            ImageView icon = new ImageView(VideoEditorApplication.getInstance());
            icon.setImageResource(iconResId);
            contentView.addView(icon, 0);
            toast = new Toast(VideoEditorApplication.getInstance());
            toast.setView(contentView);
        }

        if (gravity != -1) {
            toast.setGravity(gravity, 0, 0);
        }
        // Only the text is refreshed on each call, from the string resource, so a reused toast
        // shows the new message.
        tvContent.setText(VideoEditorApplication.getInstance().getResources().getString(stringResId));
        if (1 == duration || duration == 0) {
            toast.setDuration(duration);
        } else {
            if (duration <= 2000) {
                toast.setDuration(Toast.LENGTH_SHORT);
            } else if (duration <= 3500) {
                toast.setDuration(Toast.LENGTH_LONG);
            } else {
                toast.setDuration(Toast.LENGTH_LONG);
            }
        }
        showToast();
    }

    /**
     * Any exception from show() is printed and swallowed, so a display failure never reaches the
     * caller.
     */
    private static void showToast() {
        if (toast != null) {
            try {
                toast.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
