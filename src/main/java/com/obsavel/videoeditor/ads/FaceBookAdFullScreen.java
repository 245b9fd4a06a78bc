/*
 * Loads a Facebook native ad for the full-screen slot and preloads its icon and cover image.
 * onLoadAd fixes the placement id on first use and starts a fresh NativeAd each time; mAdListener
 * acts only on the ad currently held. A success sets isLoaded, starts the image preload and
 * records an "ad_full_screen_re" event. A failure clears isLoaded and calls
 * FullScreenAdHandle.onLoadAdHandle. getNextNativeAd also clears isLoaded and calls the handle
 * before returning the current ad. All state lives in the one instance from getInstace.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import common.base.ads.util.AdsUtil;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.handle.FullScreenAdHandle;

/* FaceBook广告
 * 全屏广告
 */
public class FaceBookAdFullScreen {
    private static final String TAG = "FullScreenAD";
    private final String PLACEMENT_ID_NORMAL = "YOUR_FB_PLACEMENT_ID_FULL_SCREEN_NORMAL";
    private final String PLACEMENT_ID_LITE = "YOUR_FB_PLACEMENT_ID_FULL_SCREEN_LITE";
    private Context mContext;
    private NativeAd mNativeAd;
    private boolean isLoaded = false;
    /**
     * Stays empty until the first onLoadAd picks an id, and is then reused for every later
     * request.
     */
    public String mPalcementId = "";
    public NativeAd ad;
    private static FaceBookAdFullScreen mFaceBookNativeAd;

    /**
     * Creates the instance on first call only, so every caller shares the same current ad and
     * isLoaded flag.
     */
    public static FaceBookAdFullScreen getInstace() {
        if (mFaceBookNativeAd == null) {
            mFaceBookNativeAd = new FaceBookAdFullScreen();
        }
        return mFaceBookNativeAd;
    }

    /**
     * Returns defaultId for a null or empty id and returns id itself otherwise, e.g. "" with the
     * lite default gives the lite id.
     */
    private String getAdId(String id, String defaultId) {
        if (id == null || "".equals(id)) {
            id = defaultId;
        }
        return id;
    }

    /**
     * Prepares a native ad and attaches mAdListener. placementIdVersion 3 uses the lite default id; any
     * other value uses the normal one. Once mPalcementId is set, later calls keep it.
     */
    public void onLoadAd(Context context, int placementIdVersion, String placementId) {
        mContext = context;
        String defaultId = PLACEMENT_ID_NORMAL;
        switch (placementIdVersion) {
            case 1:
                defaultId = PLACEMENT_ID_NORMAL;
                break;
            case 3:
                defaultId = PLACEMENT_ID_LITE;
                break;
        }
        mPalcementId = "".equals(mPalcementId) ? getAdId(placementId, defaultId) : mPalcementId;
        // Replacing mNativeAd on each call is what lets the listener drop callbacks whose ad is no
        // longer the current one.
        mNativeAd = new NativeAd(context, mPalcementId);
        mNativeAd.setAdListener(mAdListener);
        NativeAd nativeAd = mNativeAd;
        NativeAdBase.MediaCacheFlag flag = NativeAdBase.MediaCacheFlag.ALL;
        // The ALL flag asks the SDK to cache all of the ad's media as part of this load.
        nativeAd.loadAd(flag);

    }

    private void loadImage(String imageUrl) {
        // Returns at once for a null or empty URL, as when the ad has no cover image. The listener
        // callbacks are empty, so results are not reported.
        if (TextUtils.isEmpty(imageUrl)) return;
        VideoEditorApplication.getInstance().loadImage(imageUrl, null,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
    }

    private NativeAdListener mAdListener = new NativeAdListener() {

        @Override
        public void onMediaDownloaded(Ad ad) {
            // Native ad finished downloading all assets
            Log.e(TAG, "Native ad finished downloading all assets.");
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // Errors from replaced ads are dropped before any state changes or logging.
            if (ad != mNativeAd) return;
            setIsLoaded(false);
            // Native ad failed to load
            Logger.debug(TAG, "FaceBook onAdError errorCode:" + adError.getErrorCode()
                    + " errorMsg:" + adError.getErrorMessage());

            // Called after isLoaded is cleared, so the handle runs with the failed state already
            // recorded.
            FullScreenAdHandle.getInstance().onLoadAdHandle();
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Native ad is loaded and ready to be displayed
            if (mNativeAd != null && mNativeAd == ad) {
                Logger.debug(TAG, "facebook success");
                // Only the current, non-null ad reaches here, so a stale success cannot set
                // isLoaded.
                setIsLoaded(true);
                // Assigned once per branch so it can be captured by the listener below. A missing
                // cover yields "", which loadImage skips.
                String url;
                if (mNativeAd.getAdCoverImage() == null) {
                    url = "";
                } else {
                    url = mNativeAd.getInternalNativeAd().getAdCoverImage().getUrl();
                }

                // The cover preload starts from each of the icon's failed, complete and cancelled
                // callbacks, so it always waits for the icon load to finish.
                VideoEditorApplication.getInstance().loadImage(mNativeAd.getInternalNativeAd().getAdIcon().getUrl(), null,
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                loadImage(url);

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                loadImage(url);

                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                loadImage(url);

                            }
                        });
                // Recorded once for each successful load of the current ad, after the preload has
                // been started.
                AdsUtil.recordEvent("ad_full_screen_re", mContext);
            }
        }

        // Clicks and impressions need no handling here, so these callbacks are left empty.
        @Override
        public void onAdClicked(Ad ad) {

        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    };

    public NativeAd getNextNativeAd() {
        // Taking the ad clears isLoaded and calls the handle, so every handout is followed by a
        // new handle call. mNativeAd is read only after that call returns.
        setIsLoaded(false);
        FullScreenAdHandle.getInstance().onLoadAdHandle();
        return mNativeAd;
    }

    /**
     * True only between a success of the current ad and the next failure or getNextNativeAd call.
     */
    public boolean isLoaded() {
        return isLoaded;

    }

    public void setIsLoaded(boolean loaded) {
        isLoaded = loaded;
    }
}
