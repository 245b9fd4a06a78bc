package com.obsavel.videoeditor.helper;

import android.media.AudioAttributes;
import android.media.MediaPlayer;

/**
 * Prepares a new MediaPlayer for material previews before its data source is set.
 */
public class MediaPlayerHelper {

    /**
     * Plays the player's sound as music on the media stream.
     */
    public static void setup(MediaPlayer player) {
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
    }
}
