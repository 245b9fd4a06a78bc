/*
 * Loads Audience Network native ads into a NativeAdsManager cache and hands them out one at a
 * time. load builds the unit id and placement key, fixes the placement id on its first call,
 * creates a new manager and reports the batch result through isLoaded and the channel's default
 * listener. getNextAd and its alias getNativeAd pull from that cache. The remaining accessors
 * expose the same flag and ids under other names.
 */
package ads.nativead

import ads.channel.BaseAdChannel
import ads3.AdEventListener
import ads3.AdUtils
import android.content.Context
import android.text.TextUtils
import com.facebook.ads.AdError
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdsManager
import logging.Logger

abstract class FacebookNativeAdManager{
    /**
     * Number of ads the NativeAdsManager is asked to request and cache on each load.
     */
    private val cacheSize = 4

    private var adsManager: NativeAdsManager? = null

    private var channelListener: AdEventListener? = null

    var isLoaded = false
    var placementId = ""
        private set
    var placementKey = ""
        private set

    fun resolvePlacementId(id: String?, placementId: String): String {
        var target = id
        if (TextUtils.isEmpty(target)) {
            target = placementId
        }
        return target!!
    }

    /**
     * Returns null when no load has run, when the cache yields nothing, or when the ad it yields
     * has been invalidated. An invalidated ad is not replaced by a further pull.
     */
    fun getNextAd(): NativeAd? {
        if (adsManager != null) {
            val next = adsManager!!.nextNativeAd()
            if (next != null && !next.isAdInvalidated) {
                return next
            }
            adsManager!!
        }
        return null
    }

    open fun load(context: Context?, channel: String, placementId: String?, adChannel: BaseAdChannel?): Boolean {
        adChannel?.listener = listener
        channelListener = adChannel?.defaultListener

        Logger.log("init")
        val adUnitId = buildAdUnitId(channel, placementId ?: "")
        // Listener events are tagged with placementKey, not placementId.
        placementKey = channel + AdUtils.shortenId(adUnitId)
        // The placement id is resolved only once; later calls reuse it
        this.placementId = if (this.placementId == "") {
            resolvePlacementId(placementId, adUnitId)
        } else {
            this.placementId
        }
        // Each load replaces the manager, so ads cached by an earlier load can no longer be
        // reached through getNextAd.
        adsManager = NativeAdsManager(context, this.placementId, cacheSize)
        adsManager!!.setListener(object : NativeAdsManager.Listener {
            override fun onAdError(error: AdError) {
                isLoaded = false
                // The failure text joins the error code and the message with a space. For example,
                // code 7 with message "x" gives "7 x".
                if (channelListener != null) channelListener!!.onAdLoadFailed(
                    context,
                    placementKey,
                    error.errorCode.toString() + " " + error.errorMessage
                )
            }

            override fun onAdsLoaded() {
                isLoaded = true
                if (channelListener != null) channelListener!!.onAdLoaded(context, placementKey)
            }
        })
        adsManager!!.loadAds()
        return true
    }

    /**
     * Listener handed to the ad channel.
     */
    abstract val listener: AdEventListener?

    /**
     * Builds the ad unit id from the channel and the placement id.
     */
    abstract fun buildAdUnitId(remoteId: String, placementId: String): String

    // Other names the screens use for the same state.
    val isReady: Boolean
        get() = isLoaded

    fun isAdAvailable(): Boolean = isLoaded

    fun isAdLoaded(): Boolean = isLoaded

    fun getNativeAd(): NativeAd? = getNextAd()

    fun getAdId(): String = placementKey

    fun getAdName(): String = placementId

    fun getAdUnitId(): String = placementId
}
