/*
 * Keeps an ordered list of ad channel configs and a current index for the full-screen ad, through
 * a lazily created single instance bound to the application context. setAdChannel reorders the
 * incoming list with upData. getAdChannel pads an empty or single-entry list with the fallback
 * keys. onLoadAdHandle caps how many times it runs, wraps an out-of-range index back to 0,
 * resolves the channel name, logs it and looks up the ad type.
 */
package com.obsavel.videoeditor.ads.handle;

import android.content.Context;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.Logger;

import java.util.ArrayList;
import java.util.List;

import ads3.AdConfig;
import ads3.AdNetworkKeys;

/**************
 * 全屏广告管理类
 *
 **************/
public class FullScreenAdHandle {
    private static final String TAG = "FullScreenAD";

    private FullScreenAdHandle() {
        mContext = VideoEditorApplication.getInstance();
    }

    private static FullScreenAdHandle mExitAdHandle;
    private Context mContext;
    private int mAdListIndex = 0;
    private List<AdConfig> mAdChannel;

    public static FullScreenAdHandle getInstance() {
        if (null == mExitAdHandle) {
            mExitAdHandle = new FullScreenAdHandle();
        }
        return mExitAdHandle;
    }

    /**
     * If the first two configs share a placement, the second is removed and the first is appended
     * at the end, so the duplicate is not tried twice in a row. For example, [A, A, B] becomes [A,
     * B, A]. The argument list is changed in place, and a new list copied from it is returned. An
     * empty list comes back empty.
     */
    private List<AdConfig> upData(List<AdConfig> configs) {
        AdConfig firstCon = null;
        for (int i = 0; i < configs.size(); i++) {
            if (i == 0) {
                firstCon = configs.get(0);
            } else {
                if (i == 1) {
                    AdConfig second = configs.get(1);
                    String placement = second.getPlacement();
                    String firstPlacement = firstCon.getPlacement();
                    if (placement.equals(firstPlacement)) {
                        configs.remove(1);
                        configs.add(firstCon);
                    }
                }
            }

        }
        List<AdConfig> adlist = new ArrayList<AdConfig>();
        adlist.addAll(configs);
        return adlist;
    }

    public List<AdConfig> getAdChannel() {
        // Pads when the list is null, empty or has one entry. For example, [X] becomes [X]
        // followed by every fallback key. The list is changed in place, so once it holds more than
        // one entry it is not padded again.
        if (mAdChannel == null || mAdChannel.size() == 0 || mAdChannel.size() == 1) {
            //null ,size==0 或 size==1 时补充默认渠道
            AdConfig cf;
            if (mAdChannel == null) {
                mAdChannel = new ArrayList<AdConfig>();
            }
            for (int i = 0; i < AdNetworkKeys.FALLBACK_KEYS.length; i++) {
                cf = new AdConfig();
                cf.setPlacement(AdNetworkKeys.FALLBACK_KEYS[i]);
                cf.setAdType("");
                mAdChannel.add(cf);
            }
        }


        return mAdChannel;
    }

    public int getAdListIndex() {
        return mAdListIndex;
    }

    public void setAdListIndex(int adListIndex) {
        mAdListIndex = adListIndex;
    }

    public int mAdMobNumber = 0;
    public int mAdMobDefNumber = 0;

    public boolean isFristUpdataOver = true;//第一次是否更新完毕

    public void setAdChannel(List<AdConfig> adChannel) {
        if (adChannel != null) {
            this.mAdChannel = upData(adChannel);
        }
    }

    private String getAdChannelName() {
        // The index is not bounds-checked here; onLoadAdHandle resets it to 0 first whenever it
        // has run past the end.
        return getAdChannel().get(getAdListIndex()).getPlacement();
    }

    private String getAdChannelId() {
        // An index past the end falls back to the first entry instead of failing.
        return getAdChannel().get(getAdListIndex() >= getAdChannel().size() ? 0 : getAdListIndex()).getAdType();
    }

    /**
     * Counts calls to onLoadAdHandle. A call made when it already exceeds 200 returns at once; for
     * example, the call at 200 still runs and moves it to 201, and the call after that stops.
     */
    public int mLoadNumber = 0;

    public void onLoadAdHandle() {
        if (mLoadNumber > 200) {
            return;
        }
        mLoadNumber++;
        // Wraps the index, so repeated calls cycle through the channels instead of stopping at the
        // end.
        if (mAdChannel != null && getAdListIndex() >= mAdChannel.size()) {
            setAdListIndex(0);
        }
        String adchannel;
        // This branch reads FALLBACK_KEYS directly. The getAdChannelId call at the end goes
        // through getAdChannel, which creates and fills mAdChannel, so this branch only serves
        // calls made before any call has reached that point.
        if (mAdChannel == null) {
            if (getAdListIndex() >= AdNetworkKeys.FALLBACK_KEYS.length) {
                return;
            }
            adchannel = AdNetworkKeys.FALLBACK_KEYS[getAdListIndex()];
        } else {
            adchannel = getAdChannelName();
        }
        Logger.info(TAG, "获取导出视频页广告物料：次数=" + getAdListIndex() + "广告渠道为=" + adchannel + "index=" + getAdListIndex());
        Logger.info(TAG, "广告渠道为：" + adchannel + " mLoadNumber" + mLoadNumber);
        getAdChannelId();

    }

}
