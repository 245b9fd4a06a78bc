/*
 * Loads a single AdMob app-open ad and shows it when the process comes back to the foreground
 * while RecordFinishActivity is the current activity. Activity callbacks keep track of the current
 * activity, and ProcessLifecycleOwner events drive onStart() and onDestroy(). Neither arrives
 * until register() is called after construction. requestAd() stores a loaded ad with its load
 * time, isAdAvailable() accepts it for four hours, and showAdIfAvailable() runs a chain of gating
 * checks before showing it. A dismissal or a failed show clears the ad and calls the base
 * channel's loadNext() so another load can start.
 */
package com.obsavel.ads.finish

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import ads.channel.BaseAdChannel
import ads3.AdNetworkKeys
import ads3.AdRevenueTracker
import ads3.AdShowChecker
import ads3.AdUtils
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
import java.util.Date
import logging.Logger
import vip.AdSwitchUtil
import util.ForegroundUtil
import util.PurchaseHelper

class AppOpenAdFinish(myApplication: Application) : BaseAdChannel(), Application.ActivityLifecycleCallbacks,
    LifecycleObserver {

    /**
     * The loaded ad, or null before the first load, after a dismissal and after a failed show;
     * isAdAvailable() needs it non-null.
     */
    private var appOpenAd: AppOpenAd? = null
    /**
     * Wall-clock milliseconds at which appOpenAd was loaded; it stays 0 until the first successful
     * load, and isLoadedWithin() measures the ad's age from it.
     */
    private var loadTime: Long = 0
    private val application: Application
    /**
     * True while RecordFinishActivity is paused: set in onActivityPaused, cleared in
     * onActivityResumed and again in onDestroy().
     */
    private var isPaused = false
    /**
     * Last activity that was started or resumed; the destruction of any activity clears it, so
     * onStart() does nothing until another activity starts.
     */
    private var currentActivity: Activity? = null

    /**
     * Starts an asynchronous load unless a fresh ad is already held or the unit id is null or
     * empty; the result arrives only through loadCallback, so this returns before appOpenAd is
     * set.
     */
    private fun requestAd(placement: String, unitId: String?) {
        if (isAdAvailable() || unitId == null || unitId.isEmpty()) {
            Logger.log("already load")
            return
        }

        // The placement name is built here but not used further.
        val adName = placement + AdUtils.shortenId(unitId)

        // Create a variable named adRequest and build an ad request.
        val adRequest = buildAdRequest()

        // Create an ad loader and load an ad.
        val loadCallback: AppOpenAd.AppOpenAdLoadCallback = object : AppOpenAd.AppOpenAdLoadCallback() {
            // Keeps the ad and stamps loadTime, so the four-hour freshness window starts now.
            override fun onAdLoaded(ad: AppOpenAd) {
                appOpenAd = ad
                loadTime = Date().time
                Logger.log(ad.responseInfo.toString())

                ad.setOnPaidEventListener { adValue: AdValue ->
                    val bundle = Bundle()
                    // AdValue reports micros, so 2,500,000 becomes 2.5 in the logged value.
                    bundle.putDouble("value", adValue.valueMicros / 1_000_000.0)
                    bundle.putString("currency", "USD")
                    bundle.putString("precisionType", adValue.precisionType.toString())
                    bundle.putString("currencyCode", adValue.currencyCode)
                    // The adapter name is added only when the response reports one, so the
                    // adNetwork key may be absent from the event.
                    if (ad.responseInfo.mediationAdapterClassName != null) {
                        bundle.putString("adNetwork", ad.responseInfo.mediationAdapterClassName)
                    }
                    bundle.putString("adunit", unitId)
                    FirebaseAnalytics.getInstance(application).logEvent("Ad_Impression_Revenue", bundle)
                    AdRevenueTracker.trackAdRevenue(application, adValue)
                }
            }

            // A failed load only logs: appOpenAd keeps its previous value and no retry is
            // scheduled here.
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                // Handle the error.
                Logger.log(loadAdError.toString())
            }
        }
        // Requests a portrait app-open ad with the application context, so loading does not depend
        // on a current activity.
        AppOpenAd.load(
            application,
            unitId, adRequest,
            AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
            loadCallback
        )
    }


    /**
     * Creates and returns a new AdRequest object.
     *
     * @return An AdRequest object.
     */
    private fun buildAdRequest(): AdRequest {
        return AdRequest.Builder().build()
    }

    /**
     * Checks if app open ad is available.
     *
     * @return true if the ad is available.
     */
    private fun isAdAvailable(): Boolean {
        Logger.log(appOpenAd ?: "null")
        // An ad counts as available only while it is non-null and younger than four hours.
        return appOpenAd != null && isLoadedWithin(4)
    }

    private fun isLoadedWithin(numHours: Long): Boolean {
        val dateDifference: Long = Date().time - loadTime
        val numMilliSecondsPerHour: Long = 3600000
        // The comparison is strict: with numHours 4 the limit is 14,400,000 ms, so an ad exactly
        // four hours old is rejected; while loadTime is still 0 the difference is the whole
        // current time and the check fails.
        return dateDifference < numMilliSecondsPerHour * numHours
    }


    override fun loadAd(placement: String?, adId: String, context: Context?) {
        // placement!! throws if the caller passes null; adId is ignored, and the fixed unit id
        // below is requested on every call.
        Logger.log(placement!!)
        if (placement == "ADMOB_DEF") {
        }
        requestAd(placement, "ca-app-pub-0000000000000000/0000000000")
    }

    override fun init() {
        // Runs from the init block, before application is assigned, and sets each base-class
        // message to an empty string.
        setClickMsg("")
        setShowSuccessMsg("")
        setUnusedMsg("")
        setLoadFailMsg("")
        setLoadSuccessMsg("")
    }

    /**
     * Shows the ad if one isn't already showing.
     */
    fun showAdIfAvailable(isSwitchScene: Boolean, activity: Activity?): Boolean {
        // Returns true only after show() has been called; each early false from a gating check
        // returns without starting a new load.
        if (activity == null) {
            return false
        }
        // The purchase, recording and VIP checks each veto the ad independently; both values are
        // read before either is tested.
        val adAllowed = PurchaseHelper.isFinishOpenAdAllowed(application)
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
        // isShowingAd lives in the companion, so every instance of this class shares it; the else
        // branch, taken when an ad is showing or none is fresh, triggers loadNext().
        if (!isShowingAd && isAdAvailable()) {
            // A refusal from AdShowChecker returns false but keeps the loaded ad for a later call.
            if (!AdShowChecker.checkFinishOpenAd(application, isAdAvailable())) {
                return false
            }
            Logger.log("Will show ad.")

            val fullScreenContentCallback: FullScreenContentCallback =
                object : FullScreenContentCallback() {
                    // Clearing both appOpenAd and isShowingAd before loadNext() lets a new ad load
                    // and be shown later.
                    override fun onAdDismissedFullScreenContent() {
                        // Set the reference to null so isAdAvailable() returns false.
                        appOpenAd = null
                        isShowingAd = false
                        loadNext(application)
                    }

                    // A failed show clears the ad and loads the next one, leaving isShowingAd as
                    // it was.
                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        Logger.log(adError.toString())
                        appOpenAd = null
                        loadNext(application)
                    }

                    override fun onAdShowedFullScreenContent() {
                        isShowingAd = true
                    }
                }
            // The callback is attached before show() so the dismissal and failure events reach it.
            appOpenAd!!.fullScreenContentCallback = fullScreenContentCallback
            appOpenAd!!.show(activity)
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
        return AppOpenAdFinish::class.java.simpleName
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        Logger.log(activity.javaClass.simpleName)
    }

    override fun onActivityDestroyed(activity: Activity) {
        Logger.log(activity.javaClass.simpleName)
        currentActivity = null
    }

    override fun onActivityPaused(activity: Activity) {
        Logger.log(activity.javaClass.simpleName)
        // The match is by simple class name, so only an activity class named RecordFinishActivity
        // toggles isPaused.
        if (activity.javaClass.simpleName == "RecordFinishActivity") {
            isPaused = true
        }
    }

    override fun onActivityResumed(activity: Activity) {
        Logger.log(activity.javaClass.simpleName)

        currentActivity = activity
        if (activity.javaClass.simpleName == "RecordFinishActivity") {
            isPaused = false
        }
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

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        Logger.log("onDestroy")
        // On process ON_DESTROY the channel is marked disabled and the pause flag is reset.
        enabled = false
        isPaused = false
    }

    /**
     * LifecycleObserver method that shows the app open ad when the app moves to foreground
     * while the record finish screen is current.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        Logger.log("onResume isPaused:$isPaused")
        currentActivity?.let {
            // Shows only when the tracked current activity is RecordFinishActivity; enabled takes
            // the result, which is true only when show() was called.
            if (it.javaClass.simpleName == "RecordFinishActivity") {
                enabled = showAdIfAvailable(false, currentActivity)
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
        // Both registrations pass this object; without them currentActivity is never set and
        // onStart() never runs.
        myApplication.registerActivityLifecycleCallbacks(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }
}
