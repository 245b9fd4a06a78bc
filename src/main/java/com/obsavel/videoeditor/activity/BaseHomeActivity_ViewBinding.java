/*
 * A ButterKnife binding that fills BaseHomeActivity's view fields from a root view and routes
 * skip-button clicks to onViewClick. unbind reverses it by nulling every field and detaching the
 * click listener; a second unbind throws.
 */
package com.obsavel.videoeditor.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;

import com.dravelor.recorder.editor.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BaseHomeActivity_ViewBinding implements Unbinder {
  private BaseHomeActivity target;

  private View viewSkipBtn;

  /**
   * Each findRequired call throws if the id is absent from source, naming the field in its
   * message.
   */
  public BaseHomeActivity_ViewBinding(BaseHomeActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.skipBtn, "field 'mSkipBtn' and method 'onViewClick'");
    target.mSkipBtn = Utils.castView(view, R.id.skipBtn, "field 'mSkipBtn'", TextView.class);
    // The skip button is kept here so unbind can remove its listener after the target's field is
    // nulled.
    viewSkipBtn = view;
    // A debouncing listener drops a second click that arrives before the first has been handled,
    // so onViewClick does not run twice for a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.mSplashAdIv = Utils.findRequiredViewAsType(source, R.id.splashAdIv, "field 'mSplashAdIv'", ImageView.class);
    target.mSplashContent = Utils.findRequiredViewAsType(source, R.id.splashContent, "field 'mSplashContent'", RelativeLayout.class);
    target.mSplashLogoContent = Utils.findRequiredView(source, R.id.splashLogoContent, "field 'mSplashLogoContent'");
    target.viewSwitcher = Utils.findRequiredViewAsType(source, R.id.viewSwitcher, "field 'viewSwitcher'", ViewSwitcher.class);
    target.fingerIv = Utils.findRequiredViewAsType(source, R.id.fingerIv, "field 'fingerIv'", ImageView.class);
    target.featureGuideIv = Utils.findRequiredViewAsType(source, R.id.featureGuideIv, "field 'featureGuideIv'", ImageView.class);
    target.mAdBadgeTv = Utils.findRequiredView(source, R.id.adBadgeTv, "field 'mAdBadgeTv'");
    target.mBottomAdIcon = Utils.findRequiredView(source, R.id.bottomAdIcon, "field 'mBottomAdIcon'");
  }

  @Override
  public void unbind() {
    BaseHomeActivity target = this.target;
    // Calling unbind a second time throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSkipBtn = null;
    target.mSplashAdIv = null;
    target.mSplashContent = null;
    target.mSplashLogoContent = null;
    target.viewSwitcher = null;
    target.fingerIv = null;
    target.featureGuideIv = null;
    target.mAdBadgeTv = null;
    target.mBottomAdIcon = null;

    // Detaching the listener removes the view's reference to the old target.
    viewSkipBtn.setOnClickListener(null);
    viewSkipBtn = null;
  }
}
