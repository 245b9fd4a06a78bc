/*
 * Feeds a two-column grid of downloadable theme materials, with native ad rows mixed in, and runs
 * each row's download from tap handlers. getView binds a Material to a recycled ViewHolder. It
 * reads the app-wide download progress map and site info table to choose a row state and the
 * matching icon or progress pie. A download-button tap passes a pro purchase gate, then
 * handleMaterialState branches on the row state to pause, resume or start a download. New
 * downloads go through a worker thread to downloadHandler, which calls startDownload to build a
 * SiteInfoBean for DownloadManager, and preview or state-icon taps open other activities.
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
import com.facebook.ads.NativeAdLayout;
import com.google.gson.Gson;
import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.EditorChooseActivityTab;
import com.obsavel.videoeditor.activity.MaterialActivity;
import com.obsavel.videoeditor.activity.MaterialCategoryActivity;
import com.obsavel.videoeditor.activity.ThemeVideoPriviewDialogActivity;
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

import analytics.AnalyticsTracker;
import app.ads.NativeAdHelper;
import materialads.AdManager;
import materialads.AdProvider;
import app.audiomix.FileManager;
import app.database.DownloadHelper;
import app.download.DownloadManager;
import app.permission.VipGate;
import app.prefs2.ActivityNavigator;
import app.prefs2.UserInfoPrefs;
import vip.ActivityUtils;
import billing.ProMaterialStore;
import app.util.ImageLoaderUtil;
import app.util.NetworkUtil;
import app.util.ThemeUpdateDialog;
import ads.nativead.FacebookNativeAdManager;
import ads.nativead.NativeAdManager;
import android.widget.Toast;

/**
 * Every row view is inflated from material_theme_listview_item and carries a ViewHolder tag. The
 * download button, preview button and download state icon all send their taps to this adapter's
 * onClick, which tells them apart by view id.
 */
public class MaterialThemeAdapter2 extends BaseAdapter implements View.OnClickListener {
    /**
     * Always assigned by the constructor before any row is inflated.
     */
    private LayoutInflater inflater = null;
    /**
     * onClick sets this to the row that was clicked last. handleMaterialState reads it instead of
     * taking a row parameter; downloadHandler gets the row with its message.
     */
    private ViewHolder holder;
    /**
     * When true, each download that starts successfully also reports a push-message download event
     * from downloadHandler.
     */
    private Boolean fromPushMessage = false;
    /**
     * Used for resources, toasts, analytics and starting activities; onClick casts it to Activity,
     * so the tap paths need an Activity here.
     */
    private Context context;
    /**
     * Filled only through addMaterials, so every entry is a Material; getView casts each one, and
     * entries whose ad type is 1 render as ad rows.
     */
    private ArrayList<Object> items;
    /**
     * Fetched from the Facebook manager the first time an ad row binds while that manager is
     * loaded, then reused for every later ad row of this adapter.
     */
    private NativeAd facebookAd = null;
    /**
     * Receives updateMaterial whenever a tapped row's new flag is cleared, so the stored record
     * follows the in-memory change to is_new.
     */
    private final DownloadHelper listener;
    /**
     * A Handler built with no arguments delivers on the looper of the thread that built the
     * adapter. It acts on the row carried in the message, the one whose download was tapped.
     * Only what == 1 is handled. Its "oldVerCode" extra is 0 for a new download.
     */
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // The holder comes from the message, which was captured at tap time, not from the
                // holder field that a later tap may already have replaced.
                ViewHolder holder = (ViewHolder) msg.obj;
                Logger.info("MaterialThemeAdapter",
                        "msg.getData().getIntoldVerCode" + msg.getData().getInt("oldVerCode", 0));
                Logger.info("MaterialThemeAdapter", "holder1.state" + holder.state);
                // startDownload gets the row's state (0 for a new download, 4 for an update) and
                // returns true only when DownloadManager reports "0"; on false the row keeps its
                // previous state and icons.
                if (startDownload(holder.material, holder.material.getMaterial_name(), holder.state, msg
                        .getData().getInt("oldVerCode", 0))) {

                    if (fromPushMessage) {
                        WindowHelper.reportEvent(context,
                                "MATERIAL_DOWNLOAD_FROM_PUSH_MESSAGE");
                    }
                    // Marks the row as downloading, the same visuals getView gives case 1: state
                    // icon hidden, pie shown from zero.
                    holder.state = 1;
                    holder.downloadStateIcon.setVisibility(View.GONE);
                    holder.progressPie.setVisibility(View.VISIBLE);
                    holder.progressPie.setProgress(0);
                }
            }
        }

    };

    /**
     * Starts with an empty item list, so the grid shows nothing until addMaterials is called;
     * fromPushMessage and listener are kept for the download and new-badge paths.
     */
    public MaterialThemeAdapter2(LayoutInflater inflater, Context context, SuperHeaderGridview listView,
                                 Boolean fromPushMessage, DownloadHelper listener) {
        this.context = context;
        // Inflater fallback order: the given inflater, else one from the context, else one from
        // the application instance when the context is null too.
        if (inflater != null) {
            this.inflater = inflater;
        } else {
            if (context != null) {
                this.inflater = LayoutInflater.from(context);
            } else {
                this.inflater = LayoutInflater.from(VideoEditorApplication.getInstance());
            }
        }

        items = new ArrayList<>();

        // Sets image loader display options with ic_load_bg as the placeholder; covers themselves
        // are loaded later through the application's displayImage.
        ImageLoaderUtil.buildDisplayOptions(R.drawable.ic_load_bg, true, true, true);
        this.fromPushMessage = fromPushMessage;
        this.listener = listener;
    }

    /**
     * Empties the list without notifyDataSetChanged, so the grid keeps its old rows until a later
     * refresh, such as addMaterials with notify true.
     */
    public void clearItems() {
        items.clear();
    }

    @Override
    public int getCount() {
        // items is assigned in the constructor, so the zero branch only covers a null list.
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // No bounds check; position must lie in 0..getCount()-1, otherwise ArrayList throws
        // IndexOutOfBoundsException.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes if items before it are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder;
        Material material = (Material) getItem(position);
        // New row: every child is found once and stored in the holder, so later binds of this view
        // skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.material_theme_listview_item, parent, false);
            LinearLayout itemLayout = (LinearLayout) view.findViewById(R.id.ll_material_theme_fx_sticker_item);
            CardView mCardView = (CardView) view.findViewById(R.id.fl_material_material_item);
            RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.rl_material_material_item);
            CardView adCardView = (CardView) view.findViewById(R.id.ad_cd_material_item);
            NativeAdLayout nativeAdLayout = (NativeAdLayout) view.findViewById(R.id.fb_native_layout);
            RelativeLayout adRelativeLayout = (RelativeLayout) view.findViewById(R.id.ad_rl_material_material_item);
            FrameLayout previewFrameLayout = (FrameLayout) view.findViewById(R.id.fl_preview_material_item);
            FrameLayout adPreviewFrameLayout = (FrameLayout) view.findViewById(R.id.ad_fl_preview_material_item);
            ImageView coverImageView = (ImageView) view.findViewById(R.id.iv_cover_material_item);
            MediaView adMediaView = (MediaView) view.findViewById(R.id.ad_iv_cover_material_item);
            TextView nameText = (TextView) view.findViewById(R.id.tv_name_material_item);
            TextView adNameText = (TextView) view.findViewById(R.id.ad_tv_name_material_item);
            TextView descriptionText = (TextView) view.findViewById(R.id.tv_description_material_item);
            Button downloadButton = (Button) view.findViewById(R.id.btn_download_material_item);
            // Listeners are set once at inflation; the tags set on each bind tell onClick which
            // holder or material was tapped.
            downloadButton.setOnClickListener(this);
            ImageView downloadStateIcon = (ImageView) view.findViewById(R.id.iv_download_state_material_item);
            ImageView adDownloadIcon = (ImageView) view.findViewById(R.id.iv_download_ad_material_item);
            TextView fbInstallText = (TextView) view.findViewById(R.id.btn_fb_install);
            downloadStateIcon.setOnClickListener(this);
            ImageView newTagIcon = (ImageView) view.findViewById(R.id.iv_new_material_item);
            ProgressPieView progressPie = (ProgressPieView) view.findViewById(R.id.progressPieView_material_item);
            progressPie.setShowImage(false);
            Button previewButton = (Button) view.findViewById(R.id.btn_preview_material_item);
            FrameLayout admobContainer = (FrameLayout) view.findViewById(R.id.admobContainer);
            previewButton.setOnClickListener(this);

            // Each cell is half of the getScreenSize value after removing 26 dip. For example, a
            // value of 1080 with dip2px(26) giving 78 yields (1080 - 78) / 2 = 501 px wide, and
            // the cell height adds the text area below the cover.
            int width = (VideoEditorApplication.getScreenSize(context, true) - DensityUtil.dip2px(context, 26.0F)) / 2;
            // Text area height in dip is the resource integer doubled plus 10; a resource value of
            // 20 gives 50 dip, converted to pixels on the next line and added under the square
            // cover.
            int textheight = context.getResources().getInteger(R.integer.material_grid_text_height) * 2 + 10;
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, width + DensityUtil.dip2px(context, textheight));
            itemLayout.setLayoutParams(params);

            //set preview
            int margin2 = DensityUtil.dip2px(context, context.getResources().getInteger(R.integer.material_grid_margin2));
            // The cover is a square inset by margin2 on each side; width 501 with margin2 of 12 px
            // gives 477 px. The same params object is applied to both the material and the ad
            // preview frames.
            int imgWidth = (width - margin2 * 2);
            RelativeLayout.LayoutParams previewParam = new RelativeLayout.LayoutParams(imgWidth, imgWidth);
            previewFrameLayout.setLayoutParams(previewParam);
            adPreviewFrameLayout.setLayoutParams(previewParam);

            TextView adMaterialName = (TextView) view.findViewById(R.id.tv_ad_material_name);
            LinearLayout adChoicesLayout = (LinearLayout) view.findViewById(R.id.ad_choices);
            FrameLayout adFacebookFrame = (FrameLayout) view.findViewById(R.id.ad_facebook_material_item);
            FrameLayout adProgressFrame = (FrameLayout) view.findViewById(R.id.ad_fl_progressbtn_material_item);
            TextView fbInstallButton = (TextView) view.findViewById(R.id.btn_facebook_install);
            View adLine = view.findViewById(R.id.ad_view_line);

            holder.itemLayout = itemLayout;
            holder.materialCardView = mCardView;
            holder.previewFrame = previewFrameLayout;
            holder.adPreviewFrame = adPreviewFrameLayout;
            holder.coverImage = coverImageView;
            holder.adMediaView = adMediaView;
            holder.nameText = nameText;
            holder.adNameText = adNameText;
            holder.descriptionText = descriptionText;
            holder.downloadButton = downloadButton;
            holder.downloadStateIcon = downloadStateIcon;
            holder.adDownloadIcon = adDownloadIcon;
            holder.fbInstallText = fbInstallText;
            holder.newTagIcon = newTagIcon;
            holder.progressPie = progressPie;
            holder.previewButton = previewButton;
            holder.admobContainer = admobContainer;
            holder.adCardView = adCardView;
            holder.nativeAdLayout = nativeAdLayout;
            holder.adRelativeLayout = adRelativeLayout;
            holder.adMaterialName = adMaterialName;
            holder.adChoicesLayout = adChoicesLayout;
            holder.adFacebookFrame = adFacebookFrame;
            holder.fbInstallButton = fbInstallButton;
            holder.adProgressFrame = adProgressFrame;
            holder.adLine = adLine;

            // Tagging the root lets a later recycled convertView give back this holder.
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // A null entry leaves the recycled view exactly as it was last bound.
        if (material != null) {
            // Ad rows hide the material card and let showAd decide which ad container, if any, is
            // visible; holder.material and holder.state are left as they were.
            if (material.getAdType() == 1) {
                holder.materialCardView.setVisibility(View.GONE);
                showAd(holder.adCardView, holder.nativeAdLayout, holder.adRelativeLayout, holder.admobContainer, holder.adMediaView, holder.adMaterialName, holder.adNameText, holder.adChoicesLayout,
                        holder.fbInstallText, holder.adDownloadIcon, holder.adFacebookFrame, holder.fbInstallButton, holder.adLine, holder.adProgressFrame);
            } else {
                holder.materialCardView.setVisibility(View.VISIBLE);
                // A recycled ad row may have left adCardView visible, so it is hidden explicitly
                // before binding material data.
                holder.adCardView.setVisibility(View.GONE);
                holder.nameText.setText(material.getMaterial_name());
                holder.descriptionText.setText(material.getMaterial_paper());
                holder.iconUrl = material.getMaterial_icon();
                // Badge priority: pro, then free (both only when VipGate reports feature 8), then
                // hot, then new, else hidden. A material that is both hot and new shows only the
                // hot badge.
                if (VipGate.hasFeature(VipGate.getVCode(0), 8) && material.getIs_pro() == 1) {
                    holder.newTagIcon.setImageResource(R.drawable.bg_store_pro);
                    holder.newTagIcon.setVisibility(View.VISIBLE);

                } else if (VipGate.hasFeature(VipGate.getVCode(0), 8) && material.getIs_free() == 1) {
                    holder.newTagIcon.setImageResource(R.drawable.bg_store_freetip);
                    holder.newTagIcon.setVisibility(View.VISIBLE);
                } else if (material.getIs_hot() == 1) {
                    holder.newTagIcon.setImageResource(R.drawable.bg_store_hottip);
                    holder.newTagIcon.setVisibility(View.VISIBLE);
                } else if (material.getIs_new() == 1) {
                    holder.newTagIcon.setImageResource(R.drawable.bg_store_newtip);
                    holder.newTagIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.newTagIcon.setVisibility(View.GONE);
                }

                VideoEditorApplication.getInstance().displayImage(holder.iconUrl, holder.coverImage,
                        R.drawable.ic_load_bg);

                // Reset before reading the progress map, so a recycled holder never keeps another
                // material's state.
                holder.state = 0;
                int tempState = 0;
                // The map is keyed by the id as a string, and the null check avoids unboxing a
                // missing entry; a material with no entry binds as state 0.
                if (null != VideoEditorApplication.getInstance().getDownloadProgressMap().get("" + material.getId())) {
                    tempState = VideoEditorApplication.getInstance().getDownloadProgressMap().get("" + material.getId());
                    Logger.info("MaterialThemeAdapter", "not null   getMaterial_name" + material.getMaterial_name() + ";   material_id" + material.getId() + ";  i" + tempState);
                } else {
                    Logger.info("MaterialThemeAdapter", "null   getMaterial_name" + material.getMaterial_name() + ";   material_id" + material.getId() + ";  i" + 0);
                }
                // tempState picks the visuals, and holder.state records the same value except in
                // case 1's paused branch, where it stays 0, and the default branch, where it
                // becomes 3.
                switch (tempState) {
                    case 0: {
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.downloadStateIcon.setVisibility(View.VISIBLE);
                        holder.downloadStateIcon.setImageResource(R.drawable.ic_store_download);
                        holder.progressPie.setVisibility(View.GONE);
                        holder.state = 0;
                        break;
                    }
                    case 1: {
                        // The map says 1 but the site info entry is in state 6: the row shows the
                        // pause icon without a pie and holder.state stays 0, so a tap reaches
                        // handleMaterialState's state 6 resume branch.
                        if (null != VideoEditorApplication.getInstance().getSiteInfoTable().get("" + material.getId()) && VideoEditorApplication
                                .getInstance().getSiteInfoTable().get("" + material.getId()).state == 6) {
                            Logger.info("MaterialThemeAdapter", "taskList state=6");
                            holder.downloadButton.setVisibility(View.VISIBLE);
                            holder.downloadStateIcon.setVisibility(View.VISIBLE);
                            holder.progressPie.setVisibility(View.GONE);
                            holder.downloadStateIcon.setImageResource(R.drawable.ic_store_pause);
                        } else {
                            holder.downloadButton.setVisibility(View.VISIBLE);
                            holder.downloadStateIcon.setVisibility(View.GONE);
                            holder.state = 1;
                            holder.progressPie.setVisibility(View.VISIBLE);

                            // Progress comes from the site info entry; a missing entry or a zero
                            // fileSize shows 0, which also avoids dividing by zero.
                            SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().getSiteInfoTable().get("" + material.getId());
                            if (siteInfoBean != null && siteInfoBean.fileSize != 0) {
                                File file = new File(siteInfoBean.sFilePath + File.separator + siteInfoBean.sFileName);
                                long downloadLength = siteInfoBean.downloadLength;
                                // The file on disk, when present, overrides the recorded
                                // downloadLength.
                                if (file.exists()) {
                                    downloadLength = file.length();
                                }

                                // Tenths of a percent, floored, then integer-divided by 10: 341 of
                                // 1024 bytes gives floor(333.0) = 333, then 33.
                                int percent = (int) Math.floor((float) downloadLength
                                        / siteInfoBean.fileSize * 1000.0F);

                                holder.progressPie.setProgress(percent / 10);
                            } else {

                                holder.progressPie.setProgress(0);
                            }

                        }
                        break;
                    }
                    // States 2 and 3 both hide the download button and show the add icon; a tap on
                    // that icon goes to onClick's apply-theme path.
                    case 2: {
                        Logger.info("MaterialThemeAdapter", "case1   View.GONE holder.state = 2  itemposition为" + position);
                        holder.state = 2;
                        holder.downloadButton.setVisibility(View.GONE);
                        holder.downloadStateIcon.setVisibility(View.VISIBLE);
                        holder.downloadStateIcon.setImageResource(R.drawable.ic_store_add);
                        holder.progressPie.setVisibility(View.GONE);
                        break;
                    }
                    case 3: {
                        holder.state = 3;
                        holder.downloadStateIcon.setVisibility(View.VISIBLE);
                        holder.downloadStateIcon.setImageResource(R.drawable.ic_store_add);
                        holder.downloadButton.setVisibility(View.GONE);
                        holder.progressPie.setVisibility(View.GONE);
                        break;
                    }
                    // Looks like state 0, but a download-button tap makes handleMaterialState
                    // fetch the stored version code and send it as oldVerCode.
                    case 4: {
                        holder.state = 4;
                        holder.progressPie.setVisibility(View.GONE);
                        holder.downloadStateIcon.setVisibility(View.VISIBLE);
                        holder.downloadStateIcon.setImageResource(R.drawable.ic_store_download);
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        break;
                    }
                    // Paused row: pause icon and no pie; a download-button tap resumes through
                    // handleMaterialState's state 5 branch.
                    case 5: {
                        holder.downloadStateIcon.setVisibility(View.VISIBLE);
                        holder.downloadStateIcon.setImageResource(R.drawable.ic_store_pause);
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.state = 5;
                        holder.progressPie.setVisibility(View.GONE);
                        break;
                    }
                    // Any map value outside 0 to 5 is shown and recorded as state 3.
                    default: {
                        holder.progressPie.setVisibility(View.GONE);
                        holder.state = 3;
                        holder.downloadButton.setVisibility(View.GONE);
                        holder.downloadStateIcon.setVisibility(View.VISIBLE);
                        holder.downloadStateIcon.setImageResource(R.drawable.ic_store_add);
                    }
                }

                // Set only for material rows; onClick and downloadHandler read the material
                // through the holder.
                holder.material = material;

                // Cover, preview and download views carry the holder, while the state icon carries
                // the Material itself, which onClick reads for the theme id.
                holder.coverImage.setTag(holder);
                holder.previewButton.setTag(holder);
                holder.downloadButton.setTag(holder);
                holder.downloadStateIcon.setTag(material);

                // Tags that are unique per material id, e.g. "process42" for the pie of material
                // 42.
                holder.newTagIcon.setTag("new_material" + material.getId());
                holder.progressPie.setTag("process" + material.getId());

                view.setTag(holder);
            }
        }

        return view;
    }

    /**
     * Fills one ad row from whichever provider is loaded, checking the Facebook manager first and
     * the Google provider second. If neither is loaded, or the loaded one yields no ad, both
     * adCardView and admobContainer end up hidden. AD_MATERIAL_SHOW_SUCCESS is logged with the
     * placement key each time an ad is bound.
     */
    public void showAd(CardView adCardView, NativeAdLayout nativeAdLayout, RelativeLayout adRelativeLayout, FrameLayout admobContainer, MediaView adMediaView, TextView adMaterialName, TextView adNameText, LinearLayout adChoicesLayout, TextView fbInstallText,
                       ImageView adDownloadIcon, FrameLayout adFacebookFrame, TextView fbInstallButton, View adLine, FrameLayout adProgressFrame) {
        AdManager.Companion adManager = AdManager.Companion;
        if (adManager.getInstance().isLoaded()) {
            //apply facebook ad
            FacebookNativeAdManager facebookNativeAdManager = adManager.getInstance();
            adCardView.setVisibility(View.VISIBLE);
            admobContainer.setVisibility(View.GONE);
            // Only the first fetch is made, so every ad row shows the same cached ad.
            if (facebookAd == null) {
                facebookAd = facebookNativeAdManager.getNextAd();
            }

            if (facebookAd != null) {
                AnalyticsTracker.forContext(context).logAction("AD_MATERIAL_SHOW_SUCCESS", facebookNativeAdManager.getPlacementKey());
                // Facebook layout: shows the ad frame and install text, and hides the progress
                // frame, download icon, divider line and name text.
                adFacebookFrame.setVisibility(View.VISIBLE);
                fbInstallText.setVisibility(View.VISIBLE);
                adProgressFrame.setVisibility(View.GONE);
                adDownloadIcon.setVisibility(View.GONE);
                adLine.setVisibility(View.GONE);
                adNameText.setVisibility(View.GONE);
                adCardView.setCardBackgroundColor(context.getResources().getColor(R.color.color_facebook_ad_bg));
                adMaterialName.setText(AdUtil.showAdNametitle(context, facebookAd.getAdvertiserName(), "facebook", facebookNativeAdManager.getPlacementId()));
                facebookAd.getAdCoverImage();
                facebookAd.downloadMedia();
                fbInstallButton.setText(facebookAd.getAdBodyText());
                fbInstallText.setText(facebookAd.getAdCallToAction());
                adChoicesLayout.setVisibility(View.VISIBLE);
                // Cleared first because a recycled row may already hold an AdChoicesView.
                adChoicesLayout.removeAllViews();
                AdChoicesView adChoicesView = new AdChoicesView(context, facebookAd, true);
                adChoicesLayout.addView(adChoicesView);
                List<View> layoutList = new ArrayList<>();
                layoutList.add(adChoicesLayout);
                layoutList.add(adRelativeLayout);
                // Registers adRelativeLayout as the ad view with adMediaView for media; the
                // choices layout and the relative layout are the clickable views.
                facebookAd.registerViewForInteraction(adRelativeLayout, adMediaView, layoutList);
            } else {
                adCardView.setVisibility(View.GONE);
            }
        } else {
            AdProvider.Companion adProvider = AdProvider.Companion;
            // Google Mobile Ads path: the Facebook card is hidden and NativeAdHelper binds the
            // native ad into admobContainer.
            if (adProvider.getInstance().isLoaded()) {
                adCardView.setVisibility(View.GONE);
                admobContainer.setVisibility(View.VISIBLE);
                NativeAdManager nativeAdManager = adProvider.getInstance();
                com.google.android.gms.ads.nativead.NativeAd nativeAd = nativeAdManager.getNativeAd();
                if (nativeAd != null) {
                    String key = nativeAdManager.getPlacementKey();
                    AnalyticsTracker.forContext(context).logAction("AD_MATERIAL_SHOW_SUCCESS", key);
                    NativeAdHelper.bindThemeAdView(admobContainer, nativeAd, key, nativeAdManager.getAdUnitId());
                } else {
                    admobContainer.setVisibility(View.GONE);
                }
            } else {
                adCardView.setVisibility(View.GONE);
                admobContainer.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Appends materials to the grid; refreshes it only when {@code notify} is true.
     */
    public void addMaterials(ArrayList<Material> materialLst, boolean notify) {
        // A null or empty list changes nothing and triggers no refresh.
        if (materialLst != null && materialLst.size() > 0) {

            items.addAll(materialLst);
            Logger.info("MaterialThemeAdapter", "setList() materialLst.size()" + items.size());

            // With false the list grows, but the grid keeps its old contents until something calls
            // notifyDataSetChanged.
            if (notify) {

                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id != R.id.btn_download_material_item) {
            if (id == R.id.btn_preview_material_item) {
                // Stored in the field as well, though this path reads it only to clear the new
                // badge.
                ViewHolder viewHolder = (ViewHolder) v.getTag();
                holder = viewHolder;
                final Material material = viewHolder.material;
                if (material == null) {
                    return;
                }

                // Clears the badge only while it is showing for a new material, changing the view,
                // the stored record through listener and the in-memory flag together.
                if (holder.newTagIcon.getVisibility() == View.VISIBLE && holder.material.getIs_new() == 1) {
                    holder.newTagIcon.setVisibility(View.GONE);
                    listener.updateMaterial(holder.material);
                    holder.material.setIs_new(0);
                }

                Intent previewIntent = new Intent(context, ThemeVideoPriviewDialogActivity.class);
                // Passes the Material as an extra and starts the preview with request code 8 on
                // the hosting activity.
                previewIntent.putExtra("material", material);
                ((Activity) context).startActivityForResult(previewIntent, 8);

            } else {
                if (id == R.id.iv_download_state_material_item) {
                    int theme_id = ((Material) v.getTag()).getId();
                    // Opened from the editor: return the theme id with result code 14 and close.
                    // Otherwise start the editor chooser with the theme id and close both the
                    // current activity and MaterialActivity.
                    if (MaterialCategoryActivity.isFromEditPage) {
                        Intent data = new Intent();
                        data.putExtra("apply_new_theme_id", theme_id);
                        ((Activity) context).setResult(14, data);
                        ((Activity) context).finish();
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(context, EditorChooseActivityTab.class);
                        intent.putExtra("type", "input");
                        intent.putExtra("load_type", "image/video");
                        intent.putExtra("bottom_show", "true");
                        intent.putExtra("apply_new_theme_id", theme_id);
                        intent.putExtra("load_type", "image/video");
                        intent.putExtra("editortype", "editor_video");
                        intent.putExtra("editor_mode", "editor_mode_pro");
                        intent.putExtra("apply_new_theme_id", theme_id);
                        ((Activity) context).startActivity(intent);
                        ((Activity) context).finish();
                        // Also closes MaterialActivity through the navigator, beyond the current
                        // activity finished above.
                        ActivityNavigator.getInstance().finishActivity(MaterialActivity.class);
                    }
                }
            }
        } else {
            // Download-button path: the tagged holder must carry a material, which getView sets
            // only for non-ad rows.
            holder = (ViewHolder) v.getTag();
            // Purchase gate for non-VIP users on pro materials in state 0 or 4 with feature 8 on.
            // The stored material_id works as a one-time pass: if it equals this id, it is reset
            // to 0 and the download goes ahead; otherwise the purchase screen opens and the tap
            // ends. With 42 stored, tapping material 42 proceeds once, and a second tap opens the
            // purchase screen.
            if (!ActivityUtils.isVip(context) && holder.material.getIs_pro() == 1) {
                if ((holder.state == 0 || holder.state == 4) && VipGate.hasFeature(VipGate.getVCode(0), 8)) {
                    int current_materialId = holder.material.getId();
                    if (
                            AppPrefs.getPreferenceIntOrDefault(context,
                                    "material_id", 0) != current_materialId) {
                        WindowHelper.reportEvent(context, "DOWNLOAD_THEME_CLICK_BUY_PRO");
                        WindowHelper.reportEventWithValue(context, "SUB_PAGE_MATERIAL_CLICK", "THEME");

                        ProMaterialStore.showPurchase(context, "pro_materials", current_materialId);
                        return;
                    } else {
                        AppPrefs.savePreferenceInt(context, "material_id",
                                0);
                    }
                }
            }
            // Only reports an event; it does not change whether the download goes ahead.
            if (UserInfoPrefs.isShareSuccess(context)
                    && holder.material.getIs_pro() == 1) {
                WindowHelper.reportEvent(context, "SHARE_SUCCESS_MAIN_AND_DOWNLOAD_PRO_MATERIAL");

            }


            // Same new-badge clearing as the preview path, done before the download state is
            // handled.
            if (holder.newTagIcon.getVisibility() == View.VISIBLE && holder.material.getIs_new() == 1) {
                holder.newTagIcon.setVisibility(View.GONE);
                listener.updateMaterial(holder.material);
                holder.material.setIs_new(0);
            }
            // Acts on the holder field just set from the tapped view.
            handleMaterialState();

        }

    }

    /**
     * Builds a SiteInfoBean from the material and gives it to DownloadManager.startDownload,
     * returning true only when element 1 of the result is "0". state is stored in the bean, and
     * state 4 also marks it "supdate". oldVerCode is 0 for a new download or the stored version
     * for an update.
     */
    private boolean startDownload(Material material, String materialName, int state,
                                  int oldVerCode) {
        Boolean musicLongdo = true;
        // The linked music id picks the URL. A stored record with a music path selects the plain
        // zip; a record with an empty path is deleted and the music zip is used. With no record,
        // or a music id of 0 or less, the music zip is used too.
        if (material.music_id > 0) {
            SiteInfoBean bgMusic = VideoEditorApplication.getInstance().getProjectManager().siteInfoDao
                    .getSiteInfoByMaterialId(material.music_id);
            if (bgMusic != null) {
                if (TextUtils.isEmpty(bgMusic.getMusicPath())) {
                    VideoEditorApplication.getInstance().getProjectManager().siteInfoDao.deleteMaterial(
                            material.music_id);
                } else {
                    musicLongdo = false;
                }
            }
        }
        // 得到下载地址
        String url = musicLongdo ? material.getDown_zip_music_url()
                : material.getDown_zip_url();
        String path = FileManager.getMaterialDir();
        // Material types 5 and 14 go to the new-theme directory, every other type to the material
        // directory.
        if (material.getMaterial_type() == 5
                || material.getMaterial_type() == 14) {
            path = FileManager.getThemeNewDir();
        }

        String materialIDtoFile = "" + material.getId();
        String typeName = material.getMaterial_name();

        String materialIcon = material.getMaterial_icon();
        int material_id = material.getId();
        int materialType = material.getMaterial_type();
        int materialVerCode = material.getVer_code();
        int material_fileSize = material.getFile_size();
        double price = material.getPrice();
        String material_paper = material.getMaterial_paper();
        String material_detail = material.getMaterial_detail();
        String pub_time = material.getPub_time();
        int is_new = material.getIs_new();
        String material_pic = material.getMaterial_pic();
        int material_sort = material.getMaterial_sort();
        String material_music_timeStamp = material.getMusic_timeStamp();

        // The item list travels inside the bean as Gson JSON text.
        String itemlist = new Gson().toJson(material.getItemlist());

        Logger.info("MaterialThemeAdapter", "itemList为" + itemlist);
        // An empty serialized item list skips the download, shows a retry toast and returns false.
        if (itemlist != null && itemlist.trim().length() > 0) {

            SiteInfoBean siteInfo = new SiteInfoBean(0, "", url, path, materialIDtoFile, 0,
                    typeName,
                    materialIcon, "" + material_id, material.music_id, materialType,
                    oldVerCode,
                    materialVerCode, price, material_paper, "", material_detail, pub_time,
                    is_new,
                    material_pic, material_sort, material_music_timeStamp, itemlist,
                    material_fileSize,
                    state, "", "", 1, null, null, null, state == 4 ? "supdate" : "");
            // Only element 1 equal to "0" counts as a started download; any other value falls
            // through to false.
            String[] download = DownloadManager.startDownload(siteInfo, context);
            if (download[1] != null && "0".equals(download[1])) {
                return true;
            }
        } else {

            ToastUtil.showResTextWithGravity(R.string.download_fail_try_again,
                    -1, Toast.LENGTH_SHORT);
        }

        return false;
    }

    /**
     * 处理材料的状态
     */
    private void handleMaterialState() {
        // Reads the holder field, so onClick must set it first. A material flagged for a version
        // update only shows the update dialog, and the row state does not change.
        if (holder.material.getIs_ver_update() == 1) {
            ThemeUpdateDialog.showUpdateDialog(context);
            return;
        }
        if (
                VideoEditorApplication.getInstance().getSiteInfoTable().get("" + holder.material.getId()) != null) {
            Logger.info("MaterialThemeAdapter", "VideoEditorApplication.getInstance().getTaskList().get(holder1.item.getId()).state" + VideoEditorApplication.getInstance().getSiteInfoTable().get("" + holder.material.getId()).state);
        }
        // 判断文件状态new和暂停，如果是新建和暂停则直接下载
        if (null != VideoEditorApplication.getInstance().getSiteInfoTable().get("" + holder.material.getId()) && VideoEditorApplication.getInstance()
                .getSiteInfoTable().get("" + holder.material.getId())
                .state == 6
                && holder.state != 3) {
            // A site info entry in state 6 takes priority over the row's own state unless the row
            // is 3. With a network, the progress map is set to 1, the download resumes and the row
            // switches to the pie at the bean's progress.
            Logger.info("MaterialThemeAdapter", "holder1.item.getId()" + holder.material.getId());
            Logger.info("MaterialThemeAdapter", "holder1.state" + holder.state);
            Logger.info("MaterialThemeAdapter", "state == 6");
            // 这里是点击暂停的
            if (NetworkUtil.isNetworkAvailable(context)) {
                SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().getSiteInfoTable().get("" + holder.material.getId());

                VideoEditorApplication.getInstance().getDownloadProgressMap().put(siteInfoBean.materialID, 1);
                DownloadManager.resumeDownload(siteInfoBean, context);
                holder.state = 1;
                holder.downloadStateIcon.setVisibility(View.GONE);
                holder.progressPie.setVisibility(View.VISIBLE);
                holder.progressPie.setProgress(siteInfoBean.getProgressText());

            } else {
                ToastUtil.showResTextWithGravity(R.string.network_connect_error,
                        -1, Toast.LENGTH_SHORT);
            }
        } else if (holder.state == 0) {
            // 在开启一个线程判断状态，这里是点击下载的
            if (NetworkUtil.isNetworkAvailable(context)) {
                // The holder is captured in a final local; the worker only posts a message, and
                // downloadHandler runs startDownload on the thread that built the adapter.
                final ViewHolder clicked = holder;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            android.os.Message msg = android.os.Message.obtain();
                            msg.what = 1;
                            Bundle bundle = new Bundle();

                            // 文件是全新的
                            bundle.putInt("oldVerCode", 0);

                            msg.obj = clicked;
                            msg.setData(bundle);
                            downloadHandler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } else {
                ToastUtil.showResTextWithGravity(R.string.network_bad, -1,
                        Toast.LENGTH_SHORT);
            }
        } else if (holder.state == 4) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                Logger.info("MaterialThemeAdapter", "holder1.item.getId()" + holder.material.getId());
                // Update path: oldVerCode is the version recorded in the stored site info, or 0
                // when none is stored; the handler passes the row's state, normally 4, on to
                // startDownload.
                int oldVerCode = 0;
                SiteInfoBean siteInfo = VideoEditorApplication.getInstance()
                        .getProjectManager().siteInfoDao
                        .getSiteInfoByMaterialId(holder.material.getId());

                if (siteInfo != null) {
                    oldVerCode = siteInfo.materialVerCode;
                }
                final int oldVerCode1 = oldVerCode;
                final ViewHolder clicked = holder;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            android.os.Message msg = android.os.Message.obtain();
                            msg.what = 1;
                            Bundle bundle = new Bundle();
                            bundle.putInt("oldVerCode", oldVerCode1);
                            msg.obj = clicked;
                            msg.setData(bundle);
                            downloadHandler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } else {
                ToastUtil.showResTextWithGravity(R.string.network_bad, -1,
                        Toast.LENGTH_SHORT);
            }

        } else if (holder.state == 1) {
            // Pause: state 5 and the pause icon replace the pie, the project manager pauses the
            // site info entry, and the progress map records 5, so a rebind shows case 5.
            Logger.info("MaterialThemeAdapter", "设置holder1.state = 5");
            Logger.info("MaterialThemeAdapter", "holder1.item.getId()" + holder.material.getId());
            // 暂停下载的东西
            holder.state = 5;
            holder.progressPie.setVisibility(View.GONE);
            holder.downloadStateIcon.setVisibility(View.VISIBLE);
            holder.downloadStateIcon.setImageResource(R.drawable.ic_store_pause);
            SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().getSiteInfoTable()
                    .get("" + holder.material.getId());

            if (siteInfoBean != null) {
                Logger.info("MaterialThemeAdapter", "siteInfoBean.materialID "
                        + siteInfoBean.materialID);
                Logger.info("MaterialThemeAdapter", "siteInfoBean.state "
                        + siteInfoBean.state);
            }
            VideoEditorApplication.getInstance().getProjectManager().pauseDownload(siteInfoBean);
            VideoEditorApplication.getInstance().getDownloadProgressMap().put("" + holder.material.getId(), 5);
        } else if (holder.state == 5) {
            // 从暂停到重新开始的
            if (NetworkUtil.isNetworkAvailable(context)) {

                // Resumes only if the site info entry still exists; otherwise the row stays in
                // state 5 with nothing changed.
                if (null != VideoEditorApplication.getInstance().getSiteInfoTable().get("" + holder.material.getId())) {
                    holder.state = 1;
                    SiteInfoBean siteinfo = VideoEditorApplication.getInstance().getSiteInfoTable().get("" + holder.material.getId());
                    holder.downloadStateIcon.setVisibility(View.GONE);
                    holder.progressPie.setVisibility(View.VISIBLE);
                    holder.progressPie.setProgress(siteinfo.getProgressText());

                    VideoEditorApplication.getInstance().getDownloadProgressMap().put("" + holder.material.getId(), 1);
                    DownloadManager.resumeDownload(siteinfo, context);
                }

            } else {
                ToastUtil.showResTextWithGravity(R.string.network_connect_error,
                        -1, Toast.LENGTH_SHORT);
            }

        } else if (holder.state == 2) {
            // A state 2 tap leaves the row unchanged; state 3 matches no branch at all.
            holder.state = 2;
        }
    }

    /**
     * Per-row cache of child views plus the bound material and download state. state is written by
     * getView, downloadHandler and handleMaterialState, and the tap handlers read it to choose
     * pause, resume or start.
     */
    public class ViewHolder {

        public Material material;
        public LinearLayout itemLayout;
        public CardView materialCardView;
        public RelativeLayout adRelativeLayout;
        public CardView adCardView;
        public NativeAdLayout nativeAdLayout;
        public FrameLayout previewFrame;
        public FrameLayout adPreviewFrame;
        public ImageView coverImage;
        public MediaView adMediaView;
        public TextView nameText;
        public TextView adNameText;
        public TextView descriptionText;
        public Button downloadButton;
        public ImageView downloadStateIcon;
        public ImageView adDownloadIcon;
        public ImageView newTagIcon;
        public ProgressPieView progressPie;
        public Button previewButton;
        public TextView fbInstallText;
        public FrameLayout admobContainer;
        public LinearLayout adChoicesLayout;
        /**
         * This adapter sets it only to values 0 through 5; a new holder starts at 0.
         */
        public int state = 0;

        /**
         * Cover URL of the bound material, passed to displayImage in getView.
         */
        public String iconUrl;
        private TextView adMaterialName;
        private FrameLayout adFacebookFrame;
        private TextView fbInstallButton;
        private View adLine;
        private FrameLayout adProgressFrame;
    }

}
