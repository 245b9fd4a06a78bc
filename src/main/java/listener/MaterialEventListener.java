package listener;

import android.media.MediaPlayer;

import com.obsavel.videoeditor.gsonentity.MusicInfoBean;

/**
 * Told by the music preview player about the material it plays, so lists can switch the row's
 * play / stop icons and progress.
 */
public interface MaterialEventListener {

    /** Playback of music started (the player is buffering or playing it). */
    void onMusicBuffering(MediaPlayer player, MusicInfoBean music);

    /** The position of the playing music moved on. */
    void onMusicProgress(MusicInfoBean music);

    /** The music stopped or ran to its end. */
    void onMusicStop(MusicInfoBean music);

    /** The player is ready to play the music. */
    void onMusicPrepared(MusicInfoBean music);

    /** The row of the material goes back to its idle state. */
    void onMaterialReset(int materialId);

    /** Playback of the material was stopped. */
    void onMaterialStopped(int materialId);
}
