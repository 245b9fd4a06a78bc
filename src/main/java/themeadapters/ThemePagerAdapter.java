/*
 * Serves a fixed list of pre-built views as ViewPager pages: each page's key object is the view
 * itself, added to the container when the pager instantiates it and removed when it destroys it.
 */
package themeadapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pages of ready-made views (the theme's preview images) for the theme detail pager.
 */
public class ThemePagerAdapter extends PagerAdapter {

    private final List<? extends View> pages;

    public ThemePagerAdapter(List<? extends View> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Since instantiateItem returns the page view as its key, an identity check is enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View page = pages.get(position);
        // A view can have only one parent; detaching it first avoids an exception when a page
        // still attached elsewhere is instantiated again.
        if (page.getParent() instanceof ViewGroup) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
