package gif;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes every frame of a GIF stream on its own thread (Glide's GIF decoder does the pixel
 * work). After each frame the listener hears onFrameParsed(true, n) with the frame's 1-based
 * number, at the end onFrameParsed(true, -1); a stream that can't be read ends with
 * onFrameParsed(false, -1). Each frame gets a bitmap of its own.
 */
public class GifDecoder extends Thread {

    private InputStream in;
    private GifDecoderListener listener;
    private final List<GifFrame> frames = new ArrayList<>();
    private volatile boolean released;

    public GifDecoder(InputStream in, GifDecoderListener listener) {
        this.in = in;
        this.listener = listener;
    }

    @Override
    public void run() {
        StandardGifDecoder gif = new StandardGifDecoder(new GifBitmapProvider(new BitmapPoolAdapter()));
        try {
            decode(gif);
        } finally {
            gif.clear();
        }
    }

    private void decode(StandardGifDecoder gif) {
        int status = gif.read(in, 0);
        closeInput();
        if (status != StandardGifDecoder.STATUS_OK || gif.getFrameCount() <= 0) {
            report(false, -1);
            return;
        }
        int count = gif.getFrameCount();
        for (int i = 0; i < count && !released; i++) {
            gif.advance();
            Bitmap bitmap = gif.getNextFrame();
            if (bitmap == null || gif.getStatus() == StandardGifDecoder.STATUS_FORMAT_ERROR) {
                report(false, -1);
                return;
            }
            synchronized (this) {
                if (released) {
                    return;
                }
                frames.add(new GifFrame(bitmap, gif.getDelay(i)));
            }
            report(true, i + 1);
        }
        report(true, -1);
    }

    private void report(boolean parseStatus, int frameIndex) {
        GifDecoderListener l = listener;
        if (!released && l != null) {
            l.onFrameParsed(parseStatus, frameIndex);
        }
    }

    private void closeInput() {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            in = null;
        }
    }

    /** The number of frames decoded so far. */
    public synchronized int getFrameCount() {
        return frames.size();
    }

    /** The decoded frame at the 0-based index, or null when it isn't decoded (yet). */
    public synchronized GifFrame getFrame(int index) {
        if (index < 0 || index >= frames.size()) {
            return null;
        }
        return frames.get(index);
    }

    /** The delay of the decoded frame at the 0-based index in milliseconds, 0 when there is none. */
    public synchronized int getFrameDelay(int index) {
        GifFrame frame = getFrame(index);
        return frame == null ? 0 : frame.delay;
    }

    /**
     * Stops decoding (the thread ends after the frame it is on) and forgets the frames and the
     * listener. The frames' bitmaps stay with whoever took them.
     */
    public void release() {
        released = true;
        listener = null;
        synchronized (this) {
            frames.clear();
        }
    }
}
