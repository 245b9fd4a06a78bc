/*
 * Ad channel that loads ADMOB_DEF through AdmobNativeLoaderHolder and records every load attempt
 * with AnalyticsTracker. Its init() sets a load-fail message, so a failed load makes the base
 * class try the next configured entry. resetChannel rewinds that walk to the first entry.
 */
package ads.channel

import ads3.AdNetworkKeys
import analytics.AnalyticsTracker
import android.content.Context
import adloader.AdmobNativeLoaderHolder

class AppLaunchAdChannel private constructor() : BaseAdChannel() {
    private var currentAdId: String = ""

    override fun getAdIds(): Array<String> {
        return AdNetworkKeys.ADMOB_ONLY
    }

    override fun getName(): String {
        return AppLaunchAdChannel::class.java.getSimpleName()
    }

    override fun loadAd(channelAdName: String?, adId: String, context: Context?) {
        // channelAdName!! throws for a null name; tracking runs before the placement check, so
        // skipped placements are counted too.
        AnalyticsTracker.trackAction(context, "进应用和切换tab广告开始加载", channelAdName!!)
        // Holds the placement name, not the ad ID, and is what goes to the loader as
        // channelAdName.
        currentAdId = channelAdName
        if (channelAdName == "ADMOB_DEF") {
            val instance = AdmobNativeLoaderHolder.getInstance()
            instance.load(context!!, currentAdId, adId, this)
        }
    }

    fun isReady(): Boolean {
        val instance = AdmobNativeLoaderHolder.getInstance()
        // Reflects the shared loader's state, not this channel's position in its list.
        return instance.isLoaded
    }

    override fun init() {
        setLoadSuccessMsg("进应用和切换tab广告加载成功")
        setLoadFailMsg("进应用和切换tab广告加载失败")
        setShowSuccessMsg("切换tab广告展示成功")
    }

    companion object {
        private var instance: AppLaunchAdChannel = AppLaunchAdChannel()

        fun getInstance(): AppLaunchAdChannel {
            return instance
        }

        @JvmStatic
        fun resetChannel() {
            // Sets adListIndex back to -1, so the next loadNext starts at entry 0.
            getInstance().resetIndex()
        }
    }
}
