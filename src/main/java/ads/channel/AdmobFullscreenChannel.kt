/*
 * Ad channel that hands ADMOB_DEF loads to AdMobExportOutput with itself as the channel argument,
 * loads nothing for other names, and keeps one eagerly built shared instance.
 */
package ads.channel

import ads3.AdNetworkKeys
import android.content.Context
import ads4.AdMobExportOutput

class AdmobFullscreenChannel : BaseAdChannel() {
    override fun getAdIds(): Array<String> {
        // With fewer than two configured entries, BaseAdChannel.getAdChannel appends these keys,
        // skipping the Facebook ones.
        return AdNetworkKeys.ADMOB_ONLY
    }

    override fun getName(): String {
        return AdmobFullscreenChannel::class.java.getSimpleName()
    }

    /**
     * No messages are set, so load failures never advance to the next channel.
     */
    override fun init() {
    }

    override fun loadAd(channelAdName: String?, adId: String, context: Context?) {
        if (channelAdName == "ADMOB_DEF") {
            AdMobExportOutput.getInstance().load(context, channelAdName, adId, this)
        }
    }

    companion object {
        val instance: AdmobFullscreenChannel = AdmobFullscreenChannel()
    }
}
