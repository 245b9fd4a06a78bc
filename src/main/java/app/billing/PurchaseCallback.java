/*
 * Listener reporting either a completed Play Billing Purchase or that the purchase flow was
 * dismissed.
 */
package app.billing;

import com.android.billingclient.api.Purchase;

public interface PurchaseCallback {
    void onPurchase(Purchase purchase);
    void onDismissed();
}
