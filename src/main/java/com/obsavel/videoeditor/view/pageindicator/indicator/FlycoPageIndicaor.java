/*
 * Draws a centred row of equal dots, one per page of the attached pager's adapter, with the dot at
 * currentItem in the selected paint. The count is read from the adapter on each measure and draw,
 * and page changes reach the view through the listener added in setViewPager.
 */
package com.obsavel.videoeditor.view.pageindicator.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots under the home banner, the current page's dot filled.
 */
public class FlycoPageIndicaor extends View {
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private int currentItem = 0;
    private final float dotRadius;
    private final float dotGap;

    public FlycoPageIndicaor(Context context) {
        this(context, null);
    }

    public FlycoPageIndicaor(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        dotRadius = 3 * density;
        dotGap = 6 * density;
        selectedPaint.setColor(Color.WHITE);
        normalPaint.setColor(Color.parseColor("#80FFFFFF"));
    }

    /** Follows the pager: one dot per page, redrawn as the pages turn. */
    public void setViewPager(ViewPager pager) {
        this.viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setCurrentItem(position);
            }
        });
        // Read directly, since the listener only reports later page changes.
        currentItem = pager.getCurrentItem();
        // The width depends on the page count, so the view is measured again.
        requestLayout();
        invalidate();
    }

    public void setCurrentItem(int item) {
        this.currentItem = item;
        invalidate();
    }

    private int getCount() {
        // With no pager or no adapter the count is 0, giving a view only as wide as its padding
        // and no dots.
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // Dots plus the gaps between them: 5 dots at density 2 (radius 6 px, gap 12 px) need 5*12
        // + 4*12 = 108 px before padding.
        int width = (int) (count * 2 * dotRadius + Math.max(0, count - 1) * dotGap) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * dotRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        float total = count * 2 * dotRadius + Math.max(0, count - 1) * dotGap;
        // Starts at the first dot's centre, half the spare width in from the left edge.
        float x = (getWidth() - total) / 2f + dotRadius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x, y, dotRadius, i == currentItem ? selectedPaint : normalPaint);
            x += 2 * dotRadius + dotGap;
        }
    }
}
