/*
 * Pages through captured images passed in the intent and offers edit, share and delete for the
 * image on screen. initData reads the list and start index. onPageSelected then keeps imagePath
 * and imageUri on the visible page, and every menu action reads those two fields, not the pager.
 * Deleting removes the database row, the content URI entry where applicable, and the file. It then
 * broadcasts a refresh and a media scan and closes the screen.
 */
package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.view.photoview.HackyViewPager;
import com.obsavel.videoeditor.windowmanager.ImageDetail;
import com.obsavel.videoeditor.windowmanager.ImageDetailDao;

import app.editor.adapter.ClipPagerAdapter;

import analytics.AnalyticsTracker;

import java.io.File;
import java.util.List;

import logging.Logger;

import org.dradelor.videoeditor.database.MediaDatabase;

import app.audiomix.FileManager;

import app.util.DialogUtils;
import util.FileUtil;

public class ImageLookActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private Toolbar toolbar;
    /**
     * Path of the visible image, set from the intent and then by onPageSelected.
     */
    String imagePath;
    /**
     * Content URI string of the visible image; used only by delete on API 29 and above.
     */
    String imageUri;

    HackyViewPager viewPager;
    private Context context;
    ClipPagerAdapter pagerAdapter;
    List<ImageDetail> imageList;
    /**
     * Index into imageList chosen by the caller; position 2 opens the third image.
     */
    int currentPosition = 0;

    /**
     * 显示删除确认窗口
     */
    private void showDeleteConfirm() {
        // On confirm, work runs in order: database row, content URI delete (only on API 29+ with a
        // non-empty URI, errors printed), then the file. The imageDbRefresh broadcast and a media
        // scan of the old path follow, so listings drop the image.
        DialogUtils.showMessageDialog(context,
                context.getString(R.string.sure_delete),
                context.getString(R.string.sure_delete_file),
                false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AnalyticsTracker.forContext(context)
                                .logAction("CAMERA_SUC_DELETE", "截图删除");
                        ImageDetailDao imageDetailDao = new ImageDetailDao(context);
                        imageDetailDao.deleteByImagePath(imagePath);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !TextUtils.isEmpty(imageUri)) {
                            try {
                                int delete = getContentResolver().delete(Uri.parse(imageUri), null, null);
                                Logger.log("delete:" + delete);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The file is deleted whatever the content URI delete returned.
                        FileUtil.deleteFile(imagePath);
                        context.sendBroadcast(new Intent("imageDbRefresh"));
                        Intent intent = new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(Uri.fromFile(new File(imagePath)));
                        context.sendBroadcast(intent);
                        ToastUtil.showText(getResources().getString(R.string.string_image_deleted_succuss));
                        finish();
                    }
                });
    }

    /**
     * 编辑截图
     */
    private void editImage() {
        // Creates the editor directories first, then wraps the current image as a single clip in a
        // MediaDatabase. The clip is passed to EditorActivity serialized under
        // serializableImgData, with load_type set to image.
        String editorPath = FileManager.getEditorPath(3);
        FileUtil.createDirectory(editorPath);
        String editorTitlePath = FileManager.getEditorTitlePath();
        FileUtil.createDirectory(editorTitlePath);
        MediaDatabase mEditorClipTag = new MediaDatabase(editorPath, editorTitlePath);
        mEditorClipTag.addClip(imagePath);
        AnalyticsTracker.forContext(context)
                .logAction("CAMERA_SUC_EDIT", "截图编辑");
        Intent intent = new Intent(context, EditorActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("serializableImgData",
                mEditorClipTag);
        b.putString("load_type", "image");
        intent.putExtras(b);
        context.startActivity(intent);
    }

    /**
     * 分享截图
     */
    private void shareImage() {
        AnalyticsTracker.forContext(context)
                .logAction("CAMERA_SUC_SHARE", "截图分享");
        // A null path skips sharing, though the analytics action is still logged.
        if (imagePath != null) {
            File file = new File(imagePath);
            Uri uri = Uri.fromFile(file);
            Intent intent = new Intent();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            }
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("image/*");
            context.startActivity(Intent.createChooser(intent, "share"));
        }
    }


    /**
     * 初始化数据
     */
    private void initData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Expects a serialized ImageDetail list under imageDetailsBeanList and an index under
        // position that must lie within that list.
        if (bundle != null) {
            imageList = (List<ImageDetail>) bundle.getSerializable("imageDetailsBeanList");
            currentPosition = bundle.getInt("position");
            ImageDetail imageDetail = imageList.get(currentPosition);
            imagePath = imageDetail.getImagePath();
            imageUri = imageList.get(currentPosition).uri;
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);

        viewPager = (HackyViewPager) findViewById(R.id.pager);

        pagerAdapter = new ClipPagerAdapter(getSupportFragmentManager(),
                imageList);
        // After setting the adapter, the pager is moved to the caller's index so the shown page
        // matches the fields set above.
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPosition);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_look);
        // context is used by every action, so it is set before initData.
        context = this;
        initData();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_video_preview_activity, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up arrow goes to back, the three item ids go to edit, share and delete, and anything
        // else goes to super.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (id == R.id.action_video_edit) {
            // 编辑截图
            editImage();
            return true;
        }

        if (id == R.id.action_video_share) {
            // 分享截图
            shareImage();
            return true;
        }

        if (id == R.id.action_video_delete) {
            // 显示删除对话框
            showDeleteConfirm();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Unused; only page selection updates state.
     */
    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps path and URI in step with the visible page so edit, share and delete act on it.
        ImageDetail imageDetail = imageList.get(position);
        imagePath = imageDetail.getImagePath();
        imageUri = imageDetail.uri;
    }


}
