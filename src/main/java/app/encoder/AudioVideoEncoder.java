/*
 * Records the screen into one MP4 file on two threads. Settings and prepareAudioRecord must come
 * before startVideoThread, because the threads read them. The video thread opens the muxer, the
 * H.264 encoder and an EGL context on the encoder's input surface, then starts the sound thread if
 * a source opened. It draws frames at the frame rate or on request and drains the encoder, while
 * the sound thread reads PCM into the AAC encoder. Both threads write through muxerLock, and the
 * muxer starts only once each expected track's format is known. stop only clears running; each
 * thread then ends its own stream, and the video thread closes everything.
 */
package app.encoder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.Surface;

import com.obsavel.videoeditor.tool.Logger;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The screen recorder's encoder: H.264 video drawn through OpenGL into the encoder's input
 * surface, AAC sound from the microphone or (Android 10 and later, with playback capture) from
 * what the phone plays, both written into one MP4. The video thread owns the GL context: it
 * calls the listener's onStart once the context is current, onTick for every frame to draw it,
 * onFrameEncoded with each encoded frame's time (microseconds), and onRelease (with the error,
 * if any) once everything is closed. Pausing leaves the paused time out of the file.
 */
public class AudioVideoEncoder {
    private static final String TAG = "AudioVideoEncoder";
    /**
     * How long each codec buffer request waits, 10 ms.
     */
    private static final long TIMEOUT_US = 10000;
    private static final int SAMPLE_RATE = 44100;
    private static final int AUDIO_BIT_RATE = 128000;
    /**
     * EGL config attribute that asks for surfaces able to feed a video encoder.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;
    /** Level of a 16-bit sample above which the recording counts as having voice. */
    private static final int VOICE_LEVEL = 200;

    /** Whether the last recording captured any sound above silence. */
    public static volatile boolean hasVoice = false;

    /**
     * All four callbacks run on the video thread.
     */
    public interface EncoderListener {
        /** The GL context is current on the video thread; set up drawing. */
        void onStart();

        /** Draw the next frame. */
        void onTick();

        /**
         * Called after each encoded video sample with data is passed to writeSample, with that
         * sample's time.
         */
        void onFrameEncoded(long presentationTimeUs);

        /** Everything is closed; error is null after a normal stop. */
        void onRelease(Throwable error);
    }

    private final String codecName;
    private int width = 1280;
    private int height = 720;
    private int frameRate = 30;
    private int bitRate = 0;
    private String outputPath;
    private ParcelFileDescriptor outputFd;
    private EncoderListener listener;
    /**
     * Volatile because it may be switched during recording and is read on the sound thread.
     */
    private volatile boolean realAudioEnabled = true;
    private boolean playbackCapture = false;
    private AudioRecord audioRecord;

    /**
     * Set by startVideoThread and cleared by stop or by a video failure; both threads end their
     * streams once it turns false.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);
    private final AtomicBoolean paused = new AtomicBoolean(false);
    /**
     * Lets a caller ask for a frame ahead of the frame-rate schedule; the video loop consumes it.
     */
    private final AtomicBoolean drawOnFrame = new AtomicBoolean(false);
    /**
     * Guards muxer, the track indexes, muxerStarted and audioFailed between the two threads, and
     * is the monitor that waitForMuxer waits on.
     */
    private final Object muxerLock = new Object();
    private MediaMuxer muxer;
    private int videoTrack = -1;
    private int audioTrack = -1;
    private boolean muxerStarted = false;
    private boolean audioFailed = false;
    private volatile long pauseStartedNs = 0;
    /**
     * Grows by the length of each pause when that pause ends; presentationTimeUs subtracts it.
     */
    private volatile long pausedTotalNs = 0;
    private Thread audioThread;

    /**
     * @param codecName name of the H.264 encoder to use; empty for the system's choice
     */
    public AudioVideoEncoder(String codecName) {
        this.codecName = codecName;
    }

    public void setSize(int width, int height) {
        // Drops the lowest bit so the encoder gets even dimensions: 721 becomes 720.
        this.width = width & ~1;
        this.height = height & ~1;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Frames per second; 0 for 30. */
    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate > 0 ? frameRate : 30;
    }

    /** Bits per second; 0 picks one from the size and rate. */
    public void setBitrate(int bitRate) {
        this.bitRate = bitRate;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void setOutputFd(ParcelFileDescriptor outputFd) {
        this.outputFd = outputFd;
    }

    public void setListener(EncoderListener listener) {
        this.listener = listener;
    }

    /** Whether the captured sound is kept (false records silence in its place). */
    public void setRealAudioEnabled(boolean enabled) {
        this.realAudioEnabled = enabled;
    }

    public void setRealAudioEnabled(Boolean enabled) {
        // A null Boolean counts as false.
        setRealAudioEnabled(enabled != null && enabled);
    }

    /** Record what the phone plays instead of the microphone (Android 10 and later). */
    public void setPlaybackCapture(boolean playbackCapture) {
        this.playbackCapture = playbackCapture;
    }

    /** A new frame is waiting to be drawn. */
    public void setDrawOnFrame(boolean draw) {
        drawOnFrame.set(draw);
    }

    /**
     * Opens the sound source: playback capture through the projection when asked and possible,
     * else the microphone. Without permission or device the recording has no sound.
     */
    @SuppressLint("MissingPermission")
    public void prepareAudioRecord(MediaProjection projection, Context context) {
        // Reset for each recording; the sound thread sets it once it hears a sample above
        // VOICE_LEVEL.
        hasVoice = false;
        // At least 4096 bytes, the chunk size recordAudio reads.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 4096);
        AudioFormat format = new AudioFormat.Builder()
                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                .setSampleRate(SAMPLE_RATE)
                .setChannelMask(AudioFormat.CHANNEL_IN_MONO)
                .build();
        try {
            // Playback capture needs a projection and Android 10; otherwise, or when it isn't
            // asked for, the microphone is used.
            if (playbackCapture && projection != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Only media, game and unknown-usage sound is captured.
                AudioPlaybackCaptureConfiguration config = new AudioPlaybackCaptureConfiguration.Builder(projection)
                        .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
                        .addMatchingUsage(AudioAttributes.USAGE_GAME)
                        .addMatchingUsage(AudioAttributes.USAGE_UNKNOWN)
                        .build();
                audioRecord = new AudioRecord.Builder()
                        .setAudioFormat(format)
                        .setBufferSizeInBytes(bufferSize)
                        .setAudioPlaybackCaptureConfig(config)
                        .build();
            } else {
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            }
            // A source that fails to initialise is released and dropped, and the recording goes on
            // without sound.
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                audioRecord.release();
                audioRecord = null;
            }
        } catch (Exception e) {
            Logger.error(TAG, "no sound source: " + e);
            audioRecord = null;
        }
    }

    /** Starts recording on the video thread (and the sound thread when a source is open). */
    public void startVideoThread() {
        // Only a call made while not running starts a thread; later calls do nothing.
        if (!running.compareAndSet(false, true)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                recordVideo();
            }
        }, TAG + "-video").start();
    }

    public void pause() {
        // Repeated pause calls keep the first start time, and resume adds only a span that was
        // actually paused.
        if (paused.compareAndSet(false, true)) {
            pauseStartedNs = System.nanoTime();
        }
    }

    public void resume() {
        if (paused.compareAndSet(true, false)) {
            pausedTotalNs += System.nanoTime() - pauseStartedNs;
        }
    }

    /** Ends the recording; the file is finished on the recording threads. */
    public void stop() {
        // Only a flag: the threads see it on their next loop, finish the encoders and the file,
        // and then onRelease is called.
        running.set(false);
    }

    private long presentationTimeUs(long startNs) {
        // Wall time since startNs minus all finished pauses, in microseconds: started 10 s ago
        // with one 3 s pause gives 7,000,000.
        return (System.nanoTime() - startNs - pausedTotalNs) / 1000;
    }

    private MediaCodec createVideoEncoder() throws Exception {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // With no bitrate set, width * height * frameRate / 8 is used, at least 1 Mbit/s: 1280x720
        // at 30 fps gives 3,456,000. The long math keeps large sizes from overflowing int.
        int rate = bitRate > 0 ? bitRate : (int) Math.max(1000000L, (long) width * height * frameRate / 8);
        format.setInteger(MediaFormat.KEY_BIT_RATE, rate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        // One key frame every second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        // An empty name, or one that is a MIME type, lets the system pick an AVC encoder.
        MediaCodec codec = TextUtils.isEmpty(codecName) || codecName.startsWith("video/")
                ? MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC)
                : MediaCodec.createByCodecName(codecName);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        return codec;
    }

    private void openMuxer() throws Exception {
        // MediaMuxer's file-descriptor constructor needs Android 8; earlier versions, or no
        // descriptor, use the path.
        if (outputFd != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            muxer = new MediaMuxer(outputFd.getFileDescriptor(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } else {
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        }
    }

    /** Adds a track; the muxer starts once every expected track is known. */
    private int addTrack(MediaFormat format) {
        synchronized (muxerLock) {
            // Each thread calls this when its encoder reports its output format; every track has
            // to be added before muxer.start.
            int track = muxer.addTrack(format);
            if (format.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
                videoTrack = track;
            } else {
                audioTrack = track;
            }
            // If no sound source opened, or sound has failed, video alone starts the muxer.
            boolean audioExpected = audioRecord != null && !audioFailed;
            boolean videoKnown = videoTrack >= 0 || format.getString(MediaFormat.KEY_MIME).startsWith("video/");
            boolean audioKnown = !audioExpected || audioTrack >= 0 || format.getString(MediaFormat.KEY_MIME).startsWith("audio/");
            if (videoKnown && audioKnown) {
                muxer.start();
                muxerStarted = true;
                // Wakes the writers blocked in waitForMuxer.
                muxerLock.notifyAll();
            }
            return track;
        }
    }

    private void writeSample(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        synchronized (muxerLock) {
            // Samples are dropped if they arrive before the start, belong to an unknown track or
            // are empty.
            if (muxerStarted && track >= 0 && info.size > 0) {
                // Limits the buffer to this sample's bytes.
                data.position(info.offset);
                data.limit(info.offset + info.size);
                muxer.writeSampleData(track, data, info);
            }
        }
    }

    private void recordVideo() {
        Throwable error = null;
        MediaCodec codec = null;
        Surface inputSurface = null;
        EGLDisplay display = EGL14.EGL_NO_DISPLAY;
        EGLContext context = EGL14.EGL_NO_CONTEXT;
        EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
        long startNs = System.nanoTime();
        try {
            // The order matters: MediaCodec wants the input surface made after configure and
            // before start.
            openMuxer();
            codec = createVideoEncoder();
            inputSurface = codec.createInputSurface();
            codec.start();

            // An ES 2 context whose window surface is the encoder's input surface, so whatever the
            // listener draws becomes a video frame.
            display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            EGL14.eglInitialize(display, version, 0, version, 1);
            int[] attribs = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, count, 0);
            context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                    new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
            eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], inputSurface, new int[]{EGL14.EGL_NONE}, 0);
            // The context is current on this thread from here on, so onStart and onTick can make
            // GL calls.
            EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context);

            // The sound thread starts only once the encoder and GL are up, and it takes its own
            // start time.
            if (audioRecord != null) {
                audioThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        recordAudio(System.nanoTime());
                    }
                }, TAG + "-audio");
                audioThread.start();
            }
            // Video time counts from just before onStart.
            startNs = System.nanoTime();
            if (listener != null) {
                listener.onStart();
            }
            // At 30 fps this is 33,333,333 ns per frame.
            long frameNs = 1000000000L / frameRate;
            long nextFrameNs = System.nanoTime();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (running.get()) {
                long now = System.nanoTime();
                // Draws when not paused and either a frame was asked for or the interval has
                // passed; while paused, no frames are made.
                if (!paused.get() && (drawOnFrame.getAndSet(false) || now >= nextFrameNs)) {
                    if (listener != null) {
                        listener.onTick();
                    }
                    // Stamps the frame in nanoseconds from the pause-adjusted clock before the
                    // swap hands it to the encoder.
                    EGLExt.eglPresentationTimeANDROID(display, eglSurface, presentationTimeUs(startNs) * 1000);
                    EGL14.eglSwapBuffers(display, eglSurface);
                    nextFrameNs = now + frameNs;
                }
                // Output is drained on every pass so the encoder's buffers don't fill up.
                drainVideo(codec, info, false);
                // Sleeps until the next frame is due, clamped to 1 to 10 ms, so requested frames
                // and output are handled quickly.
                Thread.sleep(Math.max(1, Math.min(10, (nextFrameNs - System.nanoTime()) / 1000000)));
            }
            // After stop, the input is ended and drained down to the end-of-stream buffer.
            codec.signalEndOfInputStream();
            drainVideo(codec, info, true);
        } catch (Throwable t) {
            Logger.error(TAG, "video recording failed: " + t);
            error = t;
            // Clears running so the sound thread ends too.
            running.set(false);
        } finally {
            if (audioThread != null) {
                try {
                    // Waits up to 2 s for the sound thread to end its stream before the muxer is
                    // stopped.
                    audioThread.join(2000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            } else if (audioRecord != null) {
                // With a source opened but no sound thread started, the source is released here.
                audioRecord.release();
            }
            if (display != EGL14.EGL_NO_DISPLAY) {
                // The GL objects are detached and destroyed before the surface under them is
                // released.
                EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                EGL14.eglDestroySurface(display, eglSurface);
                EGL14.eglDestroyContext(display, context);
                EGL14.eglTerminate(display);
            }
            if (inputSurface != null) {
                inputSurface.release();
            }
            if (codec != null) {
                try {
                    codec.stop();
                } catch (Exception e) {
                    Logger.error(TAG, "codec stop: " + e);
                }
                codec.release();
            }
            synchronized (muxerLock) {
                if (muxer != null) {
                    try {
                        // Stopping a muxer that never started would throw.
                        if (muxerStarted) {
                            muxer.stop();
                        }
                    } catch (Exception e) {
                        Logger.error(TAG, "muxer stop: " + e);
                    }
                    muxer.release();
                    muxer = null;
                }
            }
            if (listener != null) {
                // This is the last step, after the file is closed, so the listener may use the
                // file.
                listener.onRelease(error);
            }
        }
    }

    private void drainVideo(MediaCodec codec, MediaCodec.BufferInfo info, boolean untilEnd) throws InterruptedException {
        // an encoder that was never fed a frame may never report the end: wait at most 2 s for it
        long endDeadline = System.currentTimeMillis() + 2000;
        while (true) {
            int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // While recording, one empty poll ends the drain; at the end it polls until end of
                // stream or the deadline.
                if (!untilEnd || System.currentTimeMillis() > endDeadline) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Adding the video track may start the muxer.
                videoTrack = addTrack(codec.getOutputFormat());
            } else if (index >= 0) {
                ByteBuffer data = codec.getOutputBuffer(index);
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // Codec config data is not written as a sample; the muxer already has it from
                    // the output format.
                    info.size = 0;
                }
                if (data != null && info.size > 0) {
                    // Blocks up to 3 s while the sound format is still pending, so early frames
                    // are not dropped; after that, writeSample drops them.
                    waitForMuxer();
                    writeSample(videoTrack, data, info);
                    if (listener != null) {
                        listener.onFrameEncoded(info.presentationTimeUs);
                    }
                }
                codec.releaseOutputBuffer(index, false);
                // Only reached in the final drain after signalEndOfInputStream.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    private void waitForMuxer() throws InterruptedException {
        synchronized (muxerLock) {
            long deadline = System.currentTimeMillis() + 3000;
            // wait(100) gives up the lock and rechecks muxerStarted every 100 ms until the 3 s
            // deadline.
            while (!muxerStarted && System.currentTimeMillis() < deadline) {
                muxerLock.wait(100);
            }
        }
    }

    private void recordAudio(long startNs) {
        MediaCodec codec = null;
        try {
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, 1);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, AUDIO_BIT_RATE);
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            audioRecord.startRecording();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            byte[] pcm = new byte[4096];
            boolean inputEnded = false;
            while (true) {
                // Once the end-of-stream buffer is queued, only output is drained.
                int index = inputEnded ? -1 : codec.dequeueInputBuffer(TIMEOUT_US);
                if (index >= 0) {
                    ByteBuffer input = codec.getInputBuffer(index);
                    input.clear();
                    // Blocks until sound is read, which paces this loop.
                    int read = audioRecord.read(pcm, 0, Math.min(pcm.length, input.capacity()));
                    long pts = presentationTimeUs(startNs);
                    // When stopped, an empty buffer marked end of stream closes the input, and the
                    // sound just read is discarded.
                    if (!running.get()) {
                        codec.queueInputBuffer(index, 0, 0, pts, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputEnded = true;
                    } else if (read > 0 && !paused.get()) {
                        // Muted sound is written as zeros, so the file still has its sound track.
                        if (!realAudioEnabled) {
                            java.util.Arrays.fill(pcm, 0, read, (byte) 0);
                        } else if (!hasVoice) {
                            hasVoice = loudest(pcm, read) > VOICE_LEVEL;
                        }
                        input.put(pcm, 0, read);
                        codec.queueInputBuffer(index, 0, read, pts, 0);
                    } else {
                        // When paused or nothing was read, an empty buffer hands the input slot
                        // back to the codec without any sound.
                        codec.queueInputBuffer(index, 0, 0, pts, 0);
                    }
                }
                int out = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // The sound format completes the muxer's tracks and may start it.
                    audioTrack = addTrack(codec.getOutputFormat());
                } else if (out >= 0) {
                    ByteBuffer data = codec.getOutputBuffer(out);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        info.size = 0;
                    }
                    if (data != null && info.size > 0) {
                        waitForMuxer();
                        writeSample(audioTrack, data, info);
                    }
                    codec.releaseOutputBuffer(out, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "sound recording failed: " + e);
            synchronized (muxerLock) {
                // With audioFailed set, a later video addTrack starts the muxer without sound; if
                // video is already added, the muxer is started here.
                audioFailed = true;
                if (muxer != null && !muxerStarted && audioTrack < 0 && videoTrack >= 0) {
                    try {
                        muxer.start();
                        muxerStarted = true;
                        muxerLock.notifyAll();
                    } catch (Exception startError) {
                        Logger.error(TAG, "muxer start: " + startError);
                    }
                }
            }
        } finally {
            try {
                // Once the sound thread runs, it owns the AudioRecord and releases it here, on
                // success or failure.
                audioRecord.stop();
            } catch (Exception e) {
                Logger.error(TAG, "sound stop: " + e);
            }
            audioRecord.release();
            if (codec != null) {
                try {
                    codec.stop();
                } catch (Exception e) {
                    Logger.error(TAG, "sound codec stop: " + e);
                }
                codec.release();
            }
        }
    }

    private static int loudest(byte[] pcm, int length) {
        int max = 0;
        // Reads 16-bit little-endian samples: bytes 0x10, 0x01 give 272, which is above
        // VOICE_LEVEL. An odd last byte is skipped.
        for (int i = 0; i + 1 < length; i += 2) {
            // The high byte keeps its sign, so negative samples count by their size after abs.
            int sample = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
            max = Math.max(max, Math.abs(sample));
        }
        return max;
    }
}
