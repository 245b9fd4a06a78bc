/*
 * Supplies an empty list adapter. It reports zero items and null items, uses the position as the
 * id, returns the recycled view as given, and does nothing on clicks.
 */
package app.editor.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class MaterialBaseAdapter extends BaseAdapter implements View.OnClickListener {

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }

    @Override
    public void onClick(View v) {
    }
}
