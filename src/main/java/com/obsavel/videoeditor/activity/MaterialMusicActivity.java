/*
 * Lists music items fetched page by page from a server, previews a chosen item in a dialog, and
 * shows download and playback events on the list rows. Each request runs on a background thread
 * and reports back to the main-thread handler as message 2 (failure), 10 (first page) or 11 (next
 * page); the handler decodes the reply with Gson and fills the adapter. Download and playback
 * callbacks are turned into handler messages 3 to 9, which find row views by tag strings built
 * from the material ID. Callers set startId and requestType before calling requestMusicList,
 * because the thread captures them when it starts. The activity registers itself as the app-wide
 * download listener in onResume and clears that in onDestroy, and preview playback goes through
 * the shared MusicPlayer instance.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.dravelor.recorder.editor.R;
import com.obsavel.VsCommunity.Api.VSCommunityUtils;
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
import com.obsavel.videoeditor.tool.WidthFitDialog;
import com.obsavel.videoeditor.util.superlistviewandgridview.SuperListview;
import com.obsavel.videoeditor.view.ProgressPieView;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.io.File;
import java.util.ArrayList;

import app.editor.adapter.MaterialMusicAdapter;
import ads.channel.MaterialAdChannel;
import app.database.MaterialStore;
import app.download.DownloadListener2;
import app.download.MaterialCache;
import listener.MaterialEventListener;
import vip.ActivityUtils;
import listview.LoadMoreListener;
import app.prefs2.UserInfoPrefs;
import app.util.DialogUtils;
import app.util.MusicPlayer;
import app.util.MusicSettingDialog;
import app.util.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.melvetor.danmaku.helper.SystemUtility;
import android.widget.Toast;

public class MaterialMusicActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, DownloadListener2, MaterialMusicAdapter.OnItemActionListener, LoadMoreListener, MaterialEventListener {

    /**
     * Holds this activity, set in onCreate; used as the context for helpers and checked in
     * dismissLoadingDialog before the dialog is dismissed.
     */
    private Activity activity;
    private Toolbar toolbar;
    /**
     * Read from the "tag_name" extra and passed to the adapter; when empty, onPrepareOptionsMenu
     * hides the sort menu item.
     */
    private String tagName;
    private String categoryTitle;
    /**
     * Chooses the endpoint and whether categoryType is sent as tagId or typeId; onCreate sets it
     * to "materialMusicCategory" whenever pushOpen is true.
     */
    private String materialTag;
    private boolean pushOpen;
    /**
     * Sent to the server as tagId or typeId, and read again in message 4: a value of 0 gives a
     * finished icon on the row, anything else the add icon.
     */
    private int categoryType;
    private SuperListview listView;
    private RelativeLayout noDataLayout;
    private Button reloadButton;
    /**
     * Rows of the latest first-page reply plus any pages appended by message 11, possibly with one
     * ad placeholder inserted; onItemClick indexes it by list position.
     */
    private ArrayList<Material> materialList;
    private ArrayList<Material> moreMaterialList;
    /**
     * Paging cursor sent as startId. It is reset to 0 before each first-page request and replaced
     * by the reply's nextStartId when the handler accepts a reply.
     */
    private int startId = 0;
    /**
     * Rows expected per page; onLoadMore compares the visible count against it to decide whether
     * another page may exist.
     */
    private int pageSize = 50;
    /**
     * Written by the background thread before posting. If materialTag matches none of the three
     * known values, it keeps its previous value.
     */
    private String requestPath;
    private MaterialStore materialDb;
    /**
     * Read from the "is_show_add_icon" extra (default 0) and passed unchanged to the adapter.
     */
    private int showAddIcon = 0;
    /**
     * Text of the last reply accepted by message 10 or 11. Message 2 uses it to decide whether to
     * show the empty state, and message 10 sent without a payload rebuilds the list from it.
     */
    private String responseJson;
    /**
     * Count of pages requested so far; set back to 1 for each first-page request and raised by
     * onLoadMore.
     */
    private int pageIndex = 1;
    /**
     * Sort order sent to the server; the "by new" menu item sets 2 and the "by hot" item sets 1,
     * and 2 is also the starting value.
     */
    private int orderType = 2;
    private CustomProgressDialog loadingDialog;
    private MaterialMusicAdapter adapter;
    private Dialog purchaseDialog;
    private String editorMode;
    private RelativeLayout adBannerLayout;
    private ImageView adCloseIcon;

    /**
     * The shared player from MusicPlayer.getInstance(), driven by the preview dialog and paused or
     * resumed with the activity lifecycle.
     */
    private MusicPlayer musicPlayer;
    /**
     * Set when the preview dialog opens and cleared when it is dismissed; onPause overwrites it
     * with whether the player was playing, so onResume only restarts playback that was running.
     * onItemClick ignores taps while it is true.
     */
    private boolean previewing;
    private int requestType; // 请求类型 （0，列表有刷新，1非首次进入列表，后续翻页加载更多）
    private int requestSerial; // Raised by each first-page request; replies from older requests are dropped.

    /**
     * Dismisses only when the activity is neither finishing nor destroyed, because dismissing a
     * dialog whose window has already gone can throw.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            if (activity != null && !activity.isFinishing() && !VideoEditorApplication
                    .isActivityDestroyed(activity)) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Without a network, the empty state and toast appear only when nothing is listed; otherwise
     * the call returns silently and the existing rows stay visible.
     */
    private void requestMusicList(final int orderType) {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            if (adapter == null || adapter.getCount() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                if (listView != null) {
                    listView.getSwipeToRefresh().setRefreshing(false);
                }
                ToastUtil.showResText(R.string.network_bad);
            }
            return;
        }
        // The request type, serial and cursor are copied into finals before the thread starts, so
        // later changes on the main thread cannot alter this request. A first-page request takes a
        // new serial, while load-more keeps the current one. Example: a refresh takes serial 3, a
        // load-more also carries 3, then a sort change takes 4; replies marked 3 are then ignored
        // by messages 10 and 11.
        final int type = requestType;
        final int serial = type == 0 ? ++requestSerial : requestSerial;
        final int cursor = startId;
        // ApiClient.postRequest blocks, so the whole exchange runs off the main thread and only
        // handler messages touch views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject query = new JSONObject();
                    query.put("versionName", VideoEditorApplication.versionName);
                    query.put("versionCode", VideoEditorApplication.versionCode);
                    query.put("lang", VideoEditorApplication.locale);
                    // Both tag-based screens call getMusicsByTag with tagId, while the category
                    // screen calls getMusics with typeId.
                    if ("materialMusicAllTag".equals(materialTag)) {
                        query.put("tagId", categoryType);
                        requestPath = "/musicClient/getMusicsByTag.htm?";
                    } else if ("materialMusicHeaderTag".equals(materialTag)) {
                        query.put("tagId", categoryType);
                        requestPath = "/musicClient/getMusicsByTag.htm?";
                    } else if ("materialMusicCategory".equals(materialTag)) {
                        query.put("typeId", categoryType);
                        requestPath = "/musicClient/getMusics.htm?";
                    }
                    query.put("startId", cursor);
                    // actionId is always the getMusics path, whichever endpoint requestPath points
                    // at.
                    query.put("actionId", "/musicClient/getMusics.htm?");
                    query.put("pkgName", VideoEditorApplication.appPackageName);
                    query.put("osType", "1");
                    query.put("materialType", "7");
                    // Sent as width*height, for example "1080*1920" for a 1080 by 1920 screen.
                    query.put("screenResolution", VideoEditorApplication.screenWidth + "*" + VideoEditorApplication.screenHeight);
                    query.put("requestId", VSCommunityUtils.getRequestID());
                    query.put("orderType", orderType);
                    String queryStr = query.toString();
                    String json = ApiClient.postRequest(requestPath, queryStr);
                    // A null or empty reply sends message 2 with no payload, so the handler leaves
                    // startId unchanged.
                    if (json == null || "".equals(json)) {
                        Logger.error("MaterialMusicActivity", "获取失败,没有更新......");
                        handler.sendEmptyMessage(2);// 服务器错误
                        return;
                    }
                    try {
                        // The reply text travels in the message, and the handler stores it on the
                        // main thread so it can decode the same text.
                        JSONObject jsonObj = new JSONObject(json);
                        // Updates the application-wide interface address; an empty value marks it
                        // as absent through hasInterfaceUrl.
                        if (jsonObj.has("interface_url")) {
                            VideoEditorApplication.interfaceUrl = jsonObj.getString("interface_url");
                            if (TextUtils.isEmpty(VideoEditorApplication.interfaceUrl)) {
                                VideoEditorApplication.hasInterfaceUrl = false;
                            } else {
                                VideoEditorApplication.hasInterfaceUrl = true;
                            }
                        }
                        // Read before retCode is checked, so the cursor moves on even when retCode
                        // is not 1. A reply without nextStartId throws here and sends message 2.
                        int nextStartId = jsonObj.getInt("nextStartId");
                        // retCode 1 means success. Each message carries nextStartId in arg1, the
                        // request serial in arg2 and the raw reply in obj, and the type captured
                        // at start chooses between replacing the list (10) and appending to it
                        // (11).
                        if (jsonObj.getInt("retCode") == 1) {
                            if (type == 0) {
                                handler.obtainMessage(10, nextStartId, serial, json).sendToTarget();
                            } else {
                                handler.obtainMessage(11, nextStartId, serial, json).sendToTarget();
                            }
                        } else {
                            Logger.error("MaterialMusicActivity", "获取失败,没有更新......");
                            // Failure replies still carry nextStartId and the serial, so message 2
                            // can move the cursor if this request is still current.
                            handler.obtainMessage(2, nextStartId, serial, json).sendToTarget();// 服务器错误
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Created during construction on the main thread, so its messages are handled on the main
     * looper and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2: {
                    // obj is set only for failure replies that carried nextStartId; the serial
                    // check keeps a reply from an older request from moving the cursor.
                    if (msg.obj != null && msg.arg2 == requestSerial) {
                        startId = msg.arg1;
                    }
                    dismissLoadingDialog();// 服务器错误
                    if (listView != null) {
                        listView.getSwipeToRefresh().setRefreshing(false);
                    }
                    // The empty state appears only when no reply was shown yet and nothing is
                    // listed.
                    if (responseJson == null || "".equals(responseJson)) {
                        if (adapter == null || adapter.getCount() == 0) {
                            noDataLayout.setVisibility(View.VISIBLE);
                        } else {
                            noDataLayout.setVisibility(View.GONE);
                        }
                    } else {
                        noDataLayout.setVisibility(View.GONE);
                    }
                    // The network toast is shown for every failure, whether or not the list
                    // already has rows.
                    ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                    break;
                }
                // Called with state 6 set by onDownloadFailed. Redraws the row and shows its play
                // icon again.
                case 3: {// 下载失败,无网络显示
                    Bundle bundle = msg.getData();
                    SiteInfoBean siteInfoBean = (SiteInfoBean) bundle.getSerializable("item");
                    if (siteInfoBean == null) {
                        return;
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if (listView != null) {
                        ImageView sPosView = (ImageView) listView.findViewWithTag("play" + siteInfoBean.materialID);
                        if (sPosView != null) {
                            sPosView.setVisibility(View.VISIBLE);
                            sPosView.setImageResource(R.drawable.ic_store_pause);
                        }
                    }
                    // Compares free storage with the bytes still to fetch. Example: fileSize
                    // 5,000,000 and downloadLength 2,000,000 need 3,000,000 bytes free; with less,
                    // the storage-full toast is shown and the network check is skipped.
                    if (MaterialCache.getSdFreeSize() < (siteInfoBean.fileSize - siteInfoBean.downloadLength)) {
                        ToastUtil.showResTextWithGravity(R.string.download_sd_full_fail, -1, Toast.LENGTH_SHORT);
                        return;
                    }
                    if (!NetworkUtil.isNetworkAvailable(MaterialMusicActivity.this)) {
                        ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                    }
                    break;
                }
                // Download finished: the row's icon, tagged "play" plus the material ID, becomes
                // visible and the adapter redraws so the row shows its new state.
                case 4: {
                    //store素材下载统计
                    WindowHelper.reportEvent(MaterialMusicActivity.this, "DOWNLOAD_MATERIAL_AUDIO_SUCCESS");
                    //gif icon 显示
                    Bundle bundle = msg.getData();
                    int materialID = bundle.getInt("materialID");
                    if (listView != null) {
                        ImageView sPosView = (ImageView) listView.findViewWithTag("play" + materialID);
                        if (sPosView != null) {
                            sPosView.setVisibility(View.VISIBLE);
                            if (categoryType == 0) {
                                sPosView.setImageResource(R.drawable.ic_store_finish);
                            } else {
                                sPosView.setImageResource(R.drawable.ic_store_add);
                            }
                        }
                    } else {
                        Logger.error("MaterialMusicActivity", "gv_album_list为空");
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    } else {
                        Logger.error("MaterialMusicActivity", "albumGridViewAdapter为空");
                    }
                    break;
                }
                // Progress arrives already divided by 10 in onDownloadProgress and is capped at
                // 100 for the pie view; for example a computed 105 is shown as 100.
                case 5: {//更新下载进度
                    Bundle bundle = msg.getData();
                    int materialID = bundle.getInt("materialID");
                    int process = bundle.getInt("process");
                    if (process > 100) {
                        process = 100;
                    }
                    if (listView != null) {
                        //第一次进入下载任务一直为0
                        if (process == 0) {
                            return;
                        }
                        ProgressPieView iv_preview = (ProgressPieView) listView.findViewWithTag("process" + materialID);
                        if (iv_preview != null) {
                            iv_preview.setProgress(process);
                        }
                    }
                    break;
                }
                // Buffering update from the play service. The end time is written only while it
                // still shows the "--:--" placeholder, so later updates do not rewrite it, and the
                // secondary progress is taken only within 0 to 100.
                case 6: {
                    //音乐控件缓冲进度更新
                    MusicInfoBean musicInfoBean = (MusicInfoBean) msg.getData().getSerializable("musicInfoBean");
                    if (musicInfoBean == null || listView == null) {
                        return;
                    }
                    // Each row view is found by a tag made of a fixed prefix plus the material ID;
                    // rows scrolled out of view return null and are skipped.
                    TextView tv_loading = (TextView) listView.findViewWithTag("tv_loading" + musicInfoBean.getMaterialID());
                    TextView tv_end = (TextView) listView.findViewWithTag("tv_end" + musicInfoBean.getMaterialID());
                    SeekBar progressBar = (SeekBar) listView.findViewWithTag("seekbar" + musicInfoBean.getMaterialID());
                    TextView tv_tag_group = (TextView) listView.findViewWithTag("tv_tag_group" + musicInfoBean.getMaterialID());
                    RelativeLayout rl_time = (RelativeLayout) listView.findViewWithTag("rl_time" + musicInfoBean.getMaterialID());
                    ImageView iv_sound_icon = (ImageView) listView.findViewWithTag("sound_icon" + musicInfoBean.getMaterialID());
                    ImageView iv_sound_play_icon = (ImageView) listView.findViewWithTag("sound_play_icon" + musicInfoBean.getMaterialID());
                    String audioDuration = "";
                    if (tv_end != null && "--:--".equals(tv_end.getText().toString())) {
                        audioDuration = SystemUtility.formatMsecToMinuteAndMsec(musicInfoBean.getMusic_duration());
                        tv_end.setText(audioDuration);
                    }
                    if (tv_loading != null && tv_loading.getVisibility() == View.VISIBLE) {
                        tv_loading.setText(getString(R.string.playing_music_preview_time));
                    }
                    if (progressBar != null && musicInfoBean.getMusic_buffering_progress() >= 0 && musicInfoBean.getMusic_buffering_progress() <= 100) {
                        progressBar.setSecondaryProgress(musicInfoBean.getMusic_buffering_progress());
                    }
                    if (tv_tag_group != null) {
                        tv_tag_group.setVisibility(View.GONE);
                    }
                    if (rl_time != null) {
                        rl_time.setVisibility(View.VISIBLE);
                    }
                    if (iv_sound_icon != null) {
                        iv_sound_icon.setVisibility(View.GONE);
                    }
                    if (iv_sound_play_icon != null) {
                        iv_sound_play_icon.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                // Playback progress from the play service, as a percentage from 0 to 100.
                case 7: {
                    //音乐控件加载完成开始播放 更新进度条控件
                    MusicInfoBean musicInfoBean = (MusicInfoBean) msg.getData().getSerializable("musicInfoBean");
                    if (musicInfoBean == null || listView == null) {
                        return;
                    }
                    TextView tv_start = (TextView) listView.findViewWithTag("tv_start" + musicInfoBean.getMaterialID());
                    TextView tv_end = (TextView) listView.findViewWithTag("tv_end" + musicInfoBean.getMaterialID());
                    TextView tv_tag_group = (TextView) listView.findViewWithTag("tv_tag_group" + musicInfoBean.getMaterialID());
                    RelativeLayout rl_time = (RelativeLayout) listView.findViewWithTag("rl_time" + musicInfoBean.getMaterialID());
                    ImageView iv_sound_icon = (ImageView) listView.findViewWithTag("sound_icon" + musicInfoBean.getMaterialID());
                    ImageView iv_sound_play_icon = (ImageView) listView.findViewWithTag("sound_play_icon" + musicInfoBean.getMaterialID());
                    // A progress of 0 is ignored, so the row keeps its idle look until playback
                    // has moved.
                    if (musicInfoBean.getMusic_progress() != 0) {
                        SeekBar progressBar = (SeekBar) listView.findViewWithTag("seekbar" + musicInfoBean.getMaterialID());
                        if (progressBar != null) {
                            progressBar.setProgress(musicInfoBean.getMusic_progress());
                        }
                        // Elapsed time is the duration times the percentage over 100; for example
                        // 180000 ms at 25 gives 45000 ms before formatting.
                        String progressTime = SystemUtility.formatMsecToMinuteAndMsec(musicInfoBean.getMusic_duration() * musicInfoBean.getMusic_progress() / 100);
                        if (tv_start != null) {
                            tv_start.setText(progressTime);
                        }
                        if (tv_end != null) {
                            tv_end.setText(SystemUtility.formatMsecToMinuteAndMsec(musicInfoBean.getMusic_duration()));
                        }
                        if (tv_tag_group != null) {
                            tv_tag_group.setVisibility(View.GONE);
                        }
                        if (rl_time != null) {
                            rl_time.setVisibility(View.VISIBLE);
                        }
                        if (iv_sound_icon != null) {
                            iv_sound_icon.setVisibility(View.GONE);
                        }
                        if (iv_sound_play_icon != null) {
                            iv_sound_play_icon.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                }
                // Material stopped: restores the idle row look by showing the tag group, hiding
                // the time row, resetting the start text and seek bar, and stopping the play
                // animation. The ID was put with putInt, and the Bundle keeps it as a boxed
                // Integer, so reading it with getSerializable and unboxing works.
                case 8: {
                    //music deselected
                    int materialId = (Integer) msg.getData().getSerializable("material_id");
                    if (listView == null) {
                        return;
                    }
                    TextView tv_tag_group = (TextView) listView.findViewWithTag("tv_tag_group" + materialId);
                    RelativeLayout rl_time = (RelativeLayout) listView.findViewWithTag("rl_time" + materialId);
                    ImageView iv_sound_icon = (ImageView) listView.findViewWithTag("sound_icon" + materialId);
                    ImageView iv_sound_play_icon = (ImageView) listView.findViewWithTag("sound_play_icon" + materialId);
                    TextView tv_start = (TextView) listView.findViewWithTag("tv_start" + materialId);
                    if (tv_tag_group != null) {
                        tv_tag_group.setVisibility(View.VISIBLE);
                    }
                    if (rl_time != null) {
                        rl_time.setVisibility(View.GONE);
                    }
                    if (tv_start != null) {
                        tv_start.setText("00:00");
                    }
                    SeekBar progressBar = (SeekBar) listView.findViewWithTag("seekbar" + materialId);
                    if (progressBar != null) {
                        progressBar.setProgress(0);
                    }
                    if (iv_sound_icon != null) {
                        iv_sound_icon.setVisibility(View.VISIBLE);
                    }
                    if (iv_sound_play_icon != null) {
                        // The play icon's drawable is cast to AnimationDrawable so its frame
                        // animation can be stopped before the icon is hidden.
                        final AnimationDrawable animationDrawable = (AnimationDrawable) iv_sound_play_icon.getDrawable();
                        animationDrawable.stop();
                        iv_sound_play_icon.setVisibility(View.GONE);
                    }
                    break;
                }
                // Playback reset, sent by onMaterialReset and onMusicStop. onMusicStop adds
                // material_id only when it has a bean, so a missing ID returns early.
                case 9: {
                    //音乐装填重置
                    if (msg.getData() == null || listView == null || msg.getData().getSerializable("material_id") == null) {
                        return;
                    }
                    int materialId = (Integer) msg.getData().getSerializable("material_id");
                    TextView tv_tag_group = (TextView) listView.findViewWithTag("tv_tag_group" + materialId);
                    RelativeLayout rl_time = (RelativeLayout) listView.findViewWithTag("rl_time" + materialId);
                    ImageView iv_sound_icon = (ImageView) listView.findViewWithTag("sound_icon" + materialId);
                    ImageView iv_sound_play_icon = (ImageView) listView.findViewWithTag("sound_play_icon" + materialId);
                    TextView tv_start = (TextView) listView.findViewWithTag("tv_start" + materialId);
                    if (tv_tag_group != null) {
                        tv_tag_group.setVisibility(View.VISIBLE);
                    }
                    if (tv_start != null) {
                        tv_start.setText("00:00");
                    }
                    if (rl_time != null) {
                        rl_time.setVisibility(View.GONE);
                    }
                    SeekBar progressBar = (SeekBar) listView.findViewWithTag("seekbar" + materialId);
                    if (progressBar != null) {
                        progressBar.setProgress(0);
                    }
                    if (iv_sound_icon != null) {
                        iv_sound_icon.setVisibility(View.VISIBLE);
                    }
                    if (iv_sound_play_icon != null) {
                        final AnimationDrawable animationDrawable = (AnimationDrawable) iv_sound_play_icon.getDrawable();
                        animationDrawable.stop();
                        iv_sound_play_icon.setVisibility(View.GONE);
                    }
                }
                break;

                // obj is null when adReceiver sends this message with no payload; the serial check
                // is then skipped and the list is rebuilt from the stored responseJson.
                case 10: {
                    if (msg.obj != null) {
                        if (msg.arg2 != requestSerial) {
                            return;
                        }
                        responseJson = (String) msg.obj;
                        startId = msg.arg1;
                    }
                    dismissLoadingDialog();
                    // With nothing stored, the empty state and toast appear only if no rows are
                    // listed.
                    if (responseJson == null || "".equals(responseJson)) {
                        if (adapter == null || adapter.getCount() == 0) {
                            noDataLayout.setVisibility(View.VISIBLE);
                            ToastUtil.showResText(R.string.network_bad);
                        }
                        return;
                    }
                    noDataLayout.setVisibility(View.GONE);
                    Gson gson = new Gson();
                    // Icon and picture paths in the reply are relative; each gets the reply's
                    // resource_url prefixed, so "a.png" under a base of "base/" becomes
                    // "base/a.png".
                    MaterialResult materialResult = gson.fromJson(responseJson, MaterialResult.class);
                    //material list
                    String resourcePath = materialResult.getResource_url();
                    materialList = new ArrayList<Material>();
                    materialList = materialResult.getMateriallist();
                    for (int i = 0; i < materialList.size(); i++) {
                        // 设置网络资源地址
                        materialList.get(i).setMaterial_icon(resourcePath + materialList.get(i).getMaterial_icon());
                        materialList.get(i).setMaterial_pic(resourcePath + materialList.get(i).getMaterial_pic());
                        // 判断是否下载过期，如果下载过就标志当前素材none
                        Material tempMaterial = materialDb.findById(materialList.get(i).getId());
                        if (tempMaterial != null) {
                            materialList.get(i).setIs_new(0);
                        }
                    }
                    // The decoded page is passed to MaterialCache before the ad row is added, so
                    // the placeholder is not among the saved materials.
                    MaterialCache.saveMaterials(MaterialMusicActivity.this, materialList);
                    // For users who are not VIP, once the ad channel is ready and the page has at
                    // least two items, one placeholder with adType 1 is inserted at a random
                    // index. The index is 1 plus a random value below the size (up to 3 items) or
                    // below 4 (larger pages): 2 items give 1 or 2, 3 items give 1 to 3, more give
                    // 1 to 4, and each stays within add's range of 0 to size.
                    if (!ActivityUtils.isVip(activity)) {
                        if (MaterialAdChannel.Companion.getInstance().isReady()) {
                            if (materialList.size() >= 2) {
                                int index = 1;
                                if (materialList.size() <= 3) {
                                    index += (int) (Math.random() * materialList.size());
                                } else {
                                    index += (int) (Math.random() * 4);
                                }
                                Material ad = new Material();
                                ad.setAdType(1);
                                materialList.add(index, ad);
                            }
                        }
                    }
                    // Every branch ends with the banner hidden; MATERIAL_BANNER_SHOW is reported
                    // only when the purchase flag read from UserInfoPrefs is unset and the page
                    // has items.
                    if (VideoEditorApplication.isLiteVersion()) {
                        if (UserInfoPrefs.getVideoshowProDownloadSuccess(activity)) {
                            adBannerLayout.setVisibility(View.GONE);
                        } else {
                            if (materialList.size() <= 0) {
                                adBannerLayout.setVisibility(View.GONE);
                            } else {
                                WindowHelper.reportEventWithValue(activity, "MATERIAL_BANNER_SHOW", "music");
                                adBannerLayout.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        if (UserInfoPrefs.getGooglePlaySub(BaseActivity.activeContext)) {
                            adBannerLayout.setVisibility(View.GONE);
                        } else {
                            if (materialList.size() <= 0) {
                                adBannerLayout.setVisibility(View.GONE);
                            } else {
                                WindowHelper.reportEventWithValue(activity, "MATERIAL_BANNER_SHOW", "music");
                                adBannerLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                    // The adapter is cleared before appending, so a first-page reply replaces the
                    // rows rather than adding to them.
                    pageIndex = 1;//回归第一页
                    adapter.clearList();
                    adapter.appendList(materialList, true);
                    listView.hideMoreProgress();
                    break;
                }
                // Only requestMusicList sends this message, always with a reply in obj. The page
                // is appended to both materialList and the adapter, which keeps list positions and
                // materialList indexes in step for onItemClick.
                case 11: {
                    if (msg.arg2 != requestSerial) {
                        return;
                    }
                    responseJson = (String) msg.obj;
                    startId = msg.arg1;
                    dismissLoadingDialog();
                    Gson gson = new Gson();
                    MaterialResult materialResult = gson.fromJson(responseJson, MaterialResult.class);
                    //material list
                    String resourcePath = materialResult.getResource_url();
                    moreMaterialList = new ArrayList<Material>();
                    moreMaterialList = materialResult.getMateriallist();
                    for (int i = 0; i < moreMaterialList.size(); i++) {
                        // 设置网络资源地址
                        moreMaterialList.get(i).setMaterial_icon(resourcePath + moreMaterialList.get(i).getMaterial_icon());
                        moreMaterialList.get(i).setMaterial_pic(resourcePath + moreMaterialList.get(i).getMaterial_pic());
                        // 判断是否下载过期，如果下载过就标志当前素材none
                        Material tempMaterial = materialDb.findById(moreMaterialList.get(i).getId());
                        if (tempMaterial != null) {
                            moreMaterialList.get(i).setIs_new(0);
                        }
                    }
                    MaterialCache.saveMaterials(MaterialMusicActivity.this, moreMaterialList);
                    materialList.addAll(moreMaterialList);
                    adapter.addMaterials(moreMaterialList);
                    listView.hideMoreProgress();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 初始化views
     */
    private void initViews() {
        // Must run before loadData, which uses noDataLayout, listView and the adapter.
        toolbar = findViewById(R.id.toolbar);
        // 设置标题
        toolbar.setTitle(categoryTitle);
        setSupportActionBar(toolbar);
        //得到左边返回箭头
        final ActionBar ab = getSupportActionBar();
        //设定可以点击
        ab.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_black);
        listView = findViewById(R.id.lv_music_list_material);
        listView.setRefreshListener(this);
        listView.setRefreshingColor(getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorAccent));
        // Registers this activity for load-more callbacks, which arrive in onLoadMore.
        listView.setupMoreListener(this, 1);
        listView.getList().setSelector(R.drawable.listview_select);
        noDataLayout = findViewById(R.id.rl_nodata_material);
        reloadButton = findViewById(R.id.btn_reload_material_list);
        materialDb = new MaterialStore(this);
        // The adapter receives this activity as its item action listener, so play requests from a
        // row reach onPlayRequested.
        adapter = new MaterialMusicAdapter(this, pushOpen, showAddIcon, this, materialDb, tagName, categoryTitle);
        listView.setAdapter(adapter);
        reloadButton.setOnClickListener(this);
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Requests only when nothing is listed, so returning to an already filled list does not
        // reload it. The loading dialog must exist before this runs.
        if (NetworkUtil.isNetworkAvailable(this)) {
            noDataLayout.setVisibility(View.GONE);
            if (adapter == null || adapter.getCount() == 0) {
                startId = 0;
                pageIndex = 1;
                loadingDialog.show();
                requestType = 0;//列表有刷新
                requestMusicList(orderType);
            }
        } else {
            if (adapter == null || adapter.getCount() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                ToastUtil.showResText(R.string.network_bad);
            }
        }
    }

    /**
     * Banner click: the lite version opens the store page for the pro app; otherwise it starts a
     * subscription when a network and the store app are present, or shows the purchase dialog.
     */
    private void initAdViews() {
        adBannerLayout = findViewById(R.id.rl_ad_banner_view);
        adBannerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowHelper.reportEventWithValue(activity, "MATERIAL_BANNER_CLICK", "music");
                if (VideoEditorApplication.isLiteVersion()) {
                    VideoEditorApplication.openProInMarket(activity, "utm_source%3Dmaterial_banner");
                } else {
                    if (NetworkUtil.isNetworkAvailable(activity) && VideoEditorApplication.isGooglePlayInstalled()) {
                        WindowHelper.reportEventWithValue(activity, "SUB_PAGE_SUBSCRIBE_MONTH_CLICK", "material_banner");
                        subscribeProduct("masterrecorder.month.3");
                    } else {
                        showPurchaseDialog();
                    }
                }
            }
        });

        adCloseIcon = findViewById(R.id.iv_right);
        adCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowHelper.reportEventWithValue(activity, "MATERIAL_BANNER_CLOSE", "music");
                adBannerLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_music);
        activity = this;
        // 是否有传递字段
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            pushOpen = bundle.getBoolean("pushOpen");
            categoryType = bundle.getInt("category_type");
            // A push-opened screen always uses the category endpoint, whatever tag extra was sent.
            if (pushOpen) {
                materialTag = "materialMusicCategory";
            } else {
                materialTag = bundle.getString("material_music_tag_from", "");
            }
            categoryTitle = bundle.getString("categoryTitle", "");
            tagName = bundle.getString("tag_name", "");
            showAddIcon = bundle.getInt("is_show_add_icon", 0);
            // Defaults to "editor_mode_pro" and is passed on to MusicSettingDialog.
            editorMode = bundle.getString("editor_mode", "editor_mode_pro");
        }
        initViews();
        // 初始化加载框
        loadingDialog = CustomProgressDialog.createProgressDialog(this);
        // 设置是否可以按退回键取消
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadData();
        initAdViews();
        musicPlayer = MusicPlayer.getInstance();
    }

    @Override
    public void onStart() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        //注册广告安装广播接收器
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ad_install_material");
        intentFilter.addAction("ad_install_PRO");
        registerReceiver(adReceiver, intentFilter);
        super.onStart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_material_music_activity, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        if (VideoEditorApplication.getInstance().downloadListener == this) {
            VideoEditorApplication.getInstance().downloadListener = null;
        }
        // unregister the ad install broadcast
        // 解除广告安装广播接收器
        try {
            unregisterReceiver(adReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();

        // Releases the shared player after the activity is torn down, ending any preview still
        // loaded.
        musicPlayer.release();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (previewing) return;
        Material material = adapter.getItem(i);
        if (material.getIs_new() == 1) {
            materialDb.update(material);
            material.setIs_new(0);
            adapter.notifyDataSetChanged();
        }
        showPreviewDialog(materialList.get(i));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (id == R.id.action_sort) {
            WindowHelper.reportEvent(activity, "TAG_SORT_CLICK");
            return true;
        }
        if (id == R.id.action_sort_sub_by_new) {
            WindowHelper.reportEvent(activity, "TAG_SORT_NEW_CLICK");
            orderType = 2;
            pageIndex = 1;
            startId = 0;
            requestType = 0;
            loadingDialog.show();
            requestMusicList(orderType);
            return true;
        }
        if (id == R.id.action_sort_sub_by_hot) {
            WindowHelper.reportEvent(activity, "TAG_SORT_HOT_CLICK");
            orderType = 1;
            pageIndex = 1;
            startId = 0;
            requestType = 0;
            loadingDialog.show();
            requestMusicList(orderType);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        WindowHelper.clearCache(this);
        previewing = musicPlayer.isPlaying();
        musicPlayer.pause();
        if (adapter != null) {
            stopPlayService();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (TextUtils.isEmpty(tagName)) {
            menu.findItem(R.id.action_sort).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRefresh() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            pageIndex = 1;
            startId = 0;
            requestType = 0;//列表有刷新
            requestMusicList(orderType);
        } else {
            if (listView != null) {
                listView.getSwipeToRefresh().setRefreshing(false);
            }
            ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
            return;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        VideoEditorApplication.getInstance().downloadListener = this;
        PlayService.setListener(this);
        WindowHelper.resetState(this);

        if (previewing) {
            musicPlayer.play();
        }
    }

    @Override
    public void onLoadMore(int visibleItemCount, int totalItemCount, int page) {
        if (visibleItemCount / pageSize >= pageIndex) {
            if (NetworkUtil.isNetworkAvailable(activity)) {
                pageIndex++;
                listView.showMoreProgress();
                // 下次刷新为load more
                requestType = 1;
                requestMusicList(orderType);
            } else {
                ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                listView.hideMoreProgress();
            }
        } else {
            listView.hideMoreProgress();
        }
    }

    @Override
    public synchronized void onDownloadFailed(Exception e, String msg, Object object) {
        Logger.error("MaterialMusicActivity", "updateProcess(Exception e, String msg,Object object)");
        Logger.error("MaterialMusicActivity", "msg为" + msg);
        SiteInfoBean bean = (SiteInfoBean) object;
        if (bean == null) {
            return;
        }
        Logger.error("MaterialMusicActivity", "bean.materialID为" + bean.materialID);
        Logger.error("MaterialMusicActivity", "bean.state为" + bean.state);
        bean.state = 6; // 下载失败,无网络
        Bundle b = new Bundle();
        b.putString("msg", msg);
        b.putSerializable("item", bean);
        Message message = Message.obtain();
        message.setData(b);
        message.what = 3; // 下载失败,无网络
        handler.sendMessage(message);
    }

    @Override
    public void onDownloadSuccess(Object object) {
        Logger.error("MaterialMusicActivity", "updateFinish");
        SiteInfoBean bean = (SiteInfoBean) object;
        Logger.error("MaterialMusicActivity", "materialID" + bean.materialID);
        Logger.error("MaterialMusicActivity", "bean.sFileName" + bean.sFileName);
        Logger.error("MaterialMusicActivity", "bean.sFilePath" + bean.sFilePath);
        Logger.error("MaterialMusicActivity", "bean.materialOldVerCode" + bean.materialOldVerCode);
        Logger.error("MaterialMusicActivity", "bean.materialVerCode" + bean.materialVerCode);
        Logger.error("MaterialMusicActivity", "bean.fileSize" + bean.fileSize);
        String filePath = bean.sFilePath + File.separator + bean.sFileName;
        Logger.error("MaterialMusicActivity", "filePath" + bean.sFilePath + File.separator + bean.sFileName);
        String zipName = bean.sFileName;
        String zipPath = bean.sFilePath;
        filePath = zipPath + File.separator + zipName;
        Logger.error("MaterialMusicActivity", "filePath" + filePath);
        Logger.error("MaterialMusicActivity", "zipPath" + zipPath);
        Logger.error("MaterialMusicActivity", "zipName" + zipName);
        // 更新列表中的gif显示
        Logger.error("MaterialMusicActivity", "解压完成状态");
        bean.downloadLength = 0;// 重置下载文件大小
        Bundle b = new Bundle();
        // Integer.parseInt throws NumberFormatException if materialID is not a decimal number.
        b.putInt("materialID", Integer.parseInt(bean.materialID));// 通知下载完成
        Message message = Message.obtain();
        message.setData(b);
        message.what = 4;
        handler.sendMessage(message);

    }

    @Override
    public void onMaterialReset(int materialId) {
        Message message = Message.obtain();
        Bundle bundle = message.getData();
        bundle.putInt("material_id", materialId);
        message.what = 9;
        handler.sendMessage(message);
    }

    @Override
    public void onMusicProgress(MusicInfoBean musicInfoBean) {
        Message message = handler.obtainMessage();
        message.getData().putSerializable("musicInfoBean", musicInfoBean);
        message.what = 7;
        handler.sendMessage(message);
    }

    @Override
    public void onMusicStop(MusicInfoBean musicInfoBean) {
        Message message = Message.obtain();
        message.getData().putSerializable("musicInfoBean", musicInfoBean);
        if (musicInfoBean != null) {
            message.getData().putSerializable("material_id", musicInfoBean.getMaterialID());
        }
        message.what = 9;
        handler.sendMessage(message);
    }

    @Override
    public void onMusicBuffering(MediaPlayer mediaPlayer, MusicInfoBean musicInfoBean) {
        Message message = handler.obtainMessage();
        message.getData().putSerializable("musicInfoBean", musicInfoBean);
        message.what = 6;
        handler.sendMessage(message);
    }

    @Override
    public void onDownloadProgress(Object object) {
        SiteInfoBean infos = (SiteInfoBean) object;
        if (infos == null) {
            return;
        }
        int process = infos.getProgress() / 10;
        Message message = handler.obtainMessage();
        message.getData().putInt("materialID", Integer.parseInt(infos.materialID));
        message.getData().putInt("process", process);// 拿到进度，更新UI
        message.what = 5; // 更新进度
        handler.sendMessage(message);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 10) {
            this.setResult(10, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reload_material_list:
                if (NetworkUtil.isNetworkAvailable(this)) {
                    pageIndex = 1;
                    loadingDialog.show();
                    startId = 0;
                    requestType = 0;//列表有刷新
                    requestMusicList(orderType);
                } else {
                    ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens a dialog that previews one material through the shared player. Every player callback
     * checks dialog.isShowing, so late callbacks after dismissal do not touch the dialog's views.
     * Dismissal clears the listener, releases the player and clears previewing, so the next
     * preview starts from a fresh load.
     */
    private void showPreviewDialog(final Material material) {
        previewing = true;

        final WidthFitDialog dialog = new WidthFitDialog(this, R.style.fade_dialog_style);

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_play_music, null);

        TextView titleTextView = (TextView) view.findViewById(R.id.tv_music_title);
        final TextView loadingView = (TextView) view.findViewById(R.id.tv_loading);
        Button closeButton = (Button) view.findViewById(R.id.bt_close);
        final TextView startTextView = (TextView) view.findViewById(R.id.tv_start);
        final TextView endTextView = (TextView) view.findViewById(R.id.tv_end);
        final SeekBar progressBar = (SeekBar) view.findViewById(R.id.progressbar);
        final Button playButton = view.findViewById(R.id.bt_play);


        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                musicPlayer.setPlaybackListener(null);
                musicPlayer.release();
                previewing = false;
            }
        });

        titleTextView.setText(material.getMaterial_name());
        startTextView.setText(SystemUtility.formatMsecToMinuteAndMsec(0));

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's selected state stands for playing: selected pauses on tap,
                // unselected plays.
                if (playButton.isSelected()) {
                    playButton.setSelected(false);
                    musicPlayer.pause();
                } else {
                    playButton.setSelected(true);
                    musicPlayer.play();
                }
            }
        });

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                float percent = progress / 100f;
                musicPlayer.seekTo(percent);
                playButton.setSelected(true);
            }
        });

        musicPlayer.setPlaybackListener(new MusicPlayer.PlaybackListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                if (!dialog.isShowing()) return;
                musicPlayer.play();
            }

            @Override
            public void onProgress(MediaPlayer mediaPlayer, float percent) {
                // A percentage of 0 is ignored; otherwise the elapsed time is duration times
                // percentage, for example 200000 ms at 0.25 gives 50000 ms and a bar position of
                // 25.
                if (percent == 0) return;
                if (!dialog.isShowing()) return;
                int duration = mediaPlayer.getDuration();
                int progress = (int) (duration * percent);
                String timeText = SystemUtility.formatMsecToMinuteAndMsec(progress);
                startTextView.setText(timeText);
                progressBar.setProgress((int) (percent * 100));
            }

            @Override
            public void onLoading(MediaPlayer mediaPlayer) {
                if (!dialog.isShowing()) return;
                // Writes the "--/--" placeholder that onBufferingUpdate later replaces with the
                // real duration on its first call.
                endTextView.setText("--/--");
                if (loadingView.getVisibility() == View.GONE) {
                    loadingView.setVisibility(View.VISIBLE);
                }
                progressBar.setSecondaryProgress(0);
            }

            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (!dialog.isShowing()) return;

                Logger.info("MaterialMusicActivity", "onBufferingUpdate:" + mp.getDuration() + "---" + percent);
                if ("--/--".equals(endTextView.getText().toString())) {
                    String audioDuration = SystemUtility.formatMsecToMinuteAndMsec(mp.getDuration());
                    endTextView.setText(audioDuration);
                }
                if (loadingView.getVisibility() == View.VISIBLE) {
                    loadingView.setText(getString(R.string.playing_music_preview_time));
                }
                if (percent >= 0 && percent <= 100) {
                    progressBar.setSecondaryProgress(percent);
                }
            }
        });

        Logger.info(null, "音乐远程地址：" + material.getMaterial_pic());
        // A cached local file is loaded directly and the loading text hidden; otherwise the remote
        // address in material_pic is loaded with the second argument true and the loading text
        // shown until buffering reports.
        final String cachePath = material.getMusicPath();
        if (new File(cachePath).exists()) {
            musicPlayer.load(cachePath, false);
            loadingView.setVisibility(View.GONE);
        } else {
            musicPlayer.load(material.getMaterial_pic(), true);
            loadingView.setVisibility(View.VISIBLE);
        }
        // Marked as playing before showing, since onPrepared starts playback as soon as the player
        // is ready.
        playButton.setSelected(true);
        dialog.show();
    }

    //显示购买弹框
    private void showPurchaseDialog() {
        WindowHelper.reportEventWithValue(activity, "PURCHASE_SHOW_INITIATE_WINDOW", "material_banner");
        if (purchaseDialog == null) {
            purchaseDialog = DialogUtils.showGoogleConnFailDialog(activity, true, null, null, null);
        }
        purchaseDialog.show();
    }

    @Override
    public void onPlayRequested(MaterialMusicAdapter adapter, Material material) {
        new MusicSettingDialog(this, material, new MusicSettingDialog.ResultListener() {
            @Override
            public void onMusicSelected(Intent uri) {
                setResult(1, uri);
                finish();
            }
        }, this.editorMode).show();

    }

    /**
     * Asks PlayService to stop by sending it the stop action through startService.
     */
    public void stopPlayService() {
        Intent musicIntent = new Intent();
        musicIntent.setClass(activity, PlayService.class);
        musicIntent.setAction("com.obsavel.videoeditor.ACTION_MEDIA_STOP_SERVICE");
        activity.startService(musicIntent);
        activity.startService(musicIntent);

    }

    @Override
    public void onMaterialStopped(int materialId) {
        Message message = Message.obtain();
        message.what = 8;
        message.getData().putInt("material_id", materialId);
        handler.sendMessage(message);
    }

    private void subscribeProduct(String sku) {
    }

    @Override
    public void onMusicPrepared(MusicInfoBean musicInfoBean) {
    }

    /**
     * Reacts only to the "ad_up" action: it sends message 10 with no payload, which rebuilds the
     * list from the stored responseJson, and hides the banner.
     */
    private BroadcastReceiver adReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("test", "Shareactity has reached ");
            if (intent.getAction().equals("ad_up")) {
                handler.sendEmptyMessage(10);
                adBannerLayout.setVisibility(View.GONE);
            }
        }
    };
}
