/*
 * Draws a text watermark item into a new bitmap through a renderer and caches it in the inherited
 * bitmap field, so rendering happens only on a getBitmap call while that field is unset.
 */
package watermark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.obsavel.cstwtmk.CustomWatermarkActivity;
import com.obsavel.cstwtmk.view.TextRenderer;


/**
 * Supplies the bitmap of a watermark that is drawn by a renderer.
 */
public class TextWatermarkSource extends WatermarkSource
{
    private CustomWatermarkActivity.TextWatermarkItem item;

    public TextWatermarkSource(CustomWatermarkActivity.TextWatermarkItem item, Context context) {
        super(context);
        this.item = item;
    } // TextWatermarkSource(TextWatermarkItem, Context)

    @Override
    Bitmap getBitmap() {
        Bitmap cached = this.bitmap;
        if (cached != null) {
            return cached;
        }
        TextRenderer renderer = new TextRenderer(context, item);
        // The bitmap takes the renderer's layout size and an ARGB_8888 config, which keeps an
        // alpha channel around the drawn content.
        this.bitmap = Bitmap.createBitmap(renderer.getLayoutWidth(), renderer.getLayoutHeight(), Bitmap.Config.ARGB_8888);
        renderer.draw(new Canvas(this.bitmap));
        return this.bitmap;
    } // getBitmap()

    @Override
    CustomWatermarkActivity.WatermarkItem getItem() {
        return item;
    } // getItem()
} // TextWatermarkSource
