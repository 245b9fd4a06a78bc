/*
 * Supplies a native-ad manager's settings. Each read of listener returns a new VideoAdListener, ad
 * unit ids come from resolving the placement id against a fixed default, and the ad type is this
 * class's simple name.
 */
package ads2

import ads.nativead.NativeAdManager
import ads3.AdEventListener

class AdMobConfig : NativeAdManager() {
    override val listener: AdEventListener get() {
        return VideoAdListener()
    }

    override fun buildAdUnitId(channelTAG: String, placementId: String): String {
        return if (channelTAG == "ADMOB_DEF") {
            resolvePlacementId(placementId, "ca-app-pub-0000000000000000/0000000000")
        } else {
            resolvePlacementId(placementId, "ca-app-pub-0000000000000000/0000000000")
        }
    }

    override fun getAdType(): String {
        return this.javaClass.simpleName
    }

    companion object {
        /**
         * Created eagerly with the class, and getInstance returns this one object.
         */
        private val instance = AdMobConfig()

        fun getInstance(): AdMobConfig {
            return instance
        }
    }


}
