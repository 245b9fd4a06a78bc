/*
 * Wires InputTextActivity's toolbar and text field to their layout views and routes clicks on the
 * OK button to onViewClicked; unbind clears those references so the activity can be released.
 */
package com.obsavel.cstwtmk;

import com.dravelor.recorder.editor.R;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class InputTextActivity_ViewBinding implements Unbinder {
  private InputTextActivity target;

  private View okBtnView;

  public InputTextActivity_ViewBinding(final InputTextActivity target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mEditTextView = Utils.findRequiredViewAsType(source, R.id.editTextView, "field 'mEditTextView'", EditText.class);
    // The button is kept in okBtnView only so unbind can remove its listener; the debouncing
    // listener drops rapid repeat clicks.
    view = Utils.findRequiredView(source, R.id.okBtn, "method 'onViewClicked'");
    okBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    InputTextActivity target = this.target;
    // A second unbind fails here, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mEditTextView = null;

    okBtnView.setOnClickListener(null);
    okBtnView = null;
  }
}
