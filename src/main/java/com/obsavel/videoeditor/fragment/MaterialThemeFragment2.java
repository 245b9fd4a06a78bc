/*
 * Shows a paged grid of downloadable theme materials from a server and reflects each item's
 * download progress in the grid. Showing the fragment and creating its view both call loadData,
 * which either parses cached JSON on a worker thread or calls requestThemes. The server answer
 * arrives in VideoShowActionApiCallBake. For the first page it stores and parses the JSON and
 * posts message 10; for later pages it posts 11, and that page is parsed and appended on the
 * handler. Download callbacks post messages 3, 4 and 5 to messageHandler, which finds item views
 * by the tags "play"+id and "process"+id. responseJson, materials, nextStartId, pageNo and
 * requestType are shared across these steps, so requestType must be set before each requestThemes
 * call.
 */
package com.obsavel.videoeditor.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.dravelor.recorder.editor.R;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.VsCommunity.Api.VSCommunityRequest;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.BaseFragment;
import com.obsavel.videoeditor.bean.ThemeRequestParam;
import com.obsavel.videoeditor.control.MaterialUpdateControl;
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

import ads.channel.MaterialAdChannel;
import app.database.DownloadHelper;
import app.download.DownloadListener2;
import app.download.MaterialCache;
import app.editor.adapter.MaterialThemeAdapter2;
import listview.LoadMoreListener;
import app.prefs2.UserInfoPrefs;
import app.util.DialogUtils;
import app.util.NetworkUtil;
import vip.ActivityUtils;

import org.json.JSONException;
import org.json.JSONObject;
import android.widget.Toast;

/**
 * 
 * 主题商店界面
 *
 */

@SuppressLint("ValidFragment")
public class MaterialThemeFragment2 extends BaseFragment implements 
		DownloadListener2, VSApiInterFace,View.OnClickListener,SwipeRefreshLayout.OnRefreshListener,LoadMoreListener, AdapterView.OnItemClickListener {
	/**
	 * Used for network checks and receiver registration; onCreateView fills it from the host
	 * activity, then the application instance, when the constructor did not supply it.
	 */
	private Context appContext;
	private Activity activity;
	/**
	 * Created on attach; for non-VIP users onDestroyView drops its pending messages and nulls it.
	 */
	public Handler uiHandler;
	/**
	 * Server cursor read from "nextStartId" in each response and sent as the start id of the next
	 * request; reset to 0 for a first-page load, and loadData uses the cache only while it is 0.
	 */
	private int nextStartId = 0;
	/**
	 * Holds only the page most recently appended by message 11.
	 */
	private ArrayList<Material> newMaterials;
	private MaterialThemeAdapter2 adapter;
	private SuperHeaderGridview gridView;
	private CustomProgressDialog progressDialog;
	/**
	 * Full list shown in the grid: parseResponse replaces it and message 11 appends to it.
	 */
	private ArrayList<Material> materials;
	private RelativeLayout noDataLayout;
	private Button reloadButton;
	/**
	 * loadData runs only once both this and visibleToUser are true, whichever of onCreateView or
	 * setUserVisibleHint comes second.
	 */
	private boolean viewCreated = false;
	private boolean visibleToUser = false;
	/**
	 * Raw JSON of the last first-page or next-page answer, read from prefs or the API callback;
	 * message 10 treats null or empty as having no data.
	 */
	private String responseJson;
	/**
	 * With pageSize, decides in onLoadMore whether another page may exist; message 10 resets it to
	 * 1.
	 */
	private int pageNo = 1;
	private int pageSize = 50;
	/**
	 * Stops setUserVisibleHint from starting a second load; cleared on attach and in onDestroyView
	 * so a new view can load again.
	 */
	private boolean loading;
	/**
	 * 请求的类型，为0是第一页请求，为1是第二次请求 (滑动到底部去取更多数据)
	 */
	private int requestType;
	/**
	 * Passed unchanged into the adapter.
	 */
	private boolean showBanner;
	private RelativeLayout adBannerLayout;
	private ImageView adCloseButton;
	/**
	 * Looked up by material id so items already recorded there lose their "new" mark.
	 */
	private DownloadHelper materialDb;
	/**
	 * Built once on first use and reused by later banner clicks.
	 */
	private Dialog purchaseDialog;

	/**
	 * Leaves appContext and activity null; onAttach, onCreateView and setUserVisibleHint fill them
	 * later.
	 */
	public MaterialThemeFragment2() {
	}

	/**
	 * Runs after loadData in onCreateView, so adBannerLayout is still null during that call;
	 * message 10 only touches it later, on the handler's looper.
	 */
	private void setupAdBanner(View view) {
		adBannerLayout = (RelativeLayout) view.findViewById(R.id.rl_ad_banner_view);
		adBannerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WindowHelper.reportEventWithValue(appContext,"MATERIAL_BANNER_CLICK", "theme");
				// On lite builds the click opens the paid edition's store page; otherwise it
				// starts a subscription when the network and store app are available, else shows
				// the purchase dialog.
				if (VideoEditorApplication.isLiteVersion()) {
					VideoEditorApplication.openProInMarket(getActivity(), "utm_source%3Dmaterial_banner");
				} else{
					if (NetworkUtil.isNetworkConnected(getActivity()) && VideoEditorApplication.isGooglePlayInstalled()) {
						WindowHelper.reportEventWithValue(getActivity(),"SUB_PAGE_SUBSCRIBE_MONTH_CLICK","material_banner");
						startSubscribe("masterrecorder.month.3");
					} else {
						showPurchaseDialog();
					}
				}
			}
		});

		adCloseButton = (ImageView) view.findViewById(R.id.iv_right);
		adCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				WindowHelper.reportEventWithValue(appContext,"MATERIAL_BANNER_SHOW", "theme");
				adBannerLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Must run before loadData, which reads adapter and noDataLayout; the grid reports
	 * pull-to-refresh and scroll-to-end back to this fragment.
	 */
	private void initGridView(LayoutInflater inflater, View view) {
		gridView = (SuperHeaderGridview) view
				.findViewById(R.id.lv_theme_list_material);
		gridView.setRefreshListener(this);
		gridView.setRefreshingColor(
				getResources().getColor(R.color.colorAccent),
				getResources().getColor(R.color.colorAccent),
				getResources().getColor(R.color.colorAccent),
				getResources().getColor(R.color.colorAccent)
		);
		gridView.setupMoreListener(this, 1);
		gridView.getList().setSelector(R.drawable.listview_select);
		adapter = new MaterialThemeAdapter2(inflater, appContext, gridView, showBanner,materialDb);
		gridView.setAdapter(adapter);
		noDataLayout = (RelativeLayout) view.findViewById(R.id.rl_nodata_material);
		reloadButton = (Button) view
				.findViewById(R.id.btn_reload_material_list);
		reloadButton.setOnClickListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Resets loading so a reattached fragment can load again on its next visible hint.
	 */
	@Override
	public void onAttach(Activity activity) {
		
		loading=false;
		this.appContext = this.activity;
		this.activity = activity;
		this.uiHandler = new Handler();
		super.onAttach(activity);
		// Created after super.onAttach so getActivity() returns the host.
		materialDb = new DownloadHelper(getActivity());
	}

	/**
	 * Called from both onCreateView and setUserVisibleHint; the guard means only the later of the
	 * two actually loads.
	 */
	private void loadData() {
		
		if (viewCreated && visibleToUser) {

		// The cached list is used only when the stored cache code matches materialThemeCacheCode, no later page
		// has been fetched and the cache is non-empty. It is parsed off the main thread and then
		// posted as message 10.
		if  (MaterialUpdateControl.materialThemeCacheCode==UserInfoPrefs.getThemeCacheCode(activity)&&nextStartId == 0&& !UserInfoPrefs.getThemeList(activity).isEmpty()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
				// Parsing happens here, off the main thread; the result reaches the views only
				// through the message below.
				responseJson=UserInfoPrefs.getThemeList(activity);
				parseResponse();
				
				Logger.info("MaterialThemeFragment",responseJson.toString());
				Message msg = new Message();
				msg.what = 10;//解析成功
				messageHandler.sendMessage(msg);
			}
		}).start(); 
		}else	if (NetworkUtil.isNetworkConnected(appContext)) {
			noDataLayout.setVisibility(View.GONE);
			//没有缓存数据,立即请求网络数据
			if (adapter == null || adapter.getCount() == 0) {
				nextStartId=0;
				// Closed by dismiss() when message 10 or 2 is handled, or when the callback gets
				// another action.
				progressDialog.show();
				pageNo = 1;
				requestType = 0;
				loading = true;
				requestThemes();
			}
		} else {
			
			// Offline, the placeholder and toast appear only when nothing is displayed, so stale
			// items stay visible.
			if (adapter == null||adapter.getCount() == 0) {
				noDataLayout.setVisibility(View.VISIBLE);
				ToastUtil.showResText(R.string.network_bad);
			}
			dismiss();
		}
		}
		
	}

	/**
	 * Sets viewCreated before loadData so that, if the fragment is already visible, the load
	 * happens here.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_material_theme, container,
				false);
		// The context comes from the constructor first, then the host activity, then the
		// application instance.
		if (appContext == null) {
			appContext = getActivity();
		}
		if (appContext == null) {
			appContext = VideoEditorApplication.getInstance();
		}
		initGridView(inflater, v);
		progressDialog = CustomProgressDialog.createProgressDialog(appContext);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		viewCreated = true;
		loadData();
		setupAdBanner(v);
		return v;
	}

    @Override
	public void onDestroyView() {
		// Clears the global listener only if this fragment still holds it, so a fragment that took
		// it over keeps it.
		if (VideoEditorApplication.getInstance().downloadListener == this) {
			VideoEditorApplication.getInstance().downloadListener = null;
		}
		// unregisterReceiver throws when the receiver is not registered, so the failure is caught
		// and only printed.
		try {
			appContext.unregisterReceiver(adReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
        super.onDestroyView();
		loading=false;
        // When ActivityUtils.isVip is true the method returns before the handlers are cleared.
        if (ActivityUtils.isVip(activity)) {
            return;
        }
		if (this.uiHandler != null) {
			this.uiHandler.removeCallbacksAndMessages(null);
			this.uiHandler = null;
		}
		// The download callbacks and API callback check for null before posting, so nulling it
		// stops further UI updates.
		if (this.messageHandler != null) {
			this.messageHandler.removeCallbacksAndMessages(null);
			this.messageHandler = null;
		}
	}

	private void showPurchaseDialog() {
		WindowHelper.reportEventWithValue(getActivity(),"PURCHASE_SHOW_INITIATE_WINDOW","material_banner");
		if (purchaseDialog == null) {
			purchaseDialog = DialogUtils.showGoogleConnFailDialog(getActivity(),
					true, null, null, null);
		}
		purchaseDialog.show();
	}

	private void startSubscribe(String product) {
	}

	@Override
	public void onPause() {
		super.onPause();
		WindowHelper.clearCache(activity);
	}

	/**
	 * While visible, takes back the global download listener, which another fragment may have
	 * claimed, and refreshes rows so progress made while paused shows.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (visibleToUser) {
			VideoEditorApplication.getInstance().downloadListener = this;
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}

		}
		WindowHelper.resetState(activity);
	}

	@Override
	public void onStart() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// Three actions are registered, but adReceiver acts only on "ad_up"; the receiver is
		// unregistered in onDestroyView.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ad_install_material");
		intentFilter.addAction("ad_up");
		intentFilter.addAction("ad_install_PRO");
		appContext.registerReceiver(adReceiver, intentFilter);
		super.onStart();
	}


	
	/**
	 * On "ad_up", message 10 rebuilds the grid from the current materials list and resets pageNo
	 * to 1; the banner is then hidden.
	 */
	private BroadcastReceiver adReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.debug("test", "Shareactity has reached ");
			
			String action = intent.getAction();
			
			if(action.equals("ad_up")){
				if (messageHandler != null) {
					messageHandler.sendEmptyMessage(10);
				}
				adBannerLayout.setVisibility(View.GONE);
			}
		}
	};
	


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Reload restarts from the first page, as onRefresh does, but also shows the progress
		// dialog.
		case R.id.btn_reload_material_list:
			if (NetworkUtil.isNetworkConnected(appContext)) {
				progressDialog.show();
				pageNo = 1;
				nextStartId=0;
				requestType = 0;
				requestThemes();
			} else {
				ToastUtil.showResTextWithGravity(
						R.string.network_bad,
						-1, Toast.LENGTH_SHORT);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * listView scoll to end
	 * 
	 * @param totalItemCount
	 * @param lastVisibleItem
	 */
	@Override
	public void onLoadMore(int totalItemCount, int lastVisibleItem, int visibleItemCount) {
		// Example with pageSize 50: 50 items on page 1 gives 50/50 = 1 >= 1, so page 2 is fetched;
		// 37 items gives 0 < 1, so the spinner is hidden and nothing is requested.
		if (totalItemCount / pageSize >= pageNo) {
			if (NetworkUtil.isNetworkConnected(appContext)) {
				// pageNo is raised before the request is sent; requestType 1 makes the callback
				// post message 11 so the page is appended.
				pageNo++;
				gridView.showMoreProgress();
				requestType = 1;
				requestThemes();
			} else {
				ToastUtil.showResTextWithGravity(
						R.string.network_bad,
						-1, Toast.LENGTH_SHORT);
				gridView.hideMoreProgress();
			}
		} else {
			gridView.hideMoreProgress();
		}
	}

	/**
	 * 请求主题商店数据
	 * 
	 */
	private void requestThemes() {
		// Offline, this always returns; it shows the placeholder and stops the refresh spinner
		// only when the grid is empty.
		if (!NetworkUtil.isNetworkConnected(appContext)) {
			//网络异常情况下，判断如果本地列表数据为空，则显示无数据提示
			if(adapter ==null||adapter.getCount() == 0){
				 noDataLayout.setVisibility(View.VISIBLE);
				if(gridView !=null){
					gridView.getSwipeToRefresh().setRefreshing(false);
				}

				ToastUtil.showResText(R.string.network_bad);
				dismiss();
			}
			return;
		}
		try {

			ThemeRequestParam bean = new ThemeRequestParam();
			// The cursor from the previous answer selects which page the server returns; 0 means
			// the first page.
			bean.setStartId(nextStartId);
			bean.setActionId("/themeClient/getThemes.htm");
			bean.setLang(VideoEditorApplication.locale);
			bean.setMaterialType("5,14");
			bean.setOsType("1");
			bean.setPkgName(VideoEditorApplication.appPackageName);
			bean.setVersionCode(""+VideoEditorApplication.versionCode);
			bean.setVersionName(VideoEditorApplication.versionName);
			bean.setIsClientVer(1);
			// Formatted as width*height, for example 1080*1920.
			bean.setScreenResolution(VideoEditorApplication.screenWidth+"*"+VideoEditorApplication.screenHeight);
			// The answer comes back asynchronously through VideoShowActionApiCallBake, with this
			// fragment as the callback.
			new VSCommunityRequest.Builder()
					.putParam(bean,getActivity(), this)
					.sendRequest();

		} catch (Exception e) {
			e.printStackTrace();
			dismiss();
		}
		// Each request also resets the ad channel's index and loads its next ad when the channel
		// is ready.
		if(MaterialAdChannel.Companion.getInstance().isReady()){
			MaterialAdChannel.Companion.getInstance().resetIndex();
			MaterialAdChannel.Companion.getInstance().loadNext(activity);
		}
	}

	/**
	 * Reads interface_url and nextStartId with JSONObject first. On a JSONException it posts
	 * message 2 and returns false. Otherwise Gson maps the same text to MaterialResult. Runs on
	 * the cache-loading thread or the callback's thread.
	 */
	private boolean parseResponse() {
		try {
			JSONObject jsonObject = new JSONObject(responseJson);
			if(jsonObject.has("interface_url")){
				String interfaceUrl=jsonObject.getString("interface_url");
				VideoEditorApplication.interfaceUrl = interfaceUrl;
				if(!TextUtils.isEmpty(interfaceUrl)){
					VideoEditorApplication.hasInterfaceUrl =true;
				}else{
					VideoEditorApplication.hasInterfaceUrl =false;
				}
			}
        	this.nextStartId = jsonObject.getInt("nextStartId");
		} catch (JSONException e) {
			e.printStackTrace();
			if (messageHandler != null) {
				messageHandler.sendEmptyMessage(2);
			}
			return false;
		}
		Gson gson = new Gson();
		MaterialResult materialResult = gson.fromJson(responseJson,
				MaterialResult.class);
		String resource_url = materialResult.getResource_url();
		materials = new ArrayList<Material>();
		materials = materialResult.getMateriallist();
		for (int i = 0; i < materials.size(); i++) {
			// Icon and picture paths in the answer are relative, so resource_url is prefixed to
			// each.
			materials.get(i).setMaterial_icon(resource_url+ materials.get(i).getMaterial_icon());
			materials.get(i).setMaterial_pic(resource_url + materials.get(i).getMaterial_pic());
			if(materialDb.findById( materials.get(i).getId())!= null){
				materials.get(i).setIs_new(0);
			}
		}
		// Saved before the ad placeholder is inserted, so the placeholder is not part of the saved
		// list.
		MaterialCache.saveMaterials(appContext, materials);
		// Needs at least two items. Example: size 2 gives p in {1, 2}; size 10 gives p in {1, 2,
		// 3}. p is never 0 and never above size, so add stays in range.
		if(!ActivityUtils.isVip(appContext)&&MaterialAdChannel.Companion.getInstance().isReady()&&materials.size()>=2){
			int p;
			if(materials.size()<=3){
				p= (int) (Math.random()*materials.size()) +1;
			}else {
				p= (int) (Math.random()*3) +1;
			}
			Material m = new Material();
			m.setAdType(1);
			materials.add(p,m);
		}
		return true;
	}
	
    /**
     * Bound to the looper of the thread that builds the fragment. Codes: 2 failure, 3 download
     * state, 4 download done, 5 progress, 10 first page ready, 11 next page ready.
     */
    @SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Sent by onDownloadFailed after it sets state 6; the item shows the pause icon.
			case 3:// 单个下载状态信息
				SiteInfoBean siteInfoBeanOnlyState = (SiteInfoBean) msg.getData()
						.getSerializable("item");
				if (siteInfoBeanOnlyState == null) {
					return;
				}
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
				if (gridView != null) {
					ImageView albumsetPaly = (ImageView) gridView
							.findViewWithTag("play"
									+ siteInfoBeanOnlyState.materialID);
					if (albumsetPaly != null) {
						albumsetPaly.setVisibility(View.VISIBLE);
						albumsetPaly
								.setImageResource(R.drawable.ic_store_pause);
					}
				}
				long sd_remain = MaterialCache.getSdFreeSize();
				// Remaining bytes are fileSize minus downloadLength; for example 5,000,000 and
				// 2,000,000 need 3,000,000 free bytes, or the storage-full toast is shown.
				if (sd_remain < siteInfoBeanOnlyState.fileSize
						- siteInfoBeanOnlyState.downloadLength) {
					ToastUtil
							.showResTextWithGravity(
									R.string.download_sd_full_fail, -1,
									Toast.LENGTH_SHORT);
					return;
				}
				
				if (!NetworkUtil
						.isNetworkConnected(appContext)) {
					ToastUtil.showResTextWithGravity(
							R.string.network_bad, -1, Toast.LENGTH_SHORT);
					return;
				}
				break;
			// Sent by onDownloadSuccess; the item's icon changes to the add icon.
			case 4:// 单个下载完成信息
				int materialID = msg.getData().getInt("materialID");
				if (gridView != null) {
					ImageView albumsetPaly = (ImageView) gridView
							.findViewWithTag("play" + materialID);
					if (albumsetPaly != null) {
						albumsetPaly.setVisibility(View.VISIBLE);
						albumsetPaly.setImageResource(R.drawable.ic_store_add);
					}
				} else {
					Logger.error("MaterialThemeFragment", "gv_album_list为空");
				}
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				} else {
					Logger.error("MaterialThemeFragment",
							"albumGridViewAdapter为空");
				}
				break;

			case 5:
				// 显示当前进度
				int materialID2 = msg.getData().getInt("materialID");
				int process = msg.getData().getInt("process");
				// Values above 100 are clamped to 100, and 0 is skipped so the pie is not reset.
				if (process > 100) {
					process = 100;
				}
				if (gridView != null && process !=0) {
					ProgressPieView albumsetProcess = (ProgressPieView) gridView
							.findViewWithTag("process" + materialID2);
					if (albumsetProcess != null) {
						albumsetProcess.setProgress(process);
					}
				}
				break;
			// Replaces the grid contents with materials, from the cache thread, the first-page
			// callback or "ad_up".
			case 10:
				dismiss();
				if (responseJson == null
						|| "".equals(responseJson)) {
					if(adapter == null || adapter.getCount() == 0){
						noDataLayout.setVisibility(View.VISIBLE);
						ToastUtil.showResText(R.string.network_bad);
					}
					return;
				}
				noDataLayout.setVisibility(View.GONE);
				// The branches differ only in whether the banner-show event is reported; each ends
				// with the banner hidden.
				if(VideoEditorApplication.isLiteVersion()) {
					if(UserInfoPrefs.getVideoshowProDownloadSuccess(appContext)) {
						//已付费用户
						adBannerLayout.setVisibility(View.GONE);
					} else if (materials != null && materials.size() <= 0) {
						//没有物料
						adBannerLayout.setVisibility(View.GONE);
					} else {
						WindowHelper.reportEventWithValue(appContext,"MATERIAL_BANNER_SHOW", "theme");
						adBannerLayout.setVisibility(View.GONE);
					}
				} else {
					if(UserInfoPrefs.getGooglePlaySub(activity)) {
						//已订阅用户
						adBannerLayout.setVisibility(View.GONE);
					} else if (materials != null && materials.size() <= 0) {
						//没有物料
						adBannerLayout.setVisibility(View.GONE);
					} else {
						WindowHelper.reportEventWithValue(appContext,"MATERIAL_BANNER_SHOW", "theme");
						adBannerLayout.setVisibility(View.GONE);
					}
				}
				pageNo = 1;
				adapter.clearItems();
				adapter.addMaterials(materials, true);
				gridView.hideMoreProgress();
				// Stored only after the list is shown, so loadData's cache check passes only after
				// a successful display.
				UserInfoPrefs.setThemeCacheCode(appContext,MaterialUpdateControl.materialThemeCacheCode);
				break;
			// Comes from a failed parse or request; the placeholder is shown only when there is
			// neither a response nor any displayed item.
			case 2:// 获取服务器数据失败
				dismiss();
				if ((responseJson == null
						|| "".equals(responseJson))&&
						(adapter == null || adapter.getCount() == 0)) {
					noDataLayout.setVisibility(View.VISIBLE);
				}
				ToastUtil.showResTextWithGravity(R.string.network_bad,
						-1, Toast.LENGTH_SHORT);
				break;
			// Repeats parseResponse's steps on this thread for a later page, but appends instead
			// of replacing and inserts no ad placeholder.
			case 11:
				dismiss();
				noDataLayout.setVisibility(View.GONE);
				try {
					JSONObject jsonObject = new JSONObject(responseJson);
					if(jsonObject.has("interface_url")){
						String interfaceUrl=jsonObject.getString("interface_url");
						VideoEditorApplication.interfaceUrl = interfaceUrl;
						if(!TextUtils.isEmpty(interfaceUrl)){
							VideoEditorApplication.hasInterfaceUrl =true;
						}else{
							VideoEditorApplication.hasInterfaceUrl =false;
						}
					}
					nextStartId = jsonObject.getInt("nextStartId");
				} catch (JSONException e) {
					e.printStackTrace();
					if (messageHandler != null) {
						messageHandler.sendEmptyMessage(2);
					}
					return;
				}
				Gson gson = new Gson();
				MaterialResult materialResult = gson.fromJson(responseJson,
						MaterialResult.class);
				String resource_url = materialResult.getResource_url();
				newMaterials = new ArrayList<Material>();
				newMaterials = materialResult.getMateriallist();
				for (int i = 0; i < newMaterials.size(); i++) {
					
					newMaterials.get(i).setMaterial_icon(resource_url+ newMaterials.get(i).getMaterial_icon());
					newMaterials.get(i).setMaterial_pic(resource_url + newMaterials.get(i).getMaterial_pic());
					if(materialDb.findById( newMaterials.get(i).getId())!= null){
						newMaterials.get(i).setIs_new(0);
					}
				}
				// Only the new page is passed to MaterialCache, not the whole list.
				MaterialCache.saveMaterials(appContext, newMaterials);
				materials.addAll(newMaterials);
				adapter.addMaterials(newMaterials, true);
				gridView.hideMoreProgress();

				break;
			default:
				break;
			}
		}
	};

	/**
	 * 更新出错
	 */
	@Override
	public synchronized void onDownloadFailed(Exception e, String msg,
			Object object) {
		Logger.error("MaterialThemeFragment",
				"updateProcess(Exception e, String msg,Object object)");
		Logger.error("MaterialThemeFragment", "msg为" + msg);
		SiteInfoBean siteInfoBean = ((SiteInfoBean) object);
		if (siteInfoBean == null) {
			return;
		}
		Logger.error("MaterialThemeFragment", "bean.materialID为"
				+ siteInfoBean.materialID);
		Logger.error("MaterialThemeFragment", "bean.state为"
				+ siteInfoBean.state);
		// State 6 is set on the shared bean before it is handed to message 3.
		siteInfoBean.state = 6;
		Bundle bundle = new Bundle();
		bundle.putString("msg", msg);
		bundle.putSerializable("item", ((SiteInfoBean) object));
		Message message = Message.obtain();
		message.setData(bundle);
		message.what = 3;
		if (messageHandler != null) {
			messageHandler.sendMessage(message);
		}
	}

	/**
	 * 更新进程
	 */
	@Override
	public void onDownloadProgress(Object object) {
		SiteInfoBean bean = ((SiteInfoBean) object);
		if (bean == null) {
			return;
		}
		// Integer division by 10; for example 735 becomes 73.
		int process = bean.getProgress();
		process = process / 10;
		if (messageHandler != null) {
			Message message = messageHandler.obtainMessage();
			// materialID is stored as a string and parsed here; a non-numeric id throws
			// NumberFormatException.
			message.getData().putInt("materialID",
					Integer.parseInt(bean.materialID));
			message.getData().putInt("process", process);
			message.what = 5;
			messageHandler.sendMessage(message);
		}
	}

	/**
	 * 更新完成
	 */
	@Override
	public void onDownloadSuccess(Object object) {
		Logger.error("MaterialThemeFragment", "updateFinish");
		SiteInfoBean siteInfoBean = (SiteInfoBean) object;
		Logger.error("MaterialThemeFragment", "materialID"
				+ siteInfoBean.materialID);
		Logger.error("MaterialThemeFragment", "bean.sFileName"
				+ siteInfoBean.sFileName);
		Logger.error("MaterialThemeFragment", "bean.sFilePath"
				+ siteInfoBean.sFilePath);
		Logger.error("MaterialThemeFragment", "bean.materialOldVerCode"
				+ siteInfoBean.materialOldVerCode);
		Logger.error("MaterialThemeFragment", "bean.materialVerCode"
				+ siteInfoBean.materialVerCode);
		Logger.error("MaterialThemeFragment", "bean.fileSize"
				+ siteInfoBean.fileSize);
		String filePath = siteInfoBean.sFilePath + File.separator
				+ siteInfoBean.sFileName;
		Logger.error("MaterialThemeFragment", "filePath" + filePath);
		String zipName = siteInfoBean.sFileName;
		String zipPath = siteInfoBean.sFilePath;
		String path = zipPath + File.separator + zipName;
		Logger.error("MaterialThemeFragment", "filePath" + path);
		Logger.error("MaterialThemeFragment", "zipPath" + zipPath);
		Logger.error("MaterialThemeFragment", "zipName" + zipName);
		// 更新完毕刷新，状态为解压缩完成

		Logger.error("MaterialThemeFragment", "解压完成状态");
		// Apart from logging, this only resets downloadLength and posts message 4 with the numeric
		// id.
		siteInfoBean.downloadLength = 0;
		Bundle bundle = new Bundle();
		bundle.putInt("materialID", Integer.parseInt(siteInfoBean.materialID));
		Message message = Message.obtain();
		message.setData(bundle);
		message.what = 4;
		if (messageHandler != null) {
			messageHandler.sendMessage(message);
		}

	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh resets paging like the reload button but shows no dialog; offline it
		// stops the spinner and shows a toast.
		if (NetworkUtil.isNetworkConnected(appContext)) {
			pageNo = 1;
			nextStartId=0;
			requestType = 0;
			requestThemes();
		} else {
			if(gridView != null){
				gridView.getSwipeToRefresh().setRefreshing(false);
			}
			ToastUtil.showResTextWithGravity(
					R.string.network_bad, -1, Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void VideoShowActionApiCallBake(String actionId, int ret, String msg) {
		// Answers that arrive after the host is finishing, or after onDestroyView nulled the
		// handler, are dropped.
		if (this.getActivity() != null && this.getActivity().isFinishing()) {
			return;
		}
		if(messageHandler == null) {
			return;
		}
		Logger.error("AppStoreFragment", String.format("actionID = %d and msg = %s", ret, msg));
		// Only a getThemes answer with ret 1 is processed; any other action or ret only closes the
		// dialog.
		if (actionId.equals("/themeClient/getThemes.htm") && ret == 1) {
			try {
				responseJson = msg;
				if (ret == 1) {
					Logger.info("MaterialThemeFragment", "===="+Thread.currentThread().getName());
					Logger.error("MaterialThemeFragment", "result" + msg);
					if (requestType == 0) {
						// Only first-page JSON is stored in prefs, and that is what loadData reads
						// back as the cache.
						UserInfoPrefs.setThemeList(activity, responseJson);
						boolean res = parseResponse();
						// A failed parse has already posted message 2, so nothing more is sent.
						if (!res) {
							return;
						}
						messageHandler.sendEmptyMessage(10);
					} else {// 滑动到底部
						messageHandler.sendEmptyMessage(11);
					}
				} else {
					Logger.error("MaterialThemeFragment", "获取失败,没有更新......");
					messageHandler.sendEmptyMessage(2);
				}
			} catch (Exception e) {
				e.printStackTrace();
				messageHandler.sendEmptyMessage(2);
				return;
			}
		} else {
			dismiss();
		}
	}

	/**
	 * Skips dismissing when the activity is finishing or destroyed, since its dialog window would
	 * no longer be attached.
	 */
	private void dismiss() {
		if (progressDialog != null && progressDialog.isShowing()) {
			if (activity != null && !activity.isFinishing() && !VideoEditorApplication.isActivityDestroyed(activity)) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Casts c to Activity, so a non-Activity context throws ClassCastException; position is only
	 * logged.
	 */
	public MaterialThemeFragment2(Context c, int position, Boolean showBanner) {
		Logger.info("MaterialThemeFragment", position+"===>initFragment");
		this.appContext=c;
		this.activity=(Activity) c;
		this.loading=false;
		this.showBanner = showBanner;
	}
    
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser == true) {// fragment可见
			visibleToUser = true;
			VideoEditorApplication.getInstance().downloadListener = this;

		} else {// fragment不可见
			visibleToUser = false;
		}
		if (isVisibleToUser && !loading && appContext!=null ) {// fragment可见并且没有加载过数据
			this.loading = true;
			if(activity == null){
				if(this.getActivity() !=null){
					activity = this.getActivity();
				}else{
					return;
				}
			}
			loadData();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
	}

}
