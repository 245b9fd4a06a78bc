/*
 * Lets the user change the text, size, opacity and colour of one text watermark while every
 * watermark in the shared adapter list is redrawn in the container. initViews reads the item from
 * the intent, or starts a blank one, and wires the size, alpha and colour controls. It then
 * rebuilds the scene and only after that positions the size bar. Controls edit the
 * TextWatermarkView whose item id matches, found lazily and cached in textWatermarkView. Size and
 * alpha are written back to the item when a touch ends and colour at once; tapping the text opens
 * InputTextActivity, and for subscribers OK returns the item.
 */
package com.obsavel.cstwtmk;

import com.dravelor.recorder.editor.R;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obsavel.account.SubscriptionChecker;
import analytics.AnalyticsTracker;
import event.PersonalizeWatermarkEvent;
import com.obsavel.cstwtmk.view.CustomWatermarkContainer;
import com.obsavel.cstwtmk.view.TextWatermarkView;
import com.obsavel.videoeditor.paintviews.ColorPickerOvalView;
import com.obsavel.videoeditor.paintviews.ColorPickerSeekBar;

import top.jaylin.mvparch.Logger;

public class EditTextWatermarkActivity extends BaseWaterMarkEditActivity implements CustomWatermarkContainer.ActionControlListener {

    private static final String TAG = "EditTextWatermarkActivity";
    @BindView(R.id.rotationBtn)
    ImageView mRotationBtn;
    @BindView(R.id.enlargeBtn)
    ImageView mEnlargeBtn;
    @BindView(R.id.cpsb_color_picker_seekbar)
    ColorPickerSeekBar mCpsbColorPickerSeekbar;
    @BindView(R.id.textContentTv)
    TextView mTextContentTv;
    @BindView(R.id.sizeSeekBar)
    SeekBar mSizeSeekBar;
    @BindView(R.id.alphaSeekBar)
    SeekBar mAlphaSeekBar;
    @BindView(R.id.paramEditLayout)
    ViewGroup mParamEditLayout;
    @BindView(R.id.color_panel)
    ColorPickerOvalView mColorPanel;
    /**
     * Set lazily by findTextWatermarkView; null until a text view with the edited id is in the
     * container.
     */
    TextWatermarkView textWatermarkView;
    /**
     * The item being edited; its fields are what OK returns.
     */
    CustomWatermarkActivity.TextWatermarkItem watermarkInfo;
    private boolean isNew;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_text_watermark);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        Logger.log(mViewContainer.hashCode());
        initViews();
    }

    public void initViews() {
        watermarkInfo = (CustomWatermarkActivity.TextWatermarkItem) getIntent().getSerializableExtra("data");
        // The orientation extra is stored in the base class's editable flag.
        editable = getIntent().getBooleanExtra("orientation", true);
        isNew = getIntent().getBooleanExtra("isNew", false);

        // Without data in the intent, a default item is edited.
        if (watermarkInfo == null) {
            watermarkInfo = new CustomWatermarkActivity.TextWatermarkItem();
        }

        mTextContentTv.setText(watermarkInfo.titleName);
        // Set before the alpha listener is attached, so restoring the saved value does not call
        // applyAlpha.
        mAlphaSeekBar.setProgress((int) (watermarkInfo.alpha * 100));
        // Progress 0 to 500 spans text sizes 13 to 80; see textSizeToProgress.
        mSizeSeekBar.setMax(500);
        mSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private float textSize;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags resize the text, so updateSizeProgress and other programmatic
                // setProgress calls move the bar without touching the view.
                if (fromUser) {
                    textSize = progressToTextSize(progress);
                    Logger.log("textSize:" + textSize);
                    applyTextSize(textSize);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // A drag starts from the stored size, and the last size reached is written back to
                // the item only in onStopTrackingTouch.
                textSize = watermarkInfo.textSize;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                watermarkInfo.textSize = textSize;
            }
        });
        mAlphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private float alpha;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                alpha = progress / 100f;
                applyAlpha(alpha);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Alpha follows the same pattern: it is applied live and saved to the item when
                // the touch ends.
                alpha = watermarkInfo.alpha;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                watermarkInfo.alpha = alpha;
            }
        });

        // The swatch shows the saved colour before any user change.
        mColorPanel.setColor(watermarkInfo.textColor);
        mCpsbColorPickerSeekbar.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.OnColorSeekbarChangeListener() {
            @Override
            public void onColorChanged(SeekBar seekBar, int colorInt, boolean fromUser) {
                if (fromUser) {
                    mColorPanel.setColor(colorInt);
                    applyTextColor(colorInt);
                    // Unlike size and alpha, the colour is stored on the item at every change, not
                    // at the end of the touch.
                    watermarkInfo.textColor = colorInt;
                    Logger.log("colorInt:" + colorInt + " -1");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Placed after the listener is attached; the change reaches the text only if the bar
        // reports it as coming from the user.
        mCpsbColorPickerSeekbar.setProgressFromColor(watermarkInfo.textColor);
        Logger.log("Clr:" + mCpsbColorPickerSeekbar.getProgress());

        // 添加所有的水印
        mViewContainer.setActionControlListener(this);
        // Views are added before updateSizeProgress because addExistingItems fills in the default
        // size of 25 for a new item.
        addExistingItems();
        updateSizeProgress();
    }

    private void updateSizeProgress() {
        Logger.log("textSize:" + watermarkInfo.textSize);
        // Example: size 25 gives (12/67) × 500 ≈ 89.6, truncated to 89.
        int progress = textSizeToProgress(watermarkInfo.textSize);
        mSizeSeekBar.setProgress(progress);
    }

    private void addExistingItems() {
        if (CustomWatermarkActivity.WatermarkAdapter.items == null) return;

        for (int i = 0; i < CustomWatermarkActivity.WatermarkAdapter.items.size(); i++) {
            CustomWatermarkActivity.WatermarkItem itemInfo = CustomWatermarkActivity.WatermarkAdapter.items.get(i);
            // 0：文字水印，1：图片水印
            if (itemInfo.type == 0) {
                // 当前编辑的文字水印
                if (itemInfo.id == watermarkInfo.id) {
                    addTextView(watermarkInfo, -1, true);
                } else {
                    addTextView((CustomWatermarkActivity.TextWatermarkItem) itemInfo, -1, false);
                }

            } else if (itemInfo.type == 1) {
                // Image watermarks are drawn for context only, all passed false.
                addImageView((CustomWatermarkActivity.ImageWatermarkItem) itemInfo, -1, false);
            }
        }

        if (isNew) {
            // 赋默认值
            if (watermarkInfo.textSize == 0) {
                watermarkInfo.textSize = 25.0f;
            }
            // A new item is not in the list yet, so it is added after all the others.
            addTextView(watermarkInfo, -1, true);
        }
    }

    private void applyTextColor(int color) {
        if (textWatermarkView == null) textWatermarkView = findTextWatermarkView();

        if (textWatermarkView != null) {
            textWatermarkView.setTextColor(color);
        }
    }

    private void applyTextSize(float textSize) {
        // setItemInfo runs before setTextSize and setText, so the view holds watermarkInfo when
        // the value changes.
        if (textWatermarkView == null) textWatermarkView = findTextWatermarkView();

        if (textWatermarkView != null) {
            textWatermarkView.setItemInfo(watermarkInfo);
            textWatermarkView.setTextSize(textSize);
        }
    }

    private void applyText(String text) {
        if (textWatermarkView == null) textWatermarkView = findTextWatermarkView();

        if (textWatermarkView != null) {
            textWatermarkView.setItemInfo(watermarkInfo);
            textWatermarkView.setText(text);
        }
    }

    /**
     * Linear scan for the first TextWatermarkView with the edited item's id; returns null if none
     * matches.
     */
    private TextWatermarkView findTextWatermarkView() {
        TextWatermarkView result = null;
        int count = mViewContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = mViewContainer.getChildAt(i);

            if (view instanceof TextWatermarkView) {
                TextWatermarkView temWatermarkView = (TextWatermarkView) view;
                if (temWatermarkView.getItemInfoId() == watermarkInfo.id) {
                    result = temWatermarkView;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Only the view's opacity changes here; the item's alpha is set when the touch ends.
     */
    private void applyAlpha(float alpha) {

        if (textWatermarkView == null) textWatermarkView = findTextWatermarkView();
        if (textWatermarkView != null) {
            textWatermarkView.setAlpha(alpha);
        }
    }

    @OnClick({R.id.okBtn, R.id.textContentTv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.okBtn:
                AnalyticsTracker.forContext(this).logAction("PERSONALIZED_WATERMARK_CLICK_TEXT_OK2", TAG);
                // Non-subscribers get a PersonalizeWatermarkEvent and stay here, with no result set.
                if (!SubscriptionChecker.isSubscribed(this)) {
                    org.greenrobot.eventbus.EventBus.getDefault().post(new PersonalizeWatermarkEvent(getIntent().getBooleanExtra("isFromToolsWindowView", false)));
                    return;
                }
                Intent intent = new Intent();
                // Returns the item and the isNew flag under the same extra names the activity was
                // started with.
                intent.putExtra("data", watermarkInfo);
                intent.putExtra("isNew", isNew);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.textContentTv:
                // The current text is passed in, and the edited text comes back under request code
                // 101.
                Intent intentText = new Intent(this, InputTextActivity.class);
                intentText.putExtra("text", watermarkInfo.titleName);
                startActivityForResult(intentText, 101);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed edit from InputTextActivity updates the item, the label and the view.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            String text = data.getStringExtra("text");
            watermarkInfo.titleName = text;
            mTextContentTv.setText(text);
            applyText(text);
        }
    }

    @Override
    protected void attachImageView(ImageView imageView, ViewGroup.LayoutParams layoutParams, int rotate) {
        mViewContainer.addView(imageView, layoutParams);
    }

    @Override
    protected void attachTextView(TextWatermarkView textWatermarkView, ViewGroup.LayoutParams layoutParams, int rotate) {
        mViewContainer.addView(textWatermarkView, layoutParams);
    }

    @Override
    protected void onShowNormalUi() {
        mParamEditLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onHideNormalUi() {
        mParamEditLayout.setVisibility(View.GONE);
    }

    // 字号范围 13~80，对应进度 0~500
    private int textSizeToProgress(float size) {
        // Linear map; sizes below 13 give negative progress and sizes above 80 give more than 500,
        // both of which SeekBar clamps.
        return (int) ((size - 13.0f) * 1.00f / 67.0f * 500);
    }

    private int progressToTextSize(int progress) {
        float offset = progress * 1.0f / 500 * 67.0f;
        // The inverse map truncates to whole sizes: progress 89 gives 13 + 11.93, which becomes
        // 24.
        return (int) (13.0f + offset);
    }
}
