/*
 * Tests whether this device can run 1080p hardware encoding. It does so with the same encoder
 * setup and helpers that EncodeThread uses for exports. probe starts a named thread, which runs
 * encodeTestFile synchronously and passes the result to the callback on that thread, not the
 * caller's.
 */
package media.codec;

import android.media.MediaCodec;
import android.media.MediaMuxer;

import com.obsavel.videoeditor.tool.Logger;

import java.io.File;

/**
 * Checks on a worker thread whether this device can encode 1080p video: a few frames are encoded
 * into a test file and the result goes to the callback (0 success, -1 failure).
 */
public class EncoderProbe {
    private static final String TAG = "EncoderProbe";
    /**
     * Fixed 1080p frame size; with EncodeThread's formula the bit rate becomes 8294400.
     */
    static final int WIDTH = 1920;
    static final int HEIGHT = 1080;
    static final int FRAMES = 10;

    public interface ProbeCallback {
        void onResult(int result);
    }

    /**
     * Returns at once; the result arrives later on the probe thread.
     */
    public static void probe(final String outputPath, final ProbeCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int result = encodeTestFile(outputPath);
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        }, TAG).start();
    }

    static int encodeTestFile(String outputPath) {
        MediaCodec codec = null;
        MediaMuxer muxer = null;
        try {
            // Creates the missing parent directories so the muxer can create the file.
            File parent = new File(outputPath).getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            codec = EncodeThread.createEncoder(WIDTH, HEIGHT, 25.0f);
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int[] track = {-1};
            byte[] yuv = new byte[WIDTH * HEIGHT * 3 / 2];
            for (int i = 0; i < FRAMES; i++) {
                // Fills every plane with one value that changes per frame (16, 36, … 196), so each
                // test frame differs.
                java.util.Arrays.fill(yuv, (byte) (16 + i * 20));
                // Timestamps are 40000 µs apart, matching the 25 fps the encoder was set up with.
                EncodeThread.queue(codec, yuv, i * 40000L, false);
                EncodeThread.drain(codec, muxer, track, false);
            }
            EncodeThread.queue(codec, null, FRAMES * 40000L, true);
            EncodeThread.drain(codec, muxer, track, true);
            // Counts as success only if the codec reported an output format, so a track was added;
            // encoding without any output counts as failure.
            return track[0] >= 0 ? 0 : -1;
        } catch (Exception e) {
            Logger.error(TAG, "1080p encoding probe failed: " + e);
            return -1;
        } finally {
            EncodeThread.release(codec, muxer);
            // The test file is deleted whether the probe passed or failed; only the number reaches
            // the callback.
            new File(outputPath).delete();
        }
    }
}
