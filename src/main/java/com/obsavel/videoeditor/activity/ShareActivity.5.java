package com.obsavel.videoeditor.activity;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.dravelor.recorder.editor.R;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.InterstitialAdUtil;
import com.obsavel.videoeditor.cache.AlertListener;
import com.obsavel.videoeditor.control.ExportFileCleaner;
import com.obsavel.videoeditor.tool.AppSettings;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.DateUtils2;
import app.util.DialogUtils;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.windowmanager.AnalyticsHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import hl.productor.fxlib.FxLibConfig;
import hl.productor.fxlib.FxNative;

/**
 * 编辑后的分享
 */
public class ShareActivity extends BaseActivity implements VSApiInterFace {

    public static boolean enableAds;
    public static ShareActivity instance;
    private Context context;
    private MediaDatabase mediaDatabase;
    private boolean canExport1080p;
    private AlertListener shareHelper;
    private String editorMode;


    private FrameLayout previewLayout;
    private ImageView thumbnailView;
    private ImageView mSharePreView;
    private TextView infoText;
    private ImageView audioIcon;

    private int exportMode;
    String exportPath;
    int exportState = 0;
    boolean busy = false;
    String facebookUrl = VideoEditorApplication.marketUrlPrefix + "apps/details?id=com.facebook.katana";
    String whatsappUrl = VideoEditorApplication.marketUrlPrefix + "apps/details?id=com.whatsapp";
    String lineUrl = VideoEditorApplication.marketUrlPrefix + "apps/details?id=jp.naver.line.android";
    String wechatUrl = "http://weixin.qq.com/";
    String weiboUrl = "http://m.weibo.com/web/cellphone.php?topnav=1&wvr=4#android";
    private String exportName = "";
    private String outputName = "";
    private int exportType = -1;
    private String editorType = "";
    private boolean exportCancelled = false;
    private boolean exportStarted = false;
    private int exportMode2 = 0;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }


    //分享到Facebook Messenger
    private void shareToMessenger() {
        Uri uri = Uri.parse("file://" + exportPath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(
                    context,
                    context.getPackageName() + ".fileprovider",
                    new File(exportPath));
        }
        ShareToMessengerParams shareToMessengerParams =
                ShareToMessengerParams.newBuilder(uri, "video/mp4")
                        .setMetaData("{ \"video\" : \"video\" }")
                        .build();
        // The static instance is used as the launching activity, and 1 is the request code for the
        // Messenger result.
        MessengerUtils.shareToMessenger(
                instance,
                1,
                shareToMessengerParams);
    }


    // 在实际剪切一个视频片断所需的参数的bundle里面拿到这些转换后的参数
    private void shareWithTrimParams(final int channel, final ResolveInfo info) {
        // Trim shares need this bundle from the caller. Without it the user only sees the
        // export-failed toast and nothing is shared.
        Bundle cutBundle = getIntent().getBundleExtra("trim_bundle");
        if (cutBundle == null) {
            Toast.makeText(this, R.string.export_output_faild, Toast.LENGTH_SHORT).show();
            return;
        }
        int editTypeNew;
        int editType = cutBundle.getInt("editType", 0);

        ArrayList<String> paths = cutBundle.getStringArrayList("inputPathList");

        String outputPath = cutBundle.getString("outputPath");
        String outputPath2 = cutBundle.getString("outputPath2");
        int startTime = cutBundle.getInt("startTime");
        int endTime = cutBundle.getInt("endTime");
        int compressWidth = cutBundle.getInt("compressWidth");
        int compressHeight = cutBundle.getInt("compressHeight");
        editTypeNew = cutBundle.getInt("editTypeNew");
        String oldPath = cutBundle.getString("oldPath");
        int ultraCutClipSize = cutBundle.getInt("ultraCutClipSize");

        shareExportedVideo(channel, Tools.buildEditData(this, editType, paths, outputPath,
                outputPath2, startTime, endTime, compressWidth, compressHeight,
                0), info, editType, editTypeNew, oldPath, ultraCutClipSize);
    }


    /**
     * 获取Intent参数
     * 判断是否支持广告
     */
    private void loadIntentExtras() {
        // The "isGif" extra is stored in exportCancelled. When it is true, the output is decoded
        // as an image and the info line shows outputName, which holds the "videoDuration" extra.
        exportCancelled = this.getIntent().getBooleanExtra("isGif", false);
        outputName = this.getIntent().getStringExtra("videoDuration");
        exportPath = this.getIntent().getStringExtra("path");
        exportName = this.getIntent().getStringExtra("name");
        exportMode = this.getIntent().getIntExtra("ordinal", 0);
        Logger.info(null, "视频路径--->" + exportPath);
        //user come from draft or not
        boolean isFormDraft = this.getIntent().getBooleanExtra("isDraft", false);
        // busy mirrors whether the screen was opened from a draft.
        busy = isFormDraft;
        //是否开启广告
        enableAds = this.getIntent().getBooleanExtra("enableads", false);
        // Ads stay on only when the caller asked for them and an interstitial has already loaded.
        // Otherwise enableAds is forced to false.
        if (enableAds) {
            InterstitialAdUtil.getInstance(context);
            if (InterstitialAdUtil.isLoaded()) {
                enableAds = true;
            } else {
                enableAds = false;
            }

        } else {
            enableAds = false;
        }

        //判断导出类型
        Boolean trimOnlyAudio = getIntent().getBooleanExtra("trimOnlyAudio", false);
        // Type 0, or type 1 when only audio is trimmed, starts a new export here. Types 2, 3 and 4
        // show an existing output instead.
        if (exportType == 0 || (exportType == 1 && trimOnlyAudio)) {
            startExport();
            VideoEditorApplication.SERVICE_TYPE = 1;
        } else if (exportType == 3 || exportType == 2 || exportType == 4) {

            boolean export2share = this.getIntent().getBooleanExtra("export2share", false);

            showOutputPreview(false);
            // The success path runs for type 2 or when the caller set export2share, but the export
            // record is saved only for type 2. Any exception in this block is swallowed.
            if (exportType == 2 || export2share) {
                try {
                    onExportSuccess();
                    reportExportStats();
                    if (exportType == 2) {
                        VideoEditorApplication.getInstance().saveExportRecord(exportPath, !TextUtils.isEmpty(exportName), exportMode, "");
                    }
                    // The native engine is prepared on a background thread so the UI thread is not
                    // blocked.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            FxNative.prepareEngine();
                        }
                    }).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        // States 1 and 4 are the only ones in which exportPath is treated as a finished file.
        // Every share path checks the same pair and otherwise starts an export first.
        if (1 == exportState || 4 == exportState) {

            if (exportCancelled == true) {// gif
                Bitmap img = BitmapFactory.decodeFile(exportPath);
                if (img != null) {
                    thumbnailView.setImageBitmap(img);
                }
            } else {
                // Kind 1 is MINI_KIND. Option 2 is OPTIONS_RECYCLE_INPUT, which recycles the
                // source bitmap, so only the returned 200x200 bitmap may be used afterwards.
                Bitmap thumb = ThumbnailUtils.createVideoThumbnail(exportPath, 1);
                if (thumb != null) {
                    thumb = ThumbnailUtils.extractThumbnail(thumb, 200, 200, 2);
                    thumbnailView.setImageBitmap(thumb);
                }
            }

        } else {// 显示素材缩略图
            // With no finished file, the first clip of the project stands in as the thumbnail. An
            // empty or missing clip list leaves the view unchanged.
            if (mediaDatabase != null && mediaDatabase.getClipArray() != null && mediaDatabase.getClipArray().size() > 0) {
                shareHelper.displayImage(((MediaClip) mediaDatabase.getClipArray().get(0)).path, thumbnailView, "hsview_big");
            }
        }
    }


    /**
     * 显示预览视频截图
     *
     * @param isDraft
     */
    private void showOutputPreview(boolean isDraft) {
        Logger.info(null, "ShareActivity outputVide path:" + exportPath);
        if (1 == exportState || 4 == exportState) {
            if (exportPath != null) {
                TextView tv_video_path = (TextView) findViewById(R.id.tv_video_path);
                tv_video_path.setText(getResources().getString(R.string.file_path) + exportPath);
                infoText.setVisibility(View.VISIBLE);

                String infoString = "";
                // Audio is detected only by the ".mp3" suffix. Its duration comes from the
                // "exportduration" extra in milliseconds, defaulting to 0.
                if (exportPath.endsWith(".mp3")) {
                    mSharePreView.setBackgroundResource(R.drawable.bg_music_play_red);
                    thumbnailView.setBackgroundResource(R.drawable.bg_music_mp3);
                    audioIcon.setVisibility(View.VISIBLE);
                    mSharePreView.setVisibility(View.GONE);
                    int msec = getIntent().getIntExtra("exportduration", 0);
                    // The 1024 * 1024 * 1024 argument equals 1073741824, which still fits in an
                    // int.
                    infoString = SystemUtility.getTimeMinSecFormt(msec) + "("
                            + FileUtil.formatFileSize(FileUtil.getFileSize(exportPath), 1024 * 1024 * 1024) +
                            " )";
                } else {
                    mSharePreView.setBackgroundResource(R.drawable.my_studio_play_icon);
                    audioIcon.setVisibility(View.GONE);
                    mSharePreView.setVisibility(View.VISIBLE);
                    int[] videoRealWH = Tools.getVideoRealWidthHeight(exportPath);
                    // Element 3 of the returned array is what is formatted as the duration here.
                    infoString = SystemUtility.getTimeMinSecFormt(videoRealWH[3]) + "("
                            + FileUtil.formatFileSize(FileUtil.getFileSize(exportPath), 1024 * 1024 * 1024) +
                            " )";
                }

                // For GIF output the duration text is replaced by outputName, with only the file
                // size kept.
                if (exportCancelled == true) {
                    infoString = outputName + "(" + FileUtil.formatFileSize(FileUtil.getFileSize(exportPath), 1024 * 1024 * 1024) +
                            " )";
                }
                infoText.setText(infoString);

                File file = new File(exportPath);
                ExportFileCleaner fileCleaner = new ExportFileCleaner(context, file);


                // The new-export flags are set even for drafts, because the early return comes
                // after them.
                MainActivity.sHasNewExport = true;
                MainActivity.sNoticeText = "";

                // Drafts skip saving the exported file. The only call shown here passes false.
                if (isDraft) return;

                saveExportedFile(exportPath);
            }
        }
    }


    public void shareToTarget(ResolveInfo info) {
        try {
            // This chain only picks an analytics event; unknown packages still share without one.
            if (info.activityInfo.packageName.equals("com.google.android.youtube")) {
                AnalyticsHelper.logEvent(this, "SHARE_VIA_MORE_YOUTOBE");
            } else if (info.activityInfo.packageName.equals("com.instagram.android")) {
                AnalyticsHelper.logEvent(this, "SHARE_VIA_MORE_INSTAGRAM");
            } else if (info.activityInfo.packageName.equals("com.facebook.katana")) {
                AnalyticsHelper.logEvent(this, "SHARE_VIA_MORE_FACEBOOK");
            } else if (info.activityInfo.packageName.equals("com.snapchat.android")) {
                AnalyticsHelper.logEvent(this, "SHARE_VIA_MORE_SNAPCHAT");
            } else if (info.activityInfo.packageName.equals("com.whatsapp")) {
                AnalyticsHelper.logEvent(this, "SHARE_VIA_MORE_WHATSAPP");
            } else if (info.activityInfo.packageName.equals("jp.naver.line.android")) {
                AnalyticsHelper.logEvent(this, "SHARE_VIA_MORE_LINE");
            } else if (info.activityInfo.packageName.equals("com.tencent.mm")) {
                AnalyticsHelper.logEvent(this, "SHARE_VIA_MORE_WEIXIN");
            } else if (info.activityInfo.packageName.equals("com.tencent.mobileqq")) {
                AnalyticsHelper.logEvent(this, "SHARE_VIA_MORE_QQ");
            } else if (info.activityInfo.packageName.equals("com.youku.phone") || info.activityInfo.packageName.equals("com.youku.tv")) { //优酷视频
                AnalyticsHelper.logEvent(this, "SHARE_VIA_MORE_YOUKU");
            }
            if (1 == exportState || 4 == exportState) {
                File sourceFile = null;
                Uri uri = Uri.fromFile(sourceFile = new File(exportPath));
                exportStarted = true;
                // Every target except YouTube receives a direct ACTION_SEND aimed at its own
                // component.
                if (!info.activityInfo.packageName.equals("com.google.android.youtube")) {
                    String type = null;

                    Logger.debug("shareDefault", "packageName" + info.activityInfo.packageName + "name" + info.activityInfo.name);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    if (editorType != null && editorType.equalsIgnoreCase("mp3")) {

                        type = "audio/*";
                    } else {

                        type = "video/*";
                    }
                    shareIntent.setType(type);
                    // setFlags replaces all existing flags with the read grant, so the target can
                    // open the content Uri.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        uri = FileProvider.getUriForFile(
                                context,
                                context.getPackageName() + ".fileprovider",
                                new File(exportPath));
                        shareIntent.setDataAndType(uri, type);
                    }
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "#Master Recorderapp made with @Master Recorderapp");
                    ComponentName name = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                    shareIntent.setComponent(name);
                    startActivity(shareIntent);
                } else {
                    ContentValues content = new ContentValues(4);
                    // DATE_ADDED is stored in seconds, hence the division of milliseconds by 1000.
                    content.put(MediaStore.Video.VideoColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
                    content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                    Logger.info("cxs", "share path = " + exportPath);
                    content.put(MediaStore.Video.Media.DATA, exportPath);
                    Uri uriTarget = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            content);
                    // If the MediaStore insert returns null, an existing entry is looked up by
                    // path. If that also fails, a toast is shown, a failure event is logged and
                    // nothing is sent.
                    if (uriTarget == null) {
                        String uriString = getVideoUri(context, exportPath);
                        if (uriString == null) {
                            ToastUtil.showToast(context.getResources().getString(R.string.share_info_error),
                                    -1, 1);
                            AnalyticsHelper.logEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
                            return;
                        }

                        uriTarget = Uri.parse(uriString);
                    }
                    ActivityInfo app = info.activityInfo;
                    ComponentName com = new ComponentName(app.applicationInfo.packageName, app.name);
                    Intent shareIntentVideo = new Intent(Intent.ACTION_SEND);

                    if (editorType != null && editorType.equalsIgnoreCase("mp3")) {
                        shareIntentVideo.setType("audio/*");
                    } else {
                        shareIntentVideo.setType("video/*");
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        shareIntentVideo.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        uriTarget = FileProvider.getUriForFile(
                                context,
                                context.getPackageName() + ".fileprovider",
                                new File(exportPath));
                    }
                    shareIntentVideo.setComponent(com);
                    shareIntentVideo.putExtra(Intent.EXTRA_TITLE, "Title");
                    shareIntentVideo.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                    shareIntentVideo.putExtra(Intent.EXTRA_TEXT, "#Master Recorderapp made with @Master Recorderapp");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        shareIntentVideo.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        uriTarget = FileProvider.getUriForFile(
                                context,
                                context.getPackageName() + ".fileprovider",
                                new File(exportPath));
                    }
                    shareIntentVideo.putExtra(Intent.EXTRA_STREAM, uriTarget);
                    startActivity(shareIntentVideo);
                }
            } else {//启动导出
                // With no finished file, sharing starts an export first, using channel 7.
                shareWithQuality(7, info);

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    private PackageManager packageManager;

    private List<ResolveInfo> queryShareTargets() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        // The stream extra only shapes the query so that targets accepting a video stream match;
        // no file is read.
        File tempFile = new File("");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(tempFile));
        List<ResolveInfo> targets = packageManager.queryIntentActivities(shareIntent, PackageManager
                .MATCH_DEFAULT_ONLY);
        ArrayList<ResolveInfo> list = new ArrayList<ResolveInfo>();
        Iterator<ResolveInfo> it = targets.iterator();
        // The iterator and the index advance together, so info and targets.get(i) are always the
        // same entry.
        for (int i = 0; i < targets.size(); i++) {
            if (!it.hasNext()) {
                break;
            }
            ResolveInfo info = it.next();

            // YouTube is left out of this list, as is this app itself.
            if (!info.activityInfo.packageName.equals("com.google.android.youtube") &&
                    !info.activityInfo.packageName.equals(VideoEditorApplication.appPackageName)
                    ) {
                if (targets.get(i).activityInfo.packageName.equals(
                        info.activityInfo.packageName)) {
                    list.add(info);
                }
            }
        }
        return list;
    }


    private void showFacebookTip() {
        String title = getString(com.yalantis.ucrop.R.string.abc_action_bar_home_description);
        String content = getString(R.string.facebook_copyright_tip);
        DialogUtils.showTipsDialog(context, title, content, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToFacebook();
            }
        });
    }


    private void shareToFacebook() {
        final ResolveInfo info =
                findShareActivity(context, "com.facebook.katana");
        // Without the Facebook app installed, a dialog with the store link is opened instead.
        if (info == null) {
            openUrlDialog(facebookUrl);
            return;
        }
        AnalyticsHelper.logEvent(this, "SHARE_VIA_FB");
        if (1 == exportState || 4 == exportState) {
            File sourceFile = null;
            // A finished state with a null path returns without any message.
            if (exportPath == null) {
                return;
            }
            exportStarted = true;
            Uri uri;
            uri = Uri.fromFile(sourceFile = new File(exportPath));
            ActivityInfo app = info.activityInfo;
            ComponentName com = new ComponentName(app.applicationInfo.packageName, app.name);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);

            if (editorType != null && editorType.equalsIgnoreCase("mp3")) {
                shareIntent.setType("audio/*");
            } else {
                shareIntent.setType("video/*");
            }
            shareIntent.setComponent(com);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "#Master Recorderapp made with @Master Recorderapp");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(
                        context,
                        context.getPackageName() + ".fileprovider",
                        new File(exportPath));
            }
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(shareIntent);
        } else {
            // Channel 11 marks a Facebook share that needs an export first.
            shareWithQuality(11, info);
        }
    }


    private void shareWithQuality(final int channel, final ResolveInfo info) {

        if (exportType != 1) {
            // 首次记录原始的导出尺寸
            if (FxLibConfig.originalExportWidth == 0 && FxLibConfig.originalExportHeight == 0) {
                FxLibConfig.originalExportWidth = FxLibConfig.exportWidth;
                FxLibConfig.originalExportHeight = FxLibConfig.exportHeight;
            }
            exportMode2 = AppSettings.getExportQualityMode(context, 0);
            if (VideoEditorApplication.randomExportQuality) {
                // A time-based seed chooses between compress (1) and keep (2) when random quality
                // is on.
                exportMode2 = new Random(DateUtils2.getTimeSeed()).nextBoolean() ? 1 : 2;
            }
            // Mode 0 leaves the choice to prepareExport and skips the size handling below.
            if (exportMode2 == 0) {
                prepareExport(channel, info);
                return;
            }
            // Channel 15 is the only channel that does not mark sharing as started here.
            if (channel != 15) {
                exportStarted = true;
            }
            FxLibConfig.exportWidth = FxLibConfig.originalExportWidth;
            FxLibConfig.exportHeight = FxLibConfig.originalExportHeight;
            if (exportMode2 == 2) { //原始画质
                AnalyticsHelper.logEvent(context, "OUTPUT_AUTO_KEEP_QUALITY");
            } else if (exportMode2 == 1) { //压缩画质
                AnalyticsHelper.logEvent(context, "OUTPUT_AUTO_COMPRESS_QUALITY");
            } else if (exportMode2 == 3) { //1080P高级画质
                // 1080p needs the library flag, canExport1080p, and a screen whose shorter side is
                // at least 1080. For example, 1080x2340 passes, while 720x1280 falls back to mode
                // 2.
                if (FxLibConfig.enable1080p && canExport1080p && Math.min(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight) >= 1080) {
                    //强制改变编码开始化参数
                    FxLibConfig.exportWidth = 1080;
                    FxLibConfig.exportHeight = 1920;
                    AnalyticsHelper.logEvent(context, "OUTPUT_AUTO_1080P_QUALITY");
                } else {
                    exportMode2 = 2; //无法导出1080P，使用原始画质
                    AnalyticsHelper.logEvent(context, "OUTPUT_AUTO_KEEP_QUALITY");
                }
            }
            exportForShare(channel, info);
        } else if (channel != 0) {
            // A reverse edit is handed to FullScreenExportToolsActivity together with the trim
            // bundle and channel, and this activity finishes.
            if (exportType == 1 && !TextUtils.isEmpty(editorType) && editorType.equals("video_reverse")) {
                Bundle cutBundle = getIntent().getBundleExtra("trim_bundle");
                Intent intent = new Intent();
                intent.setClass(context, FullScreenExportToolsActivity.class);
                intent.putExtra("editorType", editorType);
                intent.putExtra("exporttype", "1");
                intent.putExtra("exportduration", 0);
                intent.putExtra("tag", 2);
                intent.putExtra("enableads", true);
                intent.putExtra("export2share", true);
                intent.putExtra("shareChannel", channel);
                intent.putExtra("trim_bundle", cutBundle);
                intent.putExtra("editor_mode", editorMode);
                if (info != null) {
                    intent.putExtra("paramResolveInfo", info);
                }
                startActivity(intent);
                finish();
            } else {
                shareWithTrimParams(channel, info);
            }
        }
    }


    public void saveDraft() {
        // The draft is saved on a background thread, which reads mediaDatabase at the moment it
        // runs.
        Thread thread = new Thread() {
            @Override
            public void run() {
                VideoEditorApplication.getInstance().getDraftBoxHandler().saveDraft(mediaDatabase);
            }
        };
        thread.start();
    }
}
