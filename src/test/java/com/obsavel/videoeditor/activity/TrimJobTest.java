/*
 * Drives the trim tool end to end under Robolectric. ToolsDevice makes a 4 s video in the camera
 * folder, and the tools tab's cut button opens the picker. The picker hands the video to the quick
 * trim screen, where the precise-time dialog picks 1 s to 2.5 s. Exporting must open the
 * share-result screen with a file in the app's video folder that the exported-videos list shows.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.windowmanager.MainPagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import app.audiomix.FileManager;

import vip.AdSwitchUtil;

/** Trim a video from the home screen's tools tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrimJobTest {

    @Test
    public void toolsTabCutSavesTheChosenPart() throws Exception {
        File video = ToolsDevice.video("walk.mp4", "320x240", 4);
        AdSwitchUtil.setVip(RuntimeEnvironment.getApplication(), true); // a paid user
        Activity home = Robolectric.buildActivity(MainPagerActivity.class).setup().get();
        ToolsDevice.toolsTab(home).findViewById(R.id.rl_tool_cut).performClick();
        Intent toPicker = shadowOf(home).getNextStartedActivity();
        assertEquals("trim", toPicker.getStringExtra("editortype"));

        Activity picker = Robolectric.buildActivity(EditorChooseActivityTab.class, toPicker).setup().get();
        Intent toTrim = ToolsDevice.pick(picker);
        assertEquals(TrimQuickActivity.class.getName(), toTrim.getComponent().getClassName());
        Activity trim = Robolectric.buildActivity(TrimQuickActivity.class, toTrim).setup().get();
        ToolsDevice.surfacesUp(trim);
        TextView end = trim.findViewById(R.id.tx_trim_2);
        // Waits until the end label shows the whole 4 s video's length.
        ToolsDevice.await(() -> end.getText().toString().equals("00:04"));

        // Sets the part to 1 s through 2.5 s, so the expected output is 2500 - 1000 = 1500 ms
        // long.
        ToolsDevice.preciseTime(trim, "1", "2.5");
        shadowOf(trim).clickMenuItem(R.id.action_video_export);
        // ToolsDevice.await idles the main looper every 100 ms for up to 600 rounds, so the export
        // gets about a minute to start the next screen.
        ToolsDevice.await(() -> shadowOf(trim).peekNextStartedActivity() != null);

        Intent result = shadowOf(trim).getNextStartedActivity();
        assertEquals(ShareResultActivity.class.getName(), result.getComponent().getClassName());
        File out = new File(result.getStringExtra("path"));
        assertEquals(new File(FileManager.getOutputDir(3)), out.getParentFile()); // the app's video folder
        int ms = ToolsDevice.millis(out);
        // This is the 1500 ms part with a 200 ms margin below and 400 ms above.
        assertTrue("lasts " + ms, ms >= 1300 && ms <= 1900);
        // Polls the first ten saved videos until one has this path.
        ToolsDevice.awaitListed(out);
    }
}
