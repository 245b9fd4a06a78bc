/*
 * Shows a grid of stored materials of type 1, loaded once each time the fragment becomes visible
 * to the user rather than when its view is created. setUserVisibleHint starts loadMaterials, whose
 * worker thread reports back through a callback. Each result is posted to uiHandler, which updates
 * the adapter and switches the no-data layout. The loadStarted flag, cleared in onAttach and
 * onDestroyView, keeps to one load per attach or view cycle.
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

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.control.AppStartConfigFetcher;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.tool.CustomProgressDialog;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.superlistviewandgridview.SuperHeaderGridview;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.util.ArrayList;
import java.util.List;

import event.EventListener;
import event.EventMessage;
import app.editor.adapter.MaterialGridAdapter;
import android.widget.Toast;

/**
 * The lint suppression covers the non-default constructor below, which Android's ValidFragment
 * check would otherwise flag.
 */
@SuppressLint("ValidFragment")
public class MaterialStickerFragment5 extends Fragment implements
        AdapterView.OnItemClickListener, EventListener {
    /**
     * Set by the two-argument constructor, by onAttach, or by the fallbacks in onCreateView. The
     * load callbacks cast it to Activity before checking isFinishing.
     */
    private Context context;
    private SuperHeaderGridview gridView;
    private MaterialGridAdapter adapter;
    private RelativeLayout noDataLayout;
    private CustomProgressDialog progressDialog = null;
    private Activity activity;
    /**
     * Set before the load begins so that repeated visibility hints start only one load. It is
     * cleared in onAttach and onDestroyView, so a recreated view triggers a reload.
     */
    private boolean loadStarted;
    /**
     * Used only in log output here.
     */
    private int fragmentIndex;

    /**
     * Used when the framework recreates the fragment. Context, activity and fragmentIndex then
     * stay unset, with index 0, until onAttach fills in the first two.
     */
    public MaterialStickerFragment5() {
    }

    /**
     * 在后台线程读取素材列表
     * @param callback 读取素材回调
     */
    private void loadMaterials(final AppStartConfigFetcher.RequestCallback callback) {
        // getMaterialsByType runs off the main thread. The callback is invoked on this worker thread,
        // and a null result is reported as a failure with the message "error".
        Thread localThread = new Thread(new Runnable() {
            @Override
            public void run() {
                List<Material> data = VideoEditorApplication.getInstance().getProjectManager().materialStore.getMaterialsByType(1);
                if (data != null) {
                    callback.onSuccess(data);
                } else {
                    callback.onFailed("error");
                }
            }
        });
        localThread.start();
    }

    /**
     * 信息回调
     */
    Handler uiHandler = new Handler() {

        // Only post() is used on this handler, so this method ignores every message. The posted
        // Runnables run on the looper of the thread that constructed the fragment, because
        // Handler() takes the current thread's looper.
        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * The context is cast straight to Activity, so callers must pass an Activity.
     */
    public MaterialStickerFragment5(Context context, int index) {
        Logger.info("MaterialStickerFragment", index + "===>initFragment");
        this.context = context;
        this.activity = ((Activity) context);
        this.fragmentIndex = index;
    }

    /**
     * 初始化视图
     * @param view
     */
    public void initViews(View view) {
        gridView = (SuperHeaderGridview) view.findViewById(R.id.listview_material_setting);
        // Pull-to-refresh is turned off, because loading is driven only by setUserVisibleHint.
        gridView.getSwipeToRefresh().setEnabled(false);
        gridView.getList().setSelector(R.drawable.listview_select);

        noDataLayout = (RelativeLayout) view.findViewById(R.id.rl_nodata_material_setting);
        // The adapter starts with the empty list from the materials field. setMaterials later
        // hands it the loaded list.
        adapter = new MaterialGridAdapter(context, materials, 5);
        gridView.setAdapter(adapter);
        // The dialog can be cancelled by the back key but not by touching outside it. Both load
        // callbacks dismiss it if it is showing.
        progressDialog = CustomProgressDialog.createProgressDialog(context);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
    }
   /**
    * Replaced wholesale by the list the load delivers, not appended to.
    */
   List<Material> materials =new ArrayList<>();
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.info("MaterialStickerFragment", fragmentIndex + "===>onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info("MaterialStickerFragment", "MaterialStickerFragment" + fragmentIndex + "===>onActivityResult: requestCode:" + requestCode + "  resultCode:" + resultCode);
    }

    @Override
    public void onAttach(Activity activity) {
        Logger.info("MaterialStickerFragment", fragmentIndex + "===>onAttach");
        this.activity = activity;
        this.context = activity;
        // A new attach allows the next visible hint to load again.
        loadStarted = false;
        super.onAttach(activity);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.info("MaterialStickerFragment", fragmentIndex + "===>onCreateView");
        // Falls back first to the host activity and then to the application object, so initViews
        // always gets a context to build the adapter and dialog.
        if (context == null) {
            context = getActivity();
        }
        if (context == null) {
            context = VideoEditorApplication.getInstance();
        }
        View view = inflater.inflate(R.layout.fragment_material_theme_setting, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("MaterialStickerFragment", fragmentIndex + "===>onDestroy");

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.info("MaterialStickerFragment", fragmentIndex + "===>onDestroyView");
        loadStarted = false;
        // Releases the adapter's cache when the view goes away. The adapter object itself is
        // rebuilt by initViews on the next onCreateView.
        if (adapter != null) {
            adapter.releaseCache();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.info("MaterialStickerFragment", fragmentIndex + "===>onDetach");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

    }

    @Override
    public void onEvent(EventMessage message) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with resetState in onResume, both given the attached activity.
        WindowHelper.clearCache(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        WindowHelper.resetState(activity);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger.info("MaterialStickerFragment", fragmentIndex + "===>setUserVisibleHint=" + isVisibleToUser);
        if (isVisibleToUser) {
            // A load needs all three: the fragment is becoming visible, context is set, and no
            // load has started. If no activity can be found, the method returns with loadStarted
            // already true. No load then runs until onAttach or onDestroyView clears the flag, and
            // super.setUserVisibleHint is skipped on that path.
            if (!loadStarted && (context != null)) {
                loadStarted = true;
                if (activity == null) {
                    if (getActivity() != null) {
                        activity = getActivity();
                    } else {
                        return;
                    }
                }
                loadMaterials(new AppStartConfigFetcher.RequestCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        // Hops from the worker thread to the handler's thread, so that adapter and
                        // view changes happen there.
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Dismisses the dialog only while the activity is not finishing.
                                if (context != null && !((Activity) context).isFinishing()) {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }
                                // loadMaterials passes only non-null lists here. For example, a
                                // list of 3 gives adapter.getCount() 3 and hides the no-data
                                // layout, while an empty list gives 0 and shows it.
                                materials = ((List<Material>) data);
                                if (materials != null) {
                                    if (adapter != null) {
                                        adapter.setMaterials(materials);
                                    }
                                }
                                if (adapter != null && adapter.getCount() != 0) {
                                    noDataLayout.setVisibility(View.GONE);
                                } else {
                                    noDataLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(String msg) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Same dismissal rule as on success.
                                if (context != null && !((Activity) context).isFinishing()) {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }
                                // On failure the adapter keeps whatever it already held. An
                                // earlier non-empty result keeps the grid visible, while a
                                // first-time failure shows the no-data layout.
                                if (adapter != null && adapter.getCount() != 0) {
                                    noDataLayout.setVisibility(View.GONE);
                                } else {
                                    noDataLayout.setVisibility(View.VISIBLE);
                                }
                                // msg is the text from loadMaterials. It is shown as a long toast,
                                // with -1 passed through as the gravity argument.
                                ToastUtil.showTextWithGravity(msg, -1, Toast.LENGTH_LONG);
                            }
                        });
                    }

                });
            }
        }
        // Reached after the load is started or skipped, except on the early return above.
        super.setUserVisibleHint(isVisibleToUser);
    }
}
