package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.draft.DraftBoxEntity;
import app.draft.DraftBoxManager;
import backend.BackendRule;

/** Job 15: the full editor, reached from the tools tab's "edit"; a subtitle added with its text tool. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorJobTest {
    @ClassRule
    public static final BackendRule BACKEND = new BackendRule();

    @Test
    public void aSubtitleAddedInTheTextToolIsInTheProjectAndItsDraft() throws Exception {
        EditorActivity editor = EditorScreens.fromHome("320x240");
        Intent toText = EditorScreens.useTool(editor, "CLICK_ADVACNE_TEXT");
        ConfigTextActivity text = EditorScreens.show(ConfigTextActivity.class, toText);
        text.findViewById(R.id.ib_add_text_conf_text).performClick();
        ShadowLooper.idleMainLooper();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.dialog_edit)).setText("Hello");
        input.findViewById(R.id.bt_dialog_ok).performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(text).clickMenuItem(R.id.action_next_tick);
        ShadowLooper.idleMainLooper();

        Intent result = shadowOf(text).getResultIntent();
        assertEquals("Hello", ((MediaDatabase) result.getSerializableExtra("serializableImgData")).getTextList().get(0).title);
        shadowOf(editor).receiveResult(toText, shadowOf(text).getResultCode(), result);
        DraftBoxManager drafts = VideoEditorApplication.getInstance().getDraftBoxManager();
        ToolsDevice.await(() -> {
            DraftBoxEntity draft = drafts.getCurrentDraft() == null ? null : drafts.loadDraft(drafts.getCurrentDraft().filePath);
            return draft != null && draft.getPreviewProjectDatabase().getTextList().size() == 1;
        });
        DraftBoxEntity draft = drafts.loadDraft(drafts.getCurrentDraft().filePath);
        assertEquals("Hello", draft.getPreviewProjectDatabase().getTextList().get(0).title);
    }
}
