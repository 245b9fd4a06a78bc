package locale;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * The app language chosen on the language screen (index into R.array.language_select: 0 follows
 * the system, 1 is English) and the context wrapper that applies it to each activity.
 */
public class LocaleWrapper {

    private static final String PREFS_NAME = "app_language";
    private static final String KEY_INDEX = "language_index";
    private static final String KEY_RESTART = "language_restart";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getLanguageIndex(Context context) {
        return prefs(context).getInt(KEY_INDEX, 0);
    }

    public static void saveLanguageIndex(Context context, int index) {
        prefs(context).edit().putInt(KEY_INDEX, index).apply();
    }

    /** Marks that the language changed, so the home screen is rebuilt in the new language. */
    public static void setRestartFlag(Context context, boolean restart) {
        prefs(context).edit().putBoolean(KEY_RESTART, restart).apply();
    }

    /** The locale of the chosen language, or null to follow the system. */
    private static Locale getLocale(Context context) {
        return getLanguageIndex(context) == 1 ? Locale.ENGLISH : null;
    }

    /** base with its configuration set to the chosen language (base itself when following the system). */
    public static Context wrap(Context base) {
        if (base == null) {
            return null;
        }
        Locale locale = getLocale(base);
        if (locale == null) {
            return base;
        }
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(locale);
        return base.createConfigurationContext(configuration);
    }
}
