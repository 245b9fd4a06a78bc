/*
 * Lets the user resize, fade and swap the picture of one image watermark while every watermark in
 * the shared adapter list is redrawn in the container around it. onCreate caches the screen size,
 * then initViews reads the item from the intent, loads its picture size and thumbnail, wires the
 * two seek bars and rebuilds the container. Size is held in two forms: a scale factor of the
 * original picture on the size bar, and fractions of the screen width and height on the item.
 * Edits go to the ImageWatermarkView whose item id matches, found lazily and cached in
 * watermarkView. For subscribers, OK returns the item as the activity result.
 */
package com.obsavel.cstwtmk;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.windowmanager.VideoRecordUtils;
import com.obsavel.videoeditor.tool.DensityUtil;
import android.content.Intent;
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

import com.obsavel.account.SubscriptionChecker;
import analytics.AnalyticsTracker;
import event.PersonalizeWatermarkEvent;
import com.obsavel.cstwtmk.view.CustomWatermarkContainer;
import com.obsavel.cstwtmk.view.ImageWatermarkView;
import com.obsavel.cstwtmk.view.TextWatermarkView;

import java.io.File;

import top.jaylin.mvparch.Logger;

public class EditImageWatermarkActivity extends BaseWaterMarkEditActivity implements CustomWatermarkContainer.ActionControlListener {

    private static final String TAG = EditTextWatermarkActivity.class.getSimpleName();

    @BindView(R.id.okBtn)
    Button mOkBtn;
    @BindView(R.id.rotationBtn)
    ImageView mRotationBtn;
    @BindView(R.id.thumbIconIv)
    ImageView mThumbIconIv;
    @BindView(R.id.enlargeBtn)
    ImageView mEnlargeBtn;
    @BindView(R.id.textContentTv)
    TextView mTextContentTv;
    @BindView(R.id.sizeSeekBar)
    SeekBar mSizeSeekBar;
    @BindView(R.id.alphaSeekBar)
    SeekBar mAlphaSeekBar;
    @BindView(R.id.paramEditLayout)
    ViewGroup mParamEditLayout;

    /**
     * Found lazily by findWatermarkView and then cached; stays null until a child with the edited
     * item's id is in the container.
     */
    ImageWatermarkView watermarkView;
    /**
     * The item being edited. Once its view is found, updateWatermarkRatio and applyAlpha replace
     * this with the view's own item info, so later edits and the OK result use that object.
     */
    CustomWatermarkActivity.ImageWatermarkItem watermarkInfo;
    private boolean portrait;
    private float alpha;
    private ImageSize thumbSize;
    private boolean isNew;
    private int screenWidth;
    private int screenHeight;
    /**
     * Shorter of screenWidth and screenHeight; the size limits and the default size of a new item
     * are measured against it.
     */
    private int screenShortest;
    private int sizeSeekBarMax;
    /**
     * Longest side of the current picture in pixels, set by updateContainerMargin; it falls back
     * to screenShortest when the picture size is zero, so the ratio divisions stay finite.
     */
    private int originMaxSize;
    /**
     * Progress value, in units of 1/100000 of the original scale, that size bar position 0 stands
     * for; the bar shows progress minus this offset.
     */
    private int sizeOffset;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_image_watermark);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        // Screen sizes must be known before initViews, because the seek-bar setup divides by them.
        applyOrientation();
        Logger.log(mViewContainer.hashCode());
        initViews();

    }

    private void initViews() {

        portrait = getIntent().getBooleanExtra("orientation", true);
        isNew = getIntent().getBooleanExtra("isNew", false);
        watermarkInfo = (CustomWatermarkActivity.ImageWatermarkItem) getIntent().getSerializableExtra("data");

        int dp = 20;
        int px = DensityUtil.dip2px(this, dp);
        // The thumbnail is a square 20 dp on each side, converted to pixels.
        thumbSize = new ImageSize(px, px);

        // 加载水印缩略图
        if (imageSize == null) imageSize = loadImageSize(watermarkInfo.filePath);
        loadImageInto(mThumbIconIv, watermarkInfo.filePath, thumbSize);
        showFileName(watermarkInfo.filePath);

        setupSeekBars();

        addExistingItems();
    }

    private void setupSeekBars() {
        mAlphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Progress maps linearly to opacity, so 50 becomes 0.5.
                alpha = progress / 100f;
                applyAlpha(alpha);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The alpha listener is already attached, so this goes through applyAlpha; the watermark
        // views are only added later by addExistingItems, so it reaches a view only if one with
        // this id is already in the container.
        mAlphaSeekBar.setProgress((int) (watermarkInfo.alpha * 100));

        // originMaxSize must be set before either branch below reads it.
        updateContainerMargin();
        float widthRatio;
        if (watermarkInfo.widthRatio == 0) {
            // 新加入的，设置缩放比例
            ImageSize scaledSize = new ImageSize(imageSize.getWidth(), imageSize.getHeight());

            float adjustRatio = 1;
            // A picture whose longest side exceeds a third of the shorter screen side is shrunk to
            // exactly that third. Example: a 1080x1920 screen and a 720x480 picture give a limit
            // of 360, adjustRatio 0.5, a scaled size of 360x240 and stored ratios 360/1080 ≈ 0.333
            // and 240/1920 = 0.125.
            if (originMaxSize > screenShortest / 3) {
                adjustRatio = screenShortest * 1.0f / 3 / originMaxSize;
                scaledSize.setWidth((int) (scaledSize.getWidth() * adjustRatio));
                scaledSize.setHeight((int) (scaledSize.getHeight() * adjustRatio));
            }

            watermarkInfo.widthRatio = toWidthRatio(scaledSize.getWidth());
            watermarkInfo.heightRatio = toHeightRatio(scaledSize.getHeight());
            // Here widthRatio is a scale factor of the original picture, not a screen fraction;
            // the size bar works in that unit.
            widthRatio = adjustRatio;
        } else {
            // Turns the stored screen fraction back into a scale factor, for example 0.333 × 1080
            // / 720 ≈ 0.5.
            widthRatio = watermarkInfo.widthRatio * screenWidth / imageSize.getWidth();
        }
        // This runs before the size listener is attached, so positioning the bar does not rewrite
        // the item's ratios.
        updateSizeSeekBar(widthRatio);

        mSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // 基于原始尺寸进行缩放
                float sizeRatio = (progress + sizeOffset) * 1.0f / 100000;
                // The offset is added back to get the scale, and each side is rounded to the
                // nearest pixel. Example: progress 31250 with offset 18750 gives 0.5, so a 720x480
                // picture becomes 360x240.
                int newWidth = (int) (imageSize.getWidth() * sizeRatio + 0.5D);
                int newHeight = (int) (imageSize.getHeight() * sizeRatio + 0.5D);
                Logger.log("w:" + newWidth + " h:" + newHeight);

                // 基于屏幕尺寸调整比例
                float widthRatio = toWidthRatio(newWidth);
                float heightRatio = toHeightRatio(newHeight);
                Logger.log("widthRatio:" + widthRatio + " heightRatio:" + heightRatio);
                // Both ratios come from one scale factor, so the picture keeps its pixel aspect
                // ratio.
                updateWatermarkRatio(widthRatio, heightRatio);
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

    /** 计算原图最长边*/
    private void updateContainerMargin() {
        originMaxSize = Math.max(imageSize.getWidth(), imageSize.getHeight()); // 原始图片的最长边
        // A zero size would make the ratio divisions in updateSizeSeekBar infinite.
        if (originMaxSize == 0) originMaxSize = screenShortest;

        Logger.log("origin w = " + imageSize.getWidth() + ", origin h = " + imageSize.getHeight());
        Logger.log("screen shortest = " + screenShortest);
    }

    /** 更新比例大小*/
    private void updateWatermarkRatio(float widthRatio, float heightRatio) {
        // The view is found and cached on first use; without a matching view nothing is stored and
        // only the log line runs.
        if (watermarkView == null) watermarkView = findWatermarkView();
        if (watermarkView != null) {
            // Writing through the view's own item info keeps the view and watermarkInfo on one
            // object before it is applied.
            watermarkInfo = watermarkView.getItemInfo();
            watermarkInfo.widthRatio = widthRatio;
            watermarkInfo.heightRatio = heightRatio;
            watermarkView.applyItemInfo(watermarkInfo);
        }

        Logger.log(watermarkInfo.toString());
    }

    /** 根据尺寸比例更新sizeSeekBar*/
    private void updateSizeSeekBar(float sizeRatio) {
        // Progress is the scale factor times 100000, so 0.5 becomes 50000.
        int targetProgress = (int) (sizeRatio * 100000); // 当前缩放比例

        // At the largest size the longest side fills the shorter screen side, and the smallest
        // size is one eighth of that. A picture already no longer than that eighth is never shrunk
        // below its original size. Example: 1080 and 720 give 1.5 and 0.1875.
        float maxSizeRatio = screenShortest * 1.0f / originMaxSize;
        float minSizeRatio = screenShortest * 1.0f / 8 / originMaxSize;
        if (originMaxSize <= screenShortest / 8) minSizeRatio = 1;

        int minProgress = (int) (minSizeRatio * 100000);
        int maxProgress = (int) (maxSizeRatio * 100000);

        // Keeps the bar range from going negative.
        if (maxProgress < minProgress) maxProgress = minProgress;
        sizeSeekBarMax = maxProgress - minProgress;
        // Example: 150000 and 18750 give a bar max of 131250 and an offset of 18750, so a scale of
        // 0.5 lands at 31250. SeekBar clamps a target outside the range.
        sizeOffset = minProgress;

        mSizeSeekBar.setMax(sizeSeekBarMax);
        mSizeSeekBar.setProgress(targetProgress - sizeOffset);
    }

    private float toWidthRatio(int width) {
        return width * 1.0f / screenWidth;
    }

    private float toHeightRatio(int height) {
        return height * 1.0f / screenHeight;
    }

    private void applyOrientation() {

        // Caches the display size in pixels and its shorter side.
        this.screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        this.screenHeight = this.getResources().getDisplayMetrics().heightPixels;

        this.screenShortest = Math.min(screenWidth, screenHeight);
    }

    private void addExistingItems() {
        // With no adapter list the method returns before the isNew step as well, so nothing is
        // added.
        if (CustomWatermarkActivity.WatermarkAdapter.items == null) {
            Logger.log("itemEntities is null");
            return;
        }

        Logger.log("itemEntities not null");
        for (int i = 0; i < CustomWatermarkActivity.WatermarkAdapter.items.size(); i++) {
            CustomWatermarkActivity.WatermarkItem itemInfo = CustomWatermarkActivity.WatermarkAdapter.items.get(i);
            Logger.log(itemInfo.toString());

            // 0：文字水印，1：图片水印
            if (itemInfo.type == 0) {
                addTextView((CustomWatermarkActivity.TextWatermarkItem) itemInfo, -1, false);
            } else if (itemInfo.type == 1) {
                // The edited item is drawn from watermarkInfo, the intent's copy, rather than from
                // the list entry, and is passed true while the other items get false.
                if (itemInfo.id == watermarkInfo.id) {
                    addImageView(watermarkInfo, -1, true);
                } else {
                    addImageView((CustomWatermarkActivity.ImageWatermarkItem) itemInfo, -1, false);

                }
            }
        }

        // A new item is not in the list yet, so it is added after all the others.
        if (isNew) {
            addImageView(watermarkInfo, -1, true);
        }
    }


    private void applyAlpha(float alpha) {

        if (watermarkView == null) watermarkView = findWatermarkView();
        if (watermarkView != null) {
            // The new opacity is stored on the view's item info as well as applied to the view, so
            // the OK result carries it.
            watermarkInfo = watermarkView.getItemInfo();
            watermarkInfo.alpha = alpha;
            watermarkView.setAlpha(alpha);
        }
    }


    /**
     * Linear scan for the first ImageWatermarkView whose item id equals watermarkInfo.id; returns
     * null when none matches, as before addExistingItems has run.
     */
    private ImageWatermarkView findWatermarkView() {
        ImageWatermarkView result = null;
        int count = mViewContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = mViewContainer.getChildAt(i);
            if (view instanceof ImageWatermarkView) {
                ImageWatermarkView temWatermarkView = (ImageWatermarkView) view;
                if (temWatermarkView.getItemInfoId() == watermarkInfo.id) {
                    result = temWatermarkView;
                    break;
                }
            }
        }
        return result;
    }


    @OnClick({R.id.okBtn, R.id.textContentTv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.okBtn:
                AnalyticsTracker.forContext(this).logAction("PERSONALIZED_WATERMARK_CLICK_IMAGE_OK", TAG);
                // Non-subscribers get a PersonalizeWatermarkEvent and stay on this screen, with no result set.
                if (!SubscriptionChecker.isSubscribed(this)) {
                    org.greenrobot.eventbus.EventBus.getDefault().post(new PersonalizeWatermarkEvent(getIntent().getBooleanExtra("isFromToolsWindowView", false)));
                    return;
                }

                // The result carries the edited item and the isNew flag back to the caller, under
                // the same extra names the activity was started with.
                Intent intent = new Intent();
                intent.putExtra("data", watermarkInfo);
                intent.putExtra("isNew", isNew);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.textContentTv:
                // Any image can be chosen in the system picker; the reply comes back to
                // onActivityResult under request code 10.
                Intent intentPic = new Intent(Intent.ACTION_PICK);
                intentPic.setType("image/*");
                startActivityForResult(intentPic, 10);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick with a non-null Uri that resolves to a file path is acted on.
        if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        String path = VideoRecordUtils.getFilePathFromUri(this, uri);
                        if (path == null) return;
                        // A null path is ignored. Of the rest, only names ending in ".gif" or
                        // ".GIF" are refused.
                        if (path == null || !(path.endsWith(".gif") || path.endsWith(".GIF"))) {
                            // The view is looked up here because the branch below decides from it
                            // whether the size data can be updated.
                            if (watermarkView == null) watermarkView = findWatermarkView();
                            watermarkInfo.filePath = path;
                            showFileName(path);
                            loadImageInto(mThumbIconIv, path, thumbSize);
                            // The size, the size bar and the ratios follow the new image, and the
                            // large image is redrawn, only when the view exists. Otherwise only
                            // the thumbnail and file name change.
                            if (watermarkView != null) {
                                // Re-reads the new picture's size and longest side, then sets the
                                // bar so the watermark keeps its on-screen width. For example, an
                                // old ratio of 0.333 on a 1080 px screen with a 1440 px wide
                                // picture gives a scale of 0.25.
                                imageSize = loadImageSize(path);
                                updateContainerMargin();
                                updateSizeSeekBar(watermarkInfo.widthRatio * screenWidth / imageSize.getWidth());
                                // The ratios are recomputed from the bar here because setProgress
                                // calls the listener only when the position changes, and a clamped
                                // position can change the scale.
                                float sizeRatio = (mSizeSeekBar.getProgress() + sizeOffset) * 1.0f / 100000;
                                updateWatermarkRatio(toWidthRatio((int) (imageSize.getWidth() * sizeRatio + 0.5D)),
                                        toHeightRatio((int) (imageSize.getHeight() * sizeRatio + 0.5D)));
                                // Redraws the large watermark at the new picture's full size.
                                loadImageInto(watermarkView, path, imageSize);
                            }
                        } else {
                            Toast.makeText(this, R.string.not_support_gif, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows only the last path segment, so /sdcard/a/logo.png shows as logo.png; a null path shows
     * the text null.
     */
    private void showFileName(String s) {
        String fileName = "null";
        if (s != null) {
            File file = new File(s);
            fileName = file.getName();
        }
        mTextContentTv.setText(fileName);
    }


    /**
     * Base-class hooks that add a rebuilt watermark to the container with the given layout params.
     */
    @Override
    protected void attachImageView(ImageView imageView, ViewGroup.LayoutParams layoutParams, int rotate) {
        mViewContainer.addView(imageView, layoutParams);
    }

    @Override
    protected void attachTextView(TextWatermarkView textWatermarkView, ViewGroup.LayoutParams layoutParams, int rotate) {
        mViewContainer.addView(textWatermarkView, layoutParams);
    }

    /**
     * Base-class hooks that show or hide the parameter panel.
     */
    @Override
    protected void onShowNormalUi() {
        mParamEditLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onHideNormalUi() {
        mParamEditLayout.setVisibility(View.GONE);
    }

}
