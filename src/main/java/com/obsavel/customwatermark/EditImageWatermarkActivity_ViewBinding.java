/*
 * Connects EditImageWatermarkActivity's annotated fields to the views in source by id. Both the OK
 * button and the picture chooser send their clicks to target.onViewClicked through debouncing
 * listeners. The two clickable views are kept so unbind can detach their listeners.
 */
package com.obsavel.customwatermark;

import com.dravelor.recorder.editor.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class EditImageWatermarkActivity_ViewBinding extends BaseWaterMarkEditActivity_ViewBinding {
  private EditImageWatermarkActivity target;

  private View okBtnView;

  private View textContentView;

  public EditImageWatermarkActivity_ViewBinding(EditImageWatermarkActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView fails with an exception when the layout lacks the id. The text names the
    // field and method for that message.
    view = Utils.findRequiredView(source, R.id.ok_button, "field 'mOkBtn' and method 'onViewClicked'");
    target.mOkBtn = Utils.castView(view, R.id.ok_button, "field 'mOkBtn'", Button.class);
    okBtnView = view;
    // DebouncingOnClickListener drops extra clicks that arrive before the current one has been
    // handled, so one tap does not finish the activity twice or open two pickers.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mRotationBtn = Utils.findRequiredViewAsType(source, R.id.rotation_iv, "field 'mRotationBtn'", ImageView.class);
    target.mThumbIconIv = Utils.findRequiredViewAsType(source, R.id.thumb_icon_iv, "field 'mThumbIconIv'", ImageView.class);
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
  }

  @Override
  public void unbind() {
    EditImageWatermarkActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mOkBtn = null;
    target.mRotationBtn = null;
    target.mThumbIconIv = null;
    target.mEnlargeBtn = null;
    target.mTextContentTv = null;
    target.mSizeSeekBar = null;
    target.mAlphaSeekBar = null;
    target.mParamEditLayout = null;

    okBtnView.setOnClickListener(null);
    okBtnView = null;
    textContentView.setOnClickListener(null);
    textContentView = null;

    super.unbind();
  }
}
