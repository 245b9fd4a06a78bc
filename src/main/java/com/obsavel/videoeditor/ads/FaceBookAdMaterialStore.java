/*
 * Keeps one shared native ad for the material store. onLoadAd picks a placement id and starts a
 * request with all media cached, inside a try block that prints and swallows any exception. Load
 * and error callbacks for the current ad update the loaded flag and a result counter, record
 * events and show debug toasts after the first result. An error also asks MaterialStoreAdHandle to
 * load again. A click records an event and starts AdsService with isIncentiveAd set to false.
 * getNextNativeAd returns the current ad without touching the flag.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.handle.MaterialStoreAdHandle;
import com.obsavel.videoeditor.service.AdsService;

import app.video.editor.stats.EventStats;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Hashtable;

/**
 * FaceBook广告辅助
 */
public class FaceBookAdMaterialStore {
	private final String PLACEMENT_ID_NORMAL = "YOUR_FB_MATERIAL_STORE_PLACEMENT_ID";
	private final String PLACEMENT_ID_LITE = "YOUR_FB_MATERIAL_STORE_LITE_PLACEMENT_ID";
	private static FaceBookAdMaterialStore sFaceBookNativeAdForMaterialStore = null;
	private static final String TAG = "MaterialStore";

	private Context mContext;
	private ImageSize mImageSize;
	private boolean isLoaded = false;
	/**
	 * Counts finished requests, successes and errors alike; toasts need it above zero, so the
	 * first result never toasts.
	 */
	private int loadAdNumber =0;
	private NativeAdListener mAdListener;
	private NativeAd mNativeAd;//广告实例
	public String mPalcementId = "";
	private Deque<NativeAd> mNativeAds = new ArrayDeque<>();
	/**
	 * Returned by getAdsBitmap; nothing in this class puts entries in it.
	 */
	private Hashtable<String, Bitmap> mAdsBitmap = new Hashtable<String, Bitmap>();

	public static FaceBookAdMaterialStore getInstace(){
		if(null == sFaceBookNativeAdForMaterialStore){
			sFaceBookNativeAdForMaterialStore = new FaceBookAdMaterialStore();
		}
		return sFaceBookNativeAdForMaterialStore;
	}

	public void onLoadAd(Context pContext, int palcement_id_version, String ad_id){
		// If construction fails before mNativeAd is reassigned, the previous ad and its state stay
		// in place.
		try {
			this.mContext = pContext;
			String palcementId;

			switch(palcement_id_version){
				case 1:
					palcementId = PLACEMENT_ID_NORMAL;
					break;
				case 3:
					palcementId = PLACEMENT_ID_LITE;
					break;
				default:
					palcementId = PLACEMENT_ID_NORMAL;
			}

			// Resolved only while the field is empty: a non-empty ad_id wins, else the version
			// default, which is then kept for later calls.
			mPalcementId = "".equals(mPalcementId)?getAdId(ad_id, palcementId):mPalcementId;
			Logger.debug(TAG,  "mPlacementId:" + mPalcementId);
			mAdListener = new NativeAdListener(){
				@Override
				public void onAdClicked(Ad arg0){
					Logger.debug(TAG," facebook click");
					EventStats.record();
					Intent service = new Intent(mContext, AdsService.class);
					// AdsService receives isIncentiveAd=false for clicks from this slot.
					service.putExtra("isIncentiveAd", false);
					mContext.startService(service);

				}

				@Override
				public void onAdLoaded(Ad ad) {
					// Drops late callbacks from an ad replaced by a newer onLoadAd.
					if(mNativeAd != null&&mNativeAd==ad){
						// E.g. the first success sees loadAdNumber 0, shows no toast and raises it
						// to 1; later results toast in debug mode.
						if(loadAdNumber>0&& Tools.isDebugMode(VideoEditorApplication.getInstance())){
							ToastUtil.showText("fb\u7d20\u6750\u5546\u5e97\u5e7f\u544a\uff1a\u6210\u529f");
						}
						loadAdNumber++;
						Logger.debug(TAG, "Facebook init sucess");
						setIsLoaded(true);
						EventStats.record();
					}
				}

				@Override
				public void onError(Ad arg0, AdError error){
					// Errors from a superseded request are ignored so they cannot clear the
					// current flag or trigger an extra reload.
					if (arg0 != mNativeAd) return;
					if(loadAdNumber>0&&Tools.isDebugMode(VideoEditorApplication.getInstance())){
						ToastUtil.showText("fb\u7d20\u6750\u5546\u5e97\u5e7f\u544a\uff1a\u5931\u8d25");
					}
					loadAdNumber++;
					setIsLoaded(false);
					Logger.debug(TAG, "face book ad error"+error.getErrorMessage());
					error.getErrorMessage();
					EventStats.record();
					// The handle decides what loads next after the failure.
					MaterialStoreAdHandle.getInstance().onLoadAdHandle();
				}

				@Override
				public void onLoggingImpression(Ad arg0){

				}

				@Override
				public void onMediaDownloaded(Ad ad){
					Log.e(TAG, "Native ad finished downloading all assets.");
				}
			};

			mNativeAd = new NativeAd(mContext, mPalcementId);
			mNativeAd.setAdListener(mAdListener);
			mNativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Repeated calls return the same ad until onLoadAd replaces it.
	 */
	public NativeAd getNextNativeAd(){
		return mNativeAd;
	}

	/**
	 * Returns default_id when id is null or empty, otherwise id unchanged.
	 */
	private String getAdId(String id, String default_id){
		if(null == id || "".equals(id)){
			id = default_id;
		}
		return id;
	}

	public boolean isLoaded(){
		return isLoaded;
	}

	public void setIsLoaded(boolean isLoaded){
		this.isLoaded = isLoaded;
	}

	public Hashtable<String, Bitmap> getAdsBitmap(){
		return mAdsBitmap;
	}

}
