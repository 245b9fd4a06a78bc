/*
 * Keeps one shared instance that fetches a native AdMob ad for a power-related screen and reports
 * progress to a PowerContScreenStatusAdActivity set through setListener. onLoadAd saves the
 * context and incentive value and returns early while an app-install ad is held; otherwise it
 * resolves a cached placement id, records the start time and hands an AdLoader to AdsUtil.loadAd.
 * On success, and only when the network is available, a listener writes a status message and the
 * load duration into the VideoEditorApplication instance and dismisses the loading view; it then
 * stores the ad and asks the activity to show it. A failure records the error code and calls
 * PowerAdHandle.getInstance().onLoadAdHandle(), and an opened ad finishes the activity.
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
public class AdMobForPowerInstallAdDef {

    private static final String TAG = "AdMobForPowerDef";
    /**
     * Replaced on every onLoadAd call, even one that returns early.
     */
    private Context mContext;
     /*Normal*/
    private String PLACEMENT_ID_NORMAL = "YOUR_AD_UNIT_ID_POWER_DEF_NORMAL";
    /*Lite*/
    private String PLACEMENT_ID_LITE = "YOUR_AD_UNIT_ID_POWER_DEF_LITE";
    /**
     * Raised by either success listener and lowered on failure or through setIsLoaded; no other
     * path here changes it.
     */
    private boolean isLoaded = false;

    /**
     * Once non-empty, this cached id overrides any serverPalcementId passed in later.
     */
    public String mPalcementId = "";
    /**
     * Written on every onLoadAd call, including skipped loads; nothing in this class reads it.
     */
    public int mIsIncentive = 0;

    /**
     * While this is non-null, onLoadAd starts no request, so the same ad object stays in place.
     */
    public NativeAppInstallAd mNativeAppInstallAd;
    public NativeContentAd mNativeContentAd;

    private static AdMobForPowerInstallAdDef sAdMobForShare;
    /**
     * Each callback reads this field when it fires, so a listener set after the load starts is
     * still used; it is cast to PowerContScreenStatusAdActivity and must be that class.
     */
    private PowerAdClickImp mPowerAdClickImp;

    /**
     * No locking guards the lazy creation; every caller shares this instance's listener, ads and
     * flags.
     */
    public static AdMobForPowerInstallAdDef getInstance(){
        if(sAdMobForShare == null)
            sAdMobForShare = new AdMobForPowerInstallAdDef();
        return sAdMobForShare;
    }

    /**
     * Chooses id unless it is null or empty; for example, ("id1", "D") gives "id1" and ("", "D")
     * gives "D".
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
     * Plain read with no change to isLoaded; it is null when only a content ad has been stored.
     */
    public NativeAppInstallAd getNativeAppInstallAd() {
        return mNativeAppInstallAd;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    /**
     * The new listener replaces the old one and is used by any callback that fires afterward.
     */
    public void setListener(PowerAdClickImp mPowerAdClickImp) {
        this.mPowerAdClickImp = mPowerAdClickImp;
    }

    /**
     * The parameter hides the field of the same name; this.mIsIncentive receives its value.
     */
    public void onLoadAd(Context ctx, String serverPalcementId, int mIsIncentive) {
        mContext =ctx;
        this.mIsIncentive = mIsIncentive;

        // The context and incentive are already saved when this guard returns; a stored content ad
        // alone does not stop a reload.
        if(mNativeAppInstallAd != null) return;

        String power_palcement_id_version = "";

        // The screen-recorder flag is checked first and wins if both are true; otherwise the
        // default is empty.
        if (VideoEditorApplication.isScreenRecorderVersion()) {
            power_palcement_id_version = PLACEMENT_ID_NORMAL;
        } else if (VideoEditorApplication.isLiteVersion()) {
            power_palcement_id_version = PLACEMENT_ID_LITE;
        }else {
            power_palcement_id_version = "";
        }

        // Final, so the listeners can capture it; a success 800 ms after this point stores
        // adLoadDuration "800".
        final long startTime = System.currentTimeMillis();
        // Chosen only while nothing is cached; for example, an empty server id on a
        // screen-recorder build locks in PLACEMENT_ID_NORMAL.
        mPalcementId = TextUtils.isEmpty(mPalcementId)? getAdId(serverPalcementId, power_palcement_id_version):mPalcementId;

        Logger.info(TAG, "==========" + "palcement_id_version=" + mPalcementId);
        final AdLoader.Builder builder = new AdLoader.Builder(mContext, mPalcementId);
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener(){
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd install_Ad) {
                Logger.info(TAG, "=========onAppInstallAdLoaded========" );
                isLoaded = true;
                // The status write and dismissLoading depend on network availability; an exception
                // is printed and does not stop the ad from being stored and shown.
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
                // Assigned before showAd so that the activity can fetch it, and it then blocks
                // later loads through the guard in onLoadAd.
                mNativeAppInstallAd = install_Ad;

                // 加载完成，开始吧
                if (mPowerAdClickImp != null) {
                    // This call sits outside the network check, so the ad is shown even when no
                    // network was reported.
                    PowerContScreenStatusAdActivity powerContScreenStatusAdActivity = (PowerContScreenStatusAdActivity) mPowerAdClickImp;
                    powerContScreenStatusAdActivity.showAd();
                }
            }
        });

        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd content_Ad) {
                Logger.info(TAG, "=========onContentAdLoaded========" );
                // Mirrors the app-install listener but fills mNativeContentAd, which leaves the
                // reload guard unset.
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

                // Stored before the activity is asked to show it.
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
                // Only the flag changes; any earlier ads remain in their fields.
                isLoaded = false;

                try {
                    if(Tools.isNetworkAvailable(VideoEditorApplication.getInstance())){
                        // The error code is placed in front of the message text; for example, code
                        // 2 gives a message that starts with "2".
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

                // Called after the network-gated block, whether or not that block ran or threw.
                PowerAdHandle.getInstance().onLoadAdHandle();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Logger.info(TAG, "=========onAdOpened========" );

                // Open 是可以关闭
                if (mPowerAdClickImp != null) {
                    PowerContScreenStatusAdActivity powerContScreenStatusAdActivity = (PowerContScreenStatusAdActivity) mPowerAdClickImp;
                    // Calls finish only if the activity is not already finishing, so opening the
                    // ad closes the status screen once.
                    if(!powerContScreenStatusAdActivity.isFinishing()) {
                        powerContScreenStatusAdActivity.finish();
                    }
                }
            }

        }).build();

       // Results arrive through the listeners after this returns; until then isLoaded holds its
       // old value.
       AdsUtil.loadAd(adLoader);
    }

    /**
     * Sets only the flag; a held app-install ad still makes onLoadAd return early.
     */
    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

}
