/*
 * Wires a SettingFragment to its inflated layout. The constructor looks up each required view by
 * id and stores it in the fragment's fields. It also attaches debounced click listeners that
 * forward taps to the fragment's onViewClicked or onViewClick handlers. unbind reverses this: it
 * clears the fragment's view fields and detaches every listener, and it works only once per
 * binding.
 */
package com.dravelor.recorder.editor;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;

import com.obsavel.videoeditor.view.RobotoRegularTextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SettingFragment_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; a null value marks the binding as already released, and a second unbind
     * call then throws.
     */
    private SettingFragment target;
    /**
     * The five View fields keep the clickable views so that unbind can remove their listeners; of
     * these, only the restore row is also stored on the fragment, as llVideoTermsRestore.
     */
    private View savePathLayout;
    private View rateUsLayout;
    private View settingThemeLayout;
    private View customWatermarksLayout;
    private View videoTermsRestoreView;

    public SettingFragment_ViewBinding(final SettingFragment target, View source) {
        this.target = target;
        // Each findRequired call throws an exception naming the quoted field if the id is absent
        // from source. The AsType calls also throw if the view has another type, so a layout
        // missing any of these ids cannot be bound.
        target.mSavePathTv = Utils.findRequiredViewAsType(source, R.id.savePathTv, "field 'mSavePathTv'", RobotoRegularTextView.class);
        target.mSavePathNameTv = Utils.findRequiredViewAsType(source, R.id.savePathNameTv, "field 'mSavePathNameTv'", RobotoRegularTextView.class);
        target.mWaterMarkSwitchCompat = Utils.findRequiredViewAsType(source, R.id.waterMarkSwitcher, "field 'mWaterMarkSwitchCompat'", SwitchCompat.class);
        target.mProBadgeIv = Utils.findRequiredView(source, R.id.proBadgeIv, "field 'mProBadgeIv'");
        // The restore row is looked up once and used twice: cast to LinearLayout for the fragment
        // field, and kept as a plain View for the click listener.
        View view = Utils.findRequiredView(source, R.id.ll_video_terms_restore, "field 'llVideoTermsRestore' and method 'onViewClicked'");
        target.llVideoTermsRestore = Utils.castView(view, R.id.ll_video_terms_restore, "field 'llVideoTermsRestore'", LinearLayout.class);
        videoTermsRestoreView = view;
        // DebouncingOnClickListener drops taps that arrive right after an accepted one, so a rapid
        // double tap reaches onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        target.scScreenOffContinueRecording =  Utils.findRequiredViewAsType(source, R.id.sc_screen_off_continue_recording, "field 'scScreenOffContinueRecording'", SwitchCompat.class);
        target.tvSettingTheme =  Utils.findRequiredViewAsType(source, R.id.tv_setting_theme, "field 'tvSettingTheme'", RobotoRegularTextView.class);
        target.customProBadgeIv = Utils.findRequiredViewAsType(source, R.id.customProBadgeIv, "field 'customProBadgeIv'", ImageView.class);
        target.customWatermarkCheckStateTv = Utils.findRequiredViewAsType(source, R.id.customWatermarkCheckStateTv, "field 'customWatermarkCheckStateTv'", RobotoRegularTextView.class);
        target.mAudioSourceRG = Utils.findRequiredViewAsType(source, R.id.audioSourceRG, "field 'mAudioSourceRG'", RadioGroup.class);
        savePathLayout = Utils.findRequiredView(source, R.id.savePathLayout,  "method 'onViewClicked'");
        savePathLayout.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        rateUsLayout = Utils.findRequiredView(source, R.id.rateUsLl, "method 'onViewClicked'");
        rateUsLayout.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        settingThemeLayout = Utils.findRequiredView(source, R.id.ll_setting_theme, "method 'onViewClicked'");
        settingThemeLayout.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        // Unlike the other four clickable views, the custom watermark row is routed to
        // onViewClick, a separate handler on the fragment.
        customWatermarksLayout = Utils.findRequiredView(source, R.id.customWatermarksRL, "method 'onViewClick'");
        customWatermarksLayout.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClick(view);
            }
        });
    }

    @Override
    public void unbind() {
        SettingFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // Cleared before anything else, so any later unbind call hits the exception above.
            this.target = null;
            target.mSavePathTv = null;
            target.mSavePathNameTv = null;
            target.mWaterMarkSwitchCompat = null;

            target.mProBadgeIv = null;
            target.llVideoTermsRestore = null;
            target.scScreenOffContinueRecording = null;
            target.tvSettingTheme = null;
            target.customProBadgeIv = null;
            target.customWatermarkCheckStateTv = null;
            target.mAudioSourceRG = null;
            // Listeners are removed before the references are dropped, so these views stop holding
            // the anonymous listeners, which capture the fragment.
            videoTermsRestoreView.setOnClickListener(null);
            videoTermsRestoreView = null;
            savePathLayout.setOnClickListener(null);
            savePathLayout = null;
            rateUsLayout.setOnClickListener(null);
            rateUsLayout = null;
            settingThemeLayout.setOnClickListener(null);
            settingThemeLayout = null;
            customWatermarksLayout.setOnClickListener(null);
            customWatermarksLayout = null;
        }
    }
}
