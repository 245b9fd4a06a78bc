/*
 * Binds VideoPlayCompleteDialogFragment's views and click handlers, the class ButterKnife.bind
 * looks up for that fragment, and undoes the binding in unbind. The constructor looks up each view
 * by id, failing if one is missing or of another type, and wires vipBuyContinueRL and closeIV to
 * onViewClicked through debouncing listeners. unbind clears those fields and listeners, so the
 * fragment no longer holds views after onDestroyView.
 */
package com.obsavel.videoeditor.fragment;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravelor.recorder.editor.R;

public class VideoPlayCompleteDialogFragment_ViewBinding implements Unbinder {
    /**
     * Kept so unbind can null the fragment's fields; set to null by unbind.
     */
    private VideoPlayCompleteDialogFragment target;

    private View vipBuyContinueView;
    private View closeView;

    public VideoPlayCompleteDialogFragment_ViewBinding(final VideoPlayCompleteDialogFragment fragment, View source) {
        this.target = fragment;

        View view;
        // Each lookup throws if the view is missing or of another type; the quoted names only
        // appear in that error message.
        fragment.mPriceDescTv = Utils.findRequiredViewAsType(source, R.id.priceDescTv, "field 'mPriceDescTv'", TextView.class);
        fragment.mViewPrivilegeTv = Utils.findRequiredViewAsType(source, R.id.viewPrivilegeTv, "field 'mViewPrivilegeTv'", TextView.class);
        fragment.tv_vip_continue = Utils.findRequiredViewAsType(source, R.id.tv_vip_continue, "field 'tv_vip_continue'", TextView.class);
        fragment.mLoadingProgress = Utils.findRequiredViewAsType(source, R.id.loadingProgress, "field 'mLoadingProgress'", ProgressBar.class);
        fragment.vipBuyTipsTv = Utils.findRequiredViewAsType(source, R.id.vipBuyTipsTv, "field 'vipBuyTipsTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.vipBuyContinueRL, "method 'onViewClicked'");
        vipBuyContinueView = view;
        // DebouncingOnClickListener ignores a click while an earlier one is still being handled,
        // so a double tap calls onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                fragment.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.closeIV, "method 'onViewClicked'");
        closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                fragment.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        VideoPlayCompleteDialogFragment target = this.target;
        // A second unbind throws, so onDestroyView must call it once per bind.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mPriceDescTv = null;
        target.mViewPrivilegeTv = null;
        target.tv_vip_continue = null;
        target.mLoadingProgress = null;
        target.vipBuyTipsTv = null;

        // Listeners are removed so the views no longer reference the fragment.
        vipBuyContinueView.setOnClickListener(null);
        vipBuyContinueView = null;

        closeView.setOnClickListener(null);
        closeView = null;
    }
}
