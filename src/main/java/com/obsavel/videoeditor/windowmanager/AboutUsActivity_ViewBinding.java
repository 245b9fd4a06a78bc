/*
 * Binds AboutUsActivity's five view fields by id from a source view and clears them again on
 * unbind; ButterKnife.bind finds this class by the target's class name plus the _ViewBinding
 * suffix.
 */
package com.obsavel.videoeditor.windowmanager;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.view.RobotoRegularTextView;

import butterknife.internal.Utils;

public class AboutUsActivity_ViewBinding implements Unbinder {
    private AboutUsActivity target;

    /**
     * Each lookup is optional, so a missing id leaves that field null rather than failing. The
     * fields are package-private, which lets this same-package class assign them directly.
     */
    public AboutUsActivity_ViewBinding(AboutUsActivity target, View source) {
        this.target = target;

        target.tvTerms = Utils.findOptionalViewAsType(source, R.id.tv_terms_privary, "field 'tvTerms'", RobotoRegularTextView.class);

        target.tvPrivacy = Utils.findOptionalViewAsType(source, R.id.privacy, "field 'tvPrivacy'", RobotoRegularTextView.class);

        target.tvAppVersion = Utils.findOptionalViewAsType(source, R.id.tv_app_version, "field 'tvAppVersion'", RobotoRegularTextView.class);

        target.iv_back_activity = Utils.findOptionalViewAsType(source, R.id.iv_back_activity, "field 'iv_back_activity'", ImageView.class);
        target.mDebugTv = Utils.findOptionalViewAsType(source,R.id.debugTv,"field 'mDebugTv'", TextView.class);
    }

    /**
     * Clearing this.target first makes a second unbind throw IllegalStateException.
     */
    @Override
    public void unbind() {
        AboutUsActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTerms = null;
        target.tvPrivacy = null;
        target.tvAppVersion = null;
        target.iv_back_activity = null;
        target.mDebugTv = null;
    }
}
