/*
 * Draws a circular gauge: a stroked ring, a filled wave clipped to the circle whose level follows
 * the progress, and the percentage centred on top. While progress is strictly between 0 and 100,
 * each draw shifts the wave and schedules another frame 40 ms later, so the animation stops by
 * itself at 0 and at 100.
 */
package com.obsavel.videoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The export progress: a circle filling with a moving wave up to the progress, the percentage
 * written in the middle.
 */
public class WaveLoadingView extends View {
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wavePath = new Path();
    private final Path clipPath = new Path();
    private int progress = 0;
    private float waveShift = 0;

    public WaveLoadingView(Context context) {
        this(context, null);
    }

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.parseColor("#FF2D6F"));
        wavePaint.setColor(Color.parseColor("#99FF2D6F"));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** Progress from 0 to 100; values outside are clamped. */
    public void setProgressValue(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgressValue() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = size / 2f - borderPaint.getStrokeWidth();
        clipPath.reset();
        clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        // Maps 0 to the circle's bottom and 100 to its top: with cy 150 and radius 100, progress
        // 25 gives a level of 200.
        float level = cy + radius - 2 * radius * progress / 100f;
        float amplitude = radius / 12f;
        float waveLength = 2 * radius;
        wavePath.reset();
        // The wave starts up to one wavelength left of the circle, and the loop runs one
        // wavelength past its right edge, so shifting never uncovers the circle's sides.
        float left = cx - radius - waveLength + waveShift;
        wavePath.moveTo(left, level);
        for (float x = left; x < cx + radius + waveLength; x += waveLength / 2) {
            // Each step spans half a wavelength; even halves bulge up (negative y) and odd halves
            // down, giving one full wave per two steps.
            wavePath.rQuadTo(waveLength / 4, (((int) ((x - left) / (waveLength / 2))) % 2 == 0 ? -amplitude : amplitude),
                    waveLength / 2, 0);
        }
        // Dropping to the circle's bottom and back lets the closed path fill everything below the
        // wave.
        wavePath.lineTo(cx + radius + waveLength, cy + radius);
        wavePath.lineTo(left, cy + radius);
        wavePath.close();
        canvas.drawPath(wavePath, wavePaint);
        canvas.restore();
        canvas.drawCircle(cx, cy, radius, borderPaint);
        // Ascent is negative, so subtracting half of descent plus ascent centres the text
        // vertically on cy.
        canvas.drawText(progress + "%", cx, cy - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
        if (progress > 0 && progress < 100) {
            // The wave moves while the export runs.
            waveShift = (waveShift + radius / 30f) % waveLength;
            postInvalidateDelayed(40);
        }
    }
}
