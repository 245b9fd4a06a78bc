/*
 * Lets the children handle touches until the finger has moved right by more than the touch slop
 * and by more than it moved vertically. From then on it takes over the gesture and moves itself
 * with the finger through translationX. On lift or cancel, it slides off to the right and calls
 * the SwipeBackListener if more than a third of its width has been crossed; otherwise it slides
 * back to 0. downX is shared by the intercept and touch handlers.
 */
package com.obsavel.videoeditor.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A screen that follows a finger dragging it to the right and, past a third of its width, is
 * swiped away; otherwise it slides back.
 */
public class SwipeBackLayout extends FrameLayout {

    public interface SwipeBackListener {
        void onSwipeBack();
    }

    /** Closes the activity when its screen is swiped away. */
    public static class SwipeBackActivityListener implements SwipeBackListener {
        private final Activity activity;

        public SwipeBackActivityListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onSwipeBack() {
            // Passing 0 and 0 to overridePendingTransition skips the exit animation, because the
            // layout has already slid off the screen.
            activity.finish();
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * touchSlop is the system's distance a finger must travel before a move counts as a drag.
     */
    private final int touchSlop;
    private SwipeBackListener swipeBackListener;
    private float downX;
    private float downY;
    private boolean dragging = false;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeBackListener(SwipeBackListener listener) {
        this.swipeBackListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the view itself moves during the drag,
                // which would shift any view-local coordinates.
                downX = ev.getRawX();
                downY = ev.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getRawX() - downX;
                float dy = ev.getRawY() - downY;
                // Example: with a slop of 8px, dx 20 and dy 5 take over the gesture, while dx 20
                // and dy 30 leave it to the children.
                if (dx > touchSlop && dx > Math.abs(dy)) {
                    dragging = true;
                    // Returning true claims the rest of the gesture: the child receives a cancel,
                    // and later events come to onTouchEvent.
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // This runs when no child took the down event, and records the start point here
                // instead.
                downX = event.getRawX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The translation is clamped at 0, so dragging left past the start never moves the
                // screen left.
                setTranslationX(Math.max(0, event.getRawX() - downX));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Example: with a width of 900, the translation must exceed 300px for the screen
                // to be swiped away.
                if (getTranslationX() > getWidth() / 3f) {
                    // The listener is called only after the slide-off animation has finished.
                    animate().translationX(getWidth()).setDuration(150).withEndAction(() -> {
                        if (swipeBackListener != null) {
                            swipeBackListener.onSwipeBack();
                        }
                    }).start();
                } else {
                    animate().translationX(0).setDuration(150).start();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
