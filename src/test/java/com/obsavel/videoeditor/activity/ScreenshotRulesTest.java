/*
 * Four rule tests on screenshots, each starting with Home.startedWithStorage. A refused capture
 * leaves the folder and database untouched and shows the choice again. A row whose file never
 * existed is dropped from both the tab and the database. Deleting in the viewer takes effect only
 * after the dialog is confirmed. Deleting the only screenshot from the list brings back the record
 * button. stored writes rows through ImageDetailDao directly, so the screens see them as existing
 * screenshots.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.windowmanager.Home;
import com.obsavel.videoeditor.windowmanager.ImageDetail;
import com.obsavel.videoeditor.windowmanager.ImageDetailDao;
import com.obsavel.videoeditor.windowmanager.ImageListFragment;
import com.obsavel.videoeditor.windowmanager.MainPagerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;

/** Screenshot rules: a refused capture, a listed file that is gone, deleting in the viewer and in the list. */
@RunWith(RobolectricTestRunner.class)
public class ScreenshotRulesTest {
    /**
     * A fresh temporary folder for each test, holding the files that the stored rows point to.
     */
    @Rule
    public TemporaryFolder sdCard = new TemporaryFolder();
    /**
     * The Robolectric application, read once for each test instance and used for the DAO and
     * intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Saves a row for the file whether or not the file exists, so a row can point to a file that
     * was never created.
     */
    private ImageDetail stored(File file) {
        ImageDetail row = new ImageDetail();
        row.setImageName(file.getName());
        row.setImagePath(file.getPath());
        // A fixed date, so every row falls under the same section of the list.
        row.setImageDate("2024-01-02");
        new ImageDetailDao(app).saveImageDetail(row);
        return row;
    }

    @Test
    public void refusedCaptureSavesNothingAndBringsTheChoiceBack() throws Exception {
        Home.startedWithStorage();
        // The pictures folder is redirected to the temporary volume, so any file written by a
        // refused capture would show up there.
        File pictures = ScreenshotJobTest.picturesOnSdCard(sdCard.getRoot(), app);
        PaintBrushActivity screen = Robolectric.buildActivity(PaintBrushActivity.class,
                new Intent(app, PaintBrushActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get();
        // The row count before the capture, compared after the refusal to show that no row was
        // added.
        int rows = new ImageDetailDao(app).getAllImageDetails().size();
        ScreenshotJobTest.waitBeforeTapping();
        Home.tap(screen, R.id.ll_screen_captured);
        // The choice is hidden while the consent request is open.
        assertEquals(View.GONE, screen.findViewById(R.id.ll_screen_captured_choice).getVisibility());
        ShadowActivity.IntentForResult ask = shadowOf(screen).getNextStartedActivityForResult();
        // Refusing the consent: RESULT_CANCELED with no data.
        shadowOf(screen).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);

        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_screen_captured_choice).getVisibility());
        assertFalse(screen.isFinishing());
        // exists() is checked first because list() returns null for a missing folder.
        assertFalse(pictures.exists() && pictures.list().length > 0);
        assertEquals(rows, new ImageDetailDao(app).getAllImageDetails().size());
    }

    @Test
    public void screenshotsTabDropsRowsWhoseFileIsGone() throws Exception {
        Home.startedWithStorage();
        // newFile creates an empty file on disk.
        File kept = sdCard.newFile("kept.png");
        stored(kept);
        // A new File only names a path, so this row points to nothing on disk.
        File gone = new File(sdCard.getRoot(), "deleted-elsewhere.png");
        stored(gone);
        MainPagerActivity home = Home.open();
        ViewPager tabs = home.findViewById(R.id.viewPager);
        Fragment shots = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + tabs.getId() + ":1");
        // Wait until the existing file is listed; the tab has loaded by then, so the vanished one
        // can be checked as already gone.
        Home.await("the screenshots tab", () -> ScreenshotJobTest.has(((ImageListFragment) shots).imageList, kept.getPath()));
        assertFalse(ScreenshotJobTest.has(((ImageListFragment) shots).imageList, gone.getPath()));
        // The vanished file is removed from the database as well as from the list shown.
        assertFalse(ScreenshotJobTest.has(new ImageDetailDao(app).getAllImageDetails(), gone.getPath()));
    }

    @Test
    public void deletingInTheViewerRemovesFileAndRow() throws Exception {
        Home.startedWithStorage();
        File shot = sdCard.newFile("shot.png");
        ArrayList<ImageDetail> list = new ArrayList<>();
        list.add(stored(shot));
        Bundle extras = new Bundle();
        // The viewer reads the list of rows and the index of the one to show from these two
        // extras.
        extras.putSerializable("imageDetailsBeanList", list);
        extras.putInt("position", 0);
        ImageLookActivity look = Robolectric.buildActivity(ImageLookActivity.class,
                new Intent(app, ImageLookActivity.class).putExtras(extras)).setup().get();
        // The menu handler is called directly with a fake item carrying the delete id.
        look.onOptionsItemSelected(new RoboMenuItem(R.id.action_video_delete));
        assertFalse(look.isFinishing()); // nothing goes before the user confirms
        // Confirming in the latest dialog is what removes the file and the row.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();

        assertTrue(look.isFinishing());
        assertFalse(shot.exists());
        assertFalse(ScreenshotJobTest.has(new ImageDetailDao(app).getAllImageDetails(), shot.getPath()));
        // The viewer also broadcasts "imageDbRefresh", so other screens can reload their lists.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "imageDbRefresh".equals(i.getAction())));
    }

    @Test
    public void deletingEveryScreenshotInTheListBringsTheRecordButtonBack() throws Exception {
        Home.startedWithStorage();
        File shot = sdCard.newFile("only.png");
        stored(shot);
        MainPagerActivity home = Home.open();
        ViewPager tabs = home.findViewById(R.id.viewPager);
        ImageListFragment shots = (ImageListFragment) home.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + tabs.getId() + ":1");
        Home.await("the screenshots tab", () -> ScreenshotJobTest.has(shots.imageList, shot.getPath()));
        RecyclerView grid = shots.getView().findViewById(R.id.gv_image_list);
        grid.measure(0, 0);
        // Laid out so the rows have view holders to click.
        grid.layout(0, 0, 1080, 1920);
        int position = grid.getAdapter().getItemViewType(0) == 2 ? 1 : 0; // past the date header
        // A long click starts selection, which hides the record button, as checked next.
        grid.findViewHolderForAdapterPosition(position).itemView.performLongClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, home.findViewById(R.id.tv_main_video_record_start).getVisibility());

        // Deletes the selected screenshot. The confirmation dialog's OK carries the deletion out.
        shots.getView().findViewById(R.id.ll_del_select).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();
        Home.settle();

        assertFalse(shot.exists());
        // With the list empty again, the record button is shown again.
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_main_video_record_start).getVisibility());
    }
}
