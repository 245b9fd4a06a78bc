package com.obsavel.videoeditor.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The VIP screen's benefit list (activity_google_vip_buy): an AutoScrollRecyclerView started
 * with start(), which scrolls along the direction its layout manager scrolls.
 */
public class AutoPollRecyclerView extends AutoScrollRecyclerView {

    public AutoPollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Scroll type 2 (x) for a horizontal layout manager, otherwise 1 (y); then starts scrolling. */
    public void start() {
        LayoutManager layoutManager = getLayoutManager();
        setScroll_type(layoutManager != null && layoutManager.canScrollHorizontally() ? 2 : 1);
        startAutoScroll();
    }
}
