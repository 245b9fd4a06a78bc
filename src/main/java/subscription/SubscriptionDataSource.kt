/*
 * Offers one process-wide instance that wraps an AdChannelLoader. Inserting a subscription runs
 * the loader's preload first and then loads the channel ad for the given config.
 */
package subscription

import ads.config.AdChannelConfig
import ads.loader.AdChannelLoader

class SubscriptionDataSource private constructor(
    private val subscriptionStatusDao: AdChannelLoader
) {
    suspend fun insertSubscription(config: AdChannelConfig) {
        // Preloading comes before the channel-specific load, and both suspend calls run in
        // sequence within this coroutine.
        subscriptionStatusDao.preloadAds()
        subscriptionStatusDao.loadChannelAd(config)
    }

    companion object {
        @Volatile
        private var instance: SubscriptionDataSource? = null

        /**
         * Uses double-checked locking on a volatile field, so only one instance is built. Once it
         * exists, the loader passed to later calls is ignored.
         */
        fun getOrCreate(subscriptionStatusDao: AdChannelLoader): SubscriptionDataSource {
            return instance ?: synchronized(this) {
                instance ?: SubscriptionDataSource(subscriptionStatusDao).also {
                    instance = it
                }
            }
        }
    }
}
