/*
 * Specialises the shared full-screen manager for interstitials by supplying a per-channel ad unit
 * id, a type name and a listener. That listener relays shown, load-failed and dismissed events to
 * a caller-supplied callback. showAd stores the callback before it delegates to show, so events
 * from that display reach the caller. The callback stays set until the next showAd call.
 */
package ads.interstitial

import ads.interstitial2.InterstitialAdManager as FullScreenAdManager
import ads3.AdEventAdapter
import ads3.AdEventListener
import android.app.Activity
import android.content.Context
import logging.Logger

class InterstitialAdManager : FullScreenAdManager() {
    var callback: AdEventListener? = null
        private set

    /**
     * Each read returns a new adapter, but every adapter reads the current callback field, so the
     * latest showAd caller receives the events.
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
                Logger.log("admob播放加载成功:$adUnitId")
            }


            override fun onAdLoaded(context: Context?, channelTAG: String) {
                // A successful load is only logged and is not forwarded to callback.
                super.onAdLoaded(context, channelTAG)

                Logger.log("admob播放加载成功:$adUnitId")
            }

            override fun onAdDismissed(context: Context?, channelTAG: String) {
                super.onAdDismissed(context, channelTAG)
                if (callback != null) {
                    callback!!.onAdDismissed(context, channelTAG)
                }
            }
        }

    override fun buildAdUnitId(channelTAG: String, placementId: String): String {
        return if (channelTAG == "ADMOB_DEF") resolvePlacementId(placementId, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX") else resolvePlacementId(
            placementId, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        )
    }

    override fun getAdType(): String {
        // Returns "InterstitialAdManager", the simple name of this class and not of the aliased
        // base class.
        return ads.interstitial.InterstitialAdManager::class.java.simpleName
    }


    fun showAd(
        activity: Activity,
        callback: AdEventListener?
    ): Boolean {
        // Stored before show, so events raised during the display find it; passing null stops
        // forwarding.
        this.callback = callback
        return show(activity)
    }

    companion object {
        val instance = InterstitialAdManager()
    }
}
