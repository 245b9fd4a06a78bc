package ads.channel

import ads.banner.BannerAdManager
import ads3.AdNetworkKeys
import android.content.Context

/**
 * Loads through BannerAdManager, for ADMOB_DEF only. With no messages set, load failures never
 * advance to the next channel.
 */
class SplashAdChannel : BaseAdChannel() {
    override fun getAdIds(): Array<String> {
        return AdNetworkKeys.ADMOB_ONLY
    }

    override fun getName(): String {
        return SplashAdChannel::class.java.getSimpleName()
    }

    override fun loadAd(channelAdName: String?, adId: String, context: Context?) {
        if (channelAdName == "ADMOB_DEF") {
            BannerAdManager.instance.load(context, channelAdName, adId, this)
        }
    }

    companion object {
        private val instance = SplashAdChannel()


        fun getInstance(): SplashAdChannel {
            return instance
        }
    }

    override fun init() {
    }
}
