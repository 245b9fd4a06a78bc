/*
 * Requests one Facebook native ad for the material store and tracks whether the latest request
 * succeeded. A caller gets the shared instance from getInstace, calls onLoadAd to resolve a
 * placement id and start the request, then reads isLoaded and getNextNativeAd. The SDK reports
 * back through mAdListener, which sets the loaded flag, counts results and, on failure only, calls
 * MaterialStoreAdHandle. Clicks start AdsService with the context saved by the most recent
 * onLoadAd, so onLoadAd must run before an ad can be clicked.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.handle.MaterialStoreAdHandle;
import com.obsavel.videoeditor.service.AdsService;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import lib.video.editor.ads.AdContextUtil;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Hashtable;

/**
 * facebook原生广告管理类
 */
public class FaceBookAdMaterialStoreDef {
    private Context mContext;

    //Facebook广告id
    private final String PLACEMENT_ID_NORMAL = "FACEBOOK_PLACEMENT_ID_MATERIAL_STORE_NORMAL";
    private final String PLACEMENT_ID_LITE = "FACEBOOK_PLACEMENT_ID_MATERIAL_STORE_LITE";

    // 当前已经加载完成或者正在加载的广告
    private NativeAd mNativeAd;
    // 是否加载成功标志位
    private boolean isLoaded = false;
    /**
     * Resolved once: while it holds a non-empty value, onLoadAd keeps it and ignores both its
     * version and its placement_id arguments. Being public, it can also be set by callers before
     * the first load.
     */
    public String mPalcementId = "";
    private static FaceBookAdMaterialStoreDef sFaceBookNativeAdForMaterialStore = null;

    private static final String TAG = "MaterialStore";

    private ImageSize mImageSize;

    /**
     * Lazily builds the single instance on the first call and returns that same object afterwards;
     * there is no locking around the null check.
     */
    public static FaceBookAdMaterialStoreDef getInstace() {
        if (sFaceBookNativeAdForMaterialStore == null) {
            sFaceBookNativeAdForMaterialStore = new FaceBookAdMaterialStoreDef();
        }
        return sFaceBookNativeAdForMaterialStore;
    }

    /**
     * Returns the live table itself, so callers see and make changes on the shared map.
     */
    public Hashtable<String, Bitmap> getAdsBitmap() {
        return mAdsBitmap;
    }

    /**
     * Returns the most recently requested ad whether or not it has finished loading, and null
     * before the first onLoadAd, so isLoaded should be checked first.
     */
    public NativeAd getNextNativeAd() {
        return this.mNativeAd;
    }
    /**
     * Counts success and error callbacks together; debug toasts show only when it is already above
     * zero, so the first result after start is never toasted.
     */
    private int loadAdNumber = 0;
    private Deque<NativeAd> mNativeAds = new ArrayDeque<NativeAd>();
    private Hashtable<String, Bitmap> mAdsBitmap = new Hashtable<String, Bitmap>();

    public void onLoadAd(Context context, int placementIdVersion, String placement_id) {
        //适配出现的Exception
        try {
            // Saved for onAdClicked, which starts AdsService with this context.
            mContext = context;
            String tmepPlacementId = PLACEMENT_ID_NORMAL;
            // Versions 1 and 2 both use the normal id and 3 uses the lite one; any other version keeps
            // the normal id set above.
            switch (placementIdVersion) {
                case 1:
                    tmepPlacementId = PLACEMENT_ID_NORMAL;
                    break;
                case 2:
                    tmepPlacementId = PLACEMENT_ID_NORMAL;
                    break;
                case 3:
                    tmepPlacementId = PLACEMENT_ID_LITE;
                    break;
            }
            //由外部传入的广告id
            if ("".equals(mPalcementId)) {
                mPalcementId = getAdId(placement_id, tmepPlacementId);
            }
            Logger.debug(TAG, "mPlacementId:" + mPalcementId);
            // Each call replaces mNativeAd, so later callbacks from an earlier ad fail the
            // identity checks in mAdListener and are dropped.
            mNativeAd = new NativeAd(context, mPalcementId);

            mNativeAd.setAdListener(mAdListener);
            mNativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefers the caller's id and falls back on null or empty input: getAdId(null, NORMAL) and
     * getAdId("", NORMAL) give NORMAL, while getAdId("x", NORMAL) gives "x".
     */
    private String getAdId(String placement_id, String locationAd_id) {
        if (placement_id == null || "".equals(placement_id)) {
            return locationAd_id;
        } else {
            return placement_id;
        }
    }


    private NativeAdListener mAdListener = new NativeAdListener() {
        @Override
        public void onAdLoaded(Ad ad) {

            // Ignores callbacks for any ad other than the current one.
            if (mNativeAd == null || mNativeAd != ad) {
                return;
            }
            if (loadAdNumber > 0) {
                if(Tools.isDebuggable(VideoEditorApplication.getInstance())){
                    ToastUtil.showText("fb素材商店广告：成功");
                }
            }
            // Example: at 0 no toast is shown and the count becomes 1, so the next success or
            // error in a debuggable build shows a toast.
            loadAdNumber++;

            Logger.debug(TAG, "Facebook init sucess");
            setIsLoaded(true);
            AdContextUtil.prepare();
        }

        @Override
        public void onError(Ad ad, AdError error) {
            if (ad != mNativeAd) return;
            if (loadAdNumber > 0) {
                if(Tools.isDebuggable(VideoEditorApplication.getInstance())){
                    ToastUtil.showText("fb素材商店广告：失败");
                }
            }
            loadAdNumber++;
            setIsLoaded(false);
            Logger.debug(TAG, "face book ad error" + error.getErrorMessage());
            AdContextUtil.prepare();
            // Only failures reach MaterialStoreAdHandle; a success just sets the flag.
            MaterialStoreAdHandle.getInstance().onLoadAdHandle();

        }

        // There is no identity check here, so a click on an older ad that still carries this
        // listener also starts AdsService.
        @Override
        public void onAdClicked(Ad ad) {
            //点击广告回报
            Logger.debug(TAG, " facebook click");
            //广告点击
            AdContextUtil.prepare();
            Intent intent = new Intent(mContext, AdsService.class);
            intent.putExtra("isIncentiveAd", false);
            mContext.startService(intent);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }

        @Override
        public void onMediaDownloaded(Ad ad) {
            // Native ad finished downloading all assets
            Log.e(TAG, "Native ad finished downloading all assets.");
        }
    };

    public void setIsLoaded(boolean isLoad) {
        isLoaded = isLoad;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

}
