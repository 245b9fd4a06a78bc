/*
 * Shows a list of music tags, loaded either from JSON cached in user preferences or by posting a
 * request on a background thread. When the request succeeds, the thread stores the reply in
 * responseJson and posts a message code to a main-thread Handler. The Handler parses that JSON
 * with Gson into the tag adapter, or shows the no-data layout and a network toast. Swipe refresh
 * and the reload button run the same request again. Picking music in the settings dialog, or a
 * child screen returning result code 1, passes that result back to the caller and finishes this
 * screen.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.dravelor.recorder.editor.R;
import com.obsavel.VsCommunity.Api.VSCommunityUtils;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.control.ApiClient;
import com.obsavel.videoeditor.control.MaterialUpdateControl;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.MaterialMusicTagResult;
import com.obsavel.videoeditor.gsonentity.MusicAllTag;
import com.obsavel.videoeditor.tool.CustomProgressDialog;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.superlistviewandgridview.SuperListview;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.util.ArrayList;
import java.util.List;

import app.editor.adapter.MaterialMusicAdapter;
import app.editor.adapter.MusicTagAdapter;
import app.prefs2.UserInfoPrefs;
import app.util.MusicSettingDialog;
import app.util.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;
import android.widget.Toast;

/**
 * 选择二级标签，分类下的音乐
 * 
 */

public class MaterialMusicAllTagActivity extends BaseActivity implements
		View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, MaterialMusicAdapter.OnItemActionListener {
	/**
	 * Created in onCreate after initViews; shown before a first load or a reload, and hidden
	 * through dismissLoading.
	 */
	private CustomProgressDialog loadingDialog;

	private Activity activity;
	private Button reloadButton;
	private RelativeLayout noDataLayout;
	private MusicTagAdapter adapter;
	/**
	 * Raw tag-list JSON from the cache or from a successful reply; the request thread writes it
	 * and the handler reads it on the main thread.
	 */
	private String responseJson;
	/**
	 * Read from the launch extras with default 0 and passed to MusicTagAdapter.
	 */
	private int showAddIcon = 0;

	/**
	 * Runs on the main thread; the request thread sets responseJson before posting 10, so the
	 * field is already current when that case reads it.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Failure path, posted when the reply is null or empty, has a retCode other than 1, or
			// is not valid JSON; the toast appears every time.
			case 2:
				dismissLoading();
				if (listView != null) {
					listView.getSwipeToRefresh().setRefreshing(false);
				}
				// A reply kept from an earlier success, or a non-empty adapter, keeps the no-data
				// layout hidden so the current list stays visible.
				if (responseJson == null || "".equals(responseJson)) {
					if (null == adapter || adapter.getCount() == 0) {
						noDataLayout.setVisibility(View.VISIBLE);
					}else {
						noDataLayout.setVisibility(View.GONE);	
					}
				}else {
					noDataLayout.setVisibility(View.GONE);	
				}
				ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
				
				break;
			// Success path, reached from a fresh reply when requestMode is 0 or from the cached
			// string in loadData.
			case 10:
				dismissLoading();
				if (responseJson == null || "".equals(responseJson)) {
					if (null == adapter || adapter.getCount() == 0) {
						noDataLayout.setVisibility(View.VISIBLE);
						ToastUtil.showResText(R.string.network_bad);
					}
				}else {
					noDataLayout.setVisibility(View.GONE);	
					Gson gson = new Gson();
					MaterialMusicTagResult tagResult = gson.fromJson(responseJson,MaterialMusicTagResult.class);
					// This empty list is replaced on the next line by the list parsed from the
					// reply.
					musicTags = new ArrayList<MusicAllTag>();
					musicTags = tagResult.getMusicTaglist();
					pageLoaded = 1;
					// Clearing before adding keeps a refresh from appending the tags a second time
					// below those already shown.
					adapter.clearTags();
					adapter.addTags(musicTags,true);
					listView.hideMoreProgress();
					// Storing the current cache code lets loadData reuse the saved JSON next time
					// instead of requesting it again.
					UserInfoPrefs.setMusicTagCacheCode(activity,MaterialUpdateControl.materialCacheCode);
				}
				break;
			default:
				break;
			}
		}	
	};
	private List<MusicAllTag> musicTags;

	/**
	 * 页码
	 */
	private int pageLoaded;
	private Toolbar toolbar;
	private SuperListview listView;
	/**
	 * 第一次加载数据，还是刷新数据
	 */
	private int requestMode;
	/**
	 * From the launch extras, default false; passed to MusicTagAdapter.
	 */
	private boolean pushOpen;

	/**
	 * Skips dismissing when the activity is finishing or destroyed, because a handler message can
	 * arrive after the screen has started closing.
	 */
	private void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing() && activity != null 
				&& !activity.isFinishing()&& !VideoEditorApplication.isActivityDestroyed(activity)) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Offline, it returns without starting a thread; the no-data layout and toast appear only
	 * while the adapter is still empty.
	 */
	private void requestMusicTags() {
		if (!NetworkUtil.isNetworkAvailable(this)) {
			if (null == adapter || adapter.getCount() == 0) {
				noDataLayout.setVisibility(View.VISIBLE);
				if (listView != null) {
					listView.getSwipeToRefresh().setRefreshing(false);
				}
				ToastUtil.showResText(R.string.network_bad);
			}
			return;
		}
		// The network call runs off the main thread, and results reach the UI only through handler
		// messages.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Request body: app version name and code, language, package name and a
					// request id, posted as one JSON string.
					JSONObject objRoot = new JSONObject();
					objRoot.put("versionName", VideoEditorApplication.versionName);
					objRoot.put("versionCode", VideoEditorApplication.versionCode);
					objRoot.put("lang", VideoEditorApplication.locale);
					objRoot.put("pkgName", VideoEditorApplication.appPackageName);
					objRoot.put("requestId", VSCommunityUtils.getRequestID());
					String musicUrl = ApiClient
							.postRequest(
									"/musicClient/getMusicTagList.htm?",
									objRoot.toString());
					// A null or empty reply counts as a failure and posts 2.
					if (musicUrl == null || "".equals(musicUrl)) {
						Logger.error("MaterialMusicAllTagActivity", "获取失败,没有更新......");
						handler.sendEmptyMessage(2);
						return;
					}
					JSONObject json = null;
					try {
						json = new JSONObject(musicUrl);
						// Only retCode 1 is a success; responseJson is set before the message is
						// posted so the handler sees the new reply.
						if (json.getInt("retCode") == 1) {
							responseJson = musicUrl;
							// Every caller in this class sets requestMode to 0 first, so a
							// successful reply is cached in preferences and posted as 10.
							if (requestMode == 0) {
								UserInfoPrefs.setMusicAlltagList(activity,responseJson);
								handler.sendEmptyMessage(10);
							}else {
								handler.sendEmptyMessage(11);
							}
						}
						else {
							Logger.error("MaterialMusicAllTagActivity", "获取失败,没有更新......");
							handler.sendEmptyMessage(2);
							return;
						}						
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(2);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}).start();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_material_music_all_tag);
		activity = this;
		// Extras are optional; without them pushOpen stays false and showAddIcon stays 0.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			pushOpen = extras.getBoolean("pushOpen");
			showAddIcon = extras.getInt("is_show_add_icon", 0);
		}
		// initViews runs before loadData because loadData uses noDataLayout and the adapter;
		// loadingDialog is likewise created before loadData can show it.
		initViews();
		loadingDialog = CustomProgressDialog.createProgressDialog(this);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadData();
	}

	private void initViews() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getResources().getString(R.string.all_tags));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationIcon(R.drawable.ic_back_black);
		listView = findViewById(R.id.lv_music_list_material);
		// 自定义setRefreshListener
		listView.setRefreshListener(this);

		listView.setRefreshingColor(
				getResources().getColor(R.color.colorAccent),
				getResources().getColor(R.color.colorAccent),
				getResources().getColor(R.color.colorAccent),
				getResources().getColor(R.color.colorAccent));
		// 自定义loadMoreListener
		listView.setupMoreListener(null,1);
		listView.getList().setSelector(R.drawable.listview_select);

		noDataLayout = (RelativeLayout) findViewById(R.id.rl_nodata_material);
		reloadButton = (Button) findViewById(R.id.btn_reload_material_list);

		adapter = new MusicTagAdapter(this, pushOpen, showAddIcon);
		listView.setAdapter(adapter);

		reloadButton.setOnClickListener(this);
	}

	/**
	 * A cache hit needs the stored cache code to equal MaterialUpdateControl.materialCacheCode and
	 * a non-empty stored list; for example, stored code 3 against current code 4 forces a network
	 * request.
	 */
	private void loadData() {
		if (MaterialUpdateControl.materialCacheCode == UserInfoPrefs.getMusicTagCacheCode(activity)
				&& !UserInfoPrefs.getMusicAlltagList(activity).isEmpty()) {
			responseJson = UserInfoPrefs.getMusicAlltagList(activity);
			handler.sendEmptyMessage(10);
		} else {
			if (NetworkUtil.isNetworkAvailable(this)) {
				noDataLayout.setVisibility(View.GONE);
				// During onCreate the adapter is new and empty, so the dialog is shown and the
				// request starts.
				if (null == adapter || adapter.getCount() == 0) {
					loadingDialog.show();
					requestMode = 0;
					requestMusicTags();
				}
			} else {
				if (null == adapter || adapter.getCount() == 0) {
					noDataLayout.setVisibility(View.VISIBLE);
					ToastUtil.showResText(R.string.network_bad);
				}
			}		
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 from a child screen is forwarded with its Intent to this activity's
		// caller, closing this list as well.
		if (resultCode == 1) {
			setResult(1, data);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	public void onClick(View view) {
		switch (view.getId()) {
		// Reload sets requestMode to 0 so that a successful reply is cached and handled as message
		// 10.
		case R.id.btn_reload_material_list:
			if (NetworkUtil.isNetworkAvailable(this)) {
				loadingDialog.show();
				requestMode = 0;
				requestMusicTags();
			} else {
				ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
			}
			break;
		default:
			break;
		}

	}

	public void onDestroy() {
		super.onDestroy();
	}

	public boolean onOptionsItemSelected(MenuItem menuItem) {
		if (menuItem.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(menuItem);

	}

	public void onPause() {
		super.onPause();
		WindowHelper.clearCache(this);
	}

	public void onRefresh() {
		// Swipe refresh does not show the loading dialog; the refresh spinner is stopped by
		// message 2 on failure or right here when offline.
		if (NetworkUtil.isNetworkAvailable(this)) {
			requestMode = 0;
			requestMusicTags();
		}else {
			if (listView != null) {
				listView.getSwipeToRefresh().setRefreshing(false);
			}
			ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
		}
	}

	public void onResume() {
		super.onResume();
		WindowHelper.resetState(this);
	}

	public void onStart() {
		// Refreshes the rows whenever the screen becomes visible again, before calling
		// super.onStart.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		super.onStart();
	}

	@Override
	public void onPlayRequested(MaterialMusicAdapter materialAdapter, Material material) {
		
		// Choosing music in the dialog sets result code 1 with the dialog's Intent, the same code
		// onActivityResult forwards, and then closes this screen.
		new MusicSettingDialog(this,material,new MusicSettingDialog.ResultListener() {
									@Override
									public void onMusicSelected(Intent data) {
										setResult(1, data);
										finish();
										
									}
								},"").show();
	}
}
