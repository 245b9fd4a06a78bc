/*
 * Gson fills a group's name, icon URL and MusicTag list. Only the name and icon have setters, so
 * the tag list comes from the JSON alone.
 */
package com.obsavel.videoeditor.gsonentity;

import java.util.List;

/**
 * One group of music tags.
 */
public class MusicAllTag {

    private String name;
    private String icon_url;
    private List<MusicTag> taglist;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public List<MusicTag> getTaglist() {
        return taglist;
    }
}
