/*
 * An image view that measures itself square, using the width allowed by the parent for both sides.
 * It reports the size it measured before squaring to an optional OnMeasureListener.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.util.AttributeSet;

import com.obsavel.videoeditor.view.CustomImageView;

public class MyImageView extends CustomImageView {

    private OnMeasureListener listener;

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize with 0 takes the spec's size for AT_MOST and EXACTLY, and 0 for
        // UNSPECIFIED.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int childWidthSize = getMeasuredWidth();

        // square: the measured width is used for both dimensions
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize,
                MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);

        if (null != this.listener)
            this.listener.onMeasured(width, height);
    }

    public void setOnMeasureListener(OnMeasureListener listener) {
        this.listener = listener;
    }

    public interface OnMeasureListener {
        public void onMeasured(int width, int height);
    }
}
