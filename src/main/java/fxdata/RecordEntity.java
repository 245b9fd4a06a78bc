package fxdata;

import java.io.Serializable;

/**
 * A sound effect of the render project. Times are seconds (see MusicClip); soundVolume and
 * videoVolume are percent.
 */
public class RecordEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    public String srcPath;
    public float gVideoStartTime;
    public float gVideoEndTime;
    public float trimStartTime;
    public float trimEndTime;
    public float soundDuration;
    public int soundVolume = 100;
    public int videoVolume = 100;

    @Override
    public String toString() {
        return "RecordEntity[" + srcPath + " timeline:" + gVideoStartTime + "-" + gVideoEndTime + " trim:"
                + trimStartTime + "-" + trimEndTime + " volume:" + soundVolume + "/" + videoVolume + "]";
    }
}
