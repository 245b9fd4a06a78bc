package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoCreator;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdsInitUtil;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.MSeekbarNew;
import com.obsavel.videoeditor.tool.ViewConfig;
import com.obsavel.videoeditor.tool.WidthFitDialog;
import com.obsavel.videoeditor.view.HorizontalListView;
import com.obsavel.videoeditor.windowmanager.FloatWindowManager;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.MediaPin;

import java.io.File;
import java.io.Serializable;

import app.editor.adapter.ThemeFilterAdapter;
import app.download.DownloadListener2;
import app.draft.DraftBoxEntity;
import event.EventListener;
import event.EventMessage;
import app.audiomix.ExportNotifier;
import app.audiomix.FileManager;
import app.audiomix.FxManager;
import app.prefs2.ClipManager;
import app.prefs2.UserInfoPrefs;
import editor.render.MyView;
import app.util.DialogUtils;
import app.util.MemoryInfoUtil;
import app.util.ProChecks;
import org.dradelor.videoeditor.database.FxTitleEntity;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;

public class EditorActivity extends BaseActivity implements
        View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener,
        DownloadListener2,
        View.OnClickListener {

    public boolean isDebugMode = false;
    boolean needMeasureGlView = false;
    int fixedHeight = 0;
    int currentSoundPosition = 0;
    
    public static EditorActivity editorInstance;
    Dialog exportDialog = null;
    
    boolean isBackgroundChanged = false;
    private int editorState = 0;
    private Button btClipEditShortcut;
    boolean hasPendingPlay = false;
    public static Bitmap cachedBitmap;
    private boolean exportDone = false;
    private boolean isExportStarted;
    private boolean playOnResume;
    boolean isEditorReady = false;
    private MyView playerController = null;
    private ClipManager playerController2 = null;    
    private MediaDatabase mediaDatabase = null;
    private TextView titleText;
    private MediaClip currentClip = null;
    private int currentMediaIndex = 0;
    private String editorMode;
	private boolean fromEditorChoose = false;
    private String autoSwitchFlag = "false";
    private PowerManager.WakeLock wakeLock = null;
    public static int outputWidth = 0;
    public static int outputHeight = 0;
    private int contestId;
    private int applyNewThemeId = 0;
    private int selectedClipIndex = -1;
    private boolean canInvalidateMenu = false;

    private String projectName = "";
    private int clipIndex2 = 0;
    private boolean isActivityVisible = false;
    private RelativeLayout floatContainer;
    private RelativeLayout glContainer;
    public static boolean autoPlayEnabled = true;
    private RelativeLayout bottomBar2;
    private View dividerView;
    private View menuView;
    private boolean finishing;
    private ImageView playPauseIcon;
    private LinearLayout musicPanelLayout;
    private ExportNotifier exportNotifier = null;
    private MSeekbarNew progressSeekBar;
    public Context context;
	
    private ThemeFilterAdapter effectAdapter;
    private ThemeFilterAdapter clipAdapter;
    private HorizontalListView effectList;
    private HorizontalListView clipList;
    private LinearLayout bottomBarLayout;
    private RadioGroup modeGroup;
    private LinearLayout durationSettingsLayout;
    private ExportEventListener eventReceiver;
    private Handler uiHandler;
    private boolean isClipDel = false;

    private boolean autoExportScheduled = false;
    private boolean dirty = false;
    private boolean glSizeReady = false;

    private String mediaType;

    /**
     * Types 6 to 9 refresh both theme adapters. Every other event type is ignored.
     */
    private class ExportEventListener implements EventListener {
        @Override
        public void onEvent(EventMessage event) {
            int type = event.getType();
            switch (type) {
                case 6:
                case 7:
                case 8:
                case 9:
                    refreshThemeAdapters();
                    break;
                default:
                    break;
            }
        }
    }
    
    @Override
    public void onBackPressed() {

        // The confirm button refreshes images, shows the small window only when the video float
        // window pref is off, and returns to the main pager. Cancel does nothing. The key listener
        // returns false, so keys keep their default dialog handling. super.onBackPressed is never
        // called.
        DialogUtils.showNotificationConfirmDialog(context, getString(R.string.are_you_sure_exit_tips), new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
            		sendBroadcast(new Intent("imageDbRefresh"));
                    if (!AppPrefs.isVideoFloatWindow(context)) {
                        FloatWindowManager.showSmallWindow(context, false);
                    }
                    VideoEditorApplication.startMainPager(EditorActivity.this);
            }
        }, new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
            }
        }, new DialogInterface.OnKeyListener() {
            
            @Override
            public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_clip_edit_shortcut:
                WindowHelper.reportEvent(context, "CLIP_EDIT_SHORTCUT_CLICK");
                openClipEditShortcut();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is static and would carry over from an earlier editor, so it is reset before a
        // draft may turn it back on.
        MyView.useFilterEffect = false;
        VideoEditorApplication.getInstance().extras2 = null;
        Logger.i("TimeTag", "EditorActivity.onCreate begin");

        editorInstance = this;
        VideoEditorApplication.getInstance().initLiteUnlock();
        VideoEditorApplication.getInstance().startBackgroundInit();
        VideoEditorApplication.getInstance();
        VideoEditorApplication.initRecorderIfNeeded();
        MemoryInfoUtil.logMemoryInfo("EditorActivity onCreate before:");

        uiHandler = new Handler();
        FxTitleEntity.getFxTitleEntityInstance().resetState();
        // The current draft is cleared before the intent may set a new one, so an earlier draft
        // cannot stay current.
        VideoEditorApplication.getInstance().getSaDbHelper().clearCurrentDraft();
        
        boolean editDraft = false;
        
        if (getIntent() != null) {
            Serializable ser = getIntent().getSerializableExtra("draftboxentity");
            if (ser != null) {
                editDraft = true;
                DraftBoxEntity mDraftBoxEntity = (DraftBoxEntity) ser;
                VideoEditorApplication.getInstance().getSaDbHelper().setCurrentDraft(mDraftBoxEntity);
                // A draft's database takes priority. The intent extra is read below only when this
                // is still null.
                mediaDatabase = mDraftBoxEntity.getPreviewProjectDatabase();
				// The mosaic geometry is copied into static ViewConfig fields, which are shared by
				// every later view.
				if (mediaDatabase != null && mediaDatabase.hasMosaic) {
                    MyView.useFilterEffect = true;
                    ViewConfig.maxWidth = mediaDatabase.mosaicCurrentWidth;
                    ViewConfig.maxHeight = mediaDatabase.mosaicCurrentHeight;
                    ViewConfig.bannerWidth = mediaDatabase.mosaicTopleftX;
                    ViewConfig.strokeWidth = mediaDatabase.mosaicTopleftY;
                } else {
                    MyView.useFilterEffect = false;
                }
            }
        }

        // The lock is created here, acquired in onResume and released in onPause.
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            wakeLock = powerManager.newWakeLock(26, "videoshow");
        }

        Tools.loadFfmpegLibrary();

        context = this;

        String one_clip = getIntent().getStringExtra("isone_clip");
        Logger.i("EditorClip", "one_clip=" + one_clip);
        if (!TextUtils.isEmpty(one_clip)) {
            autoSwitchFlag = one_clip;
        }
        contestId = getIntent().getIntExtra("contest_id", 0);
        applyNewThemeId = getIntent().getIntExtra("apply_new_theme_id", 0);
        projectName = getIntent().getStringExtra("name");
        clipIndex2 = getIntent().getIntExtra("ordinal", 0);
        if (mediaDatabase == null) {
            mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
        }

        // load_type stored in the project wins over the intent extra.
        if (mediaDatabase != null && !TextUtils.isEmpty(mediaDatabase.load_type)) {
            mediaType = mediaDatabase.load_type;
        } else {
            mediaType = getIntent().getStringExtra("load_type");
        }
        fromEditorChoose = getIntent().getBooleanExtra("is_from_editor_choose", false);
        isClipDel = getIntent().getBooleanExtra("isClipDel", false);
        editorMode = getIntent().getStringExtra("editor_mode");
        // With no project data the launch intent must be handled. On failure onCreate returns
        // before setContentView, so no layout is set.
        if (mediaDatabase == null) {
            boolean handleLaunchIntentSuccess = handleLaunchIntent();
            if (!handleLaunchIntentSuccess) {
                return;
            }
            // The static flag makes ads initialize only once per process.
            if (!AdsInitUtil.is_ads_init) {
                AdsInitUtil.is_ads_init = true;
                AdsInitUtil.initAllAds(context, uiHandler);
            }
        }

        // A missing or empty mode falls back to pro. Any mode other than easy (case ignored)
        // clears isEditorModeEasy, and easy leaves the stored value alone.
        if (editorMode == null || "".equalsIgnoreCase(editorMode)) {
            editorMode = "editor_mode_pro";
        } else if (!"editor_mode_easy".equalsIgnoreCase(editorMode)) {
            mediaDatabase.isEditorModeEasy = false;
        }

        // 800x480 and 480x320 screens have their own layouts
        if (VideoEditorApplication.getScreenSize(context, true) * VideoEditorApplication.extras == 384000) {
            setContentView(R.layout.editor_activity_new_800x480);
        } else if (VideoEditorApplication.getScreenSize(context, true) * VideoEditorApplication.extras == 153600) {
            setContentView(R.layout.editor_activity_new_480x320);
        } else {
            setContentView(R.layout.editor_activity_new);
        }

        // Hiding the float window must not abort onCreate, so any exception is only logged.
        try {
            FloatWindowManager.hideSmallWindow(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        initViews();

        if (applyNewThemeId > 0) {
            applyThemeMusic(applyNewThemeId);
        }

        // This runs after the intent theme was applied. For a project whose theme id is 600001, it
        // discards that request and applies theme 0 instead.
        if (mediaDatabase != null
                && mediaDatabase.getFxThemeU3DEntity() != null
                && mediaDatabase.getFxThemeU3DEntity().fxThemeId == 600001) {
            applyNewThemeId = 0;
            applyThemeMusic(0);
        }
        init();

        showSelectClipsPopup();
        // The output folder is created up front so that export has a place to write.
        String outputDir = FileManager.getOutputDir(3);
        File outputDirFile = new File(outputDir);
        if (!outputDirFile.exists()) {
            outputDirFile.mkdirs();
        }
        if (mediaDatabase != null) {
            progressSeekBar.setList(mediaDatabase);
            // Editing always starts from the first clip.
            mediaDatabase.setCurrentClip(0);
            currentClip = mediaDatabase.getCurrentClip();
        }

        // These are static and are reset here. onResume skips auto-play while either one is 0, and
        // onWindowFocusChanged fills them in after layout.
        outputWidth = 0;
        outputHeight = 0;
        MemoryInfoUtil.logMemoryInfo("EditorActivity onCreate after:");

        // Without ad-free access the shortcut is hidden. With it, only tab 0 leaves the shortcut
        // as it is, and onResume still hides it for pro or VIP users.
        if (!ProChecks.isAdFree(context)) {
        	FxConfig.debugOverlay = false;
        	FxConfig.fullscreenMode = false;
            btClipEditShortcut.setVisibility(View.GONE);
        } else {
        	if(FxConfig.selectedTab == 0) {
        		FxConfig.fullscreenMode = true;
        	} else {
            	if (FxConfig.selectedTab == 1) {
            		FxConfig.debugOverlay = false;
                    btClipEditShortcut.setVisibility(View.GONE);
            	} else {
                    btClipEditShortcut.setVisibility(View.GONE);
            	}
        	}
        }
        
        VideoCreator.getProject();
        // Only new projects are saved here, while a reopened draft is not saved again on create.
        if (!editDraft) {
            if (mediaDatabase != null) {
                saveProjectAsync();
            }
        }

        Logger.i("TimeTag", "EditorActivity.onCreate end");
        menuView = findViewById(R.id.menuView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_editor_activity, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        Logger.i("TimeTag", "EditorActivity.onDestroy begin");
        unbindAllServices();
        MediaPin.releasePlayerAsync();
        // cachedBitmap is static and shared with any other instance. It is nulled only when it was
        // still unrecycled.
        if (cachedBitmap != null) {
            if (!cachedBitmap.isRecycled()) {
                cachedBitmap.recycle();
                cachedBitmap = null;
            }
        }
        dismissProgressDialog();

        super.onDestroy();

        Logger.i("ClearVideoPath", "EditorActivity.onDestroy");

        // Shared player state is kept when the export mode is 4.
        if (VideoCreator.getExportMode() != 4) {
            MediaPin.clear();
        }
        Logger.i("TimeTag", "EditorActivity.onDestroy end");
        registerExportListeners();
        
        // unregisterReceiver throws if the receiver is not registered. onStart is where it gets
        // registered.
        try {
        	unregisterReceiver(watermarkReceiver);
		} catch (Exception e2) {
			e2.printStackTrace();
		}
        
        // Pending callbacks are dropped so that delayed tips cannot run after destroy.
        if(playbackHandler!=null)
        {
        	playbackHandler.removeCallbacksAndMessages(null);
        	playbackHandler=null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Home goes through the same exit confirmation as back.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_settings) {
            WindowHelper.reportEvent(this, "CLICK_EDITOR_SCREEN_VIDEO_SETTING");
            if (!UserInfoPrefs.getClickVideoSetting(context)) {
                UserInfoPrefs.setClickVideoSetting(context, true);
                item.setIcon(R.drawable.ic_edit_setting);
            }

            Intent editorIntent = new Intent();
            editorIntent.putExtra("glViewWidth", outputWidth);
            editorIntent.putExtra("glViewHeight", outputHeight);
            editorIntent.putExtra("serializableImgData", mediaDatabase);
            editorIntent.setClass(EditorActivity.this, EditorSettingsActivity.class);
            // The sizes sent here are 0 until onWindowFocusChanged has measured the view.
            startActivityForResult(editorIntent, 18);

            return true;
        } else if (id == R.id.action_export) {
            // With no player or project, or on a double tap, the export item is consumed and
            // nothing happens.
            if (playerController == null) {
                return true;
            }
            if (mediaDatabase == null) {
                return true;
            }
            if (isDoubleTap()) {
                return true;
            }
            if (playerController.isPlaying()) {
                togglePlayback(playerController.isPlaying(), true);
            }

            // The holiday theme is locked until the user shares to Facebook
            if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId == FxManager.mapThemeIdToCode(2)
                    && !UserInfoPrefs.isAlwaysEnabled(context)
                    && !VideoEditorApplication.isProInstalled()) {
                WindowHelper.reportEvent(this, "THEME_LOCK_EXPORT_THEME_HOLIDAY");
                View view = LayoutInflater.from(context).inflate(R.layout.dialog_facebook_share, null);
                final Dialog shareDialog = new WidthFitDialog(context, R.style.fade_dialog_style);
                shareDialog.setContentView(view);
                LinearLayout layout = (LinearLayout) shareDialog.findViewById(R.id.ll_share_facebook);
                TextView textView = (TextView) shareDialog.findViewById(R.id.tv_share_facebook);
                String shareContent = context.getString(R.string.share_facebook_dialog_content).replace("V Recorder", " Master Recorder");
                textView.setText(shareContent);
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareDialog.dismiss();
                        WindowHelper.reportEvent(EditorActivity.this, "THEME_UNLOCK_CLICK_SHARE_FACEBOOK");
                        shareToFacebook();
                    }
                });
                shareDialog.show();
                return true;
            }

            WindowHelper.reportEvent(this, "CLICK_EDITOR_SCREEN_EXPORT");
            if (mediaDatabase.hasAudio()) {
                WindowHelper.reportEvent(this, "EXPORT_HAD_AUDIO");
            }
            // Export type defaults to 0, and the project is saved before the dialog opens.
            currentMediaIndex = AppPrefs.getExportType(context, 0);
            saveProjectAsync();
            Logger.i("showExportDialog", "showExportDialog---77777");
            showExportDialog2();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.i("VIDEOEDIT", "EditorActivity onPause");
        isActivityVisible = false;
        MemoryInfoUtil.logMemoryInfo("EditorActivity onPause before:");

        WindowHelper.clearCache(this);

        // This flag is consumed here: it is cleared and all other pause work is skipped, including
        // the wake lock release. onResume also returns before acquiring the lock while the flag is
        // set.
        if (isBackgroundChanged) {
            isBackgroundChanged = false;
            return;
        } else {
            // Once export has started, the render view is removed and the player is dropped. Later
            // null checks then skip it, and onResume will not restart playback.
            if (isExportStarted) {
                if (playerController != null) {
                    stopAudioServices();
                    glContainer.removeView(playerController.getRenderView());
                    playerController.releaseBackgroundView();
                    playerController = null;
                }
                bottomBarLayout.setVisibility(View.GONE);
            } else {
                if (playerController != null && playerController.isPlaying()) {
                    playerController.pauseRender();
                    playerController.stopVideoClips();
                    stopMusicPlayback();
                }
            }
        }
        try {
            // Each onResume acquires the lock, and the lock is released here only if it is held.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (playerController != null) {
            // This is the opposite of the setBackgroundPaused(true) call in onResume.
            playerController.setBackgroundPaused(false);
            if (isFinishing() || finishing) {
                playerController.releaseBackgroundView();
            }
        }
        MemoryInfoUtil.logMemoryInfo("EditorActivity onPause after:");
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // The export item is enabled only when canInvalidateMenu is set. Settings are hidden when
        // editorState is 2.
        if (canInvalidateMenu) {
            menu.findItem(R.id.action_export).setEnabled(true);
        } else {
            menu.findItem(R.id.action_export).setEnabled(false);
        }
        if (editorState == 2) {
            menu.findItem(R.id.action_settings).setVisible(false);
        } else {
            menu.findItem(R.id.action_settings).setVisible(true);
        }
        if (UserInfoPrefs.getClickVideoSetting(context)) {
            menu.findItem(R.id.action_settings).setIcon(R.drawable.ic_edit_setting);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Export state is reset on every resume.
        FxConfig.isExporting = false;
        exportDone = false;
        VideoEditorApplication.getInstance().currentActivity = this;
        Logger.i("TimeTag", "EditorActivity.onResume begin");
        Logger.i("EditorActivity", "onResume=====");
        MemoryInfoUtil.logMemoryInfo("EditorActivity onResume before:");
        WindowHelper.onActivityResume(this);
        if (isBackgroundChanged) {
            return;
        }
        if (wakeLock != null) {
            wakeLock.acquire();
        }
        // Auto-play needs a measured size, no export started, no pending playOnResume, no freshly
        // added camera clip and no export dialog on screen.
        if (outputWidth != 0 && outputHeight != 0 && !isExportStarted && !playOnResume && !EditorChooseActivityTab.cameraClipAdded) {
            if (exportDialog == null || !exportDialog.isShowing()) {
                // The ClipManager is built once and covers every clip from 0 to size - 1. With no
                // clips the range is 0 to -1.
                if (playerController2 == null) {
                    if (playerController != null) {
                        playerController.setClipRange(0, mediaDatabase.getClipArray().size() - 1);
                        playerController2 = new ClipManager(this, playerController, playbackHandler);
                    }
                }
                if (playerController != null && !isBackgroundChanged && autoPlayEnabled && !playerController.isPlaying()) {
                    togglePlayback(playerController.isPlaying(), true);
                }
            }
        }
        if (playerController != null) {
            playerController.setBackgroundPaused(true);
        }
        // This is a one-shot request to resume playback, and it is cleared once used.
        if (playOnResume) {
            if (playerController != null && !playerController.isPlaying()) {
                togglePlayback(playerController.isPlaying(), true);
            }
            playOnResume = false;
        }
        MemoryInfoUtil.logMemoryInfo("EditorActivity onResume after:");
        Logger.i("TimeTag", "EditorActivity.onResume end");
        if (UserInfoPrefs.isProUser(context) || UserInfoPrefs.isVipUser(context)) {
            btClipEditShortcut.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {

        Logger.i("TimeTag", "EditorActivity.onStop begin");
        super.onStop();
    	if(isBackgroundChanged)
    	{
    		return;
    	}

        if (playerController != null) {
            playerController.setBackgroundPaused(false);
            // The active render surface is cleared only when crop is enabled and a render view
            // exists.
            if (true == FxConfig.cropEnabled && playerController.getRenderView() != null) {
                HLRenderThread.clearActiveSurface();
            }
        }

        MemoryInfoUtil.logMemoryInfo("EditorActivity onStop before:");
        Logger.i("VIDEOEDIT", "EditorActivity onStop");

        unbindAllServices();
        Logger.i("ClearVideoPath", "EditorActivity.onStop");

        MemoryInfoUtil.logMemoryInfo("EditorActivity onStop after:");
        Logger.i("TimeTag", "EditorActivity.onStop end");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Logger.i("TimeTag", "onWindowFocusChanged begin");
        Logger.i("EditorActivity", "onWindowFocusChanged==============" + hasFocus);
        // This is set before the focus check, so it becomes true on any focus change, gained or
        // lost.
        isActivityVisible = true;
        if (!hasFocus) {
            return;
        }
        // This runs once, because the flag is cleared straight away. The container size is saved
        // first, then replaced by the render view's size when a player exists. For example, a
        // 1080x607 container gives currentSoundPosition 1080 and fixedHeight 607, even if
        // outputWidth and outputHeight are later overwritten.
        if (needMeasureGlView) {
            needMeasureGlView = false;

            outputWidth = glContainer.getWidth();
            fixedHeight = outputHeight = glContainer.getHeight();
            currentSoundPosition = outputWidth;
            if (playerController != null) {
                outputWidth = playerController.getRenderView().getWidth();
                outputHeight = playerController.getRenderView().getHeight();
            }
            glSizeReady = true;
            Logger.i("EditorActivity", "onWindowFocusChanged glOriginWidth:" + currentSoundPosition + " glOriginHeight:" + fixedHeight);
            if (mediaDatabase.getFxThemeU3DEntity() != null &&
                    mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
                resizeGlView(true);
            } else {
                resizeGlView(false);
            }
            // Plays the whole project once, then opens the export dialog
            if (VideoEditorApplication.proFlag) {

                if (mediaDatabase.getClipArray().size() > 0) {

                    setCurrentClipIndex(0, false);

                    progressSeekBar.setMax(mediaDatabase.getTotalDuration() / 1000.0f);
                }
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!playerController.isPlaying()) {
                            togglePlayback(playerController.isPlaying(), true);
                        }
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (playerController.isPlaying()) {
                                    togglePlayback(playerController.isPlaying(), true);
                                }
                                // This overrides the export type read from prefs for this
                                // automatic run.
                                currentMediaIndex = 1;
                                Logger.i("showExportDialog", "showExportDialog---99999");
                                showExportDialog2();
                            }
                        }, mediaDatabase.getTotalDuration() + 5000);
                    }
                }, 3000);
            }

            // The listener is created and registered only once.
            if (eventReceiver == null) {
                eventReceiver = new ExportEventListener();
                registerEventListeners();
            }

            // The deleted-clip notice is one-shot, because the flag is cleared before the dialog
            // is shown.
            if (isClipDel) {
                isClipDel = false;
                DialogUtils.showUncancelableMessage(context, getString(R.string.draftbox_is_null_tip_revert), new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        dialog.dismiss();
                        return false;
                    }
                });
            }
        } else {
            // A camera clip added before the first measurement is not handled here. The flag below
            // is cleared in every case.
            if (EditorChooseActivityTab.cameraClipAdded) {
                EditorChooseActivityTab.cameraClipAdded = false;
                mediaDatabase.addCameraClipAudio();
                refreshVideoLayout();
            }
        }
        EditorChooseActivityTab.cameraClipAdded = false;
        Logger.i("TimeTag", "onWindowFocusChanged end");
        // The clip list and the effect list share autoExportScheduled, so the tips are shown at
        // most once, 300 ms later.
        if (clipList!= null) {
            if (clipList.getVisibility() == View.VISIBLE) {
                clipAdapter.setEditable(hasPendingPlay);
                if(hasPendingPlay && isEditorReady)
                {
                    if(playbackHandler!=null)
                    {
                        playbackHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(!autoExportScheduled){
                                    autoExportScheduled = true;
                                    showThemeEditTips();
                                }
                            }
                        }, 300);
                    }

                }
                clipAdapter.notifyDataSetChanged();
            }
        }

        if (effectList!= null) {
            if (effectList.getVisibility() == View.VISIBLE) {
                effectAdapter.setEditable(hasPendingPlay);
                if(hasPendingPlay && isEditorReady)
                {
                    if(playbackHandler!=null)
                    {
                        playbackHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(!autoExportScheduled){
                                    autoExportScheduled = true;
                                    showThemeEditTips();
                                }
                            }
                        }, 300);
                    }

                }
                effectAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter=new IntentFilter();
        filter.addAction("ad_install_watermark");
        filter.addAction("ad_install_material");
        registerReceiver(watermarkReceiver, filter);
    }
}
