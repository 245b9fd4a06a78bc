/*
 * Turns a watermark item's stored ratios into a pixel size and position for one view. The width is
 * widthRatio times the parent's shorter side, and the height is heightRatio times its longer side.
 * Left and top take the center ratio for the current orientation, multiply it by the parent's
 * measured size and subtract half the view's measured size. When a center ratio is zero or the
 * edge would be negative, the view is placed at 0. In that case normalizeCenters rewrites all four
 * center ratios against cached screen bounds, so that each item box starts at 0 or later.
 */
package app.watermark.view;

import android.view.View;
import android.view.ViewGroup;

import com.obsavel.cstwtmk.CustomWatermarkActivity.WatermarkItem;
import com.obsavel.cstwtmk.ImageSize;
import com.obsavel.cstwtmk.WatermarkConfig;
import logging.Logger;

public class LayoutCalculator {
    View view;
    /**
     * Filled on the first normalizeCenters call and reused from then on; later changes in screen
     * metrics do not refresh it.
     */
    private int[] cachedScreenBounds = null;
    public WatermarkItem itemInfo;

    public LayoutCalculator(View view, WatermarkItem itemInfo) {
        this.view = view;
        this.itemInfo = itemInfo;
    }

    public ImageSize computeSize(int parentWidth, int parentHeight) {
        Logger.log(itemInfo);
        int width;
        int height;
        // Example: widthRatio 0.2 with a 1080x1920 parent gives a width of 0.2 * 1080 = 216.
        width = (int) (itemInfo.widthRatio * (Math.min(parentHeight, parentWidth)));
        height = (int) (itemInfo.heightRatio * (Math.max(parentWidth, parentHeight)));
        return new ImageSize(width, height);
    }

    public int computeLeft() {
        float pointXRatio;
        if (useVerticalCenter()) {
            pointXRatio = itemInfo.vCenterX;
        } else {
            pointXRatio = itemInfo.hCenterX;
        }
        // A zero ratio counts as unset; normalizeCenters turns it into half the item's size
        // divided by the screen size, so the next layout pass skips this branch.
        if (pointXRatio == 0f) {
            Logger.log("pointXRatio is zero");
            normalizeCenters();
            return 0;
        }
        float halfWidth = view.getMeasuredWidth() / 2f;
        // Example: ratio 0.5, parent width 1000 and view width 200 give 0.5 * 1000 - 100 = 400.
        float pointY = pointXRatio * ((ViewGroup) view.getParent()).getMeasuredWidth() - halfWidth;
        if (pointY < 0) {
            Logger.log("pointY:" + pointY);
            normalizeCenters();
            return 0;
        }
        return (int) pointY;
    }

    public int computeTop() {
        float pointYRatio;
        if (useVerticalCenter()) {
            pointYRatio = itemInfo.vCenterY;
        } else {
            pointYRatio = itemInfo.hCenterY;
        }
        if (pointYRatio == 0f) {
            Logger.log("pointYRatio is zero");
            normalizeCenters();
            return 0;
        }
        float halfHeight = view.getMeasuredHeight() / 2f;
        float pointX = pointYRatio * ((ViewGroup) view.getParent()).getMeasuredHeight() - halfHeight;
        if (pointX < 0) {
            Logger.log("pointY:" + pointX);
            normalizeCenters();
            return 0;
        }
        return (int) pointX;
    }

    public boolean useVerticalCenter() {
       return WatermarkConfig.isVertical();
    }

    public void normalizeCenters() {
        if (cachedScreenBounds == null) {
            // Indices 0 and 1 hold the vertical width and height, and 2 and 3 the horizontal width
            // and height.
            cachedScreenBounds = ScreenMetrics.computeRatioRects(view.getContext());
        }
        final int[] screenInfo = cachedScreenBounds;
        WatermarkItem item = itemInfo;
        final int vScreenWidth = screenInfo[0];
        final int vScreenHeight = screenInfo[1];
        final int hScreenHeight = screenInfo[3];
        final int hScreenWidth = screenInfo[2];
        // Sizes are worked out for both orientations, so the centers of the inactive orientation
        // are normalized too.
        final ImageSize fixW = computeSize(vScreenWidth, vScreenHeight);
        final ImageSize fixH = computeSize(hScreenWidth, hScreenHeight);
        final float vW = fixW.getWidth() / 2f;
        final float vH = fixW.getHeight() / 2f;
        final float hW = fixH.getWidth() / 2f;
        final float hH = fixH.getHeight() / 2f;
        int left = computeOffset(item.vCenterX, fixW.getWidth(), vScreenWidth);
        int top = computeOffset(item.vCenterY, fixW.getHeight(), vScreenHeight);
        int hLeft = computeOffset(item.hCenterX, fixH.getWidth(), hScreenWidth);
        int hTop = computeOffset(item.hCenterY, fixH.getHeight(), hScreenHeight);
        // The clamped edge is turned back into a center ratio; for example, left 0, width 200 and
        // screen 1000 give 0.1.
        item.vCenterX = (left + vW) / vScreenWidth;
        item.vCenterY = (top + vH) / vScreenHeight;
        item.hCenterX = (hLeft + hW) / hScreenWidth;
        item.hCenterY = (hTop + hH) / hScreenHeight;
        Logger.log(item);
    }


    /**
     * Returns the left or top edge for a center ratio, truncated to whole pixels and clamped at 0,
     * but not limited at the far edge.
     */
    public int computeOffset(float ratio, int width, int screenWidth) {
        float value = ratio * screenWidth - width / 2f;
        if (value < 0) {
            return 0;
        }
        return (int) value;
    }

    public void setItemInfo(WatermarkItem itemInfo) {
        this.itemInfo = itemInfo;
    }

}
