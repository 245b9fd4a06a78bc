/*
 * Draws a ring, then a pie wedge sized by progress, then the percentage text unless showImage is
 * set. Everything fits a square as large as the view's smaller side, anchored at the top-left. The
 * setters clamp or store their value and invalidate, so the next onDraw uses the new state.
 */
package com.obsavel.videoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round download progress: a ring with a pie that fills clockwise from the top as progress goes
 * from 0 to 100. With setShowImage(true) the pie is drawn without the percentage text in its
 * middle; otherwise the percentage is written there.
 */
public class ProgressPieView extends View {

    private static final int MAX = 100;

    private int progress;
    private boolean showImage;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint piePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public ProgressPieView(Context context) {
        this(context, null);
    }

    public ProgressPieView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressPieView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The stroke width and text size are given in dp and turned into pixels with the display
        // density. For example, at density 3.0 the ring is 6px wide.
        float density = context.getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * density);
        ringPaint.setColor(Color.WHITE);
        piePaint.setStyle(Paint.Style.FILL);
        piePaint.setColor(0xAAFFFFFF);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(10 * density);
    }

    /**
     * Values outside 0..100 are clamped.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public void setShowImage(boolean showImage) {
        this.showImage = showImage;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is inset by half the stroke width, because a stroke is centred on its path;
        // otherwise the ring's outer half would be cut off at the view's edge.
        float inset = ringPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        bounds.set(inset, inset, size - inset, size - inset);
        canvas.drawOval(bounds, ringPaint);
        // The sweep starts at -90 degrees, which is the top, and runs clockwise. useCenter makes
        // it a filled wedge, so progress 25 draws a quarter: 360 × 25 / 100 = 90 degrees.
        canvas.drawArc(bounds, -90, 360f * progress / MAX, true, piePaint);
        if (!showImage) {
            // ascent is negative, so subtracting half of descent + ascent moves the baseline down
            // by about half the text height. That centres the text vertically on the middle of the
            // square.
            float y = size / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(progress + "%", size / 2, y, textPaint);
        }
    }
}
