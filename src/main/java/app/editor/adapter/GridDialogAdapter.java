/*
 * Feeds a GridDialog's grid from a list of DialogGridItem, inflating one icon-and-label cell per
 * item and reusing recycled cells through an ItemHolder kept in each cell's tag.
 */
package app.editor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.tool.DialogGridItem;
import com.obsavel.videoeditor.tool.GridDialog;
import com.obsavel.videoeditor.tool.ItemHolder;

import java.util.ArrayList;

/**
 * GridDialog内部Grid数据适配器
 */
public class GridDialogAdapter extends BaseAdapter {

    private ArrayList<DialogGridItem> items;
    private LayoutInflater inflater;
    private GridDialog dialog;

    public GridDialogAdapter(GridDialog dialog,
                             ArrayList<DialogGridItem> items) {
        this.dialog = dialog;
        this.items = items;
        // The inflater comes from the dialog's context, so cells are inflated with that context's
        // theme.
        this.inflater = LayoutInflater.from(dialog.getContext());
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder = null;
        DialogGridItem item = items.get(position);
        // A null convertView means no recycled cell is available; the new cell's views are looked
        // up once and stored in its tag so later reuses skip findViewById.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.gridview_dialog_grid_item, null);
            holder = new ItemHolder(dialog);
            holder.imageView = (ImageView) convertView.findViewById(R.id.img_icon);
            holder.textView = (TextView) convertView.findViewById(R.id.txt_name);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        if (item != null) {
        int iconResId = item.iconRes;
            // An iconRes of -1 marks an item without a resource id, so its drawable is shown; any
            // other value is loaded as a resource id.
            if (-1 == iconResId) {
                holder.imageView.setImageDrawable(item.iconDrawable);
            } else {
                holder.imageView.setImageResource(iconResId);
            }
        }
        holder.textView.setText(item.text);
        return convertView;
    }

}
