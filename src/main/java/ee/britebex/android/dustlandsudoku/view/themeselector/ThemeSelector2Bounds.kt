/*
 * Derives the selector's geometry from drawableBounds and the number of theme choices in params.
 * The icon highlight is a square at the right edge, and the expanded strip grows leftward from
 * that edge. Theme options are laid out from the strip's left edge, shifted by
 * params.scrollPosition, whose legal range runs from minScrollPosition (negative when options
 * overflow) up to 0. Apart from one value fixed at construction, members are getters recomputed on
 * each access, so they follow later changes to drawableBounds.
 */
package ee.britebex.android.dustlandsudoku.view.themeselector

import android.graphics.Path
import android.graphics.RectF
import kotlin.math.min

class ThemeSelector2Bounds(private val params: ThemeSelector2Params) {
    var drawableBounds: RectF = RectF()

    /**
     * Evaluated once at construction, using drawableBounds as it is at that moment, not on each
     * access like the getters below.
     */
    val doAllThemesFit: Boolean = allThemeOptionsAndIconWidth < drawableBounds.width()
    
    val iconHighlightWidth get() = min(drawableBounds.width(), drawableBounds.height())

    /**
     * Dividing by 4/3 gives three quarters of the highlight; e.g. a 120 highlight gives a 90 icon
     * and a 30 option gap.
     */
    val iconWidth get() = (iconHighlightWidth / ICON_RATIO).toInt()

    val iconHighlightBounds get() = RectF(
        drawableBounds.right - iconHighlightWidth,
        drawableBounds.top,
        drawableBounds.right,
        drawableBounds.top + iconHighlightWidth
    )

    val iconBounds get() = RectF(
        iconHighlightBounds.centerX() - iconWidth / 2,
        iconHighlightBounds.centerY() - iconWidth / 2,
        iconHighlightBounds.centerX() + iconWidth / 2,
        iconHighlightBounds.centerY() + iconWidth / 2
    )
    
    val expansionBounds get() = RectF(
        drawableBounds.right - expansionWidth,
        drawableBounds.top,
        drawableBounds.right,
        drawableBounds.bottom
    )

    fun expansionBounds(multiplier: Float) = RectF(
        drawableBounds.right - expansionWidth(multiplier),
        drawableBounds.top,
        drawableBounds.right,
        drawableBounds.bottom
    )

    val clipPath: Path
        get() = clipPath(1f)
    
    /**
     * Builds a capsule with quadratic corners, drawn counterclockwise from the right edge. When
     * the scaled strip is narrower than the highlight square, the square is used instead, and then
     * r is half its side, so the path becomes a circle (box = boy = 0).
     */
    fun clipPath(multiplier: Float): Path {
        val bounds = expansionBounds(multiplier)

        val clipBounds: RectF = if (bounds.width() < iconHighlightWidth) {
            iconHighlightBounds
        } else bounds

        val r = min(clipBounds.height(), clipBounds.width()) / 2f
            
        return Path().apply {
            val box = clipBounds.width() - 2 * r
            val boy = clipBounds.height() - 2 * r
            moveTo(
                clipBounds.right,
                clipBounds.top + r
            )
            rQuadTo(0f, -r, -r, -r)
            rLineTo(-box, 0f)
            rQuadTo(-r, 0f, -r, r)
            rLineTo(0f, boy)
            rQuadTo(0f, r, r, r)
            rLineTo(box, 0f)
            rQuadTo(r, 0f, r, -r)
            rLineTo(0f, -boy)
            close()
        }
    }

    val themeOptionGap get() = iconHighlightWidth - iconWidth
    
    val themeOptionWidth: Int
        get() = iconWidth

    val themeOptionOuterRadius: Float
        get() = themeOptionWidth / 2f

    /**
     * The middle radius is 3/8 of the option width, and the inner radius 3/16.
     */
    val themeOptionMiddleRadius: Float
        get() = themeOptionWidth / 4f * 3f / 2f

    val themeOptionInnerRadius: Float
        get() = themeOptionWidth / 8f * 3f / 2f

    val allThemeOptionsAndIconWidth
        get() = allThemeOptionsWidth + themeOptionGap + iconHighlightWidth


    /**
     * n options with n - 1 gaps; e.g. 5 options of 90 with gaps of 30 give 570, and adding gap and
     * highlight gives 720.
     */
    val allThemeOptionsWidth
        get() = params.themeChoice.size.toFloat() * themeOptionWidth + (params.themeChoice.size - 1) * themeOptionGap

    val expansionWidth: Float
        get() = min(allThemeOptionsAndIconWidth, drawableBounds.width())


    fun expansionWidth(multiplier: Float): Float =
        multiplier * expansionWidth

    val expansionWidthWithoutIcon
        get() = expansionWidth - iconHighlightWidth - themeOptionGap

    /**
     * With a 500-wide drawable and the widths above: 500 - 120 - 30 = 350, so the minimum is 350 -
     * 570 = -220.
     */
    val minScrollPosition
        get() = if (doAllThemesFit)
            0f
        else
            expansionWidthWithoutIcon - allThemeOptionsWidth

    val maxScrollPosition
        get() = 0f

    /**
     * The comparisons are strict, so a position exactly at 0 or at the minimum counts as outside,
     * which makes deceleration use its out-of-bounds rate and threshold.
     */
    fun isScrollInsideBounds() =
        params.scrollPosition > minScrollPosition && params.scrollPosition < maxScrollPosition

    val closestLegalScrollPosition: Float
        get() =
            if (params.scrollPosition > maxScrollPosition) {
                maxScrollPosition
            } else if (params.scrollPosition < minScrollPosition) {
                minScrollPosition
            } else {
                params.scrollPosition
            }

    /**
     * The centre of option i before scrolling, e.g. i × 120 + 45 + 15 with the widths above.
     */
    fun themeOptionPositionAtIndex(index: Int): Float =
        index * (themeOptionGap + themeOptionWidth) + themeOptionWidth / 2f + themeOptionGap / 2f


    // Returns null when the option at this index lies outside the visible area
    fun themeOptionBoundsAtIndex(index: Int): RectF? {
        val gap: Float = themeOptionGap
        val width: Int = themeOptionWidth
        val increment: Float = gap + width
        // Uses the fully expanded strip, not the animated width.
        val left: Float = (params.scrollPosition +
                expansionBounds.left
                + index * increment)

        // The option is hidden once its left edge passes the highlight, or lies more than one
        // option step left of the drawable.
        if (left > iconHighlightBounds.left)
            return null
        else if (left < drawableBounds.left - (gap + width))
            return null
        else
            return RectF(
                left + gap / 2f,
                drawableBounds.top + gap / 2f,
                left + width + gap / 2f,
                drawableBounds.top + width + gap / 2f
            )
    }

    companion object {
        /**
         * 3 is converted to Double first, so the ratio is 1.333… rather than the integer 1.
         */
        private const val ICON_RATIO = 4 / 3.toDouble()
    }
}
