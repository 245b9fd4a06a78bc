/*
 * Backs a list of downloadable audio materials, where each row is either a native ad or an item
 * with a name, a badge, a download control and a preview toggle. getView reads each item's
 * download state from the application's shared progress map and task table, maps it to icon,
 * button and progress-pie visibility, and stores that state in the row's ViewHolder. Taps on the
 * download button reach onClick, which reads the holder from the button's tag and then opens a
 * purchase screen, pauses, resumes or starts a download. Starts go through a background thread
 * that posts to messageHandler, which calls submitDownload and switches the row to progress. Row
 * taps send play intents to PlayService, and the list is filled through addMaterials or
 * appendList.
 */
package app.editor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.gson.Gson;
import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdUtil;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.MusicInfoBean;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.music.PlayService;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.view.ProgressPieView;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import ads.nativead.FacebookNativeAdManager;
import ads.nativead.NativeAdManager;
import analytics.AnalyticsTracker;
import app.ads.NativeAdHelper;
import materialads.AdManager;
import materialads.AdProvider;
import app.audiomix.FileManager;
import app.database.MaterialStatHelper;
import app.download.DownloadManager;
import app.permission.VipGate;
import app.prefs2.UserInfoPrefs;
import vip.ActivityUtils;
import billing.ProMaterialStore;
import app.util.NetworkUtil;
import android.widget.Toast;

/**
 * Acts as its own click listener for the download button and the state icon. The icon's listener
 * is replaced by a per-row one in every getView, so in practice onClick only handles the button,
 * which it matches by view id.
 */
public class MaterialAudioAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * When true, each successful download submitted through messageHandler also reports a
     * push-message download event.
     */
    private Boolean fromPushMessage = false;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Backing list for getCount and getItem; addMaterials and appendList add to it in place, and
     * clearList empties it without notifying.
     */
    private ArrayList<Material> materials;
    /**
     * Used to clear an item's new flag when its badge is dismissed by a row tap or a download
     * click.
     */
    private MaterialStatHelper materialStat;
    /**
     * Holds the holder of the most recently clicked download button and is overwritten on each
     * click. The background threads capture their own copy, so a later click cannot change which
     * row they update.
     */
    private ViewHolder holder;
    /**
     * Chooses the finished-state icon and whether the state icon reacts to taps. 0 shows the
     * finish icon and makes the icon's tap do nothing; any other value shows the add icon and lets
     * the tap ask playListener to play.
     */
    private int type;
    /**
     * Cached once a Facebook native ad is fetched, so later ad rows reuse the same ad instead of
     * pulling another from the manager.
     */
    private NativeAd fbAd = null;
    /**
     * Receives play requests from the state icon; if it is null, the tap only stops PlayService.
     */
    private MaterialAudioAdapter.OnItemActionListener playListener;

    public MaterialAudioAdapter(Context context, Boolean fromPushMessage, int type, MaterialStatHelper materialStat,
                                MaterialAudioAdapter.OnItemActionListener onPlayListener) {
        this.context = context;
        this.type = type;
        this.materialStat = materialStat;
        this.playListener = onPlayListener;
        // Built from the given context and used to inflate every new row in getView.
        this.inflater = LayoutInflater.from(context);
        // Starts empty, so getCount is 0 until a list is added.
        materials = new ArrayList<>();
        this.fromPushMessage = fromPushMessage;
        new HashMap<>();
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the adapter. Message 1 carries the holder, item and state captured when its download button
     * was pressed.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The bundle's state and oldVerCode default to 0 when missing; both pass straight into
            // submitDownload, where state 4 marks the task as an update.
            if (msg.what == 1) {
                Object[] clicked = (Object[]) msg.obj;
                ViewHolder h = (ViewHolder) clicked[0];
                Material m = (Material) clicked[1];
                int clickedState = msg.getData().getInt("state", 0);
                Logger.error("MaterialAudioAdapterNew", "msg.getData().getIntoldVerCode" + msg.getData().getInt("oldVerCode", 0));
                Logger.error("MaterialAudioAdapterNew", "holder1.state" + clickedState);
                // submitDownload runs here on the handler's looper rather than on the thread that
                // posted the message, and the row changes only if DownloadManager accepted the
                // task.
                if (submitDownload(m, m.getMaterial_name(), clickedState, msg.getData().getInt("oldVerCode", 0))) {
                    if (fromPushMessage) {
                        WindowHelper.reportEvent(context, "MATERIAL_DOWNLOAD_FROM_PUSH_MESSAGE");
                    }
                    // The holder may have been recycled for another item between the click and
                    // this message, so the progress UI is shown only when it still holds the same
                    // Material instance.
                    if (h.item == m) {
                        // State 1 matches the in-progress case in getView, so the next click on
                        // the button pauses instead of starting again.
                        h.state = 1;
                        h.downloadStateIcon.setVisibility(View.GONE);
                        h.progressPie.setVisibility(View.VISIBLE);
                        h.progressPie.setProgress(0);
                    }
                }
            }
        }
    };

    /**
     * Fills an ad row from whichever provider has an ad ready, checking the Facebook manager first
     * and the Google Mobile Ads manager second. If neither yields an ad the container is hidden,
     * so an ad item takes no space.
     */
    public void bindAdView(RelativeLayout adView, final MediaView adCover, TextView adNameText, TextView adPaeerText,
                           LinearLayout adChoices, TextView fbInstallText, Button adActionButton) {
        // Made visible with a white background up front; each branch below either restyles it or
        // hides it again.
        adView.setVisibility(View.VISIBLE);
        adView.setBackgroundResource(R.color.white);
        AdManager.AdManagerHolder adManagerHolder = AdManager.holder;
        // The Facebook branch is taken whenever its manager reports loaded, even if fbAd then
        // comes back null; the second provider is tried only when the Facebook manager is not
        // loaded.
        if (adManagerHolder.getInstance().isLoaded()) {
            FacebookNativeAdManager facebookNativeAdManager = adManagerHolder.getInstance();
            // Fetched only while nothing is cached, so after the first success every ad row shows
            // this same ad.
            if (fbAd == null) {
                fbAd = facebookNativeAdManager.getNextAd();
            }
            if (fbAd != null) {
                String placementKey = facebookNativeAdManager.getPlacementKey();
                // The show event is logged on every bind of an ad row, including rebinds caused by
                // scrolling.
                AnalyticsTracker.forContext(context).logAction(
                        "AD_MATERIAL_SHOW_SUCCESS", placementKey);
                // The Facebook layout shows the call-to-action text in fbInstallText and hides the
                // generic action button.
                fbInstallText.setVisibility(View.VISIBLE);
                adActionButton.setVisibility(View.GONE);
                adView.setBackgroundResource(R.color.color_facebook_ad_bg);
                adNameText.setText(AdUtil.showAdNametitle(context, fbAd.getAdvertiserName(), "facebook", facebookNativeAdManager.getPlacementId()));
                fbAd.getAdCoverImage();
                fbAd.downloadMedia();
                adPaeerText.setText(fbAd.getAdBodyText());
                fbInstallText.setText(fbAd.getAdCallToAction());
                adChoices.setVisibility(View.VISIBLE);
                // Cleared first because a recycled row would otherwise keep the AdChoices view
                // added by an earlier bind.
                adChoices.removeAllViews();
                AdChoicesView adChoicesView = new AdChoicesView(context, fbAd, true);
                adChoices.addView(adChoicesView);
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(adChoices);
                clickableViews.add(adView);
                // Both the AdChoices container and the whole ad container are registered as
                // clickable, with adCover as the media view.
                fbAd.registerViewForInteraction(adView, adCover, clickableViews);

            } else {
                adView.setVisibility(View.GONE);
            }
        } else if (AdProvider.holder.getInstance().isLoaded()) {
            NativeAdManager nativeAdManager = AdProvider.holder.getInstance();
            // A fresh ad is taken from the manager on each bind, unlike the cached Facebook ad.
            com.google.android.gms.ads.nativead.NativeAd admobNativeAd = nativeAdManager.getNextAd();
            if (admobNativeAd != null) {
                String placementKey = nativeAdManager.getPlacementKey();
                AnalyticsTracker.forContext(context).logAction(
                        "AD_MATERIAL_SHOW_SUCCESS", placementKey);
                // Binding of the second provider's ad is handed to NativeAdHelper, along with the
                // ad unit id and placement key.
                NativeAdHelper.bindMusicAdView(adView, admobNativeAd, placementKey, nativeAdManager.getAdUnitId());
            } else {
                adView.setVisibility(View.GONE);
            }
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a SiteInfoBean for the item and hands it to DownloadManager. Returns true only when
     * the start call reports success, and returns false with a toast when the item list serialises
     * to blank.
     */
    private boolean submitDownload(Material item, String itemName, int state, int vcode) {
        String url = item.getDown_zip_url();
        // Files go to the audio directory, named by the material id; for example, id 42 gives file
        // name "42".
        String root = FileManager.getAudioDir();
        String sFileName = item.getId() + "";
        String materialName = item.getMaterial_name();
        String materialIcon = item.getMaterial_icon();
        int materialID = item.getId();
        int fc_materialType = item.getMaterial_type();
        int materialVerCode = item.getVer_code();
        int fc_materialSize = item.getFile_size();
        double materialPrice = item.getPrice();
        String materialPaper = item.getMaterial_paper();
        String material_detail = item.getMaterial_detail();
        String pub_time = item.getPub_time();
        int is_new = item.getIs_new();
        String apk_package = item.getMaterial_pic();
        int material_sort = item.getMaterial_sort();
        String timeStamp = item.getMusic_timeStamp();
        Gson gson = new Gson();
        // The item list is stored in the task as a JSON string.
        String itemList = gson.toJson(item.getItemlist());
        Logger.info("MaterialAudioAdapterNew", "itemList为" + itemList);
        if (itemList != null && itemList.trim().length() > 0) {
            // vcode is the previously installed version code and materialVerCode the server's;
            // state 4 adds the "supdate" marker, and every other state an empty string.
            SiteInfoBean siteInfoBean = new SiteInfoBean(0, "", url, root, sFileName, 0, materialName,
                    materialIcon, materialID + "", item.getMusic_id(), fc_materialType, vcode,
                    materialVerCode, materialPrice, materialPaper, "", material_detail,
                    pub_time, is_new, apk_package, material_sort, timeStamp, itemList,
                    fc_materialSize, state, "", "", 1, null, null, null,
                    state == 4 ? "supdate" : ""
            );

            String[] cots = DownloadManager.startDownload(siteInfoBean, context);
            // Success means the second element of the returned array is exactly "0". Null or any
            // other value, such as "1", gives false, and the handler then leaves the row
            // unchanged.
            if (!(cots[1] == null || !"0".equals(cots[1]))) {
                return true;
            }
        } else {
            ToastUtil.showResTextWithGravity(R.string.download_fail_try_again, -1, Toast.LENGTH_SHORT);
        }
        return false;
    }

    @Override
    public int getCount() {
        // Guards against a null list, where size() would throw.
        if (materials != null) {
            return materials.size();
        }
        return 0;
    }

    @Override
    public Material getItem(int position) {
        return materials.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an item's id changes when rows are added or removed before
        // it.
        return position;
    }

    /**
     * Inflates or reuses a row, binds ad or material content, maps the download state to controls,
     * and installs fresh click listeners on every call.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Material item = getItem(position);
        final ViewHolder holder1;
        ViewHolder tag;
        // A new row caches all its child views in a ViewHolder stored as the row's tag. Reused
        // rows take that holder back, so every view field must be reset on each bind below.
        if (convertView == null) {
            tag = new ViewHolder();
            convertView = inflater.inflate(R.layout.material_listview_audio, parent, false);
            tag.itemFrame = (FrameLayout) convertView.findViewById(R.id.fl_material_material_item);
            tag.soundIcon = (ImageView) convertView.findViewById(R.id.iv_sound_icon);
            tag.soundPlayIcon = (ImageView) convertView.findViewById(R.id.iv_sound_play_icon);
            tag.nameText = (TextView) convertView.findViewById(R.id.tv_name_material_item);
            tag.downloadButton = (Button) convertView.findViewById(R.id.btn_download_material_item);
            // The adapter listens to the button; onClick finds the row through the button's tag,
            // which is set later in this method.
            tag.downloadButton.setOnClickListener(this);
            tag.downloadStateIcon = (ImageView) convertView.findViewById(R.id.iv_download_state_material_item);
            tag.downloadStateIcon.setOnClickListener(this);
            tag.newTagIcon = (ImageView) convertView.findViewById(R.id.iv_new_material_item);
            tag.progressPie = (ProgressPieView) convertView.findViewById(R.id.progressPieView_material_item);
            // The pie shows only a percentage, without its image.
            tag.progressPie.setShowImage(false);
            tag.adContainer = (RelativeLayout) convertView.findViewById(R.id.fl_ad_material_item);
            RelativeLayout adContent = (RelativeLayout) convertView.findViewById(R.id.rl_ad);
            tag.adCover = (MediaView) convertView.findViewById(R.id.iv_ad_cover_material_item);
            tag.adNameText = (TextView) convertView.findViewById(R.id.tv_ad_name_material_item);
            tag.adPaperText = (TextView) convertView.findViewById(R.id.tv_ad_paper_material_item);
            tag.adActionButton = (Button) convertView.findViewById(R.id.btn_ad_action_material_item);
            tag.fbInstallText = (TextView) convertView.findViewById(R.id.btn_fb_install);
            tag.adChoices = (LinearLayout) convertView.findViewById(R.id.ad_choices);
            convertView.setTag(tag);
        } else {
            tag = (ViewHolder) convertView.getTag();
        }
        holder1 = tag;
        // A null item leaves the reused holder's previous content and state in place; only the
        // listeners below are replaced.
        if (item != null) {
            // adType 1 marks an ad row: the material frame is hidden, but the name and badge are
            // still bound.
            if (item.getAdType() == 1) {
                holder1.itemFrame.setVisibility(View.GONE);
                bindAdView(holder1.adContainer, holder1.adCover, holder1.adNameText, holder1.adPaperText,
                        holder1.adChoices, holder1.fbInstallText, holder1.adActionButton);
            } else {
                holder1.itemFrame.setVisibility(View.VISIBLE);
                holder1.adContainer.setVisibility(View.GONE);
            }
            holder1.nameText.setText(item.getMaterial_name());
            item.getMaterial_icon();
            // Badge priority is pro, then free, then hot, then new, and only the first match
            // shows. The pro badge appears only when the feature check passes; otherwise a pro
            // item falls through to the other flags.
            if (VipGate.hasFeature(VipGate.getVCode(0), 8) && item.getIs_pro() == 1) {
                holder1.newTagIcon.setImageResource(R.drawable.bg_store_pro);
                holder1.newTagIcon.setVisibility(View.VISIBLE);
            } else if (item.getIs_free() == 1) {
                holder1.newTagIcon.setImageResource(R.drawable.bg_store_freetip);
                holder1.newTagIcon.setVisibility(View.VISIBLE);
            } else if (item.getIs_hot() == 1) {
                holder1.newTagIcon.setImageResource(R.drawable.bg_store_hottip);
                holder1.newTagIcon.setVisibility(View.VISIBLE);
            } else if (item.getIs_new() == 1) {
                holder1.newTagIcon.setImageResource(R.drawable.bg_store_newtip);
                holder1.newTagIcon.setVisibility(View.VISIBLE);
            } else {
                holder1.newTagIcon.setVisibility(View.GONE);
            }
            // Reset because a recycled holder still carries the state of the item it showed
            // before.
            holder1.state = 0;
            int state = 0;
            // The shared map is keyed by the material id as a string; an item with no entry is
            // treated as state 0.
            if (VideoEditorApplication.getInstance().getDownloadProgressMap().get(item.getId() + "") != null) {
                state = VideoEditorApplication.getInstance().getDownloadProgressMap().get(item.getId() + "");
                Logger.error("MaterialAudioAdapterNew", "not null   getMaterial_name" + item.getMaterial_name() + ";   material_id" + item.getId() + ";  i" + state);
            } else {
                Logger.error("MaterialAudioAdapterNew", "null   getMaterial_name" + item.getMaterial_name() + ";   material_id" + item.getId() + ";  i" + "0");
                state = 0;
            }
            // States 0 and 4 show the download icon with the button, 1 shows progress, 5 shows the
            // pause icon, and 2 and 3 show the finish or add icon without the button. Any other
            // value is shown and stored as 3.
            switch (state) {
                case 0:
                    holder1.downloadButton.setVisibility(View.VISIBLE);
                    holder1.downloadStateIcon.setVisibility(View.VISIBLE);
                    holder1.downloadStateIcon.setImageResource(R.drawable.ic_store_download);
                    holder1.progressPie.setVisibility(View.GONE);
                    holder1.state = 0;
                    break;
                case 1:
                    // A table entry in state 6 shows the pause icon without setting holder.state,
                    // which stays 0. onClick tests the table's state 6 before holder.state, so a
                    // tap resumes that task rather than submitting a new one.
                    if (VideoEditorApplication.getInstance().siteInfoTable.get(item.getId() + "") != null
                            && VideoEditorApplication.getInstance().siteInfoTable.get(item.getId() + "").state == 6) {
                        Logger.error("MaterialAudioAdapterNew", "taskList state=6");
                        holder1.downloadButton.setVisibility(View.VISIBLE);
                        holder1.downloadStateIcon.setVisibility(View.VISIBLE);
                        holder1.progressPie.setVisibility(View.GONE);
                        holder1.downloadStateIcon.setImageResource(R.drawable.ic_store_pause);
                    } else {
                        holder1.downloadButton.setVisibility(View.VISIBLE);
                        holder1.downloadStateIcon.setVisibility(View.GONE);
                        holder1.state = 1;
                        holder1.progressPie.setVisibility(View.VISIBLE);
                        SiteInfoBean _info = VideoEditorApplication.getInstance().siteInfoTable.get(item.getId() + "");
                        // Without a task or a known size the pie starts at 0, which also avoids
                        // dividing by zero.
                        if (_info == null || _info.fileSize == 0) {
                            holder1.progressPie.setProgress(0);
                        } else {
                            // Bytes already on disk take priority over the task's recorded
                            // downloadLength.
                            File file = new File(_info.sFilePath + File.separator + _info.sFileName);
                            long len;
                            if (file.exists()) {
                                len = file.length();
                            } else {
                                len = _info.downloadLength;
                            }
                            // The ratio is scaled to tenths of a percent, floored, cast to int,
                            // then integer-divided by 10. For example, 333 of 1000 bytes gives
                            // 333.0, then 333, then 33.
                            int progress = (int) Math.floor(((float) len / (float) _info.fileSize) * 1000) / 10;
                            holder1.progressPie.setProgress(progress);
                        }

                    }
                    break;
                case 2:
                    holder1.state = 2;
                    holder1.downloadButton.setVisibility(View.GONE);
                    holder1.downloadStateIcon.setVisibility(View.VISIBLE);
                    holder1.downloadStateIcon.setImageResource(R.drawable.ic_store_add);
                    holder1.progressPie.setVisibility(View.GONE);
                    // The icon set just above is overwritten here according to type: type 0 rows
                    // show the finish icon and other rows the add icon.
                    if (this.type == 0) {
                        holder1.downloadStateIcon.setImageResource(R.drawable.ic_store_finish);
                    } else {
                        holder1.downloadStateIcon.setImageResource(R.drawable.ic_store_add);
                    }
                    break;
                case 3:
                    // State 3 shows the same controls as 2, but only state 3 makes the row tap
                    // play the item's local audio path.
                    holder1.state = 3;
                    holder1.downloadStateIcon.setVisibility(View.VISIBLE);
                    holder1.downloadStateIcon.setImageResource(R.drawable.ic_store_add);
                    holder1.downloadButton.setVisibility(View.GONE);
                    holder1.progressPie.setVisibility(View.GONE);
                    if (this.type == 0) {
                        holder1.downloadStateIcon.setImageResource(R.drawable.ic_store_finish);
                    } else {
                        holder1.downloadStateIcon.setImageResource(R.drawable.ic_store_add);
                    }
                    break;
                case 4:
                    // State 4 looks like state 0, but onClick reads the installed version code
                    // before submitting, so the task is queued as an update.
                    holder1.state = 4;
                    holder1.progressPie.setVisibility(View.GONE);
                    holder1.downloadStateIcon.setVisibility(View.VISIBLE);
                    holder1.downloadStateIcon.setImageResource(R.drawable.ic_store_download);
                    holder1.downloadButton.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    holder1.downloadStateIcon.setVisibility(View.VISIBLE);
                    holder1.downloadStateIcon.setImageResource(R.drawable.ic_store_pause);
                    holder1.downloadButton.setVisibility(View.VISIBLE);
                    // State 5 keeps the button visible so that a tap resumes the download through
                    // onClick.
                    holder1.state = 5;
                    holder1.progressPie.setVisibility(View.GONE);
                    break;
                // Unknown states are stored as 3, so a row tap plays the local file for them as
                // well.
                default:
                    holder1.progressPie.setVisibility(View.GONE);
                    holder1.state = 3;
                    holder1.downloadButton.setVisibility(View.GONE);
                    holder1.downloadStateIcon.setVisibility(View.VISIBLE);
                    holder1.downloadStateIcon.setImageResource(R.drawable.ic_store_add);
                    if (this.type == 0) {
                        holder1.downloadStateIcon.setImageResource(R.drawable.ic_store_finish);
                    } else {
                        holder1.downloadStateIcon.setImageResource(R.drawable.ic_store_add);
                    }
                    break;
            }

            // messageHandler compares this item to confirm the row still shows the clicked
            // material; the button carries the holder so onClick can read it.
            holder1.item = item;
            holder1.downloadButton.setTag(holder1);
            // Tags are the material id with a fixed prefix; for example, id 42 gives "play42" and
            // "process42".
            holder1.downloadStateIcon.setTag("play" + item.getId());
            holder1.newTagIcon.setTag("new_material" + item.getId());
            holder1.progressPie.setTag("process" + item.getId());
            holder1.soundIcon.setTag("sound_icon" + item.getId());
            holder1.soundPlayIcon.setTag("sound_play_icon" + item.getId());
            holder1.soundIcon.setVisibility(View.VISIBLE);
            holder1.soundPlayIcon.setVisibility(View.GONE);
            // This is the same holder object; the row-tap listener reads it back through
            // view.getTag().
            convertView.setTag(holder1);
        }
        // Replaces the adapter listener set when the row was created, and is rebuilt on every bind
        // so it captures the current item.
        holder1.downloadStateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In type 0 lists, taps on the state icon do nothing.
                if (MaterialAudioAdapter.this.type == 0) {
                    return;
                }
                // The icon is disabled while the stop intent and the callback run, and re-enabled
                // afterwards.
                view.setEnabled(false);
                Intent intent = new Intent();
                intent.setClass(MaterialAudioAdapter.this.context, PlayService.class);
                // PlayService is stopped before the listener is told, so the request starts with
                // no playback running.
                intent.setAction("com.obsavel.videoeditor.ACTION_MEDIA_STOP_SERVICE");
                MaterialAudioAdapter.this.context.startService(intent);
                if (MaterialAudioAdapter.this.playListener != null) {
                    MaterialAudioAdapter.this.playListener.onPlayRequested(MaterialAudioAdapter.this, item);
                }
                view.setEnabled(true);
            }
        });

        final ImageView newTagIcon = holder1.newTagIcon;
        // Row taps preview the item through PlayService and toggle the animated play icon locally.
        // The toggle is not synced with the service, so it only tracks taps on this row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the holder from the row tag instead of capturing holder1, so the state
                // reflects what the latest bind stored.
                ViewHolder _holder = (ViewHolder) view.getTag();
                WindowHelper.reportEvent(context, "CLICK_AUDIO_PLAY");
                Intent i = new Intent();
                i.setClass(context, PlayService.class);
                // State 3 plays the file at the item's audio path with the flag false; every other
                // state passes the material picture value with the flag true.
                if (_holder.state == 3) {
                    i.putExtra("musicInfoBean", new MusicInfoBean(item.getId(), false, item.getAudioPath(), 0, 0, 0));
                } else {
                    i.putExtra("musicInfoBean", new MusicInfoBean(item.getId(), true, item.getMaterial_pic(), 0, 0, 0));
                }
                i.setAction("com.obsavel.videoeditor.ACTION_MEDIA_MUSIC_PLAY");
                context.startService(i);

                // Any visible badge, not only the new one, is hidden on the first tap, and the new
                // flag is cleared both in the stat helper and on the item.
                if (newTagIcon.getVisibility() == View.VISIBLE) {
                    newTagIcon.setVisibility(View.GONE);
                    materialStat.clearNewFlag(item);
                    item.setIs_new(0);
                }
                // soundPlayIcon's drawable must be an AnimationDrawable, or this cast throws.
                AnimationDrawable mAnimationDrawable = (AnimationDrawable) _holder.soundPlayIcon.getDrawable();
                // If the static icon is showing, the row is idle and this tap starts the
                // animation; otherwise the tap stops it.
                if (_holder.soundIcon.getVisibility() == View.VISIBLE) {
                    _holder.soundIcon.setVisibility(View.GONE);
                    _holder.soundPlayIcon.setVisibility(View.VISIBLE);
                    mAnimationDrawable.start();
                } else {
                    _holder.soundIcon.setVisibility(View.VISIBLE);
                    _holder.soundPlayIcon.setVisibility(View.GONE);
                    mAnimationDrawable.stop();
                    // Only visibility is restored here, with the same checks as getView, so the
                    // badge image the last bind set matches.
                    if (VipGate.hasFeature(VipGate.getVCode(0), 8) && item.getIs_pro() == 1) {
                        newTagIcon.setVisibility(View.VISIBLE);
                    } else if (item.getIs_free() == 1) {
                        newTagIcon.setVisibility(View.VISIBLE);
                    } else if (item.getIs_hot() == 1) {
                        newTagIcon.setVisibility(View.VISIBLE);
                    } else if (item.getIs_new() == 1) {
                        newTagIcon.setVisibility(View.VISIBLE);
                    } else {
                        newTagIcon.setVisibility(View.GONE);
                    }
                }
            }
        });
        return convertView;
    }


    /**
     * Appends result and notifies, ignoring a null result. If the backing list were null, the
     * given list itself would be adopted rather than copied.
     */
    public void addMaterials(ArrayList<Material> result) {
        if (result == null) {
            return;
        }
        if (materials == null) {
            materials = result;
            notifyDataSetChanged();
        } else {
            // result is appended even when empty, and notifyDataSetChanged runs either way.
            materials.addAll(result);
            Logger.error("MaterialAudioAdapterNew", "setList() materialLst.size()" + materials.size());
            notifyDataSetChanged();
        }
    }

    public void clearList() {
        // Does not notify, so the caller must call notifyDataSetChanged or add a list with notify
        // before the view drops the old rows.
        materials.clear();
    }

    /**
     * Null or empty lists are ignored; with notify false, the caller must refresh the view later.
     */
    public void appendList(ArrayList<Material> newList, boolean notify) {
        if (newList != null && newList.size() > 0) {
            this.materials.addAll(newList);
            Logger.error("MaterialAudioAdapterNew", "setList() materialLst.size()" + materials.size());
            if (notify) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Per-row cache of child views plus the bound Material and its download state; each row keeps
     * one instance in its own tag and in its download button's tag.
     */
    public class ViewHolder {
        public Button adActionButton;
        public FrameLayout itemFrame;
        public ImageView soundIcon;
        public ImageView soundPlayIcon;
        public RelativeLayout adContainer;
        public MediaView adCover;
        public TextView adNameText;
        public TextView adPaperText;
        public LinearLayout adChoices;
        public Button downloadButton;
        public TextView fbInstallText;
        public TextView nameText;
        public ImageView downloadStateIcon;
        public ImageView newTagIcon;
        /**
         * Compared by reference in messageHandler to detect whether the row was rebound to another
         * item.
         */
        public Material item;
        public ProgressPieView progressPie;
        /**
         * Uses the same state codes as the shared progress map in getView; onClick branches on it
         * and updates it as the user pauses or resumes.
         */
        public int state = 0;

    }

    /**
     * Implemented by the host to play an item when its state icon is tapped.
     */
    public interface OnItemActionListener {
        void onPlayRequested(MaterialAudioAdapter adapter, Material item);
    }

    /**
     * Handles only the download button: a tap first passes a purchase gate, then acts on the task
     * table's state 6, and only after that on holder.state.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_download_material_item) {
            holder = (ViewHolder) v.getTag();
            int material_id = holder.item.getId();
            // Pro items in states 0 and 4 are gated for non-VIP users when the feature check
            // passes.
            if (!ActivityUtils.isVip(context)
                    && holder.item.getIs_pro() == 1
                    && (holder.state == 0 || holder.state == 4)
                    && VipGate.hasFeature(VipGate.getVCode(0), 8)) {
                // A stored material_id equal to this item's id lets one download through and is
                // then reset to 0, so the next gated tap opens purchase again. Any other stored
                // value opens purchase and stops here.
                if (AppPrefs.getPreferenceIntOrDefault(context, "material_id", 0) != material_id) {
                    WindowHelper.reportEvent(context, "DOWNLOAD_THEME_CLICK_BUY_PRO");
                    WindowHelper.reportEventWithValue(context, "SUB_PAGE_MATERIAL_CLICK", "SOUND");
                    ProMaterialStore.showPurchase(context, "pro_materials", material_id);
                    return;
                }
                AppPrefs.savePreferenceInt(context, "material_id", 0);
            }
            if (UserInfoPrefs.isShareSuccess(context) && holder.item.getIs_pro() == 1) {
                WindowHelper.reportEvent(context, "SHARE_SUCCESS_MAIN_AND_DOWNLOAD_PRO_MATERIAL");
            }
            // Starting a download hides the badge and clears the new flag, just as a row tap does.
            if (holder.newTagIcon.getVisibility() == View.VISIBLE) {
                holder.newTagIcon.setVisibility(View.GONE);
                materialStat.clearNewFlag(holder.item);
                holder.item.setIs_new(0);
            }
            // Created on demand so that the lookups below have a table to read.
            if (VideoEditorApplication.getInstance().siteInfoTable == null) {
                VideoEditorApplication.getInstance().siteInfoTable = new Hashtable<>();
            }
            if (VideoEditorApplication.getInstance().siteInfoTable.get(holder.item.getId() + "") != null) {
                Logger.error("MaterialAudioAdapterNew", "VideoEditorApplication.getInstance().taskList.get(holder1.item.getId()).state" + VideoEditorApplication.getInstance().siteInfoTable.get(holder.item.getId() + "").state);
            }
            // A paused task in the table (state 6) is resumed unless the row already counts as
            // finished (3); this branch takes priority over every holder.state case.
            if (VideoEditorApplication.getInstance().siteInfoTable.get(holder.item.getId() + "") != null
                    && VideoEditorApplication.getInstance().siteInfoTable.get(holder.item.getId() + "").state == 6
                    && holder.state != 3) {
                Logger.error("MaterialAudioAdapterNew", "holder1.item.getId()" + holder.item.getId());
                Logger.error("MaterialAudioAdapterNew", "holder1.state" + holder.state);
                Logger.error("MaterialAudioAdapterNew", "state == 6");
                if (NetworkUtil.isNetworkAvailable(context)) {
                    SiteInfoBean info = VideoEditorApplication.getInstance().siteInfoTable.get(holder.item.getId() + "");
                    // The progress map is set to 1 before resuming, so any rebind shows the row as
                    // downloading.
                    VideoEditorApplication.getInstance().getDownloadProgressMap().put(info.materialID, 1);
                    DownloadManager.resumeDownload(info, context);
                    holder.state = 1;
                    holder.downloadStateIcon.setVisibility(View.GONE);
                    holder.progressPie.setVisibility(View.VISIBLE);
                    holder.progressPie.setProgress(info.getProgressText());
                } else {
                    ToastUtil.showResTextWithGravity(R.string.network_connect_error, -1, Toast.LENGTH_SHORT);
                }
            } else if (holder.state == 0) {
                if (NetworkUtil.isNetworkAvailable(context)) {
                    // A first download has no previous version, so 0 is sent as oldVerCode.
                    final int finalMaterial_id = 0;
                    final ViewHolder clickedHolder = holder;
                    final Material clickedItem = holder.item;
                    // The thread only builds and posts the message; the download itself starts on
                    // messageHandler's looper.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Message msg = Message.obtain();
                                msg.what = 1;
                                Bundle data = new Bundle();
                                data.putInt("oldVerCode", finalMaterial_id);
                                data.putInt("state", 0);
                                // Holder and item are captured now, so the handler can tell
                                // whether the row was rebound before the message arrived.
                                msg.obj = new Object[]{clickedHolder, clickedItem};
                                msg.setData(data);
                                messageHandler.sendMessage(msg);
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
                    Logger.error("MaterialAudioAdapterNew", "holder1.item.getId()" + holder.item.getId());
                    int verCode = 0;
                    // The previous version code comes from the download database; with no record
                    // it stays 0.
                    SiteInfoBean _info = VideoEditorApplication.getInstance().projectManager.downloadDb.getSiteInfoByMaterialId(holder.item.getId());
                    if (_info != null) {
                        verCode = _info.materialVerCode;
                    }
                    final int finalVerCode = verCode;
                    final ViewHolder clickedHolder = holder;
                    final Material clickedItem = holder.item;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Message msg = Message.obtain();
                                msg.what = 1;
                                Bundle data = new Bundle();
                                data.putInt("oldVerCode", finalVerCode);
                                data.putInt("state", 4);
                                msg.obj = new Object[]{clickedHolder, clickedItem};
                                msg.setData(data);
                                messageHandler.sendMessage(msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } else {
                    ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                }
            } else if (holder.state == 1) {
                Logger.error("MaterialAudioAdapterNew", "设置holder1.state = 5");
                Logger.error("MaterialAudioAdapterNew", "holder1.item.getId()" + holder.item.getId());
                // holder.state moves to 5 at once, so a second tap on the same row resumes.
                holder.state = 5;
                holder.progressPie.setVisibility(View.GONE);
                holder.downloadStateIcon.setVisibility(View.VISIBLE);
                holder.downloadStateIcon.setImageResource(R.drawable.ic_store_pause);
                // The task is paused only when siteInfoMap has an entry. The row shows the pause icon
                // first, then the table map is set to 5, so rebinding keeps the paused look.
                SiteInfoBean _info = VideoEditorApplication.getInstance().siteInfoTable.get(holder.item.getId() + "");
                Logger.error("MaterialAudioAdapterNew", "siteInfoBean" + _info);
                if (_info != null) {
                    Logger.error("MaterialAudioAdapterNew", "siteInfoBean.materialID " + _info.materialID);
                    Logger.error("MaterialAudioAdapterNew", "siteInfoBean.state " + _info.state);
                    VideoEditorApplication.getInstance().projectManager.pauseDownload(_info);
                }
                VideoEditorApplication.getInstance().getDownloadProgressMap().put(holder.item.getId() + "", 5);
            } else if (holder.state == 5) {
                // Resuming needs both a network connection and a table entry; without an entry the
                // tap does nothing and the row stays paused.
                if (NetworkUtil.isNetworkAvailable(context)) {
                    if (VideoEditorApplication.getInstance().getSiteInfoTable().get(holder.item.getId() + "") != null) {
                        holder.state = 1;
                        SiteInfoBean _info = VideoEditorApplication.getInstance().siteInfoTable.get(holder.item.getId() + "");
                        holder.downloadStateIcon.setVisibility(View.GONE);
                        holder.progressPie.setVisibility(View.VISIBLE);
                        holder.progressPie.setProgress(_info.getProgressText());
                        // The map goes back to 1 before resumeDownload is called, as in the state
                        // 6 branch.
                        VideoEditorApplication.getInstance().getDownloadProgressMap().put(holder.item.getId() + "", 1);
                        DownloadManager.resumeDownload(_info, context);
                    }
                } else {
                    ToastUtil.showResTextWithGravity(R.string.network_connect_error, -1, Toast.LENGTH_SHORT);
                }
            } else if (holder.state == 2) {
                // A tap on a finished download (state 2) only reports an event.
                holder.state = 2;
                WindowHelper.reportEvent(context, "DOWNLOAD_AUDIO_SUCCESS");
            }
        }

    }

    /**
     * Same as clearList: empties the list without notifying.
     */
    public void clear() {
        clearList();
    }

    /**
     * Appends rather than replaces; refresh decides whether the view is notified, and empty lists
     * are ignored.
     */
    public void setList(ArrayList<Material> list, boolean refresh) {
        appendList(list, refresh);
    }

    /**
     * Appends through addMaterials, which notifies whenever the list is non-null.
     */
    public void addList(ArrayList<Material> list) {
        addMaterials(list);
    }
}
