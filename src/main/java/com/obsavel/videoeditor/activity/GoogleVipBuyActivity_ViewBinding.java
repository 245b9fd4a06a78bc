/*
 * Binds seven views of GoogleVipBuyActivity by resource id and sends their clicks to the
 * activity's single onViewClicked handler. DebouncingOnClickListener drops rapid repeat clicks,
 * and findRequiredView throws if any id is missing from the source view. unbind removes every
 * listener and reference and may run only once.
 */
package com.obsavel.videoeditor.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravelor.recorder.editor.R;

public final class GoogleVipBuyActivity_ViewBinding implements Unbinder {
    private GoogleVipBuyActivity target;
    private View viewCancelSubscription;
    private View viewCancelSubscription1;
    private View viewVipBack;
    private View viewPriceOne;
    private View viewPriceTwo;
    private View viewPriceThree;
    private View viewVipBuyContinue;

    /**
     * Each view reference is stored so unbind can detach its listener later; the target is
     * captured as final for the click handlers.
     */
    public GoogleVipBuyActivity_ViewBinding(final GoogleVipBuyActivity target, View source) {
        this.target = target;
        // The description string appears in the error thrown when this id is not found.
        View view = Utils.findRequiredView(source, R.id.tvCancelSubscription, "method \'onViewClicked\'");
        this.viewCancelSubscription = view;
        // The clicked view is passed on, so onViewClicked tells the seven views apart by their
        // identity or id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.tvCancelSubscription1, "method \'onViewClicked\'");
        this.viewCancelSubscription1 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_vip_back, "method \'onViewClicked\'");
        this.viewVipBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.itemPriceOne, "method \'onViewClicked\'");
        this.viewPriceOne = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.itemPriceTwo, "method \'onViewClicked\'");
        this.viewPriceTwo = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.itemPriceThree, "method \'onViewClicked\'");
        this.viewPriceThree = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.rlVipBuyContinue, "method \'onViewClicked\'");
        this.viewVipBuyContinue = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        GoogleVipBuyActivity target = this.target;
        if (target == null) {
            // A second unbind fails fast instead of dereferencing the cleared fields.
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // The target is cleared first, then each listener is detached before its reference is
            // dropped, so no click can reach the activity after unbinding.
            this.target = null;
            this.viewCancelSubscription.setOnClickListener(null);
            this.viewCancelSubscription = null;
            this.viewCancelSubscription1.setOnClickListener(null);
            this.viewCancelSubscription1 = null;
            this.viewVipBack.setOnClickListener(null);
            this.viewVipBack = null;
            this.viewPriceOne.setOnClickListener(null);
            this.viewPriceOne = null;
            this.viewPriceTwo.setOnClickListener(null);
            this.viewPriceTwo = null;
            this.viewPriceThree.setOnClickListener(null);
            this.viewPriceThree = null;
            this.viewVipBuyContinue.setOnClickListener(null);
            this.viewVipBuyContinue = null;
        }
    }
}
