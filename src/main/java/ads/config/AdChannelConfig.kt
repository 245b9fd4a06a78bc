package ads.config

/**
 * One ad channel entry kept by the subscription data source: the channel name and the ad unit id
 * configured for it.
 */
data class AdChannelConfig(val channelName: String, val adId: String)
