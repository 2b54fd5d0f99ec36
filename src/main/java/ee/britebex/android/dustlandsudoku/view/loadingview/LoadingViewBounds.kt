/*
 * Maps animation progress to canvas coordinates on a horizontal line through the vertical middle
 * of the bounds, and gives the stroke width in pixels.
 */
package ee.britebex.android.dustlandsudoku.view.loadingview

import android.graphics.PointF

import ee.britebex.android.dustlandsudoku.dpToPx
import ee.britebex.android.dustlandsudoku.view.ViewBounds

class LoadingViewBounds(private val params: LoadingViewParams)
    : ViewBounds() {

    companion object {
        const val STROKE_WIDTH_DP: Float = 2f
    }

    fun getStrokeWidth(): Float {
        return dpToPx(STROKE_WIDTH_DP, params.context)
    }

    /**
     * Progress 0 gives the left edge and 1 the right edge.
     */
    fun linePoint(progress: Float): PointF {
        return PointF(
            width() * progress + left,
            height() / 2 + top
        )
    }
}
