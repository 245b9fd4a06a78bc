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
import com.obsavel.videoeditor.windowmanager.WindowHelper;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import app.editor.adapter.EditAdvanceAdapter;
import adapter.MusicAdapter;
import app.editor.adapter.ThemeFilterAdapter;
import app.download.DownloadListener2;
import event.EventListener;
import event.EventMessage;
import model.BackgroundColorItem;
import player.PlayerController;
import app.prefs2.ClipManager;
import app.prefs2.UserInfoPrefs;
import editor.render.MyView;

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
            switch (event.getEventId()) {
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
    public static String[] transitionTypeNames = {"OUTPUT_TRANS_NONE", "OUTPUT_TRANS_CLOCK", "OUTPUT_TRANS_IRIS_INOUT",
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
    private MusicAdapter musicAdapter;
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
    private ExportEventListener exportEventListener;
    private boolean isMusicMutedFlag;
    private boolean isExportStarted;
    private Handler handler;
    public Context context;
    private boolean isPaused;
    private HorizontalListView fxHorizontalList;
    private long mStartTime;
    private MusicAdapter voiceAdapter;
    private boolean isSeeking;
    private MusicAdapter transAdapter;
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
    private MusicAdapter stickerAdapter;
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
    private AudioClipService audioClipService = null;
    private VoiceClipService voiceClipService = null;
    private FxSoundService fxSoundService = null;
    private int editorState = 0;
    private PlayerController playerController = null;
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
    private ClipManager clipManager = null;
    private MediaDatabase mediaDatabase = null;
    private MediaClip currentClip = null;
    private int currentClipIndex = 0;
    private String stateFlag = "false";
    private PowerManager.WakeLock wakeLock = null;
    private float lastTouchX = 0.0F;
    private float lastTouchY = 0.0F;
    private float renderTime = 0.0F;
    private int lastMusicIndex = -1;
    private boolean isMusicChanged = false;
    private boolean isVoiceChanged = false;
    private String editorType = "";
    private int editorMode = 0;
    private boolean isFromShare = false;
    private boolean isFromHome = false;
    private MyView editorRenderView = null;
    private int audioState = 0;
    private boolean hasShownTip = false;
    private int lastClickedIndex = -1;
    private boolean isResumedFlag = false;
    private boolean isStoppedFlag = false;
    private boolean isDestroyedFlag = false;
    private int glViewWidth = 0;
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
                    EditorActivity.this.audioClipService.setCurrentPosition(
                            (int) (EditorActivity.this.playerController.getRenderTime() * 1000.0F));
                }
                // setPlayer runs even when playerController is null; only the position sync above
                // is skipped in that case.
                EditorActivity.this.audioClipService.setPlayer(EditorActivity.this.playerController);
                // start is called last so the service begins with its list, position and player
                // already set.
                EditorActivity.this.audioClipService.start();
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
                EditorActivity.this.voiceClipService.setMusicPaths(EditorActivity.this.mediaDatabase.f_music,
                        EditorActivity.this.mediaDatabase.f_music);
                EditorActivity.this.voiceClipService.setVoiceList(EditorActivity.this.mediaDatabase.getVoiceList());
                if (EditorActivity.this.playerController != null) {
                    // Converts seconds to milliseconds the same way as the audio connection, for
                    // example 1.2 s becomes 1200.
                    EditorActivity.this.voiceClipService.setCurrentPosition(
                            (int) (EditorActivity.this.playerController.getRenderTime() * 1000.0F));
                }
                EditorActivity.this.voiceClipService.setPlayer(EditorActivity.this.playerController);
                // start is called only after the music paths, voice list, position and player have
                // been set.
                EditorActivity.this.voiceClipService.start();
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
                    EditorActivity.this.fxSoundService.setCurrentPosition(
                            (int) (EditorActivity.this.playerController.getRenderTime() * 1000.0F));
                }
                EditorActivity.this.fxSoundService.setPlayer(EditorActivity.this.playerController);
                // start is called only after the fx sound list, position and player have been set.
                EditorActivity.this.fxSoundService.start();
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
}
