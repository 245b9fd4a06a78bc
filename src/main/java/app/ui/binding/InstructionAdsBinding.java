/*
 * Resolves the views of layout_instruction_ads by id and holds them as final fields over a
 * ConstraintLayout root. inflate builds the tree and passes it to bind, and inflateAttached
 * forwards to inflate unchanged; this class has no single-argument inflate. bind checks each
 * required id in order and throws a NullPointerException naming the first one missing, so an
 * instance exists only when every lookup succeeded. Several fields are typed as plain View, which
 * accepts whatever widget carries that id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.view.RobotoBoldTextView;
import com.obsavel.videoeditor.view.RobotoMediumTextView;
import com.zhpan.indicator.IndicatorView;

public final class InstructionAdsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RobotoMediumTextView btnBrowserHowNextAds;

  /**
   * Typed as View, so this lookup can fail only when the id is absent, never because of the
   * widget's class.
   */
  @NonNull
  public final View btnFbInstall;

  /**
   * The element with id indicatorViewAds must be an IndicatorView or a subclass, or the assignment
   * in bind fails.
   */
  @NonNull
  public final IndicatorView indicatorViewAds;

  @NonNull
  public final View ivAdCover;

  @NonNull
  public final View ivAdTips;

  @NonNull
  public final View layout;

  @NonNull
  public final RelativeLayout rlInstructionsAds;

  @NonNull
  public final View tvAdPaper;

  @NonNull
  public final RobotoBoldTextView tvItemHowImageTitleAds;

  /**
   * Positional arguments in bind's lookup order; several share a type (View, ConstraintLayout,
   * RelativeLayout, RobotoBoldTextView), so a swap in the call at the end of bind would compile
   * but store the wrong view.
   */
  private InstructionAdsBinding(@NonNull ConstraintLayout rootView,
      @NonNull RobotoMediumTextView btnBrowserHowNextAds, @NonNull View btnFbInstall,
      @NonNull ConstraintLayout clBrowserNextAds, @NonNull IndicatorView indicatorViewAds,
      @NonNull View ivAdCover, @NonNull View ivAdTips, @NonNull View layout,
      @NonNull CardView layoutIcon, @NonNull ConstraintLayout rlAdSkeleton,
      @NonNull RelativeLayout rlInstructionsAds, @NonNull RelativeLayout rlInstructionsAdsContainer,
      @NonNull RobotoBoldTextView tvAdName, @NonNull View tvAdPaper,
      @NonNull RobotoBoldTextView tvItemHowImageTitleAds) {
    this.rootView = rootView;
    this.btnBrowserHowNextAds = btnBrowserHowNextAds;
    this.btnFbInstall = btnFbInstall;
    this.indicatorViewAds = indicatorViewAds;
    this.ivAdCover = ivAdCover;
    this.ivAdTips = ivAdTips;
    this.layout = layout;
    this.rlInstructionsAds = rlInstructionsAds;
    this.tvAdPaper = tvAdPaper;
    this.tvItemHowImageTitleAds = tvItemHowImageTitleAds;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InstructionAdsBinding bind(@NonNull View rootView) {
    // Each id is recorded before its lookup so the error names the missing view.
    int id;
    // A null from any lookup leaves this block early with id set to that lookup's id; reaching the
    // return means all of them resolved.
    missingId: {
      id = R.id.btnBrowserHowNextAds;
      // findChildViewById is generic, so a view at this id that is not a RobotoMediumTextView
      // fails with ClassCastException at this assignment instead of producing null.
      RobotoMediumTextView btnBrowserHowNextAds = ViewBindings.findChildViewById(rootView, id);
      if (btnBrowserHowNextAds == null) {
        break missingId;
      }

      id = R.id.btn_fb_install;
      View btnFbInstall = ViewBindings.findChildViewById(rootView, id);
      if (btnFbInstall == null) {
        break missingId;
      }

      id = R.id.clBrowserNextAds;
      ConstraintLayout clBrowserNextAds = ViewBindings.findChildViewById(rootView, id);
      if (clBrowserNextAds == null) {
        break missingId;
      }

      id = R.id.indicatorViewAds;
      IndicatorView indicatorViewAds = ViewBindings.findChildViewById(rootView, id);
      if (indicatorViewAds == null) {
        break missingId;
      }

      id = R.id.iv_ad_cover;
      View ivAdCover = ViewBindings.findChildViewById(rootView, id);
      if (ivAdCover == null) {
        break missingId;
      }

      id = R.id.iv_ad_tips;
      View ivAdTips = ViewBindings.findChildViewById(rootView, id);
      if (ivAdTips == null) {
        break missingId;
      }

      id = R.id.layout;
      View layout = ViewBindings.findChildViewById(rootView, id);
      if (layout == null) {
        break missingId;
      }

      id = R.id.layout_icon;
      CardView layoutIcon = ViewBindings.findChildViewById(rootView, id);
      if (layoutIcon == null) {
        break missingId;
      }

      id = R.id.rlAdSkeleton;
      ConstraintLayout rlAdSkeleton = ViewBindings.findChildViewById(rootView, id);
      if (rlAdSkeleton == null) {
        break missingId;
      }

      id = R.id.rlInstructionsAds;
      RelativeLayout rlInstructionsAds = ViewBindings.findChildViewById(rootView, id);
      if (rlInstructionsAds == null) {
        break missingId;
      }

      id = R.id.rlInstructionsAdsContainer;
      RelativeLayout rlInstructionsAdsContainer = ViewBindings.findChildViewById(rootView, id);
      if (rlInstructionsAdsContainer == null) {
        break missingId;
      }

      id = R.id.tv_ad_name;
      RobotoBoldTextView tvAdName = ViewBindings.findChildViewById(rootView, id);
      if (tvAdName == null) {
        break missingId;
      }

      id = R.id.tv_ad_paper;
      View tvAdPaper = ViewBindings.findChildViewById(rootView, id);
      if (tvAdPaper == null) {
        break missingId;
      }

      id = R.id.tvItemHowImageTitleAds;
      RobotoBoldTextView tvItemHowImageTitleAds = ViewBindings.findChildViewById(rootView, id);
      if (tvItemHowImageTitleAds == null) {
        break missingId;
      }

      // The layout's root element must be a ConstraintLayout for this cast to succeed.
      return new InstructionAdsBinding((ConstraintLayout) rootView, btnBrowserHowNextAds,
          btnFbInstall, clBrowserNextAds, indicatorViewAds, ivAdCover, ivAdTips, layout, layoutIcon,
          rlAdSkeleton, rlInstructionsAds, rlInstructionsAdsContainer, tvAdName, tvAdPaper,
          tvItemHowImageTitleAds);
    }
    // For example, if only tv_ad_paper is missing, every earlier lookup succeeds, id equals
    // R.id.tv_ad_paper here, and its resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static InstructionAdsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater still uses parent for layout params but returns the
    // inflated root, not parent, for bind.
    View root = inflater.inflate(R.layout.layout_instruction_ads, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InstructionAdsBinding inflateAttached(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Same arguments and same result as inflate, including attaching only when attachToParent is
    // true.
    return inflate(inflater, parent, attachToParent);
  }
}
