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

import u1.b_2;
import u1.c_2;

public class GoogleVipBuyFirstShowActivity_ViewBinding implements Unbinder {
    private GoogleVipBuyFirstShowActivity target;

    private View ivVipBackView;

    public GoogleVipBuyFirstShowActivity_ViewBinding(GoogleVipBuyFirstShowActivity target, View source) {
        this.target = target;

        View view2 = c_2.c(source, R.id.iv_vip_back, "field 'ivVipBack' and method 'onViewClicked'");
        target.ivVipBack = c_2.a(view2, R.id.iv_vip_back, "field 'ivVipBack'", ImageView.class);
        this.ivVipBackView = view2;
        view2.setOnClickListener(new b_2() {
            @Override
            public void b(View view) {
                target.onViewClicked(view);
            }
        });

        target.appName = c_2.d(source, R.id.appName, "field 'appName'", TextView.class);
        target.tvVipPrivilege = c_2.d(source, R.id.tv_vip_privilege, "field 'tvVipPrivilege'", TextView.class);
        target.itemListLinearLayout = c_2.d(source, R.id.itemListLinearLayout, "field 'itemListLinearLayout'", LinearLayout.class);
        target.slGoogleVipContent = c_2.d(source, R.id.sl_google_vip_content, "field 'slGoogleVipContent'", ScrollView.class);

        target.selectPriceDesTv = c_2.d(source, R.id.selectPriceDesTv, "field 'selectPriceDesTv'", RobotoMediumTextView.class);
        target.loadingProgress = c_2.d(source, R.id.loadingProgress, "field 'loadingProgress'", ProgressBar.class);
        target.continueBtn = c_2.d(source, R.id.continueBtn, "field 'continueBtn'", TextView.class);
        target.vipBuyTipsTv = c_2.d(source, R.id.vipBuyTipsTv, "field 'vipBuyTipsTv'", TextView.class);
        target.tvVipBuySuccess = c_2.d(source, R.id.tv_vip_buy_success, "field 'tvVipBuySuccess'", TextView.class);
        target.btnLayout = c_2.d(source, R.id.btnLayout, "field 'btnLayout'", RelativeLayout.class);
        target.daysFreeTv = c_2.d(source, R.id.daysFreeTv, "field 'daysFreeTv'", TextView.class);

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

        this.ivVipBackView.setOnClickListener(null);
        this.ivVipBackView = null;
    }
}
