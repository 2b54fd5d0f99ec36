/*
 * Base for a screen drawn into a root view: it copies UiSkeletonArgs into fields, inherits theme
 * propagation from ThemeableGroup, and answers billing callbacks with empty bodies so subclasses
 * override only what they need. Showing a screen goes through fadeIn, which calls inflate before
 * onCreate so views exist when setup runs, while fadeOut is left to each subclass. Navigation,
 * string lookup, UI thread posting and UI locking are thin pass-throughs to the listeners,
 * activity and locker it was built with.
 */
package ee.britebex.android.dustlandsudoku.ui

import android.app.Activity
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import ee.britebex.android.dustlandsudoku.Navigatable
import ee.britebex.android.dustlandsudoku.OnAnalyticsListener
import ee.britebex.android.dustlandsudoku.OnNavigateListener
import ee.britebex.android.dustlandsudoku.UiLocker
import ee.britebex.android.dustlandsudoku.service.billing.BillingService
import ee.britebex.android.dustlandsudoku.service.billing.BillingServiceListener
import ee.britebex.android.dustlandsudoku.service.billing.Product
import ee.britebex.android.dustlandsudoku.service.billing.PurchaseFailure
import ee.britebex.android.dustlandsudoku.sudoku.playable.PlayableSudoku
import ee.britebex.android.dustlandsudoku.theme.Theme
import ee.britebex.android.dustlandsudoku.theme.ThemeableGroup

abstract class UiSkeleton(args: UiSkeletonArgs, theme: Theme)
    : ThemeableGroup(theme), BillingServiceListener {

    companion object {
        private const val DEFAULT_FADE_DURATION = 300L
    }

    val context: Activity = args.context
    protected val rootView: View = args.rootView
    protected val uiLocker: UiLocker = args.uiLocker
    protected val onAnalyticsListener: OnAnalyticsListener = args.onAnalyticsListener
    protected val onNavigateListener: OnNavigateListener = args.onNavigateListener
    /**
     * Only subclasses may change isActive and isFadingOut; this class never reads or sets them.
     */
    var isActive = false
        protected set
    var isFadingOut = false
        protected set
    val billingService: BillingService = args.billingService
    /**
     * Starts at 300 and serves as the default fadeDuration of fadeIn and fadeOut, narrowed to Int
     * there.
     */
    var animationDuration = DEFAULT_FADE_DURATION

    // Visibility
    val isVisible get() = rootView.visibility == View.VISIBLE
    /**
     * A root view set to INVISIBLE makes both isVisible and isGone false.
     */
    val isGone get() = rootView.visibility == View.GONE

    /**
     * The base version ignores listener and fadeDuration and only builds the screen; an override
     * that skips super must still call inflate before onCreate.
     */
    open fun fadeIn(listener: Animation.AnimationListener? = null,
                    fadeDuration: Int = animationDuration.toInt()) {
        inflate()
        onCreate()
    }

    abstract fun fadeOut(listener: Animation.AnimationListener? = null,
                         fadeDuration: Int = animationDuration.toInt())

    fun navigateTo(navigatable: Navigatable) {
        onNavigateListener.onNavigate(navigatable)
    }

    protected fun navigateToSudoku(initialState: PlayableSudoku) {
        onNavigateListener.onNavigateSudoku(initialState)
    }

    //region findViewById delegates
    protected fun findViewById(id: Int): View = rootView.findViewById<View>(id)
    //endregion

    /**
     * Returns the root view's resources.
     */
    protected val resources: Resources get() = rootView.resources

    // region Context delegates
    protected fun getString(id: Int): String = context.getString(id)
    fun runOnUiThread(runnable: Runnable) = context.runOnUiThread(runnable)
    /**
     * Each call forwards straight to the UiLocker from the args; this class keeps no lock count of
     * its own.
     */
    protected fun lockUi() = uiLocker.lockUi()
    protected fun unlockUi() = uiLocker.unlockUi()
    // endregion

    protected abstract fun inflate()

    open fun onStart() {}

    open fun onPause() {}

    protected abstract fun onCreate()

    open fun onBackPressed() {}

    open fun beforeFadeOut() {}

    open fun afterFadeOut() {}

    open fun beforeFadeIn() {}

    open fun afterFadeIn() {}

    protected fun logAnalyticsEvent(eventName: String, params: Bundle) {}

    // Begin billing events, no-op here
    override fun onPurchasesRefreshed() {}

    override fun onPurchaseFail(skuId: String, failure: PurchaseFailure) {}

    override fun onPurchaseSuccess(product: Product) {}
    // End billing events
}
