/*
 * Adapter that fills a horizontal strip of material items (themes, filters and similar), one fifth
 * of the screen wide each, and in display mode 0 drives their download from a tap. getView binds
 * each row's icon, title, selection highlight and, for items flagged for download, a state read
 * from the application's shared download-progress map and site-info table. A tap on such an icon
 * reaches onClick, which applies the pro-purchase gate and then either resumes a task or posts
 * message 1 to the handler. The handler calls startDownload, which builds a SiteInfoBean and hands
 * it to DownloadManager. selectedHolder and zoneUrl are shared across these steps, so onClick must
 * run before the handler uses them.
 */
package app.editor.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.entity.SimpleInf;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;

import app.audiomix.FileManager;
import app.download.DownloadManager;
import app.permission.VipGate;
import util.FileUtil;
import app.util.ImageLoaderUtil;
import app.util.NetworkUtil;
import app.media.cache.ImageLoader;
import vip.ActivityUtils;
import billing.ProMaterialStore;

import java.io.File;
import java.util.List;

import org.dradelor.videoeditor.database.ConfigServer;
import android.widget.Toast;

/**
 * The adapter is its own click listener, and getView attaches it only to the icons of mode-0 rows
 * flagged for download.
 */
public class ThemeFilterAdapter extends BaseAdapter implements View.OnClickListener {
    private final Context context;

    /**
     * May be null, in which case getCount reports 0 and getItem returns null.
     */
    private List<SimpleInf> items;
    /**
     * Created only when the constructor is asked to load images from the server; while null, rows
     * with a local path show the placeholder drawable.
     */
    public ImageLoader imageLoader;

    /**
     * One instance is shared by every inflated row, so all items get the same fixed width and full
     * height.
     */
    private RelativeLayout.LayoutParams itemLayoutParams;
    /**
     * Index of the highlighted row; -1 matches no position. selectByPosition sets it and
     * selectById resets it.
     */
    private int selectedPosition = -1;
    /**
     * Item id to highlight; -1 is the "no selection" value here. selectById sets it and
     * selectByPosition resets it, so at most one of the two selectors is active at a time.
     */
    private int selectedId = -1;
    //点击生效
    private boolean selectionEnabled = true;

    /**
     * Holder of the most recently tapped icon. onClick sets it, and the handler reads it later to
     * start the download and update that row's state.
     */
    private ViewHolder selectedHolder;
    /**
     * Set on every icon tap before any download message is posted. startDownload uses it to build
     * the request URL only for material type 6.
     */
    private String zoneUrl = "";
    /**
     * When true, a selected row past position 1 also shows its edit icon. The change takes effect
     * on the next getView pass.
     */
    private boolean editable = false;
    // 0 特效配乐
    private int displayMode = 0;


    /**
     * displayMode 0 picks the music-theme layout and enables the download and lock UI. Any other
     * value uses the filter layout, and mode 2 additionally controls the marker on the first row.
     */
    public ThemeFilterAdapter(Context context, List<SimpleInf> items, boolean loadImageFromServer, int displayMode) {
        this.context = context;
        this.items = items;
        this.displayMode = displayMode;

        if (loadImageFromServer) {
            imageLoader = new ImageLoader(context);
        }

        // Item width is one fifth of the size returned for the screen, rounded. For example, 1080
        // / 5f = 216 pixels per item.
        int maxWidth = Math.round(VideoEditorApplication.getScreenSize(context, true) / 5f);
        itemLayoutParams = new RelativeLayout.LayoutParams(maxWidth, ViewGroup.LayoutParams.MATCH_PARENT);

        ImageLoaderUtil.buildDisplayOptions(R.drawable.ic_load_bg, true, true, true);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public SimpleInf getItem(int i) {
        if (items == null) {
            return null;
        } else {
            return items.get(i);
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Replaces the backing list and redraws immediately. The previous selection values are kept
     * and applied to the new list.
     */
    public void setItems(List<SimpleInf> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * 根据id选中
     *
     * @param id
     */
    public void selectById(int id) {
        selectedPosition = -1;
        selectedId = id;
        this.notifyDataSetChanged();
    }

    /**
     * 根据列表中素材位置选中
     *
     * @param position
     */
    public void selectByPosition(int position) {
        selectedPosition = position;
        selectedId = -1;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            if (displayMode == 0) {
                //特效配乐布局
                convertView = LayoutInflater.from(context).inflate(R.layout.conf_synmusic_theme_slidingview_item, null);
            } else {
                //滤镜特效布局
                convertView = LayoutInflater.from(context).inflate(R.layout.conf_filter_slidingview_item, null);
            }
            holder.image = (ImageView) convertView.findViewById(R.id.itemImage);
            holder.circleImage = (ImageView) convertView.findViewById(R.id.itemImage_circle);
            holder.editIcon = (ImageView) convertView.findViewById(R.id.itemImage_circle_edit);
            holder.markerImage = (ImageView) convertView.findViewById(R.id.iv_marker);
            holder.titleText = (TextView) convertView.findViewById(R.id.itemText);
            holder.downIcon = (ImageView) convertView.findViewById(R.id.itemDown);
            holder.proIcon = (ImageView) convertView.findViewById(R.id.itemPro);
            holder.lockIcon = (ImageView) convertView.findViewById(R.id.itemLock);
            holder.coverView = convertView.findViewById(R.id.view_down_cover);
            holder.progressText = (TextView) convertView.findViewById(R.id.tv_process);
            LinearLayout ln_editor_effect_item = (LinearLayout) convertView.findViewById(R.id.ln_editor_effect_item);
            ln_editor_effect_item.setLayoutParams(itemLayoutParams);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The holder is stored on the icon so onClick can recover the row's material and state
        // from the tapped view alone.
        holder.image.setTag(holder);

        SimpleInf item = getItem(position);

        holder.material = item.getMaterial();
        // Each tag joins a fixed prefix with the material id, so views of different materials
        // carry distinct tags. For example, material 42 gets "iv_down42".
        holder.downIcon.setTag("iv_down" + item.getMaterialId());
        holder.lockIcon.setTag("iv_lock" + item.getMaterialId());
        holder.coverView.setTag("view_down_cover" + item.getMaterialId());
        holder.progressText.setTag("tv_process" + item.getMaterialId());

        if (displayMode != 0) {
            if (displayMode == 2) {
                // In mode 2 the marker appears only on the first row, and only while the
                // multi-music preference check returns false. Mode 0 applies the same rule using
                // the theme-download preference.
                if (position == 0 && !AppPrefs.isNewMultiMusic(context)) {
                    holder.markerImage.setVisibility(View.VISIBLE);
                } else {
                    holder.markerImage.setVisibility(View.INVISIBLE);
                }
            }

        } else {
            holder.titleText.setTag(item);
            if (position == 0 && !AppPrefs.isNewThemeDownload(context)) {
                holder.markerImage.setVisibility(View.VISIBLE);
            } else {
                holder.markerImage.setVisibility(View.INVISIBLE);
            }
        }
        // Icon source priority is a bundled drawable resource, then an http URL, then a local icon
        // file. Anything else shows the load placeholder.
        if (item.drawable != 0) {
            holder.image.setImageResource(item.drawable);
        } else {
            if (item.path != null && item.path.startsWith("http://")) {
                VideoEditorApplication.getInstance().displayImage(item.path, holder.image, R.drawable.ic_load_bg);
            } else {
                if (imageLoader != null) {

                    // The file name is appended directly to item.path, so the path must already
                    // end with a separator. For example, "/themes/12/" gives
                    // "/themes/12/icon.png", with "/themes/12/_icon.png" tried next.
                    File fxIcon = new File(item.path + "icon.png");
                    if (!fxIcon.exists()) {
                        fxIcon = new File(item.path + "_icon.png");
                    }
                    if (fxIcon.exists()) {
                        imageLoader.displayImage(fxIcon.getAbsolutePath(), holder.image, "hsview");
                    } else {
                        holder.image.setImageResource(R.drawable.ic_load_bg);
                    }
                } else {
                    holder.image.setImageResource(R.drawable.ic_load_bg);
                }

            }
        }
        holder.titleText.setText(item.text);
        if (item.isPro == 1) {
            holder.proIcon.setVisibility(View.GONE);
        } else {
            holder.proIcon.setVisibility(View.GONE);
        }
        holder.proIcon.setTag(item.getMaterialId());
        holder.editIcon.setVisibility(View.GONE);

        // A row is highlighted when it matches either the selected position or the selected id.
        // Only one of these is set at a time, because each select method resets the other to -1.
        if (selectionEnabled && (selectedPosition == position || selectedId == item.id)) {
            // The edit icon stays hidden for the first two positions even when they are selected.
            if (position > 1 && editable) {
                holder.editIcon.setVisibility(View.VISIBLE);
            }
            holder.image.setSelected(true);
            holder.circleImage.setSelected(true);
            holder.titleText.setSelected(true);
        } else if (displayMode == 4 && selectionEnabled && selectedPosition == position && selectedId == item.id) {//视频的转场效果
            if (position > 1 && editable) {
                holder.editIcon.setVisibility(View.VISIBLE);
            }
            holder.image.setSelected(true);
            holder.circleImage.setSelected(true);
            holder.titleText.setSelected(true);
        } else {
            holder.image.setSelected(false);
            holder.circleImage.setSelected(false);
            holder.titleText.setSelected(false);
        }

        // Download handling applies only to mode-0 items flagged with isDown == 1. Its starting
        // values are the download icon, a visible cover and holder state 0, and the switch below
        // then overrides them from the shared progress map.
        if (displayMode == 0 && item.isDown == 1) {
            holder.downIcon.setVisibility(View.VISIBLE);
            holder.lockIcon.setVisibility(View.GONE);
            holder.coverView.setVisibility(View.VISIBLE);
            holder.state = 0;
            holder.image.setOnClickListener(this);


            int state = 0;

            // The progress map is keyed by the material id as a string. A missing entry leaves the
            // state at 0, which the switch shows as downloadable.
            if (VideoEditorApplication.getInstance().getDownloadProgressMap().get("" + item.getMaterialId()) != null) {
                state = VideoEditorApplication.getInstance().getDownloadProgressMap().get("" + item.getMaterialId());
                // A stored state of 3 for a local path is trusted only if config.json exists
                // there. Otherwise the database record and any state-3 site-info entry are
                // removed, and the row falls back to state 0 so it can be downloaded again.
                if (state == 3) {
                    if (!item.path.startsWith("http://")) {
                        if (!FileUtil.pathExists(item.path + "config.json")) {
                            VideoEditorApplication.getInstance().getProjectManager().downloadDao.deleteMaterial(item.getMaterialId());
                            SiteInfoBean tempDownInfo = VideoEditorApplication.getInstance().getSiteInfoTable().get("" + item.getMaterialId());
                            if (tempDownInfo != null && tempDownInfo.state == 3) {
                                VideoEditorApplication.getInstance().getSiteInfoTable().remove("" + item.getMaterialId());
                            }
                            state = 0;
                        }
                    }
                }
            }
            switch (state) {
                case 0:
                    holder.downIcon.setVisibility(View.VISIBLE);
                    holder.coverView.setVisibility(View.GONE);
                    holder.progressText.setVisibility(View.GONE);
                    holder.state = 0;
                    break;
                case 4:
                    holder.state = 4;
                    break;
                case 1:
                    // State 1 shows progress unless the site-info task for this material is in
                    // state 6. In that case the row shows the download icon again, which onClick
                    // treats as a request to resume.
                    if (VideoEditorApplication.getInstance().getSiteInfoTable().get("" + item.getMaterialId()) == null || VideoEditorApplication.getInstance().getSiteInfoTable().get("" + item.getMaterialId()).state != 6) {
                        holder.state = 1;
                        holder.progressText.setVisibility(View.VISIBLE);
                        holder.downIcon.setVisibility(View.GONE);
                        holder.coverView.setVisibility(View.VISIBLE);
                        SiteInfoBean tempDownInfo = VideoEditorApplication.getInstance().getSiteInfoTable().get("" + item.getMaterialId());
                        if (tempDownInfo != null) {
                            long downloadSize;
                            // The partial file's current length is preferred over the stored
                            // downloadLength, so progress stays current while bytes are being
                            // written.
                            File file = new File(tempDownInfo.sFilePath + File.separator + tempDownInfo.sFileName);
                            if (!file.exists()) {
                                downloadSize = tempDownInfo.downloadLength;
                            } else {
                                downloadSize = file.length();
                            }
                            // Progress is kept to whole percent. For example, 512 of 1024 bytes
                            // gives floor(0.5 * 1000) = 500, and integer division by 10 gives
                            // "50%".
                            int progress = (int) (Math.floor((float) downloadSize / tempDownInfo.fileSize * 1000)) / 10;
                            holder.progressText.setText(progress + "%");
                        } else {
                            holder.progressText.setText("0%");
                        }
                    } else {
                        Logger.info("SlidingThemeFilterTransAdapter", "taskList state=6");
                        holder.downIcon.setVisibility(View.VISIBLE);
                        holder.coverView.setVisibility(View.GONE);
                        holder.progressText.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    Logger.info("SlidingThemeFilterTransAdapter", "case1   View.GONE holder.state = 2  itemposition为" + position);
                    holder.state = 2;
                    //is Downloading
                    holder.downIcon.setVisibility(View.GONE);
                    holder.coverView.setVisibility(View.VISIBLE);
                    holder.progressText.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    holder.state = 3;
                    holder.downIcon.setVisibility(View.GONE);
                    holder.coverView.setVisibility(View.GONE);
                    holder.progressText.setVisibility(View.GONE);
                    // State 3 clears isDown on the bound item and on the list entry and removes
                    // the click listener. Later binds then take the plain branch with no download
                    // UI.
                    item.isDown = 0;
                    items.get(position).isDown = 0;
                    holder.image.setOnClickListener(null);
                    break;
                case 5:
                    holder.state = 5;
                    holder.downIcon.setVisibility(View.VISIBLE);
                    holder.coverView.setVisibility(View.GONE);
                    holder.progressText.setVisibility(View.GONE);
                    break;

                // Unlisted states are stored on the holder as 3. Unlike case 3, they keep the
                // download icon, leave isDown set and keep the click listener.
                default:
                    Logger.info("SlidingThemeFilterTransAdapter", "default  View.GONE    holder.state = 3    itemposition为" + position);
                    holder.state = 3;
                    holder.downIcon.setVisibility(View.VISIBLE);
                    holder.coverView.setVisibility(View.GONE);
                    holder.progressText.setVisibility(View.GONE);
                    break;
            }
        } else if (displayMode == 0 && item.isLock == 1) {
            holder.image.setOnClickListener(null);
            holder.coverView.setVisibility(View.GONE);
            holder.downIcon.setVisibility(View.GONE);
            holder.lockIcon.setVisibility(View.VISIBLE);
            holder.progressText.setVisibility(View.GONE);
        } else {
            holder.image.setOnClickListener(null);
            holder.downIcon.setVisibility(View.GONE);
            holder.lockIcon.setVisibility(View.GONE);
            holder.coverView.setVisibility(View.GONE);
            holder.progressText.setVisibility(View.GONE);
        }
        return convertView;
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.itemImage) {
            selectedHolder = (ViewHolder) view.getTag();
            if (selectedHolder == null || selectedHolder.material == null) {
                return;
            }
            int mid = selectedHolder.material.getId();
            // The purchase screen can appear only for pro materials in state 0 or 4, and only when
            // ActivityUtils says purchase should be shown and the VIP check on code 0 with flag 8
            // passes.
            if (selectedHolder.material.getIs_pro() == 1
                    && (selectedHolder.state == 0 || selectedHolder.state == 4)
                    && ActivityUtils.shouldShowPurchase(context)) {

                if (VipGate.hasFeature(VipGate.getVCode(0), 8)) {

                    // A saved material_id equal to this material acts as a one-time pass. It is
                    // reset to 0 and the download continues; any other value opens the purchase
                    // screen and stops here.
                    if (AppPrefs.getPreferenceIntOrDefault(context, "material_id", 0) != mid) {
                        ProMaterialStore.showPurchase(context, "pro_materials", mid);
                        return;
                    } else {
                        AppPrefs.savePreferenceInt(context, "material_id", 0);
                    }
                }
            }

            // Set before either branch, so startDownload, run later by the handler, sees the URL
            // current at the time of this tap.
            zoneUrl = ConfigServer.getZoneUrl(false) + "/themeClient/downloadMaterial.htm?";

            if (VideoEditorApplication.getInstance().getSiteInfoTable().get("" + selectedHolder.material.getId()) != null) {
                Logger.info("SlidingThemeFilterTransAdapter", "VideoEditorApplication.getInstance().getTaskList().get(holder1.item.getId()).state" + VideoEditorApplication.getInstance().getSiteInfoTable().get("" + selectedHolder.material.getId()).state);
            }
            // A site-info task in state 6, on a row not in holder state 3, is resumed directly
            // instead of being started again.
            if (VideoEditorApplication.getInstance().getSiteInfoTable().get("" + selectedHolder.material.getId()) != null && VideoEditorApplication.getInstance().getSiteInfoTable().get("" + selectedHolder.material.getId()).state == 6 && selectedHolder.state != 3) {
                Logger.info("SlidingThemeFilterTransAdapter", "holder1.item.getId()" + selectedHolder.material.getId());
                Logger.info("SlidingThemeFilterTransAdapter", "holder1.state" + selectedHolder.state);
                Logger.info("SlidingThemeFilterTransAdapter", "state == 6");
                boolean networkActive = NetworkUtil.isNetworkAvailable(context);
                if (networkActive) {
                    SiteInfoBean downItem = VideoEditorApplication.getInstance().getSiteInfoTable().get("" + selectedHolder.material.getId());
                    // Setting the map entry to 1 makes later getView passes draw this row with the
                    // progress layout.
                    VideoEditorApplication.getInstance().getDownloadProgressMap().put(downItem.materialID, 1);
                    DownloadManager.resumeDownload(downItem, context);
                    selectedHolder.state = 1;
                    // getProgress is divided by 10 for display, so a value of 455 shows as "45%".
                    selectedHolder.progressText.setText(downItem.getProgress() / 10 + "%");
                    selectedHolder.downIcon.setVisibility(View.GONE);
                    selectedHolder.coverView.setVisibility(View.VISIBLE);

                } else {
                    ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                }


            } else {
                boolean networkActive;
                Message msg;
                // With no paused task to resume, the action depends on the holder state that
                // getView last assigned to this row.
                switch (selectedHolder.state) {
                    // State 0 starts a fresh download. The view is switched to 0% at once, and the
                    // handler is sent oldVerCode 0.
                    case 0:
                        networkActive = NetworkUtil.isNetworkAvailable(context);
                        if (networkActive) {
                            if (selectedHolder.material != null) {
                                selectedHolder.downIcon.setVisibility(View.GONE);
                                selectedHolder.coverView.setVisibility(View.VISIBLE);
                                selectedHolder.progressText.setVisibility(View.VISIBLE);
                                selectedHolder.progressText.setText("0%");
                                msg = Message.obtain();
                                msg.what = 1;
                                Bundle b = new Bundle();
                                b.putInt("oldVerCode", 0);
                                msg.setData(b);
                                handler.sendMessage(msg);
                            }
                        } else {
                            ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                        }
                        break;
                    // State 4 downloads again with the version code stored for this material, or 0
                    // if no record exists. startDownload also marks this case with "supdate".
                    case 4:
                        networkActive = NetworkUtil.isNetworkAvailable(context);
                        if (networkActive) {
                            if (selectedHolder.material != null) {
                                selectedHolder.downIcon.setVisibility(View.GONE);
                                selectedHolder.coverView.setVisibility(View.VISIBLE);
                                selectedHolder.progressText.setVisibility(View.VISIBLE);
                                selectedHolder.progressText.setText("0%");
                                Logger.info("SlidingThemeFilterTransAdapter", "holder1.item.getId()" + selectedHolder.material.getId());
                                SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().getProjectManager().downloadDao.getSiteInfoByMaterialId(selectedHolder.material.getId());
                                int materialVerCode = 0;
                                if (siteInfoBean != null) {
                                    materialVerCode = siteInfoBean.materialVerCode;
                                }
                                msg = Message.obtain();
                                msg.what = 1;
                                Bundle b = new Bundle();
                                b.putInt("oldVerCode", materialVerCode);
                                msg.setData(b);
                                handler.sendMessage(msg);
                            }
                        } else {
                            ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                        }
                        break;
                    // State 1 only triggers a redraw so the row picks up the latest progress.
                    case 1:
                        notifyDataSetChanged();
                        break;
                    // State 5 resumes the existing site-info task if there is one; without a task
                    // the tap does nothing. The progress map is set to 1 before resuming so the
                    // redraw shows progress.
                    case 5:
                        networkActive = NetworkUtil.isNetworkAvailable(context);
                        if (networkActive) {

                            if (VideoEditorApplication.getInstance().getSiteInfoTable().get("" + selectedHolder.material.getId()) != null) {
                                selectedHolder.state = 1;
                                SiteInfoBean downItem = VideoEditorApplication.getInstance().getSiteInfoTable().get("" + selectedHolder.material.getId());
                                selectedHolder.progressText.setVisibility(View.VISIBLE);
                                selectedHolder.progressText.setText(downItem.getProgress() / 10 + "%");
                                selectedHolder.downIcon.setVisibility(View.GONE);
                                selectedHolder.coverView.setVisibility(View.VISIBLE);
                                VideoEditorApplication.getInstance().getDownloadProgressMap().put("" + selectedHolder.material.getId(), 1);
                                DownloadManager.resumeDownload(VideoEditorApplication.getInstance().getSiteInfoTable().get("" + selectedHolder.material.getId()), context);
                                notifyDataSetChanged();
                            }


                        } else {
                            ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                        }
                        break;

                    default:
                        break;
                }
            }

        }
    }

    /**
     * Runs on the thread whose looper the handler is bound to. Message 1 carries oldVerCode in its
     * bundle and uses whatever row selectedHolder points to when it is handled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (selectedHolder != null && selectedHolder.material != null && msg.getData() != null) {
                        Logger.info("SlidingThemeFilterTransAdapter", "holder1.state" + selectedHolder.state);
                        // The holder moves to state 1 only when DownloadManager reports error code
                        // "0". The list is redrawn in either case.
                        if (startDownload(selectedHolder.material, selectedHolder.material.getMaterial_name(),
                                selectedHolder.state, msg.getData().getInt("oldVerCode", 0)))
                            selectedHolder.state = 1;
                        notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    };


    //下载任务
    private boolean startDownload(Material material, String downName, int state, int oldVerCode) {
        String downUrl = "";
        // For material types 5 and 14, the zip that includes music is used unless the linked music
        // is already stored with a non-empty path. A linked record without a path is deleted
        // first, so music is downloaded again.
        if (material.getMaterial_type() == 5 || material.getMaterial_type() == 14) {
            Boolean autoshare = true;
            if (material.music_id > 0) {
                SiteInfoBean musicSite = VideoEditorApplication.getInstance().getProjectManager().downloadDao.getSiteInfoByMaterialId(material.music_id);
                if (musicSite != null) {
                    if (TextUtils.isEmpty(musicSite.getMusicPath())) {
                        VideoEditorApplication.getInstance().getProjectManager().downloadDao.deleteMaterial(material.music_id);
                    } else {
                        autoshare = false;
                    }
                }
            }
            if (autoshare) {
                downUrl = material.getDown_zip_music_url();
            } else {
                downUrl = material.getDown_zip_url();
            }

        } else {
            // Type 6 builds the URL from zoneUrl. For example, id 9 with version 3 and no stored
            // music yields
            // "...downloadMaterial.htm?materialId=9&verCode=0&newVerCode=3&isMusic=1".
            if (material.getMaterial_type() == 6) {
                Boolean autoshare = true;
                if (material.music_id > 0) {
                    SiteInfoBean musicSite = VideoEditorApplication.getInstance().getProjectManager().downloadDao.getSiteInfoByMaterialId(material.music_id);
                    if (musicSite != null) {
                        if (TextUtils.isEmpty(musicSite.getMusicPath())) {
                            VideoEditorApplication.getInstance().getProjectManager().downloadDao.deleteMaterial(material.music_id);
                        } else {
                            autoshare = false;
                        }
                    }
                }
                if (autoshare) {
                    downUrl = zoneUrl + "materialId=" + material.getId() + "&verCode=" + 0 + "&newVerCode=" + material.getVer_code() + "&isMusic=1";
                } else {
                    downUrl = zoneUrl + "materialId=" + material.getId() + "&verCode=" + 0 + "&newVerCode=" + material.getVer_code() + "&isMusic=0";
                }
            } else {
                downUrl = material.getDown_zip_url();
            }
        }

        String id = material.getId() + "";
        double amount = material.getPrice();
        String filePath = FileManager.getThemeNewDir();
        String midPic = material.getMaterial_icon();
        // The order number is the material id as text.
        String orderNo = id;
        int music_id = material.music_id;
        int fxThemeId = material.getId();
        String downMusicPath = "";
        int materialType = material.getMaterial_type();
        int verCode = material.getVer_code();
        String p = material.getMaterial_paper();
        String resName = material.getMaterial_name();
        String description = material.getMaterial_detail();
        String pubTime = material.getPub_time();
        int isnew = material.getIs_new();
        String material_pic = material.getMaterial_pic();
        int sortid = material.getMaterial_sort();
        int fileSize = material.getFile_size();
        String downloadUpdate = "";
        // Only state 4 marks the record with "supdate". Every other state sends an empty marker.
        if (state == 4) {
            downloadUpdate = "supdate";
        }
        String downMusicUrl = "";
        String timeStamp = material.getMusic_timeStamp();
        // The material's item list is serialized to JSON text and stored in the download record.
        String itemListString = new Gson().toJson(material.getItemlist());
        Logger.info("SlidingThemeFilterTransAdapter", "itemList为" + itemListString);
        if (itemListString != null && itemListString.trim().length() > 0) {
            SiteInfoBean item = new SiteInfoBean(0, "", downUrl, filePath, orderNo, 0, resName, midPic, fxThemeId + "", music_id, materialType, oldVerCode,
                    verCode, amount, p, downMusicPath, description, pubTime, isnew, material_pic, sortid, timeStamp, itemListString, fileSize, state, downMusicPath, downMusicUrl, 1, null, null, null, downloadUpdate);
            // Element 1 of the returned array is read as the error code, and only the text "0"
            // counts as success.
            String[] tmpReStrings = DownloadManager.startDownload(item, context);
            String errorCode = tmpReStrings[1];
            if (errorCode != null && "0".equals(errorCode)) {
                return true;
            }
        } else {
            ToastUtil.showResTextWithGravity(R.string.download_fail_try_again, -1, Toast.LENGTH_SHORT);
        }
        return false;
    }

    /**
     * One per inflated row, kept in the row view's tag. It also carries the row's download state
     * and material, which onClick and the handler read and update.
     */
    public class ViewHolder {
        public ImageView image;
        public ImageView circleImage;
        public ImageView editIcon;
        public ImageView markerImage;
        public TextView titleText;
        public ImageView downIcon;
        public ImageView proIcon;
        public ImageView lockIcon;
        public View coverView;
        public TextView progressText;
        /**
         * Set by getView from the shared progress map and changed to 1 by onClick or the handler
         * when a download starts or resumes.
         */
        public int state = 0;
        /**
         * The material bound to this row, set on every getView call. onClick and the handler
         * return early when it is null.
         */
        public Material material;
    }

}
