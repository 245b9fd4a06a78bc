/*
 * Ad channel that hands ADMOB_DEF loads to AdmobManagerHolder with itself as the channel argument,
 * and keeps one eagerly built shared instance.
 */
package ads.channel

import admob.AdmobManagerHolder
import ads3.AdNetworkKeys
import android.content.Context

class AdmobChannel : BaseAdChannel() {
    override fun getAdIds(): Array<String> {
        return AdNetworkKeys.ADMOB_ONLY
    }

    override fun getName(): String {
        return AdmobChannel::class.java.getSimpleName()
    }

    override fun loadAd(channelAdName: String?, adId: String, context: Context?) {
        // Any other placement is skipped, so that entry starts no load and raises no event.
        if (channelAdName == "ADMOB_DEF") {
            AdmobManagerHolder.getInstance()
                .load(context, channelAdName, adId, this)
        }
    }

    override fun init() {
    }

    companion object {
        val instance: AdmobChannel = AdmobChannel()
    }
}
