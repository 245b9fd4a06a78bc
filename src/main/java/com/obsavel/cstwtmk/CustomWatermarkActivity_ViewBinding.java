/*
 * Binds the views that CustomWatermarkActivity declares itself, on top of the bindings done by the
 * base class. The two add buttons are wired to onViewClicked through debouncing click listeners.
 * unbind clears these fields, detaches the listeners and then lets the base class unbind.
 */
package com.obsavel.cstwtmk;

import com.dravelor.recorder.editor.R;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CustomWatermarkActivity_ViewBinding extends BaseWaterMarkEditActivity_ViewBinding {
  private CustomWatermarkActivity target;

  private View addTextBtnView;

  private View addImageBtnView;

  @UiThread public CustomWatermarkActivity_ViewBinding(final CustomWatermarkActivity target,
      View source) {
    // The base class binds its own fields first, before any of the subclass fields are set.
    super(target, source);

    this.target = target;

    View view;
    target.mWaterMarkRCV = Utils.findRequiredViewAsType(source, R.id.waterMarkRCV, "field 'mWaterMarkRCV'",
        RecyclerView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    // The text names both the field and the method, so an error raised when the view is missing
    // points to both.
    view = Utils.findRequiredView(source, R.id.addTextBtn, "field 'mAddTextBtn' and method 'onViewClicked'");
    target.mAddTextBtn = Utils.castView(view, R.id.addTextBtn, "field 'mAddTextBtn'", Button.class);
    addTextBtnView = view;
    // DebouncingOnClickListener drops clicks that arrive too quickly after the previous one, which
    // helps keep one tap from starting an activity twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.addImageBtn, "field 'mAddImageBtn' and method 'onViewClicked'");
    target.mAddImageBtn = Utils.castView(view, R.id.addImageBtn, "field 'mAddImageBtn'", Button.class);
    addImageBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mCustomSwitch = Utils.findRequiredViewAsType(source, R.id.customSwitch, "field 'mCustomSwitch'",
        SwitchCompat.class);
    target.mBtnLayout = Utils.findRequiredViewAsType(source, R.id.btnLayout, "field 'mBtnLayout'", LinearLayout.class);
    target.mTitleLayout = Utils.findRequiredViewAsType(source, R.id.titleLayout, "field 'mTitleLayout'", ViewGroup.class);
    target.mEditContainer = Utils.findRequiredViewAsType(source, R.id.editContainer, "field 'mEditContainer'",
        FrameLayout.class);
  }

  /**
   * Own fields are cleared first, then the listeners are detached, and super.unbind runs last.
   * Nulling target first makes a second call throw.
   */
  @Override public void unbind() {
    CustomWatermarkActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWaterMarkRCV = null;
    target.mToolbar = null;
    target.mAddTextBtn = null;
    target.mAddImageBtn = null;
    target.mCustomSwitch = null;
    target.mBtnLayout = null;
    target.mTitleLayout = null;
    target.mEditContainer = null;

    // The button views are kept in fields only so that their listeners can be removed here.
    addTextBtnView.setOnClickListener(null);
    addTextBtnView = null;
    addImageBtnView.setOnClickListener(null);
    addImageBtnView = null;

    super.unbind();
  }
}
