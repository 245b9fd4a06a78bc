/*
 * Tests the full editor and its tool screens. Most tests start EditorActivity through
 * EditorScreens and take the intent the editor starts for a tool key from useTool. They build that
 * tool's activity from the intent and press its tick or home item. Then they read the project
 * returned under "serializableImgData", hand it back to the editor with receiveResult and wait for
 * the saved draft to match. Other tests drive views directly: a FreePuzzleView fed with built
 * multi-touch events, storyboard drags in the picker and clip tool, the picker's add-clips mode
 * with a camera reply, and a particle group read from a JSON file.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.FreeCellToken;
import com.obsavel.videoeditor.tool.FreePuzzleView;
import com.obsavel.videoeditor.tool.TextTimelineView;
import com.obsavel.videoeditor.view.StoryBoardView;

import org.dradelor.videoeditor.database.FxParticleGroup;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.TextEntity;
import org.dradelor.videoeditor.database.VideoEditData;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.audiomix.FileManager;
import backend.BackendRule;
import entity.TextElement;
import entity.ThemeEntity;

/** The full editor, reached from the tools tab's "edit": its tools and its clips' order. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorJobTest {
    /**
     * As a class rule, one backend serves every test here.
     */
    @ClassRule
    public static final BackendRule BACKEND = new BackendRule();

    /** A subtitle at the start, the playhead moved to 1.5 s, a second one: each from its time for 2 s (to the end). */
    @Test
    public void subtitlesAddedInTheTextToolKeepTheirTimesInTheProjectAndItsDraft() throws Exception {
        EditorActivity editor = EditorScreens.fromHome("320x240");
        Intent toText = EditorScreens.useTool(editor, "CLICK_ADVACNE_TEXT");
        ConfigTextActivity text = EditorScreens.show(ConfigTextActivity.class, toText);
        addText(text, "Hello");
        TextTimelineView timeline = text.findViewById(R.id.timeline_view_conf_text);
        // msecToTimeline turns 1500 ms into the timeline's own position, so the playhead, and the
        // second subtitle's start, land at 1.5 s.
        EditorScreens.scrub(timeline, timeline.msecToTimeline(1500));
        addText(text, "World");
        shadowOf(text).clickMenuItem(R.id.action_next_tick);
        // Idling runs the work posted by the tick before the result is read.
        ShadowLooper.idleMainLooper();

        Intent result = shadowOf(text).getResultIntent();
        // Hello runs 0.0 to 2.0; World from 1.5 would reach 3.5, and the expected 3.0 shows it
        // stops at the project's end.
        String expected = "[Hello 0.0-2.0, World 1.5-3.0]";
        // The tool's own output is checked first, apart from what the editor later does with it.
        assertEquals(expected, times((MediaDatabase) result.getSerializableExtra("serializableImgData")));
        // receiveResult delivers the result as if the tool had finished, paired with the same
        // request intent.
        shadowOf(editor).receiveResult(toText, shadowOf(text).getResultCode(), result);
        // The draft is awaited until it holds both subtitles, and then must give the same times
        // string.
        assertEquals(expected, times(EditorScreens.draft(project -> project.getTextList().size() == 2)));
    }

    /** A sticker pinched to twice its width, one finger lifted while the other stays: it stays twice its width. */
    @Test
    public void aStickerHeldByOneFingerAfterAPinchKeepsItsSize() {
        FreePuzzleView puzzle = new FreePuzzleView(RuntimeEnvironment.getApplication());
        puzzle.setCenter(200, 200);
        FreeCellToken token = puzzle.addToken("s", new int[] {0, 0, 100, 100}, 1);
        puzzle.setIsDrawShow(true);
        // The width is taken before any touch so the pinch's result can be compared with it.
        int width = token.getSize()[0];
        PointF c = token.getCenter();
        long t = SystemClock.uptimeMillis();
        // One finger goes down 20 px left of the sticker's centre.
        puzzle.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_DOWN, c, 20));
        // The second finger goes down 20 px right; its pointer index 1 is packed into the action's
        // high bits with ACTION_POINTER_INDEX_SHIFT.
        puzzle.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c, 20, 20));
        // Both fingers spread to 40 px from the centre, so their gap grows from 40 to 80 px and
        // the pinch doubles the width.
        puzzle.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_MOVE, c, 40, 40));
        // The finger at index 1 lifts, leaving the first one down.
        puzzle.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c, 40, 40));
        // The remaining finger stays at 40 px left, so this move carries no drag and must not
        // change the size.
        puzzle.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_MOVE, c, 40));
        puzzle.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_UP, c, 40));
        // A tolerance of 2 px absorbs rounding in the scaled size.
        assertEquals(2 * width, token.getSize()[0], 2);
    }

    /** Fingers on a level with the centre: the first that far to its left, the second that far to its right. */
    private static MotionEvent fingers(long downTime, int action, PointF centre, float... away) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[away.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[away.length];
        for (int i = 0; i < away.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Ids match pointer indexes, so index 1 in the pointer-down and pointer-up actions
            // refers to id 1.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // Only pointer 0 is placed left; every other pointer goes right.
            coords[i].x = centre.x + (i == 0 ? -away[i] : away[i]);
            coords[i].y = centre.y;
        }
        // Every pointer shares the gesture's down time; the remaining arguments are meta and
        // button state 0, precision 1, and device, edge flags, source and flags 0.
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, away.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Taps add, idles so the input dialog exists, types the title and confirms, then idles again
     * so the subtitle is placed at the playhead before the next step.
     */
    private static void addText(ConfigTextActivity text, String title) {
        text.findViewById(R.id.ib_add_text_conf_text).performClick();
        ShadowLooper.idleMainLooper();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.dialog_edit)).setText(title);
        input.findViewById(R.id.bt_dialog_ok).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Builds "[title start-end, ...]" from the project's texts; the opening bracket is added only
     * with the first text, so an empty list gives "]" alone.
     */
    private static String times(MediaDatabase project) {
        StringBuilder out = new StringBuilder();
        for (TextEntity text : project.getTextList()) {
            out.append(out.length() == 0 ? "[" : ", ").append(text.title).append(' ').append(text.startTime).append('-').append(text.endTime);
        }
        return out.append(']').toString();
    }

    /** A filter tapped for a clip from the gallery (one with no transition): on the clip, in the project and its draft. */
    @Test
    public void aFilterTappedForAGalleryClipIsInTheProjectAndItsDraft() throws Exception {
        EditorActivity editor = EditorScreens.fromHome("320x240");
        Intent toFilter = EditorScreens.useTool(editor, "CLICK_ADVACNE_FX_FILTER");
        ConfigFilterActivity filters = EditorScreens.show(ConfigFilterActivity.class, toFilter);
        AdapterView<?> list = filters.findViewById(R.id.hlv_fx);
        // Position 3 is tapped with no row view; the expected filter index 3 shows the index
        // follows the tapped position.
        list.performItemClick(null, 3, 3);
        shadowOf(filters).clickMenuItem(R.id.action_next_tick);
        ShadowLooper.idleMainLooper();

        Intent result = shadowOf(filters).getResultIntent();
        assertEquals(3, ((MediaDatabase) result.getSerializableExtra("serializableImgData")).getClip(0).fxFilterEntity.index);
        shadowOf(editor).receiveResult(toFilter, shadowOf(filters).getResultCode(), result);
        // A clip without a filter has a null filter entity, so the draft check tests for null
        // before reading the index.
        EditorScreens.draft(project -> project.getClip(0).fxFilterEntity != null && project.getClip(0).fxFilterEntity.index == 3);
    }

    /** The filter tool's "global settings" for a clip with no filter yet: its choices show, without the clip's own filter. */
    @Test
    public void theFilterToolsGlobalSettingsOpenForAClipWithNoFilter() throws Exception {
        EditorActivity editor = EditorScreens.fromHome("320x240");
        ConfigFilterActivity filters = EditorScreens.show(ConfigFilterActivity.class, EditorScreens.useTool(editor, "CLICK_ADVACNE_FX_FILTER"));
        filters.findViewById(R.id.bt_autofx_editor_activity).performClick();
        ShadowLooper.idleMainLooper();

        Dialog choices = ShadowDialog.getLatestDialog();
        assertTrue(choices.isShowing());
        // The clip's own value row stays hidden because the clip has no filter yet.
        assertEquals(View.GONE, choices.findViewById(R.id.opera_current_values).getVisibility());
    }

    /** The mosaic, draw and FX screens open on the project and their "done" gives it back with the code the editor takes. */
    @Test
    public void theMosaicDrawAndFxScreensOpenAndReturnTheProject() throws Exception {
        EditorActivity editor = EditorScreens.fromHome("320x240");
        String[] tools = {"CLICK_ADVANCE_MOSAICS", "CLICK_ADVACNE_DRAW", "CLICK_ADVACNE_FX_SOUND"};
        // Codes pair with tools by index: each tool's done must return the code at the same
        // position.
        int[] codes = {19, 9, 6};
        for (int i = 0; i < tools.length; i++) {
            Intent toTool = EditorScreens.useTool(editor, tools[i]);
            // The tool's class comes from the started intent, so one loop opens all three screens.
            Activity tool = EditorScreens.show(Class.forName(toTool.getComponent().getClassName()).asSubclass(Activity.class), toTool);
            shadowOf(tool).clickMenuItem(R.id.action_next_tick);
            ShadowLooper.idleMainLooper();
            Intent result = shadowOf(tool).getResultIntent();
            // The tool key is the failure message, naming which screen returned the wrong code.
            assertEquals(tools[i], codes[i], shadowOf(tool).getResultCode());
            assertEquals(1, ((MediaDatabase) result.getSerializableExtra("serializableImgData")).getClipArray().size());
            // Handing each result back keeps the editor current before the next tool opens from
            // it.
            shadowOf(editor).receiveResult(toTool, shadowOf(tool).getResultCode(), result);
        }
    }

    /** [one, two, three]: the first dragged to the end in the picker, then again in the editor's clip tool. */
    @Test
    public void aClipDraggedToTheEndMovesThereOnceOnScreenInTheProjectAndItsDraft() throws Exception {
        // The board starts as [one, two, three], the reverse of the names given, as the drag's
        // result confirms.
        EditorChooseActivityTab picker = EditorScreens.picker("320x240", "three.mp4", "two.mp4", "one.mp4");
        StoryBoardView board = picker.findViewById(R.id.choose_storyboard_view);
        EditorScreens.drag(board, 0, 2);
        assertEquals(Arrays.asList("two.mp4", "three.mp4", "one.mp4"), EditorScreens.names(board.getSortClipAdapter().getClips()));

        EditorActivity editor = EditorScreens.next(picker);
        Intent toClips = EditorScreens.useTool(editor, "CLICK_ADVACNE_EDIT");
        assertEquals(Arrays.asList("two.mp4", "three.mp4", "one.mp4"),
                EditorScreens.names(((MediaDatabase) toClips.getSerializableExtra("serializableImgData")).getClipArray()));
        EditorClipActivity clips = EditorScreens.show(EditorClipActivity.class, toClips);
        board = clips.findViewById(R.id.choose_storyboard_view);
        // Dragging the first of [two, three, one] to the end gives [three, one, two].
        EditorScreens.drag(board, 0, 2);
        // The up item, not a tick, returns the clip tool's result here.
        shadowOf(clips).clickMenuItem(android.R.id.home);

        List<String> expected = Arrays.asList("three.mp4", "one.mp4", "two.mp4");
        assertEquals(expected, EditorScreens.names(board.getSortClipAdapter().getClips()));
        Intent result = shadowOf(clips).getResultIntent();
        assertEquals(expected, EditorScreens.names(((MediaDatabase) result.getSerializableExtra("serializableImgData")).getClipArray()));
        shadowOf(editor).receiveResult(toClips, shadowOf(clips).getResultCode(), result);
        EditorScreens.draft(project -> EditorScreens.names(project.getClipArray()).equals(expected));
    }

    /** [one, two] with two selected, one dragged after it: "rotate" turns two. */
    @Test
    public void aClipDraggedPastTheSelectedOneLeavesItSelected() throws Exception {
        EditorActivity editor = EditorScreens.next(EditorScreens.picker("320x240", "two.mp4", "one.mp4"));
        EditorClipActivity clips = EditorScreens.show(EditorClipActivity.class,
                EditorScreens.useTool(editor, "CLICK_ADVACNE_EDIT").putExtra("editorClipIndex", 1));
        StoryBoardView board = clips.findViewById(R.id.choose_storyboard_view);
        EditorScreens.drag(board, 0, 1);
        shadowOf(clips).clickMenuItem(1); // rotate
        // After the drag two sits at index 0, so its rotation of 90 shows the selection moved with
        // the clip rather than staying at index 1.
        assertEquals(Arrays.asList("two.mp4", "one.mp4"), EditorScreens.names(board.getSortClipAdapter().getClips()));
        assertEquals(90, board.getSortClipAdapter().getClips().get(0).rotation);
    }

    /** A project with a theme's closing clip gets a shot from the picker's camera with a filter: the shot has the filter, the closing clip none. */
    @Test
    public void aShotAddedBeforeAThemesClosingClipKeepsItsCameraFilter() throws Exception {
        File clip = ToolsDevice.video("clip.mp4", "320x240", 2);
        File shot = ToolsDevice.video("shot.mp4", "320x240", 2);
        MediaDatabase project = new MediaDatabase(FileManager.getOutputDir(3), VideoEditorApplication.getWorkDir());
        project.addClip(clip.getPath(), -1, VideoEditData.VIDEO_TYPE);
        ThemeEntity theme = new ThemeEntity();
        theme.clipEndFlag = true;
        TextElement closing = new TextElement();
        closing.type = 4;
        closing.isAppendClip = true;
        // The closing element's file is named end.png in the clip's folder, which is how it shows
        // among the clip names.
        closing.u3dEffectPath = clip.getParent() + "/end.png";
        closing.duration = 2;
        theme.u3dThemeEffectArr.add(closing);
        // Applying the theme appends the closing element as a clip after the video, ahead of the
        // shot added later.
        project.initThemeU3D(theme, true, false, false);
        // the editor's "add clips"
        Intent toPicker = new Intent(RuntimeEnvironment.getApplication(), EditorChooseActivityTab.class)
                .putExtra("serializableImgData", project).putExtra("type", "output").putExtra("load_type", "image/video")
                .putExtra("isEditorAddClip", true).putExtra("editortype", "editor_video");
        EditorChooseActivityTab picker = EditorScreens.show(EditorChooseActivityTab.class, toPicker);
        shadowOf(picker).clickMenuItem(1002); // camera
        // The camera's reply pairs one shot path with one filter index, 3, in lists of matching
        // order.
        Intent shots = new Intent().putStringArrayListExtra("capture_data_path", new ArrayList<>(Collections.singletonList(shot.getPath())))
                .putIntegerArrayListExtra("capture_data_filter", new ArrayList<>(Collections.singletonList(3)));
        // The reply is delivered against the intent the picker started for the camera, as if the
        // camera had returned.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), 11090, shots);
        // Next in add-clips mode hands the project back as the picker's result.
        picker.findViewById(R.id.btn_next_editor_choose).performClick();

        List<MediaClip> clips = ((MediaDatabase) shadowOf(picker).getResultIntent().getSerializableExtra("serializableImgData")).getClipArray();
        // The shot goes in before the closing clip, which stays last.
        assertEquals(Arrays.asList("clip.mp4", "shot.mp4", "end.png"), EditorScreens.names(clips));
        assertNull(clips.get(2).fxFilterEntity);
        assertEquals(3, clips.get(1).fxFilterEntity.index);
    }

    /** A theme's particles whose colours are drawn at random ("randomArea"): the particles are made. */
    @Test
    public void aThemesParticlesWithRandomColoursAreMade() throws Exception {
        File config = new File(RuntimeEnvironment.getApplication().getCacheDir(), "particle.json");
        Files.write(config.toPath(), ("{num:'8', moveFactorDirectionControl:'up', positionXControl:'randomArea', positionX:[0, 1],"
                + " positionYControl:'randomArea', positionY:[0, 1], colorControl:'randomArea', color:['FFFF00', 'FF8000'],"
                + " areaControl:'randomArea', area:[0.02, 0.06], speedXControl:'randomArea', speedX:[0, 0.1],"
                + " speedYControl:'randomArea', speedY:[0, 0.2], moveFactorSpeedControl:'randomArea', moveFactorSpeed:[0, 1]}").getBytes());
        // The config asks for 8 particles; the test only needs a non-empty list back once the
        // random-range fields are read.
        assertFalse(new FxParticleGroup(config.getParent() + "/particle.png").produceParticles(config.getPath()).isEmpty());
    }
}
