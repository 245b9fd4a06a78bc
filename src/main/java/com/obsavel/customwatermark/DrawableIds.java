package com.obsavel.customwatermark;

import com.dravelor.recorder.editor.R;

/**
 * Drawables of the watermark preview container.
 */
public class DrawableIds {
    /** Container background in portrait (vertical) preview. */
    public static final int iconFirst = R.drawable.bg_watermark_container_vertical;
    /** Container background in landscape (horizontal) preview. */
    public static final int iconSecond = R.drawable.bg_watermark_container_horizontal;
    /** Toggle icon while in full-screen editing: leads back to normal mode. */
    public static final int iconThird = R.drawable.ic_watermark_fullscreen_exit;
    /** Toggle icon in normal mode: leads to full-screen editing. */
    public static final int iconFourth = R.drawable.ic_watermark_fullscreen;
}
