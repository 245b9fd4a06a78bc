/*
 * Serializable holder for an image's width, height, orientation, date, length and header flag,
 * plus two public section ints.
 */
package com.obsavel.videoeditor.windowmanager;

import java.io.Serializable;

/**
 * 图片基本信息描述实体类
 */
public class ImageInfo implements Serializable {
    /**
     * 图片宽
     */
    public int width;
    /**
     * 图片高
     */
    public int height;
    /**
     * 图片原始朝向
     */
    public int orientation;
    /**
     * 图片的日期
     */
    public String imageDate;
    /**
     * 是否是头部
     */
    public boolean isHeader = false;
    /**
     * 图片大小
     */
    public long length;

    public int sectionFirstPosition;

    public int sectionManager;

}
