/*
 * Backs a two-column grid of downloadable materials. Each row is drawn either as a material card
 * with a download, progress, pause or finished icon, or as a native ad slot. Clicks become
 * download, pause, resume, purchase or apply actions. On each getView a row reads its status from
 * the application's download progress map and site info table and copies it into its
 * ViewHolder.state; onClick then acts on that state through handleDownloadState. A download-button
 * click stores the row's holder in the shared holder field before handleDownloadState reads it,
 * and a download starts through a short-lived thread that posts a message to downloadHandler,
 * which calls downloadMaterial and updates the row.
 */
package app.editor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.gson.Gson;
import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdUtil;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.tool.DensityUtil;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.superlistviewandgridview.SuperHeaderGridview;
import com.obsavel.videoeditor.view.ProgressPieView;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import materialads.AdManager;
import materialads.AdProvider;
import ads.nativead.FacebookNativeAdManager;
import ads.nativead.NativeAdManager;
import analytics.AnalyticsTracker;
import app.ads.NativeAdHelper;
import app.audiomix.FileManager;
import vip.ActivityUtils;
import billing.ProMaterialStore;
import app.database.MaterialDbHelper;
import app.download.DownloadManager;
import app.permission.VipGate;
import app.prefs2.UserInfoPrefs;
import app.util.ImageLoaderUtil;
import app.util.NetworkUtil;
import app.util.ThemeUpdateDialog;

import org.melvetor.danmaku.helper.SystemUtility;
import android.widget.Toast;

/**
 * Serves as the click listener for both the download button and the state icon of every row;
 * onClick tells them apart by view id.
 */
public class MaterialThemeAdapter extends BaseAdapter implements View.OnClickListener{

    private LayoutInflater inflater;
    /**
     * Typed as Object, but getView casts every entry to Material, and addMaterials is the only way
     * entries are added.
     */
    private ArrayList<Object> items;
    /**
     * Used for resources, network checks and events; in mode 1 it is cast to Activity to return a
     * result, so that mode needs an Activity context.
     */
    private Context context;
    /**
     * Used only to mark a material as read when its badge is cleared by a click.
     */
    private final MaterialDbHelper callback;
    /**
     * In the code, mode 0 draws finished rows with the finish icon; mode 1 draws them with the add
     * icon and makes a state-icon click apply the material.
     */
    private int mode;//0表示显示下载字样 1表示应用字样
    /**
     * Overwritten on every download-button click, and handleDownloadState reads only this field,
     * so onClick must set it before that call.
     */
    private ViewHolder holder;//每个holder对应当前点击到的view
    /**
     * Holds one row's views plus the Material bound to it and its click state; the instance is
     * stored as the row's tag and reused when the row is recycled.
     */
    public class ViewHolder {
        public LinearLayout stickerItemLayout;
        public CardView materialCard;
        public RelativeLayout adLayout;
        public FrameLayout previewLayout;
        public FrameLayout adPreviewLayout;
        public FrameLayout admobContainer;
        public ImageView coverImage;
        public MediaView adCoverMedia;
        public TextView nameText;
        public Button downloadButton;
        public TextView fbInstallText;
        public Button previewButton;
        public ProgressPieView progressPie;
        public ImageView downloadStateIcon;
        public ImageView downloadAdIcon;
        public ImageView newIcon;
        public Material material;
        /**
         * Set by getView from the progress map: 0 or 4 make a click start a download, 1 makes it
         * pause, 5 makes it resume, and 2 or 3 make the download button do nothing.
         */
        public int state = 0;
        public String iconUrl;
        private TextView adTitle;
        public TextView adNameText;
        public LinearLayout adChoicesLayout;

        private FrameLayout facebookAdLayout;
        private TextView facebookInstallText;
        public FrameLayout adProgressLayout;
        public View adContainer;
    }
    /**
     * When true, each download that downloadMaterial reports as started also reports a push-origin
     * event.
     */
    private Boolean fromPush = false;
    /**
     * Fetched once from the Facebook manager and then reused for every ad row bound afterwards,
     * since bindAdViews asks for a new ad only while this is null.
     */
    private NativeAd nativeAd = null;

    /**
     * Starts with an empty list, so the grid shows nothing until addMaterials is called.
     */
    public MaterialThemeAdapter(LayoutInflater inflater, Context context, SuperHeaderGridview gridview,  Boolean fromPush,  int mode, MaterialDbHelper callback) {
        this.context = context;
        this.mode = mode;

        // The inflater is never null afterwards: the given one is used first, then the context's,
        // then the application's.
        if (inflater != null) {
            this.inflater = inflater;
        } else if (context != null) {
            this.inflater = LayoutInflater.from(context);
        } else
            this.inflater = LayoutInflater.from(VideoEditorApplication.getInstance());

        items = new ArrayList<Object>();
        ImageLoaderUtil.buildDisplayOptions(R.drawable.ic_load_bg, true, true, true);
        this.fromPush = fromPush;
        this.callback = callback;
	}

    /**
     * Uses the no-argument Handler constructor, so messages run on the looper of the thread that
     * builds the adapter; worker threads only post here, and the row views change in
     * handleMessage.
     */
    private Handler downloadHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Reads the holder carried by the message, so it acts on the row that posted it.
            if (msg.what == 1) {// 下载
                ViewHolder holder = (ViewHolder) msg.obj;
                Logger.info("MaterialTextStyleListViewAdapter","msg.getData().getIntoldVerCode" + msg.getData().getInt("oldVerCode",0));
                Logger.info("MaterialTextStyleListViewAdapter","holder1.state"+holder.state);

         // holder.state goes in as the state tag, so a row in state 4 starts an update; when the
         // call returns false the row is left as it was.
         if(downloadMaterial(holder.material,holder.material.getMaterial_name(),holder.state,msg.getData().getInt("oldVerCode",0))){
             if(fromPush) {
                 WindowHelper.reportEvent(context,"MATERIAL_DOWNLOAD_FROM_PUSH_MESSAGE");
             }
             // Marking the row as 1 means the next click on it pauses the download instead of
             // starting another one.
             holder.state = 1;
             holder.downloadStateIcon.setVisibility(View.GONE);
             holder.progressPie.setVisibility(View.VISIBLE);
             holder.progressPie.setProgress(0);
         }
            }
        }
    };

    /**
     * 下载主题
     * 
     * @param item 要下载的资源
     * @param tag 资源名称（未使用）
     * @param stateTag 状态
     * @param downVerCode 旧版本的versionCode
     * @return 下载任务是否成功开始
     */
    private boolean downloadMaterial(Material item, String tag, int stateTag, int downVerCode) {
        String down_zip_url = item.getDown_zip_url();//URL
        // Material types 5 and 14 are saved to the subtitle style directory; every other type goes
        // to the download directory.
        String nomediaPath = FileManager.getSubtitleStyleDownloadDir();
        if (item.getMaterial_type() == 5 || item.getMaterial_type() == 14) {
            nomediaPath = FileManager.getSubtitleStyleDir();
        }
        String material_id = item.getId() + "";//资源ID
        String material_name = item.getMaterial_name();
        String icon = item.getMaterial_icon();
        int id = item.getId();
        int type = item.getMaterial_type();//分类ID
        int ver_code = item.getVer_code();
        int file_size = item.getFile_size();
        double price = item.getPrice();
        String material_paper = item.getMaterial_paper();
        String material_detail = item.getMaterial_detail();
        String pub_time = item.getPub_time();
        int is_new = item.getIs_new();
        String material_pic = item.getMaterial_pic();
        int material_sort = item.getMaterial_sort();
        String music_timeStamp = item.getMusic_timeStamp();

        // The serialized item list is stored in the task record; when it is blank the download is
        // not started and a retry toast is shown instead.
        String itemList = new Gson().toJson(item.getItemlist());
        Logger.info("MaterialTextStyleListViewAdapter", "itemList为" + itemList);

        if (itemList != null && itemList.trim().length() > 0) {
            // Besides the material's own fields, the record carries the old version code and the
            // state tag; a state tag of 4 also sets the last argument to "supdate".
            SiteInfoBean info = new SiteInfoBean(0, "", down_zip_url, nomediaPath, material_id, 0, material_name,
                    icon, id + "", item.music_id, type, downVerCode, ver_code, price, material_paper, "",
                    material_detail, pub_time, is_new, material_pic, material_sort, music_timeStamp, itemList,
                    file_size, stateTag, "", "", 1, null, null, null,
                    (stateTag == 4) ? "supdate" : "");
            String[] ret = DownloadManager.startDownload(info, context);

            // Only a second element equal to "0" counts as a started download; any other value,
            // including null, returns false without a toast.
            if (ret[1] != null && "0".equals(ret[1])) {

                return true;
            }
        } else {
            ToastUtil.showResTextWithGravity(R.string.download_fail_try_again, -1, Toast.LENGTH_SHORT);
        }
        return false;
    }
    /**
     * Acts on the row in the shared holder field. It first blocks apps that are too old, then
     * resumes a task whose site info state is 6. Otherwise it acts on holder.state: 0 and 4 start
     * a download, 1 pauses, 5 resumes and 2 does nothing. A row in state 3 matches no branch, so
     * nothing happens.
     */
    private void handleDownloadState(){
        // When the app's version number is below the material's update limit, an update dialog is
        // shown and nothing else runs.
        if(SystemUtility.getVersionNameCastNum(VideoEditorApplication.versionName)
            < SystemUtility.getVersionNameCastNum(holder.material.getVer_update_lmt())){
            ThemeUpdateDialog.showUpdateDialog(context);
            return;
        }

        if (VideoEditorApplication.getInstance().getSiteInfoTable()
                .get(holder.material.getId() + "") != null) {
            Logger.info("MaterialTextStyleListViewAdapter", "VideoEditorApplication.getInstance().getTaskList().get(holder1.item.getId()).state" + VideoEditorApplication.getInstance().getSiteInfoTable()
                    .get(holder.material.getId() + "").state);
        }
        //任务状态为6且未下载完成时，重新开始下载
        if (VideoEditorApplication.getInstance().getSiteInfoTable()
                .get(holder.material.getId() + "") != null
                && VideoEditorApplication.getInstance().getSiteInfoTable()
                .get(holder.material.getId() + "").state == 6
                &&holder.state!=3) {
            // This branch also catches rows that getView drew with the pause icon but left at
            // state 0, because their site info state is 6.
            Logger.info("MaterialTextStyleListViewAdapter", "holder1.item.getId()" + holder.material.getId());
            Logger.info("MaterialTextStyleListViewAdapter","holder1.state"+holder.state);
            Logger.info("MaterialTextStyleListViewAdapter", "state == 6");
            // Without a network a toast is shown and the row keeps its current state.
            if (NetworkUtil.isNetworkAvailable(context)) {
                SiteInfoBean item = VideoEditorApplication
                        .getInstance().getSiteInfoTable().get(holder.material.getId() + "");
                    // Recording 1 in the progress map before resuming makes later getView calls
                    // redraw the row with the progress pie.
                    VideoEditorApplication.getInstance().getDownloadProgressMap().put(item.materialID, 1);
                    DownloadManager.resumeDownload(item, context);

                  holder.state = 1;
                  holder.downloadStateIcon.setVisibility(View.GONE);
                  holder.progressPie.setVisibility(View.VISIBLE);
                  holder.progressPie.setProgress(item.getProgressText());
           } else {
                ToastUtil.showResTextWithGravity(R.string.network_connect_error, -1, Toast.LENGTH_SHORT);

            }
        } else {
            //由下载状态决定当前的显示状态
            if (holder.state == 0) {
                if (NetworkUtil.isNetworkAvailable(context)) {
                    // Copied into a final local so the message carries this row even if another
                    // click replaces the shared field before the thread runs.
                    final ViewHolder clicked = holder;
                    // The thread only builds and posts the message; the download call and the view
                    // changes happen later in downloadHandler.
                    new Thread(new Runnable() {
                        public void run() {

                            try {
                                Message msg = Message.obtain();
                                msg.what = 1;// 下载
                                msg.obj = clicked;
                                Bundle bundle = new Bundle();
                                // An old version code of 0 marks a first download rather than an
                                // update.
                                bundle.putInt("oldVerCode",0);
                                msg.setData(bundle);
                                downloadHandler.sendMessage(msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }).start();

                } else {
                    ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);

                }

            } else if (holder.state == 4) {
                if (NetworkUtil.isNetworkAvailable(context)) {
                    Logger.info("MaterialTextStyleListViewAdapter", "holder1.item.getId()"+holder.material.getId());
                    SiteInfoBean siteInfo = VideoEditorApplication.getInstance().getProjectManager().taskStore.getSiteInfoByMaterialId(holder.material.getId());
                    // The old version code comes from the stored task for this material, or 0 when
                    // there is no task.
                    final int oldCode = (siteInfo != null) ? siteInfo.materialVerCode : 0;
                    final ViewHolder clicked = holder;
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                Message msg = Message.obtain();
                                msg.what = 1;
                                msg.obj = clicked;
                                Bundle bundle = new Bundle();
                                bundle.putInt("oldVerCode",oldCode);
                                msg.setData(bundle);
                                downloadHandler.sendMessage(msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } else {
                    ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);

                }
            } else if (holder.state == 1) {
                Logger.info("MaterialTextStyleListViewAdapter", "设置holder1.state = 5");
                Logger.info("MaterialTextStyleListViewAdapter", "holder1.item.getId()"+holder.material.getId());
                // Moves the row to state 5 at once and swaps the progress pie for the pause icon,
                // so the next click resumes.
                holder.state = 5;
                holder.progressPie.setVisibility(View.GONE);
                holder.downloadStateIcon.setVisibility(View.VISIBLE);
                holder.downloadStateIcon.setImageResource(R.drawable.ic_store_pause);
                SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().getSiteInfoTable().get(holder.material.getId() + "");
                Logger.info("MaterialTextStyleListViewAdapter", "siteInfoBean"+siteInfoBean);
                if (siteInfoBean != null) {
                    Logger.info("MaterialTextStyleListViewAdapter", "siteInfoBean.materialID "+ siteInfoBean.materialID);
                    Logger.info("MaterialTextStyleListViewAdapter", "siteInfoBean.state "+ siteInfoBean.state);
                }

                VideoEditorApplication.getInstance().getProjectManager()
                            .pauseDownload(siteInfoBean);
                // Storing 5 in the progress map keeps the row paused when getView redraws it.
                VideoEditorApplication.getInstance().getDownloadProgressMap().put(holder.material.getId() + "", 5);

            } else if (holder.state == 5) {
                if (NetworkUtil.isNetworkAvailable(context)) {
                    // Resuming needs a site info record; when none exists the click changes
                    // nothing, even with a network.
                    if (VideoEditorApplication
                            .getInstance().getSiteInfoTable()
                            .get(holder.material.getId() + "") != null) {
                        holder.state = 1;
                        SiteInfoBean item = VideoEditorApplication
                                .getInstance().getSiteInfoTable().get(holder.material.getId() + "");
                        holder.downloadStateIcon.setVisibility(View.GONE);
                        holder.progressPie.setVisibility(View.VISIBLE);
                        // The pie restarts from the task's stored progress, not from zero.
                        holder.progressPie.setProgress(item.getProgressText());
                        VideoEditorApplication.getInstance().getDownloadProgressMap().put(holder.material.getId() + "", 1);
                        DownloadManager.resumeDownload(item, context);

                    }
                } else {
                    ToastUtil.showResTextWithGravity(R.string.network_connect_error, -1, Toast.LENGTH_SHORT);

                }
            } else if (holder.state == 2) {
                // A finished row keeps state 2, so the download button does nothing.
                holder.state = 2;

            }
        }
    }

    /**
     * Does not notify the grid, so the caller must call notifyDataSetChanged for the rows to
     * disappear.
     */
    public void clearItems() {
        items.clear();
    }

	@Override
	public int getCount() {
        // Returns 0 when the list is null.
        return items != null ? items.size() : 0;

    }

    @Override
	public Object getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to getCount() - 1.
        return items.get(position);

    }

    @Override
	public long getItemId(int position) {
        // Ids are just positions, so they change when items are cleared or appended.
        return position;

    }

    @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = null;
        // Every entry is cast to Material, so the list must hold only Material objects.
        final Material item = (Material) getItem(position);
        ViewHolder holder1;
        if (convertView == null) {
            holder1 = new ViewHolder();
            rowView = inflater.inflate(R.layout.material_theme_fx_listview_item, parent, false);
            holder1.stickerItemLayout = (LinearLayout) rowView.findViewById(R.id.ll_material_theme_fx_sticker_item);
            holder1.materialCard = (CardView) rowView.findViewById(R.id.fl_material_material_item);
            RelativeLayout materialLayout = (RelativeLayout) rowView.findViewById(R.id.rl_material_material_item);
            holder1.adLayout = (RelativeLayout) rowView.findViewById(R.id.ad_rl_material_material_item);
            holder1.previewLayout = (FrameLayout) rowView.findViewById(R.id.fl_preview_material_item);   
            holder1.adPreviewLayout = (FrameLayout) rowView.findViewById(R.id.ad_fl_preview_material_item);
            holder1.coverImage = (ImageView) rowView.findViewById(R.id.iv_cover_material_item);
            holder1.adCoverMedia = (MediaView) rowView.findViewById(R.id.ad_iv_cover_material_item);
            holder1.nameText = (TextView) rowView.findViewById(R.id.tv_name_material_item);
            holder1.adNameText = (TextView) rowView.findViewById(R.id.ad_tv_name_material_item);
            holder1.downloadButton = (Button) rowView.findViewById(R.id.btn_download_material_item);
            holder1.fbInstallText = (TextView) rowView.findViewById(R.id.btn_fb_install);
            holder1.coverImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder1.downloadButton.setOnClickListener(this);

            holder1.downloadStateIcon = (ImageView) rowView.findViewById(R.id.iv_download_state_material_item);
            holder1.downloadStateIcon.setOnClickListener(this);

            holder1.downloadAdIcon = (ImageView) rowView.findViewById(R.id.iv_download_ad_material_item);
            holder1.newIcon = (ImageView) rowView.findViewById(R.id.iv_new_material_item);
            holder1.progressPie = (ProgressPieView) rowView.findViewById(R.id.progressPieView_material_item);
            holder1.progressPie.setShowImage(false);
            holder1.previewButton = (Button) rowView.findViewById(R.id.btn_preview_material_item);
            holder1.previewButton.setVisibility(View.GONE);
            holder1.admobContainer = (FrameLayout) rowView.findViewById(R.id.admobContainer);

            // 每一行上面的view设置布局参数
            int screenWidth = VideoEditorApplication.getScreenSize(this.context, true);
            // 使用dp2px转换，兼容高密度屏幕
            int widthOffset = DensityUtil.dip2px(this.context, 26);

            // Each column is (screenWidth - 26dp) / 2 wide: on a 1080 px screen where 26dp is 78
            // px, listItemWidth is (1080 - 78) / 2 = 501.
            int secondItemOffset = this.context.getResources().getInteger(R.integer.material_grid_text_height);
            // 每一行列表项的宽度尺寸
            int listItemWidth = (screenWidth - widthOffset) / 2;

            int margin = this.context.getResources().getInteger(R.integer.material_grid_margin2);
            int marginLeft = DensityUtil.dip2px(this.context, margin);
            // 列表每个小项是由图片+文字组成
            AbsListView.LayoutParams item_lp = new AbsListView.LayoutParams(listItemWidth, DensityUtil.dip2px(this.context, secondItemOffset + 10)
                    + listItemWidth);
            // Row height is the column width plus secondItemOffset + 10 dp of text space, so the
            // image area stays square.
            holder1.stickerItemLayout.setLayoutParams(item_lp);
            // LayoutParams是每个组件自己的
            RelativeLayout.LayoutParams previewParams = new RelativeLayout.LayoutParams(listItemWidth - 2 * marginLeft, listItemWidth - 2 * marginLeft);

            // The card preview and the ad preview share one square size, the column width minus
            // both side margins.
            holder1.previewLayout.setLayoutParams(previewParams);
            holder1.adPreviewLayout.setLayoutParams(previewParams);
            FrameLayout.LayoutParams lp = null;
            // The cover takes 35/47 of the column width, using integer maths: 501 * 35 / 47 =
            // 17535 / 47, which gives 373 px.
            int coverImageSize = listItemWidth * 35 / 47;
            lp = new FrameLayout.LayoutParams(coverImageSize, coverImageSize);

            lp.gravity = Gravity.CENTER;
            holder1.coverImage.setLayoutParams(lp);
            //AD容器布局设置
            RelativeLayout rlAdRoot = (RelativeLayout) rowView.findViewById(R.id.rl_ad);
            ImageView adCoverImage = (ImageView) rowView.findViewById(R.id.iv_ad_cover_material_item);
            TextView adName = (TextView) rowView.findViewById(R.id.tv_ad_name_material_item);
            TextView adPaper = (TextView) rowView.findViewById(R.id.tv_ad_paper_material_item);
            Button adActionText = (Button) rowView.findViewById(R.id.btn_ad_action_material_item);
            holder1.adTitle = (TextView) rowView.findViewById(R.id.tv_ad_material_name);
            holder1.adChoicesLayout= (LinearLayout) rowView.findViewById(R.id.ad_choices);
            holder1.adProgressLayout = (FrameLayout) rowView.findViewById(R.id.ad_fl_progressbtn_material_item);

            holder1.facebookAdLayout = (FrameLayout) rowView.findViewById(R.id.ad_facebook_material_item);
            holder1.facebookInstallText = (TextView) rowView.findViewById(R.id.btn_facebook_install);

            // The card and the ad container are both in the row, and each bind shows one and hides
            // the other.
            holder1.adContainer = rowView.findViewById(R.id.ad_cd_material_item);

            // The holder is stored as the tag so a recycled row can get it back without another
            // findViewById pass.
            rowView.setTag(holder1);
        } else {
            rowView = convertView;
            holder1 = (ViewHolder) rowView.getTag();

        }

        // A null item returns the row without binding, so a recycled row keeps its earlier
        // content.
        if (item != null) {

            // Entries whose ad type is 1 are drawn as ads in place of a material card.
            if (item.getAdType() == 1) {//广告类型
                holder1.materialCard.setVisibility(View.GONE);

                holder1.adContainer.setVisibility(View.VISIBLE);

                // The views are passed in order: adTitle becomes bindAdViews' adName, adNameText
                // becomes adPaper, and fbInstallText becomes adActionText.
                bindAdViews(holder1.adContainer, holder1.adLayout, holder1.admobContainer, holder1.adCoverMedia,  holder1.adTitle, holder1.adNameText, holder1.adChoicesLayout, holder1.fbInstallText, holder1.downloadAdIcon, holder1.facebookAdLayout, holder1.facebookInstallText, holder1.adProgressLayout);

            }else{//CardView显示
                holder1.materialCard.setVisibility(View.VISIBLE);

                holder1.adContainer.setVisibility(View.GONE);

                holder1.nameText.setText(item.getMaterial_name());
                holder1.iconUrl = item.getMaterial_icon();

                // Only one badge is shown, in this order of priority: pro (only when the feature
                // check passes), then free, then hot, then new; otherwise it is hidden.
                if (VipGate.hasFeature(VipGate.getVCode(0),8)&& item.getIs_pro() == 1) {
                    holder1.newIcon.setImageResource(R.drawable.bg_store_pro);
                    holder1.newIcon.setVisibility(View.VISIBLE);
                } else if (item.getIs_free() == 1) {
                    holder1.newIcon.setImageResource(R.drawable.bg_store_freetip);
                    holder1.newIcon.setVisibility(View.VISIBLE);
                }else if (item.getIs_hot() == 1) {
                    holder1.newIcon.setImageResource(R.drawable.bg_store_hottip);
                    holder1.newIcon.setVisibility(View.VISIBLE);
                }else if (item.getIs_new() == 1) {
                    holder1.newIcon.setImageResource(R.drawable.bg_store_newtip);
                    holder1.newIcon.setVisibility(View.VISIBLE);
                } else {
                    holder1.newIcon.setVisibility(View.GONE);
                }

                // 资源图标
                VideoEditorApplication.getInstance().displayImage(holder1.iconUrl,holder1.coverImage, R.drawable.ic_load_bg);

                // State is reset before the switch so a recycled row never keeps the previous
                // material's state.
                holder1.state = 0;
                int i = 0;
                if (VideoEditorApplication.getInstance().getDownloadProgressMap()
                        .get(item.getId() + "") != null) {
                    i = VideoEditorApplication.getInstance().getDownloadProgressMap()
                            .get(item.getId() + "");
                    Logger.info("MaterialTextStyleListViewAdapter", "not null   getMaterial_name" + item.getMaterial_name() + ";   material_id" + item.getId() + ";  i" + i);
                } else {
                    i = 0;
                    Logger.info("MaterialTextStyleListViewAdapter", "null   getMaterial_name" + item.getMaterial_name() + ";   material_id" + item.getId() + ";  i" + i);

                }
                // A missing entry in the progress map counts as 0, and any value above 5 falls to
                // the default case, which draws the row as finished.
                switch (i) {
                    case 0:// 未下载
                        holder1.downloadButton.setVisibility(View.VISIBLE);
                        holder1.downloadStateIcon.setVisibility(View.VISIBLE);
                        holder1.downloadStateIcon.setImageResource(R.drawable.ic_store_download);
                        holder1.progressPie.setVisibility(View.GONE);
                        holder1.state = 0;
                        break;
                    case 1:// 正在下载
                        // A task whose site info state is 6 shows the pause icon but leaves state
                        // at 0, so a click reaches the resume branch of handleDownloadState.
                        if ((VideoEditorApplication.getInstance().getSiteInfoTable().get(item.getId() + "")) != null
                                && VideoEditorApplication.getInstance().getSiteInfoTable().get(item.getId() + "").state == 6) {
                            Logger.info("MaterialTextStyleListViewAdapter", "taskList state=6");
                            holder1.downloadButton.setVisibility(View.VISIBLE);
                            holder1.downloadStateIcon.setVisibility(View.VISIBLE);
                            holder1.progressPie.setVisibility(View.GONE);
                            holder1.downloadStateIcon.setImageResource(R.drawable.ic_store_pause);

                        } else {
                            holder1.downloadButton.setVisibility(View.VISIBLE);
                            holder1.downloadStateIcon.setVisibility(View.GONE);
                            holder1.state = 1;
                            holder1.progressPie.setVisibility(View.VISIBLE);
                            SiteInfoBean bean = VideoEditorApplication
                                    .getInstance().getSiteInfoTable().get(item.getId() + "");
                            if (bean != null) {
                                // A file size of 0 would make the ratio undefined, so the pie is
                                // set to 0 instead.
                                if (bean.fileSize == 0) {
                                    holder1.progressPie.setProgress(0);
                                } else {
                                    // The partial file on disk is used when it exists, otherwise
                                    // the recorded downloaded length. Progress is floor(ratio *
                                    // 1000) / 10 in integer maths: 333 of 1000 bytes gives 333 /
                                    // 10 = 33.
                                    File file = new File(bean.sFilePath
                                            + File.separator + bean.sFileName);
                                    int progress = 0;
                                    if (file.exists()) {
                                        progress = (int) Math.floor(((float) file
                                                .length() / (float) bean.fileSize) * 1000) / 10;
                                    } else {
                                        progress = (int) Math
                                                .floor(((float) bean.downloadLength / (float) bean.fileSize) * 1000) / 10;
                                    }
                                    holder1.progressPie.setProgress(progress);
                                }
                            } else {
                                holder1.progressPie.setProgress(0);
                            }
                        }
                        break;
                    // Values 2 and 3 draw the same icon, but only 2 makes handleDownloadState's
                    // last branch run; a row in state 3 gets no action at all.
                    case 2:
                        Logger.info("MaterialTextStyleListViewAdapter", "case1   View.GONE holder.state = 2  itemposition为" + position);
                        holder1.state = 2;
                        holder1.downloadButton.setVisibility(View.GONE);
                        holder1.downloadStateIcon.setVisibility(View.VISIBLE);
                        if (mode == 0) {
                            holder1.downloadStateIcon.setImageResource(R.drawable.ic_store_finish);

                        } else {
                            holder1.downloadStateIcon.setImageResource(R.drawable.ic_store_add);

                        }

                        holder1.progressPie.setVisibility(View.GONE);
                        break;
                    case 3:// 已下载
                        holder1.state = 3;
                        holder1.downloadStateIcon.setVisibility(View.VISIBLE);
                        if (mode == 0) {
                            holder1.downloadStateIcon.setImageResource(R.drawable.ic_store_finish);

                        } else {
                            holder1.downloadStateIcon.setImageResource(R.drawable.ic_store_add);

                        }

                        holder1.downloadButton.setVisibility(View.GONE);
                        holder1.progressPie.setVisibility(View.GONE);


                        break;
                    case 4:// 有新版本
                        holder1.state = 4;
                        holder1.progressPie.setVisibility(View.GONE);
                        holder1.downloadStateIcon.setVisibility(View.VISIBLE);
                        holder1.downloadStateIcon.setImageResource(R.drawable.ic_store_download);
                        holder1.downloadButton.setVisibility(View.VISIBLE);

                        break;
                    case 5:// 已暂停
                        holder1.downloadStateIcon.setVisibility(View.VISIBLE);
                        holder1.downloadStateIcon.setImageResource(R.drawable.ic_store_pause);
                        holder1.downloadButton.setVisibility(View.VISIBLE);
                        holder1.state = 5;
                        holder1.progressPie.setVisibility(View.GONE);
                        break;
                    // Covers progress-map values other than 0 through 5 and treats them like 3.
                    default:
                        holder1.progressPie.setVisibility(View.GONE);
                        holder1.state = 3;
                        holder1.downloadButton.setVisibility(View.GONE);
                        holder1.downloadStateIcon.setVisibility(View.VISIBLE);
                        if (mode == 0) {
                            holder1.downloadStateIcon.setImageResource(R.drawable.ic_store_finish);
                        } else {
                            holder1.downloadStateIcon.setImageResource(R.drawable.ic_store_add);
                        }
                        break;
                }

                // The material is stored in the holder because both the download handler and
                // onClick read it from there.
                holder1.material = item;//当前项的资源
                holder1.coverImage.setTag(holder1);

                holder1.previewButton.setTag(position);
                holder1.downloadButton.setTag(holder1);//标记当前的holder1
                // The tag is "play" followed by the id, which onClick strips with substring(4) in
                // mode 1.
                holder1.downloadStateIcon.setTag("play"+item.getId());
                holder1.newIcon.setTag("new_material" + item.getId());
                holder1.progressPie.setTag("process" + item.getId());

                // The holder is stored again so the row tag matches the newly bound material.
                rowView.setTag(holder1);
            }

        }

        return rowView;
    }

    /**
     * Shows a Facebook ad when that manager reports a loaded ad, otherwise an AdMob ad when that
     * one is loaded, and hides both containers when neither is. The Facebook ad is drawn in
     * containerView, and the AdMob ad in admobContainer.
     */
    public void bindAdViews(View containerView, RelativeLayout rlAdRoot, FrameLayout admobContainer, MediaView adCoverImage, TextView adName, TextView adPaper,  LinearLayout adChoicesLayout, TextView adActionText, ImageView downloadAdIcon, FrameLayout facebookAdLayout,final  TextView facebookInstallText,final  FrameLayout adProgressLayout) {
        // The background is reset to white first because a recycled row may still have the
        // Facebook ad color.
        rlAdRoot.setBackgroundResource(R.color.white);
        if (AdManager.holder.getFacebookAdManager().isLoaded()) {//是否设置Facebook广告
            FacebookNativeAdManager facebookAdManager = AdManager.holder.getFacebookAdManager();
            containerView.setVisibility(View.VISIBLE);
            admobContainer.setVisibility(View.GONE);
            // Once an ad is held it is reused on every bind, so every Facebook ad row shows the
            // same ad.
            if (nativeAd == null) {
                nativeAd= facebookAdManager.getNextAd();
            }

            if (nativeAd != null) {
                AnalyticsTracker.forContext(this.context).logAction("AD_MATERIAL_SHOW_SUCCESS", facebookAdManager.getPlacementKey());
                adActionText.setVisibility(View.VISIBLE);
                adProgressLayout.setVisibility(View.GONE);
                downloadAdIcon.setVisibility(View.GONE);
                facebookAdLayout.setVisibility(View.VISIBLE);
                rlAdRoot.setBackgroundResource(R.color.color_facebook_ad_bg);
                adName.setText(AdUtil.showAdNametitle(this.context,nativeAd.getAdvertiserName(),"facebook", facebookAdManager.getAdUnitId()));

                nativeAd.getAdCoverImage();
                nativeAd.downloadMedia();
                adPaper.setVisibility(View.GONE);
                facebookInstallText.setText(nativeAd.getAdBodyText());
                adActionText.setText(nativeAd.getAdCallToAction());

                adChoicesLayout.setVisibility(View.VISIBLE);
                // Old chooser views are removed first so a rebound row does not keep adding more
                // of them.
                adChoicesLayout.removeAllViews();
                AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);

                adChoicesLayout.addView(adChoicesView);
                // Both the chooser layout and the whole container respond to taps on the ad.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(adChoicesLayout);
                clickableViews.add(containerView);

                nativeAd.registerViewForInteraction(containerView, adCoverImage, clickableViews);
            } else{
                // The Facebook manager reports loaded but gave no ad, so the row is hidden and
                // AdMob is not tried.
                containerView.setVisibility(View.GONE);
            }
        }else {
            if(AdProvider.instance.getNativeAdManager().isLoaded()) {//设置admob广告
                containerView.setVisibility(View.GONE);
                admobContainer.setVisibility(View.VISIBLE);
                NativeAdManager adManager = AdProvider.instance.getNativeAdManager();

                // This local hides the Facebook nativeAd field, and a new AdMob ad is fetched on
                // every bind.
                com.google.android.gms.ads.nativead.NativeAd nativeAd = adManager.getNativeAd();
                if (nativeAd != null) {
                    String placementKey = adManager.getPlacementKey();
                    AnalyticsTracker.forContext(this.context).logAction("AD_MATERIAL_SHOW_SUCCESS", placementKey);
                    NativeAdHelper.bindFxAdView(admobContainer, nativeAd, placementKey, adManager.getAdUnitId());
                } else{
                    admobContainer.setVisibility(View.GONE);
                }

            }else{
                // With neither manager loaded, both ad containers are hidden and the row shows
                // nothing.
                containerView.setVisibility(View.GONE);
                admobContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Entries are always appended. A null or empty list is ignored.
     */
    public void addMaterials(ArrayList<Material> newItems, boolean notify) {
		if (newItems != null && newItems.size() > 0) {
            items.addAll(newItems);
            Logger.info("MaterialTextStyleListViewAdapter", "setList() materialLst.size()" + items.size());
            // The adapter notifies only when notify is true. Otherwise the caller must call
            // notifyDataSetChanged.
            if (notify)
                notifyDataSetChanged();

        }	
		
	}

    /**
     * The download button drives the purchase, badge and download flow; the state icon matters
     * only in mode 1, where it returns the material id to the calling Activity.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        String tag;
        int material_id;
        // The button's tag is the holder that getView set, so the click always acts on the
        // material currently bound to that row.
        if (id == R.id.btn_download_material_item) {
                // Stores the clicked row's holder in the shared field, which handleDownloadState
                // reads; the download message carries it on to the handler.
                holder = (ViewHolder) v.getTag();
                // The pro purchase check runs only when ActivityUtils.isActivityValid returns
                // false, and only for pro materials in state 0 or 4 that pass the feature check.
                if(!ActivityUtils.isActivityValid(context)){
                    int material_id_temp = holder.material.getId();
                    if((holder.material.getIs_pro()==1) && ((holder.state==0)||(holder.state==4))
                            &&VipGate.hasFeature(VipGate.getVCode(0),8)) {
                        // A saved material_id equal to this material skips the purchase once and
                        // is then reset to 0: with 42 saved, clicking material 42 clears it and
                        // goes on to download, and a later click shows the purchase again.
                        if (AppPrefs.getPreferenceIntOrDefault(context, "material_id", 0) != material_id_temp) {
                            WindowHelper.reportEvent(context,"DOWNLOAD_THEME_CLICK_BUY_PRO");
                            WindowHelper.reportEventWithValue(context,"SUB_PAGE_MATERIAL_CLICK", "TEXT");
                            ProMaterialStore.showPurchase(context, "pro_materials", material_id_temp);
                            return;
                        } else {
                            AppPrefs.savePreferenceInt(context, "material_id", 0);
                        }
                    }
                }
                if (UserInfoPrefs.isShareSuccess(context) && holder.material.getIs_pro()==1) {
                    WindowHelper.reportEvent(context, "SHARE_SUCCESS_MAIN_AND_DOWNLOAD_PRO_MATERIAL");
                }

		        // Any visible badge, not only the new one, is hidden on the first click, and the
		        // material is marked read both in the callback and on the object.
		        if (holder.newIcon.getVisibility() == View.VISIBLE) {
		        	holder.newIcon.setVisibility(View.GONE);
		        	callback.markAsRead(holder.material);
		        	holder.material.setIs_new(0);
		        }

                // Runs after the checks above, and reads the holder field set at the start of this
                // branch.
                handleDownloadState();

        } else if (id == R.id.iv_download_state_material_item) {
                // In mode 0 a state-icon click does nothing.
                if (mode == 1){//应用
                    tag = (String)v.getTag();
                    // Strips the four-character "play" prefix that getView put in the tag:
                    // "play123" gives 123.
                    String material_id_str = tag.substring(4);
                    material_id = Integer.parseInt(material_id_str);
                    // The chosen id goes back to the calling Activity with result code 11, and
                    // then that Activity is finished.
                    Intent intent = new Intent();
                    intent.putExtra("apply_new_material_id", material_id);
                    ((Activity)context).setResult(11, intent);
                    ((Activity)context).finish();
                }
        }

    }
}
