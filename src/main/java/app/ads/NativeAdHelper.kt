/*
 * Puts native ads into the music, filter and theme list cells and into page-level native slots,
 * and loads banner views into a container by a numeric SDK type. Each bind method inflates a
 * layout and registers its headline, body, media and call-to-action views on the NativeAdView. It
 * then writes the ad's text, attaches the ad and only then replaces the container's children.
 * showBannerAd and showNativeAd pick a provider singleton by code and take whatever view or ad it
 * holds at that moment. They either show it and log an analytics action, or hide the container and
 * return false. The object keeps no state of its own.
 */
package app.ads

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.dravelor.recorder.editor.R
import com.obsavel.videoeditor.VideoEditorApplication
import com.obsavel.videoeditor.ads.AdUtil
import com.obsavel.videoeditor.tool.DensityUtil
import ads.banner.AdViewLoader
import ads.banner.BannerAdManager
import analytics.AnalyticsTracker
import ads4.AdMobExportOutput
import ads4.AdViewManager
import app.ads2.AdBannerManager
import app.ads2.BannerAdProvider
import billing.ProMaterialStore
import vip.AdSwitchUtil
import admob.ActivityRouter
import admob.AdmobManagerHolder
import logging.Logger

/**
 * NativeAd 广告视图填充工具，负责将 AdMob 原生广告填充到不同业务场景的容器中，
 * 以及分析统计与广告加载（横幅/原生）的统一入口。
 */
object NativeAdHelper {

    /** The helper itself, for Java callers that reach it as NativeAdHelper.instance. */
    @JvmField
    val instance: NativeAdHelper = this

    /**
     * Returns the same object as instance, so both access paths reach the one helper.
     */
    @JvmStatic
    fun getInstance(): NativeAdHelper = this

    /**
     * 将原生广告填充到音乐列表广告位容器。
     */
    @JvmStatic
    fun bindMusicAdView(parent: RelativeLayout, ad: NativeAd, tagAd: String, eventName: String) {
        val context = parent.context
        val layoutID = R.layout.admob_install_native_material_list_music
        // Inflated with no parent, so the view stays detached until parent.addView below; a null
        // result ends the call and leaves the container untouched.
        val adView = LayoutInflater.from(context).inflate(layoutID, null) as NativeAdView? ?: return
        adView.headlineView = adView.findViewById(R.id.tv_ad_name_material_item)
        adView.bodyView = adView.findViewById(R.id.tv_ad_paper_material_item)
        adView.iconView = adView.findViewById(R.id.iv_ad_cover_material_item)
        // The icon view is reused as the media view, so in this layout the icon id must belong to
        // a MediaView or this cast throws.
        adView.mediaView = adView.iconView as MediaView
        (adView.headlineView as TextView).text = AdUtil.showAdNametitle(context, "" + ad.headline, tagAd, eventName)
        // The body text is written only when the layout actually contains the body id.
        if (adView.bodyView != null) {
            (adView.bodyView as TextView).text = ad.body
        }
        adView.callToActionView = adView.findViewById(R.id.btn_ad_action_material_item)
        // The ad is attached last, after every asset view has been registered on the ad view.
        adView.nativeAd = ad
        // The container is cleared first, so it holds a single ad view no matter how often this is
        // called.
        parent.removeAllViews()
        parent.addView(adView)
    }

    /**
     * 将原生广告填充到滤镜列表广告位容器。
     */
    @JvmStatic
    fun bindFxAdView(parent: FrameLayout, ad: NativeAd?, tagAd: String, eventName: String) {
        val context = parent.context
        val layoutID = R.layout.admob_install_native_material_list_fx
        val inflatedView = LayoutInflater.from(context).inflate(layoutID, null)
        // The NativeAdView sits inside the inflated root, and it is the root that is later added
        // to parent.
        val adView = inflatedView.findViewById<View>(R.id.admobUnifiedNativeAdView) as NativeAdView

        // 设置广告位宽高，以适配屏幕尺寸
        val screenWidth = VideoEditorApplication.getScreenSize(context, true)
        val dp = DensityUtil.dip2px(context, 26f)
        // Two grid columns share the width left after 26dp. For example, with a width of 1080 and
        // a density of 3, 26dp is 78, so materialW = (1080 - 78) / 2 = 501; a 4dp margin (12px)
        // gives a square preview of 501 - 24 = 477.
        val materialW = (screenWidth - dp) / 2
        val margin = DensityUtil.dip2px(context, context.resources.getInteger(R.integer.material_grid_margin2).toFloat())
        val parameter = RelativeLayout.LayoutParams(materialW - margin * 2, materialW - margin * 2)
        adView.findViewById<FrameLayout>(R.id.ad_fl_preview_material_item).layoutParams = parameter
        // The close listener is attached before the null check, while the view is still detached.
        adView.findViewById<View>(R.id.closeIv).setOnClickListener(View.OnClickListener { view: View -> onFxCloseClick(view) })
        // With a null ad nothing is added: parent keeps its current children and the inflated view
        // is dropped.
        if (ad != null) {
            adView.headlineView = adView.findViewById(R.id.tv_ad_material_name)
            adView.bodyView = adView.findViewById(R.id.tv_name_material_item)
            adView.mediaView = adView.findViewById(R.id.iv_cover_material_item)
            (adView.headlineView as TextView).text = AdUtil.showAdNametitle(context, "" + ad.headline, tagAd, eventName)
            if (adView.bodyView != null) {
                (adView.bodyView as TextView).text = ad.body
            }
            adView.callToActionView = adView.findViewById(R.id.iv_download_ad_material_item)
            adView.nativeAd = ad
            parent.removeAllViews()
            // The inflated root is added rather than adView, so the whole cell layout around the
            // ad is shown.
            parent.addView(inflatedView)
        }
    }

    /** 滤镜广告关闭按钮点击回调。 */
    private fun onFxCloseClick(view: View) {
        // Opens the purchase flow from the clicked view's context with "float_ad" as the source.
        ProMaterialStore.showPurchase(view.context, "float_ad")
    }

    /**
     * 将原生广告填充到主题列表广告位容器。
     */
    @JvmStatic
    fun bindThemeAdView(parent: FrameLayout, ad: NativeAd?, tagAd: String, eventName: String) {
        val context = parent.context
        val layoutID = R.layout.admob_install_native_material_list_theme
        val inflatedView = LayoutInflater.from(context).inflate(layoutID, null)
        val adView = inflatedView.findViewById<View>(R.id.admobUnifiedNativeAdView) as NativeAdView

        // 设置广告位宽高，以适配屏幕尺寸
        val screenWidth = VideoEditorApplication.getScreenSize(context, true)
        val dp = DensityUtil.dip2px(context, 26f)
        val materialW = (screenWidth - dp) / 2
        val margin = DensityUtil.dip2px(context, context.resources.getInteger(R.integer.material_grid_margin2).toFloat())
        val parameter = RelativeLayout.LayoutParams(materialW - margin * 2, materialW - margin * 2)
        adView.findViewById<FrameLayout>(R.id.ad_fl_preview_material_item).layoutParams = parameter
        adView.findViewById<View>(R.id.closeIv).setOnClickListener(View.OnClickListener { view: View -> onThemeCloseClick(view) })
        if (ad != null) {
            adView.headlineView = adView.findViewById(R.id.tv_ad_material_name)
            // Unlike the filter cell, the body is cast without a null check, so this layout must
            // contain ad_tv_name_material_item.
            adView.bodyView = adView.findViewById(R.id.ad_tv_name_material_item)
            (adView.headlineView as TextView).text = AdUtil.showAdNametitle(context, "" + ad.headline, tagAd, eventName)
            (adView.bodyView as TextView).text = ad.body
            adView.callToActionView = adView.findViewById(R.id.bt_download_ad_material_item)
            // The media view may be registered after the call-to-action view, as long as both come
            // before nativeAd is set.
            adView.mediaView = adView.findViewById(R.id.ad_iv_cover_material_item)
            adView.nativeAd = ad
            parent.removeAllViews()
            parent.addView(inflatedView)
        }
    }

    /** 主题广告关闭按钮点击回调。 */
    private fun onThemeCloseClick(view: View) {
        ProMaterialStore.showPurchase(view.context, "float_ad")
    }

    /**
     * 按 SDK 类型加载横幅广告并添加到指定容器中。
     */
    fun showBannerAd(context: Context, subView: ViewGroup?, type: Int, tagAd: String?): Boolean {
        // The result starts true and is cleared only when no banner view is obtained.
        var flag = true
        var adView: View? = null
        // Each code reads the provider's adView right after asking it to load, so it gets whatever
        // view that provider holds at that moment. Code 4 reads the view without any load call.
        // Any other code leaves adView null, which hides subView and returns false.
        when (type) {
            0 -> {
                val adviewLoader = AdViewLoader.instance
                adviewLoader.loadBanner(context, "ADMOB_DEF")
                adView = adviewLoader.adView
            }

            1 -> {
                val admobBanner = AdBannerManager.getInstance()
                admobBanner.loadBanner(context, "ADMOB_DEF")
                adView = admobBanner.adView
            }

            3 -> {
                val admobBanner = AdBannerManager.getInstance()
                admobBanner.loadBanner(context, "ADMOB_DEF")
                adView = admobBanner.adView
            }

            4 -> {
                val adInstance = ActivityRouter.instance.getInstance()
                adView = adInstance.adView
            }

            9 -> {
                val adViewManager = AdViewManager.getInstance()
                adViewManager.loadAd(context, "ADMOB_DEF")
                adView = adViewManager.adView
            }

            else -> {
            }
        }
        if (adView != null) {
            // An Android view can have only one parent. The banner may still be attached from an
            // earlier call, so its old parent is emptied before addView; otherwise addView throws
            // IllegalStateException.
            subView?.removeAllViews()
            try {
                val parent = adView.parent
                if (parent != null) {
                    (parent as ViewGroup).removeAllViews()
                }
            } catch (e: Exception) {
                // A failure while detaching is only logged, and addView is still attempted.
                Logger.log(e)
            }
            subView?.addView(adView)
            subView?.visibility = View.VISIBLE
            // The analytics action is logged only when a tag is supplied.
            if (tagAd != null) {
                AnalyticsTracker.forContext(context).logAction("横幅广告展示成功", tagAd)
            }
        } else {
            // With a null subView every call on it is skipped, but the return value still reports
            // whether a banner view existed.
            subView?.visibility = View.GONE
            flag = false
        }
        return flag
    }

    /**
     * 根据会员状态决定是否展示原生广告。
     */
    fun showNativeAd(context: Context, adMobLayout: ViewGroup, adType: Int, tagAd: String): Boolean {
        // Members return false at once, and adMobLayout's visibility is left as it was.
        if (AdSwitchUtil.isVip(context)) {
            return false
        }
        var flag = false
        var nativeAd: NativeAd? = null
        var eventName: String? = ""
        var unAdId: String? = null
        var adLayoutID = 0
        // Codes 5 and 6 use the video item layout and codes 7 and 11 use the exit layout. Any
        // other code leaves nativeAd null, so adMobLayout is hidden and false is returned.
        when (adType) {
            5 -> {
                val admob = BannerAdManager.instance
                nativeAd = admob.nativeAd
                unAdId = admob.adUnitId
                eventName = "工具页原生广告展示成功"
                adLayoutID = R.layout.item_video_admob_ad
            }

            6 -> {
                val admobForImage = BannerAdProvider.getInstance()
                nativeAd = admobForImage.nativeAd
                unAdId = admobForImage.adUnitId
                eventName = "图片页原生广告展示成功"
                adLayoutID = R.layout.item_video_admob_ad
            }

            7 -> {
                val admobForExport = AdMobExportOutput.getInstance()
                nativeAd = admobForExport.nativeAd
                unAdId = admobForExport.adUnitId
                eventName = "导出过程原生广告展示成功"
                adLayoutID = R.layout.item_admob_exit_app
            }

            11 -> {
                val admobForMainActivity = AdmobManagerHolder.getInstance()
                nativeAd = admobForMainActivity.nativeAd
                unAdId = admobForMainActivity.adUnitId
                eventName = "退出原生广告展示成功"
                adLayoutID = R.layout.item_admob_exit_app
            }
        }
        if (nativeAd != null) {
            // A layout id of 0 never reaches this call, because nativeAd stays null for unmatched
            // codes.
            populateNativeAdView(context, adLayoutID, nativeAd, unAdId, adMobLayout, adType)
            AnalyticsTracker.forContext(context).logAction("" + eventName, tagAd)
            flag = true
        } else {
            adMobLayout.visibility = View.GONE
        }
        return flag
    }

    // -------------------------------------------------------------------------
    // Internal
    // -------------------------------------------------------------------------

    private fun populateNativeAdView(
        activity: Context,
        layoutID: Int,
        nativeAd: NativeAd,
        unAdId: String?,
        adMobLayout: ViewGroup,
        adType: Int
    ) {
        val inflater = LayoutInflater.from(activity)
        // The root of the chosen layout must itself be a NativeAdView.
        val adView = inflater.inflate(layoutID, null) as NativeAdView
        adView.headlineView = adView.findViewById<View?>(R.id.tv_ad_name)
        adView.bodyView = adView.findViewById<View?>(R.id.tv_ad_paper)
        adView.mediaView = adView.findViewById<MediaView>(R.id.iv_ad_big)
        val iv_ad_cover = adView.findViewById<ImageView?>(R.id.iv_ad_cover)
        // For codes 5 and 6 the cover is registered as the image asset and shows the ad's first
        // image. For every other code it is the icon asset. Either way empty_photo fills in when
        // the ad has no image or icon.
        if (adType == 5 || adType == 6) {
            adView.imageView = iv_ad_cover
            val images = nativeAd.images
            if (images == null || images.isEmpty()) {
                (adView.imageView as ImageView).setImageResource(R.drawable.empty_photo)
            } else {
                val abstractDrawable = images.first()
                (adView.imageView as ImageView).setImageDrawable(abstractDrawable.getDrawable())
            }
        } else {
            adView.iconView = iv_ad_cover
            val icon = nativeAd.icon
            if (icon == null) {
                (adView.iconView as ImageView).setImageResource(R.drawable.empty_photo)
            } else {
                (adView.iconView as ImageView).setImageDrawable(icon.drawable)
            }
        }
        (adView.headlineView as TextView).text = AdUtil.showAdNametitle(activity, "" + nativeAd.headline, "admob", unAdId)
        (adView.bodyView as TextView).text = nativeAd.body
        adView.callToActionView = adView.findViewById<View>(R.id.btn_fb_install)
        (adView.callToActionView as TextView).text = nativeAd.callToAction
        adView.nativeAd = nativeAd
        adMobLayout.removeAllViews()
        adMobLayout.addView(adView)
        // The layout is made visible again, which undoes a GONE set by an earlier call that found
        // no ad.
        adMobLayout.visibility = View.VISIBLE
    }
}
