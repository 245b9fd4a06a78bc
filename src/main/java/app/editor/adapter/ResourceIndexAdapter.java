/*
 * An adapter with no rows: every query returns 0 or null, so a list view bound to it shows
 * nothing.
 */
package app.editor.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.Map;

public class ResourceIndexAdapter extends BaseAdapter {
    /**
     * Static, so one map is shared by every instance and outlives them; nothing in this class
     * fills it.
     */
    public static Map<String, Integer> nameToIndex = new HashMap();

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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }
}
