/*
 * Draws an endless spinner: a 100-degree round-capped arc that turns at a fixed speed in degrees
 * per second, however often frames arrive. Each onDraw fits a square into the padded area, moves
 * the angle on by the time since the last frame, draws the arc and asks for the next frame while
 * the view is VISIBLE. onVisibilityChanged clears the frame clock when the view shows again, so
 * time spent hidden does not make the arc jump.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * An endless loading spinner: an arc that turns round while the view is shown.
 */
public class ProgressWheel extends View {

    /**
     * Degrees turned per second.
     */
    private static final float SPEED = 270f;
    private static final float ARC = 100f;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circle = new RectF();
    private long lastTime;
    private float angle;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setStrokeWidth(3 * density);
        barPaint.setColor(0xFF5E5E5E);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = barPaint.getStrokeWidth();
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        // The square is inset by the whole stroke width on each side, so the stroke, which is
        // centred on the arc's line, stays inside the view.
        circle.set(left + stroke, top + stroke, left + size - stroke, top + size - stroke);
        long now = SystemClock.uptimeMillis();
        // A lastTime of 0 marks the first frame after being shown; the angle then stays where it
        // was.
        if (lastTime != 0) {
            // At 270 degrees per second, a 16 ms frame adds 4.32 degrees; the modulo keeps the
            // angle below 360.
            angle = (angle + SPEED * (now - lastTime) / 1000f) % 360f;
        }
        lastTime = now;
        // The arc is drawn from angle - 90 because drawArc counts 0 degrees from three o'clock, so
        // angle 0 starts at the top.
        canvas.drawArc(circle, angle - 90, ARC, false, barPaint);
        if (getVisibility() == VISIBLE) {
            // Each frame asks for the next one; this keeps the spin going until the view is no
            // longer VISIBLE.
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            lastTime = 0;
            invalidate();
        }
    }
}
