package com.dravelor.recorder.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obsavel.videoeditor.control.AppStartConfigFetcher;
import com.obsavel.videoeditor.windowmanager.RecorderDevice;

import org.dradelor.videoeditor.database.ConfigServer;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import backend.BackendRule;

/** The app starts from its launcher and lands on the home screen (the README's start command). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {
    /** The app's backend: the replacement server on loopback (stubs/server), up while the app runs. */
    @ClassRule
    public static BackendRule backend = new BackendRule();

    @Test
    public void firstRunGoesThroughLanguageToHome() throws Exception {
        // the phone the app needs (an H.264 encoder among others) and what the user grants when the splash asks
        new RecorderDevice();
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
        // the drawer's recorder settings, filled in from the phone's encoder
        View drawer = ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("SettingFragment").getView();
        assertEquals(home.getString(R.string.orientation_auto), ((TextView) drawer.findViewById(R.id.tv_video_orientation)).getText().toString());
        start.screens.add(home);
        start.show(home);
    }

    /** The start configuration asked of a server that answers with an error status ends in onFailed. */
    @Test
    public void startConfigErrorStatusIsReported() throws Exception {
        String url = System.getProperty(ConfigServer.SERVER_URL_PROPERTY);
        System.setProperty(ConfigServer.SERVER_URL_PROPERTY, backend.url() + "/moved");
        try {
            LinkedBlockingQueue<String> heard = new LinkedBlockingQueue<>();
            AppStartConfigFetcher.fetchAppStartConfig(RuntimeEnvironment.getApplication(), new AppStartConfigFetcher.RequestCallback() {
                public void onSuccess(Object object) {
                    heard.add("success");
                }

                public void onFailed(String message) {
                    heard.add("failed");
                }
            });
            assertEquals("failed", heard.poll(20, TimeUnit.SECONDS));
        } finally {
            System.setProperty(ConfigServer.SERVER_URL_PROPERTY, url);
        }
    }
}
