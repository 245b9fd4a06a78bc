/*
 * Drives the recorder settings screen in the home's drawer and checks both what it shows and what
 * the rest of the app does with each choice. setUp opens the home, opens the drawer and keeps the
 * settings fragment's view, so choose and shown both work on that one view. The main test picks
 * resolution, frame rate, bit rate and audio, then starts the recording service and reads the
 * encoder format and file name the recorder produced. The other tests cover the 1080p paywall, the
 * lock while recording, the subscriptions link and saving to the SD card.
 */
package com.dravelor.recorder.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaFormat;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.windowmanager.Home;
import com.obsavel.videoeditor.windowmanager.RecorderDevice;
import com.obsavel.videoeditor.windowmanager.StartRecorderBackgroundActivity;
import com.obsavel.videoeditor.windowmanager.StartRecorderService;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.prefs2.AppConfig;
import backend.BackendRule;
import util.ForegroundUtil;

/**
 * The recorder settings in the home's drawer: the choices are stored and the recorder reads
 * them back when it records.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsJobTest {
    /**
     * As a class rule it is applied once around all the tests, so whatever it sets up is shared by
     * every test here.
     */
    @ClassRule
    public static BackendRule backend = new BackendRule();

    private RecorderDevice phone;
    private View settings;

    @Before
    public void setUp() throws Exception {
        // The assertions read this helper's app, encoder formats, sound flag and record helper.
        phone = new RecorderDevice();
        FragmentActivity home = Home.open();
        ((DrawerLayout) home.findViewById(R.id.drawerLayout)).openDrawer(GravityCompat.START);
        settings = home.getSupportFragmentManager().findFragmentByTag("SettingFragment").getView();
        // Lets posted work finish before a test taps anything.
        RecorderDevice.idle();
    }

    /** Taps the setting's row, then the option (its index) in the dialog that opens. */
    private void choose(int row, int option) {
        // The row's tap opens a dialog, and the latest dialog is taken to be that one, so no other
        // dialog may open between the tap and the pick.
        settings.findViewById(row).performClick();
        RadioGroup options = ShadowDialog.getLatestDialog().findViewById(R.id.rg_group);
        // Options are addressed by their position among the group's children: 2 on the resolution
        // row is the third entry, which the next test sees shown as "480P".
        options.check(options.getChildAt(option).getId());
        // Idling lets the choice be stored and the row's label updated before the caller checks
        // either.
        RecorderDevice.idle();
    }

    private String shown(int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    @Test
    public void theRecorderRecordsWithTheChosenSettings() throws Exception {
        choose(R.id.ll_video_resolution, 2);
        assertEquals("480P", shown(R.id.tv_video_resolution));
        choose(R.id.ll_video_fps, 2);
        assertEquals("40 FPS", shown(R.id.tv_video_fps));
        choose(R.id.ll_video_quality, 3);
        assertEquals("4 Mbps", shown(R.id.tv_video_quality));
        // A single tap is expected to turn audio off, so the switch must start on.
        settings.findViewById(R.id.sc_record_audio).performClick();
        assertFalse(AppPrefs.isVideoAudio(phone.app));

        // The extras mirror a granted screen-capture request: the start action, RESULT_OK and a
        // projection from the device helper.
        Intent start = new Intent(phone.app, StartRecorderService.class).putExtra("action", "start_record")
                .putExtra("code", Activity.RESULT_OK).putExtra("data", RecorderDevice.grantedProjection());
        // record takes the result of the service's onStartCommand, runs a recording and returns
        // the file it wrote.
        File saved = phone.record(Robolectric.buildService(StartRecorderService.class, start).create().startCommand(0, 1));
        // The name is eight digits, a dash, six digits, then "-480x" and the height the recorder
        // derived; the name itself is the failure message, so a mismatch prints it.
        assertTrue(saved.getName(), saved.getName().matches("\\d{8}-\\d{6}-480x\\d+\\.mp4"));
        MediaFormat video = phone.encoderFormats.get(RecorderDevice.VIDEO_ENCODER);
        // 480P fixes the width at 480, 40 FPS the frame rate, and 4 Mbps becomes 4,000,000 bits
        // per second.
        assertEquals(480, video.getInteger(MediaFormat.KEY_WIDTH));
        assertEquals(40, video.getInteger(MediaFormat.KEY_FRAME_RATE));
        assertEquals(4000000, video.getInteger(MediaFormat.KEY_BIT_RATE));
        assertFalse("the sound is left out", phone.soundEncoded);
    }

    /** "Membership support": Remote Config can't be fetched here, so its defaults send the user to the store's subscriptions. */
    @Test
    public void membershipSupportOpensTheSubscriptions() {
        settings.findViewById(R.id.ll_membership_support).performClick();
        // The store is opened from the application, so its intent is read from the application's
        // queue of started activities.
        Intent store = shadowOf(phone.app).getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("https://play.google.com/store/account/subscriptions", store.getDataString());
    }

    @Test
    public void fullHdNeedsThePaidVersion() {
        // Read with the same second argument before and after, so the final comparison sees only a
        // stored change.
        int before = AppPrefs.getVideoResolution(phone.app, 1);
        // Index 0 is the 1080p entry, the one that needs the paid version.
        choose(R.id.ll_video_resolution, 0);
        // The paywall is told which setting sent the user there.
        assertEquals("record_1080p_setting", phone.nextStarted("GoogleVipBuyActivity").getStringExtra("type_key"));
        assertEquals(before, AppPrefs.getVideoResolution(phone.app, 1));
    }

    @Test
    public void nothingChangesWhileRecording() {
        // Cleared in finally, so a failing assertion does not leave the app marked as recording.
        ForegroundUtil.setRecordingActive(phone.app, true);
        try {
            choose(R.id.ll_video_countdown, 3);
            assertEquals(phone.app.getString(R.string.recording_change_setting_toast), ShadowToast.getTextOfLatestToast());
            // The countdown keeps its stored 1.
            assertEquals(1, AppPrefs.getVideoCountdown(phone.app, 1));
        } finally {
            ForegroundUtil.setRecordingActive(phone.app, false);
        }
        // The same pick, once recording has stopped, is stored as 3.
        choose(R.id.ll_video_countdown, 3);
        assertEquals(3, AppPrefs.getVideoCountdown(phone.app, 1));
    }

    @Test
    public void recordingsCanGoToTheSdCard() {
        // Starting from the movies path makes the SD card pick a real change.
        AppPrefs.setSavePath(phone.app, AppPrefs.moviesSavePath);
        choose(R.id.savePathLayout, 1); // the volumes: the phone's storage, then the SD card
        // the SD card's folder goes with the app: the user confirms the hint
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecorderDevice.idle();
        // The expected folder is inside the app's own directory on the card, under the app's
        // folder name.
        File folder = new File(phone.sdCard, "Android/data/" + phone.app.getPackageName() + "/" + AppConfig.folderName);
        assertEquals(folder.getPath(), shown(R.id.savePathTv));
        assertTrue(folder.isDirectory());
        // The recorder writes into the same folder the row shows.
        assertEquals(folder, StartRecorderBackgroundActivity.getRecordingDir(phone.app));
    }
}
