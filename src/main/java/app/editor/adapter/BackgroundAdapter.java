/*
 * Supplies a list or grid with background colour choices, each row showing an item's icon and a
 * select marker. The caller owns the list: setItems swaps it and redraws, and getView reuses
 * recycled rows through the holder stored in each view's tag.
 */
package app.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dravelor.recorder.editor.R;

import java.util.List;

import model.BackgroundColorItem;

public class BackgroundAdapter extends BaseAdapter {
    private final Context context;
    private List<BackgroundColorItem> items;

    public BackgroundAdapter(Context context, List<BackgroundColorItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public BackgroundColorItem getItem(int position) {
        // A null list gives null here, but getCount reports 0 rows then, so the list view never
        // asks.
        return this.items == null ? null : this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the list reference, not its contents, then triggers a full redraw.
     */
    public void setItems(List<BackgroundColorItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BackgroundViewHolder holder;
        View itemView;

        // A fresh row is inflated only when no recycled view is offered; the holder kept in the
        // tag saves repeated findViewById lookups on reuse.
        if (convertView == null) {
            holder = new BackgroundViewHolder();
            itemView = LayoutInflater.from(this.context).inflate(R.layout.adapter_bg_select_item, null);
            holder.imageView = itemView.findViewById(R.id.item_image);
            holder.selectMarker = itemView.findViewById(R.id.item_select);
            itemView.setTag(holder);
        } else {
            holder = (BackgroundViewHolder) convertView.getTag();
            itemView = convertView;
        }

        // Reads the list directly, so this relies on items being non-null whenever getCount is
        // above zero.
        BackgroundColorItem item = this.items.get(position);
        holder.imageView.setImageResource(item.iconRes);

        if (item.selected) {
            holder.selectMarker.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the marker's space, so selected and unselected rows
            // keep the same layout.
            holder.selectMarker.setVisibility(View.INVISIBLE);
        }

        return itemView;
    }

    public class BackgroundViewHolder {
        ImageView imageView;
        ImageView selectMarker;
    }
}
