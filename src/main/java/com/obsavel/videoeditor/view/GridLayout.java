/*
 * Children come from a GridAdapter. setGridAdapter replaces all children with the adapter's views,
 * and setOnItemClickListener, which must be called after it, gives each child a click listener
 * that carries its index. onMeasure measures each visible child unconstrained and sizes the layout
 * to the largest child. onLayout then splits the layout's own width and height into equal cells
 * and re-measures any child whose size differs from the cell. childCount is stored by onMeasure
 * and used by onLayout to compute the row count.
 */
package com.obsavel.videoeditor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import styleable.StoryBoardStyleable;

/**
 * A simple layout to place Views in a grid. Every grid cell has the same size.
 * The layout measures itself by the maximum size of all children.
 */
public class GridLayout extends ViewGroup {

    /**
     * Read with getInteger, so this is a raw pixel count, not a dp dimension.
     */
    private int spacing = 2;

    private int columns = 2;

    private int maxChildWidth = 0;

    private int maxChildHeight = 0;

    private int childCount = 0;

    private GridAdapter adapter;

    public GridLayout(final Context context, final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            TypedArray a =
                    getContext().obtainStyledAttributes(attrs, StoryBoardStyleable.GridLayout);
            columns = a.getInteger(1, 2);
            spacing = a.getInteger(0, 2);
            a.recycle();
        }
    }

    public GridLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t,
            final int r, final int b) {
        final int height = b - t;
        final int width = r - l;

        // Ceiling division: 5 children in 2 columns give 3 rows.
        int rows =
                (childCount % columns == 0) ? childCount / columns : childCount
                                                                         / columns + 1;

        // This count comes from the last onMeasure.
        if (childCount == 0)
            return;

        // Example: a width of 300, spacing 2 and 2 columns give 149 px cells, with column 1
        // starting at 151.
        int singleWidth = (width - spacing * (columns - 1)) / columns;
        // spacing × rows is subtracted because the top starts at spacing. For a height of 300 and
        // 3 rows: (300-6)/3 = 98, with tops at 2, 102 and 202.
        int singleHeight = (height - spacing * rows) / rows;

        int top = spacing;

        for (int i = 0; i < rows; i++) {
            int left = 0;
            for (int j = 0; j < columns; j++) {
                int pos = i * columns + j;

                View v = getChildAt(pos);
                // A partly filled last row ends the layout here: with 5 children, position 5 is
                // null.
                if (v == null)
                    return;
                left = (singleWidth + spacing) * j;
                // GONE children still receive a cell here; only onMeasure skips them.
                if (singleWidth != v.getMeasuredWidth() || singleHeight != v
                                                                               .getMeasuredHeight())
                    v.measure(
                        MeasureSpec.makeMeasureSpec(singleWidth,
                            MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(singleHeight,
                            MeasureSpec.EXACTLY));
                v.layout(left, top, left + singleWidth, top + singleHeight);
            }
            top += singleHeight + spacing;
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec,
            final int heightMeasureSpec) {
        maxChildWidth = 0;
        maxChildHeight = 0;
        // MeasureSpec.EXACTLY or MeasureSpec.AT_MOST
        MeasureSpec.getMode(widthMeasureSpec);
        MeasureSpec.getMode(heightMeasureSpec);

        int availableWidth = MeasureSpec.getSize(widthMeasureSpec);
        int availableHeight = MeasureSpec.getSize(heightMeasureSpec);

        // UNSPECIFIED lets each child report its natural size; the available size is only a hint.
        int childWidthMeasureSpec =
                MeasureSpec.makeMeasureSpec(availableWidth,
                    MeasureSpec.UNSPECIFIED);
        int childHeightMeasureSpec =
                MeasureSpec.makeMeasureSpec(availableHeight,
                    MeasureSpec.UNSPECIFIED);

        childCount = getChildCount();
        if (childCount == 0) {
            super.onMeasure(childWidthMeasureSpec, childHeightMeasureSpec);
            return;
        }

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
                maxChildWidth = Math.max(maxChildWidth, child.getMeasuredWidth());
                maxChildHeight =
                        Math.max(maxChildHeight, child.getMeasuredHeight());
            }
        }

        // resolveSize keeps an EXACTLY size, caps the largest child at an AT_MOST limit, and
        // otherwise uses the largest child's size.
        setMeasuredDimension(resolveSize(maxChildWidth, widthMeasureSpec),
            resolveSize(maxChildHeight, heightMeasureSpec));
    }

    public void setGridAdapter(GridAdapter gridAdapter) {
        if (getChildCount() > 0) {
            removeAllViews();
        }
        this.adapter = gridAdapter;
        final int len = gridAdapter.getCount();
        for (int i = 0; i < len; i++) {
            // Views are added in adapter order, so each child's index equals its adapter position,
            // which the click listeners rely on.
            addView(gridAdapter.getItemView(i));
        }
        requestLayout();
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        // Without an adapter the listener is dropped and not stored, so it is never attached
        // later.
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, position);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View child, int position);
    }

    public static abstract class GridAdapter {

        public abstract int getCount();

        public abstract View getItemView(int position);
    }

}
