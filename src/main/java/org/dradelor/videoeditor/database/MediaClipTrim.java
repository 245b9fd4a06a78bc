package org.dradelor.videoeditor.database;

import android.graphics.Bitmap;

/**
 * One range cut from a video in the multi-trim screens: start and end in milliseconds of the
 * source, its length, and the thumbnail shown for it.
 */
public class MediaClipTrim {
    public int startTime;
    public int endTime;
    public int duration;
    public Bitmap bitmap;
}
