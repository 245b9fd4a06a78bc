/*
 * Ad channel backed by RewardedAdManager: ADMOB_DEF loads go to it, isReady mirrors its isLoaded,
 * and showInterstitial shows its ad only when it is loaded.
 */
package ads.channel

import ads3.AdEventAdapter
import ads3.AdNetworkKeys
import ads.rewarded.RewardedAdManager
import android.app.Activity
import android.content.Context

class InterstitialAdChannel : BaseAdChannel() {

    override fun getAdIds(): Array<String> {
        return AdNetworkKeys.ADMOB_ONLY
    }

    override fun getName(): String {
        return InterstitialAdChannel::class.java.getSimpleName()
    }

    override fun loadAd(channelAdName: String?, adId: String, context: Context?) {
        if (channelAdName == "ADMOB_DEF") {
            val instance = RewardedAdManager.instance
            // context!! throws when context is null.
            instance.load(context!!, channelAdName, adId, this)
        }
    }

    fun isReady(): Boolean {
        return RewardedAdManager.instance.isLoaded
    }

    fun showInterstitial(activity: Activity, dismissCallback: AdEventAdapter) {
        val holder = RewardedAdManager.instance
        // When nothing is loaded the call does nothing and dismissCallback is never invoked.
        if (holder.isLoaded) {
            holder.showAd(activity, dismissCallback)
        }
    }

    /**
     * No load-fail message is set, so failed loads do not advance to the next entry.
     */
    override fun init() {
    }

    companion object {
        private var instance: InterstitialAdChannel = InterstitialAdChannel()


        fun getInstance(): InterstitialAdChannel {
            return instance
        }
    }
}
