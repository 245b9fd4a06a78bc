/*
 * Checks the rules of the drafts page in My studio: renaming, a draft whose video is gone, the
 * database version upgrade, and how many drafts are shown. draft saves a one-clip project as a new
 * draft, and draftsPage opens MyStudioActivity on its drafts tab. draftsPage also clears the
 * activities started on the way, so later checks only see the test's own taps. rename and the
 * delete test both tap a row's more menu and then the popup's list, found by listIn, followed by
 * the dialog's button.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.dravelor.recorder.editor.AppStart;
import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.windowmanager.RecorderDevice;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.fragment.DraftBoxFragment;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.audiomix.FileManager;
import app.database.DatabaseHelper;
import app.draft.DraftBoxEntity;
import app.draft.DraftBoxManager;
import util.FileUtil;

/** Rules of the drafts page of My studio. */
@RunWith(RobolectricTestRunner.class)
public class StudioRulesTest {
    /** A draft takes a new name; a name another draft has is refused. */
    @Test
    public void renameKeepsANewNameAndRefusesATakenOne() throws Exception {
        LegacyHome.granted();
        // A real video file, so saved drafts point to an existing clip.
        File clip = RecorderDevice.makeVideo(new File(FileManager.getVideoPath(1)), "a.mp4");
        draft(clip);
        Thread.sleep(1100); // drafts are named by the second they were made in
        draft(clip);
        ListView list = draftsPage();

        // Row 0 is renamed to a free name, and the test waits until the manager finds a draft by
        // it.
        rename(list, 0, "Trip");
        LegacyHome.await(() -> drafts().findDraftByName("Trip") != null);
        // The same name for row 1 is refused with a toast, and that row keeps its old name.
        rename(list, 1, "Trip");
        assertEquals(list.getContext().getString(R.string.rename_used_before), ShadowToast.getTextOfLatestToast());
        assertNotEquals("Trip", ((DraftBoxEntity) list.getItemAtPosition(1)).drafName);
    }

    /** A draft whose video was deleted is not re-opened: the user is told, the editor is not started. */
    @Test
    public void draftWithoutItsVideoIsNotReopened() throws Exception {
        LegacyHome.granted();
        File clip = RecorderDevice.makeVideo(new File(FileManager.getVideoPath(1)), "b.mp4");
        draft(clip);
        // The file is deleted only after the draft is saved, so the draft still refers to it.
        clip.delete();
        ListView list = draftsPage();
        list.getChildAt(0).findViewById(R.id.iv_thumb).performClick();
        ShadowLooper.idleMainLooper();
        // Nothing was started from the application, so the editor did not open.
        assertNull(shadowOf(LegacyHome.app()).getNextStartedActivity());
        Dialog told = ShadowDialog.getLatestDialog();
        assertNotNull(told);
        // The dialog's texts include the tip about the missing video.
        assertTrue(AppStart.texts(told.getWindow().getDecorView())
                .contains(list.getContext().getString(R.string.draftbox_is_null_tip_revert)));
    }

    /** A database of the version before (20) is brought up to 21 once: the new version is recorded. */
    @Test
    public void olderDatabaseIsUpgradedAndItsVersionKept() {
        LegacyHome.granted();
        // The version file is set to 20 before the check runs; afterwards it must read 21.
        FileUtil.writeVersion(DatabaseHelper.versionFilePath, 20);
        VideoEditorApplication.getInstance().checkDatabase();
        assertEquals(21, FileUtil.readVersion(DatabaseHelper.versionFilePath));
    }

    /** With eleven drafts the first ten are shown; deleting a shown one brings the eleventh into the list. */
    @Test
    public void deletingAShownDraftBringsInTheNextOne() throws Exception {
        LegacyHome.granted();
        File clip = RecorderDevice.makeVideo(new File(FileManager.getVideoPath(1)), "c.mp4");
        // Eleven drafts, one more than the page shows.
        for (int i = 0; i < 11; i++) {
            draft(clip);
        }
        ListView list = draftsPage();
        assertEquals(10, rows(list));

        list.getChildAt(0).findViewById(R.id.rl_more_menu).performClick();
        // Item position 1 of the popup is delete, since the order is copy, delete, rename.
        listIn(shadowOf(LegacyHome.app()).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
        // Confirms the deletion with the dialog's OK button.
        LegacyHome.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), list.getContext().getString(R.string.ok)).performClick();
        // The count falls to 10 while the list still shows 10 rows, so the eleventh draft has
        // moved in.
        LegacyHome.await(() -> drafts().getDraftCount() == 10 && rows(list) == 10);
    }

    private static int rows(ListView list) {
        // Only draft rows are counted. For example, a count of 12 with one header and one footer
        // gives 10.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static DraftBoxManager drafts() {
        return VideoEditorApplication.getInstance().getDraftBoxManager();
    }

    /** What the editor leaves when the user goes back from a project with the clip. */
    private static void draft(File clip) {
        MediaDatabase project = new MediaDatabase(FileManager.getOutputDir(3), VideoEditorApplication.getWorkDir());
        project.addClip(clip.getPath(), "video");
        // The current draft is cleared first, so each call saves its own draft; the delete test
        // relies on eleven separate drafts.
        drafts().clearCurrentDraft();
        drafts().saveProjectAsDraft(project);
    }

    private static ListView draftsPage() throws Exception {
        // The studio is opened directly with the extras that mark it as the input picker for
        // images and videos, with the bottom bar shown, for the editor.
        Activity studio = LegacyHome.open(new Intent(LegacyHome.app(), MyStudioActivity.class).putExtra("type", "input")
                .putExtra("load_type", "image/video").putExtra("bottom_show", "true").putExtra("editortype", "editor"));
        studio.findViewById(R.id.studio_nav_draft).performClick();
        ListView list = StudioJobTest.page(studio, DraftBoxFragment.class);
        LegacyHome.await(() -> list.getChildCount() > 0);
        // Empties the application's started-activity queue, so a later null check sees only
        // activities started by the test's taps.
        while (shadowOf(LegacyHome.app()).getNextStartedActivity() != null) {
            // what was started before: not the user's taps
        }
        return list;
    }

    private static ListView listIn(View view) {
        // Searches depth first and returns the first ListView, the view itself included.
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        // Neither the view nor any view below it is a ListView.
        return null;
    }

    private static void rename(ListView list, int row, String name) {
        // Opens the row's more menu, which appears as the application's latest popup window.
        list.getChildAt(row).findViewById(R.id.rl_more_menu).performClick();
        ListView menu = listIn(shadowOf(LegacyHome.app()).getLatestPopupWindow().getContentView());
        menu.performItemClick(null, 2, 2); // copy, delete, rename
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edit)).setText(name);
        dialog.findViewById(R.id.bt_dialog_ok).performClick();
        // Runs what the OK tap posted, so the rename or the refusal toast has happened before the
        // caller checks.
        ShadowLooper.idleMainLooper();
    }
}
