/*
 * Shows a list of media entries in the same row layout the album list uses, with the count label
 * hidden. setItems replaces the list and refreshes, getItems hands back the very list last set,
 * and getView binds each row, reusing inflated rows through a ViewHolder stored in the tag. An
 * entry with a path is loaded through the ImageLoader, and one without a path treats its id as a
 * drawable resource.
 */
package app.editor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.media.cache.ImageLoader;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.tool.ImageDetailInfo;
import com.obsavel.videoeditor.view.CustomImageView;

import java.util.List;

public class ImageListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ImageDetailInfo> images;

	public ImageLoader cacheManager;

	public ImageListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		cacheManager = ImageLoader.getInstance(context);
	}

	public List<ImageDetailInfo> getItems() {
		return images;
	}

	/**
	 * The list is kept by reference, so later changes to it only show after notifyDataSetChanged.
	 */
	public void setItems(List<ImageDetailInfo> data) {
		images = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (images != null) {
			return images.size();
		} else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions and change when the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_edit_list_item, null);

			holder.imageView = (CustomImageView) convertView.findViewById(R.id.adapter_edit_image);
			holder.labelView = (TextView) convertView.findViewById(R.id.adapter_edit_label);
			holder.countView = (TextView) convertView.findViewById(R.id.adapter_edit_label_count);

			final LinearLayout mLinearLayout = (LinearLayout) convertView.findViewById(R.id.ll_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Out-of-range positions and null entries return the row as it was last bound.
		if (images != null && images.size() > position) {
			ImageDetailInfo imagedetail = images.get(position);
			if (imagedetail == null) {
				return convertView;
			}
			// This row layout is shared with album rows, so the count label is hidden for single
			// entries.
			holder.countView.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(imagedetail.path)) {
				// The "hsview" string is passed to displayImage with each path.
				cacheManager.displayImage(imagedetail.path, holder.imageView, "hsview");
				// The name is trimmed, so a non-empty path needs a non-null name.
				holder.labelView.setText(String.format("%s", imagedetail.name.trim()));
			} else {
				// With no path, id must be a valid drawable resource id.
				holder.imageView.setImageResource(imagedetail.id);
				holder.labelView.setText("");
			}
		}
		return convertView;
	}

	// 重用对象
	private class ViewHolder {
		CustomImageView imageView;
		TextView labelView;
		TextView countView;
	}

}
