package com.dravelor.recorder.editor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;


/**
 * Starts the app the way Android does (the Application from the manifest, then the launcher activity),
 * follows each activity that gets started, prints each screen reached (its class and the texts it shows)
 * and writes a PNG of each under target/screens.
 */
public final class AppStart {
    private final Application app = RuntimeEnvironment.getApplication();
    public final List<Activity> screens = new ArrayList<>();

    public Intent launcherIntent() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) throw new IllegalStateException("no launcher activity in the manifest");
        return main.setClassName(app, found.get(0).activityInfo.name);
    }

    /** Builds, shows and records the activity that the intent names. */
    public Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        ShadowLooper.idleMainLooper();
        // as on a device, the shown window then gets the input focus
        controller.windowFocusChanged(true);
        ShadowLooper.idleMainLooper();
        Activity activity = controller.get();
        screens.add(activity);
        show(activity);
        return activity;
    }

    /** The next activity that the app started, from an activity or from the application. */
    public Intent nextStarted(Activity from) {
        Intent next = from == null ? null : shadowOf(from).getNextStartedActivity();
        if (next == null) next = shadowOf(app).getNextStartedActivity();
        return next;
    }

    /**
     * Follows started activities from the intent until none is started; returns the screen the user is on at the
     * end (the last one opened that has not finished).
     */
    public Activity follow(Intent intent, int maxScreens) throws Exception {
        Activity current = null;
        for (int i = 0; intent != null && i < maxScreens; i++) {
            current = open(intent);
            onScreen(current);
            intent = nextStarted(current);
            while (intent != null && intent.getComponent() == null) intent = nextStarted(current);
        }
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).isFinishing()) return screens.get(i);
        }
        return current;
    }

    /** Lets the screen's background loads finish and post their results (up to about two seconds). */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        ShadowLooper.idleMainLooper();
    }

    /** What a user does on a screen that waits for a choice. */
    protected void onScreen(Activity activity) {
        if (activity.getClass().getSimpleName().equals("LanguageActivity")) {
            View done = activity.findViewById(R.id.iv_done);
            System.out.println("  (choosing a language: Done)");
            done.performClick();
            ShadowLooper.idleMainLooper();
        } else if (activity.getClass().getSimpleName().equals("InstructionsDetailActivity")) {
            // the first-run tutorial: Next on each page; the last one closes it
            View next = activity.findViewById(R.id.btnBrowserHowNextAds);
            if (next == null) next = activity.findViewById(R.id.btnBrowserHowNext);
            for (int i = 0; i < 5 && next != null && !activity.isFinishing(); i++) {
                System.out.println("  (tutorial: Next)");
                next.performClick();
                ShadowLooper.idleMainLooper();
            }
        }
    }

    public void show(Activity activity) throws Exception {
        System.out.println("SCREEN " + screens.size() + ": " + activity.getClass().getName());
        for (String text : texts(activity.getWindow().getDecorView())) System.out.println("  text: " + text);
        View root = activity.getWindow().getDecorView();
        int w = 1080, h = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, screens.size() + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  png: " + png.getPath());
    }

    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) out.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
