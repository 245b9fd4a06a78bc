/*
 * Keeps an ordered list of ad channel configs and a current index for the rewarded ad on pro
 * materials, through a lazily created single instance bound to the application context.
 * setAdChannel reorders the incoming list with upData. getAdChannel fills a null or empty list
 * with the Facebook keys. onLoadAdHandle stops when the index has run past the list, and otherwise
 * resolves the channel name, reports it as an analytics event, logs it and looks up the ad type.
 */
package com.obsavel.videoeditor.ads.handle;

import android.content.Context;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.util.ArrayList;
import java.util.List;

import ads3.AdConfig;
import ads3.AdNetworkKeys;

/**************
 * pro素材激励广告管理类
 *
 **************/
public class MaterialProAdHandle {
    private static final String TAG = "MaterialDialog";

    private MaterialProAdHandle() {
        mContext = VideoEditorApplication.getInstance();
    }

    private static MaterialProAdHandle mMaterialStoreAdHandle;
    private Context mContext;
    private int mAdListIndex = 0;
    private List<AdConfig> mAdChannel;

    public static MaterialProAdHandle getInstance() {
        if (null == mMaterialStoreAdHandle) {
            mMaterialStoreAdHandle = new MaterialProAdHandle();
        }
        return mMaterialStoreAdHandle;
    }

    /**
     * A null or empty input gives null, so setAdChannel with an empty list leaves mAdChannel null
     * until getAdChannel refills it. If the first two configs share a placement, the second is
     * removed and the first is appended at the end; for example, [A, A, B] becomes [A, B, A].
     */
    private List<AdConfig> upData(List<AdConfig> configs) {
        if (configs == null || configs.size() == 0) {
            return null;
        }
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
        // Unlike the full-screen handle, a one-entry list is kept as it is; only a null or empty
        // list is filled from FACEBOOK_KEYS.
        if (mAdChannel == null || mAdChannel.size() == 0) {
            //null ,size==0
            AdConfig cf;
            if (mAdChannel == null) {
                mAdChannel = new ArrayList<AdConfig>();
            }
            for (int i = 0; i < AdNetworkKeys.FACEBOOK_KEYS.length; i++) {
                cf = new AdConfig();
                cf.setPlacement(AdNetworkKeys.FACEBOOK_KEYS[i]);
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


    public void setAdChannel(List<AdConfig> adChannel) {
        if (adChannel != null) {
            this.mAdChannel = upData(adChannel);
        }
    }

    private String getAdChannelName() {
        return getAdChannel().get(getAdListIndex()).getPlacement();
    }

    private String getAdChannelId() {
        // An index past the end falls back to the first entry.
        return getAdChannel().get(getAdListIndex() >= getAdChannel().size() ? 0 : getAdListIndex()).getAdType();
    }

    public void onLoadAdHandle() {
        // An index past the end stops the handler instead of wrapping to 0, so nothing is reported
        // until setAdListIndex moves it back into range.
        if (mAdChannel != null && getAdListIndex() >= mAdChannel.size()) {
            return;
        }

        String adchannel;
        // When no list has been set, the name comes straight from FACEBOOK_KEYS, and the handler
        // returns if the index is beyond that array.
        if (mAdChannel == null) {
            if (getAdListIndex() >= AdNetworkKeys.FACEBOOK_KEYS.length) {
                return;
            }
            adchannel = AdNetworkKeys.FACEBOOK_KEYS[getAdListIndex()];
        } else {
            adchannel = getAdChannelName();
        }
        WindowHelper.reportEventWithValue(mContext, "ADS_MATERIAL_STORE_INCENTIVE_INIT", "初始化广告为 ：" + adchannel);
        // getAdChannel() is evaluated before mAdChannel.size() in this expression. So when the
        // list was null, it has already been created and filled by the time its size is read.
        Logger.debug(TAG, "获取pro素材激励广告物料：次数=" + getAdListIndex() + "广告渠道为=" + adchannel + "==" + getAdChannel().size() + "==" + mAdChannel.size());
        getAdChannelId();

    }

}
