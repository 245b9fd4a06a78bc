/*
 * Shows the recorded media list from the local video database, with a subscription header and an
 * optional native ad row mixed in, and lets the user play items, delete a multi-selection, or
 * start compression on one. Loading runs on a worker thread that prunes rows whose files are gone,
 * then posts the list back through the handler to populateList, which rebuilds videoItems and the
 * adapter. A long press enters edit mode, where selectItems, checkedPostions and the ListView's
 * checked state are kept in step until cancel or delete. Refresh broadcasts, which the delete path
 * also sends, trigger a full reload. A pro-status event finishes a compress request that was
 * deferred until the user subscribed.
 */
package com.dravelor.recorder.editor;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.activity.TrimActivity;
import com.obsavel.videoeditor.activity.VideoPreviewActivity;
import com.obsavel.videoeditor.cache.AlertListener;
import com.obsavel.videoeditor.config.FeatureFlags;
import com.obsavel.videoeditor.event.EventMessage;
import com.obsavel.videoeditor.event.ProStatusChangedEvent;
import vip.ActivityUtils;
import com.obsavel.videoeditor.tool.DimenUtil;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import app.util.DialogUtils;
import util.FileUtil;
import com.obsavel.videoeditor.view.RobotoBoldTextView;
import com.obsavel.videoeditor.vip.ActivityLauncher;
import com.obsavel.videoeditor.vip.VipStatusChecker;
import com.obsavel.videoeditor.windowmanager.AnalyticsHelper;
import com.obsavel.videoeditor.windowmanager.BaseFragment;
import com.obsavel.videoeditor.windowmanager.VideoDatabase;
import com.obsavel.videoeditor.windowmanager.VideoItem;
import com.obsavel.videoeditor.windowmanager.ads.DefHomeInterstitialAd;
import com.obsavel.videoeditor.windowmanager.ads.FacebookNativeAds;
import com.obsavel.videoeditor.windowmanager.ads.HomeFacebookInterstitial;
import com.obsavel.videoeditor.windowmanager.ads.HomeInterstitialAd;
import com.obsavel.videoeditor.windowmanager.ads.HomeInterstitialAd2;
import com.obsavel.videoeditor.windowmanager.ads.MyStudioNativeAds;
import com.obsavel.videoeditor.windowmanager.ads.MyVideoDefNativeAdLoader;
import com.obsavel.videoeditor.windowmanager.ads.MyVideoNativeAdLoader;
import com.obsavel.videoeditor.windowmanager.AnalyticsTracker;
import app.prefs2.AppConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.melvetor.danmaku.helper.SystemUtility;

public class RecordVideoListFragment extends BaseFragment implements View.OnClickListener {

    @BindView(R.id.progressBar)
    ProgressBar mProgressBar;

    private Context context;

    /**
     * Created in onCreateView and handed to every new adapter. Both the initial load and the
     * refresh receiver skip loading while it is null.
     */
    private AlertListener thumbnailAdapterFactory;

    //视频列表数据
    ArrayList<VideoItem> videoItems;
    /**
     * Items picked in edit mode, in tap order. It is cleared on cancel and after a delete, and it
     * is what deleteSelectedFiles walks.
     */
    private List<VideoItem> selectItems = new ArrayList<>();

    //编辑条
    private RelativeLayout editBarLayout;
    private LinearLayout cancelSelectLayout;
    private LinearLayout deleteSelectLayout;
    private TextView selectNumTextView;
    private TextView totalNumTextView;

    //视频列表
    private RelativeLayout emptyLayout;
    private ListView videoListView;
    VideoListAdapter adapter;

    Unbinder unbinder;

    RobotoBoldTextView vipRecorderTextView;
    RelativeLayout vipBuyLayout;

    /**
     * Set by the adapter's compress callback and cleared by updateVipBuyView once it launches
     * trimming, so one request opens the trimmer at most once.
     */
    private boolean pendingCompress;
    // 记住待压缩的视频Item
    VideoItem pendingCompressItem;
    /**
     * Shared with the adapter through its constructor and keyed by index into videoItems, not by
     * ListView position.
     */
    private SparseBooleanArray checkedPostions = new SparseBooleanArray();

    /**
     * The no-argument Handler uses the looper of the thread that creates the fragment. That is how
     * the worker thread's result reaches populateList, which touches views.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // What 1 starts a background load, which later answers with what 2.
                    loadVideoList();
                    break;

                case 2:
                    // The object is the list read by loadVideoList after pruning.
                    List<VideoItem> list = (List<VideoItem>) msg.obj;
                    populateList(videoListView, thumbnailAdapterFactory, list);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        // Kept for listeners, ad loaders and analytics that run after attach.
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_record_video_list, container, false);
        unbinder = ButterKnife.bind(this, view);
        videoListView = view.findViewById(R.id.lv_video_list);
        emptyLayout = view.findViewById(R.id.rl_video_empty);
        editBarLayout = view.findViewById(R.id.rl_edit_bar);
        cancelSelectLayout = view.findViewById(R.id.ll_cancel_select);
        deleteSelectLayout = view.findViewById(R.id.ll_del_select);
        selectNumTextView = view.findViewById(R.id.tv_select_num);
        totalNumTextView = view.findViewById(R.id.tv_total_num);
        // Multiple choice mode lets setItemChecked mark several rows at once during edit mode.
        videoListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        //添加Vip订阅购买入口
        View listHeader = LayoutInflater.from(getActivity()).inflate(R.layout.layout_video_list_header, null);
        vipBuyLayout = listHeader.findViewById(R.id.rl_vip_buy_home);
        vipRecorderTextView = (RobotoBoldTextView) listHeader.findViewById(R.id.tv_vip_vrecoder);
        // The header is added before populateList sets any adapter. It shifts every ListView
        // position by the header count, which both click handlers subtract.
        videoListView.addHeaderView(listHeader);

        thumbnailAdapterFactory = AlertListener.create(getActivity());
        if (videoListView != null && thumbnailAdapterFactory != null) {
            // Without storage write permission nothing is loaded here, and the list stays unset
            // until a refresh broadcast arrives.
            if (ContextCompat.checkSelfPermission(view.getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                handler.sendEmptyMessage(1);
            }
        }
        // Registered once per created view and paired with the unregister in onDestroyView.
        registerRefreshReceiver();

        System.out.println(FeatureFlags.isSet(FeatureFlags.getFlags(0),
                1) + "11111" + VipStatusChecker.isVip(context));
        // The buy entry stays visible only when flag bit 1 is set and the user is not VIP.
        if (!FeatureFlags.isSet(FeatureFlags.getFlags(0), 1)
                || VipStatusChecker.isVip(context)) {
            vipBuyLayout.setVisibility(View.GONE);
        }

        adjustTextSizeForScreen();
        setupClickListeners();

        EventBus.a().a(this);
        return view;
    }

    private void setupClickListeners() {
        if (vipBuyLayout != null) {
            vipBuyLayout.setOnClickListener(v -> ActivityLauncher.start(context, "home"));
        }
        deleteSelectLayout.setOnClickListener(this);
        cancelSelectLayout.setOnClickListener(this);
        setItemClickListener();
        setItemLongClickListener();
    }

    private void adjustTextSizeForScreen() {
        // Only an exact width of 480 from DimenUtil shrinks the header text to 15.
        if (DimenUtil.getScreenWidth(getActivity()) == 480 && vipRecorderTextView != null) {
            vipRecorderTextView.setTextSize(15);
        }
    }

    private void loadVideoList() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        // Database reads and file checks run off the main thread. The result comes back as message
        // 2.
        new Thread(() -> {
            VideoDatabase db = new VideoDatabase(getActivity());
            List<VideoItem> list = db.getAllVideos();

            // remove database entries whose file no longer exists
            if (list != null && list.size() > 0) {
                // Rows with a null path are kept. Rows whose file is missing on disk are deleted
                // from the database.
                for (int i = 0; i < list.size(); i++) {
                    String path = list.get(i).getPath();
                    if (path == null) {
                        continue;
                    }

                    File file = new File(path);
                    if (!file.exists()) {
                        db.deleteVideo(path);
                    }
                }
            }
            // Read again so the posted list reflects the deletions above.
            list = db.getAllVideos();
            // The handler field is nulled in onDestroy. Copying it once keeps the null check and
            // the send on the same object.
            Handler h = handler;
            if (getActivity() != null
                    && !getActivity().isFinishing()
                    && h != null) {
                android.os.Message msg = h.obtainMessage();
                msg.what = 2;
                msg.obj = list;
                h.sendMessage(msg);

            }
        }).start();
    }

    private void populateList(ListView videoListView,
                              AlertListener thumbnailAdapterFactory, List<VideoItem> list) {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }

        VideoItem adItem;
        videoItems = new ArrayList<>();
        if (list != null && list.size() > 0) {
            // The list is reversed from the database order before display.
            Collections.reverse(list);
            videoItems.addAll(list);
            adItem = createAdItem();
            if (adItem != null && !ActivityUtils.isVip(getActivity())) {
                // With fewer than 4 videos the ad row goes last, e.g. 2 videos give [v, v, ad].
                // With 4 or more it becomes the fourth row, e.g. 6 videos give [v, v, v, ad, v, v,
                // v].
                if (list.size() < 4) {
                    videoItems.add(adItem);
                } else {
                    videoItems.add(3, adItem);
                }
            }
            setEmptyViewVisibility(View.GONE);
        } else {
            setEmptyViewVisibility(View.VISIBLE);
            adItem = createAdItem();
            if (adItem != null) {
                // When the list is empty, an ad is loaded and ActivityUtils reports VIP, the
                // method returns here and the previous adapter stays in place.
                if (ActivityUtils.isVip(getActivity())) {
                    return;
                } else {
                    videoItems.add(adItem);
                }
            }
        }
        // A new adapter is built on every load, so earlier adapter state is discarded.
        // checkedPostions carries over.
        adapter = new VideoListAdapter(context, videoItems, thumbnailAdapterFactory, emptyLayout, checkedPostions);
        videoListView.setAdapter(adapter);
        //设置视频压缩列表Item点击事件处理
        adapter.setItemClickListener(item -> {
            // VIP users go straight to trimming through updateVipBuyView. Others get the
            // subscription screen, and the pending item waits for a ProStatusChangedEvent.
            if (VipStatusChecker.isVip(context)) {
                adapter.notifyDataSetChanged();
                pendingCompress = true;
                pendingCompressItem = item;
                updateVipBuyView(null);
            } else {
                pendingCompress = true;
                pendingCompressItem = item;
                ActivityLauncher.start(context, "compress_guide");
                AnalyticsTracker.getInstance(context).logEvent("SUB_SHOW_LIST_COMPRESSION", "订阅展示_压缩列表页引导");
            }
        });
    }

    private VideoItem createAdItem() {

        // Returns null for VIP users or when no loader is ready. Otherwise the source code records
        // which loader filled it.
        if (VipStatusChecker.isVip(context)) {
            return null;
        }
        VideoItem videoItem = new VideoItem();
        // Loaders are tried in fixed priority: the first ready one gives source 1, then 2, then 5,
        // then 6.
        if (FacebookNativeAds.getInstance().isLoaded()) {
            videoItem.setSource(1);
        } else if (MyVideoNativeAdLoader.getInstance().isLoaded()) {
            videoItem.setSource(2);
        } else if (MyVideoDefNativeAdLoader.getInstance().isLoaded()) {
            videoItem.setSource(5);
        } else if (MyStudioNativeAds.getInstance().isLoaded()) {
            videoItem.setSource(6);
        } else {
            videoItem = null;
        }
        return videoItem;
    }

    private void setItemClickListener() {
        // ListView positions count the header row. They are shifted back by the header count.
        videoListView.setOnItemClickListener((parent, view, position, id) -> {

            // With one header, tapping the first video row gives position 1, which becomes index 0
            // in videoItems.
            position -= videoListView.getHeaderViewsCount();
            // A visible edit bar is the only marker of edit mode.
            if (editBarLayout.getVisibility() == View.VISIBLE) {
                // 编辑模式
                toggleItemSelection(view, position);
            } else {
                // 浏览模式，播放视频
                if (videoItems.get(position).getSource() == 0) {
                    // Only rows with source 0 play. Ad rows from createAdItem carry 1, 2, 5 or 6
                    // and are ignored here.
                    Logger.debug("pqr", "setOnListViewItemClickListener");
                    playVideo(videoItems.get(position));
                }
            }
        });
    }

    private void setItemLongClickListener() {
        videoListView.setOnItemLongClickListener((parent, view, position, id) -> {
            // The cast requires the list's parent to be a FrameLayout. The 100 margin leaves room
            // for the edit bar and is reset to 0 in exitEditMode.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoListView.getLayoutParams();
            params.bottomMargin = 100;
            videoListView.setLayoutParams(params);

            EventBus.a().c(new EventMessage("hidden"));

            editBarLayout.setVisibility(View.VISIBLE);
            adapter.setSelectMode(true);
            // The same header shift as the click handler, so the long-pressed row also becomes the
            // first selection.
            position -= videoListView.getHeaderViewsCount();
            toggleItemSelection(view, position);
            return true;
        });
    }

//=============================================================================================
// 播放视频
//=============================================================================================


    private void playVideo(VideoItem videoItem) {
        //埋点统计 - 我的视频 播放点击
        AnalyticsHelper.logEvent(context, "MYVIDEOS_CLICK_PLAY");
        AnalyticsTracker.getInstance(context).logEvent("MYVIDEOS_CLICK_PLAY", "RecordVideoListAdapter");

        File file = new File(videoItem.getPath());

        // A missing path or missing file shows the deleted-video toast instead of opening
        // anything.
        if (videoItem.getPath() != null && file.exists()) {
            try {
                // Type 0 opens the in-app preview. Other types go to an external viewer.
                if (videoItem.getType() == 0) {
                    String file_name = videoItem.getPath();
                    // The text after the last slash is the whole file name, e.g.
                    // "/sdcard/rec/clip.mp4" gives "clip.mp4", which SystemUtility checks.
                    String fileext = file_name.substring(file_name.lastIndexOf("/") + 1, file_name.length());
                    if (!SystemUtility.isSupVideoFormatPont(fileext)) {
                        ToastUtil.showResTextWithGravity(R.string.unregnizeformat, -1, Toast.LENGTH_LONG);
                        return;
                    }
                    Tools.init();
                    int[] videoSize = Tools.getVideoRealWidthHeight(videoItem.getPath());
                    Intent intent = new Intent(context, VideoPreviewActivity.class);
                    ArrayList<String> playList = new ArrayList<>();
                    playList.add(videoItem.getPath());
                    intent.putExtra("selected", 0);
                    intent.putExtra("playlist", playList);
                    intent.putExtra("name", videoItem.getName());
                    intent.putExtra("path", videoItem.getPath());
                    intent.putExtra("realSize", videoSize);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                    Uri uri = Uri.parse("file://" + videoItem.getPath());
                    // From API 24 a raw file URI cannot be passed to another app. The FileProvider
                    // URI with the package-based authority replaces it, and the flag grants the
                    // reader access.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        uri = FileProvider.getUriForFile(context,
                                context.getPackageName() + ".fileprovider", file);
                    }
                    // Type 1 is opened as audio and type 2 as an image.
                    if (videoItem.getType() == 1) {
                        intent.setDataAndType(uri, "audio/*");
                    } else if (videoItem.getType() == 2) {
                        intent.setDataAndType(uri, "image/*");
                    }
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                // A failed launch is only printed, and the interstitial below still runs.
                e.printStackTrace();
            }

            // Shown after every playback attempt for an existing file, subject to the checks in
            // showInterstitialAd.
            showInterstitialAd();
        } else {
            ToastUtil.showText(context.getString(R.string.string_the_video_deleted_text));
        }
    }

    private void showInterstitialAd() {
        // Returns early for VIP by either checker, when ads are disabled in config, or when ads
        // are blocked.
        if (VipStatusChecker.isVip(context)) {
            return;
        }
        if (!AppConfig.isAdEnabled) {
            return;
        }
        if (!ActivityUtils.isVip(context)) {
            if (VideoEditorApplication.getInstance().adBlocked) {
                return;
            }
            // Only the first loaded interstitial in this fixed order is shown, and each logs the
            // same event. If none is loaded, nothing happens.
            if (HomeFacebookInterstitial.getInstance().isLoaded()) {
                AnalyticsTracker.getInstance(context).logEvent("AD_OUTPUT_OPENAPP_SHOW_SUCCESS", "Main");
                HomeFacebookInterstitial.getInstance().show();
            } else if (HomeInterstitialAd.getInstance().isLoaded()) {
                AnalyticsTracker.getInstance(context).logEvent("AD_OUTPUT_OPENAPP_SHOW_SUCCESS", "Main");
                HomeInterstitialAd.getInstance().showAd(context);
            } else if (DefHomeInterstitialAd.getInstance().isLoaded()) {
                AnalyticsTracker.getInstance(context).logEvent("AD_OUTPUT_OPENAPP_SHOW_SUCCESS", "Main");
                DefHomeInterstitialAd.getInstance().showAd(context);
            } else if (HomeInterstitialAd2.getInstance().isLoaded()) {
                AnalyticsTracker.getInstance(context).logEvent("AD_OUTPUT_OPENAPP_SHOW_SUCCESS", "Main");
                HomeInterstitialAd2.getInstance().show();
            }
        }
    }

    private void toggleItemSelection(View view, int position) {
        // The row view's tag is the adapter's ViewHolder, and its checkbox is the source of truth
        // for the toggle.
        VideoListAdapter.ViewHolder holder = (VideoListAdapter.ViewHolder) view.getTag();
        holder.selectCheckBox.toggle();
        // The checkbox state is mirrored into the ListView, checkedPostions and selectItems, so
        // all three agree after each tap.
        videoListView.setItemChecked(position, holder.selectCheckBox.isChecked());
        checkedPostions.put(position, holder.selectCheckBox.isChecked());
        if (holder.selectCheckBox.isChecked()) {
            selectItems.add(videoItems.get(position));
        } else {
            selectItems.remove(videoItems.get(position));
        }
        // When the adapter reports an ad shown, the ad row is left out of the total. For example,
        // 5 videos plus an ad show "/5".
        if (VideoListAdapter.isAdShown()) {
            selectNumTextView.setText("" + selectItems.size());
            totalNumTextView.setText("/" + (videoItems.size() - 1));
        } else {
            selectNumTextView.setText("" + selectItems.size());
            totalNumTextView.setText("/" + videoItems.size());
        }

        adapter.notifyDataSetChanged();
    }

    private void setAllItemsChecked(boolean isChecked) {
        // Walks data indices 0 to size minus 1 and marks each one in both the shared array and the
        // ListView.
        for (int i = 0; i < videoItems.size(); i++) {
            checkedPostions.put(i, isChecked);
            videoListView.setItemChecked(i, isChecked);
        }
    }

    private void exitEditMode() {
        EventBus.a().c(new EventMessage("show"));

        // Selections are cleared before select mode is turned off, so the final redraw shows no
        // checkboxes ticked.
        setAllItemsChecked(false);
        editBarLayout.setVisibility(View.GONE);
        selectItems.clear();
        adapter.setSelectMode(false);
        adapter.notifyDataSetChanged();

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoListView.getLayoutParams();
        params.bottomMargin = 0;
        videoListView.setLayoutParams(params);
    }

    private void confirmDelete() {
        // With no selection, a toast is shown and no dialog appears.
        if (selectItems.size() == 0) {
            ToastUtil.showText(getResources().getString(R.string.string_select_no_content));
            return;
        }
        // The confirm button deletes. The other button does nothing, and the dialog just closes.
        DialogUtils.showTipsWithButtonTexts(context, null,
                context.getString(R.string.sure_delete_file),
                "",
                "",
                v -> deleteSelectedFiles(),
                v -> {
                },
                null,
                true);
    }

    private void deleteSelectedFiles() {
        // For each selected item, the database row is removed first, then the file, then a media
        // scan of the path.
        VideoDatabase db = new VideoDatabase(context);
        for (VideoItem videoItem : selectItems) {
            String path = videoItem.getPath();
            // delete the data from the database
            db.deleteVideo(path);
            // delete the file
            FileUtil.deleteFile(path);
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File file = new File(path);
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            // Scanning the now-missing path lets the system media index drop its entry.
            context.sendBroadcast(mediaScanIntent);
        }
        // The fragment's own receiver also listens for this action, so a full reload and
        // exitEditMode follow the local removal below.
        context.sendBroadcast(new Intent("videoDbRefresh"));
        editBarLayout.setVisibility(View.GONE);

        // Removes the deleted items from the shown list right away, before the reload arrives.
        videoItems.removeAll(selectItems);
        setAllItemsChecked(false);
        selectItems.clear();
        adapter.notifyDataSetChanged();
        ToastUtil.showText(getResources().getString(R.string.string_video_deleted_succuss));
    }

    @Override
    public void onClick(View v) {
        // Only the cancel and delete buttons of the edit bar are routed here.
        switch (v.getId()) {
            case R.id.ll_cancel_select:
                exitEditMode();
                break;
            case R.id.ll_del_select:
                confirmDelete();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping queued messages and nulling the field stops the worker thread from posting to a
        // destroyed fragment.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.a().b(this);
        // Pairs with registerRefreshReceiver. It only runs while the activity is still reachable.
        if (getActivity() != null) {
            getActivity().unregisterReceiver(refreshReceiver);
        }
        super.onDestroyView();
        // Bindings are released after the superclass has torn down the view.
        unbinder.unbind();
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Handles the two refresh actions: it leaves edit mode if any items are shown, then queues a
     * reload.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("jamie", "on receive action=" + intent.getAction());
            if (intent != null) {
                String action = intent.getAction();
                if (action.equals("videoDbRefresh") || action.equals("update_record_list")) {
                    if (videoListView != null && thumbnailAdapterFactory != null) {
                        // exitEditMode is skipped when videoItems is null or empty, because there
                        // is no selection UI to reset.
                        if (videoItems != null && videoItems.size() != 0) {
                            exitEditMode();
                        }
                        // Goes through message 1, the same path as the first load, so the database
                        // is pruned again.
                        handler.sendEmptyMessage(1);
                    }
                }
            }
        }
    };

    private void registerRefreshReceiver() {
        IntentFilter refreshFilter = new IntentFilter();
        refreshFilter.addAction("videoDbRefresh");
        refreshFilter.addAction("update_record_list");
        // Registered on the host activity, so it receives the fragment's own delete broadcast.
        if (getActivity() != null) {
            getActivity().registerReceiver(refreshReceiver, refreshFilter);
        }
    }

    public void setEmptyViewVisibility(int visibility) {
        emptyLayout.setVisibility(visibility);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateVipBuyView(ProStatusChangedEvent event) {
        if (vipBuyLayout != null) {
            vipBuyLayout.setVisibility(View.GONE);
        }
        // Trimming starts only when an adapter exists and a compress request is pending. The flag
        // is cleared first so later events do not reopen it.
        if (adapter != null && pendingCompress) {
            pendingCompress = false;
            if (pendingCompressItem != null) {
                Tools.init();
                int[] videoSize = Tools.getVideoRealWidthHeight(pendingCompressItem.getPath());
                Intent intent = new Intent(getContext(), TrimActivity.class);
                ArrayList<String> playList = new ArrayList<>();
                playList.add(pendingCompressItem.getPath());
                intent.putExtra("editor_type", "compress");//此项用于判定是否属于视频压缩
                intent.putExtra("selected", 0);
                intent.putExtra("playlist", playList);
                intent.putExtra("name", pendingCompressItem.getName());
                intent.putExtra("path", pendingCompressItem.getPath());
                // Element 3 of the array from Tools is passed as the duration extra.
                intent.putExtra("duration", videoSize[3]);
                startActivity(intent);
            }
        }
    }

}
