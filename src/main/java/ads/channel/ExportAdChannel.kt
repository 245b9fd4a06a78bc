/*
 * Ad channel that records every load attempt with AnalyticsTracker and logs the placement, then
 * loads ADMOB_DEF through AdMobBannerOutput. Its show and click messages switch on the base
 * class's show and close logging.
 */
package ads.channel

import ads3.AdNetworkKeys
import analytics.AnalyticsTracker
import android.content.Context
import ads4.AdMobBannerOutput
import logging.Logger

class ExportAdChannel private constructor() : BaseAdChannel() {
    override fun getAdIds(): Array<String> {
        return AdNetworkKeys.ADMOB_ONLY
    }

    override fun getName(): String {
        return ExportAdChannel::class.java.getSimpleName()
    }

    override fun loadAd(channelAdName: String?, adId: String, context: Context?) {
        // channelAdName!! throws for a null name; tracking comes before the placement check, so
        // skipped placements are counted too.
        AnalyticsTracker.trackAction(context, "导出完成广告开始加载", channelAdName!!)
        Logger.log("channelAdName:$channelAdName")
        if (channelAdName == "ADMOB_DEF") {
            val instance = AdMobBannerOutput.getInstance()
            // context!! throws when context is null.
            instance.load(context!!, channelAdName, adId, this)
        }
    }

    /**
     * Runs from the base constructor. The load-fail message lets load failures advance to the
     * next channel.
     */
    override fun init() {
        setShowSuccessMsg("导出完成广告展示成功")
        setLoadFailMsg("导出完成广告加载失败")
        setLoadSuccessMsg("导出完成广告加载成功")
        setClickMsg("导出完成广告点击")
    }

    companion object {
        private var instance: ExportAdChannel = ExportAdChannel()


        fun getInstance(): ExportAdChannel {
            return instance
        }
    }
}
