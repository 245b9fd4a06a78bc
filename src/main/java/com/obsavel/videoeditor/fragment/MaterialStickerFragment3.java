/*
 * Shows locally stored stickers in a header grid with pull-to-refresh turned off. The first time
 * the fragment becomes visible with a context, loadMaterials reads materials of type 10 from the
 * project manager's DAO on a worker thread and reports through a callback. The callback posts to
 * the fragment's handler, which builds an EmojiSettingAdapter and switches the no-data layout. The
 * loaded flag, cleared in onAttach and onDestroyView, allows one load per view. onDestroyView also
 * releases the adapter.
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
import com.obsavel.videoeditor.control.AppStartConfigFetcher;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.tool.CustomProgressDialog;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.superlistviewandgridview.SuperHeaderGridview;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import app.editor.adapter.EmojiSettingAdapter;
import event.EventListener;
import event.EventMessage;

import java.util.ArrayList;
import java.util.List;
import android.widget.Toast;

/**
 * The suppression allows the two-argument constructor. A fragment re-created by the framework uses
 * the empty constructor, which leaves context and type unset.
 */
@SuppressLint("ValidFragment")
public class MaterialStickerFragment3 extends Fragment implements EventListener{

    private Activity activity;
    private Context context;
    private int type;
    /**
     * Set before a load starts, so repeated visible hints don't start another load; reset in
     * onAttach and onDestroyView.
     */
    private boolean loaded;
    private EmojiSettingAdapter stickerAdapter;
    private CustomProgressDialog loadingDialog = null;
    private SuperHeaderGridview headerGridView;
    private RelativeLayout noDataLayout;
    /**
     * Replaced by the loaded list in onSuccess.
     */
    List<Material> materials = new ArrayList<>();

    /**
     * Only used through post in this class, to move the DAO callbacks off the worker thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
        }
    };

    public MaterialStickerFragment3() {}

    /**
     * ctx is cast to Activity, so it must be one; type only appears in log lines.
     */
    public MaterialStickerFragment3(Context ctx, int type) {
        Logger.info("MaterialStickerFragment", type + "===>initFragment");
        this.context = ctx;
        activity = (Activity) context;
        this.type = type;
    }

    /**
     * The callbacks run on the worker thread, so callers must switch threads before touching
     * views. A null list reports failure with the message "error"; an empty list counts as
     * success.
     */
    private void loadMaterials(final AppStartConfigFetcher.RequestCallback callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Material> list = VideoEditorApplication.getInstance().getProjectManager().materialDao.getMaterialsByType(10);
                if(list!=null){
                    callback.onSuccess(list);
                }else{
                    callback.onFailed("error");
                }
            }
        }).start();
    }

    /**
     * Pull-to-refresh is disabled; data comes only from the single load started in
     * setUserVisibleHint.
     */
    public void initViews(View view){
        headerGridView = (SuperHeaderGridview) view.findViewById(R.id.listview_material_setting);
        headerGridView.getSwipeToRefresh().setEnabled(false);
        headerGridView.getList().setSelector(R.drawable.listview_select);
        noDataLayout = (RelativeLayout) view.findViewById(R.id.rl_nodata_material_setting);
        loadingDialog = CustomProgressDialog.createProgressDialog(context);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.info("MaterialStickerFragment", type + "===>onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs the codes; no result is acted on here.
        Logger.info("MaterialStickerFragment", "MaterialStickerFragment" + type + "===>onActivityResult: requestCode:" + requestCode + "  resultCode:" + resultCode);
    }



    @Override
    public void onAttach(Activity activity) {
        Logger.info("MaterialStickerFragment", type + "===>onAttach");
        this.activity = activity;
        context = activity;
        loaded=false;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.info("MaterialStickerFragment", type + "===>onCreateView");
        // An instance created by the framework has no context from its constructor, so this falls
        // back to the host activity and then to the application.
        if (this.context == null) {
            context = getActivity();
        }
        if (this.context==null) {
            context = VideoEditorApplication.getInstance();
        }
        View view = inflater.inflate(R.layout.fragment_material_theme_setting, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("MaterialStickerFragment", type + "===>onDestroy");

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.info("MaterialStickerFragment", type + "===>onDestroyView");
        // Clearing loaded lets the next visible hint load into the new view; the adapter is
        // released together with the old view.
        loaded = false;
        if(stickerAdapter!=null){
            stickerAdapter.release();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.info("MaterialStickerFragment", type + "===>onDetach");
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
        Logger.info("MaterialStickerFragment", type + "===>setUserVisibleHint=" + isVisibleToUser);
        // Loads only when visible, not loaded yet, and with a context.
        if (isVisibleToUser && !loaded && context!=null) {
            loaded = true;
            // When no activity is known and none is attached, the method returns without loading
            // and without calling super.
            if(activity==null){
                if(getActivity()==null){
                    return;
                }else{
                    activity=getActivity();
                }
            }
            loadMaterials(new AppStartConfigFetcher.RequestCallback() {
                @Override
                public void onSuccess(final Object data) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // context is cast to Activity for the finishing check, and the dialog
                            // is dismissed only when it is showing.
                            if (context != null && !((Activity)context).isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            // A result that arrives after the view is destroyed is dropped before
                            // headerGridView is touched.
                            if (getView() == null) {
                                return;
                            }
                            materials = (List<Material>) data;
                            // The unchecked cast relies on loadMaterials passing the DAO's
                            // List<Material>; the mode 2 is passed to the adapter as it is.
                            stickerAdapter = new EmojiSettingAdapter(context,  materials, 2);
                            headerGridView.setAdapter(stickerAdapter);
                            if (stickerAdapter == null || stickerAdapter.getCount() == 0) {
                                noDataLayout.setVisibility(View.VISIBLE);
                            } else {
                                noDataLayout.setVisibility(View.GONE);
                            }
                        }
                    });
                }

                @Override
                public void onFailed(final String message) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (context != null && !((Activity)context).isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            // On failure, items already shown stay visible; the no-data layout
                            // appears only when nothing has loaded.
                            if (stickerAdapter == null || stickerAdapter.getCount() == 0) {
                                noDataLayout.setVisibility(View.VISIBLE);
                            } else {
                                noDataLayout.setVisibility(View.GONE);
                            }
                            // The toast shows the callback's message, which loadMaterials sets to
                            // "error".
                            ToastUtil.showTextWithGravity(message, -1, Toast.LENGTH_LONG);
                        }
                    });
                }
            });
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onEvent(EventMessage message) {

    }
}
