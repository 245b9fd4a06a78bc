/*
 * Mirrors AdMobMyStudio for the studio screen, with its own ad unit ids and toast text and its own
 * singleton, so the two ads load independently. onLoadAd resolves and caches an ad unit id, then
 * asks an AdLoader for an app-install or a content ad. Success stores the ad and sets the loaded
 * flag, and failure clears it and calls MyStudioAdHandle. Opening the ad starts AdsService.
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
import com.obsavel.videoeditor.service.AdsService;

import common.base.ads.util.AdsUtil;
import lib.video.editor.ui.studio.MyStudioAdHandle;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;

public class AdMobMyStudioDef {
    private static final String TAG = "MyStudioAd";
    private static AdMobMyStudioDef sAdMobMyStudioDef;
    public NativeAppInstallAd	mNativeAppInstallAd;
    public NativeContentAd mNativeContentAd;
    private String PLACEMENT_ID_NORMAL = "YOUR_MY_STUDIO_DEF_AD_UNIT_ID_NORMAL";
    private String PLACEMENT_ID_LITE = "YOUR_MY_STUDIO_DEF_AD_UNIT_ID_LITE";
    public String mPalcementId = "";
    private Context mContext;
    /**
     * Goes true when either ad type loads and false on failure, so check both getters to find the
     * ad.
     */
    private boolean isLoaded = false;
    /**
     * Counts all callbacks; the first one (count 0) never toasts, and the ones after it may.
     */
    private int loadAdNumber = 0;
    
    /**
     * Example: getAdId(null, "B") and getAdId("", "B") return "B", and getAdId("A", "B") returns
     * "A".
     */
    private String getAdId(String admobId, String yeahmobiId) {
        String adIdTag = admobId;
        if (adIdTag == null || "".equals(adIdTag)) {
            adIdTag = yeahmobiId;
        }

        return adIdTag;
    }
	

    /**
     * Lazily built on first access and shared by all callers after that.
     */
    public static AdMobMyStudioDef getInstance() {
        if (sAdMobMyStudioDef == null) {
            sAdMobMyStudioDef = new AdMobMyStudioDef();
        }
        return sAdMobMyStudioDef;
    }
    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }
	
    /**
     * Starts an asynchronous load; the outcome lands in the fields via the listeners.
     */
    public void onLoadAd(Context context,String palcementId){
    	mContext = context;
    	// The guard looks only at the app-install ad, so a stored content ad still allows another
    	// request.
    	if(null != mNativeAppInstallAd){
    		return;
    	}
    	String palcement_id_version = "";
    	// Normal ids take priority over lite ids when both version checks pass.
    	if (VideoEditorApplication.isScreenRecorderVersion()) {
        	palcement_id_version = PLACEMENT_ID_NORMAL;
    	}else if (VideoEditorApplication.isLiteVersion()) {
        	palcement_id_version = PLACEMENT_ID_LITE;
    	}
    	// Resolved once: if both candidates are empty the cache stays "" and the next call tries
    	// again; otherwise the value sticks for good.
    	mPalcementId = ("".equals(mPalcementId))?getAdId(palcementId,palcement_id_version):mPalcementId;
    	
    	Logger.debug(TAG, "==========palcement_id_version="+mPalcementId);
		AdLoader.Builder builder = new AdLoader.Builder(mContext, mPalcementId);
		builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {

			@Override
			public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
	         	// A toast appears for the second and later results when the network is available,
	         	// never for the first.
	         	if (loadAdNumber > 0) {
	         		if (Tools.isNetworkAvailable(VideoEditorApplication.getInstance())) {
						ToastUtil.showText("am_def=工作室广告：成功");
					}
	            }
	           	loadAdNumber++;
			
				Logger.debug(TAG, "=========onAppInstallAdLoaded========");
				Context context = mContext;
				setIsLoaded(true);
				mNativeAppInstallAd = nativeAppInstallAd;
			}
		});
		builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {

			@Override
			public void onContentAdLoaded(NativeContentAd nativeContentAd) {
	         	if (loadAdNumber > 0) {
	         		if (Tools.isNetworkAvailable(VideoEditorApplication.getInstance())) {
						ToastUtil.showText("am_def=工作室广告：成功");
					}
	            }
	           	loadAdNumber++;
			
				Logger.debug(TAG, "=========onContentAdLoaded========");
				Context context = mContext;
				setIsLoaded(true);
				mNativeContentAd = nativeContentAd;
			}
		});
		// AdsUtil receives the built loader with both format listeners and this AdListener
		// attached.
		AdsUtil.loadAd(builder.withAdListener(new AdListener() {

					@Override
					public void onAdFailedToLoad(int errorCode) {
						super.onAdFailedToLoad(errorCode);
			         	if (loadAdNumber > 0) {
			         		if (Tools.isNetworkAvailable(VideoEditorApplication.getInstance())) {
								ToastUtil.showText("am_def=工作室广告：失败");
			         		}
			            }
			           	loadAdNumber++;
						Logger.debug(TAG, "=========onAdFailedToLoad=======i="
								+ errorCode);
						Context context = mContext;
						// Reset before the handle is called, so it observes no ready ad.
						setIsLoaded(false);
						MyStudioAdHandle.getInstance().onLoadAdHandle();
					}

					@Override
					public void onAdOpened() {
						// Code to be executed when an ad opens an overlay that
						// covers the screen.
						super.onAdOpened();
						
						Logger.debug(TAG, "=========onAdOpened========");
						Context context = mContext;
						// Needs the context stored by onLoadAd, and sends isIncentiveAd set to
						// false.
						Intent intend = new Intent(mContext, AdsService.class);
						intend.putExtra("isIncentiveAd", false);
						mContext.startService(intend);
					}

				}).build());
    }

    public NativeAppInstallAd getNativeAppInstallAd() {
		return mNativeAppInstallAd;
	}

    /**
     * Returns the last content ad received, or null before one loads.
     */
    public NativeContentAd getNativeContentAd() {
		return mNativeContentAd;
	}
}
