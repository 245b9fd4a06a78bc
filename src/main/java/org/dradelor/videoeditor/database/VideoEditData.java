package org.dradelor.videoeditor.database;

/**
 * Clip media types and limits of the editor's project.
 */
public class VideoEditData {
    /** MediaClip.mediaType of a video; the code also tests for it as 0. */
    public static final int VIDEO_TYPE = 0;
    /** MediaClip.mediaType of a picture. */
    public static final int IMAGE_TYPE = 1;
    /** How many videos one merge accepts. */
    public static final int MAX_MERGE_VIDEO_NUM = 20;
}
