package com.obsavel.videoeditor.util.superlistviewandgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import listview.LoadMoreListener;

/**
 * A list or grid inside a pull-to-refresh layout that asks for more items when the user scrolls
 * near its end: the common part of SuperListview and the Super grid views. While more items are
 * being loaded a small progress bar shows at the bottom; hideMoreProgress ends that state and lets
 * the next scroll to the end ask again.
 */
public abstract class BaseSuperAbsListview<T extends AbsListView> extends FrameLayout
        implements AbsListView.OnScrollListener {

    protected final T list;
    private final SwipeRefreshLayout swipeToRefresh;
    private final ProgressBar moreProgress;
    private LoadMoreListener loadMoreListener;
    private int itemsBeforeMore = 10;
    private boolean loadingMore;

    public BaseSuperAbsListview(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeToRefresh = new SwipeRefreshLayout(context);
        swipeToRefresh.setEnabled(false);
        list = createList(context, attrs);
        list.setOnScrollListener(this);
        swipeToRefresh.addView(list, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(swipeToRefresh, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        moreProgress = new ProgressBar(context);
        moreProgress.setVisibility(GONE);
        addView(moreProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    protected abstract T createList(Context context, AttributeSet attrs);

    public T getList() {
        return list;
    }

    public SwipeRefreshLayout getSwipeToRefresh() {
        return swipeToRefresh;
    }

    public void setAdapter(ListAdapter adapter) {
        list.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        list.setOnItemClickListener(listener);
    }

    /**
     * Turns pull-to-refresh on and hands the pull to the listener.
     */
    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        swipeToRefresh.setEnabled(listener != null);
        swipeToRefresh.setOnRefreshListener(listener);
    }

    public void setRefreshingColor(int color1, int color2, int color3, int color4) {
        swipeToRefresh.setColorSchemeColors(color1, color2, color3, color4);
    }

    /**
     * @param max how many items before the end a scroll must reach to ask for more
     */
    public void setupMoreListener(LoadMoreListener listener, int max) {
        loadMoreListener = listener;
        itemsBeforeMore = max;
    }

    public void showMoreProgress() {
        loadingMore = true;
        moreProgress.setVisibility(VISIBLE);
    }

    public void hideMoreProgress() {
        loadingMore = false;
        moreProgress.setVisibility(GONE);
    }

    /**
     * When a fling stops, the end is checked once more.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            onScroll(view, view.getFirstVisiblePosition(), view.getChildCount(),
                    view.getAdapter() == null ? 0 : view.getAdapter().getCount());
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int lastVisible = firstVisibleItem + visibleItemCount;
        if (loadMoreListener != null && !loadingMore && totalItemCount > 0
                && totalItemCount - lastVisible <= itemsBeforeMore) {
            showMoreProgress();
            loadMoreListener.onLoadMore(totalItemCount, itemsBeforeMore, lastVisible);
        }
    }
}
