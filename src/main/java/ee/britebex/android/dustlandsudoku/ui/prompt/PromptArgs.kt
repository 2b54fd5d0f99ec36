/*
 * Carries the view, activity and services a Prompt is built from, and repackages them as
 * UiSkeletonArgs for the parent class.
 */
package ee.britebex.android.dustlandsudoku.ui.prompt

import android.app.Activity
import android.view.View

import ee.britebex.android.dustlandsudoku.OnAnalyticsListener
import ee.britebex.android.dustlandsudoku.OnNavigateListener
import ee.britebex.android.dustlandsudoku.UiLocker
import ee.britebex.android.dustlandsudoku.service.billing.BillingService
import ee.britebex.android.dustlandsudoku.ui.UiSkeletonArgs

data class PromptArgs(
    var rootView: View,
    var context: Activity,
    var onAnalyticsListener: OnAnalyticsListener,
    var uiLocker: UiLocker,
    var onNavigateListener: OnNavigateListener,
    var billingService: BillingService
) {
    /**
     * A new object is built on every read, so it reflects the current field values. Note that
     * uiLocker comes before onAnalyticsListener here.
     */
    val uiSkeletonArgs: UiSkeletonArgs
        get() = UiSkeletonArgs(
            rootView,
            context,
            uiLocker,
            onAnalyticsListener,
            onNavigateListener,
            billingService
            )
}
