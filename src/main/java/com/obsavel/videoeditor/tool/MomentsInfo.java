package com.obsavel.videoeditor.tool;

import java.util.ArrayList;
import java.util.List;

/**
 * One day of new pictures for the "moments" notification: the day ("yyyy-MM-dd"), how many
 * pictures it has and the pictures themselves.
 */
public class MomentsInfo {
    public String dateStr;
    public int pictureCount;
    public List<ImageDetailInfo> images = new ArrayList<ImageDetailInfo>();
}
