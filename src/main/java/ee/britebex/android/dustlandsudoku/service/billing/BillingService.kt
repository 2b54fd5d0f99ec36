/*
 * Wraps the Play Billing client for in-app products and reports outcomes to a
 * BillingServiceListener. Construction starts a connection, and a lost connection is retried at
 * once. Once setup succeeds, it refreshes purchases, loads shop item details for the given SKUs
 * and acknowledges pending acknowledgements. Buying runs from buyItem, which records the SKU in
 * progress, to the SKU details callback, which launches the purchase flow on the UI thread, to
 * onPurchasesUpdated, which reports success or failure. Purchase queries are synchronous and also
 * acknowledge purchases as a side effect.
 */
package ee.britebex.android.dustlandsudoku.service.billing

import android.app.Activity

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode.OK
import com.android.billingclient.api.BillingClient.BillingResponseCode.USER_CANCELED
import com.android.billingclient.api.BillingClient.SkuType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener

class BillingService(
    private val context: Activity,
    private val listener: BillingServiceListener,
    private val skus: List<String>
) :
    BillingClientStateListener,
    SkuDetailsResponseListener,
    PurchasesUpdatedListener {

    companion object {
        private val TAG = BillingService::class.java.simpleName
    }

    var isConnected = false
        private set
    /**
     * SKU of the purchase being attempted; failures are reported against it, and it is cleared
     * after a failure report.
     */
    private var skuIdInProcess: String? = null
    var shopItems: List<ShopItem>? = null
        private set

    /**
     * Must be declared before the init block, since Kotlin runs property initializers and init
     * blocks in order and connect() uses this client.
     */
    private val billingClient: BillingClient = BillingClient.newBuilder(context)
        .setListener(this)
        .enablePendingPurchases()
        .build()

    init {
        connect()
    }

    override fun onBillingServiceDisconnected() {
        isConnected = false
        connect()
    }

    override fun onBillingSetupFinished(result: BillingResult) {
        if (result.responseCode == OK) {
            isConnected = true
            listener.onPurchasesRefreshed()
            updateShopItems()
            acknowledgePurchasedProducts()
        } else {
            isConnected = false
        }
    }

    /**
     * Only the single-SKU query from buyItem lands here, because updateShopItems passes its own
     * callback. Anything other than exactly one detail entry is treated as a missing product.
     */
    override fun onSkuDetailsResponse(result: BillingResult, allDetails: MutableList<SkuDetails>?) {
        if (result.responseCode == OK && allDetails != null && allDetails.size == 1) {
            val skuDetails = allDetails.first()
            val flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
            context.runOnUiThread {
                billingClient.launchBillingFlow(context, flowParams)
            }
        } else {
            failPurchaseInProcess(PurchaseFailure.PRODUCT_MISSING)
        }
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        when (result.responseCode) {
            // An OK result with no purchases is still reported as a payment failure; when there
            // are several purchases, only the first is reported.
            OK -> if (purchases.isNullOrEmpty()) {
                failPurchaseInProcess(PurchaseFailure.PAYMENT_FAILED)
            } else {
                listener.onPurchaseSuccess(Product.fromPurchase(purchases.first()))
            }
            USER_CANCELED -> failPurchaseInProcess(PurchaseFailure.USER_CANCELLED)
            else -> failPurchaseInProcess(PurchaseFailure.PAYMENT_FAILED)
        }
    }

    fun getPurchasedProducts(): List<Product> {
        // A null purchase list becomes empty, so callers always get a list.
        val purchasedProducts =
            billingClient.queryPurchases(SkuType.INAPP).purchasesList?.map { Product.fromPurchase(it) }
                ?: emptyList()
        // Side effect: every purchased but unacknowledged product gets an acknowledge request on
        // each query.
        purchasedProducts.filter { doesNeedAcknowledgement(it) }.forEach { acknowledgePurchasedProduct(it) }
        return purchasedProducts
    }

    fun getProduct(skuId: String): Product {
        // Unknown SKUs yield a placeholder Product with MISSING status instead of null.
        return getPurchasedProducts().find { it.skuId == skuId }
            ?: Product(skuId, status = ProductStatus.MISSING)
    }

    fun isBought(skuId: String): Boolean {
        return getProduct(skuId).status == ProductStatus.PURCHASED
    }

    fun buyItem(skuId: String) {
        val skuParams = SkuDetailsParams.newBuilder()
            .setSkusList(listOf(skuId))
            .setType(BillingClient.SkuType.INAPP)
            .build()

        skuIdInProcess = skuId
        billingClient.querySkuDetailsAsync(skuParams, this)
    }

    /**
     * Calls getPurchasedProducts only for its acknowledgement side effect and drops the list.
     */
    fun acknowledgePurchasedProducts() {
        getPurchasedProducts()
    }

    fun consumeItem(skuId: String) {
        val product = getProduct(skuId)
        // Products without a token, including MISSING placeholders, are not consumed; the consume
        // result is ignored.
        product.token?.let { token ->
            val consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(token)
                .build()
            billingClient.consumeAsync(consumeParams) { _, _ -> }
        }
    }

    fun consumeAllPurchasedItems() {
        for (product in getPurchasedProducts()) {
            consumeItem(product.skuId)
        }
    }

    fun updateShopItems() {
        // While disconnected, this only starts a connection; a successful setup then calls
        // updateShopItems again.
        if (!isConnected) {
            connect()
            return
        }

        val skuParams = SkuDetailsParams.newBuilder()
        skuParams.setSkusList(skus).setType(SkuType.INAPP)
        // A null details list sets shopItems to null, whatever the response code.
        billingClient.querySkuDetailsAsync(skuParams.build()) { _, skuDetailsList ->
            shopItems = skuDetailsList?.map { ShopItem(it) }
        }
    }

    fun isReady(): Boolean {
        return billingClient.isReady
    }

    private fun connect() {
        billingClient.startConnection(this)
    }

    private fun acknowledgePurchasedProduct(product: Product) {
        if (product.status != ProductStatus.PURCHASED) return
        product.token?.let { token ->
            val params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(token)
                .build()
            billingClient.acknowledgePurchase(params) { }
        }
    }

    private fun doesNeedAcknowledgement(product: Product): Boolean {
        return product.status == ProductStatus.PURCHASED && !product.isAcknowledged
    }

    /**
     * Does nothing when no purchase is in process, so a second failure for the same attempt is not
     * reported twice.
     */
    private fun failPurchaseInProcess(failure: PurchaseFailure) {
        skuIdInProcess?.let { skuId ->
            listener.onPurchaseFail(skuId, failure)
            skuIdInProcess = null
        }
    }
}
