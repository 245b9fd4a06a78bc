/*
 * Feeds SoundEntity entries to TimelineSoundService so that voice and sound-effect clips play
 * under the preview time. setVoiceList replaces the list through setSounds, which drops the
 * current players, and clients reach the service through LocalBinder.getService.
 */
package com.obsavel.videoeditor.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;

import org.dradelor.videoeditor.database.SoundEntity;

/**
 * Plays the project's voice and sound-effect track with the preview, each entry at its own
 * volume (musicset_video, percent).
 */
public class VoiceClipService extends TimelineSoundService<SoundEntity> {
    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public VoiceClipService getService() {
            return VoiceClipService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setVoiceList(ArrayList<SoundEntity> list) {
        setSounds(list);
    }

    @Override
    protected String getTag() {
        return "VoiceClipService";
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
        // Falls back to the file's duration when end_time is not past start_time, so the clip then
        // plays to the end of the file.
        return sound.end_time > sound.start_time ? sound.end_time : sound.duration;
    }

    @Override
    protected boolean loopOf(SoundEntity sound) {
        return sound.isLoop;
    }

    @Override
    protected float volumeOf(SoundEntity sound) {
        // musicset_video is a percent: 80 gives 0.8, which applyVolume then multiplies by the
        // channel volumes set with setVolume.
        return sound.musicset_video / 100.0f;
    }
}
