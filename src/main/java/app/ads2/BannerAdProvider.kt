/*
 * Supplies a single shared AdMob ad provider built on NativeAdManager. It builds ad unit ids
 * through resolvePlacementId, names its ad type after its class, and hands out listeners that log
 * shown and loaded events to analytics.
 */
package app.ads2

import android.content.Context

import ads.nativead.NativeAdManager

import ads3.AdEventAdapter
import ads3.AdEventListener

import analytics.AnalyticsTracker

/**
 * AdMob ad provider that reports ad events to analytics.
 */
class BannerAdProvider : NativeAdManager() {
    companion object {
        private val INSTANCE: BannerAdProvider = BannerAdProvider()
        fun getInstance(): BannerAdProvider {
            return INSTANCE
        }
    }

    /**
     * Each read of listener creates a new AnalyticsAdCallbacks, so no callback state is shared
     * between reads.
     */
    override val listener: AdEventListener
        get() = AnalyticsAdCallbacks()

    override fun buildAdUnitId(channelTAG: String, placementId: String): String {
        return if (channelTAG == "ADMOB_DEF") resolvePlacementId(
            placementId,
            "ca-app-pub-0000000000000000/0000000001"
        )
        else resolvePlacementId(placementId, "ca-app-pub-0000000000000000/0000000001")
    }

    /**
     * Uses the runtime class, so a subclass reports its own simple name.
     */
    override fun getAdType(): String = javaClass.simpleName

    /**
     * Each override calls AdEventAdapter first. Shown and loaded events then log an action tagged
     * with the channel through AnalyticsTracker, while load failures are only passed on.
     */
    class AnalyticsAdCallbacks : AdEventAdapter() {
        override fun onAdLoadFailed(
            context: Context?,
            channelTAG: String?,
            message: String?
        ) {
            super.onAdLoadFailed(context, channelTAG, message)
        }

        override fun onAdShown(context: Context?, channelTAG: String) {
            super.onAdShown(context, channelTAG)
            val tracker = AnalyticsTracker.forContext(context)
            tracker.logAction("AD_IMAGE_LOADING_SUCCESS", channelTAG)
        }

        override fun onAdLoaded(context: Context?, channelTAG: String) {
            super.onAdLoaded(context, channelTAG)
            val tracker = AnalyticsTracker.forContext(context)
            tracker.logAction("AD_IMAGE_SHOW_CLICK", channelTAG)
        }
    }
}
