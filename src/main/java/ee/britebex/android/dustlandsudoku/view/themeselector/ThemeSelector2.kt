/*
 * Draws a theme selector that expands into a scrollable strip of theme options and reports a
 * chosen theme through onThemeSelectedListener. The view's state lives in one ThemeSelector2Params
 * object, which the bounds, animation, drawing and gesture helpers all share. The view changes
 * that state and requests redraws. Touches pass through a GestureDetector whose listener calls
 * back into this view's tap, scroll, fling and down handlers, and onTouchEvent handles the final
 * up itself. Each transition from collapsed to expanded starts a background countdown that
 * collapses the selector after ten seconds without interaction.
 */
package ee.britebex.android.dustlandsudoku.view.themeselector

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import ee.britebex.android.dustlandsudoku.theme.Theme
import ee.britebex.android.dustlandsudoku.theme.Themeable

/**
 * Expandable, scrollable selector of themes that collapses itself after a period without interaction.
 */
class ThemeSelector2(context: Context, attrs: AttributeSet) : View(context, attrs), Themeable,
    ThemeSelector2GestureListener {

    companion object {
        private const val MAX_EXPANDED_TIME_MILLIS = 10000L
    }

    private val params = ThemeSelector2Params(context)
    private val bounds = ThemeSelector2Bounds(params)
    private val animations = ThemeSelector2Animations(params, bounds)
    /**
     * Given invalidate so the drawer can request redraws on its own.
     */
    private val drawer = ThemeSelector2Drawer(params, bounds, animations, context, this::invalidate)
    private val gestureDetector =
        GestureDetector(context, ThemeSelector2Gestures(params, bounds, this))
    /**
     * Refreshed on every touch and on expand and collapse; the auto-collapse countdown measures
     * idle time from it.
     */
    private var lastInteractionTime: Long = 0
    /**
     * Written on every assignment to isExpanded, in either direction. It decides whether the next
     * expansion recenters the scroll.
     */
    private var lastExpandedTime: Long = 0
    var onThemeSelectedListener: ((theme: Theme) -> Unit)? = null

    var themeChoice: List<Theme>
        get() = params.themeChoice
        set(value) {
            params.themeChoice = value
            invalidate()
        }

    var isExpanded: Boolean
        get() = params.isExpanded
        set(value) {
            // Only a change from collapsed to expanded syncs the active index with the current
            // theme, recenters the scroll when the last state change is over a minute old, and
            // starts a countdown.
            if (!isExpanded && value) {
                refreshActiveThemeIndex()
                if (hasBeenExpandedMoreThanMinuteAgo) {
                    setScrollPositionToCenterActiveTheme()
                }
                startCollapseCountDown()
            }
            params.isExpanded = value
            lastExpandedTime = System.currentTimeMillis()
        }

    var activeThemeName: String
        get() = themeChoice[activeThemeIndex].name
        set(themeName) {
            setActiveThemeWithName(themeName)
        }

    val activeTheme: Theme
        get() = themeChoice[activeThemeIndex]

    fun setScrollPositionToCenterActiveTheme() {
        // Scroll position that puts the active option in the middle of the expansion; an option at
        // 300 in a width of 200 gives -300 + 100 = -200, which is then clamped into the scroll
        // limits.
        val newExpansionPosition = -bounds.themeOptionPositionAtIndex(activeThemeIndex) +
                bounds.expansionWidth / 2
        Log.d("ThemePos", newExpansionPosition.toString())
        when {
            newExpansionPosition < bounds.minScrollPosition -> {
                params.scrollPosition = bounds.minScrollPosition
            }
            newExpansionPosition > bounds.maxScrollPosition -> {
                params.scrollPosition = bounds.maxScrollPosition
            }
            else -> {
                params.scrollPosition = newExpansionPosition
            }
        }
        postInvalidate()
    }

    fun expand() {
        refreshLastInteractionTime()
        // Running animations stop even when the selector is already expanded.
        animations.interrupt()
        if (!isExpanded) {
            isExpanded = true
            animations.expand()
            postInvalidate()
        }
    }

    fun collapse() {
        refreshLastInteractionTime()
        animations.interrupt()
        if (isExpanded) {
            isExpanded = false
            animations.collapse()
            postInvalidate()
        }
    }

    private var activeThemeIndex: Int
        get() = params.activeThemeIndex
        set(value) {
            params.activeThemeIndex = value
            invalidate()
        }

    override var theme: Theme
        get() = params.theme
        set(value) {
            params.theme = value
            invalidate()
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The spec sizes are used whatever the measure mode; the drawable area is that size less
        // padding.
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)

        bounds.drawableBounds.left = paddingLeft.toFloat()
        bounds.drawableBounds.right = width.toFloat() - paddingRight
        bounds.drawableBounds.top = paddingTop.toFloat()
        bounds.drawableBounds.bottom = height.toFloat() - paddingBottom

        setMeasuredDimension(width, height)
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.let { drawer.draw(it) }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        refreshLastInteractionTime()
        // Anything the gesture detector leaves unhandled is acted on only at ACTION_UP, or at
        // ACTION_CANCEL when a parent takes the gesture over. An up inside the expansion area
        // while collapsed is passed on.
        if (gestureDetector.onTouchEvent(event)) {
            return true
        }

        if (event == null || event.action != MotionEvent.ACTION_UP && event.action != MotionEvent.ACTION_CANCEL) {
            return false
        }

        if (!isExpanded && bounds.expansionBounds.contains(event.x, event.y)) {
            return false
        }

        onUp()

        return true
    }

    override fun onIconTapped() {
        // Assigning true through the setter also starts the collapse countdown.
        isExpanded = !isExpanded

        if (isExpanded) {
            animations.expand()
        } else {
            animations.collapse()
        }

        // A scroll left outside its limits by the toggle is animated back into range.
        if (!bounds.isScrollInsideBounds()) {
            animations.bounceIntoScrollBounds()
        }

        postInvalidate()
    }

    override fun onThemeTapped(index: Int) {
        // Tapping the option that is already active does nothing, and the listener is not called.
        if (activeThemeIndex == index) {
            return
        }

        // Started before the index changes so the animation receives both the old and the new
        // index.
        animations.animateThemeOptionChange(activeThemeIndex, index)
        activeThemeIndex = index

        onThemeSelectedListener?.invoke(themeChoice[index])
        if (!bounds.isScrollInsideBounds()) {
            animations.bounceIntoScrollBounds()
        }
    }

    override fun onScroll(distance: Float) {
        // While out of bounds a drag moves at half speed. For example, a 40-pixel drag shifts the
        // strip by only 20.
        val adjustedDistance = if (!bounds.isScrollInsideBounds()) {
            distance / 2
        } else {
            distance
        }

        params.scrollPosition -= adjustedDistance

        postInvalidate()
    }

    override fun onFling(velocity: Float) {
        // Out of bounds, a fling starts at half the velocity, matching the drag resistance.
        val adjustedVelocity = if (!bounds.isScrollInsideBounds()) {
            velocity / 2
        } else {
            velocity
        }

        animations.decelerate(adjustedVelocity)

        postInvalidate()
    }

    override fun onUp() {
        if (!bounds.isScrollInsideBounds()) {
            animations.bounceIntoScrollBounds()
            postInvalidate()
        }
    }

    override fun onDown() {
        // A new touch stops any fling or bounce in progress.
        animations.interrupt()
    }

    private fun refreshLastInteractionTime() {
        this.lastInteractionTime = System.currentTimeMillis()
    }

    private val hasBeenExpandedMoreThanMinuteAgo: Boolean
        get() = System.currentTimeMillis() - lastExpandedTime > 60000

    /**
     * Falls back to the first theme when no name matches; with an empty list the getters that read
     * the index then throw.
     */
    private fun setActiveThemeWithName(themeName: String) {
        themeChoice.forEachIndexed { index, theme ->
            if (theme.name == themeName) {
                activeThemeIndex = index
                return
            }
        }
        activeThemeIndex = 0
    }

    /**
     * Matches by equality with the current theme; if the theme is not in the list, the index is
     * left unchanged.
     */
    private fun refreshActiveThemeIndex() {
        themeChoice.forEachIndexed { index, theme ->
            if (this.theme == theme) {
                activeThemeIndex = index
                return
            }
        }
    }

    private fun isTimeToCollapse(): Boolean {
        // Strictly more than ten seconds since the last interaction.
        return (System.currentTimeMillis() - lastInteractionTime) >
                MAX_EXPANDED_TIME_MILLIS
    }

    private fun startCollapseCountDown() {
        // Polls every 100 ms off the UI thread. It stops when the selector is collapsed elsewhere
        // or when interaction has been idle past the timeout. The collapse itself is posted to
        // the UI thread, where drawing and touches also change this state, and happens only if
        // the selector is still expanded and idle by then.
        Thread {
            while (isExpanded && !isTimeToCollapse()) {
                Thread.sleep(100)
            }
            post {
                if (isExpanded && isTimeToCollapse()) {
                    isExpanded = false
                    animations.collapse()
                    invalidate()
                }
            }
        }.start()
    }
}
