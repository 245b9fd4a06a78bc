package com.obsavel.videoeditor.gsonentity;

import java.util.List;

/**
 * The server's list of all music tag groups.
 */
public class MaterialMusicTagResult {

    private List<MusicAllTag> musicTaglist;

    public List<MusicAllTag> getMusicTaglist() {
        return musicTaglist;
    }

    public void setMusicTaglist(List<MusicAllTag> musicTaglist) {
        this.musicTaglist = musicTaglist;
    }
}
