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
import com.obsavel.videoeditor.tool.RepeatingToast;
import com.obsavel.videoeditor.tool.TextTimelineView;
import com.obsavel.videoeditor.view.RobotoBoldButton;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import app.util.DialogUtils;
import util.FileUtil;
import app.util.NetworkUtil;
import config.AppPaths;
import app.download.DownloadListener2;
import storage.StorageHelper;
import editor.render.MyView;
import settings.EditorSettings;
import settings.EditorState;
import text.SubtitleRenderer;
import org.dradelor.videoeditor.database.FxMoveDragEntity;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.TextEntity;

import app.editor.adapter.FontAdapter;
import app.editor.adapter.HorizontalMaterialAdapter;

/**
 * 文本配置界面
 */
public class ConfigTextActivity extends BaseActivity implements TextTimelineView.TimelineListener, DownloadListener2 {
    /**
     * These static fields are shared by every instance. previewWidth is also read by the color
     * worker thread.
     */
    private static int screenWidth;
    private static int screenHeight;
    public static boolean hasTextChange;
    public static boolean isEditingNew;
    public static int previewWidth;
    public static int previewHeight;
    private Button playButton;
    private RecyclerView fontRecyclerView;
    private TextView timeText;
    private FontAdapter fontAdapter;
    private TextView currentTimeView;
    private TextTimelineView timelineView;
    private String currentFontName;
    private ImageButton addTextButton;
    private int gifQuality;
    private ImageButton actionButton;
    private int currentTimeMs;
    private ArrayList<TextEntity> textEntities;
    private boolean isFirstText;
    private RelativeLayout rootLayout;
    private FrameLayout previewContainer;
    private float lastTouchX;
    private MyView mediaPlayer;
    private float lastTouchY;
    private EditorState editorState;
    private boolean hasShownTextPreview;
    Handler handler;
    private boolean isMoving;
    private ConfigTextActivity context;
    private FreeCellToken currentToken;
    FreePuzzleView puzzleView;
    private Button btnLeftAction;
    private Button doneButton;
    private boolean initialized2;
    private RobotoBoldButton boldButton;
    RecyclerView effectRecyclerView;
    HorizontalMaterialAdapter effectAdapter;
    private ColorPickerSeekBar colorSeekBar;
    private ColorPickerOvalView colorPreviewOval;
    private float textSize;
    private Thread colorThread;
    private DisplayMetrics displayMetrics;
    TextEntity currentTextEntity;
    private ImageView iconEffect;
    private ImageView iconColor;
    private ImageView boldButton2;
    private ImageView alignLeftButton;
    private ImageView alignCenterButton;
    private PopupWindow popupWindow;
    private ImageView alignRightButton;
    List<String> fontNames;
    private SeekBar alphaSeekBar;
    List<String> fontList;
    private ImageView coverImageView;
    private TextView alphaText;
    Messenger serviceMessenger;
    private MediaClip currentClip;
    private MediaClip lastClip;
    private Handler timelineHandler;
    private boolean fontScanTimedOut;
    private boolean fontScanDone;
    List<View> pageViews;
    RadioGroup radioGroup;
    ViewPager viewPager;
    private Toolbar toolbar;
    private MediaDatabase mediaDatabase;
    private FrameLayout glContainer;
    private List<String> fontNames2;
    /**
     * -1 means no text is selected.
     */
    int selectedIndex = -1;
    float duration = 0.0F;
    List<String> subtitlePaths = new ArrayList<>();
    int fontPosition = 0;
    boolean isFirstLoad = false;
    ArrayList<String> colorNames = new ArrayList<>();
    int baseHeight = 0;
    int baseWidth = 0;
    boolean autoPlay = true;
    private AudioClipService audioClipService = null;
    private VoiceClipService voiceClipService = null;
    private FxSoundService fxSoundService = null;
    private boolean isPlaying = false;
    private int selectedColor = -1;
    private String fontType = "9";
    float currentTime = 0.0F;
    float curTime = 0.0F;
    private String currentFontPath = null;
    private int backgroundColorIndex = -1;
    private float defaultTextSize = 50.0F;
    private float textShadow = 50.0F;
    private String[] fontNameArray = {"AA_NORMAL", "CYILLIC_FONT_LOBSTER", "IMPACT", "POINTY", "HELVETICA_NEUE_LT_PRO_BD",
            "UN_FINISHED", "FUTURA_MD_BT", "DIDOT", "BIRTH_OF_A_HERO", "HELVETICA_INSERAT_LT"};
    private float editorRenderTime = 0.0F;
    private int clipIndex = 0;
    private boolean firstRender = true;
    private boolean isLocked = false;
    private int dragCount = 0;
    Boolean fontApplied = Boolean.FALSE;
    private int firstClipDuration = 0;
    boolean hasTextList = false;
    private boolean isFontUpdated = false;
    private boolean isColorChanged = false;
    private boolean isSizeChanged = false;
    private boolean isPopupAnimating = true;
    private boolean previewStatus = false;
    private String exportName = "";
    private int lastSelectedIndex = 0;
    private String editorType = "";
    private boolean isDragOutTimeline = false;
    private FxMoveDragEntity currentMoveDrag = null;
    private List<FxMoveDragEntity> moveDragList = null;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Cleared on disconnect, so users of serviceMessenger must check it for null.
            ConfigTextActivity.this.serviceMessenger = new Messenger(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ConfigTextActivity.this.serviceMessenger = null;
        }
    };
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            ConfigTextActivity.this.audioClipService = ((AudioClipService.AudioBinder) binder).getService();
            if (ConfigTextActivity.this.audioClipService != null) {
                // The same f_music value is passed as both range arguments. mediaDatabase must
                // already be loaded when the service binds.
                ConfigTextActivity.this.audioClipService.setRange(ConfigTextActivity.this.mediaDatabase.f_music,
                        ConfigTextActivity.this.mediaDatabase.f_music);
                ConfigTextActivity.this.audioClipService.setSoundList(ConfigTextActivity.this.mediaDatabase.getSoundList());
                ConfigTextActivity.this.audioClipService.start();
                ConfigTextActivity.this.audioClipService.attachPlayer(ConfigTextActivity.this.mediaPlayer);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ConfigTextActivity.this.audioClipService = null;
        }
    };
    private ServiceConnection voiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            ConfigTextActivity.this.voiceClipService = ((VoiceClipService.LocalBinder) binder).getService();
            if (ConfigTextActivity.this.voiceClipService != null) {
                ConfigTextActivity.this.voiceClipService.setRange(ConfigTextActivity.this.mediaDatabase.f_music,
                        ConfigTextActivity.this.mediaDatabase.f_music);
                ConfigTextActivity.this.voiceClipService.setVoiceList(ConfigTextActivity.this.mediaDatabase.getVoiceList());
                // The offset is in milliseconds: render time in seconds times 1000, plus
                // firstClipDuration. Example: 2.5 s and 1000 give 3500. mediaPlayer must be
                // non-null here, because it is used without a check.
                ConfigTextActivity.this.voiceClipService.setOffset(
                        (int) (ConfigTextActivity.this.mediaPlayer.getRenderTime() * 1000.0F) + ConfigTextActivity.this.firstClipDuration,
                        ConfigTextActivity.this.mediaPlayer.getDuration());
                ConfigTextActivity.this.voiceClipService.start();
                ConfigTextActivity.this.voiceClipService.attachPlayer(ConfigTextActivity.this.mediaPlayer);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ConfigTextActivity.this.voiceClipService = null;
        }
    };
    private ServiceConnection fxConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            ConfigTextActivity.this.fxSoundService = ((FxSoundService.FxBinder) binder).getService();
            if (ConfigTextActivity.this.fxSoundService != null) {
                ConfigTextActivity.this.fxSoundService.setEntityList(ConfigTextActivity.this.mediaDatabase.getFxSoundEntityList());
                // The position is only set when the player exists. Example: a render time of 1.2 s
                // gives 1200.
                if (ConfigTextActivity.this.mediaPlayer != null) {
                    ConfigTextActivity.this.fxSoundService.setPosition((int) (ConfigTextActivity.this.mediaPlayer.getRenderTime() * 1000.0F));
                }
                ConfigTextActivity.this.fxSoundService.start();
                ConfigTextActivity.this.fxSoundService.attachPlayer(ConfigTextActivity.this.mediaPlayer);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ConfigTextActivity.this.fxSoundService = null;
        }
    };
    private boolean initialized = false;
    float initialStartTime = 0.0F;
    float initialEndTime = 0.0F;
    boolean initialBold = false;
    boolean initialShadow = false;
    boolean initialSkew = false;
    int initialAlpha = 255;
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
                    if (what == 5) {
                        int materialId = message.getData().getInt("materialID");
                        int progress = message.getData().getInt("process");
                        // A progress of 0 changes nothing, so the bar and the percent text first
                        // appear at 1%. The views are found by tag, so they must carry the tags
                        // "pb", "iv_down" and "tv_process" followed by the material ID. Only views
                        // that are currently in the list are updated.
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
                        // The selection is restored before the list is rebuilt, so the chosen
                        // effect stays marked after a download finishes.
                        if (ConfigTextActivity.this.currentTextEntity != null) {
                            ConfigTextActivity.this.effectAdapter.setSelectedId(ConfigTextActivity.this.currentTextEntity.subtitleU3dId);
                        }
                        ConfigTextActivity.this.effectAdapter.setList(ConfigTextActivity.this.getTextEffectList());
                    }
                }
            } else {
                // A failure message with no item returns before the adapter is refreshed.
                SiteInfoBean item = (SiteInfoBean) message.getData().getSerializable("item");
                if (item == null) {
                    return;
                }
                if (ConfigTextActivity.this.effectAdapter != null) {
                    ConfigTextActivity.this.effectAdapter.notifyDataSetChanged();
                }
                // Compares free space with the bytes still to fetch. Example: for a 10,000,000
                // file with 4,000,000 already loaded, at least 6,000,000 must be free. When space
                // is short, the network check below is skipped.
                if (StorageHelper.getAvailableSize() < item.fileSize - item.downloadLength) {
                    RepeatingToast.show(com.dravelor.recorder.editor.R.string.download_sd_full_fail, -1, 0);
                    return;
                }
                if (!NetworkUtil.isNetworkAvailable(ConfigTextActivity.this.context)) {
                    RepeatingToast.show(com.dravelor.recorder.editor.R.string.network_bad, -1, 0);
                }
            }
        }
    };

    // 取出给定时间所在的移动轨迹片段
    private FxMoveDragEntity getMoveDragEntity(TextEntity entity, float time) {
        // Finds the move segment that covers the given time. A time at or before the first
        // segment's start returns the first segment, and a time at or after the last segment's end
        // returns the last one. A null entity or an empty list returns null. moveDragList itself
        // must not be null, because size() is called on it directly.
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
                    // Reduced to the index of the last element. For a list of 3 it becomes 2.
                    size--;
                    FxMoveDragEntity last = dragList.get(size);
                    if (last != null && time >= last.endTime) {
                        return last;
                    }
                    // Each segment is treated as running from the previous segment's end up to its
                    // own end, excluding that end. Its own startTime is ignored, so a gap between
                    // segments belongs to the segment after it. Example: with segments ending at 2
                    // and at 5, time 3 fails 3 < 2, moves the start to 2, then matches the second
                    // segment. A null element stops the search and returns null.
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
        // Deletes the generated subtitle images in the background while the dialog is shown, and
        // the export does not wait for it. When keepUsed is true, a path still used by a text
        // whose effectMode is 1 is kept. Any exception ends the loop, so later paths stay on disk.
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
                                // subtitleTextPath must be non-null for texts with effectMode 1.
                                // The stored paths are relative to the subtitle text directory.
                                if (entity.effectMode == 1 && entity.subtitleTextPath.equals(path)) {
                                    shouldDelete = false;
                                }
                            }
                        }
                        if (shouldDelete) {
                            FileUtil.deleteFile(AppPaths.getSubtitleTextDir() + path);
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
                // Any checked item, including one not matched below, stops and releases the player
                // and empties rootLayout before the export.
                if (ConfigTextActivity.this.mediaPlayer != null) {
                    ConfigTextActivity.this.mediaPlayer.stop();
                    ConfigTextActivity.this.mediaPlayer.release();
                    ConfigTextActivity.this.rootLayout.removeAllViews();
                }
                switch (checkedId) {
                    case com.dravelor.recorder.editor.R.id.rb_0:
                        {
                            // The three choices differ only in gifQuality (1, 2 or 3). The
                            // exportGif arguments are the same for all of them.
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
        String[] qualities = context.getResources().getStringArray(com.dravelor.recorder.editor.R.array.gif_quality);
        DialogUtils.showSingleChoiceDialog(this, getResources().getString(com.dravelor.recorder.editor.R.string.select_gif_resolution),
                qualities, -1, qualityListener);
    }

    private void initColorPanel(View view) {
        LinearLayout layout = (LinearLayout) view.findViewById(com.dravelor.recorder.editor.R.id.layout_config_text_color);
        colorSeekBar = (ColorPickerSeekBar) view.findViewById(com.dravelor.recorder.editor.R.id.cpsb_color_picker_seekbar);
        colorPreviewOval = (ColorPickerOvalView) view.findViewById(com.dravelor.recorder.editor.R.id.color_panel);
        colorSeekBar.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.OnColorSeekBarChangeListener() {
            @Override
            public void onColorChanged(SeekBar bar, int color, boolean fromUser) {
                // Color changes only count while the popup is showing. Changes at other times,
                // such as the restored progress, leave the text alone.
                if (ConfigTextActivity.this.popupWindow != null && ConfigTextActivity.this.popupWindow.isShowing()) {
                    ConfigTextActivity.this.selectedColor = color;
                    ConfigTextActivity.this.colorPreviewOval.setColor(color);
                    if (ConfigTextActivity.this.colorThread != null) {
                        ConfigTextActivity.this.colorThread = null;
                    }
                    ConfigTextActivity.this.colorThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Each change runs on a new thread, so prepare() is called exactly
                            // once per thread, as Looper requires.
                            Looper.prepare();
                            // The progress is saved even when no text is selected.
                            EditorSettings.setTextColorProgress(ConfigTextActivity.this.context, ConfigTextActivity.this.colorSeekBar.getProgress());
                            if (ConfigTextActivity.this.currentTextEntity != null) {
                                // An unchanged color returns before the re-render and the handler
                                // message.
                                if (ConfigTextActivity.this.currentTextEntity.color == ConfigTextActivity.this.selectedColor) {
                                    return;
                                }
                                ConfigTextActivity.this.currentTextEntity.color = ConfigTextActivity.this.selectedColor;
                                if (ConfigTextActivity.this.puzzleView.getTokenList() != null
                                        && ConfigTextActivity.this.puzzleView.getTokenList().getCurrentToken() != null) {
                                    ConfigTextActivity.this.puzzleView.getTokenList().getCurrentToken().setTextColor(ConfigTextActivity.this.currentTextEntity.color);
                                    // postInvalidate is used because this runs off the UI thread.
                                    ConfigTextActivity.this.puzzleView.postInvalidate();
                                }
                                // Texts with effectMode 1 are drawn as an image at previewWidth.
                                // The new path is recorded so that showGifQualityDialog can delete
                                // it later. The same path may be added more than once.
                                if (ConfigTextActivity.this.currentTextEntity.effectMode == 1) {
                                    SubtitleRenderer.renderTextImage(ConfigTextActivity.this.currentTextEntity, ConfigTextActivity.previewWidth);
                                    ConfigTextActivity activity = ConfigTextActivity.this;
                                    activity.subtitlePaths.add(activity.currentTextEntity.subtitleTextPath);
                                }
                                // what 13, with the effectMode in obj, hands the follow-up work
                                // from this worker to the handler's thread.
                                Message message = new Message();
                                message.obj = ConfigTextActivity.this.currentTextEntity.effectMode;
                                message.what = 13;
                                if (ConfigTextActivity.this.handler != null) {
                                    ConfigTextActivity.this.handler.sendMessage(message);
                                }
                            }
                        }
                    });
                    ConfigTextActivity.this.colorThread.start();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {}

            @Override
            public void onStopTrackingTouch(SeekBar bar) {}
        });
        int progress = EditorSettings.getTextColorProgress(context);
        colorSeekBar.setProgress(progress);
        TextEntity entity = currentTextEntity;
        if (entity != null) {
            colorPreviewOval.setColor(entity.color);
        }
    }

    private void initFontPanel(View view) {
        LinearLayout layout = (LinearLayout) view.findViewById(com.dravelor.recorder.editor.R.id.layout_config_text_my_font);
        fontRecyclerView = (RecyclerView) view.findViewById(com.dravelor.recorder.editor.R.id.rv_effect_text_font);
        // Four columns, with each item a fifth of the screen width. Example: 1080 px wide gives
        // 216 px per item, using integer division.
        fontRecyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        DisplayMetrics metrics = displayMetrics = getResources().getDisplayMetrics();
        FontAdapter adapter = fontAdapter = new FontAdapter(context, metrics.widthPixels / 5, popupWindow);
        fontRecyclerView.setAdapter(adapter);
    }

    private void initEffectPanel(View view) {
        LinearLayout layout = (LinearLayout) view.findViewById(com.dravelor.recorder.editor.R.id.layout_config_text_effect);
        effectRecyclerView = (RecyclerView) view.findViewById(com.dravelor.recorder.editor.R.id.rv_effect);
        effectRecyclerView.setLayoutManager(new GridLayoutManager(context, 5));
        // The effect list is read once here. After a download completes, it is rebuilt in
        // downloadHandler.
        HorizontalMaterialAdapter adapter = effectAdapter = new HorizontalMaterialAdapter(context, getTextEffectList(), true, 6);
        effectRecyclerView.setAdapter(adapter);
    }

    @SuppressLint("HandlerLeak")
    private void initTimelineHandler() {
        timelineHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // Only what 10 is handled. It redraws the timeline, and other codes are ignored.
                if (message.what == 10) {
                    ConfigTextActivity.this.timelineView.invalidate();
                }
            }
        };
    }
}
