/*
 * Holds one rotation of tools-tab channels for the whole process. Steps are reported as
 * ADS_TOOLS_TAB_INIT, and FALLBACK_KEYS is used until a list is set.
 */
package com.obsavel.videoeditor.windowmanager.ads2;

import java.util.List;

import ads3.AdConfig;
import ads3.AdNetworkKeys;

/**
 * Ad channels of the home screen's tools tab.
 */
public class ToolsTabAdHandler extends AdChannelSlot {
    private static ToolsTabAdHandler instance;

    private ToolsTabAdHandler() {
        super("TOOLS_TAB", AdNetworkKeys.FALLBACK_KEYS);
    }

    /**
     * Synchronized lazy creation, so every caller shares one rotation index.
     */
    public static synchronized ToolsTabAdHandler getInstance() {
        if (instance == null) {
            instance = new ToolsTabAdHandler();
        }
        return instance;
    }

    public void setAds(List<AdConfig> items) {
        setChannels(items);
    }

    public void showAd() {
        nextChannel();
    }
}
