/*
 * Checks the vip title sub-layout: bind requires five child views by id and then wraps the
 * RelativeLayout root, which is all the binding returns. There is no inflate method.
 * GoogleVipBuyBinding calls bind on its headerItem view, so a missing child here surfaces as an
 * exception from that call.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dravelor.recorder.editor.R;

public final class VipTitleBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private VipTitleBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout VIPTitleLayout, @NonNull RelativeLayout freeTitleLayout,
      @NonNull TextView itemText, @NonNull TextView textView19, @NonNull TextView textView20) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VipTitleBinding bind(@NonNull View rootView) {
    // Each id is recorded before its lookup so the error names the missing view.
    int id;
    // Checks run VIPTitleLayout, freeTitleLayout, itemText, textView19, then textView20; the first
    // missing one ends the block with its id left in id for the message.
    missingId: {
      id = R.id.VIPTitleLayout;
      RelativeLayout VIPTitleLayout = ViewBindings.findChildViewById(rootView, id);
      if (VIPTitleLayout == null) {
        break missingId;
      }

      id = R.id.freeTitleLayout;
      RelativeLayout freeTitleLayout = ViewBindings.findChildViewById(rootView, id);
      if (freeTitleLayout == null) {
        break missingId;
      }

      id = R.id.itemText;
      TextView itemText = ViewBindings.findChildViewById(rootView, id);
      if (itemText == null) {
        break missingId;
      }

      id = R.id.textView19;
      TextView textView19 = ViewBindings.findChildViewById(rootView, id);
      if (textView19 == null) {
        break missingId;
      }

      id = R.id.textView20;
      TextView textView20 = ViewBindings.findChildViewById(rootView, id);
      if (textView20 == null) {
        break missingId;
      }

      // The view passed in must be a RelativeLayout, otherwise this cast throws ClassCastException
      // after all five checks pass.
      return new VipTitleBinding((RelativeLayout) rootView, VIPTitleLayout, freeTitleLayout,
          itemText, textView19, textView20);
    }
    // The message names an id from this sub-layout, which tells a caller binding a parent layout
    // that the include itself was found but one of its children was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
