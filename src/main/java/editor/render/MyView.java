package editor.render;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoCreator;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.ConfigFxActivity;
import com.obsavel.videoeditor.activity.EditorActivity;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.entity.MediaClipEntity;
import com.obsavel.videoeditor.entity.MediaDatabase2;
import com.obsavel.videoeditor.tool.Logger;

import event.EventBus;

import media.codec.EncodeThread;

import hl.productor.fxlib.BaseEffect;
import hl.productor.fxlib.BaseGLView;
import hl.productor.fxlib.ClipPinManager;
import hl.productor.fxlib.FrameRenderer;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxNodeBase;
import hl.productor.fxlib.FxRenderer;
import hl.productor.fxlib.FxSurfaceView;
import hl.productor.fxlib.GlInfo;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.MediaType2;
import hl.productor.fxlib.RenderMode;
import hl.productor.fxlib.RenderProcess;
import hl.productor.fxlib.VideoEncoder;
import hl.productor.fxlib.VideoGLView;
import hl.productor.fxlib.VideoProvider;
import hl.productor.fxlib.VideoTrack;

import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import app.util.DeviceUtil;
import util.FileUtil;
import app.util.MathUtil;
import app.util.TimeUtil;
import app.util.VideoClipComparator;

import org.dradelor.videoeditor.database.FxMoveDragEntity;
import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.FxThemeEntity;
import org.dradelor.videoeditor.database.FxTitleEntity;

import fxdata.EffectEntity;
import fxdata.FxTimeRange;
import entity.FxU3DEntity;
import fxdata.MusicClip;
import fxdata.RecordEntity;
import app.entity.FxVolumeEntity;
import entity.TextElement;
import fxdata.TextEntity2;
import entity.ThemeEntity;
import fxdata.VoiceClip;

import app.effect.ParticleHelper;
import app.effect.ThemeParticleFilter;

import app.theme.ThemeLayer;
import app.theme.U3dTheme;

import app.audiomix.FileManager;
import app.audiomix.FxManager;
import app.audiomix.FxVolumeManager;

import app.prefs2.ClipManager;

@SuppressLint("NewApi")
public class MyView implements RenderProcess, SurfaceTexture.OnFrameAvailableListener {
    private static final String TAG = "MyView";
    /**
     * Renderer whose buffer getEncodeBuffer returns when the background view is off; the
     * constructor creates one in that mode, and getEncodeBuffer replaces it when it is missing or
     * has no buffer.
     */
    static FrameRenderer frameRenderer;
    public static String rawVideoPath;            // 用于输出的原始视频文件
    public static boolean outputMode;             // 输出模式标记
    public static boolean outputStarted;          // 正在输出时设置为true
    /** Set when an output starts: the pins reload their video for it; cleared once they have. */
    public static boolean exportRunning;
    /** Time the output lags the clips by after a video clip change (seconds). */
    public static float lastSeekRatio;
    /** Set while the view waits for decoded video before drawing. */
    public static boolean waitingForData;
    /**
     * Allocated once by allocOutBuffer and never resized; in background-view mode it is the
     * read-back target for glReadPixels and the buffer getEncodeBuffer returns.
     */
    static ByteBuffer outBuffer;                  // 从openGL直接取得RGBA buffer
    public static Context appContext;
    public static Handler msgHandler;             // 接收事件的消息handler
    public static boolean imagePlayEnabled;
    private static int currentThemeId;            // 主题序号
    public static float outputVideoTime;          // 导出的总视频时间
    /**
     * Counts the frames of the current export: beginOutput sets it to 0, endRender adds one per
     * encoded frame and per padded frame, and the final count is passed to the muxer.
     */
    public static int outputFrameCnt = 1;         // 当前导出的帧序号
    static int outputQuality = 1;                 // 输出视频质量
    /**
     * Both start at a placeholder of 16 and take the output size from allocEncodingBuffer, which
     * beginOutput calls before the hardware encode thread reads them.
     */
    public static int encodeWidth = 16;           // 编码器分配内存的宽度, 用于Android硬件编码器
    public static int encodeHeight = 16;          // 编码器分配内存的高度, 用于Android硬件编码器
    /**
     * Holds the result of the last VideoEncoder encode call; when it turns false before the export
     * reaches its end, endRender aborts the export.
     */
    public static boolean encodeFrameIsNotEnded = true;  // 调用视频编码函数后的返回值，true为继续编码，false则结束编码
    public static float timerStartTime;           // 定时器开始累计的当前时间, 导出的时候使用
    public static int timerStartFrame;            // 定时器开始累计的当前帧序号, 导出的时候使用
    public static boolean grayEffect;
    /** On while the project has a mosaic: the mosaic screen and the editor set it from MediaDatabase.hasMosaic. */
    public static boolean useFilterEffect;
    /**
     * log only forwards to Logger while this is true; it starts false.
     */
    private static boolean logEnabled;
    public static boolean openGLexportEnd;        // 导出是否结束
    public static boolean needCaptureVideo;
    public static float exportRate;               // 导出效果用时
    public static long exportPassTime;
    public static int outputWidth;                // 实际导出的宽度
    public static int outputHeight;               // 实际导出的高度
    static int screenWidth;                       // 当前手机宽度
    static int screenHeight;                      // 当前手机高度
    static int viewWidth;                         // 当前手机OpenGL显示宽度
    static int viewHeight;                        // 当前手机OpenGL显示高度
    public static float scaleX = 1.0F;            // 实际导出的宽度和openGL宽度的缩放比率
    public static float scaleY = 1.0F;            // 实际导出的高度和openGL高度的缩放比率
    /**
     * Milliseconds of the last seekVideo request; onVideoSeekComplete drops a completion that
     * reports exactly this nonzero position.
     */
    private static int lastSeekTime;              // 上次seek到的时间
    public static boolean pausedRender;
    ThemeLayer themeLayerA;                       // 主题使用
    ThemeLayer themeLayerB;
    private ParticleHelper particleHelper;
    FxSurfaceView glView = null;
    VideoGLView glSurface = null;
    /**
     * Counts the frames endRender skips in background-view mode; once it reaches 2 every frame
     * goes through, and beginOutput sets it back to 0 so each export skips its first two frames
     * again.
     */
    public int renderPassCount = 0;               // 跳过前面两帧，参见endRender函数
    FxRenderer renderer = null;
    FrameRenderer themeTexture = null;            // 主题使用
    public boolean videoMuted = false;
    /**
     * Maps clip entities and textures to MediaPin instances; its imagePins list holds the image
     * pins whose bitmaps are loaded, bounded by limitImageClips.
     */
    ClipPinManager clipManager = new ClipPinManager();
    boolean isExporting = false;
    MediaDatabase2 mediaDatabase = null;
    /**
     * One flag per 0.04 s frame slot of the export, sized by initRenderFlags; a slot set to false
     * makes endRender encode the current buffer again for it.
     */
    boolean[] renderFlags = null;                 // 检测所有时间点是否有画面绘制的标记数组
    /**
     * Refilled on every beginRender by VideoTrack.partitionActive with the nodes active at that
     * time and the rest; setVideoMuteExt walks the active list, so it only reaches pins used in
     * the current frame.
     */
    Vector<FxNodeBase> activeEffects = new Vector<>();
    Vector<FxNodeBase> pendingEffects = new Vector<>();
    /**
     * Used by progressHandler as a start marker: 0 makes the next progress message restart its
     * timers, after which the handler sets it to 1. beginOutput puts it back to 0 for each export.
     */
    float lastRenderClock = 0.0F;
    /**
     * Export clock in seconds, advanced by 0.04 s per encoded frame and pushed into the renderer
     * with setRenderTime, so the export's pace is set by encoding rather than by wall time.
     */
    float outputTime = 0.0F;                      // 秒为单位
    /**
     * In preview, set while the view is idle or just reseeked; beginRender clears it while playing
     * and uses the change to force one time update, and only seeks to the last clip at the end of
     * the timeline while it is set.
     */
    boolean readyToRender = true;
    /**
     * beginRender compares it with 2, which pauses only the render at the timeline end instead of
     * stopping playback, and with 7, which leaves the video volume untouched.
     */
    private int playMode = 0;
    private String encodeFilePath = "";
    int savedFrameCount;
    ClipManager timeline;
    private boolean initDataRunning;
    private boolean cameraMode;
    private boolean muteApplied;
    private boolean soundEnabled;
    /**
     * Set by initEffects when a build over a seek range cannot cover every effect; initData then
     * clears the range and starts reloadClips for a full rebuild of type reloadType.
     */
    boolean needReloadClips;
    int reloadType;
    /**
     * Effect index range set by setSeekRange; -1 in both means initEffects builds the whole effect
     * list.
     */
    int seekStartIndex;
    int seekEndIndex;
    /**
     * Checked by initFxU3DRun on its background pass: when true the loop stops before the next
     * effect. initFxU3D and initDataForResume reset it to false before loading.
     */
    private boolean fxInterrupted;
    /**
     * One time range per u3d effect of the project, built by initFxU3D; initFxU3DRun marks ranges
     * finished as effects load, and isFxInited reads them in the render callback to decide whether
     * a frame may be drawn.
     */
    private ArrayList<FxTimeRange> fxStates;
    /**
     * Last layer given to setTrackLayer, -1 until one is set; reloadClips applies it again after
     * rebuilding the nodes.
     */
    public int trackLayer;
    /**
     * Result of the last MediaPin.prepareFromMode call in beginRender; endRender only encodes an
     * export frame while it is true, and beginRender mutes the video pins when it is false.
     */
    boolean isPrepareFromMode;
    /**
     * Set by requestRefresh; the next beginRender clears every video pin's render buffer once and
     * resets it.
     */
    boolean refreshPending;
    boolean seekMoving;
    /**
     * Render time of the last preview time update; beginRender only posts an unforced time message
     * when the clock has not fallen behind this value.
     */
    float lastRenderTime;
    /**
     * Target of the last seekToTime in seconds; isFxInited lets a preview frame within 200 ms of
     * it be drawn even while its u3d effect is still loading.
     */
    float seekTargetTime;
    /**
     * True while isFxInited found the effect for the current time still loading; beginRender
     * clears it at the start of each frame.
     */
    public boolean renderBlocked;
    /**
     * Receives export percentages from endRender, throttles them and forwards them to msgHandler
     * as message 22; Handler() binds it to the Looper of the thread that constructs the view.
     */
    @SuppressLint("HandlerLeak")
    Handler progressHandler;
    /**
     * Weak reference to the Activity that owns the render view, so beginRender can skip frames
     * once that Activity is finishing without keeping it alive.
     */
    private WeakReference<Activity> activityRef;

    /**
     * Same as the two-argument constructor, then records whether the project is built in camera
     * mode, which makes resetMediaList rebuild with state 9.
     */
    public MyView(Context context, Handler mHandler, boolean isCameraMode) {
        this(context, mHandler);
        setCameraMode(isCameraMode);
    }

    /**
     * Resets the instance flags, builds the progress handler and picks the view type from
     * FxConfig.backgroundViewEnabled. It also resets the static export flags outputMode,
     * outputStarted, openGLexportEnd and encodeFrameIsNotEnded, so constructing a view during an
     * export switches those off for every reader.
     */
    public MyView(Context context, Handler mHandler) {
        new Random(TimeUtil.currentNanos());
        savedFrameCount = 0;
        timeline = null;
        initDataRunning = false;
        cameraMode = false;
        muteApplied = false;
        soundEnabled = true;
        needReloadClips = false;
        reloadType = 0;
        seekStartIndex = -1;
        seekEndIndex = -1;
        fxInterrupted = false;
        fxStates = new ArrayList<>();
        trackLayer = -1;
        isPrepareFromMode = false;
        refreshPending = false;
        seekMoving = false;
        lastRenderTime = 0.0F;
        seekTargetTime = 0.0F;
        renderBlocked = false;
        // 导出进度的handler
        progressHandler = new Handler() {
            // State of one export run: when it started, whether 100 was already forwarded, the
            // last percent forwarded and when the last message was accepted.
            long exportStartTime = 0L;
            boolean finished = false;
            int lastProgress = 0;
            long lastTimeRunProgress = 0L;

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only the values 0 through 100 are treated as percentages; any other message is
                // ignored.
                if (msg.what <= 100 && msg.what >= 0) {
                    long currentTimeRunProgress = TimeUtil.currentTimeMillis();
                    // Throttles to one update per 150 ms, but 0 and 100 always pass. For example,
                    // 41 arriving 90 ms after 40 is dropped, while 100 arriving at the same moment
                    // goes through.
                    if (currentTimeRunProgress - lastTimeRunProgress <= 150L) {
                        if (msg.what != 100 && msg.what != 0) {
                            return;
                        }
                    }
                    lastTimeRunProgress = currentTimeRunProgress;

                    // beginOutput sets lastRenderClock to 0, so the first message of an export
                    // restarts the timer and clears finished and lastProgress; setting the clock
                    // to 1 keeps this from happening again within the same run.
                    if (MyView.this.lastRenderClock == 0.0F) {
                        exportStartTime = TimeUtil.currentTimeMillis();
                        MyView.this.lastRenderClock = 1.0F;
                        finished = false;
                        lastProgress = 0;
                    }

                    // After 100 has been forwarded, later messages of the same run are dropped
                    // until the next export resets the state.
                    if (finished) {
                        return;
                    }

                    // In debug or test mode a status block is logged. exportRate is wall time over
                    // exported time: 30 s spent on 15 s of video gives 2.0, and with outputTime
                    // still 0 it is 0.
                    if (FxConfig.isDebugMode(MyView.appContext) || FxConfig.isTestMode(MyView.appContext)) {
                        exportRate = MathUtil.roundFloat(MyView.this.outputTime != 0.0F
                                ? (TimeUtil.currentTimeMillis() - exportStartTime) / (MyView.this.outputTime * 1000.0F)
                                : 0.0F, 2, 0);
                        exportPassTime = (TimeUtil.currentTimeMillis() - exportStartTime) / 1000L;

                        // Uses the width and height of the clip under the renderer's current time;
                        // both are 0 when no clip covers that time.
                        int[] clipSize = getClipSizeAt(renderer.getRenderTime());
                        String romTypeString = "\nRomType:Internal Storage";
                        int romType;
                        // romType 2 asks Tools.getSdCardFreeSize for the external storage free
                        // size and 1 for the internal one; the label lists both stores when
                        // exporting to external storage.
                        if (VideoEditorApplication.isExportToSd2()) {
                            romTypeString = "\nRomType:Internal Storage" + "\nRomType:External Storage";
                            romType = 2;
                        } else {
                            romType = 1;
                        }
                        String debugInfo;
                        try {
                            long freeSize = Tools.getSdCardFreeSize(romType);
                            float current = MyView.this.outputTime;
                            // When the clock has passed the total, one 0.04 s step is taken off
                            // the shown time; any failure while building the block leaves it empty
                            // rather than stopping the handler.
                            debugInfo = "progress:" + msg.what + "/100"
                                    + "\nTime/totalTime:" + MathUtil.roundFloat(current > outputVideoTime ? current - 0.04F : current, 2, 0)
                                    + "/" + MathUtil.roundFloat(outputVideoTime, 2, 0)
                                    + "\npassTime:" + exportPassTime
                                    + "\nrate:1-" + exportRate
                                    + "\nframeCnt:" + outputFrameCnt
                                    + "\nphoneScreen[w*h]:" + screenWidth + "*" + screenHeight
                                    + "\nopenGLView[w*h]:" + viewWidth + "*" + viewHeight
                                    + "\noutputVideo[w*h]:" + outputWidth + "*" + outputHeight
                                    + "\nclip[w*h]:" + clipSize[0] + "*" + clipSize[1]
                                    + "\nRamAvaiMem:" + DeviceUtil.getAvailMemoryText(MyView.appContext) + romTypeString
                                    + "\nRomFreeSize:" + FileUtil.formatSize(freeSize, 1073741824L)
                                    + "\nvideoDecFmtIsRGB24OrNot:" + GlInfo.videoDecFmtIsRgb24
                                    + "\nisHardWareEncode:" + FxConfig.proEdition
                                    + "\nisHardWareDecode:" + FxConfig.hdrEnabled
                                    + "\nvideoMatrixIsNormalOrNot:" + FxConfig.videoMatrixNormalH + ":" + FxConfig.videoMatrixNormalV;
                        } catch (Exception e) {
                            e.printStackTrace();
                            debugInfo = "";
                        }
                        FxConfig.isDebugMode(MyView.appContext);
                        log(TAG, debugInfo);
                    }
                    log(TAG, "lastProgress:" + lastProgress + " msg.what:" + msg.what);
                    // A repeat of the last forwarded percent is dropped, so the same value is
                    // never sent twice in a row.
                    if (lastProgress == msg.what) {
                        return;
                    }
                    lastProgress = msg.what;
                    // A 100 arriving while isExporting is false also sets finished, which stops
                    // later messages of this run; both branches forward message 22 with state 0
                    // and the percent.
                    if (msg.what == 100 && !finished && !isExporting) {
                        finished = true;
                        Message msgobj = Message.obtain();
                        Bundle bundle = new Bundle();
                        msgobj.what = 22;
                        bundle.putInt("state", 0);
                        bundle.putInt("progress", msg.what);
                        msgobj.setData(bundle);
                        msgHandler.sendMessage(msgobj);
                    } else {
                        Message msgobj = Message.obtain();
                        Bundle bundle = new Bundle();
                        msgobj.what = 22;
                        bundle.putInt("state", 0);
                        bundle.putInt("progress", msg.what);
                        msgobj.setData(bundle);
                        msgHandler.sendMessage(msgobj);
                    }
                }
            }
        };
        // appContext and msgHandler are static, so the newest view replaces them for the static
        // callbacks such as onVideoPrepared and onVideoSeekComplete.
        appContext = VideoEditorApplication.getInstance().getApplicationContext();
        outputMode = false;
        outputStarted = false;
        log(TAG, "Set MyView.outputMode----E = " + outputMode);
        openGLexportEnd = false;
        encodeFrameIsNotEnded = true;
        log(TAG, "Set encodeFrameIsNotEnded----8 = " + encodeFrameIsNotEnded);
        // Foreground mode renders into an FxSurfaceView and reads frames through the static
        // FrameRenderer; background mode uses a VideoGLView and needs outBuffer allocated before
        // the first read-back.
        if (!FxConfig.backgroundViewEnabled) {
            glView = new FxSurfaceView(context);
            frameRenderer = new FrameRenderer();
        } else {
            glSurface = new VideoGLView(context);
            allocOutBuffer();
        }

        msgHandler = mHandler;

        // Only in background mode is this object registered as the renderer's RenderProcess here;
        // in foreground mode initData registers it before building nodes.
        if (!FxConfig.backgroundViewEnabled) {
            renderer = glView.getRender();
        } else {
            renderer = glSurface.getRender();
            if (renderer != null) {
                renderer.setRenderProcess(this);
            }
        }
        log(TAG, "themeTest filepath = " + FileManager.getThemeFilePath());

        // Kept weak so the view does not hold on to the Activity after it is gone.
        if (getRenderView() != null && getRenderView().getContext() instanceof Activity) {
            activityRef = new WeakReference<>((Activity) getRenderView().getContext());
        }
    }

    /**
     * Allocates outBuffer once, with 2 bytes per pixel when FrameRenderer.pixelFormat is 1 and 4
     * otherwise, plus 128 spare bytes. The pixel area is the configured maximum output area unless
     * a square of the screen width is larger. Example with a 1280x720 maximum and a 1080 px screen
     * width: 1080x1080 = 1,166,400 exceeds 921,600, so a 4-byte format gets 1,166,400 x 4 + 128 =
     * 4,665,728 bytes. A call while the buffer exists does nothing.
     */
    public static void allocOutBuffer() {
        if (outBuffer == null) {
            if (FrameRenderer.pixelFormat == 1) {
                int size = EditorActivity.screenWidth;
                if (size * size <= FxConfig.maxOutputWidth * FxConfig.maxOutputHeight) {
                    outBuffer = ByteBuffer.allocateDirect(FxConfig.maxOutputWidth * FxConfig.maxOutputHeight * 2 + 128)
                            .order(ByteOrder.nativeOrder());
                    log(TAG, "outbuf is allocated size " + FxConfig.maxOutputWidth + " x " + FxConfig.maxOutputHeight + "16bit");
                } else {
                    int side = EditorActivity.screenWidth;
                    outBuffer = ByteBuffer.allocateDirect(side * side * 2 + 128).order(ByteOrder.nativeOrder());
                    log(TAG, "outbuf is allocated size " + EditorActivity.screenWidth + " x " + EditorActivity.screenWidth + "16bit");
                }
            } else {
                int size = EditorActivity.screenWidth;
                if (size * size <= FxConfig.maxOutputWidth * FxConfig.maxOutputHeight) {
                    outBuffer = ByteBuffer.allocateDirect(FxConfig.maxOutputWidth * FxConfig.maxOutputHeight * 4 + 128)
                            .order(ByteOrder.nativeOrder());
                    log(TAG, "outbuf is allocated size " + FxConfig.maxOutputWidth + " x " + FxConfig.maxOutputHeight + "32bit");
                } else {
                    int side = EditorActivity.screenWidth;
                    outBuffer = ByteBuffer.allocateDirect(side * side * 4 + 128).order(ByteOrder.nativeOrder());
                    log(TAG, "outbuf is allocated size " + EditorActivity.screenWidth + " x " + EditorActivity.screenWidth + "16bit");
                }
            }
        }
    }

    /**
     * Writes through Logger.info only when logEnabled is set, so the many trace calls cost no more
     * than building their strings otherwise.
     */
    public static void log(String tag, String message) {
        if (logEnabled) {
            Logger.info(tag, message);
        }
    }

    /**
     * Posts message 26 to msgHandler with the flag under the key state; it reads the static
     * handler, so a view must have been constructed first.
     */
    public static void onVideoPrepared(boolean enabled) {
        log("VIDEOCONTROL", "onVideoPrepared");
        Message msg = new Message();
        msg.what = 26;
        Bundle b = new Bundle();
        b.putBoolean("state", enabled);
        msg.setData(b);
        msgHandler.sendMessage(msg);
    }

    /**
     * Forwards a finished seek to msgHandler as message 27, with the player's position in
     * milliseconds under cur_time_seek_complete; a null player is ignored.
     */
    public static void onVideoSeekComplete(MediaPlayer mp) {
        if (mp == null) {
            return;
        }

        int seekCompTime = 0;
        // getCurrentPosition can throw IllegalStateException when the player is not in a valid
        // state; the position then stays 0 and the message is still sent.
        try {
            seekCompTime = mp.getCurrentPosition();
        } catch (Exception e) {
        }

        log("Seek", "onVideoSeekComplete lastSeekTime:" + lastSeekTime + ",timeAfterSeek:" + seekCompTime);

        // A completion landing exactly on the last requested seek time is dropped; a position of 0
        // is always forwarded.
        if (seekCompTime != 0 && seekCompTime == lastSeekTime) {
            return;
        }
        log("Seek", "onVideoSeekComplete new time" + seekCompTime);

        Message msg = new Message();
        Bundle b = new Bundle();
        msg.what = 27;
        b.putInt("cur_time_seek_complete", seekCompTime);
        msg.setData(b);
        msgHandler.sendMessage(msg);
    }

    public static void enableImagePlay() {
        imagePlayEnabled = true;
    }

    public static void disableImagePlay() {
        imagePlayEnabled = false;
    }

    /**
     * Only the background view has its own render thread to stop; in foreground mode this does
     * nothing.
     */
    public static void exitRender() {
        if (FxConfig.backgroundViewEnabled) {
            log(TAG, "backgroundView.exitRender");
            BaseGLView.exitRender();
        }
    }

    /**
     * 输出尺寸过大时关闭硬件编码
     */
    public static void checkHwEncodeSize(int width, int height) {
        // Above 8284160 input pixels, and unless large hardware encodes are allowed, proEdition is
        // cleared, and every later proEdition check in this class, such as the 16-pixel rounding
        // in getBestOutSize and the encoder setup in endRender, takes the software path.
        if (height * width > 8284160 && !FxConfig.hwEncodeLargeAllowed) {
            FxConfig.proEdition = false;
        }
    }

    /**
     * Debug aid: wraps the frame buffer in a bitmap of the current pixel format and writes it as a
     * JPEG at quality 80 to the frame image directory. The counter runs for the life of the view,
     * not per export.
     */
    private void saveFrameBitmap(int width, int height, ByteBuffer drawBuffer) {
        savedFrameCount++;

        int format = FrameRenderer.pixelFormat;
        Bitmap saveBmp;
        if (format == 1) {
            saveBmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } else if (format == 2) {
            saveBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } else {
            saveBmp = null;
        }

        saveBmp.copyPixelsFromBuffer(drawBuffer);
        // %4d pads the counter with spaces to four characters, so frame 7 is named with three
        // spaces before the 7.
        String filename = String.format("%4d", savedFrameCount);
        // The directory is only created before the first frame.
        if (savedFrameCount == 1) {
            FileUtil.createDirectory(FileManager.getFrameImageDir());
        }
        FileUtil.saveBitmap(saveBmp, FileManager.getFrameImageDir() + filename + ".jpg", 80);
        saveBmp.recycle();
    }

    /**
     * 限制图片对应的bitmap的数量
     */
    private void limitImageClips(MediaPin p, boolean isForOutput) {
        // Acts only on an image pin with no bitmap loaded yet, just before beginRender lets it
        // load one. If the pin is not yet tracked and imagePins has reached the limit for preview
        // or output, the pin at index limit minus 2 has its bitmap recycled and is dropped from
        // the list to make room.
        if (p != null && !p.bitmapUpdated && p.getMediaType() == MediaType2.Image) {
            int maxImagePinCount = FxConfig.getMaxImagePins(isForOutput);
            if (!clipManager.imagePins.contains(p) && clipManager.imagePins.size() >= maxImagePinCount) {
                MediaPin pin2 = clipManager.imagePins.get(maxImagePinCount - 2);
                pin2.bitmapUpdated = false;
                pin2.recycleBitmap();
                clipManager.imagePins.remove(pin2);
            }
        }
    }

    /**
     * 根据素材宽高返回相适应的输出视频宽高
     *
     * @return int[0] 输出视频的宽度，int[1]输出视频的高度，int[2]最大输入视频的宽度，int[3]最大输入视频的高度
     */
    public static int[] getBestOutSize(MediaDatabase2 mMediaDatabase, int view_width, int view_height) {
        log("JNIMsg", "MyView.getBestOutSize is called~ view_width:" + view_width + " view_height:" + view_height);
        // Picks the export frame size and stores it in outputWidth and outputHeight. It takes the
        // largest displayed clip size, fits it to the view's aspect and bounds, caps it by the
        // quality size and the largest input side, then snaps near-standard sizes and rounds for
        // the encoder. The screen size stored here is shown in the debug status block.
        screenWidth = VideoEditorApplication.screenWidth;
        screenHeight = VideoEditorApplication.screenHeight;
        log("JNIMsg", "ScreenMaxWidth:" + screenWidth + " ScreenMaxHeight:" + screenHeight);
        // Sets viewWidth and viewHeight, which bound every later step.
        adjustViewSize(view_width, view_height);
        int maxInputVideoWidth = 0;  // 最大输入视频的宽度
        int maxInputVideoHeight = 0; // 最大输入视频的高度
        try {
            // Every later aspect fit uses this width over height of the view, for example 720/1280
            // = 0.5625.
            double aspectRatio_view = (viewWidth + 0.0F) / (viewHeight + 0.0F);
            log("JNIMsg", "ViewMaxWidth:" + viewWidth + " ViewMaxHeight:" + viewHeight + " aspect_ratio:" + aspectRatio_view);
            ArrayList<MediaClipEntity> clips = mMediaDatabase.getClipArray();
            int clipTotalNum = clips.size();
            log("JNIMsg", "clip totoal num = " + clipTotalNum);
            int maxVideoWidth = 0;
            int maxVideoHeight = 0;

            // Two maxima are kept: the displayed bounding size, where clips rotated by 90 or -90
            // degrees count with width and height swapped, and the stored size of the clip with
            // the largest pixel area, which checkHwEncodeSize and the final upscale cap use.
            for (int index = 0; index < clipTotalNum; index++) {
                int videoWidth = clips.get(index).width;
                int videoHeight = clips.get(index).height;
                int rotation = clips.get(index).rotation;
                MediaType2 mediaType = clips.get(index).type;
                log("JNIMsg", " the " + index + "clip videoWidth = " + videoWidth + "clip videoHeight = " + videoHeight);
                log("JNIMsg", " the " + index + "clip rotation = " + rotation);
                if (rotation != 90 && rotation != -90) {
                    if (videoWidth > maxVideoWidth) {
                        maxVideoWidth = videoWidth;
                    }
                    if (videoHeight > maxVideoHeight) {
                        maxVideoHeight = videoHeight;
                    }
                } else {
                    if (videoHeight > maxVideoWidth) {
                        maxVideoWidth = videoHeight;
                    }
                    if (videoWidth > maxVideoHeight) {
                        maxVideoHeight = videoWidth;
                    }
                }
                if (videoHeight * videoWidth > maxInputVideoWidth * maxInputVideoHeight) {
                    maxInputVideoWidth = videoWidth;
                    maxInputVideoHeight = videoHeight;
                }
            }
            log("JNIMsg", " the input video max width =" + maxInputVideoWidth + "max height = " + maxInputVideoHeight);
            // 保证编码器是8的倍数
            maxVideoWidth = maxVideoWidth / 8 * 8;
            // Rounding down to multiples of 8 here and after each later fit keeps every
            // intermediate size aligned for the encoder.
            maxVideoHeight = maxVideoHeight / 8 * 8;
            log("JNIMsg", " the media clip max width =" + maxVideoWidth + "max height = " + maxVideoHeight);
            checkHwEncodeSize(maxInputVideoWidth, maxInputVideoHeight);

            // Fits the bounding size to the view aspect by growing one side. With a 0.5625 view
            // and a 1920x1080 maximum, the width matching height 1080 is 607, rounded to 600, and
            // the height matching width 1920 is 3413, rounded to 3408; since 1920 > 600 the height
            // becomes 3408, giving 1920x3408.
            int WidthMaintainAspectUp = (int) (maxVideoHeight * aspectRatio_view) / 8 * 8;
            int HeightMaintainAspectUp = (int) (maxVideoWidth / aspectRatio_view) / 8 * 8;
            log("JNIMsg", " WidthMaintainAspect = " + WidthMaintainAspectUp);
            log("JNIMsg", " HeightMaintainAspect = " + HeightMaintainAspectUp);

            if (maxVideoWidth > WidthMaintainAspectUp) {
                maxVideoHeight = HeightMaintainAspectUp;
            } else if (maxVideoHeight > HeightMaintainAspectUp) {
                maxVideoWidth = WidthMaintainAspectUp;
            }

            // The clip size is used only when it fits inside the view; otherwise the view size is
            // taken. In the example above, 1920x3408 does not fit a 720x1280 view, so the output
            // starts at 720x1280.
            if (maxVideoWidth <= viewWidth && maxVideoHeight <= viewHeight) {
                outputWidth = maxVideoWidth;
                outputHeight = maxVideoHeight;
            } else {
                outputWidth = viewWidth;
                outputHeight = viewHeight;
            }

            int MaxOutputWidth;
            int MaxOutputHeight;
            // The configured maximum is used as given for portrait or square views and with its
            // sides swapped for landscape views.
            if (aspectRatio_view <= 1.0) {
                MaxOutputWidth = FxConfig.maxOutputWidth;
                MaxOutputHeight = FxConfig.maxOutputHeight;
            } else {
                MaxOutputWidth = FxConfig.maxOutputHeight;
                MaxOutputHeight = FxConfig.maxOutputWidth;
            }
            // min_aspect_ratio and max_aspect_ratio are the configured maximum's width over height
            // and height over width. The four cases below keep one bound side and compute the
            // other from the view aspect, rounded down to a multiple of 8, depending on which side
            // of those ratios the view falls.
            double min_aspect_ratio = (FxConfig.maxOutputWidth + 0.0F) / (FxConfig.maxOutputHeight + 0.0F);
            double max_aspect_ratio = (FxConfig.maxOutputHeight + 0.0F) / (FxConfig.maxOutputWidth + 0.0F);
            log("JNIMsg", " aspect_ratio = " + aspectRatio_view);
            log("JNIMsg", " min_aspect_ratio = " + min_aspect_ratio);
            log("JNIMsg", " max_aspect_ratio = " + max_aspect_ratio);

            int adjustedWidth;
            int adjustedHeight;
            if (aspectRatio_view <= 1.0 && aspectRatio_view >= min_aspect_ratio) {
                adjustedHeight = (int) (MaxOutputWidth / aspectRatio_view) / 8 * 8;
                adjustedWidth = MaxOutputWidth;
            } else if (aspectRatio_view <= 1.0 && aspectRatio_view < min_aspect_ratio) {
                adjustedWidth = (int) (MaxOutputHeight * aspectRatio_view) / 8 * 8;
                adjustedHeight = MaxOutputHeight;
            } else if (aspectRatio_view > 1.0 && aspectRatio_view >= max_aspect_ratio) {
                adjustedHeight = (int) (MaxOutputWidth / aspectRatio_view) / 8 * 8;
                adjustedWidth = MaxOutputWidth;
            } else if (aspectRatio_view > 1.0 && aspectRatio_view < max_aspect_ratio) {
                adjustedWidth = (int) (MaxOutputHeight * aspectRatio_view) / 8 * 8;
                adjustedHeight = MaxOutputHeight;
            } else {
                adjustedHeight = 0;
                adjustedWidth = 0;
            }
            // The fitted values only replace the bounds when they are not larger, so the bound
            // never grows here.
            if (adjustedHeight <= MaxOutputHeight) {
                MaxOutputHeight = adjustedHeight;
            }
            if (adjustedWidth <= MaxOutputWidth) {
                MaxOutputWidth = adjustedWidth;
            }
            log("JNIMsg", " MaxOutputWidthMaintainAspect = " + MaxOutputWidth);
            log("JNIMsg", " MaxOutputHeightMaintainAspect = " + MaxOutputHeight);

            // When the output exceeds the aspect-fitted bound, both sides take the bound.
            if (outputWidth > MaxOutputWidth) {
                outputWidth = MaxOutputWidth;
                outputHeight = MaxOutputHeight;
            } else if (outputHeight > MaxOutputHeight) {
                outputHeight = MaxOutputHeight;
                outputWidth = MaxOutputWidth;
            }
            // getQualityByRatio returns a short-side size for the aspect class; with outputQuality
            // 1 the shorter side is capped at it and the longer one scaled to keep the aspect.
            // Example: 1080x1920 with a cap of 720 becomes 720 by 720 x 1920/1080 = 1280.
            int outPutQuality = getQualityByRatio(outputWidth, outputHeight);
            log("JNIMsg", "outPutQuality = " + outputQuality);
            if (outputQuality == 1) { // 最优画质
                int curWidth = outputWidth;
                int curHeight = outputHeight;
                if (curWidth <= curHeight && curWidth > outPutQuality) {
                    outputWidth = outPutQuality;
                    outputHeight = (int) ((double) outPutQuality * ((curHeight + 0.0F) / (curWidth + 0.0F)));
                } else if (curHeight <= curWidth && curHeight > outPutQuality) {
                    outputHeight = outPutQuality;
                    outputWidth = (int) ((double) outPutQuality * ((curWidth + 0.0F) / (curHeight + 0.0F)));
                }
            }

            // 保证编码器是8的倍数
            outputWidth = outputWidth / 8 * 8;
            outputHeight = outputHeight / 8 * 8;
        } catch (Exception e) {
            outputWidth = viewWidth / 8 * 8;
            outputHeight = viewHeight / 8 * 8;
        }

        // The output's longer side never exceeds the largest input clip's longer side. Example: a
        // 1280x720 output and a 960x540 largest clip give height 720 x 960 / 1280 = 540, rounded
        // to 536, and width 960. Square outputs are left as they are.
        if (maxInputVideoWidth > 0 && maxInputVideoHeight > 0
                && Math.max(outputWidth, outputHeight) > Math.max(maxInputVideoWidth, maxInputVideoHeight)) {
            int curWidth = outputWidth;
            int curHeight = outputHeight;
            if (curWidth > curHeight) {
                outputHeight = curHeight * Math.max(maxInputVideoWidth, maxInputVideoHeight) / outputWidth;
                outputHeight = outputHeight / 8 * 8;
                outputWidth = Math.max(maxInputVideoWidth, maxInputVideoHeight);
                outputWidth = outputWidth / 8 * 8;
            } else if (curHeight > curWidth) {
                outputWidth = curWidth * Math.max(maxInputVideoWidth, maxInputVideoHeight) / outputHeight;
                outputWidth = outputWidth / 8 * 8;
                outputHeight = Math.max(maxInputVideoWidth, maxInputVideoHeight);
                outputHeight = outputHeight / 8 * 8;
            }
            log("JNIMsg", "max(outputWidth, outputHeight) > max(maxInputVideoWidth, maxInputVideoHeight)"
                    + "the video output is adjusted by outputWidth =" + outputWidth + "outputHeight = " + outputHeight);
        }

        // A short side within 16 px of 360 or 480 is snapped to it exactly, which can leave it off
        // the multiple of 8; for squares both sides move together.
        if (outputWidth < outputHeight) {
            if (Math.abs(outputWidth - 360) <= 16)
                outputWidth = 360;
            else if (Math.abs(outputWidth - 480) <= 16)
                outputWidth = 480;
        } else if (outputHeight < outputWidth) {
            if (Math.abs(outputHeight - 360) <= 16)
                outputHeight = 360;
            else if (Math.abs(outputHeight - 480) <= 16)
                outputHeight = 480;
        } else {
            if (Math.abs(outputWidth - 360) <= 16) {
                outputWidth = 360;
                outputHeight = 360;
            } else if (Math.abs(outputWidth - 480) <= 16) {
                outputWidth = 480;
                outputHeight = 480;
            }
        }
        // 360P,480P,720P分辨率
        if (Math.abs(outputWidth - 360) <= 16 && Math.abs(outputHeight - 640) <= 16
                && view_width >= 360 && view_height >= 640) {
            outputWidth = 360;
            outputHeight = 640;
        } else if (Math.abs(outputHeight - 360) <= 16 && Math.abs(outputWidth - 640) <= 16
                && view_width >= 640 && view_height >= 360) {
            outputWidth = 640;
            outputHeight = 360;
        }
        // This block and the one above snap to exact 360x640, 480x640 and 720x1280 in either
        // orientation when both sides are within 16 px and the requested view is at least that
        // large; 1080x1920 is handled after the 16-pixel rounding below.
        if (Math.abs(outputWidth - 480) <= 16 && Math.abs(outputHeight - 640) <= 16
                && view_width >= 480 && view_height >= 640) {
            outputWidth = 480;
            outputHeight = 640;
        } else if (Math.abs(outputHeight - 480) <= 16 && Math.abs(outputWidth - 640) <= 16
                && view_width >= 640 && view_height >= 480) {
            outputWidth = 640;
            outputHeight = 480;
        }
        if (Math.abs(outputWidth - 720) <= 16 && Math.abs(outputHeight - 1280) <= 16
                && view_width >= 720 && view_height >= 1280) {
            outputWidth = 720;
            outputHeight = 1280;
        } else if (Math.abs(outputHeight - 720) <= 16 && Math.abs(outputWidth - 1280) <= 16
                && view_width >= 1280 && view_height >= 720) {
            outputWidth = 1280;
            outputHeight = 720;
        }
        // The view size stays an upper bound after the snapping, which can have grown a side by up
        // to 16 px.
        if (outputWidth > viewWidth) {
            outputWidth = viewWidth / 8 * 8;
        }
        if (outputHeight > viewHeight) {
            outputHeight = viewHeight / 8 * 8;
        }
        // With hardware encoding each side is rounded down to a multiple of 16.
        if (FxConfig.proEdition) { // 硬件编码要求16的倍数
            outputWidth = outputWidth / 16 * 16;
            outputHeight = outputHeight / 16 * 16;
        }
        // 1080 is not a multiple of 16, so this check runs after the rounding: 1080x1920 rounded
        // to 1072x1920 is within 16 px and is set back to exactly 1080x1920 when the requested
        // view is large enough.
        if (Math.abs(outputWidth - 1080) <= 16 && Math.abs(outputHeight - 1920) <= 16
                && view_width >= 1080 && view_height >= 1920) {
            outputWidth = 1080;
            outputHeight = 1920;
        } else if (Math.abs(outputHeight - 1080) <= 16 && Math.abs(outputWidth - 1920) <= 16
                && view_width >= 1920 && view_height >= 1080) {
            outputWidth = 1920;
            outputHeight = 1080;
        }
        log("JNIMsg", " the video output is set by outputWidth =" + outputWidth + "outputHeight = " + outputHeight);
        // Returns output width and height, then the largest input clip's stored width and height,
        // which allocEncodingBuffer uses to size the software encoder buffer.
        return new int[]{outputWidth, outputHeight, maxInputVideoWidth, maxInputVideoHeight};
    }

    /**
     * 根据长宽比选择输出视频质量
     */
    private static int getQualityByRatio(int viewWidth, int viewHeight) {
        // Classifies by long side over short side: below 1.3 is square, below 1.7 normal, anything
        // else wide. 4:3 (1.33) is normal and 16:9 (1.78) is wide; each class maps to a configured
        // size.
        double ratio = (viewWidth >= viewHeight) ? (viewWidth + 0.0F) / (viewHeight + 0.0F) : (viewHeight + 0.0F) / (viewWidth + 0.0F);
        if (ratio < 1.3f) {
            return FxConfig.qualitySizeSquare;
        } else if (ratio < 1.7f) {
            return FxConfig.qualitySizeNormal;
        }
        return FxConfig.qualitySizeWide;
    }

    /**
     * 根据手机宽高适配OpenGL View的显示大小
     */
    private static void adjustViewSize(int view_width, int view_height) {
        // In background mode without a full-screen view, the GL view gets FxConfig's short side
        // and a long side from the requested aspect, capped by the configured long side. If those
        // were 720 and 1280, a 1080x2340 request (0.4615) first gives 720x1560, then, being
        // narrower than 0.5625, is refit to height 1280 and width 590, rounded to 584. Otherwise
        // the requested size is used unchanged.
        if (FxConfig.backgroundViewEnabled && true != FxConfig.fullScreenView) {
            float aspect_ratio_view = (view_width + 0.0F) / (view_height + 0.0F);
            float aspect_ratio_gl = (FxConfig.glShortSide + 0.0F) / (FxConfig.glLongSide + 0.0F);
            double ratio = aspect_ratio_view;

            if (ratio <= 1.0) {
                viewWidth = FxConfig.glShortSide;
                viewHeight = (int) ((viewWidth + 0.0F) / aspect_ratio_view) / 8 * 8;
            } else {
                int shortSide = FxConfig.glShortSide;
                viewWidth = (int) ((shortSide + 0.0F) * aspect_ratio_view) / 8 * 8;
                viewHeight = shortSide;
            }

            // Only aspects narrower than the configured GL aspect, in either orientation, are
            // refit against the long side.
            if (ratio < 1.0 && aspect_ratio_view < aspect_ratio_gl) {
                viewHeight = FxConfig.glLongSide;
                viewWidth = (int) ((viewHeight + 0.0F) * aspect_ratio_view) / 8 * 8;
            } else if (ratio > 1.0 && aspect_ratio_view > 1.0F / aspect_ratio_gl) {
                viewWidth = FxConfig.glLongSide;
                viewHeight = (int) ((viewWidth + 0.0F) / aspect_ratio_view) / 8 * 8;
            }
        } else {
            viewWidth = view_width;
            viewHeight = view_height;
        }
    }

    public static void setOutputQuality(int quality) {
        outputQuality = quality;
    }

    /**
     * 得到编码使用的buffer
     */
    public static ByteBuffer getEncodeBuffer() {
        // In foreground mode the buffer comes from the static FrameRenderer; in background mode it
        // is outBuffer, allocated on first use. Every caller gets the same shared buffer, holding
        // whatever frame was last read into it.
        if (!FxConfig.backgroundViewEnabled) {
            FrameRenderer current = frameRenderer;
            // The assignment inside the test runs whenever the current renderer is missing or has
            // no buffer. The new renderer then gets MediaPin.decodeBuffer if one exists, and
            // outBuffer otherwise.
            if ((current == null || current.getBuffer() == null)
                    && (frameRenderer = new FrameRenderer()).getBuffer() == null) {
                ByteBuffer pBuffer = MediaPin.decodeBuffer;
                if (pBuffer != null) {
                    frameRenderer.setBuffer(pBuffer);
                } else {
                    if (outBuffer == null) {
                        allocOutBuffer();
                    }
                    frameRenderer.setBuffer(outBuffer);
                }
            }
            return frameRenderer.getBuffer();
        }
        if (outBuffer == null) {
            allocOutBuffer();
        }
        return outBuffer;
    }

    /**
     * Returns the track of whichever view this instance built, or null after releaseBackgroundView
     * or when that view is missing.
     */
    private VideoTrack getVideoTrack() {
        if (!FxConfig.backgroundViewEnabled) {
            FxSurfaceView view = this.glView;
            if (view == null) {
                return null;
            }
            return view.getVideoTrack();
        }
        VideoGLView surface = glSurface;
        if (surface == null) {
            return null;
        }
        return surface.getVideoTrack();
    }

    /**
     * 返回输出视频的总时间（单位为秒）
     */
    public float getTotalOutputTime() {
        // 0 means not yet known: the total duration is then read from the timeline's render data
        // and posted as message 4. resetMediaList and beginOutput set it back to 0, and timeline
        // must be set before this runs.
        if (outputVideoTime == 0.0F) {
            outputVideoTime = timeline.getRenderData().getTotalDuration();
            Message message = new Message();
            message.what = 4;
            message.obj = outputVideoTime;
            msgHandler.sendMessage(message);
        }
        log(TAG, "getTotalOutPutTime output_video_time:" + outputVideoTime);
        return outputVideoTime;
    }

    /**
     * Applies the mute to the video pins behind texture 0 and texture 1 of every node active in
     * the last beginRender; image pins and textures without a pin are skipped. Any exception is
     * caught so a render callback is not interrupted.
     */
    public void setVideoMuteExt(boolean mute, boolean force) {
        log("setVideoVol", "MyView.setVideoMuteExt mute:" + mute + " force:" + force);
        Vector<FxNodeBase> effects = this.activeEffects;
        if (effects == null) {
            return;
        }

        try {
            int effectCount = effects.size();
            for (int i = 0; i < effectCount; i++) {
                FxNodeBase fx = this.activeEffects.get(i);
                FrameRenderer texture0 = fx.getTexture(0);
                FrameRenderer texture1 = fx.getTexture(1);
                MediaPin pin1 = clipManager.getPinByRenderer(texture0);
                MediaPin pin2 = clipManager.getPinByRenderer(texture1);

                if (pin1 != null && pin1.getMediaType() == MediaType2.Video) {
                    pin1.setVideoMute(mute, force);
                }

                if (pin2 != null && pin2.getMediaType() == MediaType2.Video) {
                    pin2.setVideoMute(mute, force);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getVideoTimeStatic() {
        log(TAG, "MyView.getVideoTimeStatic");
        return MediaPin.getVideoTimeStatic();
    }

    /**
     * Stops the renderer's playback, whereas pauseRender only pauses the render loop.
     */
    public void pausePlayback() {
        FxRenderer current = renderer;
        if (current != null) {
            current.stopPlay();
        }
    }

    /**
     * Foreground mode returns the FxSurfaceView, background mode the VideoGLView, which is null
     * after releaseBackgroundView.
     */
    public View getRenderView() {
        if (!FxConfig.backgroundViewEnabled) {
            return glView;
        }
        return glSurface;
    }

    /**
     * resetPlayState calls this before stopping playback and seeking back to 0.
     */
    public void releaseVideoBuffers() {
        MediaPin.releasePlayerAsync();
    }

    /**
     * 初始化片段及转场效果
     */
    private void initEffects(VideoTrack track, MediaDatabase2 mediaDatabase, int state) {
        // Builds one node per effect entry between begin and end, each bound to the pins of its
        // one or two clips. Camera state 9 makes a timeline node over the first clip only; other
        // states set the clip volume, load a u3d or plain effect, and add a timeline node when a
        // first clip exists or a canvas node otherwise. The loop stops for good at a missing
        // effect or any exception.
        log(TAG, "initEffects begin~ type:" + state);
        ArrayList<EffectEntity> params = mediaDatabase.getEffectList();
        if (params != null) {
            int size = params.size();
            int begin = 0;
            int end = size;
            // A seek range limits the build to those indices, so a change near the playhead shows
            // before the full rebuild that reloadClips runs.
            if (seekStartIndex != -1 && seekEndIndex != -1) {
                begin = seekStartIndex;
                end = seekEndIndex;
            }
            for (int i = begin; i < end; i++) {
                try {
                    EffectEntity effect = params.get(i);
                    if (9 == state) {
                        MediaClipEntity clipEntity0 = effect.clipEntity0;
                        // The clip's type is overwritten with Camera on the entity passed in,
                        // which in initData belongs to the deep copy.
                        clipEntity0.type = MediaType2.Camera;
                        MediaPin pin1 = clipManager.getPin(clipEntity0);
                        BaseEffect imgEffect = FxManager.getEffect(appContext, effect.effectID);
                        FxNodeBase camera = new FxNodeBase(imgEffect, effect.startTime, effect.endTime);
                        if (pin1 != null) {
                            camera.setTexture(0, pin1.getRenderer());
                            if (effect.clipEntity0.hasFiterEffect) {
                                camera.setPass(0, FxManager.getEffect(appContext, effect.clipEntity0.fiterEffectID));
                            }
                            track.addTimelineNode(camera);
                        }
                    } else {
                        MediaPin pin1 = null;
                        MediaPin pin2 = null;
                        if (effect.clipEntity0 != null) {
                            // Marks a full reload as needed when a range is set and either the
                            // first entry's clip has no pin yet in a list of two or more effects,
                            // or effects lie past the range end; reload type 0 then rebuilds
                            // everything.
                            if (i == begin && size >= 2
                                    && clipManager.findPin(effect.clipEntity0) == null
                                    && seekStartIndex != -1 && seekEndIndex != -1
                                    || size > end && seekStartIndex != -1 && seekEndIndex != -1) {
                                needReloadClips = true;
                                reloadType = 0;
                            }

                            // getPin returns the clip's pin, which beginRender looks up again
                            // through its renderer; the bitmap is marked stale so the next prepare
                            // loads it again.
                            pin1 = clipManager.getPin(effect.clipEntity0);
                            pin1.bitmapUpdated = false;
                            // 设置背景音乐音量
                            float audioVolume = -1.0F;
                            // The clip volume comes from the last background music entry, else the
                            // last voice entry, else the last recording, as videoVolume/100;
                            // videoVolume 50 gives 0.5. With none of them the clip plays at 1.0.
                            ArrayList<MusicClip> musicList = mediaDatabase.getMusicList();
                            if (musicList != null && musicList.size() > 0) {
                                audioVolume = musicList.get(musicList.size() - 1).videoVolume / 100.0F;
                            } else {
                                ArrayList<VoiceClip> voiceList = mediaDatabase.getVoiceList();
                                if (voiceList != null && voiceList.size() > 0) {
                                    audioVolume = voiceList.get(voiceList.size() - 1).videoVolume / 100.0F;
                                } else {
                                    ArrayList<RecordEntity> soundList = mediaDatabase.getRecordList();
                                    if (soundList != null && soundList.size() > 0) {
                                        audioVolume = soundList.get(soundList.size() - 1).videoVolume / 100.0F;
                                    }
                                }
                            }

                            if (audioVolume >= 0.0F) {
                                pin1.setVideoVolume(audioVolume, false);
                            } else {
                                pin1.setVideoVolume(1.0F, false);
                            }
                        }
                        if (effect.clipEntity1 != null) {
                            pin2 = clipManager.getPin(effect.clipEntity1);
                        }
                        BaseEffect nodeEffect;
                        // effectMode 1 loads a u3d transition from effectPath; effect ID 0 with a
                        // theme and a picture-in-picture u3d path on the first clip loads that;
                        // anything else comes from FxManager by ID. u3d effects get the timeline's
                        // canvas size before use.
                        if (1 == effect.effectMode) {
                            U3dTheme u3dTheme = FxManager.loadU3dTheme(effect.effectPath);
                            nodeEffect = u3dTheme;
                            log(TAG, "U3D_TEST TRANS_PATH:" + effect.effectPath);
                            if (nodeEffect != null) {
                                u3dTheme.setCanvasSize(timeline.getCanvasSize(true), timeline.getCanvasSize(false));
                            }
                        } else if (effect.effectID == 0
                                && mediaDatabase.getThemeEntity() != null
                                && effect.clipEntity0.u3dEffectEntityPinP != null) {
                            U3dTheme u3dTheme = FxManager.loadU3dTheme(effect.clipEntity0.u3dEffectEntityPinP.u3dEffectPath);
                            nodeEffect = u3dTheme;
                            log(TAG, "U3D_TEST PINP_PATH:" + effect.clipEntity0.u3dEffectEntityPinP.u3dEffectPath);
                            if (nodeEffect != null) {
                                u3dTheme.setCanvasSize(timeline.getCanvasSize(true), timeline.getCanvasSize(false));
                            }
                        } else {
                            nodeEffect = FxManager.getEffect(appContext, effect.effectID);
                        }
                        // A missing effect ends the whole loop, so later entries get no node in
                        // this build.
                        if (nodeEffect == null) {
                            break;
                        }
                        FxNodeBase needdraw = new FxNodeBase(nodeEffect, effect.startTime, effect.endTime);
                        // With a first clip the node becomes a timeline node drawing its textures,
                        // each with the clip's filter and, when grayEffect is set, effect 49 added
                        // on top; a second clip fills texture 1. Without one it becomes a canvas
                        // node typed from the effect ID.
                        if (pin1 != null) {
                            needdraw.setTexture(0, pin1.getRenderer());
                            if (effect.clipEntity0.hasFiterEffect) {
                                needdraw.addEffect(0, FxManager.getEffect(appContext, effect.clipEntity0.fiterEffectID));
                            }
                            if (grayEffect) {
                                needdraw.addEffect(0, FxManager.getEffect(appContext, 49));
                            }
                            if (pin2 != null) {
                                needdraw.setTexture(1, pin2.getRenderer());
                                if (effect.clipEntity1.hasFiterEffect) {
                                    needdraw.addEffect(1, FxManager.getEffect(appContext, effect.clipEntity1.fiterEffectID));
                                }
                                if (grayEffect) {
                                    needdraw.addEffect(1, FxManager.getEffect(appContext, 49));
                                }
                            }
                            track.addTimelineNode(needdraw);
                        } else {
                            needdraw.setNodeType(FxManager.getNodeType(effect.effectID));
                            track.addCanvasNode(needdraw);
                        }

                        // During a range build that already needs a reload, the loop stops after
                        // index 1 and the full rebuild adds the rest.
                        if (needReloadClips && seekStartIndex != -1 && seekEndIndex != -1 && i == 1) {
                            break;
                        }
                        if (FxConfig.moveEffectEnabled) {
                            if (particleHelper == null) {
                                particleHelper = new ParticleHelper();
                            }
                            // Particle movement is applied for the first six entries of the range
                            // and, without a pending reload, for the last one. The mode comes from
                            // the theme's moveType when nonzero, else from the title's move
                            // setting (RANDOM 1, RANDOM_NOT_SQUARE 2, ALLLEFT 3, others 0).
                            if (i <= begin + 5 || !needReloadClips && i == end - 1) {
                                try {
                                    int themeMode;
                                    if (mediaDatabase.getThemeEntity() != null && mediaDatabase.getThemeEntity().moveType != 0) {
                                        themeMode = mediaDatabase.getThemeEntity().moveType;
                                    } else if (mediaDatabase.getTitleEntity() != null
                                            && mediaDatabase.getTitleEntity().getMove() != FxTitleEntity.Move.NONE) {
                                        switch (mediaDatabase.getTitleEntity().getMove()) {
                                            case RANDOM:
                                                themeMode = 1;
                                                break;
                                            case RANDOM_NOT_SQUARE:
                                                themeMode = 2;
                                                break;
                                            case ALLLEFT:
                                                themeMode = 3;
                                                break;
                                            default:
                                                themeMode = 0;
                                                break;
                                        }
                                    } else {
                                        themeMode = 0;
                                    }
                                    ParticleHelper.apply(particleHelper, getVideoTrack(), clipManager, themeMode);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure stops the build at this entry; nodes added for earlier entries
                    // stay on the track.
                    e.printStackTrace();
                    break;
                }
            }
        }
        log(TAG, "initEffects end~ ");
    }

    /**
     * 初始化u3d特效：先同步加载最近编辑的特效，其余在线程中加载
     */
    private void initFxU3D(final VideoTrack track, final MediaDatabase2 mediaDatabase, final int state) {
        // Prepares one unfinished range per u3d effect, then loads the effect with
        // ConfigFxActivity.curFxId on this thread, so that one is ready first. A new thread then
        // loads the rest and sorts the canvas nodes again; beginRender waits through isFxInited
        // until the range under the current time is marked finished.
        log(TAG, "initFxU3D begin~ ");
        // The ranges of an earlier build are dropped before the new ones are added.
        fxStates.clear();
        List<FxU3DEntity> params = mediaDatabase.getFxU3dList();
        if (params != null && params.size() > 0) {
            for (FxU3DEntity entity : params) {
                FxTimeRange time = new FxTimeRange();
                time.initFinished = false;
                time.gVideoEndTime = entity.gVideoEndTime;
                time.gVideoStartTime = entity.gVideoStartTime;
                fxStates.add(time);
            }
        }
        int lastFxId = ConfigFxActivity.curFxId;
        if (lastFxId > 0) {
            initFxU3DRun(track, mediaDatabase, state, lastFxId);
        }
        // Cleared before the thread starts; setting it later makes that thread stop between
        // effects.
        fxInterrupted = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                MyView.this.initFxU3DRun(track, mediaDatabase, state, 0);
                track.sortCanvasNodes();
            }
        }).start();
        log(TAG, "initFxU3D end~ ");
    }

    /**
     * 加载u3d特效；id大于0时只加载该id的特效
     */
    private void initFxU3DRun(VideoTrack track, MediaDatabase2 mediaDatabase, int state, int id) {
        // Adds a canvas node for each u3d effect entry. With an id above 0 only that entry is
        // loaded; with 0 every entry except the last edited one is loaded, stopping early when
        // fxInterrupted is set. fxType 1 loads a U3dTheme directly; other types use the effect for
        // state with the entry's placement passed as string parameters.
        log(TAG, "initFxU3D run begin~ ");
        long runStart = TimeUtil.currentTimeMillis();
        List<FxU3DEntity> params = mediaDatabase.getFxU3dList();
        if (params != null && params.size() > 0) {
            FxConfig.u3dFxInfo = "";
            for (FxU3DEntity entity : params) {
                if (id > 0 && entity.id != id) {
                    continue;
                }
                if (id == 0) {
                    int lastFxId = ConfigFxActivity.curFxId;
                    if (lastFxId > 0 && lastFxId == entity.id) {
                        continue;
                    }
                }
                if (fxInterrupted && id == 0) {
                    log(TAG, "initFxU3D run break~ ");
                    break;
                }
                long startOnce = TimeUtil.currentTimeMillis();
                log(TAG, "initFxU3D initFxEntity begin~ fxName:" + entity.name + " fxPath:" + entity.u3dFxPath);
                if (entity.fxType == 1) {
                    U3dTheme u3dFx = FxManager.loadU3dFx(entity.u3dFxPath, 2);
                    if (u3dFx != null) {
                        u3dFx.setCanvasSize(timeline.getCanvasSize(true), timeline.getCanvasSize(false));
                        FxNodeBase needdraw = new FxNodeBase(u3dFx, entity.startTime, entity.endTime, entity.id);
                        needdraw.setNodeType(FxManager.getNodeType(state));
                        track.addCanvasNode(needdraw);
                    }
                    // Every range with the same start time is marked finished, also when the load
                    // failed, so the render thread doesn't wait for it. Two effects starting
                    // together therefore release both ranges as soon as the first one is tried.
                    for (int i = 0; i < fxStates.size(); i++) {
                        FxTimeRange fxRange = fxStates.get(i);
                        log(TAG, "initFxU3D initFxEntity global initFinished--1:" + fxRange.initFinished
                                + " time1:" + fxRange.gVideoStartTime + " time2:" + entity.gVideoStartTime);
                        if (fxRange.gVideoStartTime == entity.gVideoStartTime) {
                            log(TAG, "initFxU3D initFxEntity set initFinished--1:true");
                            fxRange.initFinished = true;
                        }
                    }
                } else {
                    // The placement values are passed as strings and the list ends with an end
                    // entry whose value is null, the same pattern the text and sticker builders
                    // use.
                    BaseEffect bgEffect = FxManager.getEffect(appContext, state);
                    FxNodeBase u3dBgFx = new FxNodeBase(bgEffect, entity.startTime, entity.endTime, entity.id);
                    u3dBgFx.addParam(bgEffect, -1, "rotation", "" + Math.round(entity.rotate_rest));
                    u3dBgFx.addParam(bgEffect, -1, "textPosX", "" + entity.offset_x);
                    u3dBgFx.addParam(bgEffect, -1, "textPosY", "" + entity.offset_y);
                    u3dBgFx.addParam(bgEffect, -1, "scale", "" + entity.fxScale);
                    u3dBgFx.addParam(bgEffect, -1, "startTime", "" + entity.startTime);
                    u3dBgFx.addParam(bgEffect, -1, "u3dPath", "" + entity.u3dFxPath);
                    u3dBgFx.addParam(bgEffect, -1, "editorTime", "" + entity.fxEditorTime);
                    u3dBgFx.addParam(bgEffect, -1, "isFadeShow", "" + entity.fxIsFadeShow);
                    u3dBgFx.addParam(bgEffect, -1, "end", null);
                    u3dBgFx.setNodeType(FxManager.getNodeType(state));
                    track.addCanvasNode(u3dBgFx);
                    for (int i = 0; i < fxStates.size(); i++) {
                        FxTimeRange fxRange = fxStates.get(i);
                        log(TAG, "initFxU3D initFxEntity local initFinished--2:" + fxRange.initFinished
                                + " time1:" + fxRange.gVideoStartTime + " time2:" + entity.gVideoStartTime);
                        if (fxRange.gVideoStartTime == entity.gVideoStartTime) {
                            log(TAG, "initFxU3D initFxEntity set initFinished--2:true");
                            fxRange.initFinished = true;
                        }
                    }
                }
                // A single requested effect ends the loop as soon as it has been added.
                if (id > 0 && entity.id == id) {
                    break;
                }

                long gapTimeOnce = TimeUtil.currentTimeMillis() - startOnce;
                log(TAG, "initFxU3D initFxEntity end~ fxPath:" + entity.u3dFxPath + " gapTime:" + gapTimeOnce);
            }
        }
        log(TAG, "initFxU3D run end~ gapTime:" + (TimeUtil.currentTimeMillis() - runStart));
    }

    /**
     * 初始化音频
     */
    private void initVolume(VideoTrack track, MediaDatabase2 mediaDatabase, int type) {
        // Sets up audio levels. With audio mixing on, it may pad the music list with silent clips,
        // then reloads the FxVolumeManager entries for the kinds the type covers. Without mixing,
        // every pin gets its video volume from the same music, voice and record priority
        // initEffects uses, applied with the force flag.
        log(TAG, "initVolume begin~ type:" + type);
        float current = 0.0F;
        if (FxConfig.audioMixEnabled) {
            // When the video sound is muted, gaps between the video sound clips are filled with
            // looping silent music clips. With video sounds at 2 to 5 s and 8 to 10 s in a 12 s
            // project, silent clips cover 0 to 2, 5 to 8 and 10 to 12 s; gaps of 0.1 s or less are
            // left alone.
            if (videoMuted && mediaDatabase != null) {
                // isVideosMuteAdjustVolume clears the mute flag on the database passed in.
                if (mediaDatabase.isVideosMuteAdjustVolume) {
                    mediaDatabase.isVideosMute = false;
                }
                ArrayList<MusicClip> clipList = mediaDatabase.getVideoSoundList();
                ArrayList<MusicClip> soundList = mediaDatabase.getMusicList();
                if (clipList != null && clipList.size() > 0) {
                    int videoSoundSize = clipList.size();
                    float totalLen = mediaDatabase.getTotalDuration();
                    for (int i = 0; i < videoSoundSize; i++) {
                        // 在声音片段之间的空隙填充静音片段
                        if (current + 0.1F < clipList.get(i).gVideoStartTime) {
                            float start = clipList.get(i).gVideoStartTime;
                            MusicClip newClip = new MusicClip();
                            newClip.gVideoStartTime = current;
                            newClip.gVideoEndTime = start;
                            newClip.dstPath = newClip.srcPath = FileManager.getSilentAudioPath();
                            newClip.loop = true;
                            newClip.musicDuration = 60.0F;
                            newClip.musicVolume = 100;
                            newClip.videoVolume = 0;
                            soundList.add(newClip);
                            current = clipList.get(i).gVideoEndTime;
                        } else {
                            current = clipList.get(i).gVideoEndTime;
                        }
                        if (i == videoSoundSize - 1 && clipList.get(i).gVideoEndTime + 0.1F < totalLen) {
                            current = clipList.get(i).gVideoEndTime;
                            MusicClip newClip = new MusicClip();
                            newClip.gVideoStartTime = current;
                            newClip.gVideoEndTime = totalLen;
                            newClip.dstPath = newClip.srcPath = FileManager.getSilentAudioPath();
                            newClip.loop = true;
                            newClip.musicDuration = 60.0F;
                            newClip.musicVolume = 100;
                            newClip.videoVolume = 0;
                            soundList.add(newClip);
                        }
                    }
                    // The music list is sorted again so the silent fillers sit among the real
                    // clips in the comparator's order.
                    Collections.sort(soundList, new VideoClipComparator(1));
                }
            }
            // muteApplied is passed once to the next mixed volume update in beginRender, which
            // then clears it.
            muteApplied = true;
            FxVolumeManager fxVolumeManager = FxVolumeManager.getInstance();
            fxVolumeManager.setTimeline(this);
            // Types 5, 0 and 10 replace the music (added as kind 2) and voice entries (kind 3);
            // types 12, 0 and 10 replace the recordings (kind 4). Times are converted from seconds
            // to whole milliseconds by truncation, so 1.2345 s becomes 1234.
            if (5 == type || type == 0 || 10 == type) {
                fxVolumeManager.clearMusic();
                ArrayList<MusicClip> list = mediaDatabase.getMusicList();
                if (list != null && list.size() > 0) {
                    for (MusicClip clip : list) {
                        FxVolumeEntity soundEntity = new FxVolumeEntity();
                        soundEntity.path = clip.srcPath;
                        soundEntity.startTime = (int) (clip.gVideoStartTime * 1000.0F);
                        soundEntity.endTime = (int) (clip.gVideoEndTime * 1000.0F);
                        soundEntity.volume = clip.musicVolume;
                        fxVolumeManager.addEntity(soundEntity, 2);
                    }
                }
                ArrayList<VoiceClip> voiceList = mediaDatabase.getVoiceList();
                if (voiceList != null && voiceList.size() > 0) {
                    for (VoiceClip voiceClip : voiceList) {
                        FxVolumeEntity soundEntity = new FxVolumeEntity();
                        soundEntity.path = voiceClip.srcPath;
                        soundEntity.startTime = (int) (voiceClip.gVideoStartTime * 1000.0F);
                        soundEntity.endTime = (int) (voiceClip.gVideoEndTime * 1000.0F);
                        soundEntity.volume = voiceClip.voiceVolume;
                        fxVolumeManager.addEntity(soundEntity, 3);
                    }
                }
            }
            if (12 == type || type == 0 || 10 == type) {
                fxVolumeManager.clearByType(4);
                ArrayList<RecordEntity> list = mediaDatabase.getRecordList();
                if (list != null && list.size() > 0) {
                    for (RecordEntity recordClip : list) {
                        FxVolumeEntity soundEntity = new FxVolumeEntity();
                        soundEntity.path = recordClip.srcPath;
                        soundEntity.startTime = (int) (recordClip.gVideoStartTime * 1000.0F);
                        soundEntity.endTime = (int) (recordClip.gVideoEndTime * 1000.0F);
                        soundEntity.volume = recordClip.soundVolume;
                        fxVolumeManager.addEntity(soundEntity, 4);
                    }
                }
            }
        } else {
            // Every pin gets the same volume, taken from the last music, voice or record entry.
            ArrayList<MediaPin> allPins = this.clipManager.getPins();
            if (allPins != null) {
                int size = allPins.size();
                for (int i = 0; i < size; i++) {
                    float audioVolume = -1.0F;
                    MediaPin p = allPins.get(i);
                    // 设置背景音乐音量
                    ArrayList<MusicClip> musicList = mediaDatabase.getMusicList();
                    if (musicList != null && musicList.size() > 0) {
                        audioVolume = musicList.get(musicList.size() - 1).videoVolume / 100.0F;
                    } else {
                        ArrayList<VoiceClip> voiceList = mediaDatabase.getVoiceList();
                        if (voiceList != null && voiceList.size() > 0) {
                            audioVolume = voiceList.get(voiceList.size() - 1).videoVolume / 100.0F;
                        } else {
                            ArrayList<RecordEntity> soundList = mediaDatabase.getRecordList();
                            if (soundList != null && soundList.size() > 0) {
                                audioVolume = soundList.get(soundList.size() - 1).videoVolume / 100.0F;
                            }
                        }
                    }

                    if (audioVolume >= 0.0F) {
                        p.setVideoVolume(audioVolume, true);
                    } else {
                        p.setVideoVolume(1.0F, true);
                    }
                }
            }
        }
        log(TAG, "initVolume end~ ");
    }

    /**
     * Decides whether the frame at curRenderTime may be drawn. Only the first range covering the
     * time counts: a finished range allows it, an unfinished one blocks it except in preview
     * within 200 ms of the last seek target. Example: target 3.0 s and time 3150 give a distance
     * of 150, so the frame draws while renderBlocked stays true. With no covering range, or on an
     * exception while reading the list, drawing is allowed.
     */
    private boolean isFxInited(int curRenderTime) {
        log(TAG, "isFxInited is called~  curRenderTime:" + curRenderTime);
        if (fxStates.size() > 0) {
            try {
                for (FxTimeRange range : fxStates) {
                    log(TAG, "initFxU3D initFxEntity startTime:" + range.gVideoStartTime + " EndTime:" + range.gVideoEndTime
                            + " currentTime:" + curRenderTime + " initFinished:" + range.initFinished);
                    if (range.gVideoStartTime <= curRenderTime && curRenderTime <= range.gVideoEndTime) {
                        if (range.initFinished) {
                            log(TAG, "isFxInited initFinished:true");
                            renderBlocked = false;
                            return true;
                        }
                        log(TAG, "isFxInited initFinished:false curRenderTime:" + curRenderTime + " setRenderTime:" + seekTargetTime);
                        if (!outputMode && Math.abs(curRenderTime - seekTargetTime * 1000.0F) <= 200.0F) {
                            renderBlocked = true;
                            return true;
                        }
                        renderBlocked = true;
                        return false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        log(TAG, "isFxInited initFinished:true");
        renderBlocked = false;
        return true;
    }

    /**
     * 初始化u3d主题（片头、片尾、水印）
     */
    private void initThemeU3D(VideoTrack track, MediaDatabase2 mediaDatabase) {
        // Adds canvas nodes for the theme's u3d elements. Type 1 spans the project minus any
        // appended first and last clips, type 3 covers the start for its duration, type 4 the end;
        // other types and elements whose file is missing are skipped. Text and watermark elements
        // also get a ThemeLayer whose bitmaps beginRender uploads as textures.
        log(TAG, "initThemeU3D begin~ ");
        ThemeEntity themeEntity = mediaDatabase.getThemeEntity();
        boolean hasTheme;
        if (themeEntity != null && themeEntity.u3dThemeEffectArr.size() > 0) {
            hasTheme = true;
        } else {
            hasTheme = false;
        }
        // The static currentThemeId survives between builds; when the theme changes or disappears,
        // loaded themes are released and the layer bitmaps recycled. An unchanged theme keeps its
        // layers, which ThemeLayer.obtain reuses below.
        if (!hasTheme && currentThemeId != 0 || hasTheme && currentThemeId != themeEntity.fxThemeId) {
            FxManager.releaseThemes();
            if (themeLayerA != null) {
                Bitmap bitmap = themeLayerA.bitmap;
                if (bitmap != null && !bitmap.isRecycled()) {
                    themeLayerA.bitmap.recycle();
                    themeLayerA.bitmap = null;
                }
                themeLayerA = null;
            }

            if (themeLayerB != null) {
                Bitmap bitmap = themeLayerB.bitmap;
                if (bitmap != null && !bitmap.isRecycled()) {
                    themeLayerB.bitmap.recycle();
                    themeLayerB.bitmap = null;
                }
                Bitmap secondBitmap = themeLayerB.secondBitmap;
                if (secondBitmap != null && !secondBitmap.isRecycled()) {
                    themeLayerB.secondBitmap.recycle();
                    themeLayerB.secondBitmap = null;
                }
                themeLayerB = null;
            }
        }

        if (hasTheme) {
            currentThemeId = themeEntity.fxThemeId;
            float totalLen = mediaDatabase.getTotalDuration();
            if (mediaDatabase.getClipArray().size() == 0) {
                return;
            }
            MediaClipEntity clipFirst = mediaDatabase.getClipArray().get(0);
            float startClipCut;
            // An appended first or last clip shifts the whole-span elements off it. With a 3 s
            // appended first clip, an element starting at 0 s starts at 3 s; with a 2 s appended
            // last clip in a 30 s project, its end is capped at 28 s.
            if (clipFirst.isAppendClip) {
                startClipCut = clipFirst.duration;
            } else {
                startClipCut = 0.0F;
            }
            MediaClipEntity clipLast = mediaDatabase.getClipArray()
                    .get(mediaDatabase.getClipArray().size() - 1);
            float endClipCut;
            if (clipLast.isAppendClip) {
                endClipCut = clipLast.duration;
            } else {
                endClipCut = 0.0F;
            }
            for (TextElement theme : themeEntity.u3dThemeEffectArr) {
                if (theme.type != 1 && theme.type != 3 && theme.type != 4 || !FileUtil.pathExists(theme.u3dEffectPath)) {
                    continue;
                }
                float startTime;
                float endTime;
                if (theme.type == 1) {
                    startTime = theme.gVideoStartTime + startClipCut;
                    endTime = theme.gVideoEndTime;
                    if (endTime > totalLen - endClipCut) {
                        endTime = totalLen - endClipCut;
                    }
                } else if (theme.type == 3) {
                    // The start element needs clipStartFlag, and an element flagged isAppendClip
                    // is skipped when the project has no appended first clip.
                    if (!themeEntity.clipStartFlag || startClipCut == 0.0F && theme.isAppendClip) {
                        continue;
                    }
                    endTime = theme.duration;
                    startTime = 0.0F;
                } else if (theme.type == 4) {
                    // The end element covers the last duration seconds: 30 s total and 4 s
                    // duration give 26 to 30 s.
                    if (!themeEntity.clipEndFlag || endClipCut == 0.0F && theme.isAppendClip) {
                        continue;
                    }
                    startTime = totalLen - theme.duration;
                    endTime = totalLen;
                } else {
                    startTime = 0.0F;
                    endTime = 0.0F;
                }
                U3dTheme u3dtheme = FxManager.loadU3dTheme(theme.u3dEffectPath);
                if (u3dtheme != null) {
                    u3dtheme.setCanvasSize(timeline.getCanvasSize(true), timeline.getCanvasSize(false));
                    FxNodeBase node = new FxNodeBase(u3dtheme, startTime, endTime);
                    // A start element with a text ratio uses layer A; an end element with a text
                    // ratio or a watermark uses layer B, whose second bitmap is picked from
                    // FxConfig.watermarkEnabled and the zh-CN locale, or is a transparent image
                    // when watermarks are off.
                    if (theme.type == 3 && theme.textWhRatio > 0.0F) {
                        themeLayerA = ThemeLayer.obtain(themeLayerA, theme, node);
                        themeLayerA.needsUpdate = true;
                    } else if (theme.type == 4 && (theme.textWhRatio > 0.0F || theme.isWater)) {
                        themeLayerB = ThemeLayer.obtain(themeLayerB, theme, node);
                        if (theme.isWater) {
                            if (FxConfig.watermarkEnabled) {
                                if ("zh-CN".equals(DeviceUtil.getDefaultLocaleTag())) {
                                    themeLayerB.secondBitmap = BitmapFactory.decodeResource(appContext.getResources(),
                                            R.drawable.water_theme_3d_cn);
                                } else {
                                    themeLayerB.secondBitmap = BitmapFactory.decodeResource(appContext.getResources(),
                                            R.drawable.water_theme_3d);
                                }
                            } else {
                                themeLayerB.secondBitmap = BitmapFactory.decodeResource(appContext.getResources(),
                                        R.drawable.bg_transparent);
                            }
                        }
                        themeLayerB.needsUpdate = true;
                    }
                    // All theme nodes use node type 46, which initData removes for states 8 and
                    // 10.
                    node.setNodeType(FxManager.getNodeType(46));
                    track.addCanvasNode(node);
                }
            }
        } else {
            currentThemeId = 0;
        }
        log(TAG, "initThemeU3D end~ ");
    }

    /**
     * Adds one canvas node over the whole project for the title theme when it has a theme file.
     * The effect for state is cast to ThemeParticleFilter, so state must name that effect;
     * initData passes 22.
     */
    private void initTheme(VideoTrack track, MediaDatabase2 mediaDatabase, int state) {
        log(TAG, "initTheme begin~ effectId:" + state);
        FxTitleEntity theme = mediaDatabase.getTitleEntity();
        if (theme != null && theme.themeFilePath != null) {
            BaseEffect effect = FxManager.getEffect(appContext, state);
            FxThemeEntity entity = new FxThemeEntity(theme);
            ((ThemeParticleFilter) effect).setTheme(entity);
            FxNodeBase node = new FxNodeBase(effect, 0.0F, mediaDatabase.getTotalDuration());
            node.setNodeType(FxManager.getNodeType(state));
            track.addCanvasNode(node);
        }
        log(TAG, "initTheme end~ ");
    }

    /**
     * 初始化文字显示
     */
    private void initText(VideoTrack track, MediaDatabase2 mediaDatabase) {
        // Adds one canvas node per text entry using effect 4, with every style value passed as a
        // string parameter and the list closed by an end entry with a null value.
        log(TAG, "initText begin~ ");
        ArrayList<TextEntity2> stickList = mediaDatabase.getTextList();
        if (stickList != null) {
            for (TextEntity2 stickerTemp : stickList) {
                BaseEffect eff = FxManager.getEffect(appContext, 4);
                FxNodeBase needdraw = new FxNodeBase(eff, stickerTemp.startTime, stickerTemp.endTime);
                needdraw.addParam(eff, -1, "isFadeShow", "0");
                needdraw.addParam(eff, -1, "title", stickerTemp.content);
                needdraw.addParam(eff, -1, "rotation", "" + stickerTemp.textRotation);
                needdraw.addParam(eff, -1, "textSize", "" + stickerTemp.textSize);
                needdraw.addParam(eff, -1, "color", "" + stickerTemp.textColor);
                needdraw.addParam(eff, -1, "textPosX", "" + stickerTemp.textPosX);
                needdraw.addParam(eff, -1, "textPosY", "" + stickerTemp.textPosY);
                needdraw.addParam(eff, -1, "textFontType", "" + stickerTemp.textFontType);
                needdraw.addParam(eff, -1, "textFontSize", "" + stickerTemp.textFontSize);
                needdraw.addParam(eff, -1, "scale", "" + stickerTemp.scale);
                needdraw.addParam(eff, -1, "textStartTime", "" + stickerTemp.startTime);
                needdraw.addParam(eff, -1, "isBold", "" + stickerTemp.isBold);
                needdraw.addParam(eff, -1, "isShadow", "" + stickerTemp.isShadow);
                needdraw.addParam(eff, -1, "isSkew", "" + stickerTemp.isSkew);
                needdraw.addParam(eff, -1, "textAlpha", "" + stickerTemp.textAlpha);
                needdraw.addParam(eff, -1, "textAlign", "" + stickerTemp.textAlign);
                needdraw.addParam(eff, -1, "mirrorType", "" + stickerTemp.mirrorType);
                // Drag points are joined as startTime_endTime_posX_posY, each group followed by a
                // comma; null points are skipped, and no points give an empty string.
                if (stickerTemp.moveDragList.size() > 0) {
                    StringBuffer moveStr = new StringBuffer();
                    for (FxMoveDragEntity fxMoveDragEntity : stickerTemp.moveDragList) {
                        if (fxMoveDragEntity == null) {
                            continue;
                        }
                        moveStr.append(fxMoveDragEntity.startTime).append("_").append(fxMoveDragEntity.endTime).append("_").append(fxMoveDragEntity.posX).append("_").append(fxMoveDragEntity.posY).append(",");
                    }
                    needdraw.addParam(eff, -1, "textMoveStr", moveStr.toString());
                } else {
                    needdraw.addParam(eff, -1, "textMoveStr", "");
                }
                needdraw.addParam(eff, -1, "end", null);
                needdraw.setNodeType(FxManager.getNodeType(4));
                track.addCanvasNode(needdraw);
            }
        }
        log(TAG, "initText end~ ");
    }

    /**
     * 初始化字幕样式文字
     */
    private void initSubtitleStyleText(VideoTrack track, MediaDatabase2 mediaDatabase, int state) {
        // Follows initText for the second text list, using the effect for state (2016 from
        // initData) and passing the subtitle's u3d and text paths instead of font and color
        // settings.
        log(TAG, "initSubtitleStyleText begin~ effectId:" + state);
        ArrayList<TextEntity2> stickerTEList = mediaDatabase.getSecondTextList();
        if (stickerTEList != null) {
            for (TextEntity2 stickerTemp : stickerTEList) {
                BaseEffect eff = FxManager.getEffect(appContext, state);
                FxNodeBase needdraw = new FxNodeBase(eff, stickerTemp.startTime, stickerTemp.endTime);
                needdraw.addParam(eff, -1, "rotation", "" + stickerTemp.textRotation);
                needdraw.addParam(eff, -1, "textPosX", "" + stickerTemp.textPosX);
                needdraw.addParam(eff, -1, "textPosY", "" + stickerTemp.textPosY);
                needdraw.addParam(eff, -1, "scale", "" + stickerTemp.scale);
                needdraw.addParam(eff, -1, "startTime", "" + stickerTemp.startTime);
                needdraw.addParam(eff, -1, "u3dPath", "" + stickerTemp.subtitleU3dPath);
                needdraw.addParam(eff, -1, "textPath", "" + stickerTemp.subtitleTextPath);
                needdraw.addParam(eff, -1, "editorTime", "" + stickerTemp.subtitleEditorTime);
                needdraw.addParam(eff, -1, "isFadeShow", "" + stickerTemp.subtitleIsFadeShow);
                if (stickerTemp.moveDragList.size() > 0) {
                    StringBuffer moveStr = new StringBuffer();
                    for (FxMoveDragEntity fxMoveDragEntity : stickerTemp.moveDragList) {
                        if (fxMoveDragEntity == null) {
                            continue;
                        }
                        moveStr.append(fxMoveDragEntity.startTime).append("_").append(fxMoveDragEntity.endTime).append("_").append(fxMoveDragEntity.posX).append("_").append(fxMoveDragEntity.posY).append(",");
                    }
                    needdraw.addParam(eff, -1, "textMoveStr", moveStr.toString());
                } else {
                    needdraw.addParam(eff, -1, "textMoveStr", "");
                }
                needdraw.addParam(eff, -1, "end", null);
                needdraw.setNodeType(FxManager.getNodeType(state));
                track.addCanvasNode(needdraw);
            }
        }
        log(TAG, "initSubtitleStyleText end~ ");
    }

    /**
     * 初始化贴图节点
     */
    private void initSticker(VideoTrack track, MediaDatabase2 mediaDatabase, int state) {
        // Adds canvas nodes for one list chosen by state: 5 stickers, 48 caption stickers, 20
        // drawings, 21 watermarks, 22 GIFs; any other state adds nothing. Entries with neither an
        // existing file nor a resource ID above 0 are skipped.
        log(TAG, "initSticker begin~ effectId:" + state);
        ArrayList<FxStickerEntity> stickList;
        switch (state) {
            case 5:
                stickList = mediaDatabase.getStickerList();
                break;
            case 48:
                stickList = mediaDatabase.getCaptionStickerList();
                break;
            case 20:
                stickList = mediaDatabase.getDrawStickerList();
                break;
            case 21:
                stickList = mediaDatabase.getWaterMarkStickerList();
                break;
            case 22:
                stickList = mediaDatabase.getGifList();
                break;
            default:
                stickList = null;
                break;
        }

        if (stickList != null) {
            for (FxStickerEntity stickerTemp : stickList) {
                if (stickerTemp.path != null && FileUtil.pathExists(stickerTemp.path) || stickerTemp.resId > 0) {
                    BaseEffect eff = FxManager.getEffect(appContext, state);
                    FxNodeBase needdraw = new FxNodeBase(eff, stickerTemp.startTime, stickerTemp.endTime);
                    log(TAG, "WEATHERCANVAS");
                    needdraw.addParam(eff, -1, "isFadeShow", "0");
                    needdraw.addParam(eff, -1, "stickerName", stickerTemp.resName);
                    needdraw.addParam(eff, -1, "stickerPath", stickerTemp.path);
                    needdraw.addParam(eff, -1, "stickerResId", "" + stickerTemp.resId);
                    needdraw.addParam(eff, -1, "stickerRotation", "" + stickerTemp.stickerRotation);
                    needdraw.addParam(eff, -1, "stickerWidth", "" + stickerTemp.stickerWidth);
                    needdraw.addParam(eff, -1, "stickerHeight", "" + stickerTemp.stickerHeight);
                    needdraw.addParam(eff, -1, "stickerPosX", "" + stickerTemp.stickerPosX);
                    needdraw.addParam(eff, -1, "stickerPosY", "" + stickerTemp.stickerPosY);
                    needdraw.addParam(eff, -1, "stickerStartTime", "" + stickerTemp.startTime);
                    needdraw.addParam(eff, -1, "stickerEndTime", "" + stickerTemp.endTime);
                    needdraw.addParam(eff, -1, "mirrorType", "" + stickerTemp.mirrorType);
                    if (stickerTemp.moveDragList.size() > 0) {
                        StringBuffer moveStr = new StringBuffer();
                        for (FxMoveDragEntity fxMoveDragEntity : stickerTemp.moveDragList) {
                            if (fxMoveDragEntity == null) {
                                continue;
                            }
                            moveStr.append(fxMoveDragEntity.startTime).append("_").append(fxMoveDragEntity.endTime).append("_").append(fxMoveDragEntity.posX).append("_").append(fxMoveDragEntity.posY).append(",");
                        }
                        needdraw.addParam(eff, -1, "stickerMoveStr", moveStr.toString());
                    } else {
                        needdraw.addParam(eff, -1, "stickerMoveStr", "");
                    }
                    // The type is gif for state 22 or, for file stickers, when the file extension
                    // is gif in any case; resource stickers are png.
                    if (22 == state) {
                        needdraw.addParam(eff, -1, "stickerType", "gif");
                    } else if (stickerTemp.resId == 0) {
                        if (stickerTemp.path != null && "gif".equals(FileUtil.getFileExtension(stickerTemp.path).toLowerCase())) {
                            needdraw.addParam(eff, -1, "stickerType", "gif");
                        } else {
                            needdraw.addParam(eff, -1, "stickerType", "png");
                        }
                    } else {
                        needdraw.addParam(eff, -1, "stickerType", "png");
                    }
                    // Drawings (state 20) are marked with doodleOrNot 1, every other list with 0.
                    if (20 == state) {
                        needdraw.addParam(eff, -1, "doodleOrNot", "1");
                    } else {
                        needdraw.addParam(eff, -1, "doodleOrNot", "0");
                    }
                    needdraw.addParam(eff, -1, "end", null);
                    needdraw.setNodeType(FxManager.getNodeType(state));
                    track.addCanvasNode(needdraw);
                }
            }
        }
        log(TAG, "initSticker end~");
    }

    /**
     * Resets position and limit of the buffer in use; Buffer.clear does not erase the pixel bytes.
     */
    private void clearRenderBuffer() {
        if (!FxConfig.backgroundViewEnabled) {
            ((Buffer) frameRenderer.getBuffer()).clear();
        } else {
            ((Buffer) outBuffer).clear();
        }
    }

    /**
     * Reads the current framebuffer from its lower-left corner into data, as RGBA bytes for pixel
     * format 2 and as 16-bit RGB565 otherwise. GL returns rows bottom to top, which is why
     * endRender flips the snapshot.
     */
    private void readPixels(int width, int height, ByteBuffer data) {
        ((Buffer) outBuffer).position(0);
        if (FrameRenderer.pixelFormat == 2) {
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, data);
        } else {
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, data);
        }
    }

    /**
     * Always reads 16-bit RGB565, for snapshots too large for the 32-bit layout.
     */
    private void readPixelsRgb565(int width, int height, ByteBuffer data) {
        ((Buffer) outBuffer).position(0);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, data);
    }

    /**
     * Rebuilds the track's nodes from a deep copy of the project. The state picks which node types
     * are removed first and which builders run; 0 rebuilds everything and 9 is used in camera
     * mode. At the end it starts a full reload or posts message 52, then hands the copy to
     * VideoCreator.setProject.
     */
    public void initData(int state, boolean isThread) {
        log(TAG, "initData begin~");
        log(TAG, "initData(int type, boolean isThread) | type=" + state + " isThread:" + isThread);
        // initDataRunning refuses a second build while one runs; it is a plain field, and
        // resetMediaList and setInitRunning can clear it from outside.
        if (initDataRunning) {
            log(TAG, "MyView.initData return-1");
            return;
        }
        initDataRunning = true;
        MediaDatabase2 database = this.mediaDatabase;
        if (database == null) {
            log(TAG, "MyView.initData return-2");
            initDataRunning = false;
            return;
        }
        // The build works on a copy. That copy, not this.mediaDatabase, is what is passed to
        // VideoCreator.setProject at the end.
        MediaDatabase2 mediaDatabase = database.deepCopy();
        // A failed copy ends the call before any node is removed.
        if (mediaDatabase == null) {
            log(TAG, "MyView.initData return-3");
            initDataRunning = false;
            return;
        }
        VideoTrack track = getVideoTrack();
        if (track != null) {
            FxRenderer current = renderer;
            if (current != null) {
                // Registers this object as the render callback before touching the nodes.
                current.setRenderProcess(this);
                // Each case removes the overlay and canvas nodes of the type that state rebuilds:
                // 1 text (4), 4 stickers (5), 6 drawings (20), 7 watermarks (21), 11 subtitle
                // texts (2016), 12 u3d effects (47), 13 caption stickers (48). State 5 removes
                // nothing; states not listed, 2 and 9 among them, clear every node.
                switch (state) {
                    case 0:
                        track.clearNodes();
                        break;
                    case 1:
                        track.removeOverlayNodes(4);
                        track.removeCanvasNodes(4);
                        break;
                    case 4:
                        track.removeOverlayNodes(5);
                        track.removeCanvasNodes(5);
                        break;
                    case 5:
                        break;
                    case 6:
                        track.removeOverlayNodes(20);
                        track.removeCanvasNodes(20);
                        break;
                    case 7:
                        track.removeOverlayNodes(21);
                        track.removeCanvasNodes(21);
                        break;
                    // States 8 and 10 remove all overlay types, clear the timeline nodes and reset
                    // the pins' video paths outside output mode.
                    case 8:
                    case 10:
                        track.removeOverlayNodes(4);
                        track.removeCanvasNodes(4);
                        track.removeOverlayNodes(2016);
                        track.removeCanvasNodes(2016);
                        track.removeOverlayNodes(5);
                        track.removeCanvasNodes(5);
                        track.removeOverlayNodes(48);
                        track.removeCanvasNodes(48);
                        track.removeOverlayNodes(20);
                        track.removeCanvasNodes(20);
                        track.removeOverlayNodes(46);
                        track.removeCanvasNodes(46);
                        track.removeOverlayNodes(21);
                        track.removeCanvasNodes(21);
                        track.removeOverlayNodes(22);
                        track.removeCanvasNodes(22);
                        track.clearTimeline();
                        resetVideoFilePath();
                        break;
                    case 11:
                        track.removeOverlayNodes(2016);
                        track.removeCanvasNodes(2016);
                        break;
                    case 12:
                        track.removeOverlayNodes(47);
                        track.removeCanvasNodes(47);
                        break;
                    case 13:
                        track.removeOverlayNodes(48);
                        track.removeCanvasNodes(48);
                        break;
                    default:
                        track.clearNodes();
                        break;
                }
                log("MYVEIW", "WEATHERCANVAS");
                // Each builder runs for state 0 and for the states named in its condition: 9
                // rebuilds everything but volume, 10 everything but u3d effects, the title theme
                // and watermarks, and 8 only the title theme, watermarks and clip effects.
                if (state == 0 || 9 == state || 6 == state || 10 == state) {
                    initSticker(track, mediaDatabase, 20);
                }
                if (state == 0 || 9 == state || 4 == state || 10 == state) {
                    initSticker(track, mediaDatabase, 5);
                }
                if (state == 0 || 9 == state || 13 == state || 10 == state) {
                    initSticker(track, mediaDatabase, 48);
                }
                if (state == 0 || 9 == state || 11 == state || 10 == state) {
                    initSubtitleStyleText(track, mediaDatabase, 2016);
                }
                if (state == 0 || 9 == state || 1 == state || 10 == state) {
                    initText(track, mediaDatabase);
                }
                if (5 == state || 12 == state || state == 0 || 10 == state) {
                    initVolume(track, mediaDatabase, state);
                }
                if (state == 0 || 9 == state || 12 == state) {
                    initFxU3D(track, mediaDatabase, 47);
                }
                if (state == 0 || 9 == state || 8 == state) {
                    initTheme(track, mediaDatabase, 22);
                }
                if (state == 0 || 9 == state || 10 == state) {
                    initThemeU3D(track, mediaDatabase);
                }
                if (state == 0 || 9 == state || 7 == state || 8 == state) {
                    initSticker(track, mediaDatabase, 21);
                }
                if (state == 0 || 9 == state || 2 == state || 8 == state || 10 == state) {
                    initEffects(track, mediaDatabase, state);
                }
                // Canvas nodes are sorted once all builders have added theirs; the u3d thread
                // sorts again after its own additions.
                track.sortCanvasNodes();
                // A caller running on a worker thread is told through message 54, carrying the
                // state, that the nodes are built.
                if (isThread) {
                    log(TAG, "initData() handle FX_STATE_PLAY_REFRESH_REST_THREAD_COMPLETE isThread");
                    Message message = new Message();
                    message.what = 54;
                    message.obj = state;
                    msgHandler.sendMessage(message);
                }

                // When initEffects asked for a reload, the guard and range are cleared before
                // reloadClips so its own initData call is not refused and covers the full range.
                // Otherwise message 52 reports the build complete.
                if (needReloadClips && seekStartIndex != -1 && seekEndIndex != -1) {
                    log(TAG, "MyView.initData need reload clips~ isThread:" + isThread);
                    initDataRunning = false;
                    needReloadClips = false;
                    seekStartIndex = -1;
                    seekEndIndex = -1;
                    reloadClips();
                } else {
                    log(TAG, "MyView.initData reload clips finished~ isThread:" + isThread);
                    initDataRunning = false;
                    Message msg = new Message();
                    msg.what = 52;
                    msgHandler.sendMessage(msg);
                }
                initDataRunning = false;
                // VideoCreator receives the copy this build used, not this.mediaDatabase.
                VideoCreator.setProject(mediaDatabase, msgHandler);
                log(TAG, "initData end~");
                return;
            }
        }
        // Reached when there is no track or no renderer; nothing is built.
        log(TAG, "MyView.initData return-4");
        initDataRunning = false;
    }

    /**
     * Replaces a single u3d effect after an edit: nodes of type 47 with that id are removed,
     * volume is rebuilt for state, and unless isDel the effect is loaded again on this thread.
     * Unlike initData it works on this.mediaDatabase directly, without a copy.
     */
    public void initDataForResume(int state, boolean isThread, int id, boolean isDel) {
        if (initDataRunning) {
            log(TAG, "MyView.initData return-1");
            return;
        }
        initDataRunning = true;
        VideoTrack track = getVideoTrack();
        if (track != null && renderer != null) {
            track.removeOverlayNode(47, id);
            track.removeCanvasNode(47, id);
            try {
                initVolume(track, mediaDatabase, state);
                if (!isDel) {
                    fxInterrupted = false;
                    initFxU3DRun(track, mediaDatabase, 47, id);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            initDataRunning = false;
            return;
        }
        log(TAG, "MyView.initData return-4");
        initDataRunning = false;
    }

    public boolean isPlaying() {
        FxRenderer current = renderer;
        if (current != null) {
            return current.isPlaying();
        }
        return false;
    }

    public boolean isRenderPlaying() {
        FxRenderer current = renderer;
        if (current != null) {
            return current.isRendering();
        }
        return false;
    }

    public void pauseRender() {
        FxRenderer current = renderer;
        if (current != null) {
            current.pauseRender();
        }
    }

    public void stopVideoClips() {
        MediaPin.stopVideoStatic();
    }

    /**
     * During an export this leaves output mode through stopPlayback; otherwise it resumes the
     * render loop.
     */
    public void togglePlay() {
        FxRenderer current = renderer;
        if (current != null) {
            if (outputMode) {
                stopPlayback();
            } else {
                current.resumeRender();
            }
        }
    }

    public void resumeVideoClips() {
        MediaPin.playVideoStaticForce();
    }

    /**
     * After release the field is null, so getRenderView and getVideoTrack return null and later
     * track work is skipped.
     */
    public void releaseBackgroundView() {
        if (FxConfig.backgroundViewEnabled) {
            BaseGLView view = glSurface;
            if (view != null) {
                view.release();
                glSurface = null;
                log(TAG, "backgroundView is to be released!");
            }
        }
    }

    /**
     * Runs the full rebuild on a new thread with the range cleared, then applies the last track
     * layer to the rebuilt track.
     */
    void reloadClips() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MyView.log(TAG, "MyView.reloadClips reloadType:" + MyView.this.reloadType);
                MyView.log(TAG, "Init TestClass MyView.reloadClips reloadType:" + MyView.this.reloadType);
                MyView.this.seekStartIndex = -1;
                MyView.this.seekEndIndex = -1;
                MyView.this.initData(MyView.this.reloadType, false);
                MyView.this.setTrackLayer(MyView.this.trackLayer);
            }
        }).start();
    }

    /**
     * 一帧渲染结束后调用，负责截图和导出编码；time为当前时刻（秒）
     */
    @Override
    public void endRender(float time) {
        // Does nothing once the export has ended, or in output mode when the export mode is
        // neither 3 nor 4. It then handles a pending snapshot and, in output mode, the encoding of
        // this frame.
        log(TAG, "MyView.EndRender ----begin~");
        log(TAG, "MyView.EndRender ----1 time:" + time + " openGLexportEnd:" + openGLexportEnd);
        if (openGLexportEnd) {
            return;
        }
        log(TAG, "MyView.EndRender ----2 outPutMode:" + outputMode);
        if (outputMode && VideoCreator.getExportMode() != 3 && VideoCreator.getExportMode() != 4) {
            return;
        }
        log(TAG, "MyView.EndRender ----3 ENABLED:" + FxConfig.backgroundViewEnabled);
        // In background mode frames 0 and 1 only advance renderPassCount; from the third frame on
        // they are processed.
        if (FxConfig.backgroundViewEnabled) {
            int i = renderPassCount;
            if (i < 2) {
                renderPassCount = i + 1;
                return; // 跳过前两帧
            }
        }
        log(TAG, "MyView.EndRender ----4 needCaptureVideo:" + needCaptureVideo);
        // A snapshot is taken once per needCaptureVideo request at the view size rounded down to
        // even numbers, so 1081x1920 becomes 1080x1920. At 4 bytes per pixel that is 8,294,400
        // bytes; when this exceeds MediaPin.decodeBuffer's capacity the 16-bit layout is used
        // instead.
        if (needCaptureVideo && getRenderView() != null) {
            int captureWidth = getRenderView().getWidth();
            int captureHeight = getRenderView().getHeight();
            log(TAG, "needCaptureVideo getWidth:" + captureWidth + " getHeight:" + captureHeight);
            captureWidth = captureWidth / 2 * 2; // 取偶数
            captureHeight = captureHeight / 2 * 2;
            int frameBytes = captureWidth * captureHeight * 4;
            log(TAG, "after adjust needCaptureVideo getWidth:" + captureWidth + " getHeight:" + captureHeight + " dooleSize = " + frameBytes);
            needCaptureVideo = false;
            boolean bigFormat = frameBytes > MediaPin.decodeBuffer.capacity();
            // Foreground mode points the renderer at the decode buffer and sets the frame size,
            // swapped in the large case; background mode reads the pixels itself into outBuffer.
            if (!FxConfig.backgroundViewEnabled) {
                frameRenderer.setBuffer(MediaPin.decodeBuffer);
                if (bigFormat) {
                    frameRenderer.setFrameSizeSwapped(captureWidth, captureHeight);
                } else {
                    frameRenderer.setFrameSize(captureWidth, captureHeight);
                }
            } else {
                glSurface.setBuffer(outBuffer);
                if (FrameRenderer.pixelFormat == 2 && bigFormat) {
                    readPixelsRgb565(captureWidth, captureHeight, outBuffer);
                } else {
                    readPixels(captureWidth, captureHeight, outBuffer);
                }
            }

            ByteBuffer rgbaBuf = getEncodeBuffer();
            if (rgbaBuf != null) {
                Bitmap mBitmap;
                // The bitmap format follows the layout of the bytes just read: 16-bit for the
                // large case and for pixel format 1, 32-bit for format 2.
                if (bigFormat) {
                    mBitmap = Bitmap.createBitmap(captureWidth, captureHeight, Bitmap.Config.RGB_565);
                } else {
                    int format = FrameRenderer.pixelFormat;
                    if (format == 1) {
                        mBitmap = Bitmap.createBitmap(captureWidth, captureHeight, Bitmap.Config.RGB_565);
                    } else if (format == 2) {
                        mBitmap = Bitmap.createBitmap(captureWidth, captureHeight, Bitmap.Config.ARGB_8888);
                    } else {
                        mBitmap = null;
                    }
                }

                if (mBitmap != null) {
                    mBitmap.copyPixelsFromBuffer(rgbaBuf);
                    // Mirroring horizontally and then rotating by 180 degrees amounts to a
                    // vertical flip, which turns GL's bottom-up rows into an upright image.
                    Matrix m = new Matrix();
                    m.postScale(-1.0F, 1.0F); // Mirror
                    m.postRotate(180.0F);
                    Bitmap processedBm = Bitmap.createBitmap(mBitmap, 0, 0, captureWidth, captureHeight, m, true);
                    if (!mBitmap.isRecycled()) {
                        mBitmap.recycle();
                    }

                    if (processedBm != null) {
                        FileUtil.saveBitmap(processedBm, FileManager.getCapturePath(), 85);
                        // The image is saved at quality 85, event 5 is posted to the EventBus, and
                        // the render buffer is reset afterwards.
                        EventBus.getInstance().post(5, null);
                        if (!processedBm.isRecycled()) {
                            processedBm.recycle();
                        }
                    }
                    clearRenderBuffer();
                }
            }
        }

        log(TAG, "MyView.EndRender ----5 outPutMode:" + outputMode + " isPrepareFromMode:" + isPrepareFromMode);
        // The export branch only runs after a successful prepareFromMode in the latest
        // beginRender, so a frame whose clips were not ready is neither encoded nor counted.
        if (outputMode && isPrepareFromMode) {
            log(TAG, "MyView.EndRender ----6 output_video_time:" + outputVideoTime + " output_video_time:" + outputVideoTime);
            // Once outputTime reaches the known total, later frames are ignored.
            if (outputVideoTime > 0.0F && outputTime >= outputVideoTime) {
                return;
            }
            log(TAG, "MyView.EndRender ----7 video_hw_encode_enable:" + FxConfig.proEdition);
            int clip_output_width = renderer.getOutputWidth();
            int clip_output_height = renderer.getOutputHeight();
            // With hardware encoding this only marks the export as running and picks the raw video
            // path; the EncodeThread started in beginOutput encodes the frames.
            if (FxConfig.proEdition) {
                log(TAG, "MyView.EndRender ----7-1");
                if (!isExporting) {
                    isExporting = true;
                    rawVideoPath = FileManager.getRawVideoPath();
                    log(TAG, "MyView.EndRender ----7-1-1");
                }
            } else {
                // Software encoding reads from MediaPin.decodeBuffer in foreground mode. A
                // landscape output wider than the screen width is set up with width and height
                // swapped: 1920x1080 on a 1080 px screen becomes 1080x1920, and prepareEncode gets
                // 1 as its second argument.
                log(TAG, "setBuffer begin: w = " + clip_output_width + " h = " + clip_output_height);
                log(TAG, "MyView.EndRender ----7-2");
                if (!FxConfig.backgroundViewEnabled) {
                    frameRenderer.setBuffer(MediaPin.decodeBuffer);
                    if (clip_output_width > clip_output_height && clip_output_width > EditorActivity.screenWidth) {
                        frameRenderer.setFrameSize(clip_output_height, clip_output_width);
                        log(TAG, "MyView.EndRender ----7-2-1");
                    } else {
                        frameRenderer.setFrameSize(clip_output_width, clip_output_height);
                        log(TAG, "MyView.EndRender ----7-2-2");
                    }
                }
                log(TAG, "MyView.EndRender ----8 isExporting:" + isExporting);
                // 根据第一帧的参数设置编码器
                if (!isExporting) {
                    // The first exported frame opens the encode temp file and configures the
                    // encoder at 25 fps, matching the 0.04 s step of outputTime; prepareEncode's
                    // first argument is 1 when audio is encoded as well.
                    log(TAG, "MyView.EndRender ----8-1");
                    isExporting = true;
                    rawVideoPath = FileManager.getRawVideoPath();
                    VideoEncoder.newEncFile(FileManager.getEncodeTempPath());
                    log(TAG, "MyView.EndRender ----8-2");
                    if (clip_output_width > clip_output_height && clip_output_width > EditorActivity.screenWidth) {
                        VideoEncoder.setWidth(clip_output_height);
                        VideoEncoder.setHeight(clip_output_width);
                        log(TAG, "MyView.EndRender ----8-2-1");
                    } else {
                        VideoEncoder.setWidth(clip_output_width);
                        VideoEncoder.setHeight(clip_output_height);
                        log(TAG, "MyView.EndRender ----8-2-2");
                    }
                    VideoEncoder.setFPS(25.0F);
                    log(TAG, "VideoEncoder setWidth " + clip_output_width);
                    log(TAG, "VideoEncoder setHeight " + clip_output_height);
                    log(TAG, "VideoEncoder setFPS 25.0");
                    log(TAG, "MyView.EndRender ----8-3");
                    if (FxConfig.encodeWithAudio) {
                        if (clip_output_width > clip_output_height && clip_output_width > EditorActivity.screenWidth) {
                            VideoEncoder.prepareEncode(1, 1);
                            log(TAG, "MyView.EndRender ----8-3-1-1");
                        } else {
                            VideoEncoder.prepareEncode(1, 0);
                            log(TAG, "MyView.EndRender ----8-3-1-2");
                        }
                    } else if (clip_output_width > clip_output_height && clip_output_width > EditorActivity.screenWidth) {
                        VideoEncoder.prepareEncode(0, 1);
                        log(TAG, "MyView.EndRender ----8-3-2-1");
                    } else {
                        VideoEncoder.prepareEncode(0, 0);
                        log(TAG, "MyView.EndRender ----8-3-2-2");
                    }
                }
                log(TAG, "MyView.EndRender ----9");
                ByteBuffer buffer = getEncodeBuffer();
                log(TAG, "MyView.EndRender ----A");
                // Optional debug copy of each frame, using the same swapped size as the encoder.
                if (FxConfig.saveFrameImages) {
                    if (clip_output_width > clip_output_height && clip_output_width > EditorActivity.screenWidth) {
                        saveFrameBitmap(clip_output_height, clip_output_width, buffer);
                    } else {
                        saveFrameBitmap(clip_output_width, clip_output_height, buffer);
                    }
                }
                log(TAG, "MyView.EndRender ----B pixel_format:" + FrameRenderer.pixelFormat);
                // Pixel format 2 is encoded from 32-bit RGB and every other value from RGB565; the
                // encoder's result decides below whether the export goes on.
                int format = FrameRenderer.pixelFormat;
                if (format == 1) {
                    log("EndRender", "encodeFramefromRgb565 called");
                    encodeFrameIsNotEnded = VideoEncoder.encodeFramefromRgb565(buffer);
                    log(TAG, "Set encodeFrameIsNotEnded----2 = " + encodeFrameIsNotEnded);
                    log(TAG, "MyView.EndRender ----B-1");
                } else if (format == 2) {
                    log("EndRender", "encodeFramefromRgb32 called");
                    encodeFrameIsNotEnded = VideoEncoder.encodeFramefromRgb32(buffer);
                    log(TAG, "Set encodeFrameIsNotEnded----3 = " + encodeFrameIsNotEnded);
                    log(TAG, "MyView.EndRender ----B-2");
                } else {
                    log("EndRender", "encodeFramefromRgb default called");
                    encodeFrameIsNotEnded = VideoEncoder.encodeFramefromRgb565(buffer);
                    log(TAG, "Set encodeFrameIsNotEnded----4 = " + encodeFrameIsNotEnded);
                    log(TAG, "MyView.EndRender ----B-3");
                }
            }
            log(TAG, "MyView.EndRender ----C");
            // Each frame advances the count by one and the export clock by 0.04 s, so 25 frames
            // make one second; MathUtil.roundFloat is applied after each step.
            outputFrameCnt++;
            log("JNIMsg", "EndRender output_frameCnt:" + outputFrameCnt + " output_current_time1:" + outputTime + " renderTime:" + time);
            outputTime += 0.04F;
            outputTime = MathUtil.roundFloat(outputTime, 2, 4);
            if (renderFlags != null) {
                log("JNIMsg", "EndRender output_current_time2:" + outputTime + " renderFlags.length:" + renderFlags.length);
            }
            // 软编码时，对没有绘制内容的时间点重复编码当前帧
            if (renderFlags != null && !FxConfig.proEdition) {
                // For software encoding, each following slot flagged false gets the same buffer
                // encoded again, advancing count and clock and reporting progress, until a drawn
                // slot, the end time or the end of the flag array is reached.
                ByteBuffer encodeBuffer = getEncodeBuffer();
                log(TAG, "MyView.EndRender ----C-1 output_frameCnt:" + outputFrameCnt + " renderFlags.length:" + renderFlags.length);
                if (outputFrameCnt < renderFlags.length) {
                    log("JNIMsg", "MyView.EndRender ----C-1-1 renderFlags:" + !renderFlags[outputFrameCnt] + " output_video_time:" + outputVideoTime);
                    while (!renderFlags[outputFrameCnt] && outputTime <= outputVideoTime) {
                        int format = FrameRenderer.pixelFormat;
                        if (format == 1) {
                            log("EndRender", "MyView.EndRender ----C-1-1 encodeFramefromRgb565 called");
                            encodeFrameIsNotEnded = VideoEncoder.encodeFramefromRgb565(encodeBuffer);
                            log(TAG, "Set encodeFrameIsNotEnded----5 = " + encodeFrameIsNotEnded);
                        } else if (format == 2) {
                            log("EndRender", "MyView.EndRender ----C-1-1 encodeFramefromRgb32 called");
                            encodeFrameIsNotEnded = VideoEncoder.encodeFramefromRgb32(encodeBuffer);
                            log(TAG, "Set encodeFrameIsNotEnded----6 = " + encodeFrameIsNotEnded);
                        } else {
                            log("EndRender", "MyView.EndRender ----C-1-1 encodeFramefromRgb default called");
                            encodeFrameIsNotEnded = VideoEncoder.encodeFramefromRgb565(encodeBuffer);
                            log(TAG, "Set encodeFrameIsNotEnded----7 = " + encodeFrameIsNotEnded);
                        }
                        outputFrameCnt++;
                        log("JNIMsg", "MyView.EndRender ----C-1-2 output_frameCnt =" + outputFrameCnt);
                        outputTime += 0.04F;
                        outputTime = MathUtil.roundFloat(outputTime, 2, 4);
                        log("JNIMsg", "MyView.EndRender ----C-1-3 output_current_time2 =" + outputTime);
                        float totalTime = outputVideoTime;
                        if (totalTime > 0.0F) {
                            // Progress is a percentage of whole milliseconds: 5.0 s of 20.0 s
                            // gives 5000 x 100 / 20000 = 25.
                            int progress = (int) (outputTime * 1000.0F) * 100;
                            int total = (int) (totalTime * 1000.0F);
                            if (total > 0) {
                                try {
                                    progressHandler.sendEmptyMessage(progress / total);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    Logger.error("EndRender", "Error by zero");
                                }
                            } else {
                                Logger.error("EndRender_total", "total=zero==================");
                            }
                        }
                        if (outputFrameCnt >= renderFlags.length) {
                            Logger.error("JNIMsg", "output_frameCnt overflow");
                            break;
                        }
                        log("JNIMsg", "MyView.EndRender ----C-1-4");
                    }
                }
            }
            log(TAG, "MyView.EndRender ----D");
            // Fills in the total when beginRender has not yet read it.
            if (outputVideoTime == 0.0F) {
                outputVideoTime = timeline.getRenderData().getTotalDuration();
                log("JNIMsg", "MyView.EndRender ----D-1 output_video_time:" + outputVideoTime);
            }
            // The renderer is moved to the export clock, so the next frame renders at the next
            // 0.04 s step.
            renderer.setRenderTime(outputTime);
            log(TAG, "MyView.EndRender ----E time:" + time + " renderTime:" + renderer.getRenderTime()
                    + " output_current_time:" + outputTime + " output_video_time:" + outputVideoTime);
            // At the end, software encoding closes the encoder, stops the decoder in use, counts
            // the finished output and muxes audio and video into the encode file path using the
            // frame count; hardware encoding only stops the decoder and counts. Both mark the
            // export ended so later callbacks return at once.
            if (outputTime >= outputVideoTime) {
                if (!FxConfig.proEdition) {
                    log(TAG, "MyView.EndRender ----E-1");
                    log("JNIMsg", "VideoEncoder.endEncode called");
                    VideoEncoder.endEncode();
                    log("JNIMsg", "VideoProvider AbortEncoding");
                    if (!FxConfig.hdrEnabled) {
                        VideoProvider.abortDecoding_s();
                    } else {
                        MediaPin.stopHwDecoder();
                    }
                    VideoCreator.setVidOutputClipsEndCntr();
                    log("JNIMsg", "Start audio/video mux");
                    VideoCreator.muxAudioVideo(appContext, rawVideoPath, FileManager.getEncodeTempPath(), outputFrameCnt, getEncodeFilePath());
                } else {
                    log(TAG, "MyView.EndRender ----E-2");
                    log("JNIMsg", "VideoProvider AbortEncoding");
                    if (!FxConfig.hdrEnabled) {
                        VideoProvider.abortDecoding_s();
                    } else {
                        MediaPin.stopHwDecoder();
                    }
                    VideoCreator.setVidOutputClipsEndCntr();
                }
                isExporting = false;
                openGLexportEnd = true;
            } else if (!encodeFrameIsNotEnded) {
                // 编码器要求结束，终止导出
                outputMode = false;
                // When the encoder asks to stop early, output mode is left, encoding and decoding
                // are stopped (the hardware thread through EncodeThread.requestStop), pins and
                // play state are reset, and message 23 reports the abort.
                outputStarted = false;
                FxConfig.exportEnabled = false;
                log(TAG, "Set MyView.outputMode----D = " + outputMode);
                log("JNIMsg", "VideoEncoder.endEncode called");
                log(TAG, "MyView.EndRender ----E-3");
                if (!FxConfig.proEdition) {
                    VideoEncoder.endEncode();
                    log("JNIMsg", "VideoProvider AbortEncoding");
                    if (!FxConfig.hdrEnabled) {
                        VideoProvider.abortDecoding_s();
                    } else {
                        MediaPin.stopHwDecoder();
                    }
                    log(null, "Crash MyView.EndRender ----E-4");
                } else {
                    log("JNIMsg", "VideoProvider AbortEncoding");
                    if (!FxConfig.hdrEnabled) {
                        VideoProvider.abortDecoding_s();
                    } else {
                        MediaPin.stopHwDecoder();
                    }
                    log("JNIMsg", "EncodeThread.SetEncodingAbort");
                    EncodeThread.requestStop();
                    log(TAG, "MyView.EndRender ----E-5");
                }
                log(TAG, "MyView.EndRender ----E-6");
                isExporting = false;
                log("JNIMsg", "resetVideoFilePath");
                MediaPin.resetVideoFilePath();
                resetPlayState();
                clearAVTimeStamps();
                Message abortMsg = new Message();
                abortMsg.what = 23;
                msgHandler.sendMessage(abortMsg);
                log(TAG, "MyView.EndRender ----E-7");
            }
            log(TAG, "MyView.EndRender ----F output_video_time:" + outputVideoTime);
            // Reports the percent after every export frame through progressHandler, which
            // throttles it.
            float totalTime = outputVideoTime;
            if (totalTime > 0.0F) {
                int progress = (int) (outputTime * 1000.0F) * 100;
                int total = (int) (totalTime * 1000.0F);
                if (total > 0) {
                    try {
                        progressHandler.sendEmptyMessage(progress / total);
                    } catch (Exception ex) {
                        Logger.error("EndRender", "Error:total by zero");
                        ex.printStackTrace();
                    }
                } else {
                    Logger.error("EndRender_total", "total=zero=====================");
                }
            }
            log(TAG, "MyView.EndRender ----G");
        }
        log(TAG, "MyView.EndRender ----end~");
    }

    /**
     * Resets the render time of every video pin, so after an aborted export the pins start their
     * timing afresh.
     */
    public void clearAVTimeStamps() {
        int pinCnt = clipManager.getPinCount();
        for (int i = 0; i < pinCnt; i++) {
            MediaPin pin = clipManager.getPinAt(i);
            if (pin != null && pin.getMediaType() == MediaType2.Video) {
                pin.resetRenderTime();
                log(TAG, "pin " + i + "clearAVTimeStamp success");
            }
        }
    }

    /**
     * 一帧渲染开始前调用，准备各个片段的画面并同步预览时间；time为当前时刻（秒）
     */
    @Override
    public void beginRender(float time) {
        // Frames are skipped once the owning Activity is finishing.
        WeakReference<Activity> reference = activityRef;
        if (reference != null && reference.get() != null && activityRef.get().isFinishing()) {
            return;
        }
        log(TAG, "MyView.BeginRender ----begin~ this:" + this + " myView.isRenderBlock:" + renderBlocked);
        log(TAG, "MyView.BeginRender ----1 time:" + time);
        // The loop below blocks this render callback in 50 ms sleeps until isFxInited lets the
        // frame through, which happens once the background u3d load marks its range finished;
        // output mode has no 200 ms exception, so an export waits for every effect.
        renderBlocked = false;

        // 等待当前时间点的特效初始化完成
        while (!isFxInited((int) (time * 1000.0F))) {
            try {
                log(TAG, "MyView.BeginRender ---- initFxU3D initFxEntity isRenderBlock:" + renderBlocked);
                Thread.sleep(50L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        log(TAG, "MyView.BeginRender ----3");
        // After an export ended, and in output mode with an export mode other than 3 or 4, nothing
        // is prepared.
        if (openGLexportEnd) {
            return;
        }
        log(TAG, "MyView.BeginRender ----4");
        if (outputMode && VideoCreator.getExportMode() != 3 && VideoCreator.getExportMode() != 4) {
            return;
        }
        log(TAG, "MyView.BeginRender ----5");
        if (timeline == null) {
            log(TAG, "testClass == null return");
            return;
        }
        log(TAG, "MyView.BeginRender ----6");
        // Active nodes are recomputed for this time; the steps below and setVideoMuteExt only
        // touch the pins of these nodes.
        activeEffects.clear();
        pendingEffects.clear();
        VideoTrack track = getVideoTrack();
        if (track == null) {
            return;
        }
        log(TAG, "MyView.BeginRender ----7");
        track.partitionActive(time, activeEffects, pendingEffects);
        if (outputVideoTime == 0.0F) {
            outputVideoTime = timeline.getRenderData().getTotalDuration();
            Message message = new Message();
            message.what = 4;
            message.obj = outputVideoTime;
            msgHandler.sendMessage(message);
        }

        // A pending refresh empties the video pin buffers once, before the pins are prepared.
        if (refreshPending) {
            clearClipBuffers();
            refreshPending = false;
        }

        log(TAG, "MyView.BeginRender ----8");
        try {
            int size = activeEffects.size();
            for (int i = 0; i < size; i++) {
                // Each active node supplies up to two pins, found from its texture 0 and texture
                // 1.
                FxNodeBase needdraw = activeEffects.get(i);
                FrameRenderer texture1 = needdraw.getTexture(0);
                FrameRenderer texture2 = needdraw.getTexture(1);
                MediaPin pin1 = clipManager.getPinByRenderer(texture1);
                MediaPin pin2 = clipManager.getPinByRenderer(texture2);

                // Two video pins on one node count as picture-in-picture: pin1 is then not
                // prepared here, only pin2.
                boolean isPinP;
                if (pin1 != null && pin2 != null) {
                    isPinP = pin1.getMediaType() == MediaType2.Video && pin2.getMediaType() == MediaType2.Video;
                } else {
                    isPinP = false;
                }
                if (pin1 != null && !isPinP) {
                    boolean oldStatus = pin1.bitmapUpdated;
                    // Before a new image loads, a tracked bitmap may be freed; an image pin that
                    // loaded its bitmap in this call joins imagePins. isPrepareFromMode keeps the
                    // result of the last pin prepared, which endRender and the mute step below
                    // read.
                    limitImageClips(pin1, outputMode);
                    RenderMode mode = renderer.getMode();
                    isPrepareFromMode = pin1.prepareFromMode(mode, time, pin2, timeline.getClipAt(timeline.getClipIndexByTime(time)));
                    if (pin1.getMediaType() == MediaType2.Image && !oldStatus && pin1.bitmapUpdated) {
                        clipManager.imagePins.add(pin1);
                    }
                }

                if (pin2 != null) {
                    boolean oldStatus = pin2.bitmapUpdated;
                    limitImageClips(pin2, outputMode);
                    RenderMode mode = renderer.getMode();
                    isPrepareFromMode = pin2.prepareFromMode(mode, time, null, timeline.getClipAt(timeline.getClipIndexByTime(time)));
                    if (pin2.getMediaType() == MediaType2.Image && !oldStatus && pin2.bitmapUpdated) {
                        clipManager.imagePins.add(pin2);
                    }
                }

                // pausedRender ends up true only when the last node handled found the preview
                // renderer not playing.
                pausedRender = false;

                // Preview only. While playing, a video pin that plays is synced once
                // MediaPin.hasVideoDataTimes exceeds 1 and muted before that; a stopped one is
                // muted and started while the count is below 2.
                if (!outputMode) {
                    if (isPlaying()) {
                        if (pin1 != null && pin1.getMediaType() == MediaType2.Video) {
                            if (pin1.isVideoPlaying()) {
                                if (MediaPin.hasVideoDataTimes > 1) {
                                    pin1.syncVideo();
                                } else {
                                    setVideoMuteExt(true, true);
                                }
                            } else if (MediaPin.hasVideoDataTimes < 2) {
                                setVideoMuteExt(true, true);
                                pin1.playVideo();
                            }
                        }
                        if (pin2 != null && pin2.getMediaType() == MediaType2.Video) {
                            if (pin2.isVideoPlaying()) {
                                if (MediaPin.hasVideoDataTimes > 1) {
                                    pin2.syncVideo();
                                } else {
                                    setVideoMuteExt(true, true);
                                }
                            } else if (MediaPin.hasVideoDataTimes < 2) {
                                setVideoMuteExt(true, true);
                                pin2.playVideo();
                            }
                        }
                    } else {
                        // While paused, video pins are started and unmuted unless playMode is 7;
                        // for pin1 this only happens when pin2 is absent or also a video.
                        pausedRender = true;
                        if (pin1 != null && pin1.getMediaType() == MediaType2.Video
                                && (pin2 == null || pin2.getMediaType() == MediaType2.Video)) {
                            if (!pin1.isVideoPlaying()) {
                                log("Seek", "seek BeginRender: pin1.playVideo");
                                pin1.playVideo();
                            }
                            if (playMode != 7) {
                                setVideoMuteExt(false, false);
                            }
                        }

                        if (pin2 != null && pin2.getMediaType() == MediaType2.Video) {
                            if (!pin2.isVideoPlaying()) {
                                log("Seek", "seek BeginRender: pin2.playVideo");
                                pin2.playVideo();
                            }
                            if (playMode != 7) {
                                setVideoMuteExt(false, false);
                            }
                        }
                    }
                }
            }

            log(TAG, "MyView.BeginRender ----9 outPutMode:" + outputMode);
            // Preview time handling covers three cases: the end of the timeline, a stopped idle
            // state, and clock sync with the playing video.
            if (!outputMode) {
                // At or past the total, a running render is paused (playMode 2) or stopped with
                // message 0 and cleared buffers, and message 3 posts the final time; both cases
                // return.
                if (outputVideoTime > 0.0F && renderer.getRenderTime() >= outputVideoTime) {
                    // 播放到结尾
                    FxConfig.videoBuffering = false;
                    lastRenderTime = 0.0F;
                    if (renderer.isRendering()) {
                        if (2 == playMode) {
                            pauseRender();
                            Message endMsg = new Message();
                            Bundle timeData = new Bundle();
                            endMsg.what = 3;
                            timeData.putFloat("cur_time", renderer.getRenderTime());
                            timeData.putFloat("total_time", outputVideoTime);
                            endMsg.setData(timeData);
                            msgHandler.sendMessage(endMsg);
                        } else {
                            pausePlayback();
                            msgHandler.sendEmptyMessage(0);
                            clearClipBuffers();
                            Message endMsg = new Message();
                            Bundle timeData = new Bundle();
                            endMsg.what = 3;
                            timeData.putFloat("cur_time", renderer.getRenderTime());
                            timeData.putFloat("total_time", outputVideoTime);
                            endMsg.setData(timeData);
                            msgHandler.sendMessage(endMsg);
                        }
                        return;
                    }
                    // When not rendering, it seeks once, while readyToRender is set, to the start
                    // of the last clip: every clip's duration except the last, plus the effect
                    // duration of image clips after the first that have an effect. Clips of 4, 3
                    // and 5 s without effects give 7 s; a single clip gives 0.
                    if (!readyToRender) {
                        return;
                    }
                    readyToRender = false;

                    ArrayList<MediaClipEntity> clipList = mediaDatabase.getClipArray();
                    float newTime = 0.0F;
                    int clipCount;
                    if (clipList != null && (clipCount = clipList.size()) > 0 && clipCount > 1) {
                        for (int i = 0; i < clipCount; i++) {
                            MediaClipEntity clip = clipList.get(i);
                            if (i > 0 && clip.hasEffect && MediaType2.Image == clip.type) {
                                newTime += clip.effectDuration;
                            }
                            if (i != clipCount - 1) {
                                newTime += clip.duration;
                            }
                        }
                    }
                    seekToTime(newTime);
                } else if (!readyToRender && !isRenderPlaying()) {
                    // Not ready and not rendering: only the buffering flag is cleared.
                    FxConfig.videoBuffering = false;
                } else {
                    // Takes the clip under the render clock from the timeline's render data; an
                    // index outside that list throws, which the catch at the end handles.
                    float curRenderTimeLocal = renderer.getRenderTime();
                    int clipIndex = timeline.getClipIndexByTime(curRenderTimeLocal);
                    log(TAG, "@@@@@@@ index:" + clipIndex);
                    MediaClipEntity mediaClipEntity = timeline.getRenderData().getClipArray().get(clipIndex);
                    boolean gap;
                    boolean bForceUpdate;
                    // With sound on and a video clip under the clock, the player's position
                    // decides the time: newTime = clip start + player position − trim start. A
                    // clip placed at 10 s, trimmed from 2 s, with the player at 3.5 s gives 11.5
                    // s.
                    if (mediaClipEntity.type == MediaType2.Video && soundEnabled) {
                        float currentVideoTime = MediaPin.getCurrentVideoPosition() / 1000.0F;
                        // 视频实际时间 = 片段开始时间 + 当前播放时间 - 剪切开始时间
                        float newTime = mediaClipEntity.gVideoClipStartTime + currentVideoTime - mediaClipEntity.trimStartTime;
                        float interval = newTime - curRenderTimeLocal;
                        log(TAG, "@@@@@@@interval:" + interval + " newTime:" + newTime + " currentVideoTime:" + currentVideoTime
                                + " gVideoClipStartTime:" + mediaClipEntity.gVideoClipStartTime + " hasVideoDataTimes:" + MediaPin.hasVideoDataTimes);
                        // Before any video data arrives, lastRenderTime is held at the clip start;
                        // during a seek drag it follows the clock.
                        if (MediaPin.hasVideoDataTimes == 0) {
                            lastRenderTime = mediaClipEntity.gVideoClipStartTime;
                        }
                        log(TAG, "isSeekMoving---222:" + seekMoving + " lastRenderTime:" + lastRenderTime + "--" + curRenderTimeLocal);
                        if (seekMoving) {
                            lastRenderTime = curRenderTimeLocal;
                        }
                        log(TAG, "isSeekMoving---555:" + seekMoving + " lastRenderTime:" + lastRenderTime + "--" + curRenderTimeLocal);
                        log(TAG, "@@@@@@@ curRenderTimeLocal:" + curRenderTimeLocal + " gVideoEffectStartTime:"
                                + mediaClipEntity.gVideoEffectStartTime + " gVideoEffectEndTime:" + mediaClipEntity.gVideoEffectEndTime);
                        // The clock is only moved outside the clip's transition span and when
                        // newTime lies past the clip start. Before video data arrives it jumps
                        // unless the time is still within the transition; afterwards the
                        // difference must be at least 0.1 s and at most the clip length minus 1 s,
                        // so an 8 s clip accepts jumps up to 7 s. With holdRenderTimeWhenPaused
                        // set and the renderer stopped, the clock keeps its value.
                        if (!(mediaClipEntity.hasEffect
                                && curRenderTimeLocal >= mediaClipEntity.gVideoEffectStartTime
                                && curRenderTimeLocal <= mediaClipEntity.gVideoEffectEndTime)
                                && newTime >= 0.0F && newTime > mediaClipEntity.gVideoClipStartTime) {
                            log("TIME_SYNC", "@@@@@@@real update rendertime 111 newTime:" + newTime + " renderTime:" + curRenderTimeLocal);
                            if (MediaPin.hasVideoDataTimes == 0) {
                                if (mediaClipEntity.hasEffect && newTime <= mediaClipEntity.gVideoEffectEndTime) {
                                    gap = true;
                                } else {
                                    log("TIME_SYNC", "@@@@@@@real update rendertime setRenderTime 222 newTime:" + newTime
                                            + " renderTime:" + curRenderTimeLocal);
                                    log(TAG, "isSeekMoving---333:" + seekMoving);
                                    if (seekMoving) {
                                        lastRenderTime = newTime;
                                    }
                                    if (FxConfig.holdRenderTimeWhenPaused && !isRenderPlaying()) {
                                        renderer.setRenderTime(curRenderTimeLocal);
                                    } else {
                                        renderer.setRenderTime(newTime);
                                    }
                                    gap = false;
                                }
                            } else {
                                log("TIME_SYNC", "@@@@@@@real update rendertime 333 gap:" + Math.abs(interval) + " gap2:"
                                        + Math.abs(interval) + " gap3:"
                                        + (mediaClipEntity.gVideoClipEndTime - mediaClipEntity.gVideoClipStartTime - 1.0F));
                                if (!(Math.abs(interval) >= 0.1F)
                                        || !(Math.abs(interval) <= mediaClipEntity.gVideoClipEndTime - mediaClipEntity.gVideoClipStartTime - 1.0F)
                                        || mediaClipEntity.hasEffect && newTime <= mediaClipEntity.gVideoEffectEndTime) {
                                    gap = true;
                                } else {
                                    log("TIME_SYNC", "@@@@@@@real update rendertime setRenderTime 444 newTime:" + newTime
                                            + " renderTime:" + curRenderTimeLocal);
                                    log(TAG, "isSeekMoving---444:" + seekMoving);
                                    if (seekMoving) {
                                        lastRenderTime = newTime;
                                    }
                                    if (FxConfig.holdRenderTimeWhenPaused && !isRenderPlaying()) {
                                        renderer.setRenderTime(curRenderTimeLocal);
                                    } else {
                                        renderer.setRenderTime(newTime);
                                    }
                                    gap = false;
                                }
                            }
                        } else {
                            gap = true;
                        }
                        // gap means the clock was not resynced; it is cleared while fewer than two
                        // data arrivals were seen. Fewer than five arrivals while rendering marks
                        // the video as buffering.
                        int dataTimes = MediaPin.hasVideoDataTimes;
                        if (dataTimes < 2) {
                            gap = false;
                        }
                        if (dataTimes < 5 && isRenderPlaying()) {
                            FxConfig.videoBuffering = true;
                        } else {
                            FxConfig.videoBuffering = false;
                        }
                        bForceUpdate = false;
                    } else {
                        // For images, or with sound off, the clock runs on its own and every frame
                        // posts a time update.
                        lastRenderTime = renderer.getRenderTime();
                        FxConfig.videoBuffering = false;
                        bForceUpdate = true;
                        gap = true;
                    }
                    log(TAG, "@@@@@@@ lastRenderTime:" + lastRenderTime + " renderTime:" + renderer.getRenderTime());
                    // While playing, the first frame after readyToRender was set forces an update
                    // and clears the flag; while stopped the flag is set again.
                    if (isPlaying()) {
                        if (readyToRender) {
                            bForceUpdate = true;
                        }
                        readyToRender = false;
                    } else {
                        readyToRender = true;
                    }
                    log(TAG, "UPDATE_CURRENT_TIME   " + bForceUpdate + "   " + gap + "   " + lastRenderTime + "   " + renderer.getRenderTime() + "\n");
                    // Message 3 with current and total time is posted when forced, or when
                    // unsynced and the clock has not fallen behind lastRenderTime, which an
                    // unforced update then moves up to the clock.
                    if (bForceUpdate || gap && lastRenderTime <= renderer.getRenderTime()) {
                        if (!bForceUpdate) {
                            lastRenderTime = renderer.getRenderTime();
                        }
                        Message msg = new Message();
                        Bundle b = new Bundle();
                        msg.what = 3;
                        b.putFloat("cur_time", renderer.getRenderTime());
                        b.putFloat("total_time", outputVideoTime);
                        msg.setData(b);
                        msgHandler.sendMessage(msg);
                    }
                    // Video pins are muted when the last prepare did not succeed.
                    if (!isPrepareFromMode) {
                        setVideoMuteExt(true, false);
                    }
                    // With audio mixing, the video volume follows FxVolumeManager at the current
                    // millisecond, with 0 or 50 as the last argument depending on
                    // isVideosMuteExceptSoundArea; playMode 7 skips it. muteApplied from
                    // initVolume is passed once and then cleared.
                    if (FxConfig.audioMixEnabled) {
                        if (playMode != 7) {
                            if (mediaDatabase.isVideosMuteExceptSoundArea) {
                                MediaPin.getInstance().setVideoVolume(FxVolumeManager.getInstance()
                                        .getVideoVolume((int) (renderer.getRenderTime() * 1000.0F), 1, 0), muteApplied);
                            } else {
                                MediaPin.getInstance().setVideoVolume(FxVolumeManager.getInstance()
                                        .getVideoVolume((int) (renderer.getRenderTime() * 1000.0F), 1, 50), muteApplied);
                            }
                        }
                        muteApplied = false;
                    }
                }
            }

            // 绘制主题图片
            ThemeLayer layerA = this.themeLayerA;
            // Theme bitmaps set up by initThemeU3D are uploaded to new textures inside this
            // callback, once per needsUpdate, and attached to the theme node: layer A on texture
            // 0, layer B's bitmap on texture 0 and its second bitmap on texture 1.
            if (layerA != null && layerA.needsUpdate) {
                layerA.needsUpdate = false;
                (themeTexture = new FrameRenderer()).init();
                themeTexture.uploadBitmap(themeLayerA.bitmap, false);
                themeLayerA.node.setTexture(0, themeTexture);
            }
            log(TAG, "MyView.BeginRender ----2");
            ThemeLayer layerB = this.themeLayerB;
            if (layerB != null && layerB.needsUpdate) {
                layerB.needsUpdate = false;
                if (layerB.bitmap != null) {
                    (themeTexture = new FrameRenderer()).init();
                    themeTexture.uploadBitmap(themeLayerB.bitmap, false);
                    themeLayerB.node.setTexture(0, themeTexture);
                }
                if (themeLayerB.secondBitmap != null) {
                    (themeTexture = new FrameRenderer()).init();
                    themeTexture.uploadBitmap(themeLayerB.secondBitmap, false);
                    themeLayerB.node.setTexture(1, themeTexture);
                }
            }
        } catch (Exception e) {
            // Any failure while preparing the frame resets the pins' video paths, skipped in
            // output mode, instead of ending the render loop.
            log("ClearVideoPath", "BeginRender MyView.resetVideoFilePath");
            e.printStackTrace();
            resetVideoFilePath();
            log("xxw3", "Error ArrayIndexOutOfBoundsException:\u62a5\u9519");
        }
        log(TAG, "MyView.BeginRender ----end~");
    }

    /**
     * Used to refresh one u3d effect: when no build runs it takes the new project and calls
     * initDataForResume. While a build runs it only clears the guard and leaves the project
     * unchanged.
     */
    public void resetMediaList(MediaDatabase2 mList, boolean isResetPreviewPos, int type, int id, boolean isDel) {
        log("MainActivity", "resetMediaList refresh:" + isResetPreviewPos + " mutex_init_data:" + initDataRunning + " isDel:" + isDel);
        if (!initDataRunning) {
            this.mediaDatabase = mList;
            if (mList == null) {
                log("MainActivity", "mMediaDatabase ==null ");
            } else {
                log("MainActivity", "mMediaDatabase !=null ");
            }
            initDataForResume(type, false, id, isDel);
        } else {
            initDataRunning = false;
        }
    }

    /**
     * Starts an export. The encode size must be set by allocEncodingBuffer before the hardware
     * encode thread reads encodeWidth and encodeHeight, and outputMode is switched on only after
     * clock, counters and flags are reset, since the render callbacks read them. A call while
     * outputStarted is set does nothing.
     */
    public void beginOutput(int export_video_quality, int exportWidth, int exportHeight) {
        log(TAG, "BeginOutput is begin~ outPutQuality:" + export_video_quality + " exportWidth:" + exportWidth
                + " exportHeight" + exportHeight);
        if (outputStarted) {
            return;
        }
        outputStarted = true;
        exportRunning = true;
        lastSeekRatio = 0.0F;
        renderPassCount = 0;
        setOutputQuality(export_video_quality);
        if (FxConfig.backgroundViewEnabled) {
            glSurface.setBuffer(outBuffer);
        }
        MediaPin.resetVideoFilePath();
        log("ClearVideoPath", "MyView.BeginOutput kk");
        // The renderer is set to time 0 and output mode, the pins' video paths are reset, and the
        // render loop is paused while the export is set up.
        renderer.setRenderTime(0.0F);
        FxRenderer.setMode(RenderMode.Output);
        MediaPin.resetVideoFilePath();
        // Sizes the encoder buffer and the renderer output from the project and the requested
        // size.
        allocEncodingBuffer(exportWidth, exportHeight);
        enableImagePlay();
        renderer.pauseRender();
        // Resets the progress handler's run state and the export clock; a total of 0 makes it be
        // read again from the timeline.
        lastRenderClock = 0.0F;
        outputFrameCnt = 0;
        outputVideoTime = 0.0F;
        outputTime = 0.0F;
        // Sizes renderFlags to the track length with every slot true.
        initRenderFlags(new BaseEffect[]{
                FxManager.getEffect(appContext, 0),
                FxManager.getEffect(appContext, 1),
                FxManager.getEffect(appContext, 2),
                FxManager.getEffect(appContext, 1006),
                FxManager.getEffect(appContext, 8),
                FxManager.getEffect(appContext, 10),
                FxManager.getEffect(appContext, 11),
                FxManager.getEffect(appContext, 6),
                FxManager.getEffect(appContext, 7),
                FxManager.getEffect(appContext, 9),
                FxManager.getEffect(appContext, 4)});
        outputFrameCnt = 0;
        VideoCreator.resetVidOutputClipsCounters();
        outputMode = true;
        log(TAG, "Set MyView.outputMode----C = " + outputMode);
        FrameRenderer.frameIndex = 0;
        timerStartTime = 0.0F;
        timerStartFrame = 0;
        // 启动硬件编码线程
        if (FxConfig.proEdition) {
            log(TAG, "hw encode begin!!!");
            // The encode thread gets the size from allocEncodingBuffer and writes the video to
            // the encode temp file, which the audio thread below muxes under encodeFilePath (the
            // export's name).
            EncodeThread encodingThread = new EncodeThread(renderer);
            // Frame rate 25 matches the 0.04 s step of the export clock.
            encodingThread.setFrameRate(25.0F);
            encodingThread.setSize(encodeWidth, encodeHeight);
            encodingThread.setHandler(msgHandler);
            encodingThread.setOutputPath(FileManager.getEncodeTempPath());
            new Thread(encodingThread).start();
        }

        VideoCreator.audioReady = false;
        FxConfig.audioExportStarted = false;
        // 硬件解码和编码时，在线程中准备导出的音频
        if (FxConfig.hdrEnabled && FxConfig.proEdition) {
            // With hardware decoding and encoding, the audio is prepared and pre-muxed on a
            // separate thread, and VideoCreator.audioReady turns true when that thread finishes.
            VideoCreator.skipNative = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FxConfig.audioExportStarted = true;
                    VideoCreator.prepareExportAudio(MyView.appContext, FileManager.getRawVideoPath(),
                            FileManager.getEncodeTempPath(), MyView.outputFrameCnt, MyView.this.getEncodeFilePath());
                    if (!VideoCreator.skipNative) {
                        VideoCreator.preMuxAudioVideo(MyView.appContext, FileManager.getRawVideoPath(),
                                FileManager.getEncodeTempPath(), MyView.outputFrameCnt, MyView.this.getEncodeFilePath());
                    }
                    VideoCreator.audioReady = true;
                }
            }).start();
        }
        log(TAG, "BeginOutput is end~");
    }

    /**
     * Main entry for a changed project. When no build runs the project is replaced; with
     * isResetPreviewPos the total is forgotten and initData rebuilds with the given type, or 9 in
     * camera mode, then readyToRender is set. Without isResetPreviewPos the guard is cleared and
     * nothing is rebuilt; while a build runs the call is ignored.
     */
    public void resetMediaList(MediaDatabase2 mList, boolean isResetPreviewPos, int type, boolean isThread) {
        log("MainActivity", "resetMediaList refresh:" + isResetPreviewPos + " mutex_init_data:" + initDataRunning + " isThread:" + isThread);
        if (!initDataRunning) {
            this.mediaDatabase = mList;
            if (mList == null) {
                log("MainActivity", "mMediaDatabase ==null ");
            } else {
                log("MainActivity", "mMediaDatabase !=null ");
            }
            if (isResetPreviewPos) {
                outputVideoTime = 0.0F;
                log("", "INITDATA--DO");
                if (cameraMode) {
                    initData(9, isThread);
                } else {
                    initData(type, isThread);
                }
                readyToRender = true;
            } else {
                initDataRunning = false;
            }
        }
    }

    /**
     * Leaves output mode and seeks to 0 through resetPlayState, then resumes the render loop.
     */
    public void stopPlayback() {
        resetPlayState();
        renderer.resumeRender();
    }

    /**
     * 初始化渲染帧标记，默认每一帧都有内容被渲染
     */
    void initRenderFlags(BaseEffect[] effectList) {
        VideoTrack track = getVideoTrack();
        if (track == null) {
            return;
        }
        // One slot per 0.04 s of the track's longest time plus 10 spare: a 10 s track gives 250 +
        // 10 = 260 slots.
        int totalFrame = (int) (track.getMaxTime() / 0.04F) + 10;
        renderFlags = new boolean[totalFrame];
        for (int i = 0; i < totalFrame; i++) {
            renderFlags[i] = true;
        }
    }

    /**
     * Returns to preview: clears the output flags, sets preview mode, releases the players, stops
     * playback, seeks to 0 and resets the pins' video paths.
     */
    public void resetPlayState() {
        log("ClearVideoPath", "MyView.resetPlayState");
        outputMode = false;
        outputStarted = false;
        log(TAG, "Set MyView.outputMode----F = " + outputMode);
        openGLexportEnd = false;
        FxRenderer.setMode(RenderMode.Preview);
        releaseVideoBuffers();
        pausePlayback();
        seekToTime(0.0F);
        MediaPin.resetVideoFilePath();
    }

    /**
     * 暂停或恢复后台GL线程；输出时总是暂停
     */
    public void setBackgroundPaused(boolean paused) {
        if (FxConfig.backgroundViewEnabled) {
            BaseGLView view = glSurface;
            if (view != null) {
                // In output mode the background view is paused whatever paused asks; in preview it
                // is resumed or paused only when its running state differs.
                if (!outputMode) {
                    if (!paused && !view.isRunning()) {
                        glSurface.resume();
                    } else if (paused && glSurface.isRunning()) {
                        glSurface.pause();
                    }
                } else if (view.isRunning()) {
                    glSurface.pause();
                }
            }
        }
    }

    /**
     * Skipped during an export so the pins keep the paths they are encoding from.
     */
    public void resetVideoFilePath() {
        if (!outputMode) {
            log("ClearVideoPath", "MyView.resetVideoFilePath");
            MediaPin.resetVideoFilePath();
        }
    }

    /**
     * time is in milliseconds and a negative value is ignored. The pins are asked for 10 ms past
     * the request, while lastSeekTime keeps the request itself.
     */
    public void seekVideo(int time) {
        log(TAG, "MyView.seekVideo time:" + time);
        if (time >= 0) {
            lastSeekTime = time;
            MediaPin.seekVideoStatic(time + 10);
        }
    }

    /**
     * The layer is stored even without a track, so reloadClips can apply it after a rebuild.
     */
    public void setTrackLayer(int layer) {
        trackLayer = layer;
        VideoTrack track = getVideoTrack();
        if (track != null) {
            track.applyResolution(appContext, layer);
        }
    }

    /**
     * 有背景音乐、配音或音效时取消视频静音
     */
    public void checkMuteState() {
        // When the project is muted but has music, voice or recordings, the mute is lifted and the
        // project handed to VideoCreator again. A still-muted project with a single untrimmed
        // video clip gets its trim end set to the clip duration and is handed over as well.
        MediaDatabase2 database = this.mediaDatabase;
        if (database.isVideosMute) {
            if (database.getMusicList() != null && this.mediaDatabase.getMusicList().size() > 0
                    || this.mediaDatabase.getVoiceList() != null && this.mediaDatabase.getVoiceList().size() > 0
                    || this.mediaDatabase.getRecordList() != null && this.mediaDatabase.getRecordList().size() > 0) {
                MediaDatabase2 current = this.mediaDatabase;
                current.isVideosMute = false;
                VideoCreator.setProject(current, msgHandler);
            }
            MediaDatabase2 current = this.mediaDatabase;
            if (current.isVideosMute && current.getClipArray().size() == 1) {
                MediaClipEntity clip = this.mediaDatabase.getClipArray().get(0);
                if (clip.type == MediaType2.Video && clip.trimStartTime == 0.0F && clip.trimEndTime == 0.0F) {
                    clip.trimEndTime = clip.duration;
                    VideoCreator.setProject(this.mediaDatabase, msgHandler);
                }
            }
        }
    }

    /**
     * Computes the output size and prepares encoder memory and renderer output for it. Software
     * encoding gets 1.5 bytes per pixel, the size of a 4:2:0 YUV frame, for the larger of output
     * area and largest input area: 1280x720 gives 1,382,400 bytes. Hardware encoding allocates
     * from VideoCreator.maxVideoArea, and only when the project has video clips.
     */
    public void allocEncodingBuffer(int svWidth, int svHeight) {
        int[] outputsize = getBestOutSize(mediaDatabase, svWidth, svHeight);
        if (!FxConfig.proEdition || !VideoCreator.isNoVideoClip()) {
            log("JNIMsg", "VideoEncoder.AllocEncodingBuffer begin");
            // 根据分辨率分配编码内存大小
            if (!FxConfig.proEdition) {
                if (outputsize[0] * outputsize[1] >= outputsize[2] * outputsize[3]) {
                    VideoEncoder.AllocEncodingBuffer(outputsize[0] * outputsize[1] * 3 / 2);
                } else {
                    VideoEncoder.AllocEncodingBuffer(outputsize[2] * outputsize[3] * 3 / 2);
                }
            } else {
                log("JNIMsg", "VideoEncoder.AllocEncodingBuffer size = " + VideoCreator.maxVideoArea);
                VideoEncoder.AllocEncodingBuffer(VideoCreator.maxVideoArea * 3 / 2);
            }
        }
        // scaleX and scaleY are output size over requested size; 720 over 1080 gives 0.667.
        scaleX = (outputsize[0] + 0.0F) / svWidth;
        scaleY = (outputsize[1] + 0.0F) / svHeight;
        // With squareOutput the renderer uses the shorter side for both, while encodeWidth and
        // encodeHeight keep the unsquared size.
        if (!FxConfig.squareOutput) {
            renderer.setOutputSize(outputsize[0], outputsize[1]);
        } else {
            renderer.setOutputSize(Math.min(outputsize[0], outputsize[1]), Math.min(outputsize[0], outputsize[1]));
        }
        encodeWidth = outputsize[0];
        encodeHeight = outputsize[1];
    }

    /**
     * Empties the render buffer of every video pin; image pins keep their textures.
     */
    public void clearClipBuffers() {
        int pinCnt = clipManager.getPinCount();
        for (int i = 0; i < pinCnt; i++) {
            MediaPin pin = clipManager.getPinAt(i);
            if (pin != null && pin.getMediaType() == MediaType2.Video) {
                pin.getRenderer().clearBuffer();
                log(TAG, "clear buffer!!!!!!!");
            }
        }
    }

    public void setCameraMode(boolean enabled) {
        cameraMode = enabled;
    }

    /**
     * Handled by the next beginRender, which clears the video pin buffers before preparing pins.
     */
    public void requestRefresh() {
        refreshPending = true;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (this) {
        }
    }

    /**
     * An end not after the start is moved to start + 1, so setSeekRange(3, 3) limits initEffects
     * to index 3 alone.
     */
    public void setSeekRange(int start, int end) {
        int endIndex = end <= start ? start + 1 : end;
        seekStartIndex = start;
        seekEndIndex = endIndex;
    }

    public int getTrackLayer() {
        return trackLayer;
    }

    public void setLastRenderTime(float lastRenderTime) {
        this.lastRenderTime = lastRenderTime;
    }

    public MediaDatabase2 getMediaDatabase() {
        return mediaDatabase;
    }

    /**
     * Lets callers set or clear the initData guard from outside.
     */
    public void setInitRunning(boolean initRunning) {
        this.initDataRunning = initRunning;
    }

    /**
     * 返回time所在片段的宽高
     */
    int[] getClipSizeAt(float time) {
        // Start is inclusive and end exclusive, so a time on a boundary belongs to the next clip;
        // the result is 0 x 0 when no clip covers it. timeline must be set.
        int[] size = {0, 0};
        MediaDatabase2 database = timeline.getRenderData();
        if (database != null) {
            ArrayList<MediaClipEntity> list = database.getClipArray();
            if (list != null && list.size() > 0) {
                for (MediaClipEntity clip : list) {
                    if (time >= clip.gVideoClipStartTime && time < clip.gVideoClipEndTime) {
                        size[0] = clip.width;
                        size[1] = clip.height;
                        break;
                    }
                }
            }
        }
        return size;
    }

    /**
     * Read by initVolume: when set, silent clips fill the gaps between the video sounds.
     */
    public void setVideoMuted(boolean muted) {
        videoMuted = muted;
    }

    public boolean isInitDataRunning() {
        return initDataRunning;
    }

    /**
     * Final file the export is muxed into; the mux call in endRender and the audio thread in
     * beginOutput read it.
     */
    public void setEncodeFilePath(String path) {
        this.encodeFilePath = path;
    }

    public String getEncodeFilePath() {
        return encodeFilePath;
    }

    /**
     * Moves the render clock and records the target for isFxInited; negative times and a missing
     * renderer are ignored. Seeking to 0 also resets lastRenderTime, so the next unforced time
     * update can post.
     */
    public void seekToTime(float time) {
        if (time >= 0.0F) {
            FxRenderer current = renderer;
            if (current != null) {
                seekTargetTime = time;
                current.setRenderTime(time);
                readyToRender = true;
                if (time == 0.0F) {
                    setLastRenderTime(0.0F);
                }
            }
        }
    }

    public float getRenderTime() {
        FxRenderer current = renderer;
        if (current != null) {
            return current.getRenderTime();
        }
        return 0.0F;
    }

    /**
     * While set, beginRender lets lastRenderTime follow the clock, so time updates keep being
     * posted during a drag.
     */
    public void setSeekMovingFlag(boolean isMoving) {
        seekMoving = isMoving;
        log(TAG, "isSeekMoving---111:" + isMoving);
    }

    /**
     * When off, beginRender ignores the video player's position and runs the clock on its own.
     */
    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    /**
     * Must be set before rendering: beginRender returns early without it, and the total time and
     * clip lookups read it.
     */
    public void setTimeline(ClipManager timeline) {
        this.timeline = timeline;
    }

    @Override
    public void onRenderReady() {
    }

    /** The pins have reloaded their video for the output. */
    public static void clearExportRunning() {
        exportRunning = false;
    }

    // The screens drive the view under these names as well.

    /** The view the frames are shown in. */
    public View getView() {
        return getRenderView();
    }

    public View getGlView() {
        return getRenderView();
    }

    public View getSurfaceView() {
        return getRenderView();
    }

    /** Whether the render clock runs. */
    public boolean isRunning() {
        return isPlaying();
    }

    public void pause() {
        pauseRender();
    }

    /** Starts the render clock. */
    public void play() {
        // Resumes the render loop without leaving output mode, unlike togglePlay.
        FxRenderer current = renderer;
        if (current != null) {
            current.resumeRender();
        }
    }

    /** Render time in seconds. */
    public void setRenderTime(float time) {
        FxRenderer current = renderer;
        if (current != null) {
            current.setRenderTime(time);
        }
    }

    /** Render time in milliseconds. */
    public void setRenderTime(int timeMs) {
        // 1500 ms becomes 1.5 s.
        setRenderTime(timeMs / 1000.0F);
    }

    /** Stops rendering and frees the view's render thread and video player. */
    public void release() {
        pauseRender();
        releaseBackgroundView();
        MediaPin.releasePlayerAsync();
    }
}
