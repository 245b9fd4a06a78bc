/*
 * Holds one rotation of material-list channels for the whole process. It falls back to
 * MATERIAL_LIST_ADS rather than the shared fallback keys, and each step is reported as
 * ADS_MATERIAL_LIST_INIT.
 */
package com.obsavel.videoeditor.windowmanager.ads2;

import java.util.List;

import ads3.AdConfig;
import ads3.AdNetworkKeys;

/**
 * Ad channels of the material store lists.
 */
public class MaterialListAdScheduler extends AdChannelSlot {
    private static MaterialListAdScheduler instance;

    private MaterialListAdScheduler() {
        super("MATERIAL_LIST", AdNetworkKeys.MATERIAL_LIST_ADS);
    }

    public static synchronized MaterialListAdScheduler getInstance() {
        if (instance == null) {
            instance = new MaterialListAdScheduler();
        }
        return instance;
    }

    /**
     * setChannels copies the list, so later edits to items do not change the rotation.
     */
    public void setAdItems(List<AdConfig> items) {
        setChannels(items);
    }

    public void showNextAd() {
        nextChannel();
    }
}
