/*
 * Lists material categories, each with a title, a cover loaded from a URL and a marker for updated
 * content. Categories come from setCategories, which replaces the list, or addCategories, which
 * appends; both redraw. Rows are recycled through a holder in the view tag, and binding a row can
 * call back into the CategoryClickListener given at construction.
 */
package app.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.gsonentity.MaterialCategory;

import java.util.List;

import app.database.CategoryClickListener;
import app.util.ImageLoaderUtil;

public class CategoryAdapter extends BaseAdapter {
    private List<MaterialCategory> categories;
    private LayoutInflater inflater;
    private CategoryClickListener listener;

    class CategoryViewHolder {
        TextView titleView;
        ImageView coverView;
        ImageView markerView;
    }

    public CategoryAdapter(Context context, Boolean flag, int index, CategoryClickListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;

        // Builds image display options with the loading placeholder; the result is not kept by
        // this adapter.
        ImageLoaderUtil.buildDisplayOptions(
                R.drawable.ic_load_bg, true, true, true);
    }

    /**
     * Null input is ignored. The first non-null list becomes the backing list itself, so later
     * calls append into that same list object rather than a copy.
     */
    public void addCategories(List<MaterialCategory> items) {
        if (items == null) return;
        if (this.categories == null) {
            this.categories = items;
            notifyDataSetChanged();
            return;
        }
        this.categories.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public MaterialCategory getItem(int index) {
        if (this.categories != null) {
            return this.categories.get(index);
        }
        return null;
    }

    public void setCategories(List<MaterialCategory> items) {
        this.categories = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.categories != null ? this.categories.size() : 0;
    }

    @Override
    public long getItemId(int index) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0L;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        CategoryViewHolder holder;
        View itemView;

        if (convertView == null) {
            holder = new CategoryViewHolder();
            itemView = this.inflater.inflate(R.layout.adapter_fx_category, null);
            holder.titleView = itemView.findViewById(R.id.tv_title);
            holder.coverView = itemView.findViewById(R.id.cover);
            holder.markerView = itemView.findViewById(R.id.marker);
            itemView.setTag(holder);
        } else {
            holder = (CategoryViewHolder) convertView.getTag();
            itemView = convertView;
        }

        // getItem returns null only when there is no list, and getCount reports 0 rows then, so a
        // row is only bound with a list present.
        MaterialCategory category = getItem(index);
        holder.titleView.setText(category.getName());

        // The same placeholder drawable used in the display options is passed here for the cover.
        VideoEditorApplication.getInstance().displayImage(
                category.getIcon_url(), holder.coverView, R.drawable.ic_load_bg);

        // The marker shows when a newer version than the stored one exists
        if (category.getOld_code() != 0) {
            if (category.getVer_code() > category.getOld_code()) {
                holder.markerView.setVisibility(View.VISIBLE);
            } else {
                holder.markerView.setVisibility(View.GONE);
            }
        } else {
            // An old code of 0 hides the marker and calls the listener with this category each
            // time the row is bound, so scrolling it back into view calls it again.
            holder.markerView.setVisibility(View.GONE);
            this.listener.onCategoryClick(category);
        }

        return itemView;
    }
}
