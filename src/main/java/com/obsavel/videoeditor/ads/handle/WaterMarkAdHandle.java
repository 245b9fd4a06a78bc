package com.obsavel.videoeditor.ads.handle;

import android.content.Context;
import android.os.Handler;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdTrafficControl;
import com.obsavel.videoeditor.ads.FaceBookWaterMark;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.util.ArrayList;
import java.util.List;

import ads3.AdConfig;
import ads3.AdNetworkKeys;

/**
 * Rewarded (incentive) native ads that remove the watermark once. Walks the configured ad channels by index (AdNetworkKeys.FACEBOOK_KEYS when none are set): each call loads the
 * channel at the index and moves the index on; a loader whose load fails calls onLoadAdHandle
 * again, so the next channel is tried until the list is used up.
 */
public class WaterMarkAdHandle {
    private static final String TAG = "WaterMarkAdHandle";

    private static WaterMarkAdHandle instance;
    private final Context mContext;
    private int mAdListIndex = 0;
    private List<AdConfig> mAdChannel;

    private WaterMarkAdHandle() {
        mContext = VideoEditorApplication.getInstance();
    }

    public static WaterMarkAdHandle getInstance() {
        if (instance == null) {
            instance = new WaterMarkAdHandle();
        }
        return instance;
    }

    /**
     * Null keeps the current list. A second entry that repeats the first placement is moved to the
     * end, so [a, a, b] becomes [a, b, a].
     */
    public void setAdChannel(List<AdConfig> adChannel) {
        if (adChannel == null) {
            return;
        }
        List<AdConfig> list = new ArrayList<>(adChannel);
        if (list.size() > 1 && list.get(1).getPlacement() != null
                && list.get(1).getPlacement().equals(list.get(0).getPlacement())) {
            list.add(list.remove(1));
        }
        mAdChannel = list;
        mAdListIndex = 0;
    }

    /** The configured channels, or one entry per default key (with an empty ad id) when none are set. */
    private List<AdConfig> getAdChannel() {
        if (mAdChannel == null || mAdChannel.isEmpty()) {
            mAdChannel = new ArrayList<>();
            for (String key : AdNetworkKeys.FACEBOOK_KEYS) {
                AdConfig config = new AdConfig();
                config.setPlacement(key);
                config.setAdType("");
                mAdChannel.add(config);
            }
        }
        return mAdChannel;
    }

    public void onLoadAdHandle() {
        List<AdConfig> channels = getAdChannel();
        if (mAdListIndex >= channels.size()) {
            return;
        }
        AdConfig channel = channels.get(mAdListIndex);
        final String name = channel.getPlacement() == null ? "" : channel.getPlacement();
        final String id = channel.getAdType() == null ? "" : channel.getAdType();
        WindowHelper.reportEventWithValue(mContext, "ADS_WATERMARK_INCENTIVE_INIT", "初始化广告为 ：" + name);
        Logger.info(AdNetworkKeys.PREFIX, TAG + " 获取广告物料：次数=" + mAdListIndex + " 广告渠道为=" + name);
        new Handler(mContext.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mAdListIndex++;
                switch (name) {
                    case "FACEBOOK":
                        FaceBookWaterMark.getInstace().onLoadAd(mContext, AdTrafficControl.getInstace().getPlacementIdVersion(), id);
                        break;
                    default:
                        // no loader for this network here: the next channel is tried
                        onLoadAdHandle();
                        break;
                }
            }
        });
    }
}
