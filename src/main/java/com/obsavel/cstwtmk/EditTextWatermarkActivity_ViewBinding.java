/*
 * Connects the text editor's widget fields to views in its layout and sends clicks on the text
 * label and the OK button to onViewClicked. The OK button is looked up only to attach its click
 * listener, because the activity keeps no field for it. unbind clears the fields and listeners
 * once and refuses any later call.
 */
package com.obsavel.cstwtmk;

import com.dravelor.recorder.editor.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obsavel.videoeditor.paintviews.ColorPickerOvalView;
import com.obsavel.videoeditor.paintviews.ColorPickerSeekBar;

public class EditTextWatermarkActivity_ViewBinding extends BaseWaterMarkEditActivity_ViewBinding {
  /**
   * Set by the constructor and cleared by unbind, which uses null to reject a second call.
   */
  private EditTextWatermarkActivity target;

  /**
   * Kept so that unbind can remove their click listeners.
   */
  private View textContentView;

  private View okView;

  public EditTextWatermarkActivity_ViewBinding(EditTextWatermarkActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mRotationBtn = Utils.findRequiredViewAsType(source, R.id.rotationBtn, "field 'mRotationBtn'", ImageView.class);
    target.mEnlargeBtn = Utils.findRequiredViewAsType(source, R.id.enlargeBtn, "field 'mEnlargeBtn'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.textContentTv, "field 'mTextContentTv' and method 'onViewClicked'");
    target.mTextContentTv = Utils.castView(view, R.id.textContentTv, "field 'mTextContentTv'", TextView.class);
    textContentView = view;
    // DebouncingOnClickListener collapses rapid repeated clicks, so a double tap does not run
    // onViewClicked twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mSizeSeekBar = Utils.findRequiredViewAsType(source, R.id.sizeSeekBar, "field 'mSizeSeekBar'", SeekBar.class);
    target.mAlphaSeekBar = Utils.findRequiredViewAsType(source, R.id.alphaSeekBar, "field 'mAlphaSeekBar'", SeekBar.class);
    target.mParamEditLayout = Utils.findRequiredViewAsType(source, R.id.paramEditLayout, "field 'mParamEditLayout'", ViewGroup.class);
    target.mColorPanel = Utils.findRequiredViewAsType(source, R.id.color_panel, "field 'mColorPanel'", ColorPickerOvalView.class);
    target.mCpsbColorPickerSeekbar = Utils.findRequiredViewAsType(source, R.id.cpsb_color_picker_seekbar, "field 'mCpsbColorPickerSeekbar'", ColorPickerSeekBar.class);
    // findRequiredView throws when the id is missing, so a layout without the OK button fails at
    // bind time rather than on the first click.
    view = Utils.findRequiredView(source, R.id.okBtn, "method 'onViewClicked'");
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    EditTextWatermarkActivity target = this.target;
    // Calling unbind twice throws instead of clearing views that are already cleared.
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

    // Removing the listeners drops their references to the activity together with the fields.
    textContentView.setOnClickListener(null);
    textContentView = null;
    okView.setOnClickListener(null);
    okView = null;

    // The base binding is cleared after this class's own fields.
    super.unbind();
  }
}
