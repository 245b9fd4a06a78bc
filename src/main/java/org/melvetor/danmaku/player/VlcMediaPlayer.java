/*
 * Plays a video with the native decoder instead of the system player. prepareAsync opens the file
 * on a short-lived thread and reports size and readiness on the main thread. start runs a decode
 * thread that pulls each frame into a direct buffer, copies it into an RGB565 bitmap, draws it
 * letterboxed onto the surface and sleeps out the rest of the frame interval. The playing flag,
 * written by the control methods and read by the decode loop, is what stops playback, while
 * position is written by the loop and read by the progress timer. Completion and errors are posted
 * to the main thread.
 */
package org.melvetor.danmaku.player;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import com.obsavel.videoeditor.tool.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import hl.productor.fxlib.VideoProvider;

/**
 * AbsMediaPlayer for the video types the system player does not play (flv, mkv, rm and the like):
 * the native ffmpeg decoder (VideoProvider) decodes RGB565 frames on a worker thread, which draws
 * them onto the display surface at the video's pace. It shows the picture only; the volume is
 * kept for the player's state.
 */
public class VlcMediaPlayer extends AbsMediaPlayer {
    private static final String TAG = "VlcMediaPlayer";

    private String path;
    private SurfaceHolder holder;
    private VideoProvider provider;
    private volatile Thread decodeThread;
    private volatile boolean playing;
    private volatile boolean released;
    /**
     * Written by the decode thread and read on the main thread by the progress timer, hence
     * volatile. seekStart is the base that decoded frame times are added to.
     */
    private volatile int position;
    private volatile int seekStart;
    private int duration;
    private int width;
    private int height;
    private float fps = 25.0f;
    float leftVolume = 1.0f;
    float rightVolume = 1.0f;

    @Override
    public void setDataSource(String path) {
        this.path = path;
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        this.holder = holder;
    }

    @Override
    public void prepareAsync() {
        final String source = path;
        new Thread(new Runnable() {
            @Override
            public void run() {
                VideoProvider p = new VideoProvider();
                if (source == null || !p.loadFromFile(source)) {
                    postError(1);
                    return;
                }
                provider = p;
                width = p.getWidth();
                height = p.getHeight();
                // The provider's duration is multiplied by 1000 to give milliseconds, and a
                // non-positive frame rate falls back to 25 fps.
                duration = (int) (p.getDuration() * 1000);
                float rate = p.getFPS();
                fps = rate > 0 ? rate : 25.0f;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A release that came while the file was opening wins: no listener hears
                        // of the prepare, and the timer stays stopped.
                        if (released) {
                            return;
                        }
                        if (videoSizeChangedListener != null) {
                            videoSizeChangedListener.onVideoSizeChangedListener(VlcMediaPlayer.this, width, height);
                        }
                        setTimerStop(false);
                        if (preparedListener != null) {
                            preparedListener.onPrepared(VlcMediaPlayer.this);
                        }
                    }
                });
            }
        }, TAG + "-prepare").start();
    }

    private void postError(final int what) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (errorListener != null) {
                    errorListener.onError(VlcMediaPlayer.this, what, 0);
                }
            }
        });
    }

    @Override
    public synchronized void start() {
        if (provider == null || playing) {
            return;
        }
        playing = true;
        // Each start gets a new decode thread that first waits for the one before it to finish, so
        // two loops never draw at once after a quick pause and start. The older loop also ends
        // because decodeThread no longer names it.
        final Thread previous = decodeThread;
        decodeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (previous != null) {
                    try {
                        previous.join();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                decodeLoop();
            }
        }, TAG + "-decode");
        decodeThread.start();
    }

    private void decodeLoop() {
        VideoProvider p = provider;
        if (p == null) {
            return;
        }
        // RGB565 takes two bytes per pixel, and the bitmap is cut to a width that is a multiple of
        // 4. For 642x360 the buffer holds 462240 bytes and the bitmap needs 460800, so the copy
        // never reads past the buffer.
        ByteBuffer frame = ByteBuffer.allocateDirect(Math.max(width * height * 2, 2)).order(ByteOrder.nativeOrder());
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width / 4 * 4, 1), Math.max(height, 1), Bitmap.Config.RGB_565);
        // For example, 25 fps gives 40 ms per frame, and 29.97 fps gives 33 ms, as the cast drops
        // the fraction.
        long frameMs = (long) (1000 / fps);
        // A start draws at least one frame, even when a pause comes before this thread runs.
        boolean first = true;
        while ((playing || first) && !released && decodeThread == Thread.currentThread()) {
            first = false;
            long begin = System.currentTimeMillis();
            int[] result;
            // Asks again while playing and the decoder returns a frame time of 0. A null result or
            // a first value other than 1 ends playback with a completion callback.
            do {
                result = p.nextFrame(frame, 0);
            } while (playing && result != null && result.length > 1 && result[1] == 0);
            if (result == null || result[0] != 1) {
                playing = false;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (completionListener != null) {
                            completionListener.onCompletion(VlcMediaPlayer.this);
                        }
                    }
                });
                break;
            }
            if (result.length > 1 && result[1] > 0) {
                // Frame times count from the last seek: after seekTo(5000), a frame at 120 puts
                // the position at 5120. Frames without a time advance it by one frame interval.
                position = seekStart + result[1];
            } else {
                position += (int) frameMs;
            }
            // copyPixelsFromBuffer reads from the buffer's position and advances it, so the buffer
            // is rewound before each copy.
            frame.position(0);
            bitmap.copyPixelsFromBuffer(frame);
            draw(bitmap);
            // Sleeps the rest of the interval: with 40 ms per frame and 15 ms spent decoding and
            // drawing, it sleeps 25 ms, and a late frame does not sleep at all.
            long sleep = frameMs - (System.currentTimeMillis() - begin);
            if (sleep > 0) {
                try {
                    Thread.sleep(sleep);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        bitmap.recycle();
    }

    private void draw(Bitmap bitmap) {
        SurfaceHolder h = holder;
        if (h == null) {
            return;
        }
        Canvas canvas = h.lockCanvas();
        // The surface may not exist yet, or may be gone; the frame is then dropped.
        if (canvas == null) {
            return;
        }
        try {
            canvas.drawColor(Color.BLACK);
            // Scales to fit and centres the frame. A 640x360 frame on a 1080x1920 canvas scales by
            // 1.6875 to 1080x608 and is drawn at x 0, y 656.
            float scale = Math.min(canvas.getWidth() / (float) bitmap.getWidth(),
                    canvas.getHeight() / (float) bitmap.getHeight());
            int w = Math.round(bitmap.getWidth() * scale);
            int hgt = Math.round(bitmap.getHeight() * scale);
            int x = (canvas.getWidth() - w) / 2;
            int y = (canvas.getHeight() - hgt) / 2;
            canvas.drawBitmap(bitmap, null, new Rect(x, y, x + w, y + hgt), null);
        } finally {
            h.unlockCanvasAndPost(canvas);
        }
    }

    @Override
    public void pause() {
        // The decode loop sees this at its next check and exits after the frame in hand, so pause
        // does not wait for it.
        playing = false;
    }

    @Override
    public void stop() {
        playing = false;
        seekTo(0);
    }

    @Override
    public void reset() {
        playing = false;
        setTimerStop(true);
        if (provider != null) {
            // Stops the decoder and drops it, so start does nothing until a new prepareAsync
            // succeeds; the data source path is kept.
            provider.abortDecoding();
        }
        provider = null;
        position = seekStart = 0;
        duration = 0;
    }

    @Override
    public void release() {
        // Set before reset, so a prepare still under way posts nothing and the decode loop ends.
        // Clearing the holder afterwards stops any further drawing.
        released = true;
        reset();
        holder = null;
    }

    @Override
    public void seekTo(int msec) {
        // Negative times clamp to 0, and before prepare only the position is recorded. The
        // provider takes both times in seconds.
        position = seekStart = Math.max(0, msec);
        if (provider != null) {
            provider.setSeekTime(position / 1000f, duration / 1000f);
        }
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public int getCurrentPosition() {
        return position;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public int getVideoWidth() {
        return width;
    }

    @Override
    public int getVideoHeight() {
        return height;
    }

    @Override
    public void setVolume(float left, float right) {
        leftVolume = left;
        rightVolume = right;
    }
}
