/*
 * Draws one clip's picture, video or camera source into a FrameRenderer for the editor's preview
 * and for export. prepareFromMode is the per-frame entry point. A picture is decoded once into a
 * Bitmap, drawn (optionally cropped and over a blurred background) and then freed. Preview video
 * plays through a static MediaPlayer into an external texture whose new frames onFrameAvailable
 * flags. Exported video is pulled frame by frame from the static hardware VideoDecoder or the
 * software VideoProvider until its timestamp reaches frameCounter times 0.04 s. Player, textures,
 * decoders, decode buffer and clip timing are static, so all pins share them; GL calls need the
 * current context, and a renderer must be set before drawing.
 */
package hl.productor.fxlib;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.text.TextUtils;
import android.view.Surface;

import com.obsavel.videoeditor.VideoCreator;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.CameraActivity;
import com.obsavel.videoeditor.activity.EditorActivity;
import com.obsavel.videoeditor.entity.MediaClipEntity;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import app.audiomix.FxVolumeManager;
import media.codec.VideoDecoder;
import editor.render.MyView;
import hl.productor.ffmpeg.ScopedStorageURI;
import video.image.BitmapUtils;
import model.BackgroundColorItem;
import app.storage.ScopedBitmapDecoder;
import app.storage.ThumbnailUtil;
import app.util.DeviceUtil;
import app.util.ExportCrashUtil;
import util.FileUtil;
import app.util.TimeUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

/**
 * Represent a pin for MediaSource or Thumbnail
 * 允许对图片或视频进行更新
 */

@SuppressLint("NewApi")
public class MediaPin implements Playable, SurfaceTexture.OnFrameAvailableListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener {
    /**
     * Counts exported picture frames; when the next video clip starts, 0.04 s per counted frame is
     * taken off in the lastSeekRatio correction.
     */
    public static int latestPicOutputCounter = 0;
    /**
     * Form of sourcePath handed to image decoding, the player and the decoders; setSourcePath
     * keeps the two in step, and a null path clears both.
     */
    String jniPath = "";
    String sourcePath = "";
    /**
     * Size of the picture or video in its original pixels; prepareFromMode divides the loaded
     * bitmap's short side by the short side of this size to scale the crop rectangle.
     */
    public int picWidth = 0;
    public int picHeight = 0;
    int videoWidth = 0;
    int videoHeight = 0;
    /**
     * Crop rectangle, together with adjustWidth and adjustHeight, in source pixels; all four at
     * zero means no crop, and the software export path halves them for oversized video.
     */
    public int topLeftX = 0;
    public int topLeftY = 0;
    /**
     * Seconds per decoded frame, set from the provider's frame rate when a software export clip
     * loads; 30 fps gives about 0.0333.
     */
    double videoTimeStep;
    public int adjustWidth = 0;
    public int adjustHeight = 0;
    int mRotateDegree = 0;//图片的旋转
    /**
     * Display rotation in degrees; preview video subtracts rotationOffset from it before turning
     * the renderer, and cropped export draws use it directly.
     */
    public int rotation = 0;
    public int rotationOffset = 0;
    boolean rotationLocked = false;// Keep this first video's rotation
    MediaType2 mediaType = MediaType2.Unknown;
    Bitmap previewBitmap = null;//图片的时候，预览或者输出用的图片
    public boolean bitmapUpdated = false;//如果图片已经显示了，那么就在上层不用等待它显示了。
    public int frameCounter = 0;
    public int videoFrameCount = 0;
    public MediaClipEntity clipInfo = null;
    /**
     * Camera and video textures, renderers and programs are static, so every pin draws through the
     * same ones and the latest init call replaces them.
     */
    static SurfaceTexture cameraTexture = null;
    static FrameRenderer cameraRenderer = null;
    static ShaderProgram cameraProgram = null;
    static SurfaceTexture videoTexture = null;
    static FrameRenderer videoFrame = null;
    static ShaderProgram videoProgram = null;
    static VideoProvider videoProvider = null;
    /**
     * Name of the texture behind the preview SurfaceTexture and the EGL context it was made in, so
     * loadPreviewVideo deletes the old name only within that same context.
     */
    private static int previewTextureId = 0;
    private static EGLContext previewTextureContext = null;
    /**
     * Target this pin draws into, given through setRenderer before prepareFromMode; bitmapRenderer
     * holds only the blurred background that sits behind a picture.
     */
    FrameRenderer renderer = null;
    FrameRenderer bitmapRenderer = new FrameRenderer();
    static public ByteBuffer decodeBuffer = null;//解码用的buffer
    /**
     * Filled by SurfaceTexture.getTransformMatrix in column-major order; needsRotationFix inspects
     * elements 0 and 1, and some rotations overwrite it with a clone of a fixed matrix.
     */
    float[] videoMatrix = new float[16];//视频纹理变换矩阵
    /**
     * frameLock and playerLock both autobox 0 to the same cached Integer, so frame handling and
     * player changes exclude each other, across all pins as well.
     */
    Integer frameLock = 0;
    Integer playerLock = 0;
    /**
     * Source path of the clip whose player or decoder is loaded; an empty string means none, which
     * makes the next video frame treat its clip as new and load it.
     */
    private static String currentVideoFile = "";
    /**
     * Length in seconds of the clip being exported less lastSeekRatio; prevClipDuration keeps the
     * value from the frame before, which the seek correction uses when the next clip begins.
     */
    static float clipDuration;
    static float prevClipDuration;
    /**
     * Timeline time in seconds where the loaded video clip starts; preview steps it back by clip
     * lengths, and every clip change resets it from gVideoClipStartTime.
     */
    private static float currentVideoStartTime = 0;
    /**
     * Pixel budget for software decoding, read once at class load; decodeBuffer is sized from the
     * product of the two, and larger videos are treated as half size.
     */
    static int maxWidth = FxConfig.screenHeight;
    static int maxHeight = FxConfig.fullWidth;
    /**
     * Set by onFrameAvailable and cleared once prepareFromMode has latched and drawn the frame;
     * read and written under frameLock.
     */
    boolean isUpdated = false;//视频帧更新了
    /**
     * True once the texture for this pin's media type exists or the picture has been loaded;
     * isLinked and isStopped both derive from it.
     */
    boolean isReady = false;
    /**
     * The one MediaPlayer shared by all pins; null when none is loaded or after release or
     * failure, which every user checks before calling it.
     */
    static MediaPlayer player = null;
    /**
     * Playback volume from 0 to 1 that unmuting restores; setVideoVolume ignores values outside
     * that range.
     */
    float videoVolume = 1.f;
    /**
     * Set when the export decoder runs out of frames; no more frames of the clip are decoded until
     * a clip change clears it.
     */
    boolean outputEnd = false;
    /**
     * Timestamp in seconds of the last frame decoded for export; decoding continues until it
     * reaches frameCounter times 0.04.
     */
    public float videoDecTimeStamp = 0;
    /**
     * Frames drawn since the preview player was last loaded; once it passes 1 the first-play phase
     * ends.
     */
    public static int hasVideoDataTimes = 0;


    /**
     * Returns the shared player's position in milliseconds, or 0 when no player is loaded or the
     * query throws.
     */
    public static int getVideoTimeStatic() {
        MyView.log("MediaPin", "MediaPin.getVideoTimeStatic entry player:" + player);
        return getInstance().getVideoTime();
    }

    //判断视频是否暂停
    public boolean isVideoPlaying() {
        // An IllegalStateException drops the shared player and loads the clip again, so a player
        // in a bad state is replaced; the call still reports false.
        boolean isPlaying = false;
        if (player == null) {
            return false;
        }
        try {
            isPlaying = player.isPlaying();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            player = null;
            MyView.log("MediaPin", "SET_PLAYER_NULL isVideoPlaying");
            MyView.log("MediaPin", "BlackScreen-MediaPin.isVideoPlaying entry player3:" + player);
            loadPreviewVideo();
        }
        return isPlaying;
    }

    /**
     * Goes through getInstance only to reach the static player, so it pauses the same player
     * whichever pin is current.
     */
    public static void pauseVideoStatic() {
        MyView.log("MediaPin", "BlackScreen-MediaPin.pauseVideoStatic entry ");
        getInstance().pauseVideo();
    }

    //视频播放暂停
    public void pauseVideo() {
        // A failed pause sets the player to null, so later calls treat it as unloaded.
        MyView.log("MediaPin", "BlackScreen-MediaPin.pauseVideo entry player:" + player);
        if (player == null) {
            return;
        }
        try {
            player.pause();
        } catch (Exception e) {
            MyView.log("MediaPin", "BlackScreen-MediaPin.pauseVideo entry player2:" + player);
            player = null;
            MyView.log("MediaPin", "SET_PLAYER_NULL pauseVideo");
            e.printStackTrace();
        }
    }

    /**
     * Set by onPrepared, playVideo and playVideoForce; cleared on stop, release, completion, error
     * and path reset. seekVideoTo ignores seeks while it is false.
     */
    public static boolean isVideoPrepared = false;

    public static void playVideoStaticForce() {
        MyView.log("MediaPin", "BlackScreen-MediaPin.playVideoStaticForce entry ");
        getInstance().playVideoForce();
    }

    /**
     * Starts the player if it isn't playing and clears the pending-play flag that playVideo sets;
     * with no player it only clears that flag.
     */
    public void playVideoForce() {
        MyView.log(null, "TEST_DEBUG playVideoForce entry~ ");
        synchronized (playerLock) {
            MyView.log(null, "TEST_DEBUG playVideoForce player:" + player);
            if (player == null) {
                setPreparePlay(false);
                return;
            }
            try {
                if (!player.isPlaying()) {
                    MyView.log(null, "TEST_DEBUG playVideoForce player.start()");
                    player.start();
                }
                setPreparePlay(false);
                isVideoPrepared = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static and shared by all pins: counts calls that repeat an unchanged volume, so every fifth
     * one still reaches the player.
     */
    private static int volumeRefreshCounter = 0;

    /**
     * volume is a percentage, so 80 becomes 0.8 before comparison with the stored ratio.
     */
    public void setVideoMultiVolume(int volume, boolean isNeedResetVideoVolume) {
        float volumeRatio = volume * 1.0f / 100.0f;
        MyView.log("MediaPin", "muteErrDebug videoVolume:" + volume + " isNeedResetVideoVolume:" + isNeedResetVideoVolume);
        boolean needRefresh = true;
        // With an unchanged ratio, calls numbered 1, 6, 11 and so on since the last change
        // refresh; the others return unless isNeedResetVideoVolume is set.
        if (this.videoVolume == volumeRatio && ++volumeRefreshCounter % 5 != 1) {
            needRefresh = false;
        }
        MyView.log("MediaPin", "muteErrDebug setVideoMultiVolume voluem:" + volumeRatio + " this.videoVolume:" + this.videoVolume + " needRefresh:" + needRefresh + " isVideoMute:" + isVideoMute + " muteExt:" + muteExt);
        // While muted by either flag nothing changes, not even the stored volume that a later
        // unmute would restore.
        if (isVideoMute || muteExt || (!isNeedResetVideoVolume && !needRefresh)) {
            return;
        }
        // A real change resets the counter, so the next call with the same value counts as 1 and
        // refreshes.
        if (this.videoVolume != volumeRatio) {
            volumeRefreshCounter = 0;
        }
        setVideoVolume(volumeRatio, true);
    }

    /**
     * A value outside 0 to 1 leaves the stored volume as it was; refresh false stores it only for
     * the next unmute.
     */
    public void setVideoVolume(float volume, boolean refresh) {
        MyView.log("MediaPin", "setVideoVolume videoVolume:" + volume + " refresh:" + refresh);
        if (volume >= 0.0f && volume <= 1.0f) {
            videoVolume = volume;
            if (refresh && player != null) {
                try {
                    MyView.log("MediaPin", "player.setVolume-111 videoVolume:" + volume);
                    player.setVolume(volume, volume);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public int curVideoWidth = 0;//视频大小
    public int curVideoHeight = 0;//视频大小
    /**
     * Consecutive preview frames without data during first play; once it passes 100 the player is
     * loaded again.
     */
    int noVideoDataTimes = 0;
    boolean isVideoFirstPlay = false;
    /**
     * Mute requested through setVideoMuteExt; while true it wins over any unmute request in
     * setVideoMute.
     */
    boolean muteExt = false;
    /**
     * Mute state last applied to the player; setVideoMute compares against it to skip calls that
     * change nothing.
     */
    private boolean isVideoMute = false;

    /**
     * Set by playVideo when it signals MyView and cleared by playVideoForce; while set, further
     * playVideo calls do nothing.
     */
    private static boolean isPreparePlay = false;//播放标记

    public static void setPreparePlay(boolean isPreparePlay) {
        MediaPin.isPreparePlay = isPreparePlay;
    }

    /**
     * 音乐音量的静音专用
     *
     * @param isVideoMute
     * @param force
     */
    public void setVideoMuteExt(boolean isVideoMute, boolean force) {
        // muteExt is stored only when a player exists; with none the call returns first.
        MyView.log("setVideoVol", "MediaPin.setVideoMuteExt entry player:" + player + " mute:" + isVideoMute + " force:" + force);
        if (player == null) {
            return;
        }
        this.muteExt = isVideoMute;
        setVideoMute(isVideoMute, force);
    }

    //静音
    public void setVideoMute(boolean bMute, boolean force) {
        // muteExt overrides bMute. Without force an already muted player stays muted: (false,
        // false) on a muted pin returns early, so only forced calls such as syncVideo unmute it. A
        // call that would change nothing returns before touching the player.
        MyView.log("setVideoVol", "MediaPin.setVideoMute entry player:" + player);
        if (player == null) {
            return;
        }
        MyView.log("setVideoVol", "MediaPin.setVideoMute force:" + force + " muteExt:" + muteExt + " mute:" + bMute + " isVideoMute:" + isVideoMute);
        boolean mute = bMute;
        if (muteExt == true) {
            mute = muteExt;
        }
        if (force || !isVideoMute) {
            if (force || isVideoMute != mute) {//两个取值不同的情况下才赋值
                isVideoMute = mute;
            } else {
                return;
            }
        } else {
            return;
        }
        try {
            if (isVideoMute) {
                MyView.log("MediaPin", "player.setVolume-333-1 videoVolume:" + 0);
                player.setVolume(0, 0);
            } else {
                MyView.log("MediaPin", "player.setVolume-333-2 videoVolume:" + videoVolume);
                player.setVolume(videoVolume, videoVolume);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops and frees the given player; the static field is cleared only if it still refers to
     * that player, so a newer one loaded meanwhile is kept.
     */
    private static void releasePlayer(MediaPlayer target) {
        Integer lock = 0; // the cached Integer that every pin's playerLock also holds
        synchronized (lock) {
            try {
                if (target != null) {
                    stopAndRelease(target);
                    if (player == target) {
                        isVideoPrepared = false;
                        player = null;
                        MyView.log("MediaPin", "SET_PLAYER_NULL releaseMediaPlayer");
                    }
                }
            } catch (Exception e) {
                Logger.error("MediaPin", e.toString());
            }
        }
    }

    /**
     * Stops and releases a player. A player in the error state (after a failed prepare) can't
     * stop, but is still released.
     */
    private static void stopAndRelease(MediaPlayer mp) {
        try {
            mp.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        mp.release();
    }

    /**
     * Captures the current player now and frees it on a new thread, so the caller doesn't wait;
     * loadPreviewVideo may set a fresh player before that thread runs.
     */
    public static void releasePlayerAsync() {
        Logger.error("MediaPin", "releaseMediaPlayer");
        final MediaPlayer target = player;
        new Thread(() -> releasePlayer(target)).start();
    }

    /**
     * Closes the hardware decoder so that loadVideo will open a new one.
     */
    public static void stopHwDecoder() {
        if (mediaCodecDecoder != null) {
            mediaCodecDecoder.close();
            MyView.log("MediaPin", "mMediaCodecDecoder stop begin");
            mediaCodecDecoder = null;
        }
        // If decodeFrameUpdated is false at this point, HDR export and audio recording are turned
        // off and the device model and GPU strings are reported as an event.
        if (!decodeFrameUpdated) {
            FxConfig.hdrEnabled = false;
            FxConfig.recordAudio = false;
            HashMap<String, String> map = new HashMap<>();
            map.put("model", DeviceUtil.getModel());
            map.put("gpu", GlInfo.glVendor + "_" + GlInfo.glRenderer);

            WindowHelper.reportEventWithParams(VideoEditorApplication.getInstance(), "HW_DECODER_ABORT_GPU_INFO", map);
        }
    }

    /**
     * time is in microseconds, as callers convert trim seconds, so 7.5 s arrives as 7,500,000;
     * with no decoder open nothing happens.
     */
    public static void setEndTime(long time) {
        if (mediaCodecDecoder != null) {
            mediaCodecDecoder.setSeekTarget(time);
            MyView.log("MediaPin", "mMediaCodecDecoder setEndTime okay");
        }
    }

    /**
     * Seeks the open decoder to a time in microseconds, such as a 2.5 s trim start passed as
     * 2,500,000; with no decoder open nothing happens.
     */
    public static void setStartTime(long time) {
        if (mediaCodecDecoder != null) {
            mediaCodecDecoder.seekTo(time);
            MyView.log("MediaPin", "mMediaCodecDecoder setStartTime okay");
        }
    }

    public static void stopVideoStatic() {
        MyView.log("MediaPin", "BlackScreen-MediaPin.stopVideoStatic entry player1:" + player);
        getInstance().stopVideo();
    }

    /**
     * Unlike pauseVideo this frees the player; prepareFromMode sees no player and loads the clip
     * again when it next draws a preview frame.
     */
    private void stopVideo() {
        synchronized (playerLock) {
            MyView.log("MediaPin", "BlackScreen-MediaPin.stopVideo entry player1:" + player);
            if (player == null) {
                return;
            }
            MyView.log("MediaPin", "BlackScreen-MediaPin.stopVideo entry player2:" + player);
            try {
                stopAndRelease(player);
                isVideoPrepared = false;
                player = null;
                MyView.log("MediaPin", "SET_PLAYER_NULL stopVideo---1");
            } catch (Exception e) {
                MyView.log("MediaPin", "BlackScreen-MediaPin.stopVideo entry player2:" + player);
                e.printStackTrace();
                player = null;
                MyView.log("MediaPin", "SET_PLAYER_NULL stopVideo---2");
            }
        }
    }

    /**
     * True only for software decoding with an all-zero crop rectangle; frames are then drawn whole
     * through the simplest path.
     */
    private boolean isNoCrop() {
        return FxConfig.forceSoftwareDecode && (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0);
    }

    //裁切播放
    private void seekVideoTo(int videoSeekTime) {
        // Positions are in milliseconds. Zero or negative targets are ignored, and a seek is
        // issued only when the target is more than 50 ms from the current position: 1000 against
        // 1030 is skipped, 1000 against 900 seeks.
        if (player == null || !isVideoPrepared) {
            return;
        }
        try {
            if (videoSeekTime <= 0) {
                return;
            }
            MyView.log("MediaPin", "prepared: MediaPin.seekVideo2 player2:" + player + " seekTime:" + videoSeekTime);
            int curPos = player.getCurrentPosition();
            if (Math.abs(videoSeekTime - curPos) > 50) {
                player.seekTo(videoSeekTime);
            }
        } catch (Exception e) {
            MyView.log("MediaPin", "MediaPin.seekVideo2 player3:" + player);
            e.printStackTrace();
        }
    }

    public static void seekVideoStatic(int videoSeekTime) {
        MyView.log("MediaPin", "seekVideo MediaPin.seekVideoStatic(int) entry player:" + player);
        getInstance().seekVideoTo(videoSeekTime);
    }

    //得到视频播放进度
    public static int getCurrentVideoPosition() {
        // Reads the static player directly, in milliseconds, giving 0 with no player or when the
        // query throws.
        if (player == null) {
            return 0;
        }
        int videoPlayTime = 0;
        try {
            videoPlayTime = player.getCurrentPosition();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videoPlayTime;
    }

    private int getVideoTime() {
        if (player == null) {
            return 0;
        }
        try {
            int videoPlayTime = player.getCurrentPosition();
            MyView.log("MediaPin", "MediaPin.getVideoTime player1:" + player + " pos:" + videoPlayTime);
            return videoPlayTime;
        } catch (Exception e) {
            MyView.log("MediaPin", "MediaPin.getVideoTime player2:" + player);
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Doesn't start the player itself: on the first call while it isn't playing it sets the
     * pending-play flag, marks the video prepared and calls MyView.onVideoPrepared(true); later
     * calls do nothing until playVideoForce clears the flag.
     */
    public void playVideo() {
        synchronized (playerLock) {
            MyView.log("MediaPin", "BlackScreen-MediaPin.playVideo entry player1:" + player);
            if (player == null) {
                return;
            }
            try {
                boolean isPlaying = player.isPlaying();
                MyView.log("MediaPin", "BlackScreen-MediaPin.playVideo entry player2:" + player + " isPreparePlay:" + isPreparePlay + " isPlaying:" + isPlaying);
                if (!isPreparePlay) {
                    if (!isPlaying) {
                        setPreparePlay(true);
                        isVideoPrepared = true;
                        MyView.onVideoPrepared(true);
                    }
                }
            } catch (Exception e) {
                MyView.log("MediaPin", "BlackScreen-MediaPin.playVideo entry player3:" + player);
                e.printStackTrace();
            }
        }
    }

    /**
     * Forgets the loaded clip, so the next video frame, in preview or export, counts as a new clip
     * and loads it again.
     */
    public static void resetVideoFilePath() {
        MyView.log("ClearVideoPath", "MediaPin.resetVideoFilePath");
        currentVideoFile = "";
        isVideoPrepared = false;
    }


    //MediaCodec硬解码
    public static VideoDecoder mediaCodecDecoder = null;

    /**
     * Opens filepath only when no decoder exists; to switch clips stopHwDecoder must run first,
     * which prepareFromMode does whenever a clip was already loaded.
     */
    public static void loadVideo(String filepath) {
        if (mediaCodecDecoder == null) {
            mediaCodecDecoder = new VideoDecoder();
            MyView.log("MediaPin", "mMediaCodecDecoder LoadVideo begin");
            mediaCodecDecoder.setHandler(MyView.msgHandler);
            mediaCodecDecoder.open(filepath);
        }
    }

    /**
     * Resets shared playback state: forgets the clip, frees the player in the background and drops
     * the singleton, so getInstance makes a new pin. The provider and decode buffer are created
     * once and then kept.
     */
    public static void clear() {
        // 清除播放的Audio和Video记录路径
        resetVideoFilePath();
        MyView.log("ClearVideoPath", "MediaPin.clear");
        MediaPin.releasePlayerAsync();
        instance = null;
        if (videoProvider == null) videoProvider = new VideoProvider();
        // The buffer holds one frame of maxWidth by maxHeight: 3 bytes per pixel for RGB24,
        // otherwise 2, plus 128 spare bytes. A 1920 by 1080 budget in RGB24 gives 6,220,928 bytes.
        // A saved preference, when present, sets the format first.
        if (decodeBuffer == null) {
            int videoDecRGB24OrRGB565CheckFlag = AppPrefs.getVideoDecRgb24OrRgb565CheckFlag(VideoEditorApplication.getInstance(), -1);
            if (videoDecRGB24OrRGB565CheckFlag != -1) {
                GlInfo.videoDecFmtIsRgb24 = videoDecRGB24OrRGB565CheckFlag;
            }
            MyView.log("MediaPin", "clear OpenGLEnvVariables.videoDecFmtIsRGB24OrNot =" + GlInfo.videoDecFmtIsRgb24);
            if (GlInfo.videoDecFmtIsRgb24 == 1) {
                decodeBuffer = ByteBuffer.allocateDirect(maxWidth * maxHeight * 3 + 128).order(ByteOrder.nativeOrder());
            } else {
                decodeBuffer = ByteBuffer.allocateDirect(maxWidth * maxHeight * 2 + 128).order(ByteOrder.nativeOrder());
            }
        }
    }

    // 按背景色设置清屏
    public void clearScreen() {
        // Types 1 to 3 are fixed colours (1 white, 2 and 3 black); higher types index the app's
        // colour list from 4, so type 6 uses entry 2. Every choice clears with full alpha.
        int colorType = FxConfig.backgroundColorType;
        if (colorType == 1) {
            GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
        } else if (colorType == 2) {
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        } else if (colorType == 3) {
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        } else {
            BackgroundColorItem color = VideoEditorApplication.getInstance().getBackgroundColors().get(FxConfig.backgroundColorType - 4);
            GLES20.glClearColor(android.graphics.Color.red(color.color) / 255.0f, android.graphics.Color.green(color.color) / 255.0f, android.graphics.Color.blue(color.color) / 255.0f, 1.0f);
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    @Override
    public void updatePreview() {
        // Pictures do nothing here and become ready when loadPreviewImage runs; video and camera
        // create their external texture, and any other type is ready at once.
        if (mediaType == MediaType2.Image) {
        } else if (mediaType == MediaType2.Video) {
            initVideoTexture();
        } else if (mediaType == MediaType2.Camera) {
            initCameraTexture();
        } else {
            isReady = true;
        }
    }

    @Override
    public boolean isReady() {
        return isReady;
    }

    /**
     * ShaderRegistry links every pin each frame until it is ready; linking a pin prepares its
     * texture.
     */
    @Override
    public boolean isLinked() {
        return isReady;
    }

    @Override
    public void linkProgram() {
        updatePreview();
    }

    @Override
    public void stop() {
        // Clearing bitmapUpdated makes the next prepareFromMode draw the picture again.
        isReady = false;
        bitmapUpdated = false;
    }

    @Override
    public boolean isStopped() {
        return !isReady;
    }

    //初始化摄像头
    void initCameraTexture() {
        // Builds the camera program and texture. The vertex shader flips v to 1 - v, applies
        // video_matrix and scales depth by 0.001. It needs a current GL context, and the texture
        // ends up in the static cameraRenderer.
        String	fragmentShader =
                "#version 100\n#extension GL_OES_EGL_image_external : require\nprecision mediump " +
                        "float;\n" +
                        "varying vec2 hlf_texcoord;\n" +
                        "uniform samplerExternalOES sTexture1;\n" +
                        "uniform mat4 texture_matrix;\n" +
                        "void main() {\n" +
                        " vec4 uv=vec4(hlf_texcoord.xy,0,0);\n" +
                        "  gl_FragColor = texture2D(sTexture1, uv.xy);\n" +
                        "}\n";
        String vertexShader =	"uniform mat4 video_matrix; " +
                "void main(){\n" +
                "vec4 pos=vec4(hlv_position.xyz,1);\n" +
                "pos.z*=0.001;\n" +
                "float uvx=hlv_texcoord.x;\n" +
                "float uvy=hlv_texcoord.y;\n" +
                "gl_Position=pos;\n" + "vec4 uv=vec4(uvx," +
                "uvy" +
                ",0,1);\n" +
                "uv.y=1.0-uv.y;\n" +
                "uv=video_matrix*uv;" +
                "hlf_texcoord=uv" +
                ".xy;\n}\n";

        // The program starts with an empty fragment source, which the OES sampler source then
        // replaces.
        cameraProgram = new ShaderProgram(vertexShader, "");
        cameraProgram.setFragmentSource(fragmentShader);

        ScaleParams m = new ScaleParams(2.f, 2.f);
        //初始化摄像头数据
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        int texture = tex[0];
        cameraRenderer = new FrameRenderer(texture);
        // External OES textures allow only nearest or linear filtering and no mipmaps, so linear
        // is set for both min and mag.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        isReady = true;
    }

    //初始化视频
    void initVideoTexture() {
        // Same program as the camera one, stored in the static video slots; loadPreviewVideo later
        // replaces videoFrame with a texture of its own.
        String fragmentShader =
                "#version 100\n#extension GL_OES_EGL_image_external : require\n" +
                        "precision mediump " +
                        "float;\n" +
                        "varying vec2 hlf_texcoord;\n" +
                        "uniform samplerExternalOES sTexture1;\n" +
                        "uniform mat4 texture_matrix;\n" +
                        "void main() {\n" +
                        "\tvec4 uv=vec4(hlf_texcoord.xy,0,0);\n" +
                        "  gl_FragColor = texture2D(sTexture1, uv.xy);\n" +
                        "}\n";

        String vertexShader="uniform mat4 video_matrix; " +
                "void main(){\n" +
                "vec4 pos=vec4(hlv_position.xyz,1);\n" +
                "pos.z*=0.001;\n" +
                "float uvx=hlv_texcoord.x;\n" +
                "float uvy=hlv_texcoord.y;\n" +
                "gl_Position=pos;\n" +
                "vec4 uv=vec4(uvx,uvy,0,1);\n" +
                "uv.y=1.0-uv.y;\n" +
                "uv=video_matrix*uv;" +
                "hlf_texcoord=uv" +
                ".xy;\n}\n";

        videoProgram = new ShaderProgram(vertexShader, "");
        videoProgram.setFragmentSource(fragmentShader);
        ScaleParams m = new ScaleParams(2.f, 2.f);

        //初始化视频数据
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        int texture = tex[0];
        videoFrame = new FrameRenderer(texture);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        isReady = true;
    }

    /**
     * Passes the stored picture rotation to the renderer, so setRenderer must have run first.
     */
    public void applyRotation() {
        getRenderer().setRotation(mRotateDegree);
    }

    /**
     * With rotationLocked true, rot survives when loadPreviewImage later reads the file's own
     * rotation.
     */
    public void setRotation(boolean rotationLocked, int rot) {
        this.rotationLocked = rotationLocked;
        mRotateDegree = rot;
        applyRotation();
    }

    public void setSourcePath(String path) {
        sourcePath = path;
        if (path == null) {
            jniPath = null;
        } else {
            jniPath = ScopedStorageURI.wrapperPathForJNI(path, false);
        }
    }

    /**
     * Export draw of a hardware-decoded frame with no crop under a hardware encoder. It decodes
     * until a frame is ready, latches it into the decoder's SurfaceTexture and draws the centred
     * square. A 1080 by 1920 display gives the square at x 0, y 420, 1080 on a side; the output
     * buffer is released only after drawing.
     */
    public void drawDefaultFrame(int displayWidth, int displayHeight, int rotation) {
        int videoWidth = displayWidth;
        int videoHeight = displayHeight;
        //解码
        mediaCodecDecoder.decodeNextFrame();
        // Feeds input until advanceFrame reports an output frame.
        while (!mediaCodecDecoder.advanceFrame()) {
            mediaCodecDecoder.decodeNextFrame();
        }
        SurfaceTexture videoTexture = mediaCodecDecoder.getSurfaceTexture();
        videoTexture.updateTexImage();
        videoTexture.getTransformMatrix(videoMatrix);
        MediaPin.decodeFrameUpdated = true;

        // Java's % keeps the sign, so -450 becomes -90 and lands in the 270 branch; a value that
        // is not a multiple of 90 matches no branch and keeps rotation 0.
        rotation = rotation % 360;
        MyView.log("MediaPin", "mMediaCodecDecoder.rotation = " + VideoDecoder.rotation + "rotation1=" + rotation);

        // Starts with no rotation. When the decoder reports a rotation and needsRotationFix
        // agrees, the turn goes into the texture matrix and the renderer stays at 0; otherwise the
        // renderer turns. A false answer from needsRotationFix also bumps FxConfig.filterIndex.
        renderer.setRotation(0);
        if (rotation == 0) {
            if (needsRotationFix() && VideoDecoder.rotation != 0) {
                videoMatrix = rotate0Matrix.clone();
            } else {
                renderer.setRotation(0);
            }
        } else if (rotation == 90 || rotation == -270) {
            if (needsRotationFix() && VideoDecoder.rotation != 0) {
                videoMatrix = rotate90Matrix.clone();
            } else {
                renderer.setRotation(90);
            }

        } else if (rotation == 180 || rotation == -180) {
            if (needsRotationFix() && VideoDecoder.rotation != 0) {
                videoMatrix = rotate180Matrix.clone();
            } else {
                renderer.setRotation(180);
            }
        } else if (rotation == -90 || rotation == 270) {
            if (needsRotationFix() && VideoDecoder.rotation != 0) {
                videoMatrix = rotate270Matrix.clone();
            } else {
                renderer.setRotation(270);
            }
        }

        FrameRenderer videoFrame = mediaCodecDecoder.getGlTexture();
        if (videoHeight >= videoWidth) {
            renderer.drawCutTexture(videoFrame, videoMatrix, videoWidth, videoHeight, 0,
                    (videoHeight -
                            videoWidth) / 2
                    , videoWidth,
                    videoWidth);
        } else {
            renderer.drawCutTexture(videoFrame, videoMatrix, videoWidth, videoHeight,
                    (videoWidth - videoHeight) / 2,
                    0, videoHeight, videoHeight);
        }
        mediaCodecDecoder.releaseOutputBuffer();
    }

    /**
     * Same steps as drawDefaultFrame, but draws the user's crop rectangle in display pixels
     * instead of the centred square.
     */
    public void drawCutFrame(int displayWidth, int displayHeight, int rotation) {
        int videoWidth = displayWidth;
        int videoHeight = displayHeight;
        //解码
        mediaCodecDecoder.decodeNextFrame();
        while (!mediaCodecDecoder.advanceFrame()) {
            mediaCodecDecoder.decodeNextFrame();
        }
        SurfaceTexture videoTexture = mediaCodecDecoder.getSurfaceTexture();
        videoTexture.updateTexImage();
        videoTexture.getTransformMatrix(videoMatrix);
        MediaPin.decodeFrameUpdated = true;

        MyView.log("MediaPin", "mMediaCodecDecoder.rotation = " + VideoDecoder.rotation);
        rotation = rotation % 360;
        MyView.log("MediaPin", "mMediaCodecDecoder.rotation = " + VideoDecoder.rotation + "rotation1=" + rotation);

        renderer.setRotation(0);
        if (rotation == 0) {
            if (needsRotationFix() && VideoDecoder.rotation != 0) {
                videoMatrix = rotate0Matrix.clone();
            } else {
                renderer.setRotation(0);
            }
        } else if (rotation == 90 || rotation == -270) {
            if (needsRotationFix() && VideoDecoder.rotation != 0) {
                videoMatrix = rotate90Matrix.clone();
            } else {
                renderer.setRotation(90);
            }

        } else if (rotation == 180 || rotation == -180) {
            if (needsRotationFix() && VideoDecoder.rotation != 0) {
                videoMatrix = rotate180Matrix.clone();
            } else {
                renderer.setRotation(180);
            }
        } else if (rotation == -90 || rotation == 270) {
            if (needsRotationFix() && VideoDecoder.rotation != 0) {
                videoMatrix = rotate270Matrix.clone();
            } else {
                renderer.setRotation(270);
            }
        }

        FrameRenderer videoFrame = mediaCodecDecoder.getGlTexture();
        renderer.drawCutTexture(videoFrame, videoMatrix, videoWidth, videoHeight,
                topLeftX, topLeftY, adjustWidth, adjustHeight);
        mediaCodecDecoder.releaseOutputBuffer();
    }

    /**
     * Draws the whole decoded frame at the decoder's size. For a decoder rotation of 90 or -90
     * turned by the renderer the sides swap, so 1920 by 1080 is drawn as 1080 by 1920; a 180 turn
     * goes to the renderer or, when needsRotationFix says so, into the matrix.
     */
    public void drawOneFrame() {
        int videoWidth = mediaCodecDecoder.videoWidth;
        int videoHeight = mediaCodecDecoder.videoHeight;

        //解码
        mediaCodecDecoder.decodeNextFrame();
        while (!mediaCodecDecoder.advanceFrame()) {
            mediaCodecDecoder.decodeNextFrame();
        }
        SurfaceTexture videoTexture = mediaCodecDecoder.getSurfaceTexture();
        videoTexture.updateTexImage();
        videoTexture.getTransformMatrix(videoMatrix);
        MyView.log("MediaPin", "mMediaCodecDecoder.rotation = " + VideoDecoder.rotation);
        decodeFrameUpdated = true;

        renderer.setRotation(0);
        // needsRotationFix can run up to three times here, and each call that returns false bumps
        // filterIndex again.
        if (!needsRotationFix() && VideoDecoder.rotation == -90) {
            renderer.setRotation(270);
            // 旋转后宽高互换
            videoHeight = mediaCodecDecoder.videoWidth;
            videoWidth = mediaCodecDecoder.videoHeight;
        } else if (!needsRotationFix() && VideoDecoder.rotation == 90) {
            renderer.setRotation(90);
            videoHeight = mediaCodecDecoder.videoWidth;
            videoWidth = mediaCodecDecoder.videoHeight;
        } else if (VideoDecoder.rotation == 180) {
            if (!needsRotationFix()) {
                renderer.setRotation(180);
            } else {
                videoMatrix = rotate180Matrix.clone();
            }
        }
        MyView.log("MediaPin", "videoMatrix =" + videoMatrix[0] + ",      " + videoMatrix[1] +
                ",     " + videoMatrix[2] + ",     " + videoMatrix[3]
                + "\n               " + videoMatrix[4] + ",         " + videoMatrix[5] + ",         "
                + videoMatrix[6] + ",         " + videoMatrix[7]
                + "\n               " + videoMatrix[8] + ",         " + videoMatrix[9] + ",         "
                + videoMatrix[10] +
                ",        " + videoMatrix[11]
                + "\n               " + videoMatrix[12] + ",        " + videoMatrix[13] + ",        "
                + videoMatrix[14] +
                ",        " + videoMatrix[15]);

        FrameRenderer videoFrame = mediaCodecDecoder.getGlTexture();
        renderer.drawFullTexture(videoFrame, videoMatrix, videoWidth, videoHeight);
        mediaCodecDecoder.releaseOutputBuffer();
    }

    /**
     * Lazily made pin that the static helpers act on; clear sets it to null so the next call makes
     * a fresh one.
     */
    static public MediaPin instance = null;

    static public MediaPin getInstance() {
        if (instance == null) {
            instance = new MediaPin();
        }
        return instance;
    }

    /**
     * Each construction, including each new singleton made after clear, adds another entry to
     * ShaderRegistry.
     */
    public MediaPin() {
        MyView.log("MediaPin", "MediaPin construct");
        MyView.log("TimeTag", "GLObjectManager.AddObject MediaPin()");
        ShaderRegistry.addShader(this);
    }

    /**
     * Returns {sample size, width, height}. Limits are the smaller of screen and preview sizes,
     * long side against long side. With limits 1280 by 720, a 4000 by 3000 picture gives scales 3
     * and 4, so 4; 4000/4 fits under 1280 but 3000/4 = 750 exceeds 720, so height 720 and width
     * 960, {4, 960, 720}. A portrait source swaps the last two.
     */
    public static int[] calcScaledSize(int w, int h, int maxScale) {
        int result[] = new int[]{1, 1, 1};
        int longSide = Math.max(w, h);
        int shortSide = Math.min(w, h);
        int maxWidth = Math.max(VideoEditorApplication.screenWidth, VideoEditorApplication
                .screenHeight);
        int maxHeight = Math.min(VideoEditorApplication.screenWidth, VideoEditorApplication
                .screenHeight);

        int minWidth = Math.max(FxConfig.previewWidth, FxConfig.screenWidth);
        int minHeight = Math.min(FxConfig.previewWidth, FxConfig.screenWidth);
        maxWidth = Math.min(minWidth, maxWidth);
        maxHeight = Math.min(minHeight, maxHeight);

        // Each scale is the ratio rounded to the nearest whole number and at least 1: 4000/1280 =
        // 3.125 rounds to 3.
        int scale1 = 1;
        if (maxWidth > 0) {
            scale1 = (int) (longSide * 1.0f / maxWidth + 0.5f);
            if (scale1 == 0) scale1 = 1;
        }
        int scale2 = 1;
        if (maxHeight > 0) {
            scale2 = (int) (shortSide * 1.0f / maxHeight + 0.5f);
            if (scale2 == 0) scale2 = 1;
        }
        int scale = Math.max(scale1, scale2);
        result[0] = scale;

        // The first limit the sampled size reaches fixes that side and the other follows the
        // aspect ratio; a picture under both limits, such as 800 by 600, keeps its own size as {1,
        // 800, 600}.
        if (maxWidth <= longSide / result[0]) {
            result[1] = maxWidth;
            result[2] = result[1] * shortSide / longSide;
        } else if (maxHeight <= shortSide / result[0]) {
            result[2] = maxHeight;
            result[1] = result[2] * longSide / shortSide;
        } else {
            if (maxWidth > longSide / result[0]) {
                result[1] = longSide / result[0];
                result[2] = result[1] * shortSide / longSide;
            }
        }

        if (w < h) {
            scale = result[1];
            result[1] = result[2];
            result[2] = scale;
        }
        return result;
    }

    /**
     * Does nothing while a bitmap is held. It reads size and rotation through BitmapUtils, decodes
     * with the sample size from calcScaledSize and rescales to the exact target width: 4000 by
     * 3000 at sample 4 decodes near 1000 by 750 and is scaled to 960 by 720, with the first bitmap
     * freed.
     */
    public void loadPreviewImage() {
        MyView.log("MediaPin", "LoadForPreviewImage entry");

        int imageWidth = 0, imageHeight = 0, rot = 0;
        MyView.log("TimeTag", "MediaPin.LoadForPreviewImage begin");

        if (previewBitmap == null) {
            TimeUtil.markStart();
            try {
                int result[] = BitmapUtils.getImageInfo(jniPath);
                rot = result[2];
                MyView.log("MediaPin", "rotation:" + rot + " * " + sourcePath);
                imageWidth = result[0];
                imageHeight = result[1];
                // A locked rotation is kept; otherwise the file's rotation is used, or 0 when
                // reading it fails.
                if (!rotationLocked) mRotateDegree = rot;
            } catch (Exception e) {
                e.printStackTrace();
                if (!rotationLocked) mRotateDegree = 0;
            }

            MyView.log("MediaPin", "mRotateDegree=" + mRotateDegree);

            MyView.log("TimeTag", "MediaPin.LoadForPreviewImage begin-decode bitmap");

            if (previewBitmap == null) {
                try {
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inJustDecodeBounds = false;
                    int[] scaleSizes = calcScaledSize(imageWidth, imageHeight, 3);
                    opt.inSampleSize = scaleSizes[0];
                    MyView.log("MediaPin", "opt.inSampleSize=" + opt.inSampleSize);

                    MyView.log("TimeTag", "MediaPin.LoadForPreviewImage w1:" + imageWidth +
                            " h1:" + imageHeight + " rot:" + mRotateDegree + " inSampleSize:" + opt.inSampleSize);
                    previewBitmap = ScopedBitmapDecoder.decodeFile(jniPath, opt);
                    MyView.log("TimeTag", "MediaPin.LoadForPreviewImage w2:" + previewBitmap.getWidth() + " h2:" + previewBitmap.getHeight());

                    MyView.log("MediaPin", "decode time=" + TimeUtil.elapsedSinceStart());
                    if (previewBitmap != null && (previewBitmap.getWidth() != scaleSizes[1])) {
                        Bitmap tmpBitmap = Bitmap.createScaledBitmap(previewBitmap, scaleSizes[1], scaleSizes[2], true);
                        if (!previewBitmap.isRecycled()) {
                            previewBitmap.recycle();
                        }
                        previewBitmap = tmpBitmap;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } catch (OutOfMemoryError ex) {
                    // Even after out of memory the pin becomes ready below; prepareFromMode draws
                    // only when a bitmap exists.
                    MyView.log("MediaPin", ex.toString());
                    System.gc();
                }
            }
            isReady = true;
            if (!rotationLocked) applyRotation();
        }
        MyView.log("TimeTag", "MediaPin.LoadForPreviewImage end");
    }

    /**
     * 播放专用视频资源加载
     */
    public void loadPreviewVideo() {
        // Holds playerLock for the whole rebuild. It frees the old player, makes a new one that
        // writes through a Surface into a fresh external texture and prepares it synchronously; on
        // any failure the player is freed and left null. It creates textures, so it needs the
        // current GL context.
        synchronized (playerLock) {
            try {
                MyView.log("MediaPin", "BlackScreen-MediaPin.LoadForPreviewVideo entry player1:" + player);
                // Zero sizes make prepareFromMode read the new player's video size on its next
                // frame.
                curVideoWidth = 0;
                curVideoHeight = 0;
                if (player != null) {
                    try {
                        stopAndRelease(player);
                        isVideoPrepared = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    player = null;
                    MyView.log("MediaPin", "SET_PLAYER_NULL LoadForPreviewVideo---1");
                }
                player = new MediaPlayer();
                hasVideoDataTimes = 0;
                MyView.log("MediaPin", "BlackScreen-MediaPin.LoadForPreviewVideo entry player2:" + player);
                //初始化视频数据
                int[] tex = new int[1];

                GLES20.glGenTextures(1, tex, 0);
                int texture = tex[0];
                videoFrame = new FrameRenderer(texture);

                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
                GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                // The old SurfaceTexture is released before its replacement, and the old texture
                // name is deleted only in the context it was made in, since texture names belong
                // to a context.
                if (videoTexture != null) {
                    videoTexture.release();
                }
                if (previewTextureId != 0 && previewTextureId != texture
                        && EGL14.eglGetCurrentContext().equals(previewTextureContext)) {
                    GLES20.glDeleteTextures(1, new int[]{previewTextureId}, 0);
                }
                previewTextureId = texture;
                previewTextureContext = EGL14.eglGetCurrentContext();
                videoTexture = new SurfaceTexture(texture);
                Surface surface = new Surface(videoTexture);

                player.setSurface(surface);
                FxVolumeManager.releasePlayer(player);
                if (!TextUtils.isEmpty(jniPath) && jniPath.startsWith("content://")) {
                    String trimPath = ScopedStorageURI.trimExtensionFromUri(jniPath);
                    player.setDataSource(ScopedStorageURI.getContext(),
                            Uri.parse(trimPath));
                } else {
                    player.setDataSource(jniPath);
                }
                // Listeners and the frame callback are attached before prepare, and
                // isVideoPrepared is cleared so that onPrepared handles this player once.
                player.setOnPreparedListener(this);
                player.setOnCompletionListener(this);
                player.setOnSeekCompleteListener(this);
                player.setOnInfoListener(this);
                player.setOnErrorListener(this);
                videoTexture.setOnFrameAvailableListener(this);
                isVideoPrepared = false;
                player.prepare();
                MyView.log("MediaPin", "MediaPin.LoadForPreviewVideo onVideoPrepared");
            } catch (Exception e) {
                Logger.error("MediaPin", "MediaPin.LoadForPreviewVideo player start failed.");
                e.printStackTrace();
                if (player != null) {
                    stopAndRelease(player);
                    isVideoPrepared = false;
                    player = null;
                    MyView.log("MediaPin", "SET_PLAYER_NULL LoadForPreviewVideo---2");
                }
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        MyView.log("MediaPin", "BlackScreen-MediaPin.onCompletion entry player:" + player+ " mp:" + mp);
        // Completion frees the player; prepareFromMode then sees no player and loads the clip
        // again.
        isVideoPrepared = false;
        stopVideo();
    }


    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Runs on whatever thread the SurfaceTexture posts to and only flags the frame, leaving
        // updateTexImage to prepareFromMode on the GL thread.
        synchronized (frameLock) {
            this.isUpdated = true;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        MyView.log("MediaPin", "seekVideo BlackScreen-MediaPin.onPrepared isVideoOnPrepared:" + isVideoPrepared + " entry player1:" + player);
        MyView.log(null, "TEST_DEBUG onPrepared isVideoOnPrepared:" + isVideoPrepared);
        try {
            // A second prepared call for the same load is ignored. A fresh player that isn't
            // playing yet is muted by force and MyView is told with false; syncVideo unmutes it
            // later.
            if (isVideoPrepared) {
                return;
            }
            isVideoPrepared = true;
            MyView.log(null, "TEST_DEBUG onPrepared player:" + player);
            if(player != null && !player.isPlaying()){
                MyView.log(null, "TEST_DEBUG onPrepared 111");
                MyView.log("MediaPin", "seekVideo BlackScreen-MediaPin.onPrepared entry player2:" + player);
                setVideoMute(true, true);
                MyView.onVideoPrepared(false);
            }else{
                MyView.log(null, "TEST_DEBUG onPrepared 222");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        MyView.onVideoSeekComplete(mp);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Only logs the event name; returning false tells MediaPlayer the info wasn't handled.
        String infoMsg = null;
        switch (what) {
            case MediaPlayer.MEDIA_INFO_UNKNOWN:
                infoMsg = "MEDIA_INFO_UNKNOWN";
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                infoMsg = "MEDIA_INFO_VIDEO_RENDERING_START";
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                infoMsg = "MEDIA_INFO_BUFFERING_START";
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                infoMsg = "MEDIA_INFO_BUFFERING_END";
                break;
            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                infoMsg = "MEDIA_INFO_BAD_INTERLEAVING";
                break;
            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                infoMsg = "MEDIA_INFO_NOT_SEEKABLE";
                break;
            case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                infoMsg = "MEDIA_INFO_METADATA_UPDATE";
                break;
            case MediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                infoMsg = "MEDIA_INFO_UNSUPPORTED_SUBTITLE";
                break;
            case MediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                infoMsg = "MEDIA_INFO_SUBTITLE_TIMED_OUT";
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                infoMsg = "MEDIA_INFO_VIDEO_TRACK_LAGGING";
                break;
            default:
                break;
        }
        MyView.log("MediaPin", "MediaPin.onInfo entry player:" + player + " mp:" + mp + " info:" + infoMsg);
        return false;
    }


    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error handled, which keeps MediaPlayer from calling
        // onCompletion; a died media server also resets the player. The video is marked not
        // prepared, so seeks are ignored until it is prepared again.
        String errMsg = null;
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                errMsg = "MEDIA_ERROR_UNKNOWN";
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                errMsg = "MEDIA_ERROR_SERVER_DIED";
                mp.reset();
                break;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                errMsg = "MEDIA_ERROR_TIMED_OUT";
                break;
            case MediaPlayer.MEDIA_ERROR_IO:
                errMsg = "MEDIA_ERROR_IO";
                break;
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                errMsg = "MEDIA_ERROR_MALFORMED";
                break;
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                errMsg = "MEDIA_ERROR_UNSUPPORTED";
                break;
            default:
                break;
        }
        MyView.log("MediaPin", "MediaPin.onError entry player:" + player + " mp:" + mp + " err:" + errMsg);
        isVideoPrepared = false;
        return true;
    }


    /**
     * Set by each hardware draw; stopHwDecoder reads it to decide whether to turn HDR export off
     * and report the device.
     */
    public static boolean decodeFrameUpdated = true;
    /**
     * Column-major texture matrices applied to (u, v, 0, 1): 0 degrees maps (u, v) to (u, 1 - v),
     * 90 to (v, u), 180 to (1 - u, v) and 270 to (1 - v, 1 - u). Callers clone them, so the shared
     * arrays stay unchanged.
     */
    public static final float rotate0Matrix[] = new float[]{
            1.0000f, 0.0000f, 0.0000f, 0.0000f,
            0.0000f, -1.0000f, 0.0000f, 0.0000f,
            0.0000f, 0.0000f, 1.0000f, 0.0000f,
            0.0000f, 1.0000f, 0.0000f, 1.0000f
    };//0度旋转矩阵
    public static final float rotate90Matrix[] = new float[]{
            0.0000f, 1.0000f, 0.0000f, 0.0000f,
            1.0000f, 0.0000f, 0.0000f, 0.0000f,
            0.0000f, 0.0000f, 1.0000f, 0.0000f,
            0.0000f, 0.0000f, 0.0000f, 1.0000f
    };//90度旋转矩阵
    public static final float rotate180Matrix[] = new float[]{
            -1.0000f, 0.0000f, 0.0000f, 0.0000f,
            0.0000f, 1.0000f, 0.0000f, 0.0000f,
            0.0000f, 0.0000f, 1.0000f, 0.0000f,
            1.0000f, 0.0000f, 0.0000f, 1.0000f
    };//180度旋转矩阵
    public static final float rotate270Matrix[] = new float[]{
            0.0000f, -1.0000f, 0.0000f, 0.0000f,
            -1.0000f, 0.0000f, 0.0000f, 0.0000f,
            0.0000f, 0.0000f, 1.0000f, 0.0000f,
            1.0000f, 1.0000f, 0.0000f, 1.0000f
    };//-90度旋转矩阵


    /**
     * Tells whether the decoder rotation must be put into videoMatrix. For 90 or -90, element 1
     * under 0.1 in size means the SurfaceTexture matrix holds no quarter turn, so it answers
     * false; for 180, element 0 above -0.7 means no half turn. Each false answer also turns off
     * FxConfig.rotateEnabled and adds 1 to FxConfig.filterIndex; other rotations answer true.
     */
    boolean needsRotationFix() {
        if (VideoDecoder.rotation == -90) {
            if (Math.abs(videoMatrix[1]) < 0.1f) {
                FxConfig.rotateEnabled = false;
                FxConfig.filterIndex += 1;
                return false;
            } else {
                return true;
            }
        } else if (VideoDecoder.rotation == 90) {
            if (Math.abs(videoMatrix[1]) < 0.1f) {
                FxConfig.rotateEnabled = false;
                FxConfig.filterIndex += 1;
                return false;
            } else {
                return true;
            }
        } else if (VideoDecoder.rotation == 180) {
            if (videoMatrix[0] > -0.7f) {
                FxConfig.rotateEnabled = false;
                FxConfig.filterIndex += 1;
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * Zeroing the decode time makes the next export frame decode until it reaches frameCounter
     * times 0.04 again.
     */
    public void resetRenderTime() {
        videoDecTimeStamp = 0;
    }

    /**
     * Draws this pin's content for time rdrTime. It returns false when either renderer isn't
     * initialized, when a picture's background draw fails, or while preview video has no data
     * during first play; otherwise true, including when an export frame is held back because the
     * decoder is already ahead.
     */
    public boolean prepareFromMode(RenderMode renderMode, float rdrTime, MediaPin nextClipMediaPin, MediaClipEntity videoInfo) {
        clearScreen();
        // The screen is cleared to the background colour before this check, so a false return
        // still leaves a cleared frame.
        if (!bitmapRenderer.isInitialized() || !renderer.isInitialized()) {
            return false;
        }

        // Pictures are decoded into previewBitmap, drawn into the renderer once and then freed;
        // later frames reuse what was drawn.
        if (mediaType == MediaType2.Image) {
            boolean shouldExportImage = (renderMode == RenderMode.Output);

            TimeUtil.markStart();
            // Export starting at time zero forgets the earlier draw, so the picture is loaded and
            // drawn for the output.
            if (FxRenderer.isOutputMode() && rdrTime == 0) {
                MyView.log("MediaPin", "the PrepareFromMode output state need to be synced");
                bitmapUpdated = false;
            }
            FxConfig.setRateControlLevel(1);

            // Loads only when the picture is neither drawn nor held; after a successful draw it is
            // freed, so later frames load nothing.
            if (!bitmapUpdated && previewBitmap == null) {
                MyView.log("MediaPin", "PrepareFromMode bitmap_updated:" + bitmapUpdated
                        + " previewBitmap:" + previewBitmap);
                if (shouldExportImage) {
                    ExportCrashUtil.getInstance().saveExportingClip(sourcePath, "clip_image");
                }
                loadPreviewImage();
                MyView.log("MediaPin", "PrepareFromMode rotation:" + mRotateDegree);
                MyView.log("MediaPin", "PrepareFromMode timeGap:" + TimeUtil.elapsedSinceStart());

            }
            if (shouldExportImage) {
                // Counted on every exported picture frame, whether or not it is drawn this time.
                latestPicOutputCounter++;
            }
            if (!bitmapUpdated && (previewBitmap != null)) {

                Bitmap bkBitmap = null;

                // The background is a small thumbnail, blurred, brightened and tinted with the
                // editor's background colour, then drawn into bitmapRenderer and attached behind
                // the picture. If that draw fails the background is freed and the frame is
                // reported as not ready.
                if (FxConfig.trimEnabled && FxConfig.autoSave) {//填充模糊背景
                    Bitmap thumbBitmap = ThumbnailUtil.scaleAndCrop(previewBitmap, 30, 30, 2);
                    bkBitmap = BitmapUtils.doGaussianBlur(thumbBitmap, thumbBitmap.getWidth() / 20, true);
                    float white_percentage = 0.8f;
                    float contrast = 1;
                    float over_pos = 0.5f;
                    int bottom_tolerance = 0;
                    boolean enhance = true;
                    bkBitmap = BitmapUtils.adjustBrightness(bkBitmap, white_percentage, contrast, over_pos, bottom_tolerance, enhance);
                    bkBitmap = FileUtil.applyBackgroundColor(bkBitmap, EditorActivity.getBackgroundColor(), true);

                    bitmapUpdated = bitmapRenderer.drawBitmap(bkBitmap, false);
                    if (!bitmapUpdated) {
                        if (!bkBitmap.isRecycled()) {
                            bkBitmap.recycle();
                            MyView.log("MediaPin", "PrepareFromMode bkBitmap.isRecycled()~");
                        }

                        System.gc();
                        return false;
                    }

                    renderer.attachBackground(bitmapRenderer);
                }

                // A bitmap with no known config goes to the else branch, where an ARGB_8888 copy
                // is drawn through the same crop cases and then freed.
                if (previewBitmap.getConfig() != null) {
                    //绘制bitmap
                    if (isNoCrop()) {
                        if (shouldExportImage) {
                            MyView.log("MediaPin", "updateFromBitmap renderTime =" + rdrTime);
                        }

                        bitmapUpdated = renderer.drawBitmap(previewBitmap, true);
                    } else {
                        // Converts the crop from original picture pixels to loaded-bitmap pixels
                        // by the ratio of short sides: a 4000 by 3000 picture loaded at 960 by 720
                        // gives 0.24, so a crop at x 1000 and 2000 wide becomes x 240 and 480
                        // wide.
                        float scaleFactor = (float) ((Math.min(previewBitmap.getHeight(), previewBitmap
                                .getWidth()) + 0.0) / (Math.min(picHeight, picWidth) + 0.0));
                        MyView.log("MediaPin", "Bitmap scaleFactor = " + scaleFactor);
                        MyView.log("MediaPin", "bitmap size:" + previewBitmap.getWidth() + "x" + previewBitmap.getHeight());
                        MyView.log("MediaPin", "topleftXLoc=" + topLeftX + "topleftYLoc=" + topLeftY + "adjustWidth=" + adjustWidth + "adjustHeight=" + adjustHeight);
                        MyView.log("MediaPin", "picWidth=" + picWidth + "picHeight=" + picHeight + "previewBmp width = " + previewBitmap.getWidth() + "previewBmp width = " + previewBitmap.getHeight());
                        MyView.log("MediaPin:", "Rotate pic " + rotation);
                        renderer.setRotation(rotation);
                        MyView.log("MediaPin:", "set pic rotation " + rotation);
                        // Per orientation, no crop rectangle draws the whole bitmap under a
                        // software encoder or a centred square under a hardware one; a rectangle
                        // equal to the picture draws it whole; any other rectangle is scaled and
                        // cut. For quarter turns the whole-picture test swaps picWidth and
                        // picHeight.
                        if (rotation % 180 == 0) {
                            if (previewBitmap.getWidth() > previewBitmap.getHeight()) {//裁切的时候，先横着过来，裁切合适了，再旋转到对应的角度
                                if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0) {
                                    if (!FxConfig.useHardwareEncoder) {
                                        bitmapUpdated = renderer.drawBitmap(previewBitmap, true);
                                    } else {
                                        // Centred square of a landscape bitmap: 960 by 720 gives x
                                        // (960 - 720) / 2 = 120 and 720 on a side.
                                        bitmapUpdated = renderer.drawCutBitmap(previewBitmap,
                                                (previewBitmap.getWidth() -
                                                        previewBitmap.getHeight()) / 2, 0
                                                , previewBitmap.getHeight(), previewBitmap.getHeight());
                                    }
                                } else if (topLeftX == 0 && topLeftY == 0 && adjustWidth == picWidth && adjustHeight == picHeight) {
                                    bitmapUpdated = renderer.drawBitmap(previewBitmap, true);
                                } else {
                                    bitmapUpdated = renderer.drawCutBitmap(previewBitmap,
                                            (int) ((topLeftX + 0.0f) * scaleFactor), (int) ((topLeftY + 0.0f) * scaleFactor),
                                            (int) ((adjustWidth + 0.0f) * scaleFactor), (int) ((adjustHeight + 0.0f) * scaleFactor));
                                }
                            } else {
                                if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0) {
                                    if (!FxConfig.useHardwareEncoder) {
                                        bitmapUpdated = renderer.drawBitmap(previewBitmap, true);
                                    } else {
                                        bitmapUpdated = renderer.drawCutBitmap(previewBitmap,
                                                0, (previewBitmap.getHeight() -
                                                        previewBitmap.getWidth()) / 2
                                                , previewBitmap.getWidth(), previewBitmap.getWidth());
                                    }
                                } else if (topLeftX == 0 && topLeftY == 0 && adjustWidth == picWidth && adjustHeight == picHeight) {
                                    bitmapUpdated = renderer.drawBitmap(previewBitmap, true);
                                } else {
                                    bitmapUpdated = renderer.drawCutBitmap(previewBitmap,
                                            (int) ((topLeftX + 0.0f) * scaleFactor), (int) ((topLeftY + 0.0f) * scaleFactor),
                                            (int) ((adjustWidth + 0.0f) * scaleFactor), (int) ((adjustHeight + 0.0f) * scaleFactor));
                                }
                            }
                        } else {
                            if (previewBitmap.getWidth() > previewBitmap.getHeight()) {//裁切的时候，先横着过来，裁切合适了，再旋转到对应的角度
                                if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0) {
                                    if (!FxConfig.useHardwareEncoder) {
                                        bitmapUpdated = renderer.drawBitmap(previewBitmap, true);
                                    } else {
                                        bitmapUpdated = renderer.drawCutBitmap(previewBitmap,
                                                0, (previewBitmap.getWidth() -
                                                        previewBitmap.getHeight()) / 2
                                                , previewBitmap.getHeight(), previewBitmap.getHeight());
                                    }
                                } else if (topLeftX == 0 && topLeftY == 0 && adjustHeight == picWidth && adjustWidth == picHeight) {
                                    bitmapUpdated = renderer.drawBitmap(previewBitmap, true);
                                } else {
                                    bitmapUpdated = renderer.drawCutBitmap(previewBitmap,
                                            (int) ((topLeftX + 0.0f) * scaleFactor), (int) ((topLeftY + 0.0f) * scaleFactor),
                                            (int) ((adjustWidth + 0.0f) * scaleFactor), (int) ((adjustHeight + 0.0f) * scaleFactor));
                                }
                            } else {
                                if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0) {
                                    if (!FxConfig.useHardwareEncoder) {
                                        bitmapUpdated = renderer.drawBitmap(previewBitmap, true);
                                    } else {
                                        bitmapUpdated = renderer.drawCutBitmap(previewBitmap,
                                                (previewBitmap.getHeight() -
                                                        previewBitmap.getWidth()) / 2, 0
                                                , previewBitmap.getWidth(), previewBitmap.getWidth());
                                    }
                                } else if (topLeftX == 0 && topLeftY == 0 && adjustHeight == picWidth && adjustWidth == picHeight) {
                                    bitmapUpdated = renderer.drawBitmap(previewBitmap, true);
                                } else {
                                    bitmapUpdated = renderer.drawCutBitmap(previewBitmap,
                                            (int) ((topLeftX + 0.0f) * scaleFactor), (int) ((topLeftY + 0.0f) * scaleFactor),
                                            (int) ((adjustWidth + 0.0f) * scaleFactor), (int) ((adjustHeight + 0.0f) * scaleFactor));
                                }
                            }
                        }
                    }
                } else {

                    // The copy is always freed after drawing, whatever the draw result, while
                    // previewBitmap itself is freed only after a successful draw.
                    Bitmap temphiddenBitmap = previewBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    if (isNoCrop()) {
                        bitmapUpdated = renderer.drawBitmap(temphiddenBitmap, true);
                    } else {
                        float scaleFactor = (float) ((Math.min(temphiddenBitmap.getHeight(), temphiddenBitmap
                                .getWidth()) + 0.0) / (Math.min(picHeight, picWidth) + 0.0));
                        MyView.log("MediaPin", "Bitmap scaleFactor = " + scaleFactor);
                        renderer.setRotation(rotation);
                        MyView.log("MediaPin:", "set pic rotation " + rotation);
                        if (rotation % 180 == 0) {
                            if (temphiddenBitmap.getWidth() > temphiddenBitmap.getHeight()) {//裁切的时候，先横着过来，裁切合适了，再旋转到对应的角度
                                if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0) {
                                    if (!FxConfig.useHardwareEncoder) {
                                        bitmapUpdated = renderer.drawBitmap(temphiddenBitmap, true);
                                    } else {
                                        bitmapUpdated = renderer.drawCutBitmap(temphiddenBitmap,
                                                (temphiddenBitmap.getWidth() -
                                                        temphiddenBitmap.getHeight()) / 2, 0
                                                , temphiddenBitmap.getHeight(), temphiddenBitmap.getHeight());
                                    }
                                } else if (topLeftX == 0 && topLeftY == 0 && adjustWidth == picWidth && adjustHeight == picHeight) {
                                    bitmapUpdated = renderer.drawBitmap(temphiddenBitmap, true);
                                } else {
                                    bitmapUpdated = renderer.drawCutBitmap(temphiddenBitmap,
                                            (int) ((topLeftX + 0.0f) * scaleFactor), (int) ((topLeftY + 0.0f) * scaleFactor),
                                            (int) ((adjustWidth + 0.0f) * scaleFactor), (int) ((adjustHeight + 0.0f) * scaleFactor));
                                }
                            } else {
                                if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0) {
                                    if (!FxConfig.useHardwareEncoder) {
                                        bitmapUpdated = renderer.drawBitmap(temphiddenBitmap, true);
                                    } else {
                                        bitmapUpdated = renderer.drawCutBitmap(temphiddenBitmap,
                                                0, (temphiddenBitmap.getHeight() -
                                                        temphiddenBitmap.getWidth()) / 2
                                                , temphiddenBitmap.getWidth(), temphiddenBitmap.getWidth());
                                    }
                                } else if (topLeftX == 0 && topLeftY == 0 && adjustWidth == picWidth && adjustHeight == picHeight) {
                                    bitmapUpdated = renderer.drawBitmap(temphiddenBitmap, true);
                                } else {
                                    bitmapUpdated = renderer.drawCutBitmap(temphiddenBitmap,
                                            (int) ((topLeftX + 0.0f) * scaleFactor), (int) ((topLeftY + 0.0f) * scaleFactor),
                                            (int) ((adjustWidth + 0.0f) * scaleFactor), (int) ((adjustHeight + 0.0f) * scaleFactor));
                                }
                            }
                        } else {
                            if (temphiddenBitmap.getWidth() > temphiddenBitmap.getHeight()) {//裁切的时候，先横着过来，裁切合适了，再旋转到对应的角度
                                if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0) {
                                    if (!FxConfig.useHardwareEncoder) {
                                        bitmapUpdated = renderer.drawBitmap(temphiddenBitmap, true);
                                    } else {
                                        bitmapUpdated = renderer.drawCutBitmap(temphiddenBitmap,
                                                0, (temphiddenBitmap.getWidth() -
                                                        temphiddenBitmap.getHeight()) / 2
                                                , temphiddenBitmap.getHeight(), temphiddenBitmap.getHeight());
                                    }
                                } else if (topLeftX == 0 && topLeftY == 0 && adjustHeight == picWidth && adjustWidth == picHeight) {
                                    bitmapUpdated = renderer.drawBitmap(temphiddenBitmap, true);
                                } else {
                                    bitmapUpdated = renderer.drawCutBitmap(temphiddenBitmap,
                                            (int) ((topLeftX + 0.0f) * scaleFactor), (int) ((topLeftY + 0.0f) * scaleFactor),
                                            (int) ((adjustWidth + 0.0f) * scaleFactor), (int) ((adjustHeight + 0.0f) * scaleFactor));
                                }
                            } else {
                                if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0) {
                                    if (!FxConfig.useHardwareEncoder) {
                                        bitmapUpdated = renderer.drawBitmap(temphiddenBitmap, true);
                                    } else {
                                        bitmapUpdated = renderer.drawCutBitmap(temphiddenBitmap,
                                                (temphiddenBitmap.getHeight() -
                                                        temphiddenBitmap.getWidth()) / 2, 0
                                                , temphiddenBitmap.getWidth(), temphiddenBitmap.getWidth());
                                    }
                                } else if (topLeftX == 0 && topLeftY == 0 && adjustHeight == picWidth && adjustWidth == picHeight) {
                                    bitmapUpdated = renderer.drawBitmap(temphiddenBitmap, true);
                                } else {
                                    bitmapUpdated = renderer.drawCutBitmap(temphiddenBitmap,
                                            (int) ((topLeftX + 0.0f) * scaleFactor), (int) ((topLeftY + 0.0f) * scaleFactor),
                                            (int) ((adjustWidth + 0.0f) * scaleFactor), (int) ((adjustHeight + 0.0f) * scaleFactor));
                                }
                            }
                        }
                    }
                    if (!temphiddenBitmap.isRecycled()) {
                        temphiddenBitmap.recycle();
                    }
                }
                MyView.log("MediaPin", "PrepareFromMode path:" + sourcePath);
                MyView.log("MediaPin", "PrepareFromMode updateFromBitmap~");
                // bkBitmap exists only in this same trimEnabled and autoSave case, and is freed
                // once both layers have been drawn.
                if (FxConfig.trimEnabled && FxConfig.autoSave) {
                    if (!bkBitmap.isRecycled()) {
                        bkBitmap.recycle();
                        MyView.log("MediaPin", "PrepareFromMode bkBitmap.isRecycled()~");
                    }
                }
                // A drawn picture no longer needs its bitmap; after a failed draw it is kept, so
                // the next frame tries again without reloading.
                if (bitmapUpdated) {
                    if (!previewBitmap.isRecycled()) {
                        previewBitmap.recycle();
                        MyView.log("MediaPin", "PrepareFromMode previewBitmap.isRecycled()~");
                    }
                    previewBitmap = null;
                }
                System.gc();
            }
            //清理预览图，用于导出结束对应，清理内存
            if (renderMode == RenderMode.Output && rdrTime == 0) {
                // At export time zero the picture is freed and marked undrawn after this frame, so
                // the frame after loads and draws it again.
                bitmapUpdated = false;
                if (previewBitmap != null && !previewBitmap.isRecycled()) {
                    previewBitmap.recycle();
                    MyView.log("MediaPin", "PrepareFromMode previewBitmap.isRecycled()~");
                }
                previewBitmap = null;
            }
        } else if (mediaType == MediaType2.Video) {
            // Preview video plays through the shared MediaPlayer, and each call latches the newest
            // frame if one has arrived.
            if(renderMode == RenderMode.Preview){
                boolean needRefresh = false;
                FxConfig.setRateControlLevel(FxConfig.encodeProfile);
                float difference;

                // Clip length in seconds: the whole duration when trimEndTime is 0, otherwise the
                // trimmed span, so 10 s trimmed from 2 to 7 gives 5.
                difference = videoInfo.trimEndTime == 0 ? videoInfo.duration : videoInfo.trimEndTime - videoInfo.trimStartTime;
                MyView.log(null, "test===duration:" + difference + " renderTime:(" + rdrTime + "-" + currentVideoStartTime + ")=" + (rdrTime - currentVideoStartTime));
                // Steps the start back by whole clip lengths until rdrTime isn't before it: start
                // 12, length 5 and time 3 give 7 and then 2.
                while (rdrTime - currentVideoStartTime < 0) {
                    currentVideoStartTime -= difference;
                }
                // True once past the clip's end by more than one 0.04 s frame: start 2, length 5
                // and time 7.05 give 5.05 > 5.04, so the clip restarts.
                needRefresh = (rdrTime - currentVideoStartTime) > (difference + 0.04f);

                //是视频的时候
                boolean isNextVideo = (nextClipMediaPin == null || nextClipMediaPin.mediaType != MediaType2.Image);
                // A source other than the loaded one, or running past the end, reloads the player,
                // unless the next clip is a picture; the counters restart for the new first play.
                if (isNextVideo && ((this.sourcePath != currentVideoFile) || needRefresh)) {
                    currentVideoStartTime = videoInfo.gVideoClipStartTime;
                    isVideoFirstPlay = true;
                    hasVideoDataTimes = 0;
                    noVideoDataTimes = 0;

                    videoFrameCount = 0;
                    TimeUtil.currentTimeMillis();
                    MyView.log("MediaPin", "test===duration2 video source2:" + sourcePath + " currentVideoFile2:" + currentVideoFile);

                    currentVideoFile = sourcePath;
                    loadPreviewVideo();
                    renderer.reset();
                }
                videoFrameCount++;
                synchronized (frameLock) {
                    MyView.log("MediaPin", "BlackScreen-MediaPin.PrepareFromMode isUpdated:" + isUpdated + " isVideoFirstPlay:" + isVideoFirstPlay + " noVideoDataTimes:" + noVideoDataTimes + " hasVideoDataTimes:" + hasVideoDataTimes);
                    // A frame is drawn when the player flagged one, or in OpenGL mode while MyView
                    // isn't waiting for data, in which case updateTexImage keeps the current
                    // image.
                    if (isUpdated || (FxConfig.useOpenGL && !MyView.waitingForData)) {
                            if (isNextVideo) {
                                // A player freed by completion, error or a failed call is loaded
                                // again here before the frame is latched.
                                if (player == null) {
                                    noVideoDataTimes = 0;
                                    hasVideoDataTimes = 0;
                                    isVideoFirstPlay = false;
                                    loadPreviewVideo();

                                    videoFrameCount = 0;
                                }
                            }

                            videoTexture.updateTexImage();
                            videoTexture.getTransformMatrix(videoMatrix);
                            if (player != null) {
                                // The player's video size is read once per load, since
                                // loadPreviewVideo zeroes both values.
                                if (curVideoHeight == 0 || curVideoWidth == 0) {
                                    curVideoWidth = player.getVideoWidth();
                                    curVideoHeight = player.getVideoHeight();
                                }
                            }
                            int displayWidth = curVideoWidth;
                            int displayHeight = curVideoHeight;

                            MyView.log("MediaPin", "curVideoWidth = " + curVideoWidth + "curVideoHeight = " + curVideoHeight);
                            renderer.setRotation(0);
                            if (isNoCrop()) {
                                renderer.drawFullTexture(videoFrame, videoMatrix, displayWidth, displayHeight);
                            } else {
                                // Quarter turns swap the sides, so 1920 by 1080 at 90 degrees is
                                // cropped as 1080 by 1920.
                                int rotation = this.rotation - rotationOffset;
                                renderer.setRotation(rotation);
                                MyView.log("MediaPin", "rotation = " + this.rotation + " tmpRotation = " + rotation);
                                if (rotation % 180 != 0) {
                                    int temp = displayHeight;
                                    displayHeight = displayWidth;
                                    displayWidth = temp;
                                }
                                MyView.log("MediaPin", "video size:  " + displayWidth + "x" +
                                        displayHeight);
                                MyView.log("MediaPin", "topleftXloc =" + topLeftX + "topleftYloc =" + topLeftY);
                                MyView.log("MediaPin", "adjustWidth =" + adjustWidth + "adjustHeight =" + adjustHeight);
                                MyView.log("MediaPin", "picWidth =" + picWidth + "picHeight =" + picHeight);
                                MyView.log("MediaPin", "rotation =" + this.rotation);
                                if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0) {
                                    if (!FxConfig.useHardwareEncoder) {
                                        renderer.drawFullTexture(videoFrame, videoMatrix, displayWidth, displayHeight);
                                    } else {
                                        // Centred square: 1080 by 1920 cuts from y 420, 1080 on a
                                        // side.
                                        if (displayHeight >= displayWidth) {
                                            renderer.drawCutTexture(videoFrame, videoMatrix, displayWidth, displayHeight, 0, (displayHeight -
                                                    displayWidth) / 2
                                                    , displayWidth,
                                                    displayWidth);
                                        } else {
                                            renderer.drawCutTexture(videoFrame, videoMatrix, displayWidth, displayHeight,
                                                    (displayWidth - displayHeight) / 2,
                                                    0, displayHeight, displayHeight);
                                        }
                                    }
                                } else {
                                    MyView.log("MediaPin", "CaptureFromSubVideo begin");
                                    renderer.drawCutTexture(videoFrame, videoMatrix, displayWidth, displayHeight, topLeftX,
                                            topLeftY, adjustWidth, adjustHeight);
                                }
                            }
                            // The second frame drawn after a load ends first play and clears the
                            // count of misses.
                            isUpdated = false;
                            hasVideoDataTimes++;
                            if (hasVideoDataTimes > 1) {
                                isVideoFirstPlay = false;
                                noVideoDataTimes = 0;
                            }
                        } else if (isNextVideo && (isVideoFirstPlay || hasVideoDataTimes == 0)) {
                            // 连续无数据时重新加载视频
                            if (noVideoDataTimes++ >= 100) {
                                // noVideoDataTimes++ >= 100 tests the old value, so the reload
                                // happens on the 101st frame in a row without data; every miss
                                // returns false.
                                noVideoDataTimes = 0;
                                hasVideoDataTimes = 0;
                                isVideoFirstPlay = false;
                                loadPreviewVideo();
                                videoFrameCount = 0;
                            }
                            return false;
                        }
                    // A call with no new frame outside first play still returns true.
                    return true;
                    }
            }
            // Export: FxConfig.hdrEnabled picks the hardware VideoDecoder drawing into a texture;
            // otherwise the software VideoProvider decodes into decodeBuffer.
            if(renderMode == RenderMode.Output){
                if (FxConfig.hdrEnabled) {

                    // frameCounter numbers this clip's output frames from 1, and the target time
                    // is frameCounter times 0.04 s, so frame 50 wants 2.0 s of video.
                    frameCounter++;

                    MyView.log("MediaPin", "OutPut Mode, topleftXLoc=" + topLeftX + "topleftYLoc=" + topLeftY +
                            "adjustWidth=" + adjustWidth + "adjustHeight=" + adjustHeight + "picWidth=" + picWidth
                            + "picHeight=" + picHeight);
                    VideoCreator.outputFrameCounter++;
                    prevClipDuration = clipDuration;
                    MyView.log("MediaPin", "prevVidClipDuration = " + prevClipDuration + "ms");

                    // Same clip length rule as preview; clipDuration keeps that length less the
                    // seek correction from the last clip change.
                    float curVidClipDuration = (videoInfo.trimEndTime == 0 ? videoInfo.duration : (videoInfo.trimEndTime - videoInfo.trimStartTime));
                    clipDuration = curVidClipDuration - MyView.lastSeekRatio;

                    MyView.log("MediaPin", "frame_counter = " + frameCounter + " source:" + sourcePath + " currentVideoFile:" + currentVideoFile + " outputend:" + outputEnd
                            + "duration = " + clipDuration);
                    // Render time beyond the clip's start plus its length; it leads to a reload
                    // only when there is no next pin.
                    boolean differentClip = (rdrTime > (currentVideoStartTime + curVidClipDuration));//视频导出的时候，到了片段结尾了，需要更换videoclip

                    if (differentClip) {
                        MyView.log("MediaPin", "Test----1 this:+" + this + " renderTime:" + rdrTime + " currentVideoStartTime:" + currentVideoStartTime + " curVidClipDuration:" + clipDuration);
                    }
                    MyView.log("MediaPin", "differentClip = " + differentClip);
                    // Loads the clip when the source changed, when the end is passed with no next
                    // pin, or while MyView reports an export restart.
                    if ((sourcePath != currentVideoFile) || ((differentClip) && (nextClipMediaPin == null)) || MyView.exportRunning) {
                        MyView.log("MediaPin", "Test----2 this:+" + this + " differentClip:" + differentClip + " pin2:" + nextClipMediaPin + " MyView.OutputIsReset:" + MyView.exportRunning + " MyView.output_video_time:" + MyView.outputVideoTime + " source:" + sourcePath + " currentVideoFile:" + currentVideoFile);
                        if (MyView.outputFrameCnt > 0)//更新重置时间
                        {
                            // Seek correction for the new clip: time into the old clip beyond its
                            // length, less 0.04 s per exported picture frame. Time 10.2, start 5,
                            // previous length 5 and 2 picture frames give 10.2 - 5 - 5 - 0.08 =
                            // 0.12. It is skipped for the first clip.
                            MyView.lastSeekRatio = rdrTime - currentVideoStartTime - prevClipDuration - latestPicOutputCounter * 0.04f;
                            MyView.log("MediaPin", "Test----3 this:+" + this + " MyView.outputDurDelayAdjustVal:" + MyView.lastSeekRatio + " renderTime:" + rdrTime + " currentVideoStartTime:" + currentVideoStartTime + " prevVidClipDuration:" + prevClipDuration + " latestPicOuputCntr:" + latestPicOutputCounter);
                            MyView.log("MediaPin", " meet the next video clip, MyView.outputDurDelayAdjustVal = " + MyView.lastSeekRatio);
                        }
                        MyView.outputFrameCnt++;

                        // A restart on the same clip empties the loaded path and clears the
                        // restart flag.
                        if (MyView.exportRunning && sourcePath == currentVideoFile) {
                            MyView.log("MediaPin", "OutputIsReset, need clear currentVideoFile");
                            currentVideoFile = "";
                            MyView.clearExportRunning();
                        }
                        currentVideoStartTime = videoInfo.gVideoClipStartTime;
                        frameCounter = 1;
                        if (outputEnd)
                            outputEnd = false;

                        // A decoder left from an earlier clip is closed and the decode time
                        // zeroed, because loadVideo opens only when no decoder is open.
                        if (currentVideoFile != "") {
                            MediaPin.stopHwDecoder();
                            resetRenderTime();
                        }
                        ExportCrashUtil.getInstance().saveExportingClip(sourcePath, "clip_video");
                        MyView.log("MediaPin", "LoadFileByHwDecoder begin");
                        loadVideo(jniPath);
                        currentVideoFile = sourcePath;

                        MyView.log("MediaPin", "trimStartTime = " + videoInfo.trimStartTime + " second");

                        if (VideoCreator.outputFrameCounter <= 1) {
                            VideoCreator.setVidOutputClipsStartCntr();
                        } else {
                            VideoCreator.setVidOutputClipsEndCntr();
                            VideoCreator.setVidOutputClipsStartCntr();
                        }
                        // Trim times in seconds become microseconds for the decoder: 2.5 s gives
                        // 2,500,000.
                        if (videoInfo.trimStartTime > 0.0) {
                            long startTimeUs = (long) (videoInfo.trimStartTime * 1000000.0f);//秒转微秒
                            MyView.log("MediaPin", "mediaExtractor SetStartTime to " + startTimeUs + " us");
                            setStartTime(startTimeUs);
                        }

                        float end_time = videoInfo.trimEndTime;
                        if (end_time > 0.0) {
                            long endTimeUs = (long) (end_time * 1000000.0f);//秒转微秒
                            MyView.log("MediaPin", "mediaExtractor SetStartTime to " + endTimeUs + " us");
                            setEndTime(endTimeUs);
                        }

                        VideoDecoder decoderObj = MediaPin.mediaCodecDecoder;
                        // Source size of the decoder, used for the rotated and cropped draws
                        // below.
                        videoWidth = decoderObj.sourceWidth;
                        videoHeight = decoderObj.sourceHeight;
                    }
                    if (!outputEnd) {
                        if (MyView.exportRunning) {
                            MyView.clearExportRunning();
                        }
                        //正常导出的处理分支
                        float OutputTimeStamp = frameCounter * 0.04f;
                        MyView.log("MediaPin", "OutputTimeStamp = " + OutputTimeStamp + " second");
                        // Decodes only while the video lags the output time; if it is already
                        // ahead nothing is decoded and the call still returns true.
                        if (videoDecTimeStamp < OutputTimeStamp) {
                            boolean newFrameDecoded = false;
                            // Every decoded frame is drawn, so the loop stops on the first frame
                            // at or past the target: at 30 fps for a 2.0 s target, the 1.967 s
                            // frame is drawn and then the 2.0 s one. A negative frame time ends
                            // the clip.
                            do {
                                MyView.log("MediaPin", "VideoTimeTest 1111 videoDecTimeStamp:" + videoDecTimeStamp + " OutputTimeStamp:" + OutputTimeStamp);
                                if (isNoCrop()) {
                                    drawOneFrame();
                                } else {
                                    int displayWidth = videoWidth;
                                    int displayHeight = videoHeight;
                                    MyView.log("MediaPin", "rotation = " + rotation);
                                    // Quarter turns swap the decoder's sides before cropping.
                                    if (rotation % 180 != 0) {
                                        displayHeight = videoWidth;
                                        displayWidth = videoHeight;
                                    }
                                    MyView.log("MediaPin", "video size:  " + displayWidth + "x" + displayHeight);
                                    MyView.log("MediaPin", "topleftXloc =" + topLeftX + "topleftYloc =" + topLeftY);
                                    MyView.log("MediaPin", "adjustWidth =" + adjustWidth + "adjustHeight =" + adjustHeight);
                                    MyView.log("MediaPin", "picWidth =" + picWidth + "picHeight =" + picHeight);
                                    MyView.log("MediaPin", "rotation =" + rotation);
                                    if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0) {
                                        if (!FxConfig.useHardwareEncoder) {
                                            MyView.log("MediaPin", "HwVideoDecodeOneFrame begin haha");
                                            drawOneFrame();
                                        } else {
                                            MyView.log("MediaPin", "HwVideoDecodeOneCutDefaultFrame begin haha");
                                            drawDefaultFrame(displayWidth, displayHeight, rotation);
                                        }
                                    } else {
                                        MyView.log("MediaPin", "HwVideoDecodeOneCutFrame begin");
                                        drawCutFrame(displayWidth, displayHeight, rotation);
                                    }
                                }
                                long time = mediaCodecDecoder.getFrameTime();
                                MyView.log("MediaPin", "videopts = " + time);
                                if (time >= 0) {
                                    //微秒转换为秒
                                    videoDecTimeStamp = (time + 0.0f) / 1000000.0f;
                                    MyView.log("MediaPin", "videoDecTimeStamp = " + videoDecTimeStamp + "second");
                                    if ((!newFrameDecoded) && (videoDecTimeStamp >= OutputTimeStamp)) {
                                        newFrameDecoded = true;
                                    }
                                } else {
                                    outputEnd = true;
                                    resetRenderTime();
                                    MyView.log("MediaPin", "outputend is set to be true!");
                                    MyView.log("MediaPin", "meet output end videoDecTimeStamp = " + videoDecTimeStamp);
                                }
                            } while (!newFrameDecoded && !outputEnd);
                            return true;
                        }
                    }
                } else {
                    // Same clip bookkeeping as the hardware branch, but frames come from
                    // VideoProvider into decodeBuffer.
                    frameCounter++;

                    MyView.log("MediaPin", "OutPut Mode, topleftXLoc=" + topLeftX + "topleftYLoc=" + topLeftY +
                            "adjustWidth=" + adjustWidth + "adjustHeight=" + adjustHeight + "picWidth=" + picWidth
                            + "picHeight=" + picHeight);
                    VideoCreator.outputFrameCounter++;
                    prevClipDuration = clipDuration;
                    MyView.log("JNIMsg", "prevVidClipDuration = " + prevClipDuration + "ms");

                    float curVidClipDuration = (videoInfo.trimEndTime == 0 ? videoInfo.duration : (videoInfo.trimEndTime - videoInfo.trimStartTime));
                    clipDuration = curVidClipDuration - MyView.lastSeekRatio;

                    MyView.log("MediaPin", "frame_counter = " + frameCounter + " source:" + sourcePath + " currentVideoFile:" + currentVideoFile + " outputend:" + outputEnd
                            + "duration = " + clipDuration);
                    boolean differentClip = (rdrTime > (currentVideoStartTime + curVidClipDuration));//视频导出的时候，到了片段结尾了，需要更换videoclip

                    if ((sourcePath != currentVideoFile) || ((differentClip) && (nextClipMediaPin == null)) || MyView.exportRunning) {
                        if (MyView.outputFrameCnt > 0)//更新重置时间
                        {
                            MyView.lastSeekRatio = rdrTime - currentVideoStartTime - prevClipDuration - latestPicOutputCounter * 0.04f;
                            MyView.log("JNIMsg", "renderTime :" + rdrTime + "currentVideoStartTime : " + currentVideoStartTime + "prevVidClipDuration :" + prevClipDuration + "latestPicOuputCntr :" + latestPicOutputCounter);
                            MyView.log("JNIMsg", " meet the next video clip, MyView.outputDurDelayAdjustVal = " + MyView.lastSeekRatio);
                        }
                        MyView.outputFrameCnt++;

                        if (MyView.exportRunning && sourcePath == currentVideoFile) {
                            MyView.log("MediaPin", "OutputIsReset, need clear currentVideoFile");
                            currentVideoFile = "";
                            MyView.clearExportRunning();
                        }
                        currentVideoStartTime = videoInfo.gVideoClipStartTime;
                        frameCounter = 1;
                        if (outputEnd)
                            outputEnd = false;

                        if (currentVideoFile != "") {
                            // Stops decoding the current file before the next one is loaded, and
                            // zeroes the decode time.
                            videoProvider.abortDecoding();
                            resetRenderTime();
                        }
                        ExportCrashUtil.getInstance().saveExportingClip(sourcePath, "clip_video");
                        MyView.log("JNIMsg", "ggg loadFromFile begin");
                        videoProvider.loadFromFile(jniPath);
                        currentVideoFile = sourcePath;

                        MyView.log("JNIMsg", "trimStartTime = " + videoInfo.trimStartTime + " second");

                        if (VideoCreator.outputFrameCounter <= 1) {
                            VideoCreator.setVidOutputClipsStartCntr();
                        } else {
                            VideoCreator.setVidOutputClipsEndCntr();
                            VideoCreator.setVidOutputClipsStartCntr();
                        }

                        if (videoInfo.trimStartTime > 0.0) {
                            MyView.log("JNIMsg", "SetStartTime to " + videoInfo.trimStartTime + " second");
                        }
                        // The seek range is taken from clipInfo in seconds, with negative values
                        // clamped to 0.
                        videoProvider.setSeekTime(Math.max(0.0f, clipInfo.trimStartTime), Math.max(0.0f, clipInfo.trimEndTime));
                        // Width is rounded down to a multiple of 8 for RGB24 or of 4 otherwise:
                        // 1926 becomes 1920 or 1924.
                        videoWidth = videoProvider.getWidth();
                        if (GlInfo.videoDecFmtIsRgb24 == 1) {
                            videoWidth = ((videoWidth / 8) * 8);
                        } else {
                            videoWidth = ((videoWidth / 4) * 4);
                        }

                        videoHeight = videoProvider.getHeight();

                        // Video with more pixels than the buffer budget is treated as half size,
                        // with the crop halved to match: 3840 by 2160 against a 1920 by 1080
                        // budget becomes 1920 by 1080.
                        if (videoWidth * videoHeight > maxWidth * maxHeight) {
                            videoWidth = videoWidth / 2;
                            videoHeight = videoHeight / 2;
                            adjustWidth = adjustWidth / 2;
                            adjustHeight = adjustHeight / 2;
                            topLeftX = topLeftX / 2;
                            topLeftY = topLeftY / 2;
                        }

                        // A frame rate of 30 gives a step of about 0.0333 s.
                        videoTimeStep = 1.0 / videoProvider.getFPS();

                        MyView.log("JNIMsg", "videoTimeStep = " + videoTimeStep);

                        int videoRotation = videoProvider.getVideoRotation();

                        MyView.log("JNIMsg", "outputend = " + outputEnd);
                        // Starts from the file's own rotation; the cropped draws below replace it
                        // with rotation.
                        renderer.setRotation(videoRotation);

                        System.gc();
                    }

                    if (!outputEnd) {
                        if (MyView.exportRunning) {
                            MyView.clearExportRunning();
                        }

                        float OutputTimeStamp = frameCounter * 0.04f;
                        MyView.log("JNIMsg", "OutputTimeStamp = " + OutputTimeStamp + " second");
                        if (videoDecTimeStamp < OutputTimeStamp) {
                            boolean newFrameDecoded = (false);
                            do {
                                MyView.log(null, "VideoTimeTest 1111 videoDecTimeStamp:" + videoDecTimeStamp + " OutputTimeStamp:" + OutputTimeStamp);

                                int[] result;
                                do {
                                    // result[0] is 1 while frames remain; result[1] is the frame
                                    // time in milliseconds, 0 means try again and -1 marks a
                                    // decode error, which is logged and not retried.
                                    result = videoProvider.nextFrame(decodeBuffer, GlInfo.videoDecFmtIsRgb24);
                                    MyView.log(null, "VideoTimeTest 2222");
                                }
                                while (result[1] == 0);  // EAGAIN
                                if (result[1] == -1) {
                                    Logger.error("MediaPin", "decode video file error, just skip !");
                                }
                                if (result[0] != 1) {
                                    outputEnd = true;
                                    resetRenderTime();
                                    MyView.log("JNIMsg", "outputend is set to be true!");
                                    MyView.log("JNIMsg", "meet output end videoDecTimeStamp = " + videoDecTimeStamp);
                                } else {

                                    // Milliseconds to seconds, so 2040 gives 2.04. Unlike the
                                    // hardware path, frames before the target are decoded without
                                    // being drawn; only the first at or past it is drawn.
                                    videoDecTimeStamp = (float) ((result[1] + 0.0f) / 1000.0);
                                    MyView.log("JNIMsg", "videoDecTimeStamp = " + videoDecTimeStamp + "second");
                                    if ((!newFrameDecoded) && videoDecTimeStamp >= OutputTimeStamp) {
										if(isNoCrop()){
                                                renderer.drawBuffer(videoWidth, videoHeight, decodeBuffer);
										}else{
                                            renderer.setRotation(rotation);
                                            MyView.log("MediaPin", "video size:" + videoWidth +
                                                    "x" + videoHeight);

                                            if (rotation % 180 == 0) {
                                                if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0) {
                                                    if (!FxConfig.useHardwareEncoder) {
                                                        renderer.drawBuffer(videoWidth, videoHeight, decodeBuffer);
                                                    } else {
                                                        if (videoHeight >= videoWidth) {
                                                            renderer.drawCutBuffer(decodeBuffer, videoWidth, videoHeight,
                                                                    0, (videoHeight - videoWidth) / 2, videoWidth, videoWidth);
                                                        } else {
                                                            renderer.drawCutBuffer(decodeBuffer, videoWidth, videoHeight,
                                                                    (videoWidth - videoHeight) / 2, 0, videoHeight, videoHeight);
                                                        }
                                                    }
                                                } else {
                                                    MyView.log("MediaPin", "updateFromSubBuffer 0 or 180 degree");
                                                    renderer.drawCutBuffer(decodeBuffer, videoWidth, videoHeight, topLeftX,
                                                            topLeftY, adjustWidth, adjustHeight);
                                                }
                                            } else {
                                                if ((topLeftX == 0) && (topLeftY == 0)
                                                        && (adjustWidth == 0) &&
                                                        (adjustHeight == 0)) {
                                                    if (!FxConfig.useHardwareEncoder) {
                                                        renderer.drawBuffer(videoWidth, videoHeight, decodeBuffer);
                                                    } else {
                                                        if (videoHeight >= videoWidth) {
                                                            renderer.drawCutBuffer(decodeBuffer, videoWidth, videoHeight,
                                                                    0, (videoHeight - videoWidth) / 2, videoWidth, videoWidth);
                                                        } else {
                                                            renderer.drawCutBuffer(decodeBuffer, videoWidth, videoHeight,
                                                                    0, (videoWidth - videoHeight) / 2, videoHeight, videoHeight);
                                                        }
                                                    }
                                                } else {
                                                    MyView.log("MediaPin", "updateFromSubBuffer 90 or 270 degree ");
                                                    renderer.drawCutBuffer(decodeBuffer, videoWidth, videoHeight, topLeftX,
                                                            topLeftY, adjustWidth, adjustHeight);

                                                }
                                            }
										}

                                        newFrameDecoded = true;
                                    }
                                }


                            } while (!newFrameDecoded && !outputEnd);
                            return true;
                        }
                    }
                }
            }
        } else if (mediaType == MediaType2.Camera && renderMode == RenderMode.Preview) {
            // Until CameraActivity reports its surface ready, every frame makes a new camera
            // texture and hands over its SurfaceTexture; one device model uses the encode profile
            // as rate level, others use 1.
            if (!CameraActivity.surfaceReady) {
                if ("GT-N7100".equalsIgnoreCase(DeviceUtil.getModel())) {
                    FxConfig.setRateControlLevel(FxConfig.encodeProfile);
                } else {
                    FxConfig.setRateControlLevel(1);
                }
                initCamera();
            }
            synchronized (frameLock) {
                // Draws at the camera's output size only when a frame has arrived; the flag is
                // cleared either way.
                if (isUpdated) {
                    cameraTexture.updateTexImage();
                    cameraTexture.getTransformMatrix(videoMatrix);
                    int displayWidth = CameraActivity.outputSize.getWidth();
                    int displayHeight = CameraActivity.outputSize.getHeight();
                    renderer.drawFullTexture(cameraRenderer, videoMatrix, displayWidth, displayHeight);
                }
                isUpdated = false;
            }
        }
        return true;
    }

    /**
     * prepareFromMode, applyRotation and the hardware draw methods all draw through this renderer,
     * so it has to be set first.
     */
    public void setRenderer(FrameRenderer renderer) {
        this.renderer = renderer;
    }

    /**
     * Software export reads its seek range from this entity rather than from the videoInfo
     * argument.
     */
    public void setClipInfo(MediaClipEntity clip) {
        this.clipInfo = clip;
    }

    public void setMediaType(MediaType2 type) {
        mediaType = type;
    }

    public FrameRenderer getRenderer() {
        return renderer;
    }

    public MediaType2 getMediaType() {
        return mediaType;
    }

    /**
     * 相机拍摄数据初始化
     */
    public void initCamera() {
        // Replaces the static camera texture and SurfaceTexture, releasing the old SurfaceTexture,
        // and makes this pin the frame listener; failures are only printed.
        try {
            int[] tex = new int[1];

            GLES20.glGenTextures(1, tex, 0);
            int texture = tex[0];
            cameraRenderer = new FrameRenderer(texture);

            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

            if (cameraTexture != null) {
                cameraTexture.release();
            }
            cameraTexture = new SurfaceTexture(texture);
            cameraTexture.setOnFrameAvailableListener(this);
            //增加显示
            CameraActivity.setSurfaceTexture(cameraTexture);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Frees the loaded picture; it is loaded again when next shown. */
    public void recycleBitmap() {
        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            previewBitmap.recycle();
        }
        previewBitmap = null;
    }

    /**
     * The video plays in step with the render time again: its sound, kept off while it caught
     * up, comes back.
     */
    public void syncVideo() {
        // A forced unmute, which still stays silent while muteExt is set.
        setVideoMute(false, true);
    }

    public void releaseRenderer() {
        // Calls delete on the renderer when one is set; the field itself keeps its reference.
        if (renderer != null) {
            renderer.delete();
        }
    }
}
