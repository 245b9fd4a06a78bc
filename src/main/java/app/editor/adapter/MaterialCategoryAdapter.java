/*
 * Builds the material store's category list from two parallel lists, titles and icons. setData
 * replaces both lists, and getView picks a row type by title. "tips" gets a header row that
 * TipsInitializer fills in, "ad" gets an inflated row left unbound, and every other title gets a
 * category row with its name, cover drawable, item count and an update marker. Counts for most
 * categories are read once in the constructor from UserInfoPrefs.getMaterialCount. The marker
 * shows when the version code in MaterialUpdateControl is higher than the one stored in
 * UserInfoPrefs for that category.
 */
package app.editor.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.prefs2.UserInfoPrefs;
import app.util.ImageLoaderUtil;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.control.MaterialUpdateControl;

import java.util.ArrayList;

public class MaterialCategoryAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Read only in the constructor, so later count changes show only in a new adapter. Indexes 0
	 * to 5 are theme, music, effects, subtitle effects, audio and font.
	 */
	private String[] counts;
	

	private ArrayList<String> titles = new ArrayList<String>(); 
	/**
	 * Each entry is cast to Integer and used as a background resource at the same position as its
	 * title, so category positions must hold drawable ids.
	 */
	private ArrayList icons = new ArrayList();   

	private Context context;
	private TipsInitializer tipsInitializer;
	
	/**
	 * Callback the owner supplies to fill in the views of a freshly inflated tips row.
	 */
	public interface TipsInitializer{
		void initView(View parent);
	} 
	public MaterialCategoryAdapter(Context context, TipsInitializer tipsInitializer) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		ImageLoaderUtil.buildDisplayOptions(R.drawable.ic_load_bg, true, true, true);
		this.tipsInitializer = tipsInitializer;
		counts = UserInfoPrefs.getMaterialCount(context);
		
	}

	@Override
	public String getItem(int position) {
		return titles.get(position);
	}

	/**
	 * Both lists are kept by reference; passing isNotify false lets the caller refresh later.
	 */
	public void setData(ArrayList<String> titles, ArrayList<Object> imageUrls, boolean isNotify) { 
		this.titles = titles;
		this.icons = imageUrls;
		if (isNotify) {
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return titles == null ? 0 : titles.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if("tips".equals(titles.get(position))){
			TipsHolder tipsHolder = null;
			// At position 0 the tips row is always inflated anew and initialized, so initView runs
			// on every bind there.
			if (convertView == null || position == 0) {
				tipsHolder = new TipsHolder();
				convertView = inflater.inflate(
						R.layout.fragment_vs_contest_new_tips_item, null);
				ViewFlipper home_advFlipper = (ViewFlipper) convertView.findViewById(R.id.home_advFlipper);
				LinearLayout home_advInd = (LinearLayout) convertView.findViewById(R.id.adv_ind);
				tipsInitializer.initView(convertView);
			}
		}
		else{
			ViewHolder holder = null;
			// The tips row sets no tag, so this check stops a recycled tips view from being cast
			// to ViewHolder.
			if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.material_store_list_item, parent, false);
				holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.rl_material_category_item_root);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_name_material_item);
				holder.countView = (TextView) convertView.findViewById(R.id.tv_count_material_item);
				holder.coverView = (ImageView) convertView.findViewById(R.id.iv_cover_material_item); 
				holder.markerView = (ImageView) convertView.findViewById(R.id.master_marker);
				LinearLayout adChoiceContainer = (LinearLayout) convertView.findViewById(R.id.ad_choices);
				RelativeLayout adProgressBtn = (RelativeLayout) convertView.findViewById( R.id.fl_ad_progressbtn_material_item);
				TextView adInstallBtn = (TextView)convertView.findViewById( R.id.btn_fb_install);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Rows titled "ad" are inflated but none of their views are bound here.
			if (!"ad".equals(titles.get(position))) {

				 holder.nameView.setText(titles.get(position)); 
				 
				 // The position stored on the root layout is there for code that reads this tag.
				 holder.rootLayout.setTag(position);
				 holder.rootLayout.setBackgroundResource(R.color.white);

				holder.coverView.setBackgroundResource((Integer)icons.get(position));

				// Categories are found by matching the title against localized string resources,
				// so titles must come from those same resources in the current locale. A title
				// that matches none leaves the count and marker as the reused row had them.
				if (titles.get(position).equals(context.getString(R.string.material_category_theme))) {
					// For example, themeVerCode 5 against a stored 4 shows the marker, and equal
					// codes hide it.
					if (MaterialUpdateControl.themeVerCode > UserInfoPrefs.getThemeVerCode(context)) {
						holder.markerView.setVisibility(View.VISIBLE);
					} else {
						holder.markerView.setVisibility(View.GONE);
					}
					holder.countView.setVisibility(View.VISIBLE);
					holder.countView.setText(counts[0]);
				} else if (titles.get(position).equals(context.getString(R.string.toolbox_music))) {
					if (MaterialUpdateControl.musicVerCode > UserInfoPrefs.getMusicVerCode(context)) {
						holder.markerView.setVisibility(View.VISIBLE);
					} else {
						holder.markerView.setVisibility(View.GONE);
					}
					holder.countView.setVisibility(View.VISIBLE);
					holder.countView.setText(counts[1]);
				} else if (titles.get(position).equals(context.getString(R.string.editor_fx))) {
					if (MaterialUpdateControl.fxVerCode > UserInfoPrefs.getFxVerCode(context)) {
						holder.markerView.setVisibility(View.VISIBLE);
					} else {
						holder.markerView.setVisibility(View.GONE);
					}
					holder.countView.setVisibility(View.VISIBLE);
					holder.countView.setText(counts[2]);
				} else if (titles.get(position).equals(context.getString(R.string.config_text_toolbox_effect))) {
					if (MaterialUpdateControl.subtitleVerCode > UserInfoPrefs.getSubtitleVerCode(context)) {
						holder.markerView.setVisibility(View.VISIBLE);
					} else {
						holder.markerView.setVisibility(View.GONE);
					}
					holder.countView.setVisibility(View.VISIBLE);
					holder.countView.setText(counts[3]);
				} else if (titles.get(position).equals(context.getString(R.string.material_category_sticker))) {
					if (MaterialUpdateControl.stickerVerCode > UserInfoPrefs.getStickerVerCode(context)) {
						holder.markerView.setVisibility(View.VISIBLE);
					} else {
						holder.markerView.setVisibility(View.GONE);
					}
					holder.countView.setVisibility(View.VISIBLE);
					SharedPreferences pref = VideoEditorApplication.getInstance().getSharedPreferences("material_update_info",
							Context.MODE_PRIVATE);
					// The sticker count comes from the "material_update_info" preferences instead
					// of counts, and is 100 when "stickerCount" was never stored.
					int stickerCount = pref.getInt("stickerCount", 100);
					holder.countView.setText(stickerCount+"");

				} else if (titles.get(position).equals(context.getString(R.string.material_category_audio))) {
					if (MaterialUpdateControl.soundVerCode > UserInfoPrefs.getSoundVerCode(context)) {
						holder.markerView.setVisibility(View.VISIBLE);
					} else {
						holder.markerView.setVisibility(View.GONE);
					}
					holder.countView.setVisibility(View.VISIBLE);
					holder.countView.setText(counts[4]);
				} else if (titles.get(position).equals(context.getString(R.string.material_category_font))) {
					
					// The font and GIF branches don't set the marker's visibility.
					holder.countView.setVisibility(View.VISIBLE);
					holder.countView.setText(counts[5]);
				} else if (titles.get(position).equals(context.getString(R.string.config_text_toolbox_gip))) {
					holder.countView.setVisibility(View.VISIBLE);
					// The GIF category always shows a fixed count of 999.
					holder.countView.setText("999");
				}
				
				
			}

		}
		return convertView;
	}

	/**
	 * Caches the category row's views, which are attached through the row's tag.
	 */
	private class ViewHolder {
		public RelativeLayout rootLayout;
		public TextView nameView;
		public TextView countView;
		public ImageView coverView;
		public ImageView markerView;
	}
	
	public class TipsHolder{
		
	}
	
}
