/*
 * Manages one AdMob interstitial that the whole app shares through static state. loadAds either
 * requests an ad or shows one that is already loaded, depending on the mode. The AdListener
 * callbacks then update the static load and display flags as the ad loads, opens, closes or fails.
 * The mode that loadAds stores is read later by onAdLoaded, so a request made with
 * MODE_LOAD_AND_SHOW shows itself when it arrives. closeAd dismisses a showing ad by injecting a
 * back key press from a background thread, unless the user left the app through the ad.
 */
package com.obsavel.videoeditor.ads;

import android.annotation.SuppressLint;
import android.app.Instrumentation;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.obsavel.videoeditor.VideoEditorApplication;

/**
 * admob插屏广告
 */
public class InterstitialAdUtil {
    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static InterstitialAdUtil interstitialAdUtil;

    /**
     * Static, so every instance shares one ad object; init builds it only once, so it keeps the
     * context from the first call.
     */
    private static InterstitialAd interstitial;
    /**
     * Standard版本插屏广告单位ID
     */
    private static final String AD_UNIT_ID_NORMAL = "YOUR_ADMOB_INTERSTITIAL_ID_NORMAL";

    /**
     * Standard版本使用inmobi sdk广告单位ID
     */
    private static final String AD_UNIT_ID_NORMAL_ADD_INMOBI = "YOUR_ADMOB_INTERSTITIAL_ID_NORMAL_ADD_INMOBI";

    /**
     * Beta版本插屏广告单位ID
     */
    private static final String AD_UNIT_ID_BETA_ADD_INMOBI = "YOUR_ADMOB_INTERSTITIAL_ID_BETA_ADD_INMOBI";

    /**
     * Lite版本插屏广告单位ID
     */
    private static final String AD_UNIT_ID_Lite = "YOUR_ADMOB_INTERSTITIAL_ID_LITE";

    /**
     * Tells loadAds, and later onAdLoaded, whether a ready ad should be shown, fetched, or both.
     */
    public static final int MODE_LOAD_ONLY = 0;
    public static final int MODE_SHOW_ONLY = 1;
    public static final int MODE_LOAD_AND_SHOW = 2;

    // 广告显示状态
    private static boolean isDisplay = false;

    // 广告加载状态
    public static final int STATE_LOAD_IDLE = 0;
    public static final int STATE_LOAD_DOING = 1;
    public static final int STATE_LOAD_SUCCESSFUL = 2;

    // set mode and state
    private static int loadMode = MODE_LOAD_ONLY;
    /**
     * While this is STATE_LOAD_DOING, loadAds returns early, so requests never overlap; a close or
     * a failed load resets it to idle.
     */
    private static int loadState = STATE_LOAD_IDLE;

    // 插屏广告自动关闭延时时间，单位ms
    private static final int AD_AUTO_CLOSE_DELAY_TIME = 6000;

    // 广告自动关闭开关
    private static final boolean ENABLE_AD_AUTO_CLOSE = false;

    // 是否允许自动关闭广告
    private static boolean permitAutoCloseAd = true;

    /**
     * 静态方法获取对象
     *
     * @param context
     * @return
     */
    @SuppressWarnings("javadoc")
    public static InterstitialAdUtil getInstance(Context context) {
        // A second call ignores its context and returns the existing object.
        if (interstitialAdUtil == null)
            interstitialAdUtil = new InterstitialAdUtil(context);
        return interstitialAdUtil;
    }

    @SuppressLint("HandlerLeak")
    public InterstitialAdUtil(Context context) {
        // Because init checks for null, building another instance directly does not replace the
        // shared ad.
        init(context);
    }

    /**
     * 初始化广告数据
     *
     * @param context
     */
    public void init(Context context) {
        // Create the interstitial
        if (interstitial == null) {
            interstitial = new InterstitialAd(context);
            // The pro-free check runs before the lite check, so if both are true the beta unit is
            // used; otherwise the standard InMobi unit is the default.
            String adUnitId = AD_UNIT_ID_NORMAL_ADD_INMOBI;
            if (VideoEditorApplication.isProFreeVersion()) {
                adUnitId = AD_UNIT_ID_BETA_ADD_INMOBI;
            } else if (VideoEditorApplication.isLiteVersion()) {
                adUnitId = AD_UNIT_ID_Lite;
            }
            interstitial.setAdUnitId(adUnitId);

            AdListener adListener = new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // display ad if mode has load_and_show
                    if (loadMode == MODE_LOAD_AND_SHOW) {
                        displayInterstitial();
                    }
                    // set state to successful
                    setLoadState(STATE_LOAD_SUCCESSFUL);
                }

                @Override
                public void onAdClosed() {
                    // Resetting to idle lets the next loadAds request a fresh ad, because the
                    // closed one can't be shown again.
                    super.onAdClosed();
                    // set display state to idle
                    setDisplayState(false);
                    // set load state to idle
                    setLoadState(STATE_LOAD_IDLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // set display state to idle
                    setDisplayState(false);
                    // set load state to idle
                    setLoadState(STATE_LOAD_IDLE);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    // set display state to displaying
                    setDisplayState(true);
                }

                @Override
                public void onAdLeftApplication() {
                    // This blocks closeAd; displayInterstitial turns it back on the next time an
                    // ad is shown.
                    super.onAdLeftApplication();
                    // 离开应用后不再自动关闭广告
                    permitAutoCloseAd = false;
                }
            };
            interstitial.setAdListener(adListener);
        }
    }

    /**
     * 设置广告显示状态
     *
     * @param isDisplay
     */
    private static void setDisplayState(boolean isDisplay) {
        InterstitialAdUtil.isDisplay = isDisplay;
    }

    /**
     * 加载广告
     *
     * @param mode
     */
    public void loadAds(int mode) {
        // permit load ad if ad isn't displaying
        if (isDisplay == false) {
            // don't load ad if is loading
            if (loadState == STATE_LOAD_DOING) {
                // Returns before setLoadMode, so the in-flight request keeps the mode it started
                // with.
                return;
            }

            // set mode, if mode is show only ,need check interstitial is
            // loaded, don't do other things
            setLoadMode(mode);

            // For example, with MODE_SHOW_ONLY and nothing loaded, the call does nothing at all
            // and starts no request.
            if (mode == InterstitialAdUtil.MODE_SHOW_ONLY && !isLoaded()) {
                return;
            }
            // if interstitial is loaded
            if (isLoaded()) {
                // With MODE_LOAD_ONLY and an ad already loaded, nothing happens, and the ad stays
                // ready for a later show.
                if (mode == InterstitialAdUtil.MODE_LOAD_AND_SHOW
                        || mode == InterstitialAdUtil.MODE_SHOW_ONLY) {
                    displayInterstitial();
                }
                return;
            } else {
                // The builder registers each listed device ID as a test device for this request.
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                        .addTestDevice("32F995FBE35508C11B7F5DF4A0F010B0")
                        .addTestDevice("0435CE93DE35CA05C2A03369E01858F3")
                        .addTestDevice("C3C4018433C38479DF6562908DB9A97E")
                        .addTestDevice("6450B6BA6EDA22C37DD2838F6C0680FD")
                        .build();
                // set current load state to doing
                setLoadState(STATE_LOAD_DOING);

                // The state is set to loading before this call, so repeat calls are turned away
                // until a callback resets it.
                interstitial.loadAd(adRequest);
            }
        }
    }

    /**
     * 显示广告
     */
    private static void displayInterstitial() {
        // permit display ad if ad isn't displaying
        if (isDisplay == false && interstitial.isLoaded()) {
            // The display flag is set right after show() rather than waiting for onAdOpened, which
            // stops a second show in the meantime.
            interstitial.show();
            setDisplayState(true);
            // allow ad be closed
            permitAutoCloseAd = true;
        }
    }

    private void setLoadMode(int mode) {
        loadMode = mode;
    }

    private static void setLoadState(int state) {
        loadState = state;
    }

    /**
     * 返回广告显示状态
     *
     * @return
     */
    public static boolean isDisplay() {
        return isDisplay;
    }

    /**
     * 当前广告是否加载完毕
     *
     * @return
     */
    public static boolean isLoaded() {
        // Returns false until init has created the interstitial.
        if (interstitial != null)
            return interstitial.isLoaded();
        return false;
    }

    /**
     * 设置定时关闭Ad的时间
     *
     * @param delayTime 单位ms
     */
    @SuppressLint("HandlerLeak")
    private static void closeAdTimer(long delayTime) {
        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one; closeAd runs once after delayTime ms.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 自动关闭当前广告
                InterstitialAdUtil.closeAd();
            }
        }.sendEmptyMessageDelayed(0, delayTime);
    }

    /**
     * 通过触发返回键关闭广告对话框
     */
    public static void closeAd() {
        if (permitAutoCloseAd) {
            // Instrumentation.sendKeyDownUpSync cannot be called on the main thread, so the back
            // key is sent from a new thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (InterstitialAdUtil.isDisplay()) {
                        // The flag is cleared before the key is sent, so a second closeAd call
                        // that arrives meanwhile won't send another back press.
                        InterstitialAdUtil.setDisplayState(false);
                        Instrumentation mInstrumentation = new Instrumentation();
                        mInstrumentation.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                    }
                }
            }).start();
        }
    }

}
