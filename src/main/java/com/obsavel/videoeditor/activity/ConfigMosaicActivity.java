/*
 * Lets the user place, move, resize or remove a single mosaic region over a video project and
 * sends the edited project back to the calling editor screen. The project arrives as a serialized
 * MediaDatabase. On first window focus a MyView player and a ClipManager are built, the timeline
 * is loaded, and any stored mosaic is rebuilt as a FreeCellToken from the saved matrix. Touch
 * callbacks from FreePuzzleView keep the token's matrix in matrixValues and its size and corner in
 * static SizeConstants fields. saveAndExit copies those into the database and returns it with
 * setResult. Playback, the timeline and the sound service are kept in step through uiHandler
 * messages and delayed runnables.
 */
package com.obsavel.videoeditor.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import vip.AdSwitchUtil;
import app.prefs2.ClipManager;
import entity.FxFilterEntity;
import app.audiomix.FxManager;
import vip.ActivityUtils;
import billing.ProMaterialStore;
import editor.render.MyView;
import app.util.DialogUtils;
import app.util.ObjectCopier;
import app.permission.VipGate;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.entity.MediaClipEntity;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.tool.FreeCellToken;
import com.obsavel.videoeditor.tool.FreePuzzleView;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.MosaicTimelineView;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.SizeConstants;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.MediaType2;

import java.util.ArrayList;

import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.VideoEditData;

/**
 * 马赛克编辑界面
 */
public class ConfigMosaicActivity extends BaseActivity implements MosaicTimelineView.OnTimelineListener {
    /**
     * Static, so these values are shared by every instance in the process. glWidth and glHeight
     * hold the preview size that was read from the launching intent.
     */
    public static int screenWidth = 0;
    public static int glWidth = 0;
    public static int glHeight = 0;
    public static int playCursor = 0;
    /**
     * Set in initPlayer from the measured render view, or from glWidth/glHeight while it is
     * unmeasured. Because they are static, they become the fallback size when a later launch omits
     * the size extras.
     */
    private static int defaultGlWidth = 0;
    private static int defaultGlHeight = 0;
    //ui相关控件
    private Context context;
    /**
     * Clip index seen by the previous time update in MosaicHandler. Starting at -1 means the first
     * update only records the index and releases nothing.
     */
    int lastClipIndex = -1;
    private Toolbar toolbar;
    private FrameLayout previewContainer;
    private Button previewButton;
    private TextView lengthText;
    private TextView seekText;
    private MosaicTimelineView timelineView;
    private ImageButton addMusicButton;
    private ImageButton delMusicButton;
    private FreePuzzleView freePuzzleView;
    //数据相关
    private MediaDatabase mediaDatabase;
    private ClipManager clipManager;
    private int totalTime;
    //音乐服务
    private FxSoundService soundService = null;
    /**
     * Created in initPlayer on first window focus. Until then it is null, and most handlers test
     * for that before touching it.
     */
    private MyView player;
    private FxFilterEntity currentFxEntity;
    //控制
    private RelativeLayout glContainer;
    private FrameLayout commonPreviewContainer;
    private Handler uiHandler;
    private Handler messageHandler;
    /**
     * Latest token centre or size reported by the puzzle callbacks. addMosaic uses it to re-centre
     * the puzzle view once after the puzzle has been initialized.
     */
    private float touchX;
    private float touchY;
    /**
     * Both start at zero and are only written by addMosaic. With both at zero, a new mosaic is
     * placed at the centre of the GL surface.
     */
    private float posX = 0;
    private float posY = 0;
    /**
     * Playback position in seconds, passed in by the editor. It is used for the first seek and for
     * restoring the timeline cursor.
     */
    private float renderTime = 0;
    //当前片段的下标
    private int clipIndex = 0;
    /**
     * Tag that identifies the mosaic token. The same value is passed to every selectToken and
     * findTokenAt call, so these must stay in step.
     */
    private int filterId = 49;
    private FreeCellToken pressedToken;
    /**
     * Becomes true on any matrix or cell change. It decides whether Back asks for confirmation and
     * whether saveAndExit writes new geometry into the database.
     */
    private Boolean mosaicModified = false;
    /**
     * Filled with a deep copy of the project's clips by a background thread started in onCreate,
     * so it may still be empty just after creation.
     */
    private ArrayList<MediaClip> clipList = new ArrayList<>();
    /**
     * Row-major 3x3 matrix of the current token, filled by Matrix.getValues. On save it is written
     * to matrix_value_mosaic and later restored by restoreMosaicView.
     */
    private float[] matrixValues = new float[9];
    /**
     * Snapshot of hasMosaic taken on entry. A discarded exit restores both the database flag and
     * MyView.useFilterEffect to this value.
     */
    private boolean hadMosaicAtStart;

    /**
     * 删除马赛克
     */
    private void deleteMosaic() {
            WindowHelper.reportEvent(context, "MOSAICS_DELETE_CLICK");//点击了删除马赛克

            // Clearing the flag and the static render switch stops the mosaic from being drawn.
            // The timeline entity is cleared and the current token removed, which leaves the
            // screen in the no-mosaic state that updateMusicButtons reads.
            mediaDatabase.hasMosaic = false;
            MyView.useFilterEffect = false;
            FxFilterEntity fx = new FxFilterEntity();
            fx.index = 0;
            fx.filterId = FxManager.mapFxTypeToId(0);
            fx.startTime = (float) 0;
            fx.endTime = (float) 10000000000.0;
            timelineView.setCurFxU3DEntity(null);
            FreeCellToken freeCellToken = freePuzzleView.getTokenList().getCurrentToken();
            if (null != freeCellToken) {
                freePuzzleView.getTokenList().removeToken(freeCellToken);
                freePuzzleView.setIsDrawShowAll(false);
            }
    }

    /**
     * 退出并保存编辑结果
     *
     * @param issave 是否需要保存编辑的内容
     *               true 为需要保存，false 为不需要保存。
     */
    @SuppressWarnings("deprecation")
    private void saveAndExit(boolean issave) {
        // Discarding only rolls back the two on/off flags. Token geometry is written only on the
        // save branch, so the database's stored matrix and sizes stay as they were.
        if (issave == false) {
            mediaDatabase.hasMosaic = hadMosaicAtStart;
            MyView.useFilterEffect = hadMosaicAtStart;
        } else {
            if (mediaDatabase.hasMosaic) {
                // When this gate applies, a stored "mosaic" preference of 1 lets one save through
                // and is reset to 0. Any other value shows the purchase screen and returns without
                // finishing, unless AdSwitchUtil reports VIP, so the user stays on this screen.
                if (VipGate.hasFeature("", 32) && !ActivityUtils.isVip(context)) {
                    int vip = AppPrefs.getPreferenceIntOrDefault(context, "mosaic", 0);
                    if (vip != 1) {
                        if (!AdSwitchUtil.isVip(context)) {
                            ProMaterialStore.showPurchase(context, "mosaic");
                            return;
                        }
                    } else {
                        AppPrefs.savePreferenceInt(context, "mosaic", 0);
                    }
                }
                // Geometry is copied only after an edit. The static SizeConstants fields hold the
                // token's current size and its top-left point, which the puzzle callbacks update
                // as the token moves.
                if (mosaicModified) {
                    mediaDatabase.matrix_value_mosaic = matrixValues;
                    mediaDatabase.mosaicCurrentWidth = (int) SizeConstants.maxWidth;
                    mediaDatabase.mosaicCurrentHeight = (int) SizeConstants.maxHeight;
                    mediaDatabase.mosaicTopleftX = (int) SizeConstants.bannerWidth;
                    mediaDatabase.mosaicTopleftY = (int) SizeConstants.strokeWidth;
                }
            }

        }

        // The player's buffers and the GL view are released and the sound service is unbound
        // before finishing, so the render surface is not left attached.
        if (this.player != null) {
            this.player.releaseVideoBuffers();
            this.player.releaseBackgroundView();
        }
        glContainer.removeAllViews();
        unbindSoundService();
        // The updated database always travels back under the same extra key it arrived with, using
        // result code 19, whether or not the edits were saved.
        Intent intent = new Intent(ConfigMosaicActivity.this, EditorActivity.class);
        intent.putExtra("serializableImgData", mediaDatabase);
        setResult(19, intent);
        finish();
    }

    /**
     * Separate from uiHandler. It is handed to the timeline in onWindowFocusChanged, and a message
     * with what 10 only triggers a timeline redraw.
     */
    private void initHandler() {
        this.messageHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 10:
                        timelineView.invalidate();
                        break;
                    default:
                        break;
                }
                return false;
            }

        });
    }

    private void initViews() {
        previewContainer = findViewById(R.id.conf_preview_container);
        previewButton = findViewById(R.id.conf_btn_preview);
        lengthText = findViewById(R.id.conf_text_length);
        seekText = findViewById(R.id.conf_text_seek);
        timelineView = findViewById(R.id.conf_timeline_view);
        addMusicButton = findViewById(R.id.conf_add_music);
        delMusicButton = findViewById(R.id.conf_del_music);
        // 预览框高度设为屏幕宽度
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenWidth);
        // A square preview: its height is the screen width measured in onCreate, which runs just
        // before initViews.
        previewContainer.setLayoutParams(params);
        glContainer = findViewById(R.id.conf_rl_fx_openglview);

        commonPreviewContainer = findViewById(R.id.fl_preview_container_common);
        MosaicClickListener listener = new MosaicClickListener();
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.mosaic));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_cross_white);

        previewContainer.setOnClickListener(listener);

        previewButton.setOnClickListener(listener);
        addMusicButton.setOnClickListener(listener);
        delMusicButton.setOnClickListener(listener);
        // MosaicHandler ignores every message until both player and clipManager exist, so anything
        // sent earlier is dropped.
        uiHandler = new MosaicHandler();
        timelineView.setOnTimelineListener(this);
        seekText.setText("" + SystemUtility.getTimeMinSecFormt(0));
        freePuzzleView = findViewById(
                R.id.freepuzzleview_conf_fx);
        freePuzzleView.setPuzzleListener(new FreePuzzleView.PuzzleListener() {
            @Override
            public void onCellPressed(int mode, final Matrix currentMatrix,
                           float moveLength, float moveRotate, float moveX,
                           float moveY, float moveScale, boolean xFlip,
                           boolean yFlip) {
                // A press alone counts as a modification and snapshots the matrix, so even a tap
                // on the token makes Back ask before leaving.
                mosaicModified = true;
                currentMatrix.getValues(matrixValues);
            }

            @Override
            public void onDragSelect(boolean v) {
            }

            @Override
            public void onCellReleased() {
            }

            @Override
            public void onCellDragStart(boolean v) {
            }

            @Override
            public void onCellIdle() {
            }

            @Override
            public void onCellChanged(
                    int mode,
                    Matrix currentMatrix, final float matrixValueX,
                    final float matrixValueY,
                    float moveX, float moveY, float moveScale,
                    float[] matrixValue3, final float textWidth,
                    final float textHeight,
                    float moveRotate, double rotateValue, float width, boolean isDelete) {
                mosaicModified = true;
                switch (mode) {
                    case MotionEvent.ACTION_UP:
                        // On release, textWidth and textHeight are truncated into touchX and
                        // touchY. The first two values of matrixValue3 become the stored top-left
                        // point, then message 49 clears renderPending.
                        currentMatrix.getValues(matrixValues);
                        touchX = (int) textWidth;
                        touchY = (int) textHeight;
                        SizeConstants.bannerWidth = matrixValue3[0];
                        SizeConstants.strokeWidth = matrixValue3[1];
                        Message msg4 = new Message();
                        msg4.what = 49;
                        if (uiHandler != null) {
                            uiHandler.sendMessage(msg4);
                        }
                        break;

                    // Mode 6 stores the same matrix and corner and also measures the selected
                    // token under the current matrix, so SizeConstants.maxWidth and maxHeight
                    // follow resizing. Message 48 then clears renderPending.
                    case 6:
                        currentMatrix.getValues(matrixValues);
                        SizeConstants.bannerWidth = matrixValue3[0];
                        SizeConstants.strokeWidth = matrixValue3[1];

                        if (freePuzzleView.getTokenList() != null) {
                            FreeCellToken pressedToken = freePuzzleView.getTokenList().getCurrentToken();
                            if (null != pressedToken) {
                                PointF xy = pressedToken.getSizeWith(currentMatrix);
                                SizeConstants.maxWidth = xy.x;
                                SizeConstants.maxHeight = xy.y;
                            }
                        }
                        Message msg5 = new Message();
                        msg5.what = 48;
                        if (uiHandler != null) {
                            uiHandler.sendMessage(msg5);
                        }

                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onTokenTouched(float touchX, float touchY) {
                if (null == player) {
                    return;
                }
                if (null == freePuzzleView.getTokenList()) {
                    return;
                }
                // Render time is in seconds and findTokenAt takes milliseconds. For example, 3.2 s
                // becomes 3200. A hit selects the mosaic token and turns drawing on, and a miss
                // changes nothing.
                float renderTime = player
                        .getRenderTime();
                if (null != freePuzzleView.getTokenList()
                        .findTokenAt(5, filterId, (int) (renderTime * 1000), touchX,
                                touchY)) {
                    freePuzzleView.getTokenList().selectToken(5, filterId);
                    freePuzzleView.setIsDrawShow(true);
                } else {
                    return;
                }
            }

        });
    }

    //按下程序到后台时是否正在播放
    boolean wasPlayingOnPause = false;
    boolean firstFocus = true;

    /**
     * 恢复马赛克操作界面
     */
    private void restoreMosaicView() {
        // If the puzzle view has no centre yet, its static temporary centre is used.
        // puzzleInitialized is then set so the first matrix change in addMosaic's listener can
        // re-centre it once.
        if (0 == freePuzzleView.centerX && 0 == freePuzzleView.centerY) {
            Logger.debug("xxw2", "initTextFreePuzzleView centerX:" + freePuzzleView.centerX + "  | centerY:" + freePuzzleView.centerY);
            Logger.debug("xxw2", "initTextFreePuzzleView centerTmpX:" + FreePuzzleView.centerTmpX + "  | centerTmpY:" + FreePuzzleView.centerTmpY);
            freePuzzleView.setCenter(FreePuzzleView.centerTmpX, FreePuzzleView.centerTmpY);
            puzzleInitialized = true;
        }

        // An existing mosaic gets a filter entity from zero to a very large end time, so the
        // timeline treats it as covering the whole project.
        if (mediaDatabase.hasMosaic) {
            FxFilterEntity filterEntity = new FxFilterEntity();
            filterEntity.startTime = 0;
            filterEntity.endTime = 10000000000f;
            filterEntity.filterId = filterId;
            currentFxEntity = filterEntity;

            // 创建FreeCell
            freePuzzleView.setTokenList("FreePuzzleViewFxTextEntity");
            freePuzzleView.setVisibility(View.VISIBLE);
            // The border is the thumbnail size from SizeConstants. The token is given the
            // project's full duration as its offset and then takes the saved matrix, so it
            // reappears where it was last saved.
            int[] mosaicBorder = {0, 0, (int) SizeConstants.thumbWidth, (int) SizeConstants.thumbHeight};
            FreeCellToken token = freePuzzleView.addToken("s",
                    mosaicBorder, 5);
            token.setTag(filterId);
            token.setOffset(0, mediaDatabase.getTotalDuration());
            token.setMatrixListener(new FreeCellToken.MatrixListener() {
                @Override
                public void onMatrixChanged(float[] matrixValues, Matrix matrix) {
                }
            });
            freePuzzleView.setResetLayout(false);
            freePuzzleView.setBorder(mosaicBorder);
            token.setHidden(false);
            Matrix m = new Matrix();
            m.setValues(mediaDatabase.matrix_value_mosaic);
            token.setMatrixAndUpdate(m);
            freePuzzleView.getTokenList().selectToken(5, filterId);

            // The timeline entity and visibility are applied 250 ms later on uiHandler, after the
            // token and border above are set up.
            if (uiHandler != null) {
                uiHandler.postDelayed(new Thread() {
                    @Override
                    public void run() {
                        timelineView.setCurFxU3DEntity(currentFxEntity);
                        freePuzzleView.setVisibility(View.VISIBLE);
                        freePuzzleView.setIsDrawShow(true);
                    }
                }, 250);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conf_mosaic);
        Logger.info("ConfigFxActivity", "xxw onCreate===>");
        context = this;
        Intent intent = getIntent();
        // The stored mosaic size and top-left corner are loaded into SizeConstants first. That way
        // an unchanged save writes the same values back.
        mediaDatabase = (MediaDatabase) intent
                .getSerializableExtra("serializableImgData");
        //获取马赛克位置和宽高
        SizeConstants.maxWidth = mediaDatabase.mosaicCurrentWidth;
        SizeConstants.maxHeight = mediaDatabase.mosaicCurrentHeight;
        SizeConstants.bannerWidth = mediaDatabase.mosaicTopleftX;
        SizeConstants.strokeWidth = mediaDatabase.mosaicTopleftY;
        intent.getStringExtra("load_type");
        // When the editor does not pass a size, the static defaults from a previous initPlayer
        // call are used. These are zero in a fresh process.
        glWidth = intent.getIntExtra(
                "glWidthEditor", defaultGlWidth);
        glHeight = intent.getIntExtra(
                "glHeightEditor", defaultGlHeight);
        //设置预览分辨率
        SizeConstants.baseWidth = glWidth;
        SizeConstants.baseHeight = glHeight;
        renderTime = intent
                .getFloatExtra("editorRenderTime", 0);
        clipIndex = intent.getIntExtra("editorClipIndex", 0);

        // 计算屏幕宽度
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        // Captured before any view can change hasMosaic, so a discard can restore the exact entry
        // state.
        hadMosaicAtStart = mediaDatabase.hasMosaic;
        initViews();
        initHandler();
        // The deep copy runs on a plain thread that nothing waits for. Code on the main thread
        // cannot assume clipList is complete.
        new Thread() {
            public void run() {
                clipList.addAll(ObjectCopier.deepCopyList(mediaDatabase.getClipArray()));
            }
        }.start();
        Tools.loadFfmpegLibrary();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_config_editor_activity, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Timeline bitmaps and the puzzle view are released, and the sound service is unbound.
        // Then both handlers drop their pending callbacks and are set to null, so delayed
        // runnables posted earlier do not run on a destroyed screen.
        if (timelineView != null) {
            timelineView.recycleBitmaps();
        }
        if (null != freePuzzleView) {
            freePuzzleView.release();
        }
        unbindSoundService();
        super.onDestroy();
        if (null != uiHandler) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        if (null != messageHandler) {
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.action_next_tick:
                saveAndExit(true);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        WindowHelper.clearCache(this);
        // Records whether playback was running so onResume can restart it. Video and sound are
        // both paused here.
        if (null != player && this.player.isPlaying()) {
            /**
             * 需要暂停视频播放和音乐播放
             */
            wasPlayingOnPause = true;

            this.player.pauseRender();
            this.player.stopVideoClips();
            pauseSound();

        } else {
            wasPlayingOnPause = false;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem addMenuItem = menu.findItem(R.id.action_next_tick);
        addMenuItem.setVisible(true);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        WindowHelper.resetState(this);
        // Playback is resumed 800 ms after onResume, and the flag is cleared first so it only
        // happens once. resumeSound binds the service again if it was unbound meanwhile.
        if (wasPlayingOnPause) {
            wasPlayingOnPause = false;
            if (uiHandler != null) {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        player.togglePlay();
                        resumeSound();
                        previewButton.setVisibility(View.GONE);
                    }
                }, 800);
            }

        }

        // The player is told about the background state here and in onStop, with opposite values.
        if (null != player) {
            player.setBackgroundPaused(true);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        Logger.info("ConfigFxActivity", "xxw onSaveInstanceState===>");
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.info("ConfigFxActivity", "ConfigMusicActivity stopped");
        if (null != player) {
            player.setBackgroundPaused(false);
            // With cropping enabled and a render view present, the active GL surface is cleared
            // when the screen stops.
            if (true == FxConfig.cropEnabled && null != player.getRenderView()) {
                HLRenderThread.clearActiveSurface();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Setup waits for the first focus so the window is laid out. initPlayer queues message 8,
        // which rebuilds the clips, before this runnable is posted, so the handler runs the
        // rebuild first and the render data is ready here.
        if (firstFocus) {
            firstFocus = false;
            //初始化界面,把渲染的GLSurfaceView添加到页面中
            initPlayer();
            if (uiHandler != null) {
                uiHandler.post(new Runnable() {
                    public void run() {
                        if (clipManager != null
                                && clipManager.getRenderData() != null) {
                            float totalDuration = (clipManager.getRenderData()
                                    .getTotalDuration());
                            Logger.info("ConfigFxActivity", "视频片段的总时间：" + totalDuration);
                            totalTime = (int) (totalDuration * 1000);
                            timelineView.loadTimeline(mediaDatabase, totalTime);
                            timelineView.setMEventHandler(messageHandler);
                            lengthText.setText("" + SystemUtility
                                    .getTimeMinSecFormt(totalTime));
                            Logger.info("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic--->"
                                    + totalDuration);
                        }

                        // For a video clip the start position is converted to clip time. For
                        // example, renderTime 12.5 s with a clip start of 10 s gives 2500 ms, and
                        // adding a 300 ms trim start seeks to 2800.
                        MediaClip mediaClip = mediaDatabase.getClip(clipIndex);
                        if (mediaClip != null) {
                            if (mediaClip.mediaType == VideoEditData.VIDEO_TYPE) {
                                float startTime = (clipManager.getClipStartTime(clipIndex));
                                int seekPos = (int) ((renderTime - startTime) * 1000);
                                seekPos += mediaClip.getTrimStartTime();
                                player.seekVideo(seekPos);
                            }
                        }
                        // The cursor and label move to the editor's time before restoreMosaicView
                        // rebuilds any saved mosaic token.
                        timelineView.seekTimeline(
                                (int) (renderTime * 1000), false);
                        seekText.setText(SystemUtility.getTimeMinSecFormt((int) (renderTime * 1000)));
                        restoreMosaicView();

                    }
                });
            }
        }
    }

    /**
     * Set when the puzzle centre is filled in from the static temporary value. The first matrix
     * change after that re-centres the view on touchX/touchY and clears it.
     */
    private boolean puzzleInitialized;

    /**
     * 拖动时间线时位置变化
     *
     * @param newPosition 当前时间轴位置
     */
    @Override
    public void onPositionChanged(float newPosition) {
        // The seek-moving flag set here stays on until onSeek clears it 200 ms after the finger
        // lifts.
        int msec = timelineView.timelineToMsec(newPosition);
        Logger.info("ConfigFxActivity", "================>" + msec);
        seekText.setText("" + SystemUtility.getTimeMinSecFormt(msec));
        if (null != player) {
            player.setSeekMovingFlag(true);
        }
        seekVideo(msec);
        timelineView.setTimelineByMsec(msec);

    }

    @Override
    public void onTimelineUpdate() {

        updateMusicButtons();
    }

    @Override
    public void onTimelineDown(MosaicTimelineView timelineView) {
        // Touching the timeline pauses video and sound and shows the preview button again. It also
        // hides the token drawing, which onSeek shows again after the drag.
        if (null != player && null != clipManager) {
            clipManager.getRenderData()
                    .getTotalDuration();
            if (player.isPlaying()) {
                player.pauseRender();
                if (null != soundService) {
                    soundService.pausePlay();//停止音乐
                }
                previewButton.setVisibility(View.VISIBLE);
            }

            if (null != freePuzzleView) {
                freePuzzleView.setIsDrawShowAll(false);
            }
        }
    }

    @Override
    public void onSeek(boolean isSeekByMove, float position) {
        Logger.info("xxw2", "onTouchTimelineUp:" + isSeekByMove);
        pressedToken = null;

        // Seeks to the player's own current time, not to the reported position, so the video frame
        // lines up with where onPositionChanged already moved the player.
        if (player != null) {
            seekToTime(player.getRenderTime());
        }
        if (mediaDatabase.hasMosaic) {
            freePuzzleView.setVisibility(View.VISIBLE);
            freePuzzleView.getTokenList().selectToken(5, filterId);
            freePuzzleView.setIsDrawShow(true);
            if (pressedToken != null) {

                pressedToken = freePuzzleView.getTokenList().getCurrentToken();
            }

        }
        // Sound is re-synced and the seek flag cleared 200 ms later, by which time the player
        // reports its settled render time.
        if (null != uiHandler) {
            uiHandler.postDelayed(new Runnable() {
                public void run() {

                    if (null != soundService) {
                        soundService
                                .seekTo((int) (player.getRenderTime() * 1000), player.isPlaying());
                    }
                    player.setSeekMovingFlag(false);
                }
            }, 200L);
        }
    }

    /**
     * 播放视频
     *
     * @param msec
     */
    private void seekVideo(int msec) {
        // Nothing happens while playing, before the timeline length is known, or without the
        // player and clip manager. These seeks come only from drags on a paused preview.
        if (this.player != null && this.clipManager != null) {

            int changeMsec = msec;
            if (player.isPlaying()) {
                return;
            }
            if (this.totalTime == 0) {
                return;
            }
            // The last millisecond is pulled back by one so the position stays inside the final
            // clip. For example, a total of 5000 ms seeks to 4999 ms, which is 4.999 s.
            if (msec == this.totalTime) {
                changeMsec = msec - 1;
            }


            //时间线拖拽
            float position = changeMsec / 1000f;
            // Clearing the track layer after the seek makes sure drag previews do not stay on the
            // layer that message 8 selected.
            player.seekToTime(position);
            if (this.player != null
                    && this.player.getTrackLayer() != -1) {
                this.player.setTrackLayer(-1);
            }
            ArrayList<MediaClipEntity> mediaClipList = clipManager.getRenderData().getClipList();
            if (mediaClipList == null)
                return;
            // Video clips need a second seek in their own media time. For example, 4.999 s in a
            // clip that starts at 3.0 s with a 0.5 s trim gives 2.499 s, or 2499 ms. A negative
            // result skips the seek.
            int clipIndex = clipManager.getClipIndexByTime(position);
            MediaClipEntity clipEntity = mediaClipList.get(clipIndex);
            if (clipEntity.type == MediaType2.Video) {
                //计算视频在当前系统的seek时间
                float seekPos = position - clipEntity.gVideoClipStartTime + clipEntity.trimStartTime;
                if (seekPos < 0) {
                    return;
                }
                int seekPosMedia = (int) (seekPos * 1000);

                player.seekVideo(seekPosMedia);
            }


        }
    }

    @Override
    public void onBackPressed() {
        // Only an edited session asks whether to save. An unchanged one leaves through the discard
        // path straight away.
        if (mosaicModified) {
            confirmExit();
        } else {
            saveAndExit(false);
        }
    }

    /**
     * 设置目标seek快速定位到帧对应的片段
     *
     * @param playTime 当前播放时间
     */
    @SuppressWarnings("deprecation")
    private void seekToClip(final float playTime) {
        // Used after a clip change or a return to zero so the decoder of the clip under the play
        // head lands on the right frame. Image clips need no video seek.
        if (this.player != null && clipManager != null) {

            int tmp_cur_clip_index = clipManager.getClipIndexByTime(playTime);
            ArrayList<MediaClipEntity> mediaClipList = clipManager.getRenderData()
                    .getClipList();
            if (mediaClipList == null)
                return;
            Logger.info(
                    "ClearVideoPath",
                    "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:"
                            + tmp_cur_clip_index);
            MediaClipEntity clipEntity = mediaClipList.get(tmp_cur_clip_index);
            if (clipEntity.type == MediaType2.Image) {
                return;
            }
            // Converted to the clip's media time. For example, render time 6.0 s, clip start 4.0 s
            // and trim 0.5 s give 2.5 s. Only values above 0.1 s are sought, at 2510 ms, which is
            // 10 ms past the exact point.
            final float seekTime = player.getRenderTime() - clipEntity.gVideoClipStartTime + clipEntity.trimStartTime;
            Logger.info("ConfigFxActivity", "prepared===" + player.getRenderTime() + "===" + clipEntity.gVideoClipStartTime + "===" + clipEntity.trimStartTime);
            if (seekTime > 0.1) {
                if (uiHandler != null) {
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Logger.info("Seek",
                                    "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                            player.seekVideo((int) (seekTime * 1000) + 10);
                        }
                    }, 0);

                }
            }
            // Both runnables are posted with zero delay on the same handler, so the seek is queued
            // before video clips resume.
            if (uiHandler != null) {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (null == player) {
                            return;
                        }
                        player.resumeVideoClips();
                    }
                }, 0);
            }
        }
    }

    /**
     * 计算对应时间线上的位置
     * seek to目标时间
     *
     * @param position 目标时间
     * @return 对应片段下标
     */
    private int seekToTime(float position) {
        // Returns 0 when no player exists. Otherwise it returns the index of the clip that
        // contains the position, after seeking both the timeline and, for a video clip, the
        // decoder.
        if (player == null) {
            return 0;
        }
        player.seekToTime(position);
        int tmpClipIndex = clipManager.getClipIndexByTime(position);
        MediaClip clip = mediaDatabase.getClip(tmpClipIndex);

        if (clip != null) {
            // For a video clip the global position is turned into the clip's media time in
            // milliseconds plus its trim start, as in onWindowFocusChanged.
            if (clip.mediaType == VideoEditData.VIDEO_TYPE) {
                float startTime = (clipManager.getClipStartTime(tmpClipIndex));
                int seekPos = (int) ((position - startTime) * 1000);
                seekPos += clip.getTrimStartTime();
                player.seekVideo(seekPos);
            }
        }
        return tmpClipIndex;
    }

    @SuppressWarnings("deprecation")
    private void confirmExit() {
        // The first listener saves and exits and the second discards and exits. Both go through
        // saveAndExit, so the purchase check can still keep the user on this screen.
        DialogUtils.showConfirmDialog(this, "",
                getString(R.string.save_operation), false, false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveAndExit(true);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveAndExit(false);
                    }
                }, new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int arg1,
                                         KeyEvent arg2) {
                        // A key press just closes the dialog. Returning false lets the key still
                        // be handled normally.
                        arg0.dismiss();
                        return false;
                    }
                }, true);
    }

    /**
     * 监听音乐服务
     */
    private ServiceConnection soundConnection = new ServiceConnection() {

        // Once bound, the service gets the project's sound list and starts playing, and it is
        // linked to the current player so it can follow its time.
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            Logger.info("ConfigFxActivity", "onServiceConnected =============绑定成功============");
            soundService = ((FxSoundService.FxBinder) service).getService();
            if (soundService != null) {
                soundService.setFxSoundList(mediaDatabase.getFxSoundEntityList());
                Logger.info("ConfigFxActivity",
                        "onServiceConnected====>" + timelineView.getMsecForTimeline());
                soundService.startPlay();
                soundService.setPlayer(player);
            }
        }

        // Clearing the reference lets the next resumeSound bind again rather than call a dead
        // service.
        public void onServiceDisconnected(ComponentName className) {
            soundService = null;
            Logger.info("ConfigFxActivity", "onServiceDisconnected=============断开绑定============");
        }

    };

    /**
     * 绑定音效服务
     */
    private void bindSoundService() {
        // Skipped when a service is already connected, so repeated calls do not bind twice.
        if (soundService != null) {
            return;
        }
        bindService(new Intent(this, FxSoundService.class), soundConnection,
                BIND_AUTO_CREATE);
    }

    /**
     * 解注册音效服务
     */
    private void unbindSoundService() {
        if (soundService == null) {
            return;
        }
        // Playback stops and the reference is cleared before unbinding. Any exception is printed,
        // so this does not throw and can be called from both saveAndExit and onDestroy.
        try {
            soundService.stopPlay();
            soundService = null;
            unbindService(soundConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 暂停音效播放
     */
    private synchronized void pauseSound() {
        // Synchronized together with resumeSound so that pausing and resuming do not interleave on
        // the shared soundService reference.
        if (soundService != null) {
            soundService.pausePlay();
        }
    }

    private synchronized void resumeSound() {
        // With a live service, sound restarts and seeks to the player's current time in
        // milliseconds. Without one, it only binds, and onServiceConnected starts playback later.
        if (soundService != null) {
            soundService.startPlay();
            soundService.setPlayer(player);
            soundService.seekTo((int) (player.getRenderTime() * 1000),
                    player.isPlaying());
        } else {
            bindSoundService();
        }

    }

    /**
     * The argument is the current state, not the wanted one: true pauses video and sound and shows
     * the preview button, while false hides the button, toggles the player into play, clears the
     * track layer and resumes sound.
     */
    private void setPlaying(boolean play) {
        if (play) {
            pauseSound();
            player.pauseRender();
            previewButton.setVisibility(View.VISIBLE);
            updateMusicButtons();
        } else {
            previewButton.setVisibility(View.GONE);
            player.togglePlay();
            if (player.getTrackLayer() != -1) {
                player.setTrackLayer(-1);
            }
            resumeSound();
        }
    }

    private void addMosaic(){
        WindowHelper.reportEvent(context, "MOSAICS_ADD_CLICK");//点击了添加马赛克
        // With no stored position the mosaic starts at the surface centre. For example, 1080x1920
        // gives 540, 960. Otherwise the position is clamped into the surface, so -20 becomes 0 and
        // 1200 on a width of 1080 becomes 1080.
        if (posX == 0 && posY == 0) {
            posX = glWidth / 2;
            posY = glHeight / 2;

        } else {
            if (posX < 0) {
                posX = 0;
            }
            if (posY < 0) {
                posY = 0;
            }
            if (posX > glWidth) {
                posX = glWidth;
            }
            if (posY > glHeight) {
                posY = glHeight;
            }
        }
        touchX = posX;
        touchY = posY;

            freePuzzleView.setVisibility(View.VISIBLE);
            freePuzzleView.setIsDrawShow(true);

        // A fresh token list is set up and the initial size is the thumbnail size.
        // SizeConstants.maxWidth and maxHeight therefore match the new token before any resize.
        freePuzzleView.setTokenList("FreePuzzleViewFxTextEntity");
        int[] mosaicBorder = {
                0, 0, (int) SizeConstants.thumbWidth,
                (int) SizeConstants.thumbHeight};
        SizeConstants.maxWidth = SizeConstants.thumbWidth;
        SizeConstants.maxHeight = SizeConstants.thumbHeight;


        // The token is placed at the chosen point and given the project's full duration. It is
        // also tagged with filterId so later select and find calls match it.
        final FreeCellToken token = freePuzzleView.createToken("s",
                mosaicBorder, 5, 0, posX, posY);
        freePuzzleView.refresh();
        timelineView.dragSelect = false;

        token.setOffset(0, mediaDatabase.getTotalDuration());
        token.setTag(filterId);
        token.setMatrixListener(new FreeCellToken.MatrixListener() {
            @Override
            public void onMatrixChanged(float[] matrixValues, Matrix matrix) {
                mosaicModified = true;
                // Every matrix change marks the session modified and snapshots the matrix, centre
                // and first point into the fields that saveAndExit writes. The one-time re-centre
                // runs only while puzzleInitialized is set and the centre's y differs from touchY.
                if (puzzleInitialized && (int) token.getCenter().y != touchY) {
                    puzzleInitialized = false;
                    freePuzzleView.setCenter((int) touchX, (int) touchY);
                }
                token.getMatrix().getValues(ConfigMosaicActivity.this.matrixValues);
                PointF pointF = token.getCenter();
                ConfigMosaicActivity.this.touchX = pointF.x;
                ConfigMosaicActivity.this.touchY = pointF.y;
                float[] matrixValueResult = token.getPoints();
                SizeConstants.bannerWidth = matrixValueResult[0];
                SizeConstants.strokeWidth = matrixValueResult[1];
            }
        });
        WindowHelper.reportEvent(this, "CLICK_FX_ADD_FX_U3D");
        // These flags turn the mosaic on for both the database and the renderer. They are what
        // saveAndExit checks and what a discard restores.
        mediaDatabase.hasMosaic = true;
        MyView.useFilterEffect = true;
        FxFilterEntity newFx = new FxFilterEntity();
        newFx.startTime = 0f;
        newFx.endTime = 10000000000f;
        newFx.filterId = filterId;
        currentFxEntity = newFx;
        timelineView.setCurFxU3DEntity(newFx);

        // Message 10 makes MosaicHandler send message 8, which rebuilds the clip manager, so the
        // preview is redrawn with the mosaic.
        Message msg2 = new Message();
        msg2.what = 10;
        if (uiHandler != null) {
            uiHandler.sendMessage(msg2);
        }
    }


    /**
     * 初始化播放器
     */
    private void initPlayer() {
        // Any earlier player has its view removed and its background view released before a new
        // one is built. Calling this again replaces the player rather than stacking views.
        if (mediaDatabase == null) {
            return;
        }
        if (this.player != null) {
            glContainer.removeView(this.player.getRenderView());
            this.player.releaseBackgroundView();
            this.player = null;
        }
        FxManager.initFxManager();
        clipManager = null;
        this.player = new MyView(this, uiHandler);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                glWidth, glHeight);
        this.player.getRenderView().setLayoutParams(params);
        // The render view, FxManager and the preview frame all get the same glWidth by glHeight,
        // so the token coordinates and the rendered frame share one size.
        FxManager.setScreenSize(glWidth, glHeight);
        this.player.getRenderView().setVisibility(View.VISIBLE);

        glContainer.removeAllViews();
        glContainer.addView(this.player.getRenderView());

        glContainer.setVisibility(View.VISIBLE);
        freePuzzleView.setVisibility(View.GONE);
        commonPreviewContainer.setLayoutParams(new FrameLayout.LayoutParams(
                glWidth, glHeight, Gravity.CENTER));
        Logger.info("OpenGL", "changeGlViewSizeDynamic width:" + glWidth + " height:" + glHeight);
        // Before layout the render view reports zero size, so the configured size is stored
        // instead.
        defaultGlWidth = this.player.getRenderView().getWidth() == 0 ? glWidth : this.player
                .getRenderView().getWidth();
        defaultGlHeight = this.player.getRenderView().getHeight() == 0 ? glHeight : this.player
                .getRenderView().getHeight();
        if (clipManager == null) {
            // clipManager was just set to null, so this branch always runs. It seeks to the start
            // time, limits playback to the current clip index and its next one, and then builds
            // the clip manager.
            this.player.seekToTime(renderTime);
            /**
             * 设置播放范围
             */
            this.player.setSeekRange(clipIndex, clipIndex + 1);
            /**
             * 初始化多个视频片段管理器
             */
            clipManager = new ClipManager(this, this.player, uiHandler);
            Message msg = new Message();
            // Message 8 is sent only after clipManager exists, because MosaicHandler drops
            // messages while it is null.
            msg.what = 8;
            if (uiHandler != null) {
                uiHandler.sendMessage(msg);
            }
        }
    }

    /**
     * 处理事件
     */
    private class MosaicHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Every message is dropped until both player and clipManager exist, including those
            // posted during setup.
            if (null == player || null == clipManager) {
                return;
            }
            switch (msg.what) {
                // The boolean in the message is read but not used. The clip under the current
                // render time is re-sought.
                case 26:
                    msg.getData().getBoolean("state");
                    seekToClip(player.getRenderTime());
                    break;
                // The clip manager is rebuilt from the current database and the track layer is set
                // to 1. The add and delete buttons are then refreshed from hasMosaic.
                case 8:
                    clipManager.setMediaDatabase(mediaDatabase);

                    clipManager.rebuild(true, 0);
                    player.setTrackLayer(1);
                    updateMusicButtons();
                    break;
                case 3:
                    Bundle currentTimeBundle = msg.getData();

                    float cur_time = currentTimeBundle.getFloat("cur_time");
                    float total_time = currentTimeBundle.getFloat("total_time");
                    int curMsec = (int) (cur_time * 1000);
                    int totalMsec = (int) (total_time * 1000);
                    // A time one millisecond short of the end is rounded up to the end. For
                    // example, 4999 against a total of 5000 becomes 5000, so the label and sound
                    // service reach the full length.
                    if (curMsec == (totalMsec - 1)) {
                        curMsec = totalMsec;
                    }
                    if (null != soundService) {
                        soundService.setPlayTime(curMsec);
                    }
                    Logger.info("ConfigFxActivity", "FX_STATE_PLAY_UPDATE_CURRENT_TIME=======>" + cur_time + "--->" + curMsec);
                    seekText.setText("" + SystemUtility.getTimeMinSecFormt(curMsec));
                    // A time of zero is treated as a return to the start: sound stops if the
                    // player is idle, the timeline and label are reset, and the clip at zero is
                    // re-sought. Other times move the timeline only while playing.
                    if (cur_time == 0) {
                        if (!player.isPlaying()) {
                            if (null != soundService) {
                                soundService.stopPlay();
                            }
                        }
                        timelineView.seekTimeline(0, false);
                        seekText.setText(SystemUtility.getTimeMinSecFormt(0));
                        seekToClip(cur_time);
                    } else {
                        if (player.isPlaying()) {
                            timelineView.seekTimeline(curMsec, false);
                        }
                    }
                    Integer currClipIndex = Integer.valueOf(clipManager.getClipIndexByTime(cur_time));

                    // On a clip change, leaving video for an image releases the video buffers and
                    // resets the path. Going from image to image only resets the path. The index
                    // check guards both old and new indexes against the current clip list size.
                    if (lastClipIndex != currClipIndex) {
                        ArrayList<MediaClipEntity> clipList = clipManager.getRenderData().getClipList();
                        if (lastClipIndex >= 0 && clipList.size() - 1 >= lastClipIndex && currClipIndex >= 0 && clipList.size() - 1 >= currClipIndex) {
                            MediaClipEntity lastClip = clipList.get(lastClipIndex);
                            MediaClipEntity currClip = clipList.get(currClipIndex);
                            if (lastClip.type == MediaType2.Video && currClip.type == MediaType2.Image) {
                                player.releaseVideoBuffers();
                                player.resetVideoFilePath();
                            } else if (lastClip.type == MediaType2.Image && currClip.type == MediaType2.Image) {
                                player.resetVideoFilePath();
                            }
                        }
                        lastClipIndex = currClipIndex;
                    }

                    break;

                // Playback has been reset, so the preview button and the mosaic token are shown
                // again. The sound service is also rewound to zero without playing.
                case 0:
                    player.resetPlayState();
                    previewButton.setVisibility(View.VISIBLE);
                    freePuzzleView.setVisibility(View.VISIBLE);
                    freePuzzleView.getTokenList().selectToken(5, filterId);
                    freePuzzleView.setIsDrawShow(true);
                    timelineView.dragSelect = false;
                    if (null != soundService) {
                        soundService.seekTo(0, false);
                    }
                    break;
                // Forwards a rebuild request as message 8. A positive arg1 also queues a
                // track-layer reset, which runs after the rebuild because both go through the same
                // handler queue.
                case 10:
                    Logger.info("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_SET_FILTER_EFFECT");
                    if (null != uiHandler) {
                        uiHandler.sendEmptyMessage(8);
                    }
                    if (msg.arg1 > 0) {
                        if (uiHandler != null) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    player.setTrackLayer(1);
                                }
                            });
                        }
                    }
                    break;
                // Both codes only clear renderPending. They are sent from the puzzle callbacks
                // when a cell change ends.
                case 48:
                    renderPending = false;
                    break;
                case 49:
                    renderPending = false;
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Cleared by messages 48 and 49 and not set anywhere in the shown code.
     */
    private boolean renderPending;

    /**
     * 更新添加和删除按钮
     */
    private void updateMusicButtons() {
        // The buttons mirror hasMosaic: only delete is offered while a mosaic exists and only add
        // otherwise. Nothing changes before the player exists.
        if (player == null) {
            return;
        }
        if (mediaDatabase.hasMosaic) {
            addMusicButton.setVisibility(View.GONE);
            delMusicButton.setVisibility(View.VISIBLE);
        } else {
            addMusicButton.setVisibility(View.VISIBLE);
            delMusicButton.setVisibility(View.GONE);

        }
    }

    /**
     * 预览按钮,预览区域,添加和删除按钮监听
     */

    private class MosaicClickListener implements View.OnClickListener {

        /**
         * Each branch first needs a player. Preview starts playback, a tap on the preview area
         * pauses it, delete is refused while playing, and add requires the clip manager too.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.conf_btn_preview:
                    if (null == player) {
                        return;
                    }
                    // Before play starts, the token is hidden. If the timeline is still
                    // fast-scrolling, scrolling is stopped and play is delayed 500 ms so the
                    // scroll can settle.
                    playCursor = 0;
                    if (!player.isPlaying()) {
                        freePuzzleView.setVisibility(View.GONE);
                        freePuzzleView.setIsDrawShowAll(false);
                        if (timelineView.getFastScrollMovingState()) {
                            timelineView.setFastScrollMoving(false);
                            if (null != uiHandler) {
                                uiHandler.postDelayed(new Runnable() {
                                    public void run() {
                                        setPlaying(false);
                                    }
                                }, 500);
                            }
                        } else {
                            setPlaying(false);
                        }
                        Logger.info("togglePlay", "     11 togglePlay");
                    }
                    break;

                case R.id.conf_preview_container:
                    if (null == player) {
                        return;
                    }
                    playCursor = 0;
                    // A tap only does something during playback. It pauses, then shows and selects
                    // the mosaic token again so it can be edited at the paused frame.
                    if (player.isPlaying()) {
                        setPlaying(true);

                        updateMusicButtons();
                        freePuzzleView.setVisibility(View.VISIBLE);
                        freePuzzleView.getTokenList().selectToken(5, filterId);
                        freePuzzleView.setIsDrawShow(true);
                    }
                    break;

                case R.id.conf_del_music:
                    if (null == player) {
                        return;
                    }

                    if (player.isPlaying()) {
                        ToastUtil.showResText(R.string.voice_info1);
                        break;
                    }

                    // After removing the mosaic, message 10 triggers a clip rebuild so the preview
                    // no longer draws it. Message 8 then refreshes the buttons.
                    deleteMosaic();
                    Message msg2 = new Message();
                    msg2.what = 10;
                    if (uiHandler != null) {
                        uiHandler.sendMessage(msg2);
                    }
                    break;

                case R.id.conf_add_music:
                    // Rendering is paused before the token is created, so the new mosaic is placed
                    // over a still frame.
                    if (null != player && null != clipManager) {
                        player.pauseRender();
                        addMosaic();
                    }
                    break;

                default:
                    break;
            }
        }

    }
}
