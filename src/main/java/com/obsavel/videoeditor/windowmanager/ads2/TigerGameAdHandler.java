/*
 * Holds one rotation of slot machine channels for the whole process, reported under SLOT_MACHINE,
 * using FALLBACK_KEYS while no list is set.
 */
package com.obsavel.videoeditor.windowmanager.ads2;

import java.util.List;

import ads3.AdConfig;
import ads3.AdNetworkKeys;

/**
 * Ad channels of the slot machine game.
 */
public class TigerGameAdHandler extends AdChannelSlot {
    private static TigerGameAdHandler instance;

    private TigerGameAdHandler() {
        super("SLOT_MACHINE", AdNetworkKeys.FALLBACK_KEYS);
    }

    public static synchronized TigerGameAdHandler getInstance() {
        if (instance == null) {
            instance = new TigerGameAdHandler();
        }
        return instance;
    }

    public void setAds(List<AdConfig> items) {
        setChannels(items);
    }

    /**
     * Advances to the next channel and drops the returned placement name.
     */
    public void showAd() {
        nextChannel();
    }
}
