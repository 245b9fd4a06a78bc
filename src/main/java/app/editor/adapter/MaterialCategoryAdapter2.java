/*
 * Feeds a list view with material categories, each row showing a name, a cover loaded from the
 * category's icon URL and a marker image. The list is replaced through setCategories or grown
 * through appendCategories, and both refresh the view; until a list is set, getCount reports 0 and
 * getItem returns null. getView reuses row views through a holder kept in each view's tag, and
 * compares each category's ver_code with its old_code to decide whether the marker shows.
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

import app.database.CategoryActionListener;
import app.util.ImageLoaderUtil;

public class MaterialCategoryAdapter2 extends BaseAdapter
{
	
	private LayoutInflater inflater;
	private List<MaterialCategory> categories;
	private CategoryActionListener listener;
	
	public MaterialCategoryAdapter2(Context context, Boolean show, int type, CategoryActionListener listener)
	{
		super();
		this.inflater = LayoutInflater.from(context);
		this.listener = listener;
		
		// Prepares image display options with ic_load_bg as the placeholder before any row is
		// drawn.
		ImageLoaderUtil.buildDisplayOptions(R.drawable.ic_load_bg, true, true, true);
	}
	
	public void appendCategories(List<MaterialCategory> categories)
	{
		// A null list is ignored, so existing rows stay as they are.
		if (categories == null){ return; }
		
		// The first list is kept by reference, not copied, so later appends add to the caller's
		// own list object.
		if (this.categories == null){
			this.categories = categories;
			this.notifyDataSetChanged();
			return;
		} 
		this.categories.addAll(categories);
		this.notifyDataSetChanged();
	}

	@Override
	public MaterialCategory getItem(int position)
	{
		if (this.categories != null){
			return this.categories.get(position);
		} else {
			return null;
		}
	}
	
	public void setCategories(List<MaterialCategory> categories)
	{
		this.categories = categories;
		this.notifyDataSetChanged();
	}
	
	
	@Override
	public int getCount()
	{
		if (this.categories != null){
			return this.categories.size();
		} else {
			return 0;
		}
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		CategoryViewHolder holder;
		if (convertView == null){
			holder = new CategoryViewHolder();
			
			convertView = inflater.inflate(R.layout.adapter_fx_category, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			holder.coverView = (ImageView) convertView.findViewById(R.id.cover);
			holder.markerView = (ImageView) convertView.findViewById(R.id.marker);
			
			convertView.setTag(holder);
		} else{
			// A reused row already carries its holder in the tag, so no view lookups happen again.
			holder = (CategoryViewHolder) convertView.getTag();
		}
		
		
		MaterialCategory category = this.getItem(position);
		holder.titleView.setText(category.getName());
		VideoEditorApplication.getInstance().displayImage(category.getIcon_url(), holder.coverView, R.drawable.ic_load_bg);
		// An old_code of 0 hides the marker and reports the category to the listener on every
		// bind. Otherwise the marker shows only when ver_code is greater; for example, ver 3 over
		// old 2 shows it, and ver 2 over old 2 hides it.
		if(category.getOld_code()==0){
		    holder.markerView.setVisibility(View.GONE);
		    listener.updateCategory(category);
		}else if(category.getVer_code()>category.getOld_code()){
		    holder.markerView.setVisibility(View.VISIBLE);
		}else{
		    holder.markerView.setVisibility(View.GONE);
		}
		return convertView;
	}

	class CategoryViewHolder
	{
		TextView titleView;
		ImageView coverView;
		ImageView markerView;
	}
	

}
