/*
 * Lets the user add, style, time and animate text overlays on a video project, then hands the
 * edited project back or starts a GIF export. onCreate reads the MediaDatabase from the intent,
 * removes the append clips at both ends and takes a deep copy of the text list. The first window
 * focus builds the preview in rebuildPreview and then rebuilds one FreePuzzleView token per saved
 * text in initTextEntities. currentTextEntity is the state that nearly every path shares: timeline
 * callbacks, overlay gestures and the config popup each select or edit it, and most edits send
 * message 13 or 25 to PlaybackHandler, which pushes the project into clipTimeHelper so the preview
 * redraws. The music, voice and sound services are bound lazily and kept at the render time plus
 * firstClipDuration. finishEditing puts the append clips back, deletes unused subtitle bitmaps and
 * returns the project with result code 8.
 */
package com.obsavel.videoeditor.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.paintviews.ColorPickerOvalView;
import com.obsavel.videoeditor.paintviews.ColorPickerSeekBar;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.FreeCellToken;
import com.obsavel.videoeditor.tool.FreePuzzleView;
import com.obsavel.videoeditor.tool.TextTimelineView;
import com.obsavel.videoeditor.view.RobotoBoldButton;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import app.util.DialogUtils;
import util.FileUtil;
import app.util.NetworkUtil;
import app.download.DownloadListener2;
import storage.StorageHelper;
import editor.render.MyView;
import settings.EditorSettings;
import settings.EditorState;
import org.dradelor.videoeditor.database.FxMoveDragEntity;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.TextEntity;

import app.editor.adapter.FontAdapter;
import app.editor.adapter.HorizontalMaterialAdapter;
import android.graphics.Matrix;
import android.util.Log;
import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.windowmanager.WindowHelper;
import hl.productor.fxlib.FxConfig;
import app.media.BitmapUtils;
import app.text.TextLayoutMeasurer;
import android.graphics.PointF;
import android.view.ViewGroup;
import app.prefs2.ClipManager;
import org.melvetor.danmaku.helper.SystemUtility;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import com.xinmei365.fontsdk.FontCenter;
import com.xinmei365.fontsdk.bean.FailureInfo;
import com.xinmei365.fontsdk.bean.Font;
import com.xinmei365.fontsdk.callback.FontScanCallBack;
import com.xinmei365.fontsdk.callback.FontTypefaceCallBack;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.entity.MediaClipEntity;
import com.obsavel.videoeditor.tool.ToastUtil;
import hl.productor.fxlib.MediaType2;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import app.util.Md5Util;
import org.dradelor.videoeditor.database.MyFontEntity;
import android.content.DialogInterface;
import android.view.KeyEvent;
import com.obsavel.videoeditor.entity.SimpleInf;
import app.util.MathUtil;
import app.audiomix.SubtitleEffectTable;
import org.dradelor.videoeditor.database.VideoEditData;
import android.content.Context;
import android.text.TextUtils;
import com.obsavel.videoeditor.tool.BubbleTip;
import com.obsavel.videoeditor.tool.AppPrefs;
import app.audiomix.FxManager;
import org.json.JSONObject;
import app.util.ObjectCopier;
import app.util.Stats;
import android.content.pm.ResolveInfo;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import com.obsavel.videoeditor.bean.MediaClipBean;
import app.util.DeviceUtil;
import app.util.PermissionUtil;
import java.io.File;
import org.dradelor.videoeditor.database.FxTitleEntity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import androidx.viewpager.widget.PagerAdapter;
import com.obsavel.videoeditor.gsonentity.Material;
import app.download.MaterialCache;
import android.app.Dialog;
import android.net.Uri;
import androidx.core.content.FileProvider;
import com.obsavel.videoeditor.service.FxBgExportService;
import com.obsavel.videoeditor.tool.TrackDragGuidePopup;
import hl.productor.fxlib.MediaPin;
import app.audiomix.FileManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import hl.productor.fxlib.FxRenderer;
import hl.productor.fxlib.HLRenderThread;
import app.util.TimeUtil;
import android.widget.Toast;

/**
 * 文本配置界面
 *
 * Text-effect editing screen. It keeps the project's text entries, the font picker list, the
 * export space check and video seeking in step with the timeline.
 *
 * Text-editing screen. It hosts the preview (MyView), the text timeline and the draggable text
 * overlay (FreePuzzleView), and listens to timeline and download events.
 *
 * Screen for placing and editing text overlays on the video timeline. It also receives timeline
 * callbacks and material download events.
 */
public class ConfigTextActivity extends BaseActivity implements TextTimelineView.TimelineListener, DownloadListener2 {
    /**
     * These static fields are shared by every instance. glViewWidth is also read by the color
     * change handling.
     */
    private static int screenWidth;
    /**
     * onCreate fills screenWidth and screenHeight from the display metrics. setupViews makes the
     * preview container screenWidth tall, and computeExportSize and isEnoughSpace clamp and
     * compare sizes against both values.
     */
    private static int screenHeight;
    /**
     * Static, so it is shared by all instances; applyTextEntity resets it to false.
     *
     * This is static and is cleared on timeline touch and on preview, and set on a tap into the
     * preview frame.
     */
    public static boolean hasTextChange;
    // 阿拉伯语、波斯语环境下为 true
    public static boolean isEditingNew;
    public static int previewWidth;
    public static int previewHeight;
    /**
     * Visible while paused and hidden during playback. Its click reaches
     * PreviewAndAddClickListener, which calls setEditMode(false) to start playing.
     */
    private Button playButton;
    private RecyclerView fontRecyclerView;
    private TextView timeText;
    /**
     * Built in initFontPanel. Its items are fontList, and its selection is the index that
     * findFontIndex returns for fontType.
     */
    private FontAdapter fontAdapter;
    private TextView currentTimeView;
    /**
     * Sends seeks, scrolls and edge drags back through the TimelineListener methods of this class.
     * setLock turns on when another text's token is touched or the current text is replaced, and
     * turns off when a cell is released or a text is added.
     */
    private TextTimelineView timelineView;
    /**
     * Read from the intent's "editor_type" extra. The values "gif_video_activity" and
     * "gif_photo_activity" select the GIF branches in rebuildPreview, onBackPressed and the tick
     * menu item.
     */
    private String currentFontName;
    private ImageButton addTextButton;
    /**
     * Set to 1, 2 or 3 by the GIF quality dialog and sent as the "exportvideoquality" extra in
     * every export intent.
     */
    private int gifQuality;
    private ImageButton actionButton;
    /**
     * Total project length in ms, set by rebuildPreview. onSeekProgress does nothing while it is
     * 0, and pulls a seek that equals it back by 1 ms.
     */
    private int currentTimeMs;
    /**
     * Deep copy of the project's text list, taken in onCreate. finishEditing(false) puts it back
     * into the project, which discards every text change made on this screen.
     */
    private ArrayList<TextEntity> textEntities;
    /**
     * Toggled by onCellReleased so that the touch-end right after a token switch skips the edit
     * dialog. onTimeSeek clears it when the timeline was scrolled off the selected text.
     */
    private boolean isFirstText;
    /** 编辑窗口 */
    private RelativeLayout rootLayout;
    /**
     * Tapping it while playing switches to edit mode. setupViews sizes it to full width and
     * screenWidth height, which gives a square area.
     */
    private FrameLayout previewContainer;
    /**
     * Despite the name, holds a render time in seconds: the start of a move-drag recording.
     * onCellDragStart sets it and may push it to the end of the last kept path segment.
     */
    private float lastTouchX;
    /**
     * Preview renderer, created again on each rebuildPreview. Most callbacks return early while it
     * is null.
     */
    private MyView mediaPlayer;
    /**
     * Despite the name, holds the text's endTime from before a move-drag began. When the recording
     * closes, onCellPressed keeps the end at least this late.
     */
    private float lastTouchY;
    private EditorState editorState;
    /**
     * Set after the first token switch in onTokenTouched. Until then, a text edited at a different
     * GL size gets an extra matrix sync before the regular one.
     */
    private boolean hasShownTextPreview;
    /**
     * The PlaybackHandler created in setupViews. onDestroy sets it to null, which is why most
     * posts check it first.
     */
    Handler handler;
    private boolean isMoving;
    /**
     * Set to this in onCreate and used wherever a Context is needed, including inside anonymous
     * listeners.
     */
    private ConfigTextActivity context;
    /**
     * Token captured when a timeline touch ends in onTimeSeek. onEntityAdjusted and
     * onSlideFinished update its ms range while an edge of the text is dragged, and a timeline
     * touch that is not an end clears it.
     */
    private FreeCellToken currentToken;
    /**
     * Overlay that holds one FreeCellToken per text. A token's tag is its text's TextId, and
     * selectToken, findTokenAt and findEntityById use that tag to link overlay and timeline.
     */
    FreePuzzleView puzzleView;
    /**
     * Opens the four-tab config popup for the selected text. It is hidden whenever no text is
     * selected or the timeline is locked.
     */
    private Button btnLeftAction;
    /**
     * Opens showFastSettingDialog for entering exact start and end times. It is shown and hidden
     * together with btnLeftAction.
     */
    private Button doneButton;
    /**
     * Set when the overlay had no centre yet and received the fallback centre. The next matrix
     * change of a new token re-centres it once on the stored offset and clears the flag.
     */
    private boolean pendingRecenter;
    /**
     * OK button of the config popup. Every showTabPanel branch gives it a listener that dismisses
     * the popup.
     */
    private RobotoBoldButton textOkButton;
    /**
     * Grid of subtitle effects. downloadHandler finds the progress views inside it by the tags
     * "pb", "iv_down" and "tv_process" followed by the material id.
     */
    RecyclerView effectRecyclerView;
    HorizontalMaterialAdapter effectAdapter;
    /**
     * Hue slider in the color tab. Its progress is saved through EditorSettings and restored each
     * time the panel is built.
     */
    private ColorPickerSeekBar colorSeekBar;
    private ColorPickerOvalView colorPreviewOval;
    private float textSize;
    /**
     * Holds the last Runnable wrapper built for a color change. It is run synchronously, and the
     * handler's message 13 branch clears it.
     */
    private Thread colorThread;
    private DisplayMetrics displayMetrics;
	/** 当前选中的文字实体对象 */
    TextEntity currentTextEntity;	//当前选中的特效
    /**
     * Despite its name, this is the shadow toggle button of the setting tab.
     */
    private ImageView iconEffect;
    private ImageView italicStyleButton;
    private ImageView boldStyleButton;
    private ImageView alignLeftButton;
    private ImageView alignCenterButton;
    /**
     * Created lazily by showConfigPopup and set back to null when dismissed, so each showing
     * inflates all four pages again. Color changes take effect only while it is showing.
     */
    private PopupWindow popupWindow;
    private ImageView alignRightButton;
    /**
     * Keys of the application typeface map in reverse order, filled by loadFontNames in onCreate.
     * refreshFontList appends them after the scanned fonts and skips "9", which it has already
     * placed.
     */
    List<String> fontNames;
    private SeekBar alphaSeekBar;
    /**
     * Font identifiers shown by the font adapter, in this order: "more_font", "9", the scanned
     * font keys, then the built-in typeface names.
     */
    List<String> fontList;
    /**
     * Tab indicator of the popup. animateSliderTo slides it under the selected tab.
     */
    private ImageView coverImageView;
    private TextView alphaText;
    /**
     * Messenger to FxBgExportService. serviceConnection sets it on connect and clears it on
     * disconnect.
     */
    Messenger serviceMessenger;
    /**
     * Append clip removed from the front of the clip list in onCreate. finishEditing inserts it
     * again at index 0.
     */
    private MediaClip leadingAppendClip;
    private MediaClip lastClip;
    /**
     * Handler given to the timeline view. Its message 10 redraws the timeline, and it also runs
     * the delayed fast-setting tip.
     */
    private Handler timelineHandler;
    /**
     * Set when the 250 ms fallback in loadLocalFonts fired before the scan answered. A late
     * successful scan then refreshes the list only if it found new fonts or a store visit is
     * pending.
     */
    private boolean fontScanTimedOut;
    /**
     * Set by a successful scan so that the 250 ms fallback does not also refresh the list.
     */
    private boolean fontScanDone;
    /**
     * The four popup pages in tab order: effect, color, font, setting. The PagerAdapter adds and
     * removes these same views.
     */
    List<View> pageViews;
    RadioGroup radioGroup;
    ViewPager viewPager;
    private Toolbar toolbar;
    /**
     * Project received from the intent. It is edited in place and sent back in the result intent.
     */
    private MediaDatabase mediaDatabase;//多媒体数据库
    private FrameLayout glContainer;
    /**
     * Keys of the application fontMap in reverse order, rebuilt on every refreshFontList.
     */
    private List<String> fontNames2;
    /**
     * Clip index seen in the previous position update. At -1 the first change only records the
     * index and releases nothing.
     */
    int selectedIndex = -1;
    /**
     * Total project length in seconds, set by rebuildPreview or lazily by addText. New texts and
     * cloned effect texts are capped to it.
     */
    float duration = 0.0F;
    /**
     * Paths of the subtitle bitmaps rendered for effect texts in this session, duplicates
     * included. finishEditing and showGifQualityDialog delete those that no kept effect text still
     * uses.
     */
    List<String> subtitlePaths = new ArrayList<>();
    /**
     * Sent unchanged as the "tag" extra of every export intent.
     */
    int fontPosition = 0;
    /**
     * Set by onPause when playback was running, so that onResume restarts it 800 ms later.
     */
    boolean isFirstLoad = false;
    /**
     * Despite the name, holds one effect path per item of the list that buildToolItems returns, in
     * the same order. An adapter position therefore maps to a path, and indexOf maps a text's
     * subtitleU3dPath back to a position.
     */
    ArrayList<String> colorNames = new ArrayList<>();
    /**
     * baseHeight and baseWidth keep the GL size from the first window focus. computeExportSize
     * starts from one of them, depending on the video mode.
     */
    int baseHeight = 0;
    int baseWidth = 0;
    /**
     * First-focus guard: onWindowFocusChanged builds the preview only while it is true and clears
     * it at once.
     */
    boolean autoPlay = true;
	/**
	 * 音乐剪辑 服务
	 */
    private AudioClipService audioClipService = null;
	/**
	 * 配音 剪辑 和播放 服务
	 */
    private VoiceClipService voiceClipService = null;
	/**
	 * 音效 播放服务
	 */
    private FxSoundService fxSoundService = null;
    /**
     * Not the playback state, which is read from mediaPlayer.isPlaying(). It is true only while
     * PlaybackHandler pushes project changes into clipTimeHelper, and message 13 skips its work
     * while it is set.
     */
    private boolean isPlaying = false;
    /**
     * Color for the next new text. copyTextEntity and the color slider keep it current.
     */
    private int selectedColor = -1;
	/**
	 * "9" is always the second entry of the font list that refreshFontList builds.
	 *
     * Default font type. Numeric font types index fontNameArray when building analytics event
     * names, and "9" is that array's last entry.
     */
    private String fontType = "9";
    /**
     * 新文字的位置坐标
     */
    float currentTime = 0.0F;
    float curTime = 0.0F;
    /**
     * Effect path of the last copied text. When it is set, applyTextEntity with isShowTip clones
     * that text instead of creating a plain one.
     */
    private String currentFontPath = null;
    /**
     * Despite the name, the TextId of the last copied text. applyTextEntity uses it to find the
     * text to clone.
     */
    private int backgroundColorIndex = -1;
    /**
     * Size of the next plain text. applyTextEntity raises it from 50 to 100 on screens whose short
     * side is at least 1080 px, when the title is at most 10 bytes.
     */
    private float defaultTextSize = 50.0F;
    /**
     * Fixed value 50, used as the default-size marker in applyTextEntity and as the size passed to
     * TextLayoutMeasurer when borders are re-measured.
     */
    private float textShadow = 50.0F;
    /**
     * Indexed by the numeric font type, 0 to 9, to build analytics event names.
     */
    private String[] fontNameArray = {"AA_NORMAL", "CYILLIC_FONT_LOBSTER", "IMPACT", "POINTY", "HELVETICA_NEUE_LT_PRO_BD",
            "UN_FINISHED", "FUTURA_MD_BT", "DIDOT", "BIRTH_OF_A_HERO", "HELVETICA_INSERAT_LT"};
    /**
     * Start position in seconds, read from the intent. It is reset to 0 when a leading append clip
     * is removed, and may be nudged by 1 ms in findTextEntityForRenderTime.
     */
    private float editorRenderTime = 0.0F;
    private int clipIndex = 0;
    /**
     * Only the first call of findTextEntityForRenderTime makes its start-position adjustment.
     */
    private boolean firstRender = true;
    /**
     * Follows window focus. The delayed fast-setting bubble appears only while the window has
     * focus.
     */
    private boolean isLocked = false;
    /**
     * Despite the name, the left x at which the popup tab indicator last stopped. animateSliderTo
     * starts each animation from it.
     */
    private int dragCount = 0;
    /**
     * Set by most edits. onBackPressed offers the save dialog only when it is true, and otherwise
     * discards the changes at once.
     */
    Boolean fontApplied = Boolean.FALSE;
    /**
     * Length of the removed leading append clip, 0 when there is none. It is added to the
     * millisecond positions sent to the audio services, so that they stay aligned with the full
     * project.
     */
    private int firstClipDuration = 0;
    /**
     * Set when the effect grid opened the material store. refreshTextList rebuilds the effect grid
     * only while it is set.
     */
    boolean hasTextList = false;
    /**
     * Set by onActivityResult so that the following onResume skips refreshTextList, because
     * applyFont or the style thread already reloads.
     */
    private boolean isFontUpdated = false;
    /**
     * Despite the name, a once-only guard: showFastSettingTip does its work only the first time it
     * is called.
     */
    private boolean isColorChanged = false;
    /**
     * Set once a text has been added through the input dialog. After that, updateTextControls no
     * longer calls showFastSettingTip.
     */
    private boolean isSizeChanged = false;
    /**
     * Controls the tick item in the menu, which is visible while this is true. It is true at start
     * and after each dismissal, and becomes false 400 ms after the popup shows.
     */
    private boolean isPopupAnimating = true;
    /**
     * True while a single text's effect is previewed. Playback then stops near that text's end and
     * returns to its start, and no decoder re-seek is made on prepare.
     */
    private boolean previewStatus = false;
    private String exportName = "";
    private int lastSelectedIndex = 0;
    /**
     * Sent as the "editorType" extra on the background and full-screen export paths.
     */
    private String editorType = "";
    /**
     * Set when the timeline was scrolled onto empty time or off the selected text. onTimeSeek then
     * locks the timeline and hides the style and duration buttons.
     */
    private boolean isDragOutTimeline = false;
    private FxMoveDragEntity currentMoveDrag = null;
    /**
     * Segments recorded during the current move-drag. It is non-null only from onCellDragStart
     * until the recording is closed.
     */
    private List<FxMoveDragEntity> moveDragList = null;
    /**
     * Connection for FxBgExportService, which startExport binds and unbindEditorService unbinds.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            ConfigTextActivity.this.serviceMessenger = new Messenger(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ConfigTextActivity.this.serviceMessenger = null;
        }
    };
    /**
     * On connect, gives the music and sound list to the service, starts it and attaches the
     * preview player. The connection is bound lazily by syncAudioClipService.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            ConfigTextActivity.this.audioClipService = ((AudioClipService.AudioBinder) binder).getService();
            if (ConfigTextActivity.this.audioClipService != null) {
                // The same f_music value is passed for both arguments.
                ConfigTextActivity.this.audioClipService.setMusic(ConfigTextActivity.this.mediaDatabase.f_music,
                        ConfigTextActivity.this.mediaDatabase.f_music);
                ConfigTextActivity.this.audioClipService.setSoundList(ConfigTextActivity.this.mediaDatabase.getSoundList());
                ConfigTextActivity.this.audioClipService.startPlay();
                ConfigTextActivity.this.audioClipService.setPlayer(ConfigTextActivity.this.mediaPlayer);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ConfigTextActivity.this.audioClipService = null;
        }
    };
    /**
     * On connect, loads the voice list and seeks to the render time in ms plus firstClipDuration
     * before starting. For example, 2.5 s with a firstClipDuration of 3000 seeks to 5500.
     */
    private ServiceConnection voiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            ConfigTextActivity.this.voiceClipService = ((VoiceClipService.LocalBinder) binder).getService();
            if (ConfigTextActivity.this.voiceClipService != null) {
                ConfigTextActivity.this.voiceClipService.setMusic(ConfigTextActivity.this.mediaDatabase.f_music,
                        ConfigTextActivity.this.mediaDatabase.f_music);
                ConfigTextActivity.this.voiceClipService.setVoiceList(ConfigTextActivity.this.mediaDatabase.getVoiceList());
                ConfigTextActivity.this.voiceClipService.seekTo(
                        (int) (ConfigTextActivity.this.mediaPlayer.getRenderTime() * 1000.0F) + ConfigTextActivity.this.firstClipDuration,
                        ConfigTextActivity.this.mediaPlayer.isPlaying());
                ConfigTextActivity.this.voiceClipService.startPlay();
                ConfigTextActivity.this.voiceClipService.setPlayer(ConfigTextActivity.this.mediaPlayer);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ConfigTextActivity.this.voiceClipService = null;
        }
    };
    /**
     * On connect, loads the sound effects and sets the play time to the render time in ms. Unlike
     * the voice service, firstClipDuration is not added here.
     */
    private ServiceConnection fxConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            ConfigTextActivity.this.fxSoundService = ((FxSoundService.FxBinder) binder).getService();
            if (ConfigTextActivity.this.fxSoundService != null) {
                ConfigTextActivity.this.fxSoundService.setEntityList(ConfigTextActivity.this.mediaDatabase.getFxSoundEntityList());
                if (ConfigTextActivity.this.mediaPlayer != null) {
                    ConfigTextActivity.this.fxSoundService.setPlayTime((int) (ConfigTextActivity.this.mediaPlayer.getRenderTime() * 1000.0F));
                }
                ConfigTextActivity.this.fxSoundService.startPlay();
                ConfigTextActivity.this.fxSoundService.setPlayer(ConfigTextActivity.this.mediaPlayer);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ConfigTextActivity.this.fxSoundService = null;
        }
    };
    /**
     * Set at the end of the first focus build. The message 8 queued by rebuildPreview is handled
     * after this flag is set in the same focus callback, so that first rebuild does run.
     */
    private boolean initialized = false;
    /**
     * Times and style of the text being added (addText sets the times at the playhead) or
     * re-edited. applyTextEntity may rewrite initialEndTime.
     */
    float initialStartTime = 0.0F;
    float initialEndTime = 0.0F;
    boolean initialBold = false;
    boolean initialShadow = false;
    boolean initialSkew = false;
    /**
     * Holds the live seekbar value rather than the starting alpha. It is overwritten on every
     * progress change.
     *
     * Alpha runs 0..255, so 255 is fully opaque. The same range feeds alphaSeekBar and the
     * percentage label.
     */
    int initialAlpha = 255;
    /**
     * 0 unless the text's align differs from its initial align, so copied and replacement texts
     * carry over only an explicit align change.
     */
    int initialTextAlign = 0;
    private boolean hasPendingUpdate = false;
    // 素材下载状态：3 失败，4 完成，5 进度
    @SuppressLint("HandlerLeak")
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            int what = message.what;
            if (what != 3) {
                if (what != 4) {
                    // Progress 0 is ignored. The bar, icon and percentage views are found by tag
                    // within the effect grid, and any view that is not found is skipped.
                    if (what == 5) {
                        int materialId = message.getData().getInt("materialID");
                        int progress = message.getData().getInt("process");
                        if (ConfigTextActivity.this.effectRecyclerView != null && progress != 0) {
                            ProgressBar bar = (ProgressBar) ConfigTextActivity.this.effectRecyclerView.findViewWithTag("pb" + materialId);
                            if (bar != null) {
                                if (bar.getVisibility() != View.VISIBLE) {
                                    bar.setVisibility(View.VISIBLE);
                                }
                                bar.setMax(100);
                                bar.setProgress(progress);
                            }
                            ImageView downloadIcon = (ImageView) ConfigTextActivity.this.effectRecyclerView.findViewWithTag("iv_down" + materialId);
                            if (downloadIcon != null && downloadIcon.getVisibility() != View.GONE) {
                                downloadIcon.setVisibility(View.GONE);
                            }
                            TextView progressText = (TextView) ConfigTextActivity.this.effectRecyclerView.findViewWithTag("tv_process" + materialId);
                            if (progressText != null) {
                                if (progressText.getVisibility() != View.VISIBLE) {
                                    progressText.setVisibility(View.VISIBLE);
                                }
                                progressText.setText(progress + "%");
                            }
                        }
                    }
                } else {
                    // On completion, the progress views are hidden and the whole effect list is
                    // rebuilt so that the finished material shows as local. The current text's
                    // effect id is selected again first.
                    int materialId = message.getData().getInt("materialID");
                    if (ConfigTextActivity.this.effectRecyclerView != null) {
                        ProgressBar bar = (ProgressBar) ConfigTextActivity.this.effectRecyclerView.findViewWithTag("pb" + materialId);
                        if (bar != null && bar.getVisibility() != View.GONE) {
                            bar.setVisibility(View.GONE);
                        }
                        ImageView downloadIcon = (ImageView) ConfigTextActivity.this.effectRecyclerView.findViewWithTag("iv_down" + materialId);
                        if (downloadIcon != null && downloadIcon.getVisibility() != View.GONE) {
                            downloadIcon.setVisibility(View.GONE);
                        }
                    }
                    if (ConfigTextActivity.this.effectAdapter != null) {
                        if (ConfigTextActivity.this.currentTextEntity != null) {
                            ConfigTextActivity.this.effectAdapter.setSelectedId(ConfigTextActivity.this.currentTextEntity.subtitleU3dId);
                        }
                        ConfigTextActivity.this.effectAdapter.setList(ConfigTextActivity.this.buildToolItems());
                    }
                }
            } else {
                // A failed download refreshes the grid, then shows a toast for lack of storage or
                // for a bad network. The storage check compares the space left with the bytes
                // still missing.
                SiteInfoBean item = (SiteInfoBean) message.getData().getSerializable("item");
                if (item == null) {
                    return;
                }
                if (ConfigTextActivity.this.effectAdapter != null) {
                    ConfigTextActivity.this.effectAdapter.notifyDataSetChanged();
                }
                // The space needed is fileSize minus downloadLength. For example, 1000 with 400
                // already loaded needs at least 600 available.
                if (StorageHelper.getAvailableSize() < item.fileSize - item.downloadLength) {
                    ToastUtil.showResTextWithGravity(com.dravelor.recorder.editor.R.string.download_sd_full_fail, -1, Toast.LENGTH_SHORT);
                    return;
                }
                if (!NetworkUtil.isNetworkAvailable(ConfigTextActivity.this.context)) {
                    ToastUtil.showResTextWithGravity(com.dravelor.recorder.editor.R.string.network_bad, -1, Toast.LENGTH_SHORT);
                }
            }
        }
    };

    float lastPosition = 0.0F;

    /**
     * Static view size used for placement and clamping of every text.
     *
     * These are static, so every instance shares them. glViewWidth is the width subtitle bitmaps
     * are rendered at.
     */
    public static int glViewWidth;
    /**
     * Frame around the preview. rebuildPreview sizes it to the GL view and centres it.
     */
    private FrameLayout previewFrame;
    /**
     * True while a move-drag is recorded, from onCellDragStart until onCellPressed or the
     * end-of-playback message closes it.
     */
    private boolean isMoveDragging;
    /**
     * Effect subtitle scale at the start of a gesture. onCellChanged multiplies it by scale_sx, so
     * a pinch scales from the starting size instead of compounding.
     */
    private float baseSubtitleScale;
    public static int glViewHeight;

	private ImageButton boxDeleteBtn;

	/**
	 * Maps render times to clip indexes and start times. rebuildPreview rebuilds it together with
	 * the player. PlaybackHandler ignores all messages while it is null.
	 */
	private ClipManager clipTimeHelper;
	/**
	 * Set when "more_font" opens the font store. The next scan then refreshes the list even when
	 * nothing changed, and loadLocalFonts skips its timeout fallback.
	 */
	private boolean fontRefreshPending = false;
	/**
	 * Passed to MyView.setOutputQuality before the export size is estimated in isEnoughSpace.
	 */
	private int exportSizeType;
	ArrayList<String> pathList = new ArrayList<>();
	private String sourceTag = "";
    public static boolean configFlag;
    private Button confirmButton;
    int pageIndex = 0;
    int editIndex = 0;
    float initialOffsetX = 0.0F;
    float initialOffsetY = 0.0F;
    private TextView btnMiddleAction;

    List<View> fontViews;
    /**
     * Despite the name, the radio group of the popup's four tabs. It and the pager keep each other
     * in step.
     */
    RadioGroup gifQualityGroup;

    boolean isEdited = false;

    int index_temp = 0;

    /**
     * Append clip removed from the end of the clip list in onCreate. finishEditing appends it
     * again after all other clips.
     */
    private MediaClip trailingAppendClip;

    List<String> nameList;
	private ImageButton imageButton;
	private FrameLayout frameLayout;
	private Handler mainHandler;
    private TextView infoTitle;
    private ImageView textStyleIcon;

    // 取出给定时间所在的移动轨迹片段
    private FxMoveDragEntity getMoveDragEntity(TextEntity entity, float time) {
        // Segments must be in time order. Before the first start the first segment is returned,
        // and at or after the last end the last one. In between, each segment is taken to begin
        // where the previous one ended, so a gap counts toward the later segment. For example,
        // with [1,2) and [2,3.5), time 2.7 returns the second.
        if (entity != null) {
            int size = entity.moveDragList.size();
            if (size > 0) {
                FxMoveDragEntity first = entity.moveDragList.get(0);
                if (first != null) {
                    float startTime = first.startTime;
                    if (time <= startTime) {
                        return first;
                    }
                    List<FxMoveDragEntity> dragList = entity.moveDragList;
                    // size is reused as the index of the last segment.
                    size--;
                    FxMoveDragEntity last = dragList.get(size);
                    if (last != null && time >= last.endTime) {
                        return last;
                    }
                    // A null segment inside the list ends the search with null.
                    for (FxMoveDragEntity dragEntity : entity.moveDragList) {
                        if (dragEntity == null) {
                            return null;
                        }
                        if (time >= startTime && time < dragEntity.endTime) {
                            return dragEntity;
                        }
                        startTime = dragEntity.endTime;
                    }
                }
            }
        }
        return null;
    }

    // 清理生成的字幕图片后弹出 GIF 清晰度选择
    private void showGifQualityDialog(boolean keepUsed) {
        // Unused effect bitmaps are deleted in the background while the dialog is already showing.
        // With keepUsed, paths still used by an effectMode 1 text are kept.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (String path : ConfigTextActivity.this.subtitlePaths) {
                        boolean shouldDelete = true;
                        if (keepUsed) {
                            Iterator<TextEntity> iterator = ConfigTextActivity.this.mediaDatabase.getTextList().iterator();
                            while (iterator.hasNext()) {
                                TextEntity entity = iterator.next();
                                if (entity.effectMode == 1 && entity.subtitleTextPath.equals(path)) {
                                    shouldDelete = false;
                                }
                            }
                        }
                        if (shouldDelete) {
                            FileUtil.deleteFile(FileManager.getSubtitleStyleLocalDir() + path);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        RadioGroup.OnCheckedChangeListener qualityListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Choosing an item releases the preview player and removes its views before export
                // starts. This also happens for an id that matches no case.
                if (ConfigTextActivity.this.mediaPlayer != null) {
                    ConfigTextActivity.this.mediaPlayer.releaseVideoBuffers();
                    ConfigTextActivity.this.mediaPlayer.release();
                    ConfigTextActivity.this.rootLayout.removeAllViews();
                }
                switch (checkedId) {
                    case com.dravelor.recorder.editor.R.id.rb_0:
                        {
                            // All three quality choices call exportGif with channel 1. Only
                            // gifQuality differs.
                            ConfigTextActivity.this.gifQuality = 1;
                            ConfigTextActivity.this.exportGif(1, null);
                            break;
                        }
                    case com.dravelor.recorder.editor.R.id.rb_1:
                        {
                            ConfigTextActivity.this.gifQuality = 2;
                            ConfigTextActivity.this.exportGif(1, null);
                            break;
                        }
                    case com.dravelor.recorder.editor.R.id.rb_2:
                        {
                            ConfigTextActivity.this.gifQuality = 3;
                            ConfigTextActivity.this.exportGif(1, null);
                            break;
                        }
                    default:
                        break;
                }
            }
        };
        // The choice strings come from the gif_quality array resource, in the same order as rb_0
        // to rb_2.
        String[] qualities = context.getResources().getStringArray(com.dravelor.recorder.editor.R.array.gif_quality);
        DialogUtils.showSingleChoiceDialog(this, getResources().getString(com.dravelor.recorder.editor.R.string.select_gif_resolution),
                qualities, -1, qualityListener);
    }

    /**
     * Wires the hue slider so that each change updates the selected text and the preview. Change
     * handling needs the popup to be showing, so the initial setProgress below, called while
     * popupWindow is still null, changes nothing.
     */
    private void initColorPanel(View view) {
        LinearLayout layout = (LinearLayout) view.findViewById(com.dravelor.recorder.editor.R.id.layout_config_text_color);
        colorSeekBar = (ColorPickerSeekBar) view.findViewById(com.dravelor.recorder.editor.R.id.cpsb_color_picker_seekbar);
        colorPreviewOval = (ColorPickerOvalView) view.findViewById(com.dravelor.recorder.editor.R.id.color_panel);
        colorSeekBar.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.OnColorSeekbarChangeListener() {
            @Override
            public void onColorChanged(SeekBar bar, int color, boolean fromUser) {
                if (ConfigTextActivity.this.popupWindow != null && ConfigTextActivity.this.popupWindow.isShowing()) {
                    ConfigTextActivity.this.selectedColor = color;
                    ConfigTextActivity.this.colorPreviewOval.setColor(color);
                    if (ConfigTextActivity.this.colorThread != null) {
                        ConfigTextActivity.this.colorThread = null;
                    }
                    ConfigTextActivity.this.colorThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // A looper is prepared only when the calling thread has none, as
                            // Looper requires.
                            if (Looper.myLooper() == null) {
                                Looper.prepare();
                            }
                            // The slider progress is saved even when the selected text already has
                            // this color.
                            EditorSettings.setTextColorProgress(ConfigTextActivity.this.context, ConfigTextActivity.this.colorSeekBar.getProgress());
                            if (ConfigTextActivity.this.currentTextEntity != null) {
                                // An unchanged color returns before any redraw or message.
                                if (ConfigTextActivity.this.currentTextEntity.color == ConfigTextActivity.this.selectedColor) {
                                    return;
                                }
                                ConfigTextActivity.this.currentTextEntity.color = ConfigTextActivity.this.selectedColor;
                                if (ConfigTextActivity.this.puzzleView.getTokenList() != null
                                        && ConfigTextActivity.this.puzzleView.getTokenList().getCurrentToken() != null) {
                                    ConfigTextActivity.this.puzzleView.getTokenList().getCurrentToken().setTextColor(ConfigTextActivity.this.currentTextEntity.color);
                                    // postInvalidate schedules the redraw.
                                    ConfigTextActivity.this.puzzleView.postInvalidate();
                                }
                                // Texts with effectMode 1 are drawn as an image at glViewWidth.
                                // The new path is recorded so that showGifQualityDialog can delete
                                // it later. The same path may be added more than once.
                                if (ConfigTextActivity.this.currentTextEntity.effectMode == 1) {
                                    BitmapUtils.renderSubtitleBitmap(ConfigTextActivity.this.currentTextEntity, ConfigTextActivity.glViewWidth);
                                    ConfigTextActivity activity = ConfigTextActivity.this;
                                    activity.subtitlePaths.add(activity.currentTextEntity.subtitleTextPath);
                                }
                                // what 13, with the effectMode in obj, hands the follow-up work
                                // to the handler.
                                Message message = new Message();
                                message.obj = ConfigTextActivity.this.currentTextEntity.effectMode;
                                message.what = 13;
                                if (ConfigTextActivity.this.handler != null) {
                                    ConfigTextActivity.this.handler.sendMessage(message);
                                }
                            }
                        }
                    });
                    // run() executes the body on the calling UI thread, so the update finishes
                    // before onColorChanged returns, and the Looper check above finds the main
                    // looper and prepares nothing.
                    ConfigTextActivity.this.colorThread.run();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {}

            @Override
            public void onStopTrackingTouch(SeekBar bar) {}
        });
        // Restores the slider to the saved progress. The oval shows the selected text's own color,
        // not the slider's.
        int progress = EditorSettings.getTextColorProgress(context);
        colorSeekBar.setProgress(progress);
        TextEntity entity = currentTextEntity;
        if (entity != null) {
            colorPreviewOval.setColor(entity.color);
        }
    }

    /**
     * Four-column font grid. Each cell width is a fifth of the screen width, for example 216 on a
     * 1080 px screen.
     */
    private void initFontPanel(View view) {
        LinearLayout layout = (LinearLayout) view.findViewById(com.dravelor.recorder.editor.R.id.layout_config_text_my_font);
        fontRecyclerView = (RecyclerView) view.findViewById(com.dravelor.recorder.editor.R.id.rv_effect_text_font);
        fontRecyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        DisplayMetrics metrics = displayMetrics = getResources().getDisplayMetrics();
        FontAdapter adapter = fontAdapter = new FontAdapter(context, metrics.widthPixels / 5, popupWindow);
        fontRecyclerView.setAdapter(adapter);
    }

    /**
     * Five-column effect grid over buildToolItems. Building the items also rebuilds colorNames,
     * which the click handler in showTabPanel indexes.
     */
    private void initEffectPanel(View view) {
        LinearLayout layout = (LinearLayout) view.findViewById(com.dravelor.recorder.editor.R.id.layout_config_text_effect);
        effectRecyclerView = (RecyclerView) view.findViewById(com.dravelor.recorder.editor.R.id.rv_effect);
        effectRecyclerView.setLayoutManager(new GridLayoutManager(context, 5));
        HorizontalMaterialAdapter adapter = effectAdapter = new HorizontalMaterialAdapter(context, buildToolItems(), true, 6);
        effectRecyclerView.setAdapter(adapter);
    }

    /**
     * Handler passed to the timeline view, which can ask for a redraw with message 10.
     */
    @SuppressLint("HandlerLeak")
    private void initTimelineHandler() {
        timelineHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                if (message.what == 10) {
                    ConfigTextActivity.this.timelineView.invalidate();
                }
            }
        };
    }

    /**
     * One click-listener class handles all six style and align buttons by view id. The alpha bar
     * works in two steps: onProgressChanged only stores the value and updates the label, and
     * onStopTrackingTouch applies it once, so one drag renders once.
     */
    private void initSettingViews(View v) {
        boldStyleButton = (ImageView) v.findViewById(R.id.iv_text_bold);
        italicStyleButton = (ImageView) v.findViewById(R.id.iv_text_skew);
        iconEffect = (ImageView) v.findViewById(R.id.iv_text_shadow);
        alignLeftButton = (ImageView) v.findViewById(R.id.iv_text_align_left);
        alignCenterButton = (ImageView) v.findViewById(R.id.iv_text_align_center);
        alignRightButton = (ImageView) v.findViewById(R.id.iv_text_align_right);
        alphaSeekBar = (SeekBar) v.findViewById(R.id.seekbar_text_alpha);
        alphaText = (TextView) v.findViewById(R.id.tv_text_alpha);
        boldStyleButton.setOnClickListener(new AlignAndStyleClickListener());
        italicStyleButton.setOnClickListener(new AlignAndStyleClickListener());
        iconEffect.setOnClickListener(new AlignAndStyleClickListener());
        alignLeftButton.setOnClickListener(new AlignAndStyleClickListener());
        alignCenterButton.setOnClickListener(new AlignAndStyleClickListener());
        alignRightButton.setOnClickListener(new AlignAndStyleClickListener());

        alphaSeekBar.setMax(255);
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (currentTextEntity != null) {
                    // Releasing the bar at the text's current alpha applies nothing.
                    if (currentTextEntity.textAlpha == initialAlpha) {
                        return;
                    }
                    currentTextEntity.textAlpha = initialAlpha;

                    // Only effect texts need their subtitle bitmap redrawn at the GL width. The
                    // new path is recorded for later clean-up.
                    if (currentTextEntity.effectMode == 1) {
                        BitmapUtils.renderSubtitleBitmap(currentTextEntity, glViewWidth);
                        subtitlePaths.add(currentTextEntity.subtitleTextPath);
                    }
                    Message msg = new Message();
                    msg.obj = currentTextEntity.effectMode;
                    msg.what = 13;
                    if (handler != null)
                        handler.sendMessage(msg);
                    WindowHelper.reportEvent(context, "CLICK_CONFIGTEXT_FONT_SETTING_OPACITY");
                    // Copying the text makes the new alpha the default for the next text.
                    copyTextEntity(currentTextEntity);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                initialAlpha = progress;
                // Converts 0..255 to a whole percent. For example, 128 gives round(50.2) = 50%.
                int percentProgress = Math.round(progress / 255f * 100f);
                alphaText.setText(percentProgress + "%");
            }
        });
    }

    /**
     * Wires the add-font, duration and config buttons. It runs from onCreate, after setupViews.
     */
    private void bindActionButtons() {
        Button addFontBtn = findViewById(R.id.bt_add_font);
        addFontBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFontTipDialog();
            }
        });
        doneButton = (Button) findViewById(R.id.bt_duration_selection);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFastSettingDialog();
            }
        });
        btnLeftAction = (Button) findViewById(R.id.bt_text_set);
        btnLeftAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfigPopup(v);
                WindowHelper.reportEvent(context, "CLICK_CONFIGTEXT_FONT_SET");
            }
        });
    }

    /**
     * Rebuilds one overlay token per saved text that has a matrix, restoring its title, border,
     * time range, size, color, font and transform. It then selects the text under the play
     * position. That selected text is given a token by loadTextToView if it has no matrix.
     */
    private void initTextEntities() {
        /** 初始化FreePuzzleView-Text */
        if (puzzleView.centerX == 0 && puzzleView.centerY == 0) {
            Logger.debug("xxw2", "initTextFreePuzzleView centerX:" + puzzleView.centerX + "  | centerY:" + puzzleView.centerY);
            Logger.debug("xxw2", "initTextFreePuzzleView centerTmpX:" + FreePuzzleView.centerTmpX + "  | centerTmpY:" + FreePuzzleView.centerTmpY);
            puzzleView.setCenter(FreePuzzleView.centerTmpX, FreePuzzleView.centerTmpY);
            pendingRecenter = true;
        }

        // Tokens are built only when the project has texts. updateTextControls below runs in both
        // cases.
        if (mediaDatabase.getTextList().size() > 0) {

            FxConfig.previewEnabled = true;
            puzzleView.setTokenList("FreePuzzleViewFxTextEntity");

            FreeCellToken txetToken;
            for (TextEntity textEntity : mediaDatabase.getTextList()) {
                if (textEntity.matrix_value == null) {
                    continue;
                }

                // Re-measure the border when it has an offset
                if (textEntity.border[0] == 0 && textEntity.border[1] == 0) {
                } else {
                    // The border is measured again at the fixed size 50 in textShadow, and the
                    // offset in the first two border values is dropped.
                    int[] border2 = TextLayoutMeasurer.measureText(textEntity.title, textShadow, textEntity.font_type);
                    textEntity.setBorder(new int[]{0, 0, border2[0], border2[1]});
                }

                txetToken = puzzleView.createToken(textEntity.title, textEntity.border, 0, textEntity.effectMode, textEntity.offset_x, textEntity.offset_y);
                puzzleView.setDeleteListener(new FreePuzzleView.DeleteListener() {
                    @Override
                    public void onDelete(FreeCellToken token) {
                        showDeleteConfirm(token);
                    }
                });

                puzzleView.setMirrorListener(new FreePuzzleView.MirrorListener() {
                    @Override
                    public void onMirror(FreeCellToken token) {
                        Log.d("scl", "-----------1111111-------3285-----------" + glViewWidth);
                        onMirrorClick();
                    }
                });

                txetToken.setTag(textEntity.TextId);
                // Token offsets are the text's start and end in ms. For example, 1.5 s to 3.5 s
                // gives 1500 and 3500. Touch lookups and the draw check in onSlideFinished compare
                // render ms against them.
                txetToken.setOffset((int) (textEntity.startTime * 1000.0F), (int) (textEntity.endTime * 1000.0F));
                txetToken.setMatrixListener(new FreeCellToken.MatrixListener() {

                    @Override
                    public void onMatrixChanged(float[] matrixValues, Matrix matrix) {

                    }
                });
                puzzleView.setResetLayout(false);
                puzzleView.setBorder(textEntity.border);
                txetToken.setHidden(false);

                txetToken.setTextSize(textEntity.freeTextSize);
                // 将加载项目中的字幕属性
                txetToken.setTextColor(textEntity.color);
                txetToken.setFont(null, textEntity.font_type);

                txetToken.setOffset((int) (textEntity.startTime * 1000.0F), (int) (textEntity.endTime * 1000.0F));

                // A non-zero rotate_init is copied into the token's scaleFactor, and the token
                // starts with visible set to false.
                if (textEntity.rotate_init != 0.0F) {
                    txetToken.scaleFactor = textEntity.rotate_init;
                    txetToken.visible = false;
                }

                // The saved 3x3 matrix places the token exactly where it was last left.
                Matrix matrix = new Matrix();
                matrix.setValues(textEntity.matrix_value);
                txetToken.setMatrixAndUpdate(matrix);

                // Each text with sort above -1 copies its style into the new-text defaults, so the
                // last such text in the list wins.
                if (textEntity.sort > -1) {
                    copyTextEntity(textEntity);
                }

            }

            float ms = mediaPlayer.getRenderTime();
            // The render time is in seconds. On the first call, the lookup may nudge
            // editorRenderTime off a text's exact end.
            currentTextEntity = findTextEntityForRenderTime(ms);

            if (currentTextEntity != null) {
                currentTextEntity.subtitleIsFadeShow = 1;
                hasTextChange = true;
                if (currentTextEntity.matrix_value == null) {
                    puzzleView.setIsDrawShow(true);
                    loadTextToView();
                } else {
                    // The entity already has a matrix, so its token is selected in the
                    // token list and drawing waits 250 ms. Without a
                    // handler it is never drawn here.
                    puzzleView.getTokenList().selectToken(0, currentTextEntity.TextId);
                    if (handler != null) {
                        handler.postDelayed(() -> {
                            puzzleView.setIsDrawShow(true);
                            loadTextToView();
                        }, 250L);
                    }
                }
                copyTextEntity(currentTextEntity);
            }
        }
        // With no texts, this hides the style and duration buttons and enables the add button.
        updateTextControls(currentTextEntity);
    }

    /**
     * Finds views, sets up the toolbar and wires the click listeners. It also creates handler, so
     * it must run before anything posts to it or passes it on, as rebuildPreview does.
     */
    private void setupViews() {
        previewContainer = (FrameLayout) findViewById(R.id.fl_preview_container_conf_text);
        // The preview container is screenWidth tall, so it is square on the screen's width.
        LinearLayout.LayoutParams previewLayoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenWidth);
        previewContainer.setLayoutParams(previewLayoutParams);

        playButton = (Button) findViewById(R.id.btn_preview_conf_text);
        currentTimeView = (TextView) findViewById(R.id.tv_length_conf_text);
        timeText = (TextView) findViewById(R.id.tv_seek_conf_text);

        timelineView = (TextTimelineView) findViewById(R.id.timeline_view_conf_text);
        addTextButton = (ImageButton) findViewById(R.id.ib_add_text_conf_text);
        actionButton = (ImageButton) findViewById(R.id.ib_del_text_conf_text);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_fx_openglview_conf_text);

        previewFrame = (FrameLayout) findViewById(R.id.fl_preview_container_common);

        PreviewAndAddClickListener clickListener = new PreviewAndAddClickListener();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.toolbox_text));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_cross_white);
        previewContainer.setOnClickListener(clickListener);

        playButton.setOnClickListener(clickListener);
        actionButton.setOnClickListener(clickListener);
        addTextButton.setOnClickListener(clickListener);

        // The add button stays disabled until the first updateTextControls call enables it.
        actionButton.setEnabled(false);
        addTextButton.setEnabled(false);

        // handler must exist before rebuildPreview, which passes it to MyView and ClipManager.
        handler = new PlaybackHandler();

        timelineView.setOnTimelineListener(this);
        timeText.setText("" + SystemUtility.getTimeMinSecFormt(0));

        puzzleView = (FreePuzzleView) findViewById(R.id.freepuzzleview_conf_text);
        puzzleView.setPuzzleListener(new FreePuzzleView.PuzzleListener() {

            @Override
            public void onCellReleased() {
                // While a path is being recorded, ending the touch does nothing here. The
                // recording is closed in onCellPressed, which clears isMoveDragging.
                if (isMoveDragging) {
                    return;
                }
                // A tap that switched to another token locked the timeline in onTokenTouched, so
                // the first touch-end after it only sets isFirstText and skips the edit dialog.
                // The next touch-end finds the timeline unlocked and opens the dialog.
                if (!isFirstText && timelineView.isLocked()) {
                    isFirstText = true;
                } else {
                    isFirstText = false;
                    showEditTextDialog();
                }
                Logger.info("isFirstText", isFirstText + "            isFirstText");
                if (puzzleView != null) {
                    puzzleView.setTouchDrag(false);
                    FreeCellToken currentToken = puzzleView.getTokenList().getCurrentToken();
                    if (currentToken != null) {
                        currentToken.setControlsHidden(false);
                    }
                }
                // Releasing a cell unlocks the timeline and brings back the style and duration
                // buttons.
                timelineView.setLock(false);
                timelineView.invalidate();
                doneButton.setVisibility(View.VISIBLE);
                btnLeftAction.setVisibility(View.VISIBLE);
                isDragOutTimeline = false;
            }

            // Called by the overlay with the cell's final matrix and centre. Mode 3 only logs. Any
            // other mode either closes a running move-drag recording or writes the new position
            // into the path segment under the playhead, then stores the offset and matrix on the
            // text.
            @Override
            public void onCellPressed(int mode, Matrix matrix, float scale, float initAngle,
                                       float deltaAngle, float posX, float posY, boolean isRelative, boolean isButtonUp) {
                // Any press counts as an edit for the save prompt on back.
                fontApplied = Boolean.TRUE;
                if (currentTextEntity != null) {
                    if (mode == 3) {
                        Logger.info("Text", "onUpDateChanged rotate_init: " + currentTextEntity.rotate_init
                                + " | rotationChange:" + currentTextEntity.rotate_rest);
                    } else {

                        if (isMoveDragging) {
                            isMoveDragging = false;
                            puzzleView.finishDrag();
                            timelineView.setIsDragSelect(false);

                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.pauseRender();
                            }

                            // Closing a recording adds a final segment that runs from the last
                            // recorded end to the current render time.
                            if (moveDragList != null && moveDragList.size() > 0) {
                                float curTime = mediaPlayer.getRenderTime();
                                if (curTime > 0) {
                                    currentMoveDrag = new FxMoveDragEntity(0, curTime, posX, posY);
                                    currentMoveDrag.startTime = moveDragList.get(moveDragList.size() - 1).endTime;
                                    // keep a recorded segment at least half a second long
                                    if (currentMoveDrag.endTime - currentTextEntity.startTime < 0.5f) {
                                        // For example, a text that starts at 4.0 s with the drag
                                        // ending at 4.2 s has its last segment extended to 4.5 s.
                                        currentMoveDrag.endTime = currentTextEntity.startTime + 0.5f;
                                    }
                                    moveDragList.add(currentMoveDrag);
                                } else {
                                    // At render time 0 no segment is added, and the last recorded
                                    // one is used as the closing segment.
                                    currentMoveDrag = moveDragList.get(moveDragList.size() - 1);
                                }
                                // The text ends at whichever is later: the recording's end or the
                                // pre-drag end in lastTouchY. For example, a recording to 6.1 s
                                // with an old end of 8.0 s keeps 8.0 s.
                                if (currentMoveDrag.endTime >= lastTouchY) {
                                    currentTextEntity.endTime = currentMoveDrag.endTime;
                                } else {
                                    currentTextEntity.endTime = lastTouchY;
                                }
                                currentTextEntity.gVideoEndTime = (int) (currentTextEntity.endTime * 1000);
                                // When the text already had segments, onCellChanged appended the
                                // later segments as they were recorded, so only the closing one is
                                // added here. An empty list receives the whole recording at once.
                                if (currentTextEntity.moveDragList.size() > 0) {
                                    currentTextEntity.moveDragList.add(currentMoveDrag);
                                } else {
                                    currentTextEntity.moveDragList.addAll(moveDragList);
                                }
                            } else {
                                // If nothing was recorded, only the pre-drag end is restored.
                                currentTextEntity.endTime = lastTouchY;
                                currentTextEntity.gVideoEndTime = (int) (currentTextEntity.endTime * 1000);
                            }
                            // Clearing the recording keeps later onCellChanged calls from appending
                            // to it.
                            moveDragList = null;
                            currentMoveDrag = null;
                            // After 100 ms the playhead is parked 1 ms before the new end, for
                            // example 8.0 s becomes 7.999 s, so the text is inside its range. The
                            // token's range and matrix are then synced again.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (currentTextEntity == null) {
                                        return;
                                    }
                                    float time = currentTextEntity.endTime - 0.001f;
                                    seekToTime(time);
                                    timelineView.seekTo((int) (time * 1000), false);
                                    timeText.setText(SystemUtility.getTimeMinSecFormt((int) (time * 1000)));

                                    FreeCellToken currentToken = puzzleView.getTokenList().getCurrentToken();
                                    if (currentToken != null) {
                                        currentToken.setOffset(currentTextEntity.gVideoStartTime, currentTextEntity.gVideoEndTime);
                                    }
                                    syncFreeCellMatrix(false);
                                }
                            }, 100);
                        } else {
                            // When no recording runs, the new position goes to the segment under
                            // the playhead: the first before its start, the last at or after its
                            // end, otherwise the one that contains the time. A null first segment
                            // aborts, and other null segments are skipped.
                            int size = currentTextEntity.moveDragList.size();
                            if (size > 0) {

                                float mDuration = mediaPlayer.getRenderTime();
                                FxMoveDragEntity moveDragEntity = currentTextEntity.moveDragList.get(0);
                                if (moveDragEntity == null) {
                                    return;
                                }
                                if (mDuration <= moveDragEntity.startTime) {
                                    moveDragEntity.posX = posX;
                                    moveDragEntity.posY = posY;
                                } else {
                                    FxMoveDragEntity entity = currentTextEntity.moveDragList.get(size - 1);
                                    if (entity != null && mDuration >= entity.endTime) {
                                        entity.posX = posX;
                                        entity.posY = posY;
                                    } else {
                                        for (FxMoveDragEntity entity2 : currentTextEntity.moveDragList) {
                                            if (entity2 == null) {
                                                continue;
                                            }
                                            if (mDuration >= entity2.startTime && mDuration < entity2.endTime) {
                                                entity2.posX = posX;
                                                entity2.posY = posY;
                                            } else if (entity2.startTime > mDuration) {
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // The static offset and matrix are updated in both cases, so a text with
                        // no path moves as a whole.
                        currentTextEntity.offset_x = (int) posX;
                        currentTextEntity.offset_y = (int) posY;
                        matrix.getValues(currentTextEntity.matrix_value);

                        // A non-relative press sends message 25, which pushes the project into
                        // clipTimeHelper without the preview-play step of message 13.
                        if (!isRelative) {
                            Message msg = new Message();
                            msg.obj = currentTextEntity.effectMode;
                            msg.what = 25;
                            handler.sendMessage(msg);
                        }
                    }
                }
            }

            // Called while a gesture runs. Mode 1 is a move: it either records a path segment or
            // updates the segment under the playhead. Mode 3 is a scale or rotate: it stores size,
            // scale and rotation. Both modes send message 13 so that the preview redraws.
            @Override
            public void onCellChanged(int mode, Matrix matrix, float startX, float startY, float scale_sx, float scale_sy, float initAngle, float[] vals, float posX, float posY, float rotate_rest, double initDistance, float initScale, boolean isButtonUp) {
                switch (mode) {
                    case 1:
                        // If nothing is selected, the text under the render time is adopted. If
                        // there is none, the move is dropped.
                        if (currentTextEntity == null) {
                            currentTextEntity = findTextEntityForRenderTime(mediaPlayer.getRenderTime());
                            Logger.info("xxw3", "findText is null 找不到字幕");
                            if (currentTextEntity == null) {
                                return;
                            }
                        }
                        Logger.info("isMoveDrag是否", isMoveDragging + "111111111111111111isMoveDrag");
                        if (isMoveDragging) {
                            int size = moveDragList.size();
                            // The first segment of a recording starts at lastTouchX, the drag
                            // start after onCellDragStart adjusted it.
                            if (size == 0) {
                                currentMoveDrag = new FxMoveDragEntity(lastTouchX, mediaPlayer.getRenderTime(), posX, posY);
                                moveDragList.add(currentMoveDrag);
                            } else {
                                float curTime = mediaPlayer.getRenderTime();
                                // At render time 0 no segment is added. Otherwise each segment
                                // starts where the previous recorded one ended.
                                if (curTime > 0) {
                                    currentMoveDrag = new FxMoveDragEntity(moveDragList.get(size - 1).endTime, curTime, posX, posY);
                                    moveDragList.add(currentMoveDrag);
                                    if (currentTextEntity.moveDragList.size() > 0) {
                                        currentTextEntity.moveDragList.add(currentMoveDrag);
                                    }

                                }
                            }
                        } else {
                            // This follows the same segment rule as onCellPressed, but here null
                            // segments are not skipped.
                            int size = currentTextEntity.moveDragList.size();
                            if (size > 0) {
                                float mDuration = mediaPlayer.getRenderTime();
                                FxMoveDragEntity moveDragEntity = currentTextEntity.moveDragList.get(0);
                                if (mDuration <= moveDragEntity.startTime) {
                                    moveDragEntity.posX = posX;
                                    moveDragEntity.posY = posY;
                                } else {
                                    FxMoveDragEntity entity = currentTextEntity.moveDragList.get(size - 1);
                                    if (mDuration >= entity.endTime) {
                                        entity.posX = posX;
                                        entity.posY = posY;
                                    } else {

                                        for (FxMoveDragEntity entity2 : currentTextEntity.moveDragList) {
                                            if (mDuration >= entity2.startTime && mDuration < entity2.endTime) {
                                                entity2.posX = posX;
                                                entity2.posY = posY;
                                            } else if (entity2.startTime > mDuration) {
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // The position is stored even while recording, so the static offset
                        // follows the finger too.
                        matrix.getValues(currentTextEntity.matrix_value);
                        currentTextEntity.offset_x = (int) posX;
                        currentTextEntity.offset_y = (int) posY;

                        // A gesture cancels any running effect preview, so message 13 does not
                        // start playback.
                        previewStatus = false;
                        Message msg = new Message();
                        msg.obj = currentTextEntity.effectMode;
                        msg.what = 13;
                        handler.sendMessage(msg);
                        // Moving a cell during playback pauses it, except on the button-up event.
                        if (!isButtonUp && mediaPlayer.isPlaying()) {
                            mediaPlayer.pauseRender();
                        }

                        break;
                    case 3:
                        if (currentTextEntity != null) {
                            if (puzzleView.getTokenList() != null) {
                                FreeCellToken mCurTextToken = puzzleView.getTokenList().getCurrentToken();
                                if (mCurTextToken != null) {
                                    currentTextEntity.rotate_init = mCurTextToken.scaleFactor;
                                    // The cell's on-screen size is stored so that later placement
                                    // can use it.
                                    PointF sizeWith = mCurTextToken.getSizeWith(matrix);
                                    currentTextEntity.cellWidth = sizeWith.x;
                                    currentTextEntity.cellHeight = sizeWith.y;
                                }
                            }
                            currentTextEntity.scale_sx = scale_sx;
                            currentTextEntity.scale_sy = scale_sy;
                            if (currentTextEntity.effectMode == 1) {
                                // For example, baseSubtitleScale 0.8 with scale_sx 1.5 gives a
                                // subtitle scale of 1.2.
                                currentTextEntity.subtitleScale = baseSubtitleScale * currentTextEntity.scale_sx;
                                Logger.info("", "CENTER_ROTATE scale_sx: " + scale_sx + " | subtitleScale2: "
                                        + currentTextEntity.subtitleScale + " | findText.cellWidth:" + currentTextEntity.cellWidth);
                            }
                            // The font size is derived from defaultTextSize, which onCellDragStart
                            // set to the plain text's size at gesture start.
                            if (currentTextEntity.scale_sx > 0) {
                                currentTextEntity.size = Tools.getScaledFontSize(defaultTextSize, currentTextEntity.scale_sx);
                            }
                            matrix.getValues(currentTextEntity.matrix_value);

                            if (mode == 3) {
                                Logger.info("Text", "rotate_init: " + currentTextEntity.rotate_init
                                        + " | rotationChange:" + rotate_rest);
                                currentTextEntity.rotate_rest = rotate_rest;
                            }

                            previewStatus = false;
                            Message rotateMsg = new Message();
                            rotateMsg.obj = currentTextEntity.effectMode;
                            rotateMsg.what = 13;
                            handler.sendMessage(rotateMsg);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onDragSelect(boolean isDragSelect) {
                // The timeline is told whether a drag-select point is active, and only the start
                // of one is reported to analytics.
                timelineView.setIsDragSelect(isDragSelect);
                if (isDragSelect) {
                    WindowHelper.reportEvent(context, "CLICK_TOUCH_EVENT_TEXT_DRAG_POINT");
                }
            }

            @Override
            public void onCellIdle() {
                if (currentTextEntity != null) {
                    // The scale captured here is the base for the scaling in onCellChanged.
                    baseSubtitleScale = currentTextEntity.subtitleScale;
                    copyTextEntity(currentTextEntity);
                }
            }

            // When a touch lands on another text's token that is visible at the current time,
            // selection moves to that text. The old text's subtitleIsFadeShow is cleared, the
            // timeline locks until release, and the matrix is synced for the new one.
            @Override
            public void onTokenTouched(float x, float y) {
                if (currentTextEntity != null && mediaPlayer != null
                        && puzzleView.getTokenList() != null) {
                    float time = mediaPlayer.getRenderTime();
                    FreeCellToken token = puzzleView.getTokenList()
                            .findTokenAt(0, currentTextEntity.TextId, (int) (time * 1000), x, y);
                    if (token != null && currentTextEntity.TextId != token.tag) {
                        if (puzzleView != null) {
                            puzzleView.setTouchDrag(true);
                        }
                        token.setControlsHidden(true);
                        timelineView.setLock(true);
                        timelineView.invalidate();
                        currentTextEntity.subtitleIsFadeShow = 0;
                        // The token's tag is its text's TextId, used to find the entity on the
                        // timeline.
                        currentTextEntity = timelineView.findEntityById(token.tag);
                        if (currentTextEntity != null) {
                            currentTextEntity.subtitleIsFadeShow = 1;
                            timelineView.setCurTextEntity(currentTextEntity);
                            puzzleView.getTokenList().selectToken(0, currentTextEntity.TextId);
                            if (!hasShownTextPreview) {
                                if (currentTextEntity.textModifyViewWidth != glViewWidth
                                        || currentTextEntity.textModifyViewHeight != glViewHeight) {
                                    syncFreeCellMatrix(false);
                                }
                            }
                            syncFreeCellMatrix(currentTextEntity.effectMode == 1);
                            hasShownTextPreview = true;
                            puzzleView.setIsDrawShow(true);
                            // The touched text is moved in the draw order kept by the project.
                            mediaDatabase.updateTextSort(currentTextEntity);
                            copyTextEntity(currentTextEntity);
                        }
                    }
                }
            }

            // Captures the gesture's starting size and scale. When a move-drag starts (isDown), it
            // trims the existing path at the playhead, stretches the text's end and starts
            // playback, so that the drag is recorded as time passes.
            @Override
            public void onCellDragStart(boolean isDown) {
                if (currentTextEntity != null && mediaPlayer != null && clipTimeHelper != null) {
                    if(currentTextEntity.effectMode == 0){
                        defaultTextSize = currentTextEntity.size;
                    }
                    baseSubtitleScale = currentTextEntity.subtitleScale;
                    if (isDown) {
                        moveDragList = new ArrayList<>();
                        // The render time and the pre-drag end time are saved here, and
                        // onCellPressed uses both to close the recording.
                        lastTouchX = mediaPlayer.getRenderTime();
                        lastTouchY = currentTextEntity.endTime;
                        if (currentTextEntity.moveDragList.size() > 0) {
                            ArrayList<FxMoveDragEntity> entityList2 = new ArrayList<>();
                            // Segments that start at or before the drag start are kept. The first
                            // later segment that ends after it stops the scan, and the new
                            // recording replaces what follows. For example, [1,2), [2,3), [3,4)
                            // with a start at 2.5 keep the first two, and the recording continues
                            // from 3.
                            for (FxMoveDragEntity entity : currentTextEntity.moveDragList) {
                                if (entity == null) {
                                    continue;
                                }
                                if (entity.startTime <= lastTouchX) {
                                    entityList2.add(entity);
                                } else if (entity.endTime > lastTouchX) {
                                    break;
                                }
                            }
                            if (entityList2.size() > 0) {
                                lastTouchX = entityList2.get(entityList2.size() - 1).endTime;
                            } else {
                                // If no segment is kept, the text's static offset is taken from
                                // the token's current centre.
                                if (puzzleView.getTokenList() != null) {
                                    if (puzzleView.getTokenList().getCurrentToken() != null) {
                                        PointF center = puzzleView.getTokenList().getCurrentToken().getCenter();
                                        currentTextEntity.offset_x = center.x;
                                        currentTextEntity.offset_y = center.y;
                                    }
                                }
                            }
                            currentTextEntity.moveDragList = entityList2;
                        }

                        // While recording, the text is stretched to the last clip's duration minus
                        // 0.01 s, for example 12.0 to 11.99, so it stays visible as playback runs.
                        // onCellPressed brings the end back to at least lastTouchY.
                        currentTextEntity.endTime =
                                clipTimeHelper.getLastClip().duration - 0.01f;
                        previewStatus = false;
                        Message msg = new Message();
                        msg.obj = currentTextEntity.effectMode;
                        msg.what = 13;
                        handler.sendMessage(msg);
                        // Playback is started so that each later onCellChanged adds a segment at
                        // the new render time.
                        if (!mediaPlayer.isPlaying()) {
                            mediaPlayer.togglePlay();
                        }
                        isMoveDragging = true;
                    }
                }

            }


        });

    }

	/**
	 * 检查导出所需的存储空间是否足够
	 */
	private boolean isEnoughSpace() {
		// Estimates the export size in KB and compares it with free space on the chosen storage.
		// When a second storage is writable, it falls back to that storage before giving up.
		Logger.info("ConfigTextActivity", "isEnoughSpace() is called~");
		int maxSize = Math.max(screenWidth, screenHeight);
		int minSize = Math.min(screenWidth, screenHeight);
		int glWidth = glViewWidth;
		int glHeight = glViewHeight;
		// Fits the GL aspect ratio into the screen's long and short side. For example, a 1920x1080
		// screen with a 1080x1080 view gives ratio 1, which is at most 1.78, so maxSize becomes
		// 1080 and the box is 1080x1080.
		if (glWidth * 1.0F / glHeight <= maxSize * 1.0F / minSize) {
			maxSize = glWidth * minSize / glHeight;
		} else {
			minSize = glHeight * maxSize / glWidth;
		}
		ClipManager clipManager = new ClipManager(context, null, null);
		clipManager.setMediaDatabase(mediaDatabase);
		float duration = clipManager.getRenderData().getTotalDuration();
		if (duration == 0.0F) {
			duration = clipManager.getRenderData().getTotalDuration();
		}
		MyView.setOutputQuality(exportSizeType);
		// Asks the renderer for the output size it would use inside that box.
		int[] exportSize = MyView.getBestOutSize(clipManager.getRenderData(), maxSize, minSize);
		int exportWidth = exportSize[0];
		int exportHeight = exportSize[1];
		int clipCount = mediaDatabase.getClipArray().size();
		// 预估导出所需空间(KB)
		long needSpace = ((long) (exportWidth * exportHeight * duration * 3.2) + (long) (duration * 40960.0F)) / 1024L;
		int storageType;
		// storageType 2 is the second storage and 1 the first. The other storage is checked below.
		if (VideoEditorApplication.isExportToSd2()) {
			storageType = 2;
		} else {
			storageType = 1;
		}
		long freeSpace = Tools.getFreeSpaceKb(storageType);
		Tools.showExportSpaceInfo(freeSpace, needSpace, exportWidth, exportHeight, 0L);
		if (needSpace > freeSpace) {
			// With only one writable storage, the dialog offers to go to clip editing, which
			// finishes this screen.
			if (!VideoEditorApplication.sd2Writable) {
				String sizeInfo = getResources().getString(com.dravelor.recorder.editor.R.string.share_no_enough_space)
						+ getResources().getString(com.dravelor.recorder.editor.R.string.noenough_space_ex_need)
						+ " " + FileUtil.formatSize(needSpace << 10, 1073741824L) + ". "
						+ getResources().getString(com.dravelor.recorder.editor.R.string.noenough_space_ex_cur)
						+ " " + FileUtil.formatSize(freeSpace << 10, 1073741824L) + ". "
						+ getResources().getString(com.dravelor.recorder.editor.R.string.share_please_free_your);
				WindowHelper.reportEventWithValue(context, "NOT_ENOUGHSPACE_EX",
						"clipCount:" + clipCount + " model:" + Build.MODEL + ":" + sizeInfo);
				View.OnClickListener goToClipEditListener = new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						WindowHelper.reportEvent(context, "NOT_ENOUGHSPACE_CLICK_GO_TO_CLIP_EDIT");
						Intent intent = new Intent(context, EditorClipActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("serializableImgData", mediaDatabase);
						intent.putExtra("editorRenderTime", 0.0);
						intent.putExtra("editorClipIndex", 0);
						intent.putExtra("glWidthEditor", glViewWidth);
						intent.putExtra("glHeightEditor", glViewHeight);
						intent.putExtra("load_type", "image/video");
						intent.putExtra("isShareActivityto", true);
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
					}
				};
				DialogUtils.showNoEnoughSpaceDialog(context, sizeInfo, goToClipEditListener);
				Logger.info("ConfigTextActivity", "siezInfo:" + sizeInfo);
				return false;
			}
			// 有两个存储时, 检查另一个存储的空间
			long otherFreeSpace;
			int tipResId;
			int otherStorage;
			// otherStorage is passed to setHiddenAndShowToast, where 1 switches exports to the
			// second storage and 0 to the first.
			if (storageType == 1) {
				otherFreeSpace = Tools.getFreeSpaceKb(2);
				tipResId = com.dravelor.recorder.editor.R.string.export_not_enough_space_change_config_tip_sd_udisk;
				otherStorage = 1;
			} else {
				otherFreeSpace = Tools.getFreeSpaceKb(1);
				tipResId = com.dravelor.recorder.editor.R.string.export_not_enough_space_change_config_tip_udisk_sd;
				otherStorage = 0;
			}
			if (needSpace >= otherFreeSpace) {
				String sizeInfo = "Have two sd card~"
						+ getResources().getString(com.dravelor.recorder.editor.R.string.noenough_space_ex) + ", "
						+ getResources().getString(com.dravelor.recorder.editor.R.string.noenough_space_ex_need)
						+ " " + FileUtil.formatSize(needSpace << 10, 1073741824L) + ", "
						+ getResources().getString(com.dravelor.recorder.editor.R.string.noenough_space_ex_cur)
						+ " " + FileUtil.formatSize(otherFreeSpace << 10, 1073741824L);
				WindowHelper.reportEventWithValue(context, "NOT_ENOUGHSPACE_EX",
						"clipCount:" + clipCount + " model:" + Build.MODEL + ":" + sizeInfo);
				ToastUtil.showTextWithGravity(sizeInfo, -1, 6000);
				Logger.info("ConfigTextActivity", "siezInfo:" + sizeInfo);
				return false;
			}
			// The other storage has room, so output switches to it and a toast says so. The method returns
			// true.
			setHiddenAndShowToast(context, tipResId, otherStorage);
		}
		Logger.info("ConfigTextActivity", "isEnoughSpace() is end~");
		return true;
	}

	/**
	 * Valid only when the project exists and holds at least one image or video clip. The toast is
	 * optional.
	 */
	private boolean isExportMediaDataValid(boolean showToast) {
		Logger.info("ConfigTextActivity", "isExportMediaDataValid is called~ showToast\uff1a" + showToast
				+ " mMediaDB:" + mediaDatabase);
		MediaDatabase mediaDB = mediaDatabase;
		if (mediaDB != null && mediaDB.getClipsSize("image/video") > 0) {
			return true;
		}
		if (showToast) {
			ToastUtil.showResText(com.dravelor.recorder.editor.R.string.toast_unexpected_error);
		}
		return false;
	}

	/**
	 * 加载本地字体
	 */
	private void loadLocalFonts() {
		// Starts an asynchronous font scan and, in parallel, a 250 ms fallback that refreshes from
		// the fonts already cached if the scan is late. fontList is replaced here, so both refresh
		// paths start from an empty list.
		fontScanDone = false;
		fontScanTimedOut = false;
		fontList = new ArrayList<>();
		FontCenter.getInstance().getLocalFontList(new FontScanCallBack() {
			@Override
			public void onFailure(String s) {
				// On failure the adapter gets whatever fontList holds at that moment.
				if (handler != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (fontAdapter != null && fontRecyclerView != null) {
								fontAdapter.setFonts(fontList);
								fontAdapter.setSelectedPosition(findFontIndex(fontType));
							}
						}
					});
				}
			}

			@Override
			public void onSuccess(List<Font> list) {
				if (list == null) {
					return;
				}
				fontScanDone = true;
				if (VideoEditorApplication.fontMap == null) {
					VideoEditorApplication.fontMap = new LinkedHashMap<>();
				}
				boolean isChanged = false;
				for (int i = 0; i < list.size(); i++) {
					// The key is the MD5 of the font file's path, so a font already in the
					// application fontMap is not loaded again.
					final String fontKey = Md5Util.md5(list.get(i)
							.getFontLocalPath());
					if (!VideoEditorApplication.fontMap
							.containsKey(fontKey)) {
						final String fontName = list.get(i).getFontName();
						try {
							// A font whose typeface fails to load, by callback or by exception, is
							// stored with the default typeface, so it still appears in the list.
							list.get(i).getTypeface(
									new FontTypefaceCallBack() {
										@Override
										public void onFailure(FailureInfo arg0) {
											VideoEditorApplication.fontMap
													.put(fontKey,
															new MyFontEntity(
																	Typeface.DEFAULT,
																	fontName));
										}

										@Override
										public void onSuccess(
												String arg0, Typeface arg1) {
											VideoEditorApplication.fontMap
													.put(fontKey,
															new MyFontEntity(
																	arg1,
																	fontName));
										}
									});
						} catch (Exception e) {
							VideoEditorApplication.fontMap
									.put(fontKey,
											new MyFontEntity(
													Typeface.DEFAULT,
													fontName));
							e.printStackTrace();
						}
						isChanged = true;
					}
				}
				// A late result refreshes only if it changed the map or a store visit is pending.
				// An on-time result refreshes in all cases.
				if (fontRefreshPending || isChanged || !fontScanTimedOut) {
					refreshFontList();
				}
				fontRefreshPending = false;
			}
		});

		// While a store visit is pending, only the scan result refreshes the list.
		if (fontRefreshPending) {
			return;
		}
		if (handler != null) {
			// 扫描未及时返回时先刷新列表
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!fontScanDone) {
						fontScanTimedOut = true;
						refreshFontList();
					}
				}
			}, 250);
		}
	}

	/**
	 * Builds the visible font list. For example, with fontMap keys A then B, and built-ins X and
	 * 9, the list becomes "more_font", "9", B, A, X. The adapter is updated on the main thread.
	 */
	private void refreshFontList() {
		fontNames2 = new ArrayList<>();
		if (VideoEditorApplication.fontMap != null) {
			for (Map.Entry<String, MyFontEntity> entryset : VideoEditorApplication.fontMap
					.entrySet()) {
				fontNames2.add(entryset.getKey());
			}
			Collections.reverse(fontNames2);
		}

		fontList.add("more_font");
		fontList.add("9");
		fontList.addAll(fontNames2);
		// fontNames is filled by loadFontNames in onCreate, which must have run before this.
		for(int i=0; i< fontNames.size(); i++){
			if("9".equals(fontNames.get(i)))
			{}
			else {
				fontList.add(fontNames.get(i));
			}
		}

		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (fontAdapter != null && fontRecyclerView != null) {
						fontAdapter.setFonts(fontList);
						fontAdapter.setSelectedPosition(findFontIndex(fontType));
					}
				}
			});
		}
	}

	/**
	 * 重新加载字体列表后应用指定字体
	 */
	private void applyFont(final String newFontType) {
		// Only while fontList exists with fewer than 100 entries are fonts reloaded and the
		// returned font applied. The 500 ms delay lets the scan and its 250 ms fallback refresh
		// the list before the selection is looked up.
		List<String> fonts = fontList;
		if (fonts != null && fonts.size() < 100) {
			loadLocalFonts();
			if (handler != null) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (fontAdapter != null && fontRecyclerView != null) {
							fontApplied = Boolean.TRUE;
							if (currentTextEntity != null) {
								if (newFontType == currentTextEntity.font_type) {
									return;
								}
								currentTextEntity.font_type = newFontType;
								// updateTextTitle rebuilds the token so that the new font shows.
								updateTextTitle(currentTextEntity.title);
								fontAdapter.setSelectedPosition(findFontIndex(newFontType));
							}
						}
					}
				}, 500);
			}
		}
	}

	/**
	 * 启动加载线程
	 */
	private void startRenderThread(final int start) {
		(new TextStyleLoadThread(this, start)).start();

	}

	/**
	 * Cycles the selected text's mirrorType through 0, 1, 2, 3 and back to 0. Other values stay as
	 * they are. Effect texts are redrawn, and message 13 refreshes the preview.
	 */
	private void onMirrorClick() {
		WindowHelper.reportEventWithValue(this, "MIRROR_CLICK",
				"ConfigTextActivity");
		TextEntity tmpElement = currentTextEntity;
		if (tmpElement == null) {
			return;
		}
		if (tmpElement.mirrorType == 0) {
			tmpElement.mirrorType = 1;
		} else if (tmpElement.mirrorType == 1) {
			tmpElement.mirrorType = 2;
		} else if (tmpElement.mirrorType == 2) {
			tmpElement.mirrorType = 3;
		} else if (tmpElement.mirrorType == 3) {
			tmpElement.mirrorType = 0;
		}



		if (tmpElement.effectMode == 1) {
			BitmapUtils.renderSubtitleBitmap(tmpElement,glViewWidth);
			subtitlePaths.add(currentTextEntity.subtitleTextPath);
		}
		Message msg = new Message();
		msg.obj = Integer.valueOf(currentTextEntity.effectMode);
		msg.what = 13;
		if (handler != null)
			handler.sendMessage(msg);
	}

	/**
	 * 暂停音乐、配音和音效服务
	 */
	private synchronized void pauseMediaClips() {
		// Services that are not bound are skipped. Nothing is unbound, so resumeMediaClips can
		// restart them.
		if (audioClipService != null) {
			audioClipService.pausePlay();
		}
		if (voiceClipService != null) {
			voiceClipService.pausePlay();
		}
		if (fxSoundService != null) {
			fxSoundService.pausePlay();
		}
	}

	/**
	 * 恢复音乐、配音和音效服务, 服务为空时重新绑定
	 */
	private synchronized void resumeMediaClips() {
		// A service that is not bound yet is bound instead, and its connection callback starts it.
		if (audioClipService != null) {
			audioClipService.startPlay();
		} else {
			syncAudioClipService();
		}
		if (voiceClipService != null) {
			voiceClipService.startPlay();
		} else {
			bindVoiceClipService();
		}
		if (fxSoundService != null) {
			fxSoundService.startPlay();
		} else {
			bindFxSoundService();
		}
	}


	/**
	 * If the clip at time m is a video, seeks its decoder to the player's offset into the clip
	 * plus 10 ms, then resumes the video clips. For example, render 5.0 s in a clip starting at
	 * 3.0 s with trim 1.5 s gives 3.5 s and seekVideo(3510). Image clips return before either
	 * step.
	 */
	private void onVideoPrepared(float m) {
		if (mediaPlayer != null && clipTimeHelper != null) {
			int tmp_cur_clip_index = clipTimeHelper.getClipIndexByTime(m);
			ArrayList<MediaClipEntity> vtArray = clipTimeHelper.getRenderData().getClipList();
			if (vtArray == null) {
				return;
			}

			Logger.info("ClearVideoPath",
					"EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:"
							+ tmp_cur_clip_index);
			MediaClipEntity mapVideoTag = vtArray.get(tmp_cur_clip_index);

			if (mapVideoTag.type == MediaType2.Image) {
				return;
			}
			final float seekTime = mediaPlayer.getRenderTime()
					- mapVideoTag.gVideoClipStartTime + mapVideoTag.trimStartTime;
			Logger.info("ConfigTextActivity", "prepared==="
					+ mediaPlayer.getRenderTime() + "==="
					+ mapVideoTag.gVideoClipStartTime + "==="
					+ mapVideoTag.trimStartTime
					+ " previewStatus " + previewStatus);
			// Offsets of 0.1 s or less, and effect previews, skip the extra seek.
			if (seekTime > 0.1 && !previewStatus) {
				if (handler != null) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Logger.info("Seek",
									"seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
							mediaPlayer
									.seekVideo((int) ((seekTime)
											* 1000.0f) + 10);
						}
					}, 0);
				}

			}
			if (handler != null) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mediaPlayer == null) {
							return;
						}
						mediaPlayer.resumeVideoClips();

					}
				}, 0);
			}
		}
	}


	/**
	 * Seeks only while paused and once the total is known. A progress equal to the total is pulled
	 * back 1 ms, for example 12000 to 11999, so the time falls before the end. The decoder is then
	 * placed inside the clip, for example 7.2 s in a clip starting at 6.0 s with trim 0.5 s gives
	 * 1700 ms.
	 */
	private void onSeekProgress(int progress) {
		if (!mediaPlayer.isPlaying())
			if (currentTimeMs != 0) {
				if (progress == currentTimeMs) {
					progress = progress - 1;
				}
				float tt = (float) progress / 1000;
				mediaPlayer.seekToTime(tt);

				ArrayList<MediaClipEntity> vtArray = clipTimeHelper.getRenderData().getClipList();
				if (vtArray == null) {
					return;
				}

				MediaClipEntity mapVideoTag = vtArray.get(clipTimeHelper.getClipIndexByTime(tt));
				if (mapVideoTag.type == MediaType2.Video) {
					float seekTime = tt - mapVideoTag.gVideoClipStartTime
							+ mapVideoTag.trimStartTime;
					// A negative offset, which is before the clip's trimmed start, is not sent to
					// the decoder.
					if(seekTime >= 0){
						mediaPlayer.seekVideo((int) (seekTime * 1000.0f));
					}
				}
			}
	}

    /**
     * Sets up the tool tab at position 0..3. Tabs 0-2 attach their listeners only when isInit is
     * true. Tab 3 reloads its style icons from currentTextEntity on every call. Every branch gives
     * textOkButton the same listener, which dismisses popupWindow.
     */
    private void showTabPanel(int position, boolean isInit) {

        // Tabs 0 to 3 are effect, color, font and setting. Only tab 3 reloads its state on every
        // call.
        switch (position) {
            case 0:
                if (isInit) {
                    WindowHelper.reportEvent(context, "SELECT_SUBTITLE_EFFECT_TAB");
                    // The effect items are rebuilt only when the adapter is empty.
                    if (colorNames == null || effectAdapter.getItemCount() == 0) {
                        List<SimpleInf> items = buildToolItems();
                        effectAdapter.replaceItems(items);

                    }
                    if (currentTextEntity != null && currentTextEntity.subtitleU3dPath != null) {
                        // indexOf gives -1 when the text's effect path is not in the list.
                        int position1 = colorNames.indexOf(currentTextEntity.subtitleU3dPath);
                        effectAdapter.setSelectedPosition(position1);
                    } else {
                        effectAdapter.setSelectedPosition(1);
                    }
                    effectAdapter.setOnItemClickListener(new HorizontalMaterialAdapter.MaterialItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // A click during an effect preview stops the preview and its audio
                            // first.
                            if (previewStatus) {
                                previewStatus = false;
                                if (mediaPlayer.isPlaying()) {
                                    mediaPlayer.pause();
                                    pauseMediaClips();
                                }
                            }

                            if (position >= colorNames.size()) {
                                return;
                            }
                            if (mediaPlayer == null) {
                                return;
                            }

                            // Item 0 is the download entry, which opens the material store.
                            // hasTextList lets refreshTextList rebuild the grid when the screen
                            // resumes.
                            if (position == 0) {
                                hasTextList = true;
                                Bundle bundle = new Bundle();
                                bundle.putInt("categoryIndex", 3);
                                bundle.putString("categoryTitle", context.getString(R.string.config_text_toolbox_effect));
                                bundle.putInt("category_type", 1);
                                ActivityLauncher.openMaterialCategory(context, bundle, 11);
                                return;
                            }
                            hasTextList = false;
                            HorizontalMaterialAdapter.MaterialViewHolder holder = (HorizontalMaterialAdapter.MaterialViewHolder) view.getTag();
                            Object tagObj = holder.itemIcon.getTag();
                            if (tagObj != null) {
                                SimpleInf info = (SimpleInf) tagObj;
                                int subtitle_u3d_id = info.materialId;
                                // Items of itemType 1 are ignored.
                                if (info.itemType == 1) {
                                    return;
                                }
                                if (SubtitleEffectTable.getEffectInteger(subtitle_u3d_id, 1).intValue() != 0) {
                                    WindowHelper.reportEvent(context, SubtitleEffectTable.getEffectText(subtitle_u3d_id, 3));
                                } else {
                                    WindowHelper.reportEvent(context, "CLICK_3DSUBTITLE_" + info.materialId);

                                }
                                // Clicking the effect the text already has plays a preview from
                                // the text's start with the overlay hidden. PlaybackHandler stops
                                // it near the text's end.
                                if (currentTextEntity != null && currentTextEntity.effectMode == 1 && currentTextEntity.subtitleU3dId == subtitle_u3d_id) {
                                    previewStatus = true;
                                    seekToTime(currentTextEntity.startTime);
                                    mediaPlayer.play();
                                    resumeMediaClips();
                                    puzzleView.setVisibility(View.GONE);
                                    puzzleView.setIsDrawShow(false);
                                    timelineView.seekTo((int) (currentTextEntity.startTime * 1000.0F), true);
                                } else {
                                    // Any other effect replaces the text. Its timing, offsets and
                                    // style are saved first, replaceCurrentText deletes it, and
                                    // applyTextEntity builds a new one with the same title at the
                                    // same start.
                                    fontApplied = Boolean.TRUE;
                                    effectAdapter.setSelectedPosition(position);
                                    if (position < colorNames.size()) {
                                        String colorName = colorNames.get(position);
                                        if (currentTextEntity != null) {
                                            String content = currentTextEntity.title;
                                            initialOffsetX = currentTextEntity.offset_x;
                                            initialOffsetY = currentTextEntity.offset_y;
                                            initialStartTime = currentTextEntity.startTime;
                                            initialEndTime = currentTextEntity.endTime;
                                            initialBold = currentTextEntity.isBold;
                                            initialShadow = currentTextEntity.isShadow;
                                            initialSkew = currentTextEntity.isSkew;
                                            // Alignment carries over only when it differs from the
                                            // effect's initial alignment. Otherwise 0 lets the new
                                            // effect use its own.
                                            if (currentTextEntity.subtitleTextAlign != currentTextEntity.subtitleTextAlignInit) {
                                                initialTextAlign = currentTextEntity.subtitleTextAlign;
                                            } else {
                                                initialTextAlign = 0;
                                            }
                                            Logger.info("xxw", "adapter_effectClickListener textAlign: " + initialTextAlign);
                                            initialAlpha = currentTextEntity.textAlpha;
                                            // backToFontTab false removes the old token too, and
                                            // isFont true sends message 13 to redraw without it.
                                            replaceCurrentText(false, true);

                                            seekToTime(initialStartTime);
                                            timelineView.seekTo((int) (initialStartTime * 1000.0F), true);
                                            applyTextEntity(false, subtitle_u3d_id, colorName, content);
                                        }
                                    }
                                }
                            }
                        }
                    });
                    textOkButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                        }
                    });
                }
                break;
            case 1:
                if (isInit) {
                    textOkButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                        }
                    });
                }
                break;
            case 2:
                if (isInit) {
                    // Fonts are loaded only while the font list is empty. A too-rapid click
                    // returns from showTabPanel at once, so this call also skips the textOkButton
                    // listener.
                    if (fontList == null || fontAdapter.getItemCount() == 0) {
                        if (VideoEditorApplication.isQuickClick()) {
                            return;
                        }
                        loadLocalFonts();
                        fontAdapter.setOnFontClickListener(new FontAdapter.OnFontClickListener() {
                            @Override
                            public void onFontClick(int position, String fontName) {
                                {
                                    // "more_font" opens the font store, and fontRefreshPending
                                    // makes the next scan refresh the list when the store returns.
                                    if ("more_font".equals(fontName)) {
                                        fontRefreshPending = true;
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("categoryIndex", 7);
                                        bundle.putString("categoryTitle", context.getString(R.string.material_category_font));
                                        bundle.putInt("category_type", 1);
                                        ActivityLauncher.openMaterialCategory(context, bundle, 12);
                                        return;
                                    }
                                    // A numeric font name is a built-in font, and the analytics
                                    // event takes its name from fontNameArray at that number.
                                    if (MathUtil.isInteger(fontName)) {
                                        fontAdapter.setSelectedPosition(position);
                                        fontType = fontName;
                                        if (position < fontNameArray.length) {
                                            WindowHelper.reportEvent(context,
                                                    "CLICK_CONFIGTEXT_FONT_TYPE_" + fontNameArray[Integer.valueOf(fontName).intValue()]);
                                        } else {
                                            WindowHelper.reportEvent(context, "CLICK_CONFIGTEXT_FONT_TYPE_OTHER");
                                        }
                                        if (currentTextEntity != null) {
                                            if (fontType == currentTextEntity.font_type) {
                                                return;
                                            }
                                            currentTextEntity.font_type = fontType;
                                            // updateTextTitle rebuilds the token so that the new
                                            // font is drawn.
                                            updateTextTitle(currentTextEntity.title);
                                        }
                                    } else {
                                        fontAdapter.setSelectedPosition(position);
                                        fontType = fontName;
                                        WindowHelper.reportEvent(context, "CLICK_CONFIGTEXT_FONT_TYPE_OTHER");
                                        if (currentTextEntity != null) {
                                            if (fontType == currentTextEntity.font_type) {
                                                return;
                                            }
                                            currentTextEntity.font_type = fontType;
                                            updateTextTitle(currentTextEntity.title);
                                        }
                                    }
                                }

                            }
                        });
                    }
                    textOkButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                        }
                    });
                }
                break;
            case 3:
                // Tab 3 shows the pressed or plain icons for bold, italic and shadow, the align
                // icons, and the alpha as a bar and a percentage.
                if (currentTextEntity != null) {
                    if (currentTextEntity.isBold) {
                        boldStyleButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_bold_press));
                    } else {
                        boldStyleButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_bold));
                    }
                    if (currentTextEntity.isSkew) {
                        italicStyleButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_italic_press));
                    } else {
                        italicStyleButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_italic));
                    }
                    if (currentTextEntity.isShadow) {
                        iconEffect.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_shadow_press));
                    } else {
                        iconEffect.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_shadow));
                    }
                    updateAlignIcons(currentTextEntity.effectMode == 1, currentTextEntity.subtitleTextAlign);
                    alphaSeekBar.setProgress(currentTextEntity.textAlpha);
                    alphaText.setText(Math.round(currentTextEntity.textAlpha / 255f * 100) + "%");
                } else {
                    boldStyleButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_bold));
                    italicStyleButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_italic));
                    iconEffect.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_shadow));
                    updateAlignIcons(false, 0);
                    alphaSeekBar.setProgress(0);
                    alphaText.setText("0%");
                }
                textOkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                });
                break;
        }

    }

    // Places the free cell tokens of the visible texts at their positions for the current render time
    final void syncFreeCellMatrix(boolean notifyHandler) {
        // Nothing happens without a current token and a selected text.
        FreeCellToken token = puzzleView.getTokenList().getCurrentToken();
        if (token == null || currentTextEntity == null) {
            return;
        }
        // viewWidth and viewHeight are the GL size at which the text was last edited. 0 means the
        // current size.
        float viewWidth = currentTextEntity.textModifyViewWidth;
        if (viewWidth == 0.0F) {
            viewWidth = glViewWidth;
        }
        float viewHeight = currentTextEntity.textModifyViewHeight;
        if (viewHeight == 0.0F) {
            viewHeight = glViewHeight;
        }
        // scale maps that size to the current one evenly. For example, edited at 720x1280 and now
        // 1080x1920 gives min(1.5, 1.5) = 1.5.
        float scale = Math.min(glViewWidth / viewWidth, glViewHeight / viewHeight);
        float renderTime = mediaPlayer.getRenderTime();
        // Other texts that have a motion path and are visible now are moved to their path
        // position. Selecting each token first makes it the one moveTo acts on.
        for (TextEntity entity : mediaDatabase.getTextList()) {
            entity.subtitleIsFadeShow = 0;
            if (entity.id != currentTextEntity.id && entity.moveDragList.size() != 0 && renderTime >= entity.startTime
                    && renderTime < entity.endTime) {
                puzzleView.getTokenList().selectToken(0, entity.TextId);
                float offsetX = entity.offset_x;
                float offsetY = entity.offset_y;
                if (entity.moveDragList.size() > 0) {
                    FxMoveDragEntity moveDrag = getMoveDragEntity(entity, renderTime);
                    if (moveDrag != null) {
                        offsetX = moveDrag.posX;
                        offsetY = moveDrag.posY;
                    }
                }
                // Offsets are mapped from the edit size to the current size. For example, x 360 at
                // width 720 becomes 540 at width 1080.
                float x = glViewWidth * offsetX / viewWidth;
                float y = glViewHeight * offsetY / viewHeight;
                FreeCellToken otherToken = puzzleView.getTokenList().getCurrentToken();
                if (otherToken == null) {
                    continue;
                }
                PointF center = otherToken.getCenter();
                // Positions are compared as ints, so sub-pixel differences cause no move.
                if ((int) center.x != (int) x || (int) center.y != (int) y) {
                    puzzleView.moveTo(x, y);
                }
            }
        }
        currentTextEntity.subtitleIsFadeShow = 1;
        // The selected text's token is made current again after the loop above changed the
        // selection.
        puzzleView.getTokenList().selectToken(0, currentTextEntity.TextId);
        float offsetX = currentTextEntity.offset_x;
        float offsetY = currentTextEntity.offset_y;
        FxMoveDragEntity moveDrag = null;
        if (currentTextEntity.moveDragList.size() > 0) {
            moveDrag = getMoveDragEntity(currentTextEntity, renderTime);
            if (moveDrag != null) {
                offsetX = moveDrag.posX;
                offsetY = moveDrag.posY;
            }
        }
        float x = glViewWidth * offsetX / viewWidth;
        float y = glViewHeight * offsetY / viewHeight;
        PointF center = token.getCenter();
        boolean changed = false;
        if ((int) center.x != (int) x || (int) center.y != (int) y) {
            puzzleView.moveTo(x, y);
            changed = true;
        }
        if (scale != 1.0F) {
            puzzleView.scaleBy(scale, scale, 0.0F);
            changed = true;
        }
        if (changed) {
            // Size and subtitle scale are multiplied once, and the edit size is updated, so the
            // next call finds scale 1.
            if (currentTextEntity.textModifyViewWidth != glViewWidth || currentTextEntity.textModifyViewHeight != glViewHeight) {
                currentTextEntity.size *= scale;
                if (currentTextEntity.effectMode == 1) {
                    currentTextEntity.subtitleScale *= scale;
                }
                currentTextEntity.textModifyViewWidth = glViewWidth;
                currentTextEntity.textModifyViewHeight = glViewHeight;
            }
            // When a path segment supplied the position, matrix_value is not overwritten and keeps
            // the static placement.
            if (moveDrag == null) {
                token.getMatrix().getValues(currentTextEntity.matrix_value);
            }
        }
        if (notifyHandler) {
            Logger.info("SubtitleByStyle", "setFreeCellMatrix() findText.subtitleIsFadeShow:" + currentTextEntity.subtitleIsFadeShow);
            Message message = new Message();
            message.obj = currentTextEntity.effectMode;
            message.what = 13;
            if (handler != null) {
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Sets the render time and, for a video clip, seeks the decoder to the trim start plus the
     * offset into the clip. Returns the clip index. For example, 7.5 s in a clip starting at 5.0 s
     * with a trim start of 1000 seeks to 3500.
     */
    private int seekToTime(float time) {
        if (mediaPlayer == null) {
            return 0;
        }
        mediaPlayer.setRenderTime(time);
        int clipIndex = clipTimeHelper.getClipIndexByTime(time);
        MediaClip clip = mediaDatabase.getClip(clipIndex);
        if (clip != null && clip.mediaType == VideoEditData.VIDEO_TYPE) {
            float clipStartTime = clipTimeHelper.getClipStartTime(clipIndex);
            Logger.info("seekVideo", "renderTime:" + time + "  previewStatus:" + previewStatus);
            mediaPlayer.seekVideo(clip.getTrimStartTime() + (int) ((time - clipStartTime) * 1000.0F));
        }
        return clipIndex;
    }

    /**
     * Align 1, 2 and 3 press the left, center and right icon. 0 shows all three unpressed.
     */
    private void updateAlignIcons(boolean isEffect, int align) {
        switch (align) {
            case 0:
                alignLeftButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_left));
                alignCenterButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_center));
                alignRightButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_right));
                break;
            case 1:
                alignLeftButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_left_press));
                alignRightButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_right));
                alignCenterButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_center));
                break;
            case 2:
                alignLeftButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_left));
                alignCenterButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_center_press));
                alignRightButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_right));
                break;
            case 3:
                alignLeftButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_left));
                alignRightButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_right_press));
                alignCenterButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_center));
                break;
        }
    }

    /**
     * Used when leaving GIF photo editing. Confirming finishes with the edits kept. The negative
     * handler takes no action, and any key dismisses the dialog.
     */
    private void showSaveDialog() {
        getString(R.string.save_operation);
        DialogUtils.showConfirmDialog(this, "", getString(R.string.save_operation), false, false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishEditing(true);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }, new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        dialog.dismiss();
                        return false;
                    }
                }, true);
    }


    /**
     * isEncrypt 1 sends exports to the second storage, any other value to the first. The choice is
     * stored before the sd-card paths are initialised.
     */
    public static void setHiddenAndShowToast(Context context, int resId, int isEncrypt) {
        VideoEditorApplication.setExportToSd2(isEncrypt == 1);
        VideoEditorApplication.getInstance().initSdCardPaths();
        ToastUtil.showResTextWithGravity(resId, -1, 6000);
    }


    /**
     * Opens a start and end dialog for the selected text, only while paused. The click handler
     * reads an int pair {start, end} in ms from the clicked view's tag and applies whichever part
     * changed.
     */
    private void showFastSettingDialog() {
        if (mediaPlayer == null) {
            return;
        }
        if (clipTimeHelper == null || currentTextEntity == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            ToastUtil.showResText(R.string.voice_info1);
            return;
        }

        // The ms fields are refreshed from the seconds first, so the dialog shows the current
        // range.
        currentTextEntity.gVideoStartTime = (int) (currentTextEntity.startTime * 1000);
        currentTextEntity.gVideoEndTime = (int) (currentTextEntity.endTime * 1000);

        View.OnClickListener l = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                int[] value = (int[]) v.getTag();

                boolean flag = false;

                // If both ends changed, both are applied and the timeline seeks 1 ms past the new
                // start.
                if (value[0] != currentTextEntity.gVideoStartTime && value[1] != currentTextEntity.gVideoEndTime) {
                    flag = true;
                    currentTextEntity.gVideoStartTime = value[0];
                    currentTextEntity.startTime = currentTextEntity.gVideoStartTime / 1000.0f;
                    currentTextEntity.gVideoEndTime = value[1];
                    currentTextEntity.endTime = currentTextEntity.gVideoEndTime / 1000.0f;
                    timelineView.seekTo(currentTextEntity.gVideoStartTime + 1, true);
                } else if (value[0] != currentTextEntity.gVideoStartTime) {
                    flag = true;
                    currentTextEntity.gVideoStartTime = value[0];
                    currentTextEntity.startTime = currentTextEntity.gVideoStartTime / 1000.0f;
                    timelineView.seekTo(currentTextEntity.gVideoStartTime + 1, true);
                } else if (value[1] != currentTextEntity.gVideoEndTime) {
                    flag = true;
                    currentTextEntity.gVideoEndTime = value[1] + 1;
                    currentTextEntity.endTime = currentTextEntity.gVideoEndTime / 1000.0f;
                    timelineView.seekTo(currentTextEntity.gVideoEndTime - 1, true);
                }

                if (flag) {
                    // 使用快速设置
                    Stats.onEvent("使用FastSetting", new JSONObject());

                    fontApplied = true;


                    // The token's ms range must follow, or touch lookups would still use the old
                    // range.
                    FreeCellToken text = puzzleView.getTokenList().getCurrentToken();
                    if (text != null) {
                        text.setOffset(currentTextEntity.gVideoStartTime, currentTextEntity.gVideoEndTime);
                    }

                    Message message = new Message();
                    message.obj = currentTextEntity.effectMode;
                    message.what = 13;
                    if (handler != null) {
                        handler.sendMessage(message);
                    }
                }
            }
        };

        // Despite its name, totalDuration here is the current render time in ms, and clipDuration
        // is the project length in ms. The end shown in the dialog is capped at clipDuration.
        int totalDuration = (int) (mediaPlayer.getRenderTime() * 1000);
        int clipDuration = (int) (clipTimeHelper.getRenderData().getTotalDuration() * 1000);

        DialogUtils.showDurationInputDialog(
                context, l, null, clipDuration,
                totalDuration, currentTextEntity.gVideoStartTime,
                currentTextEntity.gVideoEndTime > clipDuration ? clipDuration
                        : currentTextEntity.gVideoEndTime, 8
        );

    }

    /**
     * Runs its body at most once per activity. If the preference allows, it shows a bubble on the
     * duration button after the configured delay, provided the activity is not finishing and has
     * window focus by then.
     */
    private void showFastSettingTip() {
        if (!isColorChanged) {
            isColorChanged = true;
            if (AppPrefs.shouldShowFastSettingTip(this)) {
                /**
                 * 第一次提示
                 */
                int delayTime = getResources().getInteger(R.integer.popup_delay_time);
                timelineHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        if (isLocked) {
                            BubbleTip.show(ConfigTextActivity.this, doneButton,
                                    R.string.set_precise_time,
                                    0, 5, 3, null);
                        }
                    }
                }, delayTime);
            }
        }

    }


    /**
     * Asks whether to keep the text edits. The positive button keeps them, the negative button
     * restores the copy taken in onCreate, and any key dismisses the dialog.
     */
    private void showSaveConfirmDialog() {
        DialogUtils.showConfirmDialog(ConfigTextActivity.this, "", getString(R.string.save_operation), false, false,

                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        finishEditing(true);
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finishEditing(false);
                    }
                }, new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                        dialog.dismiss();
                        return false;
                    }
                }, true);

    }


    /**
     * Creates a text and its overlay token. With isShowTip and a copied effect path, it clones the
     * last copied text and gives it a new TextId, sort, title and times. Otherwise it adds a new
     * text through mediaDatabase.addText using the current defaults. It returns false only when
     * addText fails. A timeline without room shows a toast but still returns true.
     */
    final boolean applyTextEntity(boolean isShowTip, int subtitleU3dId, String filePath, String subtitleText) {




        // Copies the current selection's style into the defaults before the selection is cleared
        // below.
        copyTextEntity(currentTextEntity);
        // When both position defaults are 0 the GL view's centre is used, for example 540, 960 for
        // 1080x1920. Any other position is clamped into the view.
        if (currentTime == 0 && curTime == 0) {
            currentTime = glViewWidth / 2;
            curTime = glViewHeight / 2;
        } else {
            if (currentTime < 0) {
                currentTime = 0;
            }
            if (curTime < 0) {
                curTime = 0;
            }
            if (currentTime > glViewWidth) {
                currentTime = glViewWidth;
            }
            if (curTime > glViewHeight) {
                curTime = glViewHeight;
            }
        }
        currentTextEntity = null;
        puzzleView.setVisibility(View.VISIBLE);
        puzzleView.setTokenList("FreePuzzleViewFxTextEntity");
        hasTextChange = false;
        puzzleView.setIsDrawShow(true);


        // Short titles on large screens start at 100 instead of 50. For example, "Hello" is 5
        // bytes and qualifies.
        if (Math.min(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight) >= 1080 && (defaultTextSize == textShadow) &&
                subtitleText != null && subtitleText.getBytes().length <= 10) {
            defaultTextSize = 100;
        }
        if (isShowTip && !TextUtils.isEmpty(currentFontPath)) {
            currentTextEntity = timelineView.findEntityById(backgroundColorIndex);

            if (currentTextEntity != null) {
                // The clone is a deep copy, so later edits do not touch the source text.
                currentTextEntity = (TextEntity) ObjectCopier.deepCopy(currentTextEntity);
                currentTextEntity.TextId = mediaDatabase.textCount;
                currentTextEntity.sort = mediaDatabase.textSort;
                currentTextEntity.id = String.valueOf(currentTextEntity.TextId);
                currentTextEntity.title = subtitleText;
                currentTextEntity.startTime = initialStartTime;
                currentTextEntity.endTime = initialEndTime;
                // When the effect's duration differs from the span, the end is recomputed: the
                // whole project if the project is no longer than the effect, otherwise the start
                // plus the effect duration, capped at the project end. For example, start 3 s,
                // effect 4 s and project 6 s give 6 s.
                if (currentTextEntity.subtitleDuration != (currentTextEntity.endTime - currentTextEntity.startTime)) {
                    if (duration <= currentTextEntity.subtitleDuration) {
                        initialEndTime = duration;
                    } else {
                        initialEndTime = initialStartTime + currentTextEntity.subtitleDuration;
                        if (initialEndTime > duration) {
                            initialEndTime = duration;
                        }
                    }
                    currentTextEntity.endTime = initialEndTime;
                }

                BitmapUtils.renderSubtitleBitmap(currentTextEntity, glViewWidth);
                subtitlePaths.add(currentTextEntity.subtitleTextPath);

                currentTextEntity.subtitleIsFadeShow = 1;
                // The counters move forward, so the next new text gets fresh ids.
                mediaDatabase.textCount++;
                mediaDatabase.textSort++;
                mediaDatabase.getTextList().add(currentTextEntity);
                mediaDatabase.updateText(currentTextEntity);

                FreeCellToken text = puzzleView.createToken(currentTextEntity.title, currentTextEntity.border, 0,
                        currentTextEntity.effectMode, currentTextEntity.offset_x, currentTextEntity.offset_y);
                puzzleView.setDeleteListener(new FreePuzzleView.DeleteListener(){
                      @Override
                      public void onDelete(FreeCellToken token) {
                          showDeleteConfirm(token);
                      }
                });

                puzzleView.setMirrorListener(new FreePuzzleView.MirrorListener() {
                    @Override
                    public void onMirror(FreeCellToken token) {

                        Log.d("scl","-----------1111111-------3592");
                        onMirrorClick();
                    }
                });

                text.setTag(currentTextEntity.TextId);
                text.setOffset((int) (currentTextEntity.startTime * 1000),
                        (int) (currentTextEntity.endTime * 1000));
                puzzleView.setBorder(currentTextEntity.border);
                text.setHidden(false);
                text.setTextSize(currentTextEntity.freeTextSize);
                text.setTextColor(currentTextEntity.color);
                text.setFont(null, currentTextEntity.font_type);
                text.setOffset((int) (currentTextEntity.startTime * 1000), (int) (currentTextEntity.endTime * 1000));
                if (currentTextEntity.rotate_init != 0) {
                    text.scaleFactor = currentTextEntity.rotate_init;
                    text.visible = false;
                }


                Matrix initMatrix = new Matrix();
                initMatrix.setValues(currentTextEntity.matrix_value);
                text.setMatrixAndUpdate(initMatrix);

                // Each matrix change sets previewStatus, so the message 13 it sends plays an
                // effect text from PlaybackHandler.
                text.setMatrixListener(new FreeCellToken.MatrixListener() {
                    @Override
                    public void onMatrixChanged(float[] matrixValues, Matrix matrix) {
                        previewStatus = true;
                        Message message = new Message();
                        message.obj = currentTextEntity.effectMode;
                        message.what = 13;
                        if (handler != null) {
                            handler.sendMessage(message);
                        }
                        Logger.info("xxw", "cur mediaPlayer.getRenderTime() : " + mediaPlayer.getRenderTime());
                        copyTextEntity(currentTextEntity);
                    }
                });
                if (effectAdapter != null) {
                    if (colorNames != null && colorNames.size() > 0) {
                        effectAdapter.setSelectedPosition(colorNames.indexOf(currentTextEntity.subtitleU3dPath));
                    }
                }
            }
        }

        // 未能复制已有字幕时，新建一个文字对象
        if (currentTextEntity == null) {
            String u3dPath;
            int effectMode;
            // The mode follows the source: a given filePath makes an effect, no tip or no copied
            // path makes a plain text, and otherwise the copied effect path is reused.
            if (!TextUtils.isEmpty(filePath)) {
                u3dPath = filePath;
                effectMode = 1;
            } else if (!isShowTip || TextUtils.isEmpty(currentFontPath)) {
                u3dPath = filePath;
                effectMode = 0;
            } else {
                u3dPath = currentFontPath;
                if (effectAdapter != null) {
                    if (colorNames != null && colorNames.size() > 0) {
                        effectAdapter.setSelectedPosition(colorNames.indexOf(currentFontPath));
                    }
                }
                effectMode = 1;
            }
            currentTextEntity = mediaDatabase
                    .addText(effectMode, subtitleText, defaultTextSize,
                            selectedColor, currentTime, curTime, 0, initialStartTime, initialEndTime,
                            fontType, mediaPlayer.getSurfaceView().getX(),
                            mediaPlayer.getSurfaceView().getY(), glViewWidth, glViewHeight,
                            initialBold, initialSkew, initialShadow, initialAlpha,
                            initialTextAlign
                    );
            // A null result ends the method with a toast and false.
            if(currentTextEntity ==null){
                ToastUtil.showResTextWithGravity(R.string.editor_text_info2, -1, Toast.LENGTH_SHORT);
                return  false;
            }

            if (effectMode == 1) {
                currentTextEntity.subtitleU3dPath = u3dPath;
                currentTextEntity.subtitleU3dId = subtitleU3dId;
                FxManager.loadSubtitleConfig(currentTextEntity, glViewWidth, glViewHeight);
                subtitlePaths.add(currentTextEntity.subtitleTextPath);

                // Same end rule as for clones, applied with the effect's own duration after its
                // configuration is loaded.
                if (currentTextEntity.subtitleDuration != (initialEndTime - initialStartTime)) {
                    if (duration <= currentTextEntity.subtitleDuration) {
                        initialEndTime = duration;
                    } else {
                        initialEndTime = initialStartTime + currentTextEntity.subtitleDuration;
                        if (initialEndTime > duration) {
                            initialEndTime = duration;
                        }
                    }
                    currentTextEntity.endTime = initialEndTime;
                }
                currentTextEntity.subtitleIsFadeShow = 0;
                // The grid positions 1 to 9 run row by row from top left. For example, 5 is the
                // centre (540, 960 on 1080x1920), and 9 puts the cell's centre half a cell in from
                // the bottom right corner.
                if (isShowTip || currentTextEntity.subtitleInitIsGravity == 1) {
                    // 按九宫格位置放置字幕
                    switch (currentTextEntity.subtitleInitGravity) {
                        case 1:
                            currentTextEntity.offset_x = currentTextEntity.cellWidth / 2.0f;
                            currentTextEntity.offset_y = currentTextEntity.cellHeight / 2.0f;
                            break;
                        case 2:
                            currentTextEntity.offset_x = glViewWidth / 2.0f;
                            currentTextEntity.offset_y = currentTextEntity.cellHeight / 2.0f;
                            break;
                        case 3:
                            currentTextEntity.offset_x = glViewWidth - currentTextEntity.cellWidth / 2.0f;
                            currentTextEntity.offset_y = currentTextEntity.cellHeight / 2.0f;
                            break;
                        case 4:
                            currentTextEntity.offset_x = currentTextEntity.cellWidth / 2.0f;
                            currentTextEntity.offset_y = glViewHeight / 2.0f;
                            break;
                        case 5:
                            currentTextEntity.offset_x = glViewWidth / 2.0f;
                            currentTextEntity.offset_y = glViewHeight / 2.0f;
                            break;
                        case 6:
                            currentTextEntity.offset_x = glViewWidth - currentTextEntity.cellWidth / 2.0f;
                            currentTextEntity.offset_y = glViewHeight / 2.0f;
                            break;
                        case 7:
                            currentTextEntity.offset_x = currentTextEntity.cellWidth / 2.0f;
                            currentTextEntity.offset_y = glViewHeight - currentTextEntity.cellHeight / 2.0f;
                            break;
                        case 8:
                            currentTextEntity.offset_x = glViewWidth / 2.0f;
                            currentTextEntity.offset_y = glViewHeight - currentTextEntity.cellHeight / 2.0f;
                            break;
                        case 9:
                            currentTextEntity.offset_x = glViewWidth - currentTextEntity.cellWidth / 2.0f;
                            currentTextEntity.offset_y = glViewHeight - currentTextEntity.cellHeight / 2.0f;
                            break;
                    }
                }

            }
            // The border spans the measured text size from the origin.
            int[] border = new int[]{0, 0, currentTextEntity.text_width, currentTextEntity.text_height};

            Logger.info("xxw", "findText.startTime : " + currentTextEntity.startTime + " | "
                    + currentTextEntity.endTime + " | findText.text_width:" + currentTextEntity.text_width + " | "
                    + "findText.text_height:" + currentTextEntity.text_height);
            Logger.info("xxw", "glViewWidth:" + glViewWidth + " | glViewHeight:" + glViewHeight);
            final FreeCellToken text = puzzleView
                    .createToken(subtitleText, border, 0, effectMode, currentTextEntity.offset_x,
                            currentTextEntity.offset_y);

            puzzleView.setDeleteListener(new FreePuzzleView.DeleteListener() {
                @Override
                public void onDelete(FreeCellToken token) {
                    showDeleteConfirm(token);
                }
            });

            puzzleView.setMirrorListener(new FreePuzzleView.MirrorListener() {
                @Override
                public void onMirror(FreeCellToken token) {
                    Log.d("scl","-----------1111111-------3741");
                    onMirrorClick();
                }
            });

            currentTextEntity.hightLines = text.lineCount;
            currentTextEntity.setBorder(border);
            // freeTextSize starts equal to the size, so a reload restores the same size.
            currentTextEntity.freeTextSize = currentTextEntity.size;
            text.setTextSize(currentTextEntity.size);
            text.setTextColor(currentTextEntity.color);
            text.setFont(null, currentTextEntity.font_type);
            puzzleView.refresh();
            timelineView.setFastScrollMoving(false);
            // The ms range comes from the initial times, which for effects may already be clipped
            // to the project length.
            currentTextEntity.gVideoStartTime = (int) (initialStartTime * 1000);
            currentTextEntity.gVideoEndTime = (int) (initialEndTime * 1000);
            text.setOffset(currentTextEntity.gVideoStartTime, currentTextEntity.gVideoEndTime);
            text.setTag(currentTextEntity.TextId);

            text.setMatrixListener(new FreeCellToken.MatrixListener() {
                @Override
                public void onMatrixChanged(float[] matrixValues, Matrix matrix) {
                    if (currentTextEntity == null) {
                        return;
                    }
                    fontApplied = true;
                    // pendingRecenter makes this a one-shot correction. On the first matrix change
                    // where the token's centre y, truncated to int, differs from the stored
                    // offset_y, the cell is moved back to the stored offsets and the flag is
                    // cleared. From then on the stored offsets follow the token centre.
                    if (pendingRecenter) {
                        int centerY = (int) text.getCenter().y;
                        if (centerY != currentTextEntity.offset_y) {
                            pendingRecenter = false;
                            Logger.debug("xxw2", "OnInitCell centerY:" + text.getCenter().y + "  |"
                                    + " textPosY:" + currentTextEntity.offset_y);
                            puzzleView.moveTo((int) currentTextEntity.offset_x, (int) currentTextEntity.offset_y);
                        }
                    }
                    text.getMatrix().getValues(currentTextEntity.matrix_value);
                    PointF pointF = text.getCenter();
                    currentTextEntity.offset_x = pointF.x;
                    currentTextEntity.offset_y = pointF.y;
                    // While this is the only text, each matrix change enables previews. For a
                    // plain text, after 250 ms, the playhead is moved to the start if it lies
                    // outside the text.
                    if (mediaDatabase.getTextList().size() <= 1) {
                        FxConfig.previewEnabled = true;
                        if(!isShowTip && (currentTextEntity.effectMode != 1) && (handler != null)){
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mediaPlayer != null) {
                                        if ((mediaPlayer.getRenderTime() >= currentTextEntity.startTime) &&
                                                (mediaPlayer.getRenderTime() < currentTextEntity.endTime)) {
                                        }else{
                                            seekToTime(currentTextEntity.startTime);
                                        }
                                    }
                                }
                            }, 250);
                        }

                    }
                    previewStatus = true;

                    Message message = new Message();
                    message.obj = currentTextEntity.effectMode;
                    message.what = 13;
                    if (handler != null) {
                        handler.sendMessage(message);
                    }

                    Logger.info("xxw", "cur mediaPlayer.getRenderTime() : " + mediaPlayer.getRenderTime());
                    copyTextEntity(currentTextEntity);
                }
            });

        }
        // For a plain text added without a tip, the playhead is moved into the new range when it
        // lies outside.
        if (!isShowTip && currentTextEntity.effectMode != 1) {
            if ((timelineView.getMsecForTimeline() < currentTextEntity.gVideoStartTime)
                    || (timelineView.getMsecForTimeline() >= currentTextEntity.gVideoEndTime)) {
                seekToTime(initialStartTime);
                timelineView.setTimelineByMsec((int) (initialStartTime * 1000));
            }

        }

        // Selecting the text on the timeline fails when there is no room. The toast then reports
        // it, and analytics records the attempted range.
        if (timelineView.selectEntity(currentTextEntity)) {
            updateTextControls(currentTextEntity);
            if (!(currentTextEntity == null || btnLeftAction == null)) {
                showConfigPopup(btnLeftAction);


            }
        } else {
            ToastUtil.showResText(R.string.timeline_not_space);
            WindowHelper.reportEventWithValue(ConfigTextActivity.this, "CONFIG_TEXT_NO_SPACE_NEW_2",
                    "textStartTime" + initialStartTime + "textEndTime" + initialEndTime);
        }
        if (puzzleView != null) {
            puzzleView.setTouchDrag(false);
            FreeCellToken text = puzzleView.getTokenList().getCurrentToken();
            if (text != null) {
                text.setControlsHidden(false);
            }
        }
        // Ends drag-select mode, which replaceCurrentText may have turned on.
        timelineView.setLock(false);
        isDragOutTimeline = false;
        btnLeftAction.setVisibility(View.VISIBLE);
        return  true;
    }


    /**
     * If the service is bound, playback restarts on the current player. Otherwise it is bound, and
     * the connection starts it.
     */
    private synchronized void syncAudioClipService() {
        if (audioClipService != null) {
            audioClipService.stopPlay();
            audioClipService.startPlay(mediaPlayer);
        } else {
            bindService(new Intent(context, AudioClipService.class), audioConnection, Context.BIND_AUTO_CREATE);
        }
    }


    /**
     * Restarts or binds all three audio services before playback resumes.
     */
    private synchronized void resumeServices() {
        syncAudioClipService();
        bindVoiceClipService();
        bindFxSoundService();
    }

    /**
     * A new text starts at the playhead and lasts 2 s, clipped to the project end, or covers the
     * whole project when that is 2 s or shorter. Spans under 0.5 s are refused. For example, in a
     * 10 s project a playhead at 9.2 s gives 9.2 to 10.0, while 9.7 gives 0.3 s and a toast.
     */
    private void addText(String message) {
        if (mediaPlayer == null || mediaDatabase == null) {
            return;
        }

        //在当前位置添加文字
        initialStartTime = mediaPlayer.getRenderTime();
        if (duration == 0) {
            // The total arrives in ms and is stored in seconds.
            duration = mediaDatabase.getTotalDuration() / 1000.0f;
        }
        if (duration <= 2) {
            initialEndTime = duration;
        } else {
            initialEndTime = initialStartTime + 2;
            if (initialEndTime > duration) {
                initialEndTime = duration;
            }
        }

        Logger.info("FreeCell", " textStartTime=" + initialStartTime + " | textEndTime=" + initialEndTime);

        if ((initialEndTime - initialStartTime) < 0.5f) {

            WindowHelper.reportEventWithValue(ConfigTextActivity.this,"CONFIG_TEXT_NO_SPACE_NEW_1",
                    "textStartTime:"+initialStartTime +
                            " textEndTime:"+ initialEndTime +
                            " totalDuration:"+ duration +
                            " listSize:"+mediaDatabase.getTextList().size() +
                            " editorRenderTime:"+editorRenderTime);
            ToastUtil.showResText(com.dravelor.recorder.editor.R.string.timeline_not_space);
            return;
        }

        //先设置初始化位置
        if ((mediaDatabase.getTextList().size() == 0)) {
            // The first text of a project creates the overlay's token list.
            puzzleView.setTokenList("FreePuzzleViewFxTextEntity");
        }
        if (puzzleView.centerX == 0 && puzzleView.centerY == 0) {
            Logger.debug("xxw2", "addTextMethod centerX:" + puzzleView.centerX + "  | centerY:" + puzzleView.centerY);
            Logger.debug("xxw2", "addtextMethod centerTmpX:" + FreePuzzleView.centerTmpX + "  | centerTmpY:" + FreePuzzleView.centerTmpY);
            puzzleView.setCenter(FreePuzzleView.centerTmpX, FreePuzzleView.centerTmpY);
            pendingRecenter = true;
        }
        // isShowTip true makes a clone of the last copied effect text when one exists, otherwise a
        // plain text.
        applyTextEntity(true, 0, "", message);
    }


    /**
     * If the service is bound it is restarted on the current player. Otherwise it is bound, and
     * fxConnection starts it.
     */
    synchronized private void bindFxSoundService() {
        // 打开音效Service
        if (fxSoundService != null) {
            fxSoundService.startPlay();
            fxSoundService.setPlayer(mediaPlayer);
        } else {
            // bind fx sound service
            Intent fxSoundServiceIntent = new Intent(this, FxSoundService.class);
            bindService(fxSoundServiceIntent, fxConnection, BIND_AUTO_CREATE);
        }
    }


    /**
     * Returns {editMode, width, height} for GIF editing. A videoMode of -1, or a theme without
     * size 3, is derived from editMode. Mode 0 uses baseWidth and the widest clip with
     * orientationType 0, mode 1 a square of screenWidth, and mode 2 baseHeight with the widest
     * clip. The result is capped to the screen, then snapped to 1:1, 4:3 or 16:9 when a title or
     * theme applies.
     */
    private int[] computeExportSize() {

        MediaDatabase mediaData = mediaDatabase;
        if (mediaData == null) {
            return new int[]{0, glViewWidth, glViewHeight};
        }
        ArrayList<MediaClip> list = mediaData.getClipArray();
        if (list == null) {
            return new int[]{0, glViewWidth, glViewHeight};
        }
        int width = glViewWidth;
        int height = glViewHeight;

        //获取剪辑类型
        Object[] objects = mediaDatabase.getClipType();
        int editMode = (Integer) objects[0];
        ArrayList<MediaClipBean> mediaClipList = (ArrayList<MediaClipBean>) objects[1];
        int videoMode = mediaDatabase.videoMode;
        if (videoMode == -1
                || (mediaDatabase.getFxThemeU3DEntity() != null
                && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1
                && !mediaDatabase.getIsThemeSupportSize(3))) {
            // editMode 0 and 1 give mode 0, 2 gives mode 2, and 3 gives mode 1.
            switch (editMode) {
                case 0:
                    videoMode = 0;
                    break;
                case 1:
                    videoMode = 0;
                    break;
                case 2:
                    videoMode = 2;
                    break;
                case 3:
                    videoMode = 1;
                    break;
            }
        }
        // The derived mode is saved only when no theme above 0 is set.
        if (mediaDatabase.getFxThemeU3DEntity() == null
                || mediaDatabase.getFxThemeU3DEntity().fxThemeId <= 0) {
            mediaDatabase.videoMode = videoMode;
        }
        System.out.println("videoMode:" + mediaDatabase.videoMode);
        float max = 0f;
        int index = 0;


        switch (videoMode) {
            case 0: {
                if (editMode == 2) {
                    width = screenWidth;
                    // 16:9 from the screen width. For example, 1080 gives 607.
                    height = width * 9 / 16;
                } else {
                    FxConfig.autoSave = true;
                    width = baseWidth;

                    int length = mediaClipList.size();
                    if (length != 0) {
                        for (int i = 0; i < length; i++) {
                            MediaClipBean clip2 = mediaClipList.get(i);
                            if (clip2.width != 0 && clip2.orientationType == 0) {
                                float ts = clip2.width * 1f / clip2.height;
                                if (max < ts) {
                                    max = ts;
                                    index = i;
                                }
                            }
                        }
                        MediaClipBean clip = mediaClipList.get(index);
                        if (clip.width != 0) {
                            // The height keeps the widest clip's aspect at baseWidth. For example,
                            // a 1920x1080 clip at width 1080 gives 607.
                            height = clip.height * width / clip.width;
                        }
                        float sHeight = (float) height / width;
                        // Footage wider than 16:9, for example 2.35:1 giving 0.43, has its height
                        // raised to 16:9 of the screen width.
                        if (sHeight < 0.5625) {
                            //调整画布高度为9:16
                            height = screenWidth * 9 / 16;
                        }
                    }
                }

                break;
            }
            case 1: {
                width = screenWidth;
                FxConfig.autoSave = false;
                FxConfig.forceSoftwareDecode = true;
                height = width;
                break;
            }
            case 2: {
                FxConfig.autoSave = true;
                height = baseHeight;

                int length = mediaClipList.size();
                if (length != 0) {
                    for (int i = 0; i < length; i++) {
                        MediaClipBean clip2 = mediaClipList.get(i);
                        if (clip2.height != 0) {
                            float ts = clip2.width * 1f / clip2.height;
                            if (max < ts) {
                                index = i;
                                max = ts;
                            }
                        }
                    }
                    MediaClipBean clip = mediaClipList.get(index);
                    if (clip.width != 0) {
                        // The width keeps the widest clip's aspect at baseHeight.
                        width = clip.width * height / clip.height;
                    }
                }
                break;
            }
        }

        if (width > screenWidth) {
            width = screenWidth;
        }
        if (height > screenHeight) {
            height = screenHeight;
        }

        // These are the ratio limits: up to 1.111 becomes square, up to 1.556 becomes 4:3, and
        // anything wider becomes 16:9. For example, 1.33 maps to 4:3 and 1.78 to 16:9.
        double sizeScale_1_1 = 1.1111111111111112;
        double sizeScale_3_4 = 1.5555555555555556;
        if (mediaDatabase.getFxThemeU3DEntity() == null
                || mediaDatabase.getFxThemeU3DEntity().fxThemeId <= 1) {
            FxTitleEntity titleEntity = mediaDatabase.titleEntity;
            if (!mediaDatabase.squareModeEnabled && mediaDatabase.videoMode != 1
                    && titleEntity != null
                    && titleEntity.foldSize > 0) {
                float sizeScale = (float) width / height;
                width = screenWidth;
                int foldSize = titleEntity.foldSize;
                // foldSize 1 forces a square whenever the size is not square already.
                if (foldSize == 1 && width != height) {
                    FxConfig.forceSoftwareDecode = true;
                    height = width;
                } else {
                    if (sizeScale <= sizeScale_1_1) {
                        FxConfig.forceSoftwareDecode = true;
                        height = width;
                    } else if (sizeScale <= sizeScale_3_4) {
                        height = (int) (width * 3.0 / 4.0);
                        FxConfig.forceSoftwareDecode = true;
                        // Without a theme folder ending in "4", a square is used instead of 4:3.
                        // The same holds for "16" below.
                        if (!new File(mediaDatabase.titleEntity.themeFilePath + "4").isDirectory()) {
                            height = width;
                        }
                    } else {
                        height = (int) (width * 9.0 / 16.0);
                        FxConfig.forceSoftwareDecode = true;
                        if (!new File(mediaDatabase.titleEntity.themeFilePath + "16").isDirectory()) {
                            height = width;
                        }
                    }
                }
            } else if (mediaDatabase.getFxU3DEntityList().size() > 0) {
                float sizeScale = (float) width / height;
                width = screenWidth;
                if (sizeScale <= sizeScale_1_1) {
                    FxConfig.forceSoftwareDecode = true;
                    height = width;
                } else if (sizeScale <= sizeScale_3_4) {
                    height = (int) (width * 3.0 / 4.0);
                    FxConfig.forceSoftwareDecode = true;
                } else {
                    height = (int) (width * 9.0 / 16.0);
                    FxConfig.forceSoftwareDecode = true;
                }
            }
        } else {
            float sizeScale = (float) width / height;
            width = screenWidth;
            if (sizeScale <= sizeScale_1_1) {
                if (mediaDatabase.getIsThemeSupportSize(3)) {
                    FxConfig.forceSoftwareDecode = true;
                    height = width;
                } else {
                    height = (int) (width * 3.0 / 4.0);
                    FxConfig.forceSoftwareDecode = true;
                }
            } else if (sizeScale <= sizeScale_3_4) {
                height = (int) (width * 3.0 / 4.0);
                FxConfig.forceSoftwareDecode = true;
            } else {
                height = (int) (width * 9.0 / 16.0);
                FxConfig.forceSoftwareDecode = true;
            }
        }
        System.out.println("after videoMode:" + mediaDatabase.videoMode);
        return new int[]{editMode, width, height};
    }


    /**
     * Slides the tab indicator from its last x to the left edge of tab "to", and remembers that
     * edge. For example, if tab 2 starts at 540 the next slide starts from 540.
     */
    private void animateSliderTo(int to) {
        TranslateAnimation anim = new TranslateAnimation(dragCount, gifQualityGroup.getChildAt(to).getLeft(),
                0.0f, 0.0f);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration(getResources().getInteger(com.dravelor.recorder.editor.R.integer.slider_anim_duration));
        anim.setFillAfter(true);
        coverImageView.startAnimation(anim);
        dragCount = gifQualityGroup.getChildAt(to).getLeft();

    }

    /**
     * For GIF edits the GL size is computed again first. The old render view is removed, and a new
     * MyView sized to the GL view takes its place. clipTimeHelper is then rebuilt after seeking to
     * editorRenderTime, and a queued message 8 plus a posted task load the timeline with the total
     * duration and enable play.
     */
    private void rebuildPreview() {

        if (currentFontName != null && (currentFontName.equalsIgnoreCase("gif_photo_activity") || currentFontName.equalsIgnoreCase("gif_video_activity"))) {
            int[] wh = computeExportSize();
            int editMode = 0;
            editMode = wh[0];
            glViewWidth = wh[1];
            glViewHeight = wh[2];
        }


        if (mediaPlayer != null) {
            rootLayout.removeView(mediaPlayer.getRenderView());
            mediaPlayer.releaseBackgroundView();
            mediaPlayer = null;
        }

        FxManager.initFxManager();
        // Clearing it here makes the rebuild block below run on every call.
        clipTimeHelper = null;

        mediaPlayer = new MyView(this, handler);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(glViewWidth, glViewHeight);
        mediaPlayer.getRenderView().setLayoutParams(layoutParams);
        FxManager.setScreenSize(glViewWidth, glViewHeight);
        mediaPlayer.getRenderView().setVisibility(View.VISIBLE);
        rootLayout.removeAllViews();
        rootLayout.addView(mediaPlayer.getRenderView());
        rootLayout.setVisibility(View.VISIBLE);
        puzzleView.setVisibility(View.VISIBLE);

        previewFrame.setLayoutParams(new FrameLayout.LayoutParams(glViewWidth, glViewHeight, android.view.Gravity.CENTER));

        // 重建预览状态
        if (clipTimeHelper == null) {

            mediaPlayer.seekToTime(editorRenderTime);
            mediaPlayer.setSeekRange(clipIndex,clipIndex+1);
            // The new clip manager shares the player and the handler.
            clipTimeHelper = new ClipManager(this, mediaPlayer, handler);
            Message message = new Message();
            message.what = 8;
            if(handler != null) {
                handler.sendMessage(message);
                // Posted after message 8, so the rebuilt data is in place when the total duration
                // is read.
                handler.post(() -> {
                    if(clipTimeHelper.getRenderData()!=null){
                        duration = clipTimeHelper.getRenderData().getTotalDuration();
                        currentTimeMs = (int) (duration * 1000);
                        timelineView.loadTimeline(mediaDatabase,currentTimeMs);
                        timelineView.setMEventHandler(timelineHandler);
                        currentTimeView.setText("" + SystemUtility.getTimeMinSecFormt((int) (duration* 1000)));
                        Logger.info("FX_STATE_PLAY_RESET_MEDIABASE","changeGlViewSizeDynamic--->"+duration);

                    }
                    playButton.setEnabled(true);
                });
            }
        }
    }


    // 绑定配音 service
    synchronized private void bindVoiceClipService() {

        // 打开配音Service
        if (voiceClipService != null) {
            // If the service is bound it is restarted on the current player. Otherwise it is
            // bound, and voiceConnection starts it.
            voiceClipService.startPlay();
            voiceClipService.setPlayer(mediaPlayer);
        } else {
            // bind voice clip service
            Intent voiceClipServiceIntent = new Intent(context,
                    VoiceClipService.class);
            bindService(voiceClipServiceIntent, voiceConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * 检测是否显示floatView
     */
    private void startExportChecks(final int item, ResolveInfo info) {
        // Checks the data and the free space, picks hardware or software coding, then hands off to
        // startExport. An invalid project finishes the screen, and a lack of space stops here
        // after its dialog or toast.
        Logger.info("ConfigTextActivity", "checkFloatPermission is called~");

        //检测导出数据准备有效性
        if (!isExportMediaDataValid(true)) {
            finish();
            return;
        }

        // 导出软解软编设置
        FxConfig.testMode = FxConfig.proEdition;
        Logger.info("ConfigTextActivity", "exportInFullScreenExportActivity isSWEncodeMode:" + mediaDatabase.isSWEncodeMode + " video_hw_encode_enable:" + FxConfig.proEdition);
        FxConfig.recordAudio = FxConfig.hdrEnabled;
        Logger.info("ConfigTextActivity", "exportInFullScreenExportActivity isSWDecodeMode:" + mediaDatabase.isSWDecodeMode + " video_hw_decode_enable:" + FxConfig.hdrEnabled);

        if (!isEnoughSpace()) {
            Logger.info("ConfigTextActivity", "Export Video Space Is Not Enough~");
            return;
        } else {
            Logger.info("ConfigTextActivity", "Export Video Space Is Enough~");
        }

        MediaDatabase mediaData = mediaDatabase;
        // A first export marks the draft 0. If the draft is still 0 on a later try, rate control
        // first switches to mode 2, and if it is already 2, software decode and encode are forced.
        if (mediaData.isDraftExportSuccessful == -1) {
            mediaData.isDraftExportSuccessful = 0;
        } else if (mediaData.isDraftExportSuccessful == 0) {

            if (FxConfig.getVideoRateControlId() != 2) {
                Logger.info("ConfigTextActivity", "EXPORT_VIDEO_NOT_BITRATE_MODE_CBR");
                FxConfig.setVideoRateControlId(2);
            } else {
                mediaData.isSWDecodeMode = true;
                mediaData.isSWEncodeMode = true;
            }
        }
        if (mediaData.isSWDecodeMode) {
            FxConfig.hdrEnabled = false;
        }
        if (mediaData.isSWEncodeMode) {
            FxConfig.proEdition = false;
        } else {
            ArrayList<MediaClip> mediaClipList = mediaData.getClipArray();
            boolean minHWSupport = false;
            if (mediaClipList != null) {
                int mediaClipListLen = mediaClipList.size();
                // Hardware stays allowed only if some clip is at least 176x144 in either
                // orientation, using the cached image size when there is one. For example, a lone
                // 160x120 clip turns both flags off.
                for (int k = 0; k < mediaClipListLen; k++) {
                    MediaClip mFxMediaClip = mediaClipList.get(k);
                    Logger.info("ConfigTextActivity", "exportInFullScreenExportActivity cacheImagePath:" + mFxMediaClip.cacheImagePath);
                    if (mFxMediaClip.cacheImagePath != null) {
                        int width = Math.max(mFxMediaClip.getCachePictrueRealWidth(), mFxMediaClip.getCachePictrueRealHeight());
                        int height = Math.min(mFxMediaClip.getCachePictrueRealWidth(), mFxMediaClip.getCachePictrueRealHeight());
                        int supWidth = Math.max(176, 144);
                        int supHeight = Math.min(176, 144);
                        Logger.info("ConfigTextActivity", "exportInFullScreenExportActivity mediaWH[" + width + "," + height + "], supportWH[" + supWidth + "," + supHeight + "]");
                        if (width >= supWidth && height >= supHeight) {
                            minHWSupport = true;
                            break;
                        }
                    } else {
                        int width = Math.max(mFxMediaClip.getWidthReal(), mFxMediaClip.getHeightReal());
                        int height = Math.min(mFxMediaClip.getWidthReal(), mFxMediaClip.getHeightReal());
                        int supWidth = Math.max(176, 144);
                        int supHeight = Math.min(176, 144);
                        Logger.info("ConfigTextActivity", "exportInFullScreenExportActivity mediaWH[" + width + "," + height + "], supportWH[" + supWidth + "," + supHeight + "]");
                        if (width >= supWidth && height >= supHeight) {
                            minHWSupport = true;
                            break;
                        }
                    }
                }
            }
            Logger.info("ConfigTextActivity", "exportInFullScreenExportActivity minHWSupport:" + minHWSupport);
            if (!minHWSupport) {
                FxConfig.proEdition = false;
                FxConfig.hdrEnabled = false;
            }
        }

        // From SDK 23 the memory cache is off, so export starts directly below.
        if (DeviceUtil.getSdkVersion() >= 23 ) {
            FxConfig.useMemoryCache = false;
        }

        // Without the memory cache, export starts at once. With it, the background setting,
        // proEdition or overlay permission allows the start. Below SDK 23 and without overlay
        // permission, nothing starts.
        if (!FxConfig.useMemoryCache) {
            startExport(item, info);
            return;
        } else {

            FxConfig.exportEnabled = true;
            int video_export_background = AppPrefs.getOutputBackgroundType(context, 0);
            Logger.info("ConfigTextActivity", "checkFloatPermission video_export_background:" + video_export_background + " video_hw_encode_enable:" + FxConfig.proEdition);

            if (video_export_background == 1) {
                startExport(item, info);
            } else if (FxConfig.proEdition) {
                startExport(item, info);
            } else {
                // 无悬浮窗权限时仅在6.0及以上导出
                if (PermissionUtil.canDrawOverlays(this)) {
                    startExport(item, info);
                } else {
                    if (DeviceUtil.getSdkVersion() >= 23) {
                        startExport(item, info);
                    }
                }

            }
        }
    }

    // 解除音乐service
    synchronized private void unbindAudioClipService() {
        // Exceptions while unbinding are printed and swallowed. The field is cleared only after a
        // successful unbind.
        try {
            if (audioClipService != null) {
                audioClipService.stopPlay();
                unbindService(audioConnection);
                audioClipService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops and unbinds the music, voice and sound services. Each step tolerates a service that is
     * not bound.
     */
    synchronized private void releaseServices() {
        //释放音乐
        unbindAudioClipService();
        unbindVoiceClipService();
        //释放音效
        unbindFxSoundService();
    }


    /**
     * Shows the style and duration buttons for a selected text unless the timeline is locked or
     * was scrolled off it, and hides them for null.
     */
    private void updateTextControls(TextEntity entity) {

        if (entity != null) {
            entity.subtitleIsFadeShow = 1;
            if(!isDragOutTimeline && !timelineView.isLocked()){
                btnLeftAction.setVisibility(View.VISIBLE);
                doneButton.setVisibility(View.VISIBLE);
            }
            if (!isSizeChanged) {
                showFastSettingTip();
            }

        } else {
            btnLeftAction.setVisibility(View.GONE);
            doneButton.setVisibility(View.GONE);
        }

        // The add button is re-enabled on every call, selected or not.
        if (!addTextButton.isEnabled()){
            addTextButton.setEnabled(true);
        }
    }

    /**
     * Shows the popup only when paused with a text selected. On first use it builds the four-page
     * popup (effect, color, font, setting), whose pager and radio tabs drive each other, then
     * shows it at the bottom. The menu tick is hidden 400 ms after showing.
     */
    private void showConfigPopup(View anchor) {

        if (mediaPlayer == null || clipTimeHelper == null || currentTextEntity == null) {
            return;
        }

        if (mediaPlayer.isPlaying()) {
            return;
        }
        if (popupWindow == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.popwindow_config_text, null);
            gifQualityGroup = (RadioGroup) layout.findViewById(R.id.toolbox_group_config_text);

            textOkButton = (RobotoBoldButton) layout.findViewById(R.id.btn_config_text_ok);

            coverImageView = (ImageView) layout.findViewById(R.id.editor_nav_indicator);
            // Each of the four tabs gets a quarter of the screen width for its indicator.
            int tabWidth = getResources().getDisplayMetrics().widthPixels / 4;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(tabWidth, getResources().getDimensionPixelSize(R.dimen.slider_height));
            coverImageView.setLayoutParams(layoutParams);

            viewPager = (ViewPager) layout.findViewById(R.id.emojis_pager);
            pageViews = new ArrayList<View>();
            View pageEffect = layoutInflater.inflate(R.layout.layout_config_text_effect, null);
            View pageColor = layoutInflater.inflate(R.layout.layout_config_text_color, null);
            View pageFont = layoutInflater.inflate(R.layout.layout_config_text_my_font, null);
            View pageSetting = layoutInflater.inflate(R.layout.layout_config_text_setting, null);

            // The panels are built before popupWindow is assigned, so listeners that check the
            // popup treat it as closed until it shows.
            initEffectPanel(pageEffect);
            initColorPanel(pageColor);
            initFontPanel(pageFont);
            initSettingViews(pageSetting);

            pageViews.add(pageEffect);
            pageViews.add(pageColor);
            pageViews.add(pageFont);
            pageViews.add(pageSetting);
            PagerAdapter mPagerAdapter = new PagerAdapter() {

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }

                @Override
                public int getCount() {

                    return pageViews.size();
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView(pageViews.get(position));

                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    container.addView(pageViews.get(position));
                    return pageViews.get(position);

                }
            };
            viewPager.setAdapter(mPagerAdapter);
            ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Swiping checks the matching radio button. The button's listener then loads
                    // that tab's panel, which keeps pager and tabs in step.
                    super.onPageSelected(position);
                    animateSliderTo(position);
                    viewPager.setCurrentItem(position);
                    switch (position) {
                        case 0:
                            gifQualityGroup.check(R.id.toolbox_effect);
                            break;
                        case 1:
                            gifQualityGroup.check(R.id.toolbox_color);
                            break;
                        case 2:
                            gifQualityGroup.check(R.id.toolbox_font);
                            break;
                        case 3:
                            gifQualityGroup.check(R.id.toolbox_setting);
                            break;
                    }
                }
            };
            viewPager.setOnPageChangeListener(pageChangeListener);
            gifQualityGroup
                    .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {

                            switch (checkedId) {
                                case R.id.toolbox_effect:
                                    animateSliderTo(0);
                                    showTabPanel(0,true);
                                    viewPager.setCurrentItem(0);
                                    WindowHelper.reportEvent(context, "CLICK_CONFIGTEXT_FONT_SET_PRECISE_TIME");
                                    break;
                                case R.id.toolbox_color:
                                    animateSliderTo(1);
                                    showTabPanel(1,true);
                                    viewPager.setCurrentItem(1);
                                    WindowHelper.reportEvent(context,"CLICK_CONFIGTEXT_FONT_SET_COLOR");
                                    break;
                                case R.id.toolbox_font:
                                    animateSliderTo(2);
                                    showTabPanel(2,true);
                                    viewPager.setCurrentItem(2);

                                    WindowHelper.reportEvent(context,"CLICK_CONFIGTEXT_FONT_SET_DEFAULT_FONT");
                                    break;
                                case R.id.toolbox_setting:
                                    animateSliderTo(3);
                                    showTabPanel(3,true);
                                    viewPager.setCurrentItem(3);
                                    WindowHelper.reportEvent(context,"CLICK_CONFIGTEXT_FONT_SETTING");
                                    break;
                            }

                        }
                    });


            // The height is half the screen width plus the tab row. For example, 540 plus the tab
            // height on a 1080 px screen.
            int popupHeight =  screenWidth/2+ getResources()
                    .getDimensionPixelSize(R.dimen.emoji_tab_height);

            popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, popupHeight);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Dismissal drops the popup so that the next showing builds it again, offers
                    // the fast-setting tip and shows the menu tick.
                    popupWindow = null;
                    showFastSettingTip();
                    isPopupAnimating = true;
                    invalidateOptionsMenu();

                }
            });
            // 设置动画效果
            popupWindow.setAnimationStyle(R.style.sticker_popup_animation);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            ColorDrawable dw = new ColorDrawable(0x00000000);
            popupWindow.setBackgroundDrawable(dw);

            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        // Tab 0 is set up again on every showing, which binds the effect click listener to the
        // current text.
        showTabPanel(0,true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isPopupAnimating = false;
                invalidateOptionsMenu();
            }
        }, 400);
    }

    /**
     * 取消绑定服务
     */
    private synchronized void unbindFxSoundService() {
        try {
            //取消绑定FxSoundService
            if (fxSoundService != null) {
                fxSoundService.stopPlay();
                unbindService(fxConnection);
                fxSoundService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies a text's position, font, color, size (plain texts only), effect path, TextId, style,
     * alpha and alignment into the defaults that applyTextEntity uses for the next new or
     * replacement text. A null text is ignored.
     */
    private void copyTextEntity(TextEntity selText) {
        if (selText != null) {
            currentTime = selText.offset_x;

            curTime = selText.offset_y;
            fontType = selText.font_type;
            selectedColor = selText.color;
            if (selText.effectMode == 0) {
                defaultTextSize = selText.size;
            }
            currentFontPath = selText.subtitleU3dPath;
            backgroundColorIndex = selText.TextId;

            initialBold = selText.isBold;
            initialSkew = selText.isSkew;
            initialShadow = selText.isShadow;
            initialAlpha = selText.textAlpha;
            if (selText.subtitleTextAlign != selText.subtitleTextAlignInit) {
                initialTextAlign = selText.subtitleTextAlign;
            } else {
                initialTextAlign = 0;
            }
            Logger.info("xxw"," copyTextValue textAlign: "+initialTextAlign);
        }
    }

    /**
     * 取消绑定服务
     */
    private synchronized void unbindVoiceClipService() {
        // Stops and unbinds the voice service. Exceptions are printed, and the field stays set if
        // unbinding throws.
        try {
            //取消绑定VoiceClipService
            if (voiceClipService != null) {
                voiceClipService.stopPlay();
                unbindService(voiceConnection);
                voiceClipService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives the selected text a new token on the main thread, starting from an empty 9-value
     * matrix that the token's first matrix change fills. The Thread object only serves as the
     * Runnable that post runs.
     */
    private void loadTextToView() {
        if (handler != null) {
            handler.post(new Thread() {

                public void run() {

                    currentTextEntity.matrix_value = new float[9];
                    FreeCellToken token = puzzleView.createToken(currentTextEntity.title, currentTextEntity.border,
                            0, currentTextEntity.effectMode, currentTextEntity.offset_x, currentTextEntity.offset_y);
                    puzzleView.setDeleteListener(new FreePuzzleView.DeleteListener() {

                        @Override
                        public void onDelete(FreeCellToken cell) {

                            showDeleteConfirm(cell);
                        }
                    });
                    puzzleView.setMirrorListener(new FreePuzzleView.MirrorListener() {
                        @Override
                        public void onMirror(FreeCellToken cell) {
                            Log.d("scl", "-----------1111111-------3183");
                            onMirrorClick();
                        }
                    });
                    currentTextEntity.hightLines = token.lineCount;
                    token.setTextSize(currentTextEntity.size);
                    token.setTextColor(currentTextEntity.color);
                    token.setFont(null, currentTextEntity.font_type);
                    token.setOffset((int) (currentTextEntity.startTime * 1000),
                            (int) (currentTextEntity.endTime * 1000));

                    puzzleView.setVisibility(View.VISIBLE);
                    token.setHidden(false);

                    token.setTag(currentTextEntity.TextId);

                    token.setMatrixListener(new FreeCellToken.MatrixListener() {
                        @Override
                        public void onMatrixChanged(float[] matrix, Matrix newMatrix) {
                            if (currentTextEntity == null) {
                                return;
                            }

                            token.onMove(currentTextEntity.offset_x, currentTextEntity.offset_y);
                            // pendingRecenter is a one-shot flag: on the first matrix change whose
                            // rounded centre y differs from the stored offset_y, the token is
                            // re-centred once on the stored position and the flag is cleared.
                            if (pendingRecenter && (int) token.getCenter().y != currentTextEntity.offset_y) {
                                pendingRecenter = false;
                                Logger.debug("xxw2", "OnInitCell centerY:" + token.getCenter().y + "  | textPosY:" + currentTextEntity.offset_y);
                                puzzleView.moveTo((int) currentTextEntity.offset_x, (int) currentTextEntity.offset_y);
                            }

                            token.getMatrix().getValues(currentTextEntity.matrix_value);
                            PointF tPoint = token.getCenter();
                            currentTextEntity.offset_x = tPoint.x;
                            currentTextEntity.offset_y = tPoint.y;
                            Message msg = new Message();
                            msg.obj = currentTextEntity.effectMode;
                            msg.what = 13;
                            if (handler != null) {
                                handler.sendMessage(msg);
                            }
                        }
                    });
                }
            });

        }
    }


    /**
     * true pauses playback and audio and shows the overlay for the text under the playhead,
     * syncing its matrix. false hides the overlay and controls, restarts audio, starts playback
     * and clears the timeline's selection.
     */
    private void setEditMode(boolean editMode) {
        if (editMode) {
            playButton.setVisibility(View.VISIBLE);
            puzzleView.setVisibility(View.VISIBLE);
            mediaPlayer.pauseRender();
            pauseMediaClips();
            currentTextEntity = timelineView.updateCurrentEntity(true);
            updateTextControls(currentTextEntity);
            if (currentTextEntity != null) {
                puzzleView.getTokenList().selectToken(0, currentTextEntity.TextId);
                syncFreeCellMatrix(true);
                puzzleView.setIsDrawShow(true);
                mediaDatabase.updateTextSort(currentTextEntity);
            }

        } else {
            playButton.setVisibility(View.GONE);
            puzzleView.setVisibility(View.GONE);
            puzzleView.setIsDrawShowAll(false);

            btnLeftAction.setVisibility(View.GONE);
            doneButton.setVisibility(View.GONE);
            resumeServices();
            mediaPlayer.togglePlay();
            if (mediaPlayer.getTrackLayer() != -1) {
                mediaPlayer.setTrackLayer(-1);
            }
            timelineView.clearCurTextEntity();

        }

    }

    /**
     * Builds the effect grid: a download entry, a fixed entry for effect 0, downloaded materials
     * of type 8, then 23 built-in effects. colorNames is rebuilt alongside so that position i maps
     * to item i's path. Built-in effects of state 1 with no local config.json are also saved to
     * MaterialCache as type 11 materials.
     */
    final List<SimpleInf> buildToolItems() {
        List<SimpleInf> mList = new ArrayList<SimpleInf>();
        colorNames = new ArrayList<String>();
        {
            SimpleInf mSimpleInf = new SimpleInf();
            mSimpleInf.iconRes = R.drawable.theme_down;
            mSimpleInf.title = getResources().getString(R.string.download_so_ok);
            mSimpleInf.id = -2;
            mList.add(mSimpleInf);
            colorNames.add(SubtitleEffectTable.getEffectText(0, 6));
        }

        {
            SimpleInf mSimpleInf = new SimpleInf();
            mSimpleInf.iconRes = SubtitleEffectTable.getEffectInteger(0, 1);
            mSimpleInf.title = getResources().getString(
                    FxManager.getFxIntValueOrDefault(0, 2));
            mList.add(mSimpleInf);
            colorNames.add(SubtitleEffectTable.getEffectText(0, 6));
        }

        List<Material> materialList = VideoEditorApplication.getInstance().getProjectManager().materialStore.getMaterialsByType(8);
        int size = materialList.size();
        for (int i = 0; i < size; i++) {
            Material m = materialList.get(i);
            SimpleInf mSimpleInf = new SimpleInf();
            mSimpleInf.id = m.getId();
            mSimpleInf.iconRes = 0;
            mSimpleInf.path = m.getSave_path();
            // A trailing separator is added so that file names can be appended, and the folder is
            // created if missing.
            if (!mSimpleInf.path.endsWith(File.separator)) {
                mSimpleInf.path = mSimpleInf.path + File.separator;
            }
            FileUtil.createDirectory(mSimpleInf.path);
            mSimpleInf.title = m.getMaterial_name();
            mList.add(mSimpleInf);
            colorNames.add(mSimpleInf.path);
        }

        ArrayList<Material> materials = new ArrayList<Material>();

        // The built-ins are looked up by mapping 1 to 23 to effect ids.
        for (int i = 0; i < 23; i++) {
            SimpleInf mSimpleInf = new SimpleInf();
            int id = SubtitleEffectTable.mapIdToEffectType(i + 1);
            mSimpleInf.id = id;
            mSimpleInf.iconRes = SubtitleEffectTable.getEffectInteger(id, 1);
            mSimpleInf.title = getResources().getString(
                    SubtitleEffectTable.getEffectInteger(id, 2));
            String path = SubtitleEffectTable.getEffectText(id, 6);
            int state = SubtitleEffectTable.getEffectInteger(id, 5);
            // A built-in whose config.json already exists counts as state 0.
            if (state == 1 && FileUtil.pathExists(path + "config.json")) {
                state = 0;
            }

            if (state == 1) {
                Material material = new Material();
                material.setId(mSimpleInf.id);
                material.setMaterial_name(mSimpleInf.title);
                material.setMaterial_type(11);
                material.setMusic_id(mSimpleInf.musicId);
                materials.add(material);
                mSimpleInf.setMaterial(material);
            }
            mSimpleInf.kind = 0;
            mSimpleInf.state = state;
            mSimpleInf.path = path;
            mList.add(mSimpleInf);
            colorNames.add(path);
        }
        MaterialCache.saveMaterials(context, materials);

        return mList;
    }

    /**
     * Deletes the selected text and, unless backToFontTab is true, its token. It then selects
     * whatever text remains under the playhead. In every case it ends with the timeline locked and
     * drag mode on, which applyTextEntity or a cell release undoes.
     */
    void replaceCurrentText(boolean backToFontTab, boolean isFont) {
        TextEntity selTextEntity = this.currentTextEntity;
        //  有文字才可以操作
        if (selTextEntity != null && mediaPlayer != null) {
            int prevEffectMode = selTextEntity.effectMode;
            mediaDatabase.deleteText(selTextEntity);
            currentTextEntity = null;
            fontApplied = true;
            if (backToFontTab == false) {
                if (puzzleView != null) {
                    puzzleView.touchRotation = 0;
                    if (puzzleView.getTokenList() != null) {
                        FreeCellToken freeCellToken = puzzleView.getTokenList().getCurrentToken();
                        if (freeCellToken != null) {
                            puzzleView.getTokenList().removeToken(freeCellToken);
                            puzzleView.setIsDrawShowAll(false);
                        }
                    }
                }
            }
            // The remaining text under the playhead becomes the selection and the source of the
            // defaults.
            selTextEntity = timelineView.getEntityAtTime(mediaPlayer.getRenderTime());
            currentTextEntity = selTextEntity;
            timelineView.setCurTextEntity(selTextEntity);
            updateTextControls(selTextEntity);
            if (selTextEntity != null && puzzleView.getTokenList() != null) {
                puzzleView.getTokenList().selectToken(0, selTextEntity.TextId);
                ConfigTextActivity.hasTextChange = true;
                puzzleView.setIsDrawShow(true);
                syncFreeCellMatrix(false);
                copyTextEntity(selTextEntity);
            }
            FxConfig.previewEnabled = true;
            // The refresh message uses the deleted text's mode.
            if (isFont) {
                Message msg = new Message();
                msg.obj = prevEffectMode;
                msg.what = 13;
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        }
        if (puzzleView != null) {

            puzzleView.setTouchDrag(true);
            FreeCellToken token = puzzleView.getTokenList().getCurrentToken();
            if (token != null) {
                token.setControlsHidden(true);
            }
        }
        timelineView.setLock(true);
        timelineView.invalidate();
        isDragOutTimeline = true;
        doneButton.setVisibility(View.GONE);
    }


	/**
	 * Sends the project to the export screen. With the memory cache on, background type 0 and
	 * proEdition false, it binds FxBgExportService through serviceConnection instead. The
	 * full-screen paths finish this activity, except that with the memory cache on, channel 5
	 * keeps it open.
	 */
	private void startExport(int channelType, ResolveInfo resolveInfo) {

		Logger.info("ConfigTextActivity","exportInFullScreenExportActivity showExportDialog---77777");
		if (FxConfig.showTotalDuration) {
			mediaDatabase.getTotalDuration();
		}
		if (!FxConfig.useMemoryCache) {
			Intent intent = new Intent(this,
					FullScreenExportActivity.class);
			intent.putExtra("serializableImgData",
					mediaDatabase);
			intent.putExtra("glViewWidth", glViewWidth);
			intent.putExtra("glViewHeight",
					glViewHeight);
			intent.putExtra("exportvideoquality",
					gifQuality);
			intent.putExtra("name", exportName);
			intent.putExtra("ordinal", lastSelectedIndex);
			intent.putExtra("gif_video_activity", currentFontName);
			intent.putExtra("gif_photo_activity", currentFontName);
			intent.putExtra("shareChannel", channelType);
			intent.putExtra("tag", fontPosition);
			if (resolveInfo != null) {
				intent.putExtra("paramResolveInfo", resolveInfo);
			}
			startActivity(intent);
			finish();
			return;

		}
		int globalBgType = AppPrefs.getOutputBackgroundType(context, 0);
		if ((globalBgType == 0 && !FxConfig.proEdition)) {
			Intent intent = new Intent(this, FxBgExportService.class);
			intent.putExtra("serializableImgData",
					mediaDatabase);
			intent.putExtra("glViewWidth", glViewWidth);
			intent.putExtra("glViewHeight", glViewHeight);
			intent.putExtra("exportvideoquality",
					gifQuality);
			intent.putExtra("shareChannel", channelType);
			intent.putExtra("editorType", editorType);
			intent.putExtra("name", exportName);
			intent.putExtra("ordinal", lastSelectedIndex);
			intent.putExtra("gif_video_activity",
					"gif_video_activity");
			intent.putExtra("gif_photo_activity",
					"gif_photo_activity");
			intent.putExtra("tag", fontPosition);
			if (resolveInfo != null) {
				intent.putExtra("paramResolveInfo", resolveInfo);
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The service reaches this activity through a static field.
			FxBgExportService.exportActivity = this;
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		} else {
			if (globalBgType == 0 && FxConfig.proEdition) {
				// Background type 0 with proEdition is stored as type 1 before the full-screen
				// export.
				AppPrefs.setOutputBackgroundType(this, 1);
			}
			Intent intent = new Intent(this,
					FullScreenExportActivity.class);
			intent.putExtra("serializableImgData",
					mediaDatabase);
			intent.putExtra("glViewWidth", glViewWidth);
			intent.putExtra("glViewHeight",
					glViewHeight);
			intent.putExtra("exportvideoquality",
					gifQuality);
			intent.putExtra("shareChannel", channelType);
			intent.putExtra("name", exportName);
			intent.putExtra("gif_video_activity",
					"gif_video_activity");
			intent.putExtra("gif_photo_activity",
					"gif_photo_activity");
			intent.putExtra("ordinal", lastSelectedIndex);
			intent.putExtra("editorType", editorType);
			intent.putExtra("tag", fontPosition);
			if (resolveInfo != null) {
				intent.putExtra("paramResolveInfo", resolveInfo);
			}
			startActivity(intent);
			if(channelType!=5){
				finish();
			}
		}
	}

	/**
	 * 导出Gif
	 */
	private void exportGif(int channelType, ResolveInfo resolveInfo) {
		// gridSizeA and gridSizeB save FxConfig's previewWidth and screenWidth the first time they
		// are both 0, and restore them on every call before the export checks.
		WindowHelper.reportEventWithValue(context,"EXPORT_GIF_CLICK","" + gifQuality);
		if (FxConfig.gridSizeA == 0 && FxConfig.gridSizeB == 0) {
			FxConfig.gridSizeA = FxConfig.previewWidth;
			FxConfig.gridSizeB = FxConfig.screenWidth;
		}
		FxConfig.previewWidth = FxConfig.gridSizeA;
		FxConfig.screenWidth = FxConfig.gridSizeB;
		startExportChecks(channelType, resolveInfo);
	}


	/**
	 * 根据渲染时间查找对应的文字实体对象
	 * @param position  当前预览时间
	 */
	private TextEntity findTextEntityForRenderTime(float position) {
			// Only the first call adjusts the start: it takes the timeline's current entity and
			// nudges editorRenderTime 1 ms off that text's exact end. For example, 4.0 s moves to
			// 4.001 s and the text at the new position is returned, or to 3.999 s at the project
			// end. Later calls look up the entity at the given time in ms.
			Logger.info("ConfigTextActivity","====>findTextEntityForRenderTime");
			// 查找当前位置对应的文字实体对象
			if(firstRender){
				firstRender = false;
				TextEntity entityAtTime = timelineView.updateCurrentEntity(true);

				if(entityAtTime!=null&&editorRenderTime==entityAtTime.endTime){
					//向右移动一点点
					if(editorRenderTime<duration){
						editorRenderTime+=0.001f;
						mediaPlayer.seekToTime(editorRenderTime);
						Logger.info("ConfigTextActivity","editorRenderTime="+editorRenderTime);
						return timelineView.getEntityAtPosition((int) (editorRenderTime * 1000f));
					}else{
						//向左移动一点点
						editorRenderTime-=0.001f;
						Logger.info("ConfigTextActivity","editorRenderTime="+editorRenderTime);
						mediaPlayer.seekToTime(editorRenderTime);
					}

				}
				return entityAtTime;
			}else{
				return timelineView.getEntityAtPosition((int) (position * 1000f));
			}
	}

	/**
	 * 结束编辑
	 *
	 * @param is_text_editor
	 *            true为文字编辑界面
     */
	private void finishEditing(final boolean is_text_editor) {
		// Deletes unused effect bitmaps in the background, all of them when is_text_editor is
		// false. It then puts the removed append clips back, releases the preview and audio, and
		// returns the project with result code 8.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					for (String subtitlePath :
							subtitlePaths) {
						boolean isAddSubtitle=true;
						if (is_text_editor){
							isAddSubtitle=true;
							for (TextEntity txtEntity : mediaDatabase.getTextList()) {
								if (txtEntity.effectMode == 1&&txtEntity.subtitleTextPath.equals(subtitlePath)){
									isAddSubtitle = false;
									break;
								}
							}
						}
						//删除字幕资源文件
						if (isAddSubtitle){
							FileUtil.deleteFile(FileManager.getSubtitleStyleLocalDir()+subtitlePath);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		if (!is_text_editor) {
			// Discarding restores the text list copied in onCreate.
			mediaDatabase.setTextList(textEntities);
		}
		// leadingAppendClip is inserted before all clips and trailingAppendClip after all of
		// them, so their order around the rest is fixed.
		if (leadingAppendClip != null) {
			mediaDatabase.getClipArray().add(0, leadingAppendClip);
		}
		if (trailingAppendClip != null) {
			mediaDatabase.getClipArray().add(
					mediaDatabase.getClipArray().size(), trailingAppendClip);
		}
		if (mediaPlayer != null) {
			mediaPlayer.releaseVideoBuffers();
			mediaPlayer.releaseBackgroundView();
		}
		rootLayout.removeAllViews();

		releaseServices();

		Intent intent = new Intent(this, EditorActivity.class);
		intent.putExtra("serializableImgData", mediaDatabase);
		intent.putExtra("glWidthConfig", glViewWidth);
		intent.putExtra("glHeightConfig", glViewHeight);
		intent.putExtra("isConfigTextEditor", is_text_editor);
		intent.putExtra("isConfigStickerEditor", true);
		intent.putExtra("isConfigDrawEditor", true);
		setResult(8, intent);
		hasTextChange = false;
		finish();
	}

	/***
	 * 查找fontType的位置
     */
	public int findFontIndex(String curFontType){
		// Returns -1 for a null type, a missing or empty list, or a type that is not listed.
		if(curFontType!=null && fontList!=null && fontList.size()>0){
			for (int i = 0; i < fontList.size(); i++) {
				if(fontList.get(i)!=null && fontList.get(i).equals(curFontType)){
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * 调整入场出场滑杆事件的结束
     */
	@Override
	public void onSlideFinished(int type,TextEntity entity) {
		// type 0 means the start edge was dragged. For a video clip the start snaps to the
		// decoder's current position mapped to project time, kept 500 ms before the end and set to
		// 0 within 20 ms of it. For example, decoder 4200 ms in a clip at 3.0 s trimmed 1.0 s
		// gives 6200.
		if (mediaPlayer==null) {
			return;
		}
		float changeTime;
		if(type==0){
			int mClipIdx = seekToTime(entity.gVideoStartTime / 1000.0f);
			MediaClipEntity currentPlayClip = clipTimeHelper.getClipAt(mClipIdx);
			if(currentPlayClip!=null&& currentPlayClip.type== MediaType2.Video){
				int curPlayingTime = MediaPin.getCurrentVideoPosition();//当前播放视频时间
				Logger.info("Text", "ConfigTextActivity onTouchThumbUp curPlayingTime:" + curPlayingTime+" render_time:"+mediaPlayer.getRenderTime() * 1000);
				curPlayingTime = curPlayingTime + (int) ((currentPlayClip.gVideoClipStartTime - currentPlayClip.trimStartTime) * 1000);
				Logger.info("Text","ConfigTextActivity onTouchThumbUp render_time:"+curPlayingTime);
				//防止超出结束时间
				if (curPlayingTime >= entity.gVideoEndTime) {
					curPlayingTime = entity.gVideoEndTime - 500;
				}
				if (curPlayingTime <= 20) {
					curPlayingTime = 0;
				}
				seekToTime(curPlayingTime / 1000.0f);
				entity.gVideoStartTime = curPlayingTime;
			}
			if (currentToken != null) {
				currentToken.setOffset(entity.gVideoStartTime, entity.gVideoEndTime);
			}
			entity.startTime =  entity.gVideoStartTime / 1000.0f;
			puzzleView.getTokenList().selectToken(0, entity.TextId);
			changeTime = entity.startTime;
		}else{
			if (entity.moveDragList.size() > 0) {
				// A text with a motion path cannot end within the last 100 ms. For example, a 12 s
				// project caps gVideoEndTime at 11900.
				if (clipTimeHelper!=null&&entity.gVideoEndTime >= clipTimeHelper.getRenderData().getTotalDuration() * 1000.0F - 100.0F) {
					entity.gVideoEndTime = (int) (clipTimeHelper.getRenderData().getTotalDuration() * 1000.0F - 100.0F);
				}
			}
			if (currentToken != null) {
				currentToken.setOffset(entity.gVideoStartTime, entity.gVideoEndTime);
			}
			entity.endTime = entity.gVideoEndTime / 1000.0f;
			puzzleView.getTokenList().selectToken(0, entity.TextId);
			// The playhead is parked 1 ms before the new end so the text stays in range.
			changeTime = entity.endTime-0.001F;
			seekToTime(changeTime);
		}
		timelineView.seekTo((int) (changeTime *1000f), false);
		timeText.setText(SystemUtility.getTimeMinSecFormt((int) (changeTime * 1000)));
		updateTextControls(entity);

		final FreeCellToken token = puzzleView.getTokenList().getCurrentToken();
		if (token != null) {
			token.setOffset(entity.gVideoStartTime, entity.gVideoEndTime);
		}

		if (entity.moveDragList.size() > 0) {
			syncFreeCellMatrix(false);
		}
		if (handler != null) {
			// After 50 ms the overlay is drawn only if the playhead lies inside the token's range,
			// offsetX to offsetY in ms.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(mediaPlayer!=null&&token!=null){
						int curtime= (int) (mediaPlayer.getRenderTime()*1000f);
						if(curtime>=token.offsetX&&curtime<token.offsetY){
							ConfigTextActivity.hasTextChange = true;
							puzzleView.setIsDrawShow(true);
						}else{
							puzzleView.setIsDrawShow(false);
						}
					}
				}
			},50L);
		}
		fontApplied = true;
		Message msg = new Message();
		msg.obj = entity.effectMode;
		msg.what = 13;
		if (handler != null) {
			handler.sendMessage(msg);
		}

	}

	/**
	 * Reloads fonts while the list has fewer than 100 entries, and rebuilds the effect grid after
	 * a visit to the effect store (hasTextList), selecting the current text's effect or item 1.
	 */
	public void refreshTextList(){
		if(fontList!=null&&fontList.size()<100){
			loadLocalFonts();
		}

		if(hasTextList){
			if(handler!=null){
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (effectAdapter!=null&&effectRecyclerView!=null) {
							final List dynamicToolItems = buildToolItems();
							effectAdapter.replaceItems(dynamicToolItems);

							if (currentTextEntity!=null&&currentTextEntity.subtitleU3dPath!=null) {

								int selectedPos = colorNames.indexOf(currentTextEntity.subtitleU3dPath);
								effectAdapter.setSelectedPosition(selectedPos);

							}else{
								effectAdapter.setSelectedPosition(1);
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Lists the application typeface keys in reverse order for refreshFontList.
	 */
	public void loadFontNames(){
		fontNames = new ArrayList<>();
		for (String fontName : VideoEditorApplication.getTypefaces().keySet()){
			fontNames.add(fontName);
		}
		Collections.reverse(fontNames);
	}

	/**
	 * Marks the item with state 6 and sends message 3 with the error and item to downloadHandler.
	 * A null tag is ignored.
	 */
	@Override
	public synchronized void onDownloadFailed(Exception e, String error, Object tag) {
		SiteInfoBean item = (SiteInfoBean) tag;
		if (item == null) {
			return;
		}
		item.state = 6;
		Bundle data = new Bundle();
		data.putString("msg", error);
		data.putSerializable("item", item);
		Message msg = Message.obtain();
		msg.setData(data);
		msg.what = 3;
		downloadHandler.sendMessage(msg);
	}

	/**
	 * Resets downloadLength and sends message 4 with the numeric material id, which rebuilds the
	 * effect grid.
	 */
	@Override
	public void onDownloadSuccess(Object tag) {
		SiteInfoBean item = (SiteInfoBean) tag;
		item.downloadLength = 0;
		Bundle data = new Bundle();
		data.putInt("materialID", Integer.parseInt(item.materialID));
		Message msg = Message.obtain();
		msg.setData(data);
		msg.what = 4;
		downloadHandler.sendMessage(msg);
	}



	/**
	 * Called when the timeline is touched (isEnd false) or released (true). On release over a
	 * text, the playhead snaps 1 ms inside that text's nearer edge, the text is selected, its
	 * token is built or synced, and 200 ms later the audio services follow.
	 */
	@Override
	public void onTimeSeek(boolean isEnd,float curPos) {
		Logger.info("xxw2","onTouchTimelineUp:"+isEnd);
		if (isEnd){
			currentTextEntity = findTextEntityForRenderTime(curPos);
			if (currentTextEntity != null) {
				// The seconds are refreshed from the ms fields, because edge drags changed the
				// seconds only by a temporary margin.
				currentTextEntity.startTime = currentTextEntity.gVideoStartTime/1000f;
				currentTextEntity.endTime = currentTextEntity.gVideoEndTime/1000f;
				float targetSeekTime;
				// For example, a text from 2 s to 6 s released at 5 s seeks to 5.999 s, and at 3 s
				// to 2.001 s.
				if (curPos>=(float)(currentTextEntity.startTime+currentTextEntity.endTime)/2){
					//向左移动一点点
					targetSeekTime = currentTextEntity.endTime-0.001F;
				}else{
					targetSeekTime = currentTextEntity.startTime+0.001F;
				}
				seekToTime(targetSeekTime);
				timelineView.seekTo((int) (targetSeekTime *1000f), false);
				timeText.setText(SystemUtility.getTimeMinSecFormt((int) (targetSeekTime * 1000)));
				currentToken=puzzleView.getTokenList().findTokenAtTime(0, (int)(curPos*1000f));
			}
		}else{
			currentToken = null;
			if (mediaPlayer!=null){
				float clipStartTime = mediaPlayer.getRenderTime();

				currentTextEntity = timelineView.getEntityAtTime(clipStartTime);
			}
		}
		if (currentTextEntity != null) {
			updateTextControls(currentTextEntity);
			puzzleView.getTokenList().selectToken(0, currentTextEntity.TextId);
			ConfigTextActivity.hasTextChange = true;
			puzzleView.setIsDrawShow(true);
			// A text without a matrix gets a new token. Otherwise the existing token is moved to
			// the current path position.
			if (currentTextEntity.matrix_value == null) {
				loadTextToView();
			} else{

				currentToken = puzzleView.getTokenList().getCurrentToken();
				if (currentToken != null) {
					syncFreeCellMatrix(false);
				}
			}
			Message msg = new Message();
			msg.obj = currentTextEntity.effectMode;
			msg.what = 13;
			if (handler != null) {
				handler.sendMessage(msg);
			}
			mediaDatabase.updateTextSort(currentTextEntity);
		}
		updateTextControls(currentTextEntity);
		// After scrolling off the text, drag mode stays on with the controls hidden until a cell
		// is released.
		if (isDragOutTimeline) {
			if (puzzleView != null) {
				FreeCellToken token = puzzleView.getTokenList().getCurrentToken();
				if (token != null) {
					token.setControlsHidden(true);
				}
				puzzleView.setTouchDrag(true);
			}
			timelineView.setLock(true);
			doneButton.setVisibility(View.GONE);
			btnLeftAction.setVisibility(View.GONE);
			isFirstText = false;
		}
		if (handler != null) {
			// After 200 ms the audio, voice and sound services are moved to the render time in ms
			// plus firstClipDuration, and only then is the seek-moving flag cleared.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (audioClipService != null) {
						audioClipService.seekTo((int) (mediaPlayer.getRenderTime() * 1000f) + firstClipDuration, mediaPlayer.isPlaying());
					}
					if (voiceClipService != null) {
						voiceClipService.seekTo((int) (mediaPlayer.getRenderTime() * 1000f) + firstClipDuration, mediaPlayer.isPlaying());
					}
					if (fxSoundService != null) {
						fxSoundService.seekTo((int) (mediaPlayer.getRenderTime() * 1000f) + firstClipDuration, mediaPlayer.isPlaying());
					}
					mediaPlayer.setSeekMovingFlag(false);
				}
			}, 200);
		}
	}

	/**
	 * Seeks the paused player to the scrolled time, and marks isDragOutTimeline when that time has
	 * no text or lies outside the selected one. The time is converted to ms before the
	 * comparisons.
	 */
	@Override
	public void onTimelineScrolled(float startTime) {

		hasTextChange = false;
		float currentTime = timelineView.timelineToMsecF(startTime);

		int timelineTimeMsec = (int) (currentTime);
		Logger.info("ConfigTextActivity","================>"+currentTime+" | "+timelineTimeMsec+" | "+mediaPlayer.getRenderTime()+" previewStatus:"+previewStatus);
		timeText.setText(SystemUtility.getTimeMinSecFormt(timelineTimeMsec));
		mediaPlayer.setSeekMovingFlag(true);
		onSeekProgress(timelineTimeMsec);

		Logger.info("ConfigTextActivity","================>"+mediaPlayer.getRenderTime());
		//获取当前位置的实体对象
		TextEntity textEntity = timelineView.getEntityAtPosition(timelineTimeMsec);
		if (textEntity == null) {
			isDragOutTimeline = true;
		}
		if (currentTextEntity != null) {
			if (currentTime > currentTextEntity.gVideoEndTime
					|| currentTime < currentTextEntity.gVideoStartTime) {
				isDragOutTimeline = true;
			}
		}
		Logger.info("isDragOutTimenline","================>"+isDragOutTimeline);
	}

	/**
	 * Offers to open the fonts folder in another app. From Android N on, the folder is shared as a
	 * FileProvider content URI with read permission, because file URIs cannot be shared there.
	 */
	public void showFontTipDialog(){
		String addText = getString(R.string.add);
		Dialog dialog = DialogUtils.showConfirmDialog(this,
				getString(R.string.add_font_tip_title)
				, getString(R.string.add_font_tip_content).replace("1VRecorder","MasterRecorder")
				, true, false,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							File file = new File(FileManager.getFontsDir());
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
								intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								Uri imgUri = FileProvider.getUriForFile(context,  context.getPackageName()+".fileprovider", file);
								intent.setDataAndType(imgUri,"*/*");
							} else {
								intent.setDataAndType(Uri.fromFile(file), "*/*");
							}
							startActivity(Intent.createChooser(intent, getString(R.string.choose_other_font_localapp)));
						} catch (Exception ex){
							ex.printStackTrace();
						}
					}
				}, null);
		Button btDialogOk = (Button) dialog.findViewById(R.id.bt_dialog_ok);
		btDialogOk.setText(addText);
		Button btDialogCancel = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
		btDialogCancel.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));


	}

	/**
	 * Shows the drag guide only when the preference allows, the activity is not finishing, and the
	 * window has a token.
	 */
	public void showBottomDialog() {
		if(!AppPrefs.shouldShowGifStrDrawTextPopup(context)){
			return;
		}
		if (isFinishing()) {
			return;
		}
		if (getWindow() != null && getWindow().getDecorView() != null && getWindow().getDecorView().getWindowToken() != null) {
			TrackDragGuidePopup trackDragGuidePopup = new TrackDragGuidePopup(context);
			trackDragGuidePopup.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		}
	}

    /**
     * Asks for the new text. An empty entry shows a toast and re-enables OK. Any other entry adds
     * the text and restores normal drag mode.
     */
    public void showTextInputDialog() {
        final Dialog dialog = DialogUtils.showInputDialogCancelOutside(
                context, null, null);
        final EditText editText = (EditText) dialog
                .findViewById(R.id.dialog_edit);
        final Button okButton = (Button) dialog
                .findViewById(R.id.bt_dialog_ok);
        okButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                okButton.setEnabled(false);
                String name = editText.getText().toString();
                if (name == null || "".equals(name)) {
                    ToastUtil.showResTextWithGravity(
                            R.string.editor_text_info2,
                            -1, Toast.LENGTH_SHORT);
                    okButton.setEnabled(true);
                } else {
                    isSizeChanged = true;
                    dialog.dismiss();
                    // addText may refuse when the remaining time is under 0.5 s, and the dialog is
                    // already dismissed by then.
                    addText(name);
                    // 如果首次进入文字编辑、弹出锁定、拖动的功能提示框
                    Logger.info("VideoEditorApplication.isFirstShowDargFunction",
                            "VideoEditorApplication.isFirstShowDargFunction"
                                    + VideoEditorApplication.isFirstShowDargFunction);
                    // The flag is set before the hint is posted, so the lock and drag hint
                    // appears only once per process. The 300 ms delay lets the input dialog close
                    // first.
                    if (!VideoEditorApplication.isFirstShowDargFunction) {
                        VideoEditorApplication.isFirstShowDargFunction = true;
                        if (handler != null) {
                            handler.postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            showBottomDialog();
                                        }
                                    }, 300L);
                        }

                    }
                    if (puzzleView != null) {
                        puzzleView.setTouchDrag(false);
                        FreeCellToken freeCellToken = puzzleView
                                .getTokenList().getCurrentToken();
                        if (freeCellToken != null) {
                            freeCellToken.setControlsHidden(false);
                        }
                    }
                    timelineView.setLock(false);
                    isDragOutTimeline = false;
                    doneButton.setVisibility(View.VISIBLE);
                }
            }
        });

        final Button cancelButton = (Button) dialog
                .findViewById(R.id.bt_dialog_cancel);
        cancelButton.setTextColor(getResources().getColor(
                R.color.bt_dialog_cancel_color));
    }

    /**
     * The item's progress is divided by 10 and sent as message 5. For example, 450 becomes 45,
     * shown as 45%.
     */
    @Override
    public void onDownloadProgress(Object arg0) {
        SiteInfoBean siteInfoBeanBean = (SiteInfoBean) arg0;
        if (siteInfoBeanBean == null) {
            return;
        }
        int totalSize = siteInfoBeanBean.getProgress();
        int process = totalSize / 10;
        Message msg = downloadHandler.obtainMessage();
        msg.getData().putInt("materialID",
                Integer.parseInt(siteInfoBeanBean.materialID));
        msg.getData().putInt("process", process);
        msg.what = 5;
        downloadHandler.sendMessage(msg);
    }

    /**
     * The type selects which edge of the entity was dragged: 0 is the start edge and anything else
     * is the end edge. Times come in as milliseconds and are used as seconds for seeking. The
     * one-second margins below last only while the handle moves; onSlideFinished then sets
     * startTime and endTime from the millisecond values.
     */
    @Override
    public void onEntityAdjusted(int type, TextEntity entity) {
        // For example, a start edge at 3500 ms seeks to 3.5 s and sets startTime to 2.5 s.
        float seekTime;
        if (type == 0) {
            if (currentToken != null)
                currentToken.setOffset(entity.gVideoStartTime,
                        entity.gVideoEndTime);
            seekTime = entity.gVideoStartTime / 1000.0f;
            entity.startTime = seekTime - 1.0f;
            timeText.setText(SystemUtility.getTimeMinSecFormt(
                    entity.gVideoStartTime));
        } else {
            if (currentToken != null)
                currentToken.setOffset(entity.gVideoStartTime,
                        entity.gVideoEndTime);
            seekTime = entity.gVideoEndTime / 1000.0f;
            entity.endTime = seekTime + 1.0f;
            timeText.setText(SystemUtility.getTimeMinSecFormt(
                    entity.gVideoEndTime));
            // 不超出总时长
            if (seekTime >= duration) {
                seekTime = duration - 0.001f;
            }
        }
        hasTextChange = true;

        Message obtainMessage = new Message();
        obtainMessage.obj = entity.effectMode;
        obtainMessage.what = 13;
        seekToTime(seekTime);
    }

    /**
     * Result 12 comes back from the font store and applies the returned font id. Result 11 comes
     * from the effect store and starts TextStyleLoadThread with the material id. Both set
     * isFontUpdated so that onResume skips its own refresh.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    final Intent data) {
        Logger.info("ConfigTextActivity", "xxw onActivityResult>> resultCode:" + resultCode);
        if (resultCode == 12) {
            if (mediaPlayer == null || data == null) {
                return;
            }
            isFontUpdated = true;
            applyFont(data.getStringExtra("apply_new_material_id"));
        } else if (resultCode == 11) {
            if (mediaPlayer == null || data == null) {
                return;
            }
            isFontUpdated = true;
            startRenderThread(data.getIntExtra("apply_new_material_id", 0));
        }
    }

    /**
     * GIF video editing returns to the trim screen with result 2, and GIF photo editing asks to
     * save. Other edits ask to save only when something changed, and otherwise discard at once.
     */
    @Override
    public void onBackPressed() {
        if (currentFontName != null && currentFontName.equals("gif_video_activity")) {
            if (mediaPlayer != null) {
                mediaPlayer.releaseVideoBuffers();
                mediaPlayer.releaseBackgroundView();
            }
            rootLayout.removeAllViews();
            releaseServices();
            Intent intent = new Intent(this,
                    GifTrimActivity.class);
            intent.putExtra("serializableImgData", mediaDatabase);
            intent.putExtra("glWidthConfig",
                    ConfigTextActivity.glViewWidth);
            intent.putExtra("glHeightConfig",
                    ConfigTextActivity.glViewHeight);
            intent.putExtra("isConfigTextEditor", false);
            intent.putExtra("isConfigStickerEditor", true);
            intent.putExtra("isConfigDrawEditor", true);
            setResult(2, intent);
            hasTextChange = false;
            finish();
        } else if (currentFontName != null && currentFontName.equals("gif_photo_activity")) {
            showSaveDialog();
        } else {
            if (fontApplied)
                showSaveConfirmDialog();
            else
                finishEditing(false);
        }
    }

    /**
     * Reads the project and preview size, removes the append clips at both ends, clamps the clip
     * index, copies the text list and sets up the views. The preview itself is built on the first
     * window focus.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        ConfigTextActivity.screenWidth = displayMetrics.widthPixels;
        ConfigTextActivity.screenHeight = displayMetrics.heightPixels;
        isEditingNew = false;
        VideoEditorApplication.languageTag = DeviceUtil.getLocaleTag(context);
        if (VideoEditorApplication.languageTag.startsWith("ar-")
                || VideoEditorApplication.languageTag.startsWith("fa-")) {
            isEditingNew = true;
        }
        setContentView(R.layout.activity_conf_text);

        Intent intent = getIntent();
        mediaDatabase = (MediaDatabase) intent
                .getSerializableExtra("serializableImgData");
        glViewWidth = intent.getIntExtra("glWidthEditor", screenWidth);
        glViewHeight = intent.getIntExtra("glHeightEditor", screenHeight);
        editorRenderTime = intent
                .getFloatExtra("editorRenderTime", 0.0F);
        clipIndex = intent.getIntExtra("editorClipIndex",
                0);
        currentFontName = intent.getStringExtra("editor_type");

        // 去掉首尾的附加片段
        ArrayList<MediaClip> clipList = mediaDatabase.getClipArray();
        // The end of the list is checked first. A single clip that is an append clip is therefore
        // treated as trailing.
        int lastIndex = clipList.size() - 1;
        if (lastIndex >= 0) {
            trailingAppendClip = clipList.get(lastIndex);
            if (trailingAppendClip.isAppendClip) {
                clipList.remove(lastIndex);
            } else {
                trailingAppendClip = null;
            }
        }
        if (clipList.size() > 0) {
            leadingAppendClip = clipList.get(0);
            if (leadingAppendClip.isAppendClip) {
                clipList.remove(0);
                // Removing a leading clip restarts at 0 and keeps its duration, so that audio
                // positions can be offset by it.
                editorRenderTime = 0.0F;
                firstClipDuration = leadingAppendClip.duration;
            } else {
                leadingAppendClip = null;
            }
        }
        if (clipList.size() > 0 && clipIndex >= clipList.size()) {
            // An out-of-range clip index is clamped to the last remaining index, and playback
            // starts 100 ms before the end. For example, a total of 12000 ms gives 11.9 seconds.
            clipIndex = clipList.size() - 1;
            editorRenderTime = (mediaDatabase.getTotalDuration()
                    - 100) / 1000.0f;
        }
        // 深拷贝字幕列表
        new Thread() {
            @Override
            public void run() {
                textEntities = new ArrayList<>();
                if (mediaDatabase.getTextList() != null)
                    textEntities.addAll(ObjectCopier.deepCopyList(mediaDatabase
                            .getTextList()));
            }
        }.run();
        setupViews();
        bindActionButtons();
        loadFontNames();
        initTimelineHandler();
        getResources().getInteger(
                R.integer.popup_delay_time);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_config_editor_activity, menu);
        return true;
    }

    /**
     * Pending messages and posts are dropped and the handlers set to null, so late callbacks that
     * check for null skip their work.
     */
    @Override
    public void onDestroy() {
        if (timelineView != null) {
            timelineView.recycleBitmaps();
        }
        if (puzzleView != null) {
            puzzleView.release();
        }
        hasTextChange = false;
        releaseServices();
        super.onDestroy();

        if (handler != null) {

            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (timelineHandler != null) {
            timelineHandler.removeCallbacksAndMessages(null);
            timelineHandler = null;
        }
        if (downloadHandler != null) {

            downloadHandler.removeCallbacksAndMessages(null);
            downloadHandler = null;
        }
    }

    /**
     * The tick opens the quality dialog for GIF edits, ignoring a second click within 1 s, and
     * finishes with the edits kept for all other edits.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_next_tick) {
            if ((currentFontName != null && currentFontName.equals("gif_video_activity")) ||
                    (currentFontName != null && currentFontName.equals("gif_photo_activity"))) {
                if (!TimeUtil.getInstance().isFastDoubleClick(
                        item.getActionView(), 1000L))
                    showGifQualityDialog(true);
            } else {
                finishEditing(true);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Remembers whether playback was running so that onResume can restart it. Focus-driven tips
     * stop here.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isLocked = false;
        WindowHelper.clearCache(this);
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            isFirstLoad = true;
            mediaPlayer.pauseRender();
            mediaPlayer.stopVideoClips();
            pauseMediaClips();
        } else {
            isFirstLoad = false;
        }
    }

    /**
     * The tick is visible only while isPopupAnimating is true, so it hides once the popup has been
     * showing for 400 ms.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (isPopupAnimating) {
            menu.findItem(R.id.action_next_tick).setVisible(true);
        } else {
            menu.findItem(R.id.action_next_tick).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Playback paused by onPause resumes 800 ms later. The text lists are refreshed unless an
     * activity result already did so.
     */
    @Override
    public void onResume() {
        super.onResume();
        WindowHelper.resetState(this);
        VideoEditorApplication.getInstance().currentActivity = this;
        if (mediaPlayer != null) {
            mediaPlayer.setBackgroundPaused(true);
        }
        if (isFirstLoad) {
            isFirstLoad = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mediaPlayer.togglePlay();
                    resumeMediaClips();
                    playButton.setVisibility(View.GONE);
                }

            }, 800L);

        }

        if (!isFontUpdated) {
            refreshTextList();
        }
        isFontUpdated = false;
    }

    /**
     * With cropEnabled, the render thread's active surface is cleared when the screen stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        Logger.info("ConfigTextActivity", "ConfigTextActivity stopped");
        if (mediaPlayer != null) {
            mediaPlayer.setBackgroundPaused(false);
            if (true == FxConfig.cropEnabled && mediaPlayer.getRenderView() != null) {
                HLRenderThread.clearActiveSurface();
            }
        }
    }

    /**
     * On the first focus only, captures the base GL size, selects the text at the start time and
     * builds the preview. A posted task then seeks the video clip, timeline and label to
     * editorRenderTime and builds the text tokens.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        isLocked = hasFocus;
        if (autoPlay) {
            autoPlay = false;
            baseHeight = ConfigTextActivity.glViewHeight;
            baseWidth = ConfigTextActivity.glViewWidth;
            currentTextEntity = mediaDatabase
                    .findTextByTime(editorRenderTime);
            if (currentTextEntity != null
                    && currentTextEntity.effectMode == 1) {
                currentTextEntity.subtitleIsFadeShow = 1;
                hasTextChange = true;
            }
            rebuildPreview();
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MediaClip currentClip2 = mediaDatabase
                                .getClip(clipIndex);
                        if (currentClip2 != null && currentClip2.mediaType == VideoEditData.VIDEO_TYPE) {
                            float localStartTime = clipTimeHelper
                                    .getClipStartTime(clipIndex);
                            mediaPlayer.seekVideo(currentClip2.getTrimStartTime()
                                    + (int) ((editorRenderTime - localStartTime) * 1000.0F));
                        }
                        timelineView.seekTo((int) (editorRenderTime * 1000.0F), false);
                        timeText.setText(SystemUtility
                                .getTimeMinSecFormt((int) (editorRenderTime * 1000.0F)));

                        initTextEntities();
                    }

                });
            }
            initialized = true;
        }
    }

    /**
     * Unbinds the background export connection and clears FxRenderer.bkExporting.
     */
    public void unbindEditorService() {
        if (serviceConnection != null)
            unbindService(serviceConnection);
        FxRenderer.bkExporting = false;
    }

    /**
     * The tips dialog confirms deletion through TextViewClickListener for the given token. Cancel
     * does nothing.
     */
    public void showDeleteConfirm(FreeCellToken token) {
        TextViewClickListener listener = new TextViewClickListener(this, token);
        DialogUtils
                .showTipsDialog(
                        context,
                        getString(R.string.delete_subtitle_tips),
                        listener,
                        new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
    }

    /**
     * Applies a new title or style. It updates the project, redraws the effect bitmap and border,
     * and replaces the current token with a hidden new one. The new token's first matrix change
     * moves it to the text's position or path position, restores the rotation, resets the scale to
     * 1, stores the size and matrix, and unhides it.
     */
    public void updateTextTitle(String title) {
        if (currentTextEntity != null && mediaPlayer != null) {
            currentTextEntity.title = title;
            // The size is saved before the project update, so the new token keeps it.
            float textSize = currentTextEntity.size;
            mediaDatabase.updateText(currentTextEntity);
            if (currentTextEntity.effectMode == 1) {
                BitmapUtils.renderSubtitleBitmap(currentTextEntity, glViewWidth);
                subtitlePaths.add(currentTextEntity.subtitleTextPath);
                baseSubtitleScale = currentTextEntity.subtitleScale;
                // The +1 pads the rounding. For example, width 200 at scale 1.25 gives 251.
                currentTextEntity.text_width = Math.round(currentTextEntity.subtitleWidth *
                                baseSubtitleScale) + 1;
                currentTextEntity.text_height = Math.round(currentTextEntity.subtitleHeight *
                        currentTextEntity.subtitleScale) + 1;
                currentTextEntity.subtitleIsFadeShow = 1;
            }

            currentTextEntity.setBorder(new int[] {
                    0,
                    0,
                    currentTextEntity.text_width,
                    currentTextEntity.text_height });
            if (puzzleView != null && puzzleView.getTokenList() != null) {
                FreeCellToken token = puzzleView.getTokenList()
                        .getCurrentToken();
                float rotate_angle = 0.0F;
                // The old rotation is read only when the text was rotated and a token exists.
                if (currentTextEntity.rotate_rest != 0.0F && token != null) {
                    rotate_angle = puzzleView.getRotation(token);
                }
                if (token != null) {
                    puzzleView.getTokenList().removeToken(token);
                }

                final FreeCellToken added = puzzleView
                        .createToken(
                                currentTextEntity.title,
                                currentTextEntity.border,
                                0,
                                currentTextEntity.effectMode,
                                currentTextEntity.offset_x,
                                currentTextEntity.offset_y);

                puzzleView
                        .setDeleteListener(new FreePuzzleView.DeleteListener() {
                            @Override
                            public void onDelete(FreeCellToken token) {
                                showDeleteConfirm(token);
                            }
                        });
                puzzleView
                        .setMirrorListener(new FreePuzzleView.MirrorListener() {
                            @Override
                            public void onMirror(FreeCellToken token) {
                                Log.d("scl", "-----------1111111-------4233");

                                onMirrorClick();
                            }
                        });
                added.setOffset((int) (currentTextEntity.startTime * 1000.0F),
                        (int) (currentTextEntity.endTime * 1000.0F));
                puzzleView.setResetLayout(false);
                puzzleView.setBorder(currentTextEntity.border);
                added.setHidden(true);
                added.setTextSize(textSize);
                added.setTextColor(currentTextEntity.color);
                added.setFont(null, currentTextEntity.font_type);
                added.setTag(currentTextEntity.TextId);

                final float rotation = rotate_angle;
                added.setMatrixListener(new FreeCellToken.MatrixListener() {
                    @Override
                    public void onMatrixChanged(float values[], Matrix matrix) {
                        if (currentTextEntity == null)
                            return;
                        float rotate_angle = puzzleView
                                .getRotation(added);
                        currentTextEntity.rotate_init = rotate_angle;
                        float offset_x = currentTextEntity.offset_x;
                        float offset_y = currentTextEntity.offset_y;
                        // 播放处理相应的位置切换
                        float renderTime = mediaPlayer.getRenderTime();

                        if (currentTextEntity.moveDragList.size() > 0) {
                            FxMoveDragEntity fxMoveDragEntity = getMoveDragEntity(
                                    currentTextEntity, renderTime);
                            if (fxMoveDragEntity != null) {
                                offset_x = fxMoveDragEntity.posX;
                                offset_y = fxMoveDragEntity.posY;
                            }
                        }
                        puzzleView.moveTo(offset_x, offset_y);

                        puzzleView.scaleBy(1.0F, 1.0F,
                                rotation);

                        currentTextEntity.scale_sx = 1.0F;
                        currentTextEntity.scale_sy = 1.0F;
                        added.getMatrix().getValues(
                                currentTextEntity.matrix_value);

                        PointF tmp = added.getScaledSize();
                        Logger.info("FreeCell", "cellW:" + tmp.x + "| cellH:"
                                + tmp.y);
                        currentTextEntity.cellWidth = tmp.x;
                        currentTextEntity.cellHeight = tmp.y;
                        currentTextEntity.size = textSize;
                        added.setHidden(false);
                        Message obtainMessage = new Message();
                        obtainMessage.obj = currentTextEntity.effectMode;
                        obtainMessage.what = 13;
                        if (handler != null)
                            handler.sendMessage(obtainMessage);
                        copyTextEntity(currentTextEntity);
                    }
                });
            }

        }
    }

    /**
     * Touching the timeline pauses playback and the audio services, stops all overlay drawing and
     * hides the style and duration buttons.
     */
    @Override
    public void onTouchStart(TextTimelineView timeline) {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pauseRender();
            mediaPlayer.setTrackLayer(-1);

            playButton.setVisibility(View.VISIBLE);
            puzzleView.setVisibility(View.VISIBLE);

            if (voiceClipService != null) {
                voiceClipService.pausePlay();
            }

            if (audioClipService != null) {
                audioClipService.pausePlay();
            }

            if (fxSoundService != null) {
                fxSoundService.pausePlay();
            }
        }

        if (puzzleView != null) {
            hasTextChange = false;
            puzzleView.setIsDrawShowAll(false);
        }

        btnLeftAction.setVisibility(View.GONE);
        doneButton.setVisibility(View.GONE);
    }

    /**
     * Handles the play, add-text and preview-tap clicks by view id. Each returns early while the
     * player is missing.
     */
    private class PreviewAndAddClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_preview_conf_text:
                    if (mediaPlayer == null) {
                        return;
                    }
                    hasTextChange = false;
                    previewStatus = false;
                    if (!mediaPlayer.isPlaying()) {
                        // let a running fast scroll settle before starting the preview
                        if (timelineView.getFastScrollMovingState()) {
                            timelineView.setFastScrollMoving(false);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setEditMode(false);
                                }
                            }, 500);
                        } else {
                            setEditMode(false);
                        }
                    }
                    break;
                case R.id.ib_add_text_conf_text:
                    if (mediaPlayer == null) {
                        return;
                    }
                    addTextButton.setEnabled(false);
                    if (mediaPlayer.isPlaying()) {
                        addTextButton.setEnabled(true);
                    }
                    // The project must have room at the timeline position for another text.
                    if (!mediaDatabase.requestMultipleSpace(timelineView.getMsecForTimeline(), timelineView.getDurationMsec())) {
                        ToastUtil.showResText(R.string.timeline_not_space);
                        addTextButton.setEnabled(true);
                        return;
                    }

                    int time = (int) (mediaPlayer.getRenderTime() * 1000);
                    int textCount = timelineView.countEntitiesAt(time);
                    // At most 5 texts may overlap. With 4 already at the playhead the new one
                    // makes 5 and is allowed, and with 5 it is refused.
                    if (textCount >= 5) {
                        ToastUtil.showResText(R.string.text_count_limit_info);
                        addTextButton.setEnabled(true);
                        WindowHelper.reportEvent(context, "EDITOR_ADD_TEXT_SHOW_TOAST");
                        return;
                    } else {
                        textCount += 1;
                    }

                    if (textCount == 2) {
                        WindowHelper.reportEvent(context, "EDITOR_ADD_TEXT_SAMETIME_2");
                    } else if (textCount == 3) {
                        WindowHelper.reportEvent(context, "EDITOR_ADD_TEXT_SAMETIME_3");
                    } else if (textCount == 4) {
                        WindowHelper.reportEvent(context, "EDITOR_ADD_TEXT_SAMETIME_4");
                    } else if (textCount == 5) {
                        WindowHelper.reportEvent(context, "EDITOR_ADD_TEXT_SAMETIME_5");
                    }

                    mediaPlayer.pauseRender();
                    showTextInputDialog();

                    // The button is re-enabled right after the dialog opens, so the dialog itself
                    // guards against double adds.
                    addTextButton.setEnabled(true);

                    playButton.setVisibility(View.VISIBLE);
                    break;
                case R.id.fl_preview_container_conf_text:
                    if (mediaPlayer == null) {
                        return;
                    }
                    // A tap on the preview while playing enters edit mode and marks the text for
                    // drawing.
                    hasTextChange = true;
                    if (mediaPlayer.isPlaying()) {
                        setEditMode(true);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Handles the bold, shadow, italic and three align buttons, and drops rapid repeat clicks.
     * Style toggles rebuild the token through updateTextTitle. Align changes redraw effect bitmaps
     * and refresh, and do nothing if that align is already set.
     */
    private class AlignAndStyleClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (VideoEditorApplication.isQuickClick()) {
                return;
            }
            switch (v.getId()) {
                case R.id.iv_text_bold:
                    if (currentTextEntity != null) {
                        WindowHelper.reportEvent(context, "CLICK_CONFIGTEXT_FONT_SETTING_BOLD");
                        // Toggles take effect through updateTextTitle, which rebuilds the token,
                        // before the icon is updated.
                        currentTextEntity.isBold = !currentTextEntity.isBold;
                        updateTextTitle(currentTextEntity.title);

                        if (currentTextEntity.isBold) {
                            boldStyleButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_bold_press));
                        } else {
                            boldStyleButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_bold));
                        }
                    }
                    break;
                case R.id.iv_text_shadow:
                    if (currentTextEntity != null) {
                        WindowHelper.reportEvent(context, "CLICK_CONFIGTEXT_FONT_SETTING_SHADOW");
                        currentTextEntity.isShadow = !currentTextEntity.isShadow;
                        updateTextTitle(currentTextEntity.title);
                        if (currentTextEntity.isShadow) {
                            iconEffect.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_shadow_press));
                        } else {
                            iconEffect.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_shadow));
                        }
                    }
                    break;
                case R.id.iv_text_skew:
                    if (currentTextEntity != null) {
                        WindowHelper.reportEvent(context, "CLICK_CONFIGTEXT_FONT_SETTING_ITALIC");
                        currentTextEntity.isSkew = !currentTextEntity.isSkew;
                        updateTextTitle(currentTextEntity.title);
                        if (currentTextEntity.isSkew) {
                            italicStyleButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_italic_press));
                        } else {
                            italicStyleButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_italic));
                        }
                    }
                    break;
                case R.id.iv_text_align_left:
                    if (currentTextEntity != null) {
                        if (currentTextEntity.subtitleTextAlign == 1) {
                            return;
                        }
                        WindowHelper.reportEvent(context, "CLICK_CONFIGTEXT_FONT_SETTING_LEFT");
                        currentTextEntity.subtitleTextAlign = 1;
                        // Only effectMode 1 needs its subtitle bitmap redrawn at the current GL
                        // view width. Each redraw appends its path to subtitlePaths, so repeated
                        // changes add more entries, duplicates included.
                        if (currentTextEntity.effectMode == 1) {
                            BitmapUtils.renderSubtitleBitmap(currentTextEntity, glViewWidth);
                            subtitlePaths.add(currentTextEntity.subtitleTextPath);
                        }
                        Message msg = new Message();
                        msg.obj = currentTextEntity.effectMode;
                        msg.what = 13;
                        handler.sendMessage(msg);

                        updateAlignIcons(currentTextEntity.effectMode == 1 ? true : false, currentTextEntity.subtitleTextAlign);
                        copyTextEntity(currentTextEntity);
                    }
                    break;
                case R.id.iv_text_align_center:
                    if (currentTextEntity != null) {
                        if (currentTextEntity.subtitleTextAlign == 2) {
                            return;
                        }
                        WindowHelper.reportEvent(context, "CLICK_CONFIGTEXT_FONT_SETTING_MIDDLE");
                        currentTextEntity.subtitleTextAlign = 2;
                        if (currentTextEntity.effectMode == 1) {
                            BitmapUtils.renderSubtitleBitmap(currentTextEntity, glViewWidth);
                            subtitlePaths.add(currentTextEntity.subtitleTextPath);
                        }
                        Message msg = new Message();
                        msg.obj = currentTextEntity.effectMode;
                        msg.what = 13;
                        if (handler != null) {
                            handler.sendMessage(msg);
                        }

                        updateAlignIcons(currentTextEntity.effectMode == 1 ? true : false, currentTextEntity.subtitleTextAlign);
                        copyTextEntity(currentTextEntity);
                    }
                    break;
                case R.id.iv_text_align_right:
                    if (currentTextEntity != null) {
                        if (currentTextEntity.subtitleTextAlign == 3) {
                            return;
                        }
                        WindowHelper.reportEvent(context, "CLICK_CONFIGTEXT_FONT_SETTING_RGHT");
                        currentTextEntity.subtitleTextAlign = 3;
                        if (currentTextEntity.effectMode == 1) {
                            BitmapUtils.renderSubtitleBitmap(currentTextEntity, glViewWidth);
                            subtitlePaths.add(currentTextEntity.subtitleTextPath);
                        }
                        Message msg = new Message();
                        msg.obj = currentTextEntity.effectMode;
                        msg.what = 13;
                        if (handler != null) {
                            handler.sendMessage(msg);
                        }

                        updateAlignIcons(currentTextEntity.effectMode == 1 ? true : false, currentTextEntity.subtitleTextAlign);
                        copyTextEntity(currentTextEntity);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onEntitySelected(TextEntity entity) {
    }

    // shows the dialog for editing the title of the current text entity
    public void showEditTextDialog() {
        // Without a selection, the text under the render time is used. If there is none, no dialog
        // opens.
        if (currentTextEntity == null) {
            currentTextEntity = timelineView.getEntityAtTime(mediaPlayer.getRenderTime());
            if (currentTextEntity == null) {
                return;
            }
        }
        final Dialog dialog = DialogUtils.showInputDialogCancelOutside(context, null, null);
        final EditText editText = (EditText) dialog.findViewById(R.id.dialog_edit);

        // A null title becomes empty so that setSelection has a valid length.
        if (currentTextEntity.title == null) {
            currentTextEntity.title = "";
        }
        editText.setText(currentTextEntity.title);
        editText.setSelection(currentTextEntity.title.length());

        Button btnOK = dialog.findViewById(R.id.bt_dialog_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                if (mediaPlayer == null) {
                    return;
                }
                String text = editText.getText().toString();
                if (text == null || "".equals(text)) {
                    ToastUtil.showResTextWithGravity(R.string.editor_text_info2, -1, Toast.LENGTH_SHORT);
                    return;
                } else {
                    if (currentTextEntity == null) {
                        currentTextEntity = timelineView.getEntityAtTime(mediaPlayer.getRenderTime());
                        if (currentTextEntity == null) {
                            return;
                        }
                    }
                    // An unchanged text makes no rebuild.
                    if (text.equals(currentTextEntity.title)) {
                        return;
                    }
                    updateTextTitle(text);
                }
            }
        });

        Button btnCancel = dialog.findViewById(R.id.bt_dialog_cancel);
        btnCancel.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }

    /**
     * Handles messages on the main thread from the player, the clip manager and this activity: 0
     * at the end of playback, 3 for position updates, 8 to rebuild clips, 13 and 25 to push text
     * edits into clipTimeHelper, and 26 when a video is prepared. Every message is ignored until
     * mediaPlayer and clipTimeHelper exist.
     */
    private class PlaybackHandler extends Handler {
        @Override
        public void handleMessage(final Message msg) {
            if (mediaPlayer == null || clipTimeHelper == null) {
                return;
            }
            switch (msg.what) {
                case 0: {
                    // playback reached its end
                    if (previewStatus && currentTextEntity != null) {
                        previewStatus = false;
                        mediaPlayer.pause();
                        pauseMediaClips();
                        seekToTime(currentTextEntity.startTime);
                        final int startMsec = (int) (currentTextEntity.startTime * 1000);
                        timelineView.seekTo(startMsec, true);
                        timeText.setText(SystemUtility.getTimeMinSecFormt(startMsec));
                        if (handler != null) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (timelineView.getMsecForTimeline() != startMsec) {
                                        timelineView.seekTo(startMsec, false);
                                        updateTextControls(currentTextEntity);
                                    }
                                }
                            }, 250L);
                        }
                    } else {
                        // Playback ended during a move-drag. The recording is closed with the text
                        // ending 0.01 s before the project end, and a toast explains this.
                        if (isMoveDragging) {
                            Logger.info("isMoveDrag", isMoveDragging + "  \u662fisMoveDrag");
                            isMoveDragging = false;
                            puzzleView.setVisibility(View.GONE);
                            if (currentTextEntity.moveDragList.size() > 0) {
                                if (currentMoveDrag != null
                                        && !currentTextEntity.moveDragList.contains(currentMoveDrag)) {
                                    currentTextEntity.moveDragList.add(currentMoveDrag);
                                }
                            } else {
                                currentTextEntity.moveDragList.addAll(moveDragList);
                            }
                            currentTextEntity.endTime = clipTimeHelper.getRenderData().getTotalDuration() - 0.01f;
                            currentTextEntity.gVideoEndTime = (int) (currentTextEntity.endTime * 1000);
                            puzzleView.finishDrag();
                            FreeCellToken token = puzzleView.getTokenList().getCurrentToken();
                            if (token != null) {
                                token.setOffset(currentTextEntity.gVideoStartTime, currentTextEntity.gVideoEndTime);
                            }
                            ToastUtil.showResText(com.dravelor.recorder.editor.R.string.move_drag_video_play_stop);
                            moveDragList = null;
                            currentMoveDrag = null;
                        }
                        // At the end of playback the audio services rewind to 0, the player
                        // resets, and the text at 0 is selected.
                        if (audioClipService != null) {
                            audioClipService.seekTo(0, false);
                        }
                        if (voiceClipService != null) {
                            voiceClipService.seekTo(0, false);
                        }
                        if (fxSoundService != null) {
                            fxSoundService.seekTo(0, false);
                        }
                        previewStatus = false;
                        mediaPlayer.resetPlayState();

                        puzzleView.setVisibility(View.VISIBLE);
                        currentTextEntity = timelineView.getEntityAtPosition(0);
                        if (currentTextEntity != null) {
                            puzzleView.getTokenList().selectToken(0, currentTextEntity.TextId);
                            syncFreeCellMatrix(true);
                            hasTextChange = true;
                            puzzleView.setIsDrawShow(true);
                        } else {
                            puzzleView.setIsDrawShowAll(false);
                        }
                        timelineView.dragSelect = false;
                        timelineView.setCurTextEntity(currentTextEntity);
                        updateTextControls(currentTextEntity);
                    }
                    break;
                }
                case 3: {
                    // render position update
                    Bundle data = msg.getData();
                    final float render_time = data.getFloat("cur_time");
                    final float total_time = data.getFloat("total_time");
                    int render_index = 0;
                    int render_timeInt = (int) (render_time * 1000);
                    int total_timeInt = (int) (total_time * 1000);
                    // The total is shown only when the render ms is exactly one less than the
                    // total ms, for example 11999 of 12000 shows 12000. Otherwise the render ms is
                    // shown.
                    if (render_timeInt != total_timeInt - 1) {
                        total_timeInt = render_timeInt;
                    }
                    int msecForTimeline = timelineView.getMsecForTimeline();

                    // Audio services follow the timeline position plus firstClipDuration.
                    if (audioClipService != null) {//背景音乐
                        audioClipService.seekTo(firstClipDuration + msecForTimeline);
                        audioClipService.syncClips(clipTimeHelper, firstClipDuration + total_timeInt);
                    }
                    if (voiceClipService != null) {//录音
                        voiceClipService.seekTo(firstClipDuration + msecForTimeline);
                    }
                    if (fxSoundService != null) {
                        fxSoundService.seekTo(msecForTimeline + firstClipDuration);
                    }
                    timeText.setText("" + SystemUtility.getTimeMinSecFormt(total_timeInt));
                    Logger.info("ConfigTextActivity", "================>"
                            + render_time + "--->" + total_timeInt);
                    // Render time 0 pauses the audio when not playing, resets the timeline and
                    // label, and seeks the decoder.
                    if (render_time == 0) {
                        if (!mediaPlayer.isPlaying()) {
                            if (voiceClipService != null) {//录音,播放完暂停
                                voiceClipService.pausePlay();
                            }
                            if (audioClipService != null) {//背景音乐,播放完暂停
                                audioClipService.pausePlay();
                            }
                            if (fxSoundService != null) {//特效音乐,播放完暂停
                                fxSoundService.pausePlay();
                            }
                        }
                        timelineView.seekTo(0, false);
                        timeText.setText(SystemUtility.getTimeMinSecFormt(0));

                        if (mediaPlayer.isPlaying()) {
                            playButton.setVisibility(View.GONE);
                        } else {
                            playButton.setVisibility(View.VISIBLE);
                        }
                        onVideoPrepared(render_time);

                    } else {
                        if (mediaPlayer.isPlaying()) {
                            Logger.info("mediaPlayer.isPlaying()", "mediaPlayer.isPlaying()    is");
                            // An effect preview stops 100 ms before the text's end, returns to its
                            // start and shows the overlay. For example, an end of 6000 stops at
                            // 5.9 s.
                            if (previewStatus && currentTextEntity != null && render_time * 1000 >= currentTextEntity.gVideoEndTime - 100) {
                                Logger.info("mediaPlayer.isPlaying()", "mediaPlayer.isPlaying()   no");
                                previewStatus = false;
                                mediaPlayer.pause();
                                pauseMediaClips();
                                hasTextChange = true;
                                currentTextEntity.subtitleIsFadeShow = 1;
                                seekToTime(currentTextEntity.startTime);
                                timelineView.seekTo((int) (currentTextEntity.startTime * 1000), false);
                                System.out.println(currentTextEntity.startTime + " ================>SubtitleByStyle");
                                System.out.println(mediaPlayer.getRenderTime() + " ================>SubtitleByStyle");
                                puzzleView.setVisibility(View.VISIBLE);
                                puzzleView.setIsDrawShow(true);
                                timeText.setText("" + SystemUtility.getTimeMinSecFormt((int) (currentTextEntity.startTime * 1000)));
                                updateTextControls(currentTextEntity);
                            } else {
                                Logger.info("mediaPlayer.isPlaying()", "mediaPlayer.isPlaying()  isyes ");
                                // While recording, the text's end follows the playhead once it
                                // comes within 250 ms of it.
                                if (isMoveDragging) {
                                    if (currentTextEntity != null
                                            && ((render_time + 0.250f) * 1000) > currentTextEntity.gVideoEndTime) {
                                        currentTextEntity.gVideoEndTime = render_timeInt;
                                    }
                                }
                                timelineView.seekTo(total_timeInt, false);
                                Logger.info("render_time11", total_timeInt + "  render_time");
                                timeText.setText("" + SystemUtility.getTimeMinSecFormt(total_timeInt));
                            }
                        }
                    }
                    // Outside previews, moving from a video clip to an image releases the video
                    // buffers, and moving from image to image resets the video path.
                    if (!previewStatus) {
                        render_index = Integer.valueOf(clipTimeHelper.getClipIndexByTime(render_time));
                        if (selectedIndex != render_index) {
                            ArrayList<MediaClipEntity> list = clipTimeHelper.getRenderData().getClipList();
                            if (list != null) {
                                if (selectedIndex >= 0 && list.size() - 1 >= selectedIndex) {
                                    if (render_index >= 0 && list.size() - 1 >= render_index) {
                                        MediaClipEntity mediaClip = list.get(selectedIndex);
                                        MediaClipEntity currentClip = list.get(render_index);
                                        if (mediaClip.type == MediaType2.Video && currentClip.type == MediaType2.Image) {
                                            mediaPlayer.releaseVideoBuffers();
                                            mediaPlayer.resetVideoFilePath();
                                        } else if (mediaClip.type == MediaType2.Image && currentClip.type == MediaType2.Image) {
                                            mediaPlayer.resetVideoFilePath();
                                        }
                                    }
                                }
                                selectedIndex = render_index;
                            }
                        }
                    }
                    break;
                }
                case 8: {
                    // Rebuilds the clip data from the project once the first focus build is
                    // complete.
                    if (initialized) {
                        clipTimeHelper.setMediaDatabase(mediaDatabase);
                        clipTimeHelper.rebuild(true, 0);
                        mediaPlayer.setTrackLayer(1);
                    }
                    break;
                }
                case 13: {
                    if (colorThread != null) {
                        colorThread = null;
                    }
                    // Effect texts (mode 1) replace the whole project in clipTimeHelper and may
                    // start the preview. Plain texts only update the clips.
                    if (!isPlaying && clipTimeHelper != null) {
                        int mode = (Integer) msg.obj;
                        isPlaying = true;
                        if (mode == 1) {
                            clipTimeHelper.setMediaDatabase(mediaDatabase);
                            if (previewStatus) {
                                mediaPlayer.play();
                                resumeMediaClips();
                                puzzleView.setVisibility(View.GONE);
                                puzzleView.setIsDrawShow(false);
                            }
                        } else {
                            clipTimeHelper.updateClips(mediaDatabase);
                        }
                        isPlaying = false;
                    }
                    break;
                }
                case 25:
                    // Same sync as message 13, but it runs even while isPlaying is set and never
                    // starts a preview.
                    if (clipTimeHelper != null) {
                        isPlaying = true;
                        int mode = (Integer) msg.obj;
                        if (mode == 1) {
                            clipTimeHelper.setMediaDatabase(mediaDatabase);
                        } else {
                            clipTimeHelper.updateClips(mediaDatabase);
                        }
                        isPlaying = false;
                    }
                    break;
                case 26: {
                    msg.getData().getBoolean("state");
                    // Treated like a prepared video at the current render time.
                    onVideoPrepared(mediaPlayer.getRenderTime());
                    break;
                }
            }
        }
    }
}
