/*
 * Shows a grid of music material categories with a horizontal tag header above it. The list comes
 * either from a cached JSON string or from a background POST request. Both sources end in the same
 * Handler message, which parses the JSON, tags each category with its locally stored version code,
 * and then either replaces the list (rewriting the cache and tags) or appends a page. Loading
 * starts in tryLoad only once onCreateView has run and the fragment is visible, and these two
 * events may arrive in either order. Refresh, the reload button and load-more set the paging
 * fields page, nextStartId and loadMode before calling requestCategories.
 */
package com.obsavel.videoeditor.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.ActivityLauncher;
import com.obsavel.videoeditor.activity.MaterialMusicAllTagActivity;
import com.obsavel.videoeditor.control.ApiClient;
import com.obsavel.videoeditor.control.MaterialUpdateControl;
import com.obsavel.videoeditor.gsonentity.MaterialCategory;
import com.obsavel.videoeditor.gsonentity.MaterialMusicCategoryResult;
import com.obsavel.videoeditor.gsonentity.MusicTag;
import com.obsavel.videoeditor.tool.CustomProgressDialog;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.superlistviewandgridview.SuperHeaderGridview;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import app.database.MaterialCategoryCallback;
import app.editor.adapter.MusicCategoryAdapter;
import app.editor.adapter.MusicTagAdapter2;
import app.prefs2.UserInfoPrefs;
import app.util.NetworkUtil;

import ads.channel.MaterialAdChannel;

import vip.ActivityUtils;

import listview.LoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import android.widget.Toast;

/**
 * 音乐素材分类列表
 */
public class MaterialMusicCategoryFragment extends Fragment implements
            AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, LoadMoreListener {
    /**
     * Created in onCreateView; until then it is null, which is why several checks treat a null
     * adapter the same as an empty list.
     */
    private MusicCategoryAdapter adapter;
    private SuperHeaderGridview gridView;

    /**
     * Built in onAttach. The handler reads the stored version code per category id from it, and
     * onItemClick saves a category's new code to it.
     */
    private MaterialCategoryCallback materialCodeStore;
    private int type;
    /**
     * tryLoad proceeds only when both this flag and visibleToUser are true.
     */
    private boolean viewCreated = false;
    private boolean visibleToUser = false;
    /**
     * Counts loaded pages: reset to 1 for a full load and incremented by onLoadMore.
     */
    private int page = 1;
    /**
     * Used only in the end-of-list check in onLoadMore.
     */
    private int pageSize = 50;
    /**
     * Sent as startId in the request body. It is reset to 0 for every full reload and overwritten
     * from a response only when the response value is positive.
     */
    private int nextStartId=0;
    /**
     * 0 means the next response replaces the list, caches it and rebuilds the tags; 1 means it is
     * appended to the list.
     */
    private int loadMode=0;
    private CustomProgressDialog loadingDialog;
    private View noDataView;
    private Button reloadButton;
    /**
     * Written by tryLoad or by the request thread, but the handler reads the payload from the
     * message Bundle, not from this field.
     */
    private String requestData;
    //处理后台返回的数据
    private Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1){
                dismiss();
                String backToast = msg.getData().getString("request_data");
                // On failure the toast and no-data view appear only when nothing is listed yet, so
                // a failed page load leaves the shown list in place.
                if(null==backToast||"".equals(backToast)){
                    if(adapter==null||adapter.getCount()==0){
                        ToastUtil.showResText(R.string.network_bad);
                        noDataView.setVisibility(View.VISIBLE);
                    }
                }else {
                    noDataView.setVisibility(View.GONE);
                    try {
                        JSONObject backJson = new JSONObject(backToast);
                        // getInt throws if the key is missing, which lands in the catch below. For
                        // example, a response with nextStartId 0 keeps the previous value.
                        int nextStartIdTemp = backJson.getInt("nextStartId");
                        if (nextStartIdTemp > 0) {
                            nextStartId = nextStartIdTemp;
                        }
                        int retCode = backJson.getInt("retCode");
                        // Only retCode 1 is parsed further; any other code shows a toast even when
                        // a list is already displayed.
                        if (retCode == 1) {
                            Gson gson = new Gson();
                            MaterialMusicCategoryResult tagPackage = gson.fromJson(backToast,
                                    MaterialMusicCategoryResult.class);
                            List<MaterialCategory> items = tagPackage.getMusicTypelist();
                            // old_code is filled from local storage so that onItemClick can
                            // compare it with ver_code later.
                            for (int i = 0; i < items.size(); i++) {
                                MaterialCategory item = items.get(i);
                                int code = materialCodeStore
                                        .getCategoryVerCode(item.getId());
                                item.setOld_code(code);
                            }
                            if (loadMode == 0) {
                                // 把后台返回的值整个存下
                                UserInfoPrefs.setMusicCategoryList(activity, backToast);
                                adapter.setList(items);

                                //标签
                                List<MusicTag> musicTags = new ArrayList<>();
                                //加全部标签
                                MusicTag musicTag = new MusicTag();
                                musicTag.setId(0);
                                musicTag.setName(getString(R.string.all_tags));
                                musicTags.add(musicTag);
                                if(tagPackage.getMusicTaglist() != null && tagPackage.getMusicTaglist().size() > 0){
                                    musicTags.addAll(tagPackage.getMusicTaglist());
                                }
                                // The header starts INVISIBLE in onCreateView and becomes visible
                                // here only outside easy mode. In easy mode the header is not even
                                // added to the grid.
                                if ("editor_mode_easy".equalsIgnoreCase(editorMode)) {
                                    tagHeaderView.setVisibility(View.INVISIBLE);
                                } else {
                                    tagHeaderView.setVisibility(View.VISIBLE);
                                }
                                tagAdapter.setTags(musicTags);
                                // Storing the current materialMusicCacheCode marks the cached list as valid.
                                // tryLoad compares against this code to decide whether it may skip
                                // the network.
                                UserInfoPrefs.setMusicCategoryCacheCode(activity, MaterialUpdateControl.materialMusicCacheCode);
                            } else {
                                // A load-more page is added after the existing items; the cache
                                // and tags stay unchanged.
                                adapter.addList(items);
                            }
                        } else {
                            ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                        }
                    } catch (Exception ex) {
                        // JSON or Gson errors are handled like an empty payload.
                        ex.printStackTrace();
                        if(adapter==null||adapter.getCount()==0){
                            ToastUtil.showResText(R.string.network_bad);
                            noDataView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    };
    /**
     * Set both in newInstance and in onAttach; used for network checks and for starting
     * activities.
     */
    private Context context;
    private int showAddIcon;
    private boolean pushOpen;
    private String editorMode = "";

    private RecyclerView tagRecyclerView;
    private MusicTagAdapter2 tagAdapter;
    private View tagHeaderView;

    /**
     * Called from onCreateView and setUserVisibleHint. Whichever of the two runs last finds both
     * flags true and starts the load.
     */
    private void tryLoad(){
        if(viewCreated&&visibleToUser) {
            int code = UserInfoPrefs.getMusicCategoryCacheCode(activity);
            // The cached JSON is used only when three things hold: the saved cache code still
            // equals MaterialUpdateControl.materialMusicCacheCode, no paging has started (nextStartId is 0),
            // and the cached list is not empty. Otherwise the list is fetched from the network.
            if(MaterialUpdateControl.materialMusicCacheCode==code&&nextStartId==0&&!UserInfoPrefs.getMusicCategoryList(activity).isEmpty()){
                // The cached JSON goes through the handler so that cache and network share one
                // parsing path.
                requestData = UserInfoPrefs.getMusicCategoryList(activity);
                Logger.error("MaterialMusicCategoryFragment",requestData.toString());
                android.os.Message msg=new android.os.Message();
                msg.what=1;
                Bundle data = new Bundle();
                data.putString("request_data", requestData);
                msg.setData(data);
                handler.sendMessage(msg);
            }else if (NetworkUtil.isNetworkConnected(context)) {
                noDataView.setVisibility(View.GONE);
                // Fetches from the network only while the list is empty, so becoming visible again
                // does not fetch once more.
                if(adapter==null||adapter.getCount()==0){
                    nextStartId=0;
                    //弹出对话框
                    loadingDialog.show();
                    page = 1;
                    loadMode = 0;
                    requestCategories();
                }
            } else {
                // Offline: the no-data view and toast show only for an empty list, and any open
                // dialog or more-progress is closed.
                if(adapter==null||adapter.getCount()==0) {
                    noDataView.setVisibility(View.VISIBLE);
                    ToastUtil.showResText(R.string.network_bad);
                }
                dismiss();
            }
        }
    }


    /**
     * type, pushOpen, showAddIcon and editorMode are kept both in the arguments and in fields.
     */
    public static MaterialMusicCategoryFragment newInstance(Context context, int type, Boolean pushOpen, int showAddIcon, String editorMode) {
        Logger.info("MaterialMusicCategoryFragment", type + "===>initFragment");
        MaterialMusicCategoryFragment fragment = new MaterialMusicCategoryFragment();
        fragment.context = context;
        fragment.activity = (Activity) context;
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putBoolean("pushOpen", pushOpen);
        bundle.putInt("is_show_add_icon", showAddIcon);
        bundle.putString("editor_mode", editorMode);
        fragment.setArguments(bundle);
        fragment.type = fragment.getTypeArg();
        fragment.pushOpen = fragment.getPushOpenArg();
        fragment.showAddIcon = fragment.getShowAddIconArg();
        fragment.editorMode = editorMode;
        return fragment;
    }


    /**
     * Offline with a non-empty list, this returns with no toast and no UI change.
     */
    private void requestCategories() {
        if (!NetworkUtil.isNetworkConnected(context)) {
            if (adapter == null || adapter.getCount() == 0) {
                noDataView.setVisibility(View.VISIBLE);
                if (gridView != null) {
                    gridView.getSwipeToRefresh().setRefreshing(false);
                }
                ToastUtil.showResText(R.string.network_bad);
                dismiss();
            }
            return;
        }
        // The request runs off the main thread. If an exception is thrown before sendMessage, an
        // empty message is posted to the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // The request body always carries startId from nextStartId; a full load sends
                    // 0.
                    JSONObject json = new JSONObject();
                    json.put("startId", nextStartId);
                    json.put("lang", VideoEditorApplication.locale);
                    json.put("versionCode", VideoEditorApplication.versionCode);
                    json.put("versionName", VideoEditorApplication.versionName);
                    json.put("actionId", "/musicClient/getMusicTypeList.htm?");//获取音乐类型的列表
                    json.put("osType", 1);
                    json.put("pkgName", VideoEditorApplication.appPackageName);
                    String str = json.toString();
                    // If the result is null, the toString call below throws, so the catch posts an
                    // empty message and the handler shows its failure path.
                    requestData = ApiClient.postRequest("/musicClient/getMusicTypeList.htm?", str);
                    Logger.error("MaterialMusicCategoryFragment", requestData.toString());
                    Message msg = new Message();
                    msg.what = 1;
                    Bundle data = new Bundle();
                    data.putString("request_data", requestData);
                    msg.setData(data);
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    /**
     * Each argument getter returns its default (0 or false) when no arguments are set or the key
     * is absent.
     */
    private int getShowAddIconArg() {
        if (getArguments() == null) {
            return 0;
        }
        return getArguments().getInt("is_show_add_icon", 0);
    }

    private boolean getPushOpenArg() {
        if (getArguments() == null) {
            return false;
        }
        return getArguments().getBoolean("pushOpen", false);
    }

    private int getTypeArg() {
        if (this.getArguments() == null) {
            return 0;
        }
        return getArguments().getInt("type", 0);
    }


    private Activity activity;

    /**
     * The dialog is closed only while it is showing and its activity is still alive.
     * hideMoreProgress is always called, so gridView must already exist.
     */
    private void dismiss() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                if (activity != null && !activity.isFinishing()) {
                    if(!VideoEditorApplication.isActivityDestroyed(activity)){
                        loadingDialog.dismiss();
                    }
                }
            }
        }
        gridView.hideMoreProgress();
    }


    /**
     * The list is treated as finished when fewer full pages are loaded than page. For example, 40
     * items give 40/50 = 0 < 1, so nothing loads; 100 items on page 1 give 2 >= 1, so page becomes
     * 2 and an append request is sent.
     */
    @Override
    public void onLoadMore(int totalItemCount, int lastCurrentId,
                  int maxSize) {
        if(totalItemCount/pageSize<page){
            gridView.hideMoreProgress();
            return;
        }
        if (NetworkUtil.isNetworkConnected(context)) {
            page++;
            gridView.showMoreProgress();
            loadMode = 1;
            requestCategories();
        } else {
            ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
            gridView.hideMoreProgress();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.info("MaterialMusicCategoryFragment", type + "===>onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Arguments are read again here so the fields come from the Bundle. For editor_mode, the
     * current field value is the default when the key is missing.
     */
    @Override
    public void onAttach(Activity activity) {
        Logger.info("MaterialMusicCategoryFragment", type + "===>onAttach");
        this.activity = activity;
        this.context = activity;
        if (getArguments() != null) {
            type = getTypeArg();
            pushOpen = getPushOpenArg();
            showAddIcon = getShowAddIconArg();
            editorMode = getArguments().getString("editor_mode", editorMode);
        }
        super.onAttach(activity);
        // Must run before onCreateView, which passes materialCodeStore to the adapter.
        materialCodeStore = new MaterialCategoryCallback(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.info("MaterialMusicCategoryFragment", type + "===>onCreateView");
        View view = inflater.inflate(R.layout.fragment_material_music,
                container, false);
        gridView = (SuperHeaderGridview) view
                .findViewById(R.id.gv_material_music_category);
        gridView.setOnItemClickListener(this);
        gridView.setRefreshListener(this);
        gridView.setRefreshingColor(getResources()
                        .getColor(R.color.orange), getResources()
                        .getColor(R.color.blue), getResources()
                        .getColor(R.color.green), getResources()
                        .getColor(R.color.red)
        );
        gridView.setupMoreListener(this, 1);
        gridView.getList().setSelector(R.drawable.listview_select);


        // The header is always inflated and wired, even in easy mode where it is never added to
        // the grid, so the handler can still call tagAdapter.
        tagHeaderView = LayoutInflater.from(activity).inflate(R.layout.layout_tag_header, null);
        //轻松模式不包含此头部
        if (!"editor_mode_easy".equalsIgnoreCase(editorMode)) {
            gridView.getList().addHeaderView(tagHeaderView);
        }
        tagHeaderView.setVisibility(View.INVISIBLE);
        tagRecyclerView = tagHeaderView.findViewById(R.id.hlv_music_tag);
        tagAdapter = new MusicTagAdapter2(activity);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        tagRecyclerView.setLayoutManager(layoutManager);
        tagRecyclerView.setAdapter(tagAdapter);
        tagAdapter.setOnTagClickListener(new MusicTagAdapter2.OnTagClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Position 0 is the all-tags entry the handler inserts. It opens the all-tags
                // screen, for a result with request code 0 when showAddIcon is 1.
                if (position == 0) {
                    //全部标签
                    WindowHelper.reportEvent(context, "ALL_TAG_CLICK");
                    Intent allTagIntent = new Intent(context, MaterialMusicAllTagActivity.class);
                    Bundle extras = new Bundle();
                    extras.putBoolean("pushOpen", pushOpen);
                    extras.putInt("is_show_add_icon", showAddIcon);
                    allTagIntent.putExtras(extras);
                    if (showAddIcon == 1) {
                        ((Activity) context).startActivityForResult(allTagIntent, 0);
                    } else {
                        context.startActivity(allTagIntent);
                    }
                } else {
                    // Other tags read their MusicTag from the tag stored on the holder's
                    // tagLayout, not from the position.
                    MusicTagAdapter2.TagViewHolder holder = (MusicTagAdapter2.TagViewHolder) v.getTag();
                    MusicTag musicTag = (MusicTag) holder.tagLayout.getTag();
                    WindowHelper.reportEventWithValue(context, "TAG_CLICK", musicTag.getName());

                    // The title is the tag name with a leading #, and the extras mark the header
                    // tag as the source.
                    Bundle extras2 = new Bundle();
                    extras2.putString("material_music_tag_from", "materialMusicHeaderTag");
                    extras2.putInt("category_type", musicTag.getId());
                    extras2.putString("categoryTitle", "#" + musicTag.getName());
                    extras2.putString("tag_name", musicTag.getName());
                    extras2.putBoolean("pushOpen", pushOpen);
                    extras2.putInt("is_show_add_icon", showAddIcon);
                    extras2.putString("editor_mode", editorMode);
                    //通用跳转
                    if (showAddIcon == 1) {
                        ActivityLauncher.startMusicListForResult(context, extras2, 0);
                    } else {
                        ActivityLauncher.startMusicList(context, extras2);
                    }
                }
            }
        });

        noDataView = view.findViewById(R.id.rl_nodata_material);
        reloadButton = (Button) view.findViewById(R.id.btn_reload_material_list);

        // The dialog can be closed with Back but not by touching outside it.
        loadingDialog = CustomProgressDialog.createProgressDialog(getActivity());
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);

        reloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A full reload: it resets page, nextStartId and loadMode so the response replaces
                // the list.
                if (NetworkUtil.isNetworkConnected(context)) {
                    //弹出对话框
                    loadingDialog.show();
                    page = 1;
                    nextStartId = 0;
                    loadMode = 0;
                    requestCategories();
                } else {
                    ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                }
            }
        });

        // Everything the handler and tryLoad use (noDataView, dialog, adapter, tagAdapter) is
        // created before viewCreated is set and tryLoad runs.
        adapter = new MusicCategoryAdapter(getActivity(), pushOpen, showAddIcon,materialCodeStore);
        gridView.setAdapter(adapter);


        viewCreated = true;
        tryLoad();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("MaterialMusicCategoryFragment", type + "===>onDestroy");
        // When the activity is finishing, this returns before any ad-channel work.
        if (ActivityUtils.isActivityFinished(activity)) {
            return;
        }
        MaterialAdChannel.Companion companion = MaterialAdChannel.Companion;
        // Only a channel that reports ready has its index reset and loads its next item for the
        // activity.
        if (companion.getInstance().isReady()) {
            companion.getInstance().resetIndex();
            companion.getInstance().loadNext(activity);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.info("MaterialMusicCategoryFragment", type + "===>onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.info("MaterialMusicCategoryFragment", type + "===>onDetach");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // In easy mode the position maps straight to the adapter. Otherwise it is shifted down by
        // two and clamped at zero: position 5 gives item 3, and positions 0 to 2 all give item 0.
        MaterialCategory item = null;
        if ("editor_mode_easy".equalsIgnoreCase(editorMode)) {
            item = adapter.getItem(position);
        } else {
            int firstVisiblePos = position - 2;
            if (firstVisiblePos < 0) {
                firstVisiblePos = 0;
            }
            item = adapter.getItem(firstVisiblePos);
        }

        if (item != null) {
            // A changed version code is saved locally and copied into old_code, and the adapter is
            // redrawn. The next comparison then matches until the server code changes again.
            if (item.getVer_code() != item.getOld_code()) {
                materialCodeStore.saveCategoryVerCode(item);
                item.setOld_code(item.getVer_code());
                adapter.notifyDataSetChanged();
            }
        }

        Bundle extras = new Bundle();
        extras.putString("material_music_tag_from", "materialMusicCategory");
        // If no item is found, the extras carry no category id or title but the list is still
        // opened.
        if (null != item) {
            extras.putInt("category_type", item.getId());
            extras.putString("categoryTitle", item.getName());
        }
        extras.putBoolean("pushOpen", pushOpen);
        extras.putInt("is_show_add_icon", showAddIcon);
        extras.putString("editor_mode", editorMode);
        //通用跳转
        if (showAddIcon == 1) {
            ActivityLauncher.startMusicListForResult(getActivity(), extras, 0);
        } else {
            ActivityLauncher.startMusicList(getActivity(), extras);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        WindowHelper.clearCache(activity);
    }

    /**
     * Like the reload button, but no dialog is shown. Offline, the refresh spinner is stopped here
     * because no response will arrive to stop it.
     */
    @Override
    public void onRefresh() {
        if (NetworkUtil.isNetworkConnected(context)) {
            page = 1;
            nextStartId = 0;
            loadMode = 0;
            requestCategories();
        } else {
            if (gridView != null) {
                gridView.getSwipeToRefresh().setRefreshing(false);
            }
            ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause clears this activity's WindowHelper cache and onResume resets its state, so each
        // pair brackets one visible period.
        WindowHelper.resetState(activity);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger.info("MaterialMusicCategoryFragment", type + "===>setUserVisibleHint=" + isVisibleToUser);
        //viewpager此函数会在oncreateview前执行，这时view还没有加载
        if (isVisibleToUser) {
            // This records visibility and calls tryLoad, which loads once the view exists.
            visibleToUser = true;
            // If the view does not exist yet, tryLoad does nothing and onCreateView triggers the
            // load later.
            tryLoad();
        } else {
            // Hiding the fragment only clears the flag; a request already running still delivers
            // its result.
            visibleToUser = false;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}
