package com.obsavel.videoeditor.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;

import org.dradelor.videoeditor.database.SoundEntity;

import app.prefs2.ClipManager;
import editor.render.MyView;

/**
 * Plays the project's music track with the preview. A music entry's musicset_video is the share
 * of the videos' own sound, so the music plays at the rest.
 */
public class AudioClipService extends TimelineSoundService<SoundEntity> {
    private final IBinder binder = new LocalBinder();

    public class AudioBinder extends Binder {
        public AudioClipService getService() {
            return AudioClipService.this;
        }
    }

    /** The binder the service hands out; screens use it under either name. */
    public class LocalBinder extends AudioBinder {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setSoundList(ArrayList<SoundEntity> list) {
        setSounds(list);
    }

    /**
     * Follows the preview of the clip manager's player: the music starts (at ms) when the player
     * plays and pauses when it stops.
     */
    public void syncClips(ClipManager clips, int ms) {
        MyView player = clips != null ? clips.getPlayer() : null;
        boolean play = player != null && player.isPlaying();
        if (play && !playing) {
            seekTo(ms, true);
        } else if (!play && playing) {
            pausePlay();
        }
    }

    @Override
    protected String getTag() {
        return "AudioClipService";
    }

    @Override
    protected String pathOf(SoundEntity sound) {
        return sound.getLocal_path();
    }

    @Override
    protected int startOf(SoundEntity sound) {
        return sound.gVideoStartTime;
    }

    @Override
    protected int endOf(SoundEntity sound) {
        return sound.gVideoEndTime;
    }

    @Override
    protected int fileStartOf(SoundEntity sound) {
        return sound.start_time;
    }

    @Override
    protected int fileEndOf(SoundEntity sound) {
        return sound.end_time > sound.start_time ? sound.end_time : sound.duration;
    }

    @Override
    protected boolean loopOf(SoundEntity sound) {
        return sound.isLoop;
    }

    @Override
    protected float volumeOf(SoundEntity sound) {
        return (100 - sound.musicset_video) / 100.0f;
    }
}
