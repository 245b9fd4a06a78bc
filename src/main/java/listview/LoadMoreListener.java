package listview;

/**
 * Told by the super list / grid views when the user scrolled to within the set number of items of
 * the end, so the next page can be loaded.
 */
public interface LoadMoreListener {

    void onLoadMore(int totalItemCount, int itemsBeforeMore, int maxLastVisiblePosition);
}
