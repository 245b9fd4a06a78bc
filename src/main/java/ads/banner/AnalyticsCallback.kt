/*
 * Turns ad events into analytics actions: a successful load is logged as AD_TOOL_LOADING_SUCCESS
 * and a close as AD_TOOL_SHOW_CLICK, each tagged with the channel, while a load failure only
 * reaches the base adapter.
 */
package ads.banner

import ads3.AdEventAdapter
import android.content.Context
import analytics.AnalyticsTracker

class AnalyticsCallback : AdEventAdapter() {
    override fun onAdLoadFailed(context: Context?, channelTAG: String, eMsg: String) {
        super.onAdLoadFailed(context, channelTAG, eMsg)
    }

    override fun onAdLoaded(context: Context?, channelTAG: String) {
        super.onAdLoaded(context, channelTAG)
        AnalyticsTracker.forContext(context)
            .logAction("AD_TOOL_LOADING_SUCCESS", channelTAG)
    }


    override fun onAdClosed(context: Context?, channelTAG: String) {
        super.onAdClosed(context, channelTAG)
        AnalyticsTracker.forContext(context).logAction("AD_TOOL_SHOW_CLICK", channelTAG)
    }
}
