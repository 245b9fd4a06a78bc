/*
 * Binds activity_recorder_splash by requiring one FrameLayout with id fl_logo under a
 * ConstraintLayout root, and throws a NullPointerException naming fl_logo if it is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dravelor.recorder.editor.R;

public final class RecorderSplashBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout flLogo;

  private RecorderSplashBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout flLogo) {
    this.rootView = rootView;
    this.flLogo = flLogo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecorderSplashBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the root's layout_* attributes are applied only by whatever
    // container later adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecorderSplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflated root, not parent, reaches bind; the attach below
    // runs only on request and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_recorder_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecorderSplashBinding bind(@NonNull View rootView) {
    // The id is recorded before its lookup so the error names the missing view.
    int id;
    // With a single lookup, R.id.fl_logo is the only id that can reach the throw.
    missingId: {
      id = R.id.fl_logo;
      FrameLayout flLogo = ViewBindings.findChildViewById(rootView, id);
      if (flLogo == null) {
        break missingId;
      }

      // The layout's root element must be a ConstraintLayout for this cast.
      return new RecorderSplashBinding((ConstraintLayout) rootView, flLogo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
