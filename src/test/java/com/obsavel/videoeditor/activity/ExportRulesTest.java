package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.TextView;

import com.dravelor.recorder.editor.R;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import backend.BackendRule;

/** The export's rules: it needs room for the video it will write. */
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
}
