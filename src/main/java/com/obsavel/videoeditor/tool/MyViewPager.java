/*
 * A ViewPager whose swiping can be turned off with setCanScroll(false), so it neither intercepts
 * nor handles touches and they pass on. Its scrollTo calls can be ignored with setScrollTo(false).
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class MyViewPager extends ViewPager {

    private boolean canScroll = true;
    private boolean scrollToEnabled = true;

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollTo(boolean scrollToEnabled) {
        this.scrollToEnabled = scrollToEnabled;
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public void scrollTo(int x, int y) {
        // While disabled, every scrollTo is dropped, including those made by the pager itself.
        if (scrollToEnabled) {
            super.scrollTo(x, y);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (canScroll) {
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (canScroll) {
            return super.onTouchEvent(event);
        }
        return false;
    }
}
