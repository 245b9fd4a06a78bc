/*
 * Lists material records (SiteInfoBean) from the project's material database in a two-column
 * staggered grid. The first setUserVisibleHint call that finds a context, visible or not, starts
 * loadItems, which reads the records on a new thread and reports through a callback. The callback
 * posts its view work to handler: it dismisses the loading dialog, gives the items to
 * GifStoreAdapter and shows the empty layer when the adapter holds nothing. viewCreated acts as
 * the already-loaded flag and is reset in onAttach and onDestroyView.
 */
package com.obsavel.videoeditor.fragment;

import android.annotation.SuppressLint;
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
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.control.AppStartConfigFetcher;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.tool.CustomProgressDialog;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.util.ArrayList;
import java.util.List;

import app.editor.adapter.GifStoreAdapter;
import app.database.DownloadHelper;
import event.EventListener;
import event.EventMessage;
import android.widget.Toast;

//应用商店-贴纸设置-GIF
@SuppressLint("ValidFragment")
public class MaterialGiphySettingFragment extends Fragment implements AdapterView.OnItemClickListener, EventListener {
    private Context context;
    private Activity activity;
    /**
     * Marks that loadItems has been started for the current view.
     */
    private boolean viewCreated;
    private int fragmentIndex;
    private RelativeLayout emptyLayout;

    private RecyclerView recyclerView;
    private GifStoreAdapter adapter;
    private CustomProgressDialog loadingDialog = null;
    /**
     * Replaced by the list the worker thread reads, and read later through handler.
     */
    List<SiteInfoBean> items = new ArrayList<>();

    /**
     * No message codes are handled; the handler is used only to post Runnables to the Looper of
     * the thread that built the fragment.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    break;
            }
        }
    };

    /**
     * Reads the records off the calling thread. The callback also runs on that worker thread, so
     * callers must move view work elsewhere. A null list reports the fixed text error, which the
     * failure path shows as a toast.
     */
    private void loadItems(final AppStartConfigFetcher.RequestCallback callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                VideoEditorApplication videoEditorApplication= VideoEditorApplication.getInstance();
                items = videoEditorApplication.getProjectManager().materialDb.getSiteInfos();

                if (items != null) {

                    callback.onSuccess(items);
                } else {
                    callback.onFailed("error");
                }
            }
        });
        thread.start();

    }

    public void initViews(View fragmentView) {

        //界面布局
        recyclerView = (RecyclerView) fragmentView.findViewById(R.id.listview_material_setting);
        // Two vertical staggered columns.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

        //下载
        new DownloadHelper(getActivity());
        //适配器
        adapter = new GifStoreAdapter(getActivity(),items,fragmentIndex);

        // The adapter starts with whatever items holds when the view is built; onSuccess hands it
        // the loaded list later.
        recyclerView.setAdapter(adapter);
        emptyLayout = (RelativeLayout) fragmentView.findViewById(R.id.rl_nodata_material_setting);
        // 初始化 ProgressDialog
        loadingDialog = CustomProgressDialog.createProgressDialog(context);
        // 设置对话框可以被取消
        loadingDialog.setCancelable(true);
        // 设置点击除对话框之外的其他地方，都不会消失
        loadingDialog.setCanceledOnTouchOutside(false);

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.info("MaterialGiphySettingFragment", fragmentIndex + "===>onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info("MaterialGiphySettingFragment",
                "MaterialGiphySettingFragment" + fragmentIndex + "===>onActivityResult: requestCode:"
                        + requestCode + "  resultCode:" + resultCode);
    }

    @Override
    public void onAttach(Activity activity) {
        Logger.info("MaterialGiphySettingFragment", fragmentIndex + "===>onAttach");
        this.activity = activity;
        context = activity;
        // Reset so that a new attachment loads again on the next hint.
        viewCreated = false;
        new DownloadHelper(getActivity());
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.info("MaterialGiphySettingFragment", fragmentIndex + "===>onCreateView");
        // context falls back to the activity and then to the application object.
        if (context == null) {
            context = getActivity();
        }
        if (context == null) {
            context = VideoEditorApplication.getInstance();
        }

        View fragmentView = inflater.inflate(R.layout.fragment_material_giphy_setting, container, false);
        initViews(fragmentView);
        return fragmentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("MaterialGiphySettingFragment", fragmentIndex + "===>onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.info("MaterialGiphySettingFragment", fragmentIndex + "===>onDestroyView");
        // Lets the next hint start a new load when the view is rebuilt.
        viewCreated = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.info("MaterialGiphySettingFragment", fragmentIndex + "===>onDetach");
    }

    @Override
    public void onPause() {
        super.onPause();

        WindowHelper.clearCache(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        WindowHelper.resetState(activity);
    }

    @Override
    public void setUserVisibleHint( boolean isVisibleToUser ) {
        Logger.info("MaterialGiphySettingFragment", fragmentIndex + "===>setUserVisibleHint=" + isVisibleToUser);

        // The load starts on the first call that finds a context, visible or not; later calls only
        // pass the hint on.
        if (viewCreated || context == null) {
            super.setUserVisibleHint(isVisibleToUser);
            return;
        }
        viewCreated = true;
        if (activity == null) {
            if (getActivity() == null) {
                return;
            }
            activity = getActivity();
        }
        loadItems(new AppStartConfigFetcher.RequestCallback() {

            @Override
            public void onFailed(final String msg) {
                handler.post(new Runnable() {@Override
                public void run() {
                    // The dialog is touched only while the activity is not finishing; context is
                    // cast to Activity here, so it must be one.
                    if (context != null
                            && !((Activity) context).isFinishing()) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();//取消进度条显示
                        }
                    }
                    // The empty layer follows the adapter's count, so a list that was filled
                    // earlier hides it even when this load failed.
                    if (adapter == null || adapter.getItemCount() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                    }
                    ToastUtil.showTextWithGravity(msg, -1, Toast.LENGTH_LONG);
                }
                });
            }

            @Override
            public void onSuccess(Object data) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (context != null
                                && !((Activity) context).isFinishing()) {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();//取消进度条显示
                            }
                        }
                        // The adapter gets the items field, which the worker thread set; it is the
                        // same list passed as data.
                        if (items != null&&adapter!=null) {
                            adapter.setItems(items);
                        }
                        if (adapter == null || adapter.getItemCount() == 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                        }
                    }
                });

            }
        });
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onEvent(EventMessage msg) {

    }

    /**
     * context must be an Activity because it is cast to one; fragmentIndex labels log lines and is
     * passed to the adapter.
     */
    public MaterialGiphySettingFragment(Context context,
                                        int fragmentIndex) {
        Logger.info("MaterialGiphySettingFragment", fragmentIndex + "===>initFragment");
        this.context = context;

        this.activity = (Activity) context;
        this.fragmentIndex = fragmentIndex;

    }

    public MaterialGiphySettingFragment() {
        // 系统重建Fragment时需要无参构造器
    }


}
