/*
 * Loads one native ad for the material store through an AdLoader that accepts either an
 * app-install ad or a content ad, and keeps the result in one lazily created shared instance.
 * onLoadAd starts the request, the listeners later fill the ad fields and the loaded flag, and
 * isLoaded plus the two getters expose the outcome. The ad unit id is resolved once and cached in
 * mPalcementId. A failed load clears the flag and hands control to MaterialStoreAdHandle, and
 * opening an ad starts AdsService.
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

public class AdMobMaterialStoreAd {
    private static final String TAG = "MaterialStore";
    private static AdMobMaterialStoreAd sAdMobForShare;
    public NativeAppInstallAd	mNativeAppInstallAd;
    public NativeContentAd mNativeContentAd;
    private String PLACEMENT_ID_NORMAL = "YOUR_MATERIAL_STORE_AD_UNIT_ID_NORMAL";
    private String PLACEMENT_ID_LITE = "YOUR_MATERIAL_STORE_AD_UNIT_ID_LITE";
    public String mPalcementId = "";
    private Context mContext;
    /**
     * Set true by either format's loaded callback and false by a failure, so it does not tell
     * which getter holds the ad.
     */
    private boolean isLoaded = false;
    /**
     * Counts every loaded or failed callback. Toasts fire only once it is above zero, so the first
     * result is silent.
     */
    private int loadAdNumber = 0;
    
    /**
     * Returns the first id unless it is null or empty; for example getAdId("", "B") and
     * getAdId(null, "B") both give "B".
     */
    private String getAdId(String admobId, String yeahmobiId) {
        String adIdTag = admobId;
        if (adIdTag == null || "".equals(adIdTag)) {
            adIdTag = yeahmobiId;
        }

        return adIdTag;
    }
	

    /**
     * Created on the first call; later calls return the same object, so ad fields and the cached
     * id outlive any one screen.
     */
    public static AdMobMaterialStoreAd getInstance() {
        if (sAdMobForShare == null) {
            sAdMobForShare = new AdMobMaterialStoreAd();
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
     * Only starts the request; results arrive later through the listeners, not as a return value.
     */
    public void onLoadAd(Context context,String palcementId){
    	// Kept for the listeners, so onAdOpened starts the service from the context of the most
    	// recent call.
    	mContext = context;
    	// Only a held app-install ad stops a new request; a held content ad does not.
    	if(null != mNativeAppInstallAd){
    		return;
    	}
    	// Stays empty when the app is neither the screen recorder nor the lite build, leaving the
    	// caller's id as the only source.
    	String palcement_id_version = "";
    	if (VideoEditorApplication.isScreenRecorderVersion()) {
        	palcement_id_version = PLACEMENT_ID_NORMAL;
    	}else if (VideoEditorApplication.isLiteVersion()) {
        	palcement_id_version = PLACEMENT_ID_LITE;
    	}
    	// Resolved only while the cache is empty, so later palcementId arguments are ignored. If
    	// both ids are empty the cache stays "" and resolution is tried again next call.
    	mPalcementId = ("".equals(mPalcementId))?getAdId(palcementId,palcement_id_version):mPalcementId;
    	
    	Logger.debug(TAG, "==========palcement_id_version="+mPalcementId);
		AdLoader.Builder builder = new AdLoader.Builder(mContext, mPalcementId);
		builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {

			@Override
			public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
	         	// First callback: the count is 0, so no toast, and it becomes 1. Any later result
	         	// shows a toast if the network is up.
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
		// Both format listeners sit on this builder, so the request can be filled by either type.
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
						// Cleared before the handle is called, so isLoaded reads false during that
						// call.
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
						// Marks this as a non-incentive ad for the service.
						Intent intend = new Intent(mContext, AdsService.class);
						intend.putExtra("isIncentiveAd", false);
						mContext.startService(intend);
					}

				}).build());
	
    }

	public NativeAppInstallAd getNativeAppInstallAd() {
		return mNativeAppInstallAd;
	}


    public NativeContentAd getNativeContentAd() {
		return mNativeContentAd;
	}

}
