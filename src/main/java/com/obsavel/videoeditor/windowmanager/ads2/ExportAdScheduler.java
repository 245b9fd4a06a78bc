/*
 * Holds one rotation of export-result channels for the whole process. Each step is reported as
 * ADS_EXPORT_RESULT_INIT, and it falls back to FALLBACK_KEYS until a list is set.
 */
package com.obsavel.videoeditor.windowmanager.ads2;

import java.util.List;

import ads3.AdConfig;
import ads3.AdNetworkKeys;

/**
 * Ad channels of the export result screen.
 */
public class ExportAdScheduler extends AdChannelSlot {
    private static ExportAdScheduler instance;

    private ExportAdScheduler() {
        super("EXPORT_RESULT", AdNetworkKeys.FALLBACK_KEYS);
    }

    public static synchronized ExportAdScheduler getInstance() {
        if (instance == null) {
            instance = new ExportAdScheduler();
        }
        return instance;
    }

    public void setAdItems(List<AdConfig> items) {
        setChannels(items);
    }

    /**
     * Only advances the rotation; the placement name is discarded.
     */
    public void showNextAd() {
        nextChannel();
    }
}
