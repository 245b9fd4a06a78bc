/*
 * Lists the output-path choices from the set_path_list array as radio rows and stores the chosen
 * position under "output_path_type" in the application's preferences. When sd2Writable is false,
 * only the first entry is listed and row 0 is forced to checked. Each row map carries "text",
 * "check" and "ispress"; an "ispress" value of "false" greys the row out and ignores clicks on it.
 * A click on an enabled row checks it alone, commits the index, and asks the application to run
 * initSdCardPaths, while the screen stays open.
 */
package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.content.SharedPreferences;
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
import com.obsavel.videoeditor.VideoEditorApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingPathActivity extends BaseActivity {

	private ListView listView;
	private Toolbar toolbar;
	private Context context;
	/**
	 * Holds the last accepted row position; it is written to preferences on each accepted click
	 * and starts at 0.
	 */
	private int selectedIndex;

	/**
	 * Works like the language adapter, but also reads "ispress" to show a row as disabled.
	 */
	public class PathAdapter extends BaseAdapter {
		private final Context context;
		private List<HashMap<String, String>> items;

		public PathAdapter(Context context) {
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

		public void setItems(List<HashMap<String, String>> items) {
			this.items = items;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = LayoutInflater.from(context).inflate(R.layout.setting_editor_item, null);

			TextView tx_st_item = (TextView) convertView.findViewById(R.id.tx_st_item);
			ImageView img_st_item = (ImageView) convertView.findViewById(R.id.img_st_item);

			Map<String, String> item = getItem(position);
			tx_st_item.setText(item.get("text"));
			// Visibility is set before the "ispress" check because that check may change it to
			// GONE for the same row.
			img_st_item.setVisibility(View.VISIBLE);
			if ("true".equals(item.get("check"))) {
				img_st_item.setImageResource(R.drawable.radio_enable);
			} else {
				img_st_item.setImageResource(R.drawable.radio_disable);
			}
			if ("false".equals(item.get("ispress"))) {
				// 不可选则
				tx_st_item.setTextColor(0XFF888888);
				img_st_item.setVisibility(View.GONE);
			}

			return convertView;
		}
	}

	private List<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
	PathAdapter adapter;

	public void setupPathList() {
		String[] pathList = context.getResources().getStringArray(R.array.set_path_list);
		int length = pathList.length;
		// Without a writable second card the list keeps only the first path, so a two-entry array
		// gives a single row.
		if (!VideoEditorApplication.sd2Writable)
			length = 1;

		items.clear();
		for (int i = 0; i < length; i++) {
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("text", String.valueOf(pathList[i]));
			item.put("check", "");
			item.put("ispress", "");
			items.add(item);
		}

		adapter = new PathAdapter(context);
		adapter.setItems(items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				for (int i = 0; i < items.size(); i++) {
					HashMap<String, String> item2 = (HashMap<String, String>) adapter.getItem(i);
					if (position == i) {
						// A click on a disabled row returns here, before anything is refreshed or
						// saved.
						if ("false".equals(item2.get("ispress"))) {
							return;
						}
						item2.put("check", "true");
						selectedIndex = position;
					} else {
						item2.put("check", "false");
					}
				}

				adapter.notifyDataSetChanged();
				SharedPreferences prefs = VideoEditorApplication.getPreferences();
				// commit() writes synchronously, so the new index is stored before initSdCardPaths
				// is called on the next line.
				prefs.edit().putInt("output_path_type", selectedIndex).commit();
				VideoEditorApplication.getInstance().initSdCardPaths();
			}
		});

		SharedPreferences prefs = VideoEditorApplication.getPreferences();
		int pathSelectedIndex = prefs.getInt("output_path_type", 0);
		// The stored index may point past the shortened list
		if (pathSelectedIndex < 0 || pathSelectedIndex >= adapter.getCount()) {
			// For example, a stored index of 1 with a single listed row fails 1 < 1 and falls back
			// to row 0.
			pathSelectedIndex = 0;
		}

		HashMap<String, String> item = (HashMap<String, String>) adapter.getItem(pathSelectedIndex);
		item.put("check", "true");
		// When the second card is not writable, row 0 ends up checked no matter what index was
		// stored.
		if (!VideoEditorApplication.sd2Writable) {
			if (adapter.getCount() > 1) {
				item = (HashMap<String, String>) adapter.getItem(1);
				item.put("ispress", "false");// 设置为不可点击
				item.put("check", "");
			}
			item = (HashMap<String, String>) adapter.getItem(0);
			item.put("check", "true");
		}
		// 图片显示刷新
		adapter.notifyDataSetChanged();
	}

	/**
	 * Must run before setupPathList, which uses listView.
	 */
	public void init() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getResources().getText(R.string.setting));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationIcon(R.drawable.ic_back_white);

		listView = (ListView) findViewById(R.id.st_path_listview);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_path_activity);
		context = this;
		init();
		setupPathList();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId_ = item.getItemId();
		// The up arrow goes through onBackPressed, which finishes the screen; the path has already
		// been saved on click.
		if (itemId_ == android.R.id.home) {
			onBackPressed();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

}
