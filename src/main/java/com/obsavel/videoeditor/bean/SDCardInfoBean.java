package com.obsavel.videoeditor.bean;

/**
 * Size of one mounted storage location as Tools reads it with StatFs: number 1 is the "sdCard"
 * location, 2 the "externalSdCard"; sizes are in bytes.
 */
public class SDCardInfoBean {

    public int sdCardNum;
    public String sdCardPath;
    public long totalSize;
    public long freeSize;
}
