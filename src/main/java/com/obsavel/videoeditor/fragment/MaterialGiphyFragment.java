/*
 * Shows GIPHY trending GIFs in a two-column pull-to-refresh grid and sends load and download
 * results through messageHandler. loadTrending asks the GIPHY client for 25 items at offset
 * totalCount and merges the reply into mediaResponse. It then posts message 10 after a full reload
 * or 11 after a load more, and both rebind the adapter with the material table read from the
 * database. Loading starts from loadIfReady, which waits until the view exists and the page is
 * visible, and which may use a cached sticker list instead of the network. Download callbacks post
 * messages 3, 4 and 5 for failure, completion and progress, and tapping the search box opens
 * GifSearchActivity, whose chosen gif_path becomes the host activity's result.
 */
package com.obsavel.videoeditor.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.giphy.sdk.core.models.enums.MediaType;
import com.giphy.sdk.core.network.api.CompletionHandler;
import com.giphy.sdk.core.network.api.GPHApiClient;
import com.giphy.sdk.core.network.response.ListMediaResponse;
import com.dravelor.recorder.editor.R;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.BaseFragment;
import com.obsavel.videoeditor.activity.GifSearchActivity;
import com.obsavel.videoeditor.control.MaterialUpdateControl;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.tool.CustomProgressDialog;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.view.ProgressPieView;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.util.Hashtable;

import app.editor.adapter.GiphyMaterialAdapter;
import app.database.DownloadHelper;
import app.download.DownloadListener2;
import app.download.MaterialCache;
import app.prefs2.AppConfig;
import app.prefs2.UserInfoPrefs;
import app.util.NetworkUtil;

import org.json.JSONObject;

/**
 * 应用商店-GIPHY视图
 */
@SuppressLint("ValidFragment")
public class MaterialGiphyFragment extends BaseFragment implements DownloadListener2, VSApiInterFace, View.OnClickListener {
    private Context                   context;
    private Activity                  activity;
    /**
     * Material records from the database; they are read again before each rebind so that the
     * adapter sees current download states.
     */
    private Hashtable<String, SiteInfoBean> siteInfoMap;
    private PullLoadMoreRecyclerView  listView;//GIPHY主列表
    private GiphyMaterialAdapter      gifAdapter;
    /**
     * Passed to the adapter and to GifSearchActivity as powertype.
     */
    private int          powerType;//素材分类
    private DownloadHelper downloader;                        //下载器
    /**
     * Set once a load has been started for this view, so that later visible hints do not start
     * another load.
     */
    private boolean                   dataLoaded;
    private boolean                   downloadEnabled = false;
    private Button                    reloadButton;//刷新列表按钮
    private RelativeLayout            noDataLayout;//无数据图层
    private CustomProgressDialog      progressDialog;
    /**
     * 0 sends the reply to message 10, which resets page; 1 sends it to message 11, which keeps
     * the page count.
     */
    private int            loadMode;
    private boolean                   viewCreated     = false;
    private boolean                   visibleToUser   = false;
    /**
     * While page is 1, the next non-empty reply replaces the list instead of being appended to it.
     */
    private int                       page            = 1;
    private EditText                  searchEdit;
    private ListMediaResponse mediaResponse   = null;
    /**
     * The offset of the next request, kept equal to the number of items held in mediaResponse.
     */
    private int                       totalCount      = 0;
    /**
     * refreshData and loadMoreData request only while this is non-empty; its default value meets
     * that condition.
     */
    private String                    searchKeyword   = "dance";
    private int                       searchRequestCode = 666;

    /**
     * Raw text of the last accepted reply or cached list; message 2 uses it to decide whether the
     * list counts as empty.
     */
    private String lastResponse;

    /**
     * Created with the no-argument constructor while the fragment is built, so messages run on
     * that thread's Looper. The GIPHY and download callbacks post here instead of touching views.
     * Codes: 0 search, 2 load failure, 3 download failure, 4 download done, 5 progress, 10
     * reloaded list, 11 appended list.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message first closes the progress dialog and ends the pull state, and ending
            // the pull state uses listView, so initViews must have run first.
            MaterialGiphyFragment.this.dismiss();
            switch (msg.what) {
                case 0:
                    searchKeyword=msg.getData().getString("editsext_search");
                    page = 1;
                    loadMode=0;
                    loadTrending();
                    break;
                case 2:
                    // The no-data layer appears only when there is neither a stored raw reply nor
                    // any adapter item; a list that already shows GIFs stays visible and only the
                    // toast appears.
                    if ((lastResponse == null || "".equals(lastResponse))
                            && (gifAdapter == null || gifAdapter.getItemCount() == 0)) {
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                    ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                    break;
                case 3:
                    // Sent by onDownloadFailed after it has set the bean's state to 6.
                    SiteInfoBean itemUpdate = (SiteInfoBean) msg.getData().getSerializable("item");
                    if (itemUpdate == null) {
                        return;
                    }
                    if (gifAdapter != null) {
                        gifAdapter.notifyDataSetChanged();
                    }

                    if (listView != null) {
                        // Views are found by the tag play plus the GIPHY id, so the icon changes
                        // only if that item's view is currently attached to the list.
                        ImageView playImage = (ImageView) listView.findViewWithTag("play" + itemUpdate.materialGiphyId);
                        if (playImage != null) {
                            playImage.setVisibility(View.VISIBLE);
                            playImage.setImageResource(R.drawable.ic_store_pause);
                        }
                    }

                    // Remaining bytes are fileSize minus downloadLength. With fileSize 5000 and
                    // downloadLength 2000, less than 3000 free bytes shows the storage-full toast
                    // and skips the network check.
                    if (MaterialCache.getSdFreeSize() < itemUpdate.fileSize
                            - itemUpdate.downloadLength) {
                        ToastUtil.showResTextWithGravity(R.string.download_sd_full_fail, -1, Toast.LENGTH_SHORT);
                        return;
                    }
                    if (!NetworkUtil.isNetworkConnected(context)) {
                        ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                        return;
                    }
                    break;
                case 4:
                    WindowHelper.reportEvent(context,
                            "GIF_GIPHY_DOWNLOAD_SUCCESS");
                    if (gifAdapter != null) {
                        // The table is read from the database again so that the adapter binds the
                        // current records, not the map taken on an earlier resume.
                        siteInfoMap = VideoEditorApplication.getInstance().getProjectManager().materialDb.getSiteInfoTable();
                        gifAdapter.updateData(mediaResponse, siteInfoMap,true);

                    } else {
                        Logger.error("MaterialGiphyFragment", "albumGridViewAdapter为空");
                    }
                    break;
                case 5:
                    String materialGiphyId = msg.getData().getString("materialGiphyId");
                    int process = msg.getData().getInt("process");
                    // Values above 100 are clamped. A progress of 0 leaves the pie untouched, and
                    // a missing view is ignored.
                    if (process > 100) {
                        process = 100;
                    }
                    if (listView == null) {
                        return;
                    }
                    if (process != 0) {
                        ProgressPieView progressPieView = (ProgressPieView) listView.findViewWithTag("process" + materialGiphyId);
                        if (progressPieView == null) {
                            return;
                        }
                        progressPieView.setProgress(process);
                    }
                    break;
                case 10:
                    noDataLayout.setVisibility(View.GONE);//隐藏无数据提示图层
                    siteInfoMap = VideoEditorApplication.getInstance().getProjectManager().materialDb.getSiteInfoTable();
                    // Case 10 follows a full reload, so page goes back to 1 and the next non-empty
                    // reply replaces the list.
                    page=1;
                    if (gifAdapter != null) {
                        gifAdapter.updateData(mediaResponse, siteInfoMap,true);
                    }
                    listView.setPullLoadMoreCompleted();
                    break;

                case 11:
                    siteInfoMap = VideoEditorApplication.getInstance().getProjectManager().materialDb.getSiteInfoTable();
                    if (gifAdapter != null) {
                        gifAdapter.updateData(mediaResponse, siteInfoMap,true);
                    }
                    listView.setPullLoadMoreCompleted();
                    break;
                default:
                    break;
            }
        }
        ;
    };

    //子线程中加载数据
    private void loadTrending() {
        // Requests 25 trending GIFs starting at offset totalCount, so each load more continues
        // where the list ends, and refreshData zeroes totalCount to restart at the top. onComplete
        // merges the reply and posts all view work to messageHandler.
        GPHApiClient giphyCore = new GPHApiClient(AppConfig.GIPHY_API_KEY);
        giphyCore.trending(MediaType.gif,25,totalCount,null, new CompletionHandler<ListMediaResponse>() {
            @Override
            public void onComplete(ListMediaResponse result, Throwable e) {
                // A null result means the request failed, and message 2 reports it.
                if (result == null) {
                    messageHandler.sendEmptyMessage(2);//显示“加载失败”
                } else if (result.getData() != null) {
                    // The first reply is kept as the accumulating response; later replies are
                    // merged into its data list in place.
                    if(mediaResponse == null){
                        //第一次请求
                        mediaResponse= result;
                    }else {
                        //有新的数据
                        if (!TextUtils.isEmpty(searchKeyword)&&result.getData().size() == 0){
                            //Search 无数据时显示
                            ToastUtil.showText(getString(R.string.giphy_noresult));
                        }
                        //第一页且有新数据时清除旧数据
                        if (page == 1 && result.getData().size() > 0) {
                            // Page 1 means a refresh or reload. Old items are cleared only when
                            // the new reply has items, so an empty reply keeps the current list.
                            mediaResponse.getData().clear();
                        }
                        //有新数据时追加
                        if (result.getData().size() > 0) {
                            mediaResponse.getData().addAll(result.getData());
                        }
                    }
                    // Example: the first load gives 25 items and totalCount 25; a load more
                    // fetches at offset 25 and appends 25 more, giving 50; a refresh resets it to
                    // 0, and its 25 items replace all 50.
                    totalCount=mediaResponse.getData().size();
                    Logger.debug("MaterialGiphyFragment", mediaResponse.toString());
                    //刷新列表
                    if(loadMode==0){
                        //刷新UI
                        messageHandler.sendEmptyMessage(10);//刷新GIPHY列表
                    }else {
                        messageHandler.sendEmptyMessage(11);//刷新GIPHY列表
                    }
                    // Success and failure events are reported only when searchKeyword is empty.
                    if (TextUtils.isEmpty(searchKeyword)){
                        WindowHelper.reportEvent(context, "MATERIAL_GIPHY_SUCCESS");
                    }
                } else {
                    messageHandler.sendEmptyMessage(2);//显示“加载失败”
                    if (TextUtils.isEmpty(searchKeyword)){
                        WindowHelper.reportEvent(context, "MATERIAL_GIPHY_FAILED");
                    }

                }
            }
        });

    }

    //初始化控件
    private void initViews(LayoutInflater inflater, View fragmentView) {
        // The dialog can be cancelled with Back but not by touching outside it; loadIfReady shows
        // it and dismiss closes it.
        progressDialog = CustomProgressDialog.createProgressDialog(getActivity());
        // 设置对话框可以被取消
        progressDialog.setCancelable(true);
        // 设置点击除对话框之外的其他地方，都不会消失
        progressDialog.setCanceledOnTouchOutside(false);


        //界面布局
        listView = (PullLoadMoreRecyclerView) fragmentView.findViewById(R.id.lv_theme_list_material);
        listView.setStaggeredGridLayout(2);
        //下载
        downloader = new DownloadHelper(getActivity());
        //适配器
        gifAdapter = new GiphyMaterialAdapter(getActivity(),powerType,listView, downloadEnabled,downloader);

        // The adapter gets powerType, downloadEnabled and the downloader created just above, which
        // replaces the one made in onAttach. The grid shows two staggered columns.
        listView.setAdapter(gifAdapter);
        listView.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent);
        listView.setOnPullLoadMoreListener(new LoadMoreListener());

        //无数据图层
        noDataLayout = (RelativeLayout) fragmentView.findViewById(R.id.rl_nodata_material);
        reloadButton = (Button) fragmentView.findViewById(R.id.btn_reload_material_list);
        reloadButton.setOnClickListener(this);
        searchEdit = (EditText) fragmentView.findViewById(R.id.edt_toolbar_search);
        // Tapping the search box does not search in place. It opens GifSearchActivity with the
        // material type, and the result comes back through onActivityResult under
        // searchRequestCode.
        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEdit.setCursorVisible(true);
                Intent intent = new Intent(getActivity(), GifSearchActivity.class);
                intent.putExtra("powertype", powerType);
                startActivityForResult(intent,searchRequestCode);
            }
        });

        // viewCreated is set only after initViews returns, so this call returns at once; the call
        // in onCreateView is the one that can load.
        loadIfReady();
    }

    //加载数据（两个条件必须要同时符合--否则中断）
    private void loadIfReady() {
        // Loads only when the view exists and the page is visible. onCreateView and
        // setUserVisibleHint both call this, and whichever runs second does the work.
        if (!viewCreated || !visibleToUser) {
            return;
        }

        // The cached sticker list is used only on page 1, only when it is not empty and only when
        // its stored cache code matches MaterialUpdateControl.stickerCacheCode. It goes into
        // lastResponse, and message 10 rebinds the list with no network request.
        if (MaterialUpdateControl.stickerCacheCode == UserInfoPrefs.getStickerCacheCode(activity) && page == 1 && !UserInfoPrefs.getStickerList(activity).isEmpty()) {
            lastResponse = UserInfoPrefs.getStickerList(activity);//获取缓存的素材数据
            Logger.info("MaterialGiphyFragment", lastResponse.toString());
            Message msg = new Message();
            msg.what = 10;
            messageHandler.sendMessage(msg);
            return;//使用缓存数据，退出
        }

        if (NetworkUtil.isNetworkConnected(context)) {
            noDataLayout.setVisibility(View.GONE);//隐藏无数据提示图层
            // A request is made only when the adapter is empty, so a page that already shows items
            // is not reloaded.
            if (gifAdapter == null || gifAdapter.getItemCount() == 0) {
                //展示等待进度条
                progressDialog.show();//等待进度条显示
                page = 1;
                dataLoaded = true;
                loadTrending();
            }
        } else {
            // Offline with an empty list shows the no-data layer and a toast; a filled list is
            // left as it is.
            if (gifAdapter == null || gifAdapter.getItemCount() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                ToastUtil.showResText(R.string.network_bad);
            }
            dismiss();
        }
    }



    //加载更多
    class LoadMoreListener implements com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView.PullLoadMoreListener {

        /**
         * Each pull action starts a request and also ends the pull animation one second later
         * through refreshAfterDelay, whether or not the reply has arrived.
         */
        @Override
        public void onRefresh() {
            refreshData();
            refreshAfterDelay();
        }

        @Override
        public void onLoadMore() {
            loadMoreData();
            refreshAfterDelay();
        }
    }

    /**
     * The Handler uses the calling thread's Looper. After 1000 ms it redraws the adapter and hides
     * the header or footer, even if loadTrending has not finished.
     */
    private void refreshAfterDelay() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                gifAdapter.notifyDataSetChanged();
                listView.setPullLoadMoreCompleted();
            }
        }, 1000);
    }



    private void dismiss(){
        //关闭进度条
        if (progressDialog != null && progressDialog.isShowing()) {
            // The dialog is closed only while the activity is still alive, so a late reply does
            // not touch the window of a finishing or destroyed activity.
            if (activity != null && !activity.isFinishing() && !VideoEditorApplication.isActivityDestroyed(activity)) {
                progressDialog.dismiss();//取消进度条显示
            }
        }
        // The pull state is ended even when no dialog is showing.
        listView.setPullLoadMoreCompleted();//隐藏列表头部
    }

    /**
     * 刷新
     */
    public void refreshData() {
        // page, loadMode and totalCount are reset so that the next reply starts at offset 0,
        // replaces the list and is shown through message 10.
        if (NetworkUtil.isNetworkConnected(context)) {
            page = 1;
            loadMode = 0;
            totalCount=0;
            // When searchKeyword is empty, no request is made and only the delayed callback ends
            // the pull.
            if (!TextUtils.isEmpty(searchKeyword)){
                loadTrending();
            }

        } else {
            if (listView != null) {
                listView.setPullLoadMoreCompleted();
            }
            ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
        }
    }

    /**
     * 获取更多
     */
    public void loadMoreData() {
        if (NetworkUtil.isNetworkConnected(context)) {
            // A page above 1 makes loadTrending append instead of clearing, and loadMode 1 sends
            // the reply to message 11, which keeps the page count.
            page++;
            listView.setPullRefreshEnable(true);//打开刷新
            loadMode = 1;
            if (!TextUtils.isEmpty(searchKeyword)){
                loadTrending();
            }
        } else {
            ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
            listView.setPullLoadMoreCompleted();//隐藏
        }

    }



    /**
     * 下载处理
     */
    @Override
    public synchronized void onDownloadFailed(Exception e, String msg, Object object) {
        Logger.error("MaterialGiphyFragment", "updateProcess(Exception e, String msg,Object object)");
        Logger.error("MaterialGiphyFragment", "msg为" + msg);
        SiteInfoBean bean = (SiteInfoBean) object;
        if (bean == null) {
            return;
        }
        Logger.error("MaterialGiphyFragment", "bean.materialID为" + bean.materialGiphyId);
        Logger.error("MaterialGiphyFragment", "bean.state为" + bean.state);
        // The bean gets state 6 and travels to the handler in the bundle under item; the handler
        // reads only item, not msg.
        bean.state = 6;
        Bundle bundle = new Bundle();
        bundle.putString("msg", msg);
        bundle.putSerializable("item", bean);
        Message message = Message.obtain();
        message.setData(bundle);
        message.what = 3;
        messageHandler.sendMessage(message);
    }

    @Override
    public void VideoShowActionApiCallBake(String requestURL, int actionId, String result) {
        Logger.error("AppStoreFragment", String.format("actionID = %d and msg = %s", actionId, result));
        // Only the theme-list reply with action 1 is handled; other replies are ignored.
        if (requestURL.equals("/themeClient/getThemes.htm") &&
                actionId == 1) {
            try {
                JSONObject info = new JSONObject(result);
                // The value is not used. getInt throws if nextStartId is missing, so such a reply
                // goes to message 2 instead of being stored.
                info.getInt("nextStartId");
                // A non-empty lastResponse keeps message 2 from showing the no-data layer.
                lastResponse = result;
                if (actionId == 1) {//请求成功
                    Logger.error("MaterialGiphyFragment", "result" + result);
                    if(loadMode==0){
                        //刷新UI
                        messageHandler.sendEmptyMessage(10);//刷新GIPHY列表
                    }else {
                        messageHandler.sendEmptyMessage(11);//刷新GIPHY列表
                    }
                } else {//请求失败
                    Logger.error("MaterialGiphyFragment", "获取失败,没有更新......");
                    messageHandler.sendEmptyMessage(2);//显示“加载失败”
                }
            } catch (Exception e) {
                e.printStackTrace();
                messageHandler.sendEmptyMessage(2);//显示“加载失败”
            }
        }
    }

    /**
     * Posts message 4 with the GIPHY id. The handler does not read the id; it rereads the material
     * table and rebinds the whole list.
     */
    @Override
    public void onDownloadSuccess(Object object) {
        Logger.error("MaterialGiphyFragment", "updateFinish");
        SiteInfoBean bean = (SiteInfoBean) object;
        Bundle bundle = new Bundle();
        bundle.putString("materialGiphyId", bean.materialGiphyId);
        Message message = Message.obtain();
        message.setData(bundle);
        message.what = 4;
        messageHandler.sendMessage(message);
    }

    @Override
    public void onDownloadProgress(Object object) {
        SiteInfoBean bean = (SiteInfoBean) object;
        if (bean == null) {
            return;
        }
        // getProgress is divided by 10 before display, so 550 becomes 55; values above 1000 give
        // more than 100 and are clamped in message 5.
        int process = bean.getProgress() / 10;
        Message message = messageHandler.obtainMessage();
        message.getData().putString("materialGiphyId", bean.materialGiphyId);
        message.getData().putInt("process", process);
        Logger.error("MaterialGiphyFragment", "updateProcess==" + process);
        message.what = 5;
        messageHandler.sendMessage(message);
    }//更新进度条

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful GifSearchActivity result is handled. Its gif_path becomes the host
        // activity's result and the host finishes, so data must not be null here.
        if (requestCode == searchRequestCode && resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent();
            intent.putExtra("gif_path", data.getStringExtra("gif_path"));
            ((Activity) context).setResult(Activity.RESULT_OK, intent);
            ((Activity) context).finish();
        }
    }

    //构造器
    public MaterialGiphyFragment(Context context,
                                 int powerType,
                                 Boolean downloadEnabled,
                                 Handler messageHandler) {
        // context must be an Activity because it is cast to one, and downloadEnabled must not be
        // null because it is unboxed into the boolean field.
        Logger.info("MaterialGiphyFragment", powerType + "===>initFragment");
        this.context = context;
        activity = (Activity) context;
        dataLoaded = false;
        this.powerType = powerType;
        this.downloadEnabled=downloadEnabled;
    }

    /**
     * When the system recreates the fragment, onAttach sets context, activity and the downloader,
     * while powerType stays 0 and downloadEnabled stays false.
     */
    public MaterialGiphyFragment() {
    }

    //在Fragment添加到Activity时调用
    @Override
    public void onAttach(Activity activity) {
        // dataLoaded is cleared so that the next visible hint loads data for this attachment.
        dataLoaded = false;
        context = activity;
        this.activity = activity;
        new Handler();
        super.onAttach(activity);
        downloader = new DownloadHelper(getActivity());

    }


    @Override
    public void onClick(View v) {
        // Reload uses page 1 and loadMode 0, so a non-empty reply replaces the list through
        // message 10. totalCount is kept, so the offset stays at the current item count.
        if (v.getId() == R.id.btn_reload_material_list) {
            if (NetworkUtil.isNetworkConnected(context)) {
                page = 1;
                loadMode = 0;
                loadTrending();
            } else {
                ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_material_giphy, container, false);
        // context falls back to the activity and then to the application object.
        if (context == null) {
            context = getActivity();
        }
        if (context == null) {
            context = VideoEditorApplication.getInstance();
        }

        initViews(inflater, fragmentView);
        // Set before loadIfReady, which returns until both viewCreated and visibleToUser are true.
        viewCreated = true;
        loadIfReady();

        return fragmentView;
    }

    @Override
    public void onStart() {
        if (gifAdapter != null) {
            gifAdapter.notifyDataSetChanged();
        }
        super.onStart();
    }


    @Override
    public void onDestroyView() {
        // The shared listener is cleared only if it is still this fragment, so a page that
        // registered later keeps its callbacks.
        if (VideoEditorApplication.getInstance().downloadListener == this) {
            VideoEditorApplication.getInstance().downloadListener = null;
        }
        super.onDestroyView();
        // Cleared so that a rebuilt view gets its data loaded again on the next visible hint.
        dataLoaded = false;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reread on each resume so that download states changed while paused show up in the list.
        siteInfoMap = VideoEditorApplication.getInstance().getProjectManager().materialDb.getSiteInfoTable();
        // Only the visible page takes download callbacks; setUserVisibleHint registers it as well.
        if (visibleToUser) {
            VideoEditorApplication.getInstance().downloadListener = this;
        }
        if (gifAdapter != null) {
            if(mediaResponse != null&&siteInfoMap != null){
                gifAdapter.updateData(mediaResponse, siteInfoMap, true);
            }
            gifAdapter.notifyDataSetChanged();
        }

        WindowHelper.resetState(activity);
    }

    @Override
    public void onPause() {
        super.onPause();

        WindowHelper.clearCache(activity);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger.info("MaterialGiphyFragment", powerType + "===>setUserVisibleHint=" + isVisibleToUser);
        // The visible page becomes the application's single download listener; becoming hidden
        // does not unregister it here.
        if (isVisibleToUser) {
            VideoEditorApplication.getInstance().downloadListener = this;
            visibleToUser = true;
        } else {
            visibleToUser = false;
        }

        if (isVisibleToUser) {
            // One load per view lifetime: dataLoaded blocks repeat loads until onAttach or
            // onDestroyView clears it.
            if (dataLoaded || context == null) {
                super.setUserVisibleHint(isVisibleToUser);
                return;
            }
            dataLoaded = true;
            if (activity == null) {
                if (getActivity() == null) {
                    return;
                }
                activity = getActivity();
            }
            // If the view does not exist yet, loadIfReady returns and onCreateView does the load
            // later.
            loadIfReady();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

}
