package entity;

import java.io.Serializable;

/**
 * A sound that comes with a 3D effect: the file, its trim (start_time / end_time) and where it
 * plays on the timeline. Times in milliseconds; volume 0..1.
 */
public class FxSoundEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public String path;
    public int duration;
    public int start_time;
    public int end_time;
    public int fxStartTime;
    public int fxDuration;
    public int gVideoStartTime;
    public int gVideoEndTime;
    public boolean isLoop;
    public float volume;
    public boolean volume_fixed;

    @Override
    public String toString() {
        return "FxSoundEntity[" + path + " " + gVideoStartTime + "-" + gVideoEndTime + "]";
    }
}
