package com.obsavel.videoeditor.util.superlistviewandgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A SuperListview whose scrolling can be switched off (setCanScroll(false)): then its list shows
 * all rows at their full height, as a list inside a scrolling page needs.
 */
public class VSContestSuperListview extends SuperListview {

    private boolean canScroll = true;

    public VSContestSuperListview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createList(Context context, AttributeSet attrs) {
        return new ListView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                if (!canScroll) {
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
                }
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }

            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                if (!canScroll && ev.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return super.dispatchTouchEvent(ev);
            }
        };
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
        list.requestLayout();
    }
}
