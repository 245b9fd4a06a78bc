/*
 * Sends a purchase to a server for verification, turns the reply into Firebase analytics value
 * events, and caches purchase records on the IO dispatcher. verifyProduct converts the product
 * price from micros. verifyPurchase then fills a VerifyVIParam with purchase and device fields and
 * sends it. onVerifyResponse parses the reply and hands it to a VerifyCallback. That callback uses
 * the product type and its two flags to decide how much value to log through logTotalValue. For
 * subscriptions whose quantity grew, it also rewrites the same two cache entries that
 * cachePurchase writes.
 */
package billing

import android.os.Build
import android.os.Bundle
import util.ForegroundUtil
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.obsavel.VsCommunity.Api.VSCommunityRequest
import com.obsavel.enjoystatisticssdk.EnjoyStaInternal
import com.obsavel.videoeditor.VideoEditorApplication
import com.obsavel.videoeditor.bean.VerifyVIParam
import com.obsavel.videoeditor.control.AppStartConfigFetcher
import com.obsavel.videoeditor.tool.AppPackageInfo
import com.obsavel.videoeditor.tool.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger as DebugLogger
import sku.Product
import util.FileUtil
import java.util.Random

object PurchaseManager2 {

    /**
     * verify purchase
     */
    private fun verifyPurchase(
        payData: PurchaseInfo,
        currencyCode: String,
        price: String,
        handleVerifyCallback: AppStartConfigFetcher.RequestCallback
    ) {
        // The request id is the nanosecond clock followed by a random number from 0 to 9999,
        // joined as text.
        val requestId = System.nanoTime().toString() + Random().nextInt(10000)

        val verifyVIParam = VerifyVIParam()
        verifyVIParam.actionId = "/googlePay/verifyPurchaseVip.html"
        verifyVIParam.param_type = 14
        verifyVIParam.orderId = payData.orderId
        verifyVIParam.productId = payData.productId
        verifyVIParam.purchaseTime = payData.purchaseTime.toString()
        verifyVIParam.purchaseToken = payData.purchaseToken
        verifyVIParam.currencyCode = currencyCode
        verifyVIParam.price = price

        verifyVIParam.uuId = EnjoyStaInternal.getInstance().getUuid(true)
        verifyVIParam.channelName =
            FileUtil.getMetaDataValue(VideoEditorApplication.getInstance(), "UMENG_CHANNEL", "GOOGLEPLAY")
        verifyVIParam.lang = VideoEditorApplication.locale
        verifyVIParam.versionName = VideoEditorApplication.versionName
        verifyVIParam.pkgName = AppPackageInfo.getInstance().packageName
        verifyVIParam.osVersion = Build.VERSION.RELEASE
        verifyVIParam.phoneModel = Build.MODEL
        verifyVIParam.requestId = requestId

        // The reply goes through onVerifyResponse rather than straight to the callback, so a body
        // that fails to parse ends in onFailed instead of onSuccess.
        VSCommunityRequest.Builder()
            .putParam(verifyVIParam, VideoEditorApplication.getInstance()) { requestAction, status, jsonRst ->
                onVerifyResponse(handleVerifyCallback, requestAction, status, jsonRst)
            }
            .sendRequest()
    }

    private fun onVerifyResponse(
        handleVerifyCallback: AppStartConfigFetcher.RequestCallback,
        requestAction: String?,
        status: Int,
        jsonRst: String?
    ) {
        // Neither status nor requestAction is checked, so any reply whose JSON parses reaches
        // onSuccess. Any exception, including one thrown inside onSuccess itself, is logged and
        // reported as onFailed with an empty message.
        try {
            val orderResult = Gson().fromJson(jsonRst, OrderResult::class.java)
            handleVerifyCallback.onSuccess(orderResult)
        } catch (e: Exception) {
            Logger.errorWithStackTrace("AbstractGPBillingMainActivity", e)
            handleVerifyCallback.onFailed("")
        }
    }

    /**
     * Decides how much purchase value to report once verification returns. Non-subscription
     * products log usdPrice once. For subscriptions, checkQuantity logs only the growth in
     * quantity. Otherwise checkPayStatus logs only when payStatus is 1, and with neither flag the
     * value is logged unconditionally.
     */
    class VerifyCallback internal constructor(
        private val payData: PurchaseInfo,
        private val checkQuantity: Boolean,
        private val checkPayStatus: Boolean
    ) : AppStartConfigFetcher.RequestCallback {

        override fun onSuccess(result: Any?) {
            // Results of any other type, including null, are ignored.
            if (result is OrderResult) {
                val orderResult = result
                if (payData.productType == "subs") {
                    var quantity = 0
                    if (checkQuantity) {
                        // In the quantity check only subscriptionState 1 is handled; any other
                        // state logs and caches nothing.
                        if (orderResult.subscriptionState == 1) {
                            val curOrderId = orderResult.curOrderId ?: ""
                            // If curOrderId does not contain this purchase's orderId, quantity
                            // stays 0.
                            if (curOrderId.contains(payData.orderId)) {
                                // the quantity is taken from the number after ".." in the order id
                                quantity = if (curOrderId.contains("..")) {
                                    // For example, "A..3" splits into ["A", "3"], giving 3 + 2 =
                                    // 5. A non-numeric part throws NumberFormatException, which
                                    // onVerifyResponse catches and turns into onFailed.
                                    curOrderId.split("..").toTypedArray()[1].toInt() + 2
                                } else {
                                    1
                                }
                            }
                            val oldQuantity = payData.quantity
                            // Value is logged only for new units: a stored quantity of 2 and a new
                            // one of 5 logs usdPrice × 3. payData is then updated in place, so
                            // checking again with the same count logs nothing.
                            if (quantity > oldQuantity) {
                                payData.quantity = quantity
                                logTotalValue(orderResult.usdPrice * (quantity - oldQuantity))

                                val gson = Gson()
                                val jsonSkuInfo = gson.toJson(payData)
                                // These are the same two writes as cachePurchase: the JSON record
                                // under its productId, and the productId under sku_cache.
                                ForegroundUtil.putCache(VideoEditorApplication.getInstance(), payData.productId, jsonSkuInfo)
                                ForegroundUtil.putCache(
                                    VideoEditorApplication.getInstance(),
                                    "sku_cache",
                                    payData.productId
                                )
                            }
                        }
                    } else {
                        if (checkPayStatus) {
                            if (orderResult.payStatus == 1) {
                                logTotalValue(orderResult.usdPrice)
                            }
                        } else {
                            logTotalValue(orderResult.usdPrice)
                        }
                    }
                } else {
                    logTotalValue(orderResult.usdPrice)
                }
            }
        }

        /**
         * Failures are ignored, with nothing logged or cached.
         */
        override fun onFailed(msg: String?) {}
    }


    /**
     * Writes the purchase as JSON under its productId, then records that productId under
     * sku_cache, all on the IO dispatcher. The Boolean returned is the result of the second
     * putCache call.
     */
    suspend fun cachePurchase(payData: PurchaseInfo): Boolean {
        return withContext(Dispatchers.IO) {
            val gson = Gson()
            val jsonSkuInfo = gson.toJson(payData)
            ForegroundUtil.putCache(VideoEditorApplication.getInstance(), payData.productId, jsonSkuInfo)
            ForegroundUtil.putCache(VideoEditorApplication.getInstance(), "sku_cache", payData.productId)
        }
    }

    suspend fun loadCachedPurchase(productId: String): PurchaseInfo? {
        return withContext(Dispatchers.IO) {
            // Any Gson parse failure on the stored text returns null instead of throwing.
            val skuJson = ForegroundUtil.getCache(VideoEditorApplication.getInstance(), productId, "")
            try {
                val gson = Gson()
                gson.fromJson(skuJson, PurchaseInfo::class.java)
            } catch (e: Throwable) {
                null
            }
        }
    }

    /**
     * total value
     */
    fun logTotalValue(totalV: Double) {
        // Any error while building or sending the event is caught and printed, so analytics
        // failures do not propagate to callers.
        try {
            val bundle = Bundle()
            bundle.putDouble("value", totalV)
            bundle.putString("currency", "USD")
            val firebaseAnalytics =
                FirebaseAnalytics.getInstance(VideoEditorApplication.getInstance())
            firebaseAnalytics.logEvent("a_用户综合价值", bundle)
            DebugLogger.log("用户综合价值:$bundle")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * remote
     */
    fun logRemoteTotalValue(totalV: Float) {
        // Same shape as logTotalValue, but it takes a Float and logs under its own event name,
        // which keeps the two sources apart in analytics.
        try {
            val bundle = Bundle()
            bundle.putFloat("value", totalV)
            bundle.putString("currency", "USD")
            val firebaseAnalytics =
                FirebaseAnalytics.getInstance(VideoEditorApplication.getInstance())
            firebaseAnalytics.logEvent("remote_用户综合价值", bundle)
            DebugLogger.log("remote_用户综合价值:$bundle")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    fun verifyProduct(
        product: Product,
        checkQuantity: Boolean,
        checkPayStatus: Boolean,
        payData: PurchaseInfo
    ) {
        // The price is sent as a decimal string of whole units: priceMicros 4990000 becomes
        // 4990000 / 1000000f = 4.99, sent as "4.99".
        verifyPurchase(
            payData,
            product.currencyCode,
            (product.priceMicros / 1000000f).toString(),
            VerifyCallback(payData, checkQuantity, checkPayStatus)
        )
    }


}
