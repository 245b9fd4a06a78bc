package com.obsavel.videoeditor.windowmanager;

import java.io.Serializable;

/**
 * One row of the "videodetails" table: a recording or a tool export shown in My Recordings.
 * type is 0 for a video and 1 for an MP3; source is set only on list rows that carry an ad
 * instead of a file.
 */
public class VideoItem implements Serializable {
    private int id;
    private String name;
    private String path;
    /** Display text, e.g. "01:05". */
    private String duration;
    /** Display text, e.g. "2024-01-31". */
    private String date;
    /** Bytes. */
    private long size;
    private int type;
    private int status;
    private int source;
    private String uri;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
