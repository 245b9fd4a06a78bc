/*
 * Holds two static checks built only on app-wide flags and stored preferences. isFeatureEnabled
 * returns fullscreenMode only for a non-pro package with selectedTab 0.
 */
package app.util;

import android.content.Context;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.AppPrefs;

import app.prefs2.UserInfoPrefs;
import hl.productor.fxlib.FxConfig;

public class ProChecks {
    public static Boolean isFeatureEnabled(Context context) {
        if (VideoEditorApplication.isProPackage()) return false;

        if (FxConfig.selectedTab != 0) return false;

        return FxConfig.fullscreenMode;
    }

    /**
     * Returns true only when none of the four checks match; any match, including a pro package,
     * gives false.
     */
    public static Boolean isAdFree(Context context) {
        if (VideoEditorApplication.isProPackage()) return false;
        if (UserInfoPrefs.isAdInstallValid(context)) return false;
        if (AppPrefs.getWatermarkOpenTheme3d(context) != 0) return false;
        if (UserInfoPrefs.getGooglePlaySub(context)) return false;

        return true;
    }
}
