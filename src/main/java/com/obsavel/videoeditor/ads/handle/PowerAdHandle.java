/*
 * Keeps a process-wide cursor over an ordered list of ad channel configs for the charging-screen
 * ad, and picks the placement name the cursor points to on each load attempt. It holds two lists:
 * one used when ProChecks.isAdFree is false and an incentive list used when it is true. A null
 * list means the fixed ADMOB_DEF_KEYS array is read instead. Callers set the lists and the index
 * from outside, then call onLoadAdHandle, which reports and logs the chosen name. Once the index
 * passes the end of the active list, it instead marks the handle over and broadcasts
 * power_ad_updata.
 */
package com.obsavel.videoeditor.ads.handle;

import android.content.Context;
import android.content.Intent;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.util.ArrayList;
import java.util.List;

import ads3.AdConfig;
import ads3.AdNetworkKeys;

import app.util.ProChecks;

public class PowerAdHandle {
    /**
     * Position in the active channel list; only setAdListIndex changes it, and onLoadAdHandle
     * reads it without advancing it.
     */
    private int mAdListIndex = 0;
    private List<AdConfig> mLockAdChannel;
    private List<AdConfig> mLockIncentiveAdChannel;
    private Context mContext;
    /**
     * Created on the first getInstance call and bound to the application context, so it lives as
     * long as the process.
     */
    private static  PowerAdHandle mPowerAdHandle;
    /**
     * Set once the index has run past the active list; every onLoadAdHandle call first resets it
     * to false.
     */
    private boolean isOver=false;
    public static PowerAdHandle getInstance() {
        if (mPowerAdHandle == null) {
            mPowerAdHandle = new PowerAdHandle();
        }
        return mPowerAdHandle;
    }

    private PowerAdHandle() {
        mContext = VideoEditorApplication.getInstance();
    }


    public void onLoadAdHandle() {
        Logger.debug("PowerAd","onLoadAdHandle");
        setOver(false);
        if(!ProChecks.isAdFree(mContext)){
            // Exhaustion is only detected for a non-null list; with a null list the default key
            // bound below applies instead, which returns without marking the handle over.
            if(mLockAdChannel!=null&&getAdListIndex()>=mLockAdChannel.size()){
                setOver(true);
                return;
            }
        }else {
            if(mLockIncentiveAdChannel!=null&&getAdListIndex()>=mLockIncentiveAdChannel.size()){
                setOver(true);
                return;
            }
        }
        String name = "";
        // True when the list matching the current ad-free state is null, e.g. ad-free with no
        // incentive list set, even if the lock list is set.
        boolean isUseDefult=ProChecks.isAdFree(mContext)?mLockIncentiveAdChannel==null:mLockAdChannel==null;
        if (isUseDefult) {
            if (getAdListIndex() >= AdNetworkKeys.ADMOB_DEF_KEYS.length) {
                return;
            } else {
                name = AdNetworkKeys.ADMOB_DEF_KEYS[getAdListIndex()];
                Logger.debug("PowerAd","充电屏保默认渠道：次数="+getAdListIndex() + "广告渠道为=" + name);
            }
        } else {
            // Reached only after the size check above passed for a non-null list, so the index
            // lies inside that list.
            name = getAdChannelName();
        }
        WindowHelper.reportEventWithValue(mContext, "ADS_INCENTIVE_INIT_SHARE", "初始化广告为 ：" + name);
        Logger.info(AdNetworkKeys.PREFIX, "充电屏保广告物料：次数=" + getAdListIndex() + "广告渠道为=" + name);
        Logger.debug("PowerAd","充电屏保广告物料：次数=" + getAdListIndex() + "广告渠道为=" + name);
    }



    public void setAdListIndex(int index) {
        this.mAdListIndex = index;
    }

    public void setLockAdChannel(List<AdConfig> mAdChannels) {
        this.mLockAdChannel = upData(mAdChannels);
    }

    public void setLockIncentiveAdChannel(List<AdConfig> mAdChannels) {
        this.mLockIncentiveAdChannel = upData(mAdChannels);
    }

    /**
     * Returns a copy of the input after a one-time reorder, or null for null or empty input, which
     * keeps the field null and sends onLoadAdHandle to the default keys. If the second placement
     * equals the first, the duplicate is removed and the first config appended at the end: [A, A,
     * B] becomes [A, B, A]. The reorder happens on the caller's list before copying, so the caller
     * sees it too.
     */
    private List<AdConfig> upData(List<AdConfig> mAdChannels) {
        List<AdConfig> list = null;
        AdConfig mcAdChannel = null;
        if (mAdChannels != null && mAdChannels.size() != 0) {
            for (int i = 0; i < mAdChannels.size(); i++) {
                if (i == 0) {
                    mcAdChannel = mAdChannels.get(0);
                } else if (i == 1) {
                    AdConfig mcAdChannel2 = mAdChannels.get(1);
                    // when the second channel repeats the first, drop it and append the first one at the end
                    if (mcAdChannel2.getPlacement().equals(mcAdChannel.getPlacement())) {
                        mAdChannels.remove(1);
                        mAdChannels.add(mcAdChannel);
                    }
                }
            }
            list = new ArrayList<>();
            list.addAll(mAdChannels);
        }
        return list;
    }

    public int getAdListIndex() {
        return mAdListIndex;
    }


    /**
     * When the list is null, empty or holds one entry, appends one config with an empty ad type
     * per ADMOB_DEF_KEYS entry, keeping a single existing entry first. This writes to the field,
     * so a later onLoadAdHandle no longer takes the default branch.
     */
    public List<AdConfig> getLockAdChannel() {
        if (mLockAdChannel == null || mLockAdChannel.size() == 0 || mLockAdChannel.size() == 1) {
            if (mLockAdChannel == null) {
                mLockAdChannel = new ArrayList<>();
            }
            for (int i = 0; i < AdNetworkKeys.ADMOB_DEF_KEYS.length; i++) {
                AdConfig adConfig = new AdConfig();
                adConfig.setPlacement(AdNetworkKeys.ADMOB_DEF_KEYS[i]);
                adConfig.setAdType("");
                mLockAdChannel.add(adConfig);
            }
        }
        return mLockAdChannel;
    }

    public List<AdConfig> getLockIncentiveAdChannel() {
        if (mLockIncentiveAdChannel == null || mLockIncentiveAdChannel.size() == 0 || mLockIncentiveAdChannel.size() == 1) {
            if (mLockIncentiveAdChannel == null) {
                mLockIncentiveAdChannel = new ArrayList<>();
            }
            for (int i = 0; i < AdNetworkKeys.ADMOB_DEF_KEYS.length; i++) {
                AdConfig adConfig = new AdConfig();
                adConfig.setPlacement(AdNetworkKeys.ADMOB_DEF_KEYS[i]);
                adConfig.setAdType("");
                mLockIncentiveAdChannel.add(adConfig);
            }
        }
        return mLockIncentiveAdChannel;
    }

    /**
     * Returns the ad type at the current index in the list for the current ad-free state, falling
     * back to entry 0 when the index is past the end.
     */
    private String getAdChannelId() {
        boolean isAdFree = ProChecks.isAdFree(mContext);
        if (!isAdFree) {
            return getLockAdChannel().get(getAdListIndex()<getLockAdChannel().size()?getAdListIndex():0).getAdType();
        } else {
            return  getLockIncentiveAdChannel().get(getAdListIndex()<getLockIncentiveAdChannel().size()?getAdListIndex():0).getAdType();
        }
    }



    private String getAdChannelName() {
        if (!ProChecks.isAdFree(mContext)) {
            return getLockAdChannel().get(getAdListIndex()).getPlacement();
        }else {
            return  getLockIncentiveAdChannel().get(getAdListIndex()).getPlacement();
        }

    }


    /**
     * Uses the same index choice and fallback as getAdChannelId, but returns the config's count.
     */
    private int getIsIncentive() {
        boolean isAdFree = ProChecks.isAdFree(mContext);
        if (!isAdFree) {
            return getLockAdChannel().get(getAdListIndex()<getLockAdChannel().size()?getAdListIndex():0).getCount();
        }else {
            return  getLockIncentiveAdChannel().get(getAdListIndex()<getLockIncentiveAdChannel().size()?getAdListIndex():0).getCount();
        }
    }

    public boolean isOver() {
        return isOver;
    }

    /**
     * Only a true value sends the power_ad_updata broadcast through the application context; false
     * just clears the flag.
     */
    public void setOver(boolean over) {
        if(over) {
            Intent intent = new Intent("power_ad_updata");
            mContext.sendBroadcast(intent);
        }

        isOver = over;
    }
}
