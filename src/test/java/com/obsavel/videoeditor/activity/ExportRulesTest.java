package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.widget.TextView;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.service.FxBgExportService;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import backend.BackendRule;

/** The export's rules: it needs room for the video it will write, keeps the picked quality, and takes back while exporting. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExportRulesTest {
    @ClassRule
    public static final BackendRule BACKEND = new BackendRule();

    /** 400 KB free, where the 3 s project needs about 840 KB: refused with the "not enough space" notice. */
    @Test
    public void tooLittleFreeSpaceRefusesTheExport() throws Exception {
        EditorActivity editor = EditorScreens.fromHome("320x240");
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 19, 100, 100);
        assertNull(ExportJobTest.export(editor, R.id.ll_HD_mode));
        String refused = ToolsDevice.text(R.string.share_no_enough_space);
        assertTrue(ToolsDevice.dialogTexts().stream().map(TextView::getText).anyMatch(t -> t.toString().startsWith(refused)));
    }

    /** HD picked once on the share screen: the next "save" exports at HD with no question. */
    @Test
    public void thePickedQualityIsTheNextSavesQuality() throws Exception {
        EditorActivity editor = EditorScreens.fromHome("320x240");
        ExportJobTest.export(editor, R.id.ll_HD_mode);
        Thread.sleep(1000); // a moment later: the share screen drops a tap that follows another within a second
        Activity share = ExportJobTest.shareScreen(editor);
        share.findViewById(R.id.btn_save_to_my_studio).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, shadowOf(share).getNextStartedActivity().getIntExtra("exportvideoquality", 0));
    }

    /** Back on the share screen while an export runs that it has not bound: the screen stays, it doesn't crash. */
    @Test
    public void backWhileAnotherExportRunsKeepsTheScreen() throws Exception {
        Activity share = ExportJobTest.shareScreen(EditorScreens.fromHome("320x240"));
        FxBgExportService.exportRunning = true;
        try {
            share.onBackPressed();
        } finally {
            FxBgExportService.exportRunning = false;
        }
        assertFalse(share.isFinishing());
    }
}
