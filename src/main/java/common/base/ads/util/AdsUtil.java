package common.base.ads.util;

import android.content.Context;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

/**
 * Shared steps of the AdMob native ad loaders: start a load with a plain request, report an ad
 * event, log a failed load.
 */
public class AdsUtil {

    /** Starts loading with a default ad request. */
    public static void loadAd(AdLoader adLoader) {
        if (adLoader != null) {
            adLoader.loadAd(new AdRequest.Builder().build());
        }
    }

    /** Reports the ad event under its name to the app's statistics. */
    public static void recordEvent(String event, Context context) {
        WindowHelper.onEvent(context, event);
    }

    /** Logs a failed load: the message with the error code, under the loader's tag. */
    public static void logAdError(String message, int errorCode, String tag) {
        Logger.debug(tag, message + errorCode);
    }

    public static StringBuilder newStringBuilder(String start) {
        return new StringBuilder(start);
    }
}
