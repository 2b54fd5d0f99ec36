/*
 * Names the two SKUs the app sells and asks a BillingService whether each one has been bought.
 */
package ee.britebex.android.dustlandsudoku.utils

import ee.britebex.android.dustlandsudoku.service.billing.BillingService

private const val SKU_AD_REMOVAL = "ad_removal"
private const val SKU_AMOLED_THEMES = "amoled_themes"

/**
 * Each SKU listed here also has its own isBought check below.
 */
fun getAllSkus(): List<String> = listOf(SKU_AD_REMOVAL, SKU_AMOLED_THEMES)

fun isAdRemovalBought(billingService: BillingService) = billingService.isBought(SKU_AD_REMOVAL)

fun areAmoledThemesBought(billingService: BillingService) = billingService.isBought(SKU_AMOLED_THEMES)
