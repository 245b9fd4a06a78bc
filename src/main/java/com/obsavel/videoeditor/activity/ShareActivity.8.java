package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import com.dravelor.recorder.editor.R;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.bean.MediaClipBean;
import com.obsavel.videoeditor.entity.ThirdPartHelper;
import com.obsavel.videoeditor.feature.FeatureFlags;
import com.obsavel.videoeditor.tool.AppSettings;
import com.obsavel.videoeditor.tool.DimenUtil;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import app.util.DialogUtils;
import com.obsavel.videoeditor.util.EventTracker;
import com.obsavel.videoeditor.util.WatermarkUtil;
import com.obsavel.videoeditor.vip.ActivityLauncher;
import com.obsavel.videoeditor.vip.VipStatusChecker;
import com.obsavel.videoeditor.windowmanager.AnalyticsHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import hl.productor.fxlib.FxLibConfig;
import hl.productor.fxlib.FxRender;
import hl.productor.view.MyView;

import org.json.JSONException;
import org.json.JSONObject;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;

public class ShareActivity extends BaseActivity implements VSApiInterFace {
    public static ShareActivity instance;
    boolean busy = false;

    public static boolean enableAds = false;
    private long elapsedTime;


    private Context context;


    String exportPath;


    private RelativeLayout headerLayout;


    Tools exportTool;

    // 分享到其他客户端
    String instagramUrl = VideoEditorApplication.marketUrl + "apps/details?id="
            + "com.instagram.android";
    String weiboUrl = "http://m.weibo.com/web/cellphone.php?topnav=1&wvr=4#android";
    String meituUrl = "http://u.meitu.com/eu2e6rh";

    // client sent to server
    Messenger serviceMessenger = null;
    // export mode dialog

    Dialog modeDialog = null;

    //pending export request data storage
    ResolveInfo pendingResolveInfo = null;
    int pendingChannel = 0;
    private boolean exportCancelled = false;
    private boolean exportStarted = false;
    // resolution can be 1080p
    private boolean canExport1080p;
    private int maxWidth, maxHeight;

    private MediaDatabase mediaDatabase;
    private int glViewWidth;
    private int glViewHeight;
    private FrameLayout previewContainer;

    private ServiceConnection bindConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName arg0, IBinder binder) {
            serviceMessenger = new Messenger(binder);
        }

        public void onServiceDisconnected(ComponentName name) {
            serviceMessenger = null;
        }
    };
    private int exportMode2 = 0;
    private boolean isFirstEntry = false;

    /**
     * Buckets the length of type into an event name. A null type counts as "None", which is 4
     * characters and falls in Below_50. value must not be null. For example, a 120-character type
     * with value "Music" logs MUSIC_BETWEEN_100_200.
     */
    private void sendLengthEvent(String type, String value) {
        if (type == null) {
            type = "None";
        }
        int length = type.length();

        String lengthStr;

        if (length < 50) {
            lengthStr = "Below_50";
        } else if (50 <= length && length < 100) {
            lengthStr = "Between_50_100";
        } else if (100 <= length && length < 200) {
            lengthStr = "Between_100_200";
        } else if (200 <= length && length < 256) {
            lengthStr = "Between_200_256";
        } else {
            lengthStr = "Beyond_256";
        }

        if (value.equalsIgnoreCase("Video") || value.equalsIgnoreCase("Image")) {
            lengthStr = "VideoImage_" + lengthStr;
        } else if (value.equalsIgnoreCase("Music")) {
            lengthStr = "Music_" + lengthStr;
        }
        String event_name = lengthStr.toUpperCase();

        AnalyticsHelper.logEvent(context, event_name);
    }

    private String sourceActivity = null;


    private void prepareExport(int channel, ResolveInfo info) {
        showExportDialog(channel, info);
    }


    /**
     * Select export mode and determine whether the watermark can be removed (Attached rights to watermark removal)
     */
    private void showExportDialog(final int channel,
                                  final ResolveInfo info) {
        // The chosen channel and target are kept in fields so they outlive the dialog and can be
        // used once a mode is picked.
        pendingResolveInfo = info;
        pendingChannel = channel;
        // Other resolution toast
        if (VideoEditorApplication.screenHeight * VideoEditorApplication
                .getScreenWidth(context, true) < 1280 * 720 && VideoEditorApplication.screenHeight
                * VideoEditorApplication.getScreenWidth(context, true) >= 800 * 480) {
            ArrayList<MediaClip> clipArray = mediaDatabase.getClipArray();
            Iterator<MediaClip> iterator = clipArray.iterator();
            while (iterator.hasNext()) {
                MediaClip clip = iterator.next();
                // Only clips with mediaType 0 are compared. The loop stops at the first large
                // clip, so the toast shows at most once per call.
                if (clip.mediaType == 0) {
                    if (clip.video_w_real * clip.video_h_real >= VideoEditorApplication.screenHeight
                            * VideoEditorApplication.getScreenWidth(context, true)) {
                        AnalyticsHelper.logEvent(context, "EXPORT_SELECT_SHOW_DEFINITION_TOAST");
                        ToastUtil
                                .show(R.string.export_video_resolution_limit);
                        break;
                    }
                }
            }
        } else if (VideoEditorApplication.screenHeight * VideoEditorApplication
                .getScreenWidth(context, true) == 1280 * 720) {
            ArrayList<MediaClip> clipArray = mediaDatabase.getClipArray();
            Iterator<MediaClip> iterator = clipArray.iterator();
            while (iterator.hasNext()) {
                MediaClip clip = iterator.next();
                if (clip.mediaType == 0) {
                    if (clip.video_w_real * clip.video_h_real > 1280 * 720) {
                        AnalyticsHelper.logEvent(context, "EXPORT_SELECT_SHOW_DEFINITION_TOAST");
                        ToastUtil
                                .show(R.string.export_video_resolution_limit);
                        break;
                    }
                }
            }
        }

        // 导出方式选择点击事件
        View.OnClickListener modeClickListener =
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Logger.log("ShareActivity", "export btn onClick is called~ MyView.beginOutPut:" + MyView.beginOutPut);
                        // Both guards drop the click without changing any state: a click within a
                        // second of the last one, or an export that is already rendering.
                        if (isClickTooFast()) {
                            return;
                        }
                        if (MyView.beginOutPut) {
                            return;
                        }
                        // Channel 15 never marks the export as started.
                        if (channel != 15) {
                            exportStarted = true;
                        }
                        JSONObject mapMode1080p = new JSONObject();
                        try {
                            switch (view.getId()) {
                                case R.id.ll_fast_mode:


                                    mapMode1080p.put("方式", "快速导出");
                                    Logger.log("ShareActivity", "mode_fast export btn onClick is called~");
                                    AnalyticsHelper.logEvent(context, "OUTPUT_CLICK_COMPRESS_QUALITY");
                                    AppSettings.setExportQuality(context, 0);
                                    // exportMode2 is 1 for fast, 2 for HD and GIF, and 3 for
                                    // 1080p. A view id that matches no case leaves the value from
                                    // an earlier click.
                                    exportMode2 = 1;
                                    if (modeDialog != null && modeDialog.isShowing()) {
                                        modeDialog.dismiss();
                                        modeDialog = null;
                                    }


                                    break;
                                case R.id.ll_HD_mode:


                                    mapMode1080p.put("方式", "高清导出");
                                    Logger.log("ShareActivity", "mode_hd export btn onClick is called~");
                                    AnalyticsHelper.logEvent(context, "OUTPUT_CLICK_KEEP_QUALITY");
                                    AppSettings.setExportQuality(context, 1);
                                    exportMode2 = 2;
                                    if (modeDialog != null && modeDialog.isShowing()) {
                                        modeDialog.dismiss();
                                        modeDialog = null;
                                    }
                                    break;
                                case R.id.ll_1080HD_mode:
                                case R.id.ll_1080HD_mode_pro:

                                    // The gated modes clear exportStarted before opening the
                                    // purchase screen, and return before any quality is stored or
                                    // the export begins.
                                    if (FeatureFlags.isEnabled("", 1)
                                            && !VipStatusChecker.isVip(context)) {
                                        exportStarted = false;
                                        ActivityLauncher.launch(context, "export_1080p");
                                        return;
                                    }
                                    mapMode1080p.put("方式", "1080高清导出");
                                    Logger.log("ShareActivity", "mode_1080p_pro export btn onClick is called~");

                                    AnalyticsHelper.logEvent(context, "OUTPUT_CLICK_1080P_QUALITY");
                                    AppSettings.setExportQuality(context, 2);
                                    exportMode2 = 3;
                                    AnalyticsHelper.logEvent(context, "OUTPUT_CLICK_1080P_QUALITY_PRO");
                                    break;
                                case R.id.ll_gif_mode:

                                    if (FeatureFlags.isEnabled("", 1)
                                            && !VipStatusChecker.isVip(context)) {
                                        exportStarted = false;
                                        ActivityLauncher.launch(context, "export_gif");
                                        return;
                                    }
                                    Logger.log("ShareActivity", "mode_1080p_pro export btn onClick is called~");

                                    AppSettings.setExportQuality(context, 1);
                                    exportMode2 = 2;
                                    sourceActivity = "gif_photo_activity";
                                    AnalyticsHelper.logEvent(context, "OUTPUT_GIF_MODE_CLICK");
                                    break;
                            }

                            EventTracker.track("点击选择导出", mapMode1080p);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        // 1080p always forces a 1080x1920 output. Other modes take the preset size
                        // only when both preset dimensions are non-zero; otherwise the current
                        // output size is kept.
                        if (exportMode2 == 3) {
                            FxLibConfig.outputWidth = 1080;
                            FxLibConfig.outputHeight = 1920;
                        } else if (FxLibConfig.presetWidth != 0 && FxLibConfig.presetHeight != 0) {
                            FxLibConfig.outputWidth = FxLibConfig.presetWidth;
                            FxLibConfig.outputHeight = FxLibConfig.presetHeight;
                        }

                        // 开始导出
                        startExport(channel, info);
                    }
                };
        // 是否有1080高清导出权限
        String modes[];
        // canExport1080p is only assigned in calculateOutputSize, so it is false until that has
        // run. The 1080p option also needs a screen whose short side is at least 1080.
        if (canExport1080p && Math.min(VideoEditorApplication.screenWidth,
                VideoEditorApplication.screenHeight) >= 1080) {
            modes = new String[]{"1080_pro", "fast", "hd"};
        } else {
            // The empty first entry keeps the array at three slots, so "fast" and "hd" stay at the
            // same positions.
            modes = new String[]{"", "fast", "hd"};
        }

        /**
         * 是否去水印权限
         */
        Boolean isAttachedRemoveWatermarkR = false;
        // With watermarks off, both flags are cleared. Otherwise mode 0 only makes the watermark
        // visible, mode 1 only disables it, and other modes leave the flags unchanged.
        if (!WatermarkUtil.isEnabled(context)) {
            FxLibConfig.watermarkEnabled = false;
            FxLibConfig.watermarkVisible = false;
        } else {
            if (FxLibConfig.watermarkMode == 0) {
                FxLibConfig.watermarkVisible = true;
            } else if (FxLibConfig.watermarkMode == 1) {
                FxLibConfig.watermarkEnabled = false;
            }
        }

        if (isFirstEntry && WatermarkUtil.isEnabled(context)) {
            modeDialog = DialogUtils.showShareExportTypeDialog(this, modes, modeClickListener);
        } else {
            modeDialog = DialogUtils.showShareExportTypeDialog(this, modes, modeClickListener);
        }

    }

    /**
     * 两次点击间隔小于1秒时返回true
     */
    public boolean isClickTooFast() {
        // elapsedTime moves only on accepted clicks, so repeated fast clicks do not extend the
        // block. A clock that goes backwards gives a non-positive gap and is never blocked.
        long time = System.currentTimeMillis();
        long timeElapsed = time - elapsedTime;
        if (0 < timeElapsed && timeElapsed < 1000) {
            return true;
        }

        elapsedTime = time;
        return false;
    }

    void isPurchaseResponse(int msg) {
        Logger.log("ShareActivity", "sendMessageToService() is called~ msg.swhat:" + msg);
        // Message 0 marks a background export as running before the send check is made.
        if (msg == 0) {
            FxRender.bkExporting = true;
        }
        Logger.log("ShareActivity", "sendMessageToService() is called~ FxRender.bkExporting:" + FxRender.bkExporting);
        // Message 2 is sent whatever bkExporting is. Other messages go out only while a background
        // export runs and the service is bound.
        if (2 == msg
                || ((FxRender.bkExporting && serviceMessenger != null))) {
            // The message carries only its what code, with both args set to 0.
            Message srvMsg = Message.obtain(null, msg, 0, 0);
            try {
                serviceMessenger.send(srvMsg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void stopExportService() {
        // bindConnection is assigned when the activity is created and is never cleared, so the
        // unbind always runs.
        if (bindConnection != null) {
            unbindService(bindConnection);
        }
        FxRender.bkExporting = false;
    }

    // 编辑草稿分享成功提示保存草稿还是删除草稿
    public void showDeleteDraftDialog(Context context) {
        DialogUtils.showTipsWithButtonTexts(
                context,
                null,
                context.getString(R.string.galleryvault_delete_draft_tip),
                context.getString(R.string.delete), "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoEditorApplication.getInstance().getDraftBoxHandler().deleteCurrentDraft();
                        finish();
                    }
                }, null,
                null,
                true
        );

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
        } else if (requestCode == 1000) {
            Logger.log("ShareActivity", "Hide resultCode:" + resultCode);
            // The pending hide request is cleared for every result of request 1000, including
            // cancel and failure.
            VideoEditorApplication.getInstance().hideRequest = null;
            // -1 and 0 are Android's RESULT_OK and RESULT_CANCELED.
            if (resultCode == -1) {
                Logger.log("ShareActivity", "Hide successfully");
                ThirdPartHelper.addToMyStudio(ShareActivity.this, exportPath);
                // 判断是否带有导出视频草稿
                if (VideoEditorApplication.getInstance().getDraftBoxHandler().getCurrentDraft() != null) {
                    showDeleteDraftDialog(ShareActivity.this);
                } else {
                    finish();
                }
            } else if (resultCode == 0) {
                Logger.log("ShareActivity", "Hiding is Cancelled.");
            } else if (resultCode == 2) {
                Logger.log("ShareActivity", "Hiding is failed.");
                if (data != null) {
                    // -1 is logged when the error extra is absent.
                    int errorCode = data.getIntExtra("com.thinkyeah.galleryvault.extra.ERROR_CODE", -1);
                    Logger.log("ShareActivity", "Error Code:" + errorCode);
                }
            }
        }
    }


    // 片尾水印添加
    private void addWatermark(float filmD, int videoW, int videoH) {
        int[] watermarkSicker = new int[4];
        watermarkSicker[0] = 0;
        watermarkSicker[1] = 0;
        float ratio = ((float) 52 / (float) 176);
        // portrait output gets a wider watermark
        int sizeRatio = videoW / videoH;
        int widthScale = 100;
        if (sizeRatio < 1) {
            widthScale = 150;
        }
        // Width scales from a 720-wide reference, and height keeps a 52:176 aspect. For 720x1280
        // this gives 150x44, and for 1280x720 it gives 177x52.
        watermarkSicker[2] = widthScale * videoW / 720;
        watermarkSicker[3] = (int) (watermarkSicker[2] * ratio);
        // The sticker position is its centre, 3dp in from the right edge. On 320x480 screens it
        // sits 10dp below the top; on all other screens it sits 3dp above the bottom.
        if (VideoEditorApplication.getScreenWidth(context, true)
                * VideoEditorApplication.screenHeight == 320 * 480) {
            mediaDatabase.addWaterMarkSticker("",
                    R.drawable.watermark_3d, "WaterMark", 0,
                    filmD,
                    videoW - watermarkSicker[2] / 2 - DimenUtil.dip2px(context, 3),
                    watermarkSicker[3] / 2 + DimenUtil.dip2px(context, 10),
                    watermarkSicker[2], watermarkSicker[3], 0,
                    watermarkSicker, 0, 0, glViewWidth, glViewHeight);
        } else {
            mediaDatabase.addWaterMarkSticker("",
                    R.drawable.watermark_3d, "WaterMark", 0,
                    filmD,
                    videoW - watermarkSicker[2] / 2 - DimenUtil.dip2px(context, 3),
                    videoH - watermarkSicker[3] / 2 - DimenUtil.dip2px(context, 3),
                    watermarkSicker[2], watermarkSicker[3], 0,
                    watermarkSicker, 0, 0, glViewWidth, glViewHeight);
        }
    }

    /**
     * 计算视频的导出尺寸比
     */
    private int[] calculateOutputSize() {
        // Returns {tempOutputVideoPerfect, width, height}. Without a database or clip list it
        // returns {0, glViewWidth, glViewHeight}.
        if (mediaDatabase == null) {
            return new int[]{0, glViewWidth, glViewHeight};
        }
        ArrayList<MediaClip> clipArray = mediaDatabase.getClipArray();
        if (clipArray == null) {
            return new int[]{0, glViewWidth, glViewHeight};
        }
        int w = glViewWidth;
        int h = glViewHeight;
        //获取视频原始的尺寸（视频缩略图）
        int tempOutputVideoPerfect = 0;
        // getClipType packs an Integer, a list of MediaClipBean and a Boolean, read here in that
        // order.
        Object[] objs = mediaDatabase.getClipType();
        tempOutputVideoPerfect = (Integer) objs[0];
        ArrayList<MediaClipBean> clipOrignalinfo = (ArrayList<MediaClipBean>) objs[1];
        canExport1080p = (Boolean) objs[2];
        int videoMode = mediaDatabase.videoMode;

        boolean mmframe = (mediaDatabase.getFxThemeU3DEntity() != null) && (mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1);
        boolean mmboolean = false;
        if (mmframe) {
            mmboolean = !mediaDatabase.getIsThemeSupportSize(3);
        }
        {
            //第三方导出，如果上次选择切换视频尺寸比，则使用上次选择的尺寸比，否则使用默认尺寸比
            if (mediaDatabase.videoMode == -1 || mmboolean) {
                switch (tempOutputVideoPerfect) {
                    case 3:
                        videoMode = 1;
                        break;
                    case 2:
                        videoMode = 2;
                        break;
                    case 1:
                    case 0:
                        videoMode = 0;
                        break;

                    default:
                        break;
                }
            }
        }
        // The derived mode is saved back only when no U3D theme is applied. With a theme, the
        // stored mode stays as it was and only the local copy changes.
        if (mediaDatabase.getFxThemeU3DEntity() == null ||
                mediaDatabase.getFxThemeU3DEntity().fxThemeId <= 0) {
            mediaDatabase.videoMode = videoMode;
        }
        System.out.println("videoMode:" + mediaDatabase.videoMode);
        int sizeNum = clipArray.size();
        switch (videoMode) {
            case 0:
                if (tempOutputVideoPerfect == 2) {
                    w = maxWidth;
                    h = w * 9 / 16;
                } else {
                    FxLibConfig.fitToClipSize = true;
                    int vCount = clipOrignalinfo.size();
                    w = maxWidth;
                    if (vCount == 0) {
                        break;
                    }
                    // When no landscape clip has a width, index 0 is used. If that clip's width is
                    // 0, h keeps glViewHeight.
                    int vMaxIndex = 0;
                    float vRatio;
                    float vRatioMax = 0.0f;
                    for (int i = 0; i < vCount; i++) {
                        MediaClipBean videoInfo = clipOrignalinfo
                                .get(i);
                        if (videoInfo.width != 0) {
                            if (videoInfo.orientationType == 0) {
                                vRatio = (videoInfo.width * 1.0f)
                                        / videoInfo.height;
                                if (vRatio > vRatioMax) {
                                    vRatioMax = vRatio;
                                    vMaxIndex = i;
                                }
                            }
                        }
                    }
                    MediaClipBean videoInfo = clipOrignalinfo
                            .get(vMaxIndex);
                    if (videoInfo.width != 0) {
                        h = w * videoInfo.height / videoInfo.width;
                    }

                    // Height is never below 16:9. With maxWidth 1280, a 640x480 clip gives h 960,
                    // while a 1920x800 clip gives 533, which is raised to 720.
                    if ((h * 1.0f / w) < (9.0 / 16)) {
                        h = w * 9 / 16;
                    }
                }
                break;
            case 1:
                w = maxWidth;
                FxLibConfig.fitToClipSize = false;
                FxLibConfig.customCanvas = true;
                // Square canvas; h may still be lowered by the maxHeight clamp below.
                h = w;
                break;
            case 2:
                FxLibConfig.fitToClipSize = true;
                int vRatioCont = clipOrignalinfo.size();
                // Here height is fixed at maxWidth and width follows the widest clip. With 1280, a
                // 720x1280 clip gives w 720.
                h = maxWidth;
                if (vRatioCont == 0) {
                    break;
                }
                float vRatio;
                int vRatioMaxIndex = 0;
                float vRatioMax = 0.0f;
                for (int i = 0; i < vRatioCont; i++) {
                    MediaClipBean videoInfo = clipOrignalinfo
                            .get(i);
                    if (videoInfo.height != 0) {
                        vRatio = (videoInfo.width * 1.0f)
                                / videoInfo.height;
                        if (vRatio > vRatioMax) {
                            vRatioMax = vRatio;
                            vRatioMaxIndex = i;
                        }
                    }
                }
                MediaClipBean videoInfo = clipOrignalinfo
                        .get(vRatioMaxIndex);
                if (videoInfo.width != 0) {
                    w = videoInfo.width * h / videoInfo.height;
                } else {
                    break;
                }
                break;
            default:
                break;
        }

        // The clamp runs before the overrides below; those reset w to maxWidth and pick a new h.
        if (w > maxWidth) {
            w = maxWidth;
        }
        if (h > maxHeight) {
            h = maxHeight;
        }
        // Only the first matching override applies, in order: U3D theme, then title with fold
        // sizes, then U3D effects. Each one maps the aspect ratio to square up to 10:9, 4:3 up to
        // 14:9, and 16:9 beyond that. With w 1280, that gives h 1280, 960 or 720.
        if (mediaDatabase.getFxThemeU3DEntity() != null
                && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
            float ratio = (float) w / (float) h;
            w = maxWidth;
            if (ratio <= 10.0 / 9) {
                if (mediaDatabase.getIsThemeSupportSize(3)) {
                    h = w;
                    FxLibConfig.customCanvas = true;
                } else {
                    // A theme without the square size uses 4:3 in its place.
                    h = (int) ((w * 3.0) / 4);
                    FxLibConfig.customCanvas = true;
                }
            } else if (ratio <= 14.0 / 9) {
                h = (int) ((w * 3.0) / 4);
                FxLibConfig.customCanvas = true;
            } else {
                h = (int) ((w * 9.0) / 16);
                FxLibConfig.customCanvas = true;
            }
        } else if (!mediaDatabase.squareModeEnabled
                && mediaDatabase.videoMode != 1
                && mediaDatabase.titleEntity != null
                && mediaDatabase.titleEntity.foldSize > 0) {
            float ratio = (float) w / (float) h;
            w = maxWidth;
            // foldSize 1 forces a square canvas.
            if (mediaDatabase.titleEntity.foldSize == 1 && (w != h)) {
                h = w;
                FxLibConfig.customCanvas = true;
            } else {
                if (ratio <= 10.0 / 9) {
                    h = w;
                    FxLibConfig.customCanvas = true;
                } else if (ratio <= 14.0 / 9) {
                    h = (int) ((w * 3.0) / 4);
                    FxLibConfig.customCanvas = true;
                    // 4:3 and 16:9 need a matching folder at themeFilePath plus "4" or "16";
                    // without it the canvas falls back to square.
                    File fold4 = new File(mediaDatabase.titleEntity.themeFilePath + "4");
                    if (!fold4.isDirectory()) {
                        h = w;
                    }
                } else {
                    h = (int) ((w * 9.0) / 16);
                    FxLibConfig.customCanvas = true;
                    File fold16 = new File(mediaDatabase.titleEntity.themeFilePath + "16");
                    if (!fold16.isDirectory()) {
                        h = w;
                    }
                }
            }
        } else if (mediaDatabase.getFxU3DEntityList().size() > 0) {
            float ratio = (float) w / (float) h;
            w = maxWidth;
            if (ratio <= 10.0 / 9) {
                h = w;
                FxLibConfig.customCanvas = true;
            } else if (ratio <= 14.0 / 9) {
                h = (int) ((w * 3.0) / 4);
                FxLibConfig.customCanvas = true;
            } else {
                h = (int) ((w * 9.0) / 16);
                FxLibConfig.customCanvas = true;
            }
        }
        System.out.println("after videoMode:" + mediaDatabase.videoMode);

        return new int[]{tempOutputVideoPerfect, w, h};
    }
}
