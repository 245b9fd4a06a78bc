/*
 * Checks the watermark rules one case at a time, each on a fresh store. An unpaid save in the
 * editor opens the paywall and returns nothing, and switching the app's own watermark off needs
 * VIP. The recorder burns stored watermarks only when the switch is on and VIP or a rewarded pass
 * is present. Deleting removes the row, seek bars touched without moving keep their values, and
 * switching the custom watermark off and on shows each watermark once. storeText writes a text row
 * straight through WatermarkDao, bypassing the screens, and Recorded draws one recorder frame to
 * see what is burned.
 */
package com.obsavel.cstwtmk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.activity.GoogleVipBuyActivity;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.windowmanager.Home;
import com.obsavel.videoeditor.windowmanager.MainPagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import billing.ProMaterialStore;
import vip.AdSwitchUtil;

/** Watermark rules: the VIP gate at saving, the recorder's switch/VIP/reward check, deleting. */
@RunWith(RobolectricTestRunner.class)
public class WatermarkRulesTest {
    /**
     * Every test works in this one application and sets its VIP state, switch and rows directly.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void freshStore() {
        WatermarkDao.dbHelper = null;
        CustomWatermarkActivity.WatermarkAdapter.items = null;
    }

    /**
     * Writes a text row at size 25 and returns the id the DAO assigned, which the recorder test
     * compares with what is burned.
     */
    private int storeText(String text) {
        CustomWatermarkActivity.TextWatermarkItem item = new CustomWatermarkActivity.TextWatermarkItem();
        item.titleName = text;
        item.textSize = 25f;
        return new WatermarkDao().insertText(app, item);
    }

    @Test
    public void unpaidSaveOpensThePaywallAndReturnsNothing() {
        MainPagerActivity home = Home.open();
        Home.forgetStarted(home);
        CustomWatermarkActivity.TextWatermarkItem item = new CustomWatermarkActivity.TextWatermarkItem();
        item.titleName = "Mine";
        Intent sent = new Intent(home, EditTextWatermarkActivity.class).putExtra("data", item)
                .putExtra("orientation", true).putExtra("isNew", true).putExtra("isFromToolsWindowView", false);
        EditTextWatermarkActivity editor = Home.start(sent, EditTextWatermarkActivity.class);
        Home.tap(editor, R.id.okBtn);

        // Without VIP the editor stays open and its result remains RESULT_CANCELED, so the list
        // would receive nothing.
        assertFalse(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        Intent paywall = Home.next(editor);
        assertEquals(GoogleVipBuyActivity.class.getName(), paywall.getComponent().getClassName());
        assertEquals("personalize_watermark", paywall.getStringExtra(ProMaterialStore.EXTRA_TYPE_KEY));
    }

    @Test
    public void turningTheAppWatermarkOffNeedsVip() {
        MainPagerActivity home = Home.open();
        Home.forgetStarted(home);
        SwitchCompat water = home.findViewById(R.id.waterMarkSwitcher);
        // Turning it on first makes the next call a real change from on to off, whatever was
        // stored.
        water.setChecked(true); // turning the watermark on is free (it may be on already)
        water.setChecked(false);

        // The refused change is undone: the switch shows on again and the stored flag stays true.
        assertTrue(water.isChecked());
        assertTrue(AppPrefs.getWaterFlag(app, true));
        // The paywall opened is tagged "watermark".
        assertEquals("watermark", Home.next(home).getStringExtra(ProMaterialStore.EXTRA_TYPE_KEY));
    }

    @Test
    public void recorderBurnsStoredWatermarksOnlyWhenSwitchedOnAndPaidOrRewarded() {
        int id = storeText("Mine");
        // An image row whose file was never created.
        CustomWatermarkActivity.ImageWatermarkItem gone = new CustomWatermarkActivity.ImageWatermarkItem();
        gone.filePath = app.getCacheDir() + "/removed.png";
        new WatermarkDao().insertImage(app, gone);

        // Each case below draws a fresh frame over the same stored rows.
        AdSwitchUtil.setVip(app, true); // paid, but the switch is off
        assertTrue(Recorded.watermarks(app).isEmpty());
        AdSwitchUtil.setVip(app, false);
        WatermarkPrefs.setEnabled(app, true); // switched on, unpaid
        assertTrue(Recorded.watermarks(app).isEmpty());
        // the one-recording pass a rewarded ad grants; the image whose file is gone is left out
        AppPrefs.putBooleanToPrefs(app, "VideoEditor", "personalize_watermark_once", true);
        assertEquals(id, Recorded.watermarks(app).get(0).id);
        // Only the text row is burned, because the image's file is missing; this second frame also
        // shows that drawing one frame did not use up the pass.
        assertEquals(1, Recorded.watermarks(app).size());
    }

    @Test
    public void deletingAWatermarkRemovesItsRow() throws Exception {
        storeText("First");
        WatermarkPrefs.setEnabled(app, true);
        // The list is built directly rather than through the drawer, with the switch already on so
        // that it loads the rows.
        CustomWatermarkActivity list = Robolectric.buildActivity(CustomWatermarkActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.waterMarkRCV);
        Home.await("the stored row", () -> rows.getAdapter().getItemCount() == 1);
        // A RecyclerView creates row views only when laid out; measuring it and laying it out at
        // 1080 by 1920 gives position 0 a holder to tap.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.deleteBtn).performClick();
        // The delete completes later, so the test waits for the empty list before reading the
        // store.
        Home.await("the row deleted", () -> rows.getAdapter().getItemCount() == 0);
        assertTrue(WatermarkDao.queryAll(app).isEmpty());
    }

    @Test
    public void touchingTheSizeAndAlphaBarsWithoutMovingKeepsTheStoredValues() {
        AdSwitchUtil.setVip(app, true); // the paid state, set by this test only
        CustomWatermarkActivity.TextWatermarkItem item = new CustomWatermarkActivity.TextWatermarkItem();
        item.titleName = "Mine";
        // These values must come back unchanged after the bars are touched.
        item.textSize = 40f;
        item.alpha = 0.8f;
        Intent sent = new Intent(app, EditTextWatermarkActivity.class).putExtra("data", item).putExtra("isNew", true);
        EditTextWatermarkActivity editor = Home.start(sent, EditTextWatermarkActivity.class);
        for (int bar : new int[] {R.id.sizeSeekBar, R.id.alphaSeekBar}) {
            SeekBar seekBar = editor.findViewById(bar);
            SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
            // Start and stop with no progress change between them, like a touch that does not
            // drag.
            listener.onStartTrackingTouch(seekBar); // the thumb is touched and let go where it is
            listener.onStopTrackingTouch(seekBar);
        }
        Home.tap(editor, R.id.okBtn);

        CustomWatermarkActivity.TextWatermarkItem saved = (CustomWatermarkActivity.TextWatermarkItem)
                shadowOf(editor).getResultIntent().getSerializableExtra("data");
        // Zero tolerance: any rounding through the bars' integer positions would fail here.
        assertEquals(40f, saved.textSize, 0f);
        assertEquals(0.8f, saved.alpha, 0f);
    }

    @Test
    public void switchingTheCustomWatermarkOffAndOnShowsEachWatermarkOnce() throws Exception {
        storeText("First");
        WatermarkPrefs.setEnabled(app, true);
        CustomWatermarkActivity list = Robolectric.buildActivity(CustomWatermarkActivity.class).setup().get();
        // The adapter's static list is set once the first load has finished.
        Home.await("the stored row", () -> CustomWatermarkActivity.WatermarkAdapter.items != null);
        SwitchCompat custom = list.findViewById(R.id.customSwitch);
        custom.performClick(); // off
        // The current list object is kept so the reload can be recognised by identity.
        Object before = CustomWatermarkActivity.WatermarkAdapter.items;
        custom.performClick(); // on again: the list is loaded once more
        // The reload replaces the list with a new object; the wait compares references, not
        // contents.
        Home.await("the reload", () -> CustomWatermarkActivity.WatermarkAdapter.items != before);

        ViewGroup preview = list.findViewById(R.id.viewContainer);
        int shown = 0;
        // Counts text watermark views in the preview; with one stored row, two would mean the
        // reload added its view beside the old one.
        for (int i = 0; i < preview.getChildCount(); i++) {
            if (preview.getChildAt(i) instanceof com.obsavel.cstwtmk.view.TextWatermarkView) shown++;
        }
        assertEquals(1, shown);
    }
}
