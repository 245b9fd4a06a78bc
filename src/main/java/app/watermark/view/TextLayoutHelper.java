/*
 * Lays out and draws a watermark's title as one StaticLayout whose width is the text's desired
 * width. The paint takes the item's sp size and its color, plus a one-dip black shadow. Each
 * setter writes the new value back into the shared item, updates the paint where needed and
 * rebuilds the layout. This keeps draw and the size queries in step with the item.
 */
package app.watermark.view;

import com.obsavel.videoeditor.tool.DensityUtil;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

import com.obsavel.cstwtmk.CustomWatermarkActivity.TextWatermarkItem;

public class TextLayoutHelper {
    private final Context context;
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private StaticLayout staticLayout;
    public TextWatermarkItem itemInfo;

    public TextLayoutHelper(Context context, TextWatermarkItem itemInfo) {
        this.context = context;
        this.itemInfo = itemInfo;
        // The stored size is in sp and is converted to pixels, as setTextSize does.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, itemInfo.textSize, context.getResources().getDisplayMetrics()));
        textPaint.setColor(itemInfo.textColor);
        textPaint.setShadowLayer(DensityUtil.dip2px(context, 1), 0, 0, Color.BLACK);
        // The layout has to exist before draw or any size query, so it is built here.
        rebuildLayout();
    }

    private void rebuildLayout() {
        // StaticLayout cannot be changed after it is built, so every text or size change creates a
        // new one; the width is truncated to whole pixels.
        staticLayout = new StaticLayout(itemInfo.titleName, textPaint, (int) StaticLayout.getDesiredWidth(itemInfo.titleName, textPaint),
                Layout.Alignment.ALIGN_NORMAL, 1f, 0, false);
    }

    public void draw(Canvas canvas) {
        staticLayout.draw(canvas);
    }

    public int getLayoutHeight() {
        return staticLayout.getHeight();
    }

    public int getLayoutWidth() {
        return staticLayout.getWidth();
    }

    public void setTextColor(int textColor) {
        itemInfo.textColor = textColor;
        textPaint.setColor(textColor);
        rebuildLayout();
    }

    public void setTitleName(String titleName) {
        itemInfo.titleName = titleName;
        rebuildLayout();
    }

    public void setTextSize(float textSize) {
        itemInfo.textSize = textSize;
        // Example: 14 sp at a scaled density of 3 gives 42 px.
        float realTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, context.getResources().getDisplayMetrics());
        textPaint.setTextSize(realTextSize);
        rebuildLayout();
    }
}
