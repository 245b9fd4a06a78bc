/*
 * Loads a batch of up to five Facebook native ads for a second studio-list placement and gives
 * them out one by one. onLoadAd picks the placement id and starts a NativeAdsManager; when
 * onAdsLoaded fires, the batch is copied into nativeAds and ad_number is set to its size, and
 * getNextNativeAd then walks the batch in load order. A failed load clears the loaded flag and
 * material and calls MyStudioAdHandle. The loading callback and getNextNativeAd share nativeAds,
 * ad_number and mContext.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdsManager;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.service.AdsService;

import lib.video.editor.ui.studio.MyStudioAdHandle;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import lib.video.editor.ads.AdContextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * facebook原生广告管理类 主要针对多个广告请求
 */
public class FaceBookAdMyStudioDef {
	private Context mContext;

	//Facebook广告id
	private final String PLACEMENT_ID_NORMAL = "FACEBOOK_PLACEMENT_ID_MY_STUDIO_DEF_NORMAL";
	private final String PLACEMENT_ID_LITE = "FACEBOOK_PLACEMENT_ID_MY_STUDIO_DEF_LITE";
	/**
	 * Requested batch size; the manager may report fewer unique ads.
	 */
	private final int AD_NUMBER = 5;

	// 当前已经加载完成或者正在加载的广告
	private List<NativeAd> nativeAds;

	private NativeAd mNativeAd;

    public Material material;
	private NativeAdsManager listNativeAdsManager;

	private static FaceBookAdMyStudioDef mFaceBookNativeAd = null;
	private static final String TAG = "MyStudioAd";

	/**
	 * Remaining ads of the current batch; reset by each successful load and decremented on every
	 * hand-out.
	 */
	public int ad_number = 0;

	private Boolean isFirstShowAd = true;

	/**
	 * Creates the instance on the first call without locking and reuses it after that.
	 */
	public static FaceBookAdMyStudioDef getInstace(){
		if(mFaceBookNativeAd == null){
			mFaceBookNativeAd = new FaceBookAdMyStudioDef();
		}
		return mFaceBookNativeAd;
	}

	/**
	 * Computes the index as size - ad_number: with 2 ads loaded, the first call returns index 0,
	 * the second index 1, and later calls return null. Every returned ad gets a fresh listener
	 * whose click handler starts AdsService with mContext; its other callbacks only log.
	 */
	public NativeAd getNextNativeAd() {
		NativeAd nAd = null;
		if (ad_number > 0&& nativeAds.size()>0) {
			nAd = nativeAds.get(nativeAds.size() - ad_number);
			ad_number--;
		}
		if (nAd == null) return null;
		nAd.setAdListener(new NativeAdListener() {
			@Override
			public void onMediaDownloaded(Ad ad) {
				// Native ad finished downloading all assets
				Log.e(TAG, "Native ad finished downloading all assets.");
			}

			@Override
			public void onError(Ad ad, AdError adError) {
				// Native ad failed to load
				Logger.debug(TAG, "facebook Ad failed to load");
			}

			@Override
			public void onAdLoaded(Ad ad) {
				// Native ad is loaded and ready to be displayed
				Logger.debug(TAG , "facebook Ad onAdLoaded");
			}

			@Override
			public void onAdClicked(Ad ad) {
				// Native ad clicked
				Logger.debug(TAG , "facebook Ad Clicked");
				Intent adIntent = new Intent(mContext,AdsService.class);
				adIntent.putExtra("isIncentiveAd",false);
				mContext.startService(adIntent);

			}

			@Override
			public void onLoggingImpression(Ad ad) {
				// Native ad impression
			}
		});
		return nAd;
	}



	public boolean isLoaded(){
		return isLoaded;
	}

	private String getAdId(String placement_id, String locationAd_id) {
		if (placement_id == null || "".equals(placement_id)) {
			return locationAd_id;
		} else {
			return placement_id;
		}
	}

	/**
	 * Resolved on the first load and kept afterwards; while non-empty, the version and
	 * placement_id arguments have no effect.
	 */
	public String mPalcementId = "";
	private boolean isLoaded = false;
	public void onLoadAd(Context context, int placementIdVersion, String placement_id) {
		//适配出现的Exception
		try {
			mContext = context;
			String tmepPlacementId = PLACEMENT_ID_NORMAL;
			// Versions 1 and 2 map to the normal id and 3 to the lite id; any other value keeps
			// the normal id.
			switch (placementIdVersion) {
				case 1:
					tmepPlacementId = PLACEMENT_ID_NORMAL;
					break;
				case 2:
					tmepPlacementId = PLACEMENT_ID_NORMAL;
					break;
				case 3:
					tmepPlacementId = PLACEMENT_ID_LITE;
					break;
			}
			//由外部传入的广告id
			if ("".equals(mPalcementId)) {
				mPalcementId = getAdId(placement_id, tmepPlacementId);
			}
			Logger.debug(TAG, "facebook init");

			// A new manager replaces the field on every call, and the listener reads that field,
			// so ads are pulled from the newest manager.
			listNativeAdsManager = new NativeAdsManager(context, mPalcementId, AD_NUMBER);
			listNativeAdsManager.setListener(new NativeAdsManager.Listener() {
				@Override
				public void onAdsLoaded() {
					if(nativeAds == null){
						nativeAds = new ArrayList<>();
					}
					// Both callbacks increment the same counter starting at 0, so only results
					// after the first show a debug toast.
					if (loadAdNumber > 0) {
						if(Tools.isDebuggable(VideoEditorApplication.getInstance())){
                         ToastUtil.showText("fb工作室广告：成功");
						}
					}
					loadAdNumber++;

					// The list is emptied before refilling, so a reload replaces the old batch.
					nativeAds.clear();
					ad_number = listNativeAdsManager.getUniqueNativeAdCount();
					Logger.debug(TAG, "facebook success ad_number为" + ad_number);
					// The loaded flag is raised before the loop below adds the ads.
					setIsLoaded(true);
					AdContextUtil.prepare();
					int length = ad_number;
					while (length>0) {
						// If nextNativeAd throws, that ad is skipped and the list may be shorter
						// than ad_number.
						try {
							nativeAds.add(listNativeAdsManager.nextNativeAd());
						} catch (Exception e) {
							e.printStackTrace();
						}
						length--;
					}
				}

				@Override
				public void onAdError(AdError error) {
					if (loadAdNumber > 0) {
						if(Tools.isDebuggable(VideoEditorApplication.getInstance())){
							ToastUtil.showText("fb工作室广告：失败");
						}
					}
					loadAdNumber++;

					material = null;
					Logger.debug(TAG, "facebook Native ads manager failed to load" + error.getErrorMessage());
					setIsLoaded(false);
					AdContextUtil.prepare();
					MyStudioAdHandle.getInstance().onLoadAdHandle();
				}
			});
			listNativeAdsManager.loadAds();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private int loadAdNumber = 0;
	public void setIsLoaded(boolean isLoaded) {
		this.isLoaded = isLoaded;
	}

}
