/*
 * Shows sticker materials from the local material store in a grid, loading them the first time the
 * page becomes visible. setUserVisibleHint sets the loading flag and calls loadMaterials, which
 * reads material types 5 and 14 on a new thread and passes the result to a callback on that
 * thread. Each callback posts to the handler to dismiss the dialog, install a new adapter and
 * toggle the empty layout. onAttach and onDestroyView reset loading, so a recreated view can load
 * again. Most lifecycle methods log the position.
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import event.EventListener;
import event.EventMessage;

import app.editor.adapter.EmojiSettingAdapter;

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

/**
 * The lint warning is suppressed because of the two-argument constructor. The no-argument
 * constructor leaves position at 0 and context null until onAttach sets it.
 */
@SuppressLint("ValidFragment")
public class MaterialStickerFragment2 extends Fragment implements EventListener{
	private  Context context;
	private  Activity activity;
	private  int position;
	private  EmojiSettingAdapter adapter;
	private  SuperHeaderGridview gridView;
	private CustomProgressDialog progressDialog = null;
	List<Material> materials = new ArrayList<Material>();
	private RelativeLayout emptyLayout;
	private boolean loading;
	
	/**
	 * Created on the thread that constructs the fragment. handleMessage does nothing; the handler
	 * serves only to post the load callbacks' Runnables back to that thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
		}
	};
	/**
	 * The context is cast to Activity, so it must be an Activity instance.
	 */
	public MaterialStickerFragment2(Context context, int pos) {
		super();
		Logger.info("MaterialStickerFragment", pos+"===>initFragment");
		this.context = context;
		this.activity = (Activity) context;
		this.position = pos;
	}
	
	/**
	 * 异步加载material数据
	 * @param requestCallback
	 */
	private void loadMaterials(AppStartConfigFetcher.RequestCallback requestCallback){
		// The callback runs on this worker thread, not the UI thread; callers must hand UI work
		// back themselves.
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Material> materialsBy = VideoEditorApplication.getInstance().getProjectManager().materialDao.getMaterialsByType(5);
				List<Material> assetArt = VideoEditorApplication.getInstance().getProjectManager().materialDao.getMaterialsByType(14);
				// Type-14 items are appended after type-5 items only when both reads return lists.
				// For example, 3 type-5 and 2 type-14 items give 5 items, type 5 first. If the
				// type-5 read returns null, the failure path runs whatever type 14 returned.
				if (materialsBy != null && assetArt != null) {
					materialsBy.addAll(assetArt);
				}
				if (materialsBy != null) {
					requestCallback.onSuccess(materialsBy);
				}else {
					requestCallback.onFailed("error");
				}
			}
		}).start();
	}

	public MaterialStickerFragment2() {

	}

	public void initViews(View view) {
		gridView = (SuperHeaderGridview) view.findViewById(R.id.listview_material_setting);
		gridView.getList().setSelector(R.drawable.listview_select);
		// 禁止刷新
		gridView.getSwipeToRefresh().setEnabled(false);
		emptyLayout = (RelativeLayout) view.findViewById(R.id.rl_nodata_material_setting);
		// The dialog is only created here; the load callbacks dismiss it if it is showing.
		progressDialog = CustomProgressDialog.createProgressDialog(context);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Logger.info("MaterialStickerFragment", position+"===>onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.info("MaterialStickerFragment","MaterialStickerFragment"+position+"===>onActivityResult: requestCode:"+requestCode+"  resultCode:"+resultCode);
	}

	@Override
	public void onAttach(Activity activity) {
		Logger.info("MaterialStickerFragment", position+"===>onAttach");
		this.activity = activity;
		this.context = activity;
		this.loading = false;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.info("MaterialStickerFragment", position+"===>onCreateView");
		// Falls back from the attach-time context to getActivity and then to the application
		// instance, so context is non-null for initViews.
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
		Logger.info("MaterialStickerFragment", position+"===>onDestroy");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Logger.info("MaterialStickerFragment", position+"===>onDestroyView");
		// Cleared together with releasing the adapter, so the next visible hint after the view is
		// recreated loads again.
		this.loading = false;
		if(adapter != null){
			adapter.release();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Logger.info("MaterialStickerFragment", position+"===>onDetach");
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pause and resume are forwarded to WindowHelper with the attached activity.
		WindowHelper.clearCache(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		WindowHelper.resetState(activity);
	}

	@Override
	public void onEvent(EventMessage msg) {

	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		Logger.info("MaterialStickerFragment", position+"===>setUserVisibleHint="+isVisibleToUser);
		// Loads only when visible, not already loading and with a context. Setting loading first
		// keeps repeated hints from starting more threads.
		if(isVisibleToUser && !loading && context != null){
			this.loading = true;
			if (activity == null) {
				if (getActivity() != null) {
					activity = getActivity();
				}else {
					return;
				}
			}
			loadMaterials(new AppStartConfigFetcher.RequestCallback() {
				@Override
				public void onFailed(final String failedStr) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// The dialog is touched only while the activity is not finishing; the
							// cast assumes context is an Activity.
							if (context != null && !((Activity)context).isFinishing()) {
								if (progressDialog != null && progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
							}
							// The empty layout shows when there is no adapter yet or it has no
							// items, so an earlier successful load stays visible after a failure.
							if (adapter == null || adapter.getCount() == 0) {
								emptyLayout.setVisibility(View.VISIBLE);
							}else {
								emptyLayout.setVisibility(View.GONE);
							}
							ToastUtil.showTextWithGravity(failedStr, -1, Toast.LENGTH_LONG);
						}
					});

				}

				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(Object responseObject) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (context != null && !((Activity)context).isFinishing()) {
								if (progressDialog != null && progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
							}
							// Each success replaces the list and builds a new adapter, so the grid
							// always shows exactly the latest result.
							materials = (List<Material>) responseObject;
							adapter = new EmojiSettingAdapter(context, materials, 0);
							gridView.setAdapter(adapter);
							if (adapter == null || adapter.getCount() == 0) {
								emptyLayout.setVisibility(View.VISIBLE);
							}else {
								emptyLayout.setVisibility(View.GONE);
							}
						}
					});
				}
			});
		}
		// The superclass is told about visibility after the load check; when the early return
		// runs, it is skipped.
		super.setUserVisibleHint(isVisibleToUser);
	}
}
