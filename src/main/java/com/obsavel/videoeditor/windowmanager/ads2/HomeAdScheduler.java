/*
 * Holds one rotation of home-screen channels for the whole process, reported as ADS_HOME_INIT,
 * with FALLBACK_KEYS used until a list arrives.
 */
package com.obsavel.videoeditor.windowmanager.ads2;

import java.util.List;

import ads3.AdConfig;
import ads3.AdNetworkKeys;

/**
 * Ad channels of the home screen.
 */
public class HomeAdScheduler extends AdChannelSlot {
    private static HomeAdScheduler instance;

    private HomeAdScheduler() {
        super("HOME", AdNetworkKeys.FALLBACK_KEYS);
    }

    /**
     * Synchronized so that two first calls cannot each build an instance and split the rotation.
     */
    public static synchronized HomeAdScheduler getInstance() {
        if (instance == null) {
            instance = new HomeAdScheduler();
        }
        return instance;
    }

    public void setAdItems(List<AdConfig> items) {
        setChannels(items);
    }

    public void showNextAd() {
        nextChannel();
    }
}
