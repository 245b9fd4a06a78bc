/*
 * Holds a second, separate Facebook native ad for the export-share screen, with its own placement
 * IDs, singleton instance and loaded flag, so it can be loaded alongside the one in
 * FaceBookAdShare. Use follows the same order: getInstace, then onLoadAd, then isLoaded and
 * getNextNativeAd once the listener has reported success. A failed load clears the flag and calls
 * ExportShareAdHandle.onLoadAdHandle, the same handler the other share ad reports to. Success and
 * click logs go under AdTags.TAG, while load and error logs use this class's own tag.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.handle.ExportShareAdHandle;
import com.obsavel.videoeditor.service.AdsService;

import app.ads.tags.AdTags;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.appkit.base.util.StatisticsUtil;

public class FaceBookAdShareDef {
    private static final String TAG = "ShareAd";
    private static FaceBookAdShareDef mFaceBookNativeAd;
    private final String PLACEMENT_ID_NORMAL = "YOUR_FB_PLACEMENT_ID_SHARE_DEF";
    private final String PLACEMENT_ID_LITE = "YOUR_FB_PLACEMENT_ID_LITE_DEF";
    /**
     * Cached ID: set only while still empty, so the first onLoadAd decides it and later customAdId
     * values are ignored.
     */
    public String mPalcementId = "";
    private boolean isLoaded = false;
    /**
     * Number of failed loads; e.g. after two errors it is 2, and only the second of them could
     * show the debug toast.
     */
    private int loadAdNumber = 0;
    private Context mContext;
    public NativeAd ad;
    private NativeAd mNativeAd;
    /**
     * One listener instance serves every NativeAd this object creates, which is why each callback
     * compares the ad against mNativeAd.
     */
    private NativeAdListener mAdListener = new NativeAdListener() {
        @Override
        public void onMediaDownloaded(Ad ad) {
            // Native ad finished downloading all assets
            Log.e(TAG, "Native ad finished downloading all assets.");
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            // Native ad impression
        }

        @Override
        public void onError(Ad ad, AdError error) {
            // Skips callbacks from an ad created by an earlier onLoadAd, because mNativeAd now
            // points to the newer one.
            if (ad != mNativeAd) return;
            if (loadAdNumber > 0) {
                if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                    ToastUtil.showText("fb退出广告：失败");
                }
            }
            loadAdNumber = loadAdNumber + 1;
            // Native ad failed to load

            StatisticsUtil.onEvent();

            // Cleared before the handler runs, so code reacting in onLoadAdHandle sees this ad as
            // not ready.
            setIsLoaded(false);
            Logger.debug(TAG, "FaceBookAdShareDef.onAdError errorCode:"
                    + error.getErrorCode() + " errorMsg:"
                    + error.getErrorMessage());
            ExportShareAdHandle.getInstance().onLoadAdHandle();
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Native ad is loaded and ready to be displayed
            if (mNativeAd == null || mNativeAd != ad) {
                // Ignore callbacks for an ad other than the current one
                return;
            }
            Logger.debug(AdTags.TAG, "facebook导出结果页广告加载成功");

            StatisticsUtil.onEvent();

            setIsLoaded(true);

        }

        @Override
        public void onAdClicked(Ad ad) {
            // Native ad clicked
            Logger.debug(AdTags.TAG, "facebook导出结果页广告点击");
            // The extra marks the click as coming from a non-incentive ad; the service is started
            // from the context of the most recent onLoadAd.
            Intent startIntent = new Intent(mContext, AdsService.class);
            startIntent.putExtra("isIncentiveAd", false);
            mContext.startService(startIntent);

        }

    };

    /**
     * Returns customAdId when it has text, else the default; e.g. (null, normal ID) gives the
     * normal ID.
     */
    private String getAdId(String customAdId, String mPlacementId) {
        String adId = mPlacementId;
        if (customAdId != null && !"".equals(customAdId)) {
            adId = customAdId;
        }
        return adId;
    }

    /**
     * Lazy singleton: the first call creates it and all later calls share it, so state survives
     * between screens.
     */
    public static FaceBookAdShareDef getInstace() {
        if (mFaceBookNativeAd == null) {
            mFaceBookNativeAd = new FaceBookAdShareDef();
        }
        return mFaceBookNativeAd;
    }

    public void onLoadAd(Context mContext, int placementIdVersion, String customAdId) {

        this.mContext = mContext;
        String mPlacementId;

        // Version 3 picks the lite placement; every other value, including 1, falls to the normal
        // placement.
        if (placementIdVersion == 3) {
            mPlacementId = PLACEMENT_ID_LITE;
        } else if (placementIdVersion == 1) {
            mPlacementId = PLACEMENT_ID_NORMAL;
        } else {
            mPlacementId = PLACEMENT_ID_NORMAL;
        }

        int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;

        Logger.debug(TAG, "FaceBookAdShareDef.onLoadAd mPlacementId:" + mPlacementId);
        if ("".equals(mPalcementId)) {
            mPalcementId = getAdId(customAdId, mPlacementId);
        }
        // Replacing mNativeAd here is what makes any callback still pending from the previous ad
        // fail the identity checks above.
        mNativeAd = new NativeAd(mContext, mPalcementId);
        // Set a listener to get notified on changes or when the user interact
        // with the ad.
        mNativeAd.setAdListener(mAdListener);
        mNativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
    }

    public NativeAd getNextNativeAd() {
        return mNativeAd;
    }

    /*
     * 判断广告是否预加载成功
     */
    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }
}
