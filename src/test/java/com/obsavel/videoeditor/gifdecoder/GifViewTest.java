package com.obsavel.videoeditor.gifdecoder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import com.dravelor.recorder.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import pl.droidsonroids.gif.GifDrawable;

/** GIF stickers and guides (jobs 15, 17): GifView plays a GIF stream frame after frame, as ffmpeg decodes it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifViewTest {
    @Test
    public void playsTheGifFrames() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GifView view = new GifView(activity);
        activity.setContentView(view);
        view.setGifImage(activity.getResources().openRawResource(R.raw.anime_launch_guide2));

        GifDrawable gif = (GifDrawable) view.getDrawable();
        int[][] expected = ffmpegFrames(activity, R.raw.anime_launch_guide2, gif.getIntrinsicWidth() * gif.getIntrinsicHeight());
        assertEquals(expected.length, gif.getNumberOfFrames());
        assertArrayEquals(expected[0], pixels(gif.getCurrentFrame()));
        // it plays on by itself: the next frame comes after the first one's delay
        long end = System.currentTimeMillis() + 5000;
        while (gif.getCurrentFrameIndex() == 0 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        gif.stop();
        int shown = gif.getCurrentFrameIndex();
        assertTrue("a later frame is shown", shown > 0);
        assertArrayEquals(expected[shown], pixels(gif.getCurrentFrame()));
    }

    @Test
    public void streamThatIsNoGifLeavesTheViewEmpty() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GifView view = new GifView(activity);
        view.setGifImage(new ByteArrayInputStream("GIF89a, then nothing".getBytes()));
        assertNull(view.getDrawable());
    }

    private static int[] pixels(Bitmap bitmap) {
        int[] px = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(px, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return px;
    }

    /** the GIF's frames as ffmpeg composes them, ARGB */
    private static int[][] ffmpegFrames(Activity activity, int rawId, int frameSize) throws Exception {
        File gif = File.createTempFile("gif", ".gif");
        gif.deleteOnExit();
        try (InputStream in = activity.getResources().openRawResource(rawId)) {
            Files.copy(in, gif.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Process p = new ProcessBuilder("ffmpeg", "-nostdin", "-v", "error", "-i", gif.getPath(),
                "-fps_mode", "passthrough", "-f", "rawvideo", "-pix_fmt", "bgra", "-").start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        p.getInputStream().transferTo(out);
        assertEquals(0, p.waitFor());
        IntBuffer all = ByteBuffer.wrap(out.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
        int[][] frames = new int[all.remaining() / frameSize][frameSize];
        for (int[] frame : frames) all.get(frame);
        return frames;
    }
}
