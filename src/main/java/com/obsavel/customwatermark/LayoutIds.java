package com.obsavel.customwatermark;

import com.dravelor.recorder.editor.R;

/**
 * Layouts of the watermark preview container.
 */
public class LayoutIds {
    /** The control overlay in the container's bottom-right corner (toggle and action buttons). */
    public static final int watermarkLayout = R.layout.layout_watermark_container_controls;
}
