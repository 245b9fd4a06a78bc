/*
 * Binds a horizontal RecyclerView strip of SimpleInf material tiles. For each tile it chooses the
 * icon, the selection highlight and the download overlay, and it starts or resumes a download when
 * a tile that is not yet downloaded is tapped. onBindViewHolder reads the app-wide download
 * progress map and site info table to pick the overlay. setupItemClick sends taps to the
 * registered MaterialItemClickListener, except for type 6 and 7 tiles still marked isDown == 1,
 * which go to handleItemClick. handleItemClick stores the tapped holder in holder1 and sets
 * baseUrl; for a new download it posts a message to downloadHandler, which calls
 * startMaterialDownload with holder1's material. Selection is kept as either a position or a
 * material id, and each setter clears the other.
 */
package app.editor.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.entity.SimpleInf;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.tool.DensityUtil;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import app.audiomix.FileManager;
import vip.ActivityUtils;
import billing.ProMaterialStore;
import app.download.DownloadManager;
import app.media.cache.ImageLoader;
import app.permission.VipGate;
import util.FileUtil;
import app.util.ImageLoaderUtil;
import app.util.NetworkUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.dradelor.videoeditor.database.ConfigServer;
import android.widget.Toast;

public class HorizontalMaterialAdapter extends RecyclerView.Adapter<HorizontalMaterialAdapter.MaterialViewHolder> {

	private LayoutInflater inflater;

    private List<SimpleInf> items;

	private Context context;
	/**
	 * Null unless the constructor's useImageLoader was true; without it, local icon files are
	 * never read and path-based tiles get the default icon for their type.
	 */
	public ImageLoader imageLoader;
	/**
	 * Holder of the most recent tile passed to handleItemClick; downloadHandler reads it later, so
	 * a queued download message acts on whichever tile was tapped last.
	 */
	private MaterialViewHolder holder1;
	private int type;// 6是字幕，7是音效

	/**
	 * The items list is kept by reference, not copied, so replaceItems later clears and refills
	 * that same list object.
	 */
	public HorizontalMaterialAdapter(Context context, List<SimpleInf> items, boolean useImageLoader,int type) {
		this.context = context;
		this.items = items;
		this.type = type;
		ImageLoaderUtil.buildDisplayOptions(R.drawable.ic_load_bg, true, true, true);
		if (useImageLoader) {
			imageLoader = new ImageLoader(context);
		}
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty, which replaceItems can leave in place when it starts from
		// null and is given nothing.
		return items == null ? 0 : items.size();
    }

	/**
	 * onBindViewHolder highlights a row when either this field or selectedMaterialId matches it;
	 * -1 is the cleared value that each setter writes into the other field.
	 */
	private int selectedPosition = -1;
	private int selectedMaterialId = -1;
	/**
	 * When false, onBindViewHolder draws every row unselected whatever the two fields above hold.
	 */
	private boolean selectionEnabled = true;

	public int getSelectedPosition() {
		return selectedPosition;
	}

	@Override
	public void onBindViewHolder(MaterialViewHolder holder, int position) {

        SimpleInf item = items.get(position);
        holder.material = item.getMaterial();
        // Tags are built from the item id, e.g. id 42 gives "iv_down42", "iv_lock42",
        // "view_down_cover42" and "tv_process42", so each overlay view carries its item's id.
        String downloadIconTag = "iv_down" + item.getId();
        holder.downloadIcon.setTag(downloadIconTag);
        String lockIconTag = "iv_lock" + item.getId();
        holder.lockIcon.setTag(lockIconTag);
        String downloadCoverTag = "view_down_cover" + item.getId();
        holder.downloadCover.setTag(downloadCoverTag);
        String progressTextTag = "tv_process" + item.getId();
        holder.progressText.setTag(progressTextTag);
        holder.itemText.setTag(item);
		// Wired before the download switch below; a tile that reaches state 3 is wired again after
		// its isDown flag is cleared, so its taps stop going to handleItemClick.
		setupItemClick(holder, item);
		holder.itemImage.setTag(holder);
		// The row view's tag must be the holder, because handleItemClick casts the clicked view's
		// tag back to MaterialViewHolder.
		holder.itemView.setTag(holder);
        int defaultImageResource = item.drawable;
		if (defaultImageResource == 0) {// 资源id为0时，从路径加载图标
            String imagePath = item.path;
			boolean startsWithHttp = imagePath != null
					&& imagePath.startsWith("http://");
			if (startsWithHttp) { // 网络素材图片加载
				VideoEditorApplication.getInstance().displayImage(item.path,
						holder.itemImage, R.drawable.ic_load_bg);
			} else if (imageLoader != null) {
				// The path is a prefix, not a folder to list: "icon.png" is appended first, then
				// "_icon.png" if that file is missing, and the type default is used when neither
				// exists.
				File file = new File(item.path + "icon.png");
				if (!file.exists()) {
					file = new File(item.path + "_icon.png");
				}
				if (file.exists()) {
                    String resImagePath = file.getAbsolutePath();
					imageLoader.displayImage(resImagePath,
							holder.itemImage, "hsview");
				} else {
					//音效资源图标设定
					if (type == 7) {
						holder.itemImage
								.setImageResource(R.drawable.icon_fx_sound_default);
					} else {
						//字幕特效资源图标设定
						holder.itemImage
								.setImageResource(R.drawable.icon__subtitle_effect_none);
					}
				}
			} else {
				//音效资源图标设定
				if (type == 7) {
					holder.itemImage
							.setImageResource(R.drawable.icon_fx_sound_default);
				} else {
					//字幕特效资源图标设定
					holder.itemImage
							.setImageResource(R.drawable.icon__subtitle_effect_none);
				}
			}
		} else {
			holder.itemImage.setImageResource(defaultImageResource);
		}
        holder.itemText.setText(item.text);
		/**
		 * 更新标志
		 */
		if (item.isUpdate == 1) {
			holder.markerView.setVisibility(View.VISIBLE);
		} else {
			holder.markerView.setVisibility(View.GONE);
		}
		holder.markerView.setTag(item.getId());
		if (selectionEnabled) {
			// A row is highlighted when its position equals selectedPosition or its materialId
			// equals selectedMaterialId.
			if (selectedPosition == position || selectedMaterialId == item.materialId) {
				holder.itemLayout.setSelected(true);
				holder.itemText.setSelected(true);
			} else {
				holder.itemLayout.setSelected(false);
				holder.itemText.setSelected(false);
			}
		} else {
			holder.itemLayout.setSelected(false);
			holder.itemText.setSelected(false);
		}

		// Position 0 is drawn as the "more" entry: its icon becomes a transparent image on a
		// selector background and its label is overwritten with editor_theme_more, whatever the
		// item holds.
		if (position == 0) {
			holder.itemImage
					.setBackgroundResource(R.drawable.ic_text_style_download_selector);
			holder.itemImage.setImageResource(R.drawable.transparent_background);
			android.widget.RelativeLayout.LayoutParams layoutParamsall = new android.widget.RelativeLayout.LayoutParams(
					DensityUtil.dip2px(context,
							60.0F),
					DensityUtil.dip2px(context,
							60.0F));
			holder.itemImage.setLayoutParams(layoutParamsall);
			holder.itemText.setVisibility(View.VISIBLE);
			holder.itemText
					.setText(context.getResources().getString(R.string.editor_theme_more));
			holder.itemLayout.setPadding(0, 0, 0, 0);
		} else {
			// Every other tile is a 60dp square with a 1dp inset so the type's border background
			// shows around it; this replaces the size the holder's constructor set.
			android.widget.RelativeLayout.LayoutParams layoutParamsall = new android.widget.RelativeLayout.LayoutParams(
					DensityUtil.dip2px(context,
							60.0F),
					DensityUtil.dip2px(context,
							60.0F));
			holder.itemImage.setLayoutParams(layoutParamsall);
			holder.itemImage
					.setBackgroundResource(R.color.bottom_pop_list_item_border_color);
			holder.itemText.setVisibility(View.VISIBLE);
			holder.itemLayout.setPadding(DensityUtil.dip2px(context,
					1.0F), DensityUtil.dip2px(context, 1.0F),
					DensityUtil.dip2px(context,
							1.0F), DensityUtil.dip2px(context,
							1.0F));
			if (type == 7) {
				holder.itemLayout.setBackgroundResource(R.drawable.effect_bg_fx_selector);
			} else {
				holder.itemLayout.setBackgroundResource(R.drawable.effect_bg_subtitle_effect_selector);
			}
		}

		// Types 6 and 7 show download state, type 0 shows only the lock icon, and every other type
		// hides all overlays.
		if(type == 7 || type == 6){
			//需要下载的素材，显示下载图标
			if (item.isDown == 1) {
				holder.downloadIcon.setVisibility(View.VISIBLE);
				holder.lockIcon.setVisibility(View.GONE);
				holder.downloadCover.setVisibility(View.VISIBLE);
				holder.downloadState = 0;
				int tableItemState = 0;
				// The progress map, keyed by the item id as a string, overrides the default 0;
				// with no entry the tile keeps the not-downloaded look.
				if(VideoEditorApplication.getInstance().getDownloadProgressMap().get(item.getId()+"")!=null){
					tableItemState = VideoEditorApplication.getInstance().getDownloadProgressMap().get(item.getId()+"");
					// State 3 with a local path but no config.json under it counts as not
					// downloaded. The database record and a site info entry in state 3 are
					// dropped, and the tile falls back to case 0.
					if(tableItemState==3 && !item.path.startsWith("http://") && !FileUtil.pathExists(item.path + "config.json")){
						VideoEditorApplication.getInstance().getProjectManager().db.deleteMaterial(item.getId());
						SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().getSiteInfoTable().get(item.getId()+"");
						if(siteInfoBean!=null && siteInfoBean.state == 3){
							VideoEditorApplication.getInstance().getSiteInfoTable().remove(item.getId()+"");
						}
						tableItemState = 0;
					}
				}
				switch (tableItemState) {
				case 0:
					holder.downloadIcon.setVisibility(View.VISIBLE);
					holder.downloadCover.setVisibility(View.VISIBLE);
					holder.progressText.setVisibility(View.GONE);
					holder.downloadState = 0;
					break;
				case 1:
                    // A site info entry in state 6 keeps the download icon although the map says
                    // 1. downloadState stays at the 0 set above, so a tap reaches
                    // handleItemClick's resume branch.
                    if (VideoEditorApplication.getInstance().getSiteInfoTable().get(item.getId() + "") != null
                            && VideoEditorApplication.getInstance().getSiteInfoTable().get(item.getId() + "").state == 6) {
						Logger.info("RecyclerViewHorizontalAdapter", "taskList state=6");
						holder.downloadIcon.setVisibility(View.VISIBLE);
						holder.downloadCover.setVisibility(View.VISIBLE);
						holder.progressText.setVisibility(View.GONE);
					} else {
						holder.downloadState = 1;
						holder.progressText.setVisibility(View.VISIBLE);
						holder.downloadIcon.setVisibility(View.GONE);
						holder.downloadCover.setVisibility(View.VISIBLE);
						SiteInfoBean mBean = VideoEditorApplication.getInstance().getSiteInfoTable().get(item.getId() + "");
                        if (mBean != null) {
                            // Bytes on disk win over the stored downloadLength, and one decimal is
                            // kept before integer division drops it. For example, 2,567 of 10,000
                            // bytes gives floor(256.7) = 256, then 256 / 10 = 25, shown as "25%".
                            File file = new File(mBean.sFilePath + File.separator + mBean.sFileName);
                            long nDownloadLength = file.exists() ? file.length() : mBean.downloadLength;
                            int percent = (int) Math.floor(
                                    ((float) nDownloadLength) / mBean.fileSize * 1000.0F) / 10;
                            holder.progressText
                                    .setText(percent + "%");
                        } else {
                            holder.progressText.setText("0%");
                        }
                    }
					break;
				case 5:
					holder.downloadState = 5;
					holder.downloadIcon.setVisibility(View.VISIBLE);
					holder.downloadCover.setVisibility(View.VISIBLE);
					holder.progressText.setVisibility(View.GONE);
					break;
				case 2:
					Logger.info("RecyclerViewHorizontalAdapter", "case1   View.GONE holder.state = 2  itemposition为" + position);
					holder.downloadState = 2;
					holder.downloadIcon.setVisibility(View.GONE);
					holder.downloadCover.setVisibility(View.GONE);
					holder.progressText.setVisibility(View.VISIBLE);
					break;
				case 3:
					holder.downloadState = 3;
					holder.downloadIcon.setVisibility(View.GONE);
					holder.downloadCover.setVisibility(View.GONE);
					holder.progressText.setVisibility(View.GONE);
					// Marks the item downloaded in the list and rewires the click, so later taps
					// reach the listener instead of starting a download.
					item.isDown = 0;
					items.get(position).isDown = 0;
					setupItemClick(holder, item);
					break;
                case 4:
                    // Only downloadState changes here; the icon and cover stay as set before the
                    // switch, and a tap then takes the update path in handleItemClick.
                    holder.downloadState = 4;
                    break;
                default:
					// An unlisted state is drawn like case 0 but recorded as 3, and
					// handleItemClick has no branch for 3, so taps on such a tile do nothing.
					Logger.info("RecyclerViewHorizontalAdapter","default  View.GONE    holder.state = 3    itemposition为" + position);
					holder.downloadState = 3;
					holder.downloadIcon.setVisibility(View.VISIBLE);
					holder.downloadCover.setVisibility(View.VISIBLE);
					holder.progressText.setVisibility(View.GONE);
					break;
				}
			}else{
				holder.downloadIcon.setVisibility(View.GONE);
				holder.lockIcon.setVisibility(View.GONE);
				holder.downloadCover.setVisibility(View.GONE);
				holder.progressText.setVisibility(View.GONE);
			}
		}else{
			// Type 0 uses isLock instead of isDown: a locked item shows only the lock icon.
			if (type == 0 && item.isLock == 1) {
				holder.downloadCover.setVisibility(View.GONE);
				holder.downloadIcon.setVisibility(View.GONE);
				holder.lockIcon.setVisibility(View.VISIBLE);
				holder.progressText.setVisibility(View.GONE);
			} else {
				holder.downloadIcon.setVisibility(View.GONE);
				holder.lockIcon.setVisibility(View.GONE);
				holder.downloadCover.setVisibility(View.GONE);
				holder.progressText.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public MaterialViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = inflater.inflate(R.layout.conf_text_subtitle_effect_slidingview_item, parent, false);
		MaterialViewHolder vh = new MaterialViewHolder(v);
		v.setTag(vh);
		return vh;
	}

    /**
     * Keeps the given list itself, so a later replaceItems clears the caller's list.
     */
    public void setItems(List<SimpleInf> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Clears and refills the current list in place. A null or empty argument leaves it empty, or
     * null if no list was ever set, and the view still refreshes.
     */
    public void replaceItems(List<SimpleInf> itemList) {
        if (items != null) {
            items.clear();
        }
        if (itemList != null && itemList.size() > 0) {
            if (items == null) {
                items = new ArrayList<>();
            }
            items.addAll(itemList);
        }
        notifyDataSetChanged();
    }

	public interface MaterialItemClickListener {
		public void onItemClick(View itemView, int position);
	}

	private MaterialItemClickListener itemClickListener;
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the adapter. It acts only on what == 1 and reads holder1 when the message is
     * handled, not when it was sent. The strip is redrawn whether or not the download started.
     */
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (holder1 != null && holder1.material != null && msg.getData() != null) {
                    Logger.info("RecyclerViewHorizontalAdapter", "holder1.state" + holder1.downloadState);
                    // handleItemClick sets this to 0 for a first download and to the stored
                    // version for an update.
                    int verCode = msg.getData().getInt("oldVerCode", 0);
                    if (startMaterialDownload(holder1.material, holder1.material.getMaterial_name(), holder1.downloadState, verCode)) {
                        holder1.downloadState = 1;//开始下载
                    }
                    notifyDataSetChanged();
                }
            }
        }
    };

/**
 * 开始下载选中的素材
 *
 * @param material 素材
 * @return boolean： true 表示成功，false表示失败
 */
private boolean startMaterialDownload(Material material, String materialName, int state, int verCode) {
    SiteInfoBean bean;
    // baseUrl must already be set by handleItemClick. verCode is always 0 and newVerCode is the
    // material's current version; e.g. id 12 at version 3 appends
    // "materialId=12&verCode=0&newVerCode=3".
    String urlPath = baseUrl + "materialId=" + material.getId() + "&verCode=0&newVerCode=" + material.getVer_code();
    // The sound-effect folder is the starting value, so any type other than 6 also downloads
    // there.
    String sFilePath = FileManager.getFxSoundDir();
    if (type == 7) {
        sFilePath = FileManager.getFxSoundDir();
    } else if (type == 6) {
        sFilePath = FileManager.getSubtitleStyleDir();
    }
    String itemList;
    Gson gson = new Gson();
    // The material's item list is serialized to JSON; a blank result shows a retry toast and
    // queues nothing.
    itemList = gson.toJson(material.getItemlist());
    Logger.info("RecyclerViewHorizontalAdapter", "itemList为" + itemList);
    boolean started = false;
    if (itemList != null && itemList.trim().length() > 0) {
        // The passed state also fills the last field: 4 tags the task "supdate", and any other
        // state leaves it empty.
        bean = new SiteInfoBean(
                0, "",
                urlPath,
                sFilePath, material.getId() + "",
                0,
                material.getMaterial_name(),
                material.getMaterial_icon(),
                material.getId() + "",
                material.music_id, material.getMaterial_type(),
                verCode,
                material.getVer_code(),
                material.getPrice(),
                material.getMaterial_paper(),
                "",
                material.getMaterial_detail(),
                material.getPub_time(),
                material.getIs_new(),
                material.getMaterial_pic(),
                material.getMaterial_sort(),
                material.getMusic_timeStamp(),
                itemList,
                material.getFile_size(),
                state,
                "",
                "", 1, null, null, null,
                state == 4 ? "supdate" : "");
        // Only the second element of the result is checked, and "0" there counts as started.
        String[] msgs = DownloadManager.startDownload(bean, context);
        if (msgs[1] != null && "0".equals(msgs[1])) {
            started = true;
        }
    } else {
        ToastUtil.showResTextWithGravity(R.string.download_fail_try_again, -1, Toast.LENGTH_SHORT);
        started = false;
    }
    return started;
}

    public class MaterialViewHolder extends RecyclerView.ViewHolder {
        public ImageView itemImage, markerView;
        public RelativeLayout itemLayout;
        public TextView itemText;
        public Material material;
        public ImageView downloadIcon;
        public ImageView lockIcon;
        public View downloadCover;
        public TextView progressText;
        /** The label, whose tag carries the row's SimpleInf (the editors read the item from it). */
        public TextView itemIcon;
        public int downloadState = 0;//0未下载，1正在下载，3下载完成

        /**
         * Starts the image as a square of one fifth of the screen width minus 10 px; e.g. a 1080
         * px screen gives 206 px. onBindViewHolder replaces this with 60dp, and type 7 stretches
         * the image to fill while other types fit it centered.
         */
        public MaterialViewHolder(View itemView) {
            super(itemView);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.ll_item);
            itemImage = (ImageView) itemView.findViewById(R.id.itemImage);
            android.widget.RelativeLayout.LayoutParams layoutParamsall = new android.widget.RelativeLayout.LayoutParams(
                    VideoEditorApplication.screenWidth / 5 - 10,
                    VideoEditorApplication.screenWidth / 5 - 10);
            itemImage.setLayoutParams(layoutParamsall);
            if (type == 7){
                itemImage.setScaleType(ImageView.ScaleType.FIT_XY);
                itemLayout.setBackgroundResource(R.drawable.effect_bg_fx_selector);
            }
            else{
                itemImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                itemLayout.setBackgroundResource(R.drawable.effect_bg_subtitle_effect_selector);
            }
            markerView = (ImageView) itemView.findViewById(R.id.iv_marker);
            itemText = (TextView) itemView.findViewById(R.id.itemText);
            // itemIcon is the same view as itemText, not a second label.
            itemIcon = itemText;
            downloadIcon = (ImageView) itemView.findViewById(R.id.itemDown);
            lockIcon = (ImageView) itemView.findViewById(R.id.itemLock);
            downloadCover = itemView.findViewById(R.id.view_down_cover);
            progressText = (TextView) itemView.findViewById(R.id.tv_process);
        }
    }

    /**
     * The listener is checked at bind time, so one set after a row is bound takes effect for that
     * row only on its next bind. The position and the item's isDown flag are both read when the
     * tap happens.
     */
    protected void setupItemClick(MaterialViewHolder vh, final SimpleInf itemDataVo) {
        if (itemClickListener != null) {
            vh.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int pos = vh.getLayoutPosition();

                    if ((type == 7 || type == 6) && itemDataVo.isDown == 1) {
                        handleItemClick(v);
                    } else {
                        itemClickListener.onItemClick(vh.itemView, pos);

                    }

                }
            });
        }
    }

    /**
     * Expects v to be a row view tagged with its holder. The pro check can return early, then
     * baseUrl is set, then the action is chosen by the site info state or the holder's
     * downloadState.
     */
    private void handleItemClick(View v) {
        MaterialViewHolder holder = (MaterialViewHolder) v.getTag();
        holder1 = holder;
        if (holder == null || holder1.material == null) {
            return;
        }
        boolean isVip = ActivityUtils.isVip(context);
        //如果是专业版素材，提示购买专业版
        if (!isVip && holder1.material.getIs_pro() == 1
                && (holder1.downloadState == 0 || holder1.downloadState == 4)
                && VipGate.hasFeature(VipGate.getVCode(0), 8)) {
            int tempId = holder1.material.getId();
            int tempId1 = AppPrefs.getPreferenceIntOrDefault(context, "material_id", 0);
            if (tempId != tempId1) {
                //监听事件统计
                WindowHelper.reportEvent(context, "DOWNLOAD_THEME_CLICK_BUY_PRO");
                WindowHelper.reportEventWithValue(context,"SUB_PAGE_MATERIAL_CLICK", "Editor-fx");
                ProMaterialStore.showPurchase(context, "pro_materials", tempId);
                return;
            } else {
                AppPrefs.savePreferenceInt(context, "material_id", 0);
            }
        }
        if (type == 7) {//音效
            baseUrl = ConfigServer.getZoneUrl(false) + "/fxClient/downloadMaterial.htm?";
        } else if (type == 6) {//字幕
            baseUrl = ConfigServer.getZoneUrl(false) + "/subtitleClient/downloadMaterial.htm?";
        }

        if (VideoEditorApplication.getInstance().getSiteInfoTable().get(holder1.material.getId() + "") != null) {
            Logger.info("RecyclerViewHorizontalAdapter", "VideoEditorApplication.getInstance().getTaskList().get(holder1.item.getId()).state" + VideoEditorApplication.getInstance().getSiteInfoTable().get(holder1.material.getId() + "").state);
        }
        // A site info entry in state 6 resumes the existing task unless the holder shows 3, and
        // puts 1 in the progress map so the next bind draws progress.
        if (VideoEditorApplication.getInstance().getSiteInfoTable().get(holder1.material.getId() + "") != null && VideoEditorApplication.getInstance().getSiteInfoTable().get(holder1.material.getId() + "").state == 6 && holder1.downloadState != 3) {
            Logger.info("RecyclerViewHorizontalAdapter", "holder1.item.getId()" + holder1.material.getId());
            Logger.info("RecyclerViewHorizontalAdapter", "holder1.state" + holder1.downloadState);
            Logger.info("RecyclerViewHorizontalAdapter", "state == 6");
            if (NetworkUtil.isNetworkConnected(context)) {
                SiteInfoBean mBean = VideoEditorApplication.getInstance().getSiteInfoTable().get(holder1.material.getId() + "");
                VideoEditorApplication.getInstance().getDownloadProgressMap().put(mBean.materialID, 1);
                DownloadManager.resumeDownload(mBean, context);
                holder1.downloadState = 1;
                // The value from getProgress() is divided by ten with integer division before
                // display.
                holder1.progressText.setText(mBean.getProgress() / 10 + "%");
                holder1.downloadIcon.setVisibility(View.GONE);
                holder1.downloadCover.setVisibility(View.VISIBLE);
            } else {
                ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
            }
        } else {
            // State 0 shows 0% at once and queues a message with oldVerCode 0; the handler starts
            // the download.
            if (holder1.downloadState == 0) {
                if (NetworkUtil.isNetworkConnected(context)) {
                    if (holder1.material == null) {
                        return;
                    }
                    holder1.downloadIcon.setVisibility(View.GONE);
                    holder1.downloadCover.setVisibility(View.VISIBLE);
                    holder1.progressText.setVisibility(View.VISIBLE);
                    holder1.progressText.setText("0%");
                    int oldVerCode = 0;
                    Message msg = Message
                            .obtain();
                    msg.what = 1;
                    Bundle b = new Bundle();// 存放数据
                    b.putInt("oldVerCode",
                            oldVerCode);
                    msg.setData(b);
                    downloadHandler.sendMessage(msg);
                } else {
                    ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                }
            } else if (holder1.downloadState == 4) {
                if (NetworkUtil.isNetworkConnected(context)) {
                    if (holder1.material == null) {
                        return;
                    }
                    holder1.downloadIcon.setVisibility(View.GONE);
                    holder1.downloadCover.setVisibility(View.VISIBLE);
                    holder1.progressText.setVisibility(View.VISIBLE);
                    holder1.progressText.setText("0%");
                    int oldVerCode = 0;
                    Logger.info("RecyclerViewHorizontalAdapter", "holder1.item.getId()" + holder1.material.getId());
                    // State 4 reads the stored version from the database so the handler passes it
                    // as oldVerCode; with no record it stays 0.
                    SiteInfoBean bean = VideoEditorApplication.getInstance().getProjectManager().db.getSiteInfoByMaterialId(holder1.material.getId());
                    if (bean != null) {
                        oldVerCode = bean.materialVerCode;
                    }

                    Message msg = Message
                            .obtain();
                    msg.what = 1;
                    Bundle b = new Bundle();// 存放数据
                    b.putInt("oldVerCode",
                            oldVerCode);
                    msg.setData(b);
                    downloadHandler.sendMessage(msg);
                } else {
                    ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                }
            } else if (holder1.downloadState == 1) {
                // A tap during a download only redraws the strip.
                notifyDataSetChanged();
            } else if (holder1.downloadState == 5) {
                //继续下载时显示已下载的进度百分比

                if (NetworkUtil.isNetworkConnected(context)) {
                    // State 5 resumes only when a site info entry exists; otherwise nothing
                    // happens even with a network connection.
                    if (VideoEditorApplication.getInstance().getSiteInfoTable().get(holder1.material.getId() + "") != null) {
                        holder1.downloadState = 1;
                        SiteInfoBean mBean = VideoEditorApplication.getInstance().getSiteInfoTable().get(holder1.material.getId() + "");
                        holder1.progressText.setVisibility(View.VISIBLE);
                        holder1.progressText.setText(mBean.getProgress() / 10 + "%");
                        holder1.downloadIcon.setVisibility(View.VISIBLE);
                        holder1.downloadCover.setVisibility(View.GONE);
                        VideoEditorApplication.getInstance().getDownloadProgressMap().put(holder1.material.getId() + "", 1);
                        DownloadManager.resumeDownload(VideoEditorApplication.getInstance().getSiteInfoTable().get(holder1.material.getId() + ""), context);
                        notifyDataSetChanged();
                    }
                } else {
                    ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                }
            }
        }
    }



	public void setOnItemClickListener(MaterialItemClickListener mItemClickListener) {
		itemClickListener = mItemClickListener;
	}


	/**
	 * Does not redraw; the highlight shows on the next notify or list change.
	 */
	public void selectMaterialId(int id) {
		selectedPosition = -1;
		selectedMaterialId = id;
	}

	/** Marks the row of this material id; the next setList or notify shows it. */
	public void setSelectedId(int id) {
		selectMaterialId(id);
	}

	public void setSelectIndex(int position) {
		setSelectedPosition(position);
	}

	public void setList(List<SimpleInf> items) {
		setItems(items);
	}

	/**
	 * Clears any material-id selection and redraws every row.
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
        selectedMaterialId = -1;
        notifyDataSetChanged();
    }

    /**
     * handleItemClick sets this per type before sending the download message, and
     * startMaterialDownload puts it in front of the query.
     */
    private String baseUrl = "";
}
