package callback;

import com.android.billingclient.api.Purchase;

/**
 * Told by the billing layer (BillingApi) about purchases, restores and the VIP state.
 */
public interface PurchaseCallback {

    void onPurchaseSuccess(Purchase purchase);

    void onPurchaseAcknowledged(Purchase purchase);

    /** isCanceled: the user backed out; isPending: the payment is not finished yet. */
    void onPurchaseFailed(boolean isCanceled, boolean isPending);

    void onVipStateChanged(boolean isVip);

    void onLoginStateChanged(boolean isLoggedIn);

    void onRestoreStarted();

    void onRestoreFinished();
}
