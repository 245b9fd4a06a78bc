package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dravelor.recorder.editor.R;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SerializeEditData;
import org.dradelor.videoeditor.database.SoundEntity;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;

import app.audiomix.FileManager;
import backend.BackendRule;

/** Video to MP3 from the legacy home; the voice change (audio tone) of the editor's voice screen. */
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

    /** The editor's voice screen on a project with a recorded voice (a 440 Hz hum): its "cartoon" voice change. */
    @Test
    public void theCartoonVoiceRaisesARecordedVoiceAnOctave() throws Exception {
        EditorActivity editor = EditorScreens.fromHome("320x240");
        File recorded = new File(FileManager.getVoiceWorkspaceDir(), "voice_1.aac");
        ToolsDevice.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440", "-t", "2", recorded.getPath());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recorded.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        Intent toVoice = EditorScreens.useTool(editor, "CLICK_ADVACNE_VOICE");
        SoundEntity voice = new SoundEntity(); // as an earlier take on this screen left it in the project
        voice.isVoice = true;
        voice.path = recorded.getPath();
        voice.duration = voice.gVideoEndTime = voice.end_time = 2000;
        ((MediaDatabase) toVoice.getSerializableExtra("serializableImgData")).addVoiceEntity(voice);

        ConfigVoiceActivity screen = EditorScreens.show(ConfigVoiceActivity.class, toVoice); // the voice under the cursor
        screen.findViewById(R.id.conf_change_voice).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)); // past the double-tap guard
        RecyclerView effects = popup.findViewById(R.id.rv_list);
        effects.scrollToPosition(4); // swiped along the effects
        popup.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST));
        popup.layout(0, 0, 1080, popup.getMeasuredHeight());
        effects.findViewHolderForAdapterPosition(4).itemView.performClick(); // "cartoon"
        popup.findViewById(R.id.btn_config_ok).performClick();

        File changed = new File(FileManager.getOutputDir(3), "voice_1_voice_change_2000.aac");
        ToolsDevice.await(changed::exists); // renamed from its temp file once done
        assertTrue(ShadowToast.showedToast(ToolsDevice.text(R.string.voice_change_done)));
        assertTrue(Math.abs(ToolsDevice.millis(changed) - 2000) < 200);
        assertTrue("Hz " + hertz(changed), Math.abs(hertz(changed) - 880) < 20);
    }

    /**
     * The tone's frequency, from the decoded sound's sign changes (past +-1000, so that ripples near
     * zero count as none) between the first and the last (so that the encoder's silent edges don't count).
     */
    private static double hertz(File audio) throws Exception {
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-i", audio.getPath(), "-ac", "1", "-ar", "44100",
                "-f", "s16le", "-").start();
        ByteBuffer pcm = ByteBuffer.wrap(p.getInputStream().readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
        p.waitFor();
        int sign = 0, crossings = 0, first = 0, last = 0;
        for (int i = 0; i < pcm.capacity() / 2; i++) {
            short sample = pcm.getShort(2 * i);
            int now = sample > 1000 ? 1 : sample < -1000 ? -1 : sign;
            if (now != sign && sign != 0) {
                if (crossings++ == 0) first = i;
                last = i;
            }
            sign = now;
        }
        return (crossings - 1) / 2.0 / ((last - first) / 44100.0);
    }
}
