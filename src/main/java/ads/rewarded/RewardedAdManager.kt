/*
 * Specialises the shared full-screen manager for rewarded ads: it supplies a per-channel ad unit
 * id, a type name and a listener. That listener relays shown, load-failed, loaded and dismissed
 * events to the callback given to showAd. Because showAd requires a non-null adapter, the callback
 * is set after the first showAd call and stays set until the next one replaces it.
 */
package ads.rewarded

import ads.interstitial2.InterstitialAdManager as FullScreenAdManager
import ads3.AdEventAdapter
import ads3.AdEventListener
import android.app.Activity
import android.content.Context

class RewardedAdManager : FullScreenAdManager() {
    var callback: AdEventAdapter? = null
        private set

    /**
     * Each read returns a new adapter, but all of them forward through the current callback field,
     * so only the latest showAd caller is notified.
     */
    override val listener: AdEventListener
        get() = object : AdEventAdapter() {
            override fun onAdShown(context: Context?, channelTAG: String) {
                super.onAdShown(context, channelTAG)
                if (callback != null) {
                    callback!!.onAdShown(context, channelTAG)
                }
            }

            override fun onAdLoadFailed(context: Context?, channelTAG: String, eMsg: String) {
                super.onAdLoadFailed(context, channelTAG, eMsg)
                if (callback != null) {
                    callback!!.onAdLoadFailed(context, channelTAG, eMsg)
                }
            }


            override fun onAdLoaded(context: Context?, channelTAG: String) {
                super.onAdLoaded(context, channelTAG)
                if (callback != null) {
                    callback!!.onAdLoaded(context, channelTAG)
                }
            }

            override fun onAdDismissed(context: Context?, channelTAG: String) {
                super.onAdDismissed(context, channelTAG)
                if (callback != null) {
                    callback!!.onAdDismissed(context, channelTAG)
                }
            }
        }

    override fun buildAdUnitId(channelTAG: String, placementId: String): String {
        return if (channelTAG == "ADMOB_DEF") resolvePlacementId(
            placementId,
            "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        ) else resolvePlacementId(placementId, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
    }

    override fun getAdType(): String {
        return RewardedAdManager::class.java.simpleName
    }

    fun showAd(
        activity: Activity, dismissCallback: AdEventAdapter
    ): Boolean {
        // Assigned before super.show, so events fired while the ad is shown reach this adapter.
        callback = dismissCallback
        return super.show(activity)
    }

    companion object {
        /**
         * The private setter means only code in RewardedAdManager can replace the shared instance.
         */
        var instance = RewardedAdManager()
            private set
    }
}
