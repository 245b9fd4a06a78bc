/*
 * Wires the activity's views by id into its fields, routes back icon clicks to onViewClicked, and
 * clears all of it in unbind.
 */
package com.obsavel.videoeditor.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.view.RobotoMediumTextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class GoogleVipBuyFirstShowActivity_ViewBinding implements Unbinder {
    private GoogleVipBuyFirstShowActivity target;

    /**
     * Kept so unbind can remove the click listener it sets.
     */
    private View ivVipBackView;

    /**
     * Each required lookup throws, with a message naming the field, when the id is missing from
     * the layout or the view has the wrong type.
     */
    public GoogleVipBuyFirstShowActivity_ViewBinding(GoogleVipBuyFirstShowActivity target, View source) {
        this.target = target;

        View view2 = Utils.findRequiredView(source, R.id.iv_vip_back, "field 'ivVipBack' and method 'onViewClicked'");
        target.ivVipBack = Utils.castView(view2, R.id.iv_vip_back, "field 'ivVipBack'", ImageView.class);
        this.ivVipBackView = view2;
        // The debouncing listener drops clicks that arrive before the previous one has settled.
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });

        target.appName = Utils.findRequiredViewAsType(source, R.id.appName, "field 'appName'", TextView.class);
        target.tvVipPrivilege = Utils.findRequiredViewAsType(source, R.id.tv_vip_privilege, "field 'tvVipPrivilege'", TextView.class);
        target.itemListLinearLayout = Utils.findRequiredViewAsType(source, R.id.itemListLinearLayout, "field 'itemListLinearLayout'", LinearLayout.class);
        target.slGoogleVipContent = Utils.findRequiredViewAsType(source, R.id.sl_google_vip_content, "field 'slGoogleVipContent'", ScrollView.class);

        target.selectPriceDesTv = Utils.findRequiredViewAsType(source, R.id.selectPriceDesTv, "field 'selectPriceDesTv'", RobotoMediumTextView.class);
        target.loadingProgress = Utils.findRequiredViewAsType(source, R.id.loadingProgress, "field 'loadingProgress'", ProgressBar.class);
        target.continueBtn = Utils.findRequiredViewAsType(source, R.id.continueBtn, "field 'continueBtn'", TextView.class);
        target.vipBuyTipsTv = Utils.findRequiredViewAsType(source, R.id.vipBuyTipsTv, "field 'vipBuyTipsTv'", TextView.class);
        target.tvVipBuySuccess = Utils.findRequiredViewAsType(source, R.id.tv_vip_buy_success, "field 'tvVipBuySuccess'", TextView.class);
        target.btnLayout = Utils.findRequiredViewAsType(source, R.id.btnLayout, "field 'btnLayout'", RelativeLayout.class);
        target.daysFreeTv = Utils.findRequiredViewAsType(source, R.id.daysFreeTv, "field 'daysFreeTv'", TextView.class);

    }

    @Override
    public void unbind() {
        GoogleVipBuyFirstShowActivity target = this.target;

        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.ivVipBack = null;
        target.appName = null;
        target.tvVipPrivilege = null;
        target.itemListLinearLayout = null;
        target.slGoogleVipContent = null;

        target.selectPriceDesTv = null;
        target.loadingProgress = null;
        target.continueBtn = null;
        target.vipBuyTipsTv = null;
        target.tvVipBuySuccess = null;
        target.btnLayout = null;
        target.daysFreeTv = null;

        // Removing the listener stops the back icon from keeping a reference to the activity.
        this.ivVipBackView.setOnClickListener(null);
        this.ivVipBackView = null;
    }
}
