package app.permission;

import android.text.TextUtils;

import com.obsavel.videoeditor.VideoEditorApplication;

import app.prefs2.UserInfoPrefs;

/**
 * Feature flags that say which features are paid. A feature code is a number whose bits mark the
 * paid features (bit 0: compress, trim and 1080p; bit 8: pro materials; bit 32: mosaic and the
 * advanced tools). Codes are kept per slot in the user_info preferences; an empty or unreadable
 * code means every feature is paid, so a missing configuration never unlocks anything.
 */
public class VipGate {

    /** Every bit set: all features paid. */
    private static final long ALL_PAID = -1L;

    /** The stored feature code of a slot ("" when none was stored). */
    public static String getVCode(int slot) {
        if (VideoEditorApplication.getInstance() == null) {
            return "";
        }
        String code = VideoEditorApplication.getInstance()
                .getSharedPreferences(UserInfoPrefs.PREFS_NAME, 0)
                .getString("vip_feature_code_" + slot, "");
        return code == null ? "" : code;
    }

    private static long parse(String code) {
        if (TextUtils.isEmpty(code)) {
            return ALL_PAID;
        }
        try {
            return Long.parseLong(code.trim());
        } catch (NumberFormatException e) {
            return ALL_PAID;
        }
    }

    /** Whether the feature at bit index {@code bit} is paid under {@code code}. */
    public static boolean hasFeature(String code, int bit) {
        if (bit < 0 || bit > 63) {
            return true;
        }
        return (parse(code) & (1L << bit)) != 0;
    }
}
