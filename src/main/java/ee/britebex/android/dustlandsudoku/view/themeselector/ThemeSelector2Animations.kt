/*
 * Time-based animation state for a scrolling, expandable theme selector. Each animation stores
 * only start times from System.nanoTime() and computes its progress when queried, so nothing
 * advances on its own. Each call to updateParams writes the current bounce-back or deceleration
 * position into the shared params.scrollPosition. When a fling's deceleration ends, it hands over
 * to a bounce-back toward the nearest legal position from bounds. Expansion, button fade and
 * per-option collapse/expand state are read through multipliers and progress values, and
 * isAnimating reports whether any scroll, expansion or button animation is still in progress.
 */
package ee.britebex.android.dustlandsudoku.view.themeselector

import android.view.animation.DecelerateInterpolator
import kotlin.math.abs

class ThemeSelector2Animations(private val params: ThemeSelector2Params,
                               private val bounds: ThemeSelector2Bounds) {
    var bounceBack: BounceBackAnimationData =
        BounceBackAnimationData()
    var decelerate: DecelerationAnimationData =
        DecelerationAnimationData()
    var expansion: ExpansionAnimationData =
        ExpansionAnimationData()
    var button: ButtonActivenessData =
        ButtonActivenessData()

    var themeCollapse: ThemeAnimationData =
        ThemeAnimationData(THEME_COLLAPSING_DURATION, DecelerateInterpolator(1.5f))
    var themeExpand: ThemeAnimationData =
        ThemeAnimationData(THEME_EXPANSION_DURATION, DecelerateInterpolator(1.5f))

    /**
     * Bounce-back is applied first. Deceleration then either ends (getHasJustStopped interrupts it
     * and returns true once, starting a bounce-back from the current position) or advances the
     * position, so a newly started bounce-back is first applied on the following call.
     */
    fun updateParams() {
        if (bounceBack.isRunning()) {
            params.scrollPosition = bounceBack.getPosition()
        }
        if (decelerate.getHasJustStopped()) {
            bounceIntoScrollBounds()
        } else if (decelerate.isRunning()) {
            params.scrollPosition = decelerate.getPosition()
        }
    }

    /**
     * Both options share one start time, so the old option collapses (600 ms) while the new one
     * expands (400 ms).
     */
    fun animateThemeOptionChange(fromIndex: Int, toIndex: Int) {
        val start = System.nanoTime()

        themeCollapse.index = fromIndex
        themeCollapse.startTime = start

        themeExpand.index = toIndex
        themeExpand.startTime = start
    }

    /**
     * If the position is already legal, from and to are equal and the 700 ms bounce leaves the
     * position unchanged.
     */
    fun bounceIntoScrollBounds() {
        val position = bounds.closestLegalScrollPosition

        bounceBack.start(params.scrollPosition, position)
    }

    fun decelerate(velocity: Float) {
        decelerate.start(velocity)
    }

    fun expand() {
        expansion.startExpansion()
        button.cancel()
    }

    fun collapse() {
        expansion.startCollapse()
        // The fade is delayed by BUTTON_FADE_OUT_DURATION (200 ms), which equals
        // COLLAPSE_DURATION, so the button starts fading once the collapse has finished.
        button.startFadeOut(BUTTON_FADE_OUT_DURATION)
    }

    /**
     * Only scroll animations are stopped; expansion, button and theme option animations keep
     * running.
     */
    fun interrupt() {
        bounceBack.interrupt()
        decelerate.interrupt()
    }

    fun isAnimating(): Boolean = bounceBack.isRunning() ||
            decelerate.isRunning() ||
            expansion.isRunning() ||
            button.isAnimating()

    fun isThemeOptionAnimating(): Boolean {
        return themeCollapse.isRunning() || themeExpand.isRunning()
    }
    fun isThemeOptionAnimationRunning(index: Int): Boolean {
        return isThemeExpanding(index) || isThemeCollapsing(index)
    }

    fun isThemeExpanding(index: Int): Boolean {
        return themeExpand.index == index && themeExpand.isRunning()
    }

    fun isThemeCollapsing(index: Int): Boolean {
        return themeCollapse.index == index && themeCollapse.isRunning()
    }

    /**
     * When the same index is both collapsing and expanding, the expansion wins.
     */
    private fun themeOptionAnimation(index: Int): ThemeAnimationData? {
        val collapsing = isThemeCollapsing(index)
        return when {
            isThemeExpanding(index) -> themeExpand
            collapsing -> themeCollapse
            else -> null
        }
    }

    class ThemeAnimationData(
        val duration: Long,
        private val interpolator: DecelerateInterpolator
    ) {
        var index: Int = 0
        var startTime: Long = 0

        fun isRunning(): Boolean {
            return System.nanoTime() - startTime < duration
        }

        /**
         * Progress is clamped to 0..1 before interpolation; e.g. 200 ms into the 400 ms expansion
         * t = 0.5, and DecelerateInterpolator(1.5) gives 1 - 0.5^3 = 0.875.
         */
        fun getProgress(): Float {
            val t = (System.nanoTime() - startTime).toFloat() / duration
            return when {
                t > 1f -> 1f
                t < 0f -> 0f
                else -> interpolator.getInterpolation(t)
            }
        }
    }

    class ExpansionAnimationData {
        private var expansionStartTime: Long = 0
        private var collapseStartTime: Long = 0

        fun isRunning(): Boolean = isCollapsing() || isExpanding()

        /**
         * If both windows appear active, the more recently started one decides the multiplier.
         */
        fun getMultiplier(): Float = when {
            isCollapsing() && isExpanding() -> if (expansionStartTime > collapseStartTime) {
                getExpansionMultiplier()
            } else {
                getCollapseMultiplier()
            }
            isCollapsing() -> getCollapseMultiplier()
            else -> getExpansionMultiplier()
        }

        fun startExpansion() {
            collapseStartTime = 0
            expansionStartTime = System.nanoTime()
        }

        fun startCollapse() {
            expansionStartTime = 0
            collapseStartTime = System.nanoTime()
        }

        private fun isExpanding(): Boolean {
            return System.nanoTime() - expansionStartTime < EXPANSION_DURATION
        }

        private fun isCollapsing(): Boolean {
            return System.nanoTime() - collapseStartTime < COLLAPSE_DURATION
        }

        /**
         * Rises from 0 to 1; halfway through, DecelerateInterpolator(1.9) gives 1 - 0.5^3.8 ≈
         * 0.93.
         */
        private fun getExpansionMultiplier(): Float {
            val progress = (System.nanoTime() - expansionStartTime).toFloat() / EXPANSION_DURATION
            return when {
                progress > 1f -> 1f
                progress < 0f -> 0f
                else -> DecelerateInterpolator(1.9f).getInterpolation(progress)
            }
        }

        /**
         * Falls from 1 to 0; halfway through, 1 - (1 - 0.5^1.6) ≈ 0.33.
         */
        private fun getCollapseMultiplier(): Float {
            val progress = (System.nanoTime() - collapseStartTime).toFloat() / COLLAPSE_DURATION
            return when {
                progress > 1f -> 0f
                progress < 0f -> 1f
                else -> 1f - DecelerateInterpolator(0.8f).getInterpolation(
                    progress
                )
            }
        }
    }

    /**
     * isInterrupted starts true, so isRunning is false until start is called.
     */
    class BounceBackAnimationData {
        private var fromPosition: Float = 0f
        private var toPosition: Float = 0f
        private var startTime: Long = 0
        private var isInterrupted: Boolean = true

        fun isRunning(): Boolean {
            return !isInterrupted && System.nanoTime() - startTime < BOUNCE_BACK_DURATION
        }

        /**
         * Progress is not clamped here; updateParams reads it only while isRunning. Example:
         * bouncing from -50 to 0, at 350 ms the position is -50 + 50 × 0.93 ≈ -3.6.
         */
        fun getPosition(): Float {
            val progress = DecelerateInterpolator(1.9f).getInterpolation(getProgress())
            return fromPosition + (toPosition - fromPosition) * progress
        }

        fun start(fromPosition: Float, toPosition: Float) {
            this.fromPosition = fromPosition
            this.toPosition = toPosition
            isInterrupted = false
            startTime = System.nanoTime()
        }

        fun interrupt() {
            isInterrupted = true
        }

        private fun getProgress(): Float {
            val t = System.nanoTime() - startTime
            return t.toFloat() / BOUNCE_BACK_DURATION
        }
    }

    inner class DecelerationAnimationData {
        private var isDirectionPositive: Boolean = false
        private var isInterrupted: Boolean = true
        private var lastScrollSpeed: Float = 0f
        private var lastTime: Long = 0

        fun isRunning(): Boolean = !isInterrupted

        /**
         * Integrates step by step: each call takes the current scrollPosition and lastScrollSpeed
         * as initial conditions over the time since the previous call, and updates lastScrollSpeed
         * and lastTime as side effects, so it should be called once per frame with its result
         * stored back. Acceleration is -speed / 0.4; e.g. v = 1000, dt = 16 ms gives a = -2500, a
         * new speed of 960 and a move of 16 - 0.32 = 15.68.
         */
        fun getPosition(): Float {
            // Decelerate ten times harder while scrolled out of bounds
            val acceleration = if (bounds.isScrollInsideBounds()) {
                lastScrollSpeed / -ACCELERATION_FACTOR
            } else {
                lastScrollSpeed / -ACCELERATION_FACTOR * 10
            }
            return AccelerationFormula().also {
                it.acceleration = acceleration
                it.startPosition = params.scrollPosition
                it.startVelocity = lastScrollSpeed
            }.run {
                val nanos = System.nanoTime()
                val dt = nanos - lastTime
                lastScrollSpeed = velocity(getNanosInSeconds(dt))
                lastTime = nanos
                position(getNanosInSeconds(dt))
            }
        }

        /**
         * Returns true only once per fling, because it interrupts the animation before returning.
         */
        fun getHasJustStopped(): Boolean {
            if (!isInterrupted && !getShouldKeepDecelerating()) {
                interrupt()
                return true
            }
            return false
        }

        fun start(startVelocity: Float) {
            // The initial direction is kept so that a sign flip in speed can end the fling; a zero
            // velocity counts as a negative direction.
            isDirectionPositive = startVelocity > 0
            lastScrollSpeed = startVelocity
            lastTime = System.nanoTime()
            isInterrupted = false
        }

        fun interrupt() {
            isInterrupted = true
        }

        /**
         * Stops when the stepped speed changes sign or falls to the threshold: 10 units per second
         * inside bounds, 500 outside.
         */
        private fun getShouldKeepDecelerating(): Boolean {
            if (isDirectionPositive && lastScrollSpeed < 0) return false
            if (!isDirectionPositive && lastScrollSpeed > 0) return false
            val speed = abs(lastScrollSpeed)
            return if (bounds.isScrollInsideBounds()) {
                speed > 10
            } else {
                speed > 500
            }
        }
    }

    inner class ButtonActivenessData {
        private var startTime: Long = 0

        /**
         * Stores a future start time; until then progress is negative, and the button stays fully
         * active while isAnimating is already true.
         */
        fun startFadeOut(delay: Long) {
            startTime = System.nanoTime() + delay
        }

        fun cancel() {
            startTime = 0
        }

        fun isAnimating(): Boolean {
            return System.nanoTime() - startTime < BUTTON_FADE_OUT_DURATION
        }

        /**
         * A linear fade over 200 ms, e.g. 50 ms in gives 0.75; outside the window the value
         * follows params.isExpanded.
         */
        fun getActiveness(): Float {
            return if (isAnimating()) {
                val progress = (System.nanoTime() - startTime)
                    .toFloat() / BUTTON_FADE_OUT_DURATION

                when {
                    progress < 0f -> 1f
                    progress > 1f -> 0f
                    else -> 1f - progress
                }
            } else if (params.isExpanded) {
                1f
            } else {
                0f
            }
        }
    }

    /**
     * Constant-acceleration kinematics: x = x0 + v0·t + a·t²/2 and v = v0 + a·t, with time in
     * seconds.
     */
    class AccelerationFormula {
        var startPosition = 0f
        var startVelocity = 0f
        var acceleration = 0f

        fun position(time: Float): Float {
            return startPosition + startVelocity * time + 0.5f * acceleration * time * time
        }

        fun velocity(time: Float) = startVelocity + acceleration * time

        fun time(targetVelocity: Float): Float {
            return (targetVelocity - startVelocity) / acceleration
        }

        companion object {
            fun acceleration(
                targetPos: Float,
                startPos: Float,
                startVelocity: Float,
                duration: Float
            ): Float {
                // Solves the position formula for a; e.g. target 100 from 0 at rest over 2 s gives
                // a = 50.
                return 2 * (
                        targetPos - startPos -
                                startVelocity * duration
                        ) / (duration * duration)
            }

            fun accelerationWithoutTime(
                startVelocity: Float,
                targetVelocity: Float,
                startPos: Float,
                targetPos: Float
            ): Float {
                // Derived from v² = v0² + 2a·Δx.
                return (targetVelocity * targetVelocity - startVelocity * startVelocity) /
                        (2 * (targetPos - startPos))
            }
        }
    }

    companion object {
        const val ANIMATION_FRAME_DELAY = 4L

        /**
         * Durations are in nanoseconds: 200, 500, 600, 400, 700 and 200 ms.
         */
        private const val COLLAPSE_DURATION = 200000000L
        private const val EXPANSION_DURATION = 500000000L
        private const val THEME_COLLAPSING_DURATION = 600000000L
        private const val THEME_EXPANSION_DURATION = 400000000L
        private const val BOUNCE_BACK_DURATION = 700000000L
        private const val BUTTON_FADE_OUT_DURATION = 200000000L

        /**
         * The deceleration magnitude is 2.5 times the current speed per second, and ten times that
         * while out of bounds.
         */
        private const val ACCELERATION_FACTOR = 0.4f

        private fun getNanosInSeconds(nanos: Long): Float {
            return nanos.toFloat() / 1_000_000_000
        }
    }
}
