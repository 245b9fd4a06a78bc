/*
 * Lets the user paint a new image clip on a PaintPadView with a chosen background color, then
 * stores it as a PNG and hands the updated MediaDatabase to the editor. The tick menu item calls
 * saveDraft, which checks storage, remembers the color seek bar position and posts message 1 to
 * saveHandler from a short-lived thread. Because saveHandler is created on the main thread, the
 * snapshot, file write, addClip and navigation all run there. The isAddClip and type intent extras
 * decide whether the result goes to EditorClipActivity or EditorActivity, and whether it is
 * returned as a result or an activity is started.
 */
package com.obsavel.videoeditor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.control.MediaScanner;
import com.obsavel.videoeditor.paintviews.ColorPickerOvalView;
import com.obsavel.videoeditor.paintviews.ColorPickerSeekBar;
import com.obsavel.videoeditor.paintviews.PaintPadView;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import app.audiomix.FileManager;
import app.media.BitmapUtils;
import app.media.FileTimeUtil;
import app.media.ThemeColors;
import app.util.DialogUtils;

import callback.PaintCallback;

import java.io.File;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.PaintDraftHandler;
import android.widget.Toast;

/**
 * 绘制新建的视频片段
 */
public class PaintNewClipActivity extends BaseActivity implements
        CompoundButton.OnCheckedChangeListener {
    private PaintPadView paintView = null;
    private LinearLayout paintViewContainer = null;
    /**
     * The current background color. It follows the seek bar while dragging and is read back from
     * the paint view before each save.
     */
    private int paintColor = ThemeColors.primaryColor;
    private RelativeLayout colorPickerLayout;
    private ColorPickerSeekBar colorSeekBar;
    private Toolbar toolbar;
    /**
     * Screen width in pixels. It is the default pad size and the side of the square transparent
     * background bitmap.
     */
    private int screenSize;
    private int glWidth;
    private int glHeight;
    private ColorPickerOvalView colorPreview;
    /**
     * The project being edited. It comes from the intent or is created in init when absent, and
     * the saved PNG is added to it as a clip.
     */
    private MediaDatabase mediaDatabase = null;
    /**
     * Insertion position passed to addClip, from the clips_number extra (default 0).
     */
    private int clipsNumber = 0;
    /**
     * From the isAddClip extra. When the activity was not opened from the main screen, it selects
     * EditorClipActivity with result code 1 instead of EditorActivity with result code 5.
     */
    private boolean isAddClip = false;
    private boolean isFromMainActivity;

    /**
     * 展示exit dialog.
     */
    private void showExitDialog() {

        DialogUtils.showConfirmDialog(this, getString(R.string.editor_exit_title),
                getString(R.string.confirm_exit_editor), true,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        SharedPreferences tSharedPreferences = getSharedPreferences("paintpad_info", Context.MODE_PRIVATE);
                        Editor tEditor = tSharedPreferences.edit();
                        tEditor.putInt("bgColorProgressForPaintNewClip", colorSeekBar.getProgress());
                        tEditor.commit();

                        if (isAddClip) {
                            Intent intent = new Intent();
                            intent.setClass(PaintNewClipActivity.this, EditorClipActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("serializableImgData", mediaDatabase);
                            intent.putExtras(bundle);
                            EditorChooseActivityTab.needRefresh = true;
                            setResult(1, intent);
                        }

                        finish();
                    }
                });
    }

    /**
     * Returns the PaintClip folder under the work directory, creating it if needed. The path is
     * returned even when creation fails, after a storage error toast.
     */
    private String getClipDirectory() {
        String myPathDir = FileManager.getWorkDir() + "PaintClip/";
        File pathDir = new File(myPathDir);

        boolean isSuccess = false;
        if (!pathDir.exists()) {
            isSuccess = pathDir.mkdirs();
            if (!isSuccess) {
                ToastUtil.showTextWithGravity(getResources().getString(R.string.error_sd), -1, Toast.LENGTH_LONG);
            }
        }
        return myPathDir;
    }

    /**
     * 设置 paint回调
     */
    private void setPaintCallback() {
        paintView.setCallBack(new PaintCallback() {

            @Override
            public void onPaintEnd() {
            }

            @Override
            public void onPaintStart() {
            }
        });
    }

    /**
     * 初始化toolBar
     */
    private void initToolbar() {
        // The paint container is sized to glWidth by glHeight from the intent and centered in its
        // frame.
        paintViewContainer = (LinearLayout) findViewById(R.id.paintViewLayout);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(glWidth, glHeight);
        lp.gravity = Gravity.CENTER;
        paintViewContainer.setLayoutParams(lp);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.editor_paint_new_clip));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
    }

    /**
     * Must follow initToolbar, which finds paintViewContainer.
     */
    private void createPaintView() {
        paintView = new PaintPadView(this, glWidth, glHeight);
        paintViewContainer.addView(paintView);
        paintView.setBackGroundColor(getResources().getColor(R.color.paintpad_view_bg));
    }

    /**
     * 保存图片，插入编辑列表，跳转
     */
    private void saveDraft() {
        hideColorPicker();
        String state = Environment.getExternalStorageState();

        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            ToastUtil.showTextWithGravity(getResources().getString(R.string.error_sd), -1, Toast.LENGTH_LONG);
            return;
        }

        SharedPreferences tSharedPreferences = getSharedPreferences("paintpad_info", Context.MODE_PRIVATE);
        Editor tEditor = tSharedPreferences.edit();
        tEditor.putInt("bgColorProgressForPaintNewClip", colorSeekBar.getProgress());
        tEditor.commit();

        ToastUtil.showTextWithGravity(getResources().getString(R.string.paintdraft_saving), -1, Toast.LENGTH_SHORT);
        sendSaveMessage(1);
    }

    /**
     * 创建一个handler
     */
    @SuppressLint("HandlerLeak")
    public Handler saveHandler = new Handler() {
        private long timestamp;
        private String fileName;
        private String clipDir;
        private String pngPath;
        private String thumbnailPath;

        @Override
        public void handleMessage(Message msg) {
            // Paths are built for every message and named from the current time. The PNG goes into
            // the PaintClip folder and the thumbnail into the draft construct folder.
            paintColor = paintView.getBackGroundColor();
            timestamp = FileTimeUtil.now();
            fileName = FileTimeUtil.format(timestamp, false);
            clipDir = getClipDirectory();
            pngPath = clipDir + fileName + ".png";
            thumbnailPath = PaintDraftHandler.getPaintDraftConstructDirPath() + "thumbnail" + fileName + ".png";

            switch (msg.what) {
                case 1: {
                    Bitmap img = paintView.getSnapShoot();
                    // Written in low quality through BitmapUtils, then handed to MediaScanner.
                    BitmapUtils.saveBitmapLowQuality(pngPath, img);
                    MediaScanner mMediaScanner = new MediaScanner(PaintNewClipActivity.this, new java.io.File(pngPath));
                    // The pad is cleared, and its background is reset to the default color and the
                    // transparent pattern before the clip is added.
                    paintView.clear(true);
                    paintView.reset();
                    paintView.setBackGroundColor(getResources().getColor(
                            R.color.paintpad_view_bg));
                    Bitmap bg = Bitmap.createScaledBitmap(((BitmapDrawable) (getResources()
                            .getDrawable(R.drawable.paintpad_bg_transparent))).getBitmap(),
                            screenSize, screenSize, false);
                    paintView.setBackgroundBitmap(bg);

                    // A result of 1 shows the too-big toast, 2 or 3 the unrecognized-format toast,
                    // and 4 the clip-limit toast. Each of these stops here with the activity still
                    // open; any other value continues to navigation.
                    int resultEditor = mediaDatabase.addClip(pngPath, clipsNumber, 1);
                    if (resultEditor == 1) {
                        ToastUtil.showTextWithGravity(getResources().getString(R.string.too_big_video), -1, Toast.LENGTH_LONG);
                        return;
                    } else if (resultEditor == 2) {
                        ToastUtil.showTextWithGravity(getResources().getString(R.string.unregnizeformat), -1, Toast.LENGTH_LONG);
                        return;
                    } else if (resultEditor == 3) {
                        ToastUtil.showTextWithGravity(getResources().getString(R.string.unregnizeformat), -1, Toast.LENGTH_LONG);
                        return;
                    } else if (resultEditor == 4) {
                        ToastUtil.showResTextWithGravity(R.string.exceed_cliplimit, -1, Toast.LENGTH_LONG);
                        return;
                    }
                    Intent intent = new Intent();
                    // Opened from the main screen, EditorActivity is started directly. Otherwise
                    // the result goes back to the caller: code 1 for add-clip, code 5 for a new
                    // project.
                    if (isFromMainActivity == false) {
                        if (isAddClip) {
                            intent.setClass(PaintNewClipActivity.this, EditorClipActivity.class);
                        } else {
                            intent.setClass(PaintNewClipActivity.this, EditorActivity.class);
                        }
                    } else {
                        intent.setClass(PaintNewClipActivity.this, EditorActivity.class);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("serializableImgData", mediaDatabase);
                    intent.putExtras(bundle);
                    intent.putExtra("is_from_paint", true);
                    EditorChooseActivityTab.needRefresh = true;
                    if (isFromMainActivity == false) {
                        if (isAddClip)
                            setResult(1, intent);
                        else
                            setResult(5, intent);
                    } else {
                        startActivity(intent);
                    }
                    WindowHelper.logEvent(PaintNewClipActivity.this, "NEW_CLIP_SUCCESS_SAVE_INTO_EDITOR");
                    finish();
                }
                break;

                case 3: {
                    // Only saves the snapshot as a thumbnail and resets the pad; the project is
                    // not touched.
                    Bitmap img = paintView.getSnapShoot();
                    BitmapUtils.saveBitmapLowQuality(thumbnailPath, img);
                    paintView.clear(true);
                    paintView.reset();
                    paintView.setBackGroundColor(getResources().getColor(
                            R.color.paintpad_view_bg));
                    Bitmap bg = Bitmap.createScaledBitmap(((BitmapDrawable) (getResources()
                            .getDrawable(R.drawable.paintpad_bg_transparent))).getBitmap(),
                            screenSize, screenSize, false);
                    paintView.setBackgroundBitmap(bg);

                    finish();
                }
                default:
                    break;
            }
        }
    };

    /**
     * The message reaches the main thread after 50 ms. The new thread only sends it and does none
     * of the saving itself.
     */
    private void sendSaveMessage(final int whatMessage) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = whatMessage;
                saveHandler.sendMessageDelayed(msg, 50);
            }
        }).start();
    }

    private void hideColorPicker() {
        colorPickerLayout.setVisibility(View.INVISIBLE);
    }

    private void init() {
        initToolbar();
        createPaintView();
        setPaintCallback();
        initColorPicker();
        String mProjectPath = FileManager.getProjectDir(3);
        String mAppDir = VideoEditorApplication.getWorkDir();
        if (mediaDatabase == null) {
            mediaDatabase = new MediaDatabase(mProjectPath, mAppDir);
        }
    }

    /**
     * initColorPicker.
     */
    public void initColorPicker() {
        colorPickerLayout = (RelativeLayout) findViewById(R.id.rl_color_picker);
        colorSeekBar = (ColorPickerSeekBar) findViewById(R.id.cpsb_color_picker_seekbar);
        colorPreview = (ColorPickerOvalView) findViewById(R.id.color_panel);
        colorSeekBar.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.OnColorSeekbarChangeListener() {
            @Override
            public void onColorChanged(SeekBar seekBar, int progress,
                                                 boolean fromUser) {
                paintColor = progress;
                colorPreview.setColor(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Bitmap bg = Bitmap.createScaledBitmap(((BitmapDrawable) (getResources()
                        .getDrawable(R.drawable.paintpad_bg_transparent))).getBitmap(),
                        screenSize, screenSize, false);
                paintView.setBackgroundBitmap(bg);
                bg.recycle();
                paintView.setBackGroundColor(paintColor);
            }
        });

        SharedPreferences tSharedPreferences = getSharedPreferences("paintpad_info", Context.MODE_PRIVATE);
        // 1745 is the position used when none was saved.
        colorSeekBar.setProgress(tSharedPreferences.getInt("bgColorProgressForPaintNewClip", 1745));
        colorPreview.setColor(paintView.getBackGroundColor());
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paint_new_clip);

        // The pad defaults to a square with the screen width as its side when the glWidthEditor
        // and glHeightEditor extras are missing.
        screenSize = getResources().getDisplayMetrics().widthPixels;
        glWidth = getIntent().getIntExtra("glWidthEditor", screenSize);
        glHeight = getIntent().getIntExtra("glHeightEditor", screenSize);
        // May be null, in which case init creates a fresh project.
        mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");

        init();

        String type = getIntent().getStringExtra("type");
        isAddClip = getIntent().getBooleanExtra("isAddClip", false);
        // Only the type value "isFromMainActivity" makes the save start EditorActivity instead of
        // returning a result.
        if ("isFromMainActivity".equals(type)) {
            isFromMainActivity = true;
        } else {
            isFromMainActivity = false;
        }
        clipsNumber = getIntent().getIntExtra("clips_number", 0);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_config_editor_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // The tick item runs the save; the home arrow goes through the same exit dialog as the
        // back key.
        if (id == R.id.action_next_tick) {
            saveDraft();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
    }

}
