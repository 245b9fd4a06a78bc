/*
 * Binds the base activity's toolbar and watermark container fields by view id in its constructor;
 * ButterKnife's findRequiredViewAsType throws if either view is missing or of the wrong type.
 * Unbind nulls both fields and drops the target, so a second unbind throws IllegalStateException.
 */
package com.obsavel.cstwtmk;

import com.dravelor.recorder.editor.R;
import androidx.appcompat.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obsavel.cstwtmk.view.CustomWatermarkContainer;

public class BaseWaterMarkEditActivity_ViewBinding implements Unbinder {
  private BaseWaterMarkEditActivity target;

  public BaseWaterMarkEditActivity_ViewBinding(BaseWaterMarkEditActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mViewContainer = Utils.findRequiredViewAsType(source, R.id.viewContainer, "field 'mViewContainer'", CustomWatermarkContainer.class);
  }

  @Override
  public void unbind() {
    BaseWaterMarkEditActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mViewContainer = null;
  }
}
