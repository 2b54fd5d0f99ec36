/*
 * The three states a Product can have, mapped from a purchase's state.
 */
package ee.britebex.android.dustlandsudoku.service.billing

enum class ProductStatus {
    MISSING, PENDING, PURCHASED
}
