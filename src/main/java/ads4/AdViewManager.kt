/*
 * Keeps one shared medium-rectangle AdView. loadAd replaces any previous view and attaches a
 * listener that relays SDK events to the channel's default listener. After a load succeeds, that
 * listener also reports paid-impression revenue to Firebase Analytics and AdRevenueTracker.
 */
package ads4

import android.content.Context
import android.os.Bundle
import ads.channel.BaseAdChannel
import ads3.AdRevenueTracker
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.firebase.analytics.FirebaseAnalytics

class AdViewManager {
    var adView: AdView? = null
    var adListener: AdListener? = null
        private set

    companion object {
        private val instance = AdViewManager()
        fun getInstance(): AdViewManager {
            return instance
        }
    }

    private fun adUnitIdFor(placementId: String): String {
        // Both branches return the same id, so placementId does not change the result.
        return when (placementId) {
            "ADMOB_DEF" -> "YOUR_ADMOB_MREC_AD_UNIT_ID"
            else -> "YOUR_ADMOB_MREC_AD_UNIT_ID"
        }
    }

    private fun createAdListener(
        channelAd: BaseAdChannel?,
        context: Context,
        channelTAG: String
    ): AdListener {
        // Captured so each callback acts on the view it was made for, even after a later loadAd
        // has replaced adView.
        val ownView = adView
        return object : AdListener() {
            override fun onAdLoaded() {
                setLoaded(true)
                if (channelAd != null) {
                    channelAd.defaultListener?.onAdLoaded(context, channelTAG)
                }

                // Registered on each successful load. The paid-event listener is a single setter,
                // so a second load on the same view replaces the previous one.
                ownView?.setOnPaidEventListener { adValue: AdValue ->
                    val bundle = Bundle()
                    // Converts micros to whole units, so 2500000 micros becomes 2.5.
                    bundle.putDouble("value", adValue.valueMicros / 1000000.0)
                    bundle.putString("currency", "USD")
                    bundle.putString(
                        "precisionType",
                        adValue.precisionType.toString()
                    )
                    bundle.putString("currencyCode", adValue.currencyCode)
                    if (ownView?.getResponseInfo()?.getMediationAdapterClassName() != null) {
                        bundle.putString(
                            "adNetwork",
                            ownView?.getResponseInfo()?.getMediationAdapterClassName()
                        )
                    }
                    // An empty id falls to the else branch, which gives the same id that loadAd
                    // uses.
                    bundle.putString("adunit", adUnitIdFor(""))

                    FirebaseAnalytics.getInstance(context)
                        .logEvent("Ad_Impression_Revenue", bundle)
                    AdRevenueTracker.trackAdRevenue(context, adValue)
                }
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                // The failed view is destroyed, and the shared slot is cleared only while it still holds it.
                ownView?.destroy()
                if (adView === ownView) adView = null
                setLoaded(false)
                adListener?.onAdFailedToLoad(loadAdError)
                if (channelAd != null) {
                    channelAd.defaultListener?.onAdLoadFailed(context, channelTAG, loadAdError.message)
                }
            }

            override fun onAdOpened() {
                super.onAdOpened()
                adListener?.onAdOpened()
            }

            /**
             * The SDK close is reported to the channel listener as onAdDismissed.
             */
            override fun onAdClosed() {
                super.onAdClosed()
                setLoaded(false)
                adListener?.onAdClosed()
                if (channelAd != null) {
                    channelAd.defaultListener?.onAdDismissed(context, channelTAG)
                }
            }

            override fun onAdImpression() {
                super.onAdImpression()
                adListener?.onAdImpression()
                if (channelAd != null) {
                    channelAd.defaultListener?.onAdShown(context, channelTAG)
                }
            }

            override fun onAdClicked() {
                // A click is forwarded to the channel listener as onAdClosed.
                if (channelAd != null) {
                    channelAd.defaultListener?.onAdClosed(context, channelTAG)
                }
            }
        }
    }

    fun setLoaded(loaded: Boolean) {
    }

    fun loadAd(context: Context?, channelTAG: String, channelAd: BaseAdChannel? = null) {
        // With no context, nothing happens, and any existing view is left in place.
        if (context == null) return

        val adRequest = AdRequest.Builder().build()

        // Each call makes a new medium-rectangle view and destroys the old one.
        adView?.destroy()
        adView = AdView(context)
        adView?.setAdSize(AdSize.MEDIUM_RECTANGLE)
        adView?.setAdUnitId(adUnitIdFor(channelTAG))

        adView?.setAdListener(createAdListener(channelAd, context, channelTAG))
        adView?.loadAd(adRequest)
    }
}
