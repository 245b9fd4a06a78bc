/*
 * Drives one MediaPlayer that renders into this view's SurfaceTexture. A player needs both a data
 * source and a surface, so openVideo is tried from setDataSource and from
 * onSurfaceTextureAvailable and runs only once both exist, whichever comes last. Preparation is
 * asynchronous: a start() before then only sets a flag that the prepared callback acts on, and
 * seekTo is dropped. Losing the surface releases the player, and a new surface builds a fresh
 * player from the stored path.
 */
package com.obsavel.videoeditor.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * Plays one video (a file path or URL) on a TextureView, for the theme preview dialog.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    public interface PlayerListener {
        void onPrepared();

        void onError();

        void onCompletion();
    }

    private MediaPlayer mediaPlayer;
    private Surface surface;
    private String dataSource;
    /**
     * Set only by the prepared callback and cleared on error and on every release; it guards the
     * calls that need a prepared player.
     */
    private boolean prepared = false;
    private boolean looping = false;
    /**
     * Remembers a start() that came too early; pause and stopPlayback clear it so a pending start
     * does not fire later.
     */
    private boolean startWhenPrepared = false;
    private PlayerListener listener;

    public TextureVideoView(Context context) {
        this(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Stored as well, because each new player built by openVideo is given this value.
     */
    public void setLooping(boolean looping) {
        this.looping = looping;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(looping);
        }
    }

    /**
     * Prepares the video; onPrepared follows once it can play. Without a surface yet, the
     * preparation starts when the surface appears.
     */
    public void setDataSource(String path) {
        this.dataSource = path;
        openVideo();
    }

    public boolean hasDataSource() {
        return dataSource != null;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void start() {
        if (prepared && mediaPlayer != null) {
            mediaPlayer.start();
        } else {
            startWhenPrepared = true;
        }
    }

    public void pause() {
        startWhenPrepared = false;
        if (prepared && mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void seekTo(int msec) {
        if (prepared && mediaPlayer != null) {
            mediaPlayer.seekTo(msec);
        }
    }

    public void stopPlayback() {
        startWhenPrepared = false;
        releasePlayer();
    }

    private void openVideo() {
        if (dataSource == null || surface == null) {
            return;
        }
        // The previous player is released first, so a new source or a new surface never leaves two
        // players on the same surface.
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setSurface(surface);
        mediaPlayer.setLooping(looping);
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            if (listener != null) {
                listener.onPrepared();
            }
            if (startWhenPrepared) {
                mp.start();
            }
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            if (listener != null) {
                listener.onCompletion();
            }
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            prepared = false;
            if (listener != null) {
                listener.onError();
            }
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener.
            return true;
        });
        try {
            mediaPlayer.setDataSource(dataSource);
            // Errors thrown here, such as a bad path or a wrong state, reach the listener as
            // onError, the same as errors the player reports later.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError();
            }
        }
    }

    private void releasePlayer() {
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        openVideo();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        // The player draws into the same surface at any size.
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        releasePlayer();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets the view release the SurfaceTexture itself; the player and surface
        // are freed just before, since they must not draw into it afterwards.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        // Each new frame needs nothing more from the view.
    }
}
