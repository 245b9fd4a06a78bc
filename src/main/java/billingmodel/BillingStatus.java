package billingmodel;

/**
 * Why a billing request failed: the store answered an error, the feature is not supported, the
 * user cancelled, or any other failure.
 */
public enum BillingStatus {
    ERROR, NOT_SUPPORTED, USER_CANCELED, FAIL
}
