package com.obsavel.videoeditor.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.text.TextUtils;

import com.obsavel.videoeditor.tool.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import editor.render.MyView;

/**
 * Plays one sound track of the editor (music, voice or effect sounds) in step with the preview:
 * every tick the timeline time is taken from the bound MyView (or counted from the last seek
 * while none is bound), the sounds lying under it play from the matching place in their files and
 * the others are stopped. Times are milliseconds.
 *
 * @param <T> the track's entry type
 */
public abstract class TimelineSoundService<T> extends Service {
    private static final long TICK_MS = 100;
    /** A player drifting further than this from the timeline is moved back into place. */
    private static final int MAX_DRIFT_MS = 300;

    protected final ArrayList<T> sounds = new ArrayList<T>();
    private final HashMap<T, MediaPlayer> players = new HashMap<T, MediaPlayer>();
    private MyView view;
    protected volatile boolean playing;
    private int timeMs;
    private long startedAt;
    private float leftVolume = 1.0f;
    private float rightVolume = 1.0f;
    private String extraMusicPath;
    private Timer timer;

    protected abstract String getTag();

    protected abstract String pathOf(T sound);

    /** Place on the timeline. */
    protected abstract int startOf(T sound);

    protected abstract int endOf(T sound);

    /** Played range of the file. */
    protected abstract int fileStartOf(T sound);

    protected abstract int fileEndOf(T sound);

    protected abstract boolean loopOf(T sound);

    /** Volume of the sound, 0 to 1. */
    protected abstract float volumeOf(T sound);

    @Override
    public void onDestroy() {
        stopPlay();
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        stopPlay();
        return super.onUnbind(intent);
    }

    protected synchronized void setSounds(ArrayList<? extends T> list) {
        releasePlayers();
        sounds.clear();
        if (list != null) {
            sounds.addAll(list);
        }
    }

    // ------------------------------------------------------------------ the view followed

    /** The preview whose render time the track follows. */
    public void setPlayer(MyView view) {
        this.view = view;
    }

    // ------------------------------------------------------------------ time

    /** Current timeline time. */
    synchronized int currentTime() {
        MyView v = view;
        if (v != null) {
            return (int) (v.getRenderTime() * 1000);
        }
        if (playing) {
            return timeMs + (int) (SystemClock.elapsedRealtime() - startedAt);
        }
        return timeMs;
    }

    /** Moves the track to ms without changing whether it plays; the next tick moves the players. */
    public synchronized void setPlayTime(int ms) {
        timeMs = Math.max(0, ms);
        startedAt = SystemClock.elapsedRealtime();
    }

    /** Moves the track to ms, then plays or pauses. */
    public void seekTo(int ms, boolean play) {
        setPlayTime(ms);
        if (play) {
            startPlay();
        } else {
            pausePlay();
        }
    }

    public void seekTo(int ms) {
        seekTo(ms, playing);
    }

    // ------------------------------------------------------------------ playing

    public synchronized void startPlay() {
        if (playing) {
            return;
        }
        playing = true;
        startedAt = SystemClock.elapsedRealtime();
        timer = new Timer(getTag(), true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                tick();
            }
        }, 0, TICK_MS);
    }

    public void startPlay(MyView view) {
        setPlayer(view);
        startPlay();
    }

    public synchronized void pausePlay() {
        if (playing) {
            timeMs = currentTime();
        }
        playing = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        for (MediaPlayer mp : players.values()) {
            try {
                if (mp.isPlaying()) {
                    mp.pause();
                }
            } catch (IllegalStateException e) {
                Logger.error(getTag(), "pause: " + e);
            }
        }
        if (extraPlayer != null && extraPlayer.isPlaying()) {
            extraPlayer.pause();
        }
    }

    public synchronized void stopPlay() {
        pausePlay();
        releasePlayers();
        timeMs = 0;
    }

    // ------------------------------------------------------------------ volume and extra music

    /** Scale of every sound's volume, per channel, 0 to 1. */
    public synchronized void setVolume(float left, float right) {
        leftVolume = left;
        rightVolume = right;
        for (Map.Entry<T, MediaPlayer> e : players.entrySet()) {
            applyVolume(e.getValue(), volumeOf(e.getKey()));
        }
        if (extraPlayer != null) {
            applyVolume(extraPlayer, 1.0f);
        }
    }

    /**
     * A music file played along the whole timeline, looped, besides the track's own sounds; an
     * empty path removes it.
     */
    public synchronized void setMusic(String path, String name) {
        if (TextUtils.equals(path, extraMusicPath)) {
            return;
        }
        extraMusicPath = TextUtils.isEmpty(path) ? null : path;
        releasePlayers();
    }

    // ------------------------------------------------------------------ the work

    private void applyVolume(MediaPlayer mp, float volume) {
        try {
            mp.setVolume(volume * leftVolume, volume * rightVolume);
        } catch (IllegalStateException e) {
            Logger.error(getTag(), "volume: " + e);
        }
    }

    synchronized void tick() {
        if (!playing) {
            return;
        }
        int t = currentTime();
        for (T sound : sounds) {
            boolean active = startOf(sound) <= t && t < endOf(sound);
            MediaPlayer mp = players.get(sound);
            if (!active) {
                if (mp != null) {
                    players.remove(sound);
                    mp.release();
                }
                continue;
            }
            int fileStart = fileStartOf(sound);
            int length = fileEndOf(sound) - fileStart;
            int offset = t - startOf(sound);
            if (loopOf(sound) && length > 0) {
                offset %= length;
            }
            int pos = fileStart + offset;
            try {
                if (mp == null) {
                    mp = new MediaPlayer();
                    mp.setDataSource(pathOf(sound));
                    mp.prepare();
                    mp.setLooping(loopOf(sound));
                    applyVolume(mp, volumeOf(sound));
                    players.put(sound, mp);
                    mp.seekTo(pos);
                    mp.start();
                } else {
                    if (Math.abs(mp.getCurrentPosition() - pos) > MAX_DRIFT_MS) {
                        mp.seekTo(pos);
                    }
                    if (!mp.isPlaying()) {
                        mp.start();
                    }
                }
            } catch (Exception e) {
                Logger.error(getTag(), "cannot play " + pathOf(sound) + ": " + e);
                if (mp != null) {
                    players.remove(sound);
                    mp.release();
                }
            }
        }
        playExtraMusic(t);
    }

    private MediaPlayer extraPlayer;

    private void playExtraMusic(int t) {
        if (extraMusicPath == null) {
            return;
        }
        try {
            if (extraPlayer == null) {
                extraPlayer = new MediaPlayer();
                extraPlayer.setDataSource(extraMusicPath);
                extraPlayer.prepare();
                extraPlayer.setLooping(true);
                extraPlayer.setVolume(leftVolume, rightVolume);
                int duration = extraPlayer.getDuration();
                extraPlayer.seekTo(duration > 0 ? t % duration : 0);
            }
            if (!extraPlayer.isPlaying()) {
                extraPlayer.start();
            }
        } catch (Exception e) {
            Logger.error(getTag(), "cannot play " + extraMusicPath + ": " + e);
            extraMusicPath = null;
        }
    }

    public synchronized void releasePlayers() {
        for (Iterator<MediaPlayer> it = players.values().iterator(); it.hasNext(); ) {
            it.next().release();
            it.remove();
        }
        if (extraPlayer != null) {
            extraPlayer.release();
            extraPlayer = null;
        }
    }
}
