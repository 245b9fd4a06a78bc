package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.AppPrefs;

import app.audiomix.FileManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The legacy editor home as its user reaches it: the storage permission granted at the first start,
 * then SplashActivity (its home-screen shortcut, or a push), which opens MainActivity after its delay.
 */
final class LegacyHome {
    private LegacyHome() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * What the first start leaves on a phone: its permissions granted, the app's database set up,
     * the save folder (a setting) under the phone's mounted storage.
     */
    static void granted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppPrefs.setSavePath(app(), new File(Environment.getExternalStorageDirectory(), "Movies/MasterRecorder").getPath());
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.POST_NOTIFICATIONS);
        // FileManager keeps the external files folder of the first phone this JVM ran (a static): re-read it, so the
        // database is this phone's and not one an earlier test filled
        FileManager.initExternalDir();
        VideoEditorApplication.initDatabasePaths(app());
        VideoEditorApplication.getInstance().checkDatabase();
    }

    /** The intent of the home-screen shortcut that MainActivity installs. */
    static Intent shortcut() {
        return new Intent(app(), SplashActivity.class).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /** SplashActivity started with the intent: the screen it then starts (after its delay), or null. */
    static Intent splash(Intent intent) {
        Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        return shadowOf(splash).getNextStartedActivity();
    }

    /** The legacy home opened from its shortcut. */
    static MainActivity home() throws Exception {
        granted();
        return (MainActivity) open(splash(shortcut()));
    }

    /** Builds and shows the screen the intent names, laid out on a 1080x1920 display. */
    static Activity open(Intent intent) throws Exception {
        Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS); // shown for a moment: its delayed start-up work runs
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return a;
    }

    /** The shown view under root whose text is the given one. */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Lets time pass until the condition holds (background loads get up to 20 s). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
