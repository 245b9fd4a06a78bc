/*
 * Checks the VIP gate on themes in two places: the detail screen's choose button for a paid theme,
 * and the splash screen when a paid theme is still stored after VIP has lapsed. homeWithThemeReady
 * is shared with ThemeJobTest; it opens the home and blocks until the application's background
 * theme set-up has stored index "0" and applied the first theme, so that set-up cannot race the
 * assertions that follow.
 */
package com.milelia.theme.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.dravelor.recorder.editor.R;
import com.milelia.theme.ThemeManager;
import com.obsavel.videoeditor.activity.GoogleVipBuyActivity;
import com.obsavel.videoeditor.activity.RecorderSplashActivity;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.windowmanager.Home;
import com.obsavel.videoeditor.windowmanager.MainPagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import billing.ProMaterialStore;

/** The theme VIP gate: paid themes are refused to unpaid users, at the choice and at the next start. */
@RunWith(RobolectricTestRunner.class)
public class ThemeRulesTest {

    /** The home, once the application has set up the stored theme (it does so off the main thread). */
    static MainPagerActivity homeWithThemeReady() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        MainPagerActivity home = Home.open();
        // All three must hold at once: the stored index is "0", the manager is bound to this
        // application, and the first theme is applied.
        Home.await("the app's theme set-up", () -> "0".equals(AppPrefs.getPreferenceString(app, "themeIndex"))
                && ThemeManager.getInstance().getContext(app) == app
                && ThemeManager.getInstance().getThemeId() == R.style.MyTheme01);
        // Intents started while the home opened are dropped, so Home.next later returns only what
        // the test caused.
        Home.forgetStarted(home);
        return home;
    }

    @Test
    public void unpaidChoiceOfAPaidThemeOpensThePaywallAndAppliesNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainPagerActivity home = homeWithThemeReady();
        // Position 2 is the third theme, a paid one; this test sets no VIP.
        Intent detail = new Intent(home, ThemeDetailActivity.class).putExtra("themePos", 2);
        ThemeDetailActivity screen = Home.start(detail, ThemeDetailActivity.class);
        TextView choose = screen.findViewById(R.id.choose_button);
        choose.performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        assertEquals("0", AppPrefs.getPreferenceString(app, "themeIndex"));
        assertEquals(R.style.MyTheme01, ThemeManager.getInstance().getThemeId());
        // Unlike after a successful choice, the button stays enabled.
        assertTrue(choose.isEnabled());
        Intent paywall = Home.next(screen);
        assertEquals(GoogleVipBuyActivity.class.getName(), paywall.getComponent().getClassName());
        // The paywall is tagged with the choose_theme source.
        assertEquals("choose_theme", paywall.getStringExtra(ProMaterialStore.EXTRA_TYPE_KEY));
    }

    @Test
    public void aStoredPaidThemeFallsBackToTheFreeOneAtTheNextStartWithoutVip() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        homeWithThemeReady();
        AppPrefs.savePreferenceString(app, "themeIndex", "2"); // chosen while VIP; VIP has lapsed since
        // Creating the splash activity is enough for the stored index to be checked and reset to
        // "0".
        Robolectric.buildActivity(RecorderSplashActivity.class).create();
        assertEquals("0", AppPrefs.getPreferenceString(app, "themeIndex"));
        assertEquals(R.style.MyTheme01, ThemeManager.getInstance().getThemeId());
    }
}
