/*
 * Computes slider geometry on demand from the view's rectangle and the current value in
 * SliderParams. Every getter is recomputed on each access, so results follow both resizing and
 * value changes. The knob's diameter equals the view height, so its center travels between
 * left+radius and right-radius.
 */
package ee.britebex.android.dustlandsudoku.view.slider

import android.content.Context
import android.graphics.PointF
import android.graphics.RectF
import ee.britebex.android.dustlandsudoku.view.Utils
import ee.britebex.android.dustlandsudoku.view.ViewBounds

class SliderBounds(context: Context, private val params: SliderParams) : ViewBounds() {
    companion object {
        private const val LINE_WIDTH_DP = 4f
        private const val KNOB_BORDER_WIDTH_DP = 3f
    }

    val lineWidth = Utils.dpToPx(LINE_WIDTH_DP, context)
    val knobBorderWidth = Utils.dpToPx(KNOB_BORDER_WIDTH_DP, context)

    val lineStartPoint get() = PointF(left, centerY())

    val lineEndPoint get() = PointF(right, centerY())

    val knobMidPoint get() = PointF(knobPosition, centerY())

    val knobDiameter get() = height()

    val knobRadius get() = knobDiameter / 2

    val knobMinPosition get() = lineStartPoint.x + knobRadius

    val knobMaxPosition get() = lineEndPoint.x - knobRadius

    val knobAreaWidth get() = knobMaxPosition - knobMinPosition

    /**
     * Example: left 0, right 300 and height 40 give radius 20, min 20, max 280 and area width 260,
     * so value 0.5 puts the knob at 150.
     */
    val knobPosition get() = knobMinPosition + params.value * knobAreaWidth

    val knobBounds get() = RectF(
        knobPosition - knobRadius,
        top,
        knobPosition + knobRadius,
        bottom
    )

    /**
     * Shrinks by half the border width so that a stroke centered on the circle's edge stays within
     * knobBounds.
     */
    val knobBoundsWithoutBorder: RectF get() {
        val borderInset = knobBorderWidth / 2f

        return with(knobBounds) {
            RectF(
                left + borderInset,
                top + borderInset,
                right - borderInset,
                bottom - borderInset
            )
        }
    }
}
