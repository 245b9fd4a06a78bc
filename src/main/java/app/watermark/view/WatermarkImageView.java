/*
 * Image view that sizes and places itself from a shared watermark item rather than from the bounds
 * its parent offers. setItemInfo must run before the view is measured, laid out or touched,
 * because it creates the drag handler and layout calculator those passes use. Measuring forces an
 * exact size from the item's ratios, and layout places the view at the computed center. While the
 * view is the current edit target, touches drag it.
 */
package app.watermark.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.obsavel.cstwtmk.CustomWatermarkActivity.ImageWatermarkItem;
import com.obsavel.cstwtmk.CustomWatermarkActivity.WatermarkItem;
import com.obsavel.cstwtmk.ImageSize;
import logging.Logger;

public class WatermarkImageView extends AppCompatImageView {
    WatermarkItem itemInfo;
    /**
     * Starts as true, so a new view can be dragged until told otherwise.
     */
    boolean currentEditView = true;
    DragHandler dragHandler;
    LayoutCalculator layoutCalculator;

    public WatermarkImageView(Context context) {
            this(context,null);
    }

    public WatermarkImageView(Context context, AttributeSet attrs) {

        this(context, attrs, 0);
    }

    public WatermarkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Called again on every setItemInfo, which throws away any drag in progress; updateItemInfo
     * keeps both helpers instead.
     */
    private void initHelpers() {
        this.dragHandler = new DragHandler(itemInfo);
        this.layoutCalculator = new LayoutCalculator(this, itemInfo);
    }

    /**
     * The layout calculator and the drag handler both get the new item; the drag state is kept.
     */
    public void updateItemInfo(WatermarkItem itemInfo) {
        this.itemInfo = itemInfo;
        layoutCalculator.setItemInfo(itemInfo);
        dragHandler.itemInfo = itemInfo;

        requestLayout();
    }

    public ImageWatermarkItem getItemInfo() {
        // Casts without a check, so this throws ClassCastException when the item is not an image
        // item.
        return (ImageWatermarkItem) itemInfo;
    }

    public int getItemInfoId() {
        return this.itemInfo.id;
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        // Left and top come from the stored center ratios, not from l and t, and computing them
        // may rewrite those ratios.
        int newL = layoutCalculator.computeLeft();
        int newT = layoutCalculator.computeTop();
        int newR = newL + getMeasuredWidth();
        int newB = newT + getMeasuredHeight();
        Logger.log("[l,t,r,b]=[" + newL + "," + newT + "," + newR + "," + newB + "]");
        Logger.log(itemInfo.toString());
        super.layout(newL, newT, newR, newB);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Logger.log("specMode:" + MeasureSpec.getMode(widthMeasureSpec) + " specHMode:" + MeasureSpec.getMode(heightMeasureSpec));
        int specWSize = MeasureSpec.getSize(widthMeasureSpec);
        int specHSize = MeasureSpec.getSize(heightMeasureSpec);
        // Example: a 1080x1920 spec with ratios 0.2 and 0.1 gives an exact measure of 216x192.
        ImageSize d = layoutCalculator.computeSize(specWSize, specHSize);
        Logger.log("specWSize:" + specWSize + " specHSize:" + specHSize);
        Logger.log("ChildSize:" + d.toString());
        specWSize = d.getWidth();
        specHSize = d.getHeight();
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(specWSize, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(specHSize, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!currentEditView) {
            return super.onTouchEvent(event);
        }
        // When the drag handler returns false, the normal image view handling runs instead.
        return dragHandler.handleTouch(this, event) || super.onTouchEvent(event);
    }


    public void setIsCurrentEditView(boolean currentEditView) {
        this.currentEditView = currentEditView;
    }

    public void setItemInfo(WatermarkItem model) {
        this.itemInfo = model;
        initHelpers();
    }
}
