/*
 * Edits one image watermark over a live preview. onCreate reads the item from the intent, builds
 * the size and alpha controls, and redraws every watermark from
 * CustomWatermarkActivity.WatermarkAdapter.items into mViewContainer. The edited view is looked up
 * by item id when first needed and then cached in watermarkView. The size seekbar is fixed point:
 * progress plus sizeMin, over 100000, gives a scale of the picked image, which becomes width and
 * height ratios of the screen. Choosing a new picture (request 10) reloads the image size,
 * rebuilds the seekbar range and reapplies the ratios. OK returns itemInfo, except for non-VIP
 * users without a free use left, where an event is posted instead.
 */
package com.obsavel.customwatermark;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.windowmanager.VideoRecordUtils;
import com.obsavel.cstwtmk.ImageSize;
import com.obsavel.cstwtmk.CustomWatermarkActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obsavel.videoeditor.tool.DensityUtil;
import app.watermark.view.WatermarkImageView;
import app.watermark.view.WatermarkTextView;

import logging.Logger;
import analytics.AnalyticsTracker;
import vip.AdSwitchUtil;
import event.PersonalizeWatermarkEvent;

import java.io.File;

/**
 * 编辑图片水印参数和预览
 */
public class EditImageWatermarkActivity extends BaseWaterMarkEditActivity {

  private static final String logTag = EditTextWatermarkActivity.class.getSimpleName();
  @BindView(R.id.ok_button) Button mOkBtn;
  @BindView(R.id.rotation_iv) ImageView mRotationBtn;
  @BindView(R.id.thumb_icon_iv) ImageView mThumbIconIv;
  @BindView(R.id.enlarge_btn) ImageView mEnlargeBtn;
  @BindView(R.id.picture_chooser_button) TextView mTextContentTv;
  @BindView(R.id.size_seekbar) SeekBar mSizeSeekBar;
  @BindView(R.id.alpha_seekbar) SeekBar mAlphaSeekBar;
  @BindView(R.id.param_edit_layout) ViewGroup mParamEditLayout;
  /**
   * The item being edited. Once applyAlpha or applyRatios finds the view, it points to the view's
   * own item object, and OK returns that object.
   */
  CustomWatermarkActivity.ImageWatermarkItem itemInfo;
  /**
   * Cached preview view for itemInfo. It stays null until findWatermarkView finds it in the
   * container.
   */
  WatermarkImageView watermarkView;
  private float alpha;
  private boolean isNew;

  /**
   * Size of the small thumbnail next to the file name, a 20dp square set in onCreate.
   */
  private ImageSize thumbSize;
  /**
   * Display size in pixels; screenShortest is the smaller side and bounds every scale computed
   * here.
   */
  private int screenWidth, screenHeight, screenShortest;

  /**
   * Filled by computeOriginSize (originMax, the longest image side) and setSizeProgress (sizeRange
   * and sizeMin in 1/100000 units); the size listener needs sizeMin to turn progress back into a
   * scale.
   */
  private int sizeRange, originMax, sizeMin;

  boolean isFromToolsWindowView = false;
  /**
   * Redraws every listed watermark in list order at position -1. Text items (type 0) and image
   * items (type 1) are added with the flag false, except the one whose id matches itemInfo: it is
   * drawn from the intent's copy with the flag true. A new item is not in the list yet, so it is
   * appended last with the flag true.
   */
  private void restoreItems() {
    if (CustomWatermarkActivity.WatermarkAdapter.items == null) {
      Logger.log("itemEntities is null");
      return;
    }
    Logger.log("itemEntities not null");
    for (int i = 0; i < CustomWatermarkActivity.WatermarkAdapter.items.size(); i++) {
      CustomWatermarkActivity.WatermarkItem item = CustomWatermarkActivity.WatermarkAdapter.items.get(i);
      Logger.log(item.toString());
      int type = item.type;
      if (type == 0) {
        addTextWatermark((CustomWatermarkActivity.TextWatermarkItem) item, -1, false);
      } else if (type == 1) {
        if (item.id == itemInfo.id) {
          addImageWatermark(itemInfo, -1, true);
        } else {
          addImageWatermark((CustomWatermarkActivity.ImageWatermarkItem) item, -1, false);
        }
      }
    }

    if (isNew) {
      addImageWatermark(itemInfo, -1, true);
    }
  }

  /**
   * Scans the container's children for the image view whose item id equals itemInfo.id. Returns
   * null before restoreItems has added it.
   */
  private WatermarkImageView findWatermarkView() {
    int childCount = mViewContainer.getChildCount();
    for (int i = 0; i < childCount; i++) {
      View view = mViewContainer.getChildAt(i);
      if (view instanceof WatermarkImageView) {
        WatermarkImageView imageView = (WatermarkImageView) view;
        if (imageView.getItemInfoId() == itemInfo.id) {
          return imageView;
        }
      }
    }
    return null;
  }

  /**
   * Turns pixels into a fraction of screen height, e.g. 540 px on a 1920 px screen gives 0.28125.
   */
  private float toHeightRatio(int h) {
    return h * 1f / screenHeight;
  }

  private float toWidthRatio(int w) {
    return w * 1f / screenWidth;
  }

  /**
   * The seekbar works in fixed point, where 100000 units equal a scale of 1. The local maxScale is
   * the largest scale, at which the longest image side fills screenShortest. The field
   * this.sizeMin keeps the smallest scale: an eighth of screenShortest, or 1 when the image is no
   * larger than that. Example: with screenShortest 1080 and originMax 2160, the largest scale is
   * 50000 and the smallest is 6250, so sizeRange is 43750. A scale of 0.16666 gives progress
   * 10416. SeekBar clamps progress outside 0..max.
   */
  private void setSizeProgress(float scale) {
    int scaleInt = (int) (scale * 100000);
    float maxScale = screenShortest * 1f / originMax;
    int maxScaleInt = (int) (maxScale * 100000);

    int scaleMinIntTmp = screenShortest / 8;
    float scaleMin;
    if (originMax > scaleMinIntTmp) {
      scaleMin = screenShortest * 1f / 8 / originMax;
    } else {
      scaleMin = 1f;
    }

    int scaleMinInt = (int) (scaleMin * 100000);

    sizeRange = (maxScaleInt < scaleMinInt ? scaleMinInt : maxScaleInt) - scaleMinInt;
    this.sizeMin = scaleMinInt;

    mSizeSeekBar.setMax(sizeRange);
    int progress = scaleInt - this.sizeMin;
    mSizeSeekBar.setProgress(progress);
  }

  private void initScreenSize() {
    screenWidth = getResources().getDisplayMetrics().widthPixels;
    screenHeight = getResources().getDisplayMetrics().heightPixels;
    screenShortest = Math.min(screenWidth, screenHeight);
  }

  private void initControls() {
    mAlphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        alpha = 1f * progress / 100;
        applyAlpha(alpha);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });
    mAlphaSeekBar.setProgress((int) (itemInfo.alpha * 100));

    // calc seekbar and scale
    float scale;
    computeOriginSize();
    // A zero widthRatio means the item has no stored size. Its longest side is then shrunk to a
    // third of screenShortest when larger. Example: 1500x1000 image, screenShortest 1080: scale
    // 360/1500 = 0.24, giving 360x240 px.
    if (itemInfo.widthRatio == 0) {
      ImageSize size = new ImageSize(imageSize.getWidth(), imageSize.getHeight());
      scale = 1f;
      if (originMax > screenShortest / 3) {
        scale = screenShortest * 1f / 3 / originMax;
        int width = (int) (size.getWidth() * (scale));
        int height = (int) (size.getHeight() * (scale));
        size.setWidth(width);
        size.setHeight(height);
      }
      itemInfo.widthRatio = toWidthRatio(size.getWidth());
      itemInfo.heightRatio = toHeightRatio(size.getHeight());
    } else {
      // With a stored size, the scale is recovered from the saved width, e.g. ratio 0.333 on a
      // 1080 px wide screen over a 720 px image gives 0.5.
      scale = (itemInfo.widthRatio * screenWidth) / imageSize.getWidth();
    }
    setSizeProgress(scale);

    mSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Inverse of setSizeProgress. The +.5 rounds to the nearest pixel: progress 10416 with
        // sizeMin 6250 gives scale 0.16666, so a 2160 px side becomes 360 px.
        float scale = (progress + sizeMin) * 1f / 100000;

        int w = (int) (imageSize.getWidth() * scale + .5);
        int h = (int) (imageSize.getHeight() * scale + .5);
        Logger.log("w:" + w + " h:" + h);

        float widthRatio = toWidthRatio(w);
        float heightRatio = toHeightRatio(h);
        Logger.log("widthRatio:" + widthRatio + " heightRatio:" + heightRatio);

        applyRatios(widthRatio, heightRatio);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
      }
    });
    mViewContainer.setActionControlListener(this);
  }

  /**
   * Besides fading the view, stores the alpha in the view's item and rebinds itemInfo to it, so OK
   * returns the changed alpha. Nothing happens while the view is not found.
   */
  private void applyAlpha(float alpha) {
    if (watermarkView == null) {
      watermarkView = findWatermarkView();
    }
    if (watermarkView != null) {
      itemInfo = watermarkView.getItemInfo();
      itemInfo.alpha = alpha;
      watermarkView.setAlpha(alpha);
    }
  }

  /**
   * Shows only the last path segment, or the text "null" when there is no path.
   */
  private void showFileName(String path) {
    String name = path != null ? new File(path).getName() : "null";
    mTextContentTv.setText(name);
  }

  private void computeOriginSize() {
    originMax = Math.max(imageSize.getWidth(), imageSize.getHeight());
    // An unreadable image gives 0; falling back to screenShortest keeps the divisions in
    // setSizeProgress finite.
    if (originMax == 0) {
      originMax = screenShortest;
    }
    Logger.log("origin w = " + imageSize.getWidth() + ", origin h = " + imageSize.getHeight());
    Logger.log("screen shortest = " + screenShortest);
  }

  /**
   * Writes the ratios into the view's own item and pushes it back to the view, so the preview
   * resizes. If the view is missing, itemInfo keeps its old ratios.
   */
  private void applyRatios(float widthRatio, float heightRatio) {
    if (watermarkView == null) {
      watermarkView = findWatermarkView();
    }
    if (watermarkView != null) {
      CustomWatermarkActivity.ImageWatermarkItem imageWatermarkItem = watermarkView.getItemInfo();
      this.itemInfo = imageWatermarkItem;
      imageWatermarkItem.widthRatio = widthRatio;
      imageWatermarkItem.heightRatio = heightRatio;
      watermarkView.updateItemInfo(imageWatermarkItem);
    }
    Logger.log(itemInfo.toString());
  }

  @Override protected void hideEditTools() {
    mParamEditLayout.setVisibility(View.GONE);
  }

  @Override
  protected void attachImageView(ImageView imageView, ViewGroup.LayoutParams params, int position) {
    mViewContainer.addView(imageView, params);
  }

  @Override
  protected void attachTextView(WatermarkTextView textView, ViewGroup.LayoutParams params, int position) {
    mViewContainer.addView(textView, params);
  }

  @Override protected void showEditTools() {
    mParamEditLayout.setVisibility(View.VISIBLE);
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 10 is the request code used by the picture chooser in onViewClicked. The method stops
    // silently when there is no URI or no file path, and stops with a toast for GIF files.
    if (requestCode == 10 && resultCode == RESULT_OK) {
      Uri uri = data != null ? data.getData() : null;
      if (uri == null) {
        return;
      }
      String imgPath = VideoRecordUtils.getFilePathFromUri(this, uri);
      if (imgPath == null) {
        return;
      }

      if (imgPath != null && (imgPath.endsWith(".gif") || imgPath.endsWith(".GIF"))) {
        Toast.makeText(this, R.string.gif_not_supported, Toast.LENGTH_SHORT).show();
        return;
      }

      if (watermarkView == null) {
        watermarkView = findWatermarkView();
      }
      // The path and thumbnail change even when the preview view is missing. Size and preview are
      // redone only when the view exists.
      this.itemInfo.filePath = imgPath;
      showFileName(imgPath);
      loadImage(mThumbIconIv, imgPath, thumbSize);
      if (watermarkView != null) {
        imageSize = createImageSize(imgPath);
        computeOriginSize();
        // Keeps the old on-screen width for the new image, e.g. ratio 0.333 on a 1080 px screen
        // with a 720 px wide image gives scale 0.5. The progress is then read back, because
        // SeekBar clamps it, so the applied scale stays inside the range and the height follows
        // the new image's shape.
        setSizeProgress((itemInfo.widthRatio * screenWidth) / imageSize.getWidth());
        float scale = (mSizeSeekBar.getProgress() + sizeMin) * 1f / 100000;
        applyRatios(toWidthRatio((int) (imageSize.getWidth() * scale + .5)),
            toHeightRatio((int) (imageSize.getHeight() * scale + .5)));
        loadImage(watermarkView, imgPath, imageSize);
      }
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    // Views are bound before super.onCreate, so the bound fields are already set when the base
    // class's onCreate runs.
    setContentView(R.layout.activity_edit_image_watermark);
    ButterKnife.bind(this);
    super.onCreate(savedInstanceState);
    initScreenSize();
    Logger.log(mViewContainer.hashCode());
    getIntent().getBooleanExtra("orientation", true);
    isNew = getIntent().getBooleanExtra("isNew", false);
    itemInfo = (CustomWatermarkActivity.ImageWatermarkItem) getIntent().getSerializableExtra("data");
	isFromToolsWindowView = getIntent().getBooleanExtra("isFromToolsWindowView", false);
    int w = DensityUtil.dip2px(this, 20);
    thumbSize = new ImageSize(w, w);
    // The image size is taken from the item's file only when it has not been set yet. It must
    // exist before initControls, which scales from it.
    if (imageSize == null) {
      imageSize = createImageSize(itemInfo.filePath);
    }
    loadImage(mThumbIconIv, itemInfo.filePath, thumbSize);
    showFileName(itemInfo.filePath);
    // Controls go first so their listeners exist, then restoreItems adds the views they act on.
    initControls();
    restoreItems();
  }

  @OnClick({ R.id.ok_button, R.id.picture_chooser_button })
  public void onViewClicked(View view) {
    int id = view.getId();
    if (id == R.id.ok_button) {
      AnalyticsTracker.forContext(this)
          .logAction("PERSONALIZED_WATERMARK_CLICK_IMAGE_OK", logTag);
      // Non-VIP users may finish only when the "personalize_watermark" preference is exactly 1.
      // Using it resets it to 0, so the next OK posts PersonalizeWatermarkEvent and stays on
      // screen. A missing key reads as 0.
      if (!AdSwitchUtil.isVip(this)) {
        SharedPreferences sharedPreferences = getSharedPreferences("VideoEditor", MODE_PRIVATE);
        int freeWatermarkTimeLeft = sharedPreferences.getInt("personalize_watermark", 0);
        if (freeWatermarkTimeLeft != 1) {
          org.greenrobot.eventbus.EventBus.getDefault().post(new PersonalizeWatermarkEvent(isFromToolsWindowView));
          return;
        } else {
          sharedPreferences.edit().putInt("personalize_watermark", 0).apply();
        }
      }
      Intent intent = new Intent();
      intent.putExtra("data", itemInfo);
      intent.putExtra("isNew",isNew);
      setResult(RESULT_OK, intent);
      finish();
    } else if (id == R.id.picture_chooser_button) {
      // Opens the system image picker. Its result comes back to onActivityResult under request
      // code 10.
      Intent intent = new Intent(Intent.ACTION_PICK);
      intent.setType("image/*");
      startActivityForResult(intent, 10);
    }
  }
}
