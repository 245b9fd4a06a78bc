package com.obsavel.videoeditor.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view in the app's Roboto Regular font.
 */
public class RobotoRegularTextView extends AppCompatTextView {

    /**
     * Loaded once from the app's assets; the system font in style Typeface.NORMAL stands in when the asset
     * is missing.
     */
    private static Typeface typeface;

    public RobotoRegularTextView(Context context) {
        super(context);
        applyFont(context);
    }

    public RobotoRegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public RobotoRegularTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context);
    }

    private void applyFont(Context context) {
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "font/Roboto-Regular.ttf");
            } catch (Exception e) {
                typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
            }
        }
        setTypeface(typeface);
    }
}
