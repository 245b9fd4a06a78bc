/*
 * Serializable record of one purchase; only quantity can change after creation.
 */
package billing

import java.io.Serializable

class PurchaseInfo(
    val productId: String,
    val orderId: String,
    var quantity: Int,
    val purchaseTime: Long,
    val purchaseToken: String,
    val productType: String
) : Serializable
