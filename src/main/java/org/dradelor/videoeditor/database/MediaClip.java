package org.dradelor.videoeditor.database;

import java.io.Serializable;

import entity.FxFilterEntity;

/**
 * One clip of the editor's project (a video or a picture). Times are milliseconds: duration is
 * the length of the source (or the shown length of a picture), startTime and endTime are the trim
 * points inside a video, 0 and 0 meaning untrimmed. Serializable, as the project travels in
 * intents and drafts.
 */
public class MediaClip implements Serializable {
    private static final long serialVersionUID = 1L;
    /** Shown length of a picture clip when it is added, in milliseconds. */
    public static final int IMAGE_DEFAULT_DURATION = 2000;

    /** VideoEditData.VIDEO_TYPE or VideoEditData.IMAGE_TYPE. */
    public int mediaType = VideoEditData.VIDEO_TYPE;
    /** "image" or "video", the load type the clip was added with. */
    public String clipType;
    public String path;
    /** Picture shown for the clip; for a picture clip the picture itself. */
    public String cacheImagePath;
    public long mediaStoreId = -1;
    public long fileSize;
    /** Position of the clip in the project; -1 until the project numbers it. */
    public int index = -1;

    public int duration;
    public int durationTmp;
    public int startTime;
    public int endTime;

    /** Size of the video or picture as stored, before its rotation is applied. */
    public int video_w_real;
    public int video_h_real;
    /** Rotation stored with the video (0, 90, 180 or 270). */
    public int video_rotate;
    /** The rotation is applied by the decoder rather than on the frames. */
    public boolean isFFRotation;
    /** Rotation the user gave the clip in the editor. */
    public int lastRotation;
    public int rotation;
    public float[] lastMatrixValue;
    public int topleftXLoc;
    public int topleftYLoc;
    public int adjustWidth;
    public int adjustHeight;
    public int picWidth;
    public int picHeight;

    /** 1 marks the "add clip" tile of the clip list rather than a real clip. */
    public int addMadiaClip;
    /** A clip added around the real ones (a theme's head or tail). */
    public boolean isAppendClip;
    /** Speed code of a fast or slow clip (0 normal, 1 to 4 the export speeds). */
    public int ffVideoRate;
    public boolean isVideoReverse;
    public int filterMode;
    public FxFilterEntity fxFilterEntity;
    /** The transition into the clip; a new clip has none: list position 0, no transition id. */
    public FxTransEntityNew fxTransEntityNew = new FxTransEntityNew();
    {
        fxTransEntityNew.index = 0;
    }
    /** Recorded sound of a camera clip, placed on the music track with the clip. */
    public SoundEntity videoSound;

    public MediaClip() {
    }

    /**
     * @param path      file of the clip, null for the list's "add" tile
     * @param clipType  "image" or "video"
     */
    public MediaClip(String path, String clipType) {
        this.path = path;
        this.clipType = clipType;
        if ("image".equals(clipType)) {
            mediaType = VideoEditData.IMAGE_TYPE;
        }
    }

    /**
     * Trim start in milliseconds of the source.
     */
    public int getTrimStartTime() {
        return startTime;
    }

    /**
     * Trim end in milliseconds of the source; an untrimmed clip ends at its duration.
     */
    public int getTrimEndTime() {
        return endTime > 0 ? endTime : duration;
    }

    /**
     * Length the clip takes on the timeline, in milliseconds. A video plays its trimmed range when
     * the trim is positive and shorter than the clip; a picture its duration.
     */
    public int getClipDuration() {
        if (mediaType == VideoEditData.VIDEO_TYPE) {
            int trimmed = getTrimEndTime() - getTrimStartTime();
            if (trimmed > 0 && trimmed < duration) {
                return trimmed;
            }
        }
        return duration;
    }

    /** Width as shown, after the stored rotation. */
    public int getWidthReal() {
        return video_rotate % 180 == 0 ? video_w_real : video_h_real;
    }

    /** Height as shown, after the stored rotation. */
    public int getHeightReal() {
        return video_rotate % 180 == 0 ? video_h_real : video_w_real;
    }

    /**
     * Width of the picture kept for the clip. A picture clip cropped in the editor keeps the
     * cropped size in picWidth; otherwise it is the shown size.
     */
    public int getCachePictrueRealWidth() {
        return picWidth > 0 ? picWidth : getWidthReal();
    }

    public int getCachePictrueRealHeight() {
        return picHeight > 0 ? picHeight : getHeightReal();
    }

    public int getVideoRotation() {
        return video_rotate;
    }

    public void setFilterMode(int filterMode) {
        this.filterMode = filterMode;
    }

    public void setFxFilter(FxFilterEntity fxFilterEntity) {
        this.fxFilterEntity = fxFilterEntity;
    }

    @Override
    public String toString() {
        return "MediaClip[path:" + path + " type:" + mediaType + " duration:" + duration
                + " trim:" + startTime + "-" + endTime + " size:" + video_w_real + "x" + video_h_real
                + " rotate:" + video_rotate + " index:" + index + "]";
    }
}
