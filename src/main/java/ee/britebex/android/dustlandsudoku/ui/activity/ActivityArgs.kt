/*
 * Bundles the dependencies a screen is built from, and its var fields can be changed after
 * construction.
 */
package ee.britebex.android.dustlandsudoku.ui.activity

import android.widget.FrameLayout

import ee.britebex.android.dustlandsudoku.AdCommands
import ee.britebex.android.dustlandsudoku.OnAnalyticsListener
import ee.britebex.android.dustlandsudoku.OnNavigateListener
import ee.britebex.android.dustlandsudoku.OnPromptListener
import ee.britebex.android.dustlandsudoku.UiLocker
import ee.britebex.android.dustlandsudoku.service.billing.BillingService
import ee.britebex.android.dustlandsudoku.ui.UiSkeletonArgs

data class ActivityArgs(
    var rootView: FrameLayout,
    var context: android.app.Activity ,
    var onAnalyticsListener: OnAnalyticsListener,
    var uiLocker: UiLocker,
    var adCommands: AdCommands,
    var onNavigateListener: OnNavigateListener,
    var onPromptListener: OnPromptListener,
    var billingService: BillingService
) {

  /**
   * Computed on each read, so it reflects the current fields. It passes six of the eight fields
   * and leaves out adCommands and onPromptListener, which Activity reads from these args directly.
   */
  val uiSkeletonArgs
    get() = UiSkeletonArgs(
      rootView, context, uiLocker,
      onAnalyticsListener, onNavigateListener, billingService
    )

}
