package com.obsavel.videoeditor.windowmanager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.IInterface;
import android.os.Process;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.view.Surface;

import app.prefs2.AppConfig;
import com.obsavel.videoeditor.tool.AppPrefs;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import util.ForegroundUtil;

/**
 * The phone the recorder tests run on: what the user granted, an H.264 encoder, a microphone that
 * delivers sound at its real pace, an SD card chosen as the save location (a folder the recorder
 * writes by path; the primary storage goes through the media store), and the app's tables as its
 * start makes them once storage is granted.
 */
public final class RecorderDevice {
    public final Application app = RuntimeEnvironment.getApplication();
    /** Where the recordings go: the app's folder on the SD card, as the settings choose it. */
    public final File sdCard;
    public final File recordingDir;

    /** The microphone hears nothing. */
    public volatile boolean silentMicrophone;

    /** The phone's H.264 encoder. */
    public static final String VIDEO_ENCODER = "c2.phone.avc.encoder";
    /** What the app set its encoders up with, by codec name (video) or type (sound). */
    public final Map<String, MediaFormat> encoderFormats = new ConcurrentHashMap<>();
    /** Whether any sound other than silence reached the sound encoder. */
    public volatile boolean soundEncoded;

    public RecorderDevice() throws Exception {
        // The native graphics runtime resolves its java.nio classes on first use; done first on a
        // worker thread (the image loader's) that lookup can fail and abort the process.
        android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888)
                .copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
        ShadowSettings.setCanDrawOverlays(true);
        Home.startedWithStorage();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);

        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel51;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(VIDEO_ENCODER).setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 3840, 2160))
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface})
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{level}).build())
                .build());
        encoder(VIDEO_ENCODER);
        encoder(MediaFormat.MIMETYPE_AUDIO_AAC);
        // a fresh process: no floating windows yet (FloatWindowManager keeps them in static fields)
        for (String window : new String[]{"windowManager", "smallWindowView", "dimOverlayView", "screenShotWindowView", "ratingView"}) {
            ReflectionHelpers.setStaticField(FloatWindowManager.class, window, null);
        }
        FloatWindowManager.bubbleView = null;
        FloatWindowManager.cameraPreviewView = null;
        FloatWindowManager.centerView = null;
        FloatWindowManager.floatRecordView = null;
        FloatWindowManager.isFloating = false;
        // the app keeps the first encoder list it saw for the process
        ReflectionHelpers.setStaticField(VideoRecordUtils.class, "sCachedEncoders", null);

        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size * 1000L / 88200); // 44.1 kHz, 16 bit, mono
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = offset; i < offset + size; i++) data[i] = (byte) (silentMicrophone || (i & 2) == 0 ? 0 : 64);
                return size;
            }
        });

        sdCard = new File(Environment.getExternalStorageDirectory().getParentFile(), "sdcard1");
        StorageManager storage = app.getSystemService(StorageManager.class);
        UserHandle me = Process.myUserHandle();
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("primary", Environment.getExternalStorageDirectory(),
                "Internal storage", me, "mounted").setIsPrimary(true).setIsEmulated(true).build());
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("sd", sdCard, "SD card", me, "mounted")
                .setIsPrimary(false).setIsRemovable(true).setFsUuid("1DED-27F7").build());
        recordingDir = new File(sdCard, "Android/data/" + app.getPackageName() + "/" + AppConfig.folderName);
        AppPrefs.setSavePath(app, recordingDir.getPath());
    }

    /** An encoder that passes its input on, noting its set-up and any sound it gets. */
    private void encoder(String codec) {
        ShadowMediaCodec.addEncoder(codec, new ShadowMediaCodec.CodecConfig(512, 512, new ShadowMediaCodec.CodecConfig.Codec() {
            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
                while (in.hasRemaining()) {
                    byte b = in.get();
                    if (b != 0 && codec.startsWith("audio/")) soundEncoded = true;
                    out.put(b);
                }
            }

            @Override
            public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                encoderFormats.put(codec, format);
            }
        }));
    }

    /**
     * Lets the started recorder count down and record a second, then stops it from the
     * notification: the finish screen opens with the recording's file.
     */
    public File record(ServiceController<StartRecorderService> service) throws Exception {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the countdown (4 s by default)
        assertTrue("recording", await(ForegroundUtil::isRecording));
        Thread.sleep(1000);
        service.withIntent(new Intent(app, StartRecorderService.class).putExtra("action", "notifStop")).startCommand(0, 2);
        Intent finish = await(() -> nextStarted("RecordFinishActivity"));
        assertNotNull("the finish screen opens", finish);
        assertFalse(finish.getBooleanExtra("isGIF", true));
        assertFalse(ForegroundUtil.isRecording());
        return new File(finish.getStringExtra("path"));
    }

    /** A 2 s 320x240 video with sound, made with ffmpeg. */
    public static File makeVideo(File dir, String name) throws Exception {
        dir.mkdirs();
        File out = new File(dir, name);
        java.lang.Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "testsrc=size=320x240:rate=25", "-f", "lavfi", "-i", "sine", "-t", "2", "-shortest", "-pix_fmt", "yuv420p",
                out.getPath())
                .inheritIO().start();
        if (ffmpeg.waitFor() != 0) throw new IllegalStateException("ffmpeg failed");
        // what the phone's media retriever reads from it
        ShadowMediaMetadataRetriever.addMetadata(out.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(out.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(out.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        return out;
    }

    /** What the system's capture prompt returns when the user allows it: a projection token. */
    public static Intent grantedProjection() throws Exception {
        Class<?> projectionType = Class.forName("android.media.projection.IMediaProjection");
        Binder token = new Binder();
        Object projection = Proxy.newProxyInstance(projectionType.getClassLoader(), new Class<?>[]{projectionType},
                (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    if (method.getName().equals("asBinder")) return token;
                    if (type == boolean.class) return true;
                    return type == int.class ? 0 : null;
                });
        token.attachInterface((IInterface) projection, projectionType.getName());
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return new Intent().putExtras(extras);
    }

    /** The next activity started (by anyone) whose class name ends with the name, or null. */
    public Intent nextStarted(String simpleName) {
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
            if (next.getComponent() != null && next.getComponent().getClassName().endsWith("." + simpleName)) return next;
        }
        return null;
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Lets the main looper and the app's threads run until the condition holds (at most about 20 s). */
    public static <T> T await(Callable<T> found) throws Exception {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            T value = found.call();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            Thread.sleep(100);
        }
        return null;
    }

    /** The activity's pending start-for-result with this request code, if any. */
    public static Intent startedForResult(Activity activity, int requestCode) {
        for (org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
             next != null; next = shadowOf(activity).getNextStartedActivityForResult()) {
            if (next.requestCode == requestCode) return next.intent;
        }
        return null;
    }
}
