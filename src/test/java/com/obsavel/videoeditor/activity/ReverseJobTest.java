/*
 * Drives a video shared to the "reverse" target through the app's screens, using Robolectric with
 * native graphics, and checks the exported file and the trim screen's lifecycle. reverseScreen is
 * the common start. It sends an ACTION_SEND intent to TrimReverseViewActivity, checks that the
 * forwarded intent carries editor_type "video_reverse", builds TrimActivity from it and waits for
 * the player. The first test follows export, the share screen, its save button and the full-screen
 * export through to the result screen. The others check the output folder, or count surface
 * callbacks after a stop-and-restart cycle.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.SurfaceView;

import com.dravelor.recorder.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import app.audiomix.FileManager;

/** Reverse a video shared to the app ("reverse" share target). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReverseJobTest {

    @Test
    public void sharedVideoComesOutReversed() throws Exception {
        // A 320x240 source lasting 3 seconds; the result's length is later checked against 3000
        // ms.
        File video = ToolsDevice.video("dawn.mp4", "320x240", 3);
        Activity trim = reverseScreen(video).get();
        // Exporting from the trim screen starts the share screen, whose intent is read back as the
        // next started activity.
        shadowOf(trim).clickMenuItem(R.id.action_video_export);
        Intent toShare = shadowOf(trim).getNextStartedActivity();
        Activity share = Robolectric.buildActivity(ShareActivity.class, toShare).setup().get();
        share.findViewById(R.id.btn_save_to_my_studio).performClick();
        Intent toExport = shadowOf(share).getNextStartedActivity();
        assertEquals(FullScreenExportToolsActivity.class.getName(), toExport.getComponent().getClassName());

        // setup does not report window focus, so windowFocusChanged(true) is delivered on its own,
        // as a shown window would receive it.
        Activity export = Robolectric.buildActivity(FullScreenExportToolsActivity.class, toExport).setup()
                .windowFocusChanged(true).get();
        // peek leaves the intent queued, so the getNextStartedActivity call below still receives
        // it once the export has started the result screen.
        ToolsDevice.await(() -> shadowOf(export).peekNextStartedActivity() != null);
        Intent result = shadowOf(export).getNextStartedActivity();
        assertEquals(ShareResultActivity.class.getName(), result.getComponent().getClassName());
        File out = new File(result.getStringExtra("path"));
        // The result must be within 300 ms of the source: 2800 ms passes, but 3300 ms fails
        // because a difference of exactly 300 is not below 300.
        assertTrue(Math.abs(ToolsDevice.millis(out) - 3000) < 300);
        // the source fades in from black, so its reverse starts bright
        assertTrue(ToolsDevice.firstLuma(out) > ToolsDevice.firstLuma(video) + 50);
        ToolsDevice.awaitListed(out);
    }

    /** The video shared to the "reverse" target: the reverse screen it opens, with its player prepared. */
    private static ActivityController<TrimActivity> reverseScreen(File video) throws Exception {
        // The target class is set explicitly, so the intent reaches the share entry screen without
        // being resolved by its MIME type.
        Intent send = new Intent(Intent.ACTION_SEND).setType("video/mp4")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(video))
                .setClass(org.robolectric.RuntimeEnvironment.getApplication(), TrimReverseViewActivity.class);
        Activity shareIn = Robolectric.buildActivity(TrimReverseViewActivity.class, send).setup().get();
        Intent toTrim = shadowOf(shareIn).getNextStartedActivity();
        assertEquals("video_reverse", toTrim.getStringExtra("editor_type"));

        // The controller is returned rather than the activity, so callers can drive its lifecycle
        // afterwards.
        ActivityController<TrimActivity> trim = Robolectric.buildActivity(TrimActivity.class, toTrim).setup();
        ToolsDevice.surfacesUp(trim.get());
        // A non-empty second trim label is taken as the sign that the player has been prepared.
        ToolsDevice.await(() -> !((android.widget.TextView) trim.get().findViewById(R.id.tx_trim_2)).getText().toString().isEmpty());
        return trim;
    }

    @Test
    public void theExportMakesTheReverseFolderItWritesTo() throws Exception {
        ActivityController<TrimActivity> trim = reverseScreen(ToolsDevice.video("dusk.mp4", "320x240", 1));
        // The folder is checked absent first, so finding the directory after the tap shows that
        // the export created it.
        File folder = new File(FileManager.getReverseOutputDir());
        assertFalse(folder.exists());
        shadowOf(trim.get()).clickMenuItem(R.id.action_video_export);
        assertTrue(folder.isDirectory());
    }

    @Test
    public void backFromTheShareScreenTheSurfaceBuildsOnePlayer() throws Exception {
        ActivityController<TrimActivity> trim = reverseScreen(ToolsDevice.video("noon.mp4", "320x240", 1));
        shadowOf(trim.get()).clickMenuItem(R.id.action_video_export); // the preview player is released
        // The full path back to this screen from the share screen: pause, stop, restart, start and
        // resume.
        trim.pause().stop().restart().start().resume();
        SurfaceView surface = trim.get().findViewById(R.id.player_surface_def);
        assertEquals(1, shadowOf(surface).getFakeSurfaceHolder().getCallbacks().size()); // one player per surface
    }
}
