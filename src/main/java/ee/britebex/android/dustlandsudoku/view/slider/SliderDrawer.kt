/*
 * Paints the slider in three passes. First comes an active-colored line from the start to the knob
 * center, then an idle-colored line from the knob center to the end. The knob is drawn last so it
 * covers the point where the two lines meet. Colors are read from params.theme on every draw, so a
 * theme change shows on the next redraw. All positions come from SliderBounds at draw time.
 */
package ee.britebex.android.dustlandsudoku.view.slider

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import ee.britebex.android.dustlandsudoku.theme.ThemeColor
import ee.britebex.android.dustlandsudoku.view.ViewDrawer

class SliderDrawer(
    private val params: SliderParams,
    private val bounds: SliderBounds
) : ViewDrawer() {

    override fun draw(canvas: Canvas) {
        drawActiveLine(canvas)
        drawIdleLine(canvas)
        drawKnob(canvas)
    }

    private fun drawActiveLine(canvas: Canvas) {
        val lineColor = params.theme.getColor(ThemeColor.HIGHLIGHT_ACTIVE)

        drawLine(
            canvas,
            bounds.lineStartPoint,
            bounds.knobMidPoint,
            lineColor
        )
    }

    private fun drawIdleLine(canvas: Canvas) {
        val lineColor = params.theme.getColor(ThemeColor.BORDER_IDLE)

        drawLine(
            canvas,
            bounds.knobMidPoint,
            bounds.lineEndPoint,
            lineColor
        )
    }

    private fun drawKnob(canvas: Canvas) {
        val circleBounds = bounds.knobBoundsWithoutBorder
        // The bounds are square, since knob width equals view height and the inset is equal on all
        // sides, so height alone gives the radius.
        val radius = circleBounds.height() / 2f
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        paint.color = params.theme.getColor(ThemeColor.BACKGROUND)
        paint.style = Paint.Style.FILL
        // The fill hides the lines beneath the knob before the border is stroked over the same
        // circle.
        canvas.drawCircle(circleBounds.centerX(), circleBounds.centerY(), radius, paint)

        paint.color = params.theme.getColor(ThemeColor.BORDER_IDLE)
        paint.strokeWidth = bounds.knobBorderWidth
        paint.style = Paint.Style.STROKE
        canvas.drawCircle(circleBounds.centerX(), circleBounds.centerY(), radius, paint)
    }

    private fun drawLine(canvas: Canvas, from: PointF, to: PointF, color: Int) {
        val paint =
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                this.color = color
                strokeWidth = bounds.lineWidth
                strokeCap = Paint.Cap.ROUND
            }
        // Inset the ends by half the line width so the rounded caps don't bleed out of the View.
        val inset = bounds.lineWidth / 2f

        canvas.drawLine(from.x + inset, from.y, to.x - inset, to.y, paint)
    }
}
