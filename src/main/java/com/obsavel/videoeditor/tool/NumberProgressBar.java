package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar with its percentage written at the end of the filled part, as in the
 * library download dialog.
 */
public class NumberProgressBar extends ProgressBar {
    /** Mode 0 waits without a known amount (no number); mode 1 shows the progress and its number. */
    public static final int MODE_WAITING = 0;
    public static final int MODE_PROGRESS = 1;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mode = MODE_PROGRESS;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        textPaint.setColor(Color.parseColor("#FF2D6F"));
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setMode(int mode) {
        this.mode = mode;
        setIndeterminate(mode == MODE_WAITING);
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mode == MODE_WAITING) {
            return;
        }
        int max = getMax();
        int percent = max > 0 ? getProgress() * 100 / max : 0;
        String text = percent + "%";
        float textWidth = textPaint.measureText(text);
        int barWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float x = getPaddingLeft() + barWidth * percent / 100f;
        x = Math.min(x, getWidth() - getPaddingRight() - textWidth);
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, Math.max(getPaddingLeft(), x), y, textPaint);
    }
}
