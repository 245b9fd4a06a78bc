/*
 * Credits app installs to clicked ads. On a package-added broadcast, it compares the installed
 * package with the last clicked ad id, then walks the click map to find a clicked slot whose ad
 * list holds that package. A match reports an install for that slot, and the adId1080p slot also
 * unlocks a pro feature. All input comes from AdManager's static fields, which the ad click code
 * must fill first.
 */
package com.obsavel.videoeditor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.net.URI;
import java.util.List;
import java.util.Set;

import logging.Logger;

import adsdk.AdItem;

import app.ads.AdManager;
import analytics.AnalyticsTracker;

public class EnjoyAdReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("onReceive");
        // Any other action is ignored.
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            String data = intent.getDataString();
            String lastClickedAdId = AdManager.lastClickedAdId;
            Logger.log(data);
            Logger.log(lastClickedAdId);

            if(data != null && !TextUtils.isEmpty(lastClickedAdId)) {
                // The data string is a package URI such as package:x.y.z, whose scheme-specific
                // part is the bare name x.y.z.
                String pkg = URI.create(data).getSchemeSpecificPart();
                // The last clicked id must equal the installed package name itself, or nothing is
                // reported.
                if (lastClickedAdId.equals(pkg)) {
                    if(AdManager.clickMap == null) {
                        return;
                    }
                    Set<String> sets = AdManager.clickMap.keySet();
                    for (String key: sets) {
                        Boolean value = AdManager.clickMap.get(key);
                        boolean reportInstalled = false;
                        // Skips slots that have no flag or whose flag is false.
                        if (value == null || !value.booleanValue()) {
                            continue;
                        }
                        List<AdItem> ads = null;
                        // Slot keys come in pairs that share one ad list; an unknown key leaves
                        // ads null, so nothing is reported for it.
                        switch (key) {
                            case "2134":
                            case "2138":
                                ads = AdManager.ads1080p;
                                break;
                            case "2135":
                            case "2139":
                                ads = AdManager.exportAds;
                                break;
                            case "2136":
                            case "2140":
                                ads = AdManager.toolAds;
                                break;
                            case "vs":
                                // The share slot has no ad list; it matches only when the
                                // installed package is this app's own name, and reports through
                                // the analytics tracker instead of reportAdEvent.
                                if("com.obsavel.videoeditor".equals(pkg)) {
                                    reportInstalled = true;
                                    AnalyticsTracker.forContext(context).logAction("ENJOYADS_SHARE_INSTALL", "分享广告安装");
                                }
                                break;
                            case "2137":
                            case "2141":
                                ads = AdManager.splashAds;
                                break;
                            default:
                        }

                        if (ads != null) {
                            for (int i = 0; i < ads.size(); i++) {
                                AdItem ad = ads.get(i);
                                String p = ad.getPackageName();
                                // The first ad with the matching package wins, and the inner loop
                                // stops after one report.
                                if (p.equals(pkg)) {
                                    reportInstalled = true;
                                    AdManager.reportAdEvent(context, key, 3);
                                    // Only the slot whose key equals adId1080p also unlocks the
                                    // pro feature.
                                    if (AdManager.adId1080p.equals(key)) {
                                        AdManager.unlockProFeature(context);
                                    }
                                    break;
                                }
                            }
                        }

                        // Stops at the first slot that reports, in the map's iteration order, so
                        // one install is credited to at most one slot.
                        if (reportInstalled) {
                            break;
                        }
                    }
                }
            }
        }
    }
}
