/*
 * Extends the native ad manager with its own ad unit id, type name and an event adapter that logs
 * analytics for successful loads and closes. The id is resolved as in the banner output, and a
 * shared instance comes from the companion object.
 */
package ads4

import android.content.Context
import ads.nativead.NativeAdManager
import ads3.AdEventAdapter
import ads3.AdEventListener
import analytics.AnalyticsTracker

class AdMobExportOutput : NativeAdManager() {
    class ExportOutputCallbacks : AdEventAdapter() {
        /**
         * Only delegates to the adapter, so load failures record no analytics action here.
         */
        public override fun onAdLoadFailed(context: Context?, channelTAG: String?, message: String?) {
            super.onAdLoadFailed(context, channelTAG, message)
        }

        public override fun onAdLoaded(context: Context?, channelTAG: String) {
            super.onAdLoaded(context, channelTAG)
            AnalyticsTracker.forContext(context)
                .logAction("AD_EXPORT_LOADING_SUCCESS", channelTAG)
        }

        public override fun onAdClosed(context: Context?, channelTAG: String) {
            super.onAdClosed(context, channelTAG)
            AnalyticsTracker.forContext(context)
                .logAction("AD_EXPORT_SHOW_CLICK", channelTAG)
        }
    }

    /**
     * A new callbacks object is built on every read of this property.
     */
    public override val listener: AdEventListener
        get() = ExportOutputCallbacks()

    /**
     * Both branches give the same base id; only placementId varies the result.
     */
    override fun buildAdUnitId(channelTAG: String, placementId: String): String {
        return when (channelTAG) {
            "ADMOB_DEF" -> resolvePlacementId(placementId, "YOUR_ADMOB_EXPORT_AD_UNIT_ID")
            else -> resolvePlacementId(placementId, "YOUR_ADMOB_EXPORT_AD_UNIT_ID")
        }
    }

    companion object {
        private val instance = AdMobExportOutput()

        fun getInstance(): AdMobExportOutput {
            return instance
        }
    }

    override fun getAdType(): String {
        return AdMobExportOutput::class.java.simpleName
    }
}
