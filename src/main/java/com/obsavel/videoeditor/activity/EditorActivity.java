package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import com.facebook.CallbackManager;
import com.facebook.share.widget.ShareDialog;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.CustomProgressDialog;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.MSeekbarNew;
import com.obsavel.videoeditor.view.HorizontalListView;
import com.obsavel.videoeditor.view.TextureVideoView.PlayerListener;
import com.obsavel.videoeditor.windowmanager.WindowHelper;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import app.editor.adapter.EditAdvanceAdapter;
import app.editor.adapter.ThemeFilterAdapter;
import app.download.DownloadListener2;
import event.EventListener;
import event.EventMessage;
import model.BackgroundColorItem;
import app.prefs2.ClipManager;
import app.prefs2.UserInfoPrefs;
import editor.render.MyView;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoCreator;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.bean.ExportNotifyBean;
import com.obsavel.videoeditor.entity.MediaClipEntity;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.VideoEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import app.audiomix.ExportNotifier;
import app.audiomix.FileManager;
import app.audiomix.FxManager;
import org.melvetor.danmaku.helper.SystemUtility;
import app.util.DeviceUtil;
import app.util.ExportCrashUtil;
import util.FileUtil;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.AdapterView;
import com.obsavel.videoeditor.entity.SimpleInf;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.view.VerticalProgressBar;
import java.io.File;
import java.util.List;
import java.util.Map;
import app.storage.MediaPlayerSources;
import app.util.Stats;
import org.json.JSONException;
import org.json.JSONObject;
import org.dradelor.videoeditor.database.SoundEntity;
import app.editor.adapter.MaterialBaseAdapter;
import app.editor.adapter.BackgroundAdapter;
import app.util.NetworkUtil;
import app.download.MaterialCache;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.obsavel.enjoystatisticssdk.EnjoyStaInternal;
import java.util.Arrays;
import entity.TextElement;
import app.media.BitmapUtils;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import com.obsavel.videoeditor.tool.WidthFitDialog;
import com.obsavel.videoeditor.bean.MediaClipBean;
import entity.ThemeEntity;
import app.util.MathUtil;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.tool.DensityUtil;
import com.obsavel.videoeditor.tool.SizeConstants;
import hl.productor.fxlib.HLRenderThread;
import app.util.ProChecks;
import org.json.JSONArray;
import org.melvetor.danmaku.player.VideoMuxer;
import org.dradelor.videoeditor.database.VideoEditData;
import app.audiomix.ToolboxItems;
import app.download.MaterialDownloader;
import android.graphics.BitmapFactory;
import org.dradelor.videoeditor.database.FxTransEntityNew;
import android.graphics.drawable.ColorDrawable;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.CompoundButton;
import android.widget.SeekBar.OnSeekBarChangeListener;
import androidx.appcompat.widget.SwitchCompat;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import entity.FxFilterEntity;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.widget.EditText;
import com.facebook.share.Sharer;
import com.obsavel.videoeditor.tool.BubbleTip;
import com.obsavel.videoeditor.tool.CustomToast;
import com.obsavel.videoeditor.tool.ThemeTitleGuidePopup;
import com.obsavel.videoeditor.tool.ToastUtil;
import app.util.DialogUtils;
import android.content.IntentFilter;
import android.view.Menu;
import android.view.MenuItem;
import com.obsavel.videoeditor.ads.AdsInitUtil;
import com.obsavel.videoeditor.windowmanager.FloatWindowManager;
import java.io.Serializable;
import app.draft.DraftBoxEntity;
import app.util.MemoryInfoUtil;
import org.dradelor.videoeditor.database.FxTitleEntity;
import apps.AppInstallChecker;
import hl.productor.fxlib.MediaType2;
import event.EventBus;
import billing.ProMaterialStore;
import android.widget.Toast;

/**
 * Editor screen that drives preview, clip switching, trimming and export through message codes on
 * playHandler.
 *
 * Editor screen. Tab bars switch between top and bottom tool panels, and the audio services are
 * kept in step with the player. It also applies the project's background mode to FxConfig, edits
 * theme titles and shares to Facebook.
 *
 * 编辑主页面
 *
 * Editor screen that hosts the GL preview, effect/music/theme lists,
 * and export flow.
 *
 * 视频编辑主界面
 *
 * Video editor page with preview and access to the editing tools
 */
public class EditorActivity extends BaseActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener,
        DownloadListener2, View.OnClickListener {

    /**
     * Only event ids 6 to 9 trigger a refresh; any other id falls through to default and is
     * ignored.
     */
    private class ExportEventListener implements EventListener {
        @Override
        public void onEvent(EventMessage event) {
            // events 6..9 refresh the theme adapters
            switch (event.getCode()) {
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

    public static int screenWidth;
    public static int screenHeight;
    /**
     * Static fields are shared by every instance of this activity and outlive any single one, so
     * whatever they hold stays reachable after the activity that set them is gone.
     */
    public static EditorActivity editorInstance;
    public static Bitmap cachedBitmap;
    /**
     * This array and musicLabelResIds are paired by index: entry 0 is the local-music choice and
     * entry 1 is the none choice, so both must keep the same length and order.
     */
    public static int[] musicIconResIds = {com.dravelor.recorder.editor.R.drawable.icon_music_local,
            com.dravelor.recorder.editor.R.drawable.icon_effect_none};
    public static int[] musicLabelResIds = {com.dravelor.recorder.editor.R.string.music_preload_loacal,
            com.dravelor.recorder.editor.R.string.effectnone};
    public static String[] materialPaths = {"", ""};
    /**
     * Index 0 is the no-transition entry; the remaining nine name the transition types in a fixed
     * order.
     */
    public static String[] transEventNames = {"OUTPUT_TRANS_NONE", "OUTPUT_TRANS_CLOCK", "OUTPUT_TRANS_IRIS_INOUT",
            "OUTPUT_TRANS_DISSOLUTION", "OUTPUT_TRANS_SHUTTERS", "OUTPUT_TRANS_DISSOLVE", "OUTPUT_TRANS_REDUCE",
            "OUTPUT_TRANS_RIGHT", "OUTPUT_TRANS_WHITE", "OUTPUT_TRANS_BLACK"};
    public static Intent pendingIntent = null;
    public static int currentTabIndex = 0;
    public static int currentMaterialIndex = 0;
    public static boolean isFirstEnter = true;
    public static final String[] clickEventNames = {"CLICK_ADVACNE_EDIT", "CLICK_ADVACNE_TEXT", "CLICK_ADVANCE_MOSAICS",
            "CLICK_ADVACNE_FX_SOUND", "CLICK_ADVACNE_STICKER", "CLICK_ADVACNE_DRAW", "CLICK_ADVACNE_GIF",
            "CLICK_ADVACNE_FX_FILTER", "CLICK_ADVACNE_ADDCLIP", "CLICK_ADVACNE_VOICE", "CLICK_ADVACNE_SOUND",
            "CLICK_ADVACNE_TRANS", "CLICK_ADVACNE_MUSIC", "CLICK_ADVACNE_SORTING"};
    private LinearLayout clipPanelLayout;
    private CustomProgressDialog loadingDialog;
    private BackgroundColorItem currentBackgroundItem;
    private TextView titleText;
    private CallbackManager facebookCallbackManager;
    private boolean isFacebookSharing;
    private RelativeLayout topBarLayout;
    private ShareDialog facebookShareDialog;
    private RelativeLayout bottomLayout;
    private int contestId;
    private LinearLayout musicPanelLayout;
    boolean isExportPending;
    private int currentMode;
    private LinearLayout fxPanelLayout;
    private SeekBar durationSeekBar;
    private RelativeLayout editorContainer;
    private RelativeLayout deleteMusicLayout;
    private RadioButton clipRadioButton;
    private Button durationConfirmButton;
    private RadioGroup tabRadioGroup;
    private TextView soundDurationText;
    private RadioButton musicRadioButton;
    private ImageView coverImg;
    private TextView musicNameText;
    private RadioButton voiceRadioButton;
    private FrameLayout previewFrame;
    private RadioButton transRadioButton;
    private RadioGroup modeGroup;
    private LinearLayout textPanelLayout;
    private RadioButton textRadioButton;
    private ImageView playPauseIcon;
    private LinearLayout voicePanelLayout;
    private RadioButton stickerRadioButton;
    private RelativeLayout floatContainer;
    private TextView musicDraggedNameText;
    private RadioButton fxRadioButton;
    private LinearLayout toolbarLayout;
    private RelativeLayout extraBgMusicLayout;
    private RadioButton ratioRadioButton;
    private LinearLayout bottomBarLayout;
    private TextView durationText;
    private RadioButton filterRadioButton;
    private LinearLayout playBar;
    private LinearLayout drawPanelLayout;
    private Toolbar toolbar;
    private RelativeLayout bottomBarEditor;
    private LinearLayout stickerPanelLayout;
    private LinearLayout filterPanelLayout;
    private boolean isResultPendingFlag;
    private LinearLayout gifPanelLayout;
    private RelativeLayout toolbarContainer;
    private LinearLayout durationSettingsLayout;
    private View dividerView;
    private MSeekbarNew progressSeekBar;
    private TextView barLeftText;
    private TextView barRightText;
    private HorizontalListView musicHorizontalList;
    private LinearLayout bottomBar;
    private ThemeFilterAdapter musicAdapter;
    private RelativeLayout extraEditLayout;
    private Button playButton;
    private HorizontalListView soundHorizontalList;
    private Button muteButton;
    private ThemeFilterAdapter themeAdapter;
    private View maskView;
    private ThemeFilterAdapter filterAdapter;
    private Button shortcutButton;
    private String currentMusicPath;
    private Button bottomLeftButton;
    private String currentMusicName;
    private Button clipEditButton;
    private boolean isMusicMutedFlag;
    private boolean isExportStarted;
	/** activity对象 **/
    public Context context;
    private boolean isPaused;
    private HorizontalListView fxHorizontalList;
    private long mStartTime;
    private ThemeFilterAdapter voiceAdapter;
    private boolean isSeeking;
    private ThemeFilterAdapter transAdapter;
    private EditAdvanceAdapter editAdvanceAdapter;
    int previewWidth;
    private Button confirmButton;
    int previewHeight;
    private boolean isAutoPlay;
    private PopupWindow mSpeedPopupWindow;
    private int selectedStart;
    private boolean isDragging;
    private int selectedEnd;
    private int selectedDuration;
    private HorizontalListView voiceHorizontalList;
    private int selectedPosition;
    private ThemeFilterAdapter stickerAdapter;
    private HorizontalListView textHorizontalList;
    private HorizontalListView stickerHorizontalList;
    private HorizontalListView transHorizontalList;
    private LinearLayout audioSwitchTag;
    private HorizontalListView filterHorizontalList;
    private TextView durationPanelStartText;
    private RelativeLayout.LayoutParams previewLayoutParams;
    private TextView durationPanelEndText;
    private RelativeLayout bottomPanelLayout;
    private SeekBar volumeSeekBar;
    public boolean finishing = false;
    int seekPosition = 0;
    float seekProgress = 0.0F;
    boolean isSeekChanged = false;
    int glWidth = 0;
    int glHeight = 0;
    int glOffsetX = 0;
    int glOffsetY = 0;
    /**
     * A value of -1 comes before any valid list index and means nothing has been picked yet; the
     * same holds for mSelectedTransId, lastMusicIndex and lastClickedIndex.
     */
    int selectedIndex = -1;
    Dialog seekDialog = null;
    SeekBar dialogSeekBar = null;
    TextView dialogValueText = null;
    boolean isPlaying = false;
    boolean isPrepared = false;
    private int renderState = 0;
    boolean isEditing = false;
    boolean isInitialized = false;
	/** 音频片段服务 **/
    private AudioClipService audioClipService = null;
    private VoiceClipService voiceClipService = null;
    private FxSoundService fxSoundService = null;
    private int editorState = 0;

	/** GL播放视频View画布 **/
    private MyView playerController = null;
    private int clipCount = 0;
    private boolean audioFlag = true;
    private float mDotCurrentProgress = 0.0F;
    private int mSelectedTransId = -1;
    /**
     * The first two names match the local and none entries of musicIconResIds, in the same order.
     */
    private String[] musicEventNames = {"CLICK_EDITOR_SCREEN_MUSIC_LOCAL", "CLICK_EDITOR_SCREEN_MUSIC_NONE",
            "CLICK_EDITOR_SCREEN_MUSIC_HOLIDAY", "CLICK_EDITOR_SCREEN_MUSIC_SMILE", "CLICK_EDITOR_SCREEN_MUSIC_HAPPY",
            "CLICK_EDITOR_SCREEN_MUSIC_REMEMBER", "CLICK_EDITOR_SCREEN_MUSIC_PARTY", "CLICK_EDITOR_SCREEN_MUSIC_LOVE"};

	/** GL播放控制对象 **/
    private ClipManager clipManager = null;
	/** 视频编辑信息集合 **/
    private MediaDatabase mediaDatabase = null;
    private MediaClip currentClip = null;
    /**
     * -1 means no clip is tracked. Cases 5 and 27 replace it from the render time before indexing.
     */
    private int currentClipIndex = -1;
    private String stateFlag = "false";
    private PowerManager.WakeLock wakeLock = null;
    private float lastTouchX = 0.0F;
    private float lastTouchY = 0.0F;
    private float renderTime = 0.0F;
    /**
     * Starts at -1 until a tab state resets it to 0.
     */
    private int lastMusicIndex = -1;
    private boolean isMusicChanged = false;
    private boolean isVoiceChanged = false;
    private String editorType = "";
    private String editorMode;
    private boolean isFromShare = false;
    private boolean isFromHome = false;
    private int audioState = 0;
    private boolean hasShownTip = false;
    private int lastClickedIndex = -1;
    private boolean isResumedFlag = false;
    private boolean isStoppedFlag = false;
    private boolean isDestroyedFlag = false;
	/** OpenGL画布宽度 **/
    private int glViewWidth = 0;
	/** OpenGL画布高度 **/
    private int glViewHeight = 0;
    private int orientation = 0;
    private float durationStart = 0.0F;
    private float durationEnd = 0.0F;
    private boolean needRefresh = false;
    private boolean needReload = false;
    private boolean needRestart = false;
    private boolean needUpdate = false;
    /**
     * All three service connections repeat the same sequence: cast the binder, hand over the data
     * list, align the playback position, attach the player, and only then start, so the service
     * never starts without its data.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder must be an AudioClipService.AudioBinder; a binder of any other type
            // throws ClassCastException here.
            EditorActivity.this.audioClipService = ((AudioClipService.AudioBinder) service).getService();
            if (EditorActivity.this.audioClipService != null) {
                EditorActivity.this.audioClipService.setSoundList(EditorActivity.this.mediaDatabase.getSoundList());
                if (EditorActivity.this.playerController != null) {
                    // getRenderTime is in seconds and the service takes whole milliseconds, so 2.5
                    // s becomes 2500; the int cast drops any fraction of a millisecond.
                    EditorActivity.this.audioClipService.setPlayTime(
                            (int) (EditorActivity.this.playerController.getRenderTime() * 1000.0F));
                }
                // setPlayer runs even when playerController is null; only the position sync above
                // is skipped in that case.
                EditorActivity.this.audioClipService.setPlayer(EditorActivity.this.playerController);
                // start is called last so the service begins with its list, position and player
                // already set.
                EditorActivity.this.audioClipService.startPlay();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference makes later null checks skip a service that has gone away.
            EditorActivity.this.audioClipService = null;
        }
    };
    private ServiceConnection voiceServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder must be a VoiceClipService.LocalBinder; any other binder type throws
            // ClassCastException.
            EditorActivity.this.voiceClipService = ((VoiceClipService.LocalBinder) service).getService();
            if (EditorActivity.this.voiceClipService != null) {
                EditorActivity.this.voiceClipService.setMusic(EditorActivity.this.mediaDatabase.f_music,
                        EditorActivity.this.mediaDatabase.f_music);
                EditorActivity.this.voiceClipService.setVoiceList(EditorActivity.this.mediaDatabase.getVoiceList());
                if (EditorActivity.this.playerController != null) {
                    // Converts seconds to milliseconds the same way as the audio connection, for
                    // example 1.2 s becomes 1200.
                    EditorActivity.this.voiceClipService.setPlayTime(
                            (int) (EditorActivity.this.playerController.getRenderTime() * 1000.0F));
                }
                EditorActivity.this.voiceClipService.setPlayer(EditorActivity.this.playerController);
                // start is called only after the music paths, voice list, position and player have
                // been set.
                EditorActivity.this.voiceClipService.startPlay();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            EditorActivity.this.voiceClipService = null;
        }
    };
    private ServiceConnection fxServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder must be an FxSoundService.FxBinder; any other binder type throws
            // ClassCastException.
            EditorActivity.this.fxSoundService = ((FxSoundService.FxBinder) service).getService();
            if (EditorActivity.this.fxSoundService != null) {
                EditorActivity.this.fxSoundService.setFxSoundEntityList(
                        EditorActivity.this.mediaDatabase.getFxSoundEntityList());
                if (EditorActivity.this.playerController != null) {
                    // Converts seconds to milliseconds the same way as the other connections.
                    EditorActivity.this.fxSoundService.setPlayTime(
                            (int) (EditorActivity.this.playerController.getRenderTime() * 1000.0F));
                }
                EditorActivity.this.fxSoundService.setPlayer(EditorActivity.this.playerController);
                // start is called only after the fx sound list, position and player have been set.
                EditorActivity.this.fxSoundService.startPlay();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference makes later null checks skip a service that has gone away.
            EditorActivity.this.fxSoundService = null;
        }
    };
    // receives the ad reward broadcast that removes the watermark
    private BroadcastReceiver watermarkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("test", "Shareactity has reached ");
            // Only the ad_install_watermark action is handled; any other action is ignored.
            if (intent.getAction().equals("ad_install_watermark")) {
                // The install is recorded before the watermark state is refreshed, so the refresh
                // reads the updated prefs.
                UserInfoPrefs.markAdInstalled(context);
                EditorActivity.this.refreshWatermarkState();
                // The repeat-removal event is reported only when the prefs do not say the ad was
                // never installed.
                if (!UserInfoPrefs.isNeverInstalledAd(context)) {
                    WindowHelper.reportEvent(context, "INCENTIVE_AD_AGAIN_REMOVE_WATER_EDITORACTIVITY");
                }
            }
        }
    };
    /**
     * Both flags start false and are meant to record whether a bind or a registration has
     * happened, so that a later unbind or unregister only runs when one took place.
     */
    private boolean isServiceBound = false;
    private boolean isReceiverRegistered = false;


    /**
     * 输出视频的宽度
     */
    public static int outputWidth = 0;
    /**
     * 输出视频的高度
     */
    public static int outputHeight = 0;
    /**
     * Static, so a suppression set here is shared by all editor instances until case 8 or 54
     * restores it.
     */
    public static boolean autoPlayEnabled = true;

    private LinearLayout toolLayout;
    private ImageView tabIndicator;
    private ImageView modeIcon;
    private RelativeLayout relativeLayout;
    private HorizontalListView effectListView;
    private Button addButton;
    private PlayerListener playerListener;
    private boolean initialized;
    private boolean pendingRefresh;
    private boolean clipTypeFlag;
    private ThemeFilterAdapter effectAdapter;
    private boolean playAfterSeek;
    private boolean isResultPending;
    private int extraOffset;
    private HorizontalListView fxListView;
    private HorizontalListView voiceListView;
    private LinearLayout musicVolumeLayout;
    private HorizontalListView atmosphereListView;
    private TextView fxTimeText;
    private RelativeLayout timelineContainer;

    public boolean isUpdatingMute = false;
    int exportState = 0;
    float startTime = 0.0F;
    boolean isModified = false;
    int startX = 0;
    int startY = 0;
    Dialog exportDialog = null;
    SeekBar exportProgressBar = null;
    TextView exportProgressText = null;
    boolean isExportCancelled = false;
    boolean isExporting = false;
    boolean hasPendingPlay = false;
    boolean isEditorReady = false;

    private int backgroundColorMode = 0;
    private boolean firstThemeSelection = true;
    private float scaleFactor = 0.0F;
    private int exportVideoQuality = 0;
    private float currentPlayTime = 0.0F;
    private float lastPreparedTime = 0.0F;
    private float totalDuration = 0.0F;
    private boolean needSeekVideo = false;
    private String projectName = "";
    private int ordinal = 0;
    private boolean isRefreshing = false;
    private ExportNotifier exportNotifier = null;
    private boolean restartFromTrim = false;
    private boolean isPlayerReady = false;
    private boolean pendingSeek = false;
    private Dialog tipDialog = null;

    /**
     * Created as a field, so it is bound to the activity's creating thread. Worker threads only
     * post back or flip flags.
     */
    @SuppressLint("HandlerLeak")
    private Handler playHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message is dropped until both the view and the clip manager exist.
            if (playerController == null || clipManager == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // 播放结束
                    if (isResultPending) {
                        break;
                    }
                    resetGlViewAndShow();
                    currentPlayTime = 0;
                    currentClipIndex = -1;
                    // -1 first means "no clip", so the next progress tick treats whatever clip it
                    // finds as a switch.
                    setCurrentClipIndex(0, true);
                    progressSeekBar.setProgress(0.0f);
                    if (audioClipService != null) {
                        audioClipService.seekTo(0, false);
                    }
                    if (voiceClipService != null) {
                        voiceClipService.seekTo(0, false);
                    }
                    if (fxSoundService != null) {
                        fxSoundService.seekTo(0, false);
                    }
                    // One-shot flag. It is cleared before seeking, so only the first end after a
                    // trim restarts at the clip's trim start. currentClip must be set when it is
                    // true.
                    if (restartFromTrim) {
                        restartFromTrim = false;
                        // seek to clip start times
                        playerController.seekToTime(0);
                        playerController.seekVideo(currentClip.getTrimStartTime());
                    } else {
                        playerController.resetPlayState();
                    }
                    break;
                case 3: {
                    // 進度條顯示
                    if (isResultPending) {
                        break;
                    }
                    Bundle timeData = msg.getData();
                    currentPlayTime = timeData.getFloat("cur_time");
                    totalDuration = timeData.getFloat("total_time");
                    // Audio services follow the renderer's time in milliseconds, not the bundle's
                    // cur_time. A render time of 2.345 s gives 2345.
                    currentMode = (int) (playerController.getRenderTime() * 1000);
                    if (audioClipService != null) {
                        audioClipService.setPlayTime(currentMode);
                        audioClipService.syncClips(clipManager, currentMode);
                    }
                    if (voiceClipService != null) {
                        voiceClipService.setPlayTime(currentMode);
                    }
                    if (fxSoundService != null) {
                        fxSoundService.setPlayTime(currentMode);
                    }

                    // Within 50 ms of the end the label shows the total, so 9.97 s of a 10.0 s
                    // timeline reads as the full length.
                    if (((totalDuration - currentPlayTime) * 1000) < 50) {
                        barLeftText.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) (totalDuration * 1000)));
                    } else {
                        barLeftText.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) (currentPlayTime * 1000)));
                    }

                    progressSeekBar.setMax(totalDuration);
                    progressSeekBar.setProgress(currentPlayTime);

                    int clipIndex = Integer.valueOf(clipManager.getClipIndexByTime(currentPlayTime));
                    clipManager.setTimeUpdateFlag(false);
                    if (currentClipIndex != clipIndex) {
                        Logger.info("ClearVideoPath", "EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_UPDATE_CURRENT_TIME cur_clip_index:" + currentClipIndex
                                + "index:" + clipIndex + "fx_play_cur_time:" + currentPlayTime);
                        ArrayList<MediaClipEntity> clips = clipManager.getRenderData().getClipList();

                        // Both indices are bounds-checked before get. After a reset to -1 the
                        // buffer release is skipped, but the index is still updated below.
                        if (currentClipIndex >= 0 && clips != null && clips.size() - 1 >= currentClipIndex
                                && clipIndex >= 0 && clips.size() - 1 >= clipIndex) {
                            try {
                                MediaClipEntity clipCur = clips.get(currentClipIndex);
                                MediaClipEntity clipNext = clips.get(clipIndex);
                                // 视频片段切换到图片片段
                                if (clipCur != null && clipNext != null
                                        && clipCur.type == MediaType2.Video && clipNext.type == MediaType2.Image) {
                                    playerController.releaseVideoBuffers();
                                    playerController.resetVideoFilePath();
                                }
                            } catch (IndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }
                        }
                        currentClipIndex = clipIndex;
                    }

                    MyView.log("handler", "index:" + clipIndex);
                    break;
                }
                case 4:
                    totalDuration = ((Float) msg.obj).floatValue();
                    barLeftText.setText(SystemUtility.getTimeMinSecNoMilliFormt(0));
                    barRightText.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) (totalDuration * 1000)));
                    progressSeekBar.setMax(totalDuration);
                    break;
                case 5: {
                    Bundle bundle = msg.getData();

                    // Clears the track layer before seeking so the drag position, not a selected
                    // clip, drives the preview.
                    playerController.setTrackLayer(-1);
                    currentPlayTime = ((Float) msg.obj).floatValue();

                    int endTime = (int) (totalDuration * 1000);
                    int currentTime = (int) (currentPlayTime * 1000);

                    // Integer division on milliseconds snaps a drag near the start back to 0 when
                    // the position is under 1/50 of the total. For a 10 s timeline, 10000/150 = 66
                    // snaps 150 ms to 0, while 10000/250 = 40 keeps 250 ms. The zero check
                    // prevents division by zero.
                    if (currentTime != 0 && (endTime / currentTime) >= 50) {
                        currentPlayTime = 0;
                    }

                    if ((endTime - currentTime) < 50) {
                        barLeftText.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) (totalDuration * 1000)));
                    } else {
                        barLeftText.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) (currentPlayTime * 1000)));
                    }

                    playerController.getRenderTime();
                    playerController.seekToTime(currentPlayTime);
                    syncAudioServices(-1);

                    int clipIndex = Integer.valueOf(clipManager.getClipIndexByTime(currentPlayTime));
                    ArrayList<MediaClipEntity> list = clipManager.getRenderData().getClipList();
                    if (list == null) {
                        break;
                    }
                    // A clip index of -1 is replaced from the render time before it is used as a
                    // list index.
                    if (currentClipIndex < 0) {
                        currentClipIndex = clipManager.getClipIndexByTime(playerController.getRenderTime());
                    }
                    int size = list.size();
                    // Both indices must be inside the list. Otherwise the drag is shown on the
                    // labels and seeked, but no clip switch or resume happens.
                    if (currentClipIndex < size && clipIndex < size) {
                        MediaClipEntity clipCur = list.get(currentClipIndex);
                        MediaClipEntity clipNext = list.get(clipIndex);
                        Logger.info("EDITORACTIVITY", "cur_clip_index:" + currentClipIndex + ",index:" + clipIndex
                                + "clipCur.type=" + clipCur.type.toString());
                        // State 2 is an ongoing drag, so the seek-moving flag stays set. Any other
                        // state clears it 200 ms later instead of at once.
                        if (bundle.getInt("state") == 2) {
                            playerController.setSeekMovingFlag(true);
                        } else if (playHandler != null) {
                            playHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (playerController != null) {
                                        playerController.setSeekMovingFlag(false);
                                    }
                                }
                            }, 200);
                        }

                        // While dragging inside the same clip before the video is prepared, only
                        // needSeekVideo is set so the prepared message (case 26) seeks later. This
                        // break also skips playAfterSeek and leaves isResultPending set.
                        if (!MediaPin.isVideoPrepared && (currentClipIndex == clipIndex)
                                && bundle.getInt("state") == 2) {
                            // 片段没有发生改变，当前为拖动进度条状态的时候，需要Seek时
                            needSeekVideo = true;
                            break;
                        }

                        if (currentClipIndex != clipIndex && clipCur.type == MediaType2.Video
                                && clipNext.type == MediaType2.Image) {
                            // 视频片段切换到图片片段
                            playerController.releaseVideoBuffers();
                            playerController.resetVideoFilePath();
                        } else if (currentClipIndex == clipIndex && clipCur.type == MediaType2.Video) {
                            float vStartTime = clipCur.trimStartTime;
                            // Maps timeline time to a position inside the source video. At
                            // timeline 12.5 s, with the clip starting at 10.0 s and trimmed from
                            // 3.0 s, the seek is 12.5 - 10.0 + 3.0 = 5.5 s, sent as 5500 ms.
                            float seekTime = currentPlayTime - clipCur.gVideoClipStartTime + vStartTime;
                            Logger.info("Seek", "seek FX_STATE_PLAY_DRAG_PROGRESS seekTime=" + seekTime);
                            playerController.seekVideo((int) (seekTime * 1000));
                        }
                        if (currentClipIndex != clipIndex) {
                            Logger.info("ClearVideoPath", "FX_STATE_PLAY_DRAG_PROGRESS cur_clip_index:"
                                    + currentClipIndex + " index" + clipIndex);
                            // When the clip changes, the playing video is stopped. A next video
                            // clip gets needSeekVideo so case 26 seeks it once prepared.
                            MediaPin.stopVideoStatic();
                            if (clipNext.type == MediaType2.Video) {
                                // 拖动进度条时，重置视频文件路径
                                needSeekVideo = true;
                                Logger.info("ClearVideoPath", "FX_STATE_PLAY_DRAG_PROGRESS MyView.resetVideoFilePath");
                                playerController.resetVideoFilePath();
                            } else {
                                playerController.checkMuteState();
                            }
                            currentClipIndex = clipIndex;
                            setCurrentClipIndex(clipIndex, true);
                        }

                        // One-shot resume after a drag. Audio services start only when more than
                        // 0.1 s remains, so a drop at 19.95 s of a 20 s timeline does not start
                        // them.
                        if (playAfterSeek) {
                            playAfterSeek = false;
                            playerController.togglePlay();
                            playerController.resumeVideoClips();
                            if (currentPlayTime < totalDuration - 0.1f) {
                                startClipServices();
                            }
                        }

                        // This is the only place isResultPending is cleared, and only when both
                        // clip indices are inside the list. Until then cases 0, 3, 26 and 27
                        // ignore their messages.
                        isResultPending = false;
                    }
                    break;
                }
                case 6: {
                    // arg1 is 1 for selections posted by the handler itself and 0 for user clicks.
                    // Only clicks move the track layer, reset the path and seek the timeline.
                    int auto = msg.arg1;
                    int index = (Integer) msg.obj;

                    ArrayList<MediaClipEntity> list = clipManager.getRenderData().getClipList();
                    if (list == null || list.size() <= 0) {
                        break;
                    }
                    // An index past the end wraps to the first clip. An empty or missing list
                    // ignores the message.
                    if (index >= list.size()) {
                        index = 0;
                    }
                    Logger.info("ClearVideoPath", "FX_STATE_PLAY_CLICK_CLIPS cur_clip_index:" + currentClipIndex
                            + " index:" + index + " auto:" + auto);
                    // Compared before currentClipIndex is overwritten. Clicking the clip that is
                    // already current keeps its video path.
                    boolean same = currentClipIndex == index;
                    currentClipIndex = index;
                    MediaClipEntity clipCur = list.get(currentClipIndex);
                    if (auto == 0) {
                        playerController.setTrackLayer(1);
                    }

                    if (clipCur.type == MediaType2.Video) {
                        if (auto == 0) {
                            needSeekVideo = true;
                            Logger.info("ClearVideoPath", "FX_STATE_PLAY_CLICK_CLIPS MyView.resetVideoFilePath");
                            if (!same) {
                                playerController.resetVideoFilePath();
                            }
                        }
                        float trimStartTime = clipCur.trimStartTime;
                        if (trimStartTime == 0) {
                            playerController.seekVideo((int) clipCur.gVideoClipStartTime);
                        } else {
                            float seekTime = currentPlayTime - clipCur.gVideoClipStartTime + trimStartTime;
                            playerController.seekVideo((int) (seekTime * 1000));
                        }
                    } else {
                        playerController.releaseVideoBuffers();
                        if (auto == 0) {
                            playerController.resetVideoFilePath();
                        }
                        playerController.checkMuteState();
                    }

                    if (auto == 0) {
                        playerController.seekToTime(clipManager.getClipStartTime(index));
                    }

                    // Read back after the optional seek so later drags and ticks start from the
                    // rendered position.
                    currentPlayTime = playerController.getRenderTime();
                    setCurrentClipIndex(index, auto == 1);
                    clipManager.setClipClickedFlag(true);
                    refreshFilterSelection(currentClipIndex);
                    break;
                }
                case 7: {
                    Bundle bundle = msg.getData();
                    int position = bundle.getInt("position");
                    bundle.getString("path");
                    clipManager.updateClip(position, true);
                    refreshVideoLayout();
                    break;
                }
                case 8:
                    // Reset requests are dropped until the player is ready. Once an export has
                    // started, the handler returns without touching the database.
                    if (!isPlayerReady) {
                        break;
                    }
                    if (isExportStarted) {
                        return;
                    }
                    // The watermark sticker is removed before reloading, so the preview is built
                    // without it.
                    mediaDatabase.deleteWaterMarkSticker("WaterMark");
                    clipManager.setMediaDatabase(mediaDatabase);
                    clipManager.rebuild(true, 0);
                    Logger.info("FX_STATE_PLAY_RESET_MEDIABASE",
                            String.format("!isExporting=%s,canAutoPlay=%s,!myView.isPlaying()=%s",
                                    Boolean.toString(!isExporting), Boolean.toString(autoPlayEnabled),
                                    Boolean.toString(!playerController.isPlaying()))
                                    + "@"
                                    + Boolean.toString(
                                            !isExporting && autoPlayEnabled && !playerController.isPlaying()));

                    if (!isExporting && autoPlayEnabled && !playerController.isPlaying()) {
                        // isPlaying() is false in this branch, so togglePlayback is always called
                        // with false here.
                        togglePlayback(playerController.isPlaying(), true);
                    }
                    // Auto-play is suppressed only for the reload that follows a cleared flag (see
                    // case 18). It is turned back on afterwards.
                    autoPlayEnabled = true;
                    if (playHandler != null) {
                        // After 200 ms, re-selects the clip under the current time as an automatic
                        // selection (arg1 = 1). The user's track layer and playhead stay as they
                        // are.
                        playHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Message message = new Message();
                                message.what = 6;
                                message.obj = Integer.valueOf(clipManager.getClipIndexByTime(currentPlayTime));
                                message.arg1 = 1;
                                if (playHandler != null) {
                                    playHandler.sendMessage(message);
                                }
                            }
                        }, 200);
                    }
                    break;
                case 9:
                    if (!isPlayerReady) {
                        break;
                    }
                    if (isExportStarted) {
                        return;
                    }
                    if (loadingDialog == null) {
                        loadingDialog = CustomProgressDialog.createProgressDialog(EditorActivity.this);
                    }
                    showLoadingDialog();

                    // The themed reload runs off the handler thread behind the loading dialog.
                    // isRefreshing is reset from that worker thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            stopAudioServices();
                            mediaDatabase.deleteWaterMarkSticker("WaterMark");
                            clipManager.setMediaDatabase(mediaDatabase);
                            clipManager.reloadWithTheme(true, 0, true);
                            isRefreshing = false;
                        }
                    }).start();
                    break;
                case 10:
                    Logger.info("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_SET_FILTER_EFFECT");
                    if (playHandler != null) {
                        playHandler.sendEmptyMessage(8);
                    }
                    break;
                case 11:
                    Logger.info("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_SET_TRANS_EFFECT");
                    if (playHandler != null) {
                        playHandler.sendEmptyMessage(8);
                    }
                    break;
                case 18:
                    // The flag is cleared before the reset so the reload triggered by this insert
                    // does not start playback. Case 8 sets it back to true.
                    autoPlayEnabled = false;
                    Logger.info("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_INSERT_OLD_CLIP");
                    if (playHandler != null) {
                        playHandler.sendEmptyMessage(8);
                    }
                    break;
                case 19:
                    Logger.info("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_HIDE_RECORD_UI");
                    playHandler.sendEmptyMessage(8);
                    break;
                case 20:
                    Logger.info("showExportDialog", "showExportDialog---22222");
                    isExportCancelled = false;
                    isExporting = true;
                    // Services are unbound and playback is paused first. Case 21 is sent as a
                    // separate message, so it runs after this one finishes.
                    unbindAllServices();

                    if (playerController.isPlaying()) {
                        togglePlayback(playerController.isPlaying(), true);
                    }
                    if (playHandler != null) {
                        playHandler.sendEmptyMessage(21);
                    }
                    break;
                case 21:
                    Logger.info("showExportDialog", "showExportDialog---11111");
                    // Mode 4 hands the project to ShareActivity without the progress dialog. All
                    // other modes show the dialog first.
                    if (VideoCreator.getExportMode() != 4) {
                        showExportDialog();
                    }
                    if (VideoCreator.getExportMode() == 4) {
                        isExportStarted = true;
                        Intent intent = new Intent(EditorActivity.this, ShareActivity.class);
                        intent.putExtra("serializableImgData", mediaDatabase);
                        intent.putExtra("glViewWidth", glViewWidth);
                        intent.putExtra("glViewHeight", glViewHeight);
                        intent.putExtra("exportvideoquality", exportVideoQuality);
                        intent.putExtra("exporttype", "4");
                        intent.putExtra("videoLength",
                                SystemUtility.getTimeMinSecFormt((int) (totalDuration * 1000)));
                        intent.putExtra("exportVideoTotalTime", totalDuration);
                        intent.putExtra("tag", 2);
                        intent.putExtra("contest_id", contestId);
                        intent.putExtra("isClip1080p", clipTypeFlag);
                        intent.putExtra("name", projectName);
                        intent.putExtra("ordinal", ordinal);
                        intent.putExtra("editor_mode", editorMode);

                        VideoEditorApplication.maxThreads = 0;
                        startActivity(intent);
                    } else if (VideoCreator.getExportMode() == 0) {
                        // Export data is saved on the worker before each mode starts work. Case 24
                        // and the draft success path clear it with clearExportState.
                        if (playerController != null) {
                            playerController.clearAVTimeStamps();
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ExportCrashUtil.getInstance().saveExportData(playerController.getMediaDatabase(), 2);
                                VideoCreator.exportVideo(VideoEditorApplication.getInstance(),
                                        FileManager.getDefaultVideoOutputDir(), FileManager.getEncodeFilePath(), 100,
                                        projectName);
                            }
                        }).start();
                    } else if (VideoCreator.getExportMode() == 3) {
                        if (playerController != null) {
                            playerController.clearAVTimeStamps();
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ExportCrashUtil.getInstance().saveExportData(playerController.getMediaDatabase(), 1);
                                playerController.beginOutput(exportVideoQuality,
                                        playerController.getRenderView().getWidth(),
                                        playerController.getRenderView().getHeight());
                            }
                        }).start();
                    } else if (VideoCreator.getExportMode() == 2) {
                        // 草稿模式：直接复制第一个片段作为导出文件
                        MediaClip firstClip = mediaDatabase.getClipArray().get(0);
                        if (firstClip != null) {
                            // The no-argument Handler binds to this handler thread's looper, so
                            // copy progress and completion run there, not on the copy thread.
                            Handler copyHandler = new Handler() {
                                @Override
                                public void handleMessage(Message message) {
                                    switch (message.what) {
                                        case 0:
                                            Bundle bundle = message.getData();
                                            // The multiplication is done in long before the cast,
                                            // so byte counts above 2 GB do not overflow. For
                                            // 3,000,000 of 12,000,000 bytes this gives 25. "total"
                                            // must be non-zero.
                                            int progress = (int) (bundle.getLong("progress") * 100L
                                                    / bundle.getLong("total"));
                                            exportProgressBar.setProgress(progress);
                                            exportProgressBar.setMax(100);
                                            break;
                                        case 1:
                                            Intent intent = new Intent();
                                            intent.setClass(context, ShareActivity.class);
                                            intent.putExtra("path", VideoCreator.outputPath);
                                            intent.putExtra("exporttype", "2");
                                            intent.putExtra("date", mediaDatabase);
                                            intent.putExtra("isDraft", true);
                                            intent.putExtra("enableads", true);
                                            intent.putExtra("export2share", false);
                                            intent.putExtra("tag", 1);
                                            intent.putExtra("contest_id", contestId);
                                            intent.putExtra("isClip1080p", clipTypeFlag);
                                            intent.putExtra("name", projectName);
                                            intent.putExtra("ordinal", ordinal);
                                            intent.putExtra("editor_mode", editorMode);
                                            VideoEditorApplication.maxThreads = 0;
                                            if (true == FxConfig.cropEnabled) {
                                                playerController.getRenderView().setVisibility(View.INVISIBLE);
                                            }
                                            playerController.releaseBackgroundView();
                                            startActivity(intent);
                                            MyView.outputMode = false;
                                            MyView.outputStarted = false;
                                            FxConfig.exportEnabled = false;
                                            Logger.info("EditorActivity", "Set MyView.outPutMode----2 = " + MyView.outputMode);
                                            isExporting = false;
                                            ExportCrashUtil.getInstance().clearExportState();
                                            if (exportDialog != null && exportDialog.isShowing()) {
                                                exportDialog.dismiss();
                                            }
                                            exportDialog = null;
                                            finish();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            };
                            String path = firstClip.path;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    ExportCrashUtil.getInstance().saveExportData(playerController.getMediaDatabase(), 3);
                                    String outputDir = FileManager.getDefaultVideoOutputDir();
                                    // The output path is written to VideoCreator.outputPath on the
                                    // worker thread before copying starts. The success branch on
                                    // the handler thread reads it from there.
                                    String outputTempPath = VideoCreator.outputPath = outputDir
                                            + FileManager.generateOutputFileName(EditorActivity.this, ".mp4", projectName);
                                    if (FileUtil.copyFileWithHandler(path, outputTempPath, copyHandler)) {
                                        copyHandler.sendEmptyMessage(1);
                                    } else {
                                        copyHandler.sendEmptyMessage(2);
                                    }
                                }
                            }).start();
                        }
                    }
                    break;
                case 22: {
                    // Progress messages that arrive after export has ended are ignored.
                    if (!isExporting) {
                        break;
                    }
                    Bundle exportInfo = msg.getData();
                    exportState = exportInfo.getInt("state");
                    int progress = exportInfo.getInt("progress");
                    ExportCrashUtil.getInstance().saveExportingProgress("" + progress);
                    if (exportProgressBar != null && exportProgressText != null) {
                        exportProgressBar.setProgress(progress);
                        exportProgressText.setText(getResources()
                                .getString(R.string.export_output_title) + String.format("   %d/100", progress));
                    }
                    // 合成阶段提示
                    if (1 == exportState) {
                        if (exportProgressText != null) {
                            exportProgressText.setText(R.string.export_output_muxer_tip);
                        }
                    }
                    // The notification is only sent when cropEnabled is set. The notifier is
                    // created on first use and reused by cases 23 and 24.
                    if (FxConfig.cropEnabled) {
                        ExportNotifyBean exportNotifyBean = new ExportNotifyBean();
                        exportNotifyBean.title = getResources().getString(R.string.app_name);
                        exportNotifyBean.progress = progress;
                        exportNotifyBean.speedStr = "";
                        exportNotifyBean.exportInfo = "";
                        if (1 == exportState && exportProgressText != null) {
                            exportProgressText.setText(R.string.export_output_muxer_tip);
                            exportNotifyBean.tip = getString(R.string.export_output_muxer_tip);
                        } else if (exportState == 0) {
                            exportNotifyBean.tip = getString(R.string.export_output_title);
                        }
                        if (exportNotifier == null) {
                            exportNotifier = new ExportNotifier(EditorActivity.this);
                        }
                        exportNotifier.sendExportNotification(exportNotifyBean, false);
                    }
                    break;
                }
                case 23:
                    MyView.outputMode = false;
                    MyView.outputStarted = false;
                    FxConfig.exportEnabled = false;
                    Logger.info("EditorActivity", "Set MyView.outPutMode----4 = " + MyView.outputMode);
                    isExporting = false;
                    currentPlayTime = 0;
                    if (exportDialog != null && exportDialog.isShowing()) {
                        exportDialog.dismiss();
                    }
                    exportDialog = null;
                    if (FxConfig.cropEnabled && exportNotifier != null) {
                        exportNotifier.sendExportNotification(null, true);
                    }
                    // Cancelling restores the preview's screen size from the static output size,
                    // then case 24 finishes cleanup on its cancelled branch.
                    FxManager.setScreenSize(outputWidth, outputHeight);
                    isExportCancelled = true;
                    if (playHandler != null) {
                        playHandler.sendEmptyMessage(24);
                    }
                    break;
                case 24:
                    MyView.outputMode = false;
                    MyView.outputStarted = false;
                    FxConfig.exportEnabled = false;
                    Logger.info("EditorActivity", "Set MyView.outPutMode----5 = " + MyView.outputMode);
                    isExporting = false;
                    ExportCrashUtil.getInstance().clearExportState();
                    VideoEncoder.ReleaseEncodingBuffer();
                    Logger.info("showExportDialog", "showExportDialog---00000");
                    // The dismiss is skipped while the activity is finishing, but the reference is
                    // always dropped.
                    if (exportDialog != null && exportDialog.isShowing() && !isFinishing()) {
                        Logger.info("showExportDialog", "showExportDialog---aaaaa");
                        exportDialog.dismiss();
                    }
                    exportDialog = null;
                    // A cancelled export deletes the partial output file and reloads the preview
                    // through case 8.
                    if (isExportCancelled) {
                        currentPlayTime = 0;
                        playerController.resetPlayState();
                        FileUtil.deleteFile(VideoCreator.outputPath);
                        isExportCancelled = false;
                        Logger.info("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_VIDEO_EXPORT_END");
                        if (playHandler != null) {
                            playHandler.sendEmptyMessage(8);
                        }
                    } else {
                        if (FxConfig.cropEnabled && exportNotifier != null) {
                            ExportNotifyBean exportNotifyBean = new ExportNotifyBean();
                            exportNotifyBean.title = getResources().getString(R.string.app_name);
                            exportNotifyBean.progress = 100;
                            exportNotifyBean.speedStr = "";
                            exportNotifyBean.exportInfo = "";
                            exportNotifyBean.tip = getResources()
                                    .getString(R.string.export_output_complete);
                            exportNotifyBean.clsName = "activity.ShareActivity";
                            exportNotifier.sendExportNotification(exportNotifyBean, false);
                        }
                        // record render rate
                        if (MyView.exportRate > 5 && FxConfig.isHardwareSupported(context)) {
                            HashMap<String, String> eventMap = new HashMap<String, String>();
                            eventMap.put("appver", DeviceUtil.getVersionName(context));
                            eventMap.put("rate", "1-" + MyView.exportRate);
                            eventMap.put("passtime", "" + MyView.exportPassTime);
                            eventMap.put("outwh", MyView.outputWidth + "*" + MyView.outputHeight);
                            eventMap.put("phonewh", screenWidth + "*" + screenHeight);
                            eventMap.put("os:", "" + DeviceUtil.getSdkVersion());
                            eventMap.put("cpuname", DeviceUtil.getCpuName());
                            eventMap.put("cpunum", "" + DeviceUtil.getCpuCoreCount());
                            eventMap.put("cpufreq", DeviceUtil.getMaxCpuFreq());
                            eventMap.put("model", DeviceUtil.getModel());
                            WindowHelper.reportEventWithValue(context, "EXPORT_VIDEO_SPEED_INFO", eventMap.toString());
                        }

                        // The second argument is true only when the project has a name.
                        VideoEditorApplication.getInstance().saveVideoRecord(VideoCreator.outputPath,
                                !TextUtils.isEmpty(projectName), ordinal, "");
                        Intent intent = new Intent();
                        intent.setClass(context, ShareActivity.class);
                        intent.putExtra("path", VideoCreator.outputPath);
                        intent.putExtra("exporttype", "3");
                        intent.putExtra("serializableImgData", mediaDatabase);
                        intent.putExtra("tag", 1);
                        intent.putExtra("isDraft", true);
                        intent.putExtra("enableads", true);
                        intent.putExtra("export2share", true);
                        intent.putExtra("contest_id", contestId);
                        intent.putExtra("isClip1080p", clipTypeFlag);
                        intent.putExtra("name", projectName);
                        intent.putExtra("ordinal", ordinal);
                        intent.putExtra("editor_mode", editorMode);
                        VideoEditorApplication.maxThreads = 0;
                        startActivity(intent);
                        ((Activity) context).finish();
                        if (true == FxConfig.cropEnabled) {
                            playerController.getRenderView().setVisibility(View.INVISIBLE);
                        }
                        playerController.releaseBackgroundView();
                        VideoCreator.outputPath = null;
                    }
                    break;
                case 25:
                    clipManager.updateSoundSettings(mediaDatabase);
                    break;
                case 26: {
                    if (isResultPending) {
                        break;
                    }
                    boolean seekComplete = msg.getData().getBoolean("state");
                    // Drops a repeated prepared event when no seek is pending, the play time has
                    // not moved since the last one, and the event is not a seek completion.
                    // Without this check each duplicate would seek and resume again.
                    if (!needSeekVideo && lastPreparedTime == currentPlayTime && !seekComplete) {
                        Logger.info("Seek", "prepared: break; fx_play_cur_time:" + currentPlayTime);
                        break;
                    }
                    lastPreparedTime = currentPlayTime;
                    int clipIndex = clipManager.getClipIndexByTime(playerController.getRenderTime());
                    ArrayList<MediaClipEntity> list = clipManager.getRenderData().getClipList();

                    Logger.info("ClearVideoPath",
                            "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:" + clipIndex);

                    if (list == null || list.size() == 0) {
                        break;
                    }
                    MediaClipEntity clipCur1 = list.get(clipIndex);
                    if (clipCur1.type != MediaType2.Image) {
                        // Same mapping as the drag seek. With timeline 12.5 s, clip start 10.0 s
                        // and trim 3.0 s, local_time is 5.5 s.
                        float local_time = currentPlayTime - clipCur1.gVideoClipStartTime + clipCur1.trimStartTime;
                        Logger.info("Seek", "prepared: fx_play_cur_time:" + currentPlayTime + " clipCur1.gVideoClipStartTime:"
                                + clipCur1.gVideoClipStartTime + " clipCur1.trimStartTime:" + clipCur1.trimStartTime);
                        Logger.info("Seek", "prepared: local_time:" + local_time + " needSeekVideo:" + needSeekVideo);
                        if (clipCur1.trimStartTime > 0 || needSeekVideo) {
                            // Seeks only past the first 0.1 s of source time unless a seek was
                            // requested. The extra 10 ms turns 5.5 s into 5510 ms.
                            if ((local_time > 0.1 || needSeekVideo) && playHandler != null) {
                                // A delay of 0 queues the seek behind the current message instead
                                // of running it inside this switch.
                                playHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Logger.info("Seek",
                                                "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                                        if (playerController == null) {
                                            return;
                                        }
                                        playerController.seekVideo(((int) (local_time * 1000)) + 10);
                                    }
                                }, 0);
                            }
                            // needSeekVideo is cleared here even if no seek was posted, so one
                            // request is used by at most one prepared event.
                            needSeekVideo = false;
                        }

                        if (playHandler != null) {
                            playHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (playerController == null) {
                                        return;
                                    }
                                    playerController.resumeVideoClips();
                                }
                            }, 0);
                        }
                    }
                    break;
                }
                case 27: {
                    // FX_STATE_PLAY_VIDEO_SEEK_COMPLETE
                    if (isResultPending) {
                        break;
                    }
                    // As in case 5, -1 or an index past the list end is replaced from the render
                    // time before use.
                    if (currentClipIndex < 0) {
                        currentClipIndex = clipManager.getClipIndexByTime(playerController.getRenderTime());
                    }
                    int seek_complete_time = msg.getData().getInt("cur_time_seek_complete");

                    ArrayList<MediaClipEntity> list = clipManager.getRenderData().getClipList();
                    if (list == null || list.size() == 0) {
                        break;
                    }
                    if (currentClipIndex >= list.size()) {
                        currentClipIndex = clipManager.getClipIndexByTime(playerController.getRenderTime());
                    }
                    float trimStartTime = list.get(currentClipIndex).trimStartTime;

                    // Converts the completed source position back to timeline time. For clip start
                    // 10.0 s, 5500 ms and trim 3.0 s this gives 10.0 + (5.5 - 3.0) = 12.5 s.
                    float new_time_float = clipManager.getClipStartTime(currentClipIndex)
                            + (seek_complete_time / 1000.f - trimStartTime);

                    Logger.info("Seek", "seek FX_STATE_PLAY_VIDEO_SEEK_COMPLETE seek_complete=" + seek_complete_time + " trimStartTime=" + trimStartTime + " new_time_float=" + new_time_float);
                    break;
                }
                case 29: {
                    Logger.info("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_VIDEO_TRIM_OK");
                    String btnStr = msg.getData().getString("state");
                    // The reload (case 8) is queued before the posted runnable, so the play or
                    // exit step runs on the reloaded timeline.
                    if (playHandler != null) {
                        playHandler.sendEmptyMessage(8);
                    }
                    if ("play".equals(btnStr)) {
                        if (playHandler != null) {
                            playHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    playerController.setTrackLayer(1);
                                    playerController.seekToTime(startTime);
                                    playerController.togglePlay();
                                    unbindAllServices();
                                }
                            });
                        }
                    } else if ("exit".equals(btnStr) && playHandler != null) {
                        playHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                playerController.resetVideoFilePath();
                                playerController.setTrackLayer(-1);
                                playerController.seekToTime(0);
                            }
                        });
                    }
                    break;
                }
                case 30: {
                    Bundle data = msg.getData();
                    int trim_start_time = data.getInt("trim_start_time");
                    int trim_end_time = data.getInt("trim_end_time");
                    int trim_select_thumb = data.getInt("trim_select_thumb");
                    // Playback is paused and buffers released before seeking, so the trim preview
                    // shows a still frame.
                    if (playerController != null && playerController.isPlaying()) {
                        playerController.pauseRender();
                        playerController.releaseVideoBuffers();
                        playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                        bottomBarLayout.setVisibility(View.VISIBLE);
                    }
                    Logger.info("Seek", "seek FX_STATE_PLAY_VIDEO_TRIM_UPDATE_INFO trim_select_thumb=" + trim_select_thumb);
                    // Thumb 0 is the trim start and thumb 1 is the trim end. Both values are
                    // passed to seekVideo in milliseconds as received.
                    if (trim_select_thumb == 0) {
                        Logger.info("Seek", "seek FX_STATE_PLAY_VIDEO_TRIM_UPDATE_INFO seekTime=" + trim_start_time);
                        playerController.seekVideo(trim_start_time);
                    } else if (trim_select_thumb == 1) {
                        Logger.info("Seek", "seek FX_STATE_PLAY_VIDEO_TRIM_UPDATE_INFO seekTime=" + trim_end_time);
                        playerController.seekVideo(trim_end_time);
                    }
                    break;
                }
                case 37:
                    saveProjectAsync();
                    break;
                case 38:
                    onPlaybackTick(10);
                    break;
                case 40:
                    // One-shot seek. A non-negative arg1 is in milliseconds, for example 2500
                    // gives 2.5 s. A negative arg1 uses the current clip's start time.
                    if (pendingSeek) {
                        int seekMs = msg.arg1;
                        float time = seekMs >= 0 ? seekMs / 1000.0f : clipManager.getClipStartTime(currentClipIndex);
                        playerController.seekToTime(time);
                        pendingSeek = false;
                    }
                    break;
                case 41:
                    onPlaybackTick(12);
                    break;
                case 42:
                    Logger.info("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_SET_THEME_EFFECT");
                    if (playHandler != null) {
                        playHandler.sendEmptyMessage(8);
                    }
                    break;
                case 44:
                    // Guards against re-entry while mute state is being applied. This case always
                    // clears the database's mute flag.
                    if (!isUpdatingMute && clipManager != null) {
                        isUpdatingMute = true;
                        mediaDatabase.isVideosMute = false;
                        clipManager.updateSoundSettings(mediaDatabase);
                        isUpdatingMute = false;
                    }
                    break;
                case 45:
                    resizeGlView(true);
                    break;
                case 46:
                case 47:
                    // Only one of the full-screen or fit-center refreshes runs at a time.
                    // isRefreshing is reset by the worker (47) or by case 54 (46).
                    if (isRefreshing || clipManager == null) {
                        break;
                    }
                    isRefreshing = true;
                    if (msg.what == 47) {
                        if (loadingDialog == null) {
                            loadingDialog = CustomProgressDialog.createProgressDialog(EditorActivity.this);
                        }
                        showLoadingDialog();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                clipManager.load(mediaDatabase);
                                isRefreshing = false;
                            }
                        }).start();
                    } else {
                        // Fit center runs on the handler thread and then reports through case 54
                        // with value 8.
                        clipManager.load(mediaDatabase);
                        Message currentMessage = new Message();
                        currentMessage.what = 54;
                        currentMessage.obj = 8;
                        if (playHandler != null) {
                            playHandler.sendMessage(currentMessage);
                        }
                    }
                    break;
                case 54: {
                    int value = (Integer) msg.obj;
                    // Values 0, 8 and 10 refresh the edit state and resume. Value 8 skips the
                    // preview views. Other values leave isRefreshing set.
                    if (value == 0 || value == 8 || value == 10) {
                        if (value != 8) {
                            dismissLoadingDialog();
                        }
                        refreshEditState();
                        if (!isExporting && autoPlayEnabled && !playerController.isPlaying()) {
                            togglePlayback(playerController.isPlaying(), true);
                        }
                        autoPlayEnabled = true;
                        if (playHandler != null) {
                            playHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Message message = new Message();
                                    message.what = 6;
                                    message.obj = Integer.valueOf(clipManager.getClipIndexByTime(currentPlayTime));
                                    message.arg1 = 1;
                                    if (playHandler != null) {
                                        playHandler.sendMessage(message);
                                    }
                                }
                            }, 200);
                        }
                        isRefreshing = false;
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    private ImageView previewImage;
    private RelativeLayout rootLayout;
    /** Load type passed on to the editing screens */
    private String mediaType;
    private ExportEventListener eventReceiver;
    private boolean musicStoreOpened;
    private boolean themeStoreOpened;
    private Handler uiHandler;
    private HorizontalListView clipList;
    private ThemeFilterAdapter clipAdapter;
    private MaterialBaseAdapter materialAdapter;
    private ThemeFilterAdapter fxHelper;
    private HorizontalListView effectList;
    private HorizontalListView musicListView;
    float currentTime = 0.0f;
    int currentVoicePosition = 0;
    private int defaultVolume = 0;
    private int clipIndex2 = 0;
    private boolean fullscreenTipShown = false;
    private int clickCount = 0;
    private boolean isDragEnabled = false;
    private boolean hasFilterChanged = false;
    private boolean dirty = false;

    /**
     * Built with the looper of the thread that constructs the activity, so download callbacks
     * posted here touch views on that thread. Each case reads its values from the message's data
     * bundle.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 3:
                    // A message without an "item" is dropped before either adapter is refreshed.
                    SiteInfoBean item = (SiteInfoBean) msg.getData().getSerializable("item");
                    if (item == null)
                        return;
                    if (clipAdapter != null)
                    {
                        clipAdapter.notifyDataSetChanged();
                    }
                    if (effectAdapter != null)
                    {
                        effectAdapter.notifyDataSetChanged();
                    }
                    // The space check covers only the bytes still to fetch. For example, a
                    // 10,000,000 byte file with 4,000,000 already downloaded needs 6,000,000 free.
                    // When storage is short this returns early, so the network toast is not shown
                    // on top of it.
                    if (MaterialCache.getSdFreeSize() < item.fileSize - item.downloadLength)
                    {
                        ToastUtil.showResTextWithGravity(com.dravelor.recorder.editor.R.string.download_sd_full_fail, -1, Toast.LENGTH_SHORT);
                        return;
                    }

                    if (!NetworkUtil.isNetworkConnected(context))
                    {
                        ToastUtil.showResTextWithGravity(com.dravelor.recorder.editor.R.string.network_bad, -1, Toast.LENGTH_SHORT);
                    }
                    break;
                case 4:
                    int materialID = msg.getData().getInt("materialID");

                    // In easy mode no list rows are updated for a finished download.
                    if ("editor_mode_easy".equalsIgnoreCase(editorMode))
                    {
                        return;
                    }
                    if (clipAdapter != null)
                    {
                        clipAdapter.notifyDataSetChanged();
                    }
                    if (effectAdapter != null)
                    {
                        effectAdapter.notifyDataSetChanged();
                    }

                    if (clipList != null)
                    {
                        // Rows are found by tag strings built from the material id. For example,
                        // id 42 gives "pb42" and "iv_down42". A row that is not currently in the
                        // list yields null and is skipped.
                        VerticalProgressBar pb = (VerticalProgressBar) clipList.findViewWithTag("pb" + materialID);
                        if (pb != null)
                        {
                            if (pb.getVisibility() != View.GONE)
                            {
                                pb.setVisibility(View.GONE);
                            }
                        }
                        ImageView iv_down = (ImageView) clipList.findViewWithTag("iv_down" + materialID);
                        if (iv_down != null)
                        {
                            if (iv_down.getVisibility() != View.GONE)
                            {
                                iv_down.setVisibility(View.GONE);
                            }
                        }

                    }

                    // The same material can appear in both lists, so both are cleared the same
                    // way.
                    if (effectList != null)
                    {
                        VerticalProgressBar pb = (VerticalProgressBar) effectList.findViewWithTag("pb" + materialID);
                        if (pb != null)
                        {
                            if (pb.getVisibility() != View.GONE)
                            {
                                pb.setVisibility(View.GONE);
                            }
                        }
                        ImageView iv_down = (ImageView) effectList.findViewWithTag("iv_down" + materialID);
                        if (iv_down != null)
                        {
                            if (iv_down.getVisibility() != View.GONE)
                            {
                                iv_down.setVisibility(View.GONE);
                            }
                        }

                    }
                    break;
                case 5:
                    int materialID2 = msg.getData().getInt("materialID");
                    int progress = msg.getData().getInt("process");

                    // In easy mode progress updates are ignored, matching the finished-download
                    // case.
                    if ("editor_mode_easy".equalsIgnoreCase(editorMode))
                    {
                        return;
                    }
                    if (clipList != null)
                    {
                        // A progress of 0 leaves the row as it is, so the bar and percentage only
                        // appear after the first non-zero report.
                        if (progress != 0)
                        {
                            VerticalProgressBar pb = (VerticalProgressBar) clipList.findViewWithTag("pb" + materialID2);
                            if (pb != null)
                            {
                                if (pb.getVisibility() != View.VISIBLE)
                                    pb.setVisibility(View.VISIBLE);
                                // The maximum is fixed at 100, so "process" is treated as a
                                // percentage. For example, 37 fills the bar to 37 and shows "37%".
                                pb.setMax(100);
                                pb.setProgress(progress);
                            }
                            ImageView iv_down = (ImageView) clipList.findViewWithTag("iv_down" + materialID2);
                            if (iv_down != null)
                            {
                                if (iv_down.getVisibility() != View.GONE)
                                {
                                    iv_down.setVisibility(View.GONE);
                                }
                            }

                            TextView tv_process = (TextView) clipList.findViewWithTag("tv_process" + materialID2);
                            if (tv_process != null)
                            {
                                if (tv_process.getVisibility() != View.VISIBLE)
                                    tv_process.setVisibility(View.VISIBLE);
                                tv_process.setText(progress + "%");
                            }
                        }
                    }

                    if (effectList != null)
                    {
                        if (progress != 0)
                        {
                            VerticalProgressBar pb = (VerticalProgressBar) effectList.findViewWithTag("pb" + materialID2);
                            if (pb != null)
                            {
                                if (pb.getVisibility() != View.VISIBLE)
                                    pb.setVisibility(View.VISIBLE);
                                pb.setMax(100);
                                pb.setProgress(progress);
                            }
                            ImageView iv_down = (ImageView) effectList.findViewWithTag("iv_down" + materialID2);
                            if (iv_down != null)
                            {
                                if (iv_down.getVisibility() != View.GONE)
                                {
                                    iv_down.setVisibility(View.GONE);
                                }
                            }

                            TextView tv_process = (TextView) effectList.findViewWithTag("tv_process" + materialID2);
                            if (tv_process != null)
                            {
                                if (tv_process.getVisibility() != View.VISIBLE)
                                    tv_process.setVisibility(View.VISIBLE);
                                tv_process.setText(progress + "%");
                            }
                        }
                    }
                    break;
            }
        }
    };
    /**
     * No-op click listener passed to the sort adapters so that taps on their items do nothing.
     */
    private View.OnClickListener emptyClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
        }
    };

    private long touchDownTime = 0L;
    private long touchUpTime = 0L;

    // Treats a press held longer than one second as a click on the touched item
    private View.OnTouchListener itemTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View view, MotionEvent event)
        {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN)
            {
                touchDownTime = System.currentTimeMillis();
            } else if (action == MotionEvent.ACTION_UP)
            {
                touchUpTime = System.currentTimeMillis();
                if (touchUpTime - touchDownTime > 1000L)
                {
                    // The touched view's tag must hold the item position as decimal text; a
                    // missing or non-numeric tag throws here.
                    int position = Integer.parseInt(view.getTag().toString());
                    handleToolboxItemClick(null, view, position, 0L);
                }
            }
            // Returning false leaves the event unconsumed, so the view's normal click handling
            // still runs.
            return false;
        }
    };

    private BackgroundAdapter backgroundAdapter = null;
    private Dialog materialDialog = null;
    private RadioGroup radioGroup = null;
    private int fixedDuration = 0;
    private int batchTotalDuration = 0;
    private boolean instagramMode = false;
    private boolean isUpdating = false;

    private void handleThemeClick(AdapterView<?> parent, View view, final int position, long id)
    {
        if (playerController == null || clipManager == null)
        {
            return;
        }
        VideoEditorApplication.getInstance();
        // Clicks arriving too quickly after the previous one are ignored.
        if (VideoEditorApplication.isQuickClick())
        {
            return;
        }
        // While the tip flag is set, clicks are swallowed. Starting from clickCount 0, the fourth
        // swallowed click clears the flag, and the fifth click is handled normally and resets the
        // count.
        if (fullscreenTipShown)
        {
            if (clickCount > 2)
            {
                fullscreenTipShown = false;
            }
            clickCount++;
            return;
        }
        clickCount = 0;

        // Position 0 is the download entry. It opens the theme material category instead of
        // applying a theme.
        if (position == 0)
        {
            if (!AppPrefs.isNewThemeDownload(context))
            {
                AppPrefs.setNewThemeDownload(context, true);
                effectAdapter.notifyDataSetChanged();
            }
            themeStoreOpened = true;
            Bundle bundle = new Bundle();
            bundle.putInt("categoryIndex", 0);
            bundle.putString("categoryTitle", getString(com.dravelor.recorder.editor.R.string.material_category_theme));// 主题
            bundle.putBoolean("is_from_edit_page", true);
            bundle.putInt("category_type", 1);
            // Request code 14 must match the result handling for the material category screen.
            ActivityLauncher.openMaterialCategory(this, bundle, 14);
            WindowHelper.trackEvent(context, "CLICK_MATERIAL_THEME_DOWNLOAD_EDITOR");

        } else
        {
            isDragging = true;
            if (firstThemeSelection)
            {
                firstThemeSelection = false;
            }

            // The theme entity travels on the title view's tag, not on the row's own tag.
            Object tag = ((ThemeFilterAdapter.ViewHolder) view.getTag()).titleText.getTag();

            int themeId = -1;
            if (tag != null)
            {
                SimpleInf entity = (SimpleInf) tag;
                themeId = entity.id;
                // Entries of type 1 are not applied, although isDragging has already been set.
                if (entity.type == 1)
                {
                    return;
                }

                if (FxManager.getFxIntValueOrDefault(themeId, 1) != 0)
                {
                    String theme_number = FxManager.getFxResourceStringOrDefault(themeId, 3);
                    WindowHelper.trackEvent(this, theme_number);

                } else
                {

                    WindowHelper.trackEvent(this, "CLICK_EDITOR_SCREEN_3DTHEME_" + entity.id);

                }

                JSONObject json = new JSONObject();
                try
                {
                    json.put("主题", entity.name);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                Stats.onEvent("使用主题", json);

                // Reselecting the theme already in use does not reload it. With a pending play it
                // pauses if needed and reapplies the defaults; otherwise it only starts playback
                // if it is stopped.
                if (firstThemeSelection == false && mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId == themeId)
                {
                    if (hasPendingPlay)
                    {
                        if (playerController.isPlaying())
                        {
                            togglePlayback(playerController.isPlaying(), true);
                        }
                        showThemeTitleDialog();
                    } else if (!playerController.isPlaying())
                    {
                        togglePlayback(playerController.isPlaying(), true);
                    }
                    return;
                }
                hasPendingPlay = false;
                // Editing is turned off before the background load starts, and the new selection
                // is marked by both position and id.
                effectAdapter.setEditable(false);

                effectAdapter.selectByPosition(position);
                effectAdapter.selectById(themeId);

                if (loadingDialog == null)
                {
                    loadingDialog = CustomProgressDialog.createProgressDialog(this);
                }
                showLoadingDialog();

                final int themeId_a = themeId;
                final int position_a = position;
                // Loading runs off the UI thread and mutates mediaDatabase directly. Results reach
                // the UI only through playHandler messages.
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The title entity is cleared before the theme loads, so a new theme never
                        // inherits the previous title.
                        mediaDatabase.titleEntity = null;

                        ThemeEntity item = FxManager.loadFxTheme(themeId_a, position_a, editorMode, mediaDatabase, EditorActivity.this.context);

                        boolean is_image = false;
                        if (mediaType != null && mediaType.equals("image"))
                        {
                            is_image = true;
                        }
                        boolean is_add_effect = true;
                        mediaDatabase.initThemeU3D(item, is_add_effect, is_image, true);

                        // Position 1 applies the theme with no background; every other position
                        // uses the loaded theme's background.
                        if (position_a != 1)
                        {
                            applyThemeBackground(item);
                        } else
                        {
                            applyThemeBackground(null);
                        }

                        mediaDatabase.setThemeU3dEntity(item);
                        // 添加音乐配置
                        ArrayList<SoundEntity> musicList = mediaDatabase.getSoundList();
                        // Theme music is added only when the sound list is null or empty, or holds
                        // exactly one earlier theme track, and only when the theme has a music
                        // config. Otherwise the existing music is kept and adjusted.
                        if ((musicList != null && musicList.size() != 0 && (musicList.size() != 1 || !musicList.get(0).isTheme))
                                || item == null || TextUtils.isEmpty(item.musicConfig))
                        {
                            if (musicList != null && musicList.size() > 0)
                            {
                                // A lone theme track from the previous theme is dropped. A lone
                                // non-camera track is stretched to the full project duration. Any
                                // other mix is handed to addCameraClipAudio.
                                if (musicList.size() == 1 && musicList.get(0).isTheme)
                                {
                                    // 删除之前的主题背景音乐
                                    mediaDatabase.getSoundList().clear();
                                } else if (musicList.size() == 1 && musicList.get(0).isCamera == false)
                                {
                                    mediaDatabase.getSoundList().get(0).gVideoEndTime = mediaDatabase.getTotalDuration();
                                } else
                                {
                                    mediaDatabase.addCameraClipAudio();
                                }
                            }
                        } else
                        {
                            String fileName;
                            String musicName;
                            // The video volume defaults to 50. It is carried over from the first
                            // track when that track is not a camera track, and it is forced to 0
                            // when videos are muted outside sound areas.
                            int video_volume = 50;
                            try
                            {
                                if (musicList != null)
                                {
                                    if (musicList.size() >= 1)
                                    {
                                        if (musicList.get(0).isCamera == false)
                                        {
                                            video_volume = musicList.get(0).musicset_video;
                                        }
                                    }
                                    musicList.clear();
                                    mediaDatabase.upCameraClipAudio();
                                }

                                if (mediaDatabase.isVideosMuteExceptSoundArea)
                                {
                                    video_volume = 0;
                                }

                                int videoDuration = mediaDatabase.getTotalDuration();

                                // A config that is not wrapped in braces is treated as a preset
                                // name. A wrapped config is parsed as JSON holding a "path"
                                // relative to the theme folder plus localized names.
                                if (!item.musicConfig.startsWith("{") || !item.musicConfig.endsWith("}"))
                                {
                                    // Preset music is looked up by name
                                    Map<String, String> soundPreset = (Map<String, String>) VideoEditorApplication.getFxRawFiles().get(item.musicConfig);
                                    // An unknown preset name, or a preset file missing on disk,
                                    // leaves the theme with no music.
                                    if (soundPreset != null)
                                    {
                                        fileName = FileManager.getMusicPreloadDir() + soundPreset.get("fileName");
                                        File musicFile = new File(fileName);
                                        if (musicFile.exists())
                                        {
                                            int duration = Integer.valueOf(soundPreset.get("duration"));
                                            mediaDatabase.addClipAudio(soundPreset.get("musicName"), fileName, 0, duration, duration, true, 0, videoDuration, false, true);
                                            // The list was cleared above, so the track just added
                                            // is at index 0.
                                            mediaDatabase.getSoundList().get(0).musicset_video = video_volume;
                                            if (audioClipService != null)
                                            {
                                                audioClipService.setSoundList(mediaDatabase.getSoundList());
                                            }
                                        }
                                    }

                                } else
                                {
                                    JSONObject jsonObject = new JSONObject(item.musicConfig);
                                    fileName = item.u3dThemePath + jsonObject.getString("path");
                                    if (new File(fileName).exists())
                                    {
                                        String currentLang = DeviceUtil.getCurrentLanguage();
                                        String en = DeviceUtil.getDefaultLanguage();
                                        musicName = "";
                                        // The name is taken from the current language, then the
                                        // default language, then "en". If none is present, the
                                        // name stays empty.
                                        if (!jsonObject.isNull(currentLang))
                                        {
                                            musicName = jsonObject.getString(currentLang);
                                        } else if (!jsonObject.isNull(en))
                                        {
                                            musicName = jsonObject.getString(en);
                                        } else if (!jsonObject.isNull("en"))
                                        {
                                            musicName = jsonObject.getString("en");
                                        }
                                        int duration = 0;
                                        MediaPlayer mediaPlayer = null;
                                        try
                                        {
                                            // MediaPlayer.create returns null when it cannot open
                                            // the file. The resulting exception falls through to a
                                            // second attempt using an explicit data source and
                                            // prepare().
                                            mediaPlayer = MediaPlayer.create(EditorActivity.this.context, Uri.parse(fileName));
                                            duration = mediaPlayer.getDuration();
                                            mediaPlayer.release();
                                        } catch (Exception e)
                                        {
                                            e.printStackTrace();
                                            try
                                            {
                                                mediaPlayer = new MediaPlayer();
                                                MediaPlayerSources.setDataSource(mediaPlayer, fileName);
                                                mediaPlayer.prepare();
                                                duration = mediaPlayer.getDuration();
                                                mediaPlayer.release();
                                            } catch (Exception e2)
                                            {
                                                e2.printStackTrace();
                                            }
                                        }
                                        // If neither attempt reports a positive duration, no theme
                                        // track is added.
                                        if (duration > 0)
                                        {
                                            mediaDatabase.addClipAudio(musicName, fileName, 0, duration, duration, true, 0, videoDuration, false, true);
                                            mediaDatabase.getSoundList().get(0).musicset_video = video_volume;
                                            if (audioClipService != null)
                                            {
                                                audioClipService.setSoundList(mediaDatabase.getSoundList());
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }

                        // Entries 1 and 2 of the returned array are compared with the current
                        // output width and height.
                        int[] videoResArr = computeOutputSize();
                        int newOutputWidth = videoResArr[1];
                        int newOutputHeight = videoResArr[2];
                        // When the output size is unchanged, playback is stopped and rewound to
                        // the first clip's trim start in place, and message 47 is sent. A changed
                        // size instead enables dragging and sends message 45. The draft is saved
                        // on both paths.
                        if (outputWidth == newOutputWidth && outputHeight == newOutputHeight)
                        {
                            if (playerController.isPlaying())
                            {
                                playerController.pauseRender();
                                playerController.stopVideoClips();
                                stopAudioServices();
                            }
                            hasFilterChanged = true;
                            playerController.seekToTime(0.0f);
                            if (mediaDatabase != null && mediaDatabase.getClipArray().size() > 0)
                            {
                                playerController.seekVideo(mediaDatabase.getClip(0).getTrimStartTime());
                            }

                            if (playHandler != null)
                            {
                                playHandler.sendEmptyMessage(47);
                            }

                            VideoEditorApplication.getInstance().getDraftBoxManager().saveProjectAsDraft(mediaDatabase);
                            return;
                        }
                        isDragEnabled = true;
                        if (playHandler != null)
                        {
                            playHandler.sendEmptyMessage(45);
                        }
                        VideoEditorApplication.getInstance().getDraftBoxManager().saveProjectAsDraft(mediaDatabase);
                    }
                }).start();
            }
        }
    }

    private void handleMusicClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (playerController == null || clipManager == null)
        {
            return;
        }

        // position must index musicClickEventNames, and for positions other than 0 also
        // materialPaths.
        String theme_number = musicEventNames[position];
        WindowHelper.trackEvent(this, theme_number);
        // Position 0 opens the music picker with request code 12. Auto play is turned off and the
        // volume controls are cleared until a result comes back.
        if (position == 0)
        {
            if (!AppPrefs.isNewMultiMusic(context))
            {
                AppPrefs.setNewMultiMusic(context, true);
                fxHelper.notifyDataSetChanged();
            }
            musicStoreOpened = true;
            autoPlayEnabled = false;
            updateMusicVolumeUi(null);

            Intent intent = new Intent(context, MusicActivityNew.class);
            intent.putExtra("REQUEST_CODE", 12);
            intent.putExtra("RESULT_CODE", 12);
            intent.putExtra("serializableImgData", mediaDatabase);
            startActivityForResult(intent, 12);

            return;
        } else
        {
            fxHelper.selectByPosition(position);
            String filename = materialPaths[position];
            // Any previous music is removed before the new choice is applied. An empty path
            // therefore means "no music".
            if (mediaDatabase.getSoundList() != null)
            {
                mediaDatabase.getSoundList().clear();
                mediaDatabase.upCameraClipAudio();
            }
            if (!"".equals(filename))
            {
                String path = FileManager.musicDir + filename;

                // MediaPlayer.create returns null for a file it cannot open; in that case no track
                // is added.
                MediaPlayer player = MediaPlayer.create(this, Uri.parse(path));
                if (player != null)
                {
                    // A stored volume of 0 is treated as unset and replaced with 50.
                    if (defaultVolume == 0)
                    {
                        defaultVolume = 50;
                    }
                    SoundEntity entity = SoundEntity.createSoundEntity(filename, path, false, false, "", 0, 0, player.getDuration(),
                            player.getDuration(), true, defaultVolume);
                    entity.gVideoStartTime = 0;
                    // The timeline duration is in seconds and the track end time in milliseconds.
                    // For example, 12.5 s gives 12500.
                    entity.gVideoEndTime = (int) (clipManager.getRenderData().getTotalDuration() * 1000.0f);
                    entity.index = position;
                    mediaDatabase.addSoundEntity(entity);
                }
            }
            if (clipManager != null)
            {
                clipManager.setMediaDatabase(mediaDatabase);
            }

            if (audioClipService != null)
            {
                audioClipService.setSoundList(mediaDatabase.getSoundList());
            }

            if (mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() > 0)
            {
                updateMusicVolumeUi(mediaDatabase.getSoundList().get(0));
            } else
            {
                updateMusicVolumeUi(null);
            }
            // After a music change playback is stopped and rewound to the first clip's trim start,
            // then restarted from the beginning, and the project is saved in the background.
            if (playerController.isPlaying())
            {
                playerController.pauseRender();
                playerController.stopVideoClips();
                stopAudioServices();
            }
            playerController.seekToTime(0.0f);
            MediaClip mediaClip = mediaDatabase.getClip(0);
            if (mediaClip != null)
            {
                playerController.seekVideo(mediaClip.getTrimStartTime());
            }
            hasFilterChanged = true;
            togglePlayback(playerController.isPlaying(), false);
            saveProjectAsync();
        }
    }

    /**
     * Synchronized because it is called both from the UI thread and from the theme loading thread.
     */
    private synchronized void stopAudioServices()
    {
        if (audioClipService != null)
        {
            audioClipService.stopPlay();
        }
        if (voiceClipService != null)
        {
            voiceClipService.stopPlay();
        }
        if (fxSoundService != null)
        {
            fxSoundService.stopPlay();
        }

    }

    /**
     * Refreshes the theme adapters and selects the current theme.
     */
    private void refreshThemeAdapters()
    {
        // Both adapters get their own freshly built list, so they never share one list instance.
        Logger.debug("DownMaterial", "refreshAdapterTheme() adapter_theme:" + clipAdapter);
        if (clipAdapter != null)
        {
            List<SimpleInf> list = buildThemeList(0);
            clipAdapter.setItems(list);
            // Selection precedence: a 3D theme with a positive id, then a title entity with theme
            // id 1, otherwise the item at position 1.
            if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0)
            {
                clipAdapter.selectById(mediaDatabase.getFxThemeU3DEntity().fxThemeId);
            } else if (mediaDatabase.getTitleEntity() != null && mediaDatabase.getTitleEntity().fxThemeId == 1)
            {
                clipAdapter.selectById(1);
            } else
            {
                clipAdapter.selectByPosition(1);
            }
        }
        if (effectAdapter != null)
        {
            List<SimpleInf> list = buildThemeList(0);
            effectAdapter.setItems(list);
            if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0)
            {
                effectAdapter.selectById(mediaDatabase.getFxThemeU3DEntity().fxThemeId);
            } else if (mediaDatabase.getTitleEntity() != null && mediaDatabase.getTitleEntity().fxThemeId == 1)
            {
                effectAdapter.selectById(1);
            } else
            {
                effectAdapter.selectByPosition(1);
            }
        }
    }

    /**
     * The same receiver is registered for events 6 to 9, so it must tell them apart itself.
     */
    private void registerEventListeners() {
        if (eventReceiver == null) {
            eventReceiver = new ExportEventListener();
        }
        // Codes 6 to 9 must match the cases handled in ExportEventListener. The listener
        // instance is reused across calls.
        EventBus.getInstance().register(6, eventReceiver);
        EventBus.getInstance().register(7, eventReceiver);
        EventBus.getInstance().register(8, eventReceiver);
        EventBus.getInstance().register(9, eventReceiver);
    }

    /**
     * Undoes registerEventListeners when the editor goes away.
     */
    private void unregisterEventListeners() {
        if (eventReceiver == null) {
            return;
        }
        EventBus.getInstance().unregister(6, eventReceiver);
        EventBus.getInstance().unregister(7, eventReceiver);
        EventBus.getInstance().unregister(8, eventReceiver);
        EventBus.getInstance().unregister(9, eventReceiver);
    }

    /**
     * Background colour of preview and export, as the background dialogs and the theme set it in
     * FxConfig.
     */
    public static int getBackgroundColor() {
        return FxConfig.backgroundColor;
    }

    /**
     * After a reload the theme-title state is read again and handed to the theme lists, and the
     * duration setting follows whether the project has video.
     */
    private void refreshEditState() {
        hasU3dThemeEffect();
        if (clipAdapter != null) {
            clipAdapter.setEditable(hasPendingPlay);
        }
        if (effectAdapter != null) {
            effectAdapter.setEditable(hasPendingPlay);
        }
        updateNoVideoTip();
        isEditorReady = true;
    }

    /**
     * Shows the project's clips and length on the timeline seek bar.
     */
    private void showTimelinePanel() {
        if (mediaDatabase == null) {
            return;
        }
        progressSeekBar.setList(mediaDatabase);
        progressSeekBar.setMax(mediaDatabase.getTotalDuration() / 1000f);
    }

    /**
     * Moves the seek bar and the elapsed-time label to timeMs.
     */
    private void updateProgress(int timeMs, boolean fromUser) {
        progressSeekBar.setProgress(timeMs / 1000.0f);
        barLeftText.setText(SystemUtility.getTimeMinSecNoMilliFormt(timeMs));
    }

    /**
     * The play controls show while playback is stopped and hide while it runs.
     */
    private void updatePlayButton(boolean playing, boolean byUser) {
        bottomBarLayout.setVisibility(playing ? View.GONE : View.VISIBLE);
    }

    private HorizontalListView backgroundListView;
    private RadioButton firstRadioButton;
    private HorizontalListView effectHorizontalList;
    private RelativeLayout bottomBar2;
    private TextView durationText2;
    private TextView durationLabelText;
    private HorizontalListView gifHorizontalList;
    private LinearLayout addSoundLayout;
	// 添加音乐的按钮布局
    private LinearLayout addMusicLayout;
    private EditAdvanceAdapter sortHelper;
    private EditAdvanceAdapter voiceSortHelper;
    /**
     * X offset where the tab indicator's last slide ended, used as the start of the next slide.
     */
    private int editModeLineIndex = 0;
    private boolean fromEditorChoose = false;
    private int selectedClipIndex = 0;
    /**
     * When both coordinates are below zero, showThemeTitleDialog returns early.
     */
    private float touchStartX = 0.0F;
    private float touchStartY = 0.0F;

	/**
	 * Only states 0 and 2 act; any other value leaves the tabs unchanged. Both reset
	 * lastMusicIndex to 0, highlight the first tab, open its panel and slide the indicator to the
	 * first tab.
	 */
	private void refreshClipTab() {
		if (editorState == 0) {
			lastMusicIndex = 0;
			firstRadioButton.setTextColor(getResources().getColor(R.color.theme_color));
            clipRadioButton.setTextColor(
                    getResources().getColor(R.color.toolbox_edit_text_color));
			ratioRadioButton.setTextColor(
                    getResources().getColor(R.color.toolbox_edit_text_color));
			stickerRadioButton.setTextColor(
                    getResources().getColor(R.color.toolbox_edit_text_color));
			showTopPanel(0, true);
			firstRadioButton.setChecked(true);
			// TranslateAnimation offsets are relative to the view, so the slide starts at the last
			// stored offset. For example, it slides from 240 back to 0 when the first tab sits at
			// left 0.
			TranslateAnimation animation = new TranslateAnimation(editModeLineIndex,
					tabRadioGroup.getChildAt(0).getLeft(), 0F, 0F);
			animation.setInterpolator(new AccelerateDecelerateInterpolator());
			animation.setDuration(getResources().getInteger(R.integer.slider_anim_duration));
			// Keeps the view at the end offset once the animation finishes; without it the
			// indicator would snap back.
			animation.setFillAfter(true);
            playPauseIcon.startAnimation(animation);
			// Stored so the next slide starts where this one ended.
			editModeLineIndex = tabRadioGroup.getChildAt(0).getLeft();
		} else if (editorState == 2) {
			lastMusicIndex = 0;
			textRadioButton.setTextColor(getResources().getColor(R.color.theme_color));
			transRadioButton.setTextColor(
                    getResources().getColor(R.color.toolbox_edit_text_color));
			musicRadioButton.setTextColor(
                    getResources().getColor(R.color.toolbox_edit_text_color));
			voiceRadioButton.setTextColor(
                    getResources().getColor(R.color.toolbox_edit_text_color));

			showToolboxPanel(0, true);
            textRadioButton.setChecked(true);
			transRadioButton.setChecked(false);
			musicRadioButton.setChecked(false);
            voiceRadioButton.setChecked(false);
			
            TranslateAnimation animation = new TranslateAnimation(editModeLineIndex, modeGroup
					.getChildAt(0).getLeft(), 0F, 0F);
			animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setDuration(
                    getResources().getInteger(R.integer.slider_anim_duration));
			animation.setFillAfter(true);
			previewImage.startAnimation(animation);
			editModeLineIndex = modeGroup.getChildAt(0).getLeft();
		}
	}
	

    /**
     * Keeps the music, voice and sound-effect services aligned with the player. Every non-null
     * service is seeked first; then stateFlag 0 starts them and 1 stops them, and any other value
     * only seeks. Synchronized on the activity so two calls cannot interleave their seek and
     * start/stop steps.
     */
    private synchronized void syncAudioServices(int stateFlag) {
        if (audioClipService != null) {
            // Render time is scaled by 1000 and truncated, e.g. 2.5f becomes 2500, and the service
            // is told whether the player is playing.
            audioClipService.seekTo((int) (playerController.getRenderTime() * 1000),
                    playerController.isPlaying());
        }
        if (voiceClipService != null) {
            voiceClipService.seekTo((int) (playerController.getRenderTime() * 1000),
                    playerController.isPlaying());
        }
        if (fxSoundService != null) {
            fxSoundService.seekTo((int) (playerController.getRenderTime() * 1000),
                    playerController.isPlaying());
        }
        // Seeking comes before starting, so the services start from the player's current position
        // rather than their old one.
        if (stateFlag == 0) {
            startClipServices();
        } else if (stateFlag == 1) {
            stopAudioServices();
        }
    }

    /**
     * Hides every top list before showing the one for panelType, so at most one is visible. With
     * animate false, the adapter is still built and the selection updated, but the list stays
     * hidden. Panel 2 shows the music bar only when animate is true; every other call clears the
     * volume UI with null.
     */
    private void showTopPanel(int panelType, boolean animate) {
		clipList.setVisibility(View.GONE);
        fxHorizontalList.setVisibility(View.GONE);
		transHorizontalList.setVisibility(View.GONE);
        voiceHorizontalList.setVisibility(View.GONE);
        timelineContainer.setVisibility(View.GONE);
		topBarLayout.setVisibility(View.GONE);
        if (panelType == 2 && animate) {
            Stats.onEvent("点击配乐", new JSONObject());
			topBarLayout.setVisibility(View.VISIBLE);
            //判空mediaDb
            if (mediaDatabase != null
                    && mediaDatabase.getSoundList() != null
                    && mediaDatabase.getSoundList().size() > 0) {
                addSoundLayout.setVisibility(View.GONE);
				musicPanelLayout.setVisibility(View.VISIBLE);
                soundDurationText.setVisibility(View.VISIBLE);
                bottomBar2.setVisibility(View.VISIBLE);
				// Only the first entry of the sound list is shown, even when there are several.
				SoundEntity se = mediaDatabase.getSoundList().get(0);
                durationText2.setText(se.name);
                soundDurationText.setText(SystemUtility.getTimeMinSecFormt(se.duration));
                updateMusicVolumeUi(se);
            } else {
                addSoundLayout.setVisibility(View.VISIBLE);
				musicPanelLayout.setVisibility(View.GONE);
                soundDurationText.setVisibility(View.GONE);
                bottomBar2.setVisibility(View.GONE);
                updateMusicVolumeUi(null);
            }
        } else {
            updateMusicVolumeUi(null);
        }

        switch (panelType) {
            case 0: {
                // Built once on first show. Later calls reuse it, so the theme list is not rebuilt
                // when the panel reopens.
                if (clipAdapter == null) {
                    hasU3dThemeEffect();
                    clipAdapter = new ThemeFilterAdapter(
                            context, buildThemeList(panelType), true, panelType);
                    clipAdapter.setEditable(hasPendingPlay);
                    clipList.setAdapter(clipAdapter);
                }
                if (animate) {
                    clipList.setVisibility(View.VISIBLE);
                }
                // 设置选中
                if (mediaDatabase.getFxThemeU3DEntity() != null) {
                    // A positive theme id selects that theme; 0 or less falls back to position 1.
                    // The selection runs even when the list stays hidden, and it needs
                    // mediaDatabase set.
                    int themeId = mediaDatabase.getFxThemeU3DEntity().fxThemeId;
                    if (themeId > 0) {
                        clipAdapter.selectById(themeId);
                    } else {
                        clipAdapter.selectByPosition(1);
                    }
                } else {
                    // 说明只使用标题通道
                    if(mediaDatabase.getTitleEntity() != null && mediaDatabase.getTitleEntity().fxThemeId == 1){
                        // With no U3D theme, a title entity whose fxThemeId is 1 selects id 1.
                        // Everything else falls back to position 1.
                        clipAdapter.selectById(1);
                    } else {
                        clipAdapter.selectByPosition(1);
                    }
                }
                break;
            }
            case 1: {
                if (musicAdapter == null) {
                    musicAdapter = new ThemeFilterAdapter(
                            context, buildThemeList(panelType), false, panelType);
                    fxHorizontalList.setAdapter(musicAdapter);
                }
                
                if (animate) {
                    // 设置选中
                    int filterIndex = -1;
                    // filterIndex stays -1 when clip 0 or its filter is missing. A positive
                    // filterId is mapped through FxManager.getFxIntValue(filterId, 0); otherwise
                    // the stored index is used as the position.
                    MediaClip clip = mediaDatabase.getClip(0);
                    if (clip != null && clip.fxFilterEntity != null) {
                        int subType = clip.fxFilterEntity.filterId;
                        if (subType > 0) {
                            filterIndex = FxManager.getFxIntValue(subType, 0).intValue();
                        } else {
                            filterIndex = clip.fxFilterEntity.index;
                        }
                    }
                    musicAdapter.selectByPosition(filterIndex);
                    fxHorizontalList.setVisibility(View.VISIBLE);
                }
                
                break;
            }
            case 3: {
                if (voiceSortHelper == null) {
                    // Selection is off and taps go to a no-op listener, so only long presses act
                    // on items.
                    voiceSortHelper = new EditAdvanceAdapter(context,
                            buildThemeList(3),
                            emptyClickListener,
                            itemTouchListener);
                    voiceSortHelper.setSelectionEnabled(false);
                    voiceHorizontalList.setAdapter(voiceSortHelper);
                }

                if (animate) {
                    voiceHorizontalList.setVisibility(View.VISIBLE);
                }
                break;
            }
            case 5: {
                if (animate) {
                    timelineContainer.setVisibility(View.VISIBLE);
                }
                // Runs whether or not the timeline container is made visible.
                showTimelinePanel();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Same scheme as showTopPanel for the bottom lists: hide all of them, then show the one for
     * panelType. Panel 2 shows the music bar only when animate is true.
     */
    private void showToolboxPanel(int panelType, boolean animate) {
        effectList.setVisibility(View.GONE);
		effectHorizontalList.setVisibility(View.GONE);
        backgroundListView.setVisibility(View.GONE);
		gifHorizontalList.setVisibility(View.GONE);
        bottomPanelLayout.setVisibility(View.GONE);
		gifPanelLayout.setVisibility(View.GONE);
        if (panelType == 2 && animate) {
            Stats.onEvent("点击配乐", new JSONObject());
			bottomPanelLayout.setVisibility(View.VISIBLE);
			//判空mediaDb
            if (mediaDatabase != null
                    && mediaDatabase.getSoundList() != null
                    && mediaDatabase.getSoundList().size() > 0) {
				addMusicLayout.setVisibility(View.GONE);
                replaceMusicLayout.setVisibility(View.VISIBLE);	
                titleText.setVisibility(View.VISIBLE);
                deleteMusicLayout.setVisibility(View.VISIBLE);
				// Only the first sound entry is shown.
				SoundEntity se = mediaDatabase.getSoundList().get(0);
				musicNameText.setText(se.name);
				titleText.setText(SystemUtility.getTimeMinSecFormt(se.duration));
                updateMusicVolumeUi(se);
            } else {
				addMusicLayout.setVisibility(View.VISIBLE);
                replaceMusicLayout.setVisibility(View.GONE);
                titleText.setVisibility(View.GONE);
                deleteMusicLayout.setVisibility(View.GONE);
                updateMusicVolumeUi(null);
            }
        } else {
            updateMusicVolumeUi(null);
        }


        switch (panelType) {
            case 0: {
                if (effectAdapter == null) {
                    hasU3dThemeEffect();
                    effectAdapter = new ThemeFilterAdapter(
                            context, buildThemeList(panelType), true, panelType);
                    effectAdapter.setEditable(hasPendingPlay);
                    effectList.setAdapter(effectAdapter);
                }
                if (animate) {
                    effectList.setVisibility(View.VISIBLE);
                }
                // 设置选中
                if (mediaDatabase.getFxThemeU3DEntity() != null) {
                    int themeId = mediaDatabase.getFxThemeU3DEntity().fxThemeId;
                    if (themeId > 0) {
                        effectAdapter.selectById(themeId);
                    } else {
                        effectAdapter.selectByPosition(1);
                    }
                } else {
                    // 说明只使用标题通道
                    if(mediaDatabase.getTitleEntity() != null && mediaDatabase.getTitleEntity().fxThemeId == 1){
                        effectAdapter.selectById(1);
                    } else {
                        effectAdapter.selectByPosition(1);
                    }
                }
                break;
            }
            case 8: {
                if (animate) {
					gifPanelLayout.setVisibility(View.VISIBLE);
                }
                break;
            }
            case 3:{
				if (sortHelper == null) {
                    // Built once with selection off. Taps do nothing, and long presses go to
                    // longPressListener.
                    sortHelper = new EditAdvanceAdapter(context,
							buildThemeList(panelType), emptyClickListener,
							itemTouchListener);
                    sortHelper.setSelectionEnabled(false);
                    gifHorizontalList.setAdapter(sortHelper);
                }

                if (animate) {
					gifHorizontalList.setVisibility(View.VISIBLE);
                }
                break;
            }
            case 1:{

				// musicAdapter is the same field showTopPanel uses for panel 1, so whichever panel
				// opens first builds it.
				if (musicAdapter == null) {

                    musicAdapter = new ThemeFilterAdapter(
                            context, buildThemeList(panelType), false, panelType);
                    effectHorizontalList.setAdapter(musicAdapter);
                }
                
                if (animate) {
                    // 设置选中
                    int filterIndex = -1;
                    MediaClip clip = mediaDatabase.getClip(0);
                    if (clip != null && clip.fxFilterEntity != null) {
                        int subType = clip.fxFilterEntity.filterId;
                        if (subType > 0) {
                            filterIndex = FxManager.getFxIntValue(subType, 0).intValue();
                        } else {
                            filterIndex = clip.fxFilterEntity.index;
                        }
                    }
                    musicAdapter.selectByPosition(filterIndex);
                    effectHorizontalList.setVisibility(View.VISIBLE);
                }
                
                break;
            }
            default:
                break;
        }
    }
	// 应用播放配置
    private void applyBackgroundColorMode() {
        // FxConfig is static and shared by the whole player. MaxLayers, BackgroundColor and
        // isCacheOnDisk are set here from the project's background_color; with no project the
        // fallback is mode 2, black.
        if (mediaDatabase == null) {
            FxConfig.backgroundColorType = 2;
            FxConfig.backgroundColor = 0xFF000000;
        } else {
            if (fromEditorChoose) {
                // When coming from the editor chooser, the project takes whatever mode FxConfig
                // already holds instead of keeping its stored one.
                mediaDatabase.background_color = FxConfig.backgroundColorType;
            } else {
                // 0 means no mode is stored yet. It is replaced by 2 (black) and written back into
                // the project.
                if (mediaDatabase.background_color == 0) { // 未指定背景颜色
                    mediaDatabase.background_color = 2;
                    FxConfig.backgroundColorType = 2;
                } else {
                    FxConfig.backgroundColorType = mediaDatabase.background_color;
                }
            }

            if (FxConfig.backgroundColorType == 1) { // 白色
                FxConfig.backgroundColor = 0xFFFFFFFF;
                FxConfig.cacheOnDisk = false;
            } else if (FxConfig.backgroundColorType == 2) { // 黑色
                FxConfig.backgroundColor = 0xFF000000;
                FxConfig.cacheOnDisk = false;
            } else if (FxConfig.backgroundColorType == 3) {
                FxConfig.backgroundColor = 0xFF000000;
                FxConfig.cacheOnDisk = true;
            } else { // 取背景颜色列表中的某一项的颜色值
                // Modes 4 and up index the home filter list at MaxLayers - 4. For example, 5 reads
                // entry 1, so the value must stay below the list size plus 4.
                FxConfig.backgroundColor = getResources().getColor(
                        ((BackgroundColorItem) VideoEditorApplication.getInstance().getBackgroundColors()
                                .get(FxConfig.backgroundColorType - 4)).colorRes);
                FxConfig.cacheOnDisk = false;
            }
        }
        // Reported on every call, including when no project is loaded.
        EnjoyStaInternal.getInstance().eventReportNormal("EDIT_CLICK");
    }

    /**
     * 片头片尾编辑对话框
     */
    private void showThemeTitleDialog() {
        // Returns when there is no player or no U3D theme, or when both touch coordinates are
        // negative. mediaDatabase must already be set.
        if (playerController == null || mediaDatabase.getFxThemeU3DEntity() == null
                || (touchStartX < 0 && touchStartY < 0)) {
            return;
        }
        if (playerController.isPlaying()) {
            resetGlViewAndShow();
        }
        TextElement headEntity = null;
        TextElement tailEntity = null;

        // Type 3 marks the opening title and type 4 the closing one. If several match, the last
        // one wins.
        for (TextElement te : mediaDatabase.getFxThemeU3DEntity().u3dThemeEffectArr) {
            if (te.type == 3) {
                headEntity = te;
            } else if (te.type == 4) {
                tailEntity = te;
            }
        }

        final TextElement headTitleEntity = headEntity;
        final TextElement tailTitleEntity = tailEntity;
        // Flags are captured before the dialog opens so the listener can tell whether the user
        // changed them.
        final boolean oldStartFlag = mediaDatabase.getFxThemeU3DEntity().clipStartFlag;
        final boolean oldEndFlag = mediaDatabase.getFxThemeU3DEntity().clipEndFlag;
        View.OnClickListener editThemeTitleListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean needChange = false;
                boolean reInit = false;
                //所有更改都存入MediaDB
                Object[] tag = (Object[]) v.getTag();
                if (headTitleEntity != null) {
                    // 是否显示片头
                    boolean newStartFlag = (Boolean) tag[2];
                    if (oldStartFlag != newStartFlag) {
                        reInit = true;
                        mediaDatabase.getFxThemeU3DEntity().clipStartFlag = newStartFlag;
                    }

                    // 片头修改
                    String newTitle = tag[0].toString();
                    if (!newTitle.equals(headTitleEntity.textTitle)) {
                        needChange = true;
                        headTitleEntity.textTitle = newTitle;
                        // The title bitmap is re-rendered from the theme path whenever the text
                        // changes, and the text is mirrored into themeTitle.
                        BitmapUtils.renderTitleBitmap(
                                mediaDatabase.getFxThemeU3DEntity().u3dThemePath, headTitleEntity);
                        mediaDatabase.themeTitle = newTitle;
                    }
                }

                if (tailTitleEntity != null) {
                    // 是否显示片尾
                    boolean newEndFlag = (Boolean) tag[3];
                    if (oldEndFlag != newEndFlag) {
                        reInit = true;
                        mediaDatabase.getFxThemeU3DEntity().clipEndFlag = newEndFlag;
                    }
                    // 片尾修改
                    String newTitle = tag[1].toString();
                    if (!newTitle.equals(tailTitleEntity.textTitle)) {
                        needChange = true;
                        tailTitleEntity.textTitle = newTitle;
                        BitmapUtils.renderTitleBitmap(
                                mediaDatabase.getFxThemeU3DEntity().u3dThemePath, tailTitleEntity);
                        mediaDatabase.themeTail = newTitle;
                    }
                    
                }

                // A flag change re-inits the theme titles and passes along whether text changed
                // too. A text-only change skips the re-init but still refreshes the preview.
                if (needChange || reInit) {
                    // 需要更新
                    if (reInit) {
                        mediaDatabase.initThemeU3DClipTitle(
                                mediaDatabase.getFxThemeU3DEntity(), needChange);
                    }
                    hasFilterChanged = true;
                    // 刷新预览
                    playerController.seekToTime(0f);

                    MediaClip mediaClip = mediaDatabase.getClip(0);
                    if (mediaClip != null) {
                        playerController.seekVideo(mediaClip.getTrimStartTime());
                    }

                    if (playHandler != null) {
                        playHandler.sendEmptyMessage(47);
                    }
                    WindowHelper.reportEvent(context,"THEME_TITLE_CHANGED");
                }
            }
        };

        String title = null;
        String tail = null;
        // A title is offered only when its entity exists with textWhRatio above 0; otherwise it
        // stays null. A null text becomes "", so an existing but empty title still differs from an
        // absent one.
        if (headEntity != null && headEntity.textWhRatio > 0) {
            title = headEntity.textTitle;
            if (title == null) {
                title = "";
            }
        }
        if (tailEntity != null && tailEntity.textWhRatio > 0) {
            tail = tailEntity.textTitle;
            if (tail == null) {
                tail = "";
            }
        }
        WindowHelper.reportEvent(context,"CLICK_THEME_TITLE");

        DialogUtils.showThemeTitleInputDialog(context, editThemeTitleListener, null, title, tail,
                oldStartFlag, oldEndFlag);
    }

    /**
     * Does nothing unless liteFlag is set. The button's selected state mirrors originalSetting,
     * and needSave also saves the project in the background.
     */
    private void updateMuteButton(boolean originalSetting, boolean needSave) {
        if (!VideoEditorApplication.liteUnlockedPro) {
            return;
        }
        
        mediaDatabase.getCurrentClip();

        if (originalSetting) {
            muteButton.setSelected(true);
        } else {
            muteButton.setSelected(false);
        }
        
        if (needSave) {
            saveProjectAsync();
        }

    }
    
    /**
     * With a live access token, the share dialog opens at once. Otherwise the user goes through
     * Facebook login with publish permissions, and the same content is shared on success. Cancel,
     * error and an unavailable dialog all show the same toast.
     */
    private void shareToFacebook() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null && !accessToken.isExpired()) {
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setContentDescription(getResources().getString(R.string.share_facebook_content).replace("V Recorder", " Master Recorder"))
                        .setImageUrl(
                                Uri.parse("http://sharehost.example/img/share_big.png")
                        )
                        .setContentUrl(Uri.parse("http://sharehost.example/get"))
                        .build();


                facebookShareDialog.show(shareLinkContent);
            } else {
                ToastUtil.showResText(R.string.share_facebook_unlock_fail);
            }
        } else {


            LoginManager loginManager = LoginManager.getInstance();
            // context must be this EditorActivity. The login result comes back through
            // facebookCallbackManager.
            loginManager.logInWithPublishPermissions((EditorActivity) context, Arrays.asList("publish_actions"));

            loginManager.registerCallback(facebookCallbackManager,

                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {


                            if (ShareDialog.canShow(ShareLinkContent.class)) {
                                ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                                        .setContentTitle(getResources().getString(R.string.app_name))
                                        .setContentDescription(getResources().getString(R.string.share_facebook_content).replace("V Recorder", " Master Recorder"))
                                        .setImageUrl(
                                                Uri.parse("http://sharehost.example/img/share_big.png")
                                        )
                                        .setContentUrl(Uri.parse("http://sharehost.example/get"))
                                        .build();


                                facebookShareDialog.show(shareLinkContent);
                            } else {
                                ToastUtil.showResText(R.string.share_facebook_unlock_fail);
                            }


                        }

                        @Override
                        public void onCancel() {
                            ToastUtil.showResText(R.string.share_facebook_unlock_fail);
                        }

                        @Override
                        public void onError(FacebookException e) {
                            ToastUtil.showResText(R.string.share_facebook_unlock_fail);
                        }
                    });


        }

    }

    /**
     * hiddenFlag 1 sends exports to the second storage, any other value to the first. The paths are
     * re-initialised after the choice is stored.
     */
    public static void showStorageChangeDialog(Context context, final int titleResId, final int hiddenFlag) {
        VideoEditorApplication.setExportToSd2(hiddenFlag == 1);
        VideoEditorApplication.getInstance().initSdCardPaths();
        ToastUtil.showResTextWithGravity(titleResId, -1, 6000);
    }

    private LinearLayout drawerLayout;
    boolean isBackgroundChanged = false;
    int currentIndex = 0;

    private int selectedIndexInList = -1;

    private PopupWindow moreMenuPopup;
    private BackgroundAdapter bgColorAdapter = null;
    private Dialog loadingDialog2 = null;
    private RadioGroup bgRadioGroup = null;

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
        VideoEditorApplication.getInstance().selectBackgroundColor(color);
        bgColorAdapter = new BackgroundAdapter(context, VideoEditorApplication.getInstance().getBackgroundColors());
        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                currentBackgroundItem = (BackgroundColorItem) VideoEditorApplication.getInstance().getBackgroundColors().get(i);
                // currentBackgroundItem is updated even when the tapped item is already selected,
                // so the default branch of the click handler below still sees it.
                if (currentBackgroundItem.selected) {
                    return;
                } else {
                    int index = i;
                    // List position i maps to colour type i + 4, since types 1 to 3 belong to the
                    // radio buttons. For example, position 0 becomes type 4.
                    VideoEditorApplication.getInstance().selectBackgroundColor(index + 4);
                    bgColorAdapter.setItems(VideoEditorApplication.getInstance().getBackgroundColors());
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
                    VideoEditorApplication.getInstance().selectBackgroundColor(0);
                    bgColorAdapter.setItems(VideoEditorApplication.getInstance().getBackgroundColors());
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
                        if (FxConfig.backgroundColorType != 3) {
                            WindowHelper.reportEvent(context, "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_GAUSE");
                            AppPrefs.setVideoBackground(context, 3);
                            FxConfig.cacheOnDisk = true;
                            FxConfig.backgroundColorType = 3;
                            applyBackgroundColor();
                        }
                        break;
                    }
                    case R.id.rb_1: {
                        if (FxConfig.backgroundColorType != 1) {
                            WindowHelper.reportEvent(context, "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_WHITE");
                            AppPrefs.setVideoBackground(context, 1);
                            FxConfig.cacheOnDisk = false;
                            FxConfig.backgroundColorType = 1;
                            applyBackgroundColor();
                        }
                        break;
                    }
                    case R.id.rb_2: {
                        if (FxConfig.backgroundColorType != 2) {
                            WindowHelper.reportEvent(context, "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_BLACK");
                            AppPrefs.setVideoBackground(context, 2);
                            FxConfig.cacheOnDisk = false;
                            FxConfig.backgroundColorType = 2;
                            applyBackgroundColor();
                        }
                        break;
                    }
                    default: {
                        // If no list item was tapped in this dialog, this falls back to the item
                        // for the current type. That ensures applyBackgroundColor() never reads a
                        // null item for types above 3.
                        if (currentBackgroundItem == null) {
                            currentBackgroundItem = VideoEditorApplication.getInstance().getBackgroundColor(FxConfig.backgroundColorType);
                        }

                        if (FxConfig.backgroundColorType != currentBackgroundItem.id) {
                            AppPrefs.setVideoBackground(context, currentBackgroundItem.id);
                            FxConfig.cacheOnDisk = false;
                            FxConfig.backgroundColorType = currentBackgroundItem.id;
                            applyBackgroundColor();
                        }
                        break;
                    }
                }
                // The project is saved after every click, whether or not anything changed.
                saveProjectAsync();
            }
        };

        loadingDialog2 = DialogUtils.showBackgroundColorDialog(context, select_id, bgColorAdapter, onItemClickListener, null, onClickListener);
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
        // The colour type is read from FxConfig.backgroundColorType, so callers must set it before calling
        // this method.
        mediaDatabase.background_color = FxConfig.backgroundColorType;
        mediaDatabase.setCurrentClip(0);
        if (FxConfig.backgroundColorType == 1) {
            FxConfig.backgroundColor = Color.WHITE;  //0xffffffff
        } else if (FxConfig.backgroundColorType == 2) {
            FxConfig.backgroundColor = Color.BLACK;
        } else if (FxConfig.backgroundColorType == 3) {
            // Type 3 also uses black as its base colour.
            FxConfig.backgroundColor = Color.BLACK;
        } else {
            // For types other than 1 to 3, currentBackgroundItem must be non-null.
            FxConfig.backgroundColor = getResources().getColor(currentBackgroundItem.colorRes);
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

        Dialog settingsDialog = DialogUtils.showResolutionSettingDialog(context);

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
        Stats.onEvent("点击添加配乐", new JSONObject());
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
            // driven through playHandler messages.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    applyThemeMusic(themeId);
                    if (playerController != null) {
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
                            if (playHandler != null) {
                                playHandler.sendEmptyMessage(47);
                            }
                            // The draft is saved on both branches, so the new theme persists
                            // whether or not the size changed.
                            VideoEditorApplication.getInstance().getDraftBoxManager().saveProjectAsDraft(mediaDatabase);
                        } else {
                            // 切换分辨率
                            isDragEnabled = true;
                            if (playHandler != null) {
                                playHandler.sendEmptyMessage(45);
                            }
                            VideoEditorApplication.getInstance().getDraftBoxManager().saveProjectAsDraft(mediaDatabase);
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


    int glOriginHeight = 0;

    int glOriginWidth = 0;

    private int pendingMusicIndex = 0;
    private int batchType;
    private int batchClipDuration;
    private int batchProgress;
    private boolean isAdRewarded = false;

    /**
     * Opens the batch-duration dialog, which sets one duration for every ordinary clip, either
     * from the slider (type 0) or by spreading a fixed 15000 ms total (type 1). It does nothing
     * unless the player, clip manager and database are all present.
     */
    private void showDurationBatchDialog() {
        if (playerController == null) {
            return;
        }
        if (clipManager == null) {
            return;
        }
        if (mediaDatabase == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.dialog_duration_batch_editor, null);
        Dialog dialog = new WidthFitDialog(context, R.style.fade_dialog_style);
        dialog.setContentView(layout);

        batchType = mediaDatabase.durationBatchType;
        extraOffset = mediaDatabase.getTotalTransDuration();
        int clipCount = mediaDatabase.getClipArray().size();
        ArrayList<MediaClip> clips = mediaDatabase.getClipArray();
        int appendClipIn = 0;
        int appendClipOut = 0;
        // A leading or trailing append clip keeps its own length. Its duration is held out of the
        // split and it is not counted as a clip.
        MediaClip firstClip = clips.get(0);
        if (firstClip.isAppendClip == true) {
            appendClipIn = firstClip.duration;
            clipCount -= 1;
        }
        MediaClip lastClip = mediaDatabase.getClipArray().get(mediaDatabase.getClipArray().size() - 1);
        if (lastClip.isAppendClip == true) {
            appendClipOut = lastClip.duration;
            clipCount -= 1;
        }
        final int batchClipCount = clipCount;
        int appendClipDuration = appendClipIn + appendClipOut;
        String dialogTitle = getString(R.string.duration_batch_video_char) + ": ";
        String dialogMsg = "s " + getString(R.string.duration_batch_clip_char);
        int totalDuration = mediaDatabase.getTotalDuration();
        // Per-clip share of the time left after transitions and append clips. For example, total
        // 20000, transitions 2000, append 3000 and 5 clips give round(15000 / 5) = 3000 ms.
        batchClipDuration = Math.round(1f * (totalDuration - extraOffset - appendClipDuration) / batchClipCount);
        //title
        TextView titleTextView = (TextView) dialog.findViewById(R.id.tv_dialog_duration_title);
        titleTextView.setText(dialogTitle + SystemUtility.getTimeMinSecFormt(totalDuration) + " / " + MathUtil.formatOneDecimal(batchClipDuration / 1000f) + dialogMsg);
        //seekbar
        final SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekbar_duration_batch);
        final RadioGroup group = (RadioGroup) dialog.findViewById(R.id.rg_group);
        // The radio button is checked before the listener is attached at the end of setup, so this
        // initial check does not recompute the title or the slider.
        switch (mediaDatabase.durationBatchType) {
            case 0:
                group.check(R.id.rb_0);
                break;
            case 1:
                group.check(R.id.rb_1);
                break;
        }
        // The slider counts tenths of a second, so 100 is 10 s and 3000 ms shows as progress 30.
        seekBar.setMax(100);
        seekBar.setProgress((int) (batchClipDuration / 1000f * 10));
        final RadioGroup.OnCheckedChangeListener checkedChangeListener;
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 is raised to 1, so a clip is never set below 100 ms.
                if (progress == 0) {
                    progress = 1;
                }
                batchProgress = progress;
                // Progress 25 gives 25 * 1000 / 10 = 2500 ms per clip.
                batchClipDuration = batchProgress * 1000 / 10;
                // The total is rebuilt from the per-clip value. With 5 clips at 2500, transitions
                // 2000 and append 3000, it is 17500 ms.
                int totalDuration2 = batchClipCount * batchClipDuration + extraOffset + appendClipDuration;
                titleTextView.setText(dialogTitle + SystemUtility.getTimeMinSecFormt(totalDuration2) + " / " + MathUtil.formatOneDecimal(batchClipDuration / 1000f) + dialogMsg);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Dragging the slider switches to the custom type. Checking rb_0 fires the radio
                // listener, which redraws the title and sets the progress again from
                // batchClipDuration.
                group.check(R.id.rb_0);
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int id) {
                switch(id){
                    case R.id.rb_0:
                        batchType = 0;
                        int totalDuration = batchClipCount * batchClipDuration + extraOffset + appendClipDuration;
                        titleTextView.setText(dialogTitle + SystemUtility.getTimeMinSecFormt(totalDuration) + " / " + MathUtil.formatOneDecimal(batchClipDuration / 1000f) + dialogMsg);
                        seekBar.setProgress((int) (batchClipDuration / 1000f * 10));
                        break;
                    case R.id.rb_1:
                        batchType = 1;
                        int tempTotalDuration = 15000;
                        // The fixed total is shared after transitions and append clips. For
                        // example, (15000 - 2000 - 0) / 5 = 2600 ms.
                        batchClipDuration = (tempTotalDuration - extraOffset - appendClipDuration) / batchClipCount;
                        // With transitions present and less than 1 s per clip, transitions and
                        // append clips are ignored in the split. For example, 20 clips give 15000
                        // / 20 = 750 ms.
                        if (extraOffset > 0 && batchClipDuration < 1000) {
                            batchClipDuration = tempTotalDuration / batchClipCount;
                        }
                        titleTextView.setText(dialogTitle + SystemUtility.getTimeMinSecFormt(tempTotalDuration) + " / " + MathUtil.formatOneDecimal(batchClipDuration / 1000f) + dialogMsg);
                        seekBar.setProgress((int) (batchClipDuration / 1000f * 10));
                        break;
                }
            }
        };
        group.setOnCheckedChangeListener(checkedChangeListener);
        //confirm button
        Button btnOk = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int totalDuration3;
                boolean isInsufficientDuration = false;
                // Type 1 ignores the slider and recomputes from the fixed total.
                // isInsufficientDuration is true only when the fallback split in the check below
                // was used.
                if (batchType == 0) {
                    totalDuration3 = batchClipCount * batchClipDuration + extraOffset + appendClipDuration;
                    WindowHelper.reportEvent(context, "EDITOR_ACTIVITY_CLICK_TIME_BATCH_DEFINED");
                } else {
                    totalDuration3 = 15000;
                    batchClipDuration = (totalDuration3 - extraOffset - appendClipDuration) / batchClipCount;
                    if (extraOffset > 0 && batchClipDuration < 1000) {
                        batchClipDuration = totalDuration3 / batchClipCount;
                        isInsufficientDuration = true;
                    }
                    WindowHelper.reportEvent(context, "EDITOR_ACTIVITY_CLICK_TIME_BATCH_INSTAGRAM");
                }
                applyBatchDuration(batchClipDuration, totalDuration3, batchType, isInsufficientDuration);
                // The chosen type is stored only on confirm. Cancel leaves the database type
                // unchanged, although the fields in this activity may already hold slider values.
                mediaDatabase.durationBatchType = batchType;
                dialog.dismiss();
            }
        });
        // cancel button
        Button btnCancel = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Applies a theme and its music. The title entity is dropped first. The background is set
     * before the theme is stored in the database.
     */
    private void applyThemeMusic(int themeId) {
        if (mediaDatabase == null) return;
        mediaDatabase.titleEntity = null;
        pendingMusicIndex = themeId;
        ThemeEntity themeEntity = FxManager.loadFxTheme(themeId, 0, editorMode, mediaDatabase, context);
        boolean isImageClip = mediaType != null && mediaType.equals("image");
        mediaDatabase.initThemeU3D(themeEntity, true, isImageClip, false);
        applyThemeBackground(themeEntity);

        mediaDatabase.setThemeU3dEntity(themeEntity);
        ArrayList<SoundEntity> soundList = mediaDatabase.getSoundList();
        // Theme music replaces the sound list only when the list is empty or holds a single
        // earlier theme track. Any other user track is kept and handled in the else branch.
        if ((soundList == null || soundList.size() == 0 || (soundList.size() == 1 && soundList.get(0).isTheme == true))
                && themeEntity != null && !TextUtils.isEmpty(themeEntity.musicConfig)) {
            try {
                // Volume defaults to 50. It is carried over from an existing track that is not a
                // camera track, and forced to 0 when videos are muted outside sound areas.
                int selectedMusicVolume = 50;
                if (soundList != null) {
                    if (soundList.size() >= 1) {
                        if (soundList.get(0).isCamera == false) {
                            selectedMusicVolume = soundList.get(0).musicset_video;
                        }
                    }
                    soundList.clear();
                    mediaDatabase.upCameraClipAudio();
                }
                if (mediaDatabase.isVideosMuteExceptSoundArea) {
                    selectedMusicVolume = 0;
                }
                int selectedMusicVideoDuration = mediaDatabase.getTotalDuration();
                String selectedMusicJsonStr = themeEntity.musicConfig;
                // musicConfig is either a JSON object held inline or a key into the preset map in
                // the else branch.
                if (selectedMusicJsonStr.startsWith("{") && selectedMusicJsonStr.endsWith("}")) {
                    JSONObject prevMusicObj = new JSONObject(selectedMusicJsonStr);
                    int selectedMusicDuration = 0;
                    String selectedMusicPath = themeEntity.u3dThemePath + prevMusicObj.getString("path");
                    File pathExist = new File(selectedMusicPath);
                    if (pathExist.exists() == true) {
                        String selectedMusicName = "";
                        // Name lookup order: the full locale tag, then the language, then "en",
                        // then an empty name.
                        String myLang = DeviceUtil.getDefaultLocaleTag();
                        String lang = DeviceUtil.getLanguage();
                        if (!prevMusicObj.isNull(myLang)) {
                            selectedMusicName = prevMusicObj.getString(myLang);
                        } else if (!prevMusicObj.isNull(lang)) {
                            selectedMusicName = prevMusicObj.getString(lang);
                        } else if (!prevMusicObj.isNull("en")) {
                            selectedMusicName = prevMusicObj.getString("en");
                        } else {
                            selectedMusicName = "";
                        }
                        try {
                            // MediaPlayer.create returns null when it cannot open the file. The
                            // resulting exception sends control to the fallback, which sets the
                            // source by hand and prepares a second player.
                            MediaPlayer mp = MediaPlayer.create(context, Uri.parse(selectedMusicPath));
                            selectedMusicDuration = mp.getDuration();
                            mp.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                            try {
                                MediaPlayer mp = new MediaPlayer();
                                MediaPlayerSources.setPlayerDataSource(mp, selectedMusicPath);
                                mp.prepare();
                                selectedMusicDuration = mp.getDuration();
                                mp.release();
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                        // A track is added only when a length was read. If both players fail, the
                        // duration stays 0 and no music is added.
                        if (selectedMusicDuration > 0) {
                            mediaDatabase.addClipAudio(selectedMusicName, selectedMusicPath, 0, selectedMusicDuration, selectedMusicDuration, true, 0, selectedMusicVideoDuration, false, true);
                            // The list was cleared above, so the theme track just added is at
                            // index 0.
                            mediaDatabase.getSoundList().get(0).musicset_video = selectedMusicVolume;
                            if (audioClipService != null) {
                                audioClipService.setSoundList(mediaDatabase.getSoundList());
                            }
                        }
                    }
                } else {
                    Map<String, String> selectedMusicResMap = (Map<String, String>) VideoEditorApplication.getFxRawFiles().get(themeEntity.musicConfig);
                    if (null != selectedMusicResMap) {
                        String selectedMusicPath = FileManager.getMusicPreloadDir() + selectedMusicResMap.get("fileName");
                        File pathExist = new File(selectedMusicPath);
                        if (pathExist.exists() == true) {
                            // A "duration" value that is not numeric throws here. The outer catch
                            // swallows it, and no music is added.
                            int selectedMusicDuration = Integer.valueOf(selectedMusicResMap.get("duration"));
                            mediaDatabase.addClipAudio(selectedMusicResMap.get("musicName"), selectedMusicPath, 0, selectedMusicDuration, selectedMusicDuration, true, 0, selectedMusicVideoDuration, false, true);
                            mediaDatabase.getSoundList().get(0).musicset_video = selectedMusicVolume;
                            if (audioClipService != null) {
                                audioClipService.setSoundList(mediaDatabase.getSoundList());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (soundList != null && soundList.size() > 0) {
            // The new theme has no usable music. A lone earlier theme track is removed, and a lone
            // user track is stretched to the new total duration.
            if (soundList.size() == 1 && soundList.get(0).isTheme) {
                mediaDatabase.getSoundList().clear();
            } else if (soundList.size() == 1 && !soundList.get(0).isCamera) {
                mediaDatabase.getSoundList().get(0).gVideoEndTime = mediaDatabase.getTotalDuration();
            } else {
                mediaDatabase.addCameraClipAudio();
            }
        }
    }

    /**
     * If the service is already bound, playback stops and the service is pointed at the current
     * player. Otherwise binding is asynchronous, and the service arrives later through
     * audioServiceConnection.
     */
    private synchronized void bindAudioClipService() {
        if (audioClipService != null) {
            audioClipService.stopPlay();
            audioClipService.setPlayer(playerController);
        } else {
            Intent intent = new Intent(this, AudioClipService.class);
            bindService(
                    intent,
                    audioServiceConnection, Context.BIND_AUTO_CREATE);

        }
    }

    /**
     * Clears the shared static output size so the next layout pass computes it again. The current
     * clip is reset to 0.
     */
    private void resetEditorState() {
        outputWidth = 0;
        outputHeight = 0;
        isBackgroundChanged = true;
        isDragEnabled = true;
        mediaDatabase.setCurrentClip(0);
        FxConfig.forceSoftwareDecode = true;
    }

    private synchronized void startClipServices() {
        bindAudioClipService();
        bindVoiceClipService();
        bindFxSoundService();
    }

    /**
     * FxConfig.backgroundColorType holds the background code: 1 white, 2 black, 3 only while
     * FxConfig.stabilize is set, and 4 and above a home filter list entry.
     */
    private void applyThemeBackground(ThemeEntity themeEntity) {
        // With no theme, the background falls back to code 2, black, which is also saved to
        // preferences.
        if (null == themeEntity) {
            if (!FxConfig.cacheOnDisk) {
                mediaDatabase.background_color = 2;
                FxConfig.backgroundColorType = 2;
                FxConfig.backgroundColor = Color.BLACK;
                AppPrefs.setVideoBackground(context, FxConfig.backgroundColorType);
            }
        } else if (!FxConfig.cacheOnDisk) {
            // If cacheOnDisk is already true on entry, the theme's code is not applied. Only the
            // reset at the bottom can run.
            FxConfig.backgroundColorType = themeEntity.backgroundColor;
            mediaDatabase.background_color = themeEntity.backgroundColor;
            FxConfig.cacheOnDisk = false;
            if (FxConfig.backgroundColorType == 1) {
                FxConfig.backgroundColor = Color.WHITE;
            } else if (FxConfig.backgroundColorType == 2) {
                FxConfig.backgroundColor = Color.BLACK;
            } else if (FxConfig.backgroundColorType == 3) {
                // Code 3 is kept, with cacheOnDisk set, only when stabilize is on. Otherwise it
                // drops to code 2, black.
                FxConfig.cacheOnDisk = true;
                FxConfig.backgroundColor = Color.BLACK;
                if (!FxConfig.stabilize) {
                    FxConfig.backgroundColorType = 2;
                    FxConfig.backgroundColor = Color.BLACK;
                    FxConfig.cacheOnDisk = false;
                }
            } else {
                FxConfig.cacheOnDisk = false;
                // Codes 4 and above index the filter list from 0. For example, code 5 reads entry
                // 1.
                FxConfig.backgroundColor = getResources().getColor(((BackgroundColorItem) VideoEditorApplication.getInstance().getBackgroundColors().get(FxConfig.backgroundColorType - 4)).colorRes);
            }
            AppPrefs.setVideoBackground(context, FxConfig.backgroundColorType);
        } else if (!FxConfig.stabilize) {
            FxConfig.backgroundColorType = 2;
            FxConfig.backgroundColor = Color.BLACK;
            FxConfig.cacheOnDisk = false;
        }
    }

    private synchronized void bindFxSoundService() {
        if (fxSoundService != null) {
            fxSoundService.stopPlay();
            fxSoundService.setPlayer(playerController);
        } else {
            Intent intent = new Intent(this, FxSoundService.class);
            bindService(
                    intent,
                    fxServiceConnection, Context.BIND_AUTO_CREATE);

        }
    }

    /**
     * Returns {clip type, width, height}. Without a database or clip list it returns type 0 with
     * the stored static size.
     */
    private int[] computeOutputSize() {
        int videoResultWidth;
        int videoResultHeight;
        if (mediaDatabase == null) {
            return new int[]{0, outputWidth, outputHeight};
        }
        ArrayList<MediaClip> mediaClipList = mediaDatabase.getClipArray();
        if (null == mediaClipList) {
            return new int[]{0, outputWidth, outputHeight};
        }
        videoResultWidth = outputWidth;
        videoResultHeight = outputHeight;

        Object[] res = mediaDatabase.getClipType();
        int type = (Integer) res[0];
        ArrayList<MediaClipBean> dataArrayList = (ArrayList<MediaClipBean>) res[1];
        clipTypeFlag = (Boolean) res[2];
        int videoMode = mediaDatabase.videoMode;
        // videoMode -1 means the mode is chosen from the clip type. It is also chosen again when a
        // theme above id 1 cannot take size 3.
        if (videoMode == -1 || (null != mediaDatabase.getFxThemeU3DEntity() && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1 && !mediaDatabase.getIsThemeSupportSize(3))) {
            switch (type) {
                case 0:
                case 1:
                    videoMode = 0;
                    break;
                case 2:
                    videoMode = 2;
                    break;
                case 3:
                    videoMode = 1;
                    break;
                default:
                    break;
            }
        }
        // The derived mode is written back only when no real theme is applied.
        if (null == mediaDatabase.getFxThemeU3DEntity() || mediaDatabase.getFxThemeU3DEntity().fxThemeId <= 0) {
            mediaDatabase.videoMode = videoMode;
        }
        System.out.println("videoMode:" + mediaDatabase.videoMode);
        float curRatio = 0;
        int widestClipIndex = 0;
        switch (videoMode) {
            case 0:
                if (type == 2) {
                    videoResultWidth = screenWidth;
                    videoResultHeight = videoResultWidth * 9 / 16;
                    break;
                }
                FxConfig.autoSave = true;
                // In mode 0 the width starts from glOriginWidth. The height follows the
                // widest landscape clip (orientationType 0). For example, a 1920x1080 clip with
                // width 720 gives height 405.
                videoResultWidth = glOriginWidth;
                if (dataArrayList.size() != 0) {
                    widestClipIndex = 0;
                    for (int i = 0; i < dataArrayList.size(); i++) {
                        MediaClipBean mediaClipBean = dataArrayList.get(i);
                        if (mediaClipBean.width != 0 && mediaClipBean.orientationType == 0) {
                            if (curRatio < (1f * mediaClipBean.width / mediaClipBean.height)) {
                                curRatio = (1f * mediaClipBean.width / mediaClipBean.height);
                                widestClipIndex = i;
                            }
                        }
                    }
                    MediaClipBean mediaClipBean = dataArrayList.get(widestClipIndex);
                    int max_data_width = mediaClipBean.width;
                    int max_data_height = mediaClipBean.height;
                    currentClipIndex = -1;
                    if (max_data_width != 0) {
                        videoResultHeight = max_data_height * videoResultWidth / max_data_width;
                    }
                    // Results flatter than 9:16 get the height screenWidth * 9 / 16.
                    if (1f * videoResultHeight / videoResultWidth < 9f / 16) {
                        videoResultHeight = screenWidth * 9 / 16;
                    }
                }
                break;
            case 1:
                FxConfig.autoSave = false;
                FxConfig.forceSoftwareDecode = true;
                videoResultWidth = screenWidth;
                videoResultHeight = videoResultWidth;
                break;
            case 2:
                // In mode 2 the height is fixed and the width follows the widest clip. For
                // example, height 600 and a 1280x720 clip give 1066.
                videoResultHeight = glOriginHeight;
                FxConfig.autoSave = true;
                if (dataArrayList.size() != 0) {
                    widestClipIndex = 0;
                    for (int i = 0; i < dataArrayList.size(); i++) {
                        MediaClipBean mediaClipBean = dataArrayList.get(i);
                        if (mediaClipBean.height != 0) {
                            if (curRatio < (1f * mediaClipBean.width / mediaClipBean.height)) {
                                curRatio = (1f * mediaClipBean.width / mediaClipBean.height);
                                widestClipIndex = i;
                            }
                        }
                    }
                    MediaClipBean mediaClipBean = dataArrayList.get(widestClipIndex);
                    int max_data_width = mediaClipBean.width;
                    int max_data_height = mediaClipBean.height;
                    currentClipIndex = -1;
                    if (max_data_width != 0) {
                        videoResultWidth = max_data_width * videoResultHeight / max_data_height;
                    }
                }
                break;
            default:
                break;
        }
        // Both sides are clamped to the screen before the aspect snapping below.
        if (videoResultWidth > screenWidth) {
            videoResultWidth = screenWidth;
        }
        if (videoResultHeight > screenHeight) {
            videoResultHeight = screenHeight;
        }
        // Aspect ratio thresholds: up to 10/9 square, up to 14/9 4:3, else 16:9
        if (null != mediaDatabase.getFxThemeU3DEntity() && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
            curRatio = (1f * videoResultWidth / videoResultHeight);
            videoResultWidth = screenWidth;
            // With a 1080 screen width, a 1280x720 result has ratio 1.78, above 14/9, so it snaps
            // to 1080 x 607.
            if (curRatio <= 1.1111111111111112) {
                if (mediaDatabase.getIsThemeSupportSize(3)) {
                    videoResultHeight = videoResultWidth;
                    FxConfig.forceSoftwareDecode = true;
                } else {
                    videoResultHeight = (int) (videoResultWidth * 3d / 4);
                    FxConfig.forceSoftwareDecode = true;
                }
            } else if (curRatio <= 1.5555555555555556) {
                videoResultHeight = (int) (videoResultWidth * 3d / 4);
                FxConfig.forceSoftwareDecode = true;
            } else {
                videoResultHeight = (int) (videoResultWidth * 9d / 16);
                FxConfig.forceSoftwareDecode = true;
            }
        } else if (mediaDatabase.squareModeEnabled || mediaDatabase.videoMode == 1 || mediaDatabase.titleEntity == null || mediaDatabase.titleEntity.foldSize <= 0) {
            if (mediaDatabase.getFxU3DEntityList().size() > 0) {
                curRatio = (1f * videoResultWidth / videoResultHeight);
                videoResultWidth = screenWidth;
                if (curRatio <= 1.1111111111111112) {
                    videoResultHeight = videoResultWidth;
                    FxConfig.forceSoftwareDecode = true;
                }else if (curRatio <= 1.5555555555555556) {
                    videoResultHeight = (int) (videoResultWidth * 3d / 4);
                    FxConfig.forceSoftwareDecode = true;
                } else {
                    videoResultHeight = (int) (videoResultWidth * 9d / 16);
                    FxConfig.forceSoftwareDecode = true;
                }
            }
        } else {
            curRatio = (1f * videoResultWidth / videoResultHeight);
            videoResultWidth = screenWidth;
            // foldSize 1 always forces a square.
            if (mediaDatabase.titleEntity.foldSize == 1 && videoResultWidth != videoResultHeight) {
                videoResultHeight = videoResultWidth;
                FxConfig.forceSoftwareDecode = true;
            } else if (curRatio <= 1.1111111111111112) {
                videoResultHeight = videoResultWidth;
                FxConfig.forceSoftwareDecode = true;
            } else if (curRatio <= 1.5555555555555556) {
                videoResultHeight = (int) (videoResultWidth * 3d / 4);
                FxConfig.forceSoftwareDecode = true;
                // 4:3 is kept only when the title theme has a "4" directory. Otherwise it falls
                // back to a square, and 16:9 likewise needs a "16" directory.
                String path0 = mediaDatabase.titleEntity.themeFilePath + "4";
                if (!new File(path0).isDirectory()) {
                    videoResultHeight = videoResultWidth;
                }
            } else {
                videoResultHeight = (int) (videoResultWidth * 9d / 16);
                FxConfig.forceSoftwareDecode = true;
                String path0 = mediaDatabase.titleEntity.themeFilePath + "16";
                if (!new File(path0).isDirectory()) {
                    videoResultHeight = videoResultWidth;
                }
            }
        }
        System.out.println("after videoMode:" + mediaDatabase.videoMode);
        return new int[]{type, videoResultWidth, videoResultHeight};
    }

    /**
     * Same bind-or-reuse rule as bindAudioClipService, here for the voice service.
     */
    private synchronized void bindVoiceClipService() {
        if (voiceClipService != null) {
            voiceClipService.stopPlay();
            voiceClipService.setPlayer(playerController);
        } else {
            Intent intent = new Intent(this, VoiceClipService.class);
            bindService(
                    intent,
                    voiceServiceConnection, Context.BIND_AUTO_CREATE);

        }
    }

    private void refreshVideoLayout() {
        resizeGlView(false);
    }

    public static int glContainerSize;
    private TextView durationTextView;
    private LinearLayout controlBarLayout;
    private boolean stopExportPressed;
    private RelativeLayout fxGlViewLayout;
    private TextView currentTimeTextView;
    private boolean isEditorInitialized;
    private boolean hasResumed;
    int renderViewWidth;
    int renderViewHeight;
    private int currentTab;
    private HorizontalListView itemListView;
    private TextView videoVolumeText;
    private TextView musicVolumeText;
    private SeekBar musicVolumeSeekBar;
    int exportType = 0;
    int previewMode = 0;
    int lastGlViewHeight = 0;
    int lastGlViewWidth = 0;
    int currentAspectMode = -1;
    private int editMode = 0;
    private boolean forceResizeGlView = false;
    private boolean userPaused = false;
    private boolean hasExported = false;
    private boolean isForeground = false;
    private boolean needSave = false;

    // Rebuilds the GL preview when the output size changes, then resets playback.
    private void resizeGlView(boolean resetPlay) {
        // computeOutputSize returns {aspect mode, width, height}; width and height are published
        // to the static fields and SizeConstants.
        int[] size = computeOutputSize();
        int aspectMode = size[0];
        int width = glViewWidth = size[1];
        glViewHeight = size[2];
        SizeConstants.baseWidth = width;
        SizeConstants.baseHeight = glViewHeight;
        // Compared before currentAspectMode is updated below, so this matches the previous build.
        if (currentAspectMode == aspectMode) {
            MediaPin.clear();
        }
        boolean forceResize = this.forceResizeGlView;
        int resetMessage = 9;
        // With the same aspect mode, a live player and no forced resize, the player is reused and
        // only the clip manager is rebuilt below.
        if (!forceResize && currentAspectMode == aspectMode && playerController != null) {
            clipManager = null;
        } else {
            // The force flag is one-shot: it is consumed here, so the next call can reuse the
            // player again.
            this.forceResizeGlView = false;
            if (playerController != null) {
                // The old player is stopped, detached and released before the replacement is
                // created.
                stopPlayer();
                editorContainer.removeView(playerController.getRenderView());
                playerController.releaseBackgroundView();
                playerController = null;
            }
            Logger.info("ClearVideoPath", "EditorActivity.changeGlViewSizeDynamic");
            FxManager.clearVideoPath();
            clipManager = null;
            playerController = new MyView(this, this.playHandler);
            Logger.info("EditorActivity", "changeGlViewSizeDynamic myViewWidth2:" + glViewWidth + " myViewHeight2:" + glViewHeight);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(glViewWidth, glViewHeight);
            playerController.getRenderView().setLayoutParams(params);
            FxManager.setGlViewSize(glViewWidth, glViewHeight);
            playerController.getRenderView().setVisibility(View.VISIBLE);
            // The full-screen button is repositioned only when screen width times height is at
            // least 384000; 480x800 qualifies exactly.
            if (VideoEditorApplication.getScreenSize(context, true) * VideoEditorApplication.screenHeight >= 384000) {
                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(DensityUtil.dip2px(context,
                        28.0F), DensityUtil.dip2px(context, 28.0F));
                params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                // The margins move the button from the container corner into the corner of the
                // centred preview. With a 1080 container and a 608-wide view, the left inset is
                // (1080-608)/2 = 236 px plus 7 dp.
                params1.setMargins((glContainerSize - glViewWidth) / 2 + DensityUtil.dip2px(context, 7.0F), 0, 0,
                        (glContainerSize - glViewHeight) / 2 + DensityUtil.dip2px(context, 6.0F));
                bottomLeftButton.setLayoutParams(params1);
            }
            if (ProChecks.isFeatureEnabled(context)) {
                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(DensityUtil.dip2px(context,
                        92.0F), DensityUtil.dip2px(context, 38.0F));
                // A screen area of exactly 153600, such as 320x480, puts the button top-right;
                // any other area puts it bottom-right.
                if (VideoEditorApplication.getScreenSize(context, true) * VideoEditorApplication.screenHeight == 153600) {
                    params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params1.setMargins(0, (glContainerSize - glViewHeight) / 2 + DensityUtil.dip2px(context, 6.0F),
                            (glContainerSize - glViewWidth) / 2 + DensityUtil.dip2px(context, 7.0F), 0);
                } else {
                    params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params1.setMargins(0, 0, (glContainerSize - glViewWidth) / 2 + DensityUtil.dip2px(context, 7.0F),
                            (glContainerSize - glViewHeight) / 2 + DensityUtil.dip2px(context, 6.0F));
                }
                shortcutButton.setLayoutParams(params1);
                shortcutButton.setVisibility(View.VISIBLE);
            }
            // Zoom is reconsidered only once a previous size exists (last width non-zero) and a
            // project is loaded, so the first build never clears it.
            int lastWidth = lastGlViewWidth;
            if (lastWidth != 0 && mediaDatabase != null) {
                int newWidth = glViewWidth;
                if (lastWidth != newWidth || lastGlViewHeight != glViewHeight) {
                    // Widths are compared after rounding down to a multiple of 16.
                    if (lastWidth - lastWidth % 16 == newWidth - newWidth % 16) {
                        // Same 16-pixel width bucket: zoom survives unless the height moved by 125
                        // or more, or the old or new size is square. For example, 720x1280 to
                        // 727x1200 keeps zoom, because both widths round to 720 and the height
                        // changes by 80. 720x1280 to 720x1150 clears it.
                        int lastHeight = lastGlViewHeight;
                        int newHeight = glViewHeight;
                        if (lastHeight != newHeight && Math.abs(lastHeight - newHeight) >= 125 || glViewWidth == glViewHeight
                                || lastGlViewWidth == lastGlViewHeight) {
                            mediaDatabase.clearClipZoomValue();
                        }
                    } else {
                        // Widths in different 16-pixel buckets, such as 704 and 720, always clear
                        // the per-clip zoom.
                        mediaDatabase.clearClipZoomValue();
                    }
                }
            }
            // The container is emptied before the new render view is added, and the bars are
            // raised so they stay above it.
            editorContainer.removeAllViews();
            editorContainer.addView(playerController.getRenderView());
            topBarLayout.bringToFront();
            controlBarLayout.bringToFront();
            // Recorded only when the player is rebuilt; the reuse path already matched it.
            currentAspectMode = aspectMode;
        }
        Logger.info("OpenGL", "changeGlViewSizeDynamic width:" + glViewWidth + " height:" + glViewHeight);
        lastGlViewWidth = glViewWidth;
        lastGlViewHeight = glViewHeight;
        // The render view reports 0 before its first layout pass, so the requested GL size is used
        // until it is measured.
        renderViewWidth = playerController.getRenderView().getWidth() == 0 ? glViewWidth : playerController.getRenderView().getWidth();
        renderViewHeight = playerController.getRenderView().getHeight() == 0 ? glViewHeight : playerController.getRenderView().getHeight();
        // clipManager is set to null on both paths above, so this block always runs and binds a
        // fresh ClipManager to the current player.
        if (clipManager == null) {
            // The range is inclusive, 0 to size-1: three clips give 0..2, and an empty array
            // passes 0..-1.
            playerController.setSeekRange(0, mediaDatabase.getClipArray().size() - 1);
            clipManager = new ClipManager(this, playerController, this.playHandler);
            isPlayerReady = true;
            Logger.info("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic");
            Message message = new Message();
            // Sends 9 when resetPlay is true and 8 otherwise; nothing is sent if the handler is
            // already null.
            message.what = !resetPlay ? 8 : resetMessage;
            Handler handler = this.playHandler;
            if (handler != null) {
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Synchronized with the other unbind methods on this activity, so two callers cannot both pass
     * the null check for the same service.
     */
    private synchronized void unbindAudioService() {
        AudioClipService service = audioClipService;
        if (service == null) {
            return;
        }
        try {
            service.stopPlay();
            // The field is cleared before unbinding, so a later call returns early. If s() throws,
            // the field keeps its value and the next call tries again.
            audioClipService = null;
            unbindService(audioServiceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null entity hides the volume row; each view is null-checked on its own.
     */
    private void updateMusicVolumeUi(SoundEntity entity) {
        if (entity != null) {
            LinearLayout volumeLayout = this.musicVolumeLayout;
            if (volumeLayout != null) {
                volumeLayout.setVisibility(View.VISIBLE);
            }
            SeekBar volumeSeekBar = this.volumeSeekBar;
            if (volumeSeekBar != null) {
                volumeSeekBar.setProgress(entity.musicset_video);
            }
            TextView videoText = this.clipCountText;
            if (videoText != null) {
                videoText.setText(entity.musicset_video + "%");
            }
            TextView musicText = this.durationLabelText;
            if (musicText != null) {
                // Subtraction runs before string concatenation: musicset_video 30 shows video 30%
                // and music 70%.
                musicText.setText(100 - entity.musicset_video + "%");
            }
        } else {
            LinearLayout volumeLayout = this.musicVolumeLayout;
            if (volumeLayout != null) {
                volumeLayout.setVisibility(View.GONE);
            }
        }
    }

    private synchronized void unbindAllServices() {
        unbindAudioService();
        unbindVoiceService();
        unbindFxSoundService();
    }

    // Builds the item list for a tab: 0 themes, 1 filters, 2 music, 3 advanced tools.
    private List<SimpleInf> buildThemeList(int type) {
        List<SimpleInf> list = new ArrayList<>();
        int index = 0;
        if (type != 0) {
            int[] icons = null;
            int[] names;
            if (type != 1) {
                if (type != 2) {
                    if (type == 3) {
                        List<Integer> sortIds = UserInfoPrefs.getAdvanceEditSortList(context);
                        List<Integer> missingIds = new ArrayList<>();
                        int size = sortIds.size();
                        // A saved order is discarded and rebuilt from the defaults when it is
                        // absent, empty or holds 20 or more ids.
                        if (!UserInfoPrefs.hasAdvanceEditSortList(this) || size <= 0 || size >= 20) {
                            sortIds.clear();
                            while (true) {
                                int[] defaultIds = ToolboxItems.toolOrder;
                                if (index >= defaultIds.length) {
                                    break;
                                }
                                SimpleInf inf = ToolboxItems.getToolItem(context, defaultIds[index]);
                                if (inf != null) {
                                    list.add(inf);
                                    int[] ids = ToolboxItems.toolOrder;
                                    // Id 13 is left out of the loop and appended after it, so it
                                    // is always last in the saved order, while the returned list
                                    // keeps it at its default position.
                                    if (ids[index] != 13) {
                                        sortIds.add(Integer.valueOf(ids[index]));
                                    }
                                }
                                index++;
                            }
                            sortIds.add(Integer.valueOf(13));
                        } else {
                            // Saved ids with no matching tool are collected here and removed from
                            // the saved order afterwards, not while iterating.
                            for (int i = 0; i < size; i++) {
                                Integer id = sortIds.get(i);
                                SimpleInf inf = ToolboxItems.getToolItem(context, id);
                                if (inf != null) {
                                    list.add(inf);
                                } else {
                                    missingIds.add(id);
                                }
                            }
                            for (int i = 0; i < missingIds.size(); i++) {
                                sortIds.remove(missingIds.get(i));
                            }
                            // Tools added since the order was saved go to the front.
                            int savedCount = sortIds.size();
                            // Ids in allIds past the saved count are treated as new, and each is
                            // inserted at index 0, so they end up reversed. With 10 saved and 12
                            // known, allIds[11] comes first, then allIds[10]. This relies on new
                            // tools being appended at the end of allIds.
                            if (savedCount < ToolboxItems.toolIds.length) {
                                while (true) {
                                    int[] allIds = ToolboxItems.toolIds;
                                    if (savedCount >= allIds.length) {
                                        break;
                                    }
                                    SimpleInf inf = ToolboxItems.getToolItem(context, allIds[savedCount]);
                                    if (inf != null) {
                                        list.add(0, inf);
                                        sortIds.add(0, Integer.valueOf(ToolboxItems.toolIds[savedCount]));
                                    }
                                    savedCount++;
                                }
                            }
                        }
                        // The corrected order is written back on every call, including a freshly
                        // rebuilt default.
                        UserInfoPrefs.setAdvanceEditSortList(context, sortIds);
                        return list;
                    }
                    names = null;
                } else {
                    icons = musicIconResIds;
                    names = musicLabelResIds;
                }
            } else {
                // Each of the 32 filter slots maps to a filter id, then to its icon (key 1) and
                // name (key 2).
                icons = new int[32];
                names = new int[32];
                for (int i = 0; i < 32; i++) {
                    int filterId = FxManager.getFilterId(i);
                    icons[i] = FxManager.getFilterValue(filterId, 1);
                    names[i] = FxManager.getFilterValue(filterId, 2);
                }
            }
            // clickEventNames is indexed in step with icons, so it must hold at least as many
            // entries as the longest icon array (32 for filters).
            for (; index < icons.length; index++) {
                SimpleInf inf = new SimpleInf();
                inf.drawable = icons[index];
                inf.text = getResources().getString(names[index]);
                inf.setEventName(clickEventNames[index]);
                list.add(inf);
            }
            return list;
        }
        // Theme tab order: the "more" entry (id -2), the fx 0 entry, recommended themes, the
        // default theme id 1, downloaded themes not already recommended, then three built-in
        // themes.
        SimpleInf inf = new SimpleInf();
        inf.drawable = com.dravelor.recorder.editor.R.drawable.ic_theme_download;
        inf.text = getResources().getString(com.dravelor.recorder.editor.R.string.editor_theme_more);
        inf.id = -2;
        list.add(inf);
        SimpleInf inf1 = new SimpleInf();
        inf1.drawable = FxManager.getFxIntValueOrDefault(0, 1);
        inf1.text = getResources().getString(FxManager.getFxIntValueOrDefault(0, 2).intValue());
        list.add(inf1);
        List<SimpleInf> materialItems = new ArrayList<>();
        // Downloaded materials of types 5 and 14 are shown together, with the type-14 list
        // appended to the type-5 list.
        List<Material> downloadedMaterials = VideoEditorApplication.getInstance().getProjectManager().databaseHelper.getMaterialsByType(5);
        List<Material> type14Materials = VideoEditorApplication.getInstance().getProjectManager().databaseHelper.getMaterialsByType(14);
        if (downloadedMaterials == null) {
            downloadedMaterials = type14Materials;
        } else {
            downloadedMaterials.addAll(type14Materials);
        }
        Map<Integer, SimpleInf> downloadedMap = new HashMap<>();
        ArrayList<Material> pendingMaterials = new ArrayList<>();
        int size = downloadedMaterials.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                Material material = downloadedMaterials.get(i);
                SimpleInf item = new SimpleInf();
                item.id = material.getId();
                item.musicId = material.getMusic_id();
                item.drawable = 0;
                String savePath = item.path = material.getSave_path();
                String separator = File.separator;
                // Save paths get a trailing separator, so "/a/theme" becomes "/a/theme/" and the
                // icon file names can be appended.
                if (!savePath.endsWith(separator)) {
                    item.path = item.path + separator;
                }
                File file = new File(item.path + "icon.png");
                if (!file.exists()) {
                    file = new File(item.path + "_icon.png");
                }
                // With neither icon.png nor _icon.png on disk, the path falls back to the
                // material's icon field.
                if (!file.exists()) {
                    item.path = material.getMaterial_icon();
                }
                item.text = material.getMaterial_name();
                item.verCode = material.getVer_code();
                materialItems.add(item);
                // Downloaded items are indexed by id, so a recommended theme that is already
                // downloaded reuses this entry instead of being queued.
                downloadedMap.put(item.id, item);
                Logger.debug("DownMaterial", "material: " + material.getMaterial_name() + " | inf.verCode: " + item.verCode);
            }
        }
        String jsonString = AppPrefs.getThemeRecommendMaterialList(context);
        Map<Integer, Integer> recommendedIds = new HashMap<>();
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONArray array = new JSONArray(jsonString);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    int id = jsonObject.getInt("id");
                    SimpleInf item;
                    if (downloadedMap.containsKey(id)) {
                        item = downloadedMap.get(id);
                    } else {
                        item = new SimpleInf();
                        item.id = id;
                        item.musicId = jsonObject.getInt("music_id");
                        item.drawable = 0;
                        item.path = jsonObject.getString("material_icon");
                        item.text = jsonObject.getString("material_name");
                        item.verCode = jsonObject.getInt("ver_code");
                        item.isPro = jsonObject.getInt("is_pro");
                        item.setDownZipUrl(jsonObject.getString("down_zip_url"));
                        item.setDownZipMusicUrl(jsonObject.getString("down_zip_music_url"));
                        item.needDownload = 1;
                    }
                    if (item.needDownload == 1) {
                        Material material = new Material();
                        material.setId(item.id);
                        material.setMaterial_name(item.text);
                        material.setMaterial_icon(item.path);
                        material.setMaterial_type(5);
                        material.setMusic_id(item.musicId);
                        material.setIs_pro(item.isPro);
                        material.setDown_zip_url(item.getDownZipUrl());
                        material.setDown_zip_music_url(item.getDownZipMusicUrl());
                        pendingMaterials.add(material);
                        item.setMaterial(material);
                    }
                    list.add(item);
                    recommendedIds.put(item.id, item.id);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        SimpleInf defaultTheme = new SimpleInf();
        defaultTheme.id = 1;
        defaultTheme.drawable = FxManager.getFxIntValueOrDefault(1, 1);
        defaultTheme.text = getResources().getString(FxManager.getFxIntValueOrDefault(1, 2).intValue());
        defaultTheme.needDownload = 0;
        list.add(defaultTheme);
        // Downloaded themes that are also recommended were added above and are skipped here.
        if (size > 0) {
            for (SimpleInf item : materialItems) {
                if (!recommendedIds.containsKey(item.id)) {
                    list.add(item);
                }
            }
            materialItems.clear();
        }
        // themeIndex is incremented before use, so theme ids come from getThemeId(1) to
        // getThemeId(3).
        int themeIndex = 0;
        while (themeIndex < 3) {
            SimpleInf item = new SimpleInf();
            themeIndex++;
            int themeId = FxManager.getThemeId(themeIndex);
            item.id = themeId;
            item.musicId = FxManager.getFxIntValueOrDefault(themeId, 7);
            item.drawable = FxManager.getFxIntValueOrDefault(themeId, 1);
            item.text = getResources().getString(FxManager.getFxIntValueOrDefault(themeId, 2).intValue());
            String themePath = FxManager.getFxStringValue(themeId, 6);
            int needDownload = FxManager.getFxIntValueOrDefault(themeId, 5);
            // A built-in theme flagged for download counts as present once config.json exists
            // under its path.
            if (needDownload == 1 && FileUtil.pathExists(themePath + "config.json")) {
                needDownload = 0;
            }
            if (needDownload == 1) {
                Material material = new Material();
                material.setId(item.id);
                material.setMaterial_name(item.text);
                // Built-in themes are queued as type 6, recommended ones as type 5.
                material.setMaterial_type(6);
                material.setMusic_id(item.musicId);
                pendingMaterials.add(material);
                item.setMaterial(material);
            }
            item.downloadProgress = 0;
            item.needDownload = needDownload;
            item.path = themePath;
            list.add(item);
        }
        // All queued materials, recommended and built-in, go to the downloader in one call.
        MaterialDownloader.prepareDownloads(context, pendingMaterials);
        return list;
    }

    // The first press only shows a hint; a second press within two seconds stops the export.
    private void stopExport() {
        if (stopExportPressed) {
            int type = exportType;
            // Type 1 aborts the transcoder. Type 0 aborts the software encoder, or, with hardware
            // encoding, ends the frame loop and also aborts the muxer when muxing in hardware.
            // Other types abort nothing but still mark the export as stopped.
            if (1 == type) {
                VideoMuxer.nativeAbortTranscodingRunningInfo();
            } else if (type == 0) {
                if (!FxConfig.proEdition) {
                    Logger.info("JNIMsg", "VideoEncoder.AbortEncode called");
                    VideoEncoder.AbortEncode();
                } else {
                    Logger.info("JNIMsg", "hw VideoEncoder.AbortEncode called");
                    MyView.encodeFrameIsNotEnded = false;
                    Logger.info("EditorActivity", "Set encodeFrameIsNotEnded----1 = " + MyView.encodeFrameIsNotEnded);
                    if (FxConfig.hwEncodeMux) {
                        VideoMuxer.nativeAbortTranscodingRunningInfo();
                    }
                }
            }
            isExportCancelled = true;
            WindowHelper.reportEvent(context, "OUTPUT_STOP_EXPORTING");
            if (true == FxConfig.renderThreadEnabled) {
                HLRenderThread.stopAll();
                HLRenderThread.release();
            }
            ExportCrashUtil.getInstance().reset();
            // Only export mode 2 resets the output flags and dismisses the export dialog here.
            if (VideoCreator.getExportMode() == 2) {
                MyView.outputMode = false;
                MyView.outputStarted = false;
                FxConfig.exportEnabled = false;
                Logger.info("EditorActivity", "Set MyView.outPutMode----2 = " + MyView.outputMode);
                isExporting = false;
                Dialog dialog = exportDialog;
                if (dialog != null && dialog.isShowing()) {
                    exportDialog.dismiss();
                }
                exportDialog = null;
            }
        } else {
            ToastUtil.showTextWithGravity(getResources().getString(com.dravelor.recorder.editor.R.string.stop_exporting_video_tip), -1, Toast.LENGTH_LONG);
            // The flag stays true for 2000 ms and is then cleared, so the next press shows the
            // hint again.
            new Thread() {
                @Override
                public void run() {
                    EditorActivity.this.stopExportPressed = true;
                    try {
                        Thread.sleep(2000L);
                        EditorActivity.this.stopExportPressed = false;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    private void dismissLoadingDialog() {
        try {
            // Skipped while finishing; dismiss can throw once the dialog's window is gone, so
            // errors are only logged.
            if (!isFinishing()) {
                Dialog dialog = loadingDialog;
                if (dialog != null && dialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void unbindFxSoundService() {
        FxSoundService service = fxSoundService;
        if (service == null) {
            return;
        }
        try {
            service.stopPlay();
            fxSoundService = null;
            unbindService(fxServiceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onPlaybackTick(int state) {
        ClipManager manager = clipManager;
        if (manager != null) {
            manager.setState(state);
        }
        MyView player = playerController;
        if (player != null) {
            player.setPlayMode(state);
        }
        // The state has already reached both the clip manager and the player at this point, even
        // when no clip is current.
        if (currentClip == null) {
            return;
        }
        // On state 4 the preview is shown, and playback starts from 0 only when auto-play is on,
        // the user has not paused, the screen is in the foreground and nothing is already playing.
        if (playerController != null && clipManager != null && state == 4) {
            fxGlViewLayout.setVisibility(View.VISIBLE);
            if (autoPlayEnabled && !userPaused && isForeground && !playerController.isPlaying()) {
                playerController.togglePlay();
                playerController.seekToTime(0.0F);
                updateProgress(0, false);
                updatePlayButton(playerController.isPlaying(), false);
            }
            // This is reset on every state 4, so clearing autoPlayEnabled suppresses only a single
            // automatic start.
            autoPlayEnabled = true;
        }
    }

    /**
     * Requires a non-null playerController; the play button is shown again after stopping.
     */
    private void stopPlayer() {
        playerController.pauseRender();
        playerController.stopVideoClips();
        stopAudioServices();
        bottomBarLayout.setVisibility(View.VISIBLE);
    }

    private void showExportDialog2() {
        Logger.info("showExportDialog", "showExportDialog---44444");
        Tools.loadFfmpegLibrary();
        if (mediaDatabase.isVideosMute) {
            WindowHelper.reportEvent(context, "EXPORT_VIDEO_REMOVE_ORIGINAL_VOICE");
        } else {
            WindowHelper.reportEvent(context, "EXPORT_VIDEO_REMAIN_ORIGINAL_VOICE");
        }
        ShareActivity activity = ShareActivity.instance;
        if (activity != null && !activity.finished) {
            activity.finish();
        }
        // The export mode is set to 4 before the size check, so it stays 4 even when the export is
        // refused.
        VideoCreator.setExportMode(4);
        ArrayList<MediaClip> clipArray = mediaDatabase.getClipArray();
        int size = clipArray.size();
        int tooBig = 0;
        int i = 0;
        while (i < size) {
            MediaClip clip = clipArray.get(i);
            // Only video clips are checked. A clip whose real pixel count exceeds
            // maxWidth*maxHeight refuses the export: with limits of 1920x1080 (2073600), a
            // 3840x2160 clip (8294400) is refused. Because the product is compared, rotation does
            // not matter.
            if (clip.mediaType != VideoEditData.VIDEO_TYPE
                    || clip.getHeightReal() * clip.getWidthReal() <= FxConfig.maxHeight * FxConfig.maxWidth) {
                i++;
                continue;
            }
            HashMap map = new HashMap<>();
            map.put("videowh", clip.getWidthReal() + "*" + clip.getHeightReal());
            map.put("rotation", "" + clip.getVideoRotation());
            map.put("maxwh", FxConfig.maxWidth + "*" + FxConfig.maxHeight);
            map.put("appver", DeviceUtil.getAppVersionName(context));
            map.put("os:", DeviceUtil.getOsVersion());
            map.put("cpuname", DeviceUtil.getCpuName());
            map.put("model", DeviceUtil.getModel());
            map.put("androidid", DeviceUtil.getAndroidId(context));
            // Only the first oversized clip is reported, then the loop stops.
            WindowHelper.reportEventWithParams(context, "TOO_BIG_VIDEO_EXPORT", map);
            tooBig = 1;
            break;
        }
        if (tooBig != 0) {
            ToastUtil.showTextWithGravity(getResources().getString(com.dravelor.recorder.editor.R.string.too_big_video), -1, Toast.LENGTH_LONG);
            return;
        }
        MyView.setOutputQuality(exportVideoQuality);
        Logger.info("EditorActivity", "showExportDialog---33333");
        // Message 20 hands the export to the handler; nothing happens if the handler is null.
        Message message = new Message();
        message.what = 20;
        Handler handler = this.playHandler;
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    private synchronized void unbindVoiceService() {
        VoiceClipService service = voiceClipService;
        if (service == null) {
            return;
        }
        try {
            service.stopPlay();
            voiceClipService = null;
            unbindService(voiceServiceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always returns false after finishing.
     */
    private boolean finishOnBack() {
        finish();
        return false;
    }

    public static Bitmap foreTransBitmap;
    private EditorCallback editorCallback;

    private RelativeLayout.LayoutParams timelineLayoutParams;
    private boolean isPrev = false;
    private int backgroundMode = 0;
    private TextView durationValueText;

    /**
     * Decodes the transparency bitmap lazily, and only while FxConfig.cacheOnDisk is set.
     * Otherwise this returns whatever the static field already holds, which may be null.
     */
    public static Bitmap getTransparencyBitmap() {
        if (FxConfig.cacheOnDisk && foreTransBitmap == null) {
            foreTransBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.video_transparency);
        }
        return foreTransBitmap;
    }

    /**
     * Selects the current clip's filter in the filter list.
     */
    private void refreshFilterSelection(int index) {
        // Falls back to the database's current clip and does nothing when there is none.
        if (currentClip == null) {
            currentClip = mediaDatabase.getCurrentClip();
            if (currentClip == null)
                return;
        }
        // The selection is only synced while the filter list is on screen.
        if (fxHorizontalList != null && fxHorizontalList.getVisibility() == View.VISIBLE) {
            System.out.println("filterId===>" + currentClip.fxFilterEntity.filterId + "---" + currentClip.fxFilterEntity.index);
            musicAdapter.selectByPosition(currentClip.fxFilterEntity.index);
        }
    }

    /**
     * Sum of the durations of all clips before the given index.
     */
    private int getClipStartTime(int clipIndex) {
        // Expects clipIndex to be no larger than the clip count, since every earlier clip is read.
        // Index 0 returns 0 without a lookup.
        if (clipIndex == 0) {
            return 0;
        }
        int total = 0;
        for (int i = 0; i < clipIndex; i++) {
            total += mediaDatabase.getClip(i).duration;
        }
        return total;
    }

    /**
     * Gives every non-append image clip the same duration in ms. When resetTransition is set, one
     * FxTransEntityNew instance is shared by all of those clips and becomes the database's current
     * transition.
     */
    private void applyBatchDuration(int duration, int videoEndTime, int batchType, boolean resetTransition) {
        if (clipManager == null || playerController == null) {
            return;
        }
        // The timeline reports seconds, so this converts to ms. For example, 12.5 s becomes 12500.
        int totalDuration = (int) (clipManager.getRenderData().getTotalDuration() * 1000.0F);
        if (totalDuration == 0) {
            mediaDatabase.getTotalDuration();
        }
        ArrayList<MediaClip> clipArray = mediaDatabase.getClipArray();
        if (clipArray != null) {
            FxTransEntityNew transEntity = null;
            if (resetTransition) {
                transEntity = new FxTransEntityNew();
                int transId = FxManager.getTransId(0);
                transEntity.index = 0;
                transEntity.transId = transId;
                mediaDatabase.setTR_CURRENT_VALUES(transId);
            }
            for (MediaClip clip : clipArray) {
                if (!clip.isAppendClip && clip.mediaType == VideoEditData.IMAGE_TYPE) {
                    clip.duration = duration;
                    // durationTmp is cleared so that the new duration is the one in effect.
                    clip.durationTmp = 0;
                    mediaDatabase.isUpDurtion = true;
                    if (resetTransition) {
                        clip.fxTransEntityNew = transEntity;
                    }
                }
            }
        }
        // A single theme music track that reached the old end follows the new end time
        if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0
                && mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() == 1
                && !mediaDatabase.getSoundList().get(0).isCamera
                && mediaDatabase.getSoundList().get(0).isTheme) {
            int soundEndTime = mediaDatabase.getSoundList().get(0).gVideoEndTime;
            // A 150 ms tolerance, so a theme track ending just short of the old end still counts
            // as reaching it. For example, with an old total of 12000 and a track ending at 11900,
            // the threshold is 11850, so the track end moves to videoEndTime.
            totalDuration -= 150;
            if (soundEndTime >= totalDuration) {
                mediaDatabase.getSoundList().get(0).gVideoEndTime = videoEndTime;
            }
        }
        // After the durations change, playback restarts from time 0 at the first clip's trim
        // start. Message 8 is posted only if the handler exists.
        autoPlayEnabled = false;
        playerController.seekToTime(0.0F);
        MediaClip firstClip = mediaDatabase.getClip(0);
        if (firstClip != null) {
            playerController.seekVideo(firstClip.getTrimStartTime());
        }
        Logger.debug("FX_STATE_PLAY_RESET_MEDIABASE", "updateBathDuration");
        Message message = new Message();
        message.what = 8;
        Handler handler = this.playHandler;
        if (handler != null) {
            handler.sendMessage(message);
        }
        setupBatchDurationControls();
    }

    private void refreshWatermarkState() {
        // The button is hidden on every call while the condition holds. The preference is only
        // written the first time.
        if (UserInfoPrefs.isAdInstallValid(context))
        {
            shortcutButton.setVisibility(View.GONE);
            if(!UserInfoPrefs.getMarkRemove(context))
            {
                UserInfoPrefs.setMarkRemove(context,true);
            }
        }
    }

    private void openClipEditor() {
        if(playerController==null||clipManager==null){
            return;
        }
        // Both flags are set before the clip editor starts. Its result comes back under request
        // code 10.
        isExportStarted = true;
        autoPlayEnabled = false;


        Intent intent = new Intent(context, EditorClipActivity.class);

        Bundle ImgData = new Bundle();
        ImgData.putSerializable("serializableImgData", mediaDatabase);
        float editorRenderTime = playerController.getRenderTime();
        intent.putExtra("editorRenderTime", editorRenderTime);
        // The clip index is derived from the current render time, so the clip editor opens on the
        // clip under the playhead.
        intent.putExtra("editorClipIndex", clipManager.getClipIndexByTime(editorRenderTime));
        intent.putExtra("glWidthEditor", glViewWidth);
        intent.putExtra("glHeightEditor", glViewHeight);

        intent.putExtra("load_type", mediaType);
        intent.putExtra("startType", "tab_duration");
        intent.putExtras(ImgData);
        startActivityForResult(intent, 10);

    }

    private void loadToolbarViews(String toolbarType) {
        previewImage = (ImageView) this
                .findViewById(R.id.editor_nav_indicator_cloud_eye);
        int screenW = getResources().getDisplayMetrics().widthPixels;
        // The indicator is a quarter of the screen wide, one slot per toolbox button. For example,
        // 1080 px gives 270 px.
        int w = screenW / 4;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) previewImage
                .getLayoutParams();
        params.width = w;
        previewImage.setLayoutParams(params);
        initSettingsViews();

        effectList = (HorizontalListView) this
                .findViewById(R.id.ln_editor_theme_cloud_eye);
        bottomPanelLayout = (RelativeLayout) this
                .findViewById(R.id.ln_editor_music_new_cloud_eye);
        effectHorizontalList = (HorizontalListView) this
                .findViewById(R.id.ln_editor_fx_cloud_eye);
        backgroundListView = (HorizontalListView) this
                .findViewById(R.id.ln_editor_music_cloud_eye);
        gifHorizontalList = (HorizontalListView) this
                .findViewById(R.id.ln_editor_advance_cloud_eye);
        textRadioButton = (RadioButton) this
                .findViewById(R.id.toolbox_theme_cloud_eye);
        transRadioButton = (RadioButton) this
                .findViewById(R.id.toolbox_preset_music_cloud_eye);
        musicRadioButton = (RadioButton) this
                .findViewById(R.id.toolbox_edit_cloud_eye);
        voiceRadioButton = (RadioButton) this
                .findViewById(R.id.toolbox_setting_cloud_eye);
        toolbarContainer = (RelativeLayout) findViewById(R.id.rl_marker_editor_cloud_eye);
        toolbarContainer.setVisibility(View.VISIBLE);
        if (UserInfoPrefs.getFirstIntoEditorPage(context)) {
            UserInfoPrefs.setFirstIntoEditorPage(context, Boolean.FALSE);
        }
        initMusicControls();

        modeGroup = (RadioGroup) this.findViewById(R.id.toolbox_group_cloud_eye);
        musicRadioButton
                .setTextColor(getResources().getColor(R.color.theme_color));
        transRadioButton.setTextColor(getResources().getColor(
                R.color.toolbox_edit_text_color));
        textRadioButton.setTextColor(getResources().getColor(
                R.color.toolbox_edit_text_color));
        voiceRadioButton.setTextColor(getResources().getColor(
                R.color.toolbox_edit_text_color));
        musicRadioButton.setChecked(true);
        transRadioButton.setChecked(false);
        textRadioButton.setChecked(false);
        voiceRadioButton.setChecked(false);
        // Panel 3 matches the initially checked musicRadioButton, the same panel its case below
        // opens.
        showToolboxPanel(3, true);
        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup arg0, int arg1) {
                dirty = false;

                // Index of the checked button inside the radio group
                int selectBar = 0;
                switch (arg1) {
                    case R.id.toolbox_theme_cloud_eye:
                        selectBar = 2;
                        textRadioButton
                                .setTextColor(getResources().getColor(R.color.theme_color));
                        transRadioButton.setTextColor(getResources().getColor(
                                R.color.toolbox_edit_text_color));
                        voiceRadioButton.setTextColor(getResources().getColor(
                                R.color.toolbox_edit_text_color));
                        musicRadioButton.setTextColor(getResources().getColor(
                                R.color.toolbox_edit_text_color));
                        showToolboxPanel(0, true);
                        WindowHelper.reportEvent(context, "CLICK_EDITOR_SCREEN_THEME");
                        break;
                    case R.id.toolbox_preset_music_cloud_eye:
                        selectBar = 1;
                        textRadioButton.setTextColor(getResources().getColor(
                                R.color.toolbox_edit_text_color));
                        transRadioButton.setTextColor(getResources().getColor(
                                R.color.theme_color));
                        voiceRadioButton.setTextColor(getResources().getColor(
                                R.color.toolbox_edit_text_color));
                        musicRadioButton.setTextColor(getResources().getColor(
                                R.color.toolbox_edit_text_color));
                        showToolboxPanel(2, true);
                        break;
                    case R.id.toolbox_setting_cloud_eye:
                        selectBar = 3;
                        textRadioButton.setTextColor(getResources().getColor(
                                R.color.toolbox_edit_text_color));
                        transRadioButton.setTextColor(getResources().getColor(
                                R.color.toolbox_edit_text_color));
                        musicRadioButton.setTextColor(getResources().getColor(
                                R.color.toolbox_edit_text_color));
                        voiceRadioButton.setTextColor(getResources().getColor(
                                R.color.theme_color));
                        showToolboxPanel(8, true);
                        break;
                    case R.id.toolbox_edit_cloud_eye:
                        selectBar = 0;
                        textRadioButton.setTextColor(getResources().getColor(
                                R.color.toolbox_edit_text_color));
                        transRadioButton.setTextColor(getResources().getColor(
                                R.color.toolbox_edit_text_color));
                        musicRadioButton
                                .setTextColor(getResources().getColor(R.color.theme_color));
                        voiceRadioButton.setTextColor(getResources().getColor(
                                R.color.toolbox_edit_text_color));
                        showToolboxPanel(3, true);
                        WindowHelper.reportEvent(context, "CLICK_EDITOR_SCREEN_ADVACNE");
                        break;
                }
                isExportPending = false;

                lastMusicIndex = selectBar;
                // The indicator slides from its previous left edge, kept in backgroundMode, to the
                // checked child's left edge. setFillAfter keeps it there, and the new edge becomes
                // the start of the next slide.
                if (selectBar != -1) {
                    // Slide the indicator under the checked button
                    TranslateAnimation slideAnimation = new TranslateAnimation(
                            backgroundMode,
                            modeGroup.getChildAt(selectBar).getLeft(), 0.0F, 0.0F);

                    slideAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                    int typeInteger = getResources().getInteger(
                            R.integer.slider_anim_duration);
                    long duration = (long) typeInteger;
                    slideAnimation.setDuration(duration);
                    slideAnimation.setFillAfter(true);
                    previewImage.startAnimation(slideAnimation);
                    backgroundMode = modeGroup.getChildAt(selectBar).getLeft();
                }
            }
        });

        effectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view,
                                    final int position, final long id) {
                handleThemeClick(parent, view, position, id);
            }
        });

        effectHorizontalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (playerController == null) {
                    return;
                }
                // Filter clicks are ignored while fullscreenTipShown is set.
                if (fullscreenTipShown) {
                    return;
                }
                musicAdapter.selectByPosition(position);
                WindowHelper.reportEvent(EditorActivity.this, FxManager.getFxResourceString(FxManager.mapFxTypeToId(position),
                        3));
                applyFilterMode(position, FxManager.FxSetMode.SET_ALL_SELECT_VALUES, false, true);
            }
        });

        backgroundListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                handleMusicClick(parent, view, position, id);
            }
        });

        gifHorizontalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                handleToolboxItemClick(parent, view, position, id);
            }
        });
    }

    /**
     * Expects at least one clip, because the first and last clips are read without a size check.
     */
    private void setupBatchDurationControls() {
        if (playerController==null||clipManager==null||mediaDatabase==null)
            return;
        batchType = mediaDatabase.durationBatchType;
        extraOffset = mediaDatabase.getTotalTransDuration();
        int clipTotal = mediaDatabase.getClipArray().size();
        ArrayList<MediaClip> clips = mediaDatabase.getClipArray();
        int transitionDuration = 0;
        int offset = 0;
        MediaClip firstClip = clips.get(0);
        // Leading and trailing append clips are left out of the batch. Their durations go into the
        // fixed time, and offset skips the leading one.
        if (firstClip.isAppendClip) {
            transitionDuration = firstClip.duration;
            offset = 1;
            clipTotal--;
        }
        MediaClip lastClip = mediaDatabase.getClipArray().get(
                mediaDatabase.getClipArray().size() - 1);
        if (lastClip.isAppendClip) {
            transitionDuration += lastClip.duration;
            clipTotal--;
        }

        int videoClipCount = 0;

        // Clips of media type 0 keep their own (trimmed) duration
        int totalDuration = 0;
        // For example, with 5 clips where the first and last are append clips, offset is 1,
        // clipTotal is 3, and i runs over 1 to 3.
        for (int i = offset; i < clipTotal + offset; i++) {
            MediaClip clip = mediaDatabase.getClipArray().get(i);
            int duration = 0;
            if (clip.mediaType == 0) {
                duration = clip.getTrimEndTime() - clip.getTrimStartTime();
                // The trimmed length is used only when it is positive and shorter than the clip.
                // Otherwise the full duration is used.
                if (duration <= 0 || duration >= clip.duration) {
                    duration = clip.duration;
                }
                totalDuration += duration;
                videoClipCount++;
            }
        }
        // clipCount is the number of clips the batch duration applies to. It is the divisor for
        // the per-clip duration here and in the 15-second branch.
        clipCount = clipTotal - videoClipCount;
        // fixedDuration holds the time the batch does not change: append clips plus trimmed type-0
        // clips.
        fixedDuration = transitionDuration + totalDuration;
        // What remains after transitions and fixed time is spread evenly over the clipCount clips.
        // For example, 20000 - 1000 - 4000 over 7 clips gives round(2000.0) = 2000.
        totalDuration = mediaDatabase.getTotalDuration() - extraOffset
                - fixedDuration;
        clipManager.getRenderData().getTotalDuration();

        batchClipDuration = Math.round((float) totalDuration
                / (float) clipCount);

        // Sizes are scaled from a 1080 px wide layout, multiplying before dividing to keep
        // precision. For example, on a 720 px screen barWidth is 119*720/1080 = 79.
        int barWidth =  screenWidth
                * 119 / 1080;
        int barHeight = screenWidth * 76 / 1080;
        int topMargin = screenWidth * 30 / 1080;
        int leftMargin = screenWidth * 96 / 1080;
        float barLength =  screenWidth * 786 / 1080;

        timelineLayoutParams = new RelativeLayout.LayoutParams(barWidth,
                barHeight);
        timelineLayoutParams.topMargin = topMargin;
        bottomBar = (LinearLayout) findViewById(R.id.move_layout);

        durationText = (TextView) findViewById(R.id.select_duration_textview);

        // Set initial duration
        durationText.setText(MathUtil.formatOneDecimal((float) batchClipDuration
                / 1000) + "s");

        // Width of one of the 100 seek steps
        startTime = barLength / 100.0F;

        // Calculate thumb position based on current clip duration
        int thumbPosition = (int) (((float) batchClipDuration / 1000) * 10);
        if (thumbPosition >= 100) {
            thumbPosition = 100;
        }

        // For example, at 1080 px and step 35 the label sits at (int)(35 * 7.86) + 96 = 371 px.
        timelineLayoutParams.leftMargin = (int) (thumbPosition * startTime)
                + leftMargin;
        bottomBar.setLayoutParams(timelineLayoutParams);

        durationSeekBar = (SeekBar) findViewById(R.id.seekbar_duration_bottom);

        durationSeekBar.setMax(100);
        durationSeekBar.setProgress(thumbPosition);
        durationSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                        // This flag becomes true only in the 15-second branch, where it is passed
                        // as resetTransition.
                        boolean sfxMuteFlag = false;
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("\u65f6\u957f",MathUtil.formatOneDecimal((float) batchClipDuration / (float) 1000) + "s");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Stats.onEvent("\u786e\u8ba4\u65f6\u957f",jsonObject);
                        // batchType 0 applies the per-clip value chosen on the seek bar. Any other
                        // type fits the whole video into 15000 ms.
                        if (batchType == 0) {
                            // batchProgress 101 marks the top step. It is applied as 100 steps,
                            // i.e. 10000 ms per clip, and this path also shows the duration
                            // dialog.
                            if (batchProgress >= 101) {
                                batchProgress = 100;
                                // For example, 100 * 1000 / 10 = 10000 ms.
                                int clipDuration = batchProgress * 1000 / 10;
                                int usedTime = clipCount * clipDuration
                                        + extraOffset + fixedDuration;

                                applyBatchDuration(batchClipDuration, usedTime,
                                        batchType, false);
                                mediaDatabase.durationBatchType = batchType;
                                showDurationDialog();
                                return;
                            }

                            // The total shown and applied is clips times per-clip duration, plus
                            // transitions and fixed time. For example, 3 * 2000 + 500 + 4000 =
                            // 10500.
                            int usedTime = clipCount * batchClipDuration
                                    + extraOffset + fixedDuration;
                            WindowHelper.reportEvent(context,"EDITOR_ACTIVITY_CLICK_TIME_BATCH_DEFINED");
                            applyBatchDuration(batchClipDuration, usedTime,
                                    batchType, sfxMuteFlag);
                        } else {
                            // Fit the whole video into 15 seconds
                            int usedTime = 15000;
                            // For example, with extraOffset 0, fixedDuration 3000 and clipCount 4,
                            // (15000 - 3000) / 4 = 3000 ms per clip.
                            int totalDuration = usedTime - extraOffset
                                    - fixedDuration;
                            batchClipDuration = totalDuration / clipCount;
                            // When transitions leave less than 1 s per clip, the fixed time is
                            // ignored and transitions are reset. For example, with extraOffset
                            // 2000, fixedDuration 9000 and 5 clips, (15000 - 2000 - 9000) / 5 = 800,
                            // so 15000 / 5 = 3000 is used instead.
                            if (extraOffset > 0 && batchClipDuration < 1000) {
                                batchClipDuration = usedTime / clipCount;
                                sfxMuteFlag = true;
                            }
                            WindowHelper.reportEvent(context,"EDITOR_ACTIVITY_CLICK_TIME_BATCH_INSTAGRAM");

                            applyBatchDuration(batchClipDuration, usedTime,
                                    batchType, sfxMuteFlag);
                        }

                        mediaDatabase.durationBatchType = batchType;
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                        // Any change of the duration resets the progress seek bar to 0.
                        progressSeekBar.setProgress(0.0F);
                        if (progress <= 99) {
                            // Progress p maps to (p + 1) * 100 ms, so the range is 100 ms at step
                            // 0 to 10000 ms at step 99.
                            batchProgress = (progress + 1);
                            batchClipDuration = (batchProgress * 1000) / 10;
                            int usedTime = clipCount * batchClipDuration
                                    + extraOffset + fixedDuration;
                            barRightText
                                    .setText(SystemUtility.getTimeMinSecFormt(usedTime));
                            // The label position uses the raw progress, not batchProgress. The top
                            // step (progress 100) leaves the label where it was.
                            timelineLayoutParams.leftMargin = (int) ((progress)
                                    * startTime)
                                    + leftMargin;

                            bottomBar.setLayoutParams(timelineLayoutParams);
                        } else {
                            // Progress 100 is stored as 101, so onStopTrackingTouch can tell the
                            // top step apart. The duration is still (101 - 1) * 100 = 10000 ms.
                            batchProgress = 101;
                            batchClipDuration = (batchProgress - 1) * 1000 / 10;
                            int usedTime = clipCount * batchClipDuration
                                    + extraOffset + fixedDuration;
                            barRightText
                                    .setText(SystemUtility.getTimeMinSecFormt(usedTime));
                        }
                        durationText.setText(MathUtil
                                .formatOneDecimal((float) batchClipDuration / (float) 1000)
                                + "s");
                    }
                });
    }

	private float durationScale = 0.0f;
	private int currentClipIndexCache = -1;
	/** 音乐的音量 **/
	private int musicVolume = 0;

	private LinearLayout contentLayout;
	private TextView clipCountText;

	private void showBatchDurationDialog() {
		if (playerController == null || clipManager == null
				|| mediaDatabase == null) {
			return;
		}

		batchType = mediaDatabase.durationBatchType;
		extraOffset = mediaDatabase.getTotalTransDuration();
		int i = mediaDatabase.getClipArray().size();
		if (i == 0) {
			return;
		}

		// 首尾的追加片段不参与批量时长设置
		int firstDuration = 0;
		int startIndex = 0;

		ArrayList<MediaClip> al = mediaDatabase.getClipArray();
		MediaClip firstClip = al.get(0);
		if (firstClip.isAppendClip) {
			firstDuration = firstClip.duration;
			i--;
			startIndex = 1;
		}
		MediaClip lastClip = mediaDatabase.getClipArray()
				.get(mediaDatabase.getClipArray().size() - 1);
		int lastDuration = 0;
		if (lastClip.isAppendClip) {
			lastDuration = lastClip.duration;
			i--;
		}
		int j = 0;
		int n = 0;

		// Walks only the clips between the leading and trailing append clips. Clips with mediaType
		// 0 keep their length and are counted in n; all others are the ones the batch duration
		// applies to.
		for (int k = startIndex; k < i + startIndex; k++) {
			MediaClip clip = mediaDatabase.getClipArray()
					.get(k);
			if (clip.mediaType == 0) {
				// A trim counts only when it is positive and shorter than the clip; otherwise the
				// full clip duration is used.
				if ((clip.getTrimEndTime()
						- clip.getTrimStartTime() > 0)
						&& (clip.getTrimEndTime()
								- clip.getTrimStartTime() < clip.duration)) {
					j += clip.getTrimEndTime()
							- clip.getTrimStartTime();
				} else {
					j += clip.duration;
				}
				n++;
			}
		}
		// Number of clips whose duration the dialog sets.
		this.clipCount = (i - n);
		// Fixed time in ms that the batch setting does not change: both append clips plus all
		// mediaType 0 clips.
		this.fixedDuration = (firstDuration + lastDuration + j);
		int duration = mediaDatabase.getTotalDuration();
		clipManager.getClipSet().refresh();
		// Per-clip duration in ms for the clips that remain adjustable: total minus transitions
		// minus fixed time, shared over clipCount. Example: total 20000, transitions 2000, fixed
		// 6000, 4 clips gives (20000-2000-6000)/4 = 3000, shown as "3.0s".
		batchClipDuration = Math.round((float) (duration - this.extraOffset - this.fixedDuration)
				/ this.clipCount);
		final Dialog dialog = DialogUtils.showDurationSettingDialog(
				EditorActivity.this, null);
		durationText = (TextView) dialog
				.findViewById(R.id.select_duration_textview);
		durationText.setText(MathUtil.formatOneDecimal(batchClipDuration / 1000f)
				+ "s");

		// Seekbar position is tenths of a second, capped at 100 (10 s). Example: 3000 ms gives 30.
		int k = (int) ((batchClipDuration / 1000f) * 10.0f);
			k = (k >= 100 ? 100 : k);
		durationSeekBar = (SeekBar) dialog
				.findViewById(R.id.seekbar_duration_bottom);
		durationSeekBar.setMax(100);
		durationSeekBar.setProgress(k);

		// The listener is attached after setProgress, so the initial position does not run
		// onProgressChanged.
		durationSeekBar
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					/**
					 * 进度改变
					 */
					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Any change to the duration resets the main progress seekbar to the
						// start.
						EditorActivity.this.progressSeekBar.setProgress(0);

						// Positions 0..99 map to 1..100 tenths, i.e. 100..10000 ms. Example:
						// position 29 gives 3000 ms. Position 100 sets batchProgress to the marker
						// 101 with 10000 ms.
						if (progress <= 99) {
							batchProgress = (1 + progress);
							batchClipDuration = (1000 * batchProgress / 10);
							durationText.setText(MathUtil.formatOneDecimal(batchClipDuration / 1000f) + "s");
						} else {
							batchProgress = 101;
							batchClipDuration = 10000;
							durationText.setText(MathUtil.formatOneDecimal(batchClipDuration / 1000f) + "s");
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						instagramMode = false;
						batchTotalDuration = 0;

						if (batchType == 0) {
							// The marker 101 means the slider is at its end. The total is then
							// computed with 10000 ms per clip before showDurationDialog opens.
							if (batchProgress >= 101) {
								batchProgress = 100;
								int m = (1000 * batchProgress / 10);
								batchTotalDuration = m * clipCount + extraOffset
										+ fixedDuration;
								showDurationDialog();
							} else {
								// New total in ms. Example: 4 * 3000 + 2000 + 6000 = 20000.
								batchTotalDuration = clipCount * batchClipDuration
										+ extraOffset + fixedDuration;
								WindowHelper.reportEvent(context,
										"EDITOR_ACTIVITY_CLICK_TIME_BATCH_DEFINED");

							}
						} else {
							// For any batchType other than 0 the total is fixed at 15000 ms, and
							// the per-clip value is what remains after transitions and fixed time.
							batchTotalDuration = 15000;
							batchClipDuration = ((batchTotalDuration - extraOffset - fixedDuration) / clipCount);
							// With transitions present and under 1000 ms per clip, the whole 15000
							// is split evenly and instagramMode is set. Example: 8 clips,
							// transitions 2000, fixed 6000: 7000/8 = 875, so 15000/8 = 1875 is
							// used.
							if ((extraOffset > 0)
									&& (batchClipDuration < 1000)) {
								batchClipDuration = (batchTotalDuration / clipCount);
								instagramMode = true;
							}
							WindowHelper.reportEvent(context,
									"EDITOR_ACTIVITY_CLICK_TIME_BATCH_INSTAGRAM");
						}
					}
				});

		confirmButton = (Button) dialog.findViewById(R.id.bt_dialog_ok);
		confirmButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				JSONObject json = new JSONObject();
				try {
					json.put("时长", MathUtil.formatOneDecimal(batchClipDuration / 1000f) + "s");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Stats.onEvent("确认时长", json);
				// Applies the values last computed by onStopTrackingTouch, then stores the batch
				// type on the project so the next dialog opens with it.
				applyBatchDuration(batchClipDuration, batchTotalDuration, batchType,
						instagramMode);

				mediaDatabase.durationBatchType = batchType;
				barRightText.setText(SystemUtility.getTimeMinSecNoMilliFormt(batchTotalDuration));
			}
		});
		dialog.show();

	}

	private void showMusicFadeDialog() {
		final Dialog dialog = DialogUtils.showMusicSettingDialog(context);
		SwitchCompat soundSettingView = (SwitchCompat) dialog
				.findViewById(R.id.sb_setting_music_fade);
		// isUpdating holds the switch state while the dialog is open. It is written to prefs only
		// on confirm, so closing the dialog any other way keeps the stored flag.
		isUpdating = UserInfoPrefs.getEdtiorMusicFadeFlag(context);
		soundSettingView.setChecked(isUpdating);
		soundSettingView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				isUpdating = isChecked;
				if (isChecked) {
					WindowHelper.reportEventWithValue(context,
							"MUSIC_FADE_ON", "音乐淡入淡出开启");
				} else {
					WindowHelper.reportEventWithValue(context,
							"MUSIC_FADE_OFF", "音乐淡入淡出关闭");
				}
			}
		});

		/** 绑定事件 **/
		Button sureBtn = (Button) dialog
				.findViewById(R.id.bt_dialog_ok);
		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserInfoPrefs.setEdtiorMusicFadeFlag(context, isUpdating);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	private void initVolumeControls() {
		musicVolumeLayout = (LinearLayout) this
				.findViewById(R.id.conf_ln_seek_volume);
		clipCountText = (TextView) this.findViewById(R.id.conf_volume_video);
		durationLabelText = (TextView) this.findViewById(R.id.conf_volume_music);
		volumeSeekBar = (SeekBar) this.findViewById(R.id.conf_volume_seek);

		/** 设置视频音量seek控制音频音量 **/
		volumeSeekBar
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						JSONObject json = new JSONObject();
						try {
							json.put("百分百", musicVolume + "%");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Stats.onEvent("调节音乐下的音量百分比", json);
						WindowHelper
								.reportEvent(EditorActivity.this,
										"EDITOR_SCREEN_VOLUME_SEEKBAR_SET");
						// The project is saved once per drag, when the touch ends, not on every
						// step.
						saveProjectAsync();
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// The seekbar is video volume. Music volume is its complement, e.g. video
						// 30 gives music 70.
						int progress_music = 100 - progress;
						musicVolume = progress_music;
						// The seekbar never rests at 100. It is moved back to 99, and that nested
						// call does the updates, so video stays at most 99% and music at least 1%.
						if (progress == 100) {
							volumeSeekBar.setProgress((progress - 1));
							return;
						}

						clipCountText.setText(progress + "%");
						durationLabelText.setText(progress_music + "%");
						// With FxConfig.showGrid on, only the first sound spanning the current
						// render time (in ms) gets the new video volume. Otherwise every sound and
						// voice does.
						if (FxConfig.showGrid) {
							ArrayList<SoundEntity> sounds = mediaDatabase.getSoundList();
							if (sounds != null && playerController != null) {
								int len = sounds.size();
								for (int i = 0; i < len; ++i) {
									SoundEntity sound = sounds.get(i);
									int currentPosition = (int) (playerController.getRenderTime() * 1000);
									if (sound != null
											&& sound.gVideoStartTime <= currentPosition
											&& sound.gVideoEndTime >= currentPosition) {
										sound.musicset_video = progress;
										break;
									}
								}
							}
						} else {
							ArrayList<SoundEntity> sounds = mediaDatabase.getSoundList();
							if (sounds != null) {
								int len = sounds.size();
								for (int i = 0; i < len; ++i) {
									SoundEntity sound = sounds.get(i);
									if (sound != null) {
										sound.musicset_video = progress;
									}
								}
							}
							ArrayList<SoundEntity> voices = mediaDatabase.getVoiceList();
							if (voices != null) {
								int len = voices.size();
								for (int i = 0; i < len; ++i) {
									SoundEntity voice = voices.get(i);
									if (voice != null) {
										voice.musicset_video = progress;
									}
								}
							}
						}
						if(audioClipService != null) {
							// Music volume as a 0..1 fraction for both channels, e.g. 70% gives
							// 0.7f.
							audioClipService.setVolume(progress_music / 100.0f, progress_music / 100.0f);
						}
						
						// The mute tip appears only when the user drags video volume to 0, not
						// when it is set in code.
						if (fromUser && progress == 0) {
							WindowHelper.reportEvent(
									EditorActivity.this,
									"EDITOR_SCREEN_VOLUME_SEEKBAR_SET_TO_ZERO");
							ToastUtil.showResText(
									R.string.video_mute_tip);
						}
						// Message 44 goes out on every change so playback picks up the new
						// volumes.
						Message message = new Message();
						message.what = 44;
						if (playHandler != null) {
							playHandler.sendMessage(message);
						}
					}
				});

	}

	private LinearLayout replaceMusicLayout;
	private void initMusicControls() {
		/** 初始化变量 **/
		previewFrame = (FrameLayout) this
				.findViewById(R.id.editor_dynamic_toolbox_cloud_eye);

		addMusicLayout = (LinearLayout) this
				.findViewById(R.id.ln_click_add_music_cloud_eye);
		replaceMusicLayout = (LinearLayout) this
				.findViewById(R.id.ln_click_replace_music_cloud_eye);
		deleteMusicLayout = (RelativeLayout) this
				.findViewById(R.id.rl_delete_music_cloud_eye);
		musicNameText = (TextView) this
				.findViewById(R.id.tv_music_name_cloud_eye);
		titleText = (TextView) this
				.findViewById(R.id.tv_music_duration_cloud_eye);
		/** 点击添加、替换、删除事件 **/
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {

				case R.id.ln_click_add_music_cloud_eye:
					WindowHelper.reportEvent(context,
							"DUMMY_MUSIC_CLICK");

					openMusicPicker();

					
					break;
					
				case R.id.ln_click_replace_music_cloud_eye:
					WindowHelper.reportEvent(context,
							"DUMMY_MUSIC_CLICK");

					openMusicPicker();

					break;
				case R.id.rl_delete_music_cloud_eye:
					JSONObject json = new JSONObject();
					Stats.onEvent("点击删除已添加配乐", json);
					if (clipManager == null || playerController == null) {
						return;
					}
					// Playback is paused before the sound is removed, while music is still
					// attached.
					if (playerController.isPlaying()) {
						// 开启配乐之后,
						// 如果正在播放,先暂停,再删除配乐
						togglePlayback(playerController.isPlaying(), true);
					}
					if (mediaDatabase.getSoundList() != null) {
						// Removes the first sound. The database's camera clip audio is then
						// updated and the player reloaded so the removal takes effect.
						mediaDatabase.getSoundList().remove(0);
						mediaDatabase.upCameraClipAudio();
						clipManager.load(mediaDatabase);
					}

					// Puts the panel back in its no-music state and hides the volume bar, which
					// has no music to balance.
					addMusicLayout.setVisibility(View.VISIBLE);
					replaceMusicLayout.setVisibility(View.GONE);
					titleText.setVisibility(View.GONE);
					deleteMusicLayout.setVisibility(View.GONE);
					if (musicVolumeLayout.getVisibility() == View.VISIBLE) {
						musicVolumeLayout.setVisibility(View.GONE);
					}
					saveProjectAsync();
					break;

				}
			}
		};

		addMusicLayout.setOnClickListener(onClickListener);
		replaceMusicLayout.setOnClickListener(onClickListener);
		deleteMusicLayout.setOnClickListener(onClickListener);

	}

	private void showSelectClipsPopup() {
		LinearLayout view = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.popup_select_clips_editor, null);
		RelativeLayout paintClipsLayout = (RelativeLayout) view.findViewById(R.id.rl_paint_clips_editor);
		RelativeLayout selectClipsLayout = (RelativeLayout) view.findViewById(R.id.rl_select_clips_editor);
		int width = getResources()
				.getDimensionPixelSize(R.dimen.select_clips_popup_width);
		int	height = getResources()
				.getDimensionPixelSize(R.dimen.select_clips_popup_height);
		// Focusable, with outside touch and a transparent background, so a tap outside closes the
		// popup.
		moreMenuPopup = new PopupWindow(view, width, height, true);
		moreMenuPopup.setAnimationStyle(R.style.select_clips_menu_animation);
		moreMenuPopup.setFocusable(true);
		moreMenuPopup.setTouchable(true);
		moreMenuPopup.setOutsideTouchable(true);
		moreMenuPopup.setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));
		OnClickListener onClickListener = 
				new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					switch(v.getId()) {
					    case R.id.rl_paint_clips_editor:
					    	WindowHelper.reportEvent(context, "CLICK_EDITOR_ADD_NEW_BLANK_CLIPS");
					    	Intent intentEditor = new Intent();
					    	intentEditor.setClass(context, PaintNewClipActivity.class);
					    	intentEditor.putExtra("type", "isFromEditorActivity");
					    	intentEditor.putExtra("glWidthEditor", glViewWidth);
					    	intentEditor.putExtra("glHeightEditor", glViewHeight);
					    	intentEditor.putExtra("clips_number", mediaDatabase.getClipArray().size());
					    	// Request code 5: a new blank clip. The canvas size and current clip
					    	// count go to the paint screen.
					    	startActivityForResult(intentEditor, 5);
					    	break;
					    case R.id.rl_select_clips_editor:					    
							// Entering through any other load type than "image/video" sets
							// MainActivity.isPremiumFlag before the picker opens.
							if (null != MainActivity.lastValue
									&& !MainActivity.lastValue
											.equals("image/video")) {// 用其他选项进入素材加载界面的时候设置这个值
								MainActivity.isPremiumFlag = true;
							}
							Intent intent = new Intent();
							intent.setClass(EditorActivity.this,
									EditorChooseActivityTab.class);
		
							Bundle bundle = new Bundle();
							bundle.putSerializable("serializableImgData",
									mediaDatabase);
		
							intent.putExtra("type", "output");
							intent.putExtra("load_type", "image/video");
							intent.putExtra("bottom_show", "true");
							// 标记图片或视频是否可能为精选
							boolean momentType = false;
							// Clips may count as featured only in videoMode 1 or square mode.
							if ((mediaDatabase.videoMode == 1)
									|| mediaDatabase.squareModeEnabled) {
								momentType = true;
							}
		
							intent.putExtra("momentType", momentType);
							intent.putExtra("editortype", "editor_video");
							intent.putExtras(bundle);
							// Request code 4: clips picked for the current project, which is
							// passed as a serializable extra.
							startActivityForResult(intent, 4);
						    break;
					}
					// Either choice closes the popup.
					moreMenuPopup.dismiss();
				}
			};
			paintClipsLayout.setOnClickListener(onClickListener);
			selectClipsLayout.setOnClickListener(onClickListener);
	}

	/**
	 * 初始化设置面板
	 */
	private void initSettingsViews() {
		gifPanelLayout = (LinearLayout) findViewById(R.id.ln_editor_settings_cloud_eye);
		durationSettingsLayout = (LinearLayout) findViewById(R.id.ll_settings_duration_cloud_eye);

		// Runs before the click handlers are attached, when the panels are first found.
		updateNoVideoTip();
		
		LinearLayout resolutionSettingButton = (LinearLayout) findViewById(R.id.ll_settings_resolution_cloud_eye);
		LinearLayout backgroundSettingButton = (LinearLayout) findViewById(R.id.ll_settings_background_cloud_eye);
		LinearLayout musicSettingButton = (LinearLayout) findViewById(R.id.ll_settings_music_cloud_eye);
		
		// Each settings entry opens its own dialog. Only the background entry reports a click
		// event first.
		durationSettingsLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showBatchDurationDialog();
			}
		});
		resolutionSettingButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showVideoSizeDialog();
			}
		});
		backgroundSettingButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
                WindowHelper.reportEvent(context, "CLICK_VIDEO_SETTING_BACKGROUND");
				showBackgroundColorDialog();
			}
		});
		musicSettingButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showMusicFadeDialog();
			}
		});
	}

    private RelativeLayout toolboxRoot;
    private LinearLayout toolboxLayout;
    private EditAdvanceAdapter fxSoundAdapter;
    boolean isExportCanceled = false;
    private Dialog promptDialog = null;

    private void handleToolboxItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
        // Resource is null, cannot perform action
        if (playerController == null || clipManager == null) {
            return;
        }
        // While the tip is shown, swallow the first clicks on the toolbox
        if (fullscreenTipShown) {
            // While the tip is shown, clicks are swallowed and counted. The flag clears on the
            // fourth click (count 3 > 2), and that click is also swallowed, so the fifth click is
            // the first to reach a tool. The next click that gets through resets the count to 0.
            if (clickCount > 2) {
                fullscreenTipShown = false;
            }
            clickCount++;
            return;
        } else {
            // Reset click count
            clickCount = 0;
        }
        // The action key always comes from sortHelper, while the highlight below picks the adapter
        // by editorState. State 2 highlights sortHelper; any other state highlights
        // fxSoundAdapter.
        String key = sortHelper.getItem(position).getActionKey();
        WindowHelper.reportEvent(this, key);
        // Highlight the clicked item
        if (editorState == 2) {
            if (sortHelper != null) {
                sortHelper.setSelectedPosition(position);
            }
        } else {
            if (fxSoundAdapter != null) {
                fxSoundAdapter.setSelectedPosition(position);
            }
        }
        try {
            JSONObject jsonObject = new JSONObject();
            // A key with no matching case leaves jsonObject empty. The statistics event is still
            // sent, with no function field.
            switch (key) {
                case "CLICK_ADVACNE_SORTING":
                    jsonObject.put("功能", "排序");
                    Intent intentSort = new Intent(context, ConfigSortItemActivity.class);
                    intentSort.putParcelableArrayListExtra("ConfigSortList", (ArrayList) sortHelper.getItems());
                    startActivityForResult(intentSort, 20);
                    break;
                case "CLICK_ADVACNE_MUSIC":
                    jsonObject.put("功能", "配乐");
                    WindowHelper.reportEvent(this,
                            "CLICK_EDITOR_SCREEN_BG_MUSIC");
                    isExportStarted = true;
                    // Every tool that opens a child screen sets these two flags first.
                    // autoPlayEnabled is static, so the change is visible to every instance of
                    // this activity.
                    autoPlayEnabled = false;
                    Logger.info("cxs", "toolbox_music");
                    Intent intentMusic = new Intent(context,
                            ConfigMusicActivity.class);
                    Bundle bundleMusic = new Bundle();
                    bundleMusic.putSerializable("serializableImgData",
                            mediaDatabase);
                    intentMusic
                            .putExtra("load_type", mediaType);
                    // The music, mosaic, FX, voice and sound screens all receive the same fixed
                    // volume pair of 50 and 50.
                    intentMusic.putExtra("musicset_video", 50);
                    intentMusic.putExtra("musicset_voice", 50);
                    // The render time is read once and reused for the clip index, so the time and
                    // the index sent to the tool always describe the same moment of playback.
                    float tempoTime = playerController.getRenderTime();
                    intentMusic.putExtra("editorRenderTime", tempoTime);
                    intentMusic.putExtra("editorClipIndex", clipManager.getClipIndexByTime(tempoTime));
                    // The preview surface size is passed so that the tool screen can size its own
                    // preview to match.
                    intentMusic.putExtra("glWidthEditor", glViewWidth);
                    intentMusic.putExtra("glHeightEditor", glViewHeight);
                    intentMusic.putExtras(bundleMusic);
                    // Request code 2 is shared by the music, mosaic, FX, voice, sound, text, GIF,
                    // sticker and draw screens. Filter, transition and clip edit use 10, sorting
                    // uses 20, adding clips uses 4 and a blank clip uses 5.
                    startActivityForResult(intentMusic, 2);

                    break;

                case "CLICK_ADVANCE_MOSAICS":
                    jsonObject.put("功能", "马赛克");
                    isExportStarted = true;
                    autoPlayEnabled = false;
                    Logger.info("EditorActivity", "entry FX activity");
                    Intent intentMosaic = new Intent(context, ConfigMosaicActivity.class);
                    Bundle bundleMosaic = new Bundle();
                    bundleMosaic.putSerializable("serializableImgData",
                            mediaDatabase);
                    intentMosaic.putExtra("musicset_video", 50);
                    intentMosaic.putExtra("musicset_voice", 50);
                    tempoTime = playerController.getRenderTime();
                    intentMosaic.putExtra("editorRenderTime", tempoTime);
                    intentMosaic.putExtra("editorClipIndex", clipManager.getClipIndexByTime(tempoTime));
                    intentMosaic.putExtra("glWidthEditor", glViewWidth);
                    intentMosaic.putExtra("glHeightEditor", glViewHeight);
                    intentMosaic.putExtras(bundleMosaic);
                    startActivityForResult(intentMosaic, 2);
                    if (playerController != null) {
                        // Only the mosaic, FX, voice and sound tools switch the player to track
                        // layer 1 before leaving.
                        playerController.setTrackLayer(1);
                    }
                    break;

                case "CLICK_ADVACNE_FX_SOUND":
                    jsonObject.put("功能", "特效");
                    WindowHelper.reportEvent(this,
                            "CLICK_EDITOR_SCREEN_FX_SOUND");
                    isExportStarted = true;
                    autoPlayEnabled = false;
                    Logger.info("EditorActivity", "entry FX activity");
                    Intent intentFx = new Intent(context, ConfigFxActivity.class);
                    Bundle bundleFx = new Bundle();
                    bundleFx.putSerializable("serializableImgData",
                            mediaDatabase);
                    intentFx.putExtra("musicset_video", 50);
                    intentFx.putExtra("musicset_voice", 50);
                    tempoTime = playerController.getRenderTime();
                    intentFx.putExtra("editorRenderTime", tempoTime);
                    intentFx.putExtra("editorClipIndex", clipManager.getClipIndexByTime(tempoTime));
                    intentFx.putExtra("glWidthEditor", glViewWidth);
                    intentFx.putExtra("glHeightEditor", glViewHeight);
                    intentFx.putExtras(bundleFx);
                    startActivityForResult(intentFx, 2);
                    if (playerController != null) {
                        playerController.setTrackLayer(1);
                    }
                    break;
                case "CLICK_ADVACNE_VOICE":
                    jsonObject.put("功能", "配音");
                    if (AppPrefs.isVoiceV2TipShown(context)) {
                        AppPrefs.setVoiceV2TipFlag(context, false);
                    }
                    isExportStarted = true;
                    autoPlayEnabled = false;
                    Logger.info("EditorActivity", "entry record activity");
                    Intent intent = new Intent(context, ConfigVoiceActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("serializableImgData",
                            mediaDatabase);
                    intent.putExtra("musicset_video", 50);
                    intent.putExtra("musicset_voice", 50);

                    float tepTime = playerController.getRenderTime();
                    intent.putExtra("editorRenderTime", tepTime);
                    intent.putExtra("editorClipIndex", clipManager.getClipIndexByTime(tepTime));
                    intent.putExtra("glWidthEditor", glViewWidth);
                    intent.putExtra("glHeightEditor", glViewHeight);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 2);
                    if (playerController != null) {
                        playerController.setTrackLayer(1);
                    }
                    break;
                case "CLICK_ADVACNE_SOUND":
                    jsonObject.put("功能", "音效");
                    isExportStarted = true;
                    autoPlayEnabled = false;
                    Logger.info("EditorActivity", "entry record activity");
                    Intent intentSound = new Intent(context, ConfigSoundEffectActivity.class);
                    Bundle bundleSound = new Bundle();
                    bundleSound.putSerializable("serializableImgData",
                            mediaDatabase);
                    intentSound.putExtra("musicset_video", 50);
                    intentSound.putExtra("musicset_voice", 50);
                    float soundRenderTime = playerController.getRenderTime();
                    intentSound.putExtra("editorRenderTime", soundRenderTime);
                    intentSound.putExtra("editorClipIndex", clipManager.getClipIndexByTime(soundRenderTime));
                    intentSound.putExtra("glWidthEditor", glViewWidth);
                    intentSound.putExtra("glHeightEditor", glViewHeight);
                    intentSound.putExtras(bundleSound);
                    startActivityForResult(intentSound, 2);
                    if (playerController != null) {
                        playerController.setTrackLayer(1);
                    }
                    break;

                case "CLICK_ADVACNE_TEXT":
                    jsonObject.put("功能", "字幕");
                    WindowHelper.reportEvent(this,
                            "CLICK_EDITOR_SCREEN_TEXT");
                    Logger.info("cxs", "toolbox_text");
                    if (AppPrefs.isNewTextV2TipShown(context)) {
                        AppPrefs.setNewTextV2TipShown(context, false);
                    }
                    isExportStarted = true;
                    autoPlayEnabled = false;
                    Intent intentText = new Intent(context, ConfigTextActivity.class);
                    Bundle bundleText = new Bundle();
                    bundleText.putSerializable("serializableImgData",
                            mediaDatabase);
                    tempoTime = playerController.getRenderTime();
                    intentText.putExtra("editorRenderTime", tempoTime);
                    intentText.putExtra("editorClipIndex", clipManager.getClipIndexByTime(tempoTime));
                    intentText.putExtra("glWidthEditor", glViewWidth);
                    intentText.putExtra("glHeightEditor", glViewHeight);
                    // The text screen is told which editor opened it through this type string.
                    intentText.putExtra("editor_type", "editor_video_activity");
                    intentText.putExtras(bundleText);
                    startActivityForResult(intentText, 2);
                    break;

                case "CLICK_ADVACNE_FX_FILTER":
                    jsonObject.put("功能", "滤镜");
                    isExportStarted = true;
                    autoPlayEnabled = false;
                    Intent intentFilter = new Intent(context, ConfigFilterActivity.class);
                    Bundle bundleFilter = new Bundle();
                    bundleFilter.putSerializable("serializableImgData",
                            mediaDatabase);
                    float filterRenderTime = playerController.getRenderTime();
                    intentFilter.putExtra("editorRenderTime", filterRenderTime);
                    intentFilter.putExtra("editorClipIndex", clipManager.getClipIndexByTime(filterRenderTime));
                    intentFilter.putExtra("glWidthEditor", glViewWidth);
                    intentFilter.putExtra("glHeightEditor", glViewHeight);
                    intentFilter.putExtras(bundleFilter);
                    startActivityForResult(intentFilter, 10);
                    break;

                case "CLICK_ADVACNE_TRANS":
                    jsonObject.put("功能", "转场");
                    isExportStarted = true;
                    autoPlayEnabled = false;
                    Intent intentTrans = new Intent(context, ConfigTransActivity.class);
                    Bundle bundleTrans = new Bundle();
                    bundleTrans.putSerializable("serializableImgData",
                            mediaDatabase);
                    float transRenderTime = playerController.getRenderTime();
                    intentTrans.putExtra("editorRenderTime", transRenderTime);
                    intentTrans.putExtra("editorClipIndex", clipManager.getClipIndexByTime(transRenderTime));
                    intentTrans.putExtra("glWidthEditor", glViewWidth);
                    intentTrans.putExtra("glHeightEditor", glViewHeight);
                    intentTrans.putExtras(bundleTrans);
                    startActivityForResult(intentTrans, 10);
                    break;

                case "CLICK_ADVACNE_GIF":
                    jsonObject.put("功能", "GIF");
                    WindowHelper.reportEvent(this,
                            "CLICK_EDITOR_SCREEN_GIF");
                    isExportStarted = true;
                    autoPlayEnabled = false;
                    Logger.info("cxs", "toolbox_gif");

                    Intent intentGif = new Intent(context, ConfigGifActivity.class);
                    Bundle bundleGif = new Bundle();
                    bundleGif.putSerializable("serializableImgData",
                            mediaDatabase);
                    float gifRenderTime = playerController.getRenderTime();
                    intentGif.putExtra("editorRenderTime", gifRenderTime);
                    intentGif.putExtra("editorClipIndex", clipManager.getClipIndexByTime(gifRenderTime));
                    intentGif.putExtra("glWidthEditor", glViewWidth);
                    intentGif.putExtra("glHeightEditor", glViewHeight);
                    intentGif.putExtras(bundleGif);
                    startActivityForResult(intentGif, 2);

                    break;
                case "CLICK_ADVACNE_STICKER":
                    jsonObject.put("功能", "表情");
                    WindowHelper.reportEvent(this,
                            "CLICK_EDITOR_SCREEN_STICKER");
                    isExportStarted = true;
                    autoPlayEnabled = false;
                    Logger.info("cxs", "toolbox_sticker");
                    Intent intentStickerImg = new Intent(context, ConfigStickerActivity.class);
                    Bundle bundleStickerImg = new Bundle();
                    bundleStickerImg.putSerializable("serializableImgData",
                            mediaDatabase);
                    float stickerRenderTime = playerController.getRenderTime();
                    intentStickerImg.putExtra("editorRenderTime", stickerRenderTime);
                    intentStickerImg.putExtra("editorClipIndex", clipManager.getClipIndexByTime(stickerRenderTime));
                    intentStickerImg.putExtra("glWidthEditor", glViewWidth);
                    intentStickerImg.putExtra("glHeightEditor", glViewHeight);
                    intentStickerImg.putExtras(bundleStickerImg);
                    startActivityForResult(intentStickerImg, 2);
                    break;
                case "CLICK_ADVACNE_DRAW":
                    jsonObject.put("功能", "涂鸦");
                    isExportStarted = true;
                    autoPlayEnabled = false;
                    Logger.info("cxs", "toolbox_draw");
                    Intent intentDraw = new Intent(context, ConfigDrawActivity.class);
                    Bundle bundleDraw = new Bundle();
                    bundleDraw.putSerializable("serializableImgData",
                            mediaDatabase);
                    intentDraw.putExtras(bundleDraw);
                    float drawRenderTime = playerController.getRenderTime();
                    intentDraw.putExtra("editorRenderTime", drawRenderTime);
                    intentDraw.putExtra("editorClipIndex", clipManager.getClipIndexByTime(drawRenderTime));
                    intentDraw.putExtra("glWidthEditor", glViewWidth);
                    intentDraw.putExtra("glHeightEditor", glViewHeight);
                    startActivityForResult(intentDraw, 2);
                    break;
                case "CLICK_ADVACNE_ADDCLIP":  //添加
                    jsonObject.put("功能", "添加片段");
                    View viewAdd = LayoutInflater.from(this).inflate(R.layout.dialog_add_clip_select, null);
                    final Dialog dialog = new Dialog(context, R.style.fade_dialog_style);
                    dialog.setContentView(viewAdd);

                    Window window = dialog.getWindow();
                    // set width to the whole screen
                    WindowManager.LayoutParams wl = window.getAttributes();
                    // Full width and bottom gravity make the dialog a bottom sheet spanning the
                    // screen.
                    wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    wl.gravity = Gravity.BOTTOM;
                    window.setAttributes(wl);

                    LinearLayout rv_select_clips_editor = (LinearLayout) viewAdd.findViewById(R.id.rv_select_clips_editor);
                    LinearLayout rv_add_blank_clips_editor = (LinearLayout) viewAdd.findViewById(R.id.rv_add_blank_clips_editor);

                    rv_select_clips_editor.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // The premium flag is raised only when a previous load type exists and
                            // differs from "image/video", which is the type this picker is opened
                            // with.
                            if (MainActivity.lastValue != null && !MainActivity.lastValue.equals("image/video")) {
                                MainActivity.isPremiumFlag = true;
                            }
                            Intent newIntent = new Intent();
                            newIntent.setClass(EditorActivity.this, EditorChooseActivityTab.class);
                            Bundle newBundle = new Bundle();
                            newBundle.putSerializable("serializableImgData", mediaDatabase);
                            newIntent.putExtra("type", "output");
                            newIntent.putExtra("load_type", "image/video");
                            newIntent.putExtra("bottom_show", "true");
                            newIntent.putExtra("isEditorAddClip", true);
                            // The picker runs in moment mode when square mode is on or videoMode
                            // is 1.
                            newIntent.putExtra("momentType", mediaDatabase.squareModeEnabled || mediaDatabase.videoMode == 1);
                            newIntent.putExtra("editortype", "editor_video");
                            newIntent.putExtras(newBundle);
                            startActivityForResult(newIntent, 4);
                        }
                    });

                    rv_add_blank_clips_editor.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            WindowHelper.reportEvent(context,
                                    "CLICK_EDITOR_ADD_NEW_BLANK_CLIPS");
                            Intent blankClipIntent = new Intent();
                            blankClipIntent.setClass(context, PaintNewClipActivity.class);
                            blankClipIntent.putExtra("type", "isFromEditorActivity");
                            blankClipIntent.putExtra("glWidthEditor",
                                    glViewWidth);
                            blankClipIntent.putExtra("glHeightEditor",
                                    glViewHeight);
                            blankClipIntent
                                    .putExtra(
                                            "clips_number",
                                            mediaDatabase.getClipArray().size());
                            startActivityForResult(blankClipIntent, 5);
                        }
                    });
                    // The sheet is shown only while this activity is visible and not finishing, so
                    // no window is added for a screen that is going away.
                    if (!isFinishing()) {
                        if (isActivityVisible) {
                            dialog.show();
                        }
                    }
                    break;
                case "CLICK_ADVACNE_EDIT":  //片段编辑
                    jsonObject.put("功能", "片段编辑");
                    isExportStarted = true;
                    autoPlayEnabled = false;
                    Intent intentClip = new Intent(context, EditorClipActivity.class);
                    Bundle bundleClip = new Bundle();
                    bundleClip.putSerializable("serializableImgData",
                            mediaDatabase);
                    float clipRenderTime = playerController.getRenderTime();
                    intentClip.putExtra("editorRenderTime", clipRenderTime);
                    intentClip.putExtra("editorClipIndex", clipManager.getClipIndexByTime(clipRenderTime));
                    intentClip.putExtra("glWidthEditor", glViewWidth);
                    intentClip.putExtra("glHeightEditor", glViewHeight);
                    intentClip.putExtra("load_type", mediaType);
                    intentClip.putExtra("startType", "tab_pro_edit");
                    intentClip.putExtras(bundleClip);
                    startActivityForResult(intentClip, 10);
                    break;
            }
            //上传浏览页面统计
            Stats.onEvent("点击高级编辑", jsonObject);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * clickCount is meaningful only while fullscreenTipShown is true; it counts the swallowed
     * toolbox clicks.
     */
    private boolean isActivityVisible = false;

    /**
     * Saves the project on a background thread
     */
    public void saveProjectAsync() {
        // The draft is written on a new thread each call, so the UI thread is not blocked by the
        // database write.
        new Thread() {
            @Override
            public void run() {
                VideoEditorApplication.getInstance().getDraftBoxManager().saveProjectAsDraft(mediaDatabase);
            }
        }.start();
    }

    /**
     * Apply filter effect mode
     *
     * @param decardtype Filter type Filter identifier id
     * @param fxSetName  Filter application mode
     */
    public void applyFilterMode(int decardtype,
                                FxManager.FxSetMode fxSetName, boolean autoNotApply, boolean autoApply) {
        int[] autoValues = null;

        if (fxSetName == FxManager.FxSetMode.SET_ONE_SELECT_VALUES) {
            FxFilterEntity fxf = new FxFilterEntity();
            fxf.index = decardtype;
            fxf.startTime = 0.0f;
            // The end time is far past any start time used here, so the filter range is open-ended
            // in practice.
            fxf.endTime = 10000000000.0f;
            fxf.filterId = FxManager.mapFxTypeToId(decardtype);
            fxf.isTheme = autoNotApply;

            // The current clip is fetched lazily. If there is still none, the method returns
            // before setmFilterMode, the rewind and the save, so nothing about the project
            // changes.
            if (currentClip == null) {
                currentClip = mediaDatabase.getCurrentClip();
                if (null == currentClip) {
                    return;
                }
            }
            currentClip.setFxFilter(fxf);
            autoPlayEnabled = false;

            mediaDatabase.setFX_CURRENT_VALUES(fxf.filterId);

        } else if (fxSetName == FxManager.FxSetMode.SET_ALL_AUTO_VALUES) {

            // One value is produced per clip, so the array index matches the clip index in the
            // loop below.
            autoValues = FxManager.createRandomFxOrder(
                    mediaDatabase.getClipArray().size(),
                    FxManager.FxAutoType.FX_AUTO, autoNotApply);
            for (int iElement = 0; iElement < mediaDatabase.getClipArray()
                    .size(); iElement++) {
                MediaClip mClip = mediaDatabase.getClipArray().get(iElement);
                // Each clip gets a new filter if this is not a theme change, or if autoApply
                // forces it, or if the clip has no filter yet (null, or index -1 or below). On a
                // theme change without autoApply, filters the user already chose are kept.
                if (!autoNotApply || autoApply || null == mClip.fxFilterEntity || mClip.fxFilterEntity.index <= -1) {
                    Logger.debug(
                            "autoValues by FX", "" + autoValues[iElement]);
                    FxFilterEntity fxf = new FxFilterEntity();
                    fxf.index = autoValues[iElement];
                    // The start is this clip's start time divided by 1000. The end adds the
                    // current clip's duration, also divided by 1000.
                    fxf.startTime = getClipStartTime(iElement) / 1000;
                    fxf.endTime = fxf.startTime
                            + mediaDatabase.getCurrentClip().duration
                            / 1000;
                    fxf.filterId = FxManager.mapFxTypeToId(autoValues[iElement]);
                    fxf.isTheme = autoNotApply;
                    mClip.setFxFilter(fxf);
                }
            }
        } else if (fxSetName == FxManager.FxSetMode.SET_ALL_SELECT_VALUES) {
            // A single entity instance is shared by every clip that passes the check below, so a
            // later change to one clip's filter object is seen by all of them.
            FxFilterEntity fxf = new FxFilterEntity();
            fxf.index = decardtype;
            fxf.startTime = 0.0f;
            fxf.endTime = 10000000000.0f;
            fxf.isTheme = autoNotApply;
            // On a theme change the index is already a filter id and is stored as is; otherwise it
            // is a type and must be mapped.
            if (autoNotApply) {
                fxf.filterId = fxf.index;
            } else {
                fxf.filterId = FxManager.mapFxTypeToId(fxf.index);
            }
            ArrayList<MediaClip> mediaList = mediaDatabase.getClipArray();
            if (mediaList != null) {
                for (int iElement = 0; iElement < mediaDatabase.getClipArray()
                        .size(); iElement++) {
                    MediaClip mClip = mediaDatabase.getClipArray().get(
                            iElement);
                    if (!autoNotApply || autoApply || null == mClip.fxFilterEntity || mClip.fxFilterEntity.index <= -1) {
                        mClip.setFxFilter(fxf);
                    }
                }
            }
        }  else if (fxSetName == FxManager.FxSetMode.SET_ALL_NULL) {
            // Clearing applies index 0 to every clip unconditionally, ignoring autoApply and
            // existing filters. The current value is then marked -1.
            FxFilterEntity fxf = new FxFilterEntity();
            fxf.index = 0;
            fxf.filterId = FxManager.mapFxTypeToId(0);
            fxf.startTime = 0.0f;
            fxf.endTime = 10000000000.0f;
            fxf.isTheme = autoNotApply;

            for (int iElement = 0; iElement < mediaDatabase.getClipArray()
                    .size(); iElement++) {
                mediaDatabase.getClipArray().get(iElement).setFxFilter(fxf);
            }
            // The current value -1 marks that no filter is selected after clearing.
            mediaDatabase.setFX_CURRENT_VALUES(-1);
        }
        // The filter mode is recorded for every mode, including theme changes, which return just
        // below.
        mediaDatabase.setmFilterMode(decardtype);
        if (autoNotApply) {
            //如果是主题更换，则不保存，不需要重新设置播放开始时间，片段信息记录即可
            return;
        }
        // Rewind playback to the start of the first clip
        if (playerController.isRenderPlaying()) {
            playerController.pauseRender();
            playerController.stopVideoClips();
            stopAudioServices();
        }
        playerController.seekToTime(0.0f);
        MediaClip mClip = mediaDatabase.getClip(0);
        if (mClip != null) {
            // The seek to time 0 is followed by a video seek to the first clip's trim start,
            // because the first clip may not begin at its source's start.
            playerController.seekVideo(mClip.getTrimStartTime());
        }
        // This flag is set before message 10 is posted, so the handler already sees it when it
        // runs.
        hasFilterChanged = true;
        if (null != playHandler) {
            Message message = playHandler.obtainMessage(10);
            playHandler.sendMessage(message);
        }
        saveProjectAsync();
    }

    /**
     * Makes the clip at the given index current, falling back to the first clip
     *
     * @param index Index of the clip to select
     * @param autoNotSave When true, the player state is not synced
     */
    public void setCurrentClipIndex(int index, boolean autoNotSave) {
        // An index at or past the clip count is ignored entirely, and isExecution stays untouched.
        // If the database returns no current clip for the index, selection falls back to clip 0.
        if (null != mediaDatabase && index < mediaDatabase.getClipArray().size()) {
            mediaDatabase.setCurrentClip(index);

            currentClip = mediaDatabase.getCurrentClip();
            if (null == currentClip) {
                mediaDatabase.setCurrentClip(0);
                currentClip = mediaDatabase.getCurrentClip();
            }

            // With autoNotSave true, only the database selection changes and the player is not
            // resynced.
            if (!autoNotSave) {
                // syncPlayerState is passed -1 here.
                syncAudioServices(-1);
            }
            mediaDatabase.isExecution = true;
        }

    }


    /**
     * Shows the prompt to purchase Pro for 4K
     */
    public void show4kProDialog() {
        WindowHelper.reportEvent(context, "EDITOR_ACTIVITY_ACTION_4KVIDEO_PRO_SHOW");
        String strEdit = getString(R.string.setting_purchase);
        // The app name in the content string is swapped for another name before display. The
        // leading space in the replacement is kept as is.
        Dialog dialog4kHelp = DialogUtils.showTipsDialogFull(this, getString(R.string.choose_4k_buypro_title), getResources().getString(R.string.choose_4k_buypro_content).replace("V Recorder", " Master Recorder"), true, false, new View.OnClickListener() {

            @Override
            public void onClick(
                    View v) {
                WindowHelper.reportEvent(context, "EDITOR_ACTIVITY_ACTION_4KVIDEO_PRO_BUY");

                VideoEditorApplication.openProInMarket(context,
                        "utm_source%3Deditor4kbanner%26utm_medium%3Deditorbanner");
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel button leaves the editor for the main pager.
                VideoEditorApplication.goHome(EditorActivity.this);
            }
        }, new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Any key on the dialog also opens the main pager. Returning false leaves the key
                // unconsumed, so the dialog still handles it, for example back still dismisses it.
                VideoEditorApplication.goHome(EditorActivity.this);
                return false;
            }
        }, false);
        ((Button) dialog4kHelp
                .findViewById(R.id.bt_dialog_ok)).setText(strEdit);
        ((Button) dialog4kHelp
                .findViewById(R.id.bt_dialog_cancel))
                .setTextColor(
                        getResources().getColor(
                                R.color.bt_dialog_cancel_color));
    }

    private LinearLayout dialogLayout;

    int clipIndex = 0;
    private LinearLayout cloudEyeToolboxContainer;
    private boolean isMusicMuted;
    private View overlayView;
    private boolean canInvalidateMenu = false;
    private TextView auxTextView;
    private TextView infoTextView;
    private boolean extraState;
    private boolean pendingState = false;
    private boolean canShowMuteTip = false;
    private boolean isPlaybackLocked;

    protected void showDurationDialog() {
        final Dialog dialog = DialogUtils.showInputDurationDialog(EditorActivity.this,null, null);
        final EditText durationEdit = (EditText) dialog.findViewById(R.id.dialog_edit);
        ImageView minusBtn = (ImageView) dialog.findViewById(R.id.iv_minus);
        ImageView plusBtn = (ImageView) dialog.findViewById(R.id.iv_plus);
        Button positiveBtn = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        // batchProgress counts tenths of a second, so 100 matches the 10 s default used for an
        // empty entry. It is reset each time the dialog opens.
        batchProgress = 100;
        positiveBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                float duration;
                // An empty field or a lone "." counts as 10 s, because Float.parseFloat(".") would
                // throw NumberFormatException.
                if (TextUtils.isEmpty(durationEdit.getText().toString()) || ".".equals(durationEdit.getText
                        ().toString().trim())) {
                    duration = 10f;
                } else {
                    duration = Float.parseFloat(durationEdit
                            .getText().toString());
                }
                Logger.error("EditorActivity", "onClick duration为" + duration);
                // Accepted range is 0.1 s to 3600 s inclusive. Outside it a toast is shown and the
                // dialog stays open so the value can be corrected.
                if (duration > 3600 ||
                        duration < 0.1f) {
                    ToastUtil
                            .showResText(R.string.dialog_duration_more_setting_tip);
                    return;
                }
                // The value is truncated to tenths, then turned into milliseconds. For example,
                // 2.57 s gives batchProgress 25 and batchClipDuration 25 * 1000 / 10 = 2500 ms.
                batchProgress = (int) (duration * 10);
                batchClipDuration = batchProgress * 1000 / 10;
                // Total end time in ms: every clip gets the same duration, plus extraOffset and
                // fixedDuration. For example, 4 clips at 2500 ms with both extras 0 gives 10000 ms.
                int endTime = clipCount * batchClipDuration + extraOffset + fixedDuration;
                applyBatchDuration(batchClipDuration, endTime,
                        batchType,false);
                // The batch type is stored only after the durations are applied, so the database
                // keeps the type that was last applied.
                mediaDatabase.durationBatchType = batchType;
                barRightText.setText(SystemUtility
                        .getTimeMinSecFormt(endTime));
                durationText.setText(MathUtil
                        .formatOneDecimal(batchClipDuration / 1000f) + "s");
                // The seek bar only covers up to 10.1 s (progress = tenths - 1). For example, 5.0
                // s gives progress 49. Longer durations leave the bar where it was.
                if (batchProgress <= 101) {
                    durationSeekBar.setProgress(batchProgress - 1);
                }
                dialog.dismiss();
            }
        });
        minusBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Float duration;
                if (!TextUtils.isEmpty(durationEdit.getText().toString())) {
                    duration = Float.parseFloat(durationEdit
                            .getText().toString());
                } else {
                    duration = 10f;
                }
                // Values below 1.2 are not decreased, so a press never yields less than 0.2, which
                // stays above the 0.1 s minimum. An empty field is treated as 10, giving 9.0.
                if (duration < 1.2f) {
                    return;
                }
                Float decreased = duration - 1.0f;
                durationEdit.setText(String.valueOf(decreased));
            }
        });
        // There is no upper clamp here. The OK button rejects anything above 3600. An empty field
        // is treated as 10, giving 11.0.
        plusBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Float duration;
                if (!TextUtils.isEmpty(durationEdit.getText().toString())) {
                    duration = Float.parseFloat(durationEdit
                            .getText().toString()) + 1.0f;
                } else {
                    duration = 10f + 1.0f;
                }
                durationEdit.setText(String.valueOf(duration));
            }
        });
    }
    /**
     * 下载失败
     */
    @Override
    public synchronized void onDownloadFailed(Exception e, String strMsg, Object object) {
        SiteInfoBean info = (SiteInfoBean) object;
        if (info == null) {
            return;
        }
        // The state is set before the item is put in the bundle, so the handler receives it
        // already marked with state 6.
        info.state = 6;

        Bundle bundle = new Bundle();
        bundle.putString("msg", strMsg);
        bundle.putSerializable("item", info);
        Message msg = Message.obtain();
        msg.setData(bundle);
        // Message 3 carries the error text under "msg" and the item under "item". It goes through
        // messageHandler so the handling is not done on the download callback thread.
        msg.what = 3;
        messageHandler.sendMessage(msg);
    }

    /**
     * The duration settings are shown only when the project has no video clip. With no database
     * loaded, the visibility is left unchanged.
     */
    public void updateNoVideoTip() {
        if (mediaDatabase == null) {
            return;
        }
        if (mediaDatabase.hasVideo()) {
            durationSettingsLayout.setVisibility(View.GONE);
        } else {
            durationSettingsLayout.setVisibility(View.VISIBLE);
        }
    }

    public void showThemeEditTips() {
        // Playback is paused before the tip appears, so the popup does not cover a running
        // preview.
        if (AppPrefs.shouldShowEditorThemeFullscreenTip(context)) {
            if (playerController != null && playerController.isPlaying()) {
                togglePlayback(playerController.isPlaying(),true);
            }
            if (isFinishing()) {
                return;
            }
            // showAtLocation needs a decor view attached to a window token; without one Android
            // throws BadTokenException. The tip is skipped if the window is not attached yet.
            if (getWindow() != null && getWindow().getDecorView() != null
                    && getWindow().getDecorView().getWindowToken() != null) {
                ThemeTitleGuidePopup popupWindow = new ThemeTitleGuidePopup(
                        context, R.drawable.ic_themeedit_tips,
                        R.string.click_the_button_set_theme_prologue_epilogue);
                //此处控制位置参数来设置当前popupWindow显示的位置
                popupWindow.showAtLocation(getWindow().getDecorView(),
                        Gravity.BOTTOM, 0, 0);
            }
        }
    }

    /**
     * The object must be a non-null SiteInfoBean whose materialID is a decimal integer string.
     * Otherwise the cast or Integer.parseInt throws.
     */
    @Override
    public void onDownloadSuccess(Object object) {
        SiteInfoBean info = (SiteInfoBean) object;
        info.downloadLength = 0;
        Bundle bundle = new Bundle();
        bundle.putInt("materialID",
                Integer.parseInt(info.materialID));
        Message msg = Message.obtain();
        msg.setData(bundle);
        // Message 4 carries only the numeric material id. The downloaded length is cleared first.
        msg.what = 4;
        messageHandler.sendMessage(msg);

    }

    /**
     * Pauses the preview: rendering, the video clips and the audio services stop, and the play
     * controls come back.
     */
    private void resetGlViewAndShow() {
        if (playerController == null) {
            return;
        }
        playerController.pauseRender();
        playerController.stopVideoClips();
        stopAudioServices();
        playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
        bottomBarLayout.setVisibility(View.VISIBLE);
    }

    /**
     * start is the current playing state, as callers pass isPlaying(). true shows the controls and
     * resets the view; false hides the controls and plays. Nothing happens while isPlaybackLocked
     * is set or before the player and clip manager exist.
     */
    public void togglePlayback(boolean start , boolean byUser) {
        Logger.info("VIDEOSHOW", "$$$ click play/pause button");
        if (playerController != null && clipManager != null && !isPlaybackLocked) {
            if (start) {
                bottomBarLayout.setVisibility(View.VISIBLE);
                resetGlViewAndShow();
            } else {
                bottomBarLayout.setVisibility(View.GONE);
                playerController.togglePlay();
                // After a filter change the clips are not resumed; the project is marked dirty
                // instead.
                if (hasFilterChanged) {
                    hasFilterChanged = false;
                    dirty = true;
                } else {
                    playerController.resumeVideoClips();
                }
                if (playerController.getTrackLayer() != -1) {
                    playerController.setTrackLayer(-1);
                }
                // The total duration is read from the timeline only once, when durationScale has
                // not been set yet (<= 0).
                if (durationScale <= 0) {
                    durationScale = clipManager.getRenderData().getTotalDuration();
                }
                // Services start only if more than 0.1 s remains. For example, with 12.0 s total,
                // a render time of 11.95 starts nothing.
                if (playerController.getRenderTime() < durationScale - 0.1f) {
                    startClipServices();
                }
            }
        }
    }


    public void init() {
        Logger.info("TimeTag", "EditorActivity.init() begin");
        getTransparencyBitmap();
        editorState = 2;
        toolbarLayout = (LinearLayout) findViewById(R.id.editor_toolbox_container);
        dialogLayout = (LinearLayout) findViewById(R.id.editor_toolbox_container_synmusic);
        cloudEyeToolboxContainer = (LinearLayout) findViewById(R.id.editor_toolbox_container_cloud_eye);
        // The standard toolbox (editor state 0), hidden below in favour of the cloud-eye one.
        tabRadioGroup = (RadioGroup) findViewById(R.id.toolbox_group);
        firstRadioButton = (RadioButton) findViewById(R.id.toolbox_theme);
        ratioRadioButton = (RadioButton) findViewById(R.id.toolbox_edit);
        stickerRadioButton = (RadioButton) findViewById(R.id.toolbox_setting);
        filterRadioButton = (RadioButton) findViewById(R.id.toolbox_clip);
        playPauseIcon = (ImageView) findViewById(R.id.editor_nav_indicator);
        clipList = (HorizontalListView) findViewById(R.id.ln_editor_theme);
        fxHorizontalList = (HorizontalListView) findViewById(R.id.ln_editor_fx);
        transHorizontalList = (HorizontalListView) findViewById(R.id.ln_editor_music);
        voiceHorizontalList = (HorizontalListView) findViewById(R.id.ln_editor_advance);
        timelineContainer = (RelativeLayout) findViewById(R.id.rl_editor_timeline);
        topBarLayout = (RelativeLayout) findViewById(R.id.ln_editor_music_new);
        addSoundLayout = (LinearLayout) findViewById(R.id.ln_click_add_music);
        musicPanelLayout = (LinearLayout) findViewById(R.id.ln_click_replace_music);
        bottomBar2 = (RelativeLayout) findViewById(R.id.rl_delete_music);
        durationText2 = (TextView) findViewById(R.id.tv_music_name);
        soundDurationText = (TextView) findViewById(R.id.tv_music_duration);
        controlBarLayout = (LinearLayout) findViewById(R.id.ll_editor_control_bar);
        clipSettingBtn = (Button) findViewById(R.id.bt_time_batch_editor);

        toolbarLayout.setVisibility(View.GONE);
        dialogLayout.setVisibility(View.GONE);
        cloudEyeToolboxContainer.setVisibility(View.VISIBLE);

        clipRadioButton = (RadioButton) findViewById(R.id.toolbox_preset_time);

        floatContainer = (RelativeLayout) findViewById(R.id.fm_float_container);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.editor));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        // The menu is rebuilt at once with canInvalidateMenu false, then again after 2000 ms with
        // it true. Menu code can use the flag to delay items during startup.
        canInvalidateMenu = false;
        invalidateOptionsMenu();
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                canInvalidateMenu = true;
                invalidateOptionsMenu();
            }
        }, 2000);
        if (toolbar != null ) {
            if(toolbar.getMenu().findItem(R.id.action_settings) != null){
                toolbar.getMenu().findItem(R.id.action_settings).setVisible(false);
            }
        }
        applyBackgroundColorMode();

        fxGlViewLayout = (RelativeLayout) findViewById(R.id.rl_fx_openglview);
        isBackgroundChanged = true;
        editorContainer = (RelativeLayout) findViewById(R.id.fm_editor);
        // The editor area's height is set to the screen width, so the preview is square and spans
        // the full width.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, screenWidth);
        editorContainer.setLayoutParams(params);
        editorContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerController == null) {
                    return;
                }
                // A tap on the preview only acts while playing. The play and clip edit buttons
                // stay disabled for delay_response_time to block a second tap during the switch.
                if (playerController.isPlaying()) {
                    bottomBarLayout.setVisibility(View.VISIBLE);
                    playButton.setEnabled(false);
                    clipEditButton.setEnabled(false);
                    if (playHandler != null) {
                        playHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                playButton.setEnabled(true);
                                clipEditButton.setEnabled(true);
                            }
                        }, getResources().getInteger(R.integer.delay_response_time));
                    }
                    togglePlayback(playerController.isPlaying(),true);
                }

            }
        });

        bottomLayout = (RelativeLayout) findViewById(R.id.rl_seekbar);
        barLeftText = (TextView) findViewById(R.id.tx_bar_1);
        barRightText = (TextView) findViewById(R.id.tx_bar_2);
        progressSeekBar = (MSeekbarNew) findViewById(R.id.editor_seekbar);
        progressSeekBar.setTouchable(true);
        progressSeekBar.setProgress(0.0f);
        progressSeekBar.setmOnSeekBarChangeListener(new MSeekbarNew.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(float value) {
                // Seek message 5 carries the position in obj. state 1 means the thumb is being
                // dragged, and state 2 means it was released.
                Message message = new Message();
                message.what = 5;
                Bundle b = new Bundle();// 存放数据
                b.putInt("state", 1);
                message.setData(b);
                message.obj = value;
                if (playHandler != null) {
                    playHandler.sendMessage(message);
                }
            }

            @Override
            public void onStartTracking(float value) {
                if (playerController == null) {
                    return;
                }
                // Playback is stopped while dragging so audio and video clips do not keep running
                // during the seek. isMusicMuted records that this happened.
                isResultPending = true;
                if (playerController.isPlaying()) {
                    isMusicMuted = true;
                    playerController.pauseRender();
                    playerController.stopVideoClips();
                    stopAudioServices();
                }

            }

            @Override
            public void onStopTracking(float value) {
                Logger.info("cxs", "OnSeekBarChange value=" + value);
                Message message = new Message();
                message.what = 5;
                Bundle b = new Bundle();// 存放数据
                b.putInt("state", 2);
                message.setData(b);
                message.obj = value;
                if (playHandler != null) {
                    playHandler.sendMessage(message);
                }
            }
        });

        muteButton = (Button) findViewById(R.id.bt_video_sound_mute);
        muteButton.setVisibility(View.INVISIBLE);
        bottomLeftButton = (Button) findViewById(R.id.bt_video_fullscreen);
        bottomLeftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerController == null) {
                    return;
                }
                // While the tip flag is set, clicks are swallowed. Starting from 0, the fourth
                // click clears the flag and the fifth opens the preview.
                if (fullscreenTipShown) {
                    if (clickCount > 2) {
                        fullscreenTipShown = false;
                    }
                    clickCount++;
                    return;
                }
                clickCount = 0;
                WindowHelper
                        .reportEvent(context, "EDITOR_ACTIVITY_CLICK_FULLSCREEN_BUTTON");
                isExportStarted = true;
                // The preview gets the current render time, the clip index at that time, the whole
                // media database and the view size. It is started with request code 15.
                Intent intent = new Intent(EditorActivity.this,
                        EditorPreviewActivity.class);
                float currentTime = playerController.getRenderTime();
                intent.putExtra("editorRenderTime", currentTime);
                intent.putExtra("editorClipIndex",
                        clipManager.getClipIndexByTime(currentTime));

                intent.putExtra("serializableImgData", mediaDatabase);
                intent.putExtra("glWidthEditor", glViewWidth);
                intent.putExtra("glHeightEditor", glViewHeight);

                if (playerController != null) {
                    intent.putExtra("isPlaying", playerController.isPlaying());
                } else {
                    intent.putExtra("isPlaying", false);
                }
                startActivityForResult(intent, 15);
            }
        });
        addButton = (Button) findViewById(R.id.bt_time_batch_editor);
        if (mediaType != null) {
            if (mediaType.equals("image")) {
                addButton.setVisibility(View.VISIBLE);
                addButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (playerController == null) {
                            return;
                        }
                        WindowHelper.reportEvent(context, "EDITOR_ACTIVITY_CLICK_TIME_BATCH_EDITOR");

                        if (playerController.isPlaying()) {
                            togglePlayback(playerController.isPlaying(),true);
                        }
                        showDurationBatchDialog();
                    }
                });
            }
        }
        addButton.setVisibility(View.GONE);
        muteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerController == null) {
                    return;
                }
                WindowHelper
                        .reportEvent(context, "CLICK_EDITOR_SCREEN_CANCEL_SOUND");
                int startTime;
                muteButton.setEnabled(false);
                // The button is disabled for 1000 ms to block repeated toggles while the database
                // is refreshed.
                muteButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        muteButton.setEnabled(true);
                    }
                }, 1000);
                // isSelected() is still the old state here and in the loops below. setMuteState
                // flips it only afterwards, so unselected means "mute now".
                if (!muteButton.isSelected()) {
                    if (AppPrefs.shouldShowVideoMuteTip(EditorActivity.this)) {
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing() && canShowMuteTip) {
                                    BubbleTip.show(EditorActivity.this, muteButton, R.string.click_to_video_mute,
                                            0, 10, 3);
                                }
                            }
                        }, getResources().getInteger(R.integer.popup_delay_time));
                    }
                }

                if (playerController.isPlaying()) {
                    playerController.pauseRender();
                    playerController.stopVideoClips();
                    stopAudioServices();
                }
                // Playback stops and rewinds to 0 before the volumes change.
                startTime = 0;
                playerController.seekToTime(startTime / 1000f);
                playerController.resetVideoFilePath();

                List<SoundEntity> musics = mediaDatabase.getSoundList();
                if (musics != null && musics.size() > 0){
                    // The first entry's non-zero volume is remembered so unmuting can restore it.
                    // If it is 0, the earlier defaultVolume (initially 0) is kept.
                    int volume = musics.get(0).musicset_video;
                    if (volume != 0){
                        defaultVolume = volume;
                    }
                    for (int i = 0; i < musics.size(); i++) {
                        SoundEntity s = musics.get(i);
                        if (!muteButton.isSelected()) {
                            s.musicset_video = 0;
                        } else {
                            s.musicset_video = defaultVolume;
                        }
                    }
                }
                List<SoundEntity> voices = mediaDatabase.getVoiceList();
                if (voices != null && voices.size() > 0) {
                    // Voices share defaultVolume with the music list. A non-zero first voice
                    // volume replaces the value taken from the music.
                    int volume = voices.get(0).musicset_video;
                    if (volume != 0){
                        defaultVolume = volume;
                    }
                    for (int i = 0; i < voices.size(); i++) {
                        SoundEntity s = voices.get(i);
                        if (!muteButton.isSelected()) {
                            s.musicset_video = 0;
                        } else {
                            s.musicset_video = defaultVolume;
                        }
                    }
                }
                updateMuteButton(!muteButton.isSelected(),true);
                // The refresh runs off the UI thread. Playback is toggled only after the refreshed
                // database is in place.
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        clipManager.reloadDatabase(mediaDatabase);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        togglePlayback(playerController.isPlaying(),false);
                    }
                }.execute();
            }
        });

        bottomBarLayout = (LinearLayout) findViewById(R.id.ll_video_control);

        playButton = (Button) findViewById(R.id.bt_video_play);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerController == null) {
                    return;
                }
                // Both flags are cleared first so togglePlayback resumes the video clips instead
                // of marking the project dirty.
                hasFilterChanged = false;
                dirty = false;
                bottomBarLayout.setVisibility(View.GONE);
                playButton.setEnabled(false);
                clipEditButton.setEnabled(false);
                togglePlayback(playerController.isPlaying(),true);
                if (playHandler != null) {
                    playHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playButton.setEnabled(true);
                            clipEditButton.setEnabled(true);
                        }
                    }, getResources().getInteger(R.integer.delay_response_time));
                }
            }
        });
        overlayView = (View) findViewById(R.id.view_line);
        clipEditButton = (Button) findViewById(R.id.bt_clip_edit_shortcut);
        clipEditButton.setOnClickListener(this);
        // The clip edit shortcut and its divider appear only in the mode "editor_mode_pro",
        // matched ignoring case.
        if ("editor_mode_pro".equalsIgnoreCase(editorMode)) {
            overlayView.setVisibility(View.VISIBLE);
            clipEditButton.setVisibility(View.VISIBLE);
        } else {
            overlayView.setVisibility(View.GONE);
            clipEditButton.setVisibility(View.GONE);
        }

        shortcutButton = (Button) findViewById(R.id.bt_watermark);
        shortcutButton.setBackgroundResource(R.drawable.watermark_3d_btn);
        shortcutButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerController == null) {
                    return;
                }
                if (playerController.isPlaying()) {
                    bottomBarLayout.setVerticalGravity(0);
                    resetGlViewAndShow();
                    stopAudioServices();
                }
                WindowHelper.reportEvent(context, "SUB_PAGE_WATERMARK_CLICK");
                ProMaterialStore.showPurchase(context, "watermark");
            }
        });
        facebookCallbackManager = CallbackManager.Factory.create();
        facebookShareDialog = new ShareDialog(this);
        // With the Facebook SDK, these callbacks fire only when onActivityResult forwards its data
        // to facebookCallbackManager.
        facebookShareDialog.registerCallback(facebookCallbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        // 分享成功，解锁
                        WindowHelper
                                .reportEvent(EditorActivity.this, "THEME_UNLOCK_SUCCESS");
                        CustomToast.showTextToast(R.drawable.ic_theme_unlock,
                                R.string.share_facebook_unlocked, Gravity.CENTER, 1);
                        // A successful share stores the unlock flag and refreshes the theme lists.
                        // A cancelled or failed share shows the same failure toast and changes
                        // nothing.
                        UserInfoPrefs.setThemeHolidayLock(context, Boolean.TRUE);
                        refreshThemeAdapters();

                    }

                    @Override
                    public void onCancel() {
                        ToastUtil
                                .showResText(R.string.share_facebook_unlock_fail);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        ToastUtil
                                .showResText(R.string.share_facebook_unlock_fail);
                    }
                });

        initVolumeControls();
        Logger.info("TimeTag", "EditorActivity.init() end");
    }


	private Button clipSettingBtn;
	private RelativeLayout musicLayout;

	private String autoSwitchFlag = "false";

	private boolean fromChooseEditor = false;

	@Override
	public void onDownloadProgress(Object obj) {
		SiteInfoBean siteInfoBean = (SiteInfoBean) obj;
		if (siteInfoBean == null) {
			return;
		}

		// Integer division: a progress of 735 is sent as 73. parseInt throws NumberFormatException
		// if materialID is not a decimal number.
		int process = siteInfoBean.getProgress() / 10;
		Message msg = messageHandler.obtainMessage();
		msg.getData().putInt("materialID",
				Integer.parseInt(siteInfoBean.materialID));
		msg.getData().putInt("process", process);
		msg.what = 5;
		messageHandler.sendMessage(msg);
	}

	/**
	 * This writes its result into hasPendingPlay as well as returning it, and clears the field
	 * first. It is true only for a theme id above 1 with at least one element of type 3 or 4, and
	 * the loop stops at the first such element.
	 */
	public boolean hasU3dThemeEffect() {
		hasPendingPlay = false;
		if (mediaDatabase.getFxThemeU3DEntity() != null
				&& mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
			for (TextElement e : mediaDatabase.getFxThemeU3DEntity().u3dThemeEffectArr) {

				if (e.type == 3) {
					hasPendingPlay = true;
				} else if (e.type == 4) {
					hasPendingPlay = true;
				}

				if (hasPendingPlay) {
					break;
				}
			}
		}
		return hasPendingPlay;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.info("EditorActivity", "onActivityResult===========");

		// Every result goes to the Facebook callback manager first, whatever the request code.
		facebookCallbackManager.onActivityResult(requestCode, resultCode, data);

		// Menu invalidation is held off for 2000 ms after any result, then the menu is rebuilt
		// once more.
		canInvalidateMenu = false;
		invalidateOptionsMenu();
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				canInvalidateMenu = true;
				invalidateOptionsMenu();
			}
		}, 2000);

		switch (requestCode) {

		case 14:
			if (data != null) {
				int newFxThemeId = data.getIntExtra("apply_new_theme_id", 0);
				applyFxTheme(newFxThemeId);
			}
			isExportStarted = false;
			break;

		case 13:
			if (data != null) {
				if (data.getBooleanExtra("is_complete_setting_video", false)) {
					// Zeroing the output size lets it be worked out again for the changed
					// background.
					outputWidth = 0;
					outputHeight = 0;
					isBackgroundChanged = true;
					isDragEnabled = true;
					mediaDatabase.background_color = FxConfig.backgroundColorType;
					mediaDatabase.setCurrentClip(0);
					int color = FxConfig.backgroundColorType;
					// Any other backgroundColorType value leaves clearColor as it was.
					if (color == 1) {
						FxConfig.backgroundColor = Color.WHITE;
					} else if (color == 2) {
						FxConfig.backgroundColor = Color.BLACK;
					} else if (color == 3) {
						FxConfig.backgroundColor = Color.BLACK;
					}

					FxConfig.forceSoftwareDecode = true;
					saveProjectAsync();
				} else {
					isDragEnabled = false;
					// When the setting is not completed, FxConfig.backgroundColorType is restored from the
					// project so the global matches the saved background again.
					FxConfig.backgroundColorType = mediaDatabase.background_color;
				}
			} else {
				isDragEnabled = false;
				FxConfig.backgroundColorType = mediaDatabase.background_color;
			}
			break;
		case 10:
			if (data != null) {
				// The old duration must be read before mediaDatabase is replaced below.
				// durationScale is in seconds, so 2.5 gives 2500 ms. With no scale, the old
				// project total is used, and 0 when there is no project.
				int duration;
				if (durationScale > 0) {
					duration = (int) (1000 * durationScale);
				} else if (mediaDatabase != null) {
					duration = mediaDatabase.getTotalDuration();
				} else {
					duration = 0;
				}

				mediaDatabase = (MediaDatabase) data
						.getSerializableExtra("serializableImgData");

				if (mediaDatabase == null)
					return;
				Logger.info("EditorActivity", "FILE_RESULT_EDITOR_CLIP list size = "
						+ mediaDatabase.getClipArray().size());

				// autoSwitchFlag is kept as the string "true" or "false". It is switched off as
				// soon as the project has more than one clip.
				if ("true".equals(autoSwitchFlag)) {
					if (mediaDatabase.getClipArray().size() > 1) {
						autoSwitchFlag = "false";
					}
				}

				if (mediaDatabase.getClipArray().size() > 0) {
					autoPlayEnabled = true;
					currentClipIndex = -1;
					isBackgroundChanged = true;
					isExportStarted = false;
					outputWidth = 0;
					outputHeight = 0;
					mediaDatabase.setCurrentClip(0);
					currentClip = mediaDatabase.getCurrentClip();
					mediaDatabase.isExecution = true;
					progressSeekBar.setList(mediaDatabase);
					int totalDuration = mediaDatabase.getTotalDuration();
					// When no old length was known, the new total stands in, so the 150 ms check
					// compares against the new length.
					if (duration == 0) {
						duration = totalDuration;
					}
					progressSeekBar.setMax(totalDuration / 1000f);

					if (fromChooseEditor && mediaDatabase != null
							&& mediaDatabase.hasVideo()) {
						if (clipRadioButton != null) {
							clipRadioButton.setText(com.dravelor.recorder.editor.R.string.clip);
						}
						if (lastMusicIndex == 1) {
							refreshClipTab();
						}
					}
					if (mediaDatabase.getFxThemeU3DEntity() != null
							&& mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0
							&& mediaDatabase.getSoundList() != null
							&& mediaDatabase.getSoundList().size() == 1
							&& !mediaDatabase.getSoundList().get(0).isCamera
							&& mediaDatabase.getSoundList().get(0).isTheme) {
						// A single theme track that ran to within 150 ms of the old end is
						// stretched to the new total. For example, an old duration of 10000 and an
						// end of 9900 (9900 >= 9850) become a new total of 12000. A track that
						// ended earlier keeps its end time.
						int gVideoEndTime = mediaDatabase.getSoundList().get(0).gVideoEndTime;
						if (gVideoEndTime >= (duration - 150)) {
							mediaDatabase.getSoundList().get(0).gVideoEndTime = totalDuration;
						}
					}

					if (mediaDatabase != null && mediaDatabase.hasVideo()) {
						if (clipRadioButton != null) {
							clipRadioButton.setText(com.dravelor.recorder.editor.R.string.clip);
						}
					} else {
						if (clipRadioButton != null) {
							clipRadioButton
									.setText(com.dravelor.recorder.editor.R.string.setting_clip_duration);
						}
					}

					saveProjectAsync();
				}
			}
			break;

		case 4:
			if (data != null) {
				Logger.info("cxs", "\u9009\u53d6\u56fe\u7247\u8fd4\u56de");
				int duration;
				if (durationScale > 0) {
					duration = (int) (1000 * durationScale);
				} else if (mediaDatabase != null) {
					duration = mediaDatabase.getTotalDuration();
				} else {
					duration = 0;
				}

				mediaDatabase = (MediaDatabase) data
						.getSerializableExtra("serializableImgData");
				// The flag defaults to false when the extra is absent. Later results use it to
				// decide whether the clip tab label is refreshed.
				fromChooseEditor = data.getBooleanExtra("isEditorToChooseToEditor", false);
				Logger.info("cxs",
						"list size = " + mediaDatabase.getClipArray().size());

				if ("true".equals(autoSwitchFlag)) {
					if (mediaDatabase.getClipArray().size() > 1) {
						autoSwitchFlag = "false";
					}
				}

				if (EditorChooseActivityTab.isU3DTheme
						&& mediaDatabase.getFxThemeU3DEntity() != null
						&& mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
					mediaDatabase
							.initThemeU3D(
									mediaDatabase.getFxThemeU3DEntity(),
									false,
									mediaType != null
											&& mediaType.equals("image"),
									false);
				}

				if (mediaDatabase.getClipArray().size() > 0) {
					int totalDuration = mediaDatabase.getTotalDuration();
					if (duration == 0) {
						duration = totalDuration;
					}
					// With a U3D theme the project is marked "image/video" and the clip settings
					// button is hidden.
					if (EditorChooseActivityTab.isU3DTheme) {
						mediaType = "image/video";
						mediaDatabase.load_type = "image/video";
						clipSettingBtn.setVisibility(View.GONE);
						if (mediaDatabase.getFxThemeU3DEntity() != null
								&& mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0
								&& mediaDatabase.getSoundList() != null
								&& mediaDatabase.getSoundList().size() == 1
								&& !mediaDatabase.getSoundList().get(0).isCamera
								&& mediaDatabase.getSoundList().get(0).isTheme) {
							int gVideoEndTime = mediaDatabase.getSoundList().get(0).gVideoEndTime;
							if (gVideoEndTime >= (duration - 150)) {
								mediaDatabase.getSoundList().get(0).gVideoEndTime = totalDuration;
							}
						}
					}

					if (mediaDatabase != null && mediaDatabase.hasVideo()) {
						if (clipRadioButton != null) {
							clipRadioButton.setText(com.dravelor.recorder.editor.R.string.clip);
						}
						if (filterRadioButton != null) {
							filterRadioButton.setText(com.dravelor.recorder.editor.R.string.clip);
						}
						if (lastMusicIndex == 1) {
							refreshClipTab();
						}
					} else {
						if (clipRadioButton != null) {
							clipRadioButton
									.setText(com.dravelor.recorder.editor.R.string.setting_clip_duration);
						}
						if (filterRadioButton != null) {
							filterRadioButton
									.setText(com.dravelor.recorder.editor.R.string.setting_clip_duration);
						}
					}

					mediaDatabase.setCurrentClip(0);
					currentClip = mediaDatabase.getCurrentClip();
					mediaDatabase.isExecution = true;
					progressSeekBar.setList(mediaDatabase);
					progressSeekBar.setMax(totalDuration / 1000f);
					saveProjectAsync();
				}
			}
			break;

		case 5:
			if (data != null) {
				Logger.info("cxs", "手绘图片返回");
				int duration;
				if (durationScale > 0) {
					duration = (int) (1000 * durationScale);
				} else if (mediaDatabase != null) {
					duration = mediaDatabase.getTotalDuration();
				} else {
					duration = 0;
				}

				MediaDatabase tempMediaDatabase = (MediaDatabase) data
						.getSerializableExtra("serializableImgData");
				Logger.info("cxs",
						"list size = " + tempMediaDatabase.getClipArray().size());

				// The returned clips are spliced in ahead of a trailing append clip, which is
				// taken off and put back last. For example, [A, B, End] plus [X, Y] gives [A, B,
				// X, Y, End]. This needs a current project with at least one clip. Only each
				// clip's path and clipType are copied over.
				MediaClip clip_last = mediaDatabase.getClipArray().get(
						mediaDatabase.getClipArray().size() - 1);
				if (clip_last.isAppendClip) {
					mediaDatabase.getClipArray().remove(
							mediaDatabase.getClipArray().size() - 1);
				} else {
					clip_last = null;
				}

				for (int i = 0; i < tempMediaDatabase.getClipArray().size(); i++) {
					mediaDatabase.addClip(tempMediaDatabase.getClip(i).path,
							tempMediaDatabase.getClip(i).clipType);
				}

				if (clip_last != null) {
					mediaDatabase.getClipArray().add(clip_last);
				}

				if ("true".equals(autoSwitchFlag)) {
					if (mediaDatabase.getClipArray().size() > 1) {
						autoSwitchFlag = "false";
					}
				}

				if (EditorChooseActivityTab.isU3DTheme
						&& mediaDatabase.getFxThemeU3DEntity() != null
						&& mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
					mediaDatabase
							.initThemeU3D(
									mediaDatabase.getFxThemeU3DEntity(),
									false,
									mediaType != null
											&& mediaType.equals("image"),
									false);
				}

				if (mediaDatabase.getClipArray().size() > 0) {
					mediaDatabase.setCurrentClip(0);
					currentClip = mediaDatabase.getCurrentClip();
					mediaDatabase.isExecution = true;
					int totalDuration = mediaDatabase.getTotalDuration();
					if (duration == 0) {
						duration = totalDuration;
					}
					progressSeekBar.setList(mediaDatabase);
					progressSeekBar.setMax(totalDuration / 1000f);
					if (EditorChooseActivityTab.isU3DTheme
							&& mediaDatabase.getFxThemeU3DEntity() != null
							&& mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0
							&& mediaDatabase.getSoundList() != null
							&& mediaDatabase.getSoundList().size() == 1
							&& !mediaDatabase.getSoundList().get(0).isCamera
							&& mediaDatabase.getSoundList().get(0).isTheme) {
						int gVideoEndTime = mediaDatabase.getSoundList().get(0).gVideoEndTime;
						if (gVideoEndTime >= (duration - 150)) {
							mediaDatabase.getSoundList().get(0).gVideoEndTime = totalDuration;
						}
					}

					// Unlike the other cases, there is no null check on clipRadioButton here.
					if (mediaDatabase != null && mediaDatabase.hasVideo()) {
						clipRadioButton.setText(com.dravelor.recorder.editor.R.string.clip);
					} else {
						clipRadioButton
								.setText(com.dravelor.recorder.editor.R.string.setting_clip_duration);
					}

					saveProjectAsync();
				}
			}
			break;

		case 18:
			if (data != null) {
				mediaDatabase = (MediaDatabase) data
						.getSerializableExtra("serializableImgData");
				isBackgroundChanged = true;
				isExportStarted = false;
				outputWidth = 0;
				outputHeight = 0;
				isDragEnabled = true;
				mediaDatabase.setCurrentClip(0);
				FxConfig.forceSoftwareDecode = true;
				saveProjectAsync();
			}
			break;
		case 11:
			// Only resultCode 11 is accepted, and data is read without a null check.
			if (resultCode == 11) {
				autoPlayEnabled = true;
				mediaDatabase = (MediaDatabase) data
						.getSerializableExtra("serializableImgData");
				saveProjectAsync();

				if (mediaDatabase.getClipArray().size() > 0) {
					currentClipIndex = -1;
					isBackgroundChanged = true;
					isExportStarted = false;
					outputWidth = 0;
					outputHeight = 0;
					mediaDatabase.setCurrentClip(0);
					currentClip = mediaDatabase.getCurrentClip();
					mediaDatabase.isExecution = true;
					progressSeekBar.setList(mediaDatabase);
					progressSeekBar
							.setMax(mediaDatabase.getTotalDuration() / 1000f);
					saveProjectAsync();
				}
			}
			break;

		case 15:
			// This case rebuilds the seek bar but does not save the project.
			if (resultCode == 15) {
				autoPlayEnabled = true;
				mediaDatabase = (MediaDatabase) data
						.getSerializableExtra("serializableImgData");
				if (mediaDatabase.getClipArray().size() > 0) {
					currentClipIndex = -1;
					isBackgroundChanged = true;
					isExportStarted = false;
					outputWidth = 0;
					outputHeight = 0;
					mediaDatabase.setCurrentClip(0);
					currentClip = mediaDatabase.getCurrentClip();
					mediaDatabase.isExecution = true;
					progressSeekBar.setList(mediaDatabase);
					progressSeekBar
							.setMax(mediaDatabase.getTotalDuration() / 1000f);
				}
			}
			break;

		case 20:
			if (data != null) {
				ArrayList list = data
						.getParcelableArrayListExtra("SortResult");
				if (sortHelper != null) {
					sortHelper.setSortResult(list);
				}
			}
			break;
		case 2:
			// Only these six result codes reload the project. Each also turns off
			// FxConfig.previewEnabled.
			if (resultCode == 2 || resultCode == 6 || resultCode == 7
					|| resultCode == 8 || resultCode == 9 || resultCode == 19) {
				autoPlayEnabled = true;
				FxConfig.previewEnabled = false;
				mediaDatabase = (MediaDatabase) data
						.getSerializableExtra("serializableImgData");
				if (mediaDatabase.getClipArray().size() > 0) {
					currentClipIndex = -1;
					isBackgroundChanged = true;
					isExportStarted = false;
					outputWidth = 0;
					outputHeight = 0;
					mediaDatabase.setCurrentClip(0);
					currentClip = mediaDatabase.getCurrentClip();
					mediaDatabase.isExecution = true;
					progressSeekBar.setList(mediaDatabase);
					progressSeekBar
							.setMax(mediaDatabase.getTotalDuration() / 1000f);
					saveProjectAsync();
				}
			}
			break;

		case 16:
			// No data means the editor stays open. Data without the "exportend" extra counts as a
			// finished export and closes the activity.
			boolean isExportEnd = false;
			if (data != null) {
				isExportEnd = data.getBooleanExtra("exportend", true);
			}
			if (isExportEnd) {
				finish();
			} else {
				refreshVideoLayout();
			}
			break;

		case 3:
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					int filtermode = extras.getInt("filtermode");
					mediaDatabase.setmFilterMode(filtermode);
					if (mediaDatabase != null) {
						// The filter goes onto the project and onto clips whose mediaType is 0.
						// Other clips keep their own filter.
						for (MediaClip l : mediaDatabase.getClipArray()) {
							if (l.mediaType == 0) {
								l.setFilterMode(filtermode);
							}
						}
					}
					ToastUtil.showResTextWithGravity(com.dravelor.recorder.editor.R.string.editor_fx_info,
							-1, Toast.LENGTH_LONG);

				}
			}
			break;

		case 12:
			SoundEntity musicSound = null;
			if (data != null) {
				boolean isVideosMuteFlag = data.getBooleanExtra(
						"isVideosMuteFlag", false);
				if (isVideosMuteFlag) {
					mediaDatabase = (MediaDatabase) data
							.getSerializableExtra("serializableImgData");
					mediaDatabase.isVideosMute = data.getBooleanExtra(
							"isVideosMute", false);
				} else {
					musicSound = (SoundEntity) data
							.getSerializableExtra("item");
					mediaDatabase = (MediaDatabase) data
							.getSerializableExtra("serializableImgData");
				}
			} else if (resultCode == 0 && data == null) {
				// With no data and RESULT_CANCELED, the pick is taken from the static
				// selectedSound. That field is then set back to null so the same sound is not
				// applied twice.
				musicSound = MusicActivityNew.selectedSound;
				if (musicSound != null) {
					MusicActivityNew.selectedSound = null;
				}
			}

			// On the mute path musicSound is still null, so the existing sound list is kept.
			if (mediaDatabase != null && musicSound != null) {
				// A chosen sound replaces every existing sound rather than adding to them.
				if (mediaDatabase.getSoundList() != null) {
					mediaDatabase.getSoundList().clear();
					mediaDatabase.upCameraClipAudio();
				}

				musicSound.gVideoStartTime = 0;
				// 得到总时长
				musicSound.gVideoEndTime = mediaDatabase.getTotalDuration();
				// If the project total is 0, the end time falls back to the player's length in
				// seconds times 1000, then to durationScale times 1000. Otherwise it stays 0.
				if (musicSound.gVideoEndTime == 0) {
					if (clipManager != null && clipManager.getPlayer() != null) {
						musicSound.gVideoEndTime = (int) (clipManager
								.getPlayer().getTotalOutputTime() * 1000);
					} else if (durationScale > 0) {
						musicSound.gVideoEndTime = (int) (1000 * durationScale);
					}
				}

				mediaDatabase.addSoundEntity(musicSound);
			}

			if (mediaDatabase != null && mediaDatabase.getClipArray().size() > 0) {
				autoPlayEnabled = true;
				currentClipIndex = -1;
				isBackgroundChanged = true;
				isExportStarted = false;
				outputWidth = 0;
				outputHeight = 0;
				mediaDatabase.setCurrentClip(0);
				currentClip = mediaDatabase.getCurrentClip();
				mediaDatabase.isExecution = true;
				progressSeekBar.setList(mediaDatabase);
				progressSeekBar
						.setMax(mediaDatabase.getTotalDuration() / 1000f);
				saveProjectAsync();
			}

			if (mediaDatabase != null && mediaDatabase.getSoundList() != null
					&& mediaDatabase.getSoundList().size() > 0) {
				SoundEntity mSoundEntity = mediaDatabase.getSoundList().get(0);
				updateMusicVolumeUi(mSoundEntity);
			} else {
				updateMusicVolumeUi(null);
			}

			// 非傻瓜式编辑模式
			if (!"editor_mode_easy"
					.equalsIgnoreCase(editorMode)) {

				// Theme music is applied only when the sound carries a non-empty musicTimeStamp.
				if (musicSound != null) {
					String musicPath = musicSound.musicTimeStamp;
					if (musicPath != null && !"".equals(musicPath)) {
						applyThemeMusic(pendingMusicIndex);
					}
				}

				// editorState 2 shows its sound in the cloud-eye music views; any other state uses the
				// music panel views.
				if (editorState == 2) {
					if (mediaDatabase != null
							&& mediaDatabase.getSoundList() != null
							&& mediaDatabase.getSoundList().size() > 0) {

						addMusicLayout.setVisibility(View.GONE);
						replaceMusicLayout.setVisibility(View.VISIBLE);

						titleText.setVisibility(View.VISIBLE);
						deleteMusicLayout.setVisibility(View.VISIBLE);

						SoundEntity item = mediaDatabase.getSoundList().get(0);
						musicNameText.setText(item.name);
						titleText.setText(SystemUtility
								.getTimeMinSecFormt(item.duration));
					} else {

						addMusicLayout.setVisibility(View.VISIBLE);
						replaceMusicLayout.setVisibility(View.GONE);

						titleText.setVisibility(View.GONE);
						deleteMusicLayout.setVisibility(View.GONE);

					}
				} else {
					if (mediaDatabase != null
							&& mediaDatabase.getSoundList() != null
							&& mediaDatabase.getSoundList().size() > 0) {

						addSoundLayout.setVisibility(View.GONE);
						musicPanelLayout.setVisibility(View.VISIBLE);

						soundDurationText.setVisibility(View.VISIBLE);
						bottomBar2.setVisibility(View.VISIBLE);

						SoundEntity item = mediaDatabase.getSoundList().get(0);
						durationText2.setText(item.name);
						soundDurationText.setText(SystemUtility
								.getTimeMinSecFormt(item.duration));
					} else {

						addSoundLayout.setVisibility(View.VISIBLE);
						musicPanelLayout.setVisibility(View.GONE);

						soundDurationText.setVisibility(View.GONE);
						bottomBar2.setVisibility(View.GONE);

					}

				}
			}
			// Message 44 is sent at the end of every music result, but only when playHandler
			// exists.
			Message msg = new Message();
			msg.what = 44;
			Handler playHandler = this.playHandler;
			if(playHandler != null){
				playHandler.sendMessage(msg);
			}
			break;

		default:
			break;

		}

	}


    public boolean isDebugMode = false;
    boolean needMeasureGlView = true;
    private boolean exportDone = false;
    private boolean playOnResume;
    private int applyNewThemeId = 0;
    private View menuView;
    private boolean isClipDel = false;

    private boolean autoExportScheduled = false;
    private boolean glSizeReady = false;
    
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
                    VideoEditorApplication.goHome(EditorActivity.this);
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
                openClipEditor();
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
        VideoEditorApplication.getInstance().thirdPartExtras = null;
        Logger.info("TimeTag", "EditorActivity.onCreate begin");

        editorInstance = this;
        VideoEditorApplication.getInstance().initLiteMode();
        VideoEditorApplication.getInstance().startHwEncoderCheck();
        VideoEditorApplication.getInstance();
        VideoEditorApplication.checkLiteUnlockState();
        MemoryInfoUtil.logMemoryInfo("EditorActivity onCreate before:");

        uiHandler = new Handler();
        FxTitleEntity.getFxTitleEntityInstance().resetState();
        // The current draft is cleared before the intent may set a new one, so an earlier draft
        // cannot stay current.
        VideoEditorApplication.getInstance().getDraftBoxManager().clearCurrentDraft();
        
        boolean editDraft = false;
        
        if (getIntent() != null) {
            Serializable ser = getIntent().getSerializableExtra("draftboxentity");
            if (ser != null) {
                editDraft = true;
                DraftBoxEntity mDraftBoxEntity = (DraftBoxEntity) ser;
                VideoEditorApplication.getInstance().getDraftBoxManager().setCurrentDraft(mDraftBoxEntity);
                // A draft's database takes priority. The intent extra is read below only when this
                // is still null.
                mediaDatabase = mDraftBoxEntity.getPreviewProjectDatabase();
				// The mosaic geometry is copied into static ViewConfig fields, which are shared by
				// every later view.
				if (mediaDatabase != null && mediaDatabase.hasMosaic) {
                    MyView.useFilterEffect = true;
                    SizeConstants.maxWidth = mediaDatabase.mosaicCurrentWidth;
                    SizeConstants.maxHeight = mediaDatabase.mosaicCurrentHeight;
                    SizeConstants.bannerWidth = mediaDatabase.mosaicTopleftX;
                    SizeConstants.strokeWidth = mediaDatabase.mosaicTopleftY;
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
        Logger.info("EditorClip", "one_clip=" + one_clip);
        if (!TextUtils.isEmpty(one_clip)) {
            autoSwitchFlag = one_clip;
        }
        contestId = getIntent().getIntExtra("contest_id", 0);
        applyNewThemeId = getIntent().getIntExtra("apply_new_theme_id", 0);
        projectName = getIntent().getStringExtra("name");
        ordinal = getIntent().getIntExtra("ordinal", 0);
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
        if (VideoEditorApplication.getScreenSize(context, true) * VideoEditorApplication.screenHeight == 384000) {
            setContentView(R.layout.editor_activity_new_800x480);
        } else if (VideoEditorApplication.getScreenSize(context, true) * VideoEditorApplication.screenHeight == 153600) {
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

        loadToolbarViews(editorMode);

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
        	FxConfig.watermarkEnabled = false;
        	FxConfig.fullscreenMode = false;
            clipEditButton.setVisibility(View.GONE);
        } else {
        	if(FxConfig.selectedTab == 0) {
        		FxConfig.fullscreenMode = true;
        	} else {
            	if (FxConfig.selectedTab == 1) {
            		FxConfig.watermarkEnabled = false;
                    clipEditButton.setVisibility(View.GONE);
            	} else {
                    clipEditButton.setVisibility(View.GONE);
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

        Logger.info("TimeTag", "EditorActivity.onCreate end");
        menuView = findViewById(R.id.menuView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_editor_activity, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        Logger.info("TimeTag", "EditorActivity.onDestroy begin");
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
        dismissLoadingDialog();

        super.onDestroy();

        Logger.info("ClearVideoPath", "EditorActivity.onDestroy");

        // Shared player state is kept when the export mode is 4.
        if (VideoCreator.getExportMode() != 4) {
            MediaPin.clear();
        }
        Logger.info("TimeTag", "EditorActivity.onDestroy end");
        unregisterEventListeners();
        
        // unregisterReceiver throws if the receiver is not registered. onStart is where it gets
        // registered.
        try {
        	unregisterReceiver(watermarkReceiver);
		} catch (Exception e2) {
			e2.printStackTrace();
		}
        
        // Pending callbacks are dropped so that delayed tips cannot run after destroy.
        if(playHandler!=null)
        {
        	playHandler.removeCallbacksAndMessages(null);
        	playHandler=null;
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
                    && !VideoEditorApplication.isProPackage()) {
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
            exportVideoQuality = AppPrefs.getExportType(context, 0);
            saveProjectAsync();
            Logger.info("showExportDialog", "showExportDialog---77777");
            showExportDialog2();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.info("VIDEOEDIT", "EditorActivity onPause");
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
                    editorContainer.removeView(playerController.getRenderView());
                    playerController.releaseBackgroundView();
                    playerController = null;
                }
                bottomBarLayout.setVisibility(View.GONE);
            } else {
                if (playerController != null && playerController.isPlaying()) {
                    playerController.pauseRender();
                    playerController.stopVideoClips();
                    stopAudioServices();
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
        FxConfig.exportEnabled = false;
        exportDone = false;
        VideoEditorApplication.getInstance().currentActivity = this;
        Logger.info("TimeTag", "EditorActivity.onResume begin");
        Logger.info("EditorActivity", "onResume=====");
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
                if (clipManager == null) {
                    if (playerController != null) {
                        playerController.setSeekRange(0, mediaDatabase.getClipArray().size() - 1);
                        clipManager = new ClipManager(this, playerController, playHandler);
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
        Logger.info("TimeTag", "EditorActivity.onResume end");
        if (UserInfoPrefs.getGooglePlaySub(context) || UserInfoPrefs.getGooglePlaySub(context)) {
            clipEditButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {

        Logger.info("TimeTag", "EditorActivity.onStop begin");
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
        Logger.info("VIDEOEDIT", "EditorActivity onStop");

        unbindAllServices();
        Logger.info("ClearVideoPath", "EditorActivity.onStop");

        MemoryInfoUtil.logMemoryInfo("EditorActivity onStop after:");
        Logger.info("TimeTag", "EditorActivity.onStop end");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Logger.info("TimeTag", "onWindowFocusChanged begin");
        Logger.info("EditorActivity", "onWindowFocusChanged==============" + hasFocus);
        // This is set before the focus check, so it becomes true on any focus change, gained or
        // lost.
        isActivityVisible = true;
        if (!hasFocus) {
            return;
        }
        // This runs once, because the flag is cleared straight away. The container size is saved
        // first, then replaced by the render view's size when a player exists. For example, a
        // 1080x607 container gives glOriginWidth 1080 and glOriginHeight 607, even if
        // outputWidth and outputHeight are later overwritten.
        if (needMeasureGlView) {
            needMeasureGlView = false;

            outputWidth = editorContainer.getWidth();
            glOriginHeight = outputHeight = editorContainer.getHeight();
            glOriginWidth = outputWidth;
            if (playerController != null) {
                outputWidth = playerController.getRenderView().getWidth();
                outputHeight = playerController.getRenderView().getHeight();
            }
            glSizeReady = true;
            Logger.info("EditorActivity", "onWindowFocusChanged glOriginWidth:" + glOriginWidth + " glOriginHeight:" + glOriginHeight);
            if (mediaDatabase.getFxThemeU3DEntity() != null &&
                    mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
                resizeGlView(true);
            } else {
                resizeGlView(false);
            }
            // Plays the whole project once, then opens the export dialog
            if (VideoEditorApplication.proVersion) {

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
                                exportVideoQuality = 1;
                                Logger.info("showExportDialog", "showExportDialog---99999");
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
        Logger.info("TimeTag", "onWindowFocusChanged end");
        // The clip list and the effect list share autoExportScheduled, so the tips are shown at
        // most once, 300 ms later.
        if (clipList!= null) {
            if (clipList.getVisibility() == View.VISIBLE) {
                clipAdapter.setEditable(hasPendingPlay);
                if(hasPendingPlay && isEditorReady)
                {
                    if(playHandler!=null)
                    {
                        playHandler.postDelayed(new Runnable() {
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
                    if(playHandler!=null)
                    {
                        playHandler.postDelayed(new Runnable() {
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
                    FileUtil.createDirectory(ouputPath);
                    String temp_path = null;
                    if (temp_dir_path == null) {
                        temp_path = FileManager.getTempDir();
                    } else {
                        temp_path = temp_dir_path;
                    }
                    FileUtil.createDirectory(temp_path);
                    mediaDatabase = new MediaDatabase(ouputPath, temp_path);

                    VideoEditorApplication.getInstance().thirdPartExtras = extras;
                    mediaType = "image/video";
                    int error = 1;
                    String error_message = "video export ok";
                    for (String inputPath : input_files_path) {
                        Logger.info("EditorActivity", "inputPath:" + inputPath);
                        if (inputPath != null) {
                            if (!FileUtil.pathExists(inputPath)) {
                                continue;
                            }
                            if (Tools.isLegacyVideoFile(inputPath)) {
                                ToastUtil.showResText(com.dravelor.recorder.editor.R.string.unregnizeformat);
                                if (AppInstallChecker.isAppInstalled(context)) {

                                    if (input_files_path.size() > 1) {
                                        WindowHelper.reportEvent(context, "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY_MULTI");

                                    } else {
                                        WindowHelper.reportEvent(context, "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY");

                                    }
                                    Intent intent_make = getPackageManager().getLaunchIntentForPackage("com.obsavel.videocompress");
                                    if (intent_make != null) {
                                        startActivity(intent_make);
                                    }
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
                                ((VideoEditorApplication) getApplicationContext()).startHwEncoderCheck();
                            }
                            if (FileUtil.isTooBig(context, inputPath, false)) {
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
                                            Toast.LENGTH_LONG);
                                    error = -4;
                                    error_message = "video export error,unsupported video format";
                                    break;
                                case 5:
                                    // 超出最大导入视频数量，不能导入
                                    ToastUtil.showResTextWithGravity(com.dravelor.recorder.editor.R.string.exceed_cliplimit_video,
                                            -1,
                                            Toast.LENGTH_LONG);
                                    error = -4;
                                    error_message = "video export error,unsupported video format";
                                    break;
                                case 6:
                                    // 图片或视频截取的时候发现不符合标准的来源，不能导入
                                    ToastUtil.showResTextWithGravity(com.dravelor.recorder.editor.R.string.add_video_format,
                                            -1,
                                            Toast.LENGTH_LONG);
                                    error = -4;
                                    error_message = "video export error,unsupported video format";
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                    if (error != 1) {
                        com.obsavel.videoeditor.entity.ThirdPartHelper.returnToThirdPartApp(EditorActivity.this, ouputPath + File.separator + output_file_name, error, error_message);

                        EditorActivity.this.finish();
                        com.obsavel.videoeditor.entity.ThirdPartHelper.resetThirdPartSession(context);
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
                    String temp_path = VideoEditorApplication.getWorkDir();

                    File outputFile = new File(ouputPath);
                    if (!outputFile.exists()) {// Determine if the directory exists
                        outputFile.mkdirs();// Create a folder
                    }
                    mediaDatabase = new MediaDatabase(ouputPath, temp_path);
                    String sendPath = null;
                    for (Uri inputPath : imagePathList) {
                        sendPath = FileUtil.getFilePathFromUri(context, inputPath);
                        Logger.info("EditorActivity", "sendPath-->" + sendPath);
                        if (sendPath == null) {
                            Logger.warn("EditorActivity", "intent.getDataString is null!222");
                            if (inputPath.toString().contains("file://")) {
                                sendPath = inputPath.getPath();

                            } else if (inputPath.toString().contains(
                                    "content://")) {
                                String urlpath = inputPath.getPath();
                                if (urlpath != null) {
                                    sendPath = FileUtil.getDataColumnPath(this, inputPath);
                                }

                            }
                            if (sendPath == null) {
                                continue;
                            }
                        }
                        if (Tools.isLegacyVideoFile(sendPath)) {
                            ToastUtil.showResText(com.dravelor.recorder.editor.R.string.unregnizeformat);
                            if (AppInstallChecker.isAppInstalled(context)) {
                                if (imagePathList.size() > 1) {
                                    WindowHelper.reportEvent(context, "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY_MULTI");

                                } else {
                                    WindowHelper.reportEvent(context, "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY");

                                }
                                Intent intent_make = getPackageManager().getLaunchIntentForPackage("com.obsavel.videocompress");
                                if (intent_make != null) {
                                    startActivity(intent_make);
                                }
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
                        if (FileUtil.isTooBig(context, sendPath, false)) {
                            return finishOnBack();
                        }
                        if (FxConfig.outputFormatId == 0) {
                            ((VideoEditorApplication) getApplicationContext()).startHwEncoderCheck();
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
                                        Toast.LENGTH_LONG);
                                break;
                            case 5:
                                // 超出最大导入视频数量，不能导入
                                ToastUtil.showResTextWithGravity(com.dravelor.recorder.editor.R.string.exceed_cliplimit_video,
                                        -1,
                                        Toast.LENGTH_LONG);
                                break;
                            case 6:
                                // 图片或视频截取的时候发现不符合标准的来源，不能导入
                                if ("image".equals(mediaType)) {
                                    ToastUtil.showResTextWithGravity(com.dravelor.recorder.editor.R.string.add_video_format,
                                            -1,
                                            Toast.LENGTH_LONG);
                                } else if ("video".equals(mediaType)) {
                                    ToastUtil.showResTextWithGravity(com.dravelor.recorder.editor.R.string.add_video_format,
                                            -1,
                                            Toast.LENGTH_LONG);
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
                        String intadata = FileUtil.getFilePathFromUri(
                                context,
                                intent2.getData());

                        if (intadata == null) {
                            return finishOnBack();
                        }
                        String ouputPath = FileManager.getOutputDir(3);
                        String temp_path = VideoEditorApplication.getWorkDir();

                        File outputFile = new File(ouputPath);
                        if (!outputFile.exists()) {// Determine if the directory exists
                            outputFile.mkdirs();// Create a folder
                        }
                        mediaDatabase = new MediaDatabase(ouputPath, temp_path);
                        if (FileUtil.isTooBig(context, intadata,
                                false)) {
                            return finishOnBack();
                        }
                        if (FxConfig.outputFormatId == 0) {
                            ((VideoEditorApplication) getApplicationContext()).startHwEncoderCheck();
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
                                        Toast.LENGTH_LONG);
                                return finishOnBack();
                            case 5:
                                // 超出最大导入视频数量，不能导入
                                ToastUtil.showResTextWithGravity(com.dravelor.recorder.editor.R.string.exceed_cliplimit_video,
                                        -1,
                                        Toast.LENGTH_LONG);
                                return finishOnBack();
                            case 6:
                                // 图片或视频截取的时候发现不符合标准的来源，不能导入
                                if ("image".equals(mediaType)) {
                                    ToastUtil.showResTextWithGravity(com.dravelor.recorder.editor.R.string.add_video_format,
                                            -1,
                                            Toast.LENGTH_LONG);
                                } else if ("video".equals(mediaType)) {
                                    ToastUtil.showResTextWithGravity(com.dravelor.recorder.editor.R.string.add_video_format,
                                            -1,
                                            Toast.LENGTH_LONG);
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
                    com.dravelor.recorder.editor.R.string.unvailable_video), -1, Toast.LENGTH_LONG);
            return finishOnBack();

        } else if (ac.equals(Intent.ACTION_VIEW)) {
            Uri uri = intent2.getData();
            if (uri == null) {
                return finishOnBack();
            }
            String path = null;
            WindowHelper.reportEvent(context, "EDITOR_ACTIVITY_ACTION_VIEW");

            path = FileUtil.getFilePathFromUri(context, uri);
            if (path == null) {
                Logger.warn("EditorActivity", "intent.getDataString is null!222");
                if (uri.toString().contains("file://")) {
                    path = uri.getPath();

                } else if (uri.toString().contains("content://")) {
                    String urlpath = uri.getPath();
                    if (urlpath != null) {
                        path = FileUtil.getDataColumnPath(this, uri);
                    }

                }
                if (path == null) {
                    return finishOnBack();
                }
            }

            if (Tools.isLegacyVideoFile(path)) {
                ToastUtil.showResText(com.dravelor.recorder.editor.R.string.unregnizeformat);
                if (AppInstallChecker.isAppInstalled(context)) {
                    WindowHelper.reportEvent(context, "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY");

                    Intent intent_make = getPackageManager().getLaunchIntentForPackage("com.obsavel.videocompress");
                    if (intent_make != null) {
                        startActivity(intent_make);
                    }
                    finish();
                } else {
                    WindowHelper.reportEvent(context, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY");

                    VideoEditorApplication.getInstance().openMarketUrl(context, "https://goo.gl/uWPD21");
                }
                return false;
            }

            String ouputPath = FileManager.getOutputDir(3);
            String temp_path = VideoEditorApplication.getWorkDir();

            File outputFile = new File(ouputPath);
            if (!outputFile.exists()) {// Determine if the directory exists
                outputFile.mkdirs();// Create a folder
            }
            mediaDatabase = new MediaDatabase(ouputPath, temp_path);
            if (FileUtil.isTooBig(context, path, false)) {
                return finishOnBack();
            }
            if (FxConfig.outputFormatId == 0) {
                ((VideoEditorApplication) getApplicationContext()).startHwEncoderCheck();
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
                            Toast.LENGTH_LONG);
                    return finishOnBack();
                case 5:
                    // 超出最大导入视频数量，不能导入
                    ToastUtil.showResTextWithGravity(com.dravelor.recorder.editor.R.string.exceed_cliplimit_video,
                            -1,
                            Toast.LENGTH_LONG);
                    return finishOnBack();
                case 6:
                    // 图片或视频截取的时候发现不符合标准的来源，不能导入
                    if ("image".equals(mediaType)) {
                        ToastUtil.showResTextWithGravity(com.dravelor.recorder.editor.R.string.add_video_format,
                                -1,
                                Toast.LENGTH_LONG);
                    } else if ("video".equals(mediaType)) {
                        ToastUtil.showResTextWithGravity(com.dravelor.recorder.editor.R.string.add_video_format,
                                -1,
                                Toast.LENGTH_LONG);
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
                com.dravelor.recorder.editor.R.string.unvailable_video), -1, Toast.LENGTH_LONG);
        return finishOnBack();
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
