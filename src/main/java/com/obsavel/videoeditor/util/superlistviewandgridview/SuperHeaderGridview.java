/*
 * Gives BaseSuperAbsListview a two-column HeaderGridView, which shows full-width header rows above
 * the caller's items by wrapping the caller's adapter. HeaderGridView keeps the header holders and
 * the caller's adapter. setAdapter wraps that adapter in a HeaderAdapter only when headers exist,
 * and addHeaderView calls setAdapter again so the wrapper is rebuilt. HeaderAdapter turns each
 * header into one row of cells, shifts every later position by that number of cells and asks the
 * inner adapter for the items.
 */
package com.obsavel.videoeditor.util.superlistviewandgridview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A two-column grid with pull-to-refresh and load-more (see BaseSuperAbsListview) whose grid can
 * also take header views above the items (getList().addHeaderView).
 */
public class SuperHeaderGridview extends BaseSuperAbsListview<SuperHeaderGridview.HeaderGridView> {

    public SuperHeaderGridview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected HeaderGridView createList(Context context, AttributeSet attrs) {
        HeaderGridView grid = new HeaderGridView(context);
        grid.setNumColumns(2);
        return grid;
    }

    /**
     * A GridView with full-width header rows. Each header takes one grid row: it sits in the
     * row's first cell, measured to the grid's whole width, and the row's other cells stay empty.
     */
    public static class HeaderGridView extends GridView {

        private final List<View> headers = new ArrayList<View>();
        private ListAdapter userAdapter;
        /**
         * Kept in step with setNumColumns and never below 1, so the division and modulo in getView
         * cannot divide by zero. AUTO_FIT (-1) counts as 1.
         */
        private int columns = 1;

        public HeaderGridView(Context context) {
            super(context);
        }

        @Override
        public void setNumColumns(int numColumns) {
            super.setNumColumns(numColumns);
            columns = Math.max(1, numColumns);
        }

        /**
         * Call before setAdapter.
         */
        public void addHeaderView(View view) {
            // The header goes into a holder that measures itself to the grid's width rather than
            // to one cell's width.
            FullWidthLayout holder = new FullWidthLayout(getContext());
            holder.addView(view);
            headers.add(holder);
            if (userAdapter != null) {
                // A header added after an adapter is set rebuilds the wrapper so the new row is
                // counted. This also wraps an adapter that was set unwrapped while there were no
                // headers.
                setAdapter(userAdapter);
            }
        }

        @Override
        public void setAdapter(ListAdapter adapter) {
            // The old wrapper stops listening to its inner adapter before it is replaced, so it no
            // longer forwards that adapter's changes.
            if (getAdapter() instanceof HeaderAdapter) {
                ((HeaderAdapter) getAdapter()).release();
            }
            userAdapter = adapter;
            // With no headers, or a null adapter, the adapter goes to the grid unwrapped.
            super.setAdapter(headers.isEmpty() || adapter == null ? adapter : new HeaderAdapter(adapter));
        }

        /**
         * Lays its one child out across the whole grid width.
         */
        private class FullWidthLayout extends FrameLayout {
            FullWidthLayout(Context context) {
                super(context);
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                        - HeaderGridView.this.getPaddingRight();
                // The width is clamped at 0, because before the grid has been measured its width
                // minus padding can be negative.
                super.onMeasure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        }

        /**
         * Puts headers.size() full rows before the user's items.
         */
        private class HeaderAdapter extends BaseAdapter {
            private final ListAdapter inner;
            private DataSetObserver observer;

            HeaderAdapter(ListAdapter inner) {
                this.inner = inner;
                // Changes in the inner adapter are passed on, so the grid reloads with the header
                // cells still counted.
                inner.registerDataSetObserver(observer = new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onInvalidated() {
                        notifyDataSetInvalidated();
                    }
                });
            }

            private void release() {
                inner.unregisterDataSetObserver(observer);
            }

            private int headerCells() {
                // For example, 2 headers in 2 columns take 4 cells, so grid position 4 is inner
                // item 0.
                return headers.size() * columns;
            }

            @Override
            public int getCount() {
                return headerCells() + inner.getCount();
            }

            @Override
            public Object getItem(int position) {
                return position < headerCells() ? null : inner.getItem(position - headerCells());
            }

            @Override
            public long getItemId(int position) {
                return position < headerCells() ? -1 : inner.getItemId(position - headerCells());
            }

            @Override
            public boolean isEnabled(int position) {
                // Header and filler cells cannot be clicked or selected.
                return position >= headerCells() && inner.isEnabled(position - headerCells());
            }

            @Override
            public boolean areAllItemsEnabled() {
                return false;
            }

            @Override
            public int getViewTypeCount() {
                return inner.getViewTypeCount() + 1;
            }

            @Override
            public int getItemViewType(int position) {
                // Header cells use IGNORE_ITEM_VIEW_TYPE, so the grid never recycles a header or
                // filler view into an item cell.
                return position < headerCells() ? IGNORE_ITEM_VIEW_TYPE : inner.getItemViewType(position - headerCells());
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (position < headerCells()) {
                    int row = position / columns;
                    // For example, with 3 columns, position 5 is row 1, cell 2, so it gets a
                    // filler, not the header.
                    if (position % columns == 0) {
                        return headers.get(row);
                    }
                    View filler = new View(getContext());
                    // The filler takes the header's laid-out height, so the rest of the row does
                    // not shrink the row.
                    filler.setMinimumHeight(headers.get(row).getHeight());
                    filler.setVisibility(INVISIBLE);
                    return filler;
                }
                // Any convertView here comes from the item cells, because header views are never
                // recycled.
                return inner.getView(position - headerCells(), convertView, parent);
            }
        }
    }
}
