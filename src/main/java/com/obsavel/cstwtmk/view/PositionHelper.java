/*
 * Converts a watermark item's size ratios and center ratios into pixel sizes and pixel offsets for
 * its view. The width is widthRatio times the shorter surface side and the height is heightRatio
 * times the longer side. The left and top offsets are a center ratio, taken from the vertical or
 * horizontal pair per WatermarkConfig, times the parent's measured size, minus half the view's
 * measured size. When that ratio is zero or the offset comes out negative, the view is placed at
 * 0. In that case recomputeRatios rewrites all four ratios against screen bounds from ScreenUtils,
 * so a later layout reads adjusted values.
 */
package com.obsavel.cstwtmk.view;

import android.view.View;
import android.view.ViewGroup;

import com.obsavel.cstwtmk.CustomWatermarkActivity.WatermarkItem;
import com.obsavel.cstwtmk.ImageSize;
import com.obsavel.cstwtmk.WatermarkConfig;

import top.jaylin.mvparch.Logger;

public class PositionHelper {
  View view;
  /**
   * Public and shared with the owning view and its DragHandler, so writes made here, such as the
   * ratios rewritten by recomputeRatios, are seen by both.
   */
  public WatermarkItem itemInfo;

  public boolean useVerticalCenter() {
    return WatermarkConfig.isVertical();
  }

  public PositionHelper(View view, WatermarkItem itemInfo) {
    this.view = view;
    this.itemInfo = itemInfo;
  }

  // Clamps the stored center ratios so the item fits in both orientations.
  public void recomputeRatios() {
    // The bounds are fetched once per helper and reused for its lifetime.
    if (cachedBounds == null) {
      cachedBounds = ScreenUtils.getScreenBounds(view.getContext());
    }

    int vScreenWidth = cachedBounds[0];
    int vScreenHeight = cachedBounds[1];
    int hScreenWidth = cachedBounds[2];
    int hScreenHeight = cachedBounds[3];

    ImageSize vItemSize = computeItemSize(vScreenWidth, vScreenHeight);
    ImageSize hItemSize = computeItemSize(hScreenWidth, hScreenHeight);

    float vItemHalfWidth = vItemSize.getWidth() / 2.0f;
    float vItemHalfHeight = vItemSize.getHeight() / 2.0f;
    float hItemHalfWidth = hItemSize.getWidth() / 2.0f;
    float hItemHalfHeight = hItemSize.getHeight() / 2.0f;

    // centerToPixel yields a top-left edge floored at 0, and adding half the size back turns it
    // into a center. Example: ratio 0.01, item width 200, screen width 1000 gives 10 − 100 = −90,
    // floored to 0, so the new ratio is 100/1000 = 0.1.
    int vItemX = centerToPixel(itemInfo.vCenterX, vItemSize.getWidth(), vScreenWidth);
    int vItemY = centerToPixel(itemInfo.vCenterY, vItemSize.getHeight(), vScreenHeight);
    int hItemX = centerToPixel(itemInfo.hCenterX, hItemSize.getWidth(), hScreenWidth);
    int hItemY = centerToPixel(itemInfo.hCenterY, hItemSize.getHeight(), hScreenHeight);

    itemInfo.vCenterX = (vItemX + vItemHalfWidth) / vScreenWidth;
    itemInfo.vCenterY = (vItemY + vItemHalfHeight) / vScreenHeight;
    itemInfo.hCenterX = (hItemX + hItemHalfWidth) / hScreenWidth;
    itemInfo.hCenterY = (hItemY + hItemHalfHeight) / hScreenHeight;

    Logger.log(itemInfo);
  }

  public ImageSize computeItemSize(int surfaceWidth, int surfaceHeight) {
    Logger.log(itemInfo);
    // Example: widthRatio 0.25 and heightRatio 0.05 on 1080x1920 give 270 x 96.
    int itemWidth = (int) (itemInfo.widthRatio * Math.min(surfaceHeight, surfaceWidth));
    int itemHeight = (int) (itemInfo.heightRatio * Math.max(surfaceWidth, surfaceHeight));
    return new ImageSize(itemWidth, itemHeight);
  }

  public int computeLeft() {
    float pivotYRatio = useVerticalCenter() ? itemInfo.vCenterX : itemInfo.hCenterX;

    // A zero ratio is treated as unset: this pass returns 0 and the ratios are rewritten for later
    // passes.
    if (pivotYRatio == 0.0f) {
      Logger.log("pointXRatio is zero");
      recomputeRatios();
      return 0;
    }

    // Example: ratio 0.5, parent width 1080 and view width 200 give 540 − 100 = 440.
    float pivotX = view.getMeasuredWidth() / 2.0F;
    float pointY =
        pivotYRatio * ((ViewGroup) view.getParent()).getMeasuredWidth() - pivotX;
    if (pointY < 0.0F) {
      Logger.log("pointY:" + pointY);
      recomputeRatios();
      return 0;
    }

    return (int) pointY;
  }

  public int computeTop() {
    float pivotYRatio = useVerticalCenter() ? itemInfo.vCenterY : itemInfo.hCenterY;

    if (pivotYRatio == 0.0f) {
      Logger.log("pointYRatio is zero");
      recomputeRatios();
      return 0;
    }

    float pivotY = view.getMeasuredHeight() / 2.0F;
    float pointY =
        pivotYRatio * ((ViewGroup) view.getParent()).getMeasuredHeight() - pivotY;
    if (pointY < 0.0F) {
      Logger.log("pointY:" + pointY);
      recomputeRatios();
      return 0;
    }

    return (int) pointY;
  }

  private int[] cachedBounds = null;

  public void setItemInfo(WatermarkItem itemInfo) {
    this.itemInfo = itemInfo;
  }

  /**
   * Turns a center ratio into the leading edge, floored at 0 with no upper limit.
   */
  public int centerToPixel(float centerInRatio, int length, int screenSizeLimit) {
    float pointT = centerInRatio * screenSizeLimit - length / 2.0F;
    return pointT < 0.0F ? 0 : (int) pointT;
  }
}
