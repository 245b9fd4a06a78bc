/*
 * Lets the user pick the app language from a list and shows a native ad below it for non-VIP
 * users. initViews fills the list from a string array and preselects the saved index. Taps only
 * move the highlight and selectedIndex. Leaving through the done button or back saves that index,
 * sets a restart flag and relaunches MainPagerActivity in a new task, then broadcasts the change.
 * A cached ad is bound into ll_ad_container, and a sticky AdLoadEvent subscription retries while
 * that container is not visible.
 */
package com.obsavel.videoeditor.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.editor.adapter.LanguageListAdapter
import app.editor.adapter.LayoutManagerFactory
import vip.ActivityUtils
import locale.LocaleWrapper
import ads.channel.NativeAdChannel
import loader.NativeLoaderHolder
import ads3.AdUtils
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.dravelor.recorder.editor.R
import event.AdLoadEvent
import com.obsavel.videoeditor.windowmanager.MainPagerActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LanguageActivity : BaseActivity() {
    /**
     * Refers to this activity, set in onCreate; used for the adapter and the restart intent.
     */
    private var context: Context? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: LanguageListAdapter? = null
    /**
     * Set by setupAdContainer before showAdIfNeeded runs, because bindNativeAd writes to this
     * field rather than to its parameter.
     */
    private var adContainer: ViewGroup? = null
    private var rootLayout: ViewGroup? = null
    private var doneButton: AppCompatImageView? = null
    /**
     * Index of the chosen language; starts from the saved value and is written back in
     * onBackPressed.
     */
    private var selectedIndex: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.language_activity)
        // Registering before initViews means a held sticky AdLoadEvent can be delivered here.
        // adContainer is still null then, so the ad is set up at once, and
        // rootLayout.requestLayout is skipped because rootLayout is not yet assigned.
        EventBus.getDefault().register(this)
        context = this
        initViews()
        setupAdContainer()
    }

    fun initViews() {
        rootLayout = findViewById(R.id.cl_root)
        doneButton = findViewById(R.id.iv_done)
        recyclerView = findViewById(R.id.rv_setting_language)
        // The done button goes through onBackPressed, so both exits save the choice.
        doneButton?.setOnClickListener { onBackPressed() }
        recyclerView?.layoutManager =
            LayoutManagerFactory.createLinearLayoutManager(this@LanguageActivity)
        adapter = LanguageListAdapter(context, resources.getStringArray(R.array.language_select))
        recyclerView?.adapter = adapter
        // A tap only records the choice; nothing is applied until the screen is left.
        adapter?.setOnItemClickListener { _, clickIndex ->
            adapter?.setSelectedPosition(clickIndex)
            selectedIndex = clickIndex
        }
        // Preselects the saved language after the adapter exists.
        selectedIndex = LocaleWrapper.getLanguageIndex(this@LanguageActivity)
        adapter?.setSelectedPosition(selectedIndex)
    }

    /**
     * Being sticky, it also receives the last sticky AdLoadEvent on registration. The retry runs
     * whenever the container is not VISIBLE, including while it is still null.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onAdLoadEvent(adLoadEvent: AdLoadEvent) {
        if (adContainer?.visibility != View.VISIBLE) {
            setupAdContainer()
        }
    }

    private fun setupAdContainer() {
        // Failures while finding or filling the container are printed and swallowed.
        runCatching {
            val container = findViewById<LinearLayout>(R.id.ll_ad_container)
            adContainer = container
            showAdIfNeeded(container)
        }.onFailure { it.printStackTrace() }
    }

    override fun onBackPressed() {
        // Saves first, so MainPagerActivity starts with the new index and the restart flag already
        // set.
        LocaleWrapper.saveLanguageIndex(this@LanguageActivity, selectedIndex)
        LocaleWrapper.setRestartFlag(this@LanguageActivity, true)
        val metrics = resources.displayMetrics
        val screenHeight = metrics.heightPixels
        val intent = Intent(context, MainPagerActivity::class.java)
        // CLEAR_TASK together with NEW_TASK drops the existing back stack, leaving
        // MainPagerActivity as the only activity in the new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("sreenHeight", screenHeight)
        startActivity(intent)
        finish()
        // Sent after finish, to any receiver registered for this action.
        val languageBroadcast = Intent("SETTING_LANGUAGE_BROADER")
        sendBroadcast(languageBroadcast)
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, LanguageActivity::class.java))
        }
    }

    /**
     * 功能说明：根据 VIP 与广告加载状态决定是否显示广告。
     *
     * @param adsContainer 广告容器
     */
    private fun showAdIfNeeded(adsContainer: ViewGroup) {
        if (ActivityUtils.isVip(this@LanguageActivity)) {
            adsContainer.visibility = View.GONE
            return
        }
        // When no ad is loaded yet, nothing changes; a later AdLoadEvent retries while the
        // container is not visible.
        if (NativeLoaderHolder.getInstance().isLoaded) {
            val nativeAd = NativeLoaderHolder.getInstance().nativeAd
            if (nativeAd != null) {
                bindNativeAd(nativeAd, true)
                // Re-lays out the root so the newly visible ad takes its space; the next ad is
                // then requested.
                rootLayout?.requestLayout()
                NativeAdChannel.instance.loadNext(this@LanguageActivity)
            } else {
                adsContainer.visibility = View.GONE
            }
        }
    }

    /**
     * 功能说明：绑定原生广告内容并显示广告容器。
     *
     * @param nativeAd 广告对象
     * @param refresh 为 true 时使用 "admob" 标记，否则使用 "admob_def"
     */
    private fun bindNativeAd(nativeAd: NativeAd?, refresh: Boolean) {
        // A null ad leaves the container untouched.
        nativeAd ?: return
        runCatching {
            val inflater = LayoutInflater.from(this)
            val adView = inflater.inflate(R.layout.item_admob_language, null) as? NativeAdView
                ?: return
            adView.iconView = adView.findViewById(R.id.native_icon_image)
            adView.headlineView = adView.findViewById(R.id.native_title)
            // The headline gets the "admob" tag because the only caller passes true.
            adView.bodyView = adView.findViewById(R.id.native_text)
            (adView.headlineView as TextView).text = AdUtils.buildAdKey(
                this@LanguageActivity,
                nativeAd.headline,
                if (refresh) "admob" else "admob_def",
                "" + NativeLoaderHolder.getInstance().index
            )
            if (adView.bodyView != null) {
                (adView.bodyView as TextView).text = nativeAd.body
            }
            if (nativeAd.icon != null) {
                (adView.iconView as ImageView).setImageDrawable(nativeAd.icon!!.drawable)
            } else {
                (adView.iconView as ImageView).setImageResource(R.drawable.empty_photo)
            }
            val button = adView.findViewById<View>(R.id.native_cta) as Button
            adView.callToActionView = button
            if (nativeAd.callToAction != null && nativeAd.callToAction!!.length != 0) {
                button.text = nativeAd.callToAction
            }
            adView.mediaView = adView.findViewById(R.id.native_main_image)
            adView.setNativeAd(nativeAd)
            // Cleared before adding, so repeated AdLoadEvents leave a single ad view.
            adContainer?.removeAllViews()
            adContainer?.addView(adView)
            adContainer?.visibility = View.VISIBLE
        }.onFailure { it.printStackTrace() }
    }


    override fun onDestroy() {
        // Unregistered before super.onDestroy, so no further ad events reach this screen while it
        // is torn down.
        EventBus.getDefault().unregister(this@LanguageActivity)
        super.onDestroy()
    }
}
