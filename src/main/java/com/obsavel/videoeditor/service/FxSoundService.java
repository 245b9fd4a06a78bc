/*
 * Maps FxSoundEntity fields onto the TimelineSoundService hooks so that each tick of the base
 * class plays the effect sounds lying under the preview's current time. Clients get the service
 * through LocalBinder, which extends FxBinder, so a cast to either type works. All three list
 * setters hand the list to setSounds, which releases every current player before replacing the
 * list.
 */
package com.obsavel.videoeditor.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;

import entity.FxSoundEntity;

/**
 * Plays the sounds of the project's 3D effects with the preview.
 */
public class FxSoundService extends TimelineSoundService<FxSoundEntity> {
    private final IBinder binder = new LocalBinder();

    public class FxBinder extends Binder {
        public FxSoundService getService() {
            return FxSoundService.this;
        }
    }

    /** The binder the service hands out; screens use it under either name. */
    public class LocalBinder extends FxBinder {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setFxSoundList(ArrayList<FxSoundEntity> list) {
        setSounds(list);
    }

    public void setFxSoundEntityList(ArrayList<FxSoundEntity> list) {
        setSounds(list);
    }

    public void setEntityList(ArrayList<FxSoundEntity> list) {
        setSounds(list);
    }

    @Override
    protected String getTag() {
        return "FxSoundService";
    }

    @Override
    protected String pathOf(FxSoundEntity sound) {
        return sound.path;
    }

    @Override
    protected int startOf(FxSoundEntity sound) {
        return sound.gVideoStartTime;
    }

    @Override
    protected int endOf(FxSoundEntity sound) {
        return sound.gVideoEndTime;
    }

    @Override
    protected int fileStartOf(FxSoundEntity sound) {
        return sound.start_time;
    }

    @Override
    protected int fileEndOf(FxSoundEntity sound) {
        // end_time counts only when it is past start_time. Otherwise the file's duration ends the
        // range. For example, start 500, end 0 and duration 4000 give the range 500 to 4000, so a
        // looping sound repeats every 3500 ms.
        return sound.end_time > sound.start_time ? sound.end_time : sound.duration;
    }

    @Override
    protected boolean loopOf(FxSoundEntity sound) {
        return sound.isLoop;
    }

    @Override
    protected float volumeOf(FxSoundEntity sound) {
        return sound.volume;
    }
}
