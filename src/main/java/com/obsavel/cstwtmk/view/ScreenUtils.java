/*
 * Screen-size helpers that read widthPixels and heightPixels from the context's DisplayMetrics.
 * getOrientedSize and getScreenBounds both scale the display size by its width-to-height ratio.
 * PositionHelper reads the array from getScreenBounds as the vertical and horizontal surface
 * sizes.
 */
package com.obsavel.cstwtmk.view;

import android.content.Context;
import android.graphics.Point;

import com.obsavel.cstwtmk.WatermarkConfig;

public class ScreenUtils {
  public static Point getOrientedSize(Context context) {
    Point point = new Point();
    int sW = getScreenWidth(context);
    int sH = getScreenHeight(context);
    // When watermark mode is enabled, the raw display size is returned unchanged.
    if (WatermarkConfig.isEnabled()) {
      point.x = sW;
      point.y = sH;
      return point;
    }
    float ratio = 1.0f * sW / sH;

    int w = (int) (sW * ratio);
    int h = (int) (w * ratio);

    if (WatermarkConfig.isVertical()) {
      point.y = w;
      point.x = h;
    } else {
      point.x = sW;
      point.y = w;
    }

    return point;
  }

  // Returns {vertical width, vertical height, horizontal width, horizontal height}.
  public static int[] getScreenBounds(Context context) {
    int sW = getScreenWidth(context);
    int sH = getScreenHeight(context);
    float ratio = 1.0F * sW / sH;

    // Example: 1080x1920 gives a ratio of 0.5625, w = (int) 607.5 = 607 and h = (int) 341.4 = 341,
    // so the result is {341, 607, 1080, 607}.
    int w = (int) (sW * ratio);
    int h = (int) (w * ratio);
    return new int[] { h, w, sW, w };
  }

  public static int getScreenWidth(Context context) {
    return context.getResources().getDisplayMetrics().widthPixels;
  }

  public static int getScreenHeight(Context context) {
    return context.getResources().getDisplayMetrics().heightPixels;
  }
}
