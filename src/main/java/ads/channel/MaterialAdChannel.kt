/*
 * Ad channel using AdNetworkKeys.MATERIAL_LIST_ADS: FACEBOOK and FACEBOOK_DEF load through
 * AdManager's holder, ADMOB_DEF through AdProvider's holder, and isReady is true when either
 * source has an ad.
 */
package ads.channel

import ads3.AdNetworkKeys
import android.content.Context
import materialads.AdManager
import materialads.AdProvider

class MaterialAdChannel : BaseAdChannel() {
    override fun getAdIds(): Array<String> {
        // When defaults are filled in, Facebook keys from this list are skipped, so AdManager is
        // reached only through entries given to setAdChannel.
        return AdNetworkKeys.MATERIAL_LIST_ADS
    }

    override fun getName(): String {
        return MaterialAdChannel::class.java.getSimpleName()
    }

    override fun init() {
        // Empty messages keep close-logging off and stop load failures from advancing.
        setClickMsg("")
        setUnusedMsg("")
        setLoadFailMsg("")
    }

    override fun loadAd(channelAdName: String?, adId: String, context: Context?) {
        when (channelAdName) {
            "FACEBOOK_DEF", "FACEBOOK" -> {
                AdManager.holder.getInstance().load(context, channelAdName, adId, this)
            }

            "ADMOB_DEF" -> {
                AdProvider.holder.getInstance().load(context, channelAdName, adId, this)
            }
        }
    }


    fun isReady(): Boolean {
        // Either source alone makes this true, whichever placement was loaded last.
        return AdManager.holder.getInstance().isReady || AdProvider.holder.getInstance().isLoaded
    }

    companion object {
        val instance: MaterialAdChannel = MaterialAdChannel()
    }
}
