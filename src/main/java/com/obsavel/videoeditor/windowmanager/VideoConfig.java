package com.obsavel.videoeditor.windowmanager;

import android.media.MediaCodecInfo;

/**
 * The video encoder settings of one recording, as StartRecorderService works them out from the
 * recording preferences and the encoder's capabilities.
 */
public class VideoConfig {
    public final int width;
    public final int height;
    /** Bits per second. */
    public final int bitRate;
    public final int frameRate;
    /** Seconds between key frames. */
    public final int iframeInterval;
    public final String codecName;
    public final String mimeType;
    /** Null lets the encoder choose. */
    public final MediaCodecInfo.CodecProfileLevel codecProfileLevel;
    /** Frame width relative to a 1080-wide frame; sizes the watermark logo. */
    public final float scale;

    public VideoConfig(int width, int height, int bitRate, int frameRate, int iframeInterval,
                       String codecName, String mimeType,
                       MediaCodecInfo.CodecProfileLevel codecProfileLevel, float scale) {
        this.width = width;
        this.height = height;
        this.bitRate = bitRate;
        this.frameRate = frameRate;
        this.iframeInterval = iframeInterval;
        this.codecName = codecName;
        this.mimeType = mimeType;
        this.codecProfileLevel = codecProfileLevel;
        this.scale = scale;
    }

    @Override
    public String toString() {
        return "VideoConfig{" + width + "x" + height
                + ", bitRate=" + bitRate
                + ", frameRate=" + frameRate
                + ", iframeInterval=" + iframeInterval
                + ", codec=" + codecName
                + ", mime=" + mimeType
                + (codecProfileLevel == null ? "" : ", profile=" + codecProfileLevel.profile + ", level=" + codecProfileLevel.level)
                + ", scale=" + scale
                + '}';
    }
}
