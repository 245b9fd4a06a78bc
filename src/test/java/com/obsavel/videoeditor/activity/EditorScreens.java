package com.obsavel.videoeditor.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.entity.SimpleInf;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.windowmanager.MainPagerActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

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
        ToolsDevice.video("clip.mp4", size, 3);
        bindSoundServices();
        Activity home = Robolectric.buildActivity(MainPagerActivity.class).setup().get();
        ToolsDevice.toolsTab(home).findViewById(R.id.rl_tool_edit).performClick();
        Activity picker = Robolectric.buildActivity(EditorChooseActivityTab.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        ListView albums = picker.findViewById(R.id.editor_list);
        ToolsDevice.await(() -> albums.getCount() > albums.getFooterViewsCount()); // the albums, not just the footer
        ToolsDevice.pick(picker);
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
}
