/*
 * Runs the in-house ad placements: each placement id is picked from the server type, ads are
 * requested through AdLoader with listeners that send load, show and click events to analytics
 * through reportAdEvent, and loaded ads go into the static lists or, for the splash placement,
 * into preferences as JSON. Each loaded ad gets a wrapping listener that marks its id as clicked
 * in clickMap and records the clicked package. releaseAds nulls most of this shared state, so
 * every reader checks for null. unlockProFeature writes rewarded-ad unlocks to preferences from
 * unlockFeature, and clearFeatureFlags resets them.
 */
package app.ads;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.enjoy.ads.AdError;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.windowmanager.FloatWindowService;

import java.util.ArrayList;
import java.util.List;

import adsdk.AdItem;
import adsdk.AdListener;
import adsdk.AdLoader;
import adsdk.AdRequest;
import adsdk.AdTracker;
import analytics.AnalyticsTracker;
import app.prefs2.AppConfig;
import logging.Logger;

public class AdManager
{
    /**
     * Package of the most recently clicked ad. It is set by the click wrapper in handleLoadedAds
     * and cleared by releaseAds.
     */
    public static String lastClickedAdId;
    /**
     * Material to unlock. unlockProFeature writes it under material_id for pro_materials, and
     * releaseAds resets it to 0.
     */
    private static int materialId;
    /**
     * Ads of the tool placement. handleLoadedAds replaces this list on each tool-id load, even
     * when the result is null or empty.
     */
    public static List<AdItem> toolAds = new ArrayList<>();
    /**
     * Ads of the export placement. handleLoadedAds replaces it under the same rule as the tool
     * list.
     */
    public static List<AdItem> exportAds = new ArrayList<>();
    /**
     * Only preloadAd fills this list, and it prepends each preloaded batch whatever its id.
     * handleLoadedAds saves splash ads to preferences, not here.
     */
    public static List<AdItem> splashAds = new ArrayList<>();
    /**
     * handleLoadedAds has no case for the 1080p ids, so it never fills this list, and releaseAds
     * leaves it as it is.
     */
    public static List<AdItem> ads1080p = new ArrayList<>();
    public static final String rewardAdId;
    public static final String splashAdId;
    public static final String exportAdId;
    public static final String toolAdId;
    public static final String adId1080p;
    /**
     * Maps each ad id to whether an ad loaded for it has been clicked. A load success resets the
     * entry to false. The map is null after releaseAds, which is why every use checks for null.
     */
    public static ArrayMap<String, Boolean> clickMap;
    /**
     * Name of the feature waiting for a rewarded ad. unlockProFeature maps it to a preference key
     * and the analytics label.
     */
    public static String unlockFeature;

    static {
        // serverType selects one of two id sets. reportAdEvent and handleLoadedAds switch on both
        // literal values of each pair, so they must change together with these constants. A null
        // serverType throws when this class is first initialized.
        Integer serverType = AppConfig.serverType;
        // With serverType 1 each id takes the first literal, for example splashAdId "2134". Any
        // other value takes the second, so serverType 2 gives "2138".
        rewardAdId = serverType.intValue() == 1 ? "1113" : "1114";
        splashAdId = serverType.intValue() == 1 ? "2134" : "2138";
        exportAdId = serverType.intValue() == 1 ? "2135" : "2139";
        toolAdId = serverType.intValue() == 1 ? "2136" : "2140";
        adId1080p = serverType.intValue() == 1 ? "2137" : "2141";
        // releaseAds sets this map to null, after which the null checks skip every put.
        clickMap = new ArrayMap<>();
        // An empty value means no feature is pending. unlockProFeature calls equals on it, so it
        // must not be null.
        unlockFeature = "";
    }

    /**
     * Keeps trackers and listeners out of the JSON form of loaded ads.
     */
    public static ExclusionStrategy createExclusionStrategy() {
        // The strategy matches a class by its full name, so a field declared as AdTracker or
        // AdListener is skipped wherever it appears. Gson already leaves out AdItem's transient
        // fields by default.
        return new ExclusionStrategy() {
            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                String name = clazz.getName();
                if (name.equals(AdTracker.class.getName())) {
                    return true;
                }
                return name.equals(AdListener.class.getName());
            }

            @Override
            public boolean shouldSkipField(FieldAttributes attributes) {
                // No field is skipped for its own attributes; exclusion works by type only.
                return false;
            }
        };
    } // createExclusionStrategy()

    public static void preloadAd(Context context, String adId) {
        // Event 0 is reported before the request and event 4 only on success, so a failed load
        // leaves a 0 with no matching 4.
        reportAdEvent(context, adId, 0);
        // Item type 1 with count 1 asks for a single ad to preload.
        AdLoader.load(new AdRequest(context, adId, 1, 1, new AdListener() {
            @Override
            public void onAdLoadFailed(AdError error) {
                Logger.log("adId:" + adId + " " + error.getMessage());
            }

            @Override
            public void onAdLoadSuccess(List<AdItem> list) {
                // Unlike loadAd, this resets the entry even for the splash id.
                SimpleArrayMap<String, Boolean> map = AdManager.clickMap;
                if (map != null) {
                    map.put(adId, Boolean.FALSE);
                }
                AdManager.reportAdEvent(context, adId, 4);
                Logger.log("onAdLoadSuccess:adId" + adId + " " + list);
                if (list != null && !list.isEmpty()) {
                    if (AdManager.splashAds == null) {
                        AdManager.splashAds = new ArrayList<>();
                    }
                    // New ads go to the front, so the latest preload comes first. The list is
                    // recreated here if releaseAds set it to null.
                    AdManager.splashAds.addAll(0, list);
                    // The JSON is only logged and is not stored anywhere here.
                    String json = new GsonBuilder().setExclusionStrategies(AdManager.createExclusionStrategy()).create().toJson(list);
                    Logger.log("adId:" + adId + " " + json);
                    for (int index = 0; index < list.size(); index++) {
                        AdItem item = list.get(index);
                        // Each preloaded item reports events 0 and 1 through its tracker, which
                        // does nothing while the SDK controller is not started.
                        item.report(0);
                        item.report(1);
                    }
                }
            }

            @Override
            public void onAdShow() {
                AdManager.reportAdEvent(context, adId, 1);
            }

            @Override
            public void onAdClicked() {
                AdManager.reportAdEvent(context, adId, 2);
            }
        }));
    } // preloadAd(Context, String)

    /**
     * Asks for count ads to show now (item type 0). On success they pass through handleLoadedAds,
     * which wraps their listeners and stores them by placement.
     */
    public static void loadAd(Context context, String adId, int count) {
        reportAdEvent(context, adId, 0);
        AdLoader.load(new AdRequest(context, adId, 0, count, new AdListener() {
            @Override
            public void onAdLoadFailed(AdError error) {
                Logger.log("adId:" + adId + " " + error.getMessage());
            }

            @Override
            public void onAdLoadSuccess(List<AdItem> list) {
                // The splash id never gets a clickMap entry, because neither this reset nor the
                // click wrapper writes one for it.
                if (!adId.equals(AdManager.splashAdId)) {
                    SimpleArrayMap<String, Boolean> map = AdManager.clickMap;
                    if (map != null) {
                        map.put(adId, Boolean.FALSE);
                    }
                }
                AdManager.reportAdEvent(context, adId, 4);
                AdManager.handleLoadedAds(context, adId, list);
                Logger.log("onAdLoadSuccess:adId" + adId + " " + list);
            }

            @Override
            public void onAdShow() {
                AdManager.reportAdEvent(context, adId, 1);
            }

            @Override
            public void onAdClicked() {
                AdManager.reportAdEvent(context, adId, 2);
            }
        }));
    } // loadAd(Context, String, int)

    /**
     * Reports an ad event.
     * Event types: 0 load, 1 show, 2 click, 3 install, 4 load success.
     */
    public static void reportAdEvent(Context context, String adId, int eventType) {
        // A null or empty id logs nothing.
        if (TextUtils.isEmpty(adId)) {
            return;
        }
        // 0 splash, 1 export, 2 tool, 3 1080p
        int placement;
        // Both ids of a pair map to one placement, so either server type is handled. An unknown id
        // gives -1, and then nothing is logged.
        switch (adId) {
            case "2134":
            case "2138":
                placement = 0;
                break;
            case "2135":
            case "2139":
                placement = 1;
                break;
            case "2136":
            case "2140":
                placement = 2;
                break;
            case "2137":
            case "2141":
                placement = 3;
                break;
            default:
                placement = -1;
                break;
        }
        // The export and 1080p install branches set no label of their own, so they keep this
        // starting label.
        String label = "\u5bfc\u51fa\u9875\u5e7f\u544a\u5b89\u88c5\u6210\u529f";
        String event = "";
        // For example, adId "2139" with eventType 2 gives placement 1 and logs
        // ENJOYADS_EXPORT_CLICK with its label.
        switch (placement) {
            case 0:
                switch (eventType) {
                    case 0:
                        event = "ENJOYADS_SPLASH_SCREEN_LOAD";
                        label = "\u95ea\u5c4f\u5e7f\u544a\u52a0\u8f7d";
                        break;
                    case 1:
                        event = "ENJOYADS_SPLASH_SCREEN_SHOW";
                        label = "\u95ea\u5c4f\u5e7f\u544a\u5c55\u793a";
                        break;
                    case 2:
                        event = "ENJOYADS_SPLASH_SCREEN_CLICK";
                        label = "\u95ea\u5c4f\u5e7f\u544a\u70b9\u51fb";
                        break;
                    case 3:
                        event = "ENJOYADS_SPLASH_SCREEN_INSTALL";
                        label = "\u95ea\u5c4f\u5e7f\u544a\u5b89\u88c5\u6210\u529f";
                        break;
                    case 4:
                        event = "ENJOYADS_SPLASH_SCREEN_LOAD_SUCCESS";
                        label = "\u95ea\u5c4f\u5e7f\u544a\u52a0\u8f7d\u6210\u529f";
                        break;
                    // An event type outside 0 to 4 leaves event empty, so nothing is logged.
                    default:
                        label = "";
                        break;
                }
                break;
            case 1:
                switch (eventType) {
                    case 0:
                        event = "ENJOYADS_EXPORT_LOAD";
                        label = "\u5bfc\u51fa\u9875\u5e7f\u544a\u52a0\u8f7d";
                        break;
                    case 1:
                        event = "ENJOYADS_EXPORT_SHOW";
                        label = "\u5bfc\u51fa\u9875\u5e7f\u544a\u5c55\u793a";
                        break;
                    case 2:
                        event = "ENJOYADS_EXPORT_CLICK";
                        label = "\u5bfc\u51fa\u9875\u5e7f\u544a\u70b9\u51fb";
                        break;
                    case 3:
                        event = "ENJOYADS_EXPORT_INSTALL";
                        break;
                    case 4:
                        event = "ENJOYADS_EXPORT_LOAD_SUCCESS";
                        label = "\u5bfc\u51fa\u9875\u5e7f\u544a\u52a0\u8f7d\u6210\u529f";
                        break;
                    default:
                        label = "";
                        break;
                }
                break;
            case 2:
                switch (eventType) {
                    case 0:
                        event = "ENJOYADS_TOOL_LOAD";
                        label = "\u5de5\u5177\u9875\u5e7f\u544a\u52a0\u8f7d";
                        break;
                    case 1:
                        event = "ENJOYADS_TOOL_SHOW";
                        label = "\u5de5\u5177\u9875\u5e7f\u544a\u5c55\u793a";
                        break;
                    case 2:
                        event = "ENJOYADS_TOOL_CLICK";
                        label = "\u5de5\u5177\u9875\u5e7f\u544a\u70b9\u51fb";
                        break;
                    case 3:
                        event = "ENJOYADS_TOOL_INSTALL";
                        label = "\u5de5\u5177\u9875\u5e7f\u544a\u5b89\u88c5";
                        break;
                    case 4:
                        event = "ENJOYADS_TOOL_LOAD_SUCCESS";
                        label = "\u5de5\u5177\u9875\u5e7f\u544a\u52a0\u8f7d\u6210\u529f";
                        break;
                    default:
                        label = "";
                        break;
                }
                break;
            case 3:
                switch (eventType) {
                    case 0:
                        event = "ENJOYADS_1080P_LOAD";
                        label = "1080P\u5e7f\u544a\u52a0\u8f7d";
                        break;
                    case 1:
                        event = "ENJOYADS_1080P_SHOW";
                        label = "1080P\u5e7f\u544a\u5c55\u793a";
                        break;
                    case 2:
                        event = "ENJOYADS_1080P_CLICK";
                        label = "1080P\u5e7f\u544a\u70b9\u51fb";
                        break;
                    case 3:
                        event = "ENJOYADS_1080P_INSTALL";
                        break;
                    case 4:
                        event = "ENJOYADS_1080P_LOAD_SUCCESS";
                        label = "1080P\u5e7f\u544a\u52a0\u8f7d\u6210\u529f";
                        break;
                    default:
                        label = "";
                        break;
                }
                break;
            default:
                label = "";
                break;
        }
        // Only a matched placement together with a matched event type reaches the tracker.
        if (!TextUtils.isEmpty(event)) {
            AnalyticsTracker.getInstance(context).logAction(event, label);
        }
    } // reportAdEvent(Context, String, int)

    public static void releaseAds() {
        // Lists become null. preloadAd recreates splashAds, and handleLoadedAds reassigns the
        // export and tool lists. ads1080p and unlockFeature keep their values.
        toolAds = null;
        exportAds = null;
        splashAds = null;
        lastClickedAdId = null;
        SimpleArrayMap<String, Boolean> map = AdManager.clickMap;
        if (map != null) {
            // The map is cleared before it is dropped, so a caller that still holds it sees it
            // empty.
            map.clear();
            AdManager.clickMap = null;
            Logger.log("release clickMap");
        }
        materialId = 0;
    } // releaseAds()

    public static void clearFeatureFlags(Context context) {
        // The floating 1080p key is cleared only when the context itself is the float window
        // service.
        clearFeatureFlags(context, false);
    } // clearFeatureFlags(Context)

    /**
     * Clears the features unlocked by rewarded ads; the floating 1080p unlock only from the float window or when asked.
     */
    public static void clearFeatureFlags(Context context, boolean includeFloat) {
        if (context instanceof FloatWindowService || includeFloat) {
            AppPrefs.savePreferenceInt(context, "record_1080p_float", 0);
        }
        // These keys are the ones unlockProFeature sets to 1, plus pro_materials and material_id.
        // RECORD_720P, which unlockProFeature can also set, is not reset here.
        AppPrefs.savePreferenceInt(context, "watermark", 0);
        AppPrefs.savePreferenceInt(context, "personalize_watermark", 0);
        AppPrefs.putBooleanToPrefs(context, "VideoEditor", "personalize_watermark_once", false);
        AppPrefs.savePreferenceInt(context, "trim_zone", 0);
        AppPrefs.savePreferenceInt(context, "choose_theme", 0);
        AppPrefs.savePreferenceInt(context, "compress", 0);
        AppPrefs.savePreferenceInt(context, "tirm_edit", 0);
        AppPrefs.savePreferenceInt(context, "pro_materials", 0);
        AppPrefs.savePreferenceInt(context, "material_id", 0);
        AppPrefs.savePreferenceInt(context, "mosaic", 0);
        AppPrefs.savePreferenceInt(context, "RECORD_2K", 0);
    } // clearFeatureFlags(Context, boolean)

    /**
     * Wraps the listener of each loaded ad to record clicks, then stores the ads for their placement.
     */
    public static void handleLoadedAds(Context context, String adId, List<AdItem> ads) {
        // Gson is built on each call with the same exclusion strategy that preloadAd uses.
        Gson gson = new GsonBuilder().setExclusionStrategies(createExclusionStrategy()).create();
        boolean hasAds = ads != null && !ads.isEmpty();
        String json;
        if (hasAds) {
            json = gson.toJson(ads);
            Logger.log("adId:" + adId + " " + json);
        } else {
            // With no ads, json stays empty and the splash case saves nothing.
            json = "";
        }
        if (hasAds) {
            for (int index = 0; index < ads.size(); index++) {
                AdItem item = ads.get(index);
                // The previous listener is captured per item, so the wrapper passes on all its
                // events and adds the click record. Handling the same list twice wraps each item
                // twice.
                AdListener originalListener = item.getAdListener();
                item.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoadFailed(AdError error) {
                        if (originalListener != null) {
                            originalListener.onAdLoadFailed(error);
                        }
                    }

                    @Override
                    public void onAdLoadSuccess(List<AdItem> list) {
                        if (originalListener != null) {
                            originalListener.onAdLoadSuccess(list);
                        }
                    }

                    @Override
                    public void onAdShow() {
                        if (originalListener != null) {
                            originalListener.onAdShow();
                        }
                    }

                    @Override
                    public void onAdClicked() {
                        if (originalListener != null) {
                            originalListener.onAdClicked();
                        }
                        if (!adId.equals(AdManager.splashAdId)) {
                            SimpleArrayMap<String, Boolean> map = AdManager.clickMap;
                            if (map != null) {
                                map.put(adId, Boolean.TRUE);
                            }
                        }
                        // Set on every click, splash ads included, and read back as the package of
                        // the last click.
                        AdManager.lastClickedAdId = item.getPackageName();
                    }
                });
            }
        }
        // Uses the same literal pairs as reportAdEvent. Ads for the reward and 1080p ids fall to
        // default and are not kept.
        switch (adId) {
            case "2134":
            case "2138":
                if (hasAds) {
                    AppPrefs.savePreferenceString(context, "splashAd", json);
                }
                break;
            case "2135":
            case "2139":
                // Assigned even when ads is null or empty, replacing whatever an earlier load
                // left.
                AdManager.exportAds = ads;
                break;
            case "2136":
            case "2140":
                // Same rule as the export list: a null or empty result replaces the previous tool
                // ads.
                AdManager.toolAds = ads;
                break;
            default:
                break;
        }
    } // handleLoadedAds(Context, String, List<AdItem>)

    /**
     * Unlocks the feature that requested the rewarded ad.
     */
    public static void unlockProFeature(Context context) {
        // Only the 720P reward feature logs ADS_720_VIDEO_UNLOCK_OK; every other feature logs
        // ADS_VIDEO_UNLOCK_OK. In both cases the feature name is the label.
        AnalyticsTracker.getInstance(context)
                .logAction("RECORD_720P_REWARD_ADS".equals(AdManager.unlockFeature) ? "ADS_720_VIDEO_UNLOCK_OK" : "ADS_VIDEO_UNLOCK_OK", AdManager.unlockFeature);
        String feature = AdManager.unlockFeature;
        // Default key: the 1080p and GIF cases break without changing it, so they unlock
        // record_1080p_float.
        String key = "record_1080p_float";
        switch (feature) {
            case "export_720p":
            case "RECORD_720P":
            case "RECORD_720P_REWARD_ADS":
                key = "RECORD_720P";
                break;
            case "tools_click_personalized_watermark":
            case "personalize_watermark":
                // Also sets the one-time flag that clearFeatureFlags clears.
                AppPrefs.putBooleanToPrefs(context, "VideoEditor", "personalize_watermark_once", true);
                key = "personalize_watermark";
                break;
            case "mosaic":
                key = "mosaic";
                break;
            case "compress":
            case "compress_list":
            case "compress_tool":
                key = "compress";
                break;
            case "tools_click_watermark":
            case "watermark":
            case "float_watermark":
                key = "watermark";
                break;
            case "export_1080p":
            case "record_1080p_setting":
            case "export_gif":
            case "record_1080p_float":
                break;
            case "choose_theme":
            case "tools_click_theme":
                key = "choose_theme";
                break;
            case "RECORD_2K":
            case "RECORD_2K_FLOAT":
                key = "RECORD_2K";
                break;
            case "trim_zone":
                key = "trim_zone";
                break;
            case "tirm_edit":
            case "tirm_tool":
                key = "tirm_edit";
                break;
            case "pro_materials":
                key = "material_id";
                // pro_materials stores materialId rather than 1, and the check below skips the
                // generic write for it.
                AppPrefs.savePreferenceInt(context, "material_id", materialId);
                break;
            default:
                // An unknown feature sets key to an empty value, and the write below still runs
                // with it.
                key = "";
                break;
        }
        if (!AdManager.unlockFeature.equals("pro_materials")) {
            AppPrefs.savePreferenceInt(context, key, 1);
        }
        // The toast shows for every feature, whether or not the feature was recognized.
        Toast.makeText(context, context.getString(R.string.unlock_pro_privilege_tips), Toast.LENGTH_LONG).show();
    } // unlockProFeature(Context)
} // AdManager
