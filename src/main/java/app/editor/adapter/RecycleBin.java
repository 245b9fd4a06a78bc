/*
 * Pools detached item views for reuse, with one SparseArray per view type keyed by the adapter
 * position each view last held. setViewTypeCount must run first because it creates the caches;
 * with a single type every view goes to currentCache. Lookup prefers a view scrapped from the
 * requested position and otherwise takes the entry with the largest key.
 */
package app.editor.adapter;

import android.os.Build;
import android.util.SparseArray;
import android.view.View;

public
        class RecycleBin {
    private SparseArray<View>[] viewTypeCaches;
    private View[] emptyViews = new View[0];
    private int viewTypeCount;
    private SparseArray<View> currentCache;

    /**
     * Removes what it returns, so each view is handed out once, and an empty cache gives null;
     * with keys 2, 5 and 9, a request for 4 returns the view at 9.
     */
    static View retrieveFromScrap(SparseArray<View> cache, int position) {
        int N = cache.size();
        if (N > 0) {
            // Look for the match first
            for (int i = 0; i < N; i++) {
                int fromPosition = cache.keyAt(i);
                View result = cache.get(fromPosition);
                if (fromPosition == position) {
                    cache.remove(fromPosition);
                    return result;
                }
            }
            // Just take the last one
            int index = N - 1;
            View r = cache.valueAt(index);
            cache.remove(cache.keyAt(index));
            return r;
        }
        return null;
    }

    /**
     * With one type the third argument is ignored; otherwise it selects the cache, and the view's
     * accessibility delegate is cleared on API 14 and up.
     */
    void addScrapView(View scrap, int position, int viewTypeCount) {

        if (this.viewTypeCount == 1) {
            currentCache.put(position, scrap);
        } else {
            viewTypeCaches[viewTypeCount].put(position, scrap);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            scrap.setAccessibilityDelegate(null);
        }
    }

    /**
     * With one type the index is ignored; otherwise an index outside the caches returns null
     * rather than throwing.
     */
    View getScrapView(int position, int viewTypeCount) {
        if (this.viewTypeCount == 1) {
            return retrieveFromScrap(currentCache, position);
        } else if (viewTypeCount >= 0 && viewTypeCount < viewTypeCaches.length) {
            return retrieveFromScrap(viewTypeCaches[viewTypeCount], position);
        }
        return null;
    }

    public void setViewTypeCount(int viewTypeCount) {
        if (viewTypeCount < 1) {
            throw new IllegalArgumentException("Can't have a viewTypeCount < 1");
        }

        // Replaces every cache, so views scrapped before this call are dropped.
        SparseArray<View>[] sparseArrays = new SparseArray[viewTypeCount];
        for (int i = 0; i < viewTypeCount; i++) {
            sparseArrays[i] = new SparseArray<View>();
        }
        this.viewTypeCount = viewTypeCount;
        currentCache = sparseArrays[0];
        viewTypeCaches = sparseArrays;
    }
}
