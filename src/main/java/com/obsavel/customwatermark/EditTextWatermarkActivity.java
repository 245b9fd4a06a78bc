/*
 * Edits one text watermark over a live preview: its text, size, alpha and color.
 * initWatermarkEditor reads the item from the intent, sets up the seekbars and color picker,
 * redraws all listed watermarks, then sets the size seekbar from the item. Dragging the size and
 * alpha seekbars changes only the preview until the drag ends, when the value is written into
 * textItem; color changes are written at once. New text comes from InputTextActivity under request
 * 101. OK returns textItem, with the same free-use gate for non-VIP users as the image editor.
 */
package com.obsavel.customwatermark;

import com.obsavel.cstwtmk.InputTextActivity;
import com.dravelor.recorder.editor.R;
import com.obsavel.cstwtmk.CustomWatermarkActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obsavel.videoeditor.paintviews.ColorPickerOvalView;
import com.obsavel.videoeditor.paintviews.ColorPickerSeekBar;

import app.watermark.view.WatermarkTextView;

import logging.Logger;
import analytics.AnalyticsTracker;
import vip.AdSwitchUtil;
import event.PersonalizeWatermarkEvent;

public class EditTextWatermarkActivity extends BaseWaterMarkEditActivity {
  private static final String logTag =
      EditTextWatermarkActivity.class.getSimpleName();
  @BindView(R.id.rotation_iv) ImageView mRotationBtn;
  @BindView(R.id.enlarge_btn) ImageView mEnlargeBtn;
  @BindView(R.id.picture_chooser_button) TextView mTextContentTv;
  @BindView(R.id.size_seekbar) SeekBar mSizeSeekBar;
  @BindView(R.id.alpha_seekbar) SeekBar mAlphaSeekBar;
  @BindView(R.id.param_edit_layout) ViewGroup mParamEditLayout;
  @BindView(R.id.color_panel) ColorPickerOvalView mColorPanel;
  @BindView(R.id.cpsb_color_picker_seekbar) ColorPickerSeekBar mCpsbColorPickerSeekbar;

  /**
   * The text item being edited. A fresh item is created when the intent carries none. OK returns
   * this item.
   */
  CustomWatermarkActivity.TextWatermarkItem textItem;
  /**
   * Cached preview view for textItem, found lazily by id.
   */
  WatermarkTextView watermarkView;
  private boolean isNew;
  boolean isFromToolsWindowView = false;

  /**
   * Redraws each listed item at position -1. The text item matching textItem's id is drawn from
   * the intent's copy with the flag true, and all others with false. A new item is appended last
   * with the flag true, after a zero text size has been given the default of 25.
   */
  private void restoreItems() {
    if (CustomWatermarkActivity.WatermarkAdapter.items == null) {
      return;
    }
    for (int i = 0; i < CustomWatermarkActivity.WatermarkAdapter.items.size(); i++) {
      CustomWatermarkActivity.WatermarkItem item = CustomWatermarkActivity.WatermarkAdapter.items.get(i);
      int type = item.type;
      if (type == 0) {
        if (item.id == textItem.id) {
          addTextWatermark(textItem, -1, true);
        } else {
          addTextWatermark((CustomWatermarkActivity.TextWatermarkItem) item, -1, false);
        }
      } else if (type == 1) {
        addImageWatermark((CustomWatermarkActivity.ImageWatermarkItem) item, -1, false);
      }
    }

    if (isNew) {
      if (textItem.textSize == 0) {
        textItem.textSize = 25f;
      }
      addTextWatermark(textItem, -1, true);
    }
  }

  private WatermarkTextView findWatermarkView() {
    int childCount = mViewContainer.getChildCount();
    for (int i = 0; i < childCount; i++) {
      View view = mViewContainer.getChildAt(i);
      if (view instanceof WatermarkTextView) {
        WatermarkTextView textView = (WatermarkTextView) view;
        if (textView.getItemInfoId() == textItem.id) {
          return textView;
        }
      }
    }
    return null;
  }

  /**
   * Sets the seekbar from the stored size, e.g. 25 gives (12/67)*500 = 89. The size listener
   * ignores changes not made by the user, so this does not resize the view.
   */
  private void updateTextSizeProgress() {
    Logger.log("textSize:"+textItem.textSize);
    int progress = textSizeToProgress(textItem.textSize);
    mSizeSeekBar.setProgress(progress);
  }

  private void applyAlpha(float alpha) {
    if (watermarkView == null) {
      watermarkView = findWatermarkView();
    }
    if (watermarkView != null) {
      watermarkView.setAlpha(alpha);
    }
  }

  private void applyTextColor(int argb) {
    if (watermarkView == null) {
      watermarkView = findWatermarkView();
    }
    if (watermarkView != null) {
      watermarkView.setTextColor(argb);
    }
  }

  /**
   * Hands textItem to the view before resizing, so the view works on the same item object that OK
   * returns.
   */
  private void applyTextSize(float textSize) {
    if (watermarkView == null) {
      watermarkView = findWatermarkView();
    }
    if (watermarkView != null) {
      watermarkView.setItemInfo(textItem);
      watermarkView.setTextSize(textSize);
    }
  }

  private void applyText(String text) {
    if (watermarkView == null) {
      watermarkView = findWatermarkView();
    }
    if (watermarkView != null) {
      watermarkView.setItemInfo(textItem);
      watermarkView.setText(text);
    }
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
    // 101 is the request code used when InputTextActivity is opened from onViewClicked. The
    // returned text is stored in the item, shown in the field and applied to the preview.
    if (requestCode == 101 && resultCode == RESULT_OK) {
      String text = data.getStringExtra("text");
      this.textItem.titleName = text;
      mTextContentTv.setText(text);
      applyText(text);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.activity_edit_text_watermark);
    ButterKnife.bind(this);
    super.onCreate(savedInstanceState);
    Logger.log(mViewContainer.hashCode());
    initWatermarkEditor();
  }

  public void initWatermarkEditor() {
    textItem = (CustomWatermarkActivity.TextWatermarkItem) getIntent().getSerializableExtra("data");
    isFromToolsWindowView = getIntent().getBooleanExtra("isFromToolsWindowView", false);
    // super.enabled takes the "orientation" extra, which defaults to true.
    super.enabled = getIntent().getBooleanExtra("orientation", true);
    isNew = getIntent().getBooleanExtra("isNew", false);
    if (textItem == null) {
      textItem = new CustomWatermarkActivity.TextWatermarkItem();
    }

    mTextContentTv.setText(textItem.titleName);
    // This progress is set before the alpha listener is attached, so it does not call applyAlpha.
    mAlphaSeekBar.setProgress((int) (textItem.alpha * 100));
    // Progress 0..500 covers text sizes 13..80 through progressToTextSize and textSizeToProgress.
    mSizeSeekBar.setMax(500);
    mSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      private float textSize;

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
          textSize = progressToTextSize(progress);
          Logger.log("textSize:" + textSize);
          applyTextSize(textSize);
        }
      }

      // Seeding from the item means a touch that does not move the thumb writes back the same
      // value in onStopTrackingTouch, not a stale one.
      @Override public void onStartTrackingTouch(SeekBar seekBar) {
        textSize = textItem.textSize;
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        // The item is updated only when the drag ends; during the drag only the view changes.
        textItem.textSize = textSize;
      }
    });
    mAlphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      private float alpha;

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        alpha = 1f * progress / 100;
        applyAlpha(alpha);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        // Same seeding as for size: a tap with no change leaves textItem.alpha as it was.
        alpha = textItem.alpha;
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        textItem.alpha = alpha;
      }
    });

    mColorPanel.setColor(textItem.textColor);
    mCpsbColorPickerSeekbar.setOnColorSeekbarChangeListener(
        new ColorPickerSeekBar.OnColorSeekbarChangeListener() {
          @Override
          public void onColorChanged(SeekBar seekBar, int colorInt, boolean isByUser) {
            if (isByUser) {
              mColorPanel.setColor(colorInt);
              applyTextColor(colorInt);
              // Unlike size and alpha, the color is stored in the item on every user change.
              textItem.textColor = colorInt;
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
    mCpsbColorPickerSeekbar.setProgressFromColor(textItem.textColor);

    Logger.log(
        "Clr:" + mCpsbColorPickerSeekbar.getProgress());
    mViewContainer.setActionControlListener(this);
    // Views are restored before updateTextSizeProgress so the seekbar shows the size, including
    // the default 25 given to a new item.
    restoreItems();
    updateTextSizeProgress();
  }

  @OnClick({ R.id.ok_button, R.id.picture_chooser_button })
  public void onViewClicked(View view) {
    int id = view.getId();
    if (id == R.id.ok_button) {
      AnalyticsTracker.forContext(this)
          .logAction("PERSONALIZED_WATERMARK_CLICK_TEXT_OK2", logTag);
      // Non-VIP users pass only when "personalize_watermark" equals 1. The preference is then set
      // to 0; otherwise PersonalizeWatermarkEvent is posted and the screen stays open.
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
      intent.putExtra("data", textItem);
      intent.putExtra("isNew", isNew);
      setResult(RESULT_OK, intent);
      finish();
    } else if (id == R.id.picture_chooser_button) {
      // Opens InputTextActivity with the current text. Its answer arrives in onActivityResult
      // under 101.
      Intent intent = new Intent(this, InputTextActivity.class);
      intent.putExtra("text", textItem.titleName);
      startActivityForResult(intent, 101);
    }
  }

  /**
   * Linear map from sizes 13..80 onto 0..500, truncated, e.g. 46.5 gives 250.
   */
  private int textSizeToProgress(float textSize) {
    return (int) ((textSize - 13) * 1f / 67 * 500);
  }

  /**
   * Inverse of textSizeToProgress, truncated to a whole size: 250 gives 33.5 + 13 = 46.5, so 46,
   * and 500 gives 80.
   */
  private int progressToTextSize(int progress) {
    return (int)(progress * 1f / 500 * 67 + 13);
  }
}
