package ads.channel

import ads3.AdNetworkKeys
import android.content.Context
import app.ads2.BannerAdProvider

/**
 * Loads through BannerAdProvider, for ADMOB_DEF only. With no messages set, load failures never
 * advance to the next channel.
 */
class BannerAdChannel : BaseAdChannel() {
    override fun getAdIds(): Array<String> {
        return AdNetworkKeys.ADMOB_ONLY
    }

    override fun getName(): String {
        return BannerAdChannel::class.java.getSimpleName()
    }

    override fun loadAd(channelAdName: String?, adId: String, context: Context?) {
        if (channelAdName == "ADMOB_DEF") {
            BannerAdProvider.getInstance().load(context, channelAdName, adId, this)
        }
    }

    companion object {
        private val instance = BannerAdChannel()


        fun getInstance(): BannerAdChannel {
            return instance
        }
    }

    override fun init() {
    }
}
