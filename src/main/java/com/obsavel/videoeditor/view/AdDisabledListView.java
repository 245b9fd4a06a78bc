/*
 * A ListView that filters touches before normal dispatch. A down event records the row under the
 * finger and the raw Y. Each move reports its vertical offset to an optional listener and scrolls
 * only when scrolling is enabled. A release or cancel on a different row than the down clears the
 * pressed state and consumes the event, so no click reaches a row.
 */
package com.obsavel.videoeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.obsavel.videoeditor.tool.Logger;

public class AdDisabledListView extends ListView {
    public AdDisabledListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Row from pointToPosition at ACTION_DOWN, which can be INVALID_POSITION outside any row;
     * compared with the row under the finger at release.
     */
    private int touchDownPosition;

    /**
     * 移动距离过大或不允许滚动时拦截移动事件；抬起时若不在按下的条目上则取消按下状态
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        int action = ev.getActionMasked() & MotionEvent.ACTION_MASK;
        float rawY = ev.getRawY();

        if (action == MotionEvent.ACTION_DOWN) {
            touchDownPosition =
                    this.pointToPosition((int) ev.getX(), (int) ev.getY());
            lastRawY = rawY;
            return super.dispatchTouchEvent(ev);
        }
        if (action == MotionEvent.ACTION_MOVE) {
            // The offset is measured from the previous event, not from the down point: a previous
            // raw Y of 500 and a current one of 520 give +20.
            float offsetY = rawY - lastRawY;
            Logger.debug("AdDisabledListView","offsetY ="+offsetY);
            lastRawY = rawY;
            // lastRawY is already updated, so a swallowed jump of more than 400 px still becomes
            // the base for the next move.
            if (offsetY > 400 || offsetY < -400) {
                return true;
            }

            if (moveListener != null) {
                // The offset is truncated to int; the second argument is always 19.
                moveListener.onMove(((int)offsetY), 19);
            }
            // scrollEnabled starts false, so until setScroll(true) moves are consumed and the list
            // does not scroll.
            if (scrollEnabled) {
                return super.dispatchTouchEvent(ev);
            } else {
                return true;
            }

        }
        if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL) {
            int currentItem =
                    this.pointToPosition((int) ev.getX(), (int) ev.getY());
            if (currentItem != touchDownPosition) {
                this.setPressed(false);
                invalidate();
                return true;
            }
            return super.dispatchTouchEvent(ev);
        }

        return super.dispatchTouchEvent(ev);
    }

    private boolean scrollEnabled = false;
    private MoveListener moveListener;

    public void setScroll(boolean enable) {
        scrollEnabled = enable;
    }

    float lastRawY = 0;

    public void setmMoveEvent(MoveListener moveListener) {
        this.moveListener = moveListener;
    }

    public interface MoveListener {
        void onMove(int offsetY, int event);
    }
}
