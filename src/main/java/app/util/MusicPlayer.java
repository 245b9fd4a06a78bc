package app.util;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import app.storage.MediaPlayerSources;

/**
 * The one preview player of the music screens: loads a local file or a remote URL, plays it and
 * reports loading, readiness, buffering and progress (a 0..1 fraction, every 200 ms while
 * playing) to the current listener.
 */
public class MusicPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public interface PlaybackListener {
        /** The track is ready to play. */
        void onPrepared(MediaPlayer mp);

        /** Playback position as a fraction of the duration. */
        void onProgress(MediaPlayer mp, float fraction);

        /** A new track starts loading. */
        void onLoading(MediaPlayer mp);

        /** Buffered share of a remote track, in percent (100 for a local file). */
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    private static final int PROGRESS_INTERVAL_MS = 200;

    private static MusicPlayer instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private PlaybackListener listener;
    private boolean prepared;
    private boolean remote;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (player == null || !prepared) {
                return;
            }
            if (listener != null && player.getDuration() > 0) {
                listener.onProgress(player, player.getCurrentPosition() / (float) player.getDuration());
            }
            if (player.isPlaying()) {
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public static synchronized MusicPlayer getInstance() {
        if (instance == null) {
            instance = new MusicPlayer();
        }
        return instance;
    }

    /** The player, now reporting to {@code listener}. */
    public static MusicPlayer getInstance(PlaybackListener listener) {
        MusicPlayer p = getInstance();
        p.setPlaybackListener(listener);
        return p;
    }

    public void setPlaybackListener(PlaybackListener listener) {
        this.listener = listener;
    }

    private MediaPlayer resetPlayer() {
        handler.removeCallbacks(progressTask);
        prepared = false;
        if (player == null) {
            player = new MediaPlayer();
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
        } else {
            player.reset();
        }
        player.setOnPreparedListener(this);
        player.setOnBufferingUpdateListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        return player;
    }

    /** Starts loading a track; onPrepared follows when it can play. */
    public void load(String path, boolean isRemote) {
        MediaPlayer mp = resetPlayer();
        remote = isRemote;
        if (listener != null) {
            listener.onLoading(mp);
        }
        try {
            if (isRemote) {
                mp.setDataSource(path);
            } else {
                MediaPlayerSources.setPlayerDataSource(mp, path);
            }
            mp.prepareAsync();
        } catch (Exception e) {
            prepared = false;
        }
    }

    /** Loads a track and waits until it is ready (so its duration is known on return). */
    public void open(String path, boolean isRemote) {
        MediaPlayer mp = resetPlayer();
        remote = isRemote;
        try {
            if (isRemote) {
                mp.setDataSource(path);
            } else {
                MediaPlayerSources.setPlayerDataSource(mp, path);
            }
            mp.prepare();
            onPrepared(mp);
        } catch (Exception e) {
            prepared = false;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (listener != null) {
            listener.onPrepared(mp);
            if (!remote) {
                listener.onBufferingUpdate(mp, 100);
            }
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (listener != null) {
            listener.onBufferingUpdate(mp, percent);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(progressTask);
        if (listener != null && prepared) {
            listener.onProgress(mp, 1f);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        handler.removeCallbacks(progressTask);
        prepared = false;
        return true;
    }

    public void play() {
        if (player != null && prepared && !player.isPlaying()) {
            player.start();
            handler.removeCallbacks(progressTask);
            handler.post(progressTask);
        }
    }

    public void pause() {
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
        handler.removeCallbacks(progressTask);
    }

    public void stop() {
        handler.removeCallbacks(progressTask);
        if (player != null && prepared) {
            player.stop();
        }
        prepared = false;
    }

    /** Frees the player; the next load makes a new one. */
    public void release() {
        handler.removeCallbacks(progressTask);
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /** Seeks to a position in ms. */
    public void seekTo(int ms) {
        if (player != null && prepared) {
            player.seekTo(ms);
        }
    }

    /** Seeks to a fraction (0..1) of the track and plays on. */
    public void seekTo(float fraction) {
        if (player != null && prepared) {
            player.seekTo((int) (player.getDuration() * Math.max(0f, Math.min(1f, fraction))));
            play();
        }
    }

    public int getDuration() {
        return player != null && prepared ? player.getDuration() : 0;
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    public void setVolume(float left, float right) {
        if (player != null) {
            player.setVolume(left, right);
        }
    }
}
