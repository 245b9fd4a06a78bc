/*
 * Runs screen recording end to end under Robolectric with native graphics: the home's record
 * button, the resolution picker and the capture prompt in StartRecorderBackgroundActivity, then
 * StartRecorderService recording into the SD-card folder that RecorderDevice sets up. Each test
 * gets a new RecorderDevice, which grants permissions, registers the fake encoders and microphone,
 * and clears FloatWindowManager's static windows. Tests either follow the activity's intents or
 * build the service's start intent by hand with the same action, code and data extras.
 * RecorderDevice.record then lets the service count down, record for a second and stop from the
 * notification. Failure paths cover a refused prompt, the paid 1080p choice, a silent microphone,
 * an unwritable folder and a removed card.
 */
package com.obsavel.videoeditor.windowmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.tool.AppPrefs;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import backend.BackendRule;
import model.MediaItem;

/**
 * The home's record button asks for the capture, the recorder service records into the
 * save folder until the notification's stop, stores the recording and opens the finish screen.
 * The host has no screen to capture and its H.264 encoder gets no frames from the (unemulated)
 * input surface: the file holds the sound track only, and ffprobe can't read a duration from it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordJobTest {
    /**
     * A JUnit class rule: one BackendRule wraps all the tests of this class.
     */
    @ClassRule
    public static BackendRule backend = new BackendRule();

    private RecorderDevice phone;

    @Before
    public void setUp() throws Exception {
        // Built before each test, so FloatWindowManager's static windows and VideoRecordUtils'
        // encoder cache are cleared and the SD-card save path is set anew.
        phone = new RecorderDevice();
    }

    @Test
    public void homeRecordButtonRecordsToTheFinishScreen() throws Exception {
        Activity home = Home.open();
        TextView recordButton = home.findViewById(R.id.tv_main_video_record_start);
        recordButton.performClick();
        // nextStarted drains the application's started activities until it finds one whose class
        // name ends with .StartRecorderBackgroundActivity.
        Intent toRecorder = phone.nextStarted("StartRecorderBackgroundActivity");
        assertNotNull("the record button opens the recorder", toRecorder);

        // the day's first recording asks for the resolution; the user picks 720P
        Activity recorder = Robolectric.buildActivity(StartRecorderBackgroundActivity.class, toRecorder).setup().get();
        // await idles the main looper and polls up to 200 times, 100 ms apart, until a dialog
        // exists.
        Dialog picker = RecorderDevice.await(ShadowDialog::getLatestDialog);
        ((RadioGroup) picker.findViewById(R.id.rg_group)).check(R.id.rb_1);
        // Request code 100 is the start-for-result that the picker's choice leads to; other
        // pending starts with other codes are drained past.
        Intent prompt = RecorderDevice.startedForResult(recorder, 100);
        assertNotNull("the system's capture prompt", prompt);

        shadowOf(recorder).receiveResult(prompt, Activity.RESULT_OK, RecorderDevice.grantedProjection());
        // Other services can be started first, so the queue is read until the recorder service
        // turns up.
        Intent start = shadowOf(phone.app).getNextStartedService();
        while (!start.getComponent().getClassName().endsWith("StartRecorderService")) start = shadowOf(phone.app).getNextStartedService();
        assertEquals("start_record", start.getStringExtra("action"));
        assertEquals(Activity.RESULT_OK, start.getIntExtra("code", 0));
        // Handing the capture off to the service ends the recorder activity.
        assertTrue(recorder.isFinishing());

        ServiceController<StartRecorderService> service = Robolectric.buildService(StartRecorderService.class, start)
                .create().startCommand(0, 1);
        // record idles five seconds of main-looper time for the countdown, records for one real
        // second, sends notifStop and returns the path carried in the finish screen's intent.
        File saved = phone.record(service);
        assertEquals(phone.recordingDir, saved.getParentFile());
        // The name is eight digits, a dash, six digits, a dash, then 720x and a height, matching
        // the 720P choice made with rb_1.
        assertTrue(saved.getName(), saved.getName().matches("\\d{8}-\\d{6}-720x\\d+\\.mp4"));
        assertTrue("the file was written", saved.length() > 0);
        // The fake microphone writes 64 into each byte whose index has bit 1 set, so the fake AAC
        // encoder sees non-zero input and sets soundEncoded.
        assertTrue("with the microphone's sound", phone.soundEncoded);
        // The media row is polled by file name until it appears; its title holds the full path.
        MediaItem row = RecorderDevice.await(() -> new RecordFileRemover(phone.app).queryByTitle(saved.getName()));
        assertEquals(saved.getPath(), row.getTitle());
        // After the stop, the record button shows its idle text again.
        assertEquals(home.getString(R.string.string_record_text), recordButton.getText().toString());
    }

    @Test
    public void refusedCaptureRecordsNothing() throws Exception {
        Activity recorder = Robolectric.buildActivity(StartRecorderBackgroundActivity.class).setup().get();
        ((RadioGroup) RecorderDevice.await(ShadowDialog::getLatestDialog).findViewById(R.id.rg_group)).check(R.id.rb_1);
        // A cancelled prompt with no data should only raise the refusal toast.
        shadowOf(recorder).receiveResult(RecorderDevice.startedForResult(recorder, 100), Activity.RESULT_CANCELED, null);
        assertEquals(recorder.getString(R.string.string_refuse_premission_text), ShadowToast.getTextOfLatestToast());
        for (Intent next = shadowOf(phone.app).getNextStartedService(); next != null; next = shadowOf(phone.app).getNextStartedService()) {
            assertFalse(String.valueOf(next.getComponent()).contains("StartRecorderService"));
        }
    }

    @Test
    public void fullHdNeedsThePaidVersion() throws Exception {
        Activity recorder = Robolectric.buildActivity(StartRecorderBackgroundActivity.class).setup().get();
        ((RadioGroup) RecorderDevice.await(ShadowDialog::getLatestDialog).findViewById(R.id.rg_group)).check(R.id.rb_0);
        // Choosing rb_0 opens the purchase screen tagged record_1080p_float instead of the capture
        // prompt.
        Intent store = phone.nextStarted("GoogleVipBuyActivity");
        assertEquals("record_1080p_float", store.getStringExtra("type_key"));
        assertNull("no capture prompt", RecorderDevice.startedForResult(recorder, 100));
        assertTrue(recorder.isFinishing());
        assertEquals(1, AppPrefs.getVideoResolution(phone.app, 1));
    }

    @Test
    public void silentRecordingShowsTheNoVoiceTip() throws Exception {
        phone.silentMicrophone = true;
        AppPrefs.setVideoCountdown(phone.app, 0);
        // the tip waits for the day's third recording (the 1st, 2nd, 5th, 8th, 10th … have other prompts)
        AppPrefs.setCurrentVideoDate(phone.app, java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_YEAR));
        // Today's day of year with a stored count of 2 makes this the day's third recording, the
        // one that shows the tip; the countdown set to 0 above removes the wait.
        AppPrefs.setVideoCount(phone.app, 2);
        // Built by hand with the extras the recorder activity sends, which skips the picker and
        // the prompt.
        Intent start = new Intent(phone.app, StartRecorderService.class).putExtra("action", "start_record")
                .putExtra("code", Activity.RESULT_OK).putExtra("data", RecorderDevice.grantedProjection());
        ServiceController<StartRecorderService> service = Robolectric.buildService(StartRecorderService.class, start)
                .create().startCommand(0, 1);
        phone.record(service);
        Dialog tip = RecorderDevice.await(ShadowDialog::getLatestDialog);
        assertTrue(tip instanceof AlertDialog);
        assertEquals(phone.app.getString(R.string.external_no_voice_tip),
                ((TextView) tip.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void unwritableSaveFolderIsReportedAndTheBubbleComesBack() throws Exception {
        // the save folder's parent is taken by a file, so the folder can't be made
        phone.recordingDir.getParentFile().getParentFile().mkdirs();
        // A plain file sitting where the folder's parent should be makes creating the folder fail.
        assertTrue(phone.recordingDir.getParentFile().createNewFile());
        Intent start = new Intent(phone.app, StartRecorderService.class).putExtra("action", "start_record")
                .putExtra("code", Activity.RESULT_OK).putExtra("data", RecorderDevice.grantedProjection());
        Robolectric.buildService(StartRecorderService.class, start).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        assertEquals("Permission denied! Screen recorder is cancel", ShadowToast.getTextOfLatestToast());
        // After the failure, the floating bubble held in this static field is shown again.
        assertNotNull("the bubble is back", ReflectionHelpers.getStaticField(FloatWindowManager.class, "smallWindowView"));
    }

    @Test
    public void removedSdCardResetsTheSaveFolder() throws Exception {
        // This path lies on no volume registered with StorageManager, which holds only the
        // internal storage and sdcard1.
        AppPrefs.setSavePath(phone.app, "/mnt/removed-card/Android/data/x/Recordings");
        // the recorder looks up its folder (and the free space there) on a worker thread
        Thread worker = new Thread(() -> StartRecorderBackgroundActivity.getRecordingDir(phone.app));
        worker.start();
        // join waits for the lookup to end; the main looper is then idled so that anything the
        // lookup posted runs before the asserts.
        worker.join();
        ShadowLooper.idleMainLooper();
        assertEquals(AppPrefs.moviesSavePath, AppPrefs.getSavePath(phone.app));
        assertEquals(phone.app.getString(R.string.sd_card_change_tip), ShadowToast.getTextOfLatestToast());
    }
}
