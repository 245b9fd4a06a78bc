/*
 * Holds the audio encoder settings of one recording as public final fields set once in the
 * constructor, with a toString that lists every field.
 */
package com.obsavel.videoeditor.windowmanager;

/**
 * The audio encoder settings of one recording.
 */
public class AudioConfig {
    public final String codecName;
    public final String mimeType;
    /** Bits per second. */
    public final int bitRate;
    public final int sampleRate;
    public final int channelCount;
    /** AAC profile, e.g. 1 for AAC Main. */
    public final int profile;

    /**
     * Stores the arguments as given; nothing is checked, so a zero or negative rate passes through
     * unchanged.
     */
    public AudioConfig(String codecName, String mimeType, int bitRate, int sampleRate,
                       int channelCount, int profile) {
        this.codecName = codecName;
        this.mimeType = mimeType;
        this.bitRate = bitRate;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.profile = profile;
    }

    @Override
    public String toString() {
        return "AudioConfig{codec=" + codecName
                + ", mime=" + mimeType
                + ", bitRate=" + bitRate
                + ", sampleRate=" + sampleRate
                + ", channels=" + channelCount
                + ", profile=" + profile
                + '}';
    }
}
