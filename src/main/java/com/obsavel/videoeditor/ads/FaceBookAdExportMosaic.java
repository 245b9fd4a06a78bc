/*
 * Loads a Facebook native ad for the export page's mosaic material and preloads its images.
 * onLoadAd fixes the placement id on its first call, then builds a fresh NativeAd on every call
 * and attaches the shared mAdListener. The listener acts on load results only for the ad currently
 * held in mNativeAd. A success sets isLoaded and preloads the icon and then the cover image
 * through the application's image loader. A failure clears material and isLoaded and calls
 * ExportMosaicAdHandle.onLoadAdHandle. One instance is shared through getInstace, so flags,
 * placement id and material persist across callers.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import app.ads.tags.AdTags;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.handle.ExportMosaicAdHandle;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.service.AdsService;

import java.util.ArrayDeque;
import java.util.Deque;

/* FaceBook激励广告(导出页Mosaic素材)
 *
 */
public class FaceBookAdExportMosaic {
    private static final String TAG = "mosaic";
    private final String PLACEMENT_ID_NORMAL = "YOUR_FB_PLACEMENT_ID_MOSAIC_NORMAL";
    private final String PLACEMENT_ID_LITE = "YOUR_FB_PLACEMENT_ID_MOSAIC_LITE";
    private final int AD_NUMBER = 5;
    public NativeAd ad;
    private Context mContext;
    private boolean isLoading = true;
    private ImageSize mImageSize;
    private NativeAd mNativeAd;
    private Deque<NativeAd> mNativeAds = new ArrayDeque<>();
    private boolean isLoaded = false;
    /**
     * Empty string means no placement id has been chosen yet; onLoadAd fills it once and keeps it
     * for the singleton's lifetime.
     */
    public String mPalcementId = "";
    /**
     * Becomes true in onAdClicked; nothing in this class sets it back to false.
     */
    public boolean isOnClicked = false;
    private static FaceBookAdExportMosaic mFaceBookNativeAd;
    public Material material;

    /**
     * Creates the instance lazily on the first call and returns that same object afterwards, so
     * every caller shares one set of flags, placement id and current ad.
     */
    public static FaceBookAdExportMosaic getInstace() {
        if (mFaceBookNativeAd == null) {
            mFaceBookNativeAd = new FaceBookAdExportMosaic();
        }
        return mFaceBookNativeAd;
    }

    /**
     * Falls back to defaultId when id is null or empty. For example, getAdId("",
     * PLACEMENT_ID_LITE) returns the lite id, while a non-empty id comes back unchanged.
     */
    private String getAdId(String id, String defaultId) {
        if (id == null || "".equals(id)) {
            id = defaultId;
        }
        return id;
    }

    /**
     * Builds a native ad for the resolved placement and attaches mAdListener to it. placementIdVersion 3
     * picks the lite default id; 1 and every other value pick the normal one.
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

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Half-width target size: a screen 1080 pixels wide gives 1080 by 540.
        mImageSize = new ImageSize(displayMetrics.widthPixels, displayMetrics.widthPixels / 2);
        // The placement id is fixed by the first call. Later calls reuse it and ignore their own
        // placementId and placementIdVersion.
        mPalcementId = "".equals(mPalcementId) ? getAdId(placementId, defaultId) : mPalcementId;
        Logger.info(TAG, "FaceBook mPlacementId:" + mPalcementId);
        // A new NativeAd replaces the previous one on every call, which is why the listener
        // compares each callback's ad with mNativeAd and skips results from older requests.
        mNativeAd = new NativeAd(context, mPalcementId);
        mNativeAd.setAdListener(mAdListener);
        NativeAd nativeAd = mNativeAd;
        // ALL asks the SDK to cache every media asset of the ad while it loads.
        NativeAdBase.MediaCacheFlag flag = NativeAdBase.MediaCacheFlag.ALL;
        nativeAd.loadAd(flag);
    }
    private void loadImage(String imageUrl) {
        // A null or empty URL skips the preload; this happens when the ad has no cover image. The
        // listener below only logs progress.
        if (TextUtils.isEmpty(imageUrl)) return;
        VideoEditorApplication.getInstance().loadImage(imageUrl, null,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        Logger.debug(AdTags.TAG, "facebook mosaic激励广告大图预加载开始");
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        Logger.debug(AdTags.TAG, "facebook mosaic激励广告大图预加载结束");
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        Logger.debug(AdTags.TAG, "facebook mosaic激励广告大图预加载成功");
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        Logger.debug(AdTags.TAG, "facebook mosaic激励广告大图预加载取消");
                    }
                });
    }

    /**
     * Shared by every NativeAd this instance creates. Its callbacks read and write the instance's
     * fields, so the state always reflects the most recent request.
     */
    private NativeAdListener mAdListener = new NativeAdListener() {

        @Override
        public void onMediaDownloaded(Ad ad) {
            // Native ad finished downloading all assets
            Log.e(TAG, "Native ad finished downloading all assets.");
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            Logger.debug(AdTags.TAG, "facebook=mosaic激励广告加载失败");
            // The failure log above runs for any ad, but state changes only when the failing ad is
            // the current one.
            if (ad != mNativeAd) return;
            material = null;
            isLoading = false;
            setLoaded(false);
            // Native ad failed to load
            Logger.info(TAG, "FaceBook errorCode:" + adError.getErrorCode()
                    + " errorMsg:" + adError.getErrorMessage());
            // Runs after the flags are cleared, so isLoaded already reads false when the handle is
            // called.
            ExportMosaicAdHandle.getInstance().onLoadAdHandle();
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Native ad is loaded and ready to be displayed
            if (mNativeAd != null && mNativeAd == ad) {
                // Reached only when the callback's ad is the current, non-null mNativeAd, so a
                // late success from a replaced request does not mark this one loaded.
                Logger.info(TAG, "facebook mosaic激励广告加载成功");
                isLoading = false;
                setLoaded(true);
                if (Tools.isDebugMode(VideoEditorApplication.getInstance()))
                    ToastUtil.showText("开始预加载mosaic facebook激励广告的图片");

                // Assigned exactly once in each branch, so it stays effectively final and can be
                // captured by the icon listener below. An absent cover gives "", which loadImage
                // ignores.
                String url;
                if (mNativeAd.getAdCoverImage() == null) {
                    url = "";
                } else {
                    url = mNativeAd.getInternalNativeAd().getAdCoverImage().getUrl();
                }

                // The icon is preloaded first. The cover image is requested from the icon's
                // failed, completed and cancelled callbacks alike, so the cover load waits for the
                // icon whatever its outcome.
                VideoEditorApplication.getInstance().loadImage(mNativeAd.getInternalNativeAd().getAdIcon().getUrl(), null,
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                Logger.debug(AdTags.TAG, "facebook mosaic激励广告icon预加载开始");
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                Logger.debug(AdTags.TAG, "facebook mosaic激励广告icon预加载结束");
                                loadImage(url);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                Logger.debug(AdTags.TAG, "facebook mosaic激励广告icon预加载成功");
                                loadImage(url);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                Logger.debug(AdTags.TAG, "facebook mosaic激励广告icon预加载失败");
                                loadImage(url);
                            }
                        });
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            Logger.debug(AdTags.TAG, "facebook mosaic激励广告点击");
            // Marks the click for other code to read, then starts AdsService with the context
            // saved by onLoadAd. That context is always set, because the listener is attached only
            // in onLoadAd, after mContext is assigned.
            isOnClicked = true;
            VideoEditorApplication.getInstance();
            mContext.startService(new Intent(mContext, AdsService.class));
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }
    };


    public boolean isLoaded() {
        return isLoaded;
    }

    public void setLoaded(boolean loaded) {
        isLoaded = loaded;
    }

    /**
     * Returns the ad from the latest onLoadAd call without checking isLoaded, so it may still be
     * loading or may have failed. It is null before the first onLoadAd.
     */
    public NativeAd getNextNativeAd() {
        return mNativeAd;
    }
}
