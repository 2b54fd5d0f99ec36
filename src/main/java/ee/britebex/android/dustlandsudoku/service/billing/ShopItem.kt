/*
 * A shop entry copied from a SKU's details: its id, title, description and formatted price.
 */
package ee.britebex.android.dustlandsudoku.service.billing

import com.android.billingclient.api.SkuDetails

class ShopItem(details: SkuDetails) {
    val skuId: String = details.sku
    val name: String = details.title
    val description: String = details.description
    val price: String = details.price
}
