/*
 * Fetches a batch of Facebook native ads for the home ad wall and hands them out one at a time
 * from a queue, through a lazily created single instance. initNativeAd picks the placement id from
 * the app version, creates the NativeAdsManager once and starts a load. onAdsLoaded moves each
 * unique ad into the deque, and onAdError marks the load as failed. getNextNativeAd takes ads from
 * the front, detaches the ad shown before, and starts a new load when the queue runs dry. The
 * isLoading and isLoaded flags are shared between the callbacks and the request path, and
 * initNativeAd must run first because every reload is skipped while the manager is null.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdsManager;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Hashtable;

import ads3.AdNetworkKeys;
import app.util.DeviceUtil;

/**
 * facebook广告管理类
 */
public class FaceBookAdPopHome implements NativeAdsManager.Listener {
    private static final String TAG = "FaceBookNativeAdPopHome";
    private final String PLACEMENT_ID_NORMAL = "YOUR_FACEBOOK_PLACEMENT_ID_NORMAL"; //正版 facebookId
    private final String PLACEMENT_ID_LITE = "YOUR_FACEBOOK_PLACEMENT_ID_LITE"; //lite facebookId
    /**
     * Sent to NativeAdsManager as the requested batch size; how many ads are actually queued is
     * decided by getUniqueNativeAdCount in onAdsLoaded.
     */
    private final int AD_NUMBER = 5; //广告缓存数量
    private static FaceBookAdPopHome mFaceBookNativeAd;
    private Context mContext;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static FaceBookAdPopHome getInstace() {
        if (mFaceBookNativeAd == null) {
            mFaceBookNativeAd = new FaceBookAdPopHome();
        }
        return mFaceBookNativeAd;
    }

    private NativeAdsManager listNativeAdsManager = null;
    public Material material; //广告素材信息

    /**
     * Starts true so that the empty-queue branch of getNextNativeAd does not start a second
     * request before the first load reports back.
     */
    private boolean isLoading = true; //广告是否正在加载
    /**
     * Used as a FIFO queue: onAdsLoaded appends at the back and getNextNativeAd takes from the
     * front.
     */
    private Deque<NativeAd> mNativeAds = new ArrayDeque<NativeAd>(); //广告缓存链表
    private boolean isLoaded = false; //是否加载成功
    private Hashtable<String, Bitmap> mAdsBitmap = new Hashtable<String, Bitmap>(); //保存下载的广告图片
    /**
     * The ad currently on screen, which getNextNativeAd unregisters and replaces each time it
     * finds a queued ad.
     */
    public NativeAd ad; //界面展示用的广告
    public String mPalcementId = "";

    /**
     * Returns the live table rather than a copy, so changes made by callers are seen here.
     */
    public Hashtable<String, Bitmap> getAdsBitmap() {
        return mAdsBitmap;
    }

    /**
     * 从缓存中读取广告数量
     */
    public int getCount() {
        return mNativeAds.size();
    }

    /**
     * 获取下一条广告
     */
    public NativeAd getNextNativeAd() {
        Logger.debug(TAG, TAG + " get next ad ==" + getCount());
        if (getCount() > 0) {
            //广告展示在UI界面

            if (ad != null) {
                ad.unregisterView();
                ad = null;
            }

            Logger.debug(TAG, TAG + " get next ad sucess");


            ad = mNativeAds.pollFirst();
            // If that poll took the last queued ad, a refill starts now while the taken ad is
            // still shown. For example, with one ad queued the count drops to 0 and loadAds runs.
            // This path does not check isLoading.
            if (getCount() == 0) {
                //广告已经用掉，重置加载状态
                if (listNativeAdsManager != null) {
                    Logger.debug(TAG, "face book get new 2");
                    // The listener is set again before every reload so the results come back to
                    // onAdsLoaded and onAdError on this instance.
                    listNativeAdsManager.setListener(this);
                    isLoading = true;
                    setLoaded(false);
                    listNativeAdsManager.loadAds();
                }
            }

            // The shown ad gets a new listener on each hand-out; only clicks are acted on, by
            // reporting an analytics event.
            ad.setAdListener(new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {

                }

                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {
                    Logger.info(AdNetworkKeys.PREFIX, "facebook应用墙广告点击");
                    WindowHelper.reportEvent(mContext, "ADS_HOME_WALL_FACEBOOK_CLICKED");
                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });

            return ad;
        } else {
            //广告已经用掉，重置加载状态
            if (listNativeAdsManager != null && !isLoading) {
                Logger.debug(TAG, "face book get another 2");
                listNativeAdsManager.setListener(this);
                isLoading = true;
                setLoaded(false);
                listNativeAdsManager.loadAds();
            }

            // Callers get null whenever nothing is queued, including while a load is still in
            // progress.
            return null;
        }
    }

    public void initNativeAd(Context context) {
        mContext = context;
        String mPlacementId = PLACEMENT_ID_NORMAL;
        // The lite placement is used only when the app is the lite build and not the
        // screen-recorder build; every other case uses the normal id.
        if (!VideoEditorApplication.isScreenRecorderVersion() && VideoEditorApplication.isLiteVersion()) {
            mPlacementId = PLACEMENT_ID_LITE;
        }
        Logger.info(AdNetworkKeys.PREFIX, "facebook应用墙广告初始化并加载物料");
        Logger.debug(TAG, "FaceBookNativeAdPopHome.onLoadAd mPlacementId:" + mPlacementId);
        mPalcementId = mPlacementId;
        // The manager is built only once, so later calls reload with the placement id from the
        // first call, even if mPalcementId has changed since.
        if (listNativeAdsManager == null) {
            //初始化facebook广告
            listNativeAdsManager = new NativeAdsManager(context, mPlacementId, AD_NUMBER);
        }

        listNativeAdsManager.setListener(this);
        listNativeAdsManager.loadAds();
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setLoaded(boolean flag) {
        isLoaded = flag;
    }

    /**
     * 广告加载成功
     */
    @Override
    public void onAdsLoaded() {
        Logger.info(AdNetworkKeys.PREFIX, "facebook应用墙广告加载成功");
        WindowHelper.reportEventWithValue(mContext, "ADS_HOME_WALL_FACEBOOK_SUCCESSFUL", DeviceUtil.getLanguage());
        isLoading = false; //广告加载完成
        setLoaded(true);
        int adCount = listNativeAdsManager.getUniqueNativeAdCount();
        Logger.debug(TAG, "FaceBookNativeAdPopHome.onAdsLoaded ad number:" + adCount);
        for (int i = 0; i < adCount; i++) {
            NativeAd tempAd = listNativeAdsManager.nextNativeAd();
            mNativeAds.addLast(tempAd);

        }
    }

    /**
     * 广告加载失败
     */
    @Override
    public void onAdError(AdError adError) {
        // The queue is left as it is. Clearing isLoading lets the next call of getNextNativeAd on
        // an empty queue try again.
        Logger.info(AdNetworkKeys.PREFIX, "facebook应用墙广告加载失败");
        WindowHelper.reportEventWithValue(mContext, "ADS_HOME_WALL_FACEBOOK__FAILED", adError.getErrorMessage() + "=" + DeviceUtil.getLanguage());
        this.material = null;
        isLoading = false; //广告加载结束
        setLoaded(false);
        Logger.debug(TAG, "FaceBookNativeAdPopHome.onAdError errorCode:" + adError.getErrorCode() + " errorMsg:" + adError.getErrorMessage());
    }

}
