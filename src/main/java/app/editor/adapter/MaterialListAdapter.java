/*
 * Shows a two-column grid of downloadable materials mixed with native ad rows. Taps on a row open
 * a detail screen, return a chosen id to the calling activity, or start, pause and resume
 * downloads. Callers fill the list through addMaterials or addItems, and getView binds each row,
 * reading the app-wide download progress map to set a per-row state kept in the row's ViewHolder.
 * onClick reads that state back from the tapped holder to pick an action; for a new download or an
 * update it posts a message to the adapter's Handler, which calls downloadMaterial to build a
 * SiteInfoBean and hand it to DownloadManager. The progress map and site-info table on
 * VideoEditorApplication are shared with the download code, so row states follow whatever that
 * code records there, while ad rows are filled by showAdView from either a Facebook or an AdMob
 * native ad.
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
import com.obsavel.videoeditor.activity.MaterialStickerDetailActivity;
import com.obsavel.videoeditor.ads.AdUtil;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.util.superlistviewandgridview.SuperHeaderGridview;
import com.obsavel.videoeditor.view.ProgressPieView;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.DensityUtil;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.windowmanager.WindowHelper;
import analytics.AnalyticsTracker;
import app.ads.NativeAdHelper;
import materialads.AdProvider;
import materialads.AdManager;
import app.audiomix.FileManager;
import app.download.DownloadManager;
import app.permission.VipGate;
import app.prefs2.UserInfoPrefs;
import vip.ActivityUtils;
import billing.ProMaterialStore;
import app.util.ImageLoaderUtil;
import app.util.NetworkUtil;
import ads.nativead.NativeAdManager;
import ads.nativead.FacebookNativeAdManager;

import java.util.ArrayList;
import java.util.List;
import android.widget.Toast;

/**
 * The adapter is itself the click listener for every row's card and state icon, so onClick tells
 * them apart by view id and finds the row through the view's tag.
 */
public class MaterialListAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Used for inflating, resources, preferences and starting activities; onClick casts it to
     * Activity, so taps on a card or on the state icon in category 1 need an Activity context.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * Declared as Object, but getView casts every entry to Material, so only Material instances
     * may be added; addMaterials is the path that appends to it.
     */
    private ArrayList<Object> items;
    /**
     * Holder of the most recently tapped row, set in onClick from the view's tag and read by the
     * rest of that click's handling.
     */
    private ViewHolder currentHolder;
    /**
     * Chooses behaviour per list: 0 puts the finished image on the state icon, any other value the
     * add image, and only 1 makes a tap on that icon return the material id to the caller; it is
     * also passed to the detail screen.
     */
    private int categoryType;
    /**
     * When true, each download that the handler starts successfully also reports a push-message
     * download event.
     */
    private Boolean fromPushMessage = false;
    /**
     * Facebook native ad fetched on the first ad row that finds one and then reused for every
     * later ad row, because showAdView only asks the manager again while this is null.
     */
    private NativeAd nativeAd = null;

    /**
     * Picks the inflater from the given one, else from the context, else from the application
     * instance, so a null inflater and a null context still yield a usable inflater.
     */
    public MaterialListAdapter(LayoutInflater layoutInflater,
                               Context context, SuperHeaderGridview superHeaderGridview, Boolean fromPushMessage,
                               int categoryType
    ) {

        this.context = context;
        if (null != layoutInflater) {
            this.inflater = layoutInflater;
        } else if (null != context) {
            this.inflater = LayoutInflater.from(context);
        } else {
            this.inflater = LayoutInflater.from(VideoEditorApplication.getInstance());
        }
        this.items = new ArrayList<Object>();
        // Sets up image display options with the same loading placeholder that getView later
        // passes to displayImage.
        ImageLoaderUtil.buildDisplayOptions(R.drawable.ic_load_bg, true, true, true);

        this.fromPushMessage = fromPushMessage;
        this.categoryType = categoryType;

    }

    /**
     * Empties the list without calling notifyDataSetChanged, so the caller must notify for the
     * grid to refresh.
     */
    public void clear() {
        this.items.clear();
    }

    /**
     * Returns 0 rather than throwing if the list is null.
     */
    public int getCount() {
        if (items != null) {

            return this.items.size();
        } else {
            return 0;
        }
    }

    /**
     * A position outside 0 to getCount() - 1 throws IndexOutOfBoundsException, as ArrayList.get
     * does.
     */
    public Object getItem(int position) {
        return this.items.get(position);
    }

    /**
     * The position doubles as the id, so an id follows the slot, not the material, when the list
     * changes.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Created with no Looper argument, so messages are handled on the looper of the thread that
     * constructs the adapter; downloads started here therefore begin on that thread, not on the
     * worker thread from onClick.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Only onClick posts message 1, and only for holder states 0 and 4. It carries the
                // installed version code under "oldVerCode", which is 0 when there is none.
                // The holder of the tapped row travels in msg.obj.
                case 1:
                    ViewHolder holder = (ViewHolder) msg.obj;
                    int oldVerCode = msg.getData().getInt("oldVerCode", 0);

                    Logger.info("MaterialListViewAdapter", "msg.getData().getIntoldVerCode" +
                            msg.getData().getInt("oldVerCode", 0));

                    Logger.info("MaterialListViewAdapter", "holder1.state" + holder.state);
                    // On a successful start the row is marked state 1, so a second tap pauses
                    // instead of starting again; on failure the holder keeps its previous state.
                    if (downloadMaterial(holder.material, holder.material.getMaterial_name(),
                            holder.state, oldVerCode)) {
                        if (fromPushMessage) {
                            WindowHelper.reportEvent(context, "MATERIAL_DOWNLOAD_FROM_PUSH_MESSAGE");
                        }
                        holder.state = 1;
                    }
                    break;
            }

        }
    };

    /**
     * 下载一项
     */
    private boolean downloadMaterial(Material material, String materialName, int state, int oldVerCode) {
        // Copies every field of the material into a SiteInfoBean, starts the download, and returns
        // true only when DownloadManager reports "0" in the second slot of its result.
        String downZipUrl = material.getDown_zip_url();
        String materialDir = FileManager.getMaterialDir();
        // Material types 5 and 14 are stored under the theme directory; every other type goes to
        // the general material directory.
        if ((material.getMaterial_type() == 5) || (material.getMaterial_type() == 14)) {
            materialDir = FileManager.getThemeNewDir();
        }
        String icon = material.getMaterial_icon();
        String name = material.getMaterial_name();
        String pic = material.getMaterial_pic();
        String detail = material.getMaterial_detail();
        int id = material.getId();
        int materialType = material.getMaterial_type();
        int verCode = material.getVer_code();
        int fileSize = material.getFile_size();
        double price = material.getPrice();
        String paper = material.getMaterial_paper();
        int isNew = material.getIs_new();
        String pubTime = material.getPub_time();
        int materialSort = material.getMaterial_sort();
        String timeStamp = material.getMusic_timeStamp();
        // The id is turned into text because the shared progress map and site-info table are keyed
        // by the id as a string.
        String materialId = "" + id;

        // The material's item list travels as a JSON string; if that string is null or blank, no
        // download starts and a retry toast is shown instead.
        String itemlist = new Gson().toJson(material.getItemlist());
        if (null != itemlist && itemlist.trim().length() > 0) {
            // A state of 4 adds the "supdate" marker and oldVerCode carries the installed version,
            // so the download code can tell an update from a first download; for state 0 the
            // marker is empty and oldVerCode is 0.
            SiteInfoBean siteInfoBean = new SiteInfoBean(0, "", downZipUrl, materialDir,
                    materialId, 0, name, icon, id+"",
                    material.music_id, materialType, oldVerCode, verCode, price,
                    paper, "", detail, pubTime, isNew, pic,
                    materialSort, timeStamp, itemlist, fileSize, state,
                    "", "", 1, null, null, null,
                    state == 4 ? "supdate" : "");
            // startDownload answers with a string array whose second element is the status code
            // checked below.
            String[] result = DownloadManager.startDownload(siteInfoBean, context);
            // Any value other than "0" in result[1] counts as a failure and makes the method
            // return false.
            if (result[1] != null && "0".equals(result[1])) {
                return true;
            }
        } else {
            ToastUtil.showResTextWithGravity(R.string.download_fail_try_again, -1, Toast.LENGTH_SHORT);
        }
        return false;
    }

    /**
     * Inflates and sizes a row once per new view, then rebinds it either as an ad row or as a
     * material row; the holder state it sets here is what onClick later acts on.
     */
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        Material item = (Material) getItem(position);
        ViewHolder holder;

        // Only a new view is measured and wired to listeners; a recycled convertView keeps its
        // sizes and listeners and just has its holder read back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.material_theme_fx_listview_item, viewGroup, false);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_material_theme_fx_sticker_item);
            holder.cardView = (CardView) convertView.findViewById(R.id.fl_material_material_item);
            holder.adLayout = (RelativeLayout) convertView.findViewById(R.id.ad_rl_material_material_item);
            holder.previewLayout = (FrameLayout) convertView.findViewById(R.id.fl_preview_material_item);
            holder.adPreviewLayout = (FrameLayout) convertView.findViewById(R.id.ad_fl_preview_material_item);
            // The card and the state icon share this adapter as listener; onClick separates them
            // by their view ids.
            holder.cardView.setOnClickListener(this);
            holder.cover = (ImageView) convertView.findViewById(R.id
                    .iv_cover_material_item);
            holder.adCover = (MediaView) convertView.findViewById(R.id.ad_iv_cover_material_item);
            holder.nameText = ((TextView) convertView.findViewById(R.id
                    .tv_name_material_item));
            holder.adNameText = (TextView) convertView.findViewById(R.id.ad_tv_name_material_item);
            holder.downloadButton = (Button) convertView.findViewById(R.id
                    .btn_download_material_item);
            holder.downloadButton.setVisibility(View.GONE);
            holder.downloadStateIcon = (ImageView) convertView.findViewById(R.id
                    .iv_download_state_material_item);
            holder.downloadStateIcon.setOnClickListener(this);
            holder.adDownloadIcon = (ImageView) convertView.findViewById(R.id
                    .iv_download_ad_material_item);
            holder.fbInstallText = (TextView) convertView.findViewById(R.id.btn_fb_install);
            holder.previewButton = (Button) convertView.findViewById(R.id
                    .btn_preview_material_item);
            holder.previewButton.setVisibility(View.GONE);
            holder.newIcon = (ImageView) convertView.findViewById(R.id
                    .iv_new_material_item);
            holder.progressPie = (ProgressPieView) convertView.findViewById(R.id
                    .progressPieView_material_item);
            holder.progressPie.setShowImage(false);
            holder.progressPie.setVisibility(View.GONE);
            holder.admobContainer = (FrameLayout) convertView.findViewById(R.id.admobContainer);
            holder.adCardView = convertView.findViewById(R.id.ad_cd_material_item);
            // Two columns share the screen size less 26dp of gaps: with a size of 1080 and 26dp
            // equal to 78px, each item is (1080 - 78) / 2 = 501px wide.
            int itemWidth = (VideoEditorApplication.getScreenSize(context, true) -
                    DensityUtil.dip2px(context, 26.0F)) / 2;
            // The height adds room below a square preview for the name text: the resource height
            // plus 10dp, converted to pixels.
            int itemHeight = itemWidth
                    + DensityUtil.dip2px(context,
                    context.getResources().getInteger(R.integer.material_grid_text_height) + 10);
            AbsListView.LayoutParams itemParams = new AbsListView.LayoutParams(itemWidth, itemHeight);
            holder.itemLayout.setLayoutParams(itemParams);
            int margin = DensityUtil.dip2px(context,
                    context.getResources().getInteger(R.integer.material_grid_margin2));
            // Preview frames are square and inset by the margin on each side; with a 501px item
            // and a 15px margin they are 501 - 30 = 471px.
            int previewSize = itemWidth - margin * 2;
            RelativeLayout.LayoutParams previewParams = new RelativeLayout
                    .LayoutParams(previewSize, previewSize);
            holder.previewLayout.setLayoutParams(previewParams);
            holder.adPreviewLayout.setLayoutParams(previewParams);
            // The cover takes 35/47 of the item width by integer division: 501 * 35 = 17535, and
            // 17535 / 47 gives 373px.
            int coverSize = itemWidth * 35 / 47;
            FrameLayout.LayoutParams coverParams = new FrameLayout.LayoutParams(coverSize, coverSize);
            // Gravity.CENTER centres the cover in the preview frame.
            coverParams.gravity = Gravity.CENTER;
            holder.cover.setLayoutParams(coverParams);
            holder.adTitleText = (TextView) convertView.findViewById(R.id.tv_ad_material_name);
            holder.adChoicesLayout = (LinearLayout) convertView.findViewById(R.id.ad_choices);
            holder.facebookAdContainer = (FrameLayout) convertView.findViewById(R.id
                    .ad_facebook_material_item);
            holder.progressButtonLayout = (FrameLayout) convertView.findViewById(R.id
                    .ad_fl_progressbtn_material_item);
            holder.facebookInstallText = (TextView) convertView.findViewById(R.id
                    .btn_facebook_install);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null entry returns the row as it was last bound, with nothing rebound.
        if (item == null) {
            return convertView;
        }
        // Ad type 1 turns the row into an ad: the material card is hidden and the ad card filled,
        // while holder.material and holder.state keep the values of whatever material last used
        // this view.
        if (item.getAdType() == 1) {
            holder.cardView.setVisibility(View.GONE);
            holder.adCardView.setVisibility(View.VISIBLE);
            showAdView(holder.adCardView, holder.adLayout, holder.admobContainer,
                    holder.adCover, holder.adTitleText, holder.adNameText, holder.adChoicesLayout,
                    holder.fbInstallText, holder.adDownloadIcon, holder.facebookAdContainer,
                    holder.progressButtonLayout, holder.facebookInstallText);
        } else {
            holder.cardView.setVisibility(View.VISIBLE);
            holder.adCardView.setVisibility(View.GONE);
            holder.nameText.setText(item.getMaterial_name());
            holder.iconUrl = item.getMaterial_icon();
            // Only one badge shows, checked in order: pro (only while VipGate.hasFeature reports
            // feature 8), then free, hot and new; with none of them the badge is hidden so a
            // recycled row drops an old one.
            if ((VipGate.hasFeature(VipGate.getVCode(0), 8)) && (item.getIs_pro() == 1)) {
                holder.newIcon.setImageResource(R.drawable.bg_store_pro);
                holder.newIcon.setVisibility(View.VISIBLE);
            } else if (item.getIs_free() == 1) {
                holder.newIcon.setImageResource(R.drawable.bg_store_freetip);
                holder.newIcon.setVisibility(View.VISIBLE);
            } else if (item.getIs_hot() == 1) {
                holder.newIcon.setImageResource(R.drawable.bg_store_hottip);
                holder.newIcon.setVisibility(View.VISIBLE);
            } else if (item.getIs_new() == 1) {
                holder.newIcon.setImageResource(R.drawable.bg_store_newtip);
                holder.newIcon.setVisibility(View.VISIBLE);
            } else {
                holder.newIcon.setVisibility(View.GONE);
            }

            // The placeholder shows while the icon loads, and a recycled row receives the new URL
            // so its old cover is replaced.
            VideoEditorApplication.getInstance().displayImage(holder.iconUrl, holder.cover,
                    R.drawable.ic_load_bg);

            // The state is reset first so that a branch which sets no state, such as case 1 with a
            // site-info state of 6, leaves it at 0.
            int downloadState = 0;
            holder.state = 0;

            // A missing entry in the shared progress map means no download is recorded for this id
            // and maps to state 0.
            if (VideoEditorApplication.getInstance().getDownloadProgressMap().get(item.getId() + "") != null) {

                int KEY = VideoEditorApplication.getInstance().getDownloadProgressMap().get(item.getId() + "");

                Logger.info("MaterialListViewAdapter", "not null" + "   getMaterial_name" + item
                        .getMaterial_name() + ";   material_id" + item.getId() + ";  i" + KEY);

                downloadState = KEY;
            } else {
                Logger.info("MaterialListViewAdapter", "null" + "   getMaterial_name" + item
                        .getMaterial_name() + ";   material_id" + item.getId() + ";  i" + downloadState);
                downloadState = 0;
            }

            // Each known value is copied into holder.state; only state 3 and unknown values show
            // the state icon, and any unknown value is treated as 3.
            switch (downloadState) {
                case 0:
                    Logger.info("MaterialListViewAdapter", "case0" + "   iv_new" + "     holder" +
                            ".state = 0" + "  itemposition为" + position);
                    holder.downloadStateIcon.setVisibility(View.GONE);
                    holder.state = 0;
                    break;
                case 1:  //taskList state=6 时
                    // When the site-info entry for this id has state 6, holder.state stays at the
                    // 0 set above, and onClick then takes its resume branch for that entry.
                    if (VideoEditorApplication.getInstance().getSiteInfoTable().get(item.getId() + "") != null &&
                            (VideoEditorApplication.getInstance().getSiteInfoTable().get(item.getId() + "")).state == 6) {
                        Logger.info("MaterialListViewAdapter", "taskList state=6");
                        holder.downloadStateIcon.setVisibility(View.GONE);
                        break;
                    }
                    holder.downloadStateIcon.setVisibility(View.GONE);
                    holder.state = 1;
                    break;
                case 2:
                    holder.state = 2;
                    holder.downloadStateIcon.setVisibility(View.GONE);
                    break;

                case 3:
                    holder.state = 3;
                    holder.downloadStateIcon.setVisibility(View.VISIBLE);
                    break;

                case 4:

                    holder.downloadStateIcon.setVisibility(View.GONE);
                    holder.state = 4;
                    break;
                case 5:

                    Logger.info("MaterialListViewAdapter", "case1" + "  iv_pause" + "     holder" +
                            ".state = 5" + "  itemposition为" + position);
                    holder.downloadStateIcon.setVisibility(View.GONE);
                    holder.state = 5;
                    break;

                default:

                    Logger.info("MaterialListViewAdapter", "default" + "  View.GONE" + "    holder" +
                            ".state = 3" + "    itemposition为" + position);
                    holder.state = 3;
                    holder.downloadStateIcon.setVisibility(View.VISIBLE);

                    break;
            }


            // Set on every bind so a recycled row picks up the image for this list's category,
            // even while the icon is hidden.
            if (categoryType == 0) {
                holder.downloadStateIcon.setImageResource(R.drawable.ic_store_finish);
            } else {
                holder.downloadStateIcon.setImageResource(R.drawable.ic_store_add);
            }
            holder.material = item;
            // The holder is stored on the card so onClick can recover the row, while the state
            // icon's tag is "play" followed by the id, for example play42 for id 42, which the
            // category 1 tap path reads.
            holder.cardView.setTag(holder);
            holder.cover.setTag(holder);
            holder.downloadStateIcon.setTag("play" + item.getId());
            convertView.setTag(holder);
        }
        return convertView;
    }

    /**
     * Fills an ad row from the first provider that reports an ad available: Facebook through
     * AdManager, else AdMob through AdProvider; with neither, both the Facebook view and the AdMob
     * container are hidden.
     */
    public void showAdView(View adView, RelativeLayout adLayout, FrameLayout admobContainer, MediaView adCover,
                            TextView adTitleText, TextView adNameText, LinearLayout adChoicesLayout,
                           TextView fbInstallText, ImageView adDownloadIcon, FrameLayout facebookAdContainer,
                           FrameLayout progressButtonLayout, TextView facebookInstallText) {
        // White is the default background; it switches to the Facebook colour only once a Facebook
        // ad is actually bound.
        adLayout.setBackgroundResource(R.color.white);
        if (AdManager.Companion.getInstance().isAdAvailable()) {
            FacebookNativeAdManager mNativeADManager = AdManager.Companion.getInstance();
            adView.setVisibility(View.VISIBLE);
            admobContainer.setVisibility(View.GONE);

            if (nativeAd == null) {
                nativeAd = mNativeADManager.getNativeAd();
            }

            // With no ad from the manager the ad layout is hidden, and nativeAd stays null, so the
            // next ad row asks again.
            if (nativeAd == null) {
                adLayout.setVisibility(View.GONE);
            } else {

                String facebookNativeAdId = mNativeADManager.getAdId();
                AnalyticsTracker.forContext(context).
                        logAction("AD_MATERIAL_SHOW_SUCCESS", facebookNativeAdId);

                fbInstallText.setVisibility(View.VISIBLE);
                adDownloadIcon.setVisibility(View.GONE);
                progressButtonLayout.setVisibility(View.GONE);

                adNameText.setVisibility(View.GONE);
                facebookAdContainer.setVisibility(View.VISIBLE);
                adLayout.setBackgroundResource(R.color.color_facebook_ad_bg);

                adTitleText.setText(AdUtil.showAdNametitle(context, nativeAd.getAdvertiserName(),
                        "facebook", mNativeADManager.getAdName()));
                nativeAd.getAdCoverImage();

                // The ad's media is requested before the views are registered for interaction
                // below.
                nativeAd.downloadMedia();

                facebookInstallText.setText(nativeAd.getAdBodyText());

                fbInstallText.setText(nativeAd.getAdCallToAction());

                adChoicesLayout.setVisibility(View.VISIBLE);
                // Old children are removed first; otherwise a recycled row would collect one more
                // AdChoices view on each bind.
                adChoicesLayout.removeAllViews();
                AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
                adChoicesLayout.addView(adChoicesView);

                // Only the AdChoices area and the whole ad card are registered as clickable for
                // the ad.
                List<View> clickableViews = new ArrayList<View>();
                clickableViews.add(adChoicesLayout);
                clickableViews.add(adView);

                nativeAd.registerViewForInteraction(adView, adCover, clickableViews);
            }
        } else if (AdProvider.Companion.getInstance().isAdAvailable()) {
            adView.setVisibility(View.GONE);
            admobContainer.setVisibility(View.VISIBLE);

            NativeAdManager mNativeAdManager = AdProvider.Companion.getInstance();
            // Fully qualified because the Facebook NativeAd import already takes the simple name
            // in this file.
            final com.google.android.gms.ads.nativead.NativeAd mNativeAd = mNativeAdManager.getNativeAd();
            if (mNativeAd != null) {
                String admobNativeAdId = mNativeAdManager.getAdId();
                AnalyticsTracker.forContext(context).
                        logAction("AD_MATERIAL_SHOW_SUCCESS", admobNativeAdId);
                // NativeAdHelper places the AdMob ad into its container; a null ad only hides the
                // container.
                NativeAdHelper.bindThemeAdView(admobContainer, mNativeAd, admobNativeAdId, mNativeAdManager.getAdName());

            } else {
                admobContainer.setVisibility(View.GONE);
            }

        } else {
            adView.setVisibility(View.GONE);
            admobContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Appends in order and ignores a null or empty list; notifyDataSetChanged runs only when
     * asked, so callers adding several batches can notify once.
     */
    public void addMaterials(ArrayList<Material> materials, boolean notifyDaSet) {
        if ((materials != null) && (materials.size() > 0)) {

            this.items.addAll(materials);
            Logger.info("MaterialListViewAdapter", "setList() materialLst.size()" + this.items.size());
            if (notifyDaSet) {
                notifyDataSetChanged();
            }
        }
    }


    /**
     * Dispatches on the clicked view's id: the card opens the detail screen, the state icon
     * returns the id in category 1, and a view without an id (getId() of -1, View.NO_ID) runs the
     * download flow keyed on its holder's state.
     */
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.fl_material_material_item:
                // The card's tag is the holder stored in getView.
                currentHolder = (ViewHolder) v.getTag();
                Material item = currentHolder.material;
                Intent intent = new Intent(context, MaterialStickerDetailActivity.class);
                intent.putExtra("material", item);
                intent.putExtra("category_type", categoryType);
                ((Activity) context).startActivityForResult(intent, 9);
                WindowHelper.reportEvent(context, "CLICK_MATERIAL_STICKER_DETAIL");
                break;
            case R.id.iv_download_state_material_item:
                // Only category 1 acts on this tap; in other categories tapping the icon does
                // nothing.
                if (categoryType == 1) {
                    String tag = (String) v.getTag();
                    // strip the "play" prefix to get the material id
                    tag = tag.substring(4);
                    // The id goes back as a string, then the host activity finishes with
                    // RESULT_OK.
                    Intent data = new Intent();
                    data.putExtra("apply_new_material_id", tag);
                    ((Activity) context).setResult(Activity.RESULT_OK, data);
                    ((Activity) context).finish();
                }
                break;
            case -1:
                // This path needs the view's tag to be a ViewHolder.
                currentHolder = (ViewHolder) v.getTag();
                int materialId = currentHolder.material.getId();
                // For a non-VIP user on a pro material, the stored "material_id" preference acts
                // as a one-time pass: if it holds 42 and material 42 is tapped, it is reset to 0
                // and the flow continues; any other value opens the purchase screen and returns.
                if (!ActivityUtils.isVip(context)) {
                    if ((currentHolder.material.getIs_pro() == 1) && VipGate.hasFeature(VipGate
                            .getVCode(0), 8)) {
                        if (AppPrefs.getPreferenceIntOrDefault(context, "material_id",
                                0) != materialId) {

                            WindowHelper.reportEventWithValue(context, "SUB_PAGE_MATERIAL_CLICK",
                                    "STICKER");
                            ProMaterialStore.showPurchase(
                                    context, "pro_materials", materialId);

                            return;
                        } else {
                            AppPrefs.savePreferenceInt(context, "material_id", 0);
                        }
                    }
                }

                // Only reports an event; it has no effect on whether the download goes ahead.
                if (UserInfoPrefs.isShareSuccess(context)
                        && currentHolder.material.getIs_pro() == 1) {
                    WindowHelper.reportEvent(context,
                            "SHARE_SUCCESS_MAIN_AND_DOWNLOAD_PRO_MATERIAL");

                }

                if (VideoEditorApplication.getInstance().getSiteInfoTable().get("" + currentHolder
                        .material.getId()) != null) {
                    Logger.info("MaterialListViewAdapter", "VideoEditorApplication.getInstance()" +
                            ".getTaskList().get(holder1.item.getId()).state" +
                            VideoEditorApplication.getInstance().getSiteInfoTable().get("" +
                            currentHolder.material.getId()).state);
                }


                // An existing site-info entry in state 6 is resumed rather than restarted, unless
                // the row already shows state 3; resuming needs a network connection.
                if (VideoEditorApplication.getInstance().getSiteInfoTable().get("" + currentHolder
                        .material.getId()) != null && VideoEditorApplication.getInstance()
                        .getSiteInfoTable().get("" + currentHolder
                        .material.getId()).state == 6 && currentHolder.state != 3) {

                    Logger.info("MaterialListViewAdapter", "holder1.item.getId()" + currentHolder
                            .material.getId());
                    Logger.info("MaterialListViewAdapter", "holder1.state" + currentHolder.state);


                    Logger.info("MaterialListViewAdapter", "state == 6");


                    if (!NetworkUtil.isNetworkConnected(context)) {
                        ToastUtil.showResTextWithGravity(R.string.network_connect_error, -1, Toast.LENGTH_SHORT);
                    } else {
                        SiteInfoBean info = VideoEditorApplication.getInstance().getSiteInfoTable().get(currentHolder.material
                                .getId() + "");
                        // Writing 1 first lets the next getView bind this row as state 1 before
                        // the download code records any progress.
                        VideoEditorApplication.getInstance().getDownloadProgressMap().put(info.materialID,
                                1);
                        DownloadManager.resumeDownload(info, context);
                        currentHolder.state = 1;
                    }

                } else {
                    // Otherwise the holder state chosen in getView picks the action.
                    switch (currentHolder.state) {
                        case 0:
                        case 4:
                            if (!NetworkUtil.isNetworkConnected(context)) {
                                ToastUtil.showResTextWithGravity(
                                        R.string.network_bad, -1, Toast.LENGTH_SHORT);
                            } else {
                                int index = 0;
                                SiteInfoBean siteInfoBean = null;
                                // For state 4 the stored site info supplies the installed version
                                // code; without a stored entry it stays 0.
                                if (currentHolder.state == 4) {
                                    Logger.info("MaterialListViewAdapter", "holder1.item.getId()" + currentHolder.material.getId());
                                    siteInfoBean = VideoEditorApplication.getInstance().getProjectManager()
                                            .dbHelper.getSiteInfoByMaterialId(currentHolder.material.getId());
                                    index = siteInfoBean != null ? siteInfoBean.materialVerCode : index;
                                }


                                final int verCode = index;
                                // Copied into a final local so the message carries this row even
                                // if a later tap reassigns currentHolder before the thread runs.
                                final ViewHolder clickedHolder = currentHolder;
                                // The worker thread only posts message 1; the download itself
                                // starts in handleMessage on the handler's thread.
                                new Thread(new Runnable() {
                                    public void run() {
                                        try {
                                            Message m = Message.obtain();
                                            m.what = 1;
                                            Bundle b = new Bundle();
                                            b.putInt("oldVerCode", verCode);
                                            m.setData(b);
                                            m.obj = clickedHolder;
                                            handler.sendMessage(m);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            }
                            break;
                        // Tapping a row in state 1 pauses it: the holder and the progress map both
                        // move to 5, so the next bind and the next tap treat the row as paused.
                        case 1:
                            Logger.info("MaterialListViewAdapter", "设置holder1.state = 5");
                            Logger.info("MaterialListViewAdapter", "holder1.item.getId()" + currentHolder.material.getId());

                            currentHolder.state = 5;

                            SiteInfoBean state1InfoBean = VideoEditorApplication.getInstance().getSiteInfoTable()
                                    .get(currentHolder.material.getId() + "");
                            Logger.info("MaterialListViewAdapter", "siteInfoBean" + state1InfoBean);
                            if (state1InfoBean != null) {

                                Logger.info("MaterialListViewAdapter", "siteInfoBean.materialID " + state1InfoBean.materialID);
                                Logger.info("MaterialListViewAdapter", "siteInfoBean.state " + state1InfoBean.state);
                            }

                            VideoEditorApplication.getInstance().getProjectManager().pauseDownload(state1InfoBean);
                            VideoEditorApplication.getInstance().getDownloadProgressMap().put(currentHolder.material.getId() + "",
                                    5);
                            break;
                        // State 2 is written back unchanged, so the tap has no effect.
                        case 2:
                            currentHolder.state = 2;
                            break;
                        // State 3 opens the detail screen with startActivity, so unlike the card
                        // tap no result comes back.
                        case 3:
                            Intent detailIntent = new Intent(context, MaterialStickerDetailActivity.class);
                            Material detailMaterial = currentHolder.material;
                            detailIntent.putExtra("material", detailMaterial);
                            context.startActivity(detailIntent);
                            break;
                        // State 5 resumes only when the network is up and a site-info entry
                        // exists; otherwise the row stays in state 5.
                        case 5:
                            if (!NetworkUtil.isNetworkConnected(context)) {
                                ToastUtil.showResTextWithGravity(
                                        R.string.network_connect_error, -1, Toast.LENGTH_SHORT);
                            } else {
                                if (VideoEditorApplication.getInstance().getSiteInfoTable().get("" + currentHolder.material.getId()) != null) {
                                    currentHolder.state = 1;


                                    SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().getSiteInfoTable()
                                            .get(currentHolder.material.getId() + "");
                                    VideoEditorApplication.getInstance().getDownloadProgressMap().put(currentHolder.material.getId() + "", 1);


                                    DownloadManager.resumeDownload(VideoEditorApplication
                                            .getInstance().getSiteInfoTable().get("" +
                                            currentHolder.material.getId()), context);

                                }
                            }
                            break;
                    }
                }
                break;
        }
    }


    /**
     * Caches one row's views and the state that onClick reads; material and iconUrl are set only
     * when the row is bound as a material, not as an ad.
     */
    public class ViewHolder {
        public FrameLayout admobContainer;
        public Material material;
        public ImageView newIcon;
        public Button previewButton;
        public Button downloadButton;
        public ImageView downloadStateIcon;
        public ImageView adDownloadIcon;
        public ImageView cover;
        public MediaView adCover;
        public TextView nameText;
        public TextView adNameText;
        public View adCardView;
        public String iconUrl;
        /**
         * Row download state set by getView and updated by onClick and the handler: 0 and 4 start
         * a download (4 passing the installed version), 1 pauses, 3 opens the detail screen, 5
         * resumes.
         */
        public int state = 0;
        public ProgressPieView progressPie;
        public LinearLayout itemLayout;
        public RelativeLayout adLayout;
        public CardView cardView;
        public FrameLayout previewLayout;
        public FrameLayout adPreviewLayout;
        /**
         * Private fields of a nested class are still accessible to the enclosing adapter, where
         * getView fills them and passes them to showAdView.
         */
        private TextView adTitleText;
        private TextView fbInstallText;
        public LinearLayout adChoicesLayout;
        private FrameLayout facebookAdContainer;
        private FrameLayout progressButtonLayout;
        private TextView facebookInstallText;

        public ViewHolder() {
        }
    }

    /**
     * Delegates unchanged to addMaterials, so the same empty-list and notify rules apply.
     */
    public void addItems(ArrayList<Material> materials, boolean notify) {
        addMaterials(materials, notify);
    }
}
