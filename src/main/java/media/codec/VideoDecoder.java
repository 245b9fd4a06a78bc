package media.codec;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;
import android.view.Surface;

import com.obsavel.videoeditor.tool.Logger;

import java.nio.ByteBuffer;

import hl.productor.fxlib.FrameRenderer;

/**
 * Hardware (MediaCodec) decoder of one video into an external GL texture, frame by frame, for
 * export. open and the frame calls run on the GL thread: decodeNextFrame feeds the codec,
 * advanceFrame takes the next decoded frame and has it drawn into the SurfaceTexture (true once a
 * frame, or the end, has come), the caller then updates the texture, draws it and calls
 * releaseOutputBuffer. Times are microseconds.
 */
public class VideoDecoder implements SurfaceTexture.OnFrameAvailableListener {
    private static final String TAG = "VideoDecoder";
    private static final long TIMEOUT_US = 10000;
    private static final long FRAME_WAIT_MS = 500;

    /** Rotation stored with the last opened video (0, 90, 180, 270). */
    public static int rotation = 0;

    public int sourceWidth;
    public int sourceHeight;
    /** Size of the decoded frames. */
    public int videoWidth;
    public int videoHeight;

    private MediaExtractor extractor;
    private MediaCodec codec;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private FrameRenderer glTexture;
    private int textureId;
    private Handler handler;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private final Object frameLock = new Object();
    private boolean frameAvailable;
    private boolean inputDone;
    private boolean outputDone;
    private long endTimeUs = -1;
    private long frameTimeUs = -1;

    /** Handler that SurfaceTexture frame notices are delivered on. */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Opens the video at path and starts its decoder into a new external texture. Failures are
     * logged; the decoder then reports the end at once.
     */
    public void open(String path) {
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(path);
            MediaFormat format = null;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                String mime = f.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    extractor.selectTrack(i);
                    format = f;
                    break;
                }
            }
            if (format == null) {
                Logger.error(TAG, "no video track in " + path);
                inputDone = outputDone = true;
                return;
            }
            sourceWidth = format.getInteger(MediaFormat.KEY_WIDTH);
            sourceHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
            videoWidth = sourceWidth;
            videoHeight = sourceHeight;
            rotation = format.containsKey(MediaFormat.KEY_ROTATION) ? format.getInteger(MediaFormat.KEY_ROTATION) : 0;

            int[] tex = new int[1];
            GLES20.glGenTextures(1, tex, 0);
            textureId = tex[0];
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            surfaceTexture = new SurfaceTexture(textureId);
            if (handler != null) {
                surfaceTexture.setOnFrameAvailableListener(this, handler);
            } else {
                surfaceTexture.setOnFrameAvailableListener(this);
            }
            surface = new Surface(surfaceTexture);
            glTexture = new FrameRenderer(textureId);

            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, surface, null, 0);
            codec.start();
        } catch (Exception e) {
            Logger.error(TAG, "open " + path + " failed: " + e);
            inputDone = outputDone = true;
        }
    }

    /** Decoding stops at this time (microseconds of the source). */
    public void setSeekTarget(long timeUs) {
        endTimeUs = timeUs;
    }

    /** Continues decoding from the key frame at or before timeUs. */
    public void seekTo(long timeUs) {
        if (extractor == null || codec == null) {
            return;
        }
        extractor.seekTo(timeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        codec.flush();
        inputDone = false;
        outputDone = false;
        frameTimeUs = -1;
    }

    /** Hands the next piece of the video to the codec. */
    public void decodeNextFrame() {
        if (inputDone || codec == null) {
            return;
        }
        int index = codec.dequeueInputBuffer(TIMEOUT_US);
        if (index < 0) {
            return;
        }
        ByteBuffer buffer = codec.getInputBuffer(index);
        int size = buffer == null ? -1 : extractor.readSampleData(buffer, 0);
        long time = extractor.getSampleTime();
        if (size < 0 || (endTimeUs > 0 && time > endTimeUs)) {
            codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            inputDone = true;
        } else {
            codec.queueInputBuffer(index, 0, size, time, 0);
            extractor.advance();
        }
    }

    /**
     * Takes the next decoded frame and has it drawn into the texture. True when a frame is there
     * (or the video has ended, getFrameTime then gives -1); false when the codec needs more input.
     */
    public boolean advanceFrame() {
        if (outputDone || codec == null) {
            frameTimeUs = -1;
            return true;
        }
        int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
        if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            MediaFormat format = codec.getOutputFormat();
            videoWidth = format.getInteger(MediaFormat.KEY_WIDTH);
            videoHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
            return false;
        }
        if (index < 0) {
            return false;
        }
        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            codec.releaseOutputBuffer(index, false);
            outputDone = true;
            frameTimeUs = -1;
            return true;
        }
        frameTimeUs = info.presentationTimeUs;
        codec.releaseOutputBuffer(index, true);
        synchronized (frameLock) {
            long deadline = System.currentTimeMillis() + FRAME_WAIT_MS;
            while (!frameAvailable) {
                long wait = deadline - System.currentTimeMillis();
                if (wait <= 0) {
                    break;
                }
                try {
                    frameLock.wait(wait);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        return true;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        synchronized (frameLock) {
            frameAvailable = true;
            frameLock.notifyAll();
        }
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    /** The external texture the frames are drawn into. */
    public FrameRenderer getGlTexture() {
        return glTexture;
    }

    /** The current frame has been used; the next advanceFrame waits for a new one. */
    public void releaseOutputBuffer() {
        synchronized (frameLock) {
            frameAvailable = false;
        }
    }

    /** Time of the current frame in microseconds; -1 after the end. */
    public long getFrameTime() {
        return frameTimeUs;
    }

    /** Stops the codec and frees everything opened. */
    public void close() {
        try {
            if (codec != null) {
                try {
                    codec.stop();
                } finally {
                    codec.release();
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "close: " + e);
        }
        codec = null;
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (textureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = 0;
        }
        glTexture = null;
        inputDone = outputDone = true;
    }
}
