package com.obsavel.customwatermark;

import com.dravelor.recorder.editor.R;

/**
 * Views inside {@link LayoutIds#watermarkLayout}.
 */
public class ViewIds {
    /** Switches the preview between normal and full-screen editing. */
    public static final int toggleButton = R.id.iv_watermark_toggle;
    /** Turns the preview between portrait and landscape. */
    public static final int actionButton = R.id.iv_watermark_action;
}
