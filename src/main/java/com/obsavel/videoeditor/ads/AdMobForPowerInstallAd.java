/*
 * Loads a native AdMob ad for a power-related screen through one shared instance and drives a
 * PowerContScreenStatusAdActivity that is registered with setListener. onLoadAd records the
 * context and incentive value, returns early if an app-install ad is already held, and otherwise
 * resolves a cached placement id, notes the start time and starts an AdLoader. On success a
 * listener, when the network is available, writes a status message and the load duration into the
 * VideoEditorApplication instance and dismisses the activity's loading view; it then stores the ad
 * and calls showAd. On failure it records a status with the error code and calls
 * PowerAdHandle.getInstance().onLoadAdHandle(). When the ad opens, the activity is finished.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.PowerContScreenStatusAdActivity;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.handle.PowerAdHandle;

import common.base.ads.util.AdsUtil;
import common.editor.app.listener.PowerAdClickImp;
import com.obsavel.videoeditor.tool.Logger;

/**
 * AdMob加载Ad
 */
public class AdMobForPowerInstallAd {

    private static final String TAG = "AdMobForPower";
    /**
     * Updated on every onLoadAd call, including calls that return early.
     */
    private Context mContext;
     /*Normal*/
    private String PLACEMENT_ID_NORMAL = "YOUR_AD_UNIT_ID_POWER_NORMAL";
    /*Lite*/
    private String PLACEMENT_ID_LITE = "YOUR_AD_UNIT_ID_POWER_LITE";
    /**
     * Set true by either success listener and false on failure or through setIsLoaded; nothing in
     * this class resets it otherwise.
     */
    private boolean isLoaded = false;

    /**
     * Cached once it is non-empty; later serverPalcementId arguments are then ignored.
     */
    public String mPalcementId = "";
    /**
     * Overwritten by every onLoadAd call, even when the load is skipped; this class only stores
     * it.
     */
    public int mIsIncentive = 0;

    /**
     * Once this is set, onLoadAd skips any new request, so this instance keeps the same
     * app-install ad until the field is cleared elsewhere.
     */
    public NativeAppInstallAd mNativeAppInstallAd;
    public NativeContentAd mNativeContentAd;

    private static AdMobForPowerInstallAd sAdMobForShare;
    /**
     * Read when each callback fires, not when the load starts, so it must be set before the
     * callbacks arrive; the callbacks cast it to PowerContScreenStatusAdActivity, so it must be
     * that type.
     */
    private PowerAdClickImp mPowerAdClickImp;

    /**
     * Lazily created with no locking; the listener, the ads and the flags are shared by every
     * caller.
     */
    public static AdMobForPowerInstallAd getInstance(){
        if(sAdMobForShare == null)
            sAdMobForShare = new AdMobForPowerInstallAd();
        return sAdMobForShare;
    }

    /**
     * Falls back to defaultId when id is null or empty; for example, ("", "D") gives "D".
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
     * Returns the held ad without changing isLoaded; it is null if only a content ad has loaded.
     */
    public NativeAppInstallAd getNativeAppInstallAd() {
        return mNativeAppInstallAd;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    /**
     * Replaces any earlier listener.
     */
    public void setListener(PowerAdClickImp mPowerAdClickImp) {
        this.mPowerAdClickImp = mPowerAdClickImp;
    }

    /**
     * Parameter mIsIncentive shadows the field and is copied into it.
     */
    public void onLoadAd(Context ctx, String serverPalcementId, int mIsIncentive) {
        mContext =ctx;
        this.mIsIncentive = mIsIncentive;

        // The guard runs after the context and incentive are stored; only a held app-install ad
        // blocks a reload, and a held content ad does not.
        if(mNativeAppInstallAd != null) return;

        String power_palcement_id_version = "";

        // If both flags are true, the screen-recorder id is used; any other build gets an empty
        // default.
        if (VideoEditorApplication.isScreenRecorderVersion()) {
            power_palcement_id_version = PLACEMENT_ID_NORMAL;
        } else if (VideoEditorApplication.isLiteVersion()) {
            power_palcement_id_version = PLACEMENT_ID_LITE;
        }else {
            power_palcement_id_version = "";
        }

        // Captured before the request and final, so each listener can compute the elapsed
        // milliseconds; for example, a callback 1500 ms later stores "1500".
        final long startTime = System.currentTimeMillis();
        // Resolved only while the cached id is empty; for example, a null server id on a lite
        // build caches PLACEMENT_ID_LITE.
        mPalcementId = TextUtils.isEmpty(mPalcementId)? getAdId(serverPalcementId, power_palcement_id_version):mPalcementId;

        Logger.info(TAG, "==========" + "palcement_id_version=" + mPalcementId);
        final AdLoader.Builder builder = new AdLoader.Builder(mContext, mPalcementId);
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener(){
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd install_Ad) {
                Logger.info(TAG, "=========onAppInstallAdLoaded========" );
                isLoaded = true;
                // The status fields and dismissLoading are updated only when the network is
                // available; an exception inside this block is printed, and the ad is still stored
                // and shown below.
                try {
                    if(Tools.isNetworkAvailable(VideoEditorApplication.getInstance())){
                        VideoEditorApplication.getInstance().adStatusMessage="admob下载广告加载成功";
                        VideoEditorApplication.getInstance().adLoadDuration="" + (System.currentTimeMillis() - startTime);
                        if (mPowerAdClickImp !=null){
                            PowerContScreenStatusAdActivity powerContScreenStatusAdActivity = (PowerContScreenStatusAdActivity) mPowerAdClickImp;
                            powerContScreenStatusAdActivity.dismissLoading();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Stored before showAd so that the activity can obtain it through
                // getNativeAppInstallAd; from now on it also blocks further loads.
                mNativeAppInstallAd = install_Ad;

                // 加载完成，开始吧
                if (mPowerAdClickImp != null) {
                    // showAd runs whether or not the network check above passed, because it is
                    // outside that block.
                    PowerContScreenStatusAdActivity powerContScreenStatusAdActivity = (PowerContScreenStatusAdActivity) mPowerAdClickImp;
                    powerContScreenStatusAdActivity.showAd();
                }
            }
        });

        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd content_Ad) {
                Logger.info(TAG, "=========onContentAdLoaded========" );
                // Same flow as the app-install path, but it fills mNativeContentAd, so the
                // early-return guard in onLoadAd does not apply after a content-only load.
                isLoaded = true;

                try {
                    if(Tools.isNetworkAvailable(VideoEditorApplication.getInstance())){
                        VideoEditorApplication.getInstance().adStatusMessage="admob内容广告加载成功";
                        VideoEditorApplication.getInstance().adLoadDuration="" + (System.currentTimeMillis() - startTime);
                        if (mPowerAdClickImp !=null){
                            PowerContScreenStatusAdActivity powerContScreenStatusAdActivity = (PowerContScreenStatusAdActivity) mPowerAdClickImp;
                            powerContScreenStatusAdActivity.dismissLoading();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Set before showAd is called below, so the activity sees the new content ad when
                // it renders.
                mNativeContentAd = content_Ad;
                // 加载完成，开始吧
                if (mPowerAdClickImp != null) {
                    PowerContScreenStatusAdActivity powerContScreenStatusAdActivity = (PowerContScreenStatusAdActivity) mPowerAdClickImp;
                    powerContScreenStatusAdActivity.showAd();
                }
            }
        });

        final AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                AdsUtil.logAdError("=========onAdFailedToLoad=======i=",i,TAG);
                // After a failure the flag is false, and neither stored ad is cleared.
                isLoaded = false;

                try {
                    if(Tools.isNetworkAvailable(VideoEditorApplication.getInstance())){
                        // The message starts with the error code; for example, code 3 produces a
                        // message that begins with "3".
                        VideoEditorApplication.getInstance().adStatusMessage=i + "，admob加载失败";
                        VideoEditorApplication.getInstance().adLoadDuration="" + (System.currentTimeMillis() - startTime);
                        if (mPowerAdClickImp !=null){
                            PowerContScreenStatusAdActivity powerContScreenStatusAdActivity = (PowerContScreenStatusAdActivity) mPowerAdClickImp;
                            powerContScreenStatusAdActivity.dismissLoading();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Runs whether or not the network is available, after the loading view may have
                // been dismissed.
                PowerAdHandle.getInstance().onLoadAdHandle();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Logger.info(TAG, "=========onAdOpened========" );

                // Open 是可以关闭
                if (mPowerAdClickImp != null) {
                    PowerContScreenStatusAdActivity powerContScreenStatusAdActivity = (PowerContScreenStatusAdActivity) mPowerAdClickImp;
                    // The isFinishing check prevents a second finish call when the activity is
                    // already closing.
                    if(!powerContScreenStatusAdActivity.isFinishing()) {
                        powerContScreenStatusAdActivity.finish();
                    }
                }
            }

        }).build();

       // The callbacks come later, so isLoaded keeps its previous value when this returns.
       AdsUtil.loadAd(adLoader);
    }

    /**
     * Changes only the flag; the held ads remain, so the guard in onLoadAd still applies.
     */
    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

}
