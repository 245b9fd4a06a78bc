/*
 * Shows a paged grid of downloadable effect materials for one category, fetched from a server and
 * marked with their local download state. loadMaterials posts a JSON request on a background
 * thread and hands the reply to messageHandler on the main thread as code 10 (replace the list),
 * code 11 (append a page) or code 2 (failure). The handler adds the resource URL to each item's
 * image paths, clears the new flag for items already in the local store, caches the list and feeds
 * the adapter. The UI callbacks and the reply handling share startId, currentPage and loadMode,
 * and every fresh load resets startId to 0 and currentPage to 1 before calling loadMaterials.
 * Download callbacks arrive through the application-wide listener set in onResume and become
 * handler codes 3, 4 and 5, which update the grid's tagged views.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.control.ApiClient;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.MaterialResult;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.tool.CustomProgressDialog;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.superlistviewandgridview.SuperHeaderGridview;
import com.obsavel.videoeditor.view.ProgressPieView;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.io.File;
import java.util.ArrayList;

import app.editor.adapter.MaterialFxAdapter;
import ads.channel.MaterialAdChannel;
import app.database.EffectStore;
import app.download.DownloadListener2;
import app.download.MaterialCache;
import app.prefs2.UserInfoPrefs;
import listview.LoadMoreListener;
import app.util.DialogUtils;
import app.util.MusicPlayer;
import app.util.NetworkUtil;
import app.util.StringUtil;
import vip.ActivityUtils;

import org.json.JSONException;
import org.json.JSONObject;
import android.widget.Toast;

/**
 * One object serves as the refresh, load-more, item-click and download listener, so every data
 * path ends in messageHandler.
 */
public class MaterialFxActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, DownloadListener2, LoadMoreListener, AdapterView.OnItemClickListener {
	private Activity activity;
	private String responseJson;
	/**
	 * A Handler built with the no-argument constructor binds to the thread that creates the
	 * activity, which is the main thread, so its cases may touch views. Worker threads and
	 * download callbacks only post codes and bundles to it.
	 */
	private Handler messageHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);		
			switch (msg.what) {				
			// Code 2 is a failed load: it stops the dialog and swipe spinner, shows the empty
			// layout only when there is neither a stored reply nor an adapter row, and always
			// shows the network toast.
			case 2:
				dismissLoadingDialog();
				if(gridView != null) gridView.getSwipeToRefresh().setRefreshing(false);
				if(responseJson == null||"".equals(responseJson)){
					if(adapter == null || adapter.getCount() == 0){
						noDataLayout.setVisibility(View.VISIBLE);
					}else{
						noDataLayout.setVisibility(View.GONE);
					}
				}else{
					noDataLayout.setVisibility(View.GONE);
				}
				ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
				break;		
			// Code 3 comes from onDownloadFailed with the bean under "item", and switches the row
			// tagged "play" plus materialID to the pause icon.
			case 3:
				SiteInfoBean item = (SiteInfoBean) msg.getData().getSerializable(
						"item");
				if (item == null) {
					return;
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

				if (gridView != null) {
					ImageView iv_down_state = (ImageView) gridView.findViewWithTag("play" + item.materialID);
					if (iv_down_state != null) {
						iv_down_state.setVisibility(View.VISIBLE);
						iv_down_state.setImageResource(R.drawable.ic_store_pause);
					}
				}
				// Bytes still needed are fileSize minus downloadLength. For a 10,000,000-byte file
				// with 4,000,000 already fetched, 6,000,000 must be free, otherwise the
				// storage-full toast shows and the network check is skipped.
				if (MaterialCache.getSdFreeSize() < (item.fileSize - item.downloadLength)) {
					ToastUtil.showResTextWithGravity(R.string.download_sd_full_fail, -1, Toast.LENGTH_SHORT);
					return;
				}
				if (!NetworkUtil.isNetworkAvailable(MaterialFxActivity.this)) {
					ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
					return;
				}
				break;
			// Code 4 comes from onDownloadSuccess. Category type 0 shows the finish icon and any
			// other type shows the add icon.
			case 4:
				WindowHelper.logEvent(MaterialFxActivity.this, "DOWNLOAD_MATERIAL_AUDIO_SUCCESS");
				int materialID = msg.getData().getInt("materialID");

				if (gridView != null) {
					ImageView iv_down_state = (ImageView) gridView
							.findViewWithTag("play" + materialID);
					if (iv_down_state != null) {
						iv_down_state.setVisibility(View.VISIBLE);
						if(categoryType == 0){
							iv_down_state.setImageResource(R.drawable.ic_store_finish);
						} else {
							iv_down_state.setImageResource(R.drawable.ic_store_add);
						}
					}
				} else {
					Logger.error("MaterialFxActivity", "gv_album_list为空");
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				} else {
					Logger.error("MaterialFxActivity", "albumGridViewAdapter为空");
				}
				break;
			case 5:
				int materialID2 = msg.getData().getInt("materialID");
				int process = msg.getData().getInt("process");

				// The value arrives already divided by ten in onDownloadProgress and is capped at
				// 100 here. A value of 0 leaves the pie untouched.
				if (process > 100) {
					process = 100;
				}
				if (gridView != null) {
					if(process != 0){
						ProgressPieView iv_down_state = (ProgressPieView) gridView
								.findViewWithTag("process" + materialID2);
						if (iv_down_state != null) {
							iv_down_state.setProgress(process);
						}
					}
				}
				break;
			// Code 10 replaces the whole list. From loadMaterials, obj is the reply and arg1 is
			// the next start id. When obj is null (the broadcast path), the last stored
			// responseJson is parsed again and startId stays as it is.
			case 10:
				if (msg.obj != null) {
					responseJson = (String) msg.obj;
					startId = msg.arg1;
				}
				dismissLoadingDialog();
				// An empty reply returns early. The empty layout and toast appear only when the
				// grid has no rows, so a filled grid is left as it was.
				if(responseJson == null||"".equals(responseJson)){
					if(adapter == null || adapter.getCount() == 0){
						noDataLayout.setVisibility(View.VISIBLE);	
						ToastUtil.showResText(R.string.network_bad);
					}					
					return;
				}
				noDataLayout.setVisibility(View.GONE);
				Gson gson = new Gson();
				MaterialResult result = gson.fromJson(responseJson,MaterialResult.class);
				// The server returns relative icon and picture paths, and both get the resource
				// URL as a prefix.
				String baseUrl = result.getResource_url();
				materials = new ArrayList<Material>();
				materials = result.getMateriallist();
				for (int i = 0; i < materials.size(); i++) {
					materials.get(i).setMaterial_icon(baseUrl+materials.get(i).getMaterial_icon());
					materials.get(i).setMaterial_pic(baseUrl+materials.get(i).getMaterial_pic());
					// A material already stored in materialDb loses its new flag. onItemClick
					// inserts an item when its new badge is first tapped, so it is seen here on
					// later loads.
					if(materialDb.queryMaterial(materials.get(i).getId()) != null){
						materials.get(i).setIs_new(0);
					}
				}
				// The list is cached before the ad row goes in, so the saved list holds only real
				// materials.
				MaterialCache.saveMaterials(activity, materials);
				// 插广告
				if(!ActivityUtils.isVip(activity) && MaterialAdChannel.Companion.getInstance().isReady() && materials.size() >= 2){
					int position = 0;
					// The position is 1..size for up to three items and 1..4 beyond that. With 3
					// items, Math.random()*3 lies in 0..2.999, and truncating and adding one gives
					// 1, 2 or 3, so the ad is never first and at most lands at the end.
					if(materials.size() <= 3){
						position = (int)(Math.random() * materials.size()) + 1;
					} else {
						position = (int)(Math.random() * 4) + 1;
					}
					Material adItem = new Material();
					adItem.setAdType(1);
					materials.add(position, adItem);
				}
				// Every branch leaves the banner hidden. The show event is logged only when the
				// user has no subscription and the list is not empty.
				if (VideoEditorApplication.isLiteVersion()) {
					if (UserInfoPrefs.getGooglePlaySub(activity)) {
						bannerLayout.setVisibility(View.GONE);
					} else {						
						if(materials.size() <= 0) {
							bannerLayout.setVisibility(View.GONE);
						} else {
							WindowHelper.logEventWithParam(activity, "MATERIAL_BANNER_SHOW", "fx");
							bannerLayout.setVisibility(View.GONE);
						}
					}
				} else {
					if (UserInfoPrefs.getGooglePlaySub(activeContext)) {
						bannerLayout.setVisibility(View.GONE);
					} else {
						if(materials.size() <= 0) {
							bannerLayout.setVisibility(View.GONE);
						} else {
							WindowHelper.logEventWithParam(activity, "MATERIAL_BANNER_SHOW", "fx");
							bannerLayout.setVisibility(View.GONE);
						}
					}
				}				
				// currentPage goes back to 1 so that onLoadMore's page arithmetic starts again
				// against the replaced list.
				currentPage = 1;
				adapter.clearMaterials();
				adapter.setMaterials(materials,true);
				gridView.hideMoreProgress();
				break;
			// Code 11 appends a further page. Only loadMaterials sends it, and only after retCode
			// 1, so unlike code 10 there is no empty-reply check.
			case 11:
				if (msg.obj != null) {
					responseJson = (String) msg.obj;
					startId = msg.arg1;
				}
				dismissLoadingDialog();
				gson = new Gson();
				result = gson.fromJson(responseJson,MaterialResult.class);
				baseUrl = result.getResource_url();
				newMaterials = new ArrayList<Material>();
				newMaterials = result.getMateriallist();
				for (int i = 0; i < newMaterials.size(); i++) {
					newMaterials.get(i).setMaterial_icon(baseUrl+newMaterials.get(i).getMaterial_icon());
					newMaterials.get(i).setMaterial_pic(baseUrl+newMaterials.get(i).getMaterial_pic());
					if(materialDb.queryMaterial(newMaterials.get(i).getId()) != null){
						newMaterials.get(i).setIs_new(0);
					}
				}
				MaterialCache.saveMaterials(activity, newMaterials);
				// The page is added to both materials and the adapter so the two stay in step. Ad
				// rows are inserted only on the replace path.
				materials.addAll(newMaterials);
				adapter.addMaterials(newMaterials);
				gridView.hideMoreProgress();
				break;
			default:
				break;
			}
		}
	};	    
	private RelativeLayout noDataLayout;
	private Button reloadButton;
	private int categoryType;
	private String categoryTitle;
	private CustomProgressDialog loadingDialog;

	private SuperHeaderGridview gridView;
	private ArrayList<Material> materials;
	private ArrayList<Material> newMaterials;
	private MaterialFxAdapter adapter;
	private boolean pushOpen;	

	private MusicPlayer sessionManager;
	private int startId = 0;
	private int pageSize = 50;
	private int showAddIcon = 0;
	private int currentPage = 1;
	private EffectStore materialDb;

	private Toolbar toolbar;
	private int loadMode;
	private Dialog purchaseDialog;
	private RelativeLayout bannerLayout;
	private ImageView closeBannerButton;
	/**
	 * Dismissal is skipped once the activity is finishing or destroyed, so the handler never
	 * touches a dialog whose window is being torn down.
	 */
	private void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing() && activity != null) {
			if(activity.isFinishing() || VideoEditorApplication.isActivityDestroyed(activity)){
				return;
			}
			loadingDialog.dismiss();
		}
	}	
	/**
	 * 网络获取列表数据
	 *
	 * @param mode 刷新列表模式   0,直接刷新覆盖; 1,加载更多补充
	 */
	private void loadMaterials(final int mode) {
		// When offline with rows already shown, the method returns quietly. The empty state,
		// spinner stop and toast appear only for an empty grid.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			if (adapter == null || adapter.getCount() == 0) {
				noDataLayout.setVisibility(View.VISIBLE);
				if(gridView != null) gridView.getSwipeToRefresh().setRefreshing(false);
				ToastUtil.showResText(R.string.network_bad);
			}
			return;
		}
		// startId is copied into a final local before the thread starts, so the request uses the
		// value at call time even if a later refresh resets the field.
		final int requestStartId = startId;
		// Each call runs on its own thread. Results reach the UI only through messageHandler
		// codes.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject param = new JSONObject();
					param.put("versionName", VideoEditorApplication.versionName);
					param.put("versionCode", VideoEditorApplication.versionCode);
					param.put("lang", VideoEditorApplication.locale);
					param.put("typeId", categoryType);
					param.put("startId", requestStartId);
					param.put("actionId", "/fxClient/getFxs.htm?");
					param.put("materialType", "10");
					param.put("requestId", StringUtil.generateUniqueId());
					param.put("osType",1);
					param.put("pkgName", VideoEditorApplication.appPackageName);
					String result_json = ApiClient.postRequest("/fxClient/getFxs.htm?", param.toString());
					// A null or empty body from ApiClient counts as failure and becomes code 2.
					if (result_json == null || "".equals(result_json)) {
						Logger.error("MaterialFxActivity", "获取失败,没有更新......");
						messageHandler.sendEmptyMessage(2);
					} else {
						try {
							JSONObject result_obj = new JSONObject(result_json);
							// An interface_url field in the reply overwrites an application-wide
							// static. An empty value sets hasInterfaceUrl to false.
							if(result_obj.has("interface_url")){
								VideoEditorApplication.interfaceUrl = result_obj.getString("interface_url");
								if("".equals(VideoEditorApplication.interfaceUrl)){
									VideoEditorApplication.hasInterfaceUrl = false;
								}else{
									VideoEditorApplication.hasInterfaceUrl = true;
								}
							}
							// nextStartId is read before retCode is checked. The next request
							// starts from it once the reply is applied.
							int nextStartId = result_obj.getInt("nextStartId");
							if (result_obj.getInt("retCode") == 1) {
								// The branch follows the mode this request was made with.
								if (mode == 0) {
									messageHandler.obtainMessage(10, nextStartId, 0, result_json).sendToTarget();
								} else {
									messageHandler.obtainMessage(11, nextStartId, 0, result_json).sendToTarget();
								}
							} else {
								Logger.error("MaterialFxActivity", "获取失败,没有更新......");
								messageHandler.sendEmptyMessage(2);
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
							messageHandler.sendEmptyMessage(2);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					messageHandler.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(categoryTitle);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationIcon(R.drawable.ic_back_black);
		gridView = (SuperHeaderGridview) findViewById(R.id.lv_fx_list_material);
		gridView.setRefreshListener(this);
		gridView.setRefreshingColor(
				getResources().getColor(R.color.colorAccent),
				getResources().getColor(R.color.colorAccent),
				getResources().getColor(R.color.colorAccent),
				getResources().getColor(R.color.colorAccent));
		gridView.setupMoreListener(this, 1);
		gridView.getList().setSelector(R.drawable.listview_select);
		noDataLayout = (RelativeLayout) findViewById(R.id.rl_nodata_material);
		reloadButton = (Button) findViewById(R.id.btn_reload_material_list);
		// The store must exist before the adapter, which receives it, and before any reply, since
		// the handler queries it.
		materialDb=new EffectStore(this);
		adapter = new MaterialFxAdapter(activity,pushOpen,showAddIcon,materialDb);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		reloadButton.setOnClickListener(this);
	}	

	/**
	 * Loads only when the grid is empty, so a filled grid is not reloaded. The call needs
	 * loadingDialog, noDataLayout and adapter to be set already.
	 */
	private void refreshData() {
		if(NetworkUtil.isNetworkAvailable(this)){
			noDataLayout.setVisibility(View.GONE);
			if (adapter == null || adapter.getCount() == 0) {
				startId = 0;
				currentPage = 1;
				loadingDialog.show();
				loadMode = 0;
				loadMaterials(loadMode);
			}	
		}else{
			if (adapter == null || adapter.getCount() == 0) {
				noDataLayout.setVisibility(View.VISIBLE);
				ToastUtil.showResText(R.string.network_bad);
			}	
		}
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_material_fx);
		activity = this;

		// Without extras, categoryType and showAddIcon stay 0 and categoryTitle stays null.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			pushOpen = bundle.getBoolean("pushOpen");
			categoryType = bundle.getInt("category_type");
			categoryTitle = bundle.getString("categoryTitle", "");	
			showAddIcon = bundle.getInt("is_show_add_icon",0);								
		}
		// Views come first and the dialog second, because refreshData uses both. bannerLayout is
		// assigned later in initBannerViews, which is still in time: the reply is handled on a
		// later pass of the main looper, after onCreate returns.
		initViews();
		loadingDialog = CustomProgressDialog.createProgressDialog(this);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		refreshData();
		initBannerViews();
		sessionManager = MusicPlayer.getInstance();
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh resets paging and replaces the list. It shows no loading dialog because
		// the swipe spinner already shows progress.
		if (NetworkUtil.isNetworkAvailable(this)) {
			currentPage = 1;
			startId = 0;
			loadMode = 0;
			loadMaterials(loadMode);
		}else{
			if(gridView != null) gridView.getSwipeToRefresh().setRefreshing(false);
			ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onLoadMore(int firstVisibleItem, int visibleItemCount,int totalItemCount) {
		// With pageSize 50 and currentPage 1, loading fires once firstVisibleItem reaches 50
		// (50/50 = 1 ≥ 1). After the increment to 2, the next load waits until 100. Any earlier
		// scroll just hides the progress footer.
		if((firstVisibleItem / pageSize) >= currentPage){
			if (NetworkUtil.isNetworkAvailable(activity)){
				currentPage ++;				
				gridView.showMoreProgress();
				loadMode = 1;
				loadMaterials(loadMode);
			}else{
				ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
				gridView.hideMoreProgress();
			}
		} else {			
			gridView.hideMoreProgress();
		}
	}
	
	private void startSubscription(String productId) {
	}
	
	private void showPurchaseDialog() {
		WindowHelper.logEventWithParam(activity, "PURCHASE_SHOW_INITIATE_WINDOW", "material_banner");
		// The purchase dialog is created once and reused on later clicks.
		if(purchaseDialog==null){
			purchaseDialog=DialogUtils.showGoogleConnFailDialog(activity, true,null, null,null);
		}
		purchaseDialog.show();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Ignores clicks beyond the adapter's rows or on a null item.
		if(adapter == null || position >= adapter.getCount()) return;

		Material item = adapter.getItem(position);
		if(item == null) return;
		
		ImageView iv_is_new = (ImageView) gridView
				.findViewWithTag("new_material" + item.getId());
		// Whether an item is new is read from its badge's visibility, not from the item field.
		// Only a visible badge leads to the database insert that marks the item as seen.
		boolean wasNew = iv_is_new != null && iv_is_new.getVisibility() == View.VISIBLE;
		if (iv_is_new != null) {
			iv_is_new.setVisibility(View.GONE);
		}
		
		if(wasNew) {
			materialDb.insertMaterial(item);
			item.setIs_new(0);
			adapter.notifyDataSetChanged();
		}
		Intent intent = new Intent(activity,ThemeVideoPriviewDialogActivity.class);
		intent.putExtra("material", item);
		intent.putExtra("is_show_add_icon",showAddIcon);
		// The preview is opened with request code 10. onActivityResult looks only at the result
		// code.
		startActivityForResult(intent, 10);
	}

	@Override
	public synchronized void onDownloadFailed(Exception e, String msg, Object object) {
		Logger.error("MaterialFxActivity", "updateProcess(Exception e, String msg,Object object)");
		Logger.error("MaterialFxActivity", "msg为" + msg);
		SiteInfoBean bean = (SiteInfoBean) object;
		if (bean == null) {
			return;
		}
		Logger.error("MaterialFxActivity", "bean.materialID为" + bean.materialID);
		Logger.error("MaterialFxActivity", "bean.state为" + bean.state);
		bean.state = 6;
		Bundle data = new Bundle();
		data.putString("msg", msg);
		data.putSerializable("item", bean);
		Message msgObj = Message.obtain();
		msgObj.setData(data);
		msgObj.what = 3;
		messageHandler.sendMessage(msgObj);
	}

	@Override
	public void onDownloadSuccess(Object object) {
		SiteInfoBean bean = (SiteInfoBean) object;
		Logger.info("MaterialFxActivity", "materialID" + bean.materialID);
		Logger.info("MaterialFxActivity", "bean.sFileName" + bean.sFileName);
		Logger.info("MaterialFxActivity", "bean.sFilePath" + bean.sFilePath);
		Logger.info("MaterialFxActivity", "bean.materialOldVerCode" + bean.materialOldVerCode);
		Logger.info("MaterialFxActivity", "bean.materialVerCode" + bean.materialVerCode);
		Logger.info("MaterialFxActivity", "bean.fileSize" + bean.fileSize);
		Logger.info("MaterialFxActivity", "filePath" + bean.sFilePath + File.separator	+ bean.sFileName);

		String zipName = bean.sFileName;
		String zipPath = bean.sFilePath;

		String filePath = zipPath + File.separator + zipName;

		Logger.info("MaterialFxActivity", "filePath" + filePath);
		Logger.info("MaterialFxActivity", "zipPath" + zipPath);
		Logger.info("MaterialFxActivity", "zipName" + zipName);
		Logger.info("MaterialFxActivity", "解压完成状态");
		// downloadLength is reset to 0 now that the file is complete.
		bean.downloadLength = 0;
		Bundle data = new Bundle();
		// materialID is stored as a string in the bean. A non-numeric value would throw
		// NumberFormatException here.
		data.putInt("materialID", Integer.parseInt(bean.materialID));
		Message msgObj = Message.obtain();
		msgObj.setData(data);
		msgObj.what = 4;
		messageHandler.sendMessage(msgObj);
	}

	@Override
	public void onDownloadProgress(Object object) {
		SiteInfoBean bean = (SiteInfoBean) object;
		if (bean == null) {
			return;
		}
		// The raw progress is divided by ten, so a value of 550 is sent as 55. The handler caps
		// anything above 100.
		int progress = bean.getProgress() / 10;
		// obtainMessage sets the handler as the target, and getData creates the bundle on first
		// use.
		Message msgObj = messageHandler.obtainMessage();
		msgObj.getData().putInt("materialID",Integer.parseInt(bean.materialID));
		msgObj.getData().putInt("process", progress);
		msgObj.what = 5;
		messageHandler.sendMessage(msgObj);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only result code 10 is handled: the result intent is passed back to this screen's caller
		// and the screen closes, so the choice goes up the chain.
		switch (resultCode) {
		case 10:
			setResult(10, intent);
			finish();
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:{
				onBackPressed();
				return true;
			}
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.btn_reload_material_list:
			if (NetworkUtil.isNetworkAvailable(this)) {
				currentPage = 1;
				loadingDialog.show();
				startId = 0;
				loadMode = 0;
				loadMaterials(loadMode);
			} else {
				ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();		
		// Each resume registers this screen as the application's single download listener.
		// onDestroy clears it only if it still points here, so a screen that has since taken over
		// keeps its registration.
		VideoEditorApplication.getInstance().downloadListener = this;		
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		WindowHelper.onPageStart(this);
	}
	
    @Override
    public void onPause() {
    	super.onPause();
    	WindowHelper.onPageEnd(this);
    }
	
	@Override
	public void onDestroy() {
		if (VideoEditorApplication.getInstance().downloadListener == this) {
			VideoEditorApplication.getInstance().downloadListener = null;
		}
		// The receiver is unregistered in a try block, so an unregister that throws is caught and
		// only logged.
		try {
			unregisterReceiver(adReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}		
		super.onDestroy();
		// The shared music player is released after the superclass teardown.
		sessionManager.release();
	}
	
	@Override
    public void onStart () {
    	super.onStart();
	    IntentFilter filter = new IntentFilter();
	    filter.addAction("ad_install_material");
	    filter.addAction("ad_up");
	    filter.addAction("ad_install_PRO");
	    registerReceiver(adReceiver, filter);
	}
	
	private BroadcastReceiver adReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Logger.debug("test", "Shareactity has reached ");
				// Only "ad_up" is handled. It sends code 10 with no obj, which rebuilds the list
				// from the last stored reply, and it hides the banner.
				if( intent.getAction().equals("ad_up")) {
					messageHandler.sendEmptyMessage(10);
					bannerLayout.setVisibility(View.GONE);
				}
			}
		};
	
	private void initBannerViews() {
		bannerLayout = (RelativeLayout) findViewById(R.id.rl_ad_banner_view);
		// Lite builds open the pro listing in the market. Other builds go to startSubscription
		// when the network is up and Google Play is installed, and show the purchase dialog
		// otherwise.
		bannerLayout.setOnClickListener(new View.OnClickListener() {						
			@Override
			public void onClick(View v) {
				WindowHelper.logEventWithParam(activity, "MATERIAL_BANNER_CLICK", "fx");
				if (VideoEditorApplication.isLiteVersion()) {
					VideoEditorApplication.openProInMarket( activity, "utm_source%3Dmaterial_banner");
				} else {
					if(NetworkUtil.isNetworkAvailable(activity) && VideoEditorApplication.isGooglePlayInstalled()) {
						WindowHelper.logEventWithParam(activity, "SUB_PAGE_SUBSCRIBE_MONTH_CLICK", "material_banner");
						startSubscription("masterrecorder.month.3");
					}else{
						showPurchaseDialog();
					}
				}
			}
		});
		/* 为右边关闭按钮添加监听*/
		closeBannerButton = (ImageView) findViewById(R.id.iv_right);
		closeBannerButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				WindowHelper.logEventWithParam(activity, "MATERIAL_BANNER_CLOSE", "fx");
				bannerLayout.setVisibility(View.GONE);
			}
		});
	}	
}
