/*
 * Keeps one shared instance that requests a native AdMob ad for a full-screen slot and holds
 * whichever ad arrives, either an app-install ad or a content ad. onLoadAd picks a placement id,
 * builds an AdLoader whose listeners store the ad and set isLoaded, and then hands the loader to
 * AdsUtil.loadAd. Callers check isLoaded before they read an ad. On a load failure, and each time
 * getNativeAppInstallAd is called, isLoaded is cleared and
 * FullScreenAdHandle.getInstance().onLoadAdHandle() is called.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.handle.FullScreenAdHandle;

import common.base.ads.util.AdsUtil;
import com.obsavel.videoeditor.tool.Logger;

public class AdMobForFullScreenInstallAd {

    private static final String TAG = "FullScreenAD";
    /**
     * Context from the latest onLoadAd call; the load callbacks pass it to AdsUtil.recordEvent.
     */
    private Context mContext;
     /*Normal*/
    private String PLACEMENT_ID_NORMAL = "YOUR_AD_UNIT_ID_FULL_SCREEN_NORMAL";
    /*Lite*/
    private String PLACEMENT_ID_LITE = "YOUR_AD_UNIT_ID_FULL_SCREEN_LITE";
    /**
     * Set true by either load callback, and set false on failure, by setIsLoaded(false), and by
     * every getNativeAppInstallAd call.
     */
    private boolean isLoaded = false;

    /**
     * Once this is non-empty it is reused by every later onLoadAd, so a different server id passed
     * later has no effect.
     */
    public String mPalcementId = "";
    /**
     * Each load callback overwrites only the field for the kind that arrived, so the other field
     * can still hold an ad from an earlier load.
     */
    public NativeAppInstallAd mNativeAppInstallAd;
    public NativeContentAd mNativeContentAd;

    private static AdMobForFullScreenInstallAd sAdMobForShare;

    /**
     * Created lazily without synchronization; all callers share this one instance and its fields.
     */
    public static AdMobForFullScreenInstallAd getInstance(){
        if(sAdMobForShare == null)
            sAdMobForShare = new AdMobForFullScreenInstallAd();
        return sAdMobForShare;
    }

    /**
     * Returns id unless it is null or empty, in which case it returns defaultId; for example
     * getAdId("", "X") gives "X", and defaultId may itself be empty.
     */
    private String getAdId (String id, String defaultId) {
        String placement_id = null;

        if (id == null || "".equals(id)) {
            placement_id = defaultId;
        } else {
            placement_id = id;
        }
        return placement_id;
    }

    /**
     * Reading the app-install ad clears isLoaded and triggers the handle before returning, so a
     * second call sees isLoaded false; the result is null if only a content ad has arrived.
     */
    public NativeAppInstallAd getNativeAppInstallAd() {
        setIsLoaded(false);
        FullScreenAdHandle.getInstance().onLoadAdHandle();
        return mNativeAppInstallAd;
    }

    /**
     * Unlike getNativeAppInstallAd, this leaves isLoaded and the handle untouched.
     */
    public NativeContentAd getNativeContentAd() {
        return mNativeContentAd;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void onLoadAd(Context ctx, String serverPalcementId) {
        mContext =ctx;
        String float_palcement_id_version = "";

        // The screen-recorder check runs first, so it wins if both flags hold; builds matching
        // neither get an empty default.
        if (VideoEditorApplication.isScreenRecorderVersion()) {
            float_palcement_id_version = PLACEMENT_ID_NORMAL;
        } else if (VideoEditorApplication.isLiteVersion()) {
            float_palcement_id_version = PLACEMENT_ID_LITE;
        }else {
            float_palcement_id_version = "";
        }

        // The id is resolved only while the cached id is empty; for example, a null server id on a
        // lite build gives PLACEMENT_ID_LITE, and that value then sticks.
        mPalcementId = TextUtils.isEmpty(mPalcementId)? getAdId(serverPalcementId, float_palcement_id_version):mPalcementId;

        Logger.debug(TAG, "=====admob=====" + "palcement_id_version=" + mPalcementId);
        // If the server id and the default are both empty, the builder receives an empty unit id.
        final AdLoader.Builder builder = new AdLoader.Builder(mContext, mPalcementId);
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener(){
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd install_Ad) {
                Logger.debug(TAG, "=====admob====onAppInstallAdLoaded========" );
                isLoaded = true;
                mNativeAppInstallAd = install_Ad;
                AdsUtil.recordEvent("ad_full_screen_re",mContext);
            }
        });

        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd content_Ad) {
                Logger.debug(TAG, "====admob=====onContentAdLoaded========" );
                isLoaded = true;
                mNativeContentAd = content_Ad;
                AdsUtil.recordEvent("ad_full_screen_re",mContext);
            }
        });

        final AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // The flag is cleared before the handle is asked to react, so code that the handle
                // runs sees the ad as not loaded.
                AdsUtil.logAdError("=====admob====onAdFailedToLoad=======i=",i,TAG);
                isLoaded = false;
                FullScreenAdHandle.getInstance().onLoadAdHandle();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Logger.debug(TAG, "=====admob====onAdOpened========" );
            }

        }).build();
       // The callbacks arrive after this returns, so isLoaded still holds its previous value at
       // that point.
       AdsUtil.loadAd(adLoader);
    }

    /**
     * Changes only the flag; the stored ads are kept.
     */
    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

}
