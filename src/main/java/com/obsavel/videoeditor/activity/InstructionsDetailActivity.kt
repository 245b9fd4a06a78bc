/*
 * Shows a three-page swipeable guide for the floating window, with a title, a page indicator and,
 * for non-VIP users, a native ad slot in a footer under the pager. onCreate records first-install
 * and version markers, builds the pages and then tries to show a cached native ad. setupPages must
 * run before showNativeAd because it inflates the footer binding that the ad code writes into. The
 * next button moves through the pager one page at a time; on the last page it starts the
 * floating-window foreground service, shows the small window and closes. An EventBus subscription
 * retries the ad when a load event arrives while the ad slot is hidden.
 */
package com.obsavel.videoeditor.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import adapter.InstructionsAdapter
import app.ui.binding.InstructionAdsBinding
import binding.InstructionVipAdsBinding
import app.ui.binding.InstructionsDetailBinding
import vip.ActivityUtils
import vip.AdSwitchUtil
import util.ForegroundUtil
import app.util.VersionTracker
import util.VideoDetailsDatabase
import ads.channel.NativeAdChannel
import loader.NativeLoaderHolder
import ads3.AdUtils
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.dravelor.recorder.editor.R
import com.obsavel.videoeditor.VideoEditorApplication
import com.obsavel.videoeditor.bean.InstructionsDataBean
import event.AdLoadEvent
import com.obsavel.videoeditor.tool.AppPrefs
import com.obsavel.videoeditor.windowmanager.FloatWindowManager
import com.obsavel.videoeditor.windowmanager.FloatWindowService
import com.zhpan.indicator.IndicatorView
import counter.Logger
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 功能说明：教程引导页，包含悬浮窗操作说明。
 * 使用示例：
 * ```kotlin
 * InstructionsDetailActivity.start(context)
 * ```
 */
class InstructionsDetailActivity : BaseActivity() {
    private var rootBinding: InstructionsDetailBinding? = null
    /**
     * Set only on the non-VIP path in setupPages and null for VIP users, so every ad write through
     * it then does nothing.
     */
    private var nativeAdBinding: InstructionAdsBinding? = null
    private var vipBinding: InstructionVipAdsBinding? = null
    /**
     * Index of the page the pager last reported as selected; the next button reads it to choose
     * between advancing and finishing.
     */
    private var currentPage: Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rootBinding = InstructionsDetailBinding.inflate(layoutInflater)
        setContentView(rootBinding?.root)
        VideoDetailsDatabase.updateDetails(this, 0, null)
        VideoDetailsDatabase.attach(this)
        // Registered here and unregistered in onDestroy, so onEvent receives AdLoadEvent only
        // while this screen exists.
        EventBus.getDefault().register(this)
        AppPrefs.setFirstInstall(this, true)
        VersionTracker.recordVersionCode()
        // Stores the current app version code under this key, after the first-install flag and
        // version record above.
        ForegroundUtil.markShown(this, "version_code_instruction_show", VideoEditorApplication.versionCode)
        setupPages()
        // Must follow setupPages, which creates nativeAdBinding; run earlier, the ad slot would
        // still be null.
        showNativeAd()
    }

    /**
     * 功能说明：加载引导页内容并绑定交互。
     */
    private fun setupPages() {
        // Animations for the three pages, paired by index with the titles below; the pages are
        // built from these indices, so both arrays need the same length.
        val layoutRes = intArrayOf(
            R.raw.anime_launch_guide1,
            R.raw.anime_launch_guide2,
            R.raw.anime_launch_guide3
        )
        val title = arrayOf(
            resources.getString(R.string.guide_loating_window_instructions),
            resources.getString(R.string.guide_loating_window_close),
            resources.getString(R.string.guide_notification_panel_close)
        )
        // One bean per index; for example, index 1 pairs anime_launch_guide2 with the
        // floating-window close title.
        val pages = layoutRes.indices.map { index ->
            InstructionsDataBean(layoutRes[index], title[index])
        }
        pages.let { pageList ->
            val adapter = InstructionsAdapter(pageList)
            rootBinding?.vpBrowserHow?.adapter = adapter
            val indicatorNormal = ContextCompat.getColor(this, R.color.color_33FE4657)
            val indicatorSelected = ContextCompat.getColor(this, R.color.color_FFFE4657)
            // The VIP flag picks which footer to inflate, and the other binding stays null. The
            // page callback checks the same flag so that it writes the title into the footer that
            // exists.
            if (AdSwitchUtil.isVip(this)) {
                // Inflated with attachToRoot false and then added explicitly, so the footer is a
                // child of rlInstructionInfoContainer.
                vipBinding = InstructionVipAdsBinding.inflate(
                    layoutInflater,
                    rootBinding?.rlInstructionInfoContainer,
                    false
                )
                rootBinding?.rlInstructionInfoContainer?.addView(vipBinding?.root)
                setNextButton(vipBinding?.btnBrowserHowNext)
                setupIndicator(vipBinding?.indicatorView, indicatorNormal, indicatorSelected)
            } else {
                nativeAdBinding = InstructionAdsBinding.inflate(
                    layoutInflater,
                    rootBinding?.rlInstructionInfoContainer,
                    false
                )
                rootBinding?.rlInstructionInfoContainer?.addView(nativeAdBinding?.root)
                setNextButton(nativeAdBinding?.btnBrowserHowNextAds)
                setupIndicator(nativeAdBinding?.indicatorViewAds, indicatorNormal, indicatorSelected)
            }
            // Keeps currentPage in step with swipes as well as button clicks, and swaps the footer
            // title to the selected page's title.
            rootBinding?.vpBrowserHow?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    currentPage = position
                    if (AdSwitchUtil.isVip(this@InstructionsDetailActivity)) {
                        vipBinding?.tvItemHowImageTitle?.text = pageList[position].title
                    } else {
                        nativeAdBinding?.tvItemHowImageTitleAds?.text = pageList[position].title
                    }
                }
            })
        }
    }

    /**
     * 功能说明：配置页面指示器样式并与 ViewPager2 关联。
     *
     * @param indicatorView 指示器控件
     * @param indicatorNormal 非选中颜色
     * @param indicatorSelected 选中颜色
     */
    private fun setupIndicator(indicatorView: IndicatorView?, indicatorNormal: Int, indicatorSelected: Int) {
        indicatorView?.apply {
            setSliderColor(indicatorNormal, indicatorSelected)
            setSliderWidth(resources.getDimension(R.dimen.dp_7), resources.getDimension(R.dimen.dp_18))
            setSliderHeight(resources.getDimension(R.dimen.dp_7))
            setSlideMode(3)
            setIndicatorStyle(4)
            // Links the indicator to the pager so its slider follows page changes; if the pager is
            // absent, the link is skipped.
            rootBinding?.vpBrowserHow?.let { setupWithViewPager(it) }
            // 从右到左布局时使用 3，否则使用 0
            setOrientation(
                if (resources.configuration.layoutDirection != View.LAYOUT_DIRECTION_RTL) {
                    0
                } else {
                    3
                }
            )
        }
    }

    /**
     * 功能说明：绑定“下一步”按钮点击处理。
     *
     * @param nextButton 下一步按钮
     */
    private fun setNextButton(nextButton: View?) {
        // Clicks on the first two pages advance. With currentPage 1 the pager moves to 2, and a
        // click with currentPage 2 takes the else branch.
        nextButton?.setOnClickListener { view ->
            if (currentPage < 2) {
                rootBinding?.vpBrowserHow?.setCurrentItem(currentPage + 1)
            } else {
                // The service receives the screen height in pixels under the key "sreenHeight",
                // plus a flag asking it to run in the foreground.
                val serviceIntent = Intent(this, FloatWindowService::class.java)
                val wm = this.windowManager
                val dm = DisplayMetrics()
                wm.defaultDisplay.getMetrics(dm)
                val screenHeight = dm.heightPixels
                serviceIntent.putExtra("sreenHeight", screenHeight)
                serviceIntent.putExtra("startForeGround", true)
                // ContextCompat uses startForegroundService on API 26 and above and startService
                // below it.
                ContextCompat.startForegroundService(this, serviceIntent)
                FloatWindowManager.showSmallWindowDefault(this)
                // Posts a Logger event to any subscribers and then closes the guide.
                EventBus.getDefault().post(Logger())
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread for each AdLoadEvent. The slot is refilled only when it is GONE; for
     * VIP users nativeAdBinding is null, so the comparison is false and nothing happens.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(adLoadEvent: AdLoadEvent) {
        val shouldRefresh = nativeAdBinding?.rlInstructionsAds?.visibility == View.GONE
        if (shouldRefresh) {
            showNativeAd()
        }
    }

    /**
     * 功能说明：加载并展示原生广告。
     */
    private fun showNativeAd() {
        // Any exception while showing the ad is printed and swallowed, so the guide still works
        // without it.
        runCatching {
            showAdIfNeeded(nativeAdBinding?.rlInstructionsAds)
        }.onFailure { it.printStackTrace() }
    }

    /**
     * 功能说明：根据缓存状态决定是否展示广告容器。
     *
     * @param adsContainer 广告容器
     */
    private fun showAdIfNeeded(adsContainer: ViewGroup?) {
        // VIP users never see the slot.
        if (ActivityUtils.isVip(this)) {
            adsContainer?.visibility = View.GONE
            return
        }
        // When no ad is loaded yet, nothing changes here; a later AdLoadEvent retries only if the
        // slot is GONE by then.
        if (NativeLoaderHolder.getInstance().isLoaded) {
            val nativeAd = NativeLoaderHolder.getInstance().nativeAd
            if (nativeAd != null) {
                bindNativeAd(nativeAd, true)
                // Once the cached ad is placed, the channel is asked to load the next one.
                NativeAdChannel.instance.loadNext(this)
            } else {
                adsContainer?.visibility = View.GONE
            }
        }
    }

    /**
     * 功能说明：将广告内容填充至广告容器中。
     *
     * @param nativeAd 广告对象
     * @param refresh 为 true 时使用 "admob" 标记，否则使用 "admob_def"
     */
    private fun bindNativeAd(nativeAd: NativeAd?, refresh: Boolean) {
        // A null ad leaves the slot untouched.
        nativeAd ?: return
        runCatching {
            val inflater = LayoutInflater.from(this)
            // If the layout root is not a NativeAdView, the function returns without changing the
            // slot.
            val adView = inflater.inflate(R.layout.item_admob_language, null) as? NativeAdView ?: return
            adView.iconView = adView.findViewById(R.id.native_icon_image)
            adView.headlineView = adView.findViewById(R.id.native_title)
            // The headline is built by AdUtils.buildAdKey from the ad headline, a tag chosen by
            // refresh, and the loader index as a string; the only caller passes true, so the tag
            // is "admob".
            adView.bodyView = adView.findViewById(R.id.native_text)
            (adView.headlineView as TextView).text = AdUtils.buildAdKey(
                this@InstructionsDetailActivity,
                nativeAd.headline,
                if (refresh) "admob" else "admob_def",
                "" + NativeLoaderHolder.getInstance().index
            )
            if (adView.bodyView != null) {
                (adView.bodyView as TextView).text = nativeAd.body
            }
            // Without an ad icon, the placeholder empty_photo is shown.
            if (nativeAd.icon != null) {
                (adView.iconView as ImageView).setImageDrawable(nativeAd.icon!!.drawable)
            } else {
                (adView.iconView as ImageView).setImageResource(R.drawable.empty_photo)
            }
            val button = adView.findViewById<View>(R.id.native_cta) as Button
            adView.callToActionView = button
            // The button keeps its layout text when the call-to-action is null or empty.
            if (nativeAd.callToAction != null && nativeAd.callToAction!!.length != 0) {
                button.text = nativeAd.callToAction
            }
            adView.mediaView = adView.findViewById(R.id.native_main_image)
            // Called after every asset view is registered on adView.
            adView.setNativeAd(nativeAd)
            // Cleared before adding, so repeated calls from AdLoadEvent leave exactly one ad view
            // in the slot.
            nativeAdBinding?.rlInstructionsAds?.removeAllViews()
            nativeAdBinding?.rlInstructionsAds?.addView(adView)
            nativeAdBinding?.rlInstructionsAds?.visibility = View.VISIBLE
        }.onFailure { it.printStackTrace() }
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            // Opens the guide from the given context.
            context.startActivity(Intent(context, InstructionsDetailActivity::class.java))
        }
    }
}
