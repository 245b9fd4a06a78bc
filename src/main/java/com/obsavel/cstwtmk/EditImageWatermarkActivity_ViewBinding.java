/*
 * Connects the image editor's widget fields to views in its layout and sends clicks on the OK
 * button and the file name label to onViewClicked. The constructor looks up every view by id after
 * the base binding has run. unbind clears the fields and the click listeners, after which the
 * instance cannot be used again.
 */
package com.obsavel.cstwtmk;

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
  /**
   * Non-null between construction and unbind; unbind uses it to detect a second call.
   */
  private EditImageWatermarkActivity target;

  /**
   * Kept so that unbind can remove their click listeners.
   */
  private View okView;

  private View textContentView;

  public EditImageWatermarkActivity_ViewBinding(EditImageWatermarkActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks this id, and the message names the field and
    // method, so a broken layout fails at bind time.
    view = Utils.findRequiredView(source, R.id.okBtn, "field 'mOkBtn' and method 'onViewClicked'");
    target.mOkBtn = Utils.castView(view, R.id.okBtn, "field 'mOkBtn'", Button.class);
    okView = view;
    // DebouncingOnClickListener collapses rapid repeated clicks, so a double tap does not run
    // onViewClicked twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mRotationBtn = Utils.findRequiredViewAsType(source, R.id.rotationBtn, "field 'mRotationBtn'", ImageView.class);
    target.mThumbIconIv = Utils.findRequiredViewAsType(source, R.id.thumbIconIv, "field 'mThumbIconIv'", ImageView.class);
    target.mEnlargeBtn = Utils.findRequiredViewAsType(source, R.id.enlargeBtn, "field 'mEnlargeBtn'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.textContentTv, "field 'mTextContentTv' and method 'onViewClicked'");
    target.mTextContentTv = Utils.castView(view, R.id.textContentTv, "field 'mTextContentTv'", TextView.class);
    textContentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mSizeSeekBar = Utils.findRequiredViewAsType(source, R.id.sizeSeekBar, "field 'mSizeSeekBar'", SeekBar.class);
    target.mAlphaSeekBar = Utils.findRequiredViewAsType(source, R.id.alphaSeekBar, "field 'mAlphaSeekBar'", SeekBar.class);
    target.mParamEditLayout = Utils.findRequiredViewAsType(source, R.id.paramEditLayout, "field 'mParamEditLayout'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    EditImageWatermarkActivity target = this.target;
    // A second unbind fails fast instead of touching views that are already cleared.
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

    // Removing the listeners drops their references to the activity together with the fields.
    okView.setOnClickListener(null);
    okView = null;
    textContentView.setOnClickListener(null);
    textContentView = null;

    // The base binding is cleared last, after this class's own fields.
    super.unbind();
  }
}
