/*
 * Fragment page that lists stored stickers in a grid and loads them the first time the page
 * becomes visible to the user. setUserVisibleHint starts loadMaterials, which reads the material
 * database on a background thread and reports through a RequestCallback. The callback posts back
 * through handler to dismiss the loading dialog, build a MaterialEditAdapter and show or hide the
 * empty-state layout. The loaded flag is shared by these paths: it is cleared on attach and on
 * view destruction and set on a visible hint, so a load starts at most once until the flag is
 * cleared again. initViews must have run, via onCreateView, before a callback reaches gridView or
 * noDataLayout.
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
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.control.AppStartConfigFetcher;
import com.obsavel.videoeditor.tool.CustomProgressDialog;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.superlistviewandgridview.SuperHeaderGridview;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.util.ArrayList;
import java.util.List;

import app.editor.adapter.MaterialEditAdapter;
import event.EventListener;
import event.EventMessage;
import android.widget.Toast;

@SuppressLint("ValidFragment")
public class MaterialStickerFragment extends Fragment implements EventListener {
    /**
     * Page position from the two-argument constructor; it appears only in log messages.
     */
    private int index;

    private Activity activity;
    private Context context;
    private SuperHeaderGridview gridView;
    private RelativeLayout noDataLayout;
    private CustomProgressDialog loadingDialog = null;

    private MaterialEditAdapter adapter;

    /**
     * Replaced by the list delivered to onSuccess; empty until then.
     */
    List<Material> materials = new ArrayList<Material>();
    /**
     * Created without a looper argument, so posted runnables run on the looper of the thread that
     * built the fragment; it handles no message codes and serves only for post.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                default:
                    break;
            }
        }
    };
    /**
     * Set before the load begins, so further visible hints while a load is in flight do not start
     * another.
     */
    private boolean loaded;

    public MaterialStickerFragment() {

    }

    /**
     * The context must be an Activity or the cast throws; onAttach later overwrites both fields. A
     * fragment recreated by the system goes through the no-arg constructor instead, leaving index
     * at 0 and context null until onAttach.
     */
    public MaterialStickerFragment(Context context, int position) {
        Logger.info("MaterialStickerFragment", position + "===>initFragment");
        this.context = context;
        this.activity = (Activity) context;
        this.index = position;
    }

    //处理获取贴纸信息
    private void loadMaterials(AppStartConfigFetcher.RequestCallback requestCallback) {
        // Both callback methods are invoked on this worker thread, which is why each of them posts
        // to handler before touching views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //加载本地贴纸存储信息
                List<Material> stickerLst = VideoEditorApplication.getInstance().getProjectManager().materialDb.getMaterialsByType(8);
                // A null list is reported as a failure with the text "error"; an empty list still
                // counts as success and ends in the no-data layout.
                if (stickerLst != null) {
                    requestCallback.onSuccess(stickerLst);
                } else {
                    requestCallback.onFailed("error");
                }
            }
        }).start();
    }

    public void initViews(View v) {
        gridView = (SuperHeaderGridview) v.findViewById(R.id.listview_material_setting);
        // Pull-to-refresh is disabled; the grid is filled only by the load started in
        // setUserVisibleHint.
        gridView.getSwipeToRefresh().setEnabled(false);
        gridView.getList().setSelector(R.drawable.listview_select);

        noDataLayout = (RelativeLayout) v.findViewById(R.id.rl_nodata_material_setting);

        // Dismissed by the load callbacks if it is showing and the host activity is not finishing.
        loadingDialog = CustomProgressDialog.createProgressDialog(context);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.info("MaterialStickerFragment", index + "===>onActivityCreated");
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info("MaterialStickerFragment", "MaterialStickerFragment" + index + "===>onActivityResult: requestCode:" + requestCode + "  resultCode:" + resultCode);
    }

    @Override
    public void onAttach(Activity activity) {
        Logger.info("MaterialStickerFragment", index + "===>onAttach");
        // Re-binds activity and context on every attach and clears loaded, so a reattached
        // fragment loads again on its next visible hint.
        this.activity = activity;
        this.context = activity;
        this.loaded = false;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.info("MaterialStickerFragment", index + "===>onCreateView");
        // Falls back to the current activity, then to the application, so the adapter and dialog
        // built later get a context when none was set.
        if (context == null) {
            context = getActivity();
        }
        if (context == null) {
            context = VideoEditorApplication.getInstance();
        }
        View v = inflater.inflate(R.layout.fragment_material_theme_setting, container, false);
        initViews(v);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("MaterialStickerFragment", index + "===>onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.info("MaterialStickerFragment", index + "===>onDestroyView");
        // Cleared with the view so a newly created view is filled by another load; the adapter is
        // released because its grid is gone.
        loaded = false;
        if (this.adapter != null) {
            this.adapter.release();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.info("MaterialStickerFragment", index + "===>onDetach");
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
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger.info("MaterialStickerFragment", index + "===>setUserVisibleHint=" + isVisibleToUser);
        // Needs context, set by the constructor or onAttach, so a hint delivered before attach on
        // a no-arg instance is ignored and leaves loaded false.
        if (isVisibleToUser && !loaded && context != null)//相当于Fragment的onResume
        {
            loaded = true;
            // If no activity can be found the load is abandoned while loaded stays true, so this
            // page does not retry until onAttach or onDestroyView clears the flag.
            if (activity == null) {
                if (getActivity() != null) {
                    activity = getActivity();
                } else {
                    return;
                }
            }
            loadMaterials(new AppStartConfigFetcher.RequestCallback() {
                @Override
                public void onFailed(final String errmsg) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Dismisses only while the host is alive, since dismissing a dialog
                            // whose activity window is going away can fail.
                            if (context != null && !((Activity) context).isFinishing()) {
                                if (null != loadingDialog) {
                                    if (loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }
                                }
                            }

                            // On failure any earlier adapter is kept, so the no-data layout
                            // appears only when nothing was loaded before.
                            if (adapter == null || adapter.getCount() == 0) {
                                noDataLayout.setVisibility(View.VISIBLE);
                            } else {
                                noDataLayout.setVisibility(View.GONE);
                            }

                            // 显示请求失败错误信息
                            ToastUtil.showTextWithGravity(errmsg, -1, Toast.LENGTH_LONG);
                        }
                    });
                }

                @Override
                public void onSuccess(final Object object) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (context != null && !((Activity) context).isFinishing()) {
                                if (null != loadingDialog) {
                                    if (loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }
                                }
                            }
                            // Unchecked cast; loadMaterials passes the list returned by
                            // getMaterialsByType here.
                            materials = (List<Material>) object;

                            // A new adapter is built for every successful load; the 3 is passed to
                            // MaterialEditAdapter unchanged.
                            adapter = new MaterialEditAdapter(context, materials, 3);

                            gridView.setAdapter(adapter);

                            // Shows the no-data layout when the list is empty, e.g. when no
                            // stickers are stored.
                            if (adapter == null || adapter.getCount() == 0) {
                                noDataLayout.setVisibility(View.VISIBLE);
                            } else {
                                noDataLayout.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            });

        }
        // Runs after the load is queued, so the framework's visibility state is updated whether or
        // not a load started.
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onEvent(EventMessage eventMessage) {
    }
}
