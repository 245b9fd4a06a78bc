/*
 * Presents a subscription paywall with a feature comparison list, three price cards, a continue
 * button, links to cancel a subscription, and a terms link. On creation it requests a country
 * config. The parsed config decides which SKU IDs and period titles go on the first and second
 * cards, and the middle card (plan 2) always maps to foreverSkuId and is bought as an in-app
 * product. Prices are read from PurchaseManager's cached product details, and when any is missing
 * loadSkuDetails retries on a one-second Rx delay until retryCount runs out. A completed order
 * stores the VIP flag and product ID, then posts VipBuySuccessEvent, which this same activity
 * receives to switch to its subscribed view. Every step also fires analytics events chosen by the
 * type_key extra.
 */
package com.obsavel.videoeditor.activity

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.OvershootInterpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder

import com.dravelor.recorder.editor.R
import com.obsavel.enjoystatisticssdk.EnjoyStaInternal
import com.obsavel.videoeditor.VideoEditorApplication
import com.obsavel.videoeditor.ads.AdTrafficControl
import com.obsavel.videoeditor.bean.ConfigResponse
import com.obsavel.videoeditor.bean.ShuffleAdResponse
import com.obsavel.videoeditor.control.SubscribeConfigControl
import com.obsavel.videoeditor.tool.DensityUtil
import com.obsavel.videoeditor.tool.ToastUtil
import com.obsavel.videoeditor.windowmanager.VideoRecordUtils
import com.obsavel.videoeditor.windowmanager.WebActivity

import counter.CloseVipBuyEvent
import counter.VipBuySuccessEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import sku.Product
import logging.Logger

import app.billing.OrderCallback
import app.prefs2.UserInfoPrefs
import app.ui.binding.GoogleVipBuyBinding
import app.util.DialogUtils
import app.util.NetworkUtil
import analytics.AnalyticsTracker
import billing.PurchaseManager
import billing.SkuChecks
import vip.ActivityUtils

import java.util.Locale
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Keeps all paywall state in mutable fields. loadConfig writes the SKU IDs, card titles and
 * configResponse, then posts its UI work with runOnUiThread. The click handlers later read those
 * same fields. A tap before the config has arrived therefore reads null IDs, which getSelectedSku
 * turns into an empty string. typeKey is read once in onCreate and chooses both the analytics
 * funnel and the membership-support mode that reveals the cancel links.
 */
class GoogleVipBuyActivity : BaseActivity() {

    companion object {
        /**
         * Simple class name, passed as the label to analytics calls and as the base for the
         * event-tag helper.
         */
        private val TAG = GoogleVipBuyActivity::class.java.simpleName

        /**
         * Fixed name substituted into the string_vip_privilege_success format in
         * showVipSuccessState.
         */
        private const val VIP_PRIVILEGE_SPROS = "Master Recorder"
    }

    /**
     * View binding for the whole screen, assigned in onCreate before setContentView. Every UI
     * method reaches views through it, so none may run before onCreate.
     */
    lateinit var inflate: GoogleVipBuyBinding


    /** Rx 定时器 disposable（用于重试） */
    private var purchaseDisposable: Disposable? = null

    /** 来源标识 */
    private var typeKey: String? = null

    private var animationDrawable: AnimationDrawable? = null

    /** 引导动画 */
    private var shakeAnimation: TranslateAnimation? = null

    /**
     * Set to this activity in onCreate before initViews, because initData, reportSubscribeEvent
     * and the network check all read it. As a lateinit, reading it any earlier throws.
     */
    private lateinit var context: Context

    // --- SKU 缓存 ---------------------------------------------------
    private var selectedSkuId: String? = null
    /**
     * Filled by loadConfig. selectedSkuId feeds the first price card and plan 3. secondSkuId feeds
     * the second card, plan 1, the trial-day label and the retain dialog.
     */
    private var secondSkuId: String? = null
    /**
     * Lifetime product ID, taken only from the config's ordinaryForever. When the config cannot be
     * parsed it keeps its old value, which is null on first load. Plan 2 buys it with
     * purchaseInApp.
     */
    private var foreverSkuId: String? = null

    //卡片价格展示
    private var weekPrice: String? = null
    private var monthPrice: String? = null
    private var yearPrice: String? = null

    /**
     * Card titles chosen in loadConfig to match the period of each card's SKU. bindSkuPrices
     * strips both ASCII and full-width colons before showing them.
     */
    private var firstPrivilegeText: String? = null
    private var secondPrivilegeText: String? = null

    /**
     * Parsed country config, null until loadConfig runs with a parsable result. updateTrialLabel
     * treats null the same as an isShowtrial value other than 0, so the trial wording still
     * appears.
     */
    private var configResponse: ConfigResponse? = null
    /**
     * Set to true when loadConfig places a weekly SKU on a card. Price-card clicks then report
     * funnel index 2 instead of 1.
     */
    private var hasWeekPlan: Boolean = false

    // 默认选中的方案（1: 第二个方案, 2: 终身, 3: 第一个方案）
    private var selectedPlan: Int = 2

    /** 网络提示弹窗 */
    private var loadingDialog: Dialog? = null

    /**
     * Starting IDs that loadConfig overwrites. Month and year fall back to these same literals
     * when their config field is empty. weekSkuId is copied from the config unchanged, which is
     * why it is nullable.
     */
    private var weekSkuId: String? = "masterrecorder.week.3"
    private var monthSkuId = "masterrecorder.month.3"
    private var yearSkuId = "masterrecorder.year.3"

    /**
     * Retry budget for loadSkuDetails. It is shared by every retry on this screen and never reset,
     * so one activity instance makes at most five further loadSkuDetails calls from the retry
     * path.
     */
    private var retryCount: Int = 5

    // ----------------------------------------------------------------
    // RecyclerView 适配器
    // ----------------------------------------------------------------
    private class VipFeatureAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        // 8 个权益
        private val priceLabels = intArrayOf(
            R.string.recording_1080_hd,      // 0
            R.string.string_vip_privilege_no_water,      // 1
            R.string.compression,            // 2
            R.string.clip_zone_clip,         // 3
            R.string.string_vip_privilege_trim,          // 4
            R.string.custom_watermark_title, // 5
            R.string.toolbox_theme,          // 6
            R.string.materials               // 7
        )

        /**
         * Row count follows the label table, which has eight string resources.
         */
        override fun getItemCount() = priceLabels.size
        /**
         * Each position is its own view type, so RecyclerView only ever reuses a holder at the
         * same position it was created for, and every row inflates its own view.
         */
        override fun getItemViewType(position: Int) = position

        /**
         * All view types share one layout; the type only keeps holders apart in the recycled pool.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val layoutId = R.layout.item_layout_vip_features_bc
            val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
            return MyVipItemViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Guard needed because the adapter is typed on the base ViewHolder class.
            if (holder !is MyVipItemViewHolder) return
            // Non-null assertion: a layout without itemText throws here, while the two icon views
            // below are skipped when null.
            holder.itemText!!.setText(priceLabels[position])

            // Free 列：第一项可用，其余不可用
            val iconFree = if (position == 0)
                // Row 0, the first label in the table, is the only feature marked available in the
                // free column; rows 1 to 7 get the unavailable icon.
                R.drawable.ic_vip_list_available
            else
                R.drawable.ic_vip_list_unavailable

            holder.imageViewFree?.setImageResource(iconFree)

            // Vip 列：全部可用
            holder.imageViewVip?.setImageResource(R.drawable.ic_vip_list_available)
        }
    }

    // ----------------------------------------------------------------
    // 简单 ViewHolder
    // ----------------------------------------------------------------
    @Suppress("MemberVisibilityCanBePrivate")
    class MyVipItemViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {

        @JvmField
        @BindView(R.id.itemText)
        var itemText: TextView? = null

        @JvmField
        @BindView(R.id.imageView)
        var imageViewFree: ImageView? = null

        @JvmField
        @BindView(R.id.imageView2)
        var imageViewVip: ImageView? = null

        /**
         * Binds the annotated fields from itemView during construction, so they are set before
         * onBindViewHolder reads them.
         */
        init {
            ButterKnife.bind(this, itemView)
        }
    }

    /**
     * Binder for MyVipItemViewHolder. It fills the holder's three view fields in its constructor
     * and clears them in unbind.
     */
    class MyVipItemViewHolder_ViewBinding(
        private var target: MyVipItemViewHolder?,
        source: View
    ) : Unbinder {

        init {
            // Optional typed lookups by ID in source, one for each of the holder's three views.
            target!!.itemText = butterknife.internal.Utils.findOptionalViewAsType(source, R.id.itemText, "field 'itemText'", TextView::class.java)
            target!!.imageViewFree = butterknife.internal.Utils.findOptionalViewAsType(source, R.id.imageView, "field 'imageViewFree'", ImageView::class.java)
            target!!.imageViewVip = butterknife.internal.Utils.findOptionalViewAsType(source, R.id.imageView2, "field 'imageViewVip'", ImageView::class.java)
        }

        override fun unbind() {
            // A second unbind finds target already null and throws IllegalStateException, so each
            // binder instance can be unbound once.
            val t = target ?: throw IllegalStateException("Bindings already cleared.")
            // The reference to the holder is dropped before the holder's fields are cleared, which
            // keeps the binder from holding the holder afterwards.
            target = null
            t.itemText = null
            t.imageViewFree = null
            t.imageViewVip = null
        }
    }

    // ----------------------------------------------------------------
    // 生命周期
    // ----------------------------------------------------------------
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Re-assigns context to this activity whenever a result comes back. The value is the same
        // instance onCreate stored.
        context = this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inflate = GoogleVipBuyBinding.inflate(layoutInflater)
        setContentView(inflate.root)
        ButterKnife.bind(this)
        context = this
        // type_key names the entry point and drives the analytics funnel, the first_in retain
        // dialog and the membership-support cancel links. It is null when the caller passed none,
        // and then reportSubscribeEvent logs nothing.
        typeKey = intent.getStringExtra("type_key")
        intent.getIntExtra("material_id", 0)

        // Views are set up first, then the config request and VIP check run, then the show event
        // (index 0) is reported and the arrow hint starts.
        initViews()
        initData()
        reportSubscribeEvent(0)
        startArrowAnimation()
        // Registered after setup, so the CloseVipBuyEvent and VipBuySuccessEvent subscribers below
        // only act on a built screen. The matching unregister is in onDestroy.
        EventBus.getDefault().register(this)

        // Logged for every entry point, including a null typeKey, in addition to the funnel show
        // event.
        AnalyticsTracker.get(BaseActivity.activeContext)
            .logAction("SUB_SHOW", VideoRecordUtils.getFirebaseEventTAG(TAG, typeKey))
    }

    override fun onDestroy() {
        // Stops the frame animation only when it exists and is running. EventBus is unregistered
        // before the base teardown so no posted event reaches a destroyed activity.
        animationDrawable?.takeIf { it.isRunning }?.stop()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    // ----------------------------------------------------------------
    // 顶层初始化
    // ----------------------------------------------------------------
    private fun initViews() {
        // 取消订阅文字加下划线
        inflate.tvCancelSubscriptionSecond.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        // Assigning flags replaces all of the paint's existing flags with the underline flag,
        // rather than adding it to them.
        inflate.tvCancelSubscription.paint.flags = Paint.UNDERLINE_TEXT_FLAG

        // 默认选中 Price 2
        inflate.itemPriceLayout.itemPriceTwo.isSelected = true

        // Feature comparison list: one row per feature, with a free column and a VIP column.
        inflate.vipRCV.adapter = VipFeatureAdapter()
        // The terms text is built once here; its clickable part depends on LinkMovementMethod
        // being set inside setupTermsText.
        setupTermsText()
    }

    private fun initData() {
        // requestConfig hands its result to a callback, so prices can appear later.
        // refreshVipState checks the stored VIP flag right away.
        requestConfig()
        refreshVipState()
    }

    // ----------------------------------------------------------------
    // 销售呈现
    // ----------------------------------------------------------------

    /**
     * 动画左右滑动箭头
     */
    private fun startArrowAnimation() {
        // Skips the hint when the continue arrow is hidden and leaves shakeAnimation null;
        // onBackPressed only cancels it through a null-safe call.
        if (inflate.ivVipContinue.visibility == View.GONE) return

        // Horizontal travel in pixels: 12 when DensityUtil reports 480 dpi, 35 for any other
        // value.
        val distance = if (DensityUtil.getDpi(this) == 480) 12 else 35
        shakeAnimation = TranslateAnimation(0f, distance.toFloat(), 0f, 0f).apply {
            interpolator = OvershootInterpolator()
            duration = 500
            // A value of -1 is Animation.INFINITE. The 500 ms overshooting slide restarts from the
            // left until onBackPressed cancels it.
            repeatCount = -1
            repeatMode = Animation.RESTART
        }
        inflate.ivVipContinue.startAnimation(shakeAnimation)
    }

    /**
     * Vip 已订阅状态聚合显示
     */
    private fun showVipSuccessState() {
        // Fills the success message with VIP_PRIVILEGE_SPROS, formatted with the device's default
        // locale.
        inflate.tvVipBuySuccess.text = String.format(
            Locale.getDefault(),
            resources.getText(R.string.string_vip_privilege_success).toString(),
            VIP_PRIVILEGE_SPROS
        )
        inflate.tvVipBuySuccess.visibility = View.VISIBLE
        inflate.rlVipBottom.visibility = View.GONE
        // Product ID recorded by handlePurchaseSuccess through ActivityUtils.setProductId.
        var buyProductId = ActivityUtils.getProductId(this@GoogleVipBuyActivity)

        // Only the membership-support entry shows the second cancel link, and only when the stored
        // product ID does not contain "permanent".
        if (typeKey == "key_membership_support") {
            if (!buyProductId.contains("permanent")) {
                inflate.tvCancelSubscriptionSecond.visibility = View.VISIBLE
            }
        }
    }


    /**
     * 检查网络，不可用时弹出提示框
     */
    private fun isNetworkUnavailable(): Boolean {
        // Reports unavailable when there is no connection or when Google Play is not installed. In
        // that case it shows the connection-failure dialog before returning true.
        return if (!NetworkUtil.isNetworkConnected(context) || !VideoEditorApplication.isGooglePlayInstalled()) {
            showLoadingDialog()
            true
        } else false
    }

    private fun showLoadingDialog() {
        // The dialog is built on the first call and cached, so repeated taps show the same
        // instance again.
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.showGoogleConnFailDialog(context, true, null, null, null)
        }
        loadingDialog!!.show()
    }

    // ----------------------------------------------------------------
    // 交互
    // ----------------------------------------------------------------
    @OnClick(
        R.id.itemPriceOne,
        R.id.itemPriceTwo,
        R.id.itemPriceThree,
        R.id.rlVipBuyContinue,
        R.id.iv_vip_back,
        R.id.tvCancelSubscription,
        R.id.tvCancelSubscription1
    )
    /**
     * One click handler, wired by ButterKnife to all seven IDs, dispatching on the view ID.
     */
    fun onViewClicked(view: View) {
        when (view.id) {
            R.id.tvCancelSubscription, R.id.tvCancelSubscription1 -> {
                AnalyticsTracker.get(this)
                    .logAction(
                        "VIP_设置页_会员支持_订阅页_取消订阅",
                        "VIP_设置页_会员支持_订阅页_取消订阅"
                    )
                // Product ID of the last recorded purchase. When it is empty, the generic
                // subscription page opens instead of the page for that SKU.
                var subProductId = ActivityUtils.getProductId(this@GoogleVipBuyActivity)
                // 构建取消订阅 URL
                val url = if (!subProductId.isEmpty()) {
                    // With a stored ID, the query carries that ID as sku and this app's package
                    // name as package.
                    String.format(
                        "https://play.google.com/store/account/subscriptions?sku=%s&package=%s",
                        subProductId,
                        applicationContext.packageName
                    )
                } else {
                    "https://play.google.com/store/account/subscriptions"
                }
                // 在 Google Play 中打开订阅管理页
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                // Pinned to the Play Store package, so the address opens in that app rather than
                // in a browser chooser.
                intent.setPackage("com.android.vending")
                // 设置目标 URI
                intent.data = Uri.parse(url)
                // 启动意图
                startActivity(intent)
            }

            R.id.itemPriceOne -> {
                // Plan 1 buys secondSkuId. It is the only card that calls updateTrialLabel with
                // show false, so it is the only card that can show trial wording.
                updateTrialLabel()
                updatePriceTabs(1)
                // selectedPlan is read later by getSelectedSku, by the purchase branch and by
                // handlePurchaseSuccess.
                selectedPlan = 1
                // Funnel index 2 is reported when a weekly plan exists and 1 otherwise; all three
                // cards use the same rule.
                if (hasWeekPlan) {
                    reportSubscribeEvent(2)
                } else {
                    reportSubscribeEvent(1)
                }
                AnalyticsTracker.get(BaseActivity.activeContext)
                    .logAction("SUB_CLICK", VideoRecordUtils.getFirebaseEventTAG(TAG, typeKey))
                // Statistics event sent alongside the analytics event; all three cards use the
                // same SUB_CLICK name here.
                EnjoyStaInternal.getInstance().eventReportNormal("SUB_CLICK")
            }

            R.id.itemPriceTwo -> {
                // Plan 2 is the lifetime card, already selected by initViews. Passing true shows
                // the plain continue text instead of trial wording.
                updateTrialLabel(true)
                updatePriceTabs(2)
                selectedPlan = 2
                if (hasWeekPlan) {
                    reportSubscribeEvent(2)
                } else {
                    reportSubscribeEvent(1)
                }
                AnalyticsTracker.get(BaseActivity.activeContext)
                    .logAction("SUB_CLICK_LIFETIME", VideoRecordUtils.getFirebaseEventTAG(TAG, typeKey))
                EnjoyStaInternal.getInstance().eventReportNormal("SUB_CLICK")
            }

            R.id.itemPriceThree -> {
                // Plan 3 buys selectedSkuId, which is the first card's SKU from loadConfig, with
                // the plain continue text.
                updateTrialLabel(true)
                updatePriceTabs(3)
                selectedPlan = 3
                if (hasWeekPlan) {
                    reportSubscribeEvent(2)
                } else {
                    reportSubscribeEvent(1)
                }
                AnalyticsTracker.get(BaseActivity.activeContext)
                    .logAction("SUB_CLICK", VideoRecordUtils.getFirebaseEventTAG(TAG, typeKey))
                EnjoyStaInternal.getInstance().eventReportNormal("SUB_CLICK")
            }

            // Goes through onBackPressed, so the back arrow gets the same retain-dialog logic as
            // the system back key.
            R.id.iv_vip_back -> onBackPressed()

            R.id.rlVipBuyContinue -> {
                // Stops before any progress dialog or billing call. isNetworkUnavailable has
                // already shown its own dialog, and the toast appears as well.
                if (isNetworkUnavailable()) {
                    Toast.makeText(this, R.string.network_bad, Toast.LENGTH_SHORT).show()
                    return
                }

                if (typeKey == "key_membership_support") {
                    AnalyticsTracker.get(context)
                        .logAction(
                            "VIP_设置页_会员支持_订阅页_购买",
                            "VIP_设置页_会员支持_订阅页_购买"
                        )
                }

                // Resolved at tap time from selectedPlan. It is an empty string when loadConfig
                // has not yet filled that ID.
                val purchaseId = getSelectedSku()
                // Indeterminate progress dialog shown right away; it is dismissed inside the order
                // callback.
                val loadingDialog = ProgressDialog(this@GoogleVipBuyActivity).apply {
                    setMessage(getString(R.string.com_facebook_loading)) // 设置提示文本
                    isIndeterminate = true
                    show()
                }
                val orderCallback: OrderCallback = object : OrderCallback {
                    override fun onStart() {
                        loadingDialog.dismiss()
                        reportPurchaseFailure(purchaseId)
                    }

                    // Closes the progress dialog, then runs the success path with the product ID
                    // the billing layer passes back.
                    override fun onOrderCreated(productId: String, orderId: String, price: Long, token: String) {
                        loadingDialog.dismiss()
                        handlePurchaseSuccess(productId)

                        if (typeKey == "key_membership_support") {
                            AnalyticsTracker.get(context)
                                .logAction(
                                    "VIP_设置页_会员支持_订阅页_购买_成功",
                                    "VIP_设置页_会员支持_订阅页_购买_成功"
                                )
                        }
                    }
                }
                // Plan 2 is bought as a one-time in-app product; plans 1 and 3 go through the
                // subscription flow.
                if (selectedPlan == 2) {
                    PurchaseManager.getInstance().purchaseInApp(this, purchaseId, orderCallback)
                } else {
                    PurchaseManager.getInstance().purchaseSubs(this, purchaseId, orderCallback)
                }
            }
        }
    }

    /**
     * Three outcomes. A VIP user closes at once. A non-VIP user from first_in gets the retain
     * dialog when offline, when no shuffle-ad response exists, or when its retain_window_status is
     * 1. Every other case closes normally.
     */
    override fun onBackPressed() {
        //如果当前是非免广告情况下，展示留存弹窗，反之直接关闭界面
        // 已是会员则直接关闭
        if (ActivityUtils.isVip(context)) {
            super.onBackPressed()
            return
        }

        val rateShow: ShuffleAdResponse? = AdTrafficControl.getmShuffleAdResponse()
        if (!NetworkUtil.isNetworkConnected(this) || rateShow == null || rateShow.retain_window_status == 1) {
            // Matched case-insensitively; no other entry point reaches the retain dialog.
            if (null != typeKey && typeKey.equals("first_in", ignoreCase = true)) {
                var weekId = secondSkuId
                // The dialog's price comes from secondSkuId's cached product details. When they
                // are not cached, a fixed placeholder string is passed in place of a price.
                val product = PurchaseManager.getInstance().getSkuDetails(weekId)
                val weekPrice = product?.let {
                    // The wording depends on which ID secondSkuId equals: week, month, or else
                    // year. For example, with guideType 2 and a week ID configured, secondSkuId is
                    // monthSkuId, so the month description is formatted.
                    if (secondSkuId == weekSkuId) {
                        val desTemp = resources.getString(R.string.string_vip_buy_week_des)
                        String.format(desTemp, it.price())
                    } else if (secondSkuId == monthSkuId) {
                        val desTemp = resources.getString(R.string.string_vip_buy_month_des)
                        String.format(desTemp, it.price())
                    } else {
                        val desTemp = resources.getString(R.string.string_vip_buy_year_des)
                        String.format(desTemp, it.price())
                    }
                } ?: run {
                    "\u2014\u2014\u2014\u2014\u2014\u2014"
                }

                // The dialog's callback finishes through super.onBackPressed, which bypasses this
                // override so the dialog cannot open itself again.
                DialogUtils.showRetainDialog(this@GoogleVipBuyActivity, secondSkuId, weekPrice) { _ ->
                    super.onBackPressed()
                }
                // Cancels the arrow hint and returns, so the screen stays open until the dialog's
                // callback runs.
                shakeAnimation?.cancel()
                return
            }
        }
        super.onBackPressed()
    }

    // ----------------------------------------------------------------
    // 价格卡片 UI 状态同步
    // ----------------------------------------------------------------
    private fun updatePriceTabs(index: Int) {
        // Exactly one card is marked selected for index 1, 2 or 3; any other value deselects all
        // three.
        inflate.itemPriceLayout.run {
            itemPriceOne.isSelected = index == 1
            itemPriceTwo.isSelected = index == 2
            itemPriceThree.isSelected = index == 3
        }
    }

    private fun updateTrialLabel(show: Boolean = false) {
        // The label is always changed on the UI thread through runOnUiThread.
        runOnUiThread {
            // Trial wording needs show false together with a missing config or an isShowtrial
            // value other than 0. isShowtrial 0, or show true, selects the plain string.
            if (!show && (configResponse == null || configResponse?.isShowtrial != 0)) {
                // Trial length comes from getTrailingDigits applied to secondSkuId. It falls back
                // to "3" when the ID is null or empty, or when the helper throws.
                val skuFreeTrial: String = try {
                    if (!secondSkuId.isNullOrEmpty())
                        VideoRecordUtils.getTrailingDigits(secondSkuId)
                    else "3"
                } catch (e: Exception) {
                    Logger.log(e)
                    "3"
                }

                inflate.tvVipContinue.text = getString(R.string.string_vip_privilege_free_new_try, skuFreeTrial)
            } else {
                inflate.tvVipContinue.setText(R.string.string_vip_privilege_free)
            }
        }
    }

    /**
     * Each card is bound only when its product is non-null, so a missing product leaves that
     * card's earlier text. Parameters are in card order: first card, second card, lifetime.
     */
    private fun bindSkuPrices(
        skuDetailNormal: Product?,
        skuDetailSelect: Product?,
        foreverSkuDetail: Product?,
    ) {
        skuDetailNormal?.let {
            inflate.itemPriceLayout.apply {
                tvFirstPlanTitle.text = firstPrivilegeText?.replace(":", "")?.replace("：", "")
                tvFirstPlanPrice.text = it.price()
            }
        }

        skuDetailSelect?.let {
            inflate.itemPriceLayout.apply {
                tvSecondPlanTitle.text = secondPrivilegeText?.replace(":", "")?.replace("：", "")
                tvSecondPlanPrice.text = it.price()
            }
        }

        foreverSkuDetail?.let {
            inflate.itemPriceLayout.apply {
                tvForeverTitle.text = getString(R.string.forever)
                tvForeverPrice.text = it.price()
            }
        }
        // The membership-support entry also shows the first cancel link every time prices are
        // bound, which can happen twice when loadSkuDetails succeeds later.
        if (typeKey == "key_membership_support") {
            inflate.tvCancelSubscription.visibility = View.VISIBLE
        }
    }

    /**
     * 根据当前 UI 状态选择实际 SKU
     */
    private fun getSelectedSku(): String {
        // Maps the UI plan to a SKU: 1 gives secondSkuId, 2 gives foreverSkuId, 3 gives
        // selectedSkuId, and any other value falls back to secondSkuId.
        val finalSku = when (selectedPlan) {
            1 -> {
                secondSkuId
            }

            2 -> {
                foreverSkuId
            }

            3 -> {
                selectedSkuId
            }

            else -> secondSkuId
        }
        // A null ID becomes an empty string, so the purchase calls always receive a non-null
        // value.
        return finalSku.orEmpty()
    }

    /**
     * 隐藏 loading
     */
    private fun hidePriceLoading() {
        // INVISIBLE rather than GONE, so the spinner keeps its space in the card layout.
        inflate.itemPriceLayout.pbPriceLoading.visibility = View.INVISIBLE
    }

    // ----------------------------------------------------------------
    // 后端数据
    // ----------------------------------------------------------------
    private fun requestConfig() {
        // Shows the price spinner for the request. It stays visible until hidePriceLoading runs,
        // either after all prices are found or when retries run out.
        if (inflate.itemPriceLayout.pbPriceLoading.visibility != View.VISIBLE) {
            inflate.itemPriceLayout.pbPriceLoading.visibility = View.VISIBLE
        }

        // Only status 1 counts. The raw result is stored in user prefs and then parsed. Any other
        // status leaves the starting IDs in place and the spinner visible.
        SubscribeConfigControl.requestSubscribeCountryConfig(this) { _, status, result ->
            if (status == 1) {
                UserInfoPrefs.setPCfg(this, result)
                loadConfig(result)
            }
        }
    }

    /**
     * 解析后端返回的配置信息并缓存
     */
    private fun loadConfig(result: String?) {
        // A null parse result goes to the fixed fallback branch at the bottom.
        configResponse = SubscribeConfigControl.parseConfigResponse(result)
        if (configResponse != null) {
            // hasA, hasB and hasC are true when the month, week and year config IDs are empty,
            // respectively.
            val hasA = TextUtils.isEmpty(configResponse?.ordinaryMonth)
            val hasB = TextUtils.isEmpty(configResponse?.ordinaryWeek)
            val hasC = TextUtils.isEmpty(configResponse?.ordinaryYear)
            // Month and year fall back to built-in IDs when empty, while week and forever are
            // copied unchanged and may be null.
            monthSkuId = if (hasA) "masterrecorder.month.3" else configResponse!!.ordinaryMonth!!
            yearSkuId = if (hasC) "masterrecorder.year.3" else configResponse!!.ordinaryYear!!
            weekSkuId = configResponse?.ordinaryWeek
            foreverSkuId = configResponse?.ordinaryForever

            // These lookups read PurchaseManager's cache only; a product that is not cached yet
            // gives null and its price string becomes "0".
            val weeklySkuDetails = PurchaseManager.getInstance().getSkuDetails(weekSkuId)
            val yearlySkuDetails = PurchaseManager.getInstance().getSkuDetails(yearSkuId)
            val monthSkuDetail = PurchaseManager.getInstance().getSkuDetails(monthSkuId)

            weekPrice = weeklySkuDetails?.price() ?: "0"
            monthPrice = monthSkuDetail?.price() ?: "0"
            yearPrice = yearlySkuDetails?.price() ?: "0"

            // guideType decides which periods go on the two cards; a missing value is treated as 0
            // and falls to the else branch.
            when (configResponse?.guideType ?: 0) {
                // Type 1 with a week ID: the second card is weekly and the first is monthly, or
                // yearly when the month ID is empty. Without a week ID: the first card is monthly
                // and the second yearly.
                1 -> {
                    if (!hasB) {
                        hasWeekPlan = true
                        secondSkuId = weekSkuId
                        selectedSkuId = if (hasA) yearSkuId else monthSkuId
                        firstPrivilegeText = if (hasA) getString(R.string.string_vip_privilege_one_year)
                        else getString(R.string.string_vip_privilege_one_month)
                        secondPrivilegeText = getString(R.string.string_vip_privilege_one_week)
                    } else {
                        hasWeekPlan = false
                        selectedSkuId = monthSkuId
                        secondSkuId = yearSkuId
                        firstPrivilegeText = getString(R.string.string_vip_privilege_one_month)
                        secondPrivilegeText = getString(R.string.string_vip_privilege_one_year)
                    }
                }

                // Type 2 with a week ID: the first card is weekly and the second monthly. Without
                // one: the first card is yearly and the second monthly, and hasWeekPlan keeps its
                // earlier value.
                2 -> {
                    if (!hasB) {
                        hasWeekPlan = true
                        selectedSkuId = weekSkuId
                        secondSkuId = monthSkuId
                        firstPrivilegeText = getString(R.string.string_vip_privilege_one_week)
                        secondPrivilegeText = getString(R.string.string_vip_privilege_one_month)
                    } else {
                        secondSkuId = monthSkuId
                        selectedSkuId = yearSkuId
                        firstPrivilegeText = getString(R.string.string_vip_privilege_one_year)
                        secondPrivilegeText = getString(R.string.string_vip_privilege_one_month)
                    }
                }

                else -> {
                    // Default layout: the second card is yearly, and the first is monthly, or
                    // weekly when the month ID is empty.
                    hasWeekPlan = false
                    selectedSkuId = if (hasA) weekSkuId else monthSkuId
                    secondSkuId = yearSkuId
                    firstPrivilegeText = if (hasA) getString(R.string.string_vip_privilege_one_week)
                    else getString(R.string.string_vip_privilege_one_month)
                    secondPrivilegeText = getString(R.string.string_vip_privilege_one_year)
                }
            }

            Logger.log("$weekPrice $monthPrice $yearPrice")
        } else {
            // Parse failure: fixed month and year IDs go on the first and second cards, while
            // foreverSkuId and hasWeekPlan keep their earlier values.
            selectedSkuId = "masterrecorder.month.3"
            secondSkuId = "masterrecorder.year.3"
            firstPrivilegeText = getString(R.string.string_vip_privilege_one_month)
            secondPrivilegeText = getString(R.string.string_vip_privilege_one_year)
        }

        // Cached details for the first card, second card and lifetime card, read before the UI
        // hop.
        val skuDetailsQuickSub = PurchaseManager.getInstance().getSkuDetails(selectedSkuId)
        val skuDetailNormal = PurchaseManager.getInstance().getSkuDetails(secondSkuId)
        val foreverSkuDetail = PurchaseManager.getInstance().getSkuDetails(foreverSkuId)
        runOnUiThread {
            bindSkuPrices(skuDetailsQuickSub, skuDetailNormal, foreverSkuDetail)
            // When all three are present the spinner hides now. Otherwise the products that exist
            // are shown and loadSkuDetails keeps trying for the rest.
            if (skuDetailsQuickSub != null && skuDetailNormal != null && foreverSkuDetail != null) {
                hidePriceLoading()
            } else {
                // 价格未就绪时重新拉取
                loadSkuDetails(object : SkuDetailsCallback {
                    override fun onSkuDetails(
                        stuDetailNormal: Product,
                        skuDetailSelect: Product,
                        foreverSkuDetail: Product
                    ) {
                        bindSkuPrices(stuDetailNormal, skuDetailSelect, foreverSkuDetail)
                    }
                })
            }
        }
    }

    // ----------------------------------------------------------------
    // Play Store 价格
    // ----------------------------------------------------------------
    interface SkuDetailsCallback {
        /**
         * Receives all three products, non-null, in card order: first card, second card, lifetime.
         */
        fun onSkuDetails(stuDetailNormal: Product, skuDetailSelect: Product, foreverSkuDetail: Product)
    }

    /**
     * Asks PurchaseManager to refresh after a delay, then re-reads the three cached products. When
     * all exist, the spinner hides and callback gets them; otherwise a retry is scheduled through
     * Rx.
     */
    fun loadSkuDetails(callback: SkuDetailsCallback?) {
        PurchaseManager.getInstance().refreshAfterDelay(this) {
            val skuDetailsQuickSub = PurchaseManager.getInstance().getSkuDetails(selectedSkuId)
            val skuDetailNormal = PurchaseManager.getInstance().getSkuDetails(secondSkuId)
            val foreverSkuDetail = PurchaseManager.getInstance().getSkuDetails(foreverSkuId)

            if (skuDetailsQuickSub == null || skuDetailNormal == null || foreverSkuDetail == null) {
                // 价格未取到时延迟重试
                purchaseDisposable = Observable
                    .just(0)
                    .map { integer: Int ->
                        if (retryCount <= 0) {
                            return@map 0
                        }
                        loadSkuDetails(callback)
                        retryCount--
                    }
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .delay(1, TimeUnit.SECONDS)
                    .subscribe(
                        { integer: Int ->
                            if (integer <= 0) {
                                // 停止价格加载
                                hidePriceLoading()
                            }
                            Logger.log("integer:$integer")
                        },
                        { throwable ->
                            Logger.log(throwable)
                        }
                    ) { Logger.log("cmp") }
            } else {
                // 停止价格加载
                hidePriceLoading()
                // This callback is given only when loadConfig's first read found a product
                // missing; it rebinds all three cards at once.
                callback?.onSkuDetails(skuDetailsQuickSub, skuDetailNormal, foreverSkuDetail)
            }
        }
    }

    // ----------------------------------------------------------------
    // 漏斗埋点
    // ----------------------------------------------------------------
    private fun reportSubscribeEvent(index: Int) {
        // Nothing is logged without a type_key.
        val sourceKey = typeKey ?: return

        // Indices mean the same for every source: 0 screen shown, 1 or 2 price card tapped (2 only
        // when a weekly plan exists), 3 monthly purchase succeeded, 4 another recognised purchase
        // succeeded. Keys match case-insensitively, the first matching branch wins, and unknown
        // keys log nothing.
        when {
            // float_watermark logs the same click event for indices 1 and 2, and both success
            // indices log the shared success event plus a period-specific one.
            sourceKey.equals("float_watermark", true) -> when (index) {
                0 -> {
                    AnalyticsTracker.get(context).logAction("去水印订阅页展示", "订阅界面")
                }

                1, 2 -> {
                    AnalyticsTracker.get(context).logAction("去水印订阅页点击", "订阅界面")
                }

                3 -> {
                    AnalyticsTracker.get(context).logAction("去水印订阅页购买成功", "订阅界面")
                    AnalyticsTracker.get(context).logAction("SUB_SUC_float_nowatermark_1month", TAG)
                }

                4 -> {
                    AnalyticsTracker.get(context).logAction("去水印订阅页购买成功", "订阅界面")
                    AnalyticsTracker.get(context).logAction("SUB_SUC_float_nowatermark12months", TAG)
                }
            }
            sourceKey.equals("first_in", true) -> when (index) {
                0 -> AnalyticsTracker.get(context).logAction("SUB_SHOW_firstshow", "订阅界面")
                1 -> AnalyticsTracker.get(context).logAction("SUB_FERR_firstshow", "订阅界面")
                2 -> AnalyticsTracker.get(context).logAction("SUB_YEAR_firstshow", "订阅界面")
                3 -> AnalyticsTracker.get(context).logAction("SUB_SUC_firstshow_1month", "订阅界面")
                4 -> AnalyticsTracker.get(context).logAction("SUB_SUC_firstshow_12months", "订阅界面")
            }

            sourceKey.equals("compress", true) -> when (index) {
                0 -> AnalyticsTracker.get(context).logAction("SUB_SHOW_FLOAT_COMPRESSION", "订阅界面")
                1 -> AnalyticsTracker.get(context).logAction("SUB_FREE_FLOAT_COMPRESSION", "订阅界面")
                2 -> AnalyticsTracker.get(context).logAction("SUB_YEAR_FLOAT_COMPRESSION", "订阅界面")
                3 -> {
                    AnalyticsTracker.get(context).logAction("SUB_SUC_FLOAT_COMPRESSION_1MONTH", "订阅界面")
                    AnalyticsTracker.get(context)
                        .logAction("SUB_SUC_LIST_COMPRESSION_1MONTH", "订阅成功1个月_压缩列表页引导")
                }

                4 -> {
                    AnalyticsTracker.get(context).logAction("SUB_SUC_FLOAT_COMPRESSION_1YEAR", "订阅界面")
                    AnalyticsTracker.get(context)
                        .logAction("SUB_SUC_LIST_COMPRESSION_1YEAR", "订阅成功1年_压缩列表页引导")
                }
            }

            sourceKey.equals("compress_list", true) -> when (index) {
                0 -> AnalyticsTracker.get(context).logAction("SUB_SHOW_FLOAT_COMPRESSION", "订阅界面")
                1 -> AnalyticsTracker.get(context).logAction("SUB_FREE_FLOAT_COMPRESSION", "订阅界面")
                2 -> AnalyticsTracker.get(context).logAction("SUB_YEAR_FLOAT_COMPRESSION", "订阅界面")
                3 -> AnalyticsTracker.get(context)
                    .logAction("SUB_SUC_LIST_COMPRESSION_1MONTH", "订阅成功1个月_压缩列表页引导")

                4 -> AnalyticsTracker.get(context)
                    .logAction("SUB_SUC_LIST_COMPRESSION_1YEAR", "订阅成功1年_压缩列表页引导")
            }

            sourceKey.equals("compress_tool", true) -> when (index) {
                0 -> AnalyticsTracker.get(context).logAction("SUB_SHOW_FLOAT_COMPRESSION", "订阅界面")
                1 -> AnalyticsTracker.get(context).logAction("SUB_FREE_FLOAT_COMPRESSION", "订阅界面")
                2 -> AnalyticsTracker.get(context).logAction("SUB_YEAR_FLOAT_COMPRESSION", "订阅界面")
                3 -> AnalyticsTracker.get(context)
                    .logAction("SUB_SUC_COMPRESSION_TOOL_1MONTH", "订阅成功1个月_压缩工具页")

                4 -> AnalyticsTracker.get(context)
                    .logAction("SUB_SUC_COMPRESSION_TOOL_1YEAR", "订阅成功1年_压缩工具页")
            }

            sourceKey.equals("home", true) -> when (index) {
                0 -> AnalyticsTracker.get(context).logAction("SUB_SHOW_HOME_CLICK", "订阅界面")
                1 -> AnalyticsTracker.get(context).logAction("SUB_FREE_HOME_CLICK", "订阅界面")
                2 -> AnalyticsTracker.get(context).logAction("SUB_YEAR_HOME_CLICK", "订阅界面")
                3 -> AnalyticsTracker.get(context).logAction("SUB_SUC_HOME_CLICK_1MONTH", "订阅界面")
                4 -> AnalyticsTracker.get(context).logAction("SUB_SUC_HOME_CLICK_1YEAR", "订阅界面")
            }

            sourceKey.equals("watermark", true) -> when (index) {
                0 -> {
                    AnalyticsTracker.get(context).logAction("SUB_SHOW_watermark", "订阅界面")
                    AnalyticsTracker.get(context).logAction("去水印订阅页展示", "订阅界面")
                }

                1 -> {
                    AnalyticsTracker.get(context).logAction("SUB_FERR_watermark", "订阅界面")
                    AnalyticsTracker.get(context).logAction("去水印订阅页点击", "订阅界面")
                }

                2 -> {
                    AnalyticsTracker.get(context).logAction("SUB_YEAR_watermark", "订阅界面")
                    AnalyticsTracker.get(context).logAction("去水印订阅页点击", "订阅界面")
                }


                3 -> {
                    AnalyticsTracker.get(context).logAction("SUB_SUC_watermark_1month", "订阅界面")
                    AnalyticsTracker.get(context).logAction("去水印订阅页购买成功", "订阅界面")
                }

                4 -> {
                    AnalyticsTracker.get(context).logAction("SUB_SUC_watermark_12months", "订阅界面")
                    AnalyticsTracker.get(context).logAction("去水印订阅页购买成功", "订阅界面")
                }
            }

            sourceKey.equals("tools_click_watermark", true) -> when (index) {
                0 -> {
                    AnalyticsTracker.get(context).logAction("SUB_SHOW_MORE_TOOL_WATERMARK", "水印订阅展示_工具页")
                    AnalyticsTracker.get(context).logAction("去水印订阅页展示", "订阅界面")
                }

                1 -> {
                    AnalyticsTracker.get(context).logAction("SUB_MONTH_MORE_TOOL_WATERMARK  ", "水印订阅点击月_工具页")
                    AnalyticsTracker.get(context).logAction("去水印订阅页点击", "订阅界面")
                }

                2 -> {
                    AnalyticsTracker.get(context).logAction("SUB_YEAR_MORE_TOOL_WATERMARK", "水印订阅点击年_工具页")
                    AnalyticsTracker.get(context).logAction("去水印订阅页点击", "订阅界面")
                }

                3 -> {
                    AnalyticsTracker.get(context)
                        .logAction("SUB_SUC_MORE_TOOL_WATERMARK_1MONTH", "水印订阅成功一个月_工具页")
                    AnalyticsTracker.get(context).logAction("去水印订阅页购买成功", "订阅界面")
                }

                4 -> {
                    AnalyticsTracker.get(context).logAction("SUB_SUC_MORE_TOOL_WATERMARK_1YEAR", "水印订阅成功一年_工具页")
                    AnalyticsTracker.get(context).logAction("去水印订阅页购买成功", "订阅界面")
                }
            }

            sourceKey.equals("record_1080p_setting", true) -> when (index) {
                0 -> AnalyticsTracker.get(context)
                    .logAction("SUB_SHOW_record_1080p_setting", "订阅界面")

                1 -> AnalyticsTracker.get(context).logAction("SUB_FERR_record_1080p_setting", "订阅界面")
                2 -> AnalyticsTracker.get(context).logAction("SUB_YEAR_record_1080p_setting", "订阅界面")
                3 -> AnalyticsTracker.get(context)
                    .logAction("SUB_SUC_1080p_setting_1month", "订阅界面")

                4 -> AnalyticsTracker.get(context)
                    .logAction("SUB_SUC_1080p_setting_12months", "订阅界面")
            }

            sourceKey.equals("record_1080p_float", true) -> when (index) {
                0 -> AnalyticsTracker.get(context).logAction("SUB_SHOW_record_1080p_float", "订阅界面")
                1 -> AnalyticsTracker.get(context).logAction("SUB_FERR_record_1080p_float", "订阅界面")
                2 -> AnalyticsTracker.get(context).logAction("SUB_YEAR_record_1080p_float", "订阅界面")
                3 -> AnalyticsTracker.get(context)
                    .logAction("SUB_SUC_1080p_float_1month", "订阅界面")

                4 -> AnalyticsTracker.get(context)
                    .logAction("SUB_SUC_1080p_float_12months", "订阅界面")
            }

            sourceKey.equals("tirm_tool", true) -> when (index) {
                0 -> AnalyticsTracker.get(context).logAction("SUB_SHOW_trim_tool", "订阅界面")
                1 -> AnalyticsTracker.get(context).logAction("SUB_FERR_trim_tool", "订阅界面")
                2 -> AnalyticsTracker.get(context).logAction("SUB_YEAR_trim_tool", "订阅界面")
                3 -> AnalyticsTracker.get(context)
                    .logAction("SUB_SUC_1trim_tool_1month", "订阅界面")

                4 -> AnalyticsTracker.get(context)
                    .logAction("SUB_SUC_trim_tool_12months", "订阅界面")
            }

            sourceKey.equals("tirm_edit", true) -> when (index) {
                0 -> AnalyticsTracker.get(context).logAction("SUB_SHOW_trim_edit", "订阅界面")
                1 -> AnalyticsTracker.get(context).logAction("SUB_FERR_trim_edit", "订阅界面")
                2 -> AnalyticsTracker.get(context).logAction("SUB_YEAR_trim_edit", "订阅界面")
                3 -> AnalyticsTracker.get(context)
                    .logAction("SUB_SUC_1trim_edit_1month", "订阅界面")

                4 -> AnalyticsTracker.get(context)
                    .logAction("SUB_SUC_trim_edit_12months", "订阅界面")
            }

            sourceKey.equals("trim_zone", true) -> when (index) {
                0 -> AnalyticsTracker.get(context).logAction("SUB_SHOW_CROP", "订阅展示_裁切")
                1 -> AnalyticsTracker.get(context).logAction("SUB_FREE_CROP  ", "订阅点击月_裁切")
                2 -> AnalyticsTracker.get(context).logAction("SUB_YEAR_CROP", "订阅点击年_裁切")
                3 -> AnalyticsTracker.get(context)
                    .logAction("SUB_SUC_CROP_1MONTH", "订阅成功1个月_裁切")

                4 -> AnalyticsTracker.get(context)
                    .logAction("SUB_SUC_CROP_1YEAR", "订阅成功1年_裁切")
            }

            sourceKey.equals("pro_materials", true) ->
                when (index) {
                    // 素材相关
                    0 -> AnalyticsTracker.get(context)
                        .logAction("SUB_SHOW_pro_materials", "订阅界面")

                    1 -> AnalyticsTracker.get(context)
                        .logAction("SUB_FERR_pro_materials", "订阅界面")

                    2 -> AnalyticsTracker.get(context)
                        .logAction("SUB_YEAR_pro_materials", "订阅界面")

                    3 -> AnalyticsTracker.get(context)
                        .logAction("SUB_SUC_pro_materials_1month", "订阅界面")

                    4 -> AnalyticsTracker.get(context)
                        .logAction("SUB_SUC_pro_materials_12months", "订阅界面")
                }
            sourceKey.equals("mosaic", true) ->
                when (index) {
                    0 -> AnalyticsTracker.get(context)
                        .logAction("SUB_SHOW_mosaic", "订阅界面")

                    1 -> AnalyticsTracker.get(context)
                        .logAction("SUB_FERR_mosaic", "订阅界面")

                    2 -> AnalyticsTracker.get(context)
                        .logAction("SUB_YEAR_mosaic", "订阅界面")

                    3 -> AnalyticsTracker.get(context)
                        .logAction("SUB_SUC_mosaic_1month", "订阅界面")

                    4 -> AnalyticsTracker.get(context)
                        .logAction("SUB_SUC_mosaic_12months", "订阅界面")
                }
            // Two entry keys share a single set of export events.
            sourceKey.equals("export_1080p", true) ||
                    sourceKey.equals("export_gif", true) ->
                // 导出质量相关
                when (index) {
                    0 -> AnalyticsTracker.get(context)
                        .logAction("SUB_SHOW_export", "订阅界面")

                    1 -> AnalyticsTracker.get(context)
                        .logAction("SUB_FERR_export", "订阅界面")

                    2 -> AnalyticsTracker.get(context)
                        .logAction("SUB_YEAR_export", "订阅界面")

                    3 -> AnalyticsTracker.get(context)
                        .logAction("SUB_SUC_export_1month", "订阅界面")

                    4 -> AnalyticsTracker.get(context)
                        .logAction("SUB_SUC_export_12months", "订阅界面")
                }

            sourceKey.equals("float_ad", true) -> when (index) {
                // 浮窗广告相关
                0 -> AnalyticsTracker.get(context)
                    .logAction("SUB_SHOW_ad", "订阅界面")

                1 -> AnalyticsTracker.get(context)
                    .logAction("SUB_FERR_ad", "订阅界面")

                2 -> AnalyticsTracker.get(context)
                    .logAction("SUB_YEAR_ad", "订阅界面")

                3 -> AnalyticsTracker.get(context)
                    .logAction("SUB_SUC_ad_1month", "订阅界面")

                4 -> AnalyticsTracker.get(context)
                    .logAction("SUB_SUC_ad_12months", "订阅界面")
            }

            sourceKey.equals("record_finish", true) -> when (index) {
                // 录制结束页相关
                0 -> AnalyticsTracker.get(context)
                    .logAction("SUB_SHOW_3record", "订阅界面")

                1 -> AnalyticsTracker.get(context)
                    .logAction("SUB_FERR_3record", "订阅界面")

                2 -> AnalyticsTracker.get(context)
                    .logAction("SUB_YEAR_3record", "订阅界面")

                3 -> AnalyticsTracker.get(context)
                    .logAction("SUB_SUC_3record_1month", "订阅界面")

                4 -> AnalyticsTracker.get(context)
                    .logAction("SUB_SUC_3record_12months", "订阅界面")
            }

            sourceKey.equals("VIP_BELOW", true) -> when (index) {
                // VIP 底部相关
                0 -> AnalyticsTracker.get(context)
                    .logAction("SUB_SHOW_VIP_BELOW", "订阅界面")

                1 -> AnalyticsTracker.get(context)
                    .logAction("SUB_FREE_VIP_BELOW", "订阅界面")

                2 -> AnalyticsTracker.get(context)
                    .logAction("SUB_YEAR_VIP_BELOW", "订阅界面")

                3 -> AnalyticsTracker.get(context)
                    .logAction("SUB_SUC_VIP_BELOW_1MONTH", "订阅界面")

                4 -> AnalyticsTracker.get(context)
                    .logAction("SUB_SUC_VIP_BELOW_1YEAR", "订阅界面")

            }

            sourceKey.equals("choose_theme", true) -> when (index) {
                // 主题相关
                0 -> AnalyticsTracker.get(context)
                    .logAction("SUB_SHOW_THEME", "订阅展示_主题")

                1 -> AnalyticsTracker.get(context)
                    .logAction("SUB_FREE_THEME", "订阅点击月_主题")

                2 -> AnalyticsTracker.get(context)
                    .logAction("SUB_YEAR_THEME", "订阅点击年_主题")

                3 -> AnalyticsTracker.get(context)
                    .logAction("SUB_SUC_THEME_1MONTH", "订阅成功1个月_主题")

                4 -> AnalyticsTracker.get(context)
                    .logAction("SUB_SUC_THEME_1YEAR", "订阅成功1年_主题")

            }

            sourceKey.equals("personalize_watermark", true) -> when (index) {
                // 自定义水印相关
                0 -> AnalyticsTracker.get(context)
                    .logAction("SUB_SHOW_PERSONALIZED_WATERMARK", "订阅展示_自定义水印")

                1 -> AnalyticsTracker.get(context)
                    .logAction("SUB_YEAR_PERSONALIZED_WATERMARK", "订阅展示_自定义水印")

                2 -> AnalyticsTracker.get(context)
                    .logAction("SUB_FREE_PERSONALIZED_WATERMARK", "订阅展示_自定义水印")

                3 -> AnalyticsTracker.get(context)
                    .logAction("SUB_SUC_PERSONALIZED_WATERMARK_1MONTH", "订阅成功1个月_自定义水印")

                4 -> AnalyticsTracker.get(context)
                    .logAction("SUB_SUC_PERSONALIZED_WATERMARK_1YEAR", "订阅成功1年_自定义水印")
            }

            // This source and the two after it log one event name for both click indices and one
            // for both success indices.
            sourceKey.equals("export_success_first", true) -> when (index) {
                0 -> AnalyticsTracker.get(context)
                    .logAction("编辑导出成功VIP展示", "订阅界面")

                1 -> AnalyticsTracker.get(context)
                    .logAction("编辑导出成功VIP点击", "订阅界面")

                2 -> AnalyticsTracker.get(context)
                    .logAction("编辑导出成功VIP点击", "订阅界面")

                3 -> AnalyticsTracker.get(context)
                    .logAction("编辑导出成功VIP购买成功", "订阅界面")

                4 -> AnalyticsTracker.get(context)
                    .logAction("编辑导出成功VIP购买成功", "订阅界面")
            }

            sourceKey.equals("tools_click_crop", true) -> when (index) {
                0 -> AnalyticsTracker.get(context)
                    .logAction("裁切订阅展示", "订阅界面")

                1 -> AnalyticsTracker.get(context)
                    .logAction("裁切订阅点击", "订阅界面")

                2 -> AnalyticsTracker.get(context)
                    .logAction("裁切订阅点击", "订阅界面")

                3 -> AnalyticsTracker.get(context)
                    .logAction("裁切订阅购买成功", "订阅界面")

                4 -> AnalyticsTracker.get(context)
                    .logAction("裁切订阅购买成功", "订阅界面")
            }

            sourceKey.equals(
                "record_finish_8_min",
                true
            ) -> when (index) { //超过限制时长
                0 -> AnalyticsTracker.get(context)
                    .logAction("录制超时订阅展示", "订阅界面")

                1 -> AnalyticsTracker.get(context)
                    .logAction("录制超时订阅点击", "订阅界面")

                2 -> AnalyticsTracker.get(context)
                    .logAction("录制超时订阅点击", "订阅界面")

                3 -> AnalyticsTracker.get(context)
                    .logAction("录制超时订阅购买成功", "订阅界面")

                4 -> AnalyticsTracker.get(context)
                    .logAction("录制超时订阅购买成功", "订阅界面")
            }
        }
    }

    // ----------------------------------------------------------------
    // 购买流程回调
    // ----------------------------------------------------------------
    private fun handlePurchaseSuccess(purchaseId: String) {
        try {
            // Funnel classification: index 3 when SkuChecks reports a monthly SKU or the ID equals
            // monthSkuId. Otherwise index 4 when it is a weekly or yearly SKU or equals yearSkuId
            // or weekSkuId. Any other ID logs no funnel event.
            val isWeek = SkuChecks.isWeeklySku(purchaseId) ||
                    SkuChecks.isYearlySku(purchaseId)
            val isMonth = SkuChecks.isMonthlySku(purchaseId) ||
                    purchaseId == monthSkuId
            if (isMonth) {
                Logger.log("========月订阅购买成功========")
                reportSubscribeEvent(3)
            } else if (isWeek || purchaseId == yearSkuId || purchaseId == weekSkuId) {
                Logger.log("========周或者年订阅购买成功========")
                reportSubscribeEvent(4)
            }

            // The flag and product ID are stored before the event is posted, because this
            // activity's own subscriber calls refreshVipState, which reads both.
            ActivityUtils.setVip(this, true)
            ActivityUtils.setProductId(this, purchaseId)
            // Other subscribers on the bus receive the same event, as does updateVipBuyView below.
            EventBus.getDefault().post(VipBuySuccessEvent())

            ToastUtil.showResText(R.string.string_vip_buy_success)
            // isVip is read again right after setVip, so the record-list broadcast is sent
            // whenever the stored flag took effect.
            if (ActivityUtils.isVip(this)) {
                Logger.log("AD_UP_LIST_ITEM")
                sendBroadcast(Intent("update_record_list"))
            }

            // selectedPlan still holds the card chosen at tap time, so plan 2 logs the lifetime
            // success events.
            if (selectedPlan == 2) {
                AnalyticsTracker.get(context)
                    .logAction("SUB_SUC_LIFETIME", VideoRecordUtils.getFirebaseEventTAG("订阅界面", typeKey))
                EnjoyStaInternal.getInstance().eventReportNormal("SUB_SUC_LIFETIME")
            } else {
                AnalyticsTracker.get(context)
                    .logAction("SUB_SUC", VideoRecordUtils.getFirebaseEventTAG("订阅界面", typeKey))
                EnjoyStaInternal.getInstance().eventReportNormal("SUB_SUCCESS")
            }

            // Dismisses the dialog DialogUtils tracks, if it is showing, and clears the shared
            // reference so no other caller acts on it.
            val currentDialog = DialogUtils.currentDialog
            if (currentDialog != null) {
                if (currentDialog.isShowing) {
                    currentDialog.dismiss()
                }
                DialogUtils.currentDialog = null
            }
        } catch (e: Exception) {
            // Any exception from the steps above is printed and reported through
            // reportPurchaseFailure.
            e.printStackTrace()
            reportPurchaseFailure(purchaseId)
        }
    }

    /**
     * Logs the failure and sends SUB_FAIL to both analytics channels. purchaseId may be null or
     * empty and only appears in the log line.
     */
    private fun reportPurchaseFailure(purchaseId: String?) {
        Logger.log("====e====Failed to purchase========$purchaseId")
        AnalyticsTracker.get(this).logAction("SUB_FAIL", "订阅界面")
        EnjoyStaInternal.getInstance().eventReportNormal("SUB_FAIL")
    }

    /**
     * Any code posting CloseVipBuyEvent closes this screen; it is delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateVipBuyView(event: CloseVipBuyEvent?) {
        finish()
    }

    /**
     * Also receives the VipBuySuccessEvent this activity posts after a purchase, switching the
     * screen to its subscribed view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateVipBuyView(vipBuySuccessEvent: VipBuySuccessEvent?) {
        refreshVipState()
    }

    /**
     * Does nothing for a non-VIP user; this method only ever moves the screen toward the
     * subscribed view.
     */
    private fun refreshVipState() {
        val isVip = ActivityUtils.isVip(context)
        if (isVip) {
            showVipSuccessState()
        }
    }

    // ----------------------------------------------------------------
    // 用户协议与隐私协议
    // ----------------------------------------------------------------
    private fun setupTermsText() {
        // The clickable span covers only the policy text appended after the tips text. For
        // example, a 40-character tips text and a 20-character policy text give a span from 40 to
        // 60.
        val termsText = getString(R.string.vip_buy_tips)
        val policyText = getString(R.string.string_video_terms_privacy)

        val fullText = SpannableStringBuilder().apply {
            append(termsText)
            append(policyText)
            setSpan(TermsSpan(policyText), termsText.length, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        inflate.vipBuyTipsTv.text = fullText
        // LinkMovementMethod is what lets the TextView pass taps on to TermsSpan.
        inflate.vipBuyTipsTv.movementMethod = LinkMovementMethod()
    }

    /**
     * Clickable span that opens the terms and privacy page in WebActivity, titled with the policy
     * text it was created with.
     */
    class TermsSpan(private val termsTitle: String) : ClickableSpan() {
        private val privacyUrl = "https://static.example/privacy/Terms_of_Use_Agreement_and_Privacy_Policy.html"

        override fun onClick(widget: View) {
            WebActivity.open(widget.context, termsTitle, privacyUrl)
        }

        override fun updateDrawState(ds: TextPaint) {
            // linkColor is set before calling super, because ClickableSpan.updateDrawState paints
            // the text in ds.linkColor and underlines it.
            ds.linkColor = Color.parseColor("#FC4726")  // 设置链接颜色
            super.updateDrawState(ds)
        }
    }
}
