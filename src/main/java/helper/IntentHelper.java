package helper;

import android.content.Intent;

/**
 * Flags carried by the intents that open the material screens.
 */
public class IntentHelper {

    /** Whether the screen was opened from a push message ("pushOpen"). */
    public static boolean hasExtraFlag(Intent intent) {
        return intent != null && intent.getBooleanExtra("pushOpen", false);
    }
}
