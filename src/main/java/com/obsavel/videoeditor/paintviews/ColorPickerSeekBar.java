/*
 * Maps the bar's progress onto a left-to-right gradient of the eight COLORS, blending linearly
 * between the two nearest colours, and can map a colour back to the nearest position. The bar
 * registers itself as its own change listener and passes each event on to the
 * OnColorSeekbarChangeListener, turning progress into a colour on the way.
 */
package com.obsavel.videoeditor.paintviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A seek bar over a colour band (white, red, yellow, green, cyan, blue, magenta, black): moving
 * it picks the colour under the thumb and reports it to the OnColorSeekbarChangeListener.
 */
public class ColorPickerSeekBar extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {

    private static final int[] COLORS = {0xFFFFFFFF, 0xFFFF0000, 0xFFFFFF00, 0xFF00FF00,
            0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFF000000};
    /**
     * Progress steps between two neighbouring colours of the band.
     */
    private static final int STEPS = 100;

    private OnColorSeekbarChangeListener listener;

    public interface OnColorSeekbarChangeListener {
        void onColorChanged(SeekBar seekBar, int color, boolean fromUser);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);
    }

    public ColorPickerSeekBar(Context context) {
        this(context, null);
    }

    public ColorPickerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Seven gaps of 100 steps give a maximum of 700.
        setMax((COLORS.length - 1) * STEPS);
        GradientDrawable band = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, COLORS);
        band.setCornerRadius(4 * context.getResources().getDisplayMetrics().density);
        setProgressDrawable(band);
        // Registering itself here means that a later setOnSeekBarChangeListener call by a caller
        // replaces this and the colour callbacks stop.
        super.setOnSeekBarChangeListener(this);
    }

    public void setOnColorSeekbarChangeListener(OnColorSeekbarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The colour at a progress value: a blend of the two band colours it lies between.
     */
    public static int colorAt(int progress) {
        int max = (COLORS.length - 1) * STEPS;
        // Out-of-range progress is clamped to 0..700.
        progress = Math.max(0, Math.min(max, progress));
        // Capping the index at 6 makes progress 700 blend magenta into black with a fraction of 1,
        // which gives pure black.
        int index = Math.min(COLORS.length - 2, progress / STEPS);
        float f = (progress - index * STEPS) / (float) STEPS;
        int c1 = COLORS[index], c2 = COLORS[index + 1];
        // Alpha is always 255. For progress 150 the index is 1 (red), f is 0.5 and the blend
        // towards yellow gives (255, 128, 0), since 127.5 rounds up.
        return Color.argb(255,
                Math.round(Color.red(c1) + (Color.red(c2) - Color.red(c1)) * f),
                Math.round(Color.green(c1) + (Color.green(c2) - Color.green(c1)) * f),
                Math.round(Color.blue(c1) + (Color.blue(c2) - Color.blue(c1)) * f));
    }

    /**
     * Moves the thumb to the band position whose colour is nearest to color.
     */
    public void setProgressFromColor(int color) {
        int best = 0;
        long bestDistance = Long.MAX_VALUE;
        // Checks all 701 positions by squared RGB distance, ignoring alpha; the strict comparison
        // keeps the lowest position when two are equally near.
        for (int p = 0; p <= getMax(); p++) {
            int c = colorAt(p);
            long dr = Color.red(c) - Color.red(color), dg = Color.green(c) - Color.green(color),
                    db = Color.blue(c) - Color.blue(color);
            long distance = dr * dr + dg * dg + db * db;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = p;
            }
        }
        setProgress(best);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (listener != null) {
            // The colour is worked out from progress each time, so programmatic setProgress calls
            // report too, with fromUser false.
            listener.onColorChanged(seekBar, colorAt(progress), fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            listener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            listener.onStopTrackingTouch(seekBar);
        }
    }
}
