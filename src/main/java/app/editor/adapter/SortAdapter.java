/*
 * Binds a list of named icons into a RecyclerView, one row per entry, showing its text and
 * drawable. The holder looks up both views once, onBindViewHolder fills them by position, and
 * setItems swaps the list and redraws every row.
 */
package app.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.entity.SimpleInf;

import java.util.List;

public class SortAdapter extends RecyclerView.Adapter<SortAdapter.SortViewHolder> {
    private List<SimpleInf> items;
    private LayoutInflater inflater;
    private Context context;

    public class SortViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView iconView;

        public SortViewHolder(View itemView) {
            super(itemView);
            this.iconView = (ImageView) itemView.findViewById(R.id.sort_icon);
            this.nameView = (TextView) itemView.findViewById(R.id.sort_name);
            RelativeLayout layout = (RelativeLayout) itemView.findViewById(R.id.ll_item);
        }
    }

    public SortAdapter(List<SimpleInf> items, Context context) {
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(SortAdapter.SortViewHolder holder, int position) {
        // Reads the list directly; getItemCount reports 0 for a null list, so this is only reached
        // with a list present.
        holder.nameView.setText(this.items.get(position).text);
        holder.iconView.setImageResource(this.items.get(position).drawable);
    }

    @Override
    public SortAdapter.SortViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot false lets RecyclerView add the row itself while the row keeps its XML
        // layout parameters.
        return new SortAdapter.SortViewHolder(
                this.inflater.inflate(R.layout.item_editor_configl, parent, false));
    }

    /**
     * Replaces the list reference, not its contents, and refreshes all rows since no changed range
     * is known.
     */
    public void setItems(List<SimpleInf> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }
}
