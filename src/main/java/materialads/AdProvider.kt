package materialads

import ads.nativead.NativeAdManager
import ads3.AdEventAdapter
import ads3.AdEventListener

/**
 * AdMob native ads shown as a row of the material lists, used when no Facebook ad is ready. One
 * shared manager; screens reach it as AdProvider.getInstance(), through AdProvider.holder /
 * AdProvider.instance or AdProvider.INSTANCE.
 */
class AdProvider private constructor() : NativeAdManager() {

    override val listener: AdEventListener
        get() = AdEventAdapter()

    override fun buildAdUnitId(remoteId: String, placementId: String): String {
        return resolvePlacementId(placementId, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
    }

    override fun getAdType(): String = AdProvider::class.java.simpleName

    /** Access object for the shared manager. */
    class AdProviderHolder internal constructor() {
        fun getInstance(): AdProvider = provider

        fun getNativeAdManager(): AdProvider = provider
    }

    companion object {
        private val provider = AdProvider()

        @JvmField
        val holder = AdProviderHolder()

        @JvmField
        val instance = holder

        @JvmField
        val INSTANCE: Companion = this

        fun getInstance(): AdProvider = provider
    }
}
