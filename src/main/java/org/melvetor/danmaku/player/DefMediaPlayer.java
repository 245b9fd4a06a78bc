/*
 * Adapts the system MediaPlayer to AbsMediaPlayer. The constructor hooks each of the system
 * player's callbacks and forwards it to the matching listener set on this class, passing this
 * wrapper in place of the system player. Control calls that can throw are caught and turned into
 * an error callback, so callers see one error path for a bad source, a wrong state or a failed
 * playback. The progress timer runs from the moment the video is prepared until reset or release.
 */
package org.melvetor.danmaku.player;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.obsavel.videoeditor.tool.Logger;

/**
 * AbsMediaPlayer over the system MediaPlayer. The progress timer starts once the video is
 * prepared.
 */
public class DefMediaPlayer extends AbsMediaPlayer {
    private static final String TAG = "DefMediaPlayer";
    private MediaPlayer player = new MediaPlayer();

    /**
     * The listener fields are read when each callback fires, not when it is hooked, so setting or
     * clearing a listener later takes effect on the next event.
     */
    public DefMediaPlayer() {
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (bufferingUpdateListener != null) {
                    bufferingUpdateListener.onBufferingUpdate(DefMediaPlayer.this, percent);
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (completionListener != null) {
                    completionListener.onCompletion(DefMediaPlayer.this);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // With no listener, or one that returns false, the system player treats the error
                // as unhandled and goes on to call its completion listener, so the completion
                // listener also hears of failed playback.
                return errorListener != null && errorListener.onError(DefMediaPlayer.this, what, extra);
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return infoListener != null && infoListener.onInfo(DefMediaPlayer.this, what, extra);
            }
        });
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The timer starts before the prepared listener runs, so it is already ticking if
                // that listener starts playback; it reports only while isPlaying is true.
                setTimerStop(false);
                if (preparedListener != null) {
                    preparedListener.onPrepared(DefMediaPlayer.this);
                }
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (videoSizeChangedListener != null) {
                    videoSizeChangedListener.onVideoSizeChangedListener(DefMediaPlayer.this, width, height);
                }
            }
        });
    }

    /** The error listener hears failures of calls made in a wrong state or on a bad source. */
    private void fail(String call, Exception e) {
        Logger.error(TAG, call + " failed: " + e);
        if (errorListener != null) {
            // Every caught failure reaches the listener as MEDIA_ERROR_UNKNOWN with extra 0, and
            // the exception itself goes only to the log; the listener's return value is ignored
            // here.
            errorListener.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public void setDataSource(String path) {
        try {
            player.setDataSource(path);
        } catch (Exception e) {
            fail("setDataSource", e);
        }
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        try {
            player.setDisplay(holder);
        } catch (Exception e) {
            fail("setDisplay", e);
        }
    }

    @Override
    public void prepareAsync() {
        try {
            player.prepareAsync();
        } catch (Exception e) {
            fail("prepareAsync", e);
        }
    }

    @Override
    public void start() {
        try {
            player.start();
        } catch (Exception e) {
            fail("start", e);
        }
    }

    @Override
    public void pause() {
        try {
            player.pause();
        } catch (Exception e) {
            fail("pause", e);
        }
    }

    @Override
    public void stop() {
        try {
            player.stop();
        } catch (Exception e) {
            fail("stop", e);
        }
    }

    @Override
    public void reset() {
        // The timer stops before the player is reset, so no tick queued on the main thread asks a
        // reset player for its position; release does the same.
        setTimerStop(true);
        player.reset();
    }

    @Override
    public void release() {
        setTimerStop(true);
        player.release();
    }

    @Override
    public void seekTo(int msec) {
        try {
            player.seekTo(msec);
        } catch (Exception e) {
            fail("seekTo", e);
        }
    }

    @Override
    public boolean isPlaying() {
        // In a state where the system player throws, the queries answer as if stopped at the
        // start: false here, and 0 for position and duration.
        try {
            return player.isPlaying();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public int getCurrentPosition() {
        try {
            return player.getCurrentPosition();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int getDuration() {
        try {
            return player.getDuration();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int getVideoWidth() {
        // Not guarded; the system player answers 0 until the video size is known.
        return player.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    @Override
    public void setVolume(float left, float right) {
        player.setVolume(left, right);
    }
}
