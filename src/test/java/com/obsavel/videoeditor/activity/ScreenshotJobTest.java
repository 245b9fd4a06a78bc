/*
 * Runs one screenshot end to end. The bubble's brush opens PaintBrushActivity, the capture tap
 * asks for screen projection, and the test grants it. One blue frame is then composed into the
 * reader the app mirrors, and the test checks the PNG saved in the redirected pictures folder. It
 * also checks the database row, the screenshots tab entry and the viewer that opens from it.
 * picturesOnSdCard, has and waitBeforeTapping are static so ScreenshotRulesTest can reuse them.
 * waitBeforeTapping has to come before each capture tap.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.HardwareRenderer;
import android.graphics.RenderNode;
import android.media.ImageReader;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.windowmanager.FloatWindowManager;
import com.obsavel.videoeditor.windowmanager.Home;
import com.obsavel.videoeditor.windowmanager.ImageDetail;
import com.obsavel.videoeditor.windowmanager.ImageDetailDao;
import com.obsavel.videoeditor.windowmanager.ImageListFragment;
import com.obsavel.videoeditor.windowmanager.MainPagerActivity;
import com.obsavel.videoeditor.windowmanager.RecorderDevice;

import app.editor.adapter.SectionedRecyclerAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** A screenshot taken with the bubble's brush is saved, listed in the screenshots tab and opened there. */
@RunWith(RobolectricTestRunner.class)
public class ScreenshotJobTest {
    /**
     * A fresh folder for each test, deleted afterwards, that stands in as the root of the second
     * volume.
     */
    @Rule
    public TemporaryFolder sdCard = new TemporaryFolder();

    /** The pictures folder the settings choose on a second volume (inside the app's folder there). */
    static File picturesOnSdCard(File volume, Application app) {
        // The folder is only recorded in the settings, not created. Callers that check it must
        // handle it being missing.
        File dir = new File(volume, "Android/data/" + app.getPackageName() + "/MasterRecorder/Pictures");
        AppPrefs.setSaveImgPath(app, dir.getPath());
        return dir;
    }

    static boolean has(List<ImageDetail> rows, String path) {
        // A null list counts as not containing the path. Paths are matched exactly.
        return rows != null && rows.stream().anyMatch(row -> path.equals(row.getImagePath()));
    }

    /** The capture button ignores a tap within 2 s of the last one (an earlier test's included). */
    static void waitBeforeTapping() throws InterruptedException {
        Thread.sleep(2000);
    }

    /** The system composes one frame of the screen, all in the colour, into the reader the capture mirrors. */
    private static void screenShows(ImageReader mirror, int color) {
        // Sized to the reader, so the single colour covers every pixel of the captured frame.
        RenderNode screen = new RenderNode("screen");
        screen.setPosition(0, 0, mirror.getWidth(), mirror.getHeight());
        screen.beginRecording().drawColor(color);
        // The recording must be closed before the renderer can draw the node.
        screen.endRecording();
        HardwareRenderer compositor = new HardwareRenderer();
        compositor.setContentRoot(screen);
        // The renderer draws into the reader's own surface, so the app's reader receives the image
        // as if the system had composed the screen.
        compositor.setSurface(mirror.getSurface());
        // setWaitForPresent(true) makes the call return only after the frame is presented, so the
        // image is already in the reader when the looper is idled.
        compositor.createRenderRequest().setWaitForPresent(true).syncAndDraw();
        compositor.destroy();
    }

    @Test
    public void brushScreenshotIsSavedListedAndOpened() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new RecorderDevice(); // a fresh process: no floating windows yet
        MainPagerActivity home = Home.open();
        // Set before the capture, so the saved file lands in the temporary folder and can be
        // counted there.
        File pictures = picturesOnSdCard(sdCard.getRoot(), app);
        FloatWindowManager.showBubbleWindow(app, true, 300); // the bubble, as FloatWindowService shows it
        Home.forgetStarted(home);
        // The bubble view is reached through a static field of FloatWindowManager and tapped on
        // its brush icon.
        FloatWindowManager.bubbleView.findViewById(R.id.paintIv).performClick();
        PaintBrushActivity screen = Home.start(Home.next(home), PaintBrushActivity.class);

        waitBeforeTapping();
        Home.tap(screen, R.id.ll_screen_captured);
        // The capture tap asks for a result, namely the projection consent, which is answered with
        // RESULT_OK and the granted data.
        ShadowActivity.IntentForResult ask = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(ask.intent, Activity.RESULT_OK, RecorderDevice.grantedProjection());
        // the reader whose surface the app gave the virtual display: the host composes no screen into it
        screenShows(ReflectionHelpers.<ImageReader>getField(screen, "imageReader"), Color.BLUE);
        // Lets delayed work posted on the main thread during the capture run, 600 ms of looper
        // time.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // The screen's screenshot popup is set only once the image has been saved.
        Home.await("the saved screenshot", () -> screen.screenshotPopup != null);

        File[] saved = pictures.listFiles();
        // The folder starts empty in each run, so exactly one file means this capture wrote
        // exactly one image.
        assertEquals(1, saved.length);
        String path = saved[0].getPath();
        byte[] bytes = java.nio.file.Files.readAllBytes(saved[0].toPath());
        Bitmap png = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // A blue centre pixel shows that the composed frame, not a blank image, is what was
        // encoded.
        assertEquals(Color.BLUE, png.getPixel(png.getWidth() / 2, png.getHeight() / 2));
        assertTrue(has(new ImageDetailDao(app).getAllImageDetails(), path));

        ViewPager tabs = home.findViewById(R.id.viewPager);
        // FragmentPagerAdapter tags each page as "android:switcher:" plus the pager id plus the
        // page index; index 1 is the screenshots page.
        ImageListFragment shots = (ImageListFragment) home.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + tabs.getId() + ":1");
        Home.await("the screenshots tab", () -> has(shots.imageList, path));
        RecyclerView grid = shots.getView().findViewById(R.id.gv_image_list);
        grid.measure(0, 0);
        // Measuring and laying out the grid creates its view holders. Without this,
        // findViewHolderForAdapterPosition would return null.
        grid.layout(0, 0, 1080, 1920);
        List<?> items = ((SectionedRecyclerAdapter<?>) grid.getAdapter()).getItems();
        int position = 0;
        // The adapter mixes section entries with ImageDetail rows, so the scan skips to the first
        // row whose path matches. If no row matches, get throws IndexOutOfBoundsException.
        while (!(items.get(position) instanceof ImageDetail && path.equals(((ImageDetail) items.get(position)).getImagePath()))) {
            position++;
        }
        Home.forgetStarted(home);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        ImageLookActivity look = Home.start(Home.next(home), ImageLookActivity.class);
        assertEquals(path, look.imagePath);
        // Three seconds of looper time for the brush screen to finish once the viewer has opened.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(screen.isFinishing());
    }
}
