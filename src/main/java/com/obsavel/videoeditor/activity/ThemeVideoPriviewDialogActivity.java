/*
 * Shows a dialog-styled preview of one downloadable material: it plays the material's preview
 * video, lets the user send a rating, and drives the material's download through a single button
 * whose action follows downloadState. onCreate reads the Material from the intent, registers the
 * activity as the application's global download listener, and init() rebuilds the button from the
 * app-wide progress map. onClick starts a download by posting message 1 to the handler, which
 * calls startDownload and so DownloadManager; the download callbacks keep only events for this
 * material's id and post messages 4, 5 or 6 back to the handler, which updates the button and bar.
 * Download state is shared with the rest of the app through the progress map and site-info table,
 * both keyed by the material id as a string.
 */
package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dravelor.recorder.editor.R;
import com.obsavel.VsCommunity.Api.VSCommunityUtils;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.control.ApiClient;
import com.obsavel.videoeditor.control.AppStartConfigFetcher;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.tool.DensityUtil;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ProgressWheel;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.view.TextureVideoView;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.io.File;

import app.util.DialogUtils;
import app.util.NetworkUtil;
import app.util.ThemeUpdateDialog;
import app.prefs2.UserInfoPrefs;
import app.permission.VipGate;
import app.audiomix.FileManager;
import app.download.DownloadListener2;
import app.download.DownloadManager;
import billing.ProMaterialStore;
import vip.ActivityUtils;

import org.json.JSONObject;
import org.melvetor.danmaku.helper.SystemUtility;

import com.obsavel.videoeditor.tool.AppPrefs;
import android.widget.Toast;

/**
 * Acts as its own click listener for the download button and as the DownloadListener2 that
 * DownloadManager reports progress, success and failure to.
 */
public class ThemeVideoPriviewDialogActivity extends BaseActivity implements android.view.View.OnClickListener, DownloadListener2 {

    /**
     * Local download state that picks what the button does: 0 or 4 start a download, 1 pauses, 5
     * resumes, 3 applies the material and closes, 2 does nothing; init() sets it from the shared
     * progress map and the handler and onClick move it on.
     */
    private int downloadState = 0;
    private ProgressBar progressBar;
    private Button downloadButton;
    /**
     * Holds this activity itself, set in onCreate, and used wherever a Context is needed for
     * prefs, dialogs, purchase and network checks.
     */
    private Context context;
    private Material material;
    private TextView nameText;
    private TextureVideoView videoView;
    private ImageButton closeButton;
    private ImageView playIcon;
    private ProgressWheel progressWheel;
    private TextView rateImproveView; //评分

    private View emptyView;
    /**
     * Intent extra "is_show_add_icon"; when it is 0 a downloaded type-10 material shows the share
     * label, and when non-zero applying a type-10 material returns result code 10 with its id.
     */
    public int showAddIcon = 0;
    /**
     * Created with no Looper argument while the activity is built, so it is bound to the main
     * thread; every UI change caused by a download callback goes through here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Logger.debug("ThemeVideoPriviewDialogActivity", "msg.getData().getIntoldVerCode" + msg.getData().getInt("oldVerCode", 0));
                    Logger.debug("ThemeVideoPriviewDialogActivity", "state" + downloadState);

                    // Message 1 comes from onClick and carries the old version code; the button
                    // switches to the downloading look only when startDownload reports the
                    // download was accepted, otherwise state and UI stay as they were.
                    if (startDownload(material, downloadState, msg.getData().getInt("oldVerCode", 0))) {
                        downloadState = 1;
                        progressBar.setMax(100);
                        downloadButton.setVisibility(View.VISIBLE);
                        downloadButton.setBackgroundResource(R.drawable.btn_downloading_material);
                        downloadButton.setText(getResources().getString(R.string.material_downlaoding_state));
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(0);
                    }
                    break;
                case 4:
                    // Message 4 is posted on a successful download of this material and moves to
                    // state 3, so the next click applies the material instead of downloading
                    // again.
                    progressBar.setVisibility(View.GONE);
                    downloadState = 3;
                    downloadButton.setVisibility(View.VISIBLE);
                    downloadButton.setText(getResources().getString(R.string.material_apply));
                    if (material.getMaterial_type() == 10 && showAddIcon == 0) {
                        downloadButton.setText(getResources().getString(R.string.share_result));
                    }

                    downloadButton.setBackgroundResource(R.drawable.btn_apply_material);
                    progressBar.setVisibility(View.GONE);
                    break;
                case 5:
                    // Progress messages are dropped while the user has paused (state 5), so the
                    // hidden bar is not updated between the pause click and the download actually
                    // stopping.
                    if (downloadState == 5) {
                        return;
                    }
                    int process = msg.getData().getInt("process");
                    // Clamps the value so the bar never goes past its maximum of 100; for example
                    // a computed 103 is shown as 100.
                    if (process > 100) {
                        process = 100;
                    }
                    progressBar.setMax(100);
                    progressBar.setProgress(process);
                    break;
                case 6:
                    // Message 6 follows a failed download and shows the pause label with the
                    // download background and a hidden bar; downloadState itself is not changed
                    // here.
                    downloadButton.setText(getResources().getString(R.string.material_pause_state));
                    downloadButton.setBackgroundResource(R.drawable.btn_download_material);
                    progressBar.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Builds a SiteInfoBean describing the download (URL, save folder, the material's metadata and
     * serialized item list) and hands it to DownloadManager with this activity as listener;
     * returns true only when the second element of the returned array equals "0", false for a null
     * material or a blank item list.
     */
    private boolean startDownload(Material material, int state, int verCode) {
        if (material == null) {
            return false;
        }
        String down_url;
        // 主题素材：本地没有对应音乐时下载带音乐的压缩包
        if (this.material.getMaterial_type() == 5 || this.material.getMaterial_type() == 14) {
            // For types 5 and 14 the zip with music is chosen when the material names a music id
            // and no stored record for that music exists or its record has an empty music path;
            // with a music id of 0 or less the plain zip URL is used.
            Boolean isDownAudio = false;
            if (material.music_id > 0) {
                SiteInfoBean mSiteInfoBean = VideoEditorApplication.getInstance().getProjectManager().siteInfoDao.getSiteInfoByMaterialId(material.music_id);
                if (mSiteInfoBean != null) {
                    String musicPath = mSiteInfoBean.getMusicPath();
                    if (TextUtils.isEmpty(musicPath)) {
                        // A record with no music path is removed before downloading, so the music
                        // package fetched next can store a fresh record under the same music id.
                        VideoEditorApplication.getInstance().getProjectManager().siteInfoDao.deleteMaterial(material.music_id);
                        isDownAudio = true;
                    }
                } else {  // 没有音乐记录时下载带音乐的包
                    isDownAudio = true;
                }
            }
            if (isDownAudio) {
                down_url = material.getDown_zip_music_url();
            } else {
                down_url = material.getDown_zip_url();
            }
        } else {
            down_url = material.getDown_zip_url();
        }
        String savepath;
        // The save folder is picked by material type: one path for types 5 and 14, another for
        // type 10, and a general one for every other type.
        if (material.getMaterial_type() == 5 || material.getMaterial_type() == 14) {
            savepath = FileManager.getThemeSavePath();
        } else if (material.getMaterial_type() == 10) {
            savepath = FileManager.getMaterialType10SavePath();
        } else {
            savepath = FileManager.getMaterialSavePath();
        }

        int materialID = material.getId();
        String materialIDStr = materialID + "";
        String materialName = material.getMaterial_name();
        String materialIcon = material.getMaterial_icon();
        int materialTag = material.getId();
        int materialType = material.getMaterial_type();
        int materialVerNameNum = material.getVer_code();
        int materialSize = material.getFile_size();
        double materialPrice = material.getPrice();
        String materialPaper = material.getMaterial_paper();
        String materialIntroduce = material.getMaterial_detail();
        String materialTime = material.getPub_time();
        int isNew = material.getIs_new();
        String materialColor = material.getMaterial_pic();
        int materialsort = material.getMaterial_sort();
        String music_timeStamp = material.getMusic_timeStamp();
        Gson gson2 = new Gson();
        // The item list is sent to the download record as a JSON string; if it serializes to blank
        // text the download is aborted with a toast and false is returned, so no download starts.
        String itemList = gson2.toJson(material.getItemlist());
        Logger.debug("ThemeVideoPriviewDialogActivity", "itemList为" + itemList);
        if (itemList == null || itemList.trim().length() <= 0) {
            ToastUtil.showResTextWithGravity(R.string.download_fail_try_again, -1, Toast.LENGTH_SHORT);
            return false;
        }

        // verCode is the version code already stored for this material (0 if none), while
        // materialVerNameNum is the new version; when the caller passes state 4 the last argument
        // is "supdate", otherwise it is empty.
        String[] listResult = DownloadManager.startDownload(
                new SiteInfoBean(
                        0,
                        "",
                        down_url,
                        savepath,
                        materialIDStr,
                        0,
                        materialName,
                        materialIcon,
                        materialTag + "",
                        material.getMusic_id(),
                        materialType,
                        verCode,
                        materialVerNameNum,
                        materialPrice,
                        materialPaper,
                        "",
                        materialIntroduce,
                        materialTime,
                        isNew,
                        materialColor,
                        materialsort,
                        music_timeStamp,
                        itemList,
                        materialSize,
                        state,
                        "",
                        "",
                        1,
                        null, null, null, state == 4 ? "supdate" : ""
                ),
                this);
        // Compares "0" first so a null second element just gives false; any other value leaves the
        // UI in its current state.
        if (listResult[1] != null && "0".equals(listResult[1])) {
            return true;
        }
        return false;
    }


    /**
     * 初始化窗体内容
     */
    private void initViews() {
        // Binds the views used by the rest of the activity and must run before init(), which
        // writes to the button and progress bar found here; the name text is set from the
        // material, so material must already be read from the intent.
        downloadButton = (Button) findViewById(R.id.btn_emoji_download_materail_detail);
        downloadButton.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.pb_download_material_materail_detail);
        closeButton = (ImageButton) findViewById(R.id.ib_close_shuffle_page);
        videoView = (TextureVideoView) findViewById(R.id.video_view);
        playIcon = (ImageView) findViewById(R.id.videopreicon);
        progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        nameText = (TextView) findViewById(R.id.tv_name);
        nameText.setText(material.getMaterial_name());
        rateImproveView = (TextView) findViewById(R.id.tv_rating_rate_improve);
        if (material.getMaterial_type() == 10) { // 类型 10 的素材不显示评分
            rateImproveView.setVisibility(View.GONE);
        }
    }


    /**
     * 主题评分上报
     * <p/>
     * rate:1(比较差)、3(中规中矩)、5(很不错)
     */
    private void reportRating(final int materialId, final int rate) {
        // Sends the rating off the main thread; an analytics event is recorded before the request
        // and another on success or failure, and any exception is only printed so a failed report
        // never reaches the UI.
        new Thread() {
            @Override
            public void run() {
                try {
                    WindowHelper.reportEvent(VideoEditorApplication.getInstance(),
                            "MATERIAL_THEME_RATING_REPORT_ONCLICK");    //评分请求
                    String params = null;
                    try {
                        JSONObject json = new JSONObject();
                        json.put("appVersion", VideoEditorApplication.versionName);
                        json.put("appVerCode", VideoEditorApplication.versionCode);
                        json.put("lang", VideoEditorApplication.locale);
                        json.put("requestId", VSCommunityUtils.getRequestID());
                        json.put("materialId", materialId);
                        json.put("rating", rate);
                        params = json.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The request body holds app version, version code, locale, a request id, the
                    // material id and the rating value passed in.
                    ApiClient.sendRequest("/themeClient/themeRatingReport.htm",
                            params, new AppStartConfigFetcher.RequestCallback() {
                                @Override
                                public void onSuccess(Object result) {
                                    Logger.info("ThemeVideoPriviewDialogActivity", "reqReportThemeRating=" + result);
                                    WindowHelper.reportEvent(VideoEditorApplication.getInstance(),
                                            "MATERIAL_THEME_RATING_REPORT_OK");     //评分成功

                                }

                                @Override
                                public void onFailed(String errMsg) {
                                    Logger.info("ThemeVideoPriviewDialogActivity", "reqReportThemeRating=" + errMsg);
                                    WindowHelper.reportEvent(VideoEditorApplication.getInstance(),
                                            "MATERIAL_THEME_RATING_REPORT_ERROR");  //评分失败
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 显示评分弹框
     */
    private void showRatingDialog() {
        // Returns silently without a material; otherwise the preview is paused first so the dialog
        // is not shown over running video.
        if (material == null) {
            return;
        }
        Logger.info("11111", "videofm showThemeRatingDialog()暂停");
        // Leaves the player in the same paused look as a tap on the video: play icon visible,
        // loading wheel hidden.
        videoView.pause();
        playIcon.setVisibility(View.VISIBLE);
        progressWheel.setVisibility(View.GONE);
        DialogUtils.showSingleOptionDialog(this, getString(R.string.theme_store_rating_title_rate), null,
                new String[]{getString(R.string.theme_store_rating_choose_very),
                        getString(R.string.theme_store_rating_choose_normal),
                        getString(R.string.theme_store_rating_choose_poor)}, 0, null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The clicked option's tag holds a view id as text; the three options
                        // listed top to bottom map to ratings 5, 3 and 1.
                        int viewId = Integer.valueOf(v.getTag().toString());
                        switch (viewId) {
                            case R.id.rb_0:    //很不错
                                reportRating(material.getId(), 5);
                                break;
                            case R.id.rb_1:    //中规中矩
                                reportRating(material.getId(), 3);
                                break;
                            case R.id.rb_2:    //比较差
                                reportRating(material.getId(), 1);
                                break;
                        }
                    }
                }, false);
    }


    /**
     * 根据下载状态初始化按钮和进度条
     */
    private void init() {
        // Rebuilds the button and bar from the app-wide progress map value for this material id,
        // treating a missing entry as 0; values 0 to 5 each get their own look, and any other
        // value is treated like a finished download (state 3).
        downloadState = 0;
        int i;
        // The map is keyed by the id as a string, so id 42 is looked up as "42".
        if (VideoEditorApplication.getInstance().getDownloadProgressMap().get("" + material.getId()) != null) {
            i = VideoEditorApplication.getInstance().getDownloadProgressMap().get("" + material.getId());
            Logger.debug("ThemeVideoPriviewDialogActivity", "not null" + "   getMaterial_name" + material.getMaterial_name() + ";   material_id" + material.getId()
                    + ";  i" + i);
        } else {
            Logger.debug("ThemeVideoPriviewDialogActivity", "null" + "   getMaterial_name" + material.getMaterial_name() + ";   material_id" + material.getId()
                    + ";  i" + 0);
            i = 0;
        }
        if (i == 0) {
            downloadState = 0;
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setText(getResources().getString(R.string.material_downlaod_state));
            progressBar.setVisibility(View.GONE);
        } else if (i == 1) {
            // Progress value 1 with a site-info entry in state 6 shows the plain download label
            // but leaves downloadState at 0; a click then goes through onClick's state-6 branch,
            // which resumes the existing task.
            if (VideoEditorApplication.getInstance().getSiteInfoTable().get("" + material.getId()) != null
                    && VideoEditorApplication.getInstance().getSiteInfoTable().get("" + material.getId()).state == 6) {
                Logger.debug("ThemeVideoPriviewDialogActivity", "taskList state=6");
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setText(getResources().getString(R.string.material_downlaod_state));
                downloadButton.setBackgroundResource(R.drawable.btn_download_material);
                progressBar.setVisibility(View.GONE);
            } else {
                downloadState = 1;
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setBackgroundResource(R.drawable.btn_downloading_material);
                downloadButton.setText(getResources().getString(R.string.material_downlaoding_state));
                progressBar.setVisibility(View.VISIBLE);
                SiteInfoBean siteInfo = VideoEditorApplication.getInstance().getSiteInfoTable().get("" + material.getId());
                // Without a site-info entry or with a file size of 0 the bar starts at 0, which
                // also keeps the division below from dividing by zero.
                if (siteInfo == null || siteInfo.fileSize == 0) {
                    progressBar.setMax(100);
                    progressBar.setProgress(0);
                } else {
                    // The length of the partial file on disk, when it exists, takes the place of
                    // the length recorded in the bean.
                    long downloadedLength = siteInfo.downloadLength;
                    File downloadFile = new File(siteInfo.sFilePath + File.separator + siteInfo.sFileName);
                    if (downloadFile.exists()) {
                        downloadedLength = downloadFile.length();
                    }
                    progressBar.setMax(100);
                    // Rounds down to one decimal of percent and then drops the decimal: 3456 of
                    // 10000 bytes gives 0.3456 × 1000 = 345.6, floored to 345, divided by 10 to
                    // 34.5, and cast to 34.
                    progressBar.setProgress((int) (Math
                            .floor((float) downloadedLength / siteInfo.fileSize * 1000) / 10));
                }
            }
        } else if (i == 5) {
            downloadState = 5;
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setText(getResources().getString(R.string.material_pause_state));
            downloadButton.setBackgroundResource(R.drawable.btn_download_material);
            progressBar.setVisibility(View.GONE);
        } else if (i == 2) {// 下载完成
            downloadState = 2;
            progressBar.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setText(getResources().getString(R.string.material_apply));
            if (material.getMaterial_type() == 10 && showAddIcon == 0) {
                downloadButton.setText(getResources().getString(R.string.share_result));
            }
            downloadButton.setBackgroundResource(R.drawable.btn_apply_material);
        } else if (i == 3) {// 下载完成
            downloadState = 3;

            progressBar.setVisibility(View.GONE);

            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setText(getResources().getString(R.string.material_apply));
            if (material.getMaterial_type() == 10 && showAddIcon == 0) {
                downloadButton.setText(getResources().getString(R.string.share_result));
            }
            downloadButton.setBackgroundResource(R.drawable.btn_apply_material);
        } else if (i == 4) {// 需要更新
            downloadState = 4;

            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setText(getResources().getString(R.string.material_updtae_state));
            downloadButton.setBackgroundResource(R.drawable.btn_download_material);
            progressBar.setVisibility(View.GONE);
        } else {
            downloadState = 3;

            progressBar.setVisibility(View.GONE);

            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setText(getResources().getString(R.string.material_apply));
            if (material.getMaterial_type() == 10 && showAddIcon == 0) {
                downloadButton.setText(getResources().getString(R.string.share_result));
            }
            downloadButton.setBackgroundResource(R.drawable.btn_apply_material);
        }
    }

    @Override
    public void onDownloadFailed(Exception ex, String response, Object object) {
        // Ignores callbacks with no bean; the id check below means failures of other materials'
        // downloads, which also reach the global listener, do not touch this screen.
        SiteInfoBean tempBean = (SiteInfoBean) object;
        if (tempBean == null) {
            return;
        }
        // The bean stores the material id as text, so it is parsed back to an int before comparing
        // with this material's id.
        if (Integer.parseInt(tempBean.materialID) == (material.getId())) {
            handler.sendEmptyMessage(6);
        }
    }

    @Override
    public void onDownloadSuccess(Object object) {
        SiteInfoBean tempBean = (SiteInfoBean) object;
        if (tempBean == null) {
            return;
        }
        if (Integer.parseInt(tempBean.materialID) == (material.getId())) {
            handler.sendEmptyMessage(4);
        }
    }

    @Override
    public void onDownloadProgress(Object object) {
        SiteInfoBean tempBean = (SiteInfoBean) object;
        if (tempBean == null) {
            return;
        }
        if (Integer.parseInt(tempBean.materialID) == (material.getId())) {
            // Divides the bean's progress by ten before sending it to the handler; for example 735
            // becomes 73, and the handler clamps anything above 100.
            int mProgressData = tempBean.getProgress() / 10;
            Message msg = handler.obtainMessage();
            msg.getData().putInt("process", mProgressData);
            msg.what = 5;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the download button in order: apply and close in state 3, then the pro and
        // version gates, then resuming a task in state 6, and finally starting, pausing or
        // resuming according to downloadState; a click on rl_back just closes the activity.
        int i = v.getId();
        if (i == R.id.btn_emoji_download_materail_detail) {
            int materialID = material.getId();
            int result = downloadState;
            // Applying returns result 8 with the id for types 5 and 14, or result 10 for type 10
            // when showAddIcon is non-zero; other cases finish with no result set here.
            if (result == 3) {
                Intent intent = new Intent();
                if (material.getMaterial_type() == 5 || material.getMaterial_type() == 14) {
                    intent.putExtra("apply_new_theme_id", material.getId());
                    setResult(8, intent);
                }
                if (material.getMaterial_type() == 10 && showAddIcon != 0) {
                    intent.putExtra("apply_new_material_id", material.getId());
                    setResult(10, intent);
                }
                finish();
                return;
            } else if (VipGate.hasFeature(VipGate.getVCode(0), 8) && !ActivityUtils.isVip(context)) {
                if (material.getIs_pro() == 1) {
                    // The matching pref acts as a one-time pass: it is reset to 0 right after it
                    // is used, so the next pro download asks for purchase again.
                    if (AppPrefs.getPreferenceIntOrDefault(context, "material_id", 0) != materialID) {
                        ProMaterialStore.showPurchase(context, "pro_materials", materialID);
                        return;
                    }
                    AppPrefs.savePreferenceInt(context, "material_id", 0);
                }
            }
            boolean materials = UserInfoPrefs.isShareSuccess(context);
            if (materials && material.getIs_pro() == 1) {
                WindowHelper.reportEvent(context, "SHARE_SUCCESS_MAIN_AND_DOWNLOAD_PRO_MATERIAL");
            }
            // Both version names are turned into numbers; when the running app's number is lower
            // than the material's minimum, an update dialog is shown and nothing is downloaded.
            int runCodeNum = SystemUtility.getVersionNameCastNum(VideoEditorApplication.versionName);
            int materialVerNameNum = SystemUtility.getVersionNameCastNum(material.getVer_update_lmt());
            if (runCodeNum < materialVerNameNum) {
                ThemeUpdateDialog.showUpdateDialog(context);
                return;
            } else if (material.getIs_ver_update() == 1 && VipGate.hasFeature(VipGate.getVCode(0), 8)) {
                if (AppPrefs.getPreferenceIntOrDefault(context, "material_id", 0) != materialID) {
                    ProMaterialStore.showPurchase(context, "pro_materials", materialID);
                    return;
                }
                AppPrefs.savePreferenceInt(context, "material_id", 0);
            }
            if (VideoEditorApplication.getInstance().getSiteInfoTable().get("" + material.getId()) != null) {
                Logger.debug("ThemeVideoPriviewDialogActivity", "VideoEditorApplication.getInstance().getTaskList().get(material.getId()).state"
                        + VideoEditorApplication.getInstance().getSiteInfoTable().get("" + material.getId()).state);
            }
            // A site-info entry in state 6 means a task for this material already exists, so it is
            // resumed with the same bean instead of a new download being started; this is skipped
            // once the material is ready to apply.
            if (VideoEditorApplication.getInstance().getSiteInfoTable().get("" + material.getId()) != null
                    && VideoEditorApplication.getInstance().getSiteInfoTable().get("" + material.getId()).state == 6
                    && downloadState != 3) {
                Logger.debug("ThemeVideoPriviewDialogActivity", "material.getId()" + material.getId());
                Logger.debug("ThemeVideoPriviewDialogActivity", "state" + downloadState);
                Logger.debug("ThemeVideoPriviewDialogActivity", "state == 6");
                if (NetworkUtil.isNetworkConnected(this)) {
                    SiteInfoBean streamInfo = VideoEditorApplication.getInstance().getSiteInfoTable().get("" + material.getId());
                    // Marks the material as downloading in the shared map before resuming, so
                    // init() on a reopened preview shows the downloading look.
                    VideoEditorApplication.getInstance().getDownloadProgressMap().put(streamInfo.materialID, 1);
                    DownloadManager.resumeDownload(streamInfo, this);
                    downloadState = 1;
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setMax(100);

                    downloadButton.setVisibility(View.VISIBLE);
                    downloadButton.setVisibility(View.VISIBLE);
                    downloadButton.setBackgroundResource(R.drawable.btn_downloading_material);
                    downloadButton.setText(getResources().getString(R.string.material_downlaoding_state));
                    progressBar.setProgress(streamInfo.getProgress() / 10);
                } else {
                    ToastUtil.showResTextWithGravity(R.string.network_connect_error, -1, Toast.LENGTH_SHORT);
                }
            } else {
                // Only states 0 and 4 start a new download; the network is checked here and the
                // message is posted only while a connection is present.
                if (downloadState == 0 || downloadState == 4) {
                    if (!NetworkUtil.isNetworkConnected(this)) {
                        ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                        return;
                    }
                    // The stored record's version code is passed along as the old version so the
                    // download record keeps it; 0 is used when the material has no stored record.
                    SiteInfoBean streamInfo = VideoEditorApplication.getInstance().getProjectManager().siteInfoDao.getSiteInfoByMaterialId(material.getId());
                    int oldVerCode = 0;
                    if (streamInfo != null) {
                        oldVerCode = streamInfo.materialVerCode;
                    }
                    try {
                        if (NetworkUtil.isNetworkConnected(context)) {
                            // startDownload runs from the handler on the main thread rather than
                            // inline, and the UI changes there only happen if the download is
                            // accepted.
                            Message msg = Message.obtain();
                            msg.what = 1;
                            Bundle bundle = new Bundle();
                            bundle.putInt("oldVerCode", oldVerCode);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        } else {
                            ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (downloadState == 1) {
                    // Pausing sets state 5 and writes 5 to the shared progress map before asking
                    // the project manager to pause, so init() and late progress messages both see
                    // the paused state.
                    Logger.debug("ThemeVideoPriviewDialogActivity", "设置state = 5");
                    Logger.debug("ThemeVideoPriviewDialogActivity", "material.getId()" + material.getId());
                    downloadState = 5;
                    downloadButton.setVisibility(View.VISIBLE);
                    downloadButton.setBackgroundResource(R.drawable.btn_download_material);
                    downloadButton.setText(getResources().getString(R.string.material_pause_state));
                    progressBar.setVisibility(View.GONE);
                    VideoEditorApplication.getInstance().getDownloadProgressMap().put("" + material.getId(), 5);
                    SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().getSiteInfoTable().get("" + material.getId());
                    Logger.debug("ThemeVideoPriviewDialogActivity", "siteInfoBean" + siteInfoBean);
                    if (siteInfoBean != null) {
                        Logger.debug("ThemeVideoPriviewDialogActivity", "siteInfoBean.materialID " + siteInfoBean.materialID);
                        Logger.debug("ThemeVideoPriviewDialogActivity", "siteInfoBean.state " + siteInfoBean.state);
                    }
                    // The bean fetched from the table may be null here; it is still handed to
                    // pauseDownload.
                    VideoEditorApplication.getInstance().getProjectManager().pauseDownload(siteInfoBean);
                } else if (downloadState == 5) {
                    // Resume needs both a network connection and an existing site-info entry;
                    // without an entry the click does nothing and the state stays 5.
                    if (NetworkUtil.isNetworkConnected(this)) {
                        if (VideoEditorApplication.getInstance().getSiteInfoTable().get("" + material.getId()) != null) {
                            downloadState = 1;
                            downloadButton.setVisibility(View.VISIBLE);
                            downloadButton.setBackgroundResource(R.drawable.btn_downloading_material);
                            downloadButton.setText(getResources().getString(R.string.material_downlaoding_state));
                            SiteInfoBean streamInfo = VideoEditorApplication.getInstance().getSiteInfoTable().get("" + material.getId());
                            progressBar.setVisibility(View.VISIBLE);
                            progressBar.setMax(100);
                            progressBar.setProgress(streamInfo.getProgress() / 10);
                            VideoEditorApplication.getInstance().getDownloadProgressMap().put("" + material.getId(), 1);
                            DownloadManager.resumeDownload(VideoEditorApplication.getInstance().getSiteInfoTable().get
                                    ("" + material.getId()), this);
                        }
                    } else {
                        ToastUtil.showResTextWithGravity(R.string.network_connect_error, -1, Toast.LENGTH_SHORT);
                    }
                } else if (downloadState == 2) {
                    downloadState = 2;
                }
            }
            // 点击返回
        } else if (i == R.id.rl_back) {
            finish();

        }
    }

    /**
     * Reads the material and the add-icon flag from the intent, sizes and places the window,
     * registers as the download listener, builds the views and button state, then starts playing
     * the preview right away; material must be present in the intent since its fields are read
     * without a null check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_video_preview);
        //跳转本页的页面来自哪里
        getIntent().getStringExtra("pageName");
        //跳转本页的页面传来的参数
        material = (Material) getIntent().getSerializableExtra("material");
        // Defaults to 0 when the extra is missing, which selects the share label for downloaded
        // type-10 materials.
        showAddIcon = getIntent().getIntExtra("is_show_add_icon", 0);
        emptyView = findViewById(R.id.empty_view);
        // The material_pic field is used as the video data source, both for the automatic start
        // and for the play icon.
        final String materialPic = material.getMaterial_pic();

        // The window is anchored to the top centre with a vertical margin of 0.15; the attributes
        // are applied further down with setAttributes.
        WindowManager.LayoutParams windowParams = getWindow().getAttributes();
        windowParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        windowParams.verticalMargin = 0.15f;
        FrameLayout playerFrameLayout = (FrameLayout) findViewById(R.id.video_fm);
        int width = VideoEditorApplication.getScreenSize(this, true);
        // The player side is 17/20 of the width minus 30dp, and the height is three quarters of
        // that: a width of 480 with 30dp = 45 px gives 408 − 45 = 363 and 363 × 3 / 4 = 272.
        int heightSize = (width * 17 / (20)) - DensityUtil.dip2px(this, 30.0F);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(heightSize,
                heightSize * 3 / 4);
        linearParams.gravity = Gravity.CENTER;

        // The smaller square-ish layout is only used when width × screenHeight is at most 384000,
        // for example 480 × 800 exactly; on larger screens the layout's own sizes and the empty
        // view are kept.
        if (width * VideoEditorApplication.screenHeight <= 640 * 600) {
            playerFrameLayout.setLayoutParams(linearParams);
            emptyView.setVisibility(View.GONE);
        }


        context = this;
        getWindow().setAttributes(windowParams);
        // The application holds a single listener slot, so registering here replaces any earlier
        // listener; onDestroy clears it only if it still points at this activity.
        VideoEditorApplication.getInstance().downloadListener = this;
        initViews();
        // A failure while restoring the button state is printed and skipped, so the preview still
        // opens.
        try {
            init();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Player callbacks: on prepare the loading wheel is hidden and a tap pauses; on error or
        // completion the play icon returns and tap-to-pause is removed, leaving the play icon as
        // the way to start again.
        videoView.setListener(new TextureVideoView.PlayerListener() {
            @Override
            public void onPrepared() {
                Logger.info("11111", "setOnPreparedListener 开始播放");
                // Looping is turned off so the completion callback fires at the end of the video.
                videoView.setLooping(false);
                videoView.start();
                playIcon.setVisibility(View.INVISIBLE);
                progressWheel.setVisibility(View.GONE);
                videoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        videoView.pause();
                        Logger.info("11111", "videofm 点击暂停");
                        playIcon.setVisibility(View.VISIBLE);
                        progressWheel.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onError() {
                progressWheel.setVisibility(View.GONE);
                playIcon.setVisibility(View.VISIBLE);
                videoView.setOnClickListener(null);
                ToastUtil.showResText(R.string.recomment_video_play_error);
            }

            @Override
            public void onCompletion() {
                Logger.info("11111", "setOnCompletionListener 播放完成");
                // Seeks back to 0, starts and pauses at once, leaving the player at the start in a
                // paused state with the play icon visible.
                videoView.seekTo(0);
                videoView.start();
                videoView.pause();
                playIcon.setVisibility(View.VISIBLE);
                progressWheel.setVisibility(View.GONE);
                videoView.setOnClickListener(null);
            }
        });
        // Used by the play icon: sets the data source only if none is set, starts playback, and
        // shows the loading wheel unless the player is already prepared, in which case no prepare
        // callback is waited for.
        View.OnClickListener showPlayer = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!videoView.hasDataSource()) {
                    videoView.setDataSource(materialPic);
                }
                videoView.start();
                playIcon.setVisibility(View.INVISIBLE);
                progressWheel.setVisibility(View.VISIBLE);
                if (videoView.isPrepared()) {
                    progressWheel.setVisibility(View.GONE);
                }
                videoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        videoView.pause();
                        Logger.info("11111", "videofm 点击暂停");
                        playIcon.setVisibility(View.VISIBLE);
                        progressWheel.setVisibility(View.GONE);
                    }
                });
            }
        };

        playIcon.setOnClickListener(showPlayer);

        // Playback starts as soon as the screen opens, with the wheel shown until onPrepared hides
        // it.
        if (!videoView.hasDataSource()) {
            videoView.setDataSource(materialPic);
        }
        videoView.start();
        playIcon.setVisibility(View.INVISIBLE);
        progressWheel.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ThemeVideoPriviewDialogActivity.this.finish();
            }
        });

        // The rating link text is underlined through HTML; tapping it pauses the video and opens
        // the rating dialog.
        rateImproveView.setText(Html.fromHtml("<u>" + getString(R.string.theme_store_rating_rate_improve) + "</u>"));
        rateImproveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRatingDialog();
            }
        });

    }

    /**
     * Playback is stopped whenever the activity loses the foreground, so the video does not go on
     * playing behind other screens.
     */
    @Override
    protected void onPause() {
        super.onPause();
        WindowHelper.clearCache(this);
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        WindowHelper.resetState(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only clears the application's listener if it still points at this activity, so a newer
        // preview that registered itself meanwhile keeps receiving callbacks.
        if (VideoEditorApplication.getInstance().downloadListener == this) {
            VideoEditorApplication.getInstance().downloadListener = null;
        }
    }

    /**
     * Only logs the video view's measured width and height once the window's focus changes.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Logger.debug("test", "========width=" + videoView.getWidth() + "=====height="
                + videoView.getHeight());

    }
}
