package com.obsavel.videoeditor.music;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.obsavel.videoeditor.gsonentity.MusicInfoBean;
import com.obsavel.videoeditor.receiver.NoisyAudioStreamReceiver;
import com.obsavel.videoeditor.tool.Logger;

import listener.MaterialEventListener;

/**
 * Previews the music and sound materials of the store lists. The lists start it with one of the
 * actions below and a "musicInfoBean" extra; the screen that shows the list registers itself with
 * {@link #setListener} on resume and is told about buffering, progress (in percent) and stops.
 * <ul>
 * <li>{@link #ACTION_PLAY}: plays the material; the material already playing is stopped and
 * reported with onMaterialStopped, unless the tap came from the row itself ("isItemClick"), which
 * only opens the row and keeps it playing. A different material playing before is reset.</li>
 * <li>{@link #ACTION_SEEK}: moves the playing material to the bean's progress (percent).</li>
 * <li>{@link #ACTION_STOP}: stops the music (also sent when headphones are unplugged).</li>
 * <li>{@link #ACTION_STOP_SERVICE}: stops the music and ends the service.</li>
 * </ul>
 */
public class PlayService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener {

    private static final String TAG = "PlayService";

    public static final String ACTION_PLAY = "com.obsavel.videoeditor.ACTION_MEDIA_MUSIC_PLAY";
    public static final String ACTION_SEEK = "com.obsavel.videoeditor.ACTION_MEDIA_MUSIC_SEEK";
    public static final String ACTION_STOP = "com.obsavel.videoeditor.ACTION_MEDIA_MUSIC_STOP";
    public static final String ACTION_STOP_SERVICE = "com.obsavel.videoeditor.ACTION_MEDIA_STOP_SERVICE";

    /** Progress is reported this often while playing, in milliseconds. */
    private static final long PROGRESS_INTERVAL = 250;

    private static MaterialEventListener listener;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private MusicInfoBean current;
    private boolean prepared;
    private NoisyAudioStreamReceiver noisyReceiver;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (player == null || current == null || !prepared) {
                return;
            }
            try {
                int duration = player.getDuration();
                if (duration > 0) {
                    current.setMusic_duration(duration);
                    current.setMusic_progress((int) (player.getCurrentPosition() * 100L / duration));
                    if (listener != null) {
                        listener.onMusicProgress(current);
                    }
                }
            } catch (IllegalStateException e) {
                Logger.error(TAG, "progress: " + e);
                return;
            }
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    /**
     * The screen or list that shows the playing material; the last one registered gets the
     * callbacks.
     */
    public static void setListener(MaterialEventListener materialEventListener) {
        listener = materialEventListener;
    }

    /** Sends one of the actions without a material to the service. */
    public static void sendAction(Context context, String action) {
        Intent intent = new Intent(context, PlayService.class);
        intent.setAction(action);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || intent.getAction() == null) {
            return START_NOT_STICKY;
        }
        MusicInfoBean music = (MusicInfoBean) intent.getSerializableExtra("musicInfoBean");
        switch (intent.getAction()) {
            case ACTION_PLAY:
                if (music != null) {
                    play(music, intent.getBooleanExtra("isItemClick", false));
                }
                break;
            case ACTION_SEEK:
                if (music != null) {
                    seek(music);
                }
                break;
            case ACTION_STOP:
                stopMusic(true);
                break;
            case ACTION_STOP_SERVICE:
                stopMusic(true);
                stopSelf();
                break;
            default:
                break;
        }
        return START_NOT_STICKY;
    }

    private void play(MusicInfoBean music, boolean fromItemClick) {
        if (current != null && current.getMaterialID() == music.getMaterialID()) {
            if (fromItemClick) {
                return;
            }
            int id = current.getMaterialID();
            stopMusic(false);
            if (listener != null) {
                listener.onMaterialStopped(id);
            }
            return;
        }
        if (current != null) {
            int oldId = current.getMaterialID();
            stopMusic(false);
            if (listener != null) {
                listener.onMaterialReset(oldId);
            }
        }
        start(music);
    }

    private void start(MusicInfoBean music) {
        current = music;
        prepared = false;
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnBufferingUpdateListener(this);
        try {
            player.setDataSource(music.getMusicPath());
            player.prepareAsync();
        } catch (Exception e) {
            Logger.error(TAG, "cannot play " + music.getMusicPath() + ": " + e);
            int id = music.getMaterialID();
            stopMusic(false);
            if (listener != null) {
                listener.onMaterialReset(id);
            }
            return;
        }
        registerNoisyReceiver();
        if (listener != null) {
            listener.onMusicBuffering(player, music);
        }
    }

    private void seek(MusicInfoBean music) {
        if (current == null || current.getMaterialID() != music.getMaterialID()) {
            // Not playing yet: start it; onPrepared moves it to the bean's progress.
            play(music, false);
            return;
        }
        current.setMusic_progress(music.getMusic_progress());
        if (prepared) {
            seekToProgress();
        }
    }

    private void seekToProgress() {
        int duration = player.getDuration();
        if (duration > 0 && current.getMusic_progress() > 0) {
            player.seekTo((int) ((long) duration * current.getMusic_progress() / 100));
        }
    }

    /** Stops and releases the player; with notify the listener hears onMusicStop. */
    private void stopMusic(boolean notify) {
        handler.removeCallbacks(progressTask);
        unregisterNoisyReceiver();
        MusicInfoBean stopped = current;
        current = null;
        prepared = false;
        if (player != null) {
            try {
                if (player.isPlaying()) {
                    player.stop();
                }
            } catch (IllegalStateException e) {
                Logger.error(TAG, "stop: " + e);
            }
            player.release();
            player = null;
        }
        if (notify && stopped != null && listener != null) {
            listener.onMusicStop(stopped);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp != player || current == null) {
            return;
        }
        prepared = true;
        current.setMusic_duration(mp.getDuration());
        seekToProgress();
        mp.start();
        if (listener != null) {
            listener.onMusicPrepared(current);
        }
        handler.post(progressTask);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (mp != player || current == null) {
            return;
        }
        current.setMusic_buffering_progress(percent);
        if (prepared) {
            current.setMusic_duration(mp.getDuration());
        }
        if (listener != null) {
            listener.onMusicBuffering(mp, current);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp == player) {
            stopMusic(true);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.error(TAG, "player error " + what + "/" + extra);
        if (mp == player) {
            int id = current != null ? current.getMaterialID() : 0;
            stopMusic(false);
            if (listener != null) {
                listener.onMaterialReset(id);
            }
        }
        return true;
    }

    private void registerNoisyReceiver() {
        if (noisyReceiver == null) {
            noisyReceiver = new NoisyAudioStreamReceiver();
            registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        }
    }

    private void unregisterNoisyReceiver() {
        if (noisyReceiver != null) {
            unregisterReceiver(noisyReceiver);
            noisyReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        stopMusic(false);
        super.onDestroy();
    }
}
