/*
 * Shows a list of albums, one row per album with its trimmed name, a cover thumbnail and the
 * number of items it holds. setItems swaps in a new list and refreshes the view, and getView binds
 * rows, reusing inflated rows through a ViewHolder kept in each row's tag. On Android 10 and later
 * the thumbnail comes from the album's first image, and on earlier versions it comes from the
 * album's cover path. The ImageLoader held in cacheManager is used only when clearCache is called.
 */
package app.editor.adapter;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.media.cache.ImageLoader;
import app.editor.report.ExceptionReporter;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.Album;
import com.obsavel.videoeditor.tool.ImageDetailInfo;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.view.CustomImageView;

import java.util.List;

import org.melvetor.danmaku.helper.SystemUtility;

public class EditListAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	/**
	 * Held by reference and replaced by setItems; when null, getCount reports 0 rows.
	 */
	private List<Album> items;

	public ImageLoader cacheManager;

	public EditListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		cacheManager = ImageLoader.getInstance(context);
	}

	private void cleanCache() {
		Logger.debug("cleanCacheTest", "EditListAdapter(EditorChoose)  clean");
		if (cacheManager != null) {
			cacheManager.clearCache();
		}
	}
	/**
	 * Public entry point that empties the ImageLoader cache obtained in the constructor.
	 */
	public void clearCache() {
		cleanCache();
	}

	public void setItems(List<Album> data) {
		items = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (items != null) {
			return items.size();
		} else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable after setItems replaces the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_edit_list_item, null);

			holder.imageView = (CustomImageView) convertView.findViewById(R.id.adapter_edit_image);
			holder.titleView = (TextView) convertView.findViewById(R.id.adapter_edit_label);
			holder.countView = (TextView) convertView.findViewById(R.id.adapter_edit_label_count);

			final LinearLayout mLinearLayout = (LinearLayout) convertView.findViewById(R.id.ll_content);
			// The holder is stored in the tag so a recycled row skips the findViewById lookups in
			// the else branch.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A position past the end of the list, or a null album, returns the row unbound, showing
		// whatever it held last.
		if (items != null && items.size() > position) {
			Album album = items.get(position);
			if (album == null) {
				return convertView;
			}

			if (album.albumName != null) {
				holder.titleView.setText(String.format("%s", album.albumName.trim()));
			} else {
				holder
						.titleView
						.setText("");
			}

			// A sortOrder of -1 marks an entry drawn from a resource: coverId is used as a
			// drawable and coverPath as the count label's text.
			if (album.sortOrder != -1) {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
					if (album.images != null && album.images.size() > 0){
						ImageDetailInfo imgSpecifiedItem = album.images.get(0);
						// When the first image's id is not positive, nothing is loaded, so a
						// reused row keeps its earlier thumbnail.
						if (imgSpecifiedItem.id > 0){
							Uri specifiedItem = null;
							boolean isVideo = SystemUtility.isSupVideoFormatPont(imgSpecifiedItem.name);
							try{
								if(isVideo){
									specifiedItem = MediaStore.Video.Media.EXTERNAL_CONTENT_URI.buildUpon()
											.appendPath(String.valueOf(imgSpecifiedItem.id)).build();
								}else{
									specifiedItem = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
											.appendPath(String.valueOf(imgSpecifiedItem.id)).build();
								}
								// The thumbnail is loaded from the first image's path, with
								// def_preview as the placeholder.
								VideoEditorApplication.getInstance().displayImage(imgSpecifiedItem.path,holder.imageView, R.drawable.def_preview);
							}catch (Throwable e){
								ExceptionReporter.record(e);
								// If loading throws, the error is recorded and a static
								// placeholder is set: empty_photo for an image, def_preview for a
								// video.
								holder.imageView.setImageResource(!isVideo ? R.drawable.empty_photo : R.drawable.def_preview);
							}

						}
					}
				}else{
					VideoEditorApplication.getInstance().displayImage(album.coverPath,holder.imageView, R.drawable.def_preview);
				}

				// The count is the size of album.images, so 20 images show "20" and a null list
				// shows "0".
				int count = 0;
				if (album.images == null){
					count = 0;
				}else if(album.selected){
					// A selected album reports the number of items it holds, e.g. 20 images show 20.
					count = album.images.size();
				}else{
					count = album.images.size();
				}

				holder.countView.setText(String.format("%s",
						Integer.valueOf(count)));
			} else {
				holder.imageView.setImageResource(album.coverId);
				holder.countView.setText(album.coverPath);
			}
		}
		return convertView;
	}

	// 重用对象
	private class ViewHolder {
		/**
		 * The view types match the casts made when the row is first inflated.
		 */
		CustomImageView imageView;
		TextView titleView;
		TextView countView;
	}

}
