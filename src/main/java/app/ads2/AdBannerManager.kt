package app.ads2

import android.content.Context
import android.os.Bundle

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.firebase.analytics.FirebaseAnalytics

import ads.channel.BaseAdChannel

import ads3.AdRevenueTracker

/**
 * Creates AdMob banner views and forwards their events.
 */
class AdBannerManager {
    companion object {
        /**
         * One shared instance, so adView and adListener are shared by every caller.
         */
        private val INSTANCE: AdBannerManager = AdBannerManager()
        fun getInstance(): AdBannerManager {
            return INSTANCE
        }
    }

    var adListener: AdListener? = null
        private set

    /** A screen's listener for the banner's close, failure, impression and open events. */
    fun addListener(listener: AdListener) {
        adListener = listener
    }
    var adView: AdView? = null

    private fun getDefaultAdUnitId(key: String): String {
        return if (key == "ADMOB_DEF") {
            "ca-app-pub-0000000000000000/0000000002"
        } else {
            "ca-app-pub-0000000000000000/0000000002"
        }
    }

    /**
     * Creates a large banner view for the given channel and attaches the event listener.
     * An ad request is built but not sent.
     *
     * @param context The context used to create the banner view.
     * @param channel A key identifying the ad configuration.
     * @param adChannel Optional channel whose listener receives the ad events.
     */
    fun loadBanner(context: Context?, channel: String, adChannel: BaseAdChannel? = null) {
        // A null context leaves any previous adView in place.
        if (context == null) return

        // Each call replaces adView. The callbacks below act on the view they were attached to,
        // even after a newer call.
        adView = AdView(context)
        adView?.let {
            it.setAdSize(AdSize.LARGE_BANNER)
        }
        adView?.let {
            it.setAdUnitId(getDefaultAdUnitId(channel))
        }

        adView?.let { adView1 ->
            adView1.setAdListener(object : AdListener() {
                override fun onAdClicked() {
                    if (adListener != null) {
                    }
                    adChannel?.defaultListener?.onAdClosed(context, channel)
                }

                override fun onAdClosed() {
                    super.onAdClosed()
                    setLoaded(false)
                    adListener?.onAdClosed()
                    adChannel?.defaultListener?.onAdDismissed(context, channel)
                }

                override fun onAdFailedToLoad(codex: LoadAdError) {
                    super.onAdFailedToLoad(codex)
                    // Clears the shared reference only while it still holds this view; adView
                    // stays null until the next loadBanner call.
                    if (adView === adView1) adView = null
                    setLoaded(false)
                    adListener?.onAdFailedToLoad(codex)
                    adChannel?.defaultListener?.onAdLoadFailed(context, channel, codex.message)
                }

                override fun onAdImpression() {
                    super.onAdImpression()
                    adListener?.onAdImpression()
                    adChannel?.defaultListener?.onAdShown(context, channel)
                }

                override fun onAdLoaded() {
                    setLoaded(true)
                    if (adListener != null) {
                    }
                    adChannel?.defaultListener?.onAdLoaded(context, channel)
                    // Registered only after a successful load, so revenue is reported only for
                    // banners that loaded.
                    adView1.setOnPaidEventListener { adValue: AdValue ->
                        val revenueValue = adValue.valueMicros / 1000000.0
                        val extras = Bundle()
                        extras.putDouble("value", revenueValue)
                        extras.putString("currency", "USD")
                        extras.putString("precisionType", adValue.precisionType.toString())
                        extras.putString("currencyCode", adValue.currencyCode)

                        // adNetwork is added only when the response names a mediation adapter.
                        adView1.responseInfo?.mediationAdapterClassName?.let {
                            extras.putString(
                                "adNetwork",
                                adView1.responseInfo?.mediationAdapterClassName
                            )
                        }

                        // An empty key takes the non-ADMOB_DEF branch of getDefaultAdUnitId.
                        extras.putString("adunit", getDefaultAdUnitId(""))

                        // Non-null here because loadBanner returns early when context is null.
                        FirebaseAnalytics.getInstance(context!!)
                            .logEvent("Ad_Impression_Revenue", extras)

                        AdRevenueTracker.trackAdRevenue(context, adValue)
                    }
                }

                override fun onAdOpened() {
                    super.onAdOpened()
                    adListener?.onAdOpened()
                }
            })
        }

        val adRequest = AdRequest.Builder().build()
        adView?.loadAd(adRequest)
    }

    fun setLoaded(loaded: Boolean) {}
}
