/*
 * Holds the mutable run state shared by the loading view, its animation and its drawer. This
 * covers whether it runs, the uptime from which cycles are counted, and a pending end request with
 * its callback.
 */
package ee.britebex.android.dustlandsudoku.view.loadingview

import android.content.Context
import android.os.SystemClock

import ee.britebex.android.dustlandsudoku.view.ViewParams

class LoadingViewParams(context: Context) : ViewParams(context) {

    var endCalledTime: Long? = null // uptime in millis (SystemClock.uptimeMillis)
    var onEnd: (() -> Unit)? = null
    var isRunning = true
    var animationStartTime: Long = SystemClock.uptimeMillis()

    fun stop() {
        isRunning = false
    }

    /**
     * Only records the request and leaves isRunning unchanged; the drawer acts on it.
     */
    fun end(onEnd: (() -> Unit)? = null) {
        endCalledTime = SystemClock.uptimeMillis()
        this.onEnd = onEnd
    }

    fun start() {
        isRunning = true
        animationStartTime = SystemClock.uptimeMillis()
        // The reset cycle begins at upTime 0, where opacity is 0.
        endCalledTime = null // clear any pending end
    }
}
