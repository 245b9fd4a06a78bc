/*
 * Gson fills the category list and the tag list from one answer. Each list stays null when its key
 * is absent, and setMusicTaglist lets a caller replace the tags.
 */
package com.obsavel.videoeditor.gsonentity;

import java.util.List;

/**
 * The server's music categories and tags.
 */
public class MaterialMusicCategoryResult {

    private List<MaterialCategory> musicTypelist;
    private List<MusicTag> musicTaglist;

    public List<MaterialCategory> getMusicTypelist() {
        return musicTypelist;
    }

    public List<MusicTag> getMusicTaglist() {
        return musicTaglist;
    }

    public void setMusicTaglist(List<MusicTag> musicTaglist) {
        this.musicTaglist = musicTaglist;
    }
}
