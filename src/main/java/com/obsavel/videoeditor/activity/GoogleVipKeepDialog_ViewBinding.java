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
    private GoogleVipKeepDialog target;

    private View view1;

    private View view2;

    public GoogleVipKeepDialog_ViewBinding(final GoogleVipKeepDialog target, View source) {
        this.target = target;

        View view;
        target.cdvVipKeepTime = u1.c_2.d(source, R.id.cdv_vip_keep_time, "field 'cdvVipKeepTime'", CountdownView.class);
        target.llVipKeep = u1.c_2.d(source, R.id.ll_vip_keep, "field 'llVipKeep'", RelativeLayout.class);
        target.rlVipKeep = u1.c_2.d(source, R.id.rl_vip_keep, "field 'rlVipKeep'", RelativeLayout.class);
        target.rlVip1080 = u1.c_2.d(source, R.id.rl_vip_1080, "field 'rlVip1080'", RelativeLayout.class);
        target.rlVipNoWater = u1.c_2.d(source, R.id.rl_vip_no_water, "field 'rlVipNoWater'", RelativeLayout.class);
        target.rlVipNoAds = u1.c_2.d(source, R.id.rl_vip_no_ads, "field 'rlVipNoAds'", RelativeLayout.class);
        target.rlVipTrim = u1.c_2.d(source, R.id.rl_vip_trim, "field 'rlVipTrim'", RelativeLayout.class);
        target.rlVipProMaterials = u1.c_2.d(source, R.id.rl_vip_pro_materials, "field 'rlVipProMaterials'", RelativeLayout.class);
        target.rlVipMore = u1.c_2.d(source, R.id.rl_vip_more, "field 'rlVipMore'", RelativeLayout.class);
        target.llVipKeepIc = u1.c_2.d(source, R.id.ll_vip_keep_ic, "field 'llVipKeepIc'", LinearLayout.class);
        target.llVipKeepIc2 = u1.c_2.d(source, R.id.ll_vip_keep_ic2, "field 'llVipKeepIc2'", LinearLayout.class);
        view = u1.c_2.c(source, R.id.iv_vip_keep_close, "field 'ivVipKeepClose' and method 'onViewClicked'");
        target.ivVipKeepClose = u1.c_2.a(view, R.id.iv_vip_keep_close, "field 'ivVipKeepClose'", ImageView.class);
        view1 = view;
        view.setOnClickListener(new u1.b_2() {
            @Override
            public void b(View v) {
                target.onViewClicked(v);
            }
        });
        target.ivVip1080 = u1.c_2.d(source, R.id.iv_vip_1080, "field 'ivVip1080'", ImageView.class);
        target.tvVipKeep1080 = u1.c_2.d(source, R.id.tv_vip_keep_1080, "field 'tvVipKeep1080'", RobotoMediumTextView.class);
        target.ivVipNoWater = u1.c_2.d(source, R.id.iv_vip_no_water, "field 'ivVipNoWater'", ImageView.class);
        target.tvVipKeepWater = u1.c_2.d(source, R.id.tv_vip_keep_water, "field 'tvVipKeepWater'", RobotoMediumTextView.class);
        target.ivVipNoAds = u1.c_2.d(source, R.id.iv_vip_no_ads, "field 'ivVipNoAds'", ImageView.class);
        target.tvVipKeepAds = u1.c_2.d(source, R.id.tv_vip_keep_ads, "field 'tvVipKeepAds'", RobotoMediumTextView.class);
        target.ivVipTrim = u1.c_2.d(source, R.id.iv_vip_trim, "field 'ivVipTrim'", ImageView.class);
        target.tvVipKeepTrim = u1.c_2.d(source, R.id.tv_vip_keep_trim, "field 'tvVipKeepTrim'", RobotoMediumTextView.class);
        target.ivVipProMaterials = u1.c_2.d(source, R.id.iv_vip_pro_materials, "field 'ivVipProMaterials'", ImageView.class);
        target.tvVipKeepMaterials = u1.c_2.d(source, R.id.tv_vip_keep_materials, "field 'tvVipKeepMaterials'", RobotoMediumTextView.class);
        target.ivVipMore = u1.c_2.d(source, R.id.iv_vip_more, "field 'ivVipMore'", ImageView.class);
        target.tvVipKeepMore = u1.c_2.d(source, R.id.tv_vip_keep_more, "field 'tvVipKeepMore'", RobotoMediumTextView.class);
        target.tvVipKeepTimeTitle = u1.c_2.d(source, R.id.tv_vip_keep_time_title, "field 'tvVipKeepTimeTitle'", RobotoRegularTextView.class);
        target.tvVipText = u1.c_2.d(source, R.id.tv_vip_text, "field 'tvVipText'", RobotoMediumTextView.class);
        target.ivVipHomeBanner = u1.c_2.d(source, R.id.iv_vip_home_banner, "field 'ivVipHomeBanner'", ImageView.class);
        view = u1.c_2.c(source, R.id.selectPriceRl, "field 'rlVipBuyYear' and method 'onViewClicked'");
        target.rlVipBuyYear = u1.c_2.a(view, R.id.selectPriceRl, "field 'rlVipBuyYear'", RelativeLayout.class);
        view2 = view;
        view.setOnClickListener(new u1.b_2() {
            @Override
            public void b(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        GoogleVipKeepDialog target = this.target;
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

        view1.setOnClickListener(null);
        view1 = null;
        view2.setOnClickListener(null);
        view2 = null;


    }
}
