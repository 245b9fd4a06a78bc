/*
 * Holds volume segments for music, voice and sound-effect tracks in one shared instance, and turns
 * them into live playback volumes and export settings. Segments come in through addEntity with a
 * type code (1 every list, 2 music, 3 voice, 4 sound). The timeline passed to setTimeline supplies
 * output length and render time to checkVolumeDifference, hasFadeOutAtEnd and the fade loop, so it
 * must be set before they run. getVideoVolume gives the original audio's level at a moment, and
 * startGradualVolume ramps a MediaPlayer's volume on a background task as render time moves.
 * fillMuxInfo picks the multi-volume and gradual flags for export, copies the segments into
 * AudioVideoMuxInfo lists, and, when the fade preference is on, adds fade windows through
 * fillFadeInfo.
 */
package app.audiomix;

import android.media.MediaPlayer;

import app.entity.FxVolumeEntity;
import app.prefs2.UserInfoPrefs;
import app.util.TimeRangeComparator;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.entity.MediaClipEntity;
import com.obsavel.videoeditor.tool.ExecutorFactory;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import editor.render.MyView;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.MediaType2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutorService;

import org.melvetor.danmaku.player.AudioVideoMuxInfo;
import org.dradelor.videoeditor.database.SoundEntity;

public class FxVolumeManager {

    /**
     * Created on the first getInstance call and returned by every later call, so every caller
     * shares the segment lists, fade flags and timeline.
     */
    private static FxVolumeManager instance;
    // 音量类型：1 全部，2 音乐，3 配音，4 音效
    private ArrayList<FxVolumeEntity> musicEntities = null;
    /**
     * Music and voice lists are re-sorted on each add, while the sound list keeps insertion order;
     * the first matching segment in this order is the one that getVideoVolume and
     * startGradualVolume use.
     */
    private ArrayList<FxVolumeEntity> voiceEntities = null;
    private ArrayList<FxVolumeEntity> unusedEntities = null;
    private ArrayList<FxVolumeEntity> soundEntities = null;

    /**
     * Set to false when a new fade starts for the track and back to true when the fade task begins
     * running; each fade loop reads it on every pass to decide whether to keep going.
     */
    private boolean musicFadeRunning = true;
    private boolean voiceFadeRunning = true;
    /**
     * Raised by one for each startGradualVolume call on the track. A loop keeps the value it
     * started with and stops once the field has moved on, so only the newest fade for a track
     * keeps changing the player. Volatile so the background thread sees each increment.
     */
    private volatile int musicFadeToken = 0;
    private volatile int voiceFadeToken = 0;
    /**
     * Read again on each pass of the fade loop, so setting it to null ends any running fade on its
     * next pass.
     */
    private MyView timeline = null;

    public static FxVolumeManager getInstance() {
        if (instance == null) {
            instance = new FxVolumeManager();
        }
        return instance;
    }

    /**
     * 添加列表项
     */
    public void addEntity(FxVolumeEntity fxVolume, int type) {
        // A null segment is dropped, so the lists never hold null and later loops can read fields
        // without checks.
        if (fxVolume == null) {
            return;
        }
        // Type 1 puts the same object into the music, voice and sound lists, so one segment then
        // counts once in each list. Any type outside 1 to 4 adds nothing.
        if (2 == type || 1 == type) {
            if (musicEntities == null) {
                musicEntities = new ArrayList<FxVolumeEntity>();
            }
            musicEntities.add(fxVolume);
            // Sorting after every add keeps music and voice in the order hasFadeOutAtEnd depends
            // on when it reads the last music entry.
            sortByStartTime(musicEntities);
        }
        if (3 == type || 1 == type) {
            if (voiceEntities == null) {
                voiceEntities = new ArrayList<FxVolumeEntity>();
            }
            voiceEntities.add(fxVolume);
            sortByStartTime(voiceEntities);
        }

        if (4 == type || 1 == type) {
            if (soundEntities == null) {
                soundEntities = new ArrayList<FxVolumeEntity>();
            }
            // The sound list is not sorted, so its order is the order in which segments were
            // added.
            soundEntities.add(fxVolume);
        }
    }

    /**
     * 清空列表
     */
    public void clearAll() {
        // Type 1 also empties the fourth list, which clearMusic leaves alone.
        clearByType(1);
    }

    /**
     * Clears the music and voice lists.
     */
    public void clearMusic() {
        clearByType(2);
        clearByType(3);
    }

    /**
     * 清空列表
     */
    public void clearByType(int volumeType) {
        // Lists are emptied in place rather than set to null, so the same lists are reused by
        // later adds.
        if (2 == volumeType || 1 == volumeType) {
            if (musicEntities != null) {
                musicEntities.clear();
            }
        }
        if (3 == volumeType || 1 == volumeType) {
            if (voiceEntities != null) {
                voiceEntities.clear();
            }
        }
        // Type 1 clears the music, voice, sound and unused lists.
        if (1 == volumeType) {
            if (unusedEntities != null) {
                unusedEntities.clear();
            }
        }
        if (4 == volumeType || 1 == volumeType) {
            if (soundEntities != null) {
                soundEntities.clear();
            }
        }
    }

    /**
     * 判断当前混音是否需要走差异分支
     */
    public boolean checkVolumeDifference() {
        // Output length in milliseconds; 12.5 s of output becomes 12500. This value is used only
        // in the single-volume branch further down.
        int duration = (int) (timeline.getTotalOutputTime() * 1000.0f);
        ArrayList<String> volumes = new ArrayList<>();
        int musicCount = 0, voiceCount = 0, soundCount = 0;
        int musicDuration = 0, voiceDuration = 0, soundDuration = 0;

        ArrayList<MediaClipEntity> videoClips = timeline.getMediaDatabase().getClipList();
        if (videoClips != null) {
            // Starts as true, so a project with an empty clip list is treated like an all-image
            // one and returns true.
            boolean onlyImage = true;
            for (MediaClipEntity clip : videoClips) {
                if (clip.type != MediaType2.Image) {
                    onlyImage = false;
                    break;
                }
            }
            if (onlyImage) {
                return true;
            }

            // A flag on the media database that sends the export straight into the per-segment
            // volume path.
            if (timeline.getMediaDatabase().isVideosMuteExceptSoundArea) {
                return true;
            }
        }

        if (musicEntities != null && musicEntities.size() > 0) {
            for (FxVolumeEntity fxVolumeEntity : musicEntities) {
                musicCount++;
                // Volumes are collected as strings and deduplicated across all three lists, so a
                // music segment and a sound segment at 70 give a single entry "70".
                if (!volumes.contains(fxVolumeEntity.volume + ""))
                    volumes.add(fxVolumeEntity.volume + "");
                // Durations are plain sums of segment lengths, so overlapping segments count their
                // shared time twice.
                musicDuration += fxVolumeEntity.endTime - fxVolumeEntity.startTime;
            }
        }

        if (voiceEntities != null && voiceEntities.size() > 0) {
            for (FxVolumeEntity FxVolumeEntity : voiceEntities) {
                voiceCount++;
                if (!volumes.contains(FxVolumeEntity.volume + ""))
                    volumes.add(FxVolumeEntity.volume + "");
                voiceDuration += FxVolumeEntity.endTime - FxVolumeEntity.startTime;
            }
        }

        if (soundEntities != null && soundEntities.size() > 0) {
            for (FxVolumeEntity fxVolumeEntity : soundEntities) {
                soundCount++;
                if (!volumes.contains(fxVolumeEntity.volume + ""))
                    volumes.add(fxVolumeEntity.volume + "");
                soundDuration += fxVolumeEntity.endTime - fxVolumeEntity.startTime;
            }
        }

        // With no segment in any list, the export has nothing to adjust and reports the plain
        // path.
        if (musicCount + voiceCount + soundCount == 0) {
            WindowHelper.onEvent(VideoEditorApplication.getInstance(), "DIFF_VOLUME_NO_MUSIC_OR_SOUND_CLIP");
            return false;
        }

        // One distinct volume of exactly 50 in every segment also gives false, whatever the number
        // of segments or tracks.
        if (volumes.size() == 1 && volumes.contains("50")) {
            WindowHelper.onEvent(VideoEditorApplication.getInstance(), "DIFF_VOLUME_MUSIC_OR_SOUND_50");
            return false;
        }

        // One distinct volume, other than 50, used by exactly one of the three tracks.
        if (volumes.size() == 1
                && ((musicCount == 0 && voiceCount != 0 && soundCount == 0)
                || (musicCount != 0 && voiceCount == 0 && soundCount == 0)
                || (musicCount == 0 && voiceCount == 0 && soundCount != 0))) {
            // True when the segments leave more than a 10 ms gap in coverage. Example: output
            // 20000 ms and one music segment 0 to 15000 gives 15010 < 20000, so true; a segment 0
            // to 19995 gives 20005, so false.
            boolean isMusicInsufficient = musicDuration + voiceDuration + soundDuration + 10 < duration;

            WindowHelper.onEvent(VideoEditorApplication.getInstance(), "DIFF_VOLUME_MUSIC_OR_SOUND_NOT_50");
            return isMusicInsufficient;
        }

        // Several distinct volumes, or one volume shared by two or more tracks, always take the
        // per-segment path.
        WindowHelper.onEvent(VideoEditorApplication.getInstance(), "DIFF_VOLUME_CONTAINS_MUSIC_OR_SOUND");
        return true;
    }

    public int getSoundCount() {
        return soundEntities != null ? soundEntities.size() : 0;
    }

    public int getMusicCount() {
        return musicEntities != null ? musicEntities.size() : 0;
    }

    public int getVoiceCount() {
        return voiceEntities != null ? voiceEntities.size() : 0;
    }

    /**
     * Adds music, voice and sound sizes; a type-1 segment lies in all three lists and so is
     * counted three times.
     */
    public int getTotalCount() {
        int count = 0;
        if (musicEntities != null) {
            count += musicEntities.size();
        }
        if (voiceEntities != null) {
            count += voiceEntities.size();
        }

        if (soundEntities != null) {
            count += soundEntities.size();
        }

        return count;
    }

    /**
     * 得到某一时间的音量大小 0 到 100
     */
    public int getVideoVolume(int time, int type, int curVolume) {
        // Returns the level for the video's own audio, which is 100 minus the level of the
        // covering segment. The type code has the same meaning as in addEntity.
        MyView.log("FxVolumeManager", "getVideoVolume time:" + time + " volumeType:" + type);
        int musicVolume = -1;
        if (2 == type || 1 == type) {
            if (musicEntities != null && musicEntities.size() > 0) {
                for (FxVolumeEntity fxVolume : musicEntities) {
                    // Both ends are inclusive, so at time 5000 a segment 1000 to 5000 and a
                    // segment 5000 to 8000 both match, and the one earlier in the list wins.
                    if (fxVolume.startTime <= time && fxVolume.endTime >= time) {
                        // A music segment at 30 leaves the original audio at 70.
                        musicVolume = 100 - fxVolume.volume;
                        MyView.log("FxVolumeManager", "muteErrDebug getVideoVolume music fxVolume:" + fxVolume.toString());
                        break;
                    }
                }
            }
        }
        int voiceVolume = -1;
        if (3 == type || 1 == type) {
            if (voiceEntities != null && voiceEntities.size() > 0) {
                for (FxVolumeEntity fxVolume : voiceEntities) {
                    if (fxVolume.startTime <= time && fxVolume.endTime >= time) {
                        MyView.log("FxVolumeManager", "muteErrDebug getVideoVolume voice fxVolume:" + fxVolume.toString());
                        voiceVolume = 100 - fxVolume.volume;
                        break;
                    }
                }
            }
        }
        int soundVolume = -1;
        if (4 == type || 1 == type) {
            if (soundEntities != null && soundEntities.size() > 0) {
                for (FxVolumeEntity fxVolume : soundEntities) {
                    if (fxVolume.startTime <= time && fxVolume.endTime >= time) {
                        MyView.log("FxVolumeManager", "muteErrDebug getVideoVolume voice fxVolume:" + fxVolume.toString());
                        soundVolume = 100 - fxVolume.volume;
                        break;
                    }
                }
            }
        }

        // Music and voice both covering the time give the lower of the two levels. Example: music
        // at 30 gives 70 and voice at 60 gives 40, so 40 is returned. Sound counts only when
        // neither of the other two covers the time.
        if (musicVolume != -1 && voiceVolume != -1) {
            return Math.min(musicVolume, voiceVolume);
        } else if (musicVolume != -1) {
            return musicVolume;
        } else if (voiceVolume != -1) {
            return voiceVolume;
        } else if (soundVolume != -1) {
            return soundVolume;
        }
        // With no covering segment, the caller's own volume is passed back unchanged.
        return curVolume;
    }

    /**
     * 设置音效的渐变效果项
     *
     * @param mediaPlayer 播放音乐的播放器
     * @param soundEntity 选择的音乐数据项
     * @param volumeType  音乐或者配音
     * @param transType   逐渐变大或逐渐变小
     */
    public boolean startGradualVolume(final MediaPlayer mediaPlayer, final SoundEntity soundEntity, final int volumeType, final int transType) {

        if (mediaPlayer == null || soundEntity == null) {
            MyView.log(null, "AudioTest FxVolumeManager gradualVolume player:" + mediaPlayer + " soundEntity:" + soundEntity);
            return false;
        }

        // When the user has turned music fades off in preferences, the player volume is left alone
        // and nothing is scheduled.
        boolean fadeStatus = UserInfoPrefs.getEdtiorMusicFadeFlag(VideoEditorApplication.getInstance());
        if (fadeStatus == false) {
            MyView.log(null, "AudioTest FxVolumeManager gradualVolume return fadeStatus:" + fadeStatus);
            return false;
        }
        ArrayList<FxVolumeEntity> fxVolumeEntities = null;
        // Here 1 means music and 2 means voice, unlike addEntity, which uses 2 and 3. Bumping the
        // token before any early return already stops an older loop for this track, even when no
        // new fade is started.
        if (volumeType == 1) {
            fxVolumeEntities = musicEntities;
            musicFadeRunning = false;
            musicFadeToken++;
        } else if (volumeType == 2) {
            fxVolumeEntities = voiceEntities;
            voiceFadeRunning = false;
            voiceFadeToken++;
        }
        if (fxVolumeEntities == null) {
            MyView.log(null, "AudioTest FxVolumeManager gradualVolume return fxVolumeEntities:" + fxVolumeEntities);
            return false;
        }

        int size = fxVolumeEntities.size();
        FxVolumeEntity fxVolume = null;
        for (int i = 0; i < size; i++) {
            FxVolumeEntity candidate = fxVolumeEntities.get(i);
            // A segment matches only when start, end, path ignoring case, and volume all agree,
            // where the volume must equal 100 minus the sound's video level.
            if (soundEntity.gVideoStartTime == candidate.startTime
                    && candidate.endTime == soundEntity.gVideoEndTime
                    && candidate.path.equalsIgnoreCase(soundEntity.path)
                    && candidate.volume == (100 - soundEntity.musicset_video)) {
                fxVolume = candidate;
                break;
            }
        }
        final FxVolumeEntity fxVolumeEntity = fxVolume;

        if (fxVolumeEntity == null || fxVolumeEntity.isGradual() == false) {
            MyView.log(null, "AudioTest FxVolumeManager gradualVolume return fxVolumeEntity:" + fxVolumeEntity);
            return false;
        }

        // A fade-in (type 1) starts silent; a fade-out (type 2) starts at the segment's full
        // level, which is volume divided by 100, so 80 becomes 0.8.
        if (transType == 1) {
            MyView.log(null, "AudioTest FxVolumeManager gradualVolume volume1:" + 0);
            mediaPlayer.setVolume(0f, 0f);
        } else if (transType == 2) {
            MyView.log(null, "AudioTest FxVolumeManager gradualVolume volume2:" + (100 - soundEntity.musicset_video) / 100f);
            mediaPlayer.setVolume((100 - soundEntity.musicset_video) / 100f, (100 - soundEntity.musicset_video) / 100f);
        }

        // The token is read here, after the increment above, so this task holds the newest value
        // for its track.
        final int fadeToken = volumeType == 1 ? musicFadeToken : voiceFadeToken;
        // shutdown after execute lets this single task finish and takes no new work; each call
        // builds its own executor.
        final ExecutorService executorService = ExecutorFactory.createExecutor(4);
        MyView.log("FxVolumeManager", "executorService---1:" + executorService);
        Runnable runnable;
        runnable = new Runnable() {
            @Override
            public void run() {
                // isUp means the fade-in phase. A type-1 run moves into the fade-out phase once
                // the fade-in time has passed; a type-2 run starts in the fade-out phase.
                boolean isUp = true;
                boolean fadeCanRunning = true;
                if (transType == 1) {
                    isUp = true;
                } else if (transType == 2) {
                    isUp = false;
                }

                // Puts the flag back to true that the start of this method set to false; a loop
                // that is stopping is still held back by its old token.
                if (volumeType == 1) {
                    musicFadeRunning = true;
                } else if (volumeType == 2) {
                    voiceFadeRunning = true;
                }

                while (fadeCanRunning) {
                    // The field is read into a local once per pass, so a null timeline ends the
                    // task and a timeline swapped in during a pass is not seen until the next
                    // pass.
                    final MyView currentTimeline = timeline;
                    if (currentTimeline == null) {
                        return;
                    }
                    int rendTime = (int) (currentTimeline.getRenderTime() * 1000.0f);
                    if (volumeType == 1) {
                        // The task keeps going only while the flag is true and no later call has
                        // raised the token for this track.
                        fadeCanRunning = musicFadeRunning && fadeToken == musicFadeToken;
                    } else if (volumeType == 2) {
                        fadeCanRunning = voiceFadeRunning && fadeToken == voiceFadeToken;
                    }
                    MyView.log("FxVolumeManager", "executorService---2:" + executorService + " volumeThreadCanRunning:" + fadeCanRunning);
                    MyView.log(null, "AudioTest FxVolumeManager gradualVolume rendTime:" + rendTime + " gStart:" + soundEntity.gVideoStartTime + " gEnd:" + soundEntity.gVideoEndTime);
                    // Outside the segment's time range the fade-out phase ends the task, while the
                    // fade-in phase goes on with the next steps.
                    if (timeline != null && (soundEntity.gVideoStartTime > rendTime || rendTime > soundEntity.gVideoEndTime)) {
                        MyView.log(null, "AudioTest FxVolumeManager gradualVolume return rendTime:" + rendTime);
                        if (!isUp) {
                            return;
                        }
                    }
                    int curTime = 0;
                    try {
                        MyView.log(null, "AudioTest FxVolumeManager gradualVolume curTime:" + curTime);
                        float rate = 1.0f;
                        if (isUp == true) {
                            curTime = rendTime - soundEntity.gVideoStartTime;
                            // Fade-in ramp: with startGradualChangeTime 2000 and render 500 ms
                            // past the segment start, rate is 0.25. Past 2000 ms the loop switches
                            // to the fade-out phase and that pass keeps rate 1.0.
                            if (curTime > fxVolumeEntity.startGradualChangeTime) {
                                isUp = false;
                            } else {
                                rate = curTime * 1.0f / fxVolumeEntity.startGradualChangeTime;
                            }
                        } else {
                            curTime = soundEntity.gVideoEndTime - rendTime;
                            // In the fade-out phase, nothing changes while remaining time is at
                            // least endGradualChangeTime; the loop polls every 100 ms until the
                            // fade window begins.
                            if (curTime >= fxVolumeEntity.endGradualChangeTime) {
                                Thread.sleep(100);
                                continue;
                            }
                            // Example: end 10000, fade-out 2000, render 9000 gives 1000 ms left
                            // and rate 0.5.
                            rate = curTime * 1.0f / fxVolumeEntity.endGradualChangeTime;
                        }
                        // Scales the segment's level by the ramp: volume 80 at rate 0.5 gives 0.4
                        // on both channels.
                        float v = fxVolumeEntity.volume * rate / 100;
                        MyView.log(null, "AudioTest FxVolumeManager gradualVolume volume3:" + v + " rate:" + rate + " isUp:" + isUp);
                        mediaPlayer.setVolume(v, v);
                        Thread.sleep(100);
                    } catch (IllegalStateException ex) {
                        MyView.log(null, "AudioTest FxVolumeManager gradualVolume IllegalStateException ");
                        ex.printStackTrace();
                        break;
                    } catch (Exception ex) {
                        MyView.log(null, "AudioTest FxVolumeManager gradualVolume Exception ");
                        ex.printStackTrace();
                        break;
                    }
                }
            }
        };
        try {
            executorService.execute(runnable);
            executorService.shutdown();
        }catch (Exception e){
            Logger.error("FxVolumeManager",e.toString());
        }

        // True means a fade task was handed to the executor; the ramp itself goes on in the
        // background.
        return true;
    }

    public static void releasePlayer(MediaPlayer mediaPlayer) {
    }

    public void notifyVolumeChanged(int volumeType, boolean isImage) {
    }

    /**
     * 是否包含渐变属性，严谨的判断。
     */
    boolean hasGradualVolume() {
        //全局渐变开关关闭，认为不需要进差异化流程
        if (!FxConfig.snapEnabled) {
            return false;
        }

        boolean hasGradual = false;
        // Only music and voice are checked, and the first gradual segment found returns true.
        // Sound segments are never looked at here.
        if (musicEntities != null) {
            int size = musicEntities.size();
            for (int i = 0; i < size; i++) {
                FxVolumeEntity fxVolumeEntity = musicEntities.get(i);

                if (fxVolumeEntity.isGradual()) {
                    return true;
                }
            }
        }

        if (voiceEntities != null) {
            int size = voiceEntities.size();
            for (int i = 0; i < size; i++) {
                FxVolumeEntity fxVolumeEntity = voiceEntities.get(i);

                if (fxVolumeEntity.isGradual()) {
                    return true;
                }
            }
        }
        return hasGradual;
    }

    /**
     * 判断最后一段音乐是否在视频结尾附近淡出
     */
    public boolean hasFadeOutAtEnd() {
        //全局渐变开关关闭，认为不需要进差异分支化流程
        if (!FxConfig.snapEnabled)
            return false;
        // With the global fade switch on, only the last music segment in sorted order is checked,
        // and only when the music list has entries.
        if (musicEntities == null || musicEntities.size() <= 0) {
            return false;
        }
        FxVolumeEntity fxVolumeEntity = musicEntities.get(musicEntities.size() - 1);
        int totalTime = (int) (timeline.getTotalOutputTime() * 1000f);

        if (fxVolumeEntity.isFadeOut()) {
            // The fade-out counts as at the end when the segment ends no more than 500 ms before
            // the output does. With a total of 30000, an end of 29600 gives 100 and true, while an
            // end of 29400 gives -100 and false.
            if (fxVolumeEntity.endTime - totalTime + 500 >= 0) {
                return true;
            }
        }
        return false;
    }

    public void fillMuxInfo(AudioVideoMuxInfo data) {

        // Both checks read the timeline, so it must be set before export data is filled.
        boolean flowBranch = checkVolumeDifference();
        boolean hasFadeOutAtEnd = hasFadeOutAtEnd();

        // Either a fade-out near the end or any gradual music or voice segment turns gradual
        // volume on for the whole export.
        if (hasFadeOutAtEnd || hasGradualVolume()) {
            data.EnableGradualVolume = 1;
        } else {
            data.EnableGradualVolume = 0;
        }
        // A fixed 2000 is written whether or not gradual volume is enabled.
        data.GraduleVolumeDuration = 2000;

        // Per-segment lists are filled only on the path checkVolumeDifference picked; otherwise
        // the export gets only the flag.
        if (flowBranch) {
            data.HaveMultiVolumeAdjust = 1;
            // These counts are the full list sizes, while the loops below write at most 50 entries
            // per track.
            data.BMVolumeMultiAdjustNum = getMusicCount();
            data.BVVolumeMultiAdjustNum = getVoiceCount();
            data.FXSoundVolumeMultiAdjustNum = getSoundCount();
            MyView.log("JNIMsg", "data.FXSoundVolumeMultiAdjustNum = " + data.FXSoundVolumeMultiAdjustNum);
            //填充单行数据
            if (musicEntities != null) {
                int size = musicEntities.size();
                if (size > 50) {
                    Logger.warn("FxVolumeManager", "audio multiple clip nums must not exceed 50");
                }
                for (int i = 0; i < size; i++) {
                    // Each track is capped at 50 rows, and extra segments are logged and left out.
                    if (i >= 50) {
                        break;
                    }
                    FxVolumeEntity fxVolumeEntity = musicEntities.get(i);
                    // Each row writes the segment's level and its complement for the original
                    // audio, so a volume of 30 gives "30" and "70". Start and end times go in as
                    // millisecond strings. Rows are appended to whatever lists the data object
                    // already holds.
                    data.BGMusicMultiVolume.add("" + fxVolumeEntity.volume);
                    data.OrignAudioMultiVolumeToBM.add("" + (100 - fxVolumeEntity.volume));
                    data.BMTrimMultiStartTime.add("" + fxVolumeEntity.startTime);
                    data.BMTrimMultiEndTime.add("" + fxVolumeEntity.endTime);
                }
            }

            if (voiceEntities != null) {
                int size = voiceEntities.size();
                if (size > 50) {
                    Logger.warn("FxVolumeManager", "audio multiple clip nums must not exceed 50");
                }
                for (int i = 0; i < size; i++) {
                    if (i >= 50) {
                        break;
                    }
                    FxVolumeEntity fxVolumeEntity = voiceEntities.get(i);
                    data.BGVoiceMultiVolume.add("" + fxVolumeEntity.volume);
                    data.OrignAudioMultiVolumeToBV.add("" + (100 - fxVolumeEntity.volume));
                    data.BVTrimMultiStartTime.add("" + fxVolumeEntity.startTime);
                    data.BVTrimMultiEndTime.add("" + fxVolumeEntity.endTime);
                }
            }

            if (soundEntities != null) {
                int size = soundEntities.size();
                if (size > 50) {
                    Logger.warn("FxVolumeManager", "audio multiple clip nums must not exceed 50");
                }
                for (int i = 0; i < size; i++) {
                    if (i >= 50) {
                        break;
                    }
                    FxVolumeEntity fxVolumeEntity = soundEntities.get(i);
                    data.FXSoundMultiVolume.add("" + fxVolumeEntity.volume);
                    data.OrignAudioMultiVolumeToFX.add("" + (100 - fxVolumeEntity.volume));
                    data.FXSoundTrimMultiStartTime.add("" + fxVolumeEntity.startTime);
                    data.FXSoundTrimMultiEndTime.add("" + fxVolumeEntity.endTime);
                }
            }
        } else {
            data.HaveMultiVolumeAdjust = 0;
        }
        // Fade windows are filled only when the same preference that gates startGradualVolume is
        // on.
        if (UserInfoPrefs.getEdtiorMusicFadeFlag(VideoEditorApplication.getInstance()))
            fillFadeInfo(data);
    }

    public void fillFadeInfo(AudioVideoMuxInfo data) {
        // An empty or missing music list writes a zero count and leaves the four fade lists as
        // they were.
        if (musicEntities == null || musicEntities.size() == 0){
            data.AudioFadeNum = 0;
            return;
        }

        ArrayList<FxVolumeEntity> fxVolumeEntities = new ArrayList<>();
        for (FxVolumeEntity fxVolumeEntity : musicEntities) {
            // Segments with no path or with the blank AAC placeholder path get no fade row.
            if (fxVolumeEntity.path == null || fxVolumeEntity.path.equalsIgnoreCase(FileManager.getBlankAacPath())) {
            } else {
                fxVolumeEntities.add(fxVolumeEntity);
            }
        }
        // Sorts the filtered copy, so the manager's own music list is not touched by this step.
        sortByStartTime(fxVolumeEntities);
        FxVolumeEntity fxVolumeEntity;

        int size = fxVolumeEntities.size();
        boolean hasFade = false;
        int item = 0;
        data.AudioFadeNum = item;
        // The four lists are cleared or created before filling, so row i in each list belongs to
        // the same segment, and the log below can index them by i.
        if (data.AudioFadeInStartTime == null) {
            data.AudioFadeInStartTime = new ArrayList<>();
        } else {
            data.AudioFadeInStartTime.clear();
        }

        if (data.AudioFadeInEndTime == null) {
            data.AudioFadeInEndTime = new ArrayList<>();
        } else {
            data.AudioFadeInEndTime.clear();
        }

        if (data.AudioFadeOutStartTime == null) {
            data.AudioFadeOutStartTime = new ArrayList<>();
        } else {
            data.AudioFadeOutStartTime.clear();
        }

        if (data.AudioFadeOutEndTime == null) {
            data.AudioFadeOutEndTime = new ArrayList<>();
        } else {
            data.AudioFadeOutEndTime.clear();
        }
        for (int i = 0; i < size; i++) {
            // At most 20 fade rows are written; AudioFadeNum counts the rows actually added.
            if (i >= 20) {
               break;
            }
            fxVolumeEntity = fxVolumeEntities.get(i);
            data.AudioFadeNum++;
            if (fxVolumeEntity.path != null && fxVolumeEntity.isGradual()) {
                hasFade = true;
                // Times are written as seconds. Example: start 1500 with a 2000 ms fade-in gives a
                // fade-in window "1.5" to "3.5"; end 9000 with a 1000 ms fade-out gives "8.0" to
                // "9.0".
                data.AudioFadeInStartTime.add("" + fxVolumeEntity.startTime * 1.0f / 1000);
                data.AudioFadeInEndTime.add("" + (fxVolumeEntity.startTime + fxVolumeEntity.startGradualChangeTime) * 1.0f / 1000);
                data.AudioFadeOutEndTime.add("" + fxVolumeEntity.endTime * 1.0f / 1000);
                data.AudioFadeOutStartTime.add("" + (fxVolumeEntity.endTime - fxVolumeEntity.endGradualChangeTime) * 1.0f / 1000);
            } else {

                // A segment without a gradual setting gets zero-length windows at its start and
                // end, which keeps the four lists the same length.
                data.AudioFadeInStartTime.add("" + fxVolumeEntity.startTime * 1.0f / 1000);
                data.AudioFadeInEndTime.add("" + fxVolumeEntity.startTime * 1.0f / 1000);
                data.AudioFadeOutStartTime.add("" + fxVolumeEntity.endTime * 1.0f / 1000);
                data.AudioFadeOutEndTime.add("" + fxVolumeEntity.endTime * 1.0f / 1000);
            }
            MyView.log("FxVolumeManager", "JNIMsg i:" + i + " AudioFadeNum:" + data.AudioFadeNum
                    + " FadeIn:[" + data.AudioFadeInStartTime.get(i) + "," + data.AudioFadeInEndTime.get(i)
                    + "] FadeOut:[" + data.AudioFadeOutStartTime.get(i) + "," + data.AudioFadeOutEndTime.get(i)
                    + "]");
        }

        // Records whether at least one written row had a real fade.
        if (hasFade) {
            WindowHelper.onEvent(VideoEditorApplication.getInstance(), "OUTPUT_MUSIC_WITH_MUSIC_FADE");
        } else {
            WindowHelper.onEvent(VideoEditorApplication.getInstance(), "OUTPUT_MUSIC_WITHOUT_MUSIC_FADE");
        }
    }

    /**
     * Everything that reads output length or render time gets it from this object, including fade
     * loops already running.
     */
    public void setTimeline(MyView timeline) {
        this.timeline = timeline;
    }

    /**
     * Sorts in place with TimeRangeComparator(1); Collections.sort is stable, so entries that
     * compare equal keep the order in which they were added.
     */
    public void sortByStartTime(ArrayList<FxVolumeEntity> mutilSoundList) {
        //按照音乐的起始位置进行排序
        Collections.sort(mutilSoundList, new TimeRangeComparator(1));
    }
}
