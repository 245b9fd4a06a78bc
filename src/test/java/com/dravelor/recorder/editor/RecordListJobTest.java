/*
 * Each test stores recordings as a file plus a database row, opens the home, finds the first tab's
 * fragment and drives its ListView the way a user would. The list loads and changes
 * asynchronously, so positions and outcomes are polled through RecorderDevice.await rather than
 * read once. The setUp gives each test a fresh RecorderDevice and clears the application's cached
 * media list, so every home opened here reads the rows this test stored. The tests cover listing
 * and playing, sharing a file opened by another app, renaming, refreshing, dropping rows whose
 * file is gone, and deleting a selection.
 */
package com.dravelor.recorder.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.VideoPreviewActivity;
import com.obsavel.videoeditor.windowmanager.Home;
import com.obsavel.videoeditor.windowmanager.RecordFileRemover;
import com.obsavel.videoeditor.windowmanager.RecorderDevice;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

import backend.BackendRule;
import model.MediaItem;

/** The home's first tab lists the recordings the recorder stored and plays one in the player. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordListJobTest {
    @ClassRule
    public static BackendRule backend = new BackendRule();

    /**
     * Replaced before every test; its app and recording folder are what the helpers and assertions
     * use.
     */
    private RecorderDevice phone;

    @Before
    public void setUp() throws Exception {
        phone = new RecorderDevice();
        VideoEditorApplication.mediaItems = null; // a fresh process has no list cached yet
    }

    /**
     * A recording as StartRecorderService stores it: the file in the save folder and its row (the
     * app's database outlives a test in this process, so each test uses its own names).
     */
    private File recorded(String name) throws Exception {
        File video = RecorderDevice.makeVideo(phone.recordingDir, name);
        // The row's fields hold other things than their setter names say: the title holds the full
        // path, which indexOf matches on, and the thumbnail path holds the duration text that the
        // row's time view shows.
        MediaItem row = new MediaItem();
        row.setFilePath(name);
        row.setTitle(video.getPath());
        row.setThumbnailPath("00:02");
        row.setSourceUrl("2026-01-02");
        new RecordFileRemover(phone.app).addRecord(row);
        return video;
    }

    /**
     * Set by recordingsTab; the selection tests reach the edit bar and delete button through it,
     * so recordingsTab must run first.
     */
    private View page;

    private ListView recordingsTab() {
        FragmentActivity home = Home.open();
        ViewPager pager = home.findViewById(R.id.viewPager);
        // The home must open on its first tab, since that page's fragment is the one looked up by
        // tag below.
        assertEquals(0, pager.getCurrentItem());
        RecordVideoListFragment tab = (RecordVideoListFragment) home.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":0");
        page = tab.getView();
        return page.findViewById(R.id.lv_video_list);
    }

    /** The list position showing the file, or null. */
    private static Integer indexOf(ListView list, File video) {
        // Entries that are not MediaItem are skipped, and a match needs the exact full path, not
        // just the file name.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof MediaItem && video.getPath().equals(((MediaItem) item).getTitle())) return i;
        }
        return null;
    }

    /** The list position showing the file, once the list has it. */
    private static Integer positionOf(ListView list, File video) throws Exception {
        // Callers unbox the result into an int, so a file that never appears fails there with a
        // NullPointerException.
        return RecorderDevice.await(() -> indexOf(list, video));
    }

    @Test
    public void aRecordingIsListedAndPlays() throws Exception {
        File video = recorded("20260102-090000-720x1056.mp4");
        ListView list = recordingsTab();
        int position = positionOf(list, video);
        // Passing no recycled view makes the adapter build a fresh row, as the list would for
        // display.
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(video.getName(), ((TextView) row.findViewById(R.id.tv_video_name)).getText().toString());
        assertEquals("00:02", ((TextView) row.findViewById(R.id.tv_video_time)).getText().toString());

        // This runs the list's item click listener, which is what starts the player checked below.
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        Intent player = RecorderDevice.await(() -> phone.nextStarted("VideoPreviewActivity"));
        assertEquals(video.getPath(), player.getStringExtra("path"));
        // The playlist holds only this recording, because it is the only row this test stored.
        assertEquals(Collections.singletonList(video.getPath()), player.getStringArrayListExtra("playlist"));
        assertEquals(320, player.getIntArrayExtra("realSize")[0]);
        Activity playing = Robolectric.buildActivity(VideoPreviewActivity.class, player).setup().get();
        assertTrue(!playing.isFinishing());
    }

    /** A video another app opens in the player by its file address is shared through the file provider. */
    @Test
    public void aVideoOpenedByItsFileAddressIsShared() throws Exception {
        File video = RecorderDevice.makeVideo(phone.recordingDir, "20260102-099000-720x1056.mp4");
        // A file URI, not a content URI, as another app may pass it.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(video), "video/*");
        VideoPreviewActivity player = Robolectric.buildActivity(VideoPreviewActivity.class, view).setup().get();
        // The share handler is called directly, without inflating the menu.
        player.onOptionsItemSelected(new RoboMenuItem(R.id.action_video_share));
        // The next started activity wraps the actual send intent in EXTRA_INTENT.
        Intent send = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The expected URI uses the package name plus ".fileprovider" as authority, so the
        // provider's authority must match that form.
        assertEquals(FileProvider.getUriForFile(phone.app, phone.app.getPackageName() + ".fileprovider", video),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** A name typed without its extension gets the recording's ".mp4" once. */
    @Test
    public void aRenamedRecordingKeepsOneDotBeforeItsExtension() throws Exception {
        File video = recorded("20260102-096000-720x1056.mp4");
        ListView list = recordingsTab();
        int position = positionOf(list, video);
        list.getAdapter().getView(position, null, list).findViewById(R.id.renameRL).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.dialog_edit)).setText("holiday");
        rename.findViewById(R.id.bt_dialog_ok).performClick();
        File renamed = new File(video.getParentFile(), "holiday.mp4");
        // The rename completes asynchronously, so the new file is polled for before the list is
        // searched.
        assertTrue(RecorderDevice.await(() -> renamed.isFile()));
        assertNotNull(positionOf(list, renamed));
    }

    /** A name another recording already has is refused with the rename-failed message. */
    @Test
    public void aNameAnotherRecordingHasIsRefused() throws Exception {
        File first = recorded("20260102-097000-720x1056.mp4");
        File second = recorded("20260102-098000-720x1056.mp4");
        ListView list = recordingsTab();
        assertNotNull(positionOf(list, first));
        int position = positionOf(list, second);
        list.getAdapter().getView(position, null, list).findViewById(R.id.renameRL).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.dialog_edit)).setText(first.getName());
        rename.findViewById(R.id.bt_dialog_ok).performClick();
        String failed = phone.app.getString(R.string.rename_fail);
        assertNotNull(RecorderDevice.await(() -> failed.equals(ShadowToast.getTextOfLatestToast())));
        // A refused rename must leave the second file where it was.
        assertTrue(second.isFile());
    }

    @Test
    public void aNewRecordingShowsAfterTheRecordersRefresh() throws Exception {
        File first = recorded("20260102-091000-720x1056.mp4");
        ListView list = recordingsTab();
        assertNotNull(positionOf(list, first));
        File second = recorded("20260102-092000-720x1056.mp4");
        // The tab loaded before the second row existed, so this broadcast is what has to make it
        // reload.
        phone.app.sendBroadcast(new Intent("videoDbRefresh")); // as StartRecorderService.onRecordSaved
        assertNotNull("the new recording is listed", positionOf(list, second));
    }

    @Test
    public void aRecordingWhoseFileIsGoneIsForgotten() throws Exception {
        File kept = recorded("20260102-093000-720x1056.mp4");
        File gone = recorded("20260102-094000-720x1056.mp4");
        // The row stays in the database while its file is gone, so the tab's load is what must
        // drop it.
        assertTrue(gone.delete());
        ListView list = recordingsTab();
        assertNotNull(positionOf(list, kept));
        // Both the database row and the list entry must be gone once the kept recording is listed.
        assertNull(new RecordFileRemover(phone.app).queryByTitle(gone.getName()));
        assertNull(indexOf(list, gone));
    }

    @Test
    public void selectedRecordingsAreDeleted() throws Exception {
        File video = recorded("20260102-095000-720x1056.mp4");
        ListView list = recordingsTab();
        int position = positionOf(list, video);
        View row = list.getAdapter().getView(position, null, list);
        // a long press starts selecting, with the pressed row selected
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getAdapter().getItemId(position));
        // The edit bar showing is the sign that selection mode started.
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_edit_bar).getVisibility());
        page.findViewById(R.id.ll_del_select).performClick();
        // Deleting asks for confirmation first; OK in the latest dialog confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();
        assertNull(new RecordFileRemover(phone.app).queryByTitle(video.getName()));
        // The list updates after the delete asynchronously, so its entry is polled until it
        // disappears.
        assertTrue(RecorderDevice.await(() -> indexOf(list, video) == null));
    }
}
