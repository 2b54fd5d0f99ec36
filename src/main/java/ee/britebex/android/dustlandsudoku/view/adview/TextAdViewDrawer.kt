/*
 * Paints the ad text and then the close icon at positions read from TextAdViewBounds, tinting both
 * with the theme's secondary font color.
 */
package ee.britebex.android.dustlandsudoku.view.adview

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff

import ee.britebex.android.dustlandsudoku.R
import ee.britebex.android.dustlandsudoku.theme.ThemeColor
import ee.britebex.android.dustlandsudoku.view.ViewDrawer
import ee.britebex.android.dustlandsudoku.view.rect

class TextAdViewDrawer(
    private val params: TextAdViewParams,
    private val bounds: TextAdViewBounds
) : ViewDrawer() {
    private val theme get() = params.theme
    
    private val textColor get() = theme.getColor(ThemeColor.FONT_SECONDARY)
    private val iconColor get() = theme.getColor(ThemeColor.FONT_SECONDARY)
    
    /**
     * Loaded once and reused; its bounds and color filter are reset on every draw.
     */
    private val icon = params.context.resources.getDrawable(R.drawable.baseline_close_24)
    /**
     * A fresh copy on each access, so applying the theme color never changes params.textPaint,
     * which the bounds use for measuring.
     */
    private val textPaint get() = Paint(params.textPaint).apply { color = textColor }
    
    override fun draw(canvas: Canvas) {
        drawText(canvas)
        drawCloseIcon(canvas)
    }
    
    private fun drawText(canvas: Canvas) {
        val textStartPoint = bounds.textStartPoint

        // textStartPoint supplies the baseline x and y.
        canvas.drawText(params.text, textStartPoint.x, textStartPoint.y, textPaint)
    }

    private fun drawCloseIcon(canvas: Canvas) {
        icon.bounds = bounds.closeIconBounds.rect
        icon.setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY)
        icon.draw(canvas)
    }
}
