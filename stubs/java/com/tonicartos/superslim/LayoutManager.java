// Stand-in for SuperSLIM (not served): a vertical layout manager for sectioned lists, each section a full-width header followed by a grid of items.
package com.tonicartos.superslim;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A section starts at its first position, which holds the header, laid out across the full width.
 * The section's other items fill rows of as many columns as their params ask for (one unless the
 * section is a grid). Rows are filled and recycled whole as the list scrolls.
 */
public class LayoutManager extends RecyclerView.LayoutManager {

    public static class LayoutParams extends RecyclerView.LayoutParams {
        private static final int HEADER_INLINE = 0x01;
        private static final int HEADER_OVERLAY = 0x08;

        /** How a header shows: inline (a row of its own) or overlaying the section's items. */
        public int headerDisplay = HEADER_INLINE;
        /** Whether the header's start and end margins are worked out by the section manager. */
        public boolean headerStartMarginIsAuto;
        /**
         * These two flags are only stored and copied here; the header is always measured across
         * the full inner width with its own margins. In SuperSLIM the section manager works such
         * margins out from the section's content.
         */
        public boolean headerEndMarginIsAuto;
        private int sectionManager;
        private int firstPosition = -1;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
            if (source instanceof LayoutParams) {
                LayoutParams other = (LayoutParams) source;
                headerDisplay = other.headerDisplay;
                headerStartMarginIsAuto = other.headerStartMarginIsAuto;
                headerEndMarginIsAuto = other.headerEndMarginIsAuto;
                sectionManager = other.sectionManager;
                firstPosition = other.firstPosition;
            }
        }

        /**
         * headerDisplay is only stored and copied in this stub; placeRow never reads it, so an
         * overlay header still takes a full-width row of its own. SuperSLIM instead draws an
         * overlay header on top of the section's first items.
         */
        public boolean isHeaderInline() {
            return (headerDisplay & HEADER_INLINE) != 0;
        }

        public boolean isHeaderOverlay() {
            return (headerDisplay & HEADER_OVERLAY) != 0;
        }

        /** Which section manager lays out the section (e.g. {@link GridSLM#ID}). */
        public void setSlm(int sectionManagerId) {
            sectionManager = sectionManagerId;
        }

        /** The adapter position of the section's first item, its header. */
        public void setFirstPosition(int position) {
            firstPosition = position;
        }
    }

    /** A view fetched to look one item ahead that did not fit the row; used for the next row. */
    private View pending;
    private int pendingPosition = RecyclerView.NO_POSITION;

    public LayoutManager(Context context) {
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context context, AttributeSet attrs) {
        return new LayoutParams(context, attrs);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return lp instanceof ViewGroup.MarginLayoutParams ? new LayoutParams((ViewGroup.MarginLayoutParams) lp)
                : new LayoutParams(new ViewGroup.MarginLayoutParams(lp));
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return lp instanceof LayoutParams;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    // ---- section structure, read from each item's params ----

    private static LayoutParams paramsOf(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        return lp instanceof LayoutParams ? (LayoutParams) lp : null;
    }

    private static boolean isHeader(int position, LayoutParams lp) {
        return lp != null && lp.firstPosition == position;
    }

    private static int columnsOf(LayoutParams lp) {
        if (lp != null && lp.sectionManager == GridSLM.ID && lp instanceof GridSLM.LayoutParams) {
            return Math.max(1, ((GridSLM.LayoutParams) lp).getNumColumns());
        }
        return 1;
    }

    /** Column of an item: items are counted from the one after the section's header. */
    private static int columnOf(int position, LayoutParams lp) {
        if (lp == null || isHeader(position, lp)) {
            return 0;
        }
        int index = position - lp.firstPosition - 1;
        return index < 0 ? 0 : index % columnsOf(lp);
    }

    private View viewFor(int position, RecyclerView.Recycler recycler) {
        if (pending != null && pendingPosition == position) {
            View view = pending;
            pending = null;
            pendingPosition = RecyclerView.NO_POSITION;
            return view;
        }
        releasePending(recycler);
        return recycler.getViewForPosition(position);
    }

    private void releasePending(RecyclerView.Recycler recycler) {
        if (pending != null) {
            recycler.recycleView(pending);
            pending = null;
            pendingPosition = RecyclerView.NO_POSITION;
        }
    }

    /** Views of the row that starts at position, in position order. */
    private List<View> rowFrom(int position, RecyclerView.Recycler recycler, RecyclerView.State state) {
        List<View> row = new ArrayList<>();
        View first = viewFor(position, recycler);
        row.add(first);
        LayoutParams lp = paramsOf(first);
        if (isHeader(position, lp)) {
            return row;
        }
        int columns = columnsOf(lp);
        int column = columnOf(position, lp);
        for (int next = position + 1; next < state.getItemCount() && column < columns - 1; next++) {
            View view = viewFor(next, recycler);
            LayoutParams nextLp = paramsOf(view);
            if (nextLp == null || lp == null || isHeader(next, nextLp) || nextLp.firstPosition != lp.firstPosition
                    || columnOf(next, nextLp) == 0) {
                pending = view;
                pendingPosition = next;
                break;
            }
            row.add(view);
            column = columnOf(next, nextLp);
        }
        return row;
    }

    /** Views of the row that ends at position, in position order. */
    private List<View> rowEndingAt(int position, RecyclerView.Recycler recycler) {
        List<View> row = new ArrayList<>();
        View last = viewFor(position, recycler);
        LayoutParams lp = paramsOf(last);
        int start = position - columnOf(position, lp);
        for (int p = start; p < position; p++) {
            row.add(viewFor(p, recycler));
        }
        row.add(last);
        return row;
    }

    /** Measures and places a row with its top edge at top; returns the row's height. */
    private int placeRow(List<View> row, int top, boolean atStart) {
        int inner = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = 0;
        for (int i = 0; i < row.size(); i++) {
            View view = row.get(i);
            if (atStart) {
                addView(view, i);
            } else {
                addView(view);
            }
            LayoutParams lp = paramsOf(view);
            int position = getPosition(view);
            boolean header = isHeader(position, lp);
            int columnWidth = header ? inner : inner / columnsOf(lp);
            measureChildWithMargins(view, inner - columnWidth, 0);
            RecyclerView.LayoutParams margins = (RecyclerView.LayoutParams) view.getLayoutParams();
            int left = getPaddingLeft() + (header ? 0 : columnOf(position, lp) * columnWidth);
            int w = getDecoratedMeasuredWidth(view) + margins.leftMargin + margins.rightMargin;
            int h = getDecoratedMeasuredHeight(view) + margins.topMargin + margins.bottomMargin;
            layoutDecoratedWithMargins(view, left, top, left + w, top + h);
            height = Math.max(height, h);
        }
        return height;
    }

    private int topOf(View view) {
        return getDecoratedTop(view) - ((RecyclerView.LayoutParams) view.getLayoutParams()).topMargin;
    }

    private int bottomOf(View view) {
        return getDecoratedBottom(view) + ((RecyclerView.LayoutParams) view.getLayoutParams()).bottomMargin;
    }

    private int contentTop() {
        return topOf(getChildAt(0));
    }

    private int contentBottom() {
        int bottom = Integer.MIN_VALUE;
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (topOf(child) < topOf(getChildAt(getChildCount() - 1))) {
                break;
            }
            bottom = Math.max(bottom, bottomOf(child));
        }
        return bottom;
    }

    private void fillDown(int position, int top, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int limit = getHeight() - getPaddingBottom();
        while (position < state.getItemCount() && top < limit) {
            List<View> row = rowFrom(position, recycler, state);
            top += placeRow(row, top, false);
            position += row.size();
        }
    }

    private void fillUpOneRow(RecyclerView.Recycler recycler) {
        View first = getChildAt(0);
        int bottom = topOf(first);
        List<View> row = rowEndingAt(getPosition(first) - 1, recycler);
        int height = placeRow(row, bottom, true);
        for (View view : row) {
            view.offsetTopAndBottom(-height);
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            return;
        }
        int anchor = 0;
        int anchorTop = getPaddingTop();
        if (getChildCount() > 0) {
            anchor = getPosition(getChildAt(0));
            anchorTop = contentTop();
        }
        detachAndScrapAttachedViews(recycler);
        if (anchor == RecyclerView.NO_POSITION || anchor >= state.getItemCount()) {
            anchor = 0;
            anchorTop = getPaddingTop();
        }
        // After a data change the anchor may sit inside a row: start from that row's first item.
        View anchorView = viewFor(anchor, recycler);
        int column = columnOf(anchor, paramsOf(anchorView));
        pending = anchorView;
        pendingPosition = anchor;
        fillDown(anchor - column, anchorTop, recycler, state);
        releasePending(recycler);
        // Close a gap left at the bottom by scrolling back towards the start.
        int gap = getHeight() - getPaddingBottom() - contentBottom();
        if (gap > 0) {
            scrollBy(-gap, recycler, state);
        }
        if (getChildCount() > 0 && getPosition(getChildAt(0)) == 0 && contentTop() > getPaddingTop()) {
            offsetChildrenVertical(getPaddingTop() - contentTop());
        }
    }

    /**
     * In this stub, headers scroll away with their rows like any other item, unlike SuperSLIM,
     * whose section headers can stick to the top while their section is on screen.
     */
    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = scrollBy(dy, recycler, state);
        releasePending(recycler);
        return scrolled;
    }

    private int scrollBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0 || dy == 0) {
            return 0;
        }
        int consumed;
        if (dy > 0) {
            int limit = getHeight() - getPaddingBottom();
            int bottom = contentBottom();
            while (bottom - dy < limit) {
                int next = getPosition(getChildAt(getChildCount() - 1)) + 1;
                if (next >= state.getItemCount()) {
                    break;
                }
                List<View> row = rowFrom(next, recycler, state);
                placeRow(row, bottom, false);
                bottom = contentBottom();
            }
            consumed = Math.min(dy, Math.max(0, bottom - limit));
        } else {
            int limit = getPaddingTop();
            int top = contentTop();
            while (top - dy > limit && getPosition(getChildAt(0)) > 0) {
                fillUpOneRow(recycler);
                top = contentTop();
            }
            consumed = Math.max(dy, Math.min(0, top - limit));
        }
        offsetChildrenVertical(-consumed);
        recycleOutside(recycler);
        return consumed;
    }

    /** Recycles whole rows that have left the screen at either end. */
    private void recycleOutside(RecyclerView.Recycler recycler) {
        int limitTop = getPaddingTop();
        int limitBottom = getHeight() - getPaddingBottom();
        while (getChildCount() > 0) {
            int rowTop = topOf(getChildAt(0));
            int end = 0;
            int rowBottom = Integer.MIN_VALUE;
            while (end < getChildCount() && topOf(getChildAt(end)) == rowTop) {
                rowBottom = Math.max(rowBottom, bottomOf(getChildAt(end)));
                end++;
            }
            if (rowBottom >= limitTop || end == getChildCount()) {
                break;
            }
            for (int i = end - 1; i >= 0; i--) {
                removeAndRecycleViewAt(i, recycler);
            }
        }
        while (getChildCount() > 0) {
            int rowTop = topOf(getChildAt(getChildCount() - 1));
            if (rowTop <= limitBottom) {
                break;
            }
            for (int i = getChildCount() - 1; i >= 0 && topOf(getChildAt(i)) == rowTop; i--) {
                removeAndRecycleViewAt(i, recycler);
            }
        }
    }
}
