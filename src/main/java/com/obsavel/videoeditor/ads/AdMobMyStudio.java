/*
 * Fetches a native ad for the studio screen with an AdLoader that can return either an app-install
 * or a content ad, and keeps it in a lazily created singleton. A call to onLoadAd fixes the ad
 * unit id on first use and starts the request. The listeners then store the ad and set the flag
 * that isLoaded reports. On failure the flag drops and MyStudioAdHandle is asked to act, while an
 * opened ad launches AdsService.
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

public class AdMobMyStudio {
    private static final String TAG = "MyStudioAd";
    private static AdMobMyStudio sAdMobMyStudio;
    public NativeAppInstallAd	mNativeAppInstallAd;
    public NativeContentAd mNativeContentAd;
    private String PLACEMENT_ID_NORMAL = "YOUR_MY_STUDIO_AD_UNIT_ID_NORMAL";
    private String PLACEMENT_ID_LITE = "YOUR_MY_STUDIO_AD_UNIT_ID_LITE";
    public String mPalcementId = "";
    private Context mContext;
    /**
     * Reports whether some ad is ready without saying which type; true on either load callback and
     * false on failure.
     */
    private boolean isLoaded = false;
    /**
     * Shared by all three callbacks. While it is 0 no toast appears, and each callback adds one.
     */
    private int loadAdNumber = 0;
    
    /**
     * The caller's id wins when it is non-empty. Only null or "" selects the version id.
     */
    private String getAdId(String admobId, String yeahmobiId) {
        String adIdTag = admobId;
        if (adIdTag == null || "".equals(adIdTag)) {
            adIdTag = yeahmobiId;
        }

        return adIdTag;
    }
	

    /**
     * The first call constructs the instance, and every later call gets the same one.
     */
    public static AdMobMyStudio getInstance() {
        if (sAdMobMyStudio == null) {
            sAdMobMyStudio = new AdMobMyStudio();
        }
        return sAdMobMyStudio;
    }
    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }
	
    /**
     * Results come back through the anonymous listeners below, after this method returns.
     */
    public void onLoadAd(Context context,String palcementId){
    	mContext = context;
    	// A loaded app-install ad blocks a new request, but a loaded content ad does not.
    	if(null != mNativeAppInstallAd){
    		return;
    	}
    	// Empty unless a known build type matches, and then only the caller's id can supply a
    	// value.
    	String palcement_id_version = "";
    	if (VideoEditorApplication.isScreenRecorderVersion()) {
        	palcement_id_version = PLACEMENT_ID_NORMAL;
    	}else if (VideoEditorApplication.isLiteVersion()) {
        	palcement_id_version = PLACEMENT_ID_LITE;
    	}
    	// Set only while empty: a first call with "X" caches "X", and a later call with "Y" still
    	// uses "X".
    	mPalcementId = ("".equals(mPalcementId))?getAdId(palcementId,palcement_id_version):mPalcementId;
    	
    	Logger.debug(TAG, "==========palcement_id_version="+mPalcementId);
		AdLoader.Builder builder = new AdLoader.Builder(mContext, mPalcementId);
		builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {

			@Override
			public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
	         	// Results after the first show a toast, and only while the network is reachable.
	         	if (loadAdNumber > 0) {
	         		if (Tools.isNetworkAvailable(VideoEditorApplication.getInstance())) {
						ToastUtil.showText("am=工作室广告：成功");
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
						ToastUtil.showText("am=工作室广告：成功");
					}
	            }
	           	loadAdNumber++;
			
				Logger.debug(TAG, "=========onContentAdLoaded========");
				Context context = mContext;
				setIsLoaded(true);
				mNativeContentAd = nativeContentAd;
			}
		});
		// The built loader carries both format listeners and this AdListener, and AdsUtil sends
		// the request.
		AdsUtil.loadAd(builder.withAdListener(new AdListener() {

					@Override
					public void onAdFailedToLoad(int errorCode) {
						super.onAdFailedToLoad(errorCode);
			         	if (loadAdNumber > 0) {
			         		if (Tools.isNetworkAvailable(VideoEditorApplication.getInstance())) {
								ToastUtil.showText("am=工作室广告：失败");
			         		}
			            }
			           	loadAdNumber++;
						Logger.debug(TAG, "=========onAdFailedToLoad=======i="
								+ errorCode);
						Context context = mContext;
						// Cleared before MyStudioAdHandle runs, so isLoaded is false during that
						// call.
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
						// Relies on mContext from the most recent onLoadAd, and passes
						// isIncentiveAd as false.
						Intent intend = new Intent(mContext, AdsService.class);
						intend.putExtra("isIncentiveAd", false);
						mContext.startService(intend);
					}

				}).build());
    }

    /**
     * Returns the last app-install ad received, or null if none has loaded.
     */
    public NativeAppInstallAd getNativeAppInstallAd() {
		return mNativeAppInstallAd;
	}


    public NativeContentAd getNativeContentAd() {
		return mNativeContentAd;
	}
}
