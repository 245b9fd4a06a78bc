/*
 * Shows home-screen material entries as fixed-size cards whose size is worked out from the screen
 * measure when each holder is created. Binding picks the cover by entry type: type 5 gets a solid
 * colour chosen from the entry's id, and every other type loads its picture URL into the cover
 * image. Row clicks go to an OnItemClickListener with the row's current layout position, but only
 * for rows bound after the listener was set.
 */
package app.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.gsonentity.HomePosterAndMaterial;
import com.obsavel.videoeditor.tool.DensityUtil;

import app.util.ImageLoaderUtil;

import java.util.List;

public class HomeMaterialAdapter extends RecyclerView.Adapter<HomeMaterialAdapter.MaterialViewHolder> {
    private List<HomePosterAndMaterial> materials;
    private final Context context;
    private LayoutInflater inflater;
    //item背景颜色
    private int[] itemBackgroundColors = new int[]{
            R.color.home_material_color_1,
            R.color.home_material_color_2,
            R.color.home_material_color_3,
            R.color.home_material_color_4,
            R.color.home_material_color_5,
            R.color.home_material_color_6,
            R.color.home_material_color_7,
            R.color.home_material_color_8
    };
    private OnItemClickListener listener;
    /**
     * The list is kept by reference, and a null list yields zero items.
     */
    public HomeMaterialAdapter(Context context, List<HomePosterAndMaterial> list) {
        this.materials = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public MaterialViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.adapter_home_material, parent, false);
        MaterialViewHolder holder = new MaterialViewHolder(itemView);
        itemView.setTag(holder);
        return holder;
    }

    public class MaterialViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemLayout;
        public CardView cardView;
        public ImageView coverImage;
        public MaterialViewHolder(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_home_material_item);
            cardView = (CardView) itemView.findViewById(R.id.fl_home_material_item);
            coverImage = (ImageView) itemView.findViewById(R.id.iv_home_material_cover);
            //item的width、height
            int width = (int) ((VideoEditorApplication.getScreenSize(context, true)
                    - DensityUtil.dip2px(context, 14.5f) * 2)/2.8);
            // Width is the screen measure less two 14.5 dp margins, divided by 2.8; with 1080 px
            // and dip2px giving 44 px per margin, width = (1080 - 88) / 2.8 = 354 after
            // truncation, and height = 354 minus 8 dp (24 px at that scale) = 330.
            int height = width - DensityUtil.dip2px(context, 8);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(width, height);
            itemLayout.setLayoutParams(layoutParams);
            //设置CardView的宽、高
            int margin = DensityUtil.dip2px(context, context.getResources()
                    .getInteger(R.integer.home_material_margin));
            // The card is a square whose side is the height minus twice the configured margin, so
            // a height of 330 and a 10 px margin give 310 by 310.
            int imageWidht = height - margin * 2;
            LinearLayout.LayoutParams cardViewParams = new LinearLayout.LayoutParams(imageWidht, imageWidht);
            cardView.setLayoutParams(cardViewParams);

        }
    }

    //设置item数据
    @Override
    public void onBindViewHolder(final MaterialViewHolder holder, int position) {
        holder.itemView.setTag(holder);
        final HomePosterAndMaterial material = materials.get(position);
        holder.coverImage.setTag(material);
        // Non-5 types load a remote picture with a placeholder; the transparent background clears
        // a colour that a type-5 row may have left on a recycled holder.
        if(material.getType() != 5) {
            ImageLoaderUtil.buildDisplayOptions(R.drawable.home_bg_materials, true, true, true);
            holder.coverImage.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            VideoEditorApplication.getInstance().displayImage(material.getPic_url(), holder.coverImage, R.drawable.home_bg_materials);
        } else {
            //按id取背景颜色
            int index = Integer.valueOf(material.getId()%8);
            holder.coverImage.setImageDrawable(null);
            holder.coverImage.setBackgroundColor(context.getResources().getColor(itemBackgroundColors[index]));
        }
        bindClickListener(holder);
    }

    public void setMaterials(List<HomePosterAndMaterial> materials) {
        // Replaces the list reference and rebinds all rows; null empties the list.
        this.materials = materials;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener=listener;
    }

    protected void bindClickListener(final MaterialViewHolder holder) {
        // With no listener at bind time nothing is attached, and a listener set later reaches only
        // rows bound after it; a row bound earlier keeps whatever click handler it had.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it reflects the current layout and
                    // not the position at bind.
                    int layoutPosition = holder.getLayoutPosition();
                    listener.onItemClick(holder.itemView, layoutPosition);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return materials == null ? 0 : materials.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public interface OnItemClickListener{
        void onItemClick(View v, int position);
    }
}
