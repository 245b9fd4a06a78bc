/*
 * A callback pair that tells a listener a group index was selected or deselected.
 */
package com.obsavel.videoeditor.tool;

public interface ItemSelectionListener {
    void onItemSelected(int groupIndex);
    void onItemDeselected(int groupIndex);
}
