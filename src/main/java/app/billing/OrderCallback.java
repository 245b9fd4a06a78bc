/*
 * Listener for an order flow: a start notification and a created-order result carrying its
 * identifiers.
 */
package app.billing;

public interface OrderCallback {
    void onStart();

    void onOrderCreated(String paypal_package_id, String mallProductId,
                        long addless, String order_id);
}
