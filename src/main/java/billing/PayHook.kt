/*
 * Handles billing callbacks. VIP changes switch ads through AdSwitchUtil. A successful purchase
 * starts a background coroutine that reports the purchase, looks up the product and verifies it
 * through PurchaseManager2, and only subscription purchases are cached afterward. The other
 * callbacks do nothing.
 */
package billing

import callback.PurchaseCallback
import com.android.billingclient.api.Purchase
import com.obsavel.enjoystatisticssdk.EnjoyStaInternal
import com.obsavel.videoeditor.VideoEditorApplication
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.Logger
import paycore.BillingApi
import vip.AdSwitchUtil
import util.PrefsUtil

class PayHook : PurchaseCallback {

    override fun onPurchaseFailed(isCanceled: Boolean, isPending: Boolean) {

    }

    override fun onPurchaseAcknowledged(purchase: Purchase) {

    }

    override fun onLoginStateChanged(isLoggedIn: Boolean) {

    }

    override fun onVipStateChanged(isVip: Boolean) {
        AdSwitchUtil.setVip(VideoEditorApplication.getInstance(), isVip)
    }

    override fun onRestoreStarted() {
    }

    override fun onRestoreFinished() {
    }
    override fun onPurchaseSuccess(purchase: Purchase) {
        // Runs in GlobalScope, so the work continues after the callback returns; only the first
        // SKU of the purchase is used.
        GlobalScope.launch {
            EnjoyStaInternal.getInstance()
                .eventReportPurchase(purchase.orderId, purchase.skus[0], purchase.purchaseTime, purchase.purchaseToken)
            Logger.log("混合价值上报订单")
            // Uses the stored "value_event" value, or 1.86 when none is saved.
            val eventValue = PrefsUtil.getFloat(VideoEditorApplication.getInstance(), "value_event", 1.86f)
            PurchaseManager2.logRemoteTotalValue(eventValue)
            var curProductId = purchase.skus[0]
            // Cached values pair a product id with its type. The first pair that matches this id
            // gives the type, and "subs" is assumed when none matches.
            var productType = SkuConfigProvider.getInstance().getCachedProducts().values
                .firstOrNull { it.first == curProductId }?.second ?: "subs"
            // Without a matching product the coroutine ends here, and nothing is verified or
            // cached.
            var targetProd = BillingApi.instance.findProduct(curProductId, productType) ?: return@launch

            //创建信息
            var curPI = PurchaseInfo(
                curProductId,
                purchase.orderId,
                1, purchase.purchaseTime, purchase.purchaseToken, productType
            )


            if (productType == "subs") {
                var oldPI = PurchaseManager2.loadCachedPurchase(curProductId)
                if (oldPI != null) {
                    PurchaseManager2.verifyProduct(
                        targetProd,
                        false,
                        false,
                        curPI
                    )
                } else {
                    var freeTrailOffers = targetProd.offer
                    // Only a first subscription whose offer type is "freeTrial" waits, for 3 ×
                    // 1000 × 60 = 180,000 ms (three minutes), before verifying with the third flag
                    // true. A null offer is verified at once.
                    if (freeTrailOffers?.offerType != "freeTrial") {
                        PurchaseManager2.verifyProduct(
                            targetProd,
                            false,
                            false,
                            curPI
                        )
                    } else {
                        //看有无免费试用的情况
                        delay(3 * 1000 * 60)
                        PurchaseManager2.verifyProduct(
                            targetProd,
                            false,
                            true,
                            curPI
                        )
                    }
                }
            } else {
                PurchaseManager2.verifyProduct(
                    targetProd,
                    false,
                    false,
                    curPI
                )
                // Other product types return here, so only subscriptions reach cachePurchase.
                return@launch
            }
            PurchaseManager2.cachePurchase(curPI)
        }
    }

    companion object {
        @Volatile private var instance: PayHook? = null

        fun getInstance(): PayHook {
            // Double-checked locking. The volatile field lets each thread see a finished instance,
            // and the lock stops two threads from each creating one.
            return instance ?: synchronized(this) {
                instance ?: PayHook().also {
                    instance = it
                }
            }
        }
    }
}
