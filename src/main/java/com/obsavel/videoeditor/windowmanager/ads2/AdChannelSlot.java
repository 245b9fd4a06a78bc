package com.obsavel.videoeditor.windowmanager.ads2;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.util.ArrayList;
import java.util.List;

import ads3.AdConfig;
import ads3.AdNetworkKeys;

/**
 * The ad channels the backend configured for one place in the app, in the order they are tried.
 * Each request reports the channel it initialises and moves on to the next one, going round
 * again after the last. Nothing is displayed from here: the ad views of each place fill
 * themselves from the ad SDKs.
 */
abstract class AdChannelSlot {
    private final String slotName;
    private final String[] defaultKeys;
    private List<AdConfig> channels;
    private int index = 0;

    AdChannelSlot(String slotName, String[] defaultKeys) {
        this.slotName = slotName;
        this.defaultKeys = defaultKeys;
    }

    /** Null keeps the current channels; a new list starts again at its first channel. */
    synchronized void setChannels(List<AdConfig> list) {
        if (list != null) {
            channels = new ArrayList<>(list);
            index = 0;
        }
    }

    /** Reports the next channel and advances; returns its placement name. */
    synchronized String nextChannel() {
        if (channels == null || channels.isEmpty()) {
            channels = new ArrayList<>();
            for (String key : defaultKeys) {
                AdConfig config = new AdConfig();
                config.setPlacement(key);
                config.setAdType("");
                channels.add(config);
            }
        }
        if (index >= channels.size()) {
            index = 0;
        }
        String name = channels.get(index).getPlacement();
        WindowHelper.reportEventWithValue(VideoEditorApplication.getInstance(),
                "ADS_" + slotName + "_INIT", "初始化广告为 ：" + name);
        Logger.info(AdNetworkKeys.PREFIX, slotName + " 广告渠道为=" + name + " index=" + index);
        index++;
        return name;
    }
}
