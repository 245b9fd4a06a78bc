/*
 * A horizontal RecyclerView that scrolls itself by one dp every 16 ms once startAutoScroll is
 * called, using a self-reposting runnable. Two flags drive the loop. isScrolling is cleared by a
 * touch down to pause it. resumeOnTouchUp keeps the intent to scroll, so a release schedules a
 * restart 300 ms later. stopAutoScroll clears both flags and removes every pending callback.
 * Scroll type 1 moves along y and type 2 along x, with the x direction taken from a static flag.
 */
package com.obsavel.videoeditor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsavel.videoeditor.windowmanager.VideoRecordUtils;

import java.lang.ref.WeakReference;

public class AutoScrollRecyclerView extends RecyclerView {

    private boolean resumeOnTouchUp;
    private boolean isScrolling;
    /**
     * Pixels per tick: 1 dp converted by dpToPx, so about 60 px per second at 1 px per dp.
     */
    private final int speed;
    private int scroll_type = 1;
    ScrollRunnable scrollRunnable;
    /**
     * Restarting through startAutoScroll first stops any live loop, so a resume never leaves two
     * chains of posts running.
     */
    private final Runnable resumeRunnable = this::startAutoScroll;
    private static Boolean reverseDirection = false;

    @SuppressLint("PrivateResource")
    public AutoScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        speed = VideoRecordUtils.dpToPx(context, 1);
    }

    private void init(Context context) {
        setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false));
        scrollRunnable = new ScrollRunnable(this);
    }

    /**
     * Static nested class holding the view through a WeakReference, so a queued runnable does not
     * by itself keep the view reachable; run returns once the view is gone.
     */
    static class ScrollRunnable implements Runnable {
        private final WeakReference<AutoScrollRecyclerView > viewRef;

        public ScrollRunnable(AutoScrollRecyclerView scrollView) {
            viewRef = new WeakReference<>(scrollView);
        }

        @Override
        public void run() {
            AutoScrollRecyclerView scrollView = viewRef.get();
            // Both flags must hold. A touch down clears isScrolling, so the chain ends at the next
            // tick until a release restarts it.
            if (scrollView == null || !scrollView.isScrolling || !scrollView.resumeOnTouchUp) {
                return;
            }
            int scroll_type = viewRef.get().getScroll_type();
            final int speed = viewRef.get().speed;
            // Scroll types other than 1 and 2 move nothing, but the runnable still reposts itself
            // while the flags hold.
            if (scroll_type == 1){
                scrollView.scrollBy(0, speed);
            }else if (scroll_type == 2){
                if (reverseDirection){
                    scrollView.scrollBy(-speed,0);
                }else {
                    scrollView.scrollBy(speed, 0);
                }
            }
            // Reposting every 16 ms keeps the loop going at roughly one step per frame.
            scrollView.postDelayed(scrollView.scrollRunnable, 16L);
        }

    }

    public void startAutoScroll() {
        // Stopping first removes both queued runnables, so repeated calls do not stack parallel
        // scroll chains.
        if (isScrolling) {
            stopAutoScroll();
        }
        resumeOnTouchUp = true;
        isScrolling = true;
        postDelayed(scrollRunnable, 16L);
    }

    public void stopAutoScroll() {
        isScrolling = false;
        resumeOnTouchUp = false;
        removeCallbacks(scrollRunnable);
        removeCallbacks(resumeRunnable);
    }

    public int getScroll_type() {
        return scroll_type;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only isScrolling is cleared here. resumeOnTouchUp stays set, so the release
                // below can resume scrolling.
                if (isScrolling) {
                    isScrolling = false;
                    removeCallbacks(scrollRunnable);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_CANCEL:
                if (resumeOnTouchUp) {
                    // Resumes 300 ms after release. stopAutoScroll clears resumeOnTouchUp, so a
                    // release restarts scrolling only until the caller stops it.
                    postDelayed(resumeRunnable, 300);
                }
                break;
        }
        // Events still reach super, so the user can drag the list while auto-scroll is paused.
        return super.onTouchEvent(event);
    }

    public void setScroll_type(int scroll_type) {
        this.scroll_type = scroll_type;
    }
}
