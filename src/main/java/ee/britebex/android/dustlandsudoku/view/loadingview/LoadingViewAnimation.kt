/*
 * Derives each frame of the loading line from uptime modulo an 1100 ms cycle. The right end sweeps
 * across in the first 675 ms, and the left end follows from 425 ms to the end of the cycle.
 * Opacity fades in over the first 200 ms and out over the last 200 ms.
 */
package ee.britebex.android.dustlandsudoku.view.loadingview

import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator

class LoadingViewAnimation(private val params: LoadingViewParams) {

    companion object {
        private const val DURATION: Int = 1100 // animation cycle in milliseconds
        private const val SCALE_DURATION: Int = 675
        private const val SCALE_DURATION_DIF: Int = DURATION - SCALE_DURATION
        private const val FADE_DURATION: Int = 200
        private const val FADE_DURATION_DIF: Int = DURATION - FADE_DURATION
    }

    /**
     * Compares whole-cycle indexes, so this turns true only once time enters a later cycle than
     * the end request; for example, with start 0 and the end called at 1500 (cycle 1), it is true
     * from 2200.
     */
    fun isEnd(time: Long, endCalledTime: Long): Boolean {
        return (time - params.animationStartTime) / DURATION > (endCalledTime - params.animationStartTime) / DURATION
    }

    fun opacity(time: Long): Float {
        var upTime = animationTime(time)

        // Fade-out: upTime 1000 maps to 200 - 100 = 100, giving 0.5; below 900 the ramp-in value
        // is clamped to 1.
        if (upTime >= FADE_DURATION_DIF) {
            if (upTime <= FADE_DURATION_DIF) return 1f
            upTime = FADE_DURATION - (upTime - FADE_DURATION_DIF)
        }
        return withinOne(upTime.toFloat() / FADE_DURATION)
    }

    fun leftPointProgress(time: Long): Float {
        val upTime: Long = animationTime(time)
        if (upTime < SCALE_DURATION_DIF) return 0f
        return AccelerateDecelerateInterpolator().getInterpolation((upTime.toFloat() - SCALE_DURATION_DIF) / SCALE_DURATION)
    }

    fun rightPointProgress(time: Long): Float {
        val upTime = animationTime(time)
        if (upTime > SCALE_DURATION) return 1f
        // With a factor of 1.5 this is 1 - (1 - t)^3, so halfway through the time the end is
        // already at 0.875.
        return DecelerateInterpolator(1.5f).getInterpolation(upTime.toFloat() / SCALE_DURATION)
    }

    private fun animationTime(time: Long): Long {
        return (time - params.animationStartTime) % DURATION
    }

    private fun withinOne(value: Float): Float {
        return if (value > 1f) 1f else if (value < 0) 0f else value
    }
}
