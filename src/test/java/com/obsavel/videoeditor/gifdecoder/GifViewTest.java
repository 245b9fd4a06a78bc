/*
 * Checks that GifView, given a stream that has the GIF header but no image data, ends up with no
 * drawable. A plain Robolectric Activity provides the context.
 */
package com.obsavel.videoeditor.gifdecoder;

import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;

/** GIF stickers and guides: a stream that is no GIF leaves GifView empty. */
@RunWith(RobolectricTestRunner.class)
public class GifViewTest {
    @Test
    public void streamThatIsNoGifLeavesTheViewEmpty() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GifView view = new GifView(activity);
        // Only the header signature is present, so there are no frames to decode.
        view.setGifImage(new ByteArrayInputStream("GIF89a, then nothing".getBytes()));
        assertNull(view.getDrawable());
    }
}
