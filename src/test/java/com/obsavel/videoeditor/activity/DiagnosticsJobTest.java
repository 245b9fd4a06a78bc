/*
 * Checks what the app records at its next start after an interrupted export or a crash. The export
 * tests store an unfinished export in the ExportCrashUtil singleton, delete any old crashInfo.txt
 * in the log directory, then open the legacy home, whose start writes that file. The assertions
 * read fields from the file's text. The third test throws from a worker thread while recording is
 * flagged active, then checks the notification manager and the foreground flag.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.obsavel.videoeditor.entity.MediaClipEntity;
import com.obsavel.videoeditor.entity.MediaDatabase2;
import com.obsavel.videoeditor.windowmanager.RecorderDevice;

import org.dradelor.videoeditor.database.SerializeEditData;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.logcat.LogcatManager;
import app.util.ExportCrashUtil;
import backend.BackendRule;
import util.ForegroundUtil;

/** An export cut off with the app is written up when the legacy home next opens. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsJobTest {
    /**
     * As a class rule, one backend serves every test in this class.
     */
    @ClassRule
    public static BackendRule backend = new BackendRule();

    @Test
    public void cutOffExportIsWrittenUpAtTheNextStart() throws Exception {
        LegacyHome.granted();
        // A real video file is made so that the report can list it with a duration.
        File clip = RecorderDevice.makeVideo(new File(System.getProperty("java.io.tmpdir")), "cut.mp4");
        SerializeEditData trim = new SerializeEditData();
        trim.inputFilePath = new ArrayList<>(List.of(clip.getPath()));
        trim.trimStartTime = new int[]{1000};
        trim.trimDuration = new int[]{1000};
        // This type argument is what the report later names EXPORT_VIDEO_ERROR_TOOLS_TRIM.
        ExportCrashUtil.getInstance().saveSerializedExportData(trim, 4); // the quick trim's export starts
        ExportCrashUtil.getInstance().saveExportingProgress("40");       // and the app ends at 40 %
        File report = new File(LogcatManager.getLogDir(), "crashInfo.txt");
        // Deleting any earlier report means the file read after the start can only come from that
        // start; readAllBytes throws if none was written.
        report.delete();

        LegacyHome.home();
        String text = new String(Files.readAllBytes(report.toPath()));
        assertTrue(text, text.contains("crashType:EXPORT_VIDEO_ERROR_TOOLS_TRIM"));
        assertTrue(text, text.contains("crashProgress:40"));
        // Inputs are listed by index, so the only clip appears as entry 0 with its path followed
        // by a duration.
        assertTrue(text, text.contains("0:path:" + clip.getPath() + ",duration:"));
        // Once written up, the stored export state is back to idle.
        assertEquals("idle", ExportCrashUtil.getInstance().getExportStatus().get("export_state"));
    }

    /** An editor export cut off is written up with the project's length. */
    @Test
    public void cutOffEditorExportGivesTheProjectLength() throws Exception {
        LegacyHome.granted();
        MediaClipEntity clip = new MediaClipEntity();
        clip.path = "/sdcard/DCIM/a.jpg";
        clip.duration = 3f;
        MediaDatabase2 project = new MediaDatabase2();
        project.setClipList(new ArrayList<>(List.of(clip)));
        ExportCrashUtil.getInstance().saveExportData(project, 1);
        File report = new File(LogcatManager.getLogDir(), "crashInfo.txt");
        report.delete();

        LegacyHome.home();
        String text = new String(Files.readAllBytes(report.toPath()));
        // A single clip of duration 3 makes the project length in the report 3.0.
        assertTrue(text, text.contains("totalDuration:3.0"));
    }

    /** A crash on a worker thread while recording goes through the crash handler to its end: the recording's notification stops. */
    @Test
    public void crashWhileRecordingStopsTheNotification() throws Exception {
        Application app = LegacyHome.home().getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ForegroundUtil.setRecordingActive(app, true);
        // The exception is uncaught, so the default handler runs on the worker thread before it
        // ends; join therefore waits until that handler has finished before the checks.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("crash");
        }, "worker");
        worker.start();
        worker.join();
        assertNotNull(shadowOf(notifications).getNotification(34));
        assertFalse(ForegroundUtil.isForegroundActive());
        ForegroundUtil.setRecordingActive(app, false);
    }
}
