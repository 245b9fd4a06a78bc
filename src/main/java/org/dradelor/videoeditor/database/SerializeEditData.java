package org.dradelor.videoeditor.database;

import java.io.Serializable;
import java.util.ArrayList;

import hl.productor.ffmpeg.ScopedStorageURI;

/**
 * One media job for the native ffmpeg side (trim, merge, split, compress, reverse, speed, tone,
 * GIF), handed over through Tools' native methods and read field by field through JNI, so the
 * fields stay plain: int, double, String, int[] and ArrayList&lt;String&gt;.
 * editType: 0 trim (also compress and slow motion), 1 merge, 2 split, 5 multi-trim, 6 reverse,
 * 7 audio tone. Times are milliseconds.
 */
public class SerializeEditData implements Serializable {
    private static final long serialVersionUID = 1L;

    public int editType;
    public ArrayList<String> inputFilePath;
    public int inputFileTotalNum;
    public String tempDir;
    public String blankAudioPath;

    public int trimTotalNum;
    public int trimMode;
    public int trimOnlyAudioOrNot;
    public int[] trimStartTime;
    public int[] trimDuration;
    public ArrayList<String> trimFilePath;
    public ArrayList<String> trimTmpFilePath;
    public ArrayList<String> trimTsFilePath;
    public ArrayList<String> trimTmpInputListFilePath;

    public int mergeTotalNum;
    public ArrayList<String> mergeTmpFilePath;
    public ArrayList<String> mergeOutputFilePath;

    public int splitTotalNum;
    public int[] splitStartTime;
    public int[] splitDuration;
    public ArrayList<String> splitOutputFilePath;

    public int compressWidth;
    public int compressHeight;

    /** Speed divider of a slow or fast motion job. */
    public int ffSpeed;
    /** 0 drops the video's own sound, 1 keeps it. */
    public int ffVideoVolume;
    public String ffTmpDir;
    /** Pitch factor of an audio tone job. */
    public double frenquencyChangeRatio;
    /** Frames per second of a GIF job. */
    public int toGifFrame;

    /**
     * Rewrites every file path into the form the native side opens (content URIs become paths it
     * can read or create). Output lists are created on the native side, input lists are read.
     */
    public void toUri() {
        inputFilePath = wrap(inputFilePath, false);
        trimFilePath = wrap(trimFilePath, true);
        trimTmpFilePath = wrap(trimTmpFilePath, true);
        trimTsFilePath = wrap(trimTsFilePath, true);
        trimTmpInputListFilePath = wrap(trimTmpInputListFilePath, true);
        mergeTmpFilePath = wrap(mergeTmpFilePath, true);
        mergeOutputFilePath = wrap(mergeOutputFilePath, true);
        splitOutputFilePath = wrap(splitOutputFilePath, true);
        if (blankAudioPath != null) {
            blankAudioPath = ScopedStorageURI.wrapperPathForJNI(blankAudioPath, false);
        }
    }

    private static ArrayList<String> wrap(ArrayList<String> paths, boolean create) {
        if (paths == null) {
            return null;
        }
        ArrayList<String> out = new ArrayList<String>(paths.size());
        for (String p : paths) {
            out.add(p == null ? null : ScopedStorageURI.wrapperPathForJNI(p, create));
        }
        return out;
    }
}
