package ads;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import adsdk.AdItem;
import app.prefs2.AppConfig;

/**
 * Process-wide settings of the ads: the in-house ad SDK's context, app id, language and store
 * channel (set by AdLoader2.init), its caches of clicked ads and downloaded images, and the
 * presentation switches that screens read (notification / rating style, app flavor, whether the
 * editor's ad may show).
 */
public class AdConfig {

    /** Application context; null until AdLoader2.init. */
    public static Context context;
    public static String appId = "";
    public static String language = "";
    /** Store channel ("GOOGLEPLAY", "HUAWEI" ...), read from the manifest's UMENG_CHANNEL. */
    public static String channel = "";
    public static boolean debugMode = false;
    public static boolean testMode = false;

    /** Clicked ads by package name, so that an install can be matched to its ad. */
    public static final Map<String, AdItem> adCache = new ConcurrentHashMap<>();
    /** Downloaded ad images by URL. */
    public static final Map<String, Bitmap> imageCache = new ConcurrentHashMap<>();

    /** Notification style of the recorder (AppConfig.typeC, typeD, or "" for the plain one). */
    public static String adType = "";
    /** Style of the VIP retention dialog and of the rating prompt (2: overlay window). */
    public static int styleType = 0;
    /** Whether the editor button of the recordings list may show its interstitial. */
    public static boolean enabled = true;
    /** Product flavor of this build; selects the recording notification's text. */
    public static String flavor = AppConfig.FLAVOR_RECORDER;
}
