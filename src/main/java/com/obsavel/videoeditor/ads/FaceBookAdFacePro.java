/*
 * Loads a Facebook native ad for the shooting-material reward slot and preloads its images. The
 * single instance from getInstace keeps the placement id chosen on the first onLoadAd call. It
 * creates a new NativeAd per call, and mAdListener reacts only to the one held in mNativeAd. On
 * success, isLoaded is set and the icon is preloaded, followed by the cover image. On failure,
 * material and isLoaded are cleared and FaceMaterialProAdHandle.onLoadAdHandle is called. Clicks
 * set isOnClicked and start AdsService.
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
import com.obsavel.videoeditor.ads.handle.FaceMaterialProAdHandle;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.service.AdsService;

import java.util.ArrayDeque;
import java.util.Deque;

/* FaceBook广告(拍摄素材激励广告)
 *
 */
public class FaceBookAdFacePro {
    private static final String TAG = "faceProAd";
    private final String PLACEMENT_ID_NORMAL = "YOUR_FB_PLACEMENT_ID_FACE_PRO_NORMAL";
    private final String PLACEMENT_ID_LITE = "YOUR_FB_PLACEMENT_ID_FACE_PRO_LITE";
    private final int AD_NUMBER = 5;
    public NativeAd ad;
    private Context mContext;
    private boolean isLoading = true;
    private ImageSize mImageSize;
    private NativeAd mNativeAd;
    private Deque<NativeAd> mNativeAds = new ArrayDeque<>();
    private boolean isLoaded = false;
    /**
     * An empty value marks that onLoadAd has not chosen an id yet; after the first call it holds
     * the id that every later request uses.
     */
    public String mPalcementId = "";
    /**
     * Set by onAdClicked and never reset within this class.
     */
    public boolean isOnClicked = false;
    private static FaceBookAdFacePro mFaceBookNativeAd;
    public Material material;

    /**
     * Builds the object on first use and returns the same one on every later call, so all callers
     * share its state.
     */
    public static FaceBookAdFacePro getInstace() {
        if (mFaceBookNativeAd == null) {
            mFaceBookNativeAd = new FaceBookAdFacePro();
        }
        return mFaceBookNativeAd;
    }

    /**
     * A null or empty id yields defaultId, and anything else passes through. For example,
     * getAdId(null, PLACEMENT_ID_NORMAL) gives the normal id.
     */
    private String getAdId(String id, String defaultId) {
        if (id == null || "".equals(id)) {
            id = defaultId;
        }
        return id;
    }


    /**
     * Creates a native ad for the resolved placement and attaches mAdListener. placementIdVersion 3 selects
     * the lite default; 1 and every other value select the normal one.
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
        // Width by half the width, e.g. 720 pixels wide gives 720 by 360.
        mImageSize = new ImageSize(displayMetrics.widthPixels, displayMetrics.widthPixels / 2);
        // Only the first call decides the placement id. Later calls keep it whatever placementId
        // and placementIdVersion they pass.
        mPalcementId = "".equals(mPalcementId) ? getAdId(placementId, defaultId) : mPalcementId;
        Logger.info(TAG, "FaceBookNativeAdFacePro.onLoadAd mPlacementId:" + mPalcementId);
        // Every call replaces mNativeAd with a fresh ad. Callbacks still arriving for an earlier
        // one fail the identity checks in the listener and are ignored.
        mNativeAd = new NativeAd(context, mPalcementId);
        mNativeAd.setAdListener(mAdListener);
        NativeAd nativeAd = mNativeAd;
        // Requests that all media of the ad be cached during the load.
        NativeAdBase.MediaCacheFlag flag = NativeAdBase.MediaCacheFlag.ALL;
        nativeAd.loadAd(flag);

    }

    private void loadImage(String imageUrl) {
        // Skips null or empty URLs, which is what onAdLoaded passes when there is no cover image.
        // The callbacks only write debug logs.
        if (TextUtils.isEmpty(imageUrl)) return;
        VideoEditorApplication.getInstance().loadImage(imageUrl, null,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        Logger.debug(AdTags.TAG, "facebook去水印激励广告大图预加载开始");
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        Logger.debug(AdTags.TAG, "facebook去水印激励广告大图预加载结束");
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        Logger.debug(AdTags.TAG, "facebook去水印激励广告大图预加载成功");
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        Logger.debug(AdTags.TAG, "facebook去水印激励广告大图预加载取消");
                    }
                });
    }

    /**
     * One listener serves every ad this instance creates. The callbacks share the instance's
     * fields with onLoadAd and the getters.
     */
    private NativeAdListener mAdListener = new NativeAdListener() {

        @Override
        public void onMediaDownloaded(Ad ad) {
            // Native ad finished downloading all assets
            Log.e(TAG, "Native ad finished downloading all assets.");
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // Checked before logging, so failures of replaced ads leave no trace and change
            // nothing.
            if (ad != mNativeAd) return;
            material = null;
            isLoading = false;
            setLoaded(false);
            // Native ad failed to load
            Logger.info(TAG, "FaceBookNativeAdFacePro.onAdError errorCode:" + adError.getErrorCode()
                    + " errorMsg:" + adError.getErrorMessage());
            // Runs after material and isLoaded are cleared, so the handle sees the failed state.
            FaceMaterialProAdHandle.getInstance().onLoadAdHandle();
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Native ad is loaded and ready to be displayed
            if (mNativeAd != null && mNativeAd == ad) {
                // Only reached for the current non-null ad, so a late success from an older
                // request cannot set isLoaded.
                Logger.info(TAG, "facebook拍摄素材激励广告加载成功");
                isLoading = false;
                setLoaded(true);

                if (Tools.isDebugMode(VideoEditorApplication.getInstance()))
                    ToastUtil.showText("开始预加载拍摄素材facebook激励广告的图片");

                // Given one value per branch to stay effectively final for capture by the
                // listener. With no cover image it is "", and the later loadImage call does
                // nothing.
                String url;
                if (mNativeAd.getAdCoverImage() == null) {
                    url = "";
                } else {
                    url = mNativeAd.getInternalNativeAd().getAdCoverImage().getUrl();
                }

                // Preloads the icon, then starts the cover preload from the failed, complete and
                // cancelled callbacks. The cover therefore follows the icon on every outcome of
                // the icon load.
                VideoEditorApplication.getInstance().loadImage(mNativeAd.getInternalNativeAd().getAdIcon().getUrl(), null,
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                Logger.debug(AdTags.TAG, "facebook拍摄素材激励广告icon预加载开始");
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                Logger.debug(AdTags.TAG, "facebook拍摄素材激励广告icon预加载结束");
                                loadImage(url);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                Logger.debug(AdTags.TAG, "facebook拍摄素材激励广告icon预加载成功");
                                loadImage(url);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                Logger.debug(AdTags.TAG, "facebook拍摄素材激励广告icon预加载失败");
                                loadImage(url);
                            }
                        });
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            Logger.info(AdTags.TAG, "facebook onAdClicked");
            // Other code can read this flag. AdsService starts with the context stored by
            // onLoadAd, which is always set because this listener is attached only there.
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
     * Gives back the most recent ad whether or not it has loaded; returns null if onLoadAd has
     * never run.
     */
    public NativeAd getNextNativeAd() {
        return mNativeAd;
    }
}
