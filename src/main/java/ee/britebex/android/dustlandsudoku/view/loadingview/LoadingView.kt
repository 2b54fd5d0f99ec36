/*
 * Hosts the line loading animation: it wires one shared params object into the bounds, timing and
 * drawer, and lets callers start at once or stop only after the current cycle ends.
 */
package ee.britebex.android.dustlandsudoku.view.loadingview

import android.content.Context
import android.util.AttributeSet

import ee.britebex.android.dustlandsudoku.view.ThemeableView

class LoadingView(context: Context, attrs: AttributeSet)
    : ThemeableView(context, attrs) {

    /**
     * Order matters here, because each later field is built from the ones above it.
     */
    override val params: LoadingViewParams = LoadingViewParams(context)
    override val bounds: LoadingViewBounds = LoadingViewBounds(params)
    private val animation: LoadingViewAnimation = LoadingViewAnimation(params)
    override val drawer: LoadingViewDrawer = LoadingViewDrawer(
        params,
        bounds,
        animation,
        this
    )

    var isRunning: Boolean
        set(value) {
            if (value) {
                params.start()
            } else {
                params.stop()
            }
            invalidate()
        }
        get() {
            return params.isRunning
        }

    fun startRunning() {
        isRunning = true
    }

    fun stopRunning(onEnd: (() -> Unit)? = null) {
        // The stop is deferred: the drawer runs this lambda once a new cycle begins, so it fires
        // only while the view is still running and being drawn.
        params.end {
            params.onEnd = null
            isRunning = false
            onEnd?.invoke()
        }
    }
}
