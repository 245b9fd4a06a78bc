/*
 * Wraps the inflated activity_google_vip_buy layout and resolves its views by id once, so callers
 * read them as final fields instead of repeating lookups. Both inflate overloads build the view
 * tree and hand its root to bind. bind checks each required id in a fixed order and throws a
 * NullPointerException naming the first id it cannot find. Two included sub-layouts are bound
 * through VipTitleBinding and PriceLayoutBinding before the constructor runs, and the fields are
 * set once with no other state kept.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.view.RobotoMediumTextView;
import com.obsavel.videoeditor.view.RobotoRegularTextView;

/**
 * Instances come only from bind, because the constructor is private, and bind throws before
 * construction if any lookup fails, so every field of an instance is non-null.
 */
public final class GoogleVipBuyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout flGoogleVipBottom;

  /**
   * Nested binding for the itemPriceLayout include, so the children of that sub-layout are reached
   * through this object rather than through a raw View.
   */
  @NonNull
  public final PriceLayoutBinding itemPriceLayout;

  @NonNull
  public final ImageView ivVipContinue;

  @NonNull
  public final RelativeLayout rlVipBottom;

  @NonNull
  public final TextView tvCancelSubscription;

  @NonNull
  public final TextView tvCancelSubscriptionSecond;

  @NonNull
  public final RobotoRegularTextView tvVipBuySuccess;

  @NonNull
  public final RobotoMediumTextView tvVipContinue;

  @NonNull
  public final TextView vipBuyTipsTv;

  @NonNull
  public final RecyclerView vipRCV;

  /**
   * Arguments are positional and several share a type (ImageView, RelativeLayout, TextView), so a
   * swapped argument in the call at the end of bind would compile but wire the wrong view; bind
   * requires every argument's view to exist, whether or not it is kept as a field.
   */
  private GoogleVipBuyBinding(@NonNull LinearLayout rootView, @NonNull ImageView appName,
      @NonNull FrameLayout flGoogleVipBottom, @NonNull VipTitleBinding headerItem,
      @NonNull RelativeLayout itemLayout, @NonNull PriceLayoutBinding itemPriceLayout,
      @NonNull ImageView ivVipBack, @NonNull ImageView ivVipBanner,
      @NonNull ImageView ivVipContinue, @NonNull RelativeLayout rlGoogleVipTop,
      @NonNull RelativeLayout rlVipBottom, @NonNull RelativeLayout rlVipBuyContinue,
      @NonNull TextView tvCancelSubscription, @NonNull TextView tvCancelSubscriptionSecond,
      @NonNull RobotoRegularTextView tvVipBuySuccess, @NonNull RobotoMediumTextView tvVipContinue,
      @NonNull TextView tvVipPrivilege, @NonNull TextView vipBuyTipsTv,
      @NonNull RecyclerView vipRCV) {
    this.rootView = rootView;
    this.flGoogleVipBottom = flGoogleVipBottom;
    this.itemPriceLayout = itemPriceLayout;
    this.ivVipContinue = ivVipContinue;
    this.rlVipBottom = rlVipBottom;
    this.tvCancelSubscription = tvCancelSubscription;
    this.tvCancelSubscriptionSecond = tvCancelSubscriptionSecond;
    this.tvVipBuySuccess = tvVipBuySuccess;
    this.tvVipContinue = tvVipContinue;
    this.vipBuyTipsTv = vipBuyTipsTv;
    this.vipRCV = vipRCV;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GoogleVipBuyBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build layout params from, so the layout_*
    // attributes on the root element are not applied until something that supplies them adds the
    // view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GoogleVipBuyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing attachToRoot as false still lets parent generate layout params, and it returns the
    // inflated root rather than parent, which is what bind needs; attaching is then done by hand
    // below.
    View root = inflater.inflate(R.layout.activity_google_vip_buy, parent, false);
    if (attachToParent) {
      // Requires parent to be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    // Binding runs after any attach, so a missing id throws only after the view has already been
    // added to parent.
    return bind(root);
  }

  @NonNull
  public static GoogleVipBuyBinding bind(@NonNull View rootView) {
    // Each id is recorded before its lookup so the error names the missing view.
    int id;
    // Each successful lookup falls through toward the constructor, and any null breaks out of this
    // block to the throw below with id still holding the id that failed; for example, if appName
    // and fl_google_vip_bottom resolve but headerItem does not, id equals R.id.headerItem when the
    // block exits and no later id is tried.
    missingId: {
      id = R.id.appName;
      ImageView appName = ViewBindings.findChildViewById(rootView, id);
      if (appName == null) {
        break missingId;
      }

      id = R.id.fl_google_vip_bottom;
      FrameLayout flGoogleVipBottom = ViewBindings.findChildViewById(rootView, id);
      if (flGoogleVipBottom == null) {
        break missingId;
      }

      id = R.id.headerItem;
      View headerItem = ViewBindings.findChildViewById(rootView, id);
      if (headerItem == null) {
        break missingId;
      }
      // VipTitleBinding.bind throws its own NullPointerException if one of its children is
      // missing, so that message names an id from the included layout rather than headerItem.
      VipTitleBinding binding_headerItem = VipTitleBinding.bind(headerItem);

      id = R.id.itemLayout;
      RelativeLayout itemLayout = ViewBindings.findChildViewById(rootView, id);
      if (itemLayout == null) {
        break missingId;
      }

      id = R.id.itemPriceLayout;
      View itemPriceLayout = ViewBindings.findChildViewById(rootView, id);
      if (itemPriceLayout == null) {
        break missingId;
      }
      // The children of the included price layout are checked by PriceLayoutBinding; this block
      // itself only reports a missing include root under itemPriceLayout.
      PriceLayoutBinding binding_itemPriceLayout = PriceLayoutBinding.bind(itemPriceLayout);

      id = R.id.iv_vip_back;
      ImageView ivVipBack = ViewBindings.findChildViewById(rootView, id);
      if (ivVipBack == null) {
        break missingId;
      }

      id = R.id.iv_vip_banner;
      ImageView ivVipBanner = ViewBindings.findChildViewById(rootView, id);
      if (ivVipBanner == null) {
        break missingId;
      }

      id = R.id.iv_vip_continue;
      ImageView ivVipContinue = ViewBindings.findChildViewById(rootView, id);
      if (ivVipContinue == null) {
        break missingId;
      }

      id = R.id.rl_google_vip_top;
      RelativeLayout rlGoogleVipTop = ViewBindings.findChildViewById(rootView, id);
      if (rlGoogleVipTop == null) {
        break missingId;
      }

      id = R.id.rl_vip_bottom;
      RelativeLayout rlVipBottom = ViewBindings.findChildViewById(rootView, id);
      if (rlVipBottom == null) {
        break missingId;
      }

      id = R.id.rlVipBuyContinue;
      RelativeLayout rlVipBuyContinue = ViewBindings.findChildViewById(rootView, id);
      if (rlVipBuyContinue == null) {
        break missingId;
      }

      id = R.id.tvCancelSubscription;
      TextView tvCancelSubscription = ViewBindings.findChildViewById(rootView, id);
      if (tvCancelSubscription == null) {
        break missingId;
      }

      // This id feeds the tvCancelSubscriptionSecond field; the id name and the field name differ.
      id = R.id.tvCancelSubscription1;
      TextView tvCancelSubscription1 = ViewBindings.findChildViewById(rootView, id);
      if (tvCancelSubscription1 == null) {
        break missingId;
      }

      id = R.id.tv_vip_buy_success;
      RobotoRegularTextView tvVipBuySuccess = ViewBindings.findChildViewById(rootView, id);
      if (tvVipBuySuccess == null) {
        break missingId;
      }

      id = R.id.tv_vip_continue;
      RobotoMediumTextView tvVipContinue = ViewBindings.findChildViewById(rootView, id);
      if (tvVipContinue == null) {
        break missingId;
      }

      id = R.id.tv_vip_privilege;
      TextView tvVipPrivilege = ViewBindings.findChildViewById(rootView, id);
      if (tvVipPrivilege == null) {
        break missingId;
      }

      id = R.id.vipBuyTipsTv;
      TextView vipBuyTipsTv = ViewBindings.findChildViewById(rootView, id);
      if (vipBuyTipsTv == null) {
        break missingId;
      }

      id = R.id.vipRCV;
      RecyclerView vipRCV = ViewBindings.findChildViewById(rootView, id);
      if (vipRCV == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a LinearLayout, otherwise a
      // ClassCastException is thrown even though every lookup succeeded.
      return new GoogleVipBuyBinding((LinearLayout) rootView, appName, flGoogleVipBottom,
          binding_headerItem, itemLayout, binding_itemPriceLayout, ivVipBack, ivVipBanner,
          ivVipContinue, rlGoogleVipTop, rlVipBottom, rlVipBuyContinue, tvCancelSubscription,
          tvCancelSubscription1, tvVipBuySuccess, tvVipContinue, tvVipPrivilege, vipBuyTipsTv,
          vipRCV);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message, and
    // itself throws Resources.NotFoundException if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
