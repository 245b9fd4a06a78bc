/*
 * Shows one paged grid of downloadable materials fetched from a remote list service, and tracks
 * the download progress of each item in that grid. Network callbacks, download callbacks and a
 * broadcast receiver never touch the views directly: each one posts a numbered message to
 * messageHandler, which parses the response or updates a cell on the main thread. The first page
 * is loaded only once both the view exists and the fragment is visible, and it may come from a
 * cached copy of the last response. Later pages are appended through load-more, starting from the
 * nextStartId returned by the previous response, while refreshMode decides whether a reply
 * replaces the grid or extends it.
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
import android.widget.BaseAdapter;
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

import app.util.NetworkUtil;
import app.util.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.editor.adapter.MaterialThemeAdapter;

import app.download.MaterialCache;
import app.download.DownloadListener2;
import app.database.MaterialDbHelper;
import app.prefs2.UserInfoPrefs;
import ads.channel.MaterialAdChannel;
import vip.ActivityUtils;
import listview.LoadMoreListener;
import android.widget.Toast;

/**
 * Lint is silenced here because the class keeps a constructor with arguments next to the required
 * no-argument one.
 */
@SuppressLint("ValidFragment")
public class MaterialThemeFragment extends BaseFragment
    implements DownloadListener2,
    VSApiInterFace,View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener,
    LoadMoreListener {
  private Context context;
  private Activity activity;
  /**
   * Raw JSON of the last list response, or the cached copy of it; messages 10 and 11 parse this
   * field rather than a message payload.
   */
  private String responseData;
  /**
   * Guards setUserVisibleHint so that repeated visibility changes do not start a new load;
   * onAttach and onDestroyView reset it so a recreated view loads again.
   */
  private boolean dataRequested;
  private SuperHeaderGridview materialGridView;
  private RelativeLayout noDataLayout;
  private Button reloadButton;
  private MaterialThemeAdapter materialAdapter;
  private CustomProgressDialog loadingDialog;
  private boolean adEnabled;
  /**
   * Start cursor sent with the next request; reset to 0 for a fresh first page, otherwise taken
   * from the previous response.
   */
  private int nextStartId = 0;
  private boolean viewCreated = false;
  private boolean userVisible = false;
  private int gridColumns;
  private ArrayList<Material> materials;
  private ArrayList<Material> moreMaterials;
  /**
   * Number of pages requested so far; onLoadMore compares it with the scroll position divided by
   * pageSize.
   */
  private int pageIndex = 1;
  private MaterialDbHelper materialDbHelper;

  private RelativeLayout adBannerLayout;
  private ImageView adCloseButton;
  private Dialog purchaseDialog;
  private int pageSize = 50;
  /**
   * 0 means the reply replaces the grid and is cached (message 10); 1 means it is appended as
   * another page (message 11).
   */
  private int refreshMode;
  /**
   * Either action re-renders the grid from the stored response through message 10 and hides the
   * banner.
   */
  private BroadcastReceiver adInstallReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      Logger.debug("test", "Shareactity has reached ");
      if (intent.getAction().equals("ad_install_material") || intent.getAction().equals("ad_install_PRO")) {
        messageHandler.sendEmptyMessage(10);
        adBannerLayout.setVisibility(View.GONE);
      }
    }
  };

  /**
   * mContext must be an Activity, or the cast below throws ClassCastException.
   */
  public MaterialThemeFragment(Context mContext, int position, Boolean adEnabled, int gridColumns) {
    Logger.info("MaterialThemeFragment", position + "===>initFragment");
    context = mContext;
    activity = (Activity) mContext;
    dataRequested = false;
    this.adEnabled = adEnabled;
    this.gridColumns = gridColumns;
  }

  /**
   * Used by the framework when it recreates the fragment; context and activity then stay null
   * until onAttach and onCreateView fill them in.
   */
  public MaterialThemeFragment() {
  }

  /**
   * when the thread completes the update interface
   */
  private Handler messageHandler = new Handler() {
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      String actionApi = "";

      switch (msg.what) {
        case 10:
          dismiss();

          // An empty response shows the no-data layout only when the grid has nothing to show;
          // otherwise the old items stay in place.
          if (responseData == null || "".equals(responseData)) {
            if (materialAdapter == null || materialAdapter.getCount() == 0) {
              noDataLayout.setVisibility(View.VISIBLE);
              ToastUtil.showResText(R.string.network_bad);
            }
            return;
          }

          noDataLayout.setVisibility(View.GONE);

          try {
            JSONObject jsonObject = new JSONObject(responseData);
            if (jsonObject.has("interface_url")) {
              actionApi = jsonObject.getString("interface_url");
              VideoEditorApplication.interfaceUrl = actionApi;
              if (!TextUtils.isEmpty(actionApi)) {
                VideoEditorApplication.hasInterfaceUrl = true;
              } else {
                VideoEditorApplication.hasInterfaceUrl = false;
              }
            }
            // nextStartId is required, and a response without it is handled as a failure through
            // message 2. interface_url is optional and is stored in application-wide state.
            nextStartId = jsonObject.getInt("nextStartId");
          } catch (JSONException e) {
            e.printStackTrace();
            messageHandler.sendEmptyMessage(2);
            return;
          }
          MaterialResult materialResult =
              new Gson().fromJson(responseData, MaterialResult.class);
          String resourceUrl = materialResult.getResource_url();

          // Relative icon and picture paths are prefixed with resource_url, for example "base/"
          // plus "a.png" gives "base/a.png". Items already present in the local database lose
          // their new flag.
          materials = new ArrayList<Material>();
          materials = materialResult.getMateriallist();
          for (int i = 0; i < materials.size(); i++) {
            materials
                .get(i)
                .setMaterial_icon(resourceUrl + materials.get(i).getMaterial_icon());
            materials
                .get(i)
                .setMaterial_pic(resourceUrl + materials.get(i).getMaterial_pic());

            Material materialItem = materialDbHelper.getMaterialById(materials.get(i).getId());
            if (materialItem != null) {
              materials.get(i).setIs_new(0);
            }
          }
          MaterialCache.saveMaterials(context, materials);

          // When an ad is ready and the list has at least two items, an empty Material with adType
          // 1 is inserted. With 2 items the index is 1 or 2, and with 3 items it is 1 to 3, so
          // index 0 is never used and index equal to size appends. With more items the index is 1
          // to 4, which is still within size.
          if (!ActivityUtils.isActivityFinished(context) && MaterialAdChannel.Companion.getInstance().isReady() //有广告
              && materials.size() >= 2) {
            int index = 1;
            if (materials.size() <= 3) {
              index = (int) (Math.random() * materials.size()) + 1;
            } else {
              index = (int) (Math.random() * 4) + 1;
            }
            Material adMaterial = new Material();
            adMaterial.setAdType(1);
            materials.add(index, adMaterial);
          }
          // The show event is reported only when the list is non-empty and neither the pro install
          // flag (lite build) nor the subscription flag (full build) is set. In every case the
          // branches leave the banner hidden.
          if (VideoEditorApplication.isLiteVersion()) {//lite版下存在
            if (UserInfoPrefs.getVideoshowProDownloadSuccess(context)) {//PRO版下载安装过
              adBannerLayout.setVisibility(View.GONE);
            } else {//PRO版未下载
              if (materials.size() <= 0) {
                adBannerLayout.setVisibility(View.GONE);
              } else {
                WindowHelper.reportEventWithValue(context, "MATERIAL_BANNER_SHOW", "textStyle");
                adBannerLayout.setVisibility(View.GONE);
              }
            }
          } else {//没有安装lite版
            if (UserInfoPrefs.getGooglePlaySub(activity)) {//pro版存在
              adBannerLayout.setVisibility(View.GONE);
            } else {//pro版未下载
              if (materials.size() <= 0) {
                adBannerLayout.setVisibility(View.GONE);
              } else {
                WindowHelper.reportEventWithValue(context, "MATERIAL_BANNER_SHOW", "textStyle");
                adBannerLayout.setVisibility(View.GONE);
              }
            }
          }

          // Because this is a first-page result, the pager is reset and the adapter is cleared
          // before the new items are added. The cache code is stored so that loadMaterialsIfReady
          // can reuse this response later.
          pageIndex = 1;

          materialAdapter.clearItems();
          materialAdapter.addMaterials(materials, true);
          materialGridView.hideMoreProgress();
          UserInfoPrefs.setTextStyleCacheCode(context, MaterialUpdateControl.materialSubtitleCacheCode);
          break;
        case 2:
          dismiss();
          // The no-data layout appears only when there is neither a stored response nor any item
          // in the grid; the toast is shown in either case.
          if ((responseData == null || "".equals(responseData))
              && (materialAdapter == null || materialAdapter.getCount() == 0)) {
            noDataLayout.setVisibility(View.VISIBLE);
          }
          ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
          break;
        case 3:
          // Posted by onDownloadFailed with the failed bean. Views are looked up by the tag "play"
          // plus the material id, and that cell's icon switches to pause.
          SiteInfoBean mSiteInfoBean = (SiteInfoBean) msg.getData().getSerializable("item");
          if (mSiteInfoBean == null) return;

          if (materialAdapter != null) {
            materialAdapter.notifyDataSetChanged();
          }

          //显示继续下载图标
          if (materialGridView != null) {
            ImageView ivPlay =
                (ImageView) materialGridView.findViewWithTag("play" + mSiteInfoBean.materialID);
            if (ivPlay != null) {
              ivPlay.setVisibility(View.VISIBLE);
              ivPlay.setImageResource(R.drawable.ic_store_pause);
            }
          }

          // 增加预计内存判断，如果内存不足提示
          long scTmp = MaterialCache.getSdFreeSize();
          // Space still needed is the file size minus the bytes already downloaded; for a 10 MB
          // file with 4 MB done, 6 MB of free space is required, otherwise a storage-full toast is
          // shown.
          long needCapacity = mSiteInfoBean.fileSize - mSiteInfoBean.downloadLength;
          if (scTmp < needCapacity) {
            // 存储不足
            ToastUtil.showResTextWithGravity(R.string.download_sd_full_fail, -1, Toast.LENGTH_SHORT);
            return;
          }

          // When storage is sufficient, the code also checks the network and reports it if it is
          // down.
          if (!NetworkUtil.isNetworkConnected(context)) {
            ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
          }
          break;
        case 4://解压完成
          // Posted by onDownloadSuccess; the finished item's play icon becomes the add icon.
          int materialId = msg.getData().getInt("materialID");
          if (materialGridView != null) {
            ImageView ivPlay = (ImageView) materialGridView.findViewWithTag("play" + materialId);
            if (ivPlay != null) {
              ivPlay.setVisibility(View.VISIBLE);
              ivPlay.setImageResource(R.drawable.ic_store_add);
            }
          } else {
            Logger.error("MaterialThemeFragment", "gv_album_list为空");
          }

          if (materialAdapter != null) {
            materialAdapter.notifyDataSetChanged();
          } else {
            Logger.error("MaterialThemeFragment", "albumGridViewAdapter为空");
          }
          break;
        case 5:
          int nMaterialId = msg.getData().getInt("materialID");
          // The value arrives already divided by 10 in onDownloadProgress and is capped at 100
          // here. A 0 is skipped, so the pie is not reset to empty.
          int process = msg.getData().getInt("process");
          if (process > 100) {
            process = 100;
          }
          if (materialGridView != null && process != 0) {
            ProgressPieView pieView =
                (ProgressPieView)
                    materialGridView.findViewWithTag("process" + nMaterialId);
            if (pieView != null) {
              pieView.setProgress(process);
            }
          }
          break;

        // Parses the response just like message 10, but adds the new page to both materials and
        // the adapter without clearing anything, and without inserting an ad or touching the cache
        // code.
        case 11://load more
          dismiss();
          noDataLayout.setVisibility(View.GONE);
          try {
            JSONObject jsonObject = new JSONObject(responseData);
            if (jsonObject.has("interface_url")) {
              actionApi = jsonObject.getString("interface_url");
              VideoEditorApplication.interfaceUrl = actionApi;
              if (!TextUtils.isEmpty(actionApi)) {
                VideoEditorApplication.hasInterfaceUrl = true;
              } else {
                VideoEditorApplication.hasInterfaceUrl = false;
              }
            }
            nextStartId = jsonObject.getInt("nextStartId");
          } catch (JSONException e) {
            e.printStackTrace();
            messageHandler.sendEmptyMessage(2);
            return;
          }
          MaterialResult materialResult1 =
              new Gson().fromJson(responseData, MaterialResult.class);
          String resourceUrl1 = materialResult1.getResource_url();

          moreMaterials = new ArrayList<Material>();
          moreMaterials = materialResult1.getMateriallist();
          for (int i = 0; i < moreMaterials.size(); i++) {
            moreMaterials
                .get(i)
                .setMaterial_icon(resourceUrl1 + moreMaterials.get(i).getMaterial_icon());
            moreMaterials
                .get(i)
                .setMaterial_pic(resourceUrl1 + moreMaterials.get(i).getMaterial_pic());

            Material materialItem =
                materialDbHelper.getMaterialById(moreMaterials.get(i).getId());
            if (materialItem != null) {
              moreMaterials.get(i).setIs_new(0);
            }
          }
          // Only this page is saved to the cache here; the list already in the grid is kept as it
          // is.
          MaterialCache.saveMaterials(context, moreMaterials);
          materials.addAll(moreMaterials);
          materialAdapter.addMaterials(moreMaterials, true);
          materialGridView.hideMoreProgress();
          break;
      }
    }
  };

  private void initViews(LayoutInflater mLayoutInflater, View view) {
    materialGridView = (SuperHeaderGridview) view.findViewById(R.id.lv_theme_list_material);
    // The grid reports pull-to-refresh to onRefresh and near-end scrolling to onLoadMore.
    materialGridView.setRefreshListener(MaterialThemeFragment.this);
    materialGridView.setRefreshingColor(
        getResources().getColor(R.color.colorAccent),
        getResources().getColor(R.color.colorAccent),
        getResources().getColor(R.color.colorAccent),
        getResources().getColor(R.color.colorAccent));
    materialGridView.setupMoreListener(this, 1);
    materialGridView.getList().setSelector(R.drawable.listview_select);

    noDataLayout = (RelativeLayout) view.findViewById(R.id.rl_nodata_material);
    reloadButton = (Button) view.findViewById(R.id.btn_reload_material_list);

    // The adapter receives the database helper created in onAttach, so onAttach must run before
    // this method.
    materialAdapter = new MaterialThemeAdapter(mLayoutInflater, context, materialGridView, adEnabled, gridColumns, materialDbHelper);
    materialGridView.setAdapter(materialAdapter);
    reloadButton.setOnClickListener(this);
    materialGridView.setOnItemClickListener(this);
  }

  /**
   * Sends one list request starting at nextStartId; the answer comes back in
   * VideoShowActionApiCallBake. While offline, the empty-state view appears only when the grid has
   * no items.
   */
  private void requestMaterials() {
    if (!NetworkUtil.isNetworkConnected(context)) {
      if (materialAdapter == null || materialAdapter.getCount() == 0) {
        noDataLayout.setVisibility(View.VISIBLE);
        if (materialGridView != null) {
          materialGridView.getSwipeToRefresh().setRefreshing(false);
        }
        ToastUtil.showResText(R.string.network_bad);
        dismiss();
      }
      return;
    }

    try {
      ThemeRequestParam themeRequestParam = new ThemeRequestParam();
      themeRequestParam.setStartId(nextStartId);
      themeRequestParam.setActionId("/subtitleClient/getSubtitles.htm");
      themeRequestParam.setLang(VideoEditorApplication.locale);
      // The type and os values are fixed request codes for this service; screen resolution is sent
      // as width*height.
      themeRequestParam.setMaterialType("8");
      themeRequestParam.setOsType("1");
      themeRequestParam.setPkgName(VideoEditorApplication.appPackageName);
      themeRequestParam.setVersionCode("" + VideoEditorApplication.versionCode);
      themeRequestParam.setVersionName(VideoEditorApplication.versionName);
      themeRequestParam.setScreenResolution(VideoEditorApplication.screenWidth + "*" + (VideoEditorApplication.screenHeight));
      new VSCommunityRequest.Builder()
          .putParam(themeRequestParam, getActivity(), this)
          .sendRequest();
    } catch (Exception e) {
      e.printStackTrace();
      dismiss();
    }
  }

  private void initBanner(View view) {
    adBannerLayout = (RelativeLayout) view.findViewById(R.id.rl_ad_banner_view);
    // The lite build opens the pro app in the store. The full build shows the connection-failure
    // dialog when the network or Google Play is missing, and starts a monthly subscription
    // otherwise.
    adBannerLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        WindowHelper.reportEventWithValue(context, "MATERIAL_BANNER_CLICK", "textStyle");
        if (VideoEditorApplication.isLiteVersion()) {
          VideoEditorApplication.openProInMarket(getActivity(), "utm_source%3Dmaterial_banner");
        } else {
          if (!NetworkUtil.isNetworkConnected(getActivity()) || !VideoEditorApplication.isGooglePlayInstalled()) {
            showPurchaseDialog();
            return;
          }
          WindowHelper.reportEventWithValue(getActivity(), "SUB_PAGE_SUBSCRIBE_MONTH_CLICK", "material_banner");
          subscribeProduct("masterrecorder.month.3");
        }
      }
    });

    adCloseButton = (ImageView) view.findViewById(R.id.iv_right);
    adCloseButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        WindowHelper.reportEventWithValue(context, "MATERIAL_BANNER_SHOW", "textStyle");
        adBannerLayout.setVisibility(View.GONE);
      }
    });
  }

  private void subscribeProduct(String sku) {
  }

  private void showPurchaseDialog() {
    WindowHelper.reportEventWithValue(getActivity(), "PURCHASE_SHOW_INITIATE_WINDOW", "material_banner");
    // The dialog is created on first use and then reused.
    if (purchaseDialog == null) {
      purchaseDialog = DialogUtils.showGoogleConnFailDialog(getActivity(), true, null, null, null);
    }
    purchaseDialog.show();
  }

  private void dismiss() {
    // Dismisses only a dialog that is showing, and only while the owning activity is neither
    // finishing nor destroyed.
    if (loadingDialog != null && loadingDialog.isShowing() && null != activity && !activity.isFinishing() && !VideoEditorApplication.isActivityDestroyed(activity))
      loadingDialog.dismiss();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onAttach(Activity attachedActivity) {
    dataRequested = false;
    // context is assigned before activity is replaced, so it takes the activity stored by the
    // constructor, which is null for the no-argument constructor; onCreateView fills it in later
    // if so.
    context = activity;
    activity = attachedActivity;
    new Handler();
    super.onAttach(attachedActivity);
    // The database helper is created here, so it exists before onCreateView passes it to the
    // adapter.
    materialDbHelper = new MaterialDbHelper(getActivity());
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_material_theme, container, false);
    // The fallbacks cover the no-argument constructor, where context is still null; the adapter
    // and the dialog both need a non-null context.
    if (context == null) context = getActivity();
    if (context == null) context = VideoEditorApplication.getInstance();
    initViews(inflater, view);
    // The dialog must exist before loadMaterialsIfReady, which may call loadingDialog.show().
    loadingDialog = CustomProgressDialog.createProgressDialog(context);
    loadingDialog.setCancelable(true);
    loadingDialog.setCanceledOnTouchOutside(false);

    viewCreated = true;
    loadMaterialsIfReady();
    // The banner is wired after the load call. This works because a cached response is handled
    // later, on the looper, through message 10, and by then adBannerLayout is set.
    initBanner(view);

    return view;
  }

  @Override
  public void onDestroyView() {
    // The shared listener is cleared only if it still points here, so a fragment that registered
    // since then keeps its callbacks.
    if (VideoEditorApplication.getInstance().downloadListener == this) {
      VideoEditorApplication.getInstance().downloadListener = null;
    }
    try {
      // Unregistering a receiver that is not registered throws; the catch absorbs that case.
      context.unregisterReceiver(adInstallReceiver);
    } catch (Exception e) {
      e.printStackTrace();
    }
    super.onDestroyView();
    dataRequested = false;
    if (ActivityUtils.isActivityFinished(activity)) {
      return;
    }
    // Unless the activity is finishing, the ad channel is rewound and the next ad is preloaded for
    // the next grid.
    MaterialAdChannel.Companion companion = MaterialAdChannel.Companion;
    if (companion.getInstance().isReady()) {
      companion.getInstance().resetIndex();
      companion.getInstance().loadNext(activity);
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    if (materialAdapter != null) {
      materialAdapter.getCount();
    }
  }

  /**
   * Runs only once both flags are set. Whichever of onCreateView and setUserVisibleHint comes
   * second triggers the load.
   */
  private void loadMaterialsIfReady() {
    if (!viewCreated || !userVisible) {
      return;
    }
    // The cache is used only for a first page whose stored cache code matches the current one and
    // whose stored list is non-empty; it is replayed through message 10 without a network call.
    if (com.obsavel.videoeditor.control.MaterialUpdateControl.materialSubtitleCacheCode == UserInfoPrefs.getTextStyleCacheCode(activity) && nextStartId == 0 && !UserInfoPrefs.getTextStyleList(activity).isEmpty()) {//有缓存
      responseData = UserInfoPrefs.getTextStyleList(activity);
      Logger.info("MaterialThemeFragment", responseData.toString());
      Message msg = new Message();
      msg.what = 10;
      messageHandler.sendMessage(msg);
      return;
    }

    if (NetworkUtil.isNetworkConnected(context)) {
      noDataLayout.setVisibility(View.GONE);
      // A request is sent only when the grid is empty; a populated grid is left alone until
      // refresh or reload.
      if (materialAdapter == null || materialAdapter.getCount() == 0) {
        nextStartId = 0;
        loadingDialog.show();
        pageIndex = 1;
        refreshMode = 0;
        dataRequested = true;
        requestMaterials();
      }
    } else {
      if (materialAdapter == null || materialAdapter.getCount() == 0) {
        noDataLayout.setVisibility(View.VISIBLE);
        ToastUtil.showResText(R.string.network_bad);
      }
      dismiss();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Clears the helper's cache when the fragment is paused; onResume resets the helper's state.
    WindowHelper.clearCache(activity);
  }

  @Override
  public void onRefresh() {
    // Resets the pager and cursor without showing the loading dialog, so the swipe indicator is
    // the only sign of progress.
    if (NetworkUtil.isNetworkConnected(context)) {
      pageIndex = 1;//下拉刷新不显示loading框
      nextStartId = 0;
      refreshMode = 0;//不显示loading刷新
      requestMaterials();
    } else {
      if (materialGridView != null) {
        materialGridView.getSwipeToRefresh().setRefreshing(false);
      }
      ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Only the visible fragment takes the application-wide download listener, so progress
    // callbacks reach the grid the user is looking at.
    if (userVisible) {
      VideoEditorApplication.getInstance().downloadListener = this;
      BaseAdapter adapter = materialAdapter;
      if (null != adapter) adapter.notifyDataSetChanged();
    }
    WindowHelper.resetState(activity);
  }

  @Override
  public void onStart() {
    if (null != materialAdapter) materialAdapter.notifyDataSetChanged();
    // Registered on every start; onDestroyView unregisters it.
    IntentFilter filter3 = new IntentFilter();
    filter3.addAction("ad_install_material");
    filter3.addAction("ad_install_PRO");
    context.registerReceiver(adInstallReceiver, filter3);
    super.onStart();
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    if (isVisibleToUser) {
      userVisible = true;
      VideoEditorApplication.getInstance().downloadListener = this;
    } else {
      userVisible = false;
    }
    // The first time the fragment becomes visible with a context, it marks the data as requested
    // and tries to load. If no activity is attached yet, it returns after setting the flag.
    if (isVisibleToUser && !dataRequested && context != null) {
      dataRequested = true;
      if (activity == null) {
        if (getActivity() == null) return;
        activity = getActivity();
      }
      loadMaterialsIfReady();
    }
    super.setUserVisibleHint(isVisibleToUser);
  }

  @Override
  public void onClick(View v) {
   // Starts again from the first page with the loading dialog showing.
   if (v.getId() == R.id.btn_reload_material_list) {
      if (NetworkUtil.isNetworkConnected(context)) {
        loadingDialog.show();
        pageIndex = 1;
        nextStartId = 0;
        refreshMode = 0;
        requestMaterials();
      } else {
        ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
      }
    }
  }

  @Override
  public void VideoShowActionApiCallBake(String apiPath, int actionId, String result) {
    Logger.error("AppStoreFragment", String.format("actionID = %d and msg = %s", actionId, result));

    // Only successful replies to the subtitle list path are handled; refreshMode 0 caches the raw
    // response and replaces the grid, and refreshMode 1 appends. Any other path or action only
    // closes the dialog.
    if (apiPath.equals("/subtitleClient/getSubtitles.htm") && actionId == 1) {

      try {
        responseData = result;
        if (actionId == 1) {
          Logger.error("MaterialThemeFragment", "result" + result);
          if (refreshMode == 0) {
            UserInfoPrefs.setTextStyleList(context, responseData);
            messageHandler.sendEmptyMessage(10);
          } else {
            messageHandler.sendEmptyMessage(11);
          }
        } else {
          Logger.error("MaterialThemeFragment", "获取失败,没有更新......");
          messageHandler.sendEmptyMessage(2);
        }
      } catch (Exception e) {
        e.printStackTrace();
        messageHandler.sendEmptyMessage(2);
      }
    } else {
      dismiss();
    }
  }

  @Override
  public void onDownloadProgress(Object obj) {
    SiteInfoBean siteInfoBean = (SiteInfoBean) obj;
    if (siteInfoBean == null) {
      return;
    }
    // Raw progress is divided by 10 before being posted, for example 550 becomes 55; materialID
    // must be numeric or parseInt throws.
    int progress = siteInfoBean.getProgress() / 10;
    Message msg = messageHandler.obtainMessage();
    msg.getData().putInt("materialID", Integer.parseInt(siteInfoBean.materialID));
    msg.getData().putInt("process", progress);
    msg.what = 5;
    messageHandler.sendMessage(msg);
  }

  @Override
  public void onDownloadSuccess(Object obj) {
    Logger.error("MaterialThemeFragment", "updateFinish");
    SiteInfoBean mSiteInfoBean = (SiteInfoBean) obj;
    Logger.error("MaterialThemeFragment", "materialID" + mSiteInfoBean.materialID);
    Logger.error("MaterialThemeFragment", "bean.sFileName" + mSiteInfoBean.sFileName);
    Logger.error("MaterialThemeFragment", "bean.sFilePath" + mSiteInfoBean.sFilePath);
    Logger.error(
        "MaterialThemeFragment", "bean.materialOldVerCode" + mSiteInfoBean.materialOldVerCode);
    Logger.error("MaterialThemeFragment", "bean.materialVerCode" + mSiteInfoBean.materialVerCode);
    Logger.error("MaterialThemeFragment", "bean.fileSize" + mSiteInfoBean.fileSize);
    Logger.error(
        "MaterialThemeFragment", "filePath" + mSiteInfoBean.sFilePath + File.separator + mSiteInfoBean.sFileName);
    String zipName = mSiteInfoBean.sFileName;
    String zipPath = mSiteInfoBean.sFilePath;
    String filePath = zipPath + File.separator + zipName;
    Logger.error("MaterialThemeFragment", "filePath" + filePath);
    Logger.error("MaterialThemeFragment", "zipPath" + zipPath);
    Logger.error("MaterialThemeFragment", "zipName" + zipName);

    Logger.error("MaterialThemeFragment", "解压完成状态");

    // The downloaded length is reset on the shared bean before the finish message is posted.
    mSiteInfoBean.downloadLength = 0;
    Bundle bundle = new Bundle();
    bundle.putInt("materialID", Integer.parseInt(mSiteInfoBean.materialID));
    Message message = Message.obtain();
    message.setData(bundle);
    message.what = 4;
    messageHandler.sendMessage(message);
  }

  @Override
  public synchronized void onDownloadFailed(Exception e, String msg, Object obj) {
    Logger.error("MaterialThemeFragment", "updateProcess(Exception e, String msg,Object object)");
    Logger.error("MaterialThemeFragment", "msg为" + msg);
    SiteInfoBean mSiteInfoBean = (SiteInfoBean) obj;
    if (mSiteInfoBean == null) return;
    Logger.error("MaterialThemeFragment", "bean.materialID为" + mSiteInfoBean.materialID);
    Logger.error("MaterialThemeFragment", "bean.state为" + mSiteInfoBean.state);
    // Marks the bean as failed and hands it to message 3, which shows the pause icon and checks
    // storage and network.
    mSiteInfoBean.state = 6;
    Bundle bundle = new Bundle();
    bundle.putString("msg", msg);
    bundle.putSerializable("item", mSiteInfoBean);
    Message message = Message.obtain();
    message.setData(bundle);
    message.what = 3;
    messageHandler.sendMessage(message);
  }

  @Override
  public void onLoadMore(int position, int pageSize, int totalItemCount) {

    // Uses the field pageSize, not the parameter. With 50 per page and pageIndex 1, position 49
    // gives 0 and nothing is fetched, while position 50 gives 1 and the next page is requested,
    // raising pageIndex to 2, so the next request needs position 100.
    if (position / this.pageSize >= pageIndex) {
      if (NetworkUtil.isNetworkConnected(context)) {
        pageIndex++;
        materialGridView.showMoreProgress();
        refreshMode = 1;//加载更多
        requestMaterials();
      } else {
        ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
        materialGridView.hideMoreProgress();
      }
    } else {
      materialGridView.hideMoreProgress();
    }
  }
}
