/*
 * Turns a finger drag on a watermark view into new center ratios for its item. ACTION_DOWN records
 * the raw screen position. Each ACTION_MOVE shifts the view's current bounds by the whole-pixel
 * delta and clamps the left and top edges at 0. It then converts the resulting center to fractions
 * of the parent's measured size and stores them in the vertical or horizontal pair chosen by
 * WatermarkConfig.isVertical(). The item is then handed back through the view's applyItemInfo,
 * which requests layout, so the view moves by re-reading those ratios.
 */
package com.obsavel.cstwtmk.view;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obsavel.cstwtmk.CustomWatermarkActivity.WatermarkItem;
import com.obsavel.cstwtmk.WatermarkConfig;

public class DragHandler {
  /**
   * Raw screen coordinates are used rather than view-local ones, because the view moves under the
   * finger and local coordinates would shift with it.
   */
  private float lastRawX = 0.0F;
  private float lastRawY = 0.0F;

  /**
   * Package-private so the watermark views can retarget it directly when their item changes.
   */
  WatermarkItem itemInfo;

  public DragHandler(WatermarkItem itemInfo) {
    this.itemInfo = itemInfo;
  }

  public boolean handleTouch(View watermarkView, MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        lastRawX = event.getRawX();
        lastRawY = event.getRawY();
        // Consuming the down event is what lets the view receive the following move events.
        return true;

      case MotionEvent.ACTION_MOVE:
        float rawX = event.getRawX();
        float rawY = event.getRawY();

        // Truncation drops the sub-pixel part, and only the truncated delta is added back below,
        // so the remainder carries into the next move: last 100.0, raw 102.7 gives delta 2 and
        // last 102.0; a later raw 103.5 gives delta 1.
        int deltaX = (int) (rawX - lastRawX);
        int deltaY = (int) (rawY - lastRawY);

        int left = watermarkView.getLeft() + deltaX;
        int top = watermarkView.getTop() + deltaY;
        int right = watermarkView.getRight() + deltaX;
        int bottom = watermarkView.getBottom() + deltaY;

        // keep the view inside the parent's bounds
        if (left < 0) {
          left = 0;
          right = left + watermarkView.getWidth();
        }

        if (top < 0) {
          top = 0;
          bottom = top + watermarkView.getHeight();
        }

        ViewGroup parent = (ViewGroup) watermarkView.getParent();

        if (right > parent.getWidth()) {
          left = parent.getWidth() - watermarkView.getWidth();
        }

        if (bottom > parent.getHeight()) {
          top = parent.getHeight() - watermarkView.getHeight();
        }

        // Example: left 40 and measured width 100 give a center of 90; in a parent 1080 wide the
        // stored ratio is 90/1080 ≈ 0.083.
        float centerXPixel = left + watermarkView.getMeasuredWidth() / 2.0F;
        float centerYPixel = top + watermarkView.getMeasuredHeight() / 2.0F;
        float centerXRatio = centerXPixel / parent.getMeasuredWidth();
        float centerYRatio = centerYPixel / parent.getMeasuredHeight();

        if (WatermarkConfig.isVertical()) {
          itemInfo.vCenterX = centerXRatio;
          itemInfo.vCenterY = centerYRatio;
        } else {
          itemInfo.hCenterX = centerXRatio;
          itemInfo.hCenterY = centerYRatio;
        }

        if (watermarkView instanceof ImageWatermarkView) {
          ((ImageWatermarkView)watermarkView).applyItemInfo(itemInfo);
        } else if (watermarkView instanceof TextWatermarkView) {
          ((TextWatermarkView)watermarkView).applyItemInfo(itemInfo);
        }

        lastRawX += deltaX;
        lastRawY += deltaY;
        return true;

      // Up and cancel are consumed, and the stored position is not reset.
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        return true;

      default:
        return false;
    }

  }
}
