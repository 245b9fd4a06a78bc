package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.tool.CustomProgressDialog;
import com.obsavel.videoeditor.tool.MSeekbarNew;
import com.obsavel.videoeditor.tool.PreferenceUtil;
import com.obsavel.videoeditor.tool.WidthFitDialog;
import com.obsavel.videoeditor.view.HorizontalListView;
import com.obsavel.videoeditor.windowmanager.WindowHelper;
import util.StatisticsReporter;
import util.SoundDialogs;
import app.download.DownloadListener2;
import app.editor.adapter.BackgroundAdapter;
import app.editor.adapter.ThemeFilterAdapter;
import editor.render.MyView;
import hl.productor.fxlib.FxConfig;
import model.BackgroundColorItem;
import org.json.JSONObject;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;

/**
 * 编辑主页面
 */
public class EditorActivity extends BaseActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener, DownloadListener2, View.OnClickListener {

    /**
     * 输出视频的宽度
     */
    public static int outputWidth = 0;
    /**
     * 输出视频的高度
     */
    public static int outputHeight = 0;
    /**
     * 自动播放
     */
    public static boolean autoPlayEnabled = true;
    public Context context;

    private LinearLayout fxPanelLayout;
    private LinearLayout filterPanelLayout;
    private LinearLayout drawerLayout;
    boolean isBackgroundChanged = false;
    int currentIndex = 0;
    Dialog exportDialog = null;
    SeekBar exportProgressBar = null;
    TextView exportProgressText = null;
    boolean dirty = false;
    private ImageView previewImage;
    private boolean hasPendingPlay = false;

    private FxSoundService fxSoundService = null;

    private int backgroundColorMode = 0;

    private boolean finishing;
    private boolean isExportStarted;

    private MyView playerController = null;
    private ThemeFilterAdapter clipAdapter;
    private ThemeFilterAdapter effectAdapter;

    private boolean firstThemeSelection = true;
    private TextView barLeftText;

    private int selectedIndexInList = -1;
    private MediaDatabase mediaDatabase = null;
    private boolean isDragEnabled = false;
    private boolean hasFilterChanged = false;
    private Handler uiHandler;
    private CustomProgressDialog loadingDialog;

    private PopupWindow moreMenuPopup;
    private LinearLayout bottomBarLayout;

    private BackgroundColorItem currentBackgroundItem;
    private BackgroundAdapter bgColorAdapter = null;
    private String editorMode;
    private Dialog loadingDialog2 = null;
    private boolean isFacebookSharing;
    private RadioGroup bgRadioGroup = null;
    private HorizontalListView backgroundListView;
    private RadioButton firstRadioButton;
    private RadioButton filterRadioButton;
    private RelativeLayout rootLayout;
    private MSeekbarNew progressSeekBar;

    /**
     * 显示背景颜色
     */
    private void showBackgroundColorDialog() {
        // Maps the stored colour type to a radio button: 3 selects rb_0, 1 selects rb_1, 2 selects
        // rb_2. Any other type, a list colour, leaves every radio button unchecked (-1).
        int select_id = -1;
        int color = mediaDatabase.background_color;
        if (color == 1) {
            select_id = 1;
        } else if (color == 2) {
            select_id = 2;
        } else if (color == 3) {
            select_id = 0;
        } else {
            select_id = -1;
        }
        VideoEditorApplication.getInstance().updateFilterItem(color);
        bgColorAdapter = new BackgroundAdapter(context, VideoEditorApplication.getInstance().getHomeFilterList());
        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                currentBackgroundItem = (BackgroundColorItem) VideoEditorApplication.getInstance().getHomeFilterList().get(i);
                // currentBackgroundItem is updated even when the tapped item is already selected,
                // so the default branch of the click handler below still sees it.
                if (currentBackgroundItem.selected) {
                    return;
                } else {
                    int index = i;
                    // List position i maps to colour type i + 4, since types 1 to 3 belong to the
                    // radio buttons. For example, position 0 becomes type 4.
                    VideoEditorApplication.getInstance().updateFilterItem(index + 4);
                    bgColorAdapter.setItems(VideoEditorApplication.getInstance().getHomeFilterList());
                    // 清除单选组时不重置列表选中项
                    isFacebookSharing = true;
                    bgRadioGroup.clearCheck();
                    isFacebookSharing = false;
                }
            }
        };

        RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only a radio change the user makes clears the list selection. A clearCheck()
                // made while the flag is set is ignored here.
                if (!isFacebookSharing) {
                    //默认颜色取消选中
                    VideoEditorApplication.getInstance().updateFilterItem(0);
                    bgColorAdapter.setItems(VideoEditorApplication.getInstance().getHomeFilterList());
                }
            }
        };

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view tag carries the clicked id as text. A missing or non-numeric tag throws
                // here.
                int childId = Integer.valueOf(v.getTag().toString());
                switch (childId) {
                    case R.id.rb_0: {
                        // Each branch acts only when the type actually changes. Picking the
                        // current colour again leaves the settings, the event and the output size
                        // untouched.
                        if (FxConfig.maxLayers != 3) {
                            WindowHelper.reportEvent(context, "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_GAUSE");
                            PreferenceUtil.setVideoBackground(context, 3);
                            FxConfig.cacheOnDisk = true;
                            FxConfig.maxLayers = 3;
                            applyBackgroundColor();
                        }
                        break;
                    }
                    case R.id.rb_1: {
                        if (FxConfig.maxLayers != 1) {
                            WindowHelper.reportEvent(context, "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_WHITE");
                            PreferenceUtil.setVideoBackground(context, 1);
                            FxConfig.cacheOnDisk = false;
                            FxConfig.maxLayers = 1;
                            applyBackgroundColor();
                        }
                        break;
                    }
                    case R.id.rb_2: {
                        if (FxConfig.maxLayers != 2) {
                            WindowHelper.reportEvent(context, "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_BLACK");
                            PreferenceUtil.setVideoBackground(context, 2);
                            FxConfig.cacheOnDisk = false;
                            FxConfig.maxLayers = 2;
                            applyBackgroundColor();
                        }
                        break;
                    }
                    default: {
                        // If no list item was tapped in this dialog, this falls back to the item
                        // for the current type. That ensures applyBackgroundColor() never reads a
                        // null item for types above 3.
                        if (currentBackgroundItem == null) {
                            currentBackgroundItem = VideoEditorApplication.getInstance().getFilterItem(FxConfig.maxLayers);
                        }

                        if (FxConfig.maxLayers != currentBackgroundItem.colorType) {
                            PreferenceUtil.setVideoBackground(context, currentBackgroundItem.colorType);
                            FxConfig.cacheOnDisk = false;
                            FxConfig.maxLayers = currentBackgroundItem.colorType;
                            applyBackgroundColor();
                        }
                        break;
                    }
                }
                // The project is saved after every click, whether or not anything changed.
                saveProjectAsync();
            }
        };

        loadingDialog2 = SoundDialogs.showBackgroundColorDialog(context, select_id, bgColorAdapter, onItemClickListener, null, onClickListener);
        bgRadioGroup = (RadioGroup) loadingDialog2.findViewById(R.id.rg_group);
        bgRadioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    /**
     * 设置背景颜色
     */
    private void applyBackgroundColor() {
        // Zeroing the output size makes it be computed again. Until then, the size dialog treats 0
        // == 0 as square.
        EditorActivity.outputWidth = 0;
        EditorActivity.outputHeight = 0;
        isBackgroundChanged = true;
        isDragEnabled = true;
        // The colour type is read from FxConfig.maxLayers, so callers must set it before calling
        // this method.
        mediaDatabase.background_color = FxConfig.maxLayers;
        mediaDatabase.setCurrentClip(0);
        if (FxConfig.maxLayers == 1) {
            FxConfig.backgroundColor = Color.WHITE;  //0xffffffff
        } else if (FxConfig.maxLayers == 2) {
            FxConfig.backgroundColor = Color.BLACK;
        } else if (FxConfig.maxLayers == 3) {
            // Type 3 also uses black as its base colour.
            FxConfig.backgroundColor = Color.BLACK;
        } else {
            // For types other than 1 to 3, currentBackgroundItem must be non-null.
            FxConfig.backgroundColor = getResources().getColor(currentBackgroundItem.colorResId);
        }
        // Every background change sets this flag, and nothing here clears it.
        FxConfig.forceSoftwareDecode = true;
    }


    /**
     * 显示导出对话框
     */
    private void showExportDialog() {
        // 正在显示则不再创建
        if (exportDialog != null && exportDialog.isShowing()) {
            // Reusing the open dialog keeps a second progress bar from replacing the fields the
            // export updates.
            return;
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_export, null);
        exportDialog = null;
        exportDialog = new WidthFitDialog(this,
                R.style.fade_dialog_style);
        exportDialog.setContentView(layout);
        exportProgressBar = (SeekBar) layout.findViewById(R.id.progressBar1);
        exportProgressBar.setClickable(false);
        exportProgressBar.setEnabled(false);
        exportDialog.setCanceledOnTouchOutside(false);
        exportProgressBar.setFocusableInTouchMode(false);
        exportProgressText = (TextView) layout.findViewById(R.id.textView1);
        exportProgressBar.setMax(100);
        exportProgressBar.setProgress(0);
        Button bt_dialog_ok = (Button) layout.findViewById(R.id.bt_dialog_ok);
        bt_dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopExport();
            }
        });

        exportDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Only the first, non-repeated Back press counts, and the export stops on key
                // release. Returning false still lets the dialog see the key, but
                // setCancelable(false) keeps it open.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        stopExport();
                    }
                }
                return false;
            }
        });

        exportDialog.setCancelable(false);
        exportDialog.show();
    }


    /**
     * 显示加载中对话框
     */
    private void showLoadingDialog() {
        try {
            if (!isFinishing()) {
                // This only shows a dialog that already exists; it never creates one. Errors from
                // showing are caught and printed.
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 视频尺寸修改
     */
    private void showVideoSizeDialog() {

        Dialog settingsDialog = SoundDialogs.showResolutionSettingDialog(context);

        filterPanelLayout = (LinearLayout) settingsDialog.findViewById(R.id.ll_settings_wide_mode);
        fxPanelLayout = (LinearLayout) settingsDialog.findViewById(R.id.ll_settings_square_mode);
        drawerLayout = (LinearLayout) settingsDialog.findViewById(R.id.ll_settings_vertical_mode);
        ImageView iv_settings_square_mode = (ImageView) settingsDialog.findViewById(R.id.iv_settings_square_mode);
        TextView tv_settings_square_mode = (TextView)  settingsDialog.findViewById(R.id.tv_settings_square_mode);
        ImageView iv_settings_vertical_mode = (ImageView)  settingsDialog.findViewById(R.id.iv_settings_vertical_mode);
        TextView tv_settings_vertical_mode = (TextView)  settingsDialog.findViewById(R.id.tv_settings_vertical_mode);

        Button bt_dialog_ok = (Button) settingsDialog.findViewById(R.id.bt_dialog_ok);

        // Preselects the mode that matches the current output aspect ratio.
        if (EditorActivity.outputHeight == EditorActivity.outputWidth) {
            fxPanelLayout.setSelected(true);
        } else if (EditorActivity.outputHeight > EditorActivity.outputWidth) {
            drawerLayout.setSelected(true);
        } else if (EditorActivity.outputHeight < EditorActivity.outputWidth) {
            filterPanelLayout.setSelected(true);
        }

        // Only the first entry of getClipType() is used. Vertical mode stays enabled only when
        // that entry is 2.
        int clipType = ((Integer) mediaDatabase.getClipType()[0]).intValue();
        // A theme with id above 1 that reports no support for size 3 forces wide mode and disables
        // both square and vertical.
        if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1 && mediaDatabase.getIsThemeSupportSize(3) == false) {
            filterPanelLayout.setSelected(true);

            fxPanelLayout.setEnabled(false);
            iv_settings_square_mode.setImageResource(R.drawable.resolution_btn_squaremode_unable);
            tv_settings_square_mode.setTextColor(getResources().getColor(R.color.unable_gray));

            drawerLayout.setEnabled(false);
            iv_settings_vertical_mode.setImageResource(R.drawable.resolution_btn_verticalmode_unable);
            tv_settings_vertical_mode.setTextColor(getResources().getColor(R.color.unable_gray));
        } else {
            if (clipType != 2) {
                iv_settings_vertical_mode.setImageResource(R.drawable.resolution_btn_verticalmode_unable);
                tv_settings_vertical_mode.setTextColor(getResources().getColor(R.color.unable_gray));
                drawerLayout.setEnabled(false);
            } else {
                // Even with clipType 2, vertical mode is disabled while a theme with id above 1 is
                // set.
                if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1 && mediaDatabase.getIsThemeSupportSize(3) == true) {
                    iv_settings_vertical_mode.setImageResource(R.drawable.resolution_btn_verticalmode_unable);
                    tv_settings_vertical_mode.setTextColor(getResources().getColor(R.color.unable_gray));
                    drawerLayout.setEnabled(false);
                }
            }
        }

        // With the index reset, pressing OK without tapping a mode matches no case and changes
        // nothing, but the project is still saved.
        selectedIndexInList = -1;

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                    //region 选择宽屏模式
                    case R.id.ll_settings_wide_mode:
                        // The indices 0, 1 and 2 are the same values stored in
                        // mediaDatabase.videoMode: wide, square and vertical.
                        selectedIndexInList = 0;
                        filterPanelLayout.setSelected(true);
                        fxPanelLayout.setSelected(false);
                        drawerLayout.setSelected(false);
                        break;
                    //endregion

                    //region 选择竖屏模式
                    case R.id.ll_settings_vertical_mode:
                        selectedIndexInList = 2;
                        filterPanelLayout.setSelected(false);
                        fxPanelLayout.setSelected(false);
                        drawerLayout.setSelected(true);
                        break;
                    //endregion

                    //region 选择方屏模式
                    case R.id.ll_settings_square_mode:
                        selectedIndexInList = 1;
                        filterPanelLayout.setSelected(false);
                        fxPanelLayout.setSelected(true);
                        drawerLayout.setSelected(false);
                        break;
                    //endregion

                    case R.id.bt_dialog_ok:
                        settingsDialog.dismiss();
                        switch (selectedIndexInList) {
                            //region 宽屏
                            case 0:
                                // The editor is reset only when the mode really changes.
                                if (mediaDatabase.videoMode != 0) {
                                    WindowHelper.reportEvent(context, "CLICK_VIDEO_SETTING_MODE_WIDESCREEN");
                                    mediaDatabase.videoMode = 0;
                                    resetEditorState();
                                }
                                break;
                            //endregion

                            //region 方屏
                            case 1:
                                if (mediaDatabase.videoMode != 1) {
                                    WindowHelper.reportEvent(context, "CLICK_VIDEO_SETTING_MODE_SQUARE");
                                    mediaDatabase.videoMode = 1;
                                    resetEditorState();
                                }
                                break;
                            //endregion

                            //region 竖屏
                            case 2:
                                if (mediaDatabase.videoMode != 2) {
                                    WindowHelper.reportEvent(context, "CLICK_VIDEO_SETTING_MODE_VERTICAL");
                                    mediaDatabase.videoMode = 2;
                                    resetEditorState();
                                }
                                break;
                            //endregion
                            default:
                                break;
                        }
                        saveProjectAsync();
                        break;
                }
            }

        };

        fxPanelLayout.setOnClickListener(onClickListener);
        filterPanelLayout.setOnClickListener(onClickListener);
        drawerLayout.setOnClickListener(onClickListener);
        bt_dialog_ok.setOnClickListener(onClickListener);
        settingsDialog.show();
    }

    /**
     * 打开配乐页面
     */
    private void openMusicPicker() {
        StatisticsReporter.onEvent("点击添加配乐", new JSONObject());
        WindowHelper.reportEvent(context, "CLICK_EDITOR_SCREEN_MUSIC");

        isExportStarted = true;
        // Auto-play is turned off before leaving for the music screen.
        autoPlayEnabled = false;
        updateMusicVolumeUi(null);

        Intent intent = new Intent(context, MusicActivityNew.class);
        // Request code 12 is sent as both REQUEST_CODE and RESULT_CODE. The result must be matched
        // against 12.
        intent.putExtra("REQUEST_CODE", 12);
        intent.putExtra("RESULT_CODE", 12);
        intent.putExtra("editor_mode", editorMode);
        // The whole project is handed to the music screen as an extra, so MediaDatabase must be
        // Serializable or Parcelable.
        intent.putExtra("serializableImgData", mediaDatabase);
        startActivityForResult(intent, 12);

    }

    /**
     * 设置主题
     */
    private void applyFxTheme(final int themeId) {
        // The first selection always applies, even when it is the current theme. After that,
        // choosing the same theme only resumes playback.
        if (firstThemeSelection || mediaDatabase.getFxThemeU3DEntity() == null || mediaDatabase.getFxThemeU3DEntity().fxThemeId != themeId) {
            if (clipAdapter != null) {
                clipAdapter.selectById(themeId);
            }
            if (effectAdapter != null) {
                effectAdapter.selectById(themeId);
            }

            if (loadingDialog == null) {
                loadingDialog = CustomProgressDialog.createProgressDialog(this);
            }
            loadingDialog.show();

            // Theme music, size checks and draft saving run off the UI thread. The player is then
            // driven through playbackHandler messages.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    applyThemeMusic(themeId);
                    if (playerController != null) {
                        //保存旧的输出宽高
                        int tempOutputWidth = EditorActivity.outputWidth;
                        int tempOutputHeight = EditorActivity.outputHeight;

                        //当前选中主题分辨率
                        int[] option_width_height_fps = computeOutputSize();
                        int option_width = option_width_height_fps[1];
                        int option_height = option_width_height_fps[2];

                        // When the size is unchanged, only the effect is switched: playback pauses
                        // and seeks to the first clip's trim start, then message 47 is sent. When
                        // the size changes, message 45 is sent instead.
                        if (EditorActivity.outputWidth == option_width && EditorActivity.outputHeight == option_height) {
                            if (playerController.isPlaying()) {
                                // Rendering, video clips and audio are stopped together so that
                                // none keeps running after the seek.
                                playerController.pauseRender();
                                playerController.stopVideoClips();
                                stopAudioServices();
                            }
                            hasFilterChanged = true;
                            // 切换特效
                            playerController.seekToTime(0.0f);
                            MediaClip mediaClip = mediaDatabase.getClip(0);
                            if (mediaClip != null) {
                                playerController.seekVideo(mediaClip.getTrimStartTime());

                            }
                            if (playbackHandler != null) {
                                playbackHandler.sendEmptyMessage(47);
                            }
                            // The draft is saved on both branches, so the new theme persists
                            // whether or not the size changed.
                            VideoEditorApplication.getInstance().getSaDbHelper().updateDraft(mediaDatabase);
                        } else {
                            // 切换分辨率
                            isDragEnabled = true;
                            if (playbackHandler != null) {
                                playbackHandler.sendEmptyMessage(45);
                            }
                            VideoEditorApplication.getInstance().getSaDbHelper().updateDraft(mediaDatabase);
                        }
                    }
                }
            }).start();
        } else {
            if (playerController != null) {
                if (!playerController.isPlaying()) {
                    // This is reached only when the player is idle, so the first argument is
                    // always false here.
                    togglePlayback(playerController.isPlaying(), true);
                }
            }
        }

    }


}
