package com.dravelor.recorder.editor

import android.content.Context

import ads3.AdEventAdapter
import ads3.AdUtils
import ads.channel.AppLaunchAdChannel

/**
 * When the edit interstitial is dismissed, clears AdUtils.enabled, resets the launch channel's index and
 * loads its next ad.
 */
internal class EditAdCallback : AdEventAdapter() {
    override fun onAdDismissed(context: Context?, adUnitId: String?) {
        super.onAdDismissed(context, adUnitId)
        AdUtils.enabled = false
        AppLaunchAdChannel.getInstance()?.resetIndex()
        // Uses the application context, so the load does not hold the activity.
        AppLaunchAdChannel.getInstance()?.loadNext(context?.applicationContext)
    }
}
