/*
 * Holds one grid item's TextView and ImageView, assigned through the public fields.
 */
package com.obsavel.videoeditor.tool;

import android.widget.ImageView;
import android.widget.TextView;

public class ItemHolder {
    public TextView textView;
    public ImageView imageView;

    public ItemHolder(GridDialog dialog) {
    }
}
