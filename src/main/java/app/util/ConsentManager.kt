/*
 * Runs the UMP consent flow and reports through a Boolean callback whether ads may be requested,
 * logging analytics events at each step. requestConsent answers true at once when consent already
 * allows ads or the stored ump_switch is off. Otherwise it requests a consent info update,
 * loadAndShowForm shows the form if required, and handleFormResult answers from canRequestAds.
 * Update or form errors answer false. umpState and the persisted show_ump_dialog flag carry state
 * across calls.
 */
package app.util

import android.app.Activity
import analytics.AnalyticsTracker
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import com.obsavel.videoeditor.tool.Logger
import util.ForegroundUtil

object ConsentManager {

    private val TAG: String = ConsentManager::class.java.simpleName

    /**
     * 欧盟合规
     * -1 为初始值
     * 0 非欧盟
     * 1 欧盟 打开页面时间超过0.5秒
     * 2 延续上一次状态
     */
    private var umpState = -1

    fun requestConsent(activity: Activity, callBack: (success: Boolean) -> Unit) {
        val consentInformation = UserMessagingPlatform.getConsentInformation(activity)
        if (consentInformation.canRequestAds()) {
            AnalyticsTracker.get(activity).logAction("欧盟合规_启动_同意", "欧盟合规_启动_同意")
            callBack(true)
            return
        }
        AnalyticsTracker.get(activity).logAction("欧盟合规_启动_未授权", "欧盟合规_启动_未授权")
        // ump_switch defaults to true, so the flow runs unless the stored flag was set to false.
        val umpSwitch = ForegroundUtil.getBoolean(activity, "ump_switch", true)
        Logger.error("ump", "ump---SharedPrefs获取ump_switch配置结果:${umpSwitch}")
        if (!umpSwitch) {
            callBack(true)
            return
        }
        val param = ConsentRequestParameters.Builder().build()
        // Success goes on to the form; failure ends the flow with false.
        consentInformation.requestConsentInfoUpdate(
            activity,
            param,
            { loadAndShowForm(activity, callBack, consentInformation) },
            { requestConsentError -> handleFormError(activity, callBack, requestConsentError) })
    }

    /**
     * Used for consent info update failures: the error code and message are logged and the flow
     * answers false.
     */
    private fun handleFormError(
        activity: Activity,
        callBack: (success: Boolean) -> Unit,
        requestConsentError: FormError,
    ) {
        AnalyticsTracker.get(activity).logAction("欧盟合规_弹窗_打开失败", "欧盟合规_弹窗_打开失败")
        Logger.error(TAG, "UMP-欧盟合规 FormError == ${requestConsentError.errorCode} == ${requestConsentError.message}")
        callBack(false)
    }

    private fun loadAndShowForm(
        activity: Activity,
        callBack: (success: Boolean) -> Unit,
        information: ConsentInformation,
    ) {
        // Taken before loading so handleFormResult can judge from the elapsed time whether a form
        // was actually shown to the user.
        val startTime = System.currentTimeMillis()
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { loadAndShowError ->
            handleFormResult(activity, callBack, startTime, information, loadAndShowError)
        }
    }

    private fun handleFormResult(
        activity: Activity,
        callBack: (success: Boolean) -> Unit,
        startTime: Long,
        information: ConsentInformation,
        loadAndShowError: FormError?,
    ) {
        // A load or show error answers false and leaves umpState unchanged.
        if (loadAndShowError != null) {
            AnalyticsTracker.get(activity).logAction("欧盟合规_弹窗_打开失败", "欧盟合规_弹窗_打开失败")
            Logger.error(TAG, "UMP-欧盟合规 LoadAndShowError == ${loadAndShowError.errorCode} == ${loadAndShowError.message}")
            callBack(false)
            return
        }
        AnalyticsTracker.get(activity).logAction("欧盟合规_弹窗_页面打开", "欧盟合规_弹窗_页面打开")
        val delayMs: Long = System.currentTimeMillis() - startTime
        // For example, 3200 ms gives 1 and stores show_ump_dialog; 40 ms with that flag stored
        // earlier gives 2; 40 ms without it gives 0. Nothing here clears the flag.
        umpState = if (delayMs > 500) {
            ForegroundUtil.setBoolean(activity, "show_ump_dialog", true)
            AnalyticsTracker.get(activity).logAction("欧盟合规_弹窗_欧盟_页面打开", "欧盟合规_弹窗_欧盟_页面打开")
            1
        } else if (ForegroundUtil.getBoolean(activity, "show_ump_dialog", false)) {
            2
        } else { // 非欧盟合规
            AnalyticsTracker.get(activity).logAction("欧盟合规_弹窗_非欧盟_页面打开", "欧盟合规_弹窗_非欧盟_页面打开")
            0
        }

        // The answer depends only on canRequestAds; umpState only selects the extra event, and
        // state 2 adds none.
        if (information.canRequestAds()) {
            AnalyticsTracker.get(activity).logAction("欧盟合规_弹窗_页面关闭_同意", "欧盟合规_弹窗_页面关闭_同意")
            when (umpState) {
                0 -> AnalyticsTracker.get(activity).logAction("欧盟合规_弹窗_非欧盟_页面关闭_同意", "欧盟合规_弹窗_非欧盟_页面关闭_同意")
                1 -> AnalyticsTracker.get(activity).logAction("欧盟合规_弹窗_欧盟_页面关闭_同意", "欧盟合规_弹窗_欧盟_页面关闭_同意")
                else -> {}
            }
            callBack(true)
        } else {
            AnalyticsTracker.get(activity).logAction("欧盟合规_弹窗_页面关闭_拒绝", "欧盟合规_弹窗_页面关闭_拒绝")
            when (umpState) {
                0 -> AnalyticsTracker.get(activity).logAction("欧盟合规_弹窗_非欧盟_页面关闭_拒绝", "欧盟合规_弹窗_非欧盟_页面关闭_拒绝")
                1 -> AnalyticsTracker.get(activity).logAction("欧盟合规_弹窗_欧盟_页面关闭_拒绝", "欧盟合规_弹窗_欧盟_页面关闭_拒绝")
                else -> {}
            }
            callBack(false)
        }
    }

}
