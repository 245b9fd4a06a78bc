/*
 * Shows a window of adapter items side by side and moves it by a horizontal scroll offset. Drag
 * and fling gestures only set the target offset nextX, flings through a Scroller, and then request
 * a layout. onLayout clamps nextX to 0..maxX, works out the shift from currentX, and drops
 * children that have left the view. It then fetches new items at either edge, passing dropped
 * views in as convert views, and places all children starting from displayOffset. maxX stays
 * Integer.MAX_VALUE until the last item has been added, and a data change rebuilds the window
 * while keeping the scroll offset.
 */
package com.obsavel.videoeditor.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * A list that lays its adapter's items out side by side and scrolls sideways (effect, filter and
 * background strips of the editor). Only the visible items are attached; items scrolled out are
 * kept and handed back to the adapter as convert views. A tap on an item reaches the
 * OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Adapter position of the first and one past the last attached child.
     */
    private int leftViewIndex = -1;
    private int rightViewIndex = 0;
    /**
     * currentX is the offset reached by the last layout; the gap between nextX and currentX is the
     * shift applied to the children in the next one.
     */
    private int currentX;
    private int nextX;
    /**
     * maxX is the largest offset. Until the last adapter item has been attached it is
     * Integer.MAX_VALUE, so scrolling right has no limit before then.
     */
    private int maxX = Integer.MAX_VALUE;
    /**
     * displayOffset is the x of the first attached child's left edge within the view. It is zero
     * or negative once items on the left have scrolled past.
     */
    private int displayOffset = 0;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    /**
     * Every view taken out during layout goes into this queue, and the next fetch from the adapter
     * polls it as the convert view whatever the item's type.
     */
    private final Queue<View> removedViews = new LinkedList<View>();
    /**
     * onChanged sets this flag and the next onLayout consumes it.
     */
    private boolean dataChanged = false;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // The flag is written under the same lock that the synchronized onLayout holds while
            // it reads it.
            synchronized (HorizontalListView.this) {
                dataChanged = true;
            }
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            // On invalidation everything resets, the scroll position included, whereas onChanged
            // keeps the offset.
            reset();
            invalidate();
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, gestureListener);
    }

    private synchronized void reset() {
        leftViewIndex = -1;
        rightViewIndex = 0;
        displayOffset = 0;
        currentX = 0;
        nextX = 0;
        maxX = Integer.MAX_VALUE;
        // Stopping the scroller ends a running fling, so onLayout does not keep posting layouts
        // for content that has been cleared.
        scroller.forceFinished(true);
        removeAllViewsInLayout();
        removedViews.clear();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering the previous adapter means its later changes no longer rebuild this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        reset();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Scrolls so the item at position comes to the left edge, taking the items as equally wide.
     */
    @Override
    public synchronized void setSelection(int position) {
        // Example: with 120px items, position 3 gives nextX 360, which is then clamped to 0..maxX.
        // With no children the width is taken as 0, so the list goes to offset 0.
        int itemWidth = getChildCount() > 0 ? getChildAt(0).getMeasuredWidth() : 0;
        nextX = Math.min(maxX, Math.max(0, position * itemWidth));
        requestLayout();
    }

    private void addAndMeasureChild(View child, int viewPos) {
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        // Passing true for preventRequestLayout adds the child without asking for another layout,
        // which matters because this runs inside onLayout.
        addViewInLayout(child, viewPos, params, true);
        // A WRAP_CONTENT child may be up to the view's height, and any other child gets exactly
        // that height. The width is exact when the params give a pixel width, and otherwise at
        // most the view's width.
        int heightSpec = MeasureSpec.makeMeasureSpec(getHeight(), params.height == LayoutParams.WRAP_CONTENT ? MeasureSpec.AT_MOST : MeasureSpec.EXACTLY);
        int widthSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST);
        child.measure(widthSpec, heightSpec);
    }

    @Override
    protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        if (dataChanged) {
            // currentX is saved because reset zeroes it. With currentX 0 and nextX set to the old
            // offset, the shift equals minus the old offset. The rebuild then fills from item 0
            // until the content covers the old offset plus the width, and shifts it all left by
            // the old offset.
            int oldCurrentX = currentX;
            reset();
            nextX = oldCurrentX;
            dataChanged = false;
        }
        // computeScrollOffset advances a running fling, and while the fling runs it sets the
        // target instead of any drag.
        if (scroller.computeScrollOffset()) {
            nextX = scroller.getCurrX();
        }
        // Reaching either end clamps the target there and stops a fling, so no further layouts are
        // posted for it.
        if (nextX <= 0) {
            nextX = 0;
            scroller.forceFinished(true);
        }
        if (nextX >= maxX) {
            nextX = maxX;
            scroller.forceFinished(true);
        }
        // dx is positive when content moves right. Example: with currentX 200 and nextX 250, dx is
        // -50 and the children move 50px left.
        int dx = currentX - nextX;
        // The order matters. Removing, filling and placing all read child edges from before the
        // shift, so each test adds dx, and positionItems applies the shift to every child only at
        // the end.
        removeNonVisibleItems(dx);
        fillList(dx);
        positionItems(dx);
        currentX = nextX;
        // While a fling runs, another layout is posted. Each pass advances the scroller, so the
        // fling animates through repeated layouts until it finishes or is clamped.
        if (!scroller.isFinished()) {
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    private void fillList(int dx) {
        int edge = 0;
        // getChildAt gives null when the list is empty, so both edges then start at 0.
        View child = getChildAt(getChildCount() - 1);
        if (child != null) {
            edge = child.getRight();
        }
        fillListRight(edge, dx);
        edge = 0;
        child = getChildAt(0);
        if (child != null) {
            edge = child.getLeft();
        }
        fillListLeft(edge, dx);
    }

    private void fillListRight(int rightEdge, int dx) {
        // Items are appended until the right edge, after the shift, reaches the view's width or
        // the adapter has no more items.
        while (rightEdge + dx < getWidth() && rightViewIndex < adapter.getCount()) {
            View child = adapter.getView(rightViewIndex, removedViews.poll(), this);
            addAndMeasureChild(child, -1);
            rightEdge += child.getMeasuredWidth();
            if (rightViewIndex == adapter.getCount() - 1) {
                // When the last item is added, maxX becomes the offset at which its right edge
                // meets the view's right edge. Example: with currentX 0, a width of 500 and items
                // totalling 700, maxX is 200. If every item fits, max(0, …) yields 0 and the list
                // cannot scroll.
                maxX = Math.max(0, currentX + rightEdge - getWidth());
            }
            rightViewIndex++;
        }
    }

    private void fillListLeft(int leftEdge, int dx) {
        // leftViewIndex is the position to add next on the left, so it is -1 once item 0 is
        // attached and filling stops there.
        while (leftEdge + dx > 0 && leftViewIndex >= 0) {
            View child = adapter.getView(leftViewIndex, removedViews.poll(), this);
            addAndMeasureChild(child, 0);
            leftEdge -= child.getMeasuredWidth();
            leftViewIndex--;
            // Each item added on the left moves displayOffset left by its width, so the first
            // child keeps starting at displayOffset.
            displayOffset -= child.getMeasuredWidth();
        }
    }

    private void removeNonVisibleItems(int dx) {
        View child = getChildAt(0);
        // A left child whose right edge would end at or before 0 after the shift is fully hidden.
        // Its width moves displayOffset right, so the children that remain keep their places.
        while (child != null && child.getRight() + dx <= 0) {
            displayOffset += child.getMeasuredWidth();
            removedViews.offer(child);
            removeViewInLayout(child);
            leftViewIndex++;
            child = getChildAt(0);
        }
        child = getChildAt(getChildCount() - 1);
        // A right child whose left edge would be at or past the width is dropped. rightViewIndex
        // steps back so the item is fetched again when it returns.
        while (child != null && child.getLeft() + dx >= getWidth()) {
            removedViews.offer(child);
            removeViewInLayout(child);
            rightViewIndex--;
            child = getChildAt(getChildCount() - 1);
        }
    }

    private void positionItems(int dx) {
        if (getChildCount() > 0) {
            // The shift goes into displayOffset, and the children are then laid end to end from
            // there, each at top 0 with its own measured height.
            displayOffset += dx;
            int left = displayOffset;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int childWidth = child.getMeasuredWidth();
                child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
                left += childWidth;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        // Children get the event first. The detector sees every event as well, including those a
        // child handled, so a drag that starts on an item still scrolls the list.
        handled |= gestureDetector.onTouchEvent(ev);
        return handled;
    }

    private final GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown lets the detector go on to report scrolls and flings, and
            // a touch also halts a fling in progress.
            scroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            synchronized (HorizontalListView.this) {
                // The velocity is negated so that a fling to the left, which has a negative
                // velocity, raises the offset. The scroller keeps the fling between 0 and maxX.
                scroller.fling(nextX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
            }
            requestLayout();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            synchronized (HorizontalListView.this) {
                // distanceX is the previous x minus the current x, so dragging left increases
                // nextX.
                nextX += (int) distanceX;
            }
            requestLayout();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Rect viewRect = new Rect();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                viewRect.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
                if (viewRect.contains((int) e.getX(), (int) e.getY())) {
                    // Children are attached in position order starting at leftViewIndex + 1, which
                    // gives the tapped child's adapter position.
                    int position = leftViewIndex + 1 + i;
                    OnItemClickListener listener = getOnItemClickListener();
                    if (listener != null) {
                        listener.onItemClick(HorizontalListView.this, child, position, adapter.getItemId(position));
                    }
                    break;
                }
            }
            return true;
        }
    };
}
