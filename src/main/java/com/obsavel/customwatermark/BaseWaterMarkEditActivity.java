/*
 * Shows image and text watermarks inside a CustomWatermarkContainer and switches between a normal
 * editing layout and a full-screen mode. The add methods build and size each watermark view, then
 * pass it to a subclass's attach method, which decides where it goes. Inside this class, mode
 * changes go through refreshEditMode, which flips the static WatermarkConfig flag and then enters
 * or leaves full screen, so the flag and the layout change together. The secondary action, the
 * back key and onPause all use it. Entering and leaving full screen each post a FullScreenEvent on
 * the default EventBus.
 */
package com.obsavel.customwatermark;

import com.dravelor.recorder.editor.R;
import com.obsavel.cstwtmk.ImageSize;
import com.obsavel.cstwtmk.WatermarkConfig;
import com.obsavel.cstwtmk.CustomWatermarkActivity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.obsavel.cstwtmk.view.CustomWatermarkContainer;

import com.obsavel.videoeditor.tool.DensityUtil;
import app.watermark.view.WatermarkImageView;
import app.watermark.view.WatermarkTextView;

import event.FullScreenEvent;
import com.yalantis.ucrop.util.BitmapLoadUtils;
import logging.Logger;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * Base for the watermark editors. Subclasses decide where the views go and which edit tools to
 * hide or show. Full-screen edit mode is the enabled flag in WatermarkConfig, which lives outside
 * this activity.
 */
public abstract class BaseWaterMarkEditActivity extends AppCompatActivity implements
        CustomWatermarkContainer.ActionControlListener {

    /**
     * Assigned by BaseWaterMarkEditActivity_ViewBinding, like mViewContainer; onCreate hands it to
     * setSupportActionBar, so it must be bound before that runs.
     */
    @BindView(R.id.tool_bar)
    Toolbar mToolbar;

    @BindView(R.id.view_container)
    CustomWatermarkContainer mViewContainer;

    protected boolean enabled = true;

    /**
     * Scaled size of the first image watermark; it stays null until addImageWatermark first runs.
     */
    protected ImageSize imageSize;

    /**
     * The cast requires the inner watermarkView to sit in a FrameLayout. The margins are 20dp on
     * the bottom and right in full screen and 10dp otherwise, converted to pixels for this
     * screen's density.
     */
    private void updateContainerMargins() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mViewContainer
                                        .watermarkView.getLayoutParams();

        if (WatermarkConfig.isEnabled()) {
            params.bottomMargin = params.rightMargin = DensityUtil.dip2px(this, 20);
        } else {
            params.bottomMargin = params.rightMargin = DensityUtil.dip2px(this, 10);
        }

        mViewContainer.watermarkView.setLayoutParams(params);
    }

    private void setContainerEditable(boolean editable) {
        mViewContainer.setToggleState(editable);
    }

    /**
     * Takes its choice from WatermarkConfig, not from the current screen: a watermark that is not
     * vertical gets landscape.
     */
    private void updateOrientation() {
        if (!WatermarkConfig.isVertical()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Changes the container's existing FrameLayout params in place, so its parent must be a
     * FrameLayout or the cast throws.
     */
    private void setContainerSize(int width, int height) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mViewContainer
                                                        .getLayoutParams();
        params.width = width;
        params.height = height;
        mViewContainer.setLayoutParams(params);
    }

    /**
     * The toggle has to come first, because every later step reads the new value of isEnabled.
     * Without it, the opposite mode would be applied.
     */
    private void refreshEditMode() {
        WatermarkConfig.toggle();

        if (WatermarkConfig.isEnabled()) {
            enterFullScreen();
        } else {
            exitFullScreen();
        }

        setContainerEditable(WatermarkConfig.isEnabled());
        updateContainerMargins();
    }

    protected void addImageWatermark(CustomWatermarkActivity.ImageWatermarkItem itemInfo,
                                     int index, boolean isCurrentEditView) {
        // The view starts at WRAP_CONTENT, so the size passed to Glide below also sets how large
        // it shows. FIT_XY stretches the bitmap to fill that size.
        WatermarkImageView image = new WatermarkImageView(this);
        image.setItemInfo(itemInfo);
        image.setAlpha(itemInfo.alpha);
        image.setIsCurrentEditView(isCurrentEditView);

        // Only the first image sets the shared size, and each image is loaded at its own size.
        ImageSize itemSize = createImageSize(itemInfo.filePath);
        if (imageSize == null) {
            imageSize = itemSize;
        }

        image.setScaleType(ImageView.ScaleType.FIT_XY);
        loadImage(image, itemInfo.filePath, itemSize);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        attachImageView(image, params, index);
        Logger.log("addImageView");
    }

    protected abstract void attachImageView(ImageView watermarkView, ViewGroup.LayoutParams params,
                                            int index);

    /**
     * The 0 given to the WatermarkTextView constructor is passed as is. Text, colour, alpha and
     * size are copied from itemInfo onto the view before the subclass places it at index.
     */
    protected void addTextWatermark(CustomWatermarkActivity.TextWatermarkItem itemInfo,
                                    int index, boolean isCurrentEditView) {
        WatermarkTextView textView = new WatermarkTextView(this, itemInfo, 0);
        textView.setText(itemInfo.titleName);
        textView.setTextColor(itemInfo.textColor);
        textView.setAlpha(itemInfo.alpha);
        textView.setTextSize(itemInfo.textSize);
        textView.setIsCurrentEditView(isCurrentEditView);
        textView.setItemInfo(itemInfo);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        attachTextView(textView, params, index);
        Logger.log("addTextView");
    }

    protected abstract void attachTextView(WatermarkTextView textView,
                                             ViewGroup.LayoutParams params, int index);

    protected abstract void hideEditTools();

    /**
     * Order matters here: the subclass hides its tools before the container is stretched to
     * MATCH_PARENT. The orientation is then set from WatermarkConfig, and subscribers hear of the
     * change only after the layout has been updated.
     */
    protected void enterFullScreen() {
        mToolbar.setVisibility(View.GONE);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        hideEditTools();
        setContainerSize(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        updateOrientation();
        EventBus.getDefault().post(new FullScreenEvent(true));
    }

    protected void clearSelection() {
        mViewContainer.refresh();
    }

    /**
     * Undoes enterFullScreen step by step. The container goes back to WRAP_CONTENT, and
     * subscribers get FullScreenEvent(false).
     */
    protected void exitFullScreen() {
        mToolbar.setVisibility(View.VISIBLE);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        showEditTools();
        // Leaving full screen always returns to portrait, whatever WatermarkConfig.isVertical
        // says.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContainerSize(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        EventBus.getDefault().post(new FullScreenEvent(false));
    }

    protected abstract void showEditTools();

    /**
     * Returns {width, height} in pixels, or {0, 0} for a null or empty path. Passing true skips
     * the EXIF check and returns the stored sides as they are.
     */
    public int[] readImageSize(String filePath, boolean isGreaterThanLollipop) {
        int[] imageSize;
        if (TextUtils.isEmpty(filePath)) {
            imageSize = new int[]{0, 0};
            return imageSize;
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ALPHA_8;
            // Only the file's header is read here: no pixels are allocated, and the result is left
            // in outWidth and outHeight.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            imageSize = new int[]{options.outWidth, options.outHeight};
            if (isGreaterThanLollipop) {
                return imageSize;
            } else {
                // swap the sides when the EXIF data says the image is rotated a quarter turn
                int exifOrientation = BitmapLoadUtils.getExifOrientation(this, Uri.fromFile(new File(filePath)));
                int rotation = BitmapLoadUtils.exifToDegrees(exifOrientation);
                Logger.log("exifOrientation:" + exifOrientation);
                Logger.log("rotation:" + rotation);
                // For example, a 4000x3000 file whose EXIF says 90 degrees comes back as {3000,
                // 4000}. Any rotation other than 90 or 270 leaves the order unchanged.
                if (rotation != 90 && rotation != 270) {
                    return imageSize;
                } else {
                    imageSize[0] = options.outHeight;
                    imageSize[1] = options.outWidth;
                    return imageSize;
                }
            }
        }
    }

    /**
     * Always passes false, so the EXIF rotation is always applied before scaling. An empty path
     * gives 0x0, which scaling leaves as is, because 0 is not above the limit.
     */
    public ImageSize createImageSize(String filePath) {
        int[] size = readImageSize(filePath, false);
        ImageSize imageSize = new ImageSize(size[0], size[1]);
        scaleDimensions(imageSize);
        return imageSize;

    }

    /**
     * The override makes Glide decode the image at exactly the given width and height rather than
     * at the view's own measured size.
     */
    public void loadImage(ImageView imageView, String path, ImageSize size) {
        Glide.with(this).load(path).override(size.getWidth(), size.getHeight()).into(imageView);
    }

    // limits the longer side to 40% of the screen width, keeping the aspect ratio
    public void scaleDimensions(ImageSize size) {
        Logger.log("origin size:" + size.toString());
        // The + 0.5f rounds to the nearest pixel. On a 1080-pixel-wide screen, 432 + 0.5 truncates
        // to 432.
        int maxWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.4f + 0.5f);

        boolean isWidthLonger;
        int maxLength;
        // Equal sides take the height branch, and both end up at maxWidth once they exceed it.
        if (size.getWidth() > size.getHeight()) {
            maxLength = size.getWidth();
            isWidthLonger = true;
        } else {
            maxLength = size.getHeight();
            isWidthLonger = false;
        }

        // Images already within the limit are left untouched; the method never enlarges. With
        // maxWidth 432, a 2000x1000 image gives height (int)(432 * 0.5 + 0.5) = 216 and width 432,
        // and a 1000x2000 image gives 216x432.
        if (maxLength > maxWidth) {
            int width;
            int height;
            if (isWidthLonger) {
                height = (int) (maxWidth * (size.getHeight() * 1f / size.getWidth()) + 0.5f);
                width = maxWidth;
            } else {
                width = (int) (maxWidth * (size.getWidth() * 1f) / size.getHeight() + 0.5f);
                height = maxWidth;
            }

            size.setWidth(width);
            size.setHeight(height);
        }

        Logger.log("scaled size:" + size.toString());
    }

    @Override
    public void onPrimaryAction() {
        clearSelection();
        // In full screen, the orientation from WatermarkConfig is applied again after the
        // selection is cleared.
        if (WatermarkConfig.isEnabled()) {
            updateOrientation();
        }
    }

    @Override
    public void onSecondaryAction() {
        refreshEditMode();
    }

    /**
     * In full screen, back only leaves full screen; a second press, in normal mode, goes to the
     * default behaviour.
     */
    @Override
    public void onBackPressed() {
        if (WatermarkConfig.isEnabled()) {
            refreshEditMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (WatermarkConfig.isEnabled()) {
            refreshEditMode();
        }
    }
}
