/*
 * The reasons handed to BillingServiceListener.onPurchaseFail.
 */
package ee.britebex.android.dustlandsudoku.service.billing

enum class PurchaseFailure {
    PRODUCT_MISSING, USER_CANCELLED, PAYMENT_FAILED
}
