package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** Where the legacy splash sends a tapped push message, and its storage permission step. */
@RunWith(RobolectricTestRunner.class)
public class SplashRulesTest {

    private static Intent push() {
        return new Intent(LegacyHome.app(), SplashActivity.class).putExtra("google.sent_time", 1L);
    }

    /** A push naming a screen opens it, with the link in the user's language. */
    @Test
    public void pushNamingAScreenOpensItWithTheLocalLink() {
        LegacyHome.granted();
        Intent next = LegacyHome.splash(push().putExtra("customType", "activity").putExtra("activity", "DiscoverActivity")
                .putExtra("url", "http://127.0.0.1:9/any").putExtra("url_en", "http://127.0.0.1:9/en"));
        assertEquals(DiscoverActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9/en", next.getStringExtra("url"));
        assertEquals(3, next.getIntExtra("uCustomType", 0));
    }

    /** A material push opens the store on the page of its kind. */
    @Test
    public void materialPushOpensItsStorePage() {
        LegacyHome.granted();
        Intent next = LegacyHome.splash(push().putExtra("customType", "material").putExtra("materialType", "music"));
        assertEquals(MaterialCategoryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("categoryIndex", -1));
    }

    /** A pick request once, then the shortcut: the splash opens the home again. */
    @Test
    public void shortcutAfterAPickRequestOpensHome() {
        LegacyHome.granted();
        LegacyHome.splash(new Intent(Intent.ACTION_PICK).setClass(LegacyHome.app(), SplashActivity.class).setType("video/*"));
        assertEquals(MainActivity.class.getName(), LegacyHome.splash(LegacyHome.shortcut()).getComponent().getClassName());
    }

    /** Without storage permission the splash asks for it, and opens the home only once it is granted. */
    @Test
    public void asksForStorageBeforeOpeningHome() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class, LegacyHome.shortcut()).setup().get();
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        for (Intent next; (next = shadowOf(splash).getNextStartedActivity()) != null; ) {
            assertNull(next.getComponent()); // only the system's permission request
        }
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.READ_MEDIA_VIDEO));

        LegacyHome.granted();
        int[] results = new int[asked.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        splash.onRequestPermissionsResult(1, asked, results);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
