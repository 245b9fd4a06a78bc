package ads.channel

import ads3.AdNetworkKeys
import android.content.Context
import loader.NativeLoaderHolder

/**
 * Loads through NativeLoaderHolder, for ADMOB_DEF only. With no messages set, load failures never
 * advance to the next channel.
 */
class NativeAdChannel : BaseAdChannel() {
    override fun getAdIds(): Array<String> {
        return AdNetworkKeys.ADMOB_ONLY
    }

    override fun getName(): String {
        return NativeAdChannel::class.java.getSimpleName()
    }

    override fun loadAd(channelAdName: String?, adId: String, context: Context?) {
        if (channelAdName == "ADMOB_DEF") {
            NativeLoaderHolder.getInstance()
                .load(context, channelAdName, adId, this)
        }
    }

    companion object {
        val instance: NativeAdChannel = NativeAdChannel()
    }

    override fun init() {
    }
}
