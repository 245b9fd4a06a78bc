/*
 * Binds the fragment's progress bar from the source view when constructed and releases it in
 * unbind.
 */
package com.dravelor.recorder.editor;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class RecordVideoListFragment_ViewBinding implements Unbinder {
  public RecordVideoListFragment target;

  public RecordVideoListFragment_ViewBinding(RecordVideoListFragment target, View source) {
    this.target = target;

    target.progressBar = Utils.castView(Utils.findRequiredView(source, R.id.progressBar, "field 'progressBar'"), R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    RecordVideoListFragment target = this.target;
    // Nulling target before the field makes unbind single-use: a second call throws instead of
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
  }
}
