package app.text;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.obsavel.videoeditor.VideoEditorApplication;

/**
 * Measures how large a text is drawn: the width of its widest line and the height of all its
 * lines, at a text size and in a font (a font key of VideoEditorApplication.getTypeface; null for
 * the default font).
 */
public class TextLayoutMeasurer {

    /** {width, height} in pixels; {0, 0} for an empty text. */
    public static int[] measureText(String text, float textSize, String fontKey) {
        if (TextUtils.isEmpty(text)) {
            return new int[]{0, 0};
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        Typeface typeface = fontKey == null ? Typeface.DEFAULT : VideoEditorApplication.getTypeface(fontKey);
        paint.setTypeface(typeface == null ? Typeface.DEFAULT : typeface);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float lineHeight = metrics.descent - metrics.ascent + metrics.leading;
        String[] lines = text.split("\n", -1);
        float width = 0;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        return new int[]{(int) Math.ceil(width), (int) Math.ceil(lineHeight * lines.length)};
    }
}
