package listener;

import android.view.View;

/**
 * A tap or long press on one item of a list: the list view, the item's view, its position and
 * the item it shows. The media picker's screens implement it for their grids.
 */
public interface ItemClickListener {

    void onClick(View parent, View view, int position, Object item);

    void onLongClick(View parent, View view, int position, Object item);
}
