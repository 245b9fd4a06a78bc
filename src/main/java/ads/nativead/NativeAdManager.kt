/*
 * Loads one AdMob native ad per call and reports its life cycle to the ad channel's default
 * listener. load builds the unit id and a placement key, then registers two callbacks. A native-ad
 * callback stores the ad and attaches revenue logging. An AdListener maps clicks, closes, failures
 * and impressions to listener events. The request itself is sent from an RxJava io thread, so load
 * returns before any result arrives. Subclasses supply listener, buildAdUnitId and getAdType.
 */
package ads.nativead

import ads.channel.BaseAdChannel
import ads3.AdEventListener
import ads3.AdRevenueTracker
import ads3.AdUtils
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.nativead.NativeAd
import com.google.firebase.analytics.FirebaseAnalytics
import logging.Logger

abstract class NativeAdManager{
    var nativeAd: NativeAd? = null
        private set
    private var channelListener: AdEventListener? = null

    /**
     * Set to true by each delivered ad and set to false by a load failure. Every is-loaded
     * accessor below reads this flag.
     */
    var isLoaded = false

    var adUnitId = ""
        private set
    var placementKey = ""
        private set

    fun resolvePlacementId(placementId: String?, defId: String): String {
        var target = placementId
        if (TextUtils.isEmpty(target)) {
            target = defId
        }
        return target!!
    }

    open fun load(context: Context?, channel: String, placementId: String?, adChannel: BaseAdChannel?): Boolean {
        // Without a context, nothing is built or requested and load returns false.
        context ?: return false
        adChannel?.listener = listener
        channelListener = adChannel?.defaultListener

        adUnitId = buildAdUnitId(channel, placementId ?: "")
        // The key is the type, an underscore, the channel and the shortened unit id. For example,
        // type "native", channel "a" and a shortened id "b1" give "native_ab1".
        placementKey = getAdType() + "_" + channel + AdUtils.shortenId(this.adUnitId)

        val builder = AdLoader.Builder(context, this.adUnitId)
        // Called for each delivered ad. Each new ad replaces nativeAd and sets isLoaded, and the
        // listener hears onAdLoaded before the paid listener is attached.
        builder.forNativeAd { ad: NativeAd ->
            Logger.log("${getAdType()} placementId:${this.adUnitId}")
            isLoaded = true
            nativeAd = ad
            if (channelListener != null)
                channelListener!!.onAdLoaded(context, placementKey)

            nativeAd?.onPaidEventListener = OnPaidEventListener { adValue ->
                val valueMicros = adValue.valueMicros

                // Converts micros to currency units. For example, 1500000 micros gives 1.5.
                val amount = valueMicros / 1000000.0
                val params = Bundle()
                params.putDouble(
                    FirebaseAnalytics.Param.VALUE,
                    amount
                )
                params.putString(FirebaseAnalytics.Param.CURRENCY, "USD")
                params.putString("precisionType", "" + adValue.precisionType)
                params.putString(
                    "currencyCode",
                    adValue.currencyCode
                )
                // responseInfo is nullable here and is checked first, so the adNetwork entry is
                // left out when either it or the adapter name is null.
                if (ad.responseInfo?.mediationAdapterClassName != null) {
                    params.putString(
                        "adNetwork",
                        ad.responseInfo!!.mediationAdapterClassName
                    )
                }
                params.putString(
                    "adunit",
                    adUnitId
                )
                FirebaseAnalytics.getInstance(context)
                    .logEvent("Ad_Impression_Revenue", params)
                AdRevenueTracker.trackAdRevenue(context, adValue)
            }
        }

        val adLoader = builder
            .withAdListener(object : AdListener() {
                override fun onAdClicked() {
                    if (channelListener != null) {
                        channelListener!!.onAdClosed(context, placementKey)
                    }
                }

                override fun onAdClosed() {
                    super.onAdClosed()
                    if (channelListener != null) {
                        channelListener!!.onAdDismissed(context, placementKey)
                    }
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)
                    Logger.log("${getAdType()} e:$loadAdError")
                    // isLoaded drops to false, but a nativeAd from an earlier success stays in
                    // place and is still returned by getNextAd.
                    isLoaded = false
                    if (channelListener != null) {
                        channelListener!!.onAdLoadFailed(context, placementKey, loadAdError.toString())
                    }
                }

                // The listener receives an impression, not onAdOpened, as its onAdShown event.
                override fun onAdImpression() {
                    super.onAdImpression()
                    if (channelListener != null) {
                        channelListener!!.onAdShown(context, placementKey)
                    }
                }

                // Load success is already reported from the forNativeAd callback, so this override
                // does nothing.
                override fun onAdLoaded() {}
                override fun onAdOpened() {
                    super.onAdOpened()
                    Logger.log(getAdType())
                }
            })
            .build()

        // just(1) emits a single value. The map sends the ad request on an io thread and then
        // passes the 1 on to the subscriber, which only logs.
        io.reactivex.Observable.just(1).map { requestCode ->
            val adRequest: AdRequest = AdRequest.Builder().build()
            adLoader.loadAd(adRequest)
            requestCode
        }.subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(
            { requestCode: Int ->
                Logger.log("next")
            },
            { e: Throwable ->
                Logger.log("${this.javaClass.simpleName}:$e")
            },
            {
                Logger.log("cmp")
            }
        )
        // true only means the request was scheduled, not that an ad loaded.
        return true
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
     * Ad type name, used in the log and in the placement key.
     */
    abstract fun getAdType(): String

    companion object

    // Other names the screens use for the same state.
    fun isAdAvailable(): Boolean = isLoaded

    fun isAdLoaded(): Boolean = isLoaded

    /**
     * Returns the last stored ad rather than a fresh one, so repeated calls give the same instance
     * until another load delivers a new ad.
     */
    fun getNextAd(): NativeAd? = nativeAd

    fun getAdId(): String = placementKey

    fun getAdName(): String = adUnitId

    fun getPlacementId(): String = adUnitId

}
