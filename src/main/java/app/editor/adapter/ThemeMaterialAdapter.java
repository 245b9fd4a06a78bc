/*
 * Binds theme materials to horizontal RecyclerView rows and drives each row's download, pause,
 * resume, apply and preview actions. onBindViewHolder reads the material's entry in the
 * application's download progress map, picks a state number and the matching icon, progress pie or
 * button, and stores that state on the ThemeViewHolder. Clicks go through onClick: the download
 * button may first lead to a pro purchase, then runStateAction acts on selectedHolder's state by
 * pausing, resuming or posting a message to the handler. The handler calls downloadMaterial, which
 * builds a SiteInfoBean and starts DownloadManager. The state icon applies the theme, and the
 * preview button opens a preview activity for a result.
 */
package app.editor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.obsavel.videoeditor.activity.EditorChooseActivityTab;
import com.obsavel.videoeditor.activity.MaterialActivity;
import com.obsavel.videoeditor.activity.MaterialCategoryActivity;
import com.obsavel.videoeditor.activity.ThemeVideoPriviewDialogActivity;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.view.ProgressPieView;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.io.File;
import java.util.ArrayList;

import app.audiomix.FileManager;
import app.database.DownloadHelper;
import app.download.DownloadManager;
import app.permission.VipGate;
import app.prefs2.ActivityNavigator;
import app.prefs2.UserInfoPrefs;
import app.util.ImageLoaderUtil;
import app.util.NetworkUtil;
import app.util.ThemeUpdateDialog;
import vip.ActivityUtils;
import billing.ProMaterialStore;

import org.melvetor.danmaku.helper.SystemUtility;
import android.widget.Toast;

public class ThemeMaterialAdapter extends RecyclerView.Adapter<ThemeMaterialAdapter.ThemeViewHolder> implements View.OnClickListener {

    /**
     * Used for toasts, network checks, downloads and preferences, and cast to Activity to start or
     * finish screens, so the apply and preview clicks need an Activity context.
     */
    private Context context;
    /**
     * Holds Material objects typed as Object, and onBindViewHolder casts each one back to
     * Material. Only addMaterials fills it, and clear empties it.
     */
    private ArrayList<Object> items;
    private LayoutInflater inflater;
    /**
     * Receives a material through updateMaterial when a download or preview click clears its new
     * tag.
     */
    private DownloadHelper listener;
    /**
     * Set on each download or preview click. runStateAction reads it when it runs, so it acts on
     * whichever row was clicked last by then.
     */
    private ThemeViewHolder selectedHolder;

    /**
     * A Handler built without a Looper uses the looper of the thread that creates the adapter. A
     * what == 1 message starts a download for the holder and material it carries and switches that
     * row to the progress view only if the task was accepted and the row still shows that material.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1) {

                Logger.info("MaterialThemeHeaderAdapter", "msg.getData().getIntoldVerCode" + msg.getData().getInt("oldVerCode", 0));
                // msg.obj is the two-element array built in runStateAction, with the holder first
                // and the material second.
                ThemeViewHolder clickedHolder = (ThemeViewHolder) ((Object[]) msg.obj)[0];
                Material clickedMaterial = (Material) ((Object[]) msg.obj)[1];
                // A missing state or oldVerCode in the bundle reads as 0.
                int clickedState = msg.getData().getInt("state", 0);
                Logger.info("MaterialThemeHeaderAdapter", "holder1.state" + clickedState);
                if (downloadMaterial(clickedMaterial, clickedMaterial.getMaterial_name(), clickedState, msg.getData().getInt("oldVerCode", 0))
                        && clickedHolder.material == clickedMaterial) {
                    clickedHolder.state = 1;
                    clickedHolder.stateIcon.setVisibility(View.GONE);
                    clickedHolder.progressView.setVisibility(View.VISIBLE);
                    clickedHolder.progressView.setProgress(0);
                }
            }
        }
    };

    /**
     * Builds a SiteInfoBean from the material and hands it to DownloadManager.startDownload,
     * returning true only when the second element of the returned array is "0". When the material
     * refers to music (music_id > 0) that has no record, or whose record has an empty music path
     * (that record is deleted first), the zip URL that includes music replaces the plain one.
     * myState is stored in the bean, and a value of 4 also tags the bean "supdate".
     */
    private boolean downloadMaterial(Material item, String actionTpye, int myState, int oldVerCode) {
        Boolean download_music_flag = false;
        if (item.music_id > 0) {
            SiteInfoBean musicInfo = VideoEditorApplication.getInstance().getProjectManager().dbHelper.getSiteInfoByMaterialId(item.music_id);
            if (musicInfo != null) {
                if (TextUtils.isEmpty(musicInfo.getMusicPath())) {
                    VideoEditorApplication.getInstance().getProjectManager().dbHelper.deleteMaterial(item.music_id);
                    download_music_flag = true;
                }
            } else {
                download_music_flag = true;
            }
        }
        String downUrl = item.getDown_zip_url();
        if (download_music_flag) {
            downUrl = item.getDown_zip_music_url();
        }
        String filePath = FileManager.getMaterialDir();
        // Theme materials (types 5 and 14) are stored in their own directory
        if (item.getMaterial_type() == 5 || item.getMaterial_type() == 14) {
            filePath = FileManager.getThemeNewDir();
        }

        // The id is turned into a string for the bean and parsed back into an int for lb_resId, so
        // both carry the same number.
        String strMaterialID = "" + item.getId();
        String sFileName = item.getMaterial_name();

        int vercode = item.getVer_code();
        int archiveFileSize = item.getFile_size();
        double price = item.getPrice();
        // Several bean fields come from getters whose names differ from theirs: price_new from
        // material_paper, price_cut from material_detail, sort from is_new and vip from
        // material_sort. They are passed on as they stand.
        String price_new = item.getMaterial_paper();
        String price_cut = item.getMaterial_detail();
        String pub_time = item.getPub_time();
        int sort = item.getIs_new();
        String sticker_path = item.getMaterial_pic();
        int vip = item.getMaterial_sort();
        String music_timeStamp = item.getMusic_timeStamp();
        String itemList_str = "";
        String music_path = "";
        String video_path = "";
        String is_update = "";

        int lb_resId = Integer.parseInt(strMaterialID);
        String image_url = item.getMaterial_icon();
        String lb_show_type_name = item.getMaterial_name();
        int item_type = item.getMaterial_type();

        itemList_str = new Gson().toJson(item.getItemlist());

        Logger.info("MaterialThemeHeaderAdapter", "itemList为" + itemList_str);
        // A blank serialization stops here with a toast and a false return, so the handler leaves
        // the row unchanged.
        if (itemList_str == null || itemList_str.trim().length() <= 0) {
            ToastUtil.showResTextWithGravity(R.string.download_fail_try_again, -1, Toast.LENGTH_SHORT);
            return false;
        }
        // Argument order matters for this constructor: oldVerCode comes before the material's
        // current ver_code, and myState appears both as the state field and, when it is 4, as the
        // "supdate" tag at the end.
        SiteInfoBean downloadInfo = new SiteInfoBean(0, "", downUrl, filePath, strMaterialID, 0, sFileName, image_url, "" + lb_resId, item.music_id, item_type,
                oldVerCode, vercode, price, price_new, music_path, price_cut,
                pub_time, sort, sticker_path, vip, music_timeStamp, itemList_str,
                archiveFileSize, myState, video_path, is_update, 1, null, null, null,
                myState == 4 ? "supdate" : "");
        String[] result = DownloadManager.startDownload(downloadInfo, context);
        // Only result[1] is inspected; null or any value other than "0" counts as failure.
        if (result[1] != null && "0".equals(result[1])) {
            return true;
        }
        return false;
    }

    /**
     * Acts on selectedHolder in this order. If the app version is below the material's
     * ver_update_lmt, it shows the update dialog and stops. A download-table entry at state 6 is
     * resumed unless the holder is at 3. For state 4 or 0, a new thread posts a download message,
     * with the stored version as oldVerCode for 4 and 0 for 0. State 1 pauses the download, and
     * state 5 resumes it. selectedHolder must already be set, which onClick does just before
     * calling.
     */
    private void runStateAction() {
        if (SystemUtility.getVersionNameCastNum(VideoEditorApplication.versionName) < SystemUtility.getVersionNameCastNum(selectedHolder.material.getVer_update_lmt())) {
            ThemeUpdateDialog.showUpdateDialog(context);
            return;
        }
        if (VideoEditorApplication.getInstance().getSiteInfoTable().get("" + selectedHolder.material.getId()) != null)
            Logger.info("MaterialThemeHeaderAdapter", "VideoEditorApplication.getInstance().getTaskList().get(holder1.item.getId()).state" + VideoEditorApplication.getInstance().getSiteInfoTable().get("" + selectedHolder.material.getId()).state);
        // This check runs before the holder-state branches, so a table entry at state 6 is resumed
        // whatever the holder's state is, unless that state is 3.
        if (VideoEditorApplication.getInstance().getSiteInfoTable().get("" + selectedHolder.material.getId()) != null && VideoEditorApplication.getInstance().getSiteInfoTable().get("" + selectedHolder.material.getId()).state == 6
                && selectedHolder.state != 3) {
            Logger.info("MaterialThemeHeaderAdapter", "holder1.item.getId()" + selectedHolder.material.getId());
            Logger.info("MaterialThemeHeaderAdapter", "holder1.state" + selectedHolder.state);
            Logger.info("MaterialThemeHeaderAdapter", "state == 6");
            if (NetworkUtil.isNetworkConnected(context)) {
                SiteInfoBean downloadInfo = VideoEditorApplication.getInstance().getSiteInfoTable().get("" + selectedHolder.material.getId());
                // Writing 1 to the progress map makes the next onBindViewHolder for this material
                // take its case-1 branch.
                VideoEditorApplication.getInstance().getDownloadProgressMap().put(downloadInfo.materialID, 1);
                DownloadManager.resumeDownload(downloadInfo, context);
                selectedHolder.state = 1;
                selectedHolder.stateIcon.setVisibility(View.GONE);
                selectedHolder.progressView.setVisibility(View.VISIBLE);
                selectedHolder.progressView.setProgress(downloadInfo.getProgressText());
            } else {
                ToastUtil.showResTextWithGravity(R.string.network_connect_error, -1, Toast.LENGTH_SHORT);
            }

        } else if (selectedHolder.state == 4) {
            if (NetworkUtil.isNetworkConnected(context)) {
                Logger.info("MaterialThemeHeaderAdapter", "holder1.item.getId()" + selectedHolder.material.getId());
                SiteInfoBean siteInfo = VideoEditorApplication.getInstance().getProjectManager().dbHelper.getSiteInfoByMaterialId(selectedHolder.material.getId());
                // The version recorded in the database becomes oldVerCode, or 0 when there is no
                // record. The holder, material and state are copied into finals so the thread
                // sends the values seen at click time, even if a later click replaces
                // selectedHolder.
                final int oldVerCode = siteInfo != null ? siteInfo.materialVerCode : 0;
                final ThemeViewHolder clickedHolder = selectedHolder;
                final Material clickedMaterial = selectedHolder.material;
                final int clickedState = selectedHolder.state;
                // The thread only builds and sends the message; the download and the row changes
                // happen in handleMessage on the handler's looper.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Message msg = Message.obtain();
                            msg.what = 1;
                            Bundle bundle = new Bundle();
                            bundle.putInt("oldVerCode", oldVerCode);
                            bundle.putInt("state", clickedState);
                            msg.obj = new Object[]{clickedHolder, clickedMaterial};
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } else {
                ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
            }
        } else if (selectedHolder.state == 0) {
            if (NetworkUtil.isNetworkConnected(context)) {
                // No stored version is looked up on this path, so the message carries an
                // oldVerCode of 0.
                final ThemeViewHolder clickedHolder = selectedHolder;
                final Material clickedMaterial = selectedHolder.material;
                final int clickedState = selectedHolder.state;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Message msg = Message.obtain();
                            msg.what = 1;
                            Bundle bundle = new Bundle();
                            bundle.putInt("oldVerCode", 0);
                            bundle.putInt("state", clickedState);
                            msg.obj = new Object[]{clickedHolder, clickedMaterial};
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } else {
                ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
            }
        } else if (selectedHolder.state == 1) {
            Logger.info("MaterialThemeHeaderAdapter", "设置holder1.state = 5");
            Logger.info("MaterialThemeHeaderAdapter", "holder1.item.getId()" + selectedHolder.material.getId());
            // Pausing sets the holder to 5 at once and writes 5 to the progress map, so a rebind
            // keeps the pause icon and the next click takes the resume branch.
            selectedHolder.state = 5;

            selectedHolder.progressView.setVisibility(View.GONE);
            selectedHolder.stateIcon.setVisibility(View.VISIBLE);
            selectedHolder.stateIcon.setImageResource(R.drawable.ic_store_pause);
            SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().getSiteInfoTable().get("" + selectedHolder.material.getId());
            if (siteInfoBean != null){
                Logger.info("MaterialThemeHeaderAdapter", "siteInfoBean.materialID " + siteInfoBean.materialID);
                Logger.info("MaterialThemeHeaderAdapter", "siteInfoBean.state " + siteInfoBean.state);
            }
            VideoEditorApplication.getInstance().getProjectManager().pauseDownload(siteInfoBean);
            VideoEditorApplication.getInstance().getDownloadProgressMap().put("" + selectedHolder.material.getId(), 5);

            //暂停下载
        } else if (selectedHolder.state == 5) {
            if (NetworkUtil.isNetworkConnected(context)) {
                // Resuming needs a download-table entry; without one, the click changes nothing
                // even when the network is up.
                if (VideoEditorApplication.getInstance().getSiteInfoTable().get("" + selectedHolder.material.getId()) != null) {
                    selectedHolder.state = 1;
                    SiteInfoBean downloadInfo = VideoEditorApplication.getInstance().getSiteInfoTable().get("" + selectedHolder.material.getId());
                    selectedHolder.stateIcon.setVisibility(View.GONE);
                    selectedHolder.progressView.setVisibility(View.VISIBLE);
                    selectedHolder.progressView.setProgress(downloadInfo.getProgressText());
                    VideoEditorApplication.getInstance().getDownloadProgressMap().put("" + selectedHolder.material.getId(), 1);
                    DownloadManager.resumeDownload(downloadInfo, context);
                }
            }// 网络不可用
            else {
                ToastUtil.showResTextWithGravity(R.string.network_connect_error, -1, Toast.LENGTH_SHORT);
            }
            //继续下载action
        } else if (selectedHolder.state == 2) {
            // For state 2, the download button changes nothing further.
            selectedHolder.state = 2;
        }
    }

    /**
     * Takes the inflater from mInflater, then from context, then from the application instance, in
     * that order of preference. The item list starts empty.
     */
    public ThemeMaterialAdapter(LayoutInflater mInflater, Context context, DownloadHelper listener) {
        this.context = context;
        if (mInflater != null) {
            this.inflater = mInflater;
        } else if (context != null) {
            this.inflater = LayoutInflater.from(context);
        } else {
            this.inflater = LayoutInflater.from(VideoEditorApplication.getInstance());
        }
        this.items = new ArrayList<>();
        ImageLoaderUtil.buildDisplayOptions(R.drawable.ic_load_bg, true, true, true);
        this.listener = listener;
    }

    public void clear() {
        items.clear();
    }

    public Object getItem(int position) {
        // A position outside items throws, as ArrayList.get does.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // items is created in the constructor, so this returns its size.
        return items == null ? 0 : items.size();
    }

    /**
     * Resets holder.state to 0, then reads the state from the download progress map under the
     * material's id string, using 0 when there is no entry. States 0 and 4 show the download icon;
     * 2, 3 and unlisted values hide the download button and show the add icon; 5 shows the pause
     * icon. State 1 shows the progress pie, unless the download-table entry is at 6. Tags are set
     * last, and the click listeners are bound even when the item is null.
     */
    @Override
    public void onBindViewHolder(ThemeViewHolder holder, int position) {
        holder.itemView.setTag(holder);

        Material item = (Material) getItem(position);
        if (item != null) {
            holder.nameView.setText(item.getMaterial_name());
            holder.iconUrl = item.getMaterial_icon();

            // The pro and free tags need VipGate to report feature 8 for the code from
            // getVCode(0); the hot and new tags do not. The first matching condition wins, so a
            // pro item that is also new shows only the pro tag.
            if (VipGate.hasFeature(VipGate.getVCode(0), 8) && item.getIs_pro() == 1) {
                holder.newTag.setImageResource(R.drawable.bg_store_pro);
                holder.newTag.setVisibility(View.VISIBLE);
            } else if (VipGate.hasFeature(VipGate.getVCode(0), 8) && item.getIs_free() == 1) {
                holder.newTag.setImageResource(R.drawable.bg_store_freetip);
                holder.newTag.setVisibility(View.VISIBLE);
            } else if (item.getIs_hot() == 1) {
                holder.newTag.setImageResource(R.drawable.bg_store_hottip);
                holder.newTag.setVisibility(View.VISIBLE);
            } else if (item.getIs_new() == 1) {
                holder.newTag.setImageResource(R.drawable.bg_store_newtip);
                holder.newTag.setVisibility(View.VISIBLE);
            } else {
                holder.newTag.setVisibility(View.GONE);
            }

            VideoEditorApplication.getInstance().displayImage(holder.iconUrl, holder.coverView, R.drawable.ic_load_bg);

            // Holders are reused, so the state is reset first. The waiting branch of case 1 does
            // not set it again, which leaves 0, and a download click then reaches runStateAction's
            // state-6 check.
            int materialState = 0;
            holder.state = materialState;
            int state;
            if (VideoEditorApplication.getInstance().getDownloadProgressMap().get("" + item.getId()) != null) {
                state = VideoEditorApplication.getInstance().getDownloadProgressMap().get("" + item.getId());
                Logger.info("MaterialThemeHeaderAdapter", "not null   getMaterial_name" + item.getMaterial_name() + ";   material_id" + item.getId() + ";  i" + state);
            } else {
                state = materialState;
                Logger.info("MaterialThemeHeaderAdapter", "null   getMaterial_name" + item.getMaterial_name() + ";   material_id" + item.getId() + ";  i" + state);
            }

            switch (state) {
                case 0:
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.stateIcon.setVisibility(View.VISIBLE);
                    holder.stateIcon.setImageResource(R.drawable.ic_store_download);
                    holder.progressView.setVisibility(ProgressPieView.GONE);
                    holder.state = 0;
                    break;
                case 2:
                    Logger.info("MaterialThemeHeaderAdapter", "case1   View.GONE holder.state = 2  itemposition为" + position);
                    holder.state = 2;
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.stateIcon.setVisibility(ImageView.VISIBLE);
                    holder.stateIcon.setImageResource(R.drawable.ic_store_add);
                    holder.progressView.setVisibility(ProgressPieView.GONE);
                    break;
                case 4:
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.state = 4;
                    holder.progressView.setVisibility(ProgressPieView.GONE);
                    holder.stateIcon.setVisibility(ImageView.VISIBLE);
                    holder.stateIcon.setImageResource(R.drawable.ic_store_download);
                    break;
                case 3:
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.state = 3;
                    holder.progressView.setVisibility(ProgressPieView.GONE);
                    holder.stateIcon.setVisibility(ImageView.VISIBLE);
                    holder.stateIcon.setImageResource(R.drawable.ic_store_add);
                    break;
                case 1:
                    //如果是等待队列里面的
                    if (VideoEditorApplication.getInstance().getSiteInfoTable().get("" + item.getId()) != null && VideoEditorApplication.getInstance().getSiteInfoTable().get("" + item.getId()).state == 6) {
                        Logger.info("MaterialThemeHeaderAdapter", "taskList state=6");
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.stateIcon.setVisibility(View.VISIBLE);
                        holder.progressView.setVisibility(View.GONE);
                        holder.stateIcon.setImageResource(R.drawable.ic_store_pause);
                        break;
                    } else {
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.stateIcon.setVisibility(View.GONE);
                        holder.state = 1;
                        holder.progressView.setVisibility(View.VISIBLE);
                        SiteInfoBean siteInfo = VideoEditorApplication.getInstance().getSiteInfoTable().get("" + item.getId());
                        // Progress is the file's length on disk, or downloadLength when the file
                        // is absent, divided by fileSize, scaled to tenths of a percent and then
                        // to whole percent. For example, 2,500 of 10,000 bytes gives floor(250.0)
                        // = 250 and a pie at 25. A missing entry or a fileSize of 0 shows 0.
                        if (siteInfo != null && siteInfo.fileSize != 0) {
                            File poster = new File(siteInfo.sFilePath + File.separator + siteInfo.sFileName);
                            long fileSize = poster.exists() ? poster.length() : siteInfo.downloadLength;
                            int tmpProgress = (int) Math.floor(((float) fileSize / siteInfo.fileSize) * 1000);
                            holder.progressView.setProgress(tmpProgress / 10);
                        } else {
                            holder.progressView.setProgress(0);
                        }
                        break;
                    }
                case 5:
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.state = 5;
                    holder.progressView.setVisibility(ProgressPieView.GONE);
                    holder.stateIcon.setVisibility(View.VISIBLE);
                    holder.stateIcon.setImageResource(R.drawable.ic_store_pause);
                    break;
                // Any map value not handled above is drawn like state 3, and the holder stores 3.
                default:
                    holder.progressView.setVisibility(View.GONE);
                    holder.state = 3;
                    holder.downloadButton.setVisibility(View.GONE);
                    //图标为添加标志
                    holder.stateIcon.setVisibility(View.VISIBLE);
                    holder.stateIcon.setImageResource(R.drawable.ic_store_add);
                    break;
            }

            // Set after the switch; clicks read it through the holder tag, and the handler
            // compares it with the material its download was started for.
            holder.material = item;

            holder.coverView.setTag(holder);
            holder.previewButton.setTag(holder);
            holder.downloadButton.setTag(holder);
            // The state icon carries the Material itself rather than the holder, and onClick reads
            // it that way when applying a theme.
            holder.stateIcon.setTag(item);
            // Both views get string tags built from the id; for example, "process" + 42 gives
            // "process42".
            holder.newTag.setTag("new_material" + item.getId());
            holder.progressView.setTag("process" + item.getId());
        }
        bindClickListeners(holder);
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent without attaching, so the row gets the RecyclerView's layout
        // params.
        View view = inflater.inflate(R.layout.material_theme_horizontal_listview_item, parent, false);
        ThemeViewHolder viewHolder = new ThemeViewHolder(view);
        view.setTag(viewHolder);
        return viewHolder;
    }

    /**
     * Only a non-empty list is appended. With refresh false, the caller has to notify the adapter
     * before the new rows appear.
     */
    public void addMaterials(ArrayList<Material> materialLst, boolean refresh) {
        if (materialLst != null && materialLst.size() > 0) {
            this.items.addAll(materialLst);
            Logger.info("MaterialThemeHeaderAdapter", "setList() materialLst.size()" + items.size());
            if (refresh) {
                notifyDataSetChanged();
            }
        }
    }

    protected void bindClickListeners(ThemeViewHolder holder) {
        holder.downloadButton.setOnClickListener(this);
        holder.stateIcon.setOnClickListener(this);
        holder.previewButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_download_material_item:
                selectedHolder = (ThemeViewHolder) v.getTag();
                // A non-VIP user tapping a pro material in state 0 or 4, while feature 8 is on, is
                // sent to the purchase screen, unless the saved "material_id" preference equals
                // this material's id. In that case the preference is reset to 0 and the download
                // goes ahead, so a matching id lets one download through.
                if (!ActivityUtils.isVip(context) && selectedHolder.material.getIs_pro() == 1 && (selectedHolder.state == 0
                        || selectedHolder.state == 4)
                        && VipGate.hasFeature(VipGate.getVCode(0), 8)) {
                    int materialId = selectedHolder.material.getId();
                    if (AppPrefs.getPreferenceIntOrDefault(context, "material_id", 0) != materialId) {
                        WindowHelper.logEvent(context, "DOWNLOAD_THEME_CLICK_BUY_PRO");
                        WindowHelper.logEventWithValue(context, "SUB_PAGE_MATERIAL_CLICK", "THEME");
                        ProMaterialStore.showPurchase(context, "pro_materials", materialId);
                        break;
                    }
                    AppPrefs.savePreferenceInt(context, "material_id", 0);
                }
                if (UserInfoPrefs.isShareSuccess(context) && selectedHolder.material.getIs_pro() == 1) {
                    WindowHelper.logEvent(context, "SHARE_SUCCESS_MAIN_AND_DOWNLOAD_PRO_MATERIAL");
                }
                // The new tag is cleared only when it is showing and the material is flagged new;
                // the listener is called before the in-memory flag drops to 0.
                if (selectedHolder.newTag.getVisibility() == View.VISIBLE && selectedHolder.material.getIs_new() == 1) {
                    selectedHolder.newTag.setVisibility(View.GONE);
                    listener.updateMaterial(selectedHolder.material);
                    selectedHolder.material.setIs_new(0);
                }
                // runStateAction works on the selectedHolder set at the top of this case.
                runStateAction();
                break;
            case R.id.iv_download_state_material_item:
                Material getSelectMaterial = (Material) v.getTag();
                int themeID = getSelectMaterial.getId();
                //设置主题
                if (MaterialCategoryActivity.isFromEditPage) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("apply_new_theme_id", themeID);
                    ((Activity) context).setResult(14, resultIntent);
                    ((Activity) context).finish();
                } else {
                    //设置主题
                    Intent intent = new Intent();
                    intent.setClass(context, EditorChooseActivityTab.class);
                    intent.putExtra("type", "input");
                    intent.putExtra("load_type", "image/video");
                    intent.putExtra("bottom_show", "true");
                    intent.putExtra("apply_new_theme_id", themeID);
                    // Type 14 themes open in easy photo mode unless the screen is 320x480
                    String editor_mode;
                    // Both branches overwrite the load_type extra set above, so the value chosen
                    // here is the one the chooser receives.
                    if (getSelectMaterial.getMaterial_type() == 14
                            && VideoEditorApplication.getScreenSize(context, true) * VideoEditorApplication.screenHeight != (320 * 480)) {
                        intent.putExtra("load_type", "image");
                        intent.putExtra("editortype", "editor_photo");
                        editor_mode = "editor_mode_easy";
                    } else {
                        intent.putExtra("load_type", "image/video");
                        intent.putExtra("editortype", "editor_video");
                        editor_mode = "editor_mode_pro";
                    }
                    intent.putExtra("editor_mode", editor_mode);
                    intent.putExtra("apply_new_theme_id", themeID);
                    ((Activity) context).startActivity(intent);
                    ActivityNavigator.getInstance().finishActivity(MaterialActivity.class);
                }
                break;
            case R.id.btn_preview_material_item:
                selectedHolder = (ThemeViewHolder) v.getTag();
                Material selectedItem = selectedHolder.material;

                // A holder whose material is still null ignores the click.
                if (selectedItem == null) {
                    return;
                }
                if (selectedHolder.newTag.getVisibility() == View.VISIBLE && selectedHolder.material.getIs_new() == 1) {
                    selectedHolder.newTag.setVisibility(View.GONE);
                    listener.updateMaterial(selectedHolder.material);
                    selectedHolder.material.setIs_new(0);
                }
                // The Material travels as an intent extra, and the request code 8 returns the
                // preview's result to the hosting activity.
                Intent intent = new Intent(context, ThemeVideoPriviewDialogActivity.class);
                intent.putExtra("material", selectedItem);
                ((Activity) context).startActivityForResult(intent, 8);
                break;
            default:
                break;
        }
    }

    /**
     * Holds a row's views, its bound material and the state number that onBindViewHolder sets and
     * that runStateAction and the handler read and change.
     */
    public class ThemeViewHolder extends RecyclerView.ViewHolder {

        public Button downloadButton;
        public ImageView stateIcon;
        public Material material;
        public TextView nameView;
        public ImageView coverView;
        public String iconUrl;
        public ImageView newTag;
        public ProgressPieView progressView;

        public Button previewButton;

        public FrameLayout previewLayout; //视频预览

        /**
         * Starts at 0 until onBindViewHolder picks the row's state.
         */
        public int state = 0;

        public ThemeViewHolder(View convertView) {
            super(convertView);
            LinearLayout mWholeView;
            RelativeLayout layoutmaterial;

            mWholeView = (LinearLayout) convertView.findViewById(R.id.ll_material_theme_fx_sticker_item);//整个View
            layoutmaterial = (RelativeLayout) convertView.findViewById(R.id.rl_material_material_item);
            previewLayout = (FrameLayout) convertView.findViewById(R.id.fl_preview_material_item);

            coverView = (ImageView) convertView.findViewById(R.id.iv_cover_material_item);

            nameView = (TextView) convertView.findViewById(R.id.tv_name_material_item);
            downloadButton = (Button) convertView.findViewById(R.id.btn_download_material_item);
            stateIcon = (ImageView) convertView.findViewById(R.id.iv_download_state_material_item);
            TextView freeButton = (TextView) convertView.findViewById(R.id.btn_fb_install);
            newTag = (ImageView) convertView.findViewById(R.id.iv_new_material_item);
            progressView = (ProgressPieView) convertView.findViewById(R.id.progressPieView_material_item);
            // The pie is drawn without its image, so only the progress shows.
            progressView.setShowImage(false);

            previewButton = (Button) convertView.findViewById(R.id.btn_preview_material_item);
        }

    }

}
