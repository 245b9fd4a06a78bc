/*
 * Loads one Facebook native ad for the GIF export flow and, once it arrives, fetches its icon and
 * then its cover image ahead of time through the application's image loader. onLoadAd picks a
 * placement id, builds a NativeAd bound to the shared listener and starts the load. The listener
 * sets the flag that isLoaded reports; on an error it clears that flag and calls
 * ExportGifAdHandle.onLoadAdHandle, and a click sets isOnClicked and starts AdsService. One
 * instance is reached through getInstace, so the placement id, the current ad and the stored
 * context are shared by all its callers.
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
import com.obsavel.videoeditor.ads.handle.ExportGifAdHandle;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.service.AdsService;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import app.ads.tags.AdTags;
import com.obsavel.videoeditor.tool.Logger;

import java.util.ArrayDeque;
import java.util.Deque;

public class FaceBookAdExportGif {
    private static final String TAG = "exportGifAd";
    /**
     * Created on the first getInstace call and held in a static field from then on.
     */
    private static FaceBookAdExportGif sFaceBookNativeAdExportGif;
    public NativeAd ad;
    private final String PLACEMENT_ID_NORMAL = "FACEBOOK_PLACEMENT_ID_GIF_NORMAL";
    private final String PLACEMENT_ID_LITE = "FACEBOOK_PLACEMENT_ID_GIF_LITE";
    private final int AD_NUMBER = 5;
    private Context mContext;
    /**
     * The ad from the latest onLoadAd; onAdLoaded and onError compare the incoming ad against it
     * so results from a replaced ad change nothing.
     */
    private NativeAd mNativeAd;
    public Material material;
    private ImageSize mImageSize;
    private boolean isLoading = true;
    private Deque<NativeAd> mNativeAds = new ArrayDeque<>();
    /**
     * Set true by onAdLoaded and false by onError for the current ad. onLoadAd does not reset it,
     * so it keeps the previous result until the new ad reports back.
     */
    private boolean isLoaded = false;
    /**
     * Starts empty; the first onLoadAd fixes it, and later calls keep it even when they pass a
     * different id or version.
     */
    public String mPalcementId = "";
    /**
     * Set by any click; nothing here clears it.
     */
    public boolean isOnClicked = false;

    public FaceBookAdExportGif() {

    }

    public static FaceBookAdExportGif getInstace() {
        if (sFaceBookNativeAdExportGif == null) {
            sFaceBookNativeAdExportGif = new FaceBookAdExportGif();
        }
        return sFaceBookNativeAdExportGif;
    }

    /**
     * 生成AdId 默认使用传递的参与 如果传递的参数为null或空,则使用默认的广告Id
     */
    private String getAdId(String id, String defalultId) {
        // For example getAdId(null, "X") and getAdId("", "X") both give "X", while getAdId("Y",
        // "X") gives "Y".
        return id == null || "".equals(id) ? defalultId : id;
    }

    public void onLoadAd(Context context, int placementIdVersion, String
            mPlacementId) {
        this.mContext = context;
        // Only a placementIdVersion of 3 selects the lite placement. The values 1 and 2, and any
        // other value, use the normal one.
        String placementId = PLACEMENT_ID_NORMAL;
        switch (placementIdVersion) {
            case 1:
                placementId = PLACEMENT_ID_NORMAL;
                break;
            case 2:
                placementId = PLACEMENT_ID_NORMAL;
                break;
            case 3:
                placementId = PLACEMENT_ID_LITE;
                break;
            default:
                placementId = PLACEMENT_ID_NORMAL;
                break;
        }
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // Half as tall as the screen is wide: a 720 px wide screen gives 720 x 360.
        mImageSize = new ImageSize(width, width / 2);
        // Once a placement id is set it is kept for later loads
        mPalcementId = "".equals(mPalcementId) ? getAdId(mPlacementId, placementId) : mPalcementId;

        Logger.info("exportGifAd", "FaceBookNativeAdExportGif.onLoadAd mPlacementId:" + mPalcementId);
        // Each call builds a fresh NativeAd rather than reloading the old one, and the identity
        // checks in the listener rely on this.
        mNativeAd = new NativeAd(context, mPalcementId);
        mNativeAd.setAdListener(mAdListener);
        mNativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
    }

    /**
     * Returns at once for a null or empty URL, so an ad with no cover image adds no request; the
     * listener only logs.
     */
    private void loadImage(String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        VideoEditorApplication.getInstance().loadImage(imageUrl,
            null, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String arg0, View arg1) {
                    Logger.debug(AdTags.TAG, "facebook gif导出激励广告大图预加载开始");
                }

                @Override
                public void onLoadingFailed(String arg0,
                                            View arg1, FailReason arg2) {
                    Logger.debug(AdTags.TAG, "facebook gif导出激励广告大图预加载结束");
                }

                @Override
                public void onLoadingComplete(String arg0,
                                              View arg1, Bitmap arg2) {
                    Logger.debug(AdTags.TAG, "facebook gif导出激励广告大图预加载成功");
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    Logger.debug(AdTags.TAG, "facebook gif导出激励广告大图预加载取消");
                }
            });
    }

    /**
     * Returns the latest ad whether or not it has finished loading; isLoaded tells which.
     */
    public NativeAd getNextNativeAd() {
        return mNativeAd;
    }

    private NativeAdListener mAdListener = new NativeAdListener() {
        @Override
        public void onAdLoaded(Ad ad) {
            // Ignore callbacks for an ad that is not the current one
            if (mNativeAd == null || mNativeAd != ad) {
                return;
            }
            Logger.info(AdTags.TAG, "facebook gif导出激励广告加载成功");
            isLoading = false;
            setLoaded(true);

            // An empty string when the ad has no cover image, which makes the later loadImage call
            // do nothing.
            final String imageUrl = mNativeAd.getAdCoverImage() == null ? "" : mNativeAd.getInternalNativeAd().getAdCoverImage().getUrl();

            // The icon is fetched first, and its success, failure or cancellation each start the
            // cover fetch, so the two requests run one after the other.
            VideoEditorApplication.getInstance().loadImage(mNativeAd.getInternalNativeAd().getAdIcon().getUrl(),
                null, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String arg0, View arg1) {
                        Logger.debug(AdTags.TAG, "facebook gif导出激励广告icon预加载开始");
                    }

                    @Override
                    public void onLoadingFailed(String arg0, View arg1, FailReason reason) {
                        Logger.debug(AdTags.TAG, "facebook gif导出激励广告icon预加载结束");
                        loadImage(imageUrl);

                    }

                    @Override
                    public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                        Logger.debug(AdTags.TAG, "facebook gif导出激励广告icon预加载成功");
                        loadImage(imageUrl);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        Logger.debug(AdTags.TAG, "facebook gif导出激励广告icon预加载失败");
                        loadImage(imageUrl);
                    }
                });
        }

        @Override
        public void onError(Ad ad, AdError AdError) {
            if (ad != mNativeAd) return;
            // The flag is cleared before the handle is called, so the handle sees this ad as not
            // loaded.
            material = null;
            isLoading = false;
            setLoaded(false);
            Logger.info(TAG,
                    "FaceBookNativeAdExportGif.onAdError errorCode:" + AdError.getErrorCode() + " errorMsg:" + AdError.getErrorMessage());
            // Load the next ad directly through the export gif handle
            ExportGifAdHandle.getInstance().onLoadAdHandle();
        }

        @Override
        public void onAdClicked(Ad ad) {
            Logger.info(AdTags.TAG, "facebook gif导出激励广告点击");
            isOnClicked = true;
            // Uses the context stored by the most recent onLoadAd; unlike the load and error
            // callbacks, clicks are not filtered by ad identity.
            mContext.startService(new Intent(mContext, AdsService.class));
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }

        @Override
        public void onMediaDownloaded(Ad ad) {
            Log.e(TAG, "Native ad finished downloading all assets.");
        }
    };

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setLoaded(boolean loaded) {
        isLoaded = loaded;
    }
}
