package app.theme;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import entity.TextElement;
import hl.productor.fxlib.FxNodeBase;

/**
 * The images a theme opening / ending draws on its node: the title text image and a second one
 * (the watermark). The renderer uploads them as the node's textures 0 and 1 once needsUpdate is
 * set.
 */
public class ThemeLayer {

    public FxNodeBase node;
    public Bitmap bitmap;
    public Bitmap secondBitmap;
    public boolean needsUpdate;

    /**
     * The layer for a theme element on a node, reusing {@code layer} when given: its text image is
     * read from the element's textPath (none when the file is missing).
     */
    public static ThemeLayer obtain(ThemeLayer layer, TextElement element, FxNodeBase node) {
        ThemeLayer result = layer != null ? layer : new ThemeLayer();
        if (result.bitmap != null && !result.bitmap.isRecycled()) {
            result.bitmap.recycle();
        }
        if (result.secondBitmap != null && !result.secondBitmap.isRecycled()) {
            result.secondBitmap.recycle();
        }
        result.secondBitmap = null;
        result.node = node;
        result.bitmap = element == null || TextUtils.isEmpty(element.textPath) ? null
                : BitmapFactory.decodeFile(element.textPath);
        result.needsUpdate = true;
        return result;
    }
}
