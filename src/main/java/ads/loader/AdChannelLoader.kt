/*
 * Suspending contract: preload ads, or load the ad for one AdChannelConfig.
 */
package ads.loader

import ads.config.AdChannelConfig

interface AdChannelLoader {
    suspend fun preloadAds()

    suspend fun loadChannelAd(config: AdChannelConfig)
}
