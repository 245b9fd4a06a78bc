/*
 * Runs a subscription price screen. loadProducts fetches a country config and saves it to user
 * prefs; applyConfig then parses it and picks a primary and a secondary product id, plus a title
 * prefix and a description format. Prices come from PurchaseManager SKU details. When both prices
 * are present, the texts are posted to the button view at once. Otherwise refreshAfterDelay calls
 * refreshPrices to fill each text when its price is available. updateTrialState chooses the trial
 * or no-trial layout, and every view is reached through the VipPriceView given to the constructor.
 */
package com.obsavel.videoeditor.activity

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.prefs2.UserInfoPrefs
import billing.PurchaseManager
import com.dravelor.recorder.editor.R
import com.obsavel.videoeditor.bean.ConfigResponse
import com.obsavel.videoeditor.control.SubscribeConfigControl
import com.obsavel.videoeditor.windowmanager.VideoRecordUtils
import com.obsavel.videoeditor.windowmanager.WebActivity
import vip.ActivityUtils
import java.util.Locale
import base.BasePresenter
import logging.Logger

class VipPricePresenter(mvpView: VipPriceView) : BasePresenter<ConfigResponse?, VipPriceView?>(mvpView) {

    private var primaryProductId: String? = null
    private var secondaryProductId: String? = null
    /**
     * Default ids, replaced by applyConfig when the config parses.
     */
    private var weekProductId = "masterrecorder.week1.3"
    private var monthProductId = "masterrecorder.month.3"
    private var yearProductId = "masterrecorder.year.3"
    /**
     * Last parsed config, or null when parsing failed; updateTrialState reads its isShowtrial
     * value.
     */
    private var config: ConfigResponse? = null
    /**
     * titleText is a label that the primary price is appended to, and descriptionFormat is a
     * format string that takes the secondary price as its argument.
     */
    private var titleText = ""
    private var descriptionFormat = ""

    /**
     * The span covers only the privacy part, from preText.length to the end of the builder, so the
     * tips text before it is not clickable.
     */
    fun setupTermsText() {
        val preText: String = getFormattedString(R.string.vip_buy_tips)
        val privacyText: String = getFormattedString(R.string.string_video_terms_privacy)
        val sb = SpannableStringBuilder().apply {
            append(preText).append(privacyText)
            setSpan(
                PrivacyLinkSpan(privacyText, this@VipPricePresenter),
                preText.length,
                length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        getTermsView()?.text = sb
        // ClickableSpan gets no taps unless the TextView has a LinkMovementMethod.
        getTermsView()?.movementMethod = LinkMovementMethod()
    }

    /**
     * Opens the terms page in WebActivity and uses the visible privacy text as the page title.
     */
    class PrivacyLinkSpan(private val title: String, private val presenter: VipPricePresenter) :
        ClickableSpan() {
        override fun onClick(widget: View) {
            WebActivity.open(
                widget.context,
                title,
                "https://docs.example/privacy/Terms_of_Use_Agreement_and_Privacy_Policy.html"
            )
        }

        override fun updateDrawState(ds: TextPaint) {
            // linkColor must be set before super, because ClickableSpan's own updateDrawState
            // copies linkColor into the paint colour and adds the underline; getActivity() must
            // not be null here.
            ds.linkColor = presenter.getActivity()!!.resources.getColor(R.color.colorPrimary)
            super.updateDrawState(ds)
        }
    }

    fun loadProducts(context: Context) {
        getView()!!.showLoading()
        Logger.log("load net")
        // Only code 1 stores and applies the result, but hideLoading runs whatever the code is, so
        // the spinner never stays up after a reply.
        SubscribeConfigControl.requestSubscribeCountryConfig(context) { _, code, result ->
            if (code == 1) {
                UserInfoPrefs.setAppAdChannel(context, result)
                applyConfig(result)
            }
            Logger.log("code:$code")
            getView()!!.hideLoading()
        }
    }

    fun getActivity(): FragmentActivity? {
        return getView()!!.getContext()
    }
    /**
     * Picks the label from a case-insensitive substring of the id. For example,
     * "masterrecorder.month.3" gives the one-month label followed by its price. A null, empty or
     * unmatched id keeps the year description string, and a missing SKU shows "-" as the price.
     */
    fun getPriceLabel(id: String?): String {
        val detail = PurchaseManager.getInstance().getSkuDetails(id)
        val price = detail?.price ?: "-"
        var stringId = R.string.string_vip_buy_year_des
        if (id != null && !TextUtils.isEmpty(id)) {
            if (id.lowercase().contains("week")) {
                stringId = R.string.string_vip_privilege_one_week
            } else if (id.lowercase().contains("month")) {
                stringId = R.string.string_vip_privilege_one_month
            } else if (id.lowercase().contains("year")) {
                stringId = R.string.string_vip_privilege_one_year
            }
        }

        return getFormattedString(stringId) + price
    }
    /**
     * Returns "" when the view or its context is gone, so callers never get null.
     */
    fun getFormattedString(id: Int, vararg formatArgs: String): String {

        val context = getView()?.getContext()

        return if (formatArgs.isNotEmpty()) {
            context?.getString(id, *formatArgs)?:""
        } else {
            context?.getString(id)?:""

        }
    }

    fun getSecondaryProductId(): String? {
        return secondaryProductId
    }

    private fun getButtonView(): TextView? {
        return getView()?.getButtonView()
    }
    private fun getTermsView(): TextView? {
        return getView()?.getTermsView()
    }
    private fun getTrialView(): TextView? {
        return getView()?.getTrialView()
    }
    private fun getSecondaryView(): TextView? {
        return getView()?.getSecondaryView()
    }
    private fun getTitleView(): TextView? {
        return getView()?.getTitleView()
    }
    /**
     * An isShowtrial value of 0 gives the no-trial layout; any other value, or a null config,
     * gives the trial layout. Both are posted to the button view so they run later on its thread.
     */
    private fun updateTrialState() {
        val cfg = config
        // isShowtrial == 0 means the config disables the free trial
        if (cfg != null && cfg.isShowtrial == 0) {
            getButtonView()?.post { applyNoTrialLayout(this) }
        } else {
            getButtonView()?.post { applyTrialLayout(this) }
        }
    }


    private fun applyConfig(result: String) {
        // When the secondary view is missing, nothing is done at all, and not even config is
        // stored.
        if (getSecondaryView() == null) return
        val cfg = SubscribeConfigControl.parseConfigResponse(result)
        config = cfg

        // When parsing fails, month is primary and year is secondary; this path skips
        // updateTrialState.
        if (cfg == null) {
            primaryProductId = "masterrecorder.month.3"
            secondaryProductId = "masterrecorder.year.3"
            titleText = getFormattedString(R.string.string_vip_privilege_one_month)
            descriptionFormat = getFormattedString(R.string.string_vip_buy_year_des)
        } else {
            val weekEmpty = TextUtils.isEmpty(cfg.ordinaryWeek)
            val monthEmpty = TextUtils.isEmpty(cfg.ordinaryMonth)
            val yearEmpty = TextUtils.isEmpty(cfg.ordinaryYear)
            // An empty month or year id falls back to its default id, so the month/year choices
            // below can always name a product.
            monthProductId = if (monthEmpty) "masterrecorder.month.3" else cfg.ordinaryMonth!!
            yearProductId = if (yearEmpty) "masterrecorder.year.3" else cfg.ordinaryYear!!
            weekProductId = cfg.ordinaryWeek!!

            val weekDetail = PurchaseManager.getInstance().getSkuDetails(weekProductId)
            val yearDetail = PurchaseManager.getInstance().getSkuDetails(yearProductId)
            val monthDetail = PurchaseManager.getInstance().getSkuDetails(monthProductId)

            weekDetail?.price
            monthDetail?.price
            yearDetail?.price

            // In short, guideType 1 sets week as secondary when it exists, and 2 sets week as
            // primary when it exists. The values 0, 3 and any other value behave the same: month
            // is primary, or week when month is empty, and year is secondary.
            when (cfg.guideType) {
                0, 3 -> {
                    primaryProductId = if (monthEmpty) weekProductId else monthProductId
                    secondaryProductId = yearProductId
                    titleText = if (monthEmpty)
                        getFormattedString(R.string.string_vip_privilege_one_week)
                    else
                        getFormattedString(R.string.string_vip_privilege_one_month)
                    descriptionFormat = getFormattedString(R.string.string_vip_buy_year_des)
                }


                1 -> {
                    if (!weekEmpty) {
                        secondaryProductId = weekProductId
                        // Without a month id, year becomes primary and its title uses the
                        // premium-year label.
                        primaryProductId = if (monthEmpty) yearProductId else monthProductId
                        titleText =
                            if (monthEmpty) getFormattedString(R.string.home_premium_year_buy) else getFormattedString(
                                R.string.string_vip_privilege_one_month
                            )
                        descriptionFormat = getFormattedString(R.string.string_vip_buy_week_des)
                    } else {
                        primaryProductId = monthProductId
                        secondaryProductId = yearProductId
                        titleText = getFormattedString(R.string.string_vip_privilege_one_month)
                        descriptionFormat = getFormattedString(R.string.string_vip_buy_week_des)

                    }
                }


                2 -> {
                    if (!weekEmpty) {
                        primaryProductId = weekProductId
                        secondaryProductId = monthProductId
                        titleText = getFormattedString(R.string.string_vip_privilege_one_week)
                        descriptionFormat = getFormattedString(R.string.string_vip_buy_month_des)
                    } else {
                        // For example, guideType 2 with an empty ordinaryWeek gives primary =
                        // yearProductId and secondary = monthProductId, both shown with the month
                        // description.
                        secondaryProductId = monthProductId
                        primaryProductId = yearProductId
                        titleText = getFormattedString(R.string.home_premium_year_buy)
                        descriptionFormat = getFormattedString(R.string.string_vip_buy_month_des)
                    }
                }


                else -> {
                    primaryProductId = if (monthEmpty) weekProductId else monthProductId
                    secondaryProductId = yearProductId
                    titleText = if (monthEmpty)
                        getFormattedString(R.string.string_vip_privilege_one_week)
                    else
                        getFormattedString(R.string.string_vip_privilege_one_month)
                    descriptionFormat = getFormattedString(R.string.string_vip_buy_year_des)
                }
            }

            updateTrialState()
        }

        // Both details must be present for the immediate update; if either is missing, both texts
        // wait for refreshPrices.
        val primaryDetail = PurchaseManager.getInstance().getSkuDetails(primaryProductId)
        val secondaryDetail = PurchaseManager.getInstance().getSkuDetails(secondaryProductId)
        if (primaryDetail != null && secondaryDetail != null) {
            // Appends to the stored field, so a title "One month " with price "$2.99" becomes "One
            // month $2.99".
            titleText += primaryDetail.price
            val finalString = titleText
            getButtonView()?.post { setTitleTextLater(this, finalString) }

            val secondaryPrice = secondaryDetail.price
            // Formats with the default locale, so digits and separators follow the device
            // settings.
            val descText = String.format(Locale.getDefault(), descriptionFormat, secondaryPrice)
            getButtonView()?.post { setSecondaryTextLater(this, descText) }
        } else {
            // prices not loaded yet: update the texts once the details arrive
            PurchaseManager.getInstance().refreshAfterDelay(getActivity()) {
               refreshPrices (this)
            }
        }
    }

    companion object{
        /**
         * The no-trial layout hides the secondary line and shows the secondary product's price
         * label in the trial view.
         */
        private fun applyNoTrialLayout(presenter: VipPricePresenter) {
            presenter.getSecondaryView()?.visibility = View.GONE
            val price = presenter.getPriceLabel(presenter.secondaryProductId)
            presenter.getTrialView()?.text = price
            presenter.getButtonView()?.setText(R.string.string_vip_privilege_free)
        }


        private fun applyTrialLayout(presenter: VipPricePresenter) {
            // VIP users never see the secondary line.
            if (ActivityUtils.isVip(presenter.getActivity())) presenter.getSecondaryView()?.visibility =
                View.GONE else presenter.getSecondaryView()?.visibility = View.VISIBLE
            val detail = PurchaseManager.getInstance().getSkuDetails(presenter.secondaryProductId)
            if (detail != null) {
                val price = detail.price
                val desc = String.format(
                    Locale.getDefault(),
                    presenter.descriptionFormat, price
                )
                presenter.getSecondaryView()?.text = desc
            }
            // trial length taken from the product id, "3" when unavailable
            val period = if (!presenter.secondaryProductId.isNullOrEmpty()) {
                try {
                    VideoRecordUtils.getTrailingDigits(presenter.secondaryProductId)
                } catch (e: Exception) {
                    Logger.log(e)
                    "3"
                }
            } else {
                "3"
            }
            val trialText = presenter.getFormattedString(R.string.string_vip_privilege_free_new_try, period)
            presenter.getTrialView()?.text = trialText
            presenter.getButtonView()?.setText(R.string.free_trial_btn_text)
        }

        private fun setTitleText(presenter: VipPricePresenter, finalString: String) {
            presenter.getTitleView()?.text = finalString
        }
        private fun setSecondaryText(presenter: VipPricePresenter, textGroup: String) {
            presenter.getSecondaryView()?.text = textGroup
        }

        private fun setTitleTextLater(presenter: VipPricePresenter, finalString: String) {
            presenter.getTitleView()?.text = finalString
        }

        private fun setSecondaryTextLater(presenter: VipPricePresenter, textGroup: String) {
            presenter.getSecondaryView()?.text = textGroup
        }

        /**
         * Unlike applyConfig, this updates each text on its own, so the title can update even when
         * the secondary price is still missing.
         */
        private fun refreshPrices(presenter: VipPricePresenter) {
            val primary = PurchaseManager.getInstance().getSkuDetails(presenter.primaryProductId)
            val secondary = PurchaseManager.getInstance().getSkuDetails(presenter.secondaryProductId)

            if (primary != null) {
                presenter.titleText += primary.price
                val finalString = presenter.titleText
                presenter.getButtonView()?.post { setTitleText(presenter, finalString) }
            }

            if (secondary != null) {
                val price = secondary.price
                val descText = String.format(Locale.getDefault(), presenter.descriptionFormat, price)
                presenter.getButtonView()?.post { setSecondaryText(presenter, descText) }
            }
        }
    }
    override fun doInBackground(vararg params: Any?): ConfigResponse? {
        return null
    }

}
