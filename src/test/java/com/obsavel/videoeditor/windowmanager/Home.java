package com.obsavel.videoeditor.windowmanager;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.obsavel.videoeditor.VideoEditorApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The home screen as the splash and the language screen start it, and what a user does there. */
public final class Home {
    private Home() {
    }

    /**
     * The app as it starts with its media permissions granted: the application then sets up its
     * database (Robolectric creates the application before a test can grant anything).
     */
    public static void startedWithStorage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.POST_NOTIFICATIONS);
        ((VideoEditorApplication) app).checkDatabase();
    }

    /** Builds MainPagerActivity with the intent its callers send, media permissions granted. */
    public static MainPagerActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        startedWithStorage();
        Intent intent = new Intent(app, MainPagerActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .putExtra("sreenHeight", 1920);
        MainPagerActivity home = Robolectric.buildActivity(MainPagerActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return home;
    }

    /** Taps the view (e.g. an entry of the drawer's settings) and lets posted work run. */
    public static void tap(Activity on, int id) {
        View view = on.findViewById(id);
        if (view == null) throw new AssertionError("no view " + on.getResources().getResourceEntryName(id));
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The next activity started from the screen (or from the application), or null. */
    public static Intent next(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next != null ? next : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Forgets the activities started so far, so that next() sees only what comes after. */
    public static void forgetStarted(Activity from) {
        while (next(from) != null) {
            // drained
        }
    }

    /** Builds the activity that the intent names, as Android would on that start. */
    public static <T extends Activity> T start(Intent intent, Class<T> expected) {
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected a start of " + expected.getSimpleName() + ", got " + intent);
        }
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Lets posted work and short background steps run: the main looper idled ten times, 30 ms apart. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(30);
        }
    }

    /** Waits (bounded) for background work: the condition is polled with the main looper idled. */
    public static void await(String what, java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }
}
