/*
 * Binds the five tool-ad views of VideoEditorToolsFragment from its inflated layout by id. unbind
 * clears them once and throws if called again after the target was released.
 */
package com.dravelor.recorder.editor;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class VideoEditorToolsFragment_ViewBinding implements Unbinder {
    private VideoEditorToolsFragment target;

    public VideoEditorToolsFragment_ViewBinding(VideoEditorToolsFragment target2, View source) {
        this.target = target2;
        // Each lookup throws an exception naming the quoted field when the id is missing from
        // source, and the AsType calls also throw when the view has another type.
        target2.mToolAdItem = Utils.findRequiredView(source, R.id.toolAdItem, "field 'mToolAdItem'");
        target2.mAdBadgeTv = Utils.findRequiredView(source, R.id.adBadgeTv, "field 'mAdBadgeTv'");
        target2.mToolAdIv = Utils.findRequiredViewAsType(source, R.id.toolAdIv, "field 'mToolAdIv'", ImageView.class);
        target2.mToolAdNameTv = Utils.findRequiredViewAsType(source, R.id.toolAdNameTv, "field 'mToolAdNameTv'", TextView.class);
        target2.mToolAdDescTv = Utils.findRequiredViewAsType(source, R.id.toolAdDescTv, "field 'mToolAdDescTv'", TextView.class);
    }

    @Override
    public void unbind() {
        VideoEditorToolsFragment target2 = this.target;
        if (target2 == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields, so a repeated unbind reaches the exception above.
        this.target = null;
        target2.mToolAdItem = null;
        target2.mAdBadgeTv = null;
        target2.mToolAdIv = null;
        target2.mToolAdNameTv = null;
        target2.mToolAdDescTv = null;
    }
}
