/*
 * A Butter Knife binding for RateUsFeedbackFloatWindow. The constructor looks up the required
 * EditText with id editText, which throws if the view is missing or of another type. unbind throws
 * IllegalStateException on every call.
 */
package com.obsavel.videoeditor.windowmanager;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;

import com.dravelor.recorder.editor.R;

import butterknife.internal.Utils;

public class RateUsFeedbackFloatWindow_ViewBinding implements Unbinder {
  public RateUsFeedbackFloatWindow_ViewBinding(RateUsFeedbackFloatWindow target, View source) {
    EditText editText = Utils.findRequiredViewAsType(source, R.id.editText, "field 'mEditText'", EditText.class);
    // Construction always fails after the view lookup
    throw null;
  }

  @Override
  public void unbind() {
    throw new IllegalStateException("Bindings already cleared.");
  }
}
