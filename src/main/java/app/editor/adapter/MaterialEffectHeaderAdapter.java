/*
 * Binds a horizontal list of downloadable Material items, showing each item's name, cover, one
 * badge and a download state. Taps on a row's buttons become preview, purchase, download, pause or
 * resume actions. Each bind reads the item's numeric state from the application's download
 * progress map, keyed by the item id as a string, and reads its SiteInfoBean from siteInfoTable.
 * The chosen state is cached in holder.state, and onClick picks its action from that cached value.
 * A new download goes from a worker thread to the handler, which calls downloadMaterial and then
 * DownloadManager.startDownload.
 */
package app.editor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.ThemeVideoPriviewDialogActivity;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.view.ProgressPieView;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import app.audiomix.FileManager;
import app.database.EffectStore;
import app.download.DownloadManager;
import app.permission.VipGate;
import app.util.ImageLoaderUtil;
import app.util.NetworkUtil;
import vip.ActivityUtils;
import billing.ProMaterialStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

public class MaterialEffectHeaderAdapter extends RecyclerView.Adapter<MaterialEffectHeaderAdapter.MaterialViewHolder> implements android.view.View.OnClickListener {

    /**
     * Used for network, preference and download calls. The preview tap casts it to Activity to
     * start the preview screen.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * Holds Material objects only, since onBindViewHolder casts every entry to Material. Entries
     * are appended by addMaterials and removed only by clear.
     */
    private ArrayList<Object> items;
    /**
     * Holder of the most recently tapped preview or download button. Each such click overwrites
     * it.
     */
    private MaterialViewHolder selectedHolder;
    /**
     * Receives markMaterialSeen whenever a tap clears an item's new badge.
     */
    private EffectStore listener;

    /**
     * The inflater falls back from the given one to the context's, and then to the application
     * instance's, so a null inflater argument is allowed.
     */
    public MaterialEffectHeaderAdapter(LayoutInflater layoutInflater, Context context, EffectStore listener) {
        this.context = context;
        if (layoutInflater != null) {
            this.inflater = layoutInflater;
        } else if (context != null) {
            this.inflater = LayoutInflater.from(context);
        } else {
            this.inflater = LayoutInflater.from(VideoEditorApplication.getInstance());
        }
        this.items = new ArrayList<Object>();
        ImageLoaderUtil.buildDisplayOptions(R.drawable.ic_load_bg, true, true, true);
        this.listener = listener;
    }

    public void clear() {
        items.clear();
    }

    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public MaterialEffectHeaderAdapter.MaterialViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating with the parent but without attaching lets RecyclerView attach the row itself
        // while keeping the parent's layout params.
        View view = this.inflater.inflate(R.layout.material_theme_horizontal_listview_item, viewGroup, false);
        MaterialEffectHeaderAdapter.MaterialViewHolder holder = new MaterialEffectHeaderAdapter.MaterialViewHolder(view);
        view.setTag(holder);
        return holder;
    }

    /**
     * Besides the views, the holder carries the bound item, its icon URL and state. The state is
     * set at bind time and changed by clicks and by the handler.
     */
    public class MaterialViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout previewLayout;
        public ImageView coverView;
        public TextView nameView;
        public Button downloadButton;
        public ImageView downloadStateView;
        public Button previewButton;
        public ImageView newTagView;
        public String iconUrl;
        public ProgressPieView progressView;
        public Material item;
        /**
         * Reset to 0 on every bind before the switch chooses the real value.
         */
        public int state = 0;

        public MaterialViewHolder(View view) {
            super(view);
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.ll_material_theme_fx_sticker_item);
            RelativeLayout materialLayout = (RelativeLayout) view.findViewById(R.id.rl_material_material_item);
            previewLayout = (FrameLayout) view.findViewById(R.id.fl_preview_material_item);
            coverView = (ImageView) view.findViewById(R.id.iv_cover_material_item);
            nameView = (TextView) view.findViewById(R.id.tv_name_material_item);
            downloadButton = (Button) view.findViewById(R.id.btn_download_material_item);
            downloadStateView = (ImageView) view.findViewById(R.id.iv_download_state_material_item);
            TextView btn_fb_install = (TextView) view.findViewById(R.id.btn_fb_install);
            newTagView = (ImageView) view.findViewById(R.id.iv_new_material_item);
            progressView = (ProgressPieView) view.findViewById(R.id.progressPieView_material_item);
            // The pie draws only its progress and no image.
            progressView.setShowImage(false);
            previewButton = (Button) view.findViewById(R.id.btn_preview_material_item);
        }
    }

    /**
     * A null item leaves the row's views as the previous bind left them, but click listeners are
     * still bound.
     */
    @Override
    public void onBindViewHolder(final MaterialEffectHeaderAdapter.MaterialViewHolder holder, int i) {
        holder.itemView.setTag(holder);
        final Material mt = (Material) getItem(i);
        if (mt != null) {
            holder.nameView.setText(mt.getMaterial_name());
            holder.iconUrl = mt.getMaterial_icon();

            // Badges follow priority pro, free, hot, new, and only one shows. The pro badge needs
            // both the VipGate feature check and is_pro 1, so a pro item that is also free shows
            // the free badge when the check fails.
            if (VipGate.hasFeature(VipGate.getVCode(0), 8) && mt.getIs_pro() == 1) {
                holder.newTagView.setImageResource(R.drawable.bg_store_pro);
                holder.newTagView.setVisibility(View.VISIBLE);
            } else if (mt.getIs_free() == 1) {
                holder.newTagView.setImageResource(R.drawable.bg_store_freetip);
                holder.newTagView.setVisibility(View.VISIBLE);
            } else if (mt.getIs_hot() == 1) {
                holder.newTagView.setImageResource(R.drawable.bg_store_hottip);
                holder.newTagView.setVisibility(View.VISIBLE);
            } else if (mt.getIs_new() == 1) {
                holder.newTagView.setImageResource(R.drawable.bg_store_newtip);
                holder.newTagView.setVisibility(View.VISIBLE);
            } else {
                holder.newTagView.setVisibility(View.GONE);
            }

            VideoEditorApplication.getInstance().displayImage(holder.iconUrl, holder.coverView, R.drawable.ic_load_bg);
            holder.state = 0;
            int downloadState = 0;
            // The map key is the id as a string, for example id 42 gives "42". A missing entry
            // leaves downloadState at 0, so the row shows the plain download icon.
            if (VideoEditorApplication.getInstance().getDownloadProgressMap().get(mt.getId() + "") != null) {
                downloadState = VideoEditorApplication.getInstance().getDownloadProgressMap().get(mt.getId() + "");
                Logger.error("MaterialEffectHeaderAdapter", "not null   getMaterial_name" + mt.getMaterial_name() + ";   material_id" + mt.getId() + ";  i" + downloadState);
            } else {
                Logger.error("MaterialEffectHeaderAdapter", "null   getMaterial_name" + mt.getMaterial_name() + ";   material_id" + mt.getId() + ";  i" + downloadState);
            }
            switch (downloadState) {
                case 0://未下载
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.downloadStateView.setVisibility(View.VISIBLE);
                    holder.downloadStateView.setImageResource(R.drawable.ic_store_download);
                    holder.progressView.setVisibility(View.GONE);
                    holder.state = 0;
                    break;
                case 1://正在下载
                    // State 1 splits on siteInfoTable. An entry whose state is 6 shows the pause
                    // icon with the pie hidden and leaves holder.state at 0. Any other entry, or
                    // no entry, shows the pie with holder.state 1.
                    if (VideoEditorApplication.getInstance().siteInfoTable.get(mt.getId() + "") != null) {
                        if (VideoEditorApplication.getInstance().siteInfoTable.get(mt.getId() + "").state == 6) {
                            Logger.error("MaterialEffectHeaderAdapter", "taskList state=6");
                            holder.downloadButton.setVisibility(View.VISIBLE);
                            holder.downloadStateView.setVisibility(View.VISIBLE);
                            holder.progressView.setVisibility(View.GONE);
                            holder.downloadStateView.setImageResource(R.drawable.ic_store_pause);
                        } else {
                            holder.downloadButton.setVisibility(View.VISIBLE);
                            holder.downloadStateView.setVisibility(View.GONE);
                            holder.state = 1;
                            holder.progressView.setVisibility(View.VISIBLE);
                            SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().siteInfoTable.get(mt.getId() + "");
                            if (siteInfoBean != null) {
                                // A zero fileSize would make the ratio meaningless, so progress is
                                // forced to 0 in that case.
                                if (siteInfoBean.fileSize != 0) {
                                    // The partial file's length on disk is preferred, and the
                                    // bean's stored downloadLength is used only when the file does
                                    // not exist.
                                    File f = new File(siteInfoBean.sFilePath + File.separator + siteInfoBean.sFileName);
                                    long downloadLength = 0;
                                    if (f.exists()) {
                                        downloadLength = f.length();
                                    } else {
                                        downloadLength = siteInfoBean.downloadLength;
                                    }
                                    // Progress is a whole percent rounded down. For example, 512
                                    // of 1024 bytes gives p 0.5, floor(500) is 500, and 500/10 is
                                    // 50. For 1 of 3 bytes, floor(333.3) is 333, and integer
                                    // division gives 33.
                                    float p = (float) downloadLength / (float) siteInfoBean.fileSize;
                                    int progress = (int) (Math
                                            .floor((p * 1000))) / 10;
                                    holder.progressView.setProgress(progress);
                                } else {
                                    holder.progressView.setProgress(0);
                                }
                            } else {
                                holder.progressView.setProgress(0);
                            }
                        }
                    } else {
                        // Same pie logic as above for an item with no table entry. The lookup here
                        // normally finds nothing, so the pie shows 0.
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.downloadStateView.setVisibility(View.GONE);
                        holder.state = 1;
                        holder.progressView.setVisibility(View.VISIBLE);
                        SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().siteInfoTable.get(mt.getId() + "");
                        if (siteInfoBean != null) {
                            if (siteInfoBean.fileSize != 0) {
                                File f = new File(siteInfoBean.sFilePath + File.separator + siteInfoBean.sFileName);
                                long downloadLength = 0;
                                if (f.exists()) {
                                    downloadLength = f.length();
                                } else {
                                    downloadLength = siteInfoBean.downloadLength;
                                }
                                float p = (float) downloadLength / (float) siteInfoBean.fileSize;
                                int progress = (int) (Math
                                        .floor((p * 1000))) / 10;
                                holder.progressView.setProgress(progress);
                            } else {
                                holder.progressView.setProgress(0);
                            }
                        } else {
                            holder.progressView.setProgress(0);
                        }
                    }
                    break;
                // Finished: the finish icon shows and the download button is hidden, so the row
                // takes no download taps.
                case 2://下载完成
                    holder.state = 2;
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.downloadStateView.setVisibility(View.VISIBLE);
                    holder.downloadStateView.setImageResource(R.drawable.ic_store_finish);

                    holder.progressView.setVisibility(View.GONE);
                    break;
                // State 3 looks the same as 2 but stays distinct in holder.state. onClick has no
                // branch for 3 and skips the state-6 resume when holder.state is 3.
                case 3:
                    holder.state = 3;
                    holder.downloadStateView.setVisibility(View.VISIBLE);
                    holder.downloadStateView.setImageResource(R.drawable.ic_store_finish);
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.progressView.setVisibility(View.GONE);
                    break;
                // State 4 looks like state 0. A tap, however, re-downloads with the stored version
                // code, and downloadMaterial adds the supdate marker.
                case 4:
                    holder.state = 4;
                    holder.progressView.setVisibility(View.GONE);
                    holder.downloadStateView.setVisibility(View.VISIBLE);
                    holder.downloadStateView.setImageResource(R.drawable.ic_store_download);
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    break;
                // Paused: the pause icon shows, and a tap on the button resumes when a table entry
                // exists.
                case 5:
                    holder.downloadStateView.setVisibility(View.VISIBLE);
                    holder.downloadStateView.setImageResource(R.drawable.ic_store_pause);
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.state = 5;
                    holder.progressView.setVisibility(View.GONE);
                    break;
                // Any other value, negatives included, is displayed and cached as state 3.
                default:
                    holder.progressView.setVisibility(View.GONE);
                    holder.state = 3;
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.downloadStateView.setVisibility(View.VISIBLE);
                    holder.downloadStateView.setImageResource(R.drawable.ic_store_finish);
                    break;
            }
            // The cover, download and preview views get the holder as their tag so onClick can
            // recover the row. The state icon, badge and pie get a text prefix plus the id
            // instead, for example "play42".
            holder.item = mt;
            holder.coverView.setTag(holder);
            holder.downloadButton.setTag(holder);
            holder.previewButton.setTag(holder);
            holder.downloadStateView.setTag("play" + mt.getId());
            holder.newTagView.setTag("new_material" + mt.getId());
            holder.progressView.setTag("process" + mt.getId());

        }
        // The adapter itself listens on the download button, state icon and preview button of
        // every row. The cover view carries a holder tag but gets no listener.
        bindClickListeners(holder);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Queues one download and returns true only when startDownload returns "0" in its second slot.
     * State 4 adds the "supdate" marker as the last argument, while every other state passes an
     * empty string.
     */
    private boolean downloadMaterial(Material m, String MaterialName, int state, int oldVerCode) {
        // Copies the item's fields into locals for the SiteInfoBean below, with files saved under
        // FileManager's material path.
        String currDownloadUrl = m.getDown_zip_url();
        String currFileSavePath = FileManager.getMaterialPath();

        String currMaterialID = m.getId() + "";
        String currMaterialName = m.getMaterial_name();
        String currMaterialIcon = m.getMaterial_icon();
        // The material id is also the value passed as the server version code string.
        int currServerVerCode = m.getId();
        int currMaterialType = m.getMaterial_type();
        int currMaxVerCode = m.getVer_code();
        int currFileSize = m.getFile_size();
        double price = m.getPrice();
        String hPreview = m.getMaterial_paper();
        String currMaterialIntro = m.getMaterial_detail();
        String pubTime = m.getPub_time();
        int isNew = m.getIs_new();
        String pickPath = m.getMaterial_pic();
        int sort = m.getMaterial_sort();
        String musicTimeStamp = m.getMusic_timeStamp();
        Gson gson = new Gson();
        // Gson writes a null item list as the text "null", so the blank check below only rejects
        // an empty serialization. A rejected list shows the retry toast and returns false without
        // queuing anything.
        String itemList = gson.toJson(m.getItemlist());
        Logger.info("MaterialEffectHeaderAdapter", "itemList为" + itemList);
        if (itemList == null || itemList.trim().length() <= 0) {
            ToastUtil.showResTextWithGravity(R.string.download_fail_try_again, -1, Toast.LENGTH_SHORT);
            return false;
        }
        SiteInfoBean siteInfoBean = new SiteInfoBean(0, "", currDownloadUrl, currFileSavePath, currMaterialID, 0, currMaterialName, currMaterialIcon, currServerVerCode + "", m.getMusic_id(), currMaterialType, oldVerCode,
                currMaxVerCode, price, hPreview, "", currMaterialIntro, pubTime, isNew, pickPath, sort, musicTimeStamp, itemList, currFileSize, state, "", "", 1, null, null, null, state == 4 ? "supdate" : "");

        // A null second slot or any value other than "0" counts as failure. The handler then
        // leaves the row unchanged.
        String[] state_text = DownloadManager.startDownload(siteInfoBean, context);
        if (state_text[1] == null || !"0".equals(state_text[1]))
            return false;
        else return true;
    }


    /**
     * Appends rather than replaces, and ignores null or empty lists. With refresh false, the
     * caller must notify the adapter afterwards for the new rows to appear.
     */
    public void addMaterials(ArrayList<Material> materialLst, final boolean refresh) {
        if (materialLst != null && materialLst.size() > 0) {
            items.addAll(materialLst);
            Logger.info("MaterialEffectHeaderAdapter", "setList() materialLst.size()" + items.size());
            if (refresh) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that creates the adapter. The worker threads in onClick post here, so views are updated on
     * that thread rather than the worker.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Only message 1 is handled. It reads oldVerCode from the bundle (default 0), starts
            // the download, and on success switches the row to state 1 with an empty pie.
            if (msg.what == 1) {
                Logger.info("MaterialEffectHeaderAdapter", "msg.getData().getIntoldVerCode" + msg.getData().getInt("oldVerCode", 0));
                //开始下载
                // The holder of the tapped row travels in msg.obj, so a tap on another row in
                // between does not redirect the download.
                MaterialViewHolder holder = (MaterialViewHolder) msg.obj;
                Logger.info("MaterialEffectHeaderAdapter", "holder1.state" + holder.state);
                // holder.state is read when the message is handled and decides inside
                // downloadMaterial whether the supdate marker is added.
                boolean isSuccess = downloadMaterial(holder.item, holder.item.getMaterial_name(), holder.state, msg.getData().getInt("oldVerCode", 0));
                if (isSuccess) {
                    holder.state = 1;
                    holder.downloadStateView.setVisibility(View.GONE);
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.progressView.setProgress(0);
                }
            }
        }
    };

    protected void bindClickListeners(MaterialEffectHeaderAdapter.MaterialViewHolder holder) {
        holder.downloadButton.setOnClickListener(this);
        holder.downloadStateView.setOnClickListener(this);
        holder.previewButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dispatch uses the id of the tapped view. The holder, or the text tag, then identifies
        // the row.
        final int tag = view.getId();
        switch (tag) {
            case R.id.iv_download_state_material_item:
                // Parses the id after the four-character "play" prefix of the tag. A tag of any
                // other form throws NumberFormatException.
                Integer.parseInt(((String) view.getTag()).substring(4));
                break;
            case R.id.btn_preview_material_item:
                // 获取对应的素材预览
                selectedHolder = (MaterialEffectHeaderAdapter.MaterialViewHolder) view.getTag();
                // A preview tap first clears a new badge, then opens the preview screen for the
                // item with request code 8.
                final Material previewMaterial = selectedHolder.item;
                if (previewMaterial == null) {
                    return;
                }
                // Clears only when the badge is visible and is_new is 1, so a visible pro, free or
                // hot badge stays. The item is marked seen through the listener and locally.
                if (selectedHolder.newTagView.getVisibility() == View.VISIBLE && selectedHolder.item.getIs_new() == 1) {
                    selectedHolder.newTagView.setVisibility(View.GONE);
                    listener.markMaterialSeen(selectedHolder.item);
                    selectedHolder.item.setIs_new(0);
                }
                if (selectedHolder.item != null) {
                    Intent intent = new Intent(context, ThemeVideoPriviewDialogActivity.class);
                    intent.putExtra("material", previewMaterial);
                    ((Activity) context).startActivityForResult(intent, 8);
                }
                break;
            case R.id.btn_download_material_item:
                selectedHolder = (MaterialEffectHeaderAdapter.MaterialViewHolder) view.getTag();
                // An item counts as pro only while its row is in state 0 or 4. Pausing, resuming
                // or tapping a finished pro item never reaches the purchase check.
                boolean isPro_fx_sticker = false;
                if (selectedHolder.item.getIs_pro() == 1) {
                    if (selectedHolder.state == 0 || selectedHolder.state == 4) {
                        isPro_fx_sticker = true;
                    } else {
                        isPro_fx_sticker = false;
                    }
                }
                int materialID = selectedHolder.item.getId();
                // Non-VIP users with the feature check on get the purchase screen, and the switch
                // ends before any badge or download change. The exception is a saved material_id
                // preference equal to this id: the preference then resets to 0 and the download
                // continues once.
                if (isPro_fx_sticker && !ActivityUtils.isVip(context) && VipGate.hasFeature(VipGate.getVCode(0), 8)) {
                    if (AppPrefs.getPreferenceIntOrDefault(context, "material_id", 0) != materialID) {
                        WindowHelper.trackEvent(context, "DOWNLOAD_FX_CLICK_BUY_PRO");
                        WindowHelper.trackEventWithParam(context, "SUB_PAGE_MATERIAL_CLICK", "FX");
                        ProMaterialStore.showPurchase(context, "pro_materials", materialID);
                        break;
                    } else {
                        AppPrefs.savePreferenceInt(context, "material_id", 0);
                    }
                }
                if (selectedHolder.newTagView.getVisibility() == View.VISIBLE && selectedHolder.item.getIs_new() == 1) {
                    selectedHolder.newTagView.setVisibility(View.GONE);
                    listener.markMaterialSeen(selectedHolder.item);
                    selectedHolder.item.setIs_new(0);
                }
                // Creates the table when absent so the lookups below do not hit a null table.
                if (VideoEditorApplication.getInstance().siteInfoTable == null) {
                    VideoEditorApplication.getInstance().siteInfoTable = new Hashtable<>();
                }
                if (VideoEditorApplication.getInstance().siteInfoTable.get(selectedHolder.item.getId() + "") != null)
                    Logger.error("MaterialEffectHeaderAdapter", "VideoEditorApplication.getInstance().taskList.get(holder1.item.getId()).state" + VideoEditorApplication.getInstance().siteInfoTable.get(selectedHolder.item.getId() + "").state);
                // A table entry with state 6 resumes directly whatever holder.state is, 0
                // included, except 3. The map entry becomes 1 first so later binds show the pie
                // instead of the pause icon.
                if (VideoEditorApplication.getInstance().siteInfoTable.get(selectedHolder.item.getId() + "") != null && VideoEditorApplication.getInstance().siteInfoTable.get(selectedHolder.item.getId() + "").state == 6 && selectedHolder.state != 3) {
                    Logger.error("MaterialEffectHeaderAdapter", "holder1.item.getId()" + selectedHolder.item.getId());
                    Logger.error("MaterialEffectHeaderAdapter", "holder1.state" + selectedHolder.state);
                    Logger.error("MaterialEffectHeaderAdapter", "state == 6");
                    if (NetworkUtil.isNetworkConnected(context)) {
                        SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().siteInfoTable.get(selectedHolder.item.getId() + "");
                        VideoEditorApplication.getInstance().getDownloadProgressMap().put(siteInfoBean.materialID, 1);//将素材放进入
                        DownloadManager.resumeDownload(siteInfoBean, context);
                        selectedHolder.state = 1;
                        selectedHolder.downloadStateView.setVisibility(View.GONE);
                        selectedHolder.progressView.setVisibility(View.VISIBLE);
                        selectedHolder.progressView.setProgress(siteInfoBean.getProgressText());
                    } else {
                        ToastUtil.showResTextWithGravity(R.string.network_connect_error, -1, Toast.LENGTH_SHORT);
                    }
                } else {
                    // 获取对应的素材
                    if (selectedHolder.state == 0) {//普通下载
                        // A first download passes oldVerCode 0. The message is built on a new
                        // thread and handled by handler. When offline, only the network toast
                        // appears.
                        int oldVerCode = 0;
                        final MaterialViewHolder clickedHolder = selectedHolder;
                        if (NetworkUtil.isNetworkConnected(context)) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Message msg = Message.obtain();
                                        msg.what = 1;
                                        Bundle bd = new Bundle();
                                        bd.putInt("oldVerCode", oldVerCode);
                                        msg.obj = clickedHolder;
                                        msg.setData(bd);
                                        handler.sendMessage(msg);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        } else {
                            ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                        }
                    } else if (selectedHolder.state == 4) {//点击重新下载
                        // A re-download reads the stored copy's version code from the site-info
                        // database, using 0 when no record exists, and hands it on as oldVerCode.
                        if (NetworkUtil.isNetworkConnected(context)) {
                            Logger.error("MaterialEffectHeaderAdapter", "holder1.item.getId()" + selectedHolder.item.getId());
                            SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().projectManager.siteInfoDatabase.getSiteInfoByMaterialId(selectedHolder.item.getId());
                            final int oldVerCode = siteInfoBean != null ? siteInfoBean.materialVerCode : 0;
                            final MaterialViewHolder clickedHolder = selectedHolder;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Message msg = Message.obtain();
                                        msg.what = 1;
                                        Bundle bd = new Bundle();
                                        bd.putInt("oldVerCode", oldVerCode);
                                        msg.obj = clickedHolder;
                                        msg.setData(bd);
                                        handler.sendMessage(msg);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        } else {
                            ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                        }
                    } else if (selectedHolder.state == 1) {//暂停下载
                        Logger.error("MaterialEffectHeaderAdapter", "设置holder1.state = 5");
                        Logger.error("MaterialEffectHeaderAdapter", "holder1.item.getId()" + selectedHolder.item.getId());
                        // This branch does nothing without a site-info entry for the item. The
                        // map value 5 makes later binds show the paused icon.
                        SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().siteInfoTable.get(selectedHolder.item.getId() + "");
                        if (siteInfoBean == null) {
                            break;
                        }
                        // The row switches to the paused look before the pause call, and the map
                        // value moves to 5.
                        selectedHolder.state = 5;
                        selectedHolder.progressView.setVisibility(View.GONE);
                        selectedHolder.downloadStateView.setVisibility(View.VISIBLE);
                        selectedHolder.downloadStateView.setImageResource(R.drawable.ic_store_pause);
                        Logger.error("MaterialEffectHeaderAdapter", "siteInfoBean" + siteInfoBean);
                        Logger.error("MaterialEffectHeaderAdapter", "siteInfoBean.materialID " + siteInfoBean.materialID);
                        Logger.error("MaterialEffectHeaderAdapter", "siteInfoBean.state " + siteInfoBean.state);
                        // Pausing goes through the project manager, while resuming goes through
                        // DownloadManager.resumeDownload.
                        VideoEditorApplication.getInstance().projectManager.pauseDownload(siteInfoBean);
                        VideoEditorApplication.getInstance().getDownloadProgressMap().put(selectedHolder.item.getId() + "", 5);
                    } else if (selectedHolder.state == 5) {//继续下载
                        // Resumes only when the table still has an entry for the item, otherwise
                        // the tap does nothing. The row and the map go back to state 1 before the
                        // download resumes.
                        if (NetworkUtil.isNetworkConnected(context)) {
                            if (VideoEditorApplication.getInstance().getSiteInfoTable().get(selectedHolder.item.getId() + "") != null) {

                                selectedHolder.state = 1;
                                SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().getSiteInfoTable().get(selectedHolder.item.getId() + "");
                                selectedHolder.downloadStateView.setVisibility(View.GONE);
                                selectedHolder.progressView.setVisibility(View.VISIBLE);
                                selectedHolder.progressView.setProgress(siteInfoBean.getProgressText());
                                VideoEditorApplication.getInstance().getDownloadProgressMap().put(selectedHolder.item.getId() + "", 1);
                                DownloadManager.resumeDownload(siteInfoBean, context);
                            }
                        } else {
                            ToastUtil.showResTextWithGravity(R.string.network_connect_error, -1, Toast.LENGTH_SHORT);
                        }
                    } else if (selectedHolder.state == 2) {
                        // A finished item only records an analytics event and keeps state 2.
                        selectedHolder.state = 2;
                        WindowHelper.trackEvent(context, "DOWNLOAD_AUDIO_SUCCESS");
                    }
                }
                break;
        }
    }
}
