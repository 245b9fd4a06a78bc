/*
 * A page indicator built in code. setCount creates one ImageView per page, each offset by itemGap
 * from the left, plus a cursor view added last. When the second item is added, a one-shot layout
 * listener is registered that later records the first item's left and the spacing between the
 * first two items. moveCursor uses that spacing to set the cursor's left margin from the pager
 * position and offset. On the last position it fades the whole view out, hides it and sends two
 * broadcasts; any other position fades it back in.
 */
package com.obsavel.videoeditor.view;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import styleable.StoryBoardStyleable;

public class CustomIndicatorHome extends RelativeLayout {

    private int count = 0;

    private List<ImageView> indicatorViews = new ArrayList<ImageView>();

    private int cursorWidth;
    private int cursorHeight;
    private int itemWidth;
    private int itemHeight;
    private Context context;

    private Drawable itemDrawable;
    private Drawable cursorDrawable;
    private int itemGap;

    private ImageView cursorView;

    private int firstItemLeft;

    private int measuredGap;

    public CustomIndicatorHome(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray typedArray =
                context.obtainStyledAttributes(attrs, StoryBoardStyleable.CustomIndicatorHome);
        // Dimensions are truncated to whole pixels; a size of 0 means WRAP_CONTENT below.
        itemGap = (int) typedArray.getDimension(1, 0);
        itemWidth = (int) typedArray.getDimension(5, 0);
        itemHeight = (int) typedArray.getDimension(4, 0);
        cursorWidth = (int) typedArray.getDimension(7, 0);
        cursorHeight = (int) typedArray.getDimension(6, 0);
        // The count is read here, but indicators are only built when setCount is called.
        count = typedArray.getInteger(0, 0);
        itemDrawable = typedArray.getDrawable(2);
        cursorDrawable = typedArray.getDrawable(3);
        typedArray.recycle();
    }

    private void buildIndicators() {
        indicatorViews.clear();
        for (int i = 0; i < count; i++) {
            ImageView indicator = new ImageView(context);
            indicatorViews.add(indicator);
            LayoutParams params = new LayoutParams(itemWidth == 0 ? LayoutParams.WRAP_CONTENT
                                                       : itemWidth,
                itemHeight == 0 ? LayoutParams.WRAP_CONTENT : itemHeight);
            // The margin is itemGap times the index, so itemGap is the distance between left
            // edges: a gap of 30 places items at 0, 30 and 60.
            params.leftMargin = itemGap * i;
            indicator.setLayoutParams(params);
            indicator.setBackgroundDrawable(itemDrawable);
            addView(indicator);
            // Registered once, when the second child is added, because two children are needed to
            // measure the spacing. With a count below 2 it is never registered, measuredGap stays
            // 0 and the cursor never moves.
            if (getChildCount() == 2) {
                getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @TargetApi(16)
                    @Override
                    public void onGlobalLayout() {
                        // Runs after layout and then removes itself, so both values are captured
                        // once.
                        firstItemLeft = getChildAt(0).getLeft();
                        measuredGap = getChildAt(1).getLeft() - getChildAt(0).getLeft();
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
            }
        }
        cursorView = new ImageView(context);
        LayoutParams params = new LayoutParams(cursorWidth == 0 ? LayoutParams.WRAP_CONTENT
                                                   : cursorWidth,
            cursorHeight == 0 ? LayoutParams.WRAP_CONTENT : cursorHeight);
        // On a first build the layout listener has not run yet, so firstItemLeft is 0 and the
        // margin is -cursorWidth/2 until moveCursor overwrites it.
        params.leftMargin = firstItemLeft - cursorWidth / 2;
        params.rightMargin = firstItemLeft - cursorWidth / 2;
        cursorView.setBackgroundDrawable(cursorDrawable);
        cursorView.setLayoutParams(params);
        addView(cursorView);
    }

    public void moveCursor(int position, float offset) {
        // Example: a gap of 30, itemWidth 10, cursorWidth 20, position 1 and offset 0.5 give 30 +
        // 15 - 10 + 5 = 40. The cursor's centre is then at 50, midway between the centres of items
        // 1 and 2 (35 and 65).
        int leftMargin = position * measuredGap + Math.round(measuredGap * offset) - cursorWidth / 2 + itemWidth / 2;
        LayoutParams params = (LayoutParams) cursorView.getLayoutParams();
        params.leftMargin = leftMargin;
        cursorView.setLayoutParams(params);

        // On the last position the view fades to 0 over 200 ms, then becomes GONE and sends both
        // broadcasts.
        if (position == count - 1) {
            animate().alpha(0).setDuration(200).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator arg0) {

                }

                @Override
                public void onAnimationRepeat(Animator arg0) {

                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    setVisibility(GONE);
                    context.sendBroadcast(new Intent("EditGuideFragment"));
                    context.sendBroadcast(new Intent("FuncGuideFragment"));
                }

                @Override
                public void onAnimationCancel(Animator arg0) {

                }
            });
        } else {
            setVisibility(VISIBLE);
            // Clearing the listener keeps the hide-and-broadcast step from running when this
            // fade-in ends.
            animate().alpha(1).setDuration(200).setListener(null);
        }
    }

    /**
     * Must be called before moveCursor, because the cursor view is only created in
     * buildIndicators.
     */
    public void setCount(int count) {
        this.count = count;
        buildIndicators();
    }

}
