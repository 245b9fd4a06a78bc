/*
 * Walks the compress job through Robolectric screens, each built from the intent the one before it
 * started. compressScreen marks the user as paid and taps the tools tab's compress row. It then
 * follows the recorded intents through the picker to the trim screen and waits until that screen
 * shows its second trim time. The export tests either pick a size in the compress dialog and save
 * through the share screens, or get the too-small toast. The gate test checks the VIP guide and a
 * one-use pass kept in preferences. Each getNextStartedActivity call removes the intent it
 * returns, so every step reads its intent once.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.windowmanager.MainPagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import vip.AdSwitchUtil;

/** Compress a video from the home screen's tools tab, and the VIP gate before it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompressJobTest {

    /** The compress screen, reached as the tools tab's compress row leads a paid user to it. */
    private static Activity compressScreen(File video) throws Exception {
        // Without this flag the compress row shows the VIP guide dialog and starts nothing, as the
        // unpaid test shows.
        AdSwitchUtil.setVip(RuntimeEnvironment.getApplication(), true); // a paid user
        Activity home = Robolectric.buildActivity(MainPagerActivity.class).setup().get();
        ToolsDevice.toolsTab(home).findViewById(R.id.rl_tool_compress).performClick();
        Intent toPicker = shadowOf(home).getNextStartedActivity();
        assertEquals("compress", toPicker.getStringExtra("editortype"));
        // The picker is built from the recorded intent so that it receives the "compress" editor
        // type checked just above.
        Activity picker = Robolectric.buildActivity(EditorChooseActivityTab.class, toPicker).setup().get();
        Intent toTrim = ToolsDevice.pick(picker);
        assertEquals(TrimActivity.class.getName(), toTrim.getComponent().getClassName());
        Activity trim = Robolectric.buildActivity(TrimActivity.class, toTrim).setup().get();
        ToolsDevice.surfacesUp(trim);
        // Polling until the second trim label has text keeps the export tests from acting before
        // the trim screen has filled in its times.
        ToolsDevice.await(() -> !((android.widget.TextView) trim.findViewById(R.id.tx_trim_2)).getText().toString().isEmpty());
        return trim;
    }

    @Test
    public void compressToThe320Option() throws Exception {
        File video = ToolsDevice.video("hall.mp4", "640x480", 3);
        Activity trim = compressScreen(video);
        shadowOf(trim).clickMenuItem(R.id.action_video_export);
        RadioGroup options = ShadowDialog.getLatestDialog().findViewById(R.id.compress_radio_group);
        assertEquals(2, options.getChildCount()); // 240p, 320p
        // Index 1 is the second of the two options.
        options.getChildAt(1).performClick();

        Intent toShare = shadowOf(trim).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), toShare.getComponent().getClassName());
        Activity share = Robolectric.buildActivity(ShareActivity.class, toShare).setup().get();
        share.findViewById(R.id.btn_save_to_my_studio).performClick();
        // Saving finishes asynchronously; peek leaves the intent queued so the next line can still
        // take it.
        ToolsDevice.await(() -> shadowOf(share).peekNextStartedActivity() != null);
        Intent result = shadowOf(share).getNextStartedActivity();
        assertEquals(ShareResultActivity.class.getName(), result.getComponent().getClassName());
        File out = new File(result.getStringExtra("path"));
        // At 4:3 the 640x480 source scaled to 320 high would be about 427 wide; the expected pair
        // pins the 424 width the output actually has.
        assertEquals("424\n320", ToolsDevice.probe(out, "stream=width,height"));
        // The message reports both sizes if the output is empty or not smaller than the source.
        assertTrue(out.length() + " of " + video.length(), out.length() > 0 && out.length() < video.length());
        ToolsDevice.awaitListed(out);
    }

    @Test
    public void unpaidUserMeetsTheVipGuideUnlessGivenOneCompress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity home = Robolectric.buildActivity(MainPagerActivity.class).setup().get();
        View compress = ToolsDevice.toolsTab(home).findViewById(R.id.rl_tool_compress);
        compress.performClick();
        // A null intent while the guide is showing means the gate stopped the tap before the
        // picker.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ToolsDevice.inDialog(ToolsDevice.text(R.string.str_vip_guide_desc_clip));

        AppPrefs.savePreferenceInt(app, "compress", 1); // a one-time pass (as a rewarded ad grants)
        // The guide from the first tap is closed before the next tap.
        ShadowDialog.getLatestDialog().dismiss();
        compress.performClick();
        assertEquals(EditorChooseActivityTab.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        compress.performClick(); // the pass is used up
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aVideoAlreadyAt240IsNotCompressed() throws Exception {
        // A 320x240 source is already at the smallest option, so export refuses with a toast and
        // starts no share screen.
        Activity trim = compressScreen(ToolsDevice.video("small.mp4", "320x240", 2));
        shadowOf(trim).clickMenuItem(R.id.action_video_export);
        assertEquals(ToolsDevice.text(R.string.video_size_too_small), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(trim).getNextStartedActivity());
    }
}
