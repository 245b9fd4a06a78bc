/*
 * Looks up the toolbar and watermark container by id in the given root view and assigns them to
 * the activity's fields. unbind later sets both fields back to null.
 */
package com.obsavel.customwatermark;

import com.dravelor.recorder.editor.R;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import com.obsavel.cstwtmk.view.CustomWatermarkContainer;

import butterknife.internal.Utils;

public class BaseWaterMarkEditActivity_ViewBinding implements Unbinder {
    private BaseWaterMarkEditActivity target;

    public BaseWaterMarkEditActivity_ViewBinding(BaseWaterMarkEditActivity target, View source) {
        this.target = target;

        // These required lookups throw if the id is absent or the view is of another type, instead
        // of leaving the field null.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'mToolbar'", Toolbar.class);
        target.mViewContainer = Utils.findRequiredViewAsType(source, R.id.view_container, "field 'mViewContainer'", CustomWatermarkContainer.class);
    }

    @Override
    public void unbind() {
        BaseWaterMarkEditActivity target = this.target;
        // target is set to null right after this check, so a second unbind call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.mViewContainer = null;
    }
}
