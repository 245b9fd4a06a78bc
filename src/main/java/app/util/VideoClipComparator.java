/*
 * Orders MusicClip items by gVideoStartTime and breaks ties by gVideoEndTime. A sortOrder of -1
 * reverses the order, and any other value sorts ascending.
 */
package app.util;

import java.util.Comparator;

import fxdata.MusicClip;

public class VideoClipComparator implements Comparator<MusicClip> {
    private int sortOrder;

    public VideoClipComparator(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * Descending order swaps the arguments instead of negating the result.
     */
    private int compareDescending(MusicClip ptc1, MusicClip ptc2) {
        return compareAscending(ptc2, ptc1);
    }

    @Override
    public int compare(MusicClip ptc1, MusicClip ptc2) {
        if (this.sortOrder == -1) {
            return compareDescending(ptc1, ptc2);
        }
        return compareAscending(ptc1, ptc2);
    }

    public int compareAscending(MusicClip ptc1, MusicClip ptc2) {
        // Uses Float.compareTo: starts 1.0 and 2.0 give a negative result; equal starts with ends
        // 3.0 and 2.0 give a positive one.
        if (ptc1.gVideoStartTime != ptc2.gVideoStartTime) {
            Float gVideoStartTime1 = Float.valueOf(ptc1.gVideoStartTime);
            Float gVideoStartTime2 = Float.valueOf(ptc2.gVideoStartTime);
            return gVideoStartTime1.compareTo(gVideoStartTime2);
        } else {
            Float gVideoEndTime1 = Float.valueOf(ptc1.gVideoEndTime);
            Float gvideoEndTime2 = Float.valueOf(ptc2.gVideoEndTime);
            return gVideoEndTime1.compareTo(gvideoEndTime2);
        }
    }
}
