/*
 * Shows a paged grid of sound-effect categories, filled either from a JSON string cached in
 * preferences or from a background POST, with every result going to one handler message (what ==
 * 1) for parsing. Loading starts only once the views are built (initViews) and the page is visible
 * to the user (setUserVisibleHint), tracked by viewReady and userVisible. The shared fields
 * startId, pageNumber and loadMode decide whether a response replaces the list and refreshes the
 * cache (loadMode 0) or appends a page (loadMode 1). Tapping a category stores its version code
 * and opens a screen for that category.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.ActivityLauncher;
import com.obsavel.videoeditor.control.ApiClient;
import com.obsavel.videoeditor.control.MaterialUpdateControl;
import com.obsavel.videoeditor.gsonentity.MaterialCategory;
import com.obsavel.videoeditor.gsonentity.MaterialSoundsCategoryResult;
import com.obsavel.videoeditor.tool.CustomProgressDialog;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.superlistviewandgridview.SuperHeaderGridview;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.util.List;

import ads.channel.MaterialAdChannel;
import app.database.CategoryClickListener;
import app.editor.adapter.CategoryAdapter;
import app.prefs2.UserInfoPrefs;
import app.util.NetworkUtil;
import vip.ActivityUtils;
import listview.LoadMoreListener;

import org.json.JSONException;
import org.json.JSONObject;
import android.widget.Toast;

public class MaterialSoundsCategoryFragment extends Fragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, LoadMoreListener {
    private SuperHeaderGridview listView;
    private CategoryAdapter adapter;
    private CustomProgressDialog loadingDialog;
    private View emptyView;
    private Button reloadButton;
    private Context context;
    private CategoryClickListener categoryStore;
    /**
     * Count of pages shown so far; onLoadMore compares it with itemsCount / pageSize to decide
     * whether another page may exist.
     */
    private int pageNumber = 1;
    private int pageSize = 50;
    /**
     * Server cursor sent as "startId"; 0 means the first page, and the handler replaces it only
     * with a positive nextStartId.
     */
    private int startId;
    private Activity activity;
    private boolean pushOpen;
    private int type;
    /**
     * Set at the end of initViews; together with userVisible it gates loadDataIfReady.
     */
    private boolean viewReady = false;
    private boolean userVisible = false;
    /**
     * Runs only when the views exist and the page is visible. The cache path needs a matching
     * cache code, a non-empty stored list and startId == 0, so it applies only before a positive
     * nextStartId has been taken. It posts the stored JSON to the handler, which parses it exactly
     * like a network reply. Otherwise a fetch starts only when the list is empty, so a filled tab
     * is not reloaded. Offline, the empty view and toast appear only when nothing is listed.
     */
    private void loadDataIfReady(){
        if(viewReady && userVisible){
            // Use the cached category list when the cache code matches and the first page is requested
            if (MaterialUpdateControl.materialSoundCacheCode == UserInfoPrefs.getSoundEffectsCategoryCacheCode(activity) && startId == 0 && !UserInfoPrefs.getSoundEffectsCategoryList(activity).isEmpty()) {
                String request_data = UserInfoPrefs.getSoundEffectsCategoryList(activity);
                Logger.info("MaterialSoundsCategortFragment", request_data);
                Message msg1 = new Message();
                msg1.what = 1;
                Bundle bundle = new Bundle();
                bundle.putString("request_data", request_data);
                msg1.setData(bundle);
                handler.sendMessage(msg1);
            } else {
                if (NetworkUtil.isNetworkAvailable(context)) {
                    emptyView.setVisibility(View.GONE);
                    if (adapter == null || adapter.getCount() == 0) {//列表没有数据在加载和显示加载对话框
                        startId = 0;
                        loadingDialog.show();
                        pageNumber = 1;
                        loadMode = 0;
                        requestSoundTypes();
                    }
                } else {
                    if (adapter == null || adapter.getCount() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        ToastUtil.showResText(R.string.network_bad);
                    }
                    dismiss();
                }
            }
        }
    }
    /**
     * The context is cast to Activity, so a non-Activity context throws ClassCastException. The
     * arguments are read straight back through the getters so type, pushOpen and showAddIcon are
     * set before attach. categoryType becomes showAddIcon.
     */
    public static MaterialSoundsCategoryFragment newInstance(Context context, int type, Boolean pushOpen,int categoryType) {
        Logger.info("MaterialSoundsCategortFragment", type + "===>initFragment");
        MaterialSoundsCategoryFragment fragment = new MaterialSoundsCategoryFragment();
        fragment.context = context;
        fragment.activity=(Activity) context;

        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putBoolean("pushOpen", pushOpen);
        bundle.putInt("categoryType", categoryType);
        fragment.setArguments(bundle);
        fragment.type = fragment.getType();
        fragment.pushOpen = fragment.isPushOpen();
        fragment.showAddIcon=fragment.getCategoryType();
        return fragment;
    }
    /**
     * Passed to the adapter; a value of 1 makes onItemClick start the category screen for a
     * result.
     */
    private int showAddIcon;
    /**
     * 0 replaces the list and rewrites the cache; 1 appends a page and advances pageNumber.
     */
    private int loadMode;
    /**
     * The dialog is closed only while the activity is alive and not finishing. The load-more
     * footer is hidden every time, so listView must already be set by findViews.
     */
    private void dismiss() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            if (activity != null && !activity.isFinishing() && !VideoEditorApplication.isActivityDestroyed(activity)) {
                loadingDialog.dismiss();
            }
        }
        listView.hideMoreProgress();
    }

    private int getCategoryType() {
        if (getArguments() == null) {
            return 0;
        }
        return getArguments().getInt("categoryType", 0);
    }
    /**
     * Offline, it stops the swipe spinner and shows the empty state only when the list is empty,
     * then returns without a request. Online, a new thread posts the JSON body, reading startId
     * when it runs. The reply goes to the handler under "request_data".
     */
    private void requestSoundTypes() {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            if (adapter == null || adapter.getCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                if (listView != null) {
                    listView.getSwipeToRefresh().setRefreshing(false);
                }
                ToastUtil.showResText(R.string.network_bad);
                dismiss();
            }
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("startId", startId);
                    json.put("lang", VideoEditorApplication.locale);
                    json.put("versionCode", VideoEditorApplication.versionCode);
                    json.put("versionName", VideoEditorApplication.versionName);
                    json.put("actionId", "/soundClient/getSoundTypeList.htm?");
                    json.put("osType", 1);
                    json.put("pkgName", VideoEditorApplication.appPackageName);

                    // A null reply makes str.toString() throw. That lands in the catch, which
                    // sends an empty message, so the handler sees null data and takes the failure
                    // path.
                    String str=ApiClient.postRequest("/soundClient/getSoundTypeList.htm?",json.toString());
                    Logger.error("MaterialSoundsCategortFragment", str.toString());
                    Message msg1 = new Message();
                    msg1.what = 1;
                    Bundle bundle = new Bundle();
                    bundle.putString("request_data", str);
                    msg1.setData(bundle);
                    handler.sendMessage(msg1);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    // The empty message carries no data, so the handler treats it like an empty
                    // reply and still closes the dialog.
                    handler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    private boolean isPushOpen() {
        if (getArguments() == null) {
            return false;
        }
        return getArguments().getBoolean("pushOpen", false);
    }


    private int getType() {
        if (getArguments() == null) {
            return 0;
        }
        return getArguments().getInt("type", 0);
    }

    /**
     * dismiss runs first, so the dialog closes whatever the outcome. nextStartId is read before
     * retCode, so a reply without it throws JSONException, which is only printed. The list is then
     * left as it was. For retCode 1, Gson builds the category list, and each item gets the old
     * code stored under its id. The adapter can then compare that with the item's version code.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                dismiss();
                String str = msg.getData().getString("request_data");
                if (str == null || "".equals(str)) {
                    if (adapter == null || adapter.getCount() == 0) {
                        ToastUtil.showResText(R.string.network_bad);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                emptyView.setVisibility(View.GONE);
                try {
                    JSONObject dataObj = new JSONObject(str);
                    // A nextStartId of 0 or less keeps the current cursor. For example, with
                    // startId 50 and a reply holding 0, the next request sends 50 again.
                    int newStartId = dataObj.getInt("nextStartId");
                    if (newStartId > 0) {
                        startId = newStartId;
                    }
                    if (dataObj.getInt("retCode") == 1) {
                        MaterialSoundsCategoryResult soundTypeListResult = new Gson().fromJson(str, MaterialSoundsCategoryResult.class);
                        List<MaterialCategory> materialCategories = soundTypeListResult.getSoundTypelist();

                        for (int i=0; i < materialCategories.size();i++){
                            MaterialCategory category = materialCategories.get(i);
                            category.setOld_code(categoryStore.getOldCode(category.getId()));
                        }

                        // Only first-page loads write the cache, saving the raw JSON with the
                        // current cache code. Appended pages never reach the cache, so
                        // loadDataIfReady can restore the first page only.
                        if (loadMode == 0) {
                            UserInfoPrefs.setSoundEffectsCategoryCacheCode(context, MaterialUpdateControl.materialSoundCacheCode);
                            adapter.setCategories(materialCategories);
                            UserInfoPrefs.setSoundEffectsCategoryList(context, str);
                        } else {
                            adapter.addCategories(materialCategories);
                            pageNumber++;
                        }
                    } else {
                        ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Needs findViews to have run and categoryStore from onAttach, because the adapter receives
     * it. viewReady is set last, and loadDataIfReady follows, so a page that is already visible
     * loads at once.
     */
    private void initViews() {
        listView.setRefreshingColor(getResources().getColor(R.color.orange), getResources().getColor(R.color.blue), getResources().getColor(R.color.green), getResources().getColor(R.color.red));
        listView.setupMoreListener(this, 1);

        loadingDialog = CustomProgressDialog.createProgressDialog(getActivity());
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        adapter = new CategoryAdapter(getActivity(),
                pushOpen, showAddIcon,categoryStore);
        listView.setAdapter(adapter);
        viewReady=true;
        loadDataIfReady();
    }

    private void setListeners() {
        listView.setOnItemClickListener(this);
        listView.setRefreshListener(this);

        // Retry does a full reset to the first page, like onRefresh, but also shows the loading
        // dialog.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtil.isNetworkAvailable(context)) {
                    loadingDialog.show();
                    pageNumber = 1;
                    startId = 0;
                    loadMode = 0;
                    requestSoundTypes();
                } else {
                    ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    private void findViews(View view) {
        listView = (SuperHeaderGridview) view.findViewById(R.id.material_music_listview);
        listView.getList().setSelector(R.drawable.listview_select);
        emptyView = view.findViewById(R.id.rl_nodata_material);
        reloadButton = (Button) view.findViewById(R.id.btn_reload_material_list);
    }

    /**
     * nextPageNumber is the number of full pages received. Example: 50 items with pageNumber 1
     * gives 1 >= 1, so it fetches and, after appending, pageNumber becomes 2. If that page brings
     * 30 more, 80 / 50 = 1 < 2, so no further request is sent. A first page of 30 gives 0 < 1 at
     * once.
     */
    @Override
    public void onLoadMore(int itemsCount, int maxLastVisiblePosition, int page) {
        int nextPageNumber = itemsCount / pageSize;
        if (nextPageNumber >= pageNumber) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                listView.showMoreProgress();
                loadMode = 1;
                requestSoundTypes();
            } else {
                ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                listView.hideMoreProgress();
            }
        } else {
            listView.hideMoreProgress();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.info("MaterialSoundsCategortFragment", type + "===>onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Overwrites the activity and context set in newInstance, so a fragment recreated by the
     * system without newInstance still has them. categoryStore is built after super so that
     * getActivity returns the attached activity.
     */
    @Override
    public void onAttach(Activity activity) {
        Logger.info("MaterialSoundsCategortFragment", type + "===>onAttach");

        this.activity=activity;
        this.context = activity;
        super.onAttach(activity);
        categoryStore = new CategoryClickListener(getActivity());
    }

    /**
     * The order matters: findViews assigns listView and reloadButton, which setListeners and
     * initViews use right after.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.info("MaterialSoundsCategortFragment", type + "===>onCreateView");

        View view = inflater.inflate(R.layout.fragment_material_sounds, container, false);
        findViews(view);
        setListeners();
        initViews();
        return view;
    }

    /**
     * Returns early when ActivityUtils.isActivityFinished reports the activity finished.
     * Otherwise, if the ad channel is ready, it resets the channel's index and loads the next item
     * for the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("MaterialSoundsCategortFragment", type + "===>onDestroy");
        if (ActivityUtils.isActivityFinished(activity)){
            return;
        }
        if (MaterialAdChannel.Companion.getInstance().isReady()){
            MaterialAdChannel.Companion.getInstance().resetIndex();
            MaterialAdChannel.Companion.getInstance().loadNext(activity);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.info("MaterialSoundsCategortFragment", type + "===>onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.info("MaterialSoundsCategortFragment", type + "===>onDetach");
    }

    /**
     * When the version code differs from the stored old code, the category is saved and its old
     * code updated, and the adapter redraws with the two codes equal. The id travels under the key
     * "category_type" and the name under "categoryTitle".
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MaterialCategory category = adapter.getItem(position);
        if (category.getVer_code() != category.getOld_code()){
            categoryStore.saveCategory(category);
            category.setOld_code(category.getVer_code());
            adapter.notifyDataSetChanged();
        }

        Bundle bundle = new Bundle();
        bundle.putInt("category_type", category.getId());
        bundle.putString("categoryTitle", category.getName());
        bundle.putBoolean("pushOpen", pushOpen);
        bundle.putInt("is_show_add_icon", showAddIcon);
        if (showAddIcon == 1) {
            ActivityLauncher.startWithResult(getActivity(), bundle, 0);
        } else {
            ActivityLauncher.start(getActivity(), bundle);
        }
    }

    @Override
    public void onPause() {
        // Pairs with WindowHelper.resetState in onResume, using the same activity.
        super.onPause();
        WindowHelper.clearCache(activity);
    }

    /**
     * Swipe-to-refresh resets to the first page so the reply replaces the list and refreshes the
     * cache. Offline, the spinner is stopped here because no reply will arrive.
     */
    @Override
    public void onRefresh() {
        if (NetworkUtil.isNetworkAvailable(context)) {
            pageNumber = 1;
            startId = 0;
            loadMode = 0;
            requestSoundTypes();
        } else {
            if (listView != null) {
                listView.getSwipeToRefresh().setRefreshing(false);
            }
            ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        WindowHelper.resetState(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Both flags are updated before super. Each time the page turns visible, loadDataIfReady runs
     * again. It re-fetches only when the list is empty, but it re-reads the cache whenever the
     * cache conditions still hold.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger.info("MaterialSoundsCategortFragment", type +"===>setUserVisibleHint="+isVisibleToUser);
        if(isVisibleToUser) {
            userVisible = true;
            loadDataIfReady();
        }else{
            userVisible = false;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}
