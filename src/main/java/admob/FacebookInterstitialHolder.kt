package admob

import ads.nativead.NativeAdManager
import ads3.AdEventAdapter
import ads3.AdEventListener

/**
 * Native ad of the record-finish screen, loaded through FacebookAdChannel's ADMOB_DEF entry; the
 * screen shows it when it is ready and a banner otherwise.
 */
class FacebookInterstitialHolder private constructor() : NativeAdManager() {

    override val listener: AdEventListener
        get() = AdEventAdapter()

    override fun buildAdUnitId(remoteId: String, placementId: String): String {
        return resolvePlacementId(placementId, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
    }

    override fun getAdType(): String = FacebookInterstitialHolder::class.java.simpleName

    val isAdReady: Boolean
        get() = isLoaded && nativeAd != null

    companion object {
        private val instance = FacebookInterstitialHolder()

        @JvmStatic
        fun getInstance(): FacebookInterstitialHolder = instance
    }
}
