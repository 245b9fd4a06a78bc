/*
 * Shows one promotional operation page: a poster and horizontal lists of themes, effects and text
 * styles sit in a header above a list of music, and all of it comes from one server reply.
 * onCreate builds the views, then loadMaterials either reuses a reply cached in UserInfoPrefs or
 * calls requestMaterialData. The network answer reaches VideoShowActionApiCallBake, and
 * parseMaterialResult turns it into four material lists. Download, playback and network callbacks
 * do not touch views; they post numbered messages to messageHandler, which finds row views by tags
 * such as "play" plus the material id. One shared MusicPlayer plays previews in a dialog, and
 * wasPlaying both blocks a second preview and carries play state across onPause and onResume.
 */
package com.obsavel.videoeditor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.dravelor.recorder.editor.R;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.VsCommunity.Api.VSCommunityRequest;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.bean.OperationRequestParam;
import com.obsavel.videoeditor.control.MaterialUpdateControl;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.MusicInfoBean;
import com.obsavel.videoeditor.gsonentity.OperationMaterialResult;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.music.PlayService;
import com.obsavel.videoeditor.tool.CustomProgressDialog;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.WidthFitDialog;
import com.obsavel.videoeditor.view.ProgressPieView;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.io.File;
import java.util.ArrayList;

import app.database.DownloadHelper;
import app.database.EffectStore;
import app.database.MaterialDbHelper;
import app.database.MaterialStore;
import app.download.DownloadListener2;
import app.download.MaterialCache;
import app.editor.adapter.MaterialEffectHeaderAdapter;
import app.editor.adapter.MaterialMusicAdapter;
import app.editor.adapter.MaterialTextStyleAdapter;
import app.editor.adapter.ThemeMaterialAdapter;
import app.prefs2.UserInfoPrefs;
import app.util.ImageLoaderUtil;
import app.util.MusicPlayer;
import app.util.MusicSettingDialog;
import app.util.NetworkUtil;

import listener.MaterialEventListener;

import org.melvetor.danmaku.helper.SystemUtility;
import android.widget.Toast;

/**
 * Acts as its own listener for clicks, the community API reply, swipe refresh, music row clicks,
 * download events and music row actions, so every callback lands in this one instance. onResume
 * registers it as the application's download listener and passes it to PlayService.setListener.
 * onDestroy clears only the download registration, and only while it still points here.
 */
public class OperationManagerActivity extends BaseActivity
        implements View.OnClickListener, VSApiInterFace,
        SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener,
        DownloadListener2, MaterialMusicAdapter.OnItemActionListener, MaterialEventListener {


    private RecyclerView themeListView; //主题列表
    private RecyclerView effectListView; //特效列表
    private RecyclerView textStyleListView; //文字样式列表
    private TextView themeTitle; //主题标题
    private TextView effectTitle; //特效标题
    private TextView textStyleTitle; //文字样式标题
    private TextView musicTitle; //音乐标题

    /**
     * The handler picks one of these adapters by material type group: 5 or 14 for themes, 10 for
     * effects, 8 or 11 for text styles, 7 for music. The three header adapters are built in
     * initRecyclerViews and the music adapter in initToolbarAndList.
     */
    private ThemeMaterialAdapter themeAdapter;
    private MaterialEffectHeaderAdapter effectAdapter;
    private MaterialTextStyleAdapter subtitleAdapter;
    private MaterialMusicAdapter musicAdapter;
    private SwipeRefreshLayout refreshLayout;

    //素材数据
    private ArrayList<Material> themeMaterials;
    /**
     * Assigned by parseMaterialResult straight from the parsed reply, so any of these lists is
     * null when the reply has no such list. refreshAdapters treats null like empty for the three
     * header lists.
     */
    private ArrayList<Material> effectMaterials;
    private ArrayList<Material> subtitleMaterials;
    private ArrayList<Material> musicMaterials;


    /**
     * Local stores queried by id in parseMaterialResult to clear the new flag on materials already
     * stored. musicStore also saves a music item the first time its row is clicked while it is
     * still flagged new.
     */
    private DownloadHelper themeStore;
    private EffectStore effectStore;
    private MaterialDbHelper subtitleStore;
    private MaterialStore musicStore;

    private Activity activity;
    /**
     * Latest reply text, taken from the network callback or from UserInfoPrefs.
     * parseMaterialResult and message 2 treat null or empty as a failed load.
     */
    private String responseJson;
    /**
     * Created in onCreate after both view setups but before loadMaterials, which may show it
     * straight away.
     */
    private CustomProgressDialog loadingDialog;

    /**
     * Carries headView as a header, so adapter indexes are offset by the header count in
     * onItemClick.
     */
    private ListView musicListView;
    //默认编辑模式
    private String editorMode = "editor_mode_pro";

    private Toolbar toolbar;
    private ImageView posterView;
    private RelativeLayout noDataLayout;
    private Button reloadButton;

    private View headView;
    private MusicPlayer musicPlayer;
    /**
     * True while the preview dialog is open, and cleared when it is dismissed. onPause overwrites
     * it with the player's playing state so that onResume can resume playback. While it is true,
     * onItemClick ignores taps on music rows.
     */
    private boolean wasPlaying;
    private String operationName;
    private String operationUrl;
    /**
     * Taken from the launching intent's operation_id extra, 0 if the extra is absent, and sent as
     * the material operation id in every request.
     */
    private int operationId;

    /**
     * Dismisses the dialog only when it is showing and its activity is neither finishing nor
     * destroyed. A reply that arrives after the page has closed then leaves the dialog alone
     * instead of removing a window that is already going away.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            if (activity != null && !activity.isFinishing()
                    && !VideoEditorApplication.isActivityDestroyed(activity)) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Sends the page request with the locale, package name, version code and name, and
     * operationId. Passing this as the listener routes the answer to VideoShowActionApiCallBake,
     * which recognises it by the same action path. If building or sending throws, only the loading
     * dialog and the header are hidden and no message is posted.
     */
    private void requestMaterialData() {
        try {
            OperationRequestParam params = new OperationRequestParam();
            params.setActionId("/materialOperationClient/getOperationPageMaterialData.htm");
            params.setLang(VideoEditorApplication.locale);
            params.setPkgName(VideoEditorApplication.appPackageName);
            // The version code is concatenated onto an empty string because the parameter takes a
            // String.
            params.setVersionCode("" + VideoEditorApplication.versionCode);
            params.setVersionName(VideoEditorApplication.versionName);
            params.setMaterialOperationId(operationId);
            new VSCommunityRequest.Builder()
                    .putParam(params, activity, this)
                    .sendRequest();
        } catch (Exception e) {
            e.printStackTrace();
            dismissLoading();
            headView.setVisibility(View.GONE);
        }
    }

    private void initRecyclerViews() {
        // Each header list gets its own manager, because a LayoutManager can be attached to only
        // one RecyclerView at a time.
        LinearLayoutManager themeManager = new LinearLayoutManager(activity);
        themeManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        LinearLayoutManager effectManager = new LinearLayoutManager(activity);
        effectManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        LinearLayoutManager textStyleManager = new LinearLayoutManager(activity);
        textStyleManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        //注册海报布局
        posterView = (ImageView) headView.findViewById(R.id.iv_poster_logo);
        LinearLayout.LayoutParams params;
        int screenWidth = VideoEditorApplication.getScreenSize(activity, true);
        // Keeps the poster at the 1080 by 340 ratio of the full screen width using integer math. A
        // 1080-pixel screen gives 340. A 720-pixel screen gives 720*340/1080 = 226.67, truncated
        // to 226.
        int posterHeight = screenWidth * 340 / 1080;
        params = new LinearLayout.LayoutParams(screenWidth, posterHeight);
        posterView.setLayoutParams(params);
        // Shows the poster at once with a translucent placeholder; message 10 loads the same
        // address again once the data is in.
        VideoEditorApplication.getInstance().displayImage(operationUrl, posterView, R.drawable.translucent_bg);
        //初始化主题列表
        themeListView = (RecyclerView) headView.findViewById(R.id.hl_theme_list_view);
        themeListView.setLayoutManager(themeManager);

        //初始化特效列表
        effectListView = (RecyclerView) headView.findViewById(R.id.hl_effect_list_view);
        effectListView.setLayoutManager(effectManager);

        //初始化文字样式列表
        textStyleListView = (RecyclerView) headView.findViewById(R.id.hl_text_style_list_view);
        textStyleListView.setLayoutManager(textStyleManager);

        // Each header adapter gets the same store that parseMaterialResult queries for that kind
        // of material.
        themeAdapter = new ThemeMaterialAdapter(getLayoutInflater(), activity, themeStore);
        themeListView.setAdapter(themeAdapter);

        effectAdapter = new MaterialEffectHeaderAdapter(getLayoutInflater(), activity, effectStore);
        effectListView.setAdapter(effectAdapter);

        subtitleAdapter = new MaterialTextStyleAdapter(getLayoutInflater(), activity, subtitleStore);
        textStyleListView.setAdapter(subtitleAdapter);

        themeTitle = (TextView) headView.findViewById(R.id.tv_select_theme);
        effectTitle = (TextView) headView.findViewById(R.id.tv_select_effect);
        textStyleTitle = (TextView) headView.findViewById(R.id.tv_select_text_style);
        musicTitle = (TextView) headView.findViewById(R.id.tv_select_music);

        // The section titles come from string resources; refreshAdapters later hides a title
        // together with its list when that list has no items.
        themeTitle.setText(getString(R.string.material_category_theme));
        effectTitle.setText(getString(R.string.editor_fx));
        textStyleTitle.setText(getString(R.string.config_text_toolbox_effect));
        musicTitle.setText(getString(R.string.toolbox_music));
    }

    /**
     * Must run before initRecyclerViews, because it inflates headView, which initRecyclerViews
     * searches for the poster, the lists and the titles. The header is inflated against the
     * ListView only for layout parameters and not attached. It is then added as a list header so
     * the horizontal lists scroll together with the music rows.
     */
    private void initToolbarAndList() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(operationName);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_cross_black);

        //下拉刷新监听
        refreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        // All four progress colours are the same accent, so the refresh spinner shows a single
        // colour.
        refreshLayout.setColorSchemeColors(
                getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorAccent));


        //音乐列表
        musicListView = (ListView) this.findViewById(R.id.lv_music_list_material);
        //设置 headview
        headView = getLayoutInflater().inflate(R.layout.item_operation_manager_headview, musicListView, false);
        // addHeaderView is called before setAdapter, so the list wraps its adapter with the header
        // from the start.
        musicListView.addHeaderView(headView);
        //无数据布局
        noDataLayout = (RelativeLayout) this.findViewById(R.id.rl_nodata_material);
        reloadButton = (Button) this.findViewById(R.id.btn_reload_material_list);


        musicAdapter = new MaterialMusicAdapter(this, false, 0, this, musicStore, "", "");
        musicListView.setAdapter(musicAdapter);
        musicListView.setOnItemClickListener(this);


        reloadButton.setOnClickListener(this);

        // The header stays hidden until message 10 reports data, so an empty poster and empty
        // lists are never shown during the first load.
        headView.setVisibility(View.GONE);
    }

    private void loadMaterials() {
        // A cached reply is reused only while the stored cache code still equals
        // MaterialUpdateControl.materialOperationCacheCode and the stored list is non-empty. Otherwise the page
        // goes to the network. Message 10 is posted instead of handled inline, so the header and
        // list updates run after onCreate has finished building the views.
        if (MaterialUpdateControl.materialOperationCacheCode == UserInfoPrefs.getOperationCacheCode(activity)
                && !UserInfoPrefs.getOperationList(activity).isEmpty()) {
            responseJson = UserInfoPrefs.getOperationList(activity);
            Logger.info("MaterialMusicActivity", responseJson.toString());
            parseMaterialResult();
            Message message = new Message();
            message.what = 10;
            messageHandler.sendMessage(message);
        } else {
            // Without a usable cache, the request goes out only while the music list is empty, so
            // a page that already shows rows is not reloaded. The no-data layout and the refresh
            // layout are always shown and hidden together, and both are hidden while the loading
            // dialog runs.
            if (NetworkUtil.isNetworkConnected(this)) {
                noDataLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.GONE);
                if (musicAdapter == null || musicAdapter.getCount() == 0) {
                    loadingDialog.show();
                    requestMaterialData();
                }
            } else {
                // When offline, the no-data layout and the network toast appear only if nothing is
                // listed yet; rows already on screen are left as they are.
                if (musicAdapter == null || musicAdapter.getCount() == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    ToastUtil.showResText(R.string.network_bad);
                }
            }
        }
    }

    /**
     * Opens a modal preview for one music item and drives its views through the shared
     * MusicPlayer's listener. Setting wasPlaying first makes onItemClick ignore further taps until
     * the dialog goes away. Touching outside does not close it, so it ends through the close
     * button or the back key, and both run the dismiss listener.
     */
    private void showMusicPreviewDialog(Material material) {
        wasPlaying = true;
        final Dialog dialog = new WidthFitDialog(this, R.style.fade_dialog_style);
        LayoutInflater inflater = LayoutInflater.from(this);
        View playView = inflater.inflate(R.layout.dialog_play_music, null);

        TextView musicTitle = (TextView) playView.findViewById(R.id.tv_music_title);
        final TextView tv_loading = (TextView) playView.findViewById(R.id.tv_loading);
        Button cancelBtn = (Button) playView.findViewById(R.id.bt_close);
        final TextView startTextView = (TextView) playView.findViewById(R.id.tv_start);
        final TextView endTextView = (TextView) playView.findViewById(R.id.tv_end);
        final SeekBar seekBar = (SeekBar) playView.findViewById(R.id.progressbar);
        final Button playBtn = (Button) playView.findViewById(R.id.bt_play);

        dialog.setContentView(playView);
        dialog.setCanceledOnTouchOutside(false);
        // Detaching the listener before release stops late player callbacks from writing into this
        // dialog's views. Clearing wasPlaying lets the next row tap open a new preview.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                musicPlayer.setPlaybackListener(null);
                musicPlayer.release();
                wasPlaying = false;
            }
        });

        musicTitle.setText(material.getMaterial_name());
        startTextView.setText(SystemUtility.formatMsecToMinuteAndMsec(0));

        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The button's selected state stands for playing. Tapping it flips that state and pauses
        // or resumes the player to match.
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playBtn.isSelected()) {
                    playBtn.setSelected(false);
                    musicPlayer.pause();
                } else {
                    playBtn.setSelected(true);
                    musicPlayer.play();
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Maps the bar's 0 to 100 scale, which onProgress also writes, to a fraction for
                // seekTo: progress 37 gives 0.37. After a seek the button is marked as playing.
                float fraction = seekBar.getProgress() / 100f;
                musicPlayer.seekTo(fraction);
                playBtn.setSelected(true);
            }
        });

        musicPlayer.setPlaybackListener(new MusicPlayer.PlaybackListener() {

            @Override
            public void onProgress(MediaPlayer mp, float fraction) {
                // A fraction of 0 is skipped so the labels and the bar are not pulled back to the
                // start. Otherwise, 0.25 of a 200000 ms track shows 50000 ms on the start label
                // and sets the bar to 25.
                if (fraction == 0) {
                    return;
                }
                if (!dialog.isShowing()) {
                    return;
                }
                int position = (int) (mp.getDuration() * fraction);
                String time = SystemUtility.formatMsecToMinuteAndMsec(position);
                startTextView.setText(time);
                seekBar.setProgress((int) (fraction * 100));
            }

            @Override
            public void onPrepared(final MediaPlayer mp) {
                // Playback starts once the track is ready, as long as the dialog stays open.
                if (!dialog.isShowing()) {
                    return;
                }
                musicPlayer.play();
            }

            @Override
            public void onBufferingUpdate(final MediaPlayer mp, int percent) {

                if (!dialog.isShowing()) {
                    return;
                }
                Logger.info("MaterialMusicActivity", "onBufferingUpdate:" + mp.getDuration() + "---" + percent);
                // The end time is filled in once per buffering round: onLoading resets it
                // to "--/--", and the first buffering update replaces it. The row list uses
                // "--:--" instead, so the two placeholders must not be mixed up.
                if ("--/--".equals(endTextView.getText().toString())) {
                    String time = SystemUtility.formatMsecToMinuteAndMsec(mp.getDuration());
                    endTextView.setText(time);
                }
                if (tv_loading.getVisibility() == View.VISIBLE) {
                    tv_loading.setText(getString(R.string.playing_music_preview_time));
                }
                // Buffer percentages outside 0 to 100 are ignored rather than passed to the
                // secondary progress.
                if (percent >= 0 && percent <= 100) {
                    seekBar.setSecondaryProgress(percent);
                }
            }

            @Override
            public void onLoading(MediaPlayer mp) {
                if (!dialog.isShowing()) {
                    return;
                }
                endTextView.setText("--/--");
                if (tv_loading.getVisibility() == View.GONE) {
                    tv_loading.setVisibility(View.VISIBLE);
                }
                seekBar.setSecondaryProgress(0);
            }
        });

        Logger.info(null, "音乐远程地址：" + material.getMaterial_pic());
        String musicPath = material.getMusicPath();
        // A file already on disk is played from its local path with the loading label hidden.
        // Otherwise (also for a track not downloaded, which has no path) the remote address from
        // getMaterial_pic is loaded and the loading label stays visible until buffering reports.
        if (musicPath != null && new File(musicPath).exists()) {
            // The boolean passed to load is false for a local file and true for the remote address
            // in the other branch.
            musicPlayer.load(musicPath, false);
            tv_loading.setVisibility(View.GONE);
        } else {
            musicPlayer.load(material.getMaterial_pic(), true);
            tv_loading.setVisibility(View.VISIBLE);
        }
        // The button starts out showing playing, but sound begins only when onPrepared calls play
        // while the dialog is still showing.
        playBtn.setSelected(true);
        dialog.show();
    }

    /**
     * Created while the activity is being constructed on the main thread, with no explicit Looper,
     * so it is bound to that thread and every case below runs there. Download and PlayService
     * callbacks post messages here instead of touching views. The message codes are: 2 load
     * failed, 3 download failed, 4 download finished, 5 download progress, 6 to 9 music row
     * playback, 10 data ready.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data;
            switch (msg.what) {
                // Load failure: hides the header, stops the loading dialog and the spinner, and
                // shows the no-data layout only when there is no reply and no music rows. Rows
                // left from an earlier load stay visible. The network toast is shown in every
                // branch.
                case 2:
                    headView.setVisibility(View.GONE);
                    dismissLoading();
                    refreshLayout.setRefreshing(false);
                    if (responseJson == null || "".equals(responseJson)) {
                        if (musicAdapter == null || musicAdapter.getCount() == 0) {
                            noDataLayout.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.VISIBLE);
                        } else {
                            noDataLayout.setVisibility(View.GONE);
                            refreshLayout.setVisibility(View.GONE);
                        }
                    } else {
                        noDataLayout.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.GONE);
                    }
                    ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                    break;
                case 3:
                    data = msg.getData();
                    // The bean comes from onDownloadFailed, which has already set its state to 6.
                    // A bundle without an item ends the case early.
                    SiteInfoBean bean = (SiteInfoBean) data.getSerializable("item");
                    if (bean == null) {
                        break;
                    }
                    if (bean.materialType == 7) {
                        if (musicAdapter != null) {
                            musicAdapter.notifyDataSetChanged();
                        }
                        if (musicListView != null) {
                            // Rows are found by the tag "play" plus the material id. A row that is
                            // not in the view tree returns null, so each lookup is null-checked
                            // and only rows on screen get the pause icon.
                            ImageView iv_play = (ImageView) musicListView.findViewWithTag("play" + bean.materialID);
                            if (iv_play != null) {
                                iv_play.setVisibility(View.VISIBLE);
                                iv_play.setImageResource(R.drawable.ic_store_pause);
                            }
                        }
                    } else if (bean.materialType == 5 || bean.materialType == 14) {
                        if (themeAdapter != null) {
                            themeAdapter.notifyDataSetChanged();
                        }
                        if (themeListView != null) {
                            ImageView iv_play = (ImageView) themeListView.findViewWithTag("play" + bean.materialID);
                            if (iv_play != null) {
                                iv_play.setVisibility(View.VISIBLE);
                                iv_play.setImageResource(R.drawable.ic_store_pause);
                            }
                        }
                    } else if (bean.materialType == 10) {
                        if (effectAdapter != null) {
                            effectAdapter.notifyDataSetChanged();
                        }
                        if (effectListView != null) {
                            ImageView iv_play = (ImageView) effectListView.findViewWithTag("play" + bean.materialID);
                            if (iv_play != null) {
                                iv_play.setVisibility(View.VISIBLE);
                                iv_play.setImageResource(R.drawable.ic_store_pause);
                            }
                        }
                    } else if (bean.materialType == 8 || bean.materialType == 11) {
                        if (subtitleAdapter != null) {
                            subtitleAdapter.notifyDataSetChanged();
                        }
                        if (textStyleListView != null) {
                            ImageView iv_play = (ImageView) textStyleListView.findViewWithTag("play" + bean.materialID);
                            if (iv_play != null) {
                                iv_play.setVisibility(View.VISIBLE);
                                iv_play.setImageResource(R.drawable.ic_store_pause);
                            }
                        }
                    }

                    // Compares free storage with the bytes still to fetch, the file size minus
                    // what has already been downloaded. With a 5000000-byte file and 2000000 bytes
                    // done, less than 3000000 free shows the storage-full toast. Returning here
                    // ends handleMessage just as break would.
                    if (MaterialCache.getSdFreeSize() < bean.fileSize - bean.downloadLength) {
                        ToastUtil.showResTextWithGravity(R.string.download_sd_full_fail, -1, Toast.LENGTH_SHORT);
                        return;
                    }

                    if (!NetworkUtil.isNetworkConnected(OperationManagerActivity.this)) {
                        ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                        break;
                    }
                    break;
                case 4:
                    // Every finished download is reported once under a shared event name, then
                    // once more under the page event with the section name.
                    WindowHelper.reportEvent(OperationManagerActivity.this, "DOWNLOAD_MATERIAL_AUDIO_SUCCESS");
                    int musicID = msg.getData().getInt("materialID");
                    int type = msg.getData().getInt("materialType");
                    if (type == 7) {
                        WindowHelper.reportEventWithValue(activity, "OPER_PAGE_DOWNLOAD", "音乐");
                        if (musicListView != null) {
                            ImageView iv_play = (ImageView) musicListView.findViewWithTag("play" + musicID);
                            if (iv_play != null) {
                                iv_play.setVisibility(View.VISIBLE);
                                iv_play.setImageResource(R.drawable.ic_store_finish);
                            }
                        }
                        if (musicAdapter != null) {
                            musicAdapter.notifyDataSetChanged();
                        }
                    } else if (type == 5 || type == 14) {
                        WindowHelper.reportEventWithValue(activity, "OPER_PAGE_DOWNLOAD", "主题");
                        if (themeListView != null) {
                            ImageView iv_play = (ImageView) themeListView.findViewWithTag("play" + musicID);
                            if (iv_play != null) {
                                iv_play.setVisibility(View.VISIBLE);
                                // A finished theme row gets the add icon, while music, effect and
                                // text style rows get the finish icon.
                                iv_play.setImageResource(R.drawable.ic_store_add);
                            }
                        }
                        if (themeAdapter != null) {
                            themeAdapter.notifyDataSetChanged();
                        }
                    } else if (type == 10) {
                        WindowHelper.reportEventWithValue(activity, "OPER_PAGE_DOWNLOAD", "特效");
                        if (effectListView != null) {
                            ImageView iv_play = (ImageView) effectListView.findViewWithTag("play" + musicID);
                            if (iv_play != null) {
                                iv_play.setVisibility(View.VISIBLE);
                                iv_play.setImageResource(R.drawable.ic_store_finish);
                            }
                        }
                        if (effectAdapter != null) {
                            effectAdapter.notifyDataSetChanged();
                        }
                    } else if (type == 8 || type == 11) {
                        WindowHelper.reportEventWithValue(activity, "OPER_PAGE_DOWNLOAD", "字幕特效");
                        if (textStyleListView != null) {
                            ImageView iv_play = (ImageView) textStyleListView.findViewWithTag("play" + musicID);
                            if (iv_play != null) {
                                iv_play.setVisibility(View.VISIBLE);
                                iv_play.setImageResource(R.drawable.ic_store_finish);
                            }
                        }
                        if (subtitleAdapter != null) {
                            subtitleAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 5:
                    int soundId = msg.getData().getInt("materialID");
                    int process = msg.getData().getInt("process");
                    int materialType = msg.getData().getInt("materialType");
                    // Values above 100 are clamped, so a reported 123 shows as a full pie at 100.
                    process = process <= 100 ? process : 100;
                    if (materialType == 7) {
                        // A progress of 0 is skipped, so a pie is never redrawn as empty by a
                        // progress event.
                        if (musicListView != null && process != 0) {
                            ProgressPieView pll = (ProgressPieView) musicListView.findViewWithTag("process" + soundId);
                            if (pll != null) {
                                pll.setProgress(process);
                            }
                        }
                    } else if (materialType == 5 || materialType == 14) {
                        if (themeListView != null && process != 0) {
                            ProgressPieView pll = (ProgressPieView) themeListView.findViewWithTag("process" + soundId);
                            if (pll != null) {
                                pll.setProgress(process);
                            }
                        }
                    } else if (materialType == 10) {
                        if (effectListView != null && process != 0) {
                            ProgressPieView pll = (ProgressPieView) effectListView.findViewWithTag("process" + soundId);
                            if (pll != null) {
                                pll.setProgress(process);
                            }
                        }
                    } else if (materialType == 8 || materialType == 11) {
                        if (textStyleListView != null && process != 0) {
                            ProgressPieView pll = (ProgressPieView) textStyleListView.findViewWithTag("process" + soundId);
                            if (pll != null) {
                                pll.setProgress(process);
                            }
                        }
                    }
                    break;
                // Buffering of a row played through PlayService. The row is switched from its tag
                // group to the time layout, and the animated play icon replaces the sound icon.
                case 6: {//网络音乐缓冲事件
                    MusicInfoBean infoBean = (MusicInfoBean) msg.getData().getSerializable("musicInfoBean");
                    if (infoBean == null) {
                        return;
                    }
                    if (musicListView == null) {
                        return;
                    }
                    TextView tv_loading = (TextView) musicListView.findViewWithTag("tv_loading" + infoBean.getMaterialID());
                    TextView tv_end = (TextView) musicListView.findViewWithTag("tv_end" + infoBean.getMaterialID());
                    SeekBar seekbar = (SeekBar) musicListView.findViewWithTag("seekbar" + infoBean.getMaterialID());

                    TextView tv_tag_group = (TextView) musicListView.findViewWithTag("tv_tag_group" + infoBean.getMaterialID());
                    RelativeLayout rl_time = (RelativeLayout) musicListView.findViewWithTag("rl_time" + infoBean.getMaterialID());
                    ImageView sound_icon = (ImageView) musicListView.findViewWithTag("sound_icon" + infoBean.getMaterialID());
                    ImageView sound_play_icon = (ImageView) musicListView.findViewWithTag("sound_play_icon" + infoBean.getMaterialID());
                    // The end time is written only while it still shows the "--:--" placeholder,
                    // so it is filled once per playback rather than on every buffering update.
                    if (tv_end != null && "--:--".equals(tv_end.getText().toString())) {
                        String time = SystemUtility.formatMsecToMinuteAndMsec(infoBean.getMusic_duration());
                        tv_end.setText(time);
                    }
                    if (tv_loading != null && tv_loading.getVisibility() == View.VISIBLE) {
                        tv_loading.setText(getString(R.string.playing_music_preview_time));
                    }
                    // Buffering values outside 0 to 100 leave the row's secondary progress
                    // unchanged.
                    if (seekbar != null && infoBean.getMusic_buffering_progress() >= 0 && infoBean.getMusic_buffering_progress() <= 100) {
                        seekbar.setSecondaryProgress(infoBean.getMusic_buffering_progress());
                    }
                    if (tv_tag_group != null) {
                        tv_tag_group.setVisibility(View.GONE);
                    }
                    if (rl_time != null) {
                        rl_time.setVisibility(View.VISIBLE);
                    }
                    if (sound_icon != null) {
                        sound_icon.setVisibility(View.GONE);
                    }
                    if (sound_play_icon != null) {
                        sound_play_icon.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                case 7:
                    MusicInfoBean infoBean = (MusicInfoBean) msg.getData().getSerializable("musicInfoBean");
                    if (infoBean == null) {
                        return;
                    }
                    if (musicListView == null) {
                        return;
                    }
                    TextView tv_start = (TextView) musicListView.findViewWithTag("tv_start" + infoBean.getMaterialID());
                    TextView tv_end = (TextView) musicListView.findViewWithTag("tv_end" + infoBean.getMaterialID());
                    TextView tv_tag_group = (TextView) musicListView.findViewWithTag("tv_tag_group" + infoBean.getMaterialID());
                    RelativeLayout rl_time = (RelativeLayout) musicListView.findViewWithTag("rl_time" + infoBean.getMaterialID());
                    ImageView sound_icon = (ImageView) musicListView.findViewWithTag("sound_icon" + infoBean.getMaterialID());
                    ImageView sound_play_icon = (ImageView) musicListView.findViewWithTag("sound_play_icon" + infoBean.getMaterialID());

                    // A progress of 0 changes nothing, so the row is not reset by the first tick.
                    if (infoBean.getMusic_progress() != 0) {
                        SeekBar seekbar = (SeekBar) musicListView.findViewWithTag("seekbar" + infoBean.getMaterialID());
                        if (seekbar != null) {
                            seekbar.setProgress(infoBean.getMusic_progress());
                        }
                        // Progress is a percentage of the duration in integer math: 25 percent of
                        // a 180000 ms track gives 180000*25/100 = 45000 ms on the start label.
                        int msec = infoBean.getMusic_duration() * infoBean.getMusic_progress() / 100;
                        String time = SystemUtility.formatMsecToMinuteAndMsec(msec);
                        if (tv_start != null) {
                            tv_start.setText(time);
                        }
                        if (tv_end != null) {
                            String timeEndEnd = SystemUtility.formatMsecToMinuteAndMsec(infoBean.getMusic_duration());
                            tv_end.setText(timeEndEnd);
                        }
                        if (tv_tag_group != null) {
                            tv_tag_group.setVisibility(View.GONE);
                        }
                        if (rl_time != null) {
                            rl_time.setVisibility(View.VISIBLE);
                        }
                        if (sound_icon != null) {
                            sound_icon.setVisibility(View.GONE);
                        }
                        if (sound_play_icon != null) {
                            sound_play_icon.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                // Stop reported by onMaterialStopped, which always puts material_id, so unlike
                // case 9 this case has no null guard. The row goes back to idle: tag group shown,
                // time layout hidden, start label "00:00", bar at 0, sound icon shown.
                case 8:
                    int material_id = (Integer) msg.getData().getSerializable("material_id");
                    if (musicListView == null) {
                        return;
                    }
                    TextView tv_tag_group1 = (TextView) musicListView.findViewWithTag("tv_tag_group" + material_id);

                    RelativeLayout rl_time1 = (RelativeLayout) musicListView.findViewWithTag("rl_time" + material_id);
                    ImageView sound_icon1 = (ImageView) musicListView.findViewWithTag("sound_icon" + material_id);
                    ImageView sound_play_icon1 = (ImageView) musicListView.findViewWithTag("sound_play_icon" + material_id);

                    TextView tv_start1 = (TextView) musicListView.findViewWithTag("tv_start" + material_id);
                    if (tv_tag_group1 != null) {
                        tv_tag_group1.setVisibility(View.VISIBLE);
                    }
                    if (rl_time1 != null) {
                        rl_time1.setVisibility(View.GONE);
                    }
                    if (tv_start1 != null) {
                        tv_start1.setText("00:00");
                    }
                    SeekBar seekbar1 = (SeekBar) musicListView.findViewWithTag("seekbar" + material_id);
                    if (seekbar1 != null) {
                        seekbar1.setProgress(0);
                    }
                    if (sound_icon1 != null) {
                        sound_icon1.setVisibility(View.VISIBLE);
                    }
                    if (sound_play_icon1 != null) {
                        // The play icon's drawable is cast to AnimationDrawable and stopped before
                        // the icon is hidden, so that icon must hold an animation drawable.
                        final AnimationDrawable animationDrawable = (AnimationDrawable) sound_play_icon1.getDrawable();
                        animationDrawable.stop();
                        sound_play_icon1.setVisibility(View.GONE);
                    }
                    break;
                case 9:
                    // onMusicStop puts material_id only when its bean is not null, so a stop
                    // without a bean ends here and changes no row.
                    if (msg.getData() == null || musicListView == null || msg.getData().getSerializable("material_id") == null) {
                        return;
                    }
                    int mid = (Integer) msg.getData().getSerializable("material_id");
                    TextView tv_tag_group2 = (TextView) musicListView.findViewWithTag("tv_tag_group" + mid);

                    RelativeLayout rl_time2 = (RelativeLayout) musicListView.findViewWithTag("rl_time" + mid);
                    ImageView sound_icon2 = (ImageView) musicListView.findViewWithTag("sound_icon" + mid);
                    ImageView sound_play_icon2 = (ImageView) musicListView.findViewWithTag("sound_play_icon" + mid);

                    TextView tv_start2 = (TextView) musicListView.findViewWithTag("tv_start" + mid);
                    if (tv_tag_group2 != null) {
                        tv_tag_group2.setVisibility(View.VISIBLE);
                    }
                    if (tv_start2 != null) {
                        tv_start2.setText("00:00");
                    }
                    if (rl_time2 != null) {
                        rl_time2.setVisibility(View.GONE);
                    }
                    SeekBar seekbar2 = (SeekBar) musicListView.findViewWithTag("seekbar" + mid);
                    if (seekbar2 != null) {
                        seekbar2.setProgress(0);
                    }
                    if (sound_icon2 != null) {
                        sound_icon2.setVisibility(View.VISIBLE);
                    }
                    if (sound_play_icon2 != null) {
                        final AnimationDrawable animationDrawable = (AnimationDrawable) sound_play_icon2.getDrawable();
                        animationDrawable.stop();
                        sound_play_icon2.setVisibility(View.GONE);
                    }
                    break;
                // Data ready, from either the cache or the network. This shows the header, reloads
                // the poster, ends the loading dialog and the spinner, and fills the adapters. The
                // no-data layout and toast appear when the music list is empty, even if the header
                // lists have items. The cache code is stored last, so the next loadMaterials can
                // reuse the reply kept in UserInfoPrefs.
                case 10:
                    headView.setVisibility(View.VISIBLE);
                    //加载图片
                    VideoEditorApplication.getInstance().displayImage(operationUrl, posterView, R.drawable.translucent_bg);
                    dismissLoading();
                    refreshLayout.setRefreshing(false);
                    refreshAdapters();
                    if (musicAdapter == null || musicAdapter.getCount() == 0) {
                        noDataLayout.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        ToastUtil.showResText(R.string.network_bad);
                    } else {
                        noDataLayout.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.GONE);
                    }
                    UserInfoPrefs.setOperationCacheCode(activity, MaterialUpdateControl.materialOperationCacheCode);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A header section with a null or empty list is hidden together with its title. A non-empty
     * list is cleared first, so a repeated load replaces rows instead of adding duplicates. The
     * music adapter is always cleared and refilled from musicMaterials, which keeps its indexes in
     * line with that list for onItemClick.
     */
    private void refreshAdapters() {
        if (themeMaterials != null && themeMaterials.size() > 0) {
            themeAdapter.clear();
            themeAdapter.addMaterials(themeMaterials, true);
        } else {
            themeTitle.setVisibility(View.GONE);
            themeListView.setVisibility(View.GONE);
        }
        if (effectMaterials != null && effectMaterials.size() > 0) {
            effectAdapter.clear();
            effectAdapter.addMaterials(effectMaterials, true);
        } else {
            effectTitle.setVisibility(View.GONE);
            effectListView.setVisibility(View.GONE);
        }
        if (subtitleMaterials != null && subtitleMaterials.size() > 0) {
            subtitleAdapter.clear();
            subtitleAdapter.addMaterials(subtitleMaterials, true);
        } else {
            textStyleTitle.setVisibility(View.GONE);
            textStyleListView.setVisibility(View.GONE);
        }

        musicAdapter.clearList();
        musicAdapter.appendList(musicMaterials, true);
    }

    /**
     * Hands the buffering state of a row played by PlayService to message 6 via the handler's own
     * bundle.
     */
    @Override
    public void onMusicBuffering(MediaPlayer mp, MusicInfoBean infoBean) {
        Message msg = messageHandler.obtainMessage();
        msg.getData().putSerializable("musicInfoBean", infoBean);
        msg.what = 6;
        messageHandler.sendMessage(msg);
    }

    /**
     * The object must be a SiteInfoBean, and a null one is ignored. Its state is set to 6 on the
     * shared bean before message 3 is posted, so the handler and anything else holding the bean
     * see the failed state.
     */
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
        bean.state = 6;
        Bundle state = new Bundle();
        state.putString("msg", msg);
        state.putSerializable("item", bean);
        Message message = Message.obtain();
        message.setData(state);
        message.what = 3;
        messageHandler.sendMessage(message);
    }

    /**
     * Only a reply to the page action with code 1 is processed: an empty body posts 2. Otherwise
     * the body is parsed, saved to UserInfoPrefs and followed by 10, and a parse exception posts
     * 2. Any other action or code only stops the loading dialog and the spinner and hides the
     * header, without a failure toast.
     */
    @Override
    public void VideoShowActionApiCallBake(String actionId, int code, String response) {
        Logger.error("AppStoreFragment", String.format("actionID = %d and msg = %s", code, response));
        if (actionId.equals("/materialOperationClient/getOperationPageMaterialData.htm") && code == 1) {
            try {
                // Stored before the checks because message 2 and parseMaterialResult read the
                // field, not the parameter.
                responseJson = response;
                if (responseJson == null || "".equals(responseJson)) {
                    messageHandler.sendEmptyMessage(2);
                    return;
                }
                parseMaterialResult();
                UserInfoPrefs.setOperationList(activity, responseJson);
                messageHandler.sendEmptyMessage(10);
            } catch (Exception e) {
                e.printStackTrace();
                messageHandler.sendEmptyMessage(2);
            }
        } else {
            dismissLoading();
            refreshLayout.setRefreshing(false);
            headView.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the downloaded length to 0 and posts message 4 with the id and type. materialID must
     * be a decimal integer string, since Integer.parseInt is applied to it. The path variables are
     * only built for logging.
     */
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

        Logger.error("MaterialMusicActivity", "filePath" + bean.sFilePath + File.separator + bean.sFileName);

        String filePath = bean.sFilePath + File.separator + bean.sFileName;
        Logger.error("MaterialMusicActivity", "filePath" + filePath);
        String zipPath = bean.sFilePath;
        Logger.error("MaterialMusicActivity", "zipPath" + zipPath);
        String zipName = bean.sFileName;
        Logger.error("MaterialMusicActivity", "zipName" + zipName);

        Logger.error("MaterialMusicActivity", "解压完成状态");
        bean.downloadLength = 0;
        Bundle state = new Bundle();
        state.putInt("materialID", Integer.parseInt(bean.materialID));
        state.putInt("materialType", bean.materialType);
        Message message = Message.obtain();
        message.setData(state);
        message.what = 4;
        messageHandler.sendMessage(message);
    }

    /**
     * Posts message 9 with the id as an int, which case 9 reads back through getSerializable.
     */
    @Override
    public void onMaterialReset(int materialId) {
        Message message = Message.obtain();
        message.getData().putInt("material_id", materialId);
        message.what = 9;
        messageHandler.sendMessage(message);
    }

    @Override
    public void onMusicProgress(MusicInfoBean infoBean) {
        Message msg = messageHandler.obtainMessage();
        msg.getData().putSerializable("musicInfoBean", infoBean);
        msg.what = 7;
        messageHandler.sendMessage(msg);
    }

    /**
     * The id is added only for a non-null bean, so case 9's guard drops a stop that carries no
     * bean.
     */
    @Override
    public void onMusicStop(MusicInfoBean infoBean) {
        Message message = Message.obtain();
        message.getData().putSerializable("musicInfoBean", infoBean);
        if (infoBean != null) {
            message.getData().putInt("material_id", infoBean.getMaterialID());
        }
        message.what = 9;
        messageHandler.sendMessage(message);
    }

    /**
     * Asks PlayService to stop its playback by sending the stop action through startService rather
     * than binding to it.
     */
    public void stopPlayService() {
        Intent intent = new Intent();
        intent.setClass(activity, PlayService.class);
        intent.setAction("com.obsavel.videoeditor.ACTION_MEDIA_STOP_SERVICE");
        activity.startService(intent);
        activity.startService(intent);
    }

    /**
     * Scales the download progress by ten before message 5: a progress of 550 becomes 55. A null
     * object is ignored, and materialID must parse as an int.
     */
    @Override
    public void onDownloadProgress(Object object) {
        SiteInfoBean siteInfo = (SiteInfoBean) object;
        if (siteInfo == null) {
            return;
        }
        // 下载文件长度
        int progressValue = siteInfo.getProgress();
        int process = progressValue / 10;
        // 设置进度条
        Message m = messageHandler.obtainMessage();
        m.getData().putInt("materialID", Integer.parseInt(siteInfo.materialID));
        m.getData().putInt("process", process);
        m.getData().putInt("materialType", siteInfo.materialType);
        m.what = 5;
        messageHandler.sendMessage(m);
    }

    /**
     * Finishes without setting a result, unlike a music pick in onPlayRequested.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The reload button skips the cache check and always requests from the network while one is
     * available.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_reload_material_list) {
            if (NetworkUtil.isNetworkConnected(this)) {
                loadingDialog.show();
                requestMaterialData();
            } else {
                ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Order matters: the extras go into fields before the views use operationName and
     * operationUrl, the stores exist before the adapters take them, and loadingDialog exists
     * before loadMaterials may show it. musicPlayer is assigned last, because it is used only from
     * later callbacks and the preview dialog.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_operation_manager);
        activity = this;
        // A missing operation_id gives 0, and missing name or URL extras give null.
        operationId = getIntent().getIntExtra("operation_id", 0);
        operationName = getIntent().getStringExtra("operation_name");
        operationUrl = getIntent().getStringExtra("operation_url");
        //初始化默认图片显示
        ImageLoaderUtil.buildDisplayOptions(R.drawable.translucent_bg, true, true, true);

        themeStore = new DownloadHelper(activity);
        effectStore = new EffectStore(activity);
        subtitleStore = new MaterialDbHelper(activity);
        musicStore = new MaterialStore(activity);

        initToolbarAndList();

        initRecyclerViews();

        loadingDialog = CustomProgressDialog.createProgressDialog(this);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);

        loadMaterials();

        musicPlayer = MusicPlayer.getInstance();
        WindowHelper.reportEventWithValue(activity, "OPER_PAGE_SHOW", "活动ID:" + operationId);
    }

    /**
     * With one header, position 0 is the header and gives index -1, so it is ignored. Position 3
     * maps to index 2 in both the adapter and musicMaterials. Taps are also ignored while
     * wasPlaying is true.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (wasPlaying) {
            return;
        }
        int index = position - musicListView.getHeaderViewsCount();
        if (index < 0) {
            return;
        }
        Material clickMaterial = musicAdapter.getItem(index);
        // A music item still flagged new is saved to musicStore on its first tap and then shown as
        // not new.
        if (clickMaterial.getIs_new() == 1) {
            musicStore.saveMaterial(clickMaterial);
            clickMaterial.setIs_new(0);
            musicAdapter.notifyDataSetChanged();
        }
        showMusicPreviewDialog(musicMaterials.get(index));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Records whether the shared player was playing before pausing it, so onResume resumes only in
     * that case. The play service is told to stop once the music adapter exists.
     */
    @Override
    public void onPause() {
        super.onPause();
        WindowHelper.clearCache(this);
        wasPlaying = musicPlayer.isPlaying();
        musicPlayer.pause();
        if (musicAdapter != null) {
            stopPlayService();
        }
    }


    /**
     * Swipe refresh always asks the network, ignoring the cache, and a missing connection only
     * stops the spinner and shows the toast.
     */
    @Override
    public void onRefresh() {

        if (NetworkUtil.isNetworkConnected(this)) {
            refreshLayout.setEnabled(true);
            refreshLayout.setRefreshing(true);
            requestMaterialData();
        } else {
            if (null != musicListView) {
                refreshLayout.setRefreshing(false);
            }
            ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this instance for download and play service callbacks each time the page is
        // visible; onDestroy clears the download registration only if it still points here.
        VideoEditorApplication.getInstance().downloadListener = this;
        PlayService.setListener(this);
        WindowHelper.resetState(this);
        if (wasPlaying) {
            musicPlayer.play();
        }
    }

    /**
     * The comparison keeps a newer activity's download registration from being wiped when this one
     * is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (VideoEditorApplication.getInstance().downloadListener == this) {
            VideoEditorApplication.getInstance().downloadListener = null;
        }
    }

    //获取数据
    private void parseMaterialResult() {
        if (responseJson == null || "".equals(responseJson)) {
            messageHandler.sendEmptyMessage(2);
            return;
        }
        OperationMaterialResult result = new Gson().fromJson(responseJson, OperationMaterialResult.class);
        //主题数据
        themeMaterials = new ArrayList<>();
        themeMaterials = result.getThemeMaterialList();
        if (themeMaterials != null) {
            if (themeMaterials.size() > 0) {
                for (int i = 0; i < themeMaterials.size(); i++) {
                    // An item whose id is found in the theme store is no longer shown as new.
                    if (themeStore.findById(themeMaterials.get(i).getId()) != null) {
                        themeMaterials.get(i).setIs_new(0);
                    }
                }
            }
        }
        //特效数据
        effectMaterials = new ArrayList<>();
        effectMaterials = result.getFxMaterialList();
        if (effectMaterials != null) {
            if (effectMaterials.size() > 0) {
                for (int i = 0; i < effectMaterials.size(); i++) {
                    if (effectStore.findById(effectMaterials.get(i).getId()) != null) {
                        effectMaterials.get(i).setIs_new(0);
                    }
                }
            }
        }

        //字幕数据
        subtitleMaterials = new ArrayList<>();
        subtitleMaterials = result.getSubtitleMaterialList();
        if (subtitleMaterials != null) {
            if (subtitleMaterials.size() > 0) {
                for (int i = 0; i < subtitleMaterials.size(); i++) {
                    if (subtitleStore.findById(subtitleMaterials.get(i).getId()) != null) {
                        subtitleMaterials.get(i).setIs_new(0);
                    }
                }
            }
        }

        //音乐数据
        musicMaterials = new ArrayList<>();
        musicMaterials = result.getMusicMaterialList();
        if (musicMaterials != null) {
            // Unlike the three header lists, the music list needs no size check, since the loop
            // does nothing on an empty list.
            for (int i = 0; i < musicMaterials.size(); i++) {
                if (musicStore.findById(musicMaterials.get(i).getId()) != null) {
                    musicMaterials.get(i).setIs_new(0);
                }
            }
        }

        //缓存活动的主题 特效 字幕 音乐数据
        MaterialCache.saveMaterials(this, themeMaterials);
        MaterialCache.saveMaterials(this, effectMaterials);
        MaterialCache.saveMaterials(this, subtitleMaterials);
        MaterialCache.saveMaterials(this, musicMaterials);
    }


    /**
     * A row's play action opens the music settings dialog with the fixed editorMode. A chosen
     * track ends this page with result code 1 and the dialog's intent as the result data.
     */
    @Override
    public void onPlayRequested(MaterialMusicAdapter adapter, Material material) {
        new MusicSettingDialog(this, material, new MusicSettingDialog.ResultListener() {
            @Override
            public void onMusicSelected(Intent data) {
                setResult(1, data);
                finish();
            }
        }, editorMode).show();
    }

    /**
     * Posts message 8 with the id as an int, which case 8 reads back through getSerializable.
     */
    @Override
    public void onMaterialStopped(int materialId) {
        Message message = Message.obtain();
        message.what = 8;
        message.getData().putInt("material_id", materialId);
        messageHandler.sendMessage(message);
    }

    /**
     * Does nothing; row playback is driven by the buffering, progress and stop messages.
     */
    @Override
    public void onMusicPrepared(MusicInfoBean infoBean) {

    }
}
