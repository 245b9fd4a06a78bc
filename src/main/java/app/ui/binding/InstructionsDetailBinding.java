/*
 * Binds activity_instructions_detail: inflate creates the tree, and bind finds a RelativeLayout
 * container and a ViewPager2 by id under a ConstraintLayout root, which the private constructor
 * then stores. A missing id stops bind with a NullPointerException naming that id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.dravelor.recorder.editor.R;

public final class InstructionsDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RelativeLayout rlInstructionInfoContainer;

  @NonNull
  public final ViewPager2 vpBrowserHow;

  private InstructionsDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout rlInstructionInfoContainer, @NonNull ViewPager2 vpBrowserHow) {
    this.rootView = rootView;
    this.rlInstructionInfoContainer = rlInstructionInfoContainer;
    this.vpBrowserHow = vpBrowserHow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InstructionsDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the root's layout_* attributes wait for whoever adds the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InstructionsDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflated root, not parent, is what bind receives; attaching
    // happens below only on request.
    View root = inflater.inflate(R.layout.activity_instructions_detail, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InstructionsDetailBinding bind(@NonNull View rootView) {
    // Each id is recorded before its lookup so the error names the missing view.
    int id;
    // rlInstructionInfoContainer is checked first, so if both ids are missing the message names it
    // rather than vpBrowserHow.
    missingId: {
      id = R.id.rlInstructionInfoContainer;
      RelativeLayout rlInstructionInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (rlInstructionInfoContainer == null) {
        break missingId;
      }

      id = R.id.vpBrowserHow;
      ViewPager2 vpBrowserHow = ViewBindings.findChildViewById(rootView, id);
      if (vpBrowserHow == null) {
        break missingId;
      }

      // Requires the layout's root element to be a ConstraintLayout.
      return new InstructionsDetailBinding((ConstraintLayout) rootView, rlInstructionInfoContainer,
          vpBrowserHow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
