/*
 * Derives pixel sizes from the display metrics: the raw screen width and height, plus a smaller
 * pair scaled by the width-to-height ratio. computeRatioRects returns both pairs for layout
 * normalization, and getScreenSize picks one pair based on the global enabled and orientation
 * flags.
 */
package app.watermark.view;

import android.content.Context;
import android.graphics.Point;

import com.obsavel.cstwtmk.WatermarkConfig;

public class ScreenMetrics {
    /**
     *
     * @param context context
     * @return array index[0] = screen vWidth
     *               [1] = screen vHeight
     *               [2] = screen hWidth
     *               [3] = screen hHeight
     */
    public static int[] computeRatioRects(Context context) {
        int screenWidth = getScreenWidth(context);
        int screenHeight = getScreenHeight(context);
        float ratio = 1f * screenWidth / screenHeight;
        // Example: 1080x1920 gives a ratio of 0.5625, vheight (int)(1080 * 0.5625) = 607 and
        // vWidth (int)(607 * 0.5625) = 341.
        int vheight = (int) (screenWidth * ratio);
        int vWidth = (int) (vheight * ratio);
        // The horizontal pair uses the full screen width together with the scaled vheight.
        return new int[]{vWidth, vheight, screenWidth, vheight};
    }

    // 屏幕高度（单位：px）
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    // 屏幕宽度（单位：px）
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static Point getScreenSize(Context context) {
        Point point = new Point();
        int screenWidth = getScreenWidth(context);
        int screenHeight = getScreenHeight(context);

        // When enabled, the raw display size is returned and no ratio scaling happens.
        if (WatermarkConfig.isEnabled()) {
            point.x = screenWidth;
            point.y = screenHeight;
            return point;
        }
        float ratio = 1f * screenWidth / screenHeight;
        int vheight = (int) (screenWidth * ratio);
        int vWidth = (int) (vheight * ratio);
        if (!WatermarkConfig.isVertical()) {
            point.x = screenWidth;
            point.y = vheight;
        } else {
            point.y = vheight;
            point.x = vWidth;
        }
        return point;
    }
}
