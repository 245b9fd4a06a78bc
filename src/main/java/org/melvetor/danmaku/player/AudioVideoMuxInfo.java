/*
 * Holds the input paths, volumes, trim times, fade times and output settings for combining a video
 * with several audio sources, as public fields that callers fill in after construction. The
 * constructor sets every path to an empty string, every volume to 1.0, the flag ints to 0 and the
 * per-segment lists to null, and takes the encode type from FxConfig.sortMode. After the paths are
 * assigned, toUri replaces each non-empty one with the value from
 * ScopedStorageURI.wrapperPathForJNI. It therefore belongs between setting the paths and handing
 * the object on.
 */
package org.melvetor.danmaku.player;

import android.text.TextUtils;

import hl.productor.ffmpeg.ScopedStorageURI;
import hl.productor.fxlib.FxConfig;

import java.util.ArrayList;

public class  AudioVideoMuxInfo {
	/**
	 * Public limits for the number of background music entries and volume adjustments; nothing in
	 * this class checks the list sizes against them.
	 */
	public static final int MAX_BG_MUSIC_NUMS = 20;
	public static final int MAX_VOLUME_ADJUST_NUMS = 50;
   
	private static final long serialVersionUID = 1L;    
    public String videoClipPath;          // input video clip file path
    public String originalAudioPath;      // input original audio file path
    public String bgMusicPath;            // background music file path
    public String bgVoicePath;            // background voice file path
    public String fxSoundPath;            // fx sound file path

    public String outputFilePath;         // output video file path

    /**
     * Gain factors, each 1.0 after construction; toUri leaves them unchanged.
     */
    public double originalAudioVolume;
    public double bgMusicVolume;
    public double bgVoiceVolume;
    public double fxSoundVolume;

    /**
     * Int flags rather than booleans; the constructor sets each to 0.
     */
    public int haveOriginAudioOrNot;
    public int haveBGMusicOrNot;
    public int haveBGVoiceOrNot;
    public int haveFXSoundOrNot;

    /**
     * Whole-number trim bounds, both 0 after construction; trimVideoClipPath is not passed through
     * toUri, so it keeps whatever form the caller stored.
     */
    public int trimStartTime;
    public int trimEndTime;
    public String trimVideoClipPath = "";

    public int outputRotateOrNot;
    public int isVideoMuted;
    public int videoEncodeType;

    /**
     * Per-segment values kept as strings, one list per track and quantity. All are null until a
     * caller assigns them, so readers must check for null before calling size or get.
     */
    public ArrayList<String> OrignAudioMultiVolumeToBM;
    public ArrayList<String> OrignAudioMultiVolumeToBV;
    public ArrayList<String> OrignAudioMultiVolumeToFX;
    public ArrayList<String> BGMusicMultiVolume;
    public ArrayList<String> BGVoiceMultiVolume;
    public ArrayList<String> FXSoundMultiVolume;
    public ArrayList<String> BMTrimMultiStartTime;
    public ArrayList<String> BMTrimMultiEndTime;
    public ArrayList<String> BVTrimMultiStartTime;
    public ArrayList<String> BVTrimMultiEndTime;
    public ArrayList<String> FXSoundTrimMultiStartTime;
    public ArrayList<String> FXSoundTrimMultiEndTime;

    public ArrayList<String> AudioFadeInStartTime;
    public ArrayList<String> AudioFadeInEndTime;
    public ArrayList<String> AudioFadeOutStartTime;
    public ArrayList<String> AudioFadeOutEndTime;
    /**
     * AudioFadeNum, the three MultiAdjustNum counts, HaveMultiVolumeAdjust, EnableGradualVolume,
     * GraduleVolumeDuration, TotoalMergeAudioTime and isVideoMuted are not set in the constructor,
     * so they start at Java's default of 0; tmpFileDir starts null.
     */
    public int AudioFadeNum;

    public int BVVolumeMultiAdjustNum;
    public int BMVolumeMultiAdjustNum;
    public int FXSoundVolumeMultiAdjustNum;
    public int HaveMultiVolumeAdjust;

    public int EnableGradualVolume;
    public int GraduleVolumeDuration;

    public int TotoalMergeAudioTime;
    public String tmpFileDir;

    public String customMetadata;

    public AudioVideoMuxInfo() {
        videoClipPath = "";
        originalAudioPath = "";
        bgMusicPath = "";
        bgVoicePath = "";
        fxSoundPath = "";

        outputFilePath = "";

        originalAudioVolume = 1.0;
        bgMusicVolume = 1.0;
        bgVoiceVolume = 1.0;
        fxSoundVolume = 1.0;

        haveOriginAudioOrNot = 0;
        haveBGMusicOrNot = 0;
        haveBGVoiceOrNot = 0;
        haveFXSoundOrNot = 0;

        trimStartTime = 0;
        trimEndTime = 0;
        trimVideoClipPath = "";

        outputRotateOrNot = 0;
        OrignAudioMultiVolumeToBM = null;
        OrignAudioMultiVolumeToBV = null;
        OrignAudioMultiVolumeToFX = null;
        BGMusicMultiVolume = null;
        BGVoiceMultiVolume = null;
        FXSoundMultiVolume = null;
        BMTrimMultiStartTime = null;
        BMTrimMultiEndTime = null;
        BVTrimMultiStartTime = null;
        BVTrimMultiEndTime = null;
        FXSoundTrimMultiStartTime = null;
        FXSoundTrimMultiEndTime = null;

        // Read when each instance is created, so a later change to FxConfig.sortMode does not
        // affect objects already built.
        videoEncodeType = FxConfig.sortMode;

        AudioFadeInStartTime = null;
        AudioFadeInEndTime = null;
        AudioFadeOutStartTime = null;
        AudioFadeOutEndTime = null;

        customMetadata = null;
    }

    /**
     * TextUtils.isEmpty is true for null as well as an empty string, so unset paths, including the
     * constructor's empty strings, are skipped rather than wrapped. Each call overwrites the
     * fields in place, so a second call passes already converted values through the wrapper again.
     */
    public void toUri() {
        if (!TextUtils.isEmpty(videoClipPath)) {
            videoClipPath = ScopedStorageURI.wrapperPathForJNI(videoClipPath, false);
        }
        if (!TextUtils.isEmpty(originalAudioPath)) {
            originalAudioPath = ScopedStorageURI.wrapperPathForJNI(originalAudioPath, false);
        }
        if (!TextUtils.isEmpty(bgMusicPath)) {
            bgMusicPath = ScopedStorageURI.wrapperPathForJNI(bgMusicPath, false);
        }
        if (!TextUtils.isEmpty(bgVoicePath)) {
            bgVoicePath = ScopedStorageURI.wrapperPathForJNI(bgVoicePath, false);
        }
        if (!TextUtils.isEmpty(fxSoundPath)) {
            fxSoundPath = ScopedStorageURI.wrapperPathForJNI(fxSoundPath, false);
        }
        if (!TextUtils.isEmpty(outputFilePath)) {
            // The output path is the only one passed with true; every input path uses false.
            outputFilePath = ScopedStorageURI.wrapperPathForJNI(outputFilePath, true);
        }
    }
}
