/*
 * Draws a row of fixed-width icon tabs inside a horizontal scroller and keeps the row in step with
 * a ViewPager. setViewPager installs an internal PageListener and builds one ImageView per adapter
 * page. That listener then feeds currentPosition and currentPositionOffset, which onDraw uses to
 * slide the underline between two tabs and scrollToChild uses to scroll the row. Every pager
 * callback is also passed on to the listener given by setOnPageChangeListener.
 */
package com.obsavel.videoeditor.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The icon tab row above the emoji pager: one icon per page, the current page's tab underlined
 * and kept in view. Tapping a tab turns the pager to that page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Gives each page its tab icon: an Integer drawable id or a String path of an image file.
     */
    public interface IconTabProvider {
        /**
         * Returning any type other than Integer or String leaves the tab's image unchanged, since
         * setIcon handles only those two types.
         */
        Object getPageIcon(int position);

        Object getPageSelectedIcon(int position);
    }

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private ViewPager pager;
    /**
     * The strip removes the pager's other listeners, so this delegate is how outside code still
     * hears page events.
     */
    private ViewPager.OnPageChangeListener delegatePageListener;
    private int currentPosition = 0;
    private float currentPositionOffset = 0f;
    private final int tabWidth;
    private final int indicatorHeight;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setWillNotDraw(false) is what makes onDraw run for this scroller; without it the
        // underline would not be painted.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);
        // Tab width is fixed at 52 dp, for example 156 px at 3x density; the indicator is 2 dp,
        // which is 6 px at that density.
        tabWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52,
                getResources().getDisplayMetrics());
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics());
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setColor(Color.parseColor("#FF5B7D"));
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    /**
     * Builds the tabs from the pager's adapter, which must implement IconTabProvider, and follows
     * the pager from then on.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        // This removes every listener already on the pager, including other code's, so pass such
        // listeners through setOnPageChangeListener instead.
        pager.clearOnPageChangeListeners();
        pager.addOnPageChangeListener(new PageListener());
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        // Rebuilds all tabs from scratch. It needs setViewPager to have run first, and it must be
        // called again after the adapter's pages change.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            addTab(i);
        }
        currentPosition = pager.getCurrentItem();
        updateTabIcons();
    }

    private void addTab(final int position) {
        ImageView tab = new ImageView(getContext());
        tab.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Padding is one sixth of the tab width on every side, for example 26 px on a 156 px tab,
        // which leaves 104 px of width for the icon.
        int padding = tabWidth / 6;
        tab.setPadding(padding, padding, padding, padding);
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured separately for each tab, so each tab turns the pager to its
                // own page. PageListener then updates the icons.
                pager.setCurrentItem(position);
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tabWidth, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        tabsContainer.addView(tab, params);
    }

    private void updateTabIcons() {
        // Without an IconTabProvider adapter the tabs stay blank, although they are still built
        // and clickable.
        if (!(pager.getAdapter() instanceof IconTabProvider)) {
            return;
        }
        IconTabProvider provider = (IconTabProvider) pager.getAdapter();
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ImageView tab = (ImageView) tabsContainer.getChildAt(i);
            Object icon = i == currentPosition ? provider.getPageSelectedIcon(i) : provider.getPageIcon(i);
            setIcon(tab, icon);
            tab.setSelected(i == currentPosition);
        }
    }

    private void setIcon(ImageView tab, Object icon) {
        if (icon instanceof Integer) {
            tab.setImageResource((Integer) icon);
        } else if (icon instanceof String) {
            // The file is decoded synchronously on the calling thread, and a path that fails to
            // decode keeps the tab's previous image.
            Bitmap bitmap = BitmapFactory.decodeFile((String) icon);
            if (bitmap != null) {
                tab.setImageBitmap(bitmap);
            }
        }
    }

    private void scrollToChild(int position, int offset) {
        if (tabsContainer.getChildCount() == 0) {
            return;
        }
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        // Subtracting one tab width keeps the previous tab visible on the left. For example, at
        // position 3 with offset 0 and 156 px tabs, left is 468 and the row scrolls to 312.
        if (position > 0 || offset > 0) {
            newScrollX -= tabWidth;
        }
        scrollTo(newScrollX, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || tabsContainer.getChildCount() == 0) {
            return;
        }
        View currentTab = tabsContainer.getChildAt(currentPosition);
        float left = currentTab.getLeft();
        float right = currentTab.getRight();
        // Between pages the underline is a linear blend. At offset 0.25, moving from a tab
        // spanning 0 to 156 toward one spanning 156 to 312, left becomes 39 and right becomes 195.
        if (currentPositionOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            left = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * left;
            right = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * right;
        }
        int height = getHeight();
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            // This skips scrolling for a page whose tab does not exist, such as when the adapter
            // has more pages than tabs.
            if (tabsContainer.getChildCount() > position) {
                scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            }
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToChild(pager.getCurrentItem(), 0);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            updateTabIcons();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }
    }
}
