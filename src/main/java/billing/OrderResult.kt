/*
 * Serializable record of an order outcome: price, order and product ids, payment and subscription
 * states, server codes and timestamps. Only price, order id, pay status and subscription state can
 * be read from outside, and none of them has a public setter. Equality and hashing cover all
 * thirteen fields.
 */
package billing

import java.io.Serializable

class OrderResult : Serializable {
    var usdPrice: Double = 0.0
        private set
    var curOrderId: String? = null
        private set
    private var expiresDate: String? = null
    private var failStatus: Int = 0
    private var notificationType: Int = 0
    var payStatus: Int = 0
        private set
    private var productId: String? = null
    private var productType: Int = 0
    private var retCode: Int = 0
    private var retMsg: String? = null
    private var serverDate: String? = null
    private var serverTime: Long = 0
    var subscriptionState: Int = 0
        private set

    /**
     * The same instance is equal at once; otherwise fields are compared in declaration order, and
     * the first difference returns false.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is OrderResult) return false

        if (usdPrice != other.usdPrice) return false
        if (curOrderId != other.curOrderId) return false
        if (expiresDate != other.expiresDate) return false
        if (failStatus != other.failStatus) return false
        if (notificationType != other.notificationType) return false
        if (payStatus != other.payStatus) return false
        if (productId != other.productId) return false
        if (productType != other.productType) return false
        if (retCode != other.retCode) return false
        if (retMsg != other.retMsg) return false
        if (serverDate != other.serverDate) return false
        if (serverTime != other.serverTime) return false
        if (subscriptionState != other.subscriptionState) return false
        return true
    }

    /**
     * Combines the fields in the same order as equals, with result = 31 * result + the field's
     * hash at each step, so equal orders give the same hash.
     */
    override fun hashCode(): Int {
        var result = usdPrice.hashCode()
        result = 31 * result + curOrderId!!.hashCode()
        result = 31 * result + expiresDate!!.hashCode()
        result = 31 * result + failStatus
        result = 31 * result + notificationType
        result = 31 * result + payStatus
        result = 31 * result + productId!!.hashCode()
        result = 31 * result + productType
        result = 31 * result + retCode
        result = 31 * result + retMsg!!.hashCode()
        result = 31 * result + serverDate!!.hashCode()
        result = 31 * result + serverTime.hashCode()
        result = 31 * result + subscriptionState
        return result
    }

    override fun toString(): String {
        // Labels use snake_case names such as usd_price and cur_order_id rather than the property
        // names.
        return "OrderResult(usd_price=$usdPrice, cur_order_id=$curOrderId, expires_date=$expiresDate, failStatus=$failStatus, notification_type=$notificationType, payStatus=$payStatus, product_id=$productId, product_type=$productType, retCode=$retCode, retMsg=$retMsg, serverDate=$serverDate, serverTime=$serverTime, subscription_state=$subscriptionState)"
    }
}
