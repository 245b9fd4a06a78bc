package loader

import ads.nativead.NativeAdManager
import ads3.AdEventAdapter
import ads3.AdEventListener

/**
 * The AdMob native ad of the language and instructions screens (NativeAdChannel loads it).
 */
class NativeLoaderHolder private constructor() : NativeAdManager() {

    override val listener: AdEventListener
        get() = AdEventAdapter()

    /** The ad unit the shown ad came from, as the screens label it. */
    val index: String
        get() = adUnitId

    override fun buildAdUnitId(remoteId: String, placementId: String): String {
        return resolvePlacementId(placementId, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
    }

    override fun getAdType(): String = NativeLoaderHolder::class.java.simpleName

    companion object {
        private val instance = NativeLoaderHolder()

        @JvmStatic
        fun getInstance(): NativeLoaderHolder = instance
    }
}
