/*
 * Loads one Facebook native ad for the camera share result page through a lazily created shared
 * instance, and tracks whether the current request has loaded. onLoadAd resolves a placement id,
 * replaces mNativeAd with a new ad, attaches the shared listener and starts loading with all media
 * cached. The listener updates isLoaded only for the current ad and logs analytics events. Callers
 * check isLoaded() and then take the ad from getNextNativeAd().
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.obsavel.videoeditor.service.AdsService;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.windowmanager.AnalyticsHelper;

public class FaceBookAdCameraShare
{
    /**
     * Shared instance, created on the first getInstace call and returned by every later call.
     */
    private static FaceBookAdCameraShare mFaceBookNativeAd;
    /**
     * Fallback placement id, used when the caller's placementId is null or empty and
     * placementIdVersion is anything other than 3.
     */
    private final String PLACEMENT_ID_NORMAL = "FB_PLACEMENT_ID_CAMERA_SHARE_NORMAL";

    private final String PLACEMENT_ID_LITE = "FB_PLACEMENT_ID_CAMERA_SHARE_LITE";
    private static final String TAG = "ShareAdCamera";
    public NativeAd ad;
    private Context mContext;

    /**
     * Set true only when the current mNativeAd loads and false when it fails. onLoadAd does not
     * reset it, so a true value from an earlier ad remains until the new request reports back.
     */
    private boolean isLoaded = false;
    /**
     * FaceBook 平台本地广告
     */
    private NativeAd mNativeAd;
    public String mPalcementId = "";

    public FaceBookAdCameraShare()
    {

    }

    public static FaceBookAdCameraShare getInstace()
    {
        if (mFaceBookNativeAd == null)
        {
            mFaceBookNativeAd = new FaceBookAdCameraShare();
        }
        return mFaceBookNativeAd;
    }

    /**
     * init and load ad
     */
    public void onLoadAd(Context context, int placementIdVersion, String placementId)
    {
        mContext = context;
        // Version 3 selects the lite id. Version 1, or any other value such as 2, keeps the normal
        // id.
        String placementID = PLACEMENT_ID_NORMAL;
        if (placementIdVersion == 1)
            placementID = PLACEMENT_ID_NORMAL;
        else if (placementIdVersion == 3)
            placementID = PLACEMENT_ID_LITE;

        Logger.debug("video_show_ad_log", "facebook导出结果页shoot广告初始化并加载物料");

        int displayWidth = context.getResources().getDisplayMetrics().widthPixels;
        // The placement id is sticky. Once it is non-empty, later calls ignore both placementId
        // and placementIdVersion. Only the first call resolves it, using placementId unless that is null
        // or empty.
        mPalcementId = mPalcementId.equals("") ? getAdId(placementId, placementID) : mPalcementId;
        Logger.debug("ADSShare", "FaceBookAdCameraShare mPlacementId:" + mPalcementId);
        // Each call replaces mNativeAd, so later load and error callbacks from earlier requests
        // fail the identity checks below.
        mNativeAd = new NativeAd(context, mPalcementId);
        mNativeAd.setAdListener(mAdListener);
        mNativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
    }

    private NativeAdListener mAdListener = new NativeAdListener()
    {
        @Override
        public void onMediaDownloaded(Ad ad)
        {
            Logger.debug("video_show_ad_log", "facebook导出结果页shoot广告素材下载完成");
        }

        @Override
        public void onError(Ad ad, AdError adError)
        {
            Logger.debug("video_show_ad_log", "facebook导出结果页shoot广告加载失败");

            // These events are logged for every failing ad, including ones that are no longer
            // current.
            AnalyticsHelper.logEventLabel(mContext, "ADS_SHOOT_SHARE_INIT_FAIL", "facebook");
            AnalyticsHelper.logEventLabel(mContext, "ADS_SHARE_INIT_FAIL", "facebook");//加载失败
            // A failure of the latest request only resets isLoaded(); nothing else is cleared.
            if (mNativeAd == ad)
            {
                setIsLoaded(false);
            }
            Logger.debug("ADSShare", "FaceBookAdCameraShare errorCode:" + adError.getErrorCode() + " errorMsg:" + adError.getErrorMessage());
        }

        @Override
        public void onAdLoaded(Ad ad)
        {
            // Drops callbacks from replaced requests, so only the latest ad can set isLoaded to
            // true.
            if (mNativeAd == null || mNativeAd != ad)
            {
                return;
            }
            Logger.debug("video_show_ad_log", "facebook导出结果页shoot广告加载成功");

            AnalyticsHelper.logEventLabel(mContext, "ADS_SHOOT_SHARE_INIT_SUCCESS", "facebook");
            AnalyticsHelper.logEventLabel(mContext, "ADS_SHARE_INIT_SUCCESS", "facebook");//加载成功
            setIsLoaded(true);
        }

        @Override
        public void onAdClicked(Ad ad)
        {
            Logger.debug("video_show_ad_log", "facebook导出结果页shoot广告点击");

            // Clicks are not filtered by ad identity, and the service is started with the context
            // from the most recent onLoadAd.
            AnalyticsHelper.logEventLabel(mContext, "ADS_SHOOT_SHARE_ONCLICK_SUCCESS", "facebook");
            Intent intent = new Intent(mContext, AdsService.class);
            intent.putExtra("isIncentiveAd", false);
            mContext.startService(intent);
        }

        @Override
        public void onLoggingImpression(Ad ad)
        {

        }
    };

    /**
     * Returns the current ad whether or not it has loaded, and null before the first onLoadAd.
     */
    public NativeAd getNextNativeAd()
    {
        return mNativeAd;
    }

    public boolean isLoaded()
    {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded)
    {
        this.isLoaded = isLoaded;
    }

    /**
     * Returns adid unless it is null or empty. For example, ("", normal id) gives the normal id.
     */
    private String getAdId(String adid, String defaultId)
    {
        if (adid == null || adid.equals(""))
        {
            return defaultId;
        }
        return adid;
    }
}
