/*
 * View binding for the VIP instructions footer. bind looks up the three required child views by id
 * under a given root and wraps them together with that root. inflate creates the layout and then
 * binds it, so both entry points end in the same lookups.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.view.RobotoBoldTextView;
import com.obsavel.videoeditor.view.RobotoMediumTextView;
import com.zhpan.indicator.IndicatorView;

/**
 * Binding for R.layout.layout_instruction_vip_ads, the instructions footer VIP users see (no ad):
 * the page title, the page indicator and the next button.
 */
public final class InstructionVipAdsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RobotoMediumTextView btnBrowserHowNext;

  @NonNull
  public final IndicatorView indicatorView;

  @NonNull
  public final RobotoBoldTextView tvItemHowImageTitle;

  private InstructionVipAdsBinding(@NonNull ConstraintLayout rootView,
      @NonNull RobotoMediumTextView btnBrowserHowNext, @NonNull IndicatorView indicatorView,
      @NonNull RobotoBoldTextView tvItemHowImageTitle) {
    this.rootView = rootView;
    this.btnBrowserHowNext = btnBrowserHowNext;
    this.indicatorView = indicatorView;
    this.tvItemHowImageTitle = tvItemHowImageTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InstructionVipAdsBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets each failed lookup break out with id still holding the view it was
    // looking for. The lookups run in a fixed order, so the error after the block names the first
    // missing view.
    missingId: {
      id = R.id.btnBrowserHowNext;
      RobotoMediumTextView btnBrowserHowNext = ViewBindings.findChildViewById(rootView, id);
      if (btnBrowserHowNext == null) {
        break missingId;
      }

      id = R.id.indicatorView;
      IndicatorView indicatorView = ViewBindings.findChildViewById(rootView, id);
      if (indicatorView == null) {
        break missingId;
      }

      id = R.id.tvItemHowImageTitle;
      RobotoBoldTextView tvItemHowImageTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvItemHowImageTitle == null) {
        break missingId;
      }

      // The cast requires the root to be the layout's ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new InstructionVipAdsBinding((ConstraintLayout) rootView, btnBrowserHowNext,
          indicatorView, tvItemHowImageTitle);
    }
    // getResourceName turns the numeric id into its resource name, so the message shows a readable
    // name rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static InstructionVipAdsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false lets the parent's layout params apply without attaching
    // the view. The view is then added by hand when asked, which needs a non-null parent in that
    // case.
    View root = inflater.inflate(R.layout.layout_instruction_vip_ads, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
