/*
 * Loads a Facebook native ad used as a reward for removing the watermark, and once it loads, warms
 * the image cache with the ad's icon and then its cover image. Callers obtain the single instance
 * with getInstace, call onLoadAd, and later read isLoaded, getNextNativeAd and the public
 * isOnClicked flag. The listener drives all state: a failure clears material and the loaded flag
 * and then calls WaterMarkAdHandle.onLoadAdHandle, while success sets the flag and starts the
 * image chain through VideoEditorApplication.loadImage. A click sets isOnClicked and starts
 * AdsService with the context saved by the last onLoadAd.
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
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.handle.WaterMarkAdHandle;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.service.AdsService;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import app.ads.tags.AdTags;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.appkit.base.util.StatisticsUtil;

public class FaceBookWaterMark {
    private static final String TAG = "WaterMark";

    private static FaceBookWaterMark mFaceBookNativeAd;

    private final String PLACEMENT_ID_NORMAL = "YOUR_FB_PLACEMENT_ID_WATERMARK";
    private final String PLACEMENT_ID_LITE = "YOUR_FB_PLACEMENT_ID_LITE";
    private final int AD_NUMBER = 5;
    /**
     * Starts true and is set false by whichever load callback arrives first, success or failure.
     */
    private boolean isLoading = true;
    private boolean isLoaded = false;
    /**
     * Counts both successes and failures, so the debug toasts in either callback appear only from
     * the second result on; e.g. a failure then a success gives 0 then 1, and the success toast
     * shows.
     */
    private int loadAdNumber = 0;

    /**
     * Set true by onAdClicked and never reset within this class.
     */
    public boolean isOnClicked = false;

    /**
     * Fixed by the first onLoadAd that finds it empty; the ternary keeps the existing value on
     * every later call.
     */
    public String mPalcementId = "";

    private Context mContext;
    /**
     * Reset to null when a load fails, so readers see no material for a failed ad.
     */
    public Material material;
    private NativeAd mNativeAd;
    private ImageSize mImageSize;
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
            // Ignores errors from an ad that a later onLoadAd has replaced.
            if (ad != mNativeAd) return;
            if (loadAdNumber > 0) {
                if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                    ToastUtil.showText("fb水印激励广告：失败");
                }
            }
            loadAdNumber = loadAdNumber + 1;
            // Native ad failed to load

            StatisticsUtil.onEvent();

            material = null;
            isLoading = false;
            setLoaded(false);
            Logger.debug(TAG, "FaceBookNativeAdShareDialog.onAdError errorCode:"
                    + error.getErrorCode() + " errorMsg:"
                    + error.getErrorMessage());
            // Called after the flags are updated, so the handler sees isLoaded false and isLoading
            // false.
            WaterMarkAdHandle.getInstance().onLoadAdHandle();
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Native ad is loaded and ready to be displayed
            if (mNativeAd == null || mNativeAd != ad) {
                // Ignore callbacks for an ad other than the current one
                return;
            }
            if (loadAdNumber > 0) {
                if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                    ToastUtil.showText("fb水印激励广告：成功");
                }
            }
            loadAdNumber = loadAdNumber + 1;
            StatisticsUtil.onEvent();
            isLoading = false;
            setLoaded(true);
            Logger.debug(TAG, "facebook SUCCESS");
            if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                ToastUtil.showText("开始预加载去水印facebook激励广告的图片");
            }
            // Final so the anonymous listener below can capture it; an empty value makes loadImage
            // return without fetching a cover.
            final String mImageUrl;
            if (mNativeAd.getAdCoverImage() == null) {
                mImageUrl = "";
            } else {
                mImageUrl = mNativeAd.getInternalNativeAd().getAdCoverImage()
                        .getUrl();
            }
            // Preload the icon first, then the cover image
            VideoEditorApplication.getInstance().loadImage(mNativeAd.getInternalNativeAd().getAdIcon().getUrl(),
                    null, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            Logger.info(AdTags.TAG, "facebook去水印激励广告icon预加载开始");
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                            Logger.info(AdTags.TAG, "facebook去水印激励广告icon预加载结束");
                            loadImage(mImageUrl);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      View view, Bitmap loadedImage) {
                            Logger.info(AdTags.TAG, "facebook去水印激励广告icon预加载成功");
                            loadImage(mImageUrl);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri,
                                                       View view) {
                            Logger.info(AdTags.TAG, "facebook去水印激励广告icon预加载取消");
                            loadImage(mImageUrl);
                        }
                    });

        }

        @Override
        public void onAdClicked(Ad ad) {
            // Native ad clicked
            Logger.debug(TAG, "facebook去水印激励广告点击");
            // Marks the click for code outside this class; unlike the share ads, no isIncentiveAd
            // extra is put on the intent.
            isOnClicked = true;
            VideoEditorApplication application = VideoEditorApplication.getInstance();

            // Uses the context from the most recent onLoadAd, so a load must precede any click.
            Intent startIntent = new Intent(mContext, AdsService.class);
            mContext.startService(startIntent);

        }
    };

    /**
     * A non-null, non-empty customAdId replaces the default; null or "" keeps the version-based
     * placement.
     */
    private String getAdId(String customAdId, String mPlacementId) {
        String adId = mPlacementId;
        if (customAdId != null && !"".equals(customAdId)) {
            adId = customAdId;
        }
        return adId;
    }

    /**
     * Lazily created once; every later call returns the same object, so its flags are shared by
     * all callers.
     */
    public static FaceBookWaterMark getInstace() {
        if (mFaceBookNativeAd == null) {
            mFaceBookNativeAd = new FaceBookWaterMark();
        }
        return mFaceBookNativeAd;
    }

    public void onLoadAd(Context mContext, int placementIdVersion, String customAdId) {

        this.mContext = mContext;

        String mPlacementId;

        // Only version 3 chooses the lite placement; any other value chooses the normal one.
        if (placementIdVersion == 3) {
            mPlacementId = PLACEMENT_ID_LITE;
        } else if (placementIdVersion == 1) {
            mPlacementId = PLACEMENT_ID_NORMAL;
        } else {
            mPlacementId = PLACEMENT_ID_NORMAL;
        }

        int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        // Half as tall as the screen is wide, e.g. a 1080-pixel-wide screen gives 1080 by 540.
        mImageSize = new ImageSize(screenWidth, screenWidth / 2);

        mPalcementId = "".equals(mPalcementId) ? getAdId(customAdId, mPlacementId) : mPalcementId;
        Logger.debug(TAG, mPalcementId + "=Facebook init=" + customAdId);
        // Each call creates a new NativeAd and replaces the old reference, which is what the
        // identity checks in the listener compare against.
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
     * 资源加载图片
     */
    private void loadImage(final String mImageUrl) {
        // Returns early when the ad had no cover image, so only the icon gets cached.
        if (TextUtils.isEmpty(mImageUrl)) {
            return;
        }
        // Passes no view, so the result only lands in the image loader; every listener method just
        // logs.
        VideoEditorApplication
                .getInstance()
                .loadImage(mImageUrl,
                        null, new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri,
                                                         View view) {
                                Logger.info(AdTags.TAG, "facebook去水印激励广告大图预加载开始");
                            }

                            @Override
                            public void onLoadingFailed(String imageUri,
                                                        View view, FailReason failReason) {
                                Logger.info(AdTags.TAG, "facebook去水印激励广告大图预加载结束");
                            }

                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {
                                Logger.info(AdTags.TAG, "facebook去水印激励广告大图预加载成功");
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri,
                                                           View view) {
                                Logger.info(AdTags.TAG, "facebook去水印激励广告大图预加载取消");
                            }

                        });
    }

    /*
     * 判断广告是否预加载成功
     */
    public boolean isLoaded() {
        return isLoaded;
    }

    /**
     * Written from the listener callbacks; isLoaded reads back the value from the last result
     * reported for the current ad.
     */
    public void setLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

}
