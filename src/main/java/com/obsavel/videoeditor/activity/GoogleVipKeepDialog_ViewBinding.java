/*
 * Binds GoogleVipKeepDialog's view fields to views found by id in a source view, and routes clicks
 * on the close icon and the price block to the activity's onViewClicked. The constructor does
 * every lookup at once, and unbind reverses it by nulling each field and detaching the two click
 * listeners. The binder keeps the target and the two clickable views so that unbind can reach
 * them, and a second unbind throws.
 */
package com.obsavel.videoeditor.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import cn.iwgang.countdownview.CountdownView;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.view.RobotoMediumTextView;
import com.obsavel.videoeditor.view.RobotoRegularTextView;

public class GoogleVipKeepDialog_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; null means the bindings have already been released.
     */
    private GoogleVipKeepDialog target;

    /**
     * Close icon, kept only so unbind can remove its listener.
     */
    private View view1;

    /**
     * Price block, kept only so unbind can remove its listener.
     */
    private View view2;

    public GoogleVipKeepDialog_ViewBinding(final GoogleVipKeepDialog target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws, naming the field, if its id is absent from the inflated
        // layout, so both layouts chosen in onCreate must contain every id bound here.
        target.cdvVipKeepTime = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.cdv_vip_keep_time, "field 'cdvVipKeepTime'", CountdownView.class);
        target.llVipKeep = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.ll_vip_keep, "field 'llVipKeep'", RelativeLayout.class);
        target.rlVipKeep = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.rl_vip_keep, "field 'rlVipKeep'", RelativeLayout.class);
        target.rlVip1080 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.rl_vip_1080, "field 'rlVip1080'", RelativeLayout.class);
        target.rlVipNoWater = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.rl_vip_no_water, "field 'rlVipNoWater'", RelativeLayout.class);
        target.rlVipNoAds = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.rl_vip_no_ads, "field 'rlVipNoAds'", RelativeLayout.class);
        target.rlVipTrim = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.rl_vip_trim, "field 'rlVipTrim'", RelativeLayout.class);
        target.rlVipProMaterials = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.rl_vip_pro_materials, "field 'rlVipProMaterials'", RelativeLayout.class);
        target.rlVipMore = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.rl_vip_more, "field 'rlVipMore'", RelativeLayout.class);
        target.llVipKeepIc = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.ll_vip_keep_ic, "field 'llVipKeepIc'", LinearLayout.class);
        target.llVipKeepIc2 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.ll_vip_keep_ic2, "field 'llVipKeepIc2'", LinearLayout.class);
        // The close icon is looked up once as a plain View so one reference can be cast into the
        // field and also receive the listener.
        view = butterknife.internal.Utils.findRequiredView(source, R.id.iv_vip_keep_close, "field 'ivVipKeepClose' and method 'onViewClicked'");
        target.ivVipKeepClose = butterknife.internal.Utils.castView(view, R.id.iv_vip_keep_close, "field 'ivVipKeepClose'", ImageView.class);
        view1 = view;
        // DebouncingOnClickListener ignores clicks that arrive before the previous click's
        // re-enable has run on the main thread, so a fast double tap reaches onViewClicked once.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.ivVip1080 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.iv_vip_1080, "field 'ivVip1080'", ImageView.class);
        target.tvVipKeep1080 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_vip_keep_1080, "field 'tvVipKeep1080'", RobotoMediumTextView.class);
        target.ivVipNoWater = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.iv_vip_no_water, "field 'ivVipNoWater'", ImageView.class);
        target.tvVipKeepWater = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_vip_keep_water, "field 'tvVipKeepWater'", RobotoMediumTextView.class);
        target.ivVipNoAds = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.iv_vip_no_ads, "field 'ivVipNoAds'", ImageView.class);
        target.tvVipKeepAds = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_vip_keep_ads, "field 'tvVipKeepAds'", RobotoMediumTextView.class);
        target.ivVipTrim = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.iv_vip_trim, "field 'ivVipTrim'", ImageView.class);
        target.tvVipKeepTrim = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_vip_keep_trim, "field 'tvVipKeepTrim'", RobotoMediumTextView.class);
        target.ivVipProMaterials = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.iv_vip_pro_materials, "field 'ivVipProMaterials'", ImageView.class);
        target.tvVipKeepMaterials = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_vip_keep_materials, "field 'tvVipKeepMaterials'", RobotoMediumTextView.class);
        target.ivVipMore = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.iv_vip_more, "field 'ivVipMore'", ImageView.class);
        target.tvVipKeepMore = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_vip_keep_more, "field 'tvVipKeepMore'", RobotoMediumTextView.class);
        target.tvVipKeepTimeTitle = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_vip_keep_time_title, "field 'tvVipKeepTimeTitle'", RobotoRegularTextView.class);
        target.tvVipText = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_vip_text, "field 'tvVipText'", RobotoMediumTextView.class);
        target.ivVipHomeBanner = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.iv_vip_home_banner, "field 'ivVipHomeBanner'", ImageView.class);
        // The price block's id and field name differ; onViewClicked switches on
        // R.id.selectPriceRl, not on the field.
        view = butterknife.internal.Utils.findRequiredView(source, R.id.selectPriceRl, "field 'rlVipBuyYear' and method 'onViewClicked'");
        target.rlVipBuyYear = butterknife.internal.Utils.castView(view, R.id.selectPriceRl, "field 'rlVipBuyYear'", RelativeLayout.class);
        view2 = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        // Reads target into a local before clearing the field, so the nulling below still reaches
        // the activity.
        GoogleVipKeepDialog target = this.target;
        // A repeated unbind throws IllegalStateException instead of doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.cdvVipKeepTime = null;
        target.llVipKeep = null;
        target.rlVipKeep = null;
        target.rlVip1080 = null;
        target.rlVipNoWater = null;
        target.rlVipNoAds = null;
        target.rlVipTrim = null;
        target.rlVipProMaterials = null;
        target.rlVipMore = null;
        target.llVipKeepIc = null;
        target.llVipKeepIc2 = null;
        target.ivVipKeepClose = null;
        target.ivVip1080 = null;
        target.tvVipKeep1080 = null;
        target.ivVipNoWater = null;
        target.tvVipKeepWater = null;
        target.ivVipNoAds = null;
        target.tvVipKeepAds = null;
        target.ivVipTrim = null;
        target.tvVipKeepTrim = null;
        target.ivVipProMaterials = null;
        target.tvVipKeepMaterials = null;
        target.ivVipMore = null;
        target.tvVipKeepMore = null;
        target.tvVipKeepTimeTitle = null;
        target.tvVipText = null;
        target.ivVipHomeBanner = null;
        target.rlVipBuyYear = null;

        // Detaching the anonymous listeners matters because each one captures target, so leaving
        // them would keep views holding references to the activity.
        view1.setOnClickListener(null);
        view1 = null;
        view2.setOnClickListener(null);
        view2 = null;


    }
}
