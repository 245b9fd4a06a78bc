package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dravelor.recorder.editor.R;

import org.dradelor.videoeditor.database.SerializeEditData;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import backend.BackendRule;

/** Job 14: video to MP3 from the legacy home; slow motion and audio tone, which Tools offers (no screen calls them yet). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolModesTest {
    @ClassRule
    public static BackendRule backend = new BackendRule();

    /** The legacy home's "video to MP3" row, then its popup's "new" button. */
    @Test
    public void videoToMp3FromTheLegacyHome() throws Exception {
        ToolsDevice.video("talk.mp4", "320x240", 3);
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get(); // as the legacy splash opens it
        home.findViewById(R.id.video_to_mp3_layout).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_music_new).performClick();
        Intent toPicker = shadowOf(home).getNextStartedActivity();
        assertEquals("mp3", toPicker.getStringExtra("editortype"));

        Activity picker = Robolectric.buildActivity(EditorChooseActivityTab.class, toPicker).setup().get();
        Activity trim = Robolectric.buildActivity(TrimActivity.class, ToolsDevice.pick(picker)).setup().get();
        ToolsDevice.surfacesUp(trim);
        ToolsDevice.await(() -> !((android.widget.TextView) trim.findViewById(R.id.tx_trim_2)).getText().toString().isEmpty());
        shadowOf(trim).clickMenuItem(R.id.action_video_export);
        Intent toShare = shadowOf(trim).getNextStartedActivity();
        File mp3 = new File(((SerializeEditData) toShare.getSerializableExtra("date")).trimFilePath.get(0));
        Robolectric.buildActivity(ShareActivity.class, toShare).setup(); // exports at once
        ToolsDevice.await(() -> mp3.exists() && !Tools.exporting);
        assertEquals("mp3", ToolsDevice.run("ffprobe", "-v", "error", "-show_entries", "format=format_name", "-of",
                "default=nw=1:nk=1", mp3.getPath()).trim());
        assertTrue(Math.abs(ToolsDevice.millis(mp3) - 3000) < 200);
    }

    /** The file the Tools job writes, once its handler hears the end (obj true). */
    private static File awaitDone(List<Message> heard, File out) throws Exception {
        ToolsDevice.await(() -> heard.stream().anyMatch(m -> Boolean.TRUE.equals(m.obj)));
        return out;
    }

    private static Handler recorder(List<Message> heard) {
        Tools.loadFfmpegLibrary(); // as the screens do when they open
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                heard.add(Message.obtain(msg));
            }
        };
    }

    @Test
    public void slowMotionTwoDoublesTheLength() throws Exception {
        File video = ToolsDevice.video("run.mp4", "320x240", 2);
        ArrayList<String> in = new ArrayList<>();
        in.add(video.getPath());
        List<Message> heard = new ArrayList<>();
        File out = new File(video.getParent(), "run-slow.mp4");
        Tools.startSlowMotionExport(null, recorder(heard), in, out.getPath(), 0, 0, 2, 320, 240,
                video.getParent() + "/", false);
        awaitDone(heard, out);
        assertTrue("lasts " + ToolsDevice.millis(out), Math.abs(ToolsDevice.millis(out) - 4000) < 200);
    }

    @Test
    public void toneRatioTwoRaisesTheToneAnOctave() throws Exception {
        File video = ToolsDevice.video("hum.mp4", "320x240", 2);
        ArrayList<String> in = new ArrayList<>();
        in.add(video.getPath());
        List<Message> heard = new ArrayList<>();
        File out = new File(video.getParent(), "hum-high.m4a");
        Tools.startAudioToneExport(null, recorder(heard), in, out.getPath(), 0, 0, 2.0);
        awaitDone(heard, out);
        assertTrue(Math.abs(ToolsDevice.millis(out) - 2000) < 200);
        assertTrue("Hz " + hertz(out), Math.abs(hertz(out) - 880) < 20);
    }

    /** The tone's frequency, from the zero crossings of the decoded sound. */
    private static double hertz(File audio) throws Exception {
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-i", audio.getPath(), "-ac", "1", "-ar", "44100",
                "-f", "s16le", "-").start();
        ByteBuffer pcm = ByteBuffer.wrap(p.getInputStream().readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
        p.waitFor();
        int n = pcm.capacity() / 2, crossings = 0;
        for (int i = 1; i < n; i++) {
            if ((pcm.getShort(2 * i - 2) < 0) != (pcm.getShort(2 * i) < 0)) crossings++;
        }
        return crossings / 2.0 / (n / 44100.0);
    }
}
