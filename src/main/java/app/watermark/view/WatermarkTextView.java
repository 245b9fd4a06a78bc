/*
 * Custom view that draws a text watermark through TextLayoutHelper and places itself from a shared
 * watermark item. It measures to the text layout's size times a scale taken from the available
 * space relative to the screen width. It also writes the unscaled size back to the item as ratios
 * of the screen's short and long sides. Layout uses the item's center ratios and clips only the
 * bottom edge to the parent. Only the constructor that takes an item creates the text helper, and
 * setItemInfo must supply the item before measuring.
 */
package app.watermark.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obsavel.cstwtmk.CustomWatermarkActivity.TextWatermarkItem;
import com.obsavel.cstwtmk.CustomWatermarkActivity.WatermarkItem;
import com.obsavel.cstwtmk.ImageSize;
import com.obsavel.cstwtmk.WatermarkConfig;
import logging.Logger;

import java.util.Objects;

public class WatermarkTextView extends View {
    /**
     * Stays 0 here, so it adds nothing to the size or the drawing offset.
     */
    private int padding = 0;
    /**
     * Set during measure and applied in onDraw; it is zero until the first measure.
     */
    private float textScale;
    private TextLayoutHelper textLayout;

    WatermarkItem itemInfo;
    boolean currentEditView = true;
    DragHandler dragHandler;
    private LayoutCalculator layoutCalculator;

    public WatermarkTextView(Context context) {
        this(context, (AttributeSet) null);
    }

    public WatermarkTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WatermarkTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Runs while itemInfo is still null, so the helpers have no item until setItemInfo or
        // updateItemInfo provides one.
        initHelpers();
    }

    public WatermarkTextView(Context context, WatermarkItem model, int style) {
        this(context);
        // Only this constructor creates the text helper that measure, draw and the text setters
        // call; the model is not stored as itemInfo here.
        this.textLayout = new TextLayoutHelper(getContext(), (TextWatermarkItem) model);
    }


    private void updateScale(int measW, int measH) {
        // When enabled, the text is drawn at its natural size.
        if (WatermarkConfig.isEnabled()) {
            textScale = 1f;
            return;
        }
        boolean isVertical = WatermarkConfig.isVertical();
        int screenW = getResources().getDisplayMetrics().widthPixels;
        if (isVertical) {
            // Example: in vertical mode, 540 px of available width on a 1080 px wide screen gives
            // a scale of 0.5; horizontal mode divides the available height by the screen width.
            textScale = measW * 1.0f / screenW;
        } else {
            textScale = measH * 1.0f / screenW;
        }
    }

    private void initHelpers() {
        // Reusing the existing helpers keeps the drag handler's last pointer position across item
        // changes.
        if (dragHandler == null) {
            this.dragHandler = new DragHandler(itemInfo);
        } else {
            dragHandler.itemInfo = itemInfo;
        }
        if (layoutCalculator == null) {
            this.layoutCalculator = new LayoutCalculator(this, itemInfo);
        } else {
            this.layoutCalculator.setItemInfo(itemInfo);
        }
    }


    public void updateItemInfo(WatermarkItem itemInfo) {
        this.itemInfo = itemInfo;
        initHelpers();
        requestLayout();
    }

    public int getItemInfoId() {
        return this.itemInfo.id;
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        Logger.log("origin[l,t,r,b]=[" + l + "," + t + "," + r + "," + b + "]");
        int newL = layoutCalculator.computeLeft();
        int newT = layoutCalculator.computeTop();
        Logger.log(getMeasuredWidth() + "x" + getMeasuredHeight());
        int newR = newL + getMeasuredWidth();
        int newB = newT + getMeasuredHeight();
        ViewGroup p = (ViewGroup) getParent();
        Logger.log("pH:" + p.getHeight());
        // Only the bottom edge is clipped to the parent's height; the top and right stay as
        // computed.
        if (newB > p.getHeight()) {
            newB = p.getHeight();
        }
        Logger.log("[l,t,r,b]=[" + newL + "," + newT + "," + newR + "," + newB + "]");
        Logger.log(itemInfo.toString());
        super.layout(newL, newT, newR, newB);
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Scaling the canvas shrinks the full-size text layout into the scaled box that measure
        // recorded.
        canvas.scale(textScale, textScale);
        canvas.translate(padding * textScale, (padding ) * textScale);
        textLayout.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Logger.log("specMode:" + MeasureSpec.getMode(widthMeasureSpec) + " specHMode:" + MeasureSpec.getMode(heightMeasureSpec));
        int specWSize = MeasureSpec.getSize(widthMeasureSpec);
        int specHSize = MeasureSpec.getSize(heightMeasureSpec);
        ImageSize d = layoutCalculator.computeSize(specWSize, specHSize);
        Logger.log("specWSize:" + specWSize + " specHSize:" + specHSize);
        Logger.log("ChildSize:" + d.toString());

        updateScale(specWSize, specHSize);
        TextWatermarkItem itemInfo = (TextWatermarkItem) this.itemInfo;
        int screenW = getResources().getDisplayMetrics().widthPixels;
        int screenH = getResources().getDisplayMetrics().heightPixels;
        // The ratios are stored against the screen's short and long sides, matching how
        // computeSize multiplies widthRatio by the shorter side and heightRatio by the longer
        // side.
        int deY = Math.max(screenW, screenH);
        int deX = Math.min(screenH, screenW);
        int width = textLayout.getLayoutWidth() + padding * 2;
        int height = textLayout.getLayoutHeight() + padding * 2;
        // Example: a 300x60 layout on a 1080x1920 screen stores about 0.2778 and 0.03125.
        itemInfo.widthRatio = width * 1.0f / deX;
        itemInfo.heightRatio = height * 1.0f / deY;
        // The measured size is the layout size times textScale, rounded to whole pixels; the size
        // limits of the incoming specs are not applied.
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(Math.round(width * textScale), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.round(height * textScale), MeasureSpec.EXACTLY));
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!currentEditView) {
            return super.onTouchEvent(event);
        }
        return dragHandler.handleTouch(this, event) || super.onTouchEvent(event);
    }


    public void setIsCurrentEditView(boolean currentEditView) {
        this.currentEditView = currentEditView;
    }

    public void setItemInfo(WatermarkItem model) {
        this.itemInfo = model;
        initHelpers();
    }

    public void setText(String text) {
        Objects.requireNonNull(text);
        textLayout.setTitleName(text);
        // A new title changes the layout size, so measure and layout must run again.
        requestLayout();
    }

    public void setTextColor(int textColor) {
        textLayout.setTextColor(textColor);
        // A color change keeps the size the same, so a redraw is enough.
        invalidate();
    }

    public void setTextSize(float textSize) {
        textLayout.setTextSize(textSize);
        // A new text size changes the layout size, so it needs a new layout pass rather than just
        // a redraw.
        requestLayout();
    }
}
