/*
 * Ad channel that loads ADMOB_DEF through InterstitialAdManager and reports readiness from that
 * manager's isLoaded. With no load-fail message set, a failed load does not move on to the next
 * entry.
 */
package ads.channel

import ads3.AdNetworkKeys
import android.content.Context
import ads.interstitial.InterstitialAdManager

class AppResumeAdChannel private constructor() : BaseAdChannel() {
    private var currentAdId: String? = ""
    override fun getAdIds(): Array<String> {
        return AdNetworkKeys.ADMOB_ONLY
    }

    override fun getName(): String {
        return AppResumeAdChannel::class.java.getSimpleName()
    }

    override fun loadAd(channelAdName: String?, adId: String, context: Context?) {
        currentAdId = channelAdName
        if (channelAdName == "ADMOB_DEF") {
            val instance = InterstitialAdManager.instance
            // Both !! calls throw when context is null; currentAdId holds the placement name here.
            instance.load(context!!, currentAdId!!, adId, this)
        }
    }

    fun isReady(): Boolean {
        val instance = InterstitialAdManager.instance
        return instance.isLoaded
    }

    override fun init() {
    }

    companion object {
        private var instance: AppResumeAdChannel = AppResumeAdChannel()


        fun getInstance(): AppResumeAdChannel {
            return instance
        }
    }
}
