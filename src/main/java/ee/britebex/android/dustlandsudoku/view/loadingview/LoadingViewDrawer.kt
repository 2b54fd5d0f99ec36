/*
 * Draws one frame of the loading line. When running, it first checks whether a requested end has
 * arrived. Otherwise it sets the paint from the theme and the current opacity, draws between the
 * two animated end points, and then calls redraw(). Timing, run state and the end callback all
 * come from the shared params.
 */
package ee.britebex.android.dustlandsudoku.view.loadingview

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.os.SystemClock

import ee.britebex.android.dustlandsudoku.theme.ThemeColor
import ee.britebex.android.dustlandsudoku.view.ViewDrawer
import ee.britebex.android.dustlandsudoku.view.ViewRedrawListener

class LoadingViewDrawer(
    private val params: LoadingViewParams,
    private val bounds: LoadingViewBounds,
    private val animation: LoadingViewAnimation,
    redrawListener: ViewRedrawListener
)
    : ViewDrawer(redrawListener) {

    private val paint: Paint = createInitialPaint()

    override fun draw(canvas: Canvas) {
        if (!params.isRunning) return
        val time = SystemClock.uptimeMillis()

        // On the cycle after an end request, the callback runs and the method returns early, so no
        // line is drawn and redraw() is skipped.
        params.endCalledTime?.let {
            if (animation.isEnd(time, it)) {
                params.onEnd?.invoke()
                return
            }
        }

        preparePaint(time)
        drawLine(canvas, leftPoint(time), rightPoint(time), paint)

        redraw()
    }

    private fun leftPoint(time: Long): PointF {
        return bounds.linePoint(animation.leftPointProgress(time))
    }

    private fun rightPoint(time: Long): PointF {
        return bounds.linePoint(animation.rightPointProgress(time))
    }

    private fun preparePaint(time: Long) {
        // Width and color are reread on every frame rather than kept from construction.
        paint.strokeWidth = bounds.getStrokeWidth()
        paint.color = getColor()
        // Alpha is set after the color, since setting the color also replaces the alpha.
        paint.alpha = (animation.opacity(time) * 255f).toInt()
    }

    private fun createInitialPaint(): Paint {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.strokeWidth = bounds.getStrokeWidth()
        paint.strokeCap = Paint.Cap.ROUND
        return paint
    }

    private fun getColor(): Int {
        return params.theme.getColor(ThemeColor.LINE_FAT)
    }

    private fun drawLine(canvas: Canvas, from: PointF, to: PointF, p: Paint) {
        canvas.drawLine(from.x, from.y, to.x, to.y, p)
    }
}
