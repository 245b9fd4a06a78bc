/*
 * Feeds a sticker grid from an array of string entries, sized from itemSize, and fills images for
 * two of its types. In recent mode an entry starting with "t0" loses that prefix and loads through
 * the "sticker_small_inner" loader key, while any other entry loads as a file with
 * "sticker_small". In add-sticker mode the first two cells show fixed camera and gallery images,
 * and later cells show user stickers with a delete badge. Deleting rewrites the comma-separated
 * list kept in the "emoji_preferences" file, then reloads it into items and redraws the grid.
 */
package com.obsavel.videoeditor.emoji;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.tool.Logger;

import app.media.cache.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class EmojiAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private String[] items = null;
	private ImageLoader imageLoader;
	private int itemType; // ==3 add sticker view, ==1 material view, ==2 recent
	int itemSize;

	public EmojiAdapter(Context context, int type, String[] data,
			ImageLoader imageLoader, int itemSize) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = imageLoader;
		this.itemSize = itemSize;
		items = data;
		itemType = type;
	}

	static class EmojiViewHolder {
		public FrameLayout frameLayout;
		public ImageView emojiImage;
		public ImageView deleteImage;
		public ImageView newImage;
		public ImageView adImage;
		public TextView adNameText;
	}

	/**
	 * Reads the stored sticker list and seeds it with two "fixed1" entries the first time; those
	 * two occupy the camera and gallery cells, so the result always has at least two elements.
	 * With onlyReturnValue false it also becomes the adapter's data and the grid redraws.
	 */
	private String[] loadUserStickers(boolean onlyReturnValue, boolean refresh) {
		SharedPreferences preferences = context.getSharedPreferences("emoji_preferences",
				0);
		String stickerString = preferences.getString("user_addsticker_emoji", "");
		if (TextUtils.isEmpty(stickerString)) {
			// String.split drops the trailing empty piece, so "fixed1,fixed1," splits into exactly
			// two entries.
			stickerString = "fixed1,fixed1,";
			preferences.edit().putString("user_addsticker_emoji", stickerString).commit();
		}
		String[] emojisArrayStrings = stickerString.split(",");
		// A stored value with fewer than two pieces, such as a single name, falls back to the two
		// placeholders.
		if (emojisArrayStrings.length < 2) {
			emojisArrayStrings = new String[] { "fixed1", "fixed1" };
		}

		if (!onlyReturnValue) {
			items = emojisArrayStrings;
			notifyDataSetChanged();
		}
		return emojisArrayStrings;
	}

	/**
	 * Drops every copy of the sticker from index 2 on, never touching the first two entries even
	 * if they match, then saves and reloads; e.g. "fixed1,fixed1,a.png,b.png," with "a.png"
	 * becomes "fixed1,fixed1,b.png,".
	 */
	public void removeUserSticker(String sticker) {
		SharedPreferences preferences = context.getSharedPreferences("emoji_preferences",
				0);
		String emojis = preferences.getString("user_addsticker_emoji", "");
		List<String> dataList = new ArrayList<>();
		String[] emojisArrayStrings = emojis.split(",");
		// An empty or one-piece stored value is rewritten as just the two placeholders.
		if (emojisArrayStrings.length < 2) {
			dataList.add("fixed1");
			dataList.add("fixed1");
		} else {
			for (int j = 0; j < emojisArrayStrings.length; j++) {
				String s = emojisArrayStrings[j];
				if (!(j >= 2 && s.equals(sticker))) {
					dataList.add(emojisArrayStrings[j]);
				}
			}
		}

		// Each entry gets a trailing comma, the same format loadUserStickers seeds and splits.
		StringBuilder removeString = new StringBuilder();
		for (String s : dataList) {
			removeString.append(s).append(",");
		}
		emojis = removeString.toString();
		preferences.edit().putString("user_addsticker_emoji", emojis).commit();
		loadUserStickers(false, true);
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int paramInt) {
		return items[paramInt];
	}

	@Override
	public long getItemId(int paramInt) {
		return paramInt;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		EmojiViewHolder EmojiViewHolder;
		if (convertView == null) {
			EmojiViewHolder = new EmojiViewHolder();
			convertView = inflater.inflate(R.layout.emoji_cell, null);

			EmojiViewHolder.frameLayout = ((FrameLayout) convertView.findViewById(R.id.fl_emoji_item));
			EmojiViewHolder.emojiImage = ((ImageView) convertView.findViewById(R.id.iv_emoji_item));
			EmojiViewHolder.deleteImage = ((ImageView) convertView.findViewById(R.id.iv_emoji_del));
			EmojiViewHolder.newImage = ((ImageView) convertView.findViewById(R.id.iv_new_emoji_item));
			EmojiViewHolder.adNameText = ((TextView) convertView.findViewById(R.id.tv_ad_name_emoji_item));
			EmojiViewHolder.adImage = ((ImageView) convertView.findViewById(R.id.iv_ad_emoji_item));
			// Cells are a fifth of itemSize square: with itemSize 1080 a cell is 216 px, the badge
			// 90 px with a 21 px margin, and the padding below 30 px; 720 gives 144, 60, 14 and
			// 20.
			convertView.setLayoutParams(new AbsListView.LayoutParams(itemSize / 5,
					itemSize / 5));

			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					itemSize / 12, itemSize / 12);
			layoutParams.setMargins(itemSize / 51, itemSize / 51, 0, 0);
			EmojiViewHolder.newImage.setLayoutParams(layoutParams);

			convertView.setTag(EmojiViewHolder);
		} else {
			EmojiViewHolder = (EmojiViewHolder) convertView.getTag();
		}

		// Reapplied on every bind, recycled or not, so a reused cell is reset before the type
		// branches below.
		EmojiViewHolder.emojiImage
				.setLayoutParams(new RelativeLayout.LayoutParams(itemSize / 5,
						itemSize / 5));

		EmojiViewHolder.emojiImage.setPadding(30 * itemSize / 1080,
				30 * itemSize / 1080, 30 * itemSize / 1080, 30 * itemSize / 1080);
		EmojiViewHolder.adNameText.setVisibility(View.GONE);
		EmojiViewHolder.adImage.setVisibility(View.GONE);

		// Positions 0 and 1 are the camera and gallery buttons, so only later add-sticker cells
		// get a delete badge.
		if (itemType == 3 && position > 1) {
			EmojiViewHolder.deleteImage.setVisibility(View.VISIBLE);
		} else {
			EmojiViewHolder.deleteImage.setVisibility(View.GONE);
		}

		if (itemType == 2) {
			// E.g. a stored "t0smile" is shown by loading "smile" with the inner key.
			if ("t0".equals(items[position].substring(0, 2))) {
				final String fileName = items[position].substring(2);
				imageLoader.displayImage(fileName, EmojiViewHolder.emojiImage,
						"sticker_small_inner");

			} else {
				final String fileName = items[position];
				imageLoader.displayImage(fileName, EmojiViewHolder.emojiImage,
						"sticker_small");

			}

		} else if (itemType == 3) {
			// add sticker view
			if (position == 0) {
				EmojiViewHolder.emojiImage
						.setImageResource(R.drawable.bg_btn_add_sticker_taking_picture_normal);
			} else if (position == 1) {
				EmojiViewHolder.emojiImage
						.setImageResource(R.drawable.bg_btn_add_sticker_select_photo_normal);
			} else {
				// user add sticker view
				final String fileName = items[position];
				EmojiViewHolder.newImage.setVisibility(View.GONE);
				imageLoader.displayImage(fileName, EmojiViewHolder.emojiImage,
						"sticker_small");

				// fileName is captured on each bind, so the badge removes the sticker this cell
				// shows now; the reload then shifts later stickers up one cell.
				EmojiViewHolder.deleteImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						removeUserSticker(fileName);
						Logger.info("deleteUserSticker", "delete sticker!");
					}
				});
			}
		}
		return convertView;
	}
}
