/*
 * Each test gets a fresh RecorderDevice and a short sample video in the external
 * Movies/MasterRecorder folder, then opens RecordFinishActivity through open() with the extras the
 * recorder service passes. It taps one control and checks its effect: the intent started, the
 * confirm dialog and toast, the file or record gone, the share chooser, or whether the
 * subscription offer shows. BackendRule runs once for the whole class.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.windowmanager.RecordFileRemover;
import com.obsavel.videoeditor.windowmanager.RecorderDevice;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

import backend.BackendRule;
import model.MediaItem;
import vip.AdSwitchUtil;

/**
 * The screen the recorder service opens after a recording: play it, edit it, delete it,
 * share it; the subscription offer shows to members only when they are not members.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordFinishJobTest {
    @ClassRule
    public static BackendRule backend = new BackendRule();

    /**
     * Rebuilt before every test, so no state of the phone helper carries over between tests.
     */
    private RecorderDevice phone;
    private File video;

    @Before
    public void setUp() throws Exception {
        phone = new RecorderDevice();
        // The default recording; shareOffersTheFileThroughTheFileProvider swaps in one made in the
        // phone's recording folder.
        video = RecorderDevice.makeVideo(new File(Environment.getExternalStorageDirectory(), "Movies/MasterRecorder"),
                "20260101-120000-720x1056.mp4");
    }

    /** The screen as StartRecorderService.openFinishActivity opens it. */
    private RecordFinishActivity open() {
        // uri is sent explicitly null, so the screen works from path alone, which
        // deleteRemovesTheRecordingsFile relies on.
        Intent intent = new Intent(phone.app, RecordFinishActivity.class).putExtra("isGIF", false)
                .putExtra("path", video.getPath()).putExtra("uri", (Uri) null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return Robolectric.buildActivity(RecordFinishActivity.class, intent).setup().get();
    }

    @Test
    public void playOpensTheRecordingInThePlayer() throws Exception {
        RecordFinishActivity finish = open();
        assertEquals(finish.getString(R.string.string_recoeding_is_finished_text), finish.getSupportActionBar().getTitle());
        finish.findViewById(R.id.iv_record_video_play).performClick();
        Intent player = phone.nextStarted("VideoPreviewActivity");
        assertEquals(video.getPath(), player.getStringExtra("path"));
        assertEquals(Collections.singletonList(video.getPath()), player.getStringArrayListExtra("playlist"));
        assertEquals(video.getName(), player.getStringExtra("name"));
        int[] info = player.getIntArrayExtra("realSize");
        // realSize is 320x240 even though the file name carries 720x1056, so the size comes from
        // the video itself. Index 3 is the duration in ms, about 2000 within 100, and index 2 is
        // not checked.
        assertEquals(320, info[0]);
        assertEquals(240, info[1]);
        assertTrue("duration " + info[3], Math.abs(info[3] - 2000) < 100);
        // Starting the player also closes this screen.
        assertTrue(finish.isFinishing());
        // The intent must be enough for VideoPreviewActivity to set up.
        assertNotNull(Robolectric.buildActivity(VideoPreviewActivity.class, player).setup().get());
    }

    @Test
    public void deleteForgetsTheRecording() throws Exception {
        // A record for the video is stored first, so the query after the delete shows the screen
        // removed it too.
        MediaItem row = new MediaItem();
        row.setTitle(video.getPath());
        row.setFilePath(video.getName());
        new RecordFileRemover(phone.app).addRecord(row);
        RecordFinishActivity finish = open();
        finish.findViewById(R.id.ll_record_video_del).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen may finish after the click returns, so this polls rather than checking once.
        assertTrue(RecorderDevice.await(finish::isFinishing));
        assertNull(new RecordFileRemover(phone.app).queryByTitle(video.getName()));
        assertEquals(finish.getString(R.string.string_video_deleted_succuss), ShadowToast.getTextOfLatestToast());
    }

    /** A recording the screen got without a media-store address is deleted by its path. */
    @Test
    public void deleteRemovesTheRecordingsFile() throws Exception {
        RecordFinishActivity finish = open();
        finish.findViewById(R.id.ll_record_video_del).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(RecorderDevice.await(finish::isFinishing));
        // With no media-store address, the file itself must be gone from disk.
        assertFalse(video.exists());
    }

    /** A recording saved to the SD card (the phone's save folder) is shared through the file provider too. */
    @Test
    public void shareOffersTheFileThroughTheFileProvider() throws Exception {
        video = RecorderDevice.makeVideo(phone.recordingDir, "20260101-121000-720x1056.mp4");
        RecordFinishActivity finish = open();
        finish.findViewById(R.id.ll_record_video_share_more).performClick();
        Intent chooser = shadowOf(finish).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream goes through the app's own fileprovider authority, and its path ends with the
        // file's full path even for the recording folder.
        assertEquals(phone.app.getPackageName() + ".fileprovider", stream.getAuthority());
        assertTrue(stream.getPath(), stream.getPath().endsWith(video.getPath()));

        finish.findViewById(R.id.ll_record_video_facebook).performClick();
        // For this row only the toast's opening word is checked, not anything else the row does.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Facebook "));
    }

    @Test
    public void editOpensTheEditorWithTheRecording() throws Exception {
        open().findViewById(R.id.ll_record_video_edit).performClick();
        // Polls until an EditorActivity start appears.
        Intent editor = RecorderDevice.await(() -> phone.nextStarted("EditorActivity"));
        assertNotNull("the editor opens", editor);
        assertEquals("video", editor.getStringExtra("load_type"));
    }

    @Test
    public void theOfferShowsOnlyToNonMembers() throws Exception {
        // the banner the screen asks for first gets no ad, then the offer shows
        View offer = open().findViewById(R.id.vipLayout);
        assertTrue(RecorderDevice.await(() -> offer.getVisibility() == View.VISIBLE));
        // With membership on, a newly opened screen hides the offer at once, with no wait.
        AdSwitchUtil.setVip(phone.app, true);
        assertEquals(View.GONE, open().findViewById(R.id.vipLayout).getVisibility());
        // Set back to non-member so later tests start from that state.
        AdSwitchUtil.setVip(phone.app, false);
    }
}
