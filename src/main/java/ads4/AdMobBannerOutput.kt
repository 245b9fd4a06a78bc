/*
 * Extends the interstitial ad manager to pick an ad unit id, log a preload action to analytics
 * before each load, and supply an event adapter that records load, show and close results. The
 * adapter comes from the listener getter, which builds a fresh one on each read, and the class is
 * reached through its companion singleton.
 */
package ads4

import android.content.Context
import ads.channel.BaseAdChannel
import ads.interstitial2.InterstitialAdManager
import ads3.AdEventAdapter
import ads3.AdEventListener
import analytics.AnalyticsTracker

class AdMobBannerOutput : InterstitialAdManager() {
    /**
     * Both branches pass the same base id, so only placementId can change what resolvePlacementId
     * returns.
     */
    override fun buildAdUnitId(channelTAG: String, placementId: String): String {
        return when (channelTAG) {
            "ADMOB_DEF" -> resolvePlacementId(placementId, "YOUR_ADMOB_OUTPUT_AD_UNIT_ID")
            else -> resolvePlacementId(placementId, "YOUR_ADMOB_OUTPUT_AD_UNIT_ID")
        }
    }

    /**
     * Each callback logs one analytics action under the channel tag. onAdShown logs before calling
     * the adapter's own handling, while the other callbacks log after it.
     */
    class BannerOutputCallbacks : AdEventAdapter() {
        override fun onAdShown(context: Context?, channelTAG: String) {
            AnalyticsTracker.forContext(context)
                .logAction("AD_OUTPUT_SHOW_SUCCESS", channelTAG)
            super.onAdShown(context, channelTAG)
        }

        override fun onAdLoadFailed(context: Context?, channelTAG: String, message: String?) {
            super.onAdLoadFailed(context, channelTAG, message)
            AnalyticsTracker.forContext(context)
                .logAction("AD_OUTPUT_LOADING_LOAD_FAIL", channelTAG)
        }

        override fun onAdLoaded(context: Context?, channelTAG: String) {
            super.onAdLoaded(context, channelTAG)
            AnalyticsTracker.forContext(context)
                .logAction("AD_OUTPUT_LOADING_SUCCESS", channelTAG)
        }

        override fun onAdClosed(context: Context?, channelTAG: String) {
            super.onAdClosed(context, channelTAG)
            // This reuses the action name of a successful load, so a close and a load appear under
            // the same name in analytics.
            AnalyticsTracker.forContext(context)
                .logAction("AD_OUTPUT_LOADING_SUCCESS", channelTAG)
        }
    }

    override fun load(
        context: Context, channel: String, channelTAG: String?, channelAd: BaseAdChannel?,
    ): Boolean {
        AnalyticsTracker.forContext(context)
            .logAction("AD_OUTPUT_PRELOADING_SUCCESS", placementId)
        return super.load(context, channel, channelTAG, channelAd)
    }

    override fun getAdType(): String {
        return AdMobBannerOutput::class.java.simpleName
    }

    companion object {
        /**
         * Created once when the companion object is initialised. The constructor stays public, so
         * getInstance is the only route to this shared object.
         */
        private val instance = AdMobBannerOutput()

        fun getInstance(): AdMobBannerOutput {
            return instance
        }
    }

    public override val listener: AdEventListener
        get() = BannerOutputCallbacks()
}
