package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.tool.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import hl.productor.fxlib.FxConfig;

/** Rules of the legacy editor's settings. */
@RunWith(RobolectricTestRunner.class)
public class LegacySettingsRulesTest {

    /** The video background offers white and black; black is kept and gives the renderer two layers without disk cache. */
    @Test
    public void blackBackgroundGivesTwoLayers() throws Exception {
        LegacyHome.granted();
        Activity settings = LegacyHome.open(new Intent(LegacyHome.app(), SettingActivity.class));
        View dialog = LegacySettingsJobTest.choose(settings, R.id.ln_setting_video_background).getWindow().getDecorView();
        assertNull(dialog.findViewById(R.id.rb_2));
        dialog.findViewById(R.id.rb_1).performClick();
        assertEquals(2, AppPrefs.getVideoBackground(settings, 3));
        assertEquals(2, FxConfig.backgroundColorType);
        assertFalse(FxConfig.cacheOnDisk);
    }
}
