/*
 * Computes where the ad's text and close icon sit and the touch areas around each, working from
 * the current rectangle and the text as measured with params.textPaint. Every property is
 * recomputed on each access, so the results follow changes to the text, the paint or the
 * rectangle. The required size is the union of the two touch areas. Its width and height depend
 * only on sizes and not on where this rectangle lies, so it can be read before measuring sets the
 * edges.
 */
package ee.britebex.android.dustlandsudoku.view.adview

import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF

import ee.britebex.android.dustlandsudoku.view.Utils
import ee.britebex.android.dustlandsudoku.view.ViewBounds
import ee.britebex.android.dustlandsudoku.view.centerRectF
import ee.britebex.android.dustlandsudoku.view.rect
import ee.britebex.android.dustlandsudoku.view.smallestCommonRectF

class TextAdViewBounds(private val params: TextAdViewParams) : ViewBounds() {
    override val requiredWidth get() = maxBounds.width()
    override val requiredHeight get() = maxBounds.height()
    
    private val closeIconSize get() = Utils.dpToPx(CLOSE_ICON_SIZE_DP, params.context)
    private val textCloseIconDistance get() = Utils.dpToPx(TEXT_CLOSE_ICON_DISTANCE_DP, params.context)
    private val textTouchPadding get() = Utils.dpToPx(TEXT_TOUCH_PADDING_DP, params.context)
    private val closeTouchPadding get() = Utils.dpToPx(CLOSE_TOUCH_PADDING_DP, params.context)
    
    // Measured text size, centered within these bounds together with the close icon
    val textBounds get(): RectF {
        // getTextBounds overwrites this copy with the text extent relative to a baseline at the
        // origin, so only its width and height matter next.
        val textBounds = Rect(rect)
        
        val text = params.text
        params.textPaint.getTextBounds(text, 0, text.length, textBounds)
        
        // The close icon's touch area reaches further right than the text's touch padding reaches
        // left, so the text moves left by half the difference.
        val iconOverhang = textCloseIconDistance + closeIconSize + closeTouchPadding - textTouchPadding
        // With the constants below the overhang is 4 + 18 + 3 - 10 = 15 dp, so the text shifts 7.5
        // dp to the left.
        return centerRectF(RectF(textBounds)).apply { offset(-iconOverhang / 2, 0f) }
    }
    
    val textStartPoint get() = with(textBounds) { PointF(left, bottom) }
    
    val closeIconBounds get() = with(textBounds) {
        val size = closeIconSize
        val padding = textCloseIconDistance
        
        // The icon starts 4 dp right of the text and rises one third of its size, 6 dp, above the
        // text top.
        val start = PointF(
            right + padding,
            top - size / 3f
        )
        
        RectF(start.x, start.y, start.x + size, start.y + size)
    }
    
    /**
     * The text extent grown by 10 dp on every side, keeping the same center.
     */
    val textTouchBounds get() = textBounds.centerRectF( with(textBounds) { 
        val padding = textTouchPadding
        PointF(
            width() + 2 * padding,
            height() + 2 * padding
        )
    })
    
    /**
     * This area starts 1 dp right of the text, while the text touch area reaches 10 dp right, so
     * the two overlap by 9 dp.
     */
    val closeIconTouchBounds get() = closeIconBounds.centerRectF(PointF(  
        2 * closeTouchPadding + closeIconSize,
        2 * closeTouchPadding + closeIconSize
    ))
    
    /**
     * The union of both touch areas; its size is reported as requiredWidth and requiredHeight.
     */
    val maxBounds get() = textTouchBounds.smallestCommonRectF(closeIconTouchBounds)
    
    companion object {
        private const val CLOSE_ICON_SIZE_DP = 18f
        private const val TEXT_CLOSE_ICON_DISTANCE_DP = 4f
        private const val TEXT_TOUCH_PADDING_DP = 10f
        private const val CLOSE_TOUCH_PADDING_DP = 3f
    }
}
