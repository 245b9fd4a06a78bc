/*
 * A GIF image view whose measured height is forced to ratio times its measured width when a
 * nonzero ratio is set: a ratio of 0.5 with a width of 400 gives a height of 200.
 */
package com.obsavel.videoeditor.view;

import android.content.Context;
import android.util.AttributeSet;

import pl.droidsonroids.gif.GifImageView;

public class GifScaleImageView extends GifImageView {

    private float ratio = 0;

    public GifScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (ratio != 0) {
            int width = getMeasuredWidth();
            int height = (int) (ratio * width);
            setMeasuredDimension(width, height);
        }

    }

    /**
     * Takes effect at the next measure pass, because the setter does not request a layout.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }
}
