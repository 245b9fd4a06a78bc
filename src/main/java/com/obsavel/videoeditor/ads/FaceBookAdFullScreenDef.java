/*
 * Keeps one shared native ad for a full-screen slot. onLoadAd picks a placement id, creates a
 * NativeAd, attaches a listener and starts the request with all media cached. When the matching ad
 * loads, the loaded flag is set, an event is recorded, and the icon is preloaded, followed by the
 * cover image. On an error for the current ad, the flag is cleared and FullScreenAdHandle is asked
 * to load again. Callers take the ad through getNextNativeAd, which also clears the flag and asks
 * the handle for the next one.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.handle.FullScreenAdHandle;

import common.base.ads.util.AdsUtil;
import com.obsavel.videoeditor.tool.Logger;

/**
 * FaceBook广告辅助
 */
public class FaceBookAdFullScreenDef {
	private final String PLACEMENT_ID_NORMAL = "YOUR_FB_FULL_SCREEN_PLACEMENT_ID";
	private final String PLACEMENT_ID_LITE = "YOUR_FB_FULL_SCREEN_LITE_PLACEMENT_ID";
	/**
	 * Created on the first getInstace call and shared after that.
	 */
	private static FaceBookAdFullScreenDef mFaceBookNativeAd = null;
	private static final String TAG = "FullScreenAD";
	
	public NativeAd ad = null;
	private Context mContext;
	/**
	 * Set true only when the current request loads; cleared by its error or by getNextNativeAd.
	 */
	private boolean isLoaded = false;
	private NativeAdListener mAdListener;
	/**
	 * The most recent request; callbacks carrying any other Ad are ignored by comparing against
	 * this reference.
	 */
	private NativeAd mNativeAd;//广告实例
	/**
	 * Once non-empty it is kept, so the ad_id and version passed to later onLoadAd calls no longer
	 * change the placement.
	 */
	public String mPalcementId = "";

	public static FaceBookAdFullScreenDef getInstace(){
		if(null == mFaceBookNativeAd){
			mFaceBookNativeAd = new FaceBookAdFullScreenDef();
		}
		return mFaceBookNativeAd;
	}

	/**
	 * Builds the ad, attaches the listener and starts the request. Version 3 picks
	 * the lite id, while 1 and any other value pick the normal id.
	 */
	public void onLoadAd(Context pContext, int palcement_id_version, String ad_id){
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

		// Only resolved while the field is empty: a non-empty ad_id wins, otherwise the version
		// default; e.g. a first call with ad_id "" and version 3 stores the lite id, and a later
		// call with ad_id "x" still reuses it.
		mPalcementId = "".equals(mPalcementId)?getAdId(ad_id, palcementId):mPalcementId;
		mAdListener = new NativeAdListener(){
			@Override
			public void onAdClicked(Ad arg0){
			}

			@Override
			public void onAdLoaded(Ad ad) {

				// Drops late callbacks from an earlier NativeAd that a newer onLoadAd replaced.
				if(mNativeAd != null && mNativeAd == ad){
					Logger.info(TAG,"facebook_def success");
					setIsLoaded(true);

					//预加载两个图片url，一个是大图一个是icon
					String coverImageUrl=" ";
					// An empty cover URL makes loadImage return at once, so only the icon is
					// fetched.
					if (mNativeAd.getAdCoverImage() == null) {
						coverImageUrl="";
					}else{
						coverImageUrl = mNativeAd.getInternalNativeAd().getAdCoverImage().getUrl();
					}
					String finalCoverImageUrl = coverImageUrl;
					// The cover request is chained into all three terminal callbacks, so it starts
					// once the icon attempt ends, whatever its outcome.
					VideoEditorApplication.getInstance().loadImage(mNativeAd.getInternalNativeAd().getAdIcon().getUrl(), null, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							loadImage(finalCoverImageUrl);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							loadImage(finalCoverImageUrl);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							loadImage(finalCoverImageUrl);
						}
					});
					AdsUtil.recordEvent("ad_full_screen_re",mContext);
				}
			}

			@Override
			public void onError(Ad arg0, AdError error){
				// Errors from a superseded request are ignored so they cannot clear the flag of
				// the current one.
				if (arg0 != mNativeAd) return;
				setIsLoaded(false);
				Logger.info(TAG,"FaceBook_def onAdError errorCode:" + error.getErrorCode() + " errorMsg:" + error.getErrorMessage());
				//重新请求
				FullScreenAdHandle.getInstance().onLoadAdHandle();
			}

			@Override
			public void onLoggingImpression(Ad arg0){

			}

			@Override
			public void onMediaDownloaded(Ad ad){
				Log.e(TAG, "Native ad finished downloading all assets.");
			}
		};

		// Replacing the field before loadAd makes this the ad whose callbacks are acted on.
		mNativeAd = new NativeAd(mContext, mPalcementId);
		mNativeAd.setAdListener(mAdListener);
		mNativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
	}

	public NativeAd getNextNativeAd(){
		// Clears the flag and asks the handle for another ad before returning whatever the field
		// holds at that point.
		setIsLoaded(false);
		FullScreenAdHandle.getInstance().onLoadAdHandle();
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

	private void loadImage(String url) {
		// Null or empty URL, as set when the ad has no cover image, skips the request.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// Results are ignored; the call is made only for its effect in the application's image
		// loader.
		VideoEditorApplication.getInstance().loadImage(url, null, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});
	}
}
