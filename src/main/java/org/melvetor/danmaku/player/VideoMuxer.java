package org.melvetor.danmaku.player;

/**
 * Audio and video muxing of an export in the native ffmpeg library: splitting clips into audio
 * and video, merging audio tracks (with trims, volumes and fades), and muxing the result with the
 * rendered video. The jobs are described by the plain info objects of this package and read
 * through JNI; long jobs report progress (percent) through nativeGetTranscodingRunningInfo.
 */
public class VideoMuxer {
    static {
        System.loadLibrary("ffmpeg");
    }

    /** Splits the clips of demuxInfo into video and audio files. */
    public static native void nativeAVSplit(DemuxedAVInfo demuxInfo);

    /** Merges the audio clips of mergeInfo into one file; false on failure. */
    public static native boolean nativeAudioMerge(MergeAudioInfo mergeInfo);

    /** Path of the file the last nativeAudioMerge wrote. */
    public static native String nativeSetAudioMergePath();

    /** Muxes the merged audio with the rendered video into the output file. */
    public static native void nativeAudioVideoMux(AudioVideoMuxInfo muxInfo);

    /** Prepares the audio of an export before its video is rendered. */
    public static native void nativeAudioVideoPreMux(AudioVideoMuxInfo muxInfo);

    /** Muxes the prepared audio with the rendered video after rendering. */
    public static native void nativeAudioVideoPostMux(AudioVideoMuxInfo muxInfo);

    /** Speed factor of the audio processing. */
    public static native void nativeSetAudioProcessFactor(int factor);

    /** Progress of the running job in percent. */
    public static native int nativeGetTranscodingRunningInfo();

    /** Stops the running job. */
    public static native void nativeAbortTranscodingRunningInfo();
}
