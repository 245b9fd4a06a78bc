package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.tool.AppPrefs;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendRule;

/** The legacy editor's settings, opened from its home. */
@RunWith(RobolectricTestRunner.class)
public class LegacySettingsJobTest {
    @ClassRule
    public static BackendRule backend = new BackendRule();

    /** The export quality chosen in the settings is kept for the editor's export and shown on the row, checked when asked again. */
    @Test
    public void homeSettingsKeepTheExportQuality() throws Exception {
        MainActivity home = LegacyHome.home();
        home.findViewById(R.id.action_item_setting).performClick();
        Activity settings = LegacyHome.open(shadowOf(home).getNextStartedActivity());

        choose(settings, R.id.ln_setting_editor).findViewById(R.id.rb_2).performClick();
        assertEquals(2, AppPrefs.getExportType(settings, 0));
        assertEquals(settings.getString(R.string.export_mode_hd), ((TextView) settings.findViewById(R.id.tv_setting_quality_subtitle)).getText());
        assertTrue(((RadioButton) choose(settings, R.id.ln_setting_editor).findViewById(R.id.rb_2)).isChecked());
    }

    /** Taps a settings row: the choice dialog it opens. */
    static Dialog choose(Activity settings, int row) {
        View r = settings.findViewById(row);
        r.performClick();
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }
}
