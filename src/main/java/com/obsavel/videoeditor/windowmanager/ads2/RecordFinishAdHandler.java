/*
 * Holds one rotation of post-recording channels for the whole process. Each step is reported as
 * ADS_RECORD_FINISH_INIT, with FALLBACK_KEYS filling in while no list is set.
 */
package com.obsavel.videoeditor.windowmanager.ads2;

import java.util.List;

import ads3.AdConfig;
import ads3.AdNetworkKeys;

/**
 * Ad channels of the screen shown after a recording.
 */
public class RecordFinishAdHandler extends AdChannelSlot {
    private static RecordFinishAdHandler instance;

    private RecordFinishAdHandler() {
        super("RECORD_FINISH", AdNetworkKeys.FALLBACK_KEYS);
    }

    public static synchronized RecordFinishAdHandler getInstance() {
        if (instance == null) {
            instance = new RecordFinishAdHandler();
        }
        return instance;
    }

    /**
     * The list is copied, so the caller can reuse or change it afterwards.
     */
    public void setAds(List<AdConfig> items) {
        setChannels(items);
    }

    public void showAd() {
        nextChannel();
    }
}
