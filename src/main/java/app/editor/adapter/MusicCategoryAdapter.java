/*
 * Shows music material categories as a grid of square cards, each with a title, a cover image and
 * an update marker. The list is set or appended from outside through setCategories/setList and
 * appendCategories/addList, and each of these refreshes the view. While a row is bound, a category
 * with an old code of zero is handed to the callback, and any other category shows the marker only
 * when its version code is newer. Cell size comes from the screen size less a margin, halved, so
 * two cells share a row.
 */
package app.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.gsonentity.MaterialCategory;
import com.obsavel.videoeditor.tool.DensityUtil;

import java.util.List;

import app.database.MaterialCategoryCallback;
import app.util.ImageLoaderUtil;

public class MusicCategoryAdapter extends BaseAdapter {

    private Context context;
    private List<MaterialCategory> categories;
    private LayoutInflater inflater;
    private MaterialCategoryCallback callback;
    public MusicCategoryAdapter(Context context, Boolean isScroll, int displayType,MaterialCategoryCallback callback) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.callback = callback;
        // Prepares image display options with ic_load_bg as the placeholder before any row is
        // bound.
        ImageLoaderUtil.buildDisplayOptions(R.drawable.ic_load_bg, true, true, true);
    }

    /**
     * A null argument is ignored. The first non-null list is adopted as is, not copied, so later
     * appends add into that same caller-owned list: appending 3 items to a first list of 10 leaves
     * both the adapter and the caller holding 13.
     */
    public void appendCategories(List<MaterialCategory> categories){
        if (categories == null) {
            return;
        }
        if(this.categories == null){
            this.categories = categories;
            notifyDataSetChanged();
            return;
        }
        this.categories.addAll(categories);
        notifyDataSetChanged();
    }

    @Override
    public MaterialCategory getItem(int i) {
       if(this.categories != null){
           return  this.categories.get(i);
       }
      return  null;
    }

    /**
     * Every row reports id 0.
     */
    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Replaces the list wholesale, including with null, which getCount treats as zero rows and
     * getItem answers with null.
     */
    public void setCategories(List<MaterialCategory> categories){
        this.categories = categories;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if(this.categories != null){
            return  this.categories.size();
        }
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        CategoryViewHolder holder = null;
        if (view == null) {
            holder = new CategoryViewHolder();
            view = inflater.inflate(R.layout.adapter_music_category, null);
            holder.thumbnailContainer = ((LinearLayout) view.findViewById(R.id.ll_material_music_category_item));
            CardView category_pic_bg = (CardView) view.findViewById(R.id.fl_material_material_item);
            RelativeLayout material_pic_container = (RelativeLayout) view.findViewById(R.id.rl_material_material_item);

            holder.previewFrame = ((FrameLayout) view.findViewById(R.id.fl_preview_material_item));
            holder.titleView = ((TextView) view.findViewById(R.id.tv_music_category_title));
            holder.coverView = ((ImageView) view.findViewById(R.id.iv_music_category_cover));
            holder.markerView = ((ImageView) view.findViewById(R.id.iv_music_category_marker));
            view.setTag(holder);
            // Sizing runs only when a cell is first inflated; recycled cells keep the layout
            // params set here.
            int screenWidth = VideoEditorApplication.getScreenSize(context,true);
            // The cell side is half of the screen value less a 30dp margin; for example, a value
            // of 1080 and a 90 px margin give (1080 - 90) / 2 = 495 px.
            int materialWidth = (screenWidth-DensityUtil.dip2px(context,30))/2;
            // 设置条目的宽高
            AbsListView.LayoutParams thumbnailContainerParams = new AbsListView.LayoutParams(
                    materialWidth, materialWidth);
            holder.thumbnailContainer.setLayoutParams(thumbnailContainerParams);
            // 预览框四周的边距
            int shadowW = DensityUtil.dip2px(context,context.getResources().getInteger(
                    R.integer.material_grid_margin2));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(materialWidth
                    - shadowW * 2, materialWidth - shadowW * 2);
            holder.previewFrame.setLayoutParams(params);
            view.setTag(holder);

        } else {
            holder = (CategoryViewHolder) view.getTag();
        }

        MaterialCategory materialCategory = getItem(position);
        holder.titleView.setText(materialCategory.getName());
        VideoEditorApplication.getInstance().displayImage(materialCategory.getIcon_url(), holder.coverView,R.drawable.ic_load_bg);
        // An old code of 0 hides the marker and reports the category to the callback, and this
        // happens on every bind of that row. Otherwise the marker shows only when the version code
        // is greater: version 5 over old 3 shows it, while version 3 over old 3 hides it.
        if(materialCategory.getOld_code() == 0){
            holder.markerView.setVisibility(View.GONE);
            callback.onCategoryUpdate(materialCategory);
        }else {
            if(materialCategory.getVer_code() > materialCategory.getOld_code()){
                holder.markerView.setVisibility(View.VISIBLE);
            }else {
                holder.markerView.setVisibility(View.GONE);
            }
        }
        return view;
    }
    class CategoryViewHolder {
        public LinearLayout thumbnailContainer;
        public FrameLayout previewFrame;
        TextView titleView;
        ImageView coverView;
        ImageView markerView;
    }

    /**
     * setList and addList simply delegate to setCategories and appendCategories.
     */
    public void setList(List<MaterialCategory> categories) {
        setCategories(categories);
    }

    public void addList(List<MaterialCategory> categories) {
        appendCategories(categories);
    }
}
