/*
 * Backs a music-material list: each row shows a material's name, tag, badge and download state, or
 * a native ad when the item's ad type is 1. getView reads a per-material state code from the
 * application's download progress map, and a SiteInfoBean from siteInfoTable, to decide which
 * controls each row shows. Download-button clicks go to onClick, which branches on the row
 * holder's state to start, update, pause or resume a download. A fresh or update download is
 * posted from a worker thread to downloadHandler, which calls startDownload to build a
 * SiteInfoBean and hand it to DownloadManager. Row taps and seek-bar drags send play, stop and
 * seek intents to PlayService.
 */
package app.editor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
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

import analytics.AnalyticsTracker;
import app.ads.NativeAdHelper;
import app.audiomix.FileManager;
import app.database.MaterialStore;
import app.download.DownloadManager;
import app.permission.VipGate;
import app.prefs2.UserInfoPrefs;
import app.util.NetworkUtil;
import ads.nativead.FacebookNativeAdManager;
import ads.nativead.NativeAdManager;
import vip.ActivityUtils;
import billing.ProMaterialStore;
import materialads.AdManager;
import materialads.AdProvider;
import android.widget.Toast;

public class MaterialMusicAdapter extends BaseAdapter implements OnClickListener {

    /**
     * Used to inflate rows, start PlayService, read and write preferences, report analytics events
     * and start downloads.
     */
    private Context context;
    private LayoutInflater inflater;
    private List<Material> materials;
    /**
     * Set by each download-button click, and by downloadHandler from the message it handles.
     */
    private ViewHolder clickedHolder;
    /**
     * Zero makes the play-state icon click do nothing and gives downloaded rows the finish icon;
     * any other value gives them the add icon and routes icon clicks to listener.
     */
    private int pickMode;
    /**
     * May be null; the play-state icon click checks it before calling it.
     */
    private OnItemActionListener listener;
    /**
     * Read only after a successful download start, to report one extra event.
     */
    private Boolean fromPush = false;
    /**
     * Persists the cleared "new" flag whenever a visible badge is removed by a play or download
     * click.
     */
    private MaterialStore favoriteStore;
    /**
     * When empty, listen events report category under MUSIC_CATEGORY_LISTEN; otherwise they report
     * tag under MUSIC_TAG_LISTEN. Both values are also stored in every SiteInfoBean this adapter
     * creates.
     */
    private String tag = "";
    private String category = "";
    /**
     * Facebook ad fetched on the first successful bindAdView and then reused for every later ad
     * row, which re-registers the same ad object on that row's views.
     */
    private NativeAd nativeAd = null;

    /**
     * Called from the play-state icon click when pickMode is not 0, after the stop-playback intent
     * has been sent.
     */
    public interface OnItemActionListener {
        void onPlayRequested(MaterialMusicAdapter adapter, Material item);
    }

    // 下载处理
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The holder of the click that sent the message travels in msg.obj, so a second
            // download click in between does not change which row gets downloaded. A
            // missing "oldVerCode" extra counts as 0.
            if (msg.what == 1) {
                clickedHolder = (ViewHolder) msg.obj;
                // The holder's state is passed through to startDownload, where 4 marks the
                // download as an update.
                boolean success = startDownload(clickedHolder.material, clickedHolder.material.getMaterial_name(),
                        clickedHolder.state, msg.getData().getInt("oldVerCode", 0));
                // Only when DownloadManager accepts the task does the row switch to the
                // downloading look; on failure the row keeps its old state and look.
                if (success) {
                    if (fromPush) {
                        WindowHelper.reportEvent(context, "MATERIAL_DOWNLOAD_FROM_PUSH_MESSAGE");
                    }
                    // Setting 1 makes the next click on this row's download button pause the task.
                    clickedHolder.state = 1;
                    clickedHolder.playStateIcon.setVisibility(View.GONE);
                    clickedHolder.progressPie.setVisibility(View.VISIBLE);
                    clickedHolder.progressPie.setProgress(0);
                }
            }
        }
    };

    /**
     * materials starts as an empty list, so getItem and clearList never see null unless addMaterials
     * replaces it.
     */
    public MaterialMusicAdapter(Context context, Boolean fromPush, int pickMode, OnItemActionListener listener,
                                MaterialStore favoriteStore, String tag, String category) {
        this.context = context;
        this.pickMode = pickMode;
        this.listener = listener;
        this.favoriteStore = favoriteStore;
        this.tag = tag;
        this.category = category;
        // Inflater used by getView for each fresh row.
        inflater = LayoutInflater.from(context);
        materials = new ArrayList<>();
        this.fromPush = fromPush;
        new HashMap<>();
    }

    /**
     * Copies the material's fields into a SiteInfoBean and asks DownloadManager to start it. The
     * target directory is the music download directory from FileManager. Returns true only when
     * DownloadManager reports "0" in the second slot of its result.
     */
    private boolean startDownload(Material item, String itemName, int state, int oldVerCode) {
        String theme_material_url = item.getDown_zip_url();
        String material_dir = FileManager.getMusicDownloadDir();
        String material_id = "" + item.getId();
        String theme_material_name = item.getMaterial_name();
        String theme_material_icon = item.getMaterial_icon();
        int theme_id = item.getId();
        int theme_type = item.getMaterial_type();
        int ver_code = item.getVer_code();
        int file_size = item.getFile_size();
        double gif_price = item.getPrice();
        String theme_description = item.getMaterial_paper();
        String theme_tag = item.getTag_name_merge();
        String theme_material_detail = item.getMaterial_detail();
        String theme_material_pub_time = item.getPub_time();
        int is_new = item.getIs_new();
        String theme_material_pic = item.getMaterial_pic();
        int material_sort = item.getMaterial_sort();
        String music_timeStamp = item.getMusic_timeStamp();

        Gson gson = new Gson();
        // The material's item list travels with the task as a JSON string.
        String itemlist = gson.toJson(item.getItemlist());
        // A null or blank item list aborts with a retry toast and a false result, so the caller
        // leaves the row unchanged.
        if (itemlist == null || itemlist.trim().length() <= 0) {
            ToastUtil.showResTextWithGravity(R.string.download_fail_try_again, -1, Toast.LENGTH_SHORT);
        } else {
            // oldVerCode sits next to the item's current ver_code. The last argument is "supdate"
            // only for state 4; for example, a click on a row in state 4 with a stored version of
            // 3 yields oldVerCode 3 and "supdate", while state 0 yields 0 and "".
            SiteInfoBean siteinfo = new SiteInfoBean(0, "", theme_material_url, material_dir, material_id, 0,
                    theme_material_name, theme_material_icon, "" + theme_id, item.music_id, theme_type, oldVerCode,
                    ver_code, gif_price, theme_description, theme_tag, theme_material_detail, theme_material_pub_time,
                    is_new, theme_material_pic, material_sort, music_timeStamp, itemlist, file_size, state, tag,
                    category, 1, null, null, null, state == 4 ? "supdate" : "");
            String[] msg = DownloadManager.startDownload(siteinfo, context);
            // Any second slot other than "0", including null, falls through to false; for example,
            // {x, "0"} returns true and {x, "1"} returns false.
            if (msg[1] == null || !"0".equals(msg[1])) {
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        // Guards against a null list, which only addMaterials could introduce.
        return materials != null ? materials.size() : 0;
    }

    @Override
    public Material getItem(int index) {
        // No bounds check: an index outside 0..getCount()-1 throws from List.get.
        return materials.get(index);
    }

    @Override
    public long getItemId(int arg0) {
        // Uses the position as the id, so ids change whenever items are inserted before a row.
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final Material item = getItem(position);
        View rowView = convertView;
        // Views are looked up only for a freshly inflated row; a recycled row gets its ViewHolder
        // back from the row's tag.
        if (rowView == null) {
            holder = new ViewHolder();
            rowView = inflater.inflate(R.layout.material_listview_music, parent, false);
            holder.itemFrame = (FrameLayout) rowView.findViewById(R.id.fl_material_material_item);
            holder.playLayout = (RelativeLayout) rowView.findViewById(R.id.rl_play_material_item);
            holder.nameText = (TextView) rowView.findViewById(R.id.tv_name_material_item);
            holder.downloadButton = (Button) rowView.findViewById(R.id.btn_download_material_item);
            // Download-button clicks go to this adapter's onClick, which finds the row through the
            // holder stored in the button's tag.
            holder.downloadButton.setOnClickListener(this);
            holder.playStateIcon = (ImageView) rowView.findViewById(R.id.iv_download_state_material_item);
            // The listener set here is replaced by the anonymous one assigned after binding, on
            // every getView call.
            holder.playStateIcon.setOnClickListener(this);
            holder.newTag = (ImageView) rowView.findViewById(R.id.iv_new_material_item);
            holder.progressPie = (ProgressPieView) rowView.findViewById(R.id.progressPieView_material_item);
            holder.progressPie.setShowImage(false);//不显示自带图片
            holder.soundIcon = (ImageView) rowView.findViewById(R.id.iv_sound_icon);
            holder.soundPlayIcon = (ImageView) rowView.findViewById(R.id.iv_sound_play_icon);
            holder.tagText = (TextView) rowView.findViewById(R.id.tv_tag_group_material_item);
            holder.timeLayout = (RelativeLayout) rowView.findViewById(R.id.rl_time_material_item);
            holder.startText = (TextView) rowView.findViewById(R.id.tv_start_material_item);
            holder.endText = (TextView) rowView.findViewById(R.id.tv_end_material_item);
            holder.seekBar = (SeekBar) rowView.findViewById(R.id.seekbar_material_item);
            holder.seekBar.setPadding(0, 0, 0, 0);
            holder.loadingText = (TextView) rowView.findViewById(R.id.tv_loading_material_item);
            holder.adLayout = (RelativeLayout) rowView.findViewById(R.id.fl_ad_material_item);
            RelativeLayout rl_ad = (RelativeLayout) rowView.findViewById(R.id.rl_ad);
            holder.adCover = (MediaView) rowView.findViewById(R.id.iv_ad_cover_material_item);
            holder.adName = (TextView) rowView.findViewById(R.id.tv_ad_name_material_item);
            holder.adBody = (TextView) rowView.findViewById(R.id.tv_ad_paper_material_item);
            holder.adAction = (Button) rowView.findViewById(R.id.btn_ad_action_material_item);
            holder.fbInstallText = (TextView) rowView.findViewById(R.id.btn_fb_install);
            holder.adChoices = (LinearLayout) rowView.findViewById(R.id.ad_choices);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        if (item != null) {
            // Ad type 1 hides the material frame and fills the ad layout. Every other type hides
            // the ad layout, so a recycled ad row does not keep showing an ad. The rest of the
            // binding still runs for ad rows.
            if (item.getAdType()==1) {
                holder.itemFrame.setVisibility(View.GONE);
                bindAdView(holder.adLayout,holder.adCover,holder.adName,holder.adBody,holder.adChoices,holder.fbInstallText,holder.adAction);
            } else {
                holder.itemFrame.setVisibility(View.VISIBLE);
                holder.adLayout.setVisibility(View.GONE);
            }
            // Restores the idle look (tag text shown, time and seek controls hidden), so a
            // recycled row that was playing does not keep its player controls.
            holder.tagText.setVisibility(View.VISIBLE);
            holder.timeLayout.setVisibility(View.GONE);
            holder.nameText.setText(item.getMaterial_name());
            holder.tagText.setText(item.getTag_name_merge());
            String iconurl = item.getMaterial_icon();
            // Badge priority is pro, then free, hot and new, and the first match wins. Pro counts
            // only when the VipGate check for feature 8 passes. For example, an item that is both
            // free and new shows the free badge.
            if(VipGate.hasFeature(VipGate.getVCode(0), 8) && item.getIs_pro()==1){
                holder.newTag.setImageResource(R.drawable.bg_store_pro);
                holder.newTag.setVisibility(View.VISIBLE);
            }else if(item.getIs_free() == 1){
                holder.newTag.setImageResource(R.drawable.bg_store_freetip);
                holder.newTag.setVisibility(View.VISIBLE);
            }else if(item.getIs_hot() == 1){
                holder.newTag.setImageResource(R.drawable.bg_store_hottip);
                holder.newTag.setVisibility(View.VISIBLE);
            }else if(item.getIs_new() == 1){
                holder.newTag.setImageResource(R.drawable.bg_store_newtip);
                holder.newTag.setVisibility(View.VISIBLE);
            }else {
                holder.newTag.setVisibility(View.GONE);
            }
            // The state is reset before the lookup so a recycled holder never carries the previous
            // item's state.
            holder.state = 0;
            int i = 0;
            // The map is keyed by the material id as a string and holds a state code, not a
            // percentage; onClick writes 1 and 5 into it. A missing entry counts as 0.
            if (VideoEditorApplication.getInstance().getDownloadProgressMap().get("" + item.getId()) != null) {
                i = VideoEditorApplication.getInstance().getDownloadProgressMap().get("" + item.getId());
                Logger.info("MaterialMusicAdapter", "not null   getMaterial_name" + item.getMaterial_name() + ";   material_id" + item.getId() + ";  i" + i);
            } else {
                i = 0;
                Logger.info("MaterialMusicAdapter", "null   getMaterial_name" + item.getMaterial_name() + ";   material_id" + item.getId() + ";  i" + i);
            }

            //检查当前下载队列中是否有这个主题
            switch (i) {
                case 0:
                    //显示下载按钮，隐藏进度条
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.playStateIcon.setVisibility(View.VISIBLE);
                    holder.playStateIcon.setImageResource(R.drawable.ic_store_download);
                    holder.progressPie.setVisibility(View.GONE);
                    holder.state = 0;
                    break;
                case 1:
                    // A task whose SiteInfoBean has state 6 is drawn as paused, but holder.state
                    // stays 0. onClick checks for state 6 before it looks at holder.state, so the
                    // next click resumes that task instead of starting a new one.
                    if (VideoEditorApplication.getInstance().siteInfoTable.get("" + item.getId()) != null
                            && VideoEditorApplication.getInstance().siteInfoTable.get("" + item.getId()).state == 6) {
                        Logger.error("MaterialMusicAdapter", "taskList state=6");
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.playStateIcon.setVisibility(View.VISIBLE);
                        holder.progressPie.setVisibility(View.GONE);
                        holder.playStateIcon.setImageResource(R.drawable.ic_store_pause);
                    } else {
                        // Actively downloading: the icon is hidden, the pie is shown, and state 1
                        // makes the next click pause the task.
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.playStateIcon.setVisibility(View.GONE);
                        //如果主题正在下载则显示饼状图
                        holder.state = 1;
                        holder.progressPie.setVisibility(View.VISIBLE);
                        SiteInfoBean downLoadingBean = VideoEditorApplication
                                .getInstance().siteInfoTable.get("" + item.getId());
                        // A zero fileSize would divide by zero, so the pie starts at 0 instead.
                        if (downLoadingBean != null && downLoadingBean.fileSize != 0) {
                            float fileLength = 0;
                            File file = null;
                            file = new File(downLoadingBean.sFilePath + File.separator + downLoadingBean.sFileName);
                            // Bytes already on disk take priority; downloadLength is used only
                            // when the file does not exist yet.
                            if (file.exists()) {
                                fileLength = file.length();
                            } else {
                                fileLength = downLoadingBean.downloadLength;
                            }

                            // The percentage is cut to one decimal, and setProgress then truncates
                            // it to a whole number. For example, 512000 of 2048000 bytes gives
                            // floor(250)/10 = 25.0 and a pie of 25; a ratio of 0.12345 gives
                            // 123/10 = 12.3 and a pie of 12.
                            float result = (int) Math.floor((fileLength / downLoadingBean.fileSize) * 1000) / 10f;
                            holder.progressPie.setProgress((int) result);
                        } else {
                            holder.progressPie.setProgress(0);
                        }
                    }
                    break;
                case 2:
                    //如果主题已经下载成功则隐藏下载按钮，隐藏进度条
                    holder.state = 2;
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.progressPie.setVisibility(View.GONE);
                    holder.playStateIcon.setVisibility(View.VISIBLE);
                    if (pickMode == 0) {
                        holder.playStateIcon.setImageResource(R.drawable.ic_store_finish);
                    } else {
                        holder.playStateIcon.setImageResource(R.drawable.ic_store_add);
                    }
                    break;
                case 3:
                    //如果主题已经下载成功则隐藏下载按钮，隐藏进度条
                    holder.state = 3;
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.progressPie.setVisibility(View.GONE);
                    holder.playStateIcon.setVisibility(View.VISIBLE);
                    if (pickMode == 0) {
                        holder.playStateIcon.setImageResource(R.drawable.ic_store_finish);
                    } else {
                        holder.playStateIcon.setImageResource(R.drawable.ic_store_add);
                    }
                    break;
                case 4:
                    //可以更新
                    holder.state = 4;
                    holder.progressPie.setVisibility(View.GONE);
                    holder.playStateIcon.setVisibility(View.VISIBLE);
                    holder.playStateIcon.setImageResource(R.drawable.ic_store_download);
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    holder.playStateIcon.setVisibility(View.VISIBLE);
                    // 暂停状态
                    holder.playStateIcon.setImageResource(R.drawable.ic_store_pause);
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    // State 5 makes the next click resume the task through
                    // DownloadManager.resumeDownload.
                    holder.state = 5;
                    holder.progressPie.setVisibility(View.GONE);
                    break;
                default:
                    // 其他状态按已下载处理
                    holder.progressPie.setVisibility(View.GONE);
                    holder.state = 3;
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.playStateIcon.setVisibility(View.VISIBLE);
                    if (pickMode == 0) {
                        holder.playStateIcon.setImageResource(R.drawable.ic_store_finish);
                    } else {
                        holder.playStateIcon.setImageResource(R.drawable.ic_store_add);
                    }
                    break;
            }

            // Click handlers read the material from the holder, so it must be refreshed on every
            // bind of a recycled row.
            holder.material = item;
            // Only state 3 hides the loading text; every other state, including 2, shows it.
            if (holder.state == 3) {
                holder.loadingText.setVisibility(View.GONE);
            } else {
                holder.loadingText.setVisibility(View.VISIBLE);
            }
            holder.soundIcon.setVisibility(View.VISIBLE);
            holder.soundPlayIcon.setVisibility(View.GONE);
            // These three views carry the holder itself, because their click handlers cast the tag
            // back to ViewHolder.
            holder.itemFrame.setTag(holder);
            holder.playLayout.setTag(holder);
            holder.downloadButton.setTag(holder);
            // The other views get tags unique to the material id, for example "seekbar42" for id
            // 42, so View.findViewWithTag can locate a given material's views among the list's
            // rows.
            holder.soundIcon.setTag("sound_icon" + item.getId());
            holder.soundPlayIcon.setTag("sound_play_icon" + item.getId());
            holder.playStateIcon.setTag("play" + item.getId());
            holder.newTag.setTag("new_material" + item.getId());
            holder.progressPie.setTag("process" + item.getId());
            holder.seekBar.setTag("seekbar" + item.getId());
            holder.loadingText.setTag("tv_loading" + item.getId());
            holder.startText.setTag("tv_start" + item.getId());
            holder.endText.setTag("tv_end" + item.getId());
            holder.tagText.setTag("tv_tag_group" + item.getId());
            holder.timeLayout.setTag("rl_time" + item.getId());
            rowView.setTag(holder);
        }

        //下载状态按钮
        holder.playStateIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pickMode == 0) {
                    return;
                }
                // The icon stays disabled while playback is stopped and the listener runs, and is
                // enabled again once the listener returns.
                v.setEnabled(false);
                //停止播放音乐
                Intent mIntent = new Intent();
                mIntent.setClass(context, PlayService.class);
                mIntent.setAction("com.obsavel.videoeditor.ACTION_MEDIA_STOP_SERVICE");
                context.startService(mIntent);

                if (listener != null) {
                    listener.onPlayRequested(MaterialMusicAdapter.this, item);
                }
                v.setEnabled(true);
            }
        });

        //正在播放页面
        holder.playLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewHolder holder1 = (ViewHolder) v.getTag();

                if (TextUtils.isEmpty(tag)) {
                    WindowHelper.reportEventWithValue(context, "MUSIC_CATEGORY_LISTEN", category);
                } else {
                    WindowHelper.reportEventWithValue(context, "MUSIC_TAG_LISTEN", tag);
                }

                Intent mIntent = new Intent();
                mIntent.setClass(context, PlayService.class);
                // Only state 3 plays the local file from getMusicPath with the flag false; every
                // other state passes getMaterial_pic with the flag true.
                if (holder1.state == 3) {
                    mIntent.putExtra("musicInfoBean", new MusicInfoBean(item.getId(), false, item.getMusicPath(), 0, 0, 0));
                } else {
                    mIntent.putExtra("musicInfoBean", new MusicInfoBean(item.getId(), true, item.getMaterial_pic(), 0, 0, 0));
                }
                mIntent.setAction("com.obsavel.videoeditor.ACTION_MEDIA_MUSIC_PLAY");
                context.startService(mIntent);
                // Any visible badge, not only the new one, triggers clearing the stored new flag.
                // Setting is_new to 0 keeps the new badge from coming back on the next bind.
                if (holder1.newTag.getVisibility() == View.VISIBLE) {
                    holder1.newTag.setVisibility(View.GONE);
                    favoriteStore.clearNewFlag(item);
                    item.setIs_new(0);
                }
                // The sound-play icon's drawable must be an AnimationDrawable, or this cast throws
                // on every tap.
                AnimationDrawable animationDrawable = (AnimationDrawable) holder1.soundPlayIcon.getDrawable();
                if (holder1.tagText.getVisibility() == View.VISIBLE) {
                    holder1.tagText.setVisibility(View.GONE);
                    holder1.timeLayout.setVisibility(View.VISIBLE);
                    holder1.soundIcon.setVisibility(View.GONE);
                    holder1.soundPlayIcon.setVisibility(View.VISIBLE);
                    animationDrawable.start();
                } else {
                    holder1.timeLayout.setVisibility(View.GONE);
                    holder1.seekBar.setProgress(0);
                    holder1.tagText.setVisibility(View.VISIBLE);
                    holder1.soundIcon.setVisibility(View.VISIBLE);
                    holder1.soundPlayIcon.setVisibility(View.GONE);
                    animationDrawable.stop();
                    // Restores the badge with the same priority as getView, without setting its
                    // image again. Because is_new was cleared on first play, a hot-and-new item
                    // shows the hot badge again, while a new-only item stays without a badge.
                    if(VipGate.hasFeature(VipGate.getVCode(0), 8) && item.getIs_pro()==1){
                        holder1.newTag.setVisibility(View.VISIBLE);
                    }else if (item.getIs_free() ==1) {
                        holder1.newTag.setVisibility(View.VISIBLE);
                    }else if (item.getIs_hot() == 1) {
                        holder1.newTag.setVisibility(View.VISIBLE);
                    } else if (item.getIs_new() == 1) {
                        holder1.newTag.setVisibility(View.VISIBLE);
                    } else {
                        holder1.newTag.setVisibility(View.GONE);
                    }
                }
            }
        });

        // item点击
        holder.itemFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                ViewHolder holder1 = (ViewHolder) v.getTag();
                if (TextUtils.isEmpty(tag)) {
                    WindowHelper.reportEventWithValue(context, "MUSIC_CATEGORY_LISTEN", category);
                } else {
                    WindowHelper.reportEventWithValue(context, "MUSIC_TAG_LISTEN", tag);
                }

                Intent mIntent = new Intent();
                mIntent.setClass(context, PlayService.class);
                if (holder1.state == 3) {
                    mIntent.putExtra("musicInfoBean", new MusicInfoBean(item.getId(), false, item.getMusicPath(), 0, 0, 0));
                } else {
                    mIntent.putExtra("musicInfoBean", new MusicInfoBean(item.getId(), true, item.getMaterial_pic(), 0, 0, 0));
                }
                mIntent.setAction("com.obsavel.videoeditor.ACTION_MEDIA_MUSIC_PLAY");
                mIntent.putExtra("isItemClick", true);
                context.startService(mIntent);

                if (holder1.newTag.getVisibility() == View.VISIBLE) {
                    holder1.newTag.setVisibility(View.GONE);
                    favoriteStore.clearNewFlag(item);
                    item.setIs_new(0);
                }

                AnimationDrawable animationDrawable = (AnimationDrawable) holder1.soundPlayIcon.getDrawable();
                if (holder1.tagText.getVisibility() == View.VISIBLE) {
                    holder1.tagText.setVisibility(View.GONE);
                    holder1.timeLayout.setVisibility(View.VISIBLE);
                    holder1.soundIcon.setVisibility(View.GONE);
                    holder1.soundPlayIcon.setVisibility(View.VISIBLE);
                    animationDrawable.start();
                }
            }
        });

        // 拖动进度条调整播放位置
        holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Only the release of a drag sends a seek, so intermediate positions produce no
            // intents. The bar's progress goes in as the fourth MusicInfoBean argument, always
            // with material_pic and the flag true, even for downloaded rows.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                //跳转到当前进度
                Intent mIntent = new Intent();
                mIntent.putExtra("musicInfoBean", new MusicInfoBean(item.getId(), true, item.getMaterial_pic(), progress, 0, 0));
                mIntent.setClass(context, PlayService.class);
                mIntent.setAction("com.obsavel.videoeditor.ACTION_MEDIA_MUSIC_SEEK");
                context.startService(mIntent);
            }
        });
        return rowView;
    }

    /**
     * A null list is ignored. In the null-materials branch the given list becomes the adapter's
     * list itself, so later changes to it show up here. Otherwise the items are appended, and the
     * view is notified in both cases.
     */
    public void addMaterials(ArrayList<Material> list) {
        if (list == null) {
            return;
        }
        if (materials == null) {
            materials = list;
            notifyDataSetChanged();
        } else {
            materials.addAll(list);
            com.obsavel.videoeditor.tool.Logger.error("MaterialMusicAdapter", "setList() materialLst.size()" + materials.size());
            notifyDataSetChanged();
        }
    }

    /**
     * Does not call notifyDataSetChanged; the caller must notify, or the ListView is left holding
     * a count that no longer matches the adapter.
     */
    public void clearList() {
        materials.clear();
    }

    /**
     * Per-row view cache stored in the row's tag. state uses these codes: 0 not downloaded, 1
     * downloading, 2 and 3 downloaded, 4 update available, 5 paused.
     */
    public class ViewHolder {
        public Button downloadButton;
        public ImageView playStateIcon;
        public ImageView soundIcon, soundPlayIcon, newTag;
        public TextView nameText, tagText, startText, loadingText, endText;
        public RelativeLayout timeLayout, playLayout, adLayout;
        public FrameLayout itemFrame;
        public ProgressPieView progressPie;
        public Material material;
        public SeekBar seekBar;
        public MediaView adCover;
        public TextView adName;
        public TextView adBody;
        public Button adAction;
        public TextView fbInstallText;
        public LinearLayout adChoices;

        // 下载状态
        public int state = 0;
    }

    /**
     * Null or empty input is ignored. With isRefresh false the items are added without notifying,
     * so the caller must call notifyDataSetChanged before the ListView next reads the adapter.
     */
    public void appendList(ArrayList<Material> materials, boolean isRefresh) {
        if (materials == null || materials.size() <= 0)
            return;

        this.materials.addAll(materials);
        if (isRefresh) {
            this.notifyDataSetChanged();
        }
    }

    /**
     * Fills an ad row from the first source that reports a loaded ad: the Facebook manager, then
     * the AdMob provider. If neither source has one, or the manager returns no ad, the row is
     * hidden. Each shown ad logs AD_MATERIAL_SHOW_SUCCESS with its unit id.
     */
    public void bindAdView(RelativeLayout rlAd, MediaView adCover, TextView tvAdName, TextView tvAdPaper, LinearLayout adChoices, TextView fbInstallText, Button adAction) {
        rlAd.setVisibility(android.view.View.VISIBLE);
        // The white background is reset first, so only rows that actually get a Facebook ad take
        // the Facebook background color.
        rlAd.setBackgroundResource(R.color.white);
        if (AdManager.Companion.getInstance().isAdLoaded()) {
            FacebookNativeAdManager nativeAdManage = AdManager.Companion.getInstance();
            // Fetched once and kept in the field; later ad rows skip the fetch and show the same
            // ad.
            if (nativeAd == null) {
                nativeAd = nativeAdManage.getNativeAd();
            }

            if (nativeAd != null) {
                String adUnitId = nativeAdManage.getAdUnitId();
                AnalyticsTracker.forContext(context).logAction("AD_MATERIAL_SHOW_SUCCESS",adUnitId);

                fbInstallText.setVisibility(View.VISIBLE);
                adAction.setVisibility(View.GONE);
                rlAd.setBackgroundResource(R.color.color_facebook_ad_bg);

                tvAdName.setText(AdUtil.showAdNametitle(context,nativeAd.getAdvertiserName(), "facebook",nativeAdManage.getAdName()));
                nativeAd.getAdCoverImage();
                nativeAd.downloadMedia();
                tvAdPaper.setText(nativeAd.getAdBodyText());
                fbInstallText.setText(nativeAd.getAdCallToAction());

                adChoices.setVisibility(View.VISIBLE);
                // Old AdChoices views are removed before adding a new one, so a recycled row does
                // not stack them.
                adChoices.removeAllViews();
                AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
                adChoices.addView(adChoicesView);

                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(adChoices);
                clickableViews.add(rlAd);
                // Makes the whole ad layout and the AdChoices area clickable for the ad, with
                // adCover as the media view.
                nativeAd.registerViewForInteraction(rlAd, adCover, clickableViews);
            } else {
                rlAd.setVisibility(View.GONE);
            }
        } else if (AdProvider.Companion.getInstance().isAdLoaded()) {
            NativeAdManager nativeAdManage = AdProvider.Companion.getInstance();
            com.google.android.gms.ads.nativead.NativeAd admobAd = nativeAdManage.getNativeAd();
            if (admobAd != null) {
                String adUnitId = nativeAdManage.getAdUnitId();
                AnalyticsTracker.forContext(context).logAction("AD_MATERIAL_SHOW_SUCCESS",adUnitId);
                // AdMob ads are bound by NativeAdHelper, which receives the layout, ad, unit id
                // and ad name.
                NativeAdHelper.bindMusicAdView(rlAd, admobAd, adUnitId, nativeAdManage.getAdName());
            }else{
                rlAd.setVisibility(View.GONE);
            }
        } else {
            rlAd.setVisibility(View.GONE);
        }
    }

    /**
     * Handles only the download button; other views handled here are ignored. It applies the pro
     * purchase gate, clears the badge, then resumes a state-6 task if one exists; otherwise it
     * acts on holder.state: 0 starts, 4 updates, 1 pauses, 5 resumes and 2 reports an event.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_download_material_item) {
            clickedHolder = (ViewHolder) v.getTag();
            // The worker threads capture this local copy, because a later click can overwrite the
            // clickedHolder field before their message is handled.
            final ViewHolder clicked = clickedHolder;
            if (!ActivityUtils.isVip(context)) {
                // 如果该VIP音乐需要付费购买
                if (clickedHolder.material.getIs_pro() == 1 && (clickedHolder.state == 0 || clickedHolder.state == 4)) {
                    Boolean flag = VipGate.hasFeature(VipGate.getVCode(0), 8);
                    if (flag) {
                        int material_id = clickedHolder.material.getId();
                        int stored_material_id = AppPrefs.getPreferenceIntOrDefault(context, "material_id", 0);
                        if (stored_material_id != material_id) {
                            WindowHelper.reportEvent(context, "DOWNLOAD_THEME_CLICK_BUY_PRO");
                            WindowHelper.reportEventWithValue(context, "SUB_PAGE_MATERIAL_CLICK", "MUSIC");
                            ProMaterialStore.showPurchase(context, "pro_materials", material_id);
                            return;
                        } else {
                            AppPrefs.savePreferenceInt(context, "material_id", 0);
                        }
                    }
                }
            }

            if (UserInfoPrefs.isShareSuccess(context) && clickedHolder.material.getIs_pro() == 1) {
                WindowHelper.reportEvent(context, "SHARE_SUCCESS_MAIN_AND_DOWNLOAD_PRO_MATERIAL");
            }

            // Same badge clearing as the play taps, done before any download branch so it happens
            // even when the click leads nowhere.
            if (clickedHolder.newTag.getVisibility() == View.VISIBLE) {
                clickedHolder.newTag.setVisibility(View.GONE);
                favoriteStore.clearNewFlag(clickedHolder.material);
                clickedHolder.material.setIs_new(0);
            }

            // Creates the shared table on first use so the lookups below never hit a null table.
            if (VideoEditorApplication.getInstance().siteInfoTable == null) {
                VideoEditorApplication.getInstance().siteInfoTable = new Hashtable<String, SiteInfoBean>();
            }

            if (VideoEditorApplication.getInstance().siteInfoTable.get("" + clickedHolder.material.getId()) != null) {
                Logger.error("MaterialMusicAdapter", "VideoEditorApplication.getInstance().taskList.get(holder1.item.getId()).state" + VideoEditorApplication.getInstance().siteInfoTable.get("" + clickedHolder.material.getId()).state);
            }

            // A task in state 6 is resumed regardless of the holder's state, except on a row that
            // is already downloaded (state 3). The progress map is set to 1 first, so any rebind
            // draws the pie while the task runs.
            if (VideoEditorApplication.getInstance().siteInfoTable.get("" + clickedHolder.material.getId()) != null
                    && VideoEditorApplication.getInstance().siteInfoTable.get("" + clickedHolder.material.getId()).state == 6 && clickedHolder.state != 3) {
                Logger.error("MaterialMusicAdapter", "holder1.item.getId()" + clickedHolder.material.getId());
                Logger.error("MaterialMusicAdapter", "holder1.state" + clickedHolder.state);
                Logger.error("MaterialMusicAdapter", "state == 6");
                if (NetworkUtil.isNetworkConnected(context)) {
                    SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().siteInfoTable.get("" + clickedHolder.material.getId());
                    VideoEditorApplication.getInstance().getDownloadProgressMap().put(siteInfoBean.materialID, 1);
                    DownloadManager.resumeDownload(siteInfoBean, context);
                    clickedHolder.state = 1;
                    clickedHolder.playStateIcon.setVisibility(View.GONE);
                    clickedHolder.progressPie.setVisibility(View.VISIBLE);
                    clickedHolder.progressPie.setProgress(siteInfoBean.getProgressText());
                } else {
                    ToastUtil.showResTextWithGravity(R.string.network_connect_error, -1, Toast.LENGTH_SHORT);
                }
            } else if (clickedHolder.state == 0) {
                if (NetworkUtil.isNetworkConnected(context)) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                // 开始下载
                                Message msg = Message.obtain();
                                msg.what = 1;
                                int oldVerCode = 0;
                                msg.obj = clicked;
                                Bundle data = new Bundle();
                                data.putInt("oldVerCode", oldVerCode);
                                msg.setData(data);
                                downloadHandler.sendMessage(msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } else {
                    ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                }
            } else if (clickedHolder.state == 4) {
                if (NetworkUtil.isNetworkConnected(context)) {

                    Logger.error("MaterialMusicAdapter", "holder1.item.getId()" + clickedHolder.material.getId());

                    // The previously saved SiteInfoBean provides the version being replaced;
                    // without one, oldVerCode stays 0.
                    final SiteInfoBean oldSiteBean = VideoEditorApplication.getInstance()
                            .projectManager.siteInfoDao.getSiteInfoByMaterialId(clickedHolder.material.getId());
                    int oldVerCode = 0;
                    if (oldSiteBean != null) {
                        oldVerCode = oldSiteBean.materialVerCode;
                    }
                    final int verCode = oldVerCode;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // 开始下载
                                Message msg = Message.obtain();
                                msg.what = 1;
                                Bundle data = new Bundle();
                                data.putInt("oldVerCode", verCode);
                                msg.obj = clicked;
                                msg.setData(data);
                                downloadHandler.sendMessage(msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } else {
                    ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                }
            } else if (clickedHolder.state == 1) {
                Logger.error("MaterialMusicAdapter", "设置holder1.state = 5");
                Logger.error("MaterialMusicAdapter", "holder1.item.getId()" + clickedHolder.material.getId());
                clickedHolder.state = 5;
                clickedHolder.progressPie.setVisibility(View.GONE);
                clickedHolder.playStateIcon.setVisibility(View.VISIBLE);
                clickedHolder.playStateIcon.setImageResource(R.drawable.ic_store_pause);
                SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().siteInfoTable.get("" + clickedHolder.material.getId());
                Logger.error("MaterialMusicAdapter", "siteInfoBean" + siteInfoBean);
                if (siteInfoBean != null) {
                    Logger.error("MaterialMusicAdapter", "siteInfoBean.materialID " + siteInfoBean.materialID);
                    Logger.error("MaterialMusicAdapter", "siteInfoBean.state " + siteInfoBean.state);
                }
                VideoEditorApplication.getInstance().projectManager.pauseDownload(siteInfoBean);
                VideoEditorApplication.getInstance().getDownloadProgressMap().put("" + clickedHolder.material.getId(), 5);

            } else if (clickedHolder.state == 5) {
                // Resumes only when siteInfoTable still holds the task; without an entry the click
                // changes nothing. With no network connection a toast is shown instead.
                if (NetworkUtil.isNetworkConnected(context)) {
                    //继续下载
                    SiteInfoBean siteInfoBean = null;
                    if (VideoEditorApplication.getInstance().getSiteInfoTable().get("" + clickedHolder.material.getId()) != null) {
                        clickedHolder.state = 1;
                        siteInfoBean = VideoEditorApplication.getInstance().siteInfoTable.get("" + clickedHolder.material.getId());
                        clickedHolder.playStateIcon.setVisibility(View.GONE);
                        clickedHolder.progressPie.setVisibility(View.VISIBLE);
                        clickedHolder.progressPie.setProgress(siteInfoBean.getProgressText());
                        VideoEditorApplication.getInstance().getDownloadProgressMap().put("" + clickedHolder.material.getId(), 1);
                        DownloadManager.resumeDownload(siteInfoBean, context);

                    }
                } else {
                    ToastUtil.showResTextWithGravity(R.string.network_connect_error, -1, Toast.LENGTH_SHORT);

                }

            } else if (clickedHolder.state == 2) {
                //如果下载列表中有这个主题，并且下载状态是完成状态
                clickedHolder.state = 2;
                WindowHelper.reportEvent(context, "DOWNLOAD_AUDIO_SUCCESS");
            }
        }
    }
}
