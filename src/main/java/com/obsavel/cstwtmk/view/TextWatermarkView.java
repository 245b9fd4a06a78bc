/*
 * Custom view that draws a text watermark through TextRenderer and sizes itself from the rendered
 * text instead of from the item's stored ratios. onMeasure takes the text size plus padding and
 * writes it back into the item as widthRatio and heightRatio against the shorter and longer screen
 * sides. It then sets the measured size multiplied by scale, and onDraw applies the same scale.
 * layout places the view from PositionHelper's center ratios and caps the bottom at the parent's
 * height. Touches go to DragHandler while this view is the edit target. The renderer is created
 * only by the (Context, WatermarkItem, int) constructor, and the item used for sizing and position
 * comes only from setItemInfo.
 */
package com.obsavel.cstwtmk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obsavel.cstwtmk.CustomWatermarkActivity.TextWatermarkItem;
import com.obsavel.cstwtmk.CustomWatermarkActivity.WatermarkItem;
import com.obsavel.cstwtmk.ImageSize;
import com.obsavel.cstwtmk.WatermarkConfig;

import java.util.Objects;

import top.jaylin.mvparch.Logger;

public class TextWatermarkView extends View {
  public TextWatermarkView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // Every constructor chains here, so the helpers exist from the start but hold a null item
    // until setItemInfo retargets them.
    initHelpers();
  }

  WatermarkItem itemInfo;

  public int getItemInfoId() {
    return itemInfo.id;
  }

  public void setItemInfo(WatermarkItem itemInfo) {
    this.itemInfo = itemInfo;
    initHelpers();
  }

  DragHandler dragHandler;

  private PositionHelper positionHelper;
  /**
   * Recomputed by updateScale on every measure and reused by onDraw.
   */
  private  float scale;
  /**
   * With padding 0 the padding terms below add nothing.
   */
  private int padding = 0;

  boolean currentEditView = true;

  public void setIsCurrentEditView(boolean isCurrentEditView) {
    currentEditView = isCurrentEditView;
  }

  public TextWatermarkView(Context context, WatermarkItem info, int defStyleAttr) {
    this(context);
    textRenderer = new TextRenderer(getContext(),(TextWatermarkItem) info);
  }

  public TextWatermarkView(Context context) {
    this(context, null);
  }

  public TextWatermarkView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Reuses existing helpers and only retargets them, so a drag in progress keeps its start point.
   */
  private void initHelpers() {
    if (dragHandler == null) {
      dragHandler = new DragHandler(itemInfo);
    } else {
      dragHandler.itemInfo = itemInfo;
    }

    if (positionHelper == null) {
      positionHelper = new PositionHelper(this, itemInfo);
    } else {
      positionHelper.setItemInfo(itemInfo);
    }
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int specModel = MeasureSpec.getMode(widthMeasureSpec);
    int specHModel = MeasureSpec.getMode(heightMeasureSpec);
    Logger.log("specMode:" + specModel + " specHMode:" + specHModel);

    int specWSize = MeasureSpec.getSize(widthMeasureSpec);
    int specHSize = MeasureSpec.getSize(heightMeasureSpec);
    ImageSize bounds = positionHelper.computeItemSize(specWSize, specHSize);
    Logger.log("specWSize:" + specWSize+" specHSize:" + specHSize);
    Logger.log("ChildSize:" +bounds.toString());
    int wSpecSize = MeasureSpec.getSize(widthMeasureSpec);
    int hSpecSize = MeasureSpec.getSize(heightMeasureSpec);
    updateScale(wSpecSize, hSpecSize);
    //w,h基于pixel单位
    TextWatermarkItem textWatermarkItem = (TextWatermarkItem) itemInfo;
    int sW = getResources().getDisplayMetrics().widthPixels;
    int sH = getResources().getDisplayMetrics().heightPixels;
    // tW and tH are the shorter and longer sides, matching computeItemSize, so its result
    // reproduces the text size: 300px of text on 1080x1920 gives widthRatio 300/1080 ≈ 0.278, and
    // 0.278 × 1080 ≈ 300.
    int tH = Math.max(sW, sH);
    int tW = Math.min(sH, sW);

    int w = textRenderer.getLayoutWidth() + padding * 2;
    int h = textRenderer.getLayoutHeight() + padding * 2;

    textWatermarkItem.widthRatio = w * 1.0f / tW ;
    textWatermarkItem.heightRatio = h * 1.0f / tH ;

    // Example: vertical mode, spec width 540 and screen width 1080 give scale 0.5, so 300x60 text
    // measures 150x30.
    setMeasuredDimension(MeasureSpec.makeMeasureSpec(Math.round(w * scale), MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(Math.round(h * scale), MeasureSpec.EXACTLY));
  }

  private TextRenderer textRenderer;

  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    canvas.save();
    canvas.scale(scale, scale);
    canvas.translate(padding * scale, padding * scale);
    textRenderer.draw(canvas);
    canvas.restore();
  }

  // Scales the text relative to the screen width unless watermark mode is enabled.
  private void updateScale(int wSpecSize, int hSpecSize) {

    // Enabled mode draws the text at its plain pixel size.
    if (WatermarkConfig.isEnabled()){
      scale = 1;
      return;
    }
    int sW = getResources().getDisplayMetrics().widthPixels;
    if (WatermarkConfig.isVertical()) {
      scale = wSpecSize * 1.0f / sW;
    } else {
      // In horizontal mode the height spec is divided by the screen width.
      scale = hSpecSize * 1.0f / sW;
    }
  }

  @Override public void layout(int l, int t, int r, int b) {
    Logger.log("origin[l,t,r,b]=[" + l + "," + t + "," + r + "," + b + "]");
    int left = positionHelper.computeLeft();
    int top = positionHelper.computeTop();
    Logger.log(getMeasuredWidth()+"x"+getMeasuredHeight());
    int right = left + getMeasuredWidth();
    int bottom = top + getMeasuredHeight();

    ViewGroup viewGroup = (ViewGroup) getParent();
    Logger.log("pH:" + viewGroup.getHeight());
    // Only the bottom is capped to the parent; the right edge can extend past it.
    if (bottom > viewGroup.getHeight())
      bottom = viewGroup.getHeight();

    Logger.log("[l,t,r,b]=[" + left + "," + top + "," + right + "," + bottom + "]");
    Logger.log(itemInfo.toString());
    super.layout(left, top, right, bottom);
  }

  @Override public boolean onTouchEvent(MotionEvent event) {
    if (!currentEditView) {
      return super.onTouchEvent(event);
    }

    return dragHandler.handleTouch(this, event) || super.onTouchEvent(event);
  }

  /**
   * The text renderer keeps the item it was built with; only sizing, position and dragging switch
   * to the new item.
   */
  public void applyItemInfo(WatermarkItem itemInfo) {
    this.itemInfo = itemInfo;
    positionHelper.setItemInfo(itemInfo);
    dragHandler.itemInfo = itemInfo;
    requestLayout();
  }

  public void setText(String text) {
    // A null text throws before the renderer changes.
    Objects.requireNonNull(text);
    textRenderer.setTitleName(text);
    requestLayout();
  }

  public void setTextSize(float size) {
    textRenderer.setTextSize(size);
    requestLayout();
  }

  public void setTextColor(int color) {
    textRenderer.setTextColor(color);
    // Color does not change the text's size, so a redraw is enough and no relayout is requested.
    invalidate();
  }
}
