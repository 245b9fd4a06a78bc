package com.obsavel.videoeditor.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.entity.SimpleInf;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.view.StoryBoardView;
import com.obsavel.videoeditor.windowmanager.MainPagerActivity;

import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import app.draft.DraftBoxEntity;
import app.draft.DraftBoxManager;

/** The full editor as its user reaches it, and its screens shown as on a phone (laid out, then focused). */
final class EditorScreens {
    private EditorScreens() {
    }

    /** Builds the screen the intent names, lays it out on a 1080x1920 display, then gives it the focus. */
    static <T extends Activity> T show(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        View root = controller.get().getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        controller.windowFocusChanged(true);
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /** Home, tools tab, "edit", the newest video in the picker, "next": the editor on that video. */
    static EditorActivity fromHome(String size) throws Exception {
        return next(picker(size, "clip.mp4"));
    }

    /** Home, tools tab, "edit": the picker with the videos of those names (newest first) picked. */
    static EditorChooseActivityTab picker(String size, String... names) throws Exception {
        for (String name : names) {
            ToolsDevice.video(name, size, 3);
        }
        bindSoundServices();
        Activity home = Robolectric.buildActivity(MainPagerActivity.class).setup().get();
        ToolsDevice.toolsTab(home).findViewById(R.id.rl_tool_edit).performClick();
        EditorChooseActivityTab picker = Robolectric.buildActivity(EditorChooseActivityTab.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ListView albums = picker.findViewById(R.id.editor_list);
        ToolsDevice.await(() -> albums.getCount() > albums.getFooterViewsCount()); // the albums, not just the footer
        ToolsDevice.pick(picker);
        return picker;
    }

    /** The picker's "next": the editor on the picked clips. */
    static EditorActivity next(EditorChooseActivityTab picker) {
        picker.findViewById(R.id.btn_next_editor_choose).performClick();
        ShadowLooper.idleMainLooper();
        return show(EditorActivity.class, shadowOf(picker).getNextStartedActivity());
    }

    /** The editor's sound services answer its binds, as the system would connect them. */
    private static void bindSoundServices() {
        Application app = RuntimeEnvironment.getApplication();
        for (Class<? extends Service> cls : Arrays.asList(AudioClipService.class, VoiceClipService.class, FxSoundService.class)) {
            Service service = Robolectric.buildService(cls).create().get();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, cls),
                    new ComponentName(app, cls), service.onBind(new Intent(app, cls)));
        }
    }

    /** Taps the editor's tool with that key; returns the screen it starts. */
    static Intent useTool(EditorActivity editor, String key) {
        AdapterView<?> tools = editor.findViewById(R.id.ln_editor_advance_cloud_eye);
        for (int i = 0; i < tools.getAdapter().getCount(); i++) {
            if (key.equals(((SimpleInf) tools.getAdapter().getItem(i)).getActionKey())) {
                tools.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return shadowOf(editor).getNextStartedActivity();
            }
        }
        throw new AssertionError("no tool " + key);
    }

    /** The project of the editor's current draft, once it is saved as the condition expects. */
    static MediaDatabase draft(Predicate<MediaDatabase> saved) throws InterruptedException {
        DraftBoxManager drafts = VideoEditorApplication.getInstance().getDraftBoxManager();
        MediaDatabase[] project = new MediaDatabase[1];
        ToolsDevice.await(() -> {
            DraftBoxEntity draft = drafts.getCurrentDraft() == null ? null : drafts.loadDraft(drafts.getCurrentDraft().filePath);
            project[0] = draft == null ? null : draft.getPreviewProjectDatabase();
            return project[0] != null && saved.test(project[0]);
        });
        return project[0];
    }

    /** The finger drags the timeline that many pixels to the left, the last pixel slowly (no fling), and lets go. */
    static void scrub(View timeline, float px) {
        long t = SystemClock.uptimeMillis();
        float y = timeline.getHeight() / 2f;
        timeline.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px, y, 0));
        timeline.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 1, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        timeline.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 0, y, 0));
        timeline.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** A clip dragged in a storyboard and dropped: what its grid tells its adapter at the drop. */
    static void drag(StoryBoardView board, int from, int to) {
        board.getSortClipAdapter().moveClip(from, to);
        board.getSortClipAdapter().finishMove();
        ShadowLooper.idleMainLooper();
    }

    /** The file names of the clips, in their order. */
    static List<String> names(List<MediaClip> clips) {
        List<String> names = new ArrayList<>();
        for (MediaClip clip : clips) {
            names.add(new File(clip.path).getName());
        }
        return names;
    }
}
