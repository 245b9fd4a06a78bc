/*
 * Exercises the trim flows end to end under Robolectric with native graphics. Each test drives
 * real screens: it takes the intent an activity just started, from its shadow, and builds the next
 * activity from it. The quickTrim helper opens the quick trim screen with the extras a picker
 * would send, raises its surfaces and waits until tx_trim_2 has text. Toasts, dialogs and the
 * static Tools.exporting flag are read back as process-wide state to judge each outcome.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.windowmanager.MainPagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import apps.AppInstallChecker;

/** The trim gate, the multi-clip trim, and the export's failure and space checks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrimRulesTest {

    /** The quick trim screen on the video, with its player prepared. */
    private static Activity quickTrim(File video) throws Exception {
        // A playlist of one entry, the video's own path, so the screen has exactly one file to
        // trim.
        ArrayList<String> playlist = new ArrayList<>();
        playlist.add(video.getPath());
        // as the picker opens it for a tapped video
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrimQuickActivity.class)
                .putExtra("editor_type", "trim").putExtra("playlist", playlist)
                .putExtra("name", video.getName()).putExtra("path", video.getPath());
        // setup() runs the activity through create, start and resume and makes it visible, so its
        // views exist for the steps below.
        Activity trim = Robolectric.buildActivity(TrimQuickActivity.class, intent).setup().get();
        // Surfaces are raised before the wait. The wait treats non-empty tx_trim_2 text as the
        // sign that the player is prepared.
        ToolsDevice.surfacesUp(trim);
        ToolsDevice.await(() -> !((TextView) trim.findViewById(R.id.tx_trim_2)).getText().toString().isEmpty());
        return trim;
    }

    /**
     * The cut tool is gated for unpaid users: the tap must start no screen and must show the VIP
     * dialog with the trim privilege text.
     */
    @Test
    public void unpaidCutMeetsTheTrimVipGuide() throws Exception {
        Activity home = Robolectric.buildActivity(MainPagerActivity.class).setup().get();
        ToolsDevice.toolsTab(home).findViewById(R.id.rl_tool_cut).performClick();
        // A null next-started intent proves the tap stopped at the gate instead of opening a trim
        // screen.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ToolsDevice.inDialog(ToolsDevice.text(R.string.string_vip_privilege_trim));
    }

    @Test
    public void multiClipTrimJoinsTheChosenParts() throws Exception {
        // A 4-second 320x240 source, long enough to hold the two separate one-second ranges picked
        // below.
        File video = ToolsDevice.video("match.mp4", "320x240", 4);
        // A share from another app, aimed straight at TrimMultiViewActivity, which hands the video
        // on to the clip selector.
        Intent send = new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(video))
                .setClass(RuntimeEnvironment.getApplication(), TrimMultiViewActivity.class);
        Activity shareIn = Robolectric.buildActivity(TrimMultiViewActivity.class, send).setup().get();
        Activity select = Robolectric.buildActivity(TrimMultiSelectClipActivity.class,
                shadowOf(shareIn).getNextStartedActivity()).setup().get();
        ToolsDevice.surfacesUp(select);
        ToolsDevice.await(() -> !((TextView) select.findViewById(R.id.tx_trim_2)).getText().toString().isEmpty());
        // Order matters: a range is set first, then btn_next_editor_choose adds it. This is done
        // twice, for 1 to 2 s and then 3 to 4 s.
        ToolsDevice.preciseTime(select, "1", "2");
        select.findViewById(R.id.btn_next_editor_choose).performClick();
        ToolsDevice.preciseTime(select, "3", "4");
        select.findViewById(R.id.btn_next_editor_choose).performClick();
        shadowOf(select).clickMenuItem(R.id.action_preview);

        // Preview, export and share each start the next screen. Each is built from the intent its
        // predecessor started.
        Activity preview = Robolectric.buildActivity(TrimMultiClipPreviewActivity.class,
                shadowOf(select).getNextStartedActivity()).setup().get();
        shadowOf(preview).clickMenuItem(R.id.action_trim_multi_export);
        Activity share = Robolectric.buildActivity(ShareActivity.class, shadowOf(preview).getNextStartedActivity())
                .setup().get();
        share.findViewById(R.id.btn_save_to_my_studio).performClick();
        // Saving works in the background. The test waits until the share screen starts a screen,
        // whose "path" extra names the joined file.
        ToolsDevice.await(() -> shadowOf(share).peekNextStartedActivity() != null);
        File out = new File(shadowOf(share).getNextStartedActivity().getStringExtra("path"));
        int ms = ToolsDevice.millis(out); // two 1 s parts, joined by stream copy (audio frames may run over)
        // Two parts of 1000 ms give 2000 ms. The bounds accept 200 ms short and 600 ms over.
        assertTrue("lasts " + ms, ms >= 1800 && ms <= 2600);
    }

    @Test
    public void aSourceGoneBeforeTheExportIsReportedAsFailed() throws Exception {
        File video = ToolsDevice.video("lost.mp4", "320x240", 3);
        // A 3-second source on the quick trim screen, with 1 to 2 s selected before the file
        // disappears.
        Activity trim = quickTrim(video);
        ToolsDevice.preciseTime(trim, "1", "2");
        assertTrue(video.delete()); // removed meanwhile (e.g. from the gallery)
        shadowOf(trim).clickMenuItem(R.id.action_video_export);
        // A missing source is reported through the merge_info toast, and no result screen is
        // started.
        ToolsDevice.await(() -> ToolsDevice.text(R.string.merge_info).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(trim).getNextStartedActivity());
    }

    @Test
    public void tooLittleSpaceStopsTheExport() throws Exception {
        File video = ToolsDevice.video("big.mp4", "320x240", 3);
        Activity trim = quickTrim(video);
        // Registered after the trim screen is open and just before the export, so only the export
        // meets the low figure.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 2, 2); // 8 KiB free
        shadowOf(trim).clickMenuItem(R.id.action_video_export);
        assertTrue(ShadowToast.getTextOfLatestToast(),
                ShadowToast.getTextOfLatestToast().startsWith(ToolsDevice.text(R.string.share_no_enough_space)));
        // The static Tools.exporting flag must end false, showing the refused export left nothing
        // marked as running.
        assertEquals(false, Tools.exporting);
        assertNull(shadowOf(trim).getNextStartedActivity());
    }

    @Test
    public void aLegacyVideoSharedInOpensTheInstalledCompanionApp() throws Exception {
        // A one-second .avi, which the share-in screen sends to the companion app instead of
        // trimming it.
        File video = ToolsDevice.video("old.avi", "320x240", 1);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).checkActivities(true); // as on a phone: an intent nothing takes is refused
        // The companion is installed both as a package and as an activity with a MAIN/LAUNCHER
        // filter. With checkActivities on, a launch intent for it can then resolve.
        ComponentName companion = new ComponentName(AppInstallChecker.COMPRESS_APP_PACKAGE, "compress.Main");
        PackageInfo installed = new PackageInfo();
        installed.packageName = companion.getPackageName();
        shadowOf(app.getPackageManager()).installPackage(installed);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(companion);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(companion, launcher);
        Intent send = new Intent(Intent.ACTION_SEND).setType("video/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(video))
                .setClass(app, TrimMultiViewActivity.class);
        Activity shareIn = Robolectric.buildActivity(TrimMultiViewActivity.class, send).setup().get();
        // The share-in screen must start exactly the companion's launcher activity and then finish
        // itself.
        assertEquals(companion, shadowOf(shareIn).getNextStartedActivity().getComponent());
        assertTrue(shareIn.isFinishing());
    }
}
