package materialads

import ads.nativead.FacebookNativeAdManager
import ads3.AdEventAdapter
import ads3.AdEventListener

/**
 * Facebook native ads shown as a row of the material lists (themes, music, fonts, FX …). One
 * shared manager; screens reach it as AdManager.getInstance(), through AdManager.holder or
 * AdManager.INSTANCE.
 */
class AdManager private constructor() : FacebookNativeAdManager() {

    override val listener: AdEventListener
        get() = AdEventAdapter()

    override fun buildAdUnitId(remoteId: String, placementId: String): String {
        return if (remoteId == "FACEBOOK_DEF") resolvePlacementId(placementId, "YOUR_FACEBOOK_MATERIAL_LIST_DEF_PLACEMENT_ID")
        else resolvePlacementId(placementId, "YOUR_FACEBOOK_MATERIAL_LIST_PLACEMENT_ID")
    }

    /** Access object for the shared manager. */
    class AdManagerHolder internal constructor() {
        fun getInstance(): AdManager = manager

        fun getFacebookAdManager(): AdManager = manager
    }

    companion object {
        private val manager = AdManager()

        @JvmField
        val holder = AdManagerHolder()

        @JvmField
        val INSTANCE: Companion = this

        fun getInstance(): AdManager = manager
    }
}
