/*
 * Implements GestureDetector.OnGestureListener for the theme selector. It hit-tests touch points
 * against the shared bounds and forwards recognised gestures to a ThemeSelector2GestureListener.
 * onDown decides whether a touch is claimed at all. Scrolls and flings are forwarded only when
 * they began inside the expansion bounds, and only their horizontal parts are passed on.
 */
package ee.britebex.android.dustlandsudoku.view.themeselector

import android.graphics.PointF
import android.graphics.RectF
import android.view.GestureDetector
import android.view.MotionEvent

import kotlin.math.abs

class ThemeSelector2Gestures(
    private val params: ThemeSelector2Params,
    private val bounds: ThemeSelector2Bounds,
    private val listener: ThemeSelector2GestureListener
) : GestureDetector.OnGestureListener {

    /**
     * The second check rejects any point outside the expansion bounds, so a collapsed icon touch
     * is accepted only where the icon highlight lies inside them. A null event passes both checks
     * and is accepted.
     */
    override fun onDown(e: MotionEvent?): Boolean {
        // While collapsed, only the icon inside the expansion area takes touches
        if (
        e != null &&
            !params.isExpanded &&
            isIn(e.pointF, bounds.expansionBounds) &&
            !isIn(e.pointF, bounds.iconHighlightBounds)
        ) {
            return false
        }

        if (e != null && !isIn(e.pointF, bounds.expansionBounds)) {
            return false
        }

        listener.onDown()
        return true
    }

    override fun onShowPress(e: MotionEvent?) {
        return
    }

    override fun onSingleTapUp(e: MotionEvent?): Boolean {
        if (e != null) {
            // The icon is tested first, so it wins over any theme option that overlaps it. Theme
            // options are hit-tested only while expanded.
            if (isIn(e.pointF, bounds.iconHighlightBounds)) {
                listener.onIconTapped()
                return true
            }
            else if (params.isExpanded) {
                getThemeOptionFromPoint(e.pointF)?.let {
                    listener.onThemeTapped(it)
                    return true
                }
            }
        }

        return false
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
        if (e1 == null) {
            return false
        }
        else if (isIn(e1.pointF, bounds.expansionBounds)) {
            // distanceX is forwarded as GestureDetector supplies it, and vertical movement is
            // ignored.
            listener.onScroll(distanceX)
            return true
        }
        else {
            return false
        }
    }

    override fun onLongPress(e: MotionEvent?) {
        return
    }

    override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
        if (e1 == null) {
            return false
        }
        else if (abs(velocityX) > 250 && isIn(e1.pointF, bounds.expansionBounds)) {
            listener.onFling(velocityX / 2)
            return true
        }
        else {
            return false
        }
    }

    /**
     * Returns the first index whose bounds contain the point, skipping options with null bounds,
     * or null when none match.
     */
    private fun getThemeOptionFromPoint(point: PointF): Int? {
        for (i in params.themeChoice.indices) {
            val bounds = bounds.themeOptionBoundsAtIndex(i)

            bounds ?: continue

            if (isIn(point, bounds)) {
                return i
            }
        }

        return null
    }

    private fun RectF.contains(pointF: PointF) = this.contains(pointF.x, pointF.y)

    private fun isIn(pointF: PointF, rectF: RectF) = rectF.contains(pointF)

    private val MotionEvent.pointF: PointF
        get() = PointF(x, y)
}
