/*
 * Retimes a list of media clips so that clip ends fall on beat times from a theme's music.
 * fitClipsToMusic reads beat stamps in milliseconds from the title config and converts them to
 * seconds. It rescales them by the current speed through adjustTimeStamps. It then walks the clips
 * in order, snapping each non-appended clip to a later beat that is far enough away, and loops
 * over the beat list when it runs out. The summed length is kept in totalDuration and written, in
 * milliseconds, to the first sound's end time. One shared instance comes from getInstance, so the
 * speed given to setSpeed carries over to every later fit and should be set before fitting.
 */
package app.audiomix;

import hl.productor.fxlib.MediaType2;

import java.util.ArrayList;

import entity.ThemeEntity;
import app.util.MathUtil;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;

import com.obsavel.videoeditor.entity.MediaClipEntity;
import com.obsavel.videoeditor.entity.MediaDatabase2;
import com.obsavel.videoeditor.tool.Logger;

public class TapMusicManager {
    /**
     * When zero or above, this replaces any value passed to setSpeed; the default of -1 means no
     * override.
     */
    public static float overrideSpeed = -1.0f;
    private static TapMusicManager instance;
    /**
     * Sum of clip durations, in seconds, from the last fitClipsToMusic that got past its early
     * returns.
     */
    private float totalDuration = 0.0f;
    /**
     * Clamped to 0.1..10 by setSpeed; it rescales the beat list and scales the minimum clip
     * lengths.
     */
    private float speed = 1.0f;

    /**
     * Rescales a beat list by ratio: below 1 it interpolates extra beats between existing ones,
     * and above 1 it drops beats, aiming at length/ratio entries. It returns null for null or
     * empty input and the same array for ratio 1.
     */
    private float[] adjustTimeStamps(float[] timeStamps ,float enlargeOrNarrowRatio) {
        if (timeStamps == null || timeStamps.length == 0) {
            return null;
        }
        if (enlargeOrNarrowRatio == 1.0) {
            return timeStamps;
        }
        // Example: 6 stamps give 4 slots with ratio 1.5 and 12 slots with ratio 0.5.
        int adjustedTimeStampLen = (int)(timeStamps.length / enlargeOrNarrowRatio);
        float adjustedTimeStamps[] = new float[adjustedTimeStampLen];
        if (adjustedTimeStampLen == 0) {
            return adjustedTimeStamps;
        }
        float musicStampTimeGap = 0;//音乐时间点间隔
        float musicStampTime = 0;//音乐时间点时间
        int adjustedTimeStampsCount = 0;
        int tapMusicCount = 0;
        int tapCounter = 0;
        float remainTapMusicStampTimes = 0;//剩余的拍子时间点所占的个数
        float musicStampTimeGapPerStandard = 0;//单个音乐时间点间隔
        if (enlargeOrNarrowRatio < 1.0) {
            // Each original gap is split into 1/ratio equal parts; the fractional part accumulates
            // across gaps and adds one extra part whenever it reaches 1.
            float standardMusicGapCount = 1 / enlargeOrNarrowRatio;
            tapMusicCount = (int)standardMusicGapCount;
            float remainTapMusicStampFraction = standardMusicGapCount - tapMusicCount;
            float lastMusicStampTime = 0;//上一个音乐时间点时间
            for (int i = 0; i < timeStamps.length;) {
                musicStampTime = timeStamps[i];
                musicStampTimeGap = musicStampTime - lastMusicStampTime;
                tapCounter = tapMusicCount;
                remainTapMusicStampTimes += remainTapMusicStampFraction;
                Logger.info("FxTapMusicManager", "TapMusicFunc remainTapMusicStampTimes:" + remainTapMusicStampTimes + " musicStampTimeGap:" + musicStampTimeGap);
                if (remainTapMusicStampTimes >= 1) {
                    tapCounter++;
                    remainTapMusicStampTimes--;
                }
                // Example with ratio 0.5 and stamps [1,2]: each gap of 1 is split in two, giving
                // [0.5,1,1.5,2]; the first gap is measured from time 0.
                musicStampTimeGapPerStandard = musicStampTimeGap / tapCounter;
                Logger.info("FxTapMusicManager", "TapMusicFunc tapCounter:" + tapCounter + " musicStampTimeGapPerStandard:" + musicStampTimeGapPerStandard);
                for (int j=0; j<tapCounter; j++) {
                    // The last part of each gap is set to the original stamp exactly, so error in
                    // the summed steps does not carry into the next gap.
                    if (j == tapCounter-1) {
                        adjustedTimeStamps[adjustedTimeStampsCount] = musicStampTime;
                    } else if (adjustedTimeStampsCount == 0){
                        adjustedTimeStamps[adjustedTimeStampsCount] = musicStampTimeGapPerStandard;
                    } else {
                        adjustedTimeStamps[adjustedTimeStampsCount] = musicStampTimeGapPerStandard + adjustedTimeStamps[adjustedTimeStampsCount-1];
                    }
                    Logger.info("FxTapMusicManager", "TapMusicFunc adjustMusicTimeStamp[" + adjustedTimeStampsCount + "]:" + adjustedTimeStamps[adjustedTimeStampsCount]);
                    adjustedTimeStampsCount++;
                }
                i++;//抽取下一个时间点
                lastMusicStampTime = musicStampTime;
            }
        } else {
            // Number of stamps to drop between kept ones; ratio 3 gives 2.
            float standardMusicGapIntervalCount = enlargeOrNarrowRatio - 1;//需要参考的音乐时间点的间隔个数
            int tapMusicGapCount = (int)standardMusicGapIntervalCount;
            int i = 0, j = 0;
            int musicTimeGapCounter = 0;//累计达到单个时间点间隔个数
            for (; i < timeStamps.length; i++) {
                musicStampTime = timeStamps[i];
                // The final stamp always fills the last slot, so the rescaled list keeps the
                // music's full length, which fitClipsToMusic uses as its loop length.
                if (i == timeStamps.length-1) {
                    adjustedTimeStamps[adjustedTimeStampLen-1] = timeStamps[i];
                    Logger.info("FxTapMusicManager", "TapMusicFunc adjustMusicTimeStamp2["+ (adjustedTimeStampLen-1) + "]:" + adjustedTimeStamps[adjustedTimeStampLen-1] + " i:" + i);
                    break;//抽完最后一个时间点
                }
                if (musicTimeGapCounter == 0 && tapMusicGapCount > 0) {
                    remainTapMusicStampTimes += standardMusicGapIntervalCount - (int)standardMusicGapIntervalCount;
                    if (remainTapMusicStampTimes >= 1) {
                        musicTimeGapCounter = tapMusicGapCount+1;
                        remainTapMusicStampTimes--;
                    }
                    else {
                        musicTimeGapCounter = tapMusicGapCount;
                    }
                    // Jumps so that, with the loop's own i++, exactly musicTimeGapCounter stamps
                    // are skipped before the next one is kept, but never past the last stamp.
                    // With ratio 2, [1,2,3,4] becomes [2,4]; with ratio 3, every third stamp is kept.
                    i = Math.min(i+musicTimeGapCounter-1, timeStamps.length-2);
                    continue;//继续
                } else if (tapMusicGapCount == 0 && musicTimeGapCounter == 0) {
                    remainTapMusicStampTimes += standardMusicGapIntervalCount - (int)standardMusicGapIntervalCount;
                    if (remainTapMusicStampTimes >= 1) {
                        remainTapMusicStampTimes--;
                        musicTimeGapCounter = 1;
                        continue;//继续
                    }
                }
                adjustedTimeStamps[j] = timeStamps[i];
                Logger.info("FxTapMusicManager", "TapMusicFunc adjustMusicTimeStamp1["+ j + "]:" + adjustedTimeStamps[j] + " i:" + i);
                j++;
                musicTimeGapCounter = 0;//归零，重新计算
            }
        }
        return adjustedTimeStamps;
    }

    /**
     * Created on the first call and reused afterwards, so a speed set on it stays in effect for
     * later fits.
     */
    public static TapMusicManager getInstance() {
        if (instance == null) {
            instance = new TapMusicManager();
        }
        return instance;
    }

    /**
     * 剪辑片段与音乐节奏匹配，调整片段的时长
     * @param mediaDatabase2 多媒体片段
     * @param mediaDatabase  音频信息
     * @return 是否操作成果
     */
    public boolean fitClipsToMusic(MediaDatabase2 mediaDatabase2, MediaDatabase mediaDatabase) {
        // Returns false without touching any clip when either database, the title config, its
        // stamps or the clip list is missing, or when rescaling leaves no stamps.
        if (mediaDatabase2 == null || mediaDatabase == null) {
            return false;
        }
        ThemeEntity themeCaptionEntity = mediaDatabase2.getTitleConfig();
        if (themeCaptionEntity == null || themeCaptionEntity.musicTimeStamp == null) {
            return false;
        }
        ArrayList<MediaClipEntity> clipList = mediaDatabase2.getClipList();
        if (clipList == null || clipList.size() <= 0) {
            return false;
        }
        float musicTimeStampFloat[] = new float[themeCaptionEntity.musicTimeStamp.length];
        for (int i=0; i<themeCaptionEntity.musicTimeStamp.length; i++) {
            // Stamps are stored in milliseconds; dividing by 1000f keeps fractional seconds, so
            // 2500 becomes 2.5.
            musicTimeStampFloat[i] = themeCaptionEntity.musicTimeStamp[i]/1000f;
        }
        if (speed != 1) {
            musicTimeStampFloat = adjustTimeStamps(musicTimeStampFloat, speed);
        }
        if (musicTimeStampFloat == null || musicTimeStampFloat.length == 0) {
            return false;
        }
        // The last stamp marks one full pass of the music; each later pass adds a whole multiple
        // of it to every stamp.
        float totalMusicTime = musicTimeStampFloat[musicTimeStampFloat.length-1];
        float tmpDur = 0;
        float singleClipDurTotal = 0;
        float lastStampTime = 0;//上一个片段结束对应的时间点
        //每个片段最小4秒，每个图片最小1秒
        float singleClipMinDuration = 4f*speed;
        //图片允许的最小时间
        float imageClipMinDuration = 1f * speed;
        // Index in the beat list where the search for the next clip's end resumes; it is kept
        // across clips, so beats are used in order.
        int i = 0;
        int totalCircleCount = 0;//入走过音乐时间总圈数，即移除音频数组尾部的总圈数
        // When the first clip is an appended one, effect handling starts at index 2 instead of
        // index 1.
        boolean hasAddNewImage = clipList.get(0).isAppendClip;
        String debugClip="";
        for (int ii = 0; ii < clipList.size(); ii++) {
            MediaClipEntity mediaClip = clipList.get(ii);
            if (mediaClip == null) {
                continue;
            }
            // Appended clips keep their own duration and only extend the running total, so the
            // next regular clip is snapped after them.
            if (ii == 0 && mediaClip.isAppendClip) {
                singleClipDurTotal = mediaClip.duration;
            } else if (ii != 0 && mediaClip.isAppendClip) {
                //新图片素材，需要叠加到上一个片段素材上
                singleClipDurTotal += mediaClip.duration;
            } else {
                boolean clipFitted = false;
                // Repeats until a beat fits; a pass that finds no match restarts from index 0 with
                // the pass count already raised.
                while (!clipFitted) {
                    int nextIndex = i;
                    for (; i < musicTimeStampFloat.length; i++) {
                        //下一个时间点，到达数组尾部后从头循环
                        nextIndex++;
                        if (nextIndex >= musicTimeStampFloat.length) {
                            nextIndex = 0;
                        }
                        // Absolute time of this beat on the current pass; with stamps [2,5,9] on
                        // the second pass, the stamp 5 stands for 14.
                        tmpDur = totalCircleCount * totalMusicTime + musicTimeStampFloat[i];
                        //找到第一个大于clip总时长点
                        if (tmpDur < singleClipDurTotal) {
                            // Stepping past the last index means the following stamps belong to
                            // the next pass, so the count is raised even when this beat is
                            // skipped.
                            if (i==musicTimeStampFloat.length-1) {
                                totalCircleCount++;
                            }
                            continue;
                        }
                        // Length this clip would have if it ended on this beat.
                        float clipDur = tmpDur - singleClipDurTotal;
                        if (mediaClip.type == MediaType2.Image) {
                            if (clipDur < imageClipMinDuration) {
                                if (i==musicTimeStampFloat.length-1) {
                                    totalCircleCount++;
                                }
                                continue;
                            }
                            // For clips after index 0 (after index 1 when the first clip is
                            // appended) that have an effect, the effect time is taken out of the
                            // fitted length. If the effect alone is longer, it is cut to the gap
                            // and the clip's own duration becomes 0.
                            if (((hasAddNewImage && ii > 1) || (!hasAddNewImage && ii > 0)) && mediaClip.hasEffect) {
                                if (clipDur < mediaClip.effectDuration) {
                                    mediaClip.effectDuration = clipDur;//效果时间不能大于单片时间
                                    mediaClip.duration = 0;
                                } else {
                                    mediaClip.duration = MathUtil.roundFloat(clipDur-mediaClip.effectDuration, 3, 4);
                                }
                            } else {
                                mediaClip.duration = MathUtil.roundFloat(clipDur, 3, 4);
                            }
                            // The total grows by the full gap, so an image clip ends exactly on
                            // the beat.
                            singleClipDurTotal += clipDur;
                            lastStampTime = tmpDur;
                        } else {
                            // Non-image clips need at least 4 s times speed up to the beat, which
                            // is 2 s at speed 0.5.
                            if (clipDur < singleClipMinDuration) {
                                if (i==musicTimeStampFloat.length-1) {
                                    totalCircleCount++;
                                }
                                continue;
                            }
                            // A clip is never made longer than its own duration, so the total may
                            // stop short of the beat. Example: stamps [2,5,9], a total of 0 and a
                            // 10 s clip: beat 2 is less than 4 s away, beat 5 fits, the duration
                            // becomes 5 and the search resumes at index 2.
                            mediaClip.duration = MathUtil.roundFloat(Math.min(mediaClip.duration, clipDur), 3, 4);
                            singleClipDurTotal += mediaClip.duration;
                            lastStampTime = singleClipDurTotal;
                        }
                        if (i==musicTimeStampFloat.length-1) {
                            totalCircleCount++;
                        }
                        // The next search starts at the beat after the one used, wrapping to 0
                        // after the last.
                        i = nextIndex;
                        clipFitted = true;
                        break;
                    }
                    // After a full scan, nextIndex has wrapped to 0, because it was advanced once
                    // for each stamp scanned.
                    if (!clipFitted) {
                        //走完音频数组仍未匹配，从头循环播放音频
                        i = nextIndex;
                    }
                }
            }
            // Position of the last snapped end within one pass, used only for the log; an exact
            // multiple shows as the full length instead of 0.
            float mod = lastStampTime % totalMusicTime;
            if (mod == 0) {
                mod = totalMusicTime;
            }
            debugClip += ii+": "+MathUtil.formatDecimalPlaces(String.valueOf(MathUtil.roundFloat(mod, 3, 4)), 0, 3)+","+mediaClip.duration+","+mediaClip.effectDuration + "\n";
        }
        // In seconds, including appended clips but not the effect time removed from image clips.
        totalDuration = singleClipDurTotal;
        ArrayList<SoundEntity> soundEntities = mediaDatabase.getSoundList();
        if (soundEntities != null && soundEntities.size()>0) {
            // Only the first sound is updated, converted to milliseconds and truncated, so 12.3456
            // s becomes 12345.
            soundEntities.get(0).gVideoEndTime = (int) (totalDuration * 1000);
        }
        Logger.info("FxTapMusicManager", "TapMusicFunc clipTime-1:"+debugClip);
        return true;
    }

    /**
     * An override at or above zero wins over the argument, and the result is clamped, so 0.05
     * becomes 0.1 and 20 becomes 10.
     */
    public void setSpeed(float speed) {
        if (overrideSpeed < 0) {
            this.speed = speed;
        } else {
            this.speed = overrideSpeed;
        }
        if (this.speed < 0.1f) {
            this.speed = 0.1f;
        } else if (this.speed > 10f) {
            this.speed = 10f;
        }
    }
}
