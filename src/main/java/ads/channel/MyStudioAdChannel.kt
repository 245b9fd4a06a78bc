/*
 * Ad channel using AdNetworkKeys.MySTUDIO_ADS that sends FACEBOOK and FACEBOOK_DEF loads to
 * FacebookBannerHolder and ADMOB_DEF loads to AdMobConfig; other names load nothing.
 */
package ads.channel

import ads2.AdMobConfig
import ads3.AdNetworkKeys
import android.content.Context
import facebook.FacebookBannerHolder

class MyStudioAdChannel : BaseAdChannel() {
    override fun getAdIds(): Array<String> {
        return AdNetworkKeys.MySTUDIO_ADS
    }

    override fun getName(): String {
        return MyStudioAdChannel::class.java.getSimpleName()
    }

    /**
     * The empty init leaves the load-fail message empty, so failures stay on the current entry.
     */
    override fun init() {
    }

    override fun loadAd(channelAdName: String?, adId: String, context: Context?) {
        when (channelAdName) {
            "FACEBOOK_DEF", "FACEBOOK" -> FacebookBannerHolder.getInstance().load(context, channelAdName, adId, this)
            "ADMOB_DEF" -> AdMobConfig.getInstance().load(context, channelAdName, adId, this)
        }
    }

    companion object {
        val instance = MyStudioAdChannel()
    }
}
