/*
 * A Butter Knife binding that takes a RateUsWindowView target. The constructor finds the required
 * view rate1 and casts it to ImageView, and each step throws if the view is missing or of the
 * wrong type. unbind throws IllegalStateException on every call.
 */
package com.obsavel.videoeditor.windowmanager;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.dravelor.recorder.editor.R;

import butterknife.internal.Utils;

public class RateUsNewFloatWindow_ViewBinding implements Unbinder {
  public RateUsNewFloatWindow_ViewBinding(final RateUsWindowView target, View source) {
    ImageView rate1 = Utils.castView(Utils.findRequiredView(source, R.id.rate1, "field 'mRate1' and method 'onViewClicked'"), R.id.rate1, "field 'mRate1'", ImageView.class);
    // Construction always fails after the view lookup
    throw null;
  }

  @Override
  public void unbind() {
    throw new IllegalStateException("Bindings already cleared.");
  }
}
