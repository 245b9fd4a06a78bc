/*
 * Keeps the paint and a StaticLayout for one text watermark item and draws that layout onto a
 * canvas. Each setter writes the new value into the shared item, updates the paint and rebuilds
 * the layout, so the width and height getters match what draw renders. The text size is stored in
 * sp and converted to pixels against the current display metrics.
 */
package com.obsavel.cstwtmk.view;

import com.obsavel.videoeditor.tool.DensityUtil;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

import com.obsavel.cstwtmk.CustomWatermarkActivity.TextWatermarkItem;

public class TextRenderer {
  private final Context context;
  /**
   * Anti-aliased; the constructor adds a black 1dp shadow with no offset.
   */
  private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);

  public TextWatermarkItem textInfo;

  public TextRenderer(Context context, TextWatermarkItem itemInfo) {
    this.context = context;
    textInfo = itemInfo;
    paint.setTextSize(
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, itemInfo.textSize, this.context.getResources().getDisplayMetrics()));
    paint.setColor(itemInfo.textColor);
    paint.setShadowLayer(DensityUtil.dip2px(this.context, 1), 0.0f, 0.0f, Color.BLACK);
    // The layout has to exist before draw or the size getters run, since they dereference it.
    rebuildLayout();
  }

  public void setTitleName(String titleName) {
    textInfo.titleName = titleName;
    rebuildLayout();
  }

  public void setTextSize(float textSize) {
    textInfo.textSize = textSize;
    float textSizePx =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, this.context.getResources().getDisplayMetrics());
    paint.setTextSize(textSizePx);
    rebuildLayout();
  }

  public void setTextColor(int color) {
    textInfo.textColor = color;
    paint.setColor(color);
    rebuildLayout();
  }

  public void draw(Canvas canvas) {
    this.layout.draw(canvas);
  }

  private StaticLayout layout;

  private void rebuildLayout() {
    // The width is the text's full desired width, so the text wraps only at explicit line breaks.
    // A spacing multiplier of 1, extra spacing 0 and includepad false keep the height to the plain
    // line metrics.
    this.layout = new StaticLayout(textInfo.titleName, paint,
        (int) Layout.getDesiredWidth(textInfo.titleName, paint), Layout.Alignment.ALIGN_NORMAL,
       1.0F,
        0.0F, false);
  }

  /**
   * Returns the width passed to the StaticLayout, i.e. the text's desired width.
   */
  public int getLayoutWidth() {
    return layout.getWidth();
  }

  public int getLayoutHeight() {
    return layout.getHeight();
  }
}
