/*
 * Hosts a full-screen frame whose background and measured size follow the shared WatermarkConfig,
 * with an inflated control panel pinned to the bottom-right corner. The constructor reads the
 * screen size, sets the background and inflates the panel. Each measure pass re-reads the screen
 * size and the config, so an orientation flip from refresh() shows on the next layout. Clicks on
 * the panel's two buttons go to an optional ActionControlListener, and every addView overload
 * raises the panel again after the insert.
 */
package com.obsavel.cstwtmk.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obsavel.customwatermark.DrawableIds;
import com.obsavel.customwatermark.LayoutIds;
import com.obsavel.cstwtmk.Orientation;
import com.obsavel.cstwtmk.WatermarkConfig;
import com.obsavel.customwatermark.ViewIds;

import com.obsavel.videoeditor.tool.DensityUtil;
import app.watermark.view.ScreenMetrics;

import logging.Logger;

/**
 * Screen-sized container whose control overlay is always kept in front of added children.
 */
public class CustomWatermarkContainer extends FrameLayout implements View.OnClickListener {

    /**
     * Set from the screen size in the constructor and again on every measure pass; only the values
     * computed in onMeasure reach setMeasuredDimension.
     */
    private int width;
    private int height;

    public View watermarkView;
    ImageView toggleButton;
    ImageView actionButton;

    ActionControlListener actionControlListener;

    /**
     * The addView call below goes through the overridden addView(View, LayoutParams), which calls
     * bringChildToFront(watermarkView), so watermarkView must be assigned before it. The panel
     * wraps its content and sits 10 dp in from the right and bottom edges.
     */
    private void initView() {
        watermarkView = inflate(getContext(), LayoutIds.watermarkLayout, null);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        layoutParams.rightMargin = layoutParams.bottomMargin = DensityUtil.dip2px(getContext(), 10);
        addView(watermarkView, layoutParams);

        toggleButton = watermarkView.findViewById(ViewIds.toggleButton);
        actionButton = watermarkView.findViewById(ViewIds.actionButton);

        toggleButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);
    }

    /**
     * Any orientation other than HORIZONTAL falls to iconFirst.
     */
    private void setBGByOrientation(Orientation orientation) {
        if (orientation == Orientation.HORIZONTAL) {
            setBackgroundResource(DrawableIds.iconSecond);
        } else {
            setBackgroundResource(DrawableIds.iconFirst);
        }
    }


    /**
     * FrameLayout draws children in index order, so moving the panel to the last index keeps it
     * drawn above the child just added.
     */
    @Override
    public void addView(View child) {
        super.addView(child);
        bringChildToFront(watermarkView);
    }


    /**
     * Only the toggle button's image changes; the config is left as it is.
     */
    public void setToggleState(boolean compress) {
        if (compress) {
            toggleButton.setImageResource(DrawableIds.iconThird);
        } else {
            toggleButton.setImageResource(DrawableIds.iconFourth);
        }
    }

    public CustomWatermarkContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * This flips the shared WatermarkConfig, not just this view. requestLayout() makes onMeasure
     * re-read the new orientation.
     */
    public void refresh() {
        WatermarkConfig.setOrientation(WatermarkConfig.getOppositeOrientation());

        requestLayout();
    }


    /**
     * Both branches need a listener, so with none set, clicks are dropped.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ViewIds.actionButton && actionControlListener != null) {
            actionControlListener.onPrimaryAction();
        } else if (id == ViewIds.toggleButton && actionControlListener != null) {
            actionControlListener.onSecondaryAction();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Point point = ScreenMetrics.getScreenSize(getContext());
        width = point.x;
        height = point.y;

        setBGByOrientation(WatermarkConfig.getOrientation());
        Logger.log("onMeasure:" + width + "x" + height);

        // getSize ignores the spec mode, so an UNSPECIFIED spec with size 0 leaves the screen size
        // in place.
        int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);
        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);

        Logger.log("widthMeasureSpec:" + desiredWidth + "x" + desiredHeight);

        // When enabled, only the axis the config names may grow past the screen. For example, a
        // 1080x1920 screen in vertical mode with a height spec of 2500 measures 1080x2500, and the
        // width stays 1080 even if the width spec is larger.
        if (WatermarkConfig.isEnabled()) {
            if (WatermarkConfig.isVertical()) {
                height = Math.max(height, desiredHeight);
            } else {
                width = Math.max(width, desiredWidth);
            }
        }

        setMeasuredDimension(width, height);
        // measureChildren still applies each child's LayoutParams to these EXACTLY specs, so the
        // WRAP_CONTENT panel is capped by this size, not stretched to it.
        measureChildren(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }


    public void setActionControlListener(ActionControlListener actionControlListener) {
        this.actionControlListener = actionControlListener;
    }

    public CustomWatermarkContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Size and background are set before the first measure; initView runs last, after super has
     * set up the frame.
     */
    public CustomWatermarkContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        Point point = ScreenMetrics.getScreenSize(context);
        width = point.x;
        height = point.y;

        setBGByOrientation(WatermarkConfig.getOrientation());

        initView();
    }


    public interface ActionControlListener {
        public void onPrimaryAction();

        public void onSecondaryAction();
    }


    /**
     * Same raise as addView(View); covering each overload keeps the panel on top whichever
     * signature a caller uses.
     */
    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        bringChildToFront(watermarkView);
    }

    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
        bringChildToFront(watermarkView);
    }

    @Override
    public void addView(View child, int width, int height) {
        super.addView(child, width, height);
        bringChildToFront(watermarkView);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        bringChildToFront(watermarkView);
    }
}
