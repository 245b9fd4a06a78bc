/*
 * Shows downloadable text-style materials in a RecyclerView and drives each row's download button
 * through a small state machine. onBindViewHolder rebuilds a row's badge, cover and download
 * widgets from the application's progress map, which is keyed by material id. onClick stores the
 * clicked row in the shared holder field, may send non-VIP users of pro items to a purchase page,
 * clears the new badge, then calls handleDownloadState. handleDownloadState starts, pauses,
 * resumes or restarts a download based on the row state. A fresh download goes through a short
 * background thread that posts message 1 to handler, and handler calls downloadMaterial to build
 * the task.
 */
package app.editor.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.view.ProgressPieView;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import app.database.MaterialDbHelper;
import app.download.DownloadManager;
import app.permission.VipGate;
import app.prefs2.UserInfoPrefs;
import app.audiomix.FileManager;
import app.util.ImageLoaderUtil;
import app.util.NetworkUtil;
import app.util.ThemeUpdateDialog;

import vip.ActivityUtils;
import billing.ProMaterialStore;

import java.io.File;
import java.util.ArrayList;

import org.melvetor.danmaku.helper.SystemUtility;
import android.widget.Toast;

/**
 * 文字样式素材列表的适配器，处理素材的下载状态
 */
public class MaterialTextStyleAdapter extends RecyclerView.Adapter<MaterialTextStyleAdapter.MaterialViewHolder> implements View.OnClickListener {

	/**
	 * Used for network checks, dialogs, preferences and download calls; the constructor only falls
	 * back away from it when creating the inflater.
	 */
	private Context context;
	/**
	 * Holds raw Objects, but onBindViewHolder casts each entry to Material, so only Material
	 * entries (or null) belong here; addMaterials is the only method that fills it.
	 */
	private ArrayList<Object> items;
	private LayoutInflater inflater;
	/**
	 * Shared by onClick and handleDownloadState; onClick sets it from the clicked button's tag,
	 * and each queued download message carries the holder of the row it was sent for.
	 */
	private MaterialViewHolder holder;

	/**
	 * Used only by onClick, to clear the stored new-badge flag of a material once its row is
	 * clicked.
	 */
	private MaterialDbHelper listener;

	/**
	 * The inflater comes from the first available source: the inflater passed in, then the
	 * context, then the application instance. The list always starts empty.
	 */
	public MaterialTextStyleAdapter(LayoutInflater inflater, Context context, MaterialDbHelper listener) {
		super();
		this.context = context;
		if (inflater != null) {
			this.inflater = inflater;
		} else {
			//判断context是否为空
			if (context != null) {
				this.inflater = LayoutInflater.from(context);
			} else {
				this.inflater = LayoutInflater.from(VideoEditorApplication.getInstance());
			}
		}

		items = new ArrayList<Object>();

		// Prepares image-loader display options with the ic_load_bg placeholder before any row is
		// bound.
		ImageLoaderUtil.buildDisplayOptions(R.drawable.ic_load_bg, true, true, true);
		this.listener = listener;

	}

	/**
	 * Empties the list without notifying RecyclerView, so the caller must notify afterwards, for
	 * example by calling addMaterials with the flag set to true.
	 */
	public void clear() {
		items.clear();
	}

	/**
	 * Packs the material into a SiteInfoBean and hands it to DownloadManager.startDownload. It
	 * returns true only when the returned array holds "0" at index 1. type is the row state, and 4
	 * puts "supdate" into the bean's last argument.
	 */
	private boolean downloadMaterial(Material mMaterial, String displayName, int type, int oldVerCode) {
		String downUrl = mMaterial.getDown_zip_url();
		String materialPath = FileManager.getSubtitleStyleDownloadDir();
		// Material types 5 and 14 are saved to the subtitle style directory instead of the
		// download directory.
		if (mMaterial.getMaterial_type() == 5 || mMaterial.getMaterial_type() == 14) {
			materialPath = FileManager.getSubtitleStyleDir();
		}

		String materail_id_1 = "" + mMaterial.getId();
		// The item list is serialized to JSON and stored in the bean. A blank result means no task
		// is created, a failure toast is shown and false is returned.
		String temp = new Gson().toJson(mMaterial.getItemlist());
		Logger.info("MaterialTextStyleHeaderAdapter", "itemList为" + temp);

		SiteInfoBean siteInfoBean = null;
		if (temp != null && temp.trim().length() > 0) {

			siteInfoBean = new SiteInfoBean(0, "", downUrl, materialPath, materail_id_1, //
					0, mMaterial.getMaterial_name(), mMaterial.getMaterial_icon(), "" + mMaterial.getId(), mMaterial.music_id,//
					mMaterial.getMaterial_type(), oldVerCode, mMaterial.getVer_code(), mMaterial.getPrice(), mMaterial.getMaterial_paper(), "",//
					mMaterial.getMaterial_detail(), mMaterial.getPub_time(), mMaterial.getIs_new(), mMaterial.getMaterial_pic(),//
					mMaterial.getMaterial_sort(), mMaterial.getMusic_timeStamp(), temp, mMaterial.getFile_size(), type, "",//
					"", 1, null, null, null, type == 4 ? "supdate" : "");

			// Any value other than "0" at index 1 makes this method return false, and handler then
			// leaves the row's icon as it was.
			String[] result = DownloadManager.startDownload(siteInfoBean, context);

			if (result[1] != null && "0".equals(result[1])) {
				return true;
			}
		} else {
			ToastUtil.showResTextWithGravity(R.string.download_fail_try_again, -1, Toast.LENGTH_SHORT);
		}

		return false;
	}

	/**
	 * Created with the no-argument Handler constructor, so messages run on the looper of the
	 * thread that builds the adapter. Only what == 1 is handled.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			//下载文件
			if (msg.what == 1) {
				// This is the row captured by handleDownloadState when the click happened, not
				// whatever the shared field holds now.
				final MaterialViewHolder holder = (MaterialViewHolder) msg.obj;
				Logger.info("MaterialTextStyleHeaderAdapter", "msg.getData().getIntoldVerCode" + msg.getData().getInt("oldVerCode", 0));
				Logger.info("MaterialTextStyleHeaderAdapter", "holder1.state" + holder.state);

				// The holder comes with the message, so a click on another row in between does not
				// change which row this download belongs to.
				if (downloadMaterial(holder.item, holder.item.getMaterial_name(), holder.state, msg.getData().getInt("oldVerCode", 0))) {
					// The row switches to state 1 and shows an empty progress pie only after the
					// task has started.
					holder.state = 1;
					holder.downloadStateIcon.setVisibility(View.GONE);
					holder.progressPie.setVisibility(View.VISIBLE);
					holder.progressPie.setProgress(0);
				}
			}

		}
	};


	/**
	 * Reads the shared holder field, so it must run right after onClick assigns it. If the app
	 * version is lower than the item's ver_update_lmt, only the update dialog appears. Otherwise
	 * the row state and any existing download task together choose the action.
	 */
	private void handleDownloadState() {
		if (SystemUtility.getVersionNameCastNum(VideoEditorApplication.versionName) < SystemUtility.getVersionNameCastNum(holder.item.getVer_update_lmt())) {
			ThemeUpdateDialog.showUpdateDialog(context);
			return;
		}

		int vercode = 0;
		// Captured here so the background thread's message carries the clicked row.
		final MaterialViewHolder clickedHolder = holder;
		if (VideoEditorApplication.getInstance().getSiteInfoTable().get("" + holder.item.getId()) != null) {
			Logger.info("MaterialTextStyleHeaderAdapter", "VideoEditorApplication.getInstance().getTaskList().get(holder1.item.getId()).state"
					+ VideoEditorApplication.getInstance().getSiteInfoTable().get("" + holder.item.getId()).state);
		}
		// The regular switch runs when there is no task for the material, when the task state is
		// not 6, or when the row is in state 3. Otherwise the else branch restarts the existing
		// task.
		if (VideoEditorApplication.getInstance().getSiteInfoTable().get("" + holder.item.getId()) == null
				|| VideoEditorApplication.getInstance().getSiteInfoTable().get("" + holder.item.getId()).state != 6
				|| holder.state == 3) {
			// Row state 3 has no case here and falls to default, so in this branch a click in that
			// state does nothing.
			switch (holder.state) {
				// Fresh download with oldVerCode 0. The thread only posts a message, so
				// downloadMaterial and all view changes happen on the handler's looper.
				case 0:
					// 开始下载

					if (NetworkUtil.isNetworkConnected(context)) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Message msg = Message.obtain();
									msg.what = 1;
									Bundle b = new Bundle();
									b.putInt("oldVerCode", 0);
									msg.setData(b);
									msg.obj = clickedHolder;
									handler.sendMessage(msg);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
					} else {
						ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
					}
					break;
				// Update download: the installed version code comes from the download database
				// record and stays 0 when no record exists.
				case 4://开始下载
					if (NetworkUtil.isNetworkConnected(context)) {
						Logger.info("MaterialTextStyleHeaderAdapter", "holder1.item.getId()" + holder.item.getId());
						SiteInfoBean bean = VideoEditorApplication.getInstance().getProjectManager().downloadDb.getSiteInfoByMaterialId(holder.item.getId());
						if (bean != null) {
							vercode = bean.materialVerCode;
						}
						final int oldVerCode = vercode;
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Message msg = Message.obtain();
									msg.what = 1;
									Bundle b = new Bundle();
									b.putInt("oldVerCode", oldVerCode);
									msg.setData(b);
									msg.obj = clickedHolder;
									handler.sendMessage(msg);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
					} else {
						ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
					}
					break;
				// Pause: the row shows the pause icon, and recording 5 in the progress map makes
				// later binds redraw it as paused. bean is passed to pauseDownload even when the
				// lookup found nothing.
				case 1://下载中
					Logger.info("MaterialTextStyleHeaderAdapter", "设置holder1.state = 5");
					Logger.info("MaterialTextStyleHeaderAdapter", "holder1.item.getId()" + holder.item.getId());
					holder.state = 5;
					holder.progressPie.setVisibility(View.GONE);
					holder.downloadStateIcon.setVisibility(View.VISIBLE);
					holder.downloadStateIcon.setImageResource(R.drawable.ic_store_pause);
					SiteInfoBean bean = VideoEditorApplication.getInstance().getSiteInfoTable().get("" + holder.item.getId());
					Logger.info("MaterialTextStyleHeaderAdapter", "siteInfoBean" + bean);
					if (bean != null) {
						Logger.info("MaterialTextStyleHeaderAdapter", "siteInfoBean.materialID " + bean.materialID);
						Logger.info("MaterialTextStyleHeaderAdapter", "siteInfoBean.state " + bean.state);
					}
					VideoEditorApplication.getInstance().getProjectManager().pauseDownload(bean);
					VideoEditorApplication.getInstance().getDownloadProgressMap().put("" + holder.item.getId(), 5);

					break;
				// Resume happens only when a task exists for the material. The pie starts at the
				// task's own progress, and the same bean is restarted. With no task, nothing
				// changes.
				case 5//暂停中
				:
					if (NetworkUtil.isNetworkConnected(context)) {
						if (VideoEditorApplication.getInstance().getSiteInfoTable().get("" + holder.item.getId()) != null) {

							holder.state = 1;
							SiteInfoBean tempbean = VideoEditorApplication.getInstance().getSiteInfoTable().get("" + holder.item.getId());
							holder.downloadStateIcon.setVisibility(View.GONE);
							holder.progressPie.setVisibility(View.VISIBLE);
							holder.progressPie.setProgress(tempbean.getProgressText());
							VideoEditorApplication.getInstance().getDownloadProgressMap().put("" + holder.item.getId(), 1);
							DownloadManager.startDownload(tempbean,context);
						}
					} else {
						//non-network connected
						ToastUtil.showResTextWithGravity(R.string.network_connect_error, -1, Toast.LENGTH_SHORT);
					}
					break;
				// Finished row: the state is reassigned to 2 and no download starts.
				case 2:
					holder.state = 2;
					break;
				default:
					break;
			}


		} else {
			// 下载任务状态为6时重新开始下载
			Logger.info("MaterialTextStyleHeaderAdapter", "holder1.item.getId()" + holder.item.getId());
			Logger.info("MaterialTextStyleHeaderAdapter", "holder1.state" + holder.state);
			Logger.info("MaterialTextStyleHeaderAdapter", "state == 6");
			if (NetworkUtil.isNetworkConnected(context)) {
				SiteInfoBean bean = VideoEditorApplication.getInstance().getSiteInfoTable().get("" + holder.item.getId());
				// Marks the material as downloading under the bean's materialID, so a later bind
				// takes the progress path.
				VideoEditorApplication.getInstance().getDownloadProgressMap().put(bean.materialID, 1);
				DownloadManager.startDownload(bean, context);
				holder.state = 1;
				holder.downloadStateIcon.setVisibility(View.GONE);
				holder.progressPie.setVisibility(View.VISIBLE);
				holder.progressPie.setProgress(bean.getProgressText());
			} else {
				ToastUtil.showResTextWithGravity(R.string.network_connect_error, -1, Toast.LENGTH_SHORT);
			}
		}
	}


	/**
	 * Row position doubles as the stable id.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public int getItemCount() {
		if (items == null) {
			return 0;
		} else {
			return items.size();
		}
	}

	/**
	 * Holders are recycled, so every bind resets the row state to 0 and then rebuilds it from the
	 * progress map. This keeps a reused row from showing another material's state.
	 */
	@Override
	public void onBindViewHolder(final MaterialViewHolder holder, final int position) {
		holder.itemView.setTag(holder);

		final Material itemMaterial = (Material) getItem(position);
		// With no material, only the listeners are attached, and the views keep whatever a
		// previous bind left in them.
		if (itemMaterial == null) {
			setClickListeners(holder);
			return;
		}
		holder.nameText.setText(itemMaterial.getMaterial_name());
		holder.iconUrl = itemMaterial.getMaterial_icon();
		//材料商店添加pro 标签
		if (VipGate.hasFeature(VipGate.getVCode(0), 8) && itemMaterial.getIs_pro() == 1) {
			holder.newTag.setImageResource(R.drawable.bg_store_pro);
			holder.newTag.setVisibility(View.VISIBLE);
		} else if (itemMaterial.getIs_free() == 1) {// 1表示free状态，0表示不是free状态
			holder.newTag.setImageResource(R.drawable.bg_store_freetip);
			holder.newTag.setVisibility(View.VISIBLE);
		} else if (itemMaterial.getIs_hot() == 1) {// 1表示hot状态，0表示不是hot状态
			holder.newTag.setImageResource(R.drawable.bg_store_hottip);
			holder.newTag.setVisibility(View.VISIBLE);
		} else if (itemMaterial.getIs_new() == 1) {// 1表示new状态，0表示不是new状态
			holder.newTag.setImageResource(R.drawable.bg_store_newtip);
			holder.newTag.setVisibility(View.VISIBLE);
		} else {
			holder.newTag.setVisibility(View.GONE);
		}

		VideoEditorApplication.getInstance().displayImage(holder.iconUrl, holder.coverImage, R.drawable.ic_load_bg);
		holder.state = 0;
		int i = 0;
		// A material with no entry in the progress map is treated as value 0, which means not
		// downloaded.
		if (VideoEditorApplication.getInstance().getDownloadProgressMap().get("" + itemMaterial.getId()) != null) {
			i = VideoEditorApplication.getInstance().getDownloadProgressMap().get("" + itemMaterial.getId());
			Logger.info("MaterialTextStyleHeaderAdapter", "not null" + "   getMaterial_name" + itemMaterial.getMaterial_name() + ";" +
					"   material_id" + itemMaterial.getId() + ";" + "  i" + i);
		} else {
			Logger.info("MaterialTextStyleHeaderAdapter", "null" + "   getMaterial_name" + itemMaterial.getMaterial_name() + ";" +
					"   material_id" + itemMaterial.getId() + ";" + "  i0");
		}

		// The map value becomes the row state. Value 3 and any value outside 0 to 5 both show the
		// finished icon, and the download button is hidden in those cases and for value 2.
		switch (i) {
			//未下载
			case 0:
				holder.downloadButton.setVisibility(View.VISIBLE);
				holder.downloadStateIcon.setVisibility(View.VISIBLE);
				holder.downloadStateIcon.setImageResource(R.drawable.ic_store_download);
				holder.progressPie.setVisibility(View.GONE);
				holder.state = 0;
				break;
			case 1:
				//点击下载，会设置state=1
				if (VideoEditorApplication.getInstance().getSiteInfoTable().get("" + itemMaterial.getId()) != null
						&& VideoEditorApplication.getInstance().getSiteInfoTable().get("" + itemMaterial.getId()).state == 6) {
					Logger.info("MaterialTextStyleHeaderAdapter", "taskList state=6");
					holder.downloadButton.setVisibility(View.VISIBLE);
					holder.downloadStateIcon.setVisibility(View.VISIBLE);
					holder.progressPie.setVisibility(View.GONE);
					holder.downloadStateIcon.setImageResource(R.drawable.ic_store_pause);
				} else {
					// 下载中
					holder.downloadButton.setVisibility(View.VISIBLE);
					holder.downloadStateIcon.setVisibility(View.GONE);
					holder.state = 1;
					holder.progressPie.setVisibility(View.VISIBLE);
					SiteInfoBean bean = VideoEditorApplication.getInstance().getSiteInfoTable().get("" + itemMaterial.getId());
					if (bean != null && bean.fileSize != 0) {

						File temp = new File(bean.sFilePath + File.separator + bean.sFileName);
						// Prefers the real length of the file on disk and falls back to the task's
						// downloadLength when the file is absent.
						long tempFileSize = temp.exists() ? temp.length() : bean.downloadLength;
						// Truncates to a whole percent. Example: 1234 of 5000 bytes gives 0.2468,
						// floor(246.8) = 246, and 246 / 10 = 24. A fileSize of 0 is excluded
						// above, which avoids dividing by zero.
						float f = ((float) tempFileSize) / bean.fileSize;
						f = (float) Math.floor(f * 1000);
						int proNum = (int) f;
						proNum = proNum / 10;
						holder.progressPie.setProgress(proNum);
					} else {
						holder.progressPie.setProgress(0);
					}
				}

				break;
			case 2:
				Logger.info("MaterialTextStyleHeaderAdapter", "case1   View.GONE holder.state = 2" + "  itemposition为" + position);
				holder.state = 2;
				holder.downloadButton.setVisibility(View.GONE);
				holder.downloadStateIcon.setVisibility(View.VISIBLE);
				holder.downloadStateIcon.setImageResource(R.drawable.ic_store_finish);
				holder.progressPie.setVisibility(View.GONE);
				break;
			case 3:
				holder.state = 3;
				holder.downloadStateIcon.setVisibility(View.VISIBLE);
				holder.downloadStateIcon.setImageResource(R.drawable.ic_store_finish);
				holder.downloadButton.setVisibility(View.GONE);
				holder.progressPie.setVisibility(View.GONE);
				break;
			case 4:
				holder.state = 4;
				holder.progressPie.setVisibility(View.GONE);
				holder.downloadStateIcon.setVisibility(View.VISIBLE);
				holder.downloadStateIcon.setImageResource(R.drawable.ic_store_download);
				holder.downloadButton.setVisibility(View.VISIBLE);
				break;
			case 5:
				holder.downloadStateIcon.setVisibility(View.VISIBLE);
				holder.downloadStateIcon.setImageResource(R.drawable.ic_store_pause);
				holder.downloadButton.setVisibility(View.VISIBLE);
				holder.state = 5;
				holder.progressPie.setVisibility(View.GONE);
				break;
			default:
				holder.progressPie.setVisibility(View.GONE);
				holder.state = 3;
				holder.downloadButton.setVisibility(View.GONE);
				holder.downloadStateIcon.setVisibility(View.VISIBLE);
				holder.downloadStateIcon.setImageResource(R.drawable.ic_store_finish);
				break;
		}
		// downloadButton's tag is the holder that onClick reads back. The other views get string
		// tags built from the material id.
		holder.item = itemMaterial;
		holder.coverImage.setTag(holder);
		holder.previewButton.setTag(position);
		holder.downloadButton.setTag(holder);
		holder.downloadStateIcon.setTag("play" + itemMaterial.getId());
		holder.newTag.setTag("new_material" + itemMaterial.getId());
		holder.progressPie.setTag("process" + itemMaterial.getId());
		setClickListeners(holder);
	}

	@Override
	public MaterialViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The row is inflated into the parent without attaching it, as RecyclerView requires.
		View myView = inflater.inflate(R.layout.material_theme_horizontal_listview_item, parent, false);
		final MaterialViewHolder holder = new MaterialViewHolder(myView);

		myView.setTag(holder);
		return holder;
	}

	//将数据加入适配器并更新
	public void addMaterials(ArrayList<Material> materialLst, boolean isNotifyDataSetChanged) {
		if (materialLst == null || materialLst.size() <= 0)
			return;

		items.addAll(materialLst);
		Logger.info("MaterialTextStyleHeaderAdapter", "setList() materialLst.size()" + items.size());
		if (isNotifyDataSetChanged)
			notifyDataSetChanged();
	}

	/**
	 * The adapter is the listener for all three views, but onClick acts only on the download
	 * button's id. Clicks on the state icon and preview button do nothing.
	 */
	protected void setClickListeners(MaterialViewHolder holder) {
		holder.downloadButton.setOnClickListener(this);
		holder.downloadStateIcon.setOnClickListener(this);
		holder.previewButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

			case R.id.btn_download_material_item:
				holder = (MaterialViewHolder) view.getTag();
				// The gate applies only to non-VIP users clicking a pro item in state 0 or 4 while
				// VipGate reports feature 8. The saved "material_id" preference decides the
				// outcome.
				if (!ActivityUtils.isVip(context) && holder.item.getIs_pro() == 1) {
					if (holder.state == 0 || holder.state == 4) {

						if (VipGate.hasFeature(VipGate.getVCode(0), 8)) {//VIP专享

							int idd = holder.item.getId();

							//若非vip用户点击过vip的,会先跳到购买专业版
							int savedIdd = AppPrefs.getPreferenceIntOrDefault(context, "material_id", 0);
							// Example: a saved value of 0 and item id 42 report events, open the
							// purchase page for 42 and stop. A saved value of 42 is reset to 0,
							// and the download goes ahead.
							if (savedIdd != idd) {

								WindowHelper.reportEvent(context, "DOWNLOAD_THEME_CLICK_BUY_PRO");
								WindowHelper.reportEventWithValue(context, "SUB_PAGE_MATERIAL_CLICK", "TEXT");

								ProMaterialStore.showPurchase(context, "pro_materials", idd);
								return;
							} else {
								AppPrefs.savePreferenceInt(context, "material_id", 0);
							}

						}
					}

				}
				//判断主页打卡分享成功后
				if (UserInfoPrefs.isShareSuccess(context) && holder.item.getIs_pro() == 1) {
					//上报
					WindowHelper.reportEvent(context, "SHARE_SUCCESS_MAIN_AND_DOWNLOAD_PRO_MATERIAL");
				}

				//设置去new tag
				if (holder.newTag.getVisibility() == View.VISIBLE) {
					holder.newTag.setVisibility(View.GONE);
					listener.clearNewTag(holder.item);
					holder.item.setIs_new(0);
				}

				// Relies on holder having been assigned at the top of this case.
				handleDownloadState();
				break;

			default:
				break;
		}
	}

	/**
	 * Inner class, so each holder can reach the adapter. state is the value that
	 * handleDownloadState switches on.
	 */
	public class MaterialViewHolder extends RecyclerView.ViewHolder {

		public FrameLayout previewFrame;
		public ImageView coverImage;
		public TextView nameText;
		public Button downloadButton;
		public ImageView downloadStateIcon;
		public ImageView newTag;
		public ProgressPieView progressPie;
		public Button previewButton;

		public String iconUrl;
		public Material item;
		// 下载状态：0 未下载，1 下载中，2、3 已完成，4 可更新，5 已暂停
		public int state = 0;

		/**
		 * The view ids must exist in material_theme_horizontal_listview_item. The pie's image is
		 * turned off and the preview button is hidden for every row.
		 */
		public MaterialViewHolder(View itemView) {
			super(itemView);
			LinearLayout ll = (LinearLayout) itemView.findViewById(R.id.ll_material_theme_fx_sticker_item);
			RelativeLayout rlRoot = (RelativeLayout) itemView.findViewById(R.id.rl_material_material_item);
			previewFrame = (FrameLayout) itemView.findViewById(R.id.fl_preview_material_item);
			coverImage = (ImageView) itemView.findViewById(R.id.iv_cover_material_item);
			nameText = (TextView) itemView.findViewById(R.id.tv_name_material_item);
			downloadButton = (Button) itemView.findViewById(R.id.btn_download_material_item);
			downloadStateIcon = (ImageView) itemView.findViewById(R.id.iv_download_state_material_item);
			TextView installApp = (TextView) itemView.findViewById(R.id.btn_fb_install);
			newTag = (ImageView) itemView.findViewById(R.id.iv_new_material_item);
			progressPie = (ProgressPieView) itemView.findViewById(R.id.progressPieView_material_item);
			progressPie.setShowImage(false);

			previewButton = (Button) itemView.findViewById(R.id.btn_preview_material_item);
			previewButton.setVisibility(View.GONE);

		}
	}
}
