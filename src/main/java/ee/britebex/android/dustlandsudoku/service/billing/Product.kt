/*
 * A purchase as the app holds it: its SKU, its status, its purchase token and whether it is
 * acknowledged.
 */
package ee.britebex.android.dustlandsudoku.service.billing

import com.android.billingclient.api.Purchase

data class Product(
    val skuId: String,
    val status: ProductStatus,
    val token: String? = null,
    val isAcknowledged: Boolean = false
) {
    companion object {
        /**
         * Takes only the first SKU of the purchase. Any purchase state other than purchased or
         * pending becomes MISSING.
         */
        fun fromPurchase(purchase: Purchase) = Product(
            purchase.skus.first(),
            when (purchase.purchaseState) {
                Purchase.PurchaseState.PURCHASED -> ProductStatus.PURCHASED
                Purchase.PurchaseState.PENDING -> ProductStatus.PENDING
                else -> ProductStatus.MISSING
            },
            purchase.purchaseToken,
            purchase.isAcknowledged
        )
    }
}
