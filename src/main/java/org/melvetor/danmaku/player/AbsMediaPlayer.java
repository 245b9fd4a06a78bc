package org.melvetor.danmaku.player;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

/**
 * A video player the preview and trim screens drive the same way whichever engine plays: the
 * system MediaPlayer (DefMediaPlayer) or the ffmpeg-based player for types the system does not
 * play (VlcMediaPlayer, or VlcMediaPlayerv6 on ARMv6 devices). Times are milliseconds. While the
 * progress timer runs (it stops with setTimerStop(true)), the progress listener hears the position
 * several times a second. Listener calls come on the main thread.
 */
public abstract class AbsMediaPlayer {
    /** Progress ticks per second. */
    static final long PROGRESS_INTERVAL_MS = 200;

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(AbsMediaPlayer mp, int percent);
    }

    public interface OnCompletionListener {
        void onCompletion(AbsMediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(AbsMediaPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(AbsMediaPlayer mp, int what, int extra);
    }

    public interface OnPreparedListener {
        void onPrepared(AbsMediaPlayer mp);
    }

    public interface OnProgressUpdateListener {
        void onProgressUpdate(AbsMediaPlayer mp, int time, int length);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChangedListener(AbsMediaPlayer mp, int width, int height);
    }

    protected OnBufferingUpdateListener bufferingUpdateListener;
    protected OnCompletionListener completionListener;
    protected OnErrorListener errorListener;
    protected OnInfoListener infoListener;
    protected OnPreparedListener preparedListener;
    protected OnProgressUpdateListener progressUpdateListener;
    protected OnVideoSizeChangedListener videoSizeChangedListener;
    /** 0 plays without keeping decoded frames, other modes keep the last frame. */
    protected int frameGrabMode = 0;
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean timerStopped = true;

    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (timerStopped) {
                return;
            }
            if (progressUpdateListener != null && isPlaying()) {
                progressUpdateListener.onProgressUpdate(AbsMediaPlayer.this, getCurrentPosition(), getDuration());
            }
            mainHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    /**
     * A new player: the system player when useDefault is set, else the ffmpeg-based one.
     */
    public static AbsMediaPlayer getMediaPlayer(boolean useDefault) {
        if (useDefault) {
            return new DefMediaPlayer();
        }
        String abi = Build.CPU_ABI == null ? "" : Build.CPU_ABI;
        if (abi.equals("armeabi")) {
            return new VlcMediaPlayerv6();
        }
        return new VlcMediaPlayer();
    }

    public abstract void setDataSource(String path);

    public abstract void setDisplay(SurfaceHolder holder);

    public abstract void prepareAsync();

    public abstract void start();

    public abstract void pause();

    public abstract void stop();

    public abstract void reset();

    public abstract void release();

    public abstract void seekTo(int msec);

    public abstract boolean isPlaying();

    public abstract int getCurrentPosition();

    public abstract int getDuration();

    public abstract int getVideoWidth();

    public abstract int getVideoHeight();

    /** Volume of each channel, 0 to 1. */
    public abstract void setVolume(float left, float right);

    public void setVolume(int left, int right) {
        setVolume((float) left, (float) right);
    }

    public void setFrameGrabMode(int mode) {
        this.frameGrabMode = mode;
    }

    /** Stops (true) or starts (false) the progress timer. */
    public void setTimerStop(boolean stop) {
        mainHandler.removeCallbacks(progressTick);
        timerStopped = stop;
        if (!stop) {
            mainHandler.postDelayed(progressTick, PROGRESS_INTERVAL_MS);
        }
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        this.bufferingUpdateListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        this.completionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        this.errorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        this.infoListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    public void setOnProgressUpdateListener(OnProgressUpdateListener listener) {
        this.progressUpdateListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        this.videoSizeChangedListener = listener;
    }
}
