/*
 * Keeps one shared native ad for a material-purchase slot, loaded the same way as the other
 * helpers in this package. onLoadAd picks a placement id, builds the listener and starts a request
 * with all media cached. A successful load of the current ad records an event, sets the loaded
 * flag, shows a toast in debug mode, and preloads the icon and then the cover image, logging each
 * step. A click sets isOnClicked, records an event and starts AdsService. An error for the current
 * ad records an event, clears material and the flag, and asks MaterialProAdHandle to load again.
 * getNextNativeAd only returns the current ad.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.handle.MaterialProAdHandle;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.service.AdsService;

import app.ads.tags.AdTags;
import app.video.editor.stats.EventStats;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;

/**
 * FaceBook广告辅助
 */
public class FaceBookAdMaterialPro {
    private final String PLACEMENT_ID_NORMAL = "YOUR_FB_MATERIAL_PRO_PLACEMENT_ID";
    private final String PLACEMENT_ID_LITE = "YOUR_FB_MATERIAL_PRO_LITE_PLACEMENT_ID";
    /**
     * Created on the first getInstace call and shared after that.
     */
    private static FaceBookAdMaterialPro mFaceBookNativeAd = null;
    private static final String TAG = "MaterialDialog";

    public NativeAd ad = null;
    private Context mContext;
    private ImageSize mImageSize;
    /**
     * True only after the current request loads, until its error callback clears it.
     */
    private boolean isLoaded = false;
    private NativeAdListener mAdListener;
    /**
     * The most recent request; callbacks carrying any other Ad are ignored by comparing against
     * this reference.
     */
    private NativeAd mNativeAd;//广告实例
    /**
     * Once non-empty it is kept, so later onLoadAd calls reuse it regardless of the ad_id and
     * version passed.
     */
    public String mPalcementId = "";
    /**
     * This class only ever sets it to true, on any click of the ad.
     */
    public boolean isOnClicked = false;

    public static FaceBookAdMaterialPro getInstace() {
        if (null == mFaceBookNativeAd) {
            mFaceBookNativeAd = new FaceBookAdMaterialPro();
        }
        return mFaceBookNativeAd;
    }
    /**
     * This class only ever clears it, when the current request fails.
     */
    public Material material;


    /**
     * Builds the ad and listener and starts the request. Version 3 selects the lite id,
     * while 1 and all other values select the normal id.
     */
    public void onLoadAd(Context pContext, int palcement_id_version, String ad_id) {
        Logger.debug(TAG, "FaceBookAdMaterialPro.onLoadAd palcement_id_version:" + palcement_id_version);
        this.mContext = pContext;
        String palcementId;

        switch (palcement_id_version) {
            case 1:
                palcementId = PLACEMENT_ID_NORMAL;
                break;
            case 3:
                palcementId = PLACEMENT_ID_LITE;
                break;
            default:
                palcementId = PLACEMENT_ID_NORMAL;
        }
        // Target size is the screen width by half of it; e.g. a 1080-pixel-wide display gives
        // 1080x540.
        int width = mContext.getResources().getDisplayMetrics().widthPixels;
        mImageSize = new ImageSize(width, width / 2);
        // Resolved only while the field is empty: a non-empty ad_id wins, else the version
        // default; e.g. ad_id null with version 1 stores the normal id for all later calls.
        mPalcementId = "".equals(mPalcementId) ? getAdId(ad_id, palcementId) : mPalcementId;
        Logger.debug(TAG, "FaceBookAdMaterialPro.onLoadAd mPlacementId:" + mPalcementId);
        mAdListener = new NativeAdListener() {
            @Override
            public void onAdClicked(Ad arg0) {
                Logger.debug(TAG, "FaceBookAdMaterialPro onAdClicked");
                // Records the click before starting AdsService, with no extras in the intent.
                isOnClicked = true;
                EventStats.record();
                mContext.startService(new Intent(mContext, AdsService.class));
            }

            @Override
            public void onAdLoaded(Ad ad) {

                // Late callbacks from an ad replaced by a newer onLoadAd are dropped here.
                if (mNativeAd != null && mNativeAd == ad) {
                    EventStats.record();
                    setLoaded(true);
                    Logger.debug(TAG, "FaceBookAdMaterialPro.onAdsLoaded");
                    // The toast appears only in debug mode.
                    if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                        ToastUtil.showText("\u5f00\u59cb\u9884\u52a0\u8f7d\u8d2d\u4e70\u7d20\u6750pro,Facebook\u6fc0\u52b1\u5e7f\u544a\u7684\u56fe\u7247");
                    }

                    //预加载两个图片url，一个是大图一个是icon
                    String coverImageUrl = " ";
                    // An empty cover URL makes loadImage return at once, so only the icon is
                    // fetched.
                    if (mNativeAd.getAdCoverImage() == null) {
                        coverImageUrl = "";
                    } else {
                        coverImageUrl = mNativeAd.getInternalNativeAd().getAdCoverImage().getUrl();
                    }
                    String finalCoverImageUrl = coverImageUrl;
                    // The cover request is chained into all three terminal callbacks, so it runs
                    // after the icon attempt ends, whether that succeeded, failed or was
                    // cancelled.
                    VideoEditorApplication.getInstance().loadImage(mNativeAd.getInternalNativeAd().getAdIcon().getUrl(), null, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            Logger.info(AdTags.TAG, "facebook\u7d20\u6750\u6fc0\u52b1\u5e7f\u544aicon\u9884\u52a0\u8f7d\u5f00\u59cb");
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            Logger.info(AdTags.TAG, "facebook\u7d20\u6750\u6fc0\u52b1\u5e7f\u544aicon\u9884\u52a0\u8f7d\u7ed3\u675f");
                            loadImage(finalCoverImageUrl);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            Logger.info(AdTags.TAG, "facebook\u7d20\u6750\u6fc0\u52b1\u5e7f\u544aicon\u9884\u52a0\u8f7d\u6210\u529f");
                            loadImage(finalCoverImageUrl);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            Logger.info(AdTags.TAG, "facebook\u7d20\u6750\u6fc0\u52b1\u5e7f\u544aicon\u9884\u52a0\u8f7d\u5931\u8d25");
                            loadImage(finalCoverImageUrl);
                        }
                    });
                }
            }

            @Override
            public void onError(Ad arg0, AdError error) {
                // Errors from a superseded request are ignored so they cannot reset state
                // belonging to the current one.
                if (arg0 != mNativeAd) return;
                error.getErrorMessage();
                EventStats.record();
                // material is dropped together with the flag, so a failed request leaves no
                // material attached.
                material = null;
                setLoaded(false);
                // The reload is requested after logging; the handle decides what loads next.
                Logger.debug(TAG, "FaceBookAdMaterialPro.onAdError errorCode:" + error.getErrorCode() + " errorMsg:" + error.getErrorMessage());
                //重新请求
                MaterialProAdHandle.getInstance().onLoadAdHandle();
            }

            @Override
            public void onLoggingImpression(Ad arg0) {

            }

            @Override
            public void onMediaDownloaded(Ad ad) {
                Log.e(TAG, "Native ad finished downloading all assets.");
            }
        };
        // Replacing the field before loadAd makes this the ad whose callbacks are acted on.
        mNativeAd = new NativeAd(mContext, mPalcementId);
        mNativeAd.setAdListener(mAdListener);
        mNativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
    }

    /**
     * Leaves the flag and the request alone, so repeated calls return the same ad until onLoadAd
     * replaces it.
     */
    public NativeAd getNextNativeAd() {
        return mNativeAd;
    }

    /**
     * Returns default_id when id is null or empty, otherwise id unchanged.
     */
    private String getAdId(String id, String default_id) {
        if (null == id || "".equals(id)) {
            id = default_id;
        }
        return id;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setLoaded(boolean loaded) {
        isLoaded = loaded;
    }

    /**
     * 预加载图片
     */
    private void loadImage(String url) {
        // Null or empty URL, as set when the ad has no cover image, skips the request.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The callbacks only log; no bitmap is kept by this class.
        VideoEditorApplication.getInstance().loadImage(url, null, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Logger.info(AdTags.TAG, "facebook\u7d20\u6750\u6fc0\u52b1\u5e7f\u544a\u5927\u56fe\u9884\u52a0\u8f7d\u5f00\u59cb");
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Logger.info(AdTags.TAG, "facebook\u7d20\u6750\u6fc0\u52b1\u5e7f\u544a\u5927\u56fe\u9884\u52a0\u8f7d\u7ed3\u675f");

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Logger.info(AdTags.TAG, "facebook\u7d20\u6750\u6fc0\u52b1\u5e7f\u544a\u5927\u56fe\u9884\u52a0\u8f7d\u6210\u529f");

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Logger.info(AdTags.TAG, "facebook\u7d20\u6750\u6fc0\u52b1\u5e7f\u544a\u5927\u56fe\u9884\u52a0\u8f7d\u53d6\u6d88");

            }
        });
    }

}
