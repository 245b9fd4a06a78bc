/*
 * Shows filter choices as an icon with a label, highlighting the selected one and rotating each
 * cell to follow the device orientation. setOrientation and setSelectedPosition store their state
 * and redraw everything, and getView applies both to each recycled cell. The animating flag is
 * raised for one redraw and lowered by a delayed task on the handler.
 */
package app.editor.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.entity.SimpleInf;
import com.obsavel.videoeditor.view.RotateViewGroup;

import java.util.List;

import app.util.Orientation;

public class FilterAdapter extends BaseAdapter {
    private final Context context;
    private List<SimpleInf> items;
    /**
     * -1 means no filter is highlighted, since no row has that position.
     */
    private int selectedPosition = -1;
    private boolean showSelection = true;
    private Orientation orientation = Orientation.PORTRAIT;
    private boolean animating = false;
    private int rotation = 0;
    Handler handler = new Handler();

    public FilterAdapter(Context context, List<SimpleInf> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public SimpleInf getItem(int position) {
        return this.items == null ? null : this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * All visible rows are redrawn with the animation flag on; 500 ms later the flag drops, so
     * rows bound afterwards, such as ones scrolled into view, take the orientation without
     * animating.
     */
    public void setOrientation(Orientation orientation, int rotation, boolean animating) {
        this.orientation = orientation;
        this.animating = animating;
        this.rotation = rotation;
        notifyDataSetChanged();
        // Animate only for the redraw right after the change
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FilterAdapter.this.animating = false;
            }
        }, 500L);
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FilterViewHolder holder;
        View itemView;

        if (convertView == null) {
            holder = new FilterViewHolder();
            itemView = LayoutInflater.from(this.context).inflate(R.layout.adapter_capture_filter, null);
            holder.rotateLayout = itemView.findViewById(R.id.item_rotate_layout);
            holder.imageView = itemView.findViewById(R.id.itemImage);
            holder.textView = itemView.findViewById(R.id.itemText);
            itemView.setTag(holder);
        } else {
            holder = (FilterViewHolder) convertView.getTag();
            itemView = convertView;
        }

        // Runs on every bind, so recycled cells also pick up the current orientation and rotation.
        holder.rotateLayout.applyOrientation(this.orientation, this.rotation, this.animating);

        // getItem reads the list directly; getCount reports 0 rows for a null list, so this is
        // only reached with a list present.
        SimpleInf item = getItem(position);
        holder.imageView.setImageResource(item.drawable);
        holder.textView.setText(item.text);

        // Image and text are both marked so they switch to their selected state together.
        if (this.selectedPosition == position && this.showSelection) {
            holder.imageView.setSelected(true);
            holder.textView.setSelected(true);
        } else {
            holder.imageView.setSelected(false);
            holder.textView.setSelected(false);
        }

        return itemView;
    }

    public class FilterViewHolder {
        RotateViewGroup rotateLayout;
        ImageView imageView;
        TextView textView;
    }
}
