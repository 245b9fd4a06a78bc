package draftname;

import java.io.Serializable;

/**
 * One exported video of My Studio (a row of myvideo_prj): the file, its size and length, when it
 * was made, and its display name (newName) with the copy number (ordinal) for "name(n)".
 * isSelect and adType are list state only and are not stored.
 */
public class DraftNameResult implements Serializable {
    private static final long serialVersionUID = 1L;

    public int id;
    public String filePath;
    public String fileSize;
    public String videoName;
    public long showTime;
    public String videoDuration;
    public int isShowName;
    public String newName;
    public int ordinal;

    public int isSelect;
    public int adType;
}
