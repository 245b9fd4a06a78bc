/*
 * Steps through an ordered list of ad channel configs for the material store list, one entry per
 * onLoadAdHandle call. It starts a Facebook sticker ad load when the current placement is
 * FACEBOOK. Without a configured list it reads AdNetworkKeys.EMPTY_KEYS. The index advances on the
 * main thread after each attempt, so successive calls try successive channels until the list ends,
 * and isAdSuccess reports the loaded state from FaceBookAdSticker.
 */
package com.obsavel.videoeditor.ads.handle;

import android.content.Context;
import android.os.Handler;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdTrafficControl;
import com.obsavel.videoeditor.ads.FaceBookAdSticker;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.util.ArrayList;
import java.util.List;

import ads3.AdConfig;
import ads3.AdNetworkKeys;

public class StickerAdHandle {
    /**
     * Next channel to try; the posted runnable raises it by one after each attempt that passes the
     * bounds checks.
     */
    private int mAdListIndex = 0;
    private List<AdConfig> mAdChannel;
    private Context mContext = null;

    public static StickerAdHandle getInstance() {
        if (mStickerAdHandle == null) {
            mStickerAdHandle = new StickerAdHandle();
        }
        return mStickerAdHandle;
    }

    private static StickerAdHandle mStickerAdHandle;

    private StickerAdHandle() {
        mContext = VideoEditorApplication.getInstance();
    }


    public void onLoadAdHandle() {
        // Past the end of a configured list, nothing is reported, loaded or advanced.
        if (mAdChannel != null && getAdListIndex() >= mAdChannel.size()) {
            return;
        }
        String  adName="";
        boolean isUseDefult=mAdChannel == null;
        if (isUseDefult) {
            if (getAdListIndex() >= AdNetworkKeys.EMPTY_KEYS.length) {
                return;
            } else {
                adName = AdNetworkKeys.EMPTY_KEYS[getAdListIndex()];
            }
        }else {
            adName=getAdChannelName();
        }

        WindowHelper.reportEventWithValue(mContext, "ADS_MATERIAL_STORE_LIST_INIT", "初始化广告为 ：" + adName);
        Logger.info(AdNetworkKeys.PREFIX, "获取素材列表广告物料：次数=" + getAdListIndex() + "广告渠道为=" + adName);
        Logger.debug("materialList", "===" + adName);

        final String name=adName;
        // Read before the post, so the id comes from the same index as adName. This goes through
        // getAdChannel, which fills a null list with the empty-key defaults, so the next call
        // takes the configured-list branch.
        final  String id = getAdChannelId();
        new Handler(mContext.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The increment runs only when the main looper handles the post, so two calls made
                // before then both see the same index.
                setAdListIndex(getAdListIndex() + 1);
                if (name.equals("FACEBOOK")) {
                    FaceBookAdSticker.getInstace().onLoadAd(mContext, AdTrafficControl.getInstace().getPlacementIdVersion(), id);}
            }
        });
    }


    public boolean isAdSuccess() {
        if (FaceBookAdSticker.getInstace().isLoaded()) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * A null argument is ignored and the previous list is kept.
     */
    public void setAdChannel(List<AdConfig> mAdChannels) {
        if(mAdChannels!=null){
            this.mAdChannel = upData(mAdChannels);
        }

    }

    /**
     * A second entry repeating the first placement is removed and the first re-appended, so [A, A,
     * B] becomes [A, B, A]. The caller's list is changed as well, and an empty input yields an
     * empty copy.
     */
    private List<AdConfig> upData(List<AdConfig> mAdChannels) {
        List<AdConfig> list = null;
        AdConfig mcAdChannel = null;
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

        return list;
    }

    public int getAdListIndex() {
        return mAdListIndex;
    }


    public void setAdListIndex(int index) {
        this.mAdListIndex = index;
    }

    /**
     * When the list is null, empty or has one entry, appends one empty-type config per EMPTY_KEYS
     * entry, keeping a single existing entry first.
     */
    public List<AdConfig> getAdChannel() {
        if (mAdChannel == null || mAdChannel.size() == 0 || mAdChannel.size() == 1) {
            if (mAdChannel == null) {
                mAdChannel = new ArrayList<>();
            }
            for (int i = 0; i < AdNetworkKeys.EMPTY_KEYS.length; i++) {
                AdConfig adConfig = new AdConfig();
                adConfig.setPlacement(AdNetworkKeys.EMPTY_KEYS[i]);
                adConfig.setAdType("");
                mAdChannel.add(adConfig);
            }
        }
        return mAdChannel;
    }


    private String getAdChannelId() {
        return getAdChannel().get(getAdListIndex()>=getAdChannel().size()?0:getAdListIndex()).getAdType();
    }



    private String getAdChannelName() {

        return getAdChannel().get(getAdListIndex()).getPlacement();

    }
}
