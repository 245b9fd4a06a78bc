/*
 * Shows a settings screen with two radio rows, automatic language and English, and records the
 * user's choice. onCreate calls init to bind the toolbar and list view, then setupLanguageList
 * builds one map per row with "text" and "check" keys and marks the row at the stored index.
 * Clicking an unchecked row marks it alone as checked and saves its index through LocaleWrapper
 * with a restart flag. For a non-zero index it also saves the current system locale, then finishes
 * the screen and sends the "SETTING_LANGUAGE_BROADER" broadcast. The adapter and the activity hold
 * the same list, so edits to the maps show up after notifyDataSetChanged.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dravelor.recorder.editor.R;
import locale.LocaleWrapper;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Lets the user choose between the automatic language and English. The choice is stored by index
 * through LocaleWrapper and announced with a broadcast.
 */
public class SettingLanguageActivity extends BaseActivity {

	private ListView listView;
	private Toolbar toolbar;
	private Context context;

	/**
	 * Draws each row from its map: "text" fills the label, and the radio image is enabled only
	 * when "check" is exactly "true", so "" and "false" both show as unselected.
	 */
	public class LanguageAdapter extends BaseAdapter {
		private final Context context;
		private List<HashMap<String, String>> items;

		public LanguageAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Map<String, String> getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Keeps the caller's list itself rather than a copy, and must be called before the adapter
		 * is attached, because getCount reads this list directly.
		 */
		public void setItems(List<HashMap<String, String>> items) {
			this.items = items;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.setting_editor_item, null);

			TextView tx_st_item = (TextView) convertView
					.findViewById(R.id.tx_st_item);
			ImageView img_st_item = (ImageView) convertView
					.findViewById(R.id.img_st_item);

			Map<String, String> item = getItem(position);
			tx_st_item.setText(item.get("text"));

			if ("true".equals(item.get("check"))) {
				img_st_item.setImageResource(R.drawable.radio_enable);
			} else {
				img_st_item.setImageResource(R.drawable.radio_disable);
			}

			return convertView;
		}
	}

	private List<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
	LanguageAdapter adapter;

	/**
	 * Saves the system locale as language_country, so language "en" with country "US" is stored as
	 * "en_US" under SETTING_LANGUAGE_DEFAULT.
	 */
	private void saveDefaultLanguage() {
		String country = Locale.getDefault().getCountry();
		String language = Locale.getDefault().getLanguage();
		WindowHelper.putString(context, "SETTING_LANGUAGE_DEFAULT", language + "_"
				+ country);
	}

	/**
	 * Must run after init because it uses listView. Rows are added in a fixed order, so position 0
	 * is automatic and 1 is English, matching the index LocaleWrapper stores.
	 */
	public void setupLanguageList() {
		String[] languageList = new String[] {
				getResources().getString(R.string.setting_language_auto),
				getResources().getString(R.string.setting_language_english)
				};

		for (int i = 0; i < languageList.length; i++) {
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("text", String.valueOf(languageList[i]));
			// Every row starts unselected; the stored index is marked at the end of this method.
			item.put("check", "");
			items.add(item);
		}

		adapter = new LanguageAdapter(context);
		adapter.setItems(items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map<String, String> item = adapter.getItem(position);
				// Clicking the row that is already checked returns at once, so nothing is saved
				// and the screen stays open.
				if ("true".equalsIgnoreCase(item.get("check"))) {
					// 重复点击
					return;
				}

				// Leaves exactly one row with "check" set to "true" and all others "false".
				for (int i = 0; i < items.size(); i++) {
					HashMap<String, String> item2 = (HashMap<String, String>) adapter.getItem(i);
					if (position == i) {
						item2.put("check", "true");
					} else {
						item2.put("check", "false");
					}
				}
				adapter.notifyDataSetChanged();
				LocaleWrapper.saveLanguageIndex(context, position);
				LocaleWrapper.setRestartFlag(context, true);
				// Index 0 (automatic) skips this step; any other index saves the system locale in
				// effect at the moment of the click.
				if (0 != position) {
					saveDefaultLanguage();
				}
				((Activity) context).finish();

				// finish() only schedules the close, so the broadcast is still sent from this
				// handler.
				Intent intent = new Intent("SETTING_LANGUAGE_BROADER");
				sendBroadcast(intent);
			}
		});
		// The stored index is used as a row position as is, so it must be 0 or 1 for getItem to
		// find a row.
		int index = LocaleWrapper.getLanguageIndex(context);
		HashMap<String, String> item = (HashMap<String, String>) adapter.getItem(index);
		item.put("check", "true");
		//图片显示刷新
		adapter.notifyDataSetChanged();
	}

	/**
	 * Must run before setupLanguageList, which needs listView to be bound.
	 */
	public void init() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getResources().getText(R.string.setting));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationIcon(R.drawable.ic_back_white);
		listView = (ListView) findViewById(R.id.st_editor_listview);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_language_activity);

		context = this;
		init();
		setupLanguageList();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId_ = item.getItemId();
		// The toolbar's up arrow is handled the same as Back, which closes the screen without
		// saving.
		if (itemId_ == android.R.id.home) {
			onBackPressed();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

}
