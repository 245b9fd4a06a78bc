/*
 * Looks up the holder's three item views by id when constructed and clears them in unbind, so
 * ButterKnife.bind fills the MyViewHolder fields without manual lookups.
 */
package com.obsavel.videoeditor.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.view.RobotoBoldTextView;

import butterknife.internal.Utils;

public class VipAtuoPollAdapter$MyViewHolder_ViewBinding implements Unbinder {
  public VipAtuoPollAdapter.MyViewHolder target;

  public VipAtuoPollAdapter$MyViewHolder_ViewBinding(VipAtuoPollAdapter.MyViewHolder target,
      View source) {
    this.target = target;

    // findRequiredView throws, naming the field, when the id is absent from the layout, and
    // castView throws if the view has the wrong class, so a layout change fails here rather than
    // as a later null.
    target.tvItemVipBuyInterest = Utils.castView(Utils.findRequiredView(source, R.id.tv_item_vip_buy_interest, "field 'tvItemVipBuyInterest'"), R.id.tv_item_vip_buy_interest, "field 'tvItemVipBuyInterest'", RobotoBoldTextView.class);
    target.rlItemVipBuyInterest = Utils.castView(Utils.findRequiredView(source, R.id.rl_item_vip_buy_interest, "field 'rlItemVipBuyInterest'"), R.id.rl_item_vip_buy_interest, "field 'rlItemVipBuyInterest'", RelativeLayout.class);
    target.ivItemVipBuyInterest = Utils.castView(Utils.findRequiredView(source, R.id.iv_item_vip_buy_interest, "field 'ivItemVipBuyInterest'"), R.id.iv_item_vip_buy_interest, "field 'ivItemVipBuyInterest'", ImageView.class);
  }

  @Override
  public void unbind() {
    VipAtuoPollAdapter.MyViewHolder target = this.target;
    // The target is nulled first, so a second unbind throws instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvItemVipBuyInterest = null;
    target.rlItemVipBuyInterest = null;
    target.ivItemVipBuyInterest = null;
  }
}
