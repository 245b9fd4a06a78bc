package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertFalse;

import org.dradelor.videoeditor.database.SerializeEditData;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.logcat.LogcatManager;
import app.util.ExportCrashUtil;
import backend.BackendRule;

/** What the next start reports of an export. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsRulesTest {
    @ClassRule
    public static BackendRule backend = new BackendRule();

    /** An export that finished (its state cleared, as the tools do on success) is not written up. */
    @Test
    public void finishedExportIsNotWrittenUp() throws Exception {
        LegacyHome.granted();
        SerializeEditData trim = new SerializeEditData();
        trim.inputFilePath = new ArrayList<>(List.of("/sdcard/DCIM/a.mp4"));
        trim.trimStartTime = new int[]{0};
        trim.trimDuration = new int[]{1000};
        ExportCrashUtil.getInstance().saveSerializedExportData(trim, 4);
        ExportCrashUtil.getInstance().clearExportState();
        File report = new File(LogcatManager.getLogDir(), "crashInfo.txt");
        report.delete();

        LegacyHome.home();
        assertFalse(report.exists());
    }
}
