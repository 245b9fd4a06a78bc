package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.windowmanager.WindowHelper;
import hl.productor.fxlib.FxConfig;
import util.FileUtil;
import app.audiomix.FileManager;
import app.download.DownloadListener2;
import external.ExportNotifier;
import external.AppInstallChecker;
import event.EventListener;
import event.EventMessage;

import java.io.File;
import java.util.ArrayList;
import org.dradelor.videoeditor.database.MediaDatabase;

public class EditorActivity extends BaseActivity implements
        View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener, DownloadListener2, View.OnClickListener {
    public Context context;
    private MediaDatabase mediaDatabase = null;
    private String mediaType;
    private boolean isResultPending;
    private boolean dirty = false;
    private int clipIndex2 = 0;
    private int extraOffset;
    private long lastBackPressTime;

    protected boolean handleLaunchIntent() {
        mediaType = "image/video";

        Intent intent2 = getIntent();
        if (intent2.getIntExtra("fileScanOpenType", 0) == 1) {
            mediaDatabase = (MediaDatabase) getIntent()
                    .getSerializableExtra("momentImages");
            applyThemeBackground(mediaDatabase.getFxThemeU3DEntity());
            return true;
        }

        String ac = intent2.getAction();
        if (ac == null)
            return finishOnBack();
        if (ac.equals("com.obsavel.videoeditor.param.action.THIRD_PART_EDIT")) {
            WindowHelper.reportEvent(context, "THIRD_PART_EDIT_ACTION");
            try {
                Bundle extras = intent2.getBundleExtra("com.obsavel.videoeditor.param.data");

                if (null == extras) {
                    return finishOnBack();
                }
                extras.getString("com.obsavel.videoeditor.param.back_result_action");
                String package_name = extras.getString("com.obsavel.videoeditor.param.package_name");
                ArrayList<String> input_files_path = extras.getStringArrayList("com.obsavel.videoeditor.param.input_files_path");
                String output_dir_path = extras.getString("com.obsavel.videoeditor.param.output_dir_path");
                String output_file_name = extras.getString("com.obsavel.videoeditor.param.output_file_name");
                String temp_dir_path = extras.getString("com.obsavel.videoeditor.param.temp_dir_path");
                extras.getBundle("com.obsavel.videoeditor.param.reback_extra_bundle");
                if (package_name != null) {
                    if (package_name.equalsIgnoreCase("com.thinkyeah.galleryvault"))
                        WindowHelper.reportEvent(context, "GALLERYVAULT_THIRD_PART_EDIT_ACTION");
                }
                if (null != input_files_path) {
                    if (input_files_path.size() == 0) {
                        return finishOnBack();
                    }
                    String ouputPath = null;
                    if (output_dir_path == null) {
                        ouputPath = FileManager.getOutputDir(3);
                    } else {
                        ouputPath = FileUtil.resolveDirPath(output_dir_path);
                        // 设置新地址到Extras
                        if (ouputPath != null && !ouputPath.equalsIgnoreCase(output_dir_path)) {
                            extras.putString("com.obsavel.videoeditor.param.output_dir_path", ouputPath);
                        }
                    }
                    FileUtil.createDirs(ouputPath);
                    String temp_path = null;
                    if (temp_dir_path == null) {
                        temp_path = FileManager.getTempDir();
                    } else {
                        temp_path = temp_dir_path;
                    }
                    FileUtil.createDirs(temp_path);
                    mediaDatabase = new MediaDatabase(ouputPath, temp_path);

                    VideoEditorApplication.getInstance().extras2 = extras;
                    mediaType = "image/video";
                    int error = 1;
                    String error_message = "video export ok";
                    for (String inputPath : input_files_path) {
                        Logger.info("EditorActivity", "inputPath:" + inputPath);
                        if (inputPath != null) {
                            if (!FileUtil.isFileExist(inputPath)) {
                                continue;
                            }
                            if (Tools.isLegacyVideoFile(inputPath)) {
                                ToastUtil.showResText(com.dravelor.recorder.editor.R.string.unregnizeformat);
                                if (AppInstallChecker.isCompressAppInstalled(context)) {

                                    if (input_files_path.size() > 1) {
                                        WindowHelper.reportEvent(context, "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY_MULTI");

                                    } else {
                                        WindowHelper.reportEvent(context, "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY");

                                    }
                                    Intent intent_make = new Intent();
                                    intent_make.setPackage("com.obsavel.videocompress");
                                    startActivity(intent_make);
                                    finish();
                                } else {

                                    if (input_files_path.size() > 1) {
                                        WindowHelper.reportEvent(context, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY_MULTI");

                                    } else {
                                        WindowHelper.reportEvent(context, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY");

                                    }
                                    VideoEditorApplication.getInstance().openMarketUrl(
                                            context,
                                            "https://goo.gl/uWPD21");
                                }
                                return false;
                            }
                            if (FxConfig.outputFormatId == 0) {
                                ((VideoEditorApplication) getApplicationContext()).initHardwareConfig();
                            }
                            if (FileUtil.isBlockedPath(context, inputPath, false)) {
                                return finishOnBack();
                            }
                            int result = mediaDatabase.addClip(inputPath, mediaType, true, null);
                            switch (result) {
                                case 0:
                                    break;
                                case 1:
                                case 7:
                                    // 视频长宽过大，不能导入
                                    ToastUtil.showResText(com.dravelor.recorder.editor.R.string.too_big_video);
                                    error = -2;
                                    error_message = "video export error, video is too big";
                                    break;
                                case 2:
                                case 3:
                                    ToastUtil.showResText(com.dravelor.recorder.editor.R.string.unregnizeformat);
                                    error = -4;
                                    error_message = "video export error,unsupported video format";
                                    WindowHelper.reportEvent(context, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                                    break;
                                case 4:
                                    // 超出最大导入图片数量，不能导入
                                    ToastUtil.showResTextWithGravity(com.dravelor.recorder.editor.R.string.exceed_cliplimit,
                                            -1,
                                            1);
                                    error = -4;
                                    error_message = "video export error,unsupported video format";
                                    break;
                                case 5:
                                    // 超出最大导入视频数量，不能导入
                                    ToastUtil.showResTextWithGravity(com.dravelor.recorder.editor.R.string.exceed_cliplimit_video,
                                            -1,
                                            1);
                                    error = -4;
                                    error_message = "video export error,unsupported video format";
                                    break;
                                case 6:
                                    // 图片或视频截取的时候发现不符合标准的来源，不能导入
                                    ToastUtil.showResTextWithGravity(com.dravelor.recorder.editor.R.string.add_video_format,
                                            -1,
                                            1);
                                    error = -4;
                                    error_message = "video export error,unsupported video format";
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                    if (error != 1) {
                        ExportNotifier.sendResult(EditorActivity.this, ouputPath + File.separator + output_file_name, error, error_message);

                        EditorActivity.this.finish();
                        ExportNotifier.notifyFinished(context);
                    }

                    if (mediaDatabase.getClipArray().size() > 0) {
                        return true;
                    } else {
                        return finishOnBack();
                    }
                }
                return finishOnBack();
            } catch (Exception e) {
                e.printStackTrace();

            }
        } else if (ac.equals(Intent.ACTION_SEND)
                || ac.equals(Intent.ACTION_SEND_MULTIPLE)
                || ac.equals(Intent.ACTION_EDIT)) {
            if (ac.equals(Intent.ACTION_SEND)) {
                WindowHelper.reportEvent(context, "EDITOR_ACTIVITY_ACTION_SEND_ALL");

            } else {
                WindowHelper.reportEvent(context, "EDITOR_ACTIVITY_ACTION_EDIT");

            }
            Bundle extras = intent2.getExtras();
            if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
                try {
                    ArrayList<Uri> imagePathList = new ArrayList<Uri>();
                    if (ac.equals(Intent.ACTION_SEND_MULTIPLE)) {
                        WindowHelper.reportEvent(context, "EDITOR_ACTIVITY_ACTION_SEND_MULTIPLE");

                        imagePathList = extras
                                .getParcelableArrayList(Intent.EXTRA_STREAM);
                    } else {

                        WindowHelper.reportEvent(context, "EDITOR_ACTIVITY_ACTION_SEND");

                        Uri imagePath = (Uri) extras
                                .getParcelable(Intent.EXTRA_STREAM);
                        if (imagePath != null) {
                            imagePathList.add(imagePath);
                        }
                    }
                    if (imagePathList == null || imagePathList.size() == 0) {
                        return finishOnBack();
                    }
                    String ouputPath = FileManager.getOutputDir(3);
                    String temp_path = VideoEditorApplication.getSdkDirectory();

                    File outputFile = new File(ouputPath);
                    if (!outputFile.exists()) {// Determine if the directory exists
                        outputFile.mkdirs();// Create a folder
                    }
                    mediaDatabase = new MediaDatabase(ouputPath, temp_path);
                    String sendPath = null;
                    for (Uri inputPath : imagePathList) {
                        sendPath = FileUtil.getPathFromStreamUri(context, inputPath);
                        Logger.info("EditorActivity", "sendPath-->" + sendPath);
                        if (sendPath == null) {
                            Logger.warn("EditorActivity", "intent.getDataString is null!222");
                            if (inputPath.toString().contains("file://")) {
                                sendPath = inputPath.getPath();

                            } else if (inputPath.toString().contains(
                                    "content://")) {
                                String urlpath = inputPath.getPath();
                                if (urlpath != null) {
                                    sendPath = FileUtil.getPathFromContentUri(this, inputPath);
                                }

                            }
                            if (sendPath == null) {
                                continue;
                            }
                        }
                        if (Tools.isLegacyVideoFile(sendPath)) {
                            ToastUtil.showResText(com.dravelor.recorder.editor.R.string.unregnizeformat);
                            if (AppInstallChecker.isCompressAppInstalled(context)) {
                                if (imagePathList.size() > 1) {
                                    WindowHelper.reportEvent(context, "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY_MULTI");

                                } else {
                                    WindowHelper.reportEvent(context, "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY");

                                }
                                Intent intent_make = new Intent();
                                intent_make.setPackage("com.obsavel.videocompress");
                                startActivity(intent_make);
                                finish();
                            } else {
                                if (imagePathList.size() > 1) {
                                    WindowHelper.reportEvent(context, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY_MULTI");

                                } else {
                                    WindowHelper.reportEvent(context, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY");

                                }
                                VideoEditorApplication.getInstance().openMarketUrl(
                                        context,
                                        "https://goo.gl/uWPD21");
                            }
                            return false;
                        }
                        if (FileUtil.isBlockedPath(context, sendPath, false)) {
                            return finishOnBack();
                        }
                        if (FxConfig.outputFormatId == 0) {
                            ((VideoEditorApplication) getApplicationContext()).initHardwareConfig();
                        }
                        int result = mediaDatabase.addClip(sendPath, mediaType,
                                true);
                        switch (result) {
                            case 0:
                                break;
                            case 1:
                                // 视频长宽过大，不能导入
                                ToastUtil.showResText(com.dravelor.recorder.editor.R.string.too_big_video);
                                break;
                            case 2:
                            case 3:
                                ToastUtil.showResText(com.dravelor.recorder.editor.R.string.unregnizeformat);
                                WindowHelper.reportEvent(context, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");

                                break;
                            case 4:
                                // 超出最大导入图片数量，不能导入
                                ToastUtil.showResTextWithGravity(com.dravelor.recorder.editor.R.string.exceed_cliplimit,
                                        -1,
                                        1);
                                break;
                            case 5:
                                // 超出最大导入视频数量，不能导入
                                ToastUtil.showResTextWithGravity(com.dravelor.recorder.editor.R.string.exceed_cliplimit_video,
                                        -1,
                                        1);
                                break;
                            case 6:
                                // 图片或视频截取的时候发现不符合标准的来源，不能导入
                                if ("image".equals(mediaType)) {
                                    ToastUtil.showResTextWithGravity(com.dravelor.recorder.editor.R.string.add_video_format,
                                            -1,
                                            1);
                                } else if ("video".equals(mediaType)) {
                                    ToastUtil.showResTextWithGravity(com.dravelor.recorder.editor.R.string.add_video_format,
                                            -1,
                                            1);
                                }
                                break;
                            case 7:
                                show4kProDialog();
                                return false;
                            default:
                                break;
                        }

                    }

                    if (mediaDatabase.getClipArray().size() > 0) {
                        return true;
                    } else {
                        return finishOnBack();
                    }

                } catch (Exception e) {

                    Logger.warn("EditorActivity", e.toString());
                }

            } else {
                if (!(extras != null
                        && extras.containsKey(Intent.EXTRA_TEXT))) {
                    if (intent2.getData() != null && intent2.getData().getPath() != null) {
                        String intadata = FileUtil.getPathFromUri(
                                context,
                                intent2.getData());

                        if (intadata == null) {
                            return finishOnBack();
                        }
                        String ouputPath = FileManager.getOutputDir(3);
                        String temp_path = VideoEditorApplication.getSdkDirectory();

                        File outputFile = new File(ouputPath);
                        if (!outputFile.exists()) {// Determine if the directory exists
                            outputFile.mkdirs();// Create a folder
                        }
                        mediaDatabase = new MediaDatabase(ouputPath, temp_path);
                        if (FileUtil.isBlockedPath(context, intadata,
                                false)) {
                            return finishOnBack();
                        }
                        if (FxConfig.outputFormatId == 0) {
                            ((VideoEditorApplication) getApplicationContext()).initHardwareConfig();
                        }
                        int result = mediaDatabase.addClip(intadata, mediaType,
                                true);
                        switch (result) {
                            case 0:
                                return true;
                            case 1:
                                // 视频长宽过大，不能导入
                                ToastUtil.showResText(com.dravelor.recorder.editor.R.string.too_big_video);
                                return finishOnBack();
                            case 2:
                                ToastUtil.showResText(com.dravelor.recorder.editor.R.string.unregnizeformat);
                                WindowHelper.reportEvent(context, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");

                                return finishOnBack();
                            case 3:
                                ToastUtil.showResText(com.dravelor.recorder.editor.R.string.unregnizeformat);
                                WindowHelper.reportEvent(context, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");

                                return finishOnBack();
                            case 4:
                                // 超出最大导入图片数量，不能导入
                                ToastUtil.showResTextWithGravity(com.dravelor.recorder.editor.R.string.exceed_cliplimit,
                                        -1,
                                        1);
                                return finishOnBack();
                            case 5:
                                // 超出最大导入视频数量，不能导入
                                ToastUtil.showResTextWithGravity(com.dravelor.recorder.editor.R.string.exceed_cliplimit_video,
                                        -1,
                                        1);
                                return finishOnBack();
                            case 6:
                                // 图片或视频截取的时候发现不符合标准的来源，不能导入
                                if ("image".equals(mediaType)) {
                                    ToastUtil.showResTextWithGravity(com.dravelor.recorder.editor.R.string.add_video_format,
                                            -1,
                                            1);
                                } else if ("video".equals(mediaType)) {
                                    ToastUtil.showResTextWithGravity(com.dravelor.recorder.editor.R.string.add_video_format,
                                            -1,
                                            1);
                                }
                                return finishOnBack();
                            case 7:
                                show4kProDialog();
                                return false;
                            default:
                                break;
                        }

                    }
                }

            }

            ToastUtil.showTextWithGravity(getResources().getString(
                    com.dravelor.recorder.editor.R.string.unvailable_video), -1, 1);
            return finishOnBack();

        } else if (ac.equals(Intent.ACTION_VIEW)) {
            Uri uri = intent2.getData();
            if (uri == null) {
                return finishOnBack();
            }
            String path = null;
            WindowHelper.reportEvent(context, "EDITOR_ACTIVITY_ACTION_VIEW");

            path = FileUtil.getPathFromUri(context, uri);
            if (path == null) {
                Logger.warn("EditorActivity", "intent.getDataString is null!222");
                if (uri.toString().contains("file://")) {
                    path = uri.getPath();

                } else if (uri.toString().contains("content://")) {
                    String urlpath = uri.getPath();
                    if (urlpath != null) {
                        path = FileUtil.getPathFromContentUri(this, uri);
                    }

                }
                if (path == null) {
                    return finishOnBack();
                }
            }

            if (Tools.isLegacyVideoFile(path)) {
                ToastUtil.showResText(com.dravelor.recorder.editor.R.string.unregnizeformat);
                if (AppInstallChecker.isCompressAppInstalled(context)) {
                    WindowHelper.reportEvent(context, "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY");

                    Intent intent_make = new Intent();
                    intent_make.setPackage("com.obsavel.videocompress");
                    startActivity(intent_make);
                    finish();
                } else {
                    WindowHelper.reportEvent(context, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY");

                    VideoEditorApplication.getInstance().openMarketUrl(context, "https://goo.gl/uWPD21");
                }
                return false;
            }

            String ouputPath = FileManager.getOutputDir(3);
            String temp_path = VideoEditorApplication.getSdkDirectory();

            File outputFile = new File(ouputPath);
            if (!outputFile.exists()) {// Determine if the directory exists
                outputFile.mkdirs();// Create a folder
            }
            mediaDatabase = new MediaDatabase(ouputPath, temp_path);
            if (FileUtil.isBlockedPath(context, path, false)) {
                return finishOnBack();
            }
            if (FxConfig.outputFormatId == 0) {
                ((VideoEditorApplication) getApplicationContext()).initHardwareConfig();
            }
            int result = mediaDatabase.addClip(path, mediaType, true);

            switch (result) {
                case 0:
                    return true;
                case 1:
                    // 视频长宽过大，不能导入
                    ToastUtil.showResText(com.dravelor.recorder.editor.R.string.too_big_video);
                    return finishOnBack();
                case 2:
                    ToastUtil.showResText(com.dravelor.recorder.editor.R.string.unregnizeformat);
                    WindowHelper.reportEvent(context, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");

                    return finishOnBack();
                case 3:
                    ToastUtil.showResText(com.dravelor.recorder.editor.R.string.unregnizeformat);
                    WindowHelper.reportEvent(context, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");

                    return finishOnBack();
                case 4:
                    // 超出最大导入图片数量，不能导入
                    ToastUtil.showResTextWithGravity(com.dravelor.recorder.editor.R.string.exceed_cliplimit,
                            -1,
                            1);
                    return finishOnBack();
                case 5:
                    // 超出最大导入视频数量，不能导入
                    ToastUtil.showResTextWithGravity(com.dravelor.recorder.editor.R.string.exceed_cliplimit_video,
                            -1,
                            1);
                    return finishOnBack();
                case 6:
                    // 图片或视频截取的时候发现不符合标准的来源，不能导入
                    if ("image".equals(mediaType)) {
                        ToastUtil.showResTextWithGravity(com.dravelor.recorder.editor.R.string.add_video_format,
                                -1,
                                1);
                    } else if ("video".equals(mediaType)) {
                        ToastUtil.showResTextWithGravity(com.dravelor.recorder.editor.R.string.add_video_format,
                                -1,
                                1);
                    }
                    return finishOnBack();
                case 7:
                    show4kProDialog();
                    return false;
                default:
                    break;
            }
        }
        ToastUtil.showTextWithGravity(getResources().getString(
                com.dravelor.recorder.editor.R.string.unvailable_video), -1, 1);
        return finishOnBack();
    }

    private class ExportEventListener implements EventListener {
        @Override
        public void onEvent(EventMessage msg) {
            int code = msg.getCode();
            switch (code) {
                case 6:
                case 7:
                case 8:
                case 9:
                    EditorActivity.this.refreshThemeAdapters();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Whether this call comes less than a second after the last accepted one.
     *
     * @return true if the call should be ignored as a repeat
     */
    public boolean isDoubleTap() {
        long currentPressTime = System.currentTimeMillis();
        long diff = currentPressTime - lastBackPressTime;
        if (0L < diff && diff < 1000L) {
            return true;
        }
        lastBackPressTime = currentPressTime;
        return false;
    }

    public void remove(View v) {
    }
}
