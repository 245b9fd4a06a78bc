/*
 * Walks a paid user through the theme picker: the drawer row opens the list, the second tile opens
 * its detail screen, and that screen's choose button applies the theme. The test then checks the
 * stored index, the theme the manager holds, the colour resolved for the primary attribute, the
 * drawer's label and the recording notification redrawn in the new title colour. AdConfig.adType
 * is a shared static value, so it is set only around the notification check and reset afterwards.
 */
package com.milelia.theme.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravelor.recorder.editor.R;
import com.milelia.theme.ThemeManager;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.windowmanager.Home;
import com.obsavel.videoeditor.windowmanager.MainPagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ads.AdConfig;
import app.prefs2.AppConfig;
import vip.AdSwitchUtil;

/**
 * A VIP user picks the second theme from the drawer; it is stored and applied, and the
 * recording notification is posted again in its colours.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeJobTest {
    @Test
    public void vipUserAppliesAThemeFromTheDrawer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AdSwitchUtil.setVip(app, true); // the paid state, set by this test only
        // Waits for the app's own theme set-up to finish, so that set-up cannot overwrite the
        // choice made below.
        MainPagerActivity home = ThemeRulesTest.homeWithThemeReady();

        Home.tap(home, R.id.ll_setting_theme);
        ThemeListActivity list = Home.start(Home.next(home), ThemeListActivity.class);
        RecyclerView grid = list.findViewById(R.id.recycler_view);
        // The list offers three themes; position 1 is the second.
        assertEquals(3, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        ThemeDetailActivity detail = Home.start(Home.next(list), ThemeDetailActivity.class);
        TextView choose = detail.findViewById(R.id.choose_button);
        assertEquals(detail.getString(R.string.choose_theme), choose.getText().toString());
        AdConfig.adType = AppConfig.typeD; // the notification style whose texts take the theme's colours
        try {
            choose.performClick();
            // Runs the posted work that posts the notification again.
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            // The notification's big view is inflated into a throwaway parent so its title's
            // colour can be read.
            TextView title = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(34)
                    .bigContentView.apply(app, new FrameLayout(app)).findViewById(R.id.tv_record_video_title);
            assertEquals(app.getColor(R.color.notice_title_theme_2), title.getCurrentTextColor());
        } finally {
            // Reset even on failure, because other tests read the same static value.
            AdConfig.adType = "";
        }

        // The index is stored as text and counts from 0, so "1" is the second theme.
        assertEquals("1", AppPrefs.getPreferenceString(app, "themeIndex"));
        assertEquals(R.style.MyTheme02, ThemeManager.getInstance().getThemeId());
        assertEquals(R.color.theme_2_color, ThemeManager.getThemeAttrResId(app, R.attr.colorPrimary));
        // The button is disabled once its theme is the current one.
        assertFalse(choose.isEnabled());
        assertEquals(home.getString(R.string.theme_2_title),
                ((TextView) home.findViewById(R.id.tv_setting_theme)).getText().toString());
    }
}
