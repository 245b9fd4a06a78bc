/*
 * Holds one rotation of My Studio channels for the whole process, reported as ADS_MY_STUDIO_INIT
 * and defaulting to MySTUDIO_ADS when no list is set.
 */
package com.obsavel.videoeditor.windowmanager.ads2;

import java.util.List;

import ads3.AdConfig;
import ads3.AdNetworkKeys;

/**
 * Ad channels of My Studio.
 */
public class MyStudioAdHandler extends AdChannelSlot {
    private static MyStudioAdHandler instance;

    private MyStudioAdHandler() {
        super("MY_STUDIO", AdNetworkKeys.MySTUDIO_ADS);
    }

    public static synchronized MyStudioAdHandler getInstance() {
        if (instance == null) {
            instance = new MyStudioAdHandler();
        }
        return instance;
    }

    public void setAds(List<AdConfig> items) {
        setChannels(items);
    }

    /**
     * Steps to the next channel and ignores its placement name.
     */
    public void showAd() {
        nextChannel();
    }
}
