package com.obsavel.videoeditor.gsonentity;

import java.io.Serializable;

/**
 * What the music preview service plays and how far it got, handed between the store lists and
 * PlayService: the material, where its audio is (a local file, or a URL when online is true), the
 * play position and the buffered part in percent, and the duration in milliseconds.
 */
public class MusicInfoBean implements Serializable {

    private int materialID;
    private boolean online;
    private String musicPath;
    private int music_progress;
    private int music_duration;
    private int music_buffering_progress;

    public MusicInfoBean(int materialID, boolean online, String musicPath, int music_progress,
                         int music_duration, int music_buffering_progress) {
        this.materialID = materialID;
        this.online = online;
        this.musicPath = musicPath;
        this.music_progress = music_progress;
        this.music_duration = music_duration;
        this.music_buffering_progress = music_buffering_progress;
    }

    public int getMaterialID() {
        return materialID;
    }

    public boolean isOnline() {
        return online;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public int getMusic_progress() {
        return music_progress;
    }

    public void setMusic_progress(int music_progress) {
        this.music_progress = music_progress;
    }

    public int getMusic_duration() {
        return music_duration;
    }

    public void setMusic_duration(int music_duration) {
        this.music_duration = music_duration;
    }

    public int getMusic_buffering_progress() {
        return music_buffering_progress;
    }

    public void setMusic_buffering_progress(int music_buffering_progress) {
        this.music_buffering_progress = music_buffering_progress;
    }
}
