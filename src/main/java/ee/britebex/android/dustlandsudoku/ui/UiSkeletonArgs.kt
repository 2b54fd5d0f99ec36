/*
 * Bundles the view, activity and services a UiSkeleton copies into its fields when built; the var
 * properties can be changed and reused afterwards, but screens already built keep the old
 * references.
 */
package ee.britebex.android.dustlandsudoku.ui

import android.app.Activity
import android.view.View
import ee.britebex.android.dustlandsudoku.OnAnalyticsListener
import ee.britebex.android.dustlandsudoku.OnNavigateListener
import ee.britebex.android.dustlandsudoku.UiLocker
import ee.britebex.android.dustlandsudoku.service.billing.BillingService

data class UiSkeletonArgs(var rootView: View,
                          var context: Activity,
                          var uiLocker: UiLocker,
                          var onAnalyticsListener: OnAnalyticsListener,
                          var onNavigateListener: OnNavigateListener,
                          var billingService: BillingService
)
