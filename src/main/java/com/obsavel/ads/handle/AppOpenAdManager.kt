/*
 * Loads an AdMob app-open ad and shows it when the process returns to the foreground after
 * MainPagerActivity was paused, logging each load and show step to AnalyticsTracker. Activity
 * callbacks track the current activity and the mainPagerPaused flag, and ProcessLifecycleOwner's
 * ON_START drives onStart(). Neither arrives until register() is called after construction.
 * requestAd() stores the loaded ad and its load time, isAdAvailable() accepts it for four hours,
 * and showAdIfAvailable() gates and shows it. After a dismissal the base channel's adListIndex
 * advances, wrapping through resetIndex(), before loadNext() starts another load.
 */
package com.obsavel.ads.handle

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import ads.channel.BaseAdChannel
import ads3.AdNetworkKeys
import ads3.AdRevenueTracker
import ads3.AdShowChecker
import ads3.AdUtils
import analytics.AnalyticsTracker
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.firebase.analytics.FirebaseAnalytics
import events.AppOpenAdClosedEvent
import java.util.Date
import logging.Logger
import org.greenrobot.eventbus.EventBus
import vip.AdSwitchUtil
import util.ForegroundUtil
import util.PurchaseHelper

class AppOpenAdManager(myApplication: Application) : BaseAdChannel(), Application.ActivityLifecycleCallbacks,
    LifecycleObserver {
    /**
     * The loaded ad; null before the first load and after a dismissal or failed show.
     */
    private var appOpenAd: AppOpenAd? = null
    /**
     * Wall-clock milliseconds of the last successful load; isLoadedWithin() measures the ad's age
     * from it.
     */
    private var loadTime: Long = 0
    private val application: Application
    private var currentActivity: Activity? = null
    /**
     * Holds the latest load callback; each requestAd() that gets past its guard replaces it.
     */
    private var loadCallback: AppOpenAd.AppOpenAdLoadCallback? = null
    /**
     * Label built from the placement and the shortened unit id; each requestAd() overwrites it,
     * and the analytics calls read it at the moment they run.
     */
    private var placement = "unknown"

    /**
     * True from a MainPagerActivity pause until onStart() consumes it or that activity is
     * destroyed; it also picks which analytics label each step logs.
     */
    var mainPagerPaused = false // 标记主页面进入了暂停状态
        private set

    fun requestAd(placement: String, unitId: String?) {
        // Skips the load when a fresh ad is held or unitId is null or empty; isNullOrEmpty lets
        // the compiler treat unitId as non-null afterwards.
        if (isAdAvailable() || unitId.isNullOrEmpty()) {
            Logger.log("already load")
            return
        }
        // Set before the load so the request, success and failure analytics all carry this label.
        this.placement = placement + AdUtils.shortenId(unitId)
        // Create a variable named adRequest and build an ad request.
        val adRequest = buildAdRequest()

        // Create an ad loader and load an ad.
        loadCallback = object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(ad: AppOpenAd) {
                appOpenAd = ad
                loadTime = Date().time
                Logger.log(ad.responseInfo.toString())
                // The label is chosen by mainPagerPaused when the callback runs, not when the load
                // started.
                AnalyticsTracker.getInstance(application.applicationContext)
                    .logAction(if (mainPagerPaused) "切换应用开屏广告加载成功" else "打开应用开屏广告加载成功", this@AppOpenAdManager.placement)
                ad.setOnPaidEventListener { adValue: AdValue ->
                    val bundle = Bundle()
                    // AdValue reports micros, so 2,500,000 becomes 2.5 in the logged value.
                    bundle.putDouble("value", adValue.valueMicros / 1_000_000.0)
                    bundle.putString("currency", "USD")
                    bundle.putString("precisionType", adValue.precisionType.toString())
                    bundle.putString("currencyCode", adValue.currencyCode)
                    if (ad.responseInfo.mediationAdapterClassName != null) {
                        bundle.putString("adNetwork", ad.responseInfo.mediationAdapterClassName)
                    }
                    bundle.putString("adunit", unitId)
                    FirebaseAnalytics.getInstance(application).logEvent("Ad_Impression_Revenue", bundle)
                    AdRevenueTracker.trackAdRevenue(application, adValue)
                }
            }

            // A failed load logs and records analytics only; no retry is scheduled here.
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                // Handle the error.
                Logger.log(loadAdError.toString())
                AnalyticsTracker.getInstance(application)
                    .logAction(if (mainPagerPaused) "切换应用开屏广告加载失败" else "打开应用开屏广告加载失败", this@AppOpenAdManager.placement)
            }
        }

        AppOpenAd.load(
            application, unitId, adRequest,
            AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback!!
        )

        // Written when the request is issued; the load result is reported separately by
        // loadCallback.
        AnalyticsTracker.getInstance(application)
            .logAction(if (mainPagerPaused) "切换应用开屏广告加载" else "打开应用开屏广告加载", this@AppOpenAdManager.placement)
    }


    override fun init() {
    }

    /**
     * Creates and returns a new AdRequest object.
     *
     * @return An AdRequest object.
     */
    private fun buildAdRequest(): com.google.android.gms.ads.AdRequest {
        return AdRequest.Builder().build()
    }

    /**
     * Checks if app open ad is available.
     *
     * @return true if the ad is available.
     */
    fun isAdAvailable(): Boolean {
        Logger.log(appOpenAd ?: "null")
        // An ad counts as available only while it is non-null and younger than four hours.
        return appOpenAd != null && isLoadedWithin(4)
    }

    private fun isLoadedWithin(numHours: Long): Boolean {
        val dateDifference: Long = Date().time - loadTime
        val numMilliSecondsPerHour: Long = 3600000
        // The comparison is strict: four hours gives a limit of 14,400,000 ms, so an ad exactly
        // that old is rejected.
        return dateDifference < numMilliSecondsPerHour * numHours
    }

    public override fun loadAd(placement: String?, adId: String, context: Context?) {
        Logger.log(placement!!)
        if (placement == "ADMOB_DEF") {
        }
        // A null placement throws at placement!!; an empty adId falls back to the fixed unit id,
        // and any other adId is used as given.
        requestAd(placement, if (adId.isEmpty()) "ca-app-pub-0000000000000000/0000000000" else adId)
    }

    /**
     * Shows the ad if one isn't already showing.
     */
    fun showAdIfAvailable(isSwitchScene: Boolean, activity: Activity?): Boolean {
        // Returns true only after show() has been called; the early gating returns do not start a
        // new load.
        if (activity == null) {
            return false
        }
        // The purchase, recording and VIP checks each veto the ad independently.
        val adAllowed = PurchaseHelper.isOpenAdAllowed(application)
        val skipAds = ForegroundUtil.isRecording()
        if (!adAllowed) {
            return false
        }
        if (skipAds) {
            return false
        }
        if (AdSwitchUtil.isVip(application)) {
            return false
        }
        // isShowingAd lives in the companion and is shared by every instance; when an ad is
        // already showing or none is fresh, the else branch calls loadNext().
        if (!isShowingAd && isAdAvailable()) {
            // A refusal from AdShowChecker returns false but keeps the loaded ad for a later call.
            if (!AdShowChecker.checkOpenAd(application, isAdAvailable())) {
                return false
            }
            Logger.log("Will show ad.")
            val fullScreenContentCallback: FullScreenContentCallback =
                object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        // Set the reference to null so isAdAvailable() returns false.
                        appOpenAd = null
                        isShowingAd = false
                        // onStart() passes true, so AppOpenAdClosedEvent is posted only for shows
                        // requested with isSwitchScene false.
                        if (!isSwitchScene) {
                            EventBus.getDefault().post(AppOpenAdClosedEvent())
                        }
                        // Moves to the next ad channel entry before loading: with three entries,
                        // index 2 becomes 3, reaches the size, and resetIndex() is called.
                        adListIndex++
                        if (adListIndex >= getAdChannel().size) {
                            resetIndex()
                        }
                        loadNext(application)
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        Logger.log(adError.toString())
                        // Like dismissal, a failed show drops the ad and loads the next one.
                        appOpenAd = null
                        // Unlike dismissal, no event is posted and adListIndex stays unchanged.
                        isShowingAd = false
                        loadNext(application)
                    }

                    override fun onAdShowedFullScreenContent() {
                        isShowingAd = true
                    }
                }
            // The callback is attached before show() so the dismissal and failure events reach it.
            appOpenAd!!.fullScreenContentCallback = fullScreenContentCallback
            appOpenAd!!.show(activity)

            // Logged as soon as show() has been called, without waiting for
            // onAdShowedFullScreenContent.
            AnalyticsTracker.getInstance(application)
                .logAction(if (mainPagerPaused) "切换应用开屏广告展示成功" else "打开应用开屏广告展示成功", placement)
            return true
        } else {
            Logger.log("Can not show ad.")
            loadNext(application)
        }
        return false
    }

    override fun getAdIds(): Array<String> {
        return AdNetworkKeys.OPEN_ADS
    }

    override fun getName(): String {
        return "opHdl"
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        Logger.log(activity.javaClass.simpleName)
    }

    override fun onActivityDestroyed(activity: Activity) {
        Logger.log(activity.javaClass.simpleName)
        // Destroying MainPagerActivity drops a pending pause, so a later foreground start does not
        // show an ad for it.
        if (activity.javaClass.simpleName == "MainPagerActivity") {
            mainPagerPaused = false
        }
        // The destruction of any activity clears currentActivity, so onStart() waits for another
        // start or resume.
        currentActivity = null
    }

    override fun onActivityPaused(activity: Activity) {
        Logger.log(activity.javaClass.simpleName)
        // Only MainPagerActivity, matched by simple class name, sets the flag that onStart() waits
        // for.
        if (activity.javaClass.simpleName == "MainPagerActivity") {
            mainPagerPaused = true
        }
    }

    override fun onActivityResumed(activity: Activity) {
        Logger.log(activity.javaClass.simpleName)
        currentActivity = activity
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        Logger.log(activity.javaClass.simpleName)
    }

    override fun onActivityStarted(activity: Activity) {
        Logger.log(activity.javaClass.simpleName)
        currentActivity = activity
    }

    override fun onActivityStopped(activity: Activity) {
        Logger.log(activity.javaClass.simpleName)
    }

    companion object {
        private var isShowingAd = false
    }

    /**
     * LifecycleObserver method that shows the app open ad when the app moves to foreground.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        currentActivity?.let {
            // Shows only when returning to MainPagerActivity after it was paused; the flag is
            // cleared first, so one pause yields at most one show attempt.
            if (it.javaClass.simpleName == "MainPagerActivity" && mainPagerPaused) {
                mainPagerPaused = false
                // Passing true suppresses AppOpenAdClosedEvent; enabled takes the result, which is
                // true only when show() was called.
                enabled = showAdIfAvailable(true, it)
            }
        }
    }

    /**
     * init() runs before application is assigned, so it must not read application. Callbacks are
     * registered by register(), once application is set, because they use it.
     */
    init {
        init()
        application = myApplication
    }

    /**
     * Starts following the app's activities and its foreground state (the application calls this
     * once, right after creating the manager).
     */
    fun register(myApplication: Application) {
        // Both registrations pass this object; without them currentActivity and mainPagerPaused
        // are never updated and onStart() never runs.
        myApplication.registerActivityLifecycleCallbacks(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }
}
