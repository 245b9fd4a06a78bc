/*
 * Keeps one int, the text colour slider position, in a private SharedPreferences file reached
 * through the application context; reads return 0 until a value has been saved.
 */
package settings;

import android.content.Context;

/**
 * Editor choices remembered between sessions: the position of the text colour slider.
 */
public class EditorSettings {

    private static final String PREFS_NAME = "editor_settings";
    private static final String KEY_TEXT_COLOR_PROGRESS = "text_color_progress";

    public static int getTextColorProgress(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getInt(KEY_TEXT_COLOR_PROGRESS, 0);
    }

    public static void setTextColorProgress(Context context, int progress) {
        // apply writes to disk in the background, while later reads see the value at once.
        context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putInt(KEY_TEXT_COLOR_PROGRESS, progress).apply();
    }
}
