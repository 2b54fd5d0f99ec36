/*
 * Receives purchase refreshes, successful purchases as products, and failed purchases with a
 * reason.
 */
package ee.britebex.android.dustlandsudoku.service.billing

interface BillingServiceListener {
    fun onPurchasesRefreshed()
    fun onPurchaseSuccess(product: Product)
    fun onPurchaseFail(skuId: String, failure: PurchaseFailure)
}
