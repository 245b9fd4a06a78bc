/*
 * Keeps a colour set with setColor and, on each draw, paints a filled circle in that colour and
 * then a grey outline of the same radius over it, both centred in the view and sized by its
 * shorter side.
 */
package com.obsavel.videoeditor.paintviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round swatch that shows the colour picked on a ColorPickerSeekBar, inside a thin grey ring so
 * white stays visible.
 */
public class ColorPickerOvalView extends View {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPickerOvalView(Context context) {
        this(context, null);
    }

    public ColorPickerOvalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);
        // The ring is one density-independent pixel wide, turned into pixels by the display
        // density.
        ringPaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
        ringPaint.setColor(Color.LTGRAY);
    }

    public void setColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = ringPaint.getStrokeWidth();
        // Removing the whole stroke width from the radius keeps the ring, which straddles the
        // radius, inside the view; a 48 by 48 px view at density 2 gets radius 22.
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, fillPaint);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, ringPaint);
    }
}
