package com.obsavel.videoeditor.tool;

import android.graphics.drawable.Drawable;

/**
 * One cell of a GridDialog: an icon and its label. An iconRes of -1 means iconDrawable is shown
 * instead of a resource.
 */
public class DialogGridItem {
    public int iconRes = -1;
    public Drawable iconDrawable;
    public String text;
}
