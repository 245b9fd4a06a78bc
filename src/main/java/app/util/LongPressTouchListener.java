/*
 * Turns a touch sequence into a long-press callback. A down event schedules a runnable on the
 * handler after delayMs. An up or cancel event removes it, and so does a move more than 50 pixels
 * from the down point on either axis. When the runnable does run, onLongClick receives the view
 * given at construction, and its return value is ignored. onTouch returns true for every event, so
 * the view consumes all its touches.
 */
package app.util;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

class LongPressTouchListener implements View.OnTouchListener {
    final Handler handler;

    /**
     * 将要被触发的长按
     */
    private Runnable pendingRunnable;

    final long delayMs;

    private int downX;

    private int downY;

    private int touchSlop;

    final View.OnLongClickListener listener;
    final View view;

    LongPressTouchListener(Handler handler, long delay, View.OnLongClickListener listener, View tagView) {
        this.handler = handler;
        this.delayMs = delay;
        this.listener = listener;
        this.view = tagView;

        this.touchSlop = 50;
        // Created once and reused, so removeCallbacks can cancel this exact runnable instance.
        this.pendingRunnable = new LongPressRunnable(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        int eventX = (int) event.getX();
        int eventY = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Clearing first leaves at most one pending long press, even if a new down arrives
                // before the previous one fired.
                handler.removeCallbacks(pendingRunnable);
                downX = eventX;
                downY = eventY;
                // Finally start the runnable
                handler.postDelayed(pendingRunnable, delayMs);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(pendingRunnable);
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaX = Math.abs(downX - eventX);
                int deltaY = Math.abs(downY - eventY);
                // The slop is checked per axis. From a down at (100,100), a move to (140,160) has
                // deltaY 60, which cancels the press.
                if (deltaX > touchSlop || deltaY > touchSlop) {
                    handler.removeCallbacks(pendingRunnable);
                }
                break;
            default:
                break;
        }
        return true;
    }

    static class LongPressRunnable implements Runnable {
        final LongPressTouchListener outer;

        LongPressRunnable(LongPressTouchListener outer) {
            this.outer = outer;
        }

        @Override
        public void run() {

            // With a null listener, the delay still elapses but nothing happens.
            if (outer.listener != null) {
                outer.listener.onLongClick(outer.view);
            }

        }

    }
}
