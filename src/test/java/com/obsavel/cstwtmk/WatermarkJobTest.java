/*
 * Follows a paid user adding a text watermark: the drawer row opens the watermark list, its
 * add-text button opens a text input screen, and the typed text then goes through an editor screen
 * before the list stores it. returnResult hands each screen's result back to the list as the
 * system would. The test then reads the stored rows and draws a recorder frame through Recorded,
 * checking that the burned watermark is the stored one with its text trimmed.
 */
package com.obsavel.cstwtmk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.windowmanager.Home;
import com.obsavel.videoeditor.windowmanager.MainPagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import vip.AdSwitchUtil;

/** A VIP user adds a text watermark from the drawer; it is stored and the recorder burns it in. */
@RunWith(RobolectricTestRunner.class)
public class WatermarkJobTest {
    /**
     * Runs both before and after each test, because both fields are static and would otherwise
     * carry another test's database helper and list into this one.
     */
    @Before
    @After
    public void freshStore() {
        WatermarkDao.dbHelper = null; // the helper of an earlier test's application
        CustomWatermarkActivity.WatermarkAdapter.items = null;
    }

    @Test
    public void textWatermarkFromTheDrawerIsStoredAndRecorded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AdSwitchUtil.setVip(app, true); // the paid state, set by this test only
        MainPagerActivity home = Home.open();
        Home.forgetStarted(home);
        Home.tap(home, R.id.customWatermarksRL);
        CustomWatermarkActivity list = Home.start(Home.next(home), CustomWatermarkActivity.class);
        ((SwitchCompat) list.findViewById(R.id.customSwitch)).performClick();
        // The custom switch's tap is stored at once.
        assertTrue(WatermarkPrefs.isEnabled(app, false));

        Home.tap(list, R.id.addTextBtn);
        // The add button starts the input screen for a result, which is read back here.
        ShadowActivity.IntentForResult input = shadowOf(list).getNextStartedActivityForResult();
        InputTextActivity typing = Home.start(input.intent, InputTextActivity.class);
        ((EditText) typing.findViewById(R.id.editTextView)).setText("  My channel ");
        Home.tap(typing, R.id.okBtn);
        // The typed text keeps its surrounding spaces here; by the time the row is stored they are
        // gone, as the stored title shows.
        returnResult(list, input, typing);

        // Receiving the text makes the list open the editor, also for a result.
        ShadowActivity.IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
        EditTextWatermarkActivity editor = Home.start(edit.intent, EditTextWatermarkActivity.class);
        Home.tap(editor, R.id.okBtn);
        returnResult(list, edit, editor);

        RecyclerView rows = list.findViewById(R.id.waterMarkRCV);
        // The row appears only after the results are handled, so the test waits for it.
        Home.await("the stored row", () -> rows.getAdapter().getItemCount() == 1);
        List<CustomWatermarkActivity.WatermarkItem> stored = WatermarkDao.queryAll(app);
        assertEquals(1, stored.size());
        assertEquals("My channel", ((CustomWatermarkActivity.TextWatermarkItem) stored.get(0)).titleName);

        List<CustomWatermarkActivity.WatermarkItem> burned = Recorded.watermarks(app);
        assertEquals(1, burned.size());
        // The burned item carries the stored row's id and title.
        assertEquals(stored.get(0).id, burned.get(0).id);
        assertEquals("My channel", ((CustomWatermarkActivity.TextWatermarkItem) burned.get(0)).titleName);
    }

    /**
     * The callee must have finished; its result code and data go to the caller as the system would
     * deliver them, and idling the looper runs the caller's handling.
     */
    private static void returnResult(Activity caller, ShadowActivity.IntentForResult request, Activity callee) {
        assertTrue(callee.isFinishing());
        shadowOf(caller).receiveResult(request.intent, shadowOf(callee).getResultCode(),
                shadowOf(callee).getResultIntent());
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }
}
