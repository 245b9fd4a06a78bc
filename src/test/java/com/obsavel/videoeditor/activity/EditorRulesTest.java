package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.tool.MusicTimelineView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.audiomix.FxVolumeManager;
import app.entity.FxVolumeEntity;
import backend.BackendRule;
import property.IntegerProperty;

/** The editor's rules: what it refuses to export. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorRulesTest {
    @ClassRule
    public static final BackendRule BACKEND = new BackendRule();

    /** 1920x1090 is just over the 1920x1088 pixels the export engine takes: refused, said so, no share screen. */
    @Test
    public void aClipOverTheEnginesPixelLimitIsNotExported() throws Exception {
        EditorActivity editor = EditorScreens.fromHome("1920x1090");
        shadowOf(editor).clickMenuItem(R.id.action_export);
        ShadowLooper.idleMainLooper();
        assertEquals(ToolsDevice.text(R.string.too_big_video), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    /** A share with no video attached: said so, and the empty preview closes. */
    @Test
    public void aShareWithNoVideoClosesThePreview() throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND).setType("video/mp4")
                .setClass(RuntimeEnvironment.getApplication(), EditorPreviewActivity.class);
        EditorPreviewActivity preview = Robolectric.buildActivity(EditorPreviewActivity.class, send).setup().get();
        assertEquals(ToolsDevice.text(R.string.unvailable_video), ShadowToast.getTextOfLatestToast());
        assertTrue(preview.isFinishing());
    }

    /** "Confirm" while a sound is being placed but none is under the cursor: the placing ends and the screen stays. */
    @Test
    public void aConfirmWithNoSoundAtTheCursorEndsThePlacing() throws Exception {
        EditorActivity editor = EditorScreens.fromHome("320x240");
        ConfigMusicActivity music = EditorScreens.show(ConfigMusicActivity.class, EditorScreens.useTool(editor, "CLICK_ADVACNE_MUSIC"));
        MusicTimelineView timeline = music.findViewById(R.id.conf_timeline_view);
        timeline.isEditing = true;
        music.findViewById(R.id.conf_confirm_music).performClick();
        assertFalse(timeline.isEditing);
    }

    /** The volume list's clear-all between projects: a sound effect's volume is gone too. */
    @Test
    public void clearingAllVolumesClearsTheSoundEffects() {
        FxVolumeManager volumes = FxVolumeManager.getInstance();
        volumes.addEntity(new FxVolumeEntity(), 4);
        volumes.clearAll();
        assertEquals(0, volumes.getTotalCount());
    }

    /** An int property's set hands the value to its setValue. */
    @Test
    public void anIntPropertyWritesThroughSetValue() {
        int[] box = new int[1];
        IntegerProperty<int[]> first = new IntegerProperty<int[]>("first") {
            public void setValue(int[] object, int value) {
                object[0] = value;
            }

            @Override
            public Integer get(int[] object) {
                return object[0];
            }
        };
        first.set(box, 7);
        assertEquals(7, box[0]);
    }
}
