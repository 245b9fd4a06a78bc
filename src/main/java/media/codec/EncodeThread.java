/*
 * Drives the hardware export encoding. A run loop compares MyView.outputFrameCnt with its own
 * count of encoded frames, converts each new frame to I420 and queues it. Encoded output is
 * drained into a MediaMuxer as it goes. Callers construct the thread, set the output path (and
 * optionally size, rate and handler), then run it on its own thread. The static stop flag is
 * shared by every instance. createEncoder, queue, drain and release are package-level helpers that
 * EncoderProbe reuses.
 */
package media.codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;

import com.obsavel.videoeditor.tool.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;

import editor.render.MyView;
import hl.productor.fxlib.FrameRenderer;
import hl.productor.fxlib.FxRenderer;

/**
 * Hardware (MediaCodec H.264) encoding of an export: while the render thread draws output frames
 * (MyView counts them), each new frame is taken from the encode buffer, turned into YUV and
 * encoded; the video goes into an MP4 at the output path. The thread ends when the export ends or
 * requestStop is called; a failure is reported to the handler as message 23 (export stopped).
 */
public class EncodeThread implements Runnable {
    private static final String TAG = "EncodeThread";
    /**
     * Each wait for a codec input or output buffer lasts at most 10 ms.
     */
    private static final long TIMEOUT_US = 10000;
    /**
     * Static so that requestStop reaches the running loop without a reference to it, and volatile
     * so the loop sees the write. The constructor clears it, so a stop aimed at an earlier export
     * does not end the next one.
     */
    private static volatile boolean stopRequested = false;

    private final FxRenderer renderer;
    /**
     * Sets both the timestamp spacing (25 fps gives 40000 µs) and the format's frame rate, which
     * is truncated to an int.
     */
    private float frameRate = 25.0f;
    private int width;
    private int height;
    private Handler handler;
    private String outputPath;

    public EncodeThread(FxRenderer renderer) {
        this.renderer = renderer;
        stopRequested = false;
    }

    /** Ends the running encoding after the frame being encoded. */
    public static void requestStop() {
        stopRequested = true;
    }

    public void setFrameRate(float frameRate) {
        this.frameRate = frameRate;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    @Override
    public void run() {
        // A width or height that is unset or not positive falls back to the renderer's output
        // size.
        int w = width > 0 ? width : renderer.getOutWidth();
        int h = height > 0 ? height : renderer.getOutHeight();
        // The stride keeps the full read-back row width before rounding. For example, width 721
        // gives a stride of 721 and an encoded width of 720.
        int stride = w;
        // Clears the lowest bit so both sides are even, because 4:2:0 chroma covers 2x2 blocks:
        // 721 becomes 720, and 1080 stays 1080.
        w &= ~1;
        h &= ~1;
        MediaCodec codec = null;
        MediaMuxer muxer = null;
        try {
            codec = createEncoder(w, h, frameRate);
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // A one-element array so that drain can record the muxer track once the codec reports
            // its format.
            int[] track = {-1};
            int encoded = 0;
            // Timestamps come from the frame count, not the clock: at 29.97 fps the step is
            // 1000000/29.97, truncated to 33366 µs.
            long frameUs = (long) (1000000 / frameRate);
            // Holds the luma plane plus two quarter-size chroma planes. At 1280x720 that is 921600
            // + 2 × 230400 = 1382400 bytes. The array is reused for every frame.
            byte[] yuv = new byte[w * h * 3 / 2];
            while (!stopRequested) {
                // Read before the frame check, so after the export ends the loop still encodes
                // every frame already counted and breaks only when none is left.
                boolean exportOver = !MyView.outputMode || MyView.openGLexportEnd;
                if (MyView.outputFrameCnt > encoded) {
                    ByteBuffer frame = MyView.getEncodeBuffer();
                    // A counted frame with no buffer yet is retried on the next pass, since
                    // encoded does not advance.
                    if (frame != null) {
                        toYuv420(frame, FrameRenderer.pixelFormat, stride, w, h, yuv);
                        queue(codec, yuv, encoded * frameUs, false);
                        encoded++;
                    }
                } else if (exportOver) {
                    break;
                } else {
                    // Waits briefly for the renderer to produce the next frame instead of
                    // spinning.
                    Thread.sleep(5);
                }
                // A non-blocking drain on every pass frees output buffers, so the codec keeps
                // accepting input in queue.
                drain(codec, muxer, track, false);
            }
            // Reached after the export ends or a stop request. The end-of-stream marker gets the
            // time just after the last frame.
            queue(codec, null, encoded * frameUs, true);
            // Blocks until the codec signals the end, so every encoded frame reaches the muxer
            // before release.
            drain(codec, muxer, track, true);
            Logger.info(TAG, "encoded " + encoded + " frames to " + outputPath);
        } catch (Exception e) {
            Logger.error(TAG, "encoding failed: " + e);
            if (handler != null) {
                handler.sendEmptyMessage(23);
            }
        } finally {
            release(codec, muxer);
        }
    }

    /** An H.264 encoder of w x h taking YUV420 byte frames, started. */
    static MediaCodec createEncoder(int w, int h, float frameRate) throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, w, h);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
        // The bit rate is four bits per pixel per second with a 500000 floor. 1280x720 gives
        // 3686400, and 320x240 (307200) is raised to 500000.
        format.setInteger(MediaFormat.KEY_BIT_RATE, Math.max(w * h * 4, 500000));
        format.setInteger(MediaFormat.KEY_FRAME_RATE, (int) frameRate);
        // Requests a key frame every second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        MediaCodec codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        return codec;
    }

    /** Queues one frame (null with endOfStream to end the stream). */
    static void queue(MediaCodec codec, byte[] yuv, long timeUs, boolean endOfStream) {
        int index = -1;
        // Blocks the caller, 10 ms per try, until the codec frees an input buffer.
        while (index < 0) {
            index = codec.dequeueInputBuffer(TIMEOUT_US);
        }
        if (endOfStream) {
            // The end of the stream is an empty buffer that carries only the end flag.
            codec.queueInputBuffer(index, 0, 0, timeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            return;
        }
        ByteBuffer input = codec.getInputBuffer(index);
        input.clear();
        // Copies at most the buffer's capacity, so the copy never overflows the codec's buffer.
        int size = Math.min(yuv.length, input.capacity());
        input.put(yuv, 0, size);
        codec.queueInputBuffer(index, 0, size, timeUs, 0);
    }

    /** Writes encoded data to the muxer; with untilEnd it waits for the end of the stream. */
    static void drain(MediaCodec codec, MediaMuxer muxer, int[] track, boolean untilEnd) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            // In the non-blocking case, no output yet means return. When waiting for the end, the
            // loop simply tries again. Other negative codes also loop.
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!untilEnd) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The codec reports its format once, before the first data. The track is added and
                // the muxer started here, so samples can only be written after this.
                track[0] = muxer.addTrack(codec.getOutputFormat());
                muxer.start();
            } else if (index >= 0) {
                ByteBuffer data = codec.getOutputBuffer(index);
                // Codec config data (SPS/PPS) already reaches the muxer through the format passed
                // to addTrack, so it is not written as a sample.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    info.size = 0;
                }
                if (info.size > 0 && track[0] >= 0 && data != null) {
                    // Limits the buffer to this sample's bytes for writeSampleData.
                    data.position(info.offset);
                    data.limit(info.offset + info.size);
                    muxer.writeSampleData(track[0], data, info);
                }
                // Each output buffer goes back to the codec whether it was written or not. False
                // means it is not rendered to a surface.
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    /**
     * Each object is stopped then released, with the release in a finally block so it happens even
     * when stop throws. The two objects are handled in separate tries, so a codec failure does not
     * skip the muxer. A muxer that never started throws on stop; that is logged and it is still
     * released.
     */
    static void release(MediaCodec codec, MediaMuxer muxer) {
        try {
            if (codec != null) {
                try {
                    codec.stop();
                } finally {
                    codec.release();
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "codec release: " + e);
        }
        try {
            if (muxer != null) {
                try {
                    muxer.stop();
                } finally {
                    muxer.release();
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "muxer release: " + e);
        }
    }

    /**
     * Converts a read-back frame (pixelFormat 2 RGBA8888, else RGB565; rows of stride pixels, GL
     * rows start at the bottom) into YUV420 planar (I420) of w x h, top row first.
     */
    static void toYuv420(ByteBuffer frame, int pixelFormat, int stride, int w, int h, byte[] out) {
        // Bytes per pixel: 4 for RGBA8888, 2 for RGB565.
        int bpp = pixelFormat == 2 ? 4 : 2;
        // Plane offsets for 1280x720: U starts at 921600 and V at 921600 + 230400 = 1152000.
        int uOffset = w * h;
        int vOffset = uOffset + w * h / 4;
        for (int y = 0; y < h; y++) {
            // GL read-back rows run bottom-up, so output row y reads source row h-1-y. With h =
            // 720, row 0 comes from row 719.
            int srcRow = (h - 1 - y) * stride;
            for (int x = 0; x < w; x++) {
                int p = (srcRow + x) * bpp;
                // Stops when the frame buffer is shorter than the expected size; the rest of out
                // keeps what it held before.
                if (p + bpp > frame.capacity()) {
                    return;
                }
                int r;
                int g;
                int b;
                if (bpp == 4) {
                    // Reads the bytes as R, G, B in that order; alpha is ignored.
                    r = frame.get(p) & 0xff;
                    g = frame.get(p + 1) & 0xff;
                    b = frame.get(p + 2) & 0xff;
                } else {
                    // Joins two bytes, low byte first, into a 16-bit 5-6-5 value, then scales each
                    // field up to 8 bits. For example, 0xF800 gives r 248, g 0, b 0.
                    int v = (frame.get(p) & 0xff) | ((frame.get(p + 1) & 0xff) << 8);
                    r = ((v >> 11) & 0x1f) << 3;
                    g = ((v >> 5) & 0x3f) << 2;
                    b = (v & 0x1f) << 3;
                }
                // Uses the BT.601 limited-range integer form. Black gives 16, and r = g = b = 248
                // gives ((220 × 248 + 128) >> 8) + 16 = 229.
                out[y * w + x] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // Chroma comes from the top-left pixel of each 2x2 block only, with no averaging.
                if ((y & 1) == 0 && (x & 1) == 0) {
                    // The index into the quarter-size planes. At w = 720, pixel x = 10, y = 4 maps
                    // to 2 × 360 + 5 = 725.
                    int i = (y / 2) * (w / 2) + x / 2;
                    out[uOffset + i] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    out[vOffset + i] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
