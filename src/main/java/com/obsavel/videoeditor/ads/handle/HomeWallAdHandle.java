package com.obsavel.videoeditor.ads.handle;

import android.content.Context;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.util.ArrayList;
import java.util.List;

import ads3.AdConfig;
import ads3.AdNetworkKeys;

/**
 * Channels of the home app wall. The wall's ads themselves are served by FaceBookAdPopHome; this
 * handle keeps the configured channel order (FACEBOOK_KEYS when none is set) and reports which
 * channel each request initialises, moving on by one per request.
 */
public class HomeWallAdHandle {
    private static final String TAG = "HomeWallAdHandle";

    private static HomeWallAdHandle instance;
    private final Context mContext;
    private int mAdListIndex = 0;
    private List<AdConfig> mAdChannel;

    private HomeWallAdHandle() {
        mContext = VideoEditorApplication.getInstance();
    }

    public static HomeWallAdHandle getInstance() {
        if (instance == null) {
            instance = new HomeWallAdHandle();
        }
        return instance;
    }

    /** Null keeps the current list; a new list starts again at its first channel. */
    public void setAdChannel(List<AdConfig> adChannel) {
        if (adChannel != null) {
            mAdChannel = new ArrayList<>(adChannel);
            mAdListIndex = 0;
        }
    }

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
        String name = channels.get(mAdListIndex).getPlacement();
        WindowHelper.reportEventWithValue(mContext, "ADS_HOME_WALL_INIT", "初始化广告为 ：" + name);
        Logger.info(AdNetworkKeys.PREFIX, TAG + " 获取首页应用墙广告物料：次数=" + mAdListIndex + " 广告渠道为=" + name);
        mAdListIndex++;
    }
}
