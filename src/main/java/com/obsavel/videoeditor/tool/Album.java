/*
 * Holds one media folder built by ImageAlbumHelper: its cover, its folder name and path, and the
 * files it contains.
 */
package com.obsavel.videoeditor.tool;

import java.util.List;

/**
 * 文件夹封装类
 */
public class Album {
    /**
     * 封面图的id
     */
    public int coverId;
    /**
     * 图片文件夹名称
     */
    public String albumName;
    /**
     * 文件夹目录
     */
    public String folderPath;
    /**
     * 图片的数量
     */
    public int imageCount = 0;
    /**
     * 封面路径
     */
    public String coverPath;

    public boolean selected;

    /**
     * Files are kept in cursor order; ImageAlbumHelper keeps imageCount equal to the size of this
     * list.
     */
    public List<ImageDetailInfo> images;
    public int width;
    public int height;

    public int sortOrder;
}
