/*
 * Ad channel that routes FACEBOOK and FACEBOOK_DEF loads to FacebookBannerHolder and ADMOB_DEF
 * loads to FacebookInterstitialHolder; other names load nothing.
 */
package ads.channel

import ads3.AdNetworkKeys
import android.content.Context
import facebook.FacebookBannerHolder
import admob.FacebookInterstitialHolder

class FacebookAdChannel : BaseAdChannel() {
    override fun getAdIds(): Array<String> {
        // getAdChannel drops Facebook keys when filling defaults, so Facebook placements arrive
        // only through setAdChannel.
        return AdNetworkKeys.ADMOB_ONLY
    }

    override fun getName(): String {
        return FacebookAdChannel::class.java.getSimpleName()
    }

    override fun init() {
    }

    override fun loadAd(channelAdName: String?, adId: String, context: Context?) {
        when (channelAdName) {
            "FACEBOOK_DEF", "FACEBOOK" -> FacebookBannerHolder.getInstance().load(context, channelAdName, adId, this)
            "ADMOB_DEF" -> FacebookInterstitialHolder.getInstance().load(context, channelAdName, adId, this)
        }
    }

    companion object {
        val instance = FacebookAdChannel()
    }
}
