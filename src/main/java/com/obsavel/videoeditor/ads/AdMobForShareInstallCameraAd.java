/*
 * Loads a native AdMob ad for the camera share page and keeps whichever format arrives, an
 * app-install ad or a content ad, in one shared instance. onLoadAd stores the context and skips
 * the request once an app-install ad is held. Otherwise it resolves the placement id, registers a
 * callback for each format and a listener, and starts loading. The success callbacks store the ad
 * and set isLoaded; a failure is only logged and clears isLoaded, with no handoff elsewhere.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.service.AdsService;

import common.base.ads.util.AdsUtil;
import com.obsavel.videoeditor.tool.Logger;

public class AdMobForShareInstallCameraAd {

    private String PLACEMENT_ID_NORMAL = "ADMOB_SHARE_CAMERA_NORMAL_UNIT_ID";
    private String PLACEMENT_ID_LITE = "ADMOB_SHARE_CAMERA_LITE_UNIT_ID";
    private static AdMobForShareInstallCameraAd sAdMobForShare;
    /**
     * Fixed by the first onLoadAd call that resolves a non-empty id; later admobId arguments are
     * ignored.
     */
    public String mPalcementId = "";
    private Context mContext;
    private boolean isLoaded = false;
    public NativeAppInstallAd mNativeAppInstallAd;
    public NativeContentAd mNativeContentAd;

    private static final String TAG = "ShareAdCamera";

    /**
     * Created on the first call, then reused, so every caller reads the same ad fields.
     */
    public static AdMobForShareInstallCameraAd getInstance() {
        if (sAdMobForShare == null) {
            sAdMobForShare = new AdMobForShareInstallCameraAd();
        }
        return sAdMobForShare;
    }

    /**
     * Uses defaultId when adId is null or empty; for example, getAdId("", PLACEMENT_ID_NORMAL)
     * gives the normal constant.
     */
    private String getAdId(String adId, String defaultId) {
        String palcementId = adId;
        if (palcementId == null || "".equals(palcementId)) {
            palcementId = defaultId;
        }
        return palcementId;
    }

    public void onLoadAd(Context mContext, String admobId) {

        // Assigned before the early return, so onAdOpened always uses the most recently passed
        // context.
        this.mContext = mContext;

        // Only the app-install field blocks a reload; holding just a content ad still lets a new
        // request start.
        if (mNativeAppInstallAd != null) {
            return;
        }

        String defaultId;
        // A build reporting both flags takes the normal placement, because that check comes first.
        if (VideoEditorApplication.isScreenRecorderVersion()) {
            defaultId = PLACEMENT_ID_NORMAL;
        } else if (VideoEditorApplication.isLiteVersion()) {
            defaultId = PLACEMENT_ID_LITE;
        } else {
            defaultId = "";
        }
        if ("".equals(mPalcementId)) {
            mPalcementId = getAdId(admobId, defaultId);
        }

        Logger.debug(TAG, AdsUtil.newStringBuilder("AdMob palcementId=").append(mPalcementId).toString());
        AdLoader.Builder builder = new AdLoader.Builder(mContext, mPalcementId);
        //获取回调方法
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd mNativeAppInstallAd) {
                Logger.debug(TAG, "=========onAppInstallAdLoaded========");
                // Only the arriving format's field is replaced; the other field keeps any ad from
                // an earlier load.
                setIsLoaded(true);
                AdMobForShareInstallCameraAd.this.mNativeAppInstallAd = mNativeAppInstallAd;
            }
        });
        //获取回调方法
        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd ad) {
                Logger.debug(TAG, "=========onContentAdLoaded========");
                setIsLoaded(true);
                AdMobForShareInstallCameraAd.this.mNativeContentAd = ad;
            }
        });
        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // A failure is only logged and leaves both ad fields untouched, so a previously
                // loaded ad stays readable through the getters.
                AdsUtil.logAdError("=========onAdFailedToLoad=======i=", i, TAG);
                setIsLoaded(false);
            }

            // Starts AdsService with isIncentiveAd false when the user opens the ad.
            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Logger.debug(TAG, "=========onAdOpened========");
                Intent mIntentService = new Intent(AdMobForShareInstallCameraAd.this.mContext, AdsService.class);
                mIntentService.putExtra("isIncentiveAd", false);
                AdMobForShareInstallCameraAd.this.mContext.startService(mIntentService);
            }
        };

        // Builds the loader with the listener attached and sends the request; the results come
        // back through the callbacks.
        AdsUtil.loadAd(builder.withAdListener(adListener).build());
    }

    public NativeAppInstallAd getNativeAppInstallAd() {
        return mNativeAppInstallAd;
    }

    public NativeContentAd getNativeContentAd() {
        return mNativeContentAd;
    }

    /**
     * True after either format loads and false after a failed load; it does not tell which format
     * is held.
     */
    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }
}
