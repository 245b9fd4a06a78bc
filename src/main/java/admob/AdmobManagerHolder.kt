/*
 * Singleton native-ad manager whose listener is a plain AdEventAdapter that adds nothing on ad
 * events. Its unit id comes from the placement id and a fixed AdMob id; remoteId is ignored.
 */
package admob

import ads.nativead.NativeAdManager
import ads3.AdEventAdapter
import ads3.AdEventListener

/**
 * AdMob native ad of the exit prompt (NativeAdHelper type 11), loaded through AdmobChannel.
 */
class AdmobManagerHolder private constructor() : NativeAdManager() {

    override val listener: AdEventListener
        get() = AdEventAdapter()

    override fun buildAdUnitId(remoteId: String, placementId: String): String {
        return resolvePlacementId(placementId, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
    }

    override fun getAdType(): String = AdmobManagerHolder::class.java.simpleName

    companion object {
        private val instance = AdmobManagerHolder()

        @JvmStatic
        fun getInstance(): AdmobManagerHolder = instance
    }
}
