/*
 * Exercises My studio from the legacy home. A one-clip video is saved both as an exported file and
 * as a draft project. The studio is then opened through the home's "more" link. The videos page
 * must show the 2-second duration and start an ACTION_VIEW of the file. The drafts page must open
 * EditorActivity with a draft whose first clip is that file. page finds the list of a given
 * fragment kind and is shared with StudioRulesTest. A FileProvider static cache is reset before
 * and after each test.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.fragment.DraftBoxFragment;
import com.obsavel.videoeditor.fragment.MyStudioFragment;
import com.obsavel.videoeditor.windowmanager.RecorderDevice;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashMap;

import app.audiomix.FileManager;
import app.draft.DraftBoxEntity;
import backend.BackendRule;

/** My studio, opened from the legacy home: an exported video played, a draft re-opened in the editor. */
@RunWith(RobolectricTestRunner.class)
public class StudioJobTest {
    /**
     * One backend is shared by every test in the class, as a class rule.
     */
    @ClassRule
    public static BackendRule backend = new BackendRule();

    /** FileProvider keeps the folders of the first phone that shared a file in this JVM (a static): forget them. */
    @Before
    @After
    public void forgetSharedFolders() {
        // The cache is replaced by an empty map on both sides of each test, so folders seen in an
        // earlier test do not carry over.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    @Test
    public void studioPlaysTheExportAndReopensTheDraft() throws Exception {
        LegacyHome.granted();
        File export = RecorderDevice.makeVideo(new File(FileManager.getVideoPath(1)), "trip.mp4");
        // A project with the file as its only clip, saved as the draft that the drafts page lists.
        MediaDatabase project = new MediaDatabase(FileManager.getOutputDir(3), VideoEditorApplication.getWorkDir());
        project.addClip(export.getPath(), "video");
        VideoEditorApplication.getInstance().getDraftBoxManager().saveProjectAsDraft(project); // the editor, left unfinished
        MainActivity home = LegacyHome.home();
        home.findViewById(R.id.tv_home_mystudio_more).performClick();
        Activity studio = LegacyHome.open(shadowOf(home).getNextStartedActivity());

        ListView videos = page(studio, MyStudioFragment.class);
        LegacyHome.await(() -> videos.getChildCount() > 0);
        // The first row's duration label must read "00:02" for this file.
        assertEquals("00:02", ((TextView) videos.getChildAt(0).findViewById(R.id.tv_duration)).getText().toString());
        videos.getChildAt(0).findViewById(R.id.iv_state_icon).performClick();
        Intent play = shadowOf(studio).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals(export.getName(), play.getData().getLastPathSegment());

        // Switches the studio to its drafts page.
        studio.findViewById(R.id.studio_nav_draft).performClick();
        ListView drafts = page(studio, DraftBoxFragment.class);
        LegacyHome.await(() -> drafts.getChildCount() > 0);
        drafts.getChildAt(0).findViewById(R.id.iv_thumb).performClick();
        Intent edit = shadowOf(studio).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), edit.getComponent().getClassName());
        // The draft travels to the editor as a serializable extra under "draftboxentity".
        DraftBoxEntity draft = (DraftBoxEntity) edit.getSerializableExtra("draftboxentity");
        assertEquals(export.getPath(), draft.getPreviewProjectDatabase().getClip(0).path);
    }

    /** The list of the studio's page of the given kind. */
    static ListView page(Activity studio, Class<? extends Fragment> kind) {
        // Returns the list of the first fragment of the given kind; both pages use the
        // draftbox_listview id. The fragment's view must already exist.
        for (Fragment f : ((FragmentActivity) studio).getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(f)) return f.getView().findViewById(R.id.draftbox_listview);
        }
        // No fragment of that kind is attached.
        throw new AssertionError("no " + kind.getSimpleName());
    }
}
