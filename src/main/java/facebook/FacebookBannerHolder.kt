package facebook

import ads.nativead.FacebookNativeAdManager
import ads3.AdEventAdapter
import ads3.AdEventListener

/**
 * Facebook native ads of the FACEBOOK / FACEBOOK_DEF entries of the Facebook and My Studio ad
 * channels. One shared holder.
 */
class FacebookBannerHolder private constructor() : FacebookNativeAdManager() {

    override val listener: AdEventListener
        get() = AdEventAdapter()

    override fun buildAdUnitId(remoteId: String, placementId: String): String {
        return if (remoteId == "FACEBOOK_DEF") resolvePlacementId(placementId, "YOUR_FACEBOOK_BANNER_DEF_PLACEMENT_ID")
        else resolvePlacementId(placementId, "YOUR_FACEBOOK_BANNER_PLACEMENT_ID")
    }

    companion object {
        private val instance = FacebookBannerHolder()

        @JvmStatic
        fun getInstance(): FacebookBannerHolder = instance
    }
}
