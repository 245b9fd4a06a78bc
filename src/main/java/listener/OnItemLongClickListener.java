/*
 * Callback for a long press on an adapter item, returning a boolean result.
 */
package listener;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public interface OnItemLongClickListener {
    boolean onItemLongClick(BaseQuickAdapter<?, ?> baseQuickAdapter, View view, int position);
}
