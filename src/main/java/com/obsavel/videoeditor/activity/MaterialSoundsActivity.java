/*
 * Shows a paged list of downloadable sound materials fetched from a server, lets the user preview
 * and download them, and returns a chosen sound's audio path to the caller. loadMaterials posts a
 * JSON request on a worker thread, stores the raw reply in responseJson and the next cursor in
 * startId, then sends message 10 (replace the list) or 11 (append) depending on requestMode.
 * Download, playback and stop callbacks arrive from other components and are turned into numbered
 * messages. messageHandler handles them on the main thread, finding row views by string tags built
 * from the material ID. onResume registers this activity as the listener, and onDestroy clears the
 * handlers so late callbacks are dropped.
 */
package com.obsavel.videoeditor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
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
import com.obsavel.videoeditor.gsonentity.MusicInfoBean;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.music.PlayService;
import com.obsavel.videoeditor.tool.CustomProgressDialog;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.superlistviewandgridview.SuperListview;
import com.obsavel.videoeditor.view.ProgressPieView;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.io.File;
import java.util.ArrayList;

import app.editor.adapter.MaterialAudioAdapter;
import ads.channel.MaterialAdChannel;
import app.database.MaterialStatHelper;
import app.download.DownloadListener2;
import app.download.MaterialCache;
import vip.ActivityUtils;
import listener.MaterialEventListener;
import app.prefs2.UserInfoPrefs;
import listview.LoadMoreListener;
import app.util.DialogUtils;
import app.util.MusicPlayer;
import app.util.NetworkUtil;
import app.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;
import android.widget.Toast;

public class MaterialSoundsActivity extends BaseActivity
        implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener,
        DownloadListener2, MaterialAudioAdapter.OnItemActionListener,
        LoadMoreListener, MaterialEventListener {
    /**
     * Its refresh, load-more and progress-footer calls drive the paging. Row views inside it are
     * found by tags such as "play", "process", "sound_icon" and "sound_play_icon" followed by the
     * material ID.
     */
    private com.obsavel.videoeditor.util.superlistviewandgridview.SuperListview listView;
    /**
     * Only cleared in onDestroy, where its callbacks are removed and the field is set to null.
     */
    public Handler handler = new Handler();
    /**
     * Read from the launching intent's "pushOpen" extra and passed to the adapter.
     */
    private boolean pushOpen;
    private MaterialAudioAdapter adapter;
    private Toolbar toolbar;
    /**
     * The list shown after a full load. Message 10 rebuilds it, possibly with an ad placeholder,
     * and message 11 appends new pages to it.
     */
    private ArrayList<Material> materialList;
    /**
     * Holds only the page most recently appended by message 11.
     */
    private ArrayList<Material> newMaterialList;
    private Button reloadButton;
    private RelativeLayout adBannerLayout;
    private CustomProgressDialog loadingDialog;
    /**
     * 0 makes a successful fetch send message 10, which replaces the list. 1 makes it send message
     * 11, which appends. Every path that calls loadMaterials sets it first.
     */
    private int requestMode;
    private Dialog purchaseDialog;
    private ImageView adCloseIcon;
    /**
     * Created in initViews. A material it finds by ID is marked not new when a list is parsed.
     */
    private MaterialStatHelper materialDao;
    /**
     * Paging cursor sent with each request. It is overwritten with the server's "nextStartId"
     * after each reply and reset to 0 whenever the list is loaded from scratch.
     */
    private int startId = 0;
    /**
     * Sent to the server as "typeId". A value of 0 also picks the "finished" icon instead of the
     * "add" icon when a download completes.
     */
    private int categoryType;
    private String categoryTitle;
    /**
     * Passed to the adapter. It comes from the "is_show_add_icon" extra and defaults to 0.
     */
    private int showAddIcon = 0;

    /**
     * onLoadMore compares this with its item count and page to decide whether another page may
     * exist.
     */
    private int pageSize = 50;
    private int page = 1;
    /**
     * Raw body of the last non-empty server reply. The worker thread writes it and the handler
     * reads it on the main thread. A null or empty reply leaves the previous value in place.
     */
    private String responseJson;
    private RelativeLayout noDataLayout;
    private Activity activity;
    /**
     * Shared MusicPlayer instance, released in onDestroy.
     */
    private MusicPlayer downloadManager;

    /**
     * Dismisses only when the dialog is showing and the activity is neither finishing nor
     * destroyed, because dismissing a dialog whose window is already gone can throw.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            if (activity != null && !activity.isFinishing() && !VideoEditorApplication.isActivityDestroyed(activity)) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Registered in onStart for the "ad_install_PRO" action and hides the banner when that
     * broadcast arrives.
     */
    private BroadcastReceiver adInstallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("test", "Shareactity has reached ");
            if (intent.getAction().equals("ad_install_PRO")) {
                adBannerLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Created on the main thread, so every message is handled there and views can be touched
     * safely. onDestroy sets it to null, and every sender checks for null first.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 获取网络音乐失败
                case 2:
                    dismissLoadingDialog();
                    if (listView != null) {
                        listView.getSwipeToRefresh().setRefreshing(false);
                    }
                    // Otherwise the empty-state view is shown only when the adapter has no rows.
                    if (responseJson != null && !"".equals(responseJson)) {
                        noDataLayout.setVisibility(View.GONE);
                    } else {
                        if (adapter == null || adapter.getCount() == 0) {
                            noDataLayout.setVisibility(View.VISIBLE);
                        } else {
                            noDataLayout.setVisibility(View.GONE);
                        }
                    }
                    ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                    break;
                // 下载出错
                case 3:
                    Bundle bundle = msg.getData();
                    SiteInfoBean item = (SiteInfoBean) bundle.getSerializable("item");
                    if (item == null) {
                        return;
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if (listView != null) {
                        // The row's "play" icon is shown as paused, so the download can be resumed
                        // from it.
                        ImageView iv_down_icon = (ImageView) listView.findViewWithTag("play" + item.materialID);
                        if (iv_down_icon != null) {
                            iv_down_icon.setVisibility(View.VISIBLE);
                            iv_down_icon.setImageResource(R.drawable.ic_store_pause);
                        }
                    }

                    // Compares free space with the bytes still to fetch. For example, a
                    // 5,000,000-byte file with 2,000,000 already downloaded needs 3,000,000 free.
                    // If space runs short, only the storage-full toast is shown and the network
                    // check is skipped.
                    if (MaterialCache.getSdFreeSize() < item.fileSize - item.downloadLength) {
                        ToastUtil.showResTextWithGravity(R.string.download_sd_full_fail, -1, Toast.LENGTH_SHORT);
                        return;
                    }
                    //网络不可用
                    if (!NetworkUtil.isNetworkAvailable(MaterialSoundsActivity.this)) {
                        ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                    }

                    break;
                // 下载完成
                case 4:
                    WindowHelper.reportEvent(MaterialSoundsActivity.this, "DOWNLOAD_MATERIAL_AUDIO_SUCCESS");
                    bundle = msg.getData();
                    int materialID1 = bundle.getInt("materialID");
                    if (listView != null) {
                        ImageView iv_down_icon = (ImageView) listView.findViewWithTag("play" + materialID1);
                        if (iv_down_icon != null) {
                            iv_down_icon.setVisibility(View.VISIBLE);
                            // Category 0 shows the finished icon. Every other category shows the
                            // add icon.
                            if (categoryType == 0) {
                                iv_down_icon.setImageResource(R.drawable.ic_store_finish);
                            } else {
                                iv_down_icon.setImageResource(R.drawable.ic_store_add);
                            }
                        }
                    } else {
                        Logger.error("MaterialSoundsActivity", "gv_album_list为空");
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    } else {
                        Logger.error("MaterialSoundsActivity", "albumGridViewAdapter为空");
                    }

                    break;
                // Download progress from onDownloadProgress. Values above 100 are clamped to 100,
                // and 0 is skipped so the pie is not reset.
                case 5:
                    bundle = msg.getData();
                    int materialID = bundle.getInt("materialID");
                    int process = bundle.getInt("process");
                    if (process > 100) {
                        process = 100;
                    }
                    if (null != listView && process != 0) {
                        ProgressPieView pb_progress_download =
                                (ProgressPieView) listView.findViewWithTag("process" + materialID);
                        if (pb_progress_download != null) {
                            pb_progress_download.setProgress(process);
                        }
                    }
                    break;
                // Buffering started from onMusicBuffering. It hides the static sound icon and
                // shows the animated play icon for that material.
                case 6:
                    Bundle data6 = msg.getData();
                    MusicInfoBean musicInfoBean6 = (MusicInfoBean) data6.getSerializable("musicInfoBean");
                    if (musicInfoBean6 == null) {
                        return;
                    }
                    if (listView != null) {
                        ImageView sound_icon = (ImageView) listView.findViewWithTag("sound_icon" + musicInfoBean6.getMaterialID());
                        ImageView sound_play_icon =
                                (ImageView) listView.findViewWithTag("sound_play_icon" + musicInfoBean6.getMaterialID());
                        if (sound_icon != null) {
                            sound_icon.setVisibility(View.GONE);
                        }
                        if (sound_play_icon != null) {
                            sound_play_icon.setVisibility(View.VISIBLE);
                        }
                    } else {
                        return;
                    }
                    break;
                // Playback progress from onMusicProgress. It switches to the play icon only once
                // progress is non-zero, so a zero update leaves the row as it was.
                case 7:
                    Bundle data7 = msg.getData();
                    MusicInfoBean musicInfoBean7 = (MusicInfoBean) data7.getSerializable("musicInfoBean");
                    if (musicInfoBean7 == null) {
                        return;
                    }
                    if (listView != null) {
                        ImageView sound_icon = (ImageView) listView.findViewWithTag("sound_icon" + musicInfoBean7.getMaterialID());
                        ImageView sound_play_icon =
                                (ImageView) listView.findViewWithTag("sound_play_icon" + musicInfoBean7.getMaterialID());
                        if (musicInfoBean7.getMusic_progress() != 0) {
                            if (sound_icon != null) {
                                sound_icon.setVisibility(View.GONE);
                            }
                            if (sound_play_icon != null) {
                                sound_play_icon.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        return;
                    }
                    break;
                // Sent by onMaterialStopped. This reads "material_id" via getSerializable and
                // unboxes it.
                case 8:
                    Bundle data8 = msg.getData();
                    if (listView == null) {
                        return;
                    }
                    // Unboxing a missing value would throw here. onMaterialStopped always puts the
                    // key.
                    int material_id = (Integer) data8.getSerializable("material_id");
                    ImageView sound_icon = (ImageView) listView.findViewWithTag("sound_icon" + material_id);
                    ImageView sound_play_icon = (ImageView) listView.findViewWithTag("sound_play_icon" + material_id);
                    if (sound_icon != null) {
                        sound_icon.setVisibility(View.VISIBLE);
                    }
                    if (sound_play_icon != null) {
                        // The play icon's drawable is assumed to be an AnimationDrawable. It is
                        // stopped before hiding so the animation does not keep running.
                        AnimationDrawable animationDrawable = (AnimationDrawable) sound_play_icon.getDrawable();
                        animationDrawable.stop();
                        sound_play_icon.setVisibility(View.GONE);
                    }
                    break;
                // Same visual reset as case 8, sent by onMusicStop and onMaterialReset.
                case 9:
                    // Case 9 returns when "material_id" is absent. onPlayStopped and onMusicStop
                    // set it.
                    if (msg.getData() == null || listView == null ||
                            msg.getData().getSerializable("material_id") == null) {
                        return;
                    }
                    Bundle data9 = msg.getData();
                    Integer materialID2 = (Integer) data9.getSerializable("material_id");
                    ImageView sound_icon1 = (ImageView) listView.findViewWithTag("sound_icon" + materialID2);
                    ImageView sound_play_icon1 = (ImageView) listView.findViewWithTag("sound_play_icon" + materialID2);
                    if (sound_icon1 != null) {
                        sound_icon1.setVisibility(View.VISIBLE);
                    }
                    if (sound_play_icon1 != null) {
                        AnimationDrawable animationDrawable = (AnimationDrawable) sound_play_icon1.getDrawable();
                        animationDrawable.stop();
                        sound_play_icon1.setVisibility(View.GONE);
                    }
                    break;
                // 刷新列表
                case 10:
                    // 关闭loading dialog
                    dismissLoadingDialog();
                    if (responseJson != null && !"".equals(responseJson)) {
                        noDataLayout.setVisibility(View.GONE);
                    } else {
                        if (adapter == null || adapter.getCount() == 0) {
                            noDataLayout.setVisibility(View.VISIBLE);
                            ToastUtil.showResText(R.string.network_bad);
                        }
                        return;
                    }

                    // 解析更新的json
                    Gson gson = new Gson();
                    MaterialResult result = gson.fromJson(responseJson, MaterialResult.class);
                    // The server returns relative icon and picture paths. Each one is prefixed
                    // with resource_url, so an icon "a.png" becomes resource_url + "a.png".
                    String material_url = result.getResource_url();
                    materialList = new ArrayList<>();
                    materialList = result.getMateriallist();

                    for (int i = 0; i < materialList.size(); i++) {
                        materialList.get(i).setMaterial_icon(material_url + materialList.get(i).getMaterial_icon());
                        materialList.get(i).setMaterial_pic(material_url + materialList.get(i).getMaterial_pic());
                        if (materialDao.findById(materialList.get(i).getId()) != null) {
                            materialList.get(i).setIs_new(0);
                        }
                    }
                    MaterialCache.saveMaterials(MaterialSoundsActivity.this, materialList);
                    // Non-VIP users get one placeholder Material with adType 1, but only when the
                    // ad channel is ready and there are at least two items.
                    if (!ActivityUtils.isVip(activity)) {
                        //Math.random() ：左闭右开
                        if (MaterialAdChannel.Companion.getInstance().isReady() && materialList.size() >= 2) {
                            int adPos;
                            // With 2 or 3 items, the index is 1 to size, so size 3 gives 1, 2 or
                            // 3, and an index equal to size appends. With 4 or more items, the
                            // index is 1 to 4. Index 0 is never used, so the ad is never first.
                            if (materialList.size() <= 3) {
                                //1.2.3
                                adPos = (int) (Math.random() * materialList.size()) + 1;
                            } else {
                                //1.2.3.4
                                adPos = (int) (Math.random() * 4) + 1;
                            }
                            Material ad = new Material();
                            ad.setAdType(1);
                            materialList.add(adPos, ad);
                        }
                    }
                    // Both branches leave the banner hidden. Non-subscribed users with a non-empty
                    // list also report a banner-show event.
                    if (VideoEditorApplication.isLiteVersion()) {
                        if (UserInfoPrefs.getGooglePlaySub(activity)) {
                            adBannerLayout.setVisibility(View.GONE);
                        } else {
                            if (materialList.size() <= 0) {
                                adBannerLayout.setVisibility(View.GONE);
                            } else {
                                WindowHelper.reportEventWithValue(activity, "MATERIAL_BANNER_SHOW", "sound");
                                adBannerLayout.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        if (UserInfoPrefs.getGooglePlaySub(activeContext)) {
                            adBannerLayout.setVisibility(View.GONE);
                        } else {
                            if (materialList.size() <= 0) {
                                adBannerLayout.setVisibility(View.GONE);
                            } else {
                                WindowHelper.reportEventWithValue(activity, "MATERIAL_BANNER_SHOW", "sound");
                                adBannerLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                    // Resets paging to the first page and replaces the adapter's rows with the new
                    // list.
                    page = 1;
                    // 更新数据源
                    adapter.clear();
                    adapter.setList(materialList, true);
                    listView.hideMoreProgress();

                    break;
                // 上拉加载
                case 11:
                    // 关闭loading dialog
                    dismissLoadingDialog();
                    // 解析更新的json
                    Gson gson2 = new Gson();
                    MaterialResult result2 = gson2.fromJson(responseJson, MaterialResult.class);
                    String material_url2 = result2.getResource_url();
                    newMaterialList = new ArrayList<>();
                    newMaterialList = result2.getMateriallist();

                    for (int i = 0; i < newMaterialList.size(); i++) {
                        newMaterialList.get(i).setMaterial_icon(material_url2 + newMaterialList.get(i).getMaterial_icon());
                        newMaterialList.get(i).setMaterial_pic(material_url2 + newMaterialList.get(i).getMaterial_pic());

                        if (materialDao.findById(newMaterialList.get(i).getId()) != null) {
                            newMaterialList.get(i).setIs_new(0);
                        }
                    }
                    MaterialCache.saveMaterials(MaterialSoundsActivity.this, newMaterialList);
                    // 更新数据源
                    materialList.addAll(newMaterialList);
                    adapter.addList(newMaterialList);
                    listView.hideMoreProgress();

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Without a network it returns immediately. It shows the empty state and stops the refresh
     * spinner only when the list has no rows. Callers set startId, page and requestMode
     * beforehand.
     */
    private void loadMaterials() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            if (adapter == null || adapter.getCount() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                if (null != listView) {
                    listView.getSwipeToRefresh().setRefreshing(false);
                }
                ToastUtil.showResText(R.string.network_bad);
            }
            return;
        }

        // The network call runs off the main thread. Results reach the UI only through
        // messageHandler, and each send is skipped if the handler has already been cleared.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject parent = new JSONObject();
                    parent.put("versionName", VideoEditorApplication.versionName);
                    parent.put("versionCode", VideoEditorApplication.versionCode);
                    parent.put("lang", VideoEditorApplication.locale);
                    parent.put("typeId",categoryType);
                    // startId selects the page. It is 0 for a fresh load and the previous reply's
                    // nextStartId when loading more.
                    parent.put("startId", startId);
                    parent.put("actionId", "/soundClient/getSounds.htm?");
                    parent.put("materialType", "4");
                    parent.put("requestId", StringUtil.generateUniqueId());
                    parent.put("osType", 1);
                    parent.put("pkgName", VideoEditorApplication.appPackageName);
                    // A null or empty reply sends message 2 without changing responseJson or
                    // startId.
                    String result = ApiClient.postRequest("/soundClient/getSounds.htm?", parent.toString());
                    if (result == null || "".equals(result)) {
                        Logger.error("MaterialSoundsActivity", "获取失败,没有更新......");
                        if (messageHandler != null) {
                            messageHandler.sendEmptyMessage(2);
                        }
                        return;
                    }
                    try {
                        responseJson = result;
                        JSONObject object = new JSONObject(result);
                        // If the reply carries "interface_url", it is stored globally, and
                        // hasInterfaceUrl records whether that value is non-empty.
                        if (object.has("interface_url")) {
                            String urlstring = object.getString("interface_url");
                            VideoEditorApplication.interfaceUrl = urlstring;
                            if (!TextUtils.isEmpty(urlstring)) {
                                VideoEditorApplication.hasInterfaceUrl = true;
                            } else {
                                VideoEditorApplication.hasInterfaceUrl = false;
                            }
                        }
                        // A missing "nextStartId" or "retCode" throws JSONException, which sends
                        // message 2. startId is updated before retCode is checked, so a reply with
                        // retCode other than 1 still advances the cursor.
                        startId = object.getInt("nextStartId");
                        int retCode = object.getInt("retCode");

                        // 获取因子为1代表有更新
                        if (retCode == 1) {
                            if (requestMode == 0) {
                                if (messageHandler != null) {
                                    messageHandler.sendEmptyMessage(10);
                                }
                            } else {
                                if (messageHandler != null) {
                                    messageHandler.sendEmptyMessage(11);
                                }
                            }
                        } else {
                            Logger.error("MaterialSoundsActivity", "获取失败,没有更新......");
                            if (messageHandler != null) {
                                messageHandler.sendEmptyMessage(2);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (messageHandler != null) {
                            messageHandler.sendEmptyMessage(2);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Wires the banner tap and its close icon. The banner's visibility is otherwise set by message
     * 10 and by adInstallReceiver.
     */
    private void initBanner() {
        adBannerLayout = (RelativeLayout) findViewById(R.id.rl_ad_banner_view);
        adBannerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowHelper.reportEventWithValue(activity, "MATERIAL_BANNER_CLICK", "sound");
                // The lite build opens the store page. Otherwise it falls back to the purchase
                // dialog when there is no network or the store app is not installed, and only then
                // starts the monthly subscription flow.
                if (VideoEditorApplication.isLiteVersion()) {
                    VideoEditorApplication.openProInMarket(activity, "utm_source%3Dmaterial_banner");
                } else {
                    if (!NetworkUtil.isNetworkAvailable(activity) || !VideoEditorApplication.isGooglePlayInstalled()) {
                        //通过dialog引导用户购买
                        showPurchaseDialog();
                    } else {
                        WindowHelper.reportEventWithValue(activity, "SUB_PAGE_SUBSCRIBE_MONTH_CLICK", "material_banner");
                        purchaseSubscription("masterrecorder.month.3");
                    }
                }
            }
        });
        adCloseIcon = (ImageView) findViewById(R.id.iv_right);
        adCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowHelper.reportEventWithValue(activity, "MATERIAL_BANNER_CLOSE", "sound");
                adBannerLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Requires activity to be set already, because the adapter is built with it, which is why
     * onCreate assigns activity first.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(categoryTitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_black);
        listView = (com.obsavel.videoeditor.util.superlistviewandgridview.SuperListview) findViewById(R.id.lv_music_list_material);
        listView.setRefreshListener(this);
        listView.setRefreshingColor(getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.colorAccent));
        // Registers this activity's onLoadMore, which the list calls when the user scrolls near
        // the end.
        listView.setupMoreListener(this,1);
        listView.getList().setSelector(R.drawable.listview_select);
        noDataLayout = (RelativeLayout) findViewById(R.id.rl_nodata_material);
        reloadButton = (Button) findViewById(R.id.btn_reload_material_list);

        materialDao = new MaterialStatHelper(this);
        // adapter
        adapter = new MaterialAudioAdapter(activity, pushOpen, showAddIcon, materialDao, this);

        listView.setAdapter(adapter);
        reloadButton.setOnClickListener(this);
    }

    /**
     * Fetches only when the adapter is empty, so returning to a filled list does not reload it. It
     * needs loadingDialog, which onCreate creates before calling this.
     */
    private void startLoading() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            noDataLayout.setVisibility(View.GONE);
            //检测在线音效
            if (adapter == null || adapter.getCount() == 0) {
                startId = 0;
                page = 1;
                loadingDialog.show();
                requestMode = 0;
                loadMaterials();
            }
        } else { // 无网络且列表为空时提示网络不可用
            if (adapter == null || adapter.getCount() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                ToastUtil.showResText(R.string.network_bad);
            }
        }
    }

    /**
     * Order matters: activity, then extras, then views and adapter, then the dialog, then the
     * first load. The extras default to false, 0, "" and 0 when absent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_sounds);
        activity = this;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            pushOpen = bundle.getBoolean("pushOpen");
            categoryType = bundle.getInt("category_type");
            categoryTitle = bundle.getString("categoryTitle", "");
            showAddIcon = bundle.getInt("is_show_add_icon", 0);
        }
        initViews();
        loadingDialog = CustomProgressDialog.createProgressDialog(this);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        startLoading();
        initBanner();
        downloadManager = MusicPlayer.getInstance();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Forwards to message 8 so the row's play animation is stopped on the main thread.
     */
    @Override
    public void onMaterialStopped(int material_id) {
        Message msg = Message.obtain();
        msg.what = 8;
        msg.getData().putInt("material_id", material_id);
        if (messageHandler != null) {
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * Stops preview playback whenever the screen is paused by sending the stop action to
     * PlayService.
     */
    @Override
    public void onPause() {
        super.onPause();
        WindowHelper.clearCache(this);
        if (null != adapter) {
            stopPlayService();
        }
    }

    public void stopPlayService() {
        Intent intent = new Intent();
        intent.setClass(activity, PlayService.class);
        intent.setAction("com.obsavel.videoeditor.ACTION_MEDIA_STOP_SERVICE");
        activity.startService(intent);
    }

    /**
     * A result code of 10 from a child screen is passed straight back to this screen's caller with
     * the same data, and this screen closes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 10) {
            setResult(10, data);
            finish();
        }
    }

    /**
     * The global download listener is cleared only if it still points here, so a newer screen that
     * registered itself is kept. Removing queued messages and nulling messageHandler makes later
     * callbacks no-ops.
     */
    @Override
    public void onDestroy() {
        if (VideoEditorApplication.getInstance().downloadListener == this) {
            VideoEditorApplication.getInstance().downloadListener = null;
        }
        super.onDestroy();
        downloadManager.release();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
    }

    /**
     * Registers this activity with PlayService and as the app-wide download listener, so the
     * callbacks below resume after returning to the screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        PlayService.setListener(this);
        VideoEditorApplication.getInstance().downloadListener = this;
        WindowHelper.resetState(this);
    }

    /**
     * Refreshes the rows, since downloads may have finished elsewhere, and registers the install
     * receiver.
     */
    @Override
    public void onStart() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ad_install_PRO");
        this.registerReceiver(adInstallReceiver, intentFilter);
        super.onStart();
    }

    /**
     * Forwards playback progress as message 7.
     */
    @Override
    public void onMusicProgress(MusicInfoBean musicInfoBean) {
        Message msg = Message.obtain();
        msg.getData().putSerializable("musicInfoBean", musicInfoBean);
        msg.what = 7;
        if (messageHandler != null) {
            messageHandler.sendMessage(msg);
        }
    }

    @Override
    // 下载出错
    public synchronized void onDownloadFailed(Exception error, String msg, Object item) {
        Logger.error("MaterialSoundsActivity", "updateProcess(Exception e, String msg,Object object)");
        Logger.error("MaterialSoundsActivity", "msg为" + msg);

        SiteInfoBean bean = (SiteInfoBean) item;
        if (bean == null) {
            return;
        }
        Logger.error("MaterialSoundsActivity", "bean.materialID为" + bean.materialID);
        Logger.error("MaterialSoundsActivity", "bean.state为" + bean.state);
        bean.state = 6;
        Bundle b = new Bundle();
        b.putString("msg", msg);
        b.putSerializable("item", bean);
        Message m = Message.obtain();
        m.setData(b);
        m.what = 3;
        if (messageHandler != null) {
            messageHandler.sendMessage(m);
        }
    }

    @Override
    // 下载完成的页面更新
    public void onDownloadSuccess(Object item) {
        SiteInfoBean bean = (SiteInfoBean) item;
        Logger.error("MaterialSoundsActivity", "materialID" + bean.materialID);
        Logger.error("MaterialSoundsActivity", "bean.sFileName" + bean.sFileName);
        Logger.error("MaterialSoundsActivity", "bean.sFilePath" + bean.sFilePath);
        Logger.error("MaterialSoundsActivity", "bean.materialOldVerCode" + bean.materialOldVerCode);
        Logger.error("MaterialSoundsActivity", "bean.materialVerCode" + bean.materialVerCode);
        Logger.error("MaterialSoundsActivity", "bean.fileSize" + bean.fileSize);
        Logger.error("MaterialSoundsActivity", "filePath" + bean.sFilePath + File.separator + bean.sFileName);
        String zipName = bean.sFileName;
        String zipPath = bean.sFilePath;
        String filePath = zipPath + File.separator + zipName;
        Logger.error("MaterialSoundsActivity", "filePath" + filePath);
        Logger.error("MaterialSoundsActivity", "zipPath" + zipPath);
        Logger.error("MaterialSoundsActivity", "zipName" + zipName);
        Logger.error("MaterialSoundsActivity", "解压完成状态");
        bean.downloadLength = 0;
        Bundle b = new Bundle();
        b.putInt("materialID", Integer.parseInt(bean.materialID));
        Message m = Message.obtain();
        m.setData(b);
        m.what = 4;
        if (messageHandler != null) {
            messageHandler.sendMessage(m);
        }
    }

    @Override
    public void onMusicStop(MusicInfoBean musicInfoBean) {
        Message msg = Message.obtain();
        msg.getData().putSerializable("musicInfoBean", musicInfoBean);
        msg.getData().putInt("material_id", musicInfoBean.getMaterialID());
        msg.what = 9;
        if (messageHandler != null) {
            messageHandler.sendMessage(msg);
        }
    }

    @Override
    public void onMaterialReset(int materialID) {
        Message msg = Message.obtain();
        msg.getData().putInt("material_id", materialID);
        msg.what = 9;
        if (messageHandler != null) {
            messageHandler.sendMessage(msg);
        }
    }

    @Override
    // 更新下载进度
    public void onDownloadProgress(Object item) {
        SiteInfoBean bean = (SiteInfoBean) item;
        if (bean == null) {
            return;
        }
        int totalLength = bean.getProgress();
        int length = totalLength / 10;
        Message msg = Message.obtain();
        msg.getData().putInt("materialID", Integer.parseInt(bean.materialID));
        msg.getData().putInt("process", length);
        msg.what = 5;
        if (messageHandler != null) {
            messageHandler.sendMessage(msg);
        }
    }

    @Override
    public void onLoadMore(int more, int currentPage, int currentItemCount) {

        if (more / pageSize >= page) {
            if (NetworkUtil.isNetworkAvailable(activity)) {
                page++;
                listView.showMoreProgress();
                requestMode = 1;
                loadMaterials();
            } else {
                ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                listView.hideMoreProgress();
            }
        } else {
            listView.hideMoreProgress();
        }
    }

    @Override
    public void onPlayRequested(MaterialAudioAdapter adapter, Material material) {
        Intent intent = new Intent();
        intent.putExtra("extra_data", material.getAudioPath());
        setResult(1, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Reload restarts paging from the first page with the loading dialog shown.
            case R.id.btn_reload_material_list:
                if (NetworkUtil.isNetworkAvailable(this)) {
                    page = 1;
                    loadingDialog.show();
                    startId = 0;
                    requestMode = 0;
                    loadMaterials();
                } else {
                    ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    /**
     * Pull-to-refresh restarts paging without the loading dialog. The swipe spinner is stopped
     * later by message 2, or here right away when offline.
     */
    @Override
    public void onRefresh() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            page = 1;
            startId = 0;
            requestMode = 0;
            loadMaterials();
        } else {
            if (null != listView) {
                listView.getSwipeToRefresh().setRefreshing(false);
            }
            ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onMusicBuffering(MediaPlayer mediaPlayer, MusicInfoBean musicInfoBean) {
        Message msg = Message.obtain();
        msg.getData().putSerializable("musicInfoBean", musicInfoBean);
        msg.what = 6;
        if (messageHandler != null) {
            messageHandler.sendMessage(msg);
        }
    }

    @Override
    public void onMusicPrepared(MusicInfoBean musicInfoBean) {
    }

    private void purchaseSubscription(String productId) {
    }

    /**
     * The dialog is built on first use and reused on later taps. Each call reports a show event
     * before displaying it.
     */
    private void showPurchaseDialog() {
        WindowHelper.reportEventWithValue(activity, "PURCHASE_SHOW_INITIATE_WINDOW", "material_banner");
        if (purchaseDialog == null) {
            purchaseDialog = DialogUtils.showGoogleConnFailDialog(activity, true, null, null, null);
        }
        purchaseDialog.show();
    }

}
