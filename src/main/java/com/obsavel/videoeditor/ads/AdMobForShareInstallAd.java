/*
 * Loads one AdMob native ad for the export share page and keeps whichever format arrives, an
 * app-install ad or a content ad, in one shared instance. onLoadAd works out the placement id,
 * registers a callback for each format plus a shared AdListener, and starts the request. The
 * callbacks later fill the public ad fields and the isLoaded flag that callers read through the
 * getters. A failed load clears isLoaded and hands control to ExportShareAdHandle. Every onLoadAd
 * call starts a new request, because nothing checks for an ad that is already held.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.handle.ExportShareAdHandle;
import com.obsavel.videoeditor.service.AdsService;

import common.base.ads.util.AdsUtil;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;

public class AdMobForShareInstallAd {

    private String PLACEMENT_ID_NORMAL = "ADMOB_SHARE_NORMAL_UNIT_ID";
    private String PLACEMENT_ID_LITE = "ADMOB_SHARE_LITE_UNIT_ID";
    private static AdMobForShareInstallAd sAdMobForShare;
    /**
     * Set only while it is still empty, so the first call that yields a non-empty id fixes it and
     * later admobId arguments are ignored.
     */
    public String mPalcementId = "";
    private Context mContext;
    private boolean isLoaded = false;
    /**
     * Counts finished load callbacks, successes and failures alike, and decides whether a toast
     * may be shown.
     */
    private int loadAdNumber = 0;
    public NativeAppInstallAd mNativeAppInstallAd;
    public NativeContentAd mNativeContentAd;

    private static final String TAG = "ShareAd";

    /**
     * Created on the first call and returned unchanged afterwards, so every caller shares one ad
     * state.
     */
    public static AdMobForShareInstallAd getInstance() {
        if (sAdMobForShare == null) {
            sAdMobForShare = new AdMobForShareInstallAd();
        }
        return sAdMobForShare;
    }

    /**
     * Falls back to defaultId when adId is null or empty; for example, getAdId(null,
     * PLACEMENT_ID_LITE) returns the lite constant.
     */
    private String getAdId(String adId, String defaultId) {
        String palcementId = adId;
        if (palcementId == null || "".equals(palcementId)) {
            palcementId = defaultId;
        }
        return palcementId;
    }

    public void onLoadAd(Context mContext, String admobId) {

        this.mContext = mContext;

        String defaultId;
        // The screen-recorder check runs first, so a build that reports both flags uses the normal
        // placement.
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

        Logger.debug(TAG, AdsUtil.newStringBuilder("==========palcement_id_version=").append(mPalcementId).toString());
        AdLoader.Builder builder = new AdLoader.Builder(mContext, mPalcementId);
        //获取回调方法
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd mNativeAppInstallAd) {
                // The test runs before the increment, so the first callback sees 0 and shows no
                // toast; later callbacks see 1 or more and toast if the setting allows.
                if (loadAdNumber > 0) {
                    if (Tools.isAdToastEnabled(VideoEditorApplication.getInstance())) {
                        ToastUtil.showText("am=" + "导出结果页广告：成功");
                    }
                }
                loadAdNumber++;
                Logger.debug(TAG, "=========onAppInstallAdLoaded========");

                // Only the field for the format that arrived is replaced; the other format keeps
                // whatever an earlier load stored.
                setIsLoaded(true);
                AdMobForShareInstallAd.this.mNativeAppInstallAd = mNativeAppInstallAd;
            }
        });
        //获取回调方法
        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd ad) {
                if (loadAdNumber > 0) {
                    if (Tools.isAdToastEnabled(VideoEditorApplication.getInstance())) {
                        ToastUtil.showText("am=" + "导出结果页广告：成功");
                    }
                }
                loadAdNumber++;
                Logger.debug(TAG, "=========onContentAdLoaded========");
                setIsLoaded(true);
                AdMobForShareInstallAd.this.mNativeContentAd = ad;
            }
        });
        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                if (loadAdNumber > 0) {
                    if (Tools.isAdToastEnabled(VideoEditorApplication.getInstance())) {
                        ToastUtil.showText("am=" + "导出结果页广告：失败");
                    }
                }
                loadAdNumber++;
                Logger.debug(TAG, "=========onAdFailedToLoad=======i=" + i);
                setIsLoaded(false);
                // Passes the failure on to the export share handler; this class does not retry by
                // itself.
                ExportShareAdHandle.getInstance().onLoadAdHandle();

            }

            // When the user opens the ad, starts AdsService with isIncentiveAd false, using the
            // context from the latest onLoadAd call.
            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Logger.debug(TAG, "=========onAdOpened========");
                Intent mIntentService = new Intent(AdMobForShareInstallAd.this.mContext, AdsService.class);
                mIntentService.putExtra("isIncentiveAd", false);
                AdMobForShareInstallAd.this.mContext.startService(mIntentService);
            }
        };

        // The listener is attached before build() so that the built loader reports failures and
        // opens; results arrive later through the callbacks above.
        AdsUtil.loadAd(builder.withAdListener(adListener).build());
    }

    public NativeAppInstallAd getNativeAppInstallAd() {
        return mNativeAppInstallAd;
    }

    public NativeContentAd getNativeContentAd() {
        return mNativeContentAd;
    }

    /**
     * Becomes true after either format loads and false after a failure; it does not say which
     * format is held.
     */
    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }
}
