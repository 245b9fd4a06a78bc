/*
 * Lists effect categories in a paged grid with pull-to-refresh, and opens a category screen when
 * one is tapped. Loading starts only once the view exists and the fragment is visible. It then
 * either replays the saved first-page JSON or starts a request on a worker thread. Both paths hand
 * the raw JSON to the handler as message 1, which parses it, tags each category with the code
 * stored for it in the database helper, and replaces or appends the adapter's data according to
 * loadMode. The page count, the startId cursor and loadMode are shared state that every reload,
 * refresh and load-more sets before calling requestCategories.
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
import com.obsavel.videoeditor.control.ApiClient;
import com.obsavel.videoeditor.control.MaterialUpdateControl;
import com.obsavel.videoeditor.gsonentity.MaterialCategory;
import com.obsavel.videoeditor.gsonentity.MaterialFxCategoryResult;
import com.obsavel.videoeditor.tool.CustomProgressDialog;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.superlistviewandgridview.SuperGridview;
import com.obsavel.videoeditor.windowmanager.WindowHelper;
import com.obsavel.videoeditor.activity.ActivityLauncher;

import ads.channel.MaterialAdChannel;
import vip.ActivityUtils;
import app.database.CategoryActionListener;
import app.editor.adapter.MaterialCategoryAdapter2;
import app.prefs2.UserInfoPrefs;
import listview.LoadMoreListener;
import app.util.NetworkUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import android.widget.Toast;

/**
 * Shows effect categories in a paged grid. The first page can be replayed from cached JSON when
 * its saved version code still matches MaterialUpdateControl.materialFxCacheCode.
 */
public class MaterialFxCategoryFragment extends Fragment
        implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener, LoadMoreListener {

    /**
     * Set in newInstance and set again in onAttach, which replaces them with the attaching
     * activity.
     */
    private Activity activity;
    private Context context;
    /**
     * loadIfReady acts only when both flags are true; visibleHint follows setUserVisibleHint.
     */
    private boolean viewCreated = false;
    private boolean visibleHint = false;
    /**
     * Only used in log lines in this class.
     */
    private int materialType;
    /**
     * Passed to the adapter and forwarded in the bundle for the category screen.
     */
    private boolean pushOpen;
    /**
     * Passed to the adapter; the value 1 makes item clicks launch the category screen for a
     * result.
     */
    private int categoryType;

    private CustomProgressDialog loadingDialog;
    private MaterialCategoryAdapter2 adapter;
    /**
     * Created in onAttach, before onCreateView hands it to the adapter; it supplies and stores
     * each category's old code.
     */
    private CategoryActionListener dbHelper;
    private SuperGridview gridView;
    private Button reloadButton;
    private View noDataView;
    /**
     * 1-based count of pages requested so far; onLoadMore compares it with the number of full
     * pages shown.
     */
    private int page = 1;
    /**
     * Only used locally in onLoadMore to detect a full page; it is not sent with the request.
     */
    private int pageSize = 50;
    /**
     * Cursor sent as startId, where 0 means the first page. The handler only overwrites it with a
     * positive nextStartId, so a response reporting 0 keeps the previous cursor.
     */
    private int nextStartId;
    /**
     * 0 makes the handler replace the grid data and refresh the cache; 1 makes it append a further
     * page.
     */
    private int loadMode;
    /**
     * Last raw JSON, read either from the cache or from ApiClient; the worker thread writes it
     * too.
     */
    private String requestData;


    /**
     * The arguments are read back straight away, so the fields hold their values before attach.
     * ctx is cast to Activity and must be one. isShowAddIcon is stored as categoryType.
     */
    public static MaterialFxCategoryFragment newInstance(Context ctx, int type, Boolean showUpdateV, int isShowAddIcon) {
        Logger.info("MaterialFxCategoryFragment", type + "===>initFragment");
        MaterialFxCategoryFragment f = new MaterialFxCategoryFragment();
        f.context = ctx;
        f.activity = (Activity) ctx;
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putBoolean("pushOpen", showUpdateV);
        args.putInt("categoryType",isShowAddIcon);
        f.setArguments(args);
        f.materialType = f.getType();
        f.pushOpen = f.getPushOpen();
        f.categoryType=f.getCategoryType();
        return f;
    }

    /**
     * Each of these getters returns its default (0 or false) when no arguments bundle is set.
     */
    private int getCategoryType(){
        if(getArguments()!=null){
            return  getArguments().getInt("categoryType", 0);
        }else{
            return 0;
        }
    }

    private boolean getPushOpen() {
        if(getArguments()!=null){
            return getArguments().getBoolean("pushOpen", false);
        }else{
            return false;
        }
    }

    private int getType() {
        if(getArguments()!=null){
            return  getArguments().getInt("type", 0);
        }else{
            return 0;
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.info("MaterialFxCategoryFragment", materialType + "===>onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        Logger.info("MaterialFxCategoryFragment", materialType + "===>onAttach");
        this.activity = activity;
        context = activity;
        super.onAttach(activity);
        // dbHelper must exist before onCreateView, which passes it to the adapter.
        dbHelper = new CategoryActionListener(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.info("MaterialFxCategoryFragment", materialType + "===>onCreateView");
        View view = inflater.inflate(R.layout.fragment_material_fx, container, false);
        gridView = (SuperGridview) view.findViewById(R.id.material_fx_listview);
        gridView.setOnItemClickListener(this);
        gridView.setRefreshListener(this);
        gridView.setRefreshingColor(
                getResources().getColor(R.color.orange),
                getResources().getColor(R.color.blue),
                getResources().getColor(R.color.green),
                getResources().getColor(R.color.red)
        );
        gridView.setupMoreListener(this, 1);
        gridView.getList().setSelector(R.drawable.listview_select);
        noDataView = view.findViewById(R.id.rl_nodata_material);
        reloadButton = (Button) view.findViewById(R.id.btn_reload_material_list);
        loadingDialog = CustomProgressDialog.createProgressDialog(getActivity());
        loadingDialog.setCancelable(true);
        // The dialog can be cancelled with back, but not by touching outside it.
        loadingDialog.setCanceledOnTouchOutside(false);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload resets paging to the first page, so the response replaces the grid
                // instead of appending to it.
                if (NetworkUtil.isNetworkAvailable(context)) {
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
        adapter = new MaterialCategoryAdapter2(getActivity(), pushOpen, categoryType,dbHelper);
        gridView.setAdapter(adapter);


        // Loading starts here when visibleHint is already true when the view is created;
        // otherwise setUserVisibleHint triggers it once the fragment becomes visible.
        viewCreated = true;
        loadIfReady();
        return view;
    }

    /**
     * Created with the no-argument constructor, so messages run on the looper of the thread that
     * builds the fragment. Cached replays and network responses both arrive here as message 1, so
     * parsing and UI updates follow one path.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {

                // The dialog and the load-more footer are cleared first, whatever the response
                // holds.
                dismiss();
                String requestData = msg.getData().getString("request_data");
                if (requestData == null || "".equals(requestData)) {
                    //接口为空时无网络，下拉刷新时不提示无网络
                    if (adapter == null || adapter.getCount() == 0) {
                        ToastUtil.showResText(R.string.network_bad);
                        noDataView.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                noDataView.setVisibility(View.GONE);
                JSONObject jsonObject;
                int nextId;
                try {
                    jsonObject = new JSONObject(requestData);
                    // getInt throws JSONException when nextStartId or retCode is missing; the
                    // catch then leaves the grid unchanged. Example: nextStartId 120 makes the
                    // next request send startId 120, while 0 keeps the old cursor.
                    nextId = jsonObject.getInt("nextStartId");
                    if (nextId > 0) {
                        nextStartId = nextId;
                    }
                    int retCode = jsonObject.getInt("retCode");
                    if (retCode == 1) {
                        Gson gson = new Gson();
                        MaterialFxCategoryResult result = gson.fromJson(requestData, MaterialFxCategoryResult.class);
                        // Each category's old code is looked up by id, so onItemClick can compare
                        // it with ver_code.
                        List<MaterialCategory> categories = result.getFxTypelist();
                        for (int i = 0; i < categories.size(); i++) {
                            MaterialCategory category = categories.get(i);
                            int oldCode = dbHelper.getOldCode(category.getId());
                            category.setOld_code(oldCode);
                        }
                        //页码是1清理原有数据
                        if (loadMode == 0) {
                            // Only loadMode 0 responses are saved, so the cache holds a first
                            // page. A replayed cache also passes through here and is saved again
                            // with the same content.
                            adapter.setCategories(categories);
                            //保存version code
                            UserInfoPrefs.setEffectCategoryCacheCode(context, MaterialUpdateControl.materialFxCacheCode);
                            //保存 json
                            UserInfoPrefs.setEffectCategoryList(context, requestData);
                        } else {
                            adapter.appendCategories(categories);
                        }
                    } else {
                        // A retCode other than 1 shows a toast and leaves the grid as it was.
                        ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Called from onCreateView and from every setUserVisibleHint, so it can run repeatedly. The
     * network branch loads only while the adapter is empty, so showing the tab again does not
     * reload it.
     */
    private void loadIfReady() {
        if (viewCreated && visibleHint) {
            //判断code否一致
            if (MaterialUpdateControl.materialFxCacheCode == UserInfoPrefs.getEffectCategoryCacheCode(activity)&&nextStartId==0) {
                if(!UserInfoPrefs.getEffectCategoryList(activity).isEmpty()){
                    requestData = UserInfoPrefs.getEffectCategoryList(activity);
                    Logger.info("MaterialFxCategoryFragment", requestData);
                    // The cached JSON is sent as a message instead of being parsed inline, so it
                    // runs after this call returns and goes through the same handler path as a
                    // network response.
                    Message msg = new Message();
                    msg.what = 1;
                    Bundle bd = new Bundle();
                    bd.putString("request_data", requestData);
                    msg.setData(bd);
                    handler.sendMessage(msg);
                    return;
                }
            }
            if (NetworkUtil.isNetworkAvailable(context)) {
                noDataView.setVisibility(View.GONE);
                //适配器为空或者其数据为空时，执行加载
                if (adapter == null || adapter.getCount() == 0) {
                    nextStartId = 0;
                    loadingDialog.show();
                    page = 1;
                    loadMode = 0;
                    requestCategories();
                }
            } else {
                //适配器为空或者其数据为空时，提示无网络
                if (adapter == null || adapter.getCount() == 0) {
                    noDataView.setVisibility(View.VISIBLE);
                }
                // dismiss also hides the load-more footer.
                dismiss();
            }
        }
    }

    /**
     * The dialog is dismissed only while its activity is neither finishing nor destroyed. The
     * load-more footer is hidden every time, so gridView must already have been created.
     */
    private void dismiss() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            if (activity != null && !activity.isFinishing() && !VideoEditorApplication.isActivityDestroyed(activity)){
                loadingDialog.dismiss();
            }
        }
        gridView.hideMoreProgress();
    }

    /**
     * Integer division counts the full pages shown. With 50 items on page 1, 50/50 = 1 >= 1, so
     * page becomes 2 and the result is appended. With 80 items on page 2, 80/50 = 1 < 2, so no
     * request is made because the last page was short.
     */
    @Override
    public void onLoadMore(int itemCount, int maxLastVisiblePosition, int currentItemPosition) {
        //当前页已加载满时才请求下一页
        if (itemCount / pageSize >= page) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                page++;
                gridView.showMoreProgress();
                loadMode = 1;
                requestCategories();
            } else {
                ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                gridView.hideMoreProgress();
            }
        } else {
            gridView.hideMoreProgress();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // When ver_code differs from old_code, the click saves the category to the database and
        // copies ver_code into old_code, and the adapter redraws it.
        MaterialCategory category = adapter.getItem(position);
        if (category.getVer_code() != category.getOld_code()) {
            dbHelper.saveCategory(category);
            category.setOld_code(category.getVer_code());
            adapter.notifyDataSetChanged();
        }
        // category_type carries the category id, not the categoryType field; that field is
        // forwarded as is_show_add_icon.
        Bundle b = new Bundle();
        b.putInt("category_type", category.getId());
        b.putString("categoryTitle", category.getName());
        b.putBoolean("pushOpen", pushOpen);
        b.putInt("is_show_add_icon",categoryType);
        // categoryType 1 starts the screen for a result with request code 0; any other value
        // starts it without one.
        if(categoryType==1){
            ActivityLauncher.launchCategoryForResult(getActivity(), b, 0);
        }else{
            ActivityLauncher.launchCategory(getActivity(), b);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("MaterialFxCategoryFragment", materialType + "===>onDestroy");
        //如果已经销毁掉
        if (ActivityUtils.isActivityFinished(activity)) {
            return;
        }
        // When the ad channel reports ready, its index is reset and the next load is started with
        // this activity.
        if (MaterialAdChannel.Companion.getInstance().isReady()) {
            MaterialAdChannel.Companion.getInstance().resetIndex();
            MaterialAdChannel.Companion.getInstance().loadNext(activity);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.info("MaterialFxCategoryFragment", materialType + "===>onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.info("MaterialFxCategoryFragment", materialType + "===>onDetach");
    }

    @Override
    public void onPause() {
        super.onPause();
        WindowHelper.clearCache(activity);
    }

    /**
     * Pull-to-refresh resets to the first page without showing the loading dialog. The swipe
     * indicator is stopped here only when there is no network.
     */
    @Override
    public void onRefresh() {
        if (NetworkUtil.isNetworkAvailable(context)) {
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
        WindowHelper.resetState(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Records the new visibility and then retries loadIfReady; becoming hidden leaves the loaded
     * data in place.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger.info("MaterialFxCategoryFragment", materialType + "===>setUserVisibleHint=" + isVisibleToUser);
        if (isVisibleToUser) {
            visibleHint = true;
        } else {
            visibleHint = false;
        }
        super.setUserVisibleHint(isVisibleToUser);
        loadIfReady();
    }

    /**
     * Checks the network again. Without it, the UI changes only when the grid is empty; otherwise
     * the method returns quietly and the shown items stay.
     */
    private void requestCategories() {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            //加载模式为加载更多时，不影响原有数据的展示
            if (adapter == null || adapter.getCount() == 0) {
                noDataView.setVisibility(View.VISIBLE);
                if (gridView != null) {
                    gridView.getSwipeToRefresh().setRefreshing(false);
                }
                dismiss();
            }
            return;
        }
        // The POST runs on a new thread, and its result reaches the UI only through the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    // startId is read when the thread runs, so it sends the cursor as it is at
                    // that moment.
                    jsonObject.put("startId", nextStartId);
                    jsonObject.put("lang", VideoEditorApplication.locale);
                    jsonObject.put("versionCode", VideoEditorApplication.versionCode);
                    jsonObject.put("versionName", VideoEditorApplication.versionName);
                    // actionId repeats the path passed to ApiClient.postRequest.
                    jsonObject.put("actionId", "/fxClient/getFxTypeList.htm?");
                    jsonObject.put("osType", 1);
                    jsonObject.put("pkgName", VideoEditorApplication.appPackageName);
                    String postData = jsonObject.toString();
                    requestData = ApiClient.postRequest("/fxClient/getFxTypeList.htm?", postData);
                    Logger.error("MaterialFxCategoryFragment", requestData.toString());
                    Message msg = new Message();
                    msg.what = 1;
                    Bundle bd = new Bundle();
                    bd.putString("request_data", requestData);
                    msg.setData(bd);
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
