package org.dradelor.videoeditor.database;

import java.io.Serializable;

import android.text.TextUtils;

/**
 * A piece of sound on the project's music or voice track. gVideoStartTime and gVideoEndTime place
 * it on the timeline, start_time and end_time are the played range of the sound file, duration is
 * the length of the file; all in milliseconds. musicset_video is the volume in percent.
 */
public class SoundEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    public int index;
    public String name;
    public String path;
    public String local_path;
    public int duration;
    public int start_time;
    public int end_time;
    public int gVideoStartTime;
    public int gVideoEndTime;
    /** Timeline range kept while the sound is dragged, in milliseconds. */
    public int startTime;
    public int endTime;
    public int volume = 50;
    public int musicset_video = 50;
    /** Volume remembered while the track is muted. */
    public int musicset_video_tmp = 50;
    public boolean isLoop;
    public boolean isVoice;
    public boolean isVoiceChanged;
    public boolean isCamera;
    public boolean isTheme;
    public boolean deletable = true;
    /** Beat times of a theme's music, as the theme's config gives them. */
    public String musicTimeStamp;

    public static SoundEntity createSoundEntity(String name, String path, boolean isVoice,
            boolean isVoiceChanged, String localPath, int startTime, int gVideoStartTime,
            int duration, int endTime, boolean isLoop, int volume) {
        SoundEntity entity = new SoundEntity();
        entity.name = name;
        entity.path = TextUtils.isEmpty(path) ? localPath : path;
        entity.local_path = TextUtils.isEmpty(localPath) ? path : localPath;
        entity.isVoice = isVoice;
        entity.isVoiceChanged = isVoiceChanged;
        entity.start_time = startTime;
        entity.end_time = endTime;
        entity.duration = duration;
        entity.gVideoStartTime = gVideoStartTime;
        entity.gVideoEndTime = gVideoStartTime + (endTime - startTime);
        entity.isLoop = isLoop;
        entity.volume = volume;
        entity.musicset_video = volume;
        entity.musicset_video_tmp = volume;
        return entity;
    }

    public String getLocal_path() {
        return TextUtils.isEmpty(local_path) ? path : local_path;
    }

    /**
     * Same sound placed at the same place: file, played range and timeline range agree.
     */
    public boolean equals(SoundEntity other) {
        if (other == null) {
            return false;
        }
        if (other == this) {
            return true;
        }
        return TextUtils.equals(getLocal_path(), other.getLocal_path())
                && start_time == other.start_time && end_time == other.end_time
                && gVideoStartTime == other.gVideoStartTime && gVideoEndTime == other.gVideoEndTime;
    }

    @Override
    public String toString() {
        return "SoundEntity[name:" + name + " path:" + path + " file:" + start_time + "-" + end_time
                + " timeline:" + gVideoStartTime + "-" + gVideoEndTime + " volume:" + musicset_video + "]";
    }
}
