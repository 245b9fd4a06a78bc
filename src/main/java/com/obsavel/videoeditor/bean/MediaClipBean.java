package com.obsavel.videoeditor.bean;

/**
 * The real size of one clip of a project (MediaDatabase.getClipType): orientationType 0 is
 * landscape, 1 portrait, 2 square.
 */
public class MediaClipBean {

    public int width;
    public int height;
    public int orientationType;
}
