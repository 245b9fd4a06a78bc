/*
 * Loads one large banner through the Google Mobile Ads SDK and forwards its lifecycle events to an
 * optional adListener and to the defaultListener of an optional BaseAdChannel. loadBanner destroys
 * any previous view before it creates a new one, so the shared adView field refers only to the
 * latest banner. Each listener captures the view it was built for, so a late failure from an older
 * banner does not clear a newer one. After a banner loads, a paid-event hook logs each revenue
 * report to Firebase Analytics and to AdRevenueTracker.
 */
package ads.banner

import ads3.AdRevenueTracker
import ads.channel.BaseAdChannel
import android.content.Context
import android.os.Bundle
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.firebase.analytics.FirebaseAnalytics

class AdViewLoader {
    fun loadBanner(
        context: Context?,
        channel: String,
        adChannel: BaseAdChannel? = null
    ) {
        // A null context ends the call and leaves any earlier banner in place.
        if (context == null) return
        // The old view is destroyed here because the reference to it is lost once the field is
        // reassigned.
        adView?.destroy()
        adView = AdView(context)

        adView!!.setAdSize(AdSize.LARGE_BANNER)
        adView!!.setAdUnitId(resolveAdUnitId(channel))
        // The listener has to be built after adView is assigned, because createAdListener captures
        // the current adView as its own view.
        adView!!.setAdListener(createAdListener(adChannel, context, channel))
        val adRequest = AdRequest.Builder().build()
        adView!!.loadAd(adRequest)
    }

    /**
     * Picks the ad unit by channel: "ADMOB_DEF" gets the first id, and any other value gets the
     * second.
     */
    private fun resolveAdUnitId(channel: String): String {
        return if (channel == "ADMOB_DEF") {
            "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        } else {
            "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        }
    }

    private fun createAdListener(
        adChannel: BaseAdChannel?,
        context: Context,
        channelName: String
    ): AdListener {
        // Captured once, so the failure handler can tell whether a later loadBanner call has
        // replaced adView.
        val ownView = adView
        return object : AdListener() {
            override fun onAdClicked() {
                if (adListener != null) {
                }
                adChannel?.defaultListener?.onAdClosed(context, channelName)
            }

            override fun onAdClosed() {
                super.onAdClosed()
                setLoaded(false)
                adListener?.onAdClosed()
                adChannel?.defaultListener?.onAdDismissed(context, channelName)
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                // Cleared before the listeners run, only while adView still holds this listener's view.
                if (adView === ownView) adView = null
                setLoaded(false)
                adListener?.onAdFailedToLoad(loadAdError)
                adChannel?.defaultListener?.onAdLoadFailed(
                    context,
                    channelName, loadAdError.message
                )
            }

            override fun onAdImpression() {
                super.onAdImpression()
                adListener?.onAdImpression()
                adChannel?.defaultListener?.onAdShown(context, channelName)
            }

            override fun onAdLoaded() {
                setLoaded(true)
                if (adListener != null) {
                }
                adChannel?.defaultListener?.onAdLoaded(context, channelName)
                // The hook is attached only after a successful load, and to whatever view adView
                // holds at that moment.
                adView?.let {
                    it.setOnPaidEventListener(
                        OnPaidEventListener { adValue ->
                            val params = Bundle()
                            // valueMicros is in millionths of the currency unit, so 1,500,000
                            // becomes 1.5.
                            params.putDouble("value", adValue.valueMicros / 1000000.0)
                            params.putString("currency", "USD")
                            params.putString("precisionType", adValue.precisionType.toString())
                            params.putString("currencyCode", adValue.currencyCode)
                            // The adapter class name is added only when the view and its response
                            // info are both present; otherwise the bundle has no adNetwork key.
                            if (adView != null && adView!!.responseInfo != null && adView!!.responseInfo!!
                                    .mediationAdapterClassName != null
                            ) {
                                params.putString(
                                    "adNetwork",
                                    adView?.responseInfo?.mediationAdapterClassName
                                )
                            }
                            // This call passes an empty channel, so it takes the non-ADMOB_DEF
                            // branch whichever channel loaded the banner.
                            params.putString("adunit", resolveAdUnitId(""))

                            // 记录事件
                            FirebaseAnalytics.getInstance(context)
                                .logEvent("Ad_Impression_Revenue", params)
                            // The raw AdValue also goes to AdRevenueTracker, in addition to the
                            // Firebase event above.
                            AdRevenueTracker.trackAdRevenue(context, adValue)
                        })
                }


            }

            override fun onAdOpened() {
                super.onAdOpened()
                adListener?.onAdOpened()
            }
        }
    }

    /**
     * Holds the most recent banner; loadBanner sets it, and only a failure of that same banner
     * clears it.
     */
    var adView: AdView? = null
    /**
     * Can be set only inside this class; every forward through it is null-safe, so a null value
     * simply skips forwarding.
     */
    var adListener: AdListener? = null
        private set

    fun setLoaded(loaded: Boolean) {}

    companion object {
        /**
         * Shared loader whose single adView all callers reuse.
         */
        val instance = AdViewLoader()
    }
}
