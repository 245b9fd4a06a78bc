package fxdata;

import java.io.Serializable;

/**
 * A recorded voice of the render project. Times are seconds (see MusicClip); voiceVolume and
 * videoVolume are percent.
 */
public class VoiceClip implements Serializable {
    private static final long serialVersionUID = 1L;
    public String srcPath;
    public float gVideoStartTime;
    public float gVideoEndTime;
    public float trimStartTime;
    public float trimEndTime;
    public float voiceDuration;
    public int voiceVolume = 100;
    public int videoVolume = 100;

    @Override
    public String toString() {
        return "VoiceClip[" + srcPath + " timeline:" + gVideoStartTime + "-" + gVideoEndTime + " trim:"
                + trimStartTime + "-" + trimEndTime + " volume:" + voiceVolume + "/" + videoVolume + "]";
    }
}
