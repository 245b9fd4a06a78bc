/*
 * Defines what the presenter needs from the hosting screen: its activity and the five text views
 * for prices, trial and terms text.
 */
package com.obsavel.videoeditor.activity

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.obsavel.videoeditor.bean.ConfigResponse
import base.BaseView

interface VipPriceView : BaseView<ConfigResponse?> {
    fun getContext(): FragmentActivity?

    fun getButtonView(): TextView?

    fun getTermsView(): TextView?

    fun getTrialView(): TextView?

    fun getSecondaryView(): TextView?

    fun getTitleView(): TextView?
}
