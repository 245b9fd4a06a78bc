/*
 * Binds a list of SimpleInf items to RecyclerView rows, each with an icon and a title. A row is
 * highlighted when selection is enabled and either its position equals selectedPosition or its
 * item id equals selectedId. A click is passed to the registered OnItemClickListener with the
 * row's current layout position. The holder is stored in the tags of the row view and the icon,
 * and the item in the title's tag, so listeners can get back to them.
 */
package app.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.entity.SimpleInf;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.tool.DensityUtil;

import java.util.List;

import app.util.ImageLoaderUtil;

public class SimpleInfRecyclerAdapter extends RecyclerView.Adapter<SimpleInfRecyclerAdapter.SimpleInfViewHolder> {
    private List<SimpleInf> items;
    private LayoutInflater inflater;
    private Context context;

    /**
     * Starts at 0, so the first row is highlighted until another position is chosen.
     */
    private int selectedPosition = 0;
    /**
     * A second way to match: the row whose item id equals this value is also highlighted.
     * selectPosition resets it to -1.
     */
    private int selectedId = -1;
    private boolean selectionEnabled = true;

    public SimpleInfRecyclerAdapter(Context context, List<SimpleInf> items) {
        this.context = context;
        this.items = items;
        ImageLoaderUtil.buildDisplayOptions(R.drawable.ic_load_bg, true, true, true);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(SimpleInfViewHolder holder, int position) {
        // - get data from your itemsSet at this position
        // - replace the contents of the view with that element
        final SimpleInf item = items.get(position);
        // The holder keeps the item's Material so that code holding only the holder can reach it.
        holder.material = item.getMaterial();
        // The title's tag holds the item itself, while the icon and row view hold the holder.
        holder.title.setTag(item);
        // 试图绑定点击事件
        bindClickListener(holder, item);
        holder.icon.setTag(holder);
        holder.itemView.setTag(holder);
        holder.icon.setImageResource(item.drawable);
        holder.title.setText(item.text);
        // Either match is enough; for example, with selectedPosition 0 and selectedId 7, row 0 and
        // the item with id 7 are both highlighted.
        if (selectionEnabled && (selectedPosition == position || selectedId == item.id)) {
            holder.container.setSelected(true);
            holder.title.setSelected(true);
        } else {
            holder.container.setSelected(false);
            holder.title.setSelected(false);
        }
        // Reset to visible on every bind so a recycled row always shows its title.
        holder.title.setVisibility(View.VISIBLE);
        //设置padding
        holder.container.setPadding(DensityUtil.dip2px(context,1),DensityUtil.dip2px(context,1),DensityUtil.dip2px(context,1),DensityUtil.dip2px(context,1));
    }

    @Override
    public SimpleInfViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Inflating with the parent but without attaching gives the row layout params from the
        // RecyclerView, which attaches the row itself.
        final View rowView = inflater.inflate(R.layout.voice_change_recycler_item, parent, false);
        // Return a new holder instance
        SimpleInfViewHolder holder = new SimpleInfViewHolder(rowView);
        // 通过tag绑定
        // 将view与viewHolder绑定，方便通过view找到viewHolder
        rowView.setTag(holder);
        return holder;
    }

    public static interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
    private OnItemClickListener itemClickListener;
    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
    protected void bindClickListener(final SimpleInfViewHolder holder, final SimpleInf data) {
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The position is read when the click happens, so a row that has moved since
                    // binding reports where it is now.
                    int position = holder.getLayoutPosition();
                    itemClickListener.onItemClick(holder.itemView, position);
                }

            });
        }
    }

    /**
     * 选中条目
     */
    public void selectPosition(int position) {
        this.selectedPosition = position;
        // Clearing selectedId makes the chosen position the only match, apart from items whose id
        // is -1.
        this.selectedId = -1;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        // Same as selectPosition.
        selectPosition(position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Looks up the row's views once, when the holder is created, for reuse on each bind.
     */
    public class SimpleInfViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout container;
        public ImageView icon;
        public TextView title;
        public Material material;

        public SimpleInfViewHolder(View v) {
            super(v);
            container = (LinearLayout) v.findViewById(R.id.ll_item);
            icon = (ImageView) v.findViewById(R.id.itemImage);
            // FIT_XY stretches each icon to fill the ImageView bounds.
            icon.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageView marker = (ImageView) v.findViewById(R.id.iv_marker);
            title = (TextView) v.findViewById(R.id.itemText);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        // Same as setItemClickListener.
        setItemClickListener(listener);
    }
}
