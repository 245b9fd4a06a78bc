/*
 * A Butter Knife binding that wires up SettingFragment's views. The constructor assigns six view
 * fields from the source layout and attaches debounced click listeners to three views, all of
 * which call target.onViewClicked. Those three clickable views are kept in fields so that unbind
 * can remove their listeners. unbind then clears the target reference and every bound field, and a
 * second call throws.
 */
package com.obsavel.videoeditor.windowmanager;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.view.RobotoRegularTextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SettingFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; null is what marks the binding as already
   * cleared.
   */
  private SettingFragment target;

  private View savePathLayoutView;

  private View termsRestoreView;

  private View rateUsView;

  public SettingFragment_ViewBinding(final SettingFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent from source or the view has another
    // class, so a layout missing any of these views fails at bind time.
    target.mSavePathTv = Utils.findRequiredViewAsType(source, R.id.savePathTv, "field 'mSavePathTv'", RobotoRegularTextView.class);
    target.mSavePathNameTv = Utils.findRequiredViewAsType(source, R.id.savePathNameTv, "field 'mSavePathNameTv'", RobotoRegularTextView.class);
    target.mWaterMarkSwitchCompat = Utils.findRequiredViewAsType(source, R.id.waterMarkSwitcher, "field 'mWaterMarkSwitchCompat'", SwitchCompat.class);
    target.mProBadgeIv = Utils.findRequiredView(source, R.id.proBadgeIv, "field 'mProBadgeIv'");
    View view;
    view = Utils.findRequiredView(source, R.id.ll_video_terms_restore, "field 'llVideoTermsRestore' and method 'onViewClicked'");
    target.llVideoTermsRestore = Utils.castView(view, R.id.ll_video_terms_restore, "field 'llVideoTermsRestore'", LinearLayout.class);
    termsRestoreView = view;
    // DebouncingOnClickListener drops repeat clicks until a reset it posts to the main thread has
    // run, so a quick double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.mAudioSourceRG = Utils.findRequiredViewAsType(source, R.id.audioSourceRG, "field 'mAudioSourceRG'", RadioGroup.class);
    // savePathLayout and rateUsLl are bound for clicks only, with no target field; holding them
    // here is what lets unbind detach their listeners.
    view = Utils.findRequiredView(source, R.id.savePathLayout, "method 'onViewClicked'");
    savePathLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.rateUsLl, "method 'onViewClicked'");
    rateUsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    // Copying to a local lets the check, the clearing of this.target and the field resets all work
    // on one reference.
    SettingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSavePathTv = null;
    target.mSavePathNameTv = null;
    target.mWaterMarkSwitchCompat = null;
    target.mProBadgeIv = null;
    target.llVideoTermsRestore = null;
    target.mAudioSourceRG = null;

    // The anonymous listeners capture the target fragment, so removing them drops the views' hold
    // on it.
    termsRestoreView.setOnClickListener(null);
    termsRestoreView = null;
    savePathLayoutView.setOnClickListener(null);
    savePathLayoutView = null;
    rateUsView.setOnClickListener(null);
    rateUsView = null;
  }
}
