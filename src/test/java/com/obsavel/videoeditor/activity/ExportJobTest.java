/*
 * Drives export from the editor under Robolectric: shareScreen taps the editor's export item and
 * shows the share screen it starts, laid out and focused, and export goes on to tap "save to my
 * studio", pick a quality in the dialog that follows and return the intent that starts. The first
 * test checks that an HD save reaches FullScreenExportActivity carrying the project; the second
 * builds the result screen directly on a 1 s file and checks its SMS button.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dravelor.recorder.editor.R;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendRule;

/** Export from the editor; the share screen's "save" at HD quality hands the project to the export screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExportJobTest {
    @ClassRule
    public static final BackendRule BACKEND = new BackendRule();

    /** In the editor, "export": the share screen it opens. */
    static ShareActivity shareScreen(EditorActivity editor) {
        shadowOf(editor).clickMenuItem(R.id.action_export);
        // The looper is idled so anything the menu handler posts runs before the started intent is
        // read.
        ShadowLooper.idleMainLooper();
        return EditorScreens.show(ShareActivity.class, shadowOf(editor).getNextStartedActivity());
    }

    /** In the editor, "export", then "save to my studio" and the quality on the share screen; returns what that starts. */
    static Intent export(EditorActivity editor, int quality) {
        Activity share = shareScreen(editor);
        share.findViewById(R.id.btn_save_to_my_studio).performClick();
        ShadowLooper.idleMainLooper();
        // The quality argument is a view id inside the latest dialog, such as R.id.ll_HD_mode; an
        // id not in it makes findViewById return null and the click throw.
        ShadowDialog.getLatestDialog().findViewById(quality).performClick();
        ShadowLooper.idleMainLooper();
        // Null when nothing was started, which ExportRulesTest checks for the no-space refusal.
        return shadowOf(share).getNextStartedActivity();
    }

    @Test
    public void savingAtHdHandsTheProjectToTheExportScreen() throws Exception {
        Intent toExport = export(EditorScreens.fromHome("320x240"), R.id.ll_HD_mode);
        assertEquals(FullScreenExportActivity.class.getName(), toExport.getComponent().getClassName());
        // HD arrives as 2; the 0 default would show if the extra were missing.
        assertEquals(2, toExport.getIntExtra("exportvideoquality", 0));
        MediaDatabase project = (MediaDatabase) toExport.getSerializableExtra("serializableImgData");
        assertEquals("clip.mp4", new java.io.File(project.getClip(0).path).getName());
        // fromHome makes a 3 s clip, so the total is 3000 ms, allowed off by 100.
        assertEquals(3000, project.getTotalDuration(), 100);
    }

    @Test
    public void theResultScreensSmsShareOffersTheVideo() throws Exception {
        java.io.File video = ToolsDevice.video("sent.mp4", "320x240", 1);
        Intent toResult = new Intent(RuntimeEnvironment.getApplication(), ShareResultActivity.class)
                .putExtra("path", video.getPath());
        Activity result = Robolectric.buildActivity(ShareResultActivity.class, toResult).setup().get();
        ShadowLooper.idleMainLooper();
        result.findViewById(R.id.to_SMS).performClick();
        Intent chooser = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType()); // so that the apps that take videos are offered
        assertEquals(Intent.ACTION_SEND, send.getAction());
    }
}
