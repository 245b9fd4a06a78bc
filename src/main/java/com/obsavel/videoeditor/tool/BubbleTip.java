package com.obsavel.videoeditor.tool;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A one-line tip in a bubble just above a button ("set the precise time here", "record too
 * short"...). It closes when tapped, when the user touches outside it, or by itself after the
 * given number of seconds (0: only by touch).
 */
public class BubbleTip {

    public static PopupWindow show(Context context, View anchor, int textResId, int xOffsetDp,
                                   int yOffsetDp, int seconds) {
        return show(context, anchor, textResId, xOffsetDp, yOffsetDp, seconds, null);
    }

    /**
     * @param xOffsetDp moves the bubble right of the anchor's centre
     * @param yOffsetDp lifts the bubble further above the anchor
     * @param seconds   closes the bubble after this many seconds; 0 keeps it until touched
     * @param onDismiss told when the bubble closes, may be null
     * @return the shown bubble, or null when the anchor's screen is gone
     */
    public static PopupWindow show(Context context, View anchor, int textResId, int xOffsetDp,
                                   int yOffsetDp, int seconds, PopupWindow.OnDismissListener onDismiss) {
        if (context == null || anchor == null || anchor.getWindowToken() == null
                || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return null;
        }
        float density = context.getResources().getDisplayMetrics().density;
        TextView text = new TextView(context);
        text.setText(textResId);
        text.setTextColor(Color.WHITE);
        text.setTextSize(13);
        int padH = (int) (12 * density), padV = (int) (8 * density);
        text.setPadding(padH, padV, padH, padV);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xE6333333);
        background.setCornerRadius(6 * density);
        text.setBackground(background);
        text.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        final PopupWindow popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popup.setOutsideTouchable(true);
        popup.setTouchable(true);
        if (onDismiss != null) {
            popup.setOnDismissListener(onDismiss);
        }
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(popup);
            }
        });

        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int x = location[0] + anchor.getWidth() / 2 - text.getMeasuredWidth() / 2 + (int) (xOffsetDp * density);
        int y = location[1] - text.getMeasuredHeight() - (int) (yOffsetDp * density);
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, Math.max(0, x), Math.max(0, y));
        if (seconds > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss(popup);
                }
            }, seconds * 1000L);
        }
        return popup;
    }

    private static void dismiss(PopupWindow popup) {
        try {
            if (popup.isShowing()) {
                popup.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
