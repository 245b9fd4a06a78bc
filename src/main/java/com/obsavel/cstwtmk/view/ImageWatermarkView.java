/*
 * Image view whose size and position come from its WatermarkItem rather than from the parent's
 * layout rectangle. onMeasure asks PositionHelper for a box sized as ratios of the offered spec.
 * layout places the view at the offset PositionHelper derives from the item's center ratios.
 * Touches go to DragHandler while this view is the current edit target. setItemInfo has to run
 * before the first measure, layout or touch, because the helpers are only created there.
 */
package com.obsavel.cstwtmk.view;

import android.content.Context;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.obsavel.cstwtmk.CustomWatermarkActivity.ImageWatermarkItem;
import com.obsavel.cstwtmk.CustomWatermarkActivity.WatermarkItem;
import com.obsavel.cstwtmk.ImageSize;

import top.jaylin.mvparch.Logger;

public class ImageWatermarkView extends AppCompatImageView {
  DragHandler dragHandler;

  PositionHelper positionHelper;

  /**
   * Starts true, so a new view accepts drags until told otherwise.
   */
  boolean currentEditView = true;

  WatermarkItem itemInfo;

  public int getItemInfoId() {
    return itemInfo.id;
  }

  public ImageWatermarkItem getItemInfo() {
    // The cast throws ClassCastException if the stored item is not an ImageWatermarkItem.
    return (ImageWatermarkItem) itemInfo;
  }

  public void setItemInfo(WatermarkItem info) {
    itemInfo = info;
    // Builds fresh helpers on every call, discarding any drag start point held by the previous
    // DragHandler.
    initHelpers();
  }

  public void setIsCurrentEditView(boolean isCurrentEditView) {
    currentEditView = isCurrentEditView;
  }

  public ImageWatermarkView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public ImageWatermarkView(Context context) {
    this(context, null);
  }

  public ImageWatermarkView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  private void initHelpers() {
    dragHandler = new DragHandler(itemInfo);
    positionHelper = new PositionHelper(this, itemInfo);
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int specModel = MeasureSpec.getMode(widthMeasureSpec);
    int specHModel = MeasureSpec.getMode(heightMeasureSpec);
    Logger.log("specMode:" + specModel + " specHMode:" + specHModel);

    int specWSize = MeasureSpec.getSize(widthMeasureSpec);
    int specHSize = MeasureSpec.getSize(heightMeasureSpec);
    // The spec sizes are used whatever their mode; e.g. 1080x1920 with widthRatio 0.2 gives a
    // width of 216.
    ImageSize bounds = positionHelper.computeItemSize(specWSize, specHSize);
    Logger.log("specWSize:" + specWSize+" specHSize:" + specHSize);
    Logger.log("ChildSize:" +bounds.toString());

    int childW = bounds.getWidth();
    int childH = bounds.getHeight();
		// EXACTLY specs force the image view's own measuring to the computed box.
		super.onMeasure(MeasureSpec.makeMeasureSpec(childW,MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec(childH,MeasureSpec.EXACTLY));

  }

  /**
   * The parent's l, t, r and b are ignored; the position comes from the item's center ratios and
   * the size from the last measure.
   */
  @Override public void layout(int l, int t, int r, int b) {
    int left = positionHelper.computeLeft();
    int top = positionHelper.computeTop();
    int right = left + getMeasuredWidth();
    int bottom = top + getMeasuredHeight();

    Logger.log("[l,t,r,b]=[" + left + "," + top + "," + right + "," + bottom + "]");
    Logger.log(itemInfo.toString());
    super.layout(left, top, right, bottom);
  }

  @Override public boolean onTouchEvent(MotionEvent event) {
    if (!currentEditView) {
      return super.onTouchEvent(event);
    }

    // Actions DragHandler does not handle return false there and fall through to the standard
    // image-view handling.
    return dragHandler.handleTouch(this, event) || super.onTouchEvent(event);
  }

  /**
   * Unlike setItemInfo, this keeps the existing helpers and only retargets them, so an ongoing
   * drag keeps its start point; requestLayout makes measure and layout read the new ratios.
   */
  public void applyItemInfo(WatermarkItem itemInfo) {
    this.itemInfo = itemInfo;
    positionHelper.setItemInfo(itemInfo);
    dragHandler.itemInfo = itemInfo;
    requestLayout();
  }
}
