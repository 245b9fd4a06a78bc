package com.obsavel.videoeditor.gsonentity;

import java.io.File;
import java.io.Serializable;

import app.download.DownloadListener2;
import app.download.SiteFileFetch;

/**
 * The download record of one material: where it comes from (zipUrl), where it goes
 * (sFilePath/sFileName, unzipped into sFilePath/sFileName + "material"), how far it got
 * (downloadLength of fileSize) and the material's own data kept with it in the material table.
 * state: 0 not downloaded, 1 downloading, 2 paused or failed, 3 finished, 4 update available.
 */
public class SiteInfoBean implements Serializable {

    /**
     * 0 writes to the SD card, 1 to the app's internal files.
     */
    public int place;
    public String sSiteURL = "";
    public String zipUrl = "";
    public String sFilePath = "";
    public String sFileName = "";
    public int nSplitter;
    public String materialName = "";
    public String materialIcon = "";
    public String materialID = "";
    public int musicID;
    public int materialType;
    public int materialOldVerCode;
    public int materialVerCode;
    public double materialPrice;
    public String materialPaper = "";
    public String materialTag = "";
    public String materialDetail = "";
    public String materialPubTime = "";
    public int materialIsNew;
    public String materialPic = "";
    public int materialSort;
    public String musicTimeStamp = "";
    /**
     * The material's item list as JSON text.
     */
    public String itemList = "";
    public int fileSize;
    public int downloadLength;
    public int state;
    public String musicTagName = "";
    public String musicCategoryName = "";
    public int isFirstUrl;
    /**
     * "supdate" when the task replaces an installed older version, otherwise empty.
     */
    public String downloadUpdate = "";
    /**
     * Sent to the server as the Downloadstate header.
     */
    public int downloadstateHeader;
    /**
     * 0 for a store material, other values for GIPHY items, which are keyed by materialGiphyId.
     */
    public int materialCategory;
    public String materialGiphyId = "";
    public String logId = "";
    /**
     * 1 once the server has answered with the data stream.
     */
    public int flagProcess;
    public transient DownloadListener2 listener;
    public transient DownloadListener2 notification;
    public transient SiteFileFetch siteFileFecth;

    public SiteInfoBean() {
    }

    public SiteInfoBean(int place, String sSiteURL, String zipUrl, String sFilePath, String sFileName,
                        int nSplitter, String materialName, String materialIcon, String materialID,
                        int musicID, int materialType, int materialOldVerCode, int materialVerCode,
                        double materialPrice, String materialPaper, String materialTag,
                        String materialDetail, String materialPubTime, int materialIsNew,
                        String materialPic, int materialSort, String musicTimeStamp, String itemList,
                        int fileSize, int state, String musicTagName, String musicCategoryName,
                        int isFirstUrl, DownloadListener2 listener, SiteFileFetch siteFileFecth,
                        DownloadListener2 notification) {
        this(place, sSiteURL, zipUrl, sFilePath, sFileName, nSplitter, materialName, materialIcon,
                materialID, musicID, materialType, materialOldVerCode, materialVerCode, materialPrice,
                materialPaper, materialTag, materialDetail, materialPubTime, materialIsNew, materialPic,
                materialSort, musicTimeStamp, itemList, fileSize, state, musicTagName,
                musicCategoryName, isFirstUrl, listener, siteFileFecth, notification, "");
    }

    public SiteInfoBean(int place, String sSiteURL, String zipUrl, String sFilePath, String sFileName,
                        int nSplitter, String materialName, String materialIcon, String materialID,
                        int musicID, int materialType, int materialOldVerCode, int materialVerCode,
                        double materialPrice, String materialPaper, String materialTag,
                        String materialDetail, String materialPubTime, int materialIsNew,
                        String materialPic, int materialSort, String musicTimeStamp, String itemList,
                        int fileSize, int state, String musicTagName, String musicCategoryName,
                        int isFirstUrl, DownloadListener2 listener, SiteFileFetch siteFileFecth,
                        DownloadListener2 notification, String downloadUpdate) {
        this.place = place;
        this.sSiteURL = sSiteURL;
        this.zipUrl = zipUrl;
        this.sFilePath = sFilePath;
        this.sFileName = sFileName;
        this.nSplitter = nSplitter;
        this.materialName = materialName;
        this.materialIcon = materialIcon;
        this.materialID = materialID;
        this.musicID = musicID;
        this.materialType = materialType;
        this.materialOldVerCode = materialOldVerCode;
        this.materialVerCode = materialVerCode;
        this.materialPrice = materialPrice;
        this.materialPaper = materialPaper;
        this.materialTag = materialTag;
        this.materialDetail = materialDetail;
        this.materialPubTime = materialPubTime;
        this.materialIsNew = materialIsNew;
        this.materialPic = materialPic;
        this.materialSort = materialSort;
        this.musicTimeStamp = musicTimeStamp;
        this.itemList = itemList;
        this.fileSize = fileSize;
        this.state = state;
        this.musicTagName = musicTagName;
        this.musicCategoryName = musicCategoryName;
        this.isFirstUrl = isFirstUrl;
        this.listener = listener;
        this.siteFileFecth = siteFileFecth;
        this.notification = notification;
        this.downloadUpdate = downloadUpdate;
    }

    public void setFlagProcess(int flagProcess) {
        this.flagProcess = flagProcess;
    }

    /**
     * Downloaded part in tenths of a percent, 0 to 1000.
     */
    public int getProgress() {
        if (fileSize <= 0) {
            return 0;
        }
        return (int) Math.min(1000L, downloadLength * 1000L / fileSize);
    }

    /**
     * Downloaded part in percent, 0 to 100, as a progress view shows it.
     */
    public int getProgressText() {
        return getProgress() / 10;
    }

    /**
     * The music file of a downloaded music material: the file named "music.*" in the material's
     * unzipped folder sFilePath/materialID + "material". Empty when it is not there (yet).
     */
    public String getMusicPath() {
        File dir = new File(sFilePath + File.separator + materialID + "material");
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().startsWith("music.")) {
                    return file.getAbsolutePath();
                }
            }
        }
        return "";
    }
}
