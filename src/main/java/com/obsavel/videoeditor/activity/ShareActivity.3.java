package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.AppConfig;
import com.obsavel.videoeditor.control.ExportFileCleaner;
import com.obsavel.videoeditor.entity.ThirdPartHelper;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.windowmanager.AnalyticsHelper;

import java.io.File;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SerializeEditData;

public class ShareActivity extends BaseActivity implements VSApiInterFace {
    public static boolean enableAds;
    private FrameLayout contentLayout;
    private ImageView thumbnailView;
    private LinearLayout bottomLayout;
    /**
     * 当前激活的context
     */
    private Context context;
    int exportState = 0;
    String exportPath;
    Tools exportTool;
    boolean busy = false;
    boolean shareEnabled = false;
    Dialog modeDialog = null;
    private Handler handler = new Handler();
    private boolean exportCancelled = false;
    //export type
    private int exportType = -1;
    private String editorType = "";

    /**
     * 开始导出
     */
    protected void startExport() {
        LinearLayout exportLayout = (LinearLayout) findViewById(com.dravelor.recorder.editor.R.id.ln_share_ex);
        // -1 means no export type was given, and then the export section is hidden.
        if (exportType != -1) {
            // Posted to a handler made with the activity, so building the tool and starting the
            // export run on its thread after startExport returns.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    SerializeEditData serializableData = (SerializeEditData) ShareActivity.this.getIntent().getSerializableExtra("date");
                    exportTool = new Tools(ShareActivity.this, exportType, null, serializableData, editorType);
                    // An invalid tool shows a failure toast and finishes the activity.
                    if (exportTool.valid) {
                        dismissTrimActivities();
                        exportTool.export(ShareActivity.this);
                    } else {
                        Context context = ShareActivity.this.context;
                        ToastUtil.show(context.getResources().getString(com.dravelor.recorder.editor.R.string.export_output_faild), -1, 1);
                        ShareActivity.this.finish();
                    }

                    exportTool.setExportCallback(new Tools.ExportCallback() {
                        @Override
                        public void onExportSuccess(String exportPath, MediaDatabase mediaDatabase) {
                            //load thumbnail
                            Bitmap thumbBitmap = ThumbnailUtils.createVideoThumbnail (exportPath, MediaStore.Video.Thumbnails.MINI_KIND);
                            // The thumbnail can be null, for example for an audio output, and then
                            // the view keeps its current image.
                            if (thumbBitmap != null) {
                                thumbnailView.setImageBitmap(thumbBitmap);
                            }
                            reportExportResult();
                            AnalyticsHelper.onEvent(ShareActivity.this, "EXPORT_VIDEO_SUCCESS");
                            Logger.debug("ShareActivity", "EXPORT_VIDEO_SUCCESS---4");
                            AnalyticsHelper.onEvent(ShareActivity.this, "EXPORT_VIDEO_SUCCESS_NEW_NORMAL");
                            Logger.debug("ShareActivity", "EXPORT_VIDEO_SUCCESS_NEW_NORMAL TOOLS QUICK EXPORT");

                            // The editor is closed once an export succeeds, and its static
                            // reference is cleared so later checks see it gone.
                            if (EditorActivity.instance != null) {
                                EditorActivity.instance.finish();
                                EditorActivity.instance = null;
                            }
                            ShareActivity.this.exportPath = exportPath;

                            // When a third-party app asked for the export, the result goes back to
                            // it and this screen closes at once, so exportState stays 0 and no
                            // preview, file cleaner or draft update runs.
                            if (VideoEditorApplication.getInstance().thirdPartRequest != null) {
                                ThirdPartHelper.returnToThirdPartApp(ShareActivity.this, ShareActivity.this.exportPath, 1, "video export ok");
                                ShareActivity.this.finish();
                                ThirdPartHelper.resetThirdPartSession(context);
                                return;
                            }

                            // 1 marks a finished export; 0 is the initial state.
                            exportState = 1;
                            // Audio output hides the bottom layout.
                            if(ShareActivity.this.exportPath.endsWith(".mp3")){
                                bottomLayout.setVisibility(View.GONE);
                            }
                            showOutputPreview(false);
                            new ExportFileCleaner(context, new File(ShareActivity.this.exportPath));
                            MainActivity.hasNewExport = true;

                            // A draft is never marked complete here; any other project is flagged
                            // complete before the draft box is updated on a separate thread, off
                            // the UI thread.
                            if(mediaDatabase != null) {
                                if (!mediaDatabase.isDraft)
                                    mediaDatabase.isComplete = true;
                                //更新草稿箱
                                new Thread() {
                                    @Override
                                    public void run() {
                                        VideoEditorApplication.getInstance().getDraftBoxHandler().updateDraft(mediaDatabase);
                                    }
                                }.start();
                            }
                        }
                    });
                }
            });
        } else {
            exportLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 关闭对话框
     */
    private void hideProgressDialog() {
        // Only in dialog mode: the reference is dropped so a second call does nothing, and the
        // shown flag is written once.
        if (AppConfig.isDialogModeEnabled(context)) {
            if (modeDialog != null) {
                if (modeDialog.isShowing()) {
                    modeDialog.dismiss();
                }
                modeDialog = null;
            }
            if (!AppConfig.getDialogShownFlag(context)) {
                AppConfig.setDialogShownFlag(context, true);
            }
        }
    }

}
