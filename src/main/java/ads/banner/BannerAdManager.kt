/*
 * Configures NativeAdManager for banners: events go to an AnalyticsCallback, and the ad unit id
 * comes from resolvePlacementId, given the placement id and an id chosen by whether the channel is
 * ADMOB_DEF.
 */
package ads.banner

import ads.nativead.NativeAdManager
import ads3.AdEventListener

class BannerAdManager : NativeAdManager() {
    override val listener: AdEventListener get() {
        // Each read creates a new callback, so no state carries over between events.
        return AnalyticsCallback()
    }

    override fun buildAdUnitId(channelTAG: String, placementId: String): String {
        return if (channelTAG == "ADMOB_DEF") resolvePlacementId(
            placementId,
            "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        ) else resolvePlacementId(placementId, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
    }


    override fun getAdType(): String {
        return BannerAdManager::class.java.simpleName
    }

    companion object {
        val instance = BannerAdManager()
    }
}
