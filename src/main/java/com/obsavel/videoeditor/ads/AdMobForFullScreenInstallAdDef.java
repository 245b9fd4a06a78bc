/*
 * Holds one shared instance that loads a native AdMob ad for a full-screen slot and keeps
 * whichever ad arrives, either an app-install ad or a content ad. onLoadAd resolves a placement id
 * once and caches it, registers listeners that store the ad and raise isLoaded, and starts the
 * request through AdsUtil.loadAd. After a failure, and whenever getNativeAppInstallAd is read,
 * isLoaded drops to false and FullScreenAdHandle.getInstance().onLoadAdHandle() runs. Callers poll
 * isLoaded and then read one of the ads.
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

public class AdMobForFullScreenInstallAdDef {

    private static final String TAG = "FullScreenAD";
    /**
     * Overwritten by each onLoadAd call; the success listeners use it when they record the event.
     */
    private Context mContext;
     /*Normal*/
    private String PLACEMENT_ID_NORMAL = "YOUR_AD_UNIT_ID_FULL_SCREEN_DEF_NORMAL";
    /*Lite*/
    private String PLACEMENT_ID_LITE = "YOUR_AD_UNIT_ID_FULL_SCREEN_DEF_LITE";
    /**
     * Raised by either success listener, and lowered by failure, by setIsLoaded(false), and by
     * getNativeAppInstallAd.
     */
    private boolean isLoaded = false;

    /**
     * Cached placement id: once it is non-empty, the serverPalcementId argument of later calls is
     * ignored.
     */
    public String mPalcementId = "";
    /**
     * A later load replaces only the ad of the kind that arrives, so one of these two fields can
     * hold an ad from an older load.
     */
    public NativeAppInstallAd mNativeAppInstallAd;
    public NativeContentAd mNativeContentAd;

    private static AdMobForFullScreenInstallAdDef sAdMobForShare;

    /**
     * Lazy creation with no locking; one instance is shared by everyone calling this method.
     */
    public static AdMobForFullScreenInstallAdDef getInstance(){
        if(sAdMobForShare == null)
            sAdMobForShare = new AdMobForFullScreenInstallAdDef();
        return sAdMobForShare;
    }

    /**
     * A null or empty id falls back to defaultId; for example, ("abc", "X") yields "abc" and
     * (null, "X") yields "X".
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
     * This getter has side effects: it clears isLoaded and calls the handle before it returns the
     * ad, which may be null if only a content ad loaded.
     */
    public NativeAppInstallAd getNativeAppInstallAd() {
        setIsLoaded(false);
        FullScreenAdHandle.getInstance().onLoadAdHandle();
        return mNativeAppInstallAd;
    }

    /**
     * Plain read; it neither changes isLoaded nor calls the handle.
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

        // If both flags are true, the screen-recorder branch is taken; any other build uses an
        // empty default.
        if (VideoEditorApplication.isScreenRecorderVersion()) {
            float_palcement_id_version = PLACEMENT_ID_NORMAL;
        } else if (VideoEditorApplication.isLiteVersion()) {
            float_palcement_id_version = PLACEMENT_ID_LITE;
        }else {
            float_palcement_id_version = "";
        }

        // The id is chosen only when none is cached; for example, an empty server id on a
        // screen-recorder build gives PLACEMENT_ID_NORMAL for this and every later call.
        mPalcementId = TextUtils.isEmpty(mPalcementId)? getAdId(serverPalcementId, float_palcement_id_version):mPalcementId;

        Logger.debug(TAG, "====admob_def======" + "palcement_id_version=" + mPalcementId);
        // When the server id and the default are both empty, the unit id given here is empty.
        final AdLoader.Builder builder = new AdLoader.Builder(mContext, mPalcementId);
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener(){
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd install_Ad) {
                Logger.debug(TAG, "====admob=====onAppInstallAdLoaded========" );
                isLoaded = true;
                mNativeAppInstallAd = install_Ad;
                AdsUtil.recordEvent("ad_full_screen_re",mContext);
            }
        });

        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd content_Ad) {
                Logger.debug(TAG, "=====admob_def====onContentAdLoaded========" );
                isLoaded = true;
                mNativeContentAd = content_Ad;
                AdsUtil.recordEvent("ad_full_screen_re",mContext);
            }
        });

        final AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // isLoaded is lowered before the handle runs, so the handle sees no ready ad.
                AdsUtil.logAdError("====admob_def=====onAdFailedToLoad=======i=",i,TAG);
                isLoaded = false;
                FullScreenAdHandle.getInstance().onLoadAdHandle();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Logger.debug(TAG, "=====admob_def====onAdOpened========" );
            }

        }).build();
       // The listeners fire after this call returns, so isLoaded keeps its earlier value until a
       // callback arrives.
       AdsUtil.loadAd(adLoader);
    }

    /**
     * Only the flag changes; neither stored ad is cleared.
     */
    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

}
