/*
 * Lets a ViewPager reuse page views. destroyItem detaches a page and stores it in a RecycleBin
 * under its view type. instantiateItem takes a stored view back and hands it to the subclass's
 * createView as convertView.
 */
package app.editor.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public abstract class RecyclingPagerAdapter extends PagerAdapter {

    private final RecycleBin viewCache;

    public RecyclingPagerAdapter() {
        this(new RecycleBin());
    }

    RecyclingPagerAdapter(RecycleBin viewCache) {
        this.viewCache = viewCache;
        // getViewTypeCount runs from this constructor before a subclass's own fields are set, so
        // an override must not depend on them.
        this.viewCache.setViewTypeCount(getViewTypeCount());
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);

        final int viewType = getItemViewType(position);
        // -1 表示该类型的视图不复用
        if (viewType != -1) {
            viewCache.addScrapView(view, position, viewType);
        }
    }

    public int getViewTypeCount() {
        return 1;
    }

    public int getItemViewType(int position) {
        return 0;
    }

    public abstract View createView(int position, View convertView, ViewGroup container);

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        final int viewType = getItemViewType(position);
        if (viewType != -1) {
            // convertView may still be null when nothing is stored for the type or the type is -1,
            // and createView must then build a new view.
            view = viewCache.getScrapView(position, viewType);
        }
        view = createView(position, view, container);
        container.addView(view);
        return view;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the view itself as the page
        // key.
        return view == object;
    }
}
