package com.obsavel.videoeditor.activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.videoeditor.EditorStore;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.control.FileScanner;
import com.obsavel.videoeditor.entity.ThirdPartHelper;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.windowmanager.AnalyticsHelper;

import java.io.File;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SerializeEditData;

public class ShareActivity extends BaseActivity implements VSApiInterFace {
    public static boolean isRunning;
    int exportState = 0; // 导出状态，1-导出成功
    private Context context;
    private FrameLayout frameContainer;


    boolean busy = false;
    String facebookUrl = VideoEditorApplication.marketUrlPrefix
            + "apps/details?id=com.facebook.katana";
    String exportPath;
    Tools exportTool;
    private int glViewWidth;
    private int glViewHeight;
    String weiboUrl = "http://m.weibo.com/web/cellphone.php?topnav=1&wvr=4#android";
    boolean shareEnabled = false;
    private Handler handler = new Handler();

    private String exportName = "";
    private int exportMode = 0;

    /**
     * -1 means there is nothing to export. shareExportedVideo then only hides the share layout and
     * starts no export.
     */
    private int exportType = -1;
    /**
     * Initialised to "" rather than null, because the export callback calls editorType.equals(...)
     * without a null check.
     */
    private String editorType = "";
    private boolean exportSucceeded = false;

    /**
     * Runs the export described by editData and, once it finishes, hands the output to the share
     * target picked by shareChannel. Channels 3, 4, 5, 6, 7, 8 and 11 read
     * resolveInfo.activityInfo, so callers must pass a non-null resolveInfo for them. Channels 1,
     * 2, 9, 10, 13, 14 and 15 do not use it. trimMode, editTypeNew, oldPath and segmentCount are
     * only used for analytics labels or passed on as extras.
     */
    private void shareExportedVideo(final int shareChannel,
                                    final SerializeEditData editData,
                                    final ResolveInfo resolveInfo, final int trimMode, final int editTypeNew, final String oldPath, final int segmentCount) {

        final LinearLayout layout = (LinearLayout) findViewById(com.dravelor.recorder.editor.R.id.ln_share_ex);
        // With the -1 sentinel the else branch only hides ln_share_ex. No export starts and no
        // callback is registered.
        if (exportType != -1) {
            // Posted to a Handler that was created during field initialisation, so it is bound to
            // the thread that built the activity. The export setup therefore runs on that looper
            // after the current message has finished, not inside this call.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    exportTool = new Tools(ShareActivity.this, exportType, null,
                            editData, editorType);
                    // If Tools rejects the input, the user sees the failure toast and the activity
                    // finishes instead of exporting.
                    if (exportTool.isValid) {
                        // The trim screens are dismissed before the export starts, not after it
                        // completes.
                        dismissTrimActivities();
                        exportTool.startExport(ShareActivity.this);

                    } else {
                        ToastUtil
                                .showToast(context.getResources()
                                                .getString(com.dravelor.recorder.editor.R.string.export_output_faild),
                                        -1, 1);
                        ShareActivity.this.finish();
                    }

                    exportTool.setExportCallback(new Tools.ExportCallback() {
                        @Override
                        public void onExportComplete(String outputPath,
                                                     MediaDatabase mediaDatabase) {
                            // Only trim modes 0 and 3 log a quick-trim success label. Any other
                            // trimMode logs nothing here.
                            if(editorType.equals("trim")){
                                if (trimMode == 0) {//剪切选中的部分 0
                                    //这里设置完成事件
                                    AnalyticsHelper.logEventLabel(context, "TRIM_EXPORT_SUCCESS_QUICK",
                                            "剪切选中的部分");
                                } else if (trimMode == 3) {//删除选中的部分 3
                                    //这里设置完成事件
                                    AnalyticsHelper.logEventLabel(context, "TRIM_EXPORT_SUCCESS_QUICK",
                                            "删除选中的部分");
                                }
                            }
                            if(editorType.equals("multi_trim")){
                                // Only mode 5 of multi_trim is counted. segmentCount falls into
                                // the buckets 1, 2-5, 6-10 and 10+. For example, 7 segments log
                                // "6-10" and 11 log "10+". A count of 0 or less logs nothing.
                                if (trimMode == 5) { //合并选中部分 5
                                    if(segmentCount>0&&segmentCount<=1){
                                        AnalyticsHelper.logEventLabel(context, "Ultracut_success_save",
                                                "合并的视频段数：1");

                                    }else if(segmentCount>1&&segmentCount<=5){
                                        AnalyticsHelper.logEventLabel(context, "Ultracut_success_save",
                                                "合并的视频段数：2-5");
                                    }else if(segmentCount>5&&segmentCount<=10){
                                        AnalyticsHelper.logEventLabel(context, "Ultracut_success_save",
                                                "合并的视频段数：6-10");
                                    }else if(segmentCount>10){
                                        AnalyticsHelper.logEventLabel(context, "Ultracut_success_save",
                                                "合并的视频段数：10+");
                                    }
                                }
                            }

                            reportExportResult();

                            AnalyticsHelper.logEvent(ShareActivity.this, "EXPORT_VIDEO_SUCCESS");
                            Logger.log("ShareActivity", "EXPORT_VIDEO_SUCCESS---3");

                            AnalyticsHelper.logEvent(ShareActivity.this, "EXPORT_VIDEO_SUCCESS_NEW_NORMAL");
                            Logger.log("ShareActivity", "EXPORT_VIDEO_SUCCESS_NEW_NORMAL TOOLS");
                            // Both static references are cleared after finishing, so a later
                            // export does not finish the same instance again and the closed
                            // activity is not kept reachable.
                            if (EditorActivity.instance != null) {
                                EditorActivity.instance.finish();
                                EditorActivity.instance = null;
                            }
                            if(TrimChoiceActivity.instance!=null){
                                TrimChoiceActivity.instance.finish();
                                TrimChoiceActivity.instance =null;
                            }


                            // exportPath has to be set before the third-party return below,
                            // because that return hands exportPath back to the caller.
                            exportPath = outputPath;
                            // 第三方应用调用时，返回结果并结束分享页面
                            if (VideoEditorApplication.getInstance().thirdPartSession != null ) {
                                ThirdPartHelper.returnToThirdPartApp(ShareActivity.this,
                                        exportPath, 1,
                                        "video export ok");
                                //结束分享页面
                                finish();
                                //清除第三方标识，使应用恢复正常运行
                                ThirdPartHelper.resetThirdPartSession(context);
                                return;
                            }

                            // The second argument is true only when a non-empty exportName was
                            // set.
                            VideoEditorApplication.getInstance().addExportedRecord(exportPath,
                                    !TextUtils.isEmpty(exportName), exportMode, "");
                            // 1 marks a successful export, matching the field's own comment. It is
                            // set before the preview is shown.
                            exportState = 1;
                            showOutputPreview(true);

                            new FileScanner(context, new File(exportPath));
                            MainActivity.videoExported = true;
                            exportSucceeded = true;
                            // From here on the share branches rely only on exportPath and the
                            // fields of this activity. The editor store and Tools resources have
                            // already been released at this point.
                            EditorStore.instance = null;
                            Tools.releaseResources();

                            // 获取导出视频的分辨率
                            int[] wh_info = Tools.getVideoRealWidthHeight(exportPath);
                            // A non-positive width or height from the probe leaves the previous
                            // glViewWidth or glViewHeight unchanged instead of overwriting it with
                            // 0.
                            if (wh_info[0] > 0) {
                                glViewWidth=wh_info[0];
                            }
                            if (wh_info[1] > 0) {
                                glViewHeight=wh_info[1];
                            }
                            // Channel 1 passes everything to ShareResultActivity and closes this
                            // screen. The extra keys here must match the keys that activity reads.
                            if (shareChannel == 1) {
                                Intent intent = new Intent();
                                intent.setClass(context, ShareResultActivity.class);
                                intent.putExtra("shareChannel", shareChannel);
                                intent.putExtra("export2share", true);
                                intent.putExtra("trimOrCompress", true);
                                intent.putExtra("path",
                                        exportPath);
                                intent.putExtra("exporttype", exportType);
                                intent.putExtra("editorType", editorType);
                                intent.putExtra("editTypeNew", editTypeNew);
                                intent.putExtra("glViewWidth", glViewWidth);
                                intent.putExtra("glViewHeight", glViewHeight);
                                intent.putExtra("oldPath", oldPath);
                                intent.putExtra("date", mediaDatabase);
                                context.startActivity(intent);
                                finish();
                            } else if (shareChannel == 15) {

                            } else if (shareChannel == 2) {
                                if (exportPath != null) {
                                    Intent intent = new Intent();
                                    ComponentName comp = new ComponentName(
                                            "com.tencent.mm",
                                            "com.tencent.mm.ui.tools.ShareImgUI");
                                    intent.setComponent(comp);
                                    intent.setAction(Intent.ACTION_SEND);
                                    if (editorType != null
                                            && editorType.equalsIgnoreCase("mp3")) {
                                        intent.setType("audio/*");
                                    } else {
                                        intent.setType("video/*");
                                    }
                                    File file = new File(exportPath);
                                    if (file != null && file.exists() && file.isFile()) {
                                        if (editorType != null
                                                && editorType.equalsIgnoreCase("mp3")) {
                                            intent.setType("audio/*");
                                        } else {
                                            intent.setType("video/*");
                                        }

                                        Uri uri = Uri.fromFile(file);

                                        if (Build.VERSION.SDK_INT >= 24) {
                                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //添加这一句表示对目标应用临时授权该Uri所代表的文件
                                            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(exportPath)); //通过FileProvider创建一个content类型的Uri
                                        }


                                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                                        startActivity(intent);
                                    }
                                }
                            } else if (shareChannel == 3) {

                                // Channels 3 and 4 send to the exact activity chosen in
                                // resolveInfo, and only when the exported file exists as a regular
                                // file.
                                if (exportPath != null) {
                                    ComponentName comp = new ComponentName(
                                            resolveInfo.activityInfo.applicationInfo.packageName,
                                            resolveInfo.activityInfo.name);

                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    if (editorType != null
                                            && editorType.equalsIgnoreCase("mp3")) {
                                        intent.setType("audio/*");
                                    } else {
                                        intent.setType("video/*");
                                    }

                                    intent.setComponent(comp);

                                    File file = new File(exportPath);
                                    if (file != null && file.exists() && file.isFile()) {
                                        if (editorType != null
                                                && editorType.equalsIgnoreCase("mp3")) {
                                            intent.setType("audio/*");
                                        } else {
                                            intent.setType("video/*");
                                        }
                                        Uri uri = Uri.fromFile(file);
                                        if (Build.VERSION.SDK_INT >= 24) {
                                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //添加这一句表示对目标应用临时授权该Uri所代表的文件
                                            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(exportPath)); //通过FileProvider创建一个content类型的Uri
                                        }
                                        intent.putExtra(Intent.EXTRA_STREAM, uri);

                                        startActivity(intent);
                                    }
                                }


                            } else if (shareChannel == 4) {
                                if (exportPath != null) {
                                    Intent intent = new Intent();
                                    ComponentName comp = new ComponentName(
                                            resolveInfo.activityInfo.applicationInfo.packageName,
                                            resolveInfo.activityInfo.name);

                                    intent.setComponent(comp);
                                    intent.setAction(Intent.ACTION_SEND);
                                    if (editorType != null
                                            && editorType.equalsIgnoreCase("mp3")) {
                                        intent.setType("audio/*");
                                    } else {
                                        intent.setType("video/*");
                                    }

                                    File file = new File(exportPath);
                                    if (file != null && file.exists() && file.isFile()) {
                                        if (editorType != null
                                                && editorType.equalsIgnoreCase("mp3")) {
                                            intent.setType("audio/*");
                                        } else {
                                            intent.setType("video/*");
                                        }

                                        Uri uri = Uri.fromFile(file);

                                        if (Build.VERSION.SDK_INT >= 24) {
                                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //添加这一句表示对目标应用临时授权该Uri所代表的文件
                                            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(exportPath)); //通过FileProvider创建一个content类型的Uri
                                        }

                                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                                        startActivity(intent);
                                    }
                                }
                            } else if (shareChannel == 5) {
                                // Channel 5 does not check the file. On API 24 and above the
                                // parsed path is always replaced by a FileProvider Uri before it
                                // is attached.
                                if (exportPath != null) {
                                    Uri uri = Uri.parse(exportPath);

                                    ComponentName comp = new ComponentName(
                                            resolveInfo.activityInfo.applicationInfo.packageName,
                                            resolveInfo.activityInfo.name);
                                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                    if (editorType != null
                                            && editorType.equalsIgnoreCase("mp3")) {
                                        sharingIntent.setType("audio/*");
                                    } else {
                                        sharingIntent.setType("video/*");
                                    }

                                    sharingIntent.setComponent(comp);
                                    sharingIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                                    sharingIntent.putExtra(
                                            Intent.EXTRA_TEXT,
                                            "#Master Recorderapp made with @Master Recorderapp");


                                    if (Build.VERSION.SDK_INT >= 24) {
                                        sharingIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //添加这一句表示对目标应用临时授权该Uri所代表的文件
                                        uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(exportPath)); //通过FileProvider创建一个content类型的Uri
                                    }

                                    sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                    startActivity(sharingIntent);
                                }
                            } else if (shareChannel == 6) {
                                // The capacity of 4 is only an initial size; three values are put.
                                ContentValues content = new ContentValues(4);
                                // DATE_ADDED is stored in seconds. For example, 12,345,000 ms
                                // becomes 12,345.
                                content.put(MediaStore.Video.Media.DATE_ADDED,
                                        System.currentTimeMillis() / 1000);
                                content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                                Logger.log("cxs", "share path = " + exportPath);
                                // The "_data" column ties the new row to the exported file path.
                                content.put("_data", exportPath);
                                ContentResolver resolver = context
                                        .getContentResolver();
                                Uri uri = resolver.insert(
                                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                        content);
                                // If the insert returns no Uri, an existing Uri is looked up
                                // through getVideoUri. If that also finds nothing, a toast is
                                // shown and the callback returns without starting a share. All of
                                // the success bookkeeping above has already run by then.
                                if (uri == null) {
                                    String finalVideoUri = getVideoUri(context,
                                            exportPath);
                                    if (finalVideoUri != null) {
                                        uri = Uri.parse(finalVideoUri);
                                    } else {
                                        ToastUtil
                                                .showToast(context
                                                                .getResources()
                                                                .getString(
                                                                        com.dravelor.recorder.editor.R.string.share_info_error),
                                                        -1, 1);
                                        AnalyticsHelper.logEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
                                        return;
                                    }
                                }

                                ComponentName comp = new ComponentName(
                                        resolveInfo.activityInfo.applicationInfo.packageName,
                                        resolveInfo.activityInfo.name);
                                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                if (editorType != null
                                        && editorType.equalsIgnoreCase("mp3")) {
                                    sharingIntent.setType("audio/*");
                                } else {
                                    sharingIntent.setType("video/*");
                                }

                                sharingIntent.setComponent(comp);
                                sharingIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                                sharingIntent
                                        .putExtra(
                                                Intent.EXTRA_SUBJECT,
                                                "Created by VideoShow:http://appsite.example/free");
                                sharingIntent.putExtra(
                                        Intent.EXTRA_TEXT,
                                        "#Master Recorderapp made with @Master Recorderapp");
                                sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);

                                startActivity(sharingIntent);

                            } else if (shareChannel == 8) {
                                Uri uri = Uri.parse(exportPath);
                                ResolveInfo extraResolveInfo = (ResolveInfo) getIntent()
                                        .getParcelableExtra("paramResolveInfo");

                                ComponentName comp = new ComponentName(
                                        resolveInfo.activityInfo.packageName,
                                        resolveInfo.activityInfo.name);
                                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                if (editorType != null
                                        && editorType.equalsIgnoreCase("mp3")) {
                                    sharingIntent.setType("audio/*");
                                } else {
                                    sharingIntent.setType("video/*");
                                }
                                sharingIntent.setComponent(comp);
                                sharingIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                                sharingIntent
                                        .putExtra(
                                                Intent.EXTRA_TEXT,
                                                "#Master Recorderapp made with @Master Recorderapp");

                                if (Build.VERSION.SDK_INT >= 24) {
                                    sharingIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //添加这一句表示对目标应用临时授权该Uri所代表的文件
                                    uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(exportPath)); //通过FileProvider创建一个content类型的Uri
                                }

                                sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                // Only channels 8 and 9 catch a failure to start the target and
                                // log it. In the other branches an exception from startActivity is
                                // not caught in this callback.
                                try {
                                    startActivity(sharingIntent);
                                } catch (Exception e) {
                                    Logger.log("ShareActivity", e.toString());
                                }
                            } else if (shareChannel == 9) {
                                Uri uri = Uri.parse(exportPath);

                                ComponentName comp = new ComponentName("com.whatsapp",
                                        "com.whatsapp.ContactPicker");

                                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                if (editorType != null
                                        && editorType.equalsIgnoreCase("mp3")) {
                                    sharingIntent.setType("audio/*");
                                } else {
                                    sharingIntent.setType("video/*");
                                }
                                sharingIntent.setComponent(comp);
                                sharingIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                                sharingIntent
                                        .putExtra(
                                                Intent.EXTRA_TEXT,
                                                "#Master Recorderapp made with @Master Recorderapp");


                                if (Build.VERSION.SDK_INT >= 24) {
                                    sharingIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //添加这一句表示对目标应用临时授权该Uri所代表的文件
                                    uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(exportPath)); //通过FileProvider创建一个content类型的Uri
                                }

                                sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);

                                try {
                                    startActivity(sharingIntent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (shareChannel == 10) {
                                File file = new File(exportPath);
                                Intent shareIntent = new Intent(
                                        Intent.ACTION_SEND,
                                        Uri.parse("smsto:"));
                                shareIntent.putExtra("subject", file.getName());
                                if (editorType != null
                                        && editorType.equalsIgnoreCase("mp3")) {
                                    shareIntent.setType("audio/*");
                                } else {
                                    shareIntent.setType("video/*");
                                }
                                // Every occurrence of "V Recorder" in the string resource is
                                // replaced before it is sent.
                                shareIntent.putExtra("body",
                                        getResources().getString(com.dravelor.recorder.editor.R.string.send_to_friend_sms).replace("V Recorder"," Master Recorder"));

                                Uri uri = Uri.fromFile(file);

                                if (Build.VERSION.SDK_INT >= 24) {
                                    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //添加这一句表示对目标应用临时授权该Uri所代表的文件
                                    uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(exportPath)); //通过FileProvider创建一个content类型的Uri
                                }

                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                startActivity(shareIntent);
                            } else if (shareChannel == 11) {
                                Uri uri = Uri.fromFile(new File(exportPath));
                                ComponentName comp = new ComponentName(
                                        resolveInfo.activityInfo.applicationInfo.packageName,
                                        resolveInfo.activityInfo.name);

                                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                if (editorType != null
                                        && editorType.equalsIgnoreCase("mp3")) {
                                    sharingIntent.setType("audio/*");
                                } else {
                                    sharingIntent.setType("video/*");
                                }
                                sharingIntent.setComponent(comp);
                                sharingIntent
                                        .putExtra(
                                                Intent.EXTRA_TEXT,
                                                "#Master Recorderapp made with @Master Recorderapp");

                                if (Build.VERSION.SDK_INT >= 24) {
                                    sharingIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //添加这一句表示对目标应用临时授权该Uri所代表的文件
                                    uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(exportPath)); //通过FileProvider创建一个content类型的Uri
                                }

                                sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                startActivity(sharingIntent);

                            } else if (shareChannel == 14) {
                                shareToMessenger();
                            } else if (shareChannel == 13) {
                                File file = new File(exportPath);
                                Intent shareIntent = new Intent(
                                        Intent.ACTION_SEND);
                                shareIntent.putExtra("subject", file.getName());
                                if (editorType != null
                                        && editorType.equalsIgnoreCase("mp3")) {
                                    shareIntent.setType("audio/*");
                                } else {
                                    shareIntent.setType("video/*");
                                }
                                shareIntent.putExtra("body",
                                        getResources().getString(com.dravelor.recorder.editor.R.string.send_to_friend_sms).replace("V Recorder"," Master Recorder"));
                                Uri uri = Uri.fromFile(file);

                                if (Build.VERSION.SDK_INT >= 24) {
                                    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //添加这一句表示对目标应用临时授权该Uri所代表的文件
                                    uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(exportPath)); //通过FileProvider创建一个content类型的Uri
                                }

                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                startActivity(shareIntent);
                            } else if (shareChannel == 7) {
                                {
                                    Uri uri = Uri.fromFile(new File(exportPath));
                                    // Channel 7 shares directly to the chosen app unless it is the
                                    // one fixed package checked here. That package goes through
                                    // the MediaStore route used by channel 6.
                                    if (!resolveInfo.activityInfo.packageName.equals("com.google.android.youtube")) {
                                        Logger.debug("shareDefault", "packageName" + resolveInfo.activityInfo.packageName + "name" + resolveInfo.activityInfo.name);
                                        Intent intent = new Intent(Intent.ACTION_SEND);
                                        if (editorType != null
                                                && editorType.equalsIgnoreCase("mp3")) {
                                            intent.setType("audio/*");
                                        } else {
                                            intent.setType("video/*");
                                        }
                                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                                        intent.putExtra(Intent.EXTRA_TEXT,
                                                "#Master Recorderapp made with @Master Recorderapp");
                                        intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));

                                        if (Build.VERSION.SDK_INT >= 24) {
                                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //添加这一句表示对目标应用临时授权该Uri所代表的文件
                                            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(exportPath)); //通过FileProvider创建一个content类型的Uri
                                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                                        }
                                        ShareActivity.this.startActivity(intent);
                                    } else {
                                        ContentValues content = new ContentValues(4);
                                        content.put(MediaStore.Video.Media.DATE_ADDED,
                                                System.currentTimeMillis() / 1000);
                                        content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                                        Logger.log("cxs", "share path = " + exportPath);
                                        content.put("_data", exportPath);
                                        ContentResolver resolver = context
                                                .getContentResolver();
                                        // Same MediaStore insert and lookup fallback as channel 6.
                                        // A failure shows a toast and returns from the callback.
                                        uri = resolver.insert(
                                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                                content);
                                        if (uri == null) {
                                            String finalVideoUri = getVideoUri(context,
                                                    exportPath);
                                            if (finalVideoUri != null) {
                                                uri = Uri.parse(finalVideoUri);
                                            } else {
                                                ToastUtil
                                                        .showToast(context
                                                                        .getResources()
                                                                        .getString(
                                                                                com.dravelor.recorder.editor.R.string.share_info_error),
                                                                -1, 1);
                                                AnalyticsHelper.logEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
                                                return;
                                            }
                                        }

                                        ComponentName comp = new ComponentName(
                                                resolveInfo.activityInfo.applicationInfo.packageName,
                                                resolveInfo.activityInfo.name);
                                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                        if (editorType != null
                                                && editorType
                                                .equalsIgnoreCase("mp3")) {
                                            sharingIntent.setType("audio/*");
                                        } else {
                                            sharingIntent.setType("video/*");
                                        }

                                        sharingIntent.setComponent(comp);
                                        sharingIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                                        sharingIntent
                                                .putExtra(
                                                        Intent.EXTRA_TEXT,
                                                        "#Master Recorderapp made with @Master Recorderapp");

                                        // On API 24 and above the MediaStore Uri obtained above is
                                        // replaced by a FileProvider Uri before it is attached.
                                        if (Build.VERSION.SDK_INT >= 24) {
                                            sharingIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //添加这一句表示对目标应用临时授权该Uri所代表的文件
                                            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(exportPath)); //通过FileProvider创建一个content类型的Uri
                                        }

                                        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                        startActivity(sharingIntent);
                                    }
                                }

                            }


                        }

                    });

                }
            });
        } else {
            layout.setVisibility(View.GONE);
        }

    }
}
