package app.prefs2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obsavel.videoeditor.activity.MaterialMusicActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open screens (BaseActivity registers each one while it lives), so a screen can close
 * others, and the music tag page launcher.
 */
public class ActivityNavigator {

    private static ActivityNavigator instance;

    private final List<Activity> activities = new ArrayList<>();

    public static synchronized ActivityNavigator getInstance() {
        if (instance == null) {
            instance = new ActivityNavigator();
        }
        return instance;
    }

    public synchronized void register(Activity activity) {
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void unregister(Activity activity) {
        activities.remove(activity);
    }

    /** Finishes every open screen of the given class. */
    public synchronized void finishActivity(Class<? extends Activity> cls) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass().equals(cls) && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /** Finishes every open screen except {@code keep}. */
    public synchronized void finishAll(Activity keep) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity != keep && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /** Opens the music list of a tag (the extras say which). */
    public static void openMusicTag(Context context, Bundle extras) {
        Intent intent = new Intent(context, MaterialMusicActivity.class);
        intent.putExtras(extras);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Same, waiting for the chosen music as a result; falls back to a plain start without an activity. */
    public static void openMusicTagForResult(Context context, Bundle extras, int requestCode) {
        if (!(context instanceof Activity)) {
            openMusicTag(context, extras);
            return;
        }
        Intent intent = new Intent(context, MaterialMusicActivity.class);
        intent.putExtras(extras);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }
}
