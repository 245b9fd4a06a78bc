/*
 * Gives BaseSuperAbsListview a plain ListView, so all refresh, scrolling and load-more behaviour
 * comes from the base class.
 */
package com.obsavel.videoeditor.util.superlistviewandgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView with pull-to-refresh and load-more (see BaseSuperAbsListview).
 */
public class SuperListview extends BaseSuperAbsListview<ListView> {

    public SuperListview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createList(Context context, AttributeSet attrs) {
        return new ListView(context);
    }
}
