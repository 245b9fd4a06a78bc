/*
 * Looks up the four child views of one watermark list row in the given source view and stores them
 * in the row holder's fields. A missing view or a view of the wrong type fails the lookup. unbind
 * clears the fields again.
 */
package com.obsavel.cstwtmk;

import com.dravelor.recorder.editor.R;
import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CustomWatermarkActivity$MyCustomWatermarkViewHolder_ViewBinding implements Unbinder {
  private CustomWatermarkActivity.MyCustomWatermarkViewHolder target;

  @UiThread public CustomWatermarkActivity$MyCustomWatermarkViewHolder_ViewBinding(
      CustomWatermarkActivity.MyCustomWatermarkViewHolder target, View source) {
    this.target = target;

    target.mThumbIconIv = Utils.findRequiredViewAsType(source, R.id.thumbIconIv, "field 'mThumbIconIv'", ImageView.class);
    target.mTextView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'mTextView'", TextView.class);
    target.mDeleteBtn = Utils.findRequiredViewAsType(source, R.id.deleteBtn, "field 'mDeleteBtn'", ImageView.class);
    target.mEditBtn = Utils.findRequiredViewAsType(source, R.id.editBtn, "field 'mEditBtn'", ImageView.class);
  }

  @Override @CallSuper public void unbind() {
    CustomWatermarkActivity.MyCustomWatermarkViewHolder target = this.target;
    // The target is read and nulled before the fields are cleared, so a second unbind finds null
    // and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mThumbIconIv = null;
    target.mTextView = null;
    target.mDeleteBtn = null;
    target.mEditBtn = null;
  }
}
