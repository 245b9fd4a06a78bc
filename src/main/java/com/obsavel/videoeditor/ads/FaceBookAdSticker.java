/*
 * Holds a single Facebook native ad for the material store list. onLoadAd fixes the placement id
 * on its first call, then creates a new NativeAd on every call and loads it with all media cached.
 * One shared listener keeps isLoaded up to date for the current ad. When the current ad fails, the
 * listener calls StickerAdHandle's load handler. getNextNativeAd returns the current ad whether or
 * not it has loaded, so callers need to check isLoaded.
 */
package com.obsavel.videoeditor.ads;

import event.EventBus;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.handle.StickerAdHandle;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;

import ads3.AdNetworkKeys;

/**************
 * 素材商店广告管理类
 ****************/
public class FaceBookAdSticker {
    private static final String TAG = "AdSticker";
    private Context mContext;
    public final String PLACEMENT_ID_NORMAL = "YOUR_FACEBOOK_STICKER_PLACEMENT_ID_NORMAL";//正版 placementId
    public final String PLACEMENT_ID_LITE = "YOUR_FACEBOOK_STICKER_PLACEMENT_ID_LITE";
    /**
     * Empty until the first onLoadAd call sets it; after that it is never changed.
     */
    public String mPalcementId = "";

    private static FaceBookAdSticker mFaceBookNativeAd;

    public static FaceBookAdSticker getInstace() {
        if (mFaceBookNativeAd == null) {
            mFaceBookNativeAd = new FaceBookAdSticker();
        }
        return mFaceBookNativeAd;
    }

    private NativeAd mNativeAd;
    private boolean isLoaded = false; //是否加载成功

    public NativeAd getNextNativeAd() {
        return mNativeAd;
    }

    /**
     * Uses the default when the given id is null or empty, and otherwise the id as given.
     */
    private String getAdId(String adId, String def) {
        if (adId == null || "".equals(adId)) {
            return def;
        }
        return adId;
    }

    /**
     * A placementIdVersion of 3 chooses the lite default, and any other value chooses the normal
     * default. The default applies only when placementId is null or empty; for example, version 3
     * with "" gives the lite id.
     */
    public void onLoadAd(Context context, int placementIdVersion, String placementId) {
        try {
            // Instantiate a NativeAd object.
            mContext = context;
            String defPlacementId = PLACEMENT_ID_NORMAL;
            if (placementIdVersion == 1) {
                defPlacementId = PLACEMENT_ID_NORMAL;
            } else if (placementIdVersion == 3) {
                defPlacementId = PLACEMENT_ID_LITE;
            }
            Logger.info(AdNetworkKeys.PREFIX, "facebook素材列表广告初始化并加载物料");
            // Only the first call resolves the id, so later placement arguments are ignored.
            if ("".equals(mPalcementId)) {
                mPalcementId = getAdId(placementId, defPlacementId);
            }

            // Each call replaces mNativeAd. Callbacks from earlier ads are then filtered out by
            // the identity checks in the listener.
            mNativeAd = new NativeAd(context, mPalcementId);

            // Set a listener to get notified on changes or when the native ad is clicked.
            mNativeAd.setAdListener(mAdListener);
            mNativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts load results so that the debug toasts skip the first one. Errors are counted before
     * the stale-ad check, while successes are counted only for the current ad.
     */
    private int loadAdNumber = 0;
    private NativeAdListener mAdListener = new NativeAdListener() {
        @Override
        public void onMediaDownloaded(Ad ad) {
            // Native ad finished downloading all assets
            Log.e(TAG, "Native ad finished downloading all assets.");
        }

        @Override
        public void onError(Ad ad, AdError error) {
            // The failure toast shows from the second counted result onward, and only in
            // debuggable builds.
            if (loadAdNumber > 0) {
                if (Tools.isDebuggable(VideoEditorApplication.getInstance())) {
                    ToastUtil.showText("fb素材商店广告：失败");
                }
            }
            loadAdNumber++;
            Logger.debug("materialList", "facebook素材列表广告加载失败" + error.getErrorMessage());
            Logger.info(AdNetworkKeys.PREFIX, "facebook素材列表广告加载失败");
            // An error from an ad that has since been replaced stops here, after the counter
            // update and the logging.
            if (ad != mNativeAd) return;
            setIsLoaded(false);//是否加载成功
            Logger.info(TAG, "Native ads manager failed to load" + error.getErrorMessage());
            //加载失败回调
            StickerAdHandle.getInstance().onLoadAdHandle();
        }

        @Override
        public void onAdLoaded(Ad ad) {
            Logger.info(AdNetworkKeys.PREFIX, "facebook素材商店广告加载成功");
            // A success is ignored unless it comes from the ad created by the most recent onLoadAd
            // call.
            if (mNativeAd == null || mNativeAd != ad) {
                // Only the current ad counts
                return;
            }
            if (loadAdNumber > 0) {
                if (Tools.isDebuggable(VideoEditorApplication.getInstance())) {
                    ToastUtil.showText("fb素材商店广告：成功");
                }
            }
            loadAdNumber++;
            Logger.debug(TAG, "Facebook init sucess");
            setIsLoaded(true);
        }

        @Override
        public void onAdClicked(Ad ad) {
            // Posts event id 35 with no data to the app's EventBus.
            EventBus.getInstance().post(35, null);

        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }
    };

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean flag) {
        isLoaded = flag;
    }


}
