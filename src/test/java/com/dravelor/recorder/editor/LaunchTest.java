package com.dravelor.recorder.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.provider.Settings;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

import backend.BackendRule;

/** Job 1: the app starts from its launcher and lands on the home screen (the README's start command). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {
    /** The app's backend: the replacement server on loopback (stubs/server), up while the app runs. */
    @ClassRule
    public static BackendRule backend = new BackendRule();

    @Test
    public void firstRunGoesThroughLanguageToHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the user grants what the splash asks for
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.POST_NOTIFICATIONS);
        ShadowSettings.setCanDrawOverlays(true);
        AppStart start = new AppStart();
        Activity home = start.follow(start.launcherIntent(), 6);
        for (Activity screen : start.screens) System.out.println("reached " + screen.getClass().getSimpleName());
        assertEquals("com.obsavel.videoeditor.windowmanager.MainPagerActivity", home.getClass().getName());

        // the home once its lists have loaded: the tab titles, then what the first tab shows
        AppStart.settle();
        TabLayout tabs = home.findViewById(R.id.tabLayout);
        ViewPager pager = home.findViewById(R.id.viewPager);
        assertEquals(3, tabs.getTabCount());
        for (int i = 0; i < tabs.getTabCount(); i++) System.out.println("tab " + i + ": " + tabs.getTabAt(i).getText());
        // FragmentPagerAdapter tags each page's fragment with the pager's id and the position
        Fragment first = ((FragmentActivity) home).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":0");
        assertNotNull("the first tab's fragment", first);
        System.out.println("first tab (" + first.getClass().getSimpleName() + "):");
        for (String text : AppStart.texts(first.getView())) System.out.println("  text: " + text);
        start.screens.add(home);
        start.show(home);
    }
}
