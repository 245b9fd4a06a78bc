/*
 * Shows a full-width popup after a screenshot is taken, with a thumbnail of the captured image and
 * buttons to view, share, edit or delete it. The constructor calls findViews before setContentView
 * and setupContent, because both use the views findViews assigns. The view, share and edit
 * handlers each check isShowing, log an analytics action and dismiss the popup before starting
 * another screen. Delete instead opens a confirmation dialog. Both of its buttons post a
 * ClosePaintEvent on EventBus, and confirming removes the database row and the file and then
 * broadcasts refreshes.
 */
package com.obsavel.videoeditor.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.EditorActivity;
import com.obsavel.videoeditor.activity.ImageLookActivity;
import com.obsavel.videoeditor.view.CustomShapeImageView;
import com.obsavel.videoeditor.view.RobotoBoldTextView;
import com.obsavel.videoeditor.view.RobotoMediumTextView;
import com.obsavel.videoeditor.windowmanager.ImageDetail;
import com.obsavel.videoeditor.windowmanager.ImageDetailDao;

import analytics.AnalyticsTracker;

import java.io.File;
import java.util.ArrayList;

import app.util.DialogUtils;
import util.FileUtil;

import org.greenrobot.eventbus.EventBus;
import org.dradelor.videoeditor.database.MediaDatabase;

import counter.ClosePaintEvent;
import logging.Logger;
import app.audiomix.FileManager;

/**
 * 截屏完成后的屏幕截图弹框
 */
public class ScreenCapturePopup extends PopupWindow {

    private Context context;
    /**
     * Image path copied from the item once in the constructor; view, share, edit and delete all
     * act on this path, not on the item's URI.
     */
    private String filePath;
    /**
     * Root view inflated in findViews and handed to the PopupWindow as its content.
     */
    private View contentView;

    CustomShapeImageView thumbnailView;
    RobotoMediumTextView lookButton;
    LinearLayout shareLayout;
    LinearLayout editLayout;
    LinearLayout deleteLayout;
    RobotoBoldTextView successText;
    /**
     * Supplies the content URI for the thumbnail on newer Android versions and is the single entry
     * passed to ImageLookActivity.
     */
    ImageDetail item;

    public ScreenCapturePopup(Context context, ImageDetail item) {
        this.context = context;
        this.item = item;
        filePath = item.getImagePath();
        findViews();
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Touchable but not focusable, and not closed by outside touches, so only the buttons or
        // code dismiss it.
        this.setTouchable(true);
        this.setOutsideTouchable(false);
        this.setFocusable(false);
        // With clipping off, the PopupWindow may be placed partly outside the screen bounds.
        this.setClippingEnabled(false);
        this.setAnimationStyle(R.style.screen_captured_popup_animation);
        setupContent();
    }

    private void setupContent() {
        // On API 29 and later the thumbnail is read from the content URI in item.uri, bounded to
        // 400 by 400. A failure is only printed and leaves the image view empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                Bitmap bitmap = context.getContentResolver()
                        .loadThumbnail(Uri.parse(item.uri), new Size(400, 400), null);
                thumbnailView.setImageBitmap(bitmap);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        } else {
            // Older versions load from the file path, first through the application's image helper
            // with a translucent placeholder and then through Glide; any exception is logged
            // instead of thrown.
            try {
                VideoEditorApplication.getInstance()
                        .displayImage(item.getImagePath(), thumbnailView, R.drawable.translucent_bg);
                Glide.with(context).load(item.getImagePath()).into(thumbnailView);
            } catch (Exception e) {
                // 捕获Glide抛出的异常
                Logger.logException(e);
            }
        }
        lookButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks that arrive after the popup is already dismissed are ignored, so an
                // action cannot start twice.
                if (!isShowing()) return;
                AnalyticsTracker.forContext(context).logAction("CAMERA_SUC_VIEW", "截图查看");
                dismiss();
                // The file may have been removed since the capture, so the viewer starts only if
                // it still exists; otherwise a toast says the image was deleted.
                if (new File(filePath).exists()) {
                    try {
                        Intent intent = new Intent(context, ImageLookActivity.class);
                        Bundle mBundle = new Bundle();
                        // The viewer gets a one-item list and position 0, so it opens on this
                        // screenshot.
                        ArrayList<ImageDetail> imageList = new ArrayList<>();
                        imageList.add(item);
                        mBundle.putSerializable("imageDetailsBeanList", imageList);
                        mBundle.putInt("position", 0);
                        intent.putExtras(mBundle);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.showText(
                            context.getString(R.string.string_the_image_deleted_text));
                }
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isShowing()) return;
                AnalyticsTracker.forContext(context).logAction("CAMERA_SUC_SHARE", "截图分享");
                dismiss();
                // With a null path nothing is shared, but the popup has already been dismissed.
                if (filePath != null) {
                    File file = new File(filePath);
                    Uri uri = Uri.fromFile(file);
                    Intent intent = new Intent();
                    if (Build.VERSION.SDK_INT >= 24) {
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        uri = FileProvider.getUriForFile(context, context.getPackageName()
                                + ".fileprovider", file);
                    }
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.setType("image/*");
                    context.startActivity(Intent.createChooser(intent, "share"));
                }
            }
        });
        editLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isShowing()) return;

                // Both directories are created before the MediaDatabase that is built on them.
                String outputDir = FileManager.getOutputDir(3);
                FileUtil.createDirectory(outputDir);

                String tempDirectory = FileManager.getTempDir();
                FileUtil.createDirectory(tempDirectory);

                // The screenshot becomes the only clip. The whole database is sent serialized,
                // with load_type "image", to EditorActivity.
                MediaDatabase dataBase = new MediaDatabase(outputDir, tempDirectory);
                // 将截图文件添加为clip
                dataBase.addClip(filePath);
                AnalyticsTracker.forContext(context).logAction("CAMERA_SUC_EDIT", "截图编辑");
                dismiss();
                Intent intent = new Intent(context, EditorActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putString("load_type", "image");
                mBundle.putSerializable("serializableImgData", dataBase);
                intent.putExtras(mBundle);
                context.startActivity(intent);
            }
        });
        deleteLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isShowing()) return;
                // The dialog is shown and the popup is dismissed at once. The dialog callbacks run
                // later, after the popup is gone, and still use filePath and context.
                confirmDelete();
                // "clickDel" is posted on the tap itself, before the user confirms or cancels.
                EventBus.getDefault()
                        .post(new ClosePaintEvent("clickDel"));
                dismiss();
            }
        });
    }

    private void findViews() {
        contentView = LayoutInflater.from(context)
                .inflate(R.layout.popup_screen_captured_tips, null);
        thumbnailView =
                contentView.findViewById(R.id.iv_screen_captured_pic);
        lookButton = contentView.findViewById(R.id.rbt_look);
        shareLayout = contentView.findViewById(R.id.ll_screen_shot_share);
        editLayout = contentView.findViewById(R.id.ll_screen_shot_edit);
        deleteLayout = contentView.findViewById(R.id.ll_screen_shot_del);
        successText = contentView.findViewById(R.id.tv_screen_suc);
        // The cast requires the context to be an Activity; any other Context throws
        // ClassCastException here.
        int height = DensityUtil.getScreenHeight((Activity) context);
        int width = DensityUtil.getScreenWidth((Activity) context);
        // The smaller text size applies only when the screen is exactly 480 wide and 800 high.
        if (width == 480 && height == 800) {
            successText.setTextSize(12f);
        }
    }

    /**
     * Opens a dialog with the delete prompt and two listeners: the first runs on confirm, the
     * second on cancel.
     */
    public void confirmDelete() {
        DialogUtils.showTipsWithButtonTexts(
                context,
                null,
                context.getString(R.string.sure_delete_file),
                "",
                "",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsTracker.forContext(context).logAction("CAMERA_SUC_DELETE", "截图删除");
                        // On confirm, the row for this path is removed from the image table and
                        // the file is deleted. An "imageDbRefresh" broadcast follows, then a
                        // media-scanner broadcast for the file URI so the system media index
                        // notices the removal.
                        ImageDetailDao mImageDao = new ImageDetailDao(context);
                        mImageDao.deleteByImagePath(filePath);
                        FileUtil.deleteFile(filePath);
                        context.sendBroadcast(new Intent("imageDbRefresh"));
                        Intent mediaScanIntent =
                                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri contentUri = Uri.fromFile(new File(filePath));
                        mediaScanIntent.setData(contentUri);
                        context.sendBroadcast(mediaScanIntent);
                        // 点击确认删除按钮事件

                        EventBus.getDefault().post(new ClosePaintEvent("confirmDel"));
                    }
                },
                new View.OnClickListener() {
                    // Cancel posts the same "confirmDel" text as confirm, so receivers cannot tell
                    // the two apart from the event.
                    @Override
                    public void onClick(View v) {
                        // 点击取消按钮事件
                        EventBus.getDefault().post(new ClosePaintEvent("confirmDel"));
                    }
                },
                null,
                true
        );
    }
}
