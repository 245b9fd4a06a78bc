// Stand-in for the zhpan ViewPager indicator (not served): draws one slider per page of a ViewPager2 and marks the current one.
package com.zhpan.indicator;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

public class IndicatorView extends View {
    /** Slide mode that jumps to the selected page; every other mode follows the swipe. */
    private static final int SLIDE_NORMAL = 0;
    private static final int STYLE_CIRCLE = 0;
    private static final int STYLE_ROUND_RECT = 4;
    /** Orientation that lays the sliders out right to left. */
    private static final int ORIENTATION_RTL = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArgbEvaluator argb = new ArgbEvaluator();
    private final RectF rect = new RectF();
    private int normalColor = Color.parseColor("#8C6C6D72");
    private int checkedColor = Color.parseColor("#FF6C6D72");
    private float normalWidth;
    private float checkedWidth;
    private float sliderHeight;
    private int slideMode = SLIDE_NORMAL;
    private int indicatorStyle = STYLE_CIRCLE;
    private int orientation;
    private ViewPager2 viewPager;
    private int current;
    private float progress;

    private final ViewPager2.OnPageChangeCallback pageCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Every slide mode other than normal is handled alike in this stub: the slider follows
            // the swipe offset and eases width and colour between the current and next slider,
            // whereas the library's smooth, worm, scale and colour modes each animate in their own
            // way.
            if (slideMode != SLIDE_NORMAL) {
                current = position;
                progress = positionOffset;
                invalidate();
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (slideMode == SLIDE_NORMAL) {
                current = position;
                progress = 0f;
                invalidate();
            }
        }
    };

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float dp = context.getResources().getDisplayMetrics().density;
        normalWidth = checkedWidth = 8 * dp;
        sliderHeight = 8 * dp;
    }

    public IndicatorView setSliderColor(int normalColor, int checkedColor) {
        this.normalColor = normalColor;
        this.checkedColor = checkedColor;
        invalidate();
        return this;
    }

    public IndicatorView setSliderWidth(float normalWidth, float checkedWidth) {
        this.normalWidth = normalWidth;
        this.checkedWidth = checkedWidth;
        requestLayout();
        return this;
    }

    public IndicatorView setSliderHeight(float sliderHeight) {
        this.sliderHeight = sliderHeight;
        requestLayout();
        return this;
    }

    public IndicatorView setSlideMode(int slideMode) {
        this.slideMode = slideMode;
        return this;
    }

    public IndicatorView setIndicatorStyle(int indicatorStyle) {
        this.indicatorStyle = indicatorStyle;
        invalidate();
        return this;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        invalidate();
    }

    public void setupWithViewPager(ViewPager2 viewPager2) {
        if (viewPager != null) {
            viewPager.unregisterOnPageChangeCallback(pageCallback);
        }
        viewPager = viewPager2;
        viewPager2.registerOnPageChangeCallback(pageCallback);
        current = viewPager2.getCurrentItem();
        progress = 0f;
        requestLayout();
    }

    private int pageCount() {
        RecyclerView.Adapter<?> adapter = viewPager == null ? null : viewPager.getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** Width of slider i: the current page's slider is the checked width, easing to the next one as the swipe goes on. */
    private float widthOf(int i, int count) {
        float grow = checkedWidth - normalWidth;
        if (i == current) {
            return checkedWidth - grow * progress;
        }
        if (i == (current + 1) % count && progress > 0f) {
            return normalWidth + grow * progress;
        }
        return normalWidth;
    }

    private int colorOf(int i, int count) {
        if (i == current) {
            return (Integer) argb.evaluate(progress, checkedColor, normalColor);
        }
        if (i == (current + 1) % count && progress > 0f) {
            return (Integer) argb.evaluate(progress, normalColor, checkedColor);
        }
        return normalColor;
    }

    private float height() {
        return indicatorStyle == STYLE_CIRCLE ? Math.max(normalWidth, checkedWidth) : sliderHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = pageCount();
        float width = count == 0 ? 0 : checkedWidth + (count - 1) * normalWidth + (count - 1) * normalWidth;
        setMeasuredDimension(resolveSize((int) Math.ceil(width) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize((int) Math.ceil(height()) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = pageCount();
        if (count <= 1) {
            return;
        }
        // The gap between sliders is always the normal slider width in this stub, whereas the
        // library sets the gap on its own through setSliderGap, which this class lacks.
        float gap = normalWidth;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - height()) / 2f;
        float x = getPaddingLeft();
        for (int step = 0; step < count; step++) {
            int i = orientation == ORIENTATION_RTL ? count - 1 - step : step;
            float w = widthOf(i, count);
            paint.setColor(colorOf(i, count));
            if (indicatorStyle == STYLE_CIRCLE) {
                float r = w / 2f;
                canvas.drawCircle(x + r, top + height() / 2f, r, paint);
            } else {
                rect.set(x, top, x + w, top + sliderHeight);
                float radius = indicatorStyle == STYLE_ROUND_RECT ? sliderHeight / 2f : 0f;
                canvas.drawRoundRect(rect, radius, radius, paint);
            }
            x += w + gap;
        }
    }
}
