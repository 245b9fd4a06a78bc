/*
 * Shows a paged grid of sticker materials from the material server, and keeps the first page
 * cached in UserInfoPrefs. That cache is reused while its stored code matches
 * MaterialUpdateControl.stickerCacheCode. Loading starts only once the view exists and the
 * fragment is visible to the user. requestMaterialList runs the HTTP GET on a new thread and posts
 * the JSON to handler, which parses it, prefixes the resource URLs, may insert one ad item and
 * fills MaterialListAdapter. Download callbacks arrive through the application-wide
 * downloadListener slot and also post handler messages that refresh rows. Pull-to-refresh, the
 * reload button and load-more all use the same request method, each with its own mode.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.control.ApiClient;
import com.obsavel.videoeditor.control.MaterialUpdateControl;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.MaterialResult;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.tool.CustomProgressDialog;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.superlistviewandgridview.SuperHeaderGridview;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import app.util.DialogUtils;
import app.util.DoubleUrlEncoder;
import app.util.NetworkUtil;

import vip.ActivityUtils;

import org.json.JSONObject;
import org.dradelor.videoeditor.database.ConfigServer;

import app.editor.adapter.MaterialListAdapter;
import app.prefs2.UserInfoPrefs;
import app.download.DownloadListener2;
import app.download.MaterialCache;

import ads.channel.MaterialAdChannel;

import listview.LoadMoreListener;
import android.widget.Toast;

/**
 * The framework re-creates fragments through the public no-argument constructor, so values given
 * to the four-argument constructor fall back to the field defaults on re-creation. The lint check
 * for fragments with non-default constructors is suppressed here.
 */
@SuppressLint("ValidFragment")
public class MaterialStickerFragment4 extends Fragment
        implements DownloadListener2, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, LoadMoreListener {

    private static final String TAG = "MaterialStickerFragment";

    /**
     * Message codes for handler. The two list codes carry response JSON in obj, and the download
     * codes carry their values in the message Bundle.
     */
    private static final int MESSAGE_NETWORK_BAD = 2;
    private static final int DOWNLOAD_MATERIAL_ERROR = 3;
    private static final int DOWNLOAD_MATERIAL_FINISH = 4;
    private static final int DOWNLOAD_MATERIAL_PROCESS = 5;
    private static final int SHOW_MATERIAL_LIST = 10;
    private static final int SHOW_MORE_MATERIAL_LIST = 11;

    // 请求模式：0.首次加载，1.刷新，2.加载更多
    private static final int MESSAGE_REQUEST_DATA = 0;
    private static final int MESSAGE_REQUEST_DATA_REFRESH = 1;
    private static final int MESSAGE_REQUEST_DATA_LOADMORE = 2;

    private Context context;
    private MaterialListAdapter adapter = null;
    private CustomProgressDialog loadingDialog;
    private SuperHeaderGridview gridView;
    private Button reloadButton;
    private RelativeLayout noDataLayout;
    /**
     * Set when a load starts. Only onAttach and onDestroyView clear it, and setUserVisibleHint
     * starts loadMaterials only while it is false.
     */
    private boolean loading;

    /**
     * Last list JSON, either read from the prefs cache by loadMaterials or taken from a
     * SHOW_MATERIAL_LIST message. MESSAGE_NETWORK_BAD checks it together with the adapter count to
     * decide whether the empty layout appears.
     */
    private String materialJson;
    private Activity activity;

    /**
     * Last page requested. First load, refresh and reload reset it to 1, and onLoadMore increments
     * it before sending its request.
     */
    private int page = 1;
    /**
     * Sent as the item parameter of each request and used by onLoadMore to decide whether another
     * page is due.
     */
    private int pageSize = 50;

    private ArrayList<Material> newMaterials;
    /**
     * Full list behind the adapter. Each SHOW_MATERIAL_LIST replaces it and each load-more page
     * extends it; it may hold one inserted ad item.
     */
    private ArrayList<Material> materials;
    /**
     * loadMaterials does nothing until both flags are true. onCreateView and setUserVisibleHint
     * set them, and the two can run in either order.
     */
    private boolean isViewCreated = false;
    private boolean isUserVisible = false;

    /**
     * Used only in log lines.
     */
    private int index = 0;

    private boolean showAd = false;
    /**
     * Passed to the adapter together with showAd.
     */
    private int layoutMode;
    private RelativeLayout adBannerLayout;
    private ImageView adCloseButton;
    private Dialog purchaseDialog;

    /**
     * Registered in onStart and unregistered in onStop. An ad_install_PRO broadcast hides the
     * banner through adBannerLayout, which initBannerViews sets during onCreateView, before
     * onStart runs.
     */
    private BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {

            Logger.debug("test", "Shareactity has reached ");

            if (intent.getAction().equals("ad_install_PRO")) {

                adBannerLayout.setVisibility(View.GONE);
            }
        }
    };


    /**
     * Used when the framework re-creates the fragment. context and activity are then filled in by
     * onAttach.
     */
    public MaterialStickerFragment4() {

    }

    /**
     * context must be an Activity because it is cast for the activity field; any other Context
     * makes the cast throw ClassCastException. onAttach later overwrites both fields with the
     * attached activity.
     */
    public MaterialStickerFragment4(Context context, int index, Boolean showAd, int layoutMode) {
        Logger.info(TAG, index + "===>initFragment");
        this.context = context;
        this.activity = (Activity) context;
        this.index = index;
        this.showAd = showAd;
        this.layoutMode = layoutMode;
    }


    private void loadMaterials() {
        if (!isViewCreated || !isUserVisible) {
            return;
        }
        // The cached list is used only when the stored cache code equals the current one, the page
        // is 1 and the stored JSON is non-empty. For example, stored code 3 and current code 4
        // skip the cache and go to the network.
        int curStickerVerCode = MaterialUpdateControl.stickerCacheCode;
        int oldStickerVerCode = UserInfoPrefs.getStickerCacheCode(activity);
        if (curStickerVerCode == oldStickerVerCode && page == 1 &&
                !UserInfoPrefs.getStickerList(activity).isEmpty()) {
            materialJson = UserInfoPrefs.getStickerList(activity);

            Logger.info(TAG, materialJson.toString());

            // 读取缓存数据
            Message m = new Message();
            // The message carries no obj, so the SHOW_MATERIAL_LIST case falls back to the
            // materialJson field set just above.
            m.what = SHOW_MATERIAL_LIST;
            handler.sendMessage(m);
            return;
        }
        if (NetworkUtil.isNetworkConnected(context)) {
            noDataLayout.setVisibility(View.GONE);
            // Only an empty grid is fetched again. A grid that already shows items sends no
            // request and keeps what it has.
            if (adapter == null || adapter.getCount() == 0) {
                // loadingDialog is created in onCreateView before isViewCreated is set, so it
                // exists whenever execution gets this far.
                loadingDialog.show();
                page = 1;
                loading = true;
                requestMaterialList(
                        1,
                        pageSize,
                        1,
                        MESSAGE_REQUEST_DATA);
            }
        } else {
            if (adapter == null || adapter.getCount() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                ToastUtil.showResText(R.string.network_bad);
                // 没有网络时更新提示
            }
            // Even offline, a dialog left open by an earlier load is closed here.
            dismiss();
        }
    }

    /**
     * Reports the event on every call, but builds the dialog only on the first call and reuses it
     * afterwards.
     */
    private void showPurchaseDialog() {
        WindowHelper.reportEventWithValue(getActivity(), "PURCHASE_SHOW_INITIATE_WINDOW",
                "material_banner");
        if (purchaseDialog == null) {
            purchaseDialog = DialogUtils.showGoogleConnFailDialog(getActivity(), true, null, null, null);
        }
        purchaseDialog.show();
    }

    /**
     * Closes the loading dialog only while it is showing and its activity is neither finishing nor
     * destroyed, because dismissing a dialog whose window is gone can throw.
     */
    private void dismiss() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            if (activity != null && !activity.isFinishing()) {
                boolean flag = VideoEditorApplication.isActivityDestroyed(activity);
                if (!flag) {
                    loadingDialog.dismiss();
                }
            }
        }
    }

    /**
     * 请求获取素材列表
     *
     * @param page         请求的页数
     * @param pageSize     每页请求的数目
     * @param materialType 素材类型
     * @param mode         0.首次加载，1.刷新，2.loadmore加载更多操作
     */
    private void requestMaterialList(final int page, final int pageSize, int materialType, int mode) {
        // The request runs on a new thread so the network call stays off the handler's thread, and
        // results reach the views only as handler messages. The page and pageSize parameters
        // shadow the fields of the same names.
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // The screen resolution is sent as width*height, for example 1080*1920, and
                    // versionName is encoded twice by DoubleUrlEncoder before it is appended.
                    String strUrl = ConfigServer.getMaterialUrl(true) + "getMaterialList" + "&pkgname=" +
                            VideoEditorApplication.appPackageName + "&page=" + page +
                            "&item=" + pageSize + "&lang=" + VideoEditorApplication.locale +
                            "&osType=1&materialType=" + materialType + "&versionCode=" + VideoEditorApplication.versionCode + "&versionName=" +
                            DoubleUrlEncoder.encodeTwice(VideoEditorApplication.versionName) + "&screenResolution=" +
                            VideoEditorApplication.screenWidth +
                            "*" + VideoEditorApplication.screenHeight;
                    URL url = new URL(strUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setUseCaches(false);
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("Connection", "Keep-Alive");
                    conn.setRequestProperty("Charset", "UTF-8");
                    conn.setRequestProperty("Content-Length", "0");// 设置请求内容的长度
                    conn.setRequestProperty("Content-Type", "application/octet-stream");
                    conn.connect();
                    int code = conn.getResponseCode();
                    // Only a 200 response is parsed. Any other code posts MESSAGE_NETWORK_BAD.
                    if (code == 200) {
                        // 得到输入流
                        InputStream inputStream = conn.getInputStream();
                        // The body travels as the message payload. The handler reads it from
                        // the message it receives.
                        String json = ApiClient.inputStreamToString(inputStream);
                        JSONObject rootJson;
                        rootJson = new JSONObject(json);
                        // When the interface_url key is present, it updates the application-wide
                        // URL and flag on every response, before ret is checked. An empty value
                        // clears the flag.
                        if (rootJson.has("interface_url")) {
                            String interfaceUrl = rootJson.getString("interface_url");
                            VideoEditorApplication.interfaceUrl = interfaceUrl;
                            if (!TextUtils.isEmpty(interfaceUrl)) {
                                VideoEditorApplication.hasInterfaceUrl = true;
                            } else {
                                VideoEditorApplication.hasInterfaceUrl = false;
                            }
                        }
                        // A ret other than 1 is treated like a network failure. A missing ret key
                        // makes getInt throw JSONException, which the catch below turns into
                        // MESSAGE_NETWORK_BAD.
                        int ret = rootJson.getInt("ret");
                        // 如果访问网络获取的数据为空，提示访问网络失败
                        if (ret == 1) {
                            // 缓存本次获取的网络数据
                            switch (mode) {
                                // First load and refresh replace the cached JSON and its cache
                                // code and then rebuild the list. Load-more pages are never stored
                                // in prefs and are appended instead.
                                case MESSAGE_REQUEST_DATA:
                                case MESSAGE_REQUEST_DATA_REFRESH:
                                    UserInfoPrefs.setStickerList(context, json);
                                    // The cache code is written only once a fetched list is stored.
                                    UserInfoPrefs.setStickerCacheCode(context, MaterialUpdateControl.stickerCacheCode);
                                    handler.sendMessage(handler.obtainMessage(SHOW_MATERIAL_LIST, json));
                                    break;
                                case MESSAGE_REQUEST_DATA_LOADMORE:
                                    handler.sendMessage(handler.obtainMessage(SHOW_MORE_MATERIAL_LIST, json));
                                    break;
                                default:
                                    break;
                            }

                        } else {
                            Logger.info(TAG, "获取失败,没有更新......");
                            handler.sendEmptyMessage(MESSAGE_NETWORK_BAD);
                        }
                    } else {
                        handler.sendEmptyMessage(MESSAGE_NETWORK_BAD);
                    }
                } catch (Exception e) {
                    // Any failure in the block, whether a malformed URL, an I/O error or invalid
                    // JSON, ends in the same MESSAGE_NETWORK_BAD message.
                    e.printStackTrace();
                    Logger.info(TAG, "连接服务器失败.....");
                    handler.sendEmptyMessage(MESSAGE_NETWORK_BAD);
                }
            }
        }).start();

    }

    /**
     * 初始化UI控件
     */
    public void initViews(LayoutInflater inflater, View v) {
        // onCreateView calls this before loadMaterials, so gridView, noDataLayout and adapter
        // exist by the time loading checks them.
        gridView = v.findViewById(R.id.lv_emoji_list_material);
        // 下拉刷新
        gridView.setRefreshListener(this);
        gridView.setRefreshingColor(getResources().getColor(R.color.orange),
                getResources().getColor(R.color.blue),
                getResources().getColor(R.color.green),
                getResources().getColor(R.color.red));
        // Load-more callbacks from the grid come back to onLoadMore.
        gridView.setupMoreListener(this, 1);
        gridView.getList().setSelector(R.drawable.listview_select);

        noDataLayout = (RelativeLayout) v
                .findViewById(R.id.rl_nodata_material);
        reloadButton = (Button) v.findViewById(R.id.btn_reload_material_list);
        // The adapter gets showAd and layoutMode exactly as the constructor received them, or the
        // defaults after re-creation.
        adapter = new MaterialListAdapter(inflater, context, gridView, showAd, layoutMode);
        gridView.setAdapter(adapter);

        reloadButton.setOnClickListener(this);
    }

    /**
     * 处理列表加载和下载状态消息
     */
    private Handler handler = new Handler() {
        // Messages from the request thread and from the download callbacks are handled here on the
        // looper of the thread that created this fragment, so view changes happen there and not on
        // the sender's thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DOWNLOAD_MATERIAL_PROCESS:
                    int materialID_process = msg.getData().getInt("materialID");
                    int process = msg.getData().getInt("process");
                    break;

                // Parses a load-more page, prefixes its URLs, saves it through MaterialCache and
                // appends it to both materials and the adapter. Unlike the first-page case, it
                // inserts no ad item and leaves the prefs cache alone.
                case SHOW_MORE_MATERIAL_LIST:
                    dismiss();
                    noDataLayout.setVisibility(View.GONE);
                    Gson gsonMaterialList = new Gson();
                    MaterialResult gsonMaterialResult = gsonMaterialList
                            .fromJson((String) msg.obj, MaterialResult.class);
                    // 加入资源路径前缀
                    String resourceUrlLocal = gsonMaterialResult
                            .getResource_url();
                    newMaterials = new ArrayList<>();
                    newMaterials = gsonMaterialResult.getMateriallist();

                    // The resource_url prefix is joined with no separator, so a prefix R and an
                    // icon a.png give Ra.png. The pic field is built the same way.
                    for (int i = 0; i < newMaterials.size(); i++) {
                        newMaterials.get(i).setMaterial_icon(
                                resourceUrlLocal
                                        + newMaterials.get(i).getMaterial_icon());
                        newMaterials.get(i).setMaterial_pic(
                                resourceUrlLocal
                                        + newMaterials.get(i).getMaterial_pic());

                    }
                    //缓存
                    MaterialCache.saveMaterials(context, newMaterials);

                    materials.addAll(newMaterials);

                    adapter.addItems(newMaterials, true);
                    //结束加载更多
                    gridView.hideMoreProgress();
                    break;

                // Handles both the cached and the fetched first page. A non-null obj carries fresh
                // JSON, while a null obj means loadMaterials already put the cached JSON in
                // materialJson.
                case SHOW_MATERIAL_LIST:
                    dismiss();
                    if (msg.obj != null) {
                        materialJson = (String) msg.obj;
                    }
                    // With no JSON and an empty grid, the no-data layout and a toast appear. If
                    // items are already shown, they stay and nothing else happens.
                    if (materialJson == null || "".equals(materialJson)) {
                        if (adapter == null
                                || adapter.getCount() == 0) {
                            noDataLayout.setVisibility(View.VISIBLE);
                            ToastUtil.showResText(R.string.network_bad);
                            // 没有网络时更新提示
                        }
                        return;
                    }
                    noDataLayout.setVisibility(View.GONE);
                    Gson gsonMaterialList11 = new Gson();
                    MaterialResult gsonMaterialResult11 = gsonMaterialList11
                            .fromJson(materialJson, MaterialResult.class);
                    // 加入资源路径前缀
                    String resourceUrlLocal11 = gsonMaterialResult11
                            .getResource_url();
                    materials = new ArrayList<>();
                    materials = gsonMaterialResult11.getMateriallist();

                    for (int i = 0; i < materials.size(); i++) {
                        materials.get(i).setMaterial_icon(
                                resourceUrlLocal11
                                        + materials.get(i).getMaterial_icon());
                        materials.get(i).setMaterial_pic(
                                resourceUrlLocal11
                                        + materials.get(i).getMaterial_pic());
                    }

                    //缓存
                    MaterialCache.saveMaterials(context, materials);

                    // 在前几项中随机插入一个广告位
                    if (!ActivityUtils.isVip(context) &&
                            MaterialAdChannel.Companion.getInstance().isReady()
                            && materials.size() >= 2) {
                        // The ad item goes at an index from 1 to min(size, 4). A 2-item list gets
                        // 1 or 2, and a 3-item list gets 1 to 3, where 3 appends it. A 10-item
                        // list gets 1 to 4, so the ad never lands first and never goes past the
                        // end.
                        int pos;
                        int needDisPos = materials.size();
                        if (needDisPos <= 3) {
                            int position = (int) (Math.random() * needDisPos);
                            pos = position + 1;
                        } else {
                            int position = (int) (Math.random() * 4);
                            pos = position + 1;
                        }
                        // A blank Material with only its ad type set becomes the ad slot. It is
                        // added after MaterialCache.saveMaterials has run, so the saved list holds
                        // only real items.
                        Material newItem2 = new Material();
                        // set ad type
                        newItem2.setAdType(1);
                        materials.add(pos, newItem2);
                    }

                    //显示应用内Banner广告
                    if (VideoEditorApplication.isGooglePlayInstalled()) {
                        //true:付费用户
                        if (UserInfoPrefs.getGooglePlaySub(context)) {
                            adBannerLayout.setVisibility(View.GONE);
                        } else {
                            //false:非付费用户
                            if (materials.size() > 0) {
                                // A non-subscriber with a non-empty list gets the show event
                                // reported, but the banner is still set to GONE, as in every other
                                // branch of this block.
                                WindowHelper.reportEventWithValue(context, "MATERIAL_BANNER_SHOW",
                                        "sticker");
                                adBannerLayout.setVisibility(View.GONE);
                            } else {
                                adBannerLayout.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        if (UserInfoPrefs.getGooglePlaySub(activity)/* 付费用户 */) {
                            adBannerLayout.setVisibility(View.GONE);
                        } else {
                            //非付费用户
                            if (materials.size() > 0) {
                                WindowHelper.reportEventWithValue(context, "MATERIAL_BANNER_SHOW",
                                        "sticker");
                                adBannerLayout.setVisibility(View.GONE);
                            } else {
                                adBannerLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                    // page goes back to 1 and the adapter is cleared before the new list goes in,
                    // so a refresh replaces the grid instead of appending to it.
                    page = 1;
                    adapter.clear();
                    adapter.addItems(materials, true);
                    //结束加载更多
                    gridView.hideMoreProgress();

                    // 记录缓存序列号
                    UserInfoPrefs.setStickerCacheCode(context,
                            MaterialUpdateControl.stickerCacheCode);
                    break;

                // Stops both the pull-to-refresh spinner and the load-more footer, because the
                // failure can come from any request mode. The no-data layout appears only when
                // there is neither JSON nor any item on screen.
                case MESSAGE_NETWORK_BAD:
                    dismiss();
                    if (gridView != null) {
                        gridView.getSwipeToRefresh().setRefreshing(false);
                        gridView.hideMoreProgress();
                    }
                    if ((materialJson == null || "".equals(materialJson))
                            && (adapter == null
                            || adapter.getCount() == 0)) {
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                    // 没有网络时更新提示
                    ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                    break;

                // Refreshes the rows so the failed item loses its download display, then picks a
                // toast: storage is checked first, network second. For example, a file of 10 units
                // with 4 already downloaded needs 6 free, and with 5 free the storage-full toast
                // is shown.
                case DOWNLOAD_MATERIAL_ERROR:
                    SiteInfoBean bean = (SiteInfoBean) msg.getData()
                            .getSerializable("item");
                    // The error message always carries the bean, because onDownloadFailed drops
                    // null beans before posting.
                    if (bean == null) {
                        return;
                    }
                    // 使列表重新显示在没有下载状态的情况下
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    // 根据sd卡大小的返回状态
                    if (MaterialCache.getSdFreeSize() < bean.fileSize - bean.downloadLength) {
                        // 表示sd卡满，提示用户
                        ToastUtil.showResTextWithGravity(R.string.download_sd_full_fail, -1, Toast.LENGTH_SHORT);
                        return;
                    } else if (!NetworkUtil.isNetworkConnected(context)) {
                        // 表示网络异常，请检查网络
                        ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                        return;
                    }
                    break;

                // Finds the row's action icon by the tag play plus the id, for example play42 for
                // material 42, and shows it with the add icon. It then refreshes the whole
                // adapter, which also covers rows not currently found on screen.
                case DOWNLOAD_MATERIAL_FINISH:
                    int materialID = msg.getData().getInt("materialID");

                    if (gridView != null) {
                        ImageView playView = (ImageView) gridView
                                .findViewWithTag("play" + materialID);

                        if (playView != null) {
                            // 设置使用按钮显示
                            playView.setVisibility(View.VISIBLE);
                            // 设置使用状态
                            playView.setImageResource(R.drawable.ic_store_add);
                        }
                    } else {
                        Logger.info(TAG, "gv_album_list为空");
                    }
                    if (adapter != null) {
                        // 刷新数据适配器
                        adapter.notifyDataSetChanged();
                    } else {
                        Logger.info(TAG, "albumGridViewAdapter为空");
                    }
                    break;
            }
        }
    };

    @Override
    public synchronized void onDownloadFailed(Exception e, String msg, Object object) {
        Logger.info(TAG, "updateProcess(Exception e, String msg,Object object)");
        Logger.info(TAG, "msg为" + msg);
        SiteInfoBean bean = (SiteInfoBean) object;
        if (bean == null) return;
        Logger.info(TAG, "bean.materialID为" + bean.materialID);
        Logger.info(TAG, "bean.state为" + bean.state);
        bean.state = 6;
        Bundle b = new Bundle();
        b.putString("msg", msg);
        b.putSerializable("item", bean);
        Message message = Message.obtain();
        message.setData(b);
        message.what = DOWNLOAD_MATERIAL_ERROR;
        handler.sendMessage(message);
    }

    @Override
    public void onDownloadSuccess(Object object) {
        Logger.info(TAG, "updateFinish");
        // Logs the bean and the zip path built from sFilePath and sFileName, clears downloadLength
        // and posts the material id. A null object fails at the first bean access, and materialID
        // must be a decimal integer string because Integer.parseInt throws otherwise.
        SiteInfoBean bean = (SiteInfoBean) object;
        Logger.info(TAG, "materialID" + bean.materialID);
        Logger.info(TAG, "bean.sFileName" + bean.sFileName);
        Logger.info(TAG, "bean.sFilePath" + bean.sFilePath);
        Logger.info(TAG, "bean.materialOldVerCode" + bean.materialOldVerCode);
        Logger.info(TAG, "bean.materialVerCode" + bean.materialVerCode);
        Logger.info(TAG, "bean.fileSize" + bean.fileSize);

        Logger.info(TAG, "filePath" + bean.sFilePath + File.separator + bean.sFileName);
        String zipName = bean.sFileName;
        String zipPath = bean.sFilePath;
        String filePath = zipPath + File.separator + zipName;
        Logger.info(TAG, "filePath" + filePath);
        Logger.info(TAG, "zipPath" + zipPath);
        Logger.info(TAG, "zipName" + zipName);

        Logger.info(TAG, "解压完成状态");
        bean.downloadLength = 0;
        Bundle b = new Bundle();
        b.putInt("materialID", Integer.parseInt(bean.materialID));
        Message message = Message.obtain();
        message.setData(b);
        message.what = DOWNLOAD_MATERIAL_FINISH;
        handler.sendMessage(message);
    }

    @Override
    public void onDownloadProgress(Object object) {
        SiteInfoBean siteInfoBean = (SiteInfoBean) object;
        if (siteInfoBean == null) return;
        // The bean's progress is divided by ten and truncated, so 537 becomes 53. It is then
        // posted together with the parsed material id.
        int progress = (int) (siteInfoBean.getProgress() / 10);
        Message msg = handler.obtainMessage();
        msg.getData().putInt("materialID",
                Integer.parseInt(siteInfoBean.materialID));
        msg.getData().putInt("process", progress);
        msg.what = DOWNLOAD_MATERIAL_PROCESS;

        handler.sendMessage(msg);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.info(TAG, index + "===>onActivityCreated");
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        Logger.info(TAG, index + "===>onAttach");
        // Takes context and activity from the attached activity, replacing whatever the
        // constructor set. It also clears loading so the fragment can load again when next shown.
        this.activity = activity;
        this.context = activity;
        loading = false;
        super.onAttach(activity);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reload_material_list:
                // Reload always uses refresh mode, so a successful response replaces the prefs
                // cache. Unlike loadMaterials, it does not check whether the grid already has
                // items.
                if (NetworkUtil.isNetworkConnected(context)) {
                    loadingDialog.show();
                    page = 1;
                    requestMaterialList(
                            1,
                            pageSize,
                            1,
                            MESSAGE_REQUEST_DATA_REFRESH);
                } else {
                    ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {

        Logger.info(TAG, index + "===>onCreateView");
        View v = inflater.inflate(R.layout.fragment_material_sticker,
                parent, false);
        // When neither the constructor nor onAttach set context, it falls back to the hosting
        // activity and then to the application instance.
        if (null == context) {
            context = getActivity();
        }
        if (null == context) {
            context = VideoEditorApplication.getInstance();
        }

        // Views and adapter come first, then the loading dialog, then isViewCreated, so
        // loadMaterials finds everything it uses. The banner views are set up afterwards, which
        // still works because list results are handled later through the message queue.
        initViews(inflater, v);


        loadingDialog = CustomProgressDialog.createProgressDialog(context);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        isViewCreated = true;
        loadMaterials();
        initBannerViews(v);
        return v;
    }

    /**
     * 初始化Banner广告相关控件
     */
    private void initBannerViews(View view) {
        // The banner click and close handlers both report events. The close handler also hides the
        // banner.
        adBannerLayout = (RelativeLayout) view.findViewById(R.id.rl_ad_banner_view);
        adBannerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WindowHelper.reportEventWithValue(context, "MATERIAL_BANNER_CLICK",
                        "sticker");
                // When Play is installed, the click opens the pro page in the market with a
                // utm_source value that is already percent-encoded. Otherwise the inner check
                // chooses between subscribing and the purchase dialog.
                boolean IabSupported = VideoEditorApplication.isGooglePlayInstalled();
                if (IabSupported) {
                    //Google的支付渠道（功能）正常可用情况下：走订阅流程
                    VideoEditorApplication.openProInMarket(getActivity(),
                            "utm_source%3Dmaterial_banner");
                } else {
                    //Google的渠道（功能）不可用，有网络时走订阅流程
                    if (NetworkUtil.isNetworkConnected(getActivity())
                            && VideoEditorApplication.isGooglePlayInstalled()) {
                        //点击事件上报：google不可用时“一个月订阅”按钮的点击量
                        WindowHelper.reportEventWithValue(getActivity(), "SUB_PAGE_SUBSCRIBE_MONTH_CLICK", "material_banner");
                        subscribe("masterrecorder.month.3");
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
                WindowHelper.reportEventWithValue(context, "MATERIAL_BANNER_SHOW",
                        "sticker");
                adBannerLayout.setVisibility(View.GONE);
            }
        });
    }

    private void subscribe(String month) {
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info(TAG, index + "===>onDestroy");
    }

    @Override
    public void onDestroyView() {
        // Releases the shared download listener slot only if this fragment still holds it, so a
        // sibling fragment that has taken it over keeps it.
        if (VideoEditorApplication.getInstance().downloadListener == this) {
            VideoEditorApplication.getInstance().downloadListener = null;
        }
        super.onDestroyView();
        Logger.info(TAG, index + "===>onDestroyView");
        loading = false;

        // 销毁上一次广告，加载下一次
        boolean adFree = ActivityUtils.isVip(activity);
        if (adFree) {
            return;
        }

        if (MaterialAdChannel.Companion.getInstance().isReady()) {
            MaterialAdChannel.Companion.getInstance().resetIndex();
            MaterialAdChannel.Companion.getInstance().loadNext(activity);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.info(TAG, index + "===>onDetach");
    }

    @Override
    public void onPause() {
        super.onPause();
        WindowHelper.clearCache(activity);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh sends a refresh-mode request for page 1. When offline, the spinner is
        // stopped here at once, because no request is sent and so no MESSAGE_NETWORK_BAD will
        // follow.
        if (NetworkUtil.isNetworkConnected(context)) {
            page = 1;
            requestMaterialList(
                    1,
                    pageSize,
                    1,
                    MESSAGE_REQUEST_DATA_REFRESH);
        } else {
            if (gridView != null) {
                gridView.getSwipeToRefresh().setRefreshing(false);
            }
            ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onLoadMore(int lastItemPosition, int position, int firstItemPosition) {
        // A new page is requested only when lastItemPosition has reached the end of the pages
        // already loaded. With pageSize 50 and page 1, position 50 gives 50/50 = 1 and requests
        // page 2, while position 49 gives 0 and only hides the footer.
        if (lastItemPosition / pageSize >= page) {
            if (NetworkUtil.isNetworkConnected(context)) {
                page++;
                gridView.showMoreProgress();
                requestMaterialList(
                        page,
                        pageSize,
                        1,
                        MESSAGE_REQUEST_DATA_LOADMORE);
            } else {

                ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                gridView.hideMoreProgress();
            }
        } else {
            gridView.hideMoreProgress();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a fragment the user can see takes the shared downloadListener, so download
        // callbacks go to the visible page.
        if (isUserVisible) {
            VideoEditorApplication.getInstance().downloadListener = this;
        }
        WindowHelper.resetState(activity);
    }

    @Override
    public void onStart() {
        // Rows are refreshed before the receiver is registered on context. onStop unregisters it
        // from that same context.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        IntentFilter f = new IntentFilter();
        f.addAction("ad_install_PRO");
        context.registerReceiver(installReceiver, f);
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        context.unregisterReceiver(installReceiver);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger.info(TAG, index + "===>setUserVisibleHint" + "=" + isVisibleToUser);
        // When visible, the fragment takes the download listener and, if no load has started, sets
        // loading and calls loadMaterials. That call returns early until the view exists, and in
        // that case onCreateView does the loading itself.
        if (isVisibleToUser) {
            VideoEditorApplication.getInstance().downloadListener = this;
            isUserVisible = true;
        } else {
            isUserVisible = false;
        }
        if (isVisibleToUser && !loading && context != null) {
            loading = true;
            // activity falls back to getActivity(). When that is also null, the method returns
            // here, before loadMaterials and before the super call.
            if (activity == null) {
                if (getActivity() == null) {
                    return;
                } else {
                    activity = getActivity();
                }
            }

            loadMaterials();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

}
