/*
 * Abstract base for a watermark-editing screen: it builds text and image watermark views from item
 * data and passes each to a subclass attach hook with wrap-content FrameLayout params. Image items
 * are sized by decoding only their bounds, swapping sides for a 90 or 270 degree EXIF rotation and
 * capping the longest side at 40% of screen width, then loaded by Glide at that size. The
 * container's secondary action, and back or pause while fullscreen is on, run toggle. Toggle flips
 * the shared WatermarkConfig flag and switches between immersive fullscreen and portrait normal
 * mode, announcing each switch with a FullScreenEvent.
 */
package com.obsavel.cstwtmk;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.tool.DensityUtil;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import event.FullScreenEvent;
import com.obsavel.cstwtmk.view.CustomWatermarkContainer;
import com.obsavel.cstwtmk.view.ImageWatermarkView;
import com.obsavel.cstwtmk.view.TextWatermarkView;
import com.yalantis.ucrop.util.BitmapLoadUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

import top.jaylin.mvparch.Logger;

public abstract class BaseWaterMarkEditActivity extends AppCompatActivity implements CustomWatermarkContainer.ActionControlListener {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.viewContainer)
    CustomWatermarkContainer mViewContainer;

    /**
     * Defaults to true; the add methods take their own editable argument, which shadows this
     * field.
     */
    protected boolean editable = true;

    /**
     * Null until the first addImageView call fills it in.
     */
    protected ImageSize imageSize;

    /**
     * Receives a fully configured text view with wrap-content FrameLayout params; rangeLimit is
     * passed on unchanged from addTextView.
     */
    protected abstract void attachTextView(TextWatermarkView view, ViewGroup.LayoutParams layoutParams, int rangeLimit);

    /**
     * Receives an image view already set to FIT_XY and queued for Glide loading, plus wrap-content
     * params and the unchanged rangeLimit.
     */
    protected abstract void attachImageView(ImageView view, ViewGroup.LayoutParams layoutParams, int rangeLimit);

    /**
     * Called by enterFullScreenMode after the toolbar and system bars are hidden; onShowNormalUi
     * is its counterpart in showNormalMode.
     */
    protected abstract void onHideNormalUi();

    protected abstract void onShowNormalUi();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mToolbar must already be bound here, so view binding has to happen before this onCreate
        // runs.
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.custom_watermark_title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow enabled in onCreate arrives as android.R.id.home and simply finishes the
        // activity.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void addTextView(CustomWatermarkActivity.TextWatermarkItem textWatermarkItem, int rangeLimit, boolean editable) {
        // Text, color, alpha and size come from the item, which is also stored on the view;
        // editable goes to setIsCurrentEditView.
        TextWatermarkView textWatermarkView = new TextWatermarkView(this, textWatermarkItem, 0);
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        textWatermarkView.setText(textWatermarkItem.titleName);
        textWatermarkView.setTextColor(textWatermarkItem.textColor);
        textWatermarkView.setAlpha(textWatermarkItem.alpha);
        textWatermarkView.setTextSize(textWatermarkItem.textSize);
        textWatermarkView.setIsCurrentEditView(editable);
        textWatermarkView.setItemInfo(textWatermarkItem);
        attachTextView(textWatermarkView, new FrameLayout.LayoutParams(width, height), rangeLimit);
        Logger.d("addTextView");
    }

    protected void addImageView(CustomWatermarkActivity.ImageWatermarkItem imageWatermarkItem, int rangeLimit, boolean editable) {
        ImageWatermarkView imageWatermarkView = new ImageWatermarkView(BaseWaterMarkEditActivity.this);
        imageWatermarkView.setItemInfo(imageWatermarkItem);
        imageWatermarkView.setAlpha(imageWatermarkItem.alpha);
        imageWatermarkView.setIsCurrentEditView(editable);

        // Every image is sized from its own file. The imageSize field keeps the size of the
        // first image.
        ImageSize itemSize = loadImageSize(imageWatermarkItem.filePath);
        if (imageSize == null)
            imageSize = itemSize;

        // FIT_XY stretches the drawable to fill the view bounds, and Glide below is asked for
        // exactly itemSize.
        imageWatermarkView.setScaleType(ImageView.ScaleType.FIT_XY);
        loadImageInto(imageWatermarkView, imageWatermarkItem.filePath, itemSize);
        attachImageView(imageWatermarkView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT), rangeLimit);
        Logger.d("addImageView");
    }

    @Override
    public void onPrimaryAction() {
        // Refreshes the container; while fullscreen is on, the orientation is requested again from
        // WatermarkConfig.isVertical.
        clearContainer();
        if (WatermarkConfig.isEnabled()) {
            applyOrientation();
        }
    }

    @Override
    public void onSecondaryAction() {
        toggle();
    }

    protected void clearContainer() {
        mViewContainer.refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While fullscreen is on, toggle turns it off, so the activity pauses in portrait normal
        // mode with the toolbar back.
        if (WatermarkConfig.isEnabled()) {
            toggle();
        }
    }

    private void toggle() {
        // The shared flag flips first, so every later isEnabled check here, including the one
        // inside updateContainerMargin, sees the new state.
        WatermarkConfig.toggle();
        if (WatermarkConfig.isEnabled()) {
            enterFullScreenMode();
        } else {
            showNormalMode();
        }

        setContainerFullScreen(WatermarkConfig.isEnabled());
        updateContainerMargin();
    }

    private void updateContainerMargin() {
        // The cast assumes the watermark view sits in a FrameLayout; margins are 20dp on bottom
        // and right in fullscreen and 10dp in normal mode.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mViewContainer.watermarkView.getLayoutParams();
        if (WatermarkConfig.isEnabled()) {
            layoutParams.bottomMargin = layoutParams.rightMargin = DensityUtil.dip2px(this, 20);
        } else {
            layoutParams.bottomMargin = layoutParams.rightMargin = DensityUtil.dip2px(this, 10);
        }
        mViewContainer.watermarkView.setLayoutParams(layoutParams);
    }

    private void setContainerFullScreen(boolean fullScreen) {
        mViewContainer.setToggleState(fullScreen);
    }

    protected void showNormalMode() {
        mToolbar.setVisibility(View.VISIBLE);
        // Zero clears every system UI flag set by enterFullScreenMode, bringing the status and
        // navigation bars back.
        getWindow().getDecorView().setSystemUiVisibility(0);
        onShowNormalUi();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContainerSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        EventBus.getDefault().post(new FullScreenEvent(false));
    }

    protected void enterFullScreenMode() {
        mToolbar.setVisibility(View.GONE);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        // Set the content to appear under the system bars
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        // Hide navigation bar
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        // Hide status bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
        );
        onHideNormalUi();
        // The container fills its parent, then the orientation follows WatermarkConfig: landscape
        // unless isVertical is true.
        setContainerSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        applyOrientation();
        EventBus.getDefault().post(new FullScreenEvent(true));
    }

    private void applyOrientation() {
        if (!WatermarkConfig.isVertical()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void setContainerSize(int width, int height) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mViewContainer.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        mViewContainer.setLayoutParams(layoutParams);
    }

    public ImageSize loadImageSize(String path) {
        int[] size = decodeImageSize(path, false);
        ImageSize imageSize = new ImageSize(size[0], size[1]);
        scaleToFit(imageSize);
        return imageSize;
    }

    public int[] decodeImageSize(String path, boolean ignoreExif) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ALPHA_8;
        // inJustDecodeBounds makes decodeFile fill only outWidth and outHeight without allocating
        // pixels; both are -1 if the file can't be decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int[] size = new int[]{options.outWidth, options.outHeight};
        if (!ignoreExif) {
            int exifOrientation = BitmapLoadUtils.getExifOrientation(this, Uri.fromFile(new File(path)));
            int rotation = BitmapLoadUtils.exifToDegrees(exifOrientation);
            Logger.d("exifOrientation:" + exifOrientation);
            Logger.d("rotation:" + rotation);
            // A 90 or 270 degree EXIF rotation means the stored image is shown sideways, so a
            // 4000x3000 file becomes [3000, 4000].
            if (rotation == 90 || rotation == 270) {
                int temp = size[0];
                size[0] = size[1];
                size[1] = temp;
            }
        }
        return size;
    }

    public void loadImageInto(ImageView view, String path, ImageSize imageSize) {
        Glide.with(this).load(path).override(imageSize.getWidth(), imageSize.getHeight()).into(view);
    }

    public void scaleToFit(ImageSize imageSize) {
        Logger.d("origin size:" + imageSize.toString());
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // longest side is limited to 40% of the screen width
        int maxLength = (int) (screenWidth * 0.4f + 0.5f);
        int max;
        boolean widthMoreThanHeight;
        if (imageSize.getWidth() > imageSize.getHeight()) {
            max = imageSize.getWidth();
            widthMoreThanHeight = true;
        } else {
            max = imageSize.getHeight();
            widthMoreThanHeight = false;
        }
        // Only shrinks: images within the limit, and the -1 sizes of a failed decode, stay as they
        // are.
        if (max > maxLength) {
            if (widthMoreThanHeight) {
                // The longer side becomes maxLength and the other keeps the ratio, rounded:
                // 4000x3000 at 432 gives height (int)(432 * 0.75 + 0.5) = 324.
                int scaledHeight = (int) (maxLength * (imageSize.getHeight() * 1.0f / imageSize.getWidth()) + 0.5f);
                imageSize.setWidth(maxLength);
                imageSize.setHeight(scaledHeight);
            } else {
                // Square and taller images take this branch: 3000x4000 at 432 gives width
                // (int)(432 * 3000 / 4000 + 0.5) = 324.
                imageSize.setWidth((int) (maxLength * (imageSize.getWidth() * 1.0f) / imageSize.getHeight() + 0.5f));
                imageSize.setHeight(maxLength);
            }

        }
        Logger.d("scaled size:" + imageSize.toString());
    }

    @Override
    public void onBackPressed() {
        // In fullscreen, back only leaves fullscreen; a further press goes to the default
        // handling.
        if (WatermarkConfig.isEnabled()) {
            toggle();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
