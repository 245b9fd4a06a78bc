/*
 * Holds the placement ID version constants and the ad start-up entry point. initAllAds acts only
 * when test mode is off and ads are enabled, and then only calls AdSwitchUtil.isVip.
 * initFacebookAd picks a placement version from the build flags and registers test devices with
 * the Facebook ad SDK.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.os.Handler;

import com.facebook.ads.AdSettings;
import com.obsavel.videoeditor.VideoEditorApplication;
import vip.AdSwitchUtil;

import java.util.ArrayList;
import java.util.Collection;

public class AdsInitUtil {
    public static final int PLACEMENT_ID_VERSION_NORMAL = 1;
    public static final int PLACEMENT_ID_VERSION_LABS = 2;
    public static final int PLACEMENT_ID_VERSION_LITE = 3;
    /**
     * Starts at the normal version. initFacebookAd has no else branch, so when no flag matches the
     * previous value is kept.
     */
    public static int placement_id_version = PLACEMENT_ID_VERSION_NORMAL;
    public static Boolean is_ads_init=false;

    public static void initAllAds(Context context, Handler downloadingHandler) {
        if (!VideoEditorApplication.testMode && VideoEditorApplication.isAdsEnabled()) {
            AdSwitchUtil.isVip(context);
            return;
        }
    }

    private static void initFacebookAd(Context context, Handler mHandler) {
        // The order matches getPlacementIdVersion in AdTrafficControl, so when several flags are
        // true the earlier check wins.
        if (VideoEditorApplication.isScreenRecorderVersion()) {
            placement_id_version = PLACEMENT_ID_VERSION_NORMAL;
        } else if (VideoEditorApplication.isProFreeVersion()) {
            placement_id_version = PLACEMENT_ID_VERSION_LABS;
        } else if (VideoEditorApplication.isLiteVersion()) {
            placement_id_version = PLACEMENT_ID_VERSION_LITE;
        }

        //add test facebook devices
        Collection<String> testDeviceIds = new ArrayList<>();
        testDeviceIds.add("6b9f6beac96763fc0ce3165a85dafb10");
        testDeviceIds.add("a4fb379a3515d2e5768e8fb071f7622f");
        testDeviceIds.add("674046a59cdb8460272f8402e379db4a");
        testDeviceIds.add("ba8234bd97f8a1cf17bad219f24601ff");
        testDeviceIds.add("bf3eb0e3077a8fe9d1e65f2081af7b4f");
        testDeviceIds.add("d3c7c583e3a0f61d7fe128798b7180e2");
        testDeviceIds.add("a5bd8284134338bac5efa3eb8a917935");
        // Registers all collected device IDs at once as test devices in the Facebook SDK's
        // AdSettings.
        AdSettings.addTestDevices(testDeviceIds);
    }
}
