/*
 * Connects EditTextWatermarkActivity's annotated fields to the views in source by id. The picture
 * chooser, bound as mTextContentTv, and the OK button both send clicks to target.onViewClicked
 * through debouncing listeners. The OK button has no field of its own, only a click listener. Both
 * clickable views are kept so unbind can remove their listeners.
 */
package com.obsavel.customwatermark;

import com.dravelor.recorder.editor.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obsavel.videoeditor.paintviews.ColorPickerOvalView;
import com.obsavel.videoeditor.paintviews.ColorPickerSeekBar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class EditTextWatermarkActivity_ViewBinding extends BaseWaterMarkEditActivity_ViewBinding {
  private EditTextWatermarkActivity target;

  private View textContentView;

  private View okBtnView;

  public EditTextWatermarkActivity_ViewBinding(EditTextWatermarkActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view is not of the given class.
    // The quoted text names the field for that error.
    target.mRotationBtn = Utils.findRequiredViewAsType(source, R.id.rotation_iv, "field 'mRotationBtn'", ImageView.class);
    target.mEnlargeBtn = Utils.findRequiredViewAsType(source, R.id.enlarge_btn, "field 'mEnlargeBtn'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.picture_chooser_button, "field 'mTextContentTv' and method 'onViewClicked'");
    target.mTextContentTv = Utils.castView(view, R.id.picture_chooser_button, "field 'mTextContentTv'", TextView.class);
    textContentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mSizeSeekBar = Utils.findRequiredViewAsType(source, R.id.size_seekbar, "field 'mSizeSeekBar'", SeekBar.class);
    target.mAlphaSeekBar = Utils.findRequiredViewAsType(source, R.id.alpha_seekbar, "field 'mAlphaSeekBar'", SeekBar.class);
    target.mParamEditLayout = Utils.findRequiredViewAsType(source, R.id.param_edit_layout, "field 'mParamEditLayout'", ViewGroup.class);
    target.mColorPanel = Utils.findRequiredViewAsType(source, R.id.color_panel, "field 'mColorPanel'", ColorPickerOvalView.class);
    target.mCpsbColorPickerSeekbar = Utils.findRequiredViewAsType(source, R.id.cpsb_color_picker_seekbar, "field 'mCpsbColorPickerSeekbar'", ColorPickerSeekBar.class);
    // Only the method is named here because the OK button is reached only through its click
    // listener.
    view = Utils.findRequiredView(source, R.id.ok_button, "method 'onViewClicked'");
    okBtnView = view;
    // Debouncing drops extra taps that arrive before the first click has been handled, so OK
    // cannot call setResult and finish twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    EditTextWatermarkActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRotationBtn = null;
    target.mEnlargeBtn = null;
    target.mTextContentTv = null;
    target.mSizeSeekBar = null;
    target.mAlphaSeekBar = null;
    target.mParamEditLayout = null;
    target.mColorPanel = null;
    target.mCpsbColorPickerSeekbar = null;

    textContentView.setOnClickListener(null);
    textContentView = null;
    okBtnView.setOnClickListener(null);
    okBtnView = null;

    super.unbind();
  }
}
