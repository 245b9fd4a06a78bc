package fxdata;

import java.io.Serializable;

/**
 * A piece of music of the render project. Times are seconds: gVideo* place it on the timeline,
 * trim* are the played range of the file (0 and 0 for all of it), musicDuration the file's length.
 * Volumes are percent: musicVolume of the music, videoVolume of the videos' own sound meanwhile.
 */
public class MusicClip implements Serializable {
    private static final long serialVersionUID = 1L;
    public String srcPath;
    public String dstPath;
    public float gVideoStartTime;
    public float gVideoEndTime;
    public float trimStartTime;
    public float trimEndTime;
    public float musicDuration;
    public int musicVolume = 50;
    public int videoVolume = 100;
    public boolean loop;

    @Override
    public String toString() {
        return "MusicClip[" + srcPath + " timeline:" + gVideoStartTime + "-" + gVideoEndTime + " trim:"
                + trimStartTime + "-" + trimEndTime + " volume:" + musicVolume + "/" + videoVolume + "]";
    }
}
