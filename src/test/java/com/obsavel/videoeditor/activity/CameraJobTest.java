/*
 * Exercises the legacy home's camera screen on a simulated phone. The camera helper registers a
 * back camera with a 640 by 480 high-quality profile, the camera feature, mounted storage with a
 * given free space and both permissions, then taps the home's tile and shows the CameraActivity it
 * starts. The video test writes a real clip to the recorder's output path and preloads media
 * metadata for the file name the app picks at stop. It then taps stop and checks that the share
 * screen gets a two-second file in the camera folder. The photo test checks that the shutter
 * starts no recorder.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Environment;

import com.dravelor.recorder.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.audiomix.FileManager;

/** The legacy home's "shoot video": a take recorded with the camera is saved and offered to share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraJobTest {

    /** The legacy home's "shoot video" on a phone with a back camera and that many GiB free, camera and microphone allowed. */
    static CameraActivity camera(int freeGiB) throws Exception {
        // Camera 0 faces back and is mounted at 90 degrees.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        // The profile's arguments are, in order: duration 30, the quality, MPEG-4 container, H.264
        // at 4,000,000 bit/s and 30 frames per second, 640 by 480, then AAC audio at 96,000 bit/s,
        // 44,100 Hz, one channel; its size matches the clip written in the video test.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(30,
                CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 4000000, 30,
                640, 480, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
        FeatureInfo feature = new FeatureInfo();
        feature.name = PackageManager.FEATURE_CAMERA;
        shadowOf(LegacyHome.app().getPackageManager()).addSystemAvailableFeature(feature);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Counts are in blocks: 1 << 25 in total, and freeGiB << 18 both free and available; with
        // the shadow's 4096-byte blocks, 64 << 18 = 16,777,216 blocks is 64 GiB free out of 128.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 25, freeGiB << 18, freeGiB << 18);
        MainActivity home = LegacyHome.home();
        // Granted before the tile is tapped, so the camera screen starts with both permissions
        // held.
        shadowOf(LegacyHome.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        home.findViewById(R.id.fl_home_slideshow).performClick();
        Intent toCamera = shadowOf(home).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), toCamera.getComponent().getClassName());
        // The screen is built from the exact intent the home sent.
        return EditorScreens.show(CameraActivity.class, toCamera);
    }

    @Test
    public void aTakeIsSavedToTheCameraFolderAndOffered() throws Exception {
        CameraActivity camera = camera(64);
        // The first tap on the toggle starts a video recording.
        camera.findViewById(R.id.bt_toggle).performClick();
        // the camera records into the file the app gave its recorder
        MediaRecorder recorder = ReflectionHelpers.getField(camera, "mediaRecorder");
        String take = shadowOf(recorder).getOutputPath();
        // The ffmpeg tool writes a real two-second 640 by 480 clip with a tone at that path, so
        // the saved take has content to measure.
        ToolsDevice.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=640x480:rate=25", "-f", "lavfi",
                "-i", "sine", "-t", "2", "-shortest", "-f", "mp4", take);
        // the phone's media reader knows the take under the name the app gives it when the stop is tapped
        SimpleDateFormat stamp = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        // At stop the app names the file with a millisecond timestamp that cannot be known ahead,
        // so a 2000 ms duration is registered under the name for every millisecond of the next
        // five seconds.
        for (long t = System.currentTimeMillis(), end = t + 5000; t < end; t++) {
            String name = new File(FileManager.getCameraDir(3), "VideoShow_" + stamp.format(new Date(t)) + ".3gp").getPath();
            ShadowMediaMetadataRetriever.addMetadata(name, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        }
        // The second tap stops the recording; idling runs the save and the move to the share
        // screen.
        camera.findViewById(R.id.bt_toggle).performClick();
        ShadowLooper.idleMainLooper();

        Intent toShare = shadowOf(camera).getNextStartedActivity();
        // The latest toast is the failure message, so a failed save shows what the app reported.
        assertNotNull(ShadowToast.getTextOfLatestToast(), toShare);
        assertEquals(ShareResultActivity.class.getName(), toShare.getComponent().getClassName());
        File saved = new File(toShare.getStringExtra("path"));
        assertEquals(new File(FileManager.getCameraDir(3)), saved.getParentFile());
        // The saved file must last 2000 ms within 100 ms, matching the two seconds written.
        assertEquals(2000, ToolsDevice.millis(saved), 100);
        // The camera screen closes once the share screen has started.
        assertTrue(camera.isFinishing());
    }

    /** In photo mode the shutter takes a picture: no video recording starts. */
    @Test
    public void theShutterInPhotoModeStartsNoRecording() throws Exception {
        CameraActivity camera = camera(64);
        // Photo mode is chosen before the shutter, so the toggle takes a picture.
        camera.findViewById(R.id.bt_capture_mode_photo).performClick();
        camera.findViewById(R.id.bt_toggle).performClick();
        ShadowLooper.idleMainLooper();

        // The toggle stays unselected and no recorder is ever assigned.
        assertFalse(camera.findViewById(R.id.bt_toggle).isSelected());
        assertNull(ReflectionHelpers.getField(camera, "mediaRecorder"));
    }
}
