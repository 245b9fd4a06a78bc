/*
 * Requests a batch of up to five Facebook native ads for the studio list and hands them out one at
 * a time. onLoadAd resolves a placement id and starts a NativeAdsManager; its onAdsLoaded callback
 * refills nativeAds and sets ad_number to the count, after which each getNextNativeAd call returns
 * the next ad in load order until the count runs out. On error the loaded flag is cleared,
 * material is dropped and MyStudioAdHandle is called. nativeAds, ad_number and mContext are shared
 * by the loading callback and the hand-out method.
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

import app.ads.tags.AdTags;
import lib.video.editor.ui.studio.MyStudioAdHandle;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import lib.video.editor.ads.AdContextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * facebook原生广告管理类 主要针对多个广告请求
 */
public class FaceBookAdMyStudio {
	private Context mContext;

	//Facebook广告id
	private final String PLACEMENT_ID_NORMAL = "FACEBOOK_PLACEMENT_ID_MY_STUDIO_NORMAL";
	private final String PLACEMENT_ID_LITE = "FACEBOOK_PLACEMENT_ID_MY_STUDIO_LITE";
	/**
	 * Upper bound passed to NativeAdsManager; the unique count it reports can be lower.
	 */
	private final int AD_NUMBER = 5;

	// 当前已经加载完成或者正在加载的广告
	private List<NativeAd> nativeAds;

	private NativeAd mNativeAd;

    public Material material;
	private NativeAdsManager listNativeAdsManager;

	private static FaceBookAdMyStudio mFaceBookNativeAd = null;
	private static final String TAG = "MyStudioAd";

	/**
	 * Ads of the current batch not yet handed out; getNextNativeAd counts it down to zero and each
	 * successful load resets it.
	 */
	public int ad_number = 0;

	private Boolean isFirstShowAd = true;

	/**
	 * Lazily creates the one instance on first use, with no locking, and returns it on every later
	 * call.
	 */
	public static FaceBookAdMyStudio getInstace(){
		if(mFaceBookNativeAd == null){
			mFaceBookNativeAd = new FaceBookAdMyStudio();
		}
		return mFaceBookNativeAd;
	}

	/**
	 * Indexes from the front with size - ad_number: with 3 ads loaded, successive calls return
	 * index 0, 1 and 2, then null once ad_number reaches 0. Each returned ad gets a new listener
	 * that only logs, and on click starts AdsService with mContext.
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
				Logger.info(AdTags.TAG , "facebook工作室列表广告点击");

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
	 * Once non-empty it is kept, so later onLoadAd calls ignore their version and placement_id
	 * arguments.
	 */
	public String mPalcementId = "";
	private boolean isLoaded = false;

	public void onLoadAd(Context context, int placementIdVersion, String placement_id) {
		//适配出现的Exception
		try {
			mContext = context;
			String tmepPlacementId = PLACEMENT_ID_NORMAL;
			// Versions 1 and 2 select the normal id, 3 the lite id, and any other value keeps the
			// normal default.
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
			Logger.debug(TAG, "facebook init"+mPalcementId);

			// Each call builds a new manager in the field that the listener reads, so the batch is
			// pulled from the latest manager.
			listNativeAdsManager = new NativeAdsManager(context, mPalcementId, AD_NUMBER);
			listNativeAdsManager.setListener(new NativeAdsManager.Listener() {
				@Override
				public void onAdsLoaded() {
					if(nativeAds == null){
						nativeAds = new ArrayList<>();
					}
					// loadAdNumber counts successes and errors together from 0, so debug toasts
					// appear only from the second result onward.
					if (loadAdNumber > 0) {
						if(Tools.isDebuggable(VideoEditorApplication.getInstance())){
							ToastUtil.showText("fb工作室广告：成功");
						}
					}
					loadAdNumber++;

					// Clearing first makes a reload replace the previous batch rather than append
					// to it.
					nativeAds.clear();
					ad_number = listNativeAdsManager.getUniqueNativeAdCount();
					Logger.debug(TAG, "facebook success ad_number为" + ad_number);
					// The flag is set before the loop below fills nativeAds.
					setIsLoaded(true);
					AdContextUtil.prepare();
					int length = ad_number;
					while (length>0) {
						// A failing nextNativeAd is skipped, so nativeAds can end up with fewer
						// entries than ad_number.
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
