/*
 * Gives BaseSuperAbsListview a plain two-column GridView; the base class wraps it in the refresh
 * layout, listens to its scrolling and runs load-more.
 */
package com.obsavel.videoeditor.util.superlistviewandgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView (two columns) with pull-to-refresh and load-more (see BaseSuperAbsListview).
 */
public class SuperGridview extends BaseSuperAbsListview<GridView> {

    public SuperGridview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createList(Context context, AttributeSet attrs) {
        GridView grid = new GridView(context);
        grid.setNumColumns(2);
        return grid;
    }
}
