/*
 * Extends the base ad-event adapter so that, after the base handling, a successful load and a
 * close each log one analytics event tagged with the ad channel.
 */
package ads2

import ads3.AdEventAdapter
import analytics.AnalyticsTracker
import android.content.Context

class VideoAdListener : AdEventAdapter() {
    override fun onAdLoadFailed(context: Context?, channelTAG: String?, message: String?) {
        super.onAdLoadFailed(context, channelTAG, message)
    }

    override fun onAdLoaded(context: Context?, channelTAG: String) {
        super.onAdLoaded(context, channelTAG)
        AnalyticsTracker.get(context).logAction("AD_VIDEO_LOADING_SUCCESS", channelTAG)
    }

    override fun onAdClosed(context: Context?, channelTAG: String) {
        super.onAdClosed(context, channelTAG)
        // Logged when the ad closes, under this event name.
        AnalyticsTracker.get(context).logAction("AD_VIDEO_SHOW_CLICK", channelTAG)
    }
}
