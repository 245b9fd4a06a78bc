/*
 * Moves a watermark view by touch drags and records where it ends up in the shared item as a
 * center position, given as a fraction of the parent's measured size. The global orientation
 * decides whether the vertical or the horizontal fields are written. A down event stores the raw
 * pointer position. Each later move shifts the view's bounds by whole-pixel deltas, clamps them
 * inside the parent and writes the center ratios. It then passes the item back to the view, whose
 * updateItemInfo requests a new layout.
 */
package app.watermark.view;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obsavel.cstwtmk.CustomWatermarkActivity.WatermarkItem;
import com.obsavel.cstwtmk.WatermarkConfig;

public class DragHandler {
    private float lastRawX = 0;
    private float lastRawY = 0;
    /**
     * Package-visible so the owning views can swap in a new item without recreating the handler
     * and losing the stored pointer position.
     */
    WatermarkItem itemInfo;

    public DragHandler(WatermarkItem itemInfo) {
        this.itemInfo = itemInfo;
    }

    public boolean handleTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                float rawX = event.getRawX();
                float rawY = event.getRawY();
                // Deltas are truncated to whole pixels. The last position advances only by the
                // whole-pixel step, so the fractional part carries over to the next move.
                int dx = (int) (rawX - lastRawX);
                int dy = (int) (rawY - lastRawY);
                // These shifted bounds are never applied to the view directly; they only feed the
                // center ratios, and the view's own layout pass then places it.
                int left = view.getLeft() + dx;
                int top = view.getTop() + dy;
                int right = view.getRight() + dx;
                int bottom = view.getBottom() + dy;
                // keep the view inside its parent
                if (left < 0) {
                    left = 0;
                    right = left + view.getWidth();
                }
                if (top < 0) {
                    top = 0;
                    bottom = top + view.getHeight();
                }
                ViewGroup parent = (ViewGroup) view.getParent();
                if (right > parent.getWidth()) {
                    right = parent.getWidth();
                    left = right - view.getWidth();
                }
                if (bottom > parent.getHeight()) {
                    bottom = parent.getHeight();
                    top = bottom - view.getHeight();
                }
                float measuredW = view.getMeasuredWidth() / 2f;
                float measuredH = view.getMeasuredHeight() / 2f;

                // Example: left 100, measured width 200 and parent width 1000 give hRatio (100 +
                // 100) / 1000 = 0.2.
                float hRatio = (left + measuredW) / parent.getMeasuredWidth();
                float vRatio = (top + measuredH) / parent.getMeasuredHeight();
                if (WatermarkConfig.isVertical()) {
                    itemInfo.vCenterX = hRatio;
                    itemInfo.vCenterY = vRatio;
                } else {
                    itemInfo.hCenterX = hRatio;
                    itemInfo.hCenterY = vRatio;
                }
                // Only the two watermark view types are told about the change; for any other view
                // the ratios are written but no relayout is requested.
                if (view instanceof WatermarkImageView) {
                    ((WatermarkImageView) view).updateItemInfo(itemInfo);
                } else if (view instanceof WatermarkTextView) {
                    ((WatermarkTextView) view).updateItemInfo(itemInfo);
                }
                lastRawX += dx;
                lastRawY += dy;
            }
            break;
            case MotionEvent.ACTION_DOWN: {
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                // The down event has to be consumed for the following move events to reach this
                // view.
                return true;
            }
            // Up and cancel are consumed without touching state; the next down event sets the
            // stored position again.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
            }
            break;
            default:
                // Returning false lets the calling view fall back to its default touch handling.
                return false;

        }
        return true;
    }
}
