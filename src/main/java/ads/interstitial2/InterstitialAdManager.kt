/*
 * Loads one AdMob interstitial per manager, shows it, and reports each step to the ad channel's
 * default listener. load stores that listener, builds the ad unit id through the subclass and
 * starts an asynchronous request. Its callback sets interstitialAd and isLoaded, then attaches
 * revenue logging and full-screen callbacks. showAd shows the held ad only while isLoaded is true,
 * and dismissal clears isLoaded, so a new load must come between two shows. Subclasses supply
 * listener, buildAdUnitId and getAdType.
 */
package ads.interstitial2

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import ads.channel.BaseAdChannel
import ads3.AdEventListener
import ads3.AdResources
import ads3.AdRevenueTracker
import ads3.AdUtils
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.firebase.analytics.FirebaseAnalytics
import logging.Logger
import java.lang.ref.WeakReference

abstract class InterstitialAdManager {
    var interstitialAd: InterstitialAd? = null
        private set
    /**
     * A successful load sets this to true, and a dismissal or a load failure sets it to false. A
     * failed show leaves it as it was.
     */
    var isLoaded = false

    private var progressDialog: ProgressDialog? = null
    private var channelListener: AdEventListener? = null

    var adUnitId = ""
        private set
    var placementId = ""
        private set
    /**
     * Keeps the request code of the last showAd call, or -1 when show was used. It is written
     * before the activity checks, so even a rejected call changes it.
     */
    var requestCode = -1

    /**
     * Returns id unless it is null or empty, otherwise placementId. Because placementId is
     * non-null, the !! never throws. For example, (null, "p") and ("", "p") both give "p".
     */
    fun resolvePlacementId(id: String?, placementId: String): String {
        var target = id
        if (TextUtils.isEmpty(target)) {
            target = placementId
        }
        return target!!
    }

    open fun load(context: Context, channel: String, placementId: String?, adChannel: BaseAdChannel?): Boolean {

        // The channel's default listener receives every event from this manager, and the channel
        // in turn is given this manager's own listener.
        channelListener = adChannel?.defaultListener
        adChannel?.listener = listener

        val contextRef: WeakReference<Context> = WeakReference(context)

        // A null placement id is passed on as an empty string. placementId then becomes the
        // channel name followed by the shortened unit id, and that value tags every listener call.
        adUnitId = buildAdUnitId(channel, placementId ?: "")
        this.placementId = channel + AdUtils.shortenId(this.adUnitId)

        val adRequest = AdRequest.Builder().build()

        // The request is asynchronous. load returns true at once, before either callback below has
        // run.
        InterstitialAd.load(
            context,
            adUnitId,
            adRequest,
            object : InterstitialAdLoadCallback() {

                override fun onAdLoaded(ad: InterstitialAd) {
                    isLoaded = true
                    interstitialAd = ad
                    // Runs on each paid event for this ad and logs its revenue to Firebase and to
                    // the revenue tracker.
                    interstitialAd?.onPaidEventListener = OnPaidEventListener { adValue ->
                        val valueMicros = adValue.valueMicros
                        if (channelListener != null) {
                            channelListener!!.onAdClosed(
                                context,
                                this@InterstitialAdManager.placementId
                            )
                        }
                        // Converts micros to currency units. For example, 250000 micros gives
                        // 0.25.
                        val amount: Double = valueMicros / 1000000.0
                        val params = Bundle()
                        params.putDouble(
                            FirebaseAnalytics.Param.VALUE,
                            amount
                        )
                        // CURRENCY is always written as USD, while the ad's own currency code goes
                        // separately under currencyCode.
                        params.putString(FirebaseAnalytics.Param.CURRENCY, "USD")
                        params.putString("precisionType", "" + adValue.precisionType)
                        params.putString(
                            "currencyCode",
                            adValue.currencyCode
                        )
                        // The adNetwork entry is added only when the response names a mediation
                        // adapter class.
                        if (interstitialAd!!.responseInfo.mediationAdapterClassName != null) params.putString(
                            "adNetwork",
                            interstitialAd!!.responseInfo.mediationAdapterClassName
                        )
                        params.putString(
                            "adunit",
                            adUnitId
                        )
                        FirebaseAnalytics.getInstance(context)
                            .logEvent("Ad_Impression_Revenue", params)
                        AdRevenueTracker.trackAdRevenue(context, adValue)
                    }

                    interstitialAd!!.fullScreenContentCallback =
                        object : FullScreenContentCallback() {
                            override fun onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent()
                                // Clearing the flag stops showAd from showing this ad again.
                                // interstitialAd itself stays set until the next successful load
                                // replaces it.
                                isLoaded = false
                                if (channelListener != null) {
                                    channelListener!!.onAdDismissed(
                                        context,
                                        this@InterstitialAdManager.placementId
                                    )
                                }
                            }

                            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                super.onAdFailedToShowFullScreenContent(adError)
                                if (channelListener != null) {
                                    channelListener!!.onAdShowFailed(
                                        context,
                                        this@InterstitialAdManager.placementId
                                    )
                                }
                            }

                            override fun onAdShowedFullScreenContent() {
                                super.onAdShowedFullScreenContent()
                                // This acts only if a dialog is still held at this point, because
                                // showAd releases its dialog before it returns.
                                if (progressDialog != null) {
                                    if (progressDialog!!.isShowing) {
                                        try {
                                            progressDialog!!.dismiss()
                                        } catch (e: Throwable) {
                                            Logger.log(e.toString())
                                        }
                                    }
                                }

                                if (channelListener != null) {
                                    channelListener!!.onAdShown(
                                        context,
                                        this@InterstitialAdManager.placementId
                                    )
                                }
                            }

                        }

                    // The listener hears of the load only after the paid and full-screen callbacks
                    // have been attached.
                    if (channelListener != null) {
                        channelListener!!.onAdLoaded(context, this@InterstitialAdManager.placementId)
                    }
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)
                    // interstitialAd is not cleared here, so an ad from an earlier load stays
                    // referenced but cannot be shown while isLoaded is false.
                    isLoaded = false
                    if (channelListener != null) {
                        channelListener!!.onAdLoadFailed(
                            context,
                            this@InterstitialAdManager.placementId,
                            loadAdError.toString()
                        )
                    }
                }
            })

        Logger.log(getAdType())
        return true
    }

    open fun show(activity: Activity?): Boolean {
        return showAd(activity, -1)
    }

    open fun showAd(activity: Activity?, requestCode: Int): Boolean {
        this.requestCode = requestCode
        // A null or finishing activity ends the call with false and sends no listener event.
        if (activity == null) return false
        if (activity.isFinishing) return false

        // The dialog is created for this call and released again below.
        if (progressDialog == null)
            // ProgressDialog.show creates and displays the dialog at once, with an empty title and
            // the AdResources.LAYOUT_ADS string as its message.
            progressDialog = ProgressDialog.show(
                activity, "",
                activity.getString(AdResources.LAYOUT_ADS)
            )

        var result = false
        // There are three outcomes. If an ad is held and loaded, it is shown and the result is
        // true. If an ad is held but not loaded, the result is false with no event. If no ad is
        // held, the result is false and onAdShowFailed is sent.
        if (interstitialAd != null) {
            if (isLoaded) {
                interstitialAd!!.show(activity)
                Logger.log("show")
                result = true
            }
        } else {
            if (channelListener != null)
                channelListener!!.onAdShowFailed(activity, placementId)
        }

        // Dismissed whatever the result, then dropped so the activity is not kept.
        if (progressDialog != null) {
            if (progressDialog!!.isShowing) {
                try {
                    progressDialog!!.dismiss()
                } catch (e: Throwable) {
                    Logger.log(e.toString())
                }
            }
            progressDialog = null
        }

        // true only means show was called on the SDK ad. Whether it actually appeared is reported
        // later through onAdShown.
        return result
    }

    /**
     * Listener handed to the ad channel.
     */
    abstract val listener: AdEventListener?

    /**
     * Builds the ad unit id from the channel and the placement id.
     */
    abstract fun buildAdUnitId(remoteId: String, placementId: String): String

    /**
     * Ad type name, written to the log after loading starts.
     */
    abstract fun getAdType(): String

    companion object
}
