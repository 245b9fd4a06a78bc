/*
 * Mirrors AdMobMaterialStoreAd for the material store, with its own ad unit ids and its own shared
 * instance, so both can hold ads at once. onLoadAd builds an AdLoader that takes an app-install or
 * a content ad. The listeners store the ad and set the loaded flag, which isLoaded and the getters
 * read. Failure resets the flag and calls MaterialStoreAdHandle, and an opened ad starts
 * AdsService.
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
import com.obsavel.videoeditor.ads.handle.MaterialStoreAdHandle;
import com.obsavel.videoeditor.service.AdsService;

import common.base.ads.util.AdsUtil;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;

public class AdMobMaterialStoreAdDef {
    private static final String TAG = "MaterialStore";
    private static AdMobMaterialStoreAdDef sAdMobForShare;
    public NativeAppInstallAd	mNativeAppInstallAd;
    public NativeContentAd mNativeContentAd;
    private String PLACEMENT_ID_NORMAL = "YOUR_MATERIAL_STORE_DEF_AD_UNIT_ID_NORMAL";
    private String PLACEMENT_ID_LITE = "YOUR_MATERIAL_STORE_DEF_AD_UNIT_ID_LITE";
    public String mPalcementId = "";
    private Context mContext;
    /**
     * True after either ad type loads and false after a failure. Both ad fields keep their last
     * value either way.
     */
    private boolean isLoaded = false;
    /**
     * Incremented on success and failure alike. A toast shows only when it was already positive,
     * which mutes the first callback.
     */
    private int loadAdNumber = 0;
    
    /**
     * Falls back to the second id only when the first is null or ""; getAdId("A", "B") returns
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
     * Lazily creates the single instance that every caller shares.
     */
    public static AdMobMaterialStoreAdDef getInstance() {
        if (sAdMobForShare == null) {
            sAdMobForShare = new AdMobMaterialStoreAdDef();
        }
        return sAdMobForShare;
    }
    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }
	
    /**
     * Asynchronous: returns as soon as the request is handed to AdsUtil.
     */
    public void onLoadAd(Context context,String palcementId){
    	mContext = context;
    	// Skips reloading only while an app-install ad is held, and keeps the newer context
    	// anyway.
    	if(null != mNativeAppInstallAd){
    		return;
    	}
    	String palcement_id_version = "";
    	// The screen recorder check comes first, so it wins if both version checks are true.
    	if (VideoEditorApplication.isScreenRecorderVersion()) {
        	palcement_id_version = PLACEMENT_ID_NORMAL;
    	}else if (VideoEditorApplication.isLiteVersion()) {
        	palcement_id_version = PLACEMENT_ID_LITE;
    	}
    	// Example: with an empty cache, a caller id of "" and a lite build, the cache becomes
    	// PLACEMENT_ID_LITE and stays so for every later call.
    	mPalcementId = ("".equals(mPalcementId))?getAdId(palcementId,palcement_id_version):mPalcementId;
    	
    	Logger.debug(TAG, "==========palcement_id_version="+mPalcementId);
		AdLoader.Builder builder = new AdLoader.Builder(mContext, mPalcementId);
		builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {

			@Override
			public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
	         	// With count 0 nothing shows; from the second result on, a toast shows when the
	         	// network is available.
	         	if (loadAdNumber > 0) {
	         		if (Tools.isNetworkAvailable(VideoEditorApplication.getInstance())) {
						ToastUtil.showText("am=素材商店广告：成功");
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
						ToastUtil.showText("am=素材商店广告：成功");
					}
	            }
	           	loadAdNumber++;
			
				Logger.debug(TAG, "=========onContentAdLoaded========");
				Context context = mContext;
				setIsLoaded(true);
				mNativeContentAd = nativeContentAd;
			}
		});
		// The AdListener covers failure and open events for whichever format the request targets.
		AdsUtil.loadAd(builder.withAdListener(new AdListener() {

					@Override
					public void onAdFailedToLoad(int errorCode) {
						super.onAdFailedToLoad(errorCode);
			         	if (loadAdNumber > 0) {
			         		if (Tools.isNetworkAvailable(VideoEditorApplication.getInstance())) {
								ToastUtil.showText("am=素材商店广告：失败");
			         		}
			            }
			           	loadAdNumber++;
						Logger.debug(TAG, "=========onAdFailedToLoad=======i="
								+ errorCode);
						Context context = mContext;
						// Reset before the handle runs, so it sees no ad as ready.
						setIsLoaded(false);
						MaterialStoreAdHandle.getInstance().onLoadAdHandle();
					}

					@Override
					public void onAdOpened() {
						// Code to be executed when an ad opens an overlay that
						// covers the screen.
						super.onAdOpened();
						
						Logger.debug(TAG, "=========onAdOpened========");
						Context context = mContext;
						// Uses the stored context, so it depends on onLoadAd having run first.
						Intent intend = new Intent(mContext, AdsService.class);
						intend.putExtra("isIncentiveAd", false);
						mContext.startService(intend);
					}

				}).build());
    }

    /**
     * Null until an app-install ad has loaded.
     */
    public NativeAppInstallAd getNativeAppInstallAd() {
		return mNativeAppInstallAd;
	}


    /**
     * Null until a content ad has loaded.
     */
    public NativeContentAd getNativeContentAd() {
		return mNativeContentAd;
	}


}
